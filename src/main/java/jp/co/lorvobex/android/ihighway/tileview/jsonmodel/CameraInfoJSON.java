/*
 * Parses camera data keyed by area. Each object-valued top-level entry holds 'road' and 'sapa'
 * arrays of camera records, which become lists of CameraInfo. Those lists are stored in a per-area
 * map under the same two names, and that map goes into cameraInfoMap under the area key.
 * getCameraInfo later finds an area by number by building the same key from the 'area0' prefix.
 * Parsing errors are printed and end the loop, so callers must handle null for areas that were
 * never stored.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 *  [クラス]		=CameraInfoJSON
 *  [機能] 		カメラ情報JSONクラス
 **************************************************************************/
public class CameraInfoJSON {

	/**
	 * The area number is appended to this prefix, so 3 gives 'area03' and 12 gives 'area012'.
	 */
	private static final String AREA_PREFIX = "area0";

	public class CameraInfo {
		/* data constant */
		public static final int COORDINATE_OFFSET = 8;

		/* data member */
		public String id = "";
		public String roadId = "";
		public String roadName = "";
		public String title = "";
		public int pointX = 0;	
		public int pointY = 0;
		public String directionUp = "";
		public String directionDown = "";
		public String place = "";
		public String congestion = "";

		/**
		 * Every field except congestion is required, and a missing one throws JSONException out of
		 * this constructor, which ends the enclosing area loop.
		 */
		public CameraInfo(JSONObject json_obj) throws JSONException {
			id = json_obj.getString("id");
			roadId = json_obj.getString("roadID");
			roadName = json_obj.getString("roadName");
			title = json_obj.getString("title");
			pointX = json_obj.getInt("pointX");
			pointY = json_obj.getInt("pointY");
			directionUp = json_obj.getString("directionUp");
			directionDown = json_obj.getString("directionDown");
			place = json_obj.getString("place");
			
			/* 渋滞追従カメラ状態は存在する場合のみ取得する */
			if (json_obj.has("congestion")) {
				congestion = json_obj.getString("congestion");
			}
		}

		@Override
		public String toString() {
			String format = "(%s, %s, %s, %s, %d, %d, %s, %s, %s, %s)";
			return String.format(format, id, roadId, roadName, title,
					Integer.valueOf(pointX), Integer.valueOf(pointY),
					directionUp, directionDown, place, congestion);
		}
	}

	private static final String ROAD = "road";
	private static final String SAPA = "sapa";

	/* data member */
	private Map<String, Object> cameraInfoMap = new HashMap<String, Object>();

	/**
	 * コンストラクタ
	 * @param jsonObject
	 * @throws JSONException
	 */
	@SuppressWarnings("rawtypes")
	public CameraInfoJSON(JSONObject jsonObject) throws JSONException {
		try {
			@SuppressWarnings("unchecked")
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				
				if (jsonObject.get(key) instanceof JSONObject) {
					JSONObject areaObject = jsonObject.getJSONObject(key);

					Map hash_area_info = new HashMap<String, Object>();
					List<CameraInfo> camera_infos = new ArrayList<CameraInfo>();

					//・road要素の作成
					if (areaObject.getJSONArray(ROAD) instanceof JSONArray) {
						// getJSONArray throws when 'road' is absent or is not an array, so that
						// case jumps to the outer catch instead of skipping this block.
						JSONArray road_array = areaObject.getJSONArray(ROAD);

						int array_size = road_array.length();
						for(int count = 0; count < array_size; ++count) {
							JSONObject road_object = road_array.getJSONObject(count);
							camera_infos.add(new CameraInfo(road_object));
						}
					}

					// sapa
					List<CameraInfo> sapa_infos = new ArrayList<CameraInfo>();
					if (areaObject.getJSONArray(SAPA) instanceof JSONArray) {
						JSONArray sapa_array = areaObject.getJSONArray(SAPA);
						int array_size = sapa_array.length();
						for(int count = 0; count < array_size; ++count) {
							JSONObject sapa_object = sapa_array.getJSONObject(count);
							sapa_infos.add(new CameraInfo(sapa_object));
						}
					}

					// Each stored area map always has both keys, with empty lists when the arrays
					// are empty.
					hash_area_info.put(ROAD,  camera_infos);
					hash_area_info.put(SAPA,  sapa_infos);

					cameraInfoMap.put(key,  hash_area_info);
				}
			}

		} catch (Exception e) {
			// The catch wraps the whole loop, so one bad area ends parsing and only areas stored
			// before it remain. The constructor itself does not let the declared JSONException
			// escape.
			e.printStackTrace();
		}
	}

	/**
	 * カメラ情報の指定areaidからの取得
	 * @param area_id エリア番号
	 * @return カメラ情報構造体 取得失敗時にはnullを返す
	 */
	@SuppressWarnings("unchecked")
	public Map<String, List<CameraInfo>> getCameraInfo(int area_id) {
		Map<String, List<CameraInfo>> camera_map = null;

		try {
			String area_key = AREA_PREFIX + area_id;
			// This is null when no area was stored under that key, and the unchecked cast relies
			// on the constructor having stored maps of lists.
			camera_map = (Map<String, List<CameraInfo>>)cameraInfoMap.get(area_key);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return camera_map;
	}
}
