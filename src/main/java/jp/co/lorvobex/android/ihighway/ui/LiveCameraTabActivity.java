/*
 * Hosts the two camera thumbnail tabs for one chosen area, plus a button that opens that area's
 * camera map. onCreate reads the area id and title from the launching intent and finishes at once
 * if the id is missing; otherwise it wires the map button and builds the tabs. onResume
 * rebroadcasts the title so the outer tab bar shows it. The area id drives both the extras passed
 * to each tab and the lookup of the map title.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class LiveCameraTabActivity extends TabActivity {
    //***************************************************************************
    // メンバ変数定義.
    //***************************************************************************
    /** デバッグ用.TAGネーム. */
    private static final String TAG = "LiveCameraTabActivity";

    /** タブ毎のタイトル. */
    private String mTopTitle = null;
    
    /** エリアID. */
    private int mAreaId = -1;

    //***************************************************************************
    // ライフサイクル処理
    //***************************************************************************
    /**
     * 生成時処理.<BR>
     *
     * @param   Bundle icicle
     * @return  なし.
     */
    @Override
    protected void onCreate(Bundle icicle) {
	      super.onCreate(icicle);

	      //ログ出力
	      IHighwayLog.d(TAG, "onCreate");

	      //タイトルセット
	      Intent intent = getIntent();
	      // エリアIDを受け取る
	      mAreaId = intent.getIntExtra("live_camera_area_id", -1);
	      // -1 is the default given to getIntExtra, so it means the caller sent no
	      // live_camera_area_id; returning before setContentView leaves no UI to build.
	      if (mAreaId == -1) {
	    	  IHighwayLog.e(TAG, "Fail Select Area Id");
	    	  this.finish();  // 画面が表示されないため、破棄
		      return;
    	  }
	      // タブ毎のタイトルを受けとる
	      mTopTitle = intent.getStringExtra("tab_title_set_name");

	      // UI描画
	      setContentView(R.layout.live_camera_list_tab_layout);

	      // 地図で見るボタン
	      Button mapDisplayButton = (Button) findViewById(R.id.btn_map_display);
	      mapDisplayButton.setOnClickListener(mMapDisplayButtonListener);

	      // タブを初期化
	      initTabs();
    }

    /**
    * Activity 再開時.<BR>
    * @return  なし.
    */
    @Override
    protected void onResume() {
	      super.onResume();

	      // ログを出力
	      IHighwayLog.d(TAG, "onResume");

	      // タブのタイトルを変更するためのインテントを送信
	      Intent titleChangeIntent = new Intent();
	      titleChangeIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
	      titleChangeIntent.putExtra("tab_title_change", mTopTitle);
	      // The title is sent again on every resume so the outer bar shows it whenever this screen
	      // comes back to the front.
	      sendBroadcast(titleChangeIntent);
    }

    /**
     * 破棄時処理.<BR>
     *
     * @param   なし.
     * @return  なし.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	IHighwayLog.d(TAG, "onDestroy");
    }


	/**
	* 地図で見るボタンリスナー.<br>
	*
	* @param  なし.
	* @return なし.
	*/
	private View.OnClickListener mMapDisplayButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// ログを出力
            IHighwayLog.d(TAG, "onClick:MapDisplayButtonListener");

            Intent mapDisplayIntent = new Intent();
            // リソースに設定されたIDとエリアIDの対応
            ArrayList<Integer> e = new ArrayList<Integer>();
            // Dummy
            e.add(1);
            // 地方単位で地図表示Activityに遷移
            e.add(R.string.tab_top_title_live_hokkaido_map);
            // Laid out like the list in LiveCameraSelectAreaActivity: index 0 is filler, so area
            // id N reads element N, e.g. id 4 picks the Kanto map title.
            e.add(R.string.tab_top_title_live_tohoku_map);
            e.add(R.string.tab_top_title_live_hokuriku_map);
            e.add(R.string.tab_top_title_live_kanto_map);
            e.add(R.string.tab_top_title_live_tokai_map);
            e.add(R.string.tab_top_title_live_kansai_map);
            e.add(R.string.tab_top_title_live_chugoku_map);
            e.add(R.string.tab_top_title_live_shikoku_map);
            e.add(R.string.tab_top_title_live_kyushu_map);

            try {
                // An id outside 0 to 9 throws IndexOutOfBoundsException here, before anything is
                // started, and the catch only logs it.
                mapDisplayIntent.putExtra("tab_title_set_name", getString(e.get(mAreaId)));
                // The map screen gets the area id under the key AREA, unlike the
                // live_camera_area_id key used for the tabs.
                mapDisplayIntent.putExtra("AREA", mAreaId);
                mapDisplayIntent.setClass(getParent(), LiveCameraMapActivity.class);

                mapDisplayIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                //  タブ内にActivityをresume & start
                ((ParentTabActivity)LiveCameraTabActivity.this.getParent()).startChildActivity("LiveCameraMapActivity", mapDisplayIntent);
            } catch (IndexOutOfBoundsException e2) {
                // リソースに設定されたIDとエリアIDの対応が外れていた場合
                IHighwayLog.e(TAG, "xml Area ID error, AreaID: " + mAreaId);
            }
        }
    };

	private void initTabs(){
		// タブの取得
        TabHost tabHost = getTabHost();
        // 路線カメラタブ
        Intent intent1 = new Intent().setClass(this, LiveCameraRoadThumbnailListActivity.class);
        // タイトルをセット
        intent1.putExtra("tab_title_set_name", mTopTitle);
        // エリアIDをセット
        intent1.putExtra("live_camera_area_id", mAreaId);
        // Each tab uses a custom indicator view inflated from its own layout, with the application
        // context and no parent.
        View v = View.inflate(getApplication(), R.layout.live_camera_road_tab, null);
        // Both tabs get the same title and area id and differ only in the activity that fills
        // them: LiveCameraRoadThumbnailListActivity in Tab1 and
        // LiveCameraSapaThumbnailListActivity in Tab2.
        tabHost.addTab(tabHost.newTabSpec("Tab1")
						.setIndicator(v)
						.setContent(intent1));
        // サービスエリアタブ
        Intent intent2 = new Intent().setClass(this, LiveCameraSapaThumbnailListActivity.class);
        // タイトルをセット
        intent2.putExtra("tab_title_set_name", mTopTitle);
        // エリアIDをセット
        intent2.putExtra("live_camera_area_id", mAreaId);
        View v2 = View.inflate(getApplication(), R.layout.live_camera_sapa_tab, null);
        tabHost.addTab(tabHost.newTabSpec("Tab2")
						.setIndicator(v2)
						.setContent(intent2));
        // Opens on the first tab each time the activity is created.
        tabHost.setCurrentTab(0);
	}

}
