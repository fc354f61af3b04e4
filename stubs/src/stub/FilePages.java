// Stand-in for the app's server (not app code): generated images and the map zips.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Camera frames and thumbnails (JPEG), introduction pages and banner (PNG), tilemap.zip and weather-icon.zip. */
public final class FilePages {

	private static final Pattern THUMB = Pattern.compile("/SPAP/camera/webthumcam(\\w+)\\.jpg");
	private static final Pattern FRAME = Pattern.compile("/SPAP/camera/webcam(\\w+)-(\\d\\d)\\.jpg");
	private static final Pattern PAGE = Pattern.compile("/SPAP/img/intro/page(\\d+)_(\\d+)x(\\d+)\\.png");
	private static final Pattern BANNER = Pattern.compile("/datas/banner/(\\w+)\\.png");
	private static final Set<String> FRAMES = Set.of("60", "55", "50", "45", "40", "35", "30", "25", "20", "15", "10", "05", "00");
	private static final Map<String, byte[]> ZIPS = new ConcurrentHashMap<>();

	private FilePages() {
	}

	static void image(StubData d, Http http) {
		Matcher m;
		if ((m = THUMB.matcher(http.path)).matches() && camera(d, m.group(1))) {
			http.bytes("image/jpeg", Images.jpeg(160, 120, Images.colour("thumb" + m.group(1))));
		} else if ((m = FRAME.matcher(http.path)).matches() && camera(d, m.group(1)) && FRAMES.contains(m.group(2))) {
			http.bytes("image/jpeg", Images.jpeg(320, 240, Images.colour("cam" + m.group(1) + "-" + m.group(2))));
		} else if ((m = PAGE.matcher(http.path)).matches() && d.pages.containsKey(Integer.parseInt(m.group(1)))
				&& Integer.parseInt(m.group(2)) <= 4096 && Integer.parseInt(m.group(3)) <= 4096) {
			http.bytes("image/png", Images.png(Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), d.pages.get(Integer.parseInt(m.group(1)))));
		} else if ((m = BANNER.matcher(http.path)).matches() && m.group(1).equals(StubServer.prop("banner.id"))) {
			http.bytes("image/png", Images.png(320, 50, Images.colour("banner" + m.group(1))));
		} else {
			http.notFound();
		}
	}

	private static boolean camera(StubData d, String id) {
		for (StubData.Camera c : d.cameras) {
			if (c.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	static void zip(StubData d, Http http) {
		switch (http.path) {
		case "/datas/zip/tilemap.zip": {
			String ver = StubServer.prop("map.ver");
			http.bytes("application/zip", ZIPS.computeIfAbsent("map" + ver, k -> tiles(d, ver)));
			break;
		}
		case "/datas/zip/weather-icon.zip": {
			String ver = StubServer.prop("icon.ver");
			http.bytes("application/zip", ZIPS.computeIfAbsent("icon" + ver, k -> icons(d, ver)));
			break;
		}
		default:
			http.notFound();
		}
	}

	/** map-<col>_<row>.png for every tile, coloured by its area (0 = sea); the shade changes with the map version. */
	private static byte[] tiles(StubData d, String ver) {
		return zipOf(out -> {
			for (int col = 0; col < TileGrid.TILES; col++) {
				for (int row = 0; row < TileGrid.TILES; row++) {
					int area = TileGrid.area(d, col, row);
					put(out, "map-" + col + "_" + row + ".png", Images.png(TileGrid.TILE, TileGrid.TILE, Images.colour("tile" + area + "v" + ver)));
				}
			}
		});
	}

	/** lclid_<icID>.png for every forecast IC and <weatherCode>.png for every weather code. */
	private static byte[] icons(StubData d, String ver) {
		Set<String> names = new LinkedHashSet<>();
		for (StubData.Forecast f : d.forecasts) {
			names.add("lclid_" + f.ic.id);
			names.add(f.weatherCode);
		}
		return zipOf(out -> {
			for (String name : names) {
				boolean label = name.startsWith("lclid_");
				put(out, name + ".png", Images.png(label ? 48 : 24, label ? 16 : 24, Images.colour(name + "v" + ver)));
			}
		});
	}

	private interface ZipBody {
		void write(ZipOutputStream out) throws IOException;
	}

	private static byte[] zipOf(ZipBody body) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			body.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream out, String name, byte[] data) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		e.setCrc(crc.getValue());
		out.putNextEntry(e);
		out.write(data);
		out.closeEntry();
	}
}
