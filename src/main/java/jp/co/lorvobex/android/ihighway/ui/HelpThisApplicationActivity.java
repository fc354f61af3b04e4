/*
 * Shows the app's version name in the this_app_version view, read from PackageManager by package
 * name. Like the help menu, it takes its tab title from the tab_title_set_name extra in onCreate
 * and broadcasts that title as a TITLE_CHANGE intent on every resume.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * アプリ情報-このアプリ情報含む画面のアクティビティ
 *
 */
public class HelpThisApplicationActivity extends Activity {

    /** デバグログ用のタグ */
    private static final String TAG = "HelpThisApplicationActivity";
    
    /** メニューを保持するためのタイトル */
    private String mTopTitle = null;
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        
        Intent intent = getIntent();
        // Stays null when the launching intent lacks the extra; onResume sends whatever is stored.
        mTopTitle = intent.getStringExtra("tab_title_set_name");

        setContentView(R.layout.help_this_app);
        
        TextView textView;
        textView = (TextView)findViewById(R.id.this_app_version);
        PackageInfo packageInfo = null;
        try {
            // Looks the package up by its literal name; the versionName shown below is the version
            // name declared for that package.
            packageInfo = getPackageManager().getPackageInfo(
                                "jp.co.lorvobex.android.ihighway", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is only printed here, leaving packageInfo null for the line below.
            e.printStackTrace();
        }
        textView.setText(packageInfo.versionName);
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
        // Broadcast on every resume so the receiver's tab title returns to this screen's title
        // whenever it comes back to the front.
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
}
