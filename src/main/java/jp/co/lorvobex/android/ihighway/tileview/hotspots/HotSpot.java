package jp.co.lorvobex.android.ihighway.tileview.hotspots;

import android.graphics.Region;

/**************************************************************************
 *  [クラス]		=HotSpot
 *  [機能] 		タップを受け付ける地図上の領域
 **************************************************************************/
public class HotSpot extends Region {
}
