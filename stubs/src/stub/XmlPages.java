// Stand-in for the app's server (not app code): the XML answers of the search, road, camera-area and introduction requests.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Car types, IC list and keyword search, route search, road traffic, camera areas, introduction pages. */
public final class XmlPages {

	private static final Pattern KISEI = Pattern.compile("/SPAP/xml/kisei(\\d+)_(\\d+)\\.xml");

	private XmlPages() {
	}

	static void answer(StubData d, Http http) {
		Matcher m = KISEI.matcher(http.path);
		switch (http.path) {
		case "/SPAP/xml/search_ic_cartype.xml":
			http.xml(carTypes(d));
			break;
		case "/SPAP/cgi/get_ic_list.fcgi":
			http.xml(http.query.containsKey("keyword") ? keyword(d, http.param("keyword")) : icList(d));
			break;
		case "/SPAP/cgi/search_ic.cgi":
			http.xml(search(d, http.param("dept"), http.param("ariv"), http.param("cartype")));
			break;
		case "/SPAP/xml/cam_info.xml":
			http.xml(camInfo(d));
			break;
		case "/SPAP/cgi/introduction.cgi":
			http.xml(introduction(d, http.param("width"), http.param("height")));
			break;
		default:
			if (m.matches()) {
				http.xml(roadTraffic(d, road(d, m.group(1), m.group(2))));
			} else {
				http.notFound();
			}
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The car type of a code, else the default one. */
	static StubData.CarType carType(StubData d, String code) {
		StubData.CarType def = d.carTypes.get(0);
		for (StubData.CarType c : d.carTypes) {
			if (String.valueOf(c.code).equals(code)) {
				return c;
			}
			if (c.isDefault) {
				def = c;
			}
		}
		return def;
	}

	static Xml carTypes(StubData d) {
		Xml x = new Xml().open("SearchIcCarType");
		x.text("defaultCarType", carType(d, null).code);
		x.open("CarTypeData");
		for (StubData.CarType c : d.carTypes) {
			x.text("Name", c.name);
			x.text("Code", c.code);
		}
		x.close("CarTypeData");
		return x.close("SearchIcCarType");
	}

	static Xml icList(StubData d) {
		Xml x = new Xml().open("HighwayList");
		for (StubData.Area a : d.areas.values()) {
			x.open("Area", "id", String.valueOf(a.id), "name", a.name);
			for (StubData.Road r : a.roads) {
				x.open("Road", "id", r.id, "name", r.name);
				for (StubData.Ic ic : r.ics) {
					x.empty("IC", "id", ic.id, "name", ic.name);
				}
				x.close("Road");
			}
			x.close("Area");
		}
		return x.close("HighwayList");
	}

	/** ICs whose name contains the keyword, grouped by road. */
	static Xml keyword(StubData d, String keyword) {
		Map<StubData.Road, List<StubData.Ic>> found = new LinkedHashMap<>();
		for (StubData.Ic ic : d.ics.values()) {
			if (!keyword.isEmpty() && ic.name.contains(keyword)) {
				found.computeIfAbsent(ic.road, k -> new ArrayList<>()).add(ic);
			}
		}
		Xml x = new Xml().open("HighwayList");
		for (Map.Entry<StubData.Road, List<StubData.Ic>> e : found.entrySet()) {
			x.open("Road", "id", e.getKey().id, "name", e.getKey().name);
			for (StubData.Ic ic : e.getValue()) {
				x.empty("IC", "id", ic.id, "name", ic.name);
			}
			x.close("Road");
		}
		return x.close("HighwayList");
	}

	static Xml search(StubData d, String dept, String ariv, String cartype) {
		Xml x = new Xml().open("SearchResult");
		x.text("RateURL", StubServer.prop("rateUrl"));
		RouteSearch.Route route = RouteSearch.search(d, dept, ariv);
		if (route != null) {
			StubData.CarType car = carType(d, cartype);
			x.open("Route");
			x.text("Update", now("HH:mm"));
			x.text("CarType", car.name);
			x.text("Toll", route.toll(car));
			x.text("Distance", route.distance());
			x.text("IC", route.start().name);
			for (RouteSearch.Leg leg : route.legs) {
				x.text("Leg", leg.road.name);
				x.text("IC", leg.to.name);
			}
			Traffic.blocks(x, route.restrictions(d), true, "ramp");
			x.close("Route");
		}
		x.text("Result", route != null ? "Success" : "Failure");
		return x.close("SearchResult");
	}

	static StubData.Road road(StubData d, String areaId, String roadId) {
		StubData.Road r = d.roads.get(roadId);
		return r != null && String.valueOf(r.area.id).equals(areaId) ? r : null;
	}

	/**
	 * Restrictions of one road (no Road level), then the travel-time table, which must come last. An
	 * unknown road has neither (empty tables).
	 */
	static Xml roadTraffic(StubData d, StubData.Road road) {
		Xml x = new Xml().open("RoadTraffic");
		x.text("Update", now("yyyy/MM/dd HH:mm"));
		List<StubData.Restriction> list = new ArrayList<>();
		for (StubData.Restriction r : d.restrictions) {
			if (r.road == road) {
				list.add(r);
			}
		}
		Traffic.blocks(x, list, false);
		x.open("TimeInfo");
		if (road != null) {
			timeTable(d, x, road, false);
			timeTable(d, x, road, true);
		} else {
			x.open("UpRoute").close("UpRoute").open("DownRoute").close("DownRoute");
		}
		x.close("TimeInfo");
		return x.close("RoadTraffic");
	}

	/** Up runs against the IC order, down along it; a time per section, links to roads met at junctions. */
	private static void timeTable(StubData d, Xml x, StubData.Road road, boolean down) {
		String tag = down ? "DownRoute" : "UpRoute";
		String direction = down ? road.downTitle : road.upTitle;
		x.open(tag);
		x.text("RouteTitle", road.name + " " + direction);
		x.text("DirectionTitle", direction);
		List<StubData.Ic> ics = new ArrayList<>(road.ics);
		if (!down) {
			java.util.Collections.reverse(ics);
		}
		for (int i = 0; i < ics.size(); i++) {
			StubData.Ic ic = ics.get(i);
			x.text("IcName", ic.name);
			for (StubData.Ic other : d.ics.values()) {
				if (other.road != road && other.name.equals(ic.name)) {
					boolean otherDown = other.seq == 0;
					x.empty("OtherRoad", "areaid", String.valueOf(other.road.area.id), "roadid", other.road.id,
							"roadname", other.road.name, "title", other.road.name + "（" + (otherDown ? other.road.downTitle : other.road.upTitle) + "）",
							"direction", otherDown ? "down" : "up");
				}
			}
			if (i + 1 < ics.size()) {
				x.text("Time", sectionTime(d, road, ic, ics.get(i + 1), direction));
			}
		}
		x.close(tag);
	}

	private static String sectionTime(StubData d, StubData.Road road, StubData.Ic a, StubData.Ic b, String direction) {
		int min = (int) Math.round(Math.abs(b.km - a.km) / 80.0 * 60.0);
		for (StubData.Restriction r : d.restrictions) {
			boolean dir = direction.equals(r.direction) || !r.direction.equals(road.upTitle) && !r.direction.equals(road.downTitle);
			if (r.road == road && dir && r.from != r.to && Traffic.onStretch(r, a.seq, b.seq)) {
				if (r.kind.equals("closed")) {
					return "通行止";
				}
				if (r.kind.equals("jam") || r.kind.equals("accident")) {
					min += 15;
				}
			}
		}
		return min + "分";
	}

	static Xml camInfo(StubData d) {
		Xml x = new Xml().open("CamInfo");
		x.text("Message", StubServer.prop("cam.message"));
		for (StubData.Area a : d.areas.values()) {
			x.open("Area", "id", String.valueOf(a.id));
			x.text("Title", a.name);
			x.text("Visible", a.camVisible ? "1" : "0");
			x.close("Area");
		}
		return x.close("CamInfo");
	}

	/** One page per line of pages.tsv; each image is made at the requested size. */
	static Xml introduction(StubData d, String width, String height) {
		int w = size(width, 480);
		int h = size(height, 800);
		Xml x = new Xml().open("Introduction");
		for (Integer page : d.pages.keySet()) {
			x.open("Page");
			x.empty("Image", "href", "https://ihighway.jp/SPAP/img/intro/page" + page + "_" + w + "x" + h + ".png");
			x.close("Page");
		}
		return x.close("Introduction");
	}

	private static int size(String s, int def) {
		try {
			int v = Integer.parseInt(s);
			return v > 0 && v <= 4096 ? v : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
