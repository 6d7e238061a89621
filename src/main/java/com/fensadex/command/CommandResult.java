package com.fensadex.command;

/**
 * 一条命令的结果: 标准输出, 错误输出("" 表示没有), 退出码(-1 表示程序无法启动)
 */
public class CommandResult {
	public String result = "";
	public String error = "";
	public int code = -1;
}
