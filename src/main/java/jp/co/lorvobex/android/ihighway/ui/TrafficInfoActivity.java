/*
 * Drives the traffic top screen, which runs inside a parent tab activity and shows road-closure
 * counts for nine areas, the last update time, a scrolling telop and a banner. On creation it
 * registers a reload receiver, shows a progress dialog, builds the layout and asks JsonManager to
 * download the top JSON. The download result comes back as a broadcast to ServerResultReceiver,
 * which records the code in mDLResultLst and posts to mMessageHandler. The handler fills the
 * screen from the shared IHighwayDataStore or shows an error toast. A reload broadcast repeats the
 * same download path.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.tileview.JsonManager;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * 交通情報：TOP画面Activityクラス
 * 
 * 交通情報トップ画面の制御を行う
 *
 */
public class TrafficInfoActivity extends Activity implements View.OnClickListener, DialogInterface.OnCancelListener {

	/*----- 定数 -----*/
	private static final String TAG = "TrafficInfoActivity";

	/*----- ダイアログ ID -----*/
	public static final int DLG_DOWNLOAD_PROGRESS = 1;

	/*----- メンバ変数 -----*/
	// 関連クラス
	private Context mContext = null;
	/**
	 * Shared singleton holding the parsed top JSON (mTrafficTopJSON), the banner bitmap and the
	 * server's post result; the handler and receivers read the download results from here instead
	 * of from intent extras.
	 */
	private IHighwayDataStore mDataStore = null;
	/**
	 * Tab title passed in by the caller under "tab_title_set_name"; it is rebroadcast on every
	 * onResume so the parent tab shows it again after returning from a child screen.
	 */
	private String mTopTitle = null;

	// HTTP通信
	private IHighwayServerIf mServerIf = null;	// サーバインタフェースクラス
	private ProgressDialog mProgressDlg = null;	// 通信中ダイアログ

	// サーバー通信
	private ReloadReceiver mReloadReceiver = null;
	/**
	 * Registered lazily on the first download and kept until finalizeActivity, so repeated reloads
	 * reuse one receiver instead of registering duplicates.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Result codes of finished JSON downloads, where 0 means success; the receiver appends and the
	 * handler consumes and clears them.
	 */
	private ArrayList<Integer> mDLResultLst = new ArrayList<Integer>();

	// テロップ
	private TelopView mTelop = null;
	/**
	 * Empty string means no telop is shown; onResume and onPause only start or stop the telop when
	 * this holds text.
	 */
	private String mTelopText = "";	// テロップ文字列

	// ハンドラ
	private Handler mMessageHandler = new Handler() {

		// Runs on the main thread after a download result arrives; it picks the overall result,
		// then either fills the screen or shows an error message, and in both cases dismisses the
		// progress dialog and applies any pending SelectIconActivity request.
		@Override
		public void handleMessage(Message msg) {
			IHighwayLog.d(TAG, "handleMessage what = " + msg.what);
			// Stays 0 when the list is empty or every entry succeeded, so the success branch is
			// taken.
			int returnCode = 0;

			/*
			 *  結果判定
			 */
			if((mDLResultLst != null)&&(mDLResultLst.size() != 0)){
				// Scans in arrival order and keeps the first failure; for example a list of [0, 3,
				// 2] gives 3, the network-error message.
				for(int i=0;i<mDLResultLst.size();i++){

					IHighwayLog.d(TAG, "  Download result[" + i + "] = " + ((mDLResultLst.get(i) == 0)?"成功":"失敗"));

					// 失敗の場合の処理。最初の失敗結果で判断する。
					if(mDLResultLst.get(i) != 0){
						returnCode = mDLResultLst.get(i);
						break;
					}
				}
				// Clearing here keeps results from one download from affecting the verdict of the
				// next reload.
				mDLResultLst.clear();

			}

            // TOP画面ダウンロード成功？
			if (returnCode == 0) {

				IHighwayLog.i(TAG, " TOP画面：ダウンロード成功");

				// 画面へデータを設定する
                initViewSetting();

                // 通行止め件数と最終更新日時の表示する
                setTrafficCountAndCurrentTime();

                // プログレス解除
				TrafficInfoActivity.this.removeDialog(DLG_DOWNLOAD_PROGRESS);

                // 絞り込表示（SelectIconActivityから呼ばれた時の処理を行う）
                moveContentsByParam();
			}
            // ダウンロード失敗
            else {

            	// A non-empty reason from the server takes priority; otherwise the message
            	// resource picked by the switch below is used.
            	String dispMsg = null;

                int resourceID = R.string.ihighway_fail_download;

            	// Code 3 selects the network-error text, 2 the internal-error text, and any other
            	// non-zero code (including -1 for a missing extra) keeps the generic failure text.
            	switch (returnCode) {
            		case 3:
            			resourceID = R.string.ihighway_fail_download_network;
                        IHighwayLog.i(TAG, " ダウンロード失敗【ネットワークエラー】");
                        break;

                    case 2:
                        resourceID = R.string.ihighway_fail_download_internal;
                        IHighwayLog.i(TAG, " ダウンロード失敗【内部エラー】");
                        break;
                    default:
                        IHighwayLog.i(TAG, " ダウンロード失敗【その他エラー】");
                        break;
            	}

                /*------------------------------------
                 * サーバーからのメッセージがあれば、
                 * その内容を表示する
                 *------------------------------------*/
                IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
                if(mDataStore.mPostResult.reason == null || "".equals(mDataStore.mPostResult.reason)){
                	dispMsg = getString(resourceID);
                }
                else{
                	dispMsg = mDataStore.mPostResult.reason;// サーバーのメッセージ取得（表示用）
                	// Clearing the consumed reason stops a stale server message from being shown
                	// again on the next failure.
                	mDataStore.mPostResult.reason = "";	// メッセージ利用済みなのでクリア
                }

                // エラーメッセージ表示
                Toast.makeText(TrafficInfoActivity.this.getParent(), dispMsg, Toast.LENGTH_LONG).show();

                // プログレス解除
				TrafficInfoActivity.this.removeDialog(DLG_DOWNLOAD_PROGRESS);

				// The layout is rebuilt but the counts are not filled, so on failure the screen
				// keeps the blank state set up by initViewSetting.
				initViewSetting();

				// 絞り込表示（SelectIconActivityから呼ばれた時の処理を行う）
				moveContentsByParam();

            }
		}

	};

    /**
     * 初期化処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		// Stored as a Context but later cast back to Activity for JsonManager, so it must stay
		// this activity.
		mContext = this;
		mDataStore = IHighwayDataStore.getInstance();

		mServerIf = new IHighwayServerIf();

        //タイトル名更新
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");

        // レシーバ登録
        if (mReloadReceiver == null) {
        	// Guarded by the null check so a receiver is created only while none is registered;
        	// finalizeActivity resets it to null.
        	mReloadReceiver = new ReloadReceiver();

        	// インテントフィルタ：リロード
        	IntentFilter filter = new IntentFilter();
        	filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_TOP_RELOAD");

        	IHighwayLog.d(TAG, "  SET レシーバ(mReloadReceiver：mReloadfilter)");
        	// From here until onDestroy, any INTENT_ACTION_TRAFFIC_TOP_RELOAD broadcast triggers a
        	// new download even while another screen is in front.
        	registerReceiver(mReloadReceiver, filter);
		}

        // プログレスダイアログ表示
        showDialog(DLG_DOWNLOAD_PROGRESS);

        // タブレイアウト表示
        showMenuTab();

        // 画面を作る
        initViewSetting();

        // ダウンロード処理起動
        downLoadServerData();

    }

    /**
     * サーバーから JSON データをダウンロードする
     *
     */
    private synchronized void downLoadServerData() {

		/*------------------------------------
		 * レシーバ登録
		 *------------------------------------*/
		if (mServerResultReceiver == null) {
			// Created on the first call only; later calls from ReloadReceiver reuse it, so each
			// result is delivered once to one receiver.
			mServerResultReceiver = new ServerResultReceiver();

			// インテント：ロードファイル
			IntentFilter finishedFilter = new IntentFilter();
			finishedFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_TOP_JSON");
			finishedFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_BANNER_IMAGE");

			// Must be registered before the download starts so that the result broadcast cannot
			// arrive before anyone listens for it.
			registerReceiver(mServerResultReceiver, finishedFilter);
		}

			/*-------------------------------------------
			 * サーバーからデータダウンロード
			 *	・JSONデータ取得
			 *	・今日初めて起動時はlaunch=1、今月初めて起動時はlaunch=2を付加して通信
			 *-------------------------------------------*/
            IHighwayLog.d(TAG, "  --JSONデータ取得要求!!" );

            Map<JsonManager.JsonManagerId, String> reqMap = new HashMap<JsonManager.JsonManagerId, String>();
            // Suffix values: no suffix after the first launch of the day, "?launch=1" for the
            // first launch of a day in a month already seen, "?launch=2" for the first launch in a
            // new month.
            final String expand1 = "?launch=";			// アプリ起動
            final String expand2 = "2";			        // 1ヶ月最初の起動

            // 今日最初の起動か
			String downloadURL = "https://roadinfo.example/datas/json/trafficTop.json";
			// The month check runs only when the day check is true, so the month stamp is written
			// only on the first launch of a day; on a fresh install both stamps are empty, which
			// gives "?launch=2".
			if (isFirstBootOnThisDay() == true) {
				if (isFirstBootOnThisMonth() == true) {
					downloadURL += expand1 + expand2;
				}
				else {
					downloadURL += expand1 + "1";
				}
			}
			// Only one request is queued; the map and loop below create one JsonManager per entry,
			// so more requests could be added here.
			reqMap.put(JsonManager.JsonManagerId.TRAFFIC_TOP_JSON, downloadURL);

            // JSONファイルのダウンロード要求
            Iterator<Map.Entry<JsonManager.JsonManagerId, String>> downLoadIterator = null;
            downLoadIterator = reqMap.entrySet().iterator();
            Map.Entry<JsonManager.JsonManagerId, String> downLoadData = null;
            while(downLoadIterator.hasNext()){
            	downLoadData = downLoadIterator.next();
                // Each JsonManager loads asynchronously and reports back through the
                // ACTION_SERVER_IF_GET_TRAFFIC_TOP_JSON broadcast caught by ServerResultReceiver.
                JsonManager jsonManager = new JsonManager((Activity) mContext);
                jsonManager.runDataLoader(downLoadData.getKey(), downLoadData.getValue());
            }

	}

	/**
	 * サーバからデータを取得する時は、
	 * 今日初起動か判定しパラメータを変える
	 *
	 */
	private boolean isFirstBootOnThisDay() {
		// Not a pure query: when the stored day differs from today it stores today, so a second
		// call on the same day returns false.
		SharedPreferences prefs = mContext.getSharedPreferences("IHighwayPreferences", Context.MODE_PRIVATE);
		String timeStampOrg = prefs.getString("time_stamp", "");

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
		String timeStampToday = sdf.format(date);
		boolean sayStart = false;				// API 呼び出し引数にパラをつける判定

		// Plain string inequality, so any change of date, including a clock moved backwards,
		// counts as a new day.
		if (timeStampOrg.equals(timeStampToday) == false) {
			prefs.edit().putString("time_stamp", timeStampToday).commit();
			sayStart = true;
		}
		return sayStart;
	}

	/**
	 * サーバからデータを取得する時は、
	 * 今月初起動か判定しパラメータを変える
	 *
	 */
	private boolean isFirstBootOnThisMonth() {
		// Same pattern as the day check but with a year-month stamp under a separate key.
		SharedPreferences prefs = mContext.getSharedPreferences("IHighwayPreferences", Context.MODE_PRIVATE);
		String timeStampOrg = prefs.getString("time_stamp_month", "");

		Date date = Calendar.getInstance().getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM", Locale.JAPANESE);
		String timeStampToday = sdf.format(date);
		boolean sayStart = false;				// API 呼び出し引数にパラをつける判定

		// Writes the current year-month stamp and returns true on the first call in a new month;
		// later calls in that month return false.
		if (timeStampOrg.equals(timeStampToday) == false) {
			prefs.edit().putString("time_stamp_month", timeStampToday).commit();
			sayStart = true;
		}
		return sayStart;
	}

    /**
     * アクティビティ開始時コールバック
     */
    @Override
    protected void onStart() {

        super.onStart();
        IHighwayLog.d(TAG, "onStart");

	}



    /**
     * アクティビティ再開時コールバック
     */
    @Override
    protected void onResume() {

        super.onResume();
        IHighwayLog.d(TAG, "onResume");

		// Tells the parent tab host to show this screen's title; a null mTopTitle is sent as a
		// null extra.
		Intent broadcast = new Intent();
		broadcast.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");

		broadcast.putExtra("tab_title_change", mTopTitle);

		sendBroadcast(broadcast);

        //ＵＩの制御イベント有効
        Intent finishedTransfer = new Intent();
        // Re-enables the host's UI controls; the same broadcast is sent after every resume, not
        // only after a download.
        finishedTransfer.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE");
        sendBroadcast(finishedTransfer);

        // テロップを動かす
        if ((mTelop != null)&&(mTelopText != "")) {
        	// Starts the telop only when it is stopped, so a telop that is already running is not
        	// restarted.
        	if(mTelop.isStopTerop()==true){
        		mTelop.startTelop();
        	}
        }
    }

    /**
     * アクティビティ一時中断時コールバック
     */
    @Override
    protected void onPause() {
    	super.onPause();
        IHighwayLog.d(TAG, "onPause");

        // テロップを停める
        if ((mTelop != null)&&(mTelopText != "")) {
        	// Pairs with onResume so the telop does not keep scrolling while the screen is hidden.
        	mTelop.stopTelop();
        }
    }

    /**
     * アクティビティ停止時コールバック
     */
    @Override
    protected void onStop() {

        super.onStop();
        IHighwayLog.d(TAG, "onStop");
    }

    /**
     * アクティビティ終了時コールバック<br>
     * タブによる画面遷移ではこのメソッドは呼び出されない
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        IHighwayLog.d(TAG, "onDestroy");
        // Unregistering here releases both receivers; without it they would keep this destroyed
        // activity reachable and still react to broadcasts.
        finalizeActivity();

    }

    /**
     * アクティビティ終了処理<BR>
     * ・タブによる画面遷移ではこのメソッドは呼び出されない<BR>
     * ・SYSTEM KILL時にこのメソッドが必ず呼び出されるとは限らない<BR>
     * ・上記を鑑みて主要な終了処理を行う
     *
     */
    private void finalizeActivity() {

    	// レシーバのコントロール中止
        if (mReloadReceiver != null) {
			IHighwayLog.d(TAG, "  DEL レシーバ(mReloadReceiver)");
            // Nulling after unregistering keeps a second call from unregistering the receiver
            // again, which would throw.
            unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }
        if (mServerResultReceiver != null) {
            IHighwayLog.d(TAG, "  DEL レシーバ(mServerResultReceiver)");
        	unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
        }
    }

	/**
	 * ダイアログ作成コールバック
	 * @param id ダイアログID
	 * @return ダイアログ
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog id = " + id);
		ProgressDialog progressDlg = null;

		switch (id) {
			case DLG_DOWNLOAD_PROGRESS:	// ダウンロードプログレス表示
                IHighwayLog.d(TAG, " ダウンロードプログレス生成");
				// Built on the parent activity because this activity is embedded in a tab host;
				// the dialog is cached by the framework until removeDialog is called.
				progressDlg = new ProgressDialog(this.getParent());

				// 回転タイプのプログレスダイアログにする
				progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// プログレスダイアログテキスト
				progressDlg.setMessage(getString(R.string.traff_map_progress));

				// キャンセルボタンを有効にする
				progressDlg.setCancelable(true);

				// ダイアログがキャンセルされた場合のコールバックを登録する
				progressDlg.setOnCancelListener(this);

				// Kept as the most recently built dialog; dismissal itself goes through
				// removeDialog with DLG_DOWNLOAD_PROGRESS.
				mProgressDlg = progressDlg;

				return progressDlg;

			default:
				IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
				break;
		}

		// Unknown IDs fall through to the framework default.
		return super.onCreateDialog(id);
	}

    /**
     * 初期画面設定<br>
     * ・レイアウトXMLからViewの設定<br>
     * ・ボタンのコールバック登録
     *
     */
    private void initViewSetting() {

    	IHighwayLog.d(TAG, "initViewSetting");

    	// Inflating the layout again replaces every view, so listeners, the telop reference and
    	// the banner view must all be set up again below; this is why the method runs both before
    	// and after the download.
    	setContentView(R.layout.traffic_top);

        LinearLayout kantouBtn = (LinearLayout)this.findViewById(R.id.traffic_kantou_button_image);
        kantouBtn.setOnClickListener(this);

        Button newsBtn = (Button)this.findViewById(R.id.icon_important_news);
        newsBtn.setOnClickListener(this);

        LinearLayout hokkaidoBtn = (LinearLayout)this.findViewById(R.id.traffic_hokkaido_button_image);
        hokkaidoBtn.setOnClickListener(this);

        LinearLayout tohokuBtn = (LinearLayout)this.findViewById(R.id.traffic_touhoku_button_image);
        tohokuBtn.setOnClickListener(this);

        LinearLayout hokurikuBtn = (LinearLayout)this.findViewById(R.id.traffic_hokuriku_button_image);
        hokurikuBtn.setOnClickListener(this);

        LinearLayout toukaiBtn = (LinearLayout)this.findViewById(R.id.traffic_toukai_button_image);
        toukaiBtn.setOnClickListener(this);

        LinearLayout kansaiBtn = (LinearLayout)this.findViewById(R.id.traffic_kansai_button_image);
        kansaiBtn.setOnClickListener(this);

        LinearLayout chugokuBtn = (LinearLayout)this.findViewById(R.id.traffic_cyugoku_button_image);
        chugokuBtn.setOnClickListener(this);

        LinearLayout sikokuBtn = (LinearLayout)this.findViewById(R.id.traffic_shikoku_button_image);
        sikokuBtn.setOnClickListener(this);

        LinearLayout kyusyuBtn = (LinearLayout)this.findViewById(R.id.traffic_kyusyu_button_image);
        kyusyuBtn.setOnClickListener(this);

        // 最終更新日時テキストViewへの登録
        TextView getText = (TextView)this.findViewById(R.id.traffic_updatedate_text);
        // Cleared so a screen built before or after a failed download shows no stale update time.
        getText.setText("");

        // テロップテキストViewへの登録
		mTelop = (TelopView)this.findViewById(R.id.telop_view);
		// mTelop now points to the new view from this layout; the old TelopView is discarded with
		// the previous layout.
		mTelop.setText("");

		ImageView getImage = (ImageView)this.findViewById(R.id.banner);
		// The banner stays hidden until the banner-image broadcast supplies a bitmap.
		getImage.setVisibility(View.GONE);
    	getImage.setOnClickListener(this);
    }

    /**
     * 各地方の通行止め件数情報を表示する<br>
     * 最終更新日時を表示する<br>
     * テロップを表示する<br>
     */
    private void setTrafficCountAndCurrentTime(){
    	TextView getText;

    	// Area numbers 1 to 9 run from Hokkaido to Kyushu; onClick, startAreaMap and the button
    	// table in moveContentsByParam use the same numbering.
    	getText = (TextView)this.findViewById(R.id.traffic_hokkaido_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(1)));

    	getText = (TextView)this.findViewById(R.id.traffic_touhoku_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(2)));

    	getText = (TextView)this.findViewById(R.id.traffic_hokuriku_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(3)));

    	getText = (TextView)this.findViewById(R.id.traffic_kantou_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(4)));

    	getText = (TextView)this.findViewById(R.id.traffic_toukai_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(5)));

    	getText = (TextView)this.findViewById(R.id.traffic_kansai_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(6)));

    	getText = (TextView)this.findViewById(R.id.traffic_cyugoku_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(7)));

    	getText = (TextView)this.findViewById(R.id.traffic_shikoku_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(8)));

    	getText = (TextView)this.findViewById(R.id.traffic_kyusyu_number_text);
    	getText.setText(getString(R.string.traffic_cnt, mDataStore.mTrafficTopJSON.getAreaTrafficNumber(9)));

        // 最終更新日時の全角スペースを改行へ置換して表示する
    	getText = (TextView)this.findViewById(R.id.traffic_updatedate_text);
    	String updated = mDataStore.mTrafficTopJSON.updated;
		// Each full-width space becomes a line break, so a date and a time separated by one
		// full-width space are shown on two lines.
		updated = updated.replaceAll("　", "\n");
		getText.setText(updated);
        IHighwayLog.d(TAG, "set = " + updated);

    	//テロップ
        if ((mDataStore.mTrafficTopJSON.telop != "")&&(mDataStore.mTrafficTopJSON.telop != null)) {
        	// The text is set and scrolling starts only when the telop is stopped; a running telop
        	// keeps its current text.
        	mTelopText = mDataStore.mTrafficTopJSON.telop;
        	if (mTelop.isStopTerop() == true) {
        		mTelop.setText(mTelopText);
        		mTelop.startTelop();
        	}
            IHighwayLog.d(TAG, "set = " + mTelopText);
        }
        else {
        	// Resetting to empty also turns off the telop handling in onResume and onPause.
        	mTelopText = "";
        	if (mTelop.isStopTerop() == false) {
        		mTelop.stopTelop();
        	}
        }



        // TOPバナー。バナーIDがあればバナー画像取得リクエスト
        if ((mDataStore.mTrafficTopJSON.banner != null)&&(mDataStore.mTrafficTopJSON.banner.id != "")) {
    		// バナー画像取得要求
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				IHighwayLog.d(TAG, "バナー画像取得要求");
   				    // Runs on a worker thread because the request may block; the bitmap is stored
   				    // in the data store and announced by the ACTION_SERVER_IF_BANNER_IMAGE
   				    // broadcast handled in ServerResultReceiver.
   				    mServerIf.serverRequest(mContext,"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_BANNER_IMAGE");
   				    IHighwayLog.d(TAG, "--Thread End--バナー画像取得受付完了");
    			}
    		}).start();
        }

    }

    /**
     * ViewのOnClickイベントコールバック<br>
     * 参照 {@link android.view.View.OnClickListener}
     */
	@Override
	public void onClick(View v) {

		IHighwayLog.d(TAG, "onClick");
		Intent intent = null;

		// Each area button passes its area number 1 to 9 to startAreaMap; the news button passes
		// -1, which startAreaMap reads as the news list.
		switch (v.getId()){
			case R.id.icon_important_news:
				startAreaMap(-1, "ImportantNewsListActivity", getString(R.string.tab_top_title_news));
				break;

    	case R.id.banner:
    		// The banner link opens in whichever external app handles ACTION_VIEW; an empty link
    		// does nothing.
    		if ((mDataStore.mTrafficTopJSON.banner != null)&&(mDataStore.mTrafficTopJSON.banner.linkUrl.length() > 0)) {
    			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDataStore.mTrafficTopJSON.banner.linkUrl));
    			startActivity(intent);
    		}
    		break;

		//　北海道
		case R.id.traffic_hokkaido_button_image:
			startAreaMap(1, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_hokkaido));

			break;

		//　東北
		case R.id.traffic_touhoku_button_image:
			startAreaMap(2, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_tohoku));
			break;

		//　北陸
		case R.id.traffic_hokuriku_button_image:
			startAreaMap(3, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_hokuriku));

			break;

		//　関東
		case R.id.traffic_kantou_button_image:
			startAreaMap(4, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_kanto));
			break;

		//　東海
		case R.id.traffic_toukai_button_image:
			startAreaMap(5, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_tokai));
			break;

		//　関西
		case R.id.traffic_kansai_button_image:
			startAreaMap(6, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_kansai));
			break;

		//　中国
		case R.id.traffic_cyugoku_button_image:
			startAreaMap(7, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_chugoku));
			break;

		//　四国
		case R.id.traffic_shikoku_button_image:
			startAreaMap(8, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_shikoku));

			break;
		//　九州
		case R.id.traffic_kyusyu_button_image:

			startAreaMap(9, "TrafficInfoMapActivity", getString(R.string.tab_top_title_area_kyushu));
			break;

		default:
			break;
    	}

	}

	private void startAreaMap(int area, String targetName, String title) {
		Intent intent = new Intent();
		// -1 marks the news list; any other value is passed on as the AREA extra for the map
		// screen.
		if (area == -1) {
			intent.setClass(TrafficInfoActivity.this, ImportantNewsListActivity.class);
			intent.putExtra("NOTIFY_INFO_TOP", true);
		}
		else {
			intent.setClass(TrafficInfoActivity.this, TrafficInfoMapActivity.class);
			intent.putExtra("AREA",area);
		}
		// The title extra uses the same key this activity reads in onCreate, and the parent tab
		// host launches the child by targetName; this needs getParent() to be a ParentTabActivity,
		// or the cast throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 次画面のタブ名称として利用するタイトルを引き渡す
    	intent.putExtra("tab_title_set_name", title);
    	((ParentTabActivity)this.getParent()).startChildActivity(targetName, intent);
	}

    /**
     * タブ再表示指示インテント送信
     */
    private void showMenuTab() {
    	IHighwayLog.d(TAG, "showMenuTab");
    	Intent broadcast = new Intent();
    	broadcast.setAction("jp.co.lorvobex.android.ihighway.TAB_LAYOUT_VISIBLE");
    	sendBroadcast(broadcast);
    }

	/**
	 * 通信中にバックキーが押されてダイアログがキャンセルされた場合のコールバック
	 * <br>通信キャンセルを行う
	 * @param dialog キャンセルされたDialogインタフェース
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (mServerIf != null) {
			// Cancelling the dialog with the back key stops the pending server request; the screen
			// keeps whatever it showed before.
			mServerIf.cancelServerRequest();
		}
	}

	/**
	 * SelectIconActivityから呼ばれた時の処理<br>
	 * 引き渡された変数を確認し、メソッドを呼び出す
	 *
	 */
	private void moveContentsByParam(){

		IHighwayLog.d(TAG, "moveContentsByParam");

		// INTENTから引き渡された絞り込み条件をみる
		String command = "";
		// The request is a static field set by SelectIconActivity, so it is shared across
		// instances and must be consumed once.
		if(TextUtils.isEmpty(SelectIconActivity.PARAM_CONTENTS)) return;
		command = SelectIconActivity.PARAM_CONTENTS;
		// Cleared before use so a later download result does not repeat the same jump; commands
		// other than "map" are consumed and ignored.
		SelectIconActivity.PARAM_CONTENTS = null;

		// 地図の場合
		if(command.equalsIgnoreCase("map") && SelectIconActivity.PARAM_AREA > 0){
			// The area is reset to 0 as well, so the next check sees no pending area.
			int area = SelectIconActivity.PARAM_AREA;
			SelectIconActivity.PARAM_AREA = 0;

			// Called from the handler on the main thread, so runOnUiThread runs the click right
			// away rather than posting it.
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try{
						// 押下のみ（コンテンツは表示せず）
			            Integer buttonList[] = {
			                    null
			                    ,R.id.traffic_hokkaido_button_image
			                    ,R.id.traffic_touhoku_button_image
			                    ,R.id.traffic_hokuriku_button_image
			                    ,R.id.traffic_kantou_button_image
			                    ,R.id.traffic_toukai_button_image
			                    ,R.id.traffic_kansai_button_image
			                    ,R.id.traffic_cyugoku_button_image
			                    ,R.id.traffic_shikoku_button_image
			                    ,R.id.traffic_kyusyu_button_image
			                    };

			            // Index 0 is null so that area numbers 1 to 9 index the table directly; an
			            // area above 9 throws, and the catch below reports it.
			            LinearLayout area_button_image = (LinearLayout)TrafficInfoActivity.this.findViewById(buttonList[area]);
			            // The click is only simulated when the button accepts clicks; onClick then
			            // opens the area map as if the user had tapped it.
			            if(area_button_image.isEnabled() && area_button_image.isClickable()){
			            	area_button_image.callOnClick();
			            }
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}

	}

    /*----------------------[ 内部クラス ]----------------------*/

	/**
	 * リロード要求のブロードキャストレシーバ<BR>
	 * テロップを止め、データを再取得する
	 */
	private class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive [ リロード ]");

			String action = intent.getAction();
			IHighwayLog.d(TAG, " ACTION = " + action);

			// Stops the telop first so it does not keep scrolling under the progress dialog, then
			// repeats the onCreate download sequence.
			if (("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_TOP_RELOAD".equals(action))) {
				// テロップを止める
				if(mTelop != null){
	        		if(mTelop.isStopTerop()==false){
	        			mTelop.stopTelop();
	        		}
	        	}

	        	//プログレス表示
				showDialog(DLG_DOWNLOAD_PROGRESS);

				// TOP画面の取得
				downLoadServerData();
			}

		}

	}

	/**
	 * サーバー通信結果のブロードキャストレシーバ<BR>
	 * JSONファイル取得結果とバナー画像取得結果を受け取る
	 */
	private class ServerResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive [ ダウンロード ]");

			String action = intent.getAction();
			IHighwayLog.d(TAG, " ACTION = " + action);
			// Defaults to 1 when the extra is missing; this value only fills a Message that is not
			// sent.
			int getResult = intent.getIntExtra("server_result", 1);
            IHighwayLog.d(TAG, " RESULT = " + getResult);
            Message msg = new Message();
            msg.what = getResult;

			/*-------------------------------
			 *  １．トップ画面表示用JSONファイル取得受取
			 *-------------------------------*/
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_TOP_JSON".equals(action)) {
            	// Defaults to -1, so a result broadcast without the extra counts as a failure in
            	// handleMessage.
            	int dataResult = intent.getIntExtra("server_result", -1);
                IHighwayLog.d(TAG, " TOPページ用JSON取得 result : " + dataResult);

            	// 結果を知らせるためのハンドラ通知
                mMessageHandler.sendEmptyMessage(0);

                // 全体の結果を知るために結果リストに登録
                mDLResultLst.add(dataResult);

            }
            // バナー画像取得
    		else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_BANNER_IMAGE".equals(action)) {
    			IHighwayLog.d(TAG, " バナー画像取得");
            	ImageView getImage = (ImageView)TrafficInfoActivity.this.findViewById(R.id.banner);
            	// A null bitmap means the banner fetch gave nothing to show, so the banner stays
            	// hidden; otherwise the image is shown.
            	if (mDataStore.mBannerImage == null) {
            		getImage.setVisibility(View.GONE);
            	}
            	else {
            		getImage.setImageBitmap(mDataStore.mBannerImage);
            		getImage.setVisibility(View.VISIBLE);
            	}
    		}

		}

	}

}
