/*
 * Declares the operations callers run on report sets, the reports inside them and their data sets:
 * creating, adding and removing each, listing data containers and parameters, importing reports
 * from one report set into another, and checking a whole report set. Only signatures are given
 * here, so any required call order or shared state rests with the implementing class. Results come
 * back as raw Vector, List, Hashtable or Map, so callers cast the elements they read.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.dataengine.api.expression.IExpression;
import jet.reportset.JCannotFoundDatasourceException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;

/**
 * Logic of report sets: reports, data sets, parameters and their validation against the catalog.
 */
public interface ReportSetLogic {

	/**
	 * Two factories build a report set from a JetUUniverse; createBlankReportSet, at the end of
	 * the interface, takes no argument at all.
	 */
	JetRptReportSet createReportSet(JetUUniverse universe);

	JetRptReportSet createSelfContainReportSet(JetUUniverse universe);

	JetRptReport addReport(JetRptReportSet reportset, JetRptReport report);

	JetRptReport createReport();

	JetRptReport removeReport(JetRptReportSet reportset, JetRptReport report);

	JetRptReportSet removeReportSet(JetRptReportSet reportset);

	JetRptDataSet addDataSet(JetRptReportSet reportset, JetRptDataSet dataSet);

	/**
	 * Each of createQueryDataSet and createOnDemandDataSet has a second overload that adds a
	 * trailing int dataResourceType; createHDSDataSet takes no blName, and createModelingDataSet
	 * takes only the universe and a modeling name.
	 */
	JetRptDataSet createQueryDataSet(String universe, String datasource, String queryName, String blName);

	JetRptDataSet createQueryDataSet(String universe, String datasource, String queryName, String blName, int dataResourceType);

	JetRptDataSet createModelingDataSet(String universe, String modelingName);

	JetRptDataSet createHDSDataSet(String universe, String datasource, String queryName);

	JetRptDataSet createOnDemandDataSet(String universe, String datasource, String queryName, String blName);

	JetRptDataSet createOnDemandDataSet(String universe, String datasource, String queryName, String blName, int dataResourceType);

	JetRptDataSet removeDataSet(JetRptDataSet dataSet);

	IExpression getIExpression(JetRptDataSet dataSet);

	/**
	 * Four overloads share this name and each returns a raw Vector; the others add a boolean
	 * withSubDataSection, a second Vector named additional, or a Vector classList with a boolean
	 * inherit.
	 */
	Vector getDataContainers(JetRptReport report);

	Vector getDataContainers(JetRptReport report, boolean withSubDataSection);

	Vector getDataContainers(JetRptReport report, Vector additional);

	Vector getDataContainers(JetRptReport report, Vector classList, boolean inherit);

	List getMappingNames(List reportList);

	List getSortParameters(List reportList);

	JetRptReportSet shrinkReportSet(JetRptReportSet rs, Vector vReportName);

	/**
	 * The second overload adds a boolean includeCascadingParams; both return a raw Hashtable.
	 */
	Hashtable getUsedParameters(JetRptReportSet rs);

	Hashtable getUsedParameters(JetRptReportSet rs, boolean includeCascadingParams);

	List getParameters(JetRptReportSet rs, List reports );

	List getSortParameters(JetRptReportSet rs, List reports, boolean includeCascadingParam);

	List getSortParameters(JetRptReportSet rs, List reports);

	/**
	 * validationCheck is the only method in this interface that declares checked exceptions, so a
	 * caller must catch or pass on InvalidEntityException, CannotFindQuery and
	 * JCannotFoundDatasourceException.
	 */
	void validationCheck(JetRptReportSet rptSet) throws InvalidEntityException, CannotFindQuery, JCannotFoundDatasourceException;

	/**
	 * The first two overloads take report names as a String array and return a List; the third
	 * takes a single JetRptReport and returns nothing. The last two also take the Map
	 * burstingDSConflictResolution.
	 */
	List importReports(JetRptReportSet sourceRS, String[] startNames, JetRptReportSet targetRS, int insertPostion);

	List importReports(JetRptReportSet sourceRS, String[] startNames, JetRptReportSet targetRS, int insertPostion, Map burstingDSConflictResolution);

	void importReports(JetRptReportSet sourceRS, JetRptReport rpt, JetRptReportSet targetRS, int insertPostion, Map burstingDSConflictResolution);

	Map getNLSConflictContents(JetRptReportSet sourceRS, String[] names, JetRptReportSet targetRS, boolean isAllLocales);

	void overwriteConflictNLS(JetRptReportSet sourceRS, Map overwriteList);

	List getBurstingReports(JetRptReportSet reportSet);

	Hashtable getUnmatchedChartBindDataContainerList(JetRptReportSet reportSet);

	boolean isPortletReportSet(JetRptReportSet reportSet);

	boolean canInsertNewReport(JetRptReportSet reportSet);

	boolean canInsertReport(JetRptReportSet reportSet, JetRptReport report);

	void setImageEmbeded(JetRptReportSet oDoc, String imagePath);

	JetRptReportSet createBlankReportSet();
}

