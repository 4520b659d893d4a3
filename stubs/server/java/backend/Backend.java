// Stand-in for the app's back end (AppStatus.IP), which can't be had here: a small HTTP server on
// 127.0.0.1 that answers the form posts RequestDatas sends (ver, os, params as JSON) for the
// endpoints the app calls, in the app's reply shape. It starts from backend/data.json and keeps
// its state while it runs; each endpoint works on that state.
// Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend [-Dexec.args=PORT]
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Backend {
	/** One endpoint: the request's params in, the reply out. */
	interface Endpoint {
		JsonObject handle(JsonObject params);
	}

	/** An endpoint that takes files too: the request's params and its file parts by field name. */
	interface UploadEndpoint {
		JsonObject handle(JsonObject params, Map<String, byte[]> files);
	}

	/** Members, splash images and the rest, as loaded from data.json and changed since. */
	final JsonObject data;
	/** The products and pages, which the member endpoints show too. */
	Contents contents;
	private final Map<String, UploadEndpoint> endpoints = new HashMap<String, UploadEndpoint>();
	private HttpServer server;
	private String base;

	public Backend() {
		data = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		contents = Contents.register(this);
		Accounts.register(this);
		Skins.register(this);
	}

	/** Messages sent to members' phones and mailboxes, oldest first, as "to: text". */
	public final List<String> outbox = new ArrayList<String>();

	/** Sends a text message or mail; here it is logged and kept in the outbox. */
	void send(String to, String text) {
		outbox.add(to + ": " + text);
		System.out.println("[back end] to " + to + ": " + text);
	}

	/** The last message sent to that address, or null. */
	public synchronized String lastSentTo(String to) {
		for (int i = outbox.size() - 1; i >= 0; i--) {
			if (outbox.get(i).startsWith(to + ": ")) {
				return outbox.get(i).substring(to.length() + 2);
			}
		}
		return null;
	}

	void on(String path, Endpoint endpoint) {
		endpoints.put(path, (params, files) -> endpoint.handle(params));
	}

	void onUpload(String path, UploadEndpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** Listens on 127.0.0.1:port (0 picks a free port). */
	public Backend start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		return this;
	}

	/** The address the app's AppStatus.IP is to point at. */
	public String url() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] out;
		String type = "application/json; charset=utf-8";
		if (path.startsWith("img/") && Backend.class.getResource(path) != null) {
			out = readAll(Backend.class.getResourceAsStream(path));
			type = "image/png";
		} else if (path.equals("CommonController/getWebView.do")) {
			out = Contents.webView(this, ex.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (path.matches("(product|event|video|new)/[\\w-]+")) {
			out = Contents.page(this, path).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (endpoints.containsKey(path)) {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			String params = form(ex, files).get("params");
			JsonObject p = params == null ? new JsonObject() : JsonParser.parseString(params).getAsJsonObject();
			out = endpoints.get(path).handle(p, files).toString().getBytes(StandardCharsets.UTF_8);
		} else {
			ex.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** The text fields of a urlencoded or multipart body; the file parts go into files. */
	private static Map<String, String> form(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (ct.startsWith("multipart/form-data")) {
			String boundary = "--" + ct.substring(ct.indexOf("boundary=") + 9);
			for (String part : body.split(boundary)) {
				int head = part.indexOf("\r\n\r\n");
				int name = part.indexOf("name=\"");
				if (head < 0 || name < 0) {
					continue;
				}
				String field = part.substring(name + 6, part.indexOf('"', name + 6));
				byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				if (part.substring(0, head).contains("filename=")) {
					files.put(field, value);
				} else {
					form.put(field, new String(value, StandardCharsets.UTF_8));
				}
			}
		} else {
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	static JsonObject ok(JsonObject resultInfo) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resultType", "0");
		reply.addProperty("resultMessage", "成功");
		reply.add("resultInfo", resultInfo);
		return reply;
	}

	static JsonObject fail(String message) {
		return fail(message, new JsonObject());
	}

	static JsonObject fail(String message, JsonObject resultInfo) {
		JsonObject reply = new JsonObject();
		reply.addProperty("resultType", "1");
		reply.addProperty("resultMessage", message);
		reply.add("resultInfo", resultInfo);
		return reply;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Page pageNo (from 1) of listScale entries of all, as the app's paged lists ask. */
	static <T> List<T> page(List<T> all, JsonObject p) {
		int pageNo = Integer.parseInt(str(p, "pageNo")), size = Integer.parseInt(str(p, "listScale"));
		return all.subList(Math.min(all.size(), Math.max(0, (pageNo - 1) * size)), Math.min(all.size(), Math.max(0, pageNo * size)));
	}

	/** The entries of a JSON array, as a list. */
	static List<JsonElement> elements(JsonArray array) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		array.forEach(list::add);
		return list;
	}

	JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	private static Backend shared;

	/** The one back end of this JVM, started on a free port at the first call. */
	public static synchronized Backend shared() throws IOException {
		if (shared == null) {
			shared = new Backend().start(0);
		}
		return shared;
	}

	public static void main(String[] args) throws IOException {
		Backend backend = new Backend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("back end at " + backend.url() + " (run the app with -Damore.ip=" + backend.url() + ")");
	}
}
