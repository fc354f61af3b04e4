/*
 * Renders the traffic restrictions of one area, chosen by the AREA intent extra, as a vertical
 * stack of text views built at run time. The views are grouped by restriction kind and road, with
 * a divider after each kind. Each road-closure entry can also get up to three buttons: one that
 * sends a reset-mail request for the entry's line and serial IDs, one that stores the entry's URL,
 * and one that opens a connection page in a browser. The reset-mail button follows the login
 * state: if logged in it sends at once; otherwise it tries an auto-login or hands over to
 * MyRouteTopActivity, and onResume retries once the user is logged in. Server calls run on a
 * worker thread and report back through a broadcast receiver registered on the parent activity,
 * while dialogs use the grandparent activity as their context.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Ic;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Info;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.RampRoad;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON.Road;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils.Restriction;

/**
 * Implements OnCancelListener so that cancelling either progress dialog reaches onCancel, which
 * stops the pending request and drops the receiver.
 */
public class TrafficTextInfoMainActivity  extends Activity implements OnCancelListener{

	/***
	 *  Constant
	 */
	private static final String TAG = "TrafficTextInfoMainActivity";
	/**
	 * Holds the dodger blue resource colour read in onCreate; addTrafficRoadView uses it for
	 * road-name lines, so it must be set before addTextView runs.
	 */
	private int mDblue;

	// レイアウト系
	private static final int MARGIN_VALUE2 = 2;
	/**
	 * Spacing in dp, scaled by mDip where it is applied; at density 2.0 this margin becomes 12 px.
	 */
	private static final int MARGIN_VALUE6 = 6;
	private static final int MARGIN_VALUE10 = 10;
	/**
	 * Button size in dp shared by all three closure buttons; at density 1.5 the width becomes
	 * (int) 187.5 = 187 px and the height 60 px.
	 */
	private static final int BUTTON_WIDTH = 125;
	private static final int BUTTON_HEIGHT = 40;
	
	// ダイアログID系
	private static final int DLG_REQUEST_SERVER_PROGRESS = 1;
	/**
	 * Result dialog shown only when the reset-mail request returns code 0.
	 */
	private static final int DLG_RESULT_RECV_MAIL_SET = 2;
	/**
	 * Progress dialog shown while the auto-login request is in flight.
	 */
	private static final int DLG_LOGIN_PROGRESS = 4;

	/***
	 *  Work
	 */
	private IHighwayDataStore mDataStore = null;
	/**
	 * Restriction data of the selected area, keyed by lower-cased restriction tag; addTextView
	 * casts each value to the TrafficInfoJSON type that matches its tag, and a null map leaves
	 * only the no-information message.
	 */
	private Map<String, Object> mTrafficInfoMap = null;

	// レイアウト系
	private float mDip = 0;
	/**
	 * Container that every generated view is appended to; it is looked up in addTextView, so the
	 * add* helpers may only run after that.
	 */
	private LinearLayout mTrafficLayout = null;

	// 押下したボタンの保持系
	private Button mButtonView = null;

	/**
	 * Set while a reset-mail attempt waits on a login; onResume resends for mButtonView if the
	 * user has logged in since then.
	 */
	private Boolean mNotLoginFlag = false;

	/**
	 * Each of these holds only the most recently created button of its kind; every new entry
	 * overwrites the field, and callers use the returned reference.
	 */
	private Button mResetMailButtonTmp = null;
	private WorkStateButton mWorkStateButton = null;
	private Button mConnectIcInfoButton = null;
	/**
	 * Maps each reset-mail button to the line and serial IDs of its entry, so the one shared click
	 * listener can recover which entry was pressed.
	 */
	private HashMap<Button, ClosedInfo> mResetMailButton = null;

	/**
	 * True only while the closure kind is being rendered; addTrafficRoadInfo reads it to decide
	 * whether to attach buttons, so it is set before that call and reset after each kind.
	 */
	private boolean mClosedFlag = false;
	
	// 規制種別の一覧
	private Restriction[] trafficKindList = null;
	
	// サーバ関連
	private ProgressDialog mProgressDlg = null;
	private AlertDialog mAlertDlgResult = null;
	/**
	 * Worker thread of the most recent server request; each new request replaces the reference.
	 */
	private Thread mThread = null;
	/**
	 * Shared by both request kinds; each handler branch unregisters it and clears the field, so
	 * the next request creates a fresh instance.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Created lazily on the worker thread and then reused; onCancel calls cancelServerRequest on
	 * it.
	 */
	private IHighwayServerIf mServerIf = null;

	/**
	 * ID of the dialog most recently built in onCreateDialog; onCancel switches on it.
	 */
	private int mDialogId = -1;
	
	/**
	 * Area taken from the AREA extra; -1 means the extra is missing, and onCreate then finishes
	 * the activity.
	 */
	private int mAreaId = -1;

	public TrafficTextInfoMainActivity() {
		// The restriction list fixes which kinds can appear and the order in which they are shown.
		trafficKindList = IHighwayUtils.normal_restrictions;
	}
	
	/*************************************************************************//**
	 *	ダイアログ表示処理
	 *
	 ****************************************************************************/
	@Override
	protected Dialog onCreateDialog(int id) {

		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
		// Recorded so that onCancel knows which progress dialog to remove.
		mDialogId = id;

		switch (id) {
		case DLG_REQUEST_SERVER_PROGRESS:
			// Dialogs are built on the grandparent activity, so this activity must be hosted two
			// parents deep for getParent().getParent() to be non-null.
			mProgressDlg = new ProgressDialog(getParent().getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			mProgressDlg.setMessage( getString(R.string.traff_reset_mail_sending));
			// Cancelable so that a back press reaches onCancel, which stops the request.
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;

		case DLG_RESULT_RECV_MAIL_SET:

			AlertDialog.Builder builderResult = new AlertDialog.Builder(getParent().getParent());
			builderResult.setMessage(getString(R.string.traff_reset_mail_setting_ok));
			// The OK handler removes this dialog, so the next successful request builds it anew.
			builderResult.setPositiveButton(R.string.ihighway_ok, mRecvMailSetClickListener);

			mAlertDlgResult = builderResult.create();
			return mAlertDlgResult;

		case DLG_LOGIN_PROGRESS:
			mProgressDlg = new ProgressDialog(getParent().getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage( getString(R.string.myroute_user_login_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;

		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}
		// Unknown IDs are logged and fall back to the framework default.
		return super.onCreateDialog(id);
	}

	/**
	 * Stops the server interface, unregisters the receiver from the parent activity where the
	 * worker registered it, then removes the progress dialog.
	 */
	public void onCancel (DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");

		if( mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		if( mServerResultReceiver != null) {
			getParent().unregisterReceiver( mServerResultReceiver);
			mServerResultReceiver = null;
		}

		// The DLG_REQUEST_SERVER_PROGRESS case falls through, so both IDs are removed in that
		// case, while a login cancel removes only its own dialog.
		switch (mDialogId) {
		case DLG_REQUEST_SERVER_PROGRESS:
			removeDialog(DLG_REQUEST_SERVER_PROGRESS);
		case DLG_LOGIN_PROGRESS:
			removeDialog(DLG_LOGIN_PROGRESS);
			break;
		}
	}
	
	/*************************************************************************//**
	 * 画面起動時のイベント
	 *
	 ****************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        IHighwayLog.d(TAG, "onCreate");
        
        setContentView(R.layout.traffic_text_main);

        // Shared singleton holding the parsed traffic data as well as the request and response
        // objects used with the server interface.
        mDataStore = IHighwayDataStore.getInstance();

        // ------------------------------------------------------------
        //	渋滞情報を取得する。
        // ------------------------------------------------------------
        mAreaId = getIntent().getIntExtra("AREA", -1);
        IHighwayLog.d(TAG, "AREA ID = " + mAreaId);
        // Without a valid area there is nothing to look up, so the activity finishes before the
        // data store is read.
        if( mAreaId == -1) {
        	IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = " + mAreaId);
        	finish();
        	return;
        }
        // May return null; addTextView handles that by showing the no-information text.
        mTrafficInfoMap = mDataStore.mTrafficInfoJSON.getInAreaMap(mAreaId);

        Resources res = getResources();
        int orange_color = res.getColor(R.color.iphone_orange);
        int blue	 = res.getColor(R.color.dodger_blue);
        int green	 = res.getColor(R.color.dark_green);
        int black	 = res.getColor(R.color.iphone_traffic_info_gray);
        mDblue = blue;

        // ------------------------------------------------------------
        //	DIP情報を取得
        // ------------------------------------------------------------
    	DisplayMetrics metrics = new DisplayMetrics();
    	WindowManager wm = getWindowManager();//window manager
    	Display disp = wm.getDefaultDisplay();//ディスプレイ情報
    	disp.getMetrics(metrics);//情報を取得
    	// Density turns the dp constants into pixels; for example, 2.0 makes the 10 dp side margin
    	// 20 px.
    	mDip = metrics.density;
        
        
        // 渋滞文字情報の取得結果が3の場合は表示しない
        int resultCode = IHighwayUtils.getResultByTrafficInfo();
        switch (resultCode)
        {
        case 3:
        	break;
        	
        default:
        	addTextView();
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
		
		if (IHighwayPreferences.isLoginStatus(this)) {
			IHighwayLog.d(TAG, "ログインフラグ ON");
		}

        // ログインせずにマイルート登録を押した場合、ログイン状態になったら自動で行う。
		if (IHighwayPreferences.isLoginStatus(this)&& mNotLoginFlag) {
			// Completes a reset-mail attempt deferred for login: when the flag was set by a click
			// or a not-logged-in result and the status is now logged in, it resends for the
			// remembered button.
			sendResetMailSettingToServer(mButtonView);
		}			
		// Cleared whether or not a resend happened, so a later resume does not retry.
		mNotLoginFlag = false;		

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
	 * Only logs the click.
	 */
	public void onClick(View v){
		IHighwayLog.d(TAG, "onClick");
		
	}	
	   

	/***
	 * 情報表示View追加
	 */
	private void addTextView()
	{
		IHighwayLog.d(TAG, "addTextView");

		mTrafficLayout = (LinearLayout) findViewById(R.id.traffic_text_main_linear_layout);

		// Recreated on each build, so the map holds only the buttons created in this pass.
		mResetMailButton = new HashMap<Button, ClosedInfo>();

		boolean existInfo = false;
		if (mTrafficInfoMap != null) {
			// Walks the kinds in trafficKindList order and skips those missing from the area map,
			// so the on-screen order follows that list and not the map.
			for (Restriction restriction : trafficKindList) {
				String trafficKind = restriction.getTag().toLowerCase();
				String title = restriction.getName();;
				int titleColor = restriction.getColor();
				// 地点が保持していない交通情報はスキップ
				if (!mTrafficInfoMap.containsKey(trafficKind)) {
					continue;
				}

				List<Road> roadList = null;

				// Each recognised kind casts its map value to its own TrafficInfoJSON type; ramps
				// carry a different road structure and are drawn by addRampRoadInfo.
				if (IHighwayUtils.isEqualStr(trafficKind, "closed")) {
					TrafficInfoJSON.Closed closed = (TrafficInfoJSON.Closed) mTrafficInfoMap
							.get(trafficKind);
					roadList = closed.roadList;
					// Set before addTrafficRoadInfo so that closure entries receive their action
					// buttons.
					mClosedFlag = true;
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// 詳細情報を追加
					addTrafficRoadInfo(roadList);

				} else if (IHighwayUtils.isEqualStr(trafficKind, "ramp")) {
					TrafficInfoJSON.Ramp ramp = (TrafficInfoJSON.Ramp) mTrafficInfoMap
							.get(trafficKind);
					List<RampRoad> rroadList = ramp.rampRoadList;
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// ランプ情報を追加
					addRampRoadInfo(rroadList);

				} else if (IHighwayUtils.isEqualStr(trafficKind, "snowChain")) {
					TrafficInfoJSON.SnowChain snowChain = (TrafficInfoJSON.SnowChain) mTrafficInfoMap
							.get(trafficKind);
					roadList = snowChain.roadList;
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// 詳細情報を追加
					addTrafficRoadInfo(roadList);

				} else if (IHighwayUtils.isEqualStr(trafficKind, "snowTires")) {
					TrafficInfoJSON.SnowTires snowTires = (TrafficInfoJSON.SnowTires) mTrafficInfoMap
							.get(trafficKind);
					roadList = snowTires.roadList;
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// 詳細情報を追加
					addTrafficRoadInfo(roadList);

				} else if (IHighwayUtils.isEqualStr(trafficKind, "oneLane")) {
					TrafficInfoJSON.OneLane oneLane = (TrafficInfoJSON.OneLane) mTrafficInfoMap
							.get(trafficKind);
					roadList = oneLane.roadList;
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// 詳細情報を追加
					addTrafficRoadInfo(roadList);

				} else if (IHighwayUtils.isEqualStr(trafficKind, "jam")) {
					TrafficInfoJSON.Jam jam = (TrafficInfoJSON.Jam) mTrafficInfoMap
							.get(trafficKind);
					roadList = jam.roadList;
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// 詳細情報を追加
					addTrafficRoadInfo(roadList);
				} else if (IHighwayUtils.isEqualStr(trafficKind, "accident")) {
					TrafficInfoJSON.Accident accident = (TrafficInfoJSON.Accident) mTrafficInfoMap
							.get(trafficKind);
					roadList = accident.roadList;					
					// 規制種別Viewを追加
					addTrafficKindView(title, titleColor);
					// 詳細情報を追加
					addTrafficRoadInfo(roadList);
				} else {
					// 未対応の種別はスキップ
					continue;
				}

				// Every rendered kind is followed by a divider with a 2 dp top margin, for example
				// 3 px at density 1.5.
				ImageView iv = (ImageView) View.inflate(
						TrafficTextInfoMainActivity.this,
						R.layout.divider_horizontal, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, (int) (mDip * MARGIN_VALUE2), 0, 0);
				mTrafficLayout.addView(iv, lp);
				// Reset so that later kinds render without buttons.
				mClosedFlag = false;
				// Any recognised kind that is present counts, even if its road list is empty.
				existInfo = true;

			}
		}

		// 渋滞情報なし表示
		if (existInfo == false) {
			// Reached when the map is null or none of the listed kinds is present.
			addNoTrafficInfoView();
		}
	}

	/***
	 * 渋滞情報なし表示
	 */
	private void addNoTrafficInfoView() {
		IHighwayLog.d(TAG, "addNoTrafficInfoView");

		// Gray message indented 10 dp with a 6 dp top margin, the same spacing as a kind heading.
		TextView trafficInfo = new TextView(TrafficTextInfoMainActivity.this);
		trafficInfo.setGravity(Gravity.CENTER_VERTICAL);
		trafficInfo.setText(getString(R.string.traffic_no_traffic_info));
		trafficInfo.setTextColor(getResources().getColor(R.color.not_data_gray));
		trafficInfo.setBackgroundColor(Color.WHITE);
		trafficInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		LinearLayout.LayoutParams trafficInfoLl = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		trafficInfoLl.setMargins((int) (MARGIN_VALUE10 * mDip),
				(int) (MARGIN_VALUE6 * mDip), (int) (MARGIN_VALUE10 * mDip), 0);
		mTrafficLayout.addView(trafficInfo, trafficInfoLl);
	}
	   
	/***
	 * 項目種別View追加
	 */
	private void addTrafficKindView(String trafficKind, int titleColor)
	{	
		IHighwayLog.d(TAG, "addTrafficKindView");
		IHighwayLog.d(TAG, "trafficKind = " + trafficKind);
		IHighwayLog.d(TAG, "color = " + titleColor);

		// Kind heading in bold monospace and the restriction's own colour, 10 dp from the left
		// edge, the outermost indent of the listing.
		TextView trafficInfo = new TextView(TrafficTextInfoMainActivity.this);
		trafficInfo.setGravity(Gravity.CENTER_VERTICAL);
		trafficInfo.setText(trafficKind);
		trafficInfo.setTextColor(titleColor);
		trafficInfo.setBackgroundColor(Color.WHITE);
		trafficInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		trafficInfo.setTypeface(Typeface.MONOSPACE,Typeface.BOLD);
		LinearLayout.LayoutParams trafficInfoLl = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		trafficInfoLl.setMargins((int) (MARGIN_VALUE10 * mDip),(int) (MARGIN_VALUE6 * mDip),(int) (MARGIN_VALUE10 * mDip),0);
		mTrafficLayout.addView(trafficInfo, trafficInfoLl);
	}
	   
	/***
	 * 走行道路View追加
	 */
	private void addTrafficRoadView(String roadName)
	{	
		IHighwayLog.d(TAG, "addTrafficRoadView");
		IHighwayLog.d(TAG, "trafficRoad = " + roadName);

		// Road names get a ▼ prefix and a 27 dp indent, placing them between the 10 dp kind
		// headings and the 44 or 58 dp detail lines.
		TextView roadInfo = new TextView(TrafficTextInfoMainActivity.this);
		roadInfo.setGravity(Gravity.CENTER_VERTICAL);
		roadInfo.setText("▼ " + roadName);
		roadInfo.setTextColor(mDblue);
		roadInfo.setBackgroundColor(Color.WHITE);
		roadInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		LinearLayout.LayoutParams trafficInfoLl = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		trafficInfoLl.setMargins((int) (27 * mDip),(int) (MARGIN_VALUE2 * mDip),(int) (MARGIN_VALUE10 * mDip),0);
		mTrafficLayout.addView(roadInfo, trafficInfoLl);
	}
	   
	/***
	 * 道路情報View追加
	 * （「山陽道 下り」のTrafficInfo.Road以外の内容）
	 */
	private void addTrafficRoadInfo(List<Road> roadList)
	{	
		IHighwayLog.d(TAG, "addTrafficRoadInfo");
		
        // For each road, one road line is added, then for each info entry its title at 44 dp, its
        // detail and direction at 58 dp in black, and its reason at 58 dp in red;
        // TextUtils.isEmpty skips null or empty strings.
        for(int i = 0;i < roadList.size();i++){
            TrafficInfoJSON.Road road = roadList.get(i);
			
			addTrafficRoadView(road.getRoadName());		// 道路View追加
			
	        List<TrafficInfoJSON.Info> info = road.getInfo();
	        for(int j = 0;j < info.size();j++){
				TrafficInfoJSON.Info infoData = info.get(j);
				
				// タイトル・詳細・方向・理由
				if (!TextUtils.isEmpty(infoData.title)) {
					addTrafficDetailView(infoData.title,
						Color.BLACK, 44);
				}
					if (!TextUtils.isEmpty(infoData.detail)) {
						addTrafficDetailView(infoData.detail,
							Color.BLACK, 58);
					}
					if (!TextUtils.isEmpty(infoData.direction)) {
						addTrafficDetailView(infoData.direction,
							Color.BLACK, 58);
					}
				if (!TextUtils.isEmpty(infoData.reason)) {
					addTrafficDetailView(infoData.reason, Color.RED, 58);
				}
				
				// Only closure entries get buttons; each create method returns null when its data
				// is missing, so a row holds zero to three buttons.
				if (mClosedFlag == true) {
					// マイルート登録ボタン
					List<Button> closedButtons = new ArrayList<Button>();
					Button button = createResetMailButton(infoData);
					if (button != null) {
						closedButtons.add(button);
					}

					// 工事箇所ボタン
					button = createWorkStateButton(infoData);
					if (button != null) {
						closedButtons.add(button);
					}
					// IC接続情報ボタン
					button = createConnectIcInfoButton(infoData);
					if (button != null) {
						closedButtons.add(button);
					}
					// Called even when the list is empty, which adds a button row with no buttons
					// but with its margins.
					addClosedButtons(closedButtons);
				}
			}
		}
	}
	   
	/***
	 * ランプ情報View追加
	 * （TrafficInfo.RampRoad以外）
	 */
	private void addRampRoadInfo(List<RampRoad> rampRoadList)
	{	
		IHighwayLog.d(TAG, "addRampRoadInfo");

		// A null list ends at once; below, roads without ICs and ICs without info are skipped.
		if( rampRoadList == null) {
			return;
		}

		for (RampRoad r : rampRoadList) {
			
			if (r.ic == null) {
				continue;
			}
			
			// 道路プロパティを表示
			addTrafficRoadView(r.roadName);
			
			// IC毎にループ
			for (Ic i : r.ic) {
				
				if (i.info == null) {
					continue;
				}
				
				// IC内のInfoを表示
				for (Info ii : i.info) {

					// タイトル・詳細・方向・理由
					if (!TextUtils.isEmpty(ii.title)) {
						// Same text layout as addTrafficRoadInfo but with no buttons, since ramp
						// data never goes through the closure branch.
						addTrafficDetailView(ii.title,
								Color.BLACK, 44);
					}
 						if (!TextUtils.isEmpty(ii.detail)) {
							addTrafficDetailView(ii.detail,
									Color.BLACK, 58);
						}
						if (!TextUtils.isEmpty(ii.direction)) {
							addTrafficDetailView(ii.direction,
									Color.BLACK, 58);
						}
					if (!TextUtils.isEmpty(ii.reason)) {
						addTrafficDetailView(ii.reason, Color.RED, 58);
					}
				}
			}
			
		}
	}

	   
	/***
	 * 詳細文字View追加
	 */
	private void addTrafficDetailView(String trafficDetail, int textColor, int margin)
	{	
		IHighwayLog.d(TAG, "addTrafficDetailView");
		
		IHighwayLog.d(TAG, "trafficDetail = " + trafficDetail);

		// margin is the left indent in dp; the right indent is 10 dp and there are no vertical
		// margins, so detail lines stack tightly under their road.
		TextView detailInfo = new TextView(TrafficTextInfoMainActivity.this);
		detailInfo.setGravity(Gravity.CENTER_VERTICAL);
		detailInfo.setText(trafficDetail);
		detailInfo.setTextColor(textColor);
		detailInfo.setBackgroundColor(Color.WHITE);
		detailInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
		LinearLayout.LayoutParams detailInfoLl = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		detailInfoLl.setMargins((int) (margin * mDip), 0, (int) (MARGIN_VALUE10 * mDip), 0);
		mTrafficLayout.addView(detailInfo, detailInfoLl);
	}

	/***
	 * 通行止め用ボタン追加
	 *
	 * @param closedButtons
	 */
	private void addClosedButtons(List<Button> closedButtons) {
		IHighwayLog.d(TAG, "addClosedButtons");

		// Holds the entry's buttons in one row indented 58 dp to line up with the detail text,
		// with a 10 dp bottom margin before the next entry.
		AutoWrapRelativeLayout trafficMyRouteLayout = new AutoWrapRelativeLayout(
				TrafficTextInfoMainActivity.this);
		// 通行止めボタン
		for (Button button : closedButtons) {
			trafficMyRouteLayout.addView(button);
		}
		LinearLayout.LayoutParams btnLl = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btnLl.setMargins((int) (58 * mDip), 0, (int) (MARGIN_VALUE10 * mDip),
				(int) (MARGIN_VALUE10 * mDip));
		mTrafficLayout.addView(trafficMyRouteLayout, btnLl);
	}
	   
	/*
	 * 工事箇所ボタン表示
	 */
	private Button createWorkStateButton(TrafficInfoJSON.Info infoData) {
		// Built only when the entry has a non-empty URL, which is stored as the button's tag.
		if (infoData.url != null && !"".equals(infoData.url)) {
			mWorkStateButton = new WorkStateButton(this);
			mWorkStateButton.setText(getString(R.string.traff_work_state));
			mWorkStateButton
					.setBackgroundResource(R.drawable.btn_closed_info);
			mWorkStateButton.setWidth((int) (BUTTON_WIDTH * mDip));
			mWorkStateButton.setHeight((int) (BUTTON_HEIGHT * mDip));
			// Negative horizontal padding of 20 dp, for example -40 px at density 2.0, set the
			// same way on all three buttons.
			mWorkStateButton.setPadding((int) (-20 * mDip), 0,
					(int) (-20 * mDip), 0);
			mWorkStateButton.setTag(infoData.url);
			mWorkStateButton.setId(R.id.work_state_button);
			return mWorkStateButton;
		}
		return null;
	}

	/***
	 * マイルート登録ボタン表示
	 */
	private Button createResetMailButton(TrafficInfoJSON.Info infoData) {
		// The later request needs both IDs, so an entry missing either one gets no button and no
		// map entry.
		if (infoData.lineID == null || infoData.serialID == null) {
			return null;
		}
		ClosedInfo info = new ClosedInfo();
		info.roadId = infoData.lineID;
		info.serial = infoData.serialID;
		IHighwayLog.d(TAG, "roadid = " + info.roadId);
		IHighwayLog.d(TAG, "serial = " + info.serial);
		mResetMailButtonTmp = new Button(TrafficTextInfoMainActivity.this);
		mResetMailButtonTmp.setText(getString(R.string.traff_reset_mail));
		mResetMailButtonTmp.setBackgroundResource(R.drawable.btn_reset_mail);
		mResetMailButtonTmp.setOnClickListener(mResetMailListener);
		mResetMailButtonTmp.setWidth((int) (BUTTON_WIDTH * mDip));
		mResetMailButtonTmp.setHeight((int) (BUTTON_HEIGHT * mDip));
		mResetMailButtonTmp.setPadding((int) (-20 * mDip), 0,
				(int) (-20 * mDip), 0);
		mResetMailButtonTmp.setId(R.id.reset_mail_button);
		// Registering the button lets sendResetMailSettingToServer find these IDs from the clicked
		// view.
		mResetMailButton.put(mResetMailButtonTmp, info);
		return mResetMailButtonTmp;
	}

	/***
	 * IC接続情報ボタン表示
	 */
	private Button createConnectIcInfoButton(TrafficInfoJSON.Info infoData) {
		// Requires the entry's connect flag and a serial; the serial becomes the tag that
		// mConnectIcInfoListener appends to its page address.
		if (!infoData.onConnectFlag() || infoData.serialID == null) {
			return null;
		}
		mConnectIcInfoButton = new Button(TrafficTextInfoMainActivity.this);
		mConnectIcInfoButton
				.setText(getString(R.string.traffic_connect_ic_info_button));
		mConnectIcInfoButton.setBackgroundResource(R.drawable.btn_default2);
		mConnectIcInfoButton.setOnClickListener(mConnectIcInfoListener);
		mConnectIcInfoButton.setWidth((int) (BUTTON_WIDTH * mDip));
		mConnectIcInfoButton.setHeight((int) (BUTTON_HEIGHT * mDip));
		mConnectIcInfoButton.setPadding((int) (-20 * mDip), 0,
				(int) (-20 * mDip), 0);
		mConnectIcInfoButton.setTag(infoData.serialID);
		mConnectIcInfoButton.setId(R.id.connect_ic_info_button);
		return mConnectIcInfoButton;
	}
	
	/**
	 * Handles the two actions the worker threads register for; both branches first remove their
	 * progress dialog and unregister this receiver, and any other action is ignored.
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(intent.getAction())) {
				/*****************************************************************************
				 *  マイルート登録の結果を取得
				 ****************************************************************************/
				// プログレスダイアログ終了
				removeDialog(DLG_REQUEST_SERVER_PROGRESS);
				// レシーバ解除
				if (mServerResultReceiver != null) {
					getParent().unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				// Intentに格納されたサーバ通信の結果コードを取得
				int serverResultCode = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + serverResultCode);
				String errorTmp;
				switch (serverResultCode) {
				//----------------------------------------------------------------------------
				// 正常
				//----------------------------------------------------------------------------
				case 0:
					//　マイメッセージの自動受信ダイアログ表示
					showDialog(DLG_RESULT_RECV_MAIL_SET);
					// Success shows the confirmation dialog and returns before the toast is
					// reached.
					return;
				//----------------------------------------------------------------------------
				// ダウンロード異常（サーバ通信異常あり）
				//----------------------------------------------------------------------------
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					errorTmp = getString(R.string.traff_reset_mail_setting_fail);
					break;
				//----------------------------------------------------------------------------
				// ネットワークエラー
				//----------------------------------------------------------------------------
				case 3:
					IHighwayLog.e(TAG, "network fail");
					errorTmp = getString(R.string.ihighway_fail_download_network);
					break;
				//----------------------------------------------------------------------------
				// 未ログイン
				//----------------------------------------------------------------------------
				case 4:
					IHighwayLog.e(TAG, "not login");
					errorTmp = getString(R.string.traff_reset_mail_setting_fail);
					// Code 4 marks the session as logged out and hands over to MyRouteTopActivity
					// with not_login_flag; mNotLoginFlag lets onResume resend once a login
					// succeeds there.
					mNotLoginFlag = true;
					IHighwayPreferences.setLoginStatus(getParent(), false);
					 
					// マイルートへ遷移する
					Intent intentTmp = new Intent( getParent(), MyRouteTopActivity.class);
					intentTmp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentTmp.putExtra( "tab_title_set_name", getString(R.string.tab_top_title_myroute));
					intentTmp.putExtra( "not_login_flag", true);
					((ParentTabActivity) getParent().getParent()).startChildActivity("MyRouteTopActivity", intentTmp);
					break;
					//----------------------------------------------------------------------------
					// 処理異常
					//----------------------------------------------------------------------------
				default:
					IHighwayLog.e(TAG, "internal error");
					errorTmp = getString(R.string.ihighway_fail_download_internal);
					break;
				}
				IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
						
				// A non-empty server reason replaces the local message and is then cleared to an
				// empty string, so a later result does not show it again.
				if ((mDataStore.mPostResult.reason != null) && (!"".equals(mDataStore.mPostResult.reason))) {
					errorTmp = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}
				Toast.makeText(getParent(), errorTmp, Toast.LENGTH_LONG).show();
				return;
				
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())) {
				/*****************************************************************************
				 * マイルート登録に必要となるログイン結果の取得 
				 ****************************************************************************/
				// プログレスダイアログ終了
				removeDialog(DLG_LOGIN_PROGRESS);
				// レシーバ解除
				if( mServerResultReceiver != null) {
					getParent().unregisterReceiver( mServerResultReceiver);
					mServerResultReceiver = null;
				}
				// Intentに格納されたサーバ通信の結果コードを取得
				int result = intent.getIntExtra( "server_result", 1);
			
				//----------------------------------------------------------------------------
				// ログイン成功
				//----------------------------------------------------------------------------
				if ( result == 0 ) {
					// On success it stores the logged-in status and at once sends the deferred
					// reset-mail request for the button saved by the click listener.
					IHighwayLog.i(TAG, " ログイン成功");
					
					IHighwayPreferences.setLoginStatus(getParent(), true);
					sendResetMailSettingToServer(mButtonView);
					mNotLoginFlag = false;
					
				} else {
					//----------------------------------------------------------------------------
					// ログイン失敗
					//----------------------------------------------------------------------------
					IHighwayLog.i(TAG, " ログイン失敗");
					
					// On failure it turns auto-login off, so the next click goes straight to
					// MyRouteTopActivity, and it keeps mNotLoginFlag so that a manual login there
					// triggers the resend in onResume.
					IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
					mNotLoginFlag = true;
					IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
					String errorTmp = getString(R.string.myroute_user_login_fail_msg);
					if ((mDataStore.mPostResult.reason != null) && (!"".equals(mDataStore.mPostResult.reason))) {
						errorTmp = mDataStore.mPostResult.reason;
						mDataStore.mPostResult.reason = "";
					}
					Toast.makeText(getParent(), errorTmp, Toast.LENGTH_LONG).show();
					// マイルートへ遷移する
					Intent intentTmp = new Intent( getParent(), MyRouteTopActivity.class);
					intentTmp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentTmp.putExtra( "tab_title_set_name", getString(R.string.tab_top_title_myroute));
					intentTmp.putExtra( "not_login_flag", true);
					((ParentTabActivity) getParent().getParent()).startChildActivity("MyRouteTopActivity", intentTmp);
				}
				return;
			}
			
		}
	}
	
	
	/**
	 * Line and serial IDs of one closure entry, copied from its Info in createResetMailButton.
	 */
	private class ClosedInfo {
		public String roadId = null;
		public String serial = null;
	}
	
	
	/*************************************************************************//**
	 * 
	 * ボタン押下時の処理
	 *
	 ****************************************************************************/

	/***
	 * マイルート登録ボタンリスナ
	 */
	private OnClickListener mResetMailListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			IHighwayLog.d(TAG, "onClick:ResetMailListener");

			// Remembers the pressed button so the deferred paths (the auto-login result and
			// onResume) can send for the same entry.
			mButtonView = (Button) view;

			// Set before the login check and cleared only on the direct-send path, so both the
			// auto-login path and the MyRouteTopActivity path leave a resend pending.
			mNotLoginFlag = true;

			// ログイン済みチェック
			if (IHighwayPreferences.isLoginStatus(getParent())) {
				// 接続開始
				sendResetMailSettingToServer(mButtonView);
				mNotLoginFlag = false;
			} else {
				// 自動ログインが有効か否かで処理分岐
				if (IHighwayPreferences.isAutoLoginPrefs(getParent())) {
					// 自動ログイン
					sendAutoLoginSettingToServer();
				} else {
					// ログイン未完了
					// マイルートへ遷移する
					Intent intent = new Intent(getParent(),
							MyRouteTopActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tab_title_set_name",
							getString(R.string.tab_top_title_myroute));
					intent.putExtra("not_login_flag", true);
					((ParentTabActivity) getParent()
							.getParent()).startChildActivity(
							"MyRouteTopActivity", intent);
				}
			}
		}
	};

	// IC接続情報ボタンリスナ
	private OnClickListener mConnectIcInfoListener = new OnClickListener() {
		public void onClick(View v) { 
			IHighwayLog.d(TAG, "onClick:ConnectIcInfoListener");
			// IHighway接続方法案内ページのURL
			String url = "https://ihighway.example/SPAP/cgi/connect_ic.cgi?serial="
					+ v.getTag().toString();
			// Builds the page address by appending the button's serial tag as a query value, then
			// opens it with ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		
	};
	
	// 「マイルート登録」メール送信完了アラートダイアログボタンリスナ
	private final DialogInterface.OnClickListener mRecvMailSetClickListener = 
			new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			IHighwayLog.d(TAG, "onClick RecvMailSet OK");
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				IHighwayLog.d(TAG, " OK Clicked.");
				// Removing rather than dismissing lets onCreateDialog rebuild the dialog on the
				// next success.
				removeDialog(DLG_RESULT_RECV_MAIL_SET);
				break;
			}
		}
	};

	/***
	 * マイルート登録処理
	 */
	private void sendResetMailSettingToServer( Button view) {
		IHighwayLog.d(TAG, "sendResetMailSettingToServer");

		// The button must have been registered by createResetMailButton; its IDs are written into
		// mDataStore.mResetMail before the worker starts, so they are in place when the request is
		// issued.
		ClosedInfo info = mResetMailButton.get(view);
		
       	// サーバからデータを取得
		mDataStore.mResetMail.ln = info.roadId;
		mDataStore.mResetMail.serial = info.serial;
		IHighwayLog.d(TAG, "roadid = " + info.roadId);
		IHighwayLog.d(TAG, "serial = " + info.serial);
       	
       	// プログレスダイアログ開始
       	showDialog( DLG_REQUEST_SERVER_PROGRESS);

 		// The worker registers the receiver before calling serverRequest, so it is listening
 		// before any result is broadcast; the filter action must match the action passed to
 		// serverRequest.
 		Runnable runnable = new Runnable() {
			public void run() {
				IHighwayLog.d(TAG, "run");

				if( mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction( "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");

				getParent().registerReceiver( mServerResultReceiver, filter);

				IHighwayLog.d(TAG, "サーバデータ取得開始");

				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				
				// サーバへのリクエスト
				mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING");

				IHighwayLog.d(TAG, "サーバデータ取得受付完了");

			}
		};
		// The thread only registers the receiver and issues the request; the result arrives in
		// ServerResultReceiver on the main thread.
		mThread = new Thread(runnable);
		mThread.start();
    
	}	
	/**
	 * Fills the shared login info with rm "login" and the stored email and password, then follows
	 * the same pattern as sendResetMailSettingToServer using the auto-login action.
	 */
	private void sendAutoLoginSettingToServer() {
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
		mDataStore.mMyrouteLoginInfo.rm = "login";
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences
				.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences
				.getLoginPassword(getParent().getParent());

		// プログレスダイアログ開始
		showDialog(DLG_LOGIN_PROGRESS);

        Runnable runnable = new Runnable() {
			
            public void run() {
            	IHighwayLog.d(TAG, "  --自動ログイン要求!!");

				if( mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction( "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");

				getParent().registerReceiver( mServerResultReceiver, filter);
            	
				IHighwayLog.d(TAG, "サーバデータ取得開始");

				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				// The receiver's login branch handles this result and, on success, sends the
				// reset-mail request.
				mServerIf.serverRequest(getParent(), "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        mThread = new Thread( runnable);
        mThread.start();        

	}
	
   


}
