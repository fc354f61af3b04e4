/*
 * Walks XmlPullParser event streams from the highway server and writes what it finds into the
 * IHighwayDataStore singleton. The responses it handles are route search and my route results, IC
 * lists, car types, road traffic and travel times, narrowed IC candidates, mail settings, app
 * guide pages, request results and live camera areas. Every parsing method starts at the parser's
 * current event and loops on next() until END_DOCUMENT, acting on START_TAG and END_TAG. Element
 * text is read by calling next() right after the start tag and checking for TEXT. Private helpers
 * take over the same parser for one nested element and return at its closing tag, so the caller's
 * own next() resumes right after it. Public methods return false when the parser throws
 * XmlPullParserException or IOException, after printing the stack trace, and anything already
 * stored stays in the store.
 */
package jp.co.lorvobex.android.ihighway.transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.CameraArea;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.IcSectionTimeInfo;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.RealTimeMessageConfig;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.RouteStartEndIcInfo;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.SnowSupportAnnounce;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.TrafficRegulationInfo;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.TrafficRoadData;
import jp.co.lorvobex.android.ihighway.server.IHighwayDataStore.TrafficTimeInfoCell;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no parse state in fields: each call keeps its working values in local variables, so the
 * store is the only thing that carries data from one call to the next.
 */
public class IHighwayXmlParser
{
    /**
     * Log tag passed to every IHighwayLog call in this class.
     */
    private final static String TAG = "IHighwayXmlParser";

    /**
     * Target of every write in this class, taken once in the constructor from
     * IHighwayDataStore.getInstance(); the parse methods append to or overwrite its public fields
     * directly rather than returning data.
     */
    private IHighwayDataStore mDataStore = null;

    // ルート
    private final static String TAG_ROUTE = "Route";   // <Route>
    /**
     * Child of a regulation Info or OtherInfo in both regulation parsers; its text becomes the url
     * field of the current TrafficRegulationInfo.
     */
    private final static String TAG_URL = "URL";      // <URL>
    /**
     * Read only by parseLiveCameraArea; each occurrence overwrites mAreaMessage.
     */
    private final static String TAG_MESSAGE = "Message"; // <Message>
    /**
     * Its text is kept in mRateUrl only when parsing a route search (isMyroute false); for my
     * routes the text event is consumed and dropped.
     */
    private final static String TAG_RATEURL = "RateURL"; // <RateURL>

    // アプリ案内
    private final static String TAG_PAGE = "Page";
    /**
     * Read from its href attribute in parseAppInfoData; the element's text is not used.
     */
    private final static String TAG_IMAGE = "Image";

    // 車種データ
    private final static String TAG_CARTYPE = "CarType";                      // CarType
    /**
     * Closing this element pushes the collected code-to-name map onto mCarTypeList and starts a
     * new, empty map for the next group.
     */
    private final static String TAG_CAR_TYPE_DATA = "CarTypeData";            // 車種データ
    /**
     * Name and Code are read in parseForCarTypeList; CarTypeCode below is the code element used in
     * route results instead.
     */
    private final static String TAG_CAR_TYPE_NAME = "Name";    // 車種名 xml
    private final static String TAG_CAR_TYPE_CODE = "Code";    // 車種コード xml
    /**
     * In route results the code is held and copied into the RouteStartEndIcInfo created at the
     * first IC of a my route.
     */
    private final static String TAG_MYROUTE_CAR_TYPE_CODE = "CarTypeCode";    // 車種コード xml
    /**
     * Its text becomes mDefaultCarTypeCode, independent of the CarTypeData groups.
     */
    private final static String TAG_DEFAULT_CAR_TYPE = "defaultCarType";      // デフォルトの車種

    // 料金
    private final static String TAG_TOLL = "Toll";                           // 料金
    /**
     * Text kept per route and placed last in the fare line built at the Route closing tag.
     */
    private final static String TAG_DISTANCE = "Distance";                   // 距離

    // ICリンク
    private final static String TAG_IC = "IC";                             // <ＩＣ>
    private final static String TAG_IC_NAME = "IcName";
    /**
     * Leg text is joined into the same arrow-separated IC chain as IC text.
     */
    private final static String TAG_LEG = "Leg";                            // <Leg>

    // 更新日時
    private final static String TAG_ROAD_UPDATE = "Update";                       // <...:Update>
    /**
     * Same string as TAG_ROAD_UPDATE; the route parser compares against this constant and the road
     * traffic parser against the other, so one element name serves both responses.
     */
    private final static String TAG_MYROUTE_UPDATE = "Update";                    // <Update>
    /**
     * Per-route time for my routes only; the text waits until the Route closes and is then
     * appended to mMyrouteUpdateTimeList.
     */
    private final static String TAG_MYROUTE_UPDATE_TIME = "UpdateTime";            // <UpdateTime>

    // ルート規制
    private final static String TAG_CLOSED = "Closed";                       // 通行止め
    /**
     * Accepted only by parseRoadTrafficInfo; the route parser's regulation list does not include
     * it, so a Ramp inside a route result reaches no branch.
     */
    private final static String TAG_RAMP = "Ramp";                           // ランプ閉鎖
    private final static String TAG_SNOWCHAIN = "SnowChain";                   // チェーン規制
    private final static String TAG_SNOWTIRES = "SnowTires";                 // スタッドレスタイヤ規制
    private final static String TAG_ONELANE = "OneLane";                     // 暴風雪予報による一車線規制実施
    private final static String TAG_JAM = "Jam";                            // 渋滞
    private final static String TAG_ACCIDENT = "Accident";                   // 事故
    private final static String TAG_SNOW_PLOW = "SnowPlow";                   // 除雪
    private final static String TAG_ANTIFREEZE = "Antifreeze";                   // 凍結抑止剤散布
    private final static String TAG_UNDER_ADJUSTMENT = "UnderAdjustment";          // 調査中
    /**
     * Closed, Ramp, SnowChain, SnowTires, OneLane, Jam, Accident, SnowPlow, Antifreeze and
     * UnderAdjustment are stored in mRoadTrafficInfo by parseRoadRegulationInfo; LaneRestriction,
     * UnderRegulation, Speed and BoothRestriction go to mRoadTrafficOtherInfo instead.
     */
    private final static String TAG_LANE_RESTRICTION = "LaneRestriction";          // 車線規制
    private final static String TAG_SPEED = "Speed";             // 速度規制
    private final static String TAG_BOOTH = "BoothRestriction";           // ブース規制
    private final static String TAG_UNDER_REGULATION = "UnderRegulation";          // 規制中

    /**
     * Its text becomes the roadid field of the current regulation info.
     */
    private final static String TAG_LINE_ID = "LineID";               // 路線ID
    /**
     * Its text becomes the serial field of the current regulation info.
     */
    private final static String TAG_SERIAL_ID = "SerialID";             // シリアルID
    /**
     * Each Info or OtherInfo element starts one TrafficRegulationInfo and is appended to the
     * current road data when it closes.
     */
    private final static String TAG_INFO = "Info";                   // 情報
    /**
     * In road traffic parsing, closing an OtherInfo sets mIsRoadTrafficOther while closing an Info
     * sets mIsRoadTraffic, so the element name, not the category, decides the flag.
     */
    private final static String TAG_OTHERINFO = "OtherInfo";             // その他情報

    private final static String TAG_OPERATION = "Operation"; // <Operation>
    private final static String TAG_REASON = "Reason";     // <Reason>
    private final static String TAG_SEARCH_RESULT_REASON = "Reason";     // <Reason>
    /**
     * Its text becomes mPostResult.error_code in parseRequestResult.
     */
    private final static String TAG_ERROR_CODE = "ErrorCode";// <ErrorCode>

    private final static String TAG_TITLE = "Title";        // <Title>
    private final static String TAG_DETAIL = "Detail";       // <Detail>
    /**
     * Its text becomes the direction field of the current regulation info; travel time link cells
     * read direction from an attribute instead.
     */
    private final static String TAG_DIRECTION = "Direction";   // 方向 xml

    private final static String TAG_TIME = "Time";
    /**
     * Per-route time for my routes, appended to mMyrouteJarticTimeList at the Route closing tag;
     * route searches read nothing from it.
     */
    private final static String TAG_JARTIC_TIME = "JarticTime";       // マイルート経由時間

    private final static String TAG_ROUTE_TITLE = "RouteTitle";          // 道路名
    /**
     * A link cell in the travel time table, built only from attributes, so the element needs no
     * text.
     */
    private final static String TAG_OTHER_ROAD = "OtherRoad";          // 道路名
    /**
     * RouteTitle and DirectionTitle texts go to the up or down table depending on whether the
     * parser is currently inside an UpRoute.
     */
    private final static String TAG_DIRECTION_TITLE = "DirectionTitle";     // 方向名

    // 通行実績
    private final static String TAG_REGIST_TIME = "RegistTime";           // 登録日時

    // 方向
    private final static String TAG_UPROUTE = "UpRoute";           // 上り
    /**
     * UpRoute and DownRoute each replace their table's cell list when they start; only the end of
     * UpRoute switches the direction flag back to down.
     */
    private final static String TAG_DOWNROUTE = "DownRoute";         // 下り

    // エリア・路線・IC情報
    private final static String TAG_ICLIST = "HighwayList";        // 高速道路一覧
    /**
     * HighwayList (TAG_ICLIST) closes the whole IC list, and in parseSelectIcList triggers the
     * narrowed-list check. Area here is the same string as TAG_CAM_AREA; which meaning applies
     * depends only on the method that is parsing.
     */
    private final static String TAG_ICLIST_AREA = "Area";            // エリア xml
    /**
     * Same string as TAG_ROAD; parseRouteRegulationInfo compares against the literal "Road", which
     * matches the same elements.
     */
    private final static String TAG_ICLIST_ROAD = "Road";            // 路線 xml
    /**
     * Same string as TAG_IC, so IC elements in route results and in IC lists are matched by the
     * same name.
     */
    private final static String TAG_ICLIST_IC = "IC";            // ＩＣ xml

    // 時間タグ
    private final static String TAG_TIMEINFO = "TimeInfo";        // 時間情報

    // エラー
    private final static String TAG_RESULT = "Result";

    // 通行止め詳細
    private final static String TAG_ROAD = "Road";      // <Road>

    /**
     * Flag elements count as true only when their text equals this string exactly; since equals()
     * is used, text such as " 1" or "true" counts as not set.
     */
    private final static String BOOLEAN_TRUE = "1";

    // ライブカメラエリア
    private final static String TAG_CAM_AREA = "Area";
    /**
     * Title and Visible are stored as raw text on the camera area currently being built; Visible
     * is not converted to a boolean here.
     */
    private final static String TAG_CAM_AREA_TITLE = "Title";
    /**
     * Only the text is copied, so any value other than the one the reader expects is passed
     * through unchanged.
     */
    private final static String TAG_CAM_AREA_VISIBLE = "Visible";

    // メール配信設定タグ
    private final static String TAG_MAIL_CONDITION = "Condition";       // リアル配信条件
    /**
     * Week1 to Week6 and Week0 each map to one weekday field of the mail settings, wk1 to wk6 and
     * wk0.
     */
    private final static String TAG_MAIL_WEEK1 = "Week1";       // Week1
    private final static String TAG_MAIL_WEEK2 = "Week2";       // Week2
    private final static String TAG_MAIL_WEEK3 = "Week3";       // Week3
    private final static String TAG_MAIL_WEEK4 = "Week4";       // Week4
    private final static String TAG_MAIL_WEEK5 = "Week5";       // Week5
    private final static String TAG_MAIL_WEEK6 = "Week6";       // Week6
    /**
     * The constant name ends in 7 but the element is Week0, and it sets the wk0 field.
     */
    private final static String TAG_MAIL_WEEK7 = "Week0";       // Week0(日)

    /**
     * SnowSupport wraps the AnnounceAM and AnnouncePM blocks that parseSnowSupport reads.
     */
    private final static String TAG_MAIL_SNOW_SUPPORT = "SnowSupport";           // スノーサポート配信
    private final static String TAG_MAIL_ANNOUNCE_AM = "AnnounceAM";     // 配信時刻（AM）タグ
    private final static String TAG_MAIL_ANNOUNCE_PM = "AnnouncePM";     // 配信時刻（PM）タグ
    /**
     * Its text becomes the selected field of the SnowSupportAnnounce being built.
     */
    private final static String TAG_MAIL_SELECTED = "Selected";    // 選択済みＩＣ名
    private final static String TAG_MAIL_SELECT_LIST = "SelectList";    // 選択済みＩＣリスト
    /**
     * Each SelectItem text is appended, in document order, to the announce's selectList.
     */
    private final static String TAG_MAIL_SELECT_ITEM = "SelectItem";    // 選択済みＩＣ

    /**
     * SendH1, SendM1, SendH2 and SendM2 are stored as raw text; no number conversion or range
     * check is applied.
     */
    private final static String TAG_MAIL_SEND_HOUR1 = "SendH1";       // 配信時刻指定タグ
    private final static String TAG_MAIL_SEND_MINUTES1 = "SendM1";       // 配信時刻指定タグ
    private final static String TAG_MAIL_SEND_HOUR2 = "SendH2";       // 配信時刻指定タグ
    private final static String TAG_MAIL_SEND_MINUTES2 = "SendM2";       // 配信時刻指定タグ

    /**
     * Used as a name prefix with startsWith, so RealTime, RealTime1 and similar names all open a
     * real-time block; the three names below are its children.
     */
    private final static String TAG_MAIL_REAL_TIME = "RealTime";
    private final static String TAG_MAIL_REAL_TIME_PARAM_KEY = "ParameterKey";
    private final static String TAG_MAIL_REAL_TIME_ITEM_NAME = "ItemName";
    private final static String TAG_MAIL_REAL_TIME_FLAG = "Flag";

    /**
     * SendTime0 to SendTime2 are flag elements following the BOOLEAN_TRUE rule; the SendStartTime
     * and SendEndTime elements are stored as raw text.
     */
    private final static String TAG_MAIL_REAL_TIME_SEND0 = "SendTime0";
    private final static String TAG_MAIL_REAL_TIME_SEND1 = "SendTime1";
    private final static String TAG_MAIL_REAL_TIME_SEND2 = "SendTime2";
    private final static String TAG_MAIL_REAL_TIME_SEND_START1  = "SendStartTimeH1";
    private final static String TAG_MAIL_REAL_TIME_SEND_END1  = "SendEndTimeH1";
    private final static String TAG_MAIL_REAL_TIME_SEND_START2  = "SendStartTimeH2";
    private final static String TAG_MAIL_REAL_TIME_SEND_END2  = "SendEndTimeH2";

    /**
     * Its text is mapped to the integer mlsendflg: "none" to 0, anything else to 1.
     */
    private final static String TAG_MAIL_SEND_FLAG  = "MailSendFlag";

    /**
     * Each instance takes the store reference once; there is no other setup, so a parser can be
     * reused for several responses.
     */
    public IHighwayXmlParser()
    {
        IHighwayLog.d(TAG, "IHighwayXmlParser()");
        mDataStore = IHighwayDataStore.getInstance();
    }

    // ルート検索結果・マイルート取得用
    public boolean parseRouteResultInfo(XmlPullParser parser, boolean isMyroute)
    {
        // Builds one entry per Route element. Start and end ICs, the fare line, the IC chain text,
        // times and the regulation map are gathered in locals while inside the Route and appended
        // to the store when its closing tag arrives. isMyroute picks the target: the my-route
        // lists or the search lists. Returns true at END_DOCUMENT, the result of
        // parseRequestResult when a my-route response carries Result, and false on a parser
        // exception.
        IHighwayLog.v(TAG, "parseRouteResultInfo()");

        try
        {
            // Starts from the parser's current event, so the caller may pass a parser still at
            // START_DOCUMENT or one already positioned on a tag; that event is handled first.
            int eventType = parser.getEventType();
            // Maps a regulation category name to its road list for the current Route. It is
            // recreated at each Route start and filled by parseRouteRegulationInfo, so regulation
            // elements are expected only after a Route has started.
            HashMap<String, ArrayList<TrafficRoadData>> routeIcInfo = null;
            String tag_name = "";
            // 車種コードと車種名
            String carTypeCode = null;
            String carTypeName = null;
            String tollInfo = null;
            String distance = null;
            RouteStartEndIcInfo startEndIcInfo = null;
            // Arrow-joined IC chain for the current Route; for a my route with start IC A, Leg
            // text X and end IC B it ends as "A→X→B". It is set back to null at Route end so the
            // next Route starts a new chain.
            StringBuilder icList = null;
            String updateTime = null;
            String myrouteUpdateTime = null;
            String jarticTime = null;
            // Becomes true once any regulation element has been parsed in the current Route; it
            // decides whether the route's map or null is appended, and it is reset at Route end.
            boolean rc = false;
            // Toggles on each IC element of a my route: false means the next IC starts a new
            // record, true means it closes the current one. It is not reset at Route end, so IC
            // elements are expected in start/end pairs.
            boolean isStartIc = false;
            String registTime = null;

            // Text is read inside START_TAG branches by an extra next(), and the event it returns
            // is not dispatched by the switch. For an element with text that event is TEXT, so the
            // loop's next() brings the element's closing tag next; for an empty element it is the
            // element's own END_TAG, which is therefore skipped.
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        // This RateURL check is a separate if rather than part of the chain below;
                        // after it consumes the text, tag_name still reads RateURL and none of the
                        // later branches match it.
                        tag_name = parser.getName();

                        // ルート検索の場合は料金URLを保持する
                        if(tag_name.equals(TAG_RATEURL))
                        {
                            // Reads the element's text event; the loop's own next() then moves on
                            // to the closing tag.
                            eventType = parser.next();

                            if( (eventType == XmlPullParser.TEXT) && (!isMyroute) )
                            {
                                mDataStore.mRateUrl  = parser.getText();
                            }
                        }

                        // One Update element serves both modes. My routes keep a single date in
                        // mMyrouteUpdate for the whole response, while searches hold it in
                        // updateTime until each Route end copies it into mRouteUpdateList, so
                        // every route in the response gets the latest value seen.
                        if (tag_name.equals(TAG_MYROUTE_UPDATE))
                        {
                            // 更新日時取得
                            eventType = parser.next(); // 日付

                            if (eventType == XmlPullParser.TEXT)
                            {
                                if (isMyroute)
                                {
                                    mDataStore.mMyrouteUpdate = parser.getText();
                                    IHighwayLog.v(TAG, "マイルート更新時刻(年月日) = " + mDataStore.mMyrouteUpdate);
                                }
                                else
                                {
                                    updateTime = parser.getText();
                                    IHighwayLog.v(TAG, "検索結果更新時刻(時分) = " + updateTime);
                                }
                            }
                        }
                        else if (tag_name.equals(TAG_MYROUTE_UPDATE_TIME))
                        {
                            // Only my routes have a per-route time; the value waits in
                            // myrouteUpdateTime until the Route end appends it.
                            eventType = parser.next(); // 時分

                            if (eventType == XmlPullParser.TEXT)
                            {
                                myrouteUpdateTime = parser.getText();
                                IHighwayLog.v(TAG, "マイルート更新時刻(時分) = " + mDataStore.mMyrouteUpdate);
                            }
                        }
                        else if (tag_name.equals(TAG_ROUTE))
                        {
                            // A new map per Route keeps each route's regulations apart; the
                            // previous map has already been appended, or dropped when the route
                            // had no regulations.
                            routeIcInfo = new HashMap<String, ArrayList<TrafficRoadData>>();
                        }
                        else if (tag_name.equals(TAG_CARTYPE))
                        {
                            // ルート毎の車種名を取得
                            eventType = parser.next(); // 種類

                            if (eventType == XmlPullParser.TEXT)
                            {
                                // The car type name and code must appear before the route's first
                                // IC to be copied into the start/end record created there; for
                                // searches the name is used only in the fare line.
                                carTypeName = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_MYROUTE_CAR_TYPE_CODE))
                        {
                            // ルート毎の車種コードを取得
                            eventType = parser.next(); // 種類

                            if (eventType == XmlPullParser.TEXT)
                            {
                                carTypeCode = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_TOLL)) // 料金情報
                        {
                            eventType = parser.next(); // 料金

                            if (eventType == XmlPullParser.TEXT)
                            {
                                tollInfo = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_DISTANCE))
                        {
                            eventType = parser.next(); // 距離

                            if (eventType == XmlPullParser.TEXT)
                            {
                                distance = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_JARTIC_TIME)) // 経由時間
                        {
                            eventType = parser.next(); // 経由時間

                            if (eventType == XmlPullParser.TEXT)
                            {
                                // Held until the Route end, where a my route appends it and then
                                // clears it to an empty string; searches never store it.
                                jarticTime = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_REGIST_TIME)) // 登録時刻
                        {
                            eventType = parser.next(); // 登録時刻

                            if (eventType == XmlPullParser.TEXT)
                            {
                                // Appended to mMyrouteRegistTimeList at the Route end of a my
                                // route; searches do not use it.
                                registTime = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_IC) ||
                                 tag_name.equals(TAG_LEG) )
                        {
                            // 開始ＩＣ
                            if (tag_name.equals(TAG_IC) && isMyroute && !isStartIc)
                            {
                                // First IC of a my route: creates the start/end record, copies the
                                // car type values read so far, and begins the IC chain with the
                                // start IC's name attribute.
                                startEndIcInfo = new RouteStartEndIcInfo();
                                startEndIcInfo.carTypeCode = carTypeCode;
                                startEndIcInfo.carTypeName = carTypeName;
                                startEndIcInfo.startIcId = parser.getAttributeValue(null, "id");
                                startEndIcInfo.startIc = parser.getAttributeValue(null, "name");

                                icList = new StringBuilder();
                                icList.append(startEndIcInfo.startIc);
                                isStartIc = true;
                            }
                            else if (tag_name.equals(TAG_IC) && isMyroute && isStartIc)
                            {
                                // Second IC of a my route: completes the record begun by the
                                // first, appends the end IC's name to the chain and flips
                                // isStartIc back, so a third IC would begin a new record.
                                startEndIcInfo.endIcId = parser.getAttributeValue(null, "id");
                                startEndIcInfo.endIc = parser.getAttributeValue(null, "name");
                                isStartIc = false;

                                icList.append("→");
                                icList.append(startEndIcInfo.endIc);
                            }

                            // Reads the element text in both modes. For route searches, where the
                            // attribute branches above are skipped, IC and Leg texts alone build
                            // the chain, e.g. IC text A, Leg text B and IC text C give "A→B→C".
                            eventType = parser.next();

                            if (eventType == XmlPullParser.TEXT)
                            {
                                if (icList != null)
                                {
                                    icList.append("→");
                                    icList.append(parser.getText());
                                }
                                else
                                {
                                    // The first text with no chain yet starts it without a leading
                                    // arrow.
                                    icList = new StringBuilder();
                                    icList.append(parser.getText());
                                }
                            }
                        }
                        // 規制
                        else if (tag_name.equals(TAG_CLOSED) || // 通行止め
                                 tag_name.equals(TAG_SNOWCHAIN) || // チェーン規制
                                 tag_name.equals(TAG_SNOWTIRES) || // スタッドレスタイヤ規制
                                 tag_name.equals(TAG_ONELANE) || // 暴風雪予報による一車線規制実施
                                 tag_name.equals(TAG_JAM) || // 渋滞
                                 tag_name.equals(TAG_ACCIDENT) || // 事故
                                 tag_name.equals(TAG_SNOW_PLOW) || // 除雪
                                 tag_name.equals(TAG_ANTIFREEZE) || // 凍結抑止剤散布
                                 tag_name.equals(TAG_UNDER_ADJUSTMENT) || // 調査中
                                 tag_name.equals(TAG_LANE_RESTRICTION) || // 車線規制
                                 tag_name.equals(TAG_UNDER_REGULATION) || // 規制中
                                 tag_name.equals(TAG_SPEED) || // 速度規制
                                 tag_name.equals(TAG_BOOTH))  // ブース規制
                        {
                            // The helper consumes the parser up to this element's closing tag and
                            // stores its Road list in routeIcInfo under tag_name, so this loop
                            // never sees that closing tag.
                            parseRouteRegulationInfo(parser, tag_name, routeIcInfo);
                            rc = true;
                        }
                        else if (tag_name.equals(TAG_RESULT))
                        {
                            if( isMyroute == true)
                            {
                                // parseRequestResult reads to END_DOCUMENT, so the rest of the
                                // document is consumed there and its result becomes this method's
                                // return value; Route data already appended stays in the store.
                                // For route searches a Result element matches no branch and is
                                // passed over.
                                return parseRequestResult(parser);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();

                        // At the Route end the fare line is built as car type, two spaces, toll
                        // plus 円, five spaces, 距離, two spaces, distance; e.g. type C, toll 1200,
                        // distance 35.2 give "C  1200円     距離  35.2". A value never set is
                        // concatenated as the text "null".
                        if (tag_name.equals(TAG_ROUTE))
                        {
                            // 車種・料金・距離を連結
                            String point_data = carTypeName +"  "
                                    + tollInfo + "円" +"     " + "距離" +"  "
                                    + distance;

                            // Each Route appends one element to every my-route list below, so the
                            // same index refers to the same route across mMyrouteInfo,
                            // mMyrouteTollList, mMyrouteJarticTimeList, mMyrouteInfoList,
                            // mIcMyrouteInfo, mMyrouteRegistTimeList and mMyrouteUpdateTimeList.
                            if (isMyroute)
                            {
                                //マイルートの場合
                                mDataStore.mMyrouteInfo.add(startEndIcInfo);
                                mDataStore.mMyrouteTollList.add(point_data);
                                IHighwayLog.v(TAG, "jarticTime = " + jarticTime);
                                mDataStore.mMyrouteJarticTimeList.add(jarticTime);
                                // Cleared so that a following Route without JarticTime stores an
                                // empty string rather than this route's time.
                                jarticTime = "";
                                mDataStore.mIsMyroute = true;
                                // The chain exists only if the Route contained at least one IC, or
                                // an IC or Leg with text.
                                mDataStore.mMyrouteInfoList.add(icList.toString());

                                if (rc)
                                {
                                    // A route with no regulation element stores null rather than
                                    // an empty map, so readers of mIcMyrouteInfo must check for
                                    // null.
                                    mDataStore.mIcMyrouteInfo.add(routeIcInfo);
                                }
                                else
                                {
                                    mDataStore.mIcMyrouteInfo.add(null);
                                }

                                mDataStore.mMyrouteRegistTimeList.add(registTime);
                                IHighwayLog.v(TAG, "マイルート登録時刻 = " + registTime);
                                // 更新時刻追加(時分)
                                mDataStore.mMyrouteUpdateTimeList.add(myrouteUpdateTime);
                                IHighwayLog.v(TAG, "マイルート更新時刻(時分) = " + myrouteUpdateTime);
                            }
                            else
                            {
                                //ルート検索一覧画面用
                                mDataStore.mIsSearch = true;
                                // As with my routes, mRouteChargeList, mRouteInfoList,
                                // mRouteUpdateList and mIcSearchInfo each gain one element per
                                // Route, keeping their indices aligned; mIsSearch is set once any
                                // Route closes.
                                mDataStore.mRouteChargeList.add(point_data);
                                mDataStore.mRouteInfoList.add(icList.toString());

                                // 更新時刻追加(時分)
                                mDataStore.mRouteUpdateList.add(updateTime);
                                IHighwayLog.v(TAG, "ルート検索結果更新時刻(時分) = " + updateTime);

                                if (rc)
                                {
                                    mDataStore.mIcSearchInfo.add(routeIcInfo);
                                }
                                else
                                {
                                    mDataStore.mIcSearchInfo.add(null);
                                }
                            }

                            // Resetting the chain and the regulation flag keeps one route's ICs
                            // and regulations out of the next; the car type, toll, distance,
                            // update and regist time locals are not reset here.
                            icList = null;
                            rc = false;
                        }
                        break;
                }
                eventType = parser.next();
            }

            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads one regulation category element of a route result, starting at its start tag, into a
     * list of TrafficRoadData, one per Road child with that Road's name attribute and its Info and
     * OtherInfo entries. When the category's closing tag arrives the list is put into
     * routeRegulations under tag and true is returned, leaving the parser on that end tag for the
     * caller's next(). Returns true at END_DOCUMENT without storing, and false on a parser
     * exception.
     */
    private boolean parseRouteRegulationInfo(XmlPullParser parser, String tag, HashMap<String, ArrayList<TrafficRoadData>> routeRegulations )
    {
        IHighwayLog.v(TAG, "parseRouteRegulationInfo()");

        try
        {
            // A fresh list per call, so a second element of the same category inside one Route
            // replaces the first under the same key.
            ArrayList<TrafficRoadData> regulations = new ArrayList<TrafficRoadData>();
            int eventType = parser.getEventType();
            TrafficRegulationInfo info = null;
            TrafficRoadData roadData = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:

                        String name = parser.getName();

                        IHighwayLog.v(TAG, name);

                        // A Road opens a new road entry with its own empty info list; it is
                        // appended to the category list when the Road closes.
                        if (name.equals("Road"))
                        {
                            roadData = new TrafficRoadData();
                            roadData.trafficInfoList = new ArrayList<TrafficRegulationInfo>();

                            // 路線名
                            roadData.roadname = parser.getAttributeValue(null, "name");

                            IHighwayLog.d(TAG, roadData.roadname);
                        }
                        else if (name.equals(TAG_INFO) || name.equals(TAG_OTHERINFO))
                        {
                            // The event right after the Info or OtherInfo start tag is consumed
                            // here and not dispatched; the fields of the new info are filled by
                            // the child elements handled below.
                            eventType = parser.next(); // END_TAG

                            info = new TrafficRegulationInfo();
                        }
                        else if (name.equals(TAG_TITLE))
                        {
                            eventType = parser.next(); // タイトル
                            String title;

                            // Title, Detail, Reason, Direction, LineID, SerialID and URL each set
                            // one field of the info created by the most recent Info or OtherInfo
                            // start, so they are expected inside one; an empty element leaves its
                            // field unchanged.
                            if (eventType == XmlPullParser.TEXT)
                            {
                                title = parser.getText();
                                info.title = title;
                            }

                            IHighwayLog.d(TAG, info.title);
                        }
                        else if (name.equals(TAG_DETAIL))
                        {
                            eventType = parser.next(); // 詳細
                            String detail;

                            if (eventType == XmlPullParser.TEXT)
                            {
                                detail = parser.getText();
                                info.detail = detail;
                            }

                            IHighwayLog.d(TAG, info.detail);
                        }
                        else if (name.equals(TAG_REASON))
                        {
                            eventType = parser.next(); // 理由
                            String reason;

                            if (eventType == XmlPullParser.TEXT)
                            {
                                reason = parser.getText();
                                info.reason = reason;
                            }

                            IHighwayLog.d(TAG, info.reason);
                        }
                        else if (name.equals(TAG_DIRECTION))
                        {
                            eventType = parser.next(); // 方向
                            String direction;

                            if (eventType == XmlPullParser.TEXT)
                            {
                                direction = parser.getText();
                                info.direction = direction;
                            }

                            IHighwayLog.d(TAG, info.direction);
                        }
                        else if (name.equals(TAG_LINE_ID))
                        {
                            // 路線ID
                            eventType = parser.next(); // 路線ID

                            if (eventType == XmlPullParser.TEXT)
                            {
                                info.roadid = parser.getText();
                            }

                            IHighwayLog.d(TAG, "line_id = " + info.roadid);
                        }
                        else if (name.equals(TAG_SERIAL_ID))
                        {
                            // シリアルID
                            eventType = parser.next(); // シリアルID

                            if (eventType == XmlPullParser.TEXT)
                            {
                                info.serial = parser.getText();
                            }

                            IHighwayLog.d(TAG, "serial = " + info.serial);
                        }
                        else if (name.equals(TAG_URL))
                        {
                            // url
                            eventType = parser.next(); // url

                            if (eventType == XmlPullParser.TEXT)
                            {
                                info.url = parser.getText();
                            }

                            IHighwayLog.d(TAG, "url = " + info.url);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equals(TAG_INFO) || name.equals(TAG_OTHERINFO))
                        {
                            // Appends the finished info to the current Road's list; the Info must
                            // sit inside a Road so that roadData exists.
                            roadData.trafficInfoList.add(info);
                        }
                        else if(name.equals("Road"))
                        {
                            // A Road closing inside the category adds its data once, in document
                            // order.
                            regulations.add(roadData);
                        }
                        else if ( name.equals(tag))
                        {
                            // The only caller passes one of these same thirteen names, so for
                            // every call from parseRouteResultInfo the put runs; in any case the
                            // method returns here, at the category's closing tag.
                            if (name.equals(TAG_CLOSED) || // 通行止め
                                name.equals(TAG_SNOWCHAIN) || // チェーン規制
                                name.equals(TAG_SNOWTIRES) || // スタッドレスタイヤ規制
                                name.equals(TAG_ONELANE) || // 暴風雪予報による一車線規制実施
                                name.equals(TAG_JAM) || // 渋滞
                                name.equals(TAG_ACCIDENT) || // 事故
                                name.equals(TAG_SNOW_PLOW) || // 除雪
                                name.equals(TAG_ANTIFREEZE) || // 凍結抑止剤散布
                                name.equals(TAG_UNDER_ADJUSTMENT) || // 調査中
                                name.equals(TAG_LANE_RESTRICTION) || // 車線規制
                                name.equals(TAG_UNDER_REGULATION) || // 規制中
                                name.equals(TAG_SPEED) || // 速度規制
                                name.equals(TAG_BOOTH))  // ブース規制
                            {
                                routeRegulations.put(tag, regulations);
                            }

                            return true;
                        }

                        break;
                }
                eventType = parser.next();
            }
            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    //  IC一覧の解析用
    public boolean parseForIcList(XmlPullParser parser)
    {
        // Turns the HighwayList tree of Area, Road and IC elements into lists of maps in the
        // store. For each level an id map keyed by name and a name map keyed by position are
        // built. Closing a Road appends its IC maps to sIcIdList and sIcNameList, closing an Area
        // appends its Road maps to sRoadIdList and sRoadNameList, and closing HighwayList appends
        // the Area maps, so Road maps line up with areas and IC maps with roads, in document order
        // across all areas.
        IHighwayLog.v(TAG, "parseForIcList()");

        try
        {
            int eventType = parser.getEventType();
            String tag_name = "";
            String areaName = "";
            String areaId = "";
            String roadName = "";
            String roadId = "";
            String icName = "";
            String icId = "";

            // Position counters, each reset when its parent closes. Example: Area A holding Road
            // R1 with ICs x and y, then Road R2 with IC z, yields area names {0:A}, road names
            // {0:R1, 1:R2}, and IC name maps {0:x, 1:y} then {0:z}.
            int areaNum = 0;
            int roadNum = 0;
            int icNum = 0;

            // The IC and Road maps are created at each Road and Area start respectively, so an IC
            // is expected inside a Road and a Road inside an Area.
            HashMap<String, String> icId_map = null;
            HashMap<Integer, String> icName_map = null;
            HashMap<String, String> roadId_map = null;
            HashMap<Integer, String> roadName_map = null;
            HashMap<String, String> areaId_map = new HashMap<String, String>();
            HashMap<Integer, String> areaName_map = new HashMap<Integer, String>();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();

                        IHighwayLog.v(TAG, tag_name);

                        if (tag_name.equals(TAG_ICLIST_IC))
                        {
                            icName = parser.getAttributeValue(null, "name");
                            icId = parser.getAttributeValue(null, "id");
                            // The puts come before the null check: an IC with neither attribute
                            // still writes null entries, but its position is not advanced, so the
                            // next IC overwrites that slot in icName_map. A repeated IC name
                            // replaces the earlier id in icId_map.
                            icId_map.put(icName, icId);
                            icName_map.put(icNum, icName);

                            if (icId != null || icName != null)
                            {
                                icNum++;
                            }
                        }
                        else if (tag_name.equals(TAG_ICLIST_ROAD))
                        {
                            roadName = parser.getAttributeValue(null, "name");
                            roadId = parser.getAttributeValue(null, "id");
                            roadId_map.put(roadName, roadId);
                            roadName_map.put(roadNum, roadName);

                            if (roadId != null || roadName != null)
                            {
                                roadNum++;
                                // Fresh IC maps are allocated per Road so each Road's ICs land in
                                // their own pair of maps; the pair already stored for the previous
                                // Road is left as it was.
                                icId_map = new HashMap<String, String>();
                                icName_map = new HashMap<Integer, String>();
                            }
                        }
                        else if (tag_name.equals(TAG_ICLIST_AREA))
                        {
                            areaName = parser.getAttributeValue(null, "name");
                            areaId = parser.getAttributeValue(null, "id");
                            IHighwayLog.d(TAG, "areaId  = " + areaId);
                            IHighwayLog.d(TAG, "areaName = " + areaName);
                            areaId_map.put(areaName, areaId);
                            areaName_map.put(areaNum, areaName);

                            if (areaId != null || areaName != null)
                            {
                                areaNum++;
                                roadId_map = new HashMap<String, String>();
                                roadName_map = new HashMap<Integer, String>();
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_ICLIST_AREA))
                        {
                            // One pair of road maps per Area, appended when the Area closes;
                            // positions for the next Area start again at 0.
                            mDataStore.sRoadIdList.add(roadId_map);
                            mDataStore.sRoadNameList.add(roadName_map);

                            // Restarting at 0 makes each Area's road name map begin at key 0.
                            roadNum = 0;

                        }
                        else if (tag_name.equals(TAG_ICLIST_ROAD))
                        {
                            mDataStore.sIcIdList.add(icId_map);
                            mDataStore.sIcNameList.add(icName_map);

                            icNum = 0;

                        }
                        else if (tag_name.equals(TAG_ICLIST))
                        {
                            // The area maps are appended only once, when HighwayList closes, so
                            // the area lists gain one pair of maps per call.
                            mDataStore.sAreaIdList.add(areaId_map);
                            mDataStore.sAreaNameList.add(areaName_map);

                            areaNum = 0;
                        }

                        break;
                }
                eventType = parser.next();
            }

            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    //  車種種別一覧の解析用
    public boolean parseForCarTypeList(XmlPullParser parser)
    {
        // Collects car type code-to-name maps, one per CarTypeData element, into mCarTypeList, and
        // the default code text into mDefaultCarTypeCode. Within a group each Code is paired with
        // the most recent Name text, so a Name must come before its Code; e.g. Name N1, Code 2,
        // Name N2, Code 3 give {2:N1, 3:N2}. Returns true at END_DOCUMENT and false on a parser
        // exception.
        IHighwayLog.v(TAG, "parseForCarTypeList()");

        try
        {
            int eventType = parser.getEventType();
            String tag_name = "";
            String carTypeName = null;
            String carTypeCode = null;

            HashMap<Integer, String> carType_map = new HashMap<Integer, String>();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();

                        IHighwayLog.v(TAG, tag_name);

                        if (tag_name.equals(TAG_DEFAULT_CAR_TYPE))
                        {
                            eventType = parser.next(); // 車種コード

                            if (eventType == XmlPullParser.TEXT)
                            {
                                mDataStore.mDefaultCarTypeCode = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_CAR_TYPE_NAME))
                        {
                            eventType = parser.next(); // 種類

                            if (eventType == XmlPullParser.TEXT)
                            {
                                carTypeName = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_CAR_TYPE_CODE))
                        {
                            eventType = parser.next(); // 車種コード

                            if (eventType == XmlPullParser.TEXT)
                            {
                                carTypeCode = parser.getText();
                                // A repeated code replaces the earlier name in the same map. Code
                                // text that is not a decimal integer makes Integer.valueOf throw
                                // NumberFormatException, which neither catch clause below handles,
                                // so it leaves this method.
                                carType_map.put(Integer.valueOf(carTypeCode), carTypeName);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_CAR_TYPE_DATA))
                        {
                            mDataStore.mCarTypeList.add(carType_map);
                            // Starting a new map keeps each group separate; Name and Code locals
                            // carry over, so they only log the last pair seen.
                            carType_map = new HashMap<Integer, String>();
                            IHighwayLog.d(TAG, "carTypeName = " + carTypeName + " carTypeCode = " + carTypeCode);
                        }
                        break;
                }
                eventType = parser.next();
            }

            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads a road's traffic page. Each regulation category element goes to
     * parseRoadRegulationInfo, TimeInfo goes to parseDataTimeInfo, and the Update text goes to
     * mRoadUpdate; unlike the route parser, Ramp is accepted here. parseDataTimeInfo reads on to
     * the end of the document, so only regulation and Update elements that come before TimeInfo
     * are handled by this loop.
     */
    public boolean parseRoadTrafficInfo(XmlPullParser parser)
    {
        IHighwayLog.v(TAG, "parseRoadTrafficInfo()");

        try
        {
            String tag_name;

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();

                        // 規制
                        if (tag_name.equals(TAG_CLOSED) ||              // 通行止め
                            tag_name.equals(TAG_RAMP) ||                // ランプ閉鎖
                            tag_name.equals(TAG_SNOWCHAIN) ||           // チェーン規制
                            tag_name.equals(TAG_SNOWTIRES) ||           // スタッドレスタイヤ規制
                            tag_name.equals(TAG_ONELANE) ||             // 暴風雪予報による一車線規制実施
                            tag_name.equals(TAG_JAM) ||                 // 渋滞
                            tag_name.equals(TAG_ACCIDENT) ||            // 事故
                            tag_name.equals(TAG_SNOW_PLOW) ||           // 除雪
                            tag_name.equals(TAG_ANTIFREEZE) ||          // 凍結抑止剤散布
                            tag_name.equals(TAG_UNDER_ADJUSTMENT) ||    // 調査中
                            tag_name.equals(TAG_LANE_RESTRICTION) ||    // 車線規制
                            tag_name.equals(TAG_UNDER_REGULATION) ||    // 規制中
                            tag_name.equals(TAG_SPEED) ||               // 速度規制
                            tag_name.equals(TAG_BOOTH))  // ブース規制
                        {
                            // The helper returns on the category's closing tag with the parser
                            // left there, so this loop's next() continues with the next sibling.
                            parseRoadRegulationInfo(parser, tag_name);
                        }
                        else if (tag_name.equals(TAG_TIMEINFO))
                        {
                            parseDataTimeInfo(parser);
                        }
                        else if (tag_name.equals(TAG_ROAD_UPDATE))
                        {
                            // Stores the raw update text for the road page; an empty Update leaves
                            // the old value in place.
                            eventType = parser.next(); // 更新時刻

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String time_string = parser.getText();
                                mDataStore.mRoadUpdate = time_string;
                                IHighwayLog.d(TAG, "道路別更新時刻 = " + time_string);
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }

            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Parses one regulation category element of a road traffic page, starting at its start tag.
     * The category element itself becomes the single TrafficRoadData, collecting every Info and
     * OtherInfo child. At its closing tag the one-element list is put, keyed by the tag, into
     * mRoadTrafficInfo or mRoadTrafficOtherInfo, and true is returned. Returns true at
     * END_DOCUMENT without storing, and false on a parser exception.
     */
    private boolean parseRoadRegulationInfo(XmlPullParser parser, String tag)
    {
        IHighwayLog.v(TAG, "parseRoadRegulationInfo()");

        try
        {
            String tag_name;

            TrafficRegulationInfo info = null;
            TrafficRoadData roadData = null;
            ArrayList<TrafficRoadData> regulations = new ArrayList<TrafficRoadData>();

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();
                        IHighwayLog.v(TAG, tag_name);

                        if (tag_name.equals(TAG_INFO) || tag_name.equals(TAG_OTHERINFO))
                        {
                            // The event right after the Info or OtherInfo start tag is consumed
                            // here and not dispatched by the switch.
                            eventType = parser.next(); // END_TAG

                            info = new TrafficRegulationInfo();
                        }
                        else if (tag_name.equals(tag))
                        {
                            // Runs for the category's own start tag, which is the first event this
                            // method sees, so roadData exists before any Info closes.
                            roadData = new TrafficRoadData();
                            roadData.trafficInfoList = new ArrayList<TrafficRegulationInfo>();
                        }
                        else if (tag_name.equals(TAG_TITLE))
                        {
                            eventType = parser.next(); // タイトル
                            String title = "";

                            // The child text fields follow the same rule as in the route parser:
                            // each sets one field of the current info, and an empty element leaves
                            // it unchanged.
                            if (eventType == XmlPullParser.TEXT)
                            {
                                title = parser.getText();
                                info.title = title;
                            }
                            IHighwayLog.d(TAG, "title = " + info.title);
                        }
                        else if (tag_name.equals(TAG_DETAIL))
                        {
                            eventType = parser.next(); // 詳細
                            String detail = "";

                            if (eventType == XmlPullParser.TEXT)
                            {
                                detail = parser.getText();
                                info.detail = detail;
                            }

                            IHighwayLog.d(TAG, "detail = " + info.detail);
                        }
                        else if (tag_name.equals(TAG_REASON))
                        {
                            eventType = parser.next(); // 事由
                            String reason = "";

                            if (eventType == XmlPullParser.TEXT)
                            {
                                reason = parser.getText();
                                info.reason = reason;
                            }

                            IHighwayLog.d(TAG, "reason = " + info.reason);
                        }
                        else if (tag_name.equals(TAG_DIRECTION))
                        {
                            eventType = parser.next(); // 方向
                            String direction = "";

                            if (eventType == XmlPullParser.TEXT)
                            {
                                direction = parser.getText();
                                info.direction = direction;
                            }

                            IHighwayLog.d(TAG, "direction = " + info.direction);
                        }
                        else if (tag_name.equals(TAG_LINE_ID))
                        {
                            // 路線ID
                            eventType = parser.next(); // 路線ID

                            if (eventType == XmlPullParser.TEXT)
                            {
                                info.roadid = parser.getText();
                            }

                            IHighwayLog.d(TAG, "line_id = " + info.roadid);
                        }
                        else if (tag_name.equals(TAG_SERIAL_ID))
                        {
                            // シリアルID
                            eventType = parser.next(); // シリアルID

                            if (eventType == XmlPullParser.TEXT)
                            {
                                info.serial = parser.getText();
                            }

                            IHighwayLog.d(TAG, "serial = " + info.serial);
                        }
                        else if (tag_name.equals(TAG_URL))
                        {
                            // url
                            eventType = parser.next(); // url

                            if (eventType == XmlPullParser.TEXT)
                            {
                                info.url = parser.getText();
                            }

                            IHighwayLog.d(TAG, "url = " + info.url);
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_INFO) || tag_name.equals(TAG_OTHERINFO))
                        {
                            // The flags record which kind of child was seen, by element name: Info
                            // sets mIsRoadTraffic and OtherInfo sets mIsRoadTrafficOther. This
                            // method only ever sets them to true.
                            roadData.trafficInfoList.add(info);

                            // 規制情報・その他規制情報の有無を記録
                            if(tag_name.equals(TAG_INFO))
                            {
                                mDataStore.mIsRoadTraffic = true;
                            }
                            else
                            {
                                mDataStore.mIsRoadTrafficOther = true;
                            }
                        }
                        else if (tag_name.equals(tag))
                        {
                            IHighwayLog.v(TAG, "END tagName = " + tag_name);

                            // The list holds only this category's single road data; put replaces
                            // any list stored earlier under the same key, for example by a
                            // previous call.
                            regulations.add(roadData);

                            // 規制情報
                            if (tag_name.equals(TAG_CLOSED))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_CLOSED, regulations);
                            }
                            else if (tag_name.equals(TAG_RAMP))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_RAMP, regulations);
                            }
                            else if (tag_name.equals(TAG_SNOWCHAIN))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_SNOWCHAIN, regulations);
                            }
                            else if (tag_name.equals(TAG_SNOWTIRES))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_SNOWTIRES, regulations);
                            }
                            else if (tag_name.equals(TAG_ONELANE))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_ONELANE, regulations);
                            }
                            else if (tag_name.equals(TAG_JAM))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_JAM, regulations);
                            }
                            else if (tag_name.equals(TAG_ACCIDENT))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_ACCIDENT, regulations);
                            }
                            else if (tag_name.equals(TAG_SNOW_PLOW))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_SNOW_PLOW, regulations);
                            }
                            else if (tag_name.equals(TAG_ANTIFREEZE))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_ANTIFREEZE, regulations);
                            }
                            else if (tag_name.equals(TAG_UNDER_ADJUSTMENT))
                            {
                                mDataStore.mRoadTrafficInfo.put(TAG_UNDER_ADJUSTMENT, regulations);
                            }
                            //規制情報その他
                            else if (tag_name.equals(TAG_LANE_RESTRICTION))
                            {
                                mDataStore.mRoadTrafficOtherInfo.put(TAG_LANE_RESTRICTION, regulations);
                            }
                            else if (tag_name.equals(TAG_UNDER_REGULATION))
                            {
                                mDataStore.mRoadTrafficOtherInfo.put(TAG_UNDER_REGULATION, regulations);
                            }
                            else if (tag_name.equals(TAG_SPEED))
                            {
                                mDataStore.mRoadTrafficOtherInfo.put(TAG_SPEED, regulations);
                            }
                            else if (tag_name.equals(TAG_BOOTH))
                            {
                                mDataStore.mRoadTrafficOtherInfo.put(TAG_BOOTH, regulations);
                            }

                            // Returning here leaves the parser on the category's closing tag for
                            // the caller's next().
                            return true;
                        }
                        break;
                }
                eventType = parser.next();
            }
            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the up and down travel time tables in the store. The direction sections switch
     * isUpRoute, which routes RouteTitle, DirectionTitle and each finished cell to
     * mUpRouteTimeInfo or mDownRouteTimeInfo; each IcName, Time or OtherRoad element becomes one
     * TrafficTimeInfoCell appended at its closing tag. There is no closing-tag exit, so the method
     * reads until END_DOCUMENT and returns true, or false on a parser exception.
     */
    public boolean parseDataTimeInfo(XmlPullParser parser)
    {
        IHighwayLog.v(TAG, "parseDataTimeInfo()");

        try
        {
            String tag_name;

            int eventType = parser.getEventType();
            TrafficTimeInfoCell info = null;

            // False until an UpRoute starts and set back to false when it ends, so titles and
            // cells outside any UpRoute go to the down table.
            boolean isUpRoute = false;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_UPROUTE))
                        {
                            isUpRoute = true;
                            // Replaces the up cell list, dropping cells from any earlier call;
                            // DownRoute replaces the down list in the same way, so each table
                            // holds only its latest section.
                            mDataStore.mUpRouteTimeInfo.timeInfoCell = new ArrayList<TrafficTimeInfoCell>();
                        }
                        else if (tag_name.equals(TAG_DOWNROUTE))
                        {
                            isUpRoute = false;
                            mDataStore.mDownRouteTimeInfo.timeInfoCell = new ArrayList<TrafficTimeInfoCell>();
                        }
                        else if (tag_name.equals(TAG_ROUTE_TITLE))
                        {
                            eventType = parser.next(); // 道路名

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String title = parser.getText();

                                if (isUpRoute)
                                {
                                    mDataStore.mUpRouteTimeInfo.roadtitle = title;
                                }
                                else
                                {
                                    mDataStore.mDownRouteTimeInfo.roadtitle = title;
                                }
                            }
                        }
                        else if (tag_name.equals(TAG_DIRECTION_TITLE))
                        {
                            eventType = parser.next(); // 方向名

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String title = parser.getText();

                                if (isUpRoute)
                                {
                                    mDataStore.mUpRouteTimeInfo.directionTitle = title;
                                }
                                else
                                {
                                    mDataStore.mDownRouteTimeInfo.directionTitle = title;
                                }
                            }
                        }
                        else if (tag_name.equals(TAG_IC_NAME))
                        {
                            eventType = parser.next(); // IC名

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String title = parser.getText();
                                // An IC-name cell is marked with ic_flag; Time cells leave that
                                // flag unset and carry only their text in cell_title.
                                info = new TrafficTimeInfoCell();
                                info.icInfo = new IcSectionTimeInfo();
                                info.icInfo.cell_title = title;
                                info.icInfo.ic_flag = true;
                            }
                        }
                        else if (tag_name.equals(TAG_TIME))
                        {
                            eventType = parser.next(); // 時間

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String title = parser.getText();
                                info = new TrafficTimeInfoCell();
                                info.icInfo = new IcSectionTimeInfo();
                                info.icInfo.cell_title = title;
                            }
                        }
                        else if (tag_name.equals(TAG_OTHER_ROAD))
                        {
                            // 道路その他
                            info = new TrafficTimeInfoCell();
                            // Link cells take all their data from attributes and are marked
                            // link_flag. Because no text is read, the element's closing tag always
                            // reaches the END_TAG branch, even when the element is empty.
                            info.icInfo = new IcSectionTimeInfo();
                            info.icInfo.areaid = parser.getAttributeValue(null, "areaid");  // エリアID
                            info.icInfo.roadid = parser.getAttributeValue(null, "roadid");  // 道路ID
                            info.icInfo.otherroad  = parser.getAttributeValue(null, "roadname");    // 道路名
                            info.icInfo.cell_title = parser.getAttributeValue(null, "title");
                            info.icInfo.direction  = parser.getAttributeValue(null, "direction");
                            info.icInfo.link_flag  = true;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();

                        // Cells are appended only here. An IcName or Time with text gets here
                        // because the loop's next() moves from the TEXT to this closing tag; for
                        // an empty IcName or Time, the text read above consumed the closing tag,
                        // so no cell is added.
                        if(tag_name.equals(TAG_IC_NAME) ||
                           tag_name.equals(TAG_TIME) ||
                           tag_name.equals(TAG_OTHER_ROAD))
                        {
                            if (isUpRoute)
                            {
                                mDataStore.mUpRouteTimeInfo.timeInfoCell.add(info);
                            }
                            else
                            {
                                mDataStore.mDownRouteTimeInfo.timeInfoCell.add(info);
                            }
                        }
                        else if (tag_name.equals(TAG_UPROUTE))
                        {
                            // Only UpRoute's end switches direction; DownRoute's end changes
                            // nothing, since the flag is already false there.
                            isUpRoute = false;
                        }

                        break;
                }
                eventType = parser.next();
            }

            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // 絞り込みICリスト取得用
    public boolean parseSelectIcList(XmlPullParser parser, boolean startFlag)
    {
        // Appends the IC candidates from a HighwayList response to the start lists when startFlag
        // is true, or to the end lists otherwise, one id and one display label per IC. At the
        // HighwayList closing tag mIsNarrows becomes true when all four start and end lists hold
        // something, which takes one call of each kind; this method never sets it back to false.
        // Returns true at END_DOCUMENT and false on a parser exception.
        IHighwayLog.v(TAG, "parseSelectIcList()");

        boolean ret = false;

        try
        {
            String tag_name;
            int eventType = parser.getEventType();
            String roadName = null;
            String icName = null;
            String icId = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();
                        IHighwayLog.v(TAG, tag_name);

                        if (tag_name.equals(TAG_ICLIST_ROAD))
                        {
                            // The Road name is remembered so that the ICs after it are labelled
                            // with it; an IC before any Road gets the text "null" as its road
                            // name.
                            roadName = parser.getAttributeValue(null, "name");
                        }
                        else if (tag_name.equals(TAG_ICLIST_IC))
                        {
                            icId = parser.getAttributeValue(null, "id");
                            icName = parser.getAttributeValue(null, "name");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_ICLIST_IC))
                        {
                            if(startFlag)
                            {
                                mDataStore.mNarrowsStartIcId.add(icId);
                                // IC name X on road R gives the label "X (R) " with a trailing
                                // space. The id list and the label list grow together, so equal
                                // indexes describe the same IC.
                                String icLabel = icName + " (" + roadName + ") ";
                                mDataStore.mNarrowsStartIc.add(icLabel);
                            }
                            else
                            {
                                mDataStore.mNarrowsEndIcId.add(icId);
                                String icLabel = icName + " (" + roadName + ") ";
                                mDataStore.mNarrowsEndIc.add(icLabel);
                            }
                        }
                        else if(tag_name.equals(TAG_ICLIST))
                        {
                            // Checked at the end of every call, so after a start call and an end
                            // call the second one turns the flag on.
                            if( !mDataStore.mNarrowsStartIcId.isEmpty() &&
                                !mDataStore.mNarrowsStartIc.isEmpty() &&
                                !mDataStore.mNarrowsEndIcId.isEmpty() &&
                                !mDataStore.mNarrowsEndIc.isEmpty() )
                            {
                                mDataStore.mIsNarrows = true;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            ret = true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads one announce element, starting just after its start tag, into a new
     * SnowSupportAnnounce: each SelectItem text is appended to selectList and the Selected text
     * becomes selected. Returns the object at the END_TAG named tag, leaving the parser there, or
     * at END_DOCUMENT; returns null if the parser throws.
     */
    private SnowSupportAnnounce parseSnowSupportAnnounce(XmlPullParser parser, String tag)
    {
        IHighwayLog.v(TAG, "parseSnowSupportAnnounce()");

        String tag_name;
        int eventType;

        // Created before the try so that the object is returned even when the document ends before
        // the closing tag.
        SnowSupportAnnounce snowSupportAnnounce = new SnowSupportAnnounce();

        try
        {
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();
                        IHighwayLog.v(TAG, tag_name);

                        if (tag_name.equals(TAG_MAIL_SELECT_LIST))
                        {
                            eventType = parser.next();
                        }
                        else if (tag_name.equals(TAG_MAIL_SELECT_ITEM))
                        {
                            // An empty SelectItem yields no TEXT event and adds nothing to the
                            // list.
                            eventType = parser.next();

                            if (eventType == XmlPullParser.TEXT)
                            {
                                snowSupportAnnounce.selectList.add(parser.getText());
                            }
                        }
                        else if (tag_name.equals(TAG_MAIL_SELECTED))
                        {
                            eventType = parser.next();

                            if (eventType == XmlPullParser.TEXT)
                            {
                                snowSupportAnnounce.selected = parser.getText();
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        tag_name = parser.getName();

                        // If the caller's next() already landed on this closing tag, as for an
                        // empty AnnouncePM, it is the first event seen and an empty announce is
                        // returned at once.
                        if (tag_name.equals(tag))
                        {
                            return snowSupportAnnounce;
                        }

                        break;
                }
                eventType = parser.next();
            }
            return snowSupportAnnounce;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Handles the children of SnowSupport, starting at its first child start tag: AnnounceAM and
     * AnnouncePM are each read by parseSnowSupportAnnounce into snowSupport.am and snowSupport.pm
     * of mMyrouteGetSettingChange. Returns at the END_TAG named tag or at END_DOCUMENT; a parser
     * exception is printed and ends the method.
     */
    private void parseSnowSupport(XmlPullParser parser, String tag)
    {
        IHighwayLog.v(TAG, "parseSnowSupport()");

        String tag_name;
        int eventType;

        try
        {
            eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_MAIL_ANNOUNCE_AM))
                        {
                            // Moves past the AnnounceAM start tag so the helper begins inside it;
                            // the helper returns at AnnounceAM's closing tag and this loop's
                            // next() continues after it. A null from the helper, returned on a
                            // parser exception, is stored as is.
                            eventType = parser.next();
                            mDataStore.mMyrouteGetSettingChange.snowSupport.am = parseSnowSupportAnnounce(parser, TAG_MAIL_ANNOUNCE_AM);
                        }
                        else if (tag_name.equals(TAG_MAIL_ANNOUNCE_PM))
                        {
                            eventType = parser.next();
                            mDataStore.mMyrouteGetSettingChange.snowSupport.pm = parseSnowSupportAnnounce(parser, TAG_MAIL_ANNOUNCE_PM);
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        tag_name = parser.getName();

                        if (tag_name.equals(tag))
                        {
                            return;
                        }

                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    //  メール配信設定取得の解析用
    public boolean parseMailSettingInfo(XmlPullParser parser)
    {
        // Reads the mail delivery settings into mMyrouteGetSettingChange: send hours and minutes,
        // real-time send window strings, the condition text, weekday and send-time flags, the mail
        // send mode, snow support announces, and a list of RealTimeMessageConfig. A Result element
        // hands the rest of the document to parseRequestResult and returns its result; otherwise
        // the method returns true at END_DOCUMENT and false on a parser exception.
        IHighwayLog.v(TAG, "parseMailSettingInfo()");

        try
        {
            String tag_name;
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();
                        IHighwayLog.v(TAG, tag_name);

                        // Each send time is stored as the raw text; an empty element yields no
                        // TEXT event and leaves the previous value.
                        if (tag_name.equals(TAG_MAIL_SEND_HOUR1))
                        {
                            eventType = parser.next(); // 配信時刻

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String time_string = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendh1 = time_string;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendh1 = " + mDataStore.mMyrouteGetSettingChange.sendh1);
                            }
                        }
                        else if (tag_name.equals(TAG_MAIL_SEND_MINUTES1))
                        {
                            eventType = parser.next(); // 配信時刻

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String time_string = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendm1 = time_string;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendm1 = " + mDataStore.mMyrouteGetSettingChange.sendm1);
                            }
                        }
                        else if (tag_name.equals(TAG_MAIL_SEND_HOUR2))
                        {
                            eventType = parser.next(); // 配信時刻

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String time_string = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendh2 = time_string;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendh2 = " + mDataStore.mMyrouteGetSettingChange.sendh2);
                            }
                        }
                        else if (tag_name.equals(TAG_MAIL_SEND_MINUTES2))
                        {
                            eventType = parser.next(); // 配信時刻

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String time_string = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendm2 = time_string;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendm2 = " + mDataStore.mMyrouteGetSettingChange.sendm2);
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_SNOW_SUPPORT) )
                        {
                            do
                            {
                                // 文字無しの場合SnowSupportタグに飛ぶためループで対処
                                eventType = parser.next();
                            }while(eventType == XmlPullParser.TEXT);

                            // Only a child start tag means the block has content; parseSnowSupport
                            // starts from that tag and returns at SnowSupport's closing tag. For
                            // an empty SnowSupport the loop above stops on its own END_TAG, which
                            // the outer next() then skips.
                            if(eventType == XmlPullParser.START_TAG)
                            {
                                parseSnowSupport(parser, TAG_MAIL_SNOW_SUPPORT);
                            }
                        }
                        else if(tag_name.startsWith(TAG_MAIL_REAL_TIME))
                        {
                            // Matches any element whose name starts with RealTime, e.g. RealTime1,
                            // and each such block yields at most one config; none of the SendTime,
                            // Week or other setting names starts with that prefix.
                            eventType = parser.next();
                            // Declared inside the block, so a block missing Flag gets false rather
                            // than the previous block's value.
                            String paramKey = null;
                            String iname = null;
                            boolean flag = false;
                            // RealTimeの終了タグまで読み進める
                            while(! (eventType == XmlPullParser.END_TAG && parser.getName().startsWith(TAG_MAIL_REAL_TIME)))
                            {
                                // Trace for
                                // <RealTime1><ParameterKey>k</ParameterKey><ItemName>n</ItemName><Flag>1</Flag></RealTime1>:
                                // each known child reads its TEXT, the next() at the end of this
                                // block moves to the child's END_TAG, and the one after it moves
                                // to the following start tag. After Flag that last step lands on
                                // END_TAG RealTime1, the loop stops, and the values are k, n and
                                // true.
                                if(eventType == XmlPullParser.START_TAG)
                                {
                                    tag_name = parser.getName();
                                    if(tag_name.equals(TAG_MAIL_REAL_TIME_PARAM_KEY))
                                    {
                                        eventType = parser.next();
                                        if(eventType == XmlPullParser.TEXT)
                                        {
                                            paramKey = parser.getText();
                                        }
                                    }
                                    else if(tag_name.equals(TAG_MAIL_REAL_TIME_ITEM_NAME))
                                    {
                                        eventType = parser.next();
                                        if(eventType == XmlPullParser.TEXT)
                                        {
                                            iname = parser.getText();
                                        }
                                    }
                                    else if(tag_name.equals(TAG_MAIL_REAL_TIME_FLAG))
                                    {
                                        eventType = parser.next();
                                        if(eventType == XmlPullParser.TEXT)
                                        {
                                            if( BOOLEAN_TRUE.equals(parser.getText()))
                                            {
                                                flag = true;
                                            }
                                        }
                                    }
                                    eventType = parser.next();
                                }
                                eventType = parser.next();
                            }

                            // A block is added only when both ParameterKey and ItemName had text;
                            // the config list is appended to, so blocks accumulate in document
                            // order.
                            if (null != paramKey && null != iname)
                            {
                                mDataStore.mMyrouteGetSettingChange.rltminfo.add(new RealTimeMessageConfig(paramKey,iname, flag));
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND0))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                // Only the text "1" changes the field, setting it to true; any
                                // other text just logs false and leaves the stored value as it
                                // was. The same rule holds for SendTime1, SendTime2 and all the
                                // Week flags below.
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.sdt0 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sdt0 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sdt0 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND1))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.sdt1 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sdt1 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sdt1 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND2))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.sdt2 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sdt2 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sdt2 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND_START1))
                        {
                            // The start and end times of both real-time windows are stored as raw
                            // text, with no conversion.
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                String str = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendsth1 = str;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendsth1 = " + mDataStore.mMyrouteGetSettingChange.sendsth1);
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND_END1))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                String str = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendendh1 = str;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendendh1 = " + mDataStore.mMyrouteGetSettingChange.sendendh1);
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND_START2))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                String str = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendsth2 = str;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendsth2 = " + mDataStore.mMyrouteGetSettingChange.sendsth2);
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_REAL_TIME_SEND_END2))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                String str = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.sendendh2 = str;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.sendendh2 = " + mDataStore.mMyrouteGetSettingChange.sendendh2);
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_CONDITION))
                        {
                            // The condition text is copied as is into cond.
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                String str = parser.getText();
                                mDataStore.mMyrouteGetSettingChange.cond = str;
                                IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.cond = " + mDataStore.mMyrouteGetSettingChange.cond);
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK1))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk1 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk1 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk1 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK2))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk2 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk2 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk2 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK3))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk3 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk3 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk3 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK4))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk4 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk4 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk4 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK5))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk5 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk5 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk5 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK6))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk6 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk6 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk6 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_WEEK7))
                        {
                            // Week0 sets the wk0 field, following the same "1"-only rule as the
                            // other weekdays.
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                if( BOOLEAN_TRUE.equals(parser.getText()))
                                {
                                    mDataStore.mMyrouteGetSettingChange.wk0 = true;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk0 = true");
                                }
                                else
                                {
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.wk0 = false");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_MAIL_SEND_FLAG))
                        {
                            eventType = parser.next();
                            if(eventType == XmlPullParser.TEXT)
                            {
                                String str = parser.getText();
                                // "none" gives 0 and "pc" gives 1; any other text also gives 1. An
                                // empty element leaves mlsendflg unchanged.
                                if("none".equals(str))
                                {
                                    mDataStore.mMyrouteGetSettingChange.mlsendflg = 0;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.mlsendflg = 0");
                                }
                                else if("pc".equals(str))
                                {
                                    mDataStore.mMyrouteGetSettingChange.mlsendflg = 1;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.mlsendflg = 1");
                                }
                                else
                                {
                                    mDataStore.mMyrouteGetSettingChange.mlsendflg = 1;
                                    IHighwayLog.v(TAG, "mDataStore.mMyrouteGetSettingChange.mlsendflg = 1(default)");
                                }
                            }
                        }
                        else if(tag_name.equals(TAG_RESULT))
                        {
                            // parseRequestResult reads to END_DOCUMENT, so nothing after Result is
                            // parsed as a mail setting; settings read before it stay in the store.
                            return parseRequestResult(parser);
                        }
                        break;
                }
                eventType = parser.next();
            }
            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    // アプリ案内取得用
    public boolean parseAppInfoData(XmlPullParser parser)
    {
        // Collects app guide image URLs: each Image's href attribute is held and, at each Page
        // closing tag, appended to mAppInfoUrlList if an href has been seen. Returns true at
        // END_DOCUMENT and false on a parser exception.
        IHighwayLog.v(TAG, "parseAppInfoData()");

        try
        {
            String tag_name;
            int eventType = parser.getEventType();
            String info_url = null;

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                tag_name = "";

                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();
                        IHighwayLog.v(TAG, tag_name);

                        if (tag_name.equals(TAG_IMAGE))
                        {
                            // A later Image in the same Page replaces the held URL, so one Page
                            // adds at most one URL.
                            info_url = parser.getAttributeValue(null, "href");
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_PAGE))
                        {
                            // The held URL is not cleared after it is added.
                            if (info_url != null )
                            {
                                mDataStore.mAppInfoUrlList.add(info_url);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }

            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fills mPostResult from the Result, Operation, Reason and ErrorCode texts and reads until
     * END_DOCUMENT, so a caller that hands off at a Result start tag gives this method the rest of
     * the document. Returns true at the end and false on a parser exception.
     */
    public boolean parseRequestResult(XmlPullParser parser)
    {
        IHighwayLog.v(TAG, "parseRequestResult()");

        try
        {
            String tag_name = "";
            int eventType = parser.getEventType();

            // Clearing all four fields first means a field whose element is absent or empty reads
            // "" afterwards rather than a value from an earlier response.
            mDataStore.mPostResult.result = "";
            mDataStore.mPostResult.operation = "";
            mDataStore.mPostResult.reason = "";
            mDataStore.mPostResult.error_code = "";

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:

                        tag_name = parser.getName();
                        IHighwayLog.v(TAG, tag_name);

                        // When called at the Result start tag, that tag is the first event here,
                        // so this branch reads its text before anything else.
                        if (tag_name.equals(TAG_RESULT))
                        {
                            eventType = parser.next(); // 結果

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String result = parser.getText();
                                mDataStore.mPostResult.result = result;
                            }
                        }
                        else if (tag_name.equals(TAG_OPERATION))
                        {
                            eventType = parser.next(); // オペレーション

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String operation = parser.getText();
                                mDataStore.mPostResult.operation = operation;
                            }
                        }
                        else if (tag_name.equals(TAG_REASON))
                        {
                            eventType = parser.next(); // 理由

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String reason = parser.getText();
                                mDataStore.mPostResult.reason = reason;
                            }
                        }
                        else if (tag_name.equals(TAG_ERROR_CODE))
                        {
                            eventType = parser.next(); // エラーコード

                            if (eventType == XmlPullParser.TEXT)
                            {
                                String error_code = parser.getText();
                                mDataStore.mPostResult.error_code = error_code;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            return true;
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the list of live camera areas in mCameraAreaArray, each with the Area's id attribute
     * and its Title and Visible texts, and stores the Message text in mAreaMessage. Each Area
     * start first stores the area being built, then starts a new one; a placeholder made before
     * the loop is stored at the first Area and removed at the end. Returns true after the final
     * store, or false on a parser exception, logging its message.
     */
    public boolean parseLiveCameraArea(XmlPullParser parser)
    {
        IHighwayLog.v(TAG, "parseLiveCameraArea()");

        try
        {
            String tag_name = "";
            int eventType = parser.getEventType();

            // The placeholder also receives any Title or Visible that comes before the first Area,
            // and those values are dropped with it.
            CameraArea area = new CameraArea();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_TAG:
                        tag_name = parser.getName();

                        if (tag_name.equals(TAG_CAM_AREA))
                        {
                            // 直前のエリアを格納してから新しいエリアを作成する
                            // (先頭の空データは最後に削除する)
                            mDataStore.mCameraAreaArray.add(area);
                            area = new CameraArea();

                            // The id is read from the Area's attributes; Title and Visible must
                            // follow inside the same Area to be attached to it.
                            area.mAreaNumber = parser.getAttributeValue(null, "id");
                        }
                        else if (tag_name.equals(TAG_CAM_AREA_TITLE))
                        {
                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT)
                            {
                                area.mAreaTitle = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_CAM_AREA_VISIBLE))
                        {
                            eventType = parser.next();
                            if (eventType == XmlPullParser.TEXT)
                            {
                                area.mAreaVisible = parser.getText();
                            }
                        }
                        else if (tag_name.equals(TAG_MESSAGE))
                        {
                            // Message is handled apart from the areas and overwrites mAreaMessage
                            // at each occurrence, so the last Message in the document wins.
                            eventType = parser.next();
                            //テキストでなくても取得
                            String data = parser.getText();
                            mDataStore.mAreaMessage = data;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag_name = parser.getName();
                        break;
                }
                eventType = parser.next();
            }

            // 最後のエリアを格納し、先頭の空データを削除する
            mDataStore.mCameraAreaArray.add(area);
            // Trace with two Areas and an empty list on entry: placeholder P is stored at the
            // first Area, A1 at the second, A2 just above, giving [P, A1, A2], and remove(0)
            // leaves [A1, A2]. remove(0) drops the list's first element, which is the placeholder
            // only when mCameraAreaArray was empty on entry; with no Area at all, P is added and
            // removed again.
            mDataStore.mCameraAreaArray.remove(0);
            IHighwayLog.d(TAG, "return:true");
            return true;
        }
        catch (XmlPullParserException e)
        {
            IHighwayLog.e(TAG, e.getMessage());
            e.printStackTrace();
            IHighwayLog.d(TAG, "return:false");
            return false;
        }
        catch (IOException e)
        {
            IHighwayLog.e(TAG, e.getMessage());
            e.printStackTrace();
            IHighwayLog.d(TAG, "return:false");
            return false;
        }
    }
}
