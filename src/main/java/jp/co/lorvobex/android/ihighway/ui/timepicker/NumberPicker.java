/*
 * Keeps an index into an array of labels and shows the label at that index in a TextView inflated
 * from number_picker. Both buttons share one click listener, which steps the index by one through
 * changeCurrent. That method wraps the index, redraws, and then tells the listener the old and new
 * index. setDisplayedValues and setCurrent only redraw and never call the listener, so only button
 * clicks are reported.
 */
package jp.co.lorvobex.android.ihighway.ui.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;

/**
 * One column of IncrementTimePicker: the value between an increment and a decrement button.
 * Values are the positions 0 to displayed values - 1 and wrap around at either end.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * 概要：値変更リスナ
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final Button mIncrementButton;
	private final Button mDecrementButton;
	private final TextView mText;
	/**
	 * Starts with one empty label so that getCurrentText and updateView have an entry at index 0
	 * before setDisplayedValues is called.
	 */
	private String[] mDisplayedValues = new String[] { "" };
	private int mCurrent = 0;
	private OnChangedListener mListener = null;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		mIncrementButton = (Button) findViewById(R.id.increment);
		mDecrementButton = (Button) findViewById(R.id.decrement);
		mText = (TextView) findViewById(R.id.timepicker_input);

		mIncrementButton.setOnClickListener(mClickListener);
		mDecrementButton.setOnClickListener(mClickListener);
	}

	/**
	 * 概要：表示値を設定し、先頭の値を選択する
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		// The index goes back to 0 because the old one may lie beyond the end of the new array.
		mCurrent = 0;
		updateView();
	}

	public void setCurrent(int current) {
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public String getCurrentText() {
		return mDisplayedValues[mCurrent];
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		mText.setEnabled(enabled);
	}

	// 値を変更する(端では反対側に戻る)
	private void changeCurrent(int current) {
		int size = mDisplayedValues.length;
		// Adding size first keeps the remainder non-negative: with 24 labels, -1 gives 23 and 24
		// gives 0.
		current = (current + size) % size;
		int old = mCurrent;
		mCurrent = current;
		updateView();
		if (mListener != null) {
			// Called after the text is updated, so a listener that reads getCurrentText sees the
			// new label.
			mListener.onChanged(this, old, current);
		}
	}

	private void updateView() {
		mText.setText(mDisplayedValues[mCurrent]);
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.increment) {
				changeCurrent(mCurrent + 1);
			} else {
				changeCurrent(mCurrent - 1);
			}
		}
	};
}
