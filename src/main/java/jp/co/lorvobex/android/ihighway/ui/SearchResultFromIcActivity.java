package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.TrafficRegulationInfo;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.TrafficRoadData;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Dialogs are built on getParent(), and getParent() is cast to ParentTabActivity, so this activity
 * must run as an embedded child of that tab host. It implements OnCancelListener so that every
 * cancelable progress dialog reports its cancel to onCancel below.
 */
public class SearchResultFromIcActivity extends Activity implements
		DialogInterface.OnCancelListener {
	// DialogID
	private static final int DLG_PROGRESS_SEARCHING = 2;
	/**
	 * These IDs are passed to showDialog and switched on in onCreateDialog and onCancel, so each
	 * must be distinct among this activity's managed dialogs.
	 */
	private static final int DLG_PROGRESS_MYROUTE_SENDING = 3;
	private static final int DLG_LOGIN_PROGRESS = 6;
	private static final int DLG_REQUEST_SERVER_PROGRESS = 7;
	private static final int DLG_RESULT_RECV_MAIL_SET = 8;

	private static final String TAG = "SearchResultFromIcActivity";

	/**
	 * Set to this in onCreate. Every receiver registration and unregistration goes through this
	 * same context, so registered and unregistered instances match.
	 */
	private Context mContext;
	private SearchResultInfoListAdapter mSearchResultInfoListAdapter = null;

	/**
	 * Portrait header widgets. The landscape copies below are always filled with the same text and
	 * listeners, because changeLayout only toggles which header is visible.
	 */
	private Button mOppositeSearch = null;
	private Button mWaribikiInfo = null;
	private TextView mStartIcText = null;
	private TextView mEndIcText = null;

	private Button mOppositeSearchLand = null;
	private Button mWaribikiInfoLand = null;
	private TextView mStartIcTextLand = null;
	private TextView mEndIcTextLand = null;

	/**
	 * Interchange names and IDs as currently shown. displaySearchResult swaps the start and end
	 * values after an opposite-direction search succeeds, so later history saves and route
	 * registrations use the reversed pair.
	 */
	private String mStartIc = null;
	private String mEndIc = null;
	private String mStartIcId = null;
	private String mEndIcId = null;
    /**
     * The ID last passed to onCreateDialog. A managed dialog is only recreated after removeDialog,
     * so this holds the most recently created dialog, which is how onCancel decides whether to
     * finish or just drop the dialog.
     */
    private int mDialogId = 0;
	private String mCarTypeName = null;
	private String mCarTypeCode = null;
	/**
	 * Reassigned by every progress-dialog case in onCreateDialog, so it refers to whichever
	 * progress dialog was created last.
	 */
	private ProgressDialog		mProgressDlg = null;

	private IHighwayDataStore mDataStore = null;
	/**
	 * Holds the latest request thread. It is only reassigned and never joined or interrupted here.
	 */
	private Thread mThread = null;
	private IHighwayServerIf mServerIf = null;
	/**
	 * Three parallel lists indexed by route number, taken from the data store in
	 * displaySearchResult. setOneResult reads index i of each list for i below the charge list's
	 * size, so all three must be at least that long.
	 */
	private ArrayList<String> mRouteUpdateSvr = new ArrayList<String>();
	private ArrayList<String> mRouteTollSvr = new ArrayList<String>();
	private ArrayList<String> mRouteInfoSvr = new ArrayList<String>();
	/**
	 * One map per route, from a traffic kind key such as "Closed" or "Jam" to the roads affected.
	 * A null entry means the route has no regulation data.
	 */
	private ArrayList<HashMap<String, ArrayList<TrafficRoadData>>> mlIcSearchInfo = null;
	/**
	 * One receiver object serves all four request types. Each request registers it with a filter
	 * for its own action, and each result handler unregisters it and nulls this field, so at most
	 * one registration is live when requests do not overlap.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Created and registered in onResume, then unregistered and nulled in onPause, so it only
	 * listens while the activity is in the foreground.
	 */
	private ConfigurationChangedReceiver	mConfChangedReceiver = null;

	private String				mTopTitle = null;		// 上部タイトル
	private String				mMyrouteRegNo = null;	// 「マイルートRegNo」
	/**
	 * Set when route registration was attempted without a login. onResume retries the registration
	 * if the stored login status is now true, and clears the flag in any case.
	 */
	private Boolean				mNotLoginFlag = false;
	/**
	 * True from a press of the opposite button until that search's result arrives.
	 * downLoadServerData sends the IDs swapped while it is set, displaySearchResult swaps the
	 * stored names and IDs only on success, and any failure resets it without swapping.
	 */
	private Boolean				mOppositeSearchFlag = false;
	private AlertDialog			mAlertDlg = null;		// アラートダイアログ
	private LinearLayout		mRegJamList = null;		// 規制・渋滞欄
	/**
	 * The closure-notification button being built in getRegJamTrafficInfo. It is overwritten for
	 * each closed entry.
	 */
	private Button				mResetMailButtonTmp = null;
	/**
	 * Replaced with a new map on every addTextView call, so it only holds the buttons from the
	 * regulation block built most recently.
	 */
	private HashMap<Button, ClosedInfo>	mResetMailButton = null;	// 「通行止の受け取り設定」ボタン領域
	/**
	 * Pending-retry flag for the closure-notification request, handled in onResume the same way as
	 * mNotLoginFlag.
	 */
	private Boolean				mResetMailFlag = false;
	/**
	 * The notification button last pressed. Its ClosedInfo tag supplies the road ID and serial
	 * when the request is sent, or sent again after a login.
	 */
	private Button				mButtonView = null;
	/**
	 * True only while addTextView is processing the "Closed" kind. getRegJamTrafficInfo adds the
	 * action buttons under each entry only while it is set.
	 */
	private boolean				mClosedFlag = false;
	/**
	 * The schedule button built last. Its tag holds that entry's URL.
	 */
	private WorkStateButton		mWorkStateButton = null;		// 「通行止解除予定」ボタン領域
	// 通行止解除予定画面：URL
	private String 				mUrl = null;

	/*** 通行止の受け取り設定のための自動ログイン中フラグ ***/
	private boolean				autoLoginForResetMail = false;

	/*** マイルート登録のための自動ログイン中フラグ ***/
	private boolean				autoLoginForRegMyRoute = false;

	/**
	 * The traffic-kind map of the row currently being built by addTextView.
	 */
	private HashMap<String, ArrayList<TrafficRoadData>> mRegJamInfo = null;

	/**
	 * Screen density, set at the start of addTextView before any size is converted. Sizes are
	 * given in dp and multiplied by it, for example BUTTON_WIDTH 125 at density 2.0 gives 250 px.
	 */
	private float mDip = 0.0f; // pxへの距離変換
    
    // ボタンサイズ
	private static final int BUTTON_WIDTH = 125; //dp単位
	private static final int BUTTON_HEIGHT = 40; //dp単位
	
	// 余白
	private static final int MARGIN_VALUE2 = 2;
	/**
	 * Margins in dp, converted with mDip at each use.
	 */
	private static final int MARGIN_VALUE6 = 6;
	private static final int MARGIN_VALUE10 = 10;

	/**
	 * The road ID and serial of one closure entry. It is stored as the tag of its notification
	 * button and copied into mDataStore.mResetMail when the request is sent.
	 */
	private static class ClosedInfo {
		public String roadId = null;
		public String serial = null;
	}; 	
	
	/**
	 * The traffic kind keys in display order. Index 0 must stay "Closed", because addTextView
	 * treats i == 0 as the closure kind. This array, displayKind and the color array in
	 * addTextView are matched index by index and each has 11 entries.
	 */
	private String[] trafficKindList = new String[] { "Closed", "SnowChain", "SnowTires", "OneLane",
													  "Jam", "Accident", "UnderAdjustment",
													  "LaneRestriction", "UnderRegulation", "Speed",
													  "BoothRestriction" };
	
	/**
	 * The on-screen label for the kind key at the same index in trafficKindList.
	 */
	private String[] displayKind = new String[] { "通行止", "チェーン規制", "冬用タイヤ等装着",
												  "片側交互通行", "渋滞", "事故",
												  "調整中", "車線規制", "規制中", "速度規制",
												  "ブース規制" };

	/**
	 * The data for one list row. When mIsSearchResult is false the row is a placeholder or a
	 * no-route notice, and getView shows only its charge text.
	 */
	private static class SearchResultInfo {
		private String mUpdate = null;
		private String mChargeAndDistance = null;
		private String mRouteInfo = null;
		private String mNoReguJamInfo = null;
		private boolean mIsSearchResult = false;

		public SearchResultInfo() {
			IHighwayLog.d(TAG, "SearchResultInfo");
		}

		/**
		 * Replaces all five fields at once. Null strings are treated as empty, which hides the
		 * matching view.
		 */
		public void setSearchResultInfo(String update,
				String chargeAndDistance, String routeInfo, String noReguJamInfo, boolean isSearchResult) {
			IHighwayLog.d(TAG, "setSearchResultInfo");
			mUpdate = update;
			mChargeAndDistance = chargeAndDistance;
			mRouteInfo = routeInfo;
			mNoReguJamInfo = noReguJamInfo;
			mIsSearchResult = isSearchResult;
		}

	}

	/**
	 * Keeps its own reference to the item list so getView can fetch a row's data by position.
	 */
	private class SearchResultInfoListAdapter extends
			ArrayAdapter<SearchResultInfo> {

		private LayoutInflater mInflater;
		private ArrayList<SearchResultInfo> mSearchResultInfoItems;

		public SearchResultInfoListAdapter(Context context,
				int resourceId, ArrayList<SearchResultInfo> infoItem) {
			super(context, resourceId, infoItem);
			IHighwayLog.d(TAG, "SearchResultInfoListAdapter");
			mSearchResultInfoItems = infoItem;
			IHighwayLog.d(TAG, "mSearchResultInfoItems size = " + mSearchResultInfoItems.size());
			IHighwayLog.d(TAG, "infoItem size = " + infoItem.size());
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses convertView when one is given. Because a recycled row may have been hidden or
		 * filled by an earlier position, every child is first made VISIBLE and the regulation text
		 * and list are cleared, and only then are views hidden for this row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IHighwayLog.d(TAG, "getView position = " + position);
			View view = convertView;
			if (view == null) {
				// Inflated without a parent, so the root layout's own layout parameters are not
				// applied here.
				view = mInflater.inflate(R.layout.search_result_from_ic_row, null);
			}

			SearchResultInfo i = mSearchResultInfoItems.get(position);
			IHighwayLog.d(TAG, "mUpdate = " + i.mUpdate);
			IHighwayLog.d(TAG, "mChargeAndDistance = " + i.mChargeAndDistance);
			IHighwayLog.d(TAG, "mRouteInfo = " + i.mRouteInfo);
			IHighwayLog.d(TAG, "mNoReguJamInfo = " + i.mNoReguJamInfo);
			IHighwayLog.d(TAG, "mIsSearchResult = " + i.mIsSearchResult);

			View routeTitle = null;
			TextView resultTitle = null;
			TextView updateTime = null;
			TextView chargeRoute = null;
			TextView route = null;
			TextView regulateJamTitle = null;
			TextView regulateJamInfo = null;
			TextView dummyTextView = null;
			Button resultReg = null;
			LinearLayout regJamList = null;
			routeTitle = view.findViewById(R.id.s_row_route_head);
			resultTitle = (TextView) view.findViewById(R.id.s_row_result_title);
			updateTime = (TextView) view.findViewById(R.id.row_myroute_update_time);
			chargeRoute = (TextView) view.findViewById(R.id.s_row_charge_route);
			route = (TextView) view.findViewById(R.id.s_row_route);
			regulateJamTitle = (TextView) view.findViewById(R.id.s_row_regulate_jam_title);
			regulateJamInfo = (TextView) view.findViewById(R.id.s_row_regulate_jam_info1);
			dummyTextView = (TextView) view.findViewById(R.id.s_dummy_text);
			resultReg = (Button) view.findViewById(R.id.s_row_result_reg);
			regJamList = (LinearLayout) view.findViewById(R.id.reg_jam_linear_layout);
			
			routeTitle.setVisibility(View.VISIBLE);
			resultTitle.setVisibility(View.VISIBLE);
			updateTime.setVisibility(View.VISIBLE);
			chargeRoute.setVisibility(View.VISIBLE);
			route.setVisibility(View.VISIBLE);
			regulateJamTitle.setVisibility(View.VISIBLE);
			regulateJamInfo.setVisibility(View.VISIBLE);
			resultReg.setVisibility(View.VISIBLE);
			dummyTextView.setVisibility(View.VISIBLE);
			regulateJamInfo.setText("");
			regJamList.removeAllViews();
			
			// Non-result rows hide everything except the charge line, which carries the
			// placeholder or no-route text.
			if (!i.mIsSearchResult) {
				routeTitle.setVisibility(View.GONE);
			}
			
			if (!i.mIsSearchResult) {
				resultTitle.setVisibility(View.GONE);
			} else {
				// Routes are numbered from one, so position 0 is shown as route 1.
				String titleText = getString(R.string.search_route_number,
						String.valueOf(position + 1));
				resultTitle.setText(titleText);
				IHighwayLog.d(TAG, "title = " + titleText);
			}

			if (TextUtils.isEmpty(i.mChargeAndDistance)) {
				chargeRoute.setVisibility(View.GONE);
			} else {
				chargeRoute.setText(i.mChargeAndDistance);
				if (!i.mIsSearchResult) {
					chargeRoute.setTextColor(getResources().getColor(R.color.not_data_gray));
				}
			}

			// Result rows show the route and update time only when their text is non-empty.
			if (!i.mIsSearchResult) {
				route.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(i.mRouteInfo)) {
				route.setVisibility(View.GONE);
			} else {
				route.setText(i.mRouteInfo);
			}

			if (!i.mIsSearchResult) {
				updateTime.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(i.mUpdate)) {
				updateTime.setVisibility(View.GONE);
			} else {
				updateTime.setText(i.mUpdate);
			}

			if (!i.mIsSearchResult) {
				regulateJamTitle.setVisibility(View.GONE);
			} else {
				regulateJamTitle.setText(getString(R.string.myroute_regulate_jam));
			}

			// When mNoReguJamInfo is empty, setOneResult found at least one known kind, so the
			// text line is hidden and the detailed block is built into this row's layout. When it
			// is not empty, that text is shown in place of the block.
			if (!i.mIsSearchResult) {
				regulateJamInfo.setVisibility(View.GONE);
			} else if (TextUtils.isEmpty(i.mNoReguJamInfo)) {
				regulateJamInfo.setVisibility(View.GONE);
				// 規制・渋滞欄の作成
				addTextView(regJamList, position);
			} else {
				regulateJamInfo.setText(i.mNoReguJamInfo);
			}

			if (!i.mIsSearchResult) {
				resultReg.setVisibility(View.GONE);
			} else {
				// The position stored as the tag is read back by mMyrouteRegistListener to choose
				// the registration number.
				resultReg.setOnClickListener(mMyrouteRegistListener);
				// インデックスをTagに付ける
				resultReg.setTag(Integer.valueOf(position));
			}

			return view;
		}
	}

	/**
	 * The spinner is shown before the intent is checked. The activity finishes when both names are
	 * empty or when either ID is empty, otherwise it fills both headers, wires both button sets,
	 * shows one hidden placeholder row and starts the download.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IHighwayLog.d(TAG, "onCreate");

		mContext = this;
		mDataStore = IHighwayDataStore.getInstance();

		// タブアクティビティタイトルの取得
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");

		setContentView(R.layout.search_result_from_ic);
		showDialog(DLG_PROGRESS_SEARCHING);

		mStartIc = getIntent().getStringExtra("search_start_ic_start");
		mEndIc = getIntent().getStringExtra("search_start_ic_end");
		mStartIcId = getIntent().getStringExtra("search_area_id_start");
		mEndIcId = getIntent().getStringExtra("search_area_id_end");
		mCarTypeName = getIntent().getStringExtra("search_car_type_name");
		mCarTypeCode = getIntent().getStringExtra("search_car_type_code");

		mStartIcText = (TextView) findViewById(R.id.search_result_start_ic_name);
		mEndIcText = (TextView) findViewById(R.id.search_result_end_ic_name);

		IHighwayLog.d(TAG, "StartIcName = " + mStartIc);
		IHighwayLog.d(TAG, "EndIcName = " + mEndIc);
		IHighwayLog.d(TAG, "StartIcId = " + mStartIcId);
		IHighwayLog.d(TAG, "EndIcId = " + mEndIcId);

		// One name is enough to continue, but both IDs are required, because they are what is sent
		// to the server.
		if (TextUtils.isEmpty(mStartIc) && TextUtils.isEmpty(mEndIc)) {
			IHighwayLog.e(TAG,"Fail Start and End IC name");
			finish();
			return;
		}

		if (TextUtils.isEmpty(mStartIcId) || TextUtils.isEmpty(mEndIcId)) {
			IHighwayLog.e(TAG,"Fail Start and End IC ID");
			finish();
			return;
		}

		mStartIcText.setText(mStartIc);
		mEndIcText.setText(mEndIc);

		mStartIcTextLand = (TextView) findViewById(R.id.search_result_start_ic_name_land);
		mEndIcTextLand = (TextView) findViewById(R.id.search_result_end_ic_name_land);
		
		mStartIcTextLand.setText(mStartIc);
		mEndIcTextLand.setText(mEndIc);
		
		// ボタンリスナを設定
		mOppositeSearch = (Button) findViewById(R.id.btn_opposite_route);
		mWaribikiInfo = (Button) findViewById(R.id.btn_waribiki);
		
		mOppositeSearch.setOnClickListener(mOppositeSearchListener);
		mWaribikiInfo.setOnClickListener(mWaribikiSearchListener);
		
		// 「横向き」ボタンリスナを設定
		mOppositeSearchLand = (Button) findViewById(R.id.btn_opposite_route_land);
		mWaribikiInfoLand = (Button) findViewById(R.id.btn_waribiki_land);
		
		mOppositeSearchLand.setOnClickListener(mOppositeSearchListener);
		mWaribikiInfoLand.setOnClickListener(mWaribikiSearchListener);
		
		// 最初の表示（サーバーデーター待ち）
		SearchResultInfo infoPage = new SearchResultInfo();
		infoPage.setSearchResultInfo(null, null, null, null, false);
		ArrayList<SearchResultInfo> firstShowInfo = new ArrayList<SearchResultInfo>();
		firstShowInfo.add(infoPage);

		mSearchResultInfoListAdapter = new SearchResultInfoListAdapter(mContext,
				R.layout.search_result_from_ic_row, firstShowInfo);

		ListView listView = (ListView) findViewById(R.id.s_result_info_list);
		listView.setAdapter(mSearchResultInfoListAdapter);
		// The list stays hidden until displaySearchResult shows it with real rows.
		listView.setVisibility(View.GONE);

		downLoadServerData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");

	}

	/**
	 * Applies the current orientation, listens for orientation broadcasts, broadcasts this tab's
	 * title, then retries any registration or notification request left pending by a missing
	 * login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");

		Configuration config = getResources().getConfiguration();
		changeLayout(config);
		
		// Configurationの変化を通知するBroadcastReceiverを登録する
		if (mConfChangedReceiver == null) {
			mConfChangedReceiver = new ConfigurationChangedReceiver();
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
		mContext.registerReceiver(mConfChangedReceiver, intentFilter);
		
		// タイトル変更通知
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);

		// ログイン済みならマイルート登録
		if (IHighwayPreferences.isLoginStatus(this) && mNotLoginFlag) {
			sendNewMyrouteInfo();
		}
		mNotLoginFlag = false;

		// ログイン済みなら通行止通知設定
		if (IHighwayPreferences.isLoginStatus(this) && mResetMailFlag) {
			sendResetMailSettingToServer(mButtonView);
		}
		mResetMailFlag = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

		// Balances the registration made in onResume.
		if (mConfChangedReceiver != null) {
			mContext.unregisterReceiver(mConfChangedReceiver);
			mConfChangedReceiver = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");
	}

	/**
	 * Unregisters the server receiver if a request is still waiting for its result when the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");
		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}

	}

	/**
	 * Hides the list, then starts a worker thread. The thread registers the receiver, writes the
	 * start and end IDs (swapped for an opposite search) and the car type into the data store, and
	 * calls serverRequest. The result is then handled by displaySearchResult when its broadcast
	 * arrives.
	 */
	private void downLoadServerData() {
		IHighwayLog.d(TAG, "downLoadServerData");

		ListView listView = (ListView) findViewById(R.id.s_result_info_list);
		listView.setVisibility(View.GONE);

		Runnable downLoad = new Runnable() {

			public void run() {
				IHighwayLog.d(TAG, "run");
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IC_SEARCH_RESULT");
				mContext.registerReceiver(mServerResultReceiver, intentFilter);

				if (mOppositeSearchFlag) {
					mDataStore.mToSvrStartIcId = mEndIcId;
					mDataStore.mToSvrEndIcId = mStartIcId;
				} else {
					mDataStore.mToSvrStartIcId = mStartIcId;
					mDataStore.mToSvrEndIcId = mEndIcId;
				}
				mDataStore.mCarTypeCode = mCarTypeCode;

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				// serverRequest reads its input from the data store fields set just above, so
				// those fields must be written before this call.
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IC_SEARCH_RESULT");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");

			}
		};
		mThread = new Thread(downLoad);
		mThread.start();
	}

	/**
	 * Sends the registration request. It expects mDataStore.mMyrouteNew to have been filled by
	 * mMyrouteRegistListener, and its result goes to sendMyrouteInfoResult.
	 */
	private void sendNewMyrouteInfo() {
		IHighwayLog.d(TAG, "sendNewMyrouteInfo");

		showDialog(DLG_PROGRESS_MYROUTE_SENDING);

		Runnable downLoad = new Runnable() {

			public void run() {
				IHighwayLog.d(TAG, "run");
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_REGIST_INFO");
				mContext.registerReceiver(mServerResultReceiver, intentFilter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(mContext,
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_REGIST_INFO");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		mThread = new Thread(downLoad);
		mThread.start();
	}

	/***************************************************************
	 * ダイアログクリエイトメソッド
	 **************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this only when a managed dialog ID is shown with no cached instance. The
		// ID is saved for onCancel. Every progress dialog is built on the parent activity, is
		// cancelable and reports to onCancel.
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
	    // ダイアログIDの退避
	    mDialogId = id;

	    // IDで処理を分ける
		switch (id) {
    	case DLG_PROGRESS_SEARCHING:
    		mProgressDlg = new ProgressDialog(getParent());
    		// プログレスダイアログのスタイル
    		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// プログレスダイアログのメッセージ
    		mProgressDlg.setMessage(getString(R.string.searching_text));
    		// プログレスダイアログのキャンセル
    		mProgressDlg.setCancelable(true);
    		// プログレスダイアログのリスナー登録
    		mProgressDlg.setOnCancelListener(this);
    		return mProgressDlg;

		case DLG_PROGRESS_MYROUTE_SENDING:
    		mProgressDlg = new ProgressDialog(getParent());
    		// プログレスダイアログのスタイル
    		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// プログレスダイアログのメッセージ
    		mProgressDlg.setMessage(getString(R.string.search_sending_myroute_message));
    		// プログレスダイアログのキャンセル
    		mProgressDlg.setCancelable(true);
    		// プログレスダイアログのリスナー登録
    		mProgressDlg.setOnCancelListener(this);
    		return mProgressDlg;

    	case DLG_LOGIN_PROGRESS:
        	mProgressDlg = new ProgressDialog(getParent());
    		// プログレスダイアログのスタイル
        	mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// プログレスダイアログのメッセージ
        	mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
    		// プログレスダイアログのキャンセル
        	mProgressDlg.setCancelable(true);
    		// プログレスダイアログのリスナー登録
        	mProgressDlg.setOnCancelListener(this);
        	return mProgressDlg;

    	case DLG_REQUEST_SERVER_PROGRESS:
        	mProgressDlg = new ProgressDialog(getParent());
    		// プログレスダイアログのスタイル
        	mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    		// プログレスダイアログのメッセージ
        	mProgressDlg.setMessage(getString(R.string.traff_reset_mail_sending));
    		// プログレスダイアログのキャンセル
        	mProgressDlg.setCancelable(true);
    		// プログレスダイアログのリスナー登録
        	mProgressDlg.setOnCancelListener(this);
        	return mProgressDlg;

        // The confirmation shown after a successful notification setting. Its OK button removes it
        // so it is rebuilt the next time.
        case DLG_RESULT_RECV_MAIL_SET:
        	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
            builder.setMessage(getString(R.string.traff_reset_mail_setting_ok));
            builder.setPositiveButton(R.string.ihighway_ok, mRecvMailSetClickListener);
            mAlertDlg = builder.create();
            return mAlertDlg;

		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}
		// For an unknown ID, the base implementation returns null.
		return super.onCreateDialog(id);
	}

	/***************************************************************
	 * ダイアログリスナー
	 **************************************************************/
	public void onCancel(DialogInterface dialog) {
		// Cancels the running server call and unregisters the receiver, so a late result is not
		// handled. Cancelling the initial search finishes the activity because there is nothing to
		// show; the other dialogs are only removed, so they are recreated on their next
		// showDialog.
		IHighwayLog.d(TAG, "onCancel");
    	// サーバ通信のキャンセル
		if (mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		// サーバ通信成否処理メッセージ受信レシーバの停止
		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		// IDでダイアログ毎に処理を分ける
		switch (mDialogId) {
	        case DLG_PROGRESS_SEARCHING:
	        	finish();
	        	break;
	
	        case DLG_PROGRESS_MYROUTE_SENDING:
	        	removeDialog(DLG_PROGRESS_MYROUTE_SENDING);
	        	break;

	        case DLG_REQUEST_SERVER_PROGRESS:
	        	removeDialog(DLG_REQUEST_SERVER_PROGRESS);
	        	break;

	        case DLG_LOGIN_PROGRESS:
	        	removeDialog(DLG_LOGIN_PROGRESS);
	        	break;
	        	
	        default:
	        	break;
		}
		return;
	}

	/***************************************************************
	 *		「反対方向」ボタンリスナー
	 **************************************************************/
	private OnClickListener mOppositeSearchListener = new OnClickListener() {
		// Only sets the flag and searches again. The names and IDs on screen are swapped only once
		// that search succeeds.
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mOppositeSearchListener");
			mOppositeSearchFlag = true;
			showDialog(DLG_PROGRESS_SEARCHING);
			downLoadServerData();
		}
	};

	/***************************************************************
	 *		「割引情報」ボタンリスナー
	 **************************************************************/
	private OnClickListener mWaribikiSearchListener = new OnClickListener() {
		// Opens the discount URL from the data store in an external viewer. Nothing happens when
		// that URL is empty.
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mWaribikiSearchListener");
			if (!TextUtils.isEmpty(mDataStore.mRateUrl)) {
				startActivity(new Intent(Intent.ACTION_VIEW, 
						       Uri.parse(mDataStore.mRateUrl)));
			} 
		}
	};

	private OnClickListener mMyrouteRegistListener = new OnClickListener() {
		// Registers the shown start and end IDs with a route number equal to the row position plus
		// one, for example tag 2 gives "3". When logged in it sends at once; with auto-login
		// enabled it logs in first; otherwise it switches to the my-route tab and leaves
		// mNotLoginFlag set.
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mMyrouteRegistListener");
			String pos = v.getTag().toString(); // Tagに付けたインデックス
			IHighwayLog.d(TAG, "onClick  Position = " + pos);

			mDataStore.mMyrouteNew.dept = mStartIcId;
			mDataStore.mMyrouteNew.ariv = mEndIcId;
			int myrouteRegNoId = Integer.parseInt(pos);
			mMyrouteRegNo = String.valueOf(myrouteRegNoId + 1); // マイルートRegNo
			mDataStore.mMyrouteNew.count = mMyrouteRegNo;

			// Set before branching. Only the immediate-send branch clears it, so the other two
			// paths leave a retry pending.
			mNotLoginFlag = true;
			if (IHighwayPreferences.isLoginStatus(getParent())) {
				sendNewMyrouteInfo();
				mNotLoginFlag = false;

			} else if (IHighwayPreferences.isAutoLoginPrefs(getParent())) {
				// Tells checkAutoLoginResult to retry the registration after the login succeeds.
				autoLoginForRegMyRoute = true;
				sendAutoLoginSettingToServer();

			} else {
				// マイルートタブに切り替え
				Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String title = getString(R.string.tab_top_title_myroute);
				intent.putExtra("tab_title_set_name", title);

				intent.putExtra("not_login_flag", true);
				((ParentTabActivity) getParent()).startChildActivity("MyRouteTopActivity", intent);
			}
		}
	};

	/***************************************************************
	 * ダイアログボタン処理（通行止の受け取り設定完了時）
	 **************************************************************/
	private final DialogInterface.OnClickListener mRecvMailSetClickListener
			= new DialogInterface.OnClickListener() {
		// Only the positive button is handled. It removes the confirmation dialog.
		public void onClick(DialogInterface dialog, int whichButton) {
		    IHighwayLog.d(TAG, "onClick RecvMailSet OK");
			switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					IHighwayLog.d(TAG, " OK Clicked.");
					removeDialog(DLG_RESULT_RECV_MAIL_SET);
					break;
				}
			}
	};
	
	/***************************************************************
	 *		「通行止の受け取り設定」ボタンリスナー
	 **************************************************************/
	private OnClickListener mResetMailListener = new OnClickListener() {
		// Records the pressed button and marks the request pending. When logged in it sends at
		// once and clears the flag; otherwise it runs auto-login if enabled, or switches to the
		// my-route tab, the same way route registration does.
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick:ResetMailListener");
			mButtonView = (Button)v;
			mResetMailFlag = true;
			// ログイン済み
			if (IHighwayPreferences.isLoginStatus(getParent())) {
				sendResetMailSettingToServer(mButtonView);
				mResetMailFlag = false;
			// ログイン済みでない
			} else {
	  			// オートログイン設定
				if(IHighwayPreferences.isAutoLoginPrefs(getParent())) {
					autoLoginForResetMail = true;
		   			// 自動ログイン要求
		   			sendAutoLoginSettingToServer();
				} else {
				    // マイルートタブに切り替え
				    Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
			        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        String title = getString(R.string.tab_top_title_myroute);
					intent.putExtra("tab_title_set_name", title);
				    intent.putExtra("not_login_flag", true);
				    ((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent);
				}
			}
		}
	};

	/***************************************************************
	 * 	サーバ通信レスポンス処理
	 **************************************************************/
	private class ServerResultReceiver extends BroadcastReceiver {
		/**
		 * Receives every server result for this screen and dispatches on the action. The
		 * closure-notification result is handled inline, and each handler removes its dialog and
		 * unregisters this receiver first.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			String action = intent.getAction();

			IHighwayLog.d(TAG, "action = " + action);
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IC_SEARCH_RESULT".equals(action)) {
				// 渋滞、規制、料金情報取得
				displaySearchResult(intent);

			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_REGIST_INFO".equals(action)) {
				sendMyrouteInfoResult(intent);
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(action)) {
				checkAutoLoginResult(intent);
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(action)) {
			    // プログレスダイアログキャンセル
			    removeDialog(DLG_REQUEST_SERVER_PROGRESS);
			    if (mServerResultReceiver != null) {
			    	mContext.unregisterReceiver(mServerResultReceiver);
			    	mServerResultReceiver = null;
			    }

			    // A missing extra counts as 1, a failure. Code 0 is success, 4 means not logged
			    // in, 1 is a download failure, 3 is a network failure, and any other code is
			    // treated as an internal error.
			    int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				String message = null;

				if (0 == result) {
					// メッセージ出力
					showDialog(DLG_RESULT_RECV_MAIL_SET);
					return;

				} else if (4 == result) {
					IHighwayLog.e(TAG, "not login");
					message = getString(R.string.traff_reset_mail_setting_fail);
					mResetMailFlag = true;

					IHighwayPreferences.setLoginStatus(getParent(), false);
	
					// マイルートタブに切り替え
					Intent intentM = new Intent(getParent(), MyRouteTopActivity.class);
					intentM.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					String title = getString(R.string.tab_top_title_myroute);
					intentM.putExtra("tab_title_set_name", title);
					intentM.putExtra("not_login_flag", true);
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intentM);

				} else if (1 == result) {
					IHighwayLog.e(TAG, "downroad fail");
					message = getString(R.string.traff_reset_mail_setting_fail);

				} else if (3 == result) {
					IHighwayLog.e(TAG, "network fail");
					message = getString(R.string.ihighway_fail_download_network);

				} else {
					IHighwayLog.e(TAG, "internal error");
					message = getString(R.string.ihighway_fail_download_internal);
				}
				// エラーがある場合はメッセージを直接格納しているので
				// それを表示する
				IHighwayLog.d(TAG,"サーバメッセージ = " + mDataStore.mPostResult.reason);
				// A server-supplied reason replaces the local message and is then reset to "", so
				// it is not shown again with a later result.
				if (mDataStore.mPostResult.reason != null &&
						!"".equals(mDataStore.mPostResult.reason)){
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}
				Toast toast = Toast.makeText(getParent(), message, Toast.LENGTH_LONG);
				toast.show();

				return;
			}
		}

		/**
		 * Removes the spinner and unregisters the receiver. On failure it shows a toast and leaves
		 * the list as it was. On success it swaps the interchanges if this was an opposite search,
		 * saves the search to history and rebuilds the list from the data store.
		 */
		private void displaySearchResult(Intent intent) {
			IHighwayLog.d(TAG, "displaySearchResult");
			removeDialog(DLG_PROGRESS_SEARCHING);
			if (mServerResultReceiver != null) {
				mContext.unregisterReceiver(mServerResultReceiver);
				mServerResultReceiver = null;
			}

			ArrayList<SearchResultInfo> infoList = new ArrayList<SearchResultInfo>();

			int result = intent.getIntExtra("server_result", 1);
			IHighwayLog.d(TAG, "result = " + result);
			String message = null;

			if (1 == result) {
				IHighwayLog.e(TAG, "downroad fail");
				message = getString(R.string.ihighway_fail_download);
			} else if (2 == result) {
				IHighwayLog.e(TAG, "internal error");
				message = getString(R.string.ihighway_fail_download_internal);
			} else if (3 == result) {
				IHighwayLog.e(TAG, "network fail");
				message = getString(R.string.ihighway_fail_download_network);
			}
			// Any non-zero code ends here, and the opposite flag is reset so the next search is
			// sent in the normal direction.
			if (result != 0) {
				mOppositeSearchFlag = false;
			    Toast toast = Toast.makeText(getParent(), message, Toast.LENGTH_LONG);
			    toast.show();
				return;
			}

			// Makes the swap permanent so the headers, history and later registrations all use the
			// reversed direction.
			if (mOppositeSearchFlag) {
				mOppositeSearchFlag = false;

				String startIc = mEndIc;
				String endIc = mStartIc;
				String startIcId = mEndIcId;
				String endIcId = mStartIcId;

				mStartIc = startIc;
				mEndIc = endIc;
				mStartIcId = startIcId;
				mEndIcId = endIcId;

				mStartIcText.setText(mStartIc);
				mEndIcText.setText(mEndIc);
				
				mStartIcTextLand.setText(mStartIc);
				mEndIcTextLand.setText(mEndIc);
			}

			// These fields refer to the data store's own lists, which setOneResult and addTextView
			// read afterwards.
			mRouteUpdateSvr = mDataStore.mRouteUpdateList;
			mRouteTollSvr = mDataStore.mRouteChargeList;
			mRouteInfoSvr = mDataStore.mRouteInfoList;
			mlIcSearchInfo = mDataStore.mIcSearchInfo;
			
			IHighwayLog.d(TAG, "size = " + mlIcSearchInfo.size());

			// No route found: the list gets a single non-result row whose charge line shows the
			// no-route message.
			if(!mDataStore.mIsSearch) {
				String noRouteStr = getString(R.string.search_result_no_route);
				SearchResultInfo info = new SearchResultInfo();
				info.setSearchResultInfo(null, noRouteStr, null, null, false);
				infoList.add(info);
				
			} else {
				// 検索履歴に保存
				if (!TextUtils.isEmpty(mStartIc) && !TextUtils.isEmpty(mEndIc) &&
					!TextUtils.isEmpty(mStartIcId) && !TextUtils.isEmpty(mEndIcId)) {
					String startIcEndIcName = mStartIc + ":" + mEndIc;
					String startIcEndIcCode = mStartIcId + ":" + mEndIcId;
					IHighwayPreferences.addSearchHistoryIcName(mContext, startIcEndIcName, startIcEndIcCode);
				}	
				
				// The number of rows comes from the charge list size, one row per route.
				int routeNumber = mRouteTollSvr.size();
				for (int i = 0; i < routeNumber; i++) {
					infoList.add(setOneResult(i, true));
				}
			}

			// A new adapter replaces the placeholder one, and the list becomes visible.
			mSearchResultInfoListAdapter = new SearchResultInfoListAdapter(
					mContext, R.layout.search_result_from_ic_row, infoList);

			ListView listView = (ListView) findViewById(R.id.s_result_info_list);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(mSearchResultInfoListAdapter);

		}

		/**
		 * Picks the regulation text for route i. A null map gives the no-information message; a
		 * map holding any of the 11 known kinds gives null, so getView builds the detailed block;
		 * any other map gives a fixed error text. It then pairs that text with index i of the
		 * update, charge and route lists.
		 */
		private SearchResultInfo setOneResult(int i, boolean isSearchSuccess) {
			IHighwayLog.d(TAG,"setOneResult");
			SearchResultInfo oneInfo = new SearchResultInfo();
			String noReguJamInfo = null;

			if (mlIcSearchInfo.get(i) == null) {
				noReguJamInfo = getString(R.string.myroute_regulate_jam_info);
				IHighwayLog.d(TAG, i + "個目 ： 渋滞規制情報なし");
			
			} else if (mlIcSearchInfo.get(i).containsKey("Jam") 
					 || mlIcSearchInfo.get(i).containsKey("LaneRestriction") 
					 || mlIcSearchInfo.get(i).containsKey("Closed") 
					 || mlIcSearchInfo.get(i).containsKey("SnowChain") 
					 || mlIcSearchInfo.get(i).containsKey("SnowTires")
					 || mlIcSearchInfo.get(i).containsKey("OneLane") 
					 || mlIcSearchInfo.get(i).containsKey("Accident") 
					 || mlIcSearchInfo.get(i).containsKey("UnderAdjustment")
					 || mlIcSearchInfo.get(i).containsKey("UnderRegulation")
					 || mlIcSearchInfo.get(i).containsKey("BoothRestriction")
					 || mlIcSearchInfo.get(i).containsKey("Speed")
					 ) {
			
				IHighwayLog.d(TAG, i + "個目 ：渋滞規制情報 あり");
				IHighwayLog.d(TAG, "渋滞 = " + mlIcSearchInfo.get(i).get("Jam"));
				IHighwayLog.d(TAG, "車線規制 = " + mlIcSearchInfo.get(i).get("LaneRestriction"));
				IHighwayLog.d(TAG, "通行止め = " + mlIcSearchInfo.get(i).get("Closed"));
				IHighwayLog.d(TAG, "チェーン規制 = " + mlIcSearchInfo.get(i).get("SnowChain"));
				IHighwayLog.d(TAG, "冬用タイヤ等装着 = " + mlIcSearchInfo.get(i).get("SnowTires"));
				IHighwayLog.d(TAG, "片側交互通行 = " + mlIcSearchInfo.get(i).get("OneLane"));
				IHighwayLog.d(TAG, "事故等 = " + mlIcSearchInfo.get(i).get("Accident"));
				IHighwayLog.d(TAG, "調整中 = " + mlIcSearchInfo.get(i).get("UnderAdjustment"));
				IHighwayLog.d(TAG, "規制中 = " + mlIcSearchInfo.get(i).get("UnderRegulation"));
				IHighwayLog.d(TAG, "速度規制 = " + mlIcSearchInfo.get(i).get("Speed"));
				IHighwayLog.d(TAG, "ブース規制 = " + mlIcSearchInfo.get(i).get("BoothRestriction"));
		
			} else {
				IHighwayLog.e(TAG, "Fialure : Don't Get Traffic Info");

				noReguJamInfo = "渋滞・規制情報が正常に取得できませんでした";
			}

			oneInfo.setSearchResultInfo(mRouteUpdateSvr.get(i),
					mRouteTollSvr.get(i), mRouteInfoSvr.get(i), noReguJamInfo,
					isSearchSuccess);

			return oneInfo;
		}

		/**
		 * Unregisters the receiver and maps the result code to a message. Code 4 also clears the
		 * login status, leaves a retry pending and switches to the my-route tab. After that the
		 * progress dialog is removed and any server reason replaces the message.
		 */
		private void sendMyrouteInfoResult(Intent intent) {
			IHighwayLog.d(TAG, "sendMyrouteInfoResult");
			if (mServerResultReceiver != null) {
				mContext.unregisterReceiver(mServerResultReceiver);
				mServerResultReceiver = null;
			}

			int result = intent.getIntExtra("server_result", 1);
			IHighwayLog.d(TAG, "result = " + result);

			String message = null;

			if (0 == result) {
				IHighwayLog.e(TAG, "success");
				message = getString(R.string.search_sending_myroute_ok);
			} else if (2 == result) {
				IHighwayLog.e(TAG, "internal error");
				message = getString(R.string.ihighway_fail_download_internal);
			} else if (3 == result) {
				IHighwayLog.e(TAG, "network fail");
				message = getString(R.string.ihighway_fail_download_network);
			} else if (1 == result) {
				IHighwayLog.e(TAG, "downroad fail");
				message = getString(R.string.search_sending_myroute_ng);
			} else if (4 == result) {
				IHighwayLog.e(TAG, "not login");
				message = getString(R.string.search_sending_myroute_ng);
				mNotLoginFlag = true;

				IHighwayPreferences.setLoginStatus(getParent(), false);

				// マイルートタブに切り替え
				Intent intentM = new Intent(getParent(), MyRouteTopActivity.class);
				intentM.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String title = getString(R.string.tab_top_title_myroute);
				intentM.putExtra("tab_title_set_name", title);
				intentM.putExtra("not_login_flag", true);

				((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intentM);
			}

			removeDialog(DLG_PROGRESS_MYROUTE_SENDING);

			// サーバメッセージがある場合は上書き
			IHighwayLog.d(TAG,"サーバメッセージ = " + mDataStore.mPostResult.reason);
			if (mDataStore.mPostResult.reason != null &&
					!"".equals(mDataStore.mPostResult.reason)){
				message = mDataStore.mPostResult.reason;
				mDataStore.mPostResult.reason = "";
			}
			// On success it shows a short toast and raises the shared my-route list update flag
			// through IHighwayUtils. Every other code shows a long toast.
			if (result == 0) {
				
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
				toast.show();
				IHighwayLog.d(TAG, "send success");
				// マイルート一覧更新フラグ設定
				IHighwayUtils.setUpdateMyrouteListFlag(true);	
			} else {
				Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * On success it stores the logged-in status and retries the action that triggered the
		 * login; the notification request is checked first, so it wins if both flags are set. On
		 * failure it turns auto-login off, so the next attempt goes to the my-route tab, sets the
		 * matching pending flag for onResume, shows a toast and switches tabs.
		 */
		private void checkAutoLoginResult(Intent intent) {
			IHighwayLog.d(TAG, "checkAutoLoginResult");
			//  ログインダイアログキャンセル
			removeDialog(DLG_LOGIN_PROGRESS);
			if (mServerResultReceiver != null) {
				mContext.unregisterReceiver(mServerResultReceiver);
				mServerResultReceiver = null;
			}

			int result = intent.getIntExtra("server_result", 1);
			IHighwayLog.d(TAG, "result = " + result);

			// ログイン成功
			if (0 == result) {
				IHighwayLog.i(TAG, " ログイン成功");
				// ログインステータス更新
				IHighwayPreferences.setLoginStatus(getParent(), true);

				// 通行止の受け取り設定を再度行なう
				if (autoLoginForResetMail) {
					// フラグをリセットする
					autoLoginForResetMail = false;
					sendResetMailSettingToServer(mButtonView);
					mResetMailFlag = false;

				// マイルート登録を再度行なう
				} else if (autoLoginForRegMyRoute) {
					// フラグをリセットする
					autoLoginForRegMyRoute = false;
					sendNewMyrouteInfo();
					mNotLoginFlag = false;
				}

			// ログイン失敗
			} else {
				IHighwayLog.i(TAG, " ログイン失敗");
				// オートログインフラグを無効にする
				IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
				String failMessage = null;

				if (autoLoginForResetMail) {
					// フラグをリセットする
					autoLoginForResetMail = false;
					// The notification request stays pending so onResume can retry it after a
					// manual login.
					mResetMailFlag = true;
				
				} else if (autoLoginForRegMyRoute) {
					autoLoginForRegMyRoute = false;
					mNotLoginFlag = true;
				}

				IHighwayLog.d(TAG,"サーバメッセージ = " + mDataStore.mPostResult.reason);
				// The server's reason is used once and then reset to "". Without one, the generic
				// login-failure text is shown.
				if (mDataStore.mPostResult.reason != null &&
						!"".equals(mDataStore.mPostResult.reason)){
					failMessage = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				} else {
					failMessage = getString(R.string.myroute_user_login_fail_msg);
				}
				Toast.makeText(getParent(), failMessage, Toast.LENGTH_LONG).show();

				// マイルート画面に飛ばす
				Intent intentM = new Intent(getParent(), MyRouteTopActivity.class);
				intentM.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				String title = getString(R.string.tab_top_title_myroute);
				intentM.putExtra("tab_title_set_name", title);
				intentM.putExtra("not_login_flag", true);
				((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intentM);

			}
			return;
		}
	}

	/**
	 * Builds the regulation block for one row into that row's LinearLayout. For each kind present
	 * in the map, in trafficKindList order, it adds a colored label, the roads and entries, and a
	 * divider. For example, a map with "Closed" and "Jam" gives a black closure label with
	 * buttons, then an orange jam label. The helpers append to mRegJamList, which is why it is set
	 * first.
	 */
	private void addTextView(LinearLayout regJamList, int position) {
		IHighwayLog.d(TAG, "addTextView");
		mRegJamList = regJamList;
		
	    DisplayMetrics disp = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(disp);
	    mDip = disp.density;
	    
		mResetMailButton = new HashMap<Button, ClosedInfo>();
		
		// Colors are matched by index with trafficKindList, so they must stay the same length and
		// order.
		int[] color = new int[] { Color.BLACK, getResources().getColor(R.color.snow_chain), Color.BLUE, 
								  getResources().getColor(R.color.dark_green), getResources().getColor(R.color.orange), 
								  Color.RED, getResources().getColor(R.color.iphone_traffic_info_gray), Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};

		// Reads the route's map straight from the data store, which displaySearchResult has made
		// the same list as mlIcSearchInfo.
		mRegJamInfo = mDataStore.mIcSearchInfo.get(position);
		
		int hmSize = mRegJamInfo.size();
		IHighwayLog.d(TAG, "hmSize = " + hmSize);
		int kindSize = trafficKindList.length;
		IHighwayLog.d(TAG, "kindSize = " + kindSize);
		
		// 規制・渋滞種類毎にループ処理する
		for (int i = 0; i < kindSize; i++) {
			// 種類別ループ開始
			if (mRegJamInfo.containsKey(trafficKindList[i])) {
				// 規制・渋滞種類表示処理
				addTrafficKindView(displayKind[i], color[i]);
				// 通行止の場合のみ、ボタンを付加させる
				if (i == 0) {
					// Only the "Closed" kind at index 0 turns on the per-entry action buttons. The
					// flag is cleared after this kind's entries are added.
					mClosedFlag = true;
				}
				// 種類別渋滞情報のArrayListを構造体単位で回す
				getRoadTrafficInfo(mRegJamInfo.get(trafficKindList[i]));

				// 仕切り線
				ImageView imageView = (ImageView) View.inflate(this, R.layout.divider_horizontal, null);
				// A full-width divider ends each kind's section.
				mRegJamList.addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mClosedFlag = false;
			}
		}
	}

	/**
	 * Adds the kind label in bold monospace, 14 sp, with 10 dp side margins and a 6 dp top margin.
	 */
	private void addTrafficKindView(String dispKind, int color) {
		IHighwayLog.d(TAG, "addTrafficKindView");
		IHighwayLog.d(TAG, "trafficKind = " + dispKind);
		IHighwayLog.d(TAG, "color = " + color);
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER_VERTICAL);		
		view.setText(dispKind);
		view.setTextColor(color);
		view.setBackgroundColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		IHighwayLog.d(TAG, "before mRegJamList");
		mRegJamList.addView(view, params);

	}

	/**
	 * For each affected road, adds the road name line and then that road's regulation entries, so
	 * each entry appears under its road.
	 */
	private void getRoadTrafficInfo(ArrayList<TrafficRoadData> trafficInfo) {
		IHighwayLog.d(TAG, "getRoadTrafficInfo");
		// 構造体の格納数を取得
		int roadInfoListSize = trafficInfo.size();
		IHighwayLog.d(TAG, "roadInfo.size = " + roadInfoListSize);
		for (int i = 0; i < roadInfoListSize; i++) {			
			// 路線名を取得
			String roadName = trafficInfo.get(i).roadname;
			// 取得した路線名を出力する
			addTrafficRoadView(roadName);
			// 路線内の規制情報を取得
			getRegJamTrafficInfo(trafficInfo.get(i).trafficInfoList);
		}
	}

	/**
	 * Road names are indented 27 dp, deeper than the kind label and shallower than the entries.
	 */
	private void addTrafficRoadView(String roadName) {
		IHighwayLog.d(TAG, "addTrafficRoadView");
		IHighwayLog.d(TAG, "trafficRoad = " + roadName);
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER_VERTICAL);		
		view.setText("▼ " + roadName);
		view.setTextColor(getResources().getColor(R.color.dodger_blue));
		view.setBackgroundColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int) (27 * mDip), (int) (MARGIN_VALUE2 * mDip), (int) (MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(view, params);
	}

	/**
	 * For each entry it adds the title at 44 dp, then the detail, direction and reason at 58 dp,
	 * with the reason in red; empty fields are skipped. Under closure entries it also adds a
	 * notification button and, when the entry has a URL, a schedule button.
	 */
	private void getRegJamTrafficInfo(ArrayList<TrafficRegulationInfo> trafficInfo) {
		IHighwayLog.d(TAG, "getRegJamTrafficInfo");
		int regJamInfoSize = trafficInfo.size();
		IHighwayLog.d(TAG, "regJamInfo.size = " + regJamInfoSize);
		for (int i = 0; i < regJamInfoSize; i++) {
			String text = trafficInfo.get(i).title;
			if (!TextUtils.isEmpty(text)) {
				addTrafficDetailView(text, Color.BLACK, 44);
			}

			text = trafficInfo.get(i).detail;
			if (!TextUtils.isEmpty(text)) {
				addTrafficDetailView(text, Color.BLACK, 58);
			}

			text = trafficInfo.get(i).direction;
			if (!TextUtils.isEmpty(text)) {
				addTrafficDetailView(text, Color.BLACK, 58);
			}
			text = trafficInfo.get(i).reason;
			if (!TextUtils.isEmpty(text)) {
				addTrafficDetailView(text, Color.RED, 58);
			}

			// 通行止情報時のみ表示させる
			if (mClosedFlag) {
				// A new button list for each closed entry, so every entry gets its own wrapping
				// row of buttons.
				List<Button> buttons = new ArrayList<Button>();
				ClosedInfo info = new ClosedInfo();
				// 路線idを取得
				info.roadId = trafficInfo.get(i).roadid;
				// シリアルNo.を取得
				info.serial = trafficInfo.get(i).serial;
				// 通行止の受け取り設定ボタンを作成
				mResetMailButtonTmp = new Button(this);
				mResetMailButtonTmp.setText(getString(R.string.traff_reset_mail));
				mResetMailButtonTmp.setOnClickListener(mResetMailListener);
				mResetMailButtonTmp.setBackgroundResource(R.drawable.btn_reset_mail);
				
				mResetMailButtonTmp.setWidth((int)(BUTTON_WIDTH * mDip));
				mResetMailButtonTmp.setHeight((int)(BUTTON_HEIGHT * mDip));
				// Negative horizontal padding lets the label use more of the fixed 125 dp width.
				mResetMailButtonTmp.setPadding((int)(-20 * mDip), 0, (int)(-20 * mDip), 0);
				
				// The ClosedInfo tag is what sendResetMailSettingToServer reads; the map entry
				// keeps the same pairing.
				mResetMailButtonTmp.setTag(info);
				mResetMailButton.put(mResetMailButtonTmp, info);
				mResetMailButtonTmp.setId(R.id.reset_mail_button);
				buttons.add(mResetMailButtonTmp);

				// 通行止解除予定画面：URLを取得
				mUrl = trafficInfo.get(i).url;
				if (!TextUtils.isEmpty(mUrl)) {
					// 通行止解除予定ボタンを作成
					mWorkStateButton = new WorkStateButton(this);
					mWorkStateButton.setText(getString(R.string.traff_work_state));
					mWorkStateButton.setBackgroundResource(R.drawable.btn_closed_info);
					
					mWorkStateButton.setWidth((int)(BUTTON_WIDTH * mDip));
					mWorkStateButton.setHeight((int)(BUTTON_HEIGHT * mDip));
					mWorkStateButton.setPadding((int)(-20 * mDip), 0, (int)(-20 * mDip), 0);
					
					mWorkStateButton.setTag(mUrl);
					mWorkStateButton.setId(R.id.work_state_button);
					buttons.add(mWorkStateButton);
				}
				addClosedButtons(buttons);
			}
		}
	}

	private void addTrafficDetailView(String text, int color, int indent) {
		IHighwayLog.d(TAG, "addTrafficDetailView");
		IHighwayLog.d(TAG, "trafficDetail = " + text);
		TextView view = new TextView(this);
		view.setGravity(Gravity.CENTER_VERTICAL);		
		view.setText(text);
		view.setTextColor(color);
		view.setBackgroundColor(Color.WHITE);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int) (indent * mDip), 0, (int) (MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(view, params);
	}

	/**
	 * Places the buttons in an AutoWrapRelativeLayout, indented 58 dp to line up with the entry
	 * details, with a 10 dp bottom margin.
	 */
	private void addClosedButtons(List<Button> buttons) {
		IHighwayLog.d(TAG, "addClosedButtons");
	    
		AutoWrapRelativeLayout layout = new AutoWrapRelativeLayout(this);
		for (Button button : buttons) {
			layout.addView(button);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int) (58 * mDip), 0, (int) (MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE10 * mDip));
		mRegJamList.addView(layout, params);
	}

	/**
	 * The button must carry a ClosedInfo tag, as the notification buttons built above do. It
	 * copies the road ID and serial into the data store, shows the sending dialog and starts the
	 * request; the result is handled inline in ServerResultReceiver.onReceive.
	 */
	private void sendResetMailSettingToServer(Button v) {
		IHighwayLog.d(TAG, "sendResetMailSettingToServer");
		
		ClosedInfo info = (ClosedInfo)v.getTag();
		// リクエスト送信
		mDataStore.mResetMail.ln = info.roadId;
		mDataStore.mResetMail.serial = info.serial;
		// 通信中ダイアログ表示
		showDialog(DLG_REQUEST_SERVER_PROGRESS);
		Runnable downLoad = new Runnable() {

			public void run() {
				IHighwayLog.d(TAG, "run");

				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
				mContext.registerReceiver(mServerResultReceiver, intentFilter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				// Unlike the other requests, this one passes the parent activity as the context.
				mServerIf.serverRequest(getParent(),
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		mThread = new Thread(downLoad);
		mThread.start();
	}

	/****************************************************************************
	 * サーバに自動ログイン要求を送信する
	 ****************************************************************************/
	private void sendAutoLoginSettingToServer() {
		// Fills the data store login request with the saved e-mail and password, read through the
		// grandparent activity, shows the login dialog and starts the request. The result goes to
		// checkAutoLoginResult.
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");

		mDataStore.mMyrouteLoginInfo.rm = "login";
		// IDとパスワードはプリファレンスから取得する
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences
				.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences
				.getLoginPassword(getParent().getParent());
		// ダイアログ表示
		showDialog(DLG_LOGIN_PROGRESS);

		Runnable downLoad = new Runnable() {

			public void run() {
				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}

				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				mContext.registerReceiver(mServerResultReceiver, intentFilter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(mContext,
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		mThread = new Thread(downLoad);
		mThread.start();
	}
	
	/****************************************************************************
	 * changeLayout
	 ****************************************************************************/
	private void changeLayout(Configuration config) {
		// Handles only portrait and landscape; any other orientation value leaves the current
		// layout unchanged.
		IHighwayLog.d(TAG, "changeLayout");

		// 画面向きに合わせてレイアウトを切り替える
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 縦向きUI
			changePortLayout();
			
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向きUI
			changeLandLayout();
			
		} else {
			IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + config.orientation);
		}
	}	
	
	/****************************************************************************
	 * 		transition to portLayout
	 ****************************************************************************/
	private void changePortLayout() {
		// Portrait shows the top header and hides both landscape menus.
		IHighwayLog.d(TAG, "changePortLayout");
		
		View byroundHeaderPort 	= findViewById(R.id.s_head_menu_port);
		View byroundHeaderLand 	= findViewById(R.id.s_head_menu_land);
		View byroundSideLand		= findViewById(R.id.s_side_menu);

		// visibility
		byroundHeaderPort.setVisibility(LinearLayout.VISIBLE);
		byroundHeaderLand.setVisibility(LinearLayout.GONE);
		byroundSideLand.setVisibility(LinearLayout.GONE);
	}	

	/****************************************************************************
	 * 		transition to landLayout
	 ****************************************************************************/
	private void changeLandLayout() {
		// Landscape hides the portrait header and shows the landscape header and side menu.
		IHighwayLog.d(TAG, "changeLandLayout");

		View byroundHeaderPort 	= findViewById(R.id.s_head_menu_port);
		View byroundHeaderLand 	= findViewById(R.id.s_head_menu_land);
		View byroundSideLand		= findViewById(R.id.s_side_menu);

		// visibility
		byroundHeaderPort.setVisibility(LinearLayout.GONE);
		byroundHeaderLand.setVisibility(LinearLayout.VISIBLE);
		byroundSideLand.setVisibility(LinearLayout.VISIBLE);
	}
	
	/*************************************************************************
	 * 画面向きを検知するためのレシーバBroadcastReceiverを実装
	 * 画面回転が大きく分けて2種類（つまり縦向きUIと横向きUI）しか検知しない
	 ************************************************************************/
	private class ConfigurationChangedReceiver extends BroadcastReceiver {
		/**
		 * Reads the configuration again from the receiving context when the orientation broadcast
		 * arrives, and applies it through changeLayout.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			String action = intent.getAction();
			IHighwayLog.d(TAG, "action = " + action);
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(action)) {
				Configuration config = context.getResources().getConfiguration();
				changeLayout(config);
			}
		}
	}
}
