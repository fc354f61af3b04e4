/*
 * Opens StartAppActivity as the root child of the tab, passing the app-info title and no
 * transition animation.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Intent;
import android.os.Bundle;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * StartAppActivityを起動する親Activity
 */
public class ParentTrafficInfoActivity extends ParentTabActivity {
	private static final String TAG = "StartAppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		/*アクティビティ生成*/
		Intent intent = new Intent(this, StartAppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 初期画面の場合、Activityのタイトルにアプリ情報を設定する
		intent.putExtra("tab_title_set_name", getString(R.string.help_title_app_info));
		// TAG equals StartAppActivity's simple class name, so finishFromChild in the parent can
		// find this root entry in mIdList.
		startChildActivity(TAG, intent);
		 // アニメーションを無しにする
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onResume() {
		IHighwayLog.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		IHighwayLog.d(TAG, "onBackPressed");
		super.onBackPressed();
	}
}
