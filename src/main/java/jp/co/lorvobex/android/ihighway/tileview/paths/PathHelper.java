/*
 * Builds a Path that starts at the first Point and joins each later point with a straight segment,
 * in list order.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

public class PathHelper {
    private PathHelper() {
    }
    
    public static Path pathFromPoints(List<Point> points) {
        Path path = new Path();
        
        // An empty list makes get(0) throw IndexOutOfBoundsException; a single point yields a path
        // with only a move.
        Point first = points.get(0);
        path.moveTo(first.x, first.y);
        
        int size = points.size();
        for (int i = 1; i < size; i++) {
            Point point = points.get(i);
            path.lineTo(point.x, point.y);
        }
        
        return path;
    }
}
