/*
 * Builds, from an area code and one SA/PA entry of the parsed JSON, a record of the facility and
 * road names plus one object per travel direction that the entry reports, each with its own URL
 * and direction name.
 */
package jp.co.lorvobex.android.ihighway.model;

import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.SapaInfoJSON;
import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayLog;

public class SapaRestrictionInfo {

	private static final String TAG = "SapaRestrictionInfo";

	public String areaCode;
	public String sapaName;
	public String roadName;
	public Direction up;
	public Direction down;

	public SapaRestrictionInfo(String areaCode, SapaInfoJSON.SapaInfoArea sapaInfoArea) {
		// On a null argument it only logs, leaving every field null.
		if (areaCode == null || sapaInfoArea == null) {
			IHighwayLog.e(TAG, "Parameter Error! area:" + areaCode + " sapaInfoArea:" + sapaInfoArea);
		} else {
			this.areaCode = areaCode;
			this.sapaName = sapaInfoArea.sapaName;
			this.roadName = sapaInfoArea.roadName;
			if(sapaInfoArea.existsUpDirection()) {
				// Up and down share the area's single coordinate object; a direction the entry
				// lacks stays null, so callers must check before use.
				this.up = new Direction(sapaInfoArea.upUrl, sapaInfoArea.upDirName,
						sapaInfoArea.coordinate);
			}
			if(sapaInfoArea.existsDownDirection()) {
				this.down = new Direction(sapaInfoArea.downUrl, sapaInfoArea.downDirName,
						sapaInfoArea.coordinate);
			}
		}
	}

	public class Direction {
		public String url;
		public String dirName;
		public TrafficInfoJSON.CoordinateInfo coordinate;

		public Direction(String url, String dirName, TrafficInfoJSON.CoordinateInfo coordinate) {
			this.url = url;
			this.dirName = dirName;
			this.coordinate = coordinate;
		}
	}
}
