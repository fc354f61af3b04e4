/*
 * Shows a live-camera map for one highway area. On creation it reads the area id, shows a
 * cancelable spinner and starts two JSON downloads, one for area tiles and one for traffic info,
 * through JsonManager. A private BroadcastReceiver records each download's result code and, once
 * both have answered, posts to a Handler. The handler either builds the tile view once, reveals
 * the legend button and draws restrictions and cameras, or shows an error toast and closes the
 * screen. The receiver and handler share mDLResultLst and the two completion flags.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.JsonManager;
import jp.co.lorvobex.android.ihighway.tileview.TileViewActivity;
import jp.co.lorvobex.android.ihighway.tileview.tileview.TileView;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * ライブカメラマップ画面
 */
public class LiveCameraMapActivity extends TileViewActivity implements
		DialogInterface.OnCancelListener {

	// 本クラスのタグ
	private static final String TAG = "LiveCameraMapActivity";

	/**
	 * Holds the downloaded JSON that displayArea and drawKisei read, and that the receiver copies
	 * into mAreaInfoJSON.
	 */
	private IHighwayDataStore mDataStore = IHighwayDataStore.getInstance();

	// タイトル名
	private String mTopTitle = null;

	// ダウンロード中
	private ProgressDialog mProgressDlg = null;

	// ダイアログID
	public static final int DLG_DOWNLOAD_PROGRESS = 1;

	/**
	 * Per-feed completion state: 0 means no answer yet, 1 means answered with failure, 2 means
	 * answered with success. The receiver posts to the handler only once both flags are nonzero.
	 */
	private int isAreaTileComp = 0; // エリアタイル Download結果
	private int isTrafficComp = 0; // 現在渋滞状況 Download結果

	// Download結果
	private ArrayList<Integer> mDLResultLst = new ArrayList<Integer>();

	// サーバーより結果を受け取るためのレシーバー
	private ServerResultReceiver mServerResultReceiver = null;

	/**
	 * After a successful download exactly one of the legend button and the legend list is visible;
	 * the two click listeners below swap them.
	 */
	private Button mHanrei;
	private LinearLayout mHanrei_list;
	private Context mCon;

	/**
	 * -1 is both the default for a missing "AREA" extra and the rejection value, so an intent
	 * without an area closes the screen before any dialog or download starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		setContentView(R.layout.live_camera_map);
		mCon = this;
		Intent intent = this.getIntent();
		mTopTitle = intent.getStringExtra("tab_title_set_name");
		mAreaId = intent.getIntExtra("AREA", -1);
		IHighwayLog.d(TAG, "AREA ID = " + mAreaId);

		if (mAreaId == -1) {
			IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = "
					+ mAreaId);
			// finish() does not end this method, so the return keeps the dialog and download from
			// starting for an invalid area.
			finish();
			return;
		}

		// ダイアログ
		showDialog(DLG_DOWNLOAD_PROGRESS);

		// レイアウトの初期化
		initLayout();

		// サーバーへJSON取得要求
		downLoadServerData();
	}

	/*
	 * onStart (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");
	}

	/*
	 * onResume (非 Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");

		// タイトル変更通知発行
		Intent intent = new Intent();
		// This is sent on every resume so the host title follows this screen when the user
		// returns. It uses mTopTitle, which changeArea may have replaced since onCreate.
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);

		// リロード無効化通知発行
		intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		sendBroadcast(intent);
	}

	/*
	 * onPause (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
	}

	/*
	 * onStop (非 Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");
	}

	/*
	 * onDestroy 本画面が終了したとき (非 Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		IHighwayLog.d(TAG, "onDestroy");

		super.onDestroy();

		// The receiver is normally already unregistered after a completed download. This catches
		// the case where the screen ends while downloads are still pending.
		finalizeActivity();
	}

	/**
	 * 終了処理
	 */
	private void finalizeActivity() {
		IHighwayLog.d(TAG, "finalizeActivity：終了処理");
		// レシーバー解除
		if (mServerResultReceiver != null) {
			IHighwayLog.i(TAG, "unregisterReceiver(mServerResultReceiver)!");
			unregisterReceiver(mServerResultReceiver);
			// Nulling the field means this cleanup and removeDlgAndSetBroadcast never both
			// unregister the same receiver, which Android rejects with IllegalArgumentException.
			mServerResultReceiver = null;
		}
	}

	/**
	 * レイアウトの初期化
	 */
	private void initLayout() {
		IHighwayLog.d(TAG, "initLayout()");
		
		mHanrei = (Button) findViewById(R.id.hanrei_button_live_camera);
		// The legend button stays hidden until showLayoutAfterDownload, so the legend cannot be
		// opened before the map exists.
		mHanrei.setVisibility(View.GONE);
		
		mHanrei_list = (LinearLayout) findViewById(R.id.hanrei_list_live_camera);
		mHanrei_list.setVisibility(View.GONE);	
		
		mHanrei.setOnClickListener(mHanreiListener);
		// Making the list clickable lets a tap anywhere on it close it and bring the button back.
		mHanrei_list.setClickable(true);
		mHanrei_list.setOnClickListener(mHanreiListListener);
	}

	private void showLayoutAfterDownload() {
		IHighwayLog.d(TAG, "showLayoutAfterDownload()");
		mHanrei = (Button) findViewById(R.id.hanrei_button_live_camera);
		mHanrei.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener mHanreiListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick:HanreiListener");
			mHanrei = (Button) findViewById(R.id.hanrei_button_live_camera);
			mHanrei.setVisibility(View.GONE);
			mHanrei_list = (LinearLayout) findViewById(R.id.hanrei_list_live_camera);
			mHanrei_list.setVisibility(View.VISIBLE);
		}
	};
	
	private View.OnClickListener mHanreiListListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mHanreiListListener");			
			mHanrei = (Button) findViewById( R.id.hanrei_button_live_camera );
			mHanrei.setVisibility(View.VISIBLE);
			mHanrei_list = (LinearLayout)findViewById( R.id.hanrei_list_live_camera );
			mHanrei_list.setVisibility(View.GONE);
		}
	};

	/**
	 * ダウンロードリクエスト
	 */
	private synchronized void downLoadServerData() {
		IHighwayLog.d(TAG, "downLoadServerData");

		// Resetting both flags means both feeds must report again before the handler runs.
		isTrafficComp = 0;
		isAreaTileComp = 0;

		// ブロードキャストレシーバー生成
		if (mServerResultReceiver == null) {
			IHighwayLog.i(TAG, "ServerResultReceiver NEW!");
			mServerResultReceiver = new ServerResultReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON");
		filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON");
		// Registration comes before the requests are sent, so neither completion broadcast can
		// arrive unobserved. The result list is cleared just after registering, so only codes from
		// this round are judged.
		registerReceiver(mServerResultReceiver, filter);

		// 結果保管エリアリセット
		mDLResultLst.clear();
		IHighwayLog.i(TAG, "mDLResultLst size = " + mDLResultLst.size());

		IHighwayLog.d(TAG, "  --JSONデータ取得要求!!");
		// サーバーに取得要求
		
		Map<JsonManager.JsonManagerId, String> urls = new HashMap<JsonManager.JsonManagerId, String>();
		// There is one entry per action registered above. HashMap iteration order is not fixed, so
		// the requests may start in either order; the receiver does not depend on arrival order.
		urls.put(JsonManager.JsonManagerId.TILEAREA_INFO_JSON_LIVE_CAMERA,
				"https://traffic-data.example/datas/json/tileAreaInfoApp.json");
		urls.put(
				JsonManager.JsonManagerId.TRAFFIC_INFO_JSON_LIVE_CAMERA,
				"https://traffic-data.example/datas/json/trafficInfoApp.json");

		for (Map.Entry<JsonManager.JsonManagerId, String> entry : urls.entrySet()) {
			// Each request gets its own JsonManager, with this activity as context.
			JsonManager manager = new JsonManager((Activity) mCon);
			manager.runDataLoader(entry.getKey(), entry.getValue());
		}
	}

	/*
	 * onPrepareDialog (非 Javadoc)
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		IHighwayLog.d(TAG, "onPrepareDialog id = " + id);

		super.onPrepareDialog(id, dialog);
	}

	/*
	 * onCreateDialog (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;

		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);

		switch (id) {
		case DLG_DOWNLOAD_PROGRESS:
			// getParent() is the activity embedding this one, so the spinner is built on the
			// embedding window. Cancelling it goes to onCancel.
			mProgressDlg = new ProgressDialog(this.getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.traff_map_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
		default:
			// 未定義のダイアログIDの場合は基底クラスのメソッドをコール
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			// Unknown ids are passed to the base class.
			dlg = super.onCreateDialog(id);
			break;
		}

		return dlg;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.content.DialogInterface.OnCancelListener#onCancel(android.content
	 * .DialogInterface)
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		// ダイアログがキャンセルされたとき
		if (mMessageHandler != null) {
			// Clearing pending messages stops an already posted completion from drawing the map or
			// showing a toast after the user backs out. The receiver itself is released later in
			// onDestroy.
			mMessageHandler.removeCallbacksAndMessages(null);
		}

		finish();
	}

	/**
	 * ダイアログを消し、ブロードキャスト設定
	 */
	private void removeDlgAndSetBroadcast() {
		IHighwayLog.d(TAG, "removeDlgAndSetBroadcast");

		// removeDialog, unlike dismiss, discards the dialog, so the next showDialog rebuilds it
		// through onCreateDialog.
		removeDialog(DLG_DOWNLOAD_PROGRESS);
		if (mServerResultReceiver != null) {
			IHighwayLog.i(TAG, "unregisterReceiver(mServerResultReceiver)!");
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}

		// リスト消去
		mDLResultLst.clear();
	}

	/**
	 * ハンドラのmessageを受けるHandle。
	 */
	private Handler mMessageHandler = new Handler() {

		/*
		 * (非 Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			IHighwayLog.d(TAG, "handleMessage[ダウンロード完了処理]");

			// Download 結果判定
			// 結果格納リストから結果を取出す。
			int resNum = 0;
			// resNum becomes the first nonzero code in arrival order, or stays 0 when every code
			// is 0 or the list is empty. Example: list [0, 3] gives resNum 3, the network message.
			// List [-1, 0] gives -1, the generic message.
			if (mDLResultLst != null && mDLResultLst.size() != 0) {
				for (int i = 0; i < mDLResultLst.size(); i++) {
					IHighwayLog
							.d(TAG,
									"  Download result["
											+ i
											+ "] = "
											+ (mDLResultLst.get(i) == 0 ? "成功"
													: "失敗"));
					if (mDLResultLst.get(i) != 0) {
						resNum = mDLResultLst.get(i);
						break;
					}
				}
				// 結果リスト初期化
				mDLResultLst.clear();
			}

			// An empty list also takes this success path.
			if (resNum == 0) {

				IHighwayLog.i(TAG, "  MAP画面：ダウンロード成功");

				// ダイアログを消し、ブロードキャスト設定
				removeDlgAndSetBroadcast();

				// 初回のみ、MAP初期化処理を実行
				if (!isInitMap) {
					// MAP初期化処理
					initTileView();
					// 表示エリア設定
					displayArea();

					// Once set, later successful downloads skip tile-view creation and only
					// redraw.
					isInitMap = true;
				}

				// 規制情報描画
				showLayoutAfterDownload();
				// drawKisei runs after initTileView and displayArea because it draws onto that
				// tile view.
				drawKisei();

			} else {

				IHighwayLog.i(TAG, "  MAP画面：ダウンロード失敗");
				// ダイアログを消し、ブロードキャスト設定
				removeDlgAndSetBroadcast();

				int messageResId;

				// エラー種別に応じたメッセージ
				switch (resNum) {
				// Only codes 3 and 2 have their own messages. Any other nonzero code falls to the
				// default, including -1 from a missing "server_result" extra.
				case 3:
					IHighwayLog.e(TAG, "  ネットワークエラー");
					messageResId = R.string.ihighway_fail_download_network;
					break;
				case 2:
					IHighwayLog.e(TAG, "  内部エラー");
					messageResId = R.string.ihighway_fail_download_internal;
					break;
				default:
					// エラーが発生しているのにエラー種別不正の場合は通常のダウンロードエラー扱い
					IHighwayLog.e(TAG, "  その他エラー");
					messageResId = R.string.ihighway_fail_download;
					break;
				}
				// メッセージ表示
				Toast.makeText(mCon, messageResId, Toast.LENGTH_LONG).show();

				// 本画面は閉じる
				IHighwayLog.d(TAG, "  Finish()!!");
				// The screen closes on any download failure; no retry is attempted.
				finish();
			}
		}
	};

	/**
	 * タイルVIEW初期化
	 */
	@Override
	protected void initTileView() {

		// タイルVIEWクラス
		super.initTileView();

		IHighwayLog.d(TAG, "initTileView");

		// The tile view comes from the base class's initTileView called above and is added to fill
		// the traffic_map frame.
		TileView tileView = getTileView();

		FrameLayout layout_world = (FrameLayout) findViewById(R.id.traffic_map);
		layout_world.addView(tileView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

	}

	/**
	 * エリア表示設定
	 */
	private void displayArea() {

		// This uses mAreaInfoJSON, which the receiver copied from the data store before the
		// handler ran.
		super.displayArea(mAreaId, mDataStore.mTrafficInfoJSON_LiveCamera);

		IHighwayLog.d(TAG, "displayArea");
	}

	/**
	 * 表示対象のエリアを切り替える。
	 */
	@Override
	protected void changeArea() {
		IHighwayLog.d(TAG, "changeArea");

		// マップのタイトル
		switch (mAreaId) {
		// Ids 1 to 8 each map to a named region. Any other id reaching here gets the default
		// title.
		case 1:
			mTopTitle = getString(R.string.tab_top_title_live_hokkaido_map);
			break;
		case 2:
			mTopTitle = getString(R.string.tab_top_title_live_tohoku_map);
			break;
		case 3:
			mTopTitle = getString(R.string.tab_top_title_live_hokuriku_map);
			break;
		case 4:
			mTopTitle = getString(R.string.tab_top_title_live_kanto_map);
			break;
		case 5:
			mTopTitle = getString(R.string.tab_top_title_live_tokai_map);
			break;
		case 6:
			mTopTitle = getString(R.string.tab_top_title_live_kansai_map);
			break;
		case 7:
			mTopTitle = getString(R.string.tab_top_title_live_chugoku_map);
			break;
		case 8:
			mTopTitle = getString(R.string.tab_top_title_live_shikoku_map);
			break;
		default:
			mTopTitle = getString(R.string.tab_top_title_live_kyushu_map);
			break;
		}

		// 表示中の場合のみ
		if (!isPause) {

			// タイトルを切り替え
			Intent intent = new Intent();
			// This is sent only while not paused. Otherwise onResume broadcasts the updated
			// mTopTitle later.
			intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
			intent.putExtra("tab_title_change", mTopTitle);
			sendBroadcast(intent);
		}
	}

	/**
	 * 規制・工事区間描画
	 */
	@Override
	protected void drawKisei() {

		IHighwayLog.d(TAG, "drawKisei");

		// 親クラス呼びだし
		super.drawKisei();

		// After the base drawing, traffic info is drawn using the live-camera restriction set and
		// the live-camera traffic JSON, then cameras from the shared camera JSON.
		IHighwayUtils.Restriction[] liveCameraMapRestrictions = IHighwayUtils.liveCameraMap_draw_restrictions;

		// 規制・工事情報描画
		super.drawTrafficInfo(mAreaId, mAreaNear,
				mDataStore.mTrafficInfoJSON_LiveCamera,
				liveCameraMapRestrictions, "", false);

		// カメラ描画
		super.drawCameraInfo(mAreaId, mAreaNear, mDataStore.mCameraInfoJSON, true);
	}

	/**
	 * サーバーからの結果を受け取るレシーバー
	 */
	private class ServerResultReceiver extends BroadcastReceiver {

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * android.content.BroadcastReceiver#onReceive(android.content.Context,
		 * android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			// A receiver registered without a Handler runs on the main thread, as mMessageHandler
			// does, so the flags and list are not touched concurrently.
			IHighwayLog.d(TAG, "onReceive");

			String action = intent.getAction();
			IHighwayLog.d(TAG, " action = " + action);

			int result;

			// インテントのサーバーアクションでさらに分岐
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON"
					.equals(action)) {
				// 現在渋滞状況JSONダウンロード完了
				result = intent.getIntExtra("server_result",
						-1);
				if (result == 0) {
					isTrafficComp = 2;
					IHighwayLog.d(TAG, " 規制JSON取得 result OK");
				} else {
					IHighwayLog.e(TAG, " 規制JSON取得 result NG");
					isTrafficComp = 1;
				}
				// Download結果格納
				mDLResultLst.add(result);

			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON"
					.equals(action)) {
				// エリアタイルJSONダウンロード完了
				mAreaInfoJSON = mDataStore.mAreaInfoJSON_LiveCamera;
				result = intent.getIntExtra("server_result",
						-1);
				if (result == 0) {
					isAreaTileComp = 2;
					IHighwayLog.d(TAG, " エリアタイルJSON取得 result OK");
				} else {
					IHighwayLog.e(TAG, " エリアタイルJSON取得 result NG");
					isAreaTileComp = 1;
				}
				// Download結果格納
				mDLResultLst.add(result);
			} else {

				// Other actions return here without touching the flags or the list.
				return;
			}
			// 2つとも取得完了した場合に成否を判定
			// 結果判定後、UIスレッドへメッセージを送る
			if (isTrafficComp != 0 && isAreaTileComp != 0) {
				// 両方2（取得成功）であれば成功、それ以外は失敗
				if (isTrafficComp == 2 && isAreaTileComp == 2) {
					IHighwayLog.i(TAG, " ダウンロード OK");
					// Both branches post the same empty message. The handler decides success or
					// failure by rescanning mDLResultLst, not by the message. Example: traffic
					// returns 0, then tiles return 3; the flags become 2 and 1, the message is
					// posted, and the handler finds 3.
					mMessageHandler.sendEmptyMessage(0);
				} else {
					IHighwayLog.e(TAG, " ダウンロード 失敗");
					mMessageHandler.sendEmptyMessage(0);
				}
			} else {
				// The first of the two answers only logs; judging waits for the second.
				IHighwayLog.i(TAG, " ダウンロード中 規制=" + isTrafficComp + " 地図="
						+ isAreaTileComp);
			}
		}
	}
}
