/*
 * Tab strip laid out vertically instead of horizontally. Any tab added without its own layout
 * params gets full width, zero height and weight 1, so the tabs share the strip's height equally.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

@SuppressWarnings("deprecation")
public class SideTabWidget extends TabWidget {

	public SideTabWidget(Context context) {
		this(context, null);
	}

	public SideTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void addView(View child) {
		if (child.getLayoutParams() == null) {

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
			lp.setMargins(0, 0, 0, 0);
			child.setLayoutParams(lp);

		}
		super.addView(child);
	}
}
