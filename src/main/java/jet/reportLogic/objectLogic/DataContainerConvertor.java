package jet.reportLogic.objectLogic;

import java.util.Vector;

import jet.reportset.DataSet;
import jet.reportset.JetRptReportSet;

/**
 * Looks, before a report set runs interactively, for the data sets bound to a cube view, whose data
 * containers would be turned to hierarchical data (HDS): a data set that is not an HDS and whose
 * resource is neither a query nor a business view. The data sets of this model have no HDS form to
 * turn to, so the ones found are returned and the report set is left as it is.
 */
public class DataContainerConvertor {
	private static DataContainerConvertor instance = new DataContainerConvertor();

	private DataContainerConvertor() {
	}

	public static DataContainerConvertor getConvertInstant() {
		return instance;
	}

	/**
	 * The data sets of the report set bound to a cube.
	 */
	public Vector doConvertDataContainerInReportSet(JetRptReportSet rptSet) {
		Vector cubeDataSets = new Vector();
		// A null report set, or one without data sets, gives an empty vector rather than null.
		DataSet[] dataSets = rptSet == null ? null : rptSet.getAllDataSet();
		for (int i = 0; dataSets != null && i < dataSets.length; i++) {
			DataSet ds = dataSets[i];
			// Null entries are skipped. HDS, query and business view data sets are left out, so
			// only the cube-bound ones are collected; none is changed.
			if (ds != null && !ds.isHDS() && ds.getDataResourceType() != DataSet.RESOURCE_QUERY
					&& ds.getDataResourceType() != DataSet.RESOURCE_BUSINESS_VIEW)
				cubeDataSets.addElement(ds);
		}
		return cubeDataSets;
	}
}
