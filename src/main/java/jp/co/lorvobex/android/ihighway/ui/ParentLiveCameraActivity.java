/*
 * Acts as the tab host for the live camera tab. On creation it starts the area selection screen as
 * its first child through startChildActivity, with CLEAR_TOP set and the tab title in
 * tab_title_set_name. Otherwise it only logs resume and back key events and defers to
 * ParentTabActivity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Intent;
import android.os.Bundle;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * ライブカメラタブ押下時に表示されるActivityグループの親Activityクラス。
 */
public class ParentLiveCameraActivity extends ParentTabActivity {

	//Log用タグ
	private static final String TAG = "ParentLiveCameraActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activityのログ出力
        IHighwayLog.d(TAG, "onCreate");

        //地域選択画面のActivityを呼び出す
        Intent intent = new Intent(this, LiveCameraSelectAreaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
        String top_title_string = getString(R.string.tab_top_title_live_camera);
        intent.putExtra("tab_title_set_name", top_title_string);

        startChildActivity("LiveCameraSelectAreaActivity", intent);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onResume");

    }

	/**
	 * バックキー押下時の動作
	 */
	@Override
	public void onBackPressed() {
		//Activityのログ出力
		IHighwayLog.d(TAG, "onBackPressed");

        // Back handling stays with ParentTabActivity; this override only adds the log line.
        super.onBackPressed();
	}


}
