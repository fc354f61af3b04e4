/*
 * Acts as the tab host for My Route and picks its first child screen once, in onCreate, from the
 * stored auto-login preference. With auto-login on it starts the route list directly. Otherwise it
 * starts MyRouteTopActivity, which can still redirect to the list on its own when a login is
 * stored. Resume and back key handling only log and defer to ParentTabActivity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.content.Intent;
import android.os.Bundle;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

/**
 * マイルートタブ押下時に表示されるActivityグループの親Activityクラス。
 */
public class ParentMyRouteActivity extends ParentTabActivity {

	//Log用タグ
	private static final String TAG = "ParentMyRouteActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activityのログ出力
        IHighwayLog.d(TAG, "onCreate");

		//マイルート自動ログイン設定がONのフラグ立ち状態なので一覧画面へ遷移
		if(IHighwayPreferences.isAutoLoginPrefs(this) == true) {
			IHighwayLog.d(TAG, "自動ログインON");
	        //マイルート一覧画面のActivityを呼び出す
	        Intent intent = new Intent(this, MyRouteActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
	        String top_title_string = getString(R.string.tab_top_title_myroute_list);
	        // The list started from here gets the list title resource, while the redirect in
	        // MyRouteTopActivity passes a different title resource.
	        intent.putExtra("tab_title_set_name", top_title_string);
	        startChildActivity("MyRouteActivity", intent);
		//マイルート自動ログイン設定がOFFなので確認画面へ
		}else {
			IHighwayLog.d(TAG, "自動ログインOFF");
	        //マイルート未ログイン画面のActivityを呼び出す
	        Intent intent = new Intent(this, MyRouteTopActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
	        String top_title_string = getString(R.string.tab_top_title_myroute);
	        intent.putExtra("tab_title_set_name", top_title_string);
	        startChildActivity("MyRouteTopActivity", intent);
		}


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

        // Adds only logging; the back behavior itself comes from ParentTabActivity.
        super.onBackPressed();
	}


}
