/*
 * Parses the top level of the notice JSON into a 'none' string and a 'notify' array. Each item of
 * the array is built with NotifyInfoAreaJSON.NotifyInfoArea, so it needs the same required keys as
 * that class.
 */
package jp.co.lorvobex.android.ihighway.tileview.jsonmodel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************
 *  [クラス]		=NotifyInfoTopJSON
 *  [機能] 		お知らせJSONのエリア外の情報を貯めるクラス
 **************************************************************************/
public class NotifyInfoTopJSON {
	
	private NotifyInfoTop notifyInfoTop;
	
	public static class NotifyInfoTop {
		public String none;
		public List<NotifyInfoAreaJSON.NotifyInfoArea> notify;
		
		public NotifyInfoTop(JSONObject jsonObject) throws JSONException {
			// 'none' is required, and a missing key throws before the notify list is read.
			none = jsonObject.getString("none");
			
			notify = new ArrayList<NotifyInfoAreaJSON.NotifyInfoArea>();
			if (jsonObject.getJSONArray("notify") instanceof JSONArray) {
				JSONArray notifyArray = jsonObject.getJSONArray("notify");
				
				int notifyArrayLength = notifyArray.length();
				for (int i = 0; i < notifyArrayLength; ++i) {
					JSONObject notifyObject = notifyArray.getJSONObject(i);
					// One malformed item throws out of this constructor, which discards the
					// entries already gathered.
					NotifyInfoAreaJSON.NotifyInfoArea notifyArea = new NotifyInfoAreaJSON.NotifyInfoArea(notifyObject);
					
					notify.add(notifyArea);
				}
			}
		}
	}
	
	/**
	 * 取得したJSONオブジェクトからお知らせTop情報を設定する
	 * 
	 * @param jsonObject JSONオブジェクト
	 * @throws JSONException
	 */
	public NotifyInfoTopJSON(JSONObject jsonObject) throws JSONException {
		try {
			this.notifyInfoTop = new NotifyInfoTop(jsonObject);
		} catch (Exception e) {
			// Any failure leaves notifyInfoTop null, and getNotifyInfoTop returns that null to the
			// caller.
			e.printStackTrace();
		}
	}
	
	/**
	 * お知らせTop情報構造体取得
	 * 
	 * @return 設定お知らせTop情報
	 */
	public NotifyInfoTop getNotifyInfoTop() {
		return this.notifyInfoTop;
	}
}
