/*
 * Marker layer whose children grow and shrink with the inherited scale. It first measures each
 * child normally, then re-measures it at that size times scale. It then sizes itself to enclose
 * every visible child's scaled position plus its anchor offset, without going under the suggested
 * minimum size.
 */
package jp.co.lorvobex.android.ihighway.tileview.markers;

import android.content.Context;
import android.view.View;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;
import jp.co.lorvobex.android.ihighway.tileview.layouts.AnchorLayout;

/**
 * Used to display markers that should scale with zoom.
 */
public class ScalingMarkerManager extends MarkerManager {

    public ScalingMarkerManager(Context context, DetailManager detailManager) {
        super(context, detailManager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Find out how big everyone wants to be
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = 0;
        int maxHeight = 0;

        // Find largest measured child
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // EXACTLY specs force the first-pass size times scale, e.g. a 40x20 child at scale 0.5
            // becomes 20x10; GONE children are re-measured too but are not counted in the extent.
            int scaledWidth = MeasureSpec.makeMeasureSpec((int) (child.getMeasuredWidth() * scale), MeasureSpec.EXACTLY);
            int scaledHeight = MeasureSpec.makeMeasureSpec((int) (child.getMeasuredHeight() * scale), MeasureSpec.EXACTLY);
            child.measure(scaledWidth, scaledHeight);

            if (child.getVisibility() != GONE) {
                // Make sure we take anchor offset into account
                AnchorLayout.LayoutParams lp = (AnchorLayout.LayoutParams) child.getLayoutParams();
                // A per-child anchor overrides the layer-wide anchor only when set; null falls
                // back to the inherited value.
                float anchorX = lp.anchorX == null ? this.anchorX : lp.anchorX;
                float anchorY = lp.anchorY == null ? this.anchorY : lp.anchorY;

                int anchorWidth = (int) (child.getMeasuredWidth() * anchorX);
                int anchorHeight = (int) (child.getMeasuredHeight() * anchorY);
                // Adding 0.5 before the int cast rounds non-negative positions to the nearest
                // pixel, e.g. x=101 at scale 0.5 gives 50.5+0.5 = 51.
                int childStartX = (int) (lp.x * scale + 0.5);
                int childStartY = (int) (lp.y * scale + 0.5);
                // The extent is the scaled position plus the anchor fraction of the scaled size,
                // e.g. start 51, width 20, anchor 0.5 reaches 61.
                int right = childStartX + anchorWidth;
                int bottom = childStartY + anchorHeight;


                maxWidth = Math.max(maxWidth, right);
                maxHeight = Math.max(maxHeight, bottom);
            }
        }

        // 最小サイズを考慮
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // Report our final dimensions.
        // 測定
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
    }
}
