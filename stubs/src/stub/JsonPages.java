// Stand-in for the app's server (not app code): the JSON answers (version, map version, traffic, news, map data, cameras).
package stub;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Every /datas/json/ path, built from the data files. */
public final class JsonPages {

	private static final Pattern NEWS_AREA = Pattern.compile("/datas/json/notifyInfoArea(\\d\\d)\\.json");

	private JsonPages() {
	}

	static void answer(StubData d, Http http) {
		Matcher m = NEWS_AREA.matcher(http.path);
		switch (http.path) {
		case "/datas/json/androidAppVersion.json":
			http.json(Json.obj("flag", StubServer.prop("app.flag"), "version", StubServer.prop("app.version"),
					"title", StubServer.prop("app.title"), "message", StubServer.prop("app.message")));
			break;
		case "/datas/json/mapVersion.json":
			http.json(Json.obj("map_ver", Integer.parseInt(StubServer.prop("map.ver")), "icon_ver", Integer.parseInt(StubServer.prop("icon.ver"))));
			break;
		case "/datas/json/trafficTop.json":
			http.json(trafficTop(d));
			break;
		case "/datas/json/notifyInfoTop.json":
			http.json(newsTop(d));
			break;
		case "/datas/json/tileAreaInfoApp.json":
			http.json(tileAreas(d));
			break;
		case "/datas/json/trafficInfoApp.json":
			http.json(trafficInfo(d));
			break;
		case "/datas/json/sapaInfoApp.json":
			http.json(sapa(d));
			break;
		case "/datas/json/cameraInfoApp.json":
			http.json(cameras(d));
			break;
		default:
			if (m.matches() && d.areas.containsKey(Integer.parseInt(m.group(1)))) {
				http.json(newsArea(d, d.areas.get(Integer.parseInt(m.group(1)))));
			} else {
				http.notFound();
			}
		}
	}

	private static String key(StubData.Area a) {
		return "area0" + a.id;
	}

	/** Per area its name and number of closures; a banner when one is set. */
	static Map<String, Object> trafficTop(StubData d) {
		Map<String, Object> top = Json.obj("updated", XmlPages.now("yyyy/MM/dd") + "\u3000" + XmlPages.now("HH:mm") + "現在",
				"contentsMode", Integer.parseInt(StubServer.prop("contentsMode")), "telop", telop(d, null));
		for (StubData.Area a : d.areas.values()) {
			top.put(key(a), Json.obj("areaName", a.name, "trafficNumber", String.valueOf(d.count(a, "closed"))));
		}
		String banner = StubServer.prop("banner.id");
		if (!banner.isEmpty()) {
			top.put("banner", Json.obj("id", banner, "imageUrl", "https://roadinfo.example/datas/banner/" + banner + ".png",
					"linkUrl", StubServer.prop("banner.link")));
		}
		return top;
	}

	/** The telop: the fixed text, then the closures (of one area, or all). */
	private static String telop(StubData d, StubData.Area only) {
		StringBuilder sb = new StringBuilder(StubServer.prop("telop"));
		for (StubData.Restriction r : d.restrictions) {
			if (r.kind.equals("closed") && (only == null || r.road.area == only)) {
				sb.append(' ').append(r.road.name).append(' ').append(Traffic.title(r)).append(" 通行止（").append(r.reason).append('）');
			}
		}
		return sb.toString();
	}

	private static Map<String, Object> newsItem(StubData.News n) {
		return Json.obj("markColor", n.markColor, "markStr", n.markStr, "linkColor", n.linkColor, "linkStr", n.linkStr,
				"url", "https://news.example" + n.path);
	}

	/** Top news grouped under their headers, in data order. */
	static Map<String, Object> newsTop(StubData d) {
		List<Object> notify = Json.list();
		String header = null;
		List<Object> items = null;
		for (StubData.News n : d.news) {
			if (n.area != 0) {
				continue;
			}
			if (!n.header.equals(header)) {
				header = n.header;
				items = Json.list();
				notify.add(Json.obj("title", header, "info", items));
			}
			items.add(newsItem(n));
		}
		return Json.obj("none", StubServer.prop("news.none"), "notify", notify);
	}

	static Map<String, Object> newsArea(StubData d, StubData.Area a) {
		List<Object> info = Json.list();
		String title = a.name + "のお知らせ";
		for (StubData.News n : d.news) {
			if (n.area == a.id) {
				info.add(newsItem(n));
				title = n.header;
			}
		}
		return Json.obj("title", title, "info", info);
	}

	/** {col: {row: {area, near}}} for all 40 x 40 tiles. */
	static Map<String, Object> tileAreas(StubData d) {
		Map<String, Object> cols = Json.obj();
		for (int col = 0; col < TileGrid.TILES; col++) {
			Map<String, Object> rows = Json.obj();
			for (int row = 0; row < TileGrid.TILES; row++) {
				rows.put(String.valueOf(row), Json.obj("area", TileGrid.area(d, col, row), "near", TileGrid.near(d, col, row)));
			}
			cols.put(String.valueOf(col), rows);
		}
		return cols;
	}

	static Map<String, Object> trafficInfo(StubData d) {
		Map<String, Object> all = Json.obj("rangePixel", Integer.parseInt(StubServer.prop("rangePixel")),
				"contentsMode", Integer.parseInt(StubServer.prop("contentsMode")),
				"otherLink", Json.obj("hanshinFlag", "on", "proveMapFlag", "on", "hannaFlag", "off", "hanshinPos", 1, "proveMapPos", 2, "hannaPos", 3));
		for (StubData.Area a : d.areas.values()) {
			all.put(key(a), trafficArea(d, a));
		}
		return all;
	}

	private static Map<String, Object> trafficArea(StubData d, StubData.Area a) {
		boolean news = false;
		for (StubData.News n : d.news) {
			news |= n.area == a.id;
		}
		StringBuilder snow = new StringBuilder();
		for (StubData.Restriction r : d.restrictionsOf(a)) {
			if (r.kind.equals("snowChain") || r.kind.equals("snowTires")) {
				snow.append(snow.length() > 0 ? " " : "").append(r.road.name).append(' ').append(Traffic.title(r))
						.append(r.kind.equals("snowChain") ? " チェーン規制" : " 冬用タイヤ規制");
			}
		}
		Map<String, Object> area = Json.obj("areaCenterX", a.x, "areaCenterY", a.y, "notifyFlag", news ? "on" : "off",
				"updated", XmlPages.now("yyyy/MM/dd HH:mm"), "telop", telop(d, a), "snowTelop", snow.toString());
		Map<String, Object> legend = Json.obj();
		for (String kind : new String[] {"accident", "antifreeze", "closed", "jam", "oneLane", "rainCaution", "snowPlow", "snowTires", "ramp", "snowChain"}) {
			legend.put(kind, String.valueOf(d.count(a, kind)));
		}
		area.put("trafficLegend", legend);
		for (Map.Entry<String, Map<StubData.Road, List<StubData.Restriction>>> e : Traffic.group(d.restrictionsOf(a)).entrySet()) {
			String kind = e.getKey();
			List<Object> roads = Json.list();
			for (Map.Entry<StubData.Road, List<StubData.Restriction>> road : e.getValue().entrySet()) {
				if (kind.equals("underAdjustment")) {
					for (StubData.Restriction r : road.getValue()) {
						roads.add(Traffic.coordinates(r));
					}
					continue;
				}
				List<Object> infos = Json.list();
				for (StubData.Restriction r : road.getValue()) {
					infos.add(kind.equals("ramp") ? rampIc(r) : info(r));
				}
				roads.add(Json.obj("roadName", road.getKey().name, kind.equals("ramp") ? "ic" : "info", infos));
			}
			area.put(kind, roads);
		}
		for (String kind : new String[] {"snow", "rain"}) {
			List<Object> list = Json.list();
			for (StubData.Forecast f : d.forecasts) {
				if (f.kind.equals(kind) && f.ic.road.area == a) {
					list.add(forecast(f));
				}
			}
			if (!list.isEmpty()) {
				area.put(kind + "Forecast", list);
			}
		}
		List<Object> links = Json.list();
		for (StubData.Road r : a.roads) {
			links.add(Json.obj("url", "https://traffic-info.example/SPAP/road/" + r.id + ".html", "title", r.name + "の交通情報"));
		}
		area.put("linkList", links);
		return area;
	}

	private static Map<String, Object> info(StubData.Restriction r) {
		Map<String, Object> info = Json.obj("coordinate", Traffic.coordinates(r), "title", Traffic.title(r),
				"direction", r.direction, "reason", r.reason);
		if (Traffic.isOther(r.kind)) {
			info.put("detail", r.detail);
		}
		if (r.kind.equals("closed")) {
			info.put("lineID", r.lineId);
			info.put("serialID", r.serialId);
			info.put("url", Traffic.url(r));
			info.put("connectFlag", r.connect);
		}
		return info;
	}

	/** A ramp: a box round its IC. */
	private static Map<String, Object> rampIc(StubData.Restriction r) {
		StubData.Ic ic = r.from;
		return Json.obj("coordinate", Json.obj("startX", ic.x - 12, "startY", ic.y - 12, "endX", ic.x + 12, "endY", ic.y + 12),
				"info", List.of(Json.obj("title", Traffic.title(r) + " 入口閉鎖", "direction", r.direction, "reason", r.reason)));
	}

	private static Map<String, Object> forecast(StubData.Forecast f) {
		Map<String, Object> m = Json.obj();
		if (f.kind.equals("snow")) {
			m.putAll(Json.obj("division", f.division, "roadSurface", f.roadSurface, "snowFall", f.snowFall, "fcastStr", f.fcastStr, "announce", f.announce));
		}
		m.putAll(Json.obj("icID", f.ic.id, "icName", f.ic.name, "icLine", f.icLine, "weatherName", f.weatherName, "weatherCode", f.weatherCode,
				"pointX", String.valueOf(f.ic.x), "pointY", String.valueOf(f.ic.y)));
		return m;
	}

	/** SA/PA half-way between their IC and the next one, with a page per direction that has one. */
	static Map<String, Object> sapa(StubData d) {
		Map<String, Object> all = Json.obj();
		for (StubData.Area a : d.areas.values()) {
			List<Object> list = Json.list();
			for (StubData.Sapa s : d.sapas) {
				if (s.after.road.area != a) {
					continue;
				}
				StubData.Ic next = s.after.road.ics.get(Math.min(s.after.seq + 1, s.after.road.ics.size() - 1));
				int x = (s.after.x + next.x) / 2;
				int y = (s.after.y + next.y) / 2;
				Map<String, Object> m = Json.obj("sapaName", s.name, "roadName", s.after.road.name,
						"startX", x - 8, "startY", y - 8, "endX", x + 8, "endY", y + 8);
				String id = s.after.id + "_" + Math.abs(s.name.hashCode());
				if (Traffic.value(s.upDir) != null) {
					m.put("upUrl", "https://traffic-portal.example/SPAP/sapa/" + id + "_up.html");
					m.put("upDirName", s.upDir);
				}
				if (Traffic.value(s.downDir) != null) {
					m.put("downUrl", "https://traffic-portal.example/SPAP/sapa/" + id + "_down.html");
					m.put("downDirName", s.downDir);
				}
				list.add(m);
			}
			all.put(key(a), list);
		}
		return all;
	}

	/** Per area the road and SA/PA cameras, placed just beside their IC. */
	static Map<String, Object> cameras(StubData d) {
		Map<String, Object> all = Json.obj();
		for (StubData.Area a : d.areas.values()) {
			List<Object> road = Json.list();
			List<Object> sapa = Json.list();
			for (StubData.Camera c : d.cameras) {
				if (c.ic.road.area != a) {
					continue;
				}
				Map<String, Object> m = Json.obj("id", c.id, "roadID", c.ic.road.id, "roadName", c.ic.road.name, "title", c.title,
						"pointX", c.ic.x + 10, "pointY", c.ic.y - 10, "directionUp", c.up, "directionDown", c.down, "place", c.place,
						"congestion", c.congestion);
				(c.type.equals("sapa") ? sapa : road).add(m);
			}
			all.put(key(a), Json.obj("road", road, "sapa", sapa));
		}
		return all;
	}
}
