/*
 * Copies the DetailManager's scale once at construction and afterwards follows only setScale, so a
 * caller that changes the scale must also call setScale here. addMarker lays a wrap-content view
 * at unscaled map pixels through AnchorLayout.
 */
package jp.co.lorvobex.android.ihighway.tileview.markers;

import android.content.Context;
import android.view.View;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;
import jp.co.lorvobex.android.ihighway.tileview.layouts.AnchorLayout;

/**
 * Holds marker views placed at unscaled map pixels; they are laid out at the position times the
 * current scale.
 */
public class MarkerManager extends AnchorLayout {

    public MarkerManager(Context context, DetailManager detailManager) {
        super(context);
        scale = (float) detailManager.getScale();
    }

    public void setScale(float scale) {
        this.scale = scale;
        // Positions depend on scale and are computed only during measure and layout, so a new
        // layout pass is needed.
        requestLayout();
    }

    public void addMarker(View view, int x, int y) {
        addView(view, new AnchorLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, x, y));
    }

    public void removeAllMarker() {
        removeAllViews();
    }
}
