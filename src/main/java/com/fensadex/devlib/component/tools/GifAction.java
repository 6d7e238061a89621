package com.fensadex.devlib.component.tools;

/**
 * 自定义的一个加载完图片后的回调函数接口
 *
 */
public interface GifAction {
	/**
	 * 加载完gif图片后回调处理函数
	 * @param parseStatus 是否加载成功了
	 * @param frameIndex 帧的索引
	 */
	public void parseOk(boolean parseStatus, int frameIndex);
}
