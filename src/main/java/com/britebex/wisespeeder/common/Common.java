/*
 * Shared constants for the remote service: JSON field names, aid values sent in requests, base
 * URLs and endpoints, and a local apk file path.
 */
package com.britebex.wisespeeder.common;

import com.britebex.wisespeeder.utils.FileUtils;

/**
 * 类<code>Common</code>
 * <p/>
 * 通用接口<br/>
 */
public class Common {

    public static final String API_JSON_SIGN = "sign";// json字段
    public static final String API_JSON_TIME = "time";// json字段
    public static final String API_JSON_AID = "aid";// json字段

    /**
     * The recommended-app aid "1" and the skin aid "2" must stay distinct strings, or the two
     * request kinds would carry the same aid.
     */
    public static final String API_JSON_RECOMMEND_APP_AID = "1";// '推荐应用'被传递的aid

    public static final String API_POST_FEEDBACK = "3";
    public static final String API_JSON_USERDATA = "userdata";// json字段
    public static final String API_JSON_SKIN_AID = "2";// 皮肤的被传递的aid

    public static final String feedback_url = "http://m.speedapp.example/feedback/";

    public static final String URL = "http://safe.speedapp.example/";

    public static final String URL_API_APP_RECOMMEND = "http://m.speedapp.example/api/m_azplugin_list/";
    // 推荐apk的路径
    public static final String recommend_file_path = FileUtils.ROOT_PATH + "speedapp.apk";
    public static final String URL_M_JALTALIO_HOST = "http://m.speedapp.example/";
    /**
     * Built from URL when the class loads, so changing URL also moves this endpoint, unlike the
     * m.speedapp endpoints above.
     */
    public static final String URL_API_RECOMMEND_APP = Common.URL + "api/m_get";
}
