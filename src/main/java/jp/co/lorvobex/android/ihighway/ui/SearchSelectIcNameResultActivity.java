/*
 * Looks up which interchanges match a start name and an end name that the user typed loosely,
 * shows the candidates as two radio lists, and passes the chosen pair to
 * SearchResultFromIcActivity. onCreate checks the typed names and the stored car type, shows a
 * progress dialog and starts a worker thread. That thread registers ServerResultReceiver and sends
 * the narrowing request through IHighwayServerIf. When the result broadcast arrives, the receiver
 * closes the dialog, copies the candidate names and IDs out of the shared IHighwayDataStore, and
 * builds the lists in initView or shows a message in noResultView. Cancelling the dialog cancels
 * the request and closes the screen.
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
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/********************************************************
 * 概要：あいまい検索結果表示画面クラス
 *********************************************************/
public class SearchSelectIcNameResultActivity extends Activity
													implements DialogInterface.OnCancelListener{

	private final static String TAG = "SearchSelectIcNameResultActivity";
	/**
	 * ID passed to showDialog and removeDialog and matched in onCreateDialog to build the spinner
	 * dialog.
	 */
	public static final int DLG_PROGRESS = 1;			// 通信中ダイアログ
	/**
	 * Name of the private preferences file that onCreate reads for the saved car type code and
	 * name.
	 */
	public static final String IHIGHWAY_PREFS = "IHighwayPreferences";

	private ProgressDialog mProgressDlg = null;			// プログレスダイアログ処理用
	private Context mContext = null;						// コンテキスト保存用
	private IHighwayDataStore mDataStore = null;			// データ格納インスタンス
	private Thread mThread = null;							// サーバーデータ取得用

	/**
	 * Created lazily on the worker thread and kept in a field so that onCancel can cancel the
	 * request that is still pending.
	 */
	private IHighwayServerIf mServerIf = null;
	/**
	 * Start name typed by the user; onCreate finishes the activity if the extra is missing or
	 * empty.
	 */
	private String mStartIc = null;
	private String mEndIc = null;
	/**
	 * Copied from the data store when a result succeeds; true means the four candidate lists below
	 * were filled.
	 */
	private boolean mIsNarrows = false;
	/**
	 * Candidate display names for the start side; each index matches the same index in
	 * mNarrowsStartIcId, and the search click depends on that pairing.
	 */
	private ArrayList<String> mNarrowsStartIc = null;
	private ArrayList<String> mNarrowsEndIc = null;
	private ArrayList<String> mNarrowsStartIcId = null;
	private ArrayList<String> mNarrowsEndIcId = null;

	/**
	 * Search button built in initView; only checkEnableButton changes its enabled state here.
	 */
	private Button mSearchStart = null;
	private DeepRadioGroup mStartIcGroup = null;
	private DeepRadioGroup mEndIcGroup = null;
	/**
	 * Radio button currently checked on the start side; the search click reads its label.
	 */
	private RadioButton mStartIcSelect = null;
	private RadioButton mEndIcSelect = null;

	/**
	 * Set when the user changes the start choice; together with mIsEndSelect it decides whether
	 * the button is enabled.
	 */
	private boolean mIsStartSelect = false;
	private boolean mIsEndSelect = false;

	private static final int MARGIN_VALUE10 = 10;		// マージン定義10dip
	private static final int MARGIN_VALUE8 = 8;			// マージン定義8dip
	private static final int MARGIN_VALUE6 = 6;			// マージン定義6dip


	/**
	 * Registered on the worker thread and unregistered on result, cancel or destroy; null means
	 * nothing is registered.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Title taken from the launching intent and broadcast again on every resume.
	 */
	private String mTopTitle = null;

	private String mCarTypeName = null;
	private String mCarTypeCode = null;

	/**
	 * 概要：画面生成
	 *
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		// 	コンテキスト
		mContext = this;

		// A missing or empty start name ends the screen at once, and the return keeps the rest of
		// setup from running on a finishing activity.
		mStartIc = getIntent().getStringExtra("search_input_start_ic");
		if(TextUtils.isEmpty(mStartIc)) {
			IHighwayLog.e(TAG, "Fail Start IC name");
			finish();
			return;
		}
		IHighwayLog.d(TAG, "mStartIc = "+ mStartIc);

		// Same check for the end name, which comes from its own extra key.
		mEndIc = getIntent().getStringExtra("search_input_end");
		if(TextUtils.isEmpty(mEndIc)) {
			IHighwayLog.e(TAG, "Fail End IC name");
			finish();
			return;
		}
		IHighwayLog.d(TAG, "mEndIc = "+ mEndIc);

		mCarTypeName = getIntent().getStringExtra("search_car_type_name");

		// Both the car type code and the name come from saved preferences, and both are needed to
		// build the search intent later, so missing either one ends the screen.
		SharedPreferences prefs = mContext.getSharedPreferences(IHIGHWAY_PREFS, MODE_PRIVATE);

		// 保存された車種コードを取得
		mCarTypeCode = prefs.getString("car_type_code", null);

		// 保存された車種名を取得
		mCarTypeName = prefs.getString("car_type_name", null);

		if(TextUtils.isEmpty(mCarTypeName) || TextUtils.isEmpty(mCarTypeCode)) {
			IHighwayLog.e(TAG, "Fail Car Type name or code");
			// TOP画面遷移
			finish();
			return;
		}

		// Titleをタブから受け取る
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		// Shared singleton that carries the typed names to the server layer and carries the
		// candidate lists back.
		mDataStore = IHighwayDataStore.getInstance();

		// 表示対象の部分を表示

		showDialog(SearchSelectIcNameResultActivity.DLG_PROGRESS);

		// サーバーデータ取得
		downLoadServerData();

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

		// Title変更
		 Intent i = new Intent();
		 // Tells the hosting tab screen to show this screen's title each time it comes to the
		 // front; mTopTitle may be null if the intent had no title.
		 i.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		 i.putExtra("tab_title_change", mTopTitle);
		 sendBroadcast(i);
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

		// broadcastReceiver削除
		if(mServerResultReceiver != null) {
			// The receiver is still registered here only if no result or cancel has arrived, so
			// this removes a pending registration.
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}

		// The candidate lists exist only after a successful narrowing result, so each one is
		// checked for null before it is cleared.
		if(mNarrowsStartIc != null) {
			mNarrowsStartIc.clear();
			mNarrowsStartIc = null;
		}
		if(mNarrowsStartIcId != null) {
			mNarrowsStartIcId.clear();
			mNarrowsStartIcId = null;
		}
		if(mNarrowsEndIc != null) {
			mNarrowsEndIc.clear();
			mNarrowsEndIc = null;
		}
		if(mNarrowsEndIcId != null) {
			mNarrowsEndIcId.clear();
			mNarrowsEndIcId = null;
		}
	}

	/**
	 * 概要：結果なし画面View
	 *
	 * param：String message 表示メッセージ
	 * return : なし
	 **/
	private void noResultView(String message) {
		IHighwayLog.d(TAG, "noResultView");

		// Screen density turns dip margins into pixels; for example, 8dip at density 1.5 gives
		// 12px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;

		LinearLayout noResultListLayout = new LinearLayout(this);
		noResultListLayout.setOrientation(LinearLayout.VERTICAL);
		// Replaces the whole screen content with one vertical layout that holds only the message.
		setContentView(noResultListLayout);


		// メッセージ
		TextView noResultText = new TextView(this);
		noResultText.setText(message);
		noResultText.setTextColor(getResources().getColor(R.color.not_data_gray));
		noResultText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		LinearLayout.LayoutParams layoutMsg = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		layoutMsg.setMargins((int) (MARGIN_VALUE8 * scale), (int) (MARGIN_VALUE8 * scale), 0, 0);
		noResultListLayout.addView(noResultText, layoutMsg);
	}

	/**
	 * 概要：画面View初期化
	 *
	 * return : なし
	 **/
	private void initView() {
		IHighwayLog.d(TAG, "initView");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float scale = dm.density;

		LinearLayout.LayoutParams layoutItemList;
		LinearLayout radioLayout;
		RadioButton selectRadio;
		ImageView bar;

		// viewの設定
		setContentView(R.layout.search_inputname_result);

		LinearLayout startIcList = (LinearLayout) findViewById(R.id.start_ic_list);
		LinearLayout endIcList = (LinearLayout) findViewById(R.id.end_ic_list);

		// 始点側ICリストの作成
		mStartIcGroup = new DeepRadioGroup(this);
		startIcList.addView(mStartIcGroup,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		// Each candidate becomes a horizontal row holding a radio button, followed by a divider,
		// so the group's children alternate between row and divider.
		int startIcListSize = mNarrowsStartIc.size();

		for (int i = 0; i < startIcListSize; i++) {
			radioLayout = new LinearLayout(this);
			radioLayout.setOrientation(LinearLayout.HORIZONTAL);
			radioLayout.setBackgroundColor(Color.WHITE);
			radioLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));

			selectRadio = new RadioButton(this);
			selectRadio.setGravity(Gravity.CENTER_VERTICAL);
			// A leading space is added to the label; the search click strips it again with
			// substring(1).
			selectRadio.setText(" " + mNarrowsStartIc.get(i));
			selectRadio.setTextColor(Color.BLACK);
			selectRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

			// Only the first start row gets the fixed ID 1, which check(1) and findViewById(1)
			// below use to preselect it.
			if(i == 0) {
				selectRadio.setId(1);
			}

			layoutItemList = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutItemList.setMargins((int) (MARGIN_VALUE6 * scale), 0, 0, 0);

			radioLayout.addView(selectRadio, layoutItemList);
			mStartIcGroup.addView(radioLayout);

			bar = (ImageView) View.inflate(this, R.layout.divider_horizontal, null);
			mStartIcGroup.addView(bar, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// Preselects the first start candidate and caches its button, so a search can run without
		// the user touching the list.
		mStartIcGroup.check(1);
		mStartIcSelect = (RadioButton) findViewById(1);

		// 終点側ICリスト設定

		mEndIcGroup = new DeepRadioGroup(this);
		endIcList.addView(mEndIcGroup,
				new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		int endIcListSize = mNarrowsEndIc.size();

		for (int i = 0; i < endIcListSize; i++) {
			IHighwayLog.d(TAG, "end loop");

			radioLayout = new LinearLayout(this);
			radioLayout.setOrientation(LinearLayout.HORIZONTAL);
			radioLayout.setBackgroundColor(Color.WHITE);
			radioLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));

			selectRadio = new RadioButton(this);
			selectRadio.setGravity(Gravity.CENTER_VERTICAL);
			selectRadio.setText(" " + mNarrowsEndIc.get(i));
			selectRadio.setTextColor(Color.BLACK);
			selectRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

			if(i == 0) {
				// The end side uses ID 2, so findViewById on the whole activity does not return
				// the start-side button that has ID 1.
				selectRadio.setId(2);
			}

			layoutItemList = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutItemList.setMargins((int) (MARGIN_VALUE6 * scale), 0, 0, 0);

			radioLayout.addView(selectRadio, layoutItemList);
			mEndIcGroup.addView(radioLayout);

			bar = (ImageView) View.inflate(this, R.layout.divider_horizontal, null);
			mEndIcGroup.addView(bar, new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}

		mEndIcGroup.check(2);
		mEndIcSelect = (RadioButton) findViewById(2);

		// The button row is added inside the end list container, so it appears under the end
		// candidates.
		LinearLayout searchButtonLayout = new LinearLayout(this);
		searchButtonLayout.setOrientation(LinearLayout.HORIZONTAL);
		searchButtonLayout.setGravity(Gravity.CENTER);
		searchButtonLayout.setVisibility(View.VISIBLE);
		endIcList.addView(searchButtonLayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		mSearchStart = new Button(this);
		mSearchStart.setGravity(Gravity.CENTER);
		mSearchStart.setText(R.string.search_decision);
		mSearchStart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		mSearchStart.setBackgroundResource(R.drawable.btn_search_start);

		// Button size is 150 by 50 dip scaled to pixels; at density 2.0 that gives 300 by 100 px.
		LinearLayout.LayoutParams layoutSearchButton = new LinearLayout.LayoutParams((int) (150 * scale), (int) (50 * scale));
		layoutSearchButton.setMargins(0, (int) (MARGIN_VALUE10 * scale), 0, (int) (MARGIN_VALUE10 * scale));
		searchButtonLayout.addView(mSearchStart, layoutSearchButton);

		// リスナ登録
		mSearchStart.setOnClickListener(mSearchClickListener);
		// Listeners are attached after the initial check calls, so the preselection does not set
		// mIsStartSelect or mIsEndSelect.
		mStartIcGroup.setOnCheckedChangeListener(mStartIcSelectListener);
		mEndIcGroup.setOnCheckedChangeListener(mEndIcSelectListener);
	}

	/**
	 * 概要：サーバーへのデータ取得処理
	 *
	 **/
	private void downLoadServerData() {
		IHighwayLog.d(TAG, "downLoadServerData");

		// サーバーデータ取得処理
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				IHighwayLog.d(TAG, "run");
				// The receiver is registered before the request is sent, so a result broadcast
				// cannot arrive before anyone is listening.
				if(mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_NARROWS");
				mContext.registerReceiver(mServerResultReceiver, filter);

				// Start IC名、End IC名を設定
				mDataStore.mInputStarIc = mStartIc;		// Start IC名設定
				mDataStore.mInputEndIc = mEndIc;		// End IC名設定

				IHighwayLog.d(TAG, "サーバデータ取得開始");

				// サーバデータ取得
				if(mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}

				// The action passed here is the same one the filter listens for; the result comes
				// back as a broadcast, not as a return value.
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_NARROWS");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};

		mThread = new Thread(thread);
		mThread.start();
	}

	/**
	 * 概要：ダイアログ作成
	 *
	 **/
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);

		Dialog dialog;
		switch (id) {
		case DLG_PROGRESS:
			// 通信中
            mProgressDlg = new ProgressDialog(getParent());
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setMessage(getString(R.string.search_narrows_message));
            // Cancelable, so pressing back while the request runs calls onCancel through the
            // listener set below.
            mProgressDlg.setCancelable(true);
            mProgressDlg.setOnCancelListener(this);
            dialog = mProgressDlg;
            break;
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
            // IDs other than DLG_PROGRESS go to the framework's default.
            dialog = super.onCreateDialog(id);
            break;
		}
		return dialog;
	}

	/**
	 * 概要：ダイアログキャンセル処理
	 *
	 **/
	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");

		// Cancels the pending request and removes the receiver before finishing, so a late result
		// is not delivered to a closed screen.
		if(mServerIf != null) {
			mServerIf.cancelServerRequest();
		}

		if(mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		// TOP画面遷移
		finish();
	}

	/**
	 * 概要：リスナ登録 検索開始ボタンインタフェース
	 *
	 **/
	private OnClickListener mSearchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mSearchClickListener");

			// Labels carry the leading space added in initView; for example " A" becomes "A" after
			// substring(1), and indexOf on the name list gives the index used to read the matching
			// ID.
			String startIcName = mStartIcSelect.getText().toString();
			String endIcName = mEndIcSelect.getText().toString();

			// indexOf returns the first match, so if two candidates share a name, both resolve to
			// the first one's ID.
			int startPositoin = mNarrowsStartIc.indexOf(startIcName.substring(1));
			int endPositoin = mNarrowsEndIc.indexOf(endIcName.substring(1));

			IHighwayLog.d(TAG, "startPositoin = "+ startPositoin);
			IHighwayLog.d(TAG, "endPositoin = "+ endPositoin);

			String startIcId = mNarrowsStartIcId.get(startPositoin);
			String endIcId = mNarrowsEndIcId.get(endPositoin);

			IHighwayLog.d(TAG, "startIcName = "+ startIcName.substring(1));
			IHighwayLog.d(TAG, "endIcName = "+ endIcName.substring(1));

			IHighwayLog.d(TAG, "startIcId = "+ startIcId);
			IHighwayLog.d(TAG, "endIcId = "+ endIcId);

			Intent intent = new Intent();
			// The next screen is started inside the parent tab through startChildActivity, with
			// the chosen names, IDs and car type as extras.
			intent.setClass(getParent(), SearchResultFromIcActivity.class);

			intent.putExtra("search_start_ic_start", startIcName.substring(1));
			intent.putExtra("search_start_ic_end", endIcName.substring(1));
			intent.putExtra("search_area_id_start", startIcId);
			intent.putExtra("search_area_id_end", endIcId);
			intent.putExtra("search_car_type_name", mCarTypeName);
			intent.putExtra("search_car_type_code", mCarTypeCode);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_result));

			((ParentTabActivity) getParent()).startChildActivity("SearchResultFromIcActivity", intent);
		}
	};

	/**
	 * 概要：リスナ登録 始点側IC選択選択リスナ
	 *
	 **/
	private DeepRadioGroup.OnCheckedChangeListener mStartIcSelectListener = new DeepRadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(DeepRadioGroup group, int checkedId) {
			IHighwayLog.d(TAG, "onCheckedChanged  mStartIcSelectListener");
			IHighwayLog.d(TAG, "checkedId = " + checkedId);

			// Marks the start side as chosen, then caches the newly checked button for the search
			// click.
			mIsStartSelect = true;

			checkEnableButton();

			mStartIcSelect = (RadioButton) findViewById(checkedId);
		}
	};

	/**
	 * 概要：リスナ登録 終点側IC選択選択リスナ
	 *
	 **/
	private DeepRadioGroup.OnCheckedChangeListener mEndIcSelectListener = new DeepRadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(DeepRadioGroup group, int checkedId) {
			IHighwayLog.d(TAG, "onCheckedChanged  mEndIcSelectListener");
			IHighwayLog.d(TAG, "checkedId = " + checkedId);

			// Marks the end side as chosen, then caches the newly checked button for the search
			// click.
			mIsEndSelect = true;

			checkEnableButton();

			mEndIcSelect = (RadioButton) findViewById(checkedId);
		}
	};

	/**
	 * 概要：選択が終わったらボタンを有効にする
	 *
	 **/
	private void checkEnableButton() {
		// Enables the button only after both sides have changed at least once; this method never
		// disables it.
		if(mIsStartSelect && mIsEndSelect) {
			mSearchStart.setEnabled(true);
		}
	}
	/**
	 * 概要：サーバ結果受信処理
	 **/
	private class ServerResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = "+ intent.getAction());

			// The receiver reacts only to the narrowing action it was registered for.
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_NARROWS".equals(intent
					.getAction())) {
				// 通信中ダイアログ削除
				removeDialog(DLG_PROGRESS);

				// レシーバー削除
				if(mServerResultReceiver != null) {
					// Unregistering here means only the first result broadcast is handled.
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}

				// A missing server_result extra is read as 1, the general download failure.
				int result = 0;
				String errorMsg = null;

				// 0:正常 1:取得失敗 2:内部エラー 3:通信失敗
				result = intent.getIntExtra("server_result", 1);

				IHighwayLog.d(TAG, "result = "+ result);

				switch(result) {
				case 0:
					break;
				case 2:
					IHighwayLog.e(TAG, "internal error");
					errorMsg = getString(R.string.ihighway_fail_download_internal);
					break;
				case 3:
					IHighwayLog.e(TAG, "network fail");
					errorMsg = getString(R.string.ihighway_fail_download_network);
					break;
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					errorMsg = getString(R.string.ihighway_fail_download);
					break;
				default:
					break;
				}

				// サーバーからの取得に失敗した場合、画面に失敗した内容を表示
				if(result != 0) {
					// Any nonzero result replaces the screen with the message chosen in the
					// switch.
					noResultView(errorMsg);
				}
				else {
					// データ絞込みチェック用
					mIsNarrows = mDataStore.mIsNarrows;
					// When narrowing produced candidates, each store list is copied element by
					// element into a new list owned by this activity, using that list's own size.
					if(mIsNarrows) {
						mNarrowsStartIc = new ArrayList<String>();
						mNarrowsStartIcId = new ArrayList<String>();
						mNarrowsEndIc = new ArrayList<String>();
						mNarrowsEndIcId = new ArrayList<String>();

						int size = mDataStore.mNarrowsStartIc.size();
						for(int i=0; i<size; i++) {
							mNarrowsStartIc.add(mDataStore.mNarrowsStartIc.get(i));
						}
						IHighwayLog.d(TAG, "mNarrowsStartIc size = "+ mNarrowsStartIc.size());

						size = mDataStore.mNarrowsStartIcId.size();
						for(int i=0; i<size; i++) {
							mNarrowsStartIcId.add(mDataStore.mNarrowsStartIcId.get(i));
						}
						IHighwayLog.d(TAG, "mNarrowsStartIcId size = "+ mNarrowsStartIcId.size());

						size = mDataStore.mNarrowsEndIc.size();
						for(int i=0; i<size; i++) {
							mNarrowsEndIc.add(mDataStore.mNarrowsEndIc.get(i));
						}
						IHighwayLog.d(TAG, "mNarrowsEndIc size = "+ mNarrowsEndIc.size());

						size = mDataStore.mNarrowsEndIcId.size();
						for(int i=0; i<size; i++) {
							mNarrowsEndIcId.add(mDataStore.mNarrowsEndIcId.get(i));
						}
						IHighwayLog.d(TAG, "mNarrowsEndIcId size = "+ mNarrowsEndIcId.size());

						// 表示内容生成
						initView();
					}
					else {
						// データなし
						noResultView(getString(R.string.search_result_failure));
					}
				}
			}
		}
	}
}
