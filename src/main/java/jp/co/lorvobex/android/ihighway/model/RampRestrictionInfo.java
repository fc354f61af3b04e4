/*
 * Plain holder tying an area code and a restriction kind to the road name and interchange entry
 * they apply to; the constructor stores each argument as given, without checks.
 */
package jp.co.lorvobex.android.ihighway.model;

import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class RampRestrictionInfo {

	public String areaCode;
	public IHighwayUtils.Restriction restriction;
	public String roadName;
	public TrafficInfoJSON.Ic ic;

	public RampRestrictionInfo(String areaCode, IHighwayUtils.Restriction restriction,
			String roadName, TrafficInfoJSON.Ic ic) {
		this.areaCode = areaCode;
		this.restriction = restriction;
		this.roadName = roadName;
		this.ic = ic;
	}
}
