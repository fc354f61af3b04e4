/*
 * Shows the traffic conditions for one searched road and lets the user ask for a reset mail on
 * closed sections. onCreate reads the road name and the area and road IDs from the intent. When
 * the first-display extra is false, it starts a background thread that registers
 * ServerResultReceiver on the parent activity and asks IHighwayServerIf for data; the receiver
 * then builds the list when the matching broadcast arrives. When the extra is true, onResume draws
 * the list from data already held in IHighwayDataStore. Each reset-mail button maps to a
 * ClosedInfo, and tapping one sends the request, logs in automatically first, or opens the MyRoute
 * tab; mNotLoginFlag and mButtonView let onResume or the login reply pick the request up again.
 * All three server requests share one receiver field and one server interface, and every reply or
 * cancel unregisters that receiver.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * 検索結果交通情報表示画面クラス
 */
public class SearchTrafficInfoActivity extends Activity implements DialogInterface.OnCancelListener {

    /** このクラスのTAG */
    private static final String TAG = "SearchTrafficInfoActivity";
    /**プログレスダイアログ(地域・路線検索処理通信中)*/
    private static final int DLG_PROGRESS_SEARCHING = 1;
    /** 登録完了ダイアログ */
    private static final int DLG_RESULT_RECV_MAIL_SET = 2;
    /*** 通信用ダイアログ（リセットメール登録中） */
    private static final int DLG_REQUEST_SERVER_PROGRESS = 3;
    /*** 通信用ダイアログ（自動ログイン中） */
    private static final int DLG_LOGIN_PROGRESS = 4;

    /**
     * Holds the completion dialog that onCreateDialog builds for DLG_RESULT_RECV_MAIL_SET; it is
     * assigned there and returned.
     */
    private AlertDialog mAlertDlgResult = null;

    /**
     * Keys looked up in mRegJamInfo, in display order. Index i lines up with displayKind[i] and
     * with the color array in addTextView, so all three must keep the same length and order. Index
     * 0 is the only kind whose rows get reset-mail buttons, because addTextView sets mClosedFlag
     * only for i == 0.
     */
    private String[] trafficKindList = new String[]{"Closed", "Ramp", "SnowChain", "SnowTires",
                                                    "OneLane", "Jam", "Accident", "UnderAdjustment"};
    
    /**
     * Heading text shown for each kind, at the same index as trafficKindList.
     */
    private String[] displayKind = new String[]{"通行止", "ランプ閉鎖", "チェーン規制"
                                               , "冬用タイヤ等装着", "片側交互通行", "渋滞"
                                               , "事故", "調整中"};
    // 路線名表示用テキストビュー
    private TextView mRouteName = null;
    //共通データストア
    private IHighwayDataStore mDataStore = null;
    // 登録済み渋滞情報（リスト）
    private HashMap<String, ArrayList<IHighwayDataStore.TrafficRoadData>> mRegJamInfo = null;
    // プログレスダイアログ
    private ProgressDialog mProgressDlg = null;
    // 通信用スレッド
    private Thread mThread = null;
    // サーバI/Fクラスのインスタンス
    private IHighwayServerIf mServerIf = null;

    // 渋滞情報を含むリニアレイアウト
    private LinearLayout mRegJamList = null;
    // サーバリザルトレシーバ
    private ServerResultReceiver mServerResultReceiver = null;
    // 交通通行止め情報のリセメボタン入れる仮のボタン
    private Button mResetMailButtonTmp = null;
    // リセメ設定の通行止めのボタン紐付け情報
    private HashMap<Button, ClosedInfo> mResetMailButton = null;
    // ログイン状態フラグ
    private Boolean mNotLoginFlag = false;
    // 再度ログインした後に登録をする為のボタン情報
    private Button mButtonView = null;
    // 通行止め情報の行フラグ
    private boolean mClosedFlag = false;
    // 工事状況を確認用ボタン情報
    private WorkStateButton mWorkStateButton = null;
    // 工事状況を確認用URLアドレス
    private String mUrl = null;

    // ボタンのサイズと余白
    private static final int BUTTON_WIDTH = 125;

    /**
     * Button height in dp; like the other size constants it is multiplied by mDip. For example, 40
     * at density 2.0 gives 80 px.
     */
    private static final int BUTTON_HEIGHT = 40;

    /**
     * Top margin in dp for the road-name rows.
     */
    private static final int MARGIN_VALUE2 = 2;

    /**
     * Top margin in dp for the kind headings and the no-data text.
     */
    private static final int MARGIN_VALUE6 = 6;

    /**
     * Right-hand margin in dp used by every row, and the bottom margin under the button rows.
     */
    private static final int MARGIN_VALUE10 = 10;

    // 画面の密度、各種表示色
    private float mDip = 0;

    /**
     * Text color for the "Jam" heading, loaded from resources in onCreate.
     */
    private int mOrange;
    
    /**
     * Text color for road-name rows.
     */
    private int mDblue;
    
    /**
     * Text color for the "OneLane" heading.
     */
    private int mGreen;
    
    /**
     * Text color for the "UnderAdjustment" heading.
     */
    private int mGray;

    // 表示しているダイアログのID
    private int mDialogId = -1;
    
    /**
     * Area ID from the intent. It is copied into the data store just before the search request,
     * because the server interface reads it from there.
     */
    private String mAreaId = null;
    
    /**
     * Road ID from the intent, passed to the server through the data store in the same way as
     * mAreaId.
     */
    private String mRoadId = null;

    /**
     * Activityの初期化時のコールバック
     * @param savedInstanceState Activityの保存インスタンス
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the standard Activity setup before this screen inflates its layout and reads the
        // intent.
        super.onCreate(savedInstanceState);
        // Logs entry into onCreate.
        IHighwayLog.d(TAG, "onCreate");

        // リソースに定義したデータを表示します
        setContentView(R.layout.search_result_trafficinfo);

        // Shared singleton store. Requests read their inputs from it, and results are read back
        // from it after the broadcast arrives.
        mDataStore = IHighwayDataStore.getInstance();

        // インテントから路線名、区間情報を取得
        String roadName = getIntent().getStringExtra("search_road_name");
        // Logs the road name taken from the intent.
        IHighwayLog.d(TAG, "roadName = " + roadName);
        // Without a road name there is nothing to title the screen with, so it closes before any
        // list state is created.
        if (TextUtils.isEmpty(roadName)) {
            // Logs the missing road name before the screen closes.
            IHighwayLog.e(TAG, "no road name");
            // Closes the screen because there is no road name to show.
            finish();
            // Returns so that no layout or list state is set up for the closing screen.
            return;
        }

        // Reads the display density so that dp constants can be turned into pixels for rows built
        // in code.
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the default display of this activity's window manager.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density factor used throughout. For example, MARGIN_VALUE10 × 1.5 gives a margin of 15
        // px.
        mDip = metrics.density;
        
        // Color for the "Jam" heading.
        mOrange = getResources().getColor(R.color.iphone_orange);
        
        // Color for road-name rows.
        mDblue = getResources().getColor(R.color.dodger_blue);
        
        // Color for the "OneLane" heading.
        mGreen = getResources().getColor(R.color.dark_green);
        
        // Color for the "UnderAdjustment" heading.
        mGray = getResources().getColor(R.color.iphone_traffic_info_gray);
        
        // インテントからリストデータを取得・表示
        mRegJamList = (LinearLayout) findViewById(R.id.search_road_linear_layout);
        // Created before any rows are built, because getRegJamTrafficInfo puts each reset-mail
        // button into it.
        mResetMailButton = new HashMap<Button, ClosedInfo>();
        // Initializing
        mRouteName = (TextView) findViewById(R.id.search_result_roadname2);
        // Shows the searched road name as the screen title.
        mRouteName.setText(roadName);
        // False means this screen must fetch the data itself. True means the data is already in
        // the store, and refreshRegJamList draws it on onResume.
        boolean firstFlag = getIntent().getBooleanExtra("search_road_time_first_disp", false);
        // Only the fetching path needs the IDs and the progress dialog; the true path draws in
        // onResume instead.
        if (firstFlag == false) {
            // Takes the traffic map held in the data store; addTextView reads kinds from it once
            // the server replies.
            mRegJamInfo = mDataStore.mRoadTrafficInfo;
            // Logs the number of kinds in the map taken from the store.
            IHighwayLog.d(TAG, "hmSize = " + mRegJamInfo.size());
            // Reads the area ID that the search request needs.
            mAreaId = getIntent().getStringExtra("search_area_id");
            // Reads the road ID that the search request needs.
            mRoadId = getIntent().getStringExtra("search_road_id");
            // Logs the area ID from the intent.
            IHighwayLog.d(TAG, "AreaId = " + mAreaId);
            // Logs the road ID from the intent.
            IHighwayLog.d(TAG, "RoadId = " + mRoadId);
            // Both IDs are required because downLoadServerData copies them into the store for the
            // request. A missing one closes the screen without contacting the server.
            if (TextUtils.isEmpty(mAreaId) || TextUtils.isEmpty(mRoadId)) {
                // Logs the missing area or road ID before closing.
                IHighwayLog.e(TAG, "Fail area ID or Road ID");
                // Closes the screen because the request cannot be built without both IDs.
                finish();
                // Returns so that no dialog is shown and no request is started.
                return;
            }
            // The progress dialog is shown before the thread starts, so Back can cancel through
            // onCancel while the request runs.
            showDialog(DLG_PROGRESS_SEARCHING);
            // Starts the background search; the result arrives later as a broadcast.
            downLoadServerData();
        }
    }

    /**
     * Activityの開始時のコールバック
     */
    @Override
    protected void onStart() {
        // Passes the start event to Activity; nothing else happens here apart from logging.
        super.onStart();
        // Logs onStart.
        IHighwayLog.d(TAG, "onStart");
    }

    /**
     * Activityの実行再開時のコールバック
     */
    @Override
    protected void onResume() {
        // Runs the standard resume before redrawing the list.
        super.onResume();
        // Logs onResume.
        IHighwayLog.d(TAG, "onResume");
        // Redraws only when the first-display extra is true; otherwise the receiver draws the
        // list.
        refreshRegJamList();
        // ログイン成功後にリセットメール登録の処理を続ける
        if (IHighwayPreferences.isLoginStatus(this) && mNotLoginFlag) {
            // Sends the request again for the button that was tapped before the user went to log
            // in.
            sendResetMailSettingToServer(mButtonView);
        }
        // Cleared on every resume, so a pending request is resent at most once.
        mNotLoginFlag = false;
    }

    /**
     * Activityの実行一時停止時のコールバック
     */
    @Override
    protected void onPause() {
        // Passes the pause event to Activity; nothing else happens here apart from logging.
        super.onPause();
        // Logs onPause.
        IHighwayLog.d(TAG, "onPause");
    }

    /**
     * Activityの停止時のコールバック
     */
    @Override
    protected void onStop() {
        // Passes the stop event to Activity; nothing else happens here apart from logging.
        super.onStop();
        // Logs onStop.
        IHighwayLog.d(TAG, "onStop");
    }

    /**
     * Activityの終了時のコールバック
     */
    @Override
    protected void onDestroy() {
        // Runs the standard teardown before the receiver is released.
        super.onDestroy();
        // Logs onDestroy.
        IHighwayLog.d(TAG, "onDestroy");
        // The receiver is registered on the parent activity, so it has to be unregistered there if
        // no reply or cancel has already done so.
        if (mServerResultReceiver != null) {
            // Removes the receiver from the parent activity, the same context the worker thread
            // registered it on.
            getParent().unregisterReceiver(mServerResultReceiver);
            // Cleared so that a later request creates a fresh receiver.
            mServerResultReceiver = null;
        }

    }

    /**
     * サーバからデータをダウンロードします
     */
    private void downLoadServerData() {
        // Logs the start of the search download.
        IHighwayLog.d(TAG, "downLoadServerData");
        // スレッドを定義
        Runnable task = new Runnable() {
            // Runs on the worker thread: it registers the receiver and then hands the request to
            // the server interface.
            public void run() {
                // Logs that the worker thread has started.
                IHighwayLog.d(TAG, "run");
                // インテントレシーバ作成・登録
                if (mServerResultReceiver == null) {
                    // Reuses an existing receiver when one is still registered; otherwise a new
                    // one is made.
                    mServerResultReceiver = new ServerResultReceiver();
                }
                // The filter accepts only the search action, so this registration delivers only
                // the search reply.
                IntentFilter filter = new IntentFilter();
                // Same action string that serverRequest is given below and that onReceive compares
                // against.
                filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC");
                // Registered on the parent activity, which is also the context handed to
                // serverRequest, so the reply broadcast reaches this receiver.
                getParent().registerReceiver(mServerResultReceiver, filter);
                // エリアID、路線IDをサーバ側に送信するためにストアに保存
                mDataStore.areaId = mAreaId;
                // Stores the road ID for the same request.
                mDataStore.roadId = mRoadId;
                // Logs the start of the server fetch.
                IHighwayLog.d(TAG, "サーバデータ取得開始");
                // One server interface instance is shared by all requests, which lets onCancel
                // call cancelServerRequest on it.
                if (mServerIf == null) {
                    // Creates the shared server interface on first use.
                    mServerIf = new IHighwayServerIf();
                }
                // Starts the request; the outcome comes back as a broadcast with the same action
                // and a "server_result" code.
                mServerIf.serverRequest(getParent(),
                        "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC");
                // Logs that the server has accepted the request.
                IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        // スレッド開始
        mThread = new Thread(task);
        // mThread keeps only the most recently started worker thread.
        mThread.start();
    }

    /**
     * ダイアログ作成時のコールバック
     * @param id ダイアログID
     * @return ダイアログIDがユーザ定義範囲外の時は、super.onCreateDialog(id)の実行結果
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Logs the ID of the dialog being built.
        IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
        // Records the last dialog created so that onCancel can tell which operation the user
        // backed out of.
        mDialogId = id;
        // Builds the dialog for the given ID; unknown IDs fall through to the default handling.
        switch (id) {
            // Spinner shown while the search request runs.
            case DLG_PROGRESS_SEARCHING:
                // プログレスダイアログを生成用意
                mProgressDlg = new ProgressDialog(getParent().getParent());
                // Spinner style, because the request reports no progress amount.
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Message shown while the traffic search runs.
                mProgressDlg.setMessage(getString(R.string.searching_text));
                // BACKボタンを有効にする
                mProgressDlg.setCancelable(true);
                // BACKボタン押下時キャンセルさせる
                mProgressDlg.setOnCancelListener(this);
                // mProgressDlg is reused by all three progress dialogs, so it refers only to the
                // last one created.
                return mProgressDlg;
            // Confirmation shown after a reset-mail request succeeds.
            case DLG_RESULT_RECV_MAIL_SET:
                // Built on the grandparent activity, like the progress dialogs.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getParent().getParent());
                // Message confirming that the reset-mail setting was registered.
                builder1.setMessage(getString(R.string.traff_reset_mail_setting_ok));
                // The OK button removes this dialog through mRecvMailSetClickListener.
                builder1.setPositiveButton(R.string.ihighway_ok, mRecvMailSetClickListener);
                // Keeps the built confirmation dialog in mAlertDlgResult.
                mAlertDlgResult = builder1.create();
                // Returns the confirmation dialog to be shown.
                return mAlertDlgResult;
            // Spinner shown while a reset-mail request is being sent.
            case DLG_REQUEST_SERVER_PROGRESS:
                // Built on the grandparent activity and stored in the shared mProgressDlg field.
                mProgressDlg = new ProgressDialog(getParent().getParent());
                // Spinner style for the reset-mail request.
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Message shown while the reset-mail request is sent.
                mProgressDlg.setMessage(getString(R.string.traff_reset_mail_sending));
                // Back can cancel this dialog.
                mProgressDlg.setCancelable(true);
                // Cancelling goes to onCancel, which keeps the screen open for this dialog.
                mProgressDlg.setOnCancelListener(this);
                // Returns the reset-mail progress dialog.
                return mProgressDlg;
            // Spinner shown while the automatic login request runs.
            case DLG_LOGIN_PROGRESS:
                // Built on the grandparent activity and stored in the shared mProgressDlg field.
                mProgressDlg = new ProgressDialog(getParent().getParent());
                // Spinner style for the login request.
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Message shown during the automatic login.
                mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
                // Back can cancel the login.
                mProgressDlg.setCancelable(true);
                // Cancelling goes to onCancel, which only removes this dialog.
                mProgressDlg.setOnCancelListener(this);
                // Returns the login progress dialog.
                return mProgressDlg;
            // No dialog is defined for other IDs.
            default:
                // Leaves the switch so the unknown ID is logged and passed to Activity.
                break;
        }
        // Logs an unknown dialog ID.
        IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
        // Unknown IDs are passed to Activity's own implementation.
        return super.onCreateDialog(id);
    }

    /**
     * ダイアログキャンセル時のコールバック
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Logs the cancel event.
        IHighwayLog.d(TAG, "onCancel");
        // Asks the server interface to stop the request that is running, if one was ever created.
        if (mServerIf != null) {
            // Cancels the request in progress.
            mServerIf.cancelServerRequest();
        }
        //レシーバーを解除
        if (mServerResultReceiver != null) {
            // Removes the receiver from the parent activity, where it was registered.
            getParent().unregisterReceiver(mServerResultReceiver);
            // Cleared so that the next request registers a new receiver.
            mServerResultReceiver = null;
        }
        // Uses the last created dialog ID to decide whether the screen can stay open.
        switch (mDialogId) {
            // A cancelled search leaves nothing to show, so the screen closes.
            case DLG_PROGRESS_SEARCHING:
                // Closes the screen after a cancelled search.
                finish();
                // Ends handling of a cancelled search.
                break;
            // A cancelled reset-mail request keeps the list; only the dialog is removed, so the
            // next showDialog builds a new one.
            case DLG_REQUEST_SERVER_PROGRESS:
                // Removes the reset-mail progress dialog.
                removeDialog(DLG_REQUEST_SERVER_PROGRESS);
                // Ends handling of a cancelled reset-mail request.
                break;
            // A cancelled login also keeps the list on screen.
            case DLG_LOGIN_PROGRESS:
                // Removes the login progress dialog.
                removeDialog(DLG_LOGIN_PROGRESS);
                // Ends handling of a cancelled login.
                break;

            // Any other dialog ID closes the screen, the same as a cancelled search.
            default:
                // Closes the screen for an unrecognised dialog ID.
                finish();
                // Ends handling of the unrecognised case.
                break;
        }
    }

    /**
     * Builds the whole list. It walks the eight kinds in order and, for each one present in
     * mRegJamInfo, adds a colored heading, its roads and regulations, and a divider. For example,
     * if the map holds only "Jam" and "Accident", the loop matches i = 5 and i = 6 and shows "渋滞"
     * in mOrange, then "事故" in red. If the flag is set but no key matches, nothing is added.
     */
    private void addTextView() {
        // Logs entry into the list builder.
        IHighwayLog.d(TAG, "addTextView");
        // Heading colors listed in the same order as trafficKindList.
        int[] color = new int[] {
            Color.BLACK, Color.BLACK, getResources().getColor(R.color.snow_chain)
            , Color.BLUE, mGreen, mOrange
            , Color.RED, mGray};
        // The store's flag decides whether any traffic data exists; when it is false, only the
        // no-data text is shown.
        if (mDataStore.mIsRoadTraffic) {
            // Logs the number of kinds in the map.
            IHighwayLog.d(TAG, "hmSize = " + mRegJamInfo.size());
            // Number of kinds to check, taken from the key array.
            int kindSize = trafficKindList.length;
            // Logs the number of kinds to check.
            IHighwayLog.d(TAG, "kindSize = " + kindSize);
            // With kinds to check, each one is looked up in the map in display order.
            if (kindSize != 0) {
                // Steps through the kinds in display order.
                for (int i = 0; i < kindSize; i++) {
                    // Logs the kind being checked.
                    IHighwayLog.d(TAG, "trafficKind = " + trafficKindList[i]);
                    // Kinds missing from the map are skipped, so they get no heading and no
                    // divider.
                    if (mRegJamInfo.containsKey(trafficKindList[i])) {
                        // Logs a kind that was found in the map.
                        IHighwayLog.d(TAG, "trafficKind = " + trafficKindList[i]);
                        // Adds the heading with the text and color at the same index as the key.
                        addTrafficKindView(displayKind[i], color[i]);
                        // Index 0 is the closure kind. The flag is raised only while its rows are
                        // built, so getRegJamTrafficInfo adds reset-mail buttons only to those
                        // rows.
                        if (i == 0) {
                            mClosedFlag = true;
                        }
                        // Adds every road and regulation row listed under this kind.
                        getRoadTrafficInfo(mRegJamInfo.get(trafficKindList[i]));
                        // A horizontal divider follows each kind that was shown.
                        ImageView divider = (ImageView) View.inflate(SearchTrafficInfoActivity.this, R.layout.divider_horizontal, null);
                        // The divider fills the width of the list.
                        mRegJamList.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Lowered after each kind, so later kinds never get reset-mail buttons.
                        mClosedFlag = false;
                    }
                }
            } else {
                // Logs that no kinds were available to check.
                IHighwayLog.d(TAG, "fail get data");
                /* 交通情報がない場合 */
                addNoTrafficInfoView();
            }
        } else {
            /* 交通情報がない場合 */
            addNoTrafficInfoView();
        }
    }

    /**
     * 交通情報が存在しない場合に表示するテキストを追加します
     */
    private void addNoTrafficInfoView() {
        // Logs that the no-data text is being added.
        IHighwayLog.d(TAG, "addNoTrafficInfoView");
        // Creates the text used when there is no traffic information to list.
        TextView textView = new TextView(this);
        // Centers the text vertically in its row.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Text telling the user that there is no traffic information.
        textView.setText(getString(R.string.search_no_traffic_info));
        // Gray color used for the no-data text.
        textView.setTextColor(getResources().getColor(R.color.not_data_gray));
        // White background, matching the other rows.
        textView.setBackgroundColor(Color.WHITE);
        // Same 14 sp text size as the other rows.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width wraps the text.
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        // Margins of 10, 6 and 10 dp on the left, top and right, the same as a kind heading.
        param.setMargins((int)(MARGIN_VALUE10 * mDip),
                (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
        // Adds the no-data text to the list.
        mRegJamList.addView(textView, param);
    }
    
    /**
     * Adds a bold monospace heading for one traffic kind, in the color chosen for it in
     * addTextView.
     */
    private void addTrafficKindView(String trafficKind, int color) {
        // Logs entry into the heading builder.
        IHighwayLog.d(TAG, "addTrafficKindView");
        // Logs the heading text.
        IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
        // Logs the heading color.
        IHighwayLog.d(TAG, "color = " + color);
        // Creates the heading text view.
        TextView textView = new TextView(this);
        // Centers the heading vertically in its row.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Shows the kind name as the heading.
        textView.setText(trafficKind);
        // Applies the color chosen for this kind.
        textView.setTextColor(color);
        // White background, like the other rows.
        textView.setBackgroundColor(Color.WHITE);
        // Same 14 sp size as the other rows; the bold monospace face sets the heading apart.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Bold monospace face for the heading.
        textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        // Width wraps the heading text.
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        // Same margins as the no-data text: 10 dp left, 6 dp top, 10 dp right.
        param.setMargins((int)(MARGIN_VALUE10 * mDip),
                (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
        // Adds the heading to the list.
        mRegJamList.addView(textView, param);
    }

    /**
     * Takes one kind's list of road entries. For each entry it adds a road-name row if the name is
     * not empty, then the regulation rows for that road. An entry without a name still adds its
     * regulations, which then appear under the previous heading.
     */
    private void getRoadTrafficInfo(ArrayList<IHighwayDataStore.TrafficRoadData> roadinfo) {
        // Logs entry into the road loop.
        IHighwayLog.d(TAG, "getRoadTrafficInfo");
        // Number of road entries under this kind.
        int roadSize = roadinfo.size();
        // Logs the number of road entries.
        IHighwayLog.d(TAG, "roadInfo.size = " + roadSize);
        // Steps through the road entries in list order.
        for (int i = 0; i < roadSize; i++) {
            // Road name of the current entry.
            String trafficRoad = roadinfo.get(i).roadname;
            // The road-name row is added only when the name is present.
            if (!TextUtils.isEmpty(trafficRoad)) {
                // 路線名を表示
                addTrafficRoadView(trafficRoad);
            }
            // Adds the regulation rows that belong to this road.
            getRegJamTrafficInfo(roadinfo.get(i).trafficInfoList);
        }
    }
    
    /**
     * Adds one road-name row, prefixed with "▼ " and indented 27 dp, so it sits deeper than the
     * kind heading (10 dp) but shallower than the details (40 dp).
     */
    private void addTrafficRoadView(String trafficRoad) {
        // Logs entry into the road-row builder.
        IHighwayLog.d(TAG, "addTrafficRoadView");
        // Logs the road name.
        IHighwayLog.d(TAG, "trafficRoad = " + trafficRoad);
        // Creates the road-name text view.
        TextView textView = new TextView(this);
        // Centers the road name vertically in its row.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Prefixes the road name with "▼ ".
        textView.setText("▼ " + trafficRoad);
        // Road names use the blue loaded in onCreate.
        textView.setTextColor(mDblue);
        // White background, like the other rows.
        textView.setBackgroundColor(Color.WHITE);
        // Same 14 sp size as the other rows.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Fills the width of the list.
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        // Indents the road row 27 dp from the left, with 2 dp above and 10 dp to the right.
        param.setMargins((int)(27 * mDip),
                (int)(MARGIN_VALUE2 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
        // Adds the road row to the list.
        mRegJamList.addView(textView, param);
    }

    /**
     * Adds the rows for each regulation on one road. The title is indented 27 dp; the detail,
     * direction and reason are indented 40 dp, and the reason is shown in red. Empty fields are
     * skipped. For closures, a row of buttons follows each regulation.
     */
    private void getRegJamTrafficInfo(ArrayList<IHighwayDataStore.TrafficRegulationInfo> regJamInfo) {
        // Logs entry into the regulation loop.
        IHighwayLog.d(TAG, "getRegJamTrafficInfo");
        // 交通情報種別に応じた交通情報をリストから取得
        int regJamSize = regJamInfo.size();
        // Logs the number of regulations.
        IHighwayLog.d(TAG, "regJamInfo.size = " + regJamSize);
        // Steps through the regulations in list order.
        for (int i = 0; i < regJamSize; i++) {
            // タイトル
            String trafficTitle = regJamInfo.get(i).title;

            // The title is added only when present, at the same 27 dp indent as the road name.
            if (!TextUtils.isEmpty(trafficTitle)) {
                // Adds the title in black at 27 dp.
                addTrafficDetailView(trafficTitle, Color.BLACK,27);
            }

            // 交通詳細
            String trafficDetail = regJamInfo.get(i).detail;

            // The detail is added only when present, indented 40 dp.
            if (!TextUtils.isEmpty(trafficDetail)) {
                // Adds the detail in black at 40 dp.
                addTrafficDetailView(trafficDetail, Color.BLACK,40);
            }

            // 交通向き
            String trafficDrct = regJamInfo.get(i).direction;

            // The direction is added only when present, indented 40 dp.
            if (!TextUtils.isEmpty(trafficDrct)) {
                // Adds the direction in black at 40 dp.
                addTrafficDetailView(trafficDrct, Color.BLACK,40);
            }

            // 交通原因/事象
            String trafficReason = regJamInfo.get(i).reason;

            // The reason or event is added only when present, in red.
            if (!TextUtils.isEmpty(trafficReason)) {
                // Adds the reason in red at 40 dp.
                addTrafficDetailView(trafficReason, Color.RED,40);
            }

            // 通行止めの場合のみリセットメールのボタンを表示
            if (mClosedFlag) {
                // Collects this row's buttons before they are placed together.
                ArrayList<Button> buttonList = new ArrayList<Button>();
                 // Keeps this row's roadid and serial, so the click handler can send the
                 // reset-mail request for the right section.
                 ClosedInfo closeInfo = new ClosedInfo();
                 // Road ID of this regulation, used later by the reset-mail request.
                 closeInfo.roadId = regJamInfo.get(i).roadid;
                 // Serial of this regulation, used later by the reset-mail request.
                 closeInfo.serial = regJamInfo.get(i).serial;
                 // A new button is made for each row; the field keeps only the latest one.
                 mResetMailButtonTmp = new Button(this);
                 // Label for the reset-mail button.
                 mResetMailButtonTmp.setText(getString(R.string.traff_reset_mail));
                 // Every reset-mail button shares one listener, which tells rows apart through
                 // mResetMailButton.
                 mResetMailButtonTmp.setOnClickListener(mResetMailListener);
                 // Background drawable for the reset-mail button.
                 mResetMailButtonTmp.setBackgroundResource(R.drawable.btn_reset_mail);
                 // 125 dp wide; for example 187 px at density 1.5, after the int cast.
                 mResetMailButtonTmp.setWidth((int)(BUTTON_WIDTH * mDip));
                 // 40 dp high, scaled the same way.
                 mResetMailButtonTmp.setHeight((int)(BUTTON_HEIGHT * mDip));
                 // Horizontal padding of -20 dp on each side, scaled by density.
                 mResetMailButtonTmp.setPadding((int)(-20 * mDip), 0, (int)(-20 * mDip), 0);
                 // Keyed by the button object, so sendResetMailSettingToServer can get this row's
                 // IDs back from the tapped view.
                 mResetMailButton.put(mResetMailButtonTmp, closeInfo);
                 // All reset-mail buttons get the same view ID, so rows are told apart through the
                 // map, not through the ID.
                 mResetMailButtonTmp.setId(R.id.reset_mail_button);
                 // Adds the reset-mail button to this row's group.
                 buttonList.add(mResetMailButtonTmp);
                
                 // 工事確認の画面のボタンを表示
                 mUrl = regJamInfo.get(i).url;
                 // The work-state button is added only when the row has a URL.
                 if (!TextUtils.isEmpty(mUrl)) {
                     // Creates the button that leads to the work-state page.
                     mWorkStateButton = new WorkStateButton(this);
                     // Label for the work-state button.
                     mWorkStateButton.setText(getString(R.string.traff_work_state));
                     // Background drawable for the work-state button.
                     mWorkStateButton.setBackgroundResource(R.drawable.btn_closed_info);
                     // Same 125 dp width as the reset-mail button.
                     mWorkStateButton.setWidth((int) (BUTTON_WIDTH * mDip));
                     // Same 40 dp height as the reset-mail button.
                     mWorkStateButton.setHeight((int) (BUTTON_HEIGHT * mDip));
                     // Same -20 dp horizontal padding as the reset-mail button.
                     mWorkStateButton.setPadding((int)(-20 * mDip), 0, (int)(-20 * mDip), 0);
                     // The URL is stored in the tag so that this button carries its own address.
                     mWorkStateButton.setTag(mUrl);
                     // Every work-state button shares this view ID.
                     mWorkStateButton.setId(R.id.work_state_button);
                     // The work-state button is placed after the reset-mail button.
                     buttonList.add(mWorkStateButton);
                 }
                 // Places this row's buttons together under the regulation text.
                 addClosedButtons(buttonList);
            }
        }
    }
    
    /**
     * margin is the left indent in dp. For example, 40 at density 1.5 gives 60 px; the right
     * margin is fixed at 10 dp.
     */
    private void addTrafficDetailView(String trafficDetail, int color, int margin) {
        // Logs entry into the detail-row builder.
        IHighwayLog.d(TAG, "addTrafficDetailView");
        // Logs the detail text.
        IHighwayLog.d(TAG, "trafficDetail = " + trafficDetail);
        // 取得した渋滞情報を画面に表示
        TextView textView = new TextView(this);
        // Centers the text vertically in its row.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Shows the given text.
        textView.setText(trafficDetail);
        // Uses the color the caller chose, black or red.
        textView.setTextColor(color);
        // White background, like the other rows.
        textView.setBackgroundColor(Color.WHITE);
        // Same 14 sp size as the other rows.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Fills the width of the list.
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
        // No top margin, so the lines of one regulation sit close together.
        param.setMargins((int)(margin * mDip), 0, 
                (int)(MARGIN_VALUE10 * mDip), 0);
        // Adds the detail row to the list.
        mRegJamList.addView(textView, param);
    }

    /**
     * 通行止めの場合のみリセットメールボタンを表示
     * @param buttonList 表示するボタンを持つリスト
     */
    private void addClosedButtons(List<Button> buttonList) {
        // Places the buttons in an AutoWrapRelativeLayout, indented 58 dp under the details, with
        // 10 dp below before the next regulation.
        IHighwayLog.d(TAG, "addClosedButtons");
        // Container that holds this row's buttons.
        AutoWrapRelativeLayout relativeLayout = new AutoWrapRelativeLayout(this);
        // Holds each button while it is added.
        Button button;
        // Adds the buttons in list order: reset mail first, then work state if present.
        for (Iterator<Button> it = buttonList.iterator(); it.hasNext();) {
            // Takes the next button in the list.
            button = it.next();
            // Puts the button into the container.
            relativeLayout.addView(button);
        }
        // The button row fills the width of the list and is as tall as its content.
        LinearLayout.LayoutParams param
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Indents the button row 58 dp, with 10 dp on the right and below.
        param.setMargins((int)(58 * mDip), 0, (int)(MARGIN_VALUE10 * mDip),
                (int)(MARGIN_VALUE10 * mDip));
        // Adds the button row to the list.
        mRegJamList.addView(relativeLayout, param);
    }


    /**
     * リセットメール登録時の確認ダイアログのクリックリスナ
     */
    private final DialogInterface.OnClickListener mRecvMailSetClickListener
            = new DialogInterface.OnClickListener() {
        // Tapping OK removes the dialog, so the next success builds it again through
        // onCreateDialog.
        public void onClick(DialogInterface dialog, int which) {

            // Logs the tap on the completion dialog.
            IHighwayLog.d(TAG, "onClick RecvMailSet OK");
            // Only the positive button is handled.
            switch (which) {
            // The positive button is the OK button set in onCreateDialog.
            case DialogInterface.BUTTON_POSITIVE:
                // Logs the OK tap.
                IHighwayLog.d(TAG, " OK Clicked.");
                // Removes the completion dialog.
                removeDialog(DLG_RESULT_RECV_MAIL_SET);
                // Ends handling of the OK tap.
                break;
            // Other buttons do nothing.
            default:
                // Leaves the switch without action.
                break;
            }
        }

    };

    /*
     * リセットメールボタン処理
     * 再度ログインした後にメール登録を続ける
     */
    private View.OnClickListener mResetMailListener = new View.OnClickListener() {
        // The tapped button is saved and mNotLoginFlag is set before branching, so a path that
        // leaves this screen can finish the request later. If logged in, the request goes out at
        // once. If auto-login is enabled, it logs in first. Otherwise it opens the MyRoute tab,
        // and onResume sends the request on return.
        @Override
        public void onClick(View v) {
            // Logs the reset-mail tap.
            IHighwayLog.d(TAG, "onClick:ResetMailListener");
            // The tapped button is kept so the request can be sent for it after login.
            mButtonView = (Button) v;
            // Marks the request as waiting on login until a branch below clears it.
            mNotLoginFlag = true;
            // Branches on the stored login status.
            if (IHighwayPreferences.isLoginStatus(getParent())) {
                /* ログイン済み */
                sendResetMailSettingToServer(mButtonView);
                // 登録要求済みのためフラグを戻す
                mNotLoginFlag = false;
            } else {
                /* ログインしていない */
                if (IHighwayPreferences.isAutoLoginPrefs(getParent())) {
                    /* 自動ログイン確認 */
                    sendAutoLoginSettingToServer();
                } else {
                    /* 本人確認画面へ遷移 */
                    Intent intent;
                    // Opens the MyRoute tab. not_login_flag is set, and onResume resends for
                    // mButtonView once the login status is true.
                    intent = new Intent(getParent(), MyRouteTopActivity.class);
                    // Clears activities above MyRouteTopActivity if it is already on the stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Title to show on the MyRoute tab.
                    intent.putExtra("tab_title_set_name",
                            getString(R.string.tab_top_title_myroute));
                    // Tells the MyRoute screen that it was opened because the user was not logged
                    // in.
                    intent.putExtra("not_login_flag", true);
                    ((ParentTabActivity) getParent().getParent()).startChildActivity(
                            "MyRouteTopActivity", intent);
                }
            }
        }
    };

    /**
     * Holds the roadid and serial of one closed regulation, for the reset-mail request of the
     * button mapped to it.
     */
    private class ClosedInfo {
        
        /**
         * Road ID of the closed regulation.
         */
        public String roadId = null;
        
        /**
         * Serial of the closed regulation.
         */
        public String serial = null;
        
    }

    /**
     * リセットメール
     * 登録サーバへの通信
     * @param button クリックされたボタン
     */
    private void sendResetMailSettingToServer(Button button) {
         // Logs the reset-mail request.
         IHighwayLog.d(TAG, "sendResetMailSettingToServer");
         // Looks up the IDs saved for the tapped button when its row was built.
         ClosedInfo sendInfo = mResetMailButton.get(button);
         // The request reads its inputs from mResetMail in the store, so ln and serial are set
         // before the thread starts.
         mDataStore.mResetMail.ln = sendInfo.roadId;
         // Stores the serial for the same request.
         mDataStore.mResetMail.serial = sendInfo.serial;
         // プログレスダイアログ表示
         showDialog(DLG_REQUEST_SERVER_PROGRESS);
         // スレッドを定義
         Runnable task = new Runnable() {
         // Runs on the worker thread, in the same way as the search request but with the
         // reset-mail action.
         public void run() {
            // Logs that the worker thread has started.
            IHighwayLog.d(TAG, "run");
             // インテントレシーバ作成・登録
            if (mServerResultReceiver == null) {
                // Reuses an existing receiver when one is still registered; otherwise a new one is
                // made.
                mServerResultReceiver = new ServerResultReceiver();
            }
            // The filter accepts only the reset-mail reply.
            IntentFilter filter = new IntentFilter();
            // The action that onReceive's second branch handles.
            filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
            // Registered on the parent activity, the same context given to serverRequest.
            getParent().registerReceiver(mServerResultReceiver, filter);
            // Logs the start of the request.
            IHighwayLog.d(TAG, "サーバデータ取得開始");
             // Shares the one server interface so that onCancel can stop this request.
             if (mServerIf == null) {
                 // Creates the shared server interface on first use.
                 mServerIf = new IHighwayServerIf();
            }
            // The outcome comes back as a broadcast carrying a "server_result" code.
            mServerIf.serverRequest(getParent(),
                    "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");
            // Logs that the server has accepted the request.
            IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        // スレッド開始
         mThread = new Thread(task);
         // Starts the worker thread; mThread keeps only this latest thread.
         mThread.start();
    }

    /*
     * 再度ログインした後にメール登録を続ける 自動ログイン
     */
    private void sendAutoLoginSettingToServer() {
         // Logs the automatic login request.
         IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
         // Login request fields are set in the store before the thread starts; rm is given the
         // value "login".
         mDataStore.mMyrouteLoginInfo.rm = "login";
         // User ID comes from the saved login e-mail address.
         mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences
                 .getLoginEmailAddress(getParent().getParent());
        // Password comes from the saved login preferences.
        mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences
                .getLoginPassword(getParent().getParent());

         // Shows the login progress dialog, so Back can cancel through onCancel.
         showDialog(DLG_LOGIN_PROGRESS);
         // スレッドを定義
         Runnable task = new Runnable() {
         // Runs on the worker thread and follows the same steps as the other requests, using the
         // auto-login action.
         public void run() {
            // Logs the auto-login request.
            IHighwayLog.d(TAG, "  --自動ログイン要求!!");
            // Reuses an existing receiver when one is still registered; otherwise a new one is
            // made.
            if (mServerResultReceiver == null) {
                 mServerResultReceiver = new ServerResultReceiver();
            }
            // The filter accepts only the auto-login reply.
            IntentFilter filter = new IntentFilter();
            // The action that onReceive's third branch handles.
            filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
             // Registered on the parent activity, the same context given to serverRequest.
             getParent().registerReceiver(mServerResultReceiver, filter);
             // Logs the start of the request.
             IHighwayLog.d(TAG, "サーバデータ取得開始");
            // Shares the one server interface so that onCancel can stop this request.
            if (mServerIf == null) {
                 // Creates the shared server interface on first use.
                 mServerIf = new IHighwayServerIf();
             }
             // The reply broadcast decides whether the pending reset-mail request is sent.
             mServerIf.serverRequest(getParent(),
                     "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
             // Logs that the server has accepted the request.
             IHighwayLog.d(TAG, "サーバデータ取得受付完了");
             }
         };
         // スレッド開始
         mThread = new Thread(task);
         // Starts the worker thread; mThread keeps only this latest thread.
         mThread.start();
     }

    /**
     * 路線検索交通情報画面更新
     */
    private void refreshRegJamList() {
        // Logs the list refresh.
        IHighwayLog.d(TAG, "refreshRegJamList");
        // The same extra as in onCreate; only screens opened with data already in the store redraw
        // here.
        boolean firstFlag = getIntent().getBooleanExtra("search_road_time_first_disp", false);

        // Screens that fetch their own data are drawn by the receiver instead.
        if (firstFlag == true) {
            // Clears earlier rows so that each resume rebuilds the list without duplicating it.
            mRegJamList.removeAllViewsInLayout();
            // Takes the traffic map currently held in the store.
            mRegJamInfo = mDataStore.mRoadTrafficInfo;
            // Logs the number of kinds in the map.
            IHighwayLog.d(TAG, "hmSize = " + mRegJamInfo.size());
            /* データ取得処理 */
            int result = IHighwayUtils.getResultByRoadSearch();
            // A saved success code means the data in the store can be drawn.
            if (result == 0) {
                // 画面におけるリスト表示処理
                TextView updateTime = (TextView) findViewById(R.id.row_myroute_update_time);

                // The update time is shown only when the store has one.
                if (mDataStore.mRoadUpdate != null) {
                    // Shows the update time from the store.
                    updateTime.setText(mDataStore.mRoadUpdate);
                }
                // Builds the list from mRegJamInfo.
                addTextView();
            } else {
                // Logs that no usable data was saved.
                IHighwayLog.e(TAG, "fail get data");
                // 3: ネットワークエラー
                if (result != 3) {
                    /* 交通情報がない場合 */
                    addNoTrafficInfoView();
                }
            }
        }
    }

    /**
     * One receiver class handles the search, reset-mail and auto-login replies. Each branch
     * removes its own progress dialog and unregisters the shared receiver before acting on the
     * "server_result" code.
     */
    private class ServerResultReceiver extends BroadcastReceiver {

        /**
         * ブロードキャストレシーバのコールバック
         * @param context コンテキスト
         * @param intent インテント
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs that a broadcast was received.
            IHighwayLog.d(TAG, "onReceive");
            // Logs the action of the broadcast.
            IHighwayLog.d(TAG, "action = " + intent.getAction());
            // Reply to the traffic search.
            if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC".equals(intent.getAction())) {
                // プログレスダイアログを閉じる
                removeDialog(DLG_PROGRESS_SEARCHING);
                //レシーバーを解除
                if (mServerResultReceiver != null) {
                    // Removes the receiver from the parent activity before handling the search
                    // result.
                    getParent().unregisterReceiver(mServerResultReceiver);
                    // Cleared so that the next request registers a new receiver.
                    mServerResultReceiver = null;
                }

                // A missing code defaults to 1, so it is handled as a download failure.
                int result = intent.getIntExtra("server_result", 1);
                // Logs the search result code.
                IHighwayLog.d(TAG, "result = " + result);

                // Message for the toast; it is set only for failure codes.
                String messege = null;
                // 0: 成功, 1: ダウンロード失敗, 2: 内部エラー, 3: ネットワークエラー
                switch (result) {
                // Success needs no message.
                case 0:
                    // Leaves the switch with no message.
                    break;
                // Download failure.
                case 1:
                    // Logs the download failure.
                    IHighwayLog.e(TAG, "downroad fail");
                    // Message for a failed download.
                    messege = getString(R.string.ihighway_fail_download);
                    // Ends the download-failure case.
                    break;
                // Internal error.
                case 2:
                    // Logs the internal error.
                    IHighwayLog.e(TAG, "internal error");
                    // Message for an internal error.
                    messege = getString(R.string.ihighway_fail_download_internal);
                    // Ends the internal-error case.
                    break;
                // Network error.
                case 3:
                    // Logs the network error.
                    IHighwayLog.e(TAG, "network fail");
                    // Message for a network error.
                    messege = getString(R.string.ihighway_fail_download_network);
                    // Ends the network-error case.
                    break;
                // Other codes set no message.
                default:
                    // Leaves the switch.
                    break;
                }
                // Saves the code so that refreshRegJamList can make the same choice later without
                // a new request.
                IHighwayUtils.setResultByRoadSearch(result);
                // On success the list is drawn from the store.
                if (result == 0) {
                    // 画面におけるリスト表示処理
                    TextView updateTime = (TextView) findViewById(R.id.row_myroute_update_time);

                    // The update time is shown only when the store has one.
                    if (mDataStore.mRoadUpdate != null) {
                        // Shows the update time from the store.
                        updateTime.setText(mDataStore.mRoadUpdate);
                    }
                    // Builds the list from the kinds in mRegJamInfo.
                    addTextView();
                } else {
                    // Shows the failure message; for a network error, the list then stays empty.
                    Toast.makeText(getParent(), messege, Toast.LENGTH_LONG).show();
                    // Only failures other than a network error add the no-data text.
                    if (result != 3) {
                        /* 交通情報がない場合 */
                        addNoTrafficInfoView();
                    }
                }
            } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(intent
                    .getAction())) {
                // 通行止め情報リセットメール登録完了
                removeDialog(DLG_REQUEST_SERVER_PROGRESS);
                // レシーバーを解除
                if (mServerResultReceiver != null) {
                    // Removes the receiver from the parent activity before handling the reset-mail
                    // result.
                    getParent().unregisterReceiver(mServerResultReceiver);
                    // Cleared so that the next request registers a new receiver.
                    mServerResultReceiver = null;
                }
                // A missing code defaults to 1, so it is handled as a failure.
                int result = intent.getIntExtra("server_result", 1);
                // Logs the reset-mail result code.
                IHighwayLog.d(TAG, "result = " + result);

                // Message for the toast shown after a failure.
                String messege = null;
                // Picks the message, or on success the confirmation dialog.
                switch (result) {
                // Success.
                case 0:
                    // 通行止め情報リセットメール登録完了ダイアログの表示
                    showDialog(DLG_RESULT_RECV_MAIL_SET);
                    // Returns at once, so the toast and the server-reason handling below are
                    // skipped.
                    return;
                // Failure to download.
                case 1:
                    // ダウンロード失敗
                    IHighwayLog.e(TAG, "downroad fail");
                    // Message for a failed reset-mail registration.
                    messege = getString(R.string.traff_reset_mail_setting_fail);
                    // Ends the failure case.
                    break;
                // Network error.
                case 3:
                    // ネットワークが接続不可
                    IHighwayLog.e(TAG, "network fail");
                    // Message for a network error.
                    messege = getString(R.string.ihighway_fail_download_network);
                    // Ends the network-error case.
                    break;
                // Code 4: the server reports that the user is not logged in.
                case 4:
                    // 未ログイン
                    IHighwayLog.e(TAG, "not login");
                    // Same failure message as code 1.
                    messege = getString(R.string.traff_reset_mail_setting_fail);
                    // The flag, together with mButtonView from the tap, lets onResume resend after
                    // the user logs in.
                    mNotLoginFlag = true;
                    /* ログアウト状態に設定 */
                    IHighwayPreferences.setLoginStatus(getParent(), false);
                    // Opens the MyRoute tab so the user can log in.
                    Intent itn = new Intent(getParent(), MyRouteTopActivity.class);
                    // Clears activities above MyRouteTopActivity if it is already on the stack.
                    itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Title to show on the MyRoute tab.
                    itn.putExtra("tab_title_set_name",
                            getString(R.string.tab_top_title_myroute));
                    // Tells the MyRoute screen that it was opened because the user was not logged
                    // in.
                    itn.putExtra("not_login_flag", true);
                    ((ParentTabActivity) getParent().getParent()).startChildActivity(
                            "MyRouteTopActivity", itn);
                    // Ends the not-logged-in case; the toast below is still shown.
                    break;
                // Any other code is treated as an internal error.
                default:
                    // 内部エラー
                    IHighwayLog.e(TAG, "internal error");
                    // Message for an internal error.
                    messege = getString(R.string.ihighway_fail_download_internal);
                    // Ends the internal-error case.
                    break;
                }
                // Logs the reason text the server returned.
                IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
                // A reason sent by the server replaces the local message. It is then reset to an
                // empty string so that it is not shown again on a later reply.
                if ((mDataStore.mPostResult.reason != null)
                        && (!"".equals(mDataStore.mPostResult.reason))) {
                    // Uses the server's reason as the toast text.
                    messege = mDataStore.mPostResult.reason;
                    // Resets the stored reason to an empty string.
                    mDataStore.mPostResult.reason = "";
                }
                // Shows the failure message.
                Toast.makeText(getParent(), messege, Toast.LENGTH_LONG).show();
            } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())) {
                // 自動ログイン完了

                removeDialog(DLG_LOGIN_PROGRESS);
                // レシーバーを解除
                if (mServerResultReceiver != null) {
                    // Removes the receiver from the parent activity before handling the login
                    // result.
                    getParent().unregisterReceiver(mServerResultReceiver);
                    // Cleared so that the reset-mail request started below can register a new
                    // receiver.
                    mServerResultReceiver = null;
                }

                // A missing code defaults to 1, so it is handled as a failed login.
                int result = intent.getIntExtra("server_result", 1);
                // Zero means the automatic login succeeded.
                if (result == 0) {
                    // ログイン成功
                    IHighwayLog.i(TAG, " ログイン成功");
                    /* ログイン状態に設定 */
                    IHighwayPreferences.setLoginStatus(getParent(), true);
                    //ログイン成功後にメール登録を続ける
                    sendResetMailSettingToServer(mButtonView);
                    // The request has been resent, so onResume must not send it again.
                    mNotLoginFlag = false;
                } else {
                    // ログイン失敗
                    IHighwayLog.i(TAG, " ログイン失敗");
                    // Message for the toast after a failed login.
                    String messege = null;
                    // Turns off auto-login, so the next tap goes straight to the MyRoute screen.
                    // mNotLoginFlag stays set so that onResume resends after a manual login.
                    IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
                    // Keeps the request marked as waiting on login.
                    mNotLoginFlag = true;
                    // Logs the reason text the server returned.
                    IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
                    // The server's reason is used when present and then cleared; otherwise a local
                    // login-failure message is shown.
                    if ((mDataStore.mPostResult.reason != null)
                            && (!"".equals(mDataStore.mPostResult.reason))) {
                        // Uses the server's reason as the toast text.
                        messege = mDataStore.mPostResult.reason;
                        // Resets the stored reason to an empty string.
                        mDataStore.mPostResult.reason = "";
                    } else {
                        // Local message for a failed login.
                        messege = getString(R.string.myroute_user_login_fail_msg);
                    }
                    // Shows the login-failure message.
                    Toast.makeText(getParent(), messege, Toast.LENGTH_LONG).show();

                    // Opens the MyRoute tab so the user can log in by hand.
                    Intent itn = new Intent(getParent(), MyRouteTopActivity.class);
                    // Clears activities above MyRouteTopActivity if it is already on the stack.
                    itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Title to show on the MyRoute tab.
                    itn.putExtra("tab_title_set_name",
                            getString(R.string.tab_top_title_myroute));
                    // Tells the MyRoute screen that it was opened because the user was not logged
                    // in.
                    itn.putExtra("not_login_flag", true);
                    ((ParentTabActivity) getParent().getParent()).startChildActivity(
                            "MyRouteTopActivity", itn);
                }
            }
        }

    }

}
