/*
 * Serves as the base for the UI tests. StubServer starts once per class, and before every test the
 * Robolectric frame clock, the server, the application singleton and every static flag, list and
 * cache the app keeps are reset. A test calls launch, which fills mMain, and only then tab, top
 * and topOf, which all read mMain. All waiting goes through settle and settleUntil. Both are built
 * on step, which advances the main looper's clock and then sleeps so that background threads can
 * run.
 */
package jp.co.lorvobex.android.ihighway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.ui.AppUpdateActivity;
import jp.co.lorvobex.android.ihighway.ui.SearchSelectHistoryActivity;
import jp.co.lorvobex.android.ihighway.ui.SelectIconActivity;
import jp.co.lorvobex.android.ihighway.ui.ThumbnailCache;
import jp.co.lorvobex.android.ihighway.ui.TrafficInfoUtils;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import stub.StubServer;

/**
 * Starts the app as a user does (SelectIconActivity, then the real tab chain) against the stand-in
 * server, and resets the statics that outlive one test in Robolectric's sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

	/**
	 * Set by launch; tab and top dereference it, so launch must run first.
	 */
	protected SelectIconActivity mMain;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetState() {
		// With the choreographer paused, frames come only when the main looper's clock is
		// advanced, which step does every 20 ms.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		StubServer.reset();
		// The singleton field is cleared before onCreate runs again, so the application builds its
		// instance afresh for this test.
		ReflectionHelpers.setStaticField(IHighway.class, "instance", null);
		((IHighway) RuntimeEnvironment.getApplication()).onCreate();
		IHighwayDataStore.clearDataStore();
		SelectIconActivity.UPDATE_PROCESSING = false;
		SelectIconActivity.FROM_UPDATE_ACTIVITY = false;
		SelectIconActivity.PARAM_AREA = 0;
		SelectIconActivity.PARAM_CONTENTS = null;
		ReflectionHelpers.setStaticField(SelectIconActivity.class, "BACKGROUND_TIME_FLAG", false);
		IHighwayServerIf.serverRequestCount = 0;
		// Fresh empty lists, so no request list carries over from the previous test.
		ReflectionHelpers.setStaticField(IHighwayServerIf.class, "mHttpGetList", new ArrayList<>());
		ReflectionHelpers.setStaticField(IHighwayServerIf.class, "mHttpPostList", new ArrayList<>());
		ReflectionHelpers.setStaticField(IHighwayUtils.class, "mRoadSearchResult", IHighwayUtils.DATA_GET_RESULT_OK);
		ReflectionHelpers.setStaticField(IHighwayUtils.class, "mTrafficInfoResult", IHighwayUtils.DATA_GET_RESULT_OK);
		ReflectionHelpers.setStaticField(IHighwayUtils.class, "mUpdateMyrouteListFlag", false);
		ReflectionHelpers.setStaticField(IHighwayUtils.class, "mBackgroundTimeFlag", false);
		ReflectionHelpers.setStaticField(IHighwayUtils.class, "mLinkOtherRoadFlag", false);
		ReflectionHelpers.setStaticField(IHighwayUtils.class, "mBackGroundTime", 0L);
		// 60 * 60 * 1000 ms is one hour.
		IHighwayUtils.BACKGROUND_TIME = 60 * 60 * 1000;
		ThumbnailCache.createRoadCameraCache();
		ThumbnailCache.createSapaCameraCache();
		ReflectionHelpers.setStaticField(SearchSelectHistoryActivity.class, "isHistory", false);
		ReflectionHelpers.setStaticField(AppUpdateActivity.class, "UPDATE_DIALOG_STARTED", false);
		ReflectionHelpers.setStaticField(TrafficInfoUtils.class, "dialog", null);
	}

	/**
	 * Launches the app as a returning user (this version's introduction pages already seen) and
	 * waits until the traffic top, the first screen after the splash, is shown.
	 */
	protected SelectIconActivity launch() {
		// The saved version name must equal IHighway's current one for the introduction pages to
		// count as seen.
		IHighwayPreferences.setVersionName(RuntimeEnvironment.getApplication(), IHighway.getInstance().getVersionName());
		mMain = Robolectric.buildActivity(SelectIconActivity.class).setup().get();
		// The check is by simple class name, and top() may return null while no tab activity
		// exists yet, so null is checked first.
		settleUntil(() -> top() != null && top().getClass().getSimpleName().equals("TrafficInfoActivity"));
		settle(300);
		return mMain;
	}

	/** Switches to tab 0..4 and returns the screen on top of it once it is there. */
	protected Activity tab(int index) {
		mMain.getTabHost().setCurrentTab(index);
		settle(300);
		return top();
	}

	/** The child screen on top of the current tab (the ActivityGroup's current activity). */
	protected Activity top() {
		Activity group = mMain.getCurrentActivity();
		// When the tab's activity is not a group, it is itself the screen. A null current activity
		// is returned as null.
		if (!(group instanceof ActivityGroup)) {
			return group;
		}
		return ((ActivityGroup) group).getCurrentActivity();
	}

	/** Waits until a screen of the given class is on top of the current tab, and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T topOf(Class<T> type) {
		// Each check runs after another step, so the condition is polled every 20 ms of looper
		// time.
		settleUntil(() -> type.isInstance(top()));
		settle(200);
		return (T) top();
	}

	/** The text of the TextView with this id on a screen. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the TextView with this id under a view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** True once every introduction page (a layout whose first child is its image) shows a downloaded bitmap. */
	protected static boolean pagesLoaded(ViewGroup pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Assumes each child of pages is a ViewGroup whose first child is an ImageView; any
			// other shape throws ClassCastException.
			Drawable d = ((ImageView) ((ViewGroup) pages.getChildAt(i)).getChildAt(0)).getDrawable();
			if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
				return false;
			}
		}
		// With no pages yet the answer is false, so a wait on it cannot pass before the pages are
		// added.
		return pages.getChildCount() > 0;
	}

	/** Drags a finger from 90 % to 10 % of the view's width, as a user turns a page. */
	protected static void dragLeft(View view) {
		int w = view.getWidth();
		long t = SystemClock.uptimeMillis();
		// For a 1000 px wide view, the finger goes down at x 900, moves through 500 to 100 and
		// lifts there, with events 500 ms apart at a fixed y of 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, w * 0.1f, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, w * 0.1f, 100, 0));
	}

	/** Runs the main looper (and the app's background threads) for the given time. */
	protected static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// A do-while, so even settle(0) runs one step.
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds (at most 20 s); fails the test on time-out. */
	protected static void settleUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time, so it is 20 s of real time, not of looper time.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met within 20 s");
			}
			step();
		}
	}

	/**
	 * One frame: the main looper's clock moves on 20 ms (frames are due every 16 ms: the traffic
	 * top lays itself out again on every frame), then the background threads get 20 ms.
	 */
	private static void step() {
		// idleFor moves the looper clock 20 ms and runs what falls due, so each step passes at
		// least one 16 ms frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		try {
			// A real sleep, because background threads run on wall-clock time, which idleFor does
			// not advance.
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than dropping it.
			Thread.currentThread().interrupt();
		}
	}
}
