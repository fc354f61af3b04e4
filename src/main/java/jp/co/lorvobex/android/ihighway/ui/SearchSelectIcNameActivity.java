/*
 * Screen where the user types a start and an end interchange name and picks a vehicle type, then
 * passes all three to a result screen hosted by the same tab parent. Two text watchers keep flags
 * for whether each field has text, and the search button goes ahead only when both flags are set.
 * The vehicle type list comes from a shared data store. When that list is empty, a worker thread
 * registers a broadcast receiver and asks the server interface for it while a progress dialog
 * spins, and the receiver reopens the choice dialog once a successful result arrives. The chosen
 * type code and name are saved in shared preferences on search, so later launches start from them.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Implements OnCancelListener so that cancelling the progress dialog can abort the pending server
 * request and unregister the receiver.
 */
public class SearchSelectIcNameActivity extends Activity 
	implements DialogInterface.OnCancelListener{

	private static final String TAG = "SearchSelectIcNameActivity";
	/**
	 * Preferences file that holds the keys car_type_code and car_type_name, read in onCreate and
	 * written when a search starts.
	 */
	public static final String IHIGHWAY_PREFS = "IHighwayPreferences";

	private Button mSearchStart = null;
	private EditText mInputStartIc = null;
	private EditText mInputEndIc = null;
	/**
	 * Set by the two text watchers; a search starts only while both are true.
	 */
	private boolean mChkStartIc = false;
	private boolean mChkEndIc = false;
	private String  mTopTitle = null;
	private Context mContext = null;
	private Button	mCarTypeBtn = null;
	private String mCarTypeName = null;		// 車種選択用
	/**
	 * One-based code kept as a string; the choice dialog's zero-based index is this value minus
	 * one.
	 */
	private String mCarTypeCode = null;		// 車種選択用 
    /**
     * Read from the launching intent on every resume: 0 means the extra was missing and the screen
     * finishes, and 6 means the caller passed a vehicle type to preselect.
     */
    private int	mFromActivity = 0;
	private IHighwayDataStore mDataStore = null;
	/**
	 * Zero-based index of the radio item currently ticked in the dialog; it is copied into the
	 * code and name only when OK is pressed.
	 */
	private int	 mTempCarTypeCode = 0;

    /**
     * Single id shared by showDialog, onCreateDialog and removeDialog for the download spinner.
     */
    private static final int DLG_PROGRESS_GETTING= 1;
	private ProgressDialog mProgressDlg = null;
	/**
	 * Non-null only while registered; both onCancel and onReceive unregister it and set it to
	 * null, so a second unregister cannot happen.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Created lazily and kept, so onCancel can cancel the same request that the worker thread
	 * started.
	 */
	private IHighwayServerIf	mServerIf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		mContext = this;
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		setContentView(R.layout.search_inputname_top);

		mSearchStart = (Button) findViewById(R.id.search_startend_start_button);
		mSearchStart.setOnClickListener(mSearchStartClickListener);
		mSearchStart.setEnabled(true);
		
		mInputStartIc = (EditText) findViewById(R.id.start_ic_input_name);
		mInputStartIc.addTextChangedListener(mStartIcWatcher);
		
		mInputEndIc = (EditText) findViewById(R.id.end_ic_input_name);
		mInputEndIc.addTextChangedListener(mEndIcWatcher);
		
		mCarTypeBtn = (Button) findViewById(R.id.select_car_type_button);
		mCarTypeBtn.setOnClickListener(mCarTypeClickListener);
		
		mDataStore = IHighwayDataStore.getInstance();
		SharedPreferences preferences = mContext.getSharedPreferences(IHIGHWAY_PREFS, Context.MODE_PRIVATE);
		mCarTypeCode = preferences.getString("car_type_code", null);
		mCarTypeName = preferences.getString("car_type_name", null);

		// The button label is set only when the store already holds a list; otherwise the layout's
		// default text stays even if preferences hold a name.
		if (0 != mDataStore.mCarTypeList.size()) {
			mCarTypeBtn.setText(mCarTypeName);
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
		
		mFromActivity = getIntent().getIntExtra("search_start_activity", 0);
		if (0 == mFromActivity) {
			IHighwayLog.e(TAG, "unknown From Activity");
			finish();
			return;
		}
		IHighwayLog.d(TAG, "from Activity = " + mFromActivity);

		// Focus is restored here because onPause turns it off for both fields.
		mInputStartIc.setFocusable(true);
        mInputStartIc.setFocusableInTouchMode(true);
        
        mInputEndIc.setFocusable(true);
        mInputEndIc.setFocusableInTouchMode(true);
        
		/*
		*	 リソース更新(画面タイトル変更)
		*/
		Intent changeTitleIntent = new Intent();
		// Asks the host, by broadcast, to show the title that came in the launching intent.
		changeTitleIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		changeTitleIntent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(changeTitleIntent);
		
        // When launched with value 6, the intent's vehicle type replaces the one loaded from
        // preferences, but only if both the name and the code are non-empty.
        if (mFromActivity == 6) {
			String car_type_code = getIntent().getStringExtra("search_car_type_code");
			String car_type_name = getIntent().getStringExtra("search_car_type_name");
			
			if (TextUtils.isEmpty(car_type_name) == false
			&&  TextUtils.isEmpty(car_type_code) == false) {
				mCarTypeBtn.setText(car_type_name);
				mCarTypeName = car_type_name;
				mCarTypeCode = car_type_code;
			}
		}
	}

	private void downLoadServerData() {
		IHighwayLog.d(TAG, "downLoadServerData");
		
		mDataStore = IHighwayDataStore.getInstance();

		// The spinner is shown on the UI thread before the worker starts, so it is already up
		// while the request runs.
		showDialog(DLG_PROGRESS_GETTING);

		Runnable downLoadRunnable = new Runnable() {
			public void run() {
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				
				// Registration runs on the worker thread; an existing receiver object is reused
				// rather than replaced.
				if(mServerResultReceiver == null) {
		        	mServerResultReceiver = new ServerResultReceiver();
		        }
				
				/*
		        * ブロードキャストレシーバ登録
		        */
		        IntentFilter filter = new IntentFilter();
		        filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST");
		        mContext.registerReceiver(mServerResultReceiver, filter);

		        if(mServerIf == null) {
		        	mServerIf = new IHighwayServerIf();
		        }
		        // The hosting tab activity is passed as the context for the request, and the
		        // result comes back as a broadcast with the same action.
		        mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST");
		        IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		Thread loadThread = new Thread(downLoadRunnable);
		loadThread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
		
        mInputStartIc.setFocusable(false);
		mInputStartIc.setFocusableInTouchMode(false);
        
        mInputEndIc.setFocusable(false);
		mInputEndIc.setFocusableInTouchMode(false);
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
	public void onBackPressed(){
		IHighwayLog.d(TAG, "onBackPressed");
		// Clearing these has no lasting effect, because preferences are written only when a search
		// starts.
		mCarTypeName = null;
		mCarTypeCode = null;
		super.onBackPressed();
	}

	private TextWatcher mStartIcWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 変更前のコールバック
        	IHighwayLog.d(TAG, "beforeTextChanged mStartIcWatcher");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 変更中のコールバック
        	IHighwayLog.d(TAG, "onTextChanged mStartIcWatcher");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 変更後のコールバック
        	IHighwayLog.d(TAG, "afterTextChanged mStartIcWatcher");
        	
        	// An empty string clears the flag; whitespace alone still counts as input.
        	if(TextUtils.isEmpty(s.toString())){
        		mChkStartIc = false;
        	}else{
        		mChkStartIc = true;
        	}
        }
    };
    
    private TextWatcher mEndIcWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 変更前のコールバック
        	IHighwayLog.d(TAG, "beforeTextChanged mEndIcWatcher");
        	
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 変更中のコールバック
        	IHighwayLog.d(TAG, "onTextChanged mEndIcWatcher");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 変更後のコールバック
        	IHighwayLog.d(TAG, "afterTextChanged mEndIcWatcher");
        	
        	if(TextUtils.isEmpty(s.toString())){
        		mChkEndIc = false;
        	}else{
        		mChkEndIc = true;
        	}
        }
    };	
    
    private View.OnClickListener mSearchStartClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	IHighwayLog.d(TAG, "onClick  mSearchStartClickListener");
        	
        	// Example: start "A" with an empty end gives false, so only the toast is shown.
        	if((mChkStartIc == true) && (mChkEndIc == true)){
        		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        		
        		Intent intent = new Intent();
      		    // The result screen is started through the parent's startChildActivity, with
      		    // CLEAR_TOP set on the intent.
      		    intent.setClass(getParent(), SearchSelectIcNameResultActivity.class);
      		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      		    intent.putExtra("search_input_start_ic", mInputStartIc.getText().toString());
      		    // The result screen must read these exact keys, including "search_input_end" for
      		    // the end name.
      		    intent.putExtra("search_input_end", mInputEndIc.getText().toString());
      		    
      		    IHighwayLog.d(TAG, "InputStartIc = " + mInputStartIc.getText().toString());
      		    IHighwayLog.d(TAG, "InputEndIc = " + mInputEndIc.getText().toString());

		  		intent.putExtra("search_car_type_name", mCarTypeName);
		  		intent.putExtra("search_car_type_code", mCarTypeCode);
		  		SharedPreferences preferences = mContext.getSharedPreferences(IHIGHWAY_PREFS, Context.MODE_PRIVATE);
	  			// Saved before navigating, so the next onCreate preselects this type; a null value
	  			// removes that key from the file.
	  			preferences.edit().putString("car_type_code", mCarTypeCode).commit();
		  		preferences.edit().putString("car_type_name", mCarTypeName).commit();

				intent.putExtra("tab_title_set_name", 
					SearchSelectIcNameActivity.this.getString(R.string.tab_top_title_serach_extract));
      		    
				((ParentTabActivity)SearchSelectIcNameActivity.this.getParent()).
						startChildActivity("SearchSelectIcNameResultActivity", intent);
        	}else{
        		Toast.makeText(mContext,SearchSelectIcNameActivity.this.
        				getString(R.string.search_ic_name_input_check), Toast.LENGTH_LONG).show();
        	}
        }
    };
    
    private View.OnClickListener mCarTypeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	IHighwayLog.d(TAG, "onClick mCarTypeClickListener");
            // 車種選択ボタンクリック
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before the dialog opens over the fields.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            openCartypeDialog();
       }
    };
    
	@SuppressWarnings("deprecation")
	private void openCartypeDialog() {

		String[] carTypeNameList;
		String carTypeTemp = null;

        /*
         * 通信処理開始
         */
		if (0 == mDataStore.mCarTypeList.size()) {
			downLoadServerData();
			return;
		}

        // Only the first map is used, with keys 1 to n, where n is the map size. Example: size 3
        // reads keys 1, 2 and 3 into indices 0, 1 and 2, and a missing key leaves a null entry.
        HashMap<Integer, String> carTypeDataHash = mDataStore.mCarTypeList.get(0);
        int carTypeNum = mDataStore.mCarTypeList.get(0).size();
        // An empty map opens nothing and gives no message.
        if (carTypeNum == 0) {
        	return;
        }
        carTypeNameList = new String[carTypeNum];
		IHighwayLog.d(TAG, "listSize = " + carTypeNum);
        for (int i = 1; i <= carTypeNum; i++)  {
        	carTypeTemp = carTypeDataHash.get(i);
			IHighwayLog.d(TAG, "areaName = " + carTypeTemp);
            carTypeNameList[i-1] = carTypeTemp;
        }

		// Example: code "2" ticks index 1; a null code falls back to the store's default code. A
		// non-numeric string makes Integer.valueOf throw NumberFormatException.
		int checkedCarType = ((mCarTypeCode == null) ? Integer.valueOf(mDataStore.mDefaultCarTypeCode)
				: Integer.valueOf(mCarTypeCode)) -1;
		mTempCarTypeCode = checkedCarType;

        /*
         * 車種選択ダイアログ表示
         */
        new AlertDialog.Builder(getParent())
        .setTitle(R.string.search_select_car_type)
        .setSingleChoiceItems(
        		carTypeNameList,
        		checkedCarType,
        		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mTempCarTypeCode = which;
			}
		})
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Turns the index back into a code: index 1 gives "2". Cancel keeps the previous
				// values, and the next open resets the temporary index from the saved code.
				mCarTypeBtn.setText(carTypeNameList[mTempCarTypeCode]);
				mCarTypeName = carTypeNameList[mTempCarTypeCode];
				mCarTypeCode = String.valueOf(mTempCarTypeCode+1);	// (設定値 + 1 : 車種コード)
			}
		})
        .setNegativeButton("キャンセル", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
        .show();
    }

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);

		switch(id) {
			case DLG_PROGRESS_GETTING:
				// The spinner is attached to the grandparent's window. Because it can be
				// cancelled, backing out of it calls onCancel.
				mProgressDlg = new ProgressDialog(getParent().getParent());
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDlg.setMessage(getString(R.string.search_getting_area_info_text));
				mProgressDlg.setCancelable(true);
				mProgressDlg.setOnCancelListener(this);
				return mProgressDlg;

			default:
				IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
				return super.onCreateDialog(id);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		if (mServerIf != null) {
			// Cancels the request and unregisters the receiver, so a late result is not delivered
			// here.
			mServerIf.cancelServerRequest();
		}

		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}

	private class ServerResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());

			// Ignores any action other than the vehicle type list.
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST".equals(intent.getAction()) == false) {
				return;
			}

			// Uses removeDialog rather than dismiss, so the next download builds a fresh spinner
			// through onCreateDialog.
			removeDialog(DLG_PROGRESS_GETTING);
			String showErrorMessage = null;

			if (mServerResultReceiver != null) {
				mContext.unregisterReceiver(mServerResultReceiver);
				mServerResultReceiver = null;
			}
			// A missing extra defaults to 1 and is handled like a plain download failure. Codes 3,
			// 2 and 1 each pick their own message, and 0 is success.
			int result = intent.getIntExtra("server_result", 1);
			IHighwayLog.d(TAG, "result = " + result);
			switch (result) {
			case 3:
				IHighwayLog.e(TAG, "network fail");
				showErrorMessage = SearchSelectIcNameActivity.this.getString(R.string.ihighway_fail_download_network);
				break;
			case 2:
				IHighwayLog.e(TAG, "internal error");
				showErrorMessage = SearchSelectIcNameActivity.this.getString(R.string.ihighway_fail_download_internal);
				break;
			case 1:
				IHighwayLog.e(TAG, "downroad fail");
				showErrorMessage = SearchSelectIcNameActivity.this.getString(R.string.ihighway_fail_download);
				break;
			case 0:
				break;
			default:
			}

			// The result is recorded through the utility class whether or not the download
			// succeeded.
			IHighwayUtils.setResultByRoadSearch(result);
			
			// 取得失敗時はメッセージを表示して終了
			if (result != 0) {
				Toast.makeText(mContext, showErrorMessage, Toast.LENGTH_LONG).show();
				return;
			}
			// On success the dialog is rebuilt from the list the store now holds.
			openCartypeDialog();
		}
	}
}
