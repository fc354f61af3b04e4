/*
 * Shows up to thirteen downloaded highway camera images and lets the user step through them with a
 * seek bar, left and right swipes, or a slideshow that advances every 500 ms. onCreate shows a
 * progress dialog, fills the place and direction labels from the launching intent, binds the views
 * and starts a thread that registers mServerResultReceiver and sends the server request.
 * Broadcasts from the server return to mMessageHandler, which either decodes the files listed in
 * the shared data store into the image views or shows an error toast and finishes. Seek bar
 * progress 0–12 is used as the flipper's child index, and the slideshow and swipe code update the
 * bar after each flipper step. onDestroy deletes the downloaded files and releases the bitmaps.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class LiveCameraViewActivity extends Activity implements View.OnClickListener, View.OnTouchListener, DialogInterface.OnCancelListener {
	
	private static final String TAG = "LiveCameraViewActivity";
	/**
	 * Holds the activity itself, used to register the server receiver and to show toasts.
	 */
	private Context mCon;	
	private IHighwayDataStore mDataStore = null;
	private String mTopTitle = null;
	TextView mHighwayDirectionup = null;
	TextView mHighwayDirectiondown = null;	
    /**
     * Landscape copies of the direction labels; changePortLayout and changeLandLayout each show
     * one pair and hide the other.
     */
    TextView mHighwayDirectionupLand= null;
	TextView mHighwayDirectiondownLand= null;

	/**
	 * Its displayed child index is driven by the seek bar progress (0–12) and by the swipe and
	 * slideshow steps.
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * Containers for the play and stop buttons in each orientation; changeLayout shows only the
	 * one for the current orientation.
	 */
	private FrameLayout mBtn;
	private Button mPlayBtn;
	private Button mStopBtn;
	private FrameLayout mBtnLand;
	private Button mPlayBtnLand;
	private Button mStopBtnLand;
	private ImageView mCamera01;
	private ImageView mCamera02;
	private ImageView mCamera03;
	private ImageView mCamera04;
	private ImageView mCamera05;
	private ImageView mCamera06;
	private ImageView mCamera07;
	private ImageView mCamera08;
	private ImageView mCamera09;
	private ImageView mCamera10;
	private ImageView mCamera11;
	private ImageView mCamera12;
	private ImageView mCamera13;
	private RelativeLayout mLiveLayout;
	// イメージ切換えアニメーション
	private Animation mInFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,-1, Animation.RELATIVE_TO_PARENT,
			0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
			0);
	/**
	 * Each animation moves along X only, by whole parent widths. mInFromRight runs from 1 to 0 and
	 * pairs with mOutToLeft (0 to -1) for a forward swipe; mInFromLeft pairs with mOutToRight for
	 * a backward swipe.
	 */
	private Animation mInFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT,
			0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
			0);
	private Animation mOutToLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
			-1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
			0);
	private Animation mOutToRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
			1, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
			0);

	/**
	 * Milliseconds; onCreate applies it to all four swipe animations.
	 */
	private static final int DURATION_VALUE = 250;
	
	// イメージリスト
	private List<ImageView> mCameraList = new ArrayList<ImageView>();

	// フリック判定
	private static final int POSITION_VALUE = 10;

	// ビットマップリスト
	private List<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	/**
	 * Range 0–12, one step per camera view; every progress change sets the flipper's displayed
	 * child.
	 */
	private SeekBar mSeekBar = null;

	/**
	 * Scratch copy of the bar position used while stepping one image forward or back.
	 */
	private int mProgress = 0;
	/**
	 * X position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a swipe.
	 */
	private float mDownPosX = 0;

	/**
	 * True while the slideshow runs; while it is set, swipes on the flipper and touches on the
	 * seek bar are ignored.
	 */
	private boolean mStartFlag = false;

    /** プログレスバー Dialog ID */
    public static final int DLG_DOWNLOAD_ROGRESS = 1;
    
    /** ダウンロードダイアログ */
    private ProgressDialog mProgressDlg = null;
    
    /** サーバーデータ取得スレッド */
    private Thread mThread = null;

    /**サーバーIF*/
    private IHighwayServerIf mServerIf = null;
    
	/** コンフィグ変更時ブロードキャストレシーバ */
	private ConfigurationChangedReceiver mConfChangedReceiver = null;

	/** メッセージハンドラ */
	private Handler mMessageHandler = new Handler(){
		
		/**
		 * ハンドラメッセージ受信コールバック
		 */
		public void handleMessage(Message msg){
			// msg.what carries server_result from mServerResultReceiver: 0 is success, 2 an
			// internal error, 3 a network error, anything else a generic failure. resId starts as
			// the internal-error text, so case 2 keeps it.
			int resultCode = msg.what;
			IHighwayLog.d(TAG, "handleMessage what = " + ((resultCode == 0) ? "RESULT_OK" : "RESULT_NG"));
			int resId = R.string.ihighway_fail_download_internal;
			if ( resultCode == 0 )
			{
				IHighwayLog.i(TAG, "ライブカメラ画像ダウンロード成功");
				// The images are decoded first. The receiver is then unregistered and nulled here,
				// so finalizeActivity does not unregister it a second time.
				boolean result = setLiveCameraImage();
				removeDialog(DLG_DOWNLOAD_ROGRESS);
				// サーバーとのコネクト解除
				if ( mServerResultReceiver != null)
				{
					unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				if ( result )
				{
					IHighwayLog.i(TAG, "ライブカメラ画像の設定成功");
					mLiveLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					IHighwayLog.i(TAG, "ライブカメラ画像の設定失敗");
					// A null path list ends the activity instead of showing an empty viewer.
					Toast.makeText(mCon, R.string.ihighway_fail_download_internal, Toast.LENGTH_LONG).show();
					finish();
				}
			}
			else
			{
				IHighwayLog.i(TAG, "ライブカメラ画像ダウンロード失敗");
				removeDialog(DLG_DOWNLOAD_ROGRESS);
				
				// Example: what = 3 selects the network message, and what = -1 (no extra in the
				// broadcast) falls to default and shows the generic message.
				switch(msg.what){
					case 2:
					{
						IHighwayLog.e(TAG, "内部エラー");
						break;
					}
					case 3:
					{
						IHighwayLog.e(TAG, "ネットワークエラー");
						resId = R.string.ihighway_fail_download_network;
						break;
					}
					default:
					{
						IHighwayLog.e(TAG, "その他エラー");
						resId = R.string.ihighway_fail_download;
						break;
					}
				}
				
				// Every failure code ends in a toast and finish, so the layout hidden in onCreate
				// is never shown.
				Toast.makeText(mCon, resId, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};

	/**
	 * サーバレスポンスBroadcastReceiver
	 */
	private BroadcastReceiver mServerResultReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			IHighwayLog.d(TAG, "onReceive");

			// Receives only the two actions registered in downLoadServerData; any other action is
			// logged and dropped.
			String action = intent.getAction();
			IHighwayLog.d(TAG, " action = " + intent.getAction());
			
			 if ( "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE".equals(action))
			 {
				// A missing extra gives -1, which is not 0 and reaches the handler's default error
				// branch.
				int result = intent.getIntExtra("server_result", -1);
				if ( result != 0 )
				{
					// エラー結果をそのまま通知
					Message msg = new Message();
					msg.what = result;
					mMessageHandler.sendMessage(msg);
					return;
				}

				// 正常に終了
				Message msg = new Message();
				msg.what = 0;
				mMessageHandler.sendMessage(msg);
			}
			else if ( "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE_PROGRESS".equals(action) )
			{
				// -1 means the progress extra was absent, so the dialog is left unchanged.
				int progress = intent.getIntExtra("live_camera_progress", -1);
				if( -1 != progress )
					updateProgress(progress);
			}
			else
			{
				IHighwayLog.w(TAG, " Intent破棄：Action エラー = " + action );
				return;
			}
		}
	};

	/**
	 * Drives the slideshow. startSlideShow creates it, and stopSlideShow shuts it down and sets it
	 * to null.
	 */
	private ScheduledExecutorService ses = null;
	
	  /**
	   * Created as the activity is constructed on the main thread, so ticks posted from the
	   * executor's worker thread are handled on the main thread, where view calls are allowed.
	   */
	  private Handler handler = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  mViewFlipper.showNext();
			  
			  // Advances the bar and wraps it after 12: at progress 12 the value becomes 13 and
			  // then 0, so the slideshow loops back to the first image. setProgress then triggers
			  // onProgressChanged, which sets the same child again without animation.
			  mProgress = mSeekBar.getProgress();
			  mProgress++;
			  if (mProgress > 12) {
				  mProgress = 0;
			  }
			  mSeekBar.setProgress(mProgress);

		  }
	  };

	  /**
	   * Runs on the executor thread every 500 ms. It only posts an empty message and leaves all
	   * view work to handler.
	   */
	  private final Runnable task = new Runnable() {
		  @Override
		public void run() {
			  Message msg = new Message();
			  handler.sendMessage(msg);
		  }
	  };



	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");
        
        mCon = this;
        mDataStore = IHighwayDataStore.getInstance();
        mTopTitle = this.getIntent().getStringExtra("tab_title_set_name");

        // Cleared because createViewFromXml appends the thirteen views, and setLiveCameraImage
        // uses their positions as path indexes.
        mCameraList.clear();
        
        setContentView(R.layout.traffic_live_image_switcher);
        
        mLiveLayout = (RelativeLayout) findViewById(R.id.liveLayout);
        
        // The viewer stays hidden until mMessageHandler has decoded the images.
        mLiveLayout.setVisibility(View.GONE);
        
		// プログレスバーを表示する
		showDialog(DLG_DOWNLOAD_ROGRESS);
        
        // アニメーションのdurationを250ミリ秒にする
		mInFromLeft.setDuration(DURATION_VALUE);
		mInFromRight.setDuration(DURATION_VALUE);
		mOutToLeft.setDuration(DURATION_VALUE);
		mOutToRight.setDuration(DURATION_VALUE);
		
		// Must follow setContentView because it looks up the label views. It returns false only
		// when there is no launching intent.
		if ( !setTextCameraPlaceInfo() )
		{
			IHighwayLog.e(TAG, " Parameter Error!!");
			finish();
			return;
		}
        
		// Views and mCameraList must exist before the download starts, because a result can reach
		// mMessageHandler and call setLiveCameraImage as soon as the request is sent.
		createViewFromXml();
		// ライブカメラデータ通信実行
		downLoadServerData();
    }

	/**
	 * サーバーデータ通信スレッド実行
	 */
    private void downLoadServerData()
    {
		IHighwayLog.d(TAG, "downLoadServerData");
		// The thread only registers the receiver and hands over the request. Results and progress
		// come back later as broadcasts, not as a return value.
		Runnable runnable = new Runnable() {

			public void run() 
			{
				IHighwayLog.d(TAG, "run:Start Download!" );

				// サーバーとのコネクト設定
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE");
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE_PROGRESS");
				// Registered before serverRequest so the receiver is already in place when the
				// first result or progress broadcast arrives.
				mCon.registerReceiver( mServerResultReceiver, intentFilter );
				
				// サーバーからデータ取得
				IHighwayLog.i(TAG, "サーバデータ取得開始>>ライブカメラ画像" );
				// Kept in a field so onCancel can call cancelServerRequest while the download is
				// running.
				mServerIf = new IHighwayServerIf();
				mServerIf.serverRequest(mCon, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE");
				IHighwayLog.i(TAG, "サーバデータ取得受付完了" );
			}

		};
		mThread = new Thread(runnable);
		mThread.start();
	}

	/**
	 * インテントから取得したデータを画面に設定する
	 * @return 設定結果(true：成功、false：失敗)
	 */
	private boolean setTextCameraPlaceInfo()
	{
		IHighwayLog.d(TAG, "setTextCameraPlaceInfo()");
		Intent intent = getIntent();
		if ( intent == null )
		{
			IHighwayLog.e(TAG, " Intent is NULL!!");
			return false;
		}

		// camera_place is used when it is non-empty; otherwise camera_title is shown.
		String camera_title_data = intent.getStringExtra("camera_title");
		String camera_place_data = intent.getStringExtra("camera_place");
		
		TextView cameraTitle = (TextView)findViewById(R.id.highway_place);
		String directionUp = intent
		.getStringExtra("camera_directionUp");
		String directionDown = intent
		.getStringExtra("camera_directionDown");
		
		mHighwayDirectionup = (TextView)findViewById(R.id.highway_directionup);
		mHighwayDirectiondown = (TextView)findViewById(R.id.highway_directiondown);

        mHighwayDirectionupLand = (TextView)findViewById(R.id.highway_directionup_land);
    	mHighwayDirectiondownLand = (TextView)findViewById(R.id.highway_directiondown_land);
		
		if ( !TextUtils.isEmpty(camera_place_data))
			cameraTitle.setText(camera_place_data);
		else
			cameraTitle.setText(camera_title_data);
		
		mHighwayDirectionup.setText(directionUp);	
		mHighwayDirectiondown.setText(directionDown);	
		
        // The landscape labels get the same direction strings after they pass through
        // IHighwayUtils.insertLineSeparator.
        mHighwayDirectionupLand.setText(IHighwayUtils.insertLineSeparator(directionUp));
   		mHighwayDirectiondownLand.setText(IHighwayUtils.insertLineSeparator(directionDown));
		
		return true;
	}
	
	/**
	 * Xmlからビューを作成する
	 */
	private void createViewFromXml()
	{
		IHighwayLog.d(TAG, "createViewFromXml()");
		
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// The activity's onTouch turns horizontal drags on the flipper into swipes.
		mViewFlipper.setOnTouchListener(this);
		
		
		// All four play and stop buttons share onClick, which updates them together.
		mBtn = (FrameLayout) findViewById(R.id.btn);
		mPlayBtn = (Button) findViewById(R.id.play_btn);
		mPlayBtn.setOnClickListener(this);
		mStopBtn = (Button) findViewById(R.id.stop_btn);
		mStopBtn.setOnClickListener(this);
		
		mBtnLand = (FrameLayout) findViewById(R.id.btn_land);		
		mPlayBtnLand = (Button) findViewById(R.id.play_btn_land);
		mPlayBtnLand.setOnClickListener(this);		
		mStopBtnLand = (Button) findViewById(R.id.stop_btn_land);
		mStopBtnLand.setOnClickListener(this);
		
		mCamera01 = (ImageView) findViewById(R.id.camera01_img);
		mCamera02 = (ImageView) findViewById(R.id.camera02_img);
		mCamera03 = (ImageView) findViewById(R.id.camera03_img);
		mCamera04 = (ImageView) findViewById(R.id.camera04_img);
		mCamera05 = (ImageView) findViewById(R.id.camera05_img);
		mCamera06 = (ImageView) findViewById(R.id.camera06_img);
		mCamera07 = (ImageView) findViewById(R.id.camera07_img);
		mCamera08 = (ImageView) findViewById(R.id.camera08_img);
		mCamera09 = (ImageView) findViewById(R.id.camera09_img);
		mCamera10 = (ImageView) findViewById(R.id.camera10_img);
		mCamera11 = (ImageView) findViewById(R.id.camera11_img);
		mCamera12 = (ImageView) findViewById(R.id.camera12_img);
		mCamera13 = (ImageView) findViewById(R.id.camera13_img);
		
		// The order of this list maps paths to views: path i from the data store goes into
		// mCameraList.get(i).
		mCameraList.add(mCamera01);
		mCameraList.add(mCamera02);
		mCameraList.add(mCamera03);
		mCameraList.add(mCamera04);
		mCameraList.add(mCamera05);
		mCameraList.add(mCamera06);
		mCameraList.add(mCamera07);
		mCameraList.add(mCamera08);
		mCameraList.add(mCamera09);
		mCameraList.add(mCamera10);
		mCameraList.add(mCamera11);
		mCameraList.add(mCamera12);
		mCameraList.add(mCamera13);
		
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		
		// A max of 12 gives 13 positions (0–12), one per view. Starting at 12 matches
		// setLiveCameraImage, which shows the last image when thirteen paths arrive.
		mSeekBar.setMax(12);
		mSeekBar.setProgress(12);
		
		/*
		 * シークバーがスライドした時
		 */
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar,
					int progress, boolean fromUser) 
			{
				// Animations are cleared so changes from the bar, including programmatic
				// setProgress calls, switch images instantly.
				mViewFlipper.setInAnimation(null);
				mViewFlipper.setOutAnimation(null);
				mViewFlipper.setDisplayedChild(progress);
			}
		});
		
		mSeekBar.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// スライドショー中はシークバー操作を無効にする
				if ( mStartFlag )
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
	}
	
	/**
	 * 画像ファイルを取得し、ビットマップを取得して画像を切り替える
	 * @return 設定結果(true：成功、false：失敗)
	 */
	private boolean setLiveCameraImage()
	{
		IHighwayLog.d(TAG, "setLiveCameraImage()");
		
		// Default options, so each file is decoded at full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		List<String> list = mDataStore.trafficCameraPictureInfo;
		if ( list == null )
		{
			IHighwayLog.e(TAG, "setCameraInImageView():カメラファイルパスリストがNULL!!");
			return false;
		}

		// Each index i selects the i-th view, so the path list must not hold more than the
		// thirteen entries of mCameraList. Bitmaps are also kept in mBitmapList so
		// finalizeActivity can recycle them.
		for (int i = 0; i < list.size(); i++) {
			IHighwayLog.i(TAG,"File[" + i + "] = " + list.get(i));
			// decodeFile returns null for a file it cannot read; the null is still stored and
			// leaves that view empty.
			Bitmap bitmap = BitmapFactory.decodeFile(list.get(i), options);
			mBitmapList.add(bitmap);
			mCameraList.get(i).setImageBitmap(bitmap);
		}

		IHighwayLog.i(TAG,"Current Intex = " + mViewFlipper.getDisplayedChild());
		// Shows the last decoded image; with thirteen paths that is index 12, where the seek bar
		// already sits.
		mViewFlipper.setDisplayedChild(list.size() - 1);
		IHighwayLog.i(TAG,"Current Intex = " + mViewFlipper.getDisplayedChild());
		
		// The only false result comes from a null path list above.
		return true;
	}

	@Override
	public void onClick(View v) 
	{
		IHighwayLog.d(TAG, "onClick() v.getId = " + v.getId());
		
		IHighwayLog.d(TAG, "onClick() mPlayBtn.getId() = " + mPlayBtn.getId());
		IHighwayLog.d(TAG, "onClick() mPlayBtn.getId() = " + mStopBtn.getId());

		IHighwayLog.d(TAG, "onClick() mPlayBtnLand.getId() = " + mPlayBtnLand.getId());
		IHighwayLog.d(TAG, "onClick() mPlayBtnLand.getId() = " + mStopBtnLand.getId());

		// Animations are cleared so slideshow steps change images without sliding.
		mViewFlipper.setInAnimation(null);
		mViewFlipper.setOutAnimation(null);

		// Buttons are matched by id, so either orientation's button starts or stops the same
		// slideshow. All four visibilities are set so the other orientation shows the right button
		// after a rotation.
		if ( mPlayBtn.getId() == v.getId() || mPlayBtnLand.getId() == v.getId())
		{
			IHighwayLog.d(TAG, " 再生ボタンクリック！");
			// 再生ボタン非活性
			mPlayBtn.setVisibility(View.GONE);

			// 停止ボタン活性化
			mStopBtn.setVisibility(View.VISIBLE);

			// 再生ボタン非活性
			mPlayBtnLand.setVisibility(View.GONE);

			// 停止ボタン活性化
			mStopBtnLand.setVisibility(View.VISIBLE);

			startSlideShow();
		} else if (mStopBtn.getId() == v.getId() || mStopBtnLand.getId() == v.getId()) {
			IHighwayLog.d(TAG, " 停止ボタンクリック！");
			// 再生ボタン活性
			mPlayBtn.setVisibility(View.VISIBLE);

			// 停止ボタン非活性化
			mStopBtn.setVisibility(View.GONE);

			// 再生ボタン活性
			mPlayBtnLand.setVisibility(View.VISIBLE);

			// 停止ボタン非活性化
			mStopBtnLand.setVisibility(View.GONE);
			// Also reached from onTouch, which passes mStopBtn when a swipe interrupts flipping.
			stopSlideShow();
		}
	}
	

	@Override
	protected void onStart() {
		IHighwayLog.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() 
	{
		IHighwayLog.d(TAG, "onResume()");
		super.onResume();

		// Applies the orientation layout on every resume, because the orientation receiver is
		// registered only while the activity is resumed.
		changeLayout(getResources().getConfiguration());

		if ( mConfChangedReceiver == null )
			mConfChangedReceiver = new ConfigurationChangedReceiver();

		IntentFilter intentConfig = new IntentFilter();
		intentConfig.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION");
		// Paired with the unregister in onPause, so this receiver is active only between onResume
		// and onPause.
		this.registerReceiver(mConfChangedReceiver, intentConfig);

		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		// Broadcasts the title from the tab_title_set_name extra under TITLE_CHANGE, then
		// broadcasts INTENT_ACTION_RELOAD_DISABLE.
		this.sendBroadcast(intent);

		// 再読込ボタンを無効にする
		Intent reloadIntent = new Intent();
		reloadIntent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		this.sendBroadcast(reloadIntent);
	}

	@Override
	protected void onPause() 
	{
		IHighwayLog.d(TAG, "onPause()");
		super.onPause();
		
		if ( mConfChangedReceiver != null )
		{
			// Set to null so the next onResume creates and registers a fresh receiver.
			this.unregisterReceiver(mConfChangedReceiver);
			mConfChangedReceiver = null;
		}
	}
	
	@Override
	protected void onStop() {
		IHighwayLog.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		IHighwayLog.d(TAG, "onDestroy()");
		super.onDestroy();
		// Stops the slideshow, deletes the downloaded files and frees the images after the
		// superclass teardown.
		finalizeActivity();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		IHighwayLog.i(TAG, "onTouch()");
		
		// While the slideshow runs, touches are not turned into swipes, but the event is still
		// consumed.
		if ( !mStartFlag )
		{
		
			int action = event.getAction();
			switch(action) {
			// 押された時の処理
			case MotionEvent.ACTION_DOWN:
				IHighwayLog.i(TAG, "  ACTION_DOWN");
				mDownPosX = event.getX();
				IHighwayLog.i(TAG, "   mDownPosX = " + mDownPosX);
				break;
			
			// フリックされた時の処理	
			case MotionEvent.ACTION_UP:
				IHighwayLog.i(TAG, "onTouch() ACTION_UP");
				float currentX = event.getX();
				IHighwayLog.i(TAG, "   currentX = " + currentX);
				// Example: down at x = 100 and up at x = 115 gives 15 > 10, a rightward swipe that
				// shows the previous image. A movement of 10 pixels or less does nothing.
				if (currentX - mDownPosX > POSITION_VALUE) {
					// 左から右にフリックした場合
					if ( mViewFlipper.isFlipping() )
					{
						IHighwayLog.i(TAG, "フリックによる中断(Call:onClick()");
						onClick(mStopBtn);
					}
					
					// At the first image a rightward swipe stops here, so swipes never wrap from
					// the first image to the last.
					if (mViewFlipper.getDisplayedChild() == 0)
					{
						break;
					}
					
					mViewFlipper.setInAnimation(mInFromLeft);
					mViewFlipper.setOutAnimation(mOutToRight);
					mViewFlipper.showPrevious();
					
					// Moves the bar one step back. It wraps to 12 only if the bar reads 0 while a
					// later image is shown.
					mProgress = mSeekBar.getProgress();
					mProgress--;
					if (mProgress < 0) {
						mProgress = 12;
					}
					mSeekBar.setProgress(mProgress);
				} else if (mDownPosX - currentX > POSITION_VALUE) {
					// 右から左にフリックした場合
					if ( mViewFlipper.isFlipping() )
					{
						IHighwayLog.i(TAG, "フリックによる中断(Call:onClick()");
						onClick(mStopBtn);
					}
					
					// At index 12 a leftward swipe stops here instead of wrapping to the first
					// image.
					if ( mViewFlipper.getDisplayedChild() == 12)
					{
						break;
					}
					
					mViewFlipper.setInAnimation(mInFromRight);
					mViewFlipper.setOutAnimation(mOutToLeft);
					mViewFlipper.showNext();

					mProgress = mSeekBar.getProgress();
					mProgress++;
					if (mProgress > 12) {
						mProgress = 0;
					}
					mSeekBar.setProgress(mProgress);
					
				}
				break;
			}
		}
		
		// Always returns true, so the flipper keeps receiving the gesture up to ACTION_UP.
		return true;
	}

	public void startSlideShow()
	{
		// スライドショー開始
		mStartFlag = true;
		// Each start creates a new single-thread executor. The first tick runs at once and the
		// next ones every 500 ms, each advancing one image.
		ses = Executors.newSingleThreadScheduledExecutor();
		ses.scheduleAtFixedRate(task, 0, 500, TimeUnit.MILLISECONDS);
	}
	
  	public void stopSlideShow() 
  	{
      	mStartFlag = false;
  		// スケジューラ停止
  		if (ses != null) {
  			// shutdown stops further ticks, but a message already posted to handler can still run
  			// once; finalizeActivity removes such messages.
  			ses.shutdown();
  			ses = null;
  		}
  	}

  	/**
  	 * ダイアログ生成
  	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);


        switch (id) {
            case DLG_DOWNLOAD_ROGRESS: {
                // Built on getParent(), the activity that embeds this one. The horizontal style
                // shows numeric progress.
                mProgressDlg = new ProgressDialog(getParent());
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDlg.setMessage(getString(R.string.traff_live_dl_progress));
				// A max of 13 matches the thirteen camera views; values come from the progress
				// broadcasts through updateProgress.
				mProgressDlg.setMax(13);
                // Cancelable, so dismissing it with back reaches onCancel, which stops the request
                // and finishes.
                mProgressDlg.setCancelable(true);
                mProgressDlg.setOnCancelListener(this);
                return mProgressDlg;
            }


            default: {
            	IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			}
        }

		// Any other id only logs an error and falls through to the superclass.
		return super.onCreateDialog(id);

	}

    /**
     * 進捗度更新.
     *
     * @param progress 進捗度
     */
    public void updateProgress(int progress) {
        // Progress that arrives before the dialog is created is dropped.
        if (mProgressDlg != null)
            mProgressDlg.setProgress(progress);
    }

    /**
     * 進捗ダイアログキャンセル時
     */
    public void onCancel(DialogInterface dialog) {
        // Pending handler messages are removed first, so a result that already arrived cannot show
        // images or a toast after the cancel.
        IHighwayLog.d(TAG, "onCancel");

        //メッセージハンドラクリア
        if ( mMessageHandler != null )
        	mMessageHandler.removeCallbacksAndMessages(null);

        if(mServerIf != null)
            // サーバー通信スレッド終了要求
            mServerIf.cancelServerRequest();
        
        finish();
    }
  	
  	/**
  	 * 終了処理
  	 */
  	private void finalizeActivity()
  	{
		IHighwayLog.d(TAG, "finalizeActivity");

		// スライドショー停止
		stopSlideShow();
		// The slideshow is stopped and queued ticks are removed before the bitmaps and views are
		// released, so no tick touches them afterwards.
		handler.removeCallbacksAndMessages(null);
		
		// The path list lives in the shared data store, so deleting the files and clearing the
		// list leaves no stale paths for later use.
		List<String> paths = mDataStore.trafficCameraPictureInfo;

		// 受信したファイルを削除
		if ( paths.size() != 0 )
		{
			for ( int i = 0 ; i < paths.size() ; i++)
			{
				IHighwayLog.i(TAG, "  FileList[" + i + "] = " + paths.get(i) );
				File f = new File(paths.get(i));
				// A failed delete is simply not logged, and cleanup continues with the next path.
				if ( f.delete() )
					IHighwayLog.i(TAG, "  Delete Success = " + paths.get(i) );
			}
		}

		if ( paths.size() != 0 )
			mDataStore.trafficCameraPictureInfo.clear();

		// サーバーとのコネクト解除
		if ( mServerResultReceiver != null)
		{
			// Still set when mMessageHandler's success path did not run, for example after an
			// error or a cancel.
			unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		
		// ビットマップリストの開放
		for (Bitmap bm : mBitmapList) 
		{
			if (bm != null) 
			{
				// recycle frees the pixel memory of each decoded bitmap; null entries from failed
				// decodes are skipped.
				bm.recycle();
			}
		}
		mBitmapList.clear();
		
		// 画像のリソースを開放する
		for ( ImageView iv : mCameraList)
		{
			if ( iv != null )
			{
				// Both the bitmap and the drawable are cleared, so the views keep no reference to
				// the released images.
				iv.setImageBitmap(null);
				iv.setImageDrawable(null);
			}
		}
		
		mCameraList.clear();
  	}

	/**
	 * Only portrait and landscape change visibilities; any other orientation value only logs and
	 * leaves the layout as it is.
	 */
	private void changeLayout(Configuration config)
	{
		IHighwayLog.d(TAG, "changeLayout");

		// 画面の向きを取得
		if ( config.orientation == Configuration.ORIENTATION_PORTRAIT )
	    	changePortLayout();
	    else if ( config.orientation == Configuration.ORIENTATION_LANDSCAPE )
	    	changeLandLayout();
	    else
	    	IHighwayLog.d(TAG, "画面向きが検出できませんでした　config.orientation = " + config.orientation );
	}

	private void changePortLayout()
	{
		IHighwayLog.d(TAG, "changePortLayout");
		// レイアウト再設定
		mHighwayDirectionup.setVisibility(View.VISIBLE);
		mHighwayDirectiondown.setVisibility(View.VISIBLE);
    	mBtn.setVisibility(View.VISIBLE);
    	mHighwayDirectionupLand.setVisibility(View.GONE);
    	mHighwayDirectiondownLand.setVisibility(View.GONE);
    	mBtnLand.setVisibility(View.GONE);
	}

	private void changeLandLayout()
	{
		IHighwayLog.d(TAG, "changeLandLayout");
		// レイアウト再設定
		mHighwayDirectionup.setVisibility(View.GONE);
		mHighwayDirectiondown.setVisibility(View.GONE);
    	mBtn.setVisibility(View.GONE);
    	mHighwayDirectionupLand.setVisibility(View.VISIBLE);
    	mHighwayDirectiondownLand.setVisibility(View.VISIBLE);
    	mBtnLand.setVisibility(View.VISIBLE);
	}

	/**
	 * コンフィグレーション変更レシーバ
	 *
	 */
	private class ConfigurationChangedReceiver extends BroadcastReceiver
	{
		/**
		 * Reads the configuration through the receiving context and reapplies the layout; it is
		 * registered only between onResume and onPause.
		 */
		public void onReceive( Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION".equals(intent.getAction())) {
				changeLayout(context.getResources().getConfiguration());
			}
		}
	}
}
