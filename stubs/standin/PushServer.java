/*
 * Stand-in for the push server of com.welmerex.xpush. The client posts forms carrying its
 * "clientid" to <base>/register (answered with the server's version and its own address as
 * pnsurl), <base>/subscribe and <base>/unsubscribe (appid, channel and the subscription's extra
 * parameters) and <base>/fetch (answered with a JSON array of the pushes queued for the channels it
 * is subscribed to, and of the direct ones, each handed to a client once). Attachments are served
 * from <base>/files/<name>.
 */
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushServer extends LoopbackServer {

	/** Client id to the "appid/channel" pairs it is subscribed to. */
	private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

	private final List<JSONObject> queued = new ArrayList<JSONObject>();

	/** Push id to the clients it was handed to. */
	private final Map<String, Set<String>> delivered = new HashMap<String, Set<String>>();

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public PushServer() throws IOException {
		super();
	}

	/** Serves text as the attachment name. */
	public synchronized void putFile(String name, String text) {
		files.put(name, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Queues a push for the subscribers of the app's channel; a null channel sends it straight to
	 * every client. fileNames name attachments given to putFile.
	 */
	public synchronized void queue(String appId, String channel, String title, String content, String... fileNames) {
		try {
			JSONObject push = new JSONObject().put("id", "m" + (queued.size() + 1)).put("appid", appId)
					.put("channel", channel == null ? "" : channel).put("title", title).put("content", content)
					.put("direct", channel == null);
			JSONArray list = new JSONArray();
			for (String name : fileNames) {
				list.put(new JSONObject().put("name", name).put("url", url() + "/files/" + name));
			}
			queued.add(push.put("files", list));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean isSubscribed(String appId, String channel) {
		for (Set<String> set : subscriptions.values()) {
			if (set.contains(appId + "/" + channel)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected synchronized Answer answer(Received request) {
		if (request.path.startsWith("/files/")) {
			byte[] file = files.get(request.path.substring(7));
			return file == null ? Answer.text(404, "no file") : new Answer(200, "application/octet-stream", file);
		}
		Map<String, String> form = parseForm(request.text());
		String client = form.get("clientid");
		if (client == null || !"POST".equals(request.method)) {
			return Answer.text(400, "no clientid");
		}
		Set<String> subscribed = subscriptions.computeIfAbsent(client, k -> new HashSet<String>());
		String pair = form.get("appid") + "/" + form.get("channel");
		if (request.path.endsWith("/register")) {
			return Answer.text(200, "{\"version\":\"4.0\",\"pnsurl\":\"" + url() + "\"}");
		} else if (request.path.endsWith("/subscribe")) {
			subscribed.add(pair);
			return Answer.text(200, "ok");
		} else if (request.path.endsWith("/unsubscribe")) {
			subscribed.remove(pair);
			return Answer.text(200, "ok");
		} else if (request.path.endsWith("/fetch")) {
			JSONArray answer = new JSONArray();
			for (JSONObject push : queued) {
				Set<String> to = delivered.computeIfAbsent(push.optString("id"), k -> new HashSet<String>());
				boolean forClient = push.optBoolean("direct")
						|| subscribed.contains(push.optString("appid") + "/" + push.optString("channel"));
				if (forClient && to.add(client)) {
					answer.put(push);
				}
			}
			return Answer.text(200, answer.toString());
		}
		return Answer.text(404, "unknown push path " + request.path);
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
