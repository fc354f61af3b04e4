/*
 * Shows the My Route landing screen inside a tab host, with a login button, a new-user entry and a
 * partly colored explanatory text. Both click listeners build intents and pass them to the
 * ParentTabActivity host through startChildActivity, so this activity must run as a child of that
 * host. The tab title and a not-login flag arrive as intent extras in onCreate. onResume
 * broadcasts the title and disables the reload button. onPostResume then moves straight to the
 * route list when a login is stored and the flag is false.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayPreferences;

/**
 * マイルートタブ押下時に表示されるTOP画面Activityの実装クラス。
 */
public class MyRouteTopActivity extends Activity {
	/** ログインエラーダイアログ id */
	public static final int DLG_LOGIN_FAILURE = 1;
	/** ログイン処理中ダイアログ id */
	public static final int DLG_LOGIN_PROGRESS = 2;

	//Log用タグ
	private static final String TAG = "MyRouteTopActivity";

	/**
	 * Font tag fragments for coloring parts of the mobile-user text; they only take effect because
	 * the assembled string goes through Html.fromHtml.
	 */
	private static final String TEXT_COLOR_BLUE = "<font color=#0000ff>";
	private static final String TEXT_COLOR_DARK_GREEN = "<font color=#008000>";
	private static final String TEXT_COLOR_END = "</font>";

    //現在表示しているスレッド(タブ)のタイトル
    private String mTopTitle = null;

	/** ログインボタンウィジェット */
	private Button mLoginButton = null;

	/** 初めて利用するかたはこちらウィジェット */
	private RelativeLayout mNewUserLayout = null;

	/** 携帯サイト利用するかたはウィジェット */
	private TextView mMobileUserText = null;

	/** ログインステータスチェック用フラグ */
	private boolean mNotLoginFlag = false;

	/** ログインボタン押下時に呼ばれるリスナ */
	private View.OnClickListener mUserloginButtonListener = new View.OnClickListener() {
		//ログインボタン押下時の処理
		public void onClick(View arg0) {
			IHighwayLog.d(TAG, "onClick  mUserloginButtonListener");

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			//マイルートログイン画面を開くIntentを発行する
			intent.setClass(MyRouteTopActivity.this.getParent(), MyRouteNotLoginActivity.class);

			String top_title_string = getString(R.string.tab_top_title_login);
		    //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
		    intent.putExtra("tab_title_set_name", top_title_string);
		    // Forwards the flag received in onCreate unchanged, so it stays false when this screen
		    // was started without the extra.
		    intent.putExtra("not_login_flag", mNotLoginFlag);

		    ((ParentTabActivity)getParent()).startChildActivity("MyRouteNotLoginActivity", intent);
		}
	};


	/** はじめて利用するかたはコチラボタン押下時に呼ばれるリスナ */
	private View.OnClickListener mNewUserButtonListener = new View.OnClickListener() {
		//はじめて利用するかたはコチラボタン押下時の処理
		public void onClick(View arg0) {
			IHighwayLog.d(TAG, "onClick  mNewUserButtonListener");

			Intent intent = new Intent();
			intent.setClass(MyRouteTopActivity.this.getParent(), WebViewActivity.class);
			// The new-user entry opens the in-app WebViewActivity rather than an external browser:
			// a fixed page address goes in help_web_string and the tab title in
			// tab_title_set_name.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.putExtra("help_web_string", "https://roadinfo.example/SPAP/cgi/request.cgi");
			intent.putExtra("tab_title_set_name", getString(R.string.myroute_new_user_setting));

			((ParentTabActivity)getParent()).startChildActivity("WebViewActivity", intent);
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activityのログ出力
        IHighwayLog.d(TAG, "onCreate");

        //Activityの画面をセット
        setContentView(R.layout.my_route_top);

        // mTopTitle stays null if the starter omitted tab_title_set_name, and onResume then
        // broadcasts that null. The flag defaults to false, which allows the automatic redirect in
        // onPostResume.
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
        mNotLoginFlag = getIntent().getBooleanExtra("not_login_flag", false);

		//各種widget取得
		mLoginButton = (Button)findViewById(R.id.user_login_button);
		// The new-user entry is a clickable RelativeLayout, not a Button.
		mNewUserLayout = (RelativeLayout)findViewById(R.id.new_user_button);
		mMobileUserText = (TextView)findViewById(R.id.mobile_user_detail);

		//携帯サイト利用者向けの説明文を色付きで組み立てる
		String mobileUserText = TEXT_COLOR_BLUE + getString(R.string.myroute_mobile_user_detail_1) + TEXT_COLOR_END +
								getString(R.string.myroute_mobile_user_detail_2) +
								TEXT_COLOR_DARK_GREEN + getString(R.string.myroute_mobile_user_detail_3) + TEXT_COLOR_END +
								getString(R.string.myroute_mobile_user_detail_4);
		// Html.fromHtml turns the font tags into styled spans; setting the raw string would show
		// the tags as literal text.
		mMobileUserText.setText(Html.fromHtml(mobileUserText));

		//リスナーセット
		mLoginButton.setOnClickListener(mUserloginButtonListener);
		mNewUserLayout.setOnClickListener(mNewUserButtonListener);


    }

    @Override
    protected void onStart() {
        super.onStart();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onResume");

        //タイトルを変更するブロードキャストを投げる
        Intent intent = new Intent();
        // Sent on every resume, not only on create, so the tab title is set again whenever this
        // screen comes back to the front.
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intent);

        //更新ボタンを非機能 グレーアウトブロードキャストを投げる
        Intent resetIntent = new Intent();
        // This screen has nothing to reload, so the reload button is greyed out each time it is
        // shown.
        resetIntent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        sendBroadcast(resetIntent);

    }

	/**
	 * The redirect check runs after resume completes, so the title and reload broadcasts from
	 * onResume go out first. With a stored login and the flag false, the list intent goes to the
	 * parent through becomeChildTopActivity. With the flag true, this screen stays even when
	 * logged in.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();

		//Activityのログ出力
        IHighwayLog.d(TAG, "onPostResume");

       //ログイン済みの場合はマイルート一覧画面へ切り替える
        if(IHighwayPreferences.isLoginStatus(this) && !mNotLoginFlag) {
        	//マイルート一覧画面のActivityを呼び出す
			Intent intent = new Intent(this, MyRouteActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    //タブのタイトルを変更したい場合はタブのセットしたい文字列データをセットする
		    String top_title_string = getString(R.string.tab_top_title_myroute);
		    intent.putExtra("tab_title_set_name", top_title_string);
		    ((ParentTabActivity)getParent()).becomeChildTopActivity("MyRouteActivity", intent);
        }

	}

	@Override
    protected void onPause() {
        super.onPause();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onPause");

    }

    @Override
    protected void onStop() {
        super.onStop();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onStop");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Activityのログ出力
        IHighwayLog.d(TAG, "onDestroy");

    }

}
