/*
 * Sends the app's HTTP requests and announces each outcome as a broadcast. serverRequest picks a
 * handler from the action string; the handler reads its inputs from the shared IHighwayDataStore
 * singleton and sends a GET or POST through the single HttpClient that store holds. It then either
 * parses the XML reply back into the store or writes downloaded images to files. Handlers return 0
 * for success, 1 for another server result, 2 for a format or parse failure, 3 for a network, HTTP
 * or folder failure, and 4 for NotLogin. Static request lists and the mCancel flag let
 * cancelServerRequest stop work from another thread.
 */
package jp.co.lorvobex.android.ihighway.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.transaction.IHighwayXmlParser;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Each instance keeps its own context, cancel flag and action queue. The HTTP client lives in the
 * data store, and the GET and POST request lists and serverRequestCount are static, so every
 * instance shares them. A cancel from any instance therefore aborts the requests started by all
 * instances, while only that instance's own flag is set.
 */
public class IHighwayServerIf {

    private static final String TAG = "IHighwayServerIf";

    // server url
    public static final String URL_LOGIN = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/index.cgi";
    /** 道路交通情報取得用URL */
    public static final String URL_ROAD_TRAFFIC_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/xml/kisei%s_%s.xml";
    /** 車種一覧取得用URL */
    public static final String URL_CAR_TYPE_LIST = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/xml/search_ic_cartype.xml";
    /** IC一覧取得用URL */
    public static final String URL_ICLIST = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/get_ic_list.fcgi";
    /** IC検索結果取得用URL */
    public static final String URL_SEARCH_RESULT_IC_SELECT = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/search_ic.cgi";
    /** マイルート一覧取得用URL */
    public static final String URL_MYROUTE_LIST = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/myroute.cgi";
    /** マイルート設定変更用URL */
    public static final String URL_MYROUTE_SETTING = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/myroute_setting.cgi";
    /**
     * POST target shared by sendAccountInfo and sendMailAddressChange; both send an rm field read
     * from the data store along with the email fields.
     */
    public static final String URL_REQUEST = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/request.cgi";
    /** メール設定変更用URL */
    public static final String URL_MAIL_SETTING = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/mail_setting.cgi";
    /** パスワード変更用URL */
    public static final String URL_CHANGE_PASSWORD = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/chpass.cgi";
    /** ユーザ情報変更用URL */
    public static final String URL_USER_INFO_CHANGE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/profile.cgi";
    public static final String URL_CONNECT_IC_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/connect_ic.cgi";
    /** 道路規制画像用凡例取得用URL */
    public static final String URL_DETAIL_HANREI = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/html/traffic_map_hanrei3.html";
    /** 道路規制画像用凡例取得用URL */
    public static final String URL_DETAIL_RAIN_HANREI = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/html/traffic_map_hvyrain_hanrei2.html";
    /** 道路規制画像用凡例取得用URL */
    public static final String URL_DETAIL_SNOW_HANREI = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/html/traffic_map_snow_hanrei3.html";
    /** 画像ファイル取得URL */
    public static final String URL_TRAFFIC_CAMERA_PICTURE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/camera/webcam%s-%s.jpg";
    /** 画像ファイル取得URL(ライブカメラサムネイル用) */
    public static final String URL_LIVE_CAMERA_THUMBNAIL_PICTURE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/camera/webthumcam%s.jpg";
    public static final String URL_RAIN_AREA_MAP_IC_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/rainForecast.fcgi";
    public static final String URL_SNOW_AREA_MAP_IC_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/winterForecast.fcgi";
    public static final String URL_WINTER_ROAD_TROUBLE_ADVICE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/education/index.html";
    public static final String URL_TO_LINK_PROVE_MAP = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/cgi/carprove.cgi";
    public static final String URL_HIGHWAY_WEATHER = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/weather/";
    /**
     * Formatted with one integer; %02d pads it to two digits, so area 3 gives area03_traffic.html
     * and area 12 gives area12_traffic.html.
     */
    public static final String URL_WINTER_ROAD_WEATHER_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/winter/area%02d_traffic.html";
    /** 雨雲レーダーリンク用URL */
    public static final String URL_RAIN_ROAD_RADAR_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/weather/radar/radar-rain.html";
    /** 雪雲レーダーリンク用URL */
    public static final String URL_WINTER_ROAD_RADAR_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/weather/radar/radar-snow.html";
    public static final String URL_TO_LINK_SND = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/snd-project.html";
    public static final String URL_TO_LINK_CONSTRUCTION = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/kisei_links.html";
    public static final String URL_TO_LINK_SMARTIC = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/lorvobex-smartic.html";
    public static final String URL_TO_LINK_SEARCH = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/lorvobex-search.html";
    /** SAPAリンク用の遷移先URL */
    public static final String URL_TO_LINK_SAPA = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/w-holdings.html";
    public static final String URL_TO_LINK_SAPAINFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/sapa.cgi";

    /** usage.cgi */
    public static final String URL_HELP_USE_INFO_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/usage.cgi?";
    /** attention/index.html */
    public static final String URL_HELP_ATTENTION_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/attention/index.html";
    /** question/index.html */
    public static final String URL_HELP_QUESTION_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/question/index.html";
    /** privacy/index.html */
    public static final String URL_HELP_PRIVACY_POLICY_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/privacy/index.html";
    /** contact/index.html */
    public static final String URL_HELP_CONTACT_URL = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/contact/index.html";

    /** twitter情報表示用画面URL */
    public static final String URL_TWITTER = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/twrinfo/index.html";

    /** アプリ紹介URL一覧取得用URL */
    public static final String URL_GET_APP_INFO_URL_LIST = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/cgi/introduction.cgi";
    public static final String URL_LINK_TO_HANNA_PAGE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/daini-hanna.html";
    public static final String URL_LINK_TO_HANSIN_PAGE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/other/hanshin.html";

    /** ライブカメラエリア情報取得用URL */
    public static final String XML_CAM_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SPAP/xml/cam_info.xml";

    // json url
    public static final String JSON_TRAFFIC_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/trafficInfoApp.json";
    /** SAPA情報取得用URL */
    public static final String JSON_SAPA_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/sapaInfoApp.json";
    public static final String JSON_CAMERA_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/cameraInfoApp.json";
    /** Android用アプリバージョン取得用URL */
    public static final String UPDATE_APP_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/androidAppVersion.json";
    public static final String URL_LINKS_PAGE = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/SP/links/";
    /** 地図タイル バージョン取得 URL */
    public static final String JSON_TILE_MAP_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/mapVersion.json";
    /** 地図タイル更新時の群区画タイル取得URL */
    public static final String JSON_TILE_AREA_INFO = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/tileAreaInfoApp.json";
    public static final String ZIP_TILE_MAP = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/zip/tilemap.zip";
    /** お知らせ情報取得用URL */
    public static final String JSON_NOTIFY_INFO_TOP = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/notifyInfoTop.json";
    /** お知らせ情報取得用URL 各エリア用 */
    public static final String JSON_NOTIFY_INFO_AREA = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/notifyInfoArea%02d.json";
    public static final String ZIP_WEATHER_ICON = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/zip/weather-icon.zip";
    /** 道路交通情報取得 */
    public static final String JSON_TRAFFIC_TOP = "https://" + IHighwayServerIf.SERVER_DOMAIN + "/datas/json/trafficTop.json";

    // separates
    public static final String QUERIES_START = "?";

    /**
     * Compared against mDataStore.mPostResult.result after a reply parses. An exact match with
     * this string gives code 0, REQUEST_RESULT_NOT_LOGIN gives 4, and any other value, Failure
     * included, gives 1. The comparison is case-sensitive because String.equals is used.
     */
    public static final String REQUEST_RESULT_OK = "Success";
    public static final String REQUEST_RESULT_NG = "Failure";
    public static final String REQUEST_RESULT_NOT_LOGIN = "NotLogin";

    // connect to server
    /** サーバ接続タイムアウト */
    public static final int SERVER_CONNECT_TIMEOUT = 60*1000;
    /** サーバデータ取得タイムアウト */
    public static final int SERVER_DATA_TIMEOUT = 60*1000;

    /**
     * Header name and value that postServerData and postServerDataForCookie set on every POST,
     * matching the form-encoded UrlEncodedFormEntity body they attach.
     */
    public static final String CONTENT_TYPE_TAG = "Content-Type";
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";
    /**
     * Every URL constant above names this field through the class name, which is what lets them
     * refer to it before its declaration. Because it is a compile-time constant, its value is
     * inlined into those expressions, so none of them sees null while the class initializes.
     */
    public static final String SERVER_DOMAIN = "ihighway.jp";


    /** Preferences識別ID */
    public static final String IHIGHWAY_PREFS = "IHighwayPreferences";

    public static final boolean IS_TESTING = false;

    // ライブカメラ画面のタイムスタンプ
    public static final String[] TIME_FOR_LIVE_CAMERA = {
            "60", "55", "50", "45", "40", "35", "30", "25", "20", "15", "10", "05", "00"
    };

    /** サーバリクエストカウント数 */
    public static int serverRequestCount = 0;

    /**
     * Set by each serverRequest call and used later in the same call for broadcasts,
     * SharedPreferences and the files folder. getTrafficLiveCameraImage also sends progress
     * through it, so calling that public method directly needs a prior serverRequest on this
     * instance to have set it.
     */
    private Context mContext;
    /**
     * Cleared at the start of each serverRequest and set by cancelServerRequest. Once it is set,
     * setHttpResponse, setHttpResponseForCookie and setParseXml return null, and the image
     * downloads return 0 without writing. serverRequest then skips the broadcast.
     */
    private boolean mCancel = false;
    /** HttpClient GETリクエストのリスト */
    private static ArrayList<HttpGet> mHttpGetList = new ArrayList<HttpGet>();
    /** HttpClient POSTリクエストのリスト */
    private static ArrayList<HttpPost> mHttpPostList = new ArrayList<HttpPost>();

    /**
     * Singleton shared with the rest of the app. It holds the HttpClient, every request's inputs
     * and every parsed result, so handlers pass data to callers only through its fields and
     * through the broadcast code.
     */
    private IHighwayDataStore mDataStore = null;
    /**
     * Queue of action strings. serverRequest appends its action, dispatches on element 0,
     * broadcasts it and removes element 0 on each of its three return paths. Because both
     * overloads are synchronized per instance, the list normally holds a single entry while a call
     * runs.
     */
    private ArrayList<String> mAction = new ArrayList<String>();

    public IHighwayServerIf() {
        IHighwayLog.d(TAG, "IHighwayServerIf()");
        // Every instance gets the same store, and with it the same HttpClient and cookie store.
        mDataStore = IHighwayDataStore.getInstance();
    }

    /**
     * サーバリクエスト
     *
     * 引数なしのactionチェックで呼び出し
     *
     */
    public synchronized boolean serverRequest(Context context, String action) {
        // Passes a null bundle and seqNo -1, so the resulting broadcast carries -1 in its seqNo
        // extra.
        return serverRequest(context, action, null, -1);
    }

    /**
     * サーバリクエスト
     *
     * @param action
     *            リクエストitem
     * @param bundle
     *            引数
     * @param seqNo
     *            シーケンス番号
     */
    public synchronized boolean serverRequest(Context context, String action, Bundle bundle, int seqNo) {
        IHighwayLog.d(TAG,"serverRequest() action = " + action);
        // Reset here so that a cancel left over from an earlier request on this instance does not
        // stop this one. A cancel that arrives later, during this call, still takes effect.
        this.mCancel = false;

        // context
        this.mContext = context;

        //action
        mAction.add(action);

        // Built lazily and stored in the shared data store, so the first request from any instance
        // creates the client and later ones reuse it. After cleanHttpClient sets it to null, the
        // next request builds a new one.
        if(mDataStore.mHttpClient == null){
            HttpParams params = new BasicHttpParams();
            SchemeRegistry schReg = new SchemeRegistry();
            // Registers plain sockets on port 80 and SSL sockets on port 443, so both http and
            // https URLs can be executed; the server URLs in this class use https.
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // Both limits are 60 000 ms: the first bounds opening the connection, the second
            // bounds each wait for data on the socket.
            HttpConnectionParams.setConnectionTimeout(params, SERVER_CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SERVER_DATA_TIMEOUT);
            // ThreadSafeClientConnManager lets requests issued from several threads and instances
            // share this one client at the same time.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            mDataStore.mHttpClient = new DefaultHttpClient(conMgr, params);// スレッドセーフ可
        }

        // Static count of requests being handled across all instances. It is decremented after the
        // handler returns, and when it falls to zero the lists of tracked GET and POST requests
        // are emptied.
        serverRequestCount++;
        IHighwayLog.d(TAG,"サーバリクエスト数 count = " + String.valueOf(serverRequestCount));

        int result;
        // Dispatch compares the action exactly. Both login actions run sendLoginInfo, and the two
        // thumbnail actions share getLiveCameraThumbnailImage with a flag, so each pair differs
        // only in the action broadcast back.
        if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_IC_LIST".equals(mAction.get(0))) {
            // IC一覧を取得
            result = getIcListFromServer();
        } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST".equals(mAction.get(0))) {
            // 車種一覧を取得
            result = getCarTypeListFromServer();
        } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IC_SEARCH_RESULT".equals(mAction.get(0))) {
            // IC指定検索結果を取得
            result = getIcSearchResultFromServer();
        } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_INFO".equals(mAction.get(0))) {
            // マイルート情報を取得
            result = getMyrouteInfoFromServer();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_NARROWS".equals(mAction.get(0))) {
            // 入力IC検索結果を取得
            result = getInputIcResultFromServer();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE".equals(mAction.get(0))) {
            // ライブ画像を取得
            result = getTrafficLiveCameraImage();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ROAD_CAMERA_THUMBNAIL_IMAGE".equals(mAction.get(0))) {
            // ライブ画像の道路側カメラサムネイルを取得
            result = getLiveCameraThumbnailImage(true);
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SAPA_CAMERA_THUMBNAIL_IMAGE".equals(mAction.get(0))) {
            // ライブ画像のSAPAカメラサムネイルを取得
            result = getLiveCameraThumbnailImage(false);
        } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC".equals(mAction.get(0))) {
            // 道路交通情報を取得
            result = getTrafficRoadInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN".equals(mAction.get(0))) {
            // ログイン情報送信（自動ログイン）
            result = sendLoginInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN".equals(mAction.get(0))) {
            // ログイン情報送信（通常のログイン）
            result = sendLoginInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_LOGOUT".equals(mAction.get(0))) {
            // ログアウト情報送信
            result = sendLogoutInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ACCOUNT_INFO".equals(mAction.get(0))) {
            // ユーザ登録情報送信
            result = sendAccountInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_REGIST_INFO".equals(mAction.get(0))) {
            // マイルート登録情報送信
            result = sendMyRouteRegistInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO".equals(mAction.get(0))) {
            // マイルート削除情報送信
            result = sendMyRouteDeleteInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_SETTING_CHANGE_INFO".equals(mAction.get(0))) {
            // メール設定変更情報送信
            result = sendMailSettingInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_MAIL_SETTING_CHANGE_INFO".equals(mAction.get(0))) {
            // Fetches the mail settings for mMyrouteMailInfo.regtime into
            // mMyrouteGetSettingChange.
            result = getMyrouteMailSettingInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_MAIL_CHANGE_INFO".equals(mAction.get(0))) {
            // メール配信状況変更情報送信
            result = sendMyRouteMailChangeInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING".equals(mAction.get(0))) {
            // メール通行止・自動停止解除情報送信
            result = sendResetMailSetting();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_ADDRESS_CHANGE_INFO".equals(mAction.get(0))) {
            // メールアドレス変更情報送信
            result = sendMailAddressChange();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CHANGE_PASSWORD".equals(mAction.get(0))) {
            // パスワード変更情報送信
            result = sendChangePassword();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_URL_LIST".equals(mAction.get(0))) {
            // アプリURL一覧取得
            result = getAppInfoUrlListFromServer();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_APP_INFO_PAGE".equals(mAction.get(0))) {
            // アプリの紹介Pageを取得
            result = getAppInfoPageImage();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAM_AREA_LIST".equals(mAction.get(0))){
            //カメラの場所情報を取得
            result = getCamAreaInfo();
        } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_BANNER_IMAGE".equals(mAction.get(0))){
            //バナー画像取得
            result = getBannerImage();
        } else {
            // OTHER
            IHighwayLog.i(TAG, "Error serverRequest() action for Broadcast = " + mAction.get(0));
            // An unknown action is dropped from the queue and reported by returning false; no
            // handler runs and nothing is broadcast.
            mAction.remove(0);
            return false;
        }

        --serverRequestCount;

        // Tracked requests are forgotten only when no request from any instance is still running,
        // so a cancelServerRequest issued meanwhile can still abort the others.
        if(serverRequestCount == 0) {
            if(mHttpGetList.size() != 0)
                mHttpGetList.clear();
            if(mHttpPostList.size() != 0)
                mHttpPostList.clear();
        }

        // After a cancel the handler's code is discarded: no broadcast goes out and false is
        // returned, even if the handler had finished.
        if (this.mCancel) {
            IHighwayLog.i(TAG, "Cancel serverRequest() action for Broadcast = " + mAction.get(0));
            mAction.remove(0);
            return false;
        } else {
            //Broadcast
            Intent broadcast = new Intent();
            // The broadcast reuses the request's action string, so a receiver registered for the
            // action it asked for gets the reply.
            broadcast.setAction(mAction.get(0));
            IHighwayLog.d(TAG, "サーバリクエスト応答 = " + mAction.get(0));
            // 0〜4以外の結果はフォーマットエラー(2)として通知
            if (result != 0 && result != 1 && result != 2 && result != 3 && result != 4) {
                result = 2;
            }
            // Receivers read the code from server_result and match it to their request through
            // seqNo, which is -1 when the two-argument overload was used.
            broadcast.putExtra("server_result", result);
            IHighwayLog.d(TAG,"serverRequest() sendBroadcast");
            broadcast.putExtra("seqNo", seqNo);
            try {
                // A null context makes sendBroadcast throw NullPointerException. The exception is
                // only logged; the action is still removed and true is returned.
                mContext.sendBroadcast(broadcast);
            }catch(NullPointerException e) {
                IHighwayLog.d(TAG,e.getMessage() + "");
            }
            mAction.remove(0);
        }

        // True means a result was broadcast or attempted. The outcome itself is only in the
        // broadcast's server_result extra.
        return true;
    }

    /**
     * 通信キャンセル
     */
    public void cancelServerRequest() {
        IHighwayLog.d(TAG, "cancelServerRequest");
        // The flag is set at once on the caller's thread; the aborts run on a new thread, so this
        // method returns without waiting for them.
        mCancel = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An abort during execute makes the matching call in getServerData,
                    // getServerDataForCookie or the POST methods fail with an IOException. That
                    // method then returns null and its handler ends with code 3, which
                    // serverRequest drops because mCancel is set.
                    if(mHttpGetList.size() != 0) {
                        for (int i = 0; i < mHttpGetList.size(); i++) {
                            IHighwayLog.d(TAG, "Getリクエスト" + String.valueOf(i + 1) + "件目キャンセル");
                            mHttpGetList.get(i).abort();
                        }
                        mHttpGetList.clear();
                    }
                } catch(Exception e) {
                    IHighwayLog.d(TAG, "cancelServerRequest error (mHttpGetList)");
                    e.printStackTrace();
                } finally {
                    // The finally clear empties the list even when an abort throws, so the list is
                    // empty afterwards in every case.
                    mHttpGetList.clear();
                }
                try {
                    if(mHttpPostList.size() != 0) {
                        for (int i = 0; i < mHttpPostList.size(); i++) {
                            IHighwayLog.d(TAG, "Postリクエスト" + String.valueOf(i + 1) + "件目キャンセル");
                            mHttpPostList.get(i).abort();
                        }
                        mHttpPostList.clear();
                    }
                } catch(Exception e) {
                    IHighwayLog.d(TAG, "cancelServerRequest error (mHttpPostList)");
                    e.printStackTrace();
                } finally {
                    // The POST list is handled separately, so an exception while aborting GETs
                    // does not keep the POSTs from being aborted.
                    mHttpPostList.clear();
                }
            }
        }).start();
    }

    /**
     * ConnectionManagerをshutdownし、HttpClientを破棄する
     */
    public void cleanHttpClient() {
        IHighwayLog.d(TAG, "cleanHttpClient");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shutdown closes the pooled connections of the shared client. The field is set to
                // null in finally so that, even if shutdown throws, the next serverRequest builds
                // a fresh client.
                if(mDataStore.mHttpClient != null) {
                    try {
                        mDataStore.mHttpClient.getConnectionManager().shutdown();
                    } catch(Exception e) {
                        IHighwayLog.d(TAG, "cleanHttpClient error");
                        e.printStackTrace();
                    } finally {
                        mDataStore.mHttpClient = null;
                    }
                }
            }
        }).start();
    }

    /**
     * Get形式でリクエストを送信しレスポンスを返す
     *
     * @param url
     * リクエストを送信するURL
     * @return HttpResponse
     */
    public HttpResponse getServerData(String url) {
        IHighwayLog.v(TAG, "getServerData() : " + url);

        StringBuilder urlBuf = new StringBuilder(url);

        HttpGet httpget = new HttpGet(urlBuf.toString());

        HttpResponse response = null;

        try {
            // Recorded before execute so cancelServerRequest can abort the request while it waits.
            // The entry stays until the last running request finishes or a cancel clears the list.
            mHttpGetList.add(httpget);
            // Needs mDataStore.mHttpClient to be non-null, which serverRequest ensures. The status
            // code is not checked here; callers do that. Any protocol or I/O error, including an
            // abort, becomes a null return.
            response = mDataStore.mHttpClient.execute(httpget);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            IHighwayLog.d("getServerData", "Error:" + e);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            IHighwayLog.d("getServerData", "Error:" + e);
            return null;
        }

        return response;
    }

    /**
     * Get形式でリクエストを送信しレスポンスを返す(Cookie用)
     *
     * @param url
     * リクエストを送信するURL
     * @return HttpResponse
     */
    public HttpResponse getServerDataForCookie(String url) {
        IHighwayLog.v(TAG, "getServerDataForCookie()");

        // Sets the cookie policy on the shared client's parameters, so the policy stays in effect
        // for every later request through that client, not only this one.
        mDataStore.mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        StringBuilder urlBuf = new StringBuilder(url);

        HttpGet httpget = new HttpGet(urlBuf.toString());

        HttpResponse response = null;

        try {
            mHttpGetList.add(httpget);
            response = mDataStore.mHttpClient.execute(httpget);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Post形式でリクエストを送信しレスポンスを返す
     *
     * @param url
     * リクエストを送信するURL
     * @param pairs
     * リクエストパラメータ
     * @return HttpResponse
     */
    public HttpResponse postServerData(String url, ArrayList<NameValuePair> pairs) {
        IHighwayLog.v(TAG, "postServerData()");

        StringBuilder urlBuf = new StringBuilder(url);

        HttpPost httppost = new HttpPost(urlBuf.toString());

        HttpResponse response = null;

        try {
            // The pairs are sent as a form-encoded body, and the header states the same content
            // type.
            httppost.setHeader(CONTENT_TYPE_TAG, CONTENT_TYPE);
            httppost.setEntity(new UrlEncodedFormEntity(pairs));
            // Tracked like GETs so that cancelServerRequest can abort it while execute waits.
            mHttpPostList.add(httppost);
            response = mDataStore.mHttpClient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Post形式でリクエストを送信しレスポンスを返す(Cookie用)
     *
     * @param url
     * リクエストを送信するURL
     * @param pairs
     * リクエストパラメータ
     * @return HttpResponse
     */
    public HttpResponse postServerDataForCookie(String url, ArrayList<NameValuePair> pairs) {
        IHighwayLog.v(TAG, "postServerDataForCookie()");

        mDataStore.mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

        StringBuilder urlBuf = new StringBuilder(url);

        HttpPost httppost = new HttpPost(urlBuf.toString());

        HttpResponse response = null;

        try {
            httppost.setHeader(CONTENT_TYPE_TAG, CONTENT_TYPE);
            httppost.setEntity(new UrlEncodedFormEntity(pairs));
            mHttpPostList.add(httppost);
            response = mDataStore.mHttpClient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return response;
    }

    /**
     * Xmlをパース
     *
     * @param response
     * リクエストレスポンスデータ
     * @return XmlPullParser
     */
    public XmlPullParser setParseXml(HttpResponse response) {
        IHighwayLog.d(TAG,"setParseXml");

        XmlPullParserFactory parseFactory = null;
        XmlPullParser parser = null;

        // After a cancel no body is read and null is returned. Handlers turn that null into code
        // 2, which serverRequest then drops because mCancel is set.
        if (this.mCancel) {
            IHighwayLog.i(TAG,"already cancel request");
            return null;
        }

        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // The whole body is copied into memory first, so the response stream is fully consumed
            // here. ByteArrayOutputStream.toString decodes it with the platform default charset,
            // and the parser then reads that String.
            response.getEntity().writeTo(out);
            IHighwayLog.d(TAG,"取得XML = " + out.toString());
            parseFactory = XmlPullParserFactory.newInstance();
            parser = parseFactory.newPullParser();
            parser.setInput(new StringReader(out.toString()));
        } catch (XmlPullParserException e) {
            IHighwayLog.e(TAG, "XMLパーサー生成失敗");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            IHighwayLog.e(TAG, "書き込みストリームエラー");
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    IHighwayLog.e(TAG, "Closeエラー");
                    e.printStackTrace();
                    return null;
                }
            }
        }

        // Null on any failure; every caller in this class maps a null parser to code 2.
        return parser;
    }

    /**
     * サーバーリクエスト生成
     *
     * @param url
     * リクエストURL
     * @param pairs
     * リクエストパラメータ
     * @param isGet
     * GETフラグ
     * @return HttpResponse
     */
    public HttpResponse setHttpResponse(String url, ArrayList<NameValuePair> pairs, boolean isGet) {
        IHighwayLog.d(TAG,"setHttpResponse");

        HttpResponse response = null;

        // A cancel skips the request entirely; callers treat this null like a network failure and
        // return 3.
        if (this.mCancel) {
            IHighwayLog.i(TAG,"already cancel request");
            return null;
        }

        if (isGet) {
            IHighwayLog.d(TAG,"GETリクエスト URL = " + url);
            response = getServerData(url);
        } else {
            IHighwayLog.d(TAG,"POSTリクエスト URL = " + url);
            response = postServerData(url, pairs);
        }

        // A null here means the GET or POST method caught an exception, such as no connection, a
        // timeout or an abort.
        if(response == null) {
            IHighwayLog.d(TAG,"ネットワーク未接続");
            return null;
        }

        int status = response.getStatusLine().getStatusCode();
        IHighwayLog.d(TAG,"HTTP status = " + String.valueOf(status));

        // Only 200 counts as success. For any other status, say 404 or 302, the body is drained by
        // consumeContent and null is returned, which callers report as 3.
        if (status != 200) {
            IHighwayLog.d(TAG,"HTTP通信失敗");
            consumeContent(response);
            return null;
        }

        return response;
    }

    /**
     * サーバーリクエスト生成(Cookie用)
     *
     * @param url
     * リクエストURL
     * @param pairs
     * リクエストパラメータ
     * @param isGet
     * GETフラグ
     * @return HttpResponse
     */
    public HttpResponse setHttpResponseForCookie(String url, ArrayList<NameValuePair> pairs, boolean isGet) {
        // Same steps as setHttpResponse, except that it goes through the cookie variants, which
        // also switch the shared client to the browser-compatible cookie policy.
        IHighwayLog.d(TAG,"setHttpResponseForCookie");

        HttpResponse response = null;

        if (this.mCancel) {
            IHighwayLog.i(TAG,"already cancel request");
            return null;
        }

        if (isGet) {
            IHighwayLog.d(TAG,"GETリクエスト URL = " + url);
            response = getServerDataForCookie(url);
        } else {
            IHighwayLog.d(TAG,"POSTリクエスト URL = " + url);
            response = postServerDataForCookie(url, pairs);
        }

        if(response == null) {
            IHighwayLog.d(TAG,"ネットワーク未接続");
            return null;
        }

        int status = response.getStatusLine().getStatusCode();
        IHighwayLog.d(TAG,"HTTP status = " + String.valueOf(status));

        if (status != 200) {
            IHighwayLog.d(TAG,"HTTP通信失敗");
            consumeContent(response);
            return null;
        }

        return response;
    }

    /**
     * Reads a failed response's body to its end, so that its connection goes back to the pool.
     */
    private static void consumeContent(HttpResponse response) {
        try {
            // Responses without a body have a null entity and need nothing released.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * ログイン情報送信
     *
     * @return int
     */
    private int sendLoginInfo(){
        IHighwayLog.d(TAG,"sendLoginInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        ((DefaultHttpClient) mDataStore.mHttpClient).getCookieStore().clear();

        // Credentials are sent as a POST form with three fields, rm, userid and password, all read
        // from mDataStore.mMyrouteLoginInfo.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("rm", mDataStore.mMyrouteLoginInfo.rm));
        pairs.add(new BasicNameValuePair("userid", mDataStore.mMyrouteLoginInfo.userid));
        pairs.add(new BasicNameValuePair("password", mDataStore.mMyrouteLoginInfo.password));

        // Sent through the cookie variant. Cookies set by this reply stay in the shared client's
        // cookie store and go out with later requests to the same server.
        response = setHttpResponseForCookie(URL_LOGIN, pairs, false);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                // Relies on parseRequestResult having stored the server's result string in
                // mDataStore.mPostResult.result. Success gives 0, NotLogin gives 4 and anything
                // else gives 1. A parse failure or a null parser gives 2, and a null response
                // earlier gave 3. The other send methods below use this same mapping.
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * ログアウト情報送信
     *
     * @return int
     */
    private int sendLogoutInfo(){
        IHighwayLog.d(TAG,"sendLogoutInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        StringBuilder buf = new StringBuilder();
        int result = 0;

        ((DefaultHttpClient) mDataStore.mHttpClient).getCookieStore().clear();

        // Logout is a GET with the rm value appended to the query as is, without URL encoding.
        buf.append(URL_LOGIN + QUERIES_START);
        buf.append("rm=" + mDataStore.mMyrouteLoginInfo.rm);

        response = setHttpResponseForCookie(buf.toString(), null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * ユーザ登録情報送信
     *
     * @return int
     */
    private int sendAccountInfo(){
        IHighwayLog.d(TAG,"sendAccountInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        // Registration posts rm and email from mDataStore.mMyrouteAccount to URL_REQUEST.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("rm", mDataStore.mMyrouteAccount.rm));
        pairs.add(new BasicNameValuePair("email", mDataStore.mMyrouteAccount.email));

        response = setHttpResponseForCookie(URL_REQUEST, pairs, false);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * マイルート登録情報送信
     *
     * @return int
     */
    private int sendMyRouteRegistInfo(){
        IHighwayLog.d(TAG,"sendMyRouteRegistInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        // The query is built by concatenation. menu=myreg is always present, each non-null field
        // adds name=value&, and count, added last, carries no trailing ampersand. With dept A, no
        // ariv, cartype 2 and count 3 the query reads menu=myreg&dept=A&cartype=2&count=3. Values
        // are not URL-encoded, so they must already be query-safe.
        urlBuf = URL_MYROUTE_SETTING + QUERIES_START;
        urlBuf += "menu=myreg&";
        urlBuf += (mDataStore.mMyrouteNew.dept != null) ? ("dept=" + mDataStore.mMyrouteNew.dept + "&") : "";
        urlBuf += (mDataStore.mMyrouteNew.ariv != null) ? ("ariv=" + mDataStore.mMyrouteNew.ariv + "&") : "";
        // The car type comes from mDataStore.mCarTypeCode, the currently selected type, not from
        // mMyrouteNew.
        urlBuf += (mDataStore.mCarTypeCode != null) ? ("cartype=" + mDataStore.mCarTypeCode + "&") : "";
        urlBuf += (mDataStore.mMyrouteNew.count != null) ? ("count=" + mDataStore.mMyrouteNew.count) : "";

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * マイルート削除情報送信
     *
     * @return int
     */
    private int sendMyRouteDeleteInfo(){
        IHighwayLog.d(TAG,"sendMyRouteDeleteInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        urlBuf = URL_MYROUTE_SETTING + QUERIES_START;
        // Unlike registration, menu is not fixed: it comes from mMyrouteDelete.menu and is omitted
        // when null. With menu d, count 1 and regtime 5 the query is menu=d&count=1&regtime=5.
        urlBuf += (mDataStore.mMyrouteDelete.menu != null) ? ("menu=" + mDataStore.mMyrouteDelete.menu + "&") : "";
        urlBuf += (mDataStore.mMyrouteDelete.count != null) ? ("count=" + mDataStore.mMyrouteDelete.count + "&") : "";
        urlBuf += (mDataStore.mMyrouteDelete.regtime != null) ? ("regtime=" + mDataStore.mMyrouteDelete.regtime) : "";

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * メール設定変更情報送信
     *
     * @return int
     */
    private int sendMailSettingInfo(){
        IHighwayLog.d(TAG,"sendMailSettingInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        // menu=setreg is fixed. String fields are added as name=value& when non-null. Boolean
        // fields are added as name=1& only when true, so a false value is absent from the query
        // rather than sent as 0.
        urlBuf = URL_MAIL_SETTING + QUERIES_START + "menu=setreg&";
        urlBuf += (mDataStore.mMyrouteSettingChange.regtime != null) ? "regtime=" + mDataStore.mMyrouteSettingChange.regtime + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendh1 != null) ? "sendh1=" + mDataStore.mMyrouteSettingChange.sendh1 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendm1 != null) ? "sendm1=" + mDataStore.mMyrouteSettingChange.sendm1 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendh2 != null) ? "sendh2=" + mDataStore.mMyrouteSettingChange.sendh2 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendm2 != null) ? "sendm2=" + mDataStore.mMyrouteSettingChange.sendm2 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.snowSupport.am.selected != null) ? "sv_am=" + mDataStore.mMyrouteSettingChange.snowSupport.am.selected + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.snowSupport.pm.selected != null) ? "sv_pm=" + mDataStore.mMyrouteSettingChange.snowSupport.pm.selected + "&" : "";
        // Each rltminfo entry whose value is true contributes its own key. For example, entries
        // (a, true) and (b, false) add just a=1&.
        for(int i =0; i < mDataStore.mMyrouteSettingChange.rltminfo.size(); i++) {
            urlBuf += (mDataStore.mMyrouteSettingChange.rltminfo.get(i).value) ? (mDataStore.mMyrouteSettingChange.rltminfo.get(i).key + "=1&") : "";
        }
        urlBuf += (mDataStore.mMyrouteSettingChange.sdt0) ? "sdt0=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sdt1) ? "sdt1=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sdt2) ? "sdt2=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendsth1 != null) ? "sendsth1=" + mDataStore.mMyrouteSettingChange.sendsth1 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendendh1 != null) ? "sendendh1=" + mDataStore.mMyrouteSettingChange.sendendh1 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendsth2 != null) ? "sendsth2=" + mDataStore.mMyrouteSettingChange.sendsth2 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.sendendh2 != null) ? "sendendh2=" + mDataStore.mMyrouteSettingChange.sendendh2 + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.cond != null) ? "cond=" + mDataStore.mMyrouteSettingChange.cond + "&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk1 != false) ? "wk1=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk2 != false) ? "wk2=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk3 != false) ? "wk3=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk4 != false) ? "wk4=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk5 != false) ? "wk5=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk6 != false) ? "wk6=1&" : "";
        urlBuf += (mDataStore.mMyrouteSettingChange.wk0 != false) ? "wk0=1&" : "";
        // mlsendflg 0 sends mlsendflg=pc, 1 sends mlsendflg=none, and any other value sends
        // nothing. In that last case the URL ends with the ampersand left by the previous field.
        urlBuf += (mDataStore.mMyrouteSettingChange.mlsendflg == 0) ? "mlsendflg=pc" :
                (1 == mDataStore.mMyrouteSettingChange.mlsendflg) ? "mlsendflg=none" : "";

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * マイルート配信状況変更情報送信
     *
     * @return int
     */
    private int sendMyRouteMailChangeInfo(){
        IHighwayLog.d(TAG,"sendMyRouteMailChangeInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        // All three parameters come from mMyrouteMailChange, and each is skipped when null; count
        // is last and has no trailing ampersand.
        urlBuf = URL_MAIL_SETTING + QUERIES_START;
        urlBuf += (mDataStore.mMyrouteMailChange.menu != null) ? ("menu=" + mDataStore.mMyrouteMailChange.menu + "&") : "";
        urlBuf += (mDataStore.mMyrouteMailChange.mlsendflg != null) ? ("mlsendflg=" + mDataStore.mMyrouteMailChange.mlsendflg + "&") : "";
        urlBuf += (mDataStore.mMyrouteMailChange.count != null) ? ("count=" + mDataStore.mMyrouteMailChange.count) : "";

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * メール通行止・自動停止解除情報送信
     *
     * @return int
     */
    private int sendResetMailSetting(){
        IHighwayLog.d(TAG,"sendResetMailSetting");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        // menu=kisei_off_reg is fixed; ln and serial come from mResetMail and are skipped when
        // null.
        urlBuf = URL_MAIL_SETTING + QUERIES_START;
        urlBuf += "menu=kisei_off_reg&";
        urlBuf += (mDataStore.mResetMail.ln != null) ? ("ln=" + mDataStore.mResetMail.ln + "&") : "";
        urlBuf += (mDataStore.mResetMail.serial != null) ? ("serial=" + mDataStore.mResetMail.serial) : "";

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * メールアドレス変更情報送信
     *
     * @return int
     */
    private int sendMailAddressChange(){
        IHighwayLog.d(TAG,"sendMailAddressChange");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        // Posts rm, the current email and new_email from mMyrouteMailAddressChange to URL_REQUEST,
        // the same endpoint as registration.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("rm", mDataStore.mMyrouteMailAddressChange.rm));
        pairs.add(new BasicNameValuePair("email", mDataStore.mMyrouteMailAddressChange.email));
        pairs.add(new BasicNameValuePair("new_email", mDataStore.mMyrouteMailAddressChange.new_email));

        response = setHttpResponseForCookie(URL_REQUEST, pairs, false);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * パスワード変更情報送信
     *
     * @return int
     */
    private int sendChangePassword(){
        IHighwayLog.d(TAG,"sendChangePassword");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // rm is always chpass here; password and password_valid carry the two entries held in
        // mChangePassword.
        pairs.add(new BasicNameValuePair("rm", "chpass"));
        pairs.add(new BasicNameValuePair("password", mDataStore.mChangePassword.password1));
        pairs.add(new BasicNameValuePair("password_valid", mDataStore.mChangePassword.password2));

        response = setHttpResponseForCookie(URL_CHANGE_PASSWORD, pairs, false);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // リクエスト結果文字列を取得
            if (st.parseRequestResult(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * ライブカメラ画像取得
     *
     * @return int
     */
    public int getTrafficLiveCameraImage() {
        // Returns 0 on success or on a cancel, 2 when writing a file fails, and 3 when the folder,
        // the connection or the HTTP status fails.
        IHighwayLog.v(TAG, "getTrafficLiveCameraImage()");

        String weatherCameraUrl;
        HttpResponse response = null;
        int status = 0;
        int result = 0;

        // タイムスタンプの数だけ取得する
        final int MAX_ALL = TIME_FOR_LIVE_CAMERA.length;

        // One URL per timestamp: TIME_FOR_LIVE_CAMERA holds 13 entries, so thirteen images are
        // requested, in array order.
        String[] urlRequest = new String[MAX_ALL];

        // A single progress intent is reused; each saved image overwrites its live_camera_progress
        // extra before the intent is sent again.
        Intent broadcast = new Intent();
        broadcast.setAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE_PROGRESS");

        // The path list is rebuilt so that path i always matches URL i. For camera id 12 and i =
        // 0, the URL ends webcam12-60.jpg and the file is webcam12-60.jpg in the traffic_item
        // folder. The list is filled before any download, so after a failure it still names all 13
        // files, including ones never written.
        mDataStore.trafficCameraPictureInfo.clear();
        for(int i = 0; i < MAX_ALL; i++){
            // 画像取得URLを保存
            weatherCameraUrl = String.format(URL_TRAFFIC_CAMERA_PICTURE, mDataStore.mLiveCameraId, TIME_FOR_LIVE_CAMERA[i]);

            String fileNamePath = "/data/data/jp.co.lorvobex.android.ihighway/traffic_item/" + "webcam" + mDataStore.mLiveCameraId + "-" + TIME_FOR_LIVE_CAMERA[i] + ".jpg";

            urlRequest[i] = weatherCameraUrl;
            mDataStore.trafficCameraPictureInfo.add(fileNamePath);
        }

        try {
            // The folder is created before any request; if that fails the method returns 3 and
            // nothing is downloaded.
            mkDirTrafficPict("/data/data/jp.co.lorvobex.android.ihighway/traffic_item/");
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        // Downloads run one after another, and the first failure stops the loop while leaving
        // earlier files in place. A write error gives 2; a non-200 status or a null response gives
        // 3.
        for(int i = 0; i < MAX_ALL; i++) {
            response = getServerData(urlRequest[i]);
            if(response != null) {
                IHighwayLog.d(TAG, "ライブカメラ画像" + String.valueOf(i + 1) + "枚目ダウンロード開始");

                status = response.getStatusLine().getStatusCode();
                if(status == 200) {
                    // A cancel seen after a 200 returns 0 without writing this or any later image;
                    // serverRequest then sends no broadcast because mCancel is set.
                    if (this.mCancel) {
                        return 0;
                    }
                    try {
                        FileOutputStream fos = new FileOutputStream(mDataStore.trafficCameraPictureInfo.get(i));
                        response.getEntity().writeTo(fos);
                        fos.close();

                        IHighwayLog.d(TAG, "ライブカメラ画像" + String.valueOf(i + 1) + "枚目ダウンロード終了");
                        // プログレス用ブロードキャスト通知
                        broadcast.putExtra("live_camera_progress", i + 1);
                        // Uses mContext from serverRequest. Receivers get counts 1 to 13 as images
                        // finish, each value being how many images have been saved so far.
                        mContext.sendBroadcast(broadcast);
                        continue;
                    } catch (IOException e) {
                        e.printStackTrace();
                        IHighwayLog.d(TAG, "ライブカメラ画像取得 異常終了-1");
                        result = 2;
                        break;
                    }
                } else {
                    IHighwayLog.d(TAG, "ライブカメラ画像取得 異常終了-2");
                    consumeContent(response);
                    result = 3;
                    break;
                }
            } else {
                IHighwayLog.d(TAG, "ライブカメラ画像取得 異常終了-3");
                result = 3;
                break;
            }
        }
        if (result == 0){
            IHighwayLog.d(TAG, "ライブカメラ画像取得 正常終了");
        }
        return result;
    }

    /**
     * ライブカメラサムネイル画像取得
     *
     * 	道路側 or SAPA側を取得
     *
     * @param isRoad
     *            true：道路側 false：SAPA側
     * @return int
     */
    public int getLiveCameraThumbnailImage(boolean isRoad) {
        // Returns 0 on success or on a cancel, 2 when writing the file fails, and 3 when the
        // folder, the connection or the HTTP status fails.
        IHighwayLog.v(TAG, "getLiveCameraThumbnailImage()");

        String weatherCameraUrl;
        HttpResponse response = null;
        int status = 0;

        String fileNamePath;
        String cameraId;

        // isRoad picks which camera id is read and which of the two store fields receives the file
        // path.
        if(isRoad) {
            mDataStore.roadCameraThumbnailPictureInfo = "";
            cameraId = mDataStore.mRoadCameraId;
        } else {
            mDataStore.sapaCameraThumbnailPictureInfo = "";
            cameraId = mDataStore.mSapaCameraId;
        }
        // For camera id 7 the URL ends webthumcam7.jpg and the file is webthumcam7.jpg in
        // traffic_item, so each camera has one thumbnail file that each fetch overwrites.
        weatherCameraUrl = String.format(URL_LIVE_CAMERA_THUMBNAIL_PICTURE, cameraId);

        fileNamePath = "/data/data/jp.co.lorvobex.android.ihighway/traffic_item/" + "webthumcam" + cameraId + ".jpg";
        // The path is stored before downloading, so after a code 3 the field still holds it even
        // though this fetch wrote nothing. Only a write error resets it to an empty string.
        if(isRoad){
            mDataStore.roadCameraThumbnailPictureInfo = fileNamePath;
        } else {
            mDataStore.sapaCameraThumbnailPictureInfo = fileNamePath;
        }

        IHighwayLog.v(TAG, "URL = " + weatherCameraUrl);

        try {
            mkDirTrafficPict("/data/data/jp.co.lorvobex.android.ihighway/traffic_item/");
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        response = getServerData(weatherCameraUrl);
        if(response != null) {
            IHighwayLog.d(TAG, "サムネイル画像取得開始");

            status = response.getStatusLine().getStatusCode();
            if(status == 200) {
                if (this.mCancel) {
                    return 0;
                }
                try {
                    FileOutputStream fos = null;
                    if(isRoad) {
                        fos = new FileOutputStream(mDataStore.roadCameraThumbnailPictureInfo);
                    } else {
                        fos = new FileOutputStream(mDataStore.sapaCameraThumbnailPictureInfo);
                    }
                    response.getEntity().writeTo(fos);
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    IHighwayLog.d(TAG, "サムネイル画像取得 異常終了-1");
                    if(isRoad) {
                        mDataStore.roadCameraThumbnailPictureInfo = "";
                    } else {
                        mDataStore.sapaCameraThumbnailPictureInfo = "";
                    }
                    return 2;
                }
            } else {
                IHighwayLog.d(TAG, "サムネイル画像取得 異常終了-2");
                consumeContent(response);
                return 3;
            }
        } else {
            IHighwayLog.d(TAG, "サムネイル画像取得 異常終了-3");
            return 3;
        }
        IHighwayLog.d(TAG, "サムネイル画像取得 正常終了");
        return 0;
    }

    /**
     * 保存先フォルダ作成
     *
     * @param fileDir
     *            保存先フォルダ
     * @return boolean 作成した場合true
     * @throws IOException
     */
    private boolean mkDirTrafficPict(File fileDir) throws IOException {
        // Returns true when the folder was created and false when it already existed as a folder;
        // mkdirs creates missing parents too. A failed mkdirs, or a plain file at that path,
        // throws IOException, which every caller turns into code 3.
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                throw new IOException("File.mkdirs() failed.");
            }
        } else if (!fileDir.isDirectory()) {
            throw new IOException("Cannot create path. " + fileDir.toString() + " already exists and is not a directory.");
        } else {
            return false;
        }
        return true;
    }

    /**
     * 保存先フォルダ作成
     *
     * @param strDir
     *            保存先フォルダ
     * @return boolean 作成した場合true
     * @throws IOException
     */
    private boolean mkDirTrafficPict(String strDir) throws IOException {
        return mkDirTrafficPict(new File(strDir));
    }

    /**
     * 道路情報取得
     *
     * @return int
     */
    private int getTrafficRoadInfo(){
        IHighwayLog.d(TAG,"getTrafficRoadInfo()");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        // Every traffic field is reset before the request. A failed or cancelled fetch therefore
        // leaves empty lists, a null update time and fresh time-info objects with empty road
        // titles rather than the previous road's data.
        mDataStore.mIsRoadTraffic = false;
        mDataStore.mIsRoadTrafficOther = false;
        mDataStore.mRoadTrafficInfo.clear();
        mDataStore.mRoadTrafficOtherInfo.clear();
        mDataStore.mRoadUpdate = null;
        mDataStore.mUpRouteTimeInfo = null;
        mDataStore.mUpRouteTimeInfo = new IHighwayDataStore.TrafficTimeInfo();
        mDataStore.mDownRouteTimeInfo = null;
        mDataStore.mDownRouteTimeInfo = new IHighwayDataStore.TrafficTimeInfo();
        mDataStore.mUpRouteTimeInfo.roadtitle = "";
        mDataStore.mDownRouteTimeInfo.roadtitle = "";

        // The two %s slots take areaId and then roadId, so area 1 and road 2 request kisei1_2.xml.
        // Result 0 means only that parseRoadTrafficInfo returned true.
        response = setHttpResponse(String.format(URL_ROAD_TRAFFIC_INFO, mDataStore.areaId, mDataStore.roadId), null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            if (st.parseRoadTrafficInfo(parser) == true) {
                result = 0;
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * 車種一覧取得
     *
     * @return int
     */
    private int getCarTypeListFromServer(){
        IHighwayLog.d(TAG,"getCarTypeListFromServer");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        response = setHttpResponse(URL_CAR_TYPE_LIST, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // 車種一覧を取得
            if (st.parseForCarTypeList(parser) == true) {
                // After a good parse, the car type saved in SharedPreferences is checked against
                // the fresh list, whose first element maps integer codes to names.
                result = 0;

                // 前回使用した車種情報と取得した車種が一致しているかチェック
                SharedPreferences mSettings;
                mSettings = mContext.getSharedPreferences(IHighwayServerIf.IHIGHWAY_PREFS, Context.MODE_PRIVATE);
                String cartypeCode = mSettings.getString("car_type_code", null);
                HashMap<Integer, String> cartypeMap = mDataStore.mCarTypeList.get(0);
                // With no saved code, the default code and its name from the list are saved.
                // Otherwise the saved code is looked up; if the list has no name for it, or the
                // saved name is missing or different, both preferences are set to null. Example:
                // saved code 3 with name X, list maps 3 to Y, so both are cleared. Integer.valueOf
                // needs the code to be a decimal string.
                if(cartypeCode == null) {
                    mSettings.edit().putString("car_type_code", mDataStore.mDefaultCarTypeCode).commit();
                    String cartypeName = cartypeMap.get(Integer.valueOf(mDataStore.mDefaultCarTypeCode));
                    mSettings.edit().putString("car_type_name", cartypeName).commit();
                } else {
                    String cartypeName = cartypeMap.get(Integer.valueOf(cartypeCode));
                    String cartypeNameBuf = mSettings.getString("car_type_name", null);
                    if(cartypeName == null || cartypeNameBuf == null || !cartypeName.equals(cartypeNameBuf)) {
                        mSettings.edit().putString("car_type_code", null).commit();
                        mSettings.edit().putString("car_type_name", null).commit();
                    }
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * IC一覧取得
     *
     * @return int
     */
    private int getIcListFromServer(){
        IHighwayLog.d(TAG,"getIcListFromServer");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        // The six lists are cleared before the request, so on any failure they stay empty rather
        // than holding the previous list.
        mDataStore.sRoadIdList.clear();
        mDataStore.sRoadNameList.clear();
        mDataStore.sIcIdList.clear();
        mDataStore.sIcNameList.clear();
        mDataStore.sAreaIdList.clear();
        mDataStore.sAreaNameList.clear();

        response = setHttpResponse(URL_ICLIST, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            if (st.parseForIcList(parser) == true) {
                result = 0;
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * IC指定検索結果取得(Reload)
     *
     * @return int
     */
    private int getIcSearchResultFromServer() {
        IHighwayLog.d(TAG, "getIcSearchResultFromServer");
        int result = 0;
        HttpResponse response = null;
        XmlPullParser parser = null;
        String startIcId = mDataStore.mToSvrStartIcId;
        String endIcId = mDataStore.mToSvrEndIcId;
        String carType = mDataStore.mCarTypeCode;
        IHighwayLog.d(TAG, "startIcId = " + startIcId);
        IHighwayLog.d(TAG, "endIcId = " + endIcId);
        IHighwayLog.d(TAG, "cartype = ");

        // Results of the previous search are cleared first, so a failure leaves none behind.
        mDataStore.mIsSearch = false;
        mDataStore.mRouteUpdateList.clear();
        mDataStore.mRouteChargeList.clear();
        mDataStore.mRouteInfoList.clear();
        mDataStore.mIcSearchInfo.clear();

        IHighwayXmlParser st = new IHighwayXmlParser();
        StringBuilder buf = new StringBuilder();
        // menu=result2 is fixed; dept, ariv and cartype are each added only when non-null. With
        // start 100, end 200 and car type 1 the query is menu=result2&dept=100&ariv=200&cartype=1.
        // The IDs come from mToSvrStartIcId and mToSvrEndIcId.
        buf.append(URL_SEARCH_RESULT_IC_SELECT + QUERIES_START + "menu=result2");
        buf.append((startIcId != null) ? ("&dept=") : "");
        buf.append((startIcId != null) ? startIcId : "");
        buf.append((endIcId != null) ? ("&ariv=") : "");
        buf.append((endIcId != null) ? endIcId : "");
        buf.append((carType != null) ? ("&cartype=") : "");
        buf.append((carType != null) ? carType : "");

        response = setHttpResponse(buf.toString(), null, true);
        if (response == null) {
            result = 3;
            return result;
        }

        parser = setParseXml(response);
        if (parser != null) {
            // The second argument is false here and true in getMyrouteInfoFromServer, which parses
            // its reply with the same method.
            if (!st.parseRouteResultInfo(parser, false)) {
                result = 2;
            } else {
                result = 0;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * 入力IC検索結果取得
     *
     * @return int
     */
    private int getInputIcResultFromServer() {
        IHighwayLog.d(TAG, "getInputIcResultFromServer");
        // 入力ICが未設定の場合はフォーマットエラー
        int result = 2;
        HttpResponse response = null;
        XmlPullParser parser = null;

        mDataStore.mIsNarrows = false;
        mDataStore.mNarrowsStartIcId.clear();
        mDataStore.mNarrowsStartIc.clear();
        mDataStore.mNarrowsEndIcId.clear();
        mDataStore.mNarrowsEndIc.clear();

        IHighwayXmlParser st = new IHighwayXmlParser();

        //URLEncode
        String startKeyword = null;
        String endKeyword = null;
        // Both keywords must be set; if either is null no request is sent and the preset 2 is
        // returned.
        if (mDataStore.mInputStarIc != null && mDataStore.mInputEndIc != null) {
            try {
                // Keywords are percent-encoded as UTF-8 so that non-ASCII characters and spaces
                // can go into the query; a space becomes a plus sign.
                startKeyword = URLEncoder.encode(mDataStore.mInputStarIc, "UTF-8");
                endKeyword = URLEncoder.encode(mDataStore.mInputEndIc, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            StringBuilder startBuf = new StringBuilder();
            startBuf.append(URL_ICLIST + QUERIES_START);
            startBuf.append("keyword=" + startKeyword);
            StringBuilder endBuf = new StringBuilder();
            endBuf.append(URL_ICLIST + QUERIES_START);
            endBuf.append("keyword=" + endKeyword);
            IHighwayLog.d(TAG, "Start IC URL = " + startBuf.toString());
            IHighwayLog.d(TAG, "End IC URL = " + endBuf.toString());
            // The start and end ICs are looked up by two separate requests to the same IC list
            // URL. The end request is sent only after the start reply parses, and 0 is returned
            // only when both parse. A null response at either step gives 3, and any parse failure
            // gives 2.
            response = setHttpResponse(startBuf.toString(), null, true);// 出発IC

            if (response == null) {
                result = 3;
                return result;
            }

            parser = setParseXml(response);
            if (parser != null) {
                // The flag is true for the start keyword's reply and false for the end keyword's
                // reply.
                if (!st.parseSelectIcList(parser, true)) {
                    result = 2;
                    return result;
                }

                response = setHttpResponse(endBuf.toString(), null, true);// 到着IC

                if (response == null) {
                    result = 3;
                    return result;
                }

                parser = setParseXml(response);
                if (parser != null) {
                    if (!st.parseSelectIcList(parser, false)) {
                        result = 2;
                        return result;
                    }
                    result = 0;
                } else {
                    result = 2;
                    return result;
                }
            } else {
                result = 2;
                return result;
            }
        }
        return result;
    }

    /**
     * マイルート情報取得
     *
     * @return int
     */
    private int getMyrouteInfoFromServer(){
        IHighwayLog.d(TAG,"getMyrouteInfoFromServer");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        // Saved-route data is cleared, and mPostResult is preset to Success so that a result left
        // by an earlier request cannot decide this one. The 0, 4 or 1 mapping then reads whatever
        // the parser stores.
        mDataStore.mIsMyroute = false;
        mDataStore.mMyrouteInfo.clear();
        mDataStore.mMyrouteTollList.clear();
        mDataStore.mMyrouteJarticTimeList.clear();
        mDataStore.mMyrouteInfoList.clear();
        mDataStore.mIcMyrouteInfo.clear();
        mDataStore.mMyrouteRegistTimeList.clear();
        mDataStore.mMyrouteUpdateTimeList.clear();
        mDataStore.mPostResult.result = REQUEST_RESULT_OK;

        // A GET through the cookie variant, so cookies from an earlier login go with it; a
        // NotLogin result maps to 4.
        response = setHttpResponseForCookie(URL_MYROUTE_LIST, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            if (st.parseRouteResultInfo(parser, true) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }

    /**
     * メール設定情報取得
     *
     * @return int
     */
    private int getMyrouteMailSettingInfo(){
        IHighwayLog.d(TAG,"getMyrouteMailSettingInfo");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        // The settings object is reset field by field before the request. Strings become null,
        // flags become false, SnowSupport is replaced and rltminfo is emptied. mlsendflg becomes
        // 1, the value that sendMailSettingInfo sends as mlsendflg=none.
        mDataStore.mMyrouteGetSettingChange.sendh1 = null;
        mDataStore.mMyrouteGetSettingChange.sendm1 = null;
        mDataStore.mMyrouteGetSettingChange.sendh2 = null;
        mDataStore.mMyrouteGetSettingChange.sendm2 = null;
        mDataStore.mMyrouteGetSettingChange.snowSupport = new IHighwayDataStore.SnowSupport();
        mDataStore.mMyrouteGetSettingChange.rltminfo.clear();
        mDataStore.mMyrouteGetSettingChange.sdt0 = false;
        mDataStore.mMyrouteGetSettingChange.sdt1 = false;
        mDataStore.mMyrouteGetSettingChange.sdt2 = false;
        mDataStore.mMyrouteGetSettingChange.sendsth1 = null;
        mDataStore.mMyrouteGetSettingChange.sendendh1 = null;
        mDataStore.mMyrouteGetSettingChange.sendsth2 = null;
        mDataStore.mMyrouteGetSettingChange.sendendh2 = null;
        mDataStore.mMyrouteGetSettingChange.cond = null;
        mDataStore.mMyrouteGetSettingChange.wk1 = false;
        mDataStore.mMyrouteGetSettingChange.wk2 = false;
        mDataStore.mMyrouteGetSettingChange.wk3 = false;
        mDataStore.mMyrouteGetSettingChange.wk4 = false;
        mDataStore.mMyrouteGetSettingChange.wk5 = false;
        mDataStore.mMyrouteGetSettingChange.wk6 = false;
        mDataStore.mMyrouteGetSettingChange.wk0 = false;
        mDataStore.mMyrouteGetSettingChange.mlsendflg = 1;
        mDataStore.mPostResult.result = REQUEST_RESULT_OK;

        // menu=setin is fixed, and the regtime from mMyrouteMailInfo follows it.
        urlBuf = URL_MAIL_SETTING + QUERIES_START + "menu=setin&";
        urlBuf += (mDataStore.mMyrouteMailInfo.regtime != null) ? "regtime=" + mDataStore.mMyrouteMailInfo.regtime : null;

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            // mPostResult.result is read after parsing; it stays Success, and so maps to 0, unless
            // parseMailSettingInfo changes it.
            if (st.parseMailSettingInfo(parser) == true) {
                if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_OK)) {
                    result = 0;
                } else if (mDataStore.mPostResult.result.equals(REQUEST_RESULT_NOT_LOGIN)) {
                    result = 4;
                } else {
                    result = 1;
                }
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }


    /**
     * アプリ情報ページURL一覧取得
     *
     * @return int
     */
    private int getAppInfoUrlListFromServer(){
        IHighwayLog.d(TAG,"getAppInfoUrlListFromServer");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        String urlBuf = "";
        int result = 0;

        // The URL list is cleared first, so a failure leaves it empty.
        mDataStore.mAppInfoUrlList.clear();

        // The query carries ver, device, width and height from mAppInfoPageUrlList, each followed
        // by an ampersand except height.
        urlBuf = URL_GET_APP_INFO_URL_LIST + QUERIES_START;
        urlBuf += (mDataStore.mAppInfoPageUrlList.ver != null) ? "ver=" + mDataStore.mAppInfoPageUrlList.ver + "&" : null;
        urlBuf += (mDataStore.mAppInfoPageUrlList.device != null) ? "device=" + mDataStore.mAppInfoPageUrlList.device + "&" : null;
        urlBuf += (mDataStore.mAppInfoPageUrlList.width != null) ? "width=" + mDataStore.mAppInfoPageUrlList.width + "&" : null;
        urlBuf += (mDataStore.mAppInfoPageUrlList.height != null) ? "height=" + mDataStore.mAppInfoPageUrlList.height : null;

        response = setHttpResponseForCookie(urlBuf, null, true);
        if(response == null) {
            result = 3;
            return result;
        }
        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            if (st.parseAppInfoData(parser) == true) {
                result = 0;
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }


    /**
     * アプリ紹介ページ画像取得
     *
     * @return int
     */
    public int getAppInfoPageImage(){
        // The image URL comes from mDataStore.mAppInfoUrl rather than a fixed pattern. The codes
        // match the other downloads: 0 on success or cancel, 2 on a write error, 3 on folder,
        // connection or status failure.
        IHighwayLog.v(TAG, "getAppInfoPageImage()");

        String weatherCameraUrl;
        HttpResponse response = null;
        int status = 0;
        int result = 0;

        String appInfoUrl = mDataStore.mAppInfoUrl;
        // The local file name is the last path segment of the image URL. For a URL ending
        // /img/page1.png the file is page1.png in app_info_item, so two URLs with the same last
        // segment share one file.
        String imgLastName = Uri.parse(appInfoUrl).getLastPathSegment();
        String fileNamePath  = "/data/data/jp.co.lorvobex.android.ihighway/app_info_item/" + imgLastName;

        weatherCameraUrl = appInfoUrl.replaceAll("http://","https://");
        IHighwayLog.v(TAG, "URL = " + weatherCameraUrl);

        try {
            mkDirTrafficPict("/data/data/jp.co.lorvobex.android.ihighway/app_info_item/");
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        response = getServerData(weatherCameraUrl);
        if(response != null) {
            IHighwayLog.d(TAG, "アプリ紹介画像取得開始");

            status = response.getStatusLine().getStatusCode();
            if(status == 200) {
                if (this.mCancel) {
                    return 0;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(fileNamePath);

                    response.getEntity().writeTo(fos);
                    fos.close();

                    // Each download is decoded and appended to mAppInfoPageList, which this method
                    // never clears, so pages accumulate across calls in download order.
                    Bitmap bmp = BitmapFactory.decodeFile(fileNamePath, new BitmapFactory.Options());
                    mDataStore.mAppInfoPageList.add(bmp);

                } catch (IOException e) {
                    e.printStackTrace();
                    IHighwayLog.d(TAG, "アプリ紹介画像取得 異常終了-1");
                    result = 2;
                }
            } else {
                IHighwayLog.d(TAG, "アプリ紹介画像取得 異常終了-2");
                consumeContent(response);
                result = 3;
            }
        } else {
            IHighwayLog.d(TAG, "アプリ紹介画像取得 異常終了-3");
            result = 3;
        }

        if(result == 0){
            IHighwayLog.d(TAG, "アプリ紹介画像取得 正常終了");
        }

        return result;
    }


    /**
     * ライブカメラエリア情報取得
     *
     * @return int
     */
    private int getCamAreaInfo(){
        IHighwayLog.d(TAG,"getCamAreaInfo()");
        IHighwayXmlParser st = new IHighwayXmlParser();

        HttpResponse response = null;
        XmlPullParser parser = null;
        int result = 0;

        IHighwayLog.d(TAG, "CamArea取得start");

        // A plain GET of the camera area XML; result 0 reflects only that parseLiveCameraArea
        // returned true.
        response = setHttpResponse(XML_CAM_INFO, null, true);
        if(response == null) {
            result = 3;
            return result;
        }

        IHighwayLog.d(TAG, "CamArea response 取得");

        parser = setParseXml(response);

        // Parser生成失敗時、エラーとする
        if (parser != null) {
            if(st.parseLiveCameraArea(parser) == true) {
                result = 0;
                IHighwayLog.d(TAG, "return:" + result);
            } else {
                result = 2;
            }
        } else {
            result = 2;
        }

        return result;
    }


    /**
     * バナー画像取得
     *
     * @return int
     */
    private int getBannerImage(){
        IHighwayLog.d(TAG,"getBannerImage()");

        // The image is cleared first, so a failure leaves mBannerImage null rather than the
        // previous banner.
        mDataStore.mBannerImage = null;

        HttpResponse response = null;
        int result = 0;

        String bannerImageUrl = mDataStore.mTrafficTopJSON.banner.imageUrl;
        String weatherCameraUrl;
        int status = 0;

        //先にロードしたことがあれば、ファイルから画像を読み込む
        String bannerPath = mContext.getFilesDir() + "/banner_item/";
        // Downloaded banners are cached under banner_item in the app's files folder, named by
        // banner id; id 5, for example, maps to banner_item/5. If that file exists it is decoded
        // and 0 is returned with no request. The image URL is not part of the key, so a new URL
        // under the same id still shows the cached file.
        String fileNamePath = bannerPath + mDataStore.mTrafficTopJSON.banner.id;
        if(new File(fileNamePath).exists()){
            Bitmap bmp = BitmapFactory.decodeFile(fileNamePath, new BitmapFactory.Options());
            mDataStore.mBannerImage = bmp;
            return 0;
        }

        weatherCameraUrl = bannerImageUrl;

        IHighwayLog.v(TAG, "URL = " + weatherCameraUrl);

        try {
            mkDirTrafficPict(bannerPath);
        } catch (IOException e) {
            e.printStackTrace();
            return 3;
        }

        response = getServerData(weatherCameraUrl);
        if(response != null) {
            IHighwayLog.d(TAG, "バナー画像取得開始");

            status = response.getStatusLine().getStatusCode();
            if(status == 200) {
                // A cancel after a 200 returns 0 with nothing written, so no cache file exists and
                // the next call downloads again.
                if (this.mCancel) {
                    return 0;
                }
                try {
                    FileOutputStream fos = new FileOutputStream(fileNamePath);

                    response.getEntity().writeTo(fos);
                    fos.close();

                    // Decoded from the file just written; the same file satisfies the cache check
                    // on later calls with this banner id.
                    Bitmap bmp = BitmapFactory.decodeFile(fileNamePath, new BitmapFactory.Options());
                    mDataStore.mBannerImage = bmp;

                } catch (IOException e) {
                    e.printStackTrace();
                    IHighwayLog.d(TAG, "バナー画像取得 異常終了-1");
                    result = 2;
                }
            } else {
                IHighwayLog.d(TAG, "バナー画像取得 異常終了-2");
                consumeContent(response);
                // A non-200 reply is drained and reported as 3, and mBannerImage stays null from
                // the reset above.
                result = 3;
            }
        } else {
            IHighwayLog.d(TAG, "バナー画像取得 異常終了-3");
            result = 3;
        }

        if(result == 0){
            IHighwayLog.d(TAG, "バナー画像取得 正常終了");
        }

        return result;
    }
}// end class
