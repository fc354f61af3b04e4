// Stand-in for the app's server (not app code): the route search between two ICs.
package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Shortest path over the road data: neighbouring ICs of a road are joined by their distance, ICs of the
 * same name on different roads (junctions) by 0. Toll = car type's base + rate per km, to 10 yen.
 */
public final class RouteSearch {

	/** One stretch of a route on one road, from one IC to another. */
	public static final class Leg {
		public StubData.Road road;
		public StubData.Ic from, to;

		public boolean down() {
			return to.seq > from.seq;
		}

		/** The road's direction title for this leg (e.g. 上り / 下り). */
		public String direction() {
			return down() ? road.downTitle : road.upTitle;
		}
	}

	public static final class Route {
		public final List<Leg> legs = new ArrayList<>();
		public double km;

		public StubData.Ic start() {
			return legs.get(0).from;
		}

		public StubData.Ic end() {
			return legs.get(legs.size() - 1).to;
		}

		public int toll(StubData.CarType car) {
			return (int) Math.round((car.base + car.perKm * km) / 10.0) * 10;
		}

		public String distance() {
			return String.format("%.1fkm", km);
		}

		/** The restrictions on the way: same road, overlapping stretch, and this leg's direction or both. */
		public List<StubData.Restriction> restrictions(StubData data) {
			List<StubData.Restriction> list = new ArrayList<>();
			for (StubData.Restriction r : data.restrictions) {
				for (Leg leg : legs) {
					if (r.road == leg.road && Traffic.onStretch(r, leg.from.seq, leg.to.seq)
							&& (leg.direction().equals(r.direction) || !r.direction.equals(leg.road.upTitle) && !r.direction.equals(leg.road.downTitle))) {
						list.add(r);
						break;
					}
				}
			}
			return list;
		}

		/** Minutes at 80 km/h, plus 15 for each jam or accident on the way. */
		public int minutes(StubData data) {
			int min = (int) Math.round(km / 80.0 * 60.0);
			for (StubData.Restriction r : restrictions(data)) {
				if (r.kind.equals("jam") || r.kind.equals("accident")) {
					min += 15;
				}
			}
			return min;
		}
	}

	private RouteSearch() {
	}

	/** The shortest route, or null when the ICs are unknown, equal or not connected. */
	public static Route search(StubData data, String deptId, String arivId) {
		StubData.Ic dept = data.ics.get(deptId);
		StubData.Ic ariv = data.ics.get(arivId);
		if (dept == null || ariv == null || dept == ariv) {
			return null;
		}
		Map<StubData.Ic, Double> dist = new HashMap<>();
		Map<StubData.Ic, StubData.Ic> prev = new HashMap<>();
		PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((Double) a[0], (Double) b[0]));
		dist.put(dept, 0.0);
		queue.add(new Object[] {0.0, dept});
		while (!queue.isEmpty()) {
			Object[] e = queue.poll();
			double d = (Double) e[0];
			StubData.Ic ic = (StubData.Ic) e[1];
			if (d > dist.get(ic)) {
				continue;
			}
			for (Object[] n : neighbours(data, ic)) {
				StubData.Ic next = (StubData.Ic) n[0];
				double nd = d + (Double) n[1];
				if (!dist.containsKey(next) || nd < dist.get(next) - 1e-9) {
					dist.put(next, nd);
					prev.put(next, ic);
					queue.add(new Object[] {nd, next});
				}
			}
		}
		if (!dist.containsKey(ariv)) {
			return null;
		}
		List<StubData.Ic> path = new ArrayList<>();
		for (StubData.Ic ic = ariv; ic != null; ic = prev.get(ic)) {
			path.add(0, ic);
		}
		Route route = new Route();
		route.km = dist.get(ariv);
		Leg leg = null;
		for (int i = 0; i + 1 < path.size(); i++) {
			StubData.Ic a = path.get(i);
			StubData.Ic b = path.get(i + 1);
			if (a.road != b.road) {
				continue;
			}
			if (leg == null || leg.road != a.road) {
				leg = new Leg();
				leg.road = a.road;
				leg.from = a;
				route.legs.add(leg);
			}
			leg.to = b;
		}
		return route.legs.isEmpty() ? null : route;
	}

	private static List<Object[]> neighbours(StubData data, StubData.Ic ic) {
		List<Object[]> list = new ArrayList<>();
		List<StubData.Ic> ics = ic.road.ics;
		if (ic.seq > 0) {
			list.add(new Object[] {ics.get(ic.seq - 1), ic.km - ics.get(ic.seq - 1).km});
		}
		if (ic.seq + 1 < ics.size()) {
			list.add(new Object[] {ics.get(ic.seq + 1), ics.get(ic.seq + 1).km - ic.km});
		}
		for (StubData.Ic other : data.ics.values()) {
			if (other.road != ic.road && other.name.equals(ic.name)) {
				list.add(new Object[] {other, 0.0});
			}
		}
		return list;
	}
}
