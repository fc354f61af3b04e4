/*
 * Lets the user choose a boarding interchange, an exit interchange and a vehicle type, then starts
 * an interchange-to-interchange search as a child screen inside a ParentTabActivity. The
 * interchange buttons open SearchSelectAreaActivity through the tab parent, and onResume reads the
 * chosen values from this screen's intent according to the "search_start_activity" caller code.
 * The vehicle picker reads the list from the IHighwayDataStore singleton. When that list is empty,
 * downLoadServerData sends a request from a worker thread behind a progress dialog, and
 * ServerResultReceiver closes the dialog and reopens the picker on success. The chosen vehicle
 * type is written to shared preferences when a search starts and read back in onCreate.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/*
 * 乗り降り選択画面
 */
public class SearchDecideStartEndIcActivity extends Activity implements DialogInterface.OnCancelListener {

	private static final String		TAG = "SearchDecideStartEndIcActivity";

    // Preference
    public static final String 		IHIGHWAY_PREFS = "IHighwayPreferences";

	// ボタン
	private Button	mStartIcBtn = null;
	private Button 	mEndIcBtn = null;
	private Button	mCarTypeBtn = null;
	
	/**
	 * The vehicle code is a 1-based number kept as a string, while the picker works with 0-based
	 * positions. For example, code "3" preselects position 2.
	 */
	private String 	mCarTypeName = null;
	private String	mCarTypeCode = null;

	// サーバIFクラス
	private IHighwayServerIf mServerIf;

	// データ保持クラス
	private IHighwayDataStore mDataStore = null;

	// 選択された車種コード
	private int	mTempCarTypeCode = 0;
	
	// ProgressDialog
	private ProgressDialog	mProgressDlg = null;
	// BroadCast受信クラス
	private ServerResultReceiver mServerResultReceiver = null;

	/**
	 * The same id is passed to showDialog, onCreateDialog and removeDialog, which tie the progress
	 * spinner to one managed dialog.
	 */
	private final static int DLG_PROGRESS_GETTING	= 1;	//プログレスバー

	// コンテキスト
	private Context			mContext = null;

	// 検索ボタン
	private Button			mSearchStartBtn = null;
	// 案内
	private TextView		mInfoText = null;
	
	/**
	 * The names are shown on the buttons and checked before a search. The ids are only forwarded
	 * to the result screen and are never checked.
	 */
	private String			mStartIc = null;
	private String			mEndIc = null;
	private String			mStartIcId = null;
	private String			mEndIcId = null;

	/**
	 * This is the caller code read from "search_start_activity". 0 means unknown and finishes the
	 * screen, and 8 means prefilled from history, which uses its own layout and locks the
	 * interchange buttons.
	 */
	private int				mFromActivity = 0;

	// タブ用の画面タイトル
	private String			mTopTitle = null;
	
	// 乗降インターチェンジ選択ボタンクリック時のリスナ
	private View.OnClickListener mStartIcClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mStartIcClickListener");
			Intent intent = new Intent();
            // The parent tab activity is used as the context because this screen is hosted inside
            // a tab, and startChildActivity swaps the screen within that tab.
            intent.setClass(getParent(), SearchSelectAreaActivity.class);
            // true marks the boarding side. The exit listener sends false for the same key.
            intent.putExtra("search_ic_start_or_end", true);
            intent.putExtra("search_start_activity", mFromActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_area));
            ((ParentTabActivity)getParent()).startChildActivity("SearchSelectAreaActivity", intent);
		}
	};
	// 乗降インターチェンジ選択ボタンクリック時のリスナ
	private View.OnClickListener mEndIcClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mEndIcClickListener");
			Intent intent = new Intent();
            intent.setClass(getParent(), SearchSelectAreaActivity.class);
            // false marks the exit side. The rest of the intent matches the boarding listener.
            intent.putExtra("search_ic_start_or_end", false);
            intent.putExtra("search_start_activity", mFromActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_area));
            ((ParentTabActivity)getParent()).startChildActivity("SearchSelectAreaActivity", intent);
		}
	};
	// 車種選択ボタンクリック時のリスナ
	private View.OnClickListener mCarTypeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mCarTypeClickListener");
			openCartypeDialog();
		}
	};
	// 検索開始ボタンクリック時のリスナ
	private View.OnClickListener mSearchStartClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mStartIcClickListener");
			// Only the two interchange names are required. The vehicle type may still be null and
			// is forwarded as it is.
			if (	(!TextUtils.isEmpty(mStartIc))
				&& 	(!TextUtils.isEmpty(mEndIc)))
			{
				Intent intent = new Intent();
				intent.setClass(getParent(), SearchResultFromIcActivity.class);
			    intent.putExtra("search_start_ic_start", mStartIc);
			    intent.putExtra("search_start_ic_end", mEndIc);
			    intent.putExtra("search_area_id_start", mStartIcId);
			    intent.putExtra("search_area_id_end", mEndIcId);
			    
			    intent.putExtra("search_car_type_name", mCarTypeName);
			    intent.putExtra("search_car_type_code", mCarTypeCode);
			    
			    // 画面終了時、保持するためセット
			    // 車種情報のセット
			    SharedPreferences pref = mContext.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
				// Each value is saved with its own edit and synchronous commit, so onCreate can
				// restore the vehicle type the next time this screen is built.
				pref.edit().putString("car_type_code", mCarTypeCode).commit();
				pref.edit().putString("car_type_name", mCarTypeName).commit();
			
				IHighwayLog.d(TAG, "StartIcName = " + mStartIc);
				IHighwayLog.d(TAG, "EndIcName = " + mEndIc);
				IHighwayLog.d(TAG, "StartIcId = " + mStartIcId);
				IHighwayLog.d(TAG, "EndIcId = " + mEndIcId);
				IHighwayLog.d(TAG, "mCarTypeName = " + mCarTypeName);
				IHighwayLog.d(TAG, "mCarTypeCode = " + mCarTypeCode);
				
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_result));
	            ((ParentTabActivity)getParent()).startChildActivity("SearchResultFromIcActivity", intent);
			}
			else
			{
				// This toast is shown when either interchange name is still empty, and no screen
				// change happens.
				Toast.makeText(mContext, getString(R.string.search_ic_list_input_check), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		// The activity is kept as a context for the listeners and the broadcast receiver.
		mContext = this;
		
	    // タブ用の画面タイトルの取得	
	    Intent intent = getIntent();
	    mTopTitle = intent.getStringExtra("tab_title_set_name");
		
	    // 遷移元IDを取得
	    mFromActivity = getIntent().getIntExtra("search_start_activity", 0);
	    // 0 is the default when the extra is absent. Returning right after finish skips the view
	    // lookups below, which need a layout set first.
	    if (mFromActivity == 0)
	    {
	    	IHighwayLog.e(TAG, "unknown From Activity");
	    	this.finish();
	    	return;
	    }
	    else if (mFromActivity == 8)
	    {
		    setContentView(R.layout.search_decide_from_history);
	    }
	    else
	    {
		    setContentView(R.layout.search_decide_ic_list);
	    }

		// 乗車（ここから）ボタン
		mStartIcBtn = (Button)findViewById(R.id.select_start_ic_button);
		mStartIcBtn.setOnClickListener(mStartIcClickListener);
		// 降車（ここまで）ボタン
		mEndIcBtn = (Button)findViewById(R.id.select_end_ic_button);
		mEndIcBtn.setOnClickListener(mEndIcClickListener);
		// 車種選択ボタン
		mCarTypeBtn = (Button)findViewById(R.id.select_car_type_button);
		mCarTypeBtn.setOnClickListener(mCarTypeClickListener);
		
		// データストア初期化
		mDataStore = IHighwayDataStore.getInstance();
		
		// 検索ボタン
		mSearchStartBtn = (Button)findViewById(R.id.search_startend_start_button);
		mSearchStartBtn.setEnabled(true);
		mSearchStartBtn.setOnClickListener(mSearchStartClickListener);
		
		// 案内
		mInfoText = (TextView)findViewById(R.id.search_inputname_note_text);
		mInfoText.setText(R.string.search_start_end_ic_select_note);

		
		// 車種情報読み込み
	    SharedPreferences pref = mContext.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);
		// This restores the vehicle type stored by the search button. Both values are null if
		// nothing was ever saved.
		mCarTypeCode = pref.getString("car_type_code", null);
		mCarTypeName = pref.getString("car_type_name", null);
		
		if (!TextUtils.isEmpty(mStartIc))
		{
			mStartIcBtn.setText(mStartIc);
		}
		if (!TextUtils.isEmpty(mEndIc))
		{
			mEndIcBtn.setText(mEndIc);
		}
	    // The vehicle button label is replaced only when the vehicle list is already loaded.
	    // Otherwise the layout's default text stays.
	    if (mDataStore.mCarTypeList.size() != 0)
	    {
	    	mCarTypeBtn.setText(mCarTypeName);
	    }
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		IHighwayLog.d(TAG, "onStart");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		IHighwayLog.d(TAG, "onResume");
		
		// タイトル変更通知
		Intent intent1 = new Intent();
		// This broadcast asks the tab parent to show this screen's title each time the screen
		// comes to the front.
		intent1.setAction( "jp.co.lorvobex.android.ihighway.TITLE_CHANGE" );
		intent1.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent1);
		
		// 遷移元IDを取得
	    mFromActivity = getIntent().getIntExtra("search_start_activity", 0);
	    if (mFromActivity == 0)
	    {
	    	IHighwayLog.e(TAG, "unknown From Activity");
	    	this.finish();
	    	return;
	    }

		IHighwayLog.d(TAG, "from Activity = " + mFromActivity);

	    // Code 4 fills the boarding side from "search_ic_string" and "search_area_id_start". If
	    // either is empty, the earlier selection is kept.
	    if (mFromActivity == 4)
	    {
			// 入力値をセット
		    String icName = getIntent().getStringExtra("search_ic_string");
		    String icId	 = getIntent().getStringExtra("search_area_id_start");
		    
		    if (	(!TextUtils.isEmpty(icName))
		    	&&	(!TextUtils.isEmpty(icId)))
		    {
		    	mStartIcBtn.setText(icName);
		    	mStartIc = icName;
		    	mStartIcId = icId;
		    }
	    }
	    else  if (mFromActivity == 8)
	    {
			// 乗降選択(乗)に値設定
		    String startName = getIntent().getStringExtra("search_start_ic_start");
		    String startId	 = getIntent().getStringExtra("search_area_id_start");

		    // 入力値をセット
		    if (	(!TextUtils.isEmpty(startName))
		    	&&	(!TextUtils.isEmpty(startId)))
		    {
		    	mStartIcBtn.setText(startName);
		    	// A route taken from history is fixed, so the button is disabled after it is
		    	// filled.
		    	mStartIcBtn.setEnabled(false);
		    	mStartIc = startName;
		    	mStartIcId = startId;
		    }
	    }
	    
	    // These are separate if-chains rather than one, so code 8 can fill the boarding side, the
	    // exit side and the vehicle type in a single pass.
	    if (mFromActivity == 5)
	    {
			// 入力値をセット
		    String icName = getIntent().getStringExtra("search_ic_string");
		    String icId	 = getIntent().getStringExtra("search_area_id_end");
		    
		    if (	(!TextUtils.isEmpty(icName))
		    	&&	(!TextUtils.isEmpty(icId)))
		    {
		    	mEndIcBtn.setText(icName);
		    	mEndIc = icName;
		    	mEndIcId = icId;
		    }
	    }
	    else  if (mFromActivity == 8)
	    {
	    	// 乗降選択(着)に値設定
		    String endName = getIntent().getStringExtra("search_start_ic_end");
		    String endId	 = getIntent().getStringExtra("search_area_id_end");

		    // 入力値をセット
		    if (	(!TextUtils.isEmpty(endName))
		    	&&	(!TextUtils.isEmpty(endId)))
		    {
		    	mEndIcBtn.setText(endName);
		    	mEndIcBtn.setEnabled(false);
		    	mEndIc = endName;
		    	mEndIcId = endId;
		    }
	    }
	    
	    // Code 6 takes the vehicle code and name from the intent. Both must be non-empty, or the
	    // values restored from preferences stay.
	    if (mFromActivity == 6)
	    {
	    	// 入力値をセット
		    String carTypeCode = getIntent().getStringExtra("search_car_type_code");
		    String carTypeName	 = getIntent().getStringExtra("search_car_type_name");
			
		    if (	(!TextUtils.isEmpty(carTypeName))
		    	&&	(!TextUtils.isEmpty(carTypeCode)))
		    {
		    	mCarTypeBtn.setText(carTypeName);
		    	mCarTypeName = carTypeName;
		    	mCarTypeCode = carTypeCode;
		    }
	    }
	    else  if (mFromActivity == 8)
	    {
	    	// 車種に値設定
	    	if (mDataStore.mCarTypeList.size() != 0)
	    	{
	    		// 入力値をセット
	    		if (!TextUtils.isEmpty(mCarTypeCode) && !TextUtils.isEmpty(mCarTypeName) )
	    		{
	    			mCarTypeBtn.setText(mCarTypeName);
	    		}
	    	}
	    }
	    
		IHighwayLog.d(TAG, "StartIcName = " + mStartIc);
		IHighwayLog.d(TAG, "EndIcName = " + mEndIc);
		IHighwayLog.d(TAG, "StartIcId = " + mStartIcId);
		IHighwayLog.d(TAG, "EndIcId = " + mEndIcId);
		
		// The history screen hides the guidance text. Otherwise, once both interchange names are
		// set, the text switches to the note asking the user to check the conditions.
		if (mFromActivity == 8)
		{
			mInfoText.setText("");
			mInfoText.setVisibility(View.GONE);
		}
		// 条件が揃ったら
		else if (	(!TextUtils.isEmpty(mStartIc))
				&& 	(!TextUtils.isEmpty(mEndIc)))
		{
			mInfoText.setText(R.string.search_check_condition_note);
		}
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		IHighwayLog.d(TAG, "onPause");
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		IHighwayLog.d(TAG, "onStop");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		IHighwayLog.d(TAG, "onDestroy");
	}

	/**
	 * 車種選択ダイアログ表示
	 */
	private void openCartypeDialog()
	{
		// データ取得判定
		// データなければダウンロードを行う。
		// （データがあれば、ダウンロードせず処理終了)
		if (mDataStore.mCarTypeList.size() == 0)
		{
			// サーバーIF実行
			downLoadServerData();
			return;
		}

		// The list holds one map at index 0, keyed by the vehicle code starting at 1.
		HashMap<Integer, String> carTypeList = mDataStore.mCarTypeList.get(0);
		final int listSize = mDataStore.mCarTypeList.get(0).size();
		if (listSize == 0)
		{
			return;
		}
		
		final String[] carTypeNameList = new String[listSize];
		IHighwayLog.d(TAG, "listSize = " + listSize);
		
		// Keys start at 1, so key k goes into slot k-1. For example, a size of 3 copies keys 1, 2
		// and 3 into slots 0, 1 and 2, and a missing key leaves a null entry.
		for (int loop = 1; loop <= listSize; loop++)
		{
			String carTypeName = carTypeList.get(loop);
			IHighwayLog.d(TAG, "carTypeName = " + carTypeName);
			carTypeNameList[loop - 1] = carTypeName;
		}
		
		// The saved code is used if present, otherwise the store's default, parsed as an int. For
		// example, "2" gives checkItem 2 and preselected position 1. A non-numeric string throws
		// NumberFormatException.
		int checkItem = (mCarTypeCode == null)?Integer.valueOf(mDataStore.mDefaultCarTypeCode).intValue():Integer.valueOf(mCarTypeCode).intValue();
		mTempCarTypeCode = checkItem - 1;
		
		AlertDialog dialog;

		// アラートビルダーで設定
		// ALERTBUILDER用のContext通す。
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
		
		dialog = builder.setTitle(R.string.search_select_car_type)
			.setSingleChoiceItems(carTypeNameList, mTempCarTypeCode, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int item)
				{
					// Tapping an item only records the pending choice. Nothing is applied until OK
					// is pressed.
					mTempCarTypeCode = item;
				}
			})
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					mCarTypeBtn.setText(carTypeNameList[mTempCarTypeCode]);
					mCarTypeName = carTypeNameList[mTempCarTypeCode];

					// The position is converted back to a 1-based code, so position 0 becomes "1".
					mCarTypeCode = String.valueOf(mTempCarTypeCode + 1);
				}
			})
			.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				// Cancel leaves the earlier selection untouched. mTempCarTypeCode is reset the
				// next time the dialog opens.
				public void onClick(DialogInterface dialog, int id) {
				}
			}).show();
	}
	
	/**
	 * サーバーデータ取得を行う
	 */
	private void downLoadServerData()
	{
		IHighwayLog.d(TAG, "downLoadServerData");

		mDataStore = IHighwayDataStore.getInstance();

		// The spinner is shown on the UI thread before the worker thread sends the request.
		showDialog(DLG_PROGRESS_GETTING);

		
		// The receiver is registered before the request is sent, so the result broadcast cannot
		// arrive unheard. Because no handler is given, onReceive runs on the main thread even
		// though registration happens here.
		Runnable runnable = new Runnable(){
			public void run()
			{
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				// 放送受信宣言
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}

				IntentFilter filter = new IntentFilter();
				filter.addAction( "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST" );
				mContext.registerReceiver(mServerResultReceiver, filter);

				// サーバーIF実行(CarType)
				if ( mServerIf == null ) {
					// The server interface is created once and kept, so onCancel can stop the same
					// instance's request.
					mServerIf = new IHighwayServerIf();
				}
				// 車種取得要求
				mServerIf.serverRequest( getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST");

				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		Thread t = new Thread(runnable);
		t.start();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);

		switch(id)
		{
			// プログレスバー
			case DLG_PROGRESS_GETTING:
				// The grandparent activity owns the dialog window because this screen is nested
				// two levels inside tab hosts.
				mProgressDlg = new ProgressDialog(getParent().getParent());
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDlg.setMessage(getString(R.string.search_getting_area_info_text));
				// キャンセルOK.
				mProgressDlg.setCancelable(true);
				mProgressDlg.setOnCancelListener(this);
				return mProgressDlg;

			default:
				IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
				break;
		}
		// 開けないダイアログが指定された場合
		return super.onCreateDialog(id);
	}

	/**
	 * プログレスバーキャンセル時のイベント処理
	 */
	public void onCancel(DialogInterface dialog)
	{
		IHighwayLog.d(TAG, "onCancel");
		
		// Stopping the request and unregistering the receiver keeps a late result from closing the
		// dialog or reopening the picker. The receiver field is set to null so the next download
		// registers a new one.
		if (mServerIf != null)
		{
			// サーバーIF停止
			mServerIf.cancelServerRequest();
		}

		if (mServerResultReceiver != null) {
			// 放送受信停止
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		IHighwayLog.d(TAG, "onBackPressed");
		
		// 画面終了時、保持をクリアする
		mStartIc = null;
		mEndIc = null;
		mStartIcId = null;
		mEndIcId = null;
		mCarTypeName = null;
		mCarTypeCode = null;
		
		super.onBackPressed();
	}
	
	/**
	 * This receiver handles one car-type result per registration. It closes the progress dialog,
	 * unregisters itself and either reports the error or reopens the picker.
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		/*
		 * BroadCastReceiverを使用する場合、必須
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			if ( "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST".equals(intent.getAction()) ) {
				// プログレスバーを終了させる
				removeDialog(DLG_PROGRESS_GETTING);

				if (mServerResultReceiver != null) {
					// 受信を停止する
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				
				// A missing extra defaults to 1 and is handled as a download failure.
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				String errorMessage = null;
				switch(result)
				{
					case 1:
					{
						IHighwayLog.e(TAG, "downroad fail");	// サーバーデータダウンロード失敗
						errorMessage = getString(R.string.ihighway_fail_download);
						break;
					}
					case 2:
					{
						IHighwayLog.e(TAG, "internal error");	// 内部エラー（予期しない例外）
						errorMessage = getString(R.string.ihighway_fail_download_internal);
						break;
					}
					case 3:
					{
						IHighwayLog.e(TAG, "network fail");	// ネットワークエラー
						errorMessage = getString(R.string.ihighway_fail_download_network);
						break;
					}
					default:
						break;
				}
				
				// データストアにエラーコードを格納
				IHighwayUtils.setResultByRoadSearch(result);
				
				// On 0, openCartypeDialog runs again. It shows the picker if the store now holds
				// the list, or starts another download if the list is still empty.
				if (result != 0)
				{
					// 処理結果を通知するぽっぷアップ表示
					Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
				}
				// 正常時は車種選択ダイアログの表示
				else
				{
					openCartypeDialog();
				}
			}
		}
	}
}
