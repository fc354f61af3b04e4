/*
 * ViewFlipper that sizes itself to the first ImageView it receives while keeping that image's
 * aspect ratio. addView records the first ImageView child. onMeasure scales that child's bitmap to
 * fit the space offered, writes the result into its own layout params and measures with exact
 * specs.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class LiveCameraViewFlipper extends ViewFlipper{
	//***************************************************************************
	// 定義.
	//***************************************************************************
    /** デバッグ用.TAGネーム. */
    private static final String TAG = "LiveCameraViewFlipper";   

	//***************************************************************************
	// メンバ変数.
	//***************************************************************************
    /** Camera Image ViewFlipperの子要素*/
	private ImageView mChild = null;

    /**
     * コンストラクタ.<br>
     *
     * @param  context コンテキスト.
     */
	public LiveCameraViewFlipper(Context context) {
		super(context);
	}

    /**
     * コンストラクタ.<br>
     *
     * @param  context コンテキスト.
     * @param  attrs   属性.
     */
	public LiveCameraViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ViewFlipper内にViewを追加し、最初に追加されたImageViewを子要素として保持する<BR>
	 * 
	 * @see android.widget.ViewFlipper#addView(android.view.View, int, android.view.ViewGroup.LayoutParams)
	 */
    @Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the first ImageView added is kept; later children, ImageView or not, leave mChild
        // unchanged.
        obtainChild(child);
    }
    
	/**
	 * 子要素の画像の縦横比を保ったまま、ViewFlipperのサイズを画像に合わせる<BR>
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		IHighwayLog.d(TAG, "onMeasure");

        // The cast assumes the child's drawable is a BitmapDrawable; while there is no drawable,
        // the incoming specs pass through unchanged.
        BitmapDrawable drawable = (BitmapDrawable) mChild.getDrawable();
        if (drawable != null) {
            int myWidth = MeasureSpec.getSize(widthMeasureSpec);
            int myHeight = MeasureSpec.getSize(heightMeasureSpec);
            
            IHighwayLog.d(TAG, "myWidth = " + myWidth + ", myHeight = " + myHeight);

            // Ratios of available size to image size; the smaller one fits the image inside both
            // bounds. For example, 480x800 offered for a 320x240 image gives 1.5 and about 3.33,
            // so the scale is 1.5 and the flipper becomes 480x360.
            double difWidth = (double) myWidth / (double) drawable.getIntrinsicWidth();
            double difHeight = (double) myHeight / (double) drawable.getIntrinsicHeight();

            double scale = Math.min(difWidth, difHeight);

            // The cast to int truncates, so a fractional result loses up to one pixel.
            int w = (int) (drawable.getIntrinsicWidth() * scale);
            int h = (int) (drawable.getIntrinsicHeight() * scale);

            getLayoutParams().width = w;
            getLayoutParams().height = h;

            // EXACTLY specs make the ViewFlipper measure itself and its children to the fitted
            // size rather than to the whole space offered.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            IHighwayLog.d(TAG, "w = " + w + ", h = " + h + ", scale = " + scale);
        }

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
     * 自身の子要素としてImageViewを取得する
     * 
     * @param child
     */
    private void obtainChild(View child) {
        if (mChild == null) {
            if (child instanceof ImageView) {
            	mChild = (ImageView) child;
                return;
            }
        }
    }
}
