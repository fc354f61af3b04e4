// Stand-in for the app's server (not app code): the seeded data, read from the plain files in stubs/data.
package stub;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** Areas, roads, ICs, car types, restrictions, forecasts, cameras, SA/PA, news, pages and accounts. */
public final class StubData {

	public static final class Area {
		public int id; public String name; public int x, y; public boolean camVisible;
		public final List<Road> roads = new ArrayList<>();
	}

	public static final class Road {
		public String id; public Area area; public String name, upTitle, downTitle;
		public final List<Ic> ics = new ArrayList<>();
	}

	public static final class Ic {
		public String id; public Road road; public int seq; public String name; public double km; public int x, y;
	}

	public static final class CarType {
		public int code; public String name; public double perKm; public int base; public boolean isDefault;
	}

	public static final class Restriction {
		public String kind; public Road road; public Ic from, to; public String direction, reason, detail, lineId, serialId, connect;
	}

	public static final class Forecast {
		public String kind; public Ic ic; public String weatherCode, weatherName, division, roadSurface, snowFall, fcastStr, announce; public int icLine;
	}

	public static final class Camera {
		public String id, type; public Ic ic; public String title, up, down, place, congestion;
	}

	public static final class Sapa {
		public Ic after; public String name, upDir, downDir;
	}

	public static final class News {
		public int area; public String header, markColor, markStr, linkColor, linkStr, path;
	}

	public final Map<Integer, Area> areas = new LinkedHashMap<>();
	public final Map<String, Road> roads = new LinkedHashMap<>();
	public final Map<String, Ic> ics = new LinkedHashMap<>();
	public final List<CarType> carTypes = new ArrayList<>();
	public final List<Restriction> restrictions = new ArrayList<>();
	public final List<Forecast> forecasts = new ArrayList<>();
	public final List<Camera> cameras = new ArrayList<>();
	public final List<Sapa> sapas = new ArrayList<>();
	public final List<News> news = new ArrayList<>();
	public final Map<Integer, Integer> pages = new LinkedHashMap<>();
	public final Map<String, String> accounts = new LinkedHashMap<>();
	public final List<String[]> routes = new ArrayList<>();
	public final Properties props = new Properties();

	public StubData(Path dir) throws IOException {
		try (Reader r = Files.newBufferedReader(dir.resolve("server.properties"), StandardCharsets.UTF_8)) {
			props.load(r);
		}
		for (String[] f : rows(dir, "areas.tsv")) {
			Area a = new Area();
			a.id = Integer.parseInt(f[0]); a.name = f[1]; a.x = Integer.parseInt(f[2]); a.y = Integer.parseInt(f[3]);
			a.camVisible = "1".equals(f[4]);
			areas.put(a.id, a);
		}
		for (String[] f : rows(dir, "roads.tsv")) {
			Road r = new Road();
			r.id = f[0]; r.area = areas.get(Integer.parseInt(f[1])); r.name = f[2]; r.upTitle = f[3]; r.downTitle = f[4];
			r.area.roads.add(r);
			roads.put(r.id, r);
		}
		for (String[] f : rows(dir, "ics.tsv")) {
			Ic ic = new Ic();
			ic.id = f[0]; ic.road = roads.get(f[1]); ic.name = f[2]; ic.km = Double.parseDouble(f[3]);
			ic.x = Integer.parseInt(f[4]); ic.y = Integer.parseInt(f[5]);
			ic.seq = ic.road.ics.size();
			ic.road.ics.add(ic);
			ics.put(ic.id, ic);
		}
		for (String[] f : rows(dir, "cartypes.tsv")) {
			CarType c = new CarType();
			c.code = Integer.parseInt(f[0]); c.name = f[1]; c.perKm = Double.parseDouble(f[2]); c.base = Integer.parseInt(f[3]);
			c.isDefault = "1".equals(f[4]);
			carTypes.add(c);
		}
		for (String[] f : rows(dir, "restrictions.tsv")) {
			Restriction r = new Restriction();
			r.kind = f[0]; r.road = roads.get(f[1]); r.from = ics.get(f[2]); r.to = ics.get(f[3]);
			r.direction = f[4]; r.reason = f[5]; r.detail = f[6]; r.lineId = f[7]; r.serialId = f[8]; r.connect = f[9];
			restrictions.add(r);
		}
		for (String[] f : rows(dir, "forecasts.tsv")) {
			Forecast fc = new Forecast();
			fc.kind = f[0]; fc.ic = ics.get(f[1]); fc.weatherCode = f[2]; fc.weatherName = f[3]; fc.division = f[4];
			fc.roadSurface = f[5]; fc.snowFall = f[6]; fc.fcastStr = f[7]; fc.announce = f[8]; fc.icLine = Integer.parseInt(f[9]);
			forecasts.add(fc);
		}
		for (String[] f : rows(dir, "cameras.tsv")) {
			Camera c = new Camera();
			c.id = f[0]; c.type = f[1]; c.ic = ics.get(f[2]); c.title = f[3]; c.up = f[4]; c.down = f[5]; c.place = f[6]; c.congestion = f[7];
			cameras.add(c);
		}
		for (String[] f : rows(dir, "sapa.tsv")) {
			Sapa s = new Sapa();
			s.after = ics.get(f[0]); s.name = f[1]; s.upDir = f[2]; s.downDir = f[3];
			sapas.add(s);
		}
		for (String[] f : rows(dir, "news.tsv")) {
			News n = new News();
			n.area = Integer.parseInt(f[0]); n.header = f[1]; n.markColor = f[2]; n.markStr = f[3]; n.linkColor = f[4]; n.linkStr = f[5]; n.path = f[6];
			news.add(n);
		}
		for (String[] f : rows(dir, "pages.tsv")) {
			pages.put(Integer.parseInt(f[0]), Integer.parseInt(f[1], 16));
		}
		for (String[] f : rows(dir, "accounts.tsv")) {
			accounts.put(f[0], f[1]);
		}
		routes.addAll(rows(dir, "routes.tsv"));
	}

	/** The data directory: system property stub.data, else stubs/data. */
	public static StubData load() {
		try {
			return new StubData(Paths.get(System.getProperty("stub.data", "stubs/data")));
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data not readable", e);
		}
	}

	public String prop(String key) {
		return props.getProperty(key, "");
	}

	/** The restrictions on roads of one area. */
	public List<Restriction> restrictionsOf(Area area) {
		List<Restriction> list = new ArrayList<>();
		for (Restriction r : restrictions) {
			if (r.road.area == area) {
				list.add(r);
			}
		}
		return list;
	}

	public int count(Area area, String kind) {
		int n = 0;
		for (Restriction r : restrictionsOf(area)) {
			if (r.kind.equals(kind)) {
				n++;
			}
		}
		return n;
	}

	/** Tab-separated rows, skipping blank lines and # comments. */
	private static List<String[]> rows(Path dir, String name) throws IOException {
		List<String[]> list = new ArrayList<>();
		for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			list.add(line.split("\t", -1));
		}
		return list;
	}
}
