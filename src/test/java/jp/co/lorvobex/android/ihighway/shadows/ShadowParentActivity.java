package jp.co.lorvobex.android.ihighway.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives a child activity its real parent, as LocalActivityManager set it, and lets a child's finish()
 * reach that parent (finishFromChild) as the framework does; Robolectric's own finish() only marks it.
 */
@Implements(Activity.class)
public class ShadowParentActivity extends ShadowActivity {

	@RealObject
	private Activity mReal;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(mReal, "mParent");
	}

	@Implementation
	protected void finish() {
		Activity parent = getParent();
		if (parent == null) {
			super.finish();
		} else {
			parent.finishFromChild(mReal);
		}
	}
}
