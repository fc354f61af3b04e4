package jp.co.lorvobex.android.ihighway.tileview.hotspots;

/**************************************************************************
 *  [メソッド]		=onHotSpotTap
 *  [引数]
 * 					HotSpot (hotSpot) - 各種処理等に必要な情報が含まれたオブジェクト
 * 					x         - marker X offset
 * 					y         - marker Y offset
 *  [機能] 		マーカーのクリック処理
 **************************************************************************/
public interface HotSpotEventListener {
	/**
	 * This is the only method, so any single-callback object can receive hot spot taps.
	 */
	void onHotSpotTap(HotSpot hotSpot, int x, int y);
}
