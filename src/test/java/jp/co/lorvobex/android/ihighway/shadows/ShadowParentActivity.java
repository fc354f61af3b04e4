package jp.co.lorvobex.android.ihighway.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Gives a child activity its real parent, as LocalActivityManager set it. */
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
		if (parent != null) {
			parent.finishFromChild(mReal);
		} else {
			super.finish();
		}
	}
}
