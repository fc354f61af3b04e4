/*
 * Lays out a landscape header with a start label, a start name, an end label and an end name,
 * keeping the two names from pushing the row past the offered width. On each measure pass,
 * onMeasure first looks up the four children by id through obtainChildren, then puts each name
 * view back to the text its getInitText returns. It then works out the full one-line width of the
 * row. If that exceeds the offered width, both names get the same capped max width; otherwise they
 * are left unlimited. Only after that does RelativeLayout measure the row as usual.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class SearchResultFromIcLandscapeHeaderLayout extends RelativeLayout {
    private static final String TAG = "CustomRelativLayout";

    /**
     * Cached child views; they stay null until the first onMeasure call looks them up.
     */
    private TextView mStartIcLabelLand = null;
    private TextView mEndIcLabelLand = null;
    private AutoWrapTextView mStartIcTextLand = null;
    private AutoWrapTextView mEndIcTextLand = null;

    public SearchResultFromIcLandscapeHeaderLayout(Context context) {
        super(context);
    }

    public SearchResultFromIcLandscapeHeaderLayout(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchResultFromIcLandscapeHeaderLayout(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        IHighwayLog.d(TAG, "onMeasure");
        obtainChildren();
        int maxSize = 0;
        int w = MeasureSpec.getSize(widthMeasureSpec);
        
        // Each pass starts from the text getInitText returns, not from whatever text the name view
        // holds now, so the widths below are always worked out from that same text.
        if (!mStartIcTextLand.getText().equals(mStartIcTextLand.getInitText())) {
            // 初期の文字列と違うならば
            // もとに戻す
            mStartIcTextLand.setText(mStartIcTextLand.getInitText());
        }
        if (!mEndIcTextLand.getText().equals(mEndIcTextLand.getInitText())) {
            // 初期の文字列と違うならば
            // もとに戻す
            mEndIcTextLand.setText(mEndIcTextLand.getInitText());
        }
        // Width in pixels each name would need on a single line with its own paint, rounded up.
        double startExt 
            = Math.ceil(Layout.getDesiredWidth(mStartIcTextLand.getInitText(), mStartIcTextLand.getPaint()));
        double endExt 
            = Math.ceil(Layout.getDesiredWidth(mEndIcTextLand.getInitText(), mEndIcTextLand.getPaint()));
        IHighwayLog.d(TAG, "Start IC ext = " + startExt);
        // The fixed part of the row: padding, both label widths, and the left and right margins of
        // all four children. RelativeLayout.LayoutParams extends MarginLayoutParams, so these
        // casts hold for children of this layout.
        int tempWidth = getPaddingLeft() + getPaddingRight()
                        + (int)Math.ceil(Layout.getDesiredWidth(mStartIcLabelLand.getText(), mStartIcLabelLand.getPaint()))
                        + ((ViewGroup.MarginLayoutParams)mStartIcLabelLand.getLayoutParams()).leftMargin
                        + ((ViewGroup.MarginLayoutParams)mStartIcLabelLand.getLayoutParams()).rightMargin
                        + ((ViewGroup.MarginLayoutParams)mStartIcTextLand.getLayoutParams()).leftMargin
                        + ((ViewGroup.MarginLayoutParams)mStartIcTextLand.getLayoutParams()).rightMargin
                        + (int)Math.ceil(Layout.getDesiredWidth(mEndIcLabelLand.getText(), mEndIcLabelLand.getPaint()))
                        + ((ViewGroup.MarginLayoutParams)mEndIcLabelLand.getLayoutParams()).leftMargin
                        + ((ViewGroup.MarginLayoutParams)mEndIcLabelLand.getLayoutParams()).rightMargin
                        + ((ViewGroup.MarginLayoutParams)mEndIcTextLand.getLayoutParams()).leftMargin
                        + ((ViewGroup.MarginLayoutParams)mEndIcTextLand.getLayoutParams()).rightMargin;
        int realWidth = tempWidth + (int)startExt + (int)endExt;
        IHighwayLog.d(TAG, "w = " + w + ", tempWidth = " + tempWidth + ", realWidth = " + realWidth);
        // Example: w = 800, tempWidth = 300, startExt = 300, endExt = 300 gives realWidth 900, so
        // each name is capped at floor((800 - 300) / 2) = 250. If tempWidth alone is larger than
        // w, the result is negative.
        if (w < realWidth)  {
            // はみ出す場合は、独自に設定
            maxSize = (int)Math.floor((w - tempWidth) / 2.0);
        } else {
            // はみ出さない場合はレイアウトに委ねる
            maxSize = Integer.MAX_VALUE;
        }
        // Both names get the same cap, so the space left after the fixed part is split evenly
        // between them.
        mStartIcTextLand.setMaxWidth(maxSize);
        mEndIcTextLand.setMaxWidth(maxSize);
        IHighwayLog.d(TAG, "Start\u3000IC, End IC maxSize = " + maxSize);
        // The caps must be set before this call, because RelativeLayout measures the children
        // here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Fills each cached child field only while it is still null, so findViewById runs once per
     * child. The inflated content must contain all four ids, or the fields stay null.
     */
    private void obtainChildren() {
        IHighwayLog.d(TAG, "obtainChildren");
        if (mStartIcLabelLand == null) {
            mStartIcLabelLand =
                (TextView)findViewById(R.id.search_result_start_ic_land);
        }
        if (mEndIcLabelLand == null) {
            mEndIcLabelLand =
                (TextView)findViewById(R.id.search_result_end_ic_land);
        }
        if (mStartIcTextLand == null) {
            mStartIcTextLand =
                (AutoWrapTextView)findViewById(R.id.search_result_start_ic_name_land);
        }
        if (mEndIcTextLand == null) {
            mEndIcTextLand =
                (AutoWrapTextView)findViewById(R.id.search_result_end_ic_name_land);
        }
    }
}
