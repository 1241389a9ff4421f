package jet.dataengine8.query;

import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDemandQuery;

/**
 * A query built on demand from the columns asked for, joined along a join list of the catalog.
 */
public class DemandQuery extends ARawDataQuery implements JDemandQuery {

	private DataDescription dataDescription;

	/**
	 * Starts empty; setJoinList stores the array given as is, null included.
	 */
	private String[] joinList = new String[0];

	public DataDescription getDataDescription() {
		return dataDescription;
	}

	public void setDataDescription(DataDescription description) {
		this.dataDescription = description;
	}

	public String[] getJoinList() {
		return joinList;
	}

	public void setJoinList(String[] joinList) {
		this.joinList = joinList;
	}
}
