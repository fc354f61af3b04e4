/*
 * Lists SA/PA live camera thumbnails for the area id passed in the launching intent, grouped under
 * one header per road. onCreate registers a receiver for the camera info server result and builds
 * the screen from the data store's "sapa" list. With no cameras it shows a message instead. A
 * reload broadcast clears the thumbnail cache and shows a progress dialog. The server result
 * broadcast removes the dialog, shows a toast on failure and rebuilds the view. onResume and
 * onPause switch reloading on and off, and onDestroy unregisters both receivers and clears the
 * cache.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * リアルタイムカメラサムネイル一覧画面
 *
 */
public class LiveCameraSapaThumbnailListActivity extends Activity implements DialogInterface.OnCancelListener{

	/** ログ用タグ */
	private static final String TAG = "LiveCameraSapaThumbnailListActivity";
	
	// ダイアログ定数
	/** ダイアログ：ローディング */
	private static final int DLG_PROGRESS_GETTING = 2;
	
	// マージン値
	/** vertical空間の定数) */
	private static final int MARGIN_VALUE4 = 4;
	/** horizontal空間の定数) */
	private static final int MARGIN_VALUE8 = 8;
	
	/** 画面データクラス */
	private IHighwayDataStore mDataStore = null;
	/** タイトル名称 */
	private String mTopTitle = null;
	/** 監理エリアID */
	private int mAreaId = -1;
	/**
	 * Holds this activity, so onCancel unregisters through the same context that registered the
	 * receiver.
	 */
	private Context mContext = null;
	/** リアルタイムカメラ 情報取得 受信機 */
	private ServerResultReceiver mServerResultReceiver = null;
	
	/**
	 * リアルタイムカメラ一覧 ダイアログ群
	 */
	private ProgressDialog mProgressDlg = null;
	
	/**
	 * The receiver and its filter are created on the first onResume and kept until onDestroy.
	 */
	private ReloadReceiver mReloadReceiver = null;
	private IntentFilter mReloadfilter = null;
	
	/*******************************************************************
	 * アクティビティ ライフサイクル
	 *******************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IHighwayLog.d(TAG, "onCreate");
		
		mContext = this;
		
		// データクラス取得
		mDataStore = IHighwayDataStore.getInstance();
		
		// 選択エリア情報取得
		int areaId = getIntent().getIntExtra("live_camera_area_id", -1);
		// -1 is both the missing-extra default and the failure case, and returning before any
		// receiver is registered leaves both receiver fields null, so onDestroy unregisters
		// nothing.
		if(areaId == -1){
			IHighwayLog.e(TAG, "Fail Select Area Id");
			finish();
			return;
		}
		mAreaId = areaId;
		
		// トップタブに設定されたメニュー名称取得
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		
		// サーバーリクエストレシーバの生成
		if(mServerResultReceiver == null){
			IHighwayLog.i(TAG, "ServerResultReceiver NEW!");
			mServerResultReceiver = new ServerResultReceiver();
		}
		
		// IntentFilter設定
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAMERA_INFO_JSON");
		
		// BroadcastReceiver をマネージャに登録
		registerReceiver(mServerResultReceiver, filter);
		
		// 画面初期化
		initView();		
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
		
		// タイトル変更
		Intent setTitle = new Intent();
		setTitle.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		setTitle.putExtra("tab_title_change", mTopTitle);
		// Sent on every resume so the hosting tab shows this screen's menu name again after
		// another screen changed the title.
		LiveCameraSapaThumbnailListActivity.this.sendBroadcast(setTitle);
		
		// リロード可能に変更する
		sendBroadcast(new Intent("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE"));
		
		if (mReloadfilter == null) {
			mReloadfilter = new IntentFilter();
			mReloadfilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD");
		}
		
		// The null check registers the receiver only once, and it stays registered while paused,
		// so later resumes do not register it a second time.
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
		
		// リロード無効に変更する
		sendBroadcast(new Intent("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE"));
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
		
		// サーバーリクエストレシーバを解除
		if(mServerResultReceiver != null){
			// onCancel may already have unregistered and nulled this receiver, and the null check
			// keeps it from being unregistered twice, which would throw IllegalArgumentException.
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		
		if (mReloadReceiver != null) {
			IHighwayLog.d(TAG, "  DEL レシーバ(mReloadReceiver)");
			unregisterReceiver(mReloadReceiver);
			mReloadReceiver = null;
		}
		
		// サムネイルキャッシュをクリア
		ThumbnailCache.clearSapaThumbnailCache();
	}
	
	/*******************************************************************
	 * プライベートメソッド
	 *******************************************************************/
	
	/**
	 * カメラデータがない場合の画面表示処理
	 * @param text 表示する文字列
	 */
	private void noResultView(String text){
		IHighwayLog.d(TAG, "noResultView");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float tmp = metrics.density;
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Replaces the list layout that initView just set with a bare vertical layout holding only
		// the message.
		setContentView(layout);
		
		TextView noResult = new TextView(this);
		noResult.setText(text);
		noResult.setTextColor(getResources().getColor(R.color.not_data_gray));
		noResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Converts dp to pixels: at density 2.0 the 8 dp margin becomes 16 px on the left and top.
		int margin8 = (int)(MARGIN_VALUE8 * tmp);
		param.setMargins(margin8, margin8, 0, 0);
		
		layout.addView(noResult, param);
	}
	
	/**
	 * カメラデータの有無を判断して画面を振り分ける
	 */
	private void initView(){
		IHighwayLog.d(TAG, "initView");
		
		List<CameraInfoJSON.CameraInfo> cameraInfoList = null;
		int camera_count = 0;
		
		// リアルタイムカメラキャッシュ生成
		ThumbnailCache.createSapaCameraCache();
		// リアルタイムカメラキャッシュクリア
		ThumbnailCache.clearSapaThumbnailCache();
		
		// リアルタイムカメラ一覧の表示
		setContentView(R.layout.live_camera_thumbnail);
		// Any exception while looking up the area's "sapa" list leaves the count at zero, so the
		// no-camera message is shown instead of a crash.
		try{
			cameraInfoList = mDataStore.mCameraInfoJSON.getCameraInfo(mAreaId).get("sapa");
			if(cameraInfoList != null){
				camera_count = cameraInfoList.size();
			}
		}catch(Exception e){
			e.printStackTrace();
			camera_count = 0;
		}
		
		// データ有無によって画面表示を変更
		if(camera_count == 0){
			String message = getString(R.string.live_camera_no_camera_message);
			noResultView(message);
		}else{
			// データで画面構築
			createThumbnail(cameraInfoList);
		}
		
	}
	
	/*******************************************************************
	 * ダイアログ関係
	 *******************************************************************/
	
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
		
		switch(id){
			case DLG_PROGRESS_GETTING:
				// The dialog is built on the grandparent activity, so this screen must be hosted
				// two levels deep in parent activities.
				mProgressDlg = new ProgressDialog(getParent().getParent());
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDlg.setMessage(getString(R.string.live_camera_read_info));
				// Cancelling the spinner calls onCancel, which drops the server result receiver
				// and closes the screen.
				mProgressDlg.setCancelable(true);
				mProgressDlg.setOnCancelListener(this);
				return mProgressDlg;
			default:
				IHighwayLog.e(TAG,"onCreateDialog() : Dialog ID invalid!");
				return super.onCreateDialog(id);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		// サーバーリクエストレシーバを解除
		if(mServerResultReceiver != null){
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}

		// onDestroy then skips the server result receiver because its field is already null.
		finish();
	}
	
	/*******************************************************************
	 * サムネイルリスト作成
	 *******************************************************************/
	
	/**
	 * リアルタイムカメラサムネイルリスト作成
	 * @param dataList　リアルタイムカメラ情報リスト
	 */
	private void createThumbnail(List<CameraInfoJSON.CameraInfo> dataList)
	{
		IHighwayLog.d(TAG, "createThumbnail");
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float tmp = metrics.density;
		
		LinearLayout content = (LinearLayout)findViewById(R.id.live_camera_thumbnail);
		LayoutInflater inflater = getLayoutInflater();
		
		// ヘッダーリスト作成
		ArrayList<TextView> headerList = new ArrayList<TextView>();
		// First pass makes one header per distinct road id, in order of first appearance, named
		// after the first camera on that road; cameras on roads A, B, A give headers A and B.
		ArrayList<String> roadIdList = new ArrayList<String>();
		for(CameraInfoJSON.CameraInfo cameraInfo : dataList)
		{
			String roadId = cameraInfo.roadId;
			
			if(roadIdList.contains(roadId) == false)
			{
				roadIdList.add(roadId);
				TextView header = (TextView)inflater.inflate(R.layout.live_camera_thumbnail_header, null);
				header.setText(cameraInfo.roadName);
				header.setTag(cameraInfo.roadId);
				headerList.add(header);
			}
		}
		
		// These margins go on each wrapping block of items, while headers are added with their
		// default parameters; at density 1.5 the 4 dp margin is 6 px on every side.
		LinearLayout.LayoutParams headParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		int margin4 = (int)(MARGIN_VALUE4 * tmp);
		headParam.setMargins(margin4, margin4, margin4, margin4);
		for(TextView header : headerList)
		{
			content.addView(header);
			AutoWrapRelativeLayout wrapLayout = new AutoWrapRelativeLayout(this);
			
			// Second pass places each header's cameras in list order, so A, B, A gives header A
			// with cameras 1 and 3, then header B with camera 2.
			for(CameraInfoJSON.CameraInfo info : dataList)
			{
				if(((String)header.getTag()).equals(info.roadId))
				{
					LiveCameraSapaThumbnailItemLayout item = 
							(LiveCameraSapaThumbnailItemLayout)inflater.inflate(R.layout.live_camera_sapa_thumbnail_item, null);
					// The item gets its camera info through its tag.
					item.setTag(info);
					int id = -1;
					// Draws non-negative random ids until one is not found in the item's own view
					// tree, then uses it as the item's id.
					Random rnd = new Random();
					while(true){
						id = Math.abs(rnd.nextInt());
						if(item.findViewById(id) == null){
							break;
						}
					}
					item.setId(id);
					wrapLayout.addView(item);
				}
			}
			
			content.addView(wrapLayout, headParam);
		}
	}
	
	/*******************************************************************
	 * イベント
	 *******************************************************************/
	
	/**
	 * リアルタイムカメラ情報取得受信機
	 * @category　サーバーリクエストリスナー
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			// アクション名を取得
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			String action = intent.getAction();
			IHighwayLog.d(TAG, " action = " + action);
			
			// Removed before the action is checked, so the spinner is gone whatever the result.
			removeDialog(DLG_PROGRESS_GETTING);
			
			int result = -1;
			// アクション名に応じてデータをチェックする
			if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAMERA_INFO_JSON".equals(action)){
				// カメラ情報(SaPa/Road)取得

				// サーバーリクエスト結果から処理を振り分け
				result = intent.getIntExtra("server_result", -1);
				// 0 means success; 2 is an internal error, 3 a network error, and anything else,
				// including -1 when the extra is absent, gets the generic download-failure
				// message.
				if(result == 0){
					IHighwayLog.d(TAG, " カメラ(SaPa/Road)情報取得 result OK");
				}else{
					// サーバーリクエスト失敗。エラーメッセージ表示
					IHighwayLog.d(TAG, " カメラ(SaPa/Road)情報取得 result NG");
					int message_id = -1;
					switch(result){
					case 2:
						IHighwayLog.e(TAG, "  内部エラー");
						message_id = R.string.ihighway_fail_download_internal;
						break;
					case 3:
						IHighwayLog.e(TAG, "  ネットワークエラー");
						message_id = R.string.ihighway_fail_download_network;
						break;
					default:
						// その他エラー
						IHighwayLog.e(TAG, "  その他エラー");
						message_id = R.string.ihighway_fail_download;
						break;
					}
					// On both success and failure the screen is then rebuilt by initView from
					// whatever camera info the data store holds.
					Toast.makeText(mContext, message_id, Toast.LENGTH_LONG).show();
				}
				// データから画面を再構築する
				initView();
			}else{
				return;
			}
		}
	}
	
	/**
	 * リアルタイムカメラ一覧再取得 リスナー
	 * @category 一覧取得系レシーバ
	 */
	private class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive [ リロード ]");

			String action = intent.getAction();
			IHighwayLog.d(TAG, " ACTION = " + action);

			// The progress dialog shown here stays until ServerResultReceiver gets a result and
			// removes it, or until the user cancels it.
			if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD".equals(action)){
				// キャッシュクリア
				ThumbnailCache.clearSapaThumbnailCache();
				// ダイアログ表示して処理中表示にする
				showDialog(DLG_PROGRESS_GETTING);
			}
		}

	}
	
}
