/*
 * Shows the search menu with two rows. Tapping a row pushes the matching next screen into the
 * parent ParentTabActivity. The list is sized to its rows, two buttons open disclaimer pages, and
 * each resume broadcasts the title received in the start intent.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
 * 検索画面
 */

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
	/** ログ用のタグ */
	private static final String TAG = "SearchActivity";
	/**
	 * The position values must match the order in which rows are added in onCreate; the IC row is
	 * added first.
	 */
	private static final int POSITION_IC_SEARCH = 0;

	private static final int POSITION_ROAD_SEARCH = 1;

	/**
	 * Holds the title read from the start intent's "tab_title_set_name" extra; it stays null if
	 * the caller gave none.
	 */
	private String mTopTitle = null;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		// タイトルを取得
		Intent restoreActOnCreateIntent = getIntent();
		mTopTitle = restoreActOnCreateIntent.getStringExtra("tab_title_set_name");

		setContentView(R.layout.search_top);

		TextView confirmationTitleText = (TextView) findViewById(R.id.search_confirmation);
		confirmationTitleText.setText(R.string.search_msg_confirmation);
		confirmationTitleText.setEnabled(true);

		ArrayList<String> items = new ArrayList<String>();
		items.add(getString(R.string.search_condition_ic));
		items.add(getString(R.string.search_condition_road));

		// リストを取得
		ListView listVew = null;

		SearchListAdapter blAdapter = new SearchListAdapter(this,
				R.layout.search_row, items);
		listVew = (ListView) findViewById(R.id.search_list);
		listVew.setAdapter(blAdapter);
		listVew.setOnItemClickListener(this);

		// リストの高さを調整
		int totalHeight = 0;

		// Measures every row at natural height and sets the list to their sum plus the dividers
		// between rows, so every row shows without the list scrolling. For example, two 48px rows
		// with a 1px divider give 48 + 48 + 1 = 97.
		for (int i = 0; i < blAdapter.getCount(); i++) {
			View listItem = blAdapter.getView(i, null, listVew);
			listItem.measure(
			        View.MeasureSpec.UNSPECIFIED, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listVew.getLayoutParams();
		params.height = totalHeight + (listVew.getDividerHeight() * (blAdapter.getCount() - 1));
		listVew.setLayoutParams(params);

		/*
		 *  免責事項リンク 
		 */
		View disclaimerBtn1= findViewById(R.id.search_top_disclaimer_btn1);
		// Each disclaimer button hands a fixed page URI to whatever activity handles ACTION_VIEW.
		disclaimerBtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				        .parse("https://app.example/other/search-disclaimer.html"));
				startActivity(intent);
			}
		});

		View disclaimerBtn2 = findViewById(R.id.search_top_disclaimer_btn2);
		disclaimerBtn2
		        .setOnClickListener(new View.OnClickListener() {
			        public void onClick(View view) {
				        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				                .parse("https://app.example/other/smartic-disclaimer.html"));
				        startActivity(intent);
			        }
		        });
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");

		// The title is re-sent on every resume, so the tab title is restored when a parent pop
		// restarts this screen as SINGLE_TOP.
		Intent searchTitleIntent = new Intent();
		searchTitleIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		searchTitleIntent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(searchTitleIntent);

	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");
	}

	/**
	 * Builds rows from search_row and writes the item text into R.id.search_item, reusing a
	 * recycled view when one is given.
	 */
	private static class SearchListAdapter extends ArrayAdapter<String> {

		private LayoutInflater mInflater;

		private List<String> mItems;

		public SearchListAdapter(Context context, int textViewResourceId,
		        List<String> items) {
			super(context, textViewResourceId, items);

			mItems = items;
			mInflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int pos, View cv, ViewGroup parent) {
			if (cv == null) {
				cv = mInflater.inflate(R.layout.search_row, null);
			}

			String listItem = mItems.get(pos);
			TextView listItemTextVeiw = (TextView) cv.findViewById(R.id.search_item);
			listItemTextVeiw.setText(listItem);

			return cv;
		}
	}

	/**
	 * 項目がクリックされた場合呼び出される
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		IHighwayLog.d(TAG, "onItemClick position = " + position);

		ListView listVew = (ListView) parent;
		// クリックされたアイテムを取得
		String item = (String) listVew.getItemAtPosition(position);
		IHighwayLog.d(TAG, "onItemClick item = " + item);

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		switch (position) {

			case POSITION_IC_SEARCH:
				/* ICから検索する */
				intent.setClass(this.getParent(), SearchIcActivity.class);
				// 画面遷移時、Activityのタイトルを設定する
				intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_ic));

				ParentTabActivity parentActivity = (ParentTabActivity) this.getParent();
				// The id equals the target's simple class name, so the parent can later match it
				// when the child finishes.
				parentActivity.startChildActivity("SearchIcActivity", intent);
				break;

			case POSITION_ROAD_SEARCH:

				/* 道路から検索する */
				intent.setClass(this.getParent(), SearchSelectAreaActivity.class);
				// The extra carries POSITION_ROAD_SEARCH, whose value is 1, to tell the area
				// screen that it was opened from road search.
				intent.putExtra("search_start_activity", POSITION_ROAD_SEARCH);
				// 画面遷移時、Activityのタイトルを設定する
				intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_area));

				parentActivity = (ParentTabActivity) this.getParent();
				parentActivity.startChildActivity("SearchSelectAreaActivity", intent);

				break;

			// Only positions 0 and 1 exist in the two-row list, so any other position is logged as
			// an error.
			default:
				IHighwayLog.e(TAG, "onItemClick error position = " + position);
				break;
		}

	}
}
