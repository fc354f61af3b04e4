/*
 * Exercises the search tab against StubServer: route search with ICs picked from lists, typed by
 * name or taken from saved history, the route result screen's actions, and road traffic by area
 * and road. Each step goes through a helper that taps a view or a list item and then settles the
 * looper; results are read by walking the view tree (texts, find, radios) or by asking a list
 * adapter for a fresh row view. Search history and login state live in IHighwayPreferences, which
 * the tests write directly and the screens read, so they decide what history lists and whether
 * registering logs in first or opens My Route. New screens are always taken with topOf right after
 * the tap that pushes them.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import stub.StubServer;

/** Search tab: route search by list, by name and from history, the route result, road traffic. */
public class SearchJobsTest extends AppTestBase {

	@Test
	public void listSearchShowsTheComputedTollAndDistanceAndIsKeptInHistory() {
		SearchDecideStartEndIcActivity decide = openIcMenu(R.id.search_select_ic_list_button, SearchDecideStartEndIcActivity.class);
		// Starting with no ICs chosen only shows the input-check toast; no search is made.
		click(decide, R.id.search_startend_start_button);
		assertEquals(str(R.string.search_ic_list_input_check), ShadowToast.getTextOfLatestToast());

		// Each pick walks area, road and IC list screens, then waits for the route screen to show
		// the chosen name.
		pickIc(decide, R.id.select_start_ic_button, "東京");
		pickIc(decide, R.id.select_end_ic_button, "厚木");
		assertEquals(str(R.string.search_check_condition_note), text(decide, R.id.search_inputname_note_text));
		// Item 3 of the car type dialog is the one the button then shows as 大型車.
		chooseCarType(decide, 3);
		assertEquals("大型車", text(decide, R.id.select_car_type_button));
		click(decide, R.id.search_startend_start_button);

		// 230 + 40.59 yen/km x 35.0 km, to 10 yen; the jam on the way down is listed.
		View row = resultRow(0);
		// 40.59 x 35.0 = 1420.65, plus 230 gives 1650.65, which to 10 yen is 1650; the row text
		// keeps its fixed spacing between car type, fare and distance.
		assertEquals("大型車  1650円     距離  35.0km", text(row, R.id.s_row_charge_route));
		assertEquals("東京→東名道→厚木", text(row, R.id.s_row_route));
		assertTrue(texts(row.findViewById(R.id.reg_jam_linear_layout)).containsAll(Arrays.asList("渋滞", "▼ 東名道", "東京IC～横浜町田IC")));
		// History keeps names as start:end, written when the result is shown.
		assertEquals(Arrays.asList("東京:厚木"), IHighwayPreferences.getSearchHistoryIcName(mMain));
	}

	@Test
	public void nameSearchOffersTheCandidatesAndSearchesTheChosenOnes() {
		SearchSelectIcNameActivity name = openIcMenu(R.id.search_select_ic_name_button, SearchSelectIcNameActivity.class);
		((EditText) name.findViewById(R.id.start_ic_input_name)).setText("東京");
		// With only the start name typed, the name-input check toast appears and the screen stays.
		click(name, R.id.search_startend_start_button);
		assertEquals(str(R.string.search_ic_name_input_check), ShadowToast.getTextOfLatestToast());

		((EditText) name.findViewById(R.id.end_ic_input_name)).setText("厚木");
		chooseCarType(name, 3);
		click(name, R.id.search_startend_start_button);
		SearchSelectIcNameResultActivity result = topOf(SearchSelectIcNameResultActivity.class);
		// The candidate lists are built after a server answer, so the test waits for the start
		// list to exist.
		settleUntil(() -> result.findViewById(R.id.start_ic_list) != null);
		List<RadioButton> start = radios(result.findViewById(R.id.start_ic_list));
		List<RadioButton> end = radios(result.findViewById(R.id.end_ic_list));
		// Each label is the IC name with its road in brackets, padded with spaces; 東京 has two
		// candidates, 厚木 one, and the first start candidate is checked by default.
		assertEquals(Arrays.asList(" 東京 (東名道) ", " 東京 (環状線) ", " 厚木 (東名道) "),
				Arrays.asList(start.get(0).getText().toString(), start.get(1).getText().toString(), end.get(0).getText().toString()));
		assertEquals(3, start.size() + end.size());
		assertTrue(start.get(0).isChecked());

		// Choosing the second start candidate unchecks the first, so one start IC is ever checked.
		start.get(1).performClick();
		assertFalse(start.get(0).isChecked());
		ViewGroup endList = result.findViewById(R.id.end_ic_list);
		((ViewGroup) endList.getChildAt(endList.getChildCount() - 1)).getChildAt(0).performClick();
		View row = resultRow(0);
		// The result's start name is the candidate label without its leading space.
		assertEquals("東京 (環状線) ", text(topOf(SearchResultFromIcActivity.class), R.id.search_result_start_ic_name));
		assertEquals("大型車  1650円     距離  35.0km", text(row, R.id.s_row_charge_route));
	}

	@Test
	public void nameSearchWithoutCandidatesSaysSoInGray() {
		SearchSelectIcNameActivity name = openIcMenu(R.id.search_select_ic_name_button, SearchSelectIcNameActivity.class);
		((EditText) name.findViewById(R.id.start_ic_input_name)).setText("東京");
		((EditText) name.findViewById(R.id.end_ic_input_name)).setText("存在しないIC");
		click(name, R.id.search_startend_start_button);
		SearchSelectIcNameResultActivity result = topOf(SearchSelectIcNameResultActivity.class);
		// The message appears after the search answer, so the test waits until any visible text
		// exists before looking for it.
		settleUntil(() -> !texts(result.getWindow().getDecorView()).isEmpty());
		TextView message = (TextView) find(result.getWindow().getDecorView(), str(R.string.search_result_failure));
		assertEquals(color(R.color.not_data_gray), message.getCurrentTextColor());
	}

	@Test
	public void historyKeepsTheLastTenNewestFirstAndARowSearchesAgain() {
		SearchSelectHistoryActivity history = openIcMenu(R.id.search_select_ic_history_button, SearchSelectHistoryActivity.class);
		// With no history the list has a single row whose arrow field carries the no-history
		// message in gray.
		View empty = adapterRow(history, R.id.search_history_list, 0);
		assertEquals(str(R.string.search_no_ic_history), text(empty, R.id.history_yajirushi));
		assertEquals(color(R.color.not_data_gray), ((TextView) empty.findViewById(R.id.history_yajirushi)).getCurrentTextColor());

		// The writer of the result screen: ten slots, a repeat moves to the front, the oldest drops out.
		IHighwayPreferences.addSearchHistoryIcName(mMain, "東京:厚木", "40101:40104");
		for (int i = 1; i <= 9; i++) {
			IHighwayPreferences.addSearchHistoryIcName(mMain, "A" + i + ":B" + i, i + ":" + i);
		}
		// After the loop the list is A9 to A1 then 東京:厚木; adding 東京:厚木 again moves it to the
		// front, and A10 then pushes A1 out, giving the ten entries asserted below.
		IHighwayPreferences.addSearchHistoryIcName(mMain, "東京:厚木", "40101:40104");
		IHighwayPreferences.addSearchHistoryIcName(mMain, "A10:B10", "10:10");
		assertEquals(Arrays.asList("A10:B10", "東京:厚木", "A9:B9", "A8:B8", "A7:B7", "A6:B6", "A5:B5", "A4:B4", "A3:B3", "A2:B2"),
				IHighwayPreferences.getSearchHistoryIcName(mMain));

		// Back: Robolectric's finish() does not reach the parent, so the parent's part is called as the framework would.
		((ParentTabActivity) history.getParent()).finishFromChild(history);
		// Reopening the history screen rebuilds its list from preferences, so it shows all ten
		// entries.
		click(topOf(SearchIcActivity.class), R.id.search_select_ic_history_button);
		history = topOf(SearchSelectHistoryActivity.class);
		ListView list = history.findViewById(R.id.search_history_list);
		assertEquals(10, list.getAdapter().getCount());
		// Row 1 is 東京→厚木, since A10:B10 was added last.
		View row = adapterRow(history, R.id.search_history_list, 1);
		assertEquals("東京→厚木", text(row, R.id.history_start) + text(row, R.id.history_yajirushi) + text(row, R.id.history_end));
		// The tap opens the route screen with both ICs fixed: their buttons are disabled and the
		// name note is hidden.
		list.performItemClick(row, 1, 1);

		SearchDecideStartEndIcActivity decide = topOf(SearchDecideStartEndIcActivity.class);
		Button startIc = decide.findViewById(R.id.select_start_ic_button);
		assertEquals("東京", startIc.getText().toString());
		assertFalse(startIc.isEnabled() || decide.findViewById(R.id.select_end_ic_button).isEnabled());
		assertEquals(View.GONE, decide.findViewById(R.id.search_inputname_note_text).getVisibility());
		// Same ICs and distance as the list search, but with the car type saved at start, so the
		// fare is 1010 yen instead of 1650.
		click(decide, R.id.search_startend_start_button);
		// The car type saved at start-up (the stand-in's default).
		assertEquals("普通車  1010円     距離  35.0km", text(resultRow(0), R.id.s_row_charge_route));
	}

	@Test
	public void routeResultSwapsDirectionLinksDiscountsRegistersAndSetsResetMail() {
		// History is seeded directly so the route can be reached in two taps from the history
		// menu.
		IHighwayPreferences.addSearchHistoryIcName(RuntimeEnvironment.getApplication(), "東京:厚木", "40101:40104");
		SearchSelectHistoryActivity history = openIcMenu(R.id.search_select_ic_history_button, SearchSelectHistoryActivity.class);
		ListView list = history.findViewById(R.id.search_history_list);
		list.performItemClick(adapterRow(history, R.id.search_history_list, 0), 0, 0);
		click(topOf(SearchDecideStartEndIcActivity.class), R.id.search_startend_start_button);
		// Called only to wait until the result list is visible before the result screen is used.
		resultRow(0);
		SearchResultFromIcActivity result = topOf(SearchResultFromIcActivity.class);

		// The discount button hands its page to an outside browser.
		click(result, R.id.btn_waribiki);
		Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://roadinfo.example/SPAP/other/discount.html", link.getDataString());

		// Up the road, the accident closure between 横浜町田 and 厚木 lies on the way.
		click(result, R.id.btn_opposite_route);
		// The opposite route is loaded again from the server, so the test waits until the closure
		// text appears in the first row.
		settleUntil(() -> texts(resultRow(0)).contains("通行止"));
		assertEquals("厚木", text(result, R.id.search_result_start_ic_name));
		View row = resultRow(0);
		// The row on the closed route carries a work state button.
		assertNotNull(row.findViewById(R.id.work_state_button));

		// Logged out with auto-login on: it logs in, then registers the route.
		IHighwayPreferences.setLoginEmailAddress(mMain, "user@ihighway.example");
		IHighwayPreferences.setLoginPassword(mMain, "password1");
		IHighwayPreferences.setAutoLoginPrefs(mMain, true);
		IHighwayPreferences.setLoginStatus(mMain, false);
		// With auto-login on and the stored address and password, registering logs in first, then
		// sends the route, and the success toast appears.
		row.findViewById(R.id.s_row_result_reg).performClick();
		settleUntil(() -> str(R.string.search_sending_myroute_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(IHighwayPreferences.isLoginStatus(mMain));

		// Reset mail uses the login just made; String.valueOf turns a missing message into text
		// that never matches, so polling goes on.
		row.findViewById(R.id.reset_mail_button).performClick();
		settleUntil(() -> str(R.string.traff_reset_mail_setting_ok).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// Logged out without auto-login: the My Route top opens in this tab.
		IHighwayPreferences.setAutoLoginPrefs(mMain, false);
		IHighwayPreferences.setLoginStatus(mMain, false);
		row.findViewById(R.id.s_row_result_reg).performClick();
		// With auto-login off, registering sends the user to the My Route top inside the tab,
		// flagged as not logged in.
		assertTrue(topOf(MyRouteTopActivity.class).getIntent().getBooleanExtra("not_login_flag", false));
	}

	@Test
	public void roadTrafficShowsRestrictionsOtherInfoAndTheTimeTableWithLinks() {
		launch();
		// tab(2) returns the search tab's screen, where the road condition entry starts the area,
		// road and result chain.
		adapterClick(tab(2), R.id.search_list, str(R.string.search_condition_road));
		adapterClick(topOf(SearchSelectAreaActivity.class), R.id.search_area_list, "関東");
		adapterClick(topOf(SearchSelectRoadActivity.class), R.id.search_road_list, "東名道");
		SearchForRoadResultActivity road = topOf(SearchForRoadResultActivity.class);
		// The road result holds its own tabs; its current child is the restrictions tab.
		Activity traffic = road.getCurrentActivity();
		// Restrictions load from the server, so the test waits for any visible text in the list.
		settleUntil(() -> !texts(traffic.findViewById(R.id.search_road_linear_layout)).isEmpty());
		assertTrue(texts(traffic.findViewById(R.id.search_road_linear_layout)).containsAll(Arrays.asList(
				"通行止", "横浜町田IC～厚木IC", "事故", "ランプ閉鎖", "東名川崎IC", "渋滞", "東京IC～横浜町田IC")));
		// Reset mail on the closed road, logging in first (auto-login on).
		IHighwayPreferences.setLoginEmailAddress(mMain, "user@ihighway.example");
		IHighwayPreferences.setLoginPassword(mMain, "password1");
		IHighwayPreferences.setAutoLoginPrefs(mMain, true);
		// Reset mail on the closed road logs in first, as auto-login is on and the user is logged
		// out.
		traffic.findViewById(R.id.reset_mail_button).performClick();
		settleUntil(() -> str(R.string.traff_reset_mail_setting_ok).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(IHighwayPreferences.isLoginStatus(mMain));

		// Tab 1 holds other traffic information; this road has none, so only the no-data message
		// shows.
		road.getTabHost().setCurrentTab(1);
		settle(200);
		assertEquals(Arrays.asList(str(R.string.search_no_etc_traffic_info)), texts(road.getCurrentActivity().findViewById(R.id.search_road_linear_layout_etc)));

		// Tab 2 is the time table: the up direction lists ICs from 厚木 towards 東京 with the closure
		// and section times, ending in a link to the ring road.
		road.getTabHost().setCurrentTab(2);
		settle(200);
		Activity time = road.getCurrentActivity();
		assertEquals("東名道 上り", text(time, R.id.search_result_road_up_down));
		assertEquals(Arrays.asList("厚木", "通行止", "横浜町田", "9分", "東名川崎", "6分", "東京", "環状線（外回り）"),
				texts(time.findViewById(R.id.search_road_linear_layout_time)));
		// The button offers the other direction; pressing it swaps both the heading and the label.
		assertEquals(str(R.string.search_result_down_road_btn), text(time, R.id.search_result_road_up_down_button));
		click(time, R.id.search_result_road_up_down_button);
		assertEquals("東名道 下り", text(time, R.id.search_result_road_up_down));
		assertEquals(str(R.string.search_result_up_road_btn), text(time, R.id.search_result_road_up_down_button));

		// The link opens the ring road on its time tab, outer direction; the inner one is offered.
		find(time.findViewById(R.id.search_road_linear_layout_time), "環状線（外回り）").performClick();
		// The link pushes a new road result screen, so the test waits for a top screen that is not
		// the first one.
		settleUntil(() -> top() instanceof SearchForRoadResultActivity && top() != road);
		SearchForRoadResultActivity ring = (SearchForRoadResultActivity) top();
		Activity ringTime = ring.getCurrentActivity();
		// The heading changes once the ring road data loads; the button then offers the inner
		// direction.
		settleUntil(() -> "環状線 外回り".equals(text(ringTime, R.id.search_result_road_up_down)));
		assertEquals(str(R.string.search_result_inner_direction_btn), text(ringTime, R.id.search_result_road_up_down_button));
		ring.getTabHost().setCurrentTab(1);
		settle(200);
		// The ring road's other-information tab lists its lane restrictions.
		assertTrue(texts(ring.getCurrentActivity().findViewById(R.id.search_road_linear_layout_etc)).containsAll(Arrays.asList("車線規制", "第一車線規制")));
	}

	@Test
	public void roadTrafficThatCannotBeReadSaysSoInGray() {
		// The stub fails this road's restriction file, so the internal download toast is expected.
		StubServer.fail("/SPAP/xml/kisei4_401.xml", 200);
		launch();
		adapterClick(tab(2), R.id.search_list, str(R.string.search_condition_road));
		adapterClick(topOf(SearchSelectAreaActivity.class), R.id.search_area_list, "関東");
		adapterClick(topOf(SearchSelectRoadActivity.class), R.id.search_road_list, "東名道");
		SearchForRoadResultActivity road = topOf(SearchForRoadResultActivity.class);
		settleUntil(() -> str(R.string.ihighway_fail_download_internal).equals(ShadowToast.getTextOfLatestToast()));
		road.getTabHost().setCurrentTab(2);
		settle(200);
		// With the data unread, the time tab shows only the no-time message in gray.
		TextView none = (TextView) find(road.getCurrentActivity().findViewById(R.id.search_road_linear_layout_time), str(R.string.search_no_time_traffic_info));
		assertEquals(color(R.color.not_data_gray), none.getCurrentTextColor());
	}

	// --- helpers ---

	private <T extends Activity> T openIcMenu(int button, Class<T> screen) {
		// Every IC search starts from a fresh launch, the search tab and its IC condition entry.
		launch();
		adapterClick(tab(2), R.id.search_list, str(R.string.search_condition_ic));
		click(topOf(SearchIcActivity.class), button);
		return topOf(screen);
	}

	/** Area 関東, road 東名道, then the IC: the route screen gets the IC back. */
	private void pickIc(SearchDecideStartEndIcActivity decide, int button, String ic) {
		click(decide, button);
		SearchSelectAreaActivity area = topOf(SearchSelectAreaActivity.class);
		// The area list gets its adapter after loading, and adapterClick reads the adapter at
		// once, so the test waits for it first.
		settleUntil(() -> ((ListView) area.findViewById(R.id.search_area_list)).getAdapter() != null);
		adapterClick(area, R.id.search_area_list, "関東");
		adapterClick(topOf(SearchSelectRoadActivity.class), R.id.search_road_list, "東名道");
		adapterClick(topOf(SearchSelectIcListActivity.class), R.id.search_ic_listview, ic);
		// Waits until the route screen is back on top and its button shows the chosen IC name.
		settleUntil(() -> top() == decide && ic.equals(text(decide, button)));
	}

	private void chooseCarType(Activity screen, int index) {
		click(screen, R.id.select_car_type_button);
		// The latest dialog is the car type list just opened; clickOnItem selects an entry and the
		// positive button confirms it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
	}

	private View resultRow(int position) {
		SearchResultFromIcActivity result = topOf(SearchResultFromIcActivity.class);
		ListView list = result.findViewById(R.id.s_result_info_list);
		// The list stays hidden until the result is loaded; getView with no recycled view builds a
		// new row from the adapter, so positions off screen can be read too.
		settleUntil(() -> list.getVisibility() == View.VISIBLE);
		return list.getAdapter().getView(position, null, list);
	}

	private static View adapterRow(Activity screen, int listId, int position) {
		ListView list = screen.findViewById(listId);
		// Unlike resultRow this does not wait, so the list's adapter must already be set.
		return list.getAdapter().getView(position, null, list);
	}

	private static void adapterClick(Activity screen, int listId, String item) {
		ListView list = screen.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are matched by equals with the label, so this works only for adapters whose
			// items are the shown Strings; the position is also passed as the id.
			if (item.equals(adapter.getItem(i))) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				settle(100);
				return;
			}
		}
		// A missing label fails the test at once instead of leaving the previous screen on top.
		throw new AssertionError(item + " not listed");
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		settle(100);
	}

	/** The texts of the visible TextViews (not buttons) under a view, in order. */
	private static List<String> texts(View view) {
		List<String> list = new ArrayList<>();
		// Buttons are left out so labels do not mix with data; a hidden TextView is skipped, but a
		// hidden group is still walked, so its visible children count.
		if (view instanceof TextView && !(view instanceof Button) && view.getVisibility() == View.VISIBLE) {
			list.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return list;
	}

	private static View find(View view, String text) {
		// Depth first and the first match wins; unlike texts, buttons and hidden views match too.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<RadioButton> radios(View view) {
		List<RadioButton> list = new ArrayList<>();
		// Collected depth first in layout order, so index 0 is the first candidate shown.
		if (view instanceof RadioButton) {
			list.add((RadioButton) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				list.addAll(radios(((ViewGroup) view).getChildAt(i)));
			}
		}
		return list;
	}

	private static String str(int id) {
		// Strings are resolved through the application, so no screen needs to be open.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static int color(int id) {
		// Colors are resolved through the application's resources with the one-argument getColor.
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}
}
