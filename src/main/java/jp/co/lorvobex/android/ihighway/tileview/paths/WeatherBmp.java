/*
 * Holds a bitmap with its base size and position. Each draw creates a copy scaled to init_size
 * times scale, without filtering, and draws it at the first two of the given coordinates.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class WeatherBmp {
    
    public String iconPath;
    public Bitmap bitmap;
    public int[] init_size;
    public float [] points;
    public Paint paint = null;
    
    public void draw(Canvas canvas, float [] scale_points, float scale) {
        // E.g. init_size 32x32 at scale 1.5 gives a 48x48 bitmap, and a new one is created on
        // every draw.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int)(init_size[0] * scale) , (int)(init_size[1] * scale) , false);
        canvas.drawBitmap(newBitmap,  scale_points[0], scale_points[1], paint);
    }
}
