/*
 * Builds a text list of the traffic restrictions for one area, using data from the shared data
 * store, and adds buttons to closure entries. onCreate reads the area id from the intent and shows
 * the area's update time. addTextView then walks the restriction kinds and appends kind headers,
 * road names, indented detail lines, dividers and button rows to one LinearLayout. The reset-mail
 * button may first need a login, either automatic or through the my-route screen. It then posts
 * the entry's road id and serial through IHighwayServerIf on a worker thread and waits for a
 * broadcast, which ServerResultReceiver handles. The activity runs inside a parent tab activity,
 * so dialogs, receivers and navigation all go through getParent().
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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Implements OnCancelListener so that cancelling either progress dialog stops the pending server
 * request and removes the receiver.
 */
public class TrafficTextInfoRainActivity extends Activity implements DialogInterface.OnCancelListener { 
	/**
	 * Tag passed to every IHighwayLog call in this class.
	 */
	private static final String TAG = "TrafficTextInfoRainActivity";
	
    /** データストア */
	private IHighwayDataStore mDataStore = null;
	
    /** 詳細データ */
	private Map<String, Object> mTrafficInfoMap = null;
    
    /** 端末のマシン上での１ドットのサイズ */
    private float mDip = 0;
	
    /** layout parts */
    private LinearLayout mTrafficLayout = null;
    /**
     * Last reset-mail button the user pressed. It is kept so that, after a login completes,
     * onResume or the auto-login receiver can send the request for the same entry.
     */
    private Button mButtonView = null;
    
    /**
     * True while a reset-mail request is waiting for a login. onResume sends the request when it
     * finds this set and the login status on, and clears it in every case.
     */
    private Boolean mNotLoginFlag = false;
    
    /** 追加ボタン */
    private Button mResetMailButtonTmp = null;
    /**
     * Holds only the most recently created status button; each call to createWorkStateButton
     * overwrites it.
     */
    private WorkStateButton mWorkStateButton = null;
    /**
     * Like mWorkStateButton, this refers only to the last button built.
     */
    private Button mConnectIcInfoButton = null;
    /**
     * Maps each reset-mail button to the road id and serial of its entry. It is rebuilt empty at
     * the start of addTextView and read by sendResetMailSettingToServer, so a button missing from
     * it has no data to send.
     */
    private HashMap<Button, ClosedInfo> mResetMailButton = null;
    
    /** 通行止めフラグ */
	private boolean mClosedFlag = false;
	
    /** 降雨フラグ */
	private boolean mRainFlag = false;
	
	/** タイトル */
	private String mTopTitle = null;
	
	/** 規制種類リスト */
	private IHighwayUtils.Restriction[] trafficKindList = IHighwayUtils.rain_restrictions;
    
	////////////////////////////////////////////////////////////////////////////////////////////////
	// ダイアログ
	////////////////////////////////////////////////////////////////////////////////////////////////
    /** プログレスダイアログ */
    private ProgressDialog mProgressDlg = null;
    /** ダイアログ */
	private AlertDialog mAlertDlgResult = null;
	////////////////////////////////////////////////////////////////////////////////////////////////
    
	/** スレッド */
	private Thread mThread = null;
	/** サーバーステータス受信 */
	private ServerResultReceiver mServerResultReceiver = null;
	/** サーバーとの通信クラス */
	private IHighwayServerIf mServerIf = null;
	
    /** ボタンのサイズ */
    private final static int BUTTON_WIDTH = 125;
    /**
     * Button sizes are in dp and are multiplied by mDip; at density 2.0 a button is 250 by 80
     * pixels.
     */
    private final static int BUTTON_HEIGHT = 40;
    /**
     * Dialog ids for showDialog and removeDialog. The values 1, 2 and 4 are distinct, so each
     * dialog can be removed on its own.
     */
    private final static int DLG_REQUEST_SERVER_PROGRESS = 1;

    /**
     * Id of the progress dialog shown while the automatic login request is running.
     */
    private final static int DLG_LOGIN_PROGRESS = 4;
    
    /** リセットメール再設定完了 */
    private final static int DLG_RESULT_RECV_MAIL_SET = 2;
    
    /** マージン値 */
    private final static int MARGIN_VALUE10 = 10;
    /**
     * Margins are dp values scaled by mDip. For example, at density 1.5, MARGIN_VALUE10 gives 15
     * px and MARGIN_VALUE6 gives 9 px.
     */
    private final static int MARGIN_VALUE6 = 6;
    /**
     * Small top gap above each road name and divider; at density 1.5 it gives 3 px after the int
     * cast.
     */
    private final static int MARGIN_VALUE2 = 2;
    
    /**
     * Id of the last dialog built by onCreateDialog; onCancel reads it to know which dialog to
     * remove. It starts at -1, which matches no case.
     */
    private int mDialogId = -1;

    /** エリアID */
    private int mAreaId = -1;

	/**
	 * The framework calls this the first time an id is shown, and again only after removeDialog
	 * for that id. Every path here uses removeDialog, so mDialogId follows the dialog currently
	 * being shown. Dialogs are built on the parent activity's context because this activity is
	 * embedded in a tab host.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
		// Remembered for onCancel, which receives no dialog id of its own.
		mDialogId = id;
		
		switch(id) {
		case DLG_REQUEST_SERVER_PROGRESS:
			mProgressDlg = new ProgressDialog(this.getParent());
			
	        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDlg.setMessage(getString(R.string.traff_reset_mail_sending));
	        // Cancelable, so the back key fires onCancel and stops the request.
	        mProgressDlg.setCancelable(true);
	        mProgressDlg.setOnCancelListener(this);
			
			return mProgressDlg;
		case DLG_RESULT_RECV_MAIL_SET:
	    	////////////////////////////////////////////////////////////////////////////////////////////
	    	// 結果ダイアログ作成
	    	////////////////////////////////////////////////////////////////////////////////////////////
	        AlertDialog.Builder resultDlgBuilder = new AlertDialog.Builder(this.getParent());
	        resultDlgBuilder.setMessage(getString(R.string.traff_reset_mail_setting_ok));
	        // The OK listener removes this dialog, so the next successful result builds it again.
	        resultDlgBuilder.setPositiveButton(
	        	R.string.ihighway_ok, mRecvMailSetClickListener);
	    	mAlertDlgResult = resultDlgBuilder.create();
	    		
	    	return mAlertDlgResult;
		case DLG_LOGIN_PROGRESS:
			mProgressDlg = new ProgressDialog(this.getParent());
			
	        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
	        mProgressDlg.setCancelable(true);
	        mProgressDlg.setOnCancelListener(this);
			
			return mProgressDlg;
		}
		
		// Any other id is logged and passed to the framework default.
		IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
		return super.onCreateDialog(id);
	}
	
	/** サーバー接続Dialogキャンセル時のコールバック */
	@Override
	public void onCancel(DialogInterface dialog) {
		// The order matters. The request is cancelled first, then the receiver is unregistered
		// from the parent it was registered on. The field is nulled so the next request registers
		// a fresh one.
		IHighwayLog.d(TAG, "onCancel");
		// 通信処理キャンセル
		if (mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		
		// レシーバ解除
		if (mServerResultReceiver != null) {
			this.getParent().unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		
		// The first case has no break, so cancelling the send progress also removes the login
		// progress id.
		switch(mDialogId) {
		case DLG_REQUEST_SERVER_PROGRESS:
			removeDialog(DLG_REQUEST_SERVER_PROGRESS);
		case DLG_LOGIN_PROGRESS:
			removeDialog(DLG_LOGIN_PROGRESS);
		}
	}
    
	/**
	 * Reads the title and the area id from the intent and finishes at once when no area id is
	 * passed. Otherwise it shows the area's update time and builds the list. mDip must be set
	 * before addTextView, because every margin and size is scaled by it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		setContentView(R.layout.traffic_text_rain);
		
        mDataStore = IHighwayDataStore.getInstance();
		
		Intent intent = getIntent();
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		// 前画面のタイトル取得
		////////////////////////////////////////////////////////////////////////////////////////////////
		mTopTitle = intent.getStringExtra("tab_title_set_name");

		////////////////////////////////////////////////////////////////////////////////////////////////
       	// エリア取得
       	////////////////////////////////////////////////////////////////////////////////////////////////
		mAreaId = intent.getIntExtra("AREA", -1);
		IHighwayLog.d(TAG, "AREA ID = " + mAreaId);
		
		// -1 is the getIntExtra default, so a missing "AREA" extra ends the screen before any data
		// access.
		if (mAreaId == -1) {
			IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = " + mAreaId);
			finish();
			return;
		}
		
       	////////////////////////////////////////////////////////////////////////////////////////////////
       	// 更新時刻表示
       	////////////////////////////////////////////////////////////////////////////////////////////////
		TextView updateTimeView = (TextView)findViewById(R.id.kisei_update_time);
		
		// The area record may be absent; the update-time view then keeps whatever text the layout
		// gives it.
		TrafficInfoJSON.TrafficInfoArea trafficInfoArea =
			mDataStore.mTrafficInfoJSON.getTrafficInfoArea(mAreaId);
		
		if (trafficInfoArea != null) {
			updateTimeView.setText(trafficInfoArea.updated);
		}
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		// 選択エリアの規制情報データ取得
		////////////////////////////////////////////////////////////////////////////////////////////////
        mTrafficInfoMap = mDataStore.mTrafficInfoJSON.getInAreaMap(mAreaId);
		// ディスプレイの情報を取得する
        DisplayMetrics dplMetrics = new DisplayMetrics();
        // density is the dp-to-pixel factor, for example 1.5 on a 240 dpi screen.
        getWindowManager().getDefaultDisplay().getMetrics(dplMetrics);
        // DIP値を取得する
        mDip = dplMetrics.density;
        
     // レイアウト取得
  		mTrafficLayout = (LinearLayout)findViewById(R.id.traffic_text_rain_linear_layout);
  		
		////////////////////////////////////////////////////////////////////////////////////////////////
		// 表示テキスト追加
		////////////////////////////////////////////////////////////////////////////////////////////////
		// 規制情報取得結果が3以外の場合のみ表示
		if (3 != IHighwayUtils.getResultByTrafficInfo()) {
			// Runs only when the traffic-info result is anything other than 3. Otherwise the
			// layout gets no rows, not even the no-data line.
			addTextView();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");
	}
	
	/**
	 * On each resume it asks the tab parent, by broadcast, to show this screen's title and to
	 * disable its reload button. It then sends any reset-mail request left waiting for a login.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		
       	////////////////////////////////////////////////////////////////////////////////////////////////
       	// 前画面のサブタイトル表示依頼
       	////////////////////////////////////////////////////////////////////////////////////////////////
		Intent pIntent = new Intent();
		pIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		pIntent.putExtra("tab_title_change", mTopTitle);
		this.sendBroadcast(pIntent);
		
       	////////////////////////////////////////////////////////////////////////////////////////////////
       	// 更新ボタン無効
       	////////////////////////////////////////////////////////////////////////////////////////////////
		Intent updateIntent = new Intent();
		updateIntent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		this.sendBroadcast(updateIntent);
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		// ログイン確認
		////////////////////////////////////////////////////////////////////////////////////////////////
		if (IHighwayPreferences.isLoginStatus(this)) {
			IHighwayLog.d(TAG, "ログインフラグ ON");
		}
		// Both conditions are needed. Returning from the my-route screen without logging in leaves
		// the flag set but sends nothing, and the flag is cleared below either way.
		if (IHighwayPreferences.isLoginStatus(this) && mNotLoginFlag) {
			// mButtonView is the button from the original click; its entry in mResetMailButton
			// supplies the ids to send.
			sendResetMailSettingToServer(mButtonView);
		}
		mNotLoginFlag = false;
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
	}
	
	/**
	 * テキスト表示
	 */
	private void addTextView() {
		// Loops over trafficKindList in its own order and shows each kind whose lower-cased tag is
		// a key of mTrafficInfoMap. For each such kind it adds a coloured header, the kind's rows
		// and a divider. The local flag rain records that at least one kind was shown; if none
		// was, or the map is null, a single no-data line is added instead.
		IHighwayLog.d(TAG, "addTextView");
		boolean rain = false;
		// A fresh map for each build, so buttons from an earlier build are dropped.
		mResetMailButton = new HashMap<Button, ClosedInfo>();
		
		if (mTrafficInfoMap != null) {
	    	////////////////////////////////////////////////////////////////////////////////////////////
	    	// 規制種類設定
	    	////////////////////////////////////////////////////////////////////////////////////////////
			for (IHighwayUtils.Restriction trafficKind : trafficKindList) {
	    		// Lower-cased because the map is looked up with this form of the tag.
	    		String trafficKindTag = trafficKind.getTag().toLowerCase();
	    		String trafficKindName = trafficKind.getName();
	    		int trafficKindColor = trafficKind.getColor();
	    		
	    		////////////////////////////////////////////////////////////////////////////////////////
	    		// 詳細データの中に種類が存在する場合のみ表示する
	    		////////////////////////////////////////////////////////////////////////////////////////
	    		if (mTrafficInfoMap.containsKey(trafficKindTag)) {
		    		// The tag decides which type the map value is cast to: Closed and RainCaution
		    		// carry a roadList, and Ramp carries a rampRoadList.
		    		if (IHighwayUtils.isEqualStr(trafficKindTag, "closed")) {
		    			@SuppressWarnings("unchecked")
		    			List<TrafficInfoJSON.Road> roadList = 
		    				((TrafficInfoJSON.Closed) mTrafficInfoMap.get(trafficKindTag)).roadList; 
		    			// 種類表示
		    			addTrafficKindView(trafficKindName, trafficKindColor);
		    			// 通行止め
		    			mClosedFlag = true;
		    			// mClosedFlag must be set before this call, because addTrafficRoadInfo
		    			// reads it for every info to decide whether to add buttons.
		    			addTrafficRoadInfo(roadList);
		    		} else if (IHighwayUtils.isEqualStr(trafficKindTag, "ramp")) {
		    			@SuppressWarnings("unchecked")
						List<TrafficInfoJSON.RampRoad> rampRoadList = 
		    				((TrafficInfoJSON.Ramp) mTrafficInfoMap.get(trafficKindTag)).rampRoadList;
		    			// 種類表示
		    			addTrafficKindView(trafficKindName, trafficKindColor);
		    			// ランプ
		    			addRampRoadInfo(rampRoadList);
		    		} else if (IHighwayUtils.isEqualStr(trafficKindTag, "rainCaution")) {
		    			@SuppressWarnings("unchecked")
		    			List<TrafficInfoJSON.Road> roadList = 
		    				((TrafficInfoJSON.RainCaution) mTrafficInfoMap.get(trafficKindTag)).roadList;
		    			// 種類表示
		    			addTrafficKindView(trafficKindName, trafficKindColor);
		    			// 降雨規制
		    			mRainFlag = true;
		    			// mRainFlag switches addTrafficRoadInfo to title-only output with
		    			// duplicates removed.
		    			addTrafficRoadInfo(roadList);
		    		} else {
		    			// A present tag not handled here gets no divider and does not count as
		    			// shown.
		    			continue;
		    		}
		    		// 境界線
					ImageView hLine = (ImageView) View.inflate(this, R.layout.divider_horizontal, null);
					LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// 2 dp gap above the divider that closes this kind's block.
					lineLp.setMargins(0, (int)(MARGIN_VALUE2 * mDip), 0, 0);
					mTrafficLayout.addView(hLine, lineLp);
		    		// Both flags are reset after each kind, so they apply only to that kind's
		    		// rows.
		    		mClosedFlag = false;
		    		mRainFlag = false;
		    		rain = true;
		    	}
	    	}
		}
		
		// 規制情報なし
		if (!rain) {
			// Reached only when no kind produced rows, so the screen never stays blank after
			// addTextView runs.
			addNoTrafficInfoView();
		}
	}
	
	/**
	 * 降雨なし表示
	 */
	private void addNoTrafficInfoView() {
		// Adds one grey line at header indent (10 dp left and right, 6 dp top) saying there is no
		// rain traffic information.
		IHighwayLog.d(TAG, "addNoTrafficInfoView");
		
		TextView noTrafficInfoView = new TextView(this);
		
		// テキスト上下中央
		noTrafficInfoView.setGravity(Gravity.CENTER_VERTICAL);
		// 規制なし
		noTrafficInfoView.setText(getString(R.string.traffic_no_rain_traffic_info));
		// 灰色テキスト
		noTrafficInfoView.setTextColor(getResources().getColor(R.color.not_data_gray));
		// 背景白
		noTrafficInfoView.setBackgroundColor(Color.WHITE);
		// テキストサイズ
		noTrafficInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		// ビュー追加
		LinearLayout.LayoutParams noTrafficInfoLp = 
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		noTrafficInfoLp.setMargins(
			(int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		
		mTrafficLayout.addView(noTrafficInfoView, noTrafficInfoLp);
	}

	/**
	 * 規制種類表示
	 * 
	 * @param trafficKind
	 * @param color
	 */
	private void addTrafficKindView(String trafficKind, int color) {
		// Header line for a restriction kind in that kind's own colour, bold monospace. Its 10 dp
		// side margins and 6 dp top place it at the outermost indent.
		IHighwayLog.d(TAG, "addTrafficKindView");
		IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
		IHighwayLog.d(TAG, "color = " + color);
		
		TextView trafficKindView = new TextView(this);
		
		////////////////////////////////////////////////////////////////////////////////////////////////
		// 規制種類
		////////////////////////////////////////////////////////////////////////////////////////////////
		trafficKindView.setGravity(Gravity.CENTER_VERTICAL);
		trafficKindView.setText(trafficKind);
		trafficKindView.setTextColor(color);
		trafficKindView.setBackgroundColor(Color.WHITE);
		trafficKindView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		trafficKindView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		
		// ビュー追加
		LinearLayout.LayoutParams trafficKindLp = 
			new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		trafficKindLp.setMargins(
				(int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		
		mTrafficLayout.addView(trafficKindView, trafficKindLp);
	}
	
	/**
	 * 路線名表示
	 * 
	 * @param trafficRoad
	 */
	private void addTrafficRoadView(String trafficRoad) {
		// Road name line with a marker in front, indented 27 dp. At density 2.0 its 54 px left
		// margin sits between the header (20 px) and the detail lines (88 or 116 px).
		IHighwayLog.d(TAG, "addTrafficRoadView");
		IHighwayLog.d(TAG, "trafficRoad = " + trafficRoad);
		
		TextView trafficRoadView = new TextView(this);
		trafficRoadView.setGravity(Gravity.CENTER_VERTICAL);
		// 路線名
		trafficRoadView.setText("▼ " + trafficRoad);
		trafficRoadView.setTextColor(getResources().getColor(R.color.dodger_blue));
		trafficRoadView.setBackgroundColor(Color.WHITE);
		trafficRoadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		// ビュー追加
		LinearLayout.LayoutParams trafficRoadLp = 
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		trafficRoadLp.setMargins((int)(27 * mDip), (int)(MARGIN_VALUE2 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		
		mTrafficLayout.addView(trafficRoadView, trafficRoadLp);
	}
	
	/**
	 * 路線情報表示
	 * 
	 * @param roadList
	 */
	private void addTrafficRoadInfo(List<TrafficInfoJSON.Road> roadList) {
		// For each road it adds the road name, then rows for each info. In rain mode it shows only
		// unique non-empty titles. Otherwise it shows the title at 44 dp and the detail, direction
		// and reason at 58 dp, with the reason in red. In closed mode each info also gets a row of
		// its available buttons. roadList and each road's info list are used without null checks,
		// so both must be non-null.
		IHighwayLog.d(TAG, "addTrafficRoadInfo");
		
		for (int i = 0; i < roadList.size(); i++) {
	    	////////////////////////////////////////////////////////////////////////////////////////
	    	// 路線名表示追加
	    	////////////////////////////////////////////////////////////////////////////////////////
			TrafficInfoJSON.Road road = roadList.get(i);
			addTrafficRoadView(road.getRoadName());
			
	    	List<TrafficInfoJSON.Info> infoList = road.getInfo();
	    	
	    	// The set is per road, so the same title can appear again under another road.
	    	Set<String> titleList = new HashSet<String>();
	    	////////////////////////////////////////////////////////////////////////////////////////
	    	// 規制情報
	    	////////////////////////////////////////////////////////////////////////////////////////
	    	for (int j = 0; j < infoList.size(); j++) {
	    		TrafficInfoJSON.Info info = infoList.get(j);
	    		
				// For example, two infos on one road that are both titled X give one X line in
				// rain mode and two X lines outside it.
				if (mRainFlag) {
		    		// 降雨規制は同じタイトルを一度だけ表示
		    		if (!TextUtils.isEmpty(info.title) && !titleList.contains(info.title)) {
		    			titleList.add(info.title);
		    			addTrafficDetailView(info.title, Color.BLACK, 44);
		    		}
				} else {
		    		// タイトル
			    	if (!TextUtils.isEmpty(info.title)) {
			    		addTrafficDetailView(info.title, Color.BLACK, 44);
			    	}
			    	// 詳細
			    	if (!TextUtils.isEmpty(info.detail)) {
			    		addTrafficDetailView(info.detail, Color.BLACK, 58);
			    	}
			    	// 方向
		    		if (!TextUtils.isEmpty(info.direction)) {
		    			addTrafficDetailView(info.direction, Color.BLACK, 58);
		    		}
			    	// 理由
			    	if (!TextUtils.isEmpty(info.reason)) {
			    		addTrafficDetailView(info.reason, Color.RED, 58);
			    	}
				}
				// The button row is added even when all three creators return null; it is then an
				// empty row with its 10 dp bottom margin.
				if (mClosedFlag) {
			    	// ボタン表示追加
					ArrayList<Button> btnList = new ArrayList<Button>();
					
					// The order of these calls sets the order of buttons in the row: reset mail,
					// then status, then connection info.
					Button resetMailButton = createResetMailButton(info);
					if (resetMailButton != null) {
						btnList.add(resetMailButton);
					}
					Button workStateButton = createWorkStateButton(info);
					if (workStateButton != null) {
						btnList.add(workStateButton);
					}
					Button connectIcInfoButton = createConnectIcInfoButton(info);
					if (connectIcInfoButton != null) {
						btnList.add(connectIcInfoButton);
					}
					addClosedButtons(btnList);
				}
	    	}
		}
	}

	/**
	 * ランプ情報表示
	 * 
	 * @param rampRoadList
	 */
	private void addRampRoadInfo(List<TrafficInfoJSON.RampRoad> rampRoadList) {
		// Walks road, then interchange, then info, and skips a road with no ic list or an ic with
		// no info list. Each info shows the same four fields, colours and indents as the non-rain
		// road case, with no buttons.
		IHighwayLog.d(TAG, "addRampRoadInfo");
		
		if (rampRoadList == null) {
			return;
		}
		
		for (TrafficInfoJSON.RampRoad rampRoad : rampRoadList) {
			if (rampRoad.ic == null) {
				continue;
			}
	    	////////////////////////////////////////////////////////////////////////////////////////
			// 路線名表示追加
	    	////////////////////////////////////////////////////////////////////////////////////////
			addTrafficRoadView(rampRoad.roadName);
			
			for (TrafficInfoJSON.Ic ic : rampRoad.ic) {
				if (ic.info == null) {
					continue;
				}
				for (TrafficInfoJSON.Info info : ic.info) {
		    		// タイトル
			    	if (!TextUtils.isEmpty(info.title)) {
			    		addTrafficDetailView(info.title, Color.BLACK, 44);
			    	}
			    	// 詳細
			    	if (!TextUtils.isEmpty(info.detail)) {
			    		addTrafficDetailView(info.detail, Color.BLACK, 58);
			    	}
			    	// 方向
		    		if (!TextUtils.isEmpty(info.direction)) {
		    			addTrafficDetailView(info.direction, Color.BLACK, 58);
		    		}
			    	// 理由
			    	if (!TextUtils.isEmpty(info.reason)) {
			    		addTrafficDetailView(info.reason, Color.RED, 58);
			    	}
					
				}
			}
		}
	}

	/**
	 * 規制詳細情報表示
	 * 
	 * @param trafficDetail
	 * @param color
	 * @param indentLeft
	 */
	private void addTrafficDetailView(String trafficDetail, int color, int indentLeft) {
		// indentLeft is in dp: 44 for titles and 58 for detail lines, so at density 1.5 they start
		// at 66 and 87 px.
		IHighwayLog.d(TAG, "addTrafficDetailView");
		IHighwayLog.d(TAG, "trafficDetail = " + trafficDetail);
		
		TextView trafficDetailView = new TextView(this);
		trafficDetailView.setGravity(Gravity.CENTER_VERTICAL);
		// 規制情報
		trafficDetailView.setText(trafficDetail);
		trafficDetailView.setTextColor(color);
		trafficDetailView.setBackgroundColor(Color.WHITE);
		trafficDetailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		
		// ビュー追加
		LinearLayout.LayoutParams trafficDetailLp = 
			new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		trafficDetailLp.setMargins((int)(indentLeft * mDip), 0, (int)(MARGIN_VALUE10 * mDip), 0);
		
		mTrafficLayout.addView(trafficDetailView, trafficDetailLp);
	}
	
	/**
	 * ボタン追加
	 * 
	 * @param btnList
	 */
	private void addClosedButtons(List<Button> btnList) {
		// Puts the given buttons into one AutoWrapRelativeLayout. It is added at full width at the
		// 58 dp detail indent, with 10 dp below to separate it from the next entry.
		IHighwayLog.d(TAG, "addClosedButtons");

		AutoWrapRelativeLayout autoWrapRelativeLayout = new AutoWrapRelativeLayout(this);
		
		// ボタン追加
		for (Button btn : btnList) {
			autoWrapRelativeLayout.addView(btn);
		}
        
		// ビュー追加
        LinearLayout.LayoutParams autoWrapLp = 
                new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        autoWrapLp.setMargins(
                (int)(58 * mDip), 0, (int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE10 * mDip));
        
        mTrafficLayout.addView(autoWrapRelativeLayout, autoWrapLp);
	}

	/**
	 * 状況確認ボタン生成
	 * 
	 * @param info
	 */
	private Button createWorkStateButton(TrafficInfoJSON.Info info) {
		// Returns a button only when info.url is non-null and non-empty. The URL is stored as the
		// view tag, and no click listener is set here.
		if (info.url != null
				&& !"".equals(info.url)) {
			////////////////////////////////////////////////////////////////////////////////////////
			// 状況確認ボタン
			////////////////////////////////////////////////////////////////////////////////////////
			mWorkStateButton = new WorkStateButton(this);
			mWorkStateButton.setText(getString(R.string.traff_work_state));
			mWorkStateButton.setBackgroundResource(R.drawable.btn_closed_info);
			mWorkStateButton.setWidth((int)(BUTTON_WIDTH * mDip));
			mWorkStateButton.setHeight((int)(BUTTON_HEIGHT * mDip));
			// ボタンのサイズ調整の為、左右パディング補正
			mWorkStateButton.setPadding((int)(mDip * -20), 0, (int)(mDip * -20), 0);
			// URLセット
			mWorkStateButton.setTag(info.url);
			// ボタンId登録
			mWorkStateButton.setId(R.id.work_state_button);
			return mWorkStateButton;
		}
		return null;
	}

	/**
	 * 通行止め再開メール再設定ボタン生成
	 * 
	 * @param info
	 */
	private Button createResetMailButton(TrafficInfoJSON.Info info) {
		// Needs both lineID and serialID. The pair is stored in mResetMailButton under the new
		// button, which is how a later click finds what to send.
		if (info.lineID != null
				&& info.serialID != null) {
            ClosedInfo closedInfo = new ClosedInfo();
			closedInfo.roadId = info.lineID;
			closedInfo.serial = info.serialID;
			
            IHighwayLog.d(TAG, "roadid = " + closedInfo.roadId);
            IHighwayLog.d(TAG, "serial = " + closedInfo.serial);
			
			////////////////////////////////////////////////////////////////////////////////////////
			// 通行止め再開メール再設定ボタン
			////////////////////////////////////////////////////////////////////////////////////////
            mResetMailButtonTmp = new Button(this);
            mResetMailButtonTmp.setText(getString(R.string.traff_reset_mail));
            mResetMailButtonTmp.setBackgroundResource(R.drawable.btn_reset_mail);
            mResetMailButtonTmp.setOnClickListener(mResetMailListener);
            mResetMailButtonTmp.setWidth((int)(BUTTON_WIDTH * mDip));
            mResetMailButtonTmp.setHeight((int)(BUTTON_HEIGHT * mDip));
			// ボタンのサイズ調整の為、左右パディング補正
            mResetMailButtonTmp.setPadding((int)(mDip * -20), 0, (int)(mDip * -20), 0);
            // ボタンId登録
            mResetMailButtonTmp.setId(R.id.reset_mail_button);
            // Without this entry, sendResetMailSettingToServer would find no ClosedInfo for the
            // button.
            mResetMailButton.put(mResetMailButtonTmp, closedInfo);
            return mResetMailButtonTmp;
		}
		return null;
	}

	/**
	 * 接続設定情報確認ボタン生成
	 * 
	 * @param info
	 */
	private Button createConnectIcInfoButton(TrafficInfoJSON.Info info) {
		// Built only when the info's connect flag is on and it has a serial. The serial becomes
		// the tag that mConnectIcInfoListener appends to its request URL.
		if (info.onConnectFlag() 
				&& info.serialID != null) {

			////////////////////////////////////////////////////////////////////////////////////////
			// 接続設定情報確認ボタン
			////////////////////////////////////////////////////////////////////////////////////////
			mConnectIcInfoButton = new Button(this);
            mConnectIcInfoButton.setText(getString(R.string.traffic_connect_ic_info_button));
            mConnectIcInfoButton.setBackgroundResource(R.drawable.btn_default2);
            mConnectIcInfoButton.setOnClickListener(mConnectIcInfoListener);
            mConnectIcInfoButton.setWidth((int)(BUTTON_WIDTH * mDip));
            mConnectIcInfoButton.setHeight((int)(BUTTON_HEIGHT * mDip));
			// ボタンのサイズ調整の為、左右パディング補正
            mConnectIcInfoButton.setPadding((int)(mDip * -20), 0, (int)(mDip * -20), 0);
            
            // シリアル登録
            mConnectIcInfoButton.setTag(info.serialID);
            // ボタンId登録
            mConnectIcInfoButton.setId(R.id.connect_ic_info_button);
			return mConnectIcInfoButton;
		}
		return null;
	}
	
	/** 通行止め再開メール再設定ボタンリスナー */
	private View.OnClickListener mResetMailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets mNotLoginFlag before checking login, so every path that does not send at once
			// leaves a pending retry. When logged in, it sends now. With auto-login saved, it logs
			// in in the background and lets the receiver send. Otherwise it opens the my-route
			// screen in the tab parent, and onResume sends on return if the login then succeeded.
			IHighwayLog.d(TAG, "onClick:ResetMailListener");
			mButtonView = (Button) v;
			mNotLoginFlag = true;
			if (IHighwayPreferences.isLoginStatus(TrafficTextInfoRainActivity.this.getParent())) {
				sendResetMailSettingToServer(mButtonView);
				mNotLoginFlag = false;
			} else {
				if (IHighwayPreferences.isAutoLoginPrefs(getParent())) {
					sendAutoLoginSettingToServer();
				} else {
					// マイルートトップに転送
					Intent intent = new Intent(TrafficTextInfoRainActivity.this.getParent(), MyRouteTopActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					intent.putExtra("not_login_flag", true);
					((ParentTabActivity) TrafficTextInfoRainActivity.this.getParent()).startChildActivity("MyRouteTopActivity", intent);
				}
			}
		}
	};
	
	/** 接続設定情報確認ボタンリスナー */
	private View.OnClickListener mConnectIcInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick:ConnectIcInfoListener");
			
			final String CONNECT_IC_INFO_URL = 
				"https://traffic-portal.example/SPAP/cgi/connect_ic.cgi";
			// Appends "?serial=" and the button's tag to the fixed base; for example, a tag of 123
			// ends the URL with ?serial=123. ACTION_VIEW lets the system pick the app that opens
			// it.
			StringBuilder sb = new StringBuilder(CONNECT_IC_INFO_URL);
			sb.append("?");
			sb.append("serial=").append(v.getTag().toString());

	        Intent intent = 
	        	new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	        startActivity(intent);
		}
	};
	
	/** 通行止め情報（路線ID、シリアル） */
	private class ClosedInfo {
		/**
		 * Both fields come from the entry's lineID and serialID, and are non-null when set by
		 * createResetMailButton.
		 */
		public String roadId  = null;
		public String serial  = null;
	}
	
	
    /************************************************************************************************
     * 以下のクラスはサーバーとの通信結果を受け取るレシーバーです
     ************************************************************************************************/
	
	/**
	 * サーバーステータスレシーバークラス
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		/**
		 * Handles the two server actions this screen waits for. It is registered without a
		 * handler, so it runs on the main thread and can show dialogs and toasts directly. In both
		 * branches it first removes the progress dialog and unregisters itself from the parent, so
		 * one instance serves one request at a time.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());

			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(intent.getAction())) {
				// プログレスダイアログを終了させる
				removeDialog(DLG_REQUEST_SERVER_PROGRESS);
				// サーバーInfoレシーバーの削除
				if (mServerResultReceiver != null) {
					TrafficTextInfoRainActivity.this.getParent().unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				
				// 1 is the default when the extra is absent, so a missing result is reported as a
				// setting failure.
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);

				String msg = "";
				
				// 0 shows the success dialog and returns before the toast. 1 and 4 use the
				// setting-failure text, 3 uses the network text, and any other value uses the
				// internal-error text.
				switch(result) {
				case 0:
					// ダイアログ表示（完了）
					showDialog(DLG_RESULT_RECV_MAIL_SET);
					return;
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					msg = TrafficTextInfoRainActivity.this.getString(R.string.traff_reset_mail_setting_fail);
					break;
				case 3:
					IHighwayLog.e(TAG, "network fail");
					msg = TrafficTextInfoRainActivity.this.getString(R.string.ihighway_fail_download_network);
					break;
				case 4:
					IHighwayLog.e(TAG, "not login");
					msg = TrafficTextInfoRainActivity.this.getString(R.string.traff_reset_mail_setting_fail);
					
					// Marks the request as pending, so onResume sends it again once the user has
					// logged in on the my-route screen.
					mNotLoginFlag = true;
		    		////////////////////////////////////////////////////////////////////////////////////
		    		// ログインされていないのでユーザログインフラグを落とす
		    		////////////////////////////////////////////////////////////////////////////////////
		 			IHighwayPreferences.setLoginStatus(TrafficTextInfoRainActivity.this.getParent(), false);

					// マイルートトップに転送
					Intent startIntent = new Intent(TrafficTextInfoRainActivity.this.getParent(), MyRouteTopActivity.class);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					startIntent.putExtra("not_login_flag", true);
					((ParentTabActivity) TrafficTextInfoRainActivity.this.getParent()).startChildActivity("MyRouteTopActivity", startIntent);
					
					break;
				default:
					IHighwayLog.e(TAG, "internal error");
					msg = 
		        		TrafficTextInfoRainActivity.this.getString(R.string.ihighway_fail_download_internal);
				}
				IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
				
				// A non-empty server reason replaces the local text. It is then cleared to empty
				// so a later request does not show it again.
				if (mDataStore.mPostResult.reason != null 
						&& !"".equals(mDataStore.mPostResult.reason)) {
					// サーバーメッセージを設定
					msg = mDataStore.mPostResult.reason;
					// サーバーメッセージリセット
					mDataStore.mPostResult.reason = "";
				}
				Toast.makeText(TrafficTextInfoRainActivity.this.getParent(),
						 msg, Toast.LENGTH_LONG).show();
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())) {
				// プログレスダイアログを終了させる
	    		removeDialog(DLG_LOGIN_PROGRESS);
				// サーバーInfoレシーバーの削除
				if (mServerResultReceiver != null) {
					TrafficTextInfoRainActivity.this.getParent().
						unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				
				// サーバー通信の結果を受け取る
				int resultType = 
					intent.getIntExtra("server_result", 1);

				// Success records the login and at once sends the pending reset-mail request for
				// mButtonView. That call registers a new receiver, because this one was just set
				// to null.
				switch (resultType) {
				case 0:
					IHighwayLog.i(TAG, " ログイン成功");
					IHighwayPreferences.setLoginStatus(TrafficTextInfoRainActivity.this.getParent(), true);
					sendResetMailSettingToServer(mButtonView);
					mNotLoginFlag = false;
					break;
				default:
					IHighwayLog.i(TAG, " ログイン失敗");
					// Auto-login is turned off, so the next click goes to the my-route screen
					// instead of trying the saved credentials again.
					IHighwayPreferences.setAutoLoginPrefs(TrafficTextInfoRainActivity.this.getParent(), false);
					mNotLoginFlag = true;
					String msg = "";
					IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
					
					if (mDataStore.mPostResult.reason != null 
							&& !"".equals(mDataStore.mPostResult.reason)) {
						// サーバーメッセージを設定
						msg = mDataStore.mPostResult.reason;
						// サーバーメッセージリセット
						mDataStore.mPostResult.reason = "";
					} else {
						msg = TrafficTextInfoRainActivity.this.getString(R.string.myroute_user_login_fail_msg);
					}
					Toast.makeText(TrafficTextInfoRainActivity.this.getParent(),
							 msg, Toast.LENGTH_LONG).show();

					// マイルートトップに転送
					Intent intent2 = new Intent(TrafficTextInfoRainActivity.this.getParent(), MyRouteTopActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					intent2.putExtra("not_login_flag", true);
					((ParentTabActivity) TrafficTextInfoRainActivity.this.getParent()).startChildActivity("MyRouteTopActivity", intent2);
					
				    break;
				}
			}
		}
	}
	
	/**
	 * 自動ログイン設定
	 */
	private void sendAutoLoginSettingToServer() {
        // Fills the shared mMyrouteLoginInfo with the command and the saved email and password,
        // then shows the login progress. It then starts a thread that registers the receiver for
        // the auto-login action and sends the request. The login data is written before the thread
        // starts, so it is in the data store when serverRequest runs.
        IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
        
        // 処理コマンド
        mDataStore.mMyrouteLoginInfo.rm = "login";
        // ログイン設定
        mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(this.getParent());
        mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(this.getParent());
		// プログレスダイアログを表示する
		showDialog(DLG_LOGIN_PROGRESS);
		
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
		        IHighwayLog.d(TAG, "  --自動ログイン要求!!");
		
				// The receiver and the server interface are created only when their fields are
				// null and are reused otherwise; the receiver field is nulled whenever it is
				// unregistered.
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				
				IntentFilter filter = new IntentFilter();
	    		filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
	    		// Registered before the request is sent, so the reply broadcast cannot arrive
	    		// before anyone listens for it.
	    		TrafficTextInfoRainActivity.this.getParent().registerReceiver(mServerResultReceiver, filter);
	    		
	    		////////////////////////////////////////////////////////////////////////////////////////
				// サーバーからデータを取得する
	    		////////////////////////////////////////////////////////////////////////////////////////
	    		
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(
					TrafficTextInfoRainActivity.this.getParent(), 
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
	    	}
		};
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	/**
	 * 再開メール再設定
	 */
	private void sendResetMailSettingToServer(Button btn) {
        // Looks up btn in mResetMailButton, copies the road id and serial into
        // mDataStore.mResetMail and shows the send progress. A worker thread then registers the
        // receiver for the reset-mail action and sends the request. btn must come from
        // createResetMailButton in the current build, because the looked-up entry is used without
        // a null check.
        IHighwayLog.d(TAG, "sendResetMailSettingToServer");
        
        ClosedInfo resetMailInfo = this.mResetMailButton.get(btn);
        
        mDataStore.mResetMail.ln = resetMailInfo.roadId;
        mDataStore.mResetMail.serial = resetMailInfo.serial;

        IHighwayLog.d(TAG, "roadid = " + resetMailInfo.roadId);
        IHighwayLog.d(TAG, "serial = " + resetMailInfo.serial);
        
		// プログレスダイアログを表示する
		showDialog(DLG_REQUEST_SERVER_PROGRESS);
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
		        IHighwayLog.d(TAG, "run");
		
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				
				IntentFilter filter = new IntentFilter();
	    		filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
	    		// Same order as the login flow: register first, then request.
	    		TrafficTextInfoRainActivity.this.getParent().registerReceiver(mServerResultReceiver, filter);
	    		
	    		////////////////////////////////////////////////////////////////////////////////////////
				// サーバーからデータを取得する
	    		////////////////////////////////////////////////////////////////////////////////////////
	    		
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(
					TrafficTextInfoRainActivity.this.getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
				
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
	    	}
		};
		mThread = new Thread(runnable);
		// mThread keeps only the last started thread, and nothing here waits on it.
		mThread.start();
	}
	
	/**
	 * 通行止め再開メール再設定結果：OKボタン
	 */
	private final DialogInterface.OnClickListener mRecvMailSetClickListener = 
		new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Removes the success dialog on OK, so the next successful result builds a new one
			// through onCreateDialog.
			IHighwayLog.d(TAG, "onClick RecvMailSet OK");
			
			if (which == AlertDialog.BUTTON_POSITIVE) {
				IHighwayLog.d(TAG, " OK Clicked.");
				// 結果ダイアログ消去
				removeDialog(DLG_RESULT_RECV_MAIL_SET);
			}
		}
	};
}
