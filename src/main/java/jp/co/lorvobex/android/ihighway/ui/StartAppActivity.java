/*
 * Runs the app's start-up flow inside a tab host. onCreate registers two broadcast receivers,
 * hides the app-info layout and starts a background thread. If the auto-login preference is set,
 * the thread asks mServerIf for a login; otherwise it waits half a second and broadcasts a hook
 * event. A login result reaches ServerResultReceiver, which adds the result code to mDLResultLst
 * and posts to mMessageHandler; the handler reports any failure in a toast and then calls
 * startApplication, while the hook event calls startApplication directly. startApplication shows
 * the start screen once after a version change and otherwise switches to the traffic tab;
 * finalizeActivity, called from onDestroy, cancels the request and unregisters the receivers.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.lorvobex.android.ihighway.IHighway;
import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.tileview.MapDownloader;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * 起動時画面を表示するタブです.
 *
 * <ul>
 *   <li>起動時画面情報を表示する
 *   <li>「開始する」ボタンを表示する
 *   <li>サーバデータを取得する
 * </ul>
 */
public class StartAppActivity extends AppInfoActivity
    implements DialogInterface.OnCancelListener {

  /* ---------------------------------------------------------------------
  定数宣言
  --------------------------------------------------------------------- */
  /** デバッグ用のタグ. */
  private static final String TAG = "StartAppActivity";

  /** ダイアログＩＤ：マイルートダウンロード中. */
  public static final int DLG_DOWNLOAD_PROGRESS = 1;

  /* ---------------------------------------------------------------------
  メンバ変数
  --------------------------------------------------------------------- */
  /** 処理中ダイアログ. */
  private ProgressDialog mProgressDlg = null;
  /** サーバーデータ取得完了通知レシーバ. */
  private ServerResultReceiver mServerResultReceiver = null;
  /** インテント発行レシーバ. */
  private EventHookReceiver mEventHookReceiver = null;
  /** マルチスレッドをまとめるリスト. */
  private ArrayList<Integer> mDLResultLst = new ArrayList<Integer>();
  
  
  /* ---------------------------------------------------------------------
  ハンドラ
  --------------------------------------------------------------------- */
  /**
   * サーバー通信の結果を処理するハンドラです.
   *
   * すべてのタスクの結果を受け、最初に見つかった失敗の結果を尺度として後段の処理を行います。
   */
  private Handler mMessageHandler = new Handler(){
    
    // msg.what is only logged; the outcome is taken from the shared mDLResultLst, which
    // ServerResultReceiver fills just before it posts here.
    @Override
    public void handleMessage(Message msg){
      IHighwayLog.d(TAG,"handleMessage what = " + msg.what);
      
      // Zero means success, and it stays zero when the list is null or empty, so an empty batch
      // counts as a success.
      int highPriority = 0;
      
      // ---[リストの内容をチェック] ---------------------------------------------------
      if((mDLResultLst != null) && (mDLResultLst.size() != 0)){
        // リスト確認
        for(int i = 0; i < mDLResultLst.size(); i++){
          IHighwayLog.d(TAG, "  Download result[" + i +
              "] = " + ((mDLResultLst.get(i) == 0)?"成功":"失敗") );
          // The first nonzero code decides the outcome. For example, for [0, 3, 2] the loop stops
          // at index 1, highPriority becomes 3, and the network-error message is chosen.
          if(mDLResultLst.get(i) != 0){
            highPriority = mDLResultLst.get(i).intValue();
            break;
          }
        }
        // 結果リストのクリア
        mDLResultLst.clear();
      }
      
      
      // ---[結果を処理 ] -------------------------------------------------
      if (highPriority == 0) {
        IHighwayLog.i(TAG, " TOP画面：ダウンロード成功");

      } else {
        
        String errorMessage = "";
        String toastMessage = "";
        int toastId;
        // Codes 2 and 3 have their own messages. Any other nonzero code, including the 1 that
        // ServerResultReceiver uses when the extra is missing, falls to the generic
        // download-failure text.
        switch(highPriority){
        case 2:
          toastId = R.string.ihighway_fail_download_internal;
          errorMessage = "内部エラー";
          break;
          
        case 3:
          toastId = R.string.ihighway_fail_download_network;
          errorMessage = "ネットワークエラー";
          break;
          
        default:
          toastId = R.string.ihighway_fail_download;
          errorMessage = "その他エラー";
          break;
        }
        
        IHighwayLog.i(TAG, " ダウンロード失敗【" + errorMessage + "】" );
        
        // サーバからエラーの場合は用意したリソースIDではなく、サーバから送信される理由を表示する
        IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
        // A non-empty reason from the server takes the place of the resource text. It is then
        // reset to "", so the same reason is never shown for a later failure.
        if (mDataStore.mPostResult.reason != null
            && !"".equals(mDataStore.mPostResult.reason)){
          // リザルトが存在し、その中の理由が未設定じゃなければ
          toastMessage = mDataStore.mPostResult.reason;
          // 理由は１回使ったら未設定の状態に戻す
          mDataStore.mPostResult.reason = "";
        }
        else
        {
          // 理由がなければリソースのメッセージを使う
          toastMessage = getString(toastId);
        }
        
        // Toastで通知
        Toast.makeText(getParent(), toastMessage, Toast.LENGTH_LONG).show();
      }
      
      // ---[後処理] ---------------------------------------------------
      startApplication();
    }

  };
  
  /**　開始するボタンのクリックリスナー. */
  View.OnClickListener mStartAppButtonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      IHighwayLog.d(TAG, "onClick:StartAppButtonClickListener");
      // The start button goes straight to the traffic tab without the version check, because
      // startApplication already stored the new version before this screen was shown.
      changeTrafficTop();
    }
  };

  
  /* ---------------------------------------------------------------------
  機能ごとにまとめたメソッド
  --------------------------------------------------------------------- */
  /** マイルートタブの自動ログイン/マイルートデータ更新 */
  private void downLoadServerData() {
    IHighwayLog.d(TAG, "downLoadServerData");
    IHighwayLog.d(TAG, "--Thread Start--サーバデータ取得開始");
    // All the work runs off the main thread, and its results come back only as broadcasts. Those
    // broadcasts are why both receivers must be registered before this method is called.
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        // 自動ログインを利用するかどうかの判別
        // ---[自動ログインの場合] ---------------------------------------------------
        if(IHighwayPreferences.isAutoLoginPrefs(mContext)){
          IHighwayLog.d(TAG, "  --自動ログイン要求!!");
          // 自動ログイン用のパラメータセット
          mDataStore.mMyrouteLoginInfo.rm = "login";
          mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(mContext);
          mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(mContext);
          
          mServerIf.serverRequest(mContext,
              "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
          
        // ---[自動ログインを利用しない場合] ---------------------------------------------------
        }else{
          IHighwayLog.d(TAG, "  --自動ログイン要求：不要！！");
          
          // スレッドでのウェイト(0.5秒Wait)
          try {
            // An interruption is swallowed, and the hook broadcast below is still sent.
            Thread.sleep(500);
          } catch (InterruptedException e) {
          }
          
          // イベントフックのシグナルを送る
          Intent intent = new Intent();
          // This action matches the filter of EventHookReceiver, so on this path startApplication
          // runs from that receiver and no toast is shown.
          intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_HOOK_EVENT");
          mContext.sendBroadcast(intent);
        }
        IHighwayLog.d(TAG, "--Thread End--サーバデータ取得受付完了");
      }
    });
    // スレッド開始
    thread.start();
  }
/**
 * 起動時の処理です.
 * 更新の有無を確認し、更新後なら更新処理（画面表示＆バージョン管理の更新）を
 * 更新後でない場合は交通規制表示画面を表示します
 *
 */
private void startApplication()
{
  if(isNewVersion()) // 更新の有無
  {
    // The running version is stored before the start screen is shown, so the next launch takes the
    // else branch and opens the traffic tab directly.
    storeNewVersion(); // バージョン更新
    
    // 起動時画面を表示
    initAppPageSetting();
  }
  else
  {
    // 交通規制タブを表示
    changeTrafficTop();
  }
}

/**
 * 交通規制情報タブに更新します.
 */
private void changeTrafficTop() {
	
	Intent intent = new Intent();
    // インテントのフラグ(クリアTOP、自身は破棄）
    intent.setClass(getParent(), TrafficInfoActivity.class);
    // With CLEAR_TOP, any activities above an existing TrafficInfoActivity are cleared instead of
    // a second instance being stacked on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // ラベル名をインテントに指定
    intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_country));
    
	{
		//TrafficInfoActivityが2回生成されないように、TAGを指定してActivityを入れ替える
		ParentTabActivity parent = 
			(ParentTabActivity)getParent();
		// The cast assumes the hosting activity is a ParentTabActivity; any other parent throws
		// ClassCastException. The child is keyed by the class's simple name.
		parent.replaceChildActivity(TrafficInfoActivity.class.getSimpleName(), intent);
	}
	// 地図データの取得
	MapDownloader	mapDownloader=new MapDownloader(getParent());
	// A map download starts every time this method runs, whether it was reached from the button or
	// from startApplication.
	mapDownloader.getMapData();
}

/**
 * バージョン更新チェック
 *
 * @return true：更新された／false:同じバージョン
 */
private boolean isNewVersion(){
 // Both the running version and the stored version go through getSignificantPartOfVersionName, so
 // the comparison looks only at the part that helper returns.
 IHighway context = IHighway.getInstance();
  String currentVersionName =
    IHighwayUtils.getSignificantPartOfVersionName(
        context.getVersionName());
  String keepVersionName =
    IHighwayUtils.getSignificantPartOfVersionName(
        IHighwayPreferences.getVersionName(context));
  
  if(currentVersionName.compareTo(keepVersionName) == 0){
    return false; // 同じバージョン
  }
  
  return true; // 更新されている
}

/**
 * 更新されたバージョンを保存.
 *
 */
private void storeNewVersion()
{
  IHighway context = IHighway.getInstance();
  // The full version name is stored. isNewVersion reduces it with the same helper when it
  // compares.
  IHighwayPreferences.setVersionName(context, context.getVersionName());
}

  /* ---------------------------------------------------------------------
  ステートイベントメソッド
  --------------------------------------------------------------------- */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IHighwayLog.d(TAG, "onCreate");
    
    // mContext has to be set before downLoadServerData, because the worker thread and both
    // receivers read it.
    mContext = this;
    
    // レシーバの定義と登録
    if(mServerResultReceiver == null){
      // サーバレスポンスレシーバの定義
      mServerResultReceiver = new ServerResultReceiver();
    }
    IntentFilter intentFilterServerIf = new IntentFilter();
    intentFilterServerIf.addAction(
        "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
    // The receivers are registered before downLoadServerData starts the thread, so a result or
    // hook broadcast cannot arrive while nothing is listening.
    registerReceiver(mServerResultReceiver, intentFilterServerIf);
    
    if(mEventHookReceiver == null){
      // イベントフックレシーバの定義
      mEventHookReceiver = new EventHookReceiver();
    }
    IntentFilter filterRequestSignal = new IntentFilter();
    filterRequestSignal.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_HOOK_EVENT");
    registerReceiver(mEventHookReceiver, filterRequestSignal);
    
    // 起動時画面の非表示設定
    mAppInfoLayout.setVisibility(View.INVISIBLE);
    
    // サーバーデータ初期更新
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
    
    // 終了処理
    finalizeActivity();
  }
  
  // 戻るキー押下時の処理 ---------------------------------------------------
  @Override
  public void onBackPressed() {
    // Pressing back also clears SelectIconActivity's static UPDATE_PROCESSING flag.
    super.onBackPressed();
    IHighwayLog.d(TAG, "onBackPressed");
    // フラグのリセット
    SelectIconActivity.UPDATE_PROCESSING = false;
  }
  
  /**
   * 終了処理.
   * レシーバの削除を行います.
   */
  private void finalizeActivity(){
    IHighwayLog.d(TAG, "finalizeActivity");
    // サーバリクエストのキャンセル
    if(mServerIf != null){
      // Any pending request is cancelled first, so a late result is not delivered to a receiver
      // that is about to be removed.
      mServerIf.cancelServerRequest();
    }
    // サーバレスポンスレシーバの削除
    if(mServerResultReceiver != null){
      IHighwayLog.d(TAG, "  DEL レシーバ(mServerResultReceiver)");
      unregisterReceiver(mServerResultReceiver);
      // The field is set to null so that a second call here, or after onCancel, does not
      // unregister the receiver twice; Android throws IllegalArgumentException for a receiver that
      // is not registered.
      mServerResultReceiver = null;
    }
    // イベントフックレシーバの削除
    if(mEventHookReceiver != null){
      IHighwayLog.d(TAG, "  DEL レシーバ(mEventHookReceiver)");
      unregisterReceiver(mEventHookReceiver);
      mEventHookReceiver = null;
    }
  }

  /* ---------------------------------------------------------------------
  ビューの制御
  --------------------------------------------------------------------- */
  /**
   * 起動時画面を表示する.
   */
  private void initAppPageSetting()
  {
    IHighwayLog.d(TAG, "initViewSetting");
    
    // initViewSetting comes from AppInfoActivity; the start button it lays out is wired to
    // mStartAppButtonClickListener just below.
    initViewSetting();
        
    // ---[開始するボタンを設定] -------------------------------
    Button button = (Button) findViewById(R.id.start_app_button);
    button.setOnClickListener(mStartAppButtonClickListener);
  }
  
  /* ---------------------------------------------------------------------
  ダイアログ
  --------------------------------------------------------------------- */
  @Override
  protected Dialog onCreateDialog(int id) {
    IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
    IHighwayLog.d(TAG, "parent = " + getParent());
    Dialog di = null;
    switch(id){
    case DLG_DOWNLOAD_PROGRESS:
      // The dialog is built on the parent activity because this activity runs inside a tab host.
      mProgressDlg = new ProgressDialog(getParent());
      mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      mProgressDlg.setMessage(
          getString(R.string.help_msg_web_access));
      // Because the dialog is cancelable, a back press or a touch outside it calls onCancel on
      // this activity.
      mProgressDlg.setCancelable(true);
      mProgressDlg.setOnCancelListener(this);
      di = mProgressDlg;
      break;
    default:
      IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
      // Any id other than DLG_DOWNLOAD_PROGRESS is passed to the superclass.
      return(super.onCreateDialog(id));
    }

    return(di);
  }

  /**　サーバアクセス中ダイアログのキャンセルイベント. */
  @Override
  public void onCancel(DialogInterface dialog) {
    IHighwayLog.d(TAG, "onCancel");
    // サーバリクエストのキャンセル
    if(mServerIf != null){
      // Only the server receiver is removed here. The hook receiver stays registered until
      // onDestroy, where finalizeActivity skips the server receiver because it is already null.
      mServerIf.cancelServerRequest();
    }
    // サーバレスポンスレシーバの削除
    if(mServerResultReceiver != null){
      unregisterReceiver(mServerResultReceiver);
      mServerResultReceiver = null;
    }
    
    // アクティビティ終了
    finish();
  }
  
  /**
   * サーバーデータ取得完了通知レシーバ.
   */
  private class ServerResultReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
      IHighwayLog.d(TAG, "onReceive [ ダウンロード ]");

      String action = intent.getAction();
      IHighwayLog.d(TAG, " ACTION = " + action);
      // A missing "server_result" extra defaults to 1 and is treated as a failure.
      int result = intent.getIntExtra("server_result", 1);
      IHighwayLog.d(TAG, " RESULT = " + result);
      Message msg = new Message();
      msg.what = result;
      // Only the auto-login action is handled; any other action leaves the list and the handler
      // untouched.
      if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(action)){
        if(result == 0){
          IHighwayLog.i(TAG, " MyRoute ログイン成功");
          IHighwayPreferences.setLoginStatus(mContext, true); // ログイン成功
        }else{
          IHighwayLog.i(TAG, " MyRoute ログイン失敗");
          // 自動ログインフラグをOFFにする
          IHighwayPreferences.setAutoLoginPrefs(mContext, false);
        }
        
        // マイルートの自動ログインのマルチ処理管理リストに追加
        mDLResultLst.add(result);
        // 処理終了メッセージを送信
        mMessageHandler.sendEmptyMessage(0);
      }
    }
  }
  
  /**
   * 最初の画面を制御するレシーバ.
   */
  private class EventHookReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
      IHighwayLog.d(TAG, "onReceive");
      String action = intent.getAction();
      if("jp.co.lorvobex.android.ihighway.INTENT_ACTION_HOOK_EVENT".equals(action)){
        IHighwayLog.d(TAG, "HOOK_EVENT");
        startApplication();
      }
    }
  }
}
