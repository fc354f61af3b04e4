package jp.co.lorvobex.android.ihighway.shadows;

import org.robolectric.annotation.Implements;

/** Lets the real framework code of android.app.ActivityGroup run (Robolectric's own shadow fakes it). */
@Implements(android.app.ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowParentActivity {
}
