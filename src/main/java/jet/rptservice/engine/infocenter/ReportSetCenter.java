/*
 * Serves as the registry for one report set that an engine attaches to when it is built. It maps
 * report ids to ReportCenter objects and data set names to DataSetCenter objects, and it creates
 * caches on demand for data set, data source/query and dimension-name info. Most lookup methods
 * choose report ids from the report set by scope (current, opened or all), ask each ReportCenter
 * for a Vector or Hashtable, and merge the answers so that the first value seen for a duplicate
 * key wins. Data set centers are created on demand in refreshDataSetCenter as views refresh.
 * Parameter lookups read and fill the caches held by the main engine's center, so a sub-report
 * center shares its serial numbers and query info with its main engine. clearMem releases every
 * map and nulls the engine, report set and universe references.
 */
package jet.rptservice.engine.infocenter;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.cs.jacl.SecurityData;
import jet.dataengine.api.DSException;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.dataservice.api.JDataService;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.jetc.ReadFailureException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptSubReport;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.IQueryParameterProvider;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.api.infocenter.IReportSetCenter;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.pub.KeyDataSourceQuery;
import jet.rptservice.pub.RSDInfoForSingleRptSet;
import jet.rptservice.pub.RSDResultSet;
import jet.rptservice.util.ITreeIterator;
import jet.rptservice.util.PreOrderIterator;
import jet.rptservice.util.QueryParameterProvider;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.server.api.SecurityContext;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.util.IntKeyHashtable;

public class ReportSetCenter implements IReportSetCenter {
	/**
	 * Monitor for the serialCounter increment in getSerialNo; clearMem sets it to null together
	 * with the other references, so serial numbers can no longer be issued from this center
	 * afterwards.
	 */
	private Object lock = new Object();
    /**
     * Only a main engine's center increments this counter, because sub-report centers forward to
     * their main center; it starts at 0, so the first number issued is 1.
     */
    private int serialCounter = 0;
    
    /**
     * Scope codes read by getUsedDataSet, getMappingFields, getUseRptView and getParameters:
     * CURRENT takes the report set's current report id, OPEN its opened report names, ALL every
     * report name.
     */
    public static final int CURRENT = 0;
    public static final int OPEN = 1;
    public static final int ALL = 2;

    /**
     * Field-type codes passed down to ReportCenter.getMappingFields and
     * DataSetCenter.collectFieldsByType; getConstantPass1Formulas asks for FORMULA_PASS1 and
     * FORMULA_CONSTANT together.
     */
    public static final int DBFIELD = 0;
    public static final int PARAMETER = 1;
    public static final int FORMULA_PASS1 = 2;
    public static final int FORMULA_CONSTANT = 3;
    public static final int FORMULA_GLOBAL = 4;
    public static final int FORMULA_PASS2 = 5;
    public static final int FORMULA_GROUP = 6;
    
    public static final char DELIM_ENGINE_KEYWORD = 7;
    
    public static final int MAIN_ENGINE = 0;
    public static final int SHARED_SUB_ENGINE = 1;
    public static final int NO_SHARED_SUB_ENGINE = 2;
    
    private String rptSetName;
    
    /**
     * Report id to ReportCenter, filled through setReportCenter and read by almost every aggregate
     * method; clearMem sets it to null.
     */
    private Hashtable reportCenters = new Hashtable();
    
    /**
     * Data set name to DataSetCenter; refreshDataSetCenter adds entries the first time a data set
     * is used, and clearDataSetCenter, clearDataSetCenters and clearMem remove them.
     */
    private Hashtable dataSetCenters = new Hashtable();

    private JetRptReportSet reportSet;
    
    private JetUUniverse universe;
    
    private JRptSetEngine engine = null;

    /**
     * Raw data queries whose ids clearMem closes through the engine's data service before dropping
     * the table.
     */
    private Hashtable rawDataQueries = new Hashtable();
    
    /**
     * The three HashMaps and defaultDataSetInfo are created on first use: dataSourceInfos is keyed
     * by data source name, dataSetInfos by instance name, dimensionNameManagers by hierarchy name,
     * and defaultDataSetInfo holds the fallback driver.
     */
    private HashMap dataSourceInfos;
    private DataSetInfo defaultDataSetInfo;
    private HashMap dataSetInfos;
    private HashMap dimensionNameManagers;
    
    /**
     * Denied column lists keyed by an int id, written by setDeniedBLColumns and read by
     * hasPermission.
     */
    private IntKeyHashtable deniedBlColumns;
    
    private int rsdIndex = 0;

    /**
     * Leaves reportSet, universe and engine null, so any method that dereferences them needs an
     * instance built with an engine.
     */
    public ReportSetCenter(){
    }
    
    /**
     * Takes the report set and universe from the engine and hands this center back to the engine
     * through setReportCenter before keeping the engine reference.
     */
    public ReportSetCenter(JRptSetEngine engine){
    	JRLog.trace(6, "ReportSetCenter(rptSetEngine)...");
    		
		reportSet = engine.getReportSet();
		universe = engine.getUniverse();
		engine.setReportSetCenter(this);
		this.engine = engine;
		
    	JRLog.trace(6, "ReportSetCenter()...,rptSet=" + reportSet);
    }
    
    /**
     * Numbers are issued per main report set: a center owned by a JSubRptSetEngine forwards to the
     * center of its main engine, so sub reports continue the same sequence; three calls in a row
     * return 1, 2, 3. The lock makes the pre-increment atomic across threads.
     */
    public int getSerialNo() {
        if ( engine instanceof JSubRptSetEngine )
            return ((JSubRptSetEngine)engine).getMainRptSetEngine().getReportSetCenter().getSerialNo();
        synchronized (lock) {
        	JRLog.trace(6, "getSerialNo... " + this);
            return ++serialCounter;
        }
    }
    
    public void setRptSetName(String rptSetName){
    	this.rptSetName = rptSetName;
    }
    
    @Override
    public String getRptSetName(){
    	return rptSetName;
    }
    
    /**
     * Returns the first usable name in this order: the report set file name if not blank, then the
     * universe file name if not blank, then rptSetName if not null (even when blank). For example,
     * a report set name of "  " and a universe name "a.cat" yields "a.cat"; null comes back only
     * when all three fail.
     */
    public String getFullFileName(){
    	if (reportSet.getFullFileName() != null && reportSet.getFullFileName().trim().length() > 0) {
        	return reportSet.getFullFileName();
		} else if (universe.getFullFileName() != null && universe.getFullFileName().trim().length() > 0) {
        	return universe.getFullFileName();
		} else if (rptSetName != null){
			return rptSetName;
		}
		return null;
    }
    
    @Override
    public JetRptReportSet getRptSet(){
    	return reportSet;
    }
    
    @Override
    public String[] getReportNames(){
    	// Keys come back in Hashtable enumeration order, not in the order the report set lists its
    	// reports.
    	return reportCenters == null ? null : (String[])reportCenters.keySet().toArray(new String[reportCenters.size()]);
    }
    
    public ReportCenter getReportCenter(String rptId){
    	return (ReportCenter)reportCenters.get(rptId);
    }
    
    public ReportCenter[] getReportCenters(){
    	return (ReportCenter[])reportCenters.values().toArray(new ReportCenter[0]);
    }
    
    /**
     * Null when no ReportCenter is registered for the report id; otherwise the view lookup is left
     * to that center.
     */
    public ReportViewCenter getReportViewCenter(String rptId, final String viewId){
    	ReportCenter rptCenter = getReportCenter(rptId);
    	if (rptCenter == null) {
			return null;
		}
		return rptCenter.getReportViewCenter(viewId);
    }
    
    /**
     * A center already registered under the same id is replaced.
     */
    public void setReportCenter(String rptId, ReportCenter reportCenter){
    	reportCenters.put(rptId, reportCenter);
    }
    
    public DataSetCenter getDataSetCenter(String datasetName){
    	return (DataSetCenter) dataSetCenters.get(datasetName);
    }
    
    /**
     * Sets the driver that getDataDriver falls back to when an instance has none of its own.
     */
    public void setDataDriver(String driverName){
    	if(defaultDataSetInfo == null)
    		defaultDataSetInfo = new DataSetInfo();
    	defaultDataSetInfo.setDataDriver(driverName);
    }
    
    /**
     * getDataSetInfo creates the per-instance entry if it is missing, so the driver is always
     * stored even for an instance not seen before.
     */
    public void setDataDriver(String instName, String driverName){
    	DataSetInfo dsInfo = getDataSetInfo(instName);
    	dsInfo.setDataDriver(driverName);
    }
    
    /**
     * Resolution order: the instance's own driver if non-empty, then the default driver if
     * non-empty, otherwise null. An instance with driver "" and a default of "x" gives "x". Unlike
     * setDataDriver, this never creates entries.
     */
    public String getDataDriver(String instName){
    	DataSetInfo dsInfo;
    	String driverName;
    	
    	if(dataSetInfos != null && dataSetInfos.containsKey(instName)){
    		dsInfo = (DataSetInfo)dataSetInfos.get(instName);
    		driverName = dsInfo.getDataDriver();
    		if(driverName != null && driverName.length() > 0)
    			return driverName;
    	}
    	
    	if(defaultDataSetInfo != null){
    		driverName = defaultDataSetInfo.getDataDriver();
    		if(driverName != null && driverName.length() > 0)
    			return driverName;
    	}
    	
    	return null;
    }
    
    @Override
    public String[] getDataSetNames(){
    	String[] dsNames = reportSet.getDataSetIds();
    	// An empty id array is returned as it is and null becomes an empty array, so callers never
    	// receive null.
    	if(dsNames == null || dsNames.length == 0)
    		return dsNames == null ? new String[0] : dsNames;
    	
    	// Keeps, in report set order, only the ids that already have a DataSetCenter, which means
    	// data sets refreshed since the last clear.
    	Vector vds = new Vector();
    	for(int i=0; i<dsNames.length; i++){
    		if(dataSetCenters.containsKey(dsNames[i]))
    			vds.addElement(dsNames[i]);
    	}
    	return (String[])vds.toArray(new String[vds.size()]);
    }
    
    public JRptSetEngine getRptSetEngine(){
    	return engine;
    }
    
    /**
     * Every checked exception listed here is logged and swallowed, so a failed load shows up to
     * the caller only as a null result; unchecked exceptions still propagate.
     */
    public JavaFormula getJavaFormula(String className){
    	JRLog.trace(6, "before load java formula, universe: " + universe.hashCode());
    	JavaFormula jf = null;
    	
    	try {
			jf = universe.loadJavaFormula(className);
		} catch (ReadFailureException e) {
			JRLog.error(2, e);
		} catch (FileNotFoundException e) {
			JRLog.error(2, e);
		} catch (GenerateFormulasCodeException e) {
			JRLog.error(2, e);
		} catch (ClassNotFoundException e) {
			JRLog.error(2, e);
		} catch (IOException e) {
			JRLog.error(2, e);
		} catch (InstantiationException e) {
			JRLog.error(2, e);
		} catch (IllegalAccessException e) {
			JRLog.error(2, e);
		} catch (LoadJavaFormulaException e) {
			JRLog.error(2, e);
		}
		
    	return jf;
    }

    /**
     * Sub-report set engines get null here and from getWherePortion, so getQueryParameters then
     * parses the SQL with a null where portion string.
     */
    public String getWhereName(String datasourceName, String queryName) {
    	if ( engine instanceof JSubRptSetEngine )
    		return null;
    	return engine.getEngineEnv().getWhereName(datasourceName, queryName);
    }

    public String getWherePortion(String datasourceName, String queryName){
    	if ( engine instanceof JSubRptSetEngine )
    		return null;

    	return engine.getEngineEnv().getWherePortion(datasourceName, queryName);
    }
    
    /**
     * Creates the map and the manager for a hierarchy on first request; later calls with the same
     * hierarchy name return that same instance until the center is discarded.
     */
    public DimensionNameManager getDimensionNameManager(String hierarchyName){
    	if(dimensionNameManagers == null)
    		dimensionNameManagers = new HashMap();
    	
    	DimensionNameManager dnm = null;
    	if(dimensionNameManagers.containsKey(hierarchyName))
    		dnm = (DimensionNameManager)dimensionNameManagers.get(hierarchyName);
    	else{
    		dnm = new DimensionNameManager();
    		dimensionNameManagers.put(hierarchyName, dnm);
    	}
    	
    	return dnm;
    }
    
    //get used data sets in current report view or opened/all report views;
    //rptStatus: 0 - current report view; 1 - opened report views; 2 - all report views;
    public Vector getUsedDataSet(int rptStatus){
    	JRLog.trace(6, "ReportSetCenter.getUsedDataSet()..., rptStatus: " + rptStatus);
    	
    	// Returned empty for an invalid status or an empty id list.
    	Vector vUsedDataSet = new Vector();
    	String strRptId = null;
    	switch(rptStatus){
    		case OPEN:
    			break;
    		case CURRENT:
    			strRptId = reportSet.getCurReportId();
    			break;
    		case ALL:
    			break;
    		default:
    			JRLog.error(3, "ReportSetCentner.getUsedDataSet()...,invalid rpt status: " + rptStatus);
    			return vUsedDataSet;
    	}
    	
    	// CURRENT always yields a one-element array, even when the current report id is null.
    	String[] ids = rptStatus == CURRENT ? new String[]{strRptId} : (rptStatus == OPEN ? 
    			reportSet.getOpenedRptNames() : reportSet.getAllReportsName());
    	
    	if(ids == null || ids.length == 0)
    		return vUsedDataSet;
    	
    	for(int i=0; i<ids.length; i++){
    		// Every id in the list must have a ReportCenter registered, because the result of the
    		// lookup is used without a null check.
    		Vector vtmp = ((ReportCenter)reportCenters.get(ids[i])).getUsedDataSet(rptStatus);
    		Tools.merge(vUsedDataSet, vtmp);
    	}
    	
    	return vUsedDataSet;
    }
    
    //viewIds.length == rptIds.length
    public Vector getUsedDataSet(String[] rptIds, Vector[] viewIdsVec){
    	Vector vAllUsedDataSet = new Vector();
    	
        for(int i=0; i<rptIds.length; i++){
            Vector vUsedDataSet = ((ReportCenter)reportCenters.get(rptIds[i])).getUsedDataSet((String[])viewIdsVec[i].toArray(new String[0]));
            if(vUsedDataSet == null || vUsedDataSet.size() == 0)
            	continue;

            for(int k=0; k<vUsedDataSet.size(); k++){
                if(!vAllUsedDataSet.contains(vUsedDataSet.elementAt(k)))
                    vAllUsedDataSet.addElement(vUsedDataSet.elementAt(k));
            }
        }

        return vAllUsedDataSet;
    }
    
    //type: DBFIELD, FORMULA, PARAMETER
    public Vector getMappingFields(int type){	
    	Vector vAllfds = new Vector();
    	// Unlike the other overloads, report ids without a registered center are skipped here
    	// instead of being dereferenced.
    	String[] rptIds = reportSet.getAllReportsName();
    	ReportCenter rptCenter = null;
        for(int i=0; i<rptIds.length; i++){
        	rptCenter = (ReportCenter)reportCenters.get(rptIds[i]); 
        	if (rptCenter == null) {
				continue;
			}
            Vector vfds = rptCenter.getMappingFields(type);
            Tools.merge(vAllfds, vfds);
        }
    	
        return vAllfds;
    }
    
    /**
     * htViewIds maps a report id to a Vector of its view ids, the shape getUseRptView produces;
     * every key must have a registered center.
     */
    public Vector getMappingFields(int type, Hashtable htViewIds){
    	Vector vAllfds = new Vector();
        
        Enumeration en = htViewIds.keys();
        Vector vViewIds = null;
        while(en.hasMoreElements()){
            String rptId = (String)en.nextElement();
            vViewIds = (Vector)htViewIds.get(rptId);
            ReportCenter rptCenter = (ReportCenter)reportCenters.get(rptId);
            Vector vfds = rptCenter.getMappingFields(type, vViewIds);
            Tools.merge(vAllfds, vfds);
        }

        return vAllfds;
    }
    
    public Vector getOpenedMappingFields(int type){
    	Vector vAllfds = new Vector();
    	String[] openedRptNames = reportSet.getOpenedRptNames();
    	ReportCenter tmpRptCenter = null;
        // Every opened report name must have a registered center.
        for(int i=0; i<openedRptNames.length; i++){
        	tmpRptCenter = (ReportCenter)reportCenters.get(openedRptNames[i]);
        	Tools.merge(vAllfds, tmpRptCenter.getOpenedMappingFields(type));
        }

        return vAllfds;
    }
    
    //type: DBFIELD, FORMULA, PARAMETER
    //scope: 1 - opened report views;
    //       2 - all report views;
    //       other values give an empty result
    public Vector getMappingFields(int type, String name, int scope){
    	Vector vAllfds = new Vector();
    	
    	String[] tmpRptIds = null;
    	if(scope == OPEN)
    		tmpRptIds = reportSet.getOpenedRptNames();
    	else if(scope == ALL)
    		tmpRptIds = reportSet.getAllReportsName();
    	else
    		return vAllfds;
    	
    	if(tmpRptIds == null)
    		return vAllfds;
    	
        for(int i=0; i<tmpRptIds.length; i++){
        	ReportCenter tmpRptCenter = (ReportCenter)reportCenters.get(tmpRptIds[i]);
            // The scope is passed on so each ReportCenter applies the same opened/all filter to
            // its views.
            Tools.merge(vAllfds, tmpRptCenter.getMappingFields(type, name, scope));
        }
		
        return vAllfds;
    }
    
    public Vector getMappingFields(int type, String name){
    	Vector vAllfds = new Vector();
        
    	// Keys are copied into an array first, and then every registered center is asked, whatever
    	// the report set lists as opened or all.
    	Vector vtmpRptIds = new Vector();
    	for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); ){
			vtmpRptIds.addElement(en.nextElement());
		}
		String[] tmpRptIds = (String[])vtmpRptIds.toArray(new String[0]);
		for(int i=0; i<tmpRptIds.length; i++){
			ReportCenter tmpRptCenter = (ReportCenter) reportCenters.get(tmpRptIds[i]);
			Vector vtmp = tmpRptCenter.getMappingFields(type, name);
			Tools.merge(vAllfds, vtmp);
		}

        return vAllfds;
    }
    
    //return Hashtable: key is the report id, value is the view id vector;
    //scope: 1 - opened report views;
    //       2 - all report views;
    //       other values give an empty result
    public Hashtable getUseRptView(int scope, String dfName){
        Hashtable htmp = new Hashtable();
        
        String[] tmpRptIds = null;
    	if(scope == OPEN)
    		tmpRptIds = reportSet.getOpenedRptNames();
    	else if(scope == ALL)
    		tmpRptIds = reportSet.getAllReportsName();
    	else
    		return htmp;
    	
        if(tmpRptIds == null)
        	return htmp;
        
        for(int i=0; i<tmpRptIds.length; i++){
        	ReportCenter tmpRptCenter =(ReportCenter) reportCenters.get(tmpRptIds[i]);
            // Reports whose center returns null are left out, while an empty vector is still
            // stored under its report id.
            Vector vViewIds = tmpRptCenter.getUseRptView(scope, dfName);
            if(vViewIds == null)
            	continue;

            htmp.put(tmpRptIds[i], vViewIds);
        }
        
    	return htmp;
    }
    
    /**
     * Checks every registered report center, with no scope filter.
     */
    public Hashtable getUseRptView(String cmName){
        Hashtable htmp = new Hashtable();

    	String tmpRptId = null;
    	for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); ){
			tmpRptId = (String) en.nextElement();
			ReportCenter tmpRptCenter = (ReportCenter) reportCenters.get(tmpRptId);
			Vector vViewIds = tmpRptCenter.getUseRptView(cmName);
			if(vViewIds == null)
				continue;
			
			htmp.put(tmpRptId, vViewIds);
		}
    	
    	return htmp;
    }
    
    /**
     * Builds the union over all names: for each report id, view names are merged in first-seen
     * order without duplicates. For example, "f1" giving {R1:[v1]} and "f2" giving {R1:[v1,v2],
     * R2:[v3]} results in {R1:[v1,v2], R2:[v3]}. Reports with an empty view list are not added.
     */
    public Hashtable getUseRptView(String[] dfNames){
        if(dfNames == null || dfNames.length == 0)
            return new Hashtable();

        Hashtable allRptViewNames = new Hashtable();

        for(int j=0; j<dfNames.length; j++){
            Hashtable htmp = getUseRptView(dfNames[j]);
            if(htmp == null || htmp.isEmpty())
                continue;

            Enumeration en = htmp.keys();
            while(en.hasMoreElements()){
                String strRptId = (String)en.nextElement();
                Vector vViewNames = (Vector)htmp.get(strRptId);
				if(vViewNames == null || vViewNames.isEmpty())
					continue;
				
				Vector tmpVec = null;
				if(allRptViewNames.containsKey(strRptId))
					tmpVec = (Vector)allRptViewNames.get(strRptId);
				else{
					tmpVec = new Vector();
					allRptViewNames.put(strRptId, tmpVec);
				}

				for(int k=0; k<vViewNames.size(); k++){
					String strViewName = (String)vViewNames.elementAt(k);
					if(!tmpVec.contains(strViewName))
						tmpVec.addElement(strViewName);
				}
            }
        }

        return allRptViewNames;
    }
    
    /**
     * Returns null for a null array, whereas the String[] overload without scope returns an empty
     * table; empty view lists are skipped, so a report with no matching views gets no key.
     */
    public Hashtable getUseRptView(int scope, String[] names){
    	if (names == null) {
			return null;
		}
		Hashtable allReportViewNames = new Hashtable();

		for(int i=0; i<names.length; i++){
			Hashtable hvViewNames = getUseRptView(scope, names[i]);
			if(hvViewNames == null)
				continue;

			Enumeration en = hvViewNames.keys();
			Vector vViewNames = null;
			while(en.hasMoreElements()){
				// The key is the report id produced by getUseRptView(int, String).
				String displayName = (String)en.nextElement();
				vViewNames = (Vector)hvViewNames.get(displayName);
				if(vViewNames == null || vViewNames.size() == 0)
					continue;
				Vector vInnerViewName = (Vector)allReportViewNames.get(displayName);
				if(vInnerViewName == null){
					vInnerViewName = new Vector();
					allReportViewNames.put(displayName, vInnerViewName);
				}
				for(int k=0; k<vViewNames.size(); k++){
					if(!vInnerViewName.contains(vViewNames.elementAt(k)))
						vInnerViewName.addElement(vViewNames.elementAt(k));
				}
			}
		}

		return allReportViewNames;
    }
    
    public void refreshDataContainer(String rptId, String viewId, Vector vContainerNames){
        ReportCenter reportCenter = (ReportCenter)reportCenters.get(rptId);
        // The report id must have a registered center.
        reportCenter.refreshDataContainer(viewId, vContainerNames);
    }

    /**
     * Returns null, not an empty table, for an unknown scope or a null id list. When two reports
     * define the same parameter name, the one earlier in the id list wins: R1 with P=a and R2 with
     * P=b gives P=a.
     */
    public Hashtable getParameters(int scope){
    	String[] tmpRptIds = null;
    	if(scope == CURRENT)
    		tmpRptIds = new String[]{reportSet.getCurReportId()};
    	else if(scope == OPEN)
    		tmpRptIds = reportSet.getOpenedRptNames();
    	else if(scope == ALL)
    		tmpRptIds = reportSet.getAllReportsName();
    	else
    		return null;
    	
    	if(tmpRptIds == null)
    		return null;
    	
    	Hashtable htmp = new Hashtable();
    	for(int i=0; i<tmpRptIds.length; i++){
    		ReportCenter tmpRptCenter = (ReportCenter)reportCenters.get(tmpRptIds[i]);
    		Hashtable tmpHt = tmpRptCenter.getParameters(scope);
    		if(tmpHt == null)
    			continue;

    		for(Enumeration en = tmpHt.keys(); en.hasMoreElements(); ){
    			String name = (String)en.nextElement();
    			if(htmp.containsKey(name))
    				continue;
    			htmp.put(name, tmpHt.get(name));
    		}
    	}

    	return htmp;
    }
    
    /**
     * Covers every registered center; the first-wins rule for duplicate names follows Hashtable
     * enumeration order rather than report set order.
     */
    public Hashtable getParameters(){
        Hashtable htmp = new Hashtable();
        for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); ){
        	ReportCenter tmpRptCenter = (ReportCenter)reportCenters.get(en.nextElement());
            Hashtable thtmp = tmpRptCenter.getParameters();
            if(thtmp == null)
            	continue;

            for(Enumeration enum2 = thtmp.keys(); enum2.hasMoreElements(); ){
                String paramName = (String)enum2.nextElement();
                if(htmp.containsKey(paramName))
                    continue;
                htmp.put(paramName, thtmp.get(paramName));
            }
        }
        return htmp;
    }
    
    /**
     * Each report is asked only about the views listed for it, and the first center to supply a
     * parameter name keeps it.
     */
    public Hashtable getParameters(Hashtable htViewNames){
        Hashtable htmp = new Hashtable();

		String strRptId = null;
		Vector vViewNames = null;
        for(Enumeration en = htViewNames.keys(); en.hasMoreElements(); ){
        	strRptId = (String)en.nextElement();
        	vViewNames = (Vector)htViewNames.get(strRptId);
            Hashtable hvParam = ((ReportCenter)reportCenters.get(strRptId)).getParameters((String[])vViewNames.toArray(new String[0]));
            if(hvParam == null)
                continue;

			for(Enumeration enum2 = hvParam.keys(); enum2.hasMoreElements(); ){
                String paramName = (String)enum2.nextElement();
                if(htmp.containsKey(paramName))
                    continue;
                htmp.put(paramName, hvParam.get(paramName));
            }
        }

		return htmp;
    }
    
    /**
     * vViewNameVec must be at least as long as rptNames. A report name that appears twice keeps
     * only its last view vector, because the pairs pass through a Hashtable.
     */
    public Hashtable getParameters(String[] rptNames, Vector[] vViewNameVec){
    	if (rptNames == null) {
			return null;
		}

		Hashtable htRptAndViews = new Hashtable();
		for(int i=0; i<rptNames.length; i++){
			htRptAndViews.put(rptNames[i], vViewNameVec[i]);
		}

		return getParameters(htRptAndViews);
    }
    
    public Integer getRawDataId(String dsName) {
		return getRawDataId(dsName, null);
	}

	public Integer getRawDataId(String dsName, JetRptSubReport subReport) {
    	// Null when no DataSetCenter exists under that name, which is the case until
    	// refreshDataSetCenter has handled a view that uses the data set.
    	DataSetCenter dsCenter = (DataSetCenter)dataSetCenters.get(dsName);
    	if (dsCenter == null) {
			return null;
		}
		return dsCenter.getRawDataId();
    }
    
    public JRawDataQuery getRawDataQuery(int rawDataId) {
    	return getRawDataQuery(rawDataId, null);
	}
    
    /**
     * Does a linear search over the data set centers. Centers without a raw data id are skipped,
     * the first center whose id matches supplies the query, and null is returned when none
     * matches.
     */
    public JRawDataQuery getRawDataQuery(int rawDataId, JetRptSubReport subReport){
    	JRLog.trace(6, "ReportSetCenter.getRawDataQuery()..., rptSetEngine: " + engine 
    				+ " rptSetCenter: " + this + " rawDataQueryId: " + rawDataId);
    		
    	if(dataSetCenters == null)
    		return null;
    	
    	JRawDataQuery rawDataQuery = null;
    	DataSetCenter dsCenter;
    	Integer rawId;
    	for(Enumeration en = dataSetCenters.keys(); en.hasMoreElements(); ){
    		dsCenter = (DataSetCenter)dataSetCenters.get(en.nextElement());
    		rawId = dsCenter.getRawDataId();
    		if(rawId == null || rawDataId != rawId.intValue())
    			continue;
    		rawDataQuery = dsCenter.getRawDataQuery();
    		break;
    	}
    	
		return rawDataQuery;
    }
    
    public String[] getAllMappingFields(String dsName){
    	Vector vAllfds = new Vector();
    	// A DataSetCenter for dsName must already exist.
    	DataSetCenter dsCenter = (DataSetCenter)dataSetCenters.get(dsName);
		return dsCenter.getAllMappingName();
    }
    
    public String[] getDbFieldFormulaMappingFields(String dsName){
    	Vector vAllfds = new Vector();
    	DataSetCenter dsCenter = (DataSetCenter)dataSetCenters.get(dsName);
		return dsCenter.getDbFieldFormulaMappingNames();
    }
    
    /**
     * Builds the union of the pass-1 formulas for the data set over every registered report.
     */
    private JetRptFormula[] getPass1Formulas(String dataSetName){
    	Vector vAllPass1Formula = new Vector();
    	String strRptId = null;
    	ReportCenter reportCenter = null;
		for(Enumeration en = reportCenters.keys(); en.hasMoreElements();){
			strRptId = (String)en.nextElement();
			reportCenter = (ReportCenter)reportCenters.get(strRptId);
			Tools.merge(vAllPass1Formula, reportCenter.getPass1Formula(dataSetName));
		}

		return (JetRptFormula[])vAllPass1Formula.toArray(new JetRptFormula[0]);
    }
    
    /**
     * Builds the union of the constant formulas for the data set over every registered report.
     */
    private JetRptFormula[] getConstantFormulas(String dsName){
    	Vector vAllCmFormula = new Vector();
    	ReportCenter reportCenter = null;
    	String strRptId = null;
    	for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); ){
			strRptId = (String)en.nextElement();
			reportCenter = (ReportCenter)reportCenters.get(strRptId);
			Vector vtmp = reportCenter.getConstantFormula(dsName);
            Tools.merge(vAllCmFormula, vtmp);
		}

		return (JetRptFormula[])vAllCmFormula.toArray(new JetRptFormula[0]);
    }

    public Enumeration getAllDataSetName(){
    	// After clearMem nulls the map, an empty StringTokenizer serves as an empty Enumeration.
    	return dataSetCenters == null ? new StringTokenizer("") : dataSetCenters.keys();
    }
    
    /**
     * Finds the data sets actually used by the view's data containers, creates a DataSetCenter for
     * each one not yet registered, and then refreshes every one of them against the view.
     */
    public void refreshDataSetCenter(ReportViewCenter viewCenter){
    	long ct = 0;
		if (JRLog.isTrace(6)) {
			ct = System.currentTimeMillis();
			JRLog.trace(6, "ReportSetCenter.refreshDataSetCenter()...");
		}
		JRLog.trace(6, "reportSetCenter.refreshDataSetCenter()..., viewCenter = " + viewCenter);

        String[] allDCName = viewCenter.getAllDataContainerName();
        // A view with no data containers leaves every data set center as it is.
        if(allDCName == null || allDCName.length == 0)
            return;
        
        JetRptDataContainer dc;
        DataSet dataSet;
        Vector actualUsedDataSetName = new Vector();
        
        JetRptReport report = viewCenter.getOriReportView();
        // Each container name is resolved on the original report view and its logic is asked for
        // the data set; containers without one are skipped and names are recorded once each.
        for(int i=0; i<allDCName.length; i++){
            dc = (JetRptDataContainer)report.nameToObject(allDCName[i]);
            DataContainerLogic logic = ReportTools.getDataContainerLogic(dc);
            dataSet = logic.getUsedDataSet(dc);
            if (dataSet == null) {
				JRLog.trace(6, "dataSet is null, dataContainer: " + dc + " logic: " + logic);
				continue;
			}
            String dataSetName = dataSet.getName();
            if(!actualUsedDataSetName.contains(dataSetName)){
                actualUsedDataSetName.addElement(dataSetName);
            }
        }

        for(int i=0; i<actualUsedDataSetName.size(); i++){
            String dsName = (String)actualUsedDataSetName.elementAt(i);
            DataSetCenter dsCenter = (DataSetCenter)dataSetCenters.get(dsName);
            long rawDataInitTime = 0;
        	boolean dsCenterIsNull = false;
        	
            // First use of a data set: the center is built, given the RSD result set and bind info
            // for its name when the engine is RSD, and registered before the refresh, so it stays
            // in the table even if the refresh throws.
            if(dsCenter == null){
            	dsCenterIsNull = true;
            	rawDataInitTime = System.currentTimeMillis();
            	
                dsCenter = new DataSetCenter(dsName, this);
                
				if (engine.isRsd()) {
					RSDInfoForSingleRptSet rsdInfo = engine.getRSDInfoForRptSet();
					RSDResultSet rsdResult = (RSDResultSet) rsdInfo.getResultSet().get(dsName);
					String[][] bindInfo = (String[][]) rsdInfo.getBindInfo().get(dsName);
					dsCenter.setRsdResultSet(rsdResult);
					dsCenter.setBindInfo(bindInfo);
				}
				
                dataSetCenters.put(dsName, dsCenter);
                
                // Only newly created centers are switched to apply the browse filter; existing
                // centers keep their current setting.
                dsCenter.setApplyBrowseFilter(true);
            }
           
            // Runs for every used data set on each call, whether the center is new or already
            // registered.
            dsCenter.refresh(viewCenter);
            
            if(dsCenterIsNull){
            	JRLog.trace(6, "init data set: " + dsName);
            	JRLog.trace(6, "SCHEDULE_INDT, [ELAPSED]: " + (System.currentTimeMillis() - rawDataInitTime) + " [ms]");
            } 
        }
        
		if (JRLog.isTrace(6)) {
			JRLog.trace(6, "refresh data set, cost time: " + (System.currentTimeMillis() - ct) + "[ms]");
			JRLog.trace(6, "End of ReportSetCenter.refreshDataSetCenter().");
		}
    }
    
    /**
     * First collects the union of the data set names bound in all reports, then resolves each name
     * to the report set's DataSet; a name the report set does not define is logged and still added
     * as a null element.
     */
    private Vector getBindedDataSets(){
    	if(reportCenters == null || reportCenters.isEmpty())
    		return new Vector();
    	// collect the names of data sets bound in all reports
    	Vector vec = new Vector();
    	for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); ){
    		Vector tmp = ((ReportCenter)reportCenters.get(en.nextElement())).getBindedDataSet();
    		for(int i=0; i<tmp.size(); i++){
    			if(!vec.contains(tmp.elementAt(i)))
    				vec.addElement(tmp.elementAt(i));
    		}
    	}
    	
    	//get binded data set
    	Vector ds = new Vector();
    	String name = null;
    	for(int i=0; i<vec.size(); i++){
    		name = (String)vec.elementAt(i);
    		if(reportSet.getDataSet(name) == null)
    			JRLog.trace(5, "template error, used data set [" + name + "] don't defined in report set!!!");
    		ds.addElement(reportSet.getDataSet(name));
    	}
    	return ds;
    }
    
    /**
     * get all parameters across the data set objects in template.
     */
    public Vector getQueryParameters() throws JRScheduleException{
    	JRLog.trace(6, "ReportSetCenter.getQueryParameters()...");
    	
    	Vector vecDataSet = getBindedDataSets();
    	JetRptDataSet dataSet = null;
    	JRLog.trace(6, "used data set: " + vecDataSet);
		
    	Vector v = new Vector();
    	String[] s = null;
    	QueryInfo queryInfo;
    	IParseParametersForQuery parser = null;
    	String dataSourceName = null;
    	String queryName = null;
    	String wherePortion = null;
    	String whereName = null;
    	String paramValue = null;
    	
    	for(int i=0; i<vecDataSet.size(); i++){
			s = null;
			dataSet = (JetRptDataSet) vecDataSet.elementAt(i);
			dataSourceName = dataSet.getDataSourceName();
			queryName = dataSet.getQueryName();
			JRLog.trace(6, "dataSourceName: " + dataSourceName + " queryName: " + queryName);
			// The QueryInfo lives in the main engine's center, so main and sub-report centers
			// share it; it is marked as initialized before the names are collected, and the mark
			// stays even if parsing then throws.
			queryInfo = engine.getMainRptSetEngine().getReportSetCenter().getQueryInfo(dataSourceName, queryName);
			queryInfo.setHasInitParams(true);
			try {
				parser = ParseParametersForQueryFactory.CreateParseParametersForQuery(universe, dataSourceName, queryName);
			} catch (DSException e) {
				throw new JRScheduleException(220018, new String[]{dataSet.getName()}, e);
			}
			// SQL queries are parsed against the named where portion when the environment supplies
			// a name, and otherwise against the where portion string; procedure, UDS and HDS
			// queries each have their own parser call.
			if(parser.isSQLQuery()){
				JRLog.trace(6, "sql query.");
				wherePortion = getWherePortion(dataSourceName, queryName);
				whereName = getWhereName(dataSourceName, queryName);

				try {
					if(whereName != null){
						s = parser.getParameterNamesInSqlQueryByWherePortionName(whereName, paramValue);
					}else{
						s = parser.getParameterNamesInSqlQueryByWherePortionString(wherePortion, paramValue);
					}
				} catch (DSException e) {
					throw new JRScheduleException(220018, new String[]{dataSet.getName()}, e);
				}
            }else if(parser.isProcedureQuery()){
            	JRLog.trace(6, "procedure query.");
            	s = parser.getParameterNamesInProcedureQuery();
            }else if(parser.isUDSQuery()){
            	JRLog.trace(6, "uds query.");
            	try {
					s = parser.getParameterNamesInUDSQuery();
				} catch (DSException e) {
					throw new JRScheduleException(220018, new String[]{dataSet.getName()}, e);
				}
            }else if(parser.isHDSQuery()){
            	JRLog.trace(6, "hds query.");
            	try {
            		s = parser.getParameterNamesInHDSQuery();
            	} catch (DSException e){
            		throw new JRScheduleException(220018, new String[]{dataSet.getName()}, e);
            	}
            }
        	
            // A query of any other kind leaves s null and contributes no parameters.
            if(s == null)
            	continue;
            
            JRLog.trace(6, "get parameter from data tools: len: " + s.length + " params: " + Tools.toString(s));
			for (int j = 0; j < s.length; j++) {
				// Names are upper-cased, added once to the combined result, and recorded on the
				// shared QueryInfo so getQueryParamsWithCache can answer later without parsing
				// again.
				String param = s[j].toUpperCase();
				if (!v.contains(param))
					v.addElement(param);

				if(!queryInfo.containsUsedParameter(param))
					queryInfo.addUsedParameter(param);
			}
		}

		JRLog.trace(6, "End of ReportSetCenter.getQueryParameters(),return: " + v);
		return v;
    }
    
    /**
     * Uses the main center's QueryInfo as the cache. On the first call the provider is asked, the
     * names are upper-cased and stored once each, and the cache is marked initialized; later calls
     * return the stored list until resetParameterInQueryInfo runs. An empty list comes back as
     * null.
     */
    public String[] getQueryParamsWithCache(String dataSourceName, String queryName) throws JRScheduleException{
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "ReportSetCenter.getQueryParamsWithCache()..., dataSourceName: " + dataSourceName + " queryName: " + queryName);
    	
    	ReportSetCenter rsCenter = engine.getMainRptSetEngine().getReportSetCenter();
    	QueryInfo queryInfo = rsCenter.getQueryInfo(dataSourceName, queryName);
    	if(!queryInfo.hasInitParams()){
    		IQueryParameterProvider pp = new QueryParameterProvider(engine.getEngineEnv(), false);
    		
    		String[] paramNames = null;
    		try {
				paramNames = pp.getQueryParamNames(universe, dataSourceName, queryName);
			} catch (DSException e) {
				throw new JRScheduleException(220080, new String[]{dataSourceName, queryName}, e);
			}
			
    		if(paramNames != null && paramNames.length > 0){
    			for(int i=0; i<paramNames.length; i++){
    				String param = paramNames[i].toUpperCase();
    				if(!queryInfo.containsUsedParameter(param))
    					queryInfo.addUsedParameter(param);
    			}
    		}
    		
    		queryInfo.setHasInitParams(true);
    	}
    	
    	List paramList = queryInfo.getUsedParameter();
    	String[] ps = null;
    	if(paramList != null && !paramList.isEmpty())
    		ps = (String[])paramList.toArray(new String[0]);
    	
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "End of ReportSetCenter.getQueryParamsWithCache()..., return: " + Tools.toString(ps));
    	
    	return ps;
    }
    
    /**
     * Goes over every bound data set and uses its DataSetInfo cache, keyed by instance name. On
     * the first pass the raw names from the data set logic are stored; after that the upper-cased
     * names are stored too if missing, so a parameter "Year" leaves both "Year" and "YEAR" in the
     * cache while the result holds "YEAR" once.
     */
    public Vector getDataSetParameters() throws JRScheduleException{
    	JRLog.trace(6, "ReporotSetCenter.getDataSetParameters()...");
    	
    	Vector v = new Vector();
    	Vector vecDataSet = getBindedDataSets();
    	if(vecDataSet.isEmpty())
    		return v;
    	
    	JetRptDataSet ds = null;
    	DataSetInfo dsInfo = null;
    	for(int i=0; i<vecDataSet.size(); i++){
    		ds = (JetRptDataSet)vecDataSet.elementAt(i); 
    		dsInfo = getDataSetInfo(ds.getInstName());
    		String dataSourceName = ds.getDataSourceName();
    		Vector allParamNames = null;
    		if(dsInfo.hasInitParam())
    			allParamNames = dsInfo.getUsedParameter();
    		else{
    			dsInfo.setHasInitParam();
    			allParamNames = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(ds);
    			if(allParamNames != null && !allParamNames.isEmpty()){
    				for(int j=0; j<allParamNames.size(); j++)
    					dsInfo.addUsedParameter((String)allParamNames.elementAt(j));
    			}
    		}
    		
        	if(allParamNames != null && !allParamNames.isEmpty()){
        		for(int j=0; j<allParamNames.size(); j++){
            		String name = ((String)allParamNames.elementAt(j)).toUpperCase();
            		if(!v.contains(name))
            			v.addElement(name);
            		
            		if(!dsInfo.containsUsedParameter(name))
            			dsInfo.addUsedParameter(name);
            	}
        	}
    	}
    	
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "End of ReporotSetCenter.getDataSetParameters(), return: " + v);
    	return v;
    }
    
    /**
     * Works only on an instance that already has a DataSetInfo. If it is not initialized, the full
     * getDataSetParameters pass fills every bound data set first; a failure is only logged, and
     * whatever is cached, possibly null, is returned.
     */
    public String[] getUsedParamNamesInDataSet(String instName){
    	if(dataSetInfos == null)
    		return null;
    	DataSetInfo dsInfo = (DataSetInfo)dataSetInfos.get(instName);
    	if(dsInfo == null)
    		return null;
    	
    	if(!dsInfo.hasInitParam()){
    		try {
				getDataSetParameters();
			} catch (JRScheduleException e) {
				JRLog.trace(5, e);
			}
    	}
    	
    	Vector v = dsInfo.getUsedParameter();
    	if(v == null)
    		return null;
    	
    	return (String[])v.toArray(new String[v.size()]);
    }
    
    /**
     * Get-or-create: an unknown instance name gets an empty DataSetInfo that stays registered.
     */
    public DataSetInfo getDataSetInfo(String instName){
    	if(dataSetInfos == null)
    		dataSetInfos = new HashMap();
    	
    	DataSetInfo dsInfo = null;
    	if(dataSetInfos.containsKey(instName))
    		dsInfo = (DataSetInfo)dataSetInfos.get(instName);
    	else{
    		dsInfo = new DataSetInfo();
    		dataSetInfos.put(instName, dsInfo);
    	}
    	
    	return dsInfo;
    }
    
    /**
     * Returns the available group fields of the given query.
     */
    public Vector getAvlGroupFields(String dsName, String queryName){
    	// getQueryInfo creates the data source and query entries if they are missing, so this
    	// never sees a null QueryInfo.
    	QueryInfo queryInfo = getQueryInfo(dsName, queryName);
    	return queryInfo.getAvlGroupFields(universe);
    }
    
    /**
     * Get-or-create keyed by data source name; a new entry is built with that name.
     */
    public DataSourceInfo getDataSourceInfo(String dsName){
    	if(dataSourceInfos == null)
    		dataSourceInfos = new HashMap();
    	
    	DataSourceInfo dsInfo = null;
    	if(!dataSourceInfos.containsKey(dsName)){
    		dsInfo = new DataSourceInfo(dsName);
    		dataSourceInfos.put(dsName, dsInfo);
    	}else
    		dsInfo = (DataSourceInfo)dataSourceInfos.get(dsName);
    	
    	return dsInfo;
    }
    
    /**
     * Get-or-create at both levels: the DataSourceInfo, then the QueryInfo under it.
     */
    public QueryInfo getQueryInfo(String dsName,String queryName){
		DataSourceInfo dsInfo = getDataSourceInfo(dsName);
		QueryInfo queryInfo = dsInfo.getQueryInfo(queryName);
		if(queryInfo == null)
			queryInfo = dsInfo.addQueryInfo(queryName);
		return queryInfo;
    }
    
    public Hashtable getRelatedComponents(String dsName){
    	return getRelatedComponents(dsName, false);
    }
    
    /**
     * Returns, per report and view name, the data containers bound to the
     * given data set; with incDesc their descendants are included too.
     */
    public Hashtable getRelatedComponents(String dsName, boolean incDesc){
    	// Every registered report and every one of its views gets an entry, even when the vector
    	// is empty. Containers whose names do not resolve or that are bound to another data set
    	// are skipped. With incDesc, descendants follow their container without duplicates, so
    	// container c1 with descendants [c2, c3] gives [c1, c2, c3].
    	Hashtable ht = new Hashtable();
    	for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); ){
    		String reportName = (String)en.nextElement();
    		Hashtable viewHt = new Hashtable();
    		ReportCenter reportCenter = getReportCenter(reportName);
    		ReportViewCenter[] viewCenters = reportCenter.getReportViewCenters();
    		for(int i=0; i<viewCenters.length; i++){
    			String[] dContainers = viewCenters[i].getAllDataContainerNames();
    			JetRptReport report = viewCenters[i].getReportView();
    			Vector vtmp = new Vector();
    			for(int j=0; j<dContainers.length; j++){
    				JetRptDataContainer container = (JetRptDataContainer)report.nameToObject(dContainers[j]);
    				if(container == null)
    					continue;
    				DataSet dset = ReportTools.getDataSet(container);
    				if(dset == null || !dsName.equals(dset.getName()))
    					continue;
    				vtmp.addElement(dContainers[j]);
    				if(incDesc){
    					String[] s = viewCenters[i].getDescendant(dContainers[j]);
    					for(int k=0; s != null && k<s.length; k++){
    						if(!vtmp.contains(s[k]))
    							vtmp.addElement(s[k]);
    					}
    				}
    			}
    			viewHt.put(viewCenters[i].getViewName(), vtmp);
    		}
    		ht.put(reportName, viewHt);
    	}
    	
    	return ht;
    }
    
    /**
     * Only unregisters the center; its memory is not cleared here.
     */
    public void removeRptCenter(String rptName){
    	if(reportCenters == null || !reportCenters.containsKey(rptName))
    		return;
    	reportCenters.remove(rptName);
    }
    
    /**
     * Clears the named view's memory and drops that view; the report center and its other views
     * stay (removeRptCenter drops the report).
     */
    public void clearMem(String rptName, String viewName){
    	// Does nothing when the report is not registered.
    	if(reportCenters == null || !reportCenters.containsKey(rptName))
    		return;
    	((ReportCenter)reportCenters.get(rptName)).clearMem(viewName);
    }
    
    public void resetParameter(String rptName, String viewName){
    	if(reportCenters == null || !reportCenters.containsKey(rptName))
    		return;
    	((ReportCenter)reportCenters.get(rptName)).resetParameter(viewName);
    }
    
    public void reset(String rptName, String viewName){
    	if(reportCenters == null || !reportCenters.containsKey(rptName))
    		return;
    	((ReportCenter)reportCenters.get(rptName)).resetReport(viewName);
    }
    
    /**
     * Each center clears its own memory before the map is emptied; the map itself is kept, so a
     * later refreshDataSetCenter can fill it again.
     */
    public void clearDataSetCenters(){
    	if(dataSetCenters != null){
    		for(Enumeration en = dataSetCenters.keys(); en.hasMoreElements(); )
    			((DataSetCenter)dataSetCenters.get(en.nextElement())).clearMem();

    		if(dataSetCenters != null)
    			dataSetCenters.clear();
    	}
    }

    /**
     * Unknown names are ignored; otherwise the center clears its memory and is unregistered.
     */
    public void clearDataSetCenter(String dsName){
    	if(dataSetCenters != null){
    		DataSetCenter scr = (DataSetCenter)dataSetCenters.get(dsName);
    		if(scr != null){
    			scr.clearMem();
    			dataSetCenters.remove(dsName);
    		}
    	}
    }
    
    /**
     * Releases report centers, data set centers and open raw queries in that order, and drops the
     * engine, report set and universe references on the way.
     */
    public synchronized void clearMem(){
    	lock = null;

    	if(reportCenters != null){
    		for(Enumeration en = reportCenters.keys(); en.hasMoreElements(); )
    			((ReportCenter)reportCenters.get(en.nextElement())).clearMem();

    		if(reportCenters != null){
    			reportCenters.clear();
    			reportCenters = null;
    		}
    	}
    	
    	if(dataSetCenters != null){
    		for(Enumeration en = dataSetCenters.keys(); en.hasMoreElements(); )
    			((DataSetCenter)dataSetCenters.get(en.nextElement())).clearMem();
    		
    		if(dataSetCenters != null){
    			dataSetCenters.clear();
    			dataSetCenters = null;
    		}
    	}
    	// The data service is taken while engine is still set, because the raw queries are closed
    	// through it after engine has been nulled.
    	JDataService dataService = engine.getDataService();
    	
    	//clear the reference.
    	reportSet = null;
    	universe = null;
    	engine = null;
    	
    	// A failure to close one query is logged and the loop goes on with the rest.
    	if(rawDataQueries != null && !rawDataQueries.isEmpty()){
    		for(Enumeration en = rawDataQueries.keys(); en.hasMoreElements(); ){
    			JRawDataQuery rawDataQuery = (JRawDataQuery)rawDataQueries.get(en.nextElement());
				try {
					dataService.closeQuery(rawDataQuery.getQueryId());
				} catch (DSException e) {
					JRLog.error(3, e.getMessage(), e);
				}
    		}
    		if(rawDataQueries != null){
    			rawDataQueries.clear();
    			rawDataQueries = null;
    		}
    	}
    }
    
    /**
     * Shared sub reports are collected only once.
     * @return JSubRptSetEngine[]
     */
    public JSubRptSetEngine[] getAllSubRptSetEngines() {
    	Vector vec = engine.getAllReportViewEngines();
    	return toSubRptSetEngines(vec);
    }
    
    public JSubRptSetEngine[] getAllSubRptSetEngines(String[] rptNames, Vector[] vViewNameVec) {
    	Vector vec = engine.getReportViewEngines(rptNames, vViewNameVec);
    	return toSubRptSetEngines(vec);
    }
    
    /**
     * Walks each report engine's sub-report tree in pre-order, skipping the root. A shared sub
     * engine is added only if the list does not already hold it, while an unshared one is added on
     * every visit. For example, view 1 with shared S and private P1 and view 2 with S and P2 give
     * [S, P1, P2].
     */
    private JSubRptSetEngine[] toSubRptSetEngines(Vector vec) {
    	List lst = new ArrayList();
    	Iterator iv = vec.iterator();
    	while (iv.hasNext()) {
    		JReportEngine re = (JReportEngine)iv.next();
    		ReportViewCenter rvc = re.getReportViewCenter();
    		SubReportInfo subRptInfo = rvc.getSubRptInfo();
    		if (subRptInfo == null) {
    			continue;
    		}
    		
    		// The tree root is the view's own SubReportInfo and has no sub-report engine to
    		// collect, which is why the first element is consumed before the loop.
    		ITreeIterator it = new PreOrderIterator(subRptInfo);
    		if (it.hasNext()) {
    			it.next(); // skip the root itself
    		}
    		
    		while (it.hasNext()) {
    			SubReportInfo si = (SubReportInfo)it.next();
    			JSubRptSetEngine sre = si.getSubRptSetEngine();
    			if (si.isShared()) {
    				if (!lst.contains(sre)) {
    					lst.add(sre);
    				}
    			} else {
    				lst.add(sre);
    			}
    		}
    	}
    	return (JSubRptSetEngine[])lst.toArray(new JSubRptSetEngine[0]);
    }
    
    public void expireAllComponents() {
    }
    
    /**
     * Each data set center closes its raw data through the engine's data service; with no centers
     * this does nothing.
     */
    public void closeAllRawDatas() {
    	if(dataSetCenters == null || dataSetCenters.isEmpty())
    		return;
    	
    	for(Enumeration en = dataSetCenters.keys(); en.hasMoreElements(); ){
    		DataSetCenter dsCenter = (DataSetCenter)dataSetCenters.get(en.nextElement());
    		dsCenter.closeRawData(engine.getDataService());
    	}
    }
    
    public void refreshAllRecSecurities(String userName, SecurityData resultMask, SecurityContext securityContext) {
    	if(dataSetCenters == null || dataSetCenters.isEmpty())
    		return;
    	
    	for(Enumeration en = dataSetCenters.keys(); en.hasMoreElements(); ){
    		DataSetCenter dsCenter = (DataSetCenter)dataSetCenters.get(en.nextElement());
    		// The last argument is true when the engine is either RSD or bursting RSD.
    		dsCenter.refreshRecSecurity(userName, resultMask, securityContext,
					getRptSetEngine().isRsd() || getRptSetEngine().isBurstingRsd());
    	}
    }
    
    /**
     * Works on the main center's DataSetInfo map, so calling it from a sub-report center resets
     * the shared caches, and the next parameter lookup collects the names again.
     */
    public void resetParameterInDataSetInfo(){
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "ReportSetCenter.resetParameterInDataSetInfo()...");
    	ReportSetCenter mainRsc = engine.getMainRptSetEngine().getReportSetCenter();
    	if(mainRsc.dataSetInfos != null){
    		DataSetInfo dsInfo = null;
    		for(Iterator it = mainRsc.dataSetInfos.values().iterator(); it.hasNext(); ){
    			dsInfo = (DataSetInfo)it.next();
    			dsInfo.resetInitUsedParameter();
    		}
    	}
    	
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "End of ReportSetCenter.resetParameterInDataSetInfo().");
    }
    
    /**
     * Resets the QueryInfo of every query under every data source in the main center's cache; data
     * sources without query infos are skipped.
     */
    public void resetParameterInQueryInfo(){
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "ReportSetCenter.resetParameterInQueryInfo()...");
    	
    	ReportSetCenter mainRsc = engine.getMainRptSetEngine().getReportSetCenter();
    	if(mainRsc.dataSourceInfos != null){
    		DataSourceInfo dsInfo = null;
    		for(Iterator it = mainRsc.dataSourceInfos.values().iterator(); it.hasNext(); ){
    			dsInfo = (DataSourceInfo)it.next();
    			QueryInfo[] queryInfos = dsInfo.getQueryInfos();
    			if(queryInfos == null)
    				continue;
    			
    			for(int i=0; i<queryInfos.length; i++)
    				queryInfos[i].resetInitUsedParameter();
    		}
    	}
    	
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "End of ReportSetCenter.resetParameterInQueryInfo().");
    }
    
    /**
     * Has no cache: the provider is asked on every call, and the upper-cased names are appended to
     * the main center's QueryInfo without changing its initialized flag.
     */
    public String[] getQueryParameters(String dsName) throws JRScheduleException{
    	JRLog.trace(6, "ReportSetCenter.getQueryParameters()..., dataSetName: " + dsName);
    	DataSetCenter dsCenter = getDataSetCenter(dsName);
    	if(dsCenter == null){
    		JRLog.trace(6, "invalid data set name: " + dsName);
    		return null;
    	}
    	
    	JetRptDataSet dataSet = dsCenter.getDataSet();
    	String dataSourceName = dataSet.getDataSourceName();
    	String queryName = dataSet.getQueryName();
    	IQueryParameterProvider pp = new QueryParameterProvider(engine.getEngineEnv(), false);
    	String[] paramName = null;
    	try {
			paramName = pp.getQueryParamNames(universe, dataSourceName, queryName);
		} catch (DSException e) {
			throw new JRScheduleException(220018, new String[]{dataSet.getName()}, e);
		}
    	
		paramName = toUpperCaseAll(paramName);
		
    	if(paramName != null && paramName.length > 0){
    		for(int i=0; i<paramName.length; i++){
    			engine.getMainRptSetEngine().getReportSetCenter().getQueryInfo(dataSourceName, 
						queryName).addUsedParameter(paramName[i]);
    		}
    	}
    	
    	JRLog.trace(6, "End of ReportSetCenter.getQueryParameters(),return: " + Tools.toString(paramName));
    	return paramName;
    }
    
    /**
     * Uses the data sets of the given views. KeyDataSourceQuery equality lets a data source/query
     * pair shared by several data sets be resolved once. The result is the union of the
     * upper-cased names in first-seen order, or null if there are none.
     */
    public String[] getQueryParameters(String[] rptNames, Vector[] vViewNameVec) throws JRScheduleException{
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "ReportSetCenter.getQueryParameters()..., rptNames: " 
    				+ Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNameVec));
    	Vector vUsedDsName = getUsedDataSet(rptNames, vViewNameVec);
    	if(vUsedDsName == null || vUsedDsName.isEmpty())
    		return null;

    	List keys = new ArrayList();
    	String dataSetName = null;
    	DataSet ds = null;
    	List paramNames = new ArrayList();
    	String[] ps = null;
    	String dataSourceName = null;
    	String queryName = null;
    	for(Iterator it = vUsedDsName.iterator(); it.hasNext(); ){
    		dataSetName = (String)it.next();
    		ds = reportSet.getDataSet(dataSetName);
    		if(ds == null){
    			JRLog.trace(6, "invalid data set name: " + dataSetName);
    			continue;
    		}
    		dataSourceName = ds.getDataSourceName();
    		queryName = ds.getQueryName();
    		
    		KeyDataSourceQuery key = new KeyDataSourceQuery(dataSourceName, queryName);
    		if(keys.contains(key))
    			continue;
    		
    		keys.add(key);
    		
    		IQueryParameterProvider pp = new QueryParameterProvider(engine.getEngineEnv(), false);
    		String[] paramName = null;
    		try {
				paramName = pp.getQueryParamNames(universe, dataSourceName, queryName);
			} catch (DSException e) {
				throw new JRScheduleException(220018, new String[]{ds.getName()}, e);
			}
    		if(paramName == null || paramName.length <= 0)
    			continue;
    		
    		paramName = toUpperCaseAll(paramName);
    		for(int i=0; i<paramName.length; i++){
    			engine.getMainRptSetEngine().getReportSetCenter().getQueryInfo(dataSourceName, 
						queryName).addUsedParameter(paramName[i]);

    			if(!paramNames.contains(paramName[i]))
    				paramNames.add(paramName[i]);
    		}
    	}
    	
    	if(paramNames.isEmpty())
    		ps = null;
    	else
    		ps = (String[])paramNames.toArray(new String[0]);
    	
    	JRLog.trace(6, "End of ReportSetCenter.getQueryParameters(),return: " + Tools.toString(ps));
    	return ps;
    }
    
    /**
     * Reads the names straight from the data set definition each time, with no cache; null when
     * the data set has no center yet.
     */
    public String[] getDataSetParameters(String dsName) throws JRScheduleException{
    	JRLog.trace(6, "ReporotSetCenter.getDataSetParameters()..., dataSetName: " + dsName);
    	DataSetCenter dsCenter = getDataSetCenter(dsName);
    	if(dsCenter == null){
    		JRLog.trace(6, "invalid data set name: " + dsName);
    		return null;
    	}
    	
    	JetRptDataSet dataSet = dsCenter.getDataSet();
    	
    	String dataSourceName = dataSet.getDataSourceName();
    	
    	Vector v = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(dataSet);
		String[] paramName = toUpperCaseAll(v == null ? null : (String[])v.toArray(new String[v.size()])); 
    	JRLog.trace(6, "End of ReporotSetCenter.getDataSetParameters(), return: " + Tools.toString(paramName));
    	return paramName;
    }
    
    /**
     * Cache keyed by data set name. On first use it stores the key names of the data set's
     * parameter table as they are, without upper-casing, and marks the entry initialized; an empty
     * list comes back as null.
     */
    public String[] getDataSetParamsWithCache(String dsName) throws JRScheduleException{
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "ReporotSetCenter.getDataSetParamsWithCache()..., dataSetName: " + dsName);
    	
    	DataSetInfo dsInfo = getDataSetInfo(dsName);
    	
    	if(!dsInfo.hasInitParam()){
			JetRptDataSet jrpDataSet = (JetRptDataSet)reportSet.nameToObject(dsName);
			Hashtable initParams = ObjectLogicFactory.getDataSetLogic().getParametersInDataset(jrpDataSet, false);
			Set initKeySet = null;
			if (initParams != null && !initParams.isEmpty()) {
				initKeySet = initParams.keySet();
			}
			if (initKeySet != null) {
				for (Iterator it = initKeySet.iterator(); it.hasNext();) {
					String keyName = (String) it.next();
					if (!dsInfo.containsUsedParameter(keyName)) {
						dsInfo.addUsedParameter(keyName);
					}
				}
			}
			dsInfo.setHasInitParam();
    	}
    	
		
    	List paramList = dsInfo.getUsedParameter();
		String[] ps = null;
		if (paramList != null && !paramList.isEmpty())
			ps = (String[]) paramList.toArray(new String[0]);
		
		
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "End of ReporotSetCenter.getDataSetParamsWithCache(), return: " + Tools.toString(ps));
    	return ps;
    }
    
    /**
     * Builds the union of the upper-cased data set parameter names over the data sets used by the
     * given views; data sets without a center are skipped, and null means no names.
     */
    public String[] getDataSetParameters(String[] rptNames, Vector[] vViewNameVec) throws JRScheduleException{
    	if(JRLog.isTrace(6))
    		JRLog.trace(6, "ReporotSetCenter.getDataSetParameters()..., rptNames: " 
        			+ Tools.toString(rptNames) + " vViewNames: " + Tools.toString(vViewNameVec));
    	
    	Vector vUsedDsName = getUsedDataSet(rptNames, vViewNameVec);
    	if(vUsedDsName == null || vUsedDsName.isEmpty())
    		return null;
    	
    	List paramNames = new ArrayList();
    	String[] ps = null;
    	String dataSetName = null;
    	DataSetCenter dsCenter = null;
    	JetRptDataSet ds = null;
    	for(Iterator it = vUsedDsName.iterator(); it.hasNext(); ){
    		dataSetName = (String)it.next();
    		dsCenter = getDataSetCenter(dataSetName);
    		if(dsCenter == null){
    			JRLog.trace(6, "invalid data set name: " + dataSetName);
    			continue;
    		}
    		
    		ds = reportSet.getDataSet(dataSetName);

    		Vector v2 = ObjectLogicFactory.getDataSetLogic().getParameterNamesInDataset(ds);
    		if(v2 == null || v2.isEmpty())
    			continue;
    		
    		String[] paras = toUpperCaseAll((String[])v2.toArray(new String[v2.size()]));
    		for(int i=0; i<paras.length; i++)
    			if(!paramNames.contains(paras[i]))
    				paramNames.add(paras[i]);
    	}
    	
    	if(paramNames.isEmpty())
    		ps = null;
    	else
    		ps = (String[])paramNames.toArray(new String[0]);
    	JRLog.trace(6, "End of ReporotSetCenter.getDataSetParameters(), return: " + Tools.toString(ps));
    	return ps;
    }

	/**
	 * Returns a new array; null input gives null and null elements stay null.
	 */
	private String[] toUpperCaseAll(String[] paramNames) {
		if(paramNames == null) {
        	return null;
        }
    	String[] newParams = new String[paramNames.length];
    	for(int i=0; i<paramNames.length; i++){
    		newParams[i] = (paramNames[i] == null) ? 
    				null : paramNames[i].toUpperCase();
    	}
    	return newParams;
    }
    
    public JetRptFormula[] getConstantPass1Formulas(String dsName){
    	return getConstantPass1Formulas(dsName,true);
    }
    
    /**
     * The result holds the constant formulas first and then the pass-1 formulas, so 2 constants
     * and 3 pass-1 formulas occupy indices 0-1 and 2-4. With refreshMappingFiles the data set's
     * center must exist, because it is asked to collect both field types.
     */
    public JetRptFormula[] getConstantPass1Formulas(String dsName,boolean refreshMappingFiles){
        JetRptFormula[] cmFormula = getConstantFormulas(dsName);
        JetRptFormula[] pass1For = getPass1Formulas(dsName);
        if(refreshMappingFiles)
        	getDataSetCenter(dsName).collectFieldsByType(new int[]{FORMULA_PASS1, FORMULA_CONSTANT});
        JetRptFormula[] cp1f = new JetRptFormula[cmFormula.length + pass1For.length];
        for(int i=0; i<cmFormula.length; i++)
        	cp1f[i] = cmFormula[i];
        int l = cmFormula.length;
        for(int i=0; i<pass1For.length; i++)
        	cp1f[l + i] = pass1For[i];
        
        return cp1f;
    }
    
    /**
     * A null or empty array removes the entry for the id. Otherwise the list is an Arrays.asList
     * view backed by the caller's array, so later writes to that array show through.
     */
    public void setDeniedBLColumns(int type, String[] deniedColumns) {
    	if (deniedBlColumns == null)
    		deniedBlColumns = new IntKeyHashtable();
    	if (deniedColumns == null || deniedColumns.length == 0) {
    		deniedBlColumns.remove(type);
    	} else {
    		deniedBlColumns.put(type, Arrays.asList(deniedColumns));
    	}
    }
    
    
    /**
     * Returns whether the column is among the denied columns registered
     * for the given id.
     */
	public boolean hasPermission(int dataSetCenterId, String columnName) {
		// Returns false when no denied table was ever set; true only when the column appears in
		// the list registered for that id.
		if (deniedBlColumns == null) {
			return false;
		}
		final List denied = (List) deniedBlColumns.get(dataSetCenterId);
		return (denied != null && denied.contains(columnName));
	}
	
	public void setRsdIndex(int rsdIndex) {
		this.rsdIndex = rsdIndex;
	}
	
	public int getRsdIndex() {
		return rsdIndex;
	}
    
    /**
     * Copies values from a JavaFormulaContext built on this engine into the formula: locale,
     * security context, instance name, the user name wrapped as a DbChar, and the bursting state.
     */
    public void prepareJavaFormula(JavaFormula formula) {
    	JavaFormulaContext formCtx = new JavaFormulaContext(engine);
    	
    	//set locale language.
    	formula.setLocaleLanguage(formCtx.getLocaleLanguage());
    	
    	//security context
    	formula.setSecurityContext(formCtx.getSecurityContext());
    	
    	formula.setInstName2(formCtx.getInstName2());
		formula.setUserName(new DbChar(formCtx.getUserName()));
    	
    	Date modifyDate = formCtx.getModifyDate();
    	// When the context has no modify date, the formula's modify date and time are left as they
    	// were; otherwise both come from the same millisecond value.
    	if (modifyDate != null) {
    		formula.setModifyDate(new DbDate(new java.sql.Date(modifyDate.getTime())));
    		formula.setModifyTime(new DbTime(new Time(modifyDate.getTime())));
    	}
    	
    	formula.setIsRunningBursting(formCtx.isBurstingFunction());
    	formula.setCurrentBurstingSchema(formCtx.getCurrentBurstingSchemaName());
    }
}
