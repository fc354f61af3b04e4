/*
 * Screen where a user enters a new email address for their account and sends it to the server,
 * hosted as a child of a ParentTabActivity. A TextWatcher enables the send button once the input
 * passes a first check. On click the address is checked again, and the handler then chooses a
 * path. If the user is logged in, the change request is sent. If auto-login is set, an auto-login
 * is sent instead. Otherwise an error toast is shown and the top screen opens. Each request shows
 * a progress dialog, fills the shared IHighwayDataStore, registers ServerResultReceiver for one
 * action and calls serverRequest with that same action on a worker thread. The reply broadcast
 * closes the dialog, unregisters the receiver and routes on its result code.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * @brief
 * マイルート設定画面(メールアドレス変更設定画面)です。
 * 
 */
public class MyRouteChangeMailAddressActivity extends Activity implements DialogInterface.OnCancelListener {
	
	private static final String TAG = "MyRouteChangeMailAddressActivity";
	/**
	 * Dialog IDs passed to showDialog and removeDialog; onCreateDialog switches on them to build
	 * the matching spinner.
	 */
	private static final int DLG_SEND_PROGRESS = 1; ///< 送信処理ダイアログID
	private static final int DLG_LOGIN_PROGRESS = 2; ///< 自動ログイン処理ダイアログID	
	/**
	 * Set to this in onCreate; every registerReceiver and unregisterReceiver goes through it, so
	 * both calls use the same context.
	 */
	private Context mContext = null;
	private TextView mEmail = null; ///< 現在のメールアドレス
	private EditText mnew_Email = null; ///< メールアドレス
	private Button mSend = null; ///< 送信ボタン
	private ProgressDialog mProgressDlg = null; ///< プログレス
	
	// チェック結果フラグ
	private boolean mEmailOk = false; ///< 真：OK　偽：NG
	/**
	 * Set true in onCreate just before the watcher is attached; the send button needs this flag
	 * and mEmailOk both true.
	 */
	private boolean mCreateOk = false; ///< 真：OK　偽：NG
	
	/**
	 * Captured on the UI thread at click time and read later by the worker thread when it fills
	 * new_email.
	 */
	private String mnew_EmailAddr = null; ///< メールアドレス
	/**
	 * Replaced by a new thread on every send; earlier threads are not joined or tracked.
	 */
	private Thread mThread; ///<  処理用スレッド
	private IHighwayDataStore mDataStore = null; ///< データストアクラス
	private IHighwayServerIf mServerIf = null; ///< サーバ通信クラス
	/**
	 * Non-null means the receiver is registered; every unregister path sets it back to null so a
	 * later path does not unregister it twice.
	 */
	private ServerResultReceiver mServerResultReceiver = null; ///< データ解析結果受け取り用BroadcastReceiver
	/**
	 * Title from the launching intent; rebroadcast on every resume and passed on to the result
	 * screen.
	 */
	private String mTopTitle = null; ///<  親画面のタイトル
	
    /**
     * @brief
     *　メールアドレスのEditTextに入力があったとき、入力を判別し、
     *　送信ボタンの有効/無効を切り替えます
     *　
     */
	private TextWatcher mEmailAddrWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			IHighwayLog.d(TAG, "mEmailAddrWatcher beforeTextChanged");
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			IHighwayLog.d(TAG, "mEmailAddrWatcher onTextChanged");
		}

		// Each edit reruns checkNullEmailAddress on the whole text; for example, clearing the
		// field makes it fail, sets mEmailOk false and disables the button.
		public void afterTextChanged(Editable s) {
			IHighwayLog.d(TAG, "mEmailAddrWatcher afterTextChanged");
			// 入力を判別
			if (IHighwayUtils.checkNullEmailAddress(s.toString())) {
				IHighwayLog.d(TAG, "not null contains");
				mEmailOk = true;
				// Passing the check alone does not enable the button; chackEnableLoginButton must
				// also see mCreateOk.
				if(chackEnableLoginButton()) {
					mSend.setEnabled(true);
				}
			} else {
				IHighwayLog.d(TAG, "null contains");
				mEmailOk = false;
				mSend.setEnabled(false);
			}
		}
	};
	
    /**
     * @brief
     * 送信ボタンがクリックされた際に動作するLintenerです。<br>
     * 入力されたメールアドレスの形式が正しくない場合、エラーで処理を終了します。<br>
     * ログイン中の場合はサーバに問い合わせ、自動ログイン設定の場合は自動ログインを行い、それ以外はエラーとして処理します。
     */
    private View.OnClickListener mSendEmailClickListener = new View.OnClickListener(){
    	
       /**
         * 送信ボタンのクリック時
         * @param v View
         */
        public void onClick(View v) {
        	IHighwayLog.d(TAG, "onClick  mSendEmailClickListener");
        	// Hides the soft keyboard first so the toast or the next screen is not covered.
        	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // テキスト情報を取得
            mnew_EmailAddr = mnew_Email.getText().toString();
            IHighwayLog.d(TAG, "emailAddr = " + mnew_EmailAddr);
            // メールアドレスか判別
            if (IHighwayUtils.checkEmailAddress(mnew_EmailAddr)) {
                IHighwayLog.d(TAG, "@ contains");
		        	//ログイン中の場合
		            if(IHighwayPreferences.isLoginStatus(getParent())){
		            	sendAccountInfoToServer();
		            }
		            else{
		            	//自動ログインの場合
		            	if(IHighwayPreferences.isAutoLoginPrefs(getParent())){
		            		sendAutoLoginSettingToServer();
		            	}
		            	else{
			            	// 結果：NG
			            	Toast.makeText(getParent(), getString(R.string.myroute_mail_address_result_NG), Toast.LENGTH_LONG).show();
	
			            	// Returns to the top screen with CLEAR_TOP and the My Route tab title,
			            	// because neither a session nor auto-login is available.
			            	Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
							((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent);
		            	}
		            }
            } else {
                IHighwayLog.d(TAG, "@ not contains");
                // 入力NGをユーザーに知らせる
                Toast.makeText(getParent(), getString(R.string.myroute_mail_address_input_NG), Toast.LENGTH_LONG).show();
            }
        }
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		
		mContext = this;
		
		//親画面のIntentに設定されているキー名のタイトルを取得
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
        	
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.my_route_change_mail_address);
		
		mDataStore = IHighwayDataStore.getInstance();
		
		// The current address is shown only when the saved value is non-empty; otherwise the
		// layout's own text stays.
		String email = IHighwayPreferences.getLoginEmailAddress(mContext);
		mEmail = (TextView) findViewById(R.id.email);
		if(!TextUtils.isEmpty(email)){
			mEmail.setText(email);
		}
        // Set before the watcher is attached, so the first valid input can enable the button right
        // away.
        mCreateOk = true;
        //新しいメールアドレス入力
        mnew_Email = (EditText) findViewById(R.id.new_email);
        mnew_Email.addTextChangedListener(mEmailAddrWatcher);
        // 送信ボタンの設定
        mSend = (Button)findViewById(R.id.registration_button);
        mSend.setOnClickListener(mSendEmailClickListener);
        // Starts disabled until the watcher sees input that passes its check.
        mSend.setEnabled(false);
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
		//各画面起動時にタグのタイトルを変更する
        //各画面のresumeにブロードキャストを送信される様にする
        Intent broadcastIntent = new Intent();
        // Sent on every resume so the tab host changes its title to mTopTitle whenever this screen
        // comes to the front.
        broadcastIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        broadcastIntent.putExtra("tab_title_change",mTopTitle);
        sendBroadcast( broadcastIntent );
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
		
		// Unregisters a receiver that is still waiting when the screen is destroyed with a request
		// pending.
		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}
	
    /**
     * @brief
     * 送信ボタンを押下可能にするか否かのチェックを行います。<br>
     * メールアドレスのOKと、画面生成のOKの両方で判定を行います。<br>
     * どちらの条件でもOKであれば真を返します。
     * @return 真：押下可　偽：押下不能
     */
	private boolean chackEnableLoginButton() {
		IHighwayLog.d(TAG, "chackEnableLoginButton");
		// True only when both the input check and the creation flag have passed.
		return (mEmailOk && mCreateOk);
	}
    
    /** 
     * @brief
     * 各イベントの際に、ダイアログを表示します。
     * 　
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	// showDialog calls this the first time an ID is used; because removeDialog discards the
    	// dialog, the next showDialog builds a fresh one.
    	IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
    	
    	switch (id) {
            //送信データダウンロード処理
    		case DLG_SEND_PROGRESS:
                // Built on the parent activity; it is cancelable, and canceling it runs this
                // class's onCancel, which stops the request.
                mProgressDlg = new ProgressDialog(getParent());
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDlg.setMessage(getString(R.string.myroute_sending_mail_address));
                mProgressDlg.setCancelable(true);
                mProgressDlg.setOnCancelListener(this);
                return mProgressDlg;
            //自動ログイン処理
    		case DLG_LOGIN_PROGRESS:
                mProgressDlg = new ProgressDialog(getParent());
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
                mProgressDlg.setCancelable(true);
                mProgressDlg.setOnCancelListener(this);
                return mProgressDlg;
            // Unknown IDs are logged and handed to the superclass.
            default:
    			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
    			break;
        }
    	return super.onCreateDialog(id);
    }    
    
	/**
	 * サーバーにユーザアカウント情報を送信します。<br>
	 */
    private void sendAccountInfoToServer() {
    	// The dialog is shown on the UI thread; registration and the request then run on a new
    	// thread.
    	IHighwayLog.d(TAG, "sendAccountInfoToServer");
    	// プログレスを表示
    	showDialog(DLG_SEND_PROGRESS);
    	
        // スレッド生成
        Runnable task = new Runnable() {
        	
            public void run() 
            {
            	IHighwayLog.d(TAG, "run");
            	
            	// Reuses an existing receiver object if one is present, otherwise creates it.
            	if (mServerResultReceiver == null) {
        			mServerResultReceiver = new ServerResultReceiver();
        		}
        		IntentFilter filter = new IntentFilter();
				// The same action string is used for the filter, for serverRequest and for the
				// match in onReceive; registering before the request means a fast reply is still
				// caught.
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_ADDRESS_CHANGE_INFO");
				mContext.registerReceiver(mServerResultReceiver, filter);
    			
				// The request fields are written into the shared singleton before serverRequest is
				// called with the matching action.
				mDataStore.mMyrouteMailAddressChange.rm = "chmadr";
				mDataStore.mMyrouteMailAddressChange.email = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
				mDataStore.mMyrouteMailAddressChange.new_email = mnew_EmailAddr ;
				
				IHighwayLog.d(TAG, "サーバデータ取得開始");

    			// Created lazily and kept in a field so onCancel can cancel the request in flight.
    			if (mServerIf == null) {
    		    	mServerIf = new IHighwayServerIf();
    		    }
    			mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_ADDRESS_CHANGE_INFO");
				
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
            }
        };
        
        mThread = new Thread(task);
        mThread.start();
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // = Interfaces = Interfaces = Interfaces = Interfaces = Interfaces = Interfaces = Interfaces =
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
	/**
     * @brief
     * プログレスダイアログがキャンセルされると、通信処理をキャンセルします。<br>
     * 
     * @param dialog DialogInterface
     */
	public void onCancel(DialogInterface dialog) {
		// Cancels the in-flight request and unregisters the receiver so a late reply is not
		// handled; nulling the field lets the next send register a fresh receiver.
		IHighwayLog.d(TAG, "onCancel");
		if (mServerIf != null) {
			mServerIf.cancelServerRequest();
		}
		if (mServerResultReceiver != null) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}
	
	
	/**
	 * @brief
	 * 自動ログイン情報を設定し、
	 * <br>
	 * マイルートログインを行う。
	 *
	 */
	private void sendAutoLoginSettingToServer() {
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");
		
		// Unlike the change-request path, the login fields are filled on the UI thread before the
		// dialog and thread start.
		mDataStore.mMyrouteLoginInfo.rm = "login";
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent().getParent());

		// プログレスを表示
    	showDialog(DLG_LOGIN_PROGRESS);
		
		Runnable task = new Runnable() {
			public void run() 
		    {
				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
				
				if (mServerResultReceiver == null) {
					mServerResultReceiver = new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				// Auto-login replies arrive on their own action, which selects the second branch
				// in onReceive.
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				mContext.registerReceiver(mServerResultReceiver, filter);
				
				IHighwayLog.d(TAG, "サーバデータ取得開始");

				if (mServerIf == null) {
			    	mServerIf = new IHighwayServerIf();
			    }
				mServerIf.serverRequest(mContext, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				
				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
		    }
		};
		
		mThread = new Thread(task);
		mThread.start();
	}
	
    /**
	 * BroadcastReceiverクラスを継承し、サーバーからの解析結果を受け取ります。<br>
	 * 
	 */
	private class ServerResultReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread and branches on the action the receiver was registered for.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			
        	String message = null;
        	
    		if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_ADDRESS_CHANGE_INFO".equals(intent.getAction())) {
				// The dialog is closed and the receiver unregistered first, so only one reply is
				// handled per request.
				removeDialog(DLG_SEND_PROGRESS);
				if (mServerResultReceiver != null) {
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}
				// A missing extra defaults to 1 and is treated as failure.
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);
				// Code 0 opens the result screen, 1 is failure, 3 is a network error, and 4 clears
				// the login status and returns to the top screen; any other code, for example 2,
				// falls to the internal-error message.
				switch (result){
				//成功
				case 0:
					IHighwayLog.d(TAG, "result success");
					message = getString(R.string.myroute_send_success_msg);
					
					//結果画面へ
	            	Intent resultIntent = new Intent();
	    			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			resultIntent.setClass(getParent(), MyRouteChangeMailAddressResultActivity.class);
	    			resultIntent.putExtra("tab_title_set_name", mTopTitle);
	    			((ParentTabActivity)getParent()).startChildActivity("MyRouteChangeMailAddressResultActivity", resultIntent);
					break;
				//失敗
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					message = getString(R.string.myroute_mail_address_result_NG);
					break;
				//ネットワークエラー
				case 3:
					IHighwayLog.e(TAG, "network fail");
					message = getString(R.string.ihighway_fail_download_network);
					break;
				//ログインをしていないとき
				case 4:
					IHighwayLog.e(TAG, "not login");
					message = getString(R.string.myroute_mail_address_result_NG);
					
					//ログインデータを破棄
					IHighwayPreferences.setLoginStatus(getParent(), false);
					// ログイン画面へ遷移
					Intent mainintent = new Intent(getParent(), MyRouteTopActivity.class);
					mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainintent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity) getParent()).startChildActivity("MyRouteTopActivity", mainintent);	
					break;
				//内部エラー
				default:
					IHighwayLog.e(TAG, "internal error");
					message = getString(R.string.ihighway_fail_download_internal);
					break;
				}
				
				//サーバーからのエラーメッセージが取れていたらメッセージをそのまま使う
				IHighwayLog.d(TAG, "サーバメッセージ = " +  mDataStore.mPostResult.reason);
				// A non-empty server reason replaces the chosen message even on success, and is
				// then reset to "" so a later reply does not show it again.
				if(mDataStore.mPostResult.reason != null && !("".equals(mDataStore.mPostResult.reason))){
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				}
				
				// A toast is shown for every result code, success included.
				Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();
				
			}
    		//自動ログイン処理時
    		else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())) {
    			removeDialog(DLG_LOGIN_PROGRESS);
    			if (mServerResultReceiver != null) {
    				mContext.unregisterReceiver(mServerResultReceiver);
    				mServerResultReceiver = null;
    			}
    			// Defaults to 1 when the extra is missing, which counts as failure below.
    			int result = intent.getIntExtra("server_result", 1);
    			
    			//サーバーからのエラーメッセージが取れていたらメッセージをそのまま使う
    			IHighwayLog.d(TAG, "サーバメッセージ = " +  mDataStore.mPostResult.reason);
    			// The message is chosen before the result is checked, but it is shown only on
    			// failure.
    			if(mDataStore.mPostResult.reason != null && !("".equals(mDataStore.mPostResult.reason))){
    				message = mDataStore.mPostResult.reason;
    				mDataStore.mPostResult.reason = "";
    			}
    			else{
    				message = getString(R.string.myroute_user_login_fail_msg);
    			}
    			
    			// 成功なら、マイルート画面へ遷移。失敗なら、その旨を表示
    			if(result == 0){
    				// On success the login status is set true and MyRouteActivity becomes the
    				// tab's top child; no toast is shown.
    				IHighwayLog.i(TAG, " ログイン成功");
    				IHighwayPreferences.setLoginStatus(getParent(), true);
    				Intent mainintent = new Intent(getParent(), MyRouteActivity.class);
					mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainintent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)getParent()).becomeChildTopActivity("MyRouteActivity", mainintent);
    			} else{
    				//ログイン失敗時はメッセージを出して、ログイン画面に戻す
    				IHighwayLog.i(TAG, " ログイン失敗");
    				// On failure auto-login is turned off, so the next send takes the error path
    				// instead of retrying the login.
    				IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
    				Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();
	                // ログイン画面へ遷移
    				Intent mainintent = new Intent(getParent(), MyRouteTopActivity.class);
					mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainintent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", mainintent);
    			}
			}
		}
	}
	
}
