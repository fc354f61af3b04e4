/*
 * Lays every child at its top-left corner with its measured size, so all children share this
 * layout's origin. Children are measured with the same specs this layout receives, and its own
 * size comes from those specs.
 */
package jp.co.lorvobex.android.ihighway.tileview.layouts;

import android.content.Context;
import android.view.ViewGroup;

/**************************************************************************
 *  [クラス]		=FixedLayout
 *  [機能] 		地図の原点に置かれる描画レイヤー。子は原点に固定する
 **************************************************************************/
public class FixedLayout extends ViewGroup {

	public FixedLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
		}
	}
}
