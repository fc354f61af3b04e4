/*
 * Reuses the AppInfoActivity screen inside help, with its start button removed. onCreate posts a
 * message to mMessageHandler instead of initializing directly, so initAppPageSetting runs on a
 * later turn of the main thread's message loop, after onCreate has returned. That setup calls the
 * inherited initViewSetting and then collapses the start-button layout. Each resume also calls the
 * inherited showNavigationBar.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * アプリ情報画面のアクティビティ
 *
 */
public class HelpAppInfoActivity extends AppInfoActivity {
    
    /** デバグログ用のタグ */
    private static final String TAG = "HelpAppInfoActivity";
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        // The handler only logs the what value 0; any message triggers the same initialization.
        mMessageHandler.sendEmptyMessage(0);
    }

    /**
     * 独自拡張クラスでの初期化
     */
    private void initAppPageSetting() {
        IHighwayLog.d(TAG, "initAppPageSetting");
        
        // 独自拡張部分の初期化処理
        this.initViewSetting();
        
        // スタートボタンのレイアウトを非表示にし、高さを0にする
        View startAppButtonLayout = findViewById(R.id.start_app_button_layout);
        // INVISIBLE alone would keep the layout's space, so its height is also set to 0 by
        // changing its layout params in place.
        startAppButtonLayout.setVisibility(View.INVISIBLE);
        startAppButtonLayout.getLayoutParams().height = 0;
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
        
        showNavigationBar();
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
    
    /**
     * 初期化処理周りで使用するメッセージハンドラ
     */
    private Handler mMessageHandler = new Handler() {
        // A Handler built with no arguments is bound to the looper of the thread that creates it,
        // here the main thread where the activity instance is constructed, so this runs on that
        // thread.
        public void handleMessage(Message msg) {
            IHighwayLog.d(TAG, "handleMessage what = " + msg.what);
            
            initAppPageSetting();
        }
    };
}
