/*
 * Runs one of two account actions on the user's stored routes: changing the mail receive setting,
 * or deleting every stored route. Which section is shown depends on the "list_select" extra. A
 * confirm dialog leads to a server request that runs on a worker thread through IHighwayServerIf.
 * Parameters are passed in the IHighwayDataStore singleton, and the result comes back as a
 * broadcast handled by ServerResultReceiver. When the user is not logged in, the chosen action is
 * remembered in mReceiveMail or mAllDeleteMyRoute. It then runs after an automatic login succeeds,
 * or from onResume once login status becomes true.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * Implements OnCancelListener so that cancelling the login progress dialog can abort the running
 * request and drop the receiver registration.
 */
public class MyRouteChangeMailSetActivity extends Activity implements DialogInterface.OnCancelListener {
	private static final String TAG = "MyRouteChangeMailSetActivity";

	// ローカル定数
	private static final int DLG_CONFIRM_MAIL_SETTING = 1;	// メール受信設定確認
	private static final int DLG_CONFIRM_DELETE_ALL = 2;	// 全マイルート削除確認
	private static final int DLG_PROGRESS_MAIL_SETTING = 3;	// メール受信設定処理中
	private static final int DLG_PROGRESS_DELETE_ALL = 4;	// 全マイルート削除処理中
	/**
	 * Dialog ids used with showDialog, removeDialog and the switch statements in onCreateDialog
	 * and onPrepareDialog; each id must stay distinct.
	 */
	private static final int DLG_LOGIN_PROGRESS = 6;		// ログイン処理中

	// インスタンス変数
	private Context mContext = null;
	private RadioGroup mRecvMail = null;
	/**
	 * Holds the currently checked radio button; its label is inserted into the confirm dialog
	 * message.
	 */
	private RadioButton mSelectMail = null;
	private Button mMailRegist = null;
	private Button mDeleteAll = null;
	/**
	 * Confirm dialogs kept after creation; the activity's dialog cache reuses them until
	 * removeDialog is called for their id.
	 */
	private AlertDialog mAlertDlgML = null;
	private AlertDialog mAlertDlgDL = null;
	/**
	 * Shared by all three progress dialogs; each creation overwrites it with the newest one.
	 */
	private ProgressDialog mProgressDlg = null;
	private IHighwayDataStore mDataStore = null;
	/**
	 * Each request starts a fresh thread and keeps it in one of these fields: mail setting, delete
	 * all, or automatic login.
	 */
	private Thread mThreadML = null;
	private Thread mThreadDL = null;
	private Thread mThread = null;
	/**
	 * Created lazily on a worker thread and then reused; onCancel calls cancelServerRequest on it.
	 */
	private IHighwayServerIf mServerIf = null;
	/**
	 * A single receiver instance serves every request. It is created lazily and registered with
	 * one action per request. It is unregistered and set to null when a result arrives, on cancel
	 * and in onDestroy, so the null check tells whether a registration is still live.
	 */
	private ServerResultReceiver mServerResultReceiver = null;
	/**
	 * Set only by the group listener; sendMyrouteMailSetting sends "pc" when it equals
	 * radio_recv_mail and "none" for any other value, including the initial 0.
	 */
	private int mCheckedId = 0;
	private String mResultMsg = null;
	/**
	 * Tab title read from the starting intent and broadcast again on every onResume.
	 */
	private String mTopTitle = null;
	private TextView myroute_change_mail_title = null;
	private TextView myroute_mail_recv_setting_title = null;
	private TextView myroute_mail_recv_setting_info = null;
	private TextView myroute_all_delete_title = null;
	private TextView myroute_delete_all_myroute_title = null;
	/**
	 * True while a confirmed action waits for login. It is set before the login check, cleared
	 * after a direct send and cleared at the end of onResume.
	 */
	private Boolean mNotLoginFlag = false;
	private Boolean mAllDeleteMyRoute = false;	// 全マイルート削除処理
	private Boolean mReceiveMail = false;		// メール受信設定処理
	/**
	 * Last id passed to onCreateDialog; onCancel removes the login dialog only when this equals
	 * DLG_LOGIN_PROGRESS.
	 */
	private int mDialogId = -1;

	// メール受信設定ラジオボタン選択リスナ
	private RadioGroup.OnCheckedChangeListener mRecvMailListener = new RadioGroup.OnCheckedChangeListener(){
		// Keeps both the view and its id, because the view gives the label for the dialog text and
		// the id decides the sent flag.
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			IHighwayLog.d(TAG, "onCheckedChanged  mRecvMailListener");
			mSelectMail = (RadioButton)findViewById(checkedId);
			IHighwayLog.d(TAG, "id = " + checkedId);
			mCheckedId = checkedId;
		}
	};

	// メール受信設定ボタンクリックリスナ
	private View.OnClickListener mMailRegisterListener = new View.OnClickListener(){
		// Only asks for confirmation; the request itself starts from mMailSettingClickListener.
		public void onClick(View view) {
			IHighwayLog.d(TAG, "onClick mMailRegisterListener");

			// 確認ダイアログ表示
			showDialog(DLG_CONFIRM_MAIL_SETTING);
		}
	};

	// 全マイルート削除ボタンクリックリスナ
	private View.OnClickListener mDeleteAllListener = new View.OnClickListener(){
		public void onClick(View view) {
			IHighwayLog.d(TAG, "onClick mDeleteAllListener");

			// 確認ダイアログ表示
			showDialog(DLG_CONFIRM_DELETE_ALL);
		}
	};

	// メール受信設定ダイアログのクリックリスナ
	private DialogInterface.OnClickListener mMailSettingClickListener
			= new DialogInterface.OnClickListener() {
		// On OK, one of three paths is taken: send now if logged in, log in automatically first if
		// allowed, or return to the route top screen.
		public void onClick(DialogInterface dialog, int which) {
			IHighwayLog.d(TAG, "MailSetting onClick OK");
			IHighwayLog.d(TAG, " dialog = " + dialog);
			IHighwayLog.d(TAG, " which  = " + which);

			// ボタン種別を判定
			switch(which) {
			// OKボタンの場合
			case DialogInterface.BUTTON_POSITIVE:
				IHighwayLog.d(TAG, " OK Clicked.");
				// Marked pending first, then cleared straight after a direct send, so only the
				// not-logged-in paths leave it true.
				mNotLoginFlag = true;
				// Uses the parent tab activity as the context, as the other preference and dialog
				// calls here do.
				if (IHighwayPreferences.isLoginStatus(getParent())) {
					// ログイン済み
					sendMyrouteMailSetting();
					mNotLoginFlag = false;
				} else {
					// Records the pending mail setting so that the login result handler or
					// onResume can send it later.
					mReceiveMail = true;
					// ログインしていない場合
					// 自動ログインされる場合
					if (IHighwayPreferences.isAutoLoginPrefs(getParent())) {
						// 自動ログインのパラメータ設定
						sendAutoLoginSettingToServer();
					} else {
						// 自動ログインされない場合
						Toast.makeText(getParent(),
								getString(R.string.myroute_result_fail_mail_set_msg),
								Toast.LENGTH_LONG).show();
						/* マイルートのメイン画面へ遷移 */
						Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
						// The not_login_flag extra tells MyRouteTopActivity that login is needed;
						// this activity keeps its pending flags for when it is resumed.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
						intent.putExtra("not_login_flag", true);
						((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent);
					}
				}
				break;
			// Cancelボタンの場合
			case DialogInterface.BUTTON_NEGATIVE:
			// Cancel and any other button only log; no state changes.
			default:
				IHighwayLog.d(TAG, " NO Clicked.");
				break;
			}
		}
	};

	// 全マイルート削除ダイアログのクリックリスナ
	private DialogInterface.OnClickListener mDeleteAllClickListener
			= new DialogInterface.OnClickListener() {
		// Same three-way flow as the mail setting listener, but for deleting all routes.
		public void onClick(DialogInterface dialog, int which) {
			IHighwayLog.d(TAG, "DeleteAll onClick OK");
			IHighwayLog.d(TAG, " dialog = " + dialog);
			IHighwayLog.d(TAG, " which  = " + which);

			// ボタン種別を判定
			switch(which) {
			// OKボタンの場合
			case DialogInterface.BUTTON_POSITIVE:
				IHighwayLog.d(TAG, " OK Clicked.");
				mNotLoginFlag = true;
				if (IHighwayPreferences.isLoginStatus(getParent())) {
					// ログイン済み
					sendDeleteAllMyroute();
					mNotLoginFlag = false;
				} else {
					// Records the pending delete so that it can run after login.
					mAllDeleteMyRoute = true;
					// ログインしていない場合
					// 自動ログインされる場合
					if (IHighwayPreferences.isAutoLoginPrefs(getParent())) {
						// 自動ログインのパラメータ設定
						sendAutoLoginSettingToServer();
					} else {
						// 自動ログインされない場合
						Toast.makeText(getParent(),
								getString(R.string.myroute_result_fail_delete_all_msg),
								Toast.LENGTH_LONG).show();
						/* マイルートのメイン画面へ遷移 */
						Intent intent = new Intent(getParent(), MyRouteTopActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
						intent.putExtra("not_login_flag", true);
						((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", intent);
					}
				}
				break;
			// Cancelボタンの場合
			case DialogInterface.BUTTON_NEGATIVE:
			default:
				IHighwayLog.d(TAG, " NO Clicked.");
				break;
			}
		}
	};

	/*
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");

		mContext = this;
		// Can be null if the starting intent has no title; that value is broadcast unchanged in
		// onResume.
		mTopTitle = getIntent().getStringExtra("tab_title_set_name");
		// レイアウト設定
		setContentView(R.layout.my_route_change_mail_set);

		mDataStore = IHighwayDataStore.getInstance();
		mRecvMail = (RadioGroup)findViewById(R.id.myroute_change_mail_radiogroup);
		mRecvMail.setOnCheckedChangeListener(mRecvMailListener);
		mSelectMail = (RadioButton)findViewById(R.id.radio_recv_mail);
		// Default selection, made after the group listener is attached.
		mSelectMail.setChecked(true);
		mMailRegist = (Button)findViewById(R.id.register_recv_mail_button);
		mMailRegist.setOnClickListener(mMailRegisterListener);
		mDeleteAll = (Button)findViewById(R.id.all_delete_button);
		mDeleteAll.setOnClickListener(mDeleteAllListener);
		myroute_change_mail_title = ((TextView)findViewById(R.id.myroute_change_mail_title));
		myroute_mail_recv_setting_title = ((TextView)findViewById(R.id.myroute_mail_recv_setting_title));
		myroute_mail_recv_setting_info = ((TextView)findViewById(R.id.myroute_mail_recv_setting_info));
		myroute_all_delete_title = ((TextView)findViewById(R.id.myroute_all_delete_title));
		myroute_delete_all_myroute_title = ((TextView)findViewById(R.id.myroute_delete_all_myroute_title));
		// メール受信設定／全マイルート削除アクティビティーの表示判定
		if(getIntent().getIntExtra("list_select", 0) == 0){
			// アクティビティー表示：メール受信設定
			mDeleteAll.setVisibility(View.GONE);
			// This branch covers "list_select" being 0 or absent; the delete-all controls are
			// hidden.
			myroute_all_delete_title.setVisibility(View.GONE);
			myroute_delete_all_myroute_title.setVisibility(View.GONE);
		}
		else{
			// アクティビティー表示：全マイルート削除
			mRecvMail.setVisibility(View.GONE);
			// Any nonzero "list_select" shows only the delete-all section, so every mail setting
			// control is hidden.
			mSelectMail.setVisibility(View.GONE);
			mMailRegist.setVisibility(View.GONE);
			myroute_change_mail_title.setVisibility(View.GONE);
			myroute_mail_recv_setting_title.setVisibility(View.GONE);
			myroute_mail_recv_setting_info.setVisibility(View.GONE);
		}
	}

	/*
	 * onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();

		IHighwayLog.d(TAG, "onStart");
		return;
	}

	/*
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");

		// タイトル変更通知設定
		Intent intent = new Intent();
		// Asks the hosting tab screen to show this activity's title each time it comes to the
		// front.
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		intent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(intent);

		// ログイン済みか判断
		if (IHighwayPreferences.isLoginStatus(this)
				&& mNotLoginFlag) {
			// ログイン済みの場合、メール受信設定の処理実行
			if (mReceiveMail) {
				// フラグリセット
				mReceiveMail = false;
				// メール受信設定の処理実行
				sendMyrouteMailSetting();
			// ログイン済みの場合、全マイルート削除の処理実行
			} else if (mAllDeleteMyRoute) {
				// フラグリセット
				mAllDeleteMyRoute = false;
				// 全マイルート削除の処理実行
				sendDeleteAllMyroute();
			}
		}
		// The pending action runs above only when login status is now true and mNotLoginFlag was
		// set. An example is a user who logged in on the route top screen after a code 4 result.
		// Clearing the flag here means a later resume does not repeat the action.
		mNotLoginFlag = false;
		return;
	}

	/*
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
		return;
	}

	/*
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");

		return;
	}

	/*
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");

	    // レシーバクラスの登録解除
	    if (mServerResultReceiver != null) {
			// The receiver can still be registered if a request is in flight when the activity is
			// destroyed.
			mContext.unregisterReceiver(mServerResultReceiver);
	    	mServerResultReceiver = null;
	    }
	    return;
	}

	/*
	 * onCreateDialog
	 *
	 * ダイアログを生成
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n"
						+ " id = " + id);

		// ダイアログを構築
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		// onCreateDialog runs only the first time an id is shown, or again after removeDialog, so
		// this holds the most recently created dialog.
		mDialogId = id;
		// ダイアログ表示種別を判定
		switch(id) {
		// メール受信設定確認ダイアログの場合
		case DLG_CONFIRM_MAIL_SETTING:
			// ダイアログを構築
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.myroute_confirm_setting_title);
			// The label here is fixed when the dialog is created; onPrepareDialog rebuilds the
			// message for later showings.
			builder.setMessage(getString(R.string.myroute_confirm_setting_msg,
					mSelectMail.getText().toString()));
			// Cancelボタンの設定
			builder.setNegativeButton(
					R.string.ihighway_cancel, mMailSettingClickListener);
			// OKボタンの設定
			builder.setPositiveButton(
					R.string.ihighway_ok, mMailSettingClickListener);
			mAlertDlgML = builder.create();
			return mAlertDlgML;
		// 全マイルート削除確認ダイアログの場合
		case DLG_CONFIRM_DELETE_ALL:
			// ダイアログを構築
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.myroute_delete_all_title);
			builder.setMessage(R.string.myroute_delete_all_msg);
			// Cancelボタンの設定
			builder.setNegativeButton(
					R.string.ihighway_cancel, mDeleteAllClickListener);
			// OKボタンの設定
			builder.setPositiveButton(
					R.string.ihighway_ok, mDeleteAllClickListener);
			mAlertDlgDL = builder.create();
			return mAlertDlgDL;
		// メール受信設定中ダイアログの場合
		case DLG_PROGRESS_MAIL_SETTING:
			// Progress dialogs are closed with removeDialog in onReceive, so each request creates
			// a new one.
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_sending_mail_set_msg));
			return mProgressDlg;
		// 全マイルート削除中ダイアログの場合
		case DLG_PROGRESS_DELETE_ALL:
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_sending_delete_all_msg));
			return mProgressDlg;
		// ログイン中ダイアログの場合
		case DLG_LOGIN_PROGRESS:
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
			// Only the login progress dialog gets this cancel listener; cancelling it runs
			// onCancel.
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}

		// Unknown ids are logged and passed to the base class.
		return super.onCreateDialog(id);
	}

	/*
	 * onPrepareDialog
	 *
	 * ダイアログの表示直前に呼ばれる
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// ダイアログ表示種別を判定
		switch(id) {
		// メール受信設定確認ダイアログの場合
		case DLG_CONFIRM_MAIL_SETTING:
			// Runs before every showing of the cached dialog, so the message tracks the radio
			// button selected now.
			String str = getString(R.string.myroute_confirm_setting_msg,
									mSelectMail.getText().toString());
			((AlertDialog)dialog).setMessage(str);
			break;
		default:
			break;
		}

		return;
	}

	/*
	 * sendMyrouteMailSetting
	 *
	 * メール受信設定サーバーデータ取得処理
	 */
	private void sendMyrouteMailSetting() {
		IHighwayLog.d(TAG, "sendMyrouteMailSetting");

		// The progress dialog is shown on the UI thread before the worker starts; onReceive
		// removes it.
		showDialog(DLG_PROGRESS_MAIL_SETTING);

		Runnable runnable = new Runnable() {
			public void run() {
				IHighwayLog.d(TAG, "run");
				if(mServerResultReceiver==null){
				    mServerResultReceiver
				    	= new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_MAIL_CHANGE_INFO");
				// Registering before the request starts means the result broadcast for this action
				// cannot arrive before the receiver is listening.
				mContext.registerReceiver(mServerResultReceiver, filter);

				// 送信パラメータ設定
				mDataStore.mMyrouteMailChange.email = IHighwayPreferences.getLoginEmailAddress(mContext);
				if (mCheckedId == R.id.radio_recv_mail) {
					mDataStore.mMyrouteMailChange.mlsendflg = "pc"; }
				else {
					mDataStore.mMyrouteMailChange.mlsendflg = "none"; }

				// サーバーデータ取得開始
				IHighwayLog.d(TAG, "サーバーデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf(); }
				// The action string names both the request and the broadcast that carries its
				// result back to ServerResultReceiver.
				mServerIf.serverRequest(mContext,
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_MAIL_CHANGE_INFO");
				// サーバーデータ取得受付完了
				IHighwayLog.d(TAG, "サーバーデータ取得受付完了");
			}
		};
		// スレッドを起動
		mThreadML = new Thread(runnable);
		mThreadML.start();
	}

	/*
	 * sendDeleteAllMyroute
	 *
	 * すべてのマイルート削除サーバーデータ取得処理
	 */
	private void sendDeleteAllMyroute() {
		IHighwayLog.d(TAG, "sendDeleteAllMyroute");

		showDialog(DLG_PROGRESS_DELETE_ALL);

		// 送信パラメータ設定
		mDataStore.mMyrouteDelete.regtime = null;
		// Parameters are set on the calling thread before the worker starts: no regtime and count
		// "all".
		mDataStore.mMyrouteDelete.count = "all";

		Runnable runnable = new Runnable() {
			public void run() {
				IHighwayLog.d(TAG, "run");
				if(mServerResultReceiver==null){
				    mServerResultReceiver
				    	= new ServerResultReceiver();
				}
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO");
				mContext.registerReceiver(mServerResultReceiver, filter);

				// サーバーデータ取得開始
				IHighwayLog.d(TAG, "サーバーデータ取得開始");
				if (mServerIf == null) {
					mServerIf = new IHighwayServerIf(); }
				mServerIf.serverRequest(mContext,
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO");
				// サーバーデータ取得受付完了
				IHighwayLog.d(TAG, "サーバーデータ取得受付完了");
			}
		};
		// スレッドを起動
		mThreadDL = new Thread(runnable);
		mThreadDL.start();
	}

	/*
	 * onCancel
	 *
	 * Cancelされた場合に呼ばれる
	 */
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");

		// リクエストをキャンセル
		if (mServerIf != null) {
			// Stops the running request, whichever action it belongs to.
			mServerIf.cancelServerRequest(); }

		// レシーバクラスの登録解除
	    if (mServerResultReceiver != null) {
			// Unregistering means a result that arrives late is not handled after the user
			// cancelled.
			mContext.unregisterReceiver(mServerResultReceiver);
	    	mServerResultReceiver = null;
	    }

		// ダイアログ表示種別を判定
		switch(mDialogId) {
		case DLG_LOGIN_PROGRESS:
			// Removing rather than dismissing makes the next showDialog build a fresh dialog.
			removeDialog(DLG_LOGIN_PROGRESS);
			break;
		default:
			break;
		}

		return;
	}

	/*
	 * sendAutoLoginSettingToServer
	 *
	 *  自動ログイン時のパラメータ設定
	 *  自動ログインサーバーデータ取得処理
	 */
	private void sendAutoLoginSettingToServer() {
		IHighwayLog.d(TAG, "sendAutoLoginSettingToServer");

		// Login parameters come from the stored address and password read through the parent's
		// parent context.
		mDataStore.mMyrouteLoginInfo.rm = "login";
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(getParent().getParent());
		
		// This dialog is cancelable; onCancel aborts the login request.
		showDialog(DLG_LOGIN_PROGRESS);
		
		Runnable runnable = new Runnable(){
			public void run() {
				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
				 if(mServerResultReceiver==null){
					 mServerResultReceiver
					    = new ServerResultReceiver();
				 }
				 IntentFilter filter = new IntentFilter();
				 filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				 mContext.registerReceiver(mServerResultReceiver, filter);
				 // サーバーデータ取得開始
				 IHighwayLog.d(TAG, "サーバーデータ取得開始");
				 if (mServerIf == null) {
					 mServerIf = new IHighwayServerIf(); }
				 mServerIf.serverRequest(mContext,
						 "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
				 // サーバーデータ取得受付完了
				 IHighwayLog.d(TAG, "サーバーデータ取得受付完了");
			}
		};
		mThread = new Thread(runnable);
		mThread.start();
		
		return;
	}

	/*
	 * ServerResultReceiver
	 *
	 * サーバーからの結果受信用レシーバクラス
	 */
	private class ServerResultReceiver
								extends BroadcastReceiver {
		/*
		 * onReceive
		 *
		 * サーバーからの結果を受信し、通知
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action: mail setting result, delete-all result or automatic login
			// result.
			IHighwayLog.d(TAG, "onReceive");

			/* メール受信設定 */
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_MAIL_CHANGE_INFO"
					.equals(intent.getAction())) {
				IHighwayLog.d(TAG,"action = " + intent.getAction());

				// Removing the progress dialog also clears its cache entry, so the next request
				// creates a new one.
				removeDialog(DLG_PROGRESS_MAIL_SETTING);

			    // レシーバクラスの登録解除
			    if (mServerResultReceiver != null) {
					// Each request registers the receiver once, so it is unregistered here before
					// the result is handled.
					mContext.unregisterReceiver(mServerResultReceiver);
			    	mServerResultReceiver = null;
			    }

				// A missing "server_result" extra defaults to 1 and shows the generic failure
				// message.
				int errorCode = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + errorCode);
				switch(errorCode) {
				// 取得成功
				case 0:
					// On success the activity finishes; the toast below still shows, using
					// mContext.
					mResultMsg = getString(R.string.myroute_result_mail_set_msg);
					/* アクティビティー非表示 */
					finish();
					break;
				// 取得失敗
				case 1:
					mResultMsg = getString(R.string.myroute_result_fail_mail_set_msg);
					break;
				// 取得失敗：通信不良
				case 3:
					mResultMsg = getString(R.string.ihighway_fail_download_network);
					break;
				// 取得失敗：ログイン失敗(未ログインの場合)
				case 4:
					// ログインしていない
					IHighwayLog.e(TAG, "not login");
					// Code 4 means the session is not logged in. The flags below make the action
					// wait again: after the user logs in on the top screen and this activity
					// resumes, onResume sends the mail setting once.
					mResultMsg = getString(R.string.myroute_result_fail_mail_set_msg);
					// 未ログインフラグセット
					mNotLoginFlag = true;
					// ログイン済みフラグをOFF
					IHighwayPreferences.setLoginStatus(getParent(), false);
					// メール受信設定フラグをON
					mReceiveMail = true;
					/* マイルートのメイン画面へ遷移 */
					Intent myroute_intent = new Intent(getParent(), MyRouteTopActivity.class);
					myroute_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myroute_intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					myroute_intent.putExtra("not_login_flag", true);
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", myroute_intent);
					break;
				// その他のエラーコード（通信以外のエラー）
				default:
					// Any code other than 0, 1, 3 or 4, for example 2, shows the internal-failure
					// message.
					mResultMsg = getString(R.string.ihighway_fail_download_internal);
					break;
				}

				// 結果メッセージ表示
				Toast.makeText(mContext,mResultMsg,Toast.LENGTH_LONG).show();
			/* マイルート全削除 */
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO"
					.equals(intent.getAction())) {
				IHighwayLog.d(TAG,"action = " + intent.getAction());

				removeDialog(DLG_PROGRESS_DELETE_ALL);

			    // レシーバクラスの登録解除
			    if (mServerResultReceiver != null) {
					mContext.unregisterReceiver(mServerResultReceiver);
			    	mServerResultReceiver = null;
			    }

				int errorCode = intent.getIntExtra("server_result", 1);
				switch(errorCode) {
				// 取得成功
				case 0:
					// データ更新日フラグを設定
					IHighwayUtils.setUpdateMyrouteListFlag(true);

					// マイルート情報クリアする
					mDataStore.mIsMyroute = false;
					// Clears every cached route list so that other screens do not show the deleted
					// routes.
					mDataStore.mMyrouteInfo.clear();
					mDataStore.mIcMyrouteInfo.clear();
					mDataStore.mMyrouteTollList.clear();
					mDataStore.mMyrouteJarticTimeList.clear();
					mDataStore.mMyrouteInfoList.clear();
					mDataStore.mMyrouteRegistTimeList.clear();
					mDataStore.mMyrouteUpdateTimeList.clear();
					mDataStore.mMyrouteUpdate = null;

					mResultMsg = getString(R.string.myroute_result_delete_all_msg);
					/* アクティビティー非表示 */
					finish();
					break;
				// 取得失敗
				case 1:
					mResultMsg = getString(R.string.myroute_result_fail_delete_all_msg);
					break;
				// 取得失敗：通信不良
				case 3:
					mResultMsg = getString(R.string.ihighway_fail_download_network);
					break;
				// 取得失敗：ログイン失敗(未ログインの場合)
				case 4:
					// ログインしていない
					IHighwayLog.e(TAG, "not login");
					// Same as the mail case: the delete stays pending and onResume sends it after
					// a login.
					mResultMsg = getString(R.string.myroute_result_fail_delete_all_msg);
					// 未ログインフラグセット
					mNotLoginFlag = true;
					// ログイン済みフラグをOFF
					IHighwayPreferences.setLoginStatus(getParent(), false);
					// 全マイルート削除フラグをON
					mAllDeleteMyRoute = true;
					/* マイルートのメイン画面へ遷移 */
					Intent myroute_intent = new Intent(getParent(), MyRouteTopActivity.class);
					myroute_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myroute_intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					myroute_intent.putExtra("not_login_flag", true);
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", myroute_intent);
					break;
				// その他のエラーコード（通信以外のエラー）
				default:
					mResultMsg = getString(R.string.ihighway_fail_download_internal);
					break;
				}

				IHighwayLog.d(TAG, "サーバメッセージ = "+ mDataStore.mPostResult.reason);
				String message = null;
				// A non-empty server reason takes priority over the local message; it is then set
				// to "" so it is not shown again by a later result.
				if((mDataStore.mPostResult.reason != null) && (!"".equals(mDataStore.mPostResult.reason))) {
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = ""; }
				else {
					message = mResultMsg; }
				// Unlike the mail branch, the toast uses the parent context.
				Toast.makeText(getParent(),message,Toast.LENGTH_LONG).show();
			/* 自動ログイン */
			} else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN"
					.equals(intent.getAction())) {
				// ログイン中プログレスダイアログをキャンセル
				removeDialog(DLG_LOGIN_PROGRESS);

			    // レシーバクラスの登録解除
			    if (mServerResultReceiver != null) {
					mContext.unregisterReceiver(mServerResultReceiver);
			    	mServerResultReceiver = null;
			    }

			    // サーバー結果を判定
				int errorCode = intent.getIntExtra("server_result", 1);
				// ログイン成功の場合
				if (errorCode == 0) {
					// After login succeeds, the pending action is sent. Mail setting is checked
					// first, and at most one action is sent per login.
					IHighwayLog.i(TAG, " ログイン成功");
					// ログイン済み状態をtrue
					IHighwayPreferences.setLoginStatus(getParent(), true);
					// ログイン済みのため未ログインフラグをリセット
					mNotLoginFlag = false;
					// メール受信設定を受けている場合、メール受信設定送信処理
					if (mReceiveMail) {
						// メール受信設定フラグをリセット
						mReceiveMail = false;
						// メール受信設定処理
						sendMyrouteMailSetting();
					// 全マイルート削除要求を受けている場合、全マイルート削除送信処理
					} else if (mAllDeleteMyRoute) {
						// 全マイルート削除フラグをリセット
						mAllDeleteMyRoute = false;
						// 全マイルート削除処理
						sendDeleteAllMyroute();
					} else {
						// 該当処理なし
						IHighwayLog.i(TAG, " ログイン成功：該当IFなし");
					}
				// ログイン失敗の場合
				} else {
					// Turning off automatic login means the next confirmed action while logged out
					// goes straight to the route top screen instead of retrying the stored
					// password.
					IHighwayLog.i(TAG, " ログイン失敗");
					// 自動ログイン無効
					IHighwayPreferences.setAutoLoginPrefs(getParent(), false);
					// 未ログインフラグセット
					mNotLoginFlag = true;
					// エラーメッセージ表示
					IHighwayLog.d(TAG, "サーバメッセージ = "	+ mDataStore.mPostResult.reason);
					// Prefers the server's reason over the fixed login-failure text, then sets the
					// reason to "".
					String message = null;
					if((mDataStore.mPostResult.reason != null) && (!"".equals(mDataStore.mPostResult.reason))) {
						message = mDataStore.mPostResult.reason;
						mDataStore.mPostResult.reason = ""; }
					else {
						message = getString(R.string.myroute_user_login_fail_msg); }
					Toast.makeText(getParent(), message, Toast.LENGTH_LONG).show();
					/* マイルートのメイン画面へ遷移 */
					Intent myroute_intent = new Intent(getParent(), MyRouteTopActivity.class);
					myroute_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myroute_intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_myroute));
					myroute_intent.putExtra("not_login_flag", true);
					((ParentTabActivity)getParent()).startChildActivity("MyRouteTopActivity", myroute_intent);
					// Neither pending flag is cleared here, so a later resume with login status
					// true still runs the waiting action.
					return;
				}
			}

		}
	}
}
