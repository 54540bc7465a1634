/*
 * Stand-in for the location task server of com.welmerex.xloc and for the cell and Wi-Fi location
 * service that support.location.GoogleLocator asks. The client reaches it through its settings: the
 * task server's ip and port (LocationConfig, "<base>/services/xLocService?action=..."), the location
 * service's URL (ClientSettings.locationUrl, "<base>/loc/json").
 * - action=querytask: answers the task that a test gave for the task id in the request's signature;
 * - action=upload, action=uploadlog: takes the locations or the log and answers success;
 * - /loc/json: answers the position of the first Wi-Fi access point or else the first cell posted,
 *   from a small table of known ones (places of standin.PlaceTable); an unknown one gets no location.
 * What the client sent stays in received().
 */
package standin;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationServer extends LoopbackServer {

	/** "mcc:mnc:lac:cellid" (for CDMA "460:sid:nid:bid") and Wi-Fi MAC addresses to place names. */
	private static final Map<String, String> KNOWN = new HashMap<String, String>();

	static {
		KNOWN.put("460:0:4120:10501", "天安门");
		KNOWN.put("460:1:6244:20502", "外滩");
		KNOWN.put("460:13824:3:1517", "黄鹤楼");
		KNOWN.put("00:1a:2b:3c:4d:5e", "北京站");
	}

	private final Map<String, JSONObject> tasks = new ConcurrentHashMap<String, JSONObject>();

	public LocationServer() throws IOException {
		super();
	}

	/** The task answered for taskId: keys as the application node of xlocconfig.xml (id, gpsfrequence...). */
	public void addTask(String taskId, JSONObject task) {
		tasks.put(taskId, task);
	}

	@Override
	protected Answer answer(Received request) {
		try {
			if (request.path.endsWith("/loc/json")) {
				return Answer.text(200, locate(new JSONObject(request.text())).toString());
			}
			String query = request.query != null ? request.query : "";
			JSONObject result = new JSONObject().put("resultcode", "0").put("resultmessage", "ok");
			if (query.contains("action=querytask")) {
				String sign = new JSONObject(request.text()).getString("sign");
				String[] ids = new String(Base64.getMimeDecoder().decode(sign), "UTF-8").split("\\|", -1);
				JSONObject task = ids.length > 4 ? tasks.get(ids[4]) : null;
				if (task == null) {
					return Answer.text(200, result.put("resultcode", "1").put("resultmessage", "no such task").toString());
				}
				result.put("task", task);
			} else if (query.contains("action=upload")) {
				if (!query.contains("action=uploadlog")) {
					// locations that are not a list are refused (400)
					new JSONObject(request.text()).getJSONArray("locations");
				}
			} else {
				return Answer.text(404, "unknown action " + query);
			}
			return Answer.text(200, result.toString());
		} catch (Exception e) {
			return Answer.text(400, String.valueOf(e));
		}
	}

	private static JSONObject locate(JSONObject holder) throws Exception {
		String name = null;
		JSONArray wifis = holder.optJSONArray("wifi_towers");
		if (wifis != null && wifis.length() > 0) {
			name = KNOWN.get(wifis.getJSONObject(0).optString("mac_address").toLowerCase());
		}
		JSONArray cells = holder.optJSONArray("cell_towers");
		boolean fromCell = name == null && cells != null && cells.length() > 0;
		if (fromCell) {
			JSONObject c = cells.getJSONObject(0);
			name = KNOWN.get(c.optInt("mobile_country_code") + ":" + c.optInt("mobile_network_code") + ":"
					+ c.optInt("location_area_code") + ":" + c.optString("cell_id"));
		}
		for (PlaceTable.Place place : PlaceTable.all()) {
			if (place.name.equals(name)) {
				JSONObject address = new JSONObject().put("country", "中国").put("region", place.city)
						.put("city", place.city).put("street", place.address).put("street_number", "");
				return new JSONObject().put("location", new JSONObject().put("latitude", place.latitude)
						.put("longitude", place.longitude).put("accuracy", fromCell ? 800 : 50)
						.put("address", address));
			}
		}
		return new JSONObject().put("error", "unknown cell or access point");
	}
}
