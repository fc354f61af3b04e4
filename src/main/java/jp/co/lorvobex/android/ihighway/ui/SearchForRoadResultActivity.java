/*
 * Tab host for road search results. It builds three tabs (traffic info, other info and required
 * time), forwards extras from its own intent to each tab, and picks the first tab shown. It
 * rearranges the tabs between a top row in portrait and a left column with a vertical divider in
 * landscape. onResume applies the layout for the current configuration, then registers a receiver
 * for the app's orientation broadcast that calls changeLayout again, then broadcasts the title.
 * onPause unregisters the receiver, so layout changes from the broadcast happen only while the
 * activity is resumed.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * 路線検索結果表示タブ親ActivityBaseクラス
 *
 */
public class SearchForRoadResultActivity extends TabActivity  {

	private static final String TAG = "SearchForRoadResultActivity";
	// 端末の向き の変更を受け取るBroadcastReceiver
	private ConfigurationChangedReceiver mConfChangedReceiver = null;
	// タブタイトル
	private String mTopTitle = null;
	// 密度（倍率）
	private float mDip = 0f;
	// 余白（小）
	private static final int MARGIN_VALUE5 = 5;

	/**
	 * アクティビティ作成
	 * 
	 * @param savedInstanceState 保存された状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		// The title is kept here and sent again by every onResume, so the shared header shows it
		// each time this screen returns.
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		setContentView(R.layout.search_tab_layout);
		
		
        // 現在の画面解像度から密度を取得
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density is used only for the 5dp side margins of the landscape tab column.
        mDip = metrics.density;

		// タブを生成・追加する
		initTabs();
	}

	/**
	 * アクティビティ開始
	 */
	@Override
	protected void onResume() {
		// The layout is reapplied on every resume because the orientation may have changed while
		// paused, when no receiver was registered.
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		
        // 端末の向き をもとに、画面レイアウトを整える
        changeLayout(this.getResources().getConfiguration());

        // 端末の向き が変わった際、レイアウトを変更するためのBroadcastReceiverを登録
		if (mConfChangedReceiver == null) {
		    mConfChangedReceiver = new ConfigurationChangedReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
		// This registration pairs with the unregister in onPause. Because onPause nulls the field,
		// each resume registers a fresh receiver instance.
		registerReceiver(mConfChangedReceiver, filter);
		
		// インテント送信
		Intent intentTitle = new Intent();
		// mTopTitle is sent as is, so a missing extra broadcasts null.
		intentTitle.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intentTitle.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intentTitle);
	}

	/**
	 * アクティビティ停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
	
		// 端末の向き が変わった際、レイアウトを変更するためのBroadcastReceiverを解除
		if (mConfChangedReceiver != null) {
			// Nulling the field after unregistering prevents a second unregister and lets the next
			// onResume create a new receiver.
			unregisterReceiver(mConfChangedReceiver);
			mConfChangedReceiver = null;
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");
	}
	
	/**
	 * タブを生成・追加する
	 */
	@SuppressWarnings("deprecation")
	protected void initTabs() {
		// Tabs get indices 0, 1 and 2 in the order addTab is called. The setCurrentTab calls at
		// the end depend on that order.
		IHighwayLog.d(TAG, "initTabs");
		View mView = null;

	    // SearchTrafficInfoActivity Tab1
	    Intent mIntent = new Intent().setClass(this, SearchTrafficInfoActivity.class);
	    mIntent.putExtra("search_area_id", getIntent().getStringExtra("search_area_id"));
	    mIntent.putExtra("search_road_id", getIntent().getStringExtra("search_road_id"));
	    mIntent.putExtra("search_road_name", getIntent().getStringExtra("search_road_name"));
	    mIntent.putExtra("search_road_time_first_disp", getIntent().getBooleanExtra("search_road_time_first_disp", false));
	    mView = View.inflate(this.getApplication(), R.layout.search_tab_button_trafficinfo, null);
	    TabHost.TabSpec ts = getTabHost().newTabSpec("Tab1")
	    							.setIndicator(mView)
	    							.setContent(mIntent);
	    getTabHost().addTab(ts);
	    IHighwayLog.d(TAG, "addTab 1");

	    // SearchEtcTrafficInfoActivity Tab2
	    mIntent = new Intent().setClass(this, SearchEtcTrafficInfoActivity.class);
	    // ルート名
	    mIntent.putExtra("search_road_name", getIntent().getStringExtra("search_road_name"));
	    // The other-info tab is given only the road name, which is all
	    // SearchEtcTrafficInfoActivity reads.
	    mView = View.inflate(this.getApplication(), R.layout.search_tab_button_etcinfo, null);
	    ts = getTabHost().newTabSpec("Tab2")
	    								.setIndicator(mView)
	    								.setContent(mIntent);
	    getTabHost().addTab(ts);
	    IHighwayLog.d(TAG, "addTab 2");
	    
	    // SearchTimeActivity Tab3
	    mIntent = new Intent().setClass(this, SearchTimeActivity.class);
	    mIntent.putExtra("search_area_id", getIntent().getStringExtra("search_area_id"));
	    mIntent.putExtra("search_road_id", getIntent().getStringExtra("search_road_id"));
	    mIntent.putExtra("search_road_name", getIntent().getStringExtra("search_road_name"));
	    mIntent.putExtra("search_direction", getIntent().getStringExtra("search_direction"));
	    mIntent.putExtra("search_road_time_first_disp", getIntent().getBooleanExtra("search_road_time_first_disp", false));
	    mView = View.inflate(this.getApplication(), R.layout.search_tab_button_time, null);
	    ts = getTabHost().newTabSpec("Tab3")
	    								.setIndicator(mView)
	    								.setContent(mIntent);
		getTabHost().addTab(ts);
		IHighwayLog.d(TAG, "addTab 3");

		// 初期表示を所要時間タブにする（他の画面から所要時間タブ表示を受け付けた場合）
		if (getIntent().getBooleanExtra("search_road_time_first_disp", false)) {
			IHighwayLog.d(TAG, "SearchTimeActivity");
			// Index 2 is the third tab added, the SearchTimeActivity tab.
			getTabHost().setCurrentTab(2);
		}
		else {
			// 初期表示を渋滞情報タブにする（渋滞情報画面の初回表示時）
			IHighwayLog.d(TAG, "SearchTrafficInfoActivity");
			getTabHost().setCurrentTab(0);
		}

	}

	/**
	 * 向きの変更があった場合、画面の構成を変更する
	 * 
	 * @param config 端末の設定
	 */
	private void changeLayout(Configuration config) {
		IHighwayLog.d(TAG, "changeLayout");

		// Any orientation other than portrait or landscape is only logged, and the current layout
		// is left unchanged.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 縦持表示
			changePortLayout();
		}
		else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横持表示
			changeLandLayout();
		}
		else {
			// 表示向きが取得できなかった場合、エラーを表示
			IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + config.orientation);
		}
	}
	

	/**
	 * 縦持表示用のレイアウトに切り替える
	 */
	private void changePortLayout() {
		IHighwayLog.d(TAG, "changePortLayout");

		// layout_heightの変更を反映させるためにLayoutParamsを使用する
	    TabHost th = getTabHost();
	    
	    TabWidget tw = th.getTabWidget();
	    
	    FrameLayout tc = th.getTabContentView();

	    View vertical_divider = (View)this.findViewById(R.id.vertical_divider);

		RelativeLayout.LayoutParams lp = null;
		
		// タブを上部に配置するLayoutParams
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, tw.getId());
		tw.setLayoutParams(lp);
		
		// タブの並びを LinearLayout.HORIZONTAL に変更する
		tw.setOrientation(LinearLayout.HORIZONTAL);
		
		final int childCount = tw.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View v = tw.getChildAt(i);
			// A width of 0 with weight 1 gives each tab an equal share of the row. With three
			// tabs, each takes a third.
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
			layoutParams.setMargins(0, 0, 0, 0);
			v.setLayoutParams(layoutParams);
		}

		// 縦区切り線を非表示
		vertical_divider.setVisibility(View.GONE);
		
		// フレームレイアウトをタブの下に配置する
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// Placing the content below the tab widget's id stops the two from overlapping at the top.
		lp.addRule(RelativeLayout.BELOW, tw.getId());
		tc.setLayoutParams(lp);
		
	}

	/**
	 * 横持表示用のレイアウトに切り替える
	 */
	private void changeLandLayout() {
		IHighwayLog.d(TAG, "changeLandLayout");

		// layout_heightの変更を反映させるためにLayoutParamsを使用する
        TabHost th = getTabHost();
	    
        TabWidget tw = th.getTabWidget();

        FrameLayout tc = th.getTabContentView();

		View vertical_divider = (View) this.findViewById(R.id.vertical_divider);

		RelativeLayout.LayoutParams lp = null;
		
		// 縦一列に並べるLayoutParams
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, tw.getId());
		// マージン5dp付ける
		int margin = (int) (MARGIN_VALUE5 * mDip);
		// At density 1.5, 5dp becomes 7 px, because the cast truncates 7.5.
		lp.setMargins(margin, 0, margin ,0);
		tw.setLayoutParams(lp);
		
		// タブの並びを LinearLayout.VERTICAL に変更する
		tw.setOrientation(LinearLayout.VERTICAL);
		
		final int childCount = tw.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			final View v = tw.getChildAt(i);
			// A height of 0 with weight 1 makes the tabs share the column height equally.
			final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
			layoutParams.setMargins(0, 0, 0, 0);
			v.setLayoutParams(layoutParams);
		}
		
		// ここで縦区切り線の高さを画面に合わせる
		lp = new RelativeLayout.LayoutParams(vertical_divider.getLayoutParams().width, RelativeLayout.LayoutParams.FILL_PARENT);
		// The divider keeps its own layout width, stretches to full height and sits right of the
		// tabs. The content is then anchored right of the divider, so the tabs, divider and
		// content form three columns.
		lp.addRule(RelativeLayout.RIGHT_OF, tw.getId());
		vertical_divider.setLayoutParams(lp);

		// 縦区切り線を表示する
		vertical_divider.setVisibility(View.VISIBLE);
		
		// フレームレイアウトを縦区切り線の右に配置する
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.RIGHT_OF, vertical_divider.getId());
		tc.setLayoutParams(lp);

	}
	
	/**
	 * 端末の画面縦横が変わった際にレイアウトを変更する
	 */
	private class ConfigurationChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());

			// The action is checked before acting, so intents with any other action are ignored.
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(intent.getAction())) {
				// 画面の縦横を切り替え
				changeLayout(context.getResources().getConfiguration());
			}
		}
	}
	
}
