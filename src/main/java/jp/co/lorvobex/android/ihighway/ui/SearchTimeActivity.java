/*
 * Shows the travel-time list for one highway road, one direction at a time, with a button to
 * switch between up and down. When the intent extra search_road_time_first_disp is true, onCreate
 * shows a spinner and starts a worker thread. That thread registers ServerResultReceiver and asks
 * IHighwayServerIf to fetch data into the shared IHighwayDataStore. The receiver then records the
 * result code through IHighwayUtils and builds the rows. Otherwise onResume rebuilds the rows from
 * the stored result code and the data store. Result 0 is success, 3 shows only the error, and any
 * other nonzero code shows a no-data row.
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
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Implements the cancel listener so that cancelling the search spinner aborts the request and
 * closes the screen through onCancel.
 */
public class SearchTimeActivity extends Activity implements DialogInterface.OnCancelListener {

	private static final String TAG = "SearchTimeActivity";
	private static final String ATTR_DIRECTION_UP = "up";
	private static final String ATTR_DIRECTION_DOWN = "down";
	/**
	 * Margin and height values in dp, multiplied by mDip to get pixels. For example, 30 × a
	 * density of 1.5 gives a 45 px row height.
	 */
	private static final int MARGIN_VALUE10 = 10;
	private static final int MARGIN_VALUE9 = 9;
	private static final int MARGIN_VALUE6 = 6;
	private static final int MARGIN_VALUE30 = 30;

	private static final int DLG_PROGRESS_SEARCHING = 1;

	private Context mContext = null;
	private TextView mRouteName = null;
	private TextView mRouteDirection = null;
	private Button mUpDownBtn = null;
	private ScrollView mScroll = null;
	private IHighwayDataStore.TrafficTimeInfo mRouteTimeInfo = null;
	private IHighwayDataStore mDataStore = null;

	/**
	 * Display density, read in onCreate. It stays 0 when onCreate finishes early because the road
	 * name is missing.
	 */
	private float mDip = 0;

	private LinearLayout mRouteTimeList = null;

	private ProgressDialog mProgressDlg = null;
	private Thread mThread = null;
	private IHighwayServerIf mServerIf = null;
	private ServerResultReceiver mServerResultReceiver = null;

	private String mAreaId = null;
	private String mRoadId = null;
	/**
	 * Selects the list shown: true takes mUpRouteTimeInfo and false takes mDownRouteTimeInfo. The
	 * button always carries the label of the other direction.
	 */
	private boolean mIsUp = true;

	/**
	 * Both labels stay null until storeUpDownBtnText runs, which happens before the button is made
	 * visible.
	 */
	private String mUpBtnText = null;
	private String mDownBtnText = null;

	/*
	 * 上り下りボタンリスナー
	 */
	private View.OnClickListener mUpDownClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mUpDownClickListener");

			// Flips the direction and relabels the button with the label of the direction just
			// left. For example, with mIsUp true, the button becomes the up label and the down
			// list is drawn.
			if (mIsUp) {
				mUpDownBtn.setText(mUpBtnText);
				mIsUp = false;
			} else {
				mUpDownBtn.setText(mDownBtnText);
				mIsUp = true;
			}

			// ネットワークエラーでなければリストを再表示する
			if (IHighwayUtils.getResultByRoadSearch() != 3) {
				addTextView(mIsUp);
			}
		}
	};

	/*
	 * 他路線リンクリスナー
	 */
	private View.OnClickListener mLinkRoadListener = new View.OnClickListener() {

		/**
		 * クリックリスナー
		 */
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mLinkRoadListener");
			// The cast depends on addLinkInfoView having stored the whole TrafficTimeInfoCell as
			// the view's tag.
			IHighwayDataStore.TrafficTimeInfoCell ttic = (IHighwayDataStore.TrafficTimeInfoCell) ((TextView) v)
					.getTag();

			String areaid = ttic.icInfo.areaid;
			String roadid = ttic.icInfo.roadid;
			String otherroad = ttic.icInfo.otherroad;
			String direction = ttic.icInfo.direction;
			// A link cell without a direction opens the other road in the up direction.
			if (direction == null) {
				direction = ATTR_DIRECTION_UP;
			}
			IHighwayLog.d(TAG, "areaid = " + areaid);
			IHighwayLog.d(TAG, "roadid = " + roadid);
			IHighwayLog.d(TAG, "otherroad = " + otherroad);
			IHighwayLog.d(TAG, "direction = " + direction);
			// 他路線リクエストフラグをtrueにする
			IHighwayUtils.setLinkOtherRoadFlag(true);
			// The replacement screen is started through the grandparent activity. The cast below
			// requires this activity to sit two levels under a ParentTabActivity.
			finish();
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("search_area_id", areaid);
			intent.putExtra("search_road_id", roadid);
			intent.putExtra("search_road_name", otherroad);
			intent.putExtra("search_direction", direction);
			intent.putExtra("search_road_time_first_disp", true);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_serach_result));
			intent.setClass(getParent().getParent(), SearchForRoadResultActivity.class);

			ParentTabActivity parent = (ParentTabActivity) getParent().getParent();
			parent.startChildActivity("SearchForRoadResultActivity", intent);
		}
	};

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IHighwayLog.d(TAG, "onCreate");

		mContext = this;

		setContentView(R.layout.search_result_time);

		// データストア取得
		mDataStore = IHighwayDataStore.getInstance();

		Intent intent = getIntent();
		String route = intent.getStringExtra("search_road_name");

		IHighwayLog.d(TAG, "roadName = " + route);

		// 高速道路名称がなければ、終了
		if (TextUtils.isEmpty(route)) {
			IHighwayLog.e(TAG, "no road name");
			finish();
			return;
		}

		// The density is needed before any row is built, because every row size and margin is
		// scaled by it.
		DisplayMetrics disp = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disp);
		mDip = disp.density;

		mRouteName = (TextView) findViewById(R.id.search_result_roadname2_time);
		mRouteName.setText(route);

		mIsUp = true;

		// 上り下りボタン
		mUpDownBtn = (Button) findViewById(R.id.search_result_road_up_down_button);
		// The button starts with the down label and stays hidden, together with the direction
		// title, until data is available.
		mUpDownBtn.setText(getString(R.string.search_result_down_road_btn));
		mUpDownBtn.setOnClickListener(mUpDownClickListener);
		mUpDownBtn.setVisibility(View.GONE);
		mRouteDirection = (TextView) findViewById(R.id.search_result_road_up_down);
		mRouteDirection.setVisibility(View.GONE);

		mRouteTimeList = (LinearLayout) findViewById(R.id.search_road_linear_layout_time);

		// 初回起動の場合
		if (getIntent().getBooleanExtra("search_road_time_first_disp", false)) {
			mAreaId = getIntent().getStringExtra("search_area_id");
			mRoadId = getIntent().getStringExtra("search_road_id");
			String direction = getIntent().getStringExtra("search_direction");
			// Only the exact value "down" selects the down list; any other value keeps the up
			// list.
			if (direction.equals(ATTR_DIRECTION_DOWN)) {
				mIsUp = false;
			}
			IHighwayLog.d(TAG, "AreaId = " + mAreaId);
			IHighwayLog.d(TAG, "RoadId = " + mRoadId);
			IHighwayLog.d(TAG, "IsUp = " + mIsUp);
			// 念のため
			if (TextUtils.isEmpty(mAreaId) || TextUtils.isEmpty(mRoadId)) {
				IHighwayLog.e(TAG, "Fail area ID or Road ID");
				finish();
				return;
			}

			// ダイアログ表示
			showDialog(DLG_PROGRESS_SEARCHING);
			// サーバーから上下線の情報を取得する
			downLoadServerData();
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
		// 初回起動でない場合
		if (!getIntent().getBooleanExtra("search_road_time_first_disp", false)) {
			// view全て削除
			mRouteTimeList.removeAllViewsInLayout();
			// 取得結果がエラーの場合、ネットワークエラー以外は欠測表示にする
			int result = IHighwayUtils.getResultByRoadSearch();
			// For example, result 3 leaves the cleared list empty, while result 1 or 2 adds the
			// no-data row. In both cases the button stays hidden.
			if (result != 0) {
				IHighwayLog.e(TAG, "fail get data");
				if (result != 3) {
					addNoTrafficInfoView();
				}
				return;
			}

			// 更新時刻
			TextView text = (TextView) findViewById(R.id.row_myroute_update_time);
			if (mDataStore.mRoadUpdate != null) {
				text.setText(mDataStore.mRoadUpdate);
			}

			// 上り下り分のボタンテキストを保存する
			storeUpDownBtnText();
			// The button offers the opposite direction: while the up list is shown, it reads the
			// down label.
			if (mIsUp) {
				mUpDownBtn.setText(mDownBtnText);
			} else {
				mUpDownBtn.setText(mUpBtnText);
			}

			mUpDownBtn.setVisibility(View.VISIBLE);
			mRouteDirection.setVisibility(View.VISIBLE);
			// リストを表示させる
			addTextView(mIsUp);
		}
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

		// すでにレシーバーが登録されていた場合、登録を解除する（念のため）
		if (mServerResultReceiver != null) {
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}

	/*
	 * サーバーからの上り下り分のデータ取得
	 */
	private void downLoadServerData() {
		// Runs the request on a new thread, so the UI thread only shows the spinner.
		IHighwayLog.d(TAG, "downLoadServerData");

		// 高速道路の上下線のダウンロードをさせるメソッド
		Runnable run = new Runnable() {
			public void run() {
				IHighwayLog.d(TAG, "run");

				// An existing receiver object is reused rather than replaced.
				if (mServerResultReceiver == null) {
					// 受け取るアクションを設定する
					mServerResultReceiver = new ServerResultReceiver();
				}
				// サーバーIFから回答を受けた時のIntentフィルター
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC");
				// レシーバーを登録し、データ受信を待つ
				mContext.registerReceiver(mServerResultReceiver, filter);

				// データストアにパラメータを設定
				mDataStore.areaId = mAreaId;
				// The area and road ids are placed in the shared data store before the request
				// starts.
				mDataStore.roadId = mRoadId;

				IHighwayLog.d(TAG, "サーバデータ取得開始");
				// サーバーIFオブジェクトを生成する
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				// データのダウンロードを開始する
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		mThread = new Thread(run);
		mThread.start();
	}

	/*
	 * リスト表示視内のテキストビューを追加するメソッド
	 */
	private void addTextView(boolean isUp) {
		IHighwayLog.d(TAG, "addTextView");

		mScroll = (ScrollView) findViewById(R.id.search_road_scroll_time);
		// スクロールバーの幅
		int value = mScroll.getVerticalScrollbarWidth();
		IHighwayLog.d(TAG, "value = " + value);

		// 一度全て削除する
		mRouteTimeList.removeAllViewsInLayout();

		if (isUp) {
			mRouteTimeInfo = mDataStore.mUpRouteTimeInfo;
		} else {
			mRouteTimeInfo = mDataStore.mDownRouteTimeInfo;
		}

		// 方向名の貼り付け
		mRouteDirection.setText(mRouteTimeInfo.roadtitle);

		ArrayList<IHighwayDataStore.TrafficTimeInfoCell> cell = mRouteTimeInfo.timeInfoCell;
		// 配列の数を取得
		int size = cell.size();
		IHighwayLog.d(TAG, "size = " + size);
		// データがない場合、欠測表示にする
		if (size == 0) {
			IHighwayLog.d(TAG, "fail get data");
			addNoTrafficInfoView();
			return;
		}

		for (int i = 0; i < size; i++) {
			// IC名を表示させる場合
			if (cell.get(i).icInfo.ic_flag) {
				addIcInfoView(cell.get(i).icInfo.cell_title);
			}
			// 出口が他路線になっている場合
			else if (cell.get(i).icInfo.link_flag) {
				addLinkInfoView(cell.get(i));
			} else {
				addTimeInfoView(cell.get(i).icInfo.cell_title);
			}
		}
	}

	/*
	 * 欠測時の場合
	 */
	private void addNoTrafficInfoView() {
		// Hides the direction button and title, then adds a single gray message row. The divider
		// padding of 9 is in raw pixels and is not scaled. The row margins are scaled: with mDip
		// 2, the sides are 20 px and the top is 12 px.
		IHighwayLog.d(TAG, "addNoTrafficInfoView");

		// 下りボタンの非表示
		mUpDownBtn.setVisibility(View.GONE);
		// 方向名の非表示
		TextView direct = (TextView) findViewById(R.id.search_result_road_up_down);
		direct.setVisibility(View.GONE);

		// 中線の位置調整
		ImageView divider = (ImageView) findViewById(R.id.search_result_road_divider_time);
		divider.setPadding(0, MARGIN_VALUE9, 0, 0);

		TextView timeText = new TextView(this);
		timeText.setGravity(Gravity.CENTER_VERTICAL);
		timeText.setText(getString(R.string.search_no_time_traffic_info));
		timeText.setTextColor(getResources().getColor(R.color.not_data_gray));
		// バックグランドを白にする
		timeText.setBackgroundColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		timeParams.setMargins((int) (MARGIN_VALUE10 * mDip), (int) (MARGIN_VALUE6 * mDip), (int) (MARGIN_VALUE10 * mDip),
				0);
		mRouteTimeList.addView(timeText, timeParams);
	}

	/*
	 * IC名がある場合のリスト表示
	 */
	private void addIcInfoView(String text) {
		// Header row for an interchange name, gray background, full width and 30 dp high.
		IHighwayLog.d(TAG, "addIcInfoView");

		TextView timeText = new TextView(this);
		timeText.setGravity(Gravity.CENTER_VERTICAL);
		timeText.setText(text);
		timeText.setTextColor(Color.BLACK);
		timeText.setBackgroundColor(Color.LTGRAY);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (MARGIN_VALUE30 * mDip));

		timeParams.setMargins(0, 0, 0, 0);
		mRouteTimeList.addView(timeText, timeParams);
	}

	/*
	 * IC名がない場合のリスト表示
	 */
	private void addTimeInfoView(String text) {
		// Plain time row with a white background and the same size as the header rows.
		IHighwayLog.d(TAG, "addTimeInfoView");

		TextView timeText = new TextView(this);
		timeText.setGravity(Gravity.CENTER_VERTICAL);
		timeText.setText(text);
		timeText.setTextColor(Color.BLACK);
		timeText.setBackgroundColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (MARGIN_VALUE30 * mDip));
		timeParams.setMargins(0, 0, 0, 0);
		mRouteTimeList.addView(timeText, timeParams);
	}

	/*
	 * 他路線リンク付きIC名がある場合のリスト表示
	 */
	private void addLinkInfoView(IHighwayDataStore.TrafficTimeInfoCell ttic) {
		// Blue underlined row, with the underline spanning the whole title. A tap goes to
		// mLinkRoadListener, which reads the cell back from the tag.
		IHighwayLog.d(TAG, "addLinkInfoView");
		// 高速道路名
		TextView timeText = new TextView(this);
		timeText.setGravity(Gravity.CENTER_VERTICAL);
		// アンダーラインつきリンク
		SpannableString linkText = new SpannableString(ttic.icInfo.cell_title);
		linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
		timeText.setText(linkText);
		timeText.setTextColor(Color.BLUE);
		timeText.setBackgroundColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		timeText.setClickable(true);
		timeText.setOnClickListener(mLinkRoadListener);
		// 必要な情報を貼り付けておく
		timeText.setTag(ttic);

		LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (MARGIN_VALUE30 * mDip));
		timeParams.setMargins(0, 0, 0, 0);
		mRouteTimeList.addView(timeText, timeParams);
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
		Dialog dlg = null;

		switch (id) {
		// 検索ダイアログ
		case DLG_PROGRESS_SEARCHING:
			// The spinner is built on the grandparent activity rather than this one. Because it is
			// cancelable with this class as its listener, Back while searching runs onCancel.
			mProgressDlg = new ProgressDialog(getParent().getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.searching_text));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			dlg = mProgressDlg;
			break;
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			// Unknown ids fall through to the default Activity handling.
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	/**
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	public void onCancel(DialogInterface dialog) {
		// Aborts the request only if the worker thread has already created mServerIf. It
		// unregisters the receiver if it is still registered and nulling it stops onDestroy from
		// unregistering it again, then closes the screen.
		IHighwayLog.d(TAG, "onCancel");

		// ネットを切る。（ネットワークのダウンロード開始済みのみ）
		if (mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		// レシーバーの登録を解除する
		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		finish();
	}

	/*
	 * 上り下りボタンに表示させるテキストの保存
	 */
	private void storeUpDownBtnText() {
		// A server direction title is used as a button label only when it equals the inner- or
		// outer-direction string. Any other title falls back to the fixed up or down label. For
		// example, an up title equal to the outer label puts that label on the button.
		IHighwayLog.d(TAG, "storeUpDownBtnText");

		String upBtnText = mDataStore.mUpRouteTimeInfo.directionTitle;
		if (getString(R.string.search_result_inner_direction_btn).equals(upBtnText)
				|| getString(R.string.search_result_outer_direction_btn).equals(upBtnText)) {
			mUpBtnText = upBtnText;
		} else {
			mUpBtnText = getString(R.string.search_result_up_road_btn);
		}

		String downBtnText = mDataStore.mDownRouteTimeInfo.directionTitle;
		if (getString(R.string.search_result_inner_direction_btn).equals(downBtnText)
				|| getString(R.string.search_result_outer_direction_btn).equals(downBtnText)) {
			mDownBtnText = downBtnText;
		} else {
			mDownBtnText = getString(R.string.search_result_down_road_btn);
		}

		IHighwayLog.d(TAG, "UpBtnText = " + mUpBtnText + ", DownBtnText = " + mDownBtnText);
	}

	// サーバ通信完了を受け取るBroadcastReceiver
	private class ServerResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver runs on the main thread, so it can remove the dialog and build the
			// views directly.
			IHighwayLog.d(TAG, "onReceive");

			// 受け取ったアクションのチェック
			String action = intent.getAction();
			IHighwayLog.d(TAG, "action = " + action);

			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC".equals(action)) {
				removeDialog(DLG_PROGRESS_SEARCHING);

				// すでにレシーバーが登録されていた場合、登録を解除する
				if (mServerResultReceiver != null) {
					// The receiver unregisters itself after the first matching broadcast, so a
					// later broadcast for the same action is not handled here.
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}

				// A missing extra defaults to 1 and is handled like a failed download.
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);

				String message = null;

				// エラーコードの場合
				switch (result) {
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					message = getString(R.string.ihighway_fail_download);
					break;
				case 2:
					IHighwayLog.e(TAG, "internal error");
					message = getString(R.string.ihighway_fail_download_internal);
					break;
				case 3:
					IHighwayLog.e(TAG, "network fail");
					message = getString(R.string.ihighway_fail_download_network);
					break;
				default:
					// 特に、処理をしない
					break;
				}

				// 更新時刻の貼り付け
				TextView text = (TextView) findViewById(R.id.row_myroute_update_time);
				if (mDataStore.mRoadUpdate != null) {
					text.setText(mDataStore.mRoadUpdate);
				}

				// 本来のサーバーの結果を保持しておく
				IHighwayUtils.setResultByRoadSearch(result);
				// エラーが発生した場合
				if (result != 0) {
					// トーストでエラーを表示する
					Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
					toast.show();
					// ネットワークエラー以外は欠測の場合を表示させる
					if (result != 3) {
						addNoTrafficInfoView();
					}
					return;
				}

				// 上り下り分のボタンテキストを保存する
				storeUpDownBtnText();
				// This matches the success path in onResume, but it is reached only after a fresh
				// download.
				if (mIsUp) {
					mUpDownBtn.setText(mDownBtnText);
				} else {
					mUpDownBtn.setText(mUpBtnText);
				}

				mUpDownBtn.setVisibility(View.VISIBLE);
				mRouteDirection.setVisibility(View.VISIBLE);
				// リストを表示させる
				addTextView(mIsUp);
			}
		}
	}
}
