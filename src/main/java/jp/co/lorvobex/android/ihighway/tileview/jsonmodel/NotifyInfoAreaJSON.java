/*
 * Wraps one notice area parsed from JSON: a title plus a list of notice entries, each with mark
 * and link text, their colors and a URL. The constructor builds the whole structure at once and
 * keeps it for getNotifyInfoArea.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 *  [クラス]		=NotifyInfoAreaJSON
 *  [機能] 		お知らせJSONのareaごとの情報を格納するクラス
 **************************************************************************/
public class NotifyInfoAreaJSON {
	
	private NotifyInfoArea notifyInfoArea;
	
	public static class NotifyInfoArea {
		public String title;
		public List<NotifyInfo> info;
		
		/**
		 * Yields an empty area with a blank title and an empty info list.
		 */
		public NotifyInfoArea() {
			title = "";
			info = new ArrayList<NotifyInfo>();
		}
		
		public NotifyInfoArea(JSONObject jsonObject) throws JSONException {
			title = jsonObject.getString("title");
			
			info = new ArrayList<NotifyInfo>();
			// getJSONArray throws if 'info' is missing, so an area cannot be built without it. An
			// empty array yields an empty list.
			if (jsonObject.getJSONArray("info") instanceof JSONArray) {
				JSONArray infoArray = jsonObject.getJSONArray("info");
				
				int infoArrayLength = infoArray.length();
				for (int i = 0; i < infoArrayLength; ++i) {
					JSONObject infoObject = infoArray.getJSONObject(i);
					NotifyInfo notifyInfo = new NotifyInfo(infoObject);
					
					info.add(notifyInfo);
				}
			}
		}
	};
	
	public static class NotifyInfo {
		public String markColor;
		public String markStr;
		public String linkColor;
		public String linkStr;
		public String url;
		
		/**
		 * All five keys are required, and a missing one throws, which fails the whole area that
		 * contains this entry.
		 */
		public NotifyInfo(JSONObject jsonObject) throws JSONException {
			markColor = jsonObject.getString("markColor");
			markStr = jsonObject.getString("markStr");
			linkColor = jsonObject.getString("linkColor");
			linkStr = jsonObject.getString("linkStr");
			url = jsonObject.getString("url");
		}
	}
	
	/**
	 * 取得したJSONオブジェクトから各種エリア情報を設定する
	 * 
	 * @param jsonObject JSONオブジェクト
	 * @throws JSONException
	 */
	public NotifyInfoAreaJSON(JSONObject jsonObject) throws JSONException {
		try {
			this.notifyInfoArea = new NotifyInfoArea(jsonObject);
		} catch (Exception e) {
			// On any failure notifyInfoArea stays null, so getNotifyInfoArea returns null and the
			// declared JSONException never escapes.
			e.printStackTrace();
		}
	}
	
	/**
	 * エリア構造体取得
	 * 
	 * @return 設定エリア情報
	 */
	public NotifyInfoArea getNotifyInfoArea() {
		return this.notifyInfoArea;
	}
}
