/*
 * Shows and edits the mail-delivery settings of one saved route: scheduled send times, snow-plow
 * approach hours, real-time mail categories with hour windows, a weekday rule and a receive flag.
 * On creation it checks the stored login state. If logged in, it asks the server interface for the
 * current settings on a worker thread; if only auto-login is enabled, it logs in first. Results
 * arrive as broadcasts to one inner receiver, which removes the matching progress dialog,
 * unregisters itself, and then either fills the form from the shared data store or shows an error
 * and returns to the route top screen. The submit button copies the form into the data store's
 * change record and sends it the same way, so the data store singleton carries both the request
 * input and the server results.
 */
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.ui.timepicker.IncrementTimePicker;
import jp.co.lorvobex.android.ihighway.ui.timepicker.IncrementTimePickerDialog;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

/**
 * Registered as the cancel listener of the three progress dialogs (ids 3, 5 and 6). Backing out of
 * a pending request therefore reaches onCancel, which stops the request and drops the receiver.
 */
public class MyRouteRecvMailSettingActivity extends Activity implements DialogInterface.OnCancelListener {
	private static final String TAG = "MyRouteRecvMailSettingActivity";
	//定数 ダイアログID
	private static final int DLG_TIMEPICKER_FIXED1 = 1;// 定時メール受信の(1)のダイアログ
	private static final int DLG_TIMEPICKER_FIXED2 = 2;// 定時メール受信の(2)のダイアログ
	/**
	 * Ids 3, 5 and 6 are spinner dialogs shown while a request is in flight. The receiver removes
	 * each one with removeDialog when its broadcast arrives, so the next showDialog for that id
	 * builds a fresh instance.
	 */
	private static final int DLG_REQUEST_SERVER_PROGRESS = 3;// サーバー問い合わせ中
	private static final int DLG_REQUEST_MAIL_SET_INFO_PROGRESS = 5;// メール情報取得待受
	private static final int DLG_LOGIN_PROGRESS = 6;// ログイン中
	private static final int DLG_ABOUT_SNOW_SUPPORT = 7;  // 除雪車接近メール受信に関する説明ダイアログ
	
	//定数 タイマーピッカー
	private static final int ROUNDING_OFF = 5;// 四捨五入の閾値
	/**
	 * Selects which label and which stored hour/minute pair displayFixedTime writes; any value
	 * other than FIXED_TIME1 writes the second pair.
	 */
	private static final int FIXED_TIME1 = 1;// 定時メール受信の(1)
	private static final int FIXED_TIME2 = 2;// 定時メール受信の(2)
	/**
	 * Used as the wrap point when rounding pushes the hour past 23, and as the largest value
	 * accepted in the two end-hour fields.
	 */
	private static final int MAX_HOUR = 24;
	private static final int MAX_MINUTE = 60;
	/**
	 * The minute step given to every time picker, and the unit that displayFixedTime rounds to.
	 */
	private static final int INTERVAL_VALUE = 10;

	private Context mContext = null;
	/**
	 * Checkboxes created at run time, one per real-time mail category in the get result. Index i
	 * here must match index i of rltminfo, because submit reads checked states by that index.
	 */
	private List<CheckBox> mRealTime = new ArrayList<CheckBox>();
	//定時メール受信
	private TextView mFixTime1 = null;
	/**
	 * Two-digit hour and minute strings for scheduled time (1), as sent to the server; null means
	 * no time is set. displayFixedTime writes them and the clear button nulls them.
	 */
	private String mSrvHour1 = null;
	private String mSrvMinute1 = null;
	private TextView mFixTime2 = null;
	/**
	 * The same two-digit pair for scheduled time (2), also written by displayFixedTime and nulled
	 * by its clear button.
	 */
	private String mSrvHour2 = null;
	private String mSrvMinute2 = null;
	private Button mFixTime1Btn = null;
	private Button mFixTime2Btn = null;
	//除雪車接近メール受信
	private boolean mIsWinterRoad = false;  // 冬季通行規制かどうか

	private TextView mSelectedTimeAm = null;
	private TextView mSelectedTimePm = null;
	private Button mAboutSnowSpport = null;
	/**
	 * The AM and PM snow-plow entries taken from the get result. The picker listeners and clear
	 * buttons change their selected field in place, and submit copies selected into the change
	 * record.
	 */
	private IHighwayDataStore.SnowSupportAnnounce mHourAm = null;
	private IHighwayDataStore.SnowSupportAnnounce mHourPm = null;
	//リアルタイムメール受信
	private CheckBox mRecvTime1 = null;
	private CheckBox mRecvTime2 = null;
	private CheckBox mRecvTime3 = null;
	/**
	 * Start and end hour fields for real-time window (2). They are only editable while their
	 * checkbox is ticked and the 24-hour box is not.
	 */
	private EditText mRtFromHour2 = null;
	private EditText mRtToHour2 = null;
	/**
	 * Zero-padded copies of the window (2) fields built by decideRealTimeValue at submit; null
	 * when the field was empty.
	 */
	private String mSrvFromHour2 = null;
	private String mSrvToHour2 = null;
	/**
	 * Start and end hour fields for real-time window (3), managed the same way as window (2).
	 */
	private EditText mRtFromHour3 = null;
	private EditText mRtToHour3 = null;
	private String mSrvFromHour3 = null;
	private String mSrvToHour3 = null;
	//曜日指定
	private RadioGroup mRecvWeek = null;
	/**
	 * The radio button whose label submit matches against the four weekday-rule strings. The week
	 * listener sets it to null when the group is cleared.
	 */
	private RadioButton mSelectWeek = null;
	private CheckBox mMonday = null;
	private CheckBox mTuesday = null;
	private CheckBox mWednesday = null;
	private CheckBox mThursday = null;
	private CheckBox mFriday = null;
	private CheckBox mSaturday = null;
	private CheckBox mSunday = null;
	//メール受信
	private RadioGroup mRecvMail = null;
	/**
	 * The radio button whose label submit matches against the receive/stop strings to derive the
	 * send flag.
	 */
	private RadioButton mSelectMail = null;
	//現在の設定で送信ボタン
	private Button mSettingButton = null;
	
	/**
	 * Field text captured in beforeTextChanged, shared by all four hour watchers. It is what an
	 * out-of-range edit is rolled back to.
	 */
	private String beforeTextNum = null;
	private String mMyRouteNoDisp = null;
	/**
	 * The route number as a string, or null when the launching intent has no number. The 1-based
	 * value is turned into a list index before the registration time is looked up.
	 */
	private String mMyRouteNo = null;

	/**
	 * The most recently built progress dialog; each progress case in onCreateDialog overwrites it.
	 */
	private ProgressDialog mProgressDlg = null;
	private Thread mThread = null;
	/**
	 * One receiver instance reused across requests. It is registered just before each request and
	 * unregistered when its result arrives, on cancel, or in onDestroy; null means it is not
	 * registered.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Created on first use and then reused, so onCancel can cancel whichever request was issued
	 * last.
	 */
	private IHighwayServerIf mServerIf = null;
	private IHighwayDataStore mDataStore = null;
	private String mTopTitle = null;
	/**
	 * Cached picker dialogs kept so the clear buttons can reset them to 0:00 before they are shown
	 * again.
	 */
	private IncrementTimePickerDialog mTimeDlgFixed1 = null;
	private IncrementTimePickerDialog mTimeDlgFixed2 = null;
	/**
	 * Id of the dialog most recently built in onCreateDialog. onCancel branches on it to decide
	 * whether to close the screen.
	 */
	private int mDialogId = -1;
	/**
	 * Record which request an auto-login stands in for, so the auto-login result handler can pick
	 * its follow-up. Each flag is cleared when that result arrives.
	 */
	private Boolean autoLoginForSetRecvMail = false;
	private Boolean autoLoginForGetRecvMailInfo = false;

	/**
	 * Set just before a watcher rolls text back with setText. The setText fires the watcher again,
	 * and the flag makes that nested afterTextChanged skip validation once and then reset itself.
	 */
	private boolean mDualFlag = false;// 2回連続で呼び出される対策

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		mContext = this;
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		setContentView(R.layout.my_route_recv_mail_set);
		mDataStore = IHighwayDataStore.getInstance();
		TextView mailText = (TextView)findViewById(R.id.route_no);
		mMyRouteNoDisp = getIntent().getStringExtra("myroute_number_disp");
		mailText.setText(mMyRouteNoDisp);
		// The route number extra defaults to -1 when absent, and that case leaves mMyRouteNo null.
		int myRouteNo = getIntent().getIntExtra("myroute_number", -1);
		if(-1 != myRouteNo)
		{
			mMyRouteNo = String.valueOf(myRouteNo);
		}
		else
		{
			mMyRouteNo = null;
		}
		mailText = (TextView)findViewById(R.id.route_detail);
		mailText.setText(getIntent().getStringExtra("myroute_route"));
		mFixTime1Btn = (Button) findViewById(R.id.fixed_time_no1_button);
		mFixTime2Btn = (Button) findViewById(R.id.fixed_time_no2_button);
		mFixTime1Btn.setOnClickListener(mFixTime1BtnClickListener);
		mFixTime2Btn.setOnClickListener(mFixTime2BtnClickListener);
		// Binds views, listeners and default values before any request starts, so the form is
		// usable and consistent while the fetch is pending.
		mailInfoSettingReset();
		// ログインしているか確認
		if(IHighwayPreferences.isLoginStatus(getParent())){
			downLoadMyrouteInfo();  // ログイン状態
		}
		else if(IHighwayPreferences.isAutoLoginPrefs(getParent())){
			autoLoginForGetRecvMailInfo = true;
			sendAutoLoginSettingToServer();  // 自動ログイン処理実行
		}else{  // ログインしていない
			// Going through the handler runs the navigation as a separate main-thread message
			// after onCreate returns; msg.what is only logged there.
			mMessageHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		// Sends the tab title received at launch each time the screen returns to the foreground.
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");
		// Drops the receiver if a request was still pending when the activity ends; it is null
		// when a result or cancel already unregistered it.
		if (null != mServerResultReceiver) {
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}

	/**
	 * マイルートのログイン済みのアカウントのメール情報を取得
	 */
	private void downLoadMyrouteInfo() {
		IHighwayLog.d(TAG, "downLoadMyrouteInfo");
		// The spinner stays up until the get-action broadcast arrives or the user cancels, and
		// cancelling this one finishes the screen.
		showDialog(DLG_REQUEST_MAIL_SET_INFO_PROGRESS);
		// Routes are numbered from 1 but the registration-time list is indexed from 0; for
		// example, route number 3 reads index 2.
		int configNo = -1;
		if (null != mMyRouteNo) {
			configNo = Integer.valueOf(mMyRouteNo)-1;
		}
		// The registration time is put on the mail-info request record before the request starts,
		// because the server interface reads its input from the shared data store.
		mDataStore.mMyrouteMailInfo.regtime = mDataStore.mMyrouteRegistTimeList
				.get(configNo);
		// Registers the receiver before issuing the request, so a fast result broadcast cannot
		// arrive before anything is listening. onReceive runs on the main thread even though
		// registration happens on this worker.
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				IHighwayLog.d(TAG, "run");
				if (null == mServerResultReceiver) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter
						.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_MAIL_SETTING_CHANGE_INFO");
				mContext.registerReceiver(mServerResultReceiver, filter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (null == mServerIf) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf
						.serverRequest(mContext,
								"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_MAIL_SETTING_CHANGE_INFO");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		}; // Runnable

		mThread = new Thread(task);
		mThread.start();
	}

	/**
	 * メール情報取得結果格納
	 */
	private void mailInfoSetting() {
		// Fills every form section from the get result held in the data store. It is called only
		// after mailInfoSettingReset has bound the views and cleared the radio groups.
		IHighwayLog.d(TAG, "mailInfoSetting");
		// A scheduled time is shown only when both hour and minute came back; otherwise the label
		// shows the no-setting text, which submit later treats as "unset".
		if (null != mDataStore.mMyrouteGetSettingChange.sendh1
				&& null != mDataStore.mMyrouteGetSettingChange.sendm1) {
			// Values are rounded to the 10-minute step on display; for example, a server time of
			// 7:43 shows and stores as 7:40.
			displayFixedTime(FIXED_TIME1, Integer
					.valueOf(mDataStore.mMyrouteGetSettingChange.sendh1),
					Integer.valueOf(mDataStore.mMyrouteGetSettingChange.sendm1));
		} else {
			mFixTime1.setText(getString(R.string.myroute_recv_email_time_no_setting));
		}
		if (null != mDataStore.mMyrouteGetSettingChange.sendh2
				&& null != mDataStore.mMyrouteGetSettingChange.sendm2) {
			displayFixedTime(FIXED_TIME2, Integer
					.valueOf(mDataStore.mMyrouteGetSettingChange.sendh2),
					Integer.valueOf(mDataStore.mMyrouteGetSettingChange.sendm2));
		} else {
			mFixTime2.setText(getString(R.string.myroute_recv_email_time_no_setting));
		}
		
		// 除雪車接近メール受信のレイアウトを表示するかチェック
		mIsWinterRoad = ! mDataStore.mMyrouteGetSettingChange.snowSupport.isEmpty();  // 除雪車接近メール受信が取得できればレイアウトを表示する
		findViewById(R.id.snow_support_parent).setVisibility(mIsWinterRoad ?  View.VISIBLE : View.GONE);

		// 除雪車接近メール受信の情報
		mHourAm = mDataStore.mMyrouteGetSettingChange.snowSupport.am;
		mHourPm = mDataStore.mMyrouteGetSettingChange.snowSupport.pm;
		{
			// UI情報設定
			((Button) findViewById(R.id.clear_am_button)).setOnClickListener(mClearListener);
			((Button) findViewById(R.id.clear_pm_button)).setOnClickListener(mClearListener);
			
			// Shows either the selected hour with ":00" minutes or the no-setting text when
			// nothing is selected.
			mSelectedTimeAm.setText(getTimeStringForDisp(mHourAm));
			mSelectedTimePm.setText(getTimeStringForDisp(mHourPm));
		}

		RelativeLayout realTimeMailParent = (RelativeLayout) findViewById(R.id.real_time_parent);
		// The list is rebuilt from scratch so its indexes line up with this result's rltminfo.
		mRealTime.clear();
		Random rd = new Random();

		for (int i = 0; i < mDataStore.mMyrouteGetSettingChange.rltminfo.size(); i++) {
			CheckBox checkBox = new CheckBox(mContext);
			checkBox.setText(mDataStore.mMyrouteGetSettingChange.rltminfo
					.get(i).name);
			checkBox.setChecked(mDataStore.mMyrouteGetSettingChange.rltminfo
					.get(i).value);
			checkBox.setTextColor(Color.BLACK);
			checkBox.setTextSize(16);
			checkBox.setOnCheckedChangeListener(mRealTimeListener);
			// 画面内で未使用のIDを割り当てる
			int id;
			// Draws random non-negative ids until findViewById finds no view using one, because
			// the RelativeLayout BELOW rules below need a distinct id for each generated box.
			do {
				id = Math.abs(rd.nextInt());
			} while (null != findViewById(id));
			checkBox.setId(id);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Chains the boxes vertically: the first one sits under the real-time header and each
			// later one under its predecessor.
			if (0 == i) {
				params.addRule(RelativeLayout.BELOW, R.id.real_time);
			} else {
				params.addRule(RelativeLayout.BELOW, mRealTime.get(i - 1)
						.getId());
			}
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(6, 0, 0, 0);
			realTimeMailParent.addView(checkBox, params);
			// Adding at index i keeps mRealTime aligned with rltminfo.
			mRealTime.add(i, checkBox);

		}

		// When 24-hour delivery is on, both hour windows are unticked and locked whatever the
		// server returned for them. The same lock is also applied by the 24-hour box's listener,
		// which fires on this setChecked.
		mRecvTime1.setChecked(mDataStore.mMyrouteGetSettingChange.sdt0);
		if (true == mDataStore.mMyrouteGetSettingChange.sdt0) {
			mRecvTime2.setChecked(false);
			mRecvTime2.setEnabled(false);
			mRtFromHour2.setEnabled(false);
			mRtFromHour2.setFocusable(false);
			mRtFromHour2.setFocusableInTouchMode(false);
			mRtToHour2.setEnabled(false);
			mRtToHour2.setFocusable(false);
			mRtToHour2.setFocusableInTouchMode(false);
			mRecvTime3.setChecked(false);
			mRecvTime3.setEnabled(false);
			mRtFromHour3.setEnabled(false);
			mRtFromHour3.setFocusable(false);
			mRtFromHour3.setFocusableInTouchMode(false);
			mRtToHour3.setEnabled(false);
			mRtToHour3.setFocusable(false);
			mRtToHour3.setFocusableInTouchMode(false);
		} else {
			// Without 24-hour delivery, each window's fields are unlocked only when the server
			// marked that window active.
			mRecvTime2.setChecked(mDataStore.mMyrouteGetSettingChange.sdt1);
			mRecvTime3.setChecked(mDataStore.mMyrouteGetSettingChange.sdt2);
			if (true == mDataStore.mMyrouteGetSettingChange.sdt1) {
				mRecvTime2.setEnabled(true);
				mRtFromHour2.setEnabled(true);
				mRtFromHour2.setFocusable(true);
				mRtFromHour2.setFocusableInTouchMode(true);
				mRtToHour2.setEnabled(true);
				mRtToHour2.setFocusable(true);
				mRtToHour2.setFocusableInTouchMode(true);
			}
			if (true == mDataStore.mMyrouteGetSettingChange.sdt2) {
				mRecvTime3.setEnabled(true);
				mRtFromHour3.setEnabled(true);
				mRtFromHour3.setFocusable(true);
				mRtFromHour3.setFocusableInTouchMode(true);
				mRtToHour3.setEnabled(true);
				mRtToHour3.setFocusable(true);
				mRtToHour3.setFocusableInTouchMode(true);
			}
		}
		// Missing bounds fall back to 00 and 24, meaning the whole day.
		if (null != mDataStore.mMyrouteGetSettingChange.sendsth1) {
			mRtFromHour2.setText(mDataStore.mMyrouteGetSettingChange.sendsth1);
		} else {
			mRtFromHour2.setText("00");
		}
		if (null != mDataStore.mMyrouteGetSettingChange.sendendh1) {
			mRtToHour2.setText(mDataStore.mMyrouteGetSettingChange.sendendh1);
		} else {
			mRtToHour2.setText("24");
		}
		if (null != mDataStore.mMyrouteGetSettingChange.sendsth2) {
			mRtFromHour3.setText(mDataStore.mMyrouteGetSettingChange.sendsth2);
		} else {
			mRtFromHour3.setText("00");
		}
		if (null != mDataStore.mMyrouteGetSettingChange.sendendh2) {
			mRtToHour3.setText(mDataStore.mMyrouteGetSettingChange.sendendh2);
		} else {
			mRtToHour3.setText("24");
		}

		mMonday.setChecked(mDataStore.mMyrouteGetSettingChange.wk1);
		mTuesday.setChecked(mDataStore.mMyrouteGetSettingChange.wk2);
		mWednesday.setChecked(mDataStore.mMyrouteGetSettingChange.wk3);
		mThursday.setChecked(mDataStore.mMyrouteGetSettingChange.wk4);
		mFriday.setChecked(mDataStore.mMyrouteGetSettingChange.wk5);
		mSaturday.setChecked(mDataStore.mMyrouteGetSettingChange.wk6);
		mSunday.setChecked(mDataStore.mMyrouteGetSettingChange.wk0);

		// Condition codes 1 to 4 map to every day, weekdays, weekend and selected days. A missing
		// or unknown code leaves no button checked, and submit uses the same 1-to-4 order.
		int cond = -1;
		if (null != mDataStore.mMyrouteGetSettingChange.cond) {
			cond = Integer.valueOf(mDataStore.mMyrouteGetSettingChange.cond);
		}
		switch (cond) {
		case 1:
			mRecvWeek.check(R.id.radio_everyday);
			break;
		case 2:
			mRecvWeek.check(R.id.radio_weekday);
			break;
		case 3:
			mRecvWeek.check(R.id.radio_weekend);
			break;
		case 4:
			mRecvWeek.check(R.id.radio_day_select);
			break;
		default:
			mRecvWeek.clearCheck();
			break;
		}

		// The checked id is read back so the day boxes are enabled only when the selected-days
		// rule is active.
		int selectId = mRecvWeek.getCheckedRadioButtonId();
		IHighwayLog.d(TAG, "select id = " + selectId);

		switch (selectId) {
		case R.id.radio_day_select:
			mMonday.setEnabled(true);
			mTuesday.setEnabled(true);
			mWednesday.setEnabled(true);
			mThursday.setEnabled(true);
			mFriday.setEnabled(true);
			mSaturday.setEnabled(true);
			mSunday.setEnabled(true);
			break;
		case R.id.radio_everyday:
		case R.id.radio_weekday:
		case R.id.radio_weekend:
		default:
			mMonday.setEnabled(false);
			mTuesday.setEnabled(false);
			mWednesday.setEnabled(false);
			mThursday.setEnabled(false);
			mFriday.setEnabled(false);
			mSaturday.setEnabled(false);
			mSunday.setEnabled(false);
			break;
		}
		// Any flag other than 0 or 1 leaves the receive group as mailInfoSettingReset cleared it.
		if (1 == mDataStore.mMyrouteGetSettingChange.mlsendflg) {
			mRecvMail.check(R.id.radio_receive);
		} else if (0 == mDataStore.mMyrouteGetSettingChange.mlsendflg) {
			mRecvMail.check(R.id.radio_not_receive);
		}
	}

	/**
	 * メール情報の初期化
	 */
	private void mailInfoSettingReset() {
		IHighwayLog.d(TAG, "mailInfoSettingReset");
		// Each scheduled-time label opens its picker on click and is highlighted while pressed.
		mFixTime1 = (TextView) findViewById(R.id.fixed_time_setting1);
		mFixTime1.setOnClickListener(mFixedTime1Listener);
		mFixTime1.setOnTouchListener(mTimeSetTouchListener);
		mFixTime2 = (TextView) findViewById(R.id.fixed_time_setting2);
		mFixTime2.setOnClickListener(mFixedTime2Listener);
		mFixTime2.setOnTouchListener(mTimeSetTouchListener);
		mSelectedTimeAm = (TextView) findViewById(R.id.selected_time_am);
		mSelectedTimeAm.setOnClickListener(mSnowSupporListener);
		mSelectedTimeAm.setOnTouchListener(mTimeSetTouchListener);
		mSelectedTimePm = (TextView) findViewById(R.id.selected_time_pm);
		mSelectedTimePm.setOnClickListener(mSnowSupporListener);
		mSelectedTimePm.setOnTouchListener(mTimeSetTouchListener);
		mAboutSnowSpport = (Button) findViewById(R.id.snow_support_about_button);
		mAboutSnowSpport.setOnClickListener(mSnowSupporListener);
		
		// The snow-plow section starts hidden; mailInfoSetting shows it only when the result
		// carries snow-plow data.
		findViewById(R.id.snow_support_parent).setVisibility(View.GONE); // 除雪車接近メール受信を非表示
		
		// Each real-time checkbox gets a listener that locks or unlocks its hour fields.
		mRecvTime1 = (CheckBox) findViewById(R.id.real_time_fixed_checkbox1);
		mRecvTime1.setText(" "+getString(R.string.myroute_recv_email_24hour));
		mRecvTime1.setOnCheckedChangeListener(mRealTime1Listener);
		mRecvTime2 = (CheckBox) findViewById(R.id.real_time_fixed_checkbox2);
		mRecvTime2.setOnCheckedChangeListener(mRealTime2Listener);
		mRecvTime3 = (CheckBox) findViewById(R.id.real_time_fixed_checkbox3);
		mRecvTime3.setOnCheckedChangeListener(mRealTime3Listener);
		mRtFromHour2 = (EditText) findViewById(R.id.edit_hour_real_fixed_time);
		// All four hour fields start disabled with 00/24 defaults until a window is ticked.
		mRtFromHour2.setEnabled(false);
		mRtFromHour2.setFocusable(false);
		mRtFromHour2.setFocusableInTouchMode(false);
		mRtFromHour2.setText("00");
		// Removing the watcher before adding it keeps exactly one watcher per field, since this
		// method runs again after every successful fetch.
		mRtFromHour2.removeTextChangedListener(mRtFromHour2Watcher);
		mRtFromHour2.addTextChangedListener(mRtFromHour2Watcher);
		mRtFromHour2.setOnFocusChangeListener(mRtFocusChangeListener);
		mRtToHour2 = (EditText) findViewById(R.id.edit_hour_real_fixed_time2);
		mRtToHour2.setEnabled(false);
		mRtToHour2.setFocusable(false);
		mRtToHour2.setFocusableInTouchMode(false);
		mRtToHour2.setText("24");
		mRtToHour2.removeTextChangedListener(mRtToHour2Watcher);
		mRtToHour2.addTextChangedListener(mRtToHour2Watcher);
		mRtToHour2.setOnFocusChangeListener(mRtFocusChangeListener);
		mRtFromHour3 = (EditText) findViewById(R.id.edit_hour_real_fixed_time3);
		mRtFromHour3.setEnabled(false);
		mRtFromHour3.setFocusable(false);
		mRtFromHour3.setFocusableInTouchMode(false);
		mRtFromHour3.setText("00");
		mRtFromHour3.removeTextChangedListener(mRtFromHour3Watcher);
		mRtFromHour3.addTextChangedListener(mRtFromHour3Watcher);
		mRtFromHour3.setOnFocusChangeListener(mRtFocusChangeListener);
		mRtToHour3 = (EditText) findViewById(R.id.edit_hour_real_fixed_time4);
		mRtToHour3.setEnabled(false);
		mRtToHour3.setFocusable(false);
		mRtToHour3.setFocusableInTouchMode(false);
		mRtToHour3.setText("24");
		mRtToHour3.removeTextChangedListener(mRtToHour3Watcher);
		mRtToHour3.addTextChangedListener(mRtToHour3Watcher);
		mRtToHour3.setOnFocusChangeListener(mRtFocusChangeListener);
		// The day checkboxes are looked up only once, then disabled on every call.
		if (null == mMonday) {
			mMonday = (CheckBox) findViewById(R.id.monday_checkbox);
		}
		mMonday.setEnabled(false);
		if (null == mTuesday) {
			mTuesday = (CheckBox) findViewById(R.id.tuesday_checkbox);
		}
		mTuesday.setEnabled(false);
		if (null == mWednesday) {
			mWednesday = (CheckBox) findViewById(R.id.wednesday_checkbox);
		}
		mWednesday.setEnabled(false);
		if (null == mThursday) {
			mThursday = (CheckBox) findViewById(R.id.thursday_checkbox);
		}
		mThursday.setEnabled(false);
		if (null == mFriday) {
			mFriday = (CheckBox) findViewById(R.id.friday_checkbox);
		}
		mFriday.setEnabled(false);
		if (null == mSaturday) {
			mSaturday = (CheckBox) findViewById(R.id.saturday_checkbox);
		}
		mSaturday.setEnabled(false);
		if (null == mSunday) {
			mSunday = (CheckBox) findViewById(R.id.sunday_checkbox);
		}
		mSunday.setEnabled(false);
		mRecvWeek = (RadioGroup) findViewById(R.id.radiogroup);
		mRecvWeek.setOnCheckedChangeListener(mRecvWeekListener);
		// mSelectWeek starts pointing at the every-day button; the week listener overwrites it
		// each time the checked id changes.
		mSelectWeek = (RadioButton) findViewById(R.id.radio_everyday);
		// Clearing the group reaches the week listener only if a button was checked, and that
		// listener then nulls mSelectWeek and disables the day boxes.
		mRecvWeek.clearCheck();
		mRecvMail = (RadioGroup) findViewById(R.id.radiogroup2);
		mRecvMail.setOnCheckedChangeListener(mRecvMailListener);
		mSelectMail = (RadioButton) findViewById(R.id.radio_receive);
		mRecvMail.clearCheck();
		mSettingButton = (Button) findViewById(R.id.now_settings_button);
		mSettingButton.setOnClickListener(mNowSettingListener);
		
		// Submit stays enabled whether or not the fetch has finished.
		mSettingButton.setEnabled(true);
	}

	/**
	 * Returns the no-setting text when selected is empty, otherwise the hour parsed from selected
	 * with zero minutes; for example, "7" becomes the hour text for 7 followed by the minute text
	 * for 0.
	 */
	private String getTimeStringForDisp(IHighwayDataStore.SnowSupportAnnounce time) {
		if(TextUtils.isEmpty(time.selected)) {
			return getString(R.string.myroute_recv_email_snow_support_time_no_setting);
		} else {
			return getTimeStringForDisp(Integer.parseInt(time.selected), 0);
		}
	}

	/**
	 * Joins the localized hour and minute format strings, so the result depends on those resources
	 * rather than on a fixed pattern.
	 */
	private String getTimeStringForDisp(int hour, int minute) {
		String hourUnit = getString(R.string.myroute_recv_email_hour, hour);
		String minuteUnit = getString(R.string.myroute_recv_email_minute, minute);
		StringBuilder builder = new StringBuilder();
		builder.append(hourUnit);
		builder.append(minuteUnit); 
		return builder.toString();
	}

	/**
	 * リアルタイムメールを取得する時間の入力を確認
	 */
	private void decideRealTimeValue() {
		// Converts each field to the server form: an empty field gives null and one digit gets a
		// leading zero, so "5" becomes "05" while "12" is kept.
		if (TextUtils.isEmpty(mRtFromHour2.getText().toString())) {
			mSrvFromHour2 = null;
		} else if (1 == mRtFromHour2.getText().toString().length()) {
			mSrvFromHour2 = "0" + mRtFromHour2.getText().toString();
		} else {
			mSrvFromHour2 = mRtFromHour2.getText().toString();
		}
		if (TextUtils.isEmpty(mRtToHour2.getText().toString())) {
			mSrvToHour2 = null;
		} else if (1 == mRtToHour2.getText().toString().length()) {
			mSrvToHour2 = "0" + mRtToHour2.getText().toString();
		} else {
			mSrvToHour2 = mRtToHour2.getText().toString();
		}
		if (TextUtils.isEmpty(mRtFromHour3.getText().toString())) {
			mSrvFromHour3 = null;
		} else if (1 == mRtFromHour3.getText().toString().length()) {
			mSrvFromHour3 = "0" + mRtFromHour3.getText().toString();
		} else {
			mSrvFromHour3 = mRtFromHour3.getText().toString();
		}
		if (TextUtils.isEmpty(mRtToHour3.getText().toString())) {
			mSrvToHour3 = null;
		} else if (1 == mRtToHour3.getText().toString().length()) {
			mSrvToHour3 = "0" + mRtToHour3.getText().toString();
		} else {
			mSrvToHour3 = mRtToHour3.getText().toString();
		}
	}

	/**
	 * リアルタイムに取得する時間を設定
	 */
	private void setRealTimeHour2and3() {
		// Expects decideRealTimeValue to have run first. A ticked window with either bound missing
		// is sent as inactive with null bounds, and an unticked window always sends null bounds.
		mDataStore.mMyrouteSettingChange.sdt1 = mRecvTime2.isChecked();
		if (mRecvTime2.isChecked()) {
			if (TextUtils.isEmpty(mSrvFromHour2)
					|| TextUtils.isEmpty(mSrvToHour2)) {
				mDataStore.mMyrouteSettingChange.sdt1 = false;
				mDataStore.mMyrouteSettingChange.sendsth1 = null;
				mDataStore.mMyrouteSettingChange.sendendh1 = null;
			} else {
				mDataStore.mMyrouteSettingChange.sendsth1 = mSrvFromHour2;
				mDataStore.mMyrouteSettingChange.sendendh1 = mSrvToHour2;
			}
		} else {
			mDataStore.mMyrouteSettingChange.sendsth1 = null;
			mDataStore.mMyrouteSettingChange.sendendh1 = null;
		}
		mDataStore.mMyrouteSettingChange.sdt2 = mRecvTime3.isChecked();
		if (mRecvTime3.isChecked()) {
			if (TextUtils.isEmpty(mSrvFromHour3)
					|| TextUtils.isEmpty(mSrvToHour3)) {
				mDataStore.mMyrouteSettingChange.sdt2 = false;
				mDataStore.mMyrouteSettingChange.sendsth2 = null;
				mDataStore.mMyrouteSettingChange.sendendh2 = null;
			} else {
				mDataStore.mMyrouteSettingChange.sendsth2 = mSrvFromHour3;
				mDataStore.mMyrouteSettingChange.sendendh2 = mSrvToHour3;
			}
		} else {
			mDataStore.mMyrouteSettingChange.sendsth2 = null;
			mDataStore.mMyrouteSettingChange.sendendh2 = null;
		}
	}

	/**
	 * 定時メール受信の時間表示
	 * @param fixedNo 定時メール受信の番号
	 * @param hour 時
	 * @param minute 分
	 */
	private void displayFixedTime(int fixedNo, int hour, int minute) {
		IHighwayLog.d(TAG, "displayFixedTime");
		String fixedTime = null;
		String hour_str = null;
		String minute_str = null;
		// Rounds to the nearest 10 minutes, with 5 rounding up: 8:34 gives remainder 4 and becomes
		// 8:30, while 8:55 gives remainder 5 and becomes 8:60, which the next check turns into
		// 9:00.
		int decimalMin = minute % INTERVAL_VALUE;// 一の位を四捨五入
		IHighwayLog.d(TAG, "decimalMin = " + decimalMin);
		if (decimalMin < ROUNDING_OFF) {
			minute = minute - decimalMin;
		} else {
			minute = minute + (INTERVAL_VALUE - decimalMin);
			if (MAX_MINUTE == minute) {
				minute = 0;
				hour++;
				// Rounding past midnight wraps around: 23:57 becomes 23:60, then 24:00, and
				// finally 0:00.
				if (MAX_HOUR == hour) {
					hour = 0;
				}
			}
		}

		fixedTime = getString(R.string.myroute_recv_email_hour, hour) ;
		fixedTime += getString(R.string.myroute_recv_email_minute, minute) ;

		// The server strings are always two digits, so hour 9 and minute 0 are stored as "09" and
		// "00".
		if (hour < 10) {
			hour_str = "0" + String.valueOf(hour);
		} else {
			hour_str = String.valueOf(hour);
		}
		if (minute < 10) {
			minute_str = "0" + String.valueOf(minute);
		} else {
			minute_str = String.valueOf(minute);
		}
		if (FIXED_TIME1 == fixedNo) {
			mFixTime1.setText(fixedTime);
			mSrvHour1 = hour_str;
			mSrvMinute1 = minute_str;
		} else {
			mFixTime2.setText(fixedTime);
			mSrvHour2 = hour_str;
			mSrvMinute2 = minute_str;
		}
		IHighwayLog.d(TAG, "Hour = " + hour_str);
		IHighwayLog.d(TAG, "Minute = " + minute_str);
	}

	/**
	 * リアルタイムに取得する時間の入力を確認 前半
	 * @param text
	 * @param view
	 */
	private void checkInputNumberFrom(Editable text, View view) {
		// Accepts start hours from 0 to 23. An empty field is allowed while typing and is filled
		// with "00" on focus loss.
		IHighwayLog.d(TAG, "checkInputNumberFrom");
		String buffer = text.toString();
		IHighwayLog.d(TAG, "buffer = " + text.toString());
		if (TextUtils.isEmpty(buffer)) {
			return;
		}
		int number = Integer.parseInt(buffer);
		// For example, with "2" in the field, typing "5" gives "25", which is rolled back to the
		// captured "2" with the cursor after its first character.
		if (0 > number || 23 < number) {
			// Set before setText so the watcher call that the rollback triggers does not validate
			// the restored text again.
			mDualFlag = true;
			EditText edit = (EditText) view;
			edit.setText(beforeTextNum);
			edit.setSelection(1);
		}
	}

	/**
	 * リアルタイムに取得する時間の入力を確認 後半
	 * @param text
	 * @param view
	 */
	private void checkInputNumberTo(Editable text, View view) {
		// Accepts end hours from 0 to 24, but rejects the two-digit "00". A single "0" is left
		// alone while typing and becomes "24" on focus loss.
		IHighwayLog.d(TAG, "checkInputNumberTo");
		String buffer = text.toString();
		IHighwayLog.d(TAG, "buffer = " + text.toString());
		if (TextUtils.isEmpty(buffer)) {
			return;
		}
		int number = Integer.parseInt(buffer);
		// For example, "3" followed by "0" gives "30", which is over 24 and rolled back to "3".
		if (0 > number || MAX_HOUR < number) {
			mDualFlag = true;
			EditText edit = (EditText) view;
			edit.setText(beforeTextNum);
			edit.setSelection(1);
		}
		// Blocks "00" as an end hour, since a window ending at hour 0 is expressed as 24 instead.
		if (2 == text.length() && 0 == number) {
			mDualFlag = true;
			EditText edit = (EditText) view;
			edit.setText(beforeTextNum);
			edit.setSelection(1);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
		// Recorded for onCancel. It holds the last dialog created, not necessarily the one on
		// screen, because cached dialogs are not recreated on later shows.
		mDialogId = id;
		Dialog dialog = null;
		switch (id) {
		case DLG_TIMEPICKER_FIXED1: {
			// The picker starts at 0:00 unless a time is already stored. Because showDialog caches
			// this dialog, the seed only applies to the first show, and the clear button resets
			// the cached instance.
			int hour = 00;
			int minute = 00;
			if (null != mSrvHour1 && null != mSrvMinute1) {
				hour = Integer.valueOf(mSrvHour1);
				minute = Integer.valueOf(mSrvMinute1);
			}
			// Dialogs are built on the parent activity, since this screen runs embedded in a
			// ParentTabActivity (getParent() is cast to that type elsewhere). The picker moves in
			// INTERVAL_VALUE-minute steps and reports back to mTimeSetFixed1Listener.
			mTimeDlgFixed1 = new IncrementTimePickerDialog(
					getParent(), mTimeSetFixed1Listener, hour, minute,
					true, INTERVAL_VALUE);
			dialog = mTimeDlgFixed1;
			break;
		}
		case DLG_TIMEPICKER_FIXED2: {
			int hour = 00;
			int minute = 00;
			if (null != mSrvHour2 && null != mSrvMinute2) {
				hour = Integer.valueOf(mSrvHour2);
				minute = Integer.valueOf(mSrvMinute2);
			}
			mTimeDlgFixed2 = new IncrementTimePickerDialog(
					getParent(), mTimeSetFixed2Listener, hour, minute,
					true, INTERVAL_VALUE);
			dialog = mTimeDlgFixed2;
			break;
		}
		// An information dialog whose body is an inflated layout and whose only button is a
		// negative button that just closes it.
		case DLG_ABOUT_SNOW_SUPPORT: {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.my_route_recv_mail_about_snow_support_text,
                                           null);
            		    	
			AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
			builder.setNegativeButton(R.string.myroute_recv_email_snow_support_about_button, null);
			dialog = builder.create();
			((AlertDialog)dialog).setView(layout);
			break;
		}
		// Spinner for sending the settings. It is cancelable, and cancelling it stops the request
		// but keeps the screen open.
		case DLG_REQUEST_SERVER_PROGRESS: {
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_recv_email_setting_sending));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			dialog = mProgressDlg;
			break;
		}
		case DLG_REQUEST_MAIL_SET_INFO_PROGRESS: {
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_getting_data));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			// Unlike the other spinners, a touch outside does not cancel this one, because
			// cancelling the fetch finishes the screen.
			mProgressDlg.setCanceledOnTouchOutside(false);
			dialog = mProgressDlg;
			break;
		}
		case DLG_LOGIN_PROGRESS: {
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			dialog = mProgressDlg;
			break;
		}
		// Unknown ids fall through to the platform implementation after an error log.
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");

		// Stops whichever request is pending and unregisters the receiver, so a late result
		// broadcast is no longer delivered here.
		if (null != mServerIf) {
			mServerIf.cancelServerRequest();
		}

		if (null != mServerResultReceiver) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		
		switch (mDialogId) {
		case DLG_REQUEST_MAIL_SET_INFO_PROGRESS:
			// Without fetched settings the form has nothing to edit, so cancelling the fetch
			// closes the screen.
			finish();
			break;
		case DLG_LOGIN_PROGRESS: {
			// The login spinner is removed rather than only dismissed, so the next login attempt
			// builds a new one.
			this.removeDialog(DLG_LOGIN_PROGRESS);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Shared by the two scheduled-time labels and the two snow-plow labels: light grey while
	 * pressed, white on release or cancel. Other ids are ignored.
	 */
	private View.OnTouchListener mTimeSetTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			IHighwayLog.d(TAG, "onTouch mTimeSetTouchListener");
			TextView textView = null;
			switch (view.getId()) {
			case R.id.fixed_time_setting1:
				textView = mFixTime1;
				break;
			case R.id.fixed_time_setting2:
				textView = mFixTime2;
				break;
			case R.id.selected_time_am:
				textView = mSelectedTimeAm;
				break;
			case R.id.selected_time_pm:
				textView = mSelectedTimePm;
				break;
			default:
				IHighwayLog.d(TAG, "getId() = " + view.getId());
				return false;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				textView.setBackgroundColor(Color.LTGRAY);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				textView.setBackgroundColor(Color.WHITE);
				break;
			default:
				IHighwayLog.d(TAG, "action = " + event.getAction());
				return false;
			}
			// Returning false leaves the event unconsumed, so the label's click listener still
			// opens the picker.
			return false;
		}
	};

	private View.OnClickListener mFixedTime1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IHighwayLog.d(TAG, "onClick mFixedTime1Listener");
			// showDialog reuses the cached picker after the first call, keeping the last time set
			// or the 0:00 the clear button applied.
			showDialog(DLG_TIMEPICKER_FIXED1);
		}
	};

	private View.OnClickListener mFixedTime2Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IHighwayLog.d(TAG, "onClick mFixedTime2Listener");
			showDialog(DLG_TIMEPICKER_FIXED2);
		}
	};

	/**
	 * The AM and PM labels open a picker limited to the allowed hour list, and the about button
	 * opens the snow-plow information dialog.
	 */
	private View.OnClickListener mSnowSupporListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IHighwayLog.d(TAG, "onClick mSnowSupporListener");
			switch(view.getId()){
			case R.id.selected_time_am:
				// With no allowed hours there is nothing to pick, so the tap is ignored.
				if(mHourAm.isEmpty()) {
					return;  // 時間が指定されていないなら何も出来ない. 
				}
				// These pickers are created fresh on every tap and start at the index of the
				// current selection; the chosen hour arrives in mAmListener.
				new IncrementTimePickerDialog(getParent(),
					mAmListener, 
					mHourAm.selectList.toArray(new String[0]),
					mHourAm.indexOfSelected(),
					true, INTERVAL_VALUE
				).show();
				break;
			case R.id.selected_time_pm:
				if(mHourPm.isEmpty()) {
					return; 
				}
				new IncrementTimePickerDialog(getParent(),
					mPmListener, 
					mHourPm.selectList.toArray(new String[0]),
					mHourPm.indexOfSelected(),
					true, INTERVAL_VALUE
				).show();
				break;
			case R.id.snow_support_about_button:
				showDialog(DLG_ABOUT_SNOW_SUPPORT);
				break;
			default: return;
			}
		}
	};

	/**
	 * Normalizes an hour field when it loses focus, so submit reads well-formed text: an empty
	 * start becomes "00" and one digit gets a leading zero, e.g. "7" becomes "07".
	 */
	private View.OnFocusChangeListener mRtFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus) {
				IHighwayLog.d(TAG, "onFocusChange hasFocus = false");
				switch (v.getId()) {
				case R.id.edit_hour_real_fixed_time:
					IHighwayLog.d(TAG, "(2) From");
					if (TextUtils.isEmpty(mRtFromHour2.getText().toString())) {
						mRtFromHour2.setText("00");
					} else if (1 == mRtFromHour2.getText().toString()
							.length()) {
						String hour = "0"
								+ mRtFromHour2.getText().toString();
						mRtFromHour2.setText(hour);
					}
					break;
				case R.id.edit_hour_real_fixed_time2:
					IHighwayLog.d(TAG, "(2) To");
					// An empty end becomes "24" and a single "0" also becomes "24"; any other
					// single digit is zero-padded, e.g. "9" becomes "09". These setText calls pass
					// through the field's watcher like typed input.
					if (TextUtils.isEmpty(mRtToHour2
							.getText().toString())) {
						mRtToHour2.setText("24");
					} else if (1 == mRtToHour2.getText()
							.toString().length()) {
						if ("0".equals(mRtToHour2
								.getText().toString())) {
							mRtToHour2.setText("24");
						} else {
							String hour = "0"
									+ mRtToHour2.getText()
											.toString();
							mRtToHour2.setText(hour);
						}
					}
					break;
				case R.id.edit_hour_real_fixed_time3:
					IHighwayLog.d(TAG, "(3) From");
					if (TextUtils.isEmpty(mRtFromHour3.getText().toString())) {
						mRtFromHour3.setText("00");
					} else if (1 == mRtFromHour3.getText().toString().length()) {
						String hour = "0" + mRtFromHour3.getText().toString();
						mRtFromHour3.setText(hour);
					}
					break;
				case R.id.edit_hour_real_fixed_time4:
					IHighwayLog.d(TAG, "(3) To");
					if (TextUtils.isEmpty(mRtToHour3.getText().toString())) {
						mRtToHour3.setText("24");
					} else if (1 == mRtToHour3.getText().toString().length()) {
						if ("0".equals(mRtToHour3.getText().toString())) {
							mRtToHour3.setText("24");
						} else {
							String hour = "0" + mRtToHour3.getText().toString();
							mRtToHour3.setText(hour);
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mRecvWeekListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			IHighwayLog.d(TAG, "onCheckedChanged  mRecvWeekListener");
			hiddenKeyboad(group);
			// Looks up the button for the new id; an id of -1 after clearCheck finds nothing,
			// which leaves mSelectWeek null.
			mSelectWeek = (RadioButton) findViewById(checkedId);
			if (null != mSelectWeek) {
				int selectId = mSelectWeek.getId();
				IHighwayLog.d(TAG, "select id = " + selectId);
				// The day checkboxes are editable only under the selected-days rule, and the other
				// three rules lock them.
				switch (selectId) {
				case R.id.radio_day_select:
					mMonday.setEnabled(true);
					mTuesday.setEnabled(true);
					mWednesday.setEnabled(true);
					mThursday.setEnabled(true);
					mFriday.setEnabled(true);
					mSaturday.setEnabled(true);
					mSunday.setEnabled(true);
					break;
				case R.id.radio_everyday:
				case R.id.radio_weekday:
				case R.id.radio_weekend:
				default:
					mMonday.setEnabled(false);
					mTuesday.setEnabled(false);
					mWednesday.setEnabled(false);
					mThursday.setEnabled(false);
					mFriday.setEnabled(false);
					mSaturday.setEnabled(false);
					mSunday.setEnabled(false);
					break;
				}
			} else {
				mMonday.setEnabled(false);
				mTuesday.setEnabled(false);
				mWednesday.setEnabled(false);
				mThursday.setEnabled(false);
				mFriday.setEnabled(false);
				mSaturday.setEnabled(false);
				mSunday.setEnabled(false);
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mRecvMailListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			IHighwayLog.d(TAG, "onCheckedChanged  mRecvMailListener");
			hiddenKeyboad(group);
			// Only records the chosen button; submit translates its label into the send flag.
			mSelectMail = (RadioButton) findViewById(checkedId);
		}
	};

	private View.OnClickListener mNowSettingListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Stays 0 when no weekday label matches, which submit turns into a null condition.
			int cond = 0;
			IHighwayLog.d(TAG, "onClick mNowSettingListener");
			IHighwayLog.d(TAG, "定時メール受信の(1)の時間 = "
					+ mFixTime1.getText().toString());
			IHighwayLog.d(TAG, "定時メール受信の(2)の時間 = "
					+ mFixTime2.getText().toString());
			// The snow-plow hours are copied as strings; an empty string means no hour was chosen.
			mDataStore.mMyrouteSettingChange.snowSupport.am.selected = mHourAm.selected;
			mDataStore.mMyrouteSettingChange.snowSupport.pm.selected = mHourPm.selected;
			for (int i = 0; i < mDataStore.mMyrouteGetSettingChange.rltminfo.size(); i++) {
				IHighwayLog.d(TAG, mDataStore.mMyrouteGetSettingChange.rltminfo
						.get(i).name
						+ "ON/OFF = " + mRealTime.get(i).isChecked());
			}
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(1) 24時間受信ON/OFF = "
					+ mRecvTime1.isChecked());
			// Builds the zero-padded hour strings that setRealTimeHour2and3 reads later in this
			// method.
			decideRealTimeValue();
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(2) 時刻指定ON/OFF = "
					+ mRecvTime2.isChecked());
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(2) 時間から = "
					+ mSrvFromHour2);
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(2) 時間 まで= "
					+ mSrvToHour2);
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(3) 時刻指定ON/OFF = "
					+ mRecvTime3.isChecked());
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(3) 時間から = "
					+ mSrvFromHour3);
			IHighwayLog.d(TAG, "リアルタイムメールの受信時間帯(3) 時間 まで= "
					+ mSrvToHour3);
			String selectStr = null;
            if(mSelectWeek != null){
                selectStr = mSelectWeek.getText().toString();
                IHighwayLog.d(TAG, "受信する曜日指定 = " + selectStr);
                if (!TextUtils.isEmpty(selectStr)
                        && getString(R.string.myroute_recv_email_select).equals(selectStr)) {
                    IHighwayLog.d(TAG, "曜日指定  月曜 = " + mMonday.isChecked());
                    IHighwayLog.d(TAG, "曜日指定  火曜 = " + mTuesday.isChecked());
                    IHighwayLog.d(TAG, "曜日指定  水曜 = " + mWednesday.isChecked());
                    IHighwayLog.d(TAG, "曜日指定  木曜 = " + mThursday.isChecked());
                    IHighwayLog.d(TAG, "曜日指定  金曜 = " + mFriday.isChecked());
                    IHighwayLog.d(TAG, "曜日指定  土曜 = " + mSaturday.isChecked());
                    IHighwayLog.d(TAG, "曜日指定  日曜 = " + mSunday.isChecked());
                }
            }
			if (null != mSelectMail) {
				IHighwayLog.d(TAG, "メールの一時停止 = "
						+ mSelectMail.getText().toString());
			}
			IHighwayLog.d(TAG, "マイルートNo = " + mMyRouteNo);

			// A scheduled time counts as unset when its label shows the no-setting text, whether
			// it came that way from the server or from the clear button.
			if (getString(R.string.myroute_recv_email_time_no_setting).equals(mFixTime1.getText().toString())) {
				mDataStore.mMyrouteSettingChange.sendh1 = null;
				mDataStore.mMyrouteSettingChange.sendm1 = null;
			} else {
				mDataStore.mMyrouteSettingChange.sendh1 = mSrvHour1;
				mDataStore.mMyrouteSettingChange.sendm1 = mSrvMinute1;
			}
			if (getString(R.string.myroute_recv_email_time_no_setting).equals(mFixTime2.getText().toString())) {
				mDataStore.mMyrouteSettingChange.sendh2 = null;
				mDataStore.mMyrouteSettingChange.sendm2 = null;
			} else {
				mDataStore.mMyrouteSettingChange.sendh2 = mSrvHour2;
				mDataStore.mMyrouteSettingChange.sendm2 = mSrvMinute2;
			}
			// Each category is copied from the get result and its checked state is taken from the
			// generated box with the same index.
			mDataStore.mMyrouteSettingChange.rltminfo.clear();
			for (int i = 0; i < mDataStore.mMyrouteGetSettingChange.rltminfo
					.size(); i++) {
				mDataStore.mMyrouteSettingChange.rltminfo
						.add(new IHighwayDataStore.RealTimeMessageConfig(
								mDataStore.mMyrouteGetSettingChange.rltminfo
										.get(i)));
				mDataStore.mMyrouteSettingChange.rltminfo.get(i).value = mRealTime
						.get(i).isChecked();
			}
			// 24-hour delivery overrides both windows: they are sent inactive with null bounds no
			// matter what the form shows.
			mDataStore.mMyrouteSettingChange.sdt0 = mRecvTime1.isChecked();
			if (true == mRecvTime1.isChecked()) {
				mDataStore.mMyrouteSettingChange.sdt1 = false;
				mDataStore.mMyrouteSettingChange.sdt2 = false;
				mDataStore.mMyrouteSettingChange.sendsth1 = null;
				mDataStore.mMyrouteSettingChange.sendendh1 = null;
				mDataStore.mMyrouteSettingChange.sendsth2 = null;
				mDataStore.mMyrouteSettingChange.sendendh2 = null;
			} else {
				setRealTimeHour2and3();
			}

			// The rule code is the 1-based position of the matching label, in the same order
			// mailInfoSetting decodes: every day 1, weekdays 2, weekend 3, selected days 4.
			String condList[] = new String[4];
			condList[0] = getString(R.string.myroute_recv_email_everyday);
			condList[1] = getString(R.string.myroute_recv_email_weekday);
			condList[2] = getString(R.string.myroute_recv_email_weekend);
			condList[3] = getString(R.string.myroute_recv_email_select);

			for (int i = 0; i < condList.length; i++) {
				if (selectStr != null && condList[i].equals(selectStr)) {
					cond = i + 1;
					break;
				}
			}
			if (0 == cond) {
				mDataStore.mMyrouteSettingChange.cond = null;
			} else {
				mDataStore.mMyrouteSettingChange.cond = String.valueOf(cond);
			}
			// Individual days are sent only under rule 4; every other rule, or no rule, sends all
			// seven days as false.
			if (null != mDataStore.mMyrouteSettingChange.cond
					&& "4".equals(mDataStore.mMyrouteSettingChange.cond)) {
				mDataStore.mMyrouteSettingChange.wk1 = mMonday.isChecked();
				mDataStore.mMyrouteSettingChange.wk2 = mTuesday.isChecked();
				mDataStore.mMyrouteSettingChange.wk3 = mWednesday.isChecked();
				mDataStore.mMyrouteSettingChange.wk4 = mThursday.isChecked();
				mDataStore.mMyrouteSettingChange.wk5 = mFriday.isChecked();
				mDataStore.mMyrouteSettingChange.wk6 = mSaturday.isChecked();
				mDataStore.mMyrouteSettingChange.wk0 = mSunday.isChecked();
			} else {
				mDataStore.mMyrouteSettingChange.wk1 = false;
				mDataStore.mMyrouteSettingChange.wk2 = false;
				mDataStore.mMyrouteSettingChange.wk3 = false;
				mDataStore.mMyrouteSettingChange.wk4 = false;
				mDataStore.mMyrouteSettingChange.wk5 = false;
				mDataStore.mMyrouteSettingChange.wk6 = false;
				mDataStore.mMyrouteSettingChange.wk0 = false;
			}

			// The flag is the index of the matching receive label: the first label gives 0 and the
			// second gives 1. With no selection or no match the flag stays -1.
			String num = null;
			String flgList[] = new String[2];
			flgList[0] = getString(R.string.myroute_recv_email_recv);
			flgList[1] = getString(R.string.myroute_recv_email_no_recv);
			for (int i = 0; i < flgList.length; i++) {
				if (null != mSelectMail
						&& flgList[i].equals(mSelectMail.getText()
								.toString())) {
					num = String.valueOf(i);
					break;
				}
			}
			mDataStore.mMyrouteSettingChange.mlsendflg = -1;
			if ("0".equals(num)) {
				mDataStore.mMyrouteSettingChange.mlsendflg = 0;
			} else if ("1".equals(num)) {
				mDataStore.mMyrouteSettingChange.mlsendflg = 1;
			}
			// The same 1-based to 0-based conversion as in downLoadMyrouteInfo; route 2 reads
			// registration time index 1.
			int configNo = -1;
			if (null != mMyRouteNo) {
				configNo = Integer.valueOf(mMyRouteNo)-1;
			}
			IHighwayLog.d(TAG, "メール設定：登録時間 = " + mDataStore.mMyrouteRegistTimeList.get(configNo));
			mDataStore.mMyrouteSettingChange.regtime = mDataStore.mMyrouteRegistTimeList
					.get(configNo);
			// ログインチェック
			if(IHighwayPreferences.isLoginStatus(getParent())){
				sendRecvMailSettingToServer();  // ログイン状態
			}
			else if(IHighwayPreferences.isAutoLoginPrefs(getParent())){
				// Logs in first instead of sending; when that login succeeds, the result handler
				// opens the route screen instead of resending these settings.
				autoLoginForSetRecvMail = true;
				sendAutoLoginSettingToServer();  // 自動ログイン処理実行
			}else{  // ログインしていない
				// With neither a login nor stored auto-login there is no way to send, so it shows
				// the failure message and returns to the top screen.
				Toast.makeText(getParent(),
						getString(R.string.myroute_result_fail_mail_set_msg),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
				// TOP画面へ
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab_title_set_name",
						getString(R.string.tab_top_title_myroute));
				((ParentTabActivity) getParent()).startChildActivity(
						"MyRouteTopActivity", intent);
			}
		}
	};

	/**
	 * Attached to the generated category boxes; a toggle only hides the soft keyboard.
	 */
	private CompoundButton.OnCheckedChangeListener mRealTimeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			IHighwayLog.d(TAG, "onCheckedChanged mRealTimeAccidentListener");
			hiddenKeyboad(buttonView);
		}
	};

	private CompoundButton.OnCheckedChangeListener mRealTime1Listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			IHighwayLog.d(TAG, "onCheckedChanged mRealTime1Listener");
			hiddenKeyboad(buttonView);
			// Ticking 24-hour delivery unticks and locks both windows and their fields.
			if (isChecked) {
				mRecvTime2.setChecked(false);
				mRecvTime2.setEnabled(false);
				mRtFromHour2.setEnabled(false);
				mRtFromHour2.setFocusable(false);
				mRtFromHour2.setFocusableInTouchMode(false);
				mRtToHour2.setEnabled(false);
				mRtToHour2.setFocusable(false);
				mRtToHour2.setFocusableInTouchMode(false);
				mRecvTime3.setChecked(false);
				mRecvTime3.setEnabled(false);
				mRtFromHour3.setEnabled(false);
				mRtFromHour3.setFocusable(false);
				mRtFromHour3.setFocusableInTouchMode(false);
				mRtToHour3.setEnabled(false);
				mRtToHour3.setFocusable(false);
				mRtToHour3.setFocusableInTouchMode(false);
			} else {
				// Unticking re-enables both window checkboxes, but unlocks hour fields only for
				// windows that are still ticked. Since ticking 24 hours unticked them, those
				// fields normally stay locked.
				mRecvTime2.setEnabled(true);
				mRecvTime3.setEnabled(true);
				if (mRecvTime2.isChecked()) {
					mRtFromHour2.setEnabled(true);
					mRtFromHour2.setFocusable(true);
					mRtFromHour2.setFocusableInTouchMode(true);
					mRtToHour2.setEnabled(true);
					mRtToHour2.setFocusable(true);
					mRtToHour2.setFocusableInTouchMode(true);
				}
				if (mRecvTime3.isChecked()) {
					mRtFromHour3.setEnabled(true);
					mRtFromHour3.setFocusable(true);
					mRtFromHour3.setFocusableInTouchMode(true);
					mRtToHour3.setEnabled(true);
					mRtToHour3.setFocusable(true);
					mRtToHour3.setFocusableInTouchMode(true);
				}
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mRealTime2Listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			IHighwayLog.d(TAG, "onCheckedChanged mRealTime2Listener");
			hiddenKeyboad(buttonView);
			// Ticking a window unlocks its two hour fields and unticking locks them again, while
			// their text is left unchanged.
			if (isChecked) {
				mRtFromHour2.setEnabled(true);
				mRtFromHour2.setFocusable(true);
				mRtFromHour2.setFocusableInTouchMode(true);
				mRtToHour2.setEnabled(true);
				mRtToHour2.setFocusable(true);
				mRtToHour2.setFocusableInTouchMode(true);
			} else {
				mRtFromHour2.setEnabled(false);
				mRtFromHour2.setFocusable(false);
				mRtFromHour2.setFocusableInTouchMode(false);
				mRtToHour2.setEnabled(false);
				mRtToHour2.setFocusable(false);
				mRtToHour2.setFocusableInTouchMode(false);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener mRealTime3Listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			IHighwayLog.d(TAG, "onCheckedChanged mRealTime3Listener");
			hiddenKeyboad(buttonView);
			if (isChecked) {
				mRtFromHour3.setEnabled(true);
				mRtFromHour3.setFocusable(true);
				mRtFromHour3.setFocusableInTouchMode(true);
				mRtToHour3.setEnabled(true);
				mRtToHour3.setFocusable(true);
				mRtToHour3.setFocusableInTouchMode(true);
			} else {
				mRtFromHour3.setEnabled(false);
				mRtFromHour3.setFocusable(false);
				mRtFromHour3.setFocusableInTouchMode(false);
				mRtToHour3.setEnabled(false);
				mRtToHour3.setFocusable(false);
				mRtToHour3.setFocusableInTouchMode(false);
			}
		}
	};

	/**
	 * Picker results go through displayFixedTime, which rounds them, updates the label and stores
	 * the server strings.
	 */
	private IncrementTimePickerDialog.OnTimeSetListener mTimeSetFixed1Listener = new IncrementTimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(IncrementTimePicker view, int hourOfDay,
				int minute) {
			IHighwayLog.d(TAG, "onTimeSet mTimeSetFixed1Listener");
			IHighwayLog.d(TAG, "hourOfDay = " + hourOfDay);
			IHighwayLog.d(TAG, "minute = " + minute);
			displayFixedTime(FIXED_TIME1, hourOfDay, minute);
		}
	};

	private IncrementTimePickerDialog.OnTimeSetListener mTimeSetFixed2Listener = new IncrementTimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(IncrementTimePicker view, int hourOfDay,
				int minute) {
			IHighwayLog.d(TAG, "onTimeSet mTimeSetFixed2Listener");
			IHighwayLog.d(TAG, "hourOfDay = " + hourOfDay);
			IHighwayLog.d(TAG, "minute = " + minute);
			displayFixedTime(FIXED_TIME2, hourOfDay, minute);
		}
	};

	/**
	 * AMリスナ
	 */
	private IncrementTimePickerDialog.OnTimeSetListener mAmListener = new IncrementTimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(IncrementTimePicker view, int hourOfDay, int minute) {
			// Only the hour is stored, as an unpadded string such as "8"; the minute is shown but
			// not kept.
			mSelectedTimeAm.setText(getTimeStringForDisp(hourOfDay, minute));
			mHourAm.selected = String.valueOf(hourOfDay);
		}
	};

	/**
	 * PMリスナ
	 */
	private IncrementTimePickerDialog.OnTimeSetListener mPmListener = new IncrementTimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(IncrementTimePicker view, int hourOfDay, int minute) {
			// Same as the AM listener for the afternoon entry: the hour is kept as an unpadded
			// string and the minute is only displayed.
			mSelectedTimePm.setText(getTimeStringForDisp(hourOfDay, minute));
			mHourPm.selected = String.valueOf(hourOfDay);
		}
	};

	/**
	 * クリアリスナ
	 */
	private final View.OnClickListener mClearListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.clear_am_button:
				// Clearing sets selected to an empty string, which shows the no-setting text and
				// is sent as-is at submit.
				mHourAm.selected = "";
				mSelectedTimeAm.setText(getTimeStringForDisp(mHourAm));
				break;
			case R.id.clear_pm_button:
				mHourPm.selected = "";
				mSelectedTimePm.setText(getTimeStringForDisp(mHourPm));
				break;
			default: return;
			}
		}
	};
	
	/**
	 * Watcher for the window (2) start field. Its before/after pair implements rollback: the old
	 * text is captured, then the new text is validated.
	 */
	private TextWatcher mRtFromHour2Watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "afterTextChanged mRtFromHour2Watcher");
			// Skips validation once after a rollback, so the restored text is not checked again.
			if (!mDualFlag) {
				checkInputNumberFrom(s ,mRtFromHour2);
			}
			// Reset after every call, so the skip covers exactly one nested call.
			mDualFlag = false;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "beforeTextChanged mRtFromHour2Watcher");
			IHighwayLog.d(TAG, "beforeTextChanged buffer = " + s.toString());
			// Captured before each change, including changes made by setText elsewhere in this
			// class.
			beforeTextNum = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			IHighwayLog.d(TAG, "onTextChanged mRtFromHour2Watcher");
			IHighwayLog.d(TAG, "onTextChanged buffer = " + s.toString());
		}
	};

	/**
	 * Watcher for the window (2) end field, validating against the end-hour rules (0 to 24, no
	 * "00").
	 */
	private TextWatcher mRtToHour2Watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "afterTextChanged mRtToHour2Watcher");
			if (!mDualFlag) {
				checkInputNumberTo(s, mRtToHour2);
			}
			mDualFlag = false;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "beforeTextChanged mRtToHour2Watcher");
			IHighwayLog.d(TAG, "beforeTextChanged buffer = " + s.toString());
			beforeTextNum = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			IHighwayLog.d(TAG, "onTextChanged mRtToHour2Watcher");
			IHighwayLog.d(TAG, "onTextChanged buffer = " + s.toString());
		}
	};

	/**
	 * Watcher for the window (3) start field, using the same start-hour rules as window (2).
	 */
	private TextWatcher mRtFromHour3Watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "afterTextChanged mRtFromHour3Watcher");
			if (!mDualFlag) {
				checkInputNumberFrom(s ,mRtFromHour3);
			}
			mDualFlag = false;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "beforeTextChanged mRtFromHour3Watcher");
			IHighwayLog.d(TAG, "beforeTextChanged buffer = " + s.toString());
			beforeTextNum = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			IHighwayLog.d(TAG, "onTextChanged mRtFromHour3Watcher");
			IHighwayLog.d(TAG, "onTextChanged buffer = " + s.toString());
		}
	};

	/**
	 * Watcher for the window (3) end field, using the same end-hour rules as window (2).
	 */
	private TextWatcher mRtToHour3Watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "afterTextChanged mRtToHour3Watcher");
			if (!mDualFlag) {
				checkInputNumberTo(s ,mRtToHour3);
			}
			mDualFlag = false;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "beforeTextChanged mRtToHour3Watcher");
			IHighwayLog.d(TAG, "beforeTextChanged buffer = " + s.toString());
			beforeTextNum = s.toString();
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			IHighwayLog.d(TAG, "onTextChanged mRtToHour3Watcher");
			IHighwayLog.d(TAG, "onTextChanged buffer = " + s.toString());
		}
	};

	/**
	 * 定時メール受信(1)の時間設定解除
	 */
	private final View.OnClickListener mFixTime1BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Marks scheduled time (1) as unset: the label text is what submit checks, and the
			// nulled strings stop a stale value being sent.
			IHighwayLog.d(TAG, "onClick FixTime1BtnClickListener OK");
			mFixTime1.setText(getString(R.string.myroute_recv_email_time_no_setting));
			mSrvHour1 = null;
			mSrvMinute1 = null;
			// The picker exists only after it has been shown once. Resetting it makes the next
			// show start from 0:00 instead of the cleared time.
			if (null != mTimeDlgFixed1) {
				mTimeDlgFixed1.updateTime(0, 0);
			}
		}
	};

	/**
	 * 定時メール受信(2)の時間設定解除
	 */
	private final View.OnClickListener mFixTime2BtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Marks scheduled time (2) as unset and resets its cached picker, the same way as the
			// clear for time (1).
			IHighwayLog.d(TAG, "onClick FixTime2BtnClickListener OK");
			mFixTime2.setText(getString(R.string.myroute_recv_email_time_no_setting));
			mSrvHour2 = null;
			mSrvMinute2 = null;
			if (null != mTimeDlgFixed2) {
				mTimeDlgFixed2.updateTime(0, 0);
			}
		}
	};

	/**
	 * メッセージハンドラ
	 */
	private Handler mMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message shows the download failure and moves to the route top screen in the
			// hosting tab.
			IHighwayLog.d(TAG, "handleMessage what = "+msg.what);
			Toast.makeText(getParent(),
					getString(R.string.ihighway_fail_download),
					Toast.LENGTH_LONG).show();
			// TOP画面へ遷移
			Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name",
					getString(R.string.tab_top_title_myroute));
			((ParentTabActivity) getParent()).startChildActivity(
					"MyRouteTopActivity", intent);
		}
	};

	/**
	 * 通信結果受信
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		/**
		 * Handles the results of the three request types. Each branch removes its spinner and
		 * unregisters this receiver first, so a result is handled once and the next request
		 * registers again.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			String reason = null;
			// Result of sending the settings. A missing server_result extra counts as 1, which is
			// treated as failure.
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_SETTING_CHANGE_INFO"
					.equals(intent.getAction())) {
				removeDialog(DLG_REQUEST_SERVER_PROGRESS);
				if (null != mServerResultReceiver) {
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				switch (result) {
				case 0:
					reason = getString(R.string.myroute_result_mail_set_msg);
					break;
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					reason = getString(R.string.myroute_result_fail_mail_set_msg);
					break;
				case 3:
					IHighwayLog.e(TAG, "network fail");
					reason = getString(R.string.ihighway_fail_download_network);
					break;
				case 4: {
					IHighwayLog.e(TAG, "not login");
					reason = getString(R.string.myroute_result_fail_mail_set_msg);
					// Code 4 means the session is no longer logged in: the stored login state is
					// cleared and the user is sent to the top screen.
					IHighwayPreferences.setLoginStatus(getParent(), false);
					Intent myrouteIntent = new Intent(getParent(),
							MyRouteTopActivity.class);
					myrouteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myrouteIntent.putExtra("tab_title_set_name",
							getString(R.string.tab_top_title_myroute));
					((ParentTabActivity) getParent()).startChildActivity(
							"MyRouteTopActivity", myrouteIntent);
					break;
				}
				default:
					IHighwayLog.e(TAG, "internal error");
					reason = getString(R.string.ihighway_fail_download_internal);
					break;
				}
				IHighwayLog.d(TAG, "サーバメッセージ = "
						+ mDataStore.mPostResult.reason);
				// A non-empty message from the server replaces the local text, and it is cleared
				// to "" afterwards so it is not shown again on a later result.
				if (null != mDataStore.mPostResult.reason && !"".equals(mDataStore.mPostResult.reason)) {
					reason = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";

				}
				Toast.makeText(getParent(), reason, Toast.LENGTH_LONG).show();
				// Only a successful save closes the screen; on failure the form stays open for
				// another attempt.
				if (0 == result) {
					finish();
				}
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_MAIL_SETTING_CHANGE_INFO"
					.equals(intent.getAction())) {
				// メール情報取得
				removeDialog(DLG_REQUEST_MAIL_SET_INFO_PROGRESS);
				// Result of fetching the current settings, handled the same single-shot way.
				if (null != mServerResultReceiver) {
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				if (0 == result) {
					IHighwayLog.d(TAG, "マイルートメール情報取得 完了");
					// Rebinds the form and its defaults before filling it, so fields the result
					// leaves empty show their defaults.
					mailInfoSettingReset();
					mailInfoSetting();
				} else {
					switch (result) {
					case 1:
						IHighwayLog.e(TAG, "downroad fail");
						reason = getString(R.string.ihighway_fail_download);
						break;
					case 3:
						IHighwayLog.e(TAG, "network fail");
						reason = getString(R.string.ihighway_fail_download_network);
						break;
					case 4: {
						IHighwayLog.e(TAG, "not login");
						reason = getString(R.string.ihighway_fail_download);
						// Clears the login state as in the send branch. Unlike the send branch,
						// this branch always uses local messages, never the server's reason.
						IHighwayPreferences.setLoginStatus(getParent(), false);
						Intent myrouteIntent = new Intent(getParent(),
								MyRouteTopActivity.class);
						myrouteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						myrouteIntent.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));
						((ParentTabActivity) getParent()).startChildActivity(
								"MyRouteTopActivity", myrouteIntent);
						break;
					}
					default:
						IHighwayLog.e(TAG, "internal error");
						reason = getString(R.string.ihighway_fail_download_internal);
						break;
					}
					IHighwayLog.d(TAG, "マイルートメール情報取得 失敗");
					Toast.makeText(mContext, reason, Toast.LENGTH_LONG).show();
				}
			}
			else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())){
				// Result of an auto-login. The two flags tell whether it was started for a
				// settings send or a settings fetch.
				removeDialog(DLG_LOGIN_PROGRESS);
				// RECEIVERの解除
				if (null != mServerResultReceiver) {
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				IHighwayLog.d(TAG, "サーバメッセージ = "
						+ mDataStore.mPostResult.reason);
				// The server's message, when present, replaces the generic login failure text and
				// is then cleared.
				reason = getString(R.string.myroute_user_login_fail_msg);
				if (null != mDataStore.mPostResult.reason && !"".equals(mDataStore.mPostResult.reason)) {
					reason = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}
				
				int loginResult = intent.getIntExtra("server_result", 1);
				// A successful login stores the login state and makes the route screen the top
				// child. A failure turns off auto-login so it is not retried, then returns to the
				// top screen.
				if(autoLoginForSetRecvMail){
					autoLoginForSetRecvMail = false;
					if(loginResult == 0){
						IHighwayLog.i(TAG, " ログイン成功");
						IHighwayPreferences.setLoginStatus(getParent(), true);
						Intent in = new Intent(getParent(), MyRouteActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));

						((ParentTabActivity) getParent()).becomeChildTopActivity("MyRouteActivity", in);
					}else{
						IHighwayLog.i(TAG, " ログイン失敗");
						IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
						Toast.makeText(getParent(), reason, Toast.LENGTH_LONG).show();
						Intent intent2 = new Intent(getParent(), MyRouteTopActivity.class);
						// TOP画面へ遷移
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));
						((ParentTabActivity) getParent()).startChildActivity(
								"MyRouteTopActivity", intent2);
					}

				}else if(autoLoginForGetRecvMailInfo){
					// Same handling as the send case: the flag is cleared first, then success
					// opens the route screen and failure disables auto-login.
					autoLoginForGetRecvMailInfo = false;
					if(loginResult == 0){
						IHighwayLog.i(TAG, " ログイン成功");
						IHighwayPreferences.setLoginStatus(getParent(), true);
						Intent in = new Intent(getParent(), MyRouteActivity.class);
						in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						in.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));
						((ParentTabActivity) getParent()).becomeChildTopActivity("MyRouteActivity", in);

					}else{
						IHighwayLog.i(TAG, " ログイン失敗");
						IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
						Toast.makeText(getParent(), reason, Toast.LENGTH_LONG).show();
						Intent intent2 = new Intent(getParent(), MyRouteTopActivity.class);
						// TOP画面へ遷移
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));
						((ParentTabActivity) getParent()).startChildActivity(
								"MyRouteTopActivity", intent2);
					}
				}else{  // 該当なし
					// No flag was set. On success only the login state is stored and the screen
					// stays put; failure is handled as in the other branches.
					IHighwayLog.e(TAG, "該当サーバーIFなし");
					if(loginResult == 0){
						IHighwayLog.i(TAG, " ログイン成功");
						IHighwayPreferences.setLoginStatus(getParent(), true);
					}else{
						IHighwayLog.i(TAG, " ログイン失敗");
						IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
						Toast.makeText(getParent(), reason, Toast.LENGTH_LONG).show();
						Intent intent2 = new Intent(getParent(), MyRouteTopActivity.class);
						// TOP画面へ遷移
						intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));
						((ParentTabActivity) getParent()).startChildActivity(
								"MyRouteTopActivity", intent2);
					}
				}
			}
		}
	}
	
	/**
	 * メール受信設定をサーバへ送信
	 */
	private void sendRecvMailSettingToServer() {
		IHighwayLog.d(TAG, "sendRecvMailSettingToServer");
		// The spinner stays up until the mail-setting-change broadcast arrives or the user
		// cancels.
		showDialog(DLG_REQUEST_SERVER_PROGRESS);
		final Runnable task = new Runnable() {
			@Override
			public void run() {

				IHighwayLog.d(TAG, "run");
				if (null == mServerResultReceiver) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				// The receiver is registered for the send-result action before the request is
				// issued, so the result cannot arrive before anything is listening.
				IntentFilter filter = new IntentFilter();
				filter
						.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_SETTING_CHANGE_INFO");
				mContext.registerReceiver(mServerResultReceiver, filter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (null == mServerIf) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf
						.serverRequest(mContext,
								"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_SETTING_CHANGE_INFO");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		}; // Runnable

		mThread = new Thread(task);
		mThread.start();
	}


	/**
	 * 自動ログイン要求
	 */
	private void sendAutoLoginSettingToServer() {
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
		//データ設定
		mDataStore.mMyrouteLoginInfo.rm = "login";
		// The saved address and password are read through the grandparent activity's context and
		// placed on the login record that the server interface reads.
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent().getParent());
		
		//非同期サーバ通信開始
		showDialog(DLG_LOGIN_PROGRESS);
		// Registers for the auto-login action and then issues the request on a worker thread, in
		// the same order as the other two requests.
		final Runnable task = new Runnable() {
			@Override
			public void run() {

				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
				if (null == mServerResultReceiver) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				mContext.registerReceiver(mServerResultReceiver, filter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (null == mServerIf) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		}; // Runnable

		mThread = new Thread(task);
		mThread.start();
	}
	
	/**
	 * キーボードを隠す.
	 */
	private void hiddenKeyboad(View view){
		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Hides the soft keyboard for the window that holds the given view. The radio groups and
		// checkboxes call it so a keyboard opened for an hour field goes away when another control
		// is used.
		im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
