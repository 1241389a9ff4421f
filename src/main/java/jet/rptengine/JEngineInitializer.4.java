package jet.rptengine;

import com.mirevo.util.JRLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetProperty;
import jet.datastream.RecordLocation;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.dhtmlView.JetRptBLNameNode;
import jet.report.dhtmlView.JetRptCategoryNode;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.MDimensionDesc;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

public class JEngineInitializer implements EngineInitializer, RecordLocation {
    boolean flag = false;
    private JetUJdbcSupportInfo jdbcSupportInfo;

    private String logPrefix = "JEngineInitializer: ";
    private List elementList = null;

    /**
     * Collects the dimensions and measures of a crosstab and stores them as the
     * cube view info of the container.
     */
    private void collectCubeInfo(JetRptCTCrossTab xtab, ContainerInfo contrObj, JetRptDataSet dataSet) {
		DimensionNameManager dimNameManager = getReportViewCenter().getDimensionNameManager(dataSet.getName());
		Vector elements = xtab.getChildren();
		List dimensions = new ArrayList(), mdimensions = new ArrayList(),
						cubeDimensions = new ArrayList();
		HashMap tempMap = new HashMap();
		// Special field indexes are gathered before the loop, so an aggregate is checked against
		// all of them wherever it sits among the elements.
		collectSpecialFieldIndexes(elements, tempMap);
		int size = elements.size();
		for (int i = 0; i < size; i++) {
			Object contrElem = elements.elementAt(i);
			if (contrElem instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField crossAggHdDBField = (JetRptCTHdDBField)contrElem;
				int hdLevel = crossAggHdDBField.depth.get();
				String columnName = crossAggHdDBField.columnName.get();
				// BL property that uses the column name
				JetProperty useColumnNameBLProperty = ReportTools.getBLPropertyUseColumnName(crossAggHdDBField, "ColumnName");
				JRLog.trace(6, "collectCubeInfo(..)--ReportTools.getBLPropertyUseColumnName(..): hdDBField: " + crossAggHdDBField + "  return JetProperty: " + useColumnNameBLProperty);
				// The raw column name is replaced only when the BL property is in use and resolves
				// to a DataElementInfo.
				if (useColumnNameBLProperty != null && ReportTools.useProperty(useColumnNameBLProperty)) {
					Object usrObj = getResourceEntity(contrObj, useColumnNameBLProperty.toString(), true);
					if (usrObj instanceof DataElementInfo) {
						columnName = ((DataElementInfo)usrObj).getRefMappingName();
					}
				}
				int orderType = crossAggHdDBField.sortOrder.get();
				// The candidate name takes the current counter value, but the counter only
				// advances when this description is registered below, so names run dim0, dim1, …
				// in order of first registration.
				String strDimension = "dim" + dimNameManager.getCurDimIndex();
				DimensionDesc dimensionDesc = new DimensionDesc(strDimension, columnName, orderType, hdLevel);
				String dimName = null;
				// A description already in the manager reuses its registered name, and the
				// candidate name is discarded.
				if (dimNameManager.containsKey(dimensionDesc)) dimName = dimNameManager.getDimName(dimensionDesc);

				// X-header fields go to the cube dimensions and all other header fields to the
				// plain dimensions, but both draw names from the same counter.
				if (crossAggHdDBField.isXheader.get()) {
	                if (dimName != null)  cubeDimensions.add(new DimensionDesc(dimName, columnName, orderType, hdLevel));
	                else {
	                	cubeDimensions.add(dimensionDesc);
						dimNameManager.addDimIndex();
						dimNameManager.put(dimensionDesc, strDimension);
	                }
				}
				else if (dimName != null) dimensions.add(new DimensionDesc(dimName, columnName, orderType, hdLevel));
				else {
					dimensions.add(dimensionDesc);
					dimNameManager.addDimIndex();
					dimNameManager.put(dimensionDesc, strDimension);
				}
			}
			else if (contrElem instanceof JetRptCTAggInfo && !ObjectLogicFactory.getCrosstabLogic().isBlankMeasure(xtab)) {
				JetRptCTAggInfo crossAggInfo = (JetRptCTAggInfo)contrElem;

				// An aggregate whose index matches a special field is skipped entirely and
				// consumes no measure name.
				if (!tempMap.containsKey(new Integer(crossAggInfo.index.intValue()))){
					String strMDimension = "measure" + dimNameManager.getCurMdimIndex();
					String columnName = crossAggInfo.getRelativeField();
					String aggFun = crossAggInfo.aggFunc.get();
					int mdIndex = crossAggInfo.index.get();

					JetProperty useColumnNameBLProperty = ReportTools.getBLPropertyUseColumnName(crossAggInfo, "RelativeField");
					if (useColumnNameBLProperty != null && ReportTools.useProperty(useColumnNameBLProperty)) {
						Object usrObj = getResourceEntity(contrObj, useColumnNameBLProperty.toString(), true);
						if (usrObj instanceof DataElementInfo) {
							columnName = ((DataElementInfo)usrObj).getRefMappingName();
						}
						// This check is independent of the one above, so one entity can change the
						// column name, the function, or both.
						if (usrObj instanceof MeasureInfo) {
							aggFun = ((MeasureInfo)usrObj).getAggFunction();
						}
					}

					// aggFun must be a key of FunTypeMap; otherwise the lookup yields null and
					// intValue() throws NullPointerException.
					int funType = ((Integer)MDimensionDesc.FunTypeMap.get(aggFun)).intValue();
					int argType = 0;
					String columnName4Dim = columnName;
					JetUResourceEntity uResourceEntity = ObjectLogicFactory.getDataSetLogic().getResourceByName(dataSet, columnName);
					// A summary resource is described by its underlying field name, not by the
					// summary's own name.
					if (uResourceEntity instanceof JetUSummary)columnName4Dim = ((JetUSummary)uResourceEntity).getFieldName();
					MDimensionDesc mDimensionDesc = new MDimensionDesc(strMDimension, columnName4Dim, funType, argType);

	                if (dimNameManager.containsKey(mDimensionDesc)) {
						String mDimName = dimNameManager.getDimName(mDimensionDesc);
						// When the list already extends past mdIndex, the measure is inserted
						// there and later entries shift right; otherwise it is appended. With 3
						// entries, index 1 inserts at position 1, while index 5 lands at position
						// 3.
						if (mdimensions.size()>mdIndex) mdimensions.add(mdIndex,
								new MDimensionDesc(mDimName, columnName4Dim, funType, argType));
						else mdimensions.add(new MDimensionDesc(mDimName, columnName4Dim, funType, argType));
	                }
					else {
						if (mdimensions.size()>mdIndex) mdimensions.add(mdIndex, mDimensionDesc);
						else mdimensions.add(mDimensionDesc);
						dimNameManager.addMdimIndex();
						dimNameManager.put(mDimensionDesc, strMDimension);
					}
				}
			}
		}
		// View dimensions are collected after the crosstab loop, so crosstab fields claim the
		// lower dim numbers in the shared manager.
		List cubes = collectViewDimensions(dataSet, dimNameManager, contrObj);
		CubeViewInfo cvInfo = new CubeViewInfo(dimensions, cubeDimensions, mdimensions, cubes);
		contrObj.setCubeViewInfo(cvInfo);
	}
	
	/**
	 * Collects the dimensions of the category nodes and the BL name nodes of
	 * all DHTML views of a data set.<br>
	 * 
	 * @param datasetParam
	 *            the data set
	 * @return a List of the collected DimensionDesc objects.
	 */
	private List collectViewDimensions(JetRptDataSet datasetParam, DimensionNameManager dimNameManager, ContainerInfo contrObj) {
		ArrayList allCubes = new ArrayList();
		Vector vectParam = datasetParam.getDHTMLViews();
		// A data set without DHTML views yields an empty list.
		int size = vectParam == null ? 0 : vectParam.size();
		for (int i = 0; i < size; i++) {
			JetRptDHTMLView filter = (JetRptDHTMLView) vectParam.get(i);
			Vector vect = filter.getChildren();
			int objSize = vect == null ? 0 : vect.size();
			for (int j = 0; j < objSize; j++) {
				Object obj = vect.get(j);
				if (obj instanceof JetRptCategoryNode) {
					addCategoryNode(datasetParam, (JetRptCategoryNode) obj, dimNameManager, allCubes, contrObj);
				} else if (obj instanceof JetRptBLNameNode) {
					JetRptBLNameNode blnode = (JetRptBLNameNode) obj;
					if (blnode.cubeFlag.get()) {
						addBLNameNode(datasetParam, blnode, dimNameManager, allCubes, contrObj);
					}
				}
			}
		}
		return allCubes;
	}
	
	/**
	 * Adds the dimension of a BL name node to the list unless the dimension
	 * name manager already knows it.
	 * 
	 * @param node
	 *            the BL name node
	 * @param allCubes
	 *            the list that receives the new DimensionDesc
	 */
	private void addBLNameNode(JetRptDataSet dataSetParam, JetRptBLNameNode node, DimensionNameManager dimNameManager, List allCubes, ContainerInfo contrObj) {
		// Only a node whose flag is explicitly false returns early; the callers already filter on
		// the same flag.
		if (node != null && node.cubeFlag != null && !node.cubeFlag.get()) {
			return;
		}
		String refColumnName = dataSetParam.getRefMappingName(node.blColumnName.get());
		JetUResourceEntity uResourceEntity = ObjectLogicFactory.getDataSetLogic().getResourceByName(dataSetParam, refColumnName);
		if (uResourceEntity instanceof JetUSummary)refColumnName = ((JetUSummary)uResourceEntity).getFieldName();

		String strDimension = "dim" + dimNameManager.getCurDimIndex();
		DimensionDesc dimensionDesc = new DimensionDesc(strDimension, refColumnName, 0, 0);
		if (dimNameManager.containsKey(dimensionDesc)) {
			dimNameManager.getDimName(dimensionDesc);
		} else {
            dimNameManager.addDimIndex();
            dimNameManager.put(dimensionDesc, strDimension);
            // Only newly registered dimensions reach the list, always with order 0 and level 0, so
            // each one is listed once per manager.
            allCubes.add(new DimensionDesc(strDimension, refColumnName, 0, 0));
		}
	}

	/**
	 * Walks a category node recursively and adds the dimensions of its BL
	 * name nodes.
	 * 
	 * @param categoryNode
	 *            the category node
	 * @param allCubes
	 *            the list that receives the DimensionDesc objects
	 */
	private void addCategoryNode(JetRptDataSet datasetParam, JetRptCategoryNode categoryNode, DimensionNameManager dimNameManager, List allCubes, ContainerInfo contrObj) {
		Vector vector = categoryNode.getChildren();
		int size = vector == null ? 0 : vector.size();
		for (int i = 0; i < size; i++) {
			Object obj = vector.get(i);
			if (obj instanceof JetRptCategoryNode) {
				addCategoryNode(datasetParam, (JetRptCategoryNode) obj, dimNameManager, allCubes, contrObj);
			} else if (obj instanceof JetRptBLNameNode) {
				JetRptBLNameNode blnode = (JetRptBLNameNode) obj;
				if (blnode.cubeFlag.get()) {
					addBLNameNode(datasetParam, blnode, dimNameManager, allCubes, contrObj);
				}
			}
		}
	}
	
	/**
	 * Records the indexes of the special aggregation fields of a crosstab as
	 * keys of the map.
	 * 
	 * @param ingroup
	 *            the elements of the crosstab
	 * @param map
	 *            receives the indexes as keys, with null values
	 */
	private void collectSpecialFieldIndexes(Vector ingroup, HashMap map) {
		int size = ingroup.size();
		for (int i=0; i<size; i++) {
			Object obj = ingroup.elementAt(i);
			if (obj instanceof JetRptCTAggSpecialField) {
				JetRptCTAggSpecialField spFld = (JetRptCTAggSpecialField)obj;
				// Only key presence matters; the values stay null.
				map.put(new Integer(spFld.index.intValue()), null);
			}
		}
	}

    Hashtable cachedBLNodes = new Hashtable();
    /**
     * The returned table is this instance's own field, so changes made by callers are seen here.
     */
    public Hashtable getFldSummaryInfo() {
        return cachedBLNodes;
    }
    Hashtable chartSummaryInfo = new Hashtable();
    public Hashtable getChartSummaryInfo() {
        return chartSummaryInfo;
    }
    private Hashtable nodeTable = new Hashtable();
}
