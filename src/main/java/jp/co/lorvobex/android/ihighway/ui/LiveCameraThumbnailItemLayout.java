/*
 * Base row view for one camera thumbnail that binds itself on its first layout pass. Attaching to
 * a window registers a global layout listener. The first callback removes it, reads a
 * CameraInfoJSON.CameraInfo from the view's tag, fills in title, congestion color, image and
 * progress bar, then calls thumbnailSetting. That method only logs here and is the hook for
 * subclasses. Detaching removes the listener and resets mIsRequest, so a view that is attached
 * again binds again.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class LiveCameraThumbnailItemLayout extends RelativeLayout {

	/**
	 * Protected so subclasses overriding thumbnailSetting can reach the store, the server
	 * interface and the bound views.
	 */
	protected IHighwayDataStore mDataStore = IHighwayDataStore.getInstance();


	/** サーバーⅠｆ */
	protected IHighwayServerIf mServerIf = new IHighwayServerIf();

    /** サーバーデータ取得要求済みかどうか.
     *  true = 済み false = 未　
     */
    protected boolean mIsRequest = false;

    /** 画像１枚に対応する予定のカメラ情報構造体 */
	protected CameraInfoJSON.CameraInfo mCameraInfo = null;

    /** デバッグ用.TAGネーム. */
    private static final String TAG = "LiveCameraThumbnailItemLayout";

	/** サムネイルウィジェット群の参照を保持 */
	protected ViewHolder mViewHolder = new ViewHolder();

	/**
	 * 画像１枚に対応したカスタムビュー用のコンストラクタ
	 * @param context
	 */
	public LiveCameraThumbnailItemLayout(Context context) {
		super(context);
	}

	/**
	 * 画像１枚に対応したカスタムビュー用のコンストラクタ
	 * @param context
	 * @param attrs
	 */
	public LiveCameraThumbnailItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * 画像１枚に対応したカスタムビュー用のコンストラクタ
     * @param context
     * @param attrs
     * @param defStyle
     */
	public LiveCameraThumbnailItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * ビューがウィンドウ内へ配置されたときに呼び出されます
	 */
	@Override
	protected void onAttachedToWindow () {
		super.onAttachedToWindow();
		IHighwayLog.d( TAG, "onAttachedToWindow" );
		// Added on every attach, so each new placement binds the row once after layout, by which
		// time the tag is expected to be set.
		getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	/**
	 * ビューの貼り付けられていたウィンドウから剥がされたときに呼び出されます
	 */
	@Override
	protected void onDetachedFromWindow () {
		super.onDetachedFromWindow();
		IHighwayLog.d( TAG, "onDetachedFromWindow" );
		// Removing here covers a view detached before its first layout, when the listener has not
		// yet removed itself.
		getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        mIsRequest = false; // 要求を未に
	}

	protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		/**
		 * ツリー内のレイアウトが変更されたときに呼び出されます
		 */
		@Override
		public void onGlobalLayout() {
			IHighwayLog.d( TAG, "onGlobalLayout" );
			// リスナー削除
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// タグからカメラ情報構造体を取り出す
			mCameraInfo = (CameraInfoJSON.CameraInfo)getTag();
			// ウィジェットの参照を保持
			// サムネイルを取得
			mViewHolder.image = (ThumbnailImageView)findViewById(R.id.thumbnail_imageview);
			// Clears any earlier bitmap and shows the spinner before thumbnailSetting runs.
			mViewHolder.image.setImageBitmap(null);
			// 題名を取得
			mViewHolder.text  = (TextView)findViewById(R.id.thumbnail_textview);
			// ローディングを取得
			mViewHolder.bar = (ProgressBar)findViewById(R.id.ProgressBarSmall);
			mViewHolder.bar.setVisibility(View.VISIBLE);

			// 題名を設定
			mViewHolder.text.setText(mCameraInfo.title);
			// 渋滞表示もする
			if (mCameraInfo.congestion.equals("on")) {
				mViewHolder.text.setBackgroundResource(R.color.iphone_orange);
            } else {
                mViewHolder.text.setBackgroundResource(R.color.thumbnail_transparent);
            }

			// サムネイル設定
			thumbnailSetting(mCameraInfo.title, mCameraInfo.id,
							 mViewHolder.image, mViewHolder.bar);
		}
	};

	/**
	 * サムネイル設定を行う
	 * このレイアウトを使用するクラスによって、オーバーライドの必要あり
	 */
	protected void thumbnailSetting (String camera_title, String camera_id,
									 ThumbnailImageView image, ProgressBar progressBar) {
		// Only logs in this class; subclasses override it to supply the image for the given camera
		// id.
		IHighwayLog.d( TAG, "thumbnailSetting" );
	}

	/**
	 * サムネイルビューのViewHolder
	 */
	public static class ViewHolder {
        /** イメージ */
		ThumbnailImageView image;
        /** タイトル */
		TextView text;
        /** ローディングアイコン */
		ProgressBar bar;
	}
}
