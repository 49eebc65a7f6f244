package com.eldero.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server (and the SMS gateway and WeChat's token endpoint): a plain
 * JDK HttpServer on this machine. Each module registers its endpoints; all work on one in-memory
 * Store seeded from the data files in stubs/server/data. Form and multipart bodies are read, and
 * each JSON answer uses the envelope the screens read: {"code":1,"msg":"...","data":...}, code 0
 * with a message for a refused request.
 *
 * Run it alone with: java -cp ... com.eldero.stub.ApiServer [port]
 */
public class ApiServer {
	public static final Gson GSON = new GsonBuilder().serializeNulls().create();

	public final Store store;
	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private final Map<String, Page> pages = new LinkedHashMap<>();

	/** An endpoint answers the data of a code-1 reply, a Reply, or throws Refused. */
	public interface Endpoint {
		Object handle(Req req) throws Refused;
	}

	/** A page that is no JSON envelope: HTML, a file, or another service's own format. */
	public interface Page {
		Raw handle(Req req) throws Refused;
	}

	public static class Reply {
		final String msg;
		final Object data;

		public Reply(String msg, Object data) {
			this.msg = msg;
			this.data = data;
		}
	}

	public static class Raw {
		final String contentType;
		final byte[] body;

		public Raw(String contentType, byte[] body) {
			this.contentType = contentType;
			this.body = body;
		}

		public static Raw html(String html) {
			return new Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Raw json(Object value) {
			return new Raw("application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** A refused request: code 0 (or the code given) with the message. */
	public static class Refused extends Exception {
		final int code;

		public Refused(String msg) {
			this(0, msg);
		}

		public Refused(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public ApiServer(int port) throws IOException {
		store = Store.load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.createContext("/", this::serve);
		BaseApi.register(this);
		ProfileApi.register(this);
		WalletApi.register(this);
		AccountsApi.register(this);
		OrdersApi.register(this);
		PlacesApi.register(this);
		PostsApi.register(this);
		FeedsApi.register(this);
		ShopApi.register(this);
	}

	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public void page(String pathPrefix, Page page) {
		pages.put(pathPrefix, page);
	}

	public ApiServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The server's base URL, as the app's api.base setting takes it. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
			Req req = new Req(store, exchange.getRequestURI(), exchange.getRequestHeaders().getFirst("Content-Type"), body);
			Endpoint endpoint = endpoints.get(path);
			if (endpoint != null) {
				JsonObject out = new JsonObject();
				Object result;
				synchronized (store) {
					try {
						result = endpoint.handle(req);
					} catch (Refused refused) {
						out.addProperty("code", refused.code);
						out.addProperty("msg", refused.getMessage());
						out.add("data", com.google.gson.JsonNull.INSTANCE);
						send(exchange, 200, Raw.json(out));
						return;
					}
				}
				Reply reply = result instanceof Reply ? (Reply) result : new Reply("操作成功", result);
				out.addProperty("code", 1);
				out.addProperty("msg", reply.msg);
				out.add("data", GSON.toJsonTree(reply.data));
				log(path + " " + req.form + " -> 1");
				send(exchange, 200, Raw.json(out));
				return;
			}
			for (Map.Entry<String, Page> page : pages.entrySet()) {
				if (path.startsWith(page.getKey())) {
					Raw raw;
					synchronized (store) {
						try {
							raw = page.getValue().handle(req);
						} catch (Refused refused) {
							send(exchange, 404, Raw.html(refused.getMessage()));
							return;
						}
					}
					send(exchange, 200, raw);
					return;
				}
			}
			log(path + " not found");
			send(exchange, 404, Raw.html("not found: " + path));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, Raw.html(String.valueOf(e)));
		}
	}

	private static void send(HttpExchange exchange, int status, Raw raw) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", raw.contentType);
		exchange.sendResponseHeaders(status, raw.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(raw.body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void log(String line) {
		System.out.println("[api] " + line);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8321).start();
		log("listening on " + server.url());
	}
}
