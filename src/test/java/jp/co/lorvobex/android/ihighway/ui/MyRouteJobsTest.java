/*
 * Drives the My Route tab through its screens while StubServer answers login, route list,
 * registration, mail setting and account requests. Tests begin at loginScreen(), which launches
 * the app, opens tab 3 and presses login on MyRouteTopActivity; screens then run as children of a
 * ParentTabActivity, and going back always goes through that group's onBackPressed. The helpers
 * keep timing steady: click() asserts the view is enabled and settles 300 ms, rows() waits until
 * the list's adapter has an exact row count, and toast() waits for a toast, returns its text and
 * resets ShadowToast. The USER account starts with one route and the SECOND account with two.
 */
package jp.co.lorvobex.android.ihighway.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.lorvobex.android.ihighway.AppTestBase;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.ui.timepicker.IncrementTimePickerDialog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import stub.StubServer;

/** The My Route tab (tab index 3) against the stand-in: login, routes, register, mail settings, account changes. */
public class MyRouteJobsTest extends AppTestBase {

	/**
	 * The first account, with one route (rows(list, 1) after its login).
	 */
	private static final String USER = "user@ihighway.example";
	private static final String PASS = "password1";
	/**
	 * The second account, with two routes at the start.
	 */
	private static final String SECOND = "second@ihighway.example";
	private static final String SECOND_PASS = "secret22";

	private MyRouteNotLoginActivity loginScreen() {
		launch();
		tab(3);
		// The top screen's login button opens the input screen, not the login itself.
		click(topOf(MyRouteTopActivity.class), R.id.user_login_button);
		return topOf(MyRouteNotLoginActivity.class);
	}

	private MyRouteActivity login(MyRouteNotLoginActivity nl, String email, String password) {
		// Both fields are filled before the button is pressed, because click() fails if the button
		// is still disabled.
		type(nl, R.id.edit_email, email);
		type(nl, R.id.edit_pasword, password);
		click(nl, R.id.user_login_button);
		return topOf(MyRouteActivity.class);
	}

	/** The list's rows once it is downloaded (the adapter is replaced on each download). */
	private static ListView rows(Activity list, int count) {
		ListView lv = (ListView) list.findViewById(R.id.route_info_list);
		// The adapter is replaced on each download, so the test waits on the adapter's exact
		// count; an earlier adapter with a different count keeps it waiting.
		settleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		return lv;
	}

	private static View row(ListView lv, int i) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
		// off screen can be checked too.
		return lv.getAdapter().getView(i, null, lv);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	private static void click(View v) {
		// Fails at once on a disabled view rather than sending a click that does nothing.
		assertTrue(v.isEnabled());
		v.performClick();
		// Settling lets the click's handlers and any StubServer reply run before the next step.
		settle(300);
	}

	/** Clicks the row of a settings menu (MyRouteChangeVariousSetActivity) by its text. */
	private static void clickRow(Activity a, int parentId, int textId) {
		ViewGroup g = (ViewGroup) a.findViewById(parentId);
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			// The row's whole text must equal the string resource exactly.
			if (v instanceof TextView && ((TextView) v).getText().toString().equals(a.getString(textId))) {
				click(v);
				return;
			}
		}
		throw new AssertionError("no row " + a.getString(textId));
	}

	private static void answer(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is still open can be answered.
		assertTrue(d.isShowing());
		d.getButton(which).performClick();
		settle(300);
	}

	private static String toast() {
		settleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		String t = ShadowToast.getTextOfLatestToast().toString();
		// Resetting ShadowToast makes the next toast() call wait for a newer toast instead of
		// returning this one again.
		ShadowToast.reset();
		return t;
	}

	private static void blur(EditText e) {
		// Calls the field's focus listener directly, as losing focus would; the field checks and
		// reformats its value there, and a field without a listener throws here.
		e.getOnFocusChangeListener().onFocusChange(e, false);
	}

	@Test
	public void loginChecksInputThenServer() {
		MyRouteNotLoginActivity nl = loginScreen();
		View button = nl.findViewById(R.id.user_login_button);
		type(nl, R.id.edit_email, USER);
		// Five characters keep the button disabled, while nine enable it; the address format is
		// checked only on the click.
		type(nl, R.id.edit_pasword, "12345");
		assertFalse(button.isEnabled());
		type(nl, R.id.edit_pasword, "wrongpass");
		assertTrue(button.isEnabled());
		// An address without "@" passes the enable check but fails on the click with the input-NG
		// toast, before any request is sent.
		type(nl, R.id.edit_email, "user.ihighway.example");
		click(button);
		assertEquals(nl.getString(R.string.myroute_mail_address_input_NG), toast());
		type(nl, R.id.edit_email, USER);
		click(button);
		// A wrong password reaches the server, and its message is shown as it is, with the login
		// status left off.
		assertEquals("メールアドレスまたはパスワードが違います。", toast());
		assertFalse(IHighwayPreferences.isLoginStatus(nl));

		MyRouteActivity list = login(nl, USER, PASS);
		// A successful login stores the status and the password in IHighwayPreferences.
		ListView lv = rows(list, 1);
		assertTrue(IHighwayPreferences.isLoginStatus(list));
		assertEquals(PASS, IHighwayPreferences.getLoginPassword(list));
		assertEquals("マイルート1", text(row(lv, 0), R.id.row_route_title));
		assertTrue(text(row(lv, 0), R.id.row_route_myroute).contains("東京"));
	}

	@Test
	public void registeredRouteIsListedAndDeletedRouteDropped() {
		MyRouteActivity list = login(loginScreen(), SECOND, SECOND_PASS);
		rows(list, 2);
		click(list, R.id.myroute_regist_button);
		MyRouteStartRegisterActivity register = topOf(MyRouteStartRegisterActivity.class);
		// The register screen's parent is the tab group, used below to start and go back between
		// child screens.
		ParentTabActivity group = (ParentTabActivity) register.getParent();
		int[] ways = {R.id.ic_hist_button, R.id.ic_select_button, R.id.ic_name_button};
		Class<?>[] screens = {SearchSelectHistoryActivity.class, SearchDecideStartEndIcActivity.class, SearchSelectIcNameActivity.class};
		// Each of the three ways to choose a route opens its search screen with
		// search_start_activity 2, and back returns to the same register screen.
		for (int w = 0; w < ways.length; w++) {
			click(register, ways[w]);
			assertEquals(2, topOf(screens[w].asSubclass(Activity.class)).getIntent().getIntExtra("search_start_activity", 0));
			group.onBackPressed();
			assertEquals(register, topOf(MyRouteStartRegisterActivity.class));
		}
		// As the search screens do when both ICs are chosen (SearchDecideStartEndIcActivity).
		Intent i = new Intent(register.getParent(), SearchResultFromIcActivity.class);
		i.putExtra("search_start_ic_start", "札幌JCT");
		i.putExtra("search_start_ic_end", "旭川鷹栖");
		i.putExtra("search_area_id_start", "10101");
		i.putExtra("search_area_id_end", "10104");
		i.putExtra("search_car_type_name", "普通車");
		i.putExtra("search_car_type_code", "2");
		// The result screen is started in the group under its class name, as a child of the tab.
		group.startChildActivity("SearchResultFromIcActivity", i);
		SearchResultFromIcActivity result = topOf(SearchResultFromIcActivity.class);
		ListView found = (ListView) result.findViewById(R.id.s_result_info_list);
		settleUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		// The first result row's register button sends that route to the server.
		click(row(found, 0).findViewById(R.id.s_row_result_reg));
		assertEquals(result.getString(R.string.search_sending_myroute_ok), toast());
		// Two backs: result, then register, then the route list.
		group.onBackPressed();
		group.onBackPressed();
		list = topOf(MyRouteActivity.class);
		ListView lv = rows(list, 3);
		View added = row(lv, 2);
		assertTrue(text(added, R.id.row_route_myroute).contains("旭川鷹栖"));
		// Only the newly added route's close icon has a click listener; the second existing
		// route's has none.
		assertTrue(added.findViewById(R.id.close_icon).hasOnClickListeners());
		assertFalse(row(lv, 1).findViewById(R.id.close_icon).hasOnClickListeners());

		// Delete the first route; the list drops it and the next route keeps its own update time.
		click(row(lv, 0).findViewById(R.id.myroute_detail_mail_setting));
		MyRouteDetailActivity detail = topOf(MyRouteDetailActivity.class);
		// The first route was last updated at 08:10.
		assertEquals("08:10", text(detail.getWindow().getDecorView(), R.id.row_myroute_update_time));
		click(detail, R.id.myroute_delete_myroute_list_button);
		// The deletion runs only after the confirm dialog's positive button.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(detail.getString(R.string.myroute_delete_complete), toast());
		list = topOf(MyRouteActivity.class);
		lv = rows(list, 2);
		assertTrue(text(row(lv, 1), R.id.row_route_myroute).contains("旭川鷹栖"));
		click(row(lv, 0).findViewById(R.id.myroute_detail_mail_setting));
		detail = topOf(MyRouteDetailActivity.class);
		// The former second route now comes first and still shows its own 09:20, not the deleted
		// route's time.
		assertEquals("09:20", text(detail.getWindow().getDecorView(), R.id.row_myroute_update_time));
		group.onBackPressed();
		// The server dropped it too: a reload downloads the same two.
		ListView shown = (ListView) topOf(MyRouteActivity.class).findViewById(R.id.route_info_list);
		Object before = shown.getAdapter();
		// The reload broadcast makes the list download again, and a new adapter instance shows the
		// download finished.
		mMain.sendBroadcast(new Intent("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_INFO_RELOAD"));
		settleUntil(() -> shown.getAdapter() != before);
		assertEquals(2, shown.getAdapter().getCount());
	}

	private MyRouteRecvMailSettingActivity mailSettings() {
		MyRouteActivity list = login(loginScreen(), SECOND, SECOND_PASS);
		// Opens the first route's detail and then its mail settings.
		click(row(rows(list, 2), 0).findViewById(R.id.myroute_detail_mail_setting));
		click(topOf(MyRouteDetailActivity.class), R.id.myroute_mail_setting_button);
		MyRouteRecvMailSettingActivity m = topOf(MyRouteRecvMailSettingActivity.class);
		// The settings are downloaded, and one of the two radios being checked means they have
		// arrived.
		settleUntil(() -> ((CompoundButton) m.findViewById(R.id.radio_receive)).isChecked()
				|| ((CompoundButton) m.findViewById(R.id.radio_not_receive)).isChecked());
		return m;
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static void pick(int hour, int minute) {
		IncrementTimePickerDialog p = (IncrementTimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the time, then confirms it as a user would.
		p.updateTime(hour, minute);
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(100);
	}

	@Test
	public void mailSettingsAreSavedAndReadBack() {
		MyRouteRecvMailSettingActivity m = mailSettings();
		// Slot 1 starts at 7:00.
		assertEquals("7時00分", text(m.getWindow().getDecorView(), R.id.fixed_time_setting1));
		assertEquals(View.VISIBLE, m.findViewById(R.id.snow_support_parent).getVisibility());
		// Slot 2 is set to 8:20.
		click(m, R.id.fixed_time_setting2);
		pick(8, 20);
		// The no1 button clears slot 1, which reads back as no setting.
		click(m, R.id.fixed_time_no1_button);
		// Snow-support AM: the picker offers only the server's hours (5..8), starting at the first.
		click(m, R.id.selected_time_am);
		AlertDialog am = (AlertDialog) ShadowDialog.getLatestDialog();
		// One press of the increment moves the hour from the first offered value, 5, to 6, which
		// reads back as 6時00分.
		am.findViewById(R.id.timepicker_hour).findViewById(R.id.increment).performClick();
		am.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After these two clicks the saved state has checkbox1 off and checkbox2 on, which enables
		// both hour fields.
		click(m, R.id.real_time_fixed_checkbox1);
		click(m, R.id.real_time_fixed_checkbox2);
		type(m, R.id.edit_hour_real_fixed_time, "7");
		// Losing focus pads "7" to two digits, which reads back as "07".
		blur((EditText) m.findViewById(R.id.edit_hour_real_fixed_time));
		type(m, R.id.edit_hour_real_fixed_time2, "19");
		click(m, R.id.radio_day_select);
		click(m, R.id.monday_checkbox);
		// Saved with receiving turned off, so the reopened screen waits on radio_not_receive.
		click(m, R.id.radio_not_receive);
		// Saving shows the result toast and returns to the detail screen.
		click(m, R.id.now_settings_button);
		assertEquals(m.getString(R.string.myroute_result_mail_set_msg), toast());
		MyRouteDetailActivity detail = topOf(MyRouteDetailActivity.class);

		click(detail, R.id.myroute_mail_setting_button);
		// The mail settings open on a later looper turn, so the test waits until detail is no
		// longer on top.
		settleUntil(() -> top() != detail);
		MyRouteRecvMailSettingActivity again = topOf(MyRouteRecvMailSettingActivity.class);
		settleUntil(() -> checked(again, R.id.radio_not_receive));
		View v = again.getWindow().getDecorView();
		assertEquals(again.getString(R.string.myroute_recv_email_time_no_setting), text(v, R.id.fixed_time_setting1));
		assertEquals("8時20分", text(v, R.id.fixed_time_setting2));
		assertEquals("6時00分", text(v, R.id.selected_time_am));
		assertFalse(checked(again, R.id.real_time_fixed_checkbox1));
		assertTrue(checked(again, R.id.real_time_fixed_checkbox2));
		assertEquals("07", text(v, R.id.edit_hour_real_fixed_time));
		assertEquals("19", text(v, R.id.edit_hour_real_fixed_time2));
		assertTrue(checked(again, R.id.radio_day_select));
		assertTrue(checked(again, R.id.monday_checkbox));
		assertFalse(checked(again, R.id.tuesday_checkbox));
	}

	@Test
	public void realTimeHourFieldsKeepTheirRanges() {
		MyRouteRecvMailSettingActivity m = mailSettings();
		click(m, R.id.real_time_fixed_checkbox1);
		click(m, R.id.real_time_fixed_checkbox2);
		EditText from = (EditText) m.findViewById(R.id.edit_hour_real_fixed_time);
		EditText to = (EditText) m.findViewById(R.id.edit_hour_real_fixed_time2);
		assertTrue(from.isEnabled());
		from.setText("12");
		// "24" is refused while typing, so the start hour keeps "12": its range is 0..23.
		from.setText("24");
		assertEquals("12", from.getText().toString());
		from.setText("");
		// A blank start hour becomes "00" once the field loses focus.
		blur(from);
		assertEquals("00", from.getText().toString());
		to.setText("18");
		// The end hour refuses "25" and "00" while typing and keeps "18".
		to.setText("25");
		assertEquals("18", to.getText().toString());
		to.setText("00");
		assertEquals("18", to.getText().toString());
		to.setText("0");
		// "0" and blank both become "24" once the field loses focus, so the end hour ranges over
		// 1..24.
		blur(to);
		assertEquals("24", to.getText().toString());
		to.setText("");
		blur(to);
		assertEquals("24", to.getText().toString());
		// 24 hours locks the bands again.
		click(m, R.id.real_time_fixed_checkbox1);
		// Turning checkbox1 back on disables the start field and clears checkbox2.
		assertFalse(from.isEnabled());
		assertFalse(checked(m, R.id.real_time_fixed_checkbox2));
	}

	@Test
	public void logoutAsksFirst() {
		MyRouteActivity list = login(loginScreen(), USER, PASS);
		rows(list, 1);
		click(list, R.id.myroute_logout_button);
		// Cancelling keeps the login status and stays on the list.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(IHighwayPreferences.isLoginStatus(list));
		assertEquals(list, top());
		click(list, R.id.myroute_logout_button);
		// Confirming clears the login status and returns to the not-logged-in screen.
		answer(DialogInterface.BUTTON_POSITIVE);
		topOf(MyRouteNotLoginActivity.class);
		assertFalse(IHighwayPreferences.isLoginStatus(mMain));
	}

	@Test
	public void addressAndPasswordChangesHoldAtNextLogin() {
		MyRouteActivity list = login(loginScreen(), USER, PASS);
		click(list, R.id.change_various_setting_button);
		MyRouteChangeVariousSetActivity menu = topOf(MyRouteChangeVariousSetActivity.class);
		clickRow(menu, R.id.account_linear_layout, R.string.myroute_change_password);
		MyRouteChangePasswordActivity pw = topOf(MyRouteChangePasswordActivity.class);
		EditText p1 = (EditText) pw.findViewById(R.id.edit_pasword1);
		EditText p2 = (EditText) pw.findViewById(R.id.edit_pasword2);
		p1.setText("short");
		// Five characters give the too-short toast and clear the field; the 33 characters below
		// give the too-long toast.
		blur(p1);
		assertEquals(pw.getString(R.string.myroute_change_password_input_error_min6), toast());
		assertEquals("", p1.getText().toString());
		p1.setText("123456789012345678901234567890123");
		blur(p1);
		assertEquals(pw.getString(R.string.myroute_change_password_input_error_max32), toast());
		p1.setText("newpass77");
		p2.setText("newpass78");
		// Two different passwords are refused with the input error.
		click(pw, R.id.change_password_send_button);
		assertEquals(pw.getString(R.string.myroute_change_password_input_error), toast());
		p2.setText("newpass77");
		click(pw, R.id.change_password_send_button);
		assertEquals(pw.getString(R.string.myroute_change_password_success), toast());
		menu = topOf(MyRouteChangeVariousSetActivity.class);

		// An address without "@" is refused: the screen still shows the current address together
		// with the input-NG toast.
		MyRouteChangeMailAddressActivity addr = changeAddress(menu, "new-address");
		assertEquals(USER, text(addr.getWindow().getDecorView(), R.id.email));
		assertEquals(addr.getString(R.string.myroute_mail_address_input_NG), toast());
		changeAddress(addr, "moved@ihighway.example");
		MyRouteChangeMailAddressResultActivity done = topOf(MyRouteChangeMailAddressResultActivity.class);
		assertEquals("moved@ihighway.example", text(done.getWindow().getDecorView(), R.id.myroute_send_new_email));
		// Confirming the new address logs the user out.
		click(done, R.id.ok_button);
		MyRouteNotLoginActivity nl = topOf(MyRouteNotLoginActivity.class);
		assertFalse(IHighwayPreferences.isLoginStatus(nl));
		type(nl, R.id.edit_email, USER);
		type(nl, R.id.edit_pasword, "newpass77");
		// The old address with the new password fails, so the screen stays on top; the moved
		// address then logs in.
		click(nl, R.id.user_login_button);
		toast();
		assertEquals(nl, top());
		list = login(nl, "moved@ihighway.example", "newpass77");
		rows(list, 1);

		// Back on the result screen returns to the address screen (the group lists it under its class name).
		click(list, R.id.change_various_setting_button);
		// Called with null, the inner changeAddress only opens the address screen, and the outer
		// call then sends the new address.
		changeAddress(changeAddress(topOf(MyRouteChangeVariousSetActivity.class), null), "again@ihighway.example");
		done = topOf(MyRouteChangeMailAddressResultActivity.class);
		((ParentTabActivity) done.getParent()).onBackPressed();
		// Settling lets the group bring back the address screen before top() is read.
		settle(300);
		assertTrue(top() instanceof MyRouteChangeMailAddressActivity);
	}

	/** From the settings menu opens the address screen; from the address screen sends the new address. */
	private MyRouteChangeMailAddressActivity changeAddress(Activity screen, String address) {
		// Coming from the settings menu the method first navigates to the address screen; a
		// non-null address is then sent on that screen.
		if (screen instanceof MyRouteChangeVariousSetActivity) {
			clickRow(screen, R.id.account_linear_layout, R.string.myroute_change_mail_address);
			screen = topOf(MyRouteChangeMailAddressActivity.class);
		}
		if (address != null) {
			type(screen, R.id.new_email, address);
			click(screen, R.id.registration_button);
		}
		return (MyRouteChangeMailAddressActivity) screen;
	}

	@Test
	public void withdrawalAndReminderNeedAKnownAddress() {
		MyRouteNotLoginActivity nl = loginScreen();
		click(nl, R.id.delete_account);
		MyRouteConfirmDelPassActivity del = topOf(MyRouteConfirmDelPassActivity.class);
		// The same activity class serves both withdrawal and the password reminder, told apart by
		// its info text.
		assertEquals(del.getString(R.string.myroute_del_account_info), text(del.getWindow().getDecorView(), R.id.del_pass_send_mail_info));
		type(del, R.id.input_email_address_edittext, "nobody");
		// An address without "@" fails locally with the failure toast; a well-formed but unknown
		// one gets the server's message.
		click(del, R.id.send_email_button1);
		assertEquals(del.getString(R.string.myroute_send_failure_msg), toast());
		type(del, R.id.input_email_address_edittext, "nobody@ihighway.example");
		click(del, R.id.send_email_button1);
		assertEquals("登録されていないメールアドレスです。", toast());
		((ParentTabActivity) del.getParent()).onBackPressed();
		click(topOf(MyRouteNotLoginActivity.class), R.id.forget_password);
		MyRouteConfirmDelPassActivity remind = topOf(MyRouteConfirmDelPassActivity.class);
		assertEquals(remind.getString(R.string.myroute_forget_pass_info), text(remind.getWindow().getDecorView(), R.id.del_pass_send_mail_info));
		type(remind, R.id.input_email_address_edittext, USER);
		click(remind, R.id.send_email_button1);
		// A known address is accepted for the reminder.
		assertEquals(remind.getString(R.string.myroute_send_success_msg), toast());
	}

	@Test
	public void autoLoginOpensTheListAtTheNextStart() {
		MyRouteNotLoginActivity nl = loginScreen();
		type(nl, R.id.edit_email, USER);
		type(nl, R.id.edit_pasword, PASS);
		// With auto-login checked, the stored login is used at the next start.
		click(nl, R.id.auto_login_checkbox);
		click(nl, R.id.user_login_button);
		rows(topOf(MyRouteActivity.class), 1);
		mMain.finish();
		// Finishing main and resetting StubServer drop the session, so the list can only appear by
		// logging in again with the stored credentials.
		StubServer.reset(); // the old session is gone: the list needs the stored login
		launch();
		tab(3);
		rows(topOf(MyRouteActivity.class), 1);
		assertTrue(IHighwayPreferences.isLoginStatus(mMain));
	}

	@Test
	public void detailSearchesTheReverseRoute() {
		MyRouteActivity list = login(loginScreen(), USER, PASS);
		click(row(rows(list, 1), 0).findViewById(R.id.myroute_detail_mail_setting));
		MyRouteDetailActivity detail = topOf(MyRouteDetailActivity.class);
		assertEquals("マイルート1", text(detail.getWindow().getDecorView(), R.id.row_route_title));
		click(detail, R.id.myroute_route_reverse_search_button);
		Intent reverse = topOf(SearchResultFromIcActivity.class).getIntent();
		// The reverse search swaps the route's ends: the start area becomes 40104 and the start IC
		// 厚木.
		assertEquals("40104", reverse.getStringExtra("search_area_id_start"));
		assertEquals("40101", reverse.getStringExtra("search_area_id_end"));
		assertEquals("厚木", reverse.getStringExtra("search_start_ic_start"));
	}

	@Test
	public void batchMailSettingAndDeleteAll() {
		MyRouteActivity list = login(loginScreen(), SECOND, SECOND_PASS);
		rows(list, 2);
		click(list, R.id.change_various_setting_button);
		MyRouteChangeVariousSetActivity menu = topOf(MyRouteChangeVariousSetActivity.class);
		clickRow(menu, R.id.my_route_batch_linear_layout, R.string.myroute_all_setting_mail);
		MyRouteChangeMailSetActivity batch = topOf(MyRouteChangeMailSetActivity.class);
		// The group's second radio button is the "off" choice.
		RadioButton off = (RadioButton) ((ViewGroup) batch.findViewById(R.id.myroute_change_mail_radiogroup)).getChildAt(1);
		click(off);
		click(batch, R.id.register_recv_mail_button);
		// The confirm message is the format string filled with the chosen option's label.
		assertEquals(batch.getString(R.string.myroute_confirm_setting_msg, off.getText()),
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(batch.getString(R.string.myroute_result_mail_set_msg), toast());
		((ParentTabActivity) batch.getParent()).onBackPressed();
		((ParentTabActivity) batch.getParent()).onBackPressed();
		list = topOf(MyRouteActivity.class);
		click(row(rows(list, 2), 0).findViewById(R.id.myroute_detail_mail_setting));
		click(topOf(MyRouteDetailActivity.class), R.id.myroute_mail_setting_button);
		MyRouteRecvMailSettingActivity m = topOf(MyRouteRecvMailSettingActivity.class);
		// After the batch setting, the route's own mail settings read back as not receiving.
		settleUntil(() -> checked(m, R.id.radio_not_receive));
		((ParentTabActivity) m.getParent()).onBackPressed();
		((ParentTabActivity) m.getParent()).onBackPressed();

		click(topOf(MyRouteActivity.class), R.id.change_various_setting_button);
		clickRow(topOf(MyRouteChangeVariousSetActivity.class), R.id.my_route_batch_linear_layout, R.string.myroute_all_delete_route);
		// Deleting all routes also waits for confirmation.
		click(topOf(MyRouteChangeMailSetActivity.class), R.id.all_delete_button);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(m.getString(R.string.myroute_result_delete_all_msg), toast());
		((ParentTabActivity) m.getParent()).onBackPressed();
		list = topOf(MyRouteActivity.class);
		// The update flag is cleared once the list has reloaded.
		settleUntil(() -> !IHighwayUtils.getUpdateMyrouteListFlag());
		View none = row(rows(list, 1), 0);
		// With no routes left, the list shows one placeholder row with the go-to-register text.
		assertEquals(list.getString(R.string.myroute_go_to_register), text(none, R.id.row_route_myroute));
	}

	private static String loadedUrl(WebViewActivity page) {
		// The WebView is the first child of help_relative_layout, and the test reads its last
		// loaded address.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.help_relative_layout)).getChildAt(0);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void newUserAndUserInfoPagesOpenInTheTab() {
		launch();
		tab(3);
		click(topOf(MyRouteTopActivity.class), R.id.new_user_button);
		// The new-user button loads the registration page inside the tab.
		assertEquals("https://roadinfo.example/SPAP/cgi/request.cgi", loadedUrl(topOf(WebViewActivity.class)));
		((ParentTabActivity) top().getParent()).onBackPressed();
		click(topOf(MyRouteTopActivity.class), R.id.user_login_button);
		MyRouteActivity list = login(topOf(MyRouteNotLoginActivity.class), USER, PASS);
		click(list, R.id.change_various_setting_button);
		clickRow(topOf(MyRouteChangeVariousSetActivity.class), R.id.account_linear_layout, R.string.myroute_change_registration);
		// The registration row opens the profile page inside the tab.
		assertEquals("https://portal.example/SPAP/cgi/profile.cgi", loadedUrl(topOf(WebViewActivity.class)));
	}
}
