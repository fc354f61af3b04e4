/*
 * Robolectric tests that drive the launcher SelectIconActivity through startup: the version check
 * against StubServer, the optional and forced update screens, the splash with its three
 * introduction pages, the outcomes of auto-login, and the tab shell's title and reload icon. Each
 * test starts the launcher through start(), which stores the created activity in the inherited
 * mMain. Each test then advances background work with settle and settleUntil before it asserts.
 * StubServer values and preferences must be set before start(), because the launcher reads them
 * while it is being set up.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import stub.StubServer;

/** Launch and version check, tab shell, splash and introduction pages, against the stand-in. */
public class StartJobsTest extends AppTestBase {

	/** Lets the splash thread (its 0.5 s hook broadcast) end inside the test that started it. */
	@After
	public void letThreadsEnd() {
		// 700 ms covers the 500 ms broadcast delay with 200 ms to spare.
		settle(700);
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE, and the file name comes from IHighwayPreferences, so this
	 * reads the same store the app's preference helpers write.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(IHighwayPreferences.IHIGHWAY_PREFS, 0);
	}

	/** Starts the launcher (first run: the introduction follows the splash). */
	private ActivityController<SelectIconActivity> start() {
		// Robolectric's setup() runs the whole create, start and resume sequence, so the
		// launcher's resume-time version check has already begun when this returns.
		ActivityController<SelectIconActivity> c = Robolectric.buildActivity(SelectIconActivity.class).setup();
		// mMain is inherited and read by later asserts and helpers, so a test must call start (or
		// launch) before it touches it.
		mMain = c.get();
		return c;
	}

	/**
	 * Robolectric's getNextStartedActivity removes and returns the oldest intent not yet taken,
	 * and returns null when none remain. An assertNull after an earlier call therefore means
	 * nothing further was started.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * With no newer version on StubServer, no update screen is started, the five tabs are built,
	 * the splash screen is on top, and the car type is filled in later.
	 */
	@Test
	public void launchWithoutUpdateBuildsTheTabsAndLoadsCarTypes() {
		start();
		assertNull(nextStarted());
		assertEquals(5, mMain.getTabWidget().getTabCount());
		assertTrue(top() instanceof StartAppActivity);
		// The car type name is loaded in the background, so the preference is polled until it is
		// set rather than read right after start.
		settleUntil(() -> prefs().getString(IHighwayPreferences.KEY_CAR_TYPE_NAME, null) != null);
		assertEquals("普通車", prefs().getString(IHighwayPreferences.KEY_CAR_TYPE_NAME, null));
	}

	@Test
	public void newerVersionOffersAnOptionalUpdateAndCancelBuildsTheTabs() {
		// 9.0.0 is above the installed version name, which a later test reads as 1.0.0, so the
		// launcher starts AppUpdateActivity instead of building tabs.
		StubServer.setAppVersion("9.0.0");
		ActivityController<SelectIconActivity> c = start();
		Intent update = nextStarted();
		assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
		// There is no reload icon yet, which shows the tab shell was not built while the update
		// question is pending.
		assertNull(mMain.findViewById(R.id.tab_reload_icon));

		// Robolectric records the started intent but does not launch it, so the update screen is
		// built by hand from that intent.
		AppUpdateActivity screen = Robolectric.buildActivity(AppUpdateActivity.class, update).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("アップデートのお知らせ", shadowOf(dialog).getTitle().toString());
		assertEquals("新しいバージョンがあります。", shadowOf(dialog).getMessage().toString());
		// The negative button cancels: the screen finishes, and the following assertNull shows it
		// started nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(100);
		assertTrue(screen.isFinishing());
		assertNull(nextStarted());

		// Pausing and resuming reruns the launcher's resume work; after a cancelled optional
		// update, that pass builds the five tabs.
		c.pause().resume();
		settle(100);
		assertEquals(5, mMain.getTabWidget().getTabCount());
	}

	@Test
	public void forcedUpdateOnlyOpensTheStore() {
		// With "app.flag" on, the update is forced; 1.0.1 is only one step above 1.0.0 but still
		// counts as newer.
		StubServer.set("app.flag", "on");
		StubServer.setAppVersion("1.0.1");
		ActivityController<SelectIconActivity> c = start();
		Robolectric.buildActivity(AppUpdateActivity.class, nextStarted()).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// In forced mode the cancel button is not shown, so the store button is the only way on.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
		Intent store = nextStarted();
		// The positive button opens the store's details page for the app's package id with
		// ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=jp.co.lorvobex.android.ihighway", store.getDataString());

		// Still out of date on return: asked again, no tabs.
		c.pause().resume();
		// Each resume repeats the version check, so a forced update is offered again for as long
		// as the version stays behind.
		assertEquals(AppUpdateActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(mMain.findViewById(R.id.tab_reload_icon));
	}

	@Test
	public void splashThenIntroductionPagesThenTrafficTop() {
		start();
		StartAppActivity splash = topOf(StartAppActivity.class);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.logo_image).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.logo_progressBar).getVisibility());

		LinearLayout pages = splash.findViewById(R.id.horizontal_scroll_linear_layout);
		// The introduction pages arrive in the background, so the test waits for all three
		// children and for their content before the logo is expected to hide.
		settleUntil(() -> pages.getChildCount() == 3 && pagesLoaded(pages));
		// The extra 200 ms lets the splash hide the logo and progress bar after the pages arrive.
		settle(200);
		assertEquals(View.GONE, splash.findViewById(R.id.logo_image).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.logo_progressBar).getVisibility());
		LinearLayout dots = splash.findViewById(R.id.page_icon_linear_layout);
		assertEquals(3, dots.getChildCount());
		// Page 0 is current, so only the first dot is white.
		assertDot(dots, 0);

		// A drag of more than 60 % of the page width turns the page.
		HorizontalScrollView scroll = splash.findViewById(R.id.app_info_horizontal_scroll);
		// Each introduction page is one scroll-view width wide, so turning one page moves scrollX
		// by exactly w.
		int w = scroll.getWidth();
		dragLeft(scroll);
		settle(100);
		assertDot(dots, 1);
		// After the turn the view snaps to the second page; for example, with w = 720, scrollX is
		// 720 and not some partial drag offset.
		assertEquals(w, scroll.getScrollX());

		// A plain tap afterwards does not turn the page again.
		long t = SystemClock.uptimeMillis();
		// Down and up land at the same x, 50 ms apart, so the drag distance is 0, well under the
		// 60 % threshold.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.5f, 100, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w * 0.5f, 100, 0));
		settle(100);
		assertDot(dots, 1);
		assertEquals(w, scroll.getScrollX());

		// The start button leaves the introduction and opens the traffic top inside the tab shell.
		splash.findViewById(R.id.start_app_button).performClick();
		topOf(TrafficInfoActivity.class);
		// The stored version name is checked after the click, when the introduction is finished.
		assertEquals("1.0.0", IHighwayPreferences.getVersionName(mMain));
	}

	/**
	 * Passes only if the child at index white was loaded from white_circle and every other child
	 * from gray_circle. getCreatedFromResId is Robolectric's record of the drawable's source
	 * resource.
	 */
	private static void assertDot(LinearLayout dots, int white) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
			assertEquals(i == white ? R.drawable.white_circle : R.drawable.gray_circle, res);
		}
	}

	/** On a phone screen (xhdpi) the traffic top lays its area buttons out on the map image. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void phoneScreenShowsTheAreaButtonsOnTheMap() {
		// The qualifiers pin a 360 × 640 dp xhdpi screen, so the layout is the phone one.
		launch();
		TrafficInfoActivity top = topOf(TrafficInfoActivity.class);
		View map = top.findViewById(R.id.japan_map_image_parent);
		// The map's bounds are taken in its parent's coordinates, as are the buttons' getLeft and
		// getTop below.
		Rect onMap = new Rect(map.getLeft(), map.getTop(), map.getRight(), map.getBottom());
		for (int id : new int[] { R.id.traffic_hokkaido_button_image, R.id.traffic_kantou_button_image,
				R.id.traffic_kyusyu_button_image }) {
			View b = top.findViewById(id);
			// width > 0 rules out a button laid out empty, which would pass the containment check
			// trivially; the message prints the bounds when the check fails.
			assertTrue(onMap + " " + b.getLeft() + "," + b.getTop(),
					b.getWidth() > 0 && onMap.contains(b.getLeft(), b.getTop(), b.getRight(), b.getBottom()));
		}
		// The notice and update lines get the width they were measured at.
		for (int id : new int[] { R.id.text_toppage_info1, R.id.traffic_updatedate_text }) {
			View v = top.findViewById(id);
			// Equal measured and final widths mean the layout pass did not squeeze the line after
			// measuring it.
			assertEquals(v.getMeasuredWidth(), v.getWidth());
		}
		// Each area's count line shows whole inside its button.
		for (int id : new int[] { R.id.traffic_hokkaido_number_text, R.id.traffic_touhoku_number_text,
				R.id.traffic_hokuriku_number_text, R.id.traffic_kantou_number_text, R.id.traffic_toukai_number_text,
				R.id.traffic_kansai_number_text, R.id.traffic_cyugoku_number_text, R.id.traffic_shikoku_number_text,
				R.id.traffic_kyusyu_number_text }) {
			TextView count = top.findViewById(id);
			// Counts are filled in asynchronously, with a trailing count suffix, and getLayout is
			// null until the text has been laid out, so both are awaited.
			settleUntil(() -> count.getText().toString().endsWith("件") && count.getLayout() != null);
			// For example, a text layout 40 px high with 6 px padding above and below needs 52 px,
			// and the view must be at least that tall.
			int needs = count.getLayout().getHeight() + count.getTotalPaddingTop() + count.getTotalPaddingBottom();
			assertTrue(count.getText() + " needs " + needs + " of " + count.getHeight(), needs <= count.getHeight());
		}
	}

	@Test
	public void autoLoginAtStartLogsIn() {
		// The auto-login preferences are written before start(), because the launcher reads them
		// during startup.
		IHighwayPreferences.setAutoLoginPrefs(RuntimeEnvironment.getApplication(), true);
		IHighwayPreferences.setLoginEmailAddress(RuntimeEnvironment.getApplication(), "user@ihighway.example");
		IHighwayPreferences.setLoginPassword(RuntimeEnvironment.getApplication(), "password1");
		start();
		// The test passes once the login status turns true; a wrong result shows up as a
		// settleUntil timeout.
		settleUntil(() -> IHighwayPreferences.isLoginStatus(mMain));
	}

	@Test
	public void autoLoginWithAWrongPasswordTurnsItselfOff() {
		IHighwayPreferences.setAutoLoginPrefs(RuntimeEnvironment.getApplication(), true);
		IHighwayPreferences.setLoginEmailAddress(RuntimeEnvironment.getApplication(), "user@ihighway.example");
		IHighwayPreferences.setLoginPassword(RuntimeEnvironment.getApplication(), "wrong-pass");
		start();
		// A rejected password clears the auto-login flag; the error toast is checked only after
		// that.
		settleUntil(() -> !IHighwayPreferences.isAutoLoginPrefs(mMain));
		settleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("メールアドレスまたはパスワードが違います。", ShadowToast.getTextOfLatestToast());
		// The introduction still follows.
		settleUntil(() -> IHighwayDataStore.getInstance().mAppInfoPageList.size() == 3);
	}

	@Test
	public void startAgainAfterAReturnFromTheBackgroundBuildsTheTabs() {
		ActivityController<SelectIconActivity> c = start();
		// Waiting for the three introduction pages ensures startup has finished before the app
		// goes to the background.
		settleUntil(() -> IHighwayDataStore.getInstance().mAppInfoPageList.size() == 3);
		// Back after more than BACKGROUND_TIME: the tabs are built anew.
		IHighwayUtils.BACKGROUND_TIME = -1;
		// BACKGROUND_TIME is a static field, set on the line above to -1, so any time spent paused
		// counts as a long absence on resume.
		c.pause().resume();
		settle(1000);
		// The old launcher is fully destroyed, so the following start() builds a new instance
		// whose tabs are counted.
		c.pause().stop().destroy();

		start();
		settle(300);
		assertEquals(5, mMain.getTabWidget().getTabCount());
	}

	@Test
	public void tabShellTitleAndReloadFollowTheScreenOnTop() {
		start();
		settleUntil(() -> IHighwayDataStore.getInstance().mAppInfoPageList.size() == 3);
		settle(200);
		TextView title = mMain.findViewById(R.id.text_titlename);
		ImageView reload = mMain.findViewById(R.id.tab_reload_icon);
		// The title follows the introduction screen on top, and the reload icon is hidden there.
		assertEquals("アプリ紹介", title.getText().toString());
		assertEquals(View.GONE, reload.getVisibility());

		top().findViewById(R.id.start_app_button).performClick();
		topOf(TrafficInfoActivity.class);
		// The reload icon appears only once the traffic top is the screen on top, so it is awaited
		// after the click.
		settleUntil(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals(mMain.getString(R.string.tab_top_title_country), title.getText().toString());
		// Earlier broadcasts, such as the splash's delayed hook, are cleared so that only what the
		// reload click sends is checked.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		reload.performClick();
		// The reload icon does not reload itself; it broadcasts the traffic-top reload action for
		// the screen on top to act on.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
				i -> "jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_TOP_RELOAD".equals(i.getAction())));
	}
}
