/*
 * Holds what one report object's data check works with: the object, its data set, and the mapping
 * and business names the object uses. The DataSetInfo for the data set is built on first request
 * and reused afterwards.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import java.util.Vector;

import com.mirevo.validation.ValidationContext;

import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.resourceLogic.validation.DataSetInfo;
import jet.reportset.JetRptDataSet;

/**
 * What a report object's data is checked with: the object, its data set and the names the object
 * maps (mapping names and business names).
 */
public class JetRptObjectDataMatchValidationContext implements ValidationContext {
	private JetRptObject object;
	private JetRptDataSet dataSet;
	private Vector mappingNames;
	private Vector blNames;
	private DataSetInfo dataSetInfo;

	public JetRptObjectDataMatchValidationContext(JetRptObject object, JetRptDataSet dataSet, Vector mappingNames,
			Vector blNames) {
		this.object = object;
		this.dataSet = dataSet;
		// A null list becomes an empty Vector, so both name getters never return null.
		this.mappingNames = mappingNames == null ? new Vector() : mappingNames;
		this.blNames = blNames == null ? new Vector() : blNames;
	}

	public JetRptObject getJetRptObject() {
		return object;
	}

	public JetRptDataSet getJetRptDataSet() {
		return dataSet;
	}

	public Vector getMappingNameList() {
		return mappingNames;
	}

	public Vector getBlNameList() {
		return blNames;
	}

	public DataSetInfo getDataSetInfo() {
		// Made on the first call and returned on every later one, so the data set's upper-cased
		// names are gathered once per context.
		if (dataSetInfo == null)
			dataSetInfo = new DataSetInfo(dataSet);
		return dataSetInfo;
	}
}
