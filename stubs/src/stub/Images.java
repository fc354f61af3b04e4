// Stand-in for the app's server (not app code): generated plain solid images (PNG and JPEG).
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/** Solid images whose colour is given or derived from a key, so that different things differ. */
public final class Images {

	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

	private Images() {
	}

	public static byte[] png(int w, int h, int rgb) {
		return image("png", w, h, rgb);
	}

	public static byte[] jpeg(int w, int h, int rgb) {
		return image("jpg", w, h, rgb);
	}

	/** A colour derived from a key: equal keys give equal colours, different keys (almost always) differ. */
	public static int colour(String key) {
		int h = key.hashCode() * 0x9E3779B1;
		float hue = ((h >>> 8) & 0xffff) / 65536f;
		return Color.HSBtoRGB(hue, 0.55f, 0.85f) & 0xffffff;
	}

	private static byte[] image(String format, int w, int h, int rgb) {
		String key = format + ':' + w + 'x' + h + ':' + rgb;
		return CACHE.computeIfAbsent(key, k -> {
			// PNGs get a one-colour palette, which keeps them tiny (the tile zip holds 1600 of them).
			BufferedImage img = format.equals("png")
					? new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2,
							new byte[] {(byte) (rgb >> 16), 0}, new byte[] {(byte) (rgb >> 8), 0}, new byte[] {(byte) rgb, 0}))
					: new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(0, 0, w, h);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, format, out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return out.toByteArray();
		});
	}
}
