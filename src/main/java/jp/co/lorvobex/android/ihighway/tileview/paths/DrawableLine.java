/*
 * Holds a line's points, paint, width and scale. Both draw methods use the array the caller
 * passes, not the stored points, so callers hand in coordinates that are already scaled.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawableLine {
    public float width;
    public float scale;
    public Paint paint;
    public float[] points;
    
    public void draw(Canvas canvas, float[] scaledValue) {
        canvas.drawLines(scaledValue, paint);
    }

    public void drawPoints(Canvas canvas, float[] points) {
        canvas.drawPoints(points, paint);
    }
}
