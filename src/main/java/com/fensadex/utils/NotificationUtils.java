package com.fensadex.utils;

/**
 * 通知工具的基类
 */
public class NotificationUtils {
}
