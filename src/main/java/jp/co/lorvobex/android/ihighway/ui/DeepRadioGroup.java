/*
 * Tracks one checked id for the whole tree below it. hookRadioButtons walks each added view, gives
 * id-less buttons a generated id, adopts an already-checked button as the current one and installs
 * one shared listener. When a button is checked, that listener unchecks the previous button, found
 * by findViewById, and records and reports the new id. mProtectFromCheckedChange keeps the group's
 * own setChecked calls from re-entering that listener.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A vertical LinearLayout that keeps one RadioButton checked, like RadioGroup, but also among
 * RadioButtons nested at any depth in the views added to it. Buttons are hooked up when their
 * row is added, so a row must hold its buttons before it is added.
 */
public class DeepRadioGroup extends LinearLayout {

	private int mCheckedId = View.NO_ID;
	/**
	 * True only while setCheckedStateForView changes a button, so the child listener ignores that
	 * change.
	 */
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener = null;

	/**
	 * 概要：選択変更リスナ
	 */
	public interface OnCheckedChangeListener {
		void onCheckedChanged(DeepRadioGroup group, int checkedId);
	}

	public DeepRadioGroup(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void addView(View child) {
		hookRadioButtons(child);
		super.addView(child);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		hookRadioButtons(child);
		super.addView(child, params);
	}

	/**
	 * 概要：指定IDのRadioButtonを選択する
	 */
	public void check(int id) {
		// Checking the current id again does nothing; NO_ID clears the selection and is still
		// reported to the listener.
		if (id != View.NO_ID && id == mCheckedId) {
			return;
		}
		if (mCheckedId != View.NO_ID) {
			setCheckedStateForView(mCheckedId, false);
		}
		if (id != View.NO_ID) {
			setCheckedStateForView(id, true);
		}
		setCheckedId(id);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	// 追加されたView配下の全RadioButtonにIDとリスナを設定する
	private void hookRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			if (button.getId() == View.NO_ID) {
				// 1 and 2 are the ids the caller gives its first buttons.
				int id;
				do {
					// Buttons need an id because the group finds the previous button again with
					// findViewById.
					id = View.generateViewId();
				} while (id == 1 || id == 2);
				button.setId(id);
			}
			// If several added buttons are checked, the last one found stays checked and the
			// earlier ones are unchecked.
			if (button.isChecked()) {
				if (mCheckedId != View.NO_ID) {
					setCheckedStateForView(mCheckedId, false);
				}
				setCheckedId(button.getId());
			}
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				hookRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		mCheckedId = id;
		// Reports every recorded id, including a pre-checked button found while a row is added.
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
		}
	}

	private void setCheckedStateForView(int viewId, boolean checked) {
		// findViewById searches the whole subtree, so nested buttons are found; an id that is not
		// a RadioButton is left alone.
		View checkedView = findViewById(viewId);
		if (checkedView instanceof RadioButton) {
			mProtectFromCheckedChange = true;
			((RadioButton) checkedView).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Changes made by this group itself are not reported again.
			if (mProtectFromCheckedChange) {
				return;
			}
			mProtectFromCheckedChange = true;
			if (mCheckedId != View.NO_ID) {
				setCheckedStateForView(mCheckedId, false);
			}
			mProtectFromCheckedChange = false;
			setCheckedId(buttonView.getId());
		}
	};
}
