/*
 * Builds the help menu at runtime as six clickable text rows, each followed by a divider, and
 * routes a tap on a row to its screen. The row labels in mList double as routing keys: onClick
 * compares the tapped row's text with the entries at the POSITION_ indices. Two rows open native
 * screens and three open WebViewActivity with a page URL, all through the hosting
 * ParentTabActivity with the target's title attached; the contact row instead opens its URL with
 * ACTION_VIEW. On each resume the title this screen was launched with is broadcast as a
 * TITLE_CHANGE intent.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * ヘルプ画面のアクティビティ
 *
 */
public class HelpActivity extends Activity implements View.OnClickListener {
    
    /** デバグログ用のタグ */
    private static final String TAG = "HelpActivity";
    
    /** アプリ情報の設定リストの位置 */
    private static final int POSITION_APP_INFO = 0;
    
    /** 使い方説明の設定リストの位置 */
    private static final int POSITION_USE_INFO = 1;
    
    /** 注意事項の設定リストの位置 */
    private static final int POSITION_ATTENTION = 2;
    
    /** よくある質問の設定リストの位置 */
    private static final int POSITION_QUESTION = 3;
    
    /** プライバシーポリシーの設定リストの位置 */
    private static final int POSITION_PRIVACY_POLICY = 4;
    
    /** お問合せの設定リストの位置 */
    private static final int POSITION_CONTACT = 5;
    
    /** メニューを保持するためのタイトル */
    private String mTopTitle = null;
    
    /** ヘルプ画面のメニューリスト */
    private ArrayList<String> mList = null;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        
        Intent intent = getIntent();
        // Title handed over by the screen that started this one; it stays null if the extra is
        // absent, and onResume broadcasts it as is.
        mTopTitle = intent.getStringExtra("tab_title_set_name");
        
        setContentView(R.layout.help_top);
        
        TextView confirmationTextView;
        confirmationTextView = (TextView)findViewById(R.id.help_confirmation);
        confirmationTextView.setText(R.string.help_msg_confirmation);
        confirmationTextView.setEnabled(true);
        
        // The order of these adds must match the POSITION_ constants, since onClick looks up each
        // label by that index.
        mList = new ArrayList<String>();
        mList.add(getString(R.string.help_title_app_info));
        mList.add(getString(R.string.help_title_use_info));
        mList.add(getString(R.string.help_title_attention));
        mList.add(getString(R.string.help_title_question));
        mList.add(getString(R.string.help_title_privacy_policy));
        mList.add(getString(R.string.help_title_reference));
        
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final float scale = displayMetrics.density;
        // The cast applies to scale before the multiply, so the density is truncated to an integer
        // first. At density 1.5 the margin is 1 * 2 = 2 px and the paddings are 10 and 15 px; at
        // 3.0 they are 6, 30 and 45 px.
        int marginValue = (int)scale * 2;
        int paddingWidth = (int)scale * 10;
        int paddingHeight = (int)scale * 15;
        
        LinearLayout linearLayout = null;
        linearLayout = (LinearLayout)findViewById(R.id.help_linear_layout);
        int mListSize = mList.size();
        for (int i = 0; i < mListSize; i++) {
            TextView textView;
            textView = new TextView(this);
            textView.setText(mList.get(i));
            textView.setTextColor(Color.BLACK);
            // Rows fill the layout's width and grow in height to fit their text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(marginValue, marginValue, marginValue, marginValue);         
            textView.setLayoutParams(params);
            textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            textView.setPadding(paddingWidth, paddingHeight, paddingWidth, paddingHeight);
            // 縦方向の中央揃え & 左揃え
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list));
            // The size is in scaled pixels, so it follows the user's font size setting as well as
            // density.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Rows can be tapped and can also be reached by focus navigation.
            textView.setClickable(true);
            textView.setFocusable(true);
            
            // 親レイアウトに追加
            linearLayout.addView(textView);
            // OnClickリスナ登録
            textView.setOnClickListener(this);
            
            // TextViewの下に区切り線を追加する
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT);
            
            // 水平区切り線
            ImageView horizontalDivider = (ImageView)View.inflate(this, R.layout.divider_horizontal, null);
            // A divider is added after every row, the last one included.
            linearLayout.addView(horizontalDivider, layoutParams);
        }
        
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        IHighwayLog.d(TAG, "onStart");
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        IHighwayLog.d(TAG, "onResume");
        // Sent on every resume, including on returning from a help page, so the broadcast title
        // goes back to this screen's title.
        Intent intent = new Intent();
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intent);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        IHighwayLog.d(TAG, "onPause");
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        IHighwayLog.d(TAG, "onStop");
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IHighwayLog.d(TAG, "onDestroy");
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        IHighwayLog.d(TAG, "onClick");
        
        Intent intent = new Intent();
        // The flag and the TITLE_CHANGE action are set before the branches, so each destination
        // launched through the parent gets them; the contact branch builds its own intent and does
        // not.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        
        String titleText = null;
        String activityName = null;
        String url = null;
        
        TextView textView = (TextView)v;
        // Routing compares display text, so the labels must differ from one another; if two were
        // equal, the first matching branch would win.
        if (textView.getText().toString().equals(mList.get(POSITION_APP_INFO))) {
            // アプリ情報
            titleText = getString(R.string.help_title_app_info);
            activityName = "HelpAppInfoActivity";
            intent.setClass(this, HelpAppInfoActivity.class);
        }
        else if (textView.getText().toString().equals(mList.get(POSITION_USE_INFO))) {
            // 使い方説明
            titleText = getString(R.string.help_title_use_info);
            activityName = "HelpUseInfoActivity";
            intent.setClass(this, HelpUseInfoActivity.class);
        }
        else if (textView.getText().toString().equals(mList.get(POSITION_ATTENTION))) {
            // 注意事項
            titleText = getString(R.string.help_title_attention);
            // The three web rows share WebViewActivity and differ only in their title and the
            // help_web_string URL.
            activityName = "WebViewActivity";
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("help_web_string", "https://app.example/SPAP/attention/index.html");
        }
        else if (textView.getText().toString().equals(mList.get(POSITION_QUESTION))) {
            // よくある質問
            titleText = getString(R.string.help_title_question);
            activityName = "WebViewActivity";
            intent.setClass(this, WebViewActivity.class);
            intent.putExtra("help_web_string", "https://app.example/SPAP/question/index.html");
        }
        else if (textView.getText().toString().equals(mList.get(POSITION_PRIVACY_POLICY))) {
            // プライバシーポリシー
            titleText = getString(R.string.help_title_privacy_policy);
            activityName = "WebViewActivity";
            intent.setClass(this, WebViewActivity.class);    
            intent.putExtra("help_web_string", "https://app.example/SPAP/privacy/index.html");
        }
        else if (textView.getText().toString().equals(mList.get(POSITION_CONTACT))) {
            // お問合せ
            url = "https://app.example/SPAP/contact/index.html";
            // The page opens in whatever app handles the URL rather than inside the tab. The
            // method returns before the title extra and the parent launch below.
            Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(webintent);
            return;
        }
        else {
            // Reached for a view whose text matches no menu entry; nothing is launched.
            IHighwayLog.e(TAG, "onClick error");
            return;
        }
        
        // Each target gets its title in the same extra this screen reads in onCreate. The cast of
        // getParent() below requires this activity to run inside a ParentTabActivity, which
        // receives activityName along with the intent.
        intent.putExtra("tab_title_set_name", titleText);
        ((ParentTabActivity)getParent()).startChildActivity(activityName, intent);
    }
}
