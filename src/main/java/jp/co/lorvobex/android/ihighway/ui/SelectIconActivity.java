/*
 * Shows the app's five-tab main screen, but only after checking a remote JSON file for a newer app
 * version. onResume calls checkApp, which waits up to ten seconds for checkAppUpdate's download
 * thread and then compares versions. If the server version is newer it opens AppUpdateActivity.
 * Otherwise it sets UPDATE_PROCESSING and builds the screen with onCreateNext on a fresh start, or
 * with resumeNext after a TIME_APP_RESUME broadcast. Static flags shared by every instance
 * coordinate these paths, and two receivers plus the reload icon react to app broadcasts.
 * onDestroy unregisters the receivers, clears the data store and resets the flags.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import jp.co.lorvobex.android.ihighway.IHighway;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;
import jp.co.lorvobex.android.ihighway.util.Version;

import org.json.JSONObject;

public class SelectIconActivity extends TabActivity {
	/**
	 * Filled from the launching intent's "area" and "contents" extras in onCreate; static, so the
	 * last launch's values stay visible to any code that reads them.
	 */
	public  static Integer PARAM_AREA = 0;
	public  static String PARAM_CONTENTS = null;
	/**
	 * Becomes true once the version check finds no update, so later onCreate/onResume calls skip
	 * the check; onDestroy and TimeAppResumeReceiver set it back to false.
	 */
	public  static boolean UPDATE_PROCESSING = false;
	/**
	 * Read and cleared in onResume, and onConfigurationChanged skips relayout while it is true;
	 * within this class it is only ever set to false.
	 */
	public  static boolean FROM_UPDATE_ACTIVITY = false;
    /**
     * Chooses resumeNext (true) over onCreateNext (false) once the check passes; set by
     * TimeAppResumeReceiver and cleared in onDestroy.
     */
    static boolean BACKGROUND_TIME_FLAG = false;

	//デバッグ用
	private final static String TAG = "SelectIconActivity";
	/**
	 * Created lazily on the download thread the first time downLoadServerData runs.
	 */
	private IHighwayServerIf mServerIf;
	//レイアウト横断に必要な変数
	private RelativeLayout mLayout;
	/**
	 * Kept so onDestroy can unregister the same instance that onCreateNext registered.
	 */
	private TopTabRenewReceiver mReceiver = null;
	private IHighwayDataStore mDataStore = null;
	private TimeAppResumeReceiver time_resume_receiver =null;
	private Activity mActivity;

	/**
	 * These four are written by the worker thread in checkAppUpdate and read on the UI thread
	 * after the join; appUpdateVer is first set to the installed version.
	 */
	private String appUpdateVer = "";
	private String appUpdateTitle = "";
	private String appUpdateFlag = "";
	private String appUpdateMessage = "";
	/**
	 * Counts failed attempts in getServerFile; reset to 0 only after a successful download.
	 */
	private int retryCnt = 0;

	/**
	 * Join timeout in milliseconds: checkAppUpdate blocks the UI thread for at most 10 seconds.
	 */
	private final static long WAIT_SEC = 10000L;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		Bundle bunObjState = this.getIntent().getExtras();
		if(bunObjState!=null){
			// Each extra is read in its own try so a failure on one still lets the other be read;
			// getInt gives 0 when "area" is absent.
			try{
				PARAM_CONTENTS = bunObjState.getString("contents");
			}catch(Exception e){
			}
			try{
				PARAM_AREA = bunObjState.getInt("area");
			}catch(Exception e){
			}
			IHighwayLog.d(TAG, "PARAM_AREA:" + PARAM_AREA + ",PARAM_CONTENTS:" + PARAM_CONTENTS);
		}

		// If an earlier instance already passed the version check, the screen is built right away;
		// otherwise onResume runs the check first.
		if (UPDATE_PROCESSING) {
			onCreateNext();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		// The check repeats on each resume until it passes once, because UPDATE_PROCESSING is set
		// only after a no-update result.
		if (UPDATE_PROCESSING == false) {
			//バージョンチェック処理
			checkApp();

		} else {
			// Only a return from the update screen rebuilds here; any other resume after the check
			// changes nothing.
			if(FROM_UPDATE_ACTIVITY){
				FROM_UPDATE_ACTIVITY = false;
				if (BACKGROUND_TIME_FLAG) {
					resumeNext();
				} else {
					onCreateNext();
				}
				
			}
		}
	}

	private void checkApp() {

		mActivity = this;
		// Blocks for up to WAIT_SEC while the version file downloads.
		boolean updateResult = checkAppUpdate();

		IHighwayLog.d(TAG, "updateResult:" + updateResult);
		// False means no newer version or a failed download, so the normal screen is built.
		if(updateResult == false){
			UPDATE_PROCESSING = true;
			if (BACKGROUND_TIME_FLAG) {
				resumeNext();
			} else {
				onCreateNext();
			}
		}else{
			IHighwayLog.d(TAG, "run:" + appUpdateTitle);
			// When an update exists the tab layout is not built here; title, message and flag come
			// from the downloaded JSON.
			Intent intent = new Intent(this, AppUpdateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("title", appUpdateTitle);
			intent.putExtra("message", appUpdateMessage);
			intent.putExtra("flag", appUpdateFlag);
			// Starts the activity only if some component can handle the intent.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	private void onCreateNext() {

		mActivity = this;
		// データストアインスタンス取得
		mDataStore = IHighwayDataStore.getInstance();
		// 全ストアデータを削除
		mDataStore.allClearData();
		// サーバ通信開始処理
		downLoadServerData();
		// ログイン状態を解除
		IHighwayPreferences.setLoginStatus(this, false);
		
		// The receiver object is reused if it exists, but it is registered again on every call.
		if(mReceiver == null){
			//Intentレシーバーの設定
			mReceiver = new TopTabRenewReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		filter.addAction("jp.co.lorvobex.android.ihighway.TAB_LAYOUT_VISIBLE");
		filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_NAVIGATION_LAYOUT_VISIBLE");
		filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE"); 
		filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE");
		registerReceiver(mReceiver, filter);

		if(time_resume_receiver == null){
			time_resume_receiver = new TimeAppResumeReceiver();
		}
		IntentFilter filter_resume = new IntentFilter();
		filter_resume.addAction("jp.co.lorvobex.android.ihighway.TIME_APP_RESUME");
		registerReceiver(time_resume_receiver, filter_resume);

		// The layout must be set before findViewById and initTabs, which need its views and
		// TabHost.
		setContentView(R.layout.tab_layout);
		ImageView mtabReloadIcon = ((ImageView) findViewById(R.id.tab_reload_icon));
		mtabReloadIcon.setVisibility(View.VISIBLE);
		mtabReloadIcon.setOnClickListener(mClickListener);
		// The shared background-time flag is cleared once the screen is built.
		IHighwayUtils.setBackGroundTimeFlag(false);
		initTabs();
	}

	private void resumeNext() {
		IHighwayLog.d(TAG, "ACTION_TIME_APP_RESUME");
		// Embedded tab activities and tabs are removed first so initTabs does not add a second set
		// of five.
		getLocalActivityManager().removeAllActivities();
		getTabHost().clearAllTabs();
		setContentView(R.layout.tab_layout);
		ImageView mtabReloadIcon = (ImageView) findViewById(R.id.tab_reload_icon);
		mtabReloadIcon.setVisibility(View.VISIBLE);
		mtabReloadIcon.setOnClickListener(mClickListener);
		initTabs();
		// Relies on mDataStore having been set by an earlier onCreateNext; this path never assigns
		// it.
		mDataStore.allClearData();
		// The tab bar and title bar stay hidden until a TAB_LAYOUT_VISIBLE broadcast shows them
		// again.
		getTabWidget().setVisibility(View.GONE);
		mLayout = new RelativeLayout(mActivity);
		mLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
		mLayout.setVisibility(View.GONE);
		IHighwayPreferences.setLoginStatus(mActivity, false);
	}

	
	private void downLoadServerData(){

		//サーバデータを取得して格納する
				IHighwayLog.d(TAG, "downLoadServerData");
				mDataStore = IHighwayDataStore.getInstance();
		// The request runs on a new thread so the UI thread is not blocked; this method returns as
		// soon as the thread starts.
		Runnable task = new Runnable(){
			
				public void run() {
					// サーバからデータ取得
					IHighwayLog.d(TAG,"サーバデータ取得開始");
			// The server interface is created once per activity and reused on later downloads.
			if(null == mServerIf) mServerIf = new IHighwayServerIf();
			mServerIf.serverRequest(SelectIconActivity.this, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST");
					IHighwayLog.d(TAG,"サーバデータ取得受付完了");
			}
		};
		Thread runTask = new Thread(task);
		runTask.start();
	}	
			
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");

		// インテントレシーバー破棄
		if(mReceiver!=null){
			// Both receivers are unregistered and nulled so a second onDestroy call does not
			// unregister them twice.
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		if(time_resume_receiver!=null){
			unregisterReceiver(time_resume_receiver);
			time_resume_receiver = null;
		}
		//サーバーIFの解放処理
		IHighwayLog.d(TAG, "アプリ終了のため、解放処理開始");
		// A new IHighwayServerIf instance is used here to cancel requests and clean the HTTP
		// client, not mServerIf.
		IHighwayServerIf ihsi = new IHighwayServerIf();
		ihsi.cancelServerRequest();
		ihsi.cleanHttpClient();
		// データストア解放
		if(mDataStore != null){
			mDataStore.allClearData();
		}
		// Clears the data store's contents and then releases the shared instance.
		IHighwayDataStore.clearDataStore();
		IHighwayLog.d(TAG, "解放処理終了");
		IHighwayUtils.setBackGroundTimeFlag(false);

		// Resetting the flags makes the next launch run the version check again and build the
		// screen with onCreateNext.
		UPDATE_PROCESSING = false;
		BACKGROUND_TIME_FLAG = false;
	}

	//横断処理用　画面構成が決定したとき
	@Override
	public void onContentChanged() {
		IHighwayLog.d(TAG, "onContentChanged");
		super.onContentChanged();	
	}

	private void initTabs() {

		// Adds five tabs in a fixed order, each with its own indicator layout and hosting a parent
		// activity through its intent; tags run from Tab1 to Tab5.
		TabHost tabHost = getTabHost();

		Intent intent1 = new Intent().setClass(this, ParentTrafficInfoActivity.class);  
		View tab1 = View.inflate(getApplication(), R.layout.tab_button_traffic, null); 
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Tab1").setIndicator(tab1).setContent(intent1);  
		tabHost.addTab(tabSpec1);

		Intent intent2 = new Intent().setClass(this, ParentLiveCameraActivity.class);
		View tab2 = View.inflate(getApplication(), R.layout.tab_button_live_camera, null); 
		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Tab2").setIndicator(tab2).setContent(intent2);  
		tabHost.addTab(tabSpec2);

		Intent intent3 = new Intent().setClass(this, ParentSearchActivity.class);  
		View tab3 = View.inflate(getApplication(), R.layout.tab_button_search, null);   
		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("Tab3").setIndicator(tab3).setContent(intent3);  
		tabHost.addTab(tabSpec3);

		Intent intent4 = new Intent().setClass(this, ParentMyRouteActivity.class);
		View tab4 = View.inflate(getApplication(), R.layout.tab_button_myroute, null); 
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("Tab4").setIndicator(tab4).setContent(intent4);  
		tabHost.addTab(tabSpec4);

		Intent intent5 = new Intent().setClass(this, ParentOtherListActivity.class);
		View tab5 = View.inflate(getApplication(), R.layout.tab_button_other, null); 
		TabHost.TabSpec tabSpec5 = tabHost.newTabSpec("Tab5").setIndicator(tab5).setContent(intent5);  
		tabHost.addTab(tabSpec5);

		// The first tab (traffic info) is selected after every rebuild.
		tabHost.setCurrentTab(0); 
	}
	private void setTitleChange(String mTitle) {

		IHighwayLog.d(TAG, "setTitleChange  title = " + mTitle);
		// A null title leaves the current title text unchanged.
		if(mTitle != null){
			TextView mtitle = (TextView) findViewById(R.id.text_titlename);
			mtitle.setText(mTitle);
		}
	}

	/**
	* 画面回転発生時の処理.
	*/
	@Override
	public void onConfigurationChanged(Configuration newConfig) {


		super.onConfigurationChanged(newConfig);
		IHighwayLog.d(TAG, "onConfigurationChanged start");

		// While returning from the update screen, no relayout happens and no orientation broadcast
		// is sent.
		if(FROM_UPDATE_ACTIVITY){
			return;
		}

		// Only portrait and landscape change the layout; any other value is logged and returns
		// without a broadcast.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			//縦
			changePortLayout();
		}else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			//横
			changeLandLayout();
		}else{
			IHighwayLog.d(TAG, "画面向きが検出できませんでした　newConfig.orientation = " + newConfig.orientation);
			return;
		}

		// The broadcast goes out after the relayout so receivers see the new arrangement.
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
		sendBroadcast(intent);
		IHighwayLog.d(TAG, "onConfigurationChanged end");
	}

	/**
	* 画面を縦向きに変える
	*/
	private void changePortLayout() {

		IHighwayLog.d(TAG, "changePortLayout start");
		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();
		RelativeLayout tabLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
		FrameLayout tabContent = tabHost.getTabContentView();

		//タブを下
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// In portrait the tab bar sits at the bottom of the parent as a horizontal row.
		tlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM , tabWidget.getId());
		tabWidget.setLayoutParams(tlp);
		tabWidget.setOrientation(LinearLayout.HORIZONTAL);
		//各タブの横幅を等分にする
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View mybutton = tabWidget.getChildAt(i);
			// Width 0 with weight 1.0 shares the row evenly, so with five tabs each gets one fifth
			// of the width.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1.0f);
			params.setMargins(0, 0, 0, 0);
			mybutton.setLayoutParams(params);
		}

		//タイトルを上
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, tabLayout.getLayoutParams().height);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP , tabLayout.getId());
		tabLayout.setLayoutParams(llp);

		//タブのビューをタイトルとタブに接するように
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The tab content fills the space between the title bar above and the tab bar below.
		layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
		layoutParams.addRule(RelativeLayout.ABOVE, tabWidget.getId());
		tabContent.setLayoutParams(layoutParams);

		View mRoot = findViewById(R.id.root);
		// Asks the root view to lay out again with the new parameters.
		mRoot.requestLayout();

		IHighwayLog.d(TAG, "changePortLayout end");
	}

	/**
	* 画面を横向きに変える
	*/
	private void changeLandLayout() {

		IHighwayLog.d(TAG, "changeLandLayout start");
		TabHost tabHost = getTabHost();
		TabWidget tabWidget = tabHost.getTabWidget();

		RelativeLayout tabLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
		FrameLayout tabContent = tabHost.getTabContentView();

		//タブを左
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		// In landscape the tab bar becomes a vertical column on the left edge.
		tlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT , tabWidget.getId());
		tabWidget.setLayoutParams(tlp);
		tabWidget.setOrientation(LinearLayout.VERTICAL);
		//各タブの縦幅を等分にする
		int count = tabWidget.getChildCount();
		for (int i = 0; i < count; i++) {
			View mybutton = tabWidget.getChildAt(i);
			// Height 0 with weight 1.0 gives each tab an equal share of the column height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f);
			params.setMargins(0, 0, 0, 0);
			mybutton.setLayoutParams(params);
		}

		//タイトルを上
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, tabLayout.getLayoutParams().height);
		llp.addRule(RelativeLayout.ALIGN_PARENT_TOP , tabLayout.getId());
		// The title bar stays at the top but starts to the right of the tab column.
		llp.addRule(RelativeLayout.RIGHT_OF , tabWidget.getId());
		tabLayout.setLayoutParams(llp);

		//タブのビューをタイトルとタブに接するように
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
		// Content sits below the title and right of the tab column, filling the rest of the
		// screen.
		layoutParams.addRule(RelativeLayout.RIGHT_OF, tabWidget.getId());
		tabContent.setLayoutParams(layoutParams);

		View mRoot = findViewById(R.id.root);
		mRoot.requestLayout();

		IHighwayLog.d(TAG, "changeLandLayout end");	
	}

	/**
	* タブの表示とか変える内部クラス宣言
	*/
	private class TopTabRenewReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			IHighwayLog.d(TAG, "onReceive");
			// Each action registered in onCreateNext has its own branch; any other action is only
			// logged.
			if("jp.co.lorvobex.android.ihighway.TITLE_CHANGE".equals(intent.getAction())){
			IHighwayLog.d(TAG, "ACTION_TITLE_CHANGE");
				String mTitle = intent.getStringExtra("tab_title_change");

				setTitleChange(mTitle);
				}else if("jp.co.lorvobex.android.ihighway.TAB_LAYOUT_VISIBLE".equals(intent.getAction())){
				IHighwayLog.d(TAG, "ACTION_TAB_LAYOUT_VISIBLE");
					// Shows both the tab bar and the title bar, undoing what resumeNext hid.
					getTabWidget().setVisibility(View.VISIBLE);
			mLayout = new RelativeLayout(mActivity);
						mLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
						mLayout.setVisibility(View.VISIBLE);
				}else if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_NAVIGATION_LAYOUT_VISIBLE".equals(intent.getAction())){
				IHighwayLog.d(TAG, "INTENT_ACTION_NAVIGATION_LAYOUT_VISIBLE");
						// Shows only the title bar; the tab bar keeps its current visibility.
						mLayout = new RelativeLayout(mActivity);
						mLayout = (RelativeLayout) findViewById(R.id.linearLayout1);
						mLayout.setVisibility(View.VISIBLE);
				}else if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE".equals(intent.getAction())){
					IHighwayLog.d(TAG, "ACTION_RELOAD_DISABLE");
					((ImageView)findViewById(R.id.tab_reload_icon)).setVisibility(View.GONE);
				} else if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE".equals(intent.getAction())){
					IHighwayLog.d(TAG, "ACTION_RELOAD_ENABLE");
					((ImageView)findViewById(R.id.tab_reload_icon)).setVisibility(View.VISIBLE);
				}else{
					IHighwayLog.d(TAG, "no Action");
				}
		}
	}
	
	/**
	* アプリ復帰（TIME_APP_RESUME）時に反応するクラス宣言
	*/
	private class TimeAppResumeReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {

			IHighwayLog.d(TAG, "TimeAppResumeReceiver onReceive");
			if("jp.co.lorvobex.android.ihighway.TIME_APP_RESUME".equals(intent.getAction())){
				// Clears embedded activities and resets the flags so checkApp runs again; with no
				// update, BACKGROUND_TIME_FLAG sends it to resumeNext.
				getLocalActivityManager().removeAllActivities();
				UPDATE_PROCESSING = false;
				FROM_UPDATE_ACTIVITY = false;
				BACKGROUND_TIME_FLAG = true;
				checkApp();
			}else{
				IHighwayLog.d(TAG, "no Action");
			}
		}
	}
	

	//---------------------------------------------------------
	// クリックリスナー
	//---------------------------------------------------------
	private View.OnClickListener mClickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				IHighwayLog.d(TAG, "onClick  mClickListener");

			//Activityを取得する
				ParentTabActivity localActivityManager = (ParentTabActivity)SelectIconActivity.this.getLocalActivityManager().getCurrentActivity();
				List<String> list = localActivityManager.getIdList();
			String mActivityName = list.get(list.size() - 1);
			Activity mActivity = localActivityManager.getLocalActivityManager().getActivity(mActivityName);
		IHighwayLog.d(TAG, mActivity.getLocalClassName());

			Intent intent = new Intent();
			// The local class name is relative to the package, so the screen is matched by strings
			// such as "ui.TrafficInfoActivity".
			if(mActivity.getLocalClassName().equals("ui.TrafficInfoActivity")){
				intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_TOP_RELOAD");
			}else if(mActivity.getLocalClassName().equals("ui.TrafficInfoMapActivity")){
				intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RELOAD");	
					}else if(mActivity.getLocalClassName().equals("ui.LiveCameraTabActivity")){
						
				//ファイル削除処理
						File dir = new File("/data/data/jp.co.lorvobex.android.ihighway/traffic_item/");
						// For the live camera screen, each file in this directory is deleted
						// before the reload broadcast; failed deletes are logged and skipped.
						if(dir.exists()) {
					File[] files = dir.listFiles();
							int size = files.length;
				IHighwayLog.d(TAG, "削除対象のファイル数 size = " + String.valueOf(size));
							if(size != 0){
								for(int i = 0 ; i < size; i++){
										IHighwayLog.d(TAG, "ファイル削除");
										if (!files[i].delete()) {
						IHighwayLog.d(TAG, "ファイル削除失敗");
										}
								}
							}else{
					IHighwayLog.d(TAG, "削除対象のファイル無し");
							}
					} else {
			IHighwayLog.d(TAG, "削除対象のディレクトリ無し");
						}
				// The reload broadcast is sent whether or not the directory existed or its files
				// were deleted.
				intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD");
					}else if(mActivity.getLocalClassName().equals("ui.MyRouteActivity")){
				intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_INFO_RELOAD");
					}else if(mActivity.getLocalClassName().equals("ui.WebViewActivity")){
				intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RADAR_RELOAD");
					}else
						return;
					
					sendBroadcast(intent);
				}
			};		
	
			private boolean checkAppUpdate() {
				IHighwayLog.d(TAG, "checkAppUpdate");
		final IHighway i_highway = IHighway.getInstance();
				// Starting from the installed version means a failed or timed-out download
				// compares equal, giving false.
				appUpdateVer = i_highway.getVersionName();
				
				Thread thread = new Thread(new Runnable(){
					@Override
				public void run() {
					try {
						final String update_app_info = "https://ihighway.example/datas/json/androidAppVersion.json";
						IHighwayLog.d(TAG, "update_app_info:" + update_app_info);
						// Returns null after a non-200 response or repeated failures, and then the
						// fields keep their earlier values.
						File file = getServerFile(update_app_info,"json");
						if(file != null){
							final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							int readBytes = 0;
							byte[] buffer = new byte[1024];
							// Copies the whole file into memory, 1024 bytes at a time, before
							// parsing it.
							while(true) {
								readBytes = bis.read(buffer);
								if(-1 == readBytes) break;
								if (0<readBytes){
									baos.write(buffer, 0, readBytes);
								}
							}
							// getString throws if a key is missing, and the catch below swallows
							// it; keys assigned before the missing one keep their new values, so
							// an update can still be reported with the earlier title or message.
							JSONObject obj = new JSONObject(new String(baos.toByteArray()));
							appUpdateFlag = obj.getString("flag");
							appUpdateVer = obj.getString("version");
							appUpdateTitle = obj.getString("title");
							appUpdateMessage = obj.getString("message");
							bis.close();
							IHighwayLog.d(TAG, "file:" + obj);
						}
					}catch (Exception err) {
						IHighwayLog.d(TAG, "error:" + err.getMessage());
					}
				}
			});
			thread.start();
			try {
				// If the thread has not finished after 10 seconds, the comparison uses whatever
				// the worker has assigned so far.
				thread.join(WAIT_SEC);
			}catch (Exception err) {
				IHighwayLog.d(TAG, "error:" + err.getMessage());
			}
				
				IHighwayLog.d(TAG, "key_version_name:" + i_highway.getVersionName()
								+ " , appUpdateVer:" + appUpdateVer);
				
				Version new_version = new Version(appUpdateVer);
				Version current_version = new Version(i_highway.getVersionName());
				IHighwayLog.d(TAG, "version compare result:" + new_version.compareTo(current_version)
						+ " , " + (new_version.compareTo(current_version)>0));
				// Only a strictly greater server version returns true; for example, an equal
				// version gives compareTo 0 and the result is false.
				if (new_version.compareTo(current_version)>0) {
					return true;
				}
				return false;
			}

			// 通信失敗時は最大3回まで再試行する
			private File getServerFile(final String download_url, final String suffix) {
				HttpsURLConnection conn = null;
					IHighwayLog.d(TAG, "retry count:" + retryCnt);
			try {
				URL url = new URL(download_url);
				// The URL uses https, so the connection is cast to HttpsURLConnection.
				conn = (HttpsURLConnection) url.openConnection();
				conn.connect();
						
				// A non-200 status returns null at once, with no retry; the finally block still
				// disconnects.
				if(HttpURLConnection.HTTP_OK != conn.getResponseCode()){
					IHighwayLog.d(TAG, "Error response:" + conn.getResponseCode());
					return null;
				}
				final InputStream is = conn.getInputStream();
				// The body is written to a new temporary file that is returned to the caller.
				final File file = File.createTempFile("temp", suffix);
				final FileOutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int size = -1;
				while (-1 != (size = is.read(buf))) {
						os.write(buf, 0, size);
				}
				os.close();
				is.close();
						
				// A success resets the counter so the next failure can be retried again.
				retryCnt = 0;
				return file;
			}catch(Exception e){
				IHighwayLog.d(TAG, "Error:" + e);
			} finally {
				if(conn != null){
					conn.disconnect();
				}
			}
					// Only exceptions reach this point; for example, starting from 0, failures
					// raise the count to 1, 2 and 3 in recursive calls, so at most four attempts
					// are made before null is returned.
					if(retryCnt < 3){
						retryCnt++;
						return getServerFile(download_url, suffix);
					}
				return null;
			}
}
