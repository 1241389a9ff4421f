package jet.rptengine;

import chart.ChartDefinition;

import com.mirevo.util.JRLog;
import com.mirevo.util.loader.DynamicClassManager;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import jet.controls.JetBLColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.datastream.RecordLocation;
import jet.exception.UserException;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptReportBody;
import jet.report.JetRptSectionObject;
import jet.report.chart.JetRptChartPlatform;
import jet.report.conditionalFormatting.JetRptReportFormulaClass;
import jet.report.conditionalFormatting.JetRptReportFormulaClassSet;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.Scope;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.reportLogic.objectInfo.SubRptParamInfo;
import jet.reportLogic.objectLogic.ControlObjectLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.DataChannelManager;
import jet.rptengine.util.FcWithDcManager;
import jet.rptengine.util.OnScreenFilterTool;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFormula;
import jet.universe.JetUFormulaInterface;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.util.TreeIterater;

/**
 * Prepares engine state from a report and its universe: scopes, on-the-fly formula tables,
 * dynamically loaded formula classes, filter-control and data-container lookups, and the columns a
 * data container needs. Its synchronized methods guard the filter-control caches.
 */
public class JEngineInitializer
        implements EngineInitializer, RecordLocation {

  protected JetRptReport rptReport;
  protected JetUUniverse universe;


  Hashtable cachedBLNodes = new Hashtable();

  BLNode getBLNode(ContainerInfo cinf, String name) {
    return ReportTools.getBLNode(rptReport, universe, cinf.dataSourceName,
                     cinf.uQueryName, cinf.blName, cinf.getDataResourceType(),
                     name);
  }

  public JetUUniverse getUniverse(){
    return universe;
  }

  /**
   * A data set whose resource type is neither 1 nor 2, or a container without a data set, falls
   * back to type 1 (BL).
   */
  public static Scope getScope(JetRptReport rptReport, JetUUniverse universe ,ContainerInfo cinf ){
        DataSet ds = cinf.getContainer().getDataSet();
        if (null != ds) {
          int ds_type = ds.getDataResourceType();
          if ((ds_type != 2) && (ds_type != 1)) {
            JRLog.trace(6, "getScope: dataContainer(" +
                             cinf.getContainer() +
                             ")'s dataResourceType=" +
                             ds_type +
                             " is neithor BL nor BV, use BL to generate Scope");
            return new Scope(rptReport, universe ,cinf.dataSourceName ,
                             cinf.uQueryName, cinf.blName ,
                             1);
          }
          return new Scope(rptReport,  universe, cinf.dataSourceName ,
                           cinf.uQueryName, cinf.blName ,ds.getDataResourceType());
        }
        JRLog.trace(6,
                    "getScope: dataContainer(" + cinf.getContainer() +
                    ")'s getDataSet is null, use BL to generate Scope");
        return new Scope(rptReport,  universe, cinf.dataSourceName ,cinf.uQueryName,
                         cinf.blName ,1);

    }

  /**
   * Keys are upper-cased mapping names. Formulas that differ only by case therefore overwrite one
   * another, and the later one in the list wins.
   */
  public Hashtable getHtJetRptFlyFormulaCollection(ContainerInfo containerInfo) {
        long stTime = 0L;
        if (JRLog.isTrace(5))
          stTime = System.currentTimeMillis();
        Hashtable ht = new Hashtable();

        Vector vcFluyFormulas = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic().
                                getJetRptFlyFormulaList(getScope(rptReport, universe, containerInfo));
        for (int row = 0; row < vcFluyFormulas.size(); row++) {
          JetRptFlyFormula formula = (JetRptFlyFormula) vcFluyFormulas.
                                     elementAt(row);
          JetUFormula tempFormula = formula.getJetUFormula();
          ht.put(formula.getMappingName().toUpperCase(),tempFormula);
        }
        if (JRLog.isTrace(5)) {
          long edTime = System.currentTimeMillis();
          String nameInfo = name();
          JRLog.trace(5, nameInfo +
                      " JEngineInitializer.getHtJetRptFlyFormulaCollection is " +
                      ht + ",  [ELAPSED]: " +
                      new Long(edTime - stTime).toString() + " ms");
        }
        return ht;

        }


  //  加载自定义公式相关类
  protected Class loadRptFormulaClass(String _dataSourceName) throws
      JRScheduleException {
    Class result = null;
    long stTime = 0L;
    if (JRLog.isTrace(5)) {
      stTime = System.currentTimeMillis();
    }
    //  先找到自定义公式集中对应此查询的自定义公式类
    JetRptReportFormulaClass formulaClass = null;
    // The first formula class whose data source name equals the argument is used. A report with no
    // class set, or with no match, makes the method return null.
    JetRptReportFormulaClassSet set = rptReport.getConditionalFormatClassSet();
    if (set != null) {
      Vector vc = set.getChildren();
      for (int i = 0; i < vc.size(); i++) {
        if (((JetRptReportFormulaClass) vc.get(i)).getdataSourceName().equals(
            _dataSourceName)) {
          formulaClass = (JetRptReportFormulaClass) vc.get(i);
          break;
        }
      }
    }
    //  找到后将class字节流装载成class
    if (formulaClass != null) {
      Throwable t = null;
      try {
        result = DynamicClassManager.getInstance().bytesToClass(
            formulaClass.getClassName(),
            formulaClass.getClassBytes());
      }
      catch (Throwable e) {
        t = e;
      }
      finally {
        // Throwing from finally covers two cases: the load threw, with the cause kept in t, or it
        // returned null, with t still null. When no formula class matched the data source this
        // block is skipped, and the method returns null instead of throwing.
        if (result == null) {
          throw new JRScheduleException(
              225010,
              new String[] {_dataSourceName}, t);
        }
      }
    }
    if (JRLog.isTrace(5)) {
      String info = null;
      info = name();
      long etime = System.currentTimeMillis();
      JRLog.trace(5, info + ", rptEngine load ReportFormula" +
                  " for dataSource: " + _dataSourceName +
                  ", [ELAPSED]: " + new Long(etime - stTime).toString() +
                  " ms.");
    }
    return result;
  }

  private String addDimIndex = "JEngineInitializer: ";

  /**
   * A null argument leaves the current trace prefix in place.
   */
  protected void setNameInfo(String info) {
    if (info != null) {
      addDimIndex = info;
    }
  }

  String name() {
    return addDimIndex;
  }
  /**
   * Returns [BL qualify names, referenced measure mapping names] when the formula, or any
   * on-the-fly formula it references, uses at least one measure. Otherwise returns null.
   */
  private Vector bytesToClass(ContainerInfo containerInfo,
                 boolean containerFilterFlag,
                 JetRptFlyFormula formula) {
	Vector refMappingNames = new Vector();
    Vector blQuyName = new Vector();
    cache(containerInfo, containerFilterFlag,formula, blQuyName, refMappingNames);
    if (refMappingNames.size() > 0) {
      Vector returnValue = new Vector();
      returnValue.add(blQuyName);
      returnValue.add(refMappingNames);
      return returnValue;
    }
    return null;
}

  /**
   * Recursive helper. Measure names are collected without duplicates, and a formula's BL qualify
   * name is recorded only when it or a nested formula references a measure.
   */
  private boolean cache(ContainerInfo containerInfo,
                                       boolean containerFilterFlag,
                                       JetRptFlyFormula formula, Vector blQuyNamess,
                                       Vector
                                       refMappingNames) {

    boolean result = false;
    Vector refM=formula.getJetUFormula().formulainfo.refMeasure;
    for (String key:(Vector<String>)refM)
      if (!refMappingNames.contains(key))
        refMappingNames.add(key);

    if(refM.size() > 0)
      result = true;
    Vector refFormuFld =formula.getJetUFormula().getRefFormuFld();

      for (int i = 0; i < refFormuFld.size(); i++) {
        String mappingName = (String) refFormuFld.get(i);
        Scope scope = getScope(rptReport, universe, containerInfo);
        Object obj = scope.getOnTheFlyFormulaByMappingName(mappingName);
        if(obj instanceof JetRptFlyFormula){
          JetRptFlyFormula tempFormula = (JetRptFlyFormula)obj;
          // The |= still makes the recursive call when result is already true, so the measures of
          // every nested formula are collected. Nested BL qualify names are added before this
          // formula's own name.
          result |= cache(containerInfo, containerFilterFlag, tempFormula,
                                     blQuyNamess, refMappingNames);
        }
      }


    if (result &&
      !blQuyNamess.contains(formula.getBLQualifyName())) {
      blQuyNamess.add(formula.getBLQualifyName());
    }

    return result;

  }

  private Vector cacheValue(String measureMappingName, ContainerInfo
                        containerInfo,boolean containerFilterFlag) {

    Object obj = getResourceEntity(containerInfo, measureMappingName,
    		containerFilterFlag);
    if(!(obj instanceof JetUFormulaInterface))
      return null;

    JetUFormulaInterface formula= (JetUFormulaInterface) obj;

    // A formula that uses dynamic summary itself is not split up here. The null return sends the
    // caller down its other path.
    if(ReportTools.isUseDynamicSummary(formula))
      return null;

    Vector useUValueFormulas = new Vector();
    Vector useNotUValueFormulas = new Vector();
    Vector useDynamicSummaryUValueFormulas = new Vector();

    Vector refFormulas = formula.getRefFormuFld();
    for (int i = 0; i < refFormulas.size(); i++) {
      String mappingName = (String) refFormulas.get(i);
      Object obj1 = getResourceEntity(containerInfo, mappingName,
      		containerFilterFlag);
      if(obj1 instanceof JetUFormulaInterface)
        canBeRecycled(containerInfo, containerFilterFlag,
                (JetUFormulaInterface) obj1,
                useNotUValueFormulas, useUValueFormulas, useDynamicSummaryUValueFormulas);

    }

    // Null means no chain of referenced formulas reaches a dynamic-summary formula. Otherwise the
    // result holds exactly three lists, [not-U, U, dynamic summary], which checkDataContainer
    // reads by index.
    if (useDynamicSummaryUValueFormulas.size() > 0) {
      Vector returnValue = new Vector();
      returnValue.add(useNotUValueFormulas);
      returnValue.add(useUValueFormulas);
      returnValue.add(useDynamicSummaryUValueFormulas);
      return returnValue;
    }
    return null;
  }

  private boolean canBeRecycled(ContainerInfo
                                containerInfo, boolean containerFilterFlag,
                                JetUFormulaInterface formula,
                                Vector useNotUValueFormulas,
                                Vector useUValueFormulas,
                                Vector useDynamicSummaryUValueFormulas) {
    // The descent stops at a dynamic-summary formula, and its own references are not examined.
    if (ReportTools.isUseDynamicSummary(formula)) {
      useDynamicSummaryUValueFormulas.add(formula);
      return true;
    }
    boolean result = false;

    Vector refFormulas = formula.getRefFormuFld();
    if (refFormulas.size() == 0) {
      useNotUValueFormulas.add(formula);
      return false;
    }
    for (int i = 0; i < refFormulas.size(); i++) {
      String mappingName = (String) refFormulas.get(i);
      Object obj1 = getResourceEntity(containerInfo, mappingName,
      		containerFilterFlag);
      if(obj1 instanceof JetUFormulaInterface){
        JetUFormulaInterface tempFormula = (JetUFormulaInterface) obj1;
        // The non-short-circuit | always makes the recursive call, so every referenced formula
        // gets classified even after one has already returned true.
        result = result | canBeRecycled(containerInfo, containerFilterFlag,
                                        tempFormula,
                                        useNotUValueFormulas, useUValueFormulas,
                                        useDynamicSummaryUValueFormulas);
      }
    }
    // A formula is added only after every formula it references has been visited, so
    // useUValueFormulas lists dependencies before their dependents. A formula whose references
    // never lead to a dynamic-summary formula lands in none of the three lists.
    if (result) {
      useUValueFormulas.add(formula);
      return true;
    }
    else
      return false;
  }


  protected Hashtable htDcToFilterControls = null;
  protected Hashtable htFcToDataContainers = null;
  private List addElement = null;
  protected FcWithDcManager fcWithDcManager = null;
  protected DataChannelManager dataChannelManager = null;
  
  private final String addEnhanceMeasure = "[FilterControl]";
  //init func
  protected synchronized void clearhtDcToFilterControls() {
    htDcToFilterControls = null;
    addElement = null;
    htFcToDataContainers =null;
    canBeSharedInTempl();
    if(null!=fcWithDcManager){
      // The new manager is built from the freshly rebuilt map and passed to
      // closeAllUnusedDataChannels before it replaces the old one. Channels unused under the new
      // mapping are therefore closed first. A manager is replaced only when one already exists.
      FcWithDcManager newFc2Dc= new FcWithDcManager(universe, rptReport, htDcToFilterControls);
      if (dataChannelManager != null)
        dataChannelManager.closeAllUnusedDataChannels(newFc2Dc);
      fcWithDcManager = newFc2Dc;
    }
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] clearhtDcToFilterControls()");
  }

  /**
   * Builds both lookups from the current filter controls: a control's instance name to the data
   * containers it applies to, and a container's instance name to the controls applying to it.
   * Every control gets an entry in the first table, even one that applies to no container. It is
   * called only from synchronized methods.
   */
  private void canBeSharedInTempl() {
    htDcToFilterControls = new Hashtable();
    htFcToDataContainers = new Hashtable();
    ControlObjectLogic cf = ObjectLogicFactory.getControlObjectLogic();
    List controls = getAllFilterControl();
    StringBuilder build = new StringBuilder();
    for ( int i=0; i<controls.size(); ++i ) {
      JetRptFilterControl fc = (JetRptFilterControl) controls.get(i);
      build.append(
        fc.getInstName() + " : ");
      List knownDcs = cf.getOnScreenFilterAppliedTo(fc, rptReport, true);
      htFcToDataContainers.put(fc.getInstName(), knownDcs);
      for (JetRptDataContainer dc: (List<JetRptDataContainer>) knownDcs) {
        String dcName  = dc.getInstName();
        build.append(dcName + "; ");
        List fcs = (List) htDcToFilterControls.get(dcName);
        if (null==fcs) {
          fcs = new Vector();
          htDcToFilterControls.put(dcName,fcs);
        }
        fcs.add(fc);
      }
      build.append("\r\n");
    }
    if (JRLog.isTrace(6))
      JRLog.trace(6, "[FilterControl] initFilterContainerCacheInfo()\r\n" + build.toString());
  }
  
  //interface for Initialization.
  public synchronized List getFitlerControlAppliedTo(String datacontainer) {
    if (null==htDcToFilterControls || null==htFcToDataContainers) {
      canBeSharedInTempl();
    }
    List fc2dc = (List) htFcToDataContainers.get(datacontainer);
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] getFitlerControlAppliedTo(" + datacontainer + ") = " + fc2dc);
    return fc2dc;
  }
  
  //interface for Initialization.
  public synchronized List getFilterControl(String dataContainerName){
    if (null==htDcToFilterControls || null==htFcToDataContainers) {
      canBeSharedInTempl();
    }
    List dc2fc = (List)htDcToFilterControls.get(dataContainerName);
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] getFilterControl(" + dataContainerName + ") = " + dc2fc);
    return dc2fc;
  }
  
  //interface for Initialization.
  public synchronized List getAllFilterControl() {
    if (null==addElement) {
      addElement = new Vector(0);
      TreeIterater treeIter = new TreeIterater(rptReport, false);
      while ( true ) {
        JetObject obj = (JetObject)treeIter.next();
        if ( null==obj )
          break;
        if ( obj instanceof JetRptFilterControl ) {
          JetRptFilterControl fc = (JetRptFilterControl) obj;
          addElement.add(fc);
        }
      }
    }
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] getAllFilterControl() = " + addElement);
    return addElement;
  }
  
  private List canCacheQueryForDefault(JetRptDataContainer dc) 
  {
    String dcName = dc.getInstName();
    Vector returnValue = new Vector(0);
    List tmpFcs = getFilterControl(dcName);
    // A container with no filter controls yields an empty list rather than null.
    if (tmpFcs==null)
      return returnValue;
    
    List knownFcs = new Vector();
    for (Object i:tmpFcs) 
      knownFcs.add((JetRptFilterControl)i);
    List filterColumnNames = OnScreenFilterTool.getColumnNameForOnScreenFilter(knownFcs, (JetRptDataContainer)dc);
    return filterColumnNames;
  }

  //this function can get some business logic
  protected JBusinessLogic getBusinessLogic(String dataSourceName,
                                            String uQueryName,
                                            int resourceType) {
    JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName,
        uQueryName);
    // Resource type 1 returns the queriable's BL, type 2 its BV, and any other type returns null.
    // For types 1 and 2, a queriable of any other class, including null, raises a
    // RuntimeException.
    if (resourceType == 1) {
      if (queriable instanceof JetUQuery) {
         return ( (JetUQuery) queriable).getBL();
      }
      else if (queriable instanceof JetUProcedure) {
         return ( (JetUProcedure) queriable).getBL();
      }
      else if (queriable instanceof JetUFileQuery) {
        return ( (JetUFileQuery) queriable).getBL();
      }
      else if (queriable instanceof JetUUserDataSource) {
        return ( (JetUUserDataSource) queriable).getBL();
      }
      else
        throw new RuntimeException("Does not support JetUHDSTable(" +
                                   queriable + ")");
    }
    else if (resourceType == 2) {
      if (queriable instanceof JetUQuery) {
        return ( (JetUQuery) queriable).getBV();
      }
      else if (queriable instanceof JetUProcedure) {
        return ( (JetUProcedure) queriable).getBV();
      }
      else if (queriable instanceof JetUFileQuery) {
        return ( (JetUFileQuery) queriable).getBV();
      }
      else if (queriable instanceof JetUUserDataSource) {
        return ( (JetUUserDataSource) queriable).getBV();
      }
      else
        throw new RuntimeException("Does not support JetUHDSTable(" +
                                   queriable + ")");
    }
    else
      return null;
  }

  /**
   * Parameter mappings and subreport params are merged with putAll, so later infos override
   * earlier ones. Return values and link params are appended in list order. An empty list yields
   * an empty SubRptParamInfo.
   */
  public static SubRptParamInfo mergeSubRptParamInfos(List paramInfos){
    SubRptParamInfo result = new SubRptParamInfo();
    Iterator iter = paramInfos.iterator();
    while(iter.hasNext()){
      SubRptParamInfo singeParamInfo = (SubRptParamInfo)iter.next();
      //存放子报表参数名和主报表参数对象的映射
      result.getParamToSubRpt().putAll(singeParamInfo.getParamToSubRpt());
      //存放子报表和对应到主报表区域组和其可选值引用关系的映射
      Enumeration subRptNames = singeParamInfo.getSubRptAvlGrp().keys();
      while(subRptNames.hasMoreElements()){
        String subRptName = (String)subRptNames.nextElement();
        Object temp = result.getSubRptAvlGrp().get(subRptName);
        // The first info that mentions a subreport supplies its available group, parmLAuto and
        // imported parameter value. Later infos do not replace them.
        if(temp == null){
          result.getSubRptAvlGrp().put(subRptName,singeParamInfo.getSubRptAvlGrp().get(subRptName));
          result.getSubRptParmLAuto().put(subRptName,singeParamInfo.getSubRptParmLAuto().get(subRptName));
          result.getSubRptImpParmVal().put(subRptName,singeParamInfo.getSubRptImpParmVal().get(subRptName));
        }
        else{
          Map currentMap = (Map)temp;
          Object[] keys = singeParamInfo.getSubRptAvlGrp().keySet().toArray(new Object[0]);
          for(int i = 0; i < keys.length; i++){
            if(!currentMap.containsKey(keys[i])){
              currentMap.put(keys[i],singeParamInfo.getSubRptAvlGrp().get(keys[i]));
            }
          }
        }
      }
      result.getSubRptParams().putAll(singeParamInfo.getSubRptParams());
      result.getSubRptReturnValues().addAll(singeParamInfo.getSubRptReturnValues());
      result.getSubRptLinkParams().addAll(singeParamInfo.getSubRptLinkParams());
    }
    return result;
  }
  
  Hashtable addMappingNames = new Hashtable();
  /**
   * Results are cached per mapping name, and nothing in this class clears the cache. The cached
   * list itself is returned.
   */
  public List getDirectlyUsedBlNames(String mappingName)
  {
    if (!addMappingNames.containsKey(mappingName)) 
    {
      Vector returnValue = new Vector();
      canSummary(rptReport.nameToObject(mappingName),returnValue);
      addMappingNames.put(mappingName,returnValue);
    }
    return (List)addMappingNames.get(mappingName);
  }
  /**
   * Skips null, empty and already present names, keeping the order of first occurrence.
   */
  private void canGetQueryForSelf(String s,List query) 
  {
    if (s!=null && !s.equals("") && !query.contains((String)s))
      query.add((String)s);
    return;
  }
  
  private void canSummary(JetObject obj,List list) 
  {
        //directly
        Hashtable table = obj.getProperties();
        Enumeration e = table.keys();
        while (e.hasMoreElements()) 
        {
            JetProperty p = (JetProperty)table.get(e.nextElement());
            // A property changed by BL contributes its upper-cased BL name. Otherwise, a
            // BL-columnable property contributes its string form.
            if (p.isChangeByBL())
              canGetQueryForSelf( p.getChangeByBLName().toUpperCase() ,list);
            else if (p instanceof JetBLColumnable)
              canGetQueryForSelf(p.toString(),list);
        }
        //chart
        if (obj instanceof JetRptChartPlatform) {
          JetRptChartPlatform chartPlatform = (JetRptChartPlatform) obj;
          chartPlatform.isBVData.get();
          ChartDefinition chartDefinition = chartPlatform.getChartDefinition();
          String series = chartDefinition.getSeries();
          String catrgory = chartDefinition.getCategory();
          String[] fieldNames = chartDefinition.getIndexedFieldNames();
          canGetQueryForSelf(series,list);
          canGetQueryForSelf(catrgory,list);
          for ( String s:fieldNames )
            canGetQueryForSelf(s,list);
          canGetQueryForSelf(chartDefinition.getMotionField(),list);
        }
        
        // Only plain child objects are descended into, so the names used inside the excluded
        // section and container types are not added to this list.
        if (obj instanceof JetContainable)
          for (Object child: ((JetContainable) obj).getChildren()) {
            ObjectLogicFactory.getDataContainerLogic();
            if ((child instanceof JetRptSectionObject)
                       || (child instanceof JetRptNewTable)
                       || (child instanceof JetRptChartPlatform)
                       || (child instanceof JetRptTabular)
                       || (child instanceof JetRptReportBody)
                       || (child instanceof JetRptCTCrossTab)
                       || (child instanceof JetRptMap)
                       || (child instanceof JetRptMultiValueContainer)) 
            {
              // nested sections and data containers are not descended into
            } else {
              if (!(child instanceof JetObject))
                continue;
              canSummary((JetObject)child,list);
            }
          }
  }

  private boolean categoryGroupInfo(MeasureInfo measure,
                                    JetUUniverse universe,
                                    ContainerInfo containerInfo) {
    // The mapping name is upper-cased before the lookup. Only a JetUFormula whose new instance
    // references a summary returns true.
    Object obj = getResourceEntity(containerInfo,measure.
                  getRefMappingName().toUpperCase(),false);
    if(obj instanceof JetUFormula && ReportTools.isSummaryRefernced(
              ((JetUFormula)obj).createNewJetRptFmlInstance(),universe,
              containerInfo.dataSourceName,containerInfo.uQueryName)){
      return true;
    }
    return false;
  }

  private String checkDataContainer(JetObject container,String blName,JetUFormula formula,ContainerInfo containerInfo,boolean contailerFilterFlag,String rptPath) throws UserException{

    //原表达式中有引用可以被递推的公式时的情况
    Vector formulaVcs = cacheValue(blName, containerInfo,contailerFilterFlag);
    
    // This path is taken only when the formula does not use dynamic summary itself, but some
    // formula it references does, directly or through others. The indexes follow cacheValue's
    // order: not-U, U, dynamic summary.
    if (formulaVcs != null) {
      Vector useNotUValueFormulas = (Vector) formulaVcs.get(0);
      Vector useUValueFormulas = (Vector) formulaVcs.get(1);
      Vector useDynamicSummaryUValueFormulas = (Vector) formulaVcs.get(2);


      String result;
      result = blMainColumn(container,blName, containerInfo,
          contailerFilterFlag, rptPath, true);
      containerInfo.addRefDymSumFormulaRuntimeColumnName(result);


      // Formulas without references get columns built with false, and those columns are not
      // registered.
      for (int i = 0; i < useNotUValueFormulas.size(); i++) {
        JetUFormula tempFormula = (JetUFormula) useNotUValueFormulas.
            get(i);
        blMainColumn(container,tempFormula.name.get().toUpperCase(), containerInfo,
                                                 contailerFilterFlag, rptPath,    
                                                 false);
      }
      // U-value formulas are built with true and registered, in dependency-first order.
      for (int i = 0; i < useUValueFormulas.size(); i++) {
        JetUFormula tempFormula = (JetUFormula) useUValueFormulas.
            get(i);
        String rCN = blMainColumn(container, tempFormula.name.get().
                                   toUpperCase(), containerInfo,
                                   contailerFilterFlag, rptPath,
                                   true);
        containerInfo.addRefDymSumFormulaRuntimeColumnName(rCN);
      }
      // Dynamic-summary formulas are built with false but are still registered.
      for (int i = 0; i < useDynamicSummaryUValueFormulas.size(); i++) {
        JetUFormula tempFormula = (JetUFormula) useDynamicSummaryUValueFormulas.
            get(i);
        String rCN = blMainColumn(container, tempFormula.name.get().
                                   toUpperCase(), containerInfo,
                                   contailerFilterFlag, rptPath,
                                   false);
        containerInfo.addRefDymSumFormulaRuntimeColumnName(rCN);
      }
      return result;
    }

    //原表达式中有引用需要动态汇总的公式情况
    int flag = 0;
    Vector refFormulas = formula.getFormulaInfo().refFormula;

    Vector refMeasures = formula.getFormulaInfo().refMeasure;

    for (int i = 0; i < refFormulas.size(); i++) {
      String mappingName = (String) refFormulas.get(i);
      Scope scope = getScope(rptReport, universe, containerInfo);
      JetRptFlyFormula tempFormula = (JetRptFlyFormula) scope.
          getOnTheFlyFormulaByMappingName(mappingName);
      // The cast above already fails on a non-null result of another type, so this check only
      // skips mapping names the scope does not resolve.
      if(tempFormula instanceof JetRptFlyFormula){
        String rCN = bParallel(tempFormula,
        						container,
                                tempFormula.getBLQualifyName(),
                                containerInfo,
                                true,
                                rptPath);
        // Any nested column name containing "#_#" makes the main column take the true path and get
        // registered through addRefDymSumFormulaRuntimeColumnName.
        if(flag == 0 && rCN.indexOf("#_#") != -1 ){
          flag = 1;
        }
      }
    }

    for (int i = 0; i < refMeasures.size(); i++) {
      String refMeasureName = (String) refMeasures.get(i);
      Object obj = getResourceEntity(containerInfo,refMeasureName,true);
      if (obj instanceof BLNode) {
        BLNode measure = (BLNode)obj;
        // measure element
        if (measure.getElementType() == 5) {
          String rCN = blColumnName( (MeasureInfo) measure,
              container,
              refMeasureName,
              containerInfo,
              rptPath);
          // Each referenced measure column is registered and forces the main column onto the true
          // path.
          containerInfo.addRefDymSumFormulaRuntimeColumnName(rCN);
          if(flag == 0) flag = 1;
        }
      }
    }
    String result = null;
    // The main column is built with true and registered only if some nested formula or measure set
    // flag. Otherwise it is built with false and left unregistered.
    if(flag != 0){
      result = blMainColumn(container,blName,containerInfo,contailerFilterFlag,rptPath,true);
      containerInfo.addRefDymSumFormulaRuntimeColumnName(result);
    }
    else
      result = blMainColumn(container,blName,containerInfo,contailerFilterFlag,rptPath,false);
    return result;
  }

}
