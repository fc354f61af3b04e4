/*
 * Shows a bitmap as a pannable, pinch-zoomable map inside a ViewGroup and keeps marker child views
 * pinned to bitmap coordinates as the zoom changes. Measuring computes a fit ratio (mImageRatio)
 * that makes the bitmap cover the view, sizes the ImageView to bitmap × ratio and pre-scales
 * markers by the same ratio. Each onLayout schedules a debounced handler pass that sets the zoom,
 * restores the centered point and positions the markers. Zoom is held in mScale as display pixels
 * per bitmap pixel and is applied as a view scale of mScale / mImageRatio on the ImageView and on
 * each marker, with mValues caching the ImageView matrix for coordinate conversion. Every scroll
 * passes through scrollInRange, which clamps it and then records the bitmap point at the view
 * center for the next layout.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * Acts as its own listener for both detectors, so every gesture callback below reads and writes
 * the same zoom and scroll fields.
 */
public class LiveCameraMapLayout extends ViewGroup implements
		GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnDoubleTapListener {

	private static final String TAG = "LiveCameraMapLayout";
	/**
	 * Upper bound for mScale, so zoom stops at ten display pixels per bitmap pixel; the lower
	 * bound is the fit ratio.
	 */
	private static final float MAX_IMAGE_RATIO = 10f;
    private ImageView mImageView = null;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Current zoom in display pixels per bitmap pixel; it is 0 until the first handler layout pass
     * replaces it with mImageRatio.
     */
    private float mScale;
    /**
     * Scale that makes the bitmap cover the view; the ImageView's unscaled size is the bitmap size
     * times this value.
     */
    private float mImageRatio;
    private float mMinScale;
    private float mMaxScale;
    /**
     * Bitmap size times mScale, the zoomed content size that bounds scrolling and sets the scroll
     * bar ranges.
     */
    private int mScaledWidth;
    private int mScaledHeight;
    /**
     * Copy of the ImageView's 3×3 matrix; entries 0 and 4 are the X and Y scale and convert
     * between scrolled screen positions and unscaled ImageView positions.
     */
    private float[] mValues = new float[9];
    /**
     * Bitmap-pixel point shown at the view center after the last scroll; (0,0) is treated as not
     * yet known.
     */
    private Point mCenterPoint = new Point(0, 0);
    /**
     * Scratch point reused for target scroll positions.
     */
    private Point mScrollPoint = new Point();
    /**
     * True from onScaleBegin to onScaleEnd so that onScroll leaves panning to the pinch logic.
     */
    private boolean mIsScaling = false;
    /**
     * Pinch focus in unscaled ImageView coordinates, captured once per gesture and reused by every
     * onScale step.
     */
    private Point mBeginFocusPoint = new Point();

    public LiveCameraMapLayout(Context context) {
        super(context);
        // Clears the will-not-draw flag that ViewGroups set by default, so this group runs its own
        // draw pass rather than only drawing children.
        setWillNotDraw(false);
    }

	public LiveCameraMapLayout(final Context context, Bitmap image) {
		super(context);
		setWillNotDraw(false);
		// A null bitmap is ignored and leaves the layout without an image.
		setImage(context, image);
	}

	public LiveCameraMapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setWillNotDraw(false);
	}

	public LiveCameraMapLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        // The detectors are created here rather than in the constructors, so onTouchEvent depends
        // on the view having been attached first.
        mGestureDetector = new GestureDetector(getContext(), this);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
	}

	/**
	 * The bounds passed in are ignored; the real placement happens later in mHandler.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

	    IHighwayLog.d(TAG, "onLayout (" + changed + ", " + l + ", " + t + ", "
	            + r + ", " + b + ")");
		// レイアウト（描画）が頻繁に呼ばれるため、0.1秒で一度だけ
		// 呼ばれるようにする。
		if (mHandler.hasMessages(0)) {
		    IHighwayLog.d(TAG, "remove handler messages");
			mHandler.removeMessages(0);
		}

		// Removing any pending message and posting again means a burst of onLayout calls yields
		// one layoutImageView/layoutMarkers pass, 100 ms after the last call.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	    IHighwayLog.d(TAG, "onMeasure");

	    // The ratio must be computed first, since measureImageView and measureMarkers both
	    // multiply by it.
	    calculateRatioOfImageToParent(
	            MeasureSpec.getSize(widthMeasureSpec),
	            MeasureSpec.getSize(heightMeasureSpec));

		measureImageView(widthMeasureSpec, heightMeasureSpec);

		measureMarkers(widthMeasureSpec, heightMeasureSpec);

		// The group's own measured size comes from the default View measurement of the incoming
		// specs; the scroll limits and centering read this size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 指定されたサイズで ImageView をレイアウトする。
	 */
    private void layoutImageView(final int l, final int t, final int r, int b) {

        IHighwayLog.d(TAG, "layoutImageView");

        if (mImageView != null) {
            // The ImageView always sits at the group origin at its measured size; zoom is applied
            // afterwards as a view scale, not by laying it out again.
            mImageView.layout(0, 0, mImageView.getMeasuredWidth(),
                    mImageView.getMeasuredHeight());

            // 縮小サイズ（ImageView のサイズ）は mImageRatio → 1 になる。
            // 拡大率（ImageView のサイズ / ImageView の初期サイズ）は 1 → mImageRatio になる。
            setMinScale(mImageRatio);

            setMaxScale(MAX_IMAGE_RATIO);

            IHighwayLog.d(TAG, "mScale = " + mScale + ", mImageRatio = " + mImageRatio);
            // Only a zoom above the current fit ratio survives a re-layout; the initial 0, or a
            // zoom now below the minimum, snaps to mImageRatio. Example: the ratio rises from 0.8
            // to 1.2 while mScale is 1.0, so mScale becomes 1.2.
            if (!(mScale > mImageRatio)) {
                setScale(mImageRatio);
            } else {
                setScale(mScale);
            }

            // Dividing by the ratio gives the ImageView's view scale, 1 at minimum zoom; the call
            // also refreshes mValues and the scaled size that scrollToCenterPosition reads.
            updateImageViewScale(mScale / mImageRatio);

            // Brings the previously centered bitmap point back to the middle at the new zoom.
            scrollToCenterPosition();
        }
    }

	/**
	 * 指定されたサイズで ImageView を測定する。
	 */
    private void measureImageView(final int widthMeasureSpec,
            final int heightMeasureSpec) {

        IHighwayLog.d(TAG, "measureImageView");

        if (mImageView != null) {
            Drawable drawable = mImageView.getDrawable();
            // Depends on the drawable being the BitmapDrawable that setImageBitmap installs in
            // setImage.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            // imageView のサイズをビットマップのサイズ x 倍率にする。
            int imageWidth = (int) (bitmap.getWidth() * mImageRatio); // ImageView のサイズ = 画像のサイズ x 倍率
            int imageHeight = (int) (bitmap.getHeight() * mImageRatio); // ImageView のサイズ = 画像のサイズ x 倍率

            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY);

            // EXACTLY forces this size regardless of the FILL_PARENT params. Example: a 1000×500
            // bitmap at ratio 0.8 gives 800×400.
            mImageView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    /**
     * 画像有効範囲 / 親ビュー の割合を算出する。
     * 初期状態では、広いほうに画面を合わせる。
     */
    private void calculateRatioOfImageToParent(final int parentWidth,
            final int parentHeight) {

        IHighwayLog.d(TAG, "calculateRatioOfImageToParent");

        if (mImageView != null) {
            Drawable drawable = mImageView.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            // 比率の大きいほう（広いほう）に合わせる。
            float widthRatio = (float) parentWidth / (float) bitmap.getWidth();
            float heightRatio = (float) parentHeight / (float) bitmap.getHeight();
            // The larger ratio makes the bitmap cover the parent on both axes and overflow on one.
            // Example: parent 400×400, bitmap 1000×500 gives 0.4 and 0.8, so 0.8, an 800×400 image
            // that scrolls only horizontally. With no ImageView the previous ratio is kept.
            mImageRatio = Math.max(widthRatio, heightRatio);

            IHighwayLog.d(TAG, "parentWidth = " + parentWidth + ", parentHeight = " + parentHeight);
        }
    }

	private void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	private void setScale(float scale) {
	    mScale = scale;
	}

	private void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	/**
	 * Public entry point that uses the view's own context.
	 */
	public void setImage(final Bitmap image) {
		setImage(getContext(), image);
	}

    private void setImage(Context context, final Bitmap image) {
    	if (image == null) {
    		return;
    	}
    	// Any earlier ImageView is removed, so the image stays the only non-marker child.
    	if (mImageView != null) {
    		if (mImageView.getParent() != null
    				&& mImageView.getParent() instanceof LiveCameraMapLayout) {
    			removeView(mImageView);
    			mImageView = null;
    		}
    	}
    	mImageView = new ImageView(context);
		mImageView.setImageBitmap(image);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mImageView.setAdjustViewBounds(true);

		ViewGroup.LayoutParams params
			= new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
		// Adding the child triggers a new measure and layout; marker loops find the image by
		// equality, not by index.
		addView(mImageView, params);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Both detectors receive every event, because both calls run before the results are
        // combined.
        boolean ret1 = mGestureDetector.onTouchEvent(event);
        boolean ret2 = mScaleGestureDetector.onTouchEvent(event);
        return (ret1 || ret2);
    }

    @Override
    public boolean onScroll(
            final MotionEvent e1,
            final MotionEvent e2,
            final float distanceX,
            final float distanceY) {

        IHighwayLog.d(TAG, "onScroll");

        // Pans are ignored during a pinch so they do not fight the focus scroll done in onScale.
        if (mIsScaling) {
            return false;
        }

        // distanceX/Y are previous minus current position, so adding them to the scroll makes the
        // content follow the finger, then scrollInRange clamps it.
        scrollInRange(getScrollX() + (int) (distanceX), getScrollY()
                + (int) (distanceY));

        return true;
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {

        IHighwayLog.d(TAG, "onScale");

        // The detector's factor is relative to the last handled step, so multiplying accumulates
        // the pinch into mScale.
        float newScale = mScale * detector.getScaleFactor();

        if (mMinScale > newScale
                || mMaxScale < newScale) {
            IHighwayLog.d(TAG, String.format(
                    "scale out of range. new "
                    + "scale = %f, min scale = %f, max "
                    + "scale = %f, current scale = %f",
                    newScale,
                    mMinScale,
                    mMaxScale,
                    mScale));
            // Returning false marks the step unhandled, so the detector keeps accumulating the
            // factor until a step falls within [mMinScale, mMaxScale]; meanwhile the zoom stays at
            // its last value.
            return false;
        }

        // The scale is stored and applied before the focus conversion below, which multiplies by
        // the refreshed mValues.
        setScale(newScale);

        // 描画領域の更新
        updateImageViewScale(mScale / mImageRatio);

        // 画像有効範囲上のフォーカス位置
        int focusXInContent = (int) (mBeginFocusPoint.x * mValues[0]);
        // Example: begin focus 200 and new view scale 2 put the point at 400 in zoomed content;
        // with the fingers at screen x 150 the scroll becomes 250, keeping that point under the
        // fingers.
        int focusYInContent = (int) (mBeginFocusPoint.y * mValues[4]);

        // スクロール
        scrollToFocusPosition(
                focusXInContent,
                focusYInContent,
                (int) detector.getFocusX(),
                (int) detector.getFocusY());

        // マーカーの再配置
        updateMarkersScale(mScale / mImageRatio);

        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector) {

        // onScroll ignores pans from here until onScaleEnd.
        mIsScaling = true;

        // 画像有効範囲上の位置を計算
        int focusXInContent = (int) ((getScrollX() + detector.getFocusX()) / mValues[0]);
        // Adding the scroll and dividing by the current view scale gives unscaled ImageView
        // coordinates that remain valid as the zoom changes. Example: scroll 300 plus focus 100 at
        // scale 2 gives 200.
        int focusYInContent = (int) ((getScrollY() + detector.getFocusY()) / mValues[4]);

        mBeginFocusPoint.set(focusXInContent, focusYInContent);

        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector) {
        mIsScaling = false;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {

        IHighwayLog.d(TAG, "onDoubleTap");

        // 最小倍率に戻す。
        setScale(mImageRatio);

        // 画像有効範囲上の座標
        int doubleTapPointXInContent = (int) ((getScrollX() + e.getX()) / mValues[0]);
        // The tap is converted while mValues still holds the old scale; updateImageViewScale runs
        // only afterwards. Example: scale 2, scroll 300, tap 100 gives 200; at scale 1 it lies at
        // 200, so the scroll becomes 100.
        int doubleTapPointYInContent = (int) ((getScrollY() + e.getY()) / mValues[4]);

        // 描画領域の更新
        updateImageViewScale(mScale / mImageRatio);

        // スクロール（ズーム後もタップ位置が同じ画面位置に来るようにする）
        scrollToFocusPosition(
                (int) (doubleTapPointXInContent * mValues[0]),
                (int) (doubleTapPointYInContent * mValues[4]),
                (int) e.getX(),
                (int) e.getY());

        // マーカーの再配置
        updateMarkersScale(mScale / mImageRatio);

        // A double tap always returns to the fit ratio, whatever the current zoom.
        return true;
    }

    /**
     * Of the gesture callbacks, only onScroll and onDoubleTap act; the others do nothing and
     * report the event unhandled.
     */
    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onFling(
            final MotionEvent e1,
            final MotionEvent e2,
            final float velocityX,
            final float velocityY) {

        return false;
    }

    private int getLimitX() {
        // Largest scroll X, zoomed width minus view width; it is zero or negative when the image
        // fits, and scrollInRange then pins the scroll to the origin.
        return mScaledWidth - getMeasuredWidth();
    }

    private int getLimitY() {
        return mScaledHeight - getMeasuredHeight();
    }

    private void scrollInRange(final int x, final int y) {

        IHighwayLog.d(TAG, "scrollInRange");

        int originX = getOriginX();
        int originY = getOriginY();
        int limitX = getLimitX();
        int limitY = getLimitY();
        // The max is applied after the min, so if the limit is below the origin the origin wins.
        // Example: limit 400 turns a request of 450 into 400 and -20 into 0.
        int scrollToX = Math.max(originX, Math.min(x, limitX));
        int scrollToY = Math.max(originY, Math.min(y, limitY));

        // スクロールバーを表示する。
        awakenScrollBars();

        IHighwayLog.d(TAG, "scroll request point ("
                + x + ", " + y + ")");

        // 実際のスクロールを行う。
        scrollTo(scrollToX, scrollToY);

        IHighwayLog.d(TAG, "scroll point ("
                + scrollToX + ", " + scrollToY + ")");

        // スクロールした位置を中心点として更新する。
        updateCenterPoint();
    }

    private void scrollToCenterPosition() {

        IHighwayLog.d(TAG, "scrollToCenterPosition "
                + mCenterPoint.x + ", " + mCenterPoint.y);

        // 画像有効範囲上のスクロール後中心位置
        int scrollCenterPointX = (int) (mCenterPoint.x * mScale);
        // mCenterPoint holds bitmap pixels, so multiplying by mScale gives the position in zoomed
        // content.
        int scrollCenterPointY = (int) (mCenterPoint.y * mScale);

        // (0,0) counts as unset, so a stored center exactly at the bitmap origin is also replaced
        // by the content center.
        if (scrollCenterPointX == 0 && scrollCenterPointY == 0) {

            IHighwayLog.d(TAG, "center point undefined (" +
                    scrollCenterPointX + ", " + scrollCenterPointY + ")");

            // 画像有効範囲の中心
            scrollCenterPointX = mScaledWidth / 2;
            scrollCenterPointY = mScaledHeight / 2;

            IHighwayLog.d(TAG, "current center point ("
                    + scrollCenterPointX + ", " + scrollCenterPointY + ")");
        }

        int originX = getOriginX();
        int originY = getOriginY();
        int halfOfWidth = getMeasuredWidth() / 2;
        int halfOfHeight = getMeasuredHeight() / 2;

        mScrollPoint.set(originX + scrollCenterPointX, originY + scrollCenterPointY);

        // Subtracting half the view size turns the wanted center into a top-left scroll. Example:
        // 800×400 content in a 400×400 view gives center (400,200) and scroll (200,0), within
        // limits (400,0).
        mScrollPoint.offset(-halfOfWidth, -halfOfHeight);

        scrollInRange(mScrollPoint.x, mScrollPoint.y);
    }

    /**
     * スクロールした直後の位置を中心点として更新するメソッド。<br />
     * スクロールしたあとは、必ずこのメソッドを呼び出すこと。
     */
    private void updateCenterPoint() {

        IHighwayLog.d(TAG, "updateCenterPoint");

        // 描画領域の原点
        int originX = getOriginX();
        int originY = getOriginY();

        // 画像有効範囲上のスクロール後中心位置
        int scrollCenterPointX = getScrollX() + getMeasuredWidth() / 2;
        // Reads the scroll after scrollTo, so it reflects the clamped position.
        int scrollCenterPointY = getScrollY() + getMeasuredHeight() / 2;

        // 画像有効範囲上の座標
        int doubleTapPointXInContent =
                (int) (Math.ceil((scrollCenterPointX - originX) / mScale));
        // The float division is rounded up. Continuing the example: (200+200)/0.8 = 500 and
        // (0+200)/0.8 = 250, the bitmap center.
        int doubleTapPointYInContent =
                (int) (Math.ceil((scrollCenterPointY - originY) / mScale));

        // scrollInRange calls this after each scroll, and scrollToCenterPosition reads it back at
        // the next layout.
        mCenterPoint.set(doubleTapPointXInContent, doubleTapPointYInContent);

        IHighwayLog.d(TAG, "update center point ("
                + mCenterPoint.x + ", " + mCenterPoint.y + ")");
    }

    private void scrollToFocusPosition(
            final int focusPointXInContent,
            final int focusPointYInContent,
            final int focusPointX,
            final int focusPointY) {

        IHighwayLog.d(TAG, "scrollToFocusPosition");

        // Targets the scroll so that the content point appears at the given screen point;
        // scrollInRange then clamps it.
        mScrollPoint.set(
                focusPointXInContent - focusPointX,
                focusPointYInContent - focusPointY);

        scrollInRange(mScrollPoint.x, mScrollPoint.y);
    }

    private int getOriginX() {
        // The origin is fixed at zero, so content starts at the group's top-left and every scroll
        // range starts at 0.
        return 0;
    }

    private int getOriginY() {
        return 0;
    }

    private void setScaledSize(final int scaledWidth, final int scaledHeight) {

        IHighwayLog.d(TAG, "setScaledSize");

        mScaledWidth = scaledWidth;
        mScaledHeight = scaledHeight;

        IHighwayLog.d(TAG, "set scaled size (" + mScaledWidth + ", " + mScaledHeight + ")");
    }

    private void updateImageViewMatrixValues() {

        IHighwayLog.d(TAG, "updateImageViewMatrixValue");

        IHighwayLog.d(TAG, "before update MSCALE_X = " + mValues[Matrix.MSCALE_X]);
        IHighwayLog.d(TAG, "before update MSKEW_X = " + mValues[Matrix.MSKEW_X]);
        IHighwayLog.d(TAG, "before update MTRANS_X = " + mValues[Matrix.MTRANS_X]);
        IHighwayLog.d(TAG, "before update MSKEW_Y = " + mValues[Matrix.MSKEW_Y]);
        IHighwayLog.d(TAG, "before update MSCALE_Y = " + mValues[Matrix.MSCALE_Y]);
        IHighwayLog.d(TAG, "before update MTRANS_Y = " + mValues[Matrix.MTRANS_Y]);
        IHighwayLog.d(TAG, "before update MPERSP_0 = " + mValues[Matrix.MPERSP_0]);
        IHighwayLog.d(TAG, "before update MPERSP_1 = " + mValues[Matrix.MPERSP_1]);
        IHighwayLog.d(TAG, "before update MPERSP_2 = " + mValues[Matrix.MPERSP_2]);

        // getMatrix is the view's own transform; with the pivot at (0,0) set by the caller, its
        // scale entries equal the scale just set.
        Matrix matrix = mImageView.getMatrix();
        matrix.getValues(mValues);

        IHighwayLog.d(TAG, "after update MSCALE_X = " + mValues[Matrix.MSCALE_X]);
        IHighwayLog.d(TAG, "after update MSKEW_X = " + mValues[Matrix.MSKEW_X]);
        IHighwayLog.d(TAG, "after update MTRANS_X = " + mValues[Matrix.MTRANS_X]);
        IHighwayLog.d(TAG, "after update MSKEW_Y = " + mValues[Matrix.MSKEW_Y]);
        IHighwayLog.d(TAG, "after update MSCALE_Y = " + mValues[Matrix.MSCALE_Y]);
        IHighwayLog.d(TAG, "after update MTRANS_Y = " + mValues[Matrix.MTRANS_Y]);
        IHighwayLog.d(TAG, "after update MPERSP_0 = " + mValues[Matrix.MPERSP_0]);
        IHighwayLog.d(TAG, "after update MPERSP_1 = " + mValues[Matrix.MPERSP_1]);
        IHighwayLog.d(TAG, "after update MPERSP_2 = " + mValues[Matrix.MPERSP_2]);
    }

    private void updateImageViewScale(final float scale) {

        IHighwayLog.d(TAG, "updateImageViewScale");

        if (mImageView == null) {
            return;
        }

        // 左上を基点にスケールする。
        mImageView.setPivotX(0);
        // A top-left pivot keeps the ImageView's origin at (0,0) while scaling, so zoomed content
        // positions are plain multiples of the scale.
        mImageView.setPivotY(0);

        // スケールを更新
        mImageView.setScaleX(scale);
        mImageView.setScaleY(scale);

        // mValues is refreshed here because callers use it right after this returns.
        updateImageViewMatrixValues();

        // ImageView のスケールの大きさを更新する。
        setScaledSize(
                (int) (mImageView.getMeasuredWidth() * mValues[Matrix.MSCALE_X]),
                (int) (mImageView.getMeasuredHeight() * mValues[Matrix.MSCALE_Y]));
    }

    /**
     * Scroll bar ranges use the zoomed content size, matching the clamp limits in scrollInRange.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        // スクロール範囲は拡大後の幅
        return mScaledWidth;
    }

    @Override
    protected int computeVerticalScrollRange() {
        // スクロール範囲は拡大後の高さ
        return mScaledHeight;
    }

    /**
     * マーカーの描画サイズを拡大/縮小（リサイズ）する。
     */
    private void updateMarkersScale(final float scale) {

        IHighwayLog.d(TAG, "updateMarkerScale");

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Every child except the ImageView is passed on; updateMarkerScale ignores those
            // without MarkerLayoutParams.
            if (mImageView == null || !child.equals(mImageView)) {
                // ImageView 以外のマーカーに対して処理が行われる。
                updateMarkerScale(child, scale);
            }
        }
    }

    private void updateMarkerScale(final View marker,
            final float scale) {

        IHighwayLog.d(TAG, "updateMarkerScale");

        if (marker.getLayoutParams() != null
                && marker.getLayoutParams() instanceof MarkerLayoutParams) {
            MarkerLayoutParams lp = (MarkerLayoutParams) marker.getLayoutParams();
            // The coordinate point is in bitmap pixels: times the lp scale (fit ratio) it is the
            // unscaled ImageView position, times the view scale it is the zoomed one. Example:
            // (500,250), ratio 0.8, scale 2 gives (800,400).
            float newX = lp.getCoordinatePoint().x * lp.getScale() * scale;
            float newY = lp.getCoordinatePoint().y * lp.getScale() * scale;
            // setX/setY move the marker by translation from its laid-out position, so it follows
            // the zoom without another layout pass.
            marker.setX(newX);
            marker.setY(newY);
            marker.setPivotX(0); // 左上の座標を基点にスケール
            marker.setPivotY(0); // 左上の座標を基点にスケール
            // Scaling about the top-left keeps the marker's corner on its map point while it grows
            // with the image.
            marker.setScaleX(scale);
            marker.setScaleY(scale);
        }
    }

    private void layoutMarkers(
            final int l,
            final int t,
            final int r,
        	final int b) {

        IHighwayLog.d(TAG, "layoutMarker");

        // Falls back to 1 before a zoom exists; in the handler pass layoutImageView runs first and
        // has already set mScale.
        float scale = mScale > 0f ? mScale : 1.0f;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (mImageView != null) {
                if (child.equals(mImageView)) {
                    continue;
                }
            }

            if (child.getLayoutParams() == null
                    || !(child.getLayoutParams() instanceof
                        MarkerLayoutParams)) {
                // 型が違うためスキップ
                continue;
            }

            MarkerLayoutParams lp = (MarkerLayoutParams) child.getLayoutParams();
            int cl, ct, cr, cb;
            // Places the marker at its unscaled ImageView position with the size measured in
            // measureMarkers, already multiplied by the fit ratio.
            cl = (int) (lp.getCoordinatePoint().x * lp.getScale());
            ct = (int) (lp.getCoordinatePoint().y * lp.getScale());
            cr = cl + child.getMeasuredWidth();
            cb = ct + child.getMeasuredHeight();

            // ImageView 依存の座標変換を行う。
            // (mScale / lp.getScale()) 倍時のサイズで配置される。
            child.layout(cl, ct, cr, cb);

            // mScale divided by the lp scale equals the ImageView's view scale while the lp scale
            // is the current fit ratio, so marker and image zoom together.
            updateMarkerScale(child, scale / lp.getScale());

        }
    }

	private void measureMarkers(int widthMeasureSpec, int heightMeasureSpec) {

	    IHighwayLog.d(TAG, "measureMarker");

	    // Before a ratio is known, markers are measured at their plain size.
	    float imageRatio = mImageRatio > 0f ? mImageRatio : 1.0f;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (mImageView != null) {
                if (child.equals(mImageView)) {
                    continue;
                }
            }

            if (child.getLayoutParams() == null
                    || !(child.getLayoutParams()
                        instanceof MarkerLayoutParams)) {
                // 型が違うためスキップ
                continue;
            }

            MarkerLayoutParams lp = (MarkerLayoutParams) child.getLayoutParams();

            int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                    getPaddingLeft() + getPaddingRight(), lp.width);
            int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), lp.height);

            int measuredWidth = MeasureSpec.getSize(childWidthMeasureSpec);
            int measuredHeight = MeasureSpec.getSize(childHeightMeasureSpec);

            // Compound assignment on an int truncates the float product. Example: 48 at ratio 0.8
            // becomes 38.
            measuredWidth *= imageRatio;
            measuredHeight *= imageRatio;

            // ImageView 依存の座標変換を行う。
            // imageView のスケールが 1 倍時のサイズ測定にする。
            child.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth,
                            MeasureSpec.getMode(childWidthMeasureSpec)),
                    MeasureSpec.makeMeasureSpec(measuredHeight,
                            MeasureSpec.getMode(childHeightMeasureSpec)));

            // Stores the ratio used here; layoutMarkers and updateMarkerScale multiply and divide
            // by it to convert positions.
            lp.setScale(imageRatio);
        }
	}

    /**
     * Marker layout params: a map position in bitmap pixels plus the fit ratio recorded at the
     * last measure.
     */
    public static class MarkerLayoutParams extends ViewGroup.LayoutParams {


        /**
         * Fit ratio from the last measureMarkers pass; 0 until the marker has been measured.
         */
        private float mScale;
        /**
         * getCoordinatePoint returns this same Point, so changes made through it apply at the next
         * layout or zoom step.
         */
        private Point mCoordinatePoint = new Point();

        public MarkerLayoutParams(final int width,
                final int height) {
            super(width, height);
        }

        public MarkerLayoutParams(final Context context,
                final AttributeSet attrs) {
            super(context, attrs);
        }

        public MarkerLayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Package-private, so only code in this package, here measureMarkers, sets it.
         */
        void setScale(final float scale) {
            mScale = scale;
        }

        public float getScale() {
            return mScale;
        }

        public void setCoordinatePoint(final int x,
                final int y) {
            mCoordinatePoint.set(x, y);
        }

        public Point getCoordinatePoint() {
            return mCoordinatePoint;
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the view;
     * message code 0 is the only one used.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IHighwayLog.d(TAG, "handleMessage");
            // The image pass must run before the marker pass because it sets mScale, which
            // layoutMarkers reads.
            layoutImageView(0, 0, 0 , 0);
            layoutMarkers(0, 0, 0 , 0);
        }
    };

}
