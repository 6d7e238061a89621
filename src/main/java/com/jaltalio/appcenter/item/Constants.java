package com.jaltalio.appcenter.item;

/**
 * 应用中心常量
 */
public class Constants {

	/** 每页加载条数 */
	public static int LOADING_PAGESIZE = 10;

	/** Praise: GET ?id=, reply {"status":1,"up":n}; status 1 = done. */
	public static final String URL_APP_PRAISE = "http://m.speedapp.example/api/m_praise/";
}
