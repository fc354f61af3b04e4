/*
 * Login screen shown as a child inside a ParentTabActivity. The email and password watchers gate
 * the login button. A click stores the credentials in the shared IHighwayDataStore, shows a
 * cancellable spinner and starts a background thread that registers ServerResultReceiver and fires
 * the server request. The result comes back as a broadcast: success saves the login preferences
 * and either removes a child from the parent or switches to MyRouteActivity, while failure shows a
 * toast. If a login already exists when the screen resumes, it leaves at once; the two text links
 * open MyRouteConfirmDelPassActivity in different modes.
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class MyRouteNotLoginActivity extends Activity implements DialogInterface.OnCancelListener{

	private static final String TAG = "MyRouteNotLoginActivity";
	private Context mContext = null;
	
	private EditText mEmailAddr = null;
	private EditText mPassword = null;
	private CheckBox mAutoLogin = null;
	private Button mLoginButton = null;
	private TextView mDelAccount = null;
	private TextView mForgetPass = null;
	
	/**
	 * Set only by the two text watchers. The login button and auto-login checkbox are enabled only
	 * while both flags are true.
	 */
	private boolean mEmailOk = false;
	private boolean mPasswordOk = false;
	
	/* ログイン進捗ダイアログ */
	public static final int DLG_LOGIN_PROGRESS = 2;
	private ProgressDialog mProgressDlg = null;
	
	private IHighwayDataStore mDataStore = null;
	private Thread mThread = null;
	private IHighwayServerIf mServerIf = null;
	/**
	 * Non-null only while a login attempt is pending. Every path that unregisters it also nulls
	 * it, so onReceive, onCancel and onDestroy never unregister it twice.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	private String mTopTitle = null;
	
	// サーバーからの理由が無い場合に表示するエラーメッセージ。
	private String mResultMsg = null;
	/**
	 * From the "not_login_flag" extra. When true, a successful or existing login closes this
	 * screen rather than opening MyRouteActivity.
	 */
	private Boolean mNotLoginFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		mContext = this;
		
		setContentView(R.layout.my_route_not_login);
		
		mDataStore = IHighwayDataStore.getInstance();
		
		Intent intent = getIntent();
		mTopTitle = intent.getStringExtra("tab_title_set_name");
		mNotLoginFlag = intent.getBooleanExtra("not_login_flag", false);
		String loginEmailAddress = IHighwayPreferences.getLoginEmailAddress(mContext);
		mEmailAddr = (EditText)findViewById(R.id.edit_email);
		// The watcher is attached before the saved address is filled in, so setText runs
		// afterTextChanged and sets mEmailOk for the prefilled value.
		mEmailAddr.addTextChangedListener(mEmailAddrWatcher);
		if(!TextUtils.isEmpty(loginEmailAddress)) {
			mEmailAddr.setText(loginEmailAddress);
		}
		
		mPassword = (EditText)findViewById(R.id.edit_pasword);
		mPassword.addTextChangedListener(mPasswordWatcher);
		// Together with the 6-character minimum in mPasswordWatcher, only passwords of 6 to 32
		// characters can enable login.
		mPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
		
		mLoginButton = (Button)findViewById(R.id.user_login_button);
		mLoginButton.setOnClickListener(mLoginClickListener);
		// Starts disabled; only the watchers turn it on, once both fields pass.
		mLoginButton.setEnabled(false);
		
		mAutoLogin = (CheckBox)findViewById(R.id.auto_login_checkbox);
		mAutoLogin.setChecked(false);
		mAutoLogin.setEnabled(false);
		
		mDelAccount = (TextView)findViewById(R.id.delete_account);
		mDelAccount.setOnClickListener(mDelAccountListener);
		
		mForgetPass = (TextView)findViewById(R.id.forget_password);
		mForgetPass.setOnClickListener(mForgetPassListener);
		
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
		// Undoes the focus removal done in onPause.
		mEmailAddr.setFocusable(true);
		mEmailAddr.setFocusableInTouchMode(true);
		mPassword.setFocusable(true);
		mPassword.setFocusableInTouchMode(true);
		
		// Tells the tab host which title to show, then sends a second broadcast that disables
		// reload while this screen is in front.
		Intent intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);
		
		intent = new Intent();
		intent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		sendBroadcast(intent);
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		IHighwayLog.d(TAG, "onPostResume");
		// Handles a login made elsewhere while this screen was in the back. With mNotLoginFlag the
		// screen just finishes; otherwise MyRouteActivity replaces it as the top child.
		if(IHighwayPreferences.isLoginStatus(this)){
			if(mNotLoginFlag){
				finish();
			} else {
				Intent intent = new Intent(this, MyRouteActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
				((ParentTabActivity)getParent()).becomeChildTopActivity("MyRouteActivity", intent);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
		
		mEmailAddr.setFocusable(false);
		mEmailAddr.setFocusableInTouchMode(false);
		mPassword.setFocusable(false);
		mPassword.setFocusableInTouchMode(false);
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

		// Drops the receiver if a login is still pending when the activity goes away.
		if(mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}

	private View.OnClickListener mLoginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick  mLoginClickListener");
			String emailAddr = mEmailAddr.getText().toString();
			String password = mPassword.getText().toString();
			IHighwayLog.d(TAG, "emailAddr = " + emailAddr);
			
			/* バーチャルキーボードを隠す */
    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			// The full address check runs only here; the watcher's checkNullEmailAddress only
			// decides whether the button is enabled.
			if(IHighwayUtils.checkEmailAddress(emailAddr)){

				showDialog(DLG_LOGIN_PROGRESS);
				
				// serverRequest is given only the context and an action string, not these values,
				// so they must be in the shared data store before sendToServerLoginData runs.
				mDataStore.mMyrouteLoginInfo.rm = "login";
				mDataStore.mMyrouteLoginInfo.userid = emailAddr;
				mDataStore.mMyrouteLoginInfo.password = password;

				sendToServerLoginData(emailAddr, password);
				
				// Saved as soon as the request is sent, before any result, so onCreate prefills it
				// next time even if the login fails.
				IHighwayPreferences.setLoginEmailAddress(mContext, emailAddr);
				
			} else {
				IHighwayLog.d(TAG, "@ not contains");
				Toast.makeText(getParent(), getString(R.string.myroute_mail_address_input_NG), Toast.LENGTH_LONG).show();
				// @が無い場合のエラー処理
			}
		}
	};
	
    private TextWatcher mEmailAddrWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "mEmailAddrWatcher beforeTextChanged");
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			IHighwayLog.d(TAG, "mEmailAddrWatcher onTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "mEmailAddrWatcher afterTextChanged");
			// A pass enables the controls only if the password is also valid. A fail disables them
			// at once, whatever the password state.
			if(IHighwayUtils.checkNullEmailAddress(s.toString())) {
				IHighwayLog.d(TAG, "not null contains");
				mEmailOk = true;
				if(chackEnableLoginButton()) {
					mLoginButton.setEnabled(true);
					mAutoLogin.setEnabled(true);
				}
			} else {
				IHighwayLog.d(TAG, "null contains");
				mEmailOk = false;
				mLoginButton.setEnabled(false);
				mAutoLogin.setEnabled(false);
			}
			
		}
    };
    
    private TextWatcher mPasswordWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "mPasswordWatcher beforeTextChanged");
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			IHighwayLog.d(TAG, "mPasswordWatcher onTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "mPasswordWatcher afterTextChanged");
			// For example, "abc12" (5 characters) disables login, and "abc123" (6) enables it if
			// the email check also passes.
			if(s.length() >= 6) {
				IHighwayLog.d(TAG, "over 6 length");
				mPasswordOk = true;
				if(chackEnableLoginButton()) {
					mLoginButton.setEnabled(true);
					mAutoLogin.setEnabled(true);
				}
			} else {
				IHighwayLog.d(TAG, "under 6 length");
				mPasswordOk = false;
				mLoginButton.setEnabled(false);
				mAutoLogin.setEnabled(false);
			}
			
		}
    };
    
    private View.OnClickListener mDelAccountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mDelAccountListener");

			/* バーチャルキーボードを隠す */
    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			Intent intent = new Intent();
			intent.setClass(getParent(), MyRouteConfirmDelPassActivity.class);
			// Mode 1 goes with the delete-account title; the forgot-password link sends 2 with the
			// password-change title.
			intent.putExtra("myroute_confirm_from", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_del_account));
			((ParentTabActivity)getParent()).startChildActivity("MyRouteConfirmDelPassActivity", intent);
			
		}
	
    };
    
    private View.OnClickListener mForgetPassListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick mForgetPassListener");

			/* バーチャルキーボードを隠す */
    		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    		
			Intent intent = new Intent();
			intent.setClass(getParent(), MyRouteConfirmDelPassActivity.class);
			intent.putExtra("myroute_confirm_from", 2);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_pass_change));
			((ParentTabActivity)getParent()).startChildActivity("MyRouteConfirmDelPassActivity", intent);
			
		}
	
    };
    
	/**
	 * Only the tag "MyRouteActivity" is handed to the parent; for any other tag the intent is
	 * built but never used.
	 */
	private void startNextActivity(Class<?> next, String tagName, String tabTopTitle) {
		IHighwayLog.d(TAG, "startNextActivity");

		Intent intent = new Intent();
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(getParent(), next);
		intent.putExtra("tab_title_set_name", tabTopTitle);
		if(tagName.equals("MyRouteActivity")) {
			((ParentTabActivity)getParent()).becomeChildTopActivity(tagName, intent);
		}
	}
	
	private boolean chackEnableLoginButton() {
		IHighwayLog.d(TAG, "chackEnableLoginButton");
		
		return (mEmailOk && mPasswordOk);
	}
	
	private void sendToServerLoginData(final String emailAddr, final String password) {
		IHighwayLog.d(TAG, "downLoadServerData");

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				IHighwayLog.d(TAG, "run");
				// The receiver is registered before the request starts, so a listener exists
				// before the result broadcast can be sent.
				if(mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN");
				
				mContext.registerReceiver(mServerResultReceiver, intentFilter);
				
				/* ダウンロード開始 */
				IHighwayLog.d(TAG, "サーバデータ取得開始");
				if(mServerIf == null) {
					mServerIf = new IHighwayServerIf();
				}
				
				mServerIf.serverRequest(mContext, 
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN");
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};
		
		// Runs off the UI thread; the reference is only kept, and nothing joins or interrupts it.
		mThread = new Thread(runnable);
		mThread.start();
		
	}
	
	/**
	 * ダイアログ生成要求を受けた際に呼ばれる。
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n"
				+ "id = " + id);
		switch( id ){
		case DLG_LOGIN_PROGRESS:
			// Built on the parent's context because this activity is embedded in the tab host.
			// Cancelling it calls onCancel below.
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;

		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			return super.onCreateDialog(id);
		}
	}
	
	/**
	 * ダイアログキャンセル時は呼ばれる。
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");
		
		/* ダウンロード中断 */
		if(mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		
		if(mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
		
	}
	
	/**
	 * サーバーとの通信が終わった際に飛ぶブロードキャストをキャッチするためのクラス
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent receive) {
			IHighwayLog.d(TAG, "onReceive");
			String receiveAction = receive.getAction();
			IHighwayLog.d(TAG, "action = " + receiveAction);
			
			if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN".equals(receiveAction)) {
				// removeDialog, not dismiss, so the next showDialog rebuilds the spinner through
				// onCreateDialog.
				removeDialog(DLG_LOGIN_PROGRESS);
				if(mServerResultReceiver != null) {
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				
				// Codes: 0 success, 1 login failure, 3 network failure, anything else internal
				// error. A missing extra defaults to 1 and is handled as a login failure.
				int result = receive.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				switch(result) {
				
				case 0:
					// Saves the auto-login choice, the logged-in status and the typed password;
					// onPostResume checks that status later.
					boolean autoLogin = mAutoLogin.isChecked();
					IHighwayPreferences.setAutoLoginPrefs(mContext, autoLogin);
					IHighwayPreferences.setLoginStatus(mContext, true);
					IHighwayPreferences.setLoginPassword(mContext, mPassword.getText().toString());
					if(mNotLoginFlag){
						((ParentTabActivity)getParent()).deleteChildActivity(2);
					} else {
						setContentView(R.layout.my_route_not_login);
						startNextActivity(MyRouteActivity.class, "MyRouteActivity",
								getString(R.string.tab_top_title_myroute_list));
					}
					break;
					
				case 3:
					IHighwayLog.e(TAG, "network fail");
					mResultMsg = getString(R.string.ihighway_fail_download_network);
					break;
					
				case 1:
					IHighwayLog.e(TAG, "login fail");
					mResultMsg = getString(R.string.myroute_user_login_fail_msg);
					break;
					
				default:
					IHighwayLog.e(TAG, "internal error");
					mResultMsg = getString(R.string.ihighway_fail_download_internal);
					break;

				}
				
				// The server's reason takes precedence over mResultMsg and is cleared after use,
				// so a later failure without a reason does not repeat it. For example, result 3
				// with an empty reason shows the network message.
				if(result != 0)
				{
					IHighwayLog.d(TAG, "サーバメッセージ = " + mDataStore.mPostResult.reason);
					String ErrMsg = mResultMsg;
					if(mDataStore.mPostResult.reason != null &&	!"".equals(mDataStore.mPostResult.reason))
					{
						ErrMsg = mDataStore.mPostResult.reason;
						mDataStore.mPostResult.reason = "";
					}
					Toast.makeText(getParent(), ErrMsg,
							Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}

}
