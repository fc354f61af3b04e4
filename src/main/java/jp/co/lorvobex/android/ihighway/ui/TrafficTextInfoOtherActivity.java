/*
 * Builds, at runtime, a scrolling text list of traffic restrictions for one area, grouped under
 * four kinds. onCreate reads the area id from the intent, takes that area's kind-to-data map from
 * the shared data store singleton, and reads the colours and screen density. It then calls
 * addTextView, unless the utility result says there is no traffic info. addTextView walks the
 * kinds in array order. For each kind the map holds, it appends a header row (addTrafficKindView),
 * road and detail rows (addTrafficRoadInfo, which calls addTrafficRoadView and
 * addTrafficDetailView), and a divider. Every helper appends to mTrafficLayout and converts dp
 * margins with mDip, so both must be set before any helper runs.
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

import java.util.List;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * 渋滞・規制その他情報表示画面を表すアクティビティ。
 *
 */
public class TrafficTextInfoOtherActivity extends Activity{

    private static final String TAG = "TrafficTextInfoOtherActivity";

    // 余白を指定する定数(dip)
    private static final int MARGIN_VALUE2 = 2;
    /**
     * Margins are in dp; every use multiplies by mDip and truncates to int, so 6 dp at density 1.5
     * gives 9 px and 10 dp gives 15 px.
     */
    private static final int MARGIN_VALUE6 = 6;
    private static final int MARGIN_VALUE10 = 10;

    /** データストア */
    private IHighwayDataStore mDataStore = null;

    /** 地区のエリアID */
    private int mAreaId = -1;

    /** 地区の渋滞規制詳細情報のマップオブジェクト */
    private Map<String, Object> mTrafficInfoMap = null;

    /** 黒色の文字 */
    private int mBlack;

    /** 青色のテキスト文字 */
    private int mDblue;

    /** DPI(DENSITY) */
    private float mDip = 0;

    /** テキストを貼り付けるリニアレイアウト */
    private LinearLayout mTrafficLayout = null;

    /** 渋滞規制情報　種別 */
    private String[] trafficKindList = new String[] {
    		"laneRestriction".toLowerCase(),	// 車線規制
    		"underRegulation".toLowerCase(),	// 規制中
    		"speed".toLowerCase(),				// 速度規制
    		"boothRestriction".toLowerCase()	// ブース規制
        };

    /** 渋滞規制情報　種別(表示用) */
    private String[] displayKind = new String[] {
    		"車線規制",		// 車線規制
    		"規制中",		// 規制中
    		"速度規制",		// 速度規制
    		"ブース規制"		// ブース規制
        };
    
    /** 
     * 渋滞インフォメーション無し
     */
    private static final int NO_TRAFFIC_INFO_RESULT = 3;

    /**
     * テンプレートメソッド<br>
     * Activityの生成時に呼び出される。
     * @param savedInstanceState 保存されたState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        setContentView(R.layout.traffic_text_other);

        // データストアを取得
        mDataStore = IHighwayDataStore.getInstance();

        // The area id arrives under the "AREA" extra; -1 is both the default and the marker for a
        // missing or invalid id.
        mAreaId = getIntent().getIntExtra("AREA", -1);
        IHighwayLog.d(TAG, "AREA ID = " + mAreaId);
        // finish() alone does not leave onCreate, so the return is what stops the map lookup and
        // view building for a bad id.
        if(mAreaId == -1){
        	IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = " + mAreaId);
        	finish();
        	return;
        }
        // The map may be null for an area with no data; addTextView checks for that and then shows
        // the "none" row instead.
        mTrafficInfoMap = mDataStore.mTrafficInfoJSON.getInAreaMap(mAreaId);
        // カラー値を取得
        mBlack = getResources().getColor(R.color.black);
        // Dodger blue is used only for road name rows; kind headers are all drawn black through
        // colorList in addTextView.
        mDblue = getResources().getColor(R.color.dodger_blue);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Density must be known before addTextView runs, because every helper multiplies margins
        // by mDip. When IHighwayUtils.getResultByTrafficInfo() returns NO_TRAFFIC_INFO_RESULT, the
        // whole text pass is skipped, so the layout stays as inflated, without even the "none"
        // row.
        mDip = displayMetrics.density;

        // 渋滞規制情報が無しの場合、以降の処理は行わない
        if (IHighwayUtils.getResultByTrafficInfo() != NO_TRAFFIC_INFO_RESULT) {
        	
        	// テキストを画面に追加してゆく
        	addTextView();
        }
    }

    /**
     * テンプレートメソッド<br>
     * Activityがユーザに対して表示されるようになる直前に呼び出される。
     */
    @Override
    protected void onStart() {
        super.onStart();
        IHighwayLog.d(TAG, "onStart");
    }

    /**
     * テンプレートメソッド<br>
     * 他の画面から戻ってきた場合などに呼び出される。
     */
    @Override
    protected void onResume() {
        super.onResume();
        IHighwayLog.d(TAG, "onResume");
    }

    /**
     * テンプレートメソッド<br>
     * 前面にダイアログを表示した場合や、他のActivityを表示したときに呼び出される。
     */
    @Override
    protected void onPause() {
        super.onPause();
        IHighwayLog.d(TAG, "onPause");
    }

    /**
     * テンプレートメソッド<br>
     * Activityが完全に見えなくなった場合に呼び出される。
     */
    @Override
    protected void onStop() {
        super.onStop();
        IHighwayLog.d(TAG, "onStop");
    }

    /**
     * テンプレートメソッド<br>
     * Activityを終了する直前に呼び出される。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IHighwayLog.d(TAG, "onDestroy");

    }

    /**
     * ボタンをクリックイベントを処理する。
     * @param view クリックされたView
     */
    public void onClick(View view) {
        IHighwayLog.d(TAG, "onClick");

    }

    /**
     * 渋滞規制詳細情報に応じて、画面にテキストを貼り付けてゆく。<br>
     * 渋滞規制種別ごとに情報を取得し、貼り付ける。
     */
    private void addTextView() {
        IHighwayLog.d(TAG, "addTextView");

        // The target layout is looked up here, once per build, and every add* helper appends to
        // it, so those helpers can only be called after this line.
        mTrafficLayout = (LinearLayout)findViewById(R.id.traffic_text_other_linear_layout);

        // 表示フラグ
        boolean isDisp = false;

        // 渋滞情報種別の表示色
        int[] colorList = new int[] {
        		mBlack,	// 車線規制
        		mBlack,	// 規制中
        		mBlack,	// 速度規制
        		mBlack	// ブース規制
            };

        // A null map skips the loop, leaves isDisp false, and falls through to the "none" row.
        if (mTrafficInfoMap != null) {

	        // 渋滞種別ごとトップ画面に情報を貼り付ける
	        for(int i = 0; i < trafficKindList.length; i++){
				// Keys are looked up with the lowercased kind names from trafficKindList, and a
				// kind absent from the map produces no header, rows or divider.
				if (!mTrafficInfoMap.containsKey(trafficKindList[i])) {
					continue;
				}
				
				List<TrafficInfoJSON.Road> roadList = null;
				
				// The four branches each cast the map value to its own JSON type only to reach
				// roadList. A kind name that matches none of them hits the final continue, so it
				// is skipped without a header.
				if (IHighwayUtils.isEqualStr(trafficKindList[i], "laneRestriction")) {
					TrafficInfoJSON.LaneRestriction laneRestriction 
						= (TrafficInfoJSON.LaneRestriction) mTrafficInfoMap.get(trafficKindList[i]);
					roadList = laneRestriction.roadList;
				} else if (IHighwayUtils.isEqualStr(trafficKindList[i], "underRegulation")) {
					TrafficInfoJSON.UnderRegulation underRegulation 
						= (TrafficInfoJSON.UnderRegulation) mTrafficInfoMap.get(trafficKindList[i]);
					roadList = underRegulation.roadList;					
				} else if (IHighwayUtils.isEqualStr(trafficKindList[i], "speed")) {
					TrafficInfoJSON.Speed speed 
						= (TrafficInfoJSON.Speed) mTrafficInfoMap.get(trafficKindList[i]);
					roadList = speed.roadList;				
				} else if (IHighwayUtils.isEqualStr(trafficKindList[i], "boothRestriction")) {
					TrafficInfoJSON.BoothRestriction boothRestriction 
						= (TrafficInfoJSON.BoothRestriction) mTrafficInfoMap.get(trafficKindList[i]);
					roadList = boothRestriction.roadList;				
				} else {
					continue;
				}

				// Per kind, the output order is header, then all road and detail rows, then one
				// full-width divider; colorList and displayKind share their indexes with
				// trafficKindList.
				addTrafficKindView(displayKind[i], colorList[i]);
				addTrafficRoadInfo(roadList);
				ImageView divider = (ImageView) View.inflate(this, R.layout.divider_horizontal, null);
				LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mTrafficLayout.addView(divider, dividerParam);

				// The flag is set only after a kind has actually been drawn, so a map holding only
				// unmatched keys still ends with the "none" row.
				isDisp = true;
	        }
        }

        if (!isDisp) {
	    	addNoTrafficInfoView();
        }
    }

    /**
     * 渋滞・規制情報として表示するデータがない場合の「無し」ビューを表示する。
     */
    private void addNoTrafficInfoView() {
        // The "none" row uses the same 10 dp side and 6 dp top margins as a kind header, so it
        // sits where the first header would.
        IHighwayLog.d(TAG, "addNoTrafficInfoView");

        // 「無し」ビューを作成
        TextView textTrafficNoInfo = new TextView(this);
        // 文字をラインの中央配置
        textTrafficNoInfo.setGravity(Gravity.CENTER_VERTICAL);
        // 「無し」ビューのテキスト設定
        textTrafficNoInfo.setText(getString(R.string.traffic_no_etc_traffic_info));
        // 「無し」ビューのテキスト色を指定-light gray
        textTrafficNoInfo.setTextColor(getResources().getColor(R.color.not_data_gray));
        // 「無し」ビューのテキストの背景色を白に設定
        textTrafficNoInfo.setBackgroundColor(Color.WHITE);
        // 「無し」ビューのテキストサイズを設定
        textTrafficNoInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // 上余白を指定した分のサイズを計算
        int mMargin = (int)((MARGIN_VALUE6 * mDip));

        // リニアレイアウのパラメータを作成
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.FILL_PARENT);

        // 左右と上の余白を指定
        params.setMargins((int)(MARGIN_VALUE10 * mDip), mMargin, (int)(MARGIN_VALUE10 * mDip), 0);

        // 「無し」の画面にビューを追加
        mTrafficLayout.addView(textTrafficNoInfo, params);
    }

    /**
     * 渋滞規制種別テキストを画面に表示する。
     * @param trafficKind 渋滞規制種別
     * @param color 渋滞規制種別の文字色
     */
    private void addTrafficKindView(String trafficKind, int color) {
    	// The header is bold monospace with a 6 dp top margin that separates it from the previous
    	// divider. For example, at density 2 it gets 12 px on top and 20 px on each side.
    	IHighwayLog.d(TAG, "addTrafficKindView");
    	IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
    	IHighwayLog.d(TAG, "color = " + color);
        // テキストビュー(渋滞種別)を作成
        TextView textTrafficKind = new TextView(this);
        // 文字をラインの中央配置
        textTrafficKind.setGravity(Gravity.CENTER_VERTICAL);
        // テキスト設定
        textTrafficKind.setText(trafficKind);
        // 指定された色を設定
        textTrafficKind.setTextColor(color);
        // テキストの背景色を白に設定
        textTrafficKind.setBackgroundColor(Color.WHITE);
        // テキストのサイズ設定
        textTrafficKind.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

    	// テキストを強調表示する
    	textTrafficKind.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);


        // 上余白を指定した分のサイズを計算
        int mMargin = (int)((MARGIN_VALUE6 * mDip));

        // リニアレイアウのパラメータを作成
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.FILL_PARENT);

        // 左右と上の余白を指定
        params.setMargins((int)(MARGIN_VALUE10 * mDip), mMargin, (int)(MARGIN_VALUE10 * mDip), 0);

        // 画面にビューを追加
        mTrafficLayout.addView(textTrafficKind, params);
    }

    /**
     * 路線名をテキストに表示する。<br>
     * @param roadName 路線名
     */
    private void addTrafficRoadView(String roadName) {
    	// A road row is indented 27 dp, deeper than a kind header at 10 dp, and has only a 2 dp
    	// top gap. At density 1.5 that is 40 px left (40.5 truncated) and 3 px on top.
    	IHighwayLog.d(TAG, "addTrafficRoadView");
    	IHighwayLog.d(TAG, "trafficRoad = " + roadName);
        // テキストビュー(路線名)を作成
        TextView textTrafficRoad = new TextView(this);
        // 文字をラインの中央配置
        textTrafficRoad.setGravity(Gravity.CENTER_VERTICAL);
        // テキスト設定
        textTrafficRoad.setText("▼ " + roadName);
        // 指定された色を設定
        textTrafficRoad.setTextColor(mDblue);
        // テキストの背景色を白に設定
        textTrafficRoad.setBackgroundColor(Color.WHITE);
        // テキストのサイズ設定
        textTrafficRoad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // 上余白を指定した分のサイズを計算
        int mMargin = (int)((MARGIN_VALUE2 * mDip));

        // リニアレイアウのパラメータを作成
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);

        // 左右と上の余白を指定
        params.setMargins((int)(27 * mDip), mMargin, (int)(MARGIN_VALUE10 * mDip), 0);

        // 画面にビューを追加
        mTrafficLayout.addView(textTrafficRoad, params);
    }

    /**
     * 渋滞規制詳細情報を画面に表示する。<br>
     * 路線ごとの詳細情報を貼り付けてゆく。
     * @param roadList 路線リスト
     */
    private void addTrafficRoadInfo(List<TrafficInfoJSON.Road> roadList) {
    	IHighwayLog.d(TAG, "addTrafficRoadInfo");
        String title = null;
        String detail = null;
        String direction = null;
        String reason = null;

        // Each road adds its name row first, then the rows for each of its info entries, in list
        // order.
        for (int i = 0; i < roadList.size(); i++) {
            TrafficInfoJSON.Road road = roadList.get(i);

            // 路線名を表示
            addTrafficRoadView(road.getRoadName());

        	// An info entry can add zero to four rows; TextUtils.isEmpty skips any field that is
        	// null or zero-length.
        	List<TrafficInfoJSON.Info> infoList = road.getInfo();
        	for (int j = 0; j < infoList.size(); j++) {
        		// 詳細情報
            	TrafficInfoJSON.Info info = infoList.get(j);
            	// The title is indented 44 dp, so it sits between the road name at 27 dp and the
            	// other fields at 58 dp.
            	title = info.title;
            	if (!TextUtils.isEmpty(title)) {
            		// タイトルを表示 [BLACK]
            		addTrafficDetailView(title, Color.BLACK, 44);
            	}

            	detail = info.detail;
            	if (!TextUtils.isEmpty(detail)) {
            		// 詳細を表示 [BLACK]
                	addTrafficDetailView(detail, Color.BLACK, 58);
            	}

            	direction = info.direction;
            	if (!TextUtils.isEmpty(direction)) {
            		// 方向を表示 [BLACK]
                	addTrafficDetailView(direction, Color.BLACK, 58);
            	}

            	// The reason is the only field drawn red; detail, direction and reason share the
            	// 58 dp indent.
            	reason = info.reason;
            	if (!TextUtils.isEmpty(reason)) {
            		// 理由を表示 [RED]
                	addTrafficDetailView(reason, Color.RED, 58);
            	}
        	}
        }
    }

    /**
     * 詳細テキストを画面に表示する。<br>
     * @param trafficDetail 渋滞規制情報詳細
     * @param color 文字色
     * @param left 左余白
     */
    private void addTrafficDetailView(String trafficDetail, int color, int left) {
    	// Detail rows have no top margin, so consecutive fields stack tightly under their title.
    	// The left value is in dp, so 58 at density 1.5 becomes 87 px.
    	IHighwayLog.d(TAG, "addTrafficDetailView");
    	IHighwayLog.d(TAG, "trafficDetail = " + trafficDetail);
        // テキストビュー(詳細)を作成
        TextView textTrafficDetail = new TextView(this);
        // 文字をラインの中央配置
        textTrafficDetail.setGravity(Gravity.CENTER_VERTICAL);
        // テキスト設定
        textTrafficDetail.setText(trafficDetail);
        // 指定された色を設定
        textTrafficDetail.setTextColor(color);
        // テキストの背景色を白に設定
        textTrafficDetail.setBackgroundColor(Color.WHITE);
        // テキストのサイズ設定
        textTrafficDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        // リニアレイアウのパラメータを作成
        LinearLayout.LayoutParams params
                = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);

        // 左右の余白を指定
        params.setMargins((int)(left * mDip), 0, (int)(MARGIN_VALUE10 * mDip), 0);

        // 画面にビューを追加
        mTrafficLayout.addView(textTrafficDetail, params);
    }

}
