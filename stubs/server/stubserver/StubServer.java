/*
 * Stand-in for the app's server, for the tests and the start command: serves
 * /{lang}/api_mobile_v2/{endpoint} and /thumbs/* on this machine's loopback address, computing
 * every answer from the data file it is given and the request.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	private final JSONObject data;
	private final byte[] thumb;
	private final HttpServer http;
	private final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

	public StubServer(String dataFile, String thumbFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		thumb = Files.readAllBytes(Paths.get(thumbFile));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The registration kept for a universal id, or null. */
	public String registration(String universal) {
		return registrations.get(universal);
	}

	private void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		try {
			if (path.length == 3 && path[1].equals("thumbs")) {
				send(ex, 200, "image/png", thumb);
				return;
			}
			if (path.length == 4 && path[1].matches("en|tc|sc") && path[2].equals("api_mobile_v2")) {
				Map<String, String> query = form(ex.getRequestURI().getRawQuery());
				Map<String, String> posted = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				JSONObject body = new JSONObject(posted.containsKey("data") ? posted.get("data") : "{}");
				Object answer = answer(path[1], path[3], query, body);
				if (answer != null) {
					send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			send(ex, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String lang, String endpoint, Map<String, String> query, JSONObject body) throws JSONException {
		switch (endpoint) {
		case "getSpecialty": return named(data.getJSONArray("specialties"), lang, "spid", "spn", null);
		case "getDistrict1": return named(data.getJSONArray("regions"), lang, "district_id", "district_name", null);
		case "getDistrict": return named(data.getJSONArray("districts"), lang, "district_id", "district_name", "parent_id");
		case "getMedicalCard": return named(data.getJSONArray("cards"), lang, "mcid", "mcn", null);
		case "getTVSpecialties": return tvSpecialties(lang);
		case "searchDoctor": return search(body);
		case "getDoctorDetail": return detail(lang, query);
		case "getTVList": return tvList(body);
		case "syncGCMRegId": return sync(body);
		default: return null;
		}
	}

	private JSONArray named(JSONArray items, String lang, String id, String name, String parent) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject row = new JSONObject().put(id, item.getInt(id)).put(name, item.getJSONObject("name").getString(lang));
			if (parent != null) row.put(parent, item.getInt(parent));
			out.put(row);
		}
		return out;
	}

	private JSONArray tvSpecialties(String lang) throws JSONException {
		JSONArray all = named(data.getJSONArray("specialties"), lang, "spid", "spn", null);
		JSONArray out = new JSONArray();
		for (int i = 0; i < all.length(); i++)
			if (!clips(all.getJSONObject(i).getInt("spid"), -1).isEmpty()) out.put(all.getJSONObject(i));
		return out;
	}

	private JSONObject search(JSONObject q) throws JSONException {
		String kw = q.optString("kw").toLowerCase(Locale.ROOT);
		int spid = q.optInt("spid", 0), dtid = q.optInt("dtid", 0), mcid = q.optInt("mcid", 0), time = q.optInt("time", -1);
		final double lat = q.optDouble("lat"), lng = q.optDouble("lng");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray doctors = data.getJSONArray("doctors");
		for (int d = 0; d < doctors.length(); d++) {
			JSONObject doc = doctors.getJSONObject(d);
			if (spid != 0 && doc.getInt("spid") != spid) continue;
			if (mcid != 0 && !accepts(doc.getJSONArray("mcid"), mcid)) continue;
			JSONArray pts = doc.getJSONArray("pt");
			for (int p = 0; p < pts.length(); p++) {
				JSONObject pt = pts.getJSONObject(p);
				String text = (doc.getString("drn") + "\n" + pt.getString("ptn") + "\n" + pt.getString("ptadd")).toLowerCase(Locale.ROOT);
				if (!text.contains(kw)) continue;
				if (dtid != 0 && pt.getInt("dtid") != dtid) continue;
				if (time != -1 && !openAt(pt.optString("open"), time)) continue;
				rows.add(new JSONObject().put("drid", doc.getInt("drid")).put("drn", doc.getString("drn")).put("cnid", pt.getInt("cnid"))
						.put("ptadd", pt.getString("ptadd")).put("lat", pt.getDouble("lat")).put("lng", pt.getDouble("lng")));
			}
		}
		if (rows.isEmpty()) return new JSONObject().put("resp", false).put("code", "NO_RESULT");
		if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
				}
			});
		}
		return new JSONObject().put("resp", true).put("todr", rows.size()).put("dr", page(rows, q));
	}

	private static boolean accepts(JSONArray cards, int mcid) throws JSONException {
		for (int i = 0; i < cards.length(); i++)
			if (cards.getInt(i) == mcid) return true;
		return false;
	}

	private static double distance(JSONObject row, double lat, double lng) {
		double dlat = row.optDouble("lat") - lat, dlng = (row.optDouble("lng") - lng) * Math.cos(Math.toRadians(lat));
		return dlat * dlat + dlng * dlng;
	}

	/** True when the hour falls within "HH:MM-HH:MM". */
	private static boolean openAt(String hours, int hour) {
		String[] span = hours.split("[-:]");
		if (span.length != 4) return false;
		int minute = hour * 60;
		return Integer.parseInt(span[0]) * 60 + Integer.parseInt(span[1]) <= minute
				&& minute < Integer.parseInt(span[2]) * 60 + Integer.parseInt(span[3]);
	}

	private static JSONArray page(List<JSONObject> rows, JSONObject q) {
		int from = Math.max(0, q.optInt("lf", 0)), count = q.optInt("ln", rows.size());
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.size() && i < from + count; i++) out.put(rows.get(i));
		return out;
	}

	private JSONObject detail(String lang, Map<String, String> query) throws JSONException {
		JSONObject doc = doctor(query.containsKey("drid") ? Integer.parseInt(query.get("drid")) : -1);
		if (doc == null) return new JSONObject().put("resp", 1).put("code", "NO_DOCTOR");
		int cnid = query.containsKey("cnid") ? Integer.parseInt(query.get("cnid")) : -1;
		JSONArray pts = new JSONArray();
		JSONArray all = doc.getJSONArray("pt");
		for (int p = 0; p < all.length(); p++)
			if (all.getJSONObject(p).getInt("cnid") == cnid) pts.put(all.getJSONObject(p));
		for (int p = 0; p < all.length(); p++)
			if (all.getJSONObject(p).getInt("cnid") != cnid) pts.put(all.getJSONObject(p));
		JSONArray tv = new JSONArray();
		for (JSONObject clip : clips(-1, doc.getInt("drid"))) tv.put(clip(clip, "thumb"));
		String spn = "";
		JSONArray specialties = data.getJSONArray("specialties");
		for (int i = 0; i < specialties.length(); i++)
			if (specialties.getJSONObject(i).getInt("spid") == doc.getInt("spid"))
				spn = specialties.getJSONObject(i).getJSONObject("name").getString(lang);
		return new JSONObject().put("resp", 0).put("drid", doc.getInt("drid")).put("drn", doc.getString("drn")).put("spn", spn)
				.put("pt", pts).put("tv", tv).put("cdn", cdn());
	}

	private JSONObject tvList(JSONObject q) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject clip : clips(q.optInt("spid", 0) == 0 ? -1 : q.optInt("spid"), -1)) rows.add(clip(clip, "question_thumb"));
		return new JSONObject().put("resp", true).put("total", rows.size()).put("cdn", cdn()).put("tv", page(rows, q));
	}

	private JSONObject sync(JSONObject q) throws JSONException {
		String registration = q.optString("registration");
		if (registration.isEmpty()) return new JSONObject().put("resp", false).put("code", "NO_REGISTRATION");
		registrations.put(q.optString("universal"), registration);
		return new JSONObject().put("resp", true);
	}

	/** Clips of a specialty and of a doctor; -1 matches any. */
	private List<JSONObject> clips(int spid, int drid) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray tv = data.getJSONArray("tv");
		for (int i = 0; i < tv.length(); i++) {
			JSONObject clip = tv.getJSONObject(i);
			if ((spid == -1 || clip.getInt("spid") == spid) && (drid == -1 || clip.getInt("drid") == drid)) out.add(clip);
		}
		return out;
	}

	private JSONObject clip(JSONObject clip, String thumbKey) throws JSONException {
		return new JSONObject().put("question_title", clip.getString("question_title")).put("question_intro", clip.getString("question_intro"))
				.put("doctor_name", doctor(clip.getInt("drid")).getString("drn")).put(thumbKey, clip.getString("thumb"));
	}

	private JSONObject doctor(int drid) throws JSONException {
		JSONArray doctors = data.getJSONArray("doctors");
		for (int d = 0; d < doctors.length(); d++)
			if (doctors.getJSONObject(d).getInt("drid") == drid) return doctors.getJSONObject(d);
		return null;
	}

	private String cdn() {
		return "127.0.0.1:" + port();
	}

	private static Map<String, String> form(String text) {
		Map<String, String> out = new HashMap<String, String>();
		if (text == null || text.isEmpty()) return out;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return out;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
