/*
 * Shows one saved route inside a tab host: its number, route text, toll, time and last update,
 * plus regulation and jam entries built at runtime from the shared data store and grouped by kind
 * in a fixed order. Three actions appear in both a portrait and a landscape button set, and only
 * one set is shown at a time: open the mail reception settings, search the reverse route, and
 * delete the route. Deleting and asking for closure-lift mail each write their parameters into the
 * data store, show a progress dialog, and start a thread that registers the shared result receiver
 * on the parent and then calls the server interface. The reply arrives as a broadcast whose
 * integer server_result chooses the message or the next screen. When the user is not logged in but
 * auto login is stored, an auto-login request runs first, and a flag tells the receiver which
 * action was waiting.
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
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

/**
 * マイルート詳細画面
 */
public class MyRouteDetailActivity extends Activity implements DialogInterface.OnCancelListener{

	/** TAG */
	private static final String TAG = "MyRouteDetailActivity";
	/** 確認ダイアログの登録  */
	private static final int DLG_CONFIRM_MYROUTE_DELETE   = 1;
	/** サーバと接続中ダイアログの登録 */
	private static final int DLG_REQUEST_SERVER_PROGRESS  = 2;
	/** 受信メール設定完了ダイアログの登録 */
	private static final int DLG_RESULT_RECV_MAIL_SET     = 3;
	/** ログイン中ダイアログのID */
	private static final int DLG_LOGIN_PROGRESS 		  = 4;
	/** 削除中ダイアログのID */
	private static final int DLG_PROGRESS_DELETE_MYROUTE  = 5;

	/** 余白（dip単位） */
	private static final int MARGIN_VALUE10 = 10;
	/** 余白（dip単位） */
	private static final int MARGIN_VALUE2  = 2;
	/** 余白（dip単位） */
	private static final int MARGIN_VALUE6  = 6;
	/** ボタン幅（dip単位） */
	private static final int BUTTON_WIDTH  = 125;
	/** ボタン高さ（dip単位） */
	private static final int BUTTON_HEIGHT   = 40;

	/** 受信メール設定ボタン（ポートレート） */
	private Button mMailSetting       = null;
	/** マイルート 削除ボタン（ポートレート） */
	private Button mMyRouteDelete     = null;
	/** 逆経路検索ボタン（ポートレート） */
	private Button mOppositeRoute     = null;
	/** 受信メール設定ボタン（ランドスケープ） */
	private Button mMailSettingLand   = null;
	/** マイルート 削除（ランドスケープ） */
	private Button mMyRouteDeleteLand = null;
	/** 逆経路検索ボタン（ランドスケープ） */
	private Button mOppositeRouteLand = null;

	/** ダイアログ */
	private AlertDialog mAlertDlg         = null;
	/** プログレスダイアログ */
	private ProgressDialog mProgressDlg   = null;

	/**
	 * サーバから受信したデータストア
	 */
	private IHighwayDataStore mDataStore = null;
	/**
	 * マイルート削除要求スレッド
	 */
	private Thread mThreadDL = null;
	/**
	 * サーバ通信IF
	 */
	private IHighwayServerIf mServerIf = null;
	/**
	 * 削除ルートの位置メモリ
	 */
	private int mDeletePos = -1;
	/**
	 * サーバからのブロードキャストインテントレシーバ
	 */
	private ServerResultReceiver mServerResultReceiver = null;

	/**
	 * コンフィグ変更インテントレシーバ
	 */
	private ConfigurationChangedReceiver mConfChangedReceiver = null;
	/**
	 * 画面上部タイトル
	 */
	private String mTopTitle = null;

	/**
	 * サーバ問い合わせするためのスレッド
	 */
	private Thread mThread = null;

	/**
	 *  マイルートPath
	 */
	private String mRoute = null;

	/**
	 *  マイルート番号（0始まり）
	 */
	private int mRouteNum = -1;

	/**
	 *  通行料
	 */
	private String mCharge = null;

	/**
	 *  時間
	 */
	private String mJarticTime = null;

	/**
	 *  規制・渋滞情報のViewを追加するリスト
	 */
	private LinearLayout mRegJamList = null;

	/**
	 * 解除情報ボタン（作成用）
	 */
	private Button mResetMailButtonTmp = null;

	/** 解除情報ボタンと通行止め情報の対応 */
	private HashMap<Button, ClosedInfo> mResetMailButton = null;
	/** 通行止め情報 */
	private static class ClosedInfo {
		/**
		 * Both keys start null; getRegJamTrafficInfo fills them from one closed-road entry right
		 * after construction, and sendResetMailSettingToServer copies them into the data store's
		 * reset-mail request.
		 */
		public ClosedInfo()
		{
			this.roadId = null;
			this.serial = null;
		}

		/**
		 * Road identifier of the closed-road entry; it is sent as the reset-mail request's ln
		 * value.
		 */
		public String roadId;
		/**
		 * Serial of the closed-road entry; it is sent alongside the road identifier.
		 */
		public String serial;
	}

	/**
	 * 未ログインフラグ
	 */
	private Boolean mNotLoginFlag = false;
	/**
	 * 解除情報ボタン
	 */
	private Button mButtonView = null;

	/**
	 * 通行止めフラグ
	 */
	private boolean mClosedFlag = false;

	/**
	 * 工事情報ボタン（通行止めのみ）
	 */
	private WorkStateButton mWorkStateButton = null;
	/**
	 *  工事情報URL
	 */
	private String mUrl = null;

	/**
	 *  自動ログイン後にマイルート削除を行うフラグ
	 */
	private Boolean autoLoginForDeleteMyRoute = false;
	/**
	 *  自動ログイン後に解除情報の受信設定を行うフラグ
	 */
	private Boolean autoLoginForResetMail = false;

	/** ダイアログのID管理のため */
	private int mDialogId = -1;

	/**
	 * マイルートIC設定情報（登録・規制情報）
	 */
	private HashMap<String, ArrayList<IHighwayDataStore.TrafficRoadData>> mRegJamInfo = null;

	/**
	 * density
	 */
	private float mDip = 0;

	/**
	 *  種別の種類（アプリ内）
	 */
	private String[] trafficKindList =
	{
		"Closed",
		"SnowChain",
		"SnowTires",
		"OneLane",
		"Jam",
		"Accident",
		"UnderAdjustment",
		"LaneRestriction",
		"UnderRegulation",
		"Speed",
		"BoothRestriction",
	};

	/**
	 *  種別の種類（表示用）
	 */
	private String[] displayKind =
	{
	    "通行止",
	    "チェーン規制",
	    "冬用タイヤ等装着",
	    "片側交互通行",
	    "渋滞",
	    "事故",
	    "調整中",
	    "車線規制",
	    "規制中",
	    "速度規制",
	    "ブース規制",
	};

	/** マイルート受信設定ボタン押下 押下イベントリスナー（ポートレート・ランドスケープ共通） */
	private OnClickListener mRecvMailListener = new OnClickListener(){
		// The portrait and landscape mail buttons share this listener, so both open the same
		// settings child screen for the current route.
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG,"onClick  mRecvMailListener");
			//受信設定 アクティビティを開始
			startRecvMailSetActivity();
		}
	};

	/** マイルート削除ボタン押下イベントリスナー（ポートレート・ランドスケープ共通） */
	private OnClickListener mDeleteRouteListener = new OnClickListener(){
		// The delete is confirmed first; the request goes out only from the dialog's positive
		// button, which reads mDeletePos, so the index is recorded here while the dialog is open.
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG,"onClick  mDeleteRouteListener");
			IHighwayLog.d(TAG,"onClick  Position = "+ Integer.toString(mRouteNum));

			//チェック
			if(TextUtils.isEmpty(Integer.toString(mRouteNum))){
				IHighwayLog.e(TAG,"onClick  mRecvMailListener position error");
			}else{
				//マイルート削除確認ダイアログ
				showDialog(DLG_CONFIRM_MYROUTE_DELETE);
				// replaceMyRoute uses this index, and so does the list-update broadcast after a
				// successful delete.
				mDeletePos = mRouteNum;
			}
		}
	};


	/** 逆経路検索ボタン押下処理 */
	private OnClickListener mOppositeRouteListener = new OnClickListener(){
		// Reads the stored route at mRouteNum and opens the search result screen with start and
		// end swapped: a route saved from IC A to IC B is searched from B to A with the same car
		// type code and name.
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG,"onClick  mOppositeRouteListener");
			IHighwayLog.d(TAG,"Position = "+ Integer.toString(mRouteNum));

			String startIcName =	mDataStore.mMyrouteInfo.get(mRouteNum).startIc;
			String endIcName = 	   	mDataStore.mMyrouteInfo.get(mRouteNum).endIc;
			String fromAtId =   	mDataStore.mMyrouteInfo.get(mRouteNum).startIcId;
			String toAtId = 		mDataStore.mMyrouteInfo.get(mRouteNum).endIcId;
			String carTypeCode =  	mDataStore.mMyrouteInfo.get(mRouteNum).carTypeCode;
			String carTypeName =  	mDataStore.mMyrouteInfo.get(mRouteNum).carTypeName;

			// 出発と到着を入れ替えて検索する
			Intent i = new Intent();
			// The search screen is started through the hosting tab activity, so it appears as a
			// child inside the same tab.
			i.setClass(getParent(), SearchResultFromIcActivity.class);
			i.putExtra("search_start_ic_start", endIcName);
			i.putExtra("search_start_ic_end", startIcName);
			i.putExtra("search_area_id_start", toAtId);
			i.putExtra("search_area_id_end", fromAtId);
			i.putExtra("search_car_type_code", carTypeCode);
			i.putExtra("search_car_type_name", carTypeName);

			i.putExtra("search_start_activity", 2);
			IHighwayLog.d(TAG, "StartIcName = "+ endIcName);
			IHighwayLog.d(TAG, "EndIcName = "+ startIcName);
			IHighwayLog.d(TAG, "StartIcId = "+ toAtId);
			IHighwayLog.d(TAG, "EndIcId = "+ fromAtId);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_result));
			((ParentTabActivity)getParent()).startChildActivity("SearchResultFromIcActivity", i);
		}
	};


	/** 削除ダイアログクリックリスナー */
	private final DialogInterface.OnClickListener mDeleteConfirmClickListener = new DialogInterface.OnClickListener() {
		// Both the OK and cancel buttons of the confirmation dialog use this listener; only the
		// positive button leads to replaceMyRoute, and any other button only logs.
		public void onClick(DialogInterface dialog, int which) {

			IHighwayLog.d(TAG,"DeleteConfirm onClick OK");
			IHighwayLog.d(TAG," dialog = " + dialog);
			IHighwayLog.d(TAG," which  = " + which);

			if ( which == DialogInterface.BUTTON_POSITIVE ) {
				IHighwayLog.d(TAG," OK Clicked.");
				//削除メソッド実行
				replaceMyRoute();
			}
			else {
				IHighwayLog.d(TAG," NO Clicked.");
			}
		}
	};


	/** 受信設定完了ダイアログクリックリスナー */
	private final DialogInterface.OnClickListener mRecvMailSetClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			IHighwayLog.d(TAG,"onClick RecvMailSet OK");
			// This dialog has only an OK button; removeDialog drops the cached instance, so
			// onCreateDialog builds it again the next time it is shown.
			if ( which == DialogInterface.BUTTON_POSITIVE ) {
				IHighwayLog.d(TAG," OK Clicked.");
				//ダイアログ削除
                MyRouteDetailActivity.this.removeDialog(DLG_RESULT_RECV_MAIL_SET);

			}
		}
	};


	@Override
	protected void onCreate( Bundle savedInstanceState)
	{
		// displayMyrouteInfo renders the route fields, so they must be read from the intent before
		// it is called; the layout holds both the portrait and the landscape button sets.
		super.onCreate( savedInstanceState );
		IHighwayLog.d(TAG, "onCreate");

        // アプリデータの取得
        mDataStore = IHighwayDataStore.getInstance();

        //タイトル取得
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");

        this.setContentView(R.layout.my_route_detail);

		// The extras give the route text, its zero-based index into the data store's per-route
		// lists, the toll and the time text; a missing index defaults to -1.
		mRoute = this.getIntent().getStringExtra("reg_jam_rote");
		mRouteNum = this.getIntent().getIntExtra("reg_jam_rote_no", -1 );
		mCharge = this.getIntent().getStringExtra("reg_jam_charge");
		mJarticTime = this.getIntent().getStringExtra("reg_jam_jartic_time");

		// Binds the buttons and builds the regulation list once per creation; orientation changes
		// later only toggle visibility.
		displayMyrouteInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");

	}

	@Override
	protected void onResume()
	{
		// The orientation in effect on resume is applied at once, because orientation broadcasts
		// sent while paused are not received.
		super.onResume();
		IHighwayLog.d(TAG, "onResume");


		// 端末の向きに応じて、レイアウトを変更
		changeLayout(getResources().getConfiguration());

		// インテントレシーバの登録
		if(null == mConfChangedReceiver){
			// onPause unregisters this receiver and sets the field to null, so each resume and
			// pause pair registers and removes exactly one receiver.
			mConfChangedReceiver = new ConfigurationChangedReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
		this.registerReceiver(mConfChangedReceiver, filter);

		//タイトルをブロードキャスト
		Intent it = new Intent();
		// Sent on every resume with the title from the starting intent, so the title is announced
		// again after returning from another screen.
		it.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		IHighwayLog.d(TAG, "title = " + mTopTitle);
		it.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(it);

		//ログイン後の再要求
		if (IHighwayPreferences.isLoginStatus(this) == true && mNotLoginFlag ==true)
		{
			// 解除情報の受信設定解除
			sendResetMailSettingToServer(mButtonView);
		}
		// mNotLoginFlag stays true after a reset-mail click that could not run for lack of login.
		// If the user is logged in when this screen comes back, the request is sent again for the
		// remembered button. The flag is cleared here in every case, so that retry happens at most
		// once.
		mNotLoginFlag = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

		// Pairs with the registration in onResume; the null check stops a second unregister, which
		// the framework rejects with an exception.
		if(null != mConfChangedReceiver){
			this.unregisterReceiver(this.mConfChangedReceiver);
			mConfChangedReceiver = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");

        // The server result receiver is registered on the parent activity, so it must be
        // unregistered there; the null check skips it when a result handler or onCancel has
        // already done so.
        if(null != mServerResultReceiver){
        	this.getParent().unregisterReceiver(this.mServerResultReceiver);
        	mServerResultReceiver = null;
        }

	}

	/**
	 * マイルートナンバー削除リクエストスレッドを生成する。
	 */
	private void sendDeleteMyrouteToServer()
	{
		IHighwayLog.d(TAG, "sendDeleteMyrouteToServer");
		// replaceMyRoute must already have written the registration time into the data store's
		// delete request; the delete reply removes this progress dialog.
		showDialog(DLG_PROGRESS_DELETE_MYROUTE);

		Runnable run = new Runnable(){
			public void run()
			{
				IHighwayLog.d(TAG, "run");


				// サーバデータ取得完了インテントレシーバの登録
				if (null == mServerResultReceiver){
					// One ServerResultReceiver instance serves all three server actions, and the
					// parent activity holds its registration.
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO");

				// Registration comes before serverRequest, so the reply broadcast already has a
				// receiver when it arrives.
				getParent().registerReceiver(
						mServerResultReceiver, filter);


				// サーバ要求
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if(mServerIf == null){
					mServerIf = new IHighwayServerIf();
				}
				// The action passed here matches the filter registered just above; the receiver
				// branches on that action.
				mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};

		// The request runs on a new thread, which keeps the server call off the UI thread while
		// the progress dialog shows.
		mThreadDL = new Thread( run );
		mThreadDL.start();
	}

	/**
     * マイルートの情報を表示します。
	 */
	private void displayMyrouteInfo()
	{
		IHighwayLog.d(TAG, "displayMyrouteInfo");

		//受信設定ボタン取得（ポートレート）
		mMailSetting = (Button)findViewById(R.id.myroute_mail_setting_button);
		//受信設定ボタンリスナー
		mMailSetting.setOnClickListener(mRecvMailListener);

		// マイルート削除ボタンの取得
		mMyRouteDelete = (Button)findViewById(R.id.myroute_delete_myroute_list_button);
		//削除イベントの発生
		mMyRouteDelete.setOnClickListener(mDeleteRouteListener);

		// 逆経路検索ボタンの取得
		mOppositeRoute = (Button)findViewById(R.id.myroute_route_reverse_search_button);
		//経路検索ボタンクリックイベントの登録
		mOppositeRoute.setOnClickListener(mOppositeRouteListener);

		//受信設定ボタン取得（ランドスケープ）
		mMailSettingLand = (Button)findViewById(R.id.myroute_mail_setting_button_land);
		//受信設定ボタンリスナー
		mMailSettingLand.setOnClickListener(mRecvMailListener);

		// マイルート削除ボタンの取得
		mMyRouteDeleteLand = (Button)findViewById(R.id.myroute_delete_myroute_list_button_land);
		//削除イベントの発生
		mMyRouteDeleteLand.setOnClickListener(mDeleteRouteListener);

		// 逆経路検索ボタンの取得
		mOppositeRouteLand = (Button)findViewById(R.id.myroute_route_reverse_search_button_land);
		//経路検索ボタンクリックイベントの登録
		mOppositeRouteLand.setOnClickListener(mOppositeRouteListener);

        //マイルートナンバーの表示
		TextView TV;
		// Route numbers are shown starting at one: index 0 appears as route 1.
		TV = (TextView)findViewById(R.id.row_route_title);
		TV.setText(getString(R.string.myroute_route_number,(mRouteNum + 1)));

        //通行料の表示
		TextView CTV;

		CTV = (TextView)findViewById(R.id.row_charge_myroute);
		CTV.setText(mCharge);

		TextView TVJartic;

		TVJartic = (TextView)findViewById(R.id.row_jartic_time);
		// When no time text was passed, the time row is hidden rather than shown empty.
		if (TextUtils.isEmpty(mJarticTime)) {
			TVJartic.setVisibility(View.GONE);
		}else {
			TVJartic.setVisibility(View.VISIBLE);
			TVJartic.setText(mJarticTime);
		}

		// マイルート
		TextView RTV;
		RTV = (TextView)findViewById(R.id.row_route_myroute);
		RTV.setText(mRoute);

		// 規制・渋滞
		TextView textViewRegJamInfo = (TextView)findViewById(R.id.row_myroute_regulate_jam_info);

		//最終更新日の表示
		TV = (TextView)findViewById(R.id.row_myroute_update_time);
		// mRouteNum indexes the data store's per-route lists directly, so it must be a valid index
		// in each of them.
		TV.setText(mDataStore.mMyrouteUpdateTimeList.get(mRouteNum));

		// The density is stored before addTextView because every dynamic margin and button size
		// multiplies a dip value by it; for example, 10 dip at density 1.5 becomes 15 pixels.
		DisplayMetrics outDisplayMetrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(outDisplayMetrics);
		mDip = outDisplayMetrics.density;

		// マイルートIC設定情報（登録・規制情報）の取得
		mRegJamInfo = mDataStore.mIcMyrouteInfo.get(mRouteNum);
		// A route with no entry in mIcMyrouteInfo shows the fixed "no information" text; otherwise
		// that text is hidden and the list is built.
		if(null == mRegJamInfo){
			IHighwayLog.d(TAG, "no RegJamInfoFail");
			textViewRegJamInfo.setVisibility(View.VISIBLE);
		}
		else{
			textViewRegJamInfo.setVisibility(View.GONE);
			addTextView();
		}
	}


	/**
	 * 受信メール設定画面を開始
	 */
	private void startRecvMailSetActivity() {
		IHighwayLog.d(TAG, "startRecvMailSetActivity");
		IHighwayLog.d(TAG, "受信設定用：ルート番号 = " + String.valueOf(mRouteNum+1));

		// The settings screen receives the number starting at one, both as display text and as an
		// int: route index 2 is sent as 3.
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(getParent(), MyRouteRecvMailSettingActivity.class);
		i.putExtra("myroute_number_disp", getString(R.string.myroute_route_number_recv_mail,(mRouteNum+1)));
		i.putExtra("myroute_number", mRouteNum+1);

		i.putExtra("myroute_route", mRoute);
		i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_recv_mail_set));
		((ParentTabActivity)getParent()).startChildActivity("MyRouteRecvMailSettingActivity",i);
	}


	/**
	 * マイルート削除処理
	 */
	private void replaceMyRoute() {
		IHighwayLog.d(TAG, "replaceMyRoute");
		//マイルート削除要求
		IHighwayLog.d(TAG, "登録時間 = " + mDataStore.mMyrouteRegistTimeList.get(mDeletePos));

		// The delete request identifies the route by its registration time at mDeletePos, and its
		// count is set to null for this request.
		mDataStore.mMyrouteDelete.regtime = mDataStore.mMyrouteRegistTimeList.get(mDeletePos);
		mDataStore.mMyrouteDelete.count = null;

		// ログイン中?
		if (IHighwayPreferences.isLoginStatus(getParent()) == true ) {
			// サーバへマイルート削除要求
			sendDeleteMyrouteToServer();
		} else if (IHighwayPreferences.isAutoLoginPrefs(getParent()) == true) {
			// ServerResultReceiver's auto-login branch reads and clears this flag; on success it
			// opens the route screen as the top child rather than sending the delete.
			autoLoginForDeleteMyRoute = true;
			sendAutoLoginSettingToServer();
		} else {
			// マイルート削除失敗
			Toast.makeText(getParent(), getString(R.string.myroute_delete_failure), Toast.LENGTH_LONG).show();
			// ログインなしのマイルートTOP画面へ遷移
			Intent i = new Intent(getParent(), MyRouteTopActivity.class);
			// With no login and no stored auto login, a failure toast is shown and the route top
			// screen for users not logged in opens.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
			((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
		}
	}



	/**
	 * ダイアログ表示
	 * @param id ダイアログID。
	 * @return 作成したダイアログ。
	 */
	@Override
	protected Dialog onCreateDialog( int id )
	{
		IHighwayLog.d(TAG, "onCreateDialog \n id = " +  id);
		// Dialogs use the parent activity as their context, the same context this class uses for
		// toasts, receivers and starting child screens.
		AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(getParent());

		//キャンセル時の削除用にIDを保持
		mDialogId = id;

		// Progress dialogs are removed after each use, so every showing passes through here and
		// updates mDialogId, which onCancel reads to decide what to remove.
		switch ( id ) {
		//マイルート削除ダイアログ
		case DLG_CONFIRM_MYROUTE_DELETE:
			alertDlgBuilder.setIcon(android.R.drawable.ic_dialog_info);
			alertDlgBuilder.setTitle(R.string.myroute_delete_confirm);
			alertDlgBuilder.setMessage(R.string.myroute_delete_confirm_detail);
			alertDlgBuilder.setNegativeButton(R.string.ihighway_cancel, mDeleteConfirmClickListener);
			alertDlgBuilder.setPositiveButton(R.string.ihighway_ok, mDeleteConfirmClickListener);
			mAlertDlg = alertDlgBuilder.create();
			return mAlertDlg;

		// サーバ要求中プログレスダイアログ
		case DLG_REQUEST_SERVER_PROGRESS:
			// The dialog is cancelable and uses this activity as its cancel listener, so backing
			// out stops the request through onCancel.
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			mProgressDlg.setMessage(getString(R.string.traff_reset_mail_sending));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);

			return mProgressDlg;

		case DLG_RESULT_RECV_MAIL_SET:
			alertDlgBuilder.setMessage(getString(R.string.traff_reset_mail_setting_ok));
			alertDlgBuilder.setPositiveButton(R.string.ihighway_ok, mRecvMailSetClickListener);
			mAlertDlg = alertDlgBuilder.create();
			return mAlertDlg;

		case DLG_LOGIN_PROGRESS:
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);

			return mProgressDlg;

		// No cancel listener is set on this dialog, so onCancel does not run for it; the delete
		// reply removes it.
		case DLG_PROGRESS_DELETE_MYROUTE:
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle( ProgressDialog.STYLE_SPINNER );
			mProgressDlg.setMessage(getString(R.string.myroute_sending_delete_mayroute));

			return mProgressDlg;

		// Unknown ids are logged and passed to the framework default.
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}
		return super.onCreateDialog(id);
	}


	/**
	 * インジケータのキャンセルイベント
	 */
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		// Stops the pending server request and unregisters the shared receiver, so no late reply
		// is handled after the user backs out.
		if (mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		if(null != mServerResultReceiver){
        	this.getParent().unregisterReceiver(this.mServerResultReceiver);
        	mServerResultReceiver = null;
        }

		// Only the login and reset-mail progress dialogs are removed here; they are the two that
		// register this cancel listener.
		switch(mDialogId){
		case DLG_LOGIN_PROGRESS:
			removeDialog(DLG_LOGIN_PROGRESS);
			break;
		case DLG_REQUEST_SERVER_PROGRESS:
			removeDialog(DLG_REQUEST_SERVER_PROGRESS);
			break;
		}
	}



	/**
	 * サーバーからの結果通知を受け取るインテントレシーバ
	 */
	private class ServerResultReceiver extends BroadcastReceiver
	{
		/**
		 * サーバーから結果を受け取ったときに通知されます。
		 * @param context Context
		 * @param intent Intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());

			String message = null;
			// Each of the three branches first removes its own progress dialog and unregisters the
			// receiver, so the receiver stays registered only while one request is waiting for a
			// reply.
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO".equals(intent.getAction()))
			{
				removeDialog(DLG_PROGRESS_DELETE_MYROUTE);

				if(null != mServerResultReceiver){
		        	MyRouteDetailActivity.this.getParent().unregisterReceiver(MyRouteDetailActivity.this.mServerResultReceiver);
		        	mServerResultReceiver = null;
		        }

				// 結果の取得
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG,"result = "+result);

				// 結果判定
				switch(result) {
				// server_result codes: 0 success, 1 failure, 3 network error, 4 not logged in, and
				// any other value is an internal error; a missing extra counts as 1.
				case 0:
					// マイルート削除完了
					message = getString(R.string.myroute_delete_complete);
					break;
				case 3:
					// ネットワークエラー
					IHighwayLog.e(TAG, "network fail");
					message = getString(R.string.ihighway_fail_download_network);
					break;
				case 1:
					// 削除失敗
					IHighwayLog.e(TAG, "downroad fail");
					message = getString(R.string.myroute_delete_failure);
					break;
				case 4:
					// 未ログイン
					IHighwayLog.e(TAG, "not login");
					message = getString(R.string.myroute_delete_failure);
					// 未ログイン設定
					IHighwayPreferences.setLoginStatus(getParent(), false);
					// ログインなしのマイルートTOP画面へ遷移
					Intent i = new Intent(getParent(), MyRouteTopActivity.class);
					// Code 4 means the server saw no login: the stored login state is cleared and
					// the route top screen for users not logged in opens.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
					break;
				default:
					IHighwayLog.e(TAG, "internal error");
					message = getString(R.string.ihighway_fail_download_internal);
				}

				IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
				// A non-empty reason from the server replaces the local message and is then reset
				// to an empty string, so it is shown once and does not carry into the next reply.
				if(null != mDataStore.mPostResult.reason &&
				   false == "".equals(mDataStore.mPostResult.reason)){
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}

				//通知
				Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();

				// Only after a successful delete is the list told which position to remove, and
				// then this detail screen closes; on failure the screen stays open.
				if(result == 0){
					Intent it = new Intent();
					it.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_LIST_UPDATE");
					IHighwayLog.d(TAG, "Delete position = " + mDeletePos);
					it.putExtra("myroute_delete_position", mDeletePos);
					sendBroadcast(it);

					finish();
				}

			}
			else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(intent.getAction()))
			{
				// On success this branch returns early with the confirmation dialog, so neither
				// the toast nor the server reason is used on that path.
				removeDialog(DLG_REQUEST_SERVER_PROGRESS);

				if(null != mServerResultReceiver){
		        	MyRouteDetailActivity.this.getParent().unregisterReceiver(MyRouteDetailActivity.this.mServerResultReceiver);
		        	mServerResultReceiver = null;
		        }

				// 結果の取得
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG,"result = "+result);

				// 結果判定
				if(result == 0)
				{
					// 解除情報の受信設定成功
					showDialog(DLG_RESULT_RECV_MAIL_SET);
					return;
				}

				switch(result) {

				case 3:
					// ネットワークエラー
					IHighwayLog.e(TAG, "network fail");
					message = getString(R.string.ihighway_fail_download_network);
					break;
				case 1:
					// 解除情報受信設定失敗
					IHighwayLog.e(TAG, "downroad fail");
					message = getString(R.string.traff_reset_mail_setting_fail);
					break;
				case 4:
					// 未ログイン
					IHighwayLog.e(TAG, "not login");
					message = getString(R.string.traff_reset_mail_setting_fail);
					// Setting mNotLoginFlag here lets onResume send the same request again once
					// the user has logged in.
					mNotLoginFlag = true;
					// 未ログイン設定
					IHighwayPreferences.setLoginStatus(getParent(), false);
					// ログインなしのマイルートTOP画面へ遷移
					Intent i = new Intent(getParent(), MyRouteTopActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					i.putExtra("not_login_flag", true);
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
					break;
				default:
					IHighwayLog.e(TAG, "internal error");
					message = getString(R.string.ihighway_fail_download_internal);
				}

				IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
				if(null != mDataStore.mPostResult.reason &&
				   false == "".equals(mDataStore.mPostResult.reason)){
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}

				// メッセージの表示
				Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();
			}

			else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())){
				// The server reason, or a fixed login-failure text, is chosen before the result is
				// checked; only the delete path's failure case shows it.
				removeDialog(DLG_LOGIN_PROGRESS);
				if(null != mServerResultReceiver){
					MyRouteDetailActivity.this.getParent().unregisterReceiver(MyRouteDetailActivity.this.mServerResultReceiver);
					mServerResultReceiver = null;
				}

				// 結果の取得
				int result = intent.getIntExtra("server_result", 1);

				IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
				if(null != mDataStore.mPostResult.reason &&
				   false == "".equals(mDataStore.mPostResult.reason)){
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}else{
					message = getString(R.string.myroute_user_login_fail_msg);
				}

				//次にやる処理を確認する
				if(autoLoginForDeleteMyRoute){
					//状態変更
					autoLoginForDeleteMyRoute = false;

					// After logging in for a delete, the route screen becomes the top child. On
					// failure the stored auto-login setting is turned off, so auto login is not
					// attempted on the next action.
					if(result == 0){
						IHighwayLog.i(TAG, " ログイン成功");

						IHighwayPreferences.setLoginStatus(getParent(), true);

						// マイルート画面へ遷移
						Intent i = new Intent(getParent(), MyRouteActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
						((ParentTabActivity)getParent()).becomeChildTopActivity("MyRouteActivity", i);
					}else{
						IHighwayLog.i(TAG, " ログイン失敗");
						IHighwayPreferences.setAutoLoginPrefs(getParent(), false);

						//通知
						Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();

						// ログインなしのマイルートTOP画面へ遷移
						Intent i = new Intent(getParent(), MyRouteTopActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
						((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
					}
				}else if(autoLoginForResetMail){
					autoLoginForResetMail = false;

					// For a waiting reset-mail request, success sends it for the remembered
					// button. Failure turns auto login off and leaves mNotLoginFlag set, so
					// onResume can retry after a manual login.
					if(result == 0){
						IHighwayLog.i(TAG, " ログイン成功");

						IHighwayPreferences.setLoginStatus(getParent(), true);
						sendResetMailSettingToServer(mButtonView);

						mNotLoginFlag = false;
					}else{
						IHighwayLog.i(TAG, " ログイン失敗");
						IHighwayPreferences.setAutoLoginPrefs(getParent(), false);

						mNotLoginFlag = true;

						// メッセージの表示
						Toast.makeText(getParent(), getString(R.string.myroute_user_login_fail_msg), Toast.LENGTH_LONG).show();

						// ログインなしのマイルートTOP画面へ遷移
						Intent i = new Intent(getParent(), MyRouteTopActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
						i.putExtra("not_login_flag", true);
						((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
					}
				}else{
					// Reached when neither waiting flag is set: success only records the login
					// state, and failure turns off auto login and opens the route top screen.
					IHighwayLog.e(TAG, "該当サーバーIFなし");
					if(result == 0){
						IHighwayLog.i(TAG, " ログイン成功：該当IFなし");
						IHighwayPreferences.setLoginStatus(getParent(), true);

					}
					else{
						IHighwayLog.i(TAG, " ログイン失敗：該当IFなし");
						IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
						//通知
						Toast.makeText(getParent(), getString(R.string.myroute_user_login_fail_msg), Toast.LENGTH_LONG).show();

						if(autoLoginForResetMail)
						{
							autoLoginForResetMail = false;
							mNotLoginFlag = true;
							// ログインなしのマイルートTOP画面へ遷移
							Intent i = new Intent(getParent(), MyRouteTopActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
							i.putExtra("not_login_flag", true);
							((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
						}
						else
						{
							autoLoginForDeleteMyRoute = false;
							// ログインなしのマイルートTOP画面へ遷移
							Intent i = new Intent(getParent(), MyRouteTopActivity.class);
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
							((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
						}
					}
				}
			}
		}
	}

	/**
	 * 規制・渋滞情報 表示
	 */
	private void addTextView()
	{
		IHighwayLog.d(TAG, "addTextView");

        mRegJamList = (LinearLayout)findViewById(R.id.reg_jam_linear_layout);

		// 解除情報ボタン
		mResetMailButton = new HashMap<Button, ClosedInfo>();


		// Colors line up with trafficKindList and displayKind by index: entry 0, Closed, is black,
		// and entry 5, Accident, is red.
		int colors[] =
		{
			Color.BLACK,
			getResources().getColor(R.color.snow_chain),
			Color.BLUE,
			getResources().getColor(R.color.dark_green),
			getResources().getColor(R.color.orange),
			Color.RED,
			getResources().getColor(R.color.iphone_traffic_info_gray),
			Color.BLACK,
			Color.BLACK,
			Color.BLACK,
			Color.BLACK,
		};

		IHighwayLog.d(TAG, "hmSize = " + mRegJamInfo.size());
		int kindSize = trafficKindList.length;
		IHighwayLog.d(TAG, "kindSize = " + kindSize);

        // Kinds are walked in the fixed trafficKindList order, so the on-screen order does not
        // depend on the map's ordering; kinds missing from the map add nothing.
        for(int kind = 0; kind < kindSize; kind++)
        {
			if(mRegJamInfo.containsKey(trafficKindList[kind]))
			{
				addTrafficKindView(displayKind[kind], colors[kind]);

				// 通行止めの場合のみ解除情報ボタンを表示する
				if(0 == kind){
					// mClosedFlag is true only while the Closed kind's roads are added, so
					// getRegJamTrafficInfo attaches buttons to those entries alone; it is reset
					// after each kind.
					mClosedFlag = true;
				}

		        getRoadTrafficInfo(mRegJamInfo.get(trafficKindList[kind]));

				// A horizontal divider closes each kind's group of rows.
				ImageView imageview = (ImageView)View.inflate(this, R.layout.divider_horizontal, null);
				mRegJamList.addView(
						imageview, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mClosedFlag = false;
			}
        }
	}

	/**
	 * 種別表示
	 * @param trafficKind 種別
	 * @param fontColor 文字表示色
	 */
	private void addTrafficKindView(String trafficKind, int fontColor)
	{
		IHighwayLog.d(TAG, "addTrafficKindView");

		// for debug
		IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
		IHighwayLog.d(TAG, "color = " + fontColor);

		TextView tv = new TextView(this); // 種別の情報を表示する
		tv.setGravity(Gravity.CENTER_VERTICAL); // 縦方向にのみセンタリング
		tv.setText(trafficKind);
		tv.setTextColor(fontColor);
		tv.setBackgroundColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		LinearLayout.LayoutParams kindParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Margins convert dip to pixels by density and truncate: at density 1.5 the sides become
		// 15 pixels and the top 9.
		kindParam.setMargins((int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(tv, kindParam);
	}

	/**
	 * 道路情報 取得
	 * @param roadInfo 道路情報
	 */
	private void getRoadTrafficInfo(ArrayList<IHighwayDataStore.TrafficRoadData> roadInfo)
	{
		IHighwayLog.d(TAG, "getRoadTrafficInfo");

        // Each road adds its name row and then its regulation rows straight after, so the rows
        // stay grouped under their road.
        int roadSize = roadInfo.size();
        IHighwayLog.d(TAG, "roadInfo.size = " + roadSize);

        for(int road = 0; road < roadSize; road++)
        {
			addTrafficRoadView(roadInfo.get(road).roadname);
			getRegJamTrafficInfo(roadInfo.get(road).trafficInfoList);
        }
	}

	/**
	 * 道路 表示
	 * @param trafficRoad 道路
	 */
	private void addTrafficRoadView(String trafficRoad)
	{
		IHighwayLog.d(TAG, "addTrafficRoadView");

		// for debug
		IHighwayLog.d(TAG, "trafficRoad = " + trafficRoad);

		TextView tv = new TextView(this); // 道路の情報を表示する
		tv.setGravity(Gravity.CENTER_VERTICAL); // 縦方向にのみセンタリング
		tv.setText("\u25BC " + trafficRoad);
		tv.setTextColor(getResources().getColor(R.color.dodger_blue));
		tv.setBackgroundColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams roadParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// The left margin is 27 dip (2 plus 25), which indents roads under the kind label; at
		// density 2 that is 54 pixels.
		roadParam.setMargins((int)((MARGIN_VALUE2 + 25) * mDip), (int)(MARGIN_VALUE2 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(tv, roadParam);
	}

	/**
	 * 総合情報 取得
	 * @param regJamInfo 規制・渋滞情報
	 */
	private void getRegJamTrafficInfo(ArrayList<IHighwayDataStore.TrafficRegulationInfo> regJamInfo)
	{
		IHighwayLog.d(TAG, "getRegJamTrafficInfo");

        int regJamSize = regJamInfo.size();
        IHighwayLog.d(TAG, "regJamInfo.size = " + regJamSize);

        // Title, detail, direction and reason each add a row only when non-empty; the title is
        // indented 44 dip and the others 58, and the reason is shown in red.
        for(int total = 0; total < regJamSize; total++)
        {
        	String title = regJamInfo.get(total).title;
        	if(!TextUtils.isEmpty(title)){
        		addTrafficDetailView(title, Color.BLACK, 44);
        	}

        	String detail = regJamInfo.get(total).detail;
        	if(!TextUtils.isEmpty(detail)){
        		addTrafficDetailView(detail, Color.BLACK, 58);
        	}

        	String underAdjustmentDirection = regJamInfo.get(total).direction;
        	if(!TextUtils.isEmpty(underAdjustmentDirection)){
        		addTrafficDetailView(underAdjustmentDirection, Color.BLACK, 58);
        	}

        	String restReason = regJamInfo.get(total).reason;
        	if(!TextUtils.isEmpty(restReason))
        	{
        		addTrafficDetailView(restReason, Color.RED, 58);
        	}
			// 解除情報
			if(mClosedFlag)
			{
				// For a closed-road entry, a reset-mail button is created and mapped to the
				// entry's road id and serial; the button is added with visibility GONE.
				List<Button> buttons = new ArrayList<Button>();

				ClosedInfo closedInfo = new ClosedInfo();
				closedInfo.roadId = regJamInfo.get(total).roadid;
				closedInfo.serial = regJamInfo.get(total).serial;

				mResetMailButtonTmp = new Button(this);
				mResetMailButtonTmp.setText(getString(R.string.traff_reset_mail));
				mResetMailButtonTmp.setOnClickListener(mResetMailListener);
				mResetMailButtonTmp.setBackgroundResource(R.drawable.btn_reset_mail);
				mResetMailButtonTmp.setWidth((int)(BUTTON_WIDTH * mDip));
				mResetMailButtonTmp.setHeight((int)(BUTTON_HEIGHT * mDip));
				mResetMailButtonTmp.setPadding((int)(-20 * mDip), 0, (int)(-20 * mDip), 0);
				mResetMailButtonTmp.setVisibility(View.GONE);
				// The map key is the button object itself, and that is how the click listener
				// later finds this entry's identifiers.
				mResetMailButton.put(mResetMailButtonTmp, closedInfo);
				mResetMailButtonTmp.setId(R.id.reset_mail_button);
				buttons.add(mResetMailButtonTmp);

				// A work-state button is added only when the entry has a URL, and it carries the
				// URL as its tag; mUrl and mWorkStateButton keep the values of the last such
				// entry.
				mUrl = regJamInfo.get(total).url;
				if(!TextUtils.isEmpty(mUrl))
				{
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

	/**
	 * 総合情報 表示
	 * @param info 情報
	 * @param fontColor 文字表示色
	 * @param leftMargin 左余白（dip単位）
	 */
	private void addTrafficDetailView(String info, int fontColor, int leftMargin)
	{
		IHighwayLog.d(TAG, "addTrafficDetailView");

		// for debug
		IHighwayLog.d(TAG, "trafficDetail = " + info);

		TextView tv = new TextView(this); // 情報を表示する
		tv.setGravity(Gravity.CENTER_VERTICAL); // 縦方向にのみセンタリング
		tv.setText(info);
		tv.setTextColor(fontColor);
		tv.setBackgroundColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams detailParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// leftMargin arrives in dip and is scaled like the other margins: 58 dip at density 1.5 is
		// 87 pixels.
		detailParam.setMargins((int)(leftMargin * mDip), 0, (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(tv, detailParam);
	}

	/**
	 * ボタン 表示
	 * @param buttons ボタン
	 */
	private void addClosedButtons(List<Button> buttons)
	{
		IHighwayLog.d(TAG, "addClosedButtons");

		// The layout receives the buttons in list order: the reset-mail button first, then the
		// work-state button when there is one.
		AutoWrapRelativeLayout autoWrapLayout = new AutoWrapRelativeLayout(this); // ボタンを横並びに順次追加

		Iterator<Button> it = buttons.iterator();
		while(it.hasNext())
		{
			autoWrapLayout.addView(it.next());
		}

		LinearLayout.LayoutParams buttonsLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		);
		// The 58 dip left margin lines the buttons up with the detail rows above them.
		buttonsLayout.setMargins((int)(58 * mDip), 0, (int)(MARGIN_VALUE10 * mDip),(int)(MARGIN_VALUE10 * mDip));
		mRegJamList.addView(autoWrapLayout, buttonsLayout);
	}

	/** 解除情報リスナー */
	private OnClickListener mResetMailListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG,"onClick:ResetMailListener");


			//解除情報の受信設定リクエストを送信
			mButtonView = (Button)v;
			// The clicked button is kept so that a later retry after login finds the same entry.
			// mNotLoginFlag is set first and cleared only when the request goes out at once.
			mNotLoginFlag = true;

			// ログイン中?
			if (IHighwayPreferences.isLoginStatus(getParent()) == true ) {
				sendResetMailSettingToServer(mButtonView);
				mNotLoginFlag = false;
			}else if (IHighwayPreferences.isAutoLoginPrefs(getParent()) == true) {
				// The auto-login branch of ServerResultReceiver reads this flag and resends the
				// request on success.
				autoLoginForResetMail = true;
				sendAutoLoginSettingToServer();
			}else {
				Toast.makeText(getParent(), getString(R.string.traff_reset_mail_setting_fail), Toast.LENGTH_LONG).show();
				// ログインなしのマイルートTOP画面へ遷移
				Intent i = new Intent(getParent(), MyRouteTopActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
				i.putExtra("not_login_flag", true);
				((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", i);
			}
		}
	};



	/**
	 * 解除情報　受信設定リクエストスレッドを生成する。
	 */
	private void sendResetMailSettingToServer(Button button)
	{
		IHighwayLog.d(TAG, "sendResetMailSettingToServer");
		// The button must be one created in getRegJamTrafficInfo, because its ClosedInfo is looked
		// up in mResetMailButton; the road id goes into the request's ln field.
		ClosedInfo closedInfo = mResetMailButton.get(button);

		mDataStore.mResetMail.ln = closedInfo.roadId;
		mDataStore.mResetMail.serial = closedInfo.serial;

		// The reset-mail progress dialog is cancelable; its reply or onCancel removes it.
		showDialog(DLG_REQUEST_SERVER_PROGRESS);

		Runnable run = new Runnable(){
			public void run()
			{
				IHighwayLog.d(TAG, "run");


					// サーバデータ取得完了インテントレシーバの登録
					if (null == mServerResultReceiver){
						mServerResultReceiver = new ServerResultReceiver();
					}
					IntentFilter filter = new IntentFilter();
					filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");

                    // Registration comes before serverRequest, so the reply broadcast already has
                    // a receiver.
                    getParent().registerReceiver(
                                    mServerResultReceiver, filter);
					// サーバ要求
					IHighwayLog.d(TAG, "サーバデータ取得開始");
					if(mServerIf == null){
						mServerIf = new IHighwayServerIf();
					}
					mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
					IHighwayLog.d(TAG, "サーバデータ取得受付完了");


			}
		};

		// mThread is shared with the auto-login request and holds only the most recently started
		// thread.
		mThread = new Thread( run );
		mThread.start();

	}


	/**
	 * マイルート関連　自動ログインリクエストスレッドを生成する。
	 */
	private void sendAutoLoginSettingToServer()
	{
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
		// Fills the login request with the stored address and password, which are read through the
		// grandparent activity's context.
		mDataStore.mMyrouteLoginInfo.rm = "login";
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent().getParent());

		// The login progress dialog is cancelable; onCancel stops the request and unregisters the
		// receiver.
		showDialog(DLG_LOGIN_PROGRESS);

		Runnable run = new Runnable(){
			public void run()
			{
				IHighwayLog.d(TAG, "  --自動ログイン要求!!");


				// サーバデータ取得完了インテントレシーバの登録
				if (null == mServerResultReceiver){
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
                getParent().registerReceiver(
                                mServerResultReceiver, filter);

				// サーバデータ取得開始
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if(mServerIf == null){
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");


			}
		};

		mThread = new Thread( run );
		mThread.start();
	}

	/**
	 * configurationが変更された際のBroadcastReceiver
	 */
	private class ConfigurationChangedReceiver extends BroadcastReceiver
	{
		/**
		 * コンフィグレーションが変更された時に呼ばれる
		 * @param context Context
		 * @param intent Intent
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			IHighwayLog.d(TAG, "onReceive");

			IHighwayLog.d(TAG, "action = " + intent.getAction());

			// Responds only to the app's own orientation-change action and applies the layout for
			// the current configuration.
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(intent.getAction())) {
				changeLayout(context.getResources().getConfiguration());
			}
		}
	}

	/**
	 * 画面レイアウトの変更を行う。
	 * @param config Configuration object
	 */
	private void changeLayout( Configuration config )
	{

		IHighwayLog.d(TAG, "changeLayout");
		// Any orientation other than portrait or landscape is only logged, and the current layout
		// stays as it is.
		if ( config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
			changePortLayout();
		}
		else if ( config.orientation == Configuration.ORIENTATION_LANDSCAPE ) {
			changeLandLayout();
		}
		else {
			IHighwayLog.d(TAG,"画面向きが検出できませんでした　config.orientation = "+config.orientation);
		}
	}

	/**
	 * ポートレート表示のレイアウトにする。
	 */
	private void changePortLayout()
	{
		IHighwayLog.d(TAG, "changePortLayout");

        //ボタンの有効無効設定
		mMailSetting.setEnabled(true);
		// Hidden buttons are also disabled, so only the visible set can act; in portrait the
		// bottom menu shows and the side menu is hidden.
		mMyRouteDelete.setEnabled(true);
		mOppositeRoute.setEnabled(true);
        //ボタンの表示
        mMailSetting.setVisibility(View.VISIBLE);
        mMyRouteDelete.setVisibility(View.VISIBLE);
        mOppositeRoute.setVisibility(View.VISIBLE);

        //ボタンの有効無効設定
		mMailSettingLand.setEnabled(false);
		mMyRouteDeleteLand.setEnabled(false);
		mOppositeRouteLand.setEnabled(false);
        //ボタンの非表示
        mMailSettingLand.setVisibility(View.GONE);
        mMyRouteDeleteLand.setVisibility(View.GONE);
        mOppositeRouteLand.setVisibility(View.GONE);

        View menulayout = findViewById(R.id.myroute_bottom_menu);
        View sidelayout = findViewById(R.id.myroute_side_menu);

        menulayout.setVisibility(View.VISIBLE);
        sidelayout.setVisibility(View.GONE);
	}

	/**
	 * ランドスケープ表示のレイアウトにする。
	 */
	private void changeLandLayout()
	{
		IHighwayLog.d(TAG, "changeLandLayout");

        //ボタンの有効無効設定
		mMailSetting.setEnabled(false);
		// In landscape the portrait buttons are disabled and hidden, the landscape set is enabled,
		// and the side menu replaces the bottom menu.
		mMyRouteDelete.setEnabled(false);
		mOppositeRoute.setEnabled(false);
        //ボタンの非表示
        mMailSetting.setVisibility(View.GONE);
        mMyRouteDelete.setVisibility(View.GONE);
        mOppositeRoute.setVisibility(View.GONE);

        //ボタンの有効無効設定
		mMailSettingLand.setEnabled(true);
		mMyRouteDeleteLand.setEnabled(true);
		mOppositeRouteLand.setEnabled(true);
        //ボタンの表示
        mMailSettingLand.setVisibility(View.VISIBLE);
        mMyRouteDeleteLand.setVisibility(View.VISIBLE);
        mOppositeRouteLand.setVisibility(View.VISIBLE);

        View menulayout = findViewById(R.id.myroute_bottom_menu);
        View sidelayout = findViewById(R.id.myroute_side_menu);
        menulayout.setVisibility(View.GONE);
        sidelayout.setVisibility(View.VISIBLE);
	}
}
