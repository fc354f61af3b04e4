package jp.co.lorvobex.android.ihighway.shadows;

import org.robolectric.annotation.Implements;

/** Lets the real framework code of android.app.TabActivity run (Robolectric's own shadow fakes it). */
@Implements(android.app.TabActivity.class)
public class ShadowRealTabActivity extends ShadowParentActivity {
}
