package jet.rptengine;

import com.mirevo.util.JRLog;
import java.io.IOException;
import java.security.acl.NotOwnerException;
import java.text.ParseException;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.acl.ACLException;
import jet.acl.JetAcl;
import jet.acl.PermissionManager;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.cs.jacl.SecurityData;
import jet.datastream.RecordLocation;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.UserException;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportBody;
import jet.report.JetRptSort;
import jet.report.JetRptSortContainer;
import jet.report.conditionalFormatting.ConditionalFormattingManager;
import jet.report.lc.JetRptConfig;
import jet.reportset.JSecurityEntryException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.rptservice.util.ReportTools;
import jet.server.api.SecurityContext;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.StringTools;

/**
 * Builds the per-container runtime info for one report run and stores it in the report view
 * center. Each walk step first checks the stop flag and throws JRStopEngineException once a stop
 * is seen.
 */
public class JEngineInitializer implements EngineInitializer, RecordLocation
{
  protected JetRptReport rptReport;
  protected ReportViewCenter rptViewCenter;
  protected Vector vecSubReports = new Vector();
  protected JetUUniverse universe;
  protected String uQueryName, dataSourceName;
  // data source names whose Java formulas are already loaded
  private Vector DATASET_UNKNOWN = new Vector();
  // runtime formula class info per data source name
  private Hashtable FunTypeMap = new Hashtable();
  public Hashtable paramInSubSec = new Hashtable();
  static SecurityData  TYPE_CONTAINER_FILTER_IEXPRESSION;
  public SecurityContext secCxt = null;
  protected Hashtable linkMainColNameMap = new Hashtable(), linkSubColNameMap = new Hashtable();
  protected Hashtable htLinkObjectLinkInfos = new Hashtable();
  /**
   * Volatile so a stop flag written by another thread is seen by the running initialization
   * without locking.
   */
  protected volatile boolean isStopping = false;

  Hashtable cachedBLNodes = new Hashtable();

  Hashtable chartSummaryInfo = new Hashtable();


  private Hashtable addDataContainerNode = new Hashtable();
  private final String addEnhanceMeasure = "[FilterControl]";

  /**
   * Registers the given container, then the report configuration. The configuration is always
   * attached under the report body, whatever parent was passed in.
   */
  void addMappingNamesForReport(JetRptDataContainer parent, JetRptDataContainer container, boolean isChartCellContainer) throws JRScheduleException, JRStopEngineException
  {
    ContainerInfo info;

    addMappingNames(parent, null, container, isChartCellContainer);
    JetRptConfig cfg = this.rptReport.getConfiguration();
    if (cfg != null) {
      // Must run after the first call, which stores the body's ContainerInfo when the body is the
      // container passed in.
      info = this.rptViewCenter.getContainerInfo(this.rptReport.getRptBody().getInstName());
      addMappingNames(this.rptReport.getRptBody(), info, cfg, isChartCellContainer);
    }
    return;
  }

  Hashtable addMappingNames = new Hashtable();

  /**
   * Creates the view-center node and ContainerInfo for one container. Formula classes are loaded
   * at most once per data source, and the fly formula class once per query and BL name.
   */
  private void addMappingNames(JetRptDataContainer parent, ContainerInfo parentInfo, JetRptDataContainer container, boolean isChartCellContainer)
    throws JRScheduleException, JRStopEngineException
  {
    long begin = 0L;

    if (JRLog.isTrace(5)) {
      begin = System.currentTimeMillis();
      String tName = name();
      JRLog.trace(5, 5225004, new Object[] { tName, EngineTools.printContainerInfor(container), EngineTools.printContainerInfor(parent) });
    }

    if (isStopping()) {
      if (JRLog.isTrace(5)) {
        JRLog.trace(5, name() + " STOP In JEngineInitializer.parseContainer for" + EngineTools.printContainerInfor(container) + ".");
      }

      throw new JRStopEngineException(225026, new String[] { "engine is stopped when parseContainer for" + EngineTools.printContainerInfor(container) + "." }, null);
    }

    JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(container);

    // Drops any node left under this instance name so the new node replaces it instead of sitting
    // beside it.
    if ((this.rptViewCenter.containDataContainer(container.getInstName()))) {
      this.rptViewCenter.removeDataContainer(container.getInstName());
    }
    DataContainerNode node = this.rptViewCenter.addDataContainerNode(parent == null ? null : parent.getInstName(), container.getInstName());
    node.setDataSet(ds);
    ContainerInfo dci = new ContainerInfo(container);

    if (JRLog.isTrace(5)) {
      String tName = name();
      JRLog.trace(5, tName + " JEngineInitializer.parseContainer: setContainerInfo into rptViewCenter... for" + EngineTools.printContainerInfor(container));
    }

    this.rptViewCenter.setContainerInfo(container.getInstName(), dci);

    if (ds != null) {
      dci.dataSourceName = ds.getDataSourceName();
      dci.uQueryName = ds.getQueryName();
      dci.blName = ds.getBlName();
      if (dci.dataSourceName != null) {
        // Guards loadJavaFormula so each data source is loaded once per run. addMdimIndex empties
        // the list before and after the walk.
        if (!this.DATASET_UNKNOWN.contains(dci.dataSourceName)) {
          loadJavaFormula(dci.dataSourceName);
          this.DATASET_UNKNOWN.addElement(dci.dataSourceName);
        }
        RptRuntimeDataSourceInfo fInfo = (RptRuntimeDataSourceInfo)this.FunTypeMap.get(dci.dataSourceName);
        if (fInfo == null) {
          fInfo = new RptRuntimeDataSourceInfo(dci.dataSourceName);
          this.FunTypeMap.put(dci.dataSourceName, fInfo);
        }
        // The fly formula class is cached per query and BL-name pair within a data source. The CF
        // class below is cached once per data source.
        if (fInfo.getFlyJavaFormulaClass(dci.uQueryName, dci.blName) == null) {
          Class clazz = loadOnTheFlyJavaFormulaClass(getScope(this.rptReport, this.universe, dci));
          fInfo.setFlyJavaFormulaClass(dci.uQueryName, dci.blName, clazz);
        }
        if (fInfo.getCFJavaFormulaClass() == null) {
          Class clazz = loadRptFormulaClass(dci.dataSourceName);
          fInfo.setCFJavaFormulaClass(clazz);
        }
      }
      dci.setDataSetType(ds.getMappingListSrc());
      dci.setDataResourceType(ds.getDataResourceType());
    } else {
      // Without a data set, the source, query and BL names are left unset.
      dci.setDataSetType(ContainerInfo.DATASET_UNKNOWN);
    }

    dci.parentContainer = parent;

    // Only the report body's source and query become the initializer-wide defaults.
    if ((container instanceof JetRptReportBody))
    {
      this.dataSourceName = dci.dataSourceName;
      this.uQueryName = dci.uQueryName;
    }

    addEnhanceMeasure(parent, parentInfo, container, dci, container, isChartCellContainer);

    addParamFormInstName(dci);

    // Subreport names move to the node and are cleared from the info, so the node alone holds
    // them. For example, a Vector ["a","b"] becomes {"a","b"}, and null stays null.
    Vector vecSubRptInstName = dci.getSubRptInstNames();
    node.setSubRptInstNames(vecSubRptInstName == null ? null : (String[])vecSubRptInstName.toArray(new String[0]));
    dci.setSubRptInstNames(null);

    if (JRLog.isTrace(5)) {
      long end = System.currentTimeMillis();
      String tName = name();
      JRLog.trace(5, 5225016, new Object[] { tName, EngineTools.printContainerInfor(container), new Long(end - begin).toString() });
      dci.printInfo();
    }
  }

  /**
   * Resets all per-run state, compiles conditional-format formulas, walks the containers from the
   * report body, then runs parameter pre-initialization. It throws 225014 when no report is set.
   */
  private void addMdimIndex(boolean isChartCellContainer) throws JRScheduleException, JRStopEngineException {
    long begin = 0L;
    if (JRLog.isTrace(5)) {
      begin = System.currentTimeMillis();
    }

    if (this.rptReport == null) {
      throw new JRScheduleException(225014);
    }

    // Clearing before the walk keeps entries from an earlier run from skipping formula loading or
    // leaving stale nodes and link maps.
    this.DATASET_UNKNOWN.clear();
    this.FunTypeMap.clear();

    this.rptViewCenter.clear();
    this.paramInSubSec.clear();

    this.vecSubReports.clear();
    this.addDataContainerNode.clear();

    this.chartSummaryInfo.clear();
    this.cachedBLNodes.clear();
    this.linkMainColNameMap.clear();
    this.linkSubColNameMap.clear();
    this.htLinkObjectLinkInfos.clear();

    try
    {
      long beginCompileTime = 0L;
      if (JRLog.isTrace(5)) {
        beginCompileTime = System.currentTimeMillis();
      }
      ConditionalFormattingManager mgr = this.rptReport.getConditionalFormattingManager();
      mgr.compileCfFormula();

      // Compile errors are only logged, and the run goes on.
      if (mgr.hasErrorDuringCompile())
      {
        Vector vec = mgr.getCompileError();
        for (int i = 0; i < vec.size(); i++)
        {
          if (JRLog.isError(2)) {
            JRLog.error(2, (FormulaSyntaxErrorException)vec.get(i));
          }
        }
      }

      if (JRLog.isTrace(5))
      {
        long endCompileTime = System.currentTimeMillis();
        String tName = name();
        JRLog.trace(5, tName + ", Compile Conditional Format Formula. [ELAPSED]: " + new Long(endCompileTime - beginCompileTime).toString() + " ms");
      }
    } catch (IOException e) {
      throw new JRScheduleException(e);
    }

    addMappingNamesForReport(null, this.rptReport.getRptBody(), isChartCellContainer);

    // The stop check sits between the container walk and parameter initialization.
    if (isStopping()) {
      if (JRLog.isTrace(5)) {
        JRLog.trace(5, name() + " STOP In JEngineInitializer.prepareMappingFlds.");
      }
      throw new JRStopEngineException(225026, new String[] { "engine is stopped when prepareMappingFlds." }, null);
    }

    initParamWherePreinit();

    this.DATASET_UNKNOWN.clear();
    if (JRLog.isTrace(5)) {
      long end = System.currentTimeMillis();
      String tName = name();
      JRLog.trace(5, 5225003, new Object[] { tName, new Long(end - begin).toString() });
      String[] dataContainerNodes = getAllDataContainerNodes();
      JRLog.trace(5, 5225015, new Object[] { tName, ContainerInfo.printArray(dataContainerNodes) });
    }
  }

  /**
   * Gathers a container's filter mapping names from its record-level security, its own filter and
   * its browse sort columns, then sets its column-level security flags.
   */
  private void addParamFormInstName(ContainerInfo dci) throws JRScheduleException, JRStopEngineException
  {
    JetRptDataContainer container = dci.container;

    long begin = 0L;
    long end = 0L;

    if (JRLog.isTrace(5)) {
      begin = System.currentTimeMillis();
    }
    if (JRLog.isTrace(5)) {
      String tName = name();
      JRLog.trace(5, tName + " JEngineInitializer.initDataContainer for" + EngineTools.printContainerInfor(container) + "begin...");
    }

    if (isStopping()) {
      if (JRLog.isTrace(5)) {
        JRLog.trace(5, name() + " STOP In JEngineInitializer.initDataContainer for" + EngineTools.printContainerInfor(container) + ".");
      }

      throw new JRStopEngineException(225026, new String[] { "engine is stopped when initDataContainer for" + EngineTools.printContainerInfor(container) + "." }, null);
    }

    JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(container);

    String userName = getUserName();

    Vector vecIExpressionMappingNames = null;

    try
    {
      if (ds != null) {
        JRecordSecurityContainer rlsContainer = new JRecordSecurityContainer(this.universe, ds, userName, TYPE_CONTAINER_FILTER_IEXPRESSION, this.secCxt);

        if (rlsContainer != null) {
          vecIExpressionMappingNames = rlsContainer.getMappingNamesInRLS();
        }
        dci.rlsContainer = rlsContainer;
      }
    }
    catch (ParseException e)
    {
      throw new JRScheduleException(225008, new String[] { container.getInstName() }, e);
    }

    Vector filterMappingNames = dci.getAllMappingNamesInFilter();

    if ((vecIExpressionMappingNames != null) && (vecIExpressionMappingNames.size() > 0)) {
      // With no container filter names, the record-level security vector is used directly. It is
      // only read from then on.
      if (filterMappingNames == null) filterMappingNames = vecIExpressionMappingNames;
      else
        for (int i = 0; i < vecIExpressionMappingNames.size(); i++) {
          String mappingName = (String)vecIExpressionMappingNames.elementAt(i);
          ReportTools.addMappingNames(filterMappingNames, mappingName);
        }
    }
    if (ReportTools.supportBrowseAction(container)) {
      JetRptSortContainer jRptSortContainer = this.rptViewCenter.getBrowseSortContainer(container.getInstName());
      if (jRptSortContainer != null) {
        Vector vecSort = jRptSortContainer.getChildren();
        String[] tmp = null; String[] fldCaptions = null;
        String qualifiedName = null;
        int size = vecSort.size();

        JetUResourceEntity ru = null;
        try {
          for (int i = 0; i < size; i++) {
            qualifiedName = ((JetRptSort)vecSort.elementAt(i)).getColumn();
            // For a nonzero resource type, a sort column is a BL qualified name resolved to its
            // referenced mapping name, and other node kinds are skipped. For type 0 the column
            // name is used as is.
            if (dci.getDataResourceType() != 0)
            {
              Scope scope = getScope(this.rptReport, getUniverse(), dci);
              BLNode nd = scope.getBLNodeByBLQualifyName(qualifiedName);

              if ((nd instanceof DataElementInfo))
              {
                DataElementInfo dInfo = (DataElementInfo)nd;
                append(null, dInfo.getRefMappingName(), dci);
              }
            } else {
              append(null, qualifiedName, dci);
            }
            Object re = getResourceEntity(dci, qualifiedName);
            if ((re instanceof JetUResourceEntity)) ru = (JetUResourceEntity)re;
            if ((ru != null) && ((ru instanceof JetUParameter)))
              dci.groupParams.addElement(qualifiedName);
          }
        }
        catch (UserException ue)
        {
          throw new JRScheduleException(225022, new String[] { container.getInstName() }, ue);
        }
      }
    }

    if ((filterMappingNames != null) && (filterMappingNames.size() > 0))
    {
      for (int i = 0; i < filterMappingNames.size(); i++) {
        String mappingName = (String)filterMappingNames.elementAt(i);
        // Blank names are skipped. The rest are upper-cased and stored once, so "Amount" and
        // "AMOUNT" become one "AMOUNT".
        if ((mappingName != null) && (mappingName.trim().length() > 0)) {
          if (!dci.filterMappingNames.contains(mappingName.toUpperCase())) dci.filterMappingNames.add(mappingName.toUpperCase());
        }
      }
    }
    FunTypeMap(dci);

    // Security is evaluated only when the container uses fields or filter names.
    if ((dci.mappingFlds.size() != 0) || (dci.filterMappingNames.size() != 0)) {
      addRefDymSumFormulaRuntimeColumnName(dci);

      JetAcl acl = null;
      Exception caughtException = null;
      try
      {
        if (ds != null) {
          acl = ds.getAcl();
        }
        if ((acl != null) && (acl.isValidCLS()))
        {
          // without a user name every column is denied
          if ((StringTools.nullOrAllSpaces(userName)) || ((this.secCxt != null) && (StringTools.nullOrAllSpaces(this.secCxt.getUserName()))))
          {
            dci.doCLS = true;
            dci.isDenyAll = true;
          }
          else {
            PermissionManager mgr = null;
            // Without a security context, the admin check uses the user name, otherwise the
            // context. For an admin, no manager is made and the flags keep their values.
            if (this.secCxt == null)
            {
              if ((!StringTools.nullOrAllSpaces(userName)) && (!acl.isAdminUser(userName)))
              {
                mgr = new PermissionManager(acl, userName);
              }
            }
            else {
              if (!acl.isAdmin(this.secCxt))
              {
                mgr = new PermissionManager(acl, this.secCxt);
              }
            }

            if (mgr != null) {
              dci.isDenyAll = mgr.isDenyAllColumns();
              // Denied columns are computed only when the manager neither allows nor denies all of
              // them.
              if ((!mgr.isAllowAllColumns()) && (!dci.isDenyAll)) {
                Vector allFlds = getDeniedFieldNames(container);

                Vector vecQualifiedFields = mgr.getDeniedColumns(allFlds);
                dci.deniedFlds = vecQualifiedFields;
              }
              // Column-level security is applied when something is denied and not all columns are
              // allowed.
              dci.doCLS = (((dci.deniedFlds.size() > 0) || (dci.isDenyAll)) && (!mgr.isAllowAllColumns()));
            }
          }
        }

      }
      catch (ACLException e)
      {
        caughtException = e;
      } catch (JPolicyLinkException e) {
        caughtException = e;
      } catch (JSecurityEntryException e) {
        caughtException = e;
      } catch (NotOwnerException e) {
        caughtException = e;
      } catch (JPermissionLinkException e) {
        caughtException = e;
      }
      finally
      {
        // Any of the five security exceptions is rethrown here as one 225007 error naming the
        // container. Other exceptions pass through unchanged.
        if (caughtException != null)
          throw new JRScheduleException(225007, new String[] { container.getInstName() }, caughtException);
      }
    }
    if (JRLog.isTrace(5)) {
      end = System.currentTimeMillis();
      String tName = name();
      JRLog.trace(5, tName + " JEngineInitializer.initDataContainer for" + EngineTools.printContainerInfor(container) + "end.  [ELAPSED]: " + new Long(end - begin).toString() + " ms");
    }
  }
}
