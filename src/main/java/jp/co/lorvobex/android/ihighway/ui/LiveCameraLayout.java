/*
 * Arranges a central content view inside a frame: a header holding a title and an upper text above
 * it, a lower text below it, and a column view on each side. addView records each child by its id.
 * onMeasure sizes the text rows from font metrics and the columns from their widest character. It
 * gives the content whatever space remains after margins and measures every child with exact
 * specs. onLayout then centres the content and places the four surrounding views against its edges
 * with a density-scaled margin. Both passes skip their own work until all seven views have been
 * found. The header's title and upper views are looked up once, when the header is added, so they
 * must already be inside it by then.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class LiveCameraLayout extends ViewGroup {

    /**
     * ログ用Tag名
     */
    private static final String TAG = "LiveCameraLayout";

    /**
     * 外枠の横/縦方向の間隔幅(dp)
     */
    private final static int MARGIN_VALUE = 8;

    /**
     * ヘッダ用View
     */
    private View mHeaderChild = null;
    /**
     * タイトル用View
     */
    private View mTitleChild = null;
    /**
     * 上段用View
     */
    private View mTopChild = null;
    /**
     * 下段用View
     */
    private View mBottomChild = null;
    /**
     * 左列用View
     */
    private View mLeftChild = null;
    /**
     * 右列用View
     */
    private View mRightChild = null;
    /**
     * コンテンツ用View
     */
    private View mContentChild = null;

    /**
     * 本ViewGroupを構築します。
     * 
     * @param context
     *            本ViewGroupを利用している Context
     */
    public LiveCameraLayout(Context context) {
        super(context);
    }

    /**
     * 本ViewGroupを構築します。
     * 
     * <p>
     * このコンストラクタは、XMLで定義したViewをインフレートする際に使用されます。
     * </p>
     * 
     * @param context
     *            本ViewGroupを利用している Context
     * @param attrs
     *            ViewGroupに設定された XML 属性セット
     */
    public LiveCameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 本ViewGroupを構築します。
     * 
     * @param context
     *            本ViewGroupを利用している Context
     * @param attrs
     *            ViewGroupに設定された XML 属性セット
     * @param defStyle
     *            デフォルトのStyle
     */
    public LiveCameraLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        // The child is attached first and then classified by obtainChild. ViewGroup's other
        // addView overloads and XML inflation route through this method, so every child added to
        // the group reaches obtainChild.
        super.addView(child, index, params);

        // パラメータ分析のため、子Viewを親メンバに保持
        obtainChild(child);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        IHighwayLog.d(TAG, "onLayout");

        // 子Viewが無ければ、何もせずに終わる
        if (!hasChildren()) {
            // If any of the seven views is missing, no child is positioned at all.
            return;
        }

        // 本ViewGroupの配置範囲
        int myWidthStart = 0;
        // Horizontal bounds are relative (0 to r - l), while the vertical bounds keep t and b as
        // passed in.
        int myWidthEnd = r - l;
        int myHeightStart = t;
        int myHeightEnd = b;

        // コンテンツ配置の中心座標を求める
        int sidelessWidth = myWidthEnd - mRightChild.getLayoutParams().width - myWidthStart
                + mLeftChild.getLayoutParams().width;
        // With myWidthStart at 0, sidelessWidth equals width minus the right column width plus the
        // left column width. For width 1080 with both columns 40, it is 1080 - 40 + 40 = 1080, so
        // centerX is 540.
        int centerX = sidelessWidth / 2;

        int topLessHeight = myHeightEnd - mBottomChild.getLayoutParams().height - myHeightStart
                + mHeaderChild.getLayoutParams().height;
        // Example: with t 0, b 1800, bottom 50 and header 100, the sum is 1800 - 50 - 0 + 100 =
        // 1850, giving centerY 925.
        int centerY = topLessHeight / 2;

        int contentWidth = mContentChild.getLayoutParams().width;
        int contentHeight = mContentChild.getLayoutParams().height;

        // The content extends half its width on each side of the centre, using integer halves. A
        // width of 901 gives 90 to 990 around centre 540, so an odd size loses one pixel.
        int contentStartX = centerX - (contentWidth / 2);
        int contentEndX = centerX + (contentWidth / 2);
        int contentStartY = centerY - (contentHeight / 2);
        int contentEndY = centerY + (contentHeight / 2);

        // コンテンツ配置とマージンの取得
        mContentChild.layout(contentStartX, contentStartY, contentEndX, contentEndY);

        // The header spans the full width and ends one margin above the content's top, using the
        // height onMeasure stored in its LayoutParams.
        int MY_MARGIN_VALUE = getMargin(MARGIN_VALUE);
        // 内枠の4辺に対して、マージン値を考慮しつつ、各Viewを配置する。
        mHeaderChild.layout(myWidthStart, contentStartY - MY_MARGIN_VALUE - mHeaderChild.getLayoutParams().height,
                myWidthEnd, contentStartY - MY_MARGIN_VALUE);
        // The bottom view spans the full width and starts one margin below the content's bottom
        // edge.
        mBottomChild.layout(myWidthStart, contentEndY + MY_MARGIN_VALUE, myWidthEnd, contentEndY + MY_MARGIN_VALUE
                + mBottomChild.getLayoutParams().height);
        // The side columns share the content's vertical extent and sit one margin outside its left
        // or right edge.
        mLeftChild.layout(contentStartX - MY_MARGIN_VALUE - mLeftChild.getLayoutParams().width, contentStartY,
                contentStartX - MY_MARGIN_VALUE, contentEndY);
        mRightChild.layout(contentEndX + MY_MARGIN_VALUE, contentStartY, contentEndX + MY_MARGIN_VALUE
                + mRightChild.getLayoutParams().width, contentEndY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IHighwayLog.d(TAG, "onMeasure");

        // 子Viewが無ければ、何もせずに終わる
        if (!hasChildren()) {
            // With children missing, the view's default measurement sets this group's size and no
            // child is measured.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 本ViewGroupのサイズ取得
        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Only the sizes are taken; the spec modes are not consulted, so AT_MOST is treated like
        // EXACTLY.
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);

        // TextViewが表示されていれば、高さを算定
        int titleHeight = (mTitleChild.getVisibility() == View.VISIBLE) ? getTextViewHeight(mTitleChild) : 0;
        // A hidden row counts as 0. A visible one gets its font line height, which is also 0 when
        // the view is not a TextView or its text is empty.
        int topHeight = (mTopChild.getVisibility() == View.VISIBLE) ? getTextViewHeight(mTopChild) : 0;
        int bottomHeight = (mBottomChild.getVisibility() == View.VISIBLE) ? getTextViewHeight(mBottomChild) : 0;

        // TextViewが表示されていれば、幅を算定
        int leftWidth = (mLeftChild.getVisibility() == View.VISIBLE) ? getTextViewWidth(mLeftChild) : 0;
        // A column's width is the width of its widest single glyph, not of the whole string.
        int rightWidth = (mRightChild.getVisibility() == View.VISIBLE) ? getTextViewWidth(mRightChild) : 0;

        // 算定されたサイズを再設定
        int headerHeight;
        // Sizes are written back into the children's LayoutParams because onLayout reads them from
        // there. onLayout therefore relies on this pass having run first. The header's height is
        // the title height plus the upper text height.
        mTitleChild.getLayoutParams().height = titleHeight;
        mTopChild.getLayoutParams().height = topHeight;
        headerHeight = mHeaderChild.getLayoutParams().height = titleHeight + topHeight;
        // The header gets the parent's width spec unchanged and an exact height.
        mHeaderChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));

        mBottomChild.getLayoutParams().height = bottomHeight;
        mBottomChild.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(bottomHeight, MeasureSpec.EXACTLY));

        mLeftChild.getLayoutParams().width = leftWidth;
        // The new widths are stored now; the columns are measured exactly only after the content,
        // so they can take its height.
        mLeftChild.requestLayout();

        mRightChild.getLayoutParams().width = rightWidth;
        mRightChild.requestLayout();

        IHighwayLog.d(TAG, "myWidth = " + myWidth + ", myHeight = " + myHeight);
        IHighwayLog.d(TAG, "titleChildHeight = " + titleHeight);
        IHighwayLog.d(TAG, "topChildHeight = " + topHeight + ", bottomChildHeight = " + bottomHeight);
        IHighwayLog.d(TAG, "leftChildWidth = " + leftWidth + ", rightChildWidth = " + rightWidth);

        // 全ての枠の4辺とその枠内のコンテンツの間に間隔を設けるため、マージンを加味し、
        // そこから段/列毎の高さ/幅を引いた、コンテンツ領域部分の高さ/幅を計算する。
        int MY_MARGIN_VALUE = getMargin(MARGIN_VALUE);
        // The content gets what the margins, rows and columns leave. Example at density 2 (margin
        // 16): 1080 - 32 - 40 - 40 = 968 wide, and 1800 - 32 - 50 - 50 - 50 = 1618 high.
        int contentWidth = myWidth - (MY_MARGIN_VALUE * 2) - leftWidth - rightWidth;
        int contentHeight = myHeight - (MY_MARGIN_VALUE * 2) - titleHeight - topHeight - bottomHeight;

        IHighwayLog.d(TAG, "contentWidth = " + contentWidth + ", contentHeight = " + contentHeight);

        // 算定されたサイズを再設定
        mContentChild.getLayoutParams().width = contentWidth;
        mContentChild.getLayoutParams().height = contentHeight;
        // The content size is also stored in its LayoutParams, since onLayout centres the content
        // using those values rather than its measured size.
        mContentChild.requestLayout();

        int contentWidthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        mContentChild.measure(contentWidthSpec, contentHeightSpec);

        // Under exact specs this is normally contentHeight, so both columns end up as tall as the
        // content.
        int sideHeight = mContentChild.getMeasuredHeight();

        mLeftChild.measure(MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sideHeight, MeasureSpec.EXACTLY));
        mRightChild.measure(MeasureSpec.makeMeasureSpec(rightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(sideHeight, MeasureSpec.EXACTLY));

        // The view's default measurement records this group's own size from the incoming specs;
        // the child measurements made above are kept.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 子Viewパラメータの解析と格納を行います。
     * 
     * @param child
     *            解析するView
     */
    private void obtainChild(View child) {
        // Children are matched by id. Unknown ids are ignored, and a later child with the same id
        // replaces the earlier reference.
        switch (child.getId()) {
        case R.id.content_header:
            mHeaderChild = child;

            // Only a ViewGroup header is searched, and only its direct children present at this
            // moment.
            if (child instanceof ViewGroup) {
                ViewGroup header = (ViewGroup) child;

                int headerCount = header.getChildCount();

                for (int i = 0; i < headerCount; i++) {
                    View headerSubChild = header.getChildAt(i);

                    switch (headerSubChild.getId()) {
                    case R.id.highway_place:
                        mTitleChild = headerSubChild;
                        break;
                    case R.id.highway_directionup:
                        mTopChild = headerSubChild;
                        break;
                    }
                }
            }

            break;
        case R.id.highway_directiondown:
            mBottomChild = child;
            break;
        case R.id.highway_directionup_land:
            mLeftChild = child;
            break;
        case R.id.highway_directiondown_land:
            mRightChild = child;
            break;
        case R.id.flipper:
            mContentChild = child;
            break;
        default:
            break;
        }
    }

    /**
     * 子Viewパラメータの妥当性の判定を行います。
     * <p>妥当性の条件は以下です。</p>
     * <ul>
     * <li>mHeaderChild != null</li>
     * <li>mTitleChild != null</li>
     * <li>mTopChild != null</li>
     * <li>mBottomChild != null</li>
     * <li>mLeftChild != null</li>
     * <li>mRightChild != null</li>
     * <li>mContentChild != null</li>
     * </ul>
     * 
     * @return 妥当である場合は true、そうでない場合は false
     */
    private boolean hasChildren() {
        // Both layout passes dereference all seven views, so each one must have been found.
        return (mHeaderChild != null && mTitleChild != null && mTopChild != null && mBottomChild != null
                && mLeftChild != null && mRightChild != null && mContentChild != null);
    }

    /**
     * 1文字が占有する幅を計算し、View内で最大となる値を取得します。
     * 
     * @param view
     *            幅を計測するView
     * @return 文字占有幅の最大値 or TextViewでない・文字が空の場合は0
     */
    private int getTextViewWidth(View view) {
        int result = 0;

        if (!(view instanceof TextView)) {
            return result;
        }

        TextView target = (TextView) view;

        // The text is used only to detect emptiness and to iterate its characters.
        String targetStr = target.getText().toString();

        if (targetStr == null || targetStr.length() <= 0) {
            return result;
        }

        // Each character is measured on its own and the largest width, truncated to int, is kept.
        // For "Wi", the width of 'W' wins.
        for (char ch : targetStr.toCharArray()) {
            int oneTextWidth = (int) target.getPaint().measureText(String.valueOf(ch));
            if (oneTextWidth > result) {
                result = oneTextWidth;
            }
        }

        return result;
    }

    /**
     * フォントメトリクスから文字の高さを取得します。
     * 
     * @param view
     *            高さを計測するView
     * @return 文字の高さ or TextViewでない・文字が空の場合は0
     */
    private int getTextViewHeight(View view) {
        int result = 0;

        if (!(view instanceof TextView)) {
            return result;
        }

        TextView target = (TextView) view;

        String targetStr = target.getText().toString();

        if (targetStr == null || targetStr.length() <= 0) {
            return result;
        }

        // Font metrics top is negative, so bottom - top gives the full line height. For example,
        // top -30.5 and bottom 8.0 give 38 after truncation.
        result = (int) (target.getPaint().getFontMetrics().bottom - target.getPaint().getFontMetrics().top);

        return result;
    }

    /**
     * value比で空間上の縦横間隔を取得します。
     * <p>
     * ContextがActivityである場合のみ画面密度を掛けた値を返し、それ以外は value をそのまま返します。
     * </P>
     * 
     * @param value
     *            間隔幅(dp)
     * @return 画面密度に従った、縦横の間隔幅
     */
    private int getMargin(int value) {
        int result = 0;

        float density = 1.0f;

        // The display density is read only when the context is an Activity. Otherwise density
        // stays 1, so the dp value is returned unscaled as pixels.
        if (getContext() instanceof Activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
        }

        // The product is truncated: 8 dp at density 1.5 gives 12, and at 2.625 gives 21.
        result = (int) (value * density);

        return result;
    }
}
