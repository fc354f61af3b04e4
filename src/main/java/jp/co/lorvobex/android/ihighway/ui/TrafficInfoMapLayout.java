/*
 * Lays out a Japan map view at the centre of this group, places the area buttons at fixed base
 * coordinates on that map, and stacks an info text and an update text starting from the top of the
 * Hokkaido button. onMeasure first picks the button arrangement: it tries the wide coordinate set,
 * then the normal set, and while both leave the area or overlap, it shrinks every button by 5% and
 * tries again. It then does the same for the two texts, placing them first from the map's left
 * edge and then from x 0. The chosen coordinate array, the left-edge flag and the shrunk layout
 * params are handed from onMeasure to onLayout. onLayout places every child, then restores the
 * initial sizes, the normal array and the flag. Each button position is the base coordinate times
 * the map scale times the screen density, offset by the map's top-left corner.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * 日本地図と各エリアボタン、お知らせ文字列、更新文字列を配置するレイアウトクラス <br>
 * 各エリアボタンの位置は、{@link TrafficInfoMapImageLayout}の縮尺に合わせて動的に計算される <br>
 * 都道府県エリアの子供は、衝突や領域外へのはみ出しがある場合、縮小しながら領域内に配置される <br>
 *
 * 【計算式】 <br>
 * 実寸 * {@link TrafficInfoMapImageLayout}の縮尺 * 画面の密度 = 差し込み先の領域の座標 <br>
 */
public class TrafficInfoMapLayout extends ViewGroup
{

    /**
     * ログタグ
     */
    private static final String TAG = "TrafficInfoMapLayout";

    /**
     * 縮小率
     */
    private static final float REDUCTION_RATE = 0.95f;

    /**
     * 左マージン
     */
    private static final int MARGIN_LEFT_VALUE = 8;

    /**
     * 右マージン
     */
    private static final int MARGIN_RIGHT_VALUE = 4;

    /**
     * 上マージン
     */
    private static final int MARGIN_TOP_VALUE = 0;

    /**
     * 下マージン
     */
    private static final int MARGIN_BOTTOM_VALUE = 4;

    /**
     * 日本地図子供
     */
    private TrafficInfoMapImageLayout mMapChild = null;

    /**
     * お知らせ文字列子供
     */
    private View mInfoChild = null;

    /**
     * 更新文字列子供
     */
    private View mUpdateChild = null;

    /**
     * 北海道エリア子供
     */
    private View mHokkaidoChild = null;

    /**
     * 東北エリア子供
     */
    private View mTouhokuChild = null;

    /**
     * 北陸エリア子供
     */
    private View mHokurikuChild = null;

    /**
     * 関東エリア子供
     */
    private View mKantouChild = null;

    /**
     * 東海エリア子供
     */
    private View mToukaiChild = null;

    /**
     * 関西エリア子供
     */
    private View mKansaiChild = null;

    /**
     * 中国エリア子供
     */
    private View mCyugokuChild = null;

    /**
     * 四国エリア子供
     */
    private View mShikokuChild = null;

    /**
     * 九州エリア子供
     */
    private View mKyusyuChild = null;

    /**
     * 初期サイズ保持
     */
    private HashMap<View, LayoutParams> mInitChildLayoutParams = new HashMap<View, LayoutParams>();

    /**
     * 各都道府県子供(順序保持)
     */
    private ArrayList<View> mPrefChildren = new ArrayList<View>();

    /**
     * 各都道府県の地図上の位置
     */
    private enum PrefecturePoint
    {
        /**
         * 該当する都道府県がない場合はUNKOWNになる
         */
        UNKOWN(0, 0, 0, PrefectureCategory.UNKOWN),

        /**
         * 北海道
         */
        HOKKAIDO(R.id.traffic_hokkaido_button_image, 230, 80, PrefectureCategory.SEA_OF_JAPAN),

        /**
         * 東北
         */
        TOUHOKU(R.id.traffic_touhoku_button_image, 246, 140, PrefectureCategory.PACIFIC_OCEAN),

        /**
         * 北陸
         */
        HOKURIKU(R.id.traffic_hokuriku_button_image, 195, 140, PrefectureCategory.SEA_OF_JAPAN),

        /**
         * 関東
         */
        KANTOU(R.id.traffic_kantou_button_image, 230, 220, PrefectureCategory.PACIFIC_OCEAN),

        /**
         * 東海
         */
        TOUKAI(R.id.traffic_toukai_button_image, 155, 270, PrefectureCategory.PACIFIC_OCEAN),

        /**
         * 関西
         */
        KANSAI(R.id.traffic_kansai_button_image, 160, 200, PrefectureCategory.SEA_OF_JAPAN),

        /**
         * デフォルトの中国
         */
        CYUGOKU(R.id.traffic_cyugoku_button_image, 85, 175, PrefectureCategory.SEA_OF_JAPAN),

        /**
         * 下に回り込む中国
         */
        CYUGOKU_MORE_BELOW(R.id.traffic_cyugoku_button_image, 70, 215, PrefectureCategory.SEA_OF_JAPAN),

        /**
         * 四国
         */
        SHIKOKU(R.id.traffic_shikoku_button_image, 60, 290, PrefectureCategory.PACIFIC_OCEAN),

        /**
         * デフォルトの九州
         */
        KYUSYU(R.id.traffic_kyusyu_button_image, 70, 225, PrefectureCategory.SEA_OF_JAPAN),

        /**
         * 左下に回り込む九州
         */
        KYUSYU_LOWER_LEFT(R.id.traffic_kyusyu_button_image, 5, 295, PrefectureCategory.SEA_OF_JAPAN);


        /**
         * 都道府県リソースID
         */
        private int id;
        /**
         * 座標
         */
        private Point point;

        /**
         * 都道府県カテゴリ
         */
        private PrefectureCategory positionType;

        /**
         * コンストラクタ
         *
         * @param resId リソースID
         * @param x X座標
         * @param y Y座標
         * @param positionType 都道府県カテゴリ
         */
        private PrefecturePoint(int resId, int x, int y, PrefectureCategory positionType)
        {
            // getPrefectureCategory matches this resource id against a child's view id. CYUGOKU
            // and CYUGOKU_MORE_BELOW share an id, and so do KYUSYU and KYUSYU_LOWER_LEFT. Each
            // position array holds only one entry of each pair, so the lookup stays unambiguous.
            id = resId;
            // The point is in the map's base units, before scale and density are applied. For
            // SEA_OF_JAPAN entries it becomes the button's bottom-right corner, and for
            // PACIFIC_OCEAN entries its top-left corner. UNKOWN uses (0, 0) and is never placed.
            point = new Point(x, y);
            // The category selects the anchor rule. UNKOWN matches neither branch in
            // layoutPrefectures or layoutTemporaryOfPrefectures, so a button resolving to it gets
            // no rect at all.
            this.positionType = positionType;
        }

        /**
         * 都道府県リソースIDを取得します
         *
         * @return リソースID
         */
        public int getId()
        {
            return id;
        }

        /**
         * 座標を取得します
         *
         * @return 座標
         */
        public Point getPoint()
        {
            // Returns the Point instance held by the constant itself, so changing it through this
            // reference would move that area in every later layout pass.
            return point;
        }

        /**
         * 都道府県カテゴリを取得します
         *
         * @return 都道府県カテゴリ
         */
        public PrefectureCategory getPositionType()
        {
            return positionType;
        }
    }

    /**
     * 都道府県カテゴリ <br>
     * {@link PrefecturePoint}に依存
     */
    private enum PrefectureCategory
    {
        /**
         * 未登録所属の都道府県
         */
        UNKOWN,
        /**
         * 日本海所属の都道府県
         */
        SEA_OF_JAPAN,
        /**
         * 太平洋所属の都道府県
         */
        PACIFIC_OCEAN
    }

    /**
     * 各都道府県の地図上の位置配列(通常時)
     */
    private PrefecturePoint[] mPrefPointsNormal = {
            PrefecturePoint.HOKKAIDO,
            PrefecturePoint.TOUHOKU,
            PrefecturePoint.HOKURIKU,
            PrefecturePoint.KANTOU,
            PrefecturePoint.TOUKAI,
            PrefecturePoint.KANSAI,
            PrefecturePoint.CYUGOKU,
            PrefecturePoint.SHIKOKU,
            PrefecturePoint.KYUSYU
    };

    /**
     * 各都道府県の地図上の位置配列(回り込み配置時)
     */
    private PrefecturePoint[] mPrefPointsWide = {
            PrefecturePoint.HOKKAIDO,
            PrefecturePoint.TOUHOKU,
            PrefecturePoint.HOKURIKU,
            PrefecturePoint.KANTOU,
            PrefecturePoint.TOUKAI,
            PrefecturePoint.KANSAI,
            PrefecturePoint.CYUGOKU_MORE_BELOW,
            PrefecturePoint.SHIKOKU,
            PrefecturePoint.KYUSYU_LOWER_LEFT
    };

    /**
     * 各都道府県の地図上の位置配列
     */
    private PrefecturePoint[] mPrefPoints = mPrefPointsNormal;

    /**
     * その他要素の左端フラグ <br>
     * <code>true</code>であれば、その他要素を画面左端(0)を基準に配置する <br>
     * <code>false</code>であれば、日本地図の左座標を基準に配置する
     */
    private boolean mIsOthersParentLeft = false;

    /**
     * 画面の密度
     */
    private float mDip = 0.0f;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public TrafficInfoMapLayout(Context context)
    {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     */
    public TrafficInfoMapLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param attrs 属性
     * @param defStyle スタイル
     */
    public TrafficInfoMapLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /** (非 Javadoc)
     * @see android.view.ViewGroup#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        IHighwayLog.d(TAG, "onAttachedToWindow");

        // 画面の密度を取得する
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // mDip multiplies every base coordinate and margin. It stays 0 until the view is attached,
        // so a measure before attachment would put every button anchor on the map's top-left
        // corner and drop all margins.
        mDip = metrics.density;
    }

    /** (非 Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, int, android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void addView(View child, int index, LayoutParams params)
    {
        // The superclass attaches the child and its layout params first, which matters because
        // obtainChild reads child.getLayoutParams() to record the initial size.
        super.addView(child, index, params);
        IHighwayLog.d(TAG, "addView");

        // 各パーツの格納処理
        obtainChild(child);
    }

    /** (非 Javadoc)
     * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        IHighwayLog.d(TAG, "onLayout");

        // 各ビューの配置

        //Viewの幅高さの半分を中心座標に設定
        int centerX = (r - l) / 2;
        // The centre is in this view's own coordinates, taken from its width and height rather
        // than from l and t.
        int centerY = (b - t) / 2;

        // 日本地図ImageViewの配置
        int mapLeft = centerX - mMapChild.getMeasuredWidth() / 2;
        // onMeasure computes the same top-left from the spec sizes. The button rects checked there
        // and the ones laid out here therefore agree when the laid-out size equals those spec
        // sizes.
        int mapTop = centerY - mMapChild.getMeasuredHeight() / 2;
        int mapRight = mapLeft + mMapChild.getMeasuredWidth();
        int mapBottom = mapTop + mMapChild.getMeasuredHeight();
        mMapChild.layout(mapLeft, mapTop, mapRight, mapBottom);

        // 都道府県ボタンの配置
        layoutPrefectures(mapLeft, mapTop);

        // その他要素の配置(目安として北海道が配置された上座標を渡す)
        int basisBottom = layoutPrefectureOnSeaOfJapan(mHokkaidoChild, PrefecturePoint.HOKKAIDO,
                mapLeft, mapTop).top;
        // The Hokkaido rect is built from the fixed HOKKAIDO constant and that button's current,
        // possibly shrunk, height. If its bottom is 180 and its height 60, the texts start at y
        // 120; after a shrink to 57 they start at 123. The texts' left comes from the map, not
        // from the button. The size, array and flag resets that follow must come after this call,
        // because both placement passes read those values.
        layoutOthers(mapLeft, basisBottom);

        // 動的に変化したサイズを元に戻す
        initChildrenSize();

        // 都道府県の座標を初期化に戻す
        mPrefPoints = mPrefPointsNormal;

        // その他要素の左端フラグを戻す
        mIsOthersParentLeft = false;
    }

    /** (非 Javadoc)
     * @see android.view.ViewGroup#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        IHighwayLog.d(TAG, "onMeasure");

        // 親から指定された幅と高さを取得
        int receivedWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only the sizes are used. The spec modes are not read here, nor when building the
        // collision area.
        int receivedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 子ViewのMeasureSpecを決定するためのMeasureSpecを作成
        int widthSpec = MeasureSpec.makeMeasureSpec(receivedWidth, MeasureSpec.AT_MOST);
        // The map may take up to the given size but no more. Its measured size then fixes where it
        // is centred, and so where every anchor point lands.
        int heightSpec = MeasureSpec.makeMeasureSpec(receivedHeight, MeasureSpec.AT_MOST);

        // 日本地図ImageViewの各サイズ決定
        mMapChild.measure(widthSpec, heightSpec);

        // Viewの幅高さの半分を中心座標に設定
        int centerX = receivedWidth / 2;
        int centerY = receivedHeight / 2;

        // 日本地図ImageViewの配置(位置の決定はここで行う)
        int mapLeft = centerX - mMapChild.getMeasuredWidth() / 2;
        // This is the same centring as in onLayout, computed before this view's own measured size
        // is set.
        int mapTop = centerY - mMapChild.getMeasuredHeight() / 2;

        // 都道府県ボタンのサイズ決定
        measurePrefectures(widthMeasureSpec, heightMeasureSpec, mapLeft, mapTop);

        // その他要素の高さ決定(その他要素のレイアウト決定には、目安として北海道が配置された上座標を渡す)
        int basisBottom = layoutPrefectureOnSeaOfJapan(mHokkaidoChild, PrefecturePoint.HOKKAIDO,
                mapLeft, mapTop).top;

        // 都道府県ボタンの配置されたエリアを取得
        ArrayList<Rect> prefecturesRect = layoutTemporaryOfPrefectures(mapLeft, mapTop);

        // This runs after measurePrefectures, so the Hokkaido top uses that button's shrunk height
        // and prefecturesRect uses the coordinate array just chosen. The texts are then tested
        // against exactly those button rects.
        measureOthers(widthMeasureSpec, heightMeasureSpec, mapLeft, basisBottom, prefecturesRect);

        // Records this view's own measured size from the incoming specs; all children were
        // measured above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 各パーツの格納処理を行う
     *
     * @param child 子供
     */
    private void obtainChild(View child)
    {
        IHighwayLog.d(TAG, "obtainChild");

        // Children are sorted by view id. onMeasure and onLayout dereference the map, info, update
        // and Hokkaido references without checks, so those four children are expected to be added.
        switch (child.getId())
        {
        // 日本地図ImageView(日本地図子供)を取得
            case R.id.japan_map_image_parent:
                // A child carrying the map id is kept only if it is a TrafficInfoMapImageLayout,
                // since getMapScale is read from it.
                if (child instanceof TrafficInfoMapImageLayout)
                {
                    mMapChild = (TrafficInfoMapImageLayout)child;
                }
                break;

            // お知らせ文字列子供を取得
            case R.id.text_toppage_info1:
                mInfoChild = child;
                break;

            // 北海道エリア子供を取得
            case R.id.traffic_hokkaido_button_image:
                mHokkaidoChild = child;
                // The contains check keeps a button in mPrefChildren only once if the same view is
                // added again.
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 東北エリア子供を取得
            case R.id.traffic_touhoku_button_image:
                mTouhokuChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 北陸エリア子供を取得
            case R.id.traffic_hokuriku_button_image:
                mHokurikuChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 関東エリア子供を取得
            case R.id.traffic_kantou_button_image:
                mKantouChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 東海エリア子供を取得
            case R.id.traffic_toukai_button_image:
                mToukaiChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 関西エリア子供を取得
            case R.id.traffic_kansai_button_image:
                mKansaiChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 中国エリア子供を取得
            case R.id.traffic_cyugoku_button_image:
                mCyugokuChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 四国エリア子供を取得
            case R.id.traffic_shikoku_button_image:
                mShikokuChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            // 九州エリア子供を取得
            case R.id.traffic_kyusyu_button_image:
                mKyusyuChild = child;
                if (!mPrefChildren.contains(child))
                {
                    mPrefChildren.add(child);
                }
                break;

            case R.id.traffic_updatedate_text:
                // The update text is excluded from every button pass by the same three-id check
                // used in those loops.
                mUpdateChild = child;
                break;

            // Every child, matched or not, falls through to the size snapshot below. A new
            // LayoutParams copies the width and height, so later shrinking of the child's own
            // params leaves the snapshot untouched.
            default:
        }

        // 取得したViewの初期レイアウトサイズを保持しておく
        mInitChildLayoutParams.put(child,
                new LayoutParams(child.getLayoutParams().width, child.getLayoutParams().height));
    }

    /**
     * 都道府県ボタンのサイズを再定義する
     *
     * @param widthMeasureSpec 幅のMeasureSpec
     * @param heightMeasureSpec 高さのMeasureSpec
     * @param l 日本地図imageviewの左座標
     * @param t 日本地図imageviewの上座標
     */
    private void measurePrefectures(int widthMeasureSpec, int heightMeasureSpec, int l, int t)
    {
        // Each round measures the buttons at their current layout-param sizes, tries the wide
        // array, then the normal array. If both collide, it shrinks every button and repeats the
        // whole sequence, starting with the wide array again. It returns with mPrefPoints set to
        // the first array that fits, and onLayout uses that array.
        IHighwayLog.d(TAG, "measurePrefectures");

        // 都道府県ボタン配置領域の幅高さ取得
        int prefectureLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The collision area runs from (0, 0) to these sizes in this view's coordinates, which is
        // the same origin as the map offsets l and t.
        int prefectureLayoutHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 都道府県ボタンのサイズ決定
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            // Every child other than the map and the two texts counts as a button here, including
            // one whose id appears in neither position array.
            View child = getChildAt(i);

            // 都道府県ボタン以外は対象外
            if (child.getId() == R.id.japan_map_image_parent
                    || child.getId() == R.id.text_toppage_info1
                    || child.getId() == R.id.traffic_updatedate_text)
            {
                continue;
            }

            int width = child.getLayoutParams().width;
            int height = child.getLayoutParams().height;
            // The layout-param width and height are taken as exact pixel sizes. Shrinking them in
            // shrinkPrefectures therefore changes these measured sizes on the next round.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        }

        // 回り込み配置時の各都道府県の座標に設定
        mPrefPoints = mPrefPointsWide;

        // 回り込み配置時の都道府県ボタンレイアウトを取得
        ArrayList<Rect> layoutTemporary = layoutTemporaryOfPrefectures(l, t);

        // 当レイアウトに衝突のある都道府県ボタンが存在するか判断
        if (hasLayoutCollidedOfPrefectures(layoutTemporary, prefectureLayoutWidth,
                prefectureLayoutHeight))
        {
            // 通常時の各都道府県の座標に変更
            mPrefPoints = mPrefPointsNormal;

            // 通常時の都道府県ボタンレイアウトを取得
            layoutTemporary = layoutTemporaryOfPrefectures(l, t);

            // 当レイアウトに衝突のある都道府県ボタンが存在するか判断(この段階で、衝突する都道府県ボタンが存在すれば、都道府県ボタンを縮小する)
            if (hasLayoutCollidedOfPrefectures(layoutTemporary, prefectureLayoutWidth,
                    prefectureLayoutHeight))
            {
                // 都道府県ボタン縮小
                shrinkPrefectures();

                // 再帰で更新(ループ脱出は衝突なし時のみ)
                measurePrefectures(widthMeasureSpec, heightMeasureSpec, l, t);
            }
        }
    }

    /**
     * その他要素のサイズを再定義する
     * 
     * @param widthMeasureSpec 幅のMeasureSpec
     * @param heightMeasureSpec 高さのMeasureSpec
     * @param l 日本地図imageviewの左座標
     * @param t 北海道ボタンの上座標
     * @param layoutTemporary 都道府県ボタンの作業レイアウト
     */
    private void measureOthers(int widthMeasureSpec, int heightMeasureSpec, int l, int t,
            ArrayList<Rect> layoutTemporary)
    {
        // Applies the same retry scheme to the info and update texts. They are anchored at the
        // map's left first, then at x 0; if both collide, both texts shrink and the check restarts
        // from the map's left. mIsOthersParentLeft keeps the choice that fitted, for layoutOthers
        // to read.
        IHighwayLog.d(TAG, "measureOthers");

        // その他要素配置領域の幅高さ取得
        int othersWidth = MeasureSpec.getSize(widthMeasureSpec);
        int othersHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 各ビューの測定・・・
        // お知らせ文字列
        int widthInfo = mInfoChild.getLayoutParams().width;
        int heightInfo = mInfoChild.getLayoutParams().height;
        // Exact sizes come from the layout params, which shrinkOthers reduces between rounds.
        mInfoChild.measure(MeasureSpec.makeMeasureSpec(widthInfo, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightInfo, MeasureSpec.EXACTLY));

        // 更新文字列
        int widthUpdate = mUpdateChild.getLayoutParams().width;
        int heightUpdate = mUpdateChild.getLayoutParams().height;
        mUpdateChild.measure(MeasureSpec.makeMeasureSpec(widthUpdate, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightUpdate, MeasureSpec.EXACTLY));

        // その他要素配置レイアウト調整
        // 日本地図の左座標を基準に配置
        mIsOthersParentLeft = false;
        // 作業レイアウトを取得
        ArrayList<Rect> othersTemporary = layoutTemporaryOfOthers(l, t, mIsOthersParentLeft);
        // 衝突を判定
        if (hasLayoutCollidedOfOthers(othersTemporary, layoutTemporary, othersWidth, othersHeight))
        {
            // 画面左端を基準に配置
            mIsOthersParentLeft = true;
            // 作業レイアウトを取得
            othersTemporary = layoutTemporaryOfOthers(l, t, mIsOthersParentLeft);
            // 衝突を判定
            if (hasLayoutCollidedOfOthers(othersTemporary, layoutTemporary, othersWidth, othersHeight))
            {
                // その他要素を縮小
                shrinkOthers();
                // 縮小後の要素で再計算
                measureOthers(widthMeasureSpec, heightMeasureSpec, l, t, layoutTemporary);
            }
        }
    }

    /**
     * 各都道府県ボタンの配置
     * 
     * @param parentLeft 本当の左寄せ座標
     * @param parentTop 本当の上寄せ座標
     */
    private void layoutPrefectures(int parentLeft, int parentTop)
    {
        // Places each button using mPrefPoints as left by measurePrefectures. The extent comes
        // from the button's layout-param size, not its measured size.
        IHighwayLog.d(TAG, "layoutPrefectures");

        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            // 都道府県ボタン以外は対象外
            if (child.getId() == R.id.japan_map_image_parent
                    || child.getId() == R.id.text_toppage_info1
                    || child.getId() == R.id.traffic_updatedate_text)
            {
                continue;
            }

            Rect prefecture = null;

            // 都道府県子供
            PrefecturePoint prefectureCategory = getPrefectureCategory(child);
            // SEA_OF_JAPAN anchors the button's bottom-right corner at the point; PACIFIC_OCEAN
            // anchors its top-left corner.
            if (prefectureCategory.getPositionType() == PrefectureCategory.SEA_OF_JAPAN)
            {
                prefecture = layoutPrefectureOnSeaOfJapan(child, prefectureCategory, parentLeft,
                        parentTop);
            }
            else if (prefectureCategory.getPositionType() == PrefectureCategory.PACIFIC_OCEAN)
            {
                prefecture = layoutPrefectureOnPacificOcean(child, prefectureCategory, parentLeft,
                        parentTop);
            }

            // A button whose id is missing from the current array resolves to UNKOWN, gets no
            // rect, and so is not laid out by this pass.
            if (prefecture != null)
            {
                child.layout(prefecture.left, prefecture.top, prefecture.right, prefecture.bottom);
            }
        }
    }

    /**
     * その他要素の配置
     * 
     * @param parentLeft 本当の左寄せ座標
     * @param parentTop 本当の上寄せ座標
     */
    private void layoutOthers(int parentLeft, int parentTop)
    {
        IHighwayLog.d(TAG, "layoutOthers");

        // その他要素配置座標を取得
        ArrayList<Rect> others = layoutTemporaryOfOthers(parentLeft, parentTop, mIsOthersParentLeft);
        // The base is x 0 when measureOthers set mIsOthersParentLeft, and the map's left
        // otherwise.
        int count = others.size();
        for (int i = 0; i < count; i++)
        {
            // インスタンス毎にRectを所有
            Rect item = others.get(i);

            // Index 0 is the info text and index 1 the update text, matching the order in which
            // layoutTemporaryOfOthers adds them.
            if (i == 0)
            {
                // The right and bottom margins were folded into the rect for collision tests and
                // are taken back here. At density 2, base 40 and info width 200, the rect spans x
                // 56..264 and the view is laid out over 56..256.
                mInfoChild.layout(item.left, item.top,
                        item.right - (int)(mDip * MARGIN_RIGHT_VALUE),
                        item.bottom - (int)(mDip * MARGIN_BOTTOM_VALUE));
            }
            else if (i == 1)
            {
                // Removes the same margins as for the info text. The update rect starts at the
                // info rect's bottom, which already includes the bottom margin, so that margin
                // separates the two views.
                mUpdateChild.layout(item.left, item.top,
                        item.right - (int)(mDip * MARGIN_RIGHT_VALUE),
                        item.bottom - (int)(mDip * MARGIN_BOTTOM_VALUE));
            }
        }
    }

    /**
     * 作業領域の各都道府県ボタンのレイアウトが他都道府県ボタンに衝突するか判断する
     * 
     * @param targets 調査対象のレイアウト情報
     * @param areaWidth エリア幅
     * @param areaHeight エリア高さ
     * @return レイアウト調整を行う場合はtrue
     */
    private boolean hasLayoutCollidedOfPrefectures(ArrayList<Rect> targets, int areaWidth,
            int areaHeight)
    {
        // A layout fails if any rect is not fully inside (0, 0, areaWidth, areaHeight), or if it
        // overlaps any other rect in the list.
        IHighwayLog.d(TAG, "isLayoutCollision");

        boolean collision = false;

        Rect notification = new Rect(0, 0, areaWidth, areaHeight);
        for (Rect layoutA : targets)
        {
            if (!notification.contains(layoutA))
            {
                collision = true;
                break;
            }

            for (Rect layoutB : targets)
            {
                // Equality, not identity, decides the skip. A rect is therefore skipped both
                // against itself and against any other rect with the same four edges.
                if (layoutA.equals(layoutB))
                {
                    // 同じ都道府県同士の比較は無視する
                    continue;
                }

                // Rect.intersects needs a positive overlap. Buttons that only share an edge, such
                // as one ending at x 120 and the next starting at x 120, do not collide.
                if (Rect.intersects(layoutA, layoutB))
                {
                    // 衝突したのでループを抜ける
                    collision = true;
                    // This break ends only the inner loop. The outer loop keeps going, but nothing
                    // in it can set collision back to false.
                    break;
                }
            }
        }

        return collision;
    }

    /**
     * その他要素のレイアウトが他要素に衝突するか判断する
     * 
     * @param targets 調査対象のレイアウト情報
     * @param others 都道府県ボタンのレイアウト情報
     * @param areaWidth エリア幅
     * @param areaHeight エリア高さ
     * @return レイアウト調整を行う場合はtrue
     */
    private boolean hasLayoutCollidedOfOthers(ArrayList<Rect> targets,
            ArrayList<Rect> others, int areaWidth, int areaHeight)
    {
        // Each text rect must lie inside the area and clear every button rect. The texts are not
        // tested against each other or against the map.
        IHighwayLog.d(TAG, "isLayoutCollisionOfOthers");

        boolean collision = false;

        Rect notification = new Rect(0, 0, areaWidth, areaHeight);
        for (Rect layoutA : targets)
        {
            if (!notification.contains(layoutA))
            {
                collision = true;
                break;
            }

            for (Rect layoutB : others)
            {
                if (layoutA.equals(layoutB))
                {
                    // 同じ領域同士の比較は無視する
                    continue;
                }

                if (Rect.intersects(layoutA, layoutB))
                {
                    // 衝突したのでループを抜ける
                    collision = true;
                    break;
                }
            }
        }

        return collision;
    }

    /**
     * 各都道府県ボタンを縮小する
     */
    private void shrinkPrefectures()
    {
        IHighwayLog.d(TAG, "shrinkPrefectures");

        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            // 都道府県ボタン以外は対象外
            if (child.getId() == R.id.japan_map_image_parent
                    || child.getId() == R.id.text_toppage_info1
                    || child.getId() == R.id.traffic_updatedate_text)
            {
                continue;
            }

            int width = child.getLayoutParams().width;
            int height = child.getLayoutParams().height;
            // Each round multiplies width and height by 0.95 and truncates, so 100 by 60 becomes
            // 95 by 57, then 90 by 54. Only the layout params change here; the next
            // measurePrefectures round reads them, and initChildrenSize restores them after
            // layout.
            child.getLayoutParams().width = (int)(width * REDUCTION_RATE);
            child.getLayoutParams().height = (int)(height * REDUCTION_RATE);
            child.requestLayout();
        }
    }

    /**
     * その他要素のサイズを縮小する
     */
    private void shrinkOthers()
    {
        IHighwayLog.d(TAG, "shrinkOthers");

        // Both texts shrink by the same 0.95 factor with truncation, so an info width of 200
        // becomes 190 and then 180.
        int width = mInfoChild.getLayoutParams().width;
        int height = mInfoChild.getLayoutParams().height;
        mInfoChild.getLayoutParams().width = (int)(width * REDUCTION_RATE);
        mInfoChild.getLayoutParams().height = (int)(height * REDUCTION_RATE);

        width = mUpdateChild.getLayoutParams().width;
        height = mUpdateChild.getLayoutParams().height;
        mUpdateChild.getLayoutParams().width = (int)(width * REDUCTION_RATE);
        mUpdateChild.getLayoutParams().height = (int)(height * REDUCTION_RATE);

        mUpdateChild.requestLayout();
    }

    /**
     * 日本地図以外の子供を初期サイズに戻す
     */
    private void initChildrenSize()
    {
        // Runs at the end of onLayout, so each measure pass starts from the sizes captured in
        // obtainChild. The map is skipped; none of the shown code changes its layout params.
        IHighwayLog.d(TAG, "initPrefecturesSize");

        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            if (child.getId() == R.id.japan_map_image_parent)
            {
                continue;
            }

            // 初期化済みのサイズを取得
            LayoutParams init = mInitChildLayoutParams.get(child);

            // 各Viewのレイアウトサイズを初期値に戻す
            child.getLayoutParams().width = init.width;
            child.getLayoutParams().height = init.height;
            // The values are written back into the child's own params object, so the snapshot in
            // mInitChildLayoutParams stays as it was.
            child.requestLayout();
        }
    }

    /**
     * 作業領域に各都道府県ボタンの仮配置を行う
     * 
     * @param parentLeft 本当の左寄せ座標
     * @param parentTop 本当の上寄せ座標
     * @return 作業領域レイアウト
     */
    private ArrayList<Rect> layoutTemporaryOfPrefectures(int parentLeft, int parentTop)
    {
        // Builds candidate button rects for the current mPrefPoints without moving any view.
        // Buttons that resolve to UNKOWN are left out and take no part in collision checks.
        IHighwayLog.d(TAG, "layoutTemporary");

        // 各都道府県の作業レイアウトを保持する配列を生成
        ArrayList<Rect> layoutTemporary = new ArrayList<Rect>();

        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            // 都道府県ボタン以外は対象外
            if (child.getId() == R.id.japan_map_image_parent
                    || child.getId() == R.id.text_toppage_info1
                    || child.getId() == R.id.traffic_updatedate_text)
            {
                continue;
            }

            Rect temporary = null;

            // 都道府県子供
            PrefecturePoint prefectureCategory = getPrefectureCategory(child);
            if (prefectureCategory.getPositionType() == PrefectureCategory.SEA_OF_JAPAN)
            {
                temporary = layoutPrefectureOnSeaOfJapan(child, prefectureCategory, parentLeft,
                        parentTop);
            }
            else if (prefectureCategory.getPositionType() == PrefectureCategory.PACIFIC_OCEAN)
            {
                temporary = layoutPrefectureOnPacificOcean(child, prefectureCategory, parentLeft,
                        parentTop);
            }

            if (temporary != null)
            {
                layoutTemporary.add(temporary);
            }
        }

        // The list follows child order and is shorter than the child count whenever non-button or
        // unknown children are present.
        return layoutTemporary;
    }

    /**
     * その他要素の配置座標を取得する
     * 
     * @param parentLeft 日本地図imageviewの左座標
     * @param basisBottom 北海道ボタンの上座標(その他要素の上端の基準)
     * @param parentLeftOut 画面左端を基準に配置するか
     * @return その他要素配置座標
     */
    private ArrayList<Rect> layoutTemporaryOfOthers(int parentLeft, int basisBottom, boolean parentLeftOut)
    {
        // Builds the rect for the info text, then for the update text, stacked downward from
        // basisBottom. Each rect is widened by the right margin and deepened by the bottom margin,
        // so the collision tests keep that space clear.
        IHighwayLog.d(TAG, "layoutTemporaryOfOthers");

        ArrayList<Rect> layoutBottom = new ArrayList<Rect>();

        //xyの左上座標は基準座標+マージン×ピクセル密度となる
        parentLeft = parentLeftOut ? 0 : parentLeft;

        // At density 2, base 40, basisBottom 100 and info size 200 by 50, the info rect is (56,
        // 100) to (264, 158).
        int left = parentLeft + (int)(mDip * MARGIN_LEFT_VALUE);
        int top = basisBottom + (int)(mDip * MARGIN_TOP_VALUE);

        // 配置座標を取得
        // お知らせ文字列

        int infoRight = left + mInfoChild.getLayoutParams().width
                + (int)(mDip * MARGIN_RIGHT_VALUE);
        int infoBottom = basisBottom + mInfoChild.getLayoutParams().height
                + (int)(mDip * MARGIN_BOTTOM_VALUE);
        Rect infoLayout = new Rect(left, top, infoRight, infoBottom);
        layoutBottom.add(infoLayout);

        // The update text starts where the info rect ends, bottom margin included.
        top = infoBottom;

        // 更新文字列

        int updateRight = left + mUpdateChild.getLayoutParams().width
                + (int)(mDip * MARGIN_RIGHT_VALUE);
        int updateBottom = top + mUpdateChild.getLayoutParams().height
                + (int)(mDip * MARGIN_BOTTOM_VALUE);
        // Continuing the example above, an update text of 150 by 30 gives a rect from (56, 158) to
        // (214, 196).
        Rect updateLayout = new Rect(left, top, updateRight, updateBottom);
        layoutBottom.add(updateLayout);

        return layoutBottom;
    }


    /**
     * 都道府県ボタンの属性を取得
     * 
     * @param child インスタンス
     * @return 都道府県ボタンの属性
     */
    private PrefecturePoint getPrefectureCategory(View child)
    {
        IHighwayLog.d(TAG, "getPrefectureCategory");

        // The local copy reads whichever array the field points at: mPrefPointsNormal by default,
        // or mPrefPointsWide when the last measurePrefectures round kept it.
        PrefecturePoint[] mPrefPoints = this.mPrefPoints;

        int count = mPrefPoints.length;
        for (int i = 0; i < count; i++)
        {
            // The first entry whose resource id equals the child's id is returned.
            if (mPrefPoints[i].getId() == child.getId())
            {
                return mPrefPoints[i];
            }
        }

        // Returned for any child not in the current array. Its UNKOWN category makes the placement
        // and collision passes skip that child.
        return PrefecturePoint.UNKOWN;
    }

    /**
     * 日本海所属の都道府県ボタンのレイアウトを計算する
     * 
     * @param v ボタンビュー
     * @param prefectureCategory 都道府県属性
     * @param parentLeft 本当の左寄せ座標
     * @param parentTop 本当の上寄せ座標
     * @return 日本海所属の都道府県のレイアウト
     */
    private Rect layoutPrefectureOnSeaOfJapan(View v, PrefecturePoint prefectureCategory,
            int parentLeft, int parentTop)
    {
        // Anchors the bottom-right corner at the scaled point and extends up and left by the
        // layout-param size. With scale 1.0, density 2, map top-left (10, 20) and HOKKAIDO (230,
        // 80), the bottom-right is (470, 180), so a 100 by 60 button spans (370, 120) to (470,
        // 180).
        IHighwayLog.d(TAG, "layoutPrefectureOnSeaOfJapan");

        // 縮尺取得
        double scale = mMapChild.getMapScale();

        // Each offset is truncated to whole pixels by the int cast after multiplying by scale and
        // density.
        int right = parentLeft + (int)(prefectureCategory.getPoint().x * scale * mDip);
        int bottom = parentTop + (int)(prefectureCategory.getPoint().y * scale * mDip);
        int left = right - v.getLayoutParams().width;
        int top = bottom - v.getLayoutParams().height;

        return new Rect(left, top, right, bottom);
    }

    /**
     * 太平洋所属の都道府県ボタンのレイアウトを計算する
     * 
     * @param v ボタンビュー
     * @param prefectureCategory 都道府県属性
     * @param parentLeft 本当の左寄せ座標
     * @param parentTop 本当の上寄せ座標
     * @return 太平洋所属の都道府県のレイアウト
     */
    private Rect layoutPrefectureOnPacificOcean(View v, PrefecturePoint prefectureCategory,
            int parentLeft, int parentTop)
    {
        // Anchors the top-left corner at the scaled point and extends right and down. With scale
        // 1.0, density 2, map top-left (10, 20) and TOUHOKU (246, 140), the top-left is (502,
        // 300), so a 100 by 60 button spans to (602, 360).
        IHighwayLog.d(TAG, "layoutPrefectureOnPacificOcean");

        // 縮尺取得
        double scale = mMapChild.getMapScale();

        int left = parentLeft + (int)(prefectureCategory.getPoint().x * scale * mDip);
        int top = parentTop + (int)(prefectureCategory.getPoint().y * scale * mDip);
        int right = left + v.getLayoutParams().width;
        int bottom = top + v.getLayoutParams().height;

        return new Rect(left, top, right, bottom);
    }
}
