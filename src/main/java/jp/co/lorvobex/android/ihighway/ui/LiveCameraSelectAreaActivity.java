/*
 * Shows the list of live-camera areas and opens the per-area camera tabs when one is picked.
 * onCreate and onResume check the shared IHighwayDataStore singleton. When its area list is empty
 * and no request is pending, downLoadServerData starts a worker thread that registers
 * ServerResultReceiver and asks IHighwayServerIf for the area list. When the matching broadcast
 * arrives, displayAreaList filters the stored areas and binds their titles to the ListView. The
 * livecamera_downloading flag is set before each request and cleared once a list is shown or the
 * request throws a NullPointerException, and onItemClick turns the tapped row back into an area
 * number and starts LiveCameraTabActivity through the parent ParentTabActivity.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayServerIf;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

/**
 * 路線カメラのエリア選択Activityクラスです.<BR>
 * 路線カメラのエリア一覧を表示します.<BR>
 *
 */
public class LiveCameraSelectAreaActivity extends Activity  implements AdapterView.OnItemClickListener {

	//***************************************************************************
	// メンバ変数定義.
	//***************************************************************************
	/** デバッグ用.TAGネーム. */
	private static final String TAG = "LiveCameraSelectAreaActivity";
	/** ビュー参照用コンテキスト. */
	private Context mCon;

	/** サーバーIf. */
	private IHighwayServerIf      mServerIf = null;
	/** サーバー通信スレッド参照用. */
	private Thread                mThread   = null;
	/** 地方単位の路線カメラ情報格納領域. */
	private IHighwayDataStore     mDataStore = null;
	/** タブ毎のタイトル. */
	private String mTopTitle = null;
	/** サーバーから情報取得中判定用. */
	protected boolean livecamera_downloading = false;
	/** サーバー取得結果受付用. */
	private ServerResultReceiver  mServerResultReceiver = null;
	/** ブロードキャストレシーバー用メンバー変数 */
	private Context               mContext = null;

	//**************************************************
	// public メソッド群.
	//**************************************************
	/*
	 * オーバーライドメソッド
	 */
	/**
	 * Activity生成時処理.<BR>
	 * @param icicle
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// ログを出力
		IHighwayLog.d(TAG, "onCreate");

		// 格納先設定
		mDataStore = IHighwayDataStore.getInstance();

		//タイトルセット
		Intent intent = getIntent();
		// タブ毎のタイトルを受けとる
		mTopTitle = intent.getStringExtra("tab_title_set_name");

		// レイアウトを設定
		setContentView(R.layout.live_camera_area_list);

		// リストの中身がない場合
		if( mDataStore.mCameraAreaArray.size() == 0 ) {
			// サーバデータ取得
			// downLoadServerData sets mCon and mContext, which its worker reads.
			// The flag stops a second request while one is still in flight.
			if(!livecamera_downloading){
				// サーバーからダウンロード開始
				downLoadServerData();
			}
		}
		// 構築済みの場合
		else {
			// リスト構築
			displayAreaList();
		}
	}

	/**
	 * Activity生成完了時処理.<BR>
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// ログを出力
		IHighwayLog.d(TAG, "onStart");
	}

	/**
	 * Activity再開時処理.<BR>
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// ログを出力
		IHighwayLog.d(TAG, "onResume");

		// 未構築かつ取得中ではない場合、ダウンロードを開始する
		if(mDataStore.mCameraAreaArray.size() == 0) {
			// Repeats the onCreate check so the list is requested again when the activity comes
			// back with the store still empty; the flag keeps onCreate followed straight by
			// onResume from issuing two requests.
			if(!livecamera_downloading){
				downLoadServerData();
			}
		}
		
		// タブのタイトルを変更するためのインテントを送信
		Intent titleChangeIntent = new Intent();
		// Asks the hosting tab bar to show this screen's title; mTopTitle is whatever the
		// launching intent carried under tab_title_set_name and is null if it carried nothing.
		titleChangeIntent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
		titleChangeIntent.putExtra("tab_title_change", mTopTitle);
		sendBroadcast(titleChangeIntent);
		
		// 再読込を無効化
		Intent AbortLoadingIntent = new Intent();
		// Sent with no extras, so listeners for this action receive only the action itself.
		AbortLoadingIntent.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
		sendBroadcast(AbortLoadingIntent);
	}

	/**
	 * Activity一時停止時処理.<BR>
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// ログを出力
		IHighwayLog.d(TAG, "onPause");
	}

	/**
	 * Activity停止時処理.<BR>
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// ログを出力
		IHighwayLog.d(TAG, "onStop");
	}

	/**
	 * Activity破棄時処理.<BR>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ログを出力
		IHighwayLog.d(TAG, "onDestroy");
	}

	//***************************************************************************
	// リスナー処理部
	//***************************************************************************
	/**
	 * エリア一覧のリスト表示がクリックされたときの処理です
	 */
	@Override
	public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        IHighwayLog.d(TAG,"onItemClick position = " + position);
        // getItemAtPosition returns the adapter's String for that row, which is the area title
        // built in displayAreaList.
        IHighwayLog.d(TAG,"onItemClick item = " + (String)((ListView)parent).getItemAtPosition(position));
        // 選択された項目を返却する（エリアID）
        Intent resultIntent = new Intent();
        // Relies on displayAreaList having replaced mCameraAreaArray with the filtered list, so
        // the row position and the array index name the same area; mAreaNumber is a string parsed
        // as a decimal integer.
        int selectedAreaNumber = Integer.valueOf(mDataStore.mCameraAreaArray.get(position).mAreaNumber);
        // リソースに設定されたIDとエリアIDの対応
        ArrayList<Integer> e = new ArrayList<Integer>();
        // Index 0 is filler so that area number N reads element N directly: area 1 gives the
        // Hokkaido title resource and area 9 the Kyushu one.
        e.add(1);//Dummy
        e.add(R.string.tab_top_title_live_hokkaido_list);
        e.add(R.string.tab_top_title_live_tohoku_list);
        e.add(R.string.tab_top_title_live_hokuriku_list);
        e.add(R.string.tab_top_title_live_kanto_list);
        e.add(R.string.tab_top_title_live_tokai_list);
        e.add(R.string.tab_top_title_live_kansai_list);
        e.add(R.string.tab_top_title_live_chugoku_list);
        e.add(R.string.tab_top_title_live_shikoku_list);
        e.add(R.string.tab_top_title_live_kyushu_list);

        IHighwayLog.d(TAG,"selectedAreaNumber:" + selectedAreaNumber);
        resultIntent.putExtra("live_camera_area_id", selectedAreaNumber);
        try{
        	// An area number below 0 or above 9 makes e.get throw IndexOutOfBoundsException, so
        	// the catch below logs it and nothing is started.
        	resultIntent.putExtra("tab_title_set_name", getString(e.get(selectedAreaNumber)));
        	// getParent must be the ParentTabActivity hosting this screen, because the new
        	// activity is started through its startChildActivity under the key
        	// LiveCameraTabActivity rather than with startActivity.
        	resultIntent.setClass(this.getParent(), LiveCameraTabActivity.class);
        	resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	((ParentTabActivity)this.getParent()).startChildActivity(
        			"LiveCameraTabActivity", resultIntent);
        // リソースに設定されたIDとエリアIDの対応が外れていた場合
        } catch(IndexOutOfBoundsException e2) {
        	IHighwayLog.e(TAG,"xml Area ID error, AreaID: " + selectedAreaNumber);
        }
    }

	//**************************************************
	// private メソッド群.
	//**************************************************
	/**
	 * エリアリストの表示.
	 */
	private void displayAreaList() {
        // グループID（エリア名）（表示するデータ）
        ArrayList<String> groupArray = new ArrayList<String>();
        // エリアごとの詳細データ
        ArrayList<IHighwayDataStore.CameraArea> tempCameraAreaArray = new ArrayList<IHighwayDataStore.CameraArea>();
        IHighwayLog.d(TAG, "mDataStore.mCameraAreaArray:" + mDataStore.mCameraAreaArray.size());
		// 取得したエリア情報からリストタイトルを構築
		int p = 0;
		/**
		 * エリアarrayの中身を確認してタイトル・表示のエリアのみタイトルを取得する
		 */
		for(IHighwayDataStore.CameraArea ca : mDataStore.mCameraAreaArray) {
			IHighwayLog.d(TAG, " areatitle:"+ca.mAreaTitle+",areaNum:"+ca.mAreaNumber+",areaVisible:"+ca.mAreaVisible);
			// Keeps only areas whose visible flag is exactly "1" and whose number and title are
			// non-empty; for example, areas flagged 1, 0, 1 give two rows, at positions 0 and 1.
			if(ca.mAreaVisible != null       && !ca.mAreaVisible.isEmpty() && ca.mAreaVisible.equals("1") &&
			   ca.mAreaNumber  != null       && !ca.mAreaNumber.isEmpty()  &&
			   ca.mAreaTitle   != null       && !ca.mAreaTitle.isEmpty()) {
				// p always equals the current size of both lists, so each add appends, and the two
				// lists grow together and stay index-aligned.
				groupArray.add(p, ca.mAreaTitle);
				tempCameraAreaArray.add(p, ca);
				p = p + 1; // 現在の配列数をインクリメント代入
			}
		}
		// Swaps the shared list for the filtered one, so later lookups by row position hit the
		// right area; calling this again on an already filtered list leaves it unchanged, since
		// every kept area passes the filter again.
		mDataStore.mCameraAreaArray = tempCameraAreaArray;
        // メッセージを画面にセット
		IHighwayLog.d(TAG, "areaMessage:" + mDataStore.mAreaMessage + ",");
		TextView tv = (TextView) findViewById(R.id.live_camera_list_textview);
		// The message view is made visible only when the store holds a non-empty message;
		// otherwise its state from the layout is left as it is.
		if(mDataStore.mAreaMessage != null && !mDataStore.mAreaMessage.isEmpty()) {
			tv.setText(mDataStore.mAreaMessage);
			tv.setEnabled(true);
			tv.setVisibility(View.VISIBLE);
		}

		// The adapter sees only the title strings; the CameraArea objects are reached through
		// mDataStore by position.
		LiveCameraAreaListAdapter adapter = new LiveCameraAreaListAdapter(
                LiveCameraSelectAreaActivity.this,
                R.layout.live_camera_area_list_row,
                groupArray
               );

		ListView lv = (ListView) findViewById(R.id.live_camera_area_list);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		// Clearing the flag on the display path lets a later visit with an empty store start
		// another download.
		livecamera_downloading = false;
	}

	//**************************************************
	// private インナークラス群.
	//**************************************************
	/**
	 * 路線カメラのエリア表示を行うListViewのカスタムアダプタ.<BR>
	 * ArrayAdapterクラスを継承し、リスト表示用のエリア名の描画を<BR>
	 * 拡張します.
	 */
	private static class LiveCameraAreaListAdapter extends ArrayAdapter<String>{
		/** リスト表示アイテム*/
		private List<String> items;

		/** 親レイアウトインフレーター. */
		private LayoutInflater inflater;

		/** データに通信エラーの有無. */
		private boolean errorFlg = false;

		/**
		 * コンストラクタ.<BR>
		 * @param context 親クラス
		 * @param idTextViewResource テキスト用XML識別IDリソース
		 * @param items 表示するテキストデータ
		 */
		public LiveCameraAreaListAdapter(Context context, int idTextViewResource, List<String> items) {
			// The same list is handed to ArrayAdapter and kept in items, so getView reads exactly
			// the rows the adapter counts.
			super(context, idTextViewResource, items);
			this.items = items;
			inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * データを引数に表示内容を構築します.<BR>
		 * @param position 構築するデータの位置
		 * @param convertView 変換対象View
		 * @param parent 親ビュー
		 * @return convertView
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused when one is offered and a new one is inflated otherwise;
			// inflating with a null parent drops the root's layout params from the XML.
			if (v == null){
				v = inflater.inflate(R.layout.live_camera_area_list_row, null);
			}

			String item = items.get(position);

			TextView textView = (TextView) v.findViewById(R.id.live_camera_area_list_item);
			textView.setText(item);
			if(errorFlg) {
				// エラー時は黒で表示
				textView.setTextColor(Color.BLACK);
			}

			return v;
		}
	}

	//***************************************************************************
	// サーバ通信用処理.
	//***************************************************************************
	/**
	 * ブロードキャストレシーバー（インナークラス）.<BR>
	 * サーバ通信後の結果を受け取るためのエンドポイント.<BR>
	 */
	private class ServerResultReceiver extends BroadcastReceiver {
		/**
		 * ブロードキャストからのメッセージを受け取った際のコールバックメソッド.<BR>
		 * サーバとのデータ通信を行うためのアクションキーを指定しておくことで<BR>
		 * 特定のブロードキャストメッセージのみ受け取ることもできる.<BR>
		 * 　context  :  マスターのコンテキスト.<BR>
		 * 　intent   :  受け取ったメッセージ.<BR>
		 */
		@Override
		public void onReceive(Context context, Intent intent){
            IHighwayLog.d(TAG, "onReceive");
            // Runs on the main thread because the receiver was registered without a Handler, which
            // lets displayAreaList touch the views; any other action reaching it is ignored.
            IHighwayLog.d(TAG, "action = " + intent.getAction());

            // エリア一覧の取得が完了したら
            if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAM_AREA_LIST".equals(intent.getAction())){
            	// リスト構築
            	displayAreaList();
            }
		}
	}

	/**
	 * サーバーデータ取得処理.<BR>
	 */
	private void downLoadServerData() {
		// Set before the thread starts, so a lifecycle call arriving while the request is being
		// made sees it as pending.
		livecamera_downloading = true;
		mCon = this;
		mContext = this;
		IHighwayLog.d(TAG, "downLoadServerData");
		mDataStore = IHighwayDataStore.getInstance();

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				IHighwayLog.d( TAG, "サーバデータ取得開始");

					//サーバーからの情報を受け取るレシーバー登録
					if ( mServerResultReceiver == null ) {
						// The receiver object is created once and reused, but each request
						// registers it again with a new filter.
						mServerResultReceiver = new ServerResultReceiver();
					}
					IntentFilter purposeFilter = new IntentFilter();
					// 受け取るアクションを設定
					purposeFilter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAM_AREA_LIST");
					// ブロードキャストレシーバー登録
					mContext.registerReceiver(mServerResultReceiver, purposeFilter);

					try{
						if( mServerIf == null) {
							mServerIf = new IHighwayServerIf();
						}
						// The result comes back as a broadcast carrying this same action rather
						// than as a return value, which is why the receiver is registered before
						// the request is made.
						mServerIf.serverRequest(mCon, "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAM_AREA_LIST");
					}
					catch ( NullPointerException e ){
						// Only a NullPointerException is handled here; clearing the flag lets the
						// next onCreate or onResume with an empty store try again.
						IHighwayLog.d( TAG,
								       e.getMessage() + " [jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAM_AREA_LIST]");
						IHighwayLog.d( TAG, e.toString() );
						// 取得中フラグを解除
						livecamera_downloading = false;
					}

				IHighwayLog.i( TAG, "サーバデータ取得受付完了");
			}
		};

		// Registration and the request call run off the main thread, so onCreate and onResume
		// return without waiting for them.
		mThread = new Thread( runnable );
		mThread.start();
	}

}
