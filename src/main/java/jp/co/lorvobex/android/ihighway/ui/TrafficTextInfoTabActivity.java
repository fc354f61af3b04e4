/*
 * Hosts two tabs for one area's traffic text: a main view and the "other" restrictions view. Both
 * are launched by intent with the same "AREA" id, and the area's update time is shown beside the
 * tabs. On each resume the activity re-lays the tab bar, update time, divider and content for the
 * current orientation. It then registers a receiver for an orientation-change broadcast that
 * re-runs the same layout switch, and broadcasts the tab title and a reload-disable action.
 * onPause unregisters and drops the receiver, so it is only live between resume and pause.
 * Portrait puts equal-width tabs across the top; landscape stacks equal-height tabs in a left
 * column, with a visible divider to their right.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * 渋滞テキスト詳細情報画面タブ情報を表すアクティビティ。
 *
 */
public class TrafficTextInfoTabActivity extends TabActivity{

    private static final String TAG = "TrafficTextInfoTabActivity";

    /**
     * The 5 dp margin is used only in landscape, for the tab column's left and right sides.
     */
    private static final int MARGIN_VALUE5 = 5;


    /** タイトル文字列 */
    private String mTopTitle = null;

    /** データストア */
    private IHighwayDataStore mDataStore = null;

    /** 画面の向きを検知するためのレシーバ */
    private ConfigurationChangedReceiver mConfChangedReceiver = null;
    
    /** DPI(DENSITY) */
    private float mDip = 0;

    /** 地区のエリアID */
    private int mAreaId = -1;
    
    /**
     * テンプレートメソッド<br>
     * Activityの生成時に呼び出される。
     * @param savedInstanceState 保存されたState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");

        // データストアを取得
        mDataStore = IHighwayDataStore.getInstance();

        // The title is read here but used only in onResume's broadcast; it stays null if the extra
        // is absent.
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
        setContentView(R.layout.traffic_txt_info_tab_layout);
        
        mAreaId = getIntent().getIntExtra("AREA", -1);
        IHighwayLog.d(TAG, "AREA ID = " + mAreaId);
        // A missing area id finishes the activity before the update time, density or tabs are set
        // up.
        if(mAreaId == -1){
        	IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = " + mAreaId);
        	finish();
        	return;
        }
        
        TextView txtUpdateTime = (TextView)findViewById(R.id.kisei_update_time);
        TrafficInfoJSON.TrafficInfoArea trafficInfoArea = mDataStore.mTrafficInfoJSON.getTrafficInfoArea(mAreaId);
        // When the area is unknown, the update time view keeps whatever text the layout gave it.
        if (trafficInfoArea != null) {
            txtUpdateTime.setText(trafficInfoArea.updated);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // mDip must be set before onResume runs changeLandLayout, which converts the 5 dp tab
        // margin with it.
        mDip = displayMetrics.density;
        
        initTabs();
    }

    /**
     * テンプレートメソッド<br>
     * 他の画面から戻ってきた場合などに呼び出される。
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The layout is re-applied from the current configuration on every resume. The receiver
        // below exists only between onResume and onPause, so an orientation change while paused
        // would otherwise leave the old arrangement.
        IHighwayLog.d(TAG, "onResume");

        // 画面向きを変更
        changeLayout(getResources().getConfiguration());

        // 画面の向きを検証するためのレシーバを登録
        if(mConfChangedReceiver == null){
            // onPause sets the field to null, so each resume creates and registers a fresh
            // receiver.
            mConfChangedReceiver = new ConfigurationChangedReceiver();
        }
        IntentFilter confChangedFilter = new IntentFilter();
        confChangedFilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
        // This registration is paired with the unregister in onPause; both are guarded by the same
        // field.
        registerReceiver(mConfChangedReceiver, confChangedFilter);

        Intent sendIntent = new Intent();
        sendIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        sendIntent.putExtra("tab_title_change", mTopTitle);
        // The title read in onCreate is re-sent on each resume, so whichever receiver handles this
        // action sees it again after returning to this screen.
        sendBroadcast(sendIntent);
        
        // Reload disable
        Intent sendReloadDisableIntent = new Intent();
        sendReloadDisableIntent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        // A reload-disable action is broadcast each time this screen comes to the front.
        sendBroadcast(sendReloadDisableIntent);        
    }

    /**
     * テンプレートメソッド<br>
     * 前面にダイアログを表示した場合や、他のActivityを表示したときに呼び出される。
     */
    @Override
    protected void onPause() {
        super.onPause();
        IHighwayLog.d(TAG, "onPause");

        // 画面の向きを検証するためのレシーバを登録解除
        if (mConfChangedReceiver != null) {
            // The field is cleared after unregistering, so a second onPause without a resume does
            // not unregister twice.
            unregisterReceiver( mConfChangedReceiver );
            mConfChangedReceiver = null;
        }
    }

    /**
     * テンプレートメソッド<br>
     * Activityを終了する直前に呼び出される。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IHighwayLog.d(TAG, "onDestroy");

    }
    
    /**
     * 画面に表示するタブを定義する。
     */
    private void initTabs() {
 
        TabHost tabHost = getTabHost();
        
        TabHost.TabSpec TabItem1 = null;
        TabHost.TabSpec TabItem2 = null;

        // Tab 0 hosts TrafficTextInfoMainActivity; each tab gets its own intent carrying the same
        // area id under "AREA".
        Intent intent = new Intent().setClass(this, TrafficTextInfoMainActivity.class); 
        intent.putExtra("AREA", mAreaId);
        View item1 = View.inflate(getApplication(), R.layout.traffic_main_tab, null);
        TabItem1 = tabHost.newTabSpec("Tab1").setIndicator(item1).setContent(intent);
        
        // Tab 1 hosts TrafficTextInfoOtherActivity, which reads this "AREA" extra and finishes
        // itself if the value is -1.
        intent = new Intent().setClass(this, TrafficTextInfoOtherActivity.class);
        intent.putExtra("AREA", mAreaId);
        View item2 = View.inflate(getApplication(), R.layout.traffic_other_tab, null);
        TabItem2 = tabHost.newTabSpec("Tab2").setIndicator(item2).setContent(intent);
        
        tabHost.addTab(TabItem1);
        tabHost.addTab(TabItem2);
 
        // The main tab is selected first whenever the tabs are built.
        tabHost.setCurrentTab(0);
    }
    
    /**
     * 画面の向きを対応させるためのオーガナイズメソッド
     * @param config 環境設定
     */
    private void changeLayout(Configuration config) {
        // Any orientation other than portrait or landscape leaves the current arrangement
        // untouched.
        IHighwayLog.d(TAG, "changeLayout");

        // 画面の向きを検知
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 縦画面 (Vertical)の場合
            changePortLayout();
        } else if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横画面 (Horizontal)の場合
            changeLandLayout();
        } else {
            // 縦・横のどちらでもない場合はレイアウトを変更しない
            IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + config.orientation);
        }
    }
    
    /**
     * 画面の向きが縦向きに変更される場合に呼び出す
     */
    private void changePortLayout() {
        IHighwayLog.d(TAG, "changePortLayout");

        TabWidget tw = getTabHost().getTabWidget();
        View updateTime = findViewById(R.id.kisei_update_time);
        View dividerLine = findViewById(R.id.vertical_divider);
        View content = findViewById(R.id.traffic_text_content);

        // [1] タブを左上に配置し、横並びにする
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Tabs are pinned to the top-left and laid out horizontally.
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, tw.getId());
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, tw.getId());
        tw.setLayoutParams(rlParam);
        tw.setOrientation(LinearLayout.HORIZONTAL);

        // 横並びなので均等幅で配置させる
        int numTabs = tw.getChildCount();
        // Width 0 with weight 1 gives each tab an equal share; two tabs each take half the bar.
        // The margins are cleared so that margins left from the other orientation do not break the
        // even split.
        for (int index = 0; index < numTabs; index++) {
            View child = tw.getChildAt(index);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
            llParam.setMargins(0, 0, 0, 0);
            child.setLayoutParams(llParam);
        }

        // [2] 更新時刻は右端に寄せ、タブの下辺に揃える
        rlParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The update time sits at the right edge, with its bottom aligned to the tab bar.
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, updateTime.getId());
        rlParam.addRule(RelativeLayout.ALIGN_BOTTOM, tw.getId());
        updateTime.setLayoutParams(rlParam);
        
        // [3] 縦の区切り線は非表示
        dividerLine.setVisibility(View.GONE);

        // [4] コンテンツ部分の（テキストを束ねる）レイアウトは
        // タブより下方に位置させる
        rlParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The divider has just been hidden with GONE, so it takes no space. The content simply
        // starts below the tab bar, full width.
        rlParam.addRule(RelativeLayout.BELOW, tw.getId());
        content.setLayoutParams(rlParam);
    }

    /**
     * 画面の向きが横向きに変更される場合に呼び出す
     */
    private void changeLandLayout() {
        IHighwayLog.d(TAG, "changeLandLayout");
        
        // タブを縦並び
        TabWidget tw = getTabHost().getTabWidget();
        View updateTime = findViewById(R.id.kisei_update_time);
        View dividerLine = findViewById(R.id.vertical_divider);
        View content = findViewById(R.id.traffic_text_content);

        RelativeLayout.LayoutParams rlParam;

        // [1] タブを左端に配置し、左右に余白を付ける
        rlParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, tw.getId());
        // The 5 dp side margins become 10 px each at density 2.
        rlParam.setMargins((int)(MARGIN_VALUE5 * mDip), 0, (int)(MARGIN_VALUE5 * mDip), 0);
        tw.setLayoutParams(rlParam);
        tw.setOrientation(LinearLayout.VERTICAL);

        // 縦並びなので均等な高さで配置させる
        int numTabs = tw.getChildCount();
        // Height 0 with weight 1 splits the column's height evenly; for example, two tabs each
        // take half.
        for (int index = 0; index < numTabs; index++) {
            View child = tw.getChildAt(index);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    0,
                    1);
            llParam.setMargins(0, 0, 0, 0);
            child.setLayoutParams(llParam);
        }

        // [2] 更新時刻は右上に配置する
        rlParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, updateTime.getId());
        rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, updateTime.getId());
        updateTime.setLayoutParams(rlParam);

        // [3] 縦の区切り線は
        // タブの右にくっつけて表示する
        rlParam = new RelativeLayout.LayoutParams(
                dividerLine.getLayoutParams().width,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The divider keeps the width from its existing params, which portrait never replaces, and
        // is stretched to full height right of the tabs.
        rlParam.addRule(RelativeLayout.RIGHT_OF, tw.getId());
        dividerLine.setLayoutParams(rlParam);
        dividerLine.setVisibility(View.VISIBLE);
        
        // [4] コンテンツ部分の（テキストを束ねる）レイアウトは
        // 区切り線の右、更新時刻の真下から開始させる
        rlParam = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // The content needs both rules: it starts right of the divider and below the update time,
        // which sits at the top-right.
        rlParam.addRule(RelativeLayout.RIGHT_OF, dividerLine.getId());
        rlParam.addRule(RelativeLayout.BELOW, updateTime.getId());
        content.setLayoutParams(rlParam);
    }

    /**
     * 画面回転を検知するためのレシーバ。<br>
     */
    private class ConfigurationChangedReceiver extends BroadcastReceiver {

        /**
         * ブロードキャストを受け取った時の処理を定義する。<br>
         * 画面の向き情報を取得したら、改めて処理を行う。
         * @param context Context
         * @param recieveIntent 受け取ったインテント
         */
        @Override
        public void onReceive(Context context, Intent recieveIntent) {
            IHighwayLog.d(TAG, "onReceive");
            IHighwayLog.d(TAG, "action = " + recieveIntent.getAction());

            // The action is checked again even though the filter admits only this one action; the
            // layout is then rebuilt from the receiving context's current configuration.
            if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(recieveIntent.getAction())){
                changeLayout(context.getResources().getConfiguration());
            }
        }
    }

    
}
