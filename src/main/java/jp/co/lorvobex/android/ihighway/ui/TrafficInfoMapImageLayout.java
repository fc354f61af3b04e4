/*
 * Sizes the layout around the first ImageView added to it, so the image keeps its aspect ratio
 * while growing as large as the offered space allows. Each addView records that child, and
 * onMeasure reads its drawable, picks the smaller of the width and height scale factors, writes
 * the scaled size into this layout's params and measures with exact specs of that size. The chosen
 * factor stays in mScale for getMapScale.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * －Ｃｌａｓｓ概要－ <br>
 * 地図画像をImageViewに設定しているLayout.<br>
 * １画面内で最大まで画面拡張するが、<br>
 * 画像の縦横比が変わらないように<br>
 * このレイアウトの幅と高さを画像に合わせて調整する。<br>
 */
public class TrafficInfoMapImageLayout extends RelativeLayout {
	/** ログ出力用Ｔａｇ */
	private static final String TAG = "TrafficInfoMapImageLayout";

	/** 内部に保持するImageView。 */
	private ImageView mChild = null;

	/**
	 * スケール保持。
	 * 画面サイズに合わせて最適化されたスケールを保持。
	 */
	private double mScale = 0d;
	/**
	 * コンストラクタ。
	 * @param context アプリケーション情報。
	 */
	public TrafficInfoMapImageLayout(Context context) {
		super(context);
	}

	/**
	 * コンストラクタ。
	 * @param context アプリケーション情報。
	 * @param attrs 属性情報。
	 */
	public TrafficInfoMapImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * コンストラクタ。
	 * @param context アプリケーション情報。
	 * @param attrs 属性情報。
	 * @param defStyle デフォルトのスタイル情報。
	 */
	public TrafficInfoMapImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Viewを配置。
	 * Layoutに対してViewを配置する際にImageViewを保持する。
	 * @param child Layoutの子View。
	 * @param index 格納インデックス。
	 * @param params 格納パラメータ。
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// Runs after super so the child is already attached; the other ViewGroup addView overloads
		// delegate here, so children inflated from XML are recorded too.
		obtainChild(child);
	}

	/**
	 * Viewの大きさを決定する。
	 * 画像の比率を保ったまま、指定されたサイズ内に収まる最大のサイズとする。
	 * @param widthMeasureSpec 幅サイズ指定。
	 * @param heightMeasureSpec 高さサイズ指定。
	 */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        BitmapDrawable drawable = (BitmapDrawable) mChild.getDrawable();
        if (drawable != null) {
            double scaledWidth, scaledHeight;

            // 指定されたサイズを取得。
            int myWidth = MeasureSpec.getSize(widthMeasureSpec);
            int myHeight = MeasureSpec.getSize(heightMeasureSpec);
            IHighwayLog.d(TAG, "myWidth = " + myWidth + ", myHeight = " + myHeight);

            // スケールサイズを算出。
            // 画面サイズを基準にどのくらい描画サイズを拡張するかを算出。
            double scaleToFitWidth = myWidth / (double) drawable.getIntrinsicWidth();
            double scaleToFitHeight = myHeight / (double) drawable.getIntrinsicHeight();
            // The smaller factor wins so both sides fit: a 540x900 image in 1080x1500 gives 2.0
            // and about 1.667, so 1.667 is kept and the result is 900x1500.
            if (scaleToFitWidth < scaleToFitHeight) {
                mScale = scaleToFitWidth;
            } else {
                mScale = scaleToFitHeight;
            }

            scaledWidth = (drawable.getIntrinsicWidth() * mScale);
            scaledHeight = (drawable.getIntrinsicHeight() * mScale);

            // このLayoutの幅と高さを設定。
            getLayoutParams().width = (int) scaledWidth;
            getLayoutParams().height = (int) scaledHeight;

            // 算出したサイズで幅と高さの指定を再設定する
            widthMeasureSpec = MeasureSpec.makeMeasureSpec( (int) scaledWidth, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec( (int) scaledHeight, MeasureSpec.EXACTLY);

            IHighwayLog.d(TAG, "w = " + (int) scaledWidth + ", h = " + (int) scaledHeight + ", scale = " + mScale);
        }
        // With no drawable the original specs pass through unchanged and mScale keeps its previous
        // value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 内部に格納されるSubView。
     * このLayoutクラスでは、ImageViewのみをサポートする。<br>
     * 指定時はmChildに保持する（１つに限り）<br>
     * @param child サブView格納
     */
    private void obtainChild(View child) {
    	// Only the first ImageView is kept; later ImageViews and other views are attached but play
    	// no part in sizing.
    	if(mChild == null && (child instanceof ImageView)) {
            mChild = (ImageView)child;
        }
    }

    /**
     * 合わせ込まれたスケールを取得。
     * @return スケール値。
     */
	public double getMapScale() {
		// Reads 0 until a measure pass with a drawable has run.
		return mScale;
	}
}
