package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.EngSInfo;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.cs.jacl.SecurityData;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.RecordLocation;
import jet.exception.InvalidParameterException;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.report.JetRptArea;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptSystemVariable;
import jet.report.JetRptTextBox;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.util.ParameterSortor;
import jet.rptservice.util.ReportTools;
import jet.udos.JHyperLinkTmpl;
import jet.universe.JetUDBField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.dsdriver.UDSDriverManager;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.util.TreeIterater;

/**
 * Engine-side initializer for one report. It fills report parameters from incoming values, lists
 * the universe fields that can be grouped or summarized, checks that mapped fields still exist in
 * their queries, and decides whether a data container can merge its data into its parent.
 */
public class JEngineInitializer implements EngineInitializer, RecordLocation {
  protected JetRptReport rptReport;
  protected ReportViewCenter rptViewCenter;
  protected String rptPath;

  protected JetUUniverse universe;

  protected String driverUrl = null;
  protected String whereName = null;
  protected String whereString = null;

  private JetRptSystemVariable systemVariable = new JetRptSystemVariable();
  private Hashtable funTypeMap = new Hashtable();

  private Connection connection = null;
  private ResultSet userResultSet = null;
  private EngSInfo browserInfo = null;
  private boolean fetchSupportInfo = false;
  protected JRExternalQueryRunner jreqRunner = null;
  protected java.util.Hashtable paramDescs = null;

  public int id;
  protected long estart;
  static SecurityData securityData;

  boolean sublinkFilter = false;

  Hashtable cachedBLNodes = new Hashtable();

  private java.util.Hashtable addDataContainerNode = new java.util.Hashtable();

  /**
   * When the report has no parameters this does nothing, and paramDescs keeps its old value.
   * Otherwise each report parameter with a same-named incoming descriptor gets that descriptor's
   * value, converted to display text for loc.
   */
  @Override
  public void initParamsWithDesc(Hashtable paramDescs, Locale loc) throws InvalidParameterException {
    Hashtable paramsBuff = getParameters();
    if (!paramsBuff.isEmpty()) {
      // This is a shallow copy. Removing matched names from it leaves the report's parameter table
      // intact, and whatever remains at the end is the set of parameters nobody supplied.
      Hashtable paramLeft = (Hashtable) paramsBuff.clone();
      if (paramDescs != null) {
        String[] parameterNames = (String[]) paramLeft.keySet().toArray(new String[0]);
        // Names are handled in the order the sortor returns, not in hash order. The two overloads
        // below use plain hash order.
        ParameterSortor pSortor = new ParameterSortor(parameterNames, paramLeft);
        String[] sortedNames = pSortor.sort();
        for (int i = 0; i < sortedNames.length; i++) {
          String name = sortedNames[i];
          ParamDesc desc = (ParamDesc) paramDescs.get(name);
          if (desc != null) {
            paramLeft.remove(name);
            // param is the report's own parameter and desc is the incoming one. A multi-value
            // descriptor must hold an fArray, or the cast fails.
            ParamDesc param = (ParamDesc) paramsBuff.get(name);
            if (desc.isMultipleValue())
              param.setValue(desc.getMultiDisplayValue((fArray) desc.getValue(), loc), loc);
            else
              param.setValue(desc.getDisplayValue(desc.getValue(), loc), loc);
          }
        }
        // Replaced only when a non-null map was passed in.
        this.paramDescs = paramDescs;
      }

      if (JRLog.isTrace(5)) {
        String reportName = this.name();
        JRLog.trace(5, reportName + " (for link report) initParamsWithDesc finish. paramsBuff = " + paramsBuff +
            ", the input params is: " + paramDescs);
      }
      // Unmatched parameters are logged, not thrown, so the report still runs with their existing
      // values.
      if (paramLeft.size() != 0 && JRLog.isError(2)) {
        JRLog.error(2, JResource.getMessage("ENG_LOSEPARAM") + ", left param is : " + paramLeft + ", on " + this.name());
      }
    }
  }

  /**
   * Same matching as initParamsWithDesc, but each DbValue is set directly, with no display-text
   * conversion.
   */
  public void initParamsWithValues(Hashtable hashDbVals, Locale loc) throws InvalidParameterException {
    Hashtable paramsBuff = getParameters();
    if (!paramsBuff.isEmpty()) {
      Hashtable paramLeft = (Hashtable) paramsBuff.clone();
      if (hashDbVals != null) {
        Object key = null;
        ParamDesc desc = null;
        DbValue dbVal = null;
        for (Enumeration eNumber = paramLeft.keys(); eNumber.hasMoreElements(); ) {
          key = eNumber.nextElement();
          dbVal = (DbValue) hashDbVals.get(key);
          if (dbVal != null) {
            paramLeft.remove(key);
            desc = (ParamDesc) paramsBuff.get(key);
            desc.setValue(dbVal, loc);
          }
        }
        // After this call paramDescs maps names to DbValue objects rather than ParamDesc, so
        // readers must not assume one value type.
        this.paramDescs = hashDbVals;
      }

      if (JRLog.isTrace(5)) {
        String reportName = this.name();
        JRLog.trace(5, reportName + " (for link report) initParamsWithValues finish. paramsBuff = " + paramsBuff +
            ", the input params is: " + hashDbVals);
      }
      if (paramLeft.size() != 0 && JRLog.isError(2)) {
        JRLog.error(2, JResource.getMessage("ENG_LOSEPARAM") + ", left param is : " + paramLeft + ", on " + this.name());
      }
    }
  }


  public void initParamsWithDesc(Hashtable paramDescs, Locale loc, String strEncoding) throws InvalidParameterException {
    Hashtable paramsBuff = getParameters();
    if (!paramsBuff.isEmpty()) {
      Hashtable paramLeft = (Hashtable) paramsBuff.clone();
      if (paramDescs != null) {
        Object key = null;
        ParamDesc desc = null;
        ParamDesc param = null;
        for (Enumeration eNumber = paramLeft.keys(); eNumber.hasMoreElements(); ) {
          key = eNumber.nextElement();
          desc = (ParamDesc) paramDescs.get(key);
          if (desc != null) {
            paramLeft.remove(key);
            param = (ParamDesc) paramsBuff.get(key);
            // The encoding is set on the report's parameter before its value is assigned.
            param.setEncoding(strEncoding);
            if (desc.isMultipleValue())
              param.setValue(desc.getMultiDisplayValue((fArray) desc.getValue(), loc), loc);
            else
              param.setValue(desc.getDisplayValue(desc.getValue(), loc), loc);
          }
        }
        this.paramDescs = paramDescs;
      }

      if (JRLog.isTrace(5)) {
        String reportName = this.name();
        JRLog.trace(5, reportName + " (for link report) initParamsWithDesc with encoding finish. paramsBuff = " + paramsBuff +
            ", the input params is: " + paramDescs + ", encoding = " + strEncoding);
      }
      if (paramLeft.size() != 0 && JRLog.isError(2)) {
        JRLog.error(2, JResource.getMessage("ENG_LOSEPARAM") + ", left param is : " + paramLeft + ", on " + this.name());
      }
    }
  }

  @Override
  public Vector getDrivers(String ddsName) {
    return UDSDriverManager.getDriverStringsByScheme(ddsName);
  }

  @Override
  public void initDriver(String ddsName) {
    this.driverUrl = ddsName;
  }

  /**
   * get all group fields which can be summaried in universe
   *
   * @return Vector
   */
  @Override
  public Vector getAvlGroupFields() {
    return getAvlGroupFields(false);
  }

  public Vector getAvlBooleanFields() {
    return getAvlGroupFields(true);
  }

  /**
   * get all group fields which can be summaried in universe
   *
   * @param isBoolean
   * @return Vector
   */
  public Vector getAvlGroupFields(boolean isBoolean) {
    Vector rst = new Vector();

    if (rptViewCenter != null) {
      String[] nodeNames = getAllDataContainerNodes();

      for (int i = 0; i < nodeNames.length; i++) {
        // Nodes without container info are skipped.
        ContainerInfo containerInfo = (ContainerInfo) rptViewCenter.getContainerInfo(nodeNames[i]);
        if (containerInfo != null) {
          getAvlGroupFields(isBoolean, rst, containerInfo.dataSourceName, containerInfo.uQueryName, containerInfo.mappingFlds);
        }
      }
    }
    return rst;
  }

  /**
   * get all group fields which can be summaried in universe
   *
   * @param isBoolean
   * @return Vector
   */
  public Vector getAvlGroupFields(boolean isBoolean, String container) {
    Vector rst = new Vector();

    if (rptViewCenter != null && rptReport != null) {
      // The cast assumes the report body is a JetRptDataContainer; any other body throws
      // ClassCastException.
      JetRptDataContainer dataContainer = (JetRptDataContainer) rptReport.getRptBody();
      ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dataContainer.getInstName());
      if (containerInfo != null) {
        getAvlGroupFields(isBoolean, rst, containerInfo.dataSourceName, containerInfo.uQueryName, containerInfo.mappingFlds);
      }
    }
    return rst;
  }

  /**
   * Appends to rst with no de-duplication, so a field visible to two containers is added once per
   * container. universe must be non-null.
   */
  private void getAvlGroupFields(boolean isBoolean, Vector rst, String dataSourceName, String uQueryName, Vector mappingFields) {
    Vector v = universe.getAvailableResourceEntitys(dataSourceName, uQueryName);
    int size = v.size();

    for (int j = 0; j < size; j++) {
      JetUResourceEntity fld = (JetUResourceEntity) v.elementAt(j);

      // In boolean mode only BIT columns pass, and only if their upper-cased name is among
      // mappingFields. mappingFields must therefore hold upper-case names, while rst gets the name
      // in its original case.
      if (isBoolean) {
        if (fld.getColDesc().getSqlType() == Types.BIT) {
          String fieldName = fld.getResourceName().toUpperCase();
          if (!mappingFields.contains(fieldName)) continue;

        } else
          continue;
      }
      // Only DB fields, query formula fields and summarizable formulas are kept. Other entity
      // kinds are dropped.
      if (fld instanceof JetUDBField) {
        rst.addElement(fld.getResourceName());

      } else if (fld instanceof JetUFmlQueryField) {
        rst.addElement(fld.getResourceName());

      } else if ((fld instanceof JetUFormula) && ((JetUFormula) fld).canSummary()) {
        rst.addElement(fld.getResourceName());
      }
    }
  }

  @Override
  public void setWherePortionName(String str) {
    this.whereName = str;
  }

  @Override
  public void setWherePortionString(String str) {
    this.whereString = str;
  }

  public void setConnection(String ddsName, String username, String password, String ETPSCode) {
  }

  public void setUserResultSet(ResultSet p_data) {
    this.userResultSet = p_data;
  }


  public void setFetchSupportInfo(boolean isSupport) {
    this.fetchSupportInfo = isSupport;
  }

  public boolean getFetchSupportInfo() {
    return this.fetchSupportInfo;
  }

  public void setConnection(Connection conn) {
    this.connection = conn;
  }

  public Connection getConnection() {
    return this.connection;
  }

  private void reportValidationCheck(ContainerInfo containerInfo) throws JRScheduleException {
    String dataSourceName = containerInfo.dataSourceName;
    String uQueryName = containerInfo.uQueryName;
    JetRptDataContainer dataContainer = containerInfo.container;

    if (JRLog.isTrace(5)) {
      String reportName = this.name();
      JRLog.trace(5, reportName + " JEngineInitializer.reportValidationCheck for" + EngineTools.printContainerInfor(dataContainer) + "begin...");
    }

    try {
      // Base and additional mapping names go through the same filter, so formulas, parameters and
      // summaries never reach the query check.
      Vector mappingNames = filterMappingNames(containerInfo.mappingFlds, containerInfo.htDynamicSummary, containerInfo.pNameInParamLink, getHtJetRptFlyFormulaCollection(containerInfo), containerInfo.rptUFmls, containerInfo.getRefDynamicSummaryFormula());
      Vector additionalMappingNames = filterMappingNames(containerInfo.additionalMappingFlds, containerInfo.htDynamicSummary, containerInfo.pNameInParamLink, getHtJetRptFlyFormulaCollection(containerInfo), containerInfo.rptUFmls, containerInfo.getRefDynamicSummaryFormula());

      // A container whose names all filter away needs no data set and skips validation.
      if (mappingNames.size() != 0 || additionalMappingNames.size() != 0) {
        JetRptDataSet dataSet = (JetRptDataSet) ReportTools.getDataSet(dataContainer);
        if (dataSet == null)
          throw new JRScheduleException(225018,
              new String[]{dataContainer.getInstName(), "basedMappingNames: " + mappingNames.toString() + "; additionalMappingNames: " + containerInfo.additionalMappingFlds.toString()},
              null);
        checkMappingFieldsValid(dataSourceName, uQueryName, mappingNames);
        checkMappingFieldsValid(dataSourceName, uQueryName, additionalMappingNames);
      }
    }
    catch (CannotFindQuery e) {
      throw new JRScheduleException(225003, new String[]{dataContainer.getInstName()}, e);
    } catch (InvalidEntityException e) {
      throw new JRScheduleException(225003, new String[]{dataContainer.getInstName()}, e);
    }
    if (JRLog.isTrace(5)) {
      String reportName = this.name();
      JRLog.trace(5, reportName + " JEngineInitializer.reportValidationCheck for" + EngineTools.printContainerInfor(dataContainer) + "end.");
    }
  }

  private void checkMappingFieldsValid(String dataSourceName, String uQueryName, Vector mappingNames) throws CannotFindQuery, InvalidEntityException {
    // A null query name means there is nothing to validate, and the method returns quietly.
    if (uQueryName == null || uQueryName.equals("")) {
      if (uQueryName == "")
        throw new CannotFindQuery("");
      else
        return;
    }
    //================================================
    //Check to see if the mapping fields still valid.
    //================================================
    if (mappingNames == null || mappingNames.size() <= 0)
      return;
    Vector mappingFieldNames = mappingNames;
    // With a data source name the check is scoped to that source; without one only the query name
    // is used.
    if (dataSourceName != null)
      universe.checkIfMappingFldsValidToQuery(dataSourceName, uQueryName, mappingFieldNames);
    else
      universe.checkIfMappingFldsValidToQuery(uQueryName, mappingFieldNames);
  }

  /**
   * Turns raw mapping names into real query column names. Steps run in this order, each seeing the
   * name the previous step left: dynamic-summary formulas, dynamic summaries, link parameters, fly
   * formulas, report formulas, then de-duplication. baseNames must be non-null.
   */
  private Vector filterMappingNames(Vector baseNames, Hashtable dynamicSummary, Vector pNameInParamLink, Hashtable flyFormulas, Hashtable rptUFormulas, Hashtable htDynamicSummaryFormula) {

    Vector rptMappingNames = new Vector();
    for (int i = 0; i < baseNames.size(); i++) {
      String tempName = (String) baseNames.elementAt(i);
      //filter the ufml field
      if (htDynamicSummaryFormula != null) {
        // A marker at index 0 is not treated as a suffix. For "SALES#_#1" with no formula entry
        // the name becomes "SALES"; with an entry it becomes the formula's upper-cased resource
        // name.
        int idx = tempName.indexOf("#_#");
        if (idx > 0) {
          JetUFormula fml = (JetUFormula) htDynamicSummaryFormula.get(tempName);
          if (fml != null)
            tempName = fml.getResourceName().toUpperCase();
          else
            tempName = tempName.substring(0, idx);
        }
      }
      //filter the DynamicSummary field
      if (dynamicSummary != null) {
        int idx = tempName.indexOf("@_@");
        // The lookup uses the name as rewritten above. BLNode entries are dropped entirely; other
        // entries keep only the part before "@_@".
        if (idx > 0 && dynamicSummary.containsKey(tempName)) {
          Object entry = dynamicSummary.get(tempName);
          if (entry instanceof BLNode)
            continue;
          else
            tempName = tempName.substring(0, idx);
        }
      }
      // filter parameter
      if (pNameInParamLink != null && pNameInParamLink.contains(tempName)) {
        continue;
      }
      // filter the fly formula
      if (flyFormulas != null && tempName != null && flyFormulas.containsKey(tempName))
        continue;
      // filter the UFormula
      if (rptUFormulas != null && tempName != null) {
        // A report formula key matches when it equals the name or when its part before "#_#" does.
        // For example, key "AMT#_#X" filters "AMT".
        boolean findit = false;
        Enumeration e = rptUFormulas.keys();
        while (e.hasMoreElements()) {
          String fieldName = (String) e.nextElement();
          if (fieldName.equals(tempName)) {
            findit = true;
            break;
          } else {
            int i2 = fieldName.indexOf("#_#");
            if (i2 != -1 && tempName.equals(fieldName.subSequence(0, i2))) {
              findit = true;
              break;
            }
          }
        }
        if (findit) // should filtered.
          continue;
      }
      // filter already existing mapping names.
      if (tempName != null && !rptMappingNames.contains(tempName))
        rptMappingNames.addElement(tempName);
    }

    return rptMappingNames;
  }

  // returns all mapping names referenced in the container
  protected Vector getDeniedFieldNames(JetRptDataContainer rptContainer) {
    Vector mappingFieldsAll = new Vector();
    TreeIterater ti = new TreeIterater(rptContainer, false);
    JetObject jtObj;
    String fieldName = null;
    while ((jtObj = (JetObject) ti.next()) != null) {

      if (jtObj instanceof JetRptParameterField) {
        JetRptParameterField rptPF = (JetRptParameterField) jtObj;
        fieldName = rptPF.param.get();
      } else if (jtObj instanceof JetRptDBField) {
        JetRptDBField rptDF = (JetRptDBField) jtObj;
        fieldName = rptDF.columnName.get();
      } else if (jtObj instanceof JetRptArea) {
        JetRptArea rptObjArea = (JetRptArea) jtObj;
        if (rptObjArea.name.isChangeByOther()) {
          fieldName = rptObjArea.name.getChangeByObjectName();
          ReportTools.addMappingNames(mappingFieldsAll, fieldName);
        }
        if (rptObjArea.boundaryColor.isChangeByOther()) {
          fieldName = rptObjArea.boundaryColor.getChangeByObjectName();
          ReportTools.addMappingNames(mappingFieldsAll, fieldName);
        }

        if (rptObjArea.fillColor.isChangeByOther()) {
          fieldName = rptObjArea.fillColor.getChangeByObjectName();
          ReportTools.addMappingNames(mappingFieldsAll, fieldName);
        }
      }
      else if (jtObj instanceof JHyperLinkTmpl) {
        JHyperLinkTmpl rptGLink = (JHyperLinkTmpl) jtObj;
        if (rptGLink.displayValue.isChangeByOther()) {
          // A blank hyperlink display name leaves fieldName unset for this node.
          String tmpfldName = rptGLink.displayValue.getChangeByObjectName().toUpperCase().trim();
          if (tmpfldName.length() > 0)
            fieldName = tmpfldName;
        }

      } else if (jtObj instanceof JetRptGroupPanel) {
        JetRptGroupPanel rptGPanel = (JetRptGroupPanel) jtObj;
        fieldName = rptGPanel.groupBy.get().toUpperCase();
      }

      ReportTools.addMappingNames(mappingFieldsAll, fieldName);
      fieldName = null;
    }

    fieldName = null;
    if (rptContainer instanceof JetRptChartPlatform) {
      JetRptChartPlatform chartDoc = (JetRptChartPlatform) rptContainer;
      String[] mappingNames = chartDoc.getMappingNames();
      if (mappingNames != null) {
        for (int i = 0; i < mappingNames.length; i++) {
          ReportTools.addMappingNames(mappingFieldsAll, mappingNames[i].toUpperCase());
        }
      }
    } else if (rptContainer instanceof JetRptCTCrossTab) {
      JetRptCTCrossTab tabTable = (JetRptCTCrossTab) rptContainer;
      Vector v = tabTable.getChildren();
      for (int i = 0; i < v.size(); i++) {
        JetObject node = (JetObject) v.elementAt(i);
        if (node instanceof JetRptCTAggInfo) {
          JetRptCTAggInfo fmlField = (JetRptCTAggInfo) node;
          fieldName = fmlField.field.get();
        }
        ReportTools.addMappingNames(mappingFieldsAll, fieldName);
      }
    }
    return mappingFieldsAll;
  }

  public void setExternalQueryRunner(JRExternalQueryRunner jreqRunner) {
  }

  /**
   * Returns the external query runner.
   */
  public JRExternalQueryRunner getExternalQueryRunner() {
    return this.jreqRunner;
  }


  public String getSqlStatement() throws JRStopEngineException {

    return "";
  }


  public ParamDesc getParameter(String paramName) {
    Hashtable ht = getParameters();
    if (ht == null || paramName == null)
      return null;

    // Parameter keys are stored upper-case, so lookup ignores the caller's case. A null table or
    // null name yields null.
    return (ParamDesc) ht.get(paramName.toUpperCase());
  }

  public JetRptSystemVariable getSystemVariable() {
    return systemVariable;
  }

  public void setUserName(String userName) {
    this.systemVariable.setUserName(userName);
  }

  public String getUserName() {
    // Read from the report set engine, not from systemVariable, which is what setUserName writes.
    return getRptSetEngine().getUserName();
  }

  public Date getModifiedDate() {
    return getRptSetEngine().getModifyDate();
  }

  public Hashtable getSubRptParams() {
    return rptViewCenter.getSubRptParamInfo().getSubRptParams();
  }

  public List getSubRptLinkParams() {
    return rptViewCenter.getSubRptParamInfo().getSubRptLinkParams();
  }

  public List getSubRptReturnValues() {
    return rptViewCenter.getSubRptParamInfo().getSubRptReturnValues();
  }

  public Hashtable getSubRptAvlGrp() {
    return rptViewCenter.getSubRptParamInfo().getSubRptAvlGrp();
  }

  public Hashtable getParamToSubRpt() {
    return rptViewCenter.getSubRptParamInfo().getParamToSubRpt();
  }

  public Hashtable getSubRptImpParmVal() {
    return rptViewCenter.getSubRptParamInfo().getSubRptImpParmVal();
  }

  private Hashtable getSubRptAutoParams() {
    return rptViewCenter.getSubRptParamInfo().getSubRptParmLAuto();
  }

  public Vector getGroupParams() {
    return rptViewCenter.getGroupParams();
  }

  public void setStart(long start) {
    this.estart = start;
  }

  public void setID(int id) {
    this.id = id;
  }

  @Override
  public String toString() {
    // The id is appended to the identity string. With id 7 this gives
    // "jet.rptengine.JEngineInitializer@1b6d3586@7".
    return super.toString() + '@' + id;
  }

  public String getRptPath() {
    return this.getReportSetCenter().getRptSet().getPath();
  }

  public void setRptPath(String rptPath) {
    this.rptPath = rptPath;
  }


  public boolean canGetQueryForSelf(JetRptDataContainer dc) {
    int flag = 0;

    return rptViewCenter.containDataContainer(dc.getInstName());
  }

  /**
   * A null container returns false. Only bound data containers, tabular cells and text boxes are
   * tested; every other type returns false.
   */
  boolean isNotMergeable(JetRptDataContainer dataContainer, boolean checkPart, boolean iniSection) {
    if (dataContainer == null)
      return false;

    boolean bReturn = false;
    boolean bIsBusDC = ObjectLogicFactory.getDataContainerLogic().isBindDataContainer(dataContainer);

    if (bIsBusDC || dataContainer instanceof JetRptTabularCell || dataContainer instanceof JetRptTextBox) {
      bReturn = !canMergeInfoIntoParent(dataContainer, checkPart, iniSection);
    }
    return bReturn;
  }

  /**
   * Nothing merges unless the container really inherits its data. Paragraphs, tabulars, cells and
   * text boxes then merge unconditionally.
   */
  private boolean canMergeInfoIntoParent(JetRptDataContainer dc, boolean checkPart, boolean iniSection) {

    // Timing is taken only when level-5 tracing is on.
    long exeStartTime = 0;
    long exeEndTime = 0;

    if (JRLog.isTrace(5)) {
      exeStartTime = System.currentTimeMillis();
    }

    boolean bReturn = false;
    boolean parDataCont = (dc instanceof JetRptParagraph);
    boolean tableCont = (dc instanceof JetRptTabular);
    boolean gridCont = (dc instanceof JetRptCTCrossTab);
    boolean chartCont = (dc instanceof JetRptChartPlatform);
    boolean refTableCont = (dc instanceof JetRptTabularCell || dc instanceof JetRptTextBox);
    boolean MAP_Cont = (dc instanceof JetRptMap);

    boolean other_Container = (dc instanceof JetRptMultiValueContainer);

    if (ReportTools.isRealDataInherit(dc)) {
      if (parDataCont || tableCont || refTableCont) {
        bReturn = true; //mergeable

      } else if (gridCont || MAP_Cont || other_Container) {
        // Crosstabs, maps and multi-value containers need a shareable template and no filter or
        // action filter. Maps must also pass canMergeMap.
        if (!canBeSharedInTempl(dc) || hasFilterInfo(dc) || hasActionFilterInfo(dc, checkPart))
          bReturn = false;
        else {
          if (MAP_Cont)
            if (canMergeMap((JetRptMap) dc)) {
              bReturn = true;
            } else {
              bReturn = false;
            }
          else
            bReturn = true;
        }

      } else if (chartCont) {
        JetRptChartPlatform chart = (JetRptChartPlatform) dc;
        Vector vIExpressionFields = new Vector();
        // canMergeChart fills vIExpressionFields. When the chart cannot merge and this is not the
        // initial section, those fields are recorded by instance name in addDataContainerNode.
        if (!canMergeChart(chart, vIExpressionFields)) {
          if (vIExpressionFields.size() > 0 && !iniSection) {
            addDataContainerNode.put(chart.getInstName(), vIExpressionFields);
          }
          bReturn = false;
        } else if (!chart.getDefinition().isMotionChart() && canBeSharedInTempl(dc) && !hasFilterInfo(dc) && !hasActionFilterInfo(dc, checkPart)) {
          bReturn = true;
        } else {
          if (vIExpressionFields.size() > 0 && !iniSection) {
            addDataContainerNode.put(chart.getInstName(), vIExpressionFields);
          }
          bReturn = false;
        }
      } else {
        bReturn = false;
      }
    }
    if (JRLog.isTrace(5)) {
      exeEndTime = System.currentTimeMillis();
      String reportName = this.name();
      JRLog.trace(5, reportName +
          " JEngineInitializer.canMergeInfoIntoParent is " + bReturn + ", ( " +
          EngineTools.printContainerInfor(dc)
          + ", bAction = " + checkPart + ", bCheck = " + iniSection + " ), " +
          " [ELAPSED]: " + new Long(exeEndTime - exeStartTime).toString() + " ms");
    }
    return bReturn;
  }


}
