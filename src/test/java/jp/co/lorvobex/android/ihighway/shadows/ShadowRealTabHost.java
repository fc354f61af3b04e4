package jp.co.lorvobex.android.ihighway.shadows;

import org.robolectric.shadows.ShadowViewGroup;

import org.robolectric.annotation.Implements;

/** Lets the real framework code of android.widget.TabHost run (Robolectric's own shadow fakes it). */
@Implements(android.widget.TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
