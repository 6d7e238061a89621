/*
 * Stands in for the app's servers, the hosts in com.britebex.wisespeeder.common.Common
 * (safe.speedapp.example, m.speedapp.example), which cannot be had. A JDK HttpServer on 127.0.0.1
 * that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so Common's URLs stay.
 * Every answer is computed from the data folder it is given:
 *   skins.json       [{"id":3,"name":"..","images":"s3.jpg"}]        skins, POST api/m_get aid "2"
 *   recommend.json   [{"id":1,"name":"..","images":"r1.png","url":".."}] home recommend, aid "1"
 *   apps/<tab>.json  app-center items of tab 0 recommend, 1 hot, 2 new (PluginItem fields), paged
 *   files/           images and APKs; a name without "http://" in images/icon/icon_sm/url above
 *                    is answered as http://<requested host>/files/<name>
 *   update/<name>-<versionCode>.apk  the update check offers the highest versionCode above the app's
 *   praise.json      {"<id>":count}, written here, added to "up" in the app lists
 *   feedback/<ms>-<n>/content.txt + the uploaded images, written here
 * Any other GET is a static file below the folder, with Range support. m_get and feedback bodies
 * must carry sign = md5(aid + time) as MobileApi sends it. Run: java -cp <test classes>:<gson jar>
 * stubserver.StubServer <data folder>, then start the app's JVM with the printed proxy settings.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	private static final Pattern APK = Pattern.compile("(.+)-(\\d+)\\.apk");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private static HttpServer server;
	private static ExecutorService executor;
	private static File data;

	/** Serves dataDir on a free port of 127.0.0.1 and makes it this JVM's HTTP proxy. */
	public static synchronized int start(File dataDir) throws IOException {
		stop();
		data = dataDir.getAbsoluteFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", StubServer::handle);
		server.start();
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	public static void main(String[] args) throws IOException {
		int port = start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("StubServer on 127.0.0.1:" + port + " serving " + data
				+ "; app JVM: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equals(method) && path.equals("/api/m_get")) {
				lists(ex);
			} else if ("POST".equals(method) && path.equals("/api/m_update")) {
				update(ex);
			} else if ("POST".equals(method) && path.startsWith("/feedback")) {
				feedback(ex);
			} else if ("GET".equals(method) && path.startsWith("/api/m_azplugin_list")) {
				appList(ex);
			} else if ("GET".equals(method) && path.startsWith("/api/m_praise")) {
				praise(ex);
			} else if ("GET".equals(method)) {
				staticFile(ex, path);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Skins (aid 2) or recommended apps (aid 1) with an id above userdata.maxid. */
	private static void lists(HttpExchange ex) throws IOException {
		JsonObject req = signedBody(ex);
		String aid = req == null ? "" : req.get("aid").getAsString();
		String name = "2".equals(aid) ? "skins.json" : "1".equals(aid) ? "recommend.json" : null;
		if (name == null) {
			json(ex, status(0));
			return;
		}
		int maxid = req.getAsJsonObject("userdata").get("maxid").getAsInt();
		JsonArray out = new JsonArray();
		for (JsonElement e : readArray(new File(data, name))) {
			if (e.getAsJsonObject().get("id").getAsInt() > maxid) {
				out.add(expand(ex, e.getAsJsonObject()));
			}
		}
		JsonObject reply = status(1);
		reply.add("data", out);
		json(ex, reply);
	}

	/** URL of the newest update/<name>-<versionCode>.apk if above the app's versionCode, else "". */
	private static void update(HttpExchange ex) throws IOException {
		int current = JsonParser.parseString(body(ex)).getAsJsonObject().get("versionCode").getAsInt();
		String best = null;
		int bestCode = current;
		File[] apks = new File(data, "update").listFiles();
		for (File f : apks == null ? new File[0] : apks) {
			Matcher m = APK.matcher(f.getName());
			if (m.matches() && Integer.parseInt(m.group(2)) > bestCode) {
				bestCode = Integer.parseInt(m.group(2));
				best = f.getName();
			}
		}
		String url = best == null ? "" : "http://" + host(ex) + "/update/" + best;
		send(ex, 200, "text/plain; charset=UTF-8", url.getBytes(StandardCharsets.UTF_8));
	}

	/** Stores the text and images; status 1, or 0 without a valid sign or text. */
	private static synchronized void feedback(HttpExchange ex) throws IOException {
		JsonObject req = signedBody(ex);
		JsonObject user = req == null ? null : req.getAsJsonObject("userdata");
		if (user == null || !user.has("content") || user.get("content").getAsString().trim().isEmpty()) {
			json(ex, status(0));
			return;
		}
		File dir;
		int n = 0;
		do {
			dir = new File(data, "feedback/" + System.currentTimeMillis() + "-" + n++);
		} while (dir.exists());
		dir.mkdirs();
		Files.write(new File(dir, "content.txt").toPath(), user.get("content").getAsString().getBytes(StandardCharsets.UTF_8));
		if (user.has("files")) {
			for (Map.Entry<String, JsonElement> f : user.getAsJsonObject("files").entrySet()) {
				String name = new File(f.getKey()).getName();
				Files.write(new File(dir, name).toPath(), Base64.getDecoder().decode(f.getValue().getAsString()));
			}
		}
		json(ex, status(1));
	}

	/** One page of apps/<tab>.json; praise counts added to "up". */
	private static void appList(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI());
		int tab = Integer.parseInt(q.get("tab"));
		int page = Integer.parseInt(q.get("page"));
		int size = Integer.parseInt(q.get("pagesize"));
		if (page < 1 || size < 1) {
			json(ex, status(0));
			return;
		}
		JsonArray all = readArray(new File(data, "apps/" + tab + ".json"));
		JsonObject praised = readPraise();
		JsonArray out = new JsonArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			JsonObject item = expand(ex, all.get(i).getAsJsonObject());
			String id = item.get("id").getAsString();
			if (praised.has(id)) {
				int up = item.has("up") ? item.get("up").getAsInt() : 0;
				item.addProperty("up", up + praised.get(id).getAsInt());
			}
			out.add(item);
		}
		JsonObject reply = status(1);
		reply.add("data", out);
		json(ex, reply);
	}

	/** Counts one praise for an id listed in some apps/*.json; status 0 for an unknown id. */
	private static synchronized void praise(HttpExchange ex) throws IOException {
		String id = String.valueOf(Integer.parseInt(query(ex.getRequestURI()).get("id")));
		boolean known = false;
		File[] tabs = new File(data, "apps").listFiles();
		for (File f : tabs == null ? new File[0] : tabs) {
			for (JsonElement e : readArray(f)) {
				known |= id.equals(e.getAsJsonObject().get("id").getAsString());
			}
		}
		if (!known) {
			json(ex, status(0));
			return;
		}
		JsonObject praised = readPraise();
		int count = (praised.has(id) ? praised.get(id).getAsInt() : 0) + 1;
		praised.addProperty(id, count);
		Files.write(new File(data, "praise.json").toPath(), praised.toString().getBytes(StandardCharsets.UTF_8));
		JsonObject reply = status(1);
		reply.addProperty("up", count);
		json(ex, reply);
	}

	/** A file below the data folder; "Range: bytes=N-[M]" gives 206 (416 past the end). */
	private static void staticFile(HttpExchange ex, String path) throws IOException {
		File file = new File(data, path).getCanonicalFile();
		if (!file.getPath().startsWith(data.getCanonicalPath() + File.separator) || !file.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		long length = file.length();
		long from = 0;
		long to = length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		int code = 200;
		if (m != null && m.matches()) {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) {
				to = Math.min(to, Long.parseLong(m.group(2)));
			}
			if (from >= length || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		long count = to - from + 1;
		ex.sendResponseHeaders(code, count == 0 ? -1 : count);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			while (count > 0) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	/** The JSON body if its sign is md5(aid + time), else null. */
	private static JsonObject signedBody(HttpExchange ex) throws IOException {
		JsonObject req = JsonParser.parseString(body(ex)).getAsJsonObject();
		String aid = req.get("aid").getAsString();
		String time = req.get("time").getAsString();
		return md5(aid + time).equals(req.get("sign").getAsString()) ? req : null;
	}

	/** Names without "http://" in images/icon/icon_sm/url become URLs of files/ on this host. */
	private static JsonObject expand(HttpExchange ex, JsonObject item) {
		JsonObject copy = item.deepCopy();
		String base = "http://" + host(ex) + "/files/";
		for (String key : new String[] { "images", "icon", "icon_sm", "url" }) {
			JsonElement v = copy.get(key);
			if (v != null && v.isJsonArray()) {
				JsonArray a = new JsonArray();
				for (JsonElement e : v.getAsJsonArray()) {
					a.add(absolute(base, e.getAsString()));
				}
				copy.add(key, a);
			} else if (v != null && v.isJsonPrimitive()) {
				copy.addProperty(key, absolute(base, v.getAsString()));
			}
		}
		return copy;
	}

	private static String absolute(String base, String name) {
		return name.isEmpty() || name.startsWith("http://") ? name : base + name;
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestURI().getHost();
		return host != null ? host : ex.getRequestHeaders().getFirst("Host");
	}

	private static JsonArray readArray(File file) throws IOException {
		return file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray() : new JsonArray();
	}

	private static JsonObject readPraise() throws IOException {
		File file = new File(data, "praise.json");
		return file.isFile() ? JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject() : new JsonObject();
	}

	private static Map<String, String> query(URI uri) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String q = uri.getRawQuery();
		for (String pair : q == null ? new String[0] : q.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String body(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static JsonObject status(int status) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		return o;
	}

	private static void json(HttpExchange ex, JsonObject obj) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", obj.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
