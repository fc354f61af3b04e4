/*
 * Process-wide store for parsed JSON responses, values taken from server data, and request
 * payloads for route, my-route, account, mail and password operations; other code shares it by
 * reading and writing its public fields directly. One instance is created when the class loads,
 * clearDataStore drops it, and the next getInstance builds a fresh one. allClearData instead
 * resets most fields on the live instance, leaving the JSON models, cookie, HTTP client, banner
 * image and the four car-type and message fields untouched.
 */
package jp.co.lorvobex.android.ihighway.server;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.AreaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.CameraInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.NotifyInfoAreaJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.NotifyInfoTopJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.SapaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficTopJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.apache.http.client.HttpClient;

public class IHighwayDataStore {

	private static final String TAG = "IHighwayServerData";

	/**
	 * Built eagerly, so getInstance only constructs one itself after clearDataStore has set this
	 * to null.
	 */
	private static IHighwayDataStore instance = new IHighwayDataStore();
	
	private IHighwayDataStore() {
	}

	/**
	 * Logs on every call; the null check is what lets the store be rebuilt after clearDataStore.
	 */
	public static IHighwayDataStore getInstance() {
		IHighwayLog.d(TAG, "getInstance()");
		if (instance == null) {
			instance = new IHighwayDataStore();
		}
		return instance;
	}

	/**
	 * Callers that still hold the old instance keep using it with all its data; only later
	 * getInstance calls see the new one.
	 */
	public static void clearDataStore() {
		instance = null;
	}
	
	// cookie情報
	public String mCookie;

	// 各JSONデータ値
	public AreaInfoJSON mAreaInfoJSON;
	public TrafficTopJSON mTrafficTopJSON;
	public TrafficInfoJSON mTrafficInfoJSON;
	public SapaInfoJSON mSapaInfoJSON;
	public NotifyInfoTopJSON mNotifyInfoTopJSON;
	public NotifyInfoAreaJSON mNotifyInfoAreaJSON;
	public CameraInfoJSON mCameraInfoJSON;
	public AreaInfoJSON mAreaInfoJSON_LiveCamera;
	public TrafficInfoJSON mTrafficInfoJSON_LiveCamera;

	// 各サーバーデータ
	public ArrayList<String> trafficCameraPictureInfo = new ArrayList<String>(); // 交通カメラ画像URL
	/**
	 * Starts as an empty string rather than null, and allClearData resets it to empty again.
	 */
	public String roadCameraThumbnailPictureInfo = ""; // 高速道路ライブカメラサムネイル画像URL
	public String sapaCameraThumbnailPictureInfo = ""; // SA/PAライブカメラサムネイル画像URL
	/**
	 * These camera IDs start null, but allClearData sets them to empty strings, so code testing
	 * for a missing ID must accept both.
	 */
	public String mRoadCameraId; // 高速道路ライブカメラ用カメラID
	public String mSapaCameraId; // SA/PAライブカメラ用カメラID
	public String mLiveCameraId; // 画面表示用カメラID
	/**
	 * allClearData clears this list and then replaces it, so a reference taken earlier ends up
	 * empty and no longer shared with the store.
	 */
	public ArrayList<CameraArea> mCameraAreaArray = new ArrayList<CameraArea>();
	
	/**
	 * Replaced, not emptied, by clearTrafficExplanatoryNotesInfo, so read it through the store
	 * each time rather than keeping the object.
	 */
	public TrafficExplanatoryNotesInfo explanatoryNotesInfo = new TrafficExplanatoryNotesInfo();

	public String areaTerop = "";
	public String areaSnowTelop = "";
	public boolean newsFlag = false;
	// Gps登録済の座標
	public ArrayList<HashMap<String, String>> sAreaIdList = new ArrayList<HashMap<String,String>>();
	/**
	 * ID lists map String keys and name lists map Integer keys to String values; allClearData
	 * empties all six lists in place, so every reference to them sees the change.
	 */
	public ArrayList<HashMap<Integer, String>> sAreaNameList = new ArrayList<HashMap<Integer,String>>();

	// 道路登録済の座標
	public ArrayList<HashMap<String, String>> sRoadIdList = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<Integer, String>> sRoadNameList = new ArrayList<HashMap<Integer,String>>();

	// IC登録済の座標
	public ArrayList<HashMap<String, String>> sIcIdList = new ArrayList<HashMap<String,String>>();
	public ArrayList<HashMap<Integer, String>> sIcNameList = new ArrayList<HashMap<Integer,String>>();

	public ArrayList<HashMap<Integer, String>> mCarTypeList = new ArrayList<HashMap<Integer,String>>();
	
	// 高速道路情報 オブジェクト＆変数                     
	public String areaId = null;
	/**
	 * areaId and roadId start null, but allClearData sets them to empty strings.
	 */
	public String roadId = null;

	// マップ下部分オブジェクト
	public boolean mIsRoadTraffic = false;
	public boolean mIsRoadTrafficOther = false;
	public String mRoadUpdate = null;
	/**
	 * Maps a String key to a list of road entries, each with its own restriction list;
	 * allClearData empties both maps in place.
	 */
	public HashMap<String, ArrayList<TrafficRoadData>> mRoadTrafficInfo = new HashMap<String, ArrayList<TrafficRoadData>>();
	public HashMap<String, ArrayList<TrafficRoadData>> mRoadTrafficOtherInfo = new HashMap<String, ArrayList<TrafficRoadData>>();

	// 経路探索情報 オブジェクト＆変数
	// 上り
	public TrafficTimeInfo mUpRouteTimeInfo = new TrafficTimeInfo();
	// 下り
	public TrafficTimeInfo mDownRouteTimeInfo = new TrafficTimeInfo();
	// サーバーに送信する発着ICID
	public String mToSvrStartIcId;
	public String mToSvrEndIcId;
	// IC通行規制情報
	public boolean mIsSearch = false;
	// 所要時間/料金
	public String mRateUrl;
	/**
	 * allClearData empties these three route lists in place, so references held elsewhere see them
	 * become empty.
	 */
	public ArrayList<String> mRouteUpdateList = new ArrayList<String>();
	public ArrayList<String> mRouteChargeList = new ArrayList<String>();
	public ArrayList<String> mRouteInfoList = new ArrayList<String>();
	// 各ICの通行規制情報
	public ArrayList<HashMap<String, ArrayList<TrafficRoadData>>> mIcSearchInfo = new ArrayList<HashMap<String,ArrayList<TrafficRoadData>>>();

	// マイルート情報　オブジェクト＆変数
	// マイルートがあるフラグ
	public boolean mIsMyroute = false;
	// マイルート更新時間
	public String mMyrouteUpdate = null;
	// 出発・到着・車種を帰ってきた値を登録
	public ArrayList<String> mMyrouteRegistTimeList = new ArrayList<String>();
	// マイルート登録更新時間
	public ArrayList<String> mMyrouteUpdateTimeList = new ArrayList<String>();
	// ルート0-allのマイルート料金
	public ArrayList<String> mMyrouteTollList = new ArrayList<String>();
	// ルート0-allのマイルート時間
	public ArrayList<String> mMyrouteJarticTimeList = new ArrayList<String>();
	// ルート0-allのマイルート情報
	public ArrayList<String> mMyrouteInfoList = new ArrayList<String>();
	// IC名称とID
	public ArrayList<HashMap<String, ArrayList<TrafficRoadData>>> mIcMyrouteInfo = new ArrayList<HashMap<String,ArrayList<TrafficRoadData>>>();
	// サーバーに送信する発着ICID(マイルート)
	public ArrayList<RouteStartEndIcInfo> mMyrouteInfo = new ArrayList<RouteStartEndIcInfo>();
	// ログイン用変数
	public SendDataForLoginInfo mMyrouteLoginInfo = new SendDataForLoginInfo();
	// アカウント作成・アカウント変更用変数
	public SendDataForAccount mMyrouteAccount = new SendDataForAccount();
	// マイルート新規登録用変数
	public SendDataForNewMyRoute mMyrouteNew = new SendDataForNewMyRoute();
	// マイルート削除用変数
	public SendDataForDeleteMyRoute mMyrouteDelete = new SendDataForDeleteMyRoute();
	// マイルート変更用変数
	public SendDataForMailSettingChange mMyrouteSettingChange = new SendDataForMailSettingChange();
	// メール更新用変数
	public SendDataForMailChange mMyrouteMailChange = new SendDataForMailChange();
	// メールアドレス変更用変数
	public SendDataForMailAddressChange mMyrouteMailAddressChange = new SendDataForMailAddressChange();
	// パスワード変更用変数
	public SendDataForChangePassword mChangePassword = new SendDataForChangePassword();
	// マイルート情報取得用変数
	public SendDataForMailInfo mMyrouteMailInfo = new SendDataForMailInfo();
	// メール連携設定取得用変数
	public SendDataForMailSettingChange mMyrouteGetSettingChange = new SendDataForMailSettingChange();

	// 部分通行規制オブジェクト＆変数
	// IC名称IDを格納
	public String mInputStarIc;
	public String mInputEndIc;
	// ITの部分通行規制リアルタイム情報取得用
	public boolean mIsNarrows = false;
	// ITの部分通行規制リアルタイム名称を格納
	public ArrayList<String> mNarrowsStartIc = new ArrayList<String>();
	public ArrayList<String> mNarrowsEndIc = new ArrayList<String>();
	// ITの部分通行規制リアルタイムIDを格納
	public ArrayList<String> mNarrowsStartIcId = new ArrayList<String>();
	public ArrayList<String> mNarrowsEndIcId = new ArrayList<String>();

	// パスワード再設定用変数
	public SendDataForResetMail mResetMail = new SendDataForResetMail();
	// 何のデータかはわからず、、、。
	public SendDataForUrlList mAppInfoPageUrlList = new SendDataForUrlList();
	// アプリ情報に表示するイメージURL
	public ArrayList<String> mAppInfoUrlList = new ArrayList<String>();
	// アプリ情報に表示するイメージ
	public ArrayList<Bitmap> mAppInfoPageList = new ArrayList<Bitmap>();
	// アプリ情報に表示するURL
	public String mAppInfoUrl;
	// PostされたRequestからの結果情報
	public PostResult mPostResult = new PostResult();

	// その他 オブジェクト＆変数
	// HttpClient
	public HttpClient mHttpClient = null;
	// 広告に表示するBitmap
	public Bitmap mBannerImage = null;

	/**
	 * None of these four car-type and message fields is reset by allClearData; they keep their
	 * values across it.
	 */
	public String mDefaultCarTypeCode;
	public String mCarTypeCode;
	public String mCarTypeName;
	public String mAreaMessage;

	/**
	 * Resets session data on the current instance. Lists and maps are mostly emptied in place, so
	 * every holder of a reference sees them empty. Payload objects such as the route time infos
	 * and send-data holders are replaced with fresh instances, so holders of the old objects keep
	 * stale values. Some strings go back to empty rather than to their null starting value.
	 */
	public void allClearData() {
		IHighwayLog.d(TAG, "allClearData()");
		// 各サーバーデータ
		trafficCameraPictureInfo.clear();
		roadCameraThumbnailPictureInfo = "";
		sapaCameraThumbnailPictureInfo = "";
		mRoadCameraId = "";
		mSapaCameraId = "";
		mLiveCameraId = "";

		// Goes through the helper so the notes are reset the same way as when it is called on its
		// own.
		clearTrafficExplanatoryNotesInfo();

		// Unlike clearAreaTelop, this also resets newsFlag.
		areaTerop = "";
		newsFlag = false;
		areaSnowTelop = "";
		// Gps登録済の座標
		sAreaIdList.clear();
		sAreaNameList.clear();
		// 道路登録済の座標
		sRoadIdList.clear();
		sRoadNameList.clear();
		// IC登録済の座標
		sIcIdList.clear();
		sIcNameList.clear();
		mCarTypeList.clear();

		// 高速道路情報 オブジェクト＆変数
		areaId = "";
		roadId = "";
		// マップ下部分オブジェクト
		mIsRoadTraffic = false;
		mIsRoadTrafficOther = false;
		mRoadUpdate = null;
		mRoadTrafficInfo.clear();
		mRoadTrafficOtherInfo.clear();
		// 経路探索情報 オブジェクト＆変数
		// 上り
		mUpRouteTimeInfo = null;
		// The null assignment is overwritten at once; only the fresh instance remains, and its
		// timeInfoCell is null.
		mUpRouteTimeInfo = new TrafficTimeInfo();
		// 下り
		mDownRouteTimeInfo = null;
		mDownRouteTimeInfo = new TrafficTimeInfo();
		// サーバーに送信する発着ICID
		mToSvrStartIcId = "";
		mToSvrEndIcId = "";
		// IC通行規制情報
		mIsSearch = false;
		// 所要時間/料金
		mRateUrl = "";
		mRouteUpdateList.clear();
		mRouteChargeList.clear();
		mRouteInfoList.clear();
		// 各ICの通行規制情報
		mIcSearchInfo.clear();
		// マイルート情報オブジェクト＆変数
		// マイルートがあるフラグ
		mIsMyroute = false;
		// マイルート更新時間
		mMyrouteUpdate = null;
		// 出発・到着・車種を帰ってきた値を登録
		mMyrouteRegistTimeList.clear();
		// マイルート登録更新時間
		mMyrouteUpdateTimeList.clear();
		// ルート0-allのマイルート料金
		mMyrouteTollList.clear();
		// ルート0-allのマイルート時間
		mMyrouteJarticTimeList.clear();
		// ルート0-allのマイルート情報
		mMyrouteInfoList.clear();
		// IC名称とID
		mIcMyrouteInfo.clear();
		// サーバーに送信する発着ICID
		mMyrouteInfo.clear();
		// ログイン用変数
		mMyrouteLoginInfo = null;
		// Fresh holders carry their declared defaults, e.g. null credentials here and menu "del"
		// in SendDataForDeleteMyRoute.
		mMyrouteLoginInfo = new SendDataForLoginInfo();
		// アカウント作成・アカウント変更用
		mMyrouteAccount = null;
		mMyrouteAccount = new SendDataForAccount();
		// マイルート新規登録用変数
		mMyrouteNew = null;
		mMyrouteNew = new SendDataForNewMyRoute();
		// マイルート削除用変数
		mMyrouteDelete = null;
		mMyrouteDelete = new SendDataForDeleteMyRoute();
		// マイルート変更用変数
		mMyrouteSettingChange = null;
		mMyrouteSettingChange = new SendDataForMailSettingChange();
		// メール更新用変数
		mMyrouteMailChange = null;
		mMyrouteMailChange = new SendDataForMailChange();
		// メールアドレス変更用変数
		mMyrouteMailAddressChange = null;
		mMyrouteMailAddressChange = new SendDataForMailAddressChange();
		// パスワード変更用変数
		mChangePassword = null;
		mChangePassword = new SendDataForChangePassword();
		// マイルート情報取得用変数
		mMyrouteMailInfo = null;
		mMyrouteMailInfo = new SendDataForMailInfo();
		// メール連携設定取得用変数
		mMyrouteGetSettingChange = null;
		mMyrouteGetSettingChange = new SendDataForMailSettingChange();
		// 部分通行規制オブジェクト＆変数
		// IC名称IDを格納
		mInputStarIc = "";
		mInputEndIc = "";
		// ITの部分通行規制リアルタイム情報取得用
		mIsNarrows = false;
		// ITの部分通行規制リアルタイム名称を格納
		mNarrowsStartIc.clear();
		mNarrowsEndIc.clear();
		// ITの部分通行規制リアルタイムIDを格納
		mNarrowsStartIcId.clear();
		mNarrowsEndIcId.clear();
		// パスワード再設定用変数
		mResetMail = null;
		mResetMail = new SendDataForResetMail();
		// 何のデータかはわからず、、、。
		mAppInfoPageUrlList = null;
		mAppInfoPageUrlList = new SendDataForUrlList();
		// アプリ情報に表示するURL
		mAppInfoUrl = "";
		// アプリ情報に表示するイメージURL
		mAppInfoUrlList.clear();
		// After clear, a new list is assigned, so a reference taken before this call is left empty
		// and detached from the store.
		mAppInfoUrlList = new ArrayList<String>();
		// アプリ情報に表示するイメージ
		mAppInfoPageList.clear();
		mAppInfoPageList = new ArrayList<Bitmap>();

		// PostされたRequestからの結果情報
		mPostResult = null;
		mPostResult = new PostResult();
		
		mCameraAreaArray.clear();
		mCameraAreaArray = new ArrayList<CameraArea>();
		
	}

	
	/**
	 * Swaps in a new object with every count back to empty instead of editing the old one, so
	 * earlier references keep the previous counts.
	 */
	public void clearTrafficExplanatoryNotesInfo() {
		explanatoryNotesInfo = null;
		explanatoryNotesInfo = new TrafficExplanatoryNotesInfo();
	}
	
	/**
	 * Touches only the two telop strings; newsFlag and other area data stay as they are.
	 */
	public void clearAreaTelop() {
		areaTerop = "";
		areaSnowTelop = "";
	}
	/**
	 * Every count is a String that starts empty, not a number, so callers must parse it before
	 * doing arithmetic.
	 */
	public static class TrafficExplanatoryNotesInfo {
		public String close_count = "";
		public String ramp_count = "";
		public String snowtires_count = "";
		// 片側交互通行カウント 
		public String onelane_count = "";
		public String jam_count = "";
		public String accident_count = "";
		public String snowplow_count = "";
		// 凍結による規制カウント
		public String antifreeze_count = "";
		// 風・雨規制情報有りカウント
		public String raincaution_count = "";
		public String underadjustment_count = ""; 
		// タイヤチェーン着脱所運用中カウント
		public String snowchain_count = ""; 

	}

	public static class TrafficRoadData {
		/**
		 * Has no initial value, so it is null until a caller assigns a list.
		 */
		public ArrayList<TrafficRegulationInfo> trafficInfoList;
		public String roadname = "";
	}

	public static class TrafficRegulationInfo {
		// タイトル
		public String title = "";
		// 説明
		public String detail = "";
		// 理由
		public String reason = "";
		// 方向
		public String direction = "";
		// 高速道路ID
		public String roadid = "";
		// シリアル
		public String serial = "";
		// イメージ用URL
		public String url = "";
		
		/**
		 * The only field here that is not a String; it starts false.
		 */
		public boolean isTap = false;
	}

	public static class TrafficTimeInfo {
		/**
		 * Left null by construction, including in the instances that allClearData creates.
		 */
		public ArrayList<TrafficTimeInfoCell> timeInfoCell;
		public String roadtitle = "";
		public String directionTitle = "";
	}

	public static class TrafficTimeInfoCell {
		/**
		 * Null until assigned; each cell wraps a single IcSectionTimeInfo.
		 */
		public IcSectionTimeInfo icInfo;
	}

	/**
	 * Both flags start false; the title and ID fields start as empty strings.
	 */
	public static class IcSectionTimeInfo {
		public String cell_title = "";
		// trueの場合はICを示す
		public boolean ic_flag = false;
		// trueの場合は高速道路リンクありを示す
		public boolean link_flag = false;
		public String areaid = "";
		public String roadid = "";
		public String otherroad = "";
		public String direction = "";
	}

	public static class SendDataForLoginInfo {
		public String rm = null;
		public String userid = null;
		public String password = null;
	}

	public static class SendDataForAccount {
		public String rm = null;
		public String email = null;
	}

	public static class SendDataForNewMyRoute {
		public String dept = null;
		public String ariv = null;
		public String count = null;
	}

	public static class SendDataForDeleteMyRoute {
		/**
		 * Preset to "del"; count and regtime stay null until set.
		 */
		public String menu = "del";
		public String count = null;
		public String regtime = null;
	}

	public static class MailSettingInfo {
		public String email = null; // メールアドレス
		public String routeId = null; // ルート番号 0 - all
		public String sendh1 = null; // 通知時間１（時）
		public String sendm1 = null; // 通知時間１（分）
		public String sendh2 = null; // 通知時間２（時）
		public String sendm2 = null; // 通知時間２（分）
		/**
		 * Starts empty; rltminfonum is a separate field and is not derived from this list's size.
		 */
		public List<RealTimeMessageConfig> rltminfo = new ArrayList<RealTimeMessageConfig>(); // 通行規制
		public boolean sdt0 = false; // 高速道路リアルタイム画像有（true=有効、false=無効）
		public boolean sdt1 = false; // 高速道路リアルタイム状況（true=有効、false=無効）
		public String sendsth1 = null; // 通知開始時間１（時）
		public String sendendh1 = null; // 通知終了時間１（時）
		public boolean sdt2 = false; // 雪時画像有（true=有効、false=無効）
		public String sendsth2 = null; // 通知開始時間２（時）
		public String sendendh2 = null; // 通知終了時間２（時）
		public String cond = null; // 通知条件値
		public boolean wk1 = false;
		public boolean wk2 = false;
		public boolean wk3 = false;
		public boolean wk4 = false;
		public boolean wk5 = false;
		public boolean wk6 = false;
		public boolean wk0 = false;
		public boolean mlsendflg = false; // メール送信フラグ
		public int rltminfonum; // リアルタイム情報数
	}

	/**
	 * Shares its notification fields with MailSettingInfo, but adds regtime and snow support and
	 * holds mlsendflg as an int defaulting to 1 instead of a boolean.
	 */
	public static class SendDataForMailSettingChange {
		public String regtime = null;
		public String sendh1 = null; // 通知時間１（時）
		public String sendm1 = null; // 通知時間１（分）
		public String sendh2 = null; // 通知時間２（時）
		public String sendm2 = null; // 通知時間２（分）
		/**
		 * Each instance gets its own new am and pm selection holders.
		 */
		public SnowSupport snowSupport = new SnowSupport();

		public List<RealTimeMessageConfig> rltminfo = new ArrayList<RealTimeMessageConfig>(); // 通行規制
		public boolean sdt0 = false; // 高速道路リアルタイム画像有（true=有効、false=無効）
		public boolean sdt1 = false; // 高速道路リアルタイム状況（true=有効、false=無効）
		public String sendsth1 = null; // 通知開始時間１（時）
		public String sendendh1 = null; // 通知終了時間１（時）
		public boolean sdt2 = false; // 雪時画像有（true=有効、false=無効）
		public String sendsth2 = null; // 通知開始時間２（時）
		public String sendendh2 = null; // 通知終了時間２（時）
		public String cond = null; // 通知条件値
		public boolean wk1 = false;
		public boolean wk2 = false;
		public boolean wk3 = false;
		public boolean wk4 = false;
		public boolean wk5 = false;
		public boolean wk6 = false;
		public boolean wk0 = false;
		public int mlsendflg = 1; // メール送信フラグ
	}

	public static class SnowSupport {
		public SnowSupportAnnounce am = new SnowSupportAnnounce();
		public SnowSupportAnnounce pm = new SnowSupportAnnounce();

		/**
		 * True only when both the am and pm lists have no entries, whatever is selected.
		 */
		public boolean isEmpty() {
			return am.isEmpty() && pm.isEmpty();
		}
	}

	public static class SnowSupportAnnounce {
		private static final String UNDEFINED = "";

		/**
		 * The choices on offer; select accepts only values found here.
		 */
		public ArrayList<String> selectList = new ArrayList<String>();
		public String selected = UNDEFINED;

		/**
		 * Returns a 1-based position and falls back to 1 when nothing matches. Example: list
		 * ["a","b","c"] with selected "b" gives indexOf 1 and returns 2; an unknown or cleared
		 * selection returns 1, the same as the first entry.
		 */
		public int indexOfSelected() {
			int i = indexOf(selected);
			return i != NOT_FOUND ? i + 1 : 1;
		}

		/**
		 * Keeps the selection consistent with the list: a value not present clears any earlier
		 * selection and returns false instead of being stored.
		 */
		public boolean select(String selected) {
			if (indexOf(selected) == NOT_FOUND) {
				unselect();
				return false;
			}
			this.selected = selected;
			return true;
		}

		public boolean isEmpty() {
			return selectList.size() == 0;
		}

		public void unselect() {
			this.selected = UNDEFINED;
		}

		/**
		 * Linear search that calls equals on the argument and returns the first matching position
		 * or NOT_FOUND, so duplicates resolve to the earliest entry.
		 */
		private int indexOf(String title) {
			int size = selectList.size();
			for (int i = 0; i < size; i++) {
				if (title.equals(selectList.get(i))) {
					return i;
				}
			}
			return NOT_FOUND;
		}

		private static final int NOT_FOUND = -1;
	}

	public static class RealTimeMessageConfig {
		public String key;
		public String name;
		public boolean value;

		public RealTimeMessageConfig(String key, String name, boolean value) {
			this.key = key;
			this.name = name;
			this.value = value;
		}

		/**
		 * Copies the three fields, so toggling value on the copy leaves the source unchanged; the
		 * Strings themselves are shared.
		 */
		public RealTimeMessageConfig(RealTimeMessageConfig src) {
			this.key = src.key;
			this.name = src.name;
			this.value = src.value;
		}
	}

	public static class SendDataForMailAddressChange {
		public String rm = null;
		public String email = null;
		public String new_email = null;
	}

	public static class SendDataForChangePassword {
		public String password1 = "";
		public String password2 = "";
	}

	public static class SendDataForMailInfo {
		public String regtime = null;
	}

	public static class SendDataForMailChange {
		public String email = null;
		public String mlsendflg = null;
		/**
		 * menu and count are preset; only email and mlsendflg start null.
		 */
		public String menu = "mlonoff";
		public String count = "all";
	}

	/**
	 * Every field defaults to an empty string, so unset IC and car-type values read as empty
	 * rather than null.
	 */
	public static class RouteStartEndIcInfo {
		public String startIc = "";
		public String endIc = "";
		public String startIcId = "";
		public String endIcId = "";

		public String carTypeName = "";
		public String carTypeCode = "";
	}

	public static class SendDataForResetMail {
		public String ln = "";
		public String serial = "";
	}

	/**
	 * All four fields start empty; allClearData replaces the object, so earlier results are no
	 * longer visible through the store afterwards.
	 */
	public static class PostResult {
		public String result = "";
		public String operation = "";
		public String reason = "";
		public String error_code = "";
	}

	public static class CameraArea {
		public String mAreaNumber = "";
		public String mFile = "";
		public String mAreaTitle = "";
		public String mAreaVisible = "";
	}

	public static class SendDataForUrlList {
		public String ver = "";
		public String device = "";
		public String width = "";
		public String height = "";
	}

}
