/*
 * Answers false for every intent, so LocalActivityManager's check never treats a tab's activity as
 * an SDK sandbox activity under Robolectric.
 */
package jp.co.lorvobex.android.ihighway.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager asks the SDK sandbox about every intent; the host has no sandbox. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
