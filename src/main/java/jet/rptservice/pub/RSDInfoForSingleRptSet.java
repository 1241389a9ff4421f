package jet.rptservice.pub;

import java.util.Hashtable;

import jet.ie.CLSInfo;

/**
 * What result set distribution (RSD) gives one report set: by data set name, the result set the
 * data set takes, how the columns of the result set bind to the mapping names of the data set
 * (pairs {column name, mapping name}; none means by the mapping fields), and the column level
 * security of the data set.
 */
public class RSDInfoForSingleRptSet {

	private Hashtable resultSets = new Hashtable();
	private Hashtable bindInfos = new Hashtable();
	private Hashtable clsInfos = new Hashtable();

	public RSDInfoForSingleRptSet() {
	}

	public void setResultSet(String dataSetName, RSDResultSet resultSet, String[][] bindInfo) {
		// A null result set or bind info removes the entry, since a Hashtable holds no nulls. The
		// two are set separately, so a result set given with null bind info binds by the mapping
		// fields. dataSetName must not be null.
		if (resultSet == null)
			resultSets.remove(dataSetName);
		else
			resultSets.put(dataSetName, resultSet);
		if (bindInfo == null)
			bindInfos.remove(dataSetName);
		else
			bindInfos.put(dataSetName, bindInfo);
	}

	/** @return data set name -> RSDResultSet */
	public Hashtable getResultSet() {
		return resultSets;
	}

	/** @return data set name -> String[][] of {column name, mapping name} */
	public Hashtable getBindInfo() {
		return bindInfos;
	}

	public void setCLSInfo(String dataSetName, CLSInfo info) {
		if (info == null)
			clsInfos.remove(dataSetName);
		else
			clsInfos.put(dataSetName, info);
	}

	/** @return the column level security of the data set, or null for none */
	public CLSInfo getCLSInfo(String dataSetName) {
		// A null name gives null instead of reaching Hashtable.get, which rejects null keys.
		return dataSetName == null ? null : (CLSInfo) clsInfos.get(dataSetName);
	}
}
