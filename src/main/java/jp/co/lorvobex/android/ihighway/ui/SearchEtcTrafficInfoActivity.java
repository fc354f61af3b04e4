/*
 * Shows the non-jam traffic information for one road, reading it from the shared IHighwayDataStore
 * singleton and building the rows in code inside a LinearLayout. onCreate reads the road name from
 * the intent, looks up the views, and caches the screen density and two text colors. onResume
 * clears the list and rebuilds it every time. Building descends by level: addTextView loops over
 * the kinds, getRoadTrafficInfo over the roads of a kind, and getRegJamTrafficInfo over the
 * entries of a road, and each level adds its rows through an add*View helper. Every margin is a dp
 * value multiplied by the density cached in onCreate.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * その他交通情報表示クラス
 *
 */
public class SearchEtcTrafficInfoActivity extends Activity {

	private static final String TAG = "SearchEtcTrafficInfoActivity";

	// 渋滞情報以外の交通情報リスト
	private String[] trafficKindList = {
			"LaneRestriction",
			"UnderRegulation",
			"Speed",
			"BoothRestriction"
	};
	// 画面には、他交通情報の項目は以下の表記で表示する
	private String[] displayKind = {
			"車線規制",
			"規制中",
			"速度規制",
			"ブース規制"
			};

	// ルート名
	private TextView mRouteName = null;
	// その他の渋滞情報データ
	private HashMap<String, ArrayList<IHighwayDataStore.TrafficRoadData>> mRegJamInfo = null;
	// データストア
	private IHighwayDataStore mDataStore = null;
	// 密度
	private float mDip = 0f;
	// 余白（大）
	private static final int MARGIN_VALUE10 = 10;
	// 余白（中）
	private static final int MARGIN_VALUE6 = 6;
	// 余白（小）
	private static final int MARGIN_VALUE2 = 2;
	// 渋滞情報のリスト
	private LinearLayout mRegJamList = null;
	// 文字色
	private int mBlack;
	/**
	 * Blue resolved in onCreate; only addTrafficRoadView uses it, for the road-name rows.
	 */
	private int mDblue;

	/**
	 * アクティビティ作成
	 * 
	 * @param savedInstanceState 保存された状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.search_result_etcinfo);
		
		// データストア
		mDataStore = IHighwayDataStore.getInstance();
	
		// インテントの受け取り
        String roadName = getIntent().getStringExtra("search_road_name");
        // A null or empty road name closes the screen. When finish() is called from onCreate,
        // onStart and onResume are not run, so the fields this early return leaves null are never
        // read.
        if (TextUtils.isEmpty(roadName)) {
        	IHighwayLog.e(TAG, "no road name");
        	finish();
        	return;
        }
        IHighwayLog.d(TAG, "roadName = " + roadName);

        // 路線名の設定
		mRouteName = (TextView) findViewById(R.id.search_result_roadname2_etc);
		mRouteName.setText(roadName);
		
        mRegJamList = (LinearLayout) findViewById(R.id.search_road_linear_layout_etc);

        // 現在の画面解像度から密度を取得
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The density scales every dp margin into pixels. At density 1.5, MARGIN_VALUE10 becomes
        // 15 px.
        mDip = metrics.density;

        // 渋滞情報の色設定
        mBlack = getResources().getColor(R.color.black);
		mDblue = getResources().getColor(R.color.dodger_blue);

	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");

	}

	/**
	 * アクティビティ開始
	 */
	@Override
	protected void onResume() {
		// The list is rebuilt here rather than in onCreate so that each return to this screen
		// re-reads the data store's current map. The old rows are cleared first so they are not
		// shown twice.
		super.onResume();
		IHighwayLog.d(TAG, "onResume");

		// その他渋滞情報のリストを取得
		mRegJamInfo = mDataStore.mRoadTrafficOtherInfo;
		
		// 渋滞情報表示をクリア
		mRegJamList.removeAllViewsInLayout();

		// 渋滞情報を画面に表示
		int result = IHighwayUtils.getResultByRoadSearch();
		// Any nonzero road search result means the data is not shown. A result of 3 leaves the
		// list empty, and every other nonzero value adds the "no information" row.
		if (result != 0) {
			// 渋滞情報の取得に失敗した場合、エラーを表示
			IHighwayLog.e(TAG, "fail get data");

			if (result != 3) {
				addNoTrafficInfoView();
			}
		}
		else{
			// 更新時間のテキストを取得
			TextView updateTime = (TextView) findViewById(R.id.row_myroute_update_time);
			// When no update time is stored, the text view keeps whatever text the layout gives
			// it.
			if (mDataStore.mRoadUpdate != null) {
			    // ルート渋滞情報の更新時間を取得して設定
                updateTime.setText(mDataStore.mRoadUpdate);
			}


			// 渋滞情報の表示
			addTextView();
		}

	}

	/**
	 * アクティビティ停止
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");

	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");

	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");

	}

	/**
	 * 渋滞情報毎だけTextViewを追加する
	 */
	private void addTextView() {
		IHighwayLog.d(TAG, "addTextView");
		
		// One color per kind, by index, parallel to trafficKindList, so every kind heading is
		// drawn in black. The array needs at least as many entries as trafficKindList.
		final int[] color = { mBlack, mBlack, mBlack, mBlack };

		// 渋滞情報があるかどうかを取得
		boolean isRoadTrafficOther = mDataStore.mIsRoadTrafficOther;

		// The data store flag decides whether mRegJamInfo is read at all. When the flag is true,
		// the map must be non-null.
		if (isRoadTrafficOther) {
			// Hashmapのサイズ
			int hmSize = mRegJamInfo.size();
			IHighwayLog.d(TAG, "hmSize = " + hmSize);
			
			// Kinds are shown in the fixed order of trafficKindList, not in map order.
			// displayKind[i] is the label for trafficKindList[i]. Map keys that are not in the
			// list are never shown, and listed kinds that are absent from the map add no rows.
			final int kindSize = trafficKindList.length;
			IHighwayLog.d(TAG, "kindSize = " + kindSize);

			if (kindSize == 0) {
				IHighwayLog.d(TAG, "fail get data");
				addNoTrafficInfoView();
				return;
			}
			
			// その他交通情報の繰り返し
			for (int i = 0; i < kindSize; ++i) {
				// 該当するキーの渋滞情報があるかチェック
				if (mRegJamInfo.containsKey(trafficKindList[i])) {
					// その他交通情報の種類を表示
					addTrafficKindView(displayKind[i], color[i]);

					// 渋滞情報の取得
					getRoadTrafficInfo(mRegJamInfo.get(trafficKindList[i]));
					
					// リスト下のdivider画像を設定
					ImageView imgDiv = (ImageView) View.inflate(SearchEtcTrafficInfoActivity.this, R.layout.divider_horizontal, null);
					// Each kind group that was shown ends with a full-width divider, so dividers
					// appear only after groups that have data.
					mRegJamList.addView(imgDiv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}
		else {
			addNoTrafficInfoView();
		}

	}

	/**
	 * 渋滞情報なしの表示を行う
	 */
	private void addNoTrafficInfoView() {
		// Adds one grey 14sp message row, using the same margins as a kind heading.
		IHighwayLog.d(TAG, "addNoTrafficInfoView");

		// 交通情報なしのテキストを作成
		TextView noRegJam = new TextView(this);
		noRegJam.setGravity(Gravity.CENTER_VERTICAL);
		noRegJam.setText(getString(R.string.search_no_etc_traffic_info));
		noRegJam.setTextColor(getResources().getColor(R.color.not_data_gray));
		noRegJam.setBackgroundColor(Color.WHITE);
		noRegJam.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams noRegJamLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		// At density 2 the margins are left 20, top 12, right 20 and bottom 0 px.
		noRegJamLayoutParams.setMargins((int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(noRegJam, noRegJamLayoutParams);
	}

	/**
	 * その他交通情報の種類のTextViewを追加する
	 * 
	 * @param trafficKind その他交通情報の種類
	 * @param color 文字色
	 */
	private void addTrafficKindView(String trafficKind, int color) {
		// Adds a kind heading in bold monospace at a 10dp indent, the outermost level of the list.
		IHighwayLog.d(TAG, "addTrafficKindView");
		IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
		IHighwayLog.d(TAG, "color = " + color);

		TextView regJamTitle = new TextView(this);
		regJamTitle.setGravity(Gravity.CENTER_VERTICAL);
		regJamTitle.setText(trafficKind);
		regJamTitle.setTextColor(color);
		regJamTitle.setBackgroundColor(Color.WHITE);
		regJamTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		regJamTitle.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		LP.setMargins((int)(MARGIN_VALUE10 * mDip), (int)(MARGIN_VALUE6 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(regJamTitle, LP);

	}

	/**
	 * 渋滞路線と渋滞情報のTextViewを追加する
	 * 
	 * @param roadInfo 渋滞路線と渋滞情報のリスト
	 */
	private void getRoadTrafficInfo(ArrayList<IHighwayDataStore.TrafficRoadData> roadInfo) {
		// Each road gets a heading row only when its roadname is non-empty, but its entries are
		// always rendered. An entry of a road without a name therefore appears under the heading
		// above it.
		IHighwayLog.d(TAG, "getRoadTrafficInfo");

		// 渋滞路線と渋滞情報のリスト取得
		int size = roadInfo.size();
		IHighwayLog.d(TAG, "roadInfo.size = " + size);
		
		for (int i = 0; i < size; i++) {
			// 渋滞路線があるかチェック
			String TrafficRoad = roadInfo.get(i).roadname;
			if (!TextUtils.isEmpty(TrafficRoad)) {
				addTrafficRoadView(TrafficRoad);
			}
			// 渋滞情報の取得
			getRegJamTrafficInfo(roadInfo.get(i).trafficInfoList);

		}
	}

	/**
	 * 渋滞路線のTextViewを追加する
	 * 
	 * @param trafficRoad 渋滞路線名
	 */
	private void addTrafficRoadView(String trafficRoad) {
		IHighwayLog.d(TAG, "addTrafficRoadView");
		IHighwayLog.d(TAG, "trafficRoad = " + trafficRoad);

		TextView dirName = new TextView(this);
		dirName.setGravity(Gravity.CENTER_VERTICAL);
		dirName.setText("▼ " + trafficRoad);
		dirName.setTextColor(mDblue);
		dirName.setBackgroundColor(Color.WHITE);
		dirName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams dirNameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// A left margin of 27dp indents road names past the 10dp kind headings.
		dirNameParams.setMargins((int)(27 * mDip), (int)(MARGIN_VALUE2 * mDip), (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(dirName, dirNameParams);

	}

	/**
     * 渋滞情報のTextViewを追加する
	 * 
	 * @param regJamInfo 渋滞情報のリスト
	 */
	private void getRegJamTrafficInfo(ArrayList<IHighwayDataStore.TrafficRegulationInfo> regJamInfo) {
		// Adds each entry's title, detail, direction and reason, in that order. The title is
		// indented 27dp, the other fields 40dp, and the reason is red. TextUtils.isEmpty treats
		// null as empty, so missing fields add no row.
		IHighwayLog.d(TAG, "getRegJamTrafficInfo");

		// 渋滞情報のリスト取得
		int size = regJamInfo.size();
		IHighwayLog.d(TAG, "regJamInfo.size = " + size);
		
		for (int i = 0; i < size; i++) {
			// タイトルを表示
			String title = regJamInfo.get(i).title;
			if (!TextUtils.isEmpty(title)) {
				addTrafficDetailView(title, Color.BLACK, 27);
			}

			// 詳細を表示
			String detail = regJamInfo.get(i).detail;
			if (!TextUtils.isEmpty(detail)) {
				addTrafficDetailView(detail, Color.BLACK, 40);
			}
			
			// 方向を表示
			String direction = regJamInfo.get(i).direction;
			if (!TextUtils.isEmpty(direction)) {
				addTrafficDetailView(direction, Color.BLACK, 40);
			}
			
			// 理由を表示
			String reason = regJamInfo.get(i).reason;
			if (!TextUtils.isEmpty(reason)) {
				addTrafficDetailView(reason, Color.RED, 40);
			}
		}

	}

	/**
	 * 渋滞詳細情報のTextViewを追加する
	 * 
	 * @param text 渋滞詳細
	 * @param color 文字色
	 * @param leftMargin 左余白
	 */
	private void addTrafficDetailView(String text, int color, int leftMargin) {
		IHighwayLog.d(TAG, "addTrafficDetailView");
		IHighwayLog.d(TAG, "trafficDetail = " + text);

		TextView detail = new TextView(this);
		detail.setGravity(Gravity.CENTER_VERTICAL);
		detail.setText(text);
		detail.setTextColor(color);
		detail.setBackgroundColor(Color.WHITE);
		detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// There is no top margin, so the detail lines of one entry stack directly under each
		// other.
		detailParams.setMargins((int)(leftMargin * mDip), 0, (int)(MARGIN_VALUE10 * mDip), 0);
		mRegJamList.addView(detail, detailParams);

	}

}
