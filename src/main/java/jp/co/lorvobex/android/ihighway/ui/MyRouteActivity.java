/*
 * Shows the signed-in user's registered routes as a list, with a traffic-regulation icon row for
 * each route, inside a tab whose parent is a ParentTabActivity that hosts every child screen.
 * onCreate builds the screen with all buttons hidden, registers receivers for list-delete and
 * reload broadcasts, and starts the first download. Each server call (route info, logout,
 * auto-login) shows a progress dialog, registers ServerResultReceiver on a worker thread and asks
 * IHighwayServerIf to send the request. The result comes back as a broadcast: ServerResultReceiver
 * dismisses the dialog, unregisters itself, and then either renders data from the shared
 * IHighwayDataStore singleton or handles the failure. Orientation broadcasts switch between the
 * portrait bottom menu and the landscape side menu.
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
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * マイルート処理クラス
 * ログイン処理
 */
public class MyRouteActivity extends Activity implements DialogInterface.OnCancelListener{
	/** ログ出力用のタグ名 */
	private static final String TAG = "MyRouteActivity";
	/** ログアウト確認ダイアログID */
	public static final int DLG_CONFIRM_LOGOUT = 2;
	/** マイルートプログレスダイアログID */
	public static final int DLG_PROGRESS_MYROUTE_INFO = 3;
	/** マイルートログアウトプログレスダイアログID */
	public static final int DLG_PROGRESS_LOGOUT = 4;
	/** ログインプログレスダイアログID */
	public static final int DLG_LOGIN_PROGRESS = 5;
	
	/** 規制アイコン配置レイアウトの幅上限（dip） */
    public static final int KISEI_ICON_LAYOUT_LIMIT_WIDTH = 480;
	
	/** コンテキスト */
	private Context mContext = null;
	/** マイルート登録ボタン */
	private Button mMyRouteReg = null;
	/** 各種設定変更ボタン */
	private Button mVariousSetting = null;
	/** ログアウトボタン */
	private Button mLogout = null;
	/** マイルート登録ボタン(横画面時) */
	private Button mMyRouteRegLand = null;
	/** 各種設定変更ボタン(横画面時) */
	private Button mVariousSettingLand = null;
	/** ログアウトボタン(横画面時) */
	private Button mLogoutLand = null;
	/** リストリストアダプタクラス */
	private MyRouteInfoListAdapter mMyRouteInfoListAdapter = null;
	/** レシーバ:マイルート削除ポジション */
	private MyRouteDeletePositionReceiver mMyRouteDeletePositionReceiver = null;
	/** リロードレシーバ */
	private ReloadReceiver mReloadReceiver = null;
	/** データ更新情報 */
	private TextView mUpdate = null;
	/** アラートダイアログ */
	private AlertDialog mAlertDlg = null;
	/** プログレスダイアログ（マイルート情報ダウンロード用） */
	private ProgressDialog mProgressDlgMR = null;
	/** プログレスダイアログ（ログアウト用） */
	private ProgressDialog mProgressDlgLO = null;
	/** プログレスダイアログ（ログイン用） */
	private ProgressDialog mProgressDlg = null;
	/** データストア */
	private IHighwayDataStore mDataStore = null;
	/** ダイアログ表示用スレッド */
	private Thread mThreadMR = null; 	// マイルート情報ダウンロード用
	/**
	 * Worker that registers the logout receiver and sends the logout request; sendLogoutToServer
	 * replaces this reference on every call.
	 */
	private Thread mThreadLO = null;	// ログアウト用
	/**
	 * Worker for the auto-login request; sendAutoLoginSettingToServer replaces this reference on
	 * every call.
	 */
	private Thread mThread = null;		// 自動ログイン用
	/** マイルート、ログアウト連携クラス */
	private IHighwayServerIf mServerIf = null;
	/** オンクリエイトチェック */
	private boolean mOnCreate = false;
	/** 実行結果 */
	private int mResult = 0;
	/** ダウンロードエラーメッセージ */
	private String mErrorMsg = null;
	/** マイルート削除位置 */
	private int mDeletePos = -1;
	/** マイルート料金リスト（サーバーから取得） */
	private ArrayList<String> mRouteTollSvr = new ArrayList<String>();
	/** マイルートジャーティック提供時間リスト（サーバーから取得） */
	private ArrayList<String> mRouteJarticTimeSvr = new ArrayList<String>();
	/** マイルート情報リスト（サーバーから取得） */
	private ArrayList<String> mRouteInfoSvr = new ArrayList<String>();
	/** ICマイルート情報 */
	private ArrayList<HashMap<String, ArrayList<IHighwayDataStore.TrafficRoadData>>> mlIcMyrouteInfo = null;
	/** サーバーダウンロード結果レシーバ */
	private ServerResultReceiver mServerResultReceiver = null;
    /** 画面回転レシーバ */
    private ConfigurationChangedReceiver mConfChangedReceiver = null;
    
    /** 画面タブタイトル */
    private String mTopTitle = null;
    /** 規制アイコン配置レイアウトの幅上限（px） */
    private int mKiseiIconLayoutLimitWidth = 0;
    
    /**
     * ボタンクリックリスナー：マイルート登録ボタン
     */
    private OnClickListener mMyRouteRegClickListener = new OnClickListener(){
    	/**
         * マイルート登録ボタンが押下された。<p>
         * 1.マイルート登録画面へ遷移する。<br>
    	 * @param aView ボタン
    	 */
    	public void onClick(View aView){
    		// Goes through startNextActivity, which hands the intent to the parent tab activity,
    		// so the registration screen opens inside this tab.
    		IHighwayLog.d(TAG,"onClick  mMyRouteRegClickListener");
    		// マイルート登録画面を表示
    		startNextActivity(MyRouteStartRegisterActivity.class, "MyRouteStartRegisterActivity", 
    				getString(R.string.tab_top_title_new_myroute));
    	}
    };

	/**
     * ボタンクリックリスナー：各種設定変更ボタン
     */
    private OnClickListener mMyRouteVariousSetClickListener = new OnClickListener(){
    	/**
         * 各種設定変更ボタンが押下された。<p>
         * 1.各種設定変更画面へ遷移する。<br>
    	 * @param aView ボタン
    	 */
    	public void onClick(View aView){
    		// Uses the same startNextActivity path as the registration button, with a different
    		// class, label and tab title.
    		IHighwayLog.d(TAG,"onClick  mMyRouteVariousSetClickListener");
    		// 各種設定変更画面を表示
    		startNextActivity(MyRouteChangeVariousSetActivity.class, "MyRouteChangeVariousSetActivity",
    				getString(R.string.tab_top_title_various_set));
    	}
    };
    
	/**
     * ボタンクリックリスナー：ログアウトボタン
     */
    private OnClickListener mMyRouteLogoutClickListener = new OnClickListener(){
    	/**
         * ログアウトボタンが押下された。<p>
         * 1.ログアウト確認ダイアログを表示する。<br>
    	 * @param aView ボタン
    	 */
    	public void onClick(View aView){
    		// The dialog is built in onCreateDialog, and its buttons lead to
    		// mLogoutConfirmClickListener.
    		IHighwayLog.d(TAG,"onClick  mMyRouteLogoutClickListener");
    		// ログアウト確認ダイアログを表示する。
    		showDialog(DLG_CONFIRM_LOGOUT);
    	}
    };
    
  	/**
     * ボタンクリックリスナー：詳細設定ボタン
     */
    private OnClickListener mMyRouteDetailClickListener = new OnClickListener(){
    	/**
         * 詳細設定ボタンが押下された。<p>
         * 1.マイルート詳細設定画面を表示する<br>
    	 * @param aView ボタン
    	 */
    	public void onClick(View aView){
    		// Only rows where mIsMyRoute is true get this listener, and getView sets the button's
    		// tag to the row position at the same moment, so the tag is never null here.
    		IHighwayLog.d(TAG,"onClick  mMyRouteDetailClickListener");
    		// ポジションを取得
    		final String positionString = aView.getTag().toString();
    		IHighwayLog.d(TAG,"onClick  Position = " + positionString);
    		// The tag is a boxed Integer from getView; toString then parseInt turns it back into
    		// the 0-based row index.
    		int position = Integer.parseInt(positionString);
    		// ルート情報を取得
    		final ArrayList<MyRouteInfo> mInfos = mMyRouteInfoListAdapter.getItem();
    		// The index refers to the list held by the current adapter, which is the list getView
    		// drew from. Note the local names: closeTime holds mChargeAndDistance and
    		// earlyMorningCloseTime holds mJarticTime.
    		String MyRouteName = mInfos.get(position).mRouteInfo;
    		String closeTime = mInfos.get(position).mChargeAndDistance;
    		String earlyMorningCloseTime = mInfos.get(position).mJarticTime;
    		String regJamInfo = mInfos.get(position).mReguJamInfo;
    		String regNoJamInfo = mInfos.get(position).mNoReguJamInfo;
    		// マイルート詳細設定画面を表示
    		Intent msg = new Intent();
    		// The intent is bound to the parent context because the parent tab activity starts the
    		// screen through startChildActivity, not through startActivity.
    		msg.setClass(getParent(), MyRouteDetailActivity.class);
    		msg.putExtra("reg_jam_rote", MyRouteName);
    		// Sent as the 0-based position. The row title shown to the user is this value plus
    		// one.
    		msg.putExtra("reg_jam_rote_no", position);
    		msg.putExtra("reg_jam_charge", closeTime);
    		msg.putExtra("reg_jam_jartic_time", earlyMorningCloseTime);
    		msg.putExtra("reg_jam_info", regJamInfo);
    		msg.putExtra("reg_jam_no_info", regNoJamInfo);
    		// addFlags keeps any earlier flags. startNextActivity uses setFlags instead, which
    		// replaces them.
    		msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// タブタイトルを設定
    		msg.putExtra("tab_title_set_name", getString(R.string.tab_top_title_detail_mail));
    		// マイルート規制情報詳細表示
    		((ParentTabActivity)getParent()).startChildActivity("MyRouteDetailActivity", msg);
    	}
    };

	/**
     * ボタンクリックリスナー：規制状況アイコン
     */
    private OnClickListener mMyRouteTrafficIconClickListener = new OnClickListener(){
    	/**
         * 規制状況アイコンが押下された。<p>
         * 1.マイルート詳細設定画面を表示する<br>
    	 * @param aView ボタン
    	 */
    	public void onClick(View aView){
    		// A regulation icon gets this listener only while its flag is on in the row's
    		// TrafficInfo. It opens the same detail screen, with the same extras, as the detail
    		// button.
    		IHighwayLog.d(TAG,"onClick  mMyRouteTrafficIconClickListener");
    		// ポジションを取得
    		final String positionString = aView.getTag().toString();
    		IHighwayLog.d(TAG,"onClick  Position = " + positionString);
    		// getView stores the same row position in each active icon's tag.
    		int position = Integer.parseInt(positionString);
    		// ルート情報を取得
    		final ArrayList<MyRouteInfo> mInfos = mMyRouteInfoListAdapter.getItem();
    		String MyRouteName = mInfos.get(position).mRouteInfo;
    		String closeTime = mInfos.get(position).mChargeAndDistance;
    		String earlyMorningCloseTime = mInfos.get(position).mJarticTime;
    		String regJamInfo = mInfos.get(position).mReguJamInfo;
    		String regNoJamInfo = mInfos.get(position).mNoReguJamInfo;
    		// マイルート詳細設定画面を表示
    		Intent msg = new Intent();
    		// The extras below mirror the detail button, so the detail screen gets the same data
    		// whichever control was tapped.
    		msg.setClass(getParent(), MyRouteDetailActivity.class);
    		msg.putExtra("reg_jam_rote", MyRouteName);
    		msg.putExtra("reg_jam_rote_no", position);
    		msg.putExtra("reg_jam_charge", closeTime);
    		msg.putExtra("reg_jam_jartic_time", earlyMorningCloseTime);
    		msg.putExtra("reg_jam_info", regJamInfo);
    		msg.putExtra("reg_jam_no_info", regNoJamInfo);
    		msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// タブタイトルを設定
    		msg.putExtra("tab_title_set_name", getString(R.string.tab_top_title_detail_mail));
    		// マイルート規制情報詳細表示
    		((ParentTabActivity)getParent()).startChildActivity("MyRouteDetailActivity", msg);
    	}
    };
    
    /**
     * Gives a pressed look to the active regulation icons. On ACTION_DOWN it puts a
     * half-transparent dark grey over the icon's opaque pixels (SRC_ATOP). Any other action,
     * including a move, removes the tint by using a fully transparent colour.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setColorFilter(Color.argb(0x88, 0x33, 0x33,
                                0x33), PorterDuff.Mode.SRC_ATOP);
            } else {
                ((ImageView) v).setColorFilter(Color.argb(0, 0, 0, 0),
                        PorterDuff.Mode.SRC_ATOP);
            }
            // Returning false leaves the event unconsumed, so the view still runs its own click
            // and long-click handling.
            return false;
        }
    };
    
    /**
     * A long press puts the pressed tint back on, because a move during the press may have cleared
     * it. The touch listener's ACTION_UP clears it again.
     */
    OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ((ImageView) v).setColorFilter(Color.argb(0x88, 0x33, 0x33, 0x33),
                            PorterDuff.Mode.SRC_ATOP);
            // Returning false means the long click is not consumed, so Android can still run the
            // click listener when the finger lifts and open the detail screen.
            return false;
        }
    };
    
    // ログアウト時の処理選択ダイアログ リスナー
    private final DialogInterface.OnClickListener mLogoutConfirmClickListener
    	= new DialogInterface.OnClickListener(){
    	
    	/**
    	 * Click時
    	 * @param aDialog ダイアログ
    	 * @param aWhich 選択肢
    	 */
    	public void onClick(DialogInterface aDialog, int aWhich) {
    		IHighwayLog.d(TAG, "LogoutConfirm onClick OK");
    		IHighwayLog.d(TAG, " dialog = " + aDialog);
    		IHighwayLog.d(TAG, " which  = " + aWhich);
    		// Only the positive button starts a logout. The negative button, and any other value,
    		// just lets the dialog close.
    		switch (aWhich) {
    		case AlertDialog.BUTTON_POSITIVE :	// OKボタン
    			IHighwayLog.d(TAG, " OK Clicked.");
    			// userLogout puts the credentials into the shared store and then starts the logout
    			// request on a worker thread.
    			userLogout();
    			break;
    		default: // AlertDialog.BUTTON_NEGATIVE キャンセルボタン
    			IHighwayLog.d(TAG, " NO Clicked.");
    			break;
    		}
    	}
    };
    
	/**
	 * (非 Javadoc)
	 * Androidコンポーネント：onCreate()
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The screen runs as a child of ParentTabActivity, so dialogs, toasts and screen changes
		// below use getParent() instead of this activity.
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		// コンテキストを取得
		mContext = this;
		// データストアを取得
		mDataStore = IHighwayDataStore.getInstance();
		// 画面タイトル取得
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		// レイアウトを設定
		setContentView(R.layout.my_route_login);
		// データ更新日時：表示しない
		mUpdate = (TextView)findViewById(R.id.myroute_update);
		// The update time stays blank until a successful download, when displayMyrouteInfo fills
		// it from the data store.
		mUpdate.setText("");
		// マイルート登録ボタン
		mMyRouteReg = (Button)findViewById(R.id.myroute_regist_button);
		// The portrait and landscape buttons share the same listeners. All six buttons start
		// disabled and GONE, and changeLayout shows only the set that matches the orientation.
		mMyRouteReg.setOnClickListener(mMyRouteRegClickListener);
		mMyRouteReg.setEnabled(false);
		mMyRouteReg.setVisibility(Button.GONE);
        // 各種設定変更ボタン
		mVariousSetting = (Button)findViewById(R.id.change_various_setting_button);
		mVariousSetting.setOnClickListener(mMyRouteVariousSetClickListener);
		mVariousSetting.setEnabled(false);
		mVariousSetting.setVisibility(Button.GONE);
		// ログアウトボタン
		mLogout = (Button)findViewById(R.id.myroute_logout_button);
		mLogout.setOnClickListener(mMyRouteLogoutClickListener);
		mLogout.setEnabled(false);
		mLogout.setVisibility(Button.GONE);
		// マイルート登録ボタン(横画面時)
		mMyRouteRegLand = (Button)findViewById(R.id.myroute_regist_button_land);
		mMyRouteRegLand.setOnClickListener(mMyRouteRegClickListener);
		mMyRouteRegLand.setEnabled(false);
		mMyRouteRegLand.setVisibility(Button.GONE);
        // 各種設定変更ボタン(横画面時)
		mVariousSettingLand = (Button)findViewById(R.id.change_various_setting_button_land);
		mVariousSettingLand.setOnClickListener(mMyRouteVariousSetClickListener);
		mVariousSettingLand.setEnabled(false);
		mVariousSettingLand.setVisibility(Button.GONE);
		// ログアウトボタン(横画面時)
		mLogoutLand = (Button)findViewById(R.id.myroute_logout_button_land);
		mLogoutLand.setOnClickListener(mMyRouteLogoutClickListener);
		mLogoutLand.setEnabled(false);
		mLogoutLand.setVisibility(Button.GONE);
		IntentFilter intentFilter;
		// マイルート情報更新処理連携のためのレシーバ生成
		intentFilter = new IntentFilter();
		mMyRouteDeletePositionReceiver = new MyRouteDeletePositionReceiver();
		intentFilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_LIST_UPDATE");
		// Registered here and unregistered only in onDestroy, so deletions made on other screens
		// update this list even while it is in the background.
		mContext.registerReceiver(mMyRouteDeletePositionReceiver, intentFilter);
		// リロード連携レシーバの生成と登録
		mReloadReceiver = new ReloadReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_INFO_RELOAD");
		// Also kept for the whole life of the activity, unlike the orientation receiver, which is
		// registered only between onResume and onPause.
		registerReceiver(mReloadReceiver, intentFilter);
		// 初回リスト作成
		MyRouteInfo info = new MyRouteInfo();
		// A placeholder row with every field null and the flag false, so getView would hide the
		// whole row. The list itself stays GONE until a server result arrives.
		info.setMyRouteInfo(null, null, null, null, null, false, null);
		ArrayList<MyRouteInfo> items = new ArrayList<MyRouteInfo>();
		// 配列リストに追加
		items.add(info);
		// This adapter is replaced each time data is shown; the detail listeners always read
		// whichever adapter is current.
		mMyRouteInfoListAdapter = new MyRouteInfoListAdapter(mContext, R.layout.my_route_login_row, items);
		ListView infoList = (ListView)findViewById(R.id.route_info_list);
		infoList.setAdapter(mMyRouteInfoListAdapter);
		infoList.setVisibility(ListView.GONE);
		// マイルート情報をサーバーからダウンロード
		downLoadMyrouteInfo();
		
		// The first onResume comes straight after onCreate, and this flag makes it skip the reload
		// check, because the download was started just above. The width limit is set after this,
		// but rows are drawn only after the result broadcast arrives, so by then the limit is
		// known.
		mOnCreate = true;
		
		// 規制アイコン配置レイアウトの幅上限を算出
		mKiseiIconLayoutLimitWidth = getKiseiIconLayoutLimitWidth();
	}
		
	/**
	 * (非 Javadoc)
	 * Androidコンポーネント：onStart()
	 */
	@Override
	protected void onStart(){
		super.onStart();
		// Logs the lifecycle step only; nothing else runs here.
		IHighwayLog.d(TAG, "onStart");
	}
		
	/**
	 * (非 Javadoc)
	 * Androidコンポーネント：onResume()
	 */
	@Override
	protected void onResume(){
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		// 画面方向に応じたレイアウトに変更する
		changeLayout(getResources().getConfiguration());
		// 画面回転検知レシーバ登録
		if(mConfChangedReceiver == null) {
		    // A new receiver is made on each resume, because onPause unregisters the old one and
		    // sets the field to null.
		    mConfChangedReceiver = new ConfigurationChangedReceiver();
		}
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
        // Registered here and removed in onPause, so changeLayout runs on orientation broadcasts
        // only while the screen is in the foreground.
        registerReceiver(mConfChangedReceiver, intentFilter);
        // ボトムメニュー タイトル連携
        Intent i = new Intent();
        i.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        IHighwayLog.d(TAG, "title = " + mTopTitle);
        i.putExtra("tab_title_change", mTopTitle);
        // mTopTitle comes from the launching intent's tab_title_set_name extra. It is null if that
        // extra was missing.
        sendBroadcast(i);
        // リロード可 通知
        Intent reloadEnable = new Intent();
        reloadEnable.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE");
        // Sent on every resume and paired with the RELOAD_DISABLE broadcast in onPause.
        sendBroadcast(reloadEnable);
		// onCreate()が呼ばれているのは無視する。
		if (mOnCreate == true) {
			// Cleared so that later resumes, such as coming back from another child screen, do run
			// the check below.
			mOnCreate = false;
			return;
		}
		// The update flag is read here. If logged in, the list is downloaded again. If only
		// auto-login is saved, a login is sent first, and its success result starts the download.
		// Otherwise the user is sent to the top screen with a failure toast.
		if(IHighwayUtils.getUpdateMyrouteListFlag()){
			// マイルート登録画面やマイルート削除画面からから戻ってきた
			// ログインのチェック
			if(IHighwayPreferences.isLoginStatus(this.getParent())){
				// ログイン済み
				// 自動更新
				downLoadMyrouteInfo();
			}else if(IHighwayPreferences.isAutoLoginPrefs(this.getParent())){
				// 自動ログイン設定済み
				sendAutoLoginSettingToServer();
			}else{
				// ログイン失敗
				Toast.makeText(getParent(), getString(R.string.ihighway_fail_download),Toast.LENGTH_LONG).show();
				// ログアウトの為、非ログイン画面(マイルートTOP画面)へ遷移する。
				Intent msg = new Intent(getParent(), MyRouteTopActivity.class);
				msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// タブタイトルを設定
				msg.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
				((ParentTabActivity)this.getParent()).startChildActivity("MyRouteTopActivity", msg);	
			}
			// Cleared in every branch, so a refresh request is handled on only one resume.
			IHighwayUtils.setUpdateMyrouteListFlag(false);
		}else{
			// No refresh was requested; the last download result code is only logged.
			IHighwayLog.d(TAG, "result = " + mResult);
		}
	}
	
	/**
	 * (非 Javadoc)
	 * Androidコンポーネント：onPause()
	 */
	@Override
	protected void onPause(){
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
        // 画面回転検知レシーバ解除
        if(mConfChangedReceiver != null){
        	// Matches the registration in onResume. Setting the field to null makes onResume build
        	// a fresh receiver.
        	unregisterReceiver(mConfChangedReceiver);
            mConfChangedReceiver = null;
        }
        // リロード不可 通知
        Intent reloadDisable = new Intent();
        reloadDisable.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        // Sent on every pause, as the partner of RELOAD_ENABLE in onResume.
        sendBroadcast(reloadDisable);
	}
	/**
	 * (非 Javadoc)
	 * Androidコンポーネント：onStop()
	 */
	@Override
	protected void onStop(){
		super.onStop();
		// Logs the lifecycle step only; the orientation receiver is already removed in onPause.
		IHighwayLog.d(TAG, "onStop");
	}
	
	/**
	 * (非 Javadoc)
	 * Androidコンポーネント：onDestroy()
	 */
	@Override
	protected void onDestroy(){
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");
		// mServerResultReceiver is set to null whenever a result arrives or a dialog is cancelled,
		// so it is still set here only if a request is waiting for its answer.
		if(mServerResultReceiver != null){
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		if(mMyRouteDeletePositionReceiver != null){
			// マイルート削除処理連携のためのレシーバを解除する。
			mContext.unregisterReceiver(mMyRouteDeletePositionReceiver);
			mMyRouteDeletePositionReceiver = null;
		}
		if(mReloadReceiver != null){
			IHighwayLog.i(TAG, "unregisterReceiver(mReloadReceiver)!");
			// Pairs with the registration in onCreate.
			unregisterReceiver(mReloadReceiver);
			mReloadReceiver = null;
		}
	}
	
	/**
	 * マイルート情報をサーバーからダウンロードする。サーバーデータの取得は別スレッド内で行う。
	 */
	private void downLoadMyrouteInfo(){
		// The spinner is shown on the UI thread first. The worker then registers for the
		// MYROUTE_INFO result and sends the request. The answer arrives later in
		// ServerResultReceiver, which removes this dialog and renders the list.
		IHighwayLog.d(TAG, "downLoadMyrouteInfo");
		// マイルートプログレスダイアログを表示
		showDialog(DLG_PROGRESS_MYROUTE_INFO);
		Runnable runnable = new Runnable(){

			@Override
			public void run() {
				IHighwayLog.d(TAG, "run");
				// サーバーマイルート情報結果表示用レシーバを登録する。
				if(mServerResultReceiver == null){
					// An existing receiver object is reused. It is registered again below with a
					// filter for this request's action only.
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_INFO");
				// Registration happens on the worker thread before the request is sent, so the
				// receiver is in place before the result broadcast can arrive.
				mContext.registerReceiver(mServerResultReceiver, intentFilter);		
				IHighwayLog.d(TAG,"サーバデータ取得開始");
				// One IHighwayServerIf is created lazily and shared by all three request kinds.
				// onCancel uses the same instance to cancel a request that is still running.
				if(mServerIf == null){
					mServerIf = new IHighwayServerIf();
				}
				// マイルート情報取得処理呼び出し
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_INFO");
				// The request has only been accepted at this point; the result comes back as an
				// ACTION_SERVER_IF_MYROUTE_INFO broadcast.
				IHighwayLog.d(TAG,"サーバデータ取得受付完了");
			}
		};
		// 別スレッドにてサーバーデータ取得を開始（UI処理を同時にできるように）
		mThreadMR = new Thread(runnable);
		mThreadMR.start();
	}
	
	/**
	 * ログアウトリクエストをサーバーへ送信する。サーバーとの通信は別スレッド内で行う。
	 */
	private void sendLogoutToServer(){
		// Same pattern as downLoadMyrouteInfo, but for the LOGOUT action. userLogout must fill
		// mMyrouteLoginInfo before this runs.
		IHighwayLog.d(TAG, "sendLogoutToServer");
		// サーバーと通信を開始
		Runnable runnable = new Runnable(){
			public void run(){
				IHighwayLog.d(TAG, "run");
				// サーバーマイルート情報結果表示用レシーバを登録する。
				if(mServerResultReceiver == null){
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_LOGOUT");
				// The LOGOUT branch of ServerResultReceiver removes the progress dialog and
				// unregisters this receiver.
				mContext.registerReceiver(mServerResultReceiver, intentFilter);
				// マイルートログアウトダイアログを表示する。
				showDialog(DLG_PROGRESS_LOGOUT);
				IHighwayLog.d(TAG,"サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				// マイルートログアウト処理を呼び出す。
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_LOGOUT");
				IHighwayLog.d(TAG,"サーバデータ取得受付完了");
			}
		};
		// 別スレッドにてサーバーデータ取得を開始（UI処理を同時にできるように）
		mThreadLO = new Thread(runnable);
		// The thread ends as soon as serverRequest returns; the outcome is handled only through
		// the broadcast.
		mThreadLO.start();
	}
		
	/**
	 * ボタン押下時の次画面表示を行う。
	 * @param aCls 表示する画面。
	 * @param aLocalLabel 表示タブ
	 * @param aTitle 画面タイトル
	 */
	private void startNextActivity(Class<?> aCls, String aLocalLabel, String aTitle){
		IHighwayLog.d(TAG, "startNextActivity");
		// setFlags below replaces any flags with CLEAR_TOP alone. aLocalLabel is the name the
		// parent tab activity uses for the child screen.
		Intent msg = new Intent();
		// 表示画面をTopに設定
 		msg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 表示する画面設定
		msg.setClass(getParent(), aCls);
		// タブタイトルを設定
		msg.putExtra("tab_title_set_name", aTitle);
		// 画面遷移
		((ParentTabActivity)getParent()).startChildActivity(aLocalLabel, msg);	
	}
	
	/**
	 * マイルート情報を表示する。
	 */
	private void displayMyrouteInfo(){
		// Called only for result 0. It rebuilds every row from the shared data store and replaces
		// the adapter.
		IHighwayLog.d(TAG, "displayMyrouteInfo");
		// サーバーから取得したデータを表示する前に、更新日時を表示する。
		mUpdate.setText(mDataStore.mMyrouteUpdate);
		// サーバーから取得したデータを表示する。
		// 一時データ保持用配列リストを生成
		ArrayList<MyRouteInfo> tmpInfoList = new ArrayList<MyRouteInfo>();
		MyRouteInfo tmpMyRouteInfo = null;
		// These are reference assignments, so the fields now point at the store's own lists.
		// Removals that dispMyRouteAfterDel makes on the store are seen through them.
		mRouteTollSvr = mDataStore.mMyrouteTollList;
		mRouteJarticTimeSvr = mDataStore.mMyrouteJarticTimeList;
		mRouteInfoSvr = mDataStore.mMyrouteInfoList;
		mlIcMyrouteInfo = mDataStore.mIcMyrouteInfo;
		// mIcMyrouteInfo must be non-null here, because size() is called on it.
		IHighwayLog.d(TAG, "size = " + mlIcMyrouteInfo.size());
		// No route is registered, so one placeholder row is shown. setMyRouteInfo's first argument
		// is the charge text, and getView never displays it, so only the "go to register" route
		// text is shown, in grey, with the title, button and icons hidden.
		if(mDataStore.mIsMyroute == false){
			// マイルート未登録
			// マイルート情報を取得
			tmpMyRouteInfo = new MyRouteInfo();
			tmpMyRouteInfo.setMyRouteInfo(
					getString(R.string.myroute_no_register),
					"", 
					getString(R.string.myroute_go_to_register), 
					null, 
					null, 
					false,
					null);

			// 配列リストに追加
			tmpInfoList.add(tmpMyRouteInfo);
		}else{
			// 全データ表示
			int count = mRouteTollSvr.size();
			for(int i = 0; i < count; i++){
				// マイルート情報を取得
				tmpMyRouteInfo = setOneResult(i, true);
				// 配列リストに追加
				tmpInfoList.add(tmpMyRouteInfo);
			}
		}
		// A new adapter is created over the new list, and the list is made visible; it was hidden
		// since onCreate.
		mMyRouteInfoListAdapter = new MyRouteInfoListAdapter(mContext, R.layout.my_route_login_row, tmpInfoList);
		ListView infoList = (ListView)findViewById(R.id.route_info_list);
		infoList.setVisibility(ListView.VISIBLE);
		infoList.setAdapter(mMyRouteInfoListAdapter);
	}
	
	/**
	 * サーバーから取得した1件のデータをマイルート情報に設定する。
	 * @param aNo 要素番号
	 * @param aIsMyRoute マイルート登録フラグ
	 * @return 1件のマイルート情報
	 */
	private MyRouteInfo setOneResult(int aNo, boolean aIsMyRoute){
		// Builds one route row from index aNo of the four parallel store lists. Regulation flags
		// come only from which keys are present in that route's map; the values are read only for
		// logging.
		MyRouteInfo info = new MyRouteInfo();
		TrafficInfo traffic = new TrafficInfo();
		String regJamInfo = null;
		String noRegJamInfo = null;
		// A null map means no regulation data: the "no regulation" text is set, and every
		// TrafficInfo flag stays false, so all icons are drawn off.
		if (mlIcMyrouteInfo.get(aNo) == null) {
			noRegJamInfo = getString(R.string.myroute_regulate_jam_info);
			regJamInfo = null;
			IHighwayLog.d(TAG, aNo + "個目 ： 渋滞規制情報なし");
		} else {
			// Each recognised key turns on one flag. For example, a map holding only Jam and
			// Accident gives mJam and mAccident true and the others false. A non-null empty map
			// still sets the "regulation exists" text, with no icon on.
			if (mlIcMyrouteInfo.get(aNo).containsKey("Jam")) {
				traffic.mJam = true;
			}
			if (mlIcMyrouteInfo.get(aNo).containsKey("Closed")) {
				traffic.mClose = true;
			}
			if (mlIcMyrouteInfo.get(aNo).containsKey("SnowChain")) {
				traffic.mSnowchain = true;
			}
			if (mlIcMyrouteInfo.get(aNo).containsKey("SnowTires")) {
				traffic.mSnow = true;
			}
			if (mlIcMyrouteInfo.get(aNo).containsKey("OneLane")) {
				traffic.mOnelane = true;
			}
			if (mlIcMyrouteInfo.get(aNo).containsKey("Accident")) {
				traffic.mAccident = true;
			}
			regJamInfo = getString(R.string.myroute_regulate_jam_exist);
			IHighwayLog.d(TAG, aNo + "個目 ：渋滞規制情報 あり");
			// LaneRestriction, UnderAdjustment, UnderRegulation, Speed and BoothRestriction are
			// logged but have no icon or flag.
			IHighwayLog.d(TAG, "渋滞 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("Jam")));
			IHighwayLog.d(TAG, "車線規制 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("LaneRestriction")));
			IHighwayLog.d(TAG, "通行止め = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("Closed")));
			IHighwayLog.d(TAG, "チェーン規制 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("SnowChain")));
			IHighwayLog.d(TAG, "冬用タイヤ等装着 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("SnowTires")));
			IHighwayLog.d(TAG, "片側交互通行 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("OneLane")));
			IHighwayLog.d(TAG, "事故等 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("Accident")));
			IHighwayLog.d(TAG, "調整中 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("UnderAdjustment")));
			IHighwayLog.d(TAG, "規制中 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("UnderRegulation")));
			IHighwayLog.d(TAG, "速度規制 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("Speed")));
			IHighwayLog.d(TAG, "ブース規制 = "
					+ String.valueOf(mlIcMyrouteInfo.get(aNo).get("BoothRestriction")));
		}
		// マイルート情報を設定
		info.setMyRouteInfo(mRouteTollSvr.get(aNo),
				mRouteJarticTimeSvr.get(aNo), 
				mRouteInfoSvr.get(aNo), 
				regJamInfo, 
				noRegJamInfo, 
				aIsMyRoute,
				traffic);
		// displayMyrouteInfo always passes aIsMyRoute as true, so every returned row shows its
		// title, detail button and icons.
		return info;
	}
	
	/**
	 * ログアウトする。
	 */
	private void userLogout(){
		// Fills the shared mMyrouteLoginInfo (rm, userid, password) from the preferences before
		// sendLogoutToServer starts the worker, so the values are already in place when the
		// request is sent.
		IHighwayLog.d(TAG, "userLogout");
		// ログアウト設定
		mDataStore.mMyrouteLoginInfo.rm = "logout";
		// ユーザID設定
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(mContext);
		// ログインパスワード設定
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(mContext);
		// ログアウトプログレスダイアログを表示する。
		showDialog(DLG_PROGRESS_LOGOUT);
		// ログアウト要求をサーバーへ送信する。
		sendLogoutToServer();
	}
	
	/**
	 * (非 Javadoc)
	 * ダイアログ生成時の処理。
	 * @param aId ID
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int aId) {
		// Activity caches a dialog per id until removeDialog is called. Every result handler calls
		// removeDialog, so each request gets a freshly built dialog. The dialogs use the parent's
		// context because this activity is hosted inside the tab activity.
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + aId);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());
		switch (aId) {
		case DLG_PROGRESS_MYROUTE_INFO: // マイルート情報ダウンロード中
			mProgressDlgMR = new ProgressDialog(getParent());
			mProgressDlgMR.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlgMR.setMessage(getString(R.string.myroute_getting_data));
			// The download dialog can be cancelled. Cancelling reaches onCancel, which stops the
			// request and closes this screen.
			mProgressDlgMR.setCancelable(true);
			mProgressDlgMR.setOnCancelListener(this);
			return mProgressDlgMR;
		case DLG_PROGRESS_LOGOUT: // マイルートログアウト送信中
			mProgressDlgLO = new ProgressDialog(getParent());
			mProgressDlgLO.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlgLO.setMessage(getString(R.string.myroute_sending_logout_data));
			// The logout dialog gets no cancel listener, so onCancel is never reached from it.
			return mProgressDlgLO;
		case DLG_CONFIRM_LOGOUT: // マイルートログアウト選択確認
			alertDialog.setIcon(android.R.drawable.ic_dialog_info);
			alertDialog.setTitle(R.string.myroute_logout_confirm);
			alertDialog.setMessage(R.string.myroute_logout_confirm_detail);
			// Both buttons share one listener, which tells them apart by the aWhich value.
			alertDialog.setNegativeButton(R.string.ihighway_cancel, mLogoutConfirmClickListener);
			alertDialog.setPositiveButton(R.string.ihighway_ok, mLogoutConfirmClickListener);
			mAlertDlg = alertDialog.create();
			return mAlertDlg;
		case DLG_LOGIN_PROGRESS:	// ログインプログレス
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
			// Like the download dialog, cancelling the login dialog stops the request and finishes
			// the screen.
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			// An unknown id is logged and left to the default Activity handling.
			return super.onCreateDialog(aId);
		}
	}
	
	/**
	 * (非 Javadoc)
	 * プログレスダイアログキャンセル時の処理。
	 * @param aDialog ダイアログ
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	public void onCancel(DialogInterface aDialog) {
		// Runs when the download or login progress dialog is cancelled. It cancels the running
		// request first, so no further work is done for it.
		IHighwayLog.d(TAG, "onCancel");
		// サーバーへの接続要求を中断
		if (mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		// サーバーデータ結果受信レシーバを解除
		if (mServerResultReceiver != null) {
			// Unregistering before finish means a result broadcast that arrives late no longer
			// reaches this screen. Setting the field to null stops onDestroy from unregistering it
			// a second time.
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		// 画面終了
		finish();
	}
	
	/**
	 * エラーメッセージ表示
	 */
	private void displayErrorMsg() {
		// mErrorMsg is set by the MYROUTE_INFO result switch just before this call, so the toast
		// shows the message for the failure code that was received.
		IHighwayLog.d(TAG, "displayErrorMsg");
		Toast.makeText(getParent(), mErrorMsg,
				Toast.LENGTH_LONG).show();
		// マイルート各アイテムのデータがない場合の配列リストを設定
		ArrayList<MyRouteInfo> tmpInfoList = new ArrayList<MyRouteInfo>();
		MyRouteInfo tmpMyRouteInfo = new MyRouteInfo();
		// The flag is false, the route text is null and the charge text is empty, so getView hides
		// every part of this one row and the list shows as blank.
		tmpMyRouteInfo.setMyRouteInfo("", "", null, null, null, false, null);
		// 配列リストに追加
		tmpInfoList.add(tmpMyRouteInfo);
		mMyRouteInfoListAdapter = new MyRouteInfoListAdapter(mContext, R.layout.my_route_login_row, tmpInfoList);
		ListView infoList = (ListView)findViewById(R.id.route_info_list);
		infoList.setVisibility(ListView.VISIBLE);
		infoList.setAdapter(mMyRouteInfoListAdapter);
	}

	/**
	 * マイルート削除後（該当1件削除のみ）のUI再表示処理
	 */
	private void dispMyRouteAfterDel(){
		// Applies one deletion that another screen announced by broadcast. It removes index
		// mDeletePos from the shared store lists and from the displayed row list, so all of them
		// stay aligned by index.
		IHighwayLog.d(TAG, "dispMyRouteAfterDel");
		// 削除位置を確認
		IHighwayLog.d(TAG, "Delete position = " + String.valueOf(mDeletePos));
		// 削除位置が各リストの範囲外の場合は処理しない
		if (mDeletePos < 0
				|| mDeletePos >= mMyRouteInfoListAdapter.getItem().size()
				|| mDeletePos >= mDataStore.mIcMyrouteInfo.size()
				|| mDeletePos >= mDataStore.mMyrouteTollList.size()
				|| mDeletePos >= mDataStore.mMyrouteJarticTimeList.size()
				|| mDeletePos >= mDataStore.mMyrouteInfoList.size()) {
			IHighwayLog.e(TAG, "replaceMyRoute invalid position");
			return;
		}
		// アイテムを削除位置より削除
		mDataStore.mMyrouteInfo.remove(mDeletePos);
		// 登録日時
		mDataStore.mMyrouteRegistTimeList.remove(mDeletePos);
		mDataStore.mMyrouteUpdateTimeList.remove(mDeletePos);
		// IC情報
		mDataStore.mIcMyrouteInfo.remove(mDeletePos);
		// 料金
		mDataStore.mMyrouteTollList.remove(mDeletePos);
		// ジャーティック提供時間
		mDataStore.mMyrouteJarticTimeList.remove(mDeletePos);
		// マイルート情報
		mDataStore.mMyrouteInfoList.remove(mDeletePos);
		// リスト内の全データを取得（マイルート、マイルート未登録問わず)
		ArrayList<MyRouteInfo> tmpInfoList = mMyRouteInfoListAdapter.getItem();
		// 配列に1件も登録されていない場合はエラー
		if (tmpInfoList.size() < 1) {
			IHighwayLog.e(TAG, "replaceMyRoute error");
			return;
		}
		// 選択位置のデータのみを削除
		tmpInfoList.remove(mDeletePos);
		// 配列に一件も登録されていない場合
		if (tmpInfoList.size() == 0) {
			// 未登録のメッセージを表示する。
			// マイルート情報を取得
			MyRouteInfo info = new MyRouteInfo();
			info.setMyRouteInfo(
					getString(R.string.myroute_no_register),
					"", 
					getString(R.string.myroute_go_to_register), 
					null, 
					null, 
					false, 
					null);
			tmpInfoList.add(info);
		}
		// A new adapter over the changed list makes the list draw again with the new positions and
		// tags.
		mMyRouteInfoListAdapter = new MyRouteInfoListAdapter(mContext, R.layout.my_route_login_row, tmpInfoList);
		ListView infoList = (ListView)findViewById(R.id.route_info_list);
		infoList.setVisibility(ListView.VISIBLE);
		infoList.setAdapter(mMyRouteInfoListAdapter);
	}
	
	/**
	 * 自動ログイン要求をサーバーへ送信する。サーバーとの通信は別スレッド内で行う。
	 */
	private void sendAutoLoginSettingToServer(){
		// Prepares a login request in the shared store and sends it on a worker thread. A success
		// result sets the login status and chains into downLoadMyrouteInfo; a failure clears the
		// auto-login setting.
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
		// ログイン設定
		mDataStore.mMyrouteLoginInfo.rm = "login";
		// ユーザID設定
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
		// ログインパスワード設定
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent().getParent());
		// プログレスダイアログ(ログイン中)を表示
		showDialog(DLG_LOGIN_PROGRESS);
 		Runnable runnable = new Runnable(){
			public void run(){
				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
				// サーバーマイルートログイン情報結果表示用レシーバを登録する。
				if(mServerResultReceiver == null){
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				// The filter covers only AUTO_LOGIN, so this registration handles only the login
				// result.
				mContext.registerReceiver(mServerResultReceiver, intentFilter);
				IHighwayLog.d(TAG,"サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				IHighwayLog.d(TAG,"サーバデータ取得受付完了");
			}
		};
		// 別スレッドにてサーバーデータ取得を開始（UI処理を同時にできるように）
		mThread = new Thread(runnable);
		// Like the other workers, it ends once the request is accepted; nothing waits for it.
		mThread.start();
	}
	
	/**
	 * マイルート各アイテム情報
	 */
	private static class MyRouteInfo {
		/** マイルート名 */
		private String mRouteInfo;
		/** 最短料金&マイルート最短距離 */
		private String mChargeAndDistance;
		/** ジャーティック提供終了時間 */
		private String mJarticTime;
		/** 規制あり情報 */
		private String mReguJamInfo;
		/** 規制なし情報 */
		private String mNoReguJamInfo;
		/** マイルート登録ステータス */
		private boolean mIsMyRoute;
		/** 規制情報 */
		private TrafficInfo mTrafficInfo;
		
		/**
		 * コンストラクタ
		 */
		public MyRouteInfo() {
			// The constructor only logs; every field stays null or false until setMyRouteInfo is
			// called.
			IHighwayLog.d(TAG, "MyRouteInfo");
		}

		/**
		 * マイルート情報設定処理
		 * @param aChargeAndDistance 最短料金&距離
		 * @param aJarticTime ジャーティック提供時間
		 * @param aRouteInfo マイルート名
		 * @param aReguJamInfo 規制ありテキスト
		 * @param aNoReguJamInfo 規制なしテキスト
		 * @param aIsMyRoute 登録フラグ
		 * @param aTrafficInfo 規制状況
		 */
		public void setMyRouteInfo(String aChargeAndDistance, 
				String aJarticTime, 
				String aRouteInfo, 
				String aReguJamInfo, 
				String aNoReguJamInfo, 
				boolean aIsMyRoute, 
				TrafficInfo aTrafficInfo){
			// Overwrites all seven fields at once. The row text getView shows comes only from
			// aRouteInfo.
			IHighwayLog.d(TAG, "setMyRouteInfo");
			mChargeAndDistance = aChargeAndDistance;
			mJarticTime = aJarticTime;
			mRouteInfo = aRouteInfo;
			mReguJamInfo = aReguJamInfo;
			mNoReguJamInfo = aNoReguJamInfo;
			mIsMyRoute = aIsMyRoute;
			mTrafficInfo = aTrafficInfo;
		}
	}
	
	/**
	 * マイルート詳細機能アダプタ定義クラス
	 */
	private class MyRouteInfoListAdapter extends ArrayAdapter<MyRouteInfo> {
		/** 画面要素 */
		private ArrayList<MyRouteInfo> mMyRouteInfoItems;
		/** レイアウト用クラス */
		private LayoutInflater mInflater;
		
		/**
		 * マイルート各アイテムリストアダプタ
		 * @param aCon コンテキスト
		 * @param aResourse レイアウトID
		 * @param aItems マイルート詳細設定リスト
		 */
		public MyRouteInfoListAdapter(Context aCon, int aResourse, ArrayList<MyRouteInfo> aItems) {
			// Passing aItems to ArrayAdapter makes its count equal the size of this same list,
			// which is also kept in mMyRouteInfoItems for getView and the click listeners.
			super(aCon, aResourse, aItems);
			IHighwayLog.d(TAG, "MyRouteInfoListAdapter");
			mMyRouteInfoItems = aItems;		
			// The inflater comes from the context passed in, which is this activity.
			mInflater = (LayoutInflater)aCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/*
		 * (非 Javadoc)
		 * リストアダプタ生成時の処理
		 * @param aPosition 要素番号
		 * @param aConvertView ビュー
		 * @param aParent 親ビュー
		 * @return ビュー
		 */
		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
			
			// Fills one row. Views may be recycled from another row, so every part is first made
			// visible and every icon is reset to off, with its listeners removed. Parts are then
			// hidden or turned on from this row's own data.
			View view;
			IHighwayLog.d(TAG, "getView" + " position = " +String.valueOf(aPosition));
			// A view is inflated only when there is nothing to recycle; a recycled view keeps the
			// state of the row it last showed until the resets below.
			if (aConvertView == null) {
				// Viewにレイアウトを設定
				view = mInflater.inflate(R.layout.my_route_login_row, null);
			} else {
				view = aConvertView;
			}
			// マイルート詳細設定リストを所得
			MyRouteInfo infoList = mMyRouteInfoItems.get(aPosition);
			IHighwayLog.d(TAG, "mRouteInfo = " + infoList.mRouteInfo);
			IHighwayLog.d(TAG, "mIsMyRoute = " + infoList.mIsMyRoute);
		    // マイルート情報詳細画面表示
			View headMyRoute = view.findViewById(R.id.row_route_head);
			TextView routeMyRoute = (TextView)view.findViewById(R.id.row_route_title);
			TextView routeInfo = (TextView)view.findViewById(R.id.row_route_myroute);
			Button detailSetButton = (Button)view.findViewById(R.id.myroute_detail_mail_setting);
			// 規制状況画面
	        ImageView iconCloseTiv = (ImageView) view.findViewById(R.id.close_icon);
	        ImageView iconSnowChainTiv = (ImageView) view.findViewById(R.id.snowchain_icon);
	        ImageView iconSnowTiv = (ImageView) view.findViewById(R.id.snow_icon);
	        ImageView iconOneLaneTiv = (ImageView) view.findViewById(R.id.onelane_icon);
	        ImageView iconJamTiv = (ImageView) view.findViewById(R.id.jam_icon);
	        ImageView iconAccidentTiv = (ImageView) view.findViewById(R.id.accident_icon);
	        TextView closeText = (TextView) view.findViewById(R.id.myroute_01_text);
	        TextView snoaChainText = (TextView) view.findViewById(R.id.myroute_06_text);
	        TextView snowText = (TextView) view.findViewById(R.id.myroute_02_text);
	        TextView onelaneText = (TextView) view.findViewById(R.id.myroute_03_text);
	        TextView jamText = (TextView) view.findViewById(R.id.myroute_04_text);
	        TextView accidentText = (TextView) view.findViewById(R.id.myroute_05_text);
			// Reset to VISIBLE because a recycled view may have been a placeholder row with these
			// parts set to GONE.
			headMyRoute.setVisibility(View.VISIBLE);
			routeInfo.setVisibility(View.VISIBLE);
			routeMyRoute.setVisibility(View.VISIBLE);
			detailSetButton.setVisibility(View.VISIBLE);
			iconCloseTiv.setVisibility(View.VISIBLE);
			iconSnowChainTiv.setVisibility(View.VISIBLE);
			iconSnowTiv.setVisibility(View.VISIBLE);
			iconOneLaneTiv.setVisibility(View.VISIBLE);
			iconJamTiv.setVisibility(View.VISIBLE);
			iconAccidentTiv.setVisibility(View.VISIBLE);
			closeText.setVisibility(View.VISIBLE);
			snoaChainText.setVisibility(View.VISIBLE);
			snowText.setVisibility(View.VISIBLE);
			onelaneText.setVisibility(View.VISIBLE);
			jamText.setVisibility(View.VISIBLE);
			accidentText.setVisibility(View.VISIBLE);
			if (infoList.mIsMyRoute == false) {
				headMyRoute.setVisibility(View.GONE);
			}
			// マイルートタイトル
			if (infoList.mIsMyRoute == false) {
				routeMyRoute.setVisibility(View.GONE);
			} else {
				// The title number is position plus one, so it changes when rows above are
				// removed.
				routeMyRoute.setText(getString(R.string.myroute_route_number, 
						String.valueOf(aPosition + 1)));
			}
			// マイルート情報
			if (TextUtils.isEmpty(infoList.mRouteInfo)) {
				routeInfo.setVisibility(View.GONE);
			} else {
				routeInfo.setText(infoList.mRouteInfo);
				if(infoList.mIsMyRoute == false){
					// Placeholder rows show their text in grey.
					routeInfo.setTextColor(
							MyRouteActivity.this.getResources().getColor(R.color.not_data_gray));
				}
			}
			// 詳細設定ボタン
			if (infoList.mIsMyRoute == false) {
				detailSetButton.setVisibility(View.GONE);
			} else {
				detailSetButton.setOnClickListener(MyRouteActivity.this.mMyRouteDetailClickListener);
				// The tag holds the position that the detail click listener reads back.
				detailSetButton.setTag(aPosition);
			}
			// Placeholder rows have no icon row at all.
			if (infoList.mIsMyRoute == false) {
		        iconCloseTiv.setVisibility(View.GONE);
		        iconSnowChainTiv.setVisibility(View.GONE);
		        iconSnowTiv.setVisibility(View.GONE);
		        iconOneLaneTiv.setVisibility(View.GONE);
		        iconJamTiv.setVisibility(View.GONE);
		        iconAccidentTiv.setVisibility(View.GONE);
			    closeText.setVisibility(View.GONE);
			    snoaChainText.setVisibility(View.GONE);
			    snowText.setVisibility(View.GONE);
			    onelaneText.setVisibility(View.GONE);
			    jamText.setVisibility(View.GONE);
			    accidentText.setVisibility(View.GONE);
			} else {
				// Each icon is first set to its off image with all listeners cleared, so a
				// recycled view never keeps another row's tap behaviour or tag.
				iconCloseTiv.setImageResource(R.drawable.myroute_01_off);
				iconCloseTiv.setOnClickListener(null);
				iconCloseTiv.setOnLongClickListener(null);
				iconCloseTiv.setOnTouchListener(null);
				iconSnowChainTiv.setImageResource(R.drawable.myroute_06_off);
				iconSnowChainTiv.setOnClickListener(null);
				iconSnowChainTiv.setOnLongClickListener(null);
				iconSnowChainTiv.setOnTouchListener(null);
				iconSnowTiv.setImageResource(R.drawable.myroute_02_off);
				iconSnowTiv.setOnClickListener(null);
				iconSnowTiv.setOnLongClickListener(null);
				iconSnowTiv.setOnTouchListener(null);
				iconOneLaneTiv.setImageResource(R.drawable.myroute_03_off);
				iconOneLaneTiv.setOnClickListener(null);
				iconOneLaneTiv.setOnLongClickListener(null);
				iconOneLaneTiv.setOnTouchListener(null);
				iconJamTiv.setImageResource(R.drawable.myroute_04_off);
				iconJamTiv.setOnClickListener(null);
				iconJamTiv.setOnLongClickListener(null);
				iconJamTiv.setOnTouchListener(null);
				iconAccidentTiv.setImageResource(R.drawable.myroute_05_off);
				iconAccidentTiv.setOnClickListener(null);
				iconAccidentTiv.setOnLongClickListener(null);
				iconAccidentTiv.setOnTouchListener(null);
				// All labels start grey. Each active flag below gives its label its own colour.
				closeText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.gray));
				snoaChainText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.gray));
				snowText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.gray));
				onelaneText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.gray));
				jamText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.gray));
				accidentText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.gray));
				// A route row with a null TrafficInfo keeps all icons off.
				if(infoList.mTrafficInfo != null)
				{
					// An active icon gets the on image, the detail click listener, the press-tint
					// touch and long-click listeners, and the row position as its tag. The same
					// five steps repeat for each flag below.
					if(infoList.mTrafficInfo.mClose == true){
						iconCloseTiv.setImageResource(R.drawable.myroute_01_on);
						iconCloseTiv.setOnClickListener(MyRouteActivity.this.mMyRouteTrafficIconClickListener);
						iconCloseTiv.setOnLongClickListener(MyRouteActivity.this.longClickListener);
						iconCloseTiv.setOnTouchListener(MyRouteActivity.this.touchListener);
						iconCloseTiv.setTag(aPosition);
						closeText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.black));
					}
					if(infoList.mTrafficInfo.mSnowchain == true){
						iconSnowChainTiv.setImageResource(R.drawable.myroute_06_on);
						iconSnowChainTiv.setOnClickListener(MyRouteActivity.this.mMyRouteTrafficIconClickListener);
						iconSnowChainTiv.setOnLongClickListener(MyRouteActivity.this.longClickListener);
						iconSnowChainTiv.setOnTouchListener(MyRouteActivity.this.touchListener);
						iconSnowChainTiv.setTag(aPosition);
						snoaChainText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.snow_chain));
					}
					if(infoList.mTrafficInfo.mSnow == true){
						iconSnowTiv.setImageResource(R.drawable.myroute_02_on);
						iconSnowTiv.setOnClickListener(MyRouteActivity.this.mMyRouteTrafficIconClickListener);
						iconSnowTiv.setOnLongClickListener(MyRouteActivity.this.longClickListener);
						iconSnowTiv.setOnTouchListener(MyRouteActivity.this.touchListener);
						iconSnowTiv.setTag(aPosition);
						snowText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.blue));
					}
					if(infoList.mTrafficInfo.mOnelane == true){
						iconOneLaneTiv.setImageResource(R.drawable.myroute_03_on);
						iconOneLaneTiv.setOnClickListener(MyRouteActivity.this.mMyRouteTrafficIconClickListener);
						iconOneLaneTiv.setOnLongClickListener(MyRouteActivity.this.longClickListener);
						iconOneLaneTiv.setOnTouchListener(MyRouteActivity.this.touchListener);
						iconOneLaneTiv.setTag(aPosition);
						onelaneText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.dark_green));
					}
					if(infoList.mTrafficInfo.mJam == true){
						iconJamTiv.setImageResource(R.drawable.myroute_04_on);
						iconJamTiv.setOnClickListener(MyRouteActivity.this.mMyRouteTrafficIconClickListener);
						iconJamTiv.setOnLongClickListener(MyRouteActivity.this.longClickListener);
						iconJamTiv.setOnTouchListener(MyRouteActivity.this.touchListener);
						iconJamTiv.setTag(aPosition);
						jamText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.iphone_orange));
					}
					if(infoList.mTrafficInfo.mAccident == true){
						iconAccidentTiv.setImageResource(R.drawable.myroute_05_on);
						iconAccidentTiv.setOnClickListener(MyRouteActivity.this.mMyRouteTrafficIconClickListener);
						iconAccidentTiv.setOnLongClickListener(MyRouteActivity.this.longClickListener);
						iconAccidentTiv.setOnTouchListener(MyRouteActivity.this.touchListener);
						iconAccidentTiv.setTag(aPosition);
						accidentText.setTextColor(MyRouteActivity.this.getResources().getColor(R.color.red));
					}
				}
			}
			// 規制アイコン配置レイアウトが制限を超えたかチェック
			View kiseiIconLayout = view.findViewById(R.id.kisei_icon_linear_layout);	
			// aParent.getWidth() is the list's width in pixels, and it is 0 before layout, which
			// gives MATCH_PARENT. For example, with density 2.0 the limit is 960 px, so in a 1080
			// px wide list the icon layout is capped at 960 px.
			if (aParent.getWidth() > mKiseiIconLayoutLimitWidth) {
				// 制限を超えたので、上限の幅を設定
				ViewGroup.LayoutParams lp = kiseiIconLayout.getLayoutParams();
				// The existing layout params object is changed directly, with no new params
				// object.
				lp.width = mKiseiIconLayoutLimitWidth;
			} else {
				ViewGroup.LayoutParams lp = kiseiIconLayout.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			return view;
		}			
		
		/**
		 * マイルート詳細設定リスト取得
		 * @return mMyRouteInfoItems
		 */
		public ArrayList<MyRouteInfo> getItem() {
			// Overloads ArrayAdapter's getItem(int): with no argument it returns the whole backing
			// list, which the detail listeners and dispMyRouteAfterDel use directly.
			return mMyRouteInfoItems;
		}	
	}
	
	/**
	 * One flag per regulation icon in getView. All start false, and only setOneResult sets them,
	 * from the keys it finds.
	 */
	private static class TrafficInfo {
        public boolean mClose = false;
        public boolean mSnow = false;
        public boolean mOnelane = false;
        public boolean mJam = false;
        public boolean mAccident = false;
        public boolean mSnowchain = false;
        
        /**
         * コンストラクタ
         */
        public TrafficInfo(){
            // The constructor only logs.
            IHighwayLog.d(TAG, "TrafficInfo");
        }
	}
	
	/**
	 * マイルート削除後のポジションを取得する（ブロードキャストレシーバ）
	 */
	private class MyRouteDeletePositionReceiver extends BroadcastReceiver {
		/*
		 * (非 Javadoc)
		 * インテント受信時の処理
		 */
		@Override
		public void onReceive(Context aArg0, Intent aArg1) {
			// Handles the list-update broadcast from the delete flow while the activity exists.
			// The position extra is passed on through mDeletePos.
			IHighwayLog.d(TAG, "onReceive");
			String intentAction = aArg1.getAction();
			IHighwayLog.d(TAG, "action = " + intentAction);
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_LIST_UPDATE".equals(intentAction)) {
				IHighwayLog.d(TAG, "INTENT_ACTION_MYROUTE_LIST_UPDATE");
				// 削除位置を取得
				mDeletePos = aArg1.getIntExtra("myroute_delete_position", -1);
				dispMyRouteAfterDel();
			} else {
				IHighwayLog.d(TAG, "no Action");
			}
		}

	}
	
	/**
	 * サーバーのダウンロード処理結果受信
	 */
	private class ServerResultReceiver extends BroadcastReceiver{

		/* (非 Javadoc)
		 * インテント受信時の処理
		 */
		@Override
		public void onReceive(Context aArg0, Intent aArg1) {
			// One receiver class serves the three request kinds, which it tells apart by action.
			// Each branch removes its own dialog and unregisters this receiver, setting the field
			// to null, so the next request registers a fresh one.
			IHighwayLog.d(TAG, "onReceive");
			String intentAction = aArg1.getAction();
			IHighwayLog.d(TAG, "action = " + intentAction);
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_INFO".equals(intentAction)){
				// マイルートプログレスダイアログを非表示
				removeDialog(DLG_PROGRESS_MYROUTE_INFO);
				// サーバーデータ結果受信レシーバを解除
				if(mServerResultReceiver != null){
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				// 画面方向に応じたレイアウトに変更する
				changeLayout(getResources().getConfiguration());
				// 実行結果
				mResult = aArg1.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + mResult);
				// 0 shows the data and returns. 1, 3, 4 and any other code set mErrorMsg and fall
				// through to displayErrorMsg.
				switch(mResult){
				default: 	// 内部エラー
					IHighwayLog.e(TAG, "internal error");
					mErrorMsg = getString(R.string.ihighway_fail_download_internal);
					break;
				case 3: // ネットワークエラー
					IHighwayLog.e(TAG, "network fail");
					mErrorMsg = getString(R.string.ihighway_fail_download_network);
					break; 
				case 1: // ダウンロード失敗
					IHighwayLog.e(TAG, "downroad fail");
					mErrorMsg = getString(R.string.ihighway_fail_download);
					break;
				case 4: // 未ログイン
					IHighwayLog.e(TAG, "not login");
					mErrorMsg = getString(R.string.ihighway_fail_download);
					// ログイン失敗時にはログイン状態を解除する。
					IHighwayPreferences.setLoginStatus(MyRouteActivity.this.getParent(), false);
					// ログアウトの為、非ログイン画面(マイルートTOP画面)へ遷移する。
					Intent msg = new Intent(MyRouteActivity.this.getParent(), MyRouteTopActivity.class);
					msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// タブタイトルを設定
					msg.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)MyRouteActivity.this.getParent()).startChildActivity("MyRouteTopActivity", msg);
					break;
				case 0:
					// 成功の場合
					displayMyrouteInfo();
					return;
				}
				// 失敗の場合
				displayErrorMsg();	// 失敗した時だけここに来る
			}else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_LOGOUT".equals(intentAction)){
				// イベントからデータ取得
				// ログアウトダイアログを非表示
				removeDialog(DLG_PROGRESS_LOGOUT);
				// サーバーデータ結果受信レシーバを解除
				if(mServerResultReceiver != null){
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				int result = aArg1.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				// The server result is only logged. startActivityByLogout runs for every code, so
				// the local logout always happens.
				switch(result){
				default: 	// 内部エラー
					IHighwayLog.e(TAG, "internal error");
					break;
				case 3: // ネットワークエラー
					IHighwayLog.e(TAG, "network fail");
					break; 
				case 1: // ダウンロード失敗
					IHighwayLog.e(TAG, "downroad fail");
					break;
				case 0:
					IHighwayLog.d(TAG, "logout success");
					break;
				}
				startActivityByLogout();
			}else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intentAction)){
				// 起動時の自動ログイン指定結果を受信した。
				removeDialog(DLG_LOGIN_PROGRESS);
				// サーバーデータ結果受信レシーバを解除
				if(mServerResultReceiver != null){
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				// 実行結果
				int result = aArg1.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "サーバメッセージ = " + 
						mDataStore.mPostResult.reason);
				// サーバーからのメッセージがある場合か？
				String reason;
				// A server message is shown when there is one; otherwise the generic login-failure
				// text is used. A used message is reset to empty so a later failure does not show
				// it again.
				if((mDataStore.mPostResult.reason == null) || 
						("".equals(mDataStore.mPostResult.reason))){
					// サーバーからのメッセージがない場合（通信エラー等）
					reason = MyRouteActivity.this.getString(R.string.myroute_user_login_fail_msg);
				}else{
					reason = mDataStore.mPostResult.reason;
					// メッセージを初期化する。
					mDataStore.mPostResult.reason = "";
				}
				// Every nonzero code is a failure: auto-login is switched off, the reason is
				// shown, and the tab returns to the top screen.
				switch(result){
				default: 	// 失敗
					IHighwayLog.i(TAG, " ログイン失敗");
					// 自動ログイン設定を解除しておく。
					IHighwayPreferences.setAutoLoginPrefs(MyRouteActivity.this.getParent(), false);
					// ログイン失敗メッセージを表示
					Toast.makeText(MyRouteActivity.this.getParent(), reason, Toast.LENGTH_LONG).show();
					// ログアウトの為、非ログイン画面(マイルートTOP画面)へ遷移する。
					Intent intent = new Intent(MyRouteActivity.this.getParent(), MyRouteTopActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// タブタイトルを設定
					intent.putExtra("tab_title_set_name", MyRouteActivity.this.getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)MyRouteActivity.this.getParent()).startChildActivity("MyRouteTopActivity", intent);
					break;
				case 0:
					IHighwayLog.i(TAG, " ログイン成功");
					// ログイン成功の場合、ログイン状態を保持しておく。
					IHighwayPreferences.setLoginStatus(MyRouteActivity.this.getParent(), true);
					// マイルート情報をサーバーからダウンロードする。
					downLoadMyrouteInfo();
					break;
				}
			}
		}
		
		/**
		 * ログアウト時の処理後に対象画面を表示する。
		 */
		private void startActivityByLogout(){
			// Clears auto-login, the login status and the stored password, then makes the
			// not-logged-in screen the top child of the tab, whatever the server answered.
			IHighwayLog.d(TAG, "startActivityByLogout");
			Intent msg = new Intent();
			// 表示画面をTopに設定
	 		msg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 非ログイン画面を表示する。
	 		msg.setClass(MyRouteActivity.this.getParent(), MyRouteNotLoginActivity.class);
			// タブタイトルを設定
			msg.putExtra("tab_title_set_name", getString(R.string.tab_top_title_login));
			// 自動ログインフラグをOFFに設定する。
			IHighwayPreferences.setAutoLoginPrefs(mContext, false);
			// ログイン状態をOFFに設定する。
			IHighwayPreferences.setLoginStatus(mContext, false);
			// ログインパスワードをクリアする。
			IHighwayPreferences.setLoginPassword(mContext, "");
	        // 共通化したActivityを起動する
			((ParentTabActivity)MyRouteActivity.this.getParent()).becomeChildTopActivity("MyRouteNotLoginActivity", msg);
		}
	}
	
    /**
	 * リロード要求受信
	 */
	private class ReloadReceiver extends BroadcastReceiver{
		/*
		 * (非 Javadoc)
		 * インテント受信時の処理
		 *	インテントをレシーバした場合、本画面の更新を行う。
		 */
		@Override
		public void onReceive(Context aArg0, Intent aArg1) {
			// Registered for the whole life of the activity, so a reload broadcast is handled even
			// while the screen is paused. It takes the same three-way login check as onResume.
			IHighwayLog.d(TAG, "onReceive[リロード]");
			String intentAction = aArg1.getAction();
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_INFO_RELOAD".equals(intentAction)){
				IHighwayLog.d(TAG,"  Action = INTENT_ACTION_MYROUTE_INFO_RELOAD");
				// ログインのチェック
				if(IHighwayPreferences.isLoginStatus(MyRouteActivity.this.getParent())){
					// ログイン済み
					// 自動更新
					downLoadMyrouteInfo();
				}else if(IHighwayPreferences.isAutoLoginPrefs(MyRouteActivity.this.getParent())){
					// 自動ログイン設定済み
					sendAutoLoginSettingToServer();
				}else{
					// ログイン失敗
					Toast.makeText(MyRouteActivity.this.getParent(), getString(R.string.ihighway_fail_download), Toast.LENGTH_LONG).show();
					// ログアウトの為、非ログイン画面(マイルートTOP画面)へ遷移する。
					Intent msg = new Intent(MyRouteActivity.this.getParent(), MyRouteTopActivity.class);
					// CLEAR_TOP is added, and the parent tab activity starts the top screen under
					// the MyRouteTopActivity label.
					msg.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// タブタイトルを設定
					msg.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)MyRouteActivity.this.getParent()).startChildActivity("MyRouteTopActivity", msg);	
				}
			}
		}
	}
	
    /**
     * 画面方向の変更に伴うレイアウト変更
     * @param configuration 新しい画面方向
     */
    private void changeLayout(Configuration configuration) {
        // An orientation that is neither portrait nor landscape is only logged, so the buttons
        // keep their last state, which is hidden on the first run.
        IHighwayLog.d(TAG, "changeLayout");
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            changePortLayout();
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            changeLandLayout();
        } else {
            IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + configuration.orientation);
        }
    }
    
    /**
     * 縦画面用コンテンツのレイアウトに変更する。
     */
    private void changePortLayout() {
        // Enables and shows the three portrait buttons, disables and hides the three landscape
        // ones, then shows the bottom menu and hides the side menu.
        IHighwayLog.d(TAG, "changePortLayout");
        // ボタン有効化
        // マイルート登録ボタン
        mMyRouteReg.setEnabled(true);
        // 各種設定変更ボタン
        mVariousSetting.setEnabled(true);
        // ログアウトボタン
        mLogout.setEnabled(true);
        // ボタン表示
        // マイルート登録ボタン
        mMyRouteReg.setVisibility(Button.VISIBLE);
        // 各種設定変更ボタン
        mVariousSetting.setVisibility(Button.VISIBLE);
        // ログアウトボタン
        mLogout.setVisibility(Button.VISIBLE);
        // ボタン無効化
        // マイルート登録ボタン
        mMyRouteRegLand.setEnabled(false);
        // 各種設定変更ボタン
        mVariousSettingLand.setEnabled(false);
        // ログアウトボタン
        mLogoutLand.setEnabled(false);
        // ボタン非表示
        // マイルート登録ボタン
        mMyRouteRegLand.setVisibility(Button.GONE);
        // 各種設定変更ボタン
        mVariousSettingLand.setVisibility(Button.GONE);
        // ログアウトボタン
        mLogoutLand.setVisibility(Button.GONE);
        // The button containers are switched as well as the buttons themselves.
        View bottomMenu = findViewById(R.id.myroute_bottom_menu);
        View sideMenu = findViewById(R.id.myroute_side_menu);
        bottomMenu.setVisibility(View.VISIBLE);
        sideMenu.setVisibility(View.GONE);
    }

    /**
     * 横画面用コンテンツのレイアウトに変更する。
     */
    private void changeLandLayout() {
        // The mirror of changePortLayout: the landscape buttons and the side menu become active,
        // and the portrait ones are hidden.
        IHighwayLog.d(TAG, "changeLandLayout");
        // ボタン無効化
        // マイルート登録ボタン
        mMyRouteReg.setEnabled(false);
        // 各種設定変更ボタン
        mVariousSetting.setEnabled(false);
        // ログアウトボタン
        mLogout.setEnabled(false);
        // ボタン非表示
        // マイルート登録ボタン
        mMyRouteReg.setVisibility(Button.GONE);
        // 各種設定変更ボタン
        mVariousSetting.setVisibility(Button.GONE);
        // ログアウトボタン
        mLogout.setVisibility(Button.GONE);
        // ボタン有効化
        // マイルート登録ボタン
        mMyRouteRegLand.setEnabled(true);
        // 各種設定変更ボタン
        mVariousSettingLand.setEnabled(true);
        // ログアウトボタン
        mLogoutLand.setEnabled(true);
        // ボタン表示
        // マイルート登録ボタン
        mMyRouteRegLand.setVisibility(Button.VISIBLE);
        // 各種設定変更ボタン
        mVariousSettingLand.setVisibility(Button.VISIBLE);
        // ログアウトボタン
        mLogoutLand.setVisibility(Button.VISIBLE);
        // In landscape the side menu holds the buttons, so the bottom menu is hidden.
        View bottomMenu = findViewById(R.id.myroute_bottom_menu);
        View sideMenu = findViewById(R.id.myroute_side_menu);
        bottomMenu.setVisibility(View.GONE);
        sideMenu.setVisibility(View.VISIBLE);
    }
    
    /**
     * 画面回転検知レシーバ
     */
    private class ConfigurationChangedReceiver extends BroadcastReceiver{
        
        /* (非 Javadoc)
         * インテント受信時の処理
         * @param ctx
         * @param intent
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The configuration is read at the moment the broadcast arrives, so the layout follows
            // the current orientation.
            IHighwayLog.d(TAG, "onReceive");
            String intentAction = intent.getAction();
            IHighwayLog.d(TAG, "action = " + intentAction);
            if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(intentAction)){
                // The other actions are ignored, although the filter set up in onResume admits
                // only this one.
                changeLayout(ctx.getResources().getConfiguration());
            }
        }
    }
    
    /**
     * 規制アイコン配置レイアウトの幅上限（px）を求めて取得する。
     * @return 規制アイコン配置レイアウトの幅上限（px）
     */
    private int getKiseiIconLayoutLimitWidth() {
        // Converts the 480 dip limit into pixels for the current display.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Density times 480, truncated by the int cast: density 1.5 gives 720 px and 3.0 gives
        // 1440 px.
        return (int) (outMetrics.density * KISEI_ICON_LAYOUT_LIMIT_WIDTH);
    }

}
