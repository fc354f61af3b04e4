/*
 * Lays out children left to right in rows and wraps to a new row when the next child would not fit
 * the width. Before each measure pass, applyAutoWrapRule clears every child's RelativeLayout rules
 * and margins and sets new ones. Each child is placed right of the previous one or below the first
 * child of the current row. The widths it compares are the measured sizes from the previous pass,
 * because super.onMeasure runs only after the rules are set.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class AutoWrapRelativeLayout extends RelativeLayout {
	
	private static final String TAG = "AutoWrapRelativeLayout";
	
	// マージンデフォルト値
	private static final int MARGIN_VALUE = 8;
	
	public AutoWrapRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoWrapRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoWrapRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		IHighwayLog.d(TAG, "onMeasure");
		
		// Asks for another layout pass if none is pending, so rules changed during this measure
		// are laid out again.
		if (!isLayoutRequested()) {
			requestLayout();
		}
		
		applyAutoWrapRule(widthMeasureSpec, heightMeasureSpec);
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	
		IHighwayLog.d(TAG, "onLayout");
		
		super.onLayout(changed, l, t, r, b);
	}
	
	// ルールの適用関数
	private void applyAutoWrapRule(int widthSpec, int heightSpec) {
		IHighwayLog.d(TAG, "applyAutoWrapRule");
		
        int childCount = getChildCount();
        if(childCount > 0) {
	    	// ルールの適用
	        RelativeLayout.LayoutParams layoutParams = null;
	    	
	        //AutoWrapRelativeLayoutの幅のサイズ
	        int maxWidth = MeasureSpec.getSize(widthSpec);
			
			// 初期の親子関係
	        View parentView = getChildAt(0);
	        // beforView is the previous child, which the next child sits beside; parentView is the
	        // first child of the current row, which a wrapped child sits below.
	        View beforView = getChildAt(0);
	        
	        //現在の行の先頭Viewからの累算幅
	        int rowWidth = parentView.getMeasuredWidth();
	        
	        //マージンサイズ
	        int margin = getMargin(MARGIN_VALUE);
	        
	        // Child 0 gets no rules and stays wherever its own params put it.
	        for(int i = 1; i < childCount; i++) {
	        	//次のViewを獲得する
	        	View nextView = getChildAt(i);
	        	//Viewのmarginまで含めた幅を獲得する
	        	int nextWidthPlusMargin = nextView.getMeasuredWidth() + margin;
	        	
				// レイアウトパラメータを獲得
				layoutParams = (LayoutParams)nextView.getLayoutParams();
				// ルール初期化
				removeAllRules(layoutParams);
				// Margins are reset because a child can switch between a row and a wrap, which
				// need leftMargin and topMargin respectively.
				layoutParams.setMargins(0, 0, 0, 0);
				
				//累算した幅を確認する
				rowWidth += nextWidthPlusMargin;
				// Strictly less is required, e.g. maxWidth 300, margin 16 and three 100 px
				// children give 216, which stays on the row, then 332, which wraps under child 0.
				if(maxWidth > rowWidth) {
				
		        	//右側に寄せる
					layoutParams.addRule(ALIGN_TOP, beforView.getId());
		        	layoutParams.addRule(RIGHT_OF, beforView.getId());
		        	
		        	//離す
		        	layoutParams.leftMargin = margin;
					
				} else {
					// Rules refer to view IDs, so the placement depends on children having
					// distinct IDs.
					layoutParams.addRule(BELOW, parentView.getId());
					layoutParams.addRule(ALIGN_LEFT, parentView.getId());
					
					//離す
					layoutParams.topMargin = margin;
					
					//累算した幅を初期化する
					rowWidth = nextView.getMeasuredWidth();
					
					// 親子関係の付け替え
					parentView = nextView;
				}
				
				beforView = nextView;
	        }
        }
    }
    
	// すべてのRuleを解除
    private void removeAllRules(LayoutParams layoutParams) {
    	
		IHighwayLog.d(TAG, "removeAllRules");
		
		// ルールを解除する
		int[] rules = layoutParams.getRules();
	    int j = rules.length;
	    for (int i = 0; i < j; i++)
	    {
			// Setting each nonzero rule slot to 0 keeps an old RIGHT_OF from combining with a new
			// BELOW.
			if(rules[i] != 0){
				rules[i] = 0;
			}
	    }
	}
    
    //Marginの取得
    private int getMargin(int value){
		
		// Outside an Activity context the density stays 1, so the value is treated as pixels.
		float margin = 1.0F;
		if (getContext() instanceof Activity) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			margin = metrics.density;
		}
		
		//dp→px
		return (int) (value * margin);
    }
}
