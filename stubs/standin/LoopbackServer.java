/*
 * Stand-in server base: the servers the client talks to (analytics, location, push, apps) cannot be
 * had here, so each stand-in is a small HTTP server on 127.0.0.1 built on this class. It keeps every
 * request it receives, so that a test can read what the client sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class LoopbackServer {

	/** One request as the server received it. */
	public static class Received {
		public final String method;
		public final String path;
		public final String query;
		public final byte[] body;
		/** The request's headers, by lower-case name (the first value of each). */
		public final Map<String, String> headers = new HashMap<String, String>();

		Received(String method, String path, String query, byte[] body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The header's value, "" when the request has none. */
		public String header(String name) {
			String value = headers.get(name.toLowerCase());
			return value == null ? "" : value;
		}

		public String text() {
			return new String(body, java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** What a handler answers. */
	public static class Answer {
		public final int status;
		public final String contentType;
		public final byte[] body;
		/** Headers sent besides Content-Type. */
		public final Map<String, String> headers = new java.util.LinkedHashMap<String, String>();

		public Answer(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Answer text(int status, String text) {
			return new Answer(status, "text/plain; charset=UTF-8", text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}

	private final HttpServer server;

	private final List<Received> received = new CopyOnWriteArrayList<Received>();

	protected LoopbackServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			body.write(buf, 0, n);
		}
		Received r = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestURI().getRawQuery(), body.toByteArray());
		for (String name : exchange.getRequestHeaders().keySet()) {
			r.headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
		}
		received.add(r);
		Answer a;
		try {
			a = answer(r);
		} catch (RuntimeException e) {
			a = Answer.text(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", a.contentType);
		for (Map.Entry<String, String> header : a.headers.entrySet()) {
			exchange.getResponseHeaders().set(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(a.body);
		out.close();
	}

	/** The answer to one request. */
	protected abstract Answer answer(Received request);

	/** Base URL, such as http://127.0.0.1:40123 */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public List<Received> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}
}
