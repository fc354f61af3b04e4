/*
 * Builds a settings menu with two groups of tappable rows: batch actions (bulk mail setting and
 * bulk route deletion) and account actions (mail address, password and registration update).
 * onCreate fills two label lists from string resources and turns every label into a styled
 * clickable TextView followed by a divider, with this activity as the click listener for every
 * row. onClick finds which row was tapped by comparing its text with the stored labels, fills an
 * Intent with the target screen and a title, and asks the hosting ParentTabActivity to start it as
 * a child. Before opening the page, the registration row copies the shared HTTP client's cookies
 * into the WebView cookie manager. onResume broadcasts the title passed in by the caller so the
 * tab header shows it.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyRouteChangeVariousSetActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MyRouteChangeVariousSetActivity";
	/**
	 * Title received from the launching screen in the "tab_title_set_name" extra; null if the
	 * extra is absent, and rebroadcast on every resume.
	 */
	private String mTopTitle = null;
	private IHighwayDataStore mDataStore = null;	// データストアクラス
	
    /**
     * Labels of the batch rows, in display order; onClick indexes it with the POSITION_ALL_*
     * constants, so the insertion order and those constants must stay in step.
     */
    private ArrayList<String> mMyroute_batch_list = null;
    /**
     * Labels of the account rows, in display order, indexed by POSITION_MAIL_ADDRESS,
     * POSITION_PASSWORD and POSITION_REGISTRATION in onClick.
     */
    private ArrayList<String> mAccount_list = null;
    private static final int POSITION_ALL_SET_MAIL = 0; //一括設定の順番（メール）
	private static final int POSITION_ALL_DELETE = 1; //一括設定の順番（削除）
	private static final int POSITION_MAIL_ADDRESS = 0; //アカウント設定の順番（メールアドレス）
	private static final int POSITION_PASSWORD = 1; //アカウント設定の順番（password）
	private static final int POSITION_REGISTRATION = 2; //アカウント設定の順番（登録変更）
	
	/**
	 * Must complete before any click arrives: onClick reads both label lists built here, and every
	 * row created here routes its taps back to onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IHighwayLog.d(TAG, "onCreate");
		
		//各Activityからインテント送信されたデータを取得する。
		Intent intent = getIntent();
		mTopTitle = intent.getStringExtra("tab_title_set_name");

		// データストアのインスタンスを取得
		mDataStore = IHighwayDataStore.getInstance();
		
		setContentView(R.layout.my_route_various);
		
		TextView view = (TextView)findViewById(R.id.myroute_batch_setting);
		view.setText(R.string.myroute_batch_setting);       
		view.setEnabled(true);
        
		//一括設定のリストのセットアップ
        mMyroute_batch_list = new ArrayList<String>();
    	//一覧の順番に追加してください。(addした順番にリストの一覧出力されます）
        mMyroute_batch_list.add(getString(R.string.myroute_all_setting_mail));
        mMyroute_batch_list.add(getString(R.string.myroute_all_delete_route));
       
		TextView view2 = (TextView)findViewById(R.id.account_setting);
		view2.setText(R.string.myroute_account_setting);       
		view2.setEnabled(true);
		
		mAccount_list = new ArrayList<String>();
    	//一覧の順番に追加してください。(addした順番にリストの一覧出力されます）
		mAccount_list.add(getString(R.string.myroute_change_mail_address));
		mAccount_list.add(getString(R.string.myroute_change_password));
		mAccount_list.add(getString(R.string.myroute_change_registration));
		
		// density and scale receive the same value from the display metrics; scale sizes the
		// padding and density sizes the margins.
		float density = 0;
        float scale = 0;
        
        DisplayMetrics metrics = new DisplayMetrics();                                      // DisplayMetricsを取得.
        MyRouteChangeVariousSetActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        scale = metrics.density;
        
        LinearLayout my_route_batch_linear_layout = (LinearLayout) findViewById(R.id.my_route_batch_linear_layout);
        int counter = mMyroute_batch_list.size();
        for (int i = 0; i < counter; i++) {
            TextView textView = new TextView(MyRouteChangeVariousSetActivity.this);
            textView.setText(mMyroute_batch_list.get(i));
            textView.setTextColor(Color.BLACK);
            
            LayoutParams selectParams = new LayoutParams(LayoutParams.FILL_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            // The cast binds before the multiplication, so the density is truncated first: at
            // density 1.5, (int)1.5 * 2 gives a 2 px margin, and the padding below becomes 10 px
            // by 15 px.
            selectParams.setMargins((int)density * 2, (int)density * 2, (int)density * 2, (int)density * 2);
            textView.setLayoutParams(selectParams);
            
            textView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            textView.setPadding((int)scale * 10, (int)scale * 15, (int)scale * 10, (int)scale * 15);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.list));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            
            textView.setClickable(true);
            textView.setFocusable(true);
            // Rows are added in list order, each followed by a divider inflated from
            // divider_horizontal, so the layout gains two children per label.
            my_route_batch_linear_layout.addView(textView);
            
            textView.setOnClickListener(this);
        	//各リストの項目に線を引くために追加している
        	ImageView imageView = (ImageView)View.inflate(this,R.layout.divider_horizontal, null);
            //上記▲で作成したimageViewにを貼り付けている
            my_route_batch_linear_layout.addView(imageView, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));        
        }
        
        LinearLayout accout_linear_layout = (LinearLayout) findViewById(R.id.account_linear_layout);
        int counter2 = mAccount_list.size();
        for (int j = 0; j < counter2; j++) {
            TextView textView2 = new TextView(MyRouteChangeVariousSetActivity.this);
            textView2.setText(mAccount_list.get(j));                                       
            textView2.setTextColor(Color.BLACK);
            
            LayoutParams selectParams = new LayoutParams(LayoutParams.FILL_PARENT, 
                    LayoutParams.WRAP_CONTENT);
            // Same sizing and styling as the batch rows, so both groups look alike.
            selectParams.setMargins((int)density * 2, (int)density * 2, (int)density * 2, (int)density * 2);
            textView2.setLayoutParams(selectParams);
            
            textView2.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            textView2.setPadding((int)scale * 10, (int)scale * 15, (int)scale * 10, (int)scale * 15);
            textView2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.list));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            
            textView2.setClickable(true);
            textView2.setFocusable(true);
            accout_linear_layout.addView(textView2);
            
            textView2.setOnClickListener(this);
        	//各リストの項目に線を引くために追加している
            ImageView imageView2 = (ImageView)View.inflate(this,R.layout.divider_horizontal, null);
            //上記▲で作成したimageViewにを貼り付けている
            accout_linear_layout.addView(imageView2, new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));        
        }
        
 	
	}

	
	protected void onStart() {
		
		super.onStart();
		IHighwayLog.d(TAG, "onStart");
		
	}
	
	
	protected void onResume() {
		
		super.onResume();
		IHighwayLog.d(TAG, "onResume");
		
		//タイトルを切り替えてもらうためにブロードキャスト送信をする。
        Intent i = new Intent();
        // Lets the hosting tab screen replace its header text with mTopTitle each time this screen
        // returns to the foreground.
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
		
	}


	/**
	 * Expects the tapped view to be one of the TextView rows from onCreate; its text is matched
	 * against the labels in branch order, so two identical labels would resolve to the first
	 * matching branch.
	 */
	@Override
	public void onClick(View arg0) {
		IHighwayLog.d(TAG, "onClick");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Default child name used by both batch branches; the account branches overwrite it to
		// match the class they set on the intent.
		String className = "MyRouteChangeMailSetActivity";
		String TopTitle = "";
		// The action string stays on the intent, but setClass in each branch makes it an explicit
		// launch of that class.
		intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		
		//"一括設定（メール設定）"が押された場合とその取得したリストの位置を送信をする	
		if(((TextView)arg0).getText().toString().equals(mMyroute_batch_list.get(POSITION_ALL_SET_MAIL))) {
			// Both batch rows open MyRouteChangeMailSetActivity; the "list_select" extra (0 for
			// bulk mail, 1 for bulk delete) tells it which mode was chosen.
			TopTitle = getString(R.string.tab_top_title_mail_set);
            intent.setClass(this,MyRouteChangeMailSetActivity.class);
			//選ばれたリストの位置を取得
            intent.putExtra("list_select", 0);
			//"一括削除"が押された場合とその取得したリストの位置を送信をする
		}else if(((TextView)arg0).getText().toString().equals(mMyroute_batch_list.get(POSITION_ALL_DELETE))) {
			TopTitle = getString(R.string.tab_top_title_myroute_all_delete);
            intent.setClass(this, MyRouteChangeMailSetActivity.class);
			//TopActionBarの変わった場所を次どのActivityでも変わるようにするために送っている。
			intent.putExtra("tab_title_set_name", TopTitle);
			//各メニューでとれたポジションをメール設定に送っている
			intent.putExtra("list_select", 1);
			//"メールアドレス設定"が押された場合とその取得したリストの位置を送信をする	
		}else if(((TextView)arg0).getText().toString().equals(mAccount_list.get(POSITION_MAIL_ADDRESS))) {
			TopTitle = getString(R.string.tab_top_title_change_mail_address);
			intent.setClass(this, MyRouteChangeMailAddressActivity.class);
			className="MyRouteChangeMailAddressActivity";
			//TopActionBarの変わった場所を次どのActivityでも変わるようにするために送っている。
			intent.putExtra("tab_title_set_name", TopTitle);
			//"パスワード変更"が押された場合とその取得したリストの位置を送信をする
		}else if(((TextView)arg0).getText().toString().equals(mAccount_list.get(POSITION_PASSWORD))) {
			TopTitle = getString(R.string.tab_top_title_change_password_change);
			intent.setClass(this, MyRouteChangePasswordActivity.class);
			className="MyRouteChangePasswordActivity";
						//"ユーザー情報更新"が押された場合とその取得したリストの位置を送信をする
		}else if(((TextView)arg0).getText().toString().equals(mAccount_list.get(POSITION_REGISTRATION))) {
			TopTitle = getString(R.string.tab_top_title_change_user_info_update);
			// The same URL is the target for the copied cookies and the page handed to
			// WebViewActivity, so the cookies are set for exactly the page it loads.
			String url = "https://portal.example/SPAP/cgi/profile.cgi";
			CookieSyncManager mySync = null;
			// createInstance must run before CookieSyncManager.getInstance is used further down.
			mySync = CookieSyncManager.createInstance(this);
			mySync.startSync();
			CookieManager myCookieManager = CookieManager.getInstance();
			myCookieManager.setAcceptCookie(true);
			// Expired WebView cookies are dropped before the client's current ones are added.
			myCookieManager.removeExpiredCookie();
			
			List<Cookie> cookies = null;
			Cookie cookie = null;
			/*
			 * createInstance (Context context)
			 * CookieSyncManagerクラスのインスタンスを生成して返す。
			 * void startSync ()			
			 * sync()を周期的に呼び出してクッキーを同期させる。
			 * setAcceptCookie (boolean accept)
			 * クッキーの設定と読み取りを許可するかどうかをCookieManagerに設定する。
			 * removeExpiredCookie ()
			 * 期限切れのクッキーをすべて削除する。
			 * getCookieStore ()
			 * 現在のHTTPクライアントのクッキーストアを取得する。
			 * List<Cookie> getCookies ()
			 * 現在のHTTPクライアントのクッキーストアにあるクッキーを取得する。
			 */
			
			DefaultHttpClient httpClient = (DefaultHttpClient)mDataStore.mHttpClient;
			// The cast to DefaultHttpClient gives access to the shared client's cookie store,
			// which is the source of the copied cookies.
			CookieStore cookieStore = httpClient.getCookieStore();
			if (cookieStore != null) {
				cookies = cookieStore.getCookies();
				if(!cookies.isEmpty()) {
					for(int i=0; i < cookies.size(); i++) {
						// Every cookie is handed to the WebView. After the loop, cookie holds the
						// last one; with a null store or an empty list it stays null.
						cookie = cookies.get(i);
						// Each cookie becomes a "name=value; domain=..." string, so attributes
						// such as path or expiry are not carried over.
						myCookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain());
					}
				}
			}
			
			/*
			 *  Cookieクラスのメソッド
			 *  getDomain
             *  このクッキーのドメイン属性を取得
             *  
			 * 	getName
			 * 	クッキーの名前を取得します。
			 */
			if (cookie != null) {
				// An immediate sync writes the new cookies out only when at least one cookie was
				// copied; otherwise the periodic sync started above is left to run.
				CookieSyncManager.getInstance().sync();
			}
			
			// WebViewActivity reads the page address from "help_web_string".
			intent.putExtra("help_web_string", url);
			intent.setClass(this, WebViewActivity.class);
			className="WebViewActivity";
			//TopActionBarの変わった場所を次どのActivityでも変わるようにするために送っている。
			intent.putExtra("tab_title_set_name", TopTitle);
		}else {
			// Text that matches no label is logged and nothing is launched.
			IHighwayLog.e(TAG, "onClick error");
			return ;
		}
		// Added on every branch, so the bulk-mail row also passes its title even though its branch
		// does not put it; the launch that follows requires this activity to be hosted inside a
		// ParentTabActivity.
		intent.putExtra("tab_title_set_name", TopTitle);
		//子Activityを起動する。
		((ParentTabActivity)getParent()).startChildActivity(className, intent);
		}
}
