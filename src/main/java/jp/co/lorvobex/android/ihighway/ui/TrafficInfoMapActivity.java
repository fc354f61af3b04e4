/*
 * Shows one area's highway traffic map on a tile view and routes taps on the map and on the
 * toolbar buttons to detail dialogs or child screens. It downloads the traffic, area-tile and SAPA
 * JSON before drawing. onCreate shows a progress dialog and calls downLoadServerData, which starts
 * three loaders; ServerResultReceiver records each result in a completion flag and in
 * mDLResultLst, and once all three have arrived it posts to mMessageHandler, which reports errors,
 * sets winter and rain modes, builds the tile view the first time, then runs changeArea and
 * drawKisei. The flags mIsSnowMap and mIsRainMap choose one of three display modes, which decide
 * button visibility, count text, telop text and what is drawn. After each completed download a
 * ReloadReceiver is registered, and a reload broadcast unregisters it and starts the whole
 * download again.
 */
package jp.co.lorvobex.android.ihighway.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jp.co.lorvobex.android.ihighway.R;
import jp.co.lorvobex.android.ihighway.model.RampRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.SapaRestrictionInfo;
import jp.co.lorvobex.android.ihighway.model.TouchTarget;
import jp.co.lorvobex.android.ihighway.model.TrafficRestrictionInfo;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.tileview.JsonManager;
import jp.co.lorvobex.android.ihighway.tileview.TileViewActivity;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.paths.DrawableLine;
import jp.co.lorvobex.android.ihighway.tileview.tileview.TileView;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

/**
 * エリア交通情報マップ画面<br>
 *
 * <p>
 * <b>Extra:</b>
 * <dl>
 * <dt>"AREA"
 * <dd>int. エリアID
 * <dt>"tab_title_set_name"
 * <dd>string. トップタイトル名
 * </dl>
 */
public class TrafficInfoMapActivity extends TileViewActivity
        implements DialogInterface.OnCancelListener {
    private static final String TAG = "TrafficInfoMapActivity";

    /**
     * Row count of MapRelationInfo. The area lookups in mMoveMapListener and
     * changeMoveButtonLayout loop up to this value and treat an index equal to it as "area not
     * found", so it must change together with the table.
     */
    private static final int AREA_NUM = 9; //エリア数

    //MapRelationInfo の列インデックス
    private static final int REF_CURRENT_AREA = 0;
    /**
     * Columns 1 to 4 hold the neighbouring area id in each direction. A 0 there means there is no
     * area that way, and the matching move button is hidden.
     */
    private static final int REF_NORTH_AREA   = 1;
    private static final int REF_SOUTH_AREA   = 2;
    private static final int REF_EAST_AREA    = 3;
    private static final int REF_WEST_AREA    = 4;

    //ダイアログ 定義
    public static final int DLG_LIVE_POSITION_CONFIRM = 1;
    /**
     * Only this id has a case in onCreateDialog; any other id is logged as invalid and passed to
     * the superclass.
     */
    public static final int DLG_DOWNLOAD_PROGRESS = 2;
    /**
     * Created by onCreateDialog the first time DLG_DOWNLOAD_PROGRESS is shown. removeDialog in
     * removeDlgAndSetBroadcast discards the cached dialog, so the next showDialog builds a fresh
     * one.
     */
    private ProgressDialog mProgressDlg = null;

    // データストアインスタンス
    private IHighwayDataStore mDataStore = null;
    
    /**
     * Stopped in onPause and before a reload, and started again by manageTelop whenever there is
     * text to show.
     */
    private TelopView mTerop;
    private LinearLayout mTrafficMap;
    private ViewGroup mJarticGrp;
    private TextView mJartic;
    private Button mHanrei;
    private ViewGroup mHanreiExpGrp;
    private TextView mHanreiList;
    private RelativeLayout mDetailHannreiLayout;
    private Button mDetailHanreiButton;
    private String mTopTitle = null;  //トップタイトル文字
    /**
     * Each of the three flags is reset to 0 by downLoadServerData and set to 1 or 2 by
     * ServerResultReceiver. The download counts as finished once none of them is 0, in whatever
     * order the results arrive.
     */
    private int isAreaTileComp = 0; //エリアタイル情報JSON 要求完了フラグ 0:未完了 1:要求完了-NG 2:要求完了-OK
    private int isTrafficComp = 0;  //交通規制JSON 要求完了フラグ 0:未完了 1:要求完了-NG 2:要求完了-OK
    private int isSapaComp = 0;     //SAPA情報JSON 要求完了フラグ 0:未完了 1:要求完了-NG 2:要求完了-OK
    /**
     * Raw server_result values in arrival order. mMessageHandler takes the first non-zero value as
     * the error code; the list is cleared before each download and after the handler reads it.
     */
    private ArrayList<Integer> mDLResultLst = new ArrayList<>(); //JSONダウンロード完了後の結果
    /**
     * Created and registered in downLoadServerData when null. It is unregistered after a failed
     * download and in onDestroy, and stays registered after a successful download so the next
     * reload reuses it.
     */
    private ServerResultReceiver mServerResultReceiver = null;//サーバーからのデータダウンロード結果 レシーバー
    /**
     * Registered only after a download completes, and unregistered by its own onReceive. A reload
     * broadcast sent while a download is running therefore reaches no receiver in this screen.
     */
    private ReloadReceiver mReloadReceiver = null; //「リロード」ボタン押下通知 レシーバー
    /**
     * Set by mMessageHandler from contentsMode == 1. When it is false the snow map flag is cleared
     * too, and changeModeButtonLayout uses it to choose between the two normal-mode button groups.
     */
    private boolean mIsWinterRoad = false; //交通情報：冬期？
    
    //凡例/道路マップ
    private boolean mIsSnowMap = false;  //雪マップ表示状態？
    /**
     * Recomputed by isRainRoadAvailable after each download and in each changeArea; changeArea
     * turns mIsRainMap off when this is false.
     */
    private boolean mIsRainRoad = false;  //降雨コンテンツ利用可能？
    private boolean mIsRainMap = false;  //雨マップ表示状態?

    // リンク情報
    private static final String LINKLIST_URLTITLE = "title";
    /**
     * Bundle keys shared with LinkListDialogFragment. The two arrays stored under them are read
     * back by the same index, so each title must sit at the same position as its URL.
     */
    private static final String LINKLIST_URL      = "url";
    private static final String LINKLIST_DIALOG_TITLE = "各道路のWebページをブラウザで開きます";

    //レイアウト
    private Context mCon;
    private ImageButton mKiseiInf;          //通行規制情報  「凡例 道路マップ ⇔ 規制情報」切替ボタン
    private ImageButton mRadarInfoButton;   //降雪レーダーへボタン
    private ImageButton mTrafficInfoButton; //冬用交通情報ボタン
    private ImageButton mBackToTrafficMapButton; //道路マップへ戻るボタン
    private ImageButton mWeatherInfoButton; //気象予測情報へ
    private ImageButton mSnowMapButton;
    private Button mSnowRoadAdvice;         //雪道アドバイスボタン
    private Button mImportantNews;          //重要地域ニュース
    private ImageButton mRainKiseiInfoButton;   //降雨 凡例/そのまま規制情報ボタン
    private ImageButton mRainMapButton;         //降雨
    private ImageButton mRainTrafficInfoButton; //降雨
    private ImageButton mRainRadarInfoButton;   //降雨
    private ImageButton mRainBackToTrafficMapButton; //降雨
    private ImageButton mLinkToOther1Button;
    private ImageButton mLinkToOther2Button;
    private ImageButton mLinkToOther3Button;
    private ImageView mMoveNorthButton;
    private ImageView mMoveSouthButton;
    private ImageView mMoveEastButton;
    private ImageView mMoveWestButton;
    
    /**
     * One row per area. A row is found by matching column 0 against mAreaId, not by its position
     * in the array. For example, area 4 has the row {4, 2, 0, 0, 5}: north leads to area 2, west
     * leads to area 5, and the zeros hide the south and east buttons.
     */
    private final int[][] MapRelationInfo = {
            //  {N : Current, N : North,  N : South, N : East, N : West}
        {1,     0,              2,        0,               0 }, // エリア情報 : 北海道
        {2,     1,              4,        0,               3 }, // エリア情報 : 東北
        {3,     0,              5,        2,               6 }, // エリア情報 : 北陸
        {4,     2,              0,        0,               5 }, // エリア情報 : 関東
        {5,     3,              0,        4,               6 }, // エリア情報 : 東海
        {6,     3,              8,        5,               7 }, // エリア情報 : 関西
        {7,     0,              8,        6,               9 }, // エリア情報 : 中国
        {8,     7,              0,        6,               9 }, // エリア情報 : 四国
        {9,     7,              0,        8,               0 }  // エリア情報 : 九州
    };

    /**
     * Half the side of the tap box, in screen pixels. onTap divides it by the map scale, so the
     * box covers the same screen size at any zoom.
     */
    private static int mRangePixel = 24; //タップ判定範囲（ピクセル）
    

    // 「通行規制情報」ボタン押下
    private View.OnClickListener mKiseiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the text restriction screen for the current area inside the parent tab
            // activity. The same listener is attached to both mKiseiInf and mRainKiseiInfoButton.
            IHighwayLog.d(TAG, "onClick:KiseiListener");

            Intent intent = new Intent();
            intent.setClass(getParent(), TrafficTextInfoTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name", getString(R.string.tab_top_title_info_regulate));
            intent.putExtra("AREA",mAreaId);
            ((ParentTabActivity)getParent()).startChildActivity("TrafficTextInfoTabActivity", intent);
        }
    };

    //阪神ボタン 
    private View.OnClickListener mLinkToHanshinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens a fixed page in an external browser. changeModeButtonLayout shows this button
            // only for area 6, only when its JSON flag is on, and only when no link list is
            // present.
            IHighwayLog.d(TAG, "onClick:LinkToHanshinListener");
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://traffic-portal.example/SPAP/other/hanshin.html")));
        }
    };

    //阪名ボタン 
    private View.OnClickListener mLinkToHannaListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same pattern as mLinkToHanshinListener, using the hanna position and flag from the
            // traffic JSON.
            IHighwayLog.d(TAG, "onClick:LinkToHannaListener");
            startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://traffic-portal.example/SPAP/other/daini-hanna.html")));
        }
    };

    // リンクリストボタン押下
    private View.OnClickListener mLinkToLinkListListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0){
            // Reads the link list for the current area at click time. When getLinkList returns
            // null, empty arrays are passed, so the dialog still opens with no items.
            IHighwayLog.d(TAG, "onClick:LinkToLinkListListener");

            Bundle bundle;
            TrafficInfoJSON.Linklist linklist = getLinkList(mAreaId);
            bundle = new Bundle();
            bundle.putCharSequenceArray(LINKLIST_URLTITLE,
                    linklist != null ? linklist.titlelist : new CharSequence[0]);
            bundle.putCharSequenceArray(LINKLIST_URL,
                    linklist != null ? linklist.urllist : new CharSequence[0]);

            LinkListDialogFragment dialogFragment = new LinkListDialogFragment();
            dialogFragment.setArguments(bundle);
            // Not cancelable, so the back key does not close it; picking an item or pressing the
            // dialog's cancel button dismisses it.
            dialogFragment.setCancelable(false);
            // Shown through the fragment manager of getParent(), the same parent that starts the
            // other child screens.
            dialogFragment.show(getParent().getFragmentManager(), TAG);
        }
    };


    //走行車線の確認ボタン 
    private View.OnClickListener mProveMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the page in an external browser with the current area id appended as a query
            // value; for example, area 6 adds area=6.
            IHighwayLog.d(TAG, "onClick:mProveMapListener");
            String url = "https://traffic-portal.example/cgi/carprove.cgi"
                       + "?d=app";
            url += "&area=" + mAreaId;
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        }
    };

    // 詳細凡例ボタン 
    private View.OnClickListener mDetailHanreiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            IHighwayLog.d(TAG, "onClick:LinkToHanshinListener");
            Intent intent = new Intent();
            intent.setClass(getParent(), WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
            // Snow mode is tested before rain mode, so if both flags were set the snow page would
            // be chosen. This matches the precedence in changeModeButtonLayout and drawKisei.
            if (mIsSnowMap){
                intent.putExtra("help_web_string", 
                        "https://traffic-portal.example/SPAP/html/traffic_map_snow_hanrei3.html");
            } else if (mIsRainMap){
                intent.putExtra("help_web_string", 
                        "https://traffic-portal.example/SPAP/html/traffic_map_hvyrain_hanrei2.html");
            } else {
                intent.putExtra("help_web_string", 
                        "https://traffic-portal.example/SPAP/html/traffic_map_hanrei3.html");
            }
    
            intent.putExtra("tab_title_set_name",
                    getString(R.string.description_detail_hanrei_button) );
            ((ParentTabActivity)getParent()).startChildActivity("WebViewActivity", intent);
        }
    };

    // 「雪道マップ」ボタン押下
    private View.OnClickListener mSnowMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:SnowMapListener");
            // Switching mode needs both calls. changeModeButtonLayout swaps the button groups,
            // telop text and counts, and drawKisei redraws the map with the restriction set for
            // the new mode. mIsRainMap is not changed here.
            mIsSnowMap = true;
            changeModeButtonLayout();
            drawKisei();
        }
    };

    // 雨マップ押下
    private View.OnClickListener mRainMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:RainMapListener");
            // Sets rain mode. The rain map button is shown only when isRainRoadAvailable is true,
            // and changeArea clears this flag again for areas where it is false.
            mIsRainMap = true;
            changeModeButtonLayout();
            drawKisei();
        }
    };

    // 「道路マップへ」ボタン押下
    private View.OnClickListener mBackToTrafficMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:mBackToTrafficMapListener");
            // Clears both mode flags to return to the normal layout. This listener is attached to
            // the back buttons of both the snow and the rain groups.
            mIsSnowMap = false;
            mIsRainMap = false;
            changeModeButtonLayout();
            drawKisei();
        }
    };

    // 「冬用交通情報へ」ボタン押下
    private View.OnClickListener mTrafficInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:mTrafficInfoListener");
    
            // Opens the winter text screen for the current area in the parent tab activity. Its
            // button follows the snow group's visibility, so it appears only in snow mode.
            Intent intent = new Intent();
            intent.setClass(getParent(), TrafficTextInfoWinterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name",
                    getString(R.string.tab_top_title_info_regulate_winter));
            intent.putExtra("AREA",mAreaId);
            ((ParentTabActivity)getParent()).startChildActivity("TrafficTextInfoWinterActivity", intent);
        }
    };
    
    //「交通情報へ」ボタン(降雨システム用) 押下
    private View.OnClickListener mTrafficInfoRainListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:mTrafficRainInfoListener");
    
            // Rain-mode counterpart of mTrafficInfoListener, opening the rain text screen for the
            // current area. Its button follows the rain button group's visibility.
            Intent intent = new Intent();
            intent.setClass(getParent(), TrafficTextInfoRainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name",
                            getString(R.string.tab_top_title_info_regulate_rain));
            intent.putExtra("AREA",mAreaId);
            ((ParentTabActivity)getParent()).startChildActivity("TrafficTextInfoRainActivity", intent);
        }
    };

    // 「気象予報情報へ」ボタン押下
    private View.OnClickListener mWeatherInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:mWeatherInfoListener");

            // %02d pads the area id to two digits, so area 6 gives area06 in the page name. The
            // page opens in the in-app WebViewActivity.
            String areaWeatherUrl = String.format(
                    "https://traffic-portal.example/SPAP/winter/area%02d_traffic.html",
                    Integer.valueOf(mAreaId));

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help_web_string", areaWeatherUrl);
            intent.putExtra("tab_title_set_name",
                    getString(R.string.winter_weather_info));
            intent.setClass(getParent(), WebViewActivity.class);
            ((ParentTabActivity)getParent()).startChildActivity(
                    WebViewActivity.class.getSimpleName(), intent);
        }
    };

    // 降雪/降雨レーダー
    private View.OnClickListener mRadarInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:mRadarInfoListener");

            // The snow or rain radar page is chosen by mIsWinterRoad, not by the current display
            // mode. The area is appended as the upper-cased name from getAreaIdString, so area 6
            // adds area=KINKI. The snow and rain radar buttons share this listener.
            String url = mIsWinterRoad ? 
                    "https://traffic-portal.example/SPAP/weather/radar/radar-snow.html" :
                    "https://traffic-portal.example/SPAP/weather/radar/radar-rain.html";
            url += "?area=" + getAreaIdString(mAreaId).toUpperCase();
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help_web_string", url);
            intent.putExtra("tab_title_set_name", mIsWinterRoad ?
                getString(R.string.winter_radar_info) :
                getString(R.string.rain_radar_info));
            // Asks WebViewActivity to show its reload button for the radar page.
            intent.putExtra("show_reload_button",true);//リロードボタン                
            intent.setClass(getParent(), WebViewActivity.class);
            
            ((ParentTabActivity)getParent()).startChildActivity(
                    WebViewActivity.class.getSimpleName(), intent);
        }
    };
    

    // 「重要地域ニュース」ボタン押下
    private View.OnClickListener mImportantNewsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:ImportantNewsListener");
            Intent intent = new Intent();
            // Opens the news list for the current area. The button is shown only when newsFlag was
            // set from the area's notifyFlag.
            intent.setClass(getParent(), ImportantNewsListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("tab_title_set_name",getString(R.string.tab_top_title_area_news));
            intent.putExtra("AREA",mAreaId);
            ((ParentTabActivity)getParent()).startChildActivity("ImportantNewsListActivity", intent);
        }
    };

    // 「雪道アドバイス」ボタン押下
    private View.OnClickListener mSnowRoadAdviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:mSnowRoadAdviceListener");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Opens a fixed page in WebViewActivity. The button follows the snow group's
            // visibility.
            intent.putExtra("help_web_string",
                "https://traffic-portal.example/SPAP/education/index.html");
            intent.putExtra("tab_title_set_name",
                    getString(R.string.snow_road_advice_shortened));
            intent.setClass(getParent(), WebViewActivity.class);
            ((ParentTabActivity)getParent()).startChildActivity(
                    WebViewActivity.class.getSimpleName(), intent);
        }
    };

    // 移動ボタン押下
    private View.OnClickListener mMoveMapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:MoveMapListener");
            // Finds the table row whose column 0 equals mAreaId. If no row matches, index ends
            // equal to AREA_NUM and the move is abandoned with mAreaId unchanged.
            int index = AREA_NUM;
            
            // 今のエリアIDから、どの配列インデックスがそのエリアの情報かをチェック
            for(index = 0; index < AREA_NUM; index++ ){
                if(mAreaId == MapRelationInfo[index][REF_CURRENT_AREA]){
                    break;
                }
            }
            if(AREA_NUM == index){
                IHighwayLog.e(TAG, "エリア移動エラー");
                return;
            }

            // A view id not listed here leaves mAreaId unchanged but still reloads the area. The
            // neighbour value is used as given, so a 0 target is avoided only because
            // changeMoveButtonLayout hides buttons whose target is 0.
            switch(v.getId()) {
                case R.id.move_north_button:
                    mAreaId = MapRelationInfo[index][REF_NORTH_AREA];
                    break;

                case R.id.move_south_button:
                    mAreaId = MapRelationInfo[index][REF_SOUTH_AREA];
                    break;

                case R.id.move_east_button:
                    mAreaId = MapRelationInfo[index][REF_EAST_AREA];
                    break;

                case R.id.move_west_button:
                    mAreaId = MapRelationInfo[index][REF_WEST_AREA];
                    break;
            }

            // エリアを切り替え、縮尺を戻して新しいエリアを表示する
            changeArea();
            // changeArea first rebuilds the layout and counts for the new id. The scale is then
            // reset to mNowScale, and displayArea shows the new area's map.
            getTileView().setScale(mNowScale);
            displayArea();
        }
    };
    
    // 「凡例」ボタン押下
    private View.OnClickListener mHanreiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick:HanreiListener");
            // Expands the counts: the button is replaced by the list group and the detail button.
            // Tapping the list collapses it again.
            mHanrei.setVisibility(View.GONE);
            mHanreiExpGrp.setVisibility(View.VISIBLE);
            mHanreiList.setVisibility(View.VISIBLE);
            mDetailHannreiLayout.setVisibility(View.VISIBLE);
            mDetailHanreiButton.setVisibility(View.VISIBLE);
        }
    };

    // 「凡例」一覧押下
    private View.OnClickListener mHanreiListListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IHighwayLog.d(TAG, "onClick  mHanreiListListener");

            // Collapses the list back to the button. mDetailHannreiLayout and mDetailHanreiButton
            // keep their visibility here; changeModeButtonLayout hides that layout on the next
            // mode change.
            mHanreiExpGrp.setVisibility(View.GONE);
            mHanreiList.setVisibility(View.GONE);
            mHanrei.setVisibility(View.VISIBLE);

        }
    };

    // タイルビュータップリスナー
    private TileView.TileViewEventListenerImplementation mTileViewEventListener = new TileView.TileViewEventListenerImplementation() {
        @Override
        public void onTap(int x, int y) {
            // Tap coordinates arrive in scaled pixels. Dividing them by the detail scale gives
            // unscaled map coordinates, the space the touch target rectangles are compared in. At
            // scale 0.5, a tap at (100, 200) becomes (200, 400).
            float scale    = (float)getTileView().detailManager.getScale();
            float ox       = x / scale;
            float oy       = y / scale;

            // The log reports the tile under the tap assuming 256-pixel tiles, here column 0 and
            // row 1. The box built next extends mRangePixel/scale in each direction: 24 / 0.5 =
            // 48, giving the box (152, 352) to (248, 448).
            IHighwayLog.d(TAG, " tap x: " + x + ",y:" + y +
                               " tile_x: ox: " + ox + ",oy:" + oy +
                               " tile_x: " + ((int)ox / 256) +
                               ",tile_y:" + ((int)oy / 256));

            // 画面座標系に変換
            Rect clickRect = new Rect(
                    (int)(ox - mRangePixel/scale), (int)(oy - mRangePixel/scale),
                    (int)(ox + mRangePixel/scale), (int)(oy + mRangePixel/scale));


            // 当たり判定（予測情報）
            for (TouchTarget touchTarget: mForecastTouchTargetList) {
                // Forecast targets are tested first, and the first hit ends the tap. A forecast
                // under the finger therefore hides any restriction, ramp or SAPA target at the
                // same spot. Rect.intersects needs real overlap, so boxes that only touch at an
                // edge do not count.
                Rect targetRect = new Rect((int)touchTarget.rectf.left, (int)touchTarget.rectf.top,
                                           (int)touchTarget.rectf.right, (int)touchTarget.rectf.bottom);

                // ヒットテスト
                if (Rect.intersects(clickRect, targetRect)) {
                    // 当たったら詳細ダイアログ表示
                    onFcstInfoTapped((TrafficInfoJSON.Forecast)touchTarget.data);
                    return;
                }

            }

            // 規制情報テキスト
            List<TrafficRestrictionInfo> trafficRestrictionInfoTappedList =
                new ArrayList<>();
            // Every restriction target hit by the box is considered, but a candidate that matches
            // an already collected entry is dropped. A restriction reached through several targets
            // therefore appears once in the dialog.
            for (TouchTarget touchTarget: mTrafficRestrictionTouchTargetList) {

                Rect targetRect = new Rect((int)touchTarget.rectf.left, (int)touchTarget.rectf.top,
                                           (int)touchTarget.rectf.right, (int)touchTarget.rectf.bottom);

                // ヒットテスト
                boolean hitting = Rect.intersects(clickRect, targetRect);
                IHighwayLog.d("TrafficInfoMapActivity","result : " + hitting);
                IHighwayLog.d("TrafficInfoMapActivity","left:" + touchTarget.rectf.left
                        + " < " + clickRect.right + " = " + 
                        ((int)touchTarget.rectf.left < clickRect.right) + ",right:" 
                        + touchTarget.rectf.right + " > " + clickRect.left +
                        " = " + ((int)touchTarget.rectf.right > clickRect.left) + 
                        ",top:" + touchTarget.rectf.top + " < " +
                        clickRect.bottom + " = " + 
                        ((int)touchTarget.rectf.top < clickRect.bottom) + 
                        ",bottom:" + touchTarget.rectf.bottom + " > " + clickRect.top + 
                        " = " + ((int)touchTarget.rectf.bottom > clickRect.top));   
                // A candidate can match an earlier entry only when the road names are equal,
                // ignoring case. After that check, two rainCaution entries match on title alone.
                // Two closed entries match on title, reason and direction. Any other pair must
                // match on title, reason, direction and tag.
                if (hitting) {

                    // 当たったらリスト化（重複は除く）
                        // 「閉鎖」は、路線、タイトル、理由、方向で判定
                        // 「降雨警戒」は、路線、タイトルで判定
                        // 他は路線、タイトル、理由、方向、タグで判定
                        boolean isContained = false;
                        // The scan stops at the first earlier entry judged equal, so at most one
                        // entry is matched or replaced per candidate.
                        for(TrafficRestrictionInfo info:  trafficRestrictionInfoTappedList){
                            if(((TrafficRestrictionInfo)touchTarget.data).road.getRoadName().equalsIgnoreCase(
                                    info.road.getRoadName())){
                                if(IHighwayUtils.isEqualStr(((TrafficRestrictionInfo)
                                        touchTarget.data).restriction.getTag(),"rainCaution")
                                        && IHighwayUtils.isEqualStr(info.restriction.getTag(),"rainCaution")){
                                    if(((TrafficRestrictionInfo)touchTarget.data).info.title
                                            .equalsIgnoreCase(info.info.title)){
                                        isContained = true;
                                    }
                                } else if ( 
                                        IHighwayUtils.isEqualStr(((TrafficRestrictionInfo)
                                                touchTarget.data).restriction.getTag(),"closed")
                                        && IHighwayUtils.isEqualStr(info.restriction.getTag(),"closed")){

                                    if(((TrafficRestrictionInfo)touchTarget.data).info.title
                                            .equalsIgnoreCase(info.info.title)
                                            && ((TrafficRestrictionInfo)touchTarget.data)
                                                    .info.reason.equalsIgnoreCase(
                                                    info.info.reason)
                                            && ((TrafficRestrictionInfo)touchTarget.data)
                                                    .info.direction.equalsIgnoreCase(
                                                    info.info.direction)){
                                        isContained = true;

                                        // When two closed entries match, the new one replaces the
                                        // earlier entry in place if its onConnectFlag is true. The
                                        // list position stays the same, but the new entry's data
                                        // is kept.
                                        if (((TrafficRestrictionInfo)touchTarget.data).info.onConnectFlag()){
                                            trafficRestrictionInfoTappedList.set(
                                                    trafficRestrictionInfoTappedList.indexOf(info),
                                                    (TrafficRestrictionInfo)touchTarget.data );
                                        }
                                    }
                                } else if(((TrafficRestrictionInfo)touchTarget.data).info.title
                                        .equalsIgnoreCase(info.info.title)
                                        && ((TrafficRestrictionInfo)touchTarget.data).info.reason
                                            .equalsIgnoreCase(info.info.reason)
                                        && ((TrafficRestrictionInfo)touchTarget.data).info.direction
                                            .equalsIgnoreCase(info.info.direction)
                                        && IHighwayUtils.isEqualStr(((TrafficRestrictionInfo)touchTarget.data)
                                                .restriction.getTag(), info.restriction.getTag())) {
                                    isContained = true;
                                }

                            }
                            // 最初に一致したもので判定を終える
                            if (isContained) {
                                break;
                            }
                        }
                    // Only candidates with no match are appended, so the list keeps the order in
                    // which the targets were hit.
                    if (!isContained){
                        trafficRestrictionInfoTappedList.add((TrafficRestrictionInfo)touchTarget.data);
                    }
                }
            }


            // ランプ情報テキスト
            List<RampRestrictionInfo> rampRestrictionInfoTappedList =
                new ArrayList<>();
            // Ramp hits are collected without any duplicate check.
            for (TouchTarget touchTarget: mRampTouchTargetList) {

                Rect targetRect = new Rect((int)touchTarget.rectf.left, (int)touchTarget.rectf.top,
                                           (int)touchTarget.rectf.right, (int)touchTarget.rectf.bottom);

                boolean hitting = Rect.intersects(clickRect, targetRect);
                IHighwayLog.d("TrafficInfoMapActivity","result : " + hitting);
                IHighwayLog.d("TrafficInfoMapActivity","left:" + touchTarget.rectf.left
                        + " < " + clickRect.right + " = " + 
                        ((int)touchTarget.rectf.left < clickRect.right) + ",right:" 
                        + touchTarget.rectf.right + " > " + clickRect.left +
                        " = " + ((int)touchTarget.rectf.right > clickRect.left) + 
                        ",top:" + touchTarget.rectf.top + " < " +
                        clickRect.bottom + " = " + 
                        ((int)touchTarget.rectf.top < clickRect.bottom) + 
                        ",bottom:" + touchTarget.rectf.bottom + " > " + clickRect.top + 
                        " = " + ((int)touchTarget.rectf.bottom > clickRect.top));     
                if (hitting) {
                    rampRestrictionInfoTappedList.add((RampRestrictionInfo)touchTarget.data);
                }
            }

            // SAPA情報テキスト
            List<SapaRestrictionInfo> sapaRestrictionInfoTappedList = new ArrayList<>();
            // SAPA hits are collected in hit order; duplicates by sapaName are removed later, just
            // before the dialog opens.
            for (TouchTarget touchTarget: mSapaTouchTargetList) {

                Rect targetRect = new Rect((int)touchTarget.rectf.left, (int)touchTarget.rectf.top,
                                           (int)touchTarget.rectf.right, (int)touchTarget.rectf.bottom);

                // ヒットテスト
                boolean hitting = Rect.intersects(clickRect, targetRect);
                IHighwayLog.d("TrafficInfoMapActivity","result : " + hitting);
                IHighwayLog.d("TrafficInfoMapActivity","left:" + touchTarget.rectf.left
                        + " < " + clickRect.right + " = " + 
                        ((int)touchTarget.rectf.left < clickRect.right) + ",right:" 
                        + touchTarget.rectf.right + " > " + clickRect.left +
                        " = " + ((int)touchTarget.rectf.right > clickRect.left) + 
                        ",top:" + touchTarget.rectf.top + " < " +
                        clickRect.bottom + " = " + 
                        ((int)touchTarget.rectf.top < clickRect.bottom) + 
                        ",bottom:" + touchTarget.rectf.bottom + " > " + clickRect.top + 
                        " = " + ((int)touchTarget.rectf.bottom > clickRect.top));  
                if (hitting) {
                    sapaRestrictionInfoTappedList.add((SapaRestrictionInfo)touchTarget.data);
                }
            }

            // ダイアログ表示
            if (trafficRestrictionInfoTappedList.size() > 0 ||
                sapaRestrictionInfoTappedList.size() > 0   ||
                rampRestrictionInfoTappedList.size() > 0) {

                // SA/PA名の重複を除く
                Set<SapaRestrictionInfo> sapaHash =  new TreeSet<>(
                    new Comparator<Object>(){
                        @Override
                        public int compare(Object arg1,  Object arg2){
                            SapaRestrictionInfo lhs = (SapaRestrictionInfo)arg1;
                            SapaRestrictionInfo rhs = (SapaRestrictionInfo)arg2;
                            // Returns 0 for equal names and 1 otherwise. An added entry that meets
                            // an equal name during insertion is dropped, and any other entry is
                            // placed after the entries it is compared with, so the resulting list
                            // keeps hit order.
                            return IHighwayUtils.isEqualStr(lhs.sapaName, rhs.sapaName)? 0 : 1;
                        }
                    });
                // addAll inserts in list order, so when a duplicate is dropped it is the later
                // entry, and the first entry with that name is kept.
                sapaHash.addAll(sapaRestrictionInfoTappedList);
                List<SapaRestrictionInfo> sapaRestrictionInfoTappedListSub =
                        new ArrayList<>(sapaHash);
                // Reached only when at least one of the three lists is non-empty. All three lists
                // are passed on, even the empty ones.
                onTrafficRestrictionInfoTapped(trafficRestrictionInfoTappedList,
                        rampRestrictionInfoTappedList, sapaRestrictionInfoTappedListSub);
            }

        }
    };

    //onCreate Override
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IHighwayLog.d(TAG,"onCreate");
        setContentView(R.layout.traffic_map);

        // Used as the Activity for the JsonManager loaders and as the context for the error Toast
        // in mMessageHandler.
        mCon = TrafficInfoMapActivity.this;

        // データストアインスタンス取得
        mDataStore = IHighwayDataStore.getInstance();

        //エリアテロップ のクリア
        mDataStore.clearAreaTelop();

        // The intent title is broadcast in onResume until changeArea replaces it with the area's
        // own title. A missing AREA extra reads as -1 and closes the screen below.
        mTopTitle = getIntent().getStringExtra("tab_title_set_name");
        mAreaId = getIntent().getIntExtra("AREA",-1);
        IHighwayLog.d(TAG,"AREA ID = "+mAreaId);
        //エリアIDが設定されていない場合にはエラー→終了する
        if(-1 == mAreaId){
            IHighwayLog.d(TAG," Parameter Error! Area id INVALID! id = " + mAreaId);
            // Calling finish() inside onCreate makes the framework skip onStart and onResume, so
            // setListener never runs against unbound views. onDestroy still runs, and
            // finalizeActivity finds both receivers null.
            finish();
            return;
        }

        // ダイアログ表示
        showDialog(DLG_DOWNLOAD_PROGRESS);

        //レイアウト初期化
        initLayout();

        //サーバーデータ 取得
        downLoadServerData();
    }//onCreate完了

    //onStart
    @Override
    protected void onStart(){
        // Listeners are attached on every start, after onCreate has bound the views. Setting them
        // again only replaces each listener with the same object.
        super.onStart();
        IHighwayLog.d(TAG,"onStart");
        //リスナー登録
        setListener();
    }

    //onResume Override
    @Override
    public void onResume(){
        super.onResume();
        IHighwayLog.d(TAG,"onResume");
        //TitleChange
        Intent intCommit = new Intent();
        // Asks for mTopTitle to be shown, so returning to this screen restores the area title.
        intCommit.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
        intCommit.putExtra("tab_title_change",mTopTitle);
        sendBroadcast(intCommit);

        //リロードボタン制御
        Intent intReload = new Intent();
        // Reload presses are received as INTENT_ACTION_TRAFFIC_MAP_RELOAD by ReloadReceiver, which
        // is registered only after a download has completed.
        intReload.setAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE");
        sendBroadcast(intReload);

        // Restarts the telop that onPause stopped, using the text for the current mode.
        manageTelop();
    }

    @Override
    public void onPause(){
        super.onPause();
        IHighwayLog.d(TAG,"onPause");

        // Stops the telop while the screen is not in front; onResume starts it again through
        // manageTelop.
        if(null != mTerop){
            mTerop.stopTelop();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        IHighwayLog.d(TAG,"onStop");
    }

    @Override
    public void onDestroy() {
        IHighwayLog.d(TAG,"onDestroy");
        // The receivers are released after super.onDestroy. Either may already be null, for
        // example after a failed download or while a reload is running.
        super.onDestroy();
        finalizeActivity();
    }

    /**
     * Unregisters whichever receiver is still registered and nulls its field, so a second call
     * does nothing.
     */
    private void finalizeActivity(){
        IHighwayLog.d(TAG,"finalizeActivity：終了処理");
        //サーバー結果 レシーバー
        if(mServerResultReceiver != null){
            IHighwayLog.i(TAG,"unregisterReceiver(mServerResultReceiver)!");
            unregisterReceiver(mServerResultReceiver);
            mServerResultReceiver = null;
        }
        if(mReloadReceiver != null){
            IHighwayLog.i(TAG,"unregisterReceiver(mReloadReceiver)!");
            unregisterReceiver(mReloadReceiver);
            mReloadReceiver = null;
        }
    }

    /**
     * The three link buttons are not set here, because setOtherLinkBtn assigns their listeners
     * each time changeModeButtonLayout runs. The rain counterparts share mKiseiListener and
     * mBackToTrafficMapListener with the normal buttons.
     */
    private void setListener(){
        IHighwayLog.d(TAG,"setListener");
        mKiseiInf.setOnClickListener(mKiseiListener);
        mDetailHanreiButton.setOnClickListener(mDetailHanreiListener);
        mMoveNorthButton.setOnClickListener(mMoveMapListener);
        mMoveSouthButton.setOnClickListener(mMoveMapListener);
        mMoveEastButton.setOnClickListener(mMoveMapListener);
        mMoveWestButton.setOnClickListener(mMoveMapListener);
        mImportantNews.setOnClickListener(mImportantNewsListener);
        mSnowRoadAdvice.setOnClickListener(mSnowRoadAdviceListener);
        mHanrei.setOnClickListener(mHanreiListener);
        // Makes the text view respond to clicks, so tapping the expanded list collapses it.
        mHanreiList.setClickable(true);
        mHanreiList.setOnClickListener(mHanreiListListener);
        mSnowMapButton.setOnClickListener(mSnowMapListener);
        mBackToTrafficMapButton.setOnClickListener(mBackToTrafficMapListener);
        mTrafficInfoButton.setOnClickListener(mTrafficInfoListener);
        mWeatherInfoButton.setOnClickListener(mWeatherInfoListener);
        mRadarInfoButton.setOnClickListener(mRadarInfoListener);
        mRainMapButton.setOnClickListener(mRainMapListener);
        mRainBackToTrafficMapButton.setOnClickListener(mBackToTrafficMapListener);
        mRainTrafficInfoButton.setOnClickListener(mTrafficInfoRainListener);
        mRainRadarInfoButton.setOnClickListener(mRadarInfoListener);
        mRainKiseiInfoButton.setOnClickListener(mKiseiListener);
    }

    /**
     * Binds every view field and sets the starting visibilities. changeModeButtonLayout at the end
     * reads these fields, so any view it uses must be bound before that call.
     */
    private void initLayout(){
        IHighwayLog.d(TAG,"initLayout()");
        mKiseiInf = (ImageButton)findViewById(R.id.kisei_button);
        mKiseiInf.setVisibility(ImageButton.INVISIBLE);

        mLinkToOther1Button = (ImageButton)findViewById(R.id.link_to_other1_button);
        mLinkToOther2Button = (ImageButton)findViewById(R.id.link_to_other2_button);
        mLinkToOther3Button = (ImageButton)findViewById(R.id.link_to_other3_button);
        mMoveNorthButton = (ImageView)findViewById(R.id.move_north_button);
        mMoveNorthButton.setVisibility(View.GONE);
        mMoveSouthButton = (ImageView)findViewById(R.id.move_south_button);
        mMoveSouthButton.setVisibility(View.GONE);
        mMoveEastButton = (ImageView)findViewById(R.id.move_east_button);
        mMoveEastButton.setVisibility(View.GONE);
        mMoveWestButton = (ImageView)findViewById(R.id.move_west_button);
        mMoveWestButton.setVisibility(View.GONE);

        mImportantNews = (Button)findViewById(R.id.icon_important_news);
        mImportantNews.setVisibility(Button.INVISIBLE);

        // Stops any earlier telop before the field is rebound to the view in the new layout.
        if( null != mTerop){
            mTerop.stopTelop();
            mTerop = null;
        }
        mTerop = (TelopView)findViewById(R.id.telop_view);
        mTerop.setVisibility(TelopView.INVISIBLE);

        mJarticGrp = (ViewGroup)findViewById(R.id.area_jartic_grp);
        mJarticGrp.setVisibility(ViewGroup.INVISIBLE);
        mJartic = (TextView)findViewById(R.id.area_jartic_text);
        mJartic.setVisibility(TextView.INVISIBLE);

        mHanrei = (Button)findViewById(R.id.hanrei_button);
        mHanrei.setVisibility(ViewGroup.INVISIBLE);
        mHanreiExpGrp = (ViewGroup)findViewById(R.id.hanrei_exp_grp);
        mHanreiExpGrp.setVisibility(ViewGroup.INVISIBLE);
        mHanreiList = (TextView)findViewById(R.id.hanrei_list);             
        mTrafficMap = (LinearLayout)findViewById(R.id.traffic_map);
        mDetailHanreiButton = (Button)findViewById(R.id.detail_hannrei_button);
        mDetailHanreiButton.setVisibility(TextView.INVISIBLE);
        mDetailHannreiLayout = (RelativeLayout)findViewById(R.id.detail_hannrei_Layout);
        mRainKiseiInfoButton = (ImageButton)findViewById(R.id.rain_kisei_button);
        mRainMapButton = (ImageButton)findViewById(R.id.rain_map_button);
        mRainTrafficInfoButton = (ImageButton)findViewById(R.id.rain_traffic_info_button);
        mRainBackToTrafficMapButton = (ImageButton)findViewById(R.id.rain_back_to_traffic_map_button);
        mRainRadarInfoButton = (ImageButton)findViewById(R.id.rain_radar_info_button);
        mSnowRoadAdvice = (Button)findViewById(R.id.icon_snow_road_advice);
        mSnowMapButton = (ImageButton)findViewById(R.id.snow_map_button);
        mBackToTrafficMapButton = (ImageButton)findViewById(R.id.back_to_traffic_map_button);
        mTrafficInfoButton = (ImageButton)findViewById(R.id.traffic_info_button);
        mWeatherInfoButton = (ImageButton)findViewById(R.id.weather_info_button);
        mRadarInfoButton = (ImageButton)findViewById(R.id.radar_info_button);

        // No download has finished at this point, so changeModeButtonLayout works with whatever
        // the shared data store already holds.
        changeModeButtonLayout();
    }

    /**
     * Hides every control. It runs at the start of each download and each area change, so only
     * controls that later layout calls turn back on are shown.
     */
    private void initReloadLayout(){
        IHighwayLog.d(TAG,"initReloadLayout()");
        mKiseiInf.setVisibility(ImageButton.GONE);
        mLinkToOther1Button.setVisibility(ImageButton.GONE);
        mLinkToOther2Button.setVisibility(ImageButton.GONE);
        mLinkToOther3Button.setVisibility(ImageButton.GONE);
        mSnowMapButton.setVisibility(ImageButton.GONE);
        mBackToTrafficMapButton.setVisibility(ImageButton.GONE);
        mTrafficInfoButton.setVisibility(ImageButton.GONE);
        mWeatherInfoButton.setVisibility(ImageButton.GONE);
        mRadarInfoButton.setVisibility(ImageButton.GONE);
        mRainMapButton.setVisibility(ImageButton.GONE);
        mRainBackToTrafficMapButton.setVisibility(ImageButton.GONE);
        mRainTrafficInfoButton.setVisibility(ImageButton.GONE);
        mRainRadarInfoButton.setVisibility(ImageButton.GONE);
        mRainKiseiInfoButton.setVisibility(ImageButton.GONE);
        mMoveNorthButton.setVisibility(ImageButton.GONE);
        mMoveSouthButton.setVisibility(ImageButton.GONE);
        mMoveEastButton.setVisibility(ImageButton.GONE);
        mMoveWestButton.setVisibility(ImageButton.GONE);
        mImportantNews.setVisibility(Button.GONE);
        mSnowRoadAdvice.setVisibility(Button.GONE);
        mTerop.setVisibility(TelopView.GONE);
        mJarticGrp.setVisibility(ViewGroup.GONE);
        mJartic.setVisibility(TextView.GONE);
        mHanrei.setVisibility(ViewGroup.GONE);
        mHanreiExpGrp.setVisibility(ViewGroup.GONE);
        mDetailHanreiButton.setVisibility(TextView.GONE);
    }

    /**
     * Fills in per-area data after a download or an area move: telop texts, the news flag and the
     * timestamp from the area's JSON, then the telop and the counts. changeArea calls
     * changeModeButtonLayout after this, and that call decides the final visibility of mKiseiInf,
     * mSnowMapButton and mImportantNews.
     */
    private void showLayoutAfterDownload(){
        IHighwayLog.d(TAG,"showLayoutAfterDownload()");
        mKiseiInf.setVisibility(ImageButton.VISIBLE);
        mDetailHanreiButton.setVisibility(Button.GONE);

        if(mIsWinterRoad){
            mSnowMapButton.setVisibility(ImageButton.VISIBLE);
        } else {
            mSnowMapButton.setVisibility(ImageButton.GONE);
        }

        // The area telops are cleared first, so a failed lookup does not leave the previous area's
        // text. A null anywhere along the lookup path, such as missing traffic JSON or a missing
        // area, lands in the catch, which also clears newsFlag and leaves the timestamp empty.
        mDataStore.clearAreaTelop();
        String timestamp = "";
        try {
            TrafficInfoJSON.TrafficInfoArea trafficInfoArea = mDataStore.mTrafficInfoJSON
                    .getTrafficInfoArea(mAreaId);
            mDataStore.areaTerop = trafficInfoArea.telop;
            mDataStore.areaSnowTelop = trafficInfoArea.snowTelop;

            // notifyFlag must equal "on" exactly for the news button to appear; any other value
            // turns it off.
            if (trafficInfoArea.notifyFlag.equals("on")) {
                mDataStore.newsFlag = true;
            } else {
                mDataStore.newsFlag = false;
            }
            timestamp = trafficInfoArea.updated;
        } catch (NullPointerException e) {
            mDataStore.clearAreaTelop();
            mDataStore.newsFlag = false;
            IHighwayLog.d(TAG,"showLayoutAfterDownload() error");
            e.printStackTrace();
        }

        if (mDataStore.newsFlag) {
            mImportantNews.setVisibility(Button.VISIBLE);
        } else {
            mImportantNews.setVisibility(Button.GONE);
        }

        //タイムスタンプ(テキストデータダウンロードが終了しないと表示されない)
        mJarticGrp.setVisibility(ViewGroup.VISIBLE);
        // The timestamp group is shown even when the lookup failed; it then shows empty text.
        mJartic.setVisibility(TextView.VISIBLE);            
        mJartic.setText(timestamp);
        IHighwayLog.d(TAG,"set = " + timestamp);

        //凡例
        mHanrei.setVisibility(ViewGroup.VISIBLE);

        // テロップ
        manageTelop();

        // 凡例カウント
        setHanreiCount();
    }


    // テロップの管理
    private void manageTelop(){
        // Picks the snow telop in snow mode and the normal telop otherwise. A null or empty text
        // hides the view.
        IHighwayLog.d(TAG,"manageTelop");

        String telopString = "";
        IHighwayLog.d(TAG,"雪テロップ＝" + mDataStore.areaSnowTelop + ", 通常テロップ＝" + mDataStore.areaTerop);
        if (mIsSnowMap){
            telopString = mDataStore.areaSnowTelop;
        } else {
            telopString = mDataStore.areaTerop;
        }

        if (TextUtils.isEmpty(telopString)){

            mTerop.setVisibility(TelopView.GONE);
        } else {
            mTerop.setText(telopString);
            mTerop.setVisibility(TelopView.VISIBLE);
            // A running telop is stopped and started again so it restarts with the new text.
            if(mTerop.isStopTerop()){
                mTerop.startTelop();
            } else {
                mTerop.stopTelop();
                mTerop.startTelop();
            }
        }


    }

    // 凡例カウント設定
    private boolean setHanreiCount(){
        // Builds the count text for mHanreiList: a header from format[0], then one line per count.
        // The counts and the format array are both chosen by the current mode. Returns true in
        // every case.
        IHighwayLog.d(TAG,"setHanreiCount");

        ArrayList<Object> arg_array = new ArrayList<>();
        StringBuilder buf = new StringBuilder();
        String result = null;

        // The shared counts are cleared before they are filled, and cleared again if anything
        // fails, such as a missing legend for the area. This keeps counts from another area out of
        // the text.
        mDataStore.clearTrafficExplanatoryNotesInfo();
        IHighwayDataStore.TrafficExplanatoryNotesInfo info = mDataStore.explanatoryNotesInfo;

        try {
            TrafficInfoJSON.TrafficLegend legendinfo = mDataStore.mTrafficInfoJSON
                    .getTrafficLegend(mAreaId);
            info.accident_count = legendinfo.accident;
            info.ramp_count = legendinfo.ramp;
            info.antifreeze_count = legendinfo.antifreeze;
            info.close_count = legendinfo.closed;
            info.snowtires_count = legendinfo.snowTires;
            info.snowplow_count = legendinfo.snowPlow;
            info.raincaution_count = legendinfo.rainCaution;
            info.onelane_count = legendinfo.oneLane;
            info.jam_count = legendinfo.jam;
            info.snowchain_count = legendinfo.snowChain;
        } catch (Exception e) {
            IHighwayLog.e(TAG,"凡例null");

            e.printStackTrace();
            mDataStore.clearTrafficExplanatoryNotesInfo();
            info = mDataStore.explanatoryNotesInfo;
        }

        // The value order must follow the chosen format array, since format[i+1] formats value i.
        // Snow mode builds 7 values, rain mode 4 and normal mode 8, so the arrays need at least 8,
        // 5 and 9 entries.
        arg_array.add(info.close_count);                   // 閉鎖件数
        arg_array.add(info.ramp_count);                    // ランプ閉鎖件数

        if(mIsSnowMap){
            arg_array.add(info.snowchain_count);           // チェーン規制件数
            arg_array.add(info.snowtires_count);           // スタッドレス規制件数
            arg_array.add(info.snowplow_count);            // 除雪作業中件数
            arg_array.add(info.antifreeze_count);          // 凍結防止剤散布作業中件数
        } else if (mIsRainMap){
            arg_array.add(info.raincaution_count);         // 降雨警戒（雨マップ時）
        } else {
            arg_array.add(info.snowchain_count);           // チェーン規制件数
            arg_array.add(info.snowtires_count);           // スタッドレス規制件数
            arg_array.add(info.onelane_count);             // 片側交互通行規制件数
            arg_array.add(info.jam_count);                 // 渋滞件数
            arg_array.add(info.accident_count);            // 事故件数
        }

        arg_array.add(info.underadjustment_count);         // 情報整理中件数


        String[] format;
        if (mIsSnowMap){
            format = TrafficInfoUtils.WINTER_HANREI_FORMAT;
        } else if (mIsRainMap){
            format = TrafficInfoUtils.RAIN_HANREI_FORMAT;
        } else {
            format = TrafficInfoUtils.DEFAULT_HANREI_FORMAT;
        }
        // Lines are joined with newline characters, and the whole text is rendered through
        // Html.fromHtml.
        buf.append(format[0]);
        for(int i = 0; i < arg_array.size() ; i++ ){
            // A count is shown only when it is neither "0" nor empty. Values are compared with a
            // String and cast to CharSequence, so the count fields are expected to be text. For
            // example, "3" fills format[i+1] with 3, while "0" gives format[i+1] with its %s
            // removed.
            boolean disp = !"0".equals(arg_array.get(i))
                    && !TextUtils.isEmpty((CharSequence) arg_array.get(i));
            buf.append(disp ?
                    String.format(format[i+1], arg_array.get(i)) :
                    format[i+1].replace("%s", ""));
            buf.append("\n");

        }
        result = buf.toString();
        IHighwayLog.d(TAG, "凡例 result = " + result);

        // The text size is set to 12sp each time the text is rebuilt.
        mHanreiList.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mHanreiList.setText(Html.fromHtml(result));

        return true;
    }


    /**
     *  ボタン表示状態をモード状態に応じて変更する
     */
    private void changeModeButtonLayout(){
        // The mode decides the visibility of five layout groups. Snow mode shows only the snow
        // group, and rain mode shows only the rain button group. Normal mode shows the link group
        // plus either the normal or the rain-traffic group, depending on mIsWinterRoad. Individual
        // buttons are then set from those values, the link buttons are rebuilt, the counts
        // collapse, and the telop and counts are refreshed.
        IHighwayLog.d(TAG,"changeModeButtonLayout()");
        RelativeLayout trafficMapLayout;
        RelativeLayout rainTrafficMapLayout;
        LinearLayout otherLinkLayout;
        int trafficMapLayout_val;
        int otherLinkLayout_val;
        RelativeLayout snowTrafficMapLayout;
        RelativeLayout rainButtonLayout;
        int rainTrafficMapLayout_val;
        int snowTrafficMapLayout_val;
        int rainButtonLayout_val;

        // mIsSnowMap is tested before mIsRainMap, so snow mode wins if both flags are set.
        if(mIsSnowMap){
            trafficMapLayout_val = View.GONE;
            otherLinkLayout_val = View.GONE;
            rainTrafficMapLayout_val = View.GONE;
            snowTrafficMapLayout_val = View.VISIBLE;
            rainButtonLayout_val = View.GONE;
        } else if(mIsRainMap){
            trafficMapLayout_val = View.GONE;
            otherLinkLayout_val = View.GONE;
            rainTrafficMapLayout_val = View.GONE;
            snowTrafficMapLayout_val = View.GONE;
            rainButtonLayout_val = View.VISIBLE;
        } else {
            //通常モード
            if(mIsWinterRoad){
                trafficMapLayout_val = View.VISIBLE;
                rainTrafficMapLayout_val = View.GONE;
            } else {
                trafficMapLayout_val = View.GONE;
                rainTrafficMapLayout_val = View.VISIBLE;
            }
            otherLinkLayout_val = View.VISIBLE;
            snowTrafficMapLayout_val = View.GONE;
            rainButtonLayout_val = View.GONE;
            // mWeatherManager is cleared whenever normal mode is applied; any failure while
            // clearing is logged and ignored.
            try {
                if(null != mWeatherManager){
                    mWeatherManager.clear();
                }
            } catch (Exception e){
                IHighwayLog.d(TAG,"weatherManaher is null");
                e.printStackTrace();
            }
        }

        // The group visibilities are applied only after every value has been decided.
        trafficMapLayout = (RelativeLayout)findViewById(R.id.button_layout);
        rainTrafficMapLayout = (RelativeLayout)findViewById(R.id.button_layout_rain);
        otherLinkLayout = (LinearLayout)findViewById(R.id.button_layout_otherlink);
        trafficMapLayout.setVisibility(trafficMapLayout_val);
        rainTrafficMapLayout.setVisibility(rainTrafficMapLayout_val);
        otherLinkLayout.setVisibility(otherLinkLayout_val);

        snowTrafficMapLayout = (RelativeLayout)findViewById(R.id.snow_button_layout);
        snowTrafficMapLayout.setVisibility(snowTrafficMapLayout_val);
        rainButtonLayout = (RelativeLayout)findViewById(R.id.rain_button_layout);
        rainButtonLayout.setVisibility(rainButtonLayout_val);

        //重要地域ボタン
        int impoNewsVisible = mDataStore.newsFlag
                && (trafficMapLayout_val != View.GONE
                    || rainTrafficMapLayout_val != View.GONE
                    || rainButtonLayout_val != View.GONE)
                ? View.VISIBLE : View.GONE;
        // The news button needs newsFlag and at least one visible normal or rain group. In snow
        // mode all three checked values are GONE, so the button hides even when newsFlag is set.
        mImportantNews.setVisibility(impoNewsVisible);

        //凡例 道路マップ ⇔ 規制情報  単一ボタンの表示
        //意味としては trafficMapLayoutと同じ・・・
        mKiseiInf.setVisibility(trafficMapLayout_val); //冬/凡例ボタン

         //雪道マップボタン   冬ルートのみ
        mSnowMapButton.setVisibility(mIsWinterRoad ?
            trafficMapLayout_val:
            View.GONE);

        //雪道アドバイスボタン
        mSnowRoadAdvice.setVisibility(snowTrafficMapLayout_val);
        // The snow-mode buttons share the snow group's visibility value.
        mBackToTrafficMapButton.setVisibility(snowTrafficMapLayout_val);
        mTrafficInfoButton.setVisibility(snowTrafficMapLayout_val);

        //気象予測情報ボタン          気象予測情報提供エリアのみ
        mWeatherInfoButton.setVisibility(
                isWeatherInfoAvailable(mAreaId) ||
                        snowTrafficMapLayout_val != View.VISIBLE ?
                        snowTrafficMapLayout_val :
                        View.INVISIBLE);

        // The weather button set just above takes the snow value when weather info is available or
        // the mode is not snow. In snow mode for area 4, where isWeatherInfoAvailable is false, it
        // becomes INVISIBLE and keeps its space; for area 6 it is shown.
        mRadarInfoButton.setVisibility(snowTrafficMapLayout_val);


        mRainKiseiInfoButton.setVisibility(rainTrafficMapLayout_val);  //雨/凡例ボタン
        // Shown only in normal non-winter mode, and only for an area where isRainRoadAvailable
        // holds; otherwise GONE.
        mRainMapButton.setVisibility(isRainRoadAvailable(mAreaId) ?
                rainTrafficMapLayout_val :
                View.GONE);

        // 周辺アプリリンク
        if (mDataStore.mTrafficInfoJSON != null) {
            // Reached only when the traffic JSON has loaded; before that the link buttons keep
            // their current state.
            TrafficInfoJSON.Linklist linklist = getLinkList(mAreaId);
            int linkListCnt = linklist != null ? linklist.count : 0;

            // A non-empty link list takes slot 1 in place of the two fixed area-6 buttons.
            // Otherwise those two are placed at their JSON positions and shown only for area 6
            // with their flag on. The prove-map button is set last in either case, so if it shares
            // a slot with an earlier button it overwrites that button's image, visibility and
            // listener.
            if(linkListCnt > 0) {
                setOtherLinkBtn( 1,
                                 "on",
                                 R.drawable.btn_area_map_link_to_list,
                                 otherLinkLayout_val,
                                 mLinkToLinkListListener );
            } else {
                // 阪神フラグがonの場合は表示
                setOtherLinkBtn(mDataStore.mTrafficInfoJSON.hanshinPos,
                                mDataStore.mTrafficInfoJSON.hanshinFlag,
                                R.drawable.btn_area_map_link_to_hansin,
                                mAreaId == 6 ? otherLinkLayout_val : View.GONE,
                                mLinkToHanshinListener );

                // 阪名フラグがonの場合は表示
                setOtherLinkBtn(mDataStore.mTrafficInfoJSON.hannaPos,
                                mDataStore.mTrafficInfoJSON.hannaFlag,
                                R.drawable.btn_area_map_link_to_hanna,
                                mAreaId == 6 ? otherLinkLayout_val : View.GONE,
                                mLinkToHannaListener );
            }

            // 走行車線の確認ボタン
            // jsonの表示がonの場合に表示する
            setOtherLinkBtn(mDataStore.mTrafficInfoJSON.proveMapPos, 
                    mDataStore.mTrafficInfoJSON.proveMapFlag,
                    R.drawable.btn_area_map_link_prove_map,
                    otherLinkLayout_val,
                    mProveMapListener);            
        }

        // The rain-mode buttons share the rain button group's visibility.
        mRainTrafficInfoButton.setVisibility(rainButtonLayout_val);
        mRainBackToTrafficMapButton.setVisibility(rainButtonLayout_val);
        mRainRadarInfoButton.setVisibility(rainButtonLayout_val);

        // 凡例
        mHanrei.setVisibility(View.VISIBLE);
        // Every mode change collapses the count list back to its button.
        mHanreiExpGrp.setVisibility(View.GONE);
        mHanreiList.setVisibility(View.GONE);
        mDetailHannreiLayout.setVisibility(View.GONE);

        // テロップの管理
        manageTelop();
        // 凡例カウント
        setHanreiCount();
    }

    /**
     * エリア移動ボタンの表示状態を変更する
     */
    private void changeMoveButtonLayout(){
        // Shows a move button only where the current area's row has a non-zero neighbour. If
        // mAreaId is not in the table, the method returns before touching the buttons and leaves
        // them as they were.
        IHighwayLog.i(TAG,"changeMoveButtonLayout() start");
        int index = AREA_NUM;

        // 今のエリアIDから、どの配列インデックスがそのエリアの情報かをチェック
        for(index = 0; index < AREA_NUM; index++ ){
            if(mAreaId == MapRelationInfo[index][REF_CURRENT_AREA]){
                break;
            }
        }
        if(AREA_NUM == index){
            IHighwayLog.e(TAG,"エリア移動エラー");
            return;
        }

        // とりあえずすべて非表示にする
        mMoveNorthButton.setVisibility(View.GONE);
        mMoveSouthButton.setVisibility(View.GONE);
        mMoveEastButton.setVisibility(View.GONE);
        mMoveWestButton.setVisibility(View.GONE);

        // データにエリアがあれば表示
        if(MapRelationInfo[index][REF_NORTH_AREA] != 0){
            // For area 1, row {1, 0, 2, 0, 0}, only the south button ends up visible.
            mMoveNorthButton.setVisibility(View.VISIBLE);
        }
        if(MapRelationInfo[index][REF_SOUTH_AREA] != 0){
            mMoveSouthButton.setVisibility(View.VISIBLE);
        }
        if(MapRelationInfo[index][REF_EAST_AREA] != 0){
            mMoveEastButton.setVisibility(View.VISIBLE);
        }
        if(MapRelationInfo[index][REF_WEST_AREA] != 0){
            mMoveWestButton.setVisibility(View.VISIBLE);
        }

        IHighwayLog.i(TAG,"changeMoveButtonLayout() end");
    }

    /**
     *  周辺アプリ・リンクリスト ボタン表示制御
     * @param pos  ボタン位置(1～3)
     * @param flag  連携アプリフラグ
     * @param resource ボタンイメージリソース
     * @param visible 可視設定
     * @param listner ボタン用リスナ
     */
    private void setOtherLinkBtn(int pos, String flag, int resource, int visible,
                                 View.OnClickListener listner) {

        // The button is shown only when flag equals "on" and the requested visibility is VISIBLE.
        // A request of INVISIBLE also ends as GONE, and flag "on" with GONE gives GONE.
        int setVisiblity = (flag.equals("on")
                && (visible == View.VISIBLE))
                ? View.VISIBLE : View.GONE;

        // Positions outside 1 to 3 change nothing.
        switch(pos) {
            case 1:
                mLinkToOther1Button.setBackgroundResource(resource);
                mLinkToOther1Button.setVisibility(setVisiblity);
                mLinkToOther1Button.setOnClickListener(listner);
                break;
            case 2:
                mLinkToOther2Button.setBackgroundResource(resource);
                mLinkToOther2Button.setVisibility(setVisiblity);
                mLinkToOther2Button.setOnClickListener(listner);
                break;
            case 3:
                mLinkToOther3Button.setBackgroundResource(resource);
                mLinkToOther3Button.setVisibility(setVisiblity);
                mLinkToOther3Button.setOnClickListener(listner);
                break;
            default:
                break;
        }

    }


    /**
     * サーバーから交通規制情報・エリアタイル情報・SAPA情報をダウンロードする.
     */
    private synchronized void downLoadServerData() {
    	// Each call hides the controls, resets the three completion flags, clears earlier results
    	// and starts three loaders. The results come back as broadcasts to ServerResultReceiver.
    	IHighwayLog.d(TAG,"downLoadServerData");
        initReloadLayout();

        // The flags are reset before the loaders start, so only results from this round decide
        // completion.
        isTrafficComp = 0;   //交通規制情報
        isAreaTileComp = 0;  //エリアタイル情報
        isSapaComp = 0;      //SAPA情報

        // The receiver object is kept if one already exists, and stays registered. A new one is
        // registered here with the three JSON result actions.
        if (mServerResultReceiver == null) {
            IHighwayLog.i(TAG,"ServerResultReceiver NEW!");
            mServerResultReceiver = new ServerResultReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON");
            filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON");
            filter.addAction("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_SAPA_INFO_JSON");
            registerReceiver(mServerResultReceiver, filter);
        }

        //DLエラーLIST、クリア
        mDLResultLst.clear();

        IHighwayLog.i(TAG,"mDLResultLst size = " + mDLResultLst.size());
        IHighwayLog.d(TAG,"  --JSONデータ取得要求!!");

        // HashMap iteration order is unspecified, so the loaders start in no fixed order.
        // Completion does not depend on that order, because each result sets its own flag.
        Map<JsonManager.JsonManagerId, String> map = new HashMap<>();
        map.put(JsonManager.JsonManagerId.TILEAREA_INFO_JSON,
                "https://traffic-portal.example/datas/json/tileAreaInfoApp.json");
        map.put(JsonManager.JsonManagerId.TRAFFIC_INFO_JSON,
                "https://traffic-portal.example/datas/json/trafficInfoApp.json");
        map.put(JsonManager.JsonManagerId.SAPA_INFO_JSON,
                "https://traffic-portal.example/datas/json/sapaInfoApp.json");
        for (Map.Entry<JsonManager.JsonManagerId, String> e: map.entrySet()) {
            // A separate JsonManager is created for each request, all bound to this activity.
            new JsonManager((Activity)mCon).runDataLoader(e.getKey(), e.getValue());
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        IHighwayLog.d(TAG,"onPrepareDialog id = "+id);
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog( int id ) {
        IHighwayLog.d(TAG,"onCreateDialog \n id = "+id);
        Dialog retDialog = null;
        switch (id) {

            // ★プログレスダイアログ作成
            case DLG_DOWNLOAD_PROGRESS:
                // Built on the parent activity, the window this child screen is shown in.
                mProgressDlg = new ProgressDialog(getParent());
                mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDlg.setMessage(getString(R.string.traff_map_progress));
                // Not cancelable by the back key; this activity is registered as its cancel
                // listener.
                mProgressDlg.setCancelable(false);
                mProgressDlg.setOnCancelListener(this);
                retDialog = mProgressDlg;
                break;

            // IDが不正！
            default:
                IHighwayLog.e(TAG, "onCreateDialog() : Dialog ID invalid!");
                retDialog = super.onCreateDialog(id);
                break;
        }
        return retDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Pending completion messages are removed before finish(), so mMessageHandler does not
        // rebuild the layout of a closing screen.
        IHighwayLog.d(TAG,"onCancel");
        //ダウンロード完了処理を抑制する
        if (mMessageHandler != null) {
            mMessageHandler.removeCallbacksAndMessages(null);
        }
        finish();
    }


    /**
     *  ダイアログ破棄 ＆ リロード通知のブロードキャスト受信開始
     * @param removeServerReceiver サーバーレシーバ、DL関連破棄
     */
    private void removeDlgAndSetBroadcast(boolean removeServerReceiver){
        // Called only from mMessageHandler after all three results are in. It drops the progress
        // dialog, registers a ReloadReceiver if none exists, optionally unregisters the server
        // receiver, and clears the result list.
        IHighwayLog.d(TAG,"removeDlgAndSetBroadcast");
        //DL中ダイアログ破棄
        removeDialog(DLG_DOWNLOAD_PROGRESS);


        //リロード要求
        IHighwayLog.i(TAG,"ReloadReceiver NEW!");
        if (mReloadReceiver == null) {
            mReloadReceiver = new ReloadReceiver();

            //ブロードキャスト開始
            IntentFilter filter = new IntentFilter();
            filter.addAction("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RELOAD");

            registerReceiver(mReloadReceiver,filter);
        }

        //サーバーレシーバ、DL関連破棄
        if(removeServerReceiver){
            // Passed as true after a failed download, so the next downLoadServerData registers a
            // new ServerResultReceiver.
            removeServerResultReceiver();
        }
        mDLResultLst.clear();
    }

    /**
     * サーバーからの通知ブロードキャスト　破棄
     */
    private void removeServerResultReceiver(){
        // Does nothing when the receiver is already null, so it can be called more than once.
        IHighwayLog.d(TAG,"removeServerResultReceiver");
        if(mServerResultReceiver != null){
            IHighwayLog.i(TAG,"unregisterReceiver(mServerResultReceiver)!");
            unregisterReceiver(mServerResultReceiver);
            mServerResultReceiver = null;
        }
    }


    /**
     * 渡されたエリアIDに対応した文字列を返す
     *
     * @param areaId エリアID
     * @return　引数のエリアIDに対応した文字列。対応するものがない場合はnullを返す。
     */
    private static String getAreaIdString(int areaId){

        // Maps ids 1 to 9 to the lower-case names used in the radar URL; any other id returns
        // null.
        IHighwayLog.d(TAG,"getAreaIdString");
        String areaIdStr = null;

        switch (areaId) {
            case 1:
                areaIdStr = "hokkaido";
                break;
            case 2:
                areaIdStr = "tohoku";
                break;
            case 3:
                areaIdStr = "hokuriku";
                break;
            case 4:
                areaIdStr = "kanto";
                break;
            case 5:
                areaIdStr = "tokai";
                break;
            case 6:
                areaIdStr = "kinki";
                break;
            case 7:
                areaIdStr = "chugoku";
                break;
            case 8:
                areaIdStr = "shikoku";
                break;
            case 9:
                areaIdStr = "kyushu";
                break;
        }

        return areaIdStr;
    }
    
    

    private boolean isWeatherInfoAvailable(int areaId) {
        // True only for areas 6 to 9; every other id, including unknown ones, gives false.
        IHighwayLog.d(TAG,"isWeatherInfoAvailable");
        boolean available;
        switch (areaId) {
            case 1: { available=false;break; }
            case 2: { available=false;break; }
            case 3: { available=false;break; }
            case 4: { available=false;break; }
            case 5: { available=false;break; }
            case 6: { available=true;break; }
            case 7: { available=true;break; }
            case 8: { available=true;break; }
            case 9: { available=true;break; }
            default: available=false;break;
        }
        return available;
    }

    //降雨コンテンツ利用可能??
    private boolean isRainRoadAvailable(int areaId){
        // True only when the traffic JSON is loaded, its contentsMode is 2, and the area is 6 to
        // 9. For example, contentsMode 2 with area 7 gives true, while contentsMode 1 gives false
        // for any area.
        IHighwayLog.d(TAG,"isRainRoadAvailable");
        
        boolean result = (mDataStore.mTrafficInfoJSON != null
                && mDataStore.mTrafficInfoJSON.contentsMode == 2)
                ? isWestArea(areaId)
                : false;
        return result;
    }

    private boolean isWestArea(int areaId) {
        // Same set of areas as isWeatherInfoAvailable: 6 to 9 are true, all others false.
        IHighwayLog.d(TAG,"isWestArea");
        boolean isWest;
        switch (areaId) {
            case 1: { isWest=false;break; }
            case 2: { isWest=false;break; }
            case 3: { isWest=false;break; }
            case 4: { isWest=false;break; }
            case 5: { isWest=false;break; }
            case 6: { isWest=true;break; }
            case 7: { isWest=true;break; }
            case 8: { isWest=true;break; }
            case 9: { isWest=true;break; }
            default: isWest=false;break;
        }
        return isWest;
    }

    //周辺アプリ　リンクリストが有効か判定
    private TrafficInfoJSON.Linklist getLinkList(int id) {
        // Returns the area's link list only when it exists and has at least one title; otherwise
        // returns null.
        IHighwayLog.d(TAG,"isLinkListAvailable");

        TrafficInfoJSON.Linklist linklist = null;
        if(mDataStore.mTrafficInfoJSON != null) {                        // エリア情報の取得
            Map<String, Object> area = mDataStore.mTrafficInfoJSON.getInAreaMap(id);
            try{
                // The key is looked up in lower case. A value of another type fails the cast,
                // which is caught and logged, and the method then returns null.
                linklist = area != null ? (TrafficInfoJSON.Linklist) area.get("linkList".toLowerCase()) : null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(linklist != null) {
                if(linklist.titlelist.length > 0) {
                    return linklist;        // リンクリストが有効であるので返す
                }
            }
        }
        return null;                // なければnull
    }

    // タイルビュー初期化
    @Override
    protected void initTileView() {
        // The superclass setup runs first, so getTileView returns the view to add. This method is
        // called once, from mMessageHandler, guarded by isInitMap.
        super.initTileView();
        IHighwayLog.d(TAG,"initTileView");

        TileView tileView = getTileView();

        // Height 0 with weight 1 gives the tile view the space in mTrafficMap left over after its
        // other children.
        LinearLayout.LayoutParams layoutParams =  new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        mTrafficMap.addView(tileView, layoutParams);

        // Routes map taps to mTileViewEventListener for hit testing.
        tileView.addTileViewEventListener(mTileViewEventListener);

    }
    
    // エリア表示
    private void displayArea() {
        // Shows the current area using the latest traffic JSON from the data store.
        IHighwayLog.d(TAG,"displayArea");
        super.displayArea(mAreaId, mDataStore.mTrafficInfoJSON);
    }

    // エリア変更時の処理
    @Override
    protected void changeArea(){
        // Runs after every download and every area move. It hides everything, recomputes rain
        // availability, sets and broadcasts the area title, then reapplies the data layout, the
        // move buttons and the mode buttons, in that order.
        IHighwayLog.d(TAG,"changeArea");

        initReloadLayout();
        // Rain mode is dropped for an area without rain content so it does not carry over;
        // mIsSnowMap is left as it is.
        mIsRainRoad = isRainRoadAvailable(mAreaId);

        // 雨マップ表示不可の場合は通常マップにする
        if(!mIsRainRoad){
            mIsRainMap = false;
        }

        // Ids outside 1 to 8 fall to the default case and get the last area's title.
        switch(mAreaId) {
            case 1: { mTopTitle = this.getString(R.string.tab_top_title_area_hokkaido); break;  }
            case 2: { mTopTitle = this.getString(R.string.tab_top_title_area_tohoku); break;  }
            case 3: { mTopTitle = this.getString(R.string.tab_top_title_area_hokuriku); break;  }
            case 4: { mTopTitle = this.getString(R.string.tab_top_title_area_kanto); break;  }
            case 5: { mTopTitle = this.getString(R.string.tab_top_title_area_tokai); break;  }
            case 6: { mTopTitle = this.getString(R.string.tab_top_title_area_kansai); break;  }
            case 7: { mTopTitle = this.getString(R.string.tab_top_title_area_chugoku); break;  }
            case 8: { mTopTitle = this.getString(R.string.tab_top_title_area_shikoku); break;  }
            default:{ mTopTitle = this.getString(R.string.tab_top_title_area_kyushu); break;  }
        }
        
        // The title is broadcast only while isPause is false; onResume broadcasts mTopTitle again
        // when the screen returns.
        if(!isPause){
            // 非アクティブ状態でのタイトル変更の抑制
            Intent intCommit = new Intent();
            intCommit.setAction("jp.co.lorvobex.android.ihighway.TITLE_CHANGE");
            intCommit.putExtra("tab_title_change",mTopTitle);
            sendBroadcast(intCommit);
        }

        // changeModeButtonLayout runs last because it overrides some visibilities set by
        // showLayoutAfterDownload.
        showLayoutAfterDownload();
        changeMoveButtonLayout();
        changeModeButtonLayout();
    }

    // 規制表示(実際に描画する)
    @Override
    protected void drawKisei() {
        // The superclass drawing runs first. The restrictions chosen for the mode are then drawn
        // with mAreaNear, and SAPA info is drawn last. Normal mode passes an empty contentsMode
        // string.
        IHighwayLog.d(TAG,"drawKisei");
        super.drawKisei();
        IHighwayUtils.Restriction[] restrictions;
        String contentsMode = "";
        if(mIsSnowMap){
            restrictions = IHighwayUtils.winter_draw_restrictions;
            contentsMode = "snowForecast";
        } else if (mIsRainMap){
            restrictions = IHighwayUtils.rain_draw_restrictions;
            contentsMode = "rainForecast";
        } else {
            restrictions = IHighwayUtils.normal_draw_restrictions;
        }

        // 親の描画
        super.drawTrafficInfo(mAreaId, mAreaNear, mDataStore.mTrafficInfoJSON,
                restrictions, contentsMode, true);
        //SAPA情報描画
        super.drawSapaInfo(mAreaId, mAreaNear, mDataStore.mSapaInfoJSON,true);

    }
    
    /**
     * 規制情報表示
     *
     * @param trafficRestrictionInfoList 規制情報
     * @param rampRestrictionInfoList　ランプ情報
     * @param sapaRestrictionInfoList SAPA情報
     */
    private void onTrafficRestrictionInfoTapped(
            List<TrafficRestrictionInfo> trafficRestrictionInfoList,
            List<RampRestrictionInfo> rampRestrictionInfoList,
            List<SapaRestrictionInfo> sapaRestrictionInfoList) {

        IHighwayLog.d(TAG,"onTrafficRestrictionInfoTapped");
        showRestrictionsDialog(trafficRestrictionInfoList,
                rampRestrictionInfoList, sapaRestrictionInfoList);
    }

    /**
     * 予報表示
     *
     * @param forecast 予報
     */
    private void onFcstInfoTapped(final TrafficInfoJSON.Forecast forecast) {

        // Only snow and rain modes build a forecast dialog; in normal mode the tap ends with no
        // dialog.
        IHighwayLog.d(TAG,"onFcstInfoTapped");
        Dialog dialog = null;
        if (mIsSnowMap){
            dialog = TrafficInfoUtils.createSnowForecasetDialog(getParent(), forecast);
        } else if (mIsRainMap){
            dialog = TrafficInfoUtils.createRainForecasetDialog(getParent(), forecast);
        }
        if (dialog == null){
            return;
        }
        try {
            // A failure while showing the dialog is logged and not passed on.
            dialog.show();
    
        } catch (Exception e) {
            IHighwayLog.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }
    
    /**
     * 交通規制情報ダイアログ表示
     * @param trafficInfoList 交通規制情報
     * @param rampInfoList ランプ情報
     * @param sapaInfoList SAPA情報
     */
    private void showRestrictionsDialog(
            List<TrafficRestrictionInfo> trafficInfoList,
            List<RampRestrictionInfo> rampInfoList,
            List<SapaRestrictionInfo> sapaInfoList) {
        // Does nothing when all three lists are null or empty. The restriction set follows the
        // same snow-then-rain precedence as drawKisei, but uses the *_restrictions arrays rather
        // than the *_draw_restrictions ones.
        IHighwayLog.d(TAG,"showRestrictionsDialog");
    
        if((trafficInfoList == null || trafficInfoList.size() == 0)
                && (rampInfoList == null || rampInfoList.size() == 0)
                && (sapaInfoList == null || sapaInfoList.size() == 0)){
            return;
        }
    
        Dialog dialog = null;
        IHighwayUtils.Restriction[] restrictions;
        if(mIsSnowMap){
            restrictions = IHighwayUtils.winter_restrictions;
        } else if (mIsRainMap){
            restrictions = IHighwayUtils.rain_restrictions;
        } else {
            restrictions = IHighwayUtils.normal_restrictions;
        }

        // A null result is skipped, and a failure in show() is logged.
        dialog = TrafficInfoUtils.createRestrictionsDialog(getParent(),
                restrictions, trafficInfoList, rampInfoList, sapaInfoList);
            
        if (dialog != null){
            try {
                dialog.show();
            } catch (Exception e) {
                IHighwayLog.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    protected void reloadDimension(Resources res){
        // Reapplies pixel sizes from the current resources to the advice buttons, move arrows and
        // icon buttons. The north and south arrows are long-side wide and short-side tall; the
        // east and west arrows are the other way round.
        IHighwayLog.d(TAG,"reloadDimension");
        int adviceTextHeight = res.getDimensionPixelSize(
                R.dimen.traffic_map_news_advice_height);
        float adviceTextSize = res.getDimension(
                R.dimen.traffic_map_news_advice_text_size);
        int iconWidth = res.getDimensionPixelSize(
                R.dimen.traffic_map_icon_button_width);
        int iconHeight = res.getDimensionPixelSize(
                R.dimen.traffic_map_icon_button_height);
        int moveShortSide = res.getDimensionPixelSize(
                R.dimen.traffic_map_move_button_short_side);
        int moveLongSide = res.getDimensionPixelSize(
                R.dimen.traffic_map_move_button_long_side);

        View importantNewsAdvice = findViewById(R.id.icon_important_news);
        // The two text buttons get only a new height and a pixel text size.
        importantNewsAdvice.getLayoutParams().height = adviceTextHeight;
        ((Button) importantNewsAdvice).setTextSize(TypedValue.COMPLEX_UNIT_PX, adviceTextSize);

        View snowRoadAdvice = findViewById(R.id.icon_snow_road_advice);
        snowRoadAdvice.getLayoutParams().height = adviceTextHeight;
        ((Button) snowRoadAdvice).setTextSize(TypedValue.COMPLEX_UNIT_PX, adviceTextSize);

        View moveNorthButton = findViewById(R.id.move_north_button);
        moveNorthButton.getLayoutParams().width = moveLongSide;
        moveNorthButton.getLayoutParams().height = moveShortSide;
        moveNorthButton.requestLayout();

        View moveEastButton = findViewById(R.id.move_east_button);
        moveEastButton.getLayoutParams().width = moveShortSide;
        moveEastButton.getLayoutParams().height = moveLongSide;
        moveEastButton.requestLayout();

        View moveWestButton = findViewById(R.id.move_west_button);
        moveWestButton.getLayoutParams().width = moveShortSide;
        moveWestButton.getLayoutParams().height = moveLongSide;
        moveWestButton.requestLayout();

        View moveSouthButton = findViewById(R.id.move_south_button);
        moveSouthButton.getLayoutParams().width = moveLongSide;
        moveSouthButton.getLayoutParams().height = moveShortSide;
        moveSouthButton.requestLayout();

        View kiseiButton = findViewById(R.id.kisei_button);
        kiseiButton.getLayoutParams().width = iconWidth;
        kiseiButton.getLayoutParams().height = iconHeight;
        kiseiButton.requestLayout();
        
        View snowMapButton = findViewById(R.id.snow_map_button);
        snowMapButton.getLayoutParams().width = iconWidth;
        snowMapButton.getLayoutParams().height = iconHeight;
        snowMapButton.requestLayout();

        View linkToOther1Button = findViewById(R.id.link_to_other1_button);
        linkToOther1Button.getLayoutParams().width = iconWidth;
        linkToOther1Button.getLayoutParams().height = iconHeight;
        linkToOther1Button.requestLayout();

        View linkToOther2Button = findViewById(R.id.link_to_other2_button);
        linkToOther2Button.getLayoutParams().width = iconWidth;
        linkToOther2Button.getLayoutParams().height = iconHeight;
        linkToOther2Button.requestLayout();

        View linkToOther3Button = findViewById(R.id.link_to_other3_button);
        linkToOther3Button.getLayoutParams().width = iconWidth;
        linkToOther3Button.getLayoutParams().height = iconHeight;
        linkToOther3Button.requestLayout();

        View rainKisei = findViewById(R.id.rain_kisei_button);
        rainKisei.getLayoutParams().width = iconWidth;
        rainKisei.getLayoutParams().height = iconHeight;
        rainKisei.requestLayout();

        View rainMap = findViewById(R.id.rain_map_button);
        rainMap.getLayoutParams().width = iconWidth;
        rainMap.getLayoutParams().height = iconHeight;
        rainMap.requestLayout();

        View trafficInfo = findViewById(R.id.traffic_info_button);
        trafficInfo.getLayoutParams().width = iconWidth;
        trafficInfo.getLayoutParams().height = iconHeight;
        trafficInfo.requestLayout();

        View backToTrafficMap = findViewById(R.id.back_to_traffic_map_button);
        backToTrafficMap.getLayoutParams().width = iconWidth;
        backToTrafficMap.getLayoutParams().height = iconHeight;
        backToTrafficMap.requestLayout();

        View weatherInfo = findViewById(R.id.weather_info_button);
        weatherInfo.getLayoutParams().width = iconWidth;
        weatherInfo.getLayoutParams().height = iconHeight;
        weatherInfo.requestLayout();

        View radarInfo = findViewById(R.id.radar_info_button);
        radarInfo.getLayoutParams().width = iconWidth;
        radarInfo.getLayoutParams().height = iconHeight;
        radarInfo.requestLayout();

        View rainTrafficInfo = findViewById(R.id.rain_traffic_info_button);
        rainTrafficInfo.getLayoutParams().width = iconWidth;
        rainTrafficInfo.getLayoutParams().height = iconHeight;
        rainTrafficInfo.requestLayout();
        
        View rainBackToTrafficMap = findViewById(R.id.rain_back_to_traffic_map_button);
        rainBackToTrafficMap.getLayoutParams().width = iconWidth;
        rainBackToTrafficMap.getLayoutParams().height = iconHeight;
        rainBackToTrafficMap.requestLayout();
        
        View rainRadarInfo = findViewById(R.id.rain_radar_info_button);
        rainRadarInfo.getLayoutParams().width = iconWidth;
        rainRadarInfo.getLayoutParams().height = iconHeight;
        rainRadarInfo.requestLayout();
    }

    private void debugDrawTap(int x, int y, float scale){
        // Draws the same box that onTap builds as four red lines on the tile view's debug line
        // layer, after clearing earlier lines. For x 100, y 200 and scale 0.5 the corners are
        // (152, 352) and (248, 448).
        float ox       = x / scale;

        float left   = ox - mRangePixel/scale;
        float right  = ox + mRangePixel/scale;

        float oy       = y / scale;

        float top     = oy - mRangePixel/scale;
        float bottom  = oy + mRangePixel/scale;

        TileView tileView = getTileView();
        tileView.debuglineManager.clear();

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2.4f);
        paint.setStrokeJoin(Paint.Join.MITER);

        List<DrawableLine> lines = new ArrayList<>();

        // 上
        DrawableLine line = new DrawableLine();
        // Each line stores the scale and the stroke width, and its points are in unscaled map
        // coordinates, the same space as the tap box.
        line.scale = scale;
        line.width = paint.getStrokeWidth();
        line.points = new float[] { left, top, right, top };
        line.paint = paint;
        lines.add(line);

        // 右
        line = new DrawableLine();
        line.scale = scale;
        line.width = paint.getStrokeWidth();
        line.points = new float[] { right, top, right, bottom };
        line.paint = paint;
        lines.add(line);

        // 下
        line = new DrawableLine();
        line.scale = scale;
        line.width = paint.getStrokeWidth();
        line.points = new float[] { right, bottom, left, bottom };
        line.paint = paint;
        lines.add(line);

        // 左
        line = new DrawableLine();
        line.scale = scale;
        line.width = paint.getStrokeWidth();
        line.points = new float[] { left, bottom, left, top };
        line.paint = paint;
        lines.add(line);

        // All four lines are added in one call.
        tileView.debuglineManager.addLine(lines);
    }
    
    //リロードレシーバ
    private class ReloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a reload broadcast it unregisters itself first, so later reloads are ignored
            // until this download completes. It then stops the telop, shows the progress dialog
            // and restarts the download.
            IHighwayLog.d(TAG,"onReceive[リロード]");
            String action = intent.getAction();
            if ("jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RELOAD".equals(action)) {
                IHighwayLog.d(TAG, "  Action = INTENT_ACTION_TRAFFIC_MAP_RELOAD");

                //リロードブロ－ドキャストの「Unregister」
                if (mReloadReceiver != null) {
                    IHighwayLog.i(TAG, "unregisterReceiver(mReloadReceiver)!");
                    unregisterReceiver(mReloadReceiver);
                    mReloadReceiver = null;
                }

                if (mTerop != null) {
                    mTerop.stopTelop();
                }

                // ダイアログ表示
                showDialog(DLG_DOWNLOAD_PROGRESS);

                //サーバーデータ 取得
                downLoadServerData();
            }
        }
    }
    
    /**
     * Receives the three loader results. Each action sets its completion flag to 2 when
     * server_result is 0 and to 1 otherwise (a missing extra reads as -1), and appends the value
     * to mDLResultLst. When no flag is 0 any more, it posts to mMessageHandler.
     */
    private class ServerResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            IHighwayLog.d(TAG,"onReceive");
            String action = intent.getAction();
            IHighwayLog.d(TAG," action = " + action);

            if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON".equals(action)) {
                //規制情報JSON取得結果
                int result = intent.getIntExtra("server_result", -1);

                if (result == 0) {
                    isTrafficComp = 2;
                    IHighwayLog.d(TAG," 規制JSON取得 result OK");
                } else {
                    IHighwayLog.e(TAG," 規制JSON取得 result NG");
                    isTrafficComp = 1;
                }

                //サーバーデータのDL結果　追加
                mDLResultLst.add(result);

            } else if ("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON".equals(action)) {
                //エリアタイル情報JSON取得結果
                mAreaInfoJSON = mDataStore.mAreaInfoJSON;
                // mAreaInfoJSON is copied from the data store before the result is checked, so it
                // is updated even when this load failed.
                int result = intent.getIntExtra("server_result", -1);

                if (result == 0) {
                    isAreaTileComp = 2;
                    IHighwayLog.d(TAG," エリアタイルJSON取得 result OK");
                } else {
                    IHighwayLog.e(TAG," エリアタイルJSON取得 result NG");
                    isAreaTileComp = 1;
                }

                //サーバーデータのDL結果　追加
                mDLResultLst.add(result);


            } else if("jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_SAPA_INFO_JSON".equals(action)){
                //SAPA情報JSONダウンロード結果

                int result = intent.getIntExtra("server_result", -1);

                if (result == 0) {
                    IHighwayLog.d(TAG," SAPA情報JSON取得 result OK");
                    isSapaComp = 2;
                } else {
                    IHighwayLog.e(TAG," SAPA情報JSON取得 result NG");
                    isSapaComp = 1;
                }

                //サーバーデータのDL結果　追加
                mDLResultLst.add(result);

            } else {
                // Other actions return without checking completion.
                return;
            }

            //サーバーデータのダウンロードが終了している場合の処理
            if (isTrafficComp != 0  && isAreaTileComp != 0 
                    && isSapaComp != 0){
                //ダウンロード 成功？失敗？
                if (isTrafficComp == 2 && isAreaTileComp == 2
                        && isSapaComp == 2) {
                    IHighwayLog.i(TAG," ダウンロード OK");
                    // Success and failure post the same message; mMessageHandler tells them apart
                    // by scanning mDLResultLst.
                    mMessageHandler.sendEmptyMessage(0);
                } else {
                    IHighwayLog.e(TAG," ダウンロード 失敗");
                    mMessageHandler.sendEmptyMessage(0);
                }
            } else {
                // ダウンロード中
                IHighwayLog.i(TAG," ダウンロード中 規制=" + isTrafficComp
                        + " 地図=" + isAreaTileComp + " SAPA情報=" + isSapaComp);
            }
        }
    }

    /**
     * Runs on the thread that created the activity, after the receiver's onReceive has returned,
     * and does all the work that needs the downloaded data.
     */
    private Handler mMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            IHighwayLog.d(TAG,"handleMessage[ダウンロード完了処理]");
            //この処理は　サーバーからのJSONデータを要求した後、そのすべての結果が揃ってから呼び出される

            //JSONダウンロードエラー　確認
            int errorReusltCode =0;//初期値(=正常処理)
            // The first non-zero result becomes the error code. For results [0, 3, 2] the code is
            // 3, and the network message is shown.
            if(mDLResultLst != null && mDLResultLst.size() != 0){
                for(int i=0; i < mDLResultLst.size(); i++){
                    IHighwayLog.d(TAG,"  Download result["+i+"] = " + (mDLResultLst.get(i)==0 ? "成功" : "失敗"));
                    if(mDLResultLst.get(i) != 0){
                        errorReusltCode = mDLResultLst.get(i);
                        break;
                    }
                }
                mDLResultLst.clear();
            }

            if(errorReusltCode == 0){
                // ダイアログ破棄 ＆ ブロードキャスト開始
                removeDlgAndSetBroadcast(false);

            } else {//エラーメッセージ表示→マップ画面
                IHighwayLog.i(TAG,"  MAP画面：ダウンロード失敗");

                // ダイアログ破棄 ＆ サーバーレシーバ、DL関連破棄
                removeDlgAndSetBroadcast(true);

                //エラーメッセージ表示
                int errorMessgeId;

                // Codes 2 and 3 have their own messages. Every other non-zero code, including -1
                // for a missing result extra, uses the general message.
                switch(errorReusltCode){
                    case 2: // 内部エラー
                        IHighwayLog.e(TAG,"  内部エラー");
                        errorMessgeId = R.string.ihighway_fail_download_internal;
                        break;
                    case 3: // ネットワークエラー
                        IHighwayLog.e(TAG,"  ネットワークエラー");
                        errorMessgeId = R.string.ihighway_fail_download_network;
                        break;
                    default:
                        IHighwayLog.e(TAG,"  その他エラー");
                        errorMessgeId = R.string.ihighway_fail_download;
                        break;
                }
                Toast.makeText(mCon,errorMessgeId, Toast.LENGTH_LONG).show();
            }

            // データストアに通知
            IHighwayUtils.setResultByTrafficInfo(errorReusltCode);

            // 雪道・非雪道モードの設定
            if (mDataStore.mTrafficInfoJSON != null 
                    && mDataStore.mTrafficInfoJSON.contentsMode == 1){
                // contentsMode 1 selects winter mode. Any other value, or missing traffic JSON,
                // clears both winter mode and the snow map flag.
                mIsWinterRoad = true;
            } else {
                mIsWinterRoad = false;
                mIsSnowMap = false;// 雪マップはある雪道のみ
            }

            //降雨コンテンツの設定
            mIsRainRoad = isRainRoadAvailable(mAreaId);
            
            // 初回のみタイルビューを初期化する
            if(!isInitMap){
                //タイルビュー初期化処理
                initTileView();
                //エリア表示
                displayArea();
                // The tile view is built on the first completed download, whether it succeeded or
                // failed; later completions skip this setup.
                isInitMap = true;
            }

            // changeArea and drawKisei run after every completion, including failed downloads,
            // using whatever data the store holds.
            changeArea(); //showLayout & changeModeButton

            // 規制情報
            drawKisei();
        }

    };

    /**
     * Static, and built only from its arguments bundle, which onCreateDialog reads each time the
     * dialog is created.
     */
    public static class LinkListDialogFragment extends DialogFragment {
        private CharSequence[] urlArray;
        private CharSequence[] nameArray;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState){
            Bundle bundle = getArguments();
            // The item position chosen in the list is used to index urlArray, so the two arrays
            // are read as parallel lists.
            nameArray = bundle.getCharSequenceArray(LINKLIST_URLTITLE);
            urlArray  = bundle.getCharSequenceArray(LINKLIST_URL);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(LINKLIST_DIALOG_TITLE);
            builder.setItems(nameArray, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismisses first, then opens the URL at the chosen position in an external
                    // browser.
                    dismiss();
                    startActivity( new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlArray[which].toString())));
                }
            });
            // The cancel button only dismisses. Because the fragment is not cancelable, this is
            // the way to close the dialog without choosing an item.
            builder.setNegativeButton(R.string.ihighway_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    IHighwayLog.d(TAG,"onClick id = "+id);
                    dismiss();
                }
            });
    
            return builder.create();
        }

    }

}
