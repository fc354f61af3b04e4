/*
 * Keeps paths in unscaled map pixels and, on each draw, transforms each one by the DetailManager's
 * current scale into one reused scratch path before drawing it. Adding or clearing paths
 * invalidates the view, so the next draw shows the new list.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;
import jp.co.lorvobex.android.ihighway.tileview.layouts.FixedLayout;

/**
 * Draws paths given in map pixels at the current scale; each path's stroke is its width times the
 * scale.
 */
public class PathScaleManager extends FixedLayout {

    private ArrayList<DrawablePath> paths = new ArrayList<DrawablePath>();
    private Matrix matrix = new Matrix();
    /**
     * Overwritten for every path on every draw, so it holds nothing between draws.
     */
    private Path scaledPath = new Path();
    private DetailManager detailManager;

    public PathScaleManager(Context context, DetailManager detailManager) {
        super(context);
        // Without this a ViewGroup skips onDraw and no path would be drawn.
        setWillNotDraw(false);
        this.detailManager = detailManager;
    }

    public DrawablePath addPath(DrawablePath path) {
        paths.add(path);
        invalidate();
        return path;
    }

    public void clear() {
        paths.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float scale = (float) detailManager.getScale();
        matrix.setScale(scale, scale);
        for (DrawablePath path : paths) {
            path.path.transform(matrix, scaledPath);
            // The paint's stroke width is reset from the path's own width on each draw: width 4 at
            // scale 0.5 draws 2 px.
            path.paint.setStrokeWidth(path.width * scale);
            path.draw(canvas, scaledPath);
        }
        super.onDraw(canvas);
    }
}
