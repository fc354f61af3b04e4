// Stand-in for the app's server (not app code): which area each map tile belongs to.
package stub;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's map is 10240 px square in 40 x 40 tiles of 256 px. A tile belongs to the area whose centre is
 * nearest, if that centre is within REACH px, else to none (0); its neighbours are the other areas whose
 * centres are within REACH px of the tile.
 */
public final class TileGrid {

	public static final int TILES = 40;
	public static final int TILE = 256;
	private static final double REACH = 2000;

	private TileGrid() {
	}

	public static int area(StubData d, int col, int row) {
		double cx = col * TILE + TILE / 2.0;
		double cy = row * TILE + TILE / 2.0;
		int best = 0;
		double bestDist = REACH;
		for (StubData.Area a : d.areas.values()) {
			double dist = Math.hypot(a.x - cx, a.y - cy);
			if (dist < bestDist) {
				bestDist = dist;
				best = a.id;
			}
		}
		return best;
	}

	public static List<Object> near(StubData d, int col, int row) {
		double cx = col * TILE + TILE / 2.0;
		double cy = row * TILE + TILE / 2.0;
		int own = area(d, col, row);
		List<Object> list = new ArrayList<>();
		for (StubData.Area a : d.areas.values()) {
			if (a.id != own && Math.hypot(a.x - cx, a.y - cy) < REACH) {
				list.add(a.id);
			}
		}
		return list;
	}
}
