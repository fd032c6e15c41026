/*
 * Stand-in for the app's backend (the server at 203.0.113.1/.10/.20:8085, /book/web/...), which
 * does not exist. Plain JDK HTTP server, state in memory (Store) seeded from seed.json. Every
 * endpoint the app calls is registered by one of the *Api classes beside this file.
 * Run alone: java backend.LibraryServer 8085 ; tests: LibraryServer.start(0).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LibraryServer {

	/** One endpoint: returns a Map (sent as JSON) or a String (sent as an HTML page). */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	private static LibraryServer running;

	public final Store store = new Store();
	private final Map<String, Handler> handlers = new HashMap<>();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer http;

	private LibraryServer() {
		AccountApi.register(this);
		ClubApi.register(this);
		ShopApi.register(this);
		ShelfApi.register(this);
		LibraryApi.register(this);
		CardApi.register(this);
		WalletApi.register(this);
		PageApi.register(this);
	}

	/** One endpoint that acts for the member its token names. */
	public interface MemberHandler {
		Object handle(Req r, Map<String, Object> member) throws Exception;
	}

	public void on(String name, Handler handler) {
		handlers.put(name, handler);
	}

	/** An endpoint that acts for a member: an empty or unknown token gets the tokenInvalid marker. */
	public void member(String name, MemberHandler handler) {
		on(name, r -> {
			Map<String, Object> m = r.member();
			return m == null ? Api.tokenInvalid() : handler.handle(r, m);
		});
	}

	/** Starts the server on the loopback port given (0 = a free one), once per JVM. */
	public static synchronized LibraryServer start(int port) throws IOException {
		if (running == null) {
			LibraryServer s = new LibraryServer();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			s.http.createContext("/", s::serve);
			s.http.setExecutor(Executors.newFixedThreadPool(4));
			s.http.start();
			running = s;
		}
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for the app's library.server setting. */
	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public static void main(String[] args) throws IOException {
		LibraryServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
		System.out.println("backend replacement listening on " + s.url());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			if (path.startsWith("/book/upload/")) {
				byte[] file;
				synchronized (store) {
					file = store.uploads.get(path.substring("/book/upload/".length()));
				}
				if (file == null && !path.endsWith("/")) { // not uploaded: the pictures the seed names lie beside it, under upload/
					try (InputStream in = Store.class.getResourceAsStream("upload/" + path.substring("/book/upload/".length()))) {
						file = in == null ? null : in.readAllBytes();
					}
				}
				send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
				return;
			}
			String[] parts = path.split("/");
			String name = parts.length == 0 ? "" : parts[parts.length - 1];
			Handler h = handlers.get(name);
			if (h == null) {
				send(ex, 404, "text/plain", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = parse(ex);
			Object out;
			synchronized (store) {
				out = h.handle(r);
			}
			if (out instanceof String) {
				send(ex, 200, "text/html;charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// one request a connection: the app's client never reuses one the server may have closed
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
		} else {
			form(new String(body, StandardCharsets.UTF_8), params);
		}
		return new Req(store, params, files);
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			String field = attr(head, "name");
			if (field == null) {
				continue;
			}
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
				params.put(field + ".filename", fileName);
			} else {
				params.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String key) {
		int at = head.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return head.substring(start, head.indexOf('"', start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
