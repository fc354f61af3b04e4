/*
 * Lets the user type a new password twice and asks the server to change it once both entries are 6
 * to 32 characters long and match. Two text watchers keep one length flag per field, and the send
 * button is enabled only while both flags are true. Two focus listeners clear an out-of-range
 * entry and show a toast. On send, a logged-in user gets a password-change request. A user who is
 * not logged in but has auto-login set is logged in instead; anyone else is sent back to
 * MyRouteTopActivity. Each request runs on a new thread that registers ServerResultReceiver, fills
 * the shared IHighwayDataStore and calls IHighwayServerIf.serverRequest. The receiver dismisses
 * the progress dialog, unregisters itself and acts on the integer result. Cancelling a dialog
 * stops the request through onCancel.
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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

/**
 * Runs inside a ParentTabActivity: toasts, dialogs and navigation all go through getParent(),
 * which is cast to ParentTabActivity. Both progress dialogs register this class as their cancel
 * listener.
 */
public class MyRouteChangePasswordActivity extends Activity implements DialogInterface.OnCancelListener {
	private static final String TAG = "MyRouteChangePasswordActivity";
	
	private Context mContext = null;
	private EditText mPassword1 = null;
	private EditText mPassword2 = null;
	private Button mSendButton = null;
	/**
	 * True while the first field holds 6 to 32 characters. mPasswordFlag2 does the same for the
	 * second field, and the send button is enabled only when both are true.
	 */
	private boolean mPasswordFlag1 = false;
	private boolean mPasswordFlag2 = false;
	
	/**
	 * Dialog ids passed to showDialog, removeDialog and onCreateDialog; each one selects its own
	 * progress message.
	 */
	private static final int DLG_CHANGE_PASSWORD_PROGRESS = 1;
	private static final int DLG_LOGIN_PROGRESS = 2;
	/**
	 * Both dialog ids store their newly built dialog here, so it always points to the last one
	 * created.
	 */
	private ProgressDialog mProgressDlg = null;	//共通プログレスダイアログ

    /**
     * Singleton shared with the server layer: request input is written into its mChangePassword
     * and mMyrouteLoginInfo nodes, and the server's message is read from mPostResult.reason.
     */
    private IHighwayDataStore mDataStore = null;		//登録情報構造体
	private Thread mThread = null;
	private IHighwayServerIf mServerIf = null;				//サーバIFインスタンス
	/**
	 * A non-null value means a reply is awaited. Every path that unregisters also sets it to null,
	 * which guards the other unregister sites from running twice.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	
	private String mTopTitle = null;
	private String mResultMsg = null;	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	IHighwayLog.d(TAG, "onCreate");
		mContext = this; 
        
        setContentView(R.layout.my_route_change_password);
        
        mDataStore = IHighwayDataStore.getInstance();
        Intent intent = this.getIntent();
        mTopTitle = intent.getStringExtra("tab_title_set_name");
        
        mPassword1 = (EditText)findViewById(R.id.edit_pasword1);
        mPassword1.addTextChangedListener(mPasswordWatcher1);
        mPassword1.setOnFocusChangeListener(mFocusChangeListener1);
        
        mPassword2 = (EditText)findViewById(R.id.edit_pasword2);
        mPassword2.addTextChangedListener(mPasswordWatcher2);
        mPassword2.setOnFocusChangeListener(mFocusChangeListener2);
        
        mSendButton = (Button)findViewById(R.id.change_password_send_button);
        mSendButton.setOnClickListener(mChangePassClickListener);
        // Starts disabled, because the watchers only enable it after both fields have passed the
        // length check.
        mSendButton.setEnabled(false);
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
    	
		// On every resume, broadcasts the title received in onCreate so the hosting tab screen can
		// show it, then broadcasts the reload-disable action.
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);		

		Intent reloadIntent = new Intent();
		reloadIntent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		sendBroadcast(reloadIntent);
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
		// A request still waiting when the activity is destroyed would leave the receiver
		// registered on mContext, so it is released here.
		if(mServerResultReceiver != null){
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
    }
    
    private View.OnClickListener mChangePassClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mChangePassClickListener");
			
			//確認用パスワードと入力したパスワードが整合しているか
			if(!mPassword1.getEditableText().toString().equals(mPassword2.getEditableText().toString())){
				Toast.makeText(getParent(), getString(R.string.myroute_change_password_input_error), Toast.LENGTH_LONG).show();
				return;
			}
			
			InputMethodManager methodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before the progress dialog or the next screen appears.
			methodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			//ユーザログイン中を分岐によって、サーバへのパスワード変更要求方法を分ける
			if(IHighwayPreferences.isLoginStatus(getParent())){
				//サーバにパスワード変更要求
				sendToServerChangePassword();
				
			}else{
				//自動ログイン設定が有効になっているかで、自動ログインを行う。それとも、マイルートトップに戻る。
				if(IHighwayPreferences.isAutoLoginPrefs(getParent())){
					//自動ログイン
					sendAutoLoginSettingToServer();
					
				}else{
					// パスワード変更失敗を表示
					Toast.makeText(getParent(), getString(R.string.myroute_change_password_failure), Toast.LENGTH_LONG).show();
					// マイルートトップに移動
					Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
					// CLEAR_TOP plus the title extra returns to MyRouteTopActivity through the tab
					// parent's child-activity stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent);
				}
			}
		}
	};
	
	private TextWatcher mPasswordWatcher1 = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence cs, int start,
				int count, int after) {
			IHighwayLog.d(TAG, "mPasswordWatcher1 beforeTextChanged");
		}
		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			IHighwayLog.d(TAG, "mPasswordWatcher1 onTextChanged");
		}
		@Override
		public void afterTextChanged(Editable editable) {
			IHighwayLog.d(TAG, "mPasswordWatcher1 afterTextChanged");
			// Valid range is 6 to 32 characters inclusive. A 5-character entry clears the flag and
			// disables the button. A 6-character entry sets the flag but enables the button only
			// if mPasswordFlag2 is already true. Despite its text, the "under 6 length" log also
			// appears for lengths over 32.
			if (editable.length() < 6 || editable.length() > 32) {
				IHighwayLog.d(TAG, "under 6 length");
				mPasswordFlag1 = false;
				mSendButton.setEnabled(false);
			}else{
				IHighwayLog.d(TAG, "over 6 length");
				mPasswordFlag1 = true;
				// 両方のパスワードの長さが条件を満たしたら送信可能にする
				if(mPasswordFlag1 && mPasswordFlag2){
					mSendButton.setEnabled(true);
				}
			}
		}
	};
	
	private TextWatcher mPasswordWatcher2 = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence cs, int start,
				int count, int after) {
			IHighwayLog.d(TAG, "mPasswordWatcher2 beforeTextChanged");
		}
		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			IHighwayLog.d(TAG, "mPasswordWatcher2 onTextChanged");
		}
		@Override
		public void afterTextChanged(Editable editable) {
			IHighwayLog.d(TAG, "mPasswordWatcher2 afterTextChanged");
			// Mirrors mPasswordWatcher1 for the confirmation field, so the button state follows
			// whichever field changed last.
			if (editable.length() < 6 || editable.length() > 32) {
				IHighwayLog.d(TAG, "under 6 length");
				mPasswordFlag2 = false;
				mSendButton.setEnabled(false);
			}else{
				IHighwayLog.d(TAG, "over 6 length");
				mPasswordFlag2 = true;
				// 両方のパスワードの長さが条件を満たしたら送信可能にする
				if(mPasswordFlag1 && mPasswordFlag2){
					mSendButton.setEnabled(true);
				}
			}
		}
	};
	
	private View.OnFocusChangeListener mFocusChangeListener1 = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View view, boolean focus) {
				// The focus argument is not checked, so this runs on both gaining and losing
				// focus. An empty field is skipped, so an untouched field shows no toast. Clearing
				// the text fires mPasswordWatcher1, which resets mPasswordFlag1 and disables the
				// button.
				String password1 = mPassword1.getEditableText().toString();
				
				if(password1.length() != 0){
					if(password1.length() < 6){
						// 6文字以上でない場合、文字数のアラートを表示させる
						Toast.makeText(getParent(), getString(R.string.myroute_change_password_input_error_min6), Toast.LENGTH_SHORT).show();
						mPassword1.setText("");
						
					}else if(password1.length() > 32){
						// 32文字以内でない場合、文字数のアラートを表示させる
						Toast.makeText(getParent(), getString(R.string.myroute_change_password_input_error_max32), Toast.LENGTH_SHORT).show();
						mPassword1.setText("");
					}
				}
		}		
	};
	
	private View.OnFocusChangeListener mFocusChangeListener2 = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View view, boolean focus) {
				// Same length handling as mFocusChangeListener1, applied to the confirmation
				// field; setText("") then resets mPasswordFlag2 through mPasswordWatcher2.
				String password2 = mPassword2.getEditableText().toString();
				
				if(password2.length() != 0){
					if(password2.length() < 6){
						// 6文字以上でない場合、文字数のアラートを表示させる
						Toast.makeText(getParent(), getString(R.string.myroute_change_password_input_error_min6), Toast.LENGTH_SHORT).show();
						mPassword2.setText("");
						
					}else if(password2.length() > 32){
						// 32文字以内でない場合、文字数のアラートを表示させる
						Toast.makeText(getParent(), getString(R.string.myroute_change_password_input_error_max32), Toast.LENGTH_SHORT).show();
						mPassword2.setText("");
					}
				}
		}		
	};
	
	//サーバ通信処理からのブロードキャストレシーバ
	private class ServerResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// One receiver class serves both requests and tells them apart by action. Each branch
			// first removes its own dialog and unregisters, which makes every registration a
			// one-shot wait for a single reply.
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = "+intent.getAction());
			
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CHANGE_PASSWORD".equals(intent.getAction())){
				// リクエスト実行結果に応じて、メッセージイベント送信
				int recvmsg;
				
				// 処理中プログレスダイアログ消去
				removeDialog(DLG_CHANGE_PASSWORD_PROGRESS);
				if(mServerResultReceiver != null){
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				//サーバより受信した処理結果を取得
				recvmsg = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = "+recvmsg);
				
				// Handles 0, 1, 3 and 4 explicitly; any other value, 2 included, falls to the
				// internal-error message.
				switch(recvmsg){
				case 0:/* success */
					Toast.makeText(getParent(), getString(R.string.myroute_change_password_success), Toast.LENGTH_SHORT).show();

					//もし、自動ログイン設定されたら、パスワードを更新されたものに変更
					if(IHighwayPreferences.isAutoLoginPrefs(mContext)){
						// The stored password is replaced only when auto-login is on, so a later
						// automatic login sends the new password rather than the old one.
						IHighwayPreferences.setLoginPassword(mContext, mPassword1.getEditableText().toString());
					}
					finish();
					// Returning here skips the reason toast at the end, so a success shows only
					// the success message.
					return;
				case 1:/* login fail */
					IHighwayLog.e(TAG, "login fail");
					mResultMsg = getString(R.string.myroute_change_password_failure);
					break;
				case 3:/* network fail */
					IHighwayLog.e(TAG, "network fail");
					mResultMsg = getString(R.string.ihighway_fail_download_network);
					break;
				case 4:/* not login */
					IHighwayLog.e(TAG, "not login");
					mResultMsg = getString(R.string.myroute_change_password_failure);
					//未ログインなので、ログイン状態を偽にセット
					IHighwayPreferences.setLoginStatus(getParent(), false);
					//マイルートトップを表示
					Intent intent_myroute = new Intent(getParent(), MyRouteTopActivity.class);
					intent_myroute.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent_myroute.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent_myroute);
					break;
				default:/* internal error */
					IHighwayLog.e(TAG, "internal error");
					mResultMsg = getString(R.string.ihighway_fail_download_internal);
					break;
				}
				//サーバメッセージがあれば優先して表示
				IHighwayLog.d(TAG, "サーバメッセージ = "+mDataStore.mPostResult.reason);
				String reason;
				// A non-empty server message is shown in place of the local one. It is then reset
				// to "" so the same text is not shown again after a later reply. Example: reason
				// "X" with result 3 shows "X", not the network-failure string.
				if(mDataStore.mPostResult.reason != null && !"".equals(mDataStore.mPostResult.reason)) {
					reason = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				} else {
					reason = mResultMsg;
				}
				Toast.makeText(getParent(), reason, Toast.LENGTH_LONG).show();
			
			}else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())){
		        //処理中プログレスダイアログ消去
		        removeDialog(DLG_LOGIN_PROGRESS);
				if(mServerResultReceiver != null){
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				
				// サーバメッセージを取得する
				int result = intent.getIntExtra("server_result", 1);
				
				// Same server-message rule as the password-change branch, except the fallback is
				// the generic login-failure message. The reason is read and cleared here even when
				// login succeeds and no toast is shown.
				IHighwayLog.d(TAG, "サーバメッセージ = "+mDataStore.mPostResult.reason);
				String reason;
				if(mDataStore.mPostResult.reason != null && !"".equals(mDataStore.mPostResult.reason)) {
					reason = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				} else {
					reason = getString(R.string.myroute_user_login_fail_msg);
				}
				
				// On success the password change is not sent; the tab stack is replaced with
				// MyRouteActivity through becomeChildTopActivity.
				if(result == 0){
					IHighwayLog.i(TAG, " ログイン成功");
					IHighwayPreferences.setLoginStatus(getParent(), true);
					
					//マイルート画面に遷移
					Intent intent2 = new Intent(getParent(), MyRouteActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent2.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)getParent()).becomeChildTopActivity("MyRouteActivity", intent2);
					return;
				}
				
				IHighwayLog.i(TAG, " ログイン失敗");
				// ログイン失敗の場合は、自動ログインFlagを偽にセット
				IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
				
				//サーバエラーを表示
				Toast.makeText(getParent(), reason, Toast.LENGTH_LONG).show();

				// マイルートトップに移動
				Intent intent3 = new Intent(getParent(), MyRouteTopActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
				((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent3);
			}
		}
	}
	
	/***********************************
	* サーバにパスワード変更リクエスト
	***********************************/
	private void sendToServerChangePassword () {
		// Shows the progress dialog on the calling UI thread, then does the registration and
		// request on a new thread so onClick returns at once.
		IHighwayLog.d(TAG, "sendToServerChangePassword");
		//処理中プログレスダイアログ表示
        showDialog(DLG_CHANGE_PASSWORD_PROGRESS);		
        Runnable runnable = new Runnable() {
            public void run() {
            	IHighwayLog.d(TAG, "run");
				//サーバ通信結果受信ブロードキャストレシーバ登録
				if(mServerResultReceiver == null)mServerResultReceiver = new ServerResultReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CHANGE_PASSWORD");
				// Registered before serverRequest is called, so the reply broadcast has a listener
				// when it arrives.
				mContext.registerReceiver(mServerResultReceiver, filter);
 
				//パスワードをノード変数に格納
				mDataStore.mChangePassword.password1 = mPassword1.getText().toString();
				mDataStore.mChangePassword.password2 = mPassword2.getText().toString();
				
				//サーバ通信実行
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				// The server interface is created lazily and kept, so onCancel can reach the same
				// instance to cancel it.
				if(mServerIf == null)mServerIf = new IHighwayServerIf(); 
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CHANGE_PASSWORD");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
		// mThread is overwritten by each request; no code here joins it or interrupts it.
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	/***********************************
	 * onCreateDialogコールバックメソッド
	 *  ダイアログ作成処理
	 ***********************************/
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
        switch(id){
        // パスワード変更共通プログレスダイアログ
        case DLG_CHANGE_PASSWORD_PROGRESS:
			// Built with the tab parent as context, matching the toasts and navigation that also
			// go through getParent().
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_change_password_running));
			// Back-press cancellation goes to onCancel, which stops the request and drops the
			// receiver.
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
        	
        // ログイン共通プログレスダイアログ
        case DLG_LOGIN_PROGRESS:
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
        // それ以外
        default:
        	IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
        	break;
        }
        // Unknown ids are logged and handed to the framework's default, which supplies no dialog
        // of its own.
        return super.onCreateDialog(id);
	}

    /***********************************
     * onCancelイベントコールバックメソッド
     *  プログレスダイアログキャンセル処理
     **********************************/
	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		//通信中断
		if(mServerIf != null)mServerIf.cancelServerRequest();
		//サーバ通信結果受信ブロードキャストレシーバ解除
		if(mServerResultReceiver != null){
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}		
	}

	/*****************************************
	* サーバに自動ログインリクエスト
	*****************************************/
	private void sendAutoLoginSettingToServer(){
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
		
		//サーバ送信用のデータをノード変数にセット
		mDataStore.mMyrouteLoginInfo.rm = "login";
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent().getParent());
		
        //処理中プログレスダイアログ表示
        showDialog(DLG_LOGIN_PROGRESS);		

        Runnable runnable = new Runnable() {
            public void run() {
  				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
 
				//サーバ通信結果受信ブロードキャストレシーバ登録
				if(mServerResultReceiver == null)mServerResultReceiver = new ServerResultReceiver();

				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				// Registers only the auto-login action, so a password-change reply cannot reach
				// the receiver while this login is pending.
				mContext.registerReceiver(mServerResultReceiver, filter);
            	
				//サーバ通信実行
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if(mServerIf == null)mServerIf = new IHighwayServerIf(); 
				// Issues the login request with the same lazily created server interface, so
				// onCancel can stop it too.
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
		mThread = new Thread(runnable);
		mThread.start();
	}
}
