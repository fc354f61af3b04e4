/*
 * Wraps an hour and a minute NumberPicker inflated from R.layout.time_picker; setup fills their
 * displayed strings, and the pickers' current indexes are turned into a time. The hour index is
 * the hour of day or a position in the hour list, and the minute index times the interval is the
 * minute. Both pickers report to one listener, which reads the whole time again. setup has to run
 * before the setters and getters, since they rely on mHourValues and mInterval matching the
 * displayed lists.
 */
package jp.co.lorvobex.android.ihighway.ui.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import jp.co.lorvobex.android.ihighway.R;

/**
 * A time picker whose minutes step by an interval (10 gives 00, 10, ..., 50). Given a list of
 * hours, it offers only those hours, and the minute stays at 00.
 */
public class IncrementTimePicker extends LinearLayout {

	/**
	 * 概要：時刻変更リスナ
	 */
	public interface OnTimeChangedListener {
		void onTimeChanged(IncrementTimePicker view, int hourOfDay, int minute);
	}

	private static final int HOURS_OF_DAY = 24;
	private static final int MINUTES_OF_HOUR = 60;

	private final NumberPicker mHourPicker;
	private final NumberPicker mMinutePicker;
	private String[] mHourValues = null;
	private int mInterval = 1;
	private OnTimeChangedListener mOnTimeChangedListener = null;

	public IncrementTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.time_picker, this, true);

		mHourPicker = (NumberPicker) findViewById(R.id.timepicker_hour);
		mMinutePicker = (NumberPicker) findViewById(R.id.timepicker_minute);

		mHourPicker.setOnChangeListener(mChangedListener);
		mMinutePicker.setOnChangeListener(mChangedListener);
	}

	/**
	 * 概要：選択肢を設定する
	 * hourValuesがnullなら0～23時、分はinterval分刻み
	 * hourValuesを指定するとその時だけを選択でき、分は00のみ
	 */
	public void setup(String[] hourValues, boolean is24HourView, int interval) {
		mHourValues = hourValues;
		mInterval = interval;

		String[] hours = hourValues;
		if (hours == null) {
			hours = new String[HOURS_OF_DAY];
			for (int hour = 0; hour < HOURS_OF_DAY; hour++) {
				if (is24HourView) {
					hours[hour] = String.format("%02d", hour);
				} else {
					// 12-hour labels put 0 at 午前12 and 13 at 午後1.
					hours[hour] = (hour < 12 ? "午前" : "午後") + (hour % 12 == 0 ? 12 : hour % 12);
				}
			}
		}
		mHourPicker.setDisplayedValues(hours);

		// The minute count is (60 - 1) / interval + 1: interval 10 gives 6 (00 to 50), 15 gives 4,
		// and 7 gives 9 ending at 56.
		String[] minutes = new String[hourValues == null ? (MINUTES_OF_HOUR - 1) / interval + 1 : 1];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d", i * interval);
		}
		mMinutePicker.setDisplayedValues(minutes);
		mMinutePicker.setEnabled(hourValues == null);
	}

	/**
	 * 概要：時を設定する(時リスト指定時はその時の項目を選ぶ)
	 */
	public void setCurrentHour(int hourOfDay) {
		if (mHourValues == null) {
			mHourPicker.setCurrent(hourOfDay);
			return;
		}
		for (int i = 0; i < mHourValues.length; i++) {
			// Hour strings are parsed as integers, so the list must hold numbers; an hour not in
			// the list leaves the selection unchanged.
			if (Integer.valueOf(mHourValues[i]) == hourOfDay) {
				mHourPicker.setCurrent(i);
				return;
			}
		}
	}

	/**
	 * 概要：分を設定する(interval未満は切り捨て)
	 */
	public void setCurrentMinute(int minute) {
		if (mHourValues == null) {
			// 25 with interval 10 selects index 2, shown as 20; with an hour list the minute stays
			// at 00.
			mMinutePicker.setCurrent(minute / mInterval);
		}
	}

	public int getCurrentHour() {
		if (mHourValues == null) {
			return mHourPicker.getCurrent();
		}
		return Integer.valueOf(mHourValues[mHourPicker.getCurrent()]);
	}

	public int getCurrentMinute() {
		return mMinutePicker.getCurrent() * mInterval;
	}

	/**
	 * 概要：表示中の時刻文字列
	 */
	public String getCurrentText() {
		return mHourPicker.getCurrentText() + ":" + mMinutePicker.getCurrentText();
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		mOnTimeChangedListener = listener;
	}

	private final NumberPicker.OnChangedListener mChangedListener = new NumberPicker.OnChangedListener() {
		@Override
		public void onChanged(NumberPicker picker, int oldVal, int newVal) {
			if (mOnTimeChangedListener != null) {
				// The listener gets both values read afresh, not the changed picker's oldVal and
				// newVal.
				mOnTimeChangedListener.onTimeChanged(IncrementTimePicker.this, getCurrentHour(), getCurrentMinute());
			}
		}
	};
}
