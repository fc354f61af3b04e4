/*
 * Acts as the tab host for the Other tab. onCreate starts the grid screen as the first child, with
 * CLEAR_TOP set and its tab title in tab_title_set_name. Every resume broadcasts an action that
 * disables the reload button, and the back key only logs and defers to ParentTabActivity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Intent;
import android.os.Bundle;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * その他タブ押下時に表示されるActivityグループの親Activityクラス。
 */
public class ParentOtherListActivity extends ParentTabActivity {

	//Log用タグ
	private static final String TAG = "ParentOtherListActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activityのログ出力
        IHighwayLog.d(TAG, "onCreate");

        //GridView型の表を表示するためのActivityに切り替え
        Intent intent = new Intent(this, OtherListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
        String top_title_string = getString(R.string.tab_top_title_other_list);
        intent.putExtra("tab_title_set_name", top_title_string);

        startChildActivity("OtherListActivity", intent);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onResume");


        //更新ボタンを非機能 グレーアウトブロードキャストを投げる
        Intent intent = new Intent();
        // Sent from the host on each of its resumes rather than from the grid, so the reload
        // button is disabled whenever this tab comes back to the front.
        intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        sendBroadcast(intent);

    }

	/**
	 * バックキー押下時の動作
	 */
	@Override
	public void onBackPressed() {
		//Activityのログ出力
		IHighwayLog.d(TAG, "onBackPressed");

        super.onBackPressed();
	}


}
