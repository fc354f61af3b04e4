/*
 * Shows a map made of tile image files under the app's files directory, picking the detail level
 * nearest the current scale, and moves stacked layer views with it. Drags, flings and taps go to a
 * gesture detector and pinches to a scale detector; both end in scrollTo or setScale. Those clamp
 * to the scaled map size and write the shared DetailManager that the layers read. onMeasure sizes
 * every layer to the scaled map and onDraw decodes only the tiles in view. Each scroll or scale
 * change schedules one render-complete callback, which runs once touch and fling have stopped.
 */
package jp.co.lorvobex.android.ihighway.tileview.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.lorvobex.android.ihighway.tileview.detail.DetailManager;
import jp.co.lorvobex.android.ihighway.tileview.graphics.BitmapDecoder;
import jp.co.lorvobex.android.ihighway.tileview.markers.ScalingMarkerManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.DrawablePath;
import jp.co.lorvobex.android.ihighway.tileview.paths.LineManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.LineOverManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.PathHelper;
import jp.co.lorvobex.android.ihighway.tileview.paths.PathScaleManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.WeatherManager;

/**************************************************************************
 *  [クラス]		=TileView
 *  [機能] 		getFilesDir() のタイル画像(256px)を並べた地図。スクロール・ピンチで拡大縮小し、
 * 					規制線・天候・マーカーのレイヤーを地図と一緒に動かす
 **************************************************************************/
public class TileView extends ViewGroup {

	private static final int TILE_SIZE = 256;

	/**
	 * One instance is handed to every layer, so setScale changing it changes what all of them
	 * draw.
	 */
	public DetailManager detailManager = new DetailManager();
	public PathScaleManager pathScaleManager;
	public LineOverManager lineOverManager;
	public WeatherManager weatherManager;
	public LineManager debuglineManager;
	public ScalingMarkerManager scalingMarkerManager;

	/**
	 * Each callback loop iterates a copy, so a listener may add or remove listeners while being
	 * called.
	 */
	private final List<TileViewEventListenerImplementation> mListeners = new ArrayList<TileViewEventListenerImplementation>();
	// 倍率 → ファイル名パターン
	private final TreeMap<Float, String> mDetailLevels = new TreeMap<Float, String>();
	// 表示範囲のタイル (null = 空白)
	private HashMap<String, Bitmap> mTiles = new HashMap<String, Bitmap>();
	/**
	 * Decode time per tile key; onDraw fades a tile in from it and drops the entry once the tile
	 * is fully opaque.
	 */
	private final HashMap<String, Long> mShownTime = new HashMap<String, Long>();
	/**
	 * Sizes are in KiB: maxMemory() / 1024 is the heap in KiB and the further / 8 keeps one eighth
	 * of it, so a 256 MiB heap allows 32768 KiB of tiles.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8192)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount() / 1024;
		}
	};
	private final Paint mTilePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mTileRect = new Rect();
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Scroller mScroller;

	private int mMapWidth;
	private int mMapHeight;
	private int mPadding;
	private int mDuration;
	/**
	 * onDraw sets this before any decode in a frame, and mDecoder reads it as inSampleSize.
	 */
	private int mSampleSize = 1;
	private double mMinScale = 0;
	private double mMaxScale = Double.MAX_VALUE;
	/**
	 * Null means positions passed in are already unscaled map pixels.
	 */
	private double[] mBounds;
	private boolean mScaleToFit;
	private boolean mCacheEnabled;
	private boolean mTransitionsEnabled;
	private boolean mTouching;
	/**
	 * Set once a scroll gesture starts in the current touch, which makes onInterceptTouchEvent
	 * take the events away from the layers.
	 */
	private boolean mDragging;
	private boolean mRenderPending;

	// ファイルから縮小率に応じて間引いて読み込む
	private final BitmapDecoder mDecoder = new BitmapDecoder() {
		@Override
		public Bitmap decode(String path, Context context) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = mSampleSize;
			// The path is relative to the files directory; decodeFile returns null for a missing
			// or unreadable file, and onDraw keeps that null as a blank tile.
			return BitmapFactory.decodeFile(new File(context.getFilesDir(), path).getPath(), options);
		}
	};

	// 移動・スクロール・拡大縮小が落ち着いたら通知
	private final Runnable mRenderComplete = new Runnable() {
		@Override
		public void run() {
			mRenderPending = false;
			for (TileViewEventListenerImplementation listener : new ArrayList<TileViewEventListenerImplementation>(mListeners)) {
				listener.onRenderComplete();
			}
		}
	};

	public TileView(Context context) {
		super(context);
		setWillNotDraw(false);
		pathScaleManager = new PathScaleManager(context, detailManager);
		lineOverManager = new LineOverManager(context, detailManager);
		weatherManager = new WeatherManager(context, detailManager);
		debuglineManager = new LineManager(context, detailManager);
		scalingMarkerManager = new ScalingMarkerManager(context, detailManager);
		// Later children draw on top and get touches first, so markers sit above weather and
		// paths.
		addView(pathScaleManager);
		addView(lineOverManager);
		addView(weatherManager);
		addView(debuglineManager);
		addView(scalingMarkerManager);

		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mDragging = true;
				// distanceX is the last position minus the new one, so moving the finger left
				// gives a positive value and the content follows the finger.
				scrollBy((int) distanceX, (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocities are negated because the scroll position moves opposite to the finger;
				// the bounds keep the fling inside the scroll range.
				mScroller.fling(getScrollX(), getScrollY(), (int) -velocityX, (int) -velocityY, 0, getMaxScrollX(), 0, getMaxScrollY());
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// 拡大後のコンテンツ座標で通知
				for (TileViewEventListenerImplementation listener : new ArrayList<TileViewEventListenerImplementation>(mListeners)) {
					listener.onTap((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
				}
				return true;
			}
		});
		// ダブルタップで2回目のタップが消えないように
		mGestureDetector.setOnDoubleTapListener(null);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(detailManager.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setSize(int width, int height) {
		mMapWidth = width;
		mMapHeight = height;
		requestLayout();
	}

	public void setViewportPadding(int padding) {
		mPadding = padding;
	}

	public void setTransitionDuration(int duration) {
		mDuration = duration;
	}

	public void setTransitionsEnabled(boolean enabled) {
		mTransitionsEnabled = enabled;
	}

	public void addDetailLevel(float scale, String pattern) {
		mDetailLevels.put(scale, pattern);
		// Loaded tiles were named by the old level set, so they are dropped and decoded again.
		clear();
	}

	public void setScaleToFit(boolean scaleToFit) {
		mScaleToFit = scaleToFit;
	}

	public void setCacheEnabled(boolean enabled) {
		mCacheEnabled = enabled;
		if (!enabled) {
			mCache.evictAll();
		}
	}

	public void setScaleLimits(double min, double max) {
		mMinScale = min;
		mMaxScale = max;
		setScale(detailManager.getScale());
	}

	public void defineRelativeBounds(double left, double top, double right, double bottom) {
		mBounds = new double[]{left, top, right, bottom};
	}

	public void setScale(double scale) {
		setScale(scale, getWidth() / 2f, getHeight() / 2f);
	}

	// 画面上の (focusX, focusY) の地点を動かさずに倍率を変える
	private void setScale(double scale, float focusX, float focusY) {
		double min = mMinScale;
		if (mScaleToFit && mMapWidth > 0 && mMapHeight > 0) {
			// With scale-to-fit the map must cover the view on both axes: a 1080x1920 view over a
			// 2000x2000 map gives max(0.54, 0.96) = 0.96.
			min = Math.max(min, Math.max((double) getWidth() / mMapWidth, (double) getHeight() / mMapHeight));
		}
		scale = Math.max(min, Math.min(mMaxScale, scale));
		// Taken before DetailManager is updated, since the focus arithmetic below needs both the
		// old and the new scale.
		double ratio = scale / detailManager.getScale();
		detailManager.setScale(scale);
		scalingMarkerManager.setScale((float) scale);
		// pathScaleManager and weatherManager read the scale in onDraw, so invalidating them is
		// enough to redraw them.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).invalidate();
		}
		// Layers are measured at the scaled map size, so they need a new measure.
		requestLayout();
		invalidate();
		// Runs after the scale is stored because scrollTo clamps with the new maximum. Scroll 100,
		// focus 500 and ratio 2 give (100 + 500) * 2 - 500 = 700, which keeps the focused point
		// under the finger.
		scrollTo((int) ((getScrollX() + focusX) * ratio - focusX), (int) ((getScrollY() + focusY) * ratio - focusY));
		requestRenderComplete();
	}

	public void moveToAndCenter(double x, double y) {
		double scale = detailManager.getScale();
		scrollTo((int) (toPixelX(x) * scale - getWidth() / 2), (int) (toPixelY(y) * scale - getHeight() / 2));
		requestRenderComplete();
	}

	public DrawablePath drawScalePath(List<double[]> positions, Paint paint) {
		List<Point> points = new ArrayList<Point>();
		for (double[] position : positions) {
			points.add(new Point((int) toPixelX(position[0]), (int) toPixelY(position[1])));
		}
		DrawablePath drawablePath = new DrawablePath();
		drawablePath.path = PathHelper.pathFromPoints(points);
		drawablePath.paint = paint;
		return pathScaleManager.addPath(drawablePath);
	}

	/**
	 * 読み込み済みのタイルを破棄し、ファイルから描き直す。
	 */
	public void clear() {
		mTiles.clear();
		mShownTime.clear();
		mCache.evictAll();
		invalidate();
	}

	public void destroy() {
		clear();
		mListeners.clear();
		removeCallbacks(mRenderComplete);
		mScroller.forceFinished(true);
	}

	public void addTileViewEventListener(TileViewEventListenerImplementation listener) {
		mListeners.add(listener);
	}

	public void removeTileViewEventListener(TileViewEventListenerImplementation listener) {
		mListeners.remove(listener);
	}

	private double toPixelX(double x) {
		// Bounds map linearly onto the map: left 100, right 200 and width 1000 turn x 150 into
		// 500.
		return mBounds == null ? x : (x - mBounds[0]) * mMapWidth / (mBounds[2] - mBounds[0]);
	}

	private double toPixelY(double y) {
		return mBounds == null ? y : (y - mBounds[1]) * mMapHeight / (mBounds[3] - mBounds[1]);
	}

	private int getScaledSize(int size) {
		return (int) (size * detailManager.getScale() + 0.5);
	}

	private int getMaxScrollX() {
		// Zero when the scaled map is narrower than the view, so it cannot scroll on that axis.
		return Math.max(0, getScaledSize(mMapWidth) - getWidth());
	}

	private int getMaxScrollY() {
		return Math.max(0, getScaledSize(mMapHeight) - getHeight());
	}

	// 指が離れていてフリングも止まっていれば描画完了を通知する
	private void requestRenderComplete() {
		mRenderPending = true;
		// Removing the queued callback first means a burst of changes yields one notification;
		// while touching or flinging, ACTION_UP or computeScroll asks again later.
		removeCallbacks(mRenderComplete);
		if (!mTouching && mScroller.isFinished()) {
			post(mRenderComplete);
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Drag, fling, zoom and centring all come through here, so the position always stays
		// between 0 and the scaled-map maximum.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (TileViewEventListenerImplementation listener : new ArrayList<TileViewEventListenerImplementation>(mListeners)) {
			listener.onScrollChanged(l, t);
		}
		requestRenderComplete();
	}

	@Override
	public void computeScroll() {
		// Advances a fling one frame and schedules the next; once it ends, a pending
		// render-complete is requested again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidateOnAnimation();
		} else if (mRenderPending && !mTouching) {
			requestRenderComplete();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
			mDragging = false;
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// ドラッグ・ピンチ中でなければ子(マーカー)にも渡す
		super.dispatchTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			if (mRenderPending) {
				requestRenderComplete();
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return mDragging || mScaleDetector.isInProgress();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// レイヤーは拡大後の地図サイズ
		final int width = MeasureSpec.makeMeasureSpec(getScaledSize(mMapWidth), MeasureSpec.EXACTLY);
		final int height = MeasureSpec.makeMeasureSpec(getScaledSize(mMapHeight), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final double scale = detailManager.getScale();
		// 現在の倍率以上で最も近い詳細レベル
		Map.Entry<Float, String> level = mDetailLevels.ceilingEntry((float) scale);
		if (level == null) {
			level = mDetailLevels.lastEntry();
		}
		// Without levels nothing is drawn; a non-positive scale also stops here, before it could
		// make tile sizes of zero or less that are divided by below.
		if (level == null || scale <= 0) {
			return;
		}
		// タイル1枚の画面上の大きさ
		final double size = TILE_SIZE / level.getKey() * scale;
		// Halves the decode while a decoded tile would still be at least its on-screen size: level
		// 1 at scale 0.2 gives size 51.2, and 128 and 64 pass but 32 fails, so the sample is 4.
		mSampleSize = 1;
		while (TILE_SIZE / (mSampleSize * 2) >= size) {
			mSampleSize *= 2;
		}
		// Columns are counted at the level's resolution: a 1000 px wide map at level 1 needs
		// ceil(3.9) = 4 columns, last index 3.
		final int lastCol = (int) Math.ceil(mMapWidth * level.getKey() / TILE_SIZE) - 1;
		final int lastRow = (int) Math.ceil(mMapHeight * level.getKey() / TILE_SIZE) - 1;
		final int firstCol = Math.max(0, (int) ((getScrollX() - mPadding) / size));
		final int firstRow = Math.max(0, (int) ((getScrollY() - mPadding) / size));
		final int endCol = Math.min(lastCol, (int) ((getScrollX() + getWidth() + mPadding) / size));
		final int endRow = Math.min(lastRow, (int) ((getScrollY() + getHeight() + mPadding) / size));
		final long now = SystemClock.uptimeMillis();
		HashMap<String, Bitmap> tiles = new HashMap<String, Bitmap>();
		for (int row = firstRow; row <= endRow; row++) {
			for (int col = firstCol; col <= endCol; col++) {
				final String name = level.getValue().replace("%col%", Integer.toString(col)).replace("%row%", Integer.toString(row));
				// The sample size is part of the key, so one file decoded at two sample sizes is
				// kept as two entries.
				final String key = name + "@" + mSampleSize;
				// A key still in mTiles, even one holding null, is not decoded again while it
				// stays in view.
				Bitmap bitmap = mTiles.containsKey(key) ? mTiles.get(key) : mCache.get(key);
				if (bitmap == null && !mTiles.containsKey(key)) {
					bitmap = mDecoder.decode(name, getContext());
					if (bitmap != null) {
						mShownTime.put(key, now);
						if (mCacheEnabled) {
							mCache.put(key, bitmap);
						}
					}
				}
				tiles.put(key, bitmap);
				if (bitmap == null) {
					continue;
				}
				// 読み込んだタイルはフェードイン
				int alpha = 255;
				if (mTransitionsEnabled && mDuration > 0 && mShownTime.containsKey(key)) {
					// Duration 300 ms and 150 ms since decoding give alpha 127; redraws continue
					// until it reaches 255.
					alpha = (int) Math.min(255, 255 * (now - mShownTime.get(key)) / mDuration);
					if (alpha < 255) {
						postInvalidateOnAnimation();
					} else {
						mShownTime.remove(key);
					}
				}
				mTilePaint.setAlpha(alpha);
				// Edges are rounded from col * size, so neighbouring tiles share an edge and leave
				// no gap.
				mTileRect.set((int) Math.round(col * size), (int) Math.round(row * size), (int) Math.round((col + 1) * size), (int) Math.round((row + 1) * size));
				canvas.drawBitmap(bitmap, null, mTileRect, mTilePaint);
			}
		}
		// Tiles that left the view are dropped here; with the cache on they may still be found in
		// mCache.
		mTiles = tiles;
	}

	/**
	 * タイルビューのイベント。必要なものだけ上書きする。
	 */
	public static class TileViewEventListenerImplementation {

		public void onScrollChanged(int scrollX, int scrollY) {
		}

		public void onRenderComplete() {
		}

		public void onTap(int x, int y) {
		}
	}
}
