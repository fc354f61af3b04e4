/*
 * Shows a set of introduction images as horizontally swiped pages, with the image list and the
 * images fetched from a server one at a time. initViewSetting hides the startup logo, broadcasts
 * navigation-bar state and starts a background request for the URL list. AppInfoPageReceiver
 * handles each result broadcast: after the list arrives it builds one page and one indicator dot
 * per URL, then requests the images in index order, each success placing its bitmap and requesting
 * the next. Touch and gesture listeners share slideLimitFlg and page to decide page changes, and a
 * layout listener keeps every page exactly as large as the scroll view. finalizeActivity runs on
 * destroy and on any download failure: it cancels requests, empties the shared image list, deletes
 * cached page files and unregisters the download receiver.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Screen state is shared across the listeners, the receivers and the lifecycle methods, all on the
 * main thread: page is the shown index, pageCount the last valid index, and displayWidth and
 * displayHeight the current page size. mUrlCount is the number of pages and mDownLoadCount the
 * index of the next image to fetch. The page views and their dots are created only after the URL
 * list arrives, so mHorizontalScroll, mImageList and mIconImageList stay null until then.
 */
public class AppInfoActivity extends Activity {

    /** LogTag */
    private static final String TAG = "AppInfoActivity";
    /** スクロールしていない状態 */
    private static final int SCROLL_NONE = 0;
    /** 右方向へスクロールした状態 */
    private static final int SCROLL_RIGHT = 1;
    /** 左方向へスクロールした状態 */
    private static final int SCROLL_LEFT = 2;
    /** コンテキスト */
    protected Context mContext = null;
    /** データストア */
    protected IHighwayDataStore mDataStore = null;
    /** トップバータイトル */
    protected String mTopTitle = null;
    /** サーバ通信用データ */
    protected IHighwayServerIf mServerIf = null;
    /** メインレイアウト */
    protected RelativeLayout mAppInfoLayout = null;
    /** アプリ紹介ページ スクロール */
    private HorizontalScrollView mHorizontalScroll = null;
    /** プログレス */
    protected ProgressBar mLogoProgress = null;
    /** (縦画面) 起動画面ロゴ画像 */
    protected ImageView mLogoImage = null;
    /** (横画面) 起動画面ロゴ画像 */
    protected ImageView mLogoImageLand = null;
    /** アプリ紹介ページ レシーバ **/
    private AppInfoPageReceiver mAppInfoPageReceiver = null;
    /** コンフィギュレーション変更時にブロードキャストを受信するレシーバ */
    private ConfigurationChangedReceiver mConfChangedReceiver = null;
    /** アプリ紹介ページ インテントフィルター **/
    private IntentFilter mAppInfoPagefilter = null;
    /** アプリ紹介ページのURL数 */
    private int mUrlCount = 0;
    /** アプリ紹介ページのダウンロード数 */
    private int mDownLoadCount = 0;
    /** スワイプ検出用 */
    private GestureDetector mGestureDetector = null;
    /** 表示中のページ番号 */
    private int page = 0;
    /** 1ページの幅 */
    private int displayWidth;
    /** 1ページの高さ */
    private int displayHeight;
    /** 最終ページの番号 */
    private int pageCount = 0;
    /** スクロール方向 */
    private int slideLimitFlg = SCROLL_NONE;
    /** ページ画像 */
    private ArrayList<ImageView> mImageList = null;
    /** ページ位置アイコン */
    private ArrayList<ImageView> mIconImageList = null;

    /**
     * Viewのレイアウト変更を監視するリスナー<br>
     *
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Runs on every layout pass of the scroll view, including the first one and the ones after
        // rotation. This is where page sizes first get real values, because getWidth() is 0 before
        // layout.
        public void onGlobalLayout() {
            IHighwayLog.d(TAG, "onGlobalLayout");
            adjustHorizontalScroll();
        }

        /**
         * 表示サイズを合わせ、表示中のページへスクロールする
         */
        private void adjustHorizontalScroll() {
            IHighwayLog.d(TAG, "adjustHorizontalScroll");
            // The listener is only added in initAppInfoPage, but the check also covers a layout
            // pass that runs while the activity is being torn down.
            if (mHorizontalScroll == null) {
                return;
            }

            // 画面サイズの調整
            if ((displayWidth == mHorizontalScroll.getWidth()) && (displayHeight == mHorizontalScroll.getHeight())) {
                // 画面サイズに変化なし
            } else {
                // 画面サイズ変化有り
                setViewSize();
            }

            // The pages are resized only when the scroll view's size has changed, but the scroll
            // always runs. For example, with page 2 and width 720 it scrolls to x = 1440, which
            // keeps the current page aligned after a resize.
            mHorizontalScroll.scrollTo(page * displayWidth, displayHeight);

        }
    };

    /**
     * タッチイベント<br>
     *
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Paging is done by hand: the scroll view's own scrolling is followed, and on release the
        // view snaps to a page boundary.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            IHighwayLog.d(TAG, "onTouch()");


            // Every event goes to the detector first: onDown clears slideLimitFlg and onScroll sets it,
            // so a tap with no drag leaves SCROLL_NONE for the ACTION_UP branch.
            boolean ret = mGestureDetector.onTouchEvent(event);

            // Release is where a slow drag is turned into a page change. With width 720 the
            // threshold is 432 px. A finger that moves 500 px to the left gives SCROLL_RIGHT and
            // advances one page, while a 300 px drag leaves SCROLL_NONE and changes nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                IHighwayLog.d(TAG, "MotionEvent.ACTION_UP");

                switch (slideLimitFlg) {
                case SCROLL_NONE:
                    break;
                case SCROLL_RIGHT:
                    setPage(true);
                    break;
                case SCROLL_LEFT:
                    setPage(false);
                    break;

                default:
                    break;
                }

                // This runs even when no page changed, so a partial drag springs back to the
                // current page.
                mHorizontalScroll.scrollTo(page * displayWidth, displayHeight);
            }
            return ret;
        }
    };

    android.view.GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            IHighwayLog.d(TAG, "onSingleTapUp");

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            IHighwayLog.d(TAG, "onScroll");

            // The value is positive when the finger has moved left from where it went down. It is
            // measured from the gesture start, not from the last event, so it grows with the whole
            // drag.
            int diff = (int) (e1.getRawX() - e2.getRawX());
            // The limit is 60% of one page width. Each onScroll call overwrites the flag, so
            // dragging back under the limit before release cancels the page change.
            if (diff < -displayWidth * 0.6) {
                IHighwayLog.d(TAG, "SCROLL_LEFT");
                slideLimitFlg = SCROLL_LEFT;
            } else if (diff > displayWidth * 0.6) {
                IHighwayLog.d(TAG, "SCROLL_RIGHT");
                slideLimitFlg = SCROLL_RIGHT;
            } else {
                IHighwayLog.d(TAG, "SCROLL_NONE");
                slideLimitFlg = SCROLL_NONE;
            }

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        // The detector calls this while handling ACTION_UP, before onTouch reaches its own
        // ACTION_UP branch. A fling only turns the page when the drag stayed under the 60% limit.
        // Otherwise the ACTION_UP branch does the turn, so one gesture never moves two pages.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            IHighwayLog.d(TAG, "onFling");

            if (slideLimitFlg == SCROLL_NONE) {
                IHighwayLog.d(TAG, "SCROLL_NONE");
                // A negative velocity is a leftward fling and shows the next page, which matches
                // the drag direction used by SCROLL_RIGHT.
                if (velocityX < 0) {
                    setPage(true);
                } else if (velocityX > 0) {
                    setPage(false);
                }
                mHorizontalScroll.scrollTo(page * displayWidth, displayHeight);
            } else {
                IHighwayLog.d(TAG, "SCROLL_NONE以外");
            }

            // Returning true makes onTouchEvent report the fling as consumed, and onTouch returns
            // that value.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            IHighwayLog.d(TAG, "onDown");
            // Each gesture starts with the flag cleared, so a direction left over from an earlier
            // drag cannot turn the page on a plain tap.
            slideLimitFlg = SCROLL_NONE;

            return false;
        }
    };

    /********************************
     * Activityライフサイクル<br>
     ********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");

        // Both counters start at zero. mDownLoadCount is used as the index of the first image to
        // request.
        mUrlCount = 0;
        mDownLoadCount = 0;

        mContext = this;
        mDataStore = IHighwayDataStore.getInstance();
        mServerIf = new IHighwayServerIf();

        // 前画面から引き継がれたデータ
        Intent intent = getIntent();
        // The title is only stored here. showNavigationBar sends it out later, and it is null when
        // the extra is absent.
        mTopTitle = intent.getStringExtra("tab_title_set_name");

        // インテントフィルタの設定
        if (mAppInfoPagefilter == null) {
            // One receiver handles both server actions and tells them apart by intent action
            // inside onReceive.
            mAppInfoPagefilter = new IntentFilter();
            mAppInfoPagefilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_URL_LIST");
            mAppInfoPagefilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_APP_INFO_PAGE");
        }
        // アプリ紹介ページ 受信クラス生成
        if (mAppInfoPageReceiver == null) {
            mAppInfoPageReceiver = new AppInfoPageReceiver();
        }
        // The receiver stays registered across pause and resume, so download results still arrive
        // in the background. Only finalizeActivity unregisters it.
        registerReceiver(mAppInfoPageReceiver, mAppInfoPagefilter);

        // 画面の読み込み
        setContentView(R.layout.start_app_info);

        // メインレイアウト
        mAppInfoLayout = (RelativeLayout) findViewById(R.id.start_app_linear_layout);

        // ロゴイメージ、ロゴプログレス
        mLogoImage = (ImageView) findViewById(R.id.logo_image);
        // A portrait and a landscape logo both exist. changeLayout shows the one that fits the
        // current orientation.
        mLogoImageLand = (ImageView) findViewById(R.id.logo_image_land);
        mLogoProgress = (ProgressBar) findViewById(R.id.logo_progressBar);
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

        // アプリ紹介ページ画面の状態変更
        changeLayout(getResources().getConfiguration());

        // 紹介ページ画面のコンフィギュレーション変更を受信するレシーバーを生成、登録
        if (mConfChangedReceiver == null) {
            mConfChangedReceiver = new ConfigurationChangedReceiver();
        }

        // The receiver is registered here and unregistered in onPause, so orientation broadcasts
        // are handled only while in the foreground. onPause also nulls the field, so each resume
        // creates a new receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
        registerReceiver(mConfChangedReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IHighwayLog.d(TAG, "onPause");

        // コンフィギュレーション変更のレシーバ削除
        if (mConfChangedReceiver != null) {
            // Registration and unregistration are paired one to one with onResume, so
            // unregisterReceiver is never called on a receiver that was not registered.
            unregisterReceiver(mConfChangedReceiver);
            mConfChangedReceiver = null;
        }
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

        // 終了処理
        finalizeActivity();
    }

    /**
     * Activityの終了処理<br>
     *
     */
    private void finalizeActivity() {

        // This can run twice, once after a failed download and again from onDestroy. Fields are
        // nulled after release and checked before use, so the second run skips the receiver and
        // the lists.
        IHighwayLog.d(TAG, "finalizeActivity");

        // リスナーの削除
        if (mHorizontalScroll != null) {
            // Detaching the listener stops layout passes from scrolling or resizing views after
            // teardown.
            mHorizontalScroll.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }

        // サーバー通信の中止
        if (mServerIf != null) {
            // This stops server work that is still running, so no more result broadcasts are
            // produced for this screen.
            mServerIf.cancelServerRequest();
        }

        // データストアの解放
        if (mDataStore.mAppInfoPageList != null) {
            // The shared store keeps a non-null, empty list rather than null, so code that adds to
            // it later does not need its own null check.
            mDataStore.mAppInfoPageList.clear();
            mDataStore.mAppInfoPageList = new ArrayList<Bitmap>();
        }

        // アプリ紹介ページの画像ファイルの削除
        File dir = new File("/data/data/jp.co.lorvobex.android.ihighway/app_info_item/");
        // Only direct entries of the folder are deleted, and the folder itself is left in place. A
        // failed delete is logged and the loop continues.
        if (dir.exists()) {
            File[] files = dir.listFiles();
            int size = files.length;
            IHighwayLog.d(TAG, "削除対象のファイル数 size = " + String.valueOf(size));
            if (size != 0) {
                for (int i = 0; i < size; i++) {
                    IHighwayLog.d(TAG, "ファイル削除");
                    boolean deleted = files[i].delete();
                    if (deleted == false) {
                        IHighwayLog.d(TAG, "ファイル削除失敗");
                    }
                }
            } else {
                IHighwayLog.d(TAG, "削除対象のファイル無し");
            }
        } else {
            IHighwayLog.d(TAG, "削除対象のディレクトリ無し");
        }

        // Once nulled, setPage returns at once, so a stray touch after teardown does nothing.
        if (mImageList != null) {
            mImageList.clear();
            mImageList = null;
        }

        if (mIconImageList != null) {
            mIconImageList.clear();
            mIconImageList = null;
        }

        mUrlCount = 0;
        mDownLoadCount = 0;

        // Unregistering here also means a failure handled inside onReceive removes the receiver
        // that is handling it.
        if (mAppInfoPageReceiver != null) {
            IHighwayLog.d(TAG, "  DEL レシーバ(mAppInfoPageReceiver)");
            unregisterReceiver(mAppInfoPageReceiver);
            mAppInfoPageReceiver = null;
        }
    }

    /**
     * ナビゲーションバー表示、タイトル変更、リロード不可をブロードキャストで通知する<br>
     *
     */
    protected void showNavigationBar() {
        // Three separate broadcasts are sent for other screens to act on: show the navigation bar,
        // set the title, and turn off reload. mContext is this activity, so both send paths use
        // the same context.
        IHighwayLog.d(TAG, "showNavigationBar");

        // ナビゲーションバーの表示ブロードキャスト
        Intent intentTopBarView = new Intent();
        intentTopBarView.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_NAVIGATION_LAYOUT_VISIBLE");
        mContext.sendBroadcast(intentTopBarView);

        // タイトル変更ブロードキャストを送信
        Intent intentTitleChange = new Intent();
        intentTitleChange.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intentTitleChange.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intentTitleChange);

        // リロードができないようブロードキャストを送信
        Intent intent = new Intent();
        intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        sendBroadcast(intent);
    }

    /**
     * アプリ紹介ページの表示設定<br>
     */
    protected void initViewSetting() {
        // This must run after onCreate because it uses the views found there. It hides both logos
        // and the spinner whatever the orientation, shows the page area, and starts the chain of
        // downloads.
        IHighwayLog.d(TAG, "initViewSetting");

        // 各表示物のVisible設定
        mLogoImage.setVisibility(View.GONE);
        mLogoImageLand.setVisibility(View.GONE);
        mLogoProgress.setVisibility(View.GONE);

        // アプリ紹介ページ画面を表示
        mAppInfoLayout.setVisibility(View.VISIBLE);

        // ナビゲーションバー表示のブロードキャスト
        showNavigationBar();

        // アプリ紹介ページのURLを要求
        downLoadUrlList();
    }

    /**
     * アプリ紹介ページ用の初期設定<br>
     *
     */
    private void initAppInfoPage() {
        // Called only after a successful URL list with mUrlCount above 0. For each URL it builds a
        // centred container holding an ImageView and a small spinner, plus a dot in the indicator
        // row. The gesture detector is created last, on the same main-thread call, before any
        // touch can reach touchListener.
        IHighwayLog.d(TAG, "initAppInfoPage");

        // iconイメージ
        mImageList = new ArrayList<ImageView>();
        mIconImageList = new ArrayList<ImageView>();
        // 水平スクロール
        mHorizontalScroll = (HorizontalScrollView) findViewById(R.id.app_info_horizontal_scroll);
        mHorizontalScroll.setOnTouchListener(touchListener);
        mHorizontalScroll.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        // リニアレイアウト
        LinearLayout layout = (LinearLayout) findViewById(R.id.horizontal_scroll_linear_layout);
        // Existing children are removed first, so a second successful list rebuilds the pages
        // instead of adding to them.
        layout.removeAllViews();
        // リニアレイアウト アイコン用
        LinearLayout iconLayout = (LinearLayout) findViewById(R.id.page_icon_linear_layout);
        iconLayout.removeAllViews();

        // 画面の密度
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density turns dp sizes into pixels for the dots.
        float density = metrics.density;

        for (int i = 0; i < mUrlCount; i++) {

            RelativeLayout baseLayout = new RelativeLayout(this);
            baseLayout.setGravity(Gravity.CENTER);
            baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            // イメージ設定
            ImageView imageview = new ImageView(this);
            // Each page starts empty. setAppInfoPage fills it when its image arrives, and the
            // spinner shows until then.
            imageview.setImageBitmap(null);
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            mImageList.add(imageview);

            // プログレス設定
            ProgressBar progressBer = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            barParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The tag stores the page's spinner, so setAppInfoPage can hide it from the ImageView
            // alone.
            imageview.setTag(progressBer);

            baseLayout.addView(imageview, param);
            baseLayout.addView(progressBer, barParams);
            // Pages start as MATCH_PARENT inside a horizontal row. setViewSize then gives each one
            // the exact scroll-view size, so each page fills one screen width.
            layout.addView(baseLayout);

            // アイコンイメージ
            ImageView imageIcon = new ImageView(this);
            // Only the first dot is white, matching page 0. setPage moves the white dot from then
            // on.
            if (i == 0) {
                imageIcon.setImageResource(R.drawable.white_circle);
            } else {
                imageIcon.setImageResource(R.drawable.gray_circle);
            }
            // ImageView用LayoutParams
            final int width = (int) (10 * density);
            final int height = (int) (10 * density);
            // Each dot is 10 dp square with 3 dp side margins. At density 2.0 that is 20 px with 6
            // px on each side.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width, height);
            iconParams.setMargins((int) (3 * density), 0, (int) (3 * density), 0);
            iconLayout.addView(imageIcon, iconParams);
            mIconImageList.add(imageIcon);
        }

        // ジェスチャーの設定
        mGestureDetector = new GestureDetector(getApplicationContext(), mGestureListener);
    }

    /**
     * アプリ紹介ページ用の画像セット<br>
     *
     */
    private void setAppInfoPage() {
        // mDownLoadCount is the index into both the page views and the shared bitmap list, so this
        // must run before the counter is incremented. It expects the store to already hold the
        // bitmap at that index.
        IHighwayLog.d(TAG, "setAppInfoPage");
        // 画像セット
        ImageView img = mImageList.get(mDownLoadCount);
        img.setImageBitmap(mDataStore.mAppInfoPageList.get(mDownLoadCount));
        // プログレス非表示
        ProgressBar progress = (ProgressBar) img.getTag();
        progress.setVisibility(View.GONE);
    }

    /**
     * 表示するページをセットする<br>
     *
     */
    private void setPage(boolean toNext) {
        // Moves the page by one within 0..pageCount and swaps the white dot to it. At either end
        // nothing changes. pageCount is 0 until setViewSize has run, so no forward move is
        // possible before the first layout.
        IHighwayLog.d(TAG, "setPage");
        if (mIconImageList == null) {
            return;
        }

        if (toNext) {
            if (page < pageCount) {
                page++;
                // Example: with pageCount 3 and page 1, moving forward sets page 2 white and page
                // 1 gray. From page 3 a forward move does nothing.
                mIconImageList.get(page).setImageResource(R.drawable.white_circle);
                mIconImageList.get(page - 1).setImageResource(R.drawable.gray_circle);
            }
        } else {
            if (page > 0) {
                page--;
                mIconImageList.get(page).setImageResource(R.drawable.white_circle);
                mIconImageList.get(page + 1).setImageResource(R.drawable.gray_circle);
            }
        }
    }

    /**
     * 表示サイズの調整<br>
     *
     */
    private void setViewSize() {
        IHighwayLog.d(TAG, "setViewSize");

        // All children share one params object with the scroll view's size, so every page matches
        // the visible area exactly.
        displayWidth = mHorizontalScroll.getWidth();
        displayHeight = mHorizontalScroll.getHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayWidth, displayHeight);
        ViewGroup parentViewGroup = (ViewGroup) findViewById(R.id.horizontal_scroll_linear_layout);
        // pageCount holds the last index, not the number of pages. For example, 4 URLs give 4
        // children and pageCount 3.
        pageCount = parentViewGroup.getChildCount() - 1;
        for (int i = 0; i <= pageCount; i++) {
            View child = parentViewGroup.getChildAt(i);
            child.setLayoutParams(params);
        }
    }

    /**
     * レイアウトの変更
     *
     */
    private void changeLayout(Configuration config) {
        // Orientations other than portrait and landscape are only logged, and the logos are left
        // as they are.
        IHighwayLog.d(TAG, "changeLayout");

        // スキン画像を変更
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 縦画面時
            changePortLayout();
        } else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横画面時
            changeLandLayout();
        } else {
            IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + config.orientation);
        }
    };

    /**
     * (縦画面)レイアウトの変更<br>
     *
     */
    private void changePortLayout() {
        IHighwayLog.d(TAG, "changePortLayout");

        // The swap happens only while one logo is showing. After initViewSetting has hidden both,
        // rotation does not bring a logo back over the pages.
        if (mLogoImage.getVisibility() == View.VISIBLE || mLogoImageLand.getVisibility() == View.VISIBLE) {
            mLogoImage.setVisibility(View.VISIBLE);
            mLogoImageLand.setVisibility(View.GONE);
        }
    }

    /**
     * (横画面)レイアウトの変更<br>
     *
     */
    private void changeLandLayout() {
        IHighwayLog.d(TAG, "changeLandLayout");

        if (mLogoImage.getVisibility() == View.VISIBLE || mLogoImageLand.getVisibility() == View.VISIBLE) {
            mLogoImage.setVisibility(View.GONE);
            mLogoImageLand.setVisibility(View.VISIBLE);
        }
    }

    /****************************************
     * サーバ通信 アプリ紹介ページURLリスト<br>
     ***************************************/
    /**
     * アプリ紹介ページのURLリストをダウンロードする。<br>
     *
     */
    private void downLoadUrlList() {
        // Request parameters are written into the shared data store before the request starts, and
        // the server interface reads them from there. The result does not come back as a return
        // value; it comes as a broadcast to AppInfoPageReceiver.
        IHighwayLog.d(TAG, "downLoadUrlList");

        PackageInfo info = null;

        try {
            // The version name is sent with the request. If the package cannot be found, the
            // method returns before any request, so no broadcast arrives and the pages never
            // appear.
            info = getPackageManager().getPackageInfo("jp.co.lorvobex.android.ihighway", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // バージョン名
        mDataStore.mAppInfoPageUrlList.ver = info.versionName;
        // デバイス名
        mDataStore.mAppInfoPageUrlList.device = "android";

        // Viewのサイズを計算する。
        Point size = calculateRequestInfoPageSize();
        // 画面横サイズ
        mDataStore.mAppInfoPageUrlList.width = String.valueOf(size.x);
        // 画面縦サイズ
        mDataStore.mAppInfoPageUrlList.height = String.valueOf(size.y);
        // The width and height sent are the portrait-normalised page area from
        // calculateRequestInfoPageSize, whatever the current orientation.
        IHighwayLog.d(TAG, "アプリ紹介ページサイズ = " + mDataStore.mAppInfoPageUrlList.width + " " + mDataStore.mAppInfoPageUrlList.height);

        IHighwayLog.d(TAG, "--Thread Start--サーバデータ取得開始");
        // The network call runs on a worker thread, off the main thread. Only the request is made
        // here; the receiver handles the result on the main thread.
        new Thread(new Runnable() {
            public void run() {
                // アプリ紹介ページURLリスト取得依頼
                IHighwayLog.d(TAG, "アプリ紹介ページのURLリスト取得要求");
                mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_URL_LIST");
                IHighwayLog.d(TAG, "--Thread End--サーバデータ取得受付完了");
            }
        }).start();
    }

    /***************************************
     * サーバ通信 アプリ紹介ページ<br>
     ***************************************/
    /**
     * アプリ紹介ページ画像をダウンロードする<br>
     *
     */
    private void downLoadAppInfoPage() {
        IHighwayLog.d(TAG, "downLoadAppInfoPage");

        // The current URL is passed through the shared store by index. Only one image request is
        // ever in flight, because the next one starts only from the receiver after the previous
        // one succeeds.
        mDataStore.mAppInfoUrl = mDataStore.mAppInfoUrlList.get(mDownLoadCount);

        IHighwayLog.d(TAG, "--Thread Start--サーバデータ取得開始");
        new Thread(new Runnable() {
            public void run() {
                // アプリ紹介ページ取得依頼
                IHighwayLog.d(TAG, "アプリ紹介ページ取得要求");
                mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_APP_INFO_PAGE");
                IHighwayLog.d(TAG, "--Thread End--サーバデータ取得受付完了");
            }
        }).start();
    }

    /***************************************
     * サーバ通信 レシーバ<br>
     ***************************************/
    /**
     * アプリ紹介ページ受信クラス<br>
     *
     */
    private class AppInfoPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            IHighwayLog.d(TAG, "onReceive [ ダウンロード ]");

            // This default is kept only for the failure paths, and each of them replaces it in the
            // switch below.
            String resultMsg = getString(R.string.ihighway_fail_download_internal);

            String action = intent.getAction();
            IHighwayLog.d(TAG, " ACTION = " + action);

            // 0:成功 2:内部エラー 3:ネットワークエラー その他:その他エラー
            int result = intent.getIntExtra("server_result", 1);
            // A missing result extra gives 1, which falls to the default branch and shows the
            // generic failure message.
            IHighwayLog.d(TAG, " RESULT = " + result);

            if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_URL_LIST".equals(action)) {
                if (result == 0) {
                    IHighwayLog.i(TAG, " ダウンロード成功");

                    // The URL list was filled into the shared store by the server interface before
                    // this broadcast was sent.
                    mUrlCount = mDataStore.mAppInfoUrlList.size();
                    // An empty list builds no pages, requests no images and shows no toast, so
                    // only the empty page area stays visible.
                    if (mUrlCount != 0) {
                        // アプリ紹介ページを表示
                        initAppInfoPage();
                        // アプリ紹介ページを取得
                        downLoadAppInfoPage();
                    } else {
                        IHighwayLog.i(TAG, "アプリ紹介ページがありません。");
                    }
                    // Success returns early, so the error toast at the end of onReceive is shown
                    // only for failures.
                    return;

                } else {
                    // On failure everything is torn down first, including this receiver. Nothing
                    // more is received, and any pages already shown stay as they are.
                    IHighwayLog.i(TAG, " ダウンロード失敗");
                    // サーバ通信領域の解放
                    finalizeActivity();
                    switch (result) {
                    case 2:
                        IHighwayLog.i(TAG, " ダウンロード失敗【内部エラー】");
                        resultMsg = getString(R.string.ihighway_fail_download_internal);
                        break;
                    case 3:
                        IHighwayLog.i(TAG, " ダウンロード失敗【ネットワークエラー】");
                        resultMsg = getString(R.string.ihighway_fail_download_network);
                        break;
                    default:
                        IHighwayLog.i(TAG, " ダウンロード失敗【その他エラー】");
                        resultMsg = getString(R.string.ihighway_fail_download);
                        break;
                    }
                }
            } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_APP_INFO_PAGE".equals(action)) {
                if (result == 0) {
                    IHighwayLog.i(TAG, " ダウンロード成功");

                    IHighwayLog.i(TAG, " データ取得成功");
                    // 画像セット
                    setAppInfoPage();
                    // アプリ紹介ページ取得カウンター加算
                    mDownLoadCount++;
                    IHighwayLog.i(TAG, "取得対象のURL Index = " + String.valueOf(mDownLoadCount));

                    // Images are fetched one after another. With 3 URLs, the first success makes
                    // the count 1, so index 1 is requested; after the third success the count is 3
                    // and the chain stops.
                    if (mUrlCount > mDownLoadCount) {
                        // もう一度取得
                        downLoadAppInfoPage();
                    } else if (mUrlCount == mDownLoadCount) {
                        // 完了
                        IHighwayLog.i(TAG, "全てのアプリ紹介ページのダウンロード完了");
                    } else {
                        Toast.makeText(getParent(), getString(R.string.ihighway_fail_download_internal), Toast.LENGTH_LONG).show();
                    }
                    return;

                } else {
                    IHighwayLog.i(TAG, " ダウンロード失敗");
                    // サーバ通信領域の解放
                    finalizeActivity();
                    // Codes 2 and 3 have their own messages, and every other non-zero code gets
                    // the generic one. The chosen text is shown by the toast after the if-chain.
                    switch (result) {
                    case 2:
                        IHighwayLog.i(TAG, " ダウンロード失敗【内部エラー】");
                        resultMsg = getString(R.string.ihighway_fail_download_internal);
                        break;
                    case 3:
                        IHighwayLog.i(TAG, " ダウンロード失敗【ネットワークエラー】");
                        resultMsg = getString(R.string.ihighway_fail_download_network);
                        break;
                    default:
                        IHighwayLog.i(TAG, " ダウンロード失敗【その他エラー】");
                        resultMsg = getString(R.string.ihighway_fail_download);
                        break;
                    }
                }
            } else {
                // An unknown action shows the internal-error message and returns without tearing
                // anything down.
                Toast.makeText(getParent(), getString(R.string.ihighway_fail_download_internal), Toast.LENGTH_LONG).show();
                return;
            }

            // エラーメッセージの表示
            Toast.makeText(getParent(), resultMsg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 要求するアプリ紹介ページのサイズを計算する<br>
     *
     * @return アプリ紹介ページのサイズ
     */
    private Point calculateRequestInfoPageSize() {
        // The screen size is made portrait-shaped and then reduced by the screen parts around the
        // page area. Example: a 1920x1080 landscape screen becomes 1080x1920. With a status bar of
        // 75, a navigation bar of 132, a dot row of 30 and a button of 150, the height becomes
        // 1920 − 387 = 1533.
        IHighwayLog.d(TAG, "getDownloadInfoPageSize");
        Point outSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(outSize);

        // 縦画面の向きにそろえる（幅は短辺、高さは長辺）
        outSize.set(Math.min(outSize.x, outSize.y), Math.max(outSize.x, outSize.y));

        // 高さからステータスバー、ナビゲーションバー、ページアイコン、ボタンの高さを引く
        int statusBarHeight = IHighwayUtils.getSystemDimensionByName("status_bar_height");
        int naviBarHeight = (int) getResources().getDimension(R.dimen.iphone_navigationbar_height);
        int pageCounterHeight = 0;
        View pageLayout = findViewById(R.id.page_icon_linear_layout);
        // The dot row's height is read from its layout params, so it comes from the layout file,
        // not from a measured size.
        pageCounterHeight = pageLayout.getLayoutParams().height;

        int buttonHeight = 0;
        // When the instance is a StartAppActivity, the height of its button layout is used.
        // Otherwise the height is taken from the decoded button image.
        if (this instanceof StartAppActivity) {
            View buttonLayout = findViewById(R.id.start_app_button_layout);
            buttonHeight = buttonLayout.getLayoutParams().height;
        } else {
            Bitmap buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s02_04);
            buttonHeight = buttonBitmap.getHeight();
        }

        // Only the height is reduced. The width stays the full short side of the screen.
        outSize.y = outSize.y - statusBarHeight - naviBarHeight - pageCounterHeight - buttonHeight;
        return outSize;
    }

    /**
     * Applies orientation changes to the logos when the app-wide orientation broadcast arrives,
     * using the configuration in force at that time.
     */
    private class ConfigurationChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            IHighwayLog.d(TAG, "onReceive");
            IHighwayLog.d(TAG, "action = " + intent.getAction());

            if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(intent.getAction())) {
                changeLayout(context.getResources().getConfiguration());
            }

        }

    }

}
