/*
 * Decodes each icon file once when it is added and keeps it with its unscaled map position and
 * decoded size. Each draw multiplies the position by the DetailManager's current scale and hands
 * it, with the scale, to WeatherBmp.draw. clear drops all icons and redraws.
 */
package jp.co.lorvobex.android.ihighway.tileview.paths;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;
import jp.co.lorvobex.android.ihighway.tileview.layouts.FixedLayout;

/**
 * Draws weather icons read from files at map pixels, scaled with the map.
 */
public class WeatherManager extends FixedLayout {

    private ArrayList<WeatherBmp> weathers = new ArrayList<WeatherBmp>();
    private DetailManager detailManager;

    public WeatherManager(Context context, DetailManager detailManager) {
        super(context);
        // ViewGroups skip onDraw unless this is turned off.
        setWillNotDraw(false);
        this.detailManager = detailManager;
    }

    public void addWeather(String iconPath, float x, float y) {
        // Takes a full file path, unlike TileView tiles, which are looked up under the files
        // directory.
        Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
        // 読めない画像は表示しない
        if (bitmap == null) {
            return;
        }
        WeatherBmp weather = new WeatherBmp();
        weather.iconPath = iconPath;
        weather.bitmap = bitmap;
        weather.init_size = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        weather.points = new float[]{x, y};
        weathers.add(weather);
        invalidate();
    }

    public void clear() {
        weathers.clear();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float scale = (float) detailManager.getScale();
        for (WeatherBmp weather : weathers) {
            // A point at map pixels (200, 80) at scale 1.5 is drawn at (300, 120).
            weather.draw(canvas, new float[]{weather.points[0] * scale, weather.points[1] * scale}, scale);
        }
        super.onDraw(canvas);
    }
}
