/*
 * Replaces three Activity methods under Robolectric. getParent reads the mParent field directly,
 * finish goes through that parent when there is one, and removeDialog dismisses the dialog before
 * Robolectric forgets it. The ActivityGroup and TabActivity shadows extend this class.
 */
package jp.co.lorvobex.android.ihighway.shadows;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a child activity its real parent, as LocalActivityManager set it, and the framework's
 * finish() and removeDialog() where Robolectric's own differ.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {

	@RealObject
	private Activity mReal;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(mReal, "mParent");
	}

	/** A child finishes through its parent's finishFromChild, as Activity.finish does; Robolectric's own only marks it finished. */
	@Implementation
	protected void finish() {
		Activity parent = getParent();
		// An activity without a parent falls back to Robolectric's finish.
		if (parent != null) {
			parent.finishFromChild(mReal);
		} else {
			super.finish();
		}
	}

	/** Dismisses the managed dialog and then forgets it, as Activity.removeDialog does; Robolectric's own only forgets it. */
	@Implementation
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		// A dialog never created for this id gives null and is only forgotten.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
