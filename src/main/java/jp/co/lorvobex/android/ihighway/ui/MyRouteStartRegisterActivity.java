/*
 * Route-registration start screen shown as a child inside a ParentTabActivity. It offers three
 * ways to pick interchanges: history, list selection and name search. Each button pushes the
 * matching search activity onto the parent's child stack with its own tab title and
 * "search_start_activity" set to 2. Its own title, received through the intent, is broadcast to
 * the tab host on every resume.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class MyRouteStartRegisterActivity extends Activity {

	private static final String TAG = "MyRouteStartRegisterActivity";
	private String mTopTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		
		Intent intent = getIntent();
		// Kept so onResume can rebroadcast it each time this child returns to the front.
		mTopTitle = intent.getStringExtra("tab_title_set_name");
		
		setContentView(R.layout.my_route_register);
		Button icHistButton = (Button)findViewById(R.id.ic_hist_button);
		icHistButton.setOnClickListener(mIcHistClickListener);
		icHistButton.setEnabled(true);
		
		Button icSelectButton = (Button)findViewById(R.id.ic_select_button);
		icSelectButton.setOnClickListener(mIcSelectClickListener);
		icSelectButton.setEnabled(true);
		
		Button icNameButton = (Button)findViewById(R.id.ic_name_button);
		icNameButton.setOnClickListener(mIcNameClickListener);
		icNameButton.setEnabled(true);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		// Without this, the tab host would keep showing the title of whichever child was in front
		// before.
		sendBroadcast(intent);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");

	}
	
	private View.OnClickListener mIcHistClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mIcHistClickListener");
			
			Intent intent = new Intent();
			// All three buttons send 2; the targets read this value.
			intent.putExtra("search_start_activity", 2);
			intent.setClass(getParent(), SearchSelectHistoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_history));
			((ParentTabActivity)getParent()).startChildActivity("SearchSelectHistoryActivity", intent);
		}
	};
	
	private View.OnClickListener mIcSelectClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mIcSelectClickListener");
			
			Intent intent = new Intent();
			intent.setClass(getParent(), SearchDecideStartEndIcActivity.class);
			// Same pattern as the history button; only the target class, tag and title differ.
			intent.putExtra("search_start_activity", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_ic_list));
			((ParentTabActivity)getParent()).startChildActivity("SearchDecideStartEndIcActivity", intent);
		}
		
	};

	private View.OnClickListener mIcNameClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mIcNameClickListener");
			
			Intent intent = new Intent();
			intent.putExtra("search_start_activity", 2);
			// Name search shares the same start value 2 and clear-top flag as the other two
			// buttons.
			intent.setClass(getParent(), SearchSelectIcNameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_ic_name));
			((ParentTabActivity)getParent()).startChildActivity("SearchSelectIcNameActivity", intent);
		}
		
	};
}
