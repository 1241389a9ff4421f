package jet.reportLogic.objectLogic.resourceLogic.validation;

import java.util.Vector;

import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;

/**
 * The names a data set offers, upper-cased, to check mapped names against: its resources, and for
 * a data set on a business view (not on a query) the same names as business names.
 */
public class DataSetInfo {
	private JetRptDataSet dataSet;
	private Vector resourceNames;

	public DataSetInfo(JetRptDataSet dataSet) {
		this.dataSet = dataSet;
	}

	/** True for a data set on a query, whose fields are checked by mapping name. */
	public boolean isQueryInfo() {
		return dataSet.getDataResourceType() == 0;
	}

	public Vector getAllResourceNames() {
		// The names are built on the first call only. Later changes to the data set are not seen
		// by this info.
		if (resourceNames == null) {
			resourceNames = new Vector();
			Vector names = ObjectLogicFactory.getDataSetLogic().getResourceNamesInDataset(dataSet);
			for (int i = 0; names != null && i < names.size(); i++)
				resourceNames.addElement(names.elementAt(i).toString().trim().toUpperCase());
		}
		return resourceNames;
	}

	public Vector getAllBlNames() {
		// This is the same cached list as the resource names.
		return getAllResourceNames();
	}
}
