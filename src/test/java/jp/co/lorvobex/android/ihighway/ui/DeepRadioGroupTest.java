/*
 * Builds a DeepRadioGroup holding RadioButtons at three nesting depths. It checks that the group
 * gives ids to buttons without one and keeps exactly one checked, whether the change comes from a
 * click or from check.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepRadioGroupTest {

	@Test
	public void keepsOneSelectionAcrossNestingDepths() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DeepRadioGroup group = new DeepRadioGroup(activity);
		activity.setContentView(group);

		// A row holding the caller's first button (id 1), a bare button, and one two levels down.
		RadioButton first = new RadioButton(activity);
		first.setId(1);
		LinearLayout row = new LinearLayout(activity);
		row.addView(first);
		group.addView(row);
		RadioButton direct = new RadioButton(activity);
		group.addView(direct, new LinearLayout.LayoutParams(-1, -2));
		RadioButton deep = new RadioButton(activity);
		LinearLayout inner = new LinearLayout(activity);
		inner.addView(deep);
		LinearLayout outer = new LinearLayout(activity);
		outer.addView(inner);
		group.addView(outer);

		// Ids are given, unique and never the caller's 1 or 2; the activity finds them.
		assertEquals(3, new HashSet<>(Arrays.asList(first.getId(), direct.getId(), deep.getId())).size());
		for (int id : new int[] { direct.getId(), deep.getId() }) {
			assertTrue(id != View.NO_ID && id != 1 && id != 2);
		}
		// Found from the activity, so the id is set on the button itself.
		assertSame(deep, activity.findViewById(deep.getId()));

		group.check(1);
		List<Integer> reported = new ArrayList<>();
		// Registered after the first check(1), so that check is not reported.
		group.setOnCheckedChangeListener((g, checkedId) -> reported.add(checkedId));
		assertTrue(first.isChecked());

		// A click two levels down still unchecks the button in the first row.
		deep.performClick();
		assertTrue(deep.isChecked());
		assertFalse(first.isChecked() || direct.isChecked());

		direct.performClick();
		assertTrue(direct.isChecked());
		assertFalse(first.isChecked() || deep.isChecked());

		group.check(1);
		assertTrue(first.isChecked());
		assertFalse(direct.isChecked() || deep.isChecked());
		// One report per change, in order, each carrying the new checked id.
		assertEquals(Arrays.asList(deep.getId(), direct.getId(), 1), reported);
	}
}
