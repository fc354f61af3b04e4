package jp.co.lorvobex.android.ihighway.shadows;

import org.robolectric.annotation.Implements;

/** Lets the real framework code of android.widget.TabHost.TabSpec run (Robolectric's own shadow fakes it). */
@Implements(android.widget.TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
