/*
 * Parses SA/PA data in which each array-valued top-level entry, keyed by area, lists service and
 * parking area records. Each record becomes a SapaInfoArea. Its up and down directions are kept
 * only when both the URL and the name are present. Its coordinate is built only when start and end
 * positions exist and at least one direction is kept. getSapaList returns an area's list by
 * number, using the 'area0' prefix to build the key.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 *  [クラス]		=SapaInfoJSON
 *  [機能] 		public class SapaInfoJSON
 **************************************************************************/
public class SapaInfoJSON {
	
	/**
	 * Area 5 becomes the key 'area05'.
	 */
	private static final String AREA_PREFIX = "area0";

	public class SapaInfoArea {
		public String sapaName;
		public String roadName;
		public TrafficInfoJSON.CoordinateInfo coordinate;
		public String upUrl;
		public String upDirName;
		public String downUrl;
		public String downDirName;

		/**
		 * 
		 * @param jsonObject
		 */
		public SapaInfoArea(JSONObject jsonObject) {
			// Errors are printed and swallowed, so a record can be stored with only some fields
			// set, for example names but no coordinate.
			try{
				sapaName = jsonObject.getString("sapaName");
				roadName = jsonObject.getString("roadName");
				
				if (jsonObject.has("startX")
					&& jsonObject.has("startY")
					&& jsonObject.has("endX")
					&& jsonObject.has("endY")) {
					
					//座標情報の設定
					//・上り方向はURLと方向名称がともに存在する場合のみ設定
					if (jsonObject.has("upUrl") && jsonObject.has("upDirName")) {
						upUrl = jsonObject.getString("upUrl");
						upDirName = jsonObject.getString("upDirName");
					}
					//・下り方向はURLと方向名称がともに存在する場合のみ設定
					if (jsonObject.has("downUrl") && jsonObject.has("downDirName")) {
						downUrl = jsonObject.getString("downUrl");
						downDirName = jsonObject.getString("downDirName");
					}
					
					//座標情報を取得できるか
					if (existsUpDirection() || existsDownDirection()) {
						// This line runs only when at least one direction has both a URL and a
						// name; otherwise coordinate stays null.
						coordinate = new TrafficInfoJSON.CoordinateInfo(jsonObject);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * 上り方向の情報が存在しているか
		 * 
		 * @return 上り方向が存在しているか
		 */
		public boolean existsUpDirection() {
			return existsDirection(upUrl, upDirName);
		}
		
		/**
		 * 下り方向の情報が存在しているか
		 * 
		 * @return 下り方向が存在しているか
		 */
		public boolean existsDownDirection() {
			return existsDirection(downUrl, downDirName);
		}
		
		/**
		 * 方向の情報が存在しているか
		 * 
		 * @param urlString URL情報
		 * @param dirNameString 方向名称
		 * @return 存在しているかのフラグ
		 */
		public boolean existsDirection(String urlString, String dirNameString) {
			// A direction counts only when both parts are non-null, so an empty string still
			// counts as present.
			return ((urlString != null) && (dirNameString != null));
		}
	}

	/* data member */
	public Map<String, Object> sapaInfoMap = new HashMap<String, Object>();
	
	/**
	 * コンストラクタ
	 * @param jsonObject
	 * @throws JSONException
	 */
	@SuppressWarnings("rawtypes")
	public SapaInfoJSON(JSONObject jsonObject) throws JSONException {
		try{
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				
				// Non-array entries are ignored, so the map holds only keys whose values are
				// arrays.
				if (jsonObject.get(key) instanceof JSONArray) {
					JSONArray sapaArray = jsonObject.getJSONArray(key);
					
					ArrayList sapa_infos = new ArrayList<SapaInfoArea>();
					for(int count = 0; count < sapaArray.length(); ++count) {
						JSONObject sapa_object = sapaArray.getJSONObject(count);
						sapa_infos.add(new SapaInfoArea(sapa_object));
					}

					sapaInfoMap.put(key,  sapa_infos);
				}
			}
		} catch(Exception e){
			// Failures outside the records, such as an array item that is not an object, end the
			// loop here, and areas stored earlier are kept.
			e.printStackTrace();
		}
	}
	
	/**
	 * SA/PA情報リストの指定areaidからの取得
	 * @param area_id エリア番号
	 * @return SA/PA情報リスト 取得失敗時にはnullを返す
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<SapaInfoArea> getSapaList(int area_id) {
		ArrayList<SapaInfoArea> sapa_list = null;

		try {
			String area_key = AREA_PREFIX + area_id;
			// This is null when the key was never stored.
			sapa_list = (ArrayList<SapaInfoArea>)sapaInfoMap.get(area_key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sapa_list;
	}
}
