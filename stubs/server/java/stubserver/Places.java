package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the place search that tools/PoiSearch calls (GET /place/v2/search, answered in its
 * JSON form), from the places shipped in stubs/server/places.json. query is words joined by '$',
 * any of which in a place's name or tag matches ('全部' matches all); region, bounds
 * (lat,lng,lat,lng) and location (lat,lng) with radius narrow it; a nearby search is sorted by
 * distance, in detail_info.distance. page_size (10) and page_num (from 0) page it.
 */
class Places {

	static void search(HttpExchange ex) throws IOException {
		JSONObject out = new JSONObject();
		try {
			// PoiSearch sends each value percent-encoded (UTF-8).
			Map<String, String> q = Server.form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery());
			JSONArray all = new JSONArray(Files.readString(Path.of("stubs/server/places.json")));
			String[] words = q.getOrDefault("query", "全部").split("\\$");
			String region = q.get("region"), bounds = q.get("bounds"), location = q.get("location");
			double radius = number(q.get("radius"), 2000);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject p = all.getJSONObject(i);
				JSONObject at = p.getJSONObject("location"), detail = p.getJSONObject("detail_info");
				double lat = at.getDouble("lat"), lng = at.getDouble("lng");
				boolean match = false;
				for (String w : words) {
					match |= !w.isEmpty() && (w.equals("全部") || p.getString("name").contains(w) || detail.getString("tag").contains(w));
				}
				if (match && region != null && !p.getString("address").contains(region))
					match = false;
				if (match && bounds != null) {
					String[] b = bounds.split(",");
					match = lat >= Double.parseDouble(b[0]) && lng >= Double.parseDouble(b[1])
							&& lat <= Double.parseDouble(b[2]) && lng <= Double.parseDouble(b[3]);
				}
				if (match && location != null) {
					String[] l = location.split(",");
					int d = (int) Math.round(distance(Double.parseDouble(l[0]), Double.parseDouble(l[1]), lat, lng));
					detail.put("distance", d);
					match = d <= radius;
				}
				if (match)
					found.add(p);
			}
			if (location != null)
				found.sort(Comparator.comparingInt(p -> p.optJSONObject("detail_info").optInt("distance")));
			int size = (int) number(q.get("page_size"), 10), from = (int) number(q.get("page_num"), 0) * size;
			out.put("status", 0);
			out.put("message", "ok");
			out.put("total", found.size());
			out.put("results", new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
		} catch (Exception e) {
			out = new JSONObject();
			try {
				out.put("status", 2);
				out.put("message", String.valueOf(e.getMessage()));
			} catch (Exception never) {
			}
		}
		Server.answer(ex, out.toString());
	}

	/** The number in s, or the default when s is absent or "null". */
	static double number(String s, double def) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
	}

	/** Metres between two points (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
