/*
 * Shows the list of areas for a route search inside a nested tab activity, and passes the chosen
 * area on to the road selection screen. onCreate reads the area list from the shared
 * IHighwayDataStore. When that list is empty, it shows a progress dialog and starts a thread that
 * registers ServerResultReceiver and then sends the server request. The receiver dismisses the
 * dialog, unregisters itself, turns the result code into a message, and then shows either the area
 * list or a one-row error list. Cancelling the dialog cancels the request and closes the screen,
 * and tapping an area starts SearchSelectRoadActivity through the parent ParentTabActivity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class SearchSelectAreaActivity extends Activity implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener{
    private final static String TAG = "SearchSelectAreaActivity";

    /**
     * Activity context, also used by the background thread to register the receiver.
     */
    private Context mContext = null;
    /**
     * Nonzero id of the screen that started this search, passed on unchanged to the next screen.
     */
    private int mFromActivity = 0;
    private boolean mStartIc = false;
    private IHighwayDataStore mDataStore = null;
    private String mTopTitle = null;
    /**
     * Non-null only while a server result is awaited, so whichever of onReceive and onCancel runs
     * first unregisters it and the other skips it.
     */
    private ServerResultReceiver mServerResultReceiver = null;
    private Thread mThread = null;
    private IHighwayServerIf mServerIf = null;
    private ProgressDialog mProgressDlg = null;
    
    private static final int DLG_PROGRESS_GETTING = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");

        // A missing extra reads as 0, and the screen then closes at once.
        mFromActivity = getIntent().getIntExtra("search_start_activity", 0);
        if (mFromActivity == 0) {
            // 不正
            IHighwayLog.e(TAG, "unknown From Activity");
            finish();
            return;            
        }
        IHighwayLog.d(TAG, "from Activity = " + mFromActivity);

        mContext = this;
        // Whether the search is for the start or the end IC; it is only passed on to the next
        // screen.
        mStartIc = getIntent().getBooleanExtra("search_ic_start_or_end", false);
        IHighwayLog.d(TAG, "StartIc = " + mStartIc);
        mDataStore = IHighwayDataStore.getInstance();
        // Title broadcast in onResume; it is null if the caller did not supply it.
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");

        // The content must be set before displayAreaList, which looks up R.id.search_area_list.
        setContentView(R.layout.search_area_list);
        // データストアに前回の読み込みデータが残っているかを確認する
        if (mDataStore.sAreaNameList.size() == 0) {
            // 読み込みされていない
            IHighwayLog.i(TAG, "not get area list");
            // Progress Dialog表示
            showDialog(DLG_PROGRESS_GETTING);
            // サーバへの読みにいくスレッド開始
            downLoadServerData();
            
        } else {
            // 地方リストを表示
            displayAreaList();
        }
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

        // Runs on every resume, not just the first one, so the title is sent again whenever this
        // screen comes back to the front.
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
     * Makes the request on a new thread. The receiver is registered before serverRequest is
     * called, so a result broadcast sent right after the request is not missed. A receiver
     * registered without a handler still gets onReceive on the main thread, so the receiver can
     * update the UI.
     */
    private void downLoadServerData() {
        IHighwayLog.d(TAG, "downLoadServerData");
        Runnable runnable = new Runnable() {
            public void run() {
                IHighwayLog.d(TAG, "run");
                if (mServerResultReceiver == null) {
                    mServerResultReceiver = new ServerResultReceiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_IC_LIST");
                mContext.registerReceiver(mServerResultReceiver, filter);
                IHighwayLog.d(TAG, "サーバデータ取得開始");
                // Kept in a field so onCancel can call cancelServerRequest on the same instance.
                if (mServerIf == null) {
                	mServerIf = new IHighwayServerIf();
                }
                mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_IC_LIST");
                IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        mThread = new Thread(runnable);
        mThread.start();
    }
    
    /**
     * Shows the no-area message as the only row, drawn in gray through setIsError(true). This
     * method sets no click listener.
     */
    private void displayErrorMsg() {
        IHighwayLog.d(TAG, "displayErrorMsg");
        ArrayList<String> items = new ArrayList<String>();
        items.add(getString(R.string.search_no_area_msg));
        SearchListAdapter adapter = new SearchListAdapter(this, 
                R.layout.search_row, items);
        adapter.setIsError(true);
        ListView listView = (ListView) findViewById(R.id.search_area_list);
        listView.setAdapter(adapter);
    }
    
    private void displayAreaList() {
        IHighwayLog.d(TAG, "displayAreaList");
        ArrayList<String> items = new ArrayList<String>();
        // Only the first map in sAreaNameList is used. Its keys are read as indexes 0 to size - 1,
        // so a key missing from that range adds a null row.
        HashMap<Integer, String> areaData = mDataStore.sAreaNameList.get(0);
        int listSize = 0;

        // 地方リスト取得
        listSize = mDataStore.sAreaNameList.get(0).size();
        // An area map that is present but empty shows the same message as a failed download.
        if (listSize == 0) {
            displayErrorMsg();
            return;
        }
        IHighwayLog.d(TAG, "listSize = " + listSize);
        for (int i = 0; i < listSize; i++) {
            String areaName = areaData.get(i);
            IHighwayLog.d(TAG, "areaName = " + areaName);
            items.add(areaName);
        }
        SearchListAdapter adapter = new SearchListAdapter(this, 
                R.layout.search_row, items);
        adapter.setIsError(false);
        
        ListView listView = (ListView) findViewById(R.id.search_area_list);
        listView.setAdapter(adapter);
        // The click listener is set only here, on the path where there are real area rows.
        listView.setOnItemClickListener(this);
    }
    
    /**
     * Sends the tapped area name and its row position, plus the caller id and start/end flag this
     * screen received, to SearchSelectRoadActivity. The new screen is started by the parent
     * activity, which must be a ParentTabActivity, and its tab title is set to the route-search
     * string.
     */
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        IHighwayLog.d(TAG, "onItemClick position = " + position);
        ListView listView = (ListView) adapter;
        String item = (String) listView.getItemAtPosition(position);
        IHighwayLog.d(TAG, "onItemClick item = " + item);
        
        Intent intent =  new Intent();
        intent.putExtra("search_area_string", item);
        intent.putExtra("search_area_position", position);
        intent.putExtra("search_start_activity", mFromActivity);
        intent.putExtra("search_ic_start_or_end", mStartIc);
        intent.setClass(getParent(), SearchSelectRoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("tab_title_set_name", 
                getString(R.string.tab_top_title_serach_route));
        ParentTabActivity pActivity = (ParentTabActivity)getParent();
        pActivity.startChildActivity(
                "SearchSelectRoadActivity", 
                intent);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
        switch (id) {
            case DLG_PROGRESS_GETTING:
                // The dialog is built on the activity two levels up in the parent chain, not on
                // this activity.
                mProgressDlg = new ProgressDialog(getParent().getParent());
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDlg.setMessage(getString(R.string.search_getting_area_info_text));
                // The dialog can be cancelled, and a cancel is routed to onCancel below.
                mProgressDlg.setCancelable(true);
                mProgressDlg.setOnCancelListener(this);
                return mProgressDlg;
                
            default:
                IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
                return super.onCreateDialog(id);
        }
    }

    /**
     * Called when the progress dialog is cancelled. It stops the pending request, unregisters the
     * receiver only if onReceive has not already done so, and then closes this screen.
     */
    public void onCancel(DialogInterface dialog) {
        IHighwayLog.d(TAG, "onCancel");

        if (mServerIf != null) {
            mServerIf.cancelServerRequest();
        }
        if (mServerResultReceiver != null) {
            mContext.unregisterReceiver(mServerResultReceiver);
            mServerResultReceiver = null;
        }
        finish();
    }
    
    /**
     * Keeps its own reference to the list it was built with, and getView reads rows from that
     * list.
     */
    private static class SearchListAdapter extends ArrayAdapter<String> {

        private List<String> mItems = null;
        private LayoutInflater mInflater = null;
        private boolean mErrorFlg = false;
        
        public SearchListAdapter(Context context, int textViewResourceId,
                List<String> objects) {
            super(context, textViewResourceId, objects);

            mItems = objects;
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            // Inflates a row only when there is no recycled view, and reuses convertView
            // otherwise.
            if (null == convertView) {
                view = mInflater.inflate(R.layout.search_row, null);
            } else {
                view = convertView;
            }

            String item = mItems.get(position);

            TextView textView = (TextView)view.findViewById(R.id.search_item);
            textView.setText(item);
            // Text color is changed only in error mode; normal rows keep the color set by the row
            // layout.
            if (mErrorFlg) {
                textView.setTextColor(getContext().getResources().getColor(R.color.not_data_gray));
            }
            return view;
        }
        
        public void setIsError(boolean flg) {
            mErrorFlg = flg;
        }
    }
    
    /**
     * An inner (non-static) class, so it can dismiss the dialog and rebuild the list on the
     * enclosing activity.
     */
    private class ServerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            IHighwayLog.d(TAG, "onReceive");
            IHighwayLog.d(TAG, "action = " + intent.getAction());

            if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_IC_LIST".equals(intent.getAction())) {
                String errMsg = null;

                // ダイアログを消す
                removeDialog(DLG_PROGRESS_GETTING);

                if (mServerResultReceiver != null) {
                    mContext.unregisterReceiver(mServerResultReceiver);
                    mServerResultReceiver = null;
                }
                // A missing extra defaults to 1, so it is treated as a download failure. Codes 1
                // to 3 each pick a message; 0 and any other code leave errMsg null.
                int result = intent.getIntExtra("server_result", 1);

                IHighwayLog.d(TAG, "result = " + result);
                switch (result) {
                    case 1:
                        IHighwayLog.e(TAG, "downroad fail");
                        errMsg = getString(R.string.ihighway_fail_download);
                        break;
                        
                    case 2:
                        IHighwayLog.e(TAG, "internal error");
                        errMsg = getString(R.string.ihighway_fail_download_internal);
                        break;
                        
                    case 3:
                        IHighwayLog.e(TAG, "network fail");
                        errMsg = getString(R.string.ihighway_fail_download_network);
                        break;
                        
                    case 0:
                    default:
                        // 正常
                        break;
                }
                // The raw code is stored through IHighwayUtils before branching, whether the
                // request succeeded or failed.
                IHighwayUtils.setResultByRoadSearch(result);
                if (result == 0) {
                    // 地方リスト表示
                    displayAreaList();
                } else {
                    // エラー
                    // 通信処理の結果をToastにて表示
                    Toast.makeText(mContext,
                                   errMsg, 
                                   Toast.LENGTH_LONG).show();
                    // エラーメッセージを地方リストに表示する
                    displayErrorMsg();
                }
            }
        }
    }
}
