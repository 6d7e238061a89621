package com.britebex.wisespeeder.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.britebex.wisespeeder.common.Common;
import com.britebex.wisespeeder.entity.PluginItem;
import com.britebex.wisespeeder.entity.RecommendApp;
import com.britebex.wisespeeder.entity.SkinItem;
import com.britebex.wisespeeder.utils.AndroidUtil;
import com.britebex.wisespeeder.utils.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口. A POST body is a JSON object {"sign","time","aid","userdata"}: time in ms, sign the
 * md5 (lower-case hex) of aid + time, userdata the request's own values. List replies are
 * {"status":1,"data":[...]}; a failed request, another status or unreadable JSON gives null.
 */
public class MobileApi {

	private static final Gson gson = new Gson();

	/** Skins with an id above maxId (aid "2"). */
	public static List<SkinItem> getSkinItems(Context context, int maxId, String aid) {
		JsonObject userdata = new JsonObject();
		userdata.addProperty("maxid", maxId);
		return parseList(HttpUtil.post(Common.URL_API_RECOMMEND_APP, body(aid, userdata)),
				new TypeToken<List<SkinItem>>() {}.getType());
	}

	/** Recommended apps with an id above maxId (aid "1"). */
	public static List<RecommendApp> getApiRecommendAppInfos(Context context, int maxId, String aid) {
		JsonObject userdata = new JsonObject();
		userdata.addProperty("maxid", maxId);
		return parseList(HttpUtil.post(Common.URL_API_RECOMMEND_APP, body(aid, userdata)),
				new TypeToken<List<RecommendApp>>() {}.getType());
	}

	/**
	 * Sends the feedback text and images (JPEG, base64, under their map keys). Returns the raw
	 * reply body, or null when the request fails.
	 */
	public static String postFeedback(Context context, String content, Map<String, Bitmap> files) {
		JsonObject images = new JsonObject();
		if (files != null) {
			for (Map.Entry<String, Bitmap> e : files.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				e.getValue().compress(Bitmap.CompressFormat.JPEG, 80, out);
				images.addProperty(e.getKey(), Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
			}
		}
		JsonObject userdata = new JsonObject();
		userdata.addProperty("content", content);
		userdata.add("files", images);
		return HttpUtil.post(Common.feedback_url, body(Common.API_POST_FEEDBACK, userdata));
	}

	/** One page (from 1) of the app-center list of tab tabid (0 recommend, 1 hot, 2 new). */
	public static List<PluginItem> getApiAppCenterInfos(Context context, int tabid, int page, int pageSize) {
		String url = Common.URL_API_APP_RECOMMEND + "?tab=" + tabid + "&page=" + page + "&pagesize=" + pageSize;
		return parseList(HttpUtil.get(url), new TypeToken<List<PluginItem>>() {}.getType());
	}

	static String body(String aid, JsonObject userdata) {
		String time = String.valueOf(System.currentTimeMillis());
		JsonObject json = new JsonObject();
		json.addProperty(Common.API_JSON_SIGN, AndroidUtil.md5(aid + time));
		json.addProperty(Common.API_JSON_TIME, time);
		json.addProperty(Common.API_JSON_AID, aid);
		json.add(Common.API_JSON_USERDATA, userdata);
		return json.toString();
	}

	/** The "data" list of a {"status":1,"data":[...]} reply as type; null otherwise. */
	public static <T> List<T> parseList(String reply, Type type) {
		if (reply == null) {
			return null;
		}
		try {
			JsonObject obj = JsonParser.parseString(reply).getAsJsonObject();
			JsonElement data = obj.get("data");
			if (!obj.has("status") || obj.get("status").getAsInt() != 1 || data == null) {
				return null;
			}
			return gson.fromJson(data, type);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
