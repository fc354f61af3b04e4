/*
 * Lists the live cameras of one area grouped by road, with a header for each road and a wrapping
 * row of thumbnail items under it. onCreate reads the area ID from the intent, shows a spinner,
 * asks for the camera info JSON and shows an empty placeholder. The JSON result arrives by
 * broadcast at ServerResultReceiver, which removes the spinner, shows a toast for any error code
 * and rebuilds the screen from the data store. A reload broadcast clears the thumbnail cache and
 * repeats the download. onDestroy unregisters both receivers, clears the road thumbnail cache and
 * deletes the files in the item image directory.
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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.JsonManager;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 路線ごとのカメラサムネイル一覧を表示する。
 */

public class LiveCameraRoadThumbnailListActivity extends Activity implements
		DialogInterface.OnCancelListener {
	private static final String TAG ="LiveCameraRoadThumbnailListActivity";
	/** ダイアログID JSONデータダウンロード中 */
	private static final int DLG_PROGRESS_GETTING = 2;
	/** マージン値：4 */
	private static final int MARGIN_VALUE4 = 4;
	/** マージン値：8 */
	private static final int MARGIN_VALUE8 = 8;
	private IHighwayDataStore mDataStore = null;
	private String mTopTitle = null;
	/**	エリアID*/
	private int mAreaId = -1;
	/** コンテキスト */
	private Context mContext = null;
	/** サーバーからの戻り値を受け取るレシーバ */
	private ServerResultReceiver mServerResultReceiver = null;
	/** 進捗ダイアログ */
	private ProgressDialog mProgressDlg = null;
	/** リロード用レシーバ */
	private ReloadReceiver mReloadReceiver = null;
	/** リロード用フィルタ */
	private IntentFilter mReloadfilter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		mContext = this;

	    // データストアインスタンス取得
        mDataStore = IHighwayDataStore.getInstance();

		// エリアID取得
		int id = getIntent().getIntExtra("live_camera_area_id", -1);
		// -1 is the default for a missing extra; the activity finishes before any receiver is
		// registered, and onDestroy copes because it null-checks both receivers.
		if (id == -1) {
			IHighwayLog.e(TAG, "Fail Select Area Id");
			finish();
			return;
		}
		mAreaId = id;

		mTopTitle = getIntent().getStringExtra("tab_title_set_name");

		// The spinner is shown before the request goes out so it covers the whole wait; it is
		// removed when the result broadcast arrives or when the user cancels it.
		showDialog(DLG_PROGRESS_GETTING);

		// サーバダウンロード
		downLoadServerData();
		//セットなし画面 表示
		this.noResultView("");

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

		//タイトル表示
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);

		//リロードボタンを有効にする
		intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE");
		sendBroadcast(intent);

		//リロードレシーバー
        if (mReloadfilter == null) {
            mReloadfilter = new IntentFilter();
            mReloadfilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD");
        }
        // The null check registers the reload receiver once per activity; it stays registered
        // through onPause and is removed only in onDestroy, so reloads are still handled while the
        // activity is paused.
        if (mReloadReceiver == null) {
            mReloadReceiver = new ReloadReceiver();
            IHighwayLog.d(TAG, "  SET レシーバ(mReloadReceiver：mReloadfilter)");
            registerReceiver(mReloadReceiver, mReloadfilter);
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

		//リロードボタンを無効にする
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		sendBroadcast(intent);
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
		if (mServerResultReceiver != null) {
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}

        if (this.mReloadReceiver != null) {
            IHighwayLog.d(TAG, "  DEL レシーバ(mReloadReceiver)");
            unregisterReceiver(this.mReloadReceiver);
            mReloadReceiver = null;
        }

		//終了時にサムネイルキャッシュ削除
		ThumbnailCache.clearRoadThumbnailCache();

        //画像キャッシュ削除
        String ckPath = "/data/data/jp.co.lorvobex.android.ihighway/traffic_item/";
        File ckDir = new File(ckPath);
        // Files in the directory are deleted one by one; a failed delete is only logged and the
        // loop goes on.
        if (ckDir.exists()) {
            File[] files = ckDir.listFiles();
            int size = files.length;
            IHighwayLog.d(TAG, "削除対象のファイル数 size = " + String.valueOf(size));
            if (size != 0) {
                for(int i=0; i<size; i++) {
                    IHighwayLog.d(TAG, "ファイル削除");
                    if (!(files[i].delete())) {
                        IHighwayLog.d(TAG, "ファイル削除失敗");
                    }
                }
            } else {
                IHighwayLog.d(TAG, "削除対象のファイル無し");
            }
        } else {
            IHighwayLog.d(TAG, "削除対象のディレクトリ無し");
        }
	}

	/**
	 * サーバダウンロード
	 */
	private void downLoadServerData(){
		IHighwayLog.d(TAG, "downLoadServerData");
		// サーバーからの戻り値を受け取るレシーバを登録
		if (mServerResultReceiver == null) {
			IHighwayLog.i(TAG, "ServerResultReceiver NEW!");
			// The receiver is created only when none exists, so a reload reuses the one from
			// onCreate; onCancel clears it, and after that onDestroy has nothing left to
			// unregister.
			mServerResultReceiver = new ServerResultReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAMERA_INFO_JSON");
			registerReceiver(mServerResultReceiver, filter);
		}

		// サーバーデータ取得要求
		IHighwayLog.d(TAG, "  --JSONデータ取得要求!!");

		Map<JsonManager.JsonManagerId, String> urls = new HashMap<JsonManager.JsonManagerId, String>();
		urls.put(JsonManager.JsonManagerId.CAMERA_INFO_JSON, "https://camera-data.example/datas/json/cameraInfoApp.json");

		// Each map entry gets its own JsonManager; with the single entry here, exactly one camera
		// info load is started per call.
		for(Map.Entry<JsonManager.JsonManagerId, String> url : urls.entrySet()){
			JsonManager jsonManager = new JsonManager((Activity)mContext);
			jsonManager.runDataLoader(url.getKey(), url.getValue());
		}
	}

	/**
	 * データなし画面を生成する
	 */
	private void noResultView(String msg) {
		IHighwayLog.d(TAG, "noResultView");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// The whole content view is replaced, so any thumbnail list already shown is discarded.
		setContentView(linearLayout);

		TextView tv = new TextView(this);
		tv.setText(msg);
		tv.setTextColor(getResources().getColor(R.color.not_data_gray));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		LinearLayout.LayoutParams marginLparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are given in dp and turned into pixels by density; at density 2.0 the 8 dp left
		// and top margins become 16 px.
		marginLparams.setMargins((int) (MARGIN_VALUE8 * density),
				(int) (MARGIN_VALUE8 * density), 0, 0);
		linearLayout.addView(tv, marginLparams);
	}

	/**
	 * json読み込み後の画面表示データ作成
	 */
	private void initView() {
		IHighwayLog.d(TAG, "initView");
        // サムネイルキャッシュを作成
        ThumbnailCache.createRoadCameraCache();

		//サムネイルキャッシュを削除
		ThumbnailCache.clearRoadThumbnailCache();
		setContentView(R.layout.live_camera_thumbnail);

		List<CameraInfoJSON.CameraInfo> result = null;
		int size = 0;
		// Any failure here, such as missing camera data after a failed download or no road entry
		// for the area, is caught and leaves size at 0, which leads to the no-camera message.
		try {
			result = (List) mDataStore.mCameraInfoJSON.getCameraInfo(mAreaId).get("road");
			size = result.size();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (size == 0) {
			this.noResultView(this.getString(R.string.live_camera_no_camera_message));
		} else {
			createThumbnail(result);
		}
	}

	/**
	 * ダイアログを生成するメソッド
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
		switch (id) {
		case DLG_PROGRESS_GETTING:
			// The dialog takes the grandparent activity as its context, so this activity has to be
			// nested two levels deep in parent activities, or getParent() returns null.
			mProgressDlg = new ProgressDialog(getParent().getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.live_camera_read_info));
			// プログレスダイアログをキャンセルできるように
			mProgressDlg.setCancelable(true);
			// キャンセルリスナセット
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		// サーバリザルトレシーバがあれば解除
		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		// Finishing here also leads to onDestroy, which skips the server receiver because it is
		// already null.
		finish();
	}

	/**
	 * カメラサムネイルを生成する
	 *
	 * @param dataList
	 */
	private void createThumbnail(List<CameraInfoJSON.CameraInfo> dataList) {
		IHighwayLog.d(TAG, "createThumbnail");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.live_camera_thumbnail);
		LayoutInflater mInflater = getLayoutInflater();
		//必要なヘッダーリスト
		ArrayList<TextView> headerList = new ArrayList<TextView>();
		//もうヘッダーリスト作った路線IDリスト
		ArrayList<String> tempHeaderList = new ArrayList<String>();
		// The first pass makes one header per distinct road ID, in order of first appearance;
		// roads A, B, A give the headers A and B.
		for (CameraInfoJSON.CameraInfo cameraInfo : dataList) {
			String headerName = cameraInfo.roadId;
			if (!tempHeaderList.contains(headerName)) {
				tempHeaderList.add(headerName);
				TextView textView = (TextView) mInflater.inflate(R.layout.live_camera_thumbnail_header, null);
				textView.setText(cameraInfo.roadName);
				textView.setTag(cameraInfo.roadId);
				headerList.add(textView);
			}
		}

		LinearLayout.LayoutParams marginLparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		marginLparams.setMargins((int) (MARGIN_VALUE4 * density),
				(int) (MARGIN_VALUE4 * density),
				(int) (MARGIN_VALUE4 * density),
				(int) (MARGIN_VALUE4 * density));

		// The second pass places every camera under its road's header in list order; for roads A,
		// B, A, the A row holds the first and third cameras.
		for (TextView tv : headerList) {

			//ヘッダーを挿入
			linearLayout.addView(tv);

			//下のサムネイル入れるエリア（横のrelativeLayout）を作成
			AutoWrapRelativeLayout horizontalLayout = new AutoWrapRelativeLayout(this);

			for (CameraInfoJSON.CameraInfo cameraInfo : dataList) {
				if(((String)tv.getTag()).equals(cameraInfo.roadId)){
					LiveCameraRoadThumbnailItemLayout item = (LiveCameraRoadThumbnailItemLayout)mInflater.inflate(R.layout.live_camera_road_thumbnail_item, null);
					item.setTag(cameraInfo);
					Random rnd = new Random();

					// Random non-negative IDs are drawn until none of the item's own child views
					// uses one; only that item's subtree is searched.
					while (true) {
						int id = Math.abs(rnd.nextInt());
						// 既に使われているIDでなければ変更
				        if (item.findViewById(id) == null) {
				        	item.setId(id);
					        horizontalLayout.addView(item);
				            break;
				        }
					}
				}
			}

			// Every row gets a margin of 4 dp on each side; at density 1.5 that is 6 px.
			linearLayout.addView(horizontalLayout, marginLparams);
		}
	}

	/**
	 * サーバーデータ取得
	 */
	private class ServerResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());

			// インテントの情報を確認
			String action = intent.getAction();
			IHighwayLog.d(TAG, " action = " + action);

			// プログレスダイアログを終了
			LiveCameraRoadThumbnailListActivity.this.removeDialog(DLG_PROGRESS_GETTING);
			// カメラ情報取得の場合
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAMERA_INFO_JSON".equals(action)) {
				// 0 means success, 3 a network error and 2 an internal error; any other value,
				// including -1 when the extra is missing, shows the generic failure message.
				int resultStr = intent.getIntExtra("server_result", -1);
				if (resultStr == 0) {
					IHighwayLog.d(TAG," カメラ(SaPa/Road)情報取得 result OK");
				} else {
					IHighwayLog.d(TAG," カメラ(SaPa/Road)情報取得 result NG");
					int msgResId;
					switch (resultStr) {
					case 3:
						IHighwayLog.e(TAG,"  ネットワークエラー");
						msgResId = R.string.ihighway_fail_download_network;
						break;
					case 2:
						IHighwayLog.e(TAG,"  内部エラー");
						msgResId = R.string.ihighway_fail_download_internal;
						break;
					default:
						IHighwayLog.e(TAG,"  その他エラー");
						msgResId = R.string.ihighway_fail_download;
						break;
					}
					// トーストで表示
					Toast.makeText(mContext, msgResId, Toast.LENGTH_LONG).show();

				}
				//画面書き換え
				initView();
			}
		}
	}

	/**
	 * 再読み込み指示受信
	 */
	private class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive [ リロード ]");
			String action = intent.getAction();
			IHighwayLog.d(TAG, " ACTION = " + action);
			// The thumbnail cache is cleared before the new download, so rows built after it
			// arrives fetch fresh images.
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD".equals(action)) {
				// サムネイルキャッシュを削除
				ThumbnailCache.clearRoadThumbnailCache();

				//プログレスダイアログを表示
				LiveCameraRoadThumbnailListActivity.this.showDialog(DLG_PROGRESS_GETTING);

				// サーバーにJSONデータを取得しに行く
				downLoadServerData();
			}
		}
	}
}
