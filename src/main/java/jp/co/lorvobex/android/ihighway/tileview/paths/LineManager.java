/*
 * View layer that keeps a list of DrawableLine entries and draws them multiplied by the
 * DetailManager scale on each draw. Add, remove, clear and setShouldDraw change state and
 * invalidate, so the next onDraw reflects the change. Stroke widths are rescaled by the ratio of
 * the current scale to the previous draw's scale, kept in lineScale. Each result is written back
 * into the line's Paint, so a paint shared by several lines, including the default paint, changes
 * for all of them.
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

public class LineManager extends FixedLayout {
    private final static int DEFAULT_STROKE_WIDTH = 7;
    private final static int DEFAULT_STROKE_COLOR = 0x883399FF;
    private boolean shouldDraw = true;
    private ArrayList<DrawableLine> lines;
    private Paint defaultPaint;
    private Matrix matrix;
    /**
     * Zero means no draw has happened yet; onDraw then seeds it with the current scale so the
     * first ratio is 1.
     */
    private float lineScale = 0;
    private DetailManager detailManager;

    public LineManager(Context context,DetailManager detailManager) {
        super(context);
        defaultPaint = new Paint();
        defaultPaint.setStyle(Paint.Style.STROKE);
        defaultPaint.setColor(DEFAULT_STROKE_COLOR);
        defaultPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        defaultPaint.setAntiAlias(true);

        matrix = new Matrix();
        lines = new ArrayList<DrawableLine>();
        // A ViewGroup skips onDraw by default; this flag makes the lines render.
        setWillNotDraw(false);

        this.detailManager = detailManager;
    }

    public Paint getPaint() {
        return defaultPaint;
    }

    /**
     * The array and paint are stored by reference, so later edits to either show up on the next
     * draw.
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
     * Matches by reference identity of both array and paint and removes at most one stored line
     * per array; the break leaves the for-each right after removal, before its iterator is
     * advanced over the changed list.
     */
    public void removeLine(List<float[]> points, Paint paint) {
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

            // Carries the last computed width from one line to the next within this draw.
            float temp = 0;
            if (lineScale == 0) {
                lineScale = (float) detailManager.getScale();
            }

            for (DrawableLine line : lines) {

                // Paint: rescale the stroke width relative to the previous draw's scale
                float strokeWidth = line.paint.getStrokeWidth();
                // A width equal to the last computed value is reused as is; otherwise it becomes
                // width*scale/lineScale, e.g. 7 at lineScale 1 and scale 2 gives 14.
                if ( strokeWidth != temp ) {
                    temp = (strokeWidth * scale / lineScale);
                }
                Paint paint = line.paint;
                paint.setStrokeWidth(temp);

                // Lines
                float[] scaledValue = new float[Math.max(4, line.points.length)];
                int size = line.points.length;
                for (int i = 0; i < size; i ++) {
                    scaledValue[i] = line.points[i] * scale;
                }

                // Draw
                line.draw(canvas, scaledValue);
            }
            // Stored so the next draw's widths are relative to this draw's scale.
            lineScale = scale;
        }
        super.onDraw(canvas);
    }
}
