// Stand-in for the app's server (not app code): how a restriction is described (titles, map lines, XML blocks).
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Restriction helpers shared by the XML and JSON answers. */
public final class Traffic {

	/** Restriction kinds in display order, with the XML element of each (null: no XML element). */
	public static final String[][] KINDS = {
		{"closed", "Closed"}, {"ramp", "Ramp"}, {"snowChain", "SnowChain"}, {"snowTires", "SnowTires"},
		{"oneLane", "OneLane"}, {"jam", "Jam"}, {"accident", "Accident"}, {"snowPlow", "SnowPlow"},
		{"antifreeze", "Antifreeze"}, {"underAdjustment", "UnderAdjustment"}, {"laneRestriction", "LaneRestriction"},
		{"underRegulation", "UnderRegulation"}, {"speed", "Speed"}, {"boothRestriction", "BoothRestriction"},
		{"rainCaution", null},
	};

	private Traffic() {
	}

	/** Kinds the app lists under "other information" (OtherInfo elements, detail field). */
	public static boolean isOther(String kind) {
		return kind.equals("laneRestriction") || kind.equals("underRegulation") || kind.equals("speed") || kind.equals("boothRestriction");
	}

	/** True when the restriction lies on the stretch between two IC positions of its road. */
	public static boolean onStretch(StubData.Restriction r, int seqA, int seqB) {
		int lo = Math.min(seqA, seqB);
		int hi = Math.max(seqA, seqB);
		int rlo = Math.min(r.from.seq, r.to.seq);
		int rhi = Math.max(r.from.seq, r.to.seq);
		if (rlo == rhi) {
			return rlo >= lo && rlo <= hi;
		}
		return rlo < hi && rhi > lo;
	}

	public static String title(StubData.Restriction r) {
		return r.from == r.to ? ic(r.from) : ic(r.from) + "～" + ic(r.to);
	}

	private static String ic(StubData.Ic ic) {
		return ic.name.endsWith("JCT") ? ic.name : ic.name + "IC";
	}

	public static String value(String s) {
		return "-".equals(s) ? null : s;
	}

	/** The work-state page of a closure. */
	public static String url(StubData.Restriction r) {
		return "https://traffic-portal.example/SPAP/cgi/kisei_detail.cgi?ln=" + r.lineId + "&serial=" + r.serialId;
	}

	/** The map line of a restriction: one segment per pair of neighbouring ICs. */
	public static List<Object> coordinates(StubData.Restriction r) {
		List<Object> list = new ArrayList<>();
		int step = r.to.seq >= r.from.seq ? 1 : -1;
		for (int i = r.from.seq; i != r.to.seq; i += step) {
			StubData.Ic a = r.road.ics.get(i);
			StubData.Ic b = r.road.ics.get(i + step);
			list.add(Json.obj("startX", a.x, "startY", a.y, "endX", b.x, "endY", b.y));
		}
		return list;
	}

	/** Groups restrictions by kind, then by road, keeping data order. */
	public static Map<String, Map<StubData.Road, List<StubData.Restriction>>> group(List<StubData.Restriction> list) {
		Map<String, Map<StubData.Road, List<StubData.Restriction>>> map = new LinkedHashMap<>();
		for (String[] k : KINDS) {
			for (StubData.Restriction r : list) {
				if (r.kind.equals(k[0])) {
					map.computeIfAbsent(k[0], x -> new LinkedHashMap<>()).computeIfAbsent(r.road, x -> new ArrayList<>()).add(r);
				}
			}
		}
		return map;
	}

	public static String tag(String kind) {
		for (String[] k : KINDS) {
			if (k[0].equals(kind)) {
				return k[1];
			}
		}
		return null;
	}

	/**
	 * Regulation blocks: withRoad gives Kind/Road@name/Info (route answers), else Kind/Info (road answers).
	 * Kinds in skip are left out.
	 */
	public static void blocks(Xml xml, List<StubData.Restriction> list, boolean withRoad, String... skip) {
		for (Map.Entry<String, Map<StubData.Road, List<StubData.Restriction>>> e : group(list).entrySet()) {
			String tag = tag(e.getKey());
			if (tag == null || List.of(skip).contains(e.getKey())) {
				continue;
			}
			xml.open(tag);
			for (Map.Entry<StubData.Road, List<StubData.Restriction>> road : e.getValue().entrySet()) {
				if (withRoad) {
					xml.open("Road", "name", road.getKey().name);
				}
				for (StubData.Restriction r : road.getValue()) {
					info(xml, r);
				}
				if (withRoad) {
					xml.close("Road");
				}
			}
			xml.close(tag);
		}
	}

	private static void info(Xml xml, StubData.Restriction r) {
		String el = isOther(r.kind) ? "OtherInfo" : "Info";
		xml.open(el);
		xml.text("Title", title(r));
		if (value(r.detail) != null) {
			xml.text("Detail", r.detail);
		}
		if (value(r.direction) != null) {
			xml.text("Direction", r.direction);
		}
		if (value(r.reason) != null) {
			xml.text("Reason", r.reason);
		}
		if (r.kind.equals("closed")) {
			xml.text("LineID", r.lineId);
			xml.text("SerialID", r.serialId);
			xml.text("URL", url(r));
		}
		xml.close(el);
	}
}
