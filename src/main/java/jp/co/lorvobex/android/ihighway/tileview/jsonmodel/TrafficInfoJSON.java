/*
 * Parses a traffic-information JSON object into one map per area, which callers read back by area
 * number. The constructor reads two required top-level ints. It takes an optional otherLink object
 * for link flags and positions and treats every other object-valued key as an area. For each area
 * it builds a TrafficInfoArea, an optional legend and one typed object per category key present,
 * and stores them under lowercased category names. Road categories share parseRoadInfo and the
 * CONTAIN_ lists, forecasts share parseForecast, and ramps, link lists and under-adjustment groups
 * have their own parsers. Most errors are printed and swallowed, so callers must expect nulls and
 * absent keys.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渋滞等情報JSONクラス
 *
 */
public class TrafficInfoJSON {
    
    /** その他周辺リンク：情報エリア＞その他周辺リンク キー */
    private static final String OTHER_LINK_KEY = "otherLink";
    /** その他周辺リンク：阪神表示フラグ キー */
    private static final String HANSHIN_FLAG_KEY = "hanshinFlag";
    /** その他周辺リンク：proveMap表示フラグ キー */
    private static final String PROVEMAP_FLAG_KEY = "proveMapFlag";
    /** その他周辺リンク：阪奈表示フラグ キー */
    private static final String HANNA_FLAG_KEY = "hannaFlag";
    /** その他周辺リンク：阪神位置 キー */
    private static final String HANSHIN_POS_KEY = "hanshinPos";
    /** その他周辺リンク：proveMap位置 キー */
    private static final String PROVEMAP_POS_KEY = "proveMapPos";
    /** その他周辺リンク：阪奈位置 キー */
    private static final String HANNA_POS_KEY = "hannaPos";
    
    /** 交通情報エリア キー */
    private static final String TRAFFICINFOAREA = "trafficinfoarea";
    /** 交通情報凡例 キー */
    private static final String TRAFFICLEGEND_ID = "trafficLegend";
    /** 閉鎖、部分閉鎖 */
    private static final String CLOSED_ID = "closed";
    /** 除雪作業による一時閉鎖、除雪作業 */
    private static final String SNOWPLOW_ID = "snowPlow";
    /** スタッドレスタイヤ規制 */
    private static final String SNOWTIRES_ID = "snowTires";
    /** チェーン規制 */
    private static final String SNOWCHAIN_ID = "snowChain";
    /** 一車線 */
    private static final String ONELANE_ID = "oneLane";
    /** 混雑 */
    private static final String JAM_ID = "jam";
    /** 事故 */
    private static final String ACCIDENT_ID = "accident";
    /** 凍結防止剤 */
    private static final String ANTIFREEZE_ID = "antifreeze";
    /** 降雨注意 */
    private static final String RAINCAUTION_ID = "rainCaution";
    /** 工事規制 */
    private static final String UNDERREGULATION_ID = "underRegulation";
    /** ランプ */
    private static final String RAMP_ID = "ramp";
    /** ブース規制 */
    private static final String BOOTHRESTRICTION_ID = "boothRestriction";
    /** 車線規制 */
    private static final String LANERESTRICTION_ID = "laneRestriction";
    /** 速度規制 */
    private static final String SPEED_ID = "speed";
    /** 調整中 */
    private static final String UNDERADJUSTMENT_ID = "underAdjustment";
    /** 降雪予報 */
    private static final String SNOWFORECAST_ID = "snowForecast";
    /** 降雨予報 */
    private static final String RAINFORECAST_ID = "rainForecast";
    /** 関連情報リンク */
    private static final String LINKLIST_ID = "linkList";
    /** エリアIDプレフィクス */
    private static final String AREA_PREFIX = "area0";
    
    /**
     * Info.setInfo checks the category id it receives against these four lists, and each list
     * picks a group of fields to read. For example, jam is in CONTAIN_REASON, CONTAIN_TITLE and
     * CONTAIN_COORDINATE but not in CONTAIN_DETAIL, so a jam Info gets direction, reason, title
     * and coordinates while detail stays null.
     */
    private static final String[] CONTAIN_DETAIL = {LANERESTRICTION_ID, UNDERREGULATION_ID, SPEED_ID, BOOTHRESTRICTION_ID};
    /**
     * Membership here makes setInfo read both direction and reason; rainCaution is not listed, so
     * rain-caution entries keep both null.
     */
    private static final String[] CONTAIN_REASON = {CLOSED_ID, SNOWTIRES_ID, ONELANE_ID, JAM_ID, ACCIDENT_ID, SNOWPLOW_ID, ANTIFREEZE_ID,
        LANERESTRICTION_ID, UNDERREGULATION_ID, SPEED_ID, BOOTHRESTRICTION_ID, RAMP_ID, SNOWCHAIN_ID};
    /**
     * Membership here makes setInfo read title; it lists all thirteen categories parsed through
     * parseRoadInfo plus ramp.
     */
    private static final String[] CONTAIN_TITLE = {CLOSED_ID,SNOWTIRES_ID, ONELANE_ID, JAM_ID, ACCIDENT_ID, SNOWPLOW_ID, ANTIFREEZE_ID,
        RAINCAUTION_ID, LANERESTRICTION_ID, UNDERREGULATION_ID, SPEED_ID, BOOTHRESTRICTION_ID, RAMP_ID, SNOWCHAIN_ID};
    /**
     * Membership here makes setInfo read the coordinate array; laneRestriction, underRegulation,
     * speed, boothRestriction and ramp are not listed, so their Info objects keep an empty
     * coordinate list.
     */
    private static final String[] CONTAIN_COORDINATE = {CLOSED_ID, SNOWTIRES_ID, JAM_ID, ACCIDENT_ID, SNOWPLOW_ID,
        ANTIFREEZE_ID,RAINCAUTION_ID, UNDERADJUSTMENT_ID, ONELANE_ID, SNOWCHAIN_ID};
    
    public JSONObject otherTrafficInfo;
    /**
     * These six defaults stay when the input has no otherLink object; when it has one they are
     * overwritten in order, flags then positions, up to the first missing key.
     */
    public String hanshinFlag = "off";      // 阪神表示フラグ
    public String proveMapFlag = "off";     // proveMap表示フラグ
    public String hannaFlag = "off";        // 阪奈表示フラグ
    public int hanshinPos = 1;              // 阪神位置
    public int proveMapPos = 2;             // proveMap位置
    public int hannaPos = 3;                // 阪奈位置
    /**
     * If rangePixel or contentsMode is missing, the constructor stops before reading any area, and
     * both fields stay 0 unless rangePixel was read first.
     */
    public int rangePixel;
    public int contentsMode;
    /** key=エリアID */
    private Map<String, Object> trafficInfoMap = new HashMap<String, Object>();
    /** 交通情報 */
    public JSONObject trafficInfo;
    
    /** エリア情報検知通知フラグ */
    public String notifyFlag;
    
    /** エリア情報検知通知配列 */
    public JSONArray notify;
    
    /** 交通情報凡例情報 */
    public JSONObject trafficLegendList;

    /**
     * Any exception not caught inside a category block lands in the outer catch, which ends the
     * key loop: areas already stored stay and the rest are lost. Because that catch takes every
     * Exception, the constructor returns normally despite its throws clause.
     */
    public TrafficInfoJSON(JSONObject json) throws JSONException {
        try {
            // Both values are required; getInt throws when a key is missing or cannot be read as
            // an int, and that jumps to the outer catch before any area is parsed.
            rangePixel = (Integer) IHighwayUtils.isNullInt(json.getInt("rangePixel"));
            contentsMode = (Integer) IHighwayUtils.isNullInt(json.getInt("contentsMode"));
            
            // The order is whatever JSONObject.keys yields, so when the loop stops early, which
            // areas survive depends on that order.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                
                // Non-object values such as rangePixel and contentsMode are skipped here, so only
                // object-valued keys become otherLink or an area.
                if (!(json.get(key) instanceof JSONObject)) {
                    continue;
                }
                
                // otherLink is the only object key not treated as an area; every other object key,
                // whatever its name, becomes an area entry.
                if (key.equals(OTHER_LINK_KEY)) {
                    
                    JSONObject other = (JSONObject) json.get(key);
                    // getString and getInt throw on a missing key with no local catch. That goes
                    // to the outer catch: fields already assigned keep their new values, later
                    // ones keep their defaults, and the key loop ends.
                    hanshinFlag  = (String) IHighwayUtils.isNull(other.getString(HANSHIN_FLAG_KEY));
                    proveMapFlag = (String) IHighwayUtils.isNull(other.getString(PROVEMAP_FLAG_KEY));
                    hannaFlag  = (String) IHighwayUtils.isNull(other.getString(HANNA_FLAG_KEY));
                    
                    hanshinPos = (Integer) IHighwayUtils.isNullInt(other.getInt(HANSHIN_POS_KEY));
                    proveMapPos = (Integer) IHighwayUtils.isNullInt(other.getInt(PROVEMAP_POS_KEY));
                    hannaPos = (Integer) IHighwayUtils.isNullInt(other.getInt(HANNA_POS_KEY));
                    
                } else {

                    // A fresh map for each area holds at most one object per category, keyed by
                    // the lowercased category id.
                    Map<String, Object> areaMap = new HashMap<String, Object>();
                    
                    JSONObject area = (JSONObject) json.get(key);
                    
                    // TrafficInfoArea catches its own exceptions, so one is stored for every area
                    // that reaches this line, possibly with default fields.
                    TrafficInfoArea info = new TrafficInfoArea(area);
                    // Keys are lowercased on store, so readers must use the lowercase form:
                    // snowChain is stored as snowchain and trafficLegend as trafficlegend, while
                    // trafficinfoarea is already lowercase.
                    areaMap.put(TRAFFICINFOAREA.toLowerCase(), info);
                    
                    try {
                        // getJSONObject either returns an object or throws, so the instanceof test
                        // passes whenever it runs; a missing or non-object legend is skipped
                        // through the catch below.
                        if (area.getJSONObject(TRAFFICLEGEND_ID) instanceof JSONObject) {
                            TrafficLegend tl = new TrafficLegend(area.getJSONObject(TRAFFICLEGEND_ID));
                            areaMap.put(TRAFFICLEGEND_ID.toLowerCase(), tl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Each category has its own try, so a missing key or a malformed road
                        // entry only leaves that category out of the area map. The
                        // RuntimeException from Linklist is not caught here, though: it reaches
                        // the outer catch, ends the whole loop and drops this area and every area
                        // not yet visited.
                        if (area.getJSONArray(CLOSED_ID) instanceof JSONArray) {
                            Closed inf = new Closed(area.getJSONArray(CLOSED_ID));
                            areaMap.put(CLOSED_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(SNOWCHAIN_ID) instanceof JSONArray) {
                            SnowChain inf = new SnowChain(area.getJSONArray(SNOWCHAIN_ID));
                            areaMap.put(SNOWCHAIN_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(SNOWTIRES_ID) instanceof JSONArray) {
                            SnowTires inf = new SnowTires(area.getJSONArray(SNOWTIRES_ID));
                            areaMap.put(SNOWTIRES_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(ONELANE_ID) instanceof JSONArray) {
                            OneLane inf = new OneLane(area.getJSONArray(ONELANE_ID));
                            areaMap.put(ONELANE_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(JAM_ID) instanceof JSONArray) {
                            Jam inf = new Jam(area.getJSONArray(JAM_ID));
                            areaMap.put(JAM_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(ACCIDENT_ID) instanceof JSONArray) {
                            Accident inf = new Accident(area.getJSONArray(ACCIDENT_ID));
                            areaMap.put(ACCIDENT_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(SNOWPLOW_ID) instanceof JSONArray) {
                            SnowPlow inf = new SnowPlow(area.getJSONArray(SNOWPLOW_ID));
                            areaMap.put(SNOWPLOW_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(ANTIFREEZE_ID) instanceof JSONArray) {
                            Antifreeze inf = new Antifreeze(area.getJSONArray(ANTIFREEZE_ID));
                            areaMap.put(ANTIFREEZE_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(RAINCAUTION_ID) instanceof JSONArray) {
                            RainCaution inf = new RainCaution(area.getJSONArray(RAINCAUTION_ID));
                            areaMap.put(RAINCAUTION_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // UnderAdjustment handles all of its own errors, so only a missing or
                        // non-array underAdjustment key reaches this catch.
                        if (area.getJSONArray(UNDERADJUSTMENT_ID) instanceof JSONArray) {
                            UnderAdjustment inf = new UnderAdjustment(area.getJSONArray(UNDERADJUSTMENT_ID));
                            areaMap.put(UNDERADJUSTMENT_ID.toLowerCase(), inf);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(LANERESTRICTION_ID) instanceof JSONArray) {
                            LaneRestriction inf = new LaneRestriction(area.getJSONArray(LANERESTRICTION_ID));
                            areaMap.put(LANERESTRICTION_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(UNDERREGULATION_ID) instanceof JSONArray) {
                            UnderRegulation inf = new UnderRegulation(area.getJSONArray(UNDERREGULATION_ID));
                            areaMap.put(UNDERREGULATION_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(SPEED_ID) instanceof JSONArray) {
                            Speed inf = new Speed(area.getJSONArray(SPEED_ID));
                            areaMap.put(SPEED_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(BOOTHRESTRICTION_ID) instanceof JSONArray) {
                            BoothRestriction inf = new BoothRestriction(area.getJSONArray(BOOTHRESTRICTION_ID));
                            areaMap.put(BOOTHRESTRICTION_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // parseForecast turns a non-object element into a RuntimeException, which
                        // this JSONException catch does not take. It ends the whole key loop the
                        // same way Linklist does, and the rainForecast block below behaves the
                        // same.
                        if (area.getJSONArray(SNOWFORECAST_ID) instanceof JSONArray) {
                            SnowForecast inf = new SnowForecast(area.getJSONArray(SNOWFORECAST_ID));
                            areaMap.put(SNOWFORECAST_ID.toLowerCase(), inf);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(RAINFORECAST_ID) instanceof JSONArray) {
                            RainForecast inf = new RainForecast(area.getJSONArray(RAINFORECAST_ID));
                            areaMap.put(RAINFORECAST_ID.toLowerCase(), inf);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Ramp rethrows a malformed road as a RuntimeException; this block catches
                        // Exception, so that loses only the ramp category of this area.
                        if (area.getJSONArray(RAMP_ID) instanceof JSONArray) {
                            Ramp inf = new Ramp(area.getJSONArray(RAMP_ID));
                            areaMap.put(RAMP_ID.toLowerCase(), inf);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (area.getJSONArray(LINKLIST_ID) instanceof JSONArray) {
                            
                            Linklist inf = new Linklist(area.getJSONArray(LINKLIST_ID));
                            areaMap.put(LINKLIST_ID.toLowerCase(), inf);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The area map is filed only after every category has been tried, so an
                    // escaping RuntimeException drops this area entirely. The raw JSON key is
                    // used, and getInAreaMap must rebuild exactly that string.
                    trafficInfoMap.put(key, areaMap);
                }
            }
        } catch (Exception e) {
            // The error is only printed; the object keeps whatever areas and otherLink fields were
            // parsed before it.
            e.printStackTrace();
        }
    }

    /**
     * エリア0x以下の配下のMapを取得。<br/>
     * 該当しない場合はnull返却
     * @param areaNo エリア番号
     * @return エリア配下のMap
     */
    public Map<String, Object>  getInAreaMap(int areaNo) {
        Map<String, Object> map = null;
        try {
            // The key is the prefix followed by the plain decimal number with no padding: areaNo 3
            // gives area03 and areaNo 12 gives area012. Only input keys of that form can be found.
            String areaNoStr = AREA_PREFIX + areaNo;
            // Gives null when nothing was stored under that key, either because the input lacked
            // it or because parsing stopped before reaching it.
            map = (Map<String, Object>) trafficInfoMap.get(areaNoStr);
        }catch(Exception e){
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 交通凡例情報を取得。
     * @param areaNo エリア番号
     * @return 交通凡例情報
     */
    public TrafficLegend getTrafficLegend(int areaNo){
        // The result is null when the area is unknown or when its trafficLegend was missing or not
        // an object; the area map's null is checked first to avoid dereferencing it.
        Map<String, Object> m = getInAreaMap(areaNo);
        if (m == null) {
            return null;
        }
        return (TrafficLegend) m.get(TRAFFICLEGEND_ID.toLowerCase());
    }

    /**
     * エリア通過コメントなどの情報を取得する
     * @param areaNo エリア番号
     * @return エリア情報
     */
    public TrafficInfoArea getTrafficInfoArea(int areaNo){
        Map<String, Object> m = getInAreaMap(areaNo);
        if (m == null) {
            return null;
        }
        // Non-null for every stored area, because its TrafficInfoArea is put into the map before
        // anything else that could fail.
        return (TrafficInfoArea) m.get(TRAFFICINFOAREA.toLowerCase());
    }

    
    /* **************************************************************************
     * 以下、内部クラス定義
     ****************************************************************************/
    
    /**
     * ForecastInfoの基本情報
     */
    abstract static public class ForecastInfoBase {
    
        /**
         * Set once from parseForecast; entries follow the input array order.
         */
        final public List<Forecast> list;

        public ForecastInfoBase(List<Forecast> list){
            this.list = list;
        }

        /**
         * Every element must be a JSON object; otherwise the JSONException is rethrown unchecked
         * and stops the enclosing parse.
         */
        static protected List<Forecast> parseForecast(JSONArray snowOrRain, String key) {
            // The method is static because subclasses call it inside their super() argument,
            // before the instance exists; an empty array gives an empty list.
            List<Forecast> list = new ArrayList<Forecast>();
            
            for(int i = 0; i < snowOrRain.length(); i++){
                try {
                    JSONObject forecastArray = snowOrRain.getJSONObject(i);
                    // Forecast catches its own field errors, so an element missing a field is
                    // still added, with that field and the later ones null or 0.
                    Forecast forecast = new Forecast(forecastArray,key);
                    list.add(forecast);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            return list;
        }
    }
    
    /**
     * RoadInfoの基本情報
     */
    abstract static public class RoadInfoBase {

        /**
         * Set once from parseRoadInfo, one Road per input element in input order.
         */
        final public List<Road> roadList;
        
        public RoadInfoBase(List<Road> roadList) {
            this.roadList = roadList;
        }

        /**
         * Each road keeps its info entries in source order. Any malformed road, info entry or
         * missing roadName, info or getString field is rethrown as a RuntimeException, so one bad
         * entry discards the whole category.
         */
        static protected List<Road> parseRoadInfo(JSONArray roadJArr, String category) {
            // The method is static for the same reason as parseForecast; an empty array gives an
            // empty list.
            List<Road> list = new ArrayList<Road>();
            
            for(int i = 0; i < roadJArr.length(); i++){
                try {
                    Road road = new Road();  // 道路情報クラス
                    JSONObject roadObject = roadJArr.getJSONObject(i);
                    // roadName and info are both required: a missing one throws here and, through
                    // the rethrow below, discards the whole category.
                    road.roadName = (String) IHighwayUtils.isNull(roadObject.getString("roadName"));

                    JSONArray infoJArr = roadObject.getJSONArray("info");
                    road.info = new ArrayList<Info>();
                    for(int j = 0; j < infoJArr.length(); j++){
                        JSONObject infoObj = infoJArr.getJSONObject(j);
                        // 詳細情報クラス
                        Info inf = new Info(infoObj,category);
                        // Adding at index j appends, since the list starts empty and j counts up
                        // from 0.
                        road.info.add(j, inf);
                    }
                    list.add(road);
                  
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
            return list;
            
        }
        
    }
    
    /**
     * Two corner points in int coordinates; getIcOutLinePointList treats start and end as opposite
     * corners of a rectangle.
     */
    public static class CoordinateInfo {
        public int startX;
        public int startY;
        public int endX;
        public int endY;
        /**
         * JSONObject(座標)より自身を生成。
         * @param jobj 座標JSON
         */
        public CoordinateInfo(JSONObject jobj) {
            // A missing or non-numeric field stops the remaining assignments and leaves them at 0.
            // The object is still created, so a real 0 cannot be told apart from a missing value.
            try{
                this.startX = (Integer) IHighwayUtils.isNullInt(jobj.getInt("startX"));
                this.startY = (Integer) IHighwayUtils.isNullInt(jobj.getInt("startY"));
                this.endX   = (Integer) IHighwayUtils.isNullInt(jobj.getInt("endX"));
                this.endY   = (Integer) IHighwayUtils.isNullInt(jobj.getInt("endY"));
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
        
    }
    
    
    /**
     * エリア情報クラス。<br/>
     * エリア全体に関わる情報。エリアの中心座標、コメントなど。
     *
     */
    public class TrafficInfoArea{


        public int areaCenterX;
        public int areaCenterY;
        /** エリア情報検知通知フラグ */
        public String notifyFlag;
        
        public String updated;
        /** テロップ文字列 */
        public String telop;
        /** 雪情報テロップ文字列 */
        public String snowTelop;
        
        
        /**
         * This is an inner class, so it needs an enclosing TrafficInfoJSON, which the top-level
         * constructor supplies. Fields are read in declaration order, and the first missing one
         * leaves itself and every later field at null or 0.
         */
        public TrafficInfoArea(JSONObject info) {
            try{
                areaCenterX = (Integer) IHighwayUtils.isNullInt(info.getInt("areaCenterX"));
                areaCenterY = (Integer) IHighwayUtils.isNullInt(info.getInt("areaCenterY"));
                notifyFlag = (String) IHighwayUtils.isNull(info.getString("notifyFlag"));
                updated = (String) IHighwayUtils.isNull(info.getString("updated"));
                telop = (String) IHighwayUtils.isNull(info.getString("telop"));
                snowTelop = (String) IHighwayUtils.isNull(info.getString("snowTelop"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    public static class Forecast {
        
        public String division;
        public String roadSurface;
        public String snowFall;
        public String fcastStr;
        public String announce;
        public String icID;
        public String icName;
        public int icLine;
        public String weatherName;
        public String weatherCode;
        public String pointX;
        public String pointY;
        
        /**
         * Snow forecasts read five extra fields first; rain forecasts skip them, leaving division
         * through announce null. A missing field stops the assignments after it.
         */
        public Forecast(JSONObject forecastObject,String category){
            
                try {
                    // category always arrives as a constant from RainForecast or SnowForecast, so
                    // equals is called on a non-null value.
                    if(category.equals(SNOWFORECAST_ID)){
                        this.division = (String) IHighwayUtils.isNull(forecastObject.getString("division"));
                        this.roadSurface = (String) IHighwayUtils.isNull(forecastObject.getString("roadSurface"));
                        this.snowFall = (String) IHighwayUtils.isNull(forecastObject.getString("snowFall"));
                        this.fcastStr = (String) IHighwayUtils.isNull(forecastObject.getString("fcastStr"));
                        this.announce = (String) IHighwayUtils.isNull(forecastObject.getString("announce"));
                    }
                    this.icID = (String) IHighwayUtils.isNull(forecastObject.getString("icID"));
                    this.icName = (String) IHighwayUtils.isNull(forecastObject.getString("icName"));
                    this.icLine = (Integer) IHighwayUtils.isNullInt(forecastObject.getInt("icLine"));
                    this.weatherName = (String) IHighwayUtils.isNull(forecastObject.getString("weatherName"));
                    this.weatherCode = (String) IHighwayUtils.isNull(forecastObject.getString("weatherCode"));
                    this.pointX = (String) IHighwayUtils.isNull(forecastObject.getString("pointX"));
                    this.pointY = (String) IHighwayUtils.isNull(forecastObject.getString("pointY"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        
    }
    
    /**
     * 道路情報クラス。<br/>
     * 情報はInfoに含まれる。<br/>
     *
     */
    public static class Road {
        
        /**
         * Set only by parseRoadInfo. getInfo returns this same list object, so changes through it
         * affect the stored road.
         */
        String roadName;
        
        public String getRoadName(){
            return roadName;
        }
        
        List<Info> info;
        
        public List<Info> getInfo(){
            return info;
        }
        

    }
    
    /**
     * 詳細情報クラス。<br/>
     * 
     */
    public static class Info {
        
        /**
         * connectFlag, lineID, serialID and url are read only for the closed category; for every
         * other category they stay null.
         */
        public String connectFlag;
        
        /**
         * Read together with reason for categories listed in CONTAIN_REASON.
         */
        public String direction;
        
        /**
         * Read only for laneRestriction, underRegulation, speed and boothRestriction.
         */
        public String detail;
        
        public String title;
        
        public String reason;

        public String lineID;
        
        public String serialID;
        
        public String url;
        
        /**
         * Starts empty and is filled only for CONTAIN_COORDINATE categories, so it is never null.
         */
        public List<CoordinateInfo> coordinate = new ArrayList<CoordinateInfo>();
        
        
        /**
         * カテゴリを指定しないコンストラクタ。<br/>
         * 
         * @param info 詳細情報JSON
         */
        public Info(JSONObject info) {
            // With a null key every check in setInfo fails, so the result has all strings null and
            // an empty coordinate list.
            setInfo(info,null);
        }
        /**
         * カテゴリを指定するコンストラクタ。<br/>
         * 
         * @param info 詳細情報JSON
         * @param key カテゴリ
         */
        public Info(JSONObject info,String key) {
            setInfo(info,key);
        }
        
        /**
         * 持ってきたkeyを元にinfoデータの情報、及び座標配列の取得。<br/>
         * 
         * @param info 詳細情報JSON
         * @param key カテゴリ
         */
        private void setInfo(JSONObject info,String key){

            // One catch covers every group, so the first missing field ends parsing of this entry
            // and later groups stay null. The Info is still returned to its caller, which is why
            // parseRoadInfo never sees field errors from here.
            try {
                
                // Groups are read in a fixed order: coordinates, detail, title, reason, then the
                // closed-only fields. A category may match several groups, and an earlier failure
                // skips all later ones.
                if(key != null && Arrays.asList(CONTAIN_COORDINATE).contains(key)){
                    // coordinate配列情報のセット
                    JSONArray coordinateJArr = info.getJSONArray("coordinate");
                    // cnt always equals i, so adding at index cnt appends in array order; a
                    // CoordinateInfo with missing fields is still added.
                    int cnt= 0;
                    for(int i = 0; i < coordinateJArr.length(); i++){
                        JSONObject obj = coordinateJArr.getJSONObject(i);
                        CoordinateInfo ci = new CoordinateInfo(obj);
                        coordinate.add(cnt, ci);
                        cnt++;
                    }
                }
                
                if(key != null && Arrays.asList(CONTAIN_DETAIL).contains(key)){
                    // detail情報をセット
                    detail = (String) IHighwayUtils.isNull(info.getString("detail"));
                }
                
                if(key != null && Arrays.asList(CONTAIN_TITLE).contains(key)){
                    // title情報をセット
                    title = (String) IHighwayUtils.isNull(info.getString("title"));
                }
                
                if(key != null && Arrays.asList(CONTAIN_REASON).contains(key)){
                    // reason情報をセット
                    direction = (String) IHighwayUtils.isNull(info.getString("direction"));
                    reason = (String) IHighwayUtils.isNull(info.getString("reason"));
                }
                
                // The key is compared by reference; it matches because Closed passes the CLOSED_ID
                // constant itself through parseRoadInfo.
                if(key == CLOSED_ID){
                    // closedカテゴリの対応
                    lineID = (String) IHighwayUtils.isNull(info.getString("lineID"));
                    serialID = (String) IHighwayUtils.isNull(info.getString("serialID"));
                    url = (String) IHighwayUtils.isNull(info.getString("url"));
                    connectFlag = (String) IHighwayUtils.isNull(info.getString("connectFlag"));
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
        /**
         * connectFlagが"on"かどうかを返す。<br/>
         * @return true:"on"<br/>
         */
        public boolean onConnectFlag(){
            // Returns true only for exactly the string "on", matched case-sensitively; null, off
            // or any other value gives false.
            return ((this.connectFlag != null) && "on".equals(this.connectFlag));
        }
    }
    
    /**
     * リンク一覧クラス。<br/>
     * 
     */
    public class Linklist {
        
        /**
         * count is the input array length, and index i of titlelist and urllist holds element i's
         * title and url.
         */
        public int count = 0;
        
        public CharSequence[] titlelist;
        
        public CharSequence[] urllist;
        
        /**
         * The constructor is private and the class is inner, so only TrafficInfoJSON code can
         * create it, here from the area loop. url is read before title, and both arrays are sized
         * before the loop so indexes line up with input elements.
         */
        private Linklist(JSONArray linkArr){
            count = linkArr.length();
            titlelist = new CharSequence[count];
            urllist = new CharSequence[count];
            JSONObject linkList;
            
            for(int i = 0; i < linkArr.length(); i++){
                try {
                    linkList = linkArr.getJSONObject(i);
                    
                    String url = linkList.getString("url");
                    String title = linkList.getString("title");
                    
                    this.titlelist[i] = title;
                    this.urllist[i] = url;
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
    // TrafficLegend：交通情報凡例クラス
    public class TrafficLegend {
        
        public String accident; // 事故
        public String antifreeze;   // 凍結防止剤
        public String closed;   // 閉鎖、「部分閉鎖」を含みます
        public String jam;  // 混雑
        public String oneLane;  // 一車線
        public String rainCaution;  // 降雨注意
        public String snowPlow; // 除雪作業による一時閉鎖、除雪作業
        public String snowTires;    // スタッドレスタイヤ規制
        public String ramp; // ランプ
        public String snowChain; // チェーン規制
        
        /**
         * Fields are read in declaration order, and the first missing key leaves itself and every
         * later field null. The legend is still stored in the area map.
         */
        public TrafficLegend(JSONObject tlJson){
            try {
                this.accident = (String) IHighwayUtils.isNull(tlJson.getString("accident"));
                this.antifreeze = (String) IHighwayUtils.isNull(tlJson.getString("antifreeze"));
                this.closed = (String) IHighwayUtils.isNull(tlJson.getString("closed"));
                this.jam = (String) IHighwayUtils.isNull(tlJson.getString("jam"));
                this.oneLane = (String) IHighwayUtils.isNull(tlJson.getString("oneLane"));
                this.rainCaution = (String) IHighwayUtils.isNull(tlJson.getString("rainCaution"));
                this.snowPlow = (String) IHighwayUtils.isNull(tlJson.getString("snowPlow"));
                this.snowTires = (String) IHighwayUtils.isNull(tlJson.getString("snowTires"));
                this.ramp = (String) IHighwayUtils.isNull(tlJson.getString("ramp"));
                this.snowChain = (String) IHighwayUtils.isNull(tlJson.getString("snowChain"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    
    }
    
    /**
     * Only the common Forecast fields are read, because the category is not snowForecast.
     */
    public static class RainForecast extends ForecastInfoBase {
        
        public RainForecast(JSONArray jArray) {
            super(parseForecast(jArray,RAINFORECAST_ID));
        }
    }

    /**
     * Each entry also gets division, roadSurface, snowFall, fcastStr and announce.
     */
    public static class SnowForecast extends ForecastInfoBase {

        public SnowForecast(JSONArray jArray) {
            super(parseForecast(jArray,SNOWFORECAST_ID));
        }
    }

    /**
     * Ramp data nests roads, then interchanges, each with its own rectangle and Info list. Road
     * categories differ: their Info entries sit directly under the road.
     */
    public class Ramp {

        public List<RampRoad> rampRoadList = new ArrayList<RampRoad>();
        
        /**
         * A malformed road, a missing roadName or a missing ic array is rethrown unchecked, which
         * drops the whole ramp category.
         */
        public Ramp(JSONArray ramp) { 
            JSONObject rrArray;
            // cnt2 equals the list size on each pass, so adding at index cnt2 appends in array
            // order.
            int cnt2 = 0;
            
            for(int i = 0; i < ramp.length(); i++){
                try {
                    RampRoad rampRoad = new RampRoad();  // ランプ(道路情報の)クラス
                    rrArray = ramp.getJSONObject(i);
					rampRoad.roadName = rrArray.getString("roadName");
                    JSONArray ic = rrArray.getJSONArray("ic");
                    
                    for(int j = 0; j < ic.length(); j++){
                        JSONObject icArray = ic.getJSONObject(j);
                        // Ic catches its own exceptions, so an interchange missing coordinate or
                        // info is still added, with coordinate null or info empty.
                        Ic icInfo = new Ic(icArray);
                        rampRoad.ic.add(j, icInfo);
                    }
                    rampRoadList.add(cnt2, rampRoad);
                    cnt2 += 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
    // BoothRestriction：ブース規制クラス
    public static class BoothRestriction extends RoadInfoBase {
        
        public BoothRestriction(JSONArray jArray){
            super(parseRoadInfo(jArray,BOOTHRESTRICTION_ID));
        }
    }

    // Speed：速度規制クラス
    public static class Speed extends RoadInfoBase {
        
        public Speed(JSONArray jArray){
            super(parseRoadInfo(jArray,SPEED_ID));
        }
    }

    // UnderRegulation：工事規制クラス
    public static class UnderRegulation extends RoadInfoBase {
        
        public UnderRegulation(JSONArray jArray){
            super(parseRoadInfo(jArray,UNDERREGULATION_ID));
        }
    }
    
    // LaneRestriction：車線規制クラス
    public static class LaneRestriction extends RoadInfoBase {
        
        public LaneRestriction(JSONArray jArray){
            super(parseRoadInfo(jArray,LANERESTRICTION_ID));
        }
    }
    
    // RainCaution：降雨注意クラス
    public static class RainCaution extends RoadInfoBase {
        
        public RainCaution(JSONArray jArray){
            super(parseRoadInfo(jArray,RAINCAUTION_ID));
        }
    }

    // Antifreeze：凍結防止剤クラス
    public static class Antifreeze extends RoadInfoBase {
        
        public Antifreeze(JSONArray jArray){
            super(parseRoadInfo(jArray,ANTIFREEZE_ID));
        }
    }

    // SnowPlow：除雪作業による一時閉鎖、除雪作業クラス
    public static class SnowPlow extends RoadInfoBase {
        
        public SnowPlow(JSONArray jArray){
            super(parseRoadInfo(jArray,SNOWPLOW_ID));
        }
    }

    // Accident：事故クラス
    public static class Accident extends RoadInfoBase {
        
        public Accident(JSONArray jArray){
            super(parseRoadInfo(jArray,ACCIDENT_ID));
        }
    }

    // Jam：混雑クラス
    public static class Jam extends RoadInfoBase {
        
        public Jam(JSONArray jArray){
            super(parseRoadInfo(jArray,JAM_ID));
        }
    }

    // OneLane：一車線クラス
    public static class OneLane extends RoadInfoBase {
        
        public OneLane(JSONArray jArray){
            super(parseRoadInfo(jArray,ONELANE_ID));
        }
    }

    // SnowTires：スタッドレスタイヤ規制クラス
    public static class SnowTires extends RoadInfoBase {
        
        public SnowTires(JSONArray jArray){
            super(parseRoadInfo(jArray,SNOWTIRES_ID));
        }
    }

    // SnowChain：チェーン規制クラス
    public static class SnowChain extends RoadInfoBase {
        
        public SnowChain(JSONArray jArray){
            super(parseRoadInfo(jArray,SNOWCHAIN_ID));
        }
    }
    
    // Closed：閉鎖、部分閉鎖クラス
    public static class Closed extends RoadInfoBase  {
        
        public Closed(JSONArray jArray){
            super(parseRoadInfo(jArray,CLOSED_ID));
        }
    }
    
    // RampRoad：ランプ(道路情報の)クラス
    public class RampRoad {
        
        public String roadName;
        /**
         * Starts empty; Ramp appends one Ic per element of the road's ic array.
         */
        public List<Ic> ic = new ArrayList<Ic>();
        
    }
    
    // IC:IC情報クラス
    public class Ic {

        
        public List<Info> info = new ArrayList<Info>();
        
        /**
         * Stays null when the interchange has no coordinate object, a case getIcOutLinePointList
         * checks for.
         */
        public CoordinateInfo coordinate;
        
        public Ic(JSONObject ic){
            try {
            	// coordinate is read before info, so a missing coordinate also skips the info
            	// list, while a missing info keeps the coordinate already set.
            	JSONObject coordinates = ic.getJSONObject("coordinate");
                this.coordinate = new CoordinateInfo(coordinates);
                JSONArray infoArr = ic.getJSONArray("info");
                
                for(int k = 0; k < infoArr.length(); k++){
                    JSONObject infoArray = infoArr.getJSONObject(k);
                    // The ramp category gives each Info a title, direction and reason, but no
                    // coordinates or detail.
                    Info inf = new Info(infoArray,"ramp"); // ランプのタイトル設定
                    info.add(k, inf);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * 座標情報からICの外枠データ（線分リスト）を作り、返す。<br/>
         * 座標情報がない場合は空のリストを返す。<br/>
         * @return ArrayList<float[]{x1,y1,x2,y2}> 上・右・下・左の4辺
         */
        public ArrayList<float[]> getIcOutLinePointList() {
            // Example: start (10,20) and end (50,40) give top {10,20,50,20}, right {50,20,50,40},
            // bottom {50,40,10,40} and left {10,40,10,20}. Each segment starts where the previous
            // one ends, closing the outline.
            ArrayList<float[]> list = new ArrayList<float[]>();
            
            // With no coordinate the list is empty; a coordinate whose fields failed to parse
            // still yields four segments built from its zeros.
            if (this.coordinate == null) {
                return list;
            }
            
            // 上
            list.add(new float[]{this.coordinate.startX, this.coordinate.startY, this.coordinate.endX, this.coordinate.startY});
            // 右
            list.add(new float[]{this.coordinate.endX, this.coordinate.startY, this.coordinate.endX, this.coordinate.endY});
            // 下
            list.add(new float[]{this.coordinate.endX, this.coordinate.endY, this.coordinate.startX, this.coordinate.endY});
            // 左
            list.add(new float[]{this.coordinate.startX, this.coordinate.endY, this.coordinate.startX, this.coordinate.startY});
            
            return list;
            
        }
        
    }
    
    // UnderAdjustment:調整中
    public class UnderAdjustment {
        
        /**
         * One inner list per group of coordinates in the input, in input order.
         */
        public List<List<CoordinateInfo>> list;

        public UnderAdjustment(JSONArray coordinateArr) {
            int cnt = 0;
            int cnt2 = 0;
            try{
                // Assigned before the loop, so even after an error the list is non-null and holds
                // the groups finished so far; a group that fails partway is not added.
                this.list = new ArrayList<List<CoordinateInfo>>();
                
                for(int j = 0; j < coordinateArr.length(); j++){
                    // Each element must itself be an array of coordinate objects; a non-array
                    // element stops the loop at that point.
                    JSONArray objs = coordinateArr.getJSONArray(j);
                    List<CoordinateInfo> c = new ArrayList<CoordinateInfo>();
                    
                    for(int k = 0; k < objs.length(); k++){
                        JSONObject obj = objs.getJSONObject(k);
                        CoordinateInfo cinfo = new CoordinateInfo(obj);
                        // cnt restarts at 0 for each group, so adding at index cnt appends within
                        // the group.
                        c.add(cnt, cinfo);
                        cnt ++;
                    }
                    this.list.add(cnt2, c);
                    cnt = 0;
                    cnt2 ++;
                }
            }catch(JSONException e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
