/*
 * Shows the road names of one area, taken from the shared data store, and opens the next search
 * screen inside the parent tab activity when a road is tapped. onCreate reads the caller's extras
 * and fills the list, or shows a single grey message row when the area has no roads. onResume
 * broadcasts the tab title to show. onItemClick opens a road result screen when the start code is
 * 1, and an IC selection screen for any other code.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class SearchSelectRoadActivity extends Activity implements AdapterView.OnItemClickListener{


    private static final String TAG = "SearchSelectRoadActivity";

	// 0 means the caller did not pass a start activity
	private int mFromActivity = 0;

	/**
	 * Area name, later used as the key into the area id map when opening the road result screen.
	 */
	private String mSearchArea = null;

	/**
	 * Index into sRoadNameList and sRoadIdList; -1 marks a missing extra, and onCreate then
	 * finishes.
	 */
	private int mAreaPosition = -1;

	/**
	 * Carried through unchanged to the IC selection screen.
	 */
	private boolean mStartIc = false;

	private IHighwayDataStore mDataStore = null;

	private String mTopTitle = null;

	/**
	 * Builds rows from search_row, putting each string in its search_item text view; when the
	 * error flag is set the text is drawn grey.
	 */
	private static class SearchListAdapter extends ArrayAdapter<String> {

	    private List<String> mItems;
	    private LayoutInflater mInflater;
	    private boolean mErrorFlg = false;

	    public SearchListAdapter(final Context context, final int textViewResourceId, final List<String> objects) {
	        super(context, textViewResourceId, objects);
	        mItems = objects;
	        mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
	    }

		@Override
	    public View getView(final int position, final View convertView, final ViewGroup parent) {
	        View view = convertView;
	        if (view == null) {
	            view = mInflater.inflate(R.layout.search_row, null);
	        }

	        String item = mItems.get(position);

	        TextView itemTv = (TextView)view.findViewById(R.id.search_item);
	        itemTv.setText(item);

	        if (mErrorFlg) {
	        	itemTv.setTextColor(getContext().getResources().getColor(R.color.not_data_gray));
	        }
	        return view;
	    }

	    /**
	     * Must be set before the list draws rows; onCreate sets it false for real road names and
	     * displayErrorMsg sets it true for the message row.
	     */
	    public void setIsError(boolean flag) {
	        mErrorFlg = flag;
	    }

	};

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IHighwayLog.d(TAG, "onCreate");

		Intent intent = getIntent();
		mFromActivity = intent.getIntExtra("search_start_activity", 0);
		// Unlike the checks below, this one returns without calling finish() and before
		// setContentView.
		if (mFromActivity == 0) {
			IHighwayLog.e(TAG, "unknown From Activity");
			return;
		}
		IHighwayLog.d(TAG, "from Activity = " + mFromActivity);

		mSearchArea = intent.getStringExtra("search_area_string");
		if (TextUtils.isEmpty(mSearchArea)) {
			IHighwayLog.e(TAG, "unknown SearchArea - 1");
			finish();
			return;
		}
		IHighwayLog.d(TAG, "SearchArea = " + mSearchArea);

		// The default of -1 lets a missing extra be told apart from position 0, the first area.
		mAreaPosition = intent.getIntExtra("search_area_position", -1);
		if (mAreaPosition == -1) {
			IHighwayLog.e(TAG, "unknown mAreaPosition - 1");
			finish();
			return;
		}
		IHighwayLog.d(TAG, "AreaPosition = " + mAreaPosition);

		mStartIc = intent.getBooleanExtra("search_ic_start_or_end", false);
		IHighwayLog.d(TAG, "StartIc = " + mStartIc);

		mDataStore = IHighwayDataStore.getInstance();

		mTopTitle = getIntent().getStringExtra(
				"tab_title_set_name");

		setContentView(R.layout.search_road_list);

		ArrayList<String> roadNameList = new ArrayList<String>();
		// The map is keyed by row index, and the loop reads keys 0 to SIZE-1 in order; with a size
		// of 3 it reads keys 0, 1 and 2, and a missing key adds null.
		HashMap<Integer, String> roadNameMap = mDataStore.sRoadNameList.get(mAreaPosition);

		final int SIZE = mDataStore.sRoadNameList.get(mAreaPosition).size();
		// With no roads, the message row is shown and no click listener is attached, so tapping it
		// does nothing.
		if (SIZE == 0) {
			displayErrorMsg();
			return;
		}

		IHighwayLog.d(TAG, "listSize = " + SIZE);
		for (int i = 0; i < SIZE; i++) {
			String roadName = roadNameMap.get(i);
			IHighwayLog.d(TAG, "roadName = " + roadName);
			roadNameList.add(roadName);
		}

		SearchListAdapter searchAdapter =
			new SearchListAdapter(this, R.layout.search_row, roadNameList);
		searchAdapter.setIsError(false);

		ListView searchLv = (ListView)findViewById(R.id.search_road_list);
		searchLv.setAdapter(searchAdapter);
		searchLv.setOnItemClickListener(this);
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
		// The link flag applies to a single resume: it is cleared here, so the next resume
		// broadcasts mTopTitle.
		if (IHighwayUtils.getLinkOtherRoadFlag()) {
			intent.putExtra("tab_title_change", getString(R.string.tab_top_title_serach_result));
			IHighwayUtils.setLinkOtherRoadFlag(false);
		}
		else {
			intent.putExtra("tab_title_change", mTopTitle);
		}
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

	/**
	 * Replaces the list with a single grey row holding the no-road message.
	 */
	private void displayErrorMsg() {
		IHighwayLog.d(TAG, "displayErrorMsg");
		ArrayList<String> roadNameList = new ArrayList<String>();
		roadNameList.add(getString(R.string.search_no_road_msg));
		SearchListAdapter searchAdapter =
			new SearchListAdapter(this, R.layout.search_row, roadNameList);
		searchAdapter.setIsError(true);

		ListView searchLv = (ListView)findViewById(R.id.search_road_list);
		searchLv.setAdapter(searchAdapter);
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IHighwayLog.d(TAG, "onItemClick position = " + position);

		ListView lv = (ListView) parent;
		String item = (String)lv.getItemAtPosition(position);
		IHighwayLog.d(TAG, "onItemClick item = " + item);

        Intent nextIntent = new Intent();
        // Passed with the intent given to the parent tab's startChildActivity.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String className = null;
        if (mFromActivity == 1) {
        	// The area id comes from the first map in sAreaIdList whatever the area position,
        	// keyed by area name, while the road id is looked up by the displayed road name.
        	HashMap<String, String> areaIdList = mDataStore.sAreaIdList.get(0);
        	HashMap<String, String> roadIdList = mDataStore.sRoadIdList.get(mAreaPosition);
        	String areaId = areaIdList.get(mSearchArea);
        	String roadId = roadIdList.get(item);
        	IHighwayLog.d(TAG, "areaId = " + areaId);
        	IHighwayLog.d(TAG, "roadId = " + roadId);
        	nextIntent.putExtra("search_area_id", areaId);
        	nextIntent.putExtra("search_road_id", roadId);
        	nextIntent.putExtra("search_road_name", item);
        	// The parent activity is the context, since this screen runs as a child of
        	// ParentTabActivity.
        	nextIntent.setClass(this.getParent(), SearchForRoadResultActivity.class);
        	nextIntent.putExtra("tab_title_set_name",
        			getString(R.string.tab_top_title_serach_result));
        	className = "SearchForRoadResultActivity";
        }
        else {
            nextIntent.putExtra("search_area_position", mAreaPosition);
            // The row position matches the road name map key, because the list was filled in key
            // order.
            nextIntent.putExtra("search_road_position", position);
            nextIntent.putExtra("search_ic_start_or_end", mStartIc);
            nextIntent.putExtra("search_start_activity", mFromActivity);
            nextIntent.setClass(this.getParent(), SearchSelectIcListActivity.class);
            nextIntent.putExtra("tab_title_set_name",
            		getString(R.string.tab_top_title_serach_ic_select));
        	className = "SearchSelectIcListActivity";
		}
        // The cast assumes this activity is hosted by ParentTabActivity; className names the child
        // to start.
        ParentTabActivity pTabActivity= (ParentTabActivity)getParent();
        pTabActivity.startChildActivity(className, nextIntent);
	}
}
