/*
 * Holds the single display scale that TileView writes and its layers read while drawing, so the
 * map and every layer use the same zoom.
 */
package jp.co.lorvobex.android.ihighway.tileview.detail;

/**************************************************************************
 *  [クラス]		=DetailManager
 *  [機能] 		タイルビューの現在の表示倍率を保持する
 **************************************************************************/
public class DetailManager {

	private double scale = 1;

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}
}
