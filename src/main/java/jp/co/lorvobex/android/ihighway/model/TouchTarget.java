/*
 * Hit-testable polygon of at least three points that carries an arbitrary payload. The constructor
 * copies the points into an unmodifiable list and precomputes a hash. It then turns the closed
 * outline from getPath into a Region clipped to its bounding box, which hits queries. Equality and
 * hash depend only on the point sequence.
 */
package jp.co.lorvobex.android.ihighway.model;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TouchTarget<T> {

	public final T data;
	public final List<Point> points;
	public RectF rectf;
	private final int hashCode;
	private Region region;

	public TouchTarget(T data, Point p1, Point p2, Point p3, Point... ps) {
		this.data = data;
		List<Point> points = new ArrayList<Point>();
		points.add(new Point(p1.x, p1.y));
		points.add(new Point(p2.x, p2.y));
		points.add(new Point(p3.x, p3.y));
		for (Point p : ps) {
			points.add(new Point(p.x, p.y));
		}
		this.points = Collections.unmodifiableList(points);
		// Summing point hashes makes the value order-independent, which still agrees with equals:
		// equal sequences give equal sums.
		int hc = 0;
		for (Point p : this.points) {
			hc += p.hashCode();
		}
		this.hashCode = hc;

		// set region
		Path path = getPath();
		rectf = new RectF();
		path.computeBounds(rectf, true);
		region = new Region();
		// The points are integers, so the computed bounds are whole numbers and the int casts lose
		// nothing; the clip covers the whole polygon.
		region.setPath(path, new Region((int) rectf.left, (int) rectf.top,
				(int) rectf.right, (int) rectf.bottom));

	}

	public boolean hits(int x, int y) {
		return region.contains(x, y);
	}

	public Path getPath() {
		Path path = new Path();
		path.moveTo(points.get(0).x, points.get(0).y);
		for (int i = 0; i < points.size(); i++) { // ここは points[ 0 ] が２回出てくる（が、問題なさそうだわ）
			Point p = points.get(i);
			path.lineTo(p.x, p.y);
		}
		path.close();

		return path;
	}

	@Override
	public boolean equals(Object object) {
		// The payload is ignored, so targets with different data but the same points compare
		// equal.
		if (!(object instanceof TouchTarget<?>)) {
			return false;
		}
		TouchTarget<?> tt = (TouchTarget<?>) object;
		if (this.points.size() != tt.points.size()) {
			return false;
		}
		for (int i = 0; i < this.points.size(); i++) {
			if (!this.points.get(i).equals(tt.points.get(i))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("{");
		for (int i = 0; i < points.size(); i++) {
			Point p = points.get(i);
			s.append("(").append(p.x).append(",").append(p.y).append(")");
			if (i + 1 < points.size()) {
				s.append("-");
			}
		}
		s.append("}");
		return s.toString();
	}

	public static <T> TouchTarget<T> of(T data, Point p1, Point p2, Point p3,
			Point... ps) {
		return new TouchTarget<T>(data, p1, p2, p3, ps);
	}
}
