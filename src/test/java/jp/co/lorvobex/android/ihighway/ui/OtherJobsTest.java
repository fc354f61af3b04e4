/*
 * Drives the Other tab through Robolectric: each test launches the app, switches to the Other tab,
 * taps grid cells or help rows, then checks which screen is on top of the tab's activity group,
 * which URL the web screen loaded, or which intent went to the system. The helpers build on one
 * another: otherTab feeds help, and clickItem and clickRow settle the looper so the started child
 * screen exists before topOf reads it. Titles are read from the shared title bar of mMain, not
 * from the child screen. Web checks take the WebView as the first child of help_relative_layout
 * and read what it did through its shadow.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URI;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import stub.StubServer;

/** Jobs of the Other tab (tab 5): links, weather, help, introduction, usage, about, and the web screen's rules. */
public class OtherJobsTest extends AppTestBase {

	/**
	 * The package whose PackageInfo the usage test edits through the shadow package manager, so
	 * the version name the app reads at run time is the one set there.
	 */
	private static final String PKG = "jp.co.lorvobex.android.ihighway";

	/**
	 * Tabs are counted from zero here, so tab(4) selects the Other tab that the class comment
	 * calls tab 5.
	 */
	private OtherListActivity otherTab() {
		launch();
		tab(4);
		return topOf(OtherListActivity.class);
	}

	/** Clicks an item of a grid or list as a tap would. */
	private static void clickItem(AdapterView<?> view, int position) {
		// getChildAt counts only rows on screen, so the adapter position is shifted by the first
		// visible position; for position 6 with nothing scrolled, the child is index 6. A row
		// scrolled off screen gives null, which is passed on as the clicked view.
		View child = view.getChildAt(position - view.getFirstVisiblePosition());
		// The adapter's own id is passed so a listener reading the id sees what a real tap would
		// give.
		view.performItemClick(child, position, view.getItemIdAtPosition(position));
		// Lets posted work, such as starting the child screen, run before the caller looks at the
		// top screen.
		settle(200);
	}

	/** Taps the help menu row showing the given text. */
	private static void clickRow(Activity help, int textId) {
		LinearLayout rows = (LinearLayout) help.findViewById(R.id.help_linear_layout);
		String text = help.getString(textId);
		// Only direct children of the menu layout are checked, and the first row whose text
		// matches wins.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View v = rows.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				settle(200);
				return;
			}
		}
		// Fails at once on a missing or renamed row, so later asserts never run against the
		// unchanged help screen.
		throw new AssertionError("no row " + text);
	}

	private static WebView webView(Activity a) {
		// Any screen passed in must hold its WebView as child 0 of help_relative_layout, otherwise
		// the cast throws ClassCastException.
		return (WebView) ((ViewGroup) a.findViewById(R.id.help_relative_layout)).getChildAt(0);
	}

	private void assertTitle(Activity a, int textId) {
		// The activity argument only resolves the string; the title is always read from the main
		// screen's title bar.
		assertEquals(a.getString(textId), ((TextView) mMain.findViewById(R.id.text_titlename)).getText().toString());
	}

	private HelpActivity help() {
		OtherListActivity other = otherTab();
		// Cell 6 of the nine-cell grid opens help.
		clickItem((AdapterView<?>) other.findViewById(R.id.gridview), 6);
		return topOf(HelpActivity.class);
	}

	@Test
	public void gridOpensLinksInBrowserAndWeatherInTab() {
		OtherListActivity other = otherTab();
		AdapterView<?> grid = (AdapterView<?>) other.findViewById(R.id.gridview);
		// Nine cells, indices 0 to 8: cell 0 leaves the app for a browser, cell 3 opens the
		// weather page inside the tab.
		assertEquals(9, grid.getCount());
		assertTitle(other, R.string.tab_top_title_other_list);

		clickItem(grid, 0);
		// getNextStartedActivity takes the oldest intent the app started and not yet read, so the
		// browser launch shows up here while the grid stays on top.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://roadinfo.example/SPAP/cgi/sapa.cgi", browser.getDataString());
		assertTrue(top() instanceof OtherListActivity);

		clickItem(grid, 3);
		WebViewActivity weather = topOf(WebViewActivity.class);
		// getLastLoadedUrl records the last loadUrl call, so it holds the URL the web screen
		// loaded when it was created.
		assertEquals("https://roadinfo.example/SPAP/weather/", shadowOf(webView(weather)).getLastLoadedUrl());
		assertTitle(other, R.string.other_list_icon_name_weather);
	}

	@Test
	public void helpOpensPagesInTabAndContactInBrowser() {
		HelpActivity help = help();
		assertTitle(help, R.string.tab_top_title_help);

		// The contact row goes to an outside browser, while the attention row below opens its page
		// inside the tab.
		clickRow(help, R.string.help_title_reference);
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://app.example/SPAP/contact/index.html", browser.getDataString());

		clickRow(help, R.string.help_title_attention);
		WebViewActivity page = topOf(WebViewActivity.class);
		assertEquals("https://app.example/SPAP/attention/index.html", shadowOf(webView(page)).getLastLoadedUrl());
		assertTitle(help, R.string.help_title_attention);
	}

	@Test
	public void introductionShowsThePagesOfTheStandInWithoutStartButton() {
		HelpActivity help = help();
		clickRow(help, R.string.help_title_app_info);
		HelpAppInfoActivity intro = topOf(HelpAppInfoActivity.class);
		ViewGroup pages = (ViewGroup) intro.findViewById(R.id.horizontal_scroll_linear_layout);
		// Polls until three pages exist and every one has loaded; the page indicator must then
		// hold one icon per page.
		settleUntil(() -> pages.getChildCount() == 3 && pagesLoaded(pages));
		assertEquals(3, ((ViewGroup) intro.findViewById(R.id.page_icon_linear_layout)).getChildCount());
		View start = intro.findViewById(R.id.start_app_button_layout);
		// A start button hidden and given zero height takes no room under the pages; together with
		// the gone logo and no toast, this shows the help path, not first start.
		assertEquals(View.INVISIBLE, start.getVisibility());
		assertEquals(0, start.getLayoutParams().height);
		assertEquals(View.GONE, intro.findViewById(R.id.logo_image).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void introductionFailureShowsNetworkToast() {
		// The stub fails the introduction list request, so no page can be built and the network
		// toast is shown instead.
		StubServer.fail("/SPAP/cgi/introduction.cgi", 0);
		HelpActivity help = help();
		clickRow(help, R.string.help_title_app_info);
		topOf(HelpAppInfoActivity.class);
		// The toast comes after the background request, so it is polled for rather than read at
		// once.
		settleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(help.getString(R.string.ihighway_fail_download_network), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageThatFailsLeavesTheShownPagesToSwipe() {
		HelpActivity help = help();
		clickRow(help, R.string.help_title_app_info);
		HelpAppInfoActivity intro = topOf(HelpAppInfoActivity.class);
		// The first visit fills mAppInfoUrlList, which the next line needs to know which page URL
		// to fail.
		settleUntil(() -> pagesLoaded((ViewGroup) intro.findViewById(R.id.horizontal_scroll_linear_layout)));
		// The same pages again, the first of them now failing.
		StubServer.fail(URI.create(IHighwayDataStore.getInstance().mAppInfoUrlList.get(0)).getPath(), 500);
		((ParentTabActivity) intro.getParent()).onBackPressed();
		// Going back through the tab group returns to help; the second visit asks for the same
		// pages, and the first of them now fails with status 500.
		clickRow(topOf(HelpActivity.class), R.string.help_title_app_info);
		HelpAppInfoActivity again = topOf(HelpAppInfoActivity.class);
		settleUntil(() -> ShadowToast.getLatestToast() != null);

		// A swipe after the failure toast must not close or replace the introduction screen.
		dragLeft(again.findViewById(R.id.app_info_horizontal_scroll));
		settle(100);
		assertEquals(again, top());
	}

	@Test
	public void usageRowsOpenTheUsagePageWithTheAppVersion() {
		// Set before help() launches the app, because the usage URL carries this value as
		// ver=2.3.4.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(PKG).versionName = "2.3.4";
		HelpActivity help = help();
		clickRow(help, R.string.help_title_use_info);
		HelpUseInfoActivity usage = topOf(HelpUseInfoActivity.class);
		AdapterView<?> list = (AdapterView<?>) usage.findViewById(R.id.help_use_info_list);
		// Five usage rows; row 1 is the live camera entry, which becomes usage=livecam in the URL.
		assertEquals(5, list.getCount());

		clickItem(list, 1);
		WebViewActivity page = topOf(WebViewActivity.class);
		assertEquals("https://help.example/SPAP/cgi/usage.cgi?ver=2.3.4&device=android&usage=livecam",
				shadowOf(webView(page)).getLastLoadedUrl());
		assertTitle(usage, R.string.help_use_info_live_camera);
	}

	@Test
	public void aboutShowsTheManifestVersion() {
		OtherListActivity other = otherTab();
		// Cell 7 opens the about screen, whose version text comes from the package's version name.
		clickItem((AdapterView<?>) other.findViewById(R.id.gridview), 7);
		HelpThisApplicationActivity about = topOf(HelpThisApplicationActivity.class);
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.this_app_version)).getText().toString());
		assertTitle(other, R.string.help_title_this_application);
	}

	@Test
	public void webViewWithoutUrlClosesAtOnce() {
		OtherListActivity other = otherTab();
		ParentTabActivity group = (ParentTabActivity) other.getParent();
		// No help_web_string extra is put in, so the web screen has no URL to show.
		group.startChildActivity("WebViewActivity", new Intent(group, WebViewActivity.class));
		settle(200);
		// The page screen is destroyed before it is shown; the grid stays on screen.
		assertNull(group.getLocalActivityManager().getActivity("WebViewActivity"));
		assertFalse(group.getIdList().contains("WebViewActivity"));
		assertTrue(((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0) == other.getWindow().getDecorView());
	}

	@Test
	public void webViewHandsTelMailAndMapLinksToTheirApps() {
		OtherListActivity other = otherTab();
		clickItem((AdapterView<?>) other.findViewById(R.id.gridview), 3);
		WebView web = webView(topOf(WebViewActivity.class));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each link scheme is paired with the intent action the web client must start; true from
		// shouldOverrideUrlLoading means the WebView itself does not load it.
		String[][] cases = {
				{ "tel:0120000000", Intent.ACTION_DIAL },
				{ "mailto:info@app.example", Intent.ACTION_SENDTO },
				{ "geo:0,0?q=Tokyo", Intent.ACTION_VIEW } };
		for (String[] c : cases) {
			assertTrue(c[0], client.shouldOverrideUrlLoading(web, c[0]));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(c[1], started.getAction());
			assertEquals(c[0], started.getDataString());
		}
		// Other sites load in the page itself, shown whole.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://roadinfo.example/SPAP/other/page.html"));
		// Null shows that no outside app was started for the plain web link.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(web.getSettings().getUseWideViewPort());
	}

	@Test
	public void webViewBackWalksHistoryThenCloses() {
		OtherListActivity other = otherTab();
		clickItem((AdapterView<?>) other.findViewById(R.id.gridview), 3);
		WebViewActivity weather = topOf(WebViewActivity.class);
		WebView web = webView(weather);
		// The page engine records the pages the user walked through.
		shadowOf(web).pushEntryToHistory("https://roadinfo.example/SPAP/weather/");
		shadowOf(web).pushEntryToHistory("https://roadinfo.example/SPAP/weather/tokyo.html");

		// The first back goes back one page in the WebView and keeps the web screen on top.
		pressBack(weather);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(top() == weather);

		// After that goBack the history is on its first entry, so canGoBack is false, goBack is
		// not called again and back closes the screen, showing the grid.
		pressBack(weather);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(topOf(OtherListActivity.class) == other);
	}

	private static void pressBack(Activity a) {
		// Both edges of the key are sent, so a screen acting on either the down or the up event
		// reacts.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(200);
	}

	@Test
	public void webViewWithReloadButtonReloadsFromTheIcon() {
		OtherListActivity other = otherTab();
		View icon = mMain.findViewById(R.id.tab_reload_icon);
		// The reload icon starts hidden and is shown only when the screen is opened with
		// show_reload_button true.
		assertEquals(View.GONE, icon.getVisibility());
		ParentTabActivity group = (ParentTabActivity) other.getParent();
		Intent intent = new Intent(group, WebViewActivity.class);
		intent.putExtra("help_web_string", "https://traffic-portal.example/SPAP/weather/radar/radar-rain.html?area=KANTO");
		intent.putExtra("show_reload_button", true);
		group.startChildActivity("WebViewActivity", intent);
		WebView web = webView(topOf(WebViewActivity.class));
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Moving to another page first proves the icon reloads the start URL, not the page on
		// screen.
		web.loadUrl("https://traffic-portal.example/SPAP/weather/radar/legend.html");

		icon.performClick();
		settle(200);
		assertEquals(intent.getStringExtra("help_web_string"), shadowOf(web).getLastLoadedUrl());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A showing ProgressDialog covers the reload while it runs.
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
	}
}
