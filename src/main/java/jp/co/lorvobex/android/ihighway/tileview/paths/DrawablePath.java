/*
 * Pairs a Paint with a Path and width and scale values; draw renders whichever Path the caller
 * passes, using the stored paint.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class DrawablePath {
    public float width;
    public float scale;
    public Paint paint;
    public Path path;

    public DrawablePath() {
    }

    public void draw(Canvas canvas, Path path) {
        canvas.drawPath(path, paint);
    }
}
