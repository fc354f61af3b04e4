/*
 * View layer that keeps a list of DrawableLine entries and draws them with coordinates multiplied
 * by the DetailManager scale. Each draw sets the stroke width from the line's own width field
 * times the scale, so widths do not depend on earlier draws. The width is written into the line's
 * Paint, so lines that share a paint share the last width set. Add, remove, clear and
 * setShouldDraw invalidate to trigger a redraw.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;
import jp.co.lorvobex.android.ihighway.tileview.layouts.FixedLayout;

public class LineOverManager extends FixedLayout {
    
    /**
     * Only sets the default paint's initial width; onDraw overwrites it with line.width times
     * scale.
     */
    private final static int DEFAULT_STROKE_WIDTH = 4;
    private final static int DEFAULT_STROKE_COLOR = 0x883399FF;
    private boolean shouldDraw = true;
    private ArrayList<DrawableLine> lines;
    private Paint defaultPaint;
    
    private Matrix matrix;
    private DetailManager detailManager;
    
    public LineOverManager(Context context,DetailManager detailManager) {
        super(context);
        defaultPaint = new Paint();
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setColor(DEFAULT_STROKE_COLOR);
        defaultPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        defaultPaint.setAntiAlias(true);
        
        matrix = new Matrix();
        lines = new ArrayList<DrawableLine>();
        // Without this the ViewGroup would skip onDraw and no lines would render.
        setWillNotDraw(false);
        
        this.detailManager = detailManager;
    }
    
    public Paint getPaint() {
        return defaultPaint;
    }
    
    /**
     * Sets no width, so such a line keeps width 0 and is drawn with a zero stroke, which Android
     * renders as a hairline.
     */
    public DrawableLine addLine(float[] points, Paint paint) {
        DrawableLine drawableLine = new DrawableLine();
        drawableLine.points = points;
        drawableLine.paint = paint;
        return addLine(drawableLine);
    }

    public DrawableLine addLine(float[] points) {
        return addLine(points, defaultPaint);
    }

    public DrawableLine addLine(DrawableLine line) {
        lines.add(line);
        invalidate();
        return line;
    }

    public void addLine(List<float[]> points, Paint paint) {
        int length = points.size();
        for (int i = 0; i < length; i++) {
            addLine(points.get(i), paint);
        }
    }

    public void addLine(List<DrawableLine> lines) {
        int length = lines.size();
        for (int i = 0; i < length; i++) {
            addLine(lines.get(i));
        }
    }

    public void removeLine(List<DrawableLine> lines) {
        int length = lines.size();
        for (int i = 0; i < length; i++) {
            removeLine(lines.get(i));
        }
    }

    /**
     * DrawableLineを削除
     * @param points float[]
     * @param paint Paint
     */
    public void removeLine(List<float[]> points, Paint paint) {
        // Identity match on both array and paint, at most one removal per array; break exits the
        // for-each before its iterator moves over the changed list.
        int length = points.size();
        for (int i = 0; i < length; i++) {
            for (DrawableLine stored : lines) {
                if (stored.points == points.get(i) && stored.paint == paint) {
                    removeLine(stored);
                    break;
                }
            }
        }
    }

    public void removeLine(DrawableLine line) {
        lines.remove(line);
        invalidate();
    }
    
    public void clear() {
        lines.clear();
        invalidate();
    }
    
    public void setShouldDraw(boolean shouldDraw) {
        this.shouldDraw = shouldDraw;
        invalidate();
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        if (shouldDraw) {
            float scale = (float) detailManager.getScale();
            matrix.setScale(scale, scale);
            
            for (DrawableLine line : lines) {
                // Paint
                Paint paint = line.paint;
                // E.g. width 4 at scale 0.5 gives a 2-pixel stroke.
                paint.setStrokeWidth(line.width * scale);
                
                // Lines
                float[] scaledValue = new float[line.points.length];
                int size = line.points.length;
                for (int i = 0; i < size; i ++) {
                    scaledValue[i] = line.points[i] * scale;
                }
                
                // Draw
                line.draw(canvas, scaledValue);
            }
        }
        super.onDraw(canvas);
    }

}
