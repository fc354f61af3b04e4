/*
 * Robolectric tests of the traffic tab: the traffic top's counts, banner and area buttons; the
 * important news lists; the area text lists grouped by restriction kind, with their buttons; the
 * reset-mail paths; and the TrafficInfoUtils dialogs. Data comes from StubServer, and screens are
 * pushed into the ParentTabActivity with startChildActivity. Helpers flatten view trees into
 * ordered text lists, so assertions compare what a user reads, in reading order. IHighwayDataStore
 * is a shared singleton, so loaders clear its JSON fields before loading and then poll for them.
 * An @After hook puts the static traffic-info result back to OK.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.model.RampRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.SapaRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.TrafficRestrictionInfo;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.JsonManager;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import stub.StubServer;

/**
 * Traffic tab: the traffic top, the important news, the area text lists with their
 * closed-road buttons, and the dialogs of TrafficInfoUtils, all against the stand-in's data.
 */
public class TrafficJobsTest extends AppTestBase {

	/**
	 * These are the extra keys the traffic screens read for the area number and tab title; the map
	 * test reads the area with a default of -1, so a wrong key would show there.
	 */
	private static final String AREA_KEY = "AREA";
	private static final String TITLE_KEY = "tab_title_set_name";

	@After
	public void resetTrafficInfoResult() {
		// The result is static; failedTrafficInfoDrawsNothing sets it to 3, and without this reset
		// later tests would still see that state.
		IHighwayUtils.setResultByTrafficInfo(IHighwayUtils.DATA_GET_RESULT_OK);
	}

	// ---- helpers -------------------------------------------------------------------------

	private TrafficInfoActivity trafficTop() {
		launch();
		return topOf(TrafficInfoActivity.class);
	}

	/** Every text shown under a view, in order (button labels included). */
	private static List<String> texts(View v) {
		// Walks depth-first in child order. A TextView, including a Button, adds its own text and
		// is not descended into, and other non-group views add nothing.
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Loads trafficInfoApp.json (and sapaInfoApp.json) the way the area map does, through JsonManager. */
	private static void loadTrafficInfo(Activity screen, boolean sapa) {
		IHighwayDataStore store = IHighwayDataStore.getInstance();
		// Cleared first so the poll below waits for this load and not for a value left by an
		// earlier test or load.
		store.mTrafficInfoJSON = null;
		new JsonManager(screen).runDataLoader(JsonManager.JsonManagerId.TRAFFIC_INFO_JSON,
				"https://traffic-portal.example/datas/json/trafficInfoApp.json");
		settleUntil(() -> store.mTrafficInfoJSON != null);
		if (sapa) {
			store.mSapaInfoJSON = null;
			new JsonManager(screen).runDataLoader(JsonManager.JsonManagerId.SAPA_INFO_JSON,
					"https://traffic-portal.example/datas/json/sapaInfoApp.json");
			// The SA/PA data is loaded the same way, into its own field, only when sapa is true.
			settleUntil(() -> store.mSapaInfoJSON != null);
		}
	}

	/** Opens a child of the traffic tab as the area map does (same class, extras and id). */
	private <T extends Activity> T openChild(Activity from, Class<T> type, int area, String title) {
		// The class is resolved against the tab parent, because child screens are started through
		// the parent's startChildActivity.
		Intent intent = new Intent();
		intent.setClass(from.getParent(), type);
		// CLEAR_TOP with a per-class id means reopening the same class replaces the earlier
		// instance rather than stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(TITLE_KEY, title);
		intent.putExtra(AREA_KEY, area);
		((ParentTabActivity) from.getParent()).startChildActivity(type.getSimpleName(), intent);
		return topOf(type);
	}

	/**
	 * Opens the traffic top, loads only the traffic JSON, and then opens the text tab screen for
	 * the area.
	 */
	private TrafficTextInfoMainActivity mainList(int area) {
		TrafficInfoActivity top = trafficTop();
		loadTrafficInfo(top, false);
		TrafficTextInfoTabActivity tabs = openChild(top, TrafficTextInfoTabActivity.class, area, "交通規制情報");
		// The tab host's current activity is its first tab, which is assumed to be the main list;
		// the cast fails if it is not.
		return (TrafficTextInfoMainActivity) tabs.getCurrentActivity();
	}

	private static Button button(Activity list, int id, int index) {
		List<View> found = new ArrayList<>();
		collect(list.getWindow().getDecorView(), id, found);
		// Each row repeats the same button ids, so index picks the row in tree order; fewer
		// matches than index + 1 throws IndexOutOfBoundsException.
		return (Button) found.get(index);
	}

	private static void collect(View v, int id, List<View> out) {
		// Checks the view itself before its children, so matches come out in pre-order.
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	// ---- job 1: traffic top -------------------------------------------------------------

	@Test
	public void trafficTopShowsClosureCountsUpdateTimeAndBanner() {
		TrafficInfoActivity top = trafficTop();
		// stand-in: Hokkaido 2 closures, Tohoku 1, Kanto 1, Kyushu none
		assertEquals("2件", text(top, R.id.traffic_hokkaido_number_text));
		assertEquals("1件", text(top, R.id.traffic_touhoku_number_text));
		assertEquals("1件", text(top, R.id.traffic_kantou_number_text));
		assertEquals("0件", text(top, R.id.traffic_kyusyu_number_text));
		// the full-width space of "updated" becomes a line break
		assertTrue(text(top, R.id.traffic_updatedate_text).matches("\\d{4}/\\d\\d/\\d\\d\n\\d\\d:\\d\\d現在"));

		View banner = top.findViewById(R.id.banner);
		// The banner is loaded asynchronously and stays hidden until then.
		settleUntil(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		Intent link = nextStarted();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://roadinfo.example/SPAP/other/banner.html", link.getDataString());

		// an area button opens that area's map
		top.findViewById(R.id.traffic_kantou_button_image).performClick();
		TrafficInfoMapActivity map = topOf(TrafficInfoMapActivity.class);
		// Area numbers run 1 to 9 from north to south, so the Kanto button passes 4.
		assertEquals(4, map.getIntent().getIntExtra(AREA_KEY, -1));
		assertEquals("関東", map.getIntent().getStringExtra(TITLE_KEY));
	}

	@Test
	public void reloadThatFailsShowsToastAndClearsCounts() {
		TrafficInfoActivity top = trafficTop();
		// The failure is set only after the first load succeeded, so it hits the reload alone.
		StubServer.fail("/datas/json/trafficTop.json", 500);
		mMain.findViewById(R.id.tab_reload_icon).performClick();
		settleUntil(() -> "データの取得に失敗しました。".equals(lastToast()));
		// A failed reload blanks the counts to empty strings instead of keeping the old ones.
		assertEquals("", text(top, R.id.traffic_hokkaido_number_text));
		assertEquals(View.GONE, top.findViewById(R.id.banner).getVisibility());
	}

	// ---- job 2: important news ----------------------------------------------------------

	@Test
	public void importantNewsListsHeadersAndRowsAndOpensARow() {
		TrafficInfoActivity top = trafficTop();
		top.findViewById(R.id.icon_important_news).performClick();
		ImportantNewsListActivity news = topOf(ImportantNewsListActivity.class);
		ListView list = (ListView) news.findViewById(R.id.important_news_list);
		settleUntil(() -> list.getAdapter() != null);
		// two headers, three rows (stand-in news.tsv, area 0)
		assertEquals(5, list.getAdapter().getCount());
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("重要なお知らせ", ((TextView) header).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("重要年末年始の渋滞予測", ((TextView) row).getText().toString());
		// Headers are disabled so that a tap on them opens nothing.
		assertFalse(list.getAdapter().isEnabled(0));

		// Row 1 is the first news row; clicking it starts ACTION_VIEW on that row's page.
		list.performItemClick(row, 1, 0);
		assertEquals("https://news.example/SPAP/news/yearend.html", nextStarted().getDataString());
	}

	@Test
	public void areaNewsShowsItsRowsAndBadAreaOrFailureClosesTheScreen() {
		TrafficInfoActivity top = trafficTop();
		ParentTabActivity parent = (ParentTabActivity) top.getParent();
		// an area outside 1..9 that is not the top closes at once
		openNews(parent, 0);
		settle(200);
		// Closing the screen removes its id from the parent's list, so this shows area 0 closed
		// it.
		assertFalse(parent.getIdList().contains("ImportantNewsListActivity"));

		// a failed download shows the toast and closes
		StubServer.fail("/datas/json/notifyInfoArea01.json", 404);
		openNews(parent, 1);
		settleUntil(() -> "データの取得に失敗しました。".equals(lastToast()));
		// After the failure the screen closes and the traffic top returns to the top of the stack.
		settleUntil(() -> top() == top);

		openNews(parent, 4);
		ListView list = (ListView) topOf(ImportantNewsListActivity.class).findViewById(R.id.important_news_list);
		settleUntil(() -> list.getAdapter() != null);
		// 2 = one header + one row for area 4.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("関東のお知らせ", texts(list.getAdapter().getView(0, null, list)).get(0));
		assertEquals("工事東名道の車線規制", texts(list.getAdapter().getView(1, null, list)).get(0));
	}

	private static void openNews(ParentTabActivity parent, int area) {
		// A fixed id is used, the same one the test checks in getIdList, so each open replaces the
		// last.
		Intent intent = new Intent(parent, ImportantNewsListActivity.class);
		intent.putExtra(AREA_KEY, area);
		parent.startChildActivity("ImportantNewsListActivity", intent);
	}

	// ---- job 3: area text lists ---------------------------------------------------------

	@Test
	public void mainListShowsClosedRoadsWithTheirButtons() {
		TrafficTextInfoMainActivity main = mainList(1);
		List<String> shown = texts(main.findViewById(R.id.traffic_text_main_linear_layout));
		// stand-in area 1: two closures on 道央道, a chain restriction on 札樽道
		assertEquals("通行止", shown.get(0));
		assertEquals("▼ 道央道", shown.get(1));
		// The 11 texts cover two rows: the first has six, including the connect-IC button, and the
		// second has five without it, so that button appears only on rows that have connect-IC
		// data.
		assertEquals(List.of("札幌北IC～岩見沢IC", "上り", "雪", "解除メール", "工事状況", "接続IC情報",
				"岩見沢IC～旭川鷹栖IC", "下り", "事故", "解除メール", "工事状況"), shown.subList(2, 13));
		assertTrue(shown.contains("チェーン規制"));
		assertTrue(shown.contains("▼ 札樽道"));
		// The update time is shown by the tab screen, the main list's parent, and matches area 1's
		// updated field.
		assertEquals(IHighwayDataStore.getInstance().mTrafficInfoJSON.getTrafficInfoArea(1).updated,
				text(main.getParent(), R.id.kisei_update_time));

		// connect-IC opens its page
		button(main, R.id.connect_ic_info_button, 0).performClick();
		// The first connect-IC button opens its page directly, with no confirmation.
		assertEquals("https://ihighway.example/SPAP/cgi/connect_ic.cgi?serial=5001", nextStarted().getDataString());

		// work state: confirm, then its page
		button(main, R.id.work_state_button, 1).performClick();
		// The work-state button shows a confirmation first; 200 ms lets the dialog appear.
		settle(200);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("工事状況のページを表示します。よろしいですか？", shadowOf(confirm).getMessage().toString());
		// Only the positive answer starts the work-state page.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);
		assertEquals("https://traffic-portal.example/SPAP/cgi/kisei_detail.cgi?ln=1010&serial=5002",
				nextStarted().getDataString());
	}

	@Test
	public void listsWithoutTheirKindsShowTheNoInformationText() {
		// stand-in area 8 has only a booth restriction: none in the main list, one in the other list
		TrafficTextInfoMainActivity main = mainList(8);
		assertEquals(List.of("現在、通行止・規制・渋滞情報はありません。"),
				texts(main.findViewById(R.id.traffic_text_main_linear_layout)));
		TrafficTextInfoTabActivity tabs = (TrafficTextInfoTabActivity) main.getParent();
		// Tab 1 is the other-restrictions list, which is built when the tab is selected.
		tabs.getTabHost().setCurrentTab(1);
		settle(100);
		Activity other = tabs.getCurrentActivity();
		List<String> otherShown = texts(other.findViewById(R.id.traffic_text_other_linear_layout));
		assertEquals(List.of("ブース規制", "▼ 松山道", "西条IC～松山IC"), otherShown.subList(0, 3));

		// area 6 has nothing the rain list shows, area 7 nothing the winter list shows
		Activity rain = openChild(tabs, TrafficTextInfoRainActivity.class, 6, "大雨");
		assertEquals(List.of("現在、大雨による規制情報はありません。"),
				texts(rain.findViewById(R.id.traffic_text_rain_linear_layout)));
		// openChild resolves against rain's parent, so windows can be chained from any child of
		// the tab.
		Activity winter = openChild(rain, TrafficTextInfoWinterActivity.class, 7, "冬期");
		assertEquals(List.of("現在、冬期の規制情報はありません。"),
				texts(winter.findViewById(R.id.traffic_text_winter_linear_layout)));
	}

	@Test
	public void rainAndWinterListsShowTheirKinds() {
		TrafficInfoActivity top = trafficTop();
		loadTrafficInfo(top, false);
		Activity rain = openChild(top, TrafficTextInfoRainActivity.class, 9, "大雨");
		assertEquals(List.of("冠水注意", "▼ 九州道", "鳥栖IC～熊本IC"),
				texts(rain.findViewById(R.id.traffic_text_rain_linear_layout)));
		Activity winter = openChild(rain, TrafficTextInfoWinterActivity.class, 1, "冬期");
		List<String> shown = texts(winter.findViewById(R.id.traffic_text_winter_linear_layout));
		// Only membership is checked here, not order, because the winter list mixes several kinds.
		assertTrue(shown.containsAll(List.of("通行止", "チェーン規制", "除雪", "札幌JCT～札幌北IC")));
		// The winter screen carries its own update time view, unlike the main list, which uses its
		// parent's.
		assertFalse(text(winter, R.id.kisei_update_time).isEmpty());
	}

	@Test
	public void failedTrafficInfoDrawsNothing() {
		// Any result other than DATA_GET_RESULT_OK, set before the list is built, makes it draw no
		// rows and not even the no-information text.
		IHighwayUtils.setResultByTrafficInfo(3);
		TrafficTextInfoMainActivity main = mainList(1);
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.traffic_text_main_linear_layout)).getChildCount());
	}

	// ---- job 3: reset mail ----------------------------------------------------------------

	@Test
	public void resetMailAutoLogsInThenRegistersAndWhenLoggedInSendsDirectly() {
		TrafficTextInfoMainActivity main = mainList(1);
		IHighwayPreferences.setLoginEmailAddress(main, "user@ihighway.example");
		IHighwayPreferences.setLoginPassword(main, "password1");
		// Auto-login is on but the login status is not set, so the click first logs in with the
		// stored credentials and then registers the mail.
		IHighwayPreferences.setAutoLoginPrefs(main, true);

		button(main, R.id.reset_mail_button, 0).performClick();
		AlertDialog ok = resultDialog();
		assertEquals("規制が解除されたときにメールでお知らせします。", shadowOf(ok).getMessage().toString());
		// The flow leaves the login status on, which the second click relies on.
		assertTrue(IHighwayPreferences.isLoginStatus(main));
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(100);

		// Logged in with auto-login off: sent directly; OK removed the old dialog, so a new one shows.
		IHighwayPreferences.setAutoLoginPrefs(main, false);
		// Clears Robolectric's record of the latest alert dialog, so resultDialog cannot return
		// the dialog from the first round.
		ShadowAlertDialog.reset();
		button(main, R.id.reset_mail_button, 1).performClick();
		AlertDialog next = resultDialog();
		assertNotSame(ok, next);
		assertEquals("規制が解除されたときにメールでお知らせします。", shadowOf(next).getMessage().toString());
	}

	/** The result dialog (not the progress dialog) once it shows. */
	private static AlertDialog resultDialog() {
		settleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so the latest alert dialog may be the progress
			// indicator; only a showing non-progress dialog counts.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void resetMailWithoutLoginOpensMyRouteTop() {
		TrafficTextInfoMainActivity main = mainList(1);
		// With auto-login off and no login status, there is nothing to log in with, so the click
		// goes to the My Route top with not_login_flag.
		IHighwayPreferences.setAutoLoginPrefs(main, false);
		button(main, R.id.reset_mail_button, 0).performClick();
		MyRouteTopActivity myroute = topOf(MyRouteTopActivity.class);
		assertTrue(myroute.getIntent().getBooleanExtra("not_login_flag", false));
	}

	@Test
	public void resetMailAnsweredNotLoginDropsTheLoginAndOpensMyRouteTop() {
		TrafficTextInfoMainActivity main = mainList(1);
		// the app thinks it is logged in, but the stand-in has no session for it
		IHighwayPreferences.setLoginStatus(main, true);
		button(main, R.id.reset_mail_button, 0).performClick();
		MyRouteTopActivity myroute = topOf(MyRouteTopActivity.class);
		assertTrue(myroute.getIntent().getBooleanExtra("not_login_flag", false));
		// That answer clears the local login status and shows the failure toast on the way to the
		// My Route top.
		assertFalse(IHighwayPreferences.isLoginStatus(main));
		assertEquals("規制解除メールの登録に失敗しました。", lastToast());
	}

	// ---- job 4: dialogs of TrafficInfoUtils ---------------------------------------------

	@Test
	public void restrictionsDialogListsClosuresRampsAndSapaWithTheirLinks() {
		TrafficInfoActivity top = trafficTop();
		loadTrafficInfo(top, true);
		IHighwayDataStore store = IHighwayDataStore.getInstance();
		// Builds one closure entry per info per road in area 4's "closed" section, with area code
		// "04" and the CLOSED kind.
		List<TrafficRestrictionInfo> closed = new ArrayList<>();
		for (TrafficInfoJSON.Road road : ((TrafficInfoJSON.Closed) store.mTrafficInfoJSON.getInAreaMap(4).get("closed")).roadList) {
			for (TrafficInfoJSON.Info info : road.getInfo()) {
				closed.add(new TrafficRestrictionInfo("04", IHighwayUtils.Restriction.CLOSED, road, info));
			}
		}
		List<RampRestrictionInfo> ramps = new ArrayList<>();
		for (TrafficInfoJSON.RampRoad road : ((TrafficInfoJSON.Ramp) store.mTrafficInfoJSON.getInAreaMap(4).get("ramp")).rampRoadList) {
			// Each ramp road contributes only its first IC.
			ramps.add(new RampRestrictionInfo("04", IHighwayUtils.Restriction.RAMP, road.roadName, road.ic.get(0)));
		}
		List<SapaRestrictionInfo> sapa = new ArrayList<>();
		// Takes the second SA/PA of area 4, index 1, which has both direction buttons.
		sapa.add(new SapaRestrictionInfo("04", store.mSapaInfoJSON.getSapaList(4).get(1)));

		Dialog dialog = TrafficInfoUtils.createRestrictionsDialog(top.getParent(), IHighwayUtils.normal_restrictions,
				closed, ramps, sapa);
		dialog.show();
		settle(100);
		List<String> shown = texts(dialog.findViewById(R.id.traffic_restrictions_dialog_linear));
		// The dialog lists sections in fixed order: closures, ramps, then SA/PA. Each section has
		// a heading, a road line, and that road's rows.
		assertEquals(List.of("通行止", "▼ 東名道", "横浜町田IC～厚木IC", "上り", "事故",
				"ランプ閉鎖", "▼ 東名道", "東名川崎IC 入口閉鎖", "上り", "工事",
				"SA・PA", "▼ 東名道", "海老名SA", "東京方面", "名古屋方面"), shown);
		Button down = findButton(dialog.findViewById(R.id.traffic_restrictions_dialog_linear), "名古屋方面");
		// A direction button closes the dialog and then opens that direction's page.
		down.performClick();
		assertFalse(dialog.isShowing());
		assertTrue(nextStarted().getDataString().endsWith("_down.html"));

		// nothing to show: no dialog
		assertNull(TrafficInfoUtils.createRestrictionsDialog(top.getParent(), IHighwayUtils.normal_restrictions,
				new ArrayList<>(), null, null));
	}

	private static Button findButton(View v, String label) {
		// Returns the first match in pre-order, or null when no Button carries the label.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void forecastDialogsOpenTheForecastPageInTheTab() {
		TrafficInfoActivity top = trafficTop();
		loadTrafficInfo(top, false);
		TrafficInfoJSON.Forecast snow = ((TrafficInfoJSON.ForecastInfoBase) IHighwayDataStore.getInstance()
				.mTrafficInfoJSON.getInAreaMap(1).get("snowforecast")).list.get(0);
		AlertDialog dialog = (AlertDialog) TrafficInfoUtils.createSnowForecasetDialog(top.getParent(), snow);
		dialog.show();
		settle(100);
		assertEquals("札幌北注意報", shadowOf(dialog).getTitle().toString());
		assertEquals("天気：雪道央", text(dialog, R.id.traffic_snow_forecast_dialog_weather));
		assertEquals("路面：圧雪10cm", text(dialog, R.id.traffic_snow_forecast_dialog_road_surface));
		assertEquals("注意：明朝まで降雪", text(dialog, R.id.traffic_snow_forecast_dialog_note));
		// The negative button opens the forecast page in WebViewActivity inside the tab, passing
		// the address as the help_web_string extra.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		WebViewActivity web = topOf(WebViewActivity.class);
		assertEquals("https://traffic-info.example/SPAP/cgi/winterForecast.fcgi?lclid=10102",
				web.getIntent().getStringExtra("help_web_string"));

		TrafficInfoJSON.Forecast rain = ((TrafficInfoJSON.ForecastInfoBase) IHighwayDataStore.getInstance()
				.mTrafficInfoJSON.getInAreaMap(9).get("rainforecast")).list.get(0);
		AlertDialog rainDialog = (AlertDialog) TrafficInfoUtils.createRainForecasetDialog(top.getParent(), rain);
		rainDialog.show();
		settle(100);
		assertEquals("鳥栖", shadowOf(rainDialog).getTitle().toString());
		rainDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("https://traffic-info.example/SPAP/cgi/rainForecast.fcgi?lclid=90102",
				topOf(WebViewActivity.class).getIntent().getStringExtra("help_web_string"));
	}

	private static String text(Dialog d, int id) {
		// The cast throws if the id is missing or is not a TextView; this overload serves dialogs,
		// and activities use the inherited text helper.
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
