/*
 * Keeps, for one named data set of a report set, the field and formula names that reports map,
 * grouped into separate name lists, and owns the data-engine raw, cube and group queries and the
 * value caches built for it. The constructor takes the data set, universe, data set info and query
 * builder from the report set engine, builds the record-security container and seeds the name
 * lists from the universe. Each report view then merges its mappings through
 * refresh(ReportViewCenter), which also rebuilds the cube model and stores that view's conditional
 * and fly formula tables. Any new name raises the needRefresh and needInitQuery flags, which the
 * close methods raise again after tearing queries down through a JDataService. Getters combine the
 * lists according to the data set's mapping list source and type, and the inner DataSetStatus
 * snapshots these lists and query settings to decide whether two report sets would build the same
 * raw-data query.
 */
package jet.rptservice.engine.infocenter;

import com.mirevo.util.JRLog;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataBlock;
import jet.dataengine.api.Group;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.query.JCubeQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.SpecialFields;
import jet.dataservice.api.JDataService;
import jet.formula.JetRptFormula;
import jet.reportLogic.objectInfo.bursting.BurstingSchema;
import jet.reportLogic.objectInfo.bursting.RecipientMappingIdentifier;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.ReportLogic;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptQueryDataSet;
import jet.rptservice.api.IQueryBuilder;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.api.infocenter.IDataSetCenter;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.accessor.cube.CubeModel;
import jet.rptservice.engine.accessor.cube.subject.RptDimension;
import jet.rptservice.listener.DataSetListener;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.pub.KeyReportView;
import jet.rptservice.pub.RSDResultSet;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;

public class DataSetCenter implements IDataSetCenter {
	
	/**
	 * Id of the raw-data query opened in the data service; null means none is registered, which
	 * closeUnusedRawQuery checks before tearing down a pending query object.
	 */
	private Integer rawDataId = null;
	
	/**
	 * Key used to look this data set up in the report set, the report set center and each view
	 * center.
	 */
	private String dataSetName = null;

	/**
	 * Database field names merged with mapping type 0; refreshMappingFields skips them when the
	 * mapping list type is 0 and the source is not 3.
	 */
	private Vector dbFieldNames;

	/**
	 * Dimension names filled only by refresh(JetUUniverse) for source 1 type 2 and for source 4;
	 * getters read them only for source 1 type 2.
	 */
	private Vector dimensionNames;

	/**
	 * Field resource names of the data set's query, set by refresh(JetUUniverse) for source 1 type
	 * 0; in that case the getters use this list in place of dbFieldNames.
	 */
	private Vector queryFieldNames;

	/**
	 * Names merged with mapping type 1; refresh(ReportViewCenter) also merges parameter names
	 * found in the cube dimensions and bursting keys here.
	 */
	private Vector measureNames;

	private Vector appendNames;

	/**
	 * Names merged with mapping type 2, plus every formula that refresh(JetUUniverse) finds to be
	 * neither constant nor global.
	 */
	private Vector pass1FormulaNames;

	/**
	 * Names merged with mapping type 3; getConstantFormulas resolves them into formula instances.
	 */
	private Vector constantFormulaNames;
	
	/**
	 * Names merged with mapping type 4; they come after the constants in the combined constant and
	 * global results.
	 */
	private Vector globalFormulaNames;

	/**
	 * Report data set whose mapping list source and type are read on most calls to pick which name
	 * lists apply, so those calls need it non-null.
	 */
	private JetRptDataSet dataSet;

	/**
	 * Starts true and is raised whenever a new name is merged or raw data is closed; nothing in
	 * this class sets it false, so callers clear it through setNeedRefresh.
	 */
	private boolean needRefresh = true;

	/**
	 * Raised together with needRefresh; callers clear it through setNeedInitQuery once the raw
	 * query has been rebuilt.
	 */
	private boolean needInitQuery = true;

	/**
	 * Raised by refreshCubeModel when the cube model changes and by closeCubeData.
	 */
	private boolean needRefreshCube = true;
	
	/**
	 * Raised together with needRefreshCube whenever the cube model changes or the cube query is
	 * closed.
	 */
	private boolean needInitCubeQuery = true;

	private IExpression filter = null;

	/**
	 * Universe the record-security container is built from, so it has to be set before
	 * refreshRecSecurity runs.
	 */
	private JetUUniverse universe;

	private boolean used = false;

	/**
	 * Record-security container rebuilt on every refreshRecSecurity call; DataSetStatus keeps the
	 * reference it finds at snapshot time.
	 */
	private JRecordSecurityContainer recSecurity;

	/**
	 * Shared per-data-set info that holds the RSD result set and bind info; the matching getters
	 * and setters delegate to it.
	 */
	private DataSetInfo dataSetInfo;

	private SpecialFields specialFields;

	/**
	 * Query object for raw data; closeRawData and closeUnusedRawQuery destroy it and drop the
	 * reference.
	 */
	private JRawDataQuery rawDataQuery;

	//to save group query.
	private HashMap dataSetGroupQueries;

	//to cache the values, the flag newDataSetValues is for indication whether it is the new.
	private boolean newDataSetValues = true;

	//to save component group query.
	private HashMap componentGroupQueries;

	//to cache the component values, the flag newComponentValues is for indication whether they are the new.
	private boolean newComponentValues = true;

	private boolean applyBrowseFilter = false;

	//the cube model of this dataset.
	private CubeModel cubeModel = null;

	//cube query
	private JCubeQuery cubeQuery = null;

	/**
	 * Id of the cube query in the data service; closeCubeData closes it and drops cubeQuery along
	 * with it.
	 */
	private Integer cubeQueryId = null;
	
	private DataSetListener rawDataListener;
	
	private DataSetListener generalRawDataListener;
	
	//used for compare dataSetCenter
	private DataSetStatus dataSetStatus = null;
	
	//to hold the Partial DataSets, use Partial as key.
	private HashMap partialDataSets;
	
	private DataBlock dataBlock;
	
	/**
	 * Copy of the last map given to cacheDisplayNameValues; null means nothing is cached, and an
	 * empty map still counts as cached.
	 */
	private HashMap cachedDisplayNames = null;
	
	/**
	 * Maps a KeyReportView built from report name and view name to that view's conditional formula
	 * table; it is created by the first refresh(ReportViewCenter).
	 */
	private Hashtable cfFormulasByView;
	
	/**
	 * Same layout as cfFormulasByView, holding each view's fly formula table.
	 */
	private Hashtable flyFormulasByView;
	
	private IQueryBuilder queryBuilder;
	
	/**
	 * The data set and universe are assigned before refreshRecSecurity and refresh run, because
	 * both read them; security is ignored when the engine runs an RSD or a bursting RSD.
	 */
	public DataSetCenter(String dataSetName, ReportSetCenter rptSetCenter) {
		JRptSetEngine rse = rptSetCenter.getRptSetEngine();
		this.dataSetName = dataSetName;
		this.dataSet = rse.getReportSet().getDataSet(dataSetName);
		this.universe = rse.getUniverse();
		this.dataSetInfo = rptSetCenter.getDataSetInfo(dataSetName);
		this.queryBuilder = rse.getQueryBuilder();
		this.refreshRecSecurity(rse.getUserName(), rse.getSecurityData(), rse.getSecurityContext(), rse.isRsd()||rse.isBurstingRsd());
		this.refresh(this.universe);
	}
	
	public Integer getRawDataId() {
		return rawDataId;
	}
	
	/**
	 * Boxes the id so that null can mean no query; clearRawDataId only forgets the id, while
	 * closeRawData also closes the query in the data service.
	 */
	public void setRawDataId(int rawDataId) {
		this.rawDataId = new Integer(rawDataId);
	}
	
	public void clearRawDataId() {
		this.rawDataId = null;
	}
	
	public Integer getCubeQueryId() {
		return cubeQueryId;
	}
	
	public void setCubeQueryId(int cubeQueryId) {
		this.cubeQueryId = new Integer(cubeQueryId);
	}
	
	public void clearCubeId() {
		this.cubeQueryId = null;
	}

	public void setRawDataQuery(JRawDataQuery rawDataQuery) {
		this.rawDataQuery = rawDataQuery;
	}

	public JRawDataQuery getRawDataQuery() {
		return this.rawDataQuery;
	}

	public void setCubeQuery(JCubeQuery cubeQuery) {
		this.cubeQuery = cubeQuery;
	}

	public JCubeQuery getCubeQuery() {
		return this.cubeQuery;
	}

	@Override
	public CubeModel getCubeModel() {
		return this.cubeModel;
	}

	@Override
	public boolean needRefresh() {
		return this.needRefresh;
	}

	public void setNeedRefresh(boolean needRefresh) {
		// Logs every change at trace level 6, which makes flag flips visible when tracing why a
		// query is rebuilt.
		if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetCenter.setNeedRefresh()..., set: " + needRefresh);
		this.needRefresh = needRefresh;
	}

	@Override
	public boolean needRefreshCube() {
		return this.needRefreshCube;
	}

	public void setNeedRefreshCube(boolean needRefreshCube) {
		this.needRefreshCube = needRefreshCube;
	}
	
	@Override
	public boolean needInitCubeQuery(){
		return this.needInitCubeQuery;
	}
	
	public void setNeedInitCubeQuery(boolean needInitCubeQuery) {
		this.needInitCubeQuery = needInitCubeQuery;
	}
	
	@Override
	public boolean needInitQuery() {
		return this.needInitQuery;
	}

	public void setNeedInitQuery(boolean needInitQuery) {
		this.needInitQuery = needInitQuery;
	}

	public IExpression getFilter() {
		return this.filter;
	}

	@Override
	public JetRptDataSet getDataSet() {
		return this.dataSet;
	}

	@Override
	public String getDataSetName() {
		return this.dataSetName;
	}

	public JRecordSecurityContainer getSecContainer() {
		return this.recSecurity;
	}

	public void setRsdResultSet(RSDResultSet rsdResultSet) {
		this.dataSetInfo.setRsdResultSet(rsdResultSet);
	}

	public RSDResultSet getRsdResultSet() {
		return this.dataSetInfo.getRsdResultSet();
	}

	public void setBindInfo(String[][] info) {
		this.dataSetInfo.setBindInfo(info);
	}

	public String[][] getBindInfo() {
		return this.dataSetInfo.getBindInfo();
	}

	public void setSpecialFields(SpecialFields sf) {
		this.specialFields = sf;
	}

	public SpecialFields getSpecialFields() {
		return this.specialFields;
	}
	
	/**
	 * Merges the tables of all views into a new Hashtable; when two views hold the same key,
	 * whichever table comes later in the map's unspecified iteration order wins.
	 */
	public Hashtable getCFFormulas() {
		Hashtable cfFormulas = new Hashtable();
		Iterator iter = cfFormulasByView.values().iterator();
		Hashtable hm;
		while (iter.hasNext()) {
			hm = (Hashtable) iter.next();
			cfFormulas.putAll(hm);
		}
		return cfFormulas;
	}
	
	/**
	 * Built the same way as getCFFormulas, over the per-view fly formula tables.
	 */
	public Hashtable getFlyFormulas() {
		Hashtable flyFormulas = new Hashtable();
		Iterator iter = flyFormulasByView.values().iterator();
		Hashtable hm;
		while (iter.hasNext()) {
			hm = (Hashtable) iter.next();
			flyFormulas.putAll(hm);
		}
		return flyFormulas;
	}
	
	/**
	 * to put the partial data to the data set center.
	 * @param pd -- the partial data.
	 * @param unv -- transfered universe.
	 */
	public void putPartialData(PartialData pd, JetUUniverse unv) {
		if(JRLog.isTrace(6)){
			JRLog.trace(6,"DataSetCenter.putPartialData()..., pd: " + pd + " unv: " + unv);
			JRLog.trace(6,"dataSetName: " + this.dataSetName);
		}
		if(partialDataSets == null) partialDataSets = new HashMap();
		if(!partialDataSets.containsKey(pd)){
			PartialDataSet pds = new PartialDataSet(pd, unv);
			if(JRLog.isTrace(6)) JRLog.trace(6,"put PartialDataSet: " + pds);
			partialDataSets.put(pd, pds);
		}
		Tools.logTrace(6,"End of DataSetCenter.putPartialData().");
	}
	
	/**
	 * get the partial dataset by it's partial data.
	 * @param pd
	 * @return the partial dataset for the specified partialdata.
	 */
	public PartialDataSet getPartialDataSet(PartialData pd) {
		if(JRLog.isTrace(6)){
			JRLog.trace(6,"DataSetCenter.getPartialDataSet()..., pd: " + pd);
			JRLog.trace(6,"dataSetName: " + this.dataSetName);
		}
		PartialDataSet pds = null;
		if(partialDataSets != null){
			pds = (PartialDataSet)partialDataSets.get(pd);
		}
		if(JRLog.isTrace(6)) JRLog.trace(6,"End of DataSetCenter.getPartialDataSet(), return: " + pds);
		return pds;
	}
	
	/**
	 * Upper-cases each name and appends it only if absent, keeping the order of first appearance;
	 * for example, target [A] and names [a, b, B] leave [A, B]. A null names list is ignored.
	 */
	private void addAllUpperCase(List target, List names) {
		if (names == null) return;
		for (int i = 0; i < names.size(); i++) {
			String name = ((String) names.get(i)).toUpperCase();
			if (!target.contains(name)) {
				target.add(name);
			}
		}
	}
	
	/**
	 * Single-name form of addAllUpperCase; a null name is ignored.
	 */
	private void addUpperCase(List target, String name) {
		if (name != null) {
			name = name.toUpperCase();
			if (!target.contains(name)) {
				target.add(name);
			}
		}
	}
	
	/**
	 * to refresh the field collection.
	 * @param unv
	 */
	public void refresh(JetUUniverse unv) {
		if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetCenter.refresh()..., unv: " + unv);

		switch (dataSet.getMappingListSrc()) {
		case 1:
			switch (dataSet.getMappingListType()) {
			// Replaces queryFieldNames with every field resource that the universe lists for the
			// data set's source and query.
			case 0: {
				JetRptQueryDataSet dataSet_ = (JetRptQueryDataSet) dataSet;
				this.queryFieldNames = UniverseTools.getFieldResourceNames(unv, dataSet_.getDsName(), dataSet_.getQueryName());
				if(JRLog.isTrace(6)) JRLog.trace(6,"all field names: " + Tools.toString(queryFieldNames));
				break;
			}
			case 2: {
					Vector mappingNames = this.dataSet.getAdditionMappingNames();
					// The break only leaves case 2, so a data set without addition mapping names
					// adds nothing.
					if(mappingNames == null) break;
					for(int i = 0; i < mappingNames.size(); i++){
						String name = (String)mappingNames.elementAt(i);
						JetUResourceEntity re = this.dataSet.getResourceByName(name);
						if(re instanceof JetUFormula){
							JetUFormula formula = (JetUFormula)re;
							JetRptFormula rptFormula = formula.getRptFormula();
							// Constant is tested before global, so a formula that reports both
							// goes to the constant list only.
							if(rptFormula.isConstant()){
								if(this.constantFormulaNames == null) this.constantFormulaNames = new Vector();
								addUpperCase(this.constantFormulaNames, name);
							}else if(rptFormula.isGlobal()){
								if(this.globalFormulaNames == null) this.globalFormulaNames = new Vector();
								addUpperCase(this.globalFormulaNames, name);
							}else{
								if(this.pass1FormulaNames == null) this.pass1FormulaNames = new Vector();
								addUpperCase(this.pass1FormulaNames, name);
							}
						}else{
							if(this.dimensionNames == null) this.dimensionNames = new Vector();
							addUpperCase(this.dimensionNames, name);
						}
					}
				}				
			}
			break;
		case 4: {
			// A fresh vector replaces earlier dimension names on each call, unlike source 1 type
			// 2, which keeps adding to the existing lists.
			this.dimensionNames = new Vector();
			Vector mappingNames = this.dataSet.getAdditionMappingNames();

			if (mappingNames != null) {
				if (this.dimensionNames == null) this.dimensionNames = new Vector();
				addAllUpperCase(this.dimensionNames, mappingNames);
			}
			break;
		}
		}
		Tools.logTrace(6,"End of DataSetCenter.refresh().");
	}

	/**
	 * to refresh this data set center to adapt to the given report view center.
	 * @param viewCenter the report view center
	 */
	public void refresh(ReportViewCenter viewCenter) {
		if(JRLog.isTrace(6)){
			JRLog.trace(6,"DataSetCenter.refresh()..., viewCenter: " + viewCenter);
			JRLog.trace(6,"rptName: " + viewCenter.getRptCenter().getRptName() + " viewName: " + viewCenter.getViewName());
			JRLog.trace(6,"dataSetName: " + this.dataSetName);
		}
		long start = System.currentTimeMillis();
		JetUUniverse unv = null;
		int dataSetMappingListType = dataSet.getMappingListType();
		//in fact, when the src is data-query, type is degenerated.
		if(dataSet.getMappingListSrc() == 3 && dataSetMappingListType == 0) dataSetMappingListType = 1;
		int[] mappingTypes;
		switch(dataSetMappingListType){
		// Mapping type 0 is left out because refreshMappingFields would skip database fields under
		// the same source and type anyway.
		case 0://in fact, means the mapping list src is data_query.
			mappingTypes = new int[] {1
			, 2
			, 3
			, 4};
			break;
		case 1:
		case 2:
		case 3:
			mappingTypes = new int[] {0
			, 1
			, 2
			, 3
			, 4};
			break;

		// Any other type merges nothing from the view, while the cube and bursting steps below
		// still run.
		default:
			mappingTypes = new int[0];
		}				
		for(int i = 0; i < mappingTypes.length; i++){
			Vector mapping = viewCenter.getDataSetMappingFields(mappingTypes[i], this.dataSetName);
			this.refreshMappingFields(mappingTypes[i], mapping);
		}
		
		this.refreshCubeModel(viewCenter);
		
		//store dataset mapping fields into corresponding vector by type.
		Vector dbFields = new Vector();
		Vector parameters = new Vector();
		Vector formulas = new Vector();
		// Each cube dimension's mapped name that is not yet in use is sorted by resource kind
		// through the data set logic: parameters, formulas, or database fields for anything else.
		if(this.cubeModel != null){
			RptDimension[] dims = this.cubeModel.getDimensions();
			int count = dims == null?0:dims.length;
			for(int i = 0; i < count; i++){
				RptDimension dim = dims[i];
				String mappedName = dim.getmappingName();
				// The check compares exact strings against the database field, pass1 formula and
				// measure lists only, so a name that differs only by case counts as unused.
				if(!isUsedField(mappedName)){
					JetUResourceEntity re = ObjectLogicFactory.getDataSetLogic().getResourceByName(this.dataSet, mappedName);	
					if(re instanceof JetUParameter){
						parameters.add(mappedName);
					}else if(re instanceof JetUFormula){
						formulas.add(mappedName);
					}else{
						dbFields.add(mappedName);
					}
				}
			}
		}

		ReportLogic rptLogic = ObjectLogicFactory.getReportLogic();
		// For bursting reports, the key column of each recipient mapping in every schema that
		// names this data set is looked up in the universe under the data set's source; names that
		// do not resolve are skipped, and the rest are upper-cased and added once to the matching
		// list.
		if(rptLogic.isBurstingReport(viewCenter.getOriReportView())){
			unv = viewCenter.getReportViewEngine().getRptSetEngine().getUniverse();
			BurstingSchema[] burstingSchemas = rptLogic.getBurstingSchemas(viewCenter.getOriReportView());
			for(int i = 0; burstingSchemas!= null && i < burstingSchemas.length; i++){
				BurstingSchema burstingSchema = burstingSchemas[i];
				if(Tools.contains(burstingSchema.getBurstingDataSetNames(), dataSetName)){
					RecipientMappingIdentifier[] colIdentifiers = burstingSchema.getBurstingRecipientSchema().getRecipientMappingIdentifiers();
					// A recipient schema without mapping identifiers contributes no key columns.
					if(colIdentifiers == null) continue;
					for(int j = 0; j < colIdentifiers.length; j++){
						JetUResourceEntity res = null; 
						String resourceName = colIdentifiers[j].getBurstingKeyColumn();
						res = unv.getMaterialByName(dataSet.getDataSourceName(), resourceName);
						if(res != null){
							Vector mappingFields;
							if(res instanceof JetUParameter){
								mappingFields = parameters;
							}else if(res instanceof JetUFormula){
								mappingFields = formulas;
							}else{
								mappingFields = dbFields;
							}
							
							resourceName = resourceName.toUpperCase();
							if(!mappingFields.contains(resourceName)){
								mappingFields.addElement(resourceName);
							}
						}
					}
				}
			}
		}
		// Parameters are merged as type 1, formulas as type 2 and database fields as type 0, where
		// type 0 can still be skipped by the rule in refreshMappingFields.
		this.refreshMappingFields(1, parameters);
		this.refreshMappingFields(2, formulas);
		this.refreshMappingFields(0, dbFields);
		
		//set to hold the conditional formula from reconstruction view center.
		if (cfFormulasByView == null) {
			cfFormulasByView = new Hashtable();
		}
		Hashtable cfFormulas = viewCenter.getCFFormulas(dataSetName);
		// One entry per report view, so refreshing the same view again replaces its tables instead
		// of piling up copies.
		KeyReportView key = new KeyReportView(viewCenter.getRptCenter().getRptName(), viewCenter.getViewName());
		// A null or empty table removes the view's entry, so formulas from an earlier refresh of
		// this view stop showing up in getCFFormulas.
		if ((cfFormulas != null) && !cfFormulas.isEmpty()) {
			cfFormulasByView.put(key, cfFormulas);
		} else {
			cfFormulasByView.remove(key);
		}
		
		// ===========================Fly Formulas===========================
		if (flyFormulasByView == null) {
			flyFormulasByView = new Hashtable();
		}
		Hashtable flyFormulas = viewCenter.getFlyFormulas(dataSetName);
		if ((flyFormulas != null) && !flyFormulas.isEmpty()){
			flyFormulasByView.put(key, flyFormulas);
		} else {
			flyFormulasByView.remove(key);
		}
		// ===========================Fly Formulas===========================
		
		Tools.logTrace(6,"End of DataSetCenter.refresh().");
	}
	
	/**
	 * Case-sensitive membership test over database fields, pass1 formulas and measures; constant
	 * and global formulas and dimensions are not checked.
	 */
	private boolean isUsedField(String field){
		if(this.dbFieldNames != null && this.dbFieldNames.contains(field)) return true;
		if(this.pass1FormulaNames != null && this.pass1FormulaNames.contains(field)) return true;
		if(this.measureNames != null && this.measureNames.contains(field)) return true;
		return false;
	}
	
	/**
	 * to refresh the cube model according to the report view center.
	 * @param viewCenter
	 */
	public void refreshCubeModel(ReportViewCenter viewCenter){
		List dimensions = viewCenter.getDataSetCubeViewInfo(this.dataSetName);
		if(dimensions == null || dimensions.isEmpty()) return;
		if(this.cubeModel == null) this.cubeModel = new CubeModel();
		boolean changed = false;
		for(int i = 0; i < dimensions.size(); i++){
			Object obj = dimensions.get(i);
			boolean result;
			if(obj instanceof MDimensionDesc){
				MDimensionDesc mdd = (MDimensionDesc)obj;
				result = this.cubeModel.addMeasure(mdd.getMdimensionName(), mdd.getBasedFieldName(), mdd.getFunctionType());
			}else{
				DimensionDesc dd = (DimensionDesc)obj;
				result = this.cubeModel.addDimension(dd.getDimensionName(), dd.getBasedFieldName());
			}
			// The add has already run before this line, so every entry is still added after an
			// earlier one reports a change; only the flag is combined.
			changed = changed || result;
		}
		if(changed){
			this.setNeedInitCubeQuery(true);
			this.setNeedRefreshCube(true);
		}
	}

	/**
	 * To merge the mapping fields with current mapping fields corresponding 
	 * to the specified type.
	 * @param type mapping type.
	 * @param mappingFields the mapped field collection.
	 */
	public void refreshMappingFields(int type, Vector mappingFields){
		if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetCenter.refreshMappingFields()..., type = " + type);
		if(mappingFields == null) return;
		Vector fields = null;
		switch(type){
		case 0:
			//no need to refresh the db fields when the mapping list type of data set is "ALL".
			if(this.dataSet.getMappingListType() == 0 && 
					this.dataSet.getMappingListSrc() != 3){
				Tools.logTrace(6,"not refresh db field because the type is all.");
				return;
			}
			if(this.dbFieldNames == null) this.dbFieldNames = new Vector();
			fields = this.dbFieldNames;
			break;
		case 1:
			if(this.measureNames == null) this.measureNames = new Vector();
			fields = this.measureNames;
			break;
		case 2:
			if(this.pass1FormulaNames == null) this.pass1FormulaNames = new Vector();
			fields = this.pass1FormulaNames;
			break;
		case 3:
			if(this.constantFormulaNames == null) this.constantFormulaNames = new Vector();
			fields = this.constantFormulaNames;
			break;
		case 4:
			if(this.globalFormulaNames == null) this.globalFormulaNames = new Vector();
			fields = this.globalFormulaNames;
			break;
		default:
			JRLog.error(3, "Invalid type: " + type);
			return;
		}
		boolean refreshed = false;
		for(int i = 0; i < mappingFields.size(); i++){
			String name = (String)mappingFields.elementAt(i);
			if(!fields.contains(name)){
				this.needInitQuery = true;
				this.setNeedRefresh(true);
				fields.addElement(name);
			}
		}//end for
	}

	/**
	 * Get all mapping names of data set center.
	 * @return the all mapping names. Note that, if the mapping list type of data set is "selected". 
	 * 					only the selected mapping list will be return, not include all the fields.
	 */
	public String[] getAllMappingName() {
		Vector names = new Vector();

		Vector[] vs = null;
		int type = dataSet.getMappingListType();
		
		if (dataSet.getMappingListSrc() == 1) {
			switch (type) {
			case 0:
				vs = new Vector[] { queryFieldNames, measureNames, pass1FormulaNames, constantFormulaNames };
				break;
			case 1:
				vs = new Vector[] { dbFieldNames, measureNames, pass1FormulaNames, constantFormulaNames };
				break;
			case 2:
				vs = new Vector[] { dbFieldNames, dimensionNames, measureNames, pass1FormulaNames, constantFormulaNames };
				break;
			default:
				break;
			}
		}
		else {
			vs = new Vector[] { dbFieldNames, measureNames, pass1FormulaNames, constantFormulaNames };
		}

		if (vs != null) {
			for (int j = 0; j < vs.length; j++) {
				if (vs[j] != null) {
					for (int i = 0; i < vs[j].size(); i++) {
						Object obj = vs[j].elementAt(i);
						if (!names.contains(obj)) {
							names.addElement(obj);
						}
					}
				}
			}
		}

		return (String[]) names.toArray(new String[0]);
	}

	/**
	 * The same as getDbFieldFormulaMappingNames(true).
	 */
	public String[] getDbFieldFormulaMappingNames() {
		return getDbFieldFormulaMappingNames(true);
	}

	@Override
	public String[] getMappingNames(int type) {
		Vector names = new Vector();
		Vector[] vs = null;
		switch(type){
		case 0:
			if(this.dataSet.getMappingListSrc() == 1){
				int typ = this.dataSet.getMappingListType();
				switch(typ){
				case 0:
					vs = new Vector[]{this.queryFieldNames};
					break;

				case 1:
					vs = new Vector[]{this.dbFieldNames};
					break;

				case 2:
					vs = new Vector[]{this.dbFieldNames, this.dimensionNames};
					break;

				default:
					return null;
				}
			}else{
				vs = new Vector[]{this.dbFieldNames};
			}
			break;

		case 2:
			vs = new Vector[]{this.pass1FormulaNames};
			break;

		case 1:
			vs = new Vector[]{this.measureNames};
			break;

		case 3:
			vs = new Vector[]{this.constantFormulaNames};
			break;
			
		case 4:
			vs = new Vector[]{this.globalFormulaNames};
			break;

		default:
			return null;
		}
		if(vs != null){
			for(int j = 0; j < vs.length; j++){
				if(vs[j] != null) names.addAll(vs[j]);
			}
		}
		return (String[])names.toArray(new String[0]);
	}

	/**
	 * @return the constant formulas array.
	 */
	public JetRptFormula[] getConstantFormulas(JetUUniverse unv, Hashtable accFormulas) {
		return createFormulas(this.constantFormulaNames, unv, accFormulas);
	}
	
	private JetRptFormula[] createGlobalFormulas(JetUUniverse unv, Hashtable accFormulas) {
		return createFormulas(this.globalFormulaNames, unv, accFormulas);
	}
	
	/**
	 * Returns null when there are no names; otherwise the array has one slot per name, in name
	 * order. Each name is matched case-insensitively against the upper-case resource names of the
	 * data source's formulas, and the first match wins. Unmatched names fall back to accFormulas
	 * keyed by the upper-cased name, and a slot stays null when neither source has the formula.
	 */
	private JetRptFormula[] createFormulas(Vector formulaNames, JetUUniverse unv, Hashtable accFormulas) {
		JetRptFormula[] formulas = null;

		if (formulaNames != null && !formulaNames.isEmpty()) {
			Vector fmls = unv.getFormulasInDatabase(this.dataSet.getDataSourceName());
			formulas = new JetRptFormula[formulaNames.size()];
			for (int i = 0; i < formulaNames.size(); i++) {
				String fname = (String) formulaNames.elementAt(i);
				for (int j = 0; j < fmls.size(); j++) {
					JetUFormula fml = (JetUFormula) fmls.elementAt(j);
					String resourceNameInUpperCase = fml.getResourceNameInUpperCase();
					if (fname.equalsIgnoreCase(resourceNameInUpperCase)) {
						formulas[i] = fml.createNewJetRptFmlInstance();
						break;
					}
				}
				if (formulas[i] == null) {
					// accFormulas is read only here, so it can be null only when every name
					// resolves from the data source.
					JetUFormula fml = (JetUFormula) accFormulas.get(fname.toUpperCase());
					if (fml != null) formulas[i] = fml.createNewJetRptFmlInstance();
				}
			}
		}

		return formulas;
	}
	
	/**
	 * Get all the constants and global formulas. The constants first
	 * then the global formulas.
	 */
	public JetRptFormula[] getConstantGlobalFormulas(JetUUniverse unv, Hashtable accFormulas) {
		JetRptFormula[] result = null;
		JetRptFormula[] constants = getConstantFormulas(unv, accFormulas);
		JetRptFormula[] globals = createGlobalFormulas(unv, accFormulas);
		int consLen = constants == null?0:constants.length;
		int globalsLen = globals == null?0:globals.length;
		int length = consLen + globalsLen;
		if(length == 0) return null;
		result = new JetRptFormula[length];
		int pos = 0;
		for(int i = 0; i < consLen; i++){
			result[pos++] = constants[i];
		}
		for(int i = 0; i < globalsLen; i++){
			result[pos++] = globals[i];
		}
		return result;
	}

	public boolean hasUsed() {
		if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetCenter.hasUsed()..., dataSetCenter: " + this + " hasUsed: " + used);
		return this.used;
	}

	public void setHasUsed(boolean hasUsed) {
		this.used = hasUsed;
	}

	/**
	 * True when any list that applies to the data set's source and type holds a name; unlike
	 * getAllMappingName, global formulas count here.
	 */
	public boolean hasData() {
		Vector[] vs = null;
		int type = dataSet.getMappingListType();

		if (dataSet.getMappingListSrc() == 1) {
			switch (type) {
			case 0:
				vs = new Vector[] {queryFieldNames, measureNames, pass1FormulaNames, constantFormulaNames, globalFormulaNames};
				break;
			case 1:
				vs = new Vector[] {dbFieldNames, measureNames, pass1FormulaNames, constantFormulaNames, globalFormulaNames};
				break;
			case 2:
				vs = new Vector[] {dbFieldNames, dimensionNames, measureNames, pass1FormulaNames, constantFormulaNames, globalFormulaNames};
				break;
			default:
				break;
			}
		}
		else {
			vs = new Vector[] {dbFieldNames, measureNames, pass1FormulaNames, constantFormulaNames, globalFormulaNames};
		}

		for (int j = 0; j < vs.length; j++) {
			if (vs[j] != null && vs[j].size() > 0) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return <tt>true</tt> is the data set contain database fields or pass1 formulas.
	 */
	public boolean hasDbFieldOrPass1Formula() {
		String[] fieldOrF = getDbFieldPass1FormulaNames();
		
		return fieldOrF != null && fieldOrF.length > 0;
	}

	/**
	 * Concatenates the database or query fields, the dimensions where they apply, and the pass1
	 * formulas without removing duplicates; an empty array means none.
	 */
	public String[] getDbFieldPass1FormulaNames() {
		Tools.logTrace(6,"DataSetCenter.getDbFieldPass1FormulaNames()...");
		Vector[] vs = null;
		int type = dataSet.getMappingListType();

		if (dataSet.getMappingListSrc() == 1) {
			if(JRLog.isTrace(6)){
				JRLog.trace(6,"data set mapping list src: data_query.");
				JRLog.trace(6,"data set mapping list type: 0");
			}
			switch (type) {
			case 0:
				vs = new Vector[] {queryFieldNames, pass1FormulaNames};
				break;
			case 1:
				vs = new Vector[] {dbFieldNames, pass1FormulaNames};
				break;
			case 2:
				vs = new Vector[] {dbFieldNames, dimensionNames, pass1FormulaNames};
				break;
			default:
				break;
			}
		}
		else {
			Tools.logTrace(6,"data set mapping list src: others.");
			vs = new Vector[] {dbFieldNames, pass1FormulaNames};
		}

		Vector result = new Vector();

		if (vs != null) {
			for (int j = 0; j < vs.length; j++) {
				if (vs[j] != null) result.addAll(vs[j]);
			}
		}

		if(JRLog.isTrace(6)) JRLog.trace(6,"End of DataSetCenter.getDbFieldPass1FormulaNames(), return: " + result);
		return (String[]) result.toArray(new String[result.size()]);
	}

	// ===========================Constant Filter===========================
	public boolean hasConstantFormula() {
		return constantFormulaNames != null && !constantFormulaNames.isEmpty();
	}
	
	private boolean hasGlobalFormulaNames() {
		return globalFormulaNames != null && !globalFormulaNames.isEmpty();
	}
	
	public boolean hasConstantGlobalFormula() {
		return hasConstantFormula() || hasGlobalFormulaNames();
	}

	/**
	 * to get both constant formula names then global formula names.
	 * @return the constants names and global formula names.
	 */
	public String[] getConstantGlobalFormulaNames() {
		Tools.logTrace(6,"DataSetCenter.getConstantGlobalFormulaNames()...");
		String[] constants = this.constantFormulaNames == null?(new String[0]):(String[])this.constantFormulaNames.toArray(new String[this.constantFormulaNames.size()]);
		String[] globals = this.globalFormulaNames == null?(new String[0]):(String[])this.globalFormulaNames.toArray(new String[this.globalFormulaNames.size()]);
		int consLen = constants.length;
		int globalLen = globals.length;
		int total = consLen + globalLen;
		if(total == 0) return null;
		String[] result = new String[total];
		int pos = 0;
		for(int i = 0; i < consLen; i++){
			result[pos++] = constants[i];
		}
		for(int i = 0; i < globalLen; i++){
			result[pos++] = globals[i];
		}
		if(JRLog.isTrace(6)) JRLog.trace(6,"End of DataSetCenter.getConstantGlobalFormulaNames(), return: " + Tools.toString(result));
		return result;
	}
	
	// ===========================Constant Filter===========================

	// ===========================For Group Query===========================
	public void setDataSetGroupQuery(String name, JGroupQuery groupQuery) {
		if (this.dataSetGroupQueries == null) this.dataSetGroupQueries = new HashMap();
		GroupValueContainer container = new GroupValueContainer(groupQuery);
		this.dataSetGroupQueries.put(name, container);
	}

	/**
	 * Null when no group query was registered under this name or nothing has been stored yet.
	 */
	public java.util.List getDataSetValues(String name) {
		if (this.dataSetGroupQueries == null) return null;
		GroupValueContainer container = (GroupValueContainer) this.dataSetGroupQueries.get(name);
		if (container == null) return null;
		return container.getValues();
	}

	/**
	 * Needs setDataSetGroupQuery to have been called for this name first, because the container is
	 * looked up without a null check.
	 */
	public void setDataSetValues(String name, java.util.List list) {
		GroupValueContainer container = (GroupValueContainer) this.dataSetGroupQueries.get(name);

		container.setValues(list);
	}

	public Group getDataSetValueTree(String name) {
		if (this.dataSetGroupQueries == null) return null;
		GroupValueContainer container = (GroupValueContainer) this.dataSetGroupQueries.get(name);
		if (container == null) return null;
		return container.getTree();
	}

	/**
	 * Has the same precondition as setDataSetValues.
	 */
	public void setDataSetValueTree(String name, Group group) {
		GroupValueContainer container = (GroupValueContainer) this.dataSetGroupQueries.get(name);
		container.setTree(group);
	}

	/**
	 * Kept in a map separate from the data set group queries, with the same rules for replacement
	 * and lookup.
	 */
	public void setComponentGroupQuery(String name, JGroupQuery groupQuery) {
		if (this.componentGroupQueries == null) this.componentGroupQueries = new HashMap();
		GroupValueContainer container = new GroupValueContainer(groupQuery);
		this.componentGroupQueries.put(name, container);
	}

	public java.util.List getComponentValues(String name) {
		if (this.componentGroupQueries == null) return null;
		GroupValueContainer container = (GroupValueContainer) this.componentGroupQueries.get(name);
		if (container == null) return null;
		return container.getValues();
	}

	/**
	 * Needs setComponentGroupQuery to have been called for this name first.
	 */
	public void setComponentValues(String name, java.util.List list) {
		GroupValueContainer container = (GroupValueContainer) this.componentGroupQueries.get(name);
		container.setValues(list);
	}

	public Group getComponentValueTree(String name) {
		if (this.componentGroupQueries == null) return null;
		GroupValueContainer container = (GroupValueContainer) this.componentGroupQueries.get(name);
		if (container == null) return null;
		return container.getTree();
	}

	/**
	 * Has the same precondition as setComponentValues.
	 */
	public void setComponentValueTree(String name, Group tree) {
		GroupValueContainer container = (GroupValueContainer) this.componentGroupQueries.get(name);
		container.setTree(tree);
	}

	/**
	 * Both value flags start true and closeRawData raises them again; only callers lower them.
	 */
	public boolean isNewDataSetValues() {
		return newDataSetValues;
	}

	public void setNewDataSetValues(boolean newDataSetValues) {
		this.newDataSetValues = newDataSetValues;
	}

	public boolean isNewComponentValues() {
		return newComponentValues;
	}

	public void setNewComponentValues(boolean newComponentValues) {
		this.newComponentValues = newComponentValues;
	}

	// ===========================For Group Query===========================

	public void closeRawData(JDataService ds) {
		Tools.logTrace(6,"DataSetCenter.closeRawData()...");
		this.newDataSetValues = true;
		this.newComponentValues = true;
		this.clearAllColumnValues(ds);
		this.closeCubeData(ds);
		if(this.rawDataId != null){
			if(JRLog.isTrace(6)) JRLog.trace(6,"close raw data query, id: " + this.rawDataId);
			this.closeQueryById(this.rawDataId, ds);
			this.rawDataId = null;
		}
		
		if(this.rawDataQuery != null){
			try{
				if(JRLog.isTrace(6)) JRLog.trace(6,"destroy raw data query, id: " + this.rawDataQuery.getQueryId() + " query: " + this.rawDataQuery);
				this.rawDataQuery.destroy();
			}catch(DSException e){
				JRLog.trace(5, e);
			}
			this.rawDataQuery = null;
		}
		this.setNeedInitQuery(true);
		this.setNeedRefresh(true);
		Tools.logTrace(6,"End of DataSetCenter.closeRawData().");
	}
	
	/**
	 * Acts only when no raw-data id is registered; in that case it closes the cube data and
	 * destroys a pending query object, and the raw flags are raised only when such an object
	 * existed.
	 */
	public void closeUnusedRawQuery(JDataService ds){
		if(this.rawDataId == null){
			this.closeCubeData(ds);
			if(this.rawDataQuery != null){
				try{
					this.rawDataQuery.destroy();
				}catch(DSException e){
					JRLog.trace(5, e);
				}
				this.rawDataQuery = null;
				this.setNeedInitQuery(true);
				this.setNeedRefresh(true);
			}
		}
	}
	
	/**
	 * The cube query and its id are dropped only when an id was registered, but both cube flags
	 * are raised on every call.
	 */
	public void closeCubeData(JDataService ds){
		Tools.logTrace(6,"DataSetCenter.closeCubeData()...");
		if(this.cubeQueryId != null){
			if(JRLog.isTrace(6)) JRLog.trace(6,"close cube query, id: " + this.cubeQueryId);
			this.closeQueryById(this.cubeQueryId, ds);
			this.cubeQuery = null;
			this.cubeQueryId = null;
		}
		this.setNeedInitCubeQuery(true);
		this.setNeedRefreshCube(true);
		Tools.logTrace(6,"End of DataSetCenter.closeCubeData().");
	}
	
	/**
	 * Callers pass the Integer id fields, which are unboxed here, so they check for null first.
	 */
	private void closeQueryById(int queryId, JDataService ds){
		ds.closeQuery(queryId);
	}

	/**
	 * Closes the query of every stored container in both maps and then empties each map,
	 * discarding cached values and trees; a DSException is logged and the loop moves on to the
	 * next container. Null or empty maps are skipped.
	 */
	public void clearAllColumnValues(JDataService service) {
		HashMap[] maps = new HashMap[]{this.dataSetGroupQueries, this.componentGroupQueries};
		for(int i = 0; i < maps.length; i++){
			HashMap map = maps[i];
			if(map == null || map.isEmpty()) continue;
			Iterator iter = maps[i].values().iterator();
			while(iter.hasNext()){
				GroupValueContainer container = (GroupValueContainer)iter.next();
				try{
					service.closeQuery(container.getQuery().getQueryId());
				}catch(DSException e){
					JRLog.error(3, e);
				}
			}
			map.clear();
		}
	}

	/**
	 * Pairs one group query with the value list and group tree that callers store for it later;
	 * both stay null until set.
	 */
	class GroupValueContainer {
		private JGroupQuery query = null;

		private Group tree = null;

		private java.util.List values = null;

		GroupValueContainer(JGroupQuery groupQuery) {
			this.query = groupQuery;
		}

		JGroupQuery getQuery() {
			return this.query;
		}

		void setTree(Group group) {
			this.tree = group;
		}

		Group getTree() {
			return this.tree;
		}

		void setValues(java.util.List list) {
			this.values = list;
		}

		java.util.List getValues() {
			return this.values;
		}
	}

	/**
	 * Drops the name lists and references to release memory; dataSet becomes null, so getters that
	 * read its mapping settings need a new DataSetCenter afterwards.
	 */
	public void clearMem() {
		if (this.dbFieldNames != null) {
			this.dbFieldNames.clear();
			this.dbFieldNames = null;
		}

		if (this.dimensionNames != null) {
			this.dimensionNames.clear();
			this.dimensionNames = null;
		}

		if (this.queryFieldNames != null) {
			this.queryFieldNames.clear();
			this.queryFieldNames = null;
		}

		if (this.measureNames != null) {
			this.measureNames.clear();
			this.measureNames = null;
		}

		if (this.pass1FormulaNames != null) {
			this.pass1FormulaNames.clear();
			this.pass1FormulaNames = null;
		}

		if (this.constantFormulaNames != null) {
			this.constantFormulaNames.clear();
			this.constantFormulaNames = null;
		}

		this.dataSet = null;

		this.universe = null;

		if (this.filter != null) {
			this.filter = null;
		}
		
		this.recSecurity = null;

		this.dataSetInfo = null;

		this.rawDataQuery = null;
		
		if(this.cachedDisplayNames != null){
			this.cachedDisplayNames.clear();
			this.cachedDisplayNames = null;
		}
	}
	
	public boolean isApplyBrowseFilter() {
		return this.applyBrowseFilter;
	}

	public void setApplyBrowseFilter(boolean applyBrowseFilter) {
		this.applyBrowseFilter = applyBrowseFilter;
	}

	/**
	 * to set the data set listener.
	 * @param listener
	 */
	public void setRawDataListener(DataSetListener listener) {
		this.rawDataListener = listener;
	}

	/**
	 * to get the data set listener.
	 * @return listener.
	 */
	public DataSetListener getRawDataListener() {
		return this.rawDataListener;
	}
	
	/**
	 * to set the general data set listener.
	 * @param listener
	 */
	public void setGeneralRawDataListener(DataSetListener listener) {
		this.generalRawDataListener = listener;
	}

	/**
	 * to get the general data set listener.
	 * @return listener.
	 */
	public DataSetListener getGeneralRawDataListener() {
		return this.generalRawDataListener;
	}
	
	/**
	 * to refresh the information of record security.
	 * 		Note that, when the DataSetCenter is created, this method also will be called.
	 * @param userName
	 * @param secData
	 * @param secContext
	 * @param ignoreSecurity
	 */
	public void refreshRecSecurity(String userName, SecurityData secData, SecurityContext secContext, boolean ignoreSecurity){
		if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetCenter.refreshRecSecurity()..., userName: " + userName
																	+ " secData: " + secData
																	+ " secCxt: " + secContext
																	+ " ignoreSecurity: " + ignoreSecurity);
		if(ignoreSecurity){
			this.recSecurity = new JRecordSecurityContainer(true);
		}else{
			try {
				this.recSecurity = new JRecordSecurityContainer(this.universe, this.dataSet, userName, secData, secContext);
			} catch (ParseException e) {
				JRLog.error(3, e);
				this.recSecurity = new JRecordSecurityContainer();
			}
		}
		Tools.logTrace(6,"End of DataSetCenter.refreshRecSecurity().");
	}

	/**
	 * clear cube model and all the fields to release resources. 
	 * 		Note that, after clear() is called, the data set center can not be much used.
	 */
	@Override
	public void clear() {
		if (this.dbFieldNames != null) {
			this.dbFieldNames.clear();
			this.dbFieldNames = null;
		}

		if (this.dimensionNames != null) {
			this.dimensionNames.clear();
			this.dimensionNames = null;
		}

		if (this.queryFieldNames != null) {
			this.queryFieldNames.clear();
			this.queryFieldNames = null;
		}

		if (this.measureNames != null) {
			this.measureNames.clear();
			this.measureNames = null;
		}

		if (this.pass1FormulaNames != null) {
			this.pass1FormulaNames.clear();
			this.pass1FormulaNames = null;
		}

		if (this.constantFormulaNames != null) {
			this.constantFormulaNames.clear();
			this.constantFormulaNames = null;
		}
		
		if (this.globalFormulaNames != null) {
			this.globalFormulaNames.clear();
			this.globalFormulaNames = null;
		}

		this.cubeModel = null;
	}
	
	/**
	 * to back up the data status, the status will be used in isEquivalentTo().
	 * @param rptSetCenter -- the report set center of the data set center.
	 */
	public void backupDataStatus(ReportSetCenter rptSetCenter){
		this.dataSetStatus = new DataSetStatus(rptSetCenter, this.dataSetName);
	}
	
	/**
	 * to determine whether the status of this data set center has been backuped.
	 * @return <tt>true</tt> if the status has been backuped, <tt>false</tt> otherwise.
	 */
	public boolean hasBackupedDataStatus(){
		return this.dataSetStatus != null;
	}
	
	/**
	 * to determine whether the current data set center is equivalent to the given report set center,
	 * 		the equivalent status means if the two data set centers should have same raw data query.
	 * @param rptSetCenter -- a report set center.
	 * @return the result.
	 */
	public boolean equalsForRawData(ReportSetCenter rptSetCenter){
		return this.dataSetStatus == null?false: this.dataSetStatus.isEquivalentTo(rptSetCenter, this.dataSetName);
	}
	
	/**
	 * Like getAllMappingName without measures, removing duplicates; with includePartial, the
	 * database field, pass1 and pass2 formula names of every partial data set follow, in the
	 * unspecified iteration order of the map.
	 */
	public String[] getDbFieldFormulaMappingNames(boolean includePartial) {
		Vector names = new Vector();
	
		Vector[] vs = null;
		int type = dataSet.getMappingListType();
	
		if (dataSet.getMappingListSrc() == 1) {
			switch (type) {
			case 0:
				vs = new Vector[] { queryFieldNames, pass1FormulaNames, constantFormulaNames };
				break;
			case 1:
				vs = new Vector[] { dbFieldNames, pass1FormulaNames, constantFormulaNames };
				break;
			case 2:
				vs = new Vector[] { dbFieldNames, dimensionNames, pass1FormulaNames, constantFormulaNames };
				break;
			default:
				break;
			}
		}
		else {
			vs = new Vector[] { dbFieldNames, pass1FormulaNames, constantFormulaNames };
		}
	
		if (vs != null) {
			for (int j = 0; j < vs.length; j++) {
				if (vs[j] != null) {
					for (int i = 0; i < vs[j].size(); i++) {
						Object obj = vs[j].elementAt(i);
						if (!names.contains(obj)) {
							names.addElement(obj);
						}
					}
				}
			}
		}
		if(includePartial && this.partialDataSets != null && !this.partialDataSets.isEmpty()){
			Iterator iter = this.partialDataSets.keySet().iterator();
			while(iter.hasNext()){
				PartialDataSet pds = (PartialDataSet)this.partialDataSets.get(iter.next());
				collectNames(names, new String[][]{pds.getDbFields(), pds.getPass1Formulas(), pds.getPass2Formulas()});
			}
		}
	
		return (String[]) names.toArray(new String[0]);
	}
	
	/**
	 * Appends each name not already present, comparing exact strings; null arrays are skipped.
	 */
	private void collectNames(Vector existedNames, String[][] namesArr){
		for(int i = 0; i < namesArr.length; i++){
			if(namesArr[i] == null) continue;
			for(int j = 0; j < namesArr[i].length; j++){
				String name = namesArr[i][j];
				if(!existedNames.contains(name)) existedNames.addElement(name);
			}
		}
	}
	
	/**
	 * to collect the names by data type from the partial data sets if the partial data sets of this data set center is not null or empty. 
	 * @param types -- an array, which is comprised of those constants that won't be modified.
	 * @return the collection.
	 */
	Vector collectFieldsByType(int[] types){
		Vector names = new Vector();
		if(types == null || types.length <= 0)  return names;
		if(partialDataSets == null || this.partialDataSets.isEmpty()) return names;
		
		Iterator iter = this.partialDataSets.keySet().iterator();
		while(iter.hasNext()){
			PartialDataSet pds = (PartialDataSet)partialDataSets.get(iter.next());
			String[][] namesArr = new String[types.length][];
			for(int i = 0; i < types.length; i++){
				switch(types[i]){
				case 0:
					namesArr[i] = pds.getDbFields();
					break;
				case 1:
					namesArr[i] = pds.getParameters();
					break;
				case 2:
					namesArr[i] = pds.getPass1Formulas();
					break; 
				case 3:
					namesArr[i] = pds.getConstantFormulas();
					break;
				case 4:
					namesArr[i] = pds.getGlobalFormulas();
					break;
				case 5:
					namesArr[i] = pds.getPass2Formulas();
					break;
				case 6:
					namesArr[i] = pds.getGroupFormulas();
					break;
				}
			
			}
			this.collectNames(names, namesArr);
		}
		return names;
	}

	public void setDataBlock(DataBlock db) {
		this.dataBlock = db;
	}

	public DataBlock getDataBlock() {
		return this.dataBlock;
	}
	
	/**
	 * Stores a copy, so later changes to the caller's map have no effect; a null map keeps the
	 * previous cache.
	 */
	public void cacheDisplayNameValues(Map values){
		if(values != null){
			this.cachedDisplayNames = new HashMap();
			this.cachedDisplayNames.putAll(values);
		}
	}
	
	/**
	 * Returns a new Hashtable copy; Hashtable rejects null keys and values, so putAll throws
	 * NullPointerException if the cache holds one.
	 */
	public Hashtable getCachedDisplayNameValues(){
		if(this.cachedDisplayNames == null) return null;
		Hashtable values = new Hashtable();
		values.putAll(this.cachedDisplayNames);
		return values;
	}
	
	public boolean hasCachedDisplayNameValues(){
		return this.cachedDisplayNames != null;
	}
	
	/**
	 * Drops the cache, after which hasCachedDisplayNameValues returns false.
	 */
	public void clearCachedDisplayNameValuese(){
		this.cachedDisplayNames = null;
	}
	
	/**
	 * class DataSetStatus is used to act as a snapshot of the data set center status,
	 * 		it is used for determining whether two data set centers are equivalent. 
	 * 		Two data set centers have same data status means that they should have same raw data query. 
	 * 
	 */
	private class DataSetStatus{
		
		/**
		 * The five mapping type codes of getMappingNames; the snapshot and the comparison walk
		 * them in this same order, so slot i means the same type in both.
		 */
		private int[] fieldTypes = new int[]{
				0,
				1,
				2,
				3,
				4
		};
		
		/**
		 * Sorted names per type, so the comparison ignores the order in which names were merged.
		 */
		private String[][] mappingNames;
		
		private CubeModel cubeModel = null;

		//max records attribute.
		private int maxRecords = -1;
	
		//max page number attribute.
		private int maxPageNumber = -1;
	
		//records per page attribute.
		private int recordsPerPage = -1;
	
		//data source name.
		private String dataSourceName = null;
	
		//query name.
		private String queryName = null;
	
		//catalog name.
		private String catalogName = null;
		
		private IExpression filter = null;
		
		//dataDriver
		private String dataDriver = null;

		//record security info.
		private JRecordSecurityContainer recSecurity = null;
		/**
		 * Data set's record-security setting at snapshot time, used by the last check in
		 * isEquivalentTo.
		 */
		private boolean hasRecSec = false;
	
		/**
		 * Reads the names and query settings from the report set's center for this data set; a
		 * ConditionException while reading the filter is logged and leaves filter null.
		 */
		DataSetStatus(ReportSetCenter rptSetCenter, String dataSetName){
			if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetStatus()... rptSetCenter: " + rptSetCenter + " dataSetName: " + dataSetName);
			DataSetCenter dsc = rptSetCenter.getDataSetCenter(dataSetName);
			this.mappingNames = new String[this.fieldTypes.length][];
			for(int i = 0; i < this.mappingNames.length; i++){
				this.mappingNames[i] = dsc.getMappingNames(fieldTypes[i]);
				// Type 0 can return null when the mapping list src is 1 and the type is not 0, 1
				// or 2, and that is kept as an empty array before sorting.
				if(this.mappingNames[i] == null) this.mappingNames[i] = new String[0];
				Arrays.sort(this.mappingNames[i]);
			}
			this.cubeModel = dsc.getCubeModel();
			JetRptDataSet dataSet = dsc.getDataSet();
			this.maxRecords = dataSet.maxRecords.get();
			this.maxPageNumber = dataSet.maxPageNumber.get();
			this.recordsPerPage = dataSet.recordsPerPage.get();
			this.dataSourceName = dataSet.getDataSourceName();
			this.queryName = dataSet.getQueryName();
			this.catalogName = dataSet.getCatalogName();
			try{
				this.filter = dataSet.getIExpression();
			}catch(ConditionException e){
				JRLog.error(2, e);
			}
			this.dataDriver = rptSetCenter.getDataDriver(dataSetName);
			this.recSecurity = dsc.getSecContainer();
			this.hasRecSec = dataSet.hasRecSec();
			Tools.logTrace(6,"End of DataSetStatus().");
		}
		
		/**
		 * to determine whether the current data set status is equivalent to the given report set center.
		 * 		the equivalent status means if the two dataset centers should have same raw data query.
		 * @param rptSetCenter -- a report set center.
		 * @param dataSetName
		 * @return the result.
		 */
		boolean isEquivalentTo(ReportSetCenter rptSetCenter, String dataSetName){
			if(JRLog.isTrace(6)) JRLog.trace(6,"DataSetCenter.equalsForRawData()... rptSetCenter: " + rptSetCenter + " dataSetName: " + dataSetName);
			DataSetCenter dsc = rptSetCenter.getDataSetCenter(dataSetName);
			String[][] mappingNames = new String[this.fieldTypes.length][];
			for(int i = 0; i < mappingNames.length; i++){
				mappingNames[i] = dsc.getMappingNames(fieldTypes[i]);
				if(mappingNames[i] == null) mappingNames[i] = new String[0];
				Arrays.sort(mappingNames[i]);
				if(!isSameNames(mappingNames[i], this.mappingNames[i])) {
					Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), names don't equals, return false!");
					return false;
				}
			}
			JetRptDataSet dataSet = dsc.getDataSet();
			if(this.maxRecords != dataSet.maxRecords.get() ){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), maxRecords don't equals, return false!");
				return false;
			}
			if(this.maxPageNumber != dataSet.maxPageNumber.get()){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), maxPageNumber don't equals, return false!");
				return false;
			}
			if(this.recordsPerPage != dataSet.recordsPerPage.get()){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), recordsPerPage don't equals, return false!");
				return false;
			}
			if(!this.dataSourceName.equals(dataSet.getDataSourceName())){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), dataSourceName don't equals, return false!");
				return false;
			}
			if(!this.queryName.equals(dataSet.getQueryName())){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), queryName don't equals, return false!");
				return false;
			}
			if(!this.catalogName.equals(dataSet.getCatalogName())){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), catalogName don't equals, return false!");
				return false;
			}
			try{
				// A ConditionException while reading or comparing the filter counts as not
				// equivalent.
				if(!ExpressionToolKit.equals(this.filter, dataSet.getIExpression())){
					Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), filter don't equals, return false!");
					return false;
				}
			}catch(ConditionException e){
				JRLog.error(2, e);
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), throw exception, return false!");
				return false;
			}
			// The data driver is compared null-safely, so two missing drivers match.
			String otherDataDriver = rptSetCenter.getDataDriver(dataSetName);
			if(!isSameString(this.dataDriver, otherDataDriver)){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), dataDriver don't equals, return false!");
				return false;
			}
			
			//only data sets without record security are treated as equivalent.
			if(this.hasRecSec || this.hasRecSec != dataSet.hasRecSec()){
				Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), hasRecordSecurity don't equals, return false!");
				return false;
			}
			Tools.logTrace(6,"End of DataSetCenter.equalsForRawData(), return true!");
			return true;
		}
		
		/**
		 * Two nulls are equal and one null is never equal to a value; otherwise String.equals
		 * decides.
		 */
		private boolean isSameString(String nm0, String nm1){
			if((nm0 != null && nm1 == null) || (nm0 == null && nm1 != null)) return false;
			if((nm0 == null && nm1 == null)) return true;
			return nm0.equals(nm1);
		}
		
		private boolean isSameSecurity(JRecordSecurityContainer sc0, JRecordSecurityContainer sc1, JetUUniverse ue, String metaTableId, String metaTableId_){
			if((sc0 != null && sc1 == null) || (sc0 == null && sc1 != null)) return false;
			if((sc0 == null && sc1 == null)) return true;
			int cat0 = sc0.getCategory();
			int cat1 = sc1.getCategory();
			if(cat0 != cat1) return false;
			
			if(cat0 != 0){
				boolean noRecdSec0 = sc0.isNoRecordForSecurity();
				if(noRecdSec0 ^ sc1.isNoRecordForSecurity()) return false;

				if(!noRecdSec0){
					IBooleanExpression r0, r1;
					try {
						r0 = sc0.getIExpressionForRecord(ue, metaTableId, metaTableId_);
						r1 = sc1.getIExpressionForRecord(ue, metaTableId, metaTableId_);
					}catch (JRScheduleException e) {
						JRLog.error(2, e);
						return false;
					} catch(ConditionException e){
						JRLog.error(2, e);
						return false;
					}
					String res0 = sc0.getWhereStringForAcl();
					String res1 = sc1.getWhereStringForAcl();
					try{
						if(this.isSameString(res0, res1) && !this.isSameString(r0.toExpString(), r1.toExpString())) return true;
						return false;
					}catch(ConditionException e){
						JRLog.error(2, e);
						return false;
					}
				}
			}
			return true;
		}
		
		/**
		 * Both arrays come in sorted, so element-by-element Vector equality means the same names
		 * with the same counts.
		 */
		private boolean isSameNames(String[] names, String[] names_){
			if(names.length != names_.length) return false;
			if(names.length == 0) return true;
			return this.toList(names).equals(this.toList(names_));
		}
		
		private List toList(String[] names){
			Vector v = new Vector();
			for(int i = 0; i < names.length; i++){
				v.addElement(names[i]);
			}
			return v;
		}
		
	}
	
}
