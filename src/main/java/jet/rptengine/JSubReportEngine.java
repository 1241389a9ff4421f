/*
 * Runs either a sub report or a component that has no report of its own, as a child of a main
 * report engine. An engine built with a report panel answers most calls through the base class.
 * The engine built from a main engine and a data container receives no report panel and is meant
 * to run as a component engine: its data, query, formula and security calls climb the mainEngine
 * chain through getReportEngine to the nearest engine that owns a report. preinitEngine copies
 * fetch, user, security and DHTML settings from the main engine and collects the container's sub
 * link children as templates; refreshSubLink then turns those templates into a JSubLinkContainer
 * for the current record, which fetch hands to getGroup. The rptSubReport definition and the list
 * passed to setSubLinkContainers decide whether a container gets a report filter, and feed
 * getRptFilter, getBranchToFilter and the parameter refresh.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.schema.olap.cursor.CubeCursor;
import jet.dataservice.api.JDataService;
import jet.datastream.DSSubReport;
import jet.exception.EngingPreinitException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptObject;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSubReturnValueContainer;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUQueriable;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;

import timer.Clocker;

/**
 * Engine for rendering sub reports and report components.
 */
public class JSubReportEngine extends JReportEngine {
  /**
   * Maps each sub report object to its DSSubReport through setDSSubRpt and getDSSubRpt; keys are
   * the report objects themselves, and clearMem empties the map for both engine kinds.
   */
  private Hashtable subReportMap = new Hashtable();
  /**
   * Only stored by setCache and read back by isCache; nothing else in this class consults it.
   */
  private boolean cacheEnabled = false;
  /**
   * Set by setRecMax; the array reference is kept as given, not copied, so later changes by the
   * caller show through.
   */
  int[] recordMax;

  /**
   * Parent engine. For a component engine it supplies the communicator, universe and view center
   * at construction, and it is the link that getReportEngine, isNoRecord and freeGroupResource
   * follow upward.
   */
  private JReportEngine mainEngine;
  /**
   * Container this engine serves; when null, preinitEngine falls back to the base class and
   * getFormulaQueue and the security getters use the report body instead.
   */
  public JetRptDataContainer dataContainer;
  /* List for JSubLink */
  private Vector subLinkTemplates = new Vector();
  /**
   * Holds parameterized values for SubLinks
   */
  private JSubLinkContainer subLinkContainer;

  /**
   * Runtime JSubLinkContainer list from setSubLinkContainers; getRptFilter, getBranchToFilter,
   * refreshParamValuesUsingRptFilter and canCacheFilter all treat null as having no external
   * links.
   */
  private List subLinkContainers = null;
  
	/**
	 * Sub report definition; while it is null hasSubLinkFilter returns false, so no container gets
	 * a report filter from this engine.
	 */
	private JetRptSubReport rptSubReport = null;


  /**
   * Builds an engine for its own report panel and takes the given communicator and data service
   * instead of borrowing them from a main engine.
   */
  public JSubReportEngine(JetUUniverse universe, JetRptReportPanel rptReport, JCommunicator comm, JDataService dservice) {
    super(universe, rptReport);
    this.communicator = comm;
	this.dataService = dservice;
    if (JRLog.isAd())
      JRLog.print(" create the subreport1111111 subengine =" + rptReport + " cur engine=" + this);
  }

  public JSubReportEngine(JetUUniverse universe, JetRptReportPanel rptReport, JCommunicator comm, boolean returnChildren) {
    super(universe, rptReport, returnChildren);
    this.communicator = comm;
    if (JRLog.isAd())
      JRLog.print(" create the subreport2222222 subengine =" + rptReport + " cur engine=" + this);
  }

  public JSubReportEngine(JetUUniverse universe, JetRptReportPanel rptReport, JCommunicator comm, boolean returnChildren, JDataService dservice) {
    super(universe, rptReport, returnChildren);
    this.communicator = comm;
	this.dataService = dservice;
    if (JRLog.isAd())
      JRLog.print(" create the subreport3333333 subengine =" + rptReport + " cur engine=" + this);
  }

  /**
   * No report panel is passed here, so this is the form that runs as a component engine; it
   * borrows communicator, universe and view center from the main engine, and preinitEngine later
   * copies the remaining settings.
   */
  public JSubReportEngine(JReportEngine mainEngine, JetRptDataContainer dataContainer, boolean returnChildren) {
    this.communicator = mainEngine.communicator;
    this.mainEngine = mainEngine;
    this.dataContainer = dataContainer;
    this.universe = mainEngine.universe;
    this.rptViewCenter = mainEngine.rptViewCenter;

    if (JRLog.isAd())
      JRLog.print(" create the section subengine =" + dataContainer + " ; " + mainEngine + " cur engine=" + this + " get report engine =" + getReportEngine());
  }

  /**
   * Holds the lock for the whole run, and returns at once when canUsed is false; elapsed
   * milliseconds are logged only at trace level 5.
   */
  public void start() {
    synchronized (lock) {
      if (!canUsed)
        return;
	  if(JRLog.isTrace(5)){
        startRun = System.currentTimeMillis();
	  }
      t.reset();
      // The fetch date is stamped before runReport so that the run reads the time of this start.
      getSystemVariable().setFetchDate(new java.util.Date(System.currentTimeMillis()));

      runReport(true);
	  if(JRLog.isTrace(5)){
		long endRun = System.currentTimeMillis();
		String reportname = name();
		Object[] objs = {
			reportname, (new Long(endRun - startRun)).toString()}; // 1st element is report name, 2nd is spent times
		JRLog.trace(5, 5225006, objs);
	  }
    }
  }

  public void clear() {
	  // Only an engine that owns a report clears base state; a component engine leaves that state
	  // to the report-owning engine it delegates to.
	  if (!isCompEngine()){
		  super.clear();
	  }
	  long beginTime = 0;
	  if(JRLog.isTrace(5)){
		beginTime = System.currentTimeMillis();
	  }
	  if(JRLog.isTrace(5)){
		long endTime = System.currentTimeMillis();
		String reportname = name();
		Object[] objs = {
			reportname, (new Long(endTime - beginTime)).toString()}; // 1st element is report name, 2nd is spent times
		JRLog.trace(5, 5225009, objs);
	  }
  }
  public void setDSSubRpt(JetRptObject subRpt, DSSubReport dssubRpt) {
    subReportMap.put(subRpt, dssubRpt);
  }

  public DSSubReport getDSSubRpt(JetRptObject subRpt) {
    return (DSSubReport)subReportMap.get(subRpt);
  }

  public void setCache(boolean cache) {
    cacheEnabled = cache;
  }

  public void setRecMax(int[] recMax) {
    this.recordMax = recMax;
  }

  public boolean isCache()   {
     return cacheEnabled;
  }

  public void stop() {
    // As in clear, a component engine does not stop the base machinery, because that belongs to
    // the report-owning engine.
    if (!isCompEngine())
      super.stop();

  }

  /**
   * overrides the base class
   */
  protected boolean hasFilterInfo(JetRptDataContainer  container) {
    // A container has filter info if the base class finds any or if a sub link or return value of
    // rptSubReport targets it.
    if (super.hasFilterInfo(container))
      return true;
    return hasSubLinkFilter(container);

  }

  /*
   * Whether this engine holds any sub link templates.
   */
  public boolean hasSubLink(){
	  // True only once preinitEngine has collected at least one template.
	  if((subLinkTemplates != null) && (subLinkTemplates.size() > 0)){
		  return true;
	  }else{
		  return false;
	  }
  }
  /**
   * return a vector with the mapping names used by the sub link and return value filters
   *
   * @return contain mapping names, or null when the container has no sub link filter
   */
  protected Vector parseRptFilter(JetRptDataContainer container ) {
    // Stays null when no sub link filter applies; because hasSubLinkFilter is true only with a
    // non-null rptSubReport, the calls below on rptSubReport are reached only when it exists.
    Vector rptFilterMappingNames = null;
    if (hasSubLinkFilter(container)) {

    	Object  aS = null;
      rptFilterMappingNames = new Vector();
      // This local list shadows the field and comes from the sub report definition
      // (JetRptSubLinkContainer), not from the runtime containers set by setSubLinkContainers.
      List subLinkContainers = this.rptSubReport.getSubLinkContainers();
      Vector mappingNames = null;
	  if(subLinkContainers != null){
	    for(int i = 0; i < subLinkContainers.size(); i++){
			mappingNames = this.getSubLinkMappingNames((JetRptSubLinkContainer)subLinkContainers.get(i),container);
			if((mappingNames != null) && (mappingNames.size() > 0)){
			  for(int j = 0; j < mappingNames.size(); j++){
			    // addMappingNames merges every name into the one result vector, so names from sub
			    // links and from return values end up together.
			    ReportTools.addMappingNames(rptFilterMappingNames, (String)mappingNames.elementAt(j));
			  }
			}			
	    }
	  }
      // Return value containers contribute mapping names in the same way, matched by component
      // name rather than by a target list.
      List subReturnValueContainers = this.rptSubReport.getSubReturnValueContainers();
	  if(subReturnValueContainers != null){
    	for(int i = 0; i < subReturnValueContainers.size(); i++){
			mappingNames = this.getReturnValueMappingNames((JetRptSubReturnValueContainer)subReturnValueContainers.get(i),container);
			if((mappingNames != null) && (mappingNames.size() > 0)){
			  for(int j = 0; j < mappingNames.size(); j++){
			    ReportTools.addMappingNames(rptFilterMappingNames, (String)mappingNames.elementAt(j));
			  }
			}			
		}
	  }
    }

    return rptFilterMappingNames;
  }
  
  /**
   * Returns null when the container's instance name is not among the link container's target
   * instances, when it has no sub links, or when parsing fails; otherwise returns the names found
   * by getMappingNameInSubLinks.
   */
  private Vector getSubLinkMappingNames(JetRptSubLinkContainer slc, JetRptDataContainer container){
    List subLinks = null;
    DataSet refDataSet = null;
	Scope scope = null;
	int dataType = -1;
    String curInstName = null;
    Vector mappingNames = null;
	Hashtable mapping = null;
    Vector targetInsts = null;
    
	targetInsts = slc.targetCompInst.get();
	if(!targetInsts.contains(container.getInstName())){
	  return null;
	}
	subLinks = slc.getSubLinks();
	if((subLinks == null) || (subLinks.size() <= 0) ){
      return null;
	}
    refDataSet = container.getDataSet();
	if (refDataSet != null) {
      dataType = refDataSet.getDataResourceType();
      // Only resource types 1 and 2 get a Scope; for any other type scope stays null, and dataType
      // stays -1 when the container has no data set.
      if (dataType == 2 || dataType == 1) {
        scope = new Scope(rptReport, universe, refDataSet.getDataSourceName(), refDataSet.getQueryName(),
                          refDataSet.getBlName(), dataType);
      }
    }

    //this is orignal instName
    curInstName = container.getInstName();
    // A fresh table for each call; it is not kept after getMappingNameInSubLinks returns.
    mapping = new Hashtable();
    try {
      mappingNames = this.getMappingNameInSubLinks(subLinks, mapping, scope, dataType);
    }
    catch (JRScheduleException jrex) {
      // The error is only logged; mappingNames stays null, so parseRptFilter skips this link
      // container and goes on.
      if (JRLog.isError(2))
        JRLog.error(2, "Parse mappingName of sub report's sub link error on DataContainer [" + curInstName + "] .", jrex);
      
    }
    return mappingNames;
  }
  /**
   * Works like getSubLinkMappingNames, but matches the single returnValueComponent name against
   * the container's instance name with equals instead of a list lookup.
   */
  private Vector getReturnValueMappingNames(JetRptSubReturnValueContainer srvc, JetRptDataContainer container){
    List returnValues = null;  
    DataSet refDataSet = null;
	Scope scope = null;
	int dataType = -1;
    String curInstName = null;
    Vector mappingNames = null;
	String instName = null;
	Hashtable mapping = null;

	instName = srvc.returnValueComponent.get();
	if(!instName.equals(container.getInstName())){
	  return null;
	}
    returnValues = srvc.getReturnVlaues();
    if((returnValues == null) || (returnValues.size() <= 0) ){
      return null;
    }
    refDataSet = container.getDataSet();
    if (refDataSet != null) {
      dataType = refDataSet.getDataResourceType();
      if (dataType == 2 || dataType == 1) {
        scope = new Scope(rptReport, universe, refDataSet.getDataSourceName(), refDataSet.getQueryName(),
                          refDataSet.getBlName(), dataType);
      }
    }

	//this is orignal instName
    curInstName = container.getInstName();
	mapping = new Hashtable();
    try {
      // Return values go through the same parser as sub links, so both kinds share one mapping
      // name format.
      mappingNames = this.getMappingNameInSubLinks(returnValues, mapping, scope, dataType);
    }
    catch (JRScheduleException jrex) {
      if (JRLog.isError(2))
        JRLog.error(2, "Parse mappingName of sub report's return value error on DataContainer [" + curInstName + "] .", jrex);
      
    }
    return mappingNames;
  }

  /**
   * re-initialize the SubLink and re-calcuate the parameterized value.
   *
   */
  public void refreshSubLink(JReportEngine engine, JRecord currentData) {
    // Re-initializes the SubLink and re-calculates the parameterized value. Does nothing until
    // preinitEngine has found templates. The container is created once for dataContainer and
    // reused; each call rebuilds its links from the templates against currentData through the
    // given engine, then copies the resulting values into the parameters.
    if (JRLog.isAd()) {
      JRLog.print(this + " enter refresh sublink =" + dataContainer + " subLinkTemplate " + subLinkTemplates);
    }
    if ( (subLinkTemplates == null) || (subLinkTemplates.size() <= 0)) { // no sub link
      return;
    }
    if (subLinkContainer == null)  
    	subLinkContainer = new JSubLinkContainer(dataContainer);
    subLinkContainer.initialSubLinks(engine, subLinkTemplates, currentData);
    refreshParamValuesFromSubLinks(subLinkContainer);

  }

  /**
   * used for nest group calcuation.
   * base class getGroup is synchronized. So below must be synchronized
   */
  public synchronized Group fetch(JetRptDataContainer container, boolean isNest, JSubLinkContainer subLinks,
		  boolean delayFilter, boolean isChild) throws JRStopEngineException, JRScheduleException
  {
	  // Forwards to the report-owning engine's getGroup with the caller's sub links.
	  return getReportEngine().getGroup(container, isNest, subLinks, delayFilter, isChild);
  }

  public synchronized Group fetch(JetRptDataContainer container, boolean isNest, boolean delayFilter,
		  boolean isChild) throws JRStopEngineException, JRScheduleException
  {
      // This engine's own link container is passed only when templates exist; it is still null if
      // refreshSubLink has not run yet, and then getGroup gets no sub links.
      JSubLinkContainer lSubLinkContainer = null; 
	  if((subLinkTemplates != null) && (subLinkTemplates.size() > 0)){
        lSubLinkContainer = this.subLinkContainer;
	  }
	  return getReportEngine().getGroup(container, isNest, lSubLinkContainer, delayFilter, isChild);
  }

  public FormulaQueue getFormulaQueue() {
    // The queue is looked up by dataContainer, or by the report body when no container is set;
    // when no report-owning engine can be found the method falls through and returns null.
    JReportEngine cengine = getReportEngine();

    if (dataContainer != null) {
      if (cengine != null) {
        if (JRLog.isAd())
          JRLog.print(" before get formula qu " + cengine + " ; " + dataContainer + " ; " + cengine.getFormulaQueue(dataContainer));
        return cengine.getFormulaQueue(dataContainer);
      }
    }
    else {
      if (cengine != null) {
        if (JRLog.isAd())
          JRLog.print(" before get formula qu " + cengine + " ; " + rptReport.getRptBody() + " ; " +
                      cengine.getFormulaQueue(rptReport.getRptBody()));
        return cengine.getFormulaQueue(rptReport.getRptBody());

      }
    }
    if (JRLog.isAd())
      JRLog.print(" QQQQQQQQQ should not reach here ");
    return null;
  }
  /**
   * The split here repeats through the class: an engine with its own report answers through the
   * base class, while a component engine asks the engine returned by getReportEngine.
   */
  public boolean getDoCLS(JetRptDataContainer container) {
    if (!isCompEngine())
      return super.getDoCLS(container);
    return getReportEngine().getDoCLS(container);
  }

  public boolean getIsDenyAll( JetRptDataContainer container) {
    if (!isCompEngine())
      return super.getIsDenyAll(container);
    return getReportEngine().getIsDenyAll(container);
  }

  public Vector getDeniedFlds( JetRptDataContainer container) {
    if (!isCompEngine())
      return super.getDeniedFlds(container);
    return getReportEngine().getDeniedFlds(container);
  }
  
  /**
   * Cache shared by the three no-argument security getters: whichever runs first loads all three
   * values, and this class never resets the flag.
   */
  boolean flagsLoaded = false;
  boolean doCls = false;
  boolean denyAll = false;
  Vector deniedFlds = null;

  /**
   * Example: if getIsDenyAll() runs first it fills doCls, denyAll and deniedFlds, so a later
   * getDoCLS() returns the stored doCls without asking any container again.
   */
  public boolean getDoCLS()
  {
  	if(flagsLoaded){
  		return doCls;
  	}else{
  		flagsLoaded = true;
  	}
  	
    // The values come from dataContainer when one is set, else from the report body of
    // getReport(), which for a component engine is the report-owning engine's report.
    if(dataContainer != null){
  		doCls = this.getDoCLS(dataContainer);
  		denyAll = this.getIsDenyAll(dataContainer);
  		deniedFlds = this.getDeniedFlds(dataContainer);
  	}else{
  		doCls = this.getDoCLS(this.getReport().getRptBody());
  		denyAll = this.getIsDenyAll(this.getReport().getRptBody());
  		deniedFlds = this.getDeniedFlds(this.getReport().getRptBody());
  	}
    return doCls;
  }

  public boolean getIsDenyAll()
  {
  	if(flagsLoaded){
  		return denyAll;
  	}else{
  		flagsLoaded = true;
  	}
  	
  // Same loading as getDoCLS, so the three cached values always come from the same container.
  if(dataContainer != null){
  		doCls = this.getDoCLS(dataContainer);
  		denyAll = this.getIsDenyAll(dataContainer);
  		deniedFlds = this.getDeniedFlds(dataContainer);
  	}else{
  		doCls = this.getDoCLS(this.getReport().getRptBody());
  		denyAll = this.getIsDenyAll(this.getReport().getRptBody());
  		deniedFlds = this.getDeniedFlds(this.getReport().getRptBody());
  	}
    return denyAll;
  }

  public Vector getDeniedFlds()
  {
  	if(flagsLoaded){
  		return deniedFlds;
  	}else{
  		flagsLoaded = true;
  	}
  	
  	 // Returns the stored Vector reference itself, so callers share one list.
  	 if(dataContainer != null){
  		doCls = this.getDoCLS(dataContainer);
  		denyAll = this.getIsDenyAll(dataContainer);
  		deniedFlds = this.getDeniedFlds(dataContainer);
  	  }else{
  		doCls = this.getDoCLS(this.getReport().getRptBody());
  		denyAll = this.getIsDenyAll(this.getReport().getRptBody());
  		deniedFlds = this.getDeniedFlds(this.getReport().getRptBody());
  	  }
    return deniedFlds;
  }
  
  /**
   * delegates to the main engine, which holds the pipe information.
   */
  public boolean isPipe() {
    // Uses the stored main engine, not getReportEngine, so a nested component engine asks its
    // direct parent, which in turn asks its own parent when it is a JSubReportEngine too.
    JReportEngine reportEngine = getMainEngine(); 
    return reportEngine.isPipe();
  }
  public JReportEngine getMainEngine() {
    return mainEngine;
  }
  public void setMainEngine(JReportEngine mainEngine){
    this.mainEngine = mainEngine;
  }
  
/**
 * a component engine has no report of its own.
 */
  protected boolean isCompEngine() {
    // A null rptReport is the only test; every isCompEngine branch in this class depends on it.
    return (this.rptReport == null);
  }

  /**
   * returns this engine, or the nearest engine up the main engine chain
   * that is not a component engine.
   */
  public JReportEngine getReportEngine() {
    // Example: component A has main B, also a component, whose main C owns a report, so A gets C.
    // A chain that reaches a plain JReportEngine returns that engine; a chain that runs out
    // returns null, and delegating callers then throw NullPointerException.
    if(!isCompEngine())
      return this;
    JReportEngine reportEngine = this.mainEngine;

    while( (reportEngine != null) && (reportEngine instanceof JSubReportEngine) ){
      if(!((JSubReportEngine)reportEngine).isCompEngine())
        return reportEngine;
      reportEngine = ((JSubReportEngine)reportEngine).getMainEngine();
    }
    
    if(reportEngine instanceof JSubReportEngine){
      return null;
    }
    return reportEngine;

  }

  public boolean preinitEngine() throws EngingPreinitException {
    // An engine without a container prepares itself as a full report engine; the rest assumes
    // mainEngine is set.
    if (dataContainer == null)
      return super.preinitEngine();
	long startTime = 0;
	if(JRLog.isTrace(5)){
      startTime = System.currentTimeMillis();
	}
    if(JRLog.isTrace(5)){
      String reportname = this.name();
      String rptName = this.getReportCenter() == null ? "" : getReportCenter().getRptName();
      String rptSetName = this.getReportSetCenter() == null ? "" : getReportSetCenter().getRptSetName();
      String reportInfo = new StringBuffer().append(reportname).append(" [CatalogName] = ").append("; [RptSetName] = ").append(
              rptSetName).append("; [ReportName] = ").append(rptName).toString();
      JRLog.trace(5, reportInfo);
    }

    Clocker t = new Clocker();
	
    t.reset();
    // Never changed on this path, so a component engine always reports false here.
    boolean isNoRecs = false;
	// Fetch support, modified date, user name, security context and DHTML mode are copied from the
	// main engine before the formula is resolved, so the component runs under the same settings.
	this.setFetchSupportInfo(this.mainEngine.getFetchSupportInfo());
    getSystemVariable().setModifiedDate(mainEngine.getSystemVariable().getModifiedDate());
    this.setUserName(mainEngine.getSystemVariable().getUserName());
    this.setSecurityContext(mainEngine.secCxt);
	setDHTML(mainEngine.isDHTML());
	// A JavaFormula already present is reused; otherwise it comes from getJavaFormula(container),
	// which delegates for a component engine, and is then tagged with this container's instance
	// name.
	if(this.javaFormula == null){
      this.javaFormula = this.getJavaFormula(this.dataContainer);
	}
    this.javaFormula.setInstName(dataContainer.getInstName());
    int i, cnt;
    Object obj;
    Vector v = dataContainer.getChildren();

    /* for use with SubLink; return values are not sub link templates */
    for (i = 0, cnt = v.size(); i < cnt; i++) {
      // Only direct children of the container are scanned; templates are added in child order.
      obj = v.elementAt(i);
      if (obj instanceof JetRptSubLink) {
        if (!(obj instanceof JetRptSubReturnValue))
          subLinkTemplates.addElement(obj);

      }
    }
    /* for use with SubLink */

    t.output("Prepare Initializing Engine");
    
    if(JRLog.isTrace(5)){
      long endTime = System.currentTimeMillis();
      String reportname = this.name();
      Object[] objs = {
          reportname,(new Long(endTime - startTime)).toString()}; //1st element is report name, 2nd is spent times
      JRLog.trace(5, 5225002, objs);
    }
	  
    return isNoRecs;
  }
  /**
   * Returns the field as stored, which may be null before preinitEngine has run.
   */
  public JavaFormula getJavaFormula(){
    return javaFormula;
  }
  public JavaFormula getJavaFormula(JetRptDataContainer container){
    if(!isCompEngine())
      return super.getJavaFormula(container);
    return getReportEngine().getJavaFormula(container);
  }
  public FormulaQueue getFormulaQueue(JetRptDataContainer container){
    if(!isCompEngine())
    	return super.getFormulaQueue(container);
    return getReportEngine().getFormulaQueue(container);

  }
  
  public void setSubLinkContainers(List slcs){
    // Stores the list, then gives each link container the data set of the first named data
    // container that getContainerInfo knows; later names are not looked at, and a link with no
    // known container keeps its current data set.
    this.subLinkContainers  = slcs;
	if(slcs != null){
      String datacontainerName = null;
	  JSubLinkContainer slc = null;
	  ContainerInfo si = null;
      for(int i = 0; i < subLinkContainers.size(); i++){
		slc = (JSubLinkContainer)subLinkContainers.get(i);
		List containers = slc.getDataContainerNames();
		if (containers != null){
		  for (int j = 0; j < containers.size(); j++){
			datacontainerName = (String)containers.get(j);
			si = getContainerInfo(datacontainerName);
			if (si != null){
			  slc.setDataSet(ReportTools.getDataSet(si.container));
			  break;
			}
		  }
		}
	  }
    }
  }
  
  /**
   * combine all filter
   */
  protected IExpression getRptFilter(JetRptDataContainer container) throws JRScheduleException {
    // AND-combines one expression per runtime link container. Example: two links giving e1 and e2
    // yield getAndExpression(getAndExpression(null, e1), e2); a null expression is skipped, so the
    // result is null when none applies or no sub link filter exists.
    IExpression df = null;
    Object  aS = null;
    if(!hasSubLinkFilter(container))
      return df;

   
     if(this.subLinkContainers != null){
		Object processor = null;
		for(int i = 0; i < this.subLinkContainers.size(); i++){
		  processor = null;
 		  IExpression exp = ReportTools.getIExpression(container, (JSubLinkContainer)this.subLinkContainers.get(i), this.subLinkProcessor, getUniverse());
		  try {
		    if(exp != null){
		     df = ReportTools.getAndExpression(df, (IBooleanExpression)exp);
		    }
		   }
	
	       catch (ConditionException ex) {
	          // A condition error is rethrown as JRScheduleException code 225002 carrying the
	          // container's instance name.
	          throw new JRScheduleException(225002, new String[] {
	                                        " DataContainer [" + container.getInstName() + "]"}, ex);
	       }
		   
		}  
    } 
    return df;
  }
  protected void refreshParamValuesUsingRptFilter(){
    // Recomputes parameter values from every runtime link container, in list order.
    if(this.subLinkContainers != null){
		for(int i = 0; i < this.subLinkContainers.size(); i++){
	      refreshParamValuesFromSubLinks((JSubLinkContainer)this.subLinkContainers.get(i));
		}
    }
	
  }
   public Hashtable getBranchToFilter(JetRptDataContainer container) throws JRScheduleException  {
	// Returns null when no sub link filter applies, otherwise a table that is empty unless some
	// link container names this container.
	String datacontainerName = container.getInstName();
	JSubLinkContainer externalLink;
	List containers;
    
    Hashtable branchToDbFilterComparer = new Hashtable();
    
    if(!hasSubLinkFilter(container))
      return null;
	
	ContainerInfo si = getContainerInfo(container.getInstName());
    Hashtable fmlToBranch = null;
    // Both branch tables stay null when getContainerInfo has no entry for the container, and are
    // passed to ReportTools as null.
    Hashtable fldToBranch = si==null?null:si.fldToBranch;
    if(si != null)
    	fmlToBranch = si.getFmlToBranch();

    if(this.subLinkContainers != null){
  
		for(int i = 0; i < this.subLinkContainers.size(); i++){
		  externalLink = (JSubLinkContainer)subLinkContainers.get(i);
		  containers = externalLink.getDataContainerNames();
		  if (containers != null && containers.contains(datacontainerName)){
			// Each matching link container adds its comparers into the same table, using the
			// current parameters.
			ReportTools.getBranchToDbValueComparer(fldToBranch, fmlToBranch, externalLink.getSubLinks(), branchToDbFilterComparer, this.getParameters());
	    }	
  
	  }
   }
	  return branchToDbFilterComparer;
   }
  
  public void setRptSubReport(JetRptSubReport subReport){
    this.rptSubReport = subReport;
  }
  public JetRptSubReport getRptSubReport(){
   	 return this.rptSubReport;
   }

  protected boolean hasRptFilter(JetRptDataContainer container){
    // The report filter is exactly the sub link filter for this engine.
    return hasSubLinkFilter(container);
  }
  private boolean hasSubLinkFilter(JetRptDataContainer container) {
    if (this.rptSubReport == null)
      return false;
    // True only when rptSubReport is set and ReportTools finds a link on it for this container.
    if (ReportTools.hasSubLink(this.rptSubReport, container))
      return true;
    return false;
  }
  
  public void setCommunicator(JCommunicator communicator){
    this.communicator = communicator;
    // The user name is copied from the communicator's engine at index 0, so a non-null
    // communicator with that engine is required.
    this.getSystemVariable().setUserName((communicator.getReportEngine(0).getSystemVariable().getUserName())); 
  }
  
  public boolean canGetGroupQuery(JetRptDataContainer sectionToGet){
    if (!isCompEngine())
      return super.canGetGroupQuery(sectionToGet);
    return getReportEngine().canGetGroupQuery(sectionToGet);

  }

  public boolean canGetCubeCursor(JetRptDataContainer container) {
    if (!isCompEngine())
      return super.canGetCubeCursor(container.getInstName());
    // The base check works on the instance name, so the container is reduced to its name in both
    // branches.
    return getReportEngine().canGetCubeCursor(container.getInstName());
  }
  
  public CubeCursor getCubeViewCursor(JetRptCTCrossTab container) throws JRScheduleException,JRStopEngineException  {
    if (!isCompEngine())
      return super.getCubeViewCursor(container);

    return getReportEngine().getCubeViewCursor(container);

  }

  public void clearMem(){
    // A component engine only drops the references it borrowed; an engine with its own report
    // releases through the base class.
    if(isCompEngine()){
        javaFormula = null;
        universe = null;
        currentRecord = null;
        currentGroup = null;
        mainEngine = null;
        communicator = null;
        dataContainer = null;
        rptViewCenter = null;
    }else
      super.clearMem();
    
    subReportMap.clear();
  }

  public int getQueryId(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
    if (!isCompEngine())
      return super.getQueryId(container);
    return getReportEngine().getQueryId(container);
  }

  public int getQueryIndex(JetRptDataContainer container, int recordCount) throws JRScheduleException, JRStopEngineException {
    if (!isCompEngine())
      return super.getQueryIndex(container, recordCount);
    return getReportEngine().getQueryIndex(container, recordCount);
  }

  public int getQueryIndex(JetRptDataContainer container, Group g) throws JRScheduleException, JRStopEngineException {
    if (!isCompEngine())
      return super.getQueryIndex(container, g);
    return getReportEngine().getQueryIndex(container, g);
  }

  public Hashtable getParameters(){
    if (!isCompEngine())
      return super.getParameters();
    return getReportEngine().getParameters();
  }
  
  public void setDataContainer(JetRptReportBody jr){
    this.dataContainer = jr;
  }

  public JetRptDataContainer getDataContainer(){
  	return this.dataContainer;
  }
	
  public void setDataContainer(JetRptDataContainer jr){
    this.dataContainer = jr;
  }
  public java.util.Date getFetchDate(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
    if (!isCompEngine())
      return super.getFetchDate(container);
    return getReportEngine().getFetchDate(container);
  }

  public java.sql.Time getFetchTime(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
    if (!isCompEngine())
      return super.getFetchTime(container);
    return getReportEngine().getFetchTime(container);
  }

  public String getSqlStatement(JetRptDataContainer container) throws JRScheduleException, JRStopEngineException {
    if (!isCompEngine())
      return super.getSqlStatement(container);
    return getReportEngine().getSqlStatement(container);
  }
	
	public String[] getUDSFields(){
		// Returns null unless the container's queriable is a JetUUserDataSource; otherwise returns
		// its fields' resource names in field order.
		JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(dataContainer);
		JetUQueriable q= universe.getQueriableByResourceName(ds.getDataSourceName(),ds.getQueryName());
		JetUUserDataSource uds= null;				
		Vector flds = null;
		int size = 0;
		String[] udsFldNames = null;
		if(q instanceof JetUUserDataSource){
		  uds = (JetUUserDataSource)q;		
	      flds = uds.getFields();
	      size = flds.size();
		  udsFldNames = new String[size];
		  for(int i = 0; i < size; i++)
		    udsFldNames[i] = ((JetUUDSField)flds.get(i)).getResourceName();
		}		
		return udsFldNames;
	}
	public String[] getUDSRuntimeFields() throws JRStopEngineException{
	 	int qid = 0;
		
		JReportEngine cengine = null;
		
		String[] runtimeFlds = null;
	
		// The query id and its runtime mapping names are read from the engine that runs the query:
		// this one, or the report-owning engine for a component.
		try{
			if (!isCompEngine()){
				qid = getQueryId(dataContainer);
				runtimeFlds = this.getDataService().getUDSMappingNames(qid);
			}
			else {
				cengine = getReportEngine();
				qid = cengine.getQueryId(dataContainer);
				runtimeFlds = cengine.getDataService().getUDSMappingNames(qid);
			}
		}
		catch(DSException dsex){
			// Data service and schedule errors are logged and passed to the stream engine's
			// listener when present, and null is returned instead of throwing.
			if (JRLog.isError(2))
				JRLog.error(2, dsex);

			if (this.communicator.getStreamEngine().getRptListener() != null)
				this.communicator.getStreamEngine().getRptListener().
					noteError(Thread.currentThread(),
							  dsex,
							  0,
							  dsex.getMessage());

		}catch(JRScheduleException jrex){
			if (JRLog.isError(2))
				JRLog.error(2, jrex);

			if (this.communicator.getStreamEngine().getRptListener() != null)
				this.communicator.getStreamEngine().getRptListener().
					noteError(Thread.currentThread(),
							  jrex,
							  0,
							  jrex.getMessage());

		}
		return runtimeFlds;
		
	}

  public JetRptReport getReport()
  {
    if (!isCompEngine())
      return super.getReport();
    return getReportEngine().getReport();
  }

  protected boolean canCacheFilter(JetRptDataContainer container) {
    // Caching is allowed only when canCachedParamValue accepts the container with this engine's
    // runtime link containers.
    boolean canCache = false;
    if(canCachedParamValue(container, subLinkContainers))
      canCache = true;
    return canCache;
  }
  
  public void getRptSubLinkContainers(List containers){
     // Appends into the caller's list and adds nothing when no link containers are set.
     if(subLinkContainers != null)
       containers.addAll(subLinkContainers);
  }

  public String name(){
    // The prefix marks log lines from this engine; only an engine with its own report includes
    // describeEngine().
    if (!isCompEngine())
      return "[SubEngine " + describeEngine() + "]: ";
    return "[CompEngine]: ";
  }

  public boolean isNoRecord(JetRptDataContainer container) throws JRStopEngineException{
    // Walks the chain the way getReportEngine does, but calls reportEnigneIsNoRecord on a sub
    // engine that owns a report, so that engine answers with base behaviour.
    if (!isCompEngine())
      return super.isNoRecord(container);
    
    JReportEngine reportEngine = this.mainEngine; 
    while( (reportEngine != null) && (reportEngine instanceof JSubReportEngine) ){
      if(!((JSubReportEngine)reportEngine).isCompEngine())
        return ((JSubReportEngine)reportEngine).reportEnigneIsNoRecord(container);
      reportEngine = ((JSubReportEngine)reportEngine).getMainEngine();
    }
    // A chain that ends without a main engine counts as having no record.
    if(reportEngine == null){
      return true;
    }
    return reportEngine.isNoRecord(container);
    
  }
  public boolean reportEnigneIsNoRecord(JetRptDataContainer container) throws JRStopEngineException{
    // Exposes the base isNoRecord so that a component engine can reach it on an ancestor.
    return super.isNoRecord(container);
  }
  
  public void freeGroupResource(JetRptDataContainer container, Group grp){
    // Frees through the first ancestor that owns a report; when the chain runs out nothing is
    // freed.
    if (!isCompEngine())
      super.freeGroupResource(container, grp);
    else{
      JReportEngine reportEngine = this.mainEngine; 
      while( (reportEngine != null) && (reportEngine instanceof JSubReportEngine) ){
        if(!((JSubReportEngine)reportEngine).isCompEngine()){
          ((JSubReportEngine)reportEngine).reportfreeGroupResource(container, grp);
          return;
        }
        reportEngine = ((JSubReportEngine)reportEngine).getMainEngine();
      }
      if((reportEngine != null) && !(reportEngine instanceof JSubReportEngine)){
        reportEngine.freeGroupResource(container, grp);
      }
      
    }
  }
  public void reportfreeGroupResource(JetRptDataContainer container, Group grp){
    // Exposes the base freeGroupResource for a component engine further down the chain.
    super.freeGroupResource(container, grp);

  }
  
	public int getTotalRecords(JetRptDataContainer container) throws JRScheduleException{
    if (!isCompEngine())
      return super.getTotalRecords(container);
		return getReportEngine().getTotalRecords(container);
	}
	public int getTotalFecthRecords(JetRptDataContainer container) throws JRScheduleException{
    if (!isCompEngine())
      return super.getTotalFecthRecords(container);
		return getReportEngine().getTotalFecthRecords(container);
	}
	
	public void continueRunForFilterControl(String recordName) throws JRStopEngineException{
    // The main engine's stream engine continues the run with this engine as the one being
    // continued, so mainEngine must be set.
    this.mainEngine.streamEngine.continueRunForFilterControl(this, recordName);
	}
	
	public void clearReportViewCenter() {
		// Only a component engine drops its view center, main engine and formula here; an engine
		// with its own report keeps them.
		if (isCompEngine()){
			this.setReportViewCenter(null);
			this.setMainEngine(null);
			this.javaFormula = null;
		}
	}

	public List getAssistLinkInfos(String catalogName, JetRptReportSet reportSets){
	  if (!isCompEngine())
	    return super.getAssistLinkInfos(catalogName, reportSets);
	  
	  return getReportEngine().getAssistLinkInfos(catalogName, reportSets);
	}
	
	public LinkInfo getLinkInfo(String sourceUrl){
	    if (!isCompEngine())
	  	  return super.getLinkInfo(sourceUrl);
	  	// Link lookups follow the same delegation to the report-owning engine as the data calls
	  	// above.
	  	return getReportEngine().getLinkInfo(sourceUrl);
	}
}
