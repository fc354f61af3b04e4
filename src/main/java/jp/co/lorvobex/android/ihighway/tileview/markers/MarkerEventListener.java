/*
 * Callback through which a marker tap is reported with the tapped view and two int coordinates.
 */
package jp.co.lorvobex.android.ihighway.tileview.markers;

import android.view.View;

public interface MarkerEventListener {

    public void onMarkerTap(View v, int x, int y);

}
