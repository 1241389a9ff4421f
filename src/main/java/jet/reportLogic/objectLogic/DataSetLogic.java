/*
 * Declares the data-set queries that DataSetLogicImpl answers. Field names resolve to catalog
 * resources in one of two ways. By mapping name, the query's field is tried and then the data
 * source's resource. With a nonzero resource type, the name is resolved as a qualified
 * business-logic name. The resource's SQL type, adjusted by an aggregate function, then picks a
 * default format and alignment for a field. The interface also lists the parameters a data set's
 * query refers to, the names a data set offers and the resources its containers use.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.ireport.IReport;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Logic of the data sets of a report: their resources, parameters and the default formats of
 * their fields.
 */
public interface DataSetLogic {

	JBusinessLogic getBusinessLogic(DataSet dataSet);

	/**
	 * With isBLQualifyName and a nonzero dataResourceType, a measure's aggregate function changes
	 * the type; for example a measure with function "Count" over a text field gets the type
	 * Types.getFuncSqlType gives for Count. A name that is not found yields DataSetLogicImpl's
	 * UNKNOWN_SQL_TYPE.
	 */
	int getDataSqlType(JetUUniverse universe, IReport report, String dataSourceName, String queryName,
			String blName, int dataResourceType, String fieldName, boolean isBLQualifyName);

	int getDataSqlType(JetUUniverse universe, String dataSourceName, String queryName, boolean useBL,
			String fieldName);

	/**
	 * The implementation returns an empty string when the type is unknown.
	 */
	String getDefaultFormat(DataSet dataSet, String fieldName, String aggFunction);

	String getDefaultFormat(JetUResourceEntity entity, String aggFunction);

	/**
	 * The implementation returns "Right" for numeric result types and "Left" for all others,
	 * including unknown.
	 */
	String getDefaultHAlignment(DataSet dataSet, String fieldName, String aggFunction);

	String getDefaultHAlignment(JetUResourceEntity entity, String aggFunction);

	String getDefaultVAlignment(DataSet dataSet, String fieldName, String aggFunction);

	String getDefaultVAlignment(JetUResourceEntity entity, String aggFunction);

	int getFuncSqlType(String aggFunction, int sqlType);

	/**
	 * In the implementation, a code of 0 or less, or one at or past the end of
	 * Aggregation.FUNCTIONS, returns sqlType unchanged.
	 */
	int getFuncSqlType(int function, int sqlType);

	Vector getParameterNamesInDataset(JetRptDataSet dataSet);

	Hashtable getParametersInDataset(JetRptDataSet dataSet, boolean all);

	BLNode getRefDataElement(DataSet dataSet, String fieldName);

	BLNode getRefDataElementByBLQualifyName(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, String blQualifyName);

	JetUResourceEntity getResourceByName(JetRptDataSet dataSet, String name);

	JetUResourceEntity getResourceEntity(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, JetRptFlyFormula formula);

	JetUResourceEntity getResourceEntity(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, String name, boolean isBLQualifyName);

	JetUResourceEntity getResourceEntity(JetUUniverse universe, IReport report, String dataSourceName,
			String queryName, String blName, int dataResourceType, DataElementInfo element);

	Vector getResourceNamesInDataset(JetRptDataSet dataSet);

	/**
	 * The implementation reads Integer keys 4, giving a list of names, and 8, giving a map by
	 * container instance name; it ignores other kinds.
	 */
	Map getUsedResources(JetRptDataSet dataSet, List resourceTypes);

	boolean isFromBl(JetRptObject object);

	void setFieldStyle(DataSet dataSet, String resourceName, JetRptField field);

	void setFieldStyle(JetUResourceEntity entity, String aggFunction, JetRptField field);
}
