/*
 * Collects an email address and submits an account request to the server, either withdrawal or
 * password change depending on the "myroute_confirm_from" extra (1 or 2; any other value closes
 * the screen in onCreate). A tap on send hides the keyboard, checks the address, shows a
 * cancelable progress dialog and starts a thread that registers ServerResultReceiver, stores the
 * request fields in the shared IHighwayDataStore and calls IHighwayServerIf.serverRequest. The
 * result comes back as a broadcast; the receiver closes the dialog, unregisters itself and shows a
 * toast. Cancelling the dialog cancels the request and unregisters the receiver, and onDestroy
 * unregisters it if it is still registered.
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
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class MyRouteConfirmDelPassActivity extends Activity implements
		DialogInterface.OnCancelListener {
	private static final String TAG = "MyRouteConfirmDelPassActivity";
	private static final int DLG_SEND_PROGRESS = 1;

	private Context mContext = null; // コンテキスト
	private TextView mInfo = null; // テキストビュー
	private EditText mEmail = null; // メールアドレス入力欄
	private Button mSend = null; // 送信ボタン

	private ProgressDialog mProgressDlg = null; // プログレスダイアログ
	private String mEmailAddr = null; // メールアドレス
	private Thread mThread = null; // スレッド
	/**
	 * 1 selects account deletion and 2 selects the forgotten-password request; read once in
	 * onCreate and checked again on the worker thread.
	 */
	private int mFromAct = 0; // どのActivityから遷移されたかを表す

	private IHighwayDataStore mDataStore = null; // データストアクラス
	private IHighwayServerIf mServerIf = null;
	private ServerResultReceiver mServerResultReceiver = null;

	private String mTopTitle = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		mContext = this;
		Intent intent = getIntent();
		mTopTitle = intent.getStringExtra("tab_title_set_name");

		setContentView(R.layout.my_route_confirm_mail);

		mDataStore = IHighwayDataStore.getInstance();

		mInfo = (TextView) findViewById(R.id.del_pass_send_mail_info);
		mEmail = (EditText) findViewById(R.id.input_email_address_edittext);
		mSend = (Button) findViewById(R.id.send_email_button1);
		mSend.setEnabled(true);
		mSend.setOnClickListener(mSendEmailClickListener);

		mFromAct = getIntent().getIntExtra("myroute_confirm_from", 0);

		// The info text differs per mode; unknown values end the activity before any input is
		// possible.
		if (mFromAct == 1) {
			mInfo.setText(getString(R.string.myroute_del_account_info));
		} else if (mFromAct == 2) {
			mInfo.setText(getString(R.string.myroute_forget_pass_info));
		} else {
			IHighwayLog.e(TAG, "unknown From Activity");
			finish();
			return;
		}

	}

	protected void onStart() {
		super.onStart();
		IHighwayLog.d(TAG, "onStart");
	}

	protected void onResume() {
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		Intent i = new Intent();
		i.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		i.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(i);
	}

	protected void onPause() {
		super.onPause();
		IHighwayLog.d(TAG, "onPause");
	}

	protected void onStop() {
		super.onStop();
		IHighwayLog.d(TAG, "onStop");
	}

	protected void onDestroy() {
		super.onDestroy();
		IHighwayLog.d(TAG, "onDestroy");
		// The null check avoids a second unregister, since the receiver or onCancel may already
		// have unregistered it and cleared the field.
		if (null != mServerResultReceiver) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}

	protected Dialog onCreateDialog(int id) {
		IHighwayLog.d(TAG, "onCreateDialog \n" + "id = " + id);
		switch (id) {
		case DLG_SEND_PROGRESS:
			// Built on the parent activity's context, because this screen runs inside a tab host;
			// it is cancelable, with this class's onCancel as listener.
			mProgressDlg = new ProgressDialog(getParent());
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.myroute_sending_mail_address));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(this);
			return mProgressDlg;
		default:
			IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
			break;
		}
		return super.onCreateDialog(id);
	}

	// メールアドレスを送信
	private View.OnClickListener mSendEmailClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			IHighwayLog.d(TAG, "onClick " + " mSendEmailClickListener");

			InputMethodManager inputMethodManager = (InputMethodManager) MyRouteConfirmDelPassActivity.this
					.getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0); // ソフトキーボードを下げる

			mEmailAddr = mEmail.getText().toString();
			IHighwayLog.d(TAG, "emailAddr = " + mEmailAddr);
			// An address that fails IHighwayUtils.checkEmailAddress gets the failure toast, and
			// nothing is shown or sent.
			if (!IHighwayUtils.checkEmailAddress(mEmailAddr)) {
				Toast toast = Toast.makeText(getParent(),
						getString(R.string.myroute_send_failure_msg),
						Toast.LENGTH_LONG);
				toast.show();
				return;
			}
			// The dialog is shown before the thread starts, so it is already up when the result
			// broadcast arrives.
			showDialog(DLG_SEND_PROGRESS);
			sendAccountInfoToServer();
		}
	};

	private void sendAccountInfoToServer() {
		IHighwayLog.d(TAG, "sendAccountInfoToServer");
		Runnable r;
		r = new Runnable() {
			public void run() {
				IHighwayLog.d(TAG, "run");

				// The receiver is registered before the request is issued, so a result broadcast
				// sent quickly is not missed; an existing instance is reused.
				if (mServerResultReceiver == null)
					mServerResultReceiver = new ServerResultReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ACCOUNT_INFO");
				mContext.registerReceiver(mServerResultReceiver, filter);

				// rm and email are written to the shared account object just before serverRequest
				// is called.
				if (mFromAct == 1) {
					mDataStore.mMyrouteAccount.rm = "withdrawal";
				} else if (mFromAct == 2) {
					mDataStore.mMyrouteAccount.rm = "chpass";
				} else {
					IHighwayLog.e(TAG, "unknown From Activity");
					finish();
					return;
				}
	        	mDataStore.mMyrouteAccount.email = mEmailAddr;

				IHighwayLog.d(TAG, "サーバデータ取得開始");

				// The server interface is created once and kept, so onCancel can cancel the
				// request in flight.
				if (null == mServerIf) {
					mServerIf = new IHighwayServerIf();
				}
				mServerIf.serverRequest(mContext,
						"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ACCOUNT_INFO");

				IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};

		mThread = new Thread(r);
		mThread.start();
	}

	private class ServerResultReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());

			// ダイアログを閉じる
			if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ACCOUNT_INFO"
					.equals(intent.getAction())) {
				// Only the account-info action is handled; the dialog is dismissed and the
				// receiver unregistered at once, so a later broadcast is not handled.
				removeDialog(DLG_SEND_PROGRESS);
				if (null != mServerResultReceiver) {
					mContext.unregisterReceiver(mServerResultReceiver);
					mServerResultReceiver = null;
				}

				String reason = null;

				// A missing "server_result" extra defaults to 1 and shows the failure message; 0
				// means success, 3 means network failure, and any other value, such as 2, gives
				// the internal-error message.
				int result = intent.getIntExtra("server_result", 1);
				IHighwayLog.d(TAG, "result = " + result);

				switch (result) {
				case 0:
					IHighwayLog.e(TAG, "result success");
					reason = getString(R.string.myroute_send_success_msg);
					break;
				case 1:
					IHighwayLog.e(TAG, "downroad fail");
					reason = getString(R.string.myroute_send_failure_msg);
					break;
				case 3:
					IHighwayLog.e(TAG, "network fail");
					reason = getString(R.string.ihighway_fail_download_network);
					break;
				default:
					IHighwayLog.e(TAG, "internal error");
					reason = getString(R.string.ihighway_fail_download_internal);
					break;
				}

				IHighwayLog.d(TAG, "サーバメッセージ = "
						+ mDataStore.mPostResult.reason);
				// A non-empty reason stored on the data store replaces the chosen message and is
				// reset to "", so the next result does not reuse it.
				if (mDataStore.mPostResult.reason != null
						&& !"".equals(mDataStore.mPostResult.reason) ) {
						reason = mDataStore.mPostResult.reason;
						mDataStore.mPostResult.reason = "";
				}

				Toast toast = Toast.makeText(getParent(), reason, Toast.LENGTH_LONG);
				toast.show();

			}
		}
	}

	/**
	 * Called when the user dismisses the progress dialog; it stops the pending request and
	 * unregisters the receiver, so no result toast follows.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		IHighwayLog.d(TAG, "onCancel");

		if (null != mServerIf) {
			mServerIf.cancelServerRequest();
		}
		if (null != mServerResultReceiver) {
			mContext.unregisterReceiver(mServerResultReceiver);
			mServerResultReceiver = null;
		}
	}

}
