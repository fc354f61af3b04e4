/*
 * Places each child at its LayoutParams (x, y) multiplied by scale, then shifts it by a fraction
 * of its own measured size. That fraction is the child's own anchor or, if it has none, the
 * layout's anchorX/anchorY. onMeasure and onLayout both go through position(), so the measured
 * size always reaches the right and bottom edges of the children as they are laid out. Subclasses
 * change scale and the default anchors through the protected fields.
 */
package jp.co.lorvobex.android.ihighway.tileview.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**************************************************************************
 *  [クラス]		=AnchorLayout
 *  [機能] 		子を (x, y) × scale の位置に、アンカー分ずらして配置する
 **************************************************************************/
public class AnchorLayout extends ViewGroup {

	protected float scale = 1;
	protected float anchorX = 0;
	protected float anchorY = 0;

	public AnchorLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int maxWidth = getSuggestedMinimumWidth();
		int maxHeight = getSuggestedMinimumHeight();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// Only the far edge counts, so a child pushed to a negative position by its anchor
				// does not enlarge the layout.
				maxWidth = Math.max(maxWidth, position(lp.x, child.getMeasuredWidth(), lp.anchorX, anchorX) + child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, position(lp.y, child.getMeasuredHeight(), lp.anchorY, anchorY) + child.getMeasuredHeight());
			}
		}
		setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				int left = position(lp.x, child.getMeasuredWidth(), lp.anchorX, anchorX);
				int top = position(lp.y, child.getMeasuredHeight(), lp.anchorY, anchorY);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}

	// 子のアンカーが無ければレイアウトの既定値を使う
	private int position(int value, int size, Float anchor, float defaultAnchor) {
		// The position is rounded to the nearest pixel while the anchor offset is truncated toward
		// zero: x 100 at scale 1.5 with width 40 and anchor -0.5 gives 150 + (-20) = 130.
		return (int) (value * scale + 0.5) + (int) (size * (anchor == null ? defaultAnchor : anchor));
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public int x;
		public int y;
		public Float anchorX = null;
		public Float anchorY = null;

		public LayoutParams(int width, int height, int x, int y) {
			super(width, height);
			this.x = x;
			this.y = y;
		}
	}
}
