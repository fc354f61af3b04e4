/*
 * Hosts a WebView inside a tab parent activity and loads the URL passed in the launching intent,
 * showing a spinner dialog while each page loads. On every resume it broadcasts this screen's
 * title and the reload-button state to the parent. The WebView client sends tel, mailto and geo
 * links to other apps, and shows pages outside the own site in overview layout. On own-site pages
 * it reads a Result query parameter to detect the outcome of a user-info change. A NotLogin result
 * either starts a background auto-login, whose answer comes back as a broadcast to
 * ServerResultReceiver, or returns to the route top screen.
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

public class WebViewActivity extends Activity implements DialogInterface.OnCancelListener {
	
	/** ログ用タグ */
    private static final String TAG = "WebViewActivity";
    
    /**
     * Dialog IDs for showDialog and onCreateDialog; only DLG_PROGRESS and DLG_LOGIN_PROGRESS are
     * built here, and any other ID reaches the default branch, which logs an error.
     */
    public static final int DLG_PROGRESS			= 1;
    public static final int DLG_CONFIRM_LOGOUT 		= 2;
    public static final int DLG_PROGRESS_MYROUTE_INFO = 3;
    public static final int DLG_PROGRESS_LOGOUT = 4;
    public static final int DLG_LOGIN_PROGRESS = 5;
    
    /**
     * Kept so the inner clients, receivers and the server thread can use this activity as a
     * Context.
     */
    private Context mContext;
    
    /** Web View */
    private WebView mWebView = null;
    
    /** Progress Dialog */
    private ProgressDialog mProgressDlg = null;

    /** DataStore */
    private IHighwayDataStore mDataStore = null;
    
    /** Thread */
    private Thread mThread = null;
    
    /** Server I/F */
    private IHighwayServerIf mServerIf = null;
    
    /** Server I/F 受信用レシーバ */
    private ServerResultReceiver mServerResultReceiver = null;
    
    /** TAB名を定義 */
    private String mTopTitle = null;

    /** URL格納用変数 */
    private String mUrl = null;

    /** リロード */
    private boolean showReload = false;

    /**
     * Both are created in onResume only while null, so later resumes never register a second time,
     * and the receiver is unregistered in onDestroy.
     */
    private ReloadReceiver mReloadReceiver = null;
    private IntentFilter mReloadfilter = null;

    /**
     * アクティビティ 生成処理
     * @param savedInstanceState 保存状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IHighwayLog.d(TAG, "onCreate");

        mContext = this;
        
        // データ格納庫インスタンス生成
        mDataStore = IHighwayDataStore.getInstance();
        
        // タイトルのインテント取得
        Intent intent = getIntent();
        // May be null when the extra is absent; it is then broadcast as a null title on every
        // resume.
        mTopTitle = intent.getStringExtra("tab_title_set_name");

        // ビューの生成
        setContentView(R.layout.help_webview);
        
        mUrl = intent.getStringExtra("help_web_string");
        
    	// Without a URL nothing can be shown, so the activity closes before any WebView exists;
    	// onResume never runs, so no receiver is registered and onDestroy has nothing to
    	// unregister.
    	if (TextUtils.isEmpty(mUrl)) {
    		IHighwayLog.e(TAG, "URL empty");
    		finish();
    		return;
    	}
    	
    	// Defaults to false, so the parent is told to disable reload unless the caller asks for
    	// it.
    	showReload = intent.getBooleanExtra("show_reload_button", false);
    	
    	//表示領域作成
    	RelativeLayout layout = (RelativeLayout) findViewById(R.id.help_relative_layout);
        
        // The WebView is built on the parent activity's context, because this activity runs as a
        // child of a tab parent; dialogs and toasts below use the same parent.
        mWebView = new WebView (getParent());
        // Clearing the cache makes the first load come from the network rather than from stored
        // copies.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Routes page start and finish, errors, SSL prompts and link taps through
        // CustomWebViewClient below.
        mWebView.setWebViewClient(new CustomWebViewClient());
    	mWebView.requestFocus(View.FOCUS_DOWN);
    	
    	WebSettings settings = mWebView.getSettings();

    	settings.setBuiltInZoomControls(true); // ズーム コントロール表示（デバイスがサポートしている場合）
    	settings.setJavaScriptEnabled(true); // JavaScript ON
    	// ローカルストレージにデータを保存する
    	settings.setDomStorageEnabled(true);
    	
    	//表示領域にWeb View追加
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(mWebView, params);
        
        // Starting the load calls onPageStarted, which shows the DLG_PROGRESS spinner.
        mWebView.loadUrl(mUrl);
    }

	/**
     * アクティビティの開始処理.
     * ・ユーザに見える状況になる
     */
    @Override
    protected void onStart() {
        super.onStart();

        IHighwayLog.d(TAG, "onStart");
    }
    
    /**
     * アクティビティ再開処理
     */
    @Override
    protected void onResume() {
        super.onResume();

        IHighwayLog.d(TAG, "onResume");

        // タイトルを変更する
        Intent changeTitleIntent = new Intent();
        // Sent on every resume, so returning to this screen restores its tab title in the parent.
        changeTitleIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        changeTitleIntent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(changeTitleIntent);
        
        // リロードEnable/Disable

        Intent intent = new Intent();
        // The parent learns from the action alone whether to show a reload button for this page.
        intent.setAction(showReload ? "jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE" : "jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        sendBroadcast(intent);
        
		if (mReloadfilter == null) {
		    mReloadfilter = new IntentFilter();
		    mReloadfilter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RADAR_RELOAD");
		}
		if (mReloadReceiver == null) {
			mReloadReceiver = new ReloadReceiver();
		    IHighwayLog.d(TAG, "  SET レシーバ(mReloadReceiver：mReloadfilter)");
		    registerReceiver(mReloadReceiver, mReloadfilter);
		}	    	
    }

    /**
     * アクティビティ停止処理
     */
    @Override
    protected void onPause() {
        super.onPause();

        IHighwayLog.d(TAG, "onPause");
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        IHighwayLog.d(TAG, "onStop");
        // 特にすることなし

    }

    @Override
    protected void onDestroy() {
        IHighwayLog.d(TAG, "onDestroy");

        // リロード用レシーバの登録を解除する
        if (mReloadReceiver != null) {
            // Unregistered before super.onDestroy so the receiver cannot reload a destroyed
            // WebView.
            unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        IHighwayLog.d(TAG, "onBackPressed");
        // Back presses that onKeyDown did not use for WebView history close the screen.
        finish();
    }

    /**
     *  ダイアログ生成　※ダイアログ生成時に呼び出される
     * @param id ダイアログID
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
        
        IHighwayLog.d(TAG, "parent = " + this.getParent());

        // Both spinners are cancelable with this activity as listener, so cancelling either one
        // cancels any server request and finishes the activity.
        switch(id) {
	        case DLG_PROGRESS: {
	            // プログレスダイアログの生成
	            mProgressDlg = new ProgressDialog(this.getParent());
	            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            mProgressDlg.setMessage(getString(R.string.help_msg_web_access));
	            mProgressDlg.setCancelable(true);
	            mProgressDlg.setOnCancelListener(this);
	            
	            return mProgressDlg;
	        }
	        case DLG_LOGIN_PROGRESS: {
	            // ログイン中プログレスダイアログの生成
	            mProgressDlg = new ProgressDialog(this.getParent());
	            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            mProgressDlg.setMessage(getString(R.string.myroute_user_login_progress));
	            mProgressDlg.setCancelable(true);
	            mProgressDlg.setOnCancelListener(this);
	            return mProgressDlg;
	        }
	        default: {
	        	IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
	        	return super.onCreateDialog(id);
	        }
        }
    }
    
    /**
     * ダイアログキャンセル時に呼び出される
     * @param dialog ダイアログ
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        IHighwayLog.d(TAG, "onCancel");
        
        // Server I/FがNULLではない時に処理を実行する
        if (null != mServerIf) {
	        // 通信キャンセル
	        mServerIf.cancelServerRequest();
        }
        
        // レシーバの登録を解除する
        if (null != mServerResultReceiver) {
        	// The receiver is released here because the pending auto-login reply must not act on a
        	// finished screen.
        	mContext.unregisterReceiver(mServerResultReceiver);
        	mServerResultReceiver = null;
        }
        
        finish();
    }
    
	/**
	 * Web Client
	 */
	private class CustomWebViewClient extends WebViewClient {

		// URLロード開始
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			IHighwayLog.d(TAG, "onPageStarted url=" + url);
			
            // No spinner is started once finish() has been called, for example after a cancel or
            // the Success result.
            if(!isFinishing()){
            	showDialog(DLG_PROGRESS);
            }
		}
		
	    // URLロード終了
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	IHighwayLog.d(TAG, "onPageFinished url=" + url);
	    	// removeDialog discards the dialog, so the next showDialog(DLG_PROGRESS) builds a
	    	// fresh one through onCreateDialog.
	    	removeDialog(DLG_PROGRESS);
	    }
		
	    // エラー
	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	IHighwayLog.d(TAG, "onReceivedError");
	    	// Only a toast is shown.
	    	Toast.makeText(mContext, getString(R.string.ihighway_fail_download_network), Toast.LENGTH_LONG).show();
	    }

        /**
         * The load waits for the user's choice: OK calls proceed, while Cancel or the back key
         * calls cancel.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // アラートダイアログを生成
        	AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this.getParent());
            // アラートダイアログのメッセージ設定
            builder.setMessage("SSL証明書が正しくないページですが開いても宜しいですか？");
            // Positiveボタン
            builder.setPositiveButton(R.string.ihighway_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // WebViewに続行(接続)を知らせる
                            handler.proceed();
                        }
                    });
            // Negativeボタン
            builder.setNegativeButton(R.string.ihighway_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // WebViewに中止(キャンセル)を知らせる
                            handler.cancel();
                        }
                    });
            // 戻るキーでダイアログを閉じたときの処理
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                        int keyCode, KeyEvent event) {

                    // Reacting only to ACTION_UP means one back press cancels once, not on both
                    // key down and key up.
                    if ((event.getAction() == KeyEvent.ACTION_UP)
                            && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        // WebViewに中止(キャンセル)を知らせる
                        handler.cancel();
                        // ダイアログを閉じる
                        dialog.dismiss();

                        return true;
                    }
                    return false;
                }
            });
            // アラートダイアログを生成
            AlertDialog alert = builder.create();

            alert.show();

        }

        // URL ロード
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
	        // Returning true keeps the WebView from loading the URL itself; false lets it load
	        // normally.
	        IHighwayLog.d(TAG, "shouldOverrideUrlLoading");
	        IHighwayLog.d(TAG, "uri = " + url);
	        
	        if (url != null) {
	        	// Each special scheme stops the current load and is handed to another app, so the
	        	// page stays where it was.
	        	if (url.startsWith("tel:")) {
	        		mWebView.stopLoading();
	        		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
	        		startActivity(intent);
	        		return true;
	        	}
	        	
	        	if (url.startsWith("mailto:")) {
	        		mWebView.stopLoading();
	        		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	           		startActivity(intent);
	        		return true;
	        	}
	        	
	        	// Only geo URLs with the exact 0,0?q= prefix go to a map app; other geo forms fall
	        	// through to the host check.
	        	if (url.startsWith("geo:0,0?q=")) {
	        		mWebView.stopLoading();
	        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	           		startActivity(intent);
	        		return true;
	        	}
        		// 自サイト以外のURLは全体表示にする

	        	if (url.indexOf("traffic-portal.example") == -1) {
	        		WebSettings settings = mWebView.getSettings();
	        		settings.setLoadWithOverviewMode(true);
	        		settings.setUseWideViewPort(true);
	        		return false;
	        	}
	        	
	        	// Own-site URLs are intercepted only when they carry a Result parameter. For
	        	// example, ...?Result=Success toasts and finishes, but still reaches the final
	        	// return false. ...?Result=NotLogin starts re-login and returns true, and any
	        	// other value loads normally.
	        	String result = null;
	        	try {
	        	    // getQueryParameter throws UnsupportedOperationException for non-hierarchical
	        	    // URIs; such URLs are then loaded normally.
	        	    result = Uri.parse(url).getQueryParameter("Result");
	        	    if (result == null) {
	        	    	return false;
	        	    }
	        	} catch (UnsupportedOperationException e) {
	        		IHighwayLog.d(TAG, "サポートされていないスキーマ : " + url);
	        	    e.printStackTrace();
	        	    return false;
	        	}
	        	
	        	if (result.equals("Success")) {
					IHighwayLog.d(TAG, "登録情報設定 Success");

					Toast.makeText(mContext, getString(R.string.myroute_change_user_info_success), Toast.LENGTH_SHORT).show();
					
	        		finish();
				} else if (result.equals("NotLogin")) {
					IHighwayLog.d(TAG, "登録情報設定 NotLogin");
					
					//変更に失敗したときのトースト
					Toast.makeText(WebViewActivity.this.getParent(), getString(R.string.myroute_change_user_info_failure),
							Toast.LENGTH_SHORT).show();
					
					// The login flag is cleared first, so both branches below start from a
					// logged-out state.
					IHighwayPreferences.setLoginStatus(WebViewActivity.this.getParent(), false);
					
					// With auto-login saved, a silent re-login is tried; otherwise the tab returns
					// to the route top screen.
					if (IHighwayPreferences.isAutoLoginPrefs(WebViewActivity.this.getParent())) {
						sendAutoLoginSettingToServer();
					}
					else {
						Intent intent = new Intent(WebViewActivity.this.getParent(),
								MyRouteTopActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("tab_title_set_name",
								getString(R.string.tab_top_title_myroute));

						(((ParentTabActivity) WebViewActivity.this
								.getParent())).startChildActivity(
										"MyRouteTopActivity", intent);

					}
					return true;
				}
	        }
	        return false;
        }
	}

	/** リロード受信用レシーバ */
	private class ReloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			IHighwayLog.d(TAG, "onReceive [ リロード ]");

			String action = intent.getAction();
			IHighwayLog.d(TAG," ACTION = " + action);

			// Reloads the original mUrl, not the current page, so any navigation inside the view
			// is replaced.
			if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RADAR_RELOAD".equals(action)) {

				showDialog(DLG_PROGRESS);
				mWebView.loadUrl(mUrl);
			}
		}
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        // Back first walks the WebView history and only leaves the screen when no earlier page
        // exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
        	WebBackForwardList history = mWebView.copyBackForwardList();
        	if (history.getCurrentIndex() > 0) {
                // 戻り先が自サイトなら全体表示を解除する
                if (history.getItemAtIndex(history.getCurrentIndex()-1).getUrl().indexOf("traffic-portal.example") != -1) {
            		WebSettings settings = mWebView.getSettings();
            		settings.setLoadWithOverviewMode(false);
            		settings.setUseWideViewPort(false);
                }
            }
        	
        	mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Fills the shared login info, shows the login spinner, then registers a receiver and starts
     * the server request on a new thread. The outcome arrives as an
     * ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN broadcast handled by ServerResultReceiver.
     */
    private void sendAutoLoginSettingToServer() {
		IHighwayLog.d(TAG,"sendAutoLoginSettingToServer");
		
		mDataStore.mMyrouteLoginInfo.rm = "login";
		// Credentials are read through the grandparent activity's context, so this activity must
		// sit two levels below it.
		mDataStore.mMyrouteLoginInfo.userid = IHighwayPreferences.getLoginEmailAddress(WebViewActivity.this.getParent().getParent());
		mDataStore.mMyrouteLoginInfo.password = IHighwayPreferences.getLoginPassword(WebViewActivity.this.getParent().getParent());
		//ダイアログ表示
		showDialog(DLG_LOGIN_PROGRESS);
		
		// サーバデータ取得スレッド
		Runnable serverThread = new Runnable() {
			@Override
			public void run() {
				IHighwayLog.d(TAG, "  --自動ログイン要求!!");
				
				// サーバからのデータ取得完了Broadcast受信Receiverの生成
		        if (null == mServerResultReceiver) {
		        	mServerResultReceiver = new ServerResultReceiver();
		        }
	
		        // サーバからのデータ受信完了時に反応するReceiverの登録
		        IntentFilter filter = new IntentFilter();
		        filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
		        // Registered before the request is sent, so the reply broadcast cannot arrive
		        // before anyone listens for it.
		        mContext.registerReceiver(mServerResultReceiver, filter);
		        
		        // サーバからデータを取得
		        IHighwayLog.d(TAG, "サーバデータ取得開始");
		        // Kept in a field so onCancel can cancel a request that is still running.
		        if (null == mServerIf) {
			        mServerIf = new IHighwayServerIf();
		        }

		        mServerIf.serverRequest(mContext,
		        		"jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN");
		        IHighwayLog.d(TAG, "サーバデータ取得受付完了");
			}
		};

		// The thread only registers and starts the request; it does not wait for the result.
		mThread = new Thread(serverThread);
		mThread.start();
	}
    
	/**
	 * サーバ取得データ受信処理
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		/** インテント受信時に呼び出される */
		@Override
		public void onReceive(Context context, Intent intent) {
			IHighwayLog.d(TAG, "onReceive");
			IHighwayLog.d(TAG, "action = " + intent.getAction());
			
			// サーバデータ取得要求時の対応
	        if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(intent.getAction())) {
	        	// The spinner is removed and the receiver unregistered first, so the result is
	        	// handled once.
	        	removeDialog(DLG_LOGIN_PROGRESS);
	            // サーバデータ取得非同期処理が終了したのでレシーバーを解除
	            if (null != mServerResultReceiver) {
	            	mContext.unregisterReceiver(mServerResultReceiver);
	            	mServerResultReceiver = null;
	            }
	        	// サーバデータの取得結果を成否を取得する（0:成功）
	        	int serverResult = intent.getIntExtra("server_result", 1);
	            String message = null;
	            
				IHighwayLog.d(TAG,
						"サーバメッセージ = " + mDataStore.mPostResult.reason);

				// メッセージ取得
				if ((null != mDataStore.mPostResult.reason)
						&& !"".equals(mDataStore.mPostResult.reason)) {
					message = mDataStore.mPostResult.reason;
					mDataStore.mPostResult.reason = "";
				} else {
					message = getString(R.string.myroute_user_login_fail_msg);
				}
				
	        	// サーバデータ取得が成功しているか判断
	            if (serverResult == 0) {
	            	//　サーバデータ取得成功
	            	IHighwayLog.i(TAG, " ログイン成功");

	            	IHighwayPreferences.setLoginStatus(WebViewActivity.this.getParent(), true);

					Intent router_intent = new Intent(WebViewActivity.this
							.getParent(), MyRouteActivity.class);
					router_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					router_intent.putExtra("tab_title_set_name",
							getString(R.string.tab_top_title_myroute));

					((ParentTabActivity) WebViewActivity.this.getParent())
							.becomeChildTopActivity("MyRouteActivity",
									router_intent);
	            } else {
	            	// Auto-login is turned off, so the next NotLogin result goes straight to the
	            	// top screen instead of retrying with the same credentials.
	            	IHighwayLog.i(TAG, " ログイン失敗");
					IHighwayPreferences
							.setAutoLoginPrefs(WebViewActivity.this
									.getParent(), false);

					Toast.makeText(WebViewActivity.this.getParent(), message, Toast.LENGTH_LONG).show();

					// マイルートのトップ画面に戻る

					Intent myroute_intent = new Intent(
							WebViewActivity.this.getParent(),
							MyRouteTopActivity.class);
					myroute_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myroute_intent.putExtra("tab_title_set_name",
							getString(R.string.tab_top_title_myroute));

					((ParentTabActivity) WebViewActivity.this.getParent())
							.startChildActivity("MyRouteTopActivity",
									myroute_intent);

	            }
			}
		}
	}
}
