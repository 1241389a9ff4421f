/*
 * Declares the operations that report logic calls on data containers through
 * ObjectLogicFactory.getDataContainerLogic(); it holds no behaviour itself. DataSetLogicImpl, the
 * shown caller, uses it in one sequence. It finds the container of an arbitrary report object with
 * getDataContainer, asks which data set that container uses with getUsedDataSet, skips containers
 * for which isInheritDataSet is true, and collects field names with getUsedMappingNames. Filters
 * come in two forms, the engine's IExpression and the saved JetFilterExpression. Each form has
 * get, set and clear operations for the plain, browser and drill variants.
 */
package jet.reportLogic.objectLogic;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSortContainer;
import jet.report.filter.JetFilterExpression;
import jet.reportset.DataSet;
import jet.util.IntVector;

/**
 * Logic of the objects that are bound to a data set: their query, filters, sorts and resources.
 */
public interface DataContainerLogic {

	String getUsedQueryName(JetRptDataContainer dc);

	/**
	 * DataSetLogicImpl.isFromBl calls this with requireSection false for any object that is not
	 * itself a data container, and treats a null result as "no data set", which gives false.
	 */
	JetRptDataContainer getDataContainer(JetObject ch, boolean requireSection);

	/**
	 * getUsedResources compares the result by reference (!=) with the data set it was given, so an
	 * equal but distinct DataSet object is not counted; isFromBl treats null as not from a
	 * business logic.
	 */
	DataSet getUsedDataSet(JetRptDataContainer jdc);

	String getUsedDatasourceName(JetRptDataContainer jdc);

	String getUsedCatalogName(JetRptDataContainer jdc);

	/**
	 * Only this plain getter declares ConditionException, the same checked exception
	 * JetFilterExpressionFactory.createFromIExression throws; the browser and drill getters
	 * declare none.
	 */
	IExpression getIExpression(JetRptDataContainer jdc) throws ConditionException;

	IExpression clearIExpression(JetRptDataContainer jdc);

	IExpression setIExpression(JetRptDataContainer jdc, IExpression ie);

	/**
	 * getUsedResources calls this with excludeSection false and stores the returned list under the
	 * container's instance name, then merges its entries without duplicates; a null list is
	 * tolerated there.
	 */
	List getUsedMappingNames(JetRptDataContainer dc, boolean excludeSection);

	Map getUsedResouceNames(JetRptDataContainer dc, boolean inSection);

	List getUsedMappingNames(JetRptDataContainer dc, boolean excludeSection, IntVector usedTypes);

	List getUsedMappingNames(JetRptDataContainer dc, boolean excludeSection, boolean excludeCascadingNonParameters);

	List getUsedMappingNames(JetRptDataContainer dc, boolean excludeSection, boolean excludeCascadingNonParameters, boolean containingSummary);

	List getResourceNamesForRLFilter(JetRptDataContainer dc, boolean containingSummary);

	List getResourceNamesForRLFilter(JetRptDataContainer dc, boolean excludeSection, boolean containingSummary);

	List getUsedDBMappingNames(JetRptDataContainer dc, boolean excludeSection, boolean recursive);

	List getUsedFormulaMappingNames(JetRptDataContainer dc, boolean excludeSection, boolean recursive);

	List getUsedFormulaMappingNames(JetRptDataContainer dc, boolean excludeSection, boolean recursive, boolean includeSum);

	Hashtable getUsedParameterMappingNames(JetRptDataContainer dc, boolean excludeSection, boolean recursive);

	List getPosterityDataContainer(JetRptDataContainer dc, boolean recursiveForDataSet);

	/**
	 * A container for which this returns true is skipped entirely by getUsedResources, even if
	 * getUsedDataSet would return the data set being searched.
	 */
	boolean isInheritDataSet(JetRptDataContainer dc);

	Object[] formatDataContainerLink(JetRptDataContainer dc, List subLinkList, List paramLinkList, List subRetrunList);

	JetRptDataContainer getDataContainerLinkTarget(JetRptDataContainer dc);

	List getUsedMappingNamesInIExpression(JetRptDataContainer jdc);

	/**
	 * The browser variants are keyed by browserUsedType, so one container can hold a separate
	 * filter for each int value passed here.
	 */
	IExpression setBrowserIExpression(JetRptDataContainer jdc, IExpression ie, int browserUsedType);

	IExpression clearBrowserIExpression(JetRptDataContainer jdc, int browserUsedType);

	IExpression getBrowserIExpression(JetRptDataContainer jdc, int browserUsedType);

	IExpression setDrillIExpression(JetRptDataContainer jdc, IExpression ie);

	IExpression clearDrillIExpression(JetRptDataContainer jdc);

	IExpression getDrillIExpression(JetRptDataContainer jdc);

	List getUsedMappingNamesInBrowserIExpression(JetRptDataContainer jdc);

	List getUsedMappingNamesInDrillIExpression(JetRptDataContainer jdc);

	JetFilterExpression getJetFilterExpression(JetRptDataContainer jdc);

	JetFilterExpression clearJetFilterExpression(JetRptDataContainer jdc);

	/**
	 * The setter names differ between variants (setJetFilterExpresstion here,
	 * setBrowserJetFilterExpression and setDrillJetFilterExpression below), so overrides and
	 * callers must use the exact spelling.
	 */
	JetFilterExpression setJetFilterExpresstion(JetRptDataContainer jdc, JetFilterExpression jfe);

	JetFilterExpression getBrowserJetFilterExpression( JetRptDataContainer jdc, int browserUsedType);

	JetFilterExpression clearBrowserJetFilterExpression( JetRptDataContainer jdc, int browserUsedType);

	JetFilterExpression setBrowserJetFilterExpression( JetRptDataContainer jdc, JetFilterExpression jfe, int browserUsedType);

	JetFilterExpression clearDrillJetFilterExpression( JetRptDataContainer jdc);

	JetFilterExpression setDrillJetFilterExpression( JetRptDataContainer jdc, JetFilterExpression jfe);

	JetFilterExpression getDrillJetFilterExpression( JetRptDataContainer jdc);

	int getDataContainerType(JetRptDataContainer dc);

	int getDataControlType(JetRptObject obj, String propertyName);

	int getDataControlType(JetRptObject obj, int propertyID);

	boolean isBlankDataContainer(JetRptDataContainer dc);

	boolean isParallel(JetRptDataContainer dc);

	List getUsedMappingNamesInSortContainer(JetRptDataContainer dc);

	JetRptSortContainer getSortContainer(JetRptDataContainer dc);

	boolean isDataContainerComponent(Object ho);

	JetRptDataContainer getBindDataContainer(JetObject jo);

	boolean isBindDataContainer(JetRptObject jdc);

	List getChildBindableDataContainer(JetRptDataContainer dc);

	/**
	 * UnsupportedOperationException is unchecked, so callers are not forced to catch it; the
	 * declaration signals that an implementation may refuse the call.
	 */
	List getAvailableRscListForConditionFM(JetRptField field, boolean inclSum) throws UnsupportedOperationException;

	boolean hasPageLevelSecurity(JetRptDataContainer dc);

	int boundedSpecialDataset(JetRptDataContainer jdc);

	void removeboundedSpecialDataSet(JetRptDataContainer dc);

	void removeResourceAttrs(JetRptDataContainer dc);

	boolean addResourceAttrsBack(JetRptDataContainer dc);

	void removeAllActionInMtoAItemFromActionContainer(JetRptDataContainer dc);

	void appendAllActionInMtoAItemToActionContainer(JetRptDataContainer dc);

	void resetMessageToActionItems(JetRptDataContainer dc, List newItems);

	JetRptSortContainer setSortContainer(JetRptDataContainer dc, JetRptSortContainer sortContainer);

	JetRptSortContainer removeSortContainer(JetRptDataContainer dc);
}

