/*
 * Backend replacement: the app's own server can't be had, so this small working server stands in
 * for it (JDK HttpServer + Gson). It routes on the request path only (hosts are ignored), answers in
 * the envelope and keys the app's parsers read, and keeps real state in memory (Store), seeded from
 * stubs/backend/data.json.
 *
 * Test hooks (plain Java calls, not HTTP):
 *   authCode(phone, purpose)  the SMS code GetAuthCode.do issued ("1" register, "4" reset); the SMS
 *                             itself is a device we lack, so the code is kept here to be read
 *                             (and printed to standard output when it is issued).
 *   markPaid(orderNo)         the only way an order becomes paid: the pay endpoints are a billing
 *                             service and always answer unpaid.
 *   store()                   the state (orders, accounts, feedback, reports, stats, ...).
 * Run on its own: java backend.Server [port] (default 8080), bound to 127.0.0.1.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Server {

	/** One area of the API: answers the paths it registered (a JsonElement, or a Raw file). */
	public interface Api {
		Object call(String path, Req r) throws Exception;
	}

	/** A non-JSON answer: a file, a picture, a page. */
	public static final class Raw {
		final int status;
		final String type;
		final byte[] body;

		Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final Map<String, Api> routes = new HashMap<String, Api>();
	private final Store store;

	public Server() {
		store = Store.load();
		new AccountApi(this, store);
		new VenueApi(this, store);
		new OrderApi(this, store);
		new CourseApi(this, store);
		new MateApi(this, store);
		new MiscApi(this, store);
	}

	void route(Api api, String... paths) {
		for (String p : paths) {
			routes.put(p, api);
		}
	}

	/** Binds 127.0.0.1:port (0 = any free port) and returns the bound port. */
	public int start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
		int bound = http.getAddress().getPort();
		synchronized (store) {
			store.base = "http://127.0.0.1:" + bound;
		}
		return bound;
	}

	public Store store() {
		return store;
	}

	/** The last SMS code issued to phone for purpose ("1" register, "4" reset), or null. */
	public String authCode(String phone, String purpose) {
		synchronized (store) {
			return store.codes.get(phone + "#" + purpose);
		}
	}

	/** Marks an unpaid order paid (as a billing service would); false if there is no such unpaid order. */
	public boolean markPaid(String orderNo) {
		synchronized (store) {
			return store.markPaid(orderNo);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		try {
			Req r = Req.read(ex);
			String path = r.path.replaceAll("/+", "/");
			Api api = routes.get(path);
			if (api == null && path.length() > 1 && path.endsWith("/")) {
				api = routes.get(path = path.substring(0, path.length() - 1));
			}
			if (api == null && path.indexOf('/', 1) > 0) {
				api = routes.get(path.substring(0, path.indexOf('/', 1)) + "/*");
			}
			if (api == null) {
				out = res("404", "没有这个接口: " + r.path);
			} else {
				synchronized (store) {
					out = api.call(path, r);
				}
			}
		} catch (Exception e) {
			out = res("500", "服务器出错了: " + e);
		}
		if (out instanceof Raw) {
			sendRaw(ex, (Raw) out);
		} else {
			String base;
			synchronized (store) {
				base = store.base;
			}
			byte[] b = GSON.toJson(absolute((JsonElement) out, base)).getBytes(UTF8);
			send(ex, 200, "application/json;charset=UTF-8", b, 0, b.length);
		}
	}

	/** Serves a file, honouring "Range: bytes=a-" or "bytes=a-b" (206) and answering 416 past its end. */
	private void sendRaw(HttpExchange ex, Raw raw) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int len = raw.body.length;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (raw.status == 200 && m != null && m.matches()) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).length() == 0 ? len - 1 : Math.min(len - 1, Integer.parseInt(m.group(2)));
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, raw.type, new byte[0], 0, 0);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
			send(ex, 206, raw.type, raw.body, from, to - from + 1);
			return;
		}
		send(ex, raw.status, raw.type, raw.body, 0, len);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b, int off, int len)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, len == 0 ? -1 : len);
		OutputStream os = ex.getResponseBody();
		os.write(b, off, len);
		os.close();
	}

	/**
	 * The data keeps the server's own files as paths ("/img/x.jpg", or "Title#/page/x" for web
	 * banners); answers carry them as full URLs on this server. Other text is left as it is.
	 */
	static JsonElement absolute(JsonElement e, String base) {
		if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			for (String k : new ArrayList<String>(o.keySet())) {
				o.add(k, absolute(o.get(k), base));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, absolute(a.get(i), base));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (s.matches("/(img|images|apk|page)/.*")) {
				return new JsonPrimitive(base + s);
			} else if (s.matches("[^#]*#/(img|images|apk|page)/.*")) {
				return new JsonPrimitive(s.replaceFirst("#/", "#" + base + "/"));
			}
		}
		return e;
	}

	// ---- envelope helpers ----

	/** {"Response":{"ResultCode":code,"ResultMessage":msg}} */
	static JsonObject res(String code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("ResultCode", code);
		r.addProperty("ResultMessage", msg);
		JsonObject o = new JsonObject();
		o.add("Response", r);
		return o;
	}

	static JsonObject fail(String msg) {
		return res("1", msg);
	}

	/** The envelope with payload keys beside Response: ok("0", "VenueInfo", list, ...). */
	static JsonObject ok(String code, Object... kv) {
		return put(res(code, "成功"), kv);
	}

	/** An object from key/value pairs; null values are left out, other values go through Gson. */
	static JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1]
						: GSON.toJsonTree(kv[i + 1]));
			}
		}
		return o;
	}

	/** Page number page (0-based) of size n from list. */
	static <T> List<T> page(List<T> list, int page, int n) {
		int from = Math.max(0, page) * n;
		return from >= list.size() ? new ArrayList<T>() : new ArrayList<T>(list.subList(from, Math.min(list.size(), from + n)));
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int bound = new Server().start(port);
		System.out.println("Backend replacement listening on http://127.0.0.1:" + bound);
	}
}
