/*
 * Downloads notice JSON either for the top-level view or for one area, then shows it as a list of
 * header rows and item rows, and an item opens its URL when tapped. onCreate reads the intent
 * extras, and downLoadServerData shows a progress dialog, registers ServerResultReceiver and asks
 * JsonManager to load one JSON file. When the matching broadcast arrives, the receiver reads the
 * parsed data from the shared IHighwayDataStore, converts it into rows, records the server result
 * code in mDLResultLst and posts the rows to mMessageHandler. The handler removes the dialog and
 * the receiver, then either builds the list or shows an error toast and finishes. Cancelling the
 * dialog drops pending handler messages and finishes the activity.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.JsonManager;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.NotifyInfoAreaJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.NotifyInfoTopJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * お知らせ情報表示リストアクティビティ
 */
public class ImportantNewsListActivity extends Activity implements DialogInterface.OnCancelListener,
        AdapterView.OnItemClickListener {
    // ■定数定義
    private static final String TAG = "ImportantNewsListActivity";

    /** ダイアログID ：ダウンロード中 */
    public static final int DLG_DOWNLOAD_PROGRESS = 1;

    /** お知らせ情報関連News Title用文字列フォーマット */
    private static final String NEWS_TITLE_FORMAT = "<font color=\"%s\">%s</font><font color=\"%s\">%s</font>";

    // ■メンバー変数定義
    /** データストア */
    private IHighwayDataStore mDataStore = IHighwayDataStore.getInstance();

    /** タイトル文字列 */
    private String mTopTitle = null;

    /** プログレスダイアログ */
    private ProgressDialog mProgressDlg = null;

    /** データダウンロード結果受信用リスト(通常は一件格納されるだけです) */
    private ArrayList<Integer> mDLResultLst = new ArrayList<Integer>();

    /** データダウンロード結果受信用ブロードキャストレシーバ */
    private ServerResultReceiver mServerResultReceiver = null;

    /** 対象エリアID */
    private int mAreaId = -1;

    /** お知らせ(TOP用)か? */
    private boolean mIsNotifyInfoTop = false;

    /**
     * プログレスダイアログ、レシーバ解除処理
     */
    private void removeDlgAndUnregisterReceiver() {
        // Called on both the success path and the failure path of the handler. removeDialog
        // discards the dialog instance, so the next showDialog builds a fresh one through
        // onCreateDialog.
        IHighwayLog.d(TAG, "removeDlgAndUnregisterReceiver");
        //プログレスダイアログを消す
        removeDialog(ImportantNewsListActivity.DLG_DOWNLOAD_PROGRESS);

        // このアクティビティ固有のレシーバの登録解除
        if (mServerResultReceiver != null) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the null check and the reset below keep a second call harmless and let
            // showDlgAndRegisterReceiver create a new receiver.
            IHighwayLog.i(TAG, "unregisterReceiver(mServerResultReceiver)!");
            unregisterReceiver(mServerResultReceiver);
            mServerResultReceiver = null;
        }

    }

    /** JSONデータ読み込み後の処理用ハンドラ */
    private Handler mMessageHandler = new Handler() {
        // The Handler is built without a Looper argument during field initialisation, so it runs
        // on the thread that constructs the activity, which lets it touch views and dialogs.
        public void handleMessage(Message msg) {
            IHighwayLog.d(TAG, "handleMessage[ダウンロード完了処理]");

            // 結果を判定(0:成功)
            int dl_result = 0;
            // The first non-zero code wins. For example, results [0, 3] give dl_result 3. An empty
            // list leaves 0, which counts as success. Clearing the list means a later download is
            // judged only on its own results.
            if (mDLResultLst != null && mDLResultLst.size() != 0) {
                for (int i = 0; i < mDLResultLst.size(); i++) {
                    IHighwayLog.d(TAG, "  Download result[" + i + "] = "
                            + ((mDLResultLst.get(i) == 0) ? "成功" : "失敗"));
                    if (mDLResultLst.get(i) != 0) {
                        dl_result = mDLResultLst.get(i);
                        break;
                    }
                }
                mDLResultLst.clear();
            }
            // 成功
            if (dl_result == 0) {
                IHighwayLog.i(TAG, "  MAP画面：ダウンロード成功");
                // msg.obj can be null if conversion threw inside the receiver. The adapter
                // replaces null with an empty list, so the screen then shows no rows rather than
                // failing.
                removeDlgAndUnregisterReceiver();
                //リスト生成処理
                @SuppressWarnings("unchecked")
                List<ImportantNewsListRow> list = (List<ImportantNewsListRow>) msg.obj;
                createList(list);
            }
            // 失敗
            else {
                IHighwayLog.i(TAG, "  MAP画面：ダウンロード失敗");
                removeDlgAndUnregisterReceiver();
                int msgId = -1;
                // 何が失敗したか判定して適切なエラーメッセージを出す
                switch (dl_result) {
                case 3:
                    IHighwayLog.e(TAG, "  ネットワークエラー");
                    msgId = R.string.ihighway_fail_download_network;
                    break;
                case 2:
                    IHighwayLog.e(TAG, "  内部エラー");
                    msgId = R.string.ihighway_fail_download_internal;
                    break;
                default:
                    IHighwayLog.e(TAG, "  その他エラー");
                    msgId = R.string.ihighway_fail_download;
                    break;
                }
                Toast.makeText(ImportantNewsListActivity.this, msgId, Toast.LENGTH_LONG).show();
                IHighwayLog.d(TAG, "  Finish()!!");
                // On any failure the screen closes after the toast, so no empty list is left
                // behind.
                ImportantNewsListActivity.this.finish();
            }
        }
    };

    // ◆オーバーライド
    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG, "onCreate");

        // Intentから パラメータを取得
        Intent intent = getIntent();
        // The title is not shown here; onResume forwards it in a broadcast. AREA defaults to -1
        // and NOTIFY_INFO_TOP to false when the extras are absent.
        mTopTitle = intent.getStringExtra("tab_title_set_name");
        mAreaId = intent.getIntExtra("AREA", -1);
        mIsNotifyInfoTop = intent.getBooleanExtra("NOTIFY_INFO_TOP", false);
        IHighwayLog.d(TAG, "AREA ID = " + mAreaId);
        // お知らせを出しているAreaは指定されている？
        if (!IHighwayUtils.isValidArea(mAreaId) && !mIsNotifyInfoTop) {
            // パラメータ異常(エリアIDが不正かつTOP用でもない)
            IHighwayLog.d(TAG, " Parameter Error! Area id INVALID! id = " + mAreaId);
            // The return keeps setContentView and the download from running for an activity that
            // is already finishing. In top mode the area id is never checked, so -1 is accepted
            // there.
            finish();
            return;
        }

        //レイアウト設定
        setContentView(R.layout.important_news_list);

        //データのダウンロードを…
        downLoadServerData();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        IHighwayLog.d(TAG, "onStart");

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        IHighwayLog.d(TAG, "onResume");

        //　タイトル名変更の為ブロードキャスト送信
        Intent intent = new Intent();
        // Sent on every resume so the hosting screen's tab title follows this list. The extra is
        // null if no title was passed in the intent.
        intent.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intent.putExtra("tab_title_change", mTopTitle);
        sendBroadcast(intent);
        // 更新ボタン無効化
        Intent reloadDisable = new Intent();
        // Disables the shared reload button while this list is in front.
        reloadDisable.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE");
        sendBroadcast(reloadDisable);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        IHighwayLog.d(TAG, "onPause");
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        IHighwayLog.d(TAG, "onStop");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IHighwayLog.d(TAG, "onDestroy");

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        IHighwayLog.d(TAG, "onPrepareDialog id = " + id);
        super.onPrepareDialog(id, dialog);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        IHighwayLog.d(TAG, "onCreateDialog \n id = " + id);
        switch (id) {
        case DLG_DOWNLOAD_PROGRESS:
            // Progressダイアログ生成
            mProgressDlg = new ProgressDialog(getParent());
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDlg.setMessage(getString(R.string.traff_map_progress));
            // Cancelable, so the back key triggers onCancel, which ends this activity.
            mProgressDlg.setCancelable(true);
            mProgressDlg.setOnCancelListener(this);
            return mProgressDlg;
        default:
            IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
            break;
        }
        // For any other id the super implementation is used, which returns null, so no dialog
        // appears.
        return super.onCreateDialog(id);
    }

    /*
     * (非 Javadoc)
     * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        IHighwayLog.d(TAG, "onCancel");
        // Passing null removes every pending message and callback. This stops handleMessage from
        // building the list or showing a toast for an activity that has just been finished.
        if (mMessageHandler != null) {
            // ハンドラのメッセージとRunnableを削除
            mMessageHandler.removeCallbacksAndMessages(null);
        }
        // このアクティビティを終了
        finish();
    }

    // ◇内部処理

   /**
    *  サーバデータ(お知らせ情報JSON)をサーバからダウンロードします。
    */
    private synchronized void downLoadServerData() {
        // The dialog and receiver are set up before the request is issued, so the result broadcast
        // cannot arrive while nothing is listening for it.
        IHighwayLog.d(TAG, "downLoadServerData");
        //プログレスダイアログの表示
        showDlgAndRegisterReceiver();

        // JSONリクエスト発行
        IHighwayLog.d(TAG, "  --JSONデータ取得要求!!");

        // Holds exactly one entry. The key selects which JSON JsonManager loads and therefore
        // which broadcast action comes back to ServerResultReceiver.
        Map<JsonManager.JsonManagerId, String> HashMap = new HashMap<JsonManager.JsonManagerId, String>();

        // お知らせ情報(TOP用)か?
        if (mIsNotifyInfoTop) {
            HashMap.put(JsonManager.JsonManagerId.NOTIFY_INFO_TOP_JSON,
                    "https://news.example/datas/json/notifyInfoTop.json");
        } else {
            // The area id is zero-padded to two digits in the file name, so area 5 becomes "05".
            HashMap.put(JsonManager.JsonManagerId.NOTIFY_INFO_AREA_JSON,
                    String.format("https://news.example/datas/json/notifyInfoArea%02d.json", mAreaId));
        }

        // データダウンロード
        for (Map.Entry<JsonManager.JsonManagerId, String> entry : HashMap.entrySet()) {
            // One loader starts for each map entry. With a single entry, mDLResultLst normally
            // receives a single result.
            new JsonManager(this).runDataLoader(entry.getKey(), entry.getValue());
        }
    }

    
    /**
     * プログレスダイアログ表示、レシーバ設定処理
     */
    private void showDlgAndRegisterReceiver() {
        IHighwayLog.d(TAG, "showDlgAndRegisterReceiver");
        //プログレスダイアログの表示
        showDialog(ImportantNewsListActivity.DLG_DOWNLOAD_PROGRESS);

        //ブロードキャストレシーバの生成とインテントフィルターの登録
        if (mServerResultReceiver == null) {
            IHighwayLog.i(TAG, "ServerResultReceiver NEW!");
            mServerResultReceiver = new ServerResultReceiver();
        }

        // Both actions are always registered whatever the mode. onReceive tells them apart by
        // action string.
        IntentFilter filter = new IntentFilter();
        //お知らせ情報TOP
        filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_TOP_JSON");
        //お知らせ情報エリア
        filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_AREA_JSON");

        //この画面固有のレシーバ登録
        registerReceiver(mServerResultReceiver, filter);
    }

    /**
     * お知らせ情報のリストを生成します
     * @param list お知らせ情報リスト
     */
    private void createList(List<ImportantNewsListRow> list) {
        IHighwayLog.d(TAG, "createList");
        // The adapter is built each time a download succeeds, replacing any earlier one on the
        // ListView.
        ImportantNewsListAdapter adapter = new ImportantNewsListAdapter<ImportantNewsListRow>(this, list);
        ListView listview = (ListView) findViewById(R.id.important_news_list);
        // Clicks reach onItemClick only for rows the adapter reports as enabled.
        listview.setOnItemClickListener(this);
        listview.setAdapter(adapter);
    }

    /**
     * お知らせ情報(TOP用)をリスト表示用にオブジェクトへ変換します
     * @param top お知らせ情報(TOP用)
     */
    private List<ImportantNewsListRow> convertNotifyInfoTop(
            NotifyInfoTopJSON.NotifyInfoTop top) {
        IHighwayLog.d(TAG, "convertNotifyInfoTop");
        // 各エリアの情報を表示用オブジェクトに変換
        List<ImportantNewsListRow> list = new ArrayList<ImportantNewsListRow>();
        // A null top yields an empty list, which the adapter renders as an empty ListView.
        if (top == null) {
            return list;
        }
        // Each area in top.notify becomes a header followed by its rows. top is passed along so
        // that an area without entries can show top.none.
        for (NotifyInfoAreaJSON.NotifyInfoArea area : top.notify) {
            list.addAll(convertNotifyInfoArea(top, area));
        }
        return list;
    }

    /**
     * お知らせ情報(エリア用)をリスト表示用にオブジェクトへ変換します
     * @param top お知らせ情報(TOP用)
     * @param area お知らせ情報(エリア用)
     */
    private List<ImportantNewsListRow> convertNotifyInfoArea(
            NotifyInfoTopJSON.NotifyInfoTop top, NotifyInfoAreaJSON.NotifyInfoArea area) {
        IHighwayLog.d(TAG, "convertNotifyInfoArea");
        // 各エリアの情報を表示用オブジェクトに変換
        List<ImportantNewsListRow> list = new ArrayList<ImportantNewsListRow>();
        if (area == null) {
            return list;
        }
        // An area with a null or empty title is dropped entirely, including all of its info
        // entries.
        String title = (String) IHighwayUtils.isNull(area.title);
        if (title == null || title.length() == 0) {
            return list;
        }

        list.add(new ImportantNewsListHeader(title));
        List<NotifyInfoAreaJSON.NotifyInfo> infolst = area.info;
        // 追加情報があるか?
        if (infolst == null || infolst.size() == 0) {
            // 追加情報なし(TOP用の場合は「ありません」を表示する)
            if (top == null) {
                return list;
            }
            // The "none" row carries a null URL, so isEnabled reports it as not clickable.
            list.add(new ImportantNewsListItem(top.none, null));
            return list;
        }

        for (NotifyInfoAreaJSON.NotifyInfo info : infolst) {
            // Builds two font spans that Html.fromHtml renders in getView. For example, markColor
            // "#ff0000", markStr "[重要]", linkColor "#0000ff" and linkStr "工事" give a red "[重要]"
            // followed by a blue "工事".
            String title2 = String.format(NEWS_TITLE_FORMAT,
                    (String) IHighwayUtils.isNull(info.markColor),
                    (String) IHighwayUtils.isNull(info.markStr),
                    (String) IHighwayUtils.isNull(info.linkColor),
                    (String) IHighwayUtils.isNull(info.linkStr));
            // The row keeps info.url as given; an empty or null URL makes the row disabled.
            list.add(new ImportantNewsListItem(title2, info.url));
        }
        return list;
    }

    /*
     * (非 Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
     * .AdapterView , android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IHighwayLog.d(TAG, "onItemClick position = " + position);
        // getItemAtPosition goes through the adapter's getItem. Header rows fail the instanceof
        // check, so nothing happens for them.
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof ImportantNewsListItem) {
            Uri uri = Uri.parse(((ImportantNewsListItem) obj).getUrl());
            // ACTION_VIEW hands the parsed URI to whatever app handles it, such as a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * リスト行定義クラス
     *
     */
    private class ImportantNewsListRow {
        /**
         * May contain HTML markup; getView renders it with Html.fromHtml.
         */
        protected String mTitle; // タイトル

        public ImportantNewsListRow(String title) {
            this.mTitle = title;
        }

        /**
         * タイトルを取得します
         */
        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * リスト行ヘッダー定義クラス
     *
     */
    private class ImportantNewsListHeader extends ImportantNewsListRow {
        /**
         * Differs from the base row only by its type. The adapter checks the type to choose the
         * header layout and to keep the row disabled.
         */
        public ImportantNewsListHeader(String title) {
            super(title);
        }
    }

    /**
     * リスト行データ定義クラス
     *
     */
    private class ImportantNewsListItem extends ImportantNewsListRow {
        /**
         * May be null, for example on the "none" row built in convertNotifyInfoArea.
         */
        private String mUrl;

        public ImportantNewsListItem(String title, String url) {
            super(title);
            this.mUrl = url;
        }

        public String getUrl() {
            return mUrl;
        }
    }

    /**
     * リストアダプタ
     * 
     */
    private class ImportantNewsListAdapter<T extends ImportantNewsListRow>
            extends BaseAdapter {
        /** リスト行オブジェクト配列 */
        private List<T> mObjects;
        /** インフレーター */
        private LayoutInflater mInflater = null;

        /** リスト行種別判別用定数 リスト行ヘッダ*/
        private static final int ITEM_VIEW_TYPE_HEADER = 0;
        /** リスト行種別判別用定数 リスト行データ*/
        private static final int ITEM_VIEW_TYPE_ITEM = 1;

        /**
         * コンストラクタ
         * @param context コンテキスト
         * @param objects リスト行オブジェクト配列 nullも可.
         */
        public ImportantNewsListAdapter(
                Context context, List<T> objects) {
            // A null list is replaced with an empty one, so getCount returns 0 instead of
            // throwing.
            mObjects = (objects == null) ? new ArrayList<T>() : objects;
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * リスト行種別を取得します
         * {@inheritDoc}
         */
        @Override
        public int getItemViewType(int position) {
            // Any row that is not an ImportantNewsListItem, meaning the header rows, gets the
            // header type.
            Object obj = getItem(position);
            if (obj instanceof ImportantNewsListItem) {
                return ITEM_VIEW_TYPE_ITEM;
            }
            return ITEM_VIEW_TYPE_HEADER;
        }

        /**
         * リスト行種別数を取得します
         * {@inheritDoc}
         */
        @Override
        public int getViewTypeCount() {
            //ヘッダ種別とデータ種別の数分
            return 2;
        }

        /**
         * 個々の行の選択可否を取得します
         * 
         * @see
         * android.widget.ListAdapter#isEnabled(int)
         */
        @Override
        public boolean isEnabled(int position) {
            // A row is clickable only if it is an item with a non-empty URL. Headers are never
            // clickable.
            if (getItemViewType(position) == ITEM_VIEW_TYPE_ITEM) {
                ImportantNewsListItem item = (ImportantNewsListItem) getItem(position);
                if (item.getUrl() != null && item.getUrl().length() > 0) {
                    return true;
                }
            }
            return false;
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return mObjects.size();
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return mObjects.get(position);
        }

        /*
         * (非 Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick uses only the position.
            return 0L;
        }

        /**
         * リスト行を取得します
         * 
         * {@inheritDoc}
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            int rowType = getItemViewType(position);
            // A recycled convertView is used as is. This is valid because getViewTypeCount and
            // getItemViewType make ListView pass back only views of the same row type.
            if (view == null) {
                switch (rowType) {
                case ITEM_VIEW_TYPE_ITEM:
                    //リスト行データレイアウト設定
                    view = mInflater.inflate(R.layout.important_news_list_item,
                            parent, false);
                    break;
                case ITEM_VIEW_TYPE_HEADER:
                    //リスト行ヘッダレイアウト設定
                    view = mInflater.inflate(R.layout.important_news_list_header,
                            parent, false);
                    break;
                default:
                    break;
                }
            }
            // Whether the view is new or recycled, its root is cast to TextView and its text is
            // replaced by the row's rendered title.
            switch (rowType) {
            case ITEM_VIEW_TYPE_ITEM:
                ImportantNewsListItem dat = (ImportantNewsListItem) getItem(position);
                String txt = dat.getTitle();
                IHighwayLog.d(TAG, txt);
                ((TextView) view).setText(Html.fromHtml(txt));
                break;
            case ITEM_VIEW_TYPE_HEADER:
                ImportantNewsListHeader hdr = (ImportantNewsListHeader) getItem(position);
                String txt2 = hdr.getTitle();
                IHighwayLog.d(TAG, txt2);
                ((TextView) view).setText(Html.fromHtml(txt2));
                break;
            default:
                break;
            }                
            return view;
        }
    }

    /**
     * サーバ結果取得用ブロードキャストレシーバ
     */
    private class ServerResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            IHighwayLog.d(TAG, "onReceive");
            String action = intent.getAction();
            IHighwayLog.d(TAG, " action = " + action);
            // ■JSONデータ取得系の結果
            int result;
            // Only the action string is taken from the intent. The parsed JSON is read from the
            // shared data store that the loader fills. Any exception during conversion leaves list
            // null, but the result code is still recorded and the message is still sent.
            if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_TOP_JSON".equals(action)) {
                // お知らせ情報(TOP用)取得完了
                List<ImportantNewsListRow> list = null;
                try {
                NotifyInfoTopJSON.NotifyInfoTop top
                    = mDataStore.mNotifyInfoTopJSON.getNotifyInfoTop();
                list = convertNotifyInfoTop(top);
                } catch (Exception e) {e.printStackTrace();}
                // A missing extra gives -1, which the handler treats as a failure and reports with
                // the generic message.
                result = intent.getIntExtra(
                        "server_result", -1);
                //正常完了か
                if (result == 0) {
                    IHighwayLog.d(TAG, " お知らせ情報(TOP用)JSON取得 result OK");
                } else {
                    IHighwayLog.e(TAG, " お知らせ情報(TOP用)JSON取得 result NG");
                }
                // The code is added before the message is posted, so handleMessage finds it when
                // it runs.
                mDLResultLst.add(result);
                //メッセージを作成して送信
                Message msg = Message.obtain(mMessageHandler,
                        0, list);
                mMessageHandler.sendMessage(msg);
            } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_AREA_JSON".equals(action)) {
                // お知らせ情報(エリア用)取得完了
                List<ImportantNewsListRow> list = null;
                try {
                NotifyInfoAreaJSON.NotifyInfoArea area
                    = mDataStore.mNotifyInfoAreaJSON.getNotifyInfoArea();
                // null is passed for top, so an area without entries gets no "none" row.
                list = convertNotifyInfoArea(null, area);
                } catch (Exception e) {e.printStackTrace();}
                result = intent.getIntExtra(
                        "server_result", -1);
                // 正常完了か
                if (result == 0) {
                    IHighwayLog.d(TAG, " お知らせ情報(エリア用)JSON取得 result OK");
                } else {
                    IHighwayLog.e(TAG, " お知らせ情報(エリア用)JSON取得 result NG");
                }
                mDLResultLst.add(result);
                //メッセージを作成して送信
                Message msg = Message.obtain(mMessageHandler,
                        0, list);
                mMessageHandler.sendMessage(msg);
            } else {
                // Other actions are ignored, and no message is posted for them.
                return;
            }
        }
    }
}
