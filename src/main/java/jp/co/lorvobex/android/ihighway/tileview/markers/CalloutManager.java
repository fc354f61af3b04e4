/*
 * Marker layer that drops all of its child views whenever a touch event reaches it, then returns
 * false so the touch is not consumed here.
 */
package jp.co.lorvobex.android.ihighway.tileview.markers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;

public class CalloutManager extends MarkerManager {

    public CalloutManager(Context context, DetailManager detailManager) {
        super(context, detailManager);
    }

    private void clear() {
        // Always removes index 0, since each removal shifts the remaining children down, until
        // none are left.
        while (getChildCount() > 0) {
            View v = getChildAt(0);
            removeView(v);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        clear();
        return false;
    }
}
