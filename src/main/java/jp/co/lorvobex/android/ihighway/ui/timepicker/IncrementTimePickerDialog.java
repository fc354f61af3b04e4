/*
 * Both public constructors delegate to the private one, which builds the buttons, inflates the
 * layout, sets up the picker and subscribes to it. They then select the starting time and set the
 * title. From then on every picker change renames the title through onTimeChanged, and the
 * positive button hands the picked hour and minute to the callback.
 */
package jp.co.lorvobex.android.ihighway.ui.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.lorvobex.android.ihighway.R;

/**
 * A dialog holding an IncrementTimePicker, built like TimePickerDialog. The title shows the time
 * being picked, and the set button reports it.
 */
public class IncrementTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		IncrementTimePicker.OnTimeChangedListener {

	/**
	 * 概要：時刻設定リスナ
	 */
	public interface OnTimeSetListener {
		void onTimeSet(IncrementTimePicker view, int hourOfDay, int minute);
	}

	private final IncrementTimePicker mTimePicker;
	private final OnTimeSetListener mCallback;

	/**
	 * 概要：0～23時、分はinterval分刻みで選ぶダイアログ
	 */
	public IncrementTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView, int interval) {
		this(context, callBack, null, is24HourView, interval);
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		// Set explicitly so the title shows the starting time whether or not the setters fired the
		// change listener.
		updateTitle();
	}

	/**
	 * 概要：hourValuesの時だけを選ぶダイアログ(分は0)
	 * selectedPositionは1始まり
	 */
	public IncrementTimePickerDialog(Context context, OnTimeSetListener callBack,
			String[] hourValues, int selectedPosition, boolean is24HourView, int interval) {
		this(context, callBack, hourValues, is24HourView, interval);
		// Position 1 means hourValues[0]; that entry is parsed and setCurrentHour searches the
		// list for it again.
		mTimePicker.setCurrentHour(Integer.valueOf(hourValues[selectedPosition - 1]));
		updateTitle();
	}

	private IncrementTimePickerDialog(Context context, OnTimeSetListener callBack,
			String[] hourValues, boolean is24HourView, int interval) {
		super(context);
		mCallback = callBack;

		setIcon(R.drawable.ic_dialog_time);
		setButton(BUTTON_POSITIVE, context.getText(R.string.date_time_set), this);
		// The cast picks the OnClickListener overload; with no listener the cancel button only
		// closes the dialog.
		setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);

		View view = LayoutInflater.from(context).inflate(R.layout.time_picker_dialog, null);
		setView(view);
		mTimePicker = (IncrementTimePicker) view.findViewById(R.id.timePicker);
		mTimePicker.setup(hourValues, is24HourView, interval);
		mTimePicker.setOnTimeChangedListener(this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null callback is allowed; clicking set then just closes the dialog.
		if (mCallback != null) {
			mCallback.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
		}
	}

	@Override
	public void onTimeChanged(IncrementTimePicker view, int hourOfDay, int minute) {
		updateTitle();
	}

	/**
	 * 概要：時刻を更新する
	 */
	public void updateTime(int hourOfDay, int minute) {
		mTimePicker.setCurrentHour(hourOfDay);
		mTimePicker.setCurrentMinute(minute);
		updateTitle();
	}

	private void updateTitle() {
		setTitle(mTimePicker.getCurrentText());
	}
}
