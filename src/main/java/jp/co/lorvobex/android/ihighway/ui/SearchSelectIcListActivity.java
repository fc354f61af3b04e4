/*
 * Lists the interchanges of one road picked earlier, given as an area index and a road index
 * within that area, and returns the tapped IC name and ID to the route-decide screen as the start
 * or the end. onCreate checks the intent extras, turns the two indexes into one flat index into
 * the shared data store's per-road IC lists, and fills the list from a map keyed by display order.
 * An empty road gets one grey message row with no click listener. onItemClick extends the intent
 * the tab returns for the decide screen and goes back through beforeChildActivity. onResume
 * broadcasts the tab title.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * 経路検索(IC一覧選択)画面
 */
public class SearchSelectIcListActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SearchSelectIcListActivity";
    public static final int DLG_IC_DICIDE = 1;
    /**
     * -1 means the extra was absent; onCreate finishes the activity in that case.
     */
    private int mAreaPosition = -1;
    /**
     * Same -1 rule as mAreaPosition.
     */
    private int mRoadPosition = -1;
    private String mIcName = null;
    /**
     * Flat index into sIcNameList and sIcIdList, computed in onCreate and reused in onItemClick.
     */
    private int mIcPosition = -1;
    /**
     * true when picking the start IC, false when picking the end IC.
     */
    private boolean mStartIc = false;
    private IHighwayDataStore mDataStore = null;
    private int mFromActivity = 0;

    private String mTopTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");

        //遷移元Activityを取得する
        Intent intent = this.getIntent();
        // 0 means no origin was passed; onCreate then returns before building any list.
        mFromActivity = intent.getIntExtra("search_start_activity", 0);
        if (mFromActivity == 0) {
            IHighwayLog.e(TAG, "unknown From Activity");
            return;
        }
        IHighwayLog.d(TAG, "from Activity = " + mFromActivity);
        //選択されたエリアのIndexを取得
        mAreaPosition = getIntent().getIntExtra("search_area_position", -1);
        if (mAreaPosition == -1) {
            IHighwayLog.e(TAG, "unknown mAreaPosition - 1");
            finish();
            return;
        }
        IHighwayLog.d(TAG, "AreaPosition = " + mAreaPosition);

        //選択された路線のIndexを取得
        mRoadPosition = getIntent().getIntExtra("search_road_position", -1);
        if (mRoadPosition == -1) {
            IHighwayLog.e(TAG, "unknown mRoadPosition - 1");
            finish();
            return;
        }
        IHighwayLog.d(TAG, "RoadPosition = " + mRoadPosition);
        
        // Missing extra defaults to false, which is treated as choosing the end IC.
        mStartIc = getIntent().getBooleanExtra("search_ic_start_or_end", false);
        IHighwayLog.d(TAG, "StartIc = " + mStartIc);
        
        //アプリ内で利用するデータ保存領域を取得する
        mDataStore = IHighwayDataStore.getInstance();
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
        //IC一覧選択画面を表示する
        setContentView(R.layout.search_ic_list);

        int size;
        int totalSize = 0;
        //全IC一覧の中から選択された路線のIC一覧の位置を求める
        for (int i = 0; i < mAreaPosition; i++) {
            size = mDataStore.sRoadNameList.get(i).size();
            IHighwayLog.d(TAG, "size = " + size);
            totalSize += size;
        }
        
        IHighwayLog.d(TAG, "totalSize = " + totalSize);
        mIcPosition = totalSize + mRoadPosition;
        /* IC名称の一覧 */
        ArrayList<String> listItem = new ArrayList<String>();
        /* (表示順:IC名称) */
        HashMap<Integer, String> listItemMap = mDataStore.sIcNameList.get(mIcPosition);
        int listSize = mDataStore.sIcNameList.get(mIcPosition).size();
        //IC一覧が存在しないとき
        if (listSize == 0) {
            displayErrorMsg();
            return;
        }
        IHighwayLog.d(TAG, "listSize = " + listSize);
        for (int i = 0; i < listSize; i++) {
            String icName = listItemMap.get(i);
            IHighwayLog.d(TAG, "icName = " + icName);
            listItem.add(icName);
        }

        SearchListAdapter aryAdapter = new SearchListAdapter(this, R.layout.search_row, listItem);
        // Normal rows keep the layout's default text colour.
        aryAdapter.setIsError(false);
        ListView lv =(ListView)findViewById(R.id.search_ic_listview);
        lv.setAdapter(aryAdapter);
        lv.setOnItemClickListener(this);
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
     * Builds a single grey message row; no click listener is attached on this path, so taps are
     * not handled.
     */
    private void displayErrorMsg() {
        IHighwayLog.d(TAG, "displayErrorMsg");
        ArrayList<String> listItem = new ArrayList<String>();
        listItem.add(getString(R.string.search_no_ic_msg));

        SearchListAdapter aryAdapter = new SearchListAdapter(this, R.layout.search_row, listItem);
        aryAdapter.setIsError(true);
        ListView lv = (ListView)findViewById(R.id.search_ic_listview);
        lv.setAdapter(aryAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IHighwayLog.d(TAG, "onItemClick position = " + position);
        ListView listView = (ListView)parent;
        mIcName = (String)listView.getItemAtPosition(position);
        IHighwayLog.d(TAG, "onItemClick item = " + mIcName);
        
        ParentTabActivity tab = (ParentTabActivity)getParent();
        // Adds to the intent the tab returns for the decide screen's name, then sets its target
        // class.
        Intent intent = tab.getRequestIntent("SearchDecideStartEndIcActivity");
        intent.setClass(getParent(), SearchDecideStartEndIcActivity.class);
        intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_ic_list));
        intent.putExtra("search_ic_string", mIcName);
        // The IC ID is found by name in this road's name-to-ID map.
        String icId = mDataStore.sIcIdList.get(mIcPosition).get(mIcName);
        IHighwayLog.d(TAG, "icId = " + icId);
        // Origin code 4 marks a start IC choice and 5 an end IC choice, so the decide screen knows
        // which field to fill.
        if (mStartIc) {
            intent.putExtra("search_area_id_start", icId);
            intent.putExtra("search_start_activity", 4);
        } else {
            intent.putExtra("search_area_id_end", icId);
            intent.putExtra("search_start_activity", 5);
        }
        //タブを取得して経路検索(経路情報選択)画面を起動する
        tab.beforeChildActivity("SearchDecideStartEndIcActivity", intent);
    }

    private static class SearchListAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private List<String> mItems;
        private boolean mErrorFlg = false;

        public SearchListAdapter(Context context, int rowListItem, List<String> items) {
            super(context, rowListItem, items);
            IHighwayLog.d(TAG, "SearchListAdapter");
            mItems = items;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A recycled row view is reused when given; a new one is inflated only when none is
            // supplied.
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.search_row, null);
            }

            String searchName = mItems.get(position);
            TextView name = (TextView)rowView.findViewById(R.id.search_item);
            name.setText(searchName);
            // Message rows are drawn in the grey no-data colour.
            if (mErrorFlg) {
                name.setTextColor(getContext().getResources().getColor(R.color.not_data_gray));
            }

            return rowView;
        }
        /**
         * Called before the adapter is attached, so the first rows drawn already use the flag.
         */
        public void setIsError(boolean errorFlg) {
            mErrorFlg = errorFlg;
        }
    }
}
