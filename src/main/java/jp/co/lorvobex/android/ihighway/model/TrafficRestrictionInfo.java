/*
 * Holder tying an area code and restriction kind to a road and its info entry; toString renders
 * them as one debug line and expects restriction, road and info all to be set.
 */
package jp.co.lorvobex.android.ihighway.model;

import jp.co.lorvobex.android.ihighway.tileview.jsonmodel.TrafficInfoJSON;
import jp.co.lorvobex.android.ihighway.util.IHighwayUtils;

public class TrafficRestrictionInfo {

	public String areaCode;
	public IHighwayUtils.Restriction restriction;
	public TrafficInfoJSON.Road road;
	public TrafficInfoJSON.Info info;

	public TrafficRestrictionInfo(String areaCode, IHighwayUtils.Restriction restriction,
			TrafficInfoJSON.Road road, TrafficInfoJSON.Info info) {
		this.areaCode = areaCode;
		this.restriction = restriction;
		this.road = road;
		this.info = info;
	}

	@Override
	public String toString() {
		return "***" + restriction.getName() + "*** " + road.getRoadName() + " / " + info.title + " >>> " + info.reason;
	}
}
