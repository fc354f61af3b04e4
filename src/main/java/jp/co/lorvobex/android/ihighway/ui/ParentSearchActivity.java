/*
 * Acts as the tab host for search. onCreate starts SearchActivity as the first child, with
 * CLEAR_TOP set and the tab title in tab_title_set_name. Each resume broadcasts the reload-disable
 * action so the reload button is greyed out while this tab is shown, and the back key only logs
 * and defers to ParentTabActivity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Intent;
import android.os.Bundle;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class ParentSearchActivity extends ParentTabActivity {

	//Log用タグ
	private static final String TAG = "ParentSearchActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activityのログ出力
        IHighwayLog.d(TAG, "onCreate");

        //検索画面のActivityを呼び出す
        Intent intent = new Intent(this, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
        String top_title_string = getString(R.string.tab_top_title_serach);
        intent.putExtra("tab_title_set_name", top_title_string);

        startChildActivity("SearchActivity", intent);

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onResume");


        //更新ボタンを非機能 グレーアウトブロードキャストを投げる
        Intent intent = new Intent();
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

        // Adds only logging; the back behavior itself comes from ParentTabActivity.
        super.onBackPressed();
	}


}
