/*
 * Shows one road camera's thumbnail in a list item, taking it from the shared road thumbnail cache
 * when present and otherwise downloading it in the background. A cache miss starts a download task
 * only when no request is already pending for this item. The task reads through the server
 * interface into a file, decodes that file, then caches and shows the result, with an error
 * picture when decoding fails. All instances share one single-thread executor, so road downloads
 * run one after another in the order they were queued.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class LiveCameraRoadThumbnailItemLayout extends
		LiveCameraThumbnailItemLayout {
	private static final String TAG = "LiveCameraRoadThumbnailItemLayout";
	/**スレッド制御*/
    private static final Executor ROAD_EXECUTOR =  Executors.newSingleThreadExecutor();
    /**タスク*/
    public RoadThumbnailDownloadTask mTask = null;

	public LiveCameraRoadThumbnailItemLayout(Context context) {
		super(context);
	}

	public LiveCameraRoadThumbnailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public LiveCameraRoadThumbnailItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	if (mTask != null) {
    		// The task is cancelled with interruption, and a cancelled AsyncTask skips
    		// onPostExecute, so a detached view does not update its image or the cache.
    		mTask.cancel(true);
    	}
    }

	/**
	 * サムネイルImageViewとprogressBarの初期設定をする
	 * @param url			画像URL
	 * @param cameraID		カメラID
	 * @param iv			サムネイルのImageView
	 * @param bar			画像読み込み中のprogressBar
	 */
	@Override
	protected void thumbnailSetting(String url, final String cameraID, final ThumbnailImageView iv, final ProgressBar bar) {
		super.thumbnailSetting(url, cameraID, iv, bar);
		IHighwayLog.d(TAG, "thumbnailSetting");
		// A cached bitmap may be a real thumbnail or the stored error image; either one is shown
		// without a new download.
		Bitmap img = ThumbnailCache.getRoadThumbnail(cameraID);
		if (img == null) {
			// The flag keeps repeated calls, such as rebinds during layout, from queuing a second
			// download for the same item while one is still outstanding.
			if (!mIsRequest) {
				IHighwayLog.d(TAG, "サムネイル取得要求の処理開始 ID = " + cameraID);
				// Tagにカメラ情報を格納
				iv.setTag(mCameraInfo);
				// ASyncTaskへ移行
				mTask = new RoadThumbnailDownloadTask(iv, cameraID);
				// マルチ通信を防ぐためフラグを立てる
				mIsRequest = true;
    			// The executor is static, so one queue serves every instance; only one
    			// doInBackground runs at a time, and each in turn writes the shared data store
    			// fields.
    			mTask.executeOnExecutor(ROAD_EXECUTOR, cameraID);
			} else {
				IHighwayLog.d(TAG, "サーバデータ取得中 ID = " + cameraID);
			}
		} else {
			IHighwayLog.d(TAG, "キャッシュセット ID = " + cameraID);
			iv.setImageBitmap(img);
			// progressBarを消す
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches one camera's bitmap off the UI thread and applies it back on the UI thread, holding
	 * the target view and camera ID for onPostExecute.
	 */
	private class RoadThumbnailDownloadTask extends AsyncTask<String, Void, Bitmap> {
		private ThumbnailImageView imageView = null;
		private String tag = null;

		public RoadThumbnailDownloadTask(ThumbnailImageView iv, String tag) {
			imageView = iv;
			this.tag = tag;
		}

		@Override
		protected Bitmap doInBackground(String... ids) {
			IHighwayLog.d(TAG, "doInBackground()");
			// The cache is checked again here because an earlier queued task may have stored this
			// camera's image after this task was created.
			Bitmap img = null;
			// カメラID取得
			String cameraID = ids[0];

			// サムネイルキャッシュを検索
			img = ThumbnailCache.getRoadThumbnail(cameraID);

			// 画像キャッシュ無し〔サーバデータ取得〕
			if (img == null) {
				// サーバデータ取得要求（画像をファイル保存）
				IHighwayLog.d(TAG, "サムネイルキャッシュ無し ID = " + cameraID);
				// The camera ID goes through the shared data store rather than as an argument, so
				// the request that follows reads whichever ID was written last.
				mDataStore.mRoadCameraId = cameraID;
				downLoadThumbnail();
				// 保存ファイルからデコードする
				BitmapFactory.Options options = new BitmapFactory.Options();
				IHighwayLog.d(TAG, "mDataStore.roadCameraThumbnailPictureInfo = " + mDataStore.roadCameraThumbnailPictureInfo);
				// Decoding reads the path held in the data store after the request returns; a
				// missing or unreadable file makes decodeFile return null.
				img = BitmapFactory.decodeFile(mDataStore.roadCameraThumbnailPictureInfo, options);
				if (img == null) {
					IHighwayLog.d(TAG, "サムネイルNULL !! ID = " + cameraID);
				}
			// 画像キャッシュ有り
			} else {
				IHighwayLog.d(TAG, "サムネイルキャッシュ有り ID = " + cameraID);
			}
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			IHighwayLog.d(TAG, "onPostExecute()");
			if (bitmap != null) {
				IHighwayLog.d(TAG, "表示サムネイル ID = " + tag);
			} else {
				IHighwayLog.d(TAG, "取得エラーサムネイル ID = " + tag);
				// On failure the bundled error drawable is used, and it is cached below like a
				// real image, so that camera shows the error picture until the road cache is
				// cleared.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_error);
			}

			// progressBarを消す
			mViewHolder.bar.setVisibility(View.GONE);
			// キャッシュもセットする（エラー時の画像もセットされる）
			ThumbnailCache.setRoadImage(tag, bitmap);
			// 画像設定
			imageView.setImageBitmap(bitmap);
			// The pending flag is cleared only here, after the image is set, which allows a later
			// thumbnailSetting call to request again.
			IHighwayLog.d(TAG, "サムネイル取得要求の処理終了 ID = " + tag);
			// フラグを戻す
			mIsRequest = false;
		}

		/**
		 * サーバデータダウンロード要求
		 */
		private void downLoadThumbnail(){
			IHighwayLog.d(TAG, "downLoadThumbnail");
			IHighwayLog.i(TAG, "サーバデータ取得開始");
			// サーバデータ取得依頼
			mServerIf.serverRequest(getContext(),
					"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ROAD_CAMERA_THUMBNAIL_IMAGE");
			IHighwayLog.i(TAG, "サーバデータ取得受付完了");
		}
	}
}
