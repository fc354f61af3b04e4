/*
 * Hosts a 10240 by 10240 tiled map and draws highway overlays on it for the area under the screen
 * centre: restriction lines, weather bitmaps, camera icons and the touch quads that go with them.
 * onCreate builds the TileView, and initTileView must then run to size it, set its scale and copy
 * its overlay managers into fields before any draw method is used. Each render completion maps the
 * screen centre to an area through mAreaInfoJSON, calls changeArea when the area id changes,
 * stores the neighbour list and calls drawKisei to wipe every overlay. The drawTrafficInfo,
 * drawSapaInfo and drawCameraInfo helpers then refill the shared manager, touch-target and
 * camera-id state for an area and its neighbours.
 */
package jp.co.lorvobex.android.ihighway.tileview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.lorvobex.android.ihighway.model.RampRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.SapaRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.TouchTarget;
import jp.co.lorvobex.android.ihighway.model.TrafficRestrictionInfo;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.AreaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON.CameraInfo;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.SapaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.SapaInfoJSON.SapaInfoArea;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Accident;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Antifreeze;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Closed;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.CoordinateInfo;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Forecast;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.ForecastInfoBase;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Ic;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Info;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Jam;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.OneLane;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.RainCaution;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Ramp;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.RampRoad;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Road;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.RoadInfoBase;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.SnowChain;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.SnowPlow;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.SnowTires;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.TrafficInfoArea;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.UnderAdjustment;
import jp.co.lorvobex.android.ihighway.tileview.markers.ScalingMarkerManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.DrawableLine;
import jp.co.lorvobex.android.ihighway.tileview.paths.DrawablePath;
import jp.co.lorvobex.android.ihighway.tileview.paths.LineOverManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.PathScaleManager;
import jp.co.lorvobex.android.ihighway.tileview.paths.WeatherManager;
import jp.co.lorvobex.android.ihighway.tileview.tileview.TileView;
import jp.co.lorvobex.android.ihighway.ui.TrafficCameraIconImageView;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils.Restriction;

/**
 * Base activity whose hooks reloadDimension, changeArea and drawKisei do little or nothing here,
 * so map content depends on what extends it.
 */
public class TileViewActivity extends Activity {

    private static final String TAG = "TileViewActivity";
    
    /**
     * Both sides are 10240 map pixels, which with the 256-pixel tiles used in checkArea gives 40
     * tile columns and 40 tile rows.
     */
    private static final int MAP_HEIGHT = 10240;
	private static final int MAP_WIDTH = 10240;

	// タイルビューのインスタンス
	private TileView mTileView;

	// 縦画面時の基準表示幅（倍率計算に使用）
	private static final int DISPLAY_RANGE_ON_PORTRAIT = 1320;
	
	/**
	 * These managers are null until initTileView copies them from the TileView, so drawKisei or
	 * any draw helper called earlier throws.
	 */
	protected LineOverManager mLineOverManager;
	protected PathScaleManager mPathScaleManager;
	protected WeatherManager mWeatherManager;
	
	// マーカー管理 アイコン拡大縮小
	protected ScalingMarkerManager mScalingMarkerManager;
	// 描画倍率
	protected float mNowScale = 1.0f;
	// 倍率上限
	private static final float MAX_RATIO = 6.0f;
	
	/**
	 * (0, 0) serves as the "not yet known" value: correctCenterPosition does nothing while the
	 * centre is still at the origin.
	 */
	private Point mCenterPoint = new Point(0, 0);
	/**
	 * Scratch point reused by correctCenterPosition to compute the scroll target, so no Point is
	 * allocated on each layout change.
	 */
	private Point mScrollPoint = new Point();
	
	/**
	 * Touch quads for restriction lines; this and the three lists below are emptied by drawKisei
	 * and refilled only when a draw helper is called with createTouchTarget true.
	 */
	protected final List<TouchTarget<TrafficRestrictionInfo>> mTrafficRestrictionTouchTargetList = 
            new ArrayList<TouchTarget<TrafficRestrictionInfo>>();
	
	protected final List<TouchTarget<RampRestrictionInfo>> mRampTouchTargetList = 
            new ArrayList<TouchTarget<RampRestrictionInfo>>();
	
	protected final List<TouchTarget<SapaRestrictionInfo>> mSapaTouchTargetList = 
            new ArrayList<TouchTarget<SapaRestrictionInfo>>();
	
	protected final List<TouchTarget<Forecast>> mForecastTouchTargetList = 
            new ArrayList<TouchTarget<Forecast>>();
	
	/**
	 * Half-width, in map pixels, of the strip built around a restriction line segment, giving a
	 * strip 4 pixels wide.
	 */
	private static final int TOUCH_PADDING = 2;
	// 点の場合のタッチ領域の余白
	private static final int TOUCH_POINT_PADDING = 8;
	
	/**
	 * A weather touch box is 60 wide and 61 tall, or 71 tall when the forecast's icLine is 2,
	 * matching the extra row of text drawn for it.
	 */
	private static final int TOUCH_PADDING_WEATHER_WIDTH = 60;
	private static final int TOUCH_PADDING_WEATHER_HEIGHT = 61;
	private static final int TOUCH_PADDING_WEATHER_HEIGHT2 = 71;
	
	/**
	 * Camera ids already shown, so a camera listed in both the current and a neighbouring area, or
	 * under both "road" and "sapa", gets just one icon until drawKisei clears the set.
	 */
	protected final Set<String> mCameraIconIdList = new HashSet<String>();
	
	// 規制線の倍率向けの定数
	// 交通規制(通行止め)の規制線幅
	private static final float KISEI_LINE_WIDTH = (float) (1.5 * 5) ;
	// ランプ(ICJCT)の規制線幅
	private static final float RAMP_WIDTH = (float) (0.2 * 10) ;
	// 事故時の線幅
	private static final float ACCIDENT_WIDTH = (float) (0.4 * 10) ;
	// 事故時の線のoffset
	private static final float ACCIDENT_LENGTH = (float) (1.0 * 10) ;

	/**
	 * -1 is never a real area id, so the first non-zero area found after start-up always counts as
	 * a change and triggers changeArea.
	 */
	protected int mAreaId = -1;
	/**
	 * Must be set before the first render completes; while it is null, checkArea fails inside its
	 * own catch and returns null.
	 */
	protected AreaInfoJSON mAreaInfoJSON = null;
	/**
	 * Neighbour ids of the last area found; the draw helpers take it as their near argument and
	 * return early when it is null.
	 */
	protected List<Integer> mAreaNear;
	/**
	 * isPause is kept in step with the activity lifecycle by onPause and onResume; neither flag is
	 * read anywhere in this class.
	 */
	protected boolean isInitMap = false;
	protected boolean isPause = false;

	/**
	 * The TileView is only created and wired to listeners here; sizing, scale and detail levels
	 * wait for initTileView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IHighwayLog.d(TAG, "onCreate");

	    // タイルマップのインスタンス作成
		mTileView = new TileView(this);

		// レイアウトのリスナーに追加
		mTileView.addOnLayoutChangeListener(mOnLayoutChangeListener);
	    // イベントリスナーに追加
		mTileView.addTileViewEventListener(mTileViewEventListener);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    IHighwayLog.d(TAG, "onPause");
	    isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		isPause = false;
	}

	/**
	 * Listeners are detached before destroy so no callback reaches the activity while the view is
	 * torn down; getTileView returns null afterwards.
	 */
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    IHighwayLog.d(TAG, "onDestroy");

	    mTileView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
	    mTileView.removeTileViewEventListener(mTileViewEventListener);
	    mTileView.destroy();
		mTileView = null;
	}

	protected TileView getTileView() {
		IHighwayLog.d(TAG, "getTileView");
		return mTileView;
	}

	/**
	 * 引数値の位置へ移動する。
	 */
	protected void frameTo(final double x, final double y) {
		IHighwayLog.d(TAG, "getTileView");
		mTileView.post(new Runnable() {
			@Override
			public void run() {
				TileViewActivity.this.mTileView.moveToAndCenter(x, y);
			}
		});
	}

	// タイルビューのイベントリスナー
	private TileView.TileViewEventListenerImplementation mTileViewEventListener = new TileView.TileViewEventListenerImplementation() {

	    @Override
	    public void onScrollChanged(int scrollX, int scrollY) {
	        IHighwayLog.d(TAG, "onScrollChanged x = " + scrollX + ", y = " + scrollY);
			updateCenterPoint();
	    }
		@Override
		public void onRenderComplete() {
			IHighwayLog.d(TAG, "onRenderComplete");
			try {
				// 現在のスクロール量参照
				final int scrollX = mTileView.getScrollX();
				final int scrollY = mTileView.getScrollY();

				// マップ読み込み後(scroll位置が定まった後)に実行
				if (scrollX != 0 && scrollY != 0) {
					// checkArea returns null when the lookup fails; the next line then throws
					// NullPointerException, which the catch below logs, and nothing is drawn for
					// this render.
					final AreaInfoJSON.AreaInfoJSONArea area = checkArea(scrollX, scrollY);
					// Area 0 is never treated as a change, yet its neighbour list is still stored
					// and drawKisei still runs, so overlays are cleared on every qualifying
					// render.
					if (area.area != 0
							&& mAreaId != area.area) {
						// changeArea runs while mAreaNear still holds the previous area's
						// neighbours; the new list is stored only after it returns.
						mAreaId = area.area;
						// エリアが変わった
						changeArea();
					}
					// 参照したエリアの情報を保存
					mAreaNear = area.near;

					// 規制線の描画
					drawKisei();
				}
			} catch (Exception e) {
				IHighwayLog.e(TAG, "onRenderComplete() error");
				e.printStackTrace();
			}
		}
	};

	// レイアウトのリスナー
	private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			IHighwayLog.d(TAG, "onLayoutChange (" + left + ", " + top + ", " + right + ", " + bottom + ")");
			// The stored centre is in scroll pixels, so after a resize the same point is brought
			// back to the middle: centre (5000, 4000) on a 1080 by 1920 view scrolls to (4460,
			// 3040).
			reloadDimension(v.getResources());
			correctCenterPosition();
		}
	};

	// レイアウト変更時に呼び出し
	private void correctCenterPosition() {
		IHighwayLog.d(TAG, "correctCenterPosition " + mCenterPoint.x + ", " + mCenterPoint.y);
	    // Before the first scroll the centre is still the (0, 0) sentinel and there is nothing to
	    // restore.
	    if (mCenterPoint.x == 0 && mCenterPoint.y == 0) {
	        IHighwayLog.d(TAG, "center point undefined (" + mCenterPoint.x + ", " + mCenterPoint.y + ")");
	        return;
	    }
	    final int hWidth = mTileView.getWidth() / 2;
	    final int hHeight = mTileView.getHeight() / 2;

	    mScrollPoint.set(mCenterPoint.x, mCenterPoint.y);
	    mScrollPoint.offset(-hWidth, -hHeight);
	    mTileView.scrollTo(mScrollPoint.x, mScrollPoint.y);
	    IHighwayLog.d(TAG, "scroll to center (" + mCenterPoint.x + ", " + mCenterPoint.y + ")");
	}

	// スクロール位置から画面中心の座標を更新
	private void updateCenterPoint() {
		IHighwayLog.d(TAG, "updateCenterPoint");
	    // Uses the live view size, so after a rotation the next scroll stores a centre measured
	    // with the new half width and half height.
	    mCenterPoint.set(mTileView.getScrollX(), mTileView.getScrollY());
	    final int halfWidth = mTileView.getWidth() / 2;
	    final int halfHeight = mTileView.getHeight() / 2;
	    mCenterPoint.offset(halfWidth, halfHeight);
	    IHighwayLog.d(TAG, "update center point (" + mCenterPoint.x + ", " + mCenterPoint.y + ")");
	}

	// エリア情報を返す
	private AreaInfoJSON.AreaInfoJSONArea checkArea(int scrollX, int scrollY) {
		IHighwayLog.d(TAG, "checkArea");
		AreaInfoJSON.AreaInfoJSONArea area = null;
		// 現在の拡大率
		final float scale = (float) mTileView.detailManager.getScale();
		// 画面上の中心座標
		int half_width = (int) (mTileView.getWidth() * 0.5f);
		int half_height = (int) (mTileView.getHeight() * 0.5f);
		Point CENTER = new Point(half_width, half_height);
		// タイルビューの絶対座標（画像座標）
		int x = (int) (((float) scrollX / scale) + ((float) CENTER.x / scale));
		int y = (int) (((float) scrollY / scale) + ((float) CENTER.y / scale));
		// タイルビューが対応しているタイルの位置を参照
		int tile_x = x / 256;
		int tile_y = y / 256;
		int row = 0;
		List<Integer> near = new ArrayList<Integer>();
		try {
			// A missing column makes the first get return null and the second throw; a missing row
			// yields a null area that throws on the next line; either way the catch leaves area
			// null.
			area = (AreaInfoJSON.AreaInfoJSONArea) mAreaInfoJSON.AreaInfoMap.get(Integer.toString(tile_x)).get(Integer.toString(tile_y));
			row = area.area;
			near = area.near;
		} catch (Exception e) {
			IHighwayLog.e(TAG, "checkArea() error");
			e.printStackTrace();
		}
        // エリア情報取得結果
		IHighwayLog.d(TAG, "areaid:" + row + ",near:"+ near +
                " checkarea x: " + x + ",y:" + y + " tile_x:  tile_x: "  + tile_x + ",tile_y:" + tile_y);
		// Null when the lookup failed; callers must expect it.
		return area;
	}

	/**
	 * 引数で渡されたエリアの中心に移動する。
	 */
	protected void displayArea( int area, TrafficInfoJSON jsonObject) {
		IHighwayLog.d(TAG, "displayArea");
		try {
			final Map<String, Object> infoMap = jsonObject.getInAreaMap(area);
			if (infoMap != null) {
				final TrafficInfoArea info = (TrafficInfoArea) infoMap
						.get("trafficinfoarea");
				frameTo(info.areaCenterX, info.areaCenterY);
				return;
			}
		} catch (Exception e) {
			IHighwayLog.e(TAG, "displayArea error");
			e.printStackTrace();
		}
		// Fixed fallback centres exist for area ids 1 to 9 only; any other id leaves the view
		// where it is.
		switch (area) {
		case 1:
			frameTo(7947, 2372);
			break;
		case 2:
			frameTo(7438, 4486);
			break;
		case 3:
			frameTo(6118, 5913);
			break;
		case 4:
			frameTo(7050, 6368);
			break;
		case 5:
			frameTo(5525, 6440);
			break;
		case 6:
			frameTo(4237, 7153);
			break;
		case 7:
			frameTo(2710, 6859);
			break;
		case 8:
			frameTo(3152, 7586);
			break;
		case 9:
			frameTo(1522, 8141);
			break;
		}
	}

	/**
	 * Must be called once the TileView exists and before any drawing or rendering that relies on
	 * the managers copied here.
	 */
	protected void initTileView() {
		IHighwayLog.d(TAG, "initTileView");

		// 各マネージャーの参照を取得
		mLineOverManager = mTileView.lineOverManager;
		mPathScaleManager = mTileView.pathScaleManager;
		mWeatherManager = mTileView.weatherManager;
		mScalingMarkerManager = mTileView.scalingMarkerManager;

		// The logical map size must match MAP_WIDTH and MAP_HEIGHT, since checkArea and the bounds
		// below assume the same 10240-pixel square.
		mTileView.setSize(MAP_WIDTH, MAP_HEIGHT);
		// Extra area beyond the visible viewport that the TileView is asked to cover, in its own
		// units.
		mTileView.setViewportPadding(500);
		// Transition time for TileView changes, which are switched on a few lines below.
		mTileView.setTransitionDuration(100);
        
		// カスタムズームレベルで描画
		mTileView.addDetailLevel(1.0f, "map-%col%_%row%.png");
		// 画面へのフィットは行わない
		mTileView.setScaleToFit(false);
		// キャッシュの有無
		mTileView.setCacheEnabled(true);
		
		// 倍率の計算
		// 短辺を横、長辺を縦として扱う
		Point size = new Point();
		// Taking min and max makes the scale the same in either orientation, because it always
		// comes from the short side of the display.
		getWindowManager().getDefaultDisplay().getSize(size);
		size.set(Math.min(size.x, size.y), Math.max(size.x, size.y));
		// The short side is fitted to 1320 map pixels: a 1080 by 1920 display gives 1080 / 1320 ≈
		// 0.818.
		mNowScale = ((float) size.x) / ((float) DISPLAY_RANGE_ON_PORTRAIT);
		
		mTileView.setScale(mNowScale);
		
		// The starting scale is also the minimum, so the user can zoom in up to six times (0.818
		// to about 4.909) but never out past the first view.
		mTileView.setScaleLimits(mNowScale, mNowScale * MAX_RATIO);
		// Transitions are enabled only after the initial scale is set, so that first setScale is
		// applied before they are on.
		mTileView.setTransitionsEnabled(true);

		// 座標範囲の定義
		mTileView.defineRelativeBounds(0, 0, MAP_WIDTH, MAP_HEIGHT);

	}
	
	/**
	 * 規制線の描画
	 */
	protected void drawKisei() {
		mLineOverManager.clear();
		mPathScaleManager.clear();
		mWeatherManager.clear();
		// タッチエリアの解除
		mScalingMarkerManager.removeAllMarker();
		mTrafficRestrictionTouchTargetList.clear();
		mRampTouchTargetList.clear();
		mSapaTouchTargetList.clear();
		mForecastTouchTargetList.clear();
		// カメラアイコンIDもクリア
		mCameraIconIdList.clear();
	}
	
	/**
	 * 交通規制、天候の描画
	 */
	protected void drawTrafficInfo(int areaId, List<Integer> near, TrafficInfoJSON jsonObject, 
	        Restriction[] restrictions, String forecastDir, boolean createTouchTarget) {
		IHighwayLog.d(TAG, "drawTrafficInfo Area = " + areaId);
		try {
			// A null neighbour list draws nothing at all, not even the current area.
			if (near == null) {
				IHighwayLog.d(TAG, "draw TrafficInfo area null." );
				return;
			}
			// Copying leaves the caller's neighbour list untouched; the current area is appended
			// last unless it is already a neighbour.
			List<Integer> areaList = new ArrayList<Integer>(near);
			if (!areaList.contains(areaId)) {
				areaList.add(areaId);
			}
			
			// 天候
			for (int j = 0, areaLength = areaList.size(); j < areaLength; j++) {
				// リスト順
				final int row = areaList.get(j);
				// 注：天候はすべて近隣エリアにも表示する
				final Map<String, Object> targetMap = jsonObject.getInAreaMap(row);
				// An area with no map is skipped; areas listed after it still get their
				// weather.
				if (targetMap == null) {
					continue;
				}
				// The forecast key is lowercased, so "Up" and "up" both read the "up" entry; a
				// forecastDir of null throws and the catch ends the whole call.
				final ForecastInfoBase forecastObj = (ForecastInfoBase) targetMap.get(forecastDir.toLowerCase());
				if (forecastObj != null) {
					// 表示
					displayForecast(row, forecastDir, forecastObj.list);
					addForecastRestrictionTouchTarget(row, forecastObj.list, createTouchTarget);
				}
			}
			
			// Each restriction gets its own Paint, shared by every line of that restriction in all
			// areas, so later changes to it apply to lines added after that point.
			for (Restriction restrictionTarget : restrictions) {
				String restrict_name = restrictionTarget.getTag();
				// Stroke width starts at KISEI_LINE_WIDTH (7.5); the ramp and accident branches
				// narrow it to 2 and 4 before drawing.
				Paint paintLine = new Paint();
				paintLine.setColor(restrictionTarget.getColor());
				paintLine.setStyle(Paint.Style.STROKE);
				paintLine.setAntiAlias(true);
				paintLine.setStrokeWidth(KISEI_LINE_WIDTH);
				paintLine.setStrokeJoin(Paint.Join.MITER);
				
				for (int i = 0, length = areaList.size(); i < length; i++) {
					// リスト順
					int row = areaList.get(i);
					final Map<String, Object> targetMap = jsonObject.getInAreaMap(row);
					// As with weather, an area with no map is skipped and the remaining
					// areas in the list are still drawn.
					if (targetMap == null) {
						continue;
					}
					// 通行止め
					if (IHighwayUtils.isEqualStr(restrict_name, "closed")) {
						// Map keys are lowercase while tags are compared in camel case: tag
						// "snowChain" reads key "snowchain".
						if (targetMap.containsKey("closed".toLowerCase())) {
							final Closed closedObj = (Closed) targetMap.get("closed".toLowerCase());
							drawLines(row, "closed", closedObj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, closedObj, createTouchTarget);
						}
					}
					// ランプ
					if (IHighwayUtils.isEqualStr(restrict_name, "ramp")) {
						if (targetMap.containsKey("ramp".toLowerCase())) {
							final Ramp rampObj = (Ramp) targetMap.get("ramp".toLowerCase());
							// 細線に変更
					        paintLine.setStrokeWidth(RAMP_WIDTH);
					        paintLine.setStrokeJoin(Paint.Join.BEVEL);
							drawLines(row, "ramp", rampObj.rampRoadList, paintLine);
							addRampTouchTarget(row, restrictionTarget, rampObj.rampRoadList, createTouchTarget);
						}
					}
					// チェーン規制
					if (IHighwayUtils.isEqualStr(restrict_name, "snowChain")) {
						if (targetMap.containsKey("snowChain".toLowerCase())) {
							final SnowChain obj = (SnowChain) targetMap.get("snowChain".toLowerCase());
							drawLines(row, "snowChain", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// スタッドレスタイヤ規制
					if (IHighwayUtils.isEqualStr(restrict_name, "snowTires")) {
						if (targetMap.containsKey("snowTires".toLowerCase())) {
							final SnowTires obj = (SnowTires) targetMap.get("snowTires".toLowerCase());
							drawLines(row, "snowTires", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 片側規制
					if (IHighwayUtils.isEqualStr(restrict_name, "oneLane")) {
						if (targetMap.containsKey("oneLane".toLowerCase())) {
							final OneLane obj = (OneLane) targetMap.get("oneLane".toLowerCase());
							drawLines(row, "oneLane", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 渋滞
					if (IHighwayUtils.isEqualStr(restrict_name, "jam")) {
						if (targetMap.containsKey("jam".toLowerCase())) {
							final Jam obj = (Jam) targetMap.get("jam".toLowerCase());
							drawLines(row, "jam", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 事故
					if (IHighwayUtils.isEqualStr(restrict_name, "accident")) {
						if (targetMap.containsKey("accident".toLowerCase())) {
							final Accident obj = (Accident) targetMap.get("accident".toLowerCase());
					        // Accident crosses are drawn with a 4-pixel stroke; the cross shape
					        // itself is built in drawLines.
					        paintLine.setStrokeWidth(ACCIDENT_WIDTH);
							drawLines(row, "accident", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 除雪作業中
					if (IHighwayUtils.isEqualStr(restrict_name, "snowPlow")) {
						if (targetMap.containsKey("snowPlow".toLowerCase())) {
							final SnowPlow obj = (SnowPlow) targetMap.get("snowPlow".toLowerCase());
							drawLines(row, "snowPlow", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 凍結防止剤散布中
					if (IHighwayUtils.isEqualStr(restrict_name, "antifreeze")) {
						if (targetMap.containsKey("antifreeze".toLowerCase())) {
							final Antifreeze obj = (Antifreeze) targetMap.get("antifreeze".toLowerCase());
							drawLines(row, "antifreeze", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 局地的雨・ゲリラ豪雨注意
					if (IHighwayUtils.isEqualStr(restrict_name, "rainCaution")) {
						if (targetMap.containsKey("rainCaution".toLowerCase())) {
							final RainCaution obj = (RainCaution) targetMap.get("rainCaution".toLowerCase());
							drawLines(row, "rainCaution", obj.roadList, paintLine);
							addTrafficRestrictionTouchTarget(row, restrictionTarget, obj, createTouchTarget);
						}
					}
					// 補修作業中
					if (IHighwayUtils.isEqualStr(restrict_name, "underAdjustment")) {
						if (targetMap.containsKey("underAdjustment".toLowerCase())) {
							// Repair work is drawn from obj.list, a list of segment lists, and
							// gets no touch target, so it cannot be tapped.
							final UnderAdjustment obj = (UnderAdjustment) targetMap.get("underAdjustment".toLowerCase());
							drawLines(row, "underAdjustment", obj.list, paintLine);
						}
					}
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
			IHighwayLog.e(TAG, "draw TrafficInfo error");
		}
	}
	
	/**
	 * サービスエリア(SAPA)のタッチ領域の追加
	 */
	protected void drawSapaInfo(int areaId, List<Integer> near, SapaInfoJSON jsonObject, boolean createTouchTarget) {
		IHighwayLog.d(TAG, "drawSapaInfo Area = " + areaId);
		try {
			if (near == null) {
				IHighwayLog.d(TAG, "draw SapaInfo area null." );
				return;
			}
			List<Integer> areaList = new ArrayList<Integer>(near);
			if (!areaList.contains(areaId)) {
				areaList.add(areaId);
			}
			
			for (int j = 0, areaLength = areaList.size(); j < areaLength; j++) {
				// リスト順
				final int row = areaList.get(j);
				final ArrayList<SapaInfoArea> sapaObj = jsonObject.getSapaList(row);
				if (sapaObj != null) {
					addSapaTouchTarget(row, sapaObj, createTouchTarget);
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
			IHighwayLog.e(TAG, "draw SapaInfo error");
		}
	}
	
	/**
	 * カメラの描画
	 */
    protected void drawCameraInfo(int areaId, List<Integer> near, CameraInfoJSON jsonObject, boolean isCameraEnabled) {
		IHighwayLog.d(TAG, "drawCameraInfo");
		if (near == null) {
			IHighwayLog.d(TAG, "draw SapaInfo area null." );
			return;
		}
		// Same area list as the other helpers: neighbours first, then the current area if it is
		// not already listed.
		List<Integer> areaList = new ArrayList<Integer>(near);
		if (!areaList.contains(areaId)) {
			areaList.add(areaId);
		}
		for (int j = 0, areaLength = areaList.size(); j < areaLength; j++) {
			// リスト順
			final int row = areaList.get(j);

			// カメラ情報の参照
			final Map<String, List<CameraInfo>> cameraObj = jsonObject.getCameraInfo(row);
			if (cameraObj != null) {
				// Road and SAPA cameras use different asset icons but share mCameraIconIdList for
				// removing duplicates.
				displayCameraIcon(cameraObj.get("road"), "cam_icon_road.png", isCameraEnabled);
				displayCameraIcon(cameraObj.get("sapa"), "cam_icon_sapa.png", isCameraEnabled);
			}
		}
	}
	
	/**
	 * Each forecast adds two bitmaps read from the app's files directory: "lclid_<icID>.png" at
	 * the point, and "<weatherCode>.png" one pixel right and (icLine * 10 + 10) pixels lower, so
	 * icLine 2 puts it 30 pixels down.
	 */
	private void displayForecast(int areaId, String forecastDir, List<Forecast> jsonArray) {
		IHighwayLog.d(TAG, "displayForecast");
		try {
			final String DRAW_PATH = getFilesDir() + "/";
			for (int i = 0, length = jsonArray.size(); i < length; i++) {
				final Forecast jsonObject = jsonArray.get(i);
				String bmpFileName = DRAW_PATH
						+ "lclid_" + jsonObject.icID + ".png";
				// The coordinates are strings parsed as floats; a bad value throws, the catch logs
				// it, and the remaining forecasts of this area are skipped.
				mWeatherManager.addWeather(bmpFileName, Float.parseFloat(jsonObject.pointX), Float.parseFloat(jsonObject.pointY));
				String motionBmpFileName = DRAW_PATH
						+ jsonObject.weatherCode + ".png";
				mWeatherManager.addWeather(motionBmpFileName, Float.parseFloat(jsonObject.pointX) + 1, Float.parseFloat(jsonObject.pointY) + (jsonObject.icLine * 10) + 10);
			}
		} catch (Exception e) {
			IHighwayLog.e(TAG, "displayForecast error");
			e.printStackTrace();
		}
	}

    /**
     * Chooses one of three shapes by key: ramp outlines, chained repair polylines, or per-info
     * road segments, the last drawn as crosses for accidents and as scaled paths otherwise.
     */
    private void drawLines(int areaId, String key, List<?> roads, Paint paint) {
		IHighwayLog.d(TAG, "drawLines");
		// The scale at draw time is stored on each drawable along with the stroke width, so the
		// managers can relate later zoom levels to it.
		final float scale = (float) mTileView.detailManager.getScale();
        int roadSize = roads.size();
		if (IHighwayUtils.isEqualStr(key, "ramp")) {
            // Ramp lines come from each IC's outline point arrays, one float array per
            // DrawableLine, handed to the line-over manager.
            for (int i = 0; i < roadSize; i++) {
                final RampRoad road = (RampRoad) roads.get(i);
                // IC
                List<DrawableLine> lineOver = new ArrayList<DrawableLine>();
                List<double[]> values = new ArrayList<double[]>();
                for (Ic ic : road.ic) {
                    for (float[] floats : ic.getIcOutLinePointList()) {
                        DrawableLine draw = new DrawableLine();
                        draw.scale = scale;
                        draw.width = paint.getStrokeWidth();
                        draw.points = floats;
                        draw.paint = paint;
                        lineOver.add(draw);
                    }
                    if (lineOver.size() > 0) {
                        mLineOverManager.addLine(lineOver);
                    }
                }
            }
		} else if (IHighwayUtils.isEqualStr(key, "underAdjustment")) {
            // Each element is one list of contiguous segments: the first gives its start and end,
            // each later one only its end, so 3 segments make a 4-point polyline.
            for (int i = 0; i < roadSize; i++) {
                List<CoordinateInfo> lists = (List<CoordinateInfo>) roads.get(i);
                final int lineSize = lists.size();
                List<double[]> values = new ArrayList<double[]>();
                for (int j = 0; j < lineSize; j++) {
                    final CoordinateInfo coordinate = lists.get(j);
                    if (j == 0) {
                        values.add(new double[]{coordinate.startX, coordinate.startY});
                        values.add(new double[]{coordinate.endX, coordinate.endY});
                    } else {
                        values.add(new double[]{coordinate.endX, coordinate.endY});
                    }
                }
                // An empty segment list adds no path.
                if (values.size() > 0) {
                    DrawablePath draw = mTileView.drawScalePath(values, paint);
                    draw.scale = scale;
                    draw.width = paint.getStrokeWidth();
                }
            }
        } else {
            // Each road's info entries are drawn separately, so one road with two info entries
            // yields two independent paths or crosses.
            for (int i = 0; i < roadSize; i++) {
                final Road road = (Road) roads.get(i);
                List<Info> info = road.getInfo();
                int infoLength = info.size();
                for (int j = 0; j < infoLength; j++) {
                    List<CoordinateInfo> coordinates = info.get(j).coordinate;
                    List<DrawableLine> lineOver = new ArrayList<DrawableLine>();
                    List<double[]> values = new ArrayList<double[]>();
                    int coordinateSize = coordinates.size();
                    for (int k = 0; k < coordinateSize; k++) {
                        final CoordinateInfo coordinate = coordinates.get(k);
                        DrawableLine draw = new DrawableLine();
                        // Accidents become an X: the segment (100, 200)-(100, 200) gives lines
                        // (90, 190)-(110, 210) and (90, 210)-(110, 190), with ACCIDENT_LENGTH 10
                        // added on each side.
                        if (IHighwayUtils.isEqualStr(key, "accident")) {
                            draw.scale = scale;
                            draw.width = paint.getStrokeWidth();
                            draw.points = new float[]{coordinate.startX - ACCIDENT_LENGTH, coordinate.startY - ACCIDENT_LENGTH, coordinate.endX + ACCIDENT_LENGTH, coordinate.endY + ACCIDENT_LENGTH};
                            draw.paint = paint;
                            lineOver.add(draw);

                            DrawableLine draw1 = new DrawableLine();
                            draw1.scale = scale;
                            draw1.width = paint.getStrokeWidth();
                            draw1.points = new float[]{coordinate.startX - ACCIDENT_LENGTH, coordinate.startY + ACCIDENT_LENGTH, coordinate.endX + ACCIDENT_LENGTH, coordinate.endY - ACCIDENT_LENGTH};
                            draw1.paint = paint;
                            lineOver.add(draw1);
                        } else {
                            draw.points = new float[]{coordinate.startX, coordinate.startY, coordinate.endX, coordinate.endY};
                            draw.paint = paint;
                            lineOver.add(draw);
                            // Same chaining rule as repair work: the first segment gives start and
                            // end, each later one only its end, which assumes the segments join
                            // end to start.
                            if (k == 0) {
                                values.add(new double[]{coordinate.startX, coordinate.startY});
                                values.add(new double[]{coordinate.endX, coordinate.endY});
                            } else {
                                values.add(new double[]{coordinate.endX, coordinate.endY});
                            }
                        }
                    }
                    // For non-accident keys the DrawableLine list is built but only the chained
                    // path is drawn.
                    if (lineOver.size() > 0) {
                        if (IHighwayUtils.isEqualStr(key, "accident")) {
                            mLineOverManager.addLine(lineOver);
                        } else {
                            DrawablePath draw = mTileView.drawScalePath(values, paint);
                            draw.scale = scale;
                            draw.width = paint.getStrokeWidth();
                        }
                    }
                }
            }
        }
	}
    
    /**
     * The icon is decoded once per call and that one Bitmap is shared by every marker created in
     * the call.
     */
    private void displayCameraIcon(List<CameraInfo> infoList, String assetName, boolean isCameraEnabled) {
        IHighwayLog.d(TAG, "displayCameraIcon");

        // ビットマップ読み込み
        BufferedInputStream is = null;
        Bitmap bmp = null;
        try {
            is = new BufferedInputStream(getAssets().open(assetName));
            bmp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	if (is != null) {
            		is.close();
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// A missing or undecodable asset silently skips every camera in the list.
		if (bmp == null) {
			return;
		}
	    for (CameraInfo cameraObj : infoList) {
	        // Ids are compared through the set, so a camera seen earlier in this redraw, in any
	        // area or list, is skipped.
	        if (mCameraIconIdList.contains(cameraObj.id)) {
	            IHighwayLog.d(TAG, "duplicate camera = " + cameraObj.toString());
	            continue;
	        }
	        IHighwayLog.d(TAG, "unique camera = " + cameraObj.toString());
	        mCameraIconIdList.add(cameraObj.id);
	    	TrafficCameraIconImageView view = new TrafficCameraIconImageView(this);
	    	view.setTag(cameraObj);
			view.setImageBitmap(bmp);
	    	// 204 of 255 is about 80 percent opacity.
	    	view.setAlpha(204);
	    	// isCameraEnabled is applied per view, so icons can be shown but not tappable.
	    	view.setEnabled(isCameraEnabled);
	    	// Half the bitmap size is subtracted so the icon is centred on the camera point: a 40
	    	// by 40 icon at (500, 300) is placed at (480, 280).
	    	final int vOffset = bmp.getWidth() / 2;
	    	final int hOffset = bmp.getHeight() / 2;
	        mScalingMarkerManager.addMarker(view, cameraObj.pointX - vOffset, cameraObj.pointY - hOffset);
	    }
	}

    /**
     * Builds one four-corner touch quad for every coordinate segment of every info entry, each
     * tied to a TrafficRestrictionInfo labelled "area0" plus the id, so area 12 becomes "area012".
     */
    private void addTrafficRestrictionTouchTarget(int areaId, Restriction restrictionTarget, RoadInfoBase trafficInfo, boolean createTouchTarget) {
        IHighwayLog.d(TAG, "addTrafficRestrictionTouchTarget");
    	if (!createTouchTarget) {
    	    IHighwayLog.d(TAG, "not create touch target");
    		return;
    	}
        for (Road road : trafficInfo.roadList) {
            for (Info info : road.getInfo()) {
                TrafficRestrictionInfo item = new TrafficRestrictionInfo("area0" + areaId, restrictionTarget, road, info);
                for (CoordinateInfo coordinateObj : info.coordinate) {
                    TouchTarget<TrafficRestrictionInfo> touch = null;
                    // A zero-length segment becomes a 16 by 16 square around the point.
                    if (coordinateObj.startX == coordinateObj.endX && coordinateObj.startY == coordinateObj.endY) {
                        // 対象は点の場合
                        final Point p1 = new Point(coordinateObj.startX - TOUCH_POINT_PADDING, coordinateObj.startY + TOUCH_POINT_PADDING);
                        final Point p2 = new Point(coordinateObj.startX + TOUCH_POINT_PADDING, coordinateObj.startY + TOUCH_POINT_PADDING);
                        final Point p3 = new Point(coordinateObj.endX + TOUCH_POINT_PADDING, coordinateObj.endY - TOUCH_POINT_PADDING);
                        final Point p4 = new Point(coordinateObj.endX - TOUCH_POINT_PADDING, coordinateObj.endY - TOUCH_POINT_PADDING);
                        touch = TouchTarget.of(item, p1, p2, p3, p4);
                    } else
                    if (coordinateObj.startX == coordinateObj.endX) {
                        // 対象は垂直の場合
                        final Point p1 = new Point(coordinateObj.startX - TOUCH_PADDING, coordinateObj.startY);
                        final Point p2 = new Point(coordinateObj.startX + TOUCH_PADDING, coordinateObj.startY);
                        final Point p3 = new Point(coordinateObj.endX + TOUCH_PADDING, coordinateObj.endY);
                        final Point p4 = new Point(coordinateObj.endX - TOUCH_PADDING, coordinateObj.endY);
                        touch = TouchTarget.of(item, p1, p2, p3, p4);
                    } else
                    if (coordinateObj.startY == coordinateObj.endY) {
                        // 対象は水平の場合
                        final Point p1 = new Point(coordinateObj.startX, coordinateObj.startY - TOUCH_PADDING);
                        final Point p2 = new Point(coordinateObj.startX, coordinateObj.startY + TOUCH_PADDING);
                        final Point p3 = new Point(coordinateObj.endX, coordinateObj.endY + TOUCH_PADDING);
                        final Point p4 = new Point(coordinateObj.endX, coordinateObj.endY - TOUCH_PADDING);
                        touch = TouchTarget.of(item, p1, p2, p3, p4);
                    } else {
                        // 左上、開始地点
                        // 線分の傾き角（ラジアン）を求める
                        final double theta = Math.atan((double) (coordinateObj.endX - coordinateObj.startX) / (coordinateObj.endY - coordinateObj.startY));
                        final Point topLeft = new Point((int) (coordinateObj.startX - (Math.cos(theta) * TOUCH_PADDING)), (int) (coordinateObj.startY + (Math.sin(theta) * TOUCH_PADDING)));
                        final Point bottomLeft = new Point((int) (coordinateObj.startX + (Math.cos(theta) * TOUCH_PADDING)), (int) (coordinateObj.startY - (Math.sin(theta) * TOUCH_PADDING)));
                        final Point bottomRight = new Point((int) (coordinateObj.endX + (Math.cos(theta) * TOUCH_PADDING)), (int) (coordinateObj.endY - (Math.sin(theta) * TOUCH_PADDING)));
                        final Point topRight = new Point((int) (coordinateObj.endX - (Math.cos(theta) * TOUCH_PADDING)), (int) (coordinateObj.endY + (Math.sin(theta) * TOUCH_PADDING)));
                        touch = TouchTarget.of(item, topLeft, bottomLeft, bottomRight, topRight);
                    }
                    // The casts truncate toward zero, so diagonal quads can be a pixel narrower
                    // than the straight ones.
                    mTrafficRestrictionTouchTargetList.add(touch);
                }
            }
        }
	}
    
    /**
     * Each IC with a coordinate box becomes one rectangle built from that box's start and end
     * corners; ICs without one get no touch target.
     */
    private void addRampTouchTarget(int areaId, Restriction restrictionTarget, List<?> roads, boolean createTouchTarget) {
    	 IHighwayLog.i(TAG , "addRampTouchTarget start");
    	 if (!createTouchTarget) {
    		 IHighwayLog.d(TAG , "not create touch target");
     		return;
     	}
        for (int i = 0; i < roads.size(); i++) {
            final RampRoad road = (RampRoad) roads.get(i);
            for (Ic ic : road.ic) {
                if (ic.coordinate != null) {
                    // 左上、開始地点
                    final Point topLeft = new Point(ic.coordinate.startX, ic.coordinate.endY);
                    final Point bottomLeft = new Point(ic.coordinate.endX, ic.coordinate.endY);
                    final Point bottomRight = new Point(ic.coordinate.endX, ic.coordinate.startY);
                    final Point topRight = new Point(ic.coordinate.startX, ic.coordinate.startY);
                    TouchTarget<RampRestrictionInfo> touch = TouchTarget.of(new RampRestrictionInfo("area0" + areaId, restrictionTarget, road.roadName, ic), topLeft, bottomLeft, bottomRight, topRight);
                    mRampTouchTargetList.add(touch);
                }
            }
        }
        IHighwayLog.i(TAG , "addRampTouchTarget end");
	}
    
    /**
     * Same rectangle construction as ramps, applied to each SAPA's coordinate box; an entry with a
     * null coordinate throws.
     */
    private void addSapaTouchTarget(int areaId, List<?> list, boolean createTouchTarget) {
        IHighwayLog.i(TAG , "addSapaRestrictionTouchTarget start");
        if (!createTouchTarget) {
            IHighwayLog.d(TAG , "not create touch target");
     		return;
     	}
        for (int i = 0; i < list.size(); i++) {
            final SapaInfoArea sapa = (SapaInfoArea) list.get(i);
            // 左上、開始地点
            final Point topLeft = new Point(sapa.coordinate.startX, sapa.coordinate.endY);
            final Point bottomLeft = new Point(sapa.coordinate.endX, sapa.coordinate.endY);
            final Point bottomRight = new Point(sapa.coordinate.endX, sapa.coordinate.startY);
            final Point topRight = new Point(sapa.coordinate.startX, sapa.coordinate.startY);
            final TouchTarget<SapaRestrictionInfo> touch = TouchTarget.of(new SapaRestrictionInfo("area0" + areaId, sapa), topLeft, bottomLeft, bottomRight, topRight);
            mSapaTouchTargetList.add(touch);
        }
        IHighwayLog.i(TAG , "addSapaRestrictionTouchTarget end");
	}

	/**
	 * The touch box spans 60 pixels right of the point and 61 (or 71 when icLine is 2) pixels
	 * down, matching the two bitmaps drawn by displayForecast.
	 */
	private void addForecastRestrictionTouchTarget(int areaId,
                                                   List<?> list, boolean createTouchTarget) {
		IHighwayLog.d(TAG , "addForecastRestrictionTouchTarget");
		if (!createTouchTarget) {
			IHighwayLog.d(TAG , "not create touch target");
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			final Forecast forecast = (Forecast) list.get(i);
			
			int padding = TOUCH_PADDING_WEATHER_HEIGHT;
			if (forecast.icLine == 2) {
			    padding = TOUCH_PADDING_WEATHER_HEIGHT2;
			}
			// 左上、開始地点
            final Point topLeft = new Point(Integer.parseInt(forecast.pointX), Integer.parseInt(forecast.pointY) + padding);
            final Point bottomLeft = new Point(Integer.parseInt(forecast.pointX) + TOUCH_PADDING_WEATHER_WIDTH, Integer.parseInt(forecast.pointY) + padding);
            final Point bottomRight = new Point(Integer.parseInt(forecast.pointX) + TOUCH_PADDING_WEATHER_WIDTH, Integer.parseInt(forecast.pointY));
            final Point topRight = new Point(Integer.parseInt(forecast.pointX), Integer.parseInt(forecast.pointY));
			final TouchTarget<Forecast> touch = TouchTarget
					.of(forecast, topLeft, bottomLeft, bottomRight, topRight);
			mForecastTouchTargetList.add(touch);
		}
	}
    
	/**
	 * 画面サイズを再取得する。
	 */
	protected void reloadDimension(Resources resources) {}
	
	/**
	 * エリアを変化させた時に行う処理。
	 */
	protected void changeArea() {}

	/**
	 * リフレッシュする。
	 */
    public void refreshTileView() {
		this.runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
				IHighwayLog.d(TAG, "refreshTileView");
        		TileViewActivity.this.mTileView.clear();
        	}
        });
	}
}
