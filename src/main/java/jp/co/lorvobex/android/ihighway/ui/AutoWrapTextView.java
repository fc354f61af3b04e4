/*
 * Wraps the view's text to its width by adding line breaks to the displayed text itself. setText
 * records the text last passed in, and each onLayout sets that recorded text again with
 * CustomInputFilter installed. The filter measures the text with the current paint and width and
 * returns a copy with '\n' added wherever a line would overflow. The filter is removed right
 * after, so text set from elsewhere shows unwrapped until the next layout pass wraps it.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * TextViewを拡張した独自クラス
 * TextViewの幅によって、TextViewに設定されているテキストが表示しきれない場合にテキストの折り返しを行う。
 *
 */
public class AutoWrapTextView extends TextView {
    /** デバグログ用のタグ */
    private static final String TAG = "CustomTextView";
    
    /** setTextメソッド内で保持するテキスト */
    private CharSequence mInitText;
    
    /** CustomInputFilterクラス */
    private InputFilter[] mInputFilters = null;
    
    /**
     * コンストラクタ
     * @param context viewに対するContext(getApplicationContext()など)
     */
    public AutoWrapTextView(Context context) {
        super(context);
        // Each constructor builds the same one-element filter array, so onLayout can install it
        // without allocating.
        mInputFilters = new InputFilter[1];
        mInputFilters[0] = new CustomInputFilter(this);
    }
    
    /**
     * コンストラクタ
     * @param context viewに対するContext(getApplicationContext()など)
     * @param attrs xmlで設定された要素に対する属性
     */
    public AutoWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInputFilters = new InputFilter[1];
        mInputFilters[0] = new CustomInputFilter(this);
    }
    
    /**
     * コンストラクタ
     * @param context viewに対するContext(getApplicationContext()など)
     * @param attrs xmlで設定された要素に対する属性
     * @param defStyle xmlに設定されていないviewの属性のデフォルト値を含んだstyleへのリソースID
     */
    public AutoWrapTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInputFilters = new InputFilter[1];
        mInputFilters[0] = new CustomInputFilter(this);
    }
    
    /* (non-Javadoc)
     * @see android.widget.TextView#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        IHighwayLog.d(TAG, "onLayout");
        // Installs the wrapping filter for the setText call below only; TextView runs its
        // installed filters over text passed to setText.
        setFilters(mInputFilters);
        // Sets the recorded text again, not the wrapped result. The setText override stores the
        // argument it receives, which is the text before filtering, so each layout wraps from
        // scratch for the current width instead of adding breaks to breaks already inserted.
        setText(mInitText);
        // An empty array removes the filter, so setText calls made between layouts are not
        // wrapped.
        setFilters(new InputFilter[0]);
        
        super.onLayout(changed, left, top, right, bottom);
    }
    
    /* (non-Javadoc)
     * @see android.widget.TextView#setText(java.lang.CharSequence, android.widget.TextView.BufferType)
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        mInitText = text;
    }
    
    /**
     * setTextで設定されたCharSequenceを取得する。
     * @return setTextで設定されたCharSequence
     */
    public CharSequence getInitText() {
        return mInitText;
    }
    
    /**
     * CustomInputFilter
     * テキストの折り返し処理を行う。テキストの1文字ごとに幅と改行をチェックする。
     * 選択された文字までの幅が TextView の幅を超えているかどうかをチェックし、超えていた場合は改行を挿入する。
     */
    private class CustomInputFilter implements InputFilter {
        
        /** フィルタ対象のTextView */
        private TextView mTextView = null;
        
        /**
         * コンストラクタ
         * @param textView フィルタ対象のTextView
         */
        public CustomInputFilter(TextView textView) {
            mTextView = textView;
        }
        
        /* (non-Javadoc)
         * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            IHighwayLog.d(TAG, "filter");
            // The paint carries the current font size and typeface used for measuring; the usable
            // width excludes compound padding on both sides.
            TextPaint paint = mTextView.getPaint();
            // TextViewの幅(パディングを除く)を取得
            int width = mTextView.getWidth()
                            - mTextView.getCompoundPaddingLeft()
                            - mTextView.getCompoundPaddingRight();
            
            SpannableStringBuilder b;
            b = new SpannableStringBuilder();
            
            // 1文字ずつ見ていって TextView の幅を超える寸前で改行を挟む。
            int dup_start = start;
            int i;
            // dup_start marks the first character not yet appended to b, and each pass measures
            // the run from dup_start through character i.
            for (i = start; i < end; i++) {
                // Example: with a width of 100 and characters 30 wide, "abcd" measures 30, 60, 90,
                // then 120 at i = 3. That appends "abc" and a newline and moves dup_start to 3,
                // and the tail "d" is added after the loop, giving "abc\nd".
                if (Layout.getDesiredWidth(source, dup_start, i + 1, paint) > width) {
                    b.append(source.subSequence(dup_start, i));
                    b.append("\n");
                    // The character that overflowed starts the next line.
                    dup_start = i;
                }
                else if (source.charAt(i) == '\n') {
                    // 元からある改行で途切れている場合、その文字列の位置(長さ)をセットする。
                    b.append(source.subSequence(dup_start, i));
                    // The existing newline is not appended here; moving dup_start onto it makes it
                    // the first character of the next run, so it reaches b with that run and
                    // measurement restarts at the break.
                    dup_start = i;
                }
            }
            
            // これまでに足されていない文字列があれば最後に追加する。
            if (dup_start < end) {
                b.append(source.subSequence(dup_start, end));
            }
            
            // A non-null return replaces source[start, end) with b; dest and its range are not
            // consulted.
            return b;
        }
    }
}
