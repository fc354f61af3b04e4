/*
 * Draws a single line of scrolling ticker text at horizontal position offsetX. startTelop resets
 * offsetX to the screen width and runs task every 100 ms on a single-thread scheduled executor.
 * task moves the text left, restarts it at the view's right edge once it has fully passed the left
 * edge, and asks for a redraw. setText measures the text width that this wrap check uses, and
 * stopTelop shuts down the executor.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * テロップのView
 * 交通情報のテロップ表示を実現するＣｕｓｔｏｍＶｉｅｗ
 *
 */
public class TelopView extends View{

	/** 文字列の表示位置を計算するため保持. */
	private float offsetX = 0;
	/** テキストの幅. */
	private float telopTextWidth = 0;
	/** テキストのペイント. */
	private Paint paint;
	/** テロップのテキスト. */
	private String telopText;
	/** マルチスレッドScheduledExecutorService. */
	private ScheduledExecutorService ses = null;
	/** コンテキスト. */
	private Context mContext = null;



	/**
	 * テロップviewの初期化.
	 * @param context コンテキスト
	 */
	public TelopView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		mContext = context;
		// 文字列の描画定義
        paint = new Paint();
        paint.setAntiAlias( true );
        // The size is 13 scaled by screen density; at density 2.0 this gives 26 px.
        paint.setTextSize(13.0f * (getResources().getDisplayMetrics().density));
        paint.setColor( Color.BLACK );
        // 文字列の領域確保
        this.telopText="";
        telopTextWidth = 0;
        // 表示位置の初期化
        WindowManager windowManager =
        	(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth(); 
        // The text starts at the full screen width, just off to the right.
        offsetX =  screenWidth;
	}
	/**
	 * テロップviewの初期化.
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 */
	public TelopView(Context context,AttributeSet attrs) {
		super(context,attrs);
		setBackgroundColor(Color.WHITE);
		mContext = context;

		// 文字列の描画定義
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setTextSize(13.0f * (getResources().getDisplayMetrics().density));
        paint.setColor(Color.BLACK);
        // 文字列の領域確保
        this.telopText="";
        telopTextWidth = 0;
        // 表示位置の初期化
        WindowManager windowManager =
        	(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth(); 
        offsetX =  screenWidth;
	}

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param attrs AttributeSet
	 * @param defStyle スタイルリソース
	 */
	public TelopView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		setBackgroundColor(Color.WHITE);
		mContext = context;

		// 文字列の描画定義
        paint = new Paint();
        paint.setAntiAlias( true );
        paint.setTextSize(13.0f * (getResources().getDisplayMetrics().density));
        paint.setColor( Color.BLACK );
        // 文字列の領域確保
        this.telopText="";
        telopTextWidth=0;
        // 表示位置の初期化
        WindowManager windowManager =
        	(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth(); 
        offsetX =  screenWidth;
	}

	/**
	 * 描画処理(onDraw).
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// OffsetXの位置に文字列を描画
		canvas.drawText( telopText, offsetX, 
				(16.0f*(this.getResources().getDisplayMetrics().density)), paint );
	}


	/**
	 * テロップを開始する.
	 */
	public void startTelop(){
		WindowManager windowManager =
			(WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth(); 
		// The position is reset, so every call scrolls the text in from the right again.
		offsetX =  screenWidth;
		
		// Any earlier executor is stopped first, so two tasks never move offsetX at the same time.
		stopTelop();
		ses = Executors.newSingleThreadScheduledExecutor();
		// The first step runs at once, and later steps run every 100 ms.
		ses.scheduleAtFixedRate(task, 0, 100, TimeUnit.MILLISECONDS);
	}
	/**
	 * テロップを停止する.
	 */
	public void stopTelop(){
		if(ses != null){
			ses.shutdownNow();
			ses = null;
		}

	}
	/**
	 * テロップがStopするかどうかを戻します.
	 * @return boolean
	 */
	public boolean isStopTerop(){
		if(ses != null){
			// After stopTelop has set ses to null, or before any start, the method returns true.
			return ses.isShutdown();
		}
		return true;
	}

	/**
	 * テロップに表示するテキストを設定します.
	 * @param string 表示したいテキストを設定
	 */
	public void setText(String string){
		telopText = string;
		// The width is measured with the same paint used for drawing; task compares it against
		// offsetX to decide when to wrap.
		telopTextWidth = paint.measureText(telopText);
	}

	/**
	 * テロップの文字列の表示位置を設定するスレッド
	 * 100ミリ秒ごとに文字列の描画位置を左に6.5dp移動させる
	 */
	private final Runnable task = new Runnable(){
		// Each tick moves the text 6.5 scaled by density to the left. At density 2.0 that is 13 px
		// per 100 ms, or 130 px per second. postInvalidate can be called from this executor
		// thread.
		public void run() {

			// 文字列を移動する
			offsetX -= (6.5 * (TelopView.this.getResources().getDisplayMetrics().density));

			// 文字列が左端を通り過ぎた時に、右端から再表示する
			if(  (getLeft() - offsetX) > telopTextWidth ){
				// Wrapping happens once the text's right end is left of the view's left edge. With
				// getLeft() 0 and a text width of 200, this is when offsetX drops below -200, and
				// offsetX is then set to getLeft()+getWidth().
				offsetX = getLeft() + getWidth();
			}

			// 描画要求
			postInvalidate();
		}
	};

}
