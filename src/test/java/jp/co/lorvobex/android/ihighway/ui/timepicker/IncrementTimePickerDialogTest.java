/*
 * Robolectric tests that work IncrementTimePickerDialog through its plus and minus buttons and
 * read back the shown text. Each then presses the positive button and checks the hour and minute
 * passed to the listener. One test covers the hour/minute form with a minute step; the other
 * covers the form given a fixed list of hours.
 */
package jp.co.lorvobex.android.ihighway.ui.timepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IncrementTimePickerDialogTest {

	/**
	 * Starts at -1 so that a listener that never fires leaves values that no assertion accepts.
	 */
	private final int[] mSet = new int[] { -1, -1 };
	private final IncrementTimePickerDialog.OnTimeSetListener mListener = (view, hour, minute) -> {
		mSet[0] = hour;
		mSet[1] = minute;
	};

	/**
	 * Each picker holds its own input, increment and decrement views, so these shared ids are
	 * looked up inside the hour or minute picker.
	 */
	private static String text(IncrementTimePickerDialog dialog, int pickerId) {
		return ((TextView) dialog.findViewById(pickerId).findViewById(R.id.timepicker_input)).getText().toString();
	}

	private static void press(IncrementTimePickerDialog dialog, int pickerId, int buttonId) {
		dialog.findViewById(pickerId).findViewById(buttonId).performClick();
	}

	/**
	 * Runs the work the click queued on the main looper, so the listener has written mSet before
	 * the assertions read it.
	 */
	private void set(IncrementTimePickerDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void minutesStepByTheInterval() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IncrementTimePickerDialog dialog = new IncrementTimePickerDialog(activity, mListener, 7, 40, true, 10);
		dialog.show();
		assertEquals("07", text(dialog, R.id.timepicker_hour));

		StringBuilder minutes = new StringBuilder(text(dialog, R.id.timepicker_minute));
		for (int i = 0; i < 6; i++) {
			press(dialog, R.id.timepicker_minute, R.id.increment);
			minutes.append(',').append(text(dialog, R.id.timepicker_minute));
		}
		// With step 10 from 40, the minute goes 50, then wraps to 00, and six presses come back to
		// 40; the wrap leaves the hour at 7, as the decrement below shows.
		assertEquals("40,50,00,10,20,30,40", minutes.toString());

		// 40 less 10 gives 30, and hour 7 less one gives 6.
		press(dialog, R.id.timepicker_minute, R.id.decrement);
		press(dialog, R.id.timepicker_hour, R.id.decrement);
		set(dialog);
		assertArrayEquals(new int[] { 6, 30 }, mSet);

		// From hour 0, one decrement wraps to 23 and the minute stays 0.
		dialog.updateTime(0, 0);
		press(dialog, R.id.timepicker_hour, R.id.decrement);
		set(dialog);
		assertArrayEquals(new int[] { 23, 0 }, mSet);
	}

	@Test
	public void offersOnlyTheListedHoursWithMinuteZero() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IncrementTimePickerDialog dialog = new IncrementTimePickerDialog(activity, mListener,
				new String[] { "5", "6", "8" }, 2, true, 10);
		dialog.show();
		// The hour shows 6, not the 2 passed in, and the minute is fixed at 00 with its increment
		// disabled.
		assertEquals("6", text(dialog, R.id.timepicker_hour));
		assertEquals("00", text(dialog, R.id.timepicker_minute));
		assertFalse(dialog.findViewById(R.id.timepicker_minute).findViewById(R.id.increment).isEnabled());

		StringBuilder hours = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			press(dialog, R.id.timepicker_hour, R.id.increment);
			hours.append(text(dialog, R.id.timepicker_hour));
		}
		// Increment walks the list in order from 6 to 8, wraps to 5, then goes back to 6.
		assertEquals("856", hours.toString());

		// Decrement from 6 gives 5, and the reported minute is still 0.
		press(dialog, R.id.timepicker_hour, R.id.decrement);
		set(dialog);
		assertArrayEquals(new int[] { 5, 0 }, mSet);
	}
}
