/*
 * Shows one SA/PA camera thumbnail, taken from the shared thumbnail cache when it is there and
 * otherwise fetched by a background task. The task runs on a single thread shared by all items. It
 * asks the server interface for the image, decodes the file path left in the data store and falls
 * back to an error drawable. It then caches the image, shows it and hides the progress bar. The
 * inherited mIsRequest flag blocks a second request until onPostExecute clears it, and detaching
 * the view cancels the task.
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

public class LiveCameraSapaThumbnailItemLayout extends LiveCameraThumbnailItemLayout {
	private static final String TAG = "LiveCameraSapaThumbnailItemLayout";
	
	/**
	 * Static, so every item queues on this one thread and downloads run one at a time, which keeps
	 * the data store's camera id and picture path fields from being overwritten by another task
	 * mid-download.
	 */
	private static final Executor SAPA_EXECUTOR = Executors.newSingleThreadExecutor();
	
	/**
	 * Kept so onDetachedFromWindow can cancel the task this item started.
	 */
	private SapaThumbnailDownloadTask mTask = null;
	
	public LiveCameraSapaThumbnailItemLayout(Context context)
	{
		super(context);
	}
	
	public LiveCameraSapaThumbnailItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public LiveCameraSapaThumbnailItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// A cancelled AsyncTask does not run onPostExecute, so a view that has left the window
		// never gets the downloaded image or a cache entry from it.
		if(mTask != null)
		{
			mTask.cancel(true);
		}
	}
	
	@Override
	protected void thumbnailSetting(String baseId, String pictureId, ThumbnailImageView detectImage, ProgressBar progressBar)
	{
		super.thumbnailSetting(baseId, pictureId, detectImage, progressBar);
		
		IHighwayLog.d(TAG,"thumbnailSetting");
		
		// A cache hit shows the image at once and starts no task.
		Bitmap img = ThumbnailCache.getSapaThumbnail(pictureId);
		if(img == null)
		{
			// Set before execution and cleared in onPostExecute, so repeated thumbnailSetting
			// calls for a pending id only log instead of queueing duplicate downloads.
			if(mIsRequest == false)
			{
				IHighwayLog.d(TAG, "サムネイル取得要求の処理開始 ID = " + pictureId);
				detectImage.setTag(mCameraInfo);
				mTask = new SapaThumbnailDownloadTask(detectImage, pictureId);
				mIsRequest = true;
				mTask.executeOnExecutor(SAPA_EXECUTOR, pictureId);
			}
			else
			{
				IHighwayLog.d(TAG, "サーバデータ取得中 ID = " + pictureId);
			}
		}
		else
		{
			IHighwayLog.d(TAG, "キャッシュセット ID = " + pictureId);
			detectImage.setImageBitmap(img);
			progressBar.setVisibility(View.GONE);
		}
	}
	
	// SA/PAカメラサムネイル取得タスク
	public class SapaThumbnailDownloadTask extends AsyncTask<String, Void, Bitmap> {
		
		private ThumbnailImageView imageView = null;
		private String tag = null;
		
		public SapaThumbnailDownloadTask(ThumbnailImageView image, String tag)
		{
			imageView = image;
			this.tag = tag;
		}
		
		@Override
		protected Bitmap doInBackground(String... id) {
			IHighwayLog.d(TAG, "doInBackground()");
			Bitmap imgRet = null;
			String cameraId = id[0];
			
			imgRet = ThumbnailCache.getSapaThumbnail(cameraId);
			if(imgRet == null)
			{
				IHighwayLog.d(TAG, "サムネイルキャッシュ無し ID = " + cameraId);
				// The camera id goes into the shared data store before the request, and the decode
				// below reads whatever path the data store holds after the request call returns.
				mDataStore.mSapaCameraId = cameraId;
				downLoadThumbnail();
				BitmapFactory.Options options = new BitmapFactory.Options();
				IHighwayLog.d(TAG, "mDataStore.sapaCameraThumbnailPictureInfo = " + mDataStore.sapaCameraThumbnailPictureInfo);
				// decodeFile returns null when the file cannot be decoded, which sends
				// onPostExecute to the error image.
				imgRet = BitmapFactory.decodeFile(mDataStore.sapaCameraThumbnailPictureInfo, options);
				if(imgRet == null)
				{
					IHighwayLog.d(TAG, "サムネイルNULL !! ID = " + cameraId);
				}
			}
			else
			{
				IHighwayLog.d(TAG, "サムネイルキャッシュ有り ID = " + cameraId);
			}
			
			return imgRet;
		}
		
		@Override
		protected void onPostExecute(Bitmap image) {
			IHighwayLog.d(TAG, "onPostExecute()");
			if(image != null)
			{
				IHighwayLog.d(TAG, "表示サムネイル ID = " + tag);
			}
			else
			{
				IHighwayLog.d(TAG, "取得エラーサムネイル ID = " + tag);
				// The error image is also cached under this id, so later thumbnailSetting calls
				// for it show the error image from cache without retrying until the SA/PA cache is
				// cleared.
				image = BitmapFactory.decodeResource(getResources(), R.drawable.camera_error);
			}
			// プログレス非表示
			mViewHolder.bar.setVisibility(ProgressBar.GONE);
			// キャッシュセット
			ThumbnailCache.setSapaImage(tag, image);
			// イメージセット
			imageView.setImageBitmap(image);
			IHighwayLog.d(TAG, "サムネイル取得要求の処理終了 ID = " + tag);
			// Cleared last, after the cache is filled, so the next thumbnailSetting finds the
			// cached image.
			mIsRequest = false;
		}
		
		/**
		 * サーバーデータダウンロード
		 */
		private void downLoadThumbnail() {
			IHighwayLog.d(TAG, "downLoadThumbnail");
			IHighwayLog.i(TAG, "サーバデータ取得開始");
			mServerIf.serverRequest(getContext(),
					"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SAPA_CAMERA_THUMBNAIL_IMAGE");
			IHighwayLog.i(TAG, "サーバデータ取得受付完了");
		}
	}
}
