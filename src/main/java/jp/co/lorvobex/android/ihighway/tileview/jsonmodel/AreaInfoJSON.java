/*
 * Parses a JSON object whose object-valued entries each map inner keys to area records. Each
 * record becomes an AreaInfoJSONArea holding an area number and its list of near area numbers. The
 * records are collected in a map that is stored in AreaInfoMap under the outer key. Top-level
 * entries that are not objects are skipped.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 *  [クラス]		=AreaInfoJSON
 *  [機能] 		public class AreaInfoJSON
 **************************************************************************/
public class AreaInfoJSON {

	public Map<String, Map> AreaInfoMap = new HashMap<String, Map>();
	public Map<String, AreaInfoJSONArea> AreaInfoTileMap;
	public class AreaInfoJSONArea{

		public int area;
		public List<Integer>near = new ArrayList<Integer>();
		
		public AreaInfoJSONArea(JSONObject jsonobject){
			// A JSONException, such as a missing 'near' array, is swallowed, which leaves area and
			// any near entries read before the failure.
			try{				
				area = (Integer) IHighwayUtils.isNullInt(jsonobject.getInt("area"));
				
				JSONArray jsonarray = jsonobject.getJSONArray("near");
				for(int i = 0; i < jsonarray.length(); i++){
					near.add(jsonarray.getInt(i));
				}
			}catch(JSONException e){
			}	
		}
	}
	
	public AreaInfoJSON(JSONObject jsonobject) throws JSONException{
		try{
			@SuppressWarnings("unchecked")
			Iterator<String> iter = jsonobject.keys();
			while(iter.hasNext()){
				String key = iter.next();

				if(jsonobject.get(key) instanceof JSONObject){

					// A new map is made for each outer entry, so after construction
					// AreaInfoTileMap holds only the last one built, while AreaInfoMap holds all
					// of them.
					AreaInfoTileMap = new HashMap<String, AreaInfoJSONArea>();

					JSONObject areaJSONOb = (JSONObject)jsonobject.get(key);
					
					@SuppressWarnings("unchecked")
					Iterator<String> iterm = areaJSONOb.keys();
				
					while(iterm.hasNext()){
						String keym = iterm.next();
						AreaInfoJSONArea areaJSONAry = new AreaInfoJSONArea((JSONObject)areaJSONOb.get(keym));
						AreaInfoTileMap.put(keym, areaJSONAry);
					}
					AreaInfoMap.put(key, AreaInfoTileMap);
				}
			}	
		}catch(Exception e){
			// A failure such as an inner value that is not an object stops parsing here, and
			// entries already put in AreaInfoMap stay there.
			System.out.println(e);
		}
	}
}
