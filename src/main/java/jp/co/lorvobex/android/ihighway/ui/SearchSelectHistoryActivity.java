/*
 * Shows the saved route search history as a list of start and end IC pairs and, on a tap, opens
 * the route-decide screen inside the parent tab with that pair. onCreate keeps the title extra and
 * the car type from preferences. Each onResume rebuilds the rows from "start:end" name strings and
 * fills ID lists from "start:end" ID strings, so that row i and ID entry i describe the same
 * route. With no history, one placeholder row is shown, and the static isHistory flag switches the
 * adapter between the pair layout and a grey message. Each resume also broadcasts the tab title.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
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
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

/**
 * 経路検索(履歴選択)画面
 */
public class SearchSelectHistoryActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SearchSelectHistoryActivity";
    public static final String IHIGHWAY_PREFS = "IHighwayPreferences";
    /**
     * Static so the static adapter class can read it; the shown code only sets it, to true, when
     * onResume finds history.
     */
    private static boolean isHistory;
    /**
     * Start IC IDs, index-aligned with list rows; onItemClick reads them by the clicked position.
     */
    private ArrayList<String> mStarIdList = new ArrayList<String>();
    /**
     * End IC IDs, aligned the same way as mStarIdList.
     */
    private ArrayList<String> mEndIdList = new ArrayList<String>();
    private String mCarTypeName = null;
    private String mCarTypeCode = null;
    private String mTopTitle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        
        Intent intent = this.getIntent();
        // Kept so onResume can re-broadcast the tab title whenever the screen returns.
        mTopTitle = intent.getStringExtra("tab_title_set_name");
        
        // 履歴選択画面を表示する
        setContentView(R.layout.search_history_list);
        
        // プリファレンスから車種情報を取得する
        SharedPreferences prefs = this.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
        // Car type is read once here and passed on with every selection; it is null when nothing
        // has been saved.
        mCarTypeCode = prefs.getString("car_type_code", null);
        mCarTypeName = prefs.getString("car_type_name", null);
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
        
        ArrayList<String> history = IHighwayPreferences.getSearchHistoryIcName(this);
        ArrayList<HistoryIcInfo> listItem = new ArrayList<HistoryIcInfo>();
        
        int sizeName = history.size();
        // With no history, one placeholder row carries the no-history string as its start name,
        // which onItemClick compares against to ignore taps.
        if (sizeName == 0) {
            // 履歴が存在しない場合
            IHighwayLog.d(TAG, "Histry なし");
            HistoryIcInfo icInfo = new HistoryIcInfo();
            icInfo.setHistoryIcInfo(getString(R.string.search_no_ic_history), "");
            listItem.add(icInfo);
        } else {
            // 履歴が存在する場合
            IHighwayLog.d(TAG, "Histry あり");
            isHistory = true;
            for(int i = 0; i < sizeName; i++ ){
                HistoryIcInfo icInfo = divideHistory(history.get(i));
                listItem.add(icInfo);
            }
        }
        
        ArrayList<String> historyId = IHighwayPreferences.getSearchHistoryIcId(this); 
        int sizeId = historyId.size();
        for(int i = 0; i < sizeId; i++){
            // Each ID entry must hold a part on both sides of a colon: "101:205" gives start "101"
            // and end "205", and any further parts are ignored.
            String[] divide = historyId.get(i).split(":", 0);
            // Inserting at index i keeps ID entry i lined up with name row i.
            mStarIdList.add(i, divide[0]);
            mEndIdList.add(i, divide[1]);
            IHighwayLog.d(TAG, "divide[0]：divide[1] = " + divide[0] + ":" + divide[1]);
        }

        // The adapter reads isHistory, set above, to choose how each row is drawn.
        SearchHistoryListAdapter listAdapter = new SearchHistoryListAdapter(this, R.layout.search_history_list_row, listItem);
        ListView lv = (ListView)findViewById(R.id.search_history_list);
        lv.setAdapter(listAdapter);
        lv.setOnItemClickListener(this);
        
        // タブのトップ表示を変更する
        Intent broadcastIntent = new Intent();
        // The tab host is expected to listen for this action and show the extra as its top title.
        broadcastIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        broadcastIntent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(broadcastIntent);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IHighwayLog.d(TAG, "onItemClick position = " + position);
        ListView listView = (ListView)parent;
        // The item is the HistoryIcInfo built in onResume for this row.
        Object item = listView.getItemAtPosition(position);
        HistoryIcInfo icInfo = (HistoryIcInfo)item;
        IHighwayLog.d(TAG, "onItemClick start = " + icInfo.mStartIcName);
        IHighwayLog.d(TAG, "onItemClick end = " + icInfo.mEndIcName);
        
        // 選択されたIC名から経路情報を決定する画面に遷移する
        // (経路履歴が1件以上存在する場合のみ)
        if (!getString(R.string.search_no_ic_history).equals(icInfo.mStartIcName)) {
            Intent intent = new Intent();
            // getParent() is used as the context because this activity runs inside
            // ParentTabActivity, which the cast below also requires.
            intent.setClass(getParent(), SearchDecideStartEndIcActivity.class);
            intent.putExtra("search_start_ic_start", icInfo.mStartIcName);
            intent.putExtra("search_start_ic_end", icInfo.mEndIcName);
            intent.putExtra("search_car_type_name", mCarTypeName);
            intent.putExtra("search_car_type_code", mCarTypeCode);
            // IDs are taken from the lists by the same position as the clicked row.
            intent.putExtra("search_area_id_start", mStarIdList.get(position));
            intent.putExtra("search_area_id_end", mEndIdList.get(position));
            
            IHighwayLog.d(TAG, "StartIcName = " + icInfo.mStartIcName);
            IHighwayLog.d(TAG, "EndIcName = " + icInfo.mEndIcName);
            IHighwayLog.d(TAG, "StartIcId = " + mStarIdList.get(position));
            IHighwayLog.d(TAG, "EndIcId = " + mEndIdList.get(position));
            
            // CLEAR_TOP asks Android to drop activities above an existing instance of the target
            // instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_confition));
            // Origin code 8 tells the decide screen it was opened from history; the IC list screen
            // sends 4 or 5.
            intent.putExtra("search_start_activity", 8);
            
            ParentTabActivity tab = (ParentTabActivity)getParent();
            
            tab.startChildActivity("SearchDecideStartEndIcActivity", intent);
        }

    }

    /**
     * Splits one "start:end" history string into a HistoryIcInfo; "A IC:B IC" gives start "A IC"
     * and end "B IC", and text after a second colon is dropped.
     */
    private HistoryIcInfo divideHistory(String str) {
        IHighwayLog.d(TAG, "divideHistory");
        HistoryIcInfo icInfo = new HistoryIcInfo();
        
        String[] divide = str.split(":", 0);
        icInfo.setHistoryIcInfo(divide[0], divide[1]);
        IHighwayLog.d(TAG, "start = " + divide[0]);
        IHighwayLog.d(TAG, "end = " + divide[1]);
        
        return icInfo;
    }

    /**
     * One start and end IC name pair; the outer class reads its fields directly.
     */
    private static class HistoryIcInfo {
        private String mStartIcName;
        private String mEndIcName;
        
        public HistoryIcInfo() {
            IHighwayLog.d(TAG, "HistoryIcInfo");
        }
        
        public void setHistoryIcInfo(String start, String end) {
            IHighwayLog.d(TAG, "setHistoryIcInfo");
            mStartIcName = start;
            mEndIcName = end;
        }
        
    }

    /**
     * Draws each history row, either as a start, arrow and end trio or as a single grey message.
     */
    private static class SearchHistoryListAdapter extends ArrayAdapter<HistoryIcInfo> {
        private LayoutInflater mInflater;
        private List<HistoryIcInfo> mItems; 

        
        public SearchHistoryListAdapter(Context context, int rowListItem, List<HistoryIcInfo> items) {
            super(context, rowListItem, items);
            mItems = items;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when given; a new one is inflated only when none is
            // supplied.
            View rowView = convertView;
            
            if (rowView == null) {
                rowView = mInflater.inflate(R.layout.search_history_list_row, null);
            }
            
            HistoryIcInfo icInfo = mItems.get(position);
            
            TextView tvStart = (TextView)rowView.findViewById(R.id.history_start);
            TextView tvEnd = (TextView)rowView.findViewById(R.id.history_end);
            TextView tvYaji = (TextView)rowView.findViewById(R.id.history_yajirushi);
            
            // When history exists, both names are shown around the arrow view.
            if (isHistory) {
                tvStart.setText(icInfo.mStartIcName);
                tvStart.setVisibility(TextView.VISIBLE);
                
                tvEnd.setText(icInfo.mEndIcName);
                tvEnd.setVisibility(TextView.VISIBLE);
                
                tvYaji.setVisibility(TextView.VISIBLE);
                // Sets the arrow view back to 16sp for pair rows.
                tvYaji.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                // Placeholder layout: hide both name views and show the message in the arrow view
                // in grey.
                tvStart.setVisibility(TextView.GONE);

                tvEnd.setVisibility(TextView.GONE);

                tvYaji.setText(icInfo.mStartIcName);
                tvYaji.setTextColor(getContext().getResources().getColor(R.color.not_data_gray));
            }
            
            return rowView;
        }
    }
}
