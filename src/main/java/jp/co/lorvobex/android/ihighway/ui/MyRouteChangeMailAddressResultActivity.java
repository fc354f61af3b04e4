/*
 * Shows the confirmation screen after a login e-mail change, reading the new address from the
 * shared IHighwayDataStore singleton. Pressing OK wipes the stored login e-mail, password,
 * auto-login flag and login status, then asks the hosting tab activity to swap this screen for
 * MyRouteNotLoginActivity, so the user must sign in again. Each resume broadcasts a title-change
 * intent carrying the tab title this activity was started with. The code casts getParent() to
 * ParentTabActivity, so it must run as a child of that tab host.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

public class MyRouteChangeMailAddressResultActivity extends Activity {
    private static final String TAG = "MyRouteChangeMailAddressResultActivity";
    private String mTopTitle = null;
    
    private IHighwayDataStore mDataStore = null;
    
    private Button mOk = null;
    /**
     * Preferences are written through the parent activity's context rather than this child's, and
     * all four are reset before the screen switch, so the next screen already sees a logged-out
     * state.
     */
    private View.OnClickListener mOkButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) { 
            IHighwayLog.d(TAG, "onClick mOkButtonClickListener");
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(MyRouteChangeMailAddressResultActivity.this.getParent(), MyRouteNotLoginActivity.class);
            // The next screen gets the login tab title through the same extra key this activity
            // reads in onCreate.
            intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_login));
            /** 
             * ログインE-mailアドレスを""クリア
             */
            IHighwayPreferences.setLoginEmailAddress(MyRouteChangeMailAddressResultActivity.this.getParent(), "");
            /** 
             * 自動ログイン設定のデータを初期化
             */
            IHighwayPreferences.setAutoLoginPrefs(MyRouteChangeMailAddressResultActivity.this.getParent(), false);
            
            IHighwayPreferences.setLoginStatus(MyRouteChangeMailAddressResultActivity.this.getParent(), false);
            
            IHighwayPreferences.setLoginPassword(MyRouteChangeMailAddressResultActivity.this.getParent(), "");
            ((ParentTabActivity) MyRouteChangeMailAddressResultActivity.this.getParent()).becomeChildTopActivity("MyRouteNotLoginActivity", intent);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
        setContentView(R.layout.my_route_change_mail_address_result);
        
        /** サーバデータ用クラス */
        mDataStore = IHighwayDataStore.getInstance();
        
        TextView newEmail = (TextView)findViewById(R.id.myroute_send_new_email);
        // The data store's mail-change result must be filled before this activity starts; if
        // mMyrouteMailAddressChange is null, this line throws.
        IHighwayLog.d(TAG, "mDataStore = " + mDataStore.mMyrouteMailAddressChange.new_email);
        newEmail.setText(mDataStore.mMyrouteMailAddressChange.new_email);
        
        mOk = (Button)findViewById(R.id.ok_button);
        mOk.setOnClickListener(mOkButtonClickListener);
        
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        IHighwayLog.d(TAG, "onStart");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        IHighwayLog.d(TAG, "onResume");
        
        // Sent on every resume, not just creation, so the tab header shows this screen's title
        // again when it returns to the front; mTopTitle is null if the starting intent lacked the
        // extra.
        Intent intent = new Intent();
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intent);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        IHighwayLog.d(TAG, "onPause");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        IHighwayLog.d(TAG, "onStop");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IHighwayLog.d(TAG, "onDestroy");
    }
}
