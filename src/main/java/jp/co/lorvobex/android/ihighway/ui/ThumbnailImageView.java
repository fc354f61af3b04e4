/*
 * Shows a live-camera thumbnail whose view tag holds a CameraInfoJSON.CameraInfo, and handles
 * presses on it. The listeners are set each time the view is attached to a window. A touch darkens
 * the image on ACTION_DOWN and clears it on any other action, and a long click darkens it as well.
 * A click reads the tag, finds the enclosing ParentTabActivity, and starts LiveCameraViewActivity
 * as its child with an intent from createIntentOfLiveView, which also stores the camera id in the
 * shared data store.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * サムネイルイメージの表示とクリックイベントを制御する
 */
public class ThumbnailImageView extends ImageView {
  /* =================================================================================================
   * メンバ定義
   * ================================================================================================ */
  /** デバッグ用のタグ. */
  private static final String TAG = "ThumbnailImageView";

  /** IHighwayアプリケーションのデータストア. */
  private IHighwayDataStore mDataStore = IHighwayDataStore.getInstance();

  /**
   * コンストラクタ
   * 
   * @param context
   *          コンテキスト
   */
  public ThumbnailImageView(Context context) {
    super(context);
  }

  /**
   * コンストラクタ
   * 
   * @param context
   *          コンテキスト
   * @param attrs
   *          アトリビュート
   */
  public ThumbnailImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * コンストラクタ.
   * 
   * @param context
   *          コンテキスト
   * @param attrs
   *          アトリビュート
   * @param defStyle
   *          スタイル
   */
  public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * イメージがWindowに結び付けられた時の処理ハンドラ
   */
  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // クリックリスナを登録
    setOnClickListener(onClickListener);
    // The listeners are set on attach rather than in the constructors, so all three constructors
    // get them; attaching again just sets the same listeners again.
    setOnLongClickListener(onLongClickListener);
    setOnTouchListener(onTouchListener);
  }

  /**
   * イメージがWindowから切り離された時の処理ハンドラ.
   */
  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * クリックリスナ.
   */
  View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The tag must hold a CameraInfo: any other type fails the cast, and a null tag makes
      // reading cameraInfo.id throw.
      IHighwayLog.d(TAG, "onClick");
      // タッチしたイメージビューのタグに保持しているカメラ情報を取得する
      CameraInfoJSON.CameraInfo cameraInfo = (CameraInfoJSON.CameraInfo) v.getTag();
      // ライブカメラ画像画面へのインテントを生成し、インテントのリクエストを行う
      IHighwayLog.d(TAG, "mCameraId = " + cameraInfo.id);
      // The view's context is searched for the hosting ParentTabActivity. If none is found, the
      // click does nothing.
      Context context = TrafficInfoUtils.findActivityFromContext(v.getContext(), ParentTabActivity.class);
      if (context != null) {
        // The intent is started as a child under the key "LiveCameraViewActivity".
        Intent intent = createIntentOfLiveView(cameraInfo);
        ((ParentTabActivity) context).startChildActivity("LiveCameraViewActivity", intent);
      }
    }
  };

  /**
   * タッチリスナ.
   */
  View.OnTouchListener onTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      IHighwayLog.d(TAG, "onTouch");
      // While the finger is down, the image is covered by a semi-transparent dark grey; up, move
      // and cancel all replace it with a fully transparent colour.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        ((ThumbnailImageView) v).setColorFilter(Color.argb(0x88, 0x33, 0x33, 0x33), PorterDuff.Mode.SRC_ATOP);
      } else {
        ((ThumbnailImageView) v).setColorFilter(Color.argb(0, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
      }
      // Returning false lets the view's own handling go on, so click and long-click detection
      // still happen.
      return false;
    }
  };

  /**
   * ロングクリックリスナ.
   */
  View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      IHighwayLog.d(TAG, "onLongClick");
      ((ThumbnailImageView) v).setColorFilter(Color.argb(0x88, 0x33, 0x33, 0x33), PorterDuff.Mode.SRC_ATOP);
      // Returning false leaves the long press unconsumed, so releasing the finger can still
      // trigger onClick; the touch listener clears the tint on release.
      return false;
    }
  };

  /**
   * ライブカメラ画像画面へのインテントを生成.
   * 
   * @param cameraInfo
   *          カメラ情報
   * @return 生成したインテント
   */
  private Intent createIntentOfLiveView(CameraInfoJSON.CameraInfo cameraInfo) {
    // getContext() must be an Activity whose getParent() is the tab host, because that parent is
    // used as the intent's source context.
    IHighwayLog.d(TAG, "createIntentOfLiveView");
    // データストアにカメラIDを格納
    mDataStore.mLiveCameraId = cameraInfo.id;
    // ライブカメラ画像画面へのインテントを生成
    Intent intent = new Intent();
    // インテントにカメラID、タイトル、場所、方向を格納
    intent.putExtra("camera_id", cameraInfo.id);
    // The title, place and both direction values are passed as extras for the live-camera screen.
    intent.putExtra("camera_title", cameraInfo.title);
    intent.putExtra("camera_place", cameraInfo.place);
    intent.putExtra("camera_directionUp", cameraInfo.directionUp);
    intent.putExtra("camera_directionDown", cameraInfo.directionDown);

    // Flags
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // 遷移先のClassを指定
    intent.setClass(((Activity) getContext()).getParent(), LiveCameraViewActivity.class);

    // ラベル名をインテントに指定
    intent.putExtra("tab_title_set_name",
        getContext().getString(R.string.tab_top_title_live_camera_picture));

    // The returned intent carries CLEAR_TOP, the target class and the live-camera tab title.
    return intent;
  }
}
