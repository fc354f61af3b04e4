/*
 * Scales a TextView's font so its longest line and all of its explicit lines fit the padded
 * content box. The size captured on window attach is restored at the start of each layout pass,
 * then resizeText measures the text and hands off to shrinkText or expandText. Those recurse one
 * pixel at a time, re-measuring through getPaint after each setTextSize. Lines are counted and
 * split only at the system line separator, not at soft wraps.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class AutoFontResizeTextView extends TextView {

	private static final String TAG = "AutoFontResizeTextView";
	// テキストサイズの最小サイズ
	private static final float TEXT_SIZE_MIN_LIMIT = 0.0F;
	
	private float mInitTextSize = 0.0F;
	
	public AutoFontResizeTextView(Context context) {
		super(context);
	}
	
	public AutoFontResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoFontResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// getTextSize returns pixels; this is the baseline that every layout pass resets to before
		// fitting.
		mInitTextSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		
		IHighwayLog.d(TAG, "onLayout (" + left + ", " + top + ", " + right + ", " + bottom + ")");
		
		// The content width is the view width minus the horizontal padding, e.g. left 0, right 200
		// and 10 px padding on each side give 180.
		int width = right  - getPaddingRight()  - (left + getPaddingLeft());
		int height = bottom - getPaddingBottom() - (top  + getPaddingTop());
		
		// The one-argument setTextSize takes its value as scaled pixels.
		setTextSize(mInitTextSize);
		resizeText(width, height, getText().toString());
	}
	
	private void resizeText(int width, int height, String text) {
		IHighwayLog.d(TAG, "resizeText");
		
		if(text == null || text.length() == 0) {
			return;
		}
		
		TextPaint textPaint = getPaint();
		
        float longerSentWidth = textPaint.measureText(getLongerSentence(text));
        // Ascent is negative, so descent minus ascent is the full height of one line.
        float textHeight = textPaint.getFontMetrics().descent -
                           textPaint.getFontMetrics().ascent;
        int LineCountByLineSeparator = getLineCountByLineSeparator(text);
        
        // 縮小条件
        if(longerSentWidth > width || (textHeight * LineCountByLineSeparator) > height) {
        	shrinkText(width, height, text);
        } else {
        	expandText(width, height, text);
        }
	}
	
	private void shrinkText(int width, int height, String text) {
		TextPaint textPaint = getPaint();
		
        float longerSentWidth = textPaint.measureText(getLongerSentence(text));
        float textHeight = textPaint.getFontMetrics().descent -
                           textPaint.getFontMetrics().ascent;
        int LineCountByLineSeparator = getLineCountByLineSeparator(text);
        
        // 条件を満たさない場合
        if(longerSentWidth <= width && (textHeight * LineCountByLineSeparator) <= height) {
            return;
        }
		
		// Each step removes 1 px, e.g. 24 px text needing 20 px goes 23, 22, 21, 20 across four
		// recursive calls.
		float textSize = getTextSize() - 1;
		if(textSize > TEXT_SIZE_MIN_LIMIT) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		} else {
			return;
		}
		//再帰的に収縮処理を行う、収縮が不要になったら再帰は終了する
		shrinkText(width, height, text);
	}

	private void expandText(int width, int height, String text) {
		IHighwayLog.d(TAG, "expandText");
		
		TextPaint textPaint = getPaint();
		
        float longerSentWidth = textPaint.measureText(getLongerSentence(text));
        float textHeight = textPaint.getFontMetrics().descent -
                           textPaint.getFontMetrics().ascent;
        int LineCountByLineSeparator = getLineCountByLineSeparator(text);
        
        // 条件を満たさない場合
        if(longerSentWidth >= width || (textHeight * LineCountByLineSeparator) >= height) {
            return;
        }
        
		float textSize = getTextSize() + 1;
		// A copy of the paint tests the next size without changing the view, so the view only
		// grows to a size that is known to fit.
		TextPaint nextPaint = new TextPaint(textPaint);
		nextPaint.setTextSize(textSize);
		
		longerSentWidth = nextPaint.measureText(getLongerSentence(text));
        textHeight = nextPaint.getFontMetrics().descent -
                     nextPaint.getFontMetrics().ascent;
        
        // 条件を満たさない場合は再帰的に拡張処理は行わない
		if(longerSentWidth >= width || (textHeight * LineCountByLineSeparator) >= height) {
            return;
        }
		
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		IHighwayLog.d(TAG, "expandText size = " + textSize + ", text = " + text);
		
		//再帰的に拡張処理を行う、拡張が不要になったら再帰は終了する
		expandText(width, height, text);
	}
	
	// ラインセパレータによって区切られたテキストの行数を得る。
	private int getLineCountByLineSeparator(String text) {
		// テキストの行数
		int textLineCount = 0;
        if(text != null) {
	        // The separator is compiled as a regex, and the count is matches plus one, e.g.
	        // "A\nB\nC" gives 3 where the separator is "\n"; null gives 0.
	        Pattern pattern = Pattern.compile( System.getProperty("line.separator") );
	        Matcher matcher = pattern.matcher(text);
			textLineCount = 1;
	        while(matcher.find()) {
	        	textLineCount++;
	        }
	        return textLineCount;
		} else {
			return 0;
		}
	}
	
	// ラインセパレータによって区切られた文章のうち、一番長い文章を得る。
	private String getLongerSentence(String text) {
        String longerSentence = "";
        if(text != null) {
	        String[] textArray = text.split(System.getProperty("line.separator"));
	        for(String textInRow : textArray) {
	        	// The longest line is chosen by character count, not by measured width, and on
	        	// ties the earlier line wins.
	        	if(longerSentence.length() < textInRow.length()) {
		        	longerSentence = textInRow;
	        	}
	        }
        }
        
        return longerSentence;
	}
}
