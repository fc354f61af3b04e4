/*
 * Shows a list of five help topics and, when one is tapped, opens a help web page for it. The page
 * URL is built from the app's installed version name and a per-topic key, then passed with the
 * topic title to a WebViewActivity that the parent tab activity starts as its child. The screen
 * title comes in as an intent extra and is broadcast again on every resume, so the receiver can
 * show it. The list row order must match the position cases in onItemClick.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * Must be hosted inside a ParentTabActivity, because item clicks cast getParent() to that type to
 * start the next screen.
 */
public class HelpUseInfoActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "HelpUseInfoActivity";
	
	/**
	 * Read from the "tab_title_set_name" extra in onCreate; it stays null when the launching
	 * intent has no such extra, and that null is then broadcast.
	 */
	private String mTopTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IHighwayLog.d(TAG, "onCreate");
		Intent intent = getIntent();
		mTopTitle = intent.getStringExtra("tab_title_set_name");
		setContentView(R.layout.help_use_info_list);
		
		// The order of these entries fixes each row's position, and onItemClick maps positions 0
		// to 4 to URL keys in this same order, so reordering here needs the same change in the
		// switch.
		ArrayList<String> useInfoList = new ArrayList<String>();
		useInfoList.add(getString(R.string.help_use_info_traffic));
		useInfoList.add(getString(R.string.help_use_info_live_camera));
		useInfoList.add(getString(R.string.help_use_info_search));
		useInfoList.add(getString(R.string.help_use_info_myroute));
		useInfoList.add(getString(R.string.help_use_info_service));
		final UseInfoListAdapter adapter = new UseInfoListAdapter(this, R.layout.help_use_info_list_row, useInfoList);
	    
		ListView listView = (ListView) findViewById(R.id.help_use_info_list);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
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
		// Sent on every resume, not just on create, so the title is broadcast again each time this
		// screen returns to the foreground.
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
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

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		IHighwayLog.d(TAG, "onItemClick position = " + position);
		String item = (String)((ListView)adapterView).getItemAtPosition(position);
		IHighwayLog.d(TAG, "onItemClick item = " + item);

		Intent intent = new Intent();
		
		// アプリ情報からバージョン情報を取得
		PackageInfo packageInfo = null;
		try {
			// Reads this app's own package to get its versionName; if the lookup throws,
			// packageInfo stays null and the fixed fallback version below is used.
			packageInfo = getPackageManager().getPackageInfo("jp.co.lorvobex.android.ihighway", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = null;
		if (packageInfo != null) {
			// 取得したバージョンを使用
			url = "https://help.example/SPAP/cgi/usage.cgi?ver=" + packageInfo.versionName + "&device=android&usage=";
		} else {
			// 状態異常(バージョン名)
			url = "https://help.example/SPAP/cgi/usage.cgi?ver=1.0.0&device=android&usage=";
		}
		// Each case appends the topic key and resets the title from the string resource, for
		// example versionName 2.3 at position 1 gives ...?ver=2.3&device=android&usage=livecam.
		switch(position) {
		// 交通情報
		case 0:
			url += "traffic_map";
			IHighwayLog.d(TAG, "URL = " + url);
			item = getString(R.string.help_use_info_traffic);
			intent.putExtra("help_web_string", url);
			break;
		// ライブカメラ
		case 1:
			url += "livecam";
			IHighwayLog.d(TAG, "URL = " + url);
			item = getString(R.string.help_use_info_live_camera);
			intent.putExtra("help_web_string", url);
			break;
		// 経路案内
		case 2:
			url += "route_search";
			IHighwayLog.d(TAG, "URL = " + url);
			item = getString(R.string.help_use_info_search);
			intent.putExtra("help_web_string", url);
			break;
		// マイルート
		case 3:
			url += "myroute";
			IHighwayLog.d(TAG, "URL = " + url);
			item = getString(R.string.help_use_info_myroute);
			intent.putExtra("help_web_string", url);
			break;
		// 各種サービス
		case 4:
			url += "various_service";
			IHighwayLog.d(TAG, "URL = " + url);
			item = getString(R.string.help_use_info_service);
			intent.putExtra("help_web_string", url);
			break;
		// Any other position sends a null title and no URL extra, but the web view is still
		// started.
		default:
			item = null;
			break;
		}
		
		intent.putExtra("tab_title_set_name", item);
		// The intent's target is resolved against the parent activity, and the class's simple name
		// is the id handed to the parent's startChildActivity.
		intent.setClass(getParent(), WebViewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		((ParentTabActivity)getParent()).startChildActivity(WebViewActivity.class.getSimpleName(), intent);
	}
	
	private static class UseInfoListAdapter extends ArrayAdapter<String> {
		
		private List<String> mItems;
	    private boolean mErrorFlg;
	    private LayoutInflater mInflater;
	    
		public UseInfoListAdapter(Context context, int textViewResourceId, List<String> mItems) {
			super(context, textViewResourceId, mItems);
			mErrorFlg = false;
			this.mItems = mItems;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			if (view == null) {
				// Inflates a new row only when no recycled view is passed in; a reused view just
				// gets its text replaced.
				view = this.mInflater.inflate(R.layout.help_use_info_list_row, null);
			}
			
			String item = this.mItems.get(position);
			
			TextView textView = (TextView)view.findViewById(R.id.help_use_info_list_item);
			textView.setText(item);
			
			if(mErrorFlg == true){
				textView.setTextColor(Color.BLACK);
			}
			
			return view;
		}
	}
}
