/*
 * Shows the winter traffic-restriction text for one area and lets the user request a reset mail
 * for a road closure. onCreate reads the area ID and builds a vertical list of headings, road
 * names, details and closure buttons from the shared data store's traffic map. A reset-mail click
 * either sends the request at once, tries an auto-login first, or sends the user to the MyRoute
 * login screen and resends on return. Server requests run on a worker thread, and results come
 * back as broadcasts to one shared receiver that is unregistered once a result or a cancel
 * arrives.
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
import java.util.List;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * 冬用交通規制情報テキスト表示アクティビティクラス.
 *
 */
public class TrafficTextInfoWinterActivity extends Activity
	implements DialogInterface.OnCancelListener {

	/**
	 * ログ用タグ文字列.
	 */
	private static final String TAG = "TrafficTextInfoWinterActivity";

	  /** サーバ取得ダイアログID */
	private static final int DLG_REQUEST_SERVER_PROGRESS = 1;
	  /** リセットメール成功ダイアログ */
	private static final int DLG_RESULT_RECV_MAIL_SET = 2;
    /** ログインダイアログ */
    private static final int DLG_LOGIN_PROGRESS = 4;

	/**
	 * Margins in dp, multiplied by mDip before use; on a density of 2.0, MARGIN_VALUE10 becomes 20
	 * px and MARGIN_VALUE6 becomes 12 px.
	 */
	private static final int MARGIN_VALUE10 = 10;
	private static final int MARGIN_VALUE6 = 6;
	private static final int MARGIN_VALUE2 = 2;

    /**
     * サーバからのデータ取得結果レシーバクラス.
     */
    private class ServerResultReceiver
    extends BroadcastReceiver
    {
	  	/**
		 * サーバからの取得結果処理
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles both server actions this screen registers for, reset-mail setting and
			// auto-login, choosing the branch by the intent's action; the result code comes from
			// the "server_result" extra, which defaults to 1 when absent.
			IHighwayLog.d(TAG, "onReceive");

			IHighwayLog.d(TAG, "action = " + intent.getAction());
			// Reset-mail result: the progress dialog is removed and the receiver unregistered
			// before the code is examined, so each request gets exactly one result.
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(intent.getAction())) {
				// リセットメール設定結果受信

				// サーバーデータ取得APIからの取得結果を取得
				int result = 1;

				// プログレスダイアログを消す
				removeDialog(DLG_REQUEST_SERVER_PROGRESS);

				// データレシーバの解除
				if (null != mServerResultReceiver) {
					// The receiver is registered on the parent activity, so it must be
					// unregistered there too; the field is cleared so the next request creates and
					// registers a fresh registration.
					getParent().unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}

				// Code 0 shows the success dialog; every other code picks a local message and ends
				// in a toast.
				result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				if (result == 0) {
					// リセットメール設定結果表示
					showDialog(DLG_RESULT_RECV_MAIL_SET);
					return;
				} else {
					// The message chosen by the switch below is only a fallback, because a
					// non-empty server reason replaces it.
					String message = null;

					// 情報が取得できなかった場合
					switch (result) {
					// Codes 1 and 4 share the same local message; 3 uses the network message and
					// any other code the internal-error message.
					case 1:
						// 失敗
						IHighwayLog.e(TAG, "downroad fail");
						message = getString(R.string.traff_reset_mail_setting_fail);
						break;
					case 3:
						// 通信エラー
						IHighwayLog.e(TAG, "network fail");
						message = getString(R.string.ihighway_fail_download_network);
						break;
                    // Code 4 marks the user logged out and raises mNotLoginFlag, so after a login
                    // on the MyRoute screen onResume resends the reset mail for the same button.
                    case 4:
                        // 失敗(ログイン画面へ行かせる)
                        IHighwayLog.e(TAG, "not login");
						message = getString(R.string.traff_reset_mail_setting_fail);
						mNotLoginFlag = true;

                        // ログイン状態を変更する
                        IHighwayPreferences.setLoginStatus(getParent(), false);
                        // CLEAR_TOP and the not_login_flag extra go to the MyRoute screen, which
                        // is started as a child of the hosting ParentTabActivity rather than as a
                        // separate activity.
                        Intent mainIntent = new Intent(getParent(), MyRouteTopActivity.class);
                        mainIntent
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
                        mainIntent.putExtra("not_login_flag", true);
                        ((ParentTabActivity) getParent()).startChildActivity("MyRouteTopActivity", mainIntent);
                        break;

					default:
						// 致命的なエラー
						IHighwayLog.e(TAG, "internal error");
						message = getString(R.string.ihighway_fail_download_internal);
						break;
					}
					// POSTからのメッセージを表示
					IHighwayLog.d(TAG, "サーバメッセージ = "
							+ mDataStore.mPostResult.reason);
					// A non-empty server reason in mPostResult overrides the local message,
					// whatever the result code was.
					if (mDataStore.mPostResult.reason != null && !"".equals(mDataStore.mPostResult.reason)) {
						message = mDataStore.mPostResult.reason;
						// 1回表示したら、その文字列は消す
						mDataStore.mPostResult.reason = "";
					}
					// エラーを表示
					Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();
					// The toast is shown even in the code-4 case, after the navigation to the
					// login screen has been started.
					return;
				}
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())) {
                // 自動ログイン処理
                removeDialog(DLG_LOGIN_PROGRESS);

                // データレシーバの解除
                if (null != mServerResultReceiver) {
                    getParent().unregisterReceiver(mServerResultReceiver);
                    mServerResultReceiver = null;
                }

                // Auto-login result; 0 means success and anything else, including a missing extra,
                // is a failure.
                int result = intent.getIntExtra("server_result", 1);
                if (result == 0) {
                    // 自動ログインに成功
                    IHighwayLog.i(TAG, " ログイン成功");
                    IHighwayPreferences.setLoginStatus(getParent(), true);
                    // On success the reset mail is sent for mButtonView, the button the user
                    // tapped before the login was needed, so the original request goes on without
                    // another tap.
                    sendResetMailSettingToServer(mButtonView);
                    mNotLoginFlag = false;
                } else {
                    // 自動ログインに失敗
                    IHighwayLog.i(TAG, " ログイン失敗");
                    // A failed auto-login turns off the auto-login preference, so the next
                    // reset-mail tap goes straight to the login screen instead of retrying.
                    IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
                    mNotLoginFlag = true;
                    String message = getString(R.string.myroute_user_login_fail_msg);
                    // サーバーメッセージの表示
                    IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
                    if (mDataStore.mPostResult.reason != null && !"".equals(mDataStore.mPostResult.reason)) {
                        message = mDataStore.mPostResult.reason;
                        // 1回表示したら、その文字列は消す
                        mDataStore.mPostResult.reason = "";
                    }
                    Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();
                    // ログインページに遷移
                    Intent mainIntent = new Intent(getParent(), MyRouteTopActivity.class);
                    // Same navigation as the code-4 case; with mNotLoginFlag raised, onResume
                    // resends the reset mail once the user has logged in.
                    mainIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
                    mainIntent.putExtra("not_login_flag", true);
                    ((ParentTabActivity) getParent()).startChildActivity("MyRouteTopActivity", mainIntent);
                }
            }
		}
    }

    /** サーバーデータ受信 */
    private ServerResultReceiver mServerResultReceiver = null;

	/**
	 * Closure button size in dp, scaled by mDip; at density 2.0 a button is 250 x 80 px.
	 */
	private static final int BUTTON_WIDTH = 125;
	private static final int BUTTON_HEIGHT = 40;

    /** iHWデータストア. */
    private IHighwayDataStore mDataStore = null;
    /** 交通情報マップ */
    private Map<String, Object> mTrafficInfoMap = null;

    /**
     * Display density, read in onCreate; every dp value in this class is multiplied by it, so it
     * must be set before addTextView runs.
     */
    private float mDip = 0;

    /**
     * Road line ID and serial for one reset-mail button, stored per button in mResetMailButton and
     * copied into the data store when the request is sent.
     */
    private class ClosedInfo {
    	public String roadId = null;
    	public String serial = null;
    }

    /** レイアウト */
    private LinearLayout mTrafficLayout = null;

	/** ボタンビュー */
	private Button mButtonView = null;
    // ログインフラグ
    private Boolean mNotLoginFlag = false;

    /** リセットメールボタン */
    private Button mResetMailButtonTmp = null;
    /** 作業状況ボタン.  */
    private WorkStateButton mWorkStateButton = null;
    /** 接続IC案内ボタン.  */
    private Button mConnectIcInfoButton = null;
    /** リセットメールボタンと通行止め情報のマップ */
    private HashMap<Button, ClosedInfo> mResetMailButton = null;

    /** 通行止めフラグ. */
    private boolean mClosedFlag = false;

    /** 自画面のタイトル文字列. */
    private String mTopTitle = null;

	/** 冬期交通規制情報配列リスト */
	private IHighwayUtils.Restriction[] trafficKindList = IHighwayUtils.winter_restrictions;

    // ダイアログ関連
    /** 進捗ダイアログ. */
    private ProgressDialog mProgressDlg = null;
    /** アラートダイアログ. */
	private AlertDialog mAlertDlgResult = null;
	/** サーバ要求のためのスレッド. */
	private Thread mThread = null;
  	// サーバIF
  	private IHighwayServerIf mServerIf = null;
  	/**
  	 * ID of the dialog most recently built by onCreateDialog; onCancel uses it to decide which
  	 * progress dialog to remove.
  	 */
  	private int mDialogId = -1;

  	/** エリアID. */
  	private int mAreaId = -1;

    /**
     * Setup: an intent without an "AREA" extra, or with -1, finishes the screen at once. The
     * content list is built only when IHighwayUtils.getResultByTrafficInfo() is not 3; in that
     * case even the no-information text is not added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IHighwayLog.d(TAG, "onCreate");

        setContentView(R.layout.traffic_text_winter);

        // データストアの取得
        mDataStore = IHighwayDataStore.getInstance();

        // 自画面のタイトル文字列を取得.
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");


        // パラメータよりエリアIDを取得
        mAreaId = getIntent().getIntExtra("AREA", -1);
        // The area ID selects both the update-time text and the traffic map in the shared data
        // store.
        IHighwayLog.d(TAG, "AREA ID = " + mAreaId);
        // パラメータが不正な場合
        if (-1 == mAreaId) {
            IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = " + mAreaId);
            finish();
            return;
        }

        // 最終更新時刻表示
        TextView updateTimeText = (TextView)findViewById(R.id.kisei_update_time);
        // getTrafficInfoArea may return null, in which case the update-time text keeps its layout
        // default.
        TrafficInfoJSON.TrafficInfoArea trafficArea = mDataStore.mTrafficInfoJSON.getTrafficInfoArea(mAreaId);
        if (trafficArea != null) {
        	updateTimeText.setText(trafficArea.updated);
        }

        // 表示マップ関係の取得
        mTrafficInfoMap = mDataStore.mTrafficInfoJSON.getInAreaMap(mAreaId);

        // dip の取得
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// density is the dp-to-px factor, for example 1.5 or 2.0, used for all margins and button
		// sizes below.
		mDip = outMetrics.density;

		// レイアウトの取得
		mTrafficLayout = (LinearLayout)findViewById(R.id.traffic_text_winter_linear_layout);

        // 情報なし以外の場合
        if (3
        		!= IHighwayUtils.getResultByTrafficInfo()) {
        	// 交通表示情報の設定
        	addTextView();
        }

    }

    @Override
	protected void onStart() {
		super.onStart();

        IHighwayLog.d(TAG, "onStart");

	}

    /**
     * Each time the screen comes to the front it updates the tab title, disables the reload
     * button, and resends a pending reset mail if the user is now logged in.
     */
    @Override
    protected void onResume() {
        super.onResume();

        IHighwayLog.d(TAG, "onResume");

        // The title and reload broadcasts are sent on every resume, so the tab shows this screen's
        // title and state again after returning from another tab child.
        Intent intent = new Intent();
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intent);

        // ここでリロードを押せなくしておく
        Intent intentReload = new Intent();
        intentReload.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        sendBroadcast(intentReload);

        if(IHighwayPreferences.isLoginStatus(this) == true) {
            IHighwayLog.d(TAG, "ログインフラグ ON");
        }

        // Resends only when both the login status is set and mNotLoginFlag shows that a reset mail
        // was waiting for a login.
        if((IHighwayPreferences.isLoginStatus(this) == true)) {
            // 未ログインから戻った場合はリセットメール設定を送信
            if(mNotLoginFlag == true) {
                sendResetMailSettingToServer(mButtonView);
            }
        }
        // Cleared on every resume, so a pending request is retried at most once and a later resume
        // does not send it again.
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
	 * Walks trafficKindList in its order and, for each restriction present in the traffic map,
	 * adds a coloured heading, its road entries and a divider. When the map is null or none of the
	 * restrictions is present, only the no-information text is added.
	 */
	private void addTextView() {
		IHighwayLog.d(TAG, "addTextView()");

		// The map is rebuilt on each call, so only reset-mail buttons from the current list can be
		// resolved later.
		mResetMailButton = new HashMap<Button, ClosedInfo>();

		boolean flag = false;
		//パラメータチェック
		if (mTrafficInfoMap != null) {
			for (IHighwayUtils.Restriction restriction : trafficKindList) {
				// The tag is lowercased before the map lookup, so the map keys are expected in
				// lowercase.
				String trafficTag = restriction.getTag().toLowerCase();
				String trafficKind = restriction.getName();
				int trafficColor = restriction.getColor();

				if (mTrafficInfoMap.containsKey(trafficTag)) {
					List<TrafficInfoJSON.Road> targetRoadList = null;
					boolean isRamp = false;
					// 通行止めの場合
					if (IHighwayUtils.isEqualStr(trafficTag, "closed")) {
						// The value type in the map depends on the tag, so each branch casts to
						// its own model class.
						TrafficInfoJSON.Closed closed = (TrafficInfoJSON.Closed)mTrafficInfoMap.get(trafficTag);

						targetRoadList = closed.roadList;

				        // Makes addTrafficRoadInfo add closure buttons below each item; the flag
				        // is cleared again after this section's divider, so other sections never
				        // get buttons.
				        mClosedFlag = true;

					} else if (IHighwayUtils.isEqualStr(trafficTag, "ramp")) {
						// Ramp data is grouped by road, then by IC, then by info, so it is added
						// here with addRampRoadInfo and isRamp skips the shared road-list output
						// below.
						TrafficInfoJSON.Ramp closed = (TrafficInfoJSON.Ramp)mTrafficInfoMap.get(trafficTag);
						List<TrafficInfoJSON.RampRoad> rampRoadList = closed.rampRoadList;

						// 交通種別の表示
						addTrafficKindView(trafficKind, trafficColor);
						// ランプ規制情報の表示
						addRampRoadInfo(rampRoadList);

						// The heading was already added in this branch; without this flag it would
						// be added a second time along with the road list.
						isRamp = true;
			        } else if (IHighwayUtils.isEqualStr(trafficTag, "snowChain")) {
						TrafficInfoJSON.SnowChain sc = (TrafficInfoJSON.SnowChain)mTrafficInfoMap.get(trafficTag);

						targetRoadList = sc.roadList;

			        } else if (IHighwayUtils.isEqualStr(trafficTag, "snowTires")) {

						// スタッドレスタイヤ装着
						TrafficInfoJSON.SnowTires st = (TrafficInfoJSON.SnowTires)mTrafficInfoMap.get(trafficTag);
						targetRoadList = st.roadList;

			        } else if (IHighwayUtils.isEqualStr(trafficTag, "snowPlow")) {
						// 除雪作業
						TrafficInfoJSON.SnowPlow sp = (TrafficInfoJSON.SnowPlow)mTrafficInfoMap.get(trafficTag);
						targetRoadList = sp.roadList;

			        } else if (IHighwayUtils.isEqualStr(trafficTag, "antifreeze")) {
			        	// 防雪散布
						TrafficInfoJSON.Antifreeze af = (TrafficInfoJSON.Antifreeze)mTrafficInfoMap.get(trafficTag);
						targetRoadList = af.roadList;

			        } else {
			        	// A tag present in the map but handled by no branch adds nothing and does
			        	// not count towards flag.
			        	continue;
			        }
					// Every non-ramp branch set targetRoadList, so the heading and road list are
					// added in the same order for each restriction.
					if (!isRamp) {
						// 交通種別表示
						addTrafficKindView(trafficKind, trafficColor);
						// 規制情報の表示
						addTrafficRoadInfo(targetRoadList);
					}

					// 区切り線の表示
					ImageView dividerLineLayout = (ImageView) View.inflate(this, R.layout.divider_horizontal, null);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Each handled restriction ends with a divider placed 2 dp below it, so
					// sections stay separate even when they are empty.
					params2.setMargins(0, (int)(MARGIN_VALUE2 * mDip), 0, 0);
					mTrafficLayout.addView(dividerLineLayout, params2);

	                mClosedFlag = false;
					// フラグ設定
					flag = true;
				}
			}
		}
		// フラグが一つも立ってない場合
		if (!flag) {
			// 情報なし表示
			addNoTrafficInfoView();
		}
	}

	/**
	 * Adds one grey line telling the user there is no winter information, with the same 10/6/10 dp
	 * margins as a restriction heading.
	 */
	private void addNoTrafficInfoView() {
		IHighwayLog.d(TAG, "addNoTrafficInfoView");

		TextView noWinterTrafficText = new TextView(this);
		noWinterTrafficText.setGravity(Gravity.CENTER_VERTICAL);
		noWinterTrafficText.setText(getString(R.string.traffic_no_winter_traffic_info));
		noWinterTrafficText.setTextColor(getResources().getColor(R.color.not_data_gray));
		noWinterTrafficText.setBackgroundColor(Color.WHITE);
		noWinterTrafficText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int)(MARGIN_VALUE10 * mDip)
				, (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mTrafficLayout.addView(noWinterTrafficText, params);
	}
	/**
	 * Adds a restriction heading in bold monospace, coloured with that restriction's colour.
	 */
	private void addTrafficKindView(String trafficKind, int trafficColor) {
		IHighwayLog.d(TAG, "addTrafficKindView");
		IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
		IHighwayLog.d(TAG, "color = " + trafficColor);

		TextView noWinterTrafficText = new TextView(this);
		noWinterTrafficText.setGravity(Gravity.CENTER_VERTICAL);
		noWinterTrafficText.setText(trafficKind);
		noWinterTrafficText.setTextColor(trafficColor);
		noWinterTrafficText.setBackgroundColor(Color.WHITE);
		noWinterTrafficText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		noWinterTrafficText.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int)(MARGIN_VALUE10 * mDip)
				, (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mTrafficLayout.addView(noWinterTrafficText, params);
	}
	/**
	 * Adds a road name prefixed with "▼ " in blue, indented 27 dp, so it sits between the heading
	 * at 10 dp and the details at 44 to 58 dp.
	 */
	private void addTrafficRoadView(String trafficRoad) {

		IHighwayLog.d(TAG, "addTrafficRoadView");
		IHighwayLog.d(TAG, "trafficRoad = " + trafficRoad);

		TextView noWinterTrafficText = new TextView(this);
		noWinterTrafficText.setGravity(Gravity.CENTER_VERTICAL);
		noWinterTrafficText.setText("▼ " + trafficRoad);
		noWinterTrafficText.setTextColor(getResources().getColor(R.color.dodger_blue));
		noWinterTrafficText.setBackgroundColor(Color.WHITE);
		noWinterTrafficText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int)(27 * mDip)
				, (int)(MARGIN_VALUE2 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mTrafficLayout.addView(noWinterTrafficText, params);
	}
	/**
	 * For each road, adds its name and then, for each info entry, its non-empty title, detail,
	 * direction and reason. This method expects roadList and each road's info list to be non-null.
	 */
	private void addTrafficRoadInfo(
			List<TrafficInfoJSON.Road> roadList) {

		IHighwayLog.d(TAG, "addTrafficRoadInfo");

		// Title is indented 44 dp; detail, direction and reason are indented 58 dp so they read as
		// children of the title, and the reason is shown in red.
		for (int i = 0; i < roadList.size(); i++) {
			TrafficInfoJSON.Road ro = roadList.get(i);
			//道路別に集計
			addTrafficRoadView(ro.getRoadName());

			List<TrafficInfoJSON.Info> info = ro.getInfo();
			//道路毎
			for (int j = 0; j < info.size(); j++) {
				TrafficInfoJSON.Info in = info.get(j);

				if (!TextUtils.isEmpty(in.title)) {
					addTrafficDetailView(in.title, Color.BLACK, 44);
				}
				if (!TextUtils.isEmpty(in.detail)) {
					addTrafficDetailView(in.detail, Color.BLACK, 58);
				}
				if (!TextUtils.isEmpty(in.direction)) {
					addTrafficDetailView(in.direction, Color.BLACK, 58);
				}
				if (!TextUtils.isEmpty(in.reason)) {
					addTrafficDetailView(in.reason, Color.RED, 58);
				}
				//交通種別：通行止めの場合
				if (mClosedFlag) {

					// Only the closure section gets buttons: each of the three is added only if
					// its create method returns non-null, and when all three return null an empty
					// button row is still added.
					List<Button> buttons = new ArrayList<Button>();

					Button button = createResetMailButton(in);
					if (null != button) buttons.add(button);

					button = createWorkStateButton(in);
					if (null != button) buttons.add(button);

					button = createConnectIcInfoButton(in);
					if (null != button) buttons.add(button);

					addClosedButtons(buttons);
				}
			}
		}
	}
	/**
	 * Same detail layout as addTrafficRoadInfo, but for ramps, which are grouped by IC and never
	 * get closure buttons.
	 */
	private void addRampRoadInfo(
			List<TrafficInfoJSON.RampRoad> rampRoadList) {

		IHighwayLog.d(TAG, "addRampRoadInfo");

		// A null list, a road without ICs and an IC without info are each skipped; a road whose IC
		// list is null gets no name line either.
		if (rampRoadList == null) return;

		//道路毎の集計結果
		for (TrafficInfoJSON.RampRoad ro : rampRoadList) {

			if (ro.ic == null) continue;

			//道路別に集計
			addTrafficRoadView(ro.roadName);

			//道路毎
			for (TrafficInfoJSON.Ic ic : ro.ic) {

				if (ic.info == null) continue;

				for(TrafficInfoJSON.Info in : ic.info) {

					if (!TextUtils.isEmpty(in.title))
						addTrafficDetailView(in.title, Color.BLACK, 44);

					if (!TextUtils.isEmpty(in.detail))
						addTrafficDetailView(in.detail, Color.BLACK, 58);

					if (!TextUtils.isEmpty(in.direction))
						addTrafficDetailView(in.direction, Color.BLACK, 58);

					if (!TextUtils.isEmpty(in.reason))
						addTrafficDetailView(in.reason, Color.RED, 58);
				}
			}
		}
	}
	/**
	 * Adds one detail line; marginLeft is in dp, so 58 becomes 116 px at density 2.0.
	 */
	private void addTrafficDetailView(String trafficDetail, int color, int marginLeft) {

		IHighwayLog.d(TAG, "addTrafficDetailView");
		IHighwayLog.d(TAG, "trafficDetail = " + trafficDetail);

		TextView noWinterTrafficText = new TextView(this);
		noWinterTrafficText.setGravity(Gravity.CENTER_VERTICAL);
		noWinterTrafficText.setText(trafficDetail);
		noWinterTrafficText.setTextColor(color);
		noWinterTrafficText.setBackgroundColor(Color.WHITE);
		noWinterTrafficText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.setMargins((int)(marginLeft * mDip)
				, 0, (int)(MARGIN_VALUE10 * mDip), 0);
		mTrafficLayout.addView(noWinterTrafficText, params);
	}

	/**
	 * Puts the given buttons in an AutoWrapRelativeLayout and adds it, indented 58 dp to line up
	 * with the details, with a 10 dp bottom margin before the next item.
	 */
	private void addClosedButtons(List<Button> listButton) {

		IHighwayLog.d(TAG, "addClosedButtons");

        AutoWrapRelativeLayout buttonLayout = new AutoWrapRelativeLayout(this);

		for (Button b : listButton) {
	        buttonLayout.addView(b);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins((int)(58 * mDip)
				, 0, (int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE10 * mDip));
		mTrafficLayout.addView(buttonLayout, params);
	}

	/**
	 * Created only when the info has a non-empty URL, which is kept as the button's tag; no click
	 * listener is set here.
	 */
	private Button createWorkStateButton(TrafficInfoJSON.Info in) {
        if((in.url!=null)&&(!"".equals(in.url))){
            mWorkStateButton = new WorkStateButton(this);
            this.mWorkStateButton.setText(getString(R.string.traff_work_state));
            mWorkStateButton.setBackgroundResource(R.drawable.btn_closed_info);
            mWorkStateButton.setWidth((int)(BUTTON_WIDTH * mDip));
            mWorkStateButton.setHeight((int)(BUTTON_HEIGHT * mDip));
            // The negative horizontal padding of 20 dp on each side gives the button text more
            // room than the 125 dp width would otherwise allow.
            mWorkStateButton.setPadding((int)(-2 * MARGIN_VALUE10 * mDip), 0, (int)(-2 * MARGIN_VALUE10 * mDip), 0);
            mWorkStateButton.setTag(in.url);
            mWorkStateButton.setId(R.id.work_state_button);
            return this.mWorkStateButton;
        } else {
        	return null;
        }
	}

	/**
	 * Created only when both the line ID and serial are present; the button is registered in
	 * mResetMailButton so a click can find its road data later.
	 */
	private Button createResetMailButton(TrafficInfoJSON.Info in) {
        if((in.lineID!=null)&&(in.serialID!=null)){
            ClosedInfo resetMailInfo = new ClosedInfo();
            resetMailInfo.roadId = in.lineID;
            resetMailInfo.serial = in.serialID;

            IHighwayLog.d(TAG, "roadid = " + resetMailInfo.roadId);
            IHighwayLog.d(TAG, "serial = " + resetMailInfo.serial);
            mResetMailButtonTmp = new Button(this);
            mResetMailButtonTmp.setText(getString(R.string.traff_reset_mail));
            mResetMailButtonTmp.setBackgroundResource(R.drawable.btn_reset_mail);
            mResetMailButtonTmp.setOnClickListener(mResetMailListener);
            mResetMailButtonTmp.setWidth((int)(BUTTON_WIDTH * mDip));
            mResetMailButtonTmp.setHeight((int)(BUTTON_HEIGHT * mDip));
            mResetMailButtonTmp.setPadding((int)(-2 * MARGIN_VALUE10 * mDip), 0, (int)(-2 * MARGIN_VALUE10 * mDip), 0);
            mResetMailButtonTmp.setId(R.id.reset_mail_button);
            // The Button object itself is the key, so two buttons with the same IDs still map to
            // their own entries.
            mResetMailButton.put(mResetMailButtonTmp, resetMailInfo);
            return mResetMailButtonTmp;
        } else {
        	return null;
        }
	}


	/**
	 * Created only when onConnectFlag() is true and a serial is present; the serial is kept as the
	 * tag and appended to the IC guide URL on click.
	 */
	private Button createConnectIcInfoButton(TrafficInfoJSON.Info in) {
        if((in.onConnectFlag() == true) && (in.serialID!=null)){
            mConnectIcInfoButton = new Button(this);
            mConnectIcInfoButton.setText(getString(R.string.traffic_connect_ic_info_button));
            mConnectIcInfoButton.setBackgroundResource(R.drawable.btn_default2);
            mConnectIcInfoButton.setOnClickListener(mConnectIcInfoListener);
            mConnectIcInfoButton.setWidth((int)(BUTTON_WIDTH * mDip));
            mConnectIcInfoButton.setHeight((int)(BUTTON_HEIGHT * mDip));
            mConnectIcInfoButton.setPadding((int)(-2 * MARGIN_VALUE10 * mDip), 0, (int)(-2 * MARGIN_VALUE10 * mDip), 0);
            mConnectIcInfoButton.setTag(in.serialID);
            mConnectIcInfoButton.setId(R.id.connect_ic_info_button);
            return mConnectIcInfoButton;
        } else {
        	return null;
        }
	}
 	/**
  	 * リセットメール登録リスナ.
  	 */
  	private View.OnClickListener mResetMailListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			IHighwayLog.d(TAG, "onClick:ResetMailListener");

			// The tapped button is kept because the request may be sent later, after an auto-login
			// result or on return from the login screen.
			mButtonView = (Button)v;

			// Raised before the login check and cleared only when the mail is sent at once, so the
			// auto-login and login-screen paths leave the request pending.
			mNotLoginFlag = true;

            // ログインしているか？
            if (IHighwayPreferences.isLoginStatus(getParent()) == true) {
                // ログイン済み
                // サーバーにリセットメール設定を送信
                sendResetMailSettingToServer((Button)v);
                mNotLoginFlag = false;
            } else {
                // Not logged in: tries auto-login when that preference is on, otherwise opens the
                // MyRoute login screen with the not_login_flag extra.
                if (IHighwayPreferences.isAutoLoginPrefs(getParent()) == true) {
                    // 自動ログインにチャレンジ!!
                    sendAutoLoginSettingToServer();
                } else{
                    // 自動ログインしていないならログインページへ持っていく
                    Intent mainIntent = new Intent(getParent(), MyRouteTopActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
                    mainIntent.putExtra("not_login_flag", true);
                    ((ParentTabActivity) getParent()).startChildActivity("MyRouteTopActivity", mainIntent);
                }
            }
  		}
  	};

 	/**
  	 * 接続IC案内リスナ.
  	 */
  	private View.OnClickListener mConnectIcInfoListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			IHighwayLog.d(TAG, "onClick:ConnectIcInfoListener");

	        // リンクを開く
	        String Url = "https://road-portal.example/SPAP/cgi/connect_ic.cgi?serial=" + v.getTag().toString();
	        // Opens the IC guide page for this button's serial in an external viewer via
	        // ACTION_VIEW.
	        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(Url));
	        startActivity(intent);
  		}
  	};

    /**
     * リセットメール設定をサーバーへ送信するメソッド.
     */
    private void sendResetMailSettingToServer(Button button)
    {
        // Copies the button's ClosedInfo into the data store's reset-mail request, shows the
        // progress dialog and sends the request on a new thread. The button must come from the
        // current mResetMailButton map, because the lookup result is used without a null check.
        IHighwayLog.d(TAG, "sendResetMailSettingToServer");

		ClosedInfo info = mResetMailButton.get(button);
		mDataStore.mResetMail.ln = info.roadId;
		mDataStore.mResetMail.serial = info.serial;

        IHighwayLog.d(TAG, "roadid = " + info.roadId);
        IHighwayLog.d(TAG, "serial = " + info.serial);

        // Progressダイアログの表示準備
        showDialog(DLG_REQUEST_SERVER_PROGRESS);

        // The receiver is registered before serverRequest is called, so the result broadcast
        // cannot arrive before anything is listening for it.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IHighwayLog.d(TAG, "run");

                // The same receiver object serves both actions; the filter registered here allows
                // only the reset-mail action.
                if (null == mServerResultReceiver) {
                    mServerResultReceiver = new ServerResultReceiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
                getParent().registerReceiver(mServerResultReceiver, filter);

                IHighwayLog.d(TAG, "サーバデータ取得開始");
                // サーバーデータの取得
                if (null == mServerIf) {
                    mServerIf = new IHighwayServerIf();
                }
                mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
                IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        // スレッドの生成・起動
        mThread = new Thread(runnable);
        // Each call starts a new thread and replaces mThread; the server interface object in
        // mServerIf is reused between calls.
        mThread.start();

    }

    /**
     * 自動ログイン設定をサーバーへ送信するメソッド.
     */
    private void sendAutoLoginSettingToServer()
    {
        // Fills the shared login request with the stored e-mail and password, shows the login
        // progress dialog and sends the request on a new thread, so the result reaches
        // ServerResultReceiver under the auto-login action.
        IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");

        // The request fields are set before the thread starts, so the server interface reads a
        // complete request.
        mDataStore.mMyrouteLoginInfo.rm = "login";
        mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent());
        mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent());
        // Progressダイアログの表示準備
        showDialog(DLG_LOGIN_PROGRESS);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IHighwayLog.d(TAG, "  --自動ログイン要求!!");

                if (null == mServerResultReceiver) {
                    mServerResultReceiver = new ServerResultReceiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
                // Registered only for the auto-login action; on success the receiver then calls
                // sendResetMailSettingToServer, which registers the receiver again for the
                // reset-mail action.
                getParent().registerReceiver(mServerResultReceiver, filter);

                IHighwayLog.d(TAG, "サーバデータ取得開始");
                // サーバーデータの取得
                if (null == mServerIf) {
                    mServerIf = new IHighwayServerIf();
                }
                mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
                IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        // スレッドの生成・起動
        mThread = new Thread(runnable);
        mThread.start();
    }

	/**
	 * リセットメールダイアログ OKボタンリスナ.
	 */
	private final DialogInterface.OnClickListener mRecvMailSetClickListener = new DialogInterface.OnClickListener() {
		// Closes the success dialog when OK is tapped; removeDialog rather than dismiss makes the
		// next showDialog build a fresh dialog.
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {

			IHighwayLog.d(TAG, "onClick RecvMailSet OK");

			if (whichButton == DialogInterface.BUTTON_POSITIVE) {
				IHighwayLog.d(TAG, " OK Clicked.");
				// ダイアログを消す
				removeDialog(DLG_RESULT_RECV_MAIL_SET);
			}
		}
	};

    /**
	 * Creates and returns a new {@link Dialog} to be managed by
	 * {@link Activity#showDialog(int)}.
	 * <p>
	 * 各種ダイアログの生成・設定.
	 *
	 * @param id
	 *            ダイアログID
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// Builds the dialog for each ID; showDialog calls this only when the dialog does not
		// already exist, and every ID here is removed with removeDialog, so it runs again for each
		// request.
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);

		// Recorded before the switch, so it is also updated for the success dialog and for unknown
		// IDs.
		mDialogId = id;

		switch (id) {
		case DLG_REQUEST_SERVER_PROGRESS:
			// プログレスダイアログの生成
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(
					getString(R.string.traff_reset_mail_sending));
			// Both progress dialogs are cancelable and send their cancel to onCancel, which also
			// stops the server request.
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;

		case DLG_RESULT_RECV_MAIL_SET:
			// 確認メッセージ
			AlertDialog.Builder dlg = new AlertDialog.Builder(getParent());
			dlg.setMessage(getString(R.string.traff_reset_mail_setting_ok));

			dlg.setPositiveButton(R.string.ihighway_ok, mRecvMailSetClickListener);

			// ダイアログ生成
			mAlertDlgResult = dlg.create();
			return mAlertDlgResult;

		case DLG_LOGIN_PROGRESS:
			// プログレスダイアログの生成
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(
					getString(R.string.myroute_user_login_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;

		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}
		// 該当するダイアログIDがなかった
		return super.onCreateDialog(id);
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

		// Runs when a progress dialog is cancelled: it cancels the server request and unregisters
		// the receiver so a late result is not handled, then removes the dialog.
		IHighwayLog.d(TAG, "onCancel");
		// 現在実行中のエンジンがあった場合は終了させる
		if (null != mServerIf) {
			mServerIf.cancelServerRequest();
		}
		// 既にサーバーレシーバが登録されている場合は解除しておく
		if (null != mServerResultReceiver) {
			// 登録されているレシーバのみ解除
			getParent().unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}

		// Chooses the dialog from mDialogId, the last one built, rather than from the dialog
		// argument.
		switch (mDialogId) {
		case DLG_REQUEST_SERVER_PROGRESS:
			// プログレスダイアログを消す
			removeDialog(DLG_REQUEST_SERVER_PROGRESS);
			// ログインダイアログも続けて消す
        case DLG_LOGIN_PROGRESS:
			// プログレスダイアログを消す
			removeDialog(DLG_LOGIN_PROGRESS);
			break;

		default:
			break;
		}
	}

}
