/*
 * Entry screen for choosing an IC, shown as a child inside a ParentTabActivity. Each of three
 * buttons starts a different child screen (history, list or name entry) through the parent's
 * startChildActivity. Each button passes a title string with FLAG_ACTIVITY_CLEAR_TOP, and the list
 * and name buttons also pass search_start_activity 3. onResume broadcasts this screen's own title
 * so the parent's header shows it.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * IC選択トップクラス
 *
 */
public class SearchIcActivity extends Activity {

	private static final String TAG = "SearchIcActivity";
	// タブタイトル
	private String mTopTitle = null;

	/**
	 * アクティビティ作成
	 * 
	 * @param savedInstanceState 保存された状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
        // インテントをもとに変数を設定
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");

		setContentView(R.layout.search_ic_top);
		
		// 履歴からIC選択ボタンの処理
		final Button mHistoryButton = (Button) findViewById(R.id.search_select_ic_history_button);
		mHistoryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// SearchSelectHistoryActivityの起動
		    	Intent mIntent = new Intent();
				// The intent is built against the parent, and the parent is cast to
				// ParentTabActivity below. A parent of any other type throws ClassCastException
				// when the button is clicked.
				mIntent.setClass(SearchIcActivity.this.getParent(), SearchSelectHistoryActivity.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 複数Activityを重ねないため
		    	// TOP文字列
		    	mIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_history));
		    	((ParentTabActivity) SearchIcActivity.this.getParent()).startChildActivity("SearchSelectHistoryActivity", mIntent);
		    	
			}
		});
		
		// 一覧からIC選択ボタンの処理
		final Button mListButton = (Button) findViewById(R.id.search_select_ic_list_button);
		mListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// SearchDecideStartEndIcActivityの起動
		    	Intent mIntent = new Intent();
				mIntent.setClass(SearchIcActivity.this.getParent(), SearchDecideStartEndIcActivity.class);
				// The list and name screens both get search_start_activity 3. The history screen
				// gets no such extra.
				mIntent.putExtra("search_start_activity", 3);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 複数Activityを重ねないため
		    	// TOP文字列
		    	mIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_ic_list));
		    	((ParentTabActivity) SearchIcActivity.this.getParent()).startChildActivity("SearchDecideStartEndIcActivity", mIntent);

			}
		});
		
		// IC名入力からIC選択ボタンの処理
		final Button mNameButton = (Button) findViewById(R.id.search_select_ic_name_button);
		mNameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	// SearchSelectIcNameActivityの起動
		    	Intent mIntent = new Intent();
				mIntent.setClass(SearchIcActivity.this.getParent(), SearchSelectIcNameActivity.class);
				mIntent.putExtra("search_start_activity", 3);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 複数Activityを重ねないため
		    	// TOP文字列
		    	mIntent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_ic_name));
		    	((ParentTabActivity) SearchIcActivity.this.getParent()).startChildActivity("SearchSelectIcNameActivity", mIntent);

			}
		});
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");

	}

	/**
	 * アクティビティ開始
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		// インテント送信
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		// Broadcast on every resume so the tab header switches back to this screen's title after a
		// child screen closes. A missing extra sends null.
		sendBroadcast(intent);
	}

	/**
	 * アクティビティ停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");

	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");

	}

}
