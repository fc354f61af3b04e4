/*
 * Drives IHighwayServerIf against StubServer through request. That helper registers a receiver for
 * the action, sends the request, runs the main looper and returns the single server_result
 * broadcast. The tests then read the parsed values from IHighwayDataStore and the saved
 * preferences. They also check that failed answers release their connections, and walk a login
 * from rejection to an open session.
 */
package jp.co.lorvobex.android.ihighway.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/**
 * The shared server layer against the stand-in server: each request goes through serverRequest, the
 * project's parser fills IHighwayDataStore and the broadcast carries server_result.
 */
@RunWith(RobolectricTestRunner.class)
public class IHighwayServerIfTest {

	/**
	 * Each action is this prefix plus a name, used both as the request and as the broadcast to
	 * listen for.
	 */
	private static final String PREFIX = "jp.co.lorvobex.android.ihighway.";

	private Context mContext;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		// Each test starts with the server's default answers and an empty store.
		StubServer.reset();
		IHighwayDataStore.clearDataStore();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** Sends one request and returns the server_result of the broadcast it answers with. */
	private int request(String action) {
		// Gathers every broadcast, so the size check below catches both a missing answer and a
		// second one.
		final List<Integer> results = new ArrayList<Integer>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without server_result gives -1, which no test expects.
				results.add(intent.getIntExtra("server_result", -1));
			}
		};
		// Registered before the request, so a broadcast sent during serverRequest is not missed.
		mContext.registerReceiver(receiver, new IntentFilter(PREFIX + action));
		new IHighwayServerIf().serverRequest(mContext, PREFIX + action);
		// Delivers the broadcasts queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		mContext.unregisterReceiver(receiver);
		assertEquals(1, results.size());
		return results.get(0);
	}

	@Test
	public void carTypeListFillsTheStoreAndSeedsTheSavedCarType() {
		assertEquals(0, request("ACTION_SERVER_IF_CAR_TYPE_LIST"));

		IHighwayDataStore store = IHighwayDataStore.getInstance();
		// The default car type code is also saved, with its name, in the preferences checked
		// below.
		assertEquals("2", store.mDefaultCarTypeCode);
		assertEquals(5, store.mCarTypeList.get(0).size());
		assertEquals("軽自動車等", store.mCarTypeList.get(0).get(1));
		assertEquals("特大車", store.mCarTypeList.get(0).get(5));
		SharedPreferences prefs = mContext.getSharedPreferences(IHighwayServerIf.IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		assertEquals("2", prefs.getString("car_type_code", null));
		assertEquals("普通車", prefs.getString("car_type_name", null));
	}

	@Test
	public void icListFillsAreaRoadAndIcMaps() {
		assertEquals(0, request("ACTION_SERVER_IF_IC_LIST"));

		IHighwayDataStore store = IHighwayDataStore.getInstance();
		// There are nine areas, and 関東 is at index 3 with id "4".
		assertEquals(9, store.sAreaNameList.get(0).size());
		assertEquals("関東", store.sAreaNameList.get(0).get(3));
		assertEquals("4", store.sAreaIdList.get(0).get("関東"));
		// one road map per area, one IC map per road in document order (Kanto's first road is the 7th)
		assertEquals(9, store.sRoadNameList.size());
		// Road maps follow the area order, so index 3 holds Kanto's roads.
		assertEquals("東名道", store.sRoadNameList.get(3).get(0));
		assertEquals("401", store.sRoadIdList.get(3).get("東名道"));
		assertEquals("東京", store.sIcNameList.get(6).get(0));
		assertEquals("40104", store.sIcIdList.get(6).get("厚木"));
	}

	@Test
	public void failedAnswersGiveTheirConnectionBack() throws InterruptedException {
		// Every request for this path now gets an HTTP 500.
		StubServer.fail("/SPAP/xml/search_ic_cartype.xml", 500);
		// The client keeps two connections to a host: a third failure waits for ever unless each
		// failed answer gives its connection back.
		for (int i = 1; i <= 3; i++) {
			// Each request runs on its own thread, so a request stuck waiting for a connection
			// fails the assertion after 10 s instead of hanging the test.
			Thread t = new Thread(() -> new IHighwayServerIf().serverRequest(mContext, PREFIX + "ACTION_SERVER_IF_CAR_TYPE_LIST"));
			t.start();
			t.join(10000);
			assertFalse("request " + i + " still waits for a connection", t.isAlive());
		}
		// Delivers the failure broadcasts of the three requests before the next request's receiver
		// is registered.
		shadowOf(Looper.getMainLooper()).idle();
		StubServer.reset();
		// After the reset the same request succeeds, which shows the failures left the connections
		// usable.
		assertEquals(0, request("ACTION_SERVER_IF_CAR_TYPE_LIST"));
	}

	@Test
	public void loginChecksThePasswordAndKeepsTheSession() {
		IHighwayDataStore store = IHighwayDataStore.getInstance();
		store.mMyrouteLoginInfo.rm = "login";
		store.mMyrouteLoginInfo.userid = "user@ihighway.example";
		store.mMyrouteLoginInfo.password = "wrong-password";
		// A wrong password answers 1 and leaves a Failure result with a reason.
		assertEquals(1, request("ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN"));
		assertEquals("Failure", store.mPostResult.result);
		assertFalse(store.mPostResult.reason.isEmpty());
		// Route info without a session answers 4.
		assertEquals(4, request("ACTION_SERVER_IF_MYROUTE_INFO"));

		store.mMyrouteLoginInfo.password = "password1";
		// The right password answers 0 with an empty reason.
		assertEquals(0, request("ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN"));
		assertEquals("Success", store.mPostResult.result);
		assertEquals("", store.mPostResult.reason);
		// the session cookie now opens the account's routes
		assertEquals(0, request("ACTION_SERVER_IF_MYROUTE_INFO"));
		assertEquals(1, store.mMyrouteInfo.size());
		assertEquals("東京", store.mMyrouteInfo.get(0).startIc);
		assertEquals("厚木", store.mMyrouteInfo.get(0).endIc);
	}
}
