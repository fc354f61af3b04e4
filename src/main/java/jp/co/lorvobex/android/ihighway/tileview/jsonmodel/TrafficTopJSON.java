/*
 * Parses the traffic summary JSON into an update string, a contents mode, a telop string, an
 * optional banner and per-area traffic counts. Object-valued keys starting with 'area0' become
 * TrafficTopAreaInfo entries, and a 'banner' key becomes the banner. getAreaTrafficNumber looks
 * areas up by number. clear() sets defaults before parsing and again after any failure, so a
 * partial parse is not kept.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 *  [クラス]		=TrafficTopJSON
 *  [機能] 		public class TrafficTopJSON
 **************************************************************************/
public class TrafficTopJSON {

	private static final String AREA_PREFIX = "area0";

	public class TrafficTopBannerInfo{
		
		public String id;
		public String imageUrl;
		public String linkUrl;
		
		public TrafficTopBannerInfo(JSONObject jsonobject){
			// Exceptions are printed, which leaves the failing field and every field after it
			// null.
			try{
				id = (String) IHighwayUtils.isNull(jsonobject.getString("id"));
				imageUrl = (String) IHighwayUtils.isNull(jsonobject.getString("imageUrl"));
				linkUrl = (String) IHighwayUtils.isNull(jsonobject.getString("linkUrl"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public class TrafficTopAreaInfo{

		public String areaName;
		public String trafficNumber;
		
		public TrafficTopAreaInfo(JSONObject jsonobject){
			try{
				areaName = (String) IHighwayUtils.isNull(jsonobject.getString("areaName"));
				trafficNumber = (String) IHighwayUtils.isNull(jsonobject.getString("trafficNumber"));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/* data member */
	public String updated;
	public Integer contentsMode;
	public String telop;
	private Map<String, Object> areas;
	public TrafficTopBannerInfo banner;
	
	/**
	 * メンバを初期状態に戻す
	 */
	private void clear() {
		updated = "";
		contentsMode = 0;
		telop = "";
		areas = new HashMap<String, Object>();
		banner = null;
	}
	
	/**
	 * コンストラクタ
	 * @param jsonobject
	 * @throws JSONException
	 */
	public TrafficTopJSON(JSONObject jsonobject) throws JSONException {
		
		try {
			// Defaults are set first, so areas is never null, even when parsing fails on the first
			// key.
			clear();
			
			updated = (String) IHighwayUtils.isNull(jsonobject.getString("updated"));
			contentsMode = (Integer) IHighwayUtils.isNullInt(jsonobject.getInt("contentsMode"));
			telop = (String) IHighwayUtils.isNull(jsonobject.getString("telop"));
			
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonobject.keys();			
			while (iterator.hasNext()) {
				String key = iterator.next();
				
				// Values that are not objects, such as updated and telop, are skipped in this
				// loop.
				if (jsonobject.get(key) instanceof JSONObject) {
					if (key.startsWith(AREA_PREFIX)) {
						TrafficTopAreaInfo area_info = new TrafficTopAreaInfo((JSONObject)jsonobject.get(key));						
						areas.put(key, area_info);						
					} else if (key.equals("banner")) {
						banner = new TrafficTopBannerInfo((JSONObject)jsonobject.get(key));
					}
				}
			}
		} catch (Exception e) {
			// This resets everything, including areas already added, and the constructor does not
			// rethrow.
			clear();
			e.printStackTrace();
		}
	}
	
	/**
	 * 指定エリアの渋滞件数を取得する
	 * @param area_id エリア番号
	 * @return 渋滞件数 該当エリアがない場合は空文字
	 */
	public String getAreaTrafficNumber(int area_id) {
		String area_key = AREA_PREFIX + area_id;
		TrafficTopAreaInfo traffic_area_info = (TrafficTopAreaInfo)areas.get(area_key);
		
		// An unknown area gives an empty string, while a stored area whose parse failed gives
		// null.
		return (traffic_area_info != null) ? traffic_area_info.trafficNumber : "";
	}
}
