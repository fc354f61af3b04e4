/*
 * Central holder for the app's shared constants (broadcast action names, intent extra keys, server
 * result codes, traffic-restriction tags, font sizes, margins and region IDs) and a set of small
 * static helpers for strings, e-mail checks, version names, image scaling, files and region
 * validation. The nested Restriction enum ties each restriction tag to a display name and color
 * read from the application's resources, and the static arrays below it fix the order in which
 * restrictions are filled and drawn for normal, winter, rain and live-camera views. The class also
 * keeps process-wide static state behind get/set pairs: the last road-search and traffic-info
 * result codes, a my-route list update flag, a link-to-other-road flag, and a background flag plus
 * timestamp for measuring time spent in the background. That state has no synchronization, and
 * every screen that reads or writes it shares the same values until the process ends.
 */
package jp.co.lorvobex.android.ihighway.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.lorvobex.android.ihighway.IHighway;
import jp.co.lorvobex.android.ihighway.R;

/**
 * Loading this class runs the static array initializers, which reference Restriction and so force
 * the enum's constructor to run. That constructor reads resources through IHighway.getInstance(),
 * so calling any static method here needs the application instance to be available already.
 * Compile-time constant fields are inlined by the compiler and do not trigger this.
 */
public final class IHighwayUtils {

	/**
	 * Log tag passed to IHighwayLog.d by the e-mail check and state accessor methods below.
	 */
	private final static String TAG = "IHighwayUtils";

	// サーバーIFアクションなど
	public static final String ACTION_SERVER_IF_BANNER_IMAGE = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_BANNER_IMAGE";
	public static final String ACTION_SERVER_IF_ROAD_CAMERA_THUMBNAIL_IMAGE = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ROAD_CAMERA_THUMBNAIL_IMAGE";
	public static final String ACTION_SERVER_IF_SAPA_CAMERA_THUMBNAIL_IMAGE = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SAPA_CAMERA_THUMBNAIL_IMAGE";
	public static final String ACTION_SERVER_IF_LIVE_IMAGE_PROGRESS = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE_PROGRESS";
	public static final String ACTION_SERVER_IF_GET_URL_LIST = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_URL_LIST";
	public static final String ACTION_SERVER_IF_MAIL_SETTING_CHANGE_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_SETTING_CHANGE_INFO";
	public static final String ACTION_SERVER_IF_SEARCH_NARROWS = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_NARROWS";
	public static final String ACTION_SERVER_IF_CAR_TYPE_LIST = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CAR_TYPE_LIST";
	public static final String ACTION_SERVER_IF_IC_LIST = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_IC_LIST";
	public static final String ACTION_SERVER_IF_SEARCH_TRAFFIC = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_SEARCH_TRAFFIC";
	public static final String ACTION_SERVER_IF_GET_APP_INFO_PAGE = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_APP_INFO_PAGE";
	public static final String ACTION_SERVER_IF_ACCOUNT_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_ACCOUNT_INFO";
	public static final String ACTION_SERVER_IF_USER_REGIST_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_USER_REGIST_INFO";
	public static final String ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_NORMAL_LOGIN";
	public static final String ACTION_SERVER_IF_MYROUTE_LOGOUT = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_LOGOUT";
	public static final String ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_AUTO_LOGIN";
	public static final String ACTION_SERVER_IF_MYROUTE_REGIST_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_REGIST_INFO";
	public static final String ACTION_SERVER_IF_MYROUTE_MAIL_CHANGE_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_MAIL_CHANGE_INFO";
	public static final String ACTION_SERVER_IF_MAIL_ADDRESS_CHANGE_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MAIL_ADDRESS_CHANGE_INFO";
	public static final String ACTION_SERVER_IF_CHANGE_PASSWORD = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_CHANGE_PASSWORD";
	public static final String ACTION_SERVER_IF_MYROUTE_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_INFO";
	public static final String ACTION_SERVER_IF_MYROUTE_DELETE_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_MYROUTE_DELETE_INFO";
	public static final String ACTION_SERVER_IF_GET_CAM_AREA_LIST = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAM_AREA_LIST";
	public static final String ACTION_SERVER_IF_GET_CAMERA_INFO_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_CAMERA_INFO_JSON";
	public static final String ACTION_SERVER_IF_GET_SAPA_INFO_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_SAPA_INFO_JSON";
	public static final String ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TILEAREA_INFO_JSON";
	public static final String ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_INFO_JSON";
	public static final String ACTION_SERVER_IF_GET_TRAFFIC_TOP_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_TRAFFIC_TOP_JSON";
	public static final String ACTION_SERVER_IF_GET_NOTIFY_INFO_TOP_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_TOP_JSON";
	public static final String ACTION_SERVER_IF_GET_NOTIFY_INFO_AREA_JSON = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_NOTIFY_INFO_AREA_JSON";
	public static final String ACTION_SERVER_IF_GET_MAIL_SETTING_CHANGE_INFO = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_GET_MAIL_SETTING_CHANGE_INFO";
	public static final String ACTION_SERVER_IF_LIVE_IMAGE = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_LIVE_IMAGE";
	public static final String ACTION_SERVER_IF_RESET_MAIL_SETTING = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IF_RESET_MAIL_SETTING";
	public static final String ACTION_SERVER_IF_IC_SEARCH_RESULT = "jp.co.lorvobex.android.ihighway.ACTION_SERVER_IC_SEARCH_RESULT";


	
	
	// サーバーIFの結果に関する定義
	public static final String SERVER_IF_RESULT = "server_result";
	/**
	 * Result codes for server calls. Only 0 means success, and 1 to 4 each name a different
	 * failure. mRoadSearchResult and mTrafficInfoResult start at DATA_GET_RESULT_OK, so before any
	 * setter is called their getters report success.
	 */
	public static final int DATA_GET_RESULT_OK = 0;
	public static final int DATA_GET_RESULT_NG = 1;
	public static final int DATA_INTERNAL_ERROR_NG = 2;
	public static final int DATA_NETWORK_ERROR_NG = 3;
	public static final int DATA_GET_RESULT_NOT_LOGIN = 4;

	// ロード画面に表示するボタンのモード
	public static final String SHOW_RELOAD_BUTTON = "show_reload_button";

	// ステータスバーに関する設定用文字列
	public static final String INTENT_ACTION_TAB_LAYOUT_VISIBLE = "jp.co.lorvobex.android.ihighway.TAB_LAYOUT_VISIBLE";
	public static final String INTENT_ACTION_TIME_APP_RESUME = "jp.co.lorvobex.android.ihighway.TIME_APP_RESUME";
	public static final String INTENT_ACTION_NAVIGATION_LAYOUT_VISIBLE = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_NAVIGATION_LAYOUT_VISIBLE";
	public static final String INTENT_ACTION_RELOAD_ENABLE = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_ENABLE";
	public static final String INTENT_ACTION_RELOAD_DISABLE = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_RELOAD_DISABLE";
	public static final String INTENT_ACTION_TITLE_CHANGE = "jp.co.lorvobex.android.ihighway.TITLE_CHANGE";
	public static final String INTENT_ACTION_TRAFFIC_MAP_RELOAD = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RELOAD";
	public static final String INTENT_ACTION_TRAFFIC_TOP_RELOAD = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_TOP_RELOAD";

	// アプリ内ブロードキャストに関する設定用文字列
	public static final String INTENT_ACTION_TRAFFIC_MAP_RADAR_RELOAD = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_TRAFFIC_MAP_RADAR_RELOAD";
	public static final String INTENT_ACTION_CHANGED_ORIENTATION = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_CHANGED_ORIENTATION";
	public static final String INTENT_ACTION_HOOK_EVENT = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_HOOK_EVENT";
	public static final String INTENT_ACTION_MYROUTE_INFO_RELOAD = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_INFO_RELOAD";
	public static final String INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_LIVE_CAMERA_INFO_RELOAD";
	public static final String INTENT_ACTION_MYROUTE_LIST_UPDATE = "jp.co.lorvobex.android.ihighway.INTENT_ACTION_MYROUTE_LIST_UPDATE";

	// マイルート取得後の遷移先判定文字列
	public static final String MYROUTE_CONFIRM_FROM = "myroute_confirm_from";
	/**
	 * Identifies the screen a search started from. The values run 1 to 5, and
	 * SEARCH_CAR_TYPE_FROM_* continues at 6 to 8, so no value in the two groups is the same.
	 */
	public static final int SEARCH_START_ROAD_NAME = 1;
	public static final int SEARCH_START_MYROUTE_REGISTER = 2;
	public static final int SEARCH_START_IC_LIST = 3;
	public static final int SEARCH_START_START_IC_DECIDE = 4;
	public static final int SEARCH_START_END_IC_DECIDE = 5;

	// マイルート確認画面へ渡す文字列
	public static final String MYROUTE_NUMBER = "myroute_number";
	public static final String MYROUTE_NUMBER_DISP = "myroute_number_disp";
	public static final String MYROUTE_ROUTE = "myroute_route";
	public static final String MYROUTE_DELETE_POSITION = "myroute_delete_position";

	public static final String SEARCH_START_ACTIVITY = "search_start_activity";

	// ログイン中確認文字列
	public static final String NOT_LOGIN_FLAG = "not_login_flag";

	// IC一覧からの検索に渡される文字列
	public static final String SEARCH_AREA_ID = "search_area_id";
	public static final String SEARCH_AREA_NAME = "search_area_name";
	public static final String SEARCH_AREA_POSITION = "search_area_position";
	public static final String TAB_TITLE_SET_NAME = "tab_title_set_name";

	public static final String SEARCH_AREA_STRING = "search_area_string";
	public static final String SEARCH_IC_STRING = "search_ic_string";

	// リンク送信用メールアドレス
	public static final String SEND_EMAIL_ADDRESS = "send_email_address";

	// 記号総合案内に渡される文字列
	public static final String KEY_TYPE = "type";
	public static final String KEY_KIND = "kind";
	public static final String TRAFFICLEGEND_ID = "trafficLegend";
	public static final String TRAFFICINFOAREA = "trafficinfoarea";

	// タブ選択に渡される文字列
	public static final String TAB_TITLE_CHANGE = "tab_title_change";

	// ライブカメラ画面に渡される文字列
	public static final String LIVE_CAMERA_PROGRESS = "live_camera_progress";

	// 交通情報詳細に渡される文字列
	public static final String KEY_PATH = "path";
	public static final String ROAD = "road";
	public static final String SAPA = "sapa";
	public static final String ACCIDENT_ID = "accident";
	public static final String CLOSED_ID = "closed";
	public static final String SNOWCHAIN_ID = "snowChain";
	public static final String SNOWTIRES_ID = "snowTires";
	public static final String SNOWPLOW_ID = "snowPlow";
	public static final String UNDERADJUSTMENT_ID = "underAdjustment";
	public static final String LANERESTRICTION_ID = "laneRestriction";
	public static final String UNDERREGULATION_ID = "underRegulation";
	public static final String SPEED_ID = "speed";
	public static final String RAMP_ID = "ramp";
	public static final String ONELANE_ID = "oneLane";
	public static final String JAM_ID = "jam";
	public static final String BOOTHRESTRICTION_ID = "boothRestriction";
	public static final String ANTIFREEZE_ID = "antifreeze";
	public static final String SNOWFORECAST_ID = "snowForecast";
	public static final String RAINFORECAST_ID = "rainForecast";
	public static final String RAINCAUTION_ID = "rainCaution";
	public static final String LINKLIST_ID = "linkList";
	public static final String LIVE_CAMERA_AREA_ID = "live_camera_area_id";
	/**
	 * The first two paths are absolute and end with a slash, so a file name can be appended
	 * directly. The banner constant is only a directory segment with slashes at both ends and
	 * needs a base directory in front of it.
	 */
	public static final String LOCAL_URL_APP_INFO_PICTURE = "/data/data/jp.co.lorvobex.android.ihighway/app_info_item/";
	public static final String LOCAL_URL_LIVE_CAMERA_PICTURE = "/data/data/jp.co.lorvobex.android.ihighway/traffic_item/";
	public static final String LOCAL_URL_BANNER_IMAGE = "/banner_item/";

	// 交通規制種別のタグ
	public static final String TAG_ACCIDENT = "Accident";
	public static final String TAG_ANTIFREEZE = "Antifreeze";
	public static final String TAG_BOOTH = "BoothRestriction";
	public static final String TAG_CLOSED = "Closed";
	public static final String TAG_JAM = "Jam";
	public static final String TAG_LANE_RESTRICTION = "LaneRestriction";
	public static final String TAG_ONELANE = "OneLane";
	public static final String TAG_RAMP = "Ramp";
	public static final String TAG_SNOWCHAIN = "SnowChain";
	public static final String TAG_SNOWTIRES = "SnowTires";
	public static final String TAG_SNOW_PLOW = "SnowPlow";
	public static final String TAG_SPEED = "Speed";
	public static final String TAG_UNDER_ADJUSTMENT = "UnderAdjustment";
	public static final String TAG_UNDER_REGULATION = "UnderRegulation";

	// 渋滞発生報告に渡される文字列
	public static final String REG_JAM_INFO = "reg_jam_info";
	public static final String REG_JAM_NO_INFO = "reg_jam_no_info";
	public static final String REG_JAM_CHARGE = "reg_jam_charge";
	public static final String REG_JAM_ROUTE = "reg_jam_rote";
	public static final String REG_JAM_ROUTE_NUMBER = "reg_jam_rote_no";
	public static final String REG_JAM_JARTIC_TIME = "reg_jam_jartic_time";

	// 路線名検索に関する引き渡し文字列
	public static final String SEARCH_ROAD_NAME = "search_road_name";
	public static final String SEARCH_ROAD_ID = "search_road_id";
	public static final String SEARCH_ROAD_POSITION = "search_road_position";

	// IC検索に関する引き渡し文字列
	public static final String SEARCH_IC_START_OR_END = "search_ic_start_or_end";
	public static final String SEARCH_IC_ID_START = "search_area_id_start";
	public static final String SEARCH_IC_ID_END = "search_area_id_end";
	public static final String SEARCH_START_IC_START = "search_start_ic_start";
	public static final String SEARCH_START_IC_END = "search_start_ic_end";
	public static final String SEARCH_INPUT_START_IC = "search_input_start_ic";
	public static final String SEARCH_INPUT_END_IC = "search_input_end";

	// 絞込みに関する引き渡し文字列
	public static final String SEARCH_DIRECTION = "search_direction";
	public static final String SEARCH_ROAD_TIME_FIRST_DISP = "search_road_time_first_disp";

	// 車種コードに関する引き渡し文字列
	public static final String SEARCH_CAR_TYPE_CODE = "search_car_type_code";
	public static final String SEARCH_CAR_TYPE_NAME = "search_car_type_name";
	/**
	 * Continues the numbering after SEARCH_START_END_IC_DECIDE (5), so 6, 7 and 8 do not overlap
	 * the SEARCH_START_* values.
	 */
	public static final int SEARCH_CAR_TYPE_FROM_IC_LIST = 6;
	public static final int SEARCH_CAR_TYPE_FROM_IC_INPUT = 7;
	public static final int SEARCH_CAR_TYPE_FROM_HISTORY = 8;

	// テキストに関してのフォントサイズ
	public static final float IHIGHWAY_FONT_SIZE12 = 12.0f;
	public static final float IHIGHWAY_FONT_SIZE14 = 14.0f;
	public static final float IHIGHWAY_FONT_SIZE15 = 15.0f;
	public static final float IHIGHWAY_FONT_SIZE16 = 16.0f;
	public static final float IHIGHWAY_FONT_SIZE17 = 17.0f;
	public static final float IHIGHWAY_FONT_SIZE18 = 18.0f;
	public static final float IHIGHWAY_FONT_SIZE20 = 20.0f;

	// スタイルの左端マージン
	public static final int LEFT_MARGIN_KIND_FROM_SEARCH = 10;
	public static final int LEFT_MARGIN_KIND_FROM_MAP = 10;
	public static final int LEFT_MARGIN_ROAD_FROM_SEARCH = 27;
	public static final int LEFT_MARGIN_ROAD_FROM_MAP = 27;
	public static final int LEFT_MARGIN_DETAIL_TITLE_FROM_SEARCH = 27;
	public static final int LEFT_MARGIN_DETAIL_TITLE_FROM_MAP = 44;
	public static final int LEFT_MARGIN_DETAIL_REASON_FROM_SEARCH = 40;
	public static final int LEFT_MARGIN_DETAIL_REASON_FROM_MAP = 58;

	// パスワードに関する定義
	public static final int PASSWORD_LENGTH_MIN = 6;
	public static final int PASSWORD_LENGTH_MAX = 32;
	public static final int DELETE_ACCOUNT = 1;
	public static final int FORGET_PASSWORD = 2;

	// ヘルプ画面につなぐURL
	public static final String HELP_WEB_URL = "help_web_string";

	// IDの定義(ID系 全般 0-8の9種類)
	public final static int DEF_NUM_0 = 0;
	public final static int DEF_NUM_1 = 1;
	public final static int DEF_NUM_2 = 2;
	public final static int DEF_NUM_3 = 3;
	public final static int DEF_NUM_4 = 4;
	public final static int DEF_NUM_5 = 5;
	public final static int DEF_NUM_6 = 6;
	public final static int DEF_NUM_7 = 7;
	public final static int DEF_NUM_8 = 8;

	/**
	 * Used as the "none" value, outside the 0 to 8 range of DEF_NUM_0 through DEF_NUM_8.
	 */
	public final static int DEF_NUM_DEFAULT = -1;

	// IDの定義(地方Mapに関して)
	public final static int ID_INIT = 0;
	/**
	 * Region IDs run 1 to 9. ID_INIT (0) is the unset value, and isValidArea rejects it.
	 */
	public final static int ID_HOKKAIDO = 1;
	public final static int ID_TOHOKU = 2;
	public final static int ID_HOKURIKU = 3;
	public final static int ID_KANTO = 4;
	public final static int ID_TOKAI = 5;
	public final static int ID_KINKI = 6;
	public final static int ID_CHUGOKU = 7;
	public final static int ID_SHIKOKU = 8;
	public final static int ID_KYUSHU = 9;

	/**
	 * Last result codes recorded by the road-search and traffic-info flows, using the DATA_*
	 * values above. They are static, so they survive activity changes but not a process restart.
	 */
	private static int mRoadSearchResult = DATA_GET_RESULT_OK;
	private static int mTrafficInfoResult = DATA_GET_RESULT_OK;
	private static boolean mUpdateMyrouteListFlag = false;

	// バックグラウンドタイム(動作をリセットするまでの時間を記載)
	public static long BACKGROUND_TIME = 60 * 60 * 1000;
	/**
	 * mBackgroundTimeFlag and mBackGroundTime work together: setBackGroundTime stamps the moment,
	 * and getBackGroundTime measures elapsed milliseconds from it. BACKGROUND_TIME is 60 * 60 *
	 * 1000 = 3,600,000 ms, one hour, and is not final, so any code can reassign it.
	 */
	private static boolean mBackgroundTimeFlag = false;
	private static boolean mLinkOtherRoadFlag = false;
	/**
	 * Stays 0 until setBackGroundTime is first called, so getBackGroundTime then returns the full
	 * current epoch time in milliseconds, far above BACKGROUND_TIME.
	 */
	private static long mBackGroundTime = 0;

	/**
	 * <p>
	 * 交通規制種別の列挙型クラス
	 * </p>
	 */
	public enum Restriction {
		// タグ、名前、色の定義
		CLOSED(TAG_CLOSED, R.string.restriction_closed, R.color.black), // 通行止
		/**
		 * Each constant passes its tag, a string resource ID and a color resource ID to the
		 * constructor. RAINCAUTION gives its tag as a literal because no TAG_ constant in this
		 * class holds it.
		 */
		RAMP(TAG_RAMP, R.string.restriction_ramp, R.color.black), // ランプ閉鎖
		SNOWCHAIN(TAG_SNOWCHAIN, R.string.restriction_snowchain, R.color.snow_chain), // チェーン規制
		SNOWTIRES(TAG_SNOWTIRES, R.string.restriction_snowtires, R.color.blue), // スタッドレス規制
		ONELANE(TAG_ONELANE, R.string.restriction_onelane, R.color.dark_green), // 車線規制:1車線
		JAM(TAG_JAM, R.string.restriction_jam, R.color.iphone_orange), // 渋滞
		ACCIDENT(TAG_ACCIDENT, R.string.restriction_accident, R.color.red), // 事故
		UNDER_ADJUSTMENT(TAG_UNDER_ADJUSTMENT, R.string.restriction_under_adjustment,
				R.color.iphone_traffic_info_gray), // 車線規制（更新作業中）
		LANE_RESTRICTION(TAG_LANE_RESTRICTION, R.string.restriction_lane_restriction, R.color.gray), // 混雑
		UNDER_REGULATION(TAG_UNDER_REGULATION, R.string.restriction_under_regulation,
				R.color.under_regulation), // 規制(未確定)
		SPEED(TAG_SPEED, R.string.restriction_speed, R.color.gray), // 低速走行
		BOOTH(TAG_BOOTH, R.string.restriction_booth, R.color.gray), // ブース開放閉鎖状況
		SNOW_PLOW(TAG_SNOW_PLOW, R.string.restriction_snow_plow, R.color.snow_plow), // 除雪
		ANTIFREEZE(TAG_ANTIFREEZE, R.string.restriction_antifreeze, R.color.antifreeze), // 凍結防止散布
		RAINCAUTION("RainCaution", R.string.restriction_rain_caution, R.color.rain_caution); // 冠水注意

		/**
		 * Set once in the constructor and never changed. The name and color hold resolved values
		 * rather than resource IDs, so they reflect the resources as they were when the enum was
		 * first initialized.
		 */
		private String tag;
		private String name;
		private int color;

		/**
		 * Runs once per constant when the enum is first used. It resolves the string and color IDs
		 * straight away through the application's Resources, so a later resource or locale change
		 * does not update name or color.
		 */
		private Restriction(String tag, int id, int color) {
			this.tag = tag;
			Resources res = IHighway.getInstance().getResources();
			this.name = res.getString(id);
			this.color = res.getColor(color);
		}

		/**
		 * Returns the server-side tag, such as TAG_JAM ("Jam") for JAM.
		 */
		public String getTag() {
			return tag;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns a resolved ARGB color value, not a resource ID, so it can be given directly to
		 * paint or view APIs.
		 */
		public int getColor() {
			return color;
		}
	}

	// 通常の場合、線の塗りつぶし順に規制を格納した配列
	public static Restriction[] normal_restrictions = { Restriction.CLOSED,
			Restriction.RAMP, Restriction.SNOWCHAIN, Restriction.SNOWTIRES,
			Restriction.ONELANE, Restriction.JAM, Restriction.ACCIDENT };

	// 冬季の場合、線の塗りつぶし順に規制を格納した配列
	public static Restriction[] winter_restrictions = { Restriction.CLOSED,
			Restriction.RAMP, Restriction.SNOWCHAIN, Restriction.SNOWTIRES,
			Restriction.SNOW_PLOW, Restriction.ANTIFREEZE };

	// 天候が雨の場合、線の塗りつぶし順に規制を格納した配列
	public static Restriction[] rain_restrictions = { Restriction.CLOSED,
			Restriction.RAMP, Restriction.RAINCAUTION };

	// 通常の場合、線を描画する順番に規制を格納した配列
	public static Restriction[] normal_draw_restrictions = { Restriction.ONELANE,
			Restriction.SNOWTIRES, Restriction.SNOWCHAIN, Restriction.JAM,
			Restriction.CLOSED, Restriction.ACCIDENT, Restriction.RAMP,
			Restriction.UNDER_ADJUSTMENT };

	// 冬季の場合、線を描画する順番に規制を格納した配列
	public static Restriction[] winter_draw_restrictions = {
			Restriction.ANTIFREEZE, Restriction.SNOW_PLOW,
			Restriction.SNOWTIRES, Restriction.SNOWCHAIN, Restriction.CLOSED,
			Restriction.RAMP, Restriction.UNDER_ADJUSTMENT };

	// 天候が雨の場合、線を描画する順番に規制を格納した配列
	public static Restriction[] rain_draw_restrictions = {
			Restriction.RAINCAUTION, Restriction.CLOSED, Restriction.RAMP,
			Restriction.UNDER_ADJUSTMENT };

	// ライブカメラ地図の場合、線を描画する順番に規制を格納した配列
	public static Restriction[] liveCameraMap_draw_restrictions = {
			Restriction.ONELANE, Restriction.SNOWTIRES, Restriction.SNOWCHAIN,
			Restriction.JAM, Restriction.CLOSED, Restriction.ACCIDENT,
			Restriction.UNDER_ADJUSTMENT };

	// インスタンスを生成させないためのコンストラクタ
	private IHighwayUtils() {
	}

	/**
	 * <p>
	 * 情報がNull(未取得)の場合に0をセットします
	 * </p>
	 * 
	 * @param data
	 *            取得した情報
	 * @return 情報がNull場合は0、違う場合はデータを返します。
	 */
	public final static Object isNullInt(Object data) {
		try {
			if (data == null) {
				// A null input is replaced by an autoboxed Integer 0. Any non-null input is
				// returned as the same reference, so callers get either their object or Integer 0.
				data = 0;
			}
		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * <p>
	 * 英字の大文字・小書きの区別されずに文字列の比較をします
	 * </p>
	 * 
	 * @param str1
	 *            取得した情報
	 * @param str2
	 *            取得した情報
	 * @return 文字列が一致する場合はtrue,違う場合はfalseを返します。
	 */
	public final static boolean isEqualStr(String str1, String str2) {
		try {
			// Both strings are lowercased with the default locale before equals. If either is
			// null, toLowerCase throws NullPointerException, the catch swallows it, and the method
			// returns false, so null never equals anything, not even another null.
			if (str1.toLowerCase().equals(str2.toLowerCase())) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * <p>
	 * 一文字毎に改行のエスケープ文字を送る
	 * </p>
	 * 
	 * @param str
	 *            切断したい文字
	 */
	public final static String insertLineSeparator(String str) {
		StringBuilder sb;
		char[] array;
		int length;
		int i;
		String lineSeparator;

		// Null and empty input both return null rather than an empty string.
		if ((str != null) && (str.length() > 0)) {
			array = str.toCharArray();
			length = array.length;

			// Uses the platform line separator, so the result matches the device's newline
			// convention.
			lineSeparator = System.getProperty("line.separator");

			sb = new StringBuilder();
			for (i = 0; i < length; i++) {
				sb.append(array[i]);
				// The separator goes only between characters, never after the last one. For
				// example, "abc" becomes "a", separator, "b", separator, "c", with no trailing
				// separator.
				if (i < (length - 1)) {
					sb.append(lineSeparator);
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * <p>
	 * バージョン名(x.y.z)のxとyだけを取り出す
	 * </p>
	 * 
	 * @param origin
	 *            バージョン名を含めた文字列
	 */
	public final static String getSignificantPartOfVersionName(String origin) {
		// Finds the second dot by searching again from just past the first. For "1.2.3": the first
		// dot is at 1, the search from 2 finds 3, and the result is "1.2". For "1.2" the second
		// search gives -1, so the input comes back unchanged. For "1" the first indexOf is -1, the
		// search starts at 0 and finds nothing, so "1" is returned. A null origin throws
		// NullPointerException.
		int position = origin.indexOf(".", origin.indexOf(".") + 1);

		// A second dot can only be found at index 1 or later, so position > 0 just tests whether
		// one was found.
		if (position > 0) {
			return origin.substring(0, position);
		} else {
			return origin;
		}
	}

	/**
	 * <p>
	 * アイコンの幅と高さのどちらでスケーリングするのを示すフラグを指定し
	 * その倍率を取り出す
	 * </p>
	 * @param bitmap アイコン画像
	 * @param view 横幅と高さを判断するためのview(ImageView)
	 * @param scalableByWidth trueの場合は大きい方の倍率、falseの場合は小さい方の倍率
	 * @return スケール倍率のうちのいずれか
	 */
	public final static float getScaleRatio(Bitmap bitmap, View view, boolean scalableByWidth) {
		final float bitmapWidth = bitmap.getWidth();
		final float bitmapHeight = bitmap.getHeight();
		final float viewWidth = view.getWidth();
		final float viewHeight = view.getHeight();
		// Float division, so a zero-size bitmap gives Infinity or NaN rather than an exception. A
		// view that has not been laid out reports 0 width or height, which gives a ratio of 0.
		final float scaleRatioWidth = viewWidth / bitmapWidth;
		final float scaleRatioHeight = viewHeight / bitmapHeight;

		// Returns the larger ratio when scalableByWidth is true and the smaller when false.
		// Example: a 100x50 bitmap in a 200x200 view gives width ratio 2 and height ratio 4. With
		// true, (2 > 4) is false, the equality fails, and 4 is returned. With false, the equality
		// holds and 2 is returned. When the ratios are equal, either branch gives the same value.
		if (scalableByWidth == (scaleRatioWidth > scaleRatioHeight)) {
			return scaleRatioWidth;
		} else {
			return scaleRatioHeight;
		}
	}

	/**
	 * <p>
	 * Objectの中身がnullの場合,nullにする。
	 * それ以外の場合はそのまま返す
	 * </p>
	 */
	public final static Object isNull(Object data) {
		// Both branches return the argument itself, so the result is always identical to the
		// input.
		if (data == null) {
			return null;
		}
		return data;
	}

	/**
	 * Returns true when the whole address fits the pattern below. A null address throws
	 * NullPointerException from the matcher rather than returning false.
	 */
	public static boolean checkEmailAddress(String address) {
		IHighwayLog.d(TAG, "checkEmailAddress");

		// メールアドレスを正規表現で判定
		final String strCheck = "^[!-/:-\\?[a-zA-Z0-9_./-]]+" + "@"
				+ "[-.[a-zA-Z0-9-]]+$";
		// matches() requires the entire string to fit: one or more characters from the first
		// class, one '@', then one or more letters, digits, dots or hyphens. '@' belongs to
		// neither character class, so exactly one '@' with at least one character on each side is
		// required. The pattern is compiled again on every call.
		final Pattern p = Pattern.compile(strCheck);
		final Matcher m = p.matcher(address);
		final boolean check = m.matches();
		if (check == true) {

			return true;
		} else {

			return false;
		}
	}

	/**
	 * The result is inverted from the regex test: it returns true when the address is non-empty.
	 */
	public static boolean checkNullEmailAddress(String address) {
		IHighwayLog.d(TAG, "checkNullEmailAddress");
		// メールアドレスが空文字かを正規表現で判定
		final String strCheck = "";
		// An empty pattern used with matches() succeeds only on an empty input. So "" returns
		// false, and any other string, including whitespace such as " ", returns true. A null
		// address throws NullPointerException.
		final Pattern p = Pattern.compile(strCheck);
		final Matcher m = p.matcher(address);
		final boolean check = m.matches();

		if (check == true) {

			return false;
		} else {

			return true;
		}
	}

	/**
	 * Returns the code last stored by setResultByRoadSearch, or DATA_GET_RESULT_OK if none was
	 * stored in this process.
	 */
	public static int getResultByRoadSearch() {
		IHighwayLog.d(TAG, "getResultByRoadSearch");

		return mRoadSearchResult;
	}

	/**
	 * Stores any int without checking it, so callers should pass one of the DATA_* codes.
	 */
	public static void setResultByRoadSearch(int result) {
		IHighwayLog.d(TAG, "setResultByRoadSearch");

		mRoadSearchResult = result;
	}

	/**
	 * Returns the code last stored by setResultByTrafficInfo, or DATA_GET_RESULT_OK if none was
	 * stored in this process.
	 */
	public static int getResultByTrafficInfo() {
		IHighwayLog.d(TAG, "getResultByTrafficInfo");

		return mTrafficInfoResult;
	}

	public static void setResultByTrafficInfo(int result) {
		IHighwayLog.d(TAG, "setResultByTrafficInfo");

		mTrafficInfoResult = result;
	}

	/**
	 * Starts as false. The flag stays set until a caller clears it with
	 * setUpdateMyrouteListFlag(false); reading it does not reset it.
	 */
	public static boolean getUpdateMyrouteListFlag() {
		IHighwayLog.d(TAG, "getUpdateMyrouteListFlag");

		return mUpdateMyrouteListFlag;
	}

	public static void setUpdateMyrouteListFlag(boolean flag) {
		IHighwayLog.d(TAG, "setUpdateMyrouteListFlag");

		mUpdateMyrouteListFlag = flag;
	}

	/**
	 * バックグラウンドになってからの経過時間を取得する
	 */
	public static long getBackGroundTime() {
		IHighwayLog.d(TAG, "getBackGroundTime");

		// Elapsed wall-clock milliseconds since setBackGroundTime. Example: stamped at 1,000,000
		// and read at 4,700,000, it returns 3,700,000, which is just over BACKGROUND_TIME. Because
		// it uses currentTimeMillis, a change to the device clock can make the value jump or go
		// negative.
		return (System.currentTimeMillis() - mBackGroundTime);
	}

	public static void setBackGroundTime() {
		IHighwayLog.d(TAG, "setBackGroundTime");

		// Overwrites any earlier stamp, so elapsed time is always measured from the most recent
		// call.
		mBackGroundTime = System.currentTimeMillis();
	}

	/**
	 * ホーム画面などに展開してアクティビティがバックグラウンドになった時の判定を取得する
	 */
	public static boolean getBackGroundTimeFlag() {
		// Starts as false and changes only through setBackGroundTimeFlag. It is separate from the
		// timestamp, so setting one does not update the other.
		IHighwayLog.d(TAG, "getBackGroundFlag");

		return mBackgroundTimeFlag;
	}

	public static void setBackGroundTimeFlag(boolean flag) {
		IHighwayLog.d(TAG, "setBackGroundFlag");

		mBackgroundTimeFlag = flag;
	}

	/**
	 * 地点検索から路線名をタッチした時に、アクティビティを変えたことの判定を取得する
	 */
	public static boolean getLinkOtherRoadFlag() {
		// Starts as false and changes only through setLinkOtherRoadFlag.
		IHighwayLog.d(TAG, "getLinkOtherRoadFlag");

		return mLinkOtherRoadFlag;
	}
	
	public static void setLinkOtherRoadFlag(boolean flag) {
		IHighwayLog.d(TAG, "setLinkOtherRoadFlag");

		mLinkOtherRoadFlag = flag;
	}
	
	/**
	 * Looks up a dimension resource by name in the "android" system package and returns its size
	 * in pixels. A null or empty name returns -1 without a lookup. getIdentifier returns 0 for an
	 * unknown name, which also gives -1, so callers should treat -1 as "not available".
	 */
	public static int getSystemDimensionByName(String name) {
	    if (name != null && name.length() > 0) {
	        final int resId = IHighway.getInstance().getResources().getIdentifier(name, "dimen", "android");
	        if (resId > 0) {
	            return IHighway.getInstance().getResources().getDimensionPixelSize(resId);
	        } else {
	            return -1;
	        }
	    }

	    return -1;
	}
	
	public static boolean deleteFile(String filepath)
	{
		// A null filepath makes the File constructor throw NullPointerException.
		File file = new File(filepath);
		
		// Starts as true, so a path that does not exist counts as a successful delete. The method
		// returns false only when delete() itself fails, for example on a non-empty directory.
		boolean result = true;
		
		if(file.exists())
		{
			result = file.delete();
		}
		
		return result;
	}

	public static boolean isValidArea(int area) {
		// Accepts only the nine region IDs 1 through 9. ID_INIT (0), DEF_NUM_DEFAULT (-1) and any
		// other value return false.
		switch (area) {
		case IHighwayUtils.ID_HOKKAIDO:
		case IHighwayUtils.ID_TOHOKU:
		case IHighwayUtils.ID_HOKURIKU:
		case IHighwayUtils.ID_KANTO:
		case IHighwayUtils.ID_TOKAI:
		case IHighwayUtils.ID_KINKI:
		case IHighwayUtils.ID_CHUGOKU:
		case IHighwayUtils.ID_SHIKOKU:
		case IHighwayUtils.ID_KYUSHU: {
			return true;
		}
		default:
			return false;
		}
	}
}
