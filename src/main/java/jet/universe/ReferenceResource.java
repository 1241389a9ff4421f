/*
 * Keeps a cross-reference index of which universe objects, business-logic nodes and reports depend
 * on which database objects, with storage handled by a CrossRefManager. A single shared instance
 * serves one universe at a time: getInstance replaces it, and closes the old manager, when a
 * different universe is passed in. Edit hooks (insert, remove, modify, rename, and report save,
 * close and removal) first pass through isTracked, which needs a manager and needs the object's
 * type and data source to be configured. They then turn the object and the referrers ReferTool
 * finds into ReferRelation rows for the manager, and notify registered listeners. CreateCatalog
 * rebuilds the whole index by walking every configured database, its connections, its business
 * logic trees and every report under the universe path.
 */
package jet.universe;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import jet.controls.JetObject;
import jet.log.JRLogger;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptChartPlatform;
import jet.report.JetRptQueryFloat;
import jet.report.JetRptSubReport;
import jet.reportset.JetRptReportSet;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.FilterInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.businesslogic.impl.BLNodeImpl;
import jet.universe.businesslogic.impl.BusinessLogic;
import jet.universe.businesslogic.impl.Category;
import jet.universe.businesslogic.impl.DataElement;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;
import jet.util.CrossRefException;
import jet.util.CrossRefManager;
import jet.util.ReferObject;
import jet.util.ReferRelation;

/**
 * Per-universe singleton holding the index manager. While refManager is null, isTracked and
 * isCreated report false, so most tracking calls return without doing anything.
 */
public class ReferenceResource
{
    /**
     * referencelTracker 对外接口类
     **/

    private Vector listeners = new Vector();

    /**
     * The index store. It stays null until loadExistingManager finds an index database or
     * CreateCatalog builds one, and it is set back to null by exit.
     */
    private CrossRefManager refManager = null;
    /**
     * Universe whose file path and name identify the index database, and whose databases and
     * reports are scanned when the catalog is rebuilt.
     */
    private JetUUniverse universe = null;
    /**
     * Shared helper set in loadExistingManager. It supplies type codes, type filtering, referrer
     * lookup, report discovery and the rewriting of dependants on rename.
     */
    private ReferTool referTool = null;

    /**
     * Static singleton shared by all callers. It is cleared by exit and replaced when getInstance
     * receives a universe that is not equal to the current one.
     */
    private static ReferenceResource instance = null;
    private static final boolean REFERENCE_ENABLED = true;

    private static JRLogger logger = JRLogger.getLogger (ReferenceResource.class.getName());

    /**
     * Returns the shared instance for p_universe. The first call builds it, and a call with an
     * equal universe returns the existing one. A call with a different universe closes the old
     * manager, if any, and builds a new instance. The method is synchronized, so concurrent
     * callers cannot build two instances.
     */
    public static synchronized ReferenceResource getInstance(JetUUniverse p_universe) throws RefResourceException {

        // A null universe is rejected before the singleton is touched, so the current instance
        // stays in place.
        if (p_universe == null) throw new RefResourceException("Universe is null, can not initialize ReferenceResource");

        if (instance == null){
            instance = new ReferenceResource(p_universe);
            return instance;
        }

        // Universes are compared with equals, not identity. If the old instance never had a
        // manager, nothing needs closing and the old instance is simply overwritten.
        if (!(instance.universe.equals(p_universe))){
            if (instance.isCreated()){
                try{
                    // A failed close is only logged. The finally block still drops the old
                    // instance, so an error here does not keep the previous universe active.
                    instance.refManager.exit();
                }catch(CrossRefException e){
                    if(logger.isErrorEnabled())
                      logger.error("refManager.exit() failed", e);
                }
                finally{
                  instance = null;
                }
            }
            // If this constructor throws after the old manager was closed, the exception
            // propagates and the static field is left null. The next call then starts from
            // scratch.
            instance = new ReferenceResource(p_universe);
        }

        return instance;
    }

    /**
     * Shuts down the manager and clears both refManager and the static instance, even when the
     * shutdown itself fails. The next getInstance therefore builds a fresh object. When no manager
     * exists, nothing happens.
     */
    public void exit() {
        if (isCreated()){
          try{
              refManager.exit();
          }catch(CrossRefException e){
              if(logger.isErrorEnabled())
                logger.error("exit failed", e);
          }
          finally{
            refManager = null;
            instance = null;
          }
        }
    }

    /**
     * The constructor only opens an index that already exists. It never creates one, so a new
     * universe has no manager until CreateCatalog runs.
     */
    private ReferenceResource(JetUUniverse p_universe) throws RefResourceException {
        universe = p_universe;
        loadExistingManager();
    }

    /**
     * Opens the stored index only when ReferTool reports that a database was ever created for this
     * universe's file path and name. The refManager null check keeps an open manager from being
     * replaced.
     */
    private void loadExistingManager() throws RefResourceException {
        referTool = ReferTool.getInstance();
        String uFilePath = universe.getFilePath();
        String uName = universe.getName();

        //判断是否曾经创建过索引数据库
        if ( refManager == null && ( referTool.isEverCreatedDB (uFilePath, uName) ) ) {
            try {
                refManager = createDefaultManager();
            }
            catch ( CrossRefException a_e ) {
                // The manager's failure is wrapped so that getInstance callers see only
                // RefResourceException.
                throw new RefResourceException ("Load CrossRefManager failed", a_e);
            }
        }

    }

    /**
     * Returns a clone of the manager's data source list, so callers can edit the result without
     * changing the manager. A manager must exist; RefreshCatalog checks isCreated before calling
     * this.
     */
    public Vector getCfgDsNames() {
        return (Vector) refManager.getDataSources ().clone ();
    }

    /**
     * Copies the configured types and strips type 0, which CreateCatalog always adds. Callers see
     * only the types they chose, and RefreshCatalog adds 0 back when it rebuilds.
     */
    public Vector getCfgTypes() {
        Vector types = (Vector) refManager.getReferTypes ().clone ();
        removeZeroType (types);
        return types;
    }

    //向引用跟踪表中添加一个元素
    public void insert(JetObject object) throws RefResourceException{

      // Returns silently when there is no manager, or when the object's type or data source is not
      // configured.
      if (!isTracked(object)) return;

      //取所有引用了object的Objects
      //过滤不需要关注的Type的对象
      Vector referred = referTool.getReferringObj (object, universe, null);
      // Keeps only the referrers whose type is among the manager's configured types. Null
      // referrers are dropped by filterRequired.
      Vector required = filterRequired(referred, refManager.getReferTypes());

      //变量1：存放要添加到引用跟踪表的数据
      Vector vecUserTable = new Vector();

      // The data source name becomes the alias stored on every relation built below. Objects that
      // are neither tree nodes nor business-logic nodes make getDatabase throw.
      String strDsName = getDatabaseName(object);

      // For a business-logic node, each formula, field, parameter, file-query field,
      // user-data-source field or procedure field it uses is also recorded as used by the business
      // logic's query. This happens in addition to the node's own relation, so the query shows up
      // as a dependant of those items too.
      if (object instanceof BLNodeImpl){
        BLNodeImpl blNode = (BLNodeImpl)object;
        int size = required.size();
        for (int i = 0; i < size; i++){
          Object isReferred = required.get(i);
          //如果业务逻辑节点引用的对象为 formula, field, param,
          //filequery field, uds field, proc field
          if (isReferred instanceof JetUFormula
              || isReferred instanceof JetUField
              || isReferred instanceof JetUParameter
              || isReferred instanceof JetUFileQueryField
              || isReferred instanceof JetUUDSField
              || isReferred instanceof JetUProcField){
            //取业务逻辑的查询
            Vector queryRefObjs = new Vector();
            // A one-element list makes buildRelations pair the query with just this item.
            queryRefObjs.add(isReferred);
            vecUserTable.addAll(buildRelations(blNode.getBusinessLogic().getQuery(),
                queryRefObjs, strDsName));
          }
        }
      }

      //Insert Table
      vecUserTable.addAll(buildRelations(object, required, strDsName));
      // Removes repeated relations (by equals) in place before import. For example, ReferTool
      // listing the same field twice would otherwise produce two identical rows.
      removeDuplicates(vecUserTable);

      try{
        // All relations go to the manager in one call. A failure is rethrown as
        // RefResourceException, and listeners are then not notified.
        refManager.importReferences(vecUserTable);
      }catch(CrossRefException e){
        throw new RefResourceException("Insert to CrossRefManager failed", e);
      }

      notifyRefChanged();
    }

    /**
     * Collects the data source name of every data set in the report, walking the ids backwards,
     * and keeps repeats. A null report gives an empty list. Order does not matter because the only
     * caller uses containsAll.
     */
    private List getDataSourceNames (RefReport a_report){
      Vector names = new Vector();
      if (a_report == null)
        return names;

      JetRptReportSet reportSet = a_report.getReport();
      String[] dataSetNames = reportSet.getDataSetIds();
      for (int i = dataSetNames.length; i-- > 0; ){
        names.add (reportSet.getDataSet(dataSetNames[i]).getDataSourceName());
      }
      return names;
    }

    /**
     * Resolves the object's database through getDatabase and returns the value of its name
     * property.
     */
    private String getDatabaseName(JetObject object) throws RefResourceException{
      return getDatabase(object).name.get();
    }

    /**
     * 判断object中是否包含跟踪的资源
     * @param object JetObject object是否被跟踪
     * @return boolean 是否被跟踪
     */
    private boolean isTracked(JetObject object){
        //manager must have been intialized
        if (!isCreated()) return false;

        // Type filter taken straight from the manager's configuration.
        Vector type = refManager.getReferTypes();
        //object 必须是需要记录的类型
        if (!referTool.isRequired(object, type)) return false;

        // Configured data source names. A data source outside this list is never indexed.
        Vector ds = refManager.getDataSources();
        // A report counts as tracked only if every data source its data sets use is configured.
        // For example, data sets on A and B with only A configured gives false. A report with no
        // data sets passes, because containsAll of an empty list is true.
        if (object instanceof RefReport){
          if (!(ds.containsAll(getDataSourceNames((RefReport)object))))
            return false;
        }else{
          String dsName = null;
          try{
            // Any other object has a single data source. If its name cannot be resolved, the
            // problem is logged and the object is treated as untracked instead of failing the
            // caller.
            dsName = getDatabaseName(object);
          }catch(RefResourceException e){
            if (logger.isErrorEnabled())
              logger.error(e);
            return false;
          }
          if (!(ds.contains(dsName)))
            return false;
        }

        return true;
    }

    /**
     * this method is called before an object is deleted from a universe
     * @param object JetObject
     * @throws RefResourceException
     */
    public void remove(JetObject object) throws RefResourceException{

        // Untracked objects are ignored, so deleting them leaves the index unchanged.
        if (!isTracked(object)) return;

        String databaseName = getDatabaseName(object);
        // Type code of the object itself, used for the final delete in both branches.
        int id = referTool.getType(object);

        // A business logic is removed in three steps under the same data source name. First go its
        // dimension, measure, detail and category nodes, then the logic itself, then its query.
        // Without the first step, child-node entries would stay in the index with no parent.
        if ( object instanceof BusinessLogic){
            //ensure the conditions are true
            BusinessLogic logic = (BusinessLogic)object;

            Vector vec = new Vector();
            //collect the business logic nodes
            vec.addAll(referTool.getDimension(logic));
            vec.addAll(referTool.getMeasure(logic));
            vec.addAll(referTool.getDetailInfo(logic));
            vec.addAll(referTool.getCategory(logic));

            JetObject node = null;
            int i = 0;
            int size = vec.size();
            // The index advances only after a successful delete. A failure throws out of the loop,
            // so the loop cannot spin on one node.
            while(i < size){
                node = (JetObject)vec.get(i);
                String resourceName = getReferenceName(node);
                int nodeType = referTool.getType(node);
                try{
                  refManager.delObject(resourceName, nodeType ,databaseName);
                  i++;
                }catch(CrossRefException e){
                  throw new RefResourceException("Remove object from CrossRefManager failed", e);
                }
            }
            String resourceName = getReferenceName(object);
            try{
              refManager.delObject(resourceName, id ,databaseName);
            }catch(CrossRefException e){
              throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
            //process query object
            JetObject query = logic.getQuery();
            String queryName = getReferenceName(query);
            try{
              refManager.delObject(queryName, referTool.getType(query), databaseName);
            }catch(CrossRefException e){
              throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
        }else{//Other types
            // Every other kind of object takes a single delete keyed by its reference name, type
            // code and data source.
            String resourceName = getReferenceName(object);

            try{
              refManager.delObject(resourceName, id ,databaseName);
            }catch(CrossRefException e){
              throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
        }


        // Listeners run only after every delete has succeeded. Any failure above throws before
        // this point.
        notifyRefChanged();
    }

    /**
     * Re-indexes an object by deleting its outgoing links and then inserting them again. Listeners
     * can be told twice: once from insert when the object is tracked, and once here, which also
     * runs for untracked objects.
     */
    public void modify(JetObject object)throws RefResourceException{
        clearReferences(object);
        insert(object);
        notifyRefChanged();
    }

    /**
     * Asks the manager for the objects this one refers to and deletes each link one by one. The
     * object's own entry stays, so insert can add fresh links under the same name. A null or empty
     * answer ends the call early.
     */
    private void clearReferences(JetObject object)throws RefResourceException{
        if (!isTracked(object)) return;

        String databaseName = getDatabaseName(object);
        String resourceName = getReferenceName(object);
        int type = referTool.getType(object);

        try{
          Vector vec = refManager.getReferObjects(resourceName, type, databaseName);

          if (vec == null || vec.size() <= 0) return;

          for(int i = 0; i <vec.size(); i++){
              ReferObject refObj = (ReferObject)vec.elementAt(i);
              refManager.delReference(resourceName, type, refObj.getName(), refObj.getType(), databaseName);
          }
        }catch(CrossRefException e){
          throw new RefResourceException("Remove object from CrossRefManager failed", e);
        }
    }


    /**
     * Records a report component's dependencies. A chart, crosstab, query float or subreport is
     * first expanded through ReferTool into the objects it uses, and each of those becomes a
     * separate report reference. Any other component is cast to JetObject and recorded directly.
     */
    public void insertIntoReport(Object comp, JetRptReportSet plf) throws RefResourceException {

        Vector referred = new Vector();
        String reportName = plf.getInstName();
        // Names without a supported extension get ".cls" appended. For example, "sales" becomes
        // "sales.cls", while "a.rpt" and "b.cls.xml" stay as they are.
        if(!reportName.endsWith(".cls") && !reportName.endsWith(".rpt") && !reportName.endsWith(".cls.xml"))
          reportName = reportName + ".cls";

        if ( comp instanceof JetRptChartPlatform ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptChartPlatform)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            addReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else if ( comp instanceof JetRptCTCrossTab ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptCTCrossTab)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            addReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else if ( comp instanceof JetRptQueryFloat ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptQueryFloat)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            addReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else if ( comp instanceof JetRptSubReport ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptSubReport)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            addReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else
          addReportReference( plf, reportName, (JetObject)comp);
    }

    /**
     * Adds a single report-to-component edge keyed by the component's data source. Only the
     * component's tracking and the report's file type are checked here.
     */
    private void addReportReference(JetRptReportSet report, String reportName, JetObject componentName) throws RefResourceException{
        if (!isTracked(componentName)) return;

        if (!referTool.isSupportReportType(reportName)) return;
        // The RefReport is built so that referTool.getType can give the report's type code for the
        // edge.
        RefReport refReport = new RefReport(universe.getFilePath(), reportName);
        refReport.setReport(report);

        String databaseName = getDatabaseName(componentName);

        try{
          refManager.addReference(reportName, referTool.getType(refReport), getReferenceName(componentName),
              referTool.getType(componentName), databaseName);
        }catch(CrossRefException e){
          throw new RefResourceException("Remove object from report " + reportName + " failed", e);
        }catch(RefResourceException e){
          throw new RefResourceException("Remove object from report " + reportName + " failed", e);
        }

        // Listeners are notified once per component reference, so expanding a chart into several
        // objects notifies several times.
        notifyRefChanged();
    }

    /**
     * Removes every index entry of a stored report. The report is loaded from disk under the
     * universe path, and one delete plus one save is made for each of its data sets, keyed by that
     * data set's source name.
     */
    public void removeReport(String reportName) throws RefResourceException {
        if (!referTool.isSupportReportType(reportName)) return;
        RefReport refReport = new RefReport(universe.getFilePath(), reportName);

        JetRptReportSet report = refReport.loadReport(universe);
        if (!isTracked(refReport)) return;

        // The empty default is only kept when the report has no data sets, and in that case
        // nothing is deleted.
        String databaseName = "";

        int type = -1;
        String[] dsIDs = report.getDataSetIds();
        for(int i = 0; i < dsIDs.length; i++){
            databaseName = report.getDataSet(dsIDs[i]).getDataSourceName();
            type = referTool.getType(refReport);
            try{
              refManager.delObject(reportName, type, databaseName);

              //在删除完对象后再保存表
              refManager.saveReport(reportName);
            }catch(CrossRefException e){
              throw new RefResourceException("Remove object from CrossRefManager failed", e);
            }
        }

        notifyRefChanged();
    }

    /**
     * Mirror of insertIntoReport. It uses the same name normalisation and the same expansion of
     * compound components, but removes edges instead of adding them.
     */
    public void removeFromReport(JetObject comp, JetRptReportSet plf) throws RefResourceException {
        Vector referred = new Vector();

        String reportName = plf.getInstName();
        if(!reportName.endsWith(".cls") && !reportName.endsWith(".rpt") && !reportName.endsWith(".cls.xml"))
          reportName = reportName + ".cls";
        if ( comp instanceof JetRptChartPlatform ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptChartPlatform)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            removeReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else if ( comp instanceof JetRptCTCrossTab ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptCTCrossTab)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            removeReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else if ( comp instanceof JetRptQueryFloat ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptQueryFloat)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            removeReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else if ( comp instanceof JetRptSubReport ) {
          referred = ReferTool.getInstance().getReferringObj((JetRptSubReport)comp, this.universe, plf);
          for(int m = 0; m < referred.size(); m++)
            removeReportReference(plf, reportName, (JetObject)referred.elementAt(m));
        }
        else
          removeReportReference(plf, reportName, comp);
    }

    /**
     * Unlike addReportReference, this also requires the report itself to be tracked. The edge is
     * deleted under every data set's source name, because saveReportRelations records report
     * relations once per data set source.
     */
    private void removeReportReference(JetRptReportSet report, String reportName, JetObject componentName)throws RefResourceException{

        if (!isTracked(componentName)) return;
        if (!referTool.isSupportReportType(reportName)) return;
        RefReport refReport = new RefReport(universe.getFilePath(), reportName);
        refReport.setReport(report);
        if (!isTracked(refReport)) return;

        String[] dsIDs = report.getDataSetIds();
        for(int i = 0; i < dsIDs.length; i++){
            String databaseName = report.getDataSet(dsIDs[i]).getDataSourceName();
            int type = referTool.getType(refReport);
            try{
              refManager.delReference(reportName, type, getReferenceName(componentName),
                  referTool.getType(componentName), databaseName);
            }catch(CrossRefException e){
              throw new RefResourceException("Remove object from report " + reportName + " failed", e);
            }
        }
        notifyRefChanged();
    }

    /**
     * The old name, data source and tracking state are captured before anything changes. When
     * isRename is true, dependent business logic and reports are rewritten first, even for
     * untracked objects. The index is then updated in one of three ways: moving each outgoing link
     * to the new name, renaming a data source, or renaming the object entry.
     */
    public void renameRefBeforeAction(JetObject refObj, String newName, boolean isRename, Hashtable pReplacePair)throws RefResourceException{
        //依赖对象的数据库名
        String databaseName = null;
        //ensure
        String oldName = getReferenceName(refObj);
        databaseName = getDatabaseName(refObj);
        boolean isTracked = isTracked(refObj);
        if ( isRename ){
          applyObjectRename(refObj, newName, oldName, isRename, pReplacePair);
        }

        // An untracked object stops here, after its dependants have been rewritten, since it has
        // no index entries to update.
        if (!isTracked) return;
        int type = referTool.getType(refObj);
        try{
          if (!isRename){
            // When isRename is false, each object this one refers to is relinked: the old edge is
            // deleted and the same target is added under newName.
            Vector vec = refManager.getReferObjects(oldName, type, databaseName);
            for(int i = 0; i < vec.size(); i++){
              ReferObject ro = (ReferObject)vec.elementAt(i);
              refManager.delReference(oldName, type, ro.getName(), ro.getType(), databaseName);
              refManager.addReference(newName, type, ro.getName(), ro.getType(), databaseName);
            }
          }else if (refObj instanceof JetUDatabase){
            // Renaming a database renames the data source itself in the manager, not an object
            // entry.
            refManager.updataDataSource(oldName, newName);
          }else{
            refManager.alterObjName(oldName, type, newName, databaseName);
          }
        }catch(CrossRefException e){
          throw new RefResourceException("Rename RefObject in CrossRefManager failed", e);
        }

    }

    /**
     * Result of the most recent applyObjectRename. Each rename replaces it completely, and it
     * starts empty. The getter returns this live vector, not a copy.
     */
    private Vector updatedObjects = new Vector();
    public Vector getUpdatedObjects(){
      return this.updatedObjects;
    }

    /**
     * Looks up everything that depends on refObj through the index. ReferTool then rewrites those
     * dependants from oldName to newName within the object's database, and the rewritten objects
     * are kept in updatedObjects.
     */
    private void applyObjectRename( JetObject refObj, String newName, String oldName,
        boolean isRename, Hashtable pReplacePair) throws RefResourceException{
      //if isRename is false, do nothing
      if (!isRename) return;

      //依赖对象的数据库
      JetUDatabase database = getDatabase(refObj);

      //获得依赖于该 JetUObject的 RefferTable的对象
      Vector vReferedObjects = getReferredEntityFromManager(refObj);

      //修改业务逻辑和报表中依赖该JetUObject的对象
      this.updatedObjects = referTool.renameReferredEntities(refObj, vReferedObjects, newName, oldName, database, pReplacePair);
    }

    /**
     * A database tree node gives its own database. A business-logic node goes through its logic's
     * query, which must be a JetUQueriable. Anything else causes an IllegalArgumentException
     * without a message, which callers that catch only RefResourceException do not intercept.
     */
    private JetUDatabase getDatabase(JetObject refObj){
        //依赖对象的数据库
        JetUDatabase database = null;

        //如果依赖对象是 UDBTree 的节点，取之所在的数据库
        if (refObj instanceof JetUDBTreeNode){
          database = ((JetUDBTreeNode)refObj).getDatabase();
        }else if (refObj instanceof BLNodeImpl){
          database = ((JetUQueriable)(((BLNodeImpl)refObj).getBusinessLogic()).getQuery()).getDatabase();
        }
        else
            throw new IllegalArgumentException();
        return database;

    }

    /**
     * Combines the index entries that depend on refObj with, for a database, the reports that use
     * it. These names are then turned back into live objects inside the owning database. For
     * objects that are neither tree nodes nor business-logic nodes, the result stays null.
     */
    public Vector getReferredEntityFromManager(JetObject refObj) throws RefResourceException{
      Vector vReferedEntities = null;

      //如果依赖的是一个数据源，报表也有可能依赖
      Vector vRelativeReports = new Vector();
      if (refObj instanceof JetUDatabase){
        vRelativeReports = getReportNamesByDatabase((JetUDatabase)refObj);
      }
      //所有引用了 refObj 的其他引用资源对象
      Vector vResult = getReferredObjects(refObj);

      for (int i = 0; i < vRelativeReports.size(); i++)
        vResult.add(vRelativeReports.get(i));


      // The database is needed to resolve index names back into objects, so each branch picks it
      // the same way getDatabase does.
      if (refObj instanceof JetUDBTreeNode){
        vReferedEntities = referTool.convertReferObjectToJetObject(vResult, ((JetUDBTreeNode)refObj).getDatabase());
      }else if (refObj instanceof BLNodeImpl){
        vReferedEntities = referTool.convertReferObjectToJetObject(vResult, ((JetUQueriable)(((BLNodeImpl)refObj).getBusinessLogic()).getQuery()).getDatabase());
      }

      return vReferedEntities;
    }




    /**
     * Writes the manager's reference data to the given path. A failure is rethrown as
     * RefResourceException with the path in its message.
     */
    public void exportToFile(String path) throws RefResourceException{

        try{
          refManager.exportReferences(path);
        }catch(CrossRefException e){
          throw new RefResourceException("export to file: " + path + " failed", e);
        }
    }

    /**
     * Builds or rebuilds the whole index. It adds type 0 to the caller's types vector, which
     * changes the argument, then sets up the manager with these sources and types, imports every
     * relation found and saves the catalog. Listeners are notified only after all of this
     * succeeds.
     */
    public void CreateCatalog(Vector dataSources, Vector types)throws RefResourceException{
        addZeroType(types);
        try{
          initManager(dataSources, types);
          importAll(dataSources, types);
          refManager.saveCatalog();
        }catch(CrossRefException e){
          throw new RefResourceException("Create CrossRef Table failed", e);
        }
        notifyRefChanged();
    }



    /**
     * Appends the codes 12, 13, 14, 15, 17 and 16 in that order, each only if missing. The
     * repeated checks that follow find them present and add nothing. For example, [12] becomes
     * [12, 13, 14, 15, 17, 16].
     */
    private void addDefaultTypes(Vector types){
        Integer type12 = new Integer(12);
        if (!types.contains(type12)) types.add(type12);

        Integer type13 = new Integer(13);
        if (!types.contains(type13)) types.add(type13);

        Integer type14 = new Integer(14);
        if (!types.contains(type14)) types.add(type14);

        Integer type15 = new Integer(15);
        if (!types.contains(type15)) types.add(type15);

        Integer type17 = new Integer(17);
        if (!types.contains(type17)) types.add(type17);

        Integer type16 = new Integer(16);
        if (!types.contains(type16)) types.add(type16);

        Integer type17Again = new Integer(17);
        if (!types.contains(type17Again)) types.add(type17Again);

        Integer type12Again = new Integer(12);
        if (!types.contains(type12Again)) types.add(type12Again);

        Integer type13Again = new Integer(13);
        if (!types.contains(type13Again)) types.add(type13Again);

        Integer type14Again = new Integer(14);
        if (!types.contains(type14Again)) types.add(type14Again);
    }

    /**
     * Rebuilds the index with the current configuration. getCfgTypes strips type 0 and
     * CreateCatalog adds it back, so the stored types stay the same.
     */
    public void RefreshCatalog() throws RefResourceException{
        if (!isCreated()) return;

        CreateCatalog(getCfgDsNames(), getCfgTypes());
    }

    /**
     * Integer compares by value, so a fresh Integer(0) matches any 0 already in the vector.
     */
    private void addZeroType(Vector vec){
      Integer zeroType = new Integer(0);
      if(!vec.contains(zeroType))
        vec.add(zeroType);
    }

    /**
     * remove(Object) deletes only the first 0, and addZeroType never adds a second one.
     */
    private void removeZeroType(Vector vec){
      Integer zeroType = new Integer(0);
      if(vec.contains(zeroType))
        vec.remove(zeroType);
    }

    /**
     * 把所有引用关系加入引用跟踪表
     * 步骤
     * 收集所有数据源的引用关系，再取出所有报告，找出每个报告的引用关系，加入数据库
     **/

    private void importAll(Vector dataSources, Vector types)throws CrossRefException{
        // Database relations are gathered first, then the relations of each report under the
        // universe path. One duplicate pass covers both sets, and everything is imported in a
        // single call.
        Vector users = new Vector();
        users.addAll(collectAllDatabaseRelations(dataSources, types));

        //取出所有的报表，找出每个报表的关联，加入表中
        Vector reports = getAllReports();
        // Walks backwards while removing, which empties the report list as it goes without
        // skipping entries.
        for(int i = reports.size(); i-- > 0; ){
            RefReport report = (RefReport) reports.remove(i);
            Vector vec = collectReportRelations(dataSources, types, report);
            users.addAll(vec);
        }
        removeDuplicates(users);
        refManager.importReferences(users);
    }

    /**
     * 收集所有需要跟踪的数据源中的引用关系
     * @param dataSources Vector 过滤是否需要存入引用管理表的数据源
     * @param types Vector 过滤是否需要存入引用管理表的类型
     * @return Vector a flat list of ReferRelation objects
     */
    private Vector collectAllDatabaseRelations(Vector dataSources, Vector types){

        // Only databases whose resource name is among the configured sources are scanned. A
        // database whose relations cannot be collected is logged and skipped, so one bad source
        // does not stop the rebuild.
        Vector elems = new Vector();

        //取数据源
        Vector databases = universe.getAllDatabases();
        //加入需要进入引用管理表的数据源
        for(int i = 0; i < databases.size(); i++){
            JetUDatabase e = (JetUDatabase) databases.elementAt(i);
            Vector vec;
            //需要加入数据源
            if (dataSources.contains(e.getResourceName())){
                try{
                    vec = collectDatabaseRelations(e, types);
                }catch(RefResourceException ex){
                    if (logger.isErrorEnabled())
                      logger.error(ex);

                  continue;
                }
                //加入全部收集到的对象
                elems.addAll(vec);
            }
        }
        return elems;
    }

    /**
     * 由一个数据源得到依赖了数据源中一个对象的对象
     * alias 数据源的别名（AD名）
     * @param database JetUDatabase 一个数据源对象节点
     * @param types Vector 关注的类型
     * @return Vector 依赖于数据源中的对象的所有引用关系
     */
    private Vector collectDatabaseRelations(JetUDatabase database, Vector types)throws RefResourceException{
        Vector elems = new Vector();

        // The database's name property is the alias stored on every relation collected below.
        String strDTNAlias = database.name.get();

        //得到数据库节点中的对象
        Vector elements = database.getChildren();
        Vector connections = database.getConnections();


        // For each connection, this collects the relations of the database itself, its tables,
        // views, procedures and file queries, and the business logic of the procedures and file
        // queries. A database with two connections therefore adds its own relations twice;
        // importAll removes the repeats.
        for (int i = 0; i < connections.size(); i++){
            Vector jdbcTables = null, jdbcViews = null, jdbcProcedures = null, jdbcFileQueries = null;

            JetUConnection connection = (JetUConnection)connections.elementAt(i);
            jdbcTables = connection.getTables();
            jdbcViews = connection.getViews();
            jdbcProcedures = connection.getProcedures();
            jdbcFileQueries = connection.getFileQueries();

            Vector conn = new Vector();
            // One-element list so the database node goes through the same filtering as the table
            // lists.
            conn.add(database);
            //得到依赖于数据源本身的对象
            elems.addAll(collectNodeListRelations(conn, types, strDTNAlias));

            elems.addAll(collectNodeListRelations(jdbcTables, types, strDTNAlias));
            elems.addAll(collectNodeListRelations(jdbcViews, types, strDTNAlias));
            elems.addAll(collectNodeListRelations(jdbcProcedures, types, strDTNAlias));
            // Procedures can carry business logic, whose nodes and filters are indexed as well.
            for(int m = jdbcProcedures.size(), j = 0; j < m; j++){
              JetUQueriable queriable = (JetUQueriable) jdbcProcedures.get (j);
              BusinessLogic logic = (BusinessLogic) getBusinessLogic(queriable);
              if (logic != null){
                this.collectLogicRelations(database, elems, strDTNAlias, logic);
              }
            }

            elems.addAll(collectNodeListRelations(jdbcFileQueries, types, strDTNAlias));
            // File queries are handled the same way as procedures.
            for(int m = jdbcFileQueries.size(), j = 0; j < m; j++){
              JetUQueriable queriable = (JetUQueriable)jdbcFileQueries.get(j);
              BusinessLogic logic = (BusinessLogic)getBusinessLogic(queriable);
              if (logic != null){
                this.collectLogicRelations(database, elems, strDTNAlias, logic);
              }
            }


        }

        //得到依赖于数据库节点的对象
        for(int i = 0; i < elements.size(); i++){
            // Direct children of the database are cast to tree nodes, including demand queries.
            JetUDBTreeNode e = (JetUDBTreeNode) elements.elementAt(i);

            //跳过JDBC_Connection节点，数据源的连接不需要进入引用跟踪表
            if (e instanceof JetUJDBCConnection){
                continue;
            }


            // Demand queries are indexed even when their type is not among the configured types.
            // Other children must pass the type filter.
            if (referTool.isRequired(e, types) || e instanceof JetUDemandQuery){
                //取所有引用了e的Objects
                //过滤不需要关注的Type的对象
                Vector referred = referTool.getReferringObj(e, universe, null);
                Vector required = filterRequired(referred, types);
                elems.addAll(buildRelations(e, required, strDTNAlias));

                //某个业务查询的所有对象
                if ( e instanceof JetUQueriable)
                {
                  //Business Logic
                  if (getBusinessLogic ((JetUQueriable) e ) != null ) {
                      collectLogicRelations ( database, elems, strDTNAlias, (BusinessLogic) getBusinessLogic ((JetUQueriable) e ));
                  }

                  //Business View
                  if (getBusinessView ((JetUQueriable) e ) != null ) {
                      collectLogicRelations ( database, elems, strDTNAlias, (BusinessLogic) getBusinessView ((JetUQueriable) e ));
                  }
                }
            }
        }
        return elems;
    }

    /**
     * Indexes a business logic's dimensions, measures, detail infos and categories, with the logic
     * acting as their category, and then its filters. All relations are appended to pElems.
     */
    private void collectLogicRelations (
      JetUDatabase dataBase, Vector pElems, String aliasName, BusinessLogic logic)
    {
      collectNodeRelations(dataBase, pElems, aliasName, logic, logic.getDimensions());
      collectNodeRelations(dataBase, pElems, aliasName,  logic, logic.getMeasures());
      collectNodeRelations(dataBase, pElems, aliasName,  logic, logic.getDetailInfos());
      collectNodeRelations(dataBase, pElems, aliasName,  logic, logic.getCategories());
      collectFilterRelations(dataBase, pElems, aliasName, logic);
    }

    /**
     * Returns the business logic of a file query, procedure, query or user data source, checked in
     * that order, and null for any other queriable.
     */
    public static JBusinessLogic getBusinessLogic (JetUQueriable q) {
      if (q instanceof JetUFileQuery) {
        return ( (JetUFileQuery) q).getBL();
      } else if (q instanceof JetUProcedure) {
        return ( (JetUProcedure) q).getBL();
      } else if (q instanceof JetUQuery){
        return ( (JetUQuery) q).getBL();
      } else if(q instanceof JetUUserDataSource){
        return ((JetUUserDataSource)q).getBL();
      }
      return null;
    }

    /**
     * Same dispatch as getBusinessLogic, but returns the business view.
     */
    public static JBusinessLogic getBusinessView (JetUQueriable q) {
      if (q instanceof JetUFileQuery) {
        return ( (JetUFileQuery) q).getBV();
      } else if (q instanceof JetUProcedure) {
        return ( (JetUProcedure) q).getBV();
      } else if (q instanceof JetUQuery){
        return ( (JetUQuery) q).getBV();
      } else if(q instanceof JetUUserDataSource){
        return ((JetUUserDataSource)q).getBV();
      }
      return null;
    }

    /**
     * The BC filter contributes only the resource entities it refers to. Each prefilter
     * contributes both resource entities and data elements. A missing filter or prefilter array is
     * skipped.
     */
    private void collectFilterRelations(JetUDatabase dataBase, Vector pElems, String aliasName, JBusinessLogic logic){
      //Bc filter
      FilterInfo filter = logic.getBCFilterInfo();
      Vector dependents = null;
      if (filter != null){
        dependents = filter.getReferredResourceEntities();
        pElems.addAll(buildRelations((JetObject)filter, dependents, aliasName));
      }

      //Prerefresh filters
      FilterInfo[] prefilters = logic.getPrefilterInfo();
      if (prefilters != null){
        for (int i = 0; i < prefilters.length; i++){
          dependents = prefilters[i].getReferredResourceEntities();
          pElems.addAll(buildRelations((JetObject)prefilters[i], dependents, aliasName));

          dependents = prefilters[i].getReferredDataElements();
          pElems.addAll(buildRelations((JetObject)prefilters[i], dependents, aliasName));
        }
      }

    }

    /**
     * Records the category as user of every node in pNodes. Each data element whose mapping name
     * resolves in the database also gets a relation to that resource entity. Whether to recurse
     * depends on the first node alone, and the casts below require every node of such an array to
     * be a CategoryInfo.
     */
    private void collectNodeRelations(JetUDatabase dataBase, Vector pElems, String aliasName, Category category, BLNode[] pNodes){

        Vector vec_blNodes = new Vector();
        for (BLNode node : pNodes) {
            vec_blNodes.add(node);
            //ref resourceEntities
            if (node instanceof DataElement){
              DataElement dataElement = (DataElement)node;

              Vector dependents = new Vector();
              // The lookup passes null as its first argument. If the mapping name is not found, no
              // relation is added for this element.
              JetUResourceEntity resourceEntity = dataBase.getResourceByName (null, dataElement.getRefMappingName ());
              if (resourceEntity != null){
                dependents.add(resourceEntity);
                pElems.addAll(buildRelations(dataElement, dependents, aliasName));
              }
            }
        }
        // With an empty pNodes array this adds nothing, and no recursion follows.
        pElems.addAll(buildRelations(category, vec_blNodes, aliasName));

        if (vec_blNodes.size() > 0){
            BLNode n = (BLNode)vec_blNodes.get(0);

            // A null first entry ends the walk, so no sub-categories are visited.
            if (n == null)
              return;

            //子分类中的节点递归处理
            if (n instanceof CategoryInfo){

              CategoryInfo catInfo = null;
              DimensionInfo[] dimensions = null;
              MeasureInfo[] measures = null;
              DetailInformation[] details = null;
              CategoryInfo[] catInfos = null;

              // Each sub-category becomes the user of its own dimensions, measures, details and
              // nested categories. Recursion continues until an array is empty or holds no
              // categories.
              for (int i = 0; i < pNodes.length; i++){
                catInfo = (CategoryInfo)vec_blNodes.get(i);
                dimensions = catInfo.getDimensions();
                collectNodeRelations(dataBase, pElems, aliasName, (Category)catInfo, dimensions);
                measures = catInfo.getMeasures();
                collectNodeRelations(dataBase, pElems, aliasName, (Category)catInfo, measures);
                details = catInfo.getDetailInfos();
                collectNodeRelations(dataBase, pElems, aliasName, (Category)catInfo, details);
                catInfos = catInfo.getCategories();
                collectNodeRelations(dataBase, pElems, aliasName, (Category)catInfo, catInfos);
              }
            }
        }
    }

    /**
     * Every element must be a tree node. Elements whose type is not configured are skipped, and
     * each remaining element is paired with its configured referrers.
     */
    private Vector collectNodeListRelations(Vector objects, Vector types, String dataBaseAlias) throws RefResourceException{
        Vector elems = new Vector();
        for(int i = 0; i < objects.size(); i++){
            JetUDBTreeNode o = (JetUDBTreeNode) objects.elementAt(i);
            if (referTool.isRequired(o, types)){
                Vector referred = referTool.getReferringObj(o, universe, null);
                Vector required = filterRequired(referred, types);
                elems.addAll(buildRelations(o, required, dataBaseAlias));
            }
        }
        return elems;
    }
    /**
     * 收集报告中的依赖关系
     * @param dataSources Vector 关注的数据源
     * @param types Vector 关注的元素
     * @param reports Vector 报告
     * @return Vector 依赖关系
     */
    private Vector collectReportRefs(Vector dataSources, Vector types, Vector reports){
        // Returns an empty list unless ReferTool accepts type code 11 for the given types.
        // Otherwise the relations of all listed reports are concatenated.
        Vector elems = new Vector();

        //判断是否需要記錄報表
        if(!referTool.isRequired(11, types))
          return elems;

        for(int i = 0; i < reports.size(); i++){
            RefReport report = (RefReport) reports.elementAt(i);
            elems.addAll(collectReportRelations(dataSources, types, report));
        }
        return elems;
    }

    /**
     * Loads the report from disk; if loading fails, the problem is logged and an empty list is
     * returned. For each data set whose source is configured, the referrers are fetched and
     * relations are built with that source as alias. A failure for one data set is logged and the
     * other data sets are still processed.
     */
    private Vector collectReportRelations(Vector dataSources, Vector types, RefReport report){

        Vector elems = new Vector();
        JetRptReportSet rptPanel = null;
        try{
          rptPanel = report.loadReport(universe);
        }catch(RefResourceException e){
          if (logger.isErrorEnabled())
            logger.error(e);

          return elems;
        }
        // The loaded panel is attached so that later reads of getReport on this RefReport, as in
        // getDataSourceNames, see it.
        report.setReport(rptPanel);

        String[] dsIDs = rptPanel.getDataSetIds();
        for(int i = 0; i < dsIDs.length; i++){
            String dataBaseAlias = rptPanel.getDataSet(dsIDs[i]).getDataSourceName();
            if (dataSources.contains(dataBaseAlias)){
              Vector referred = null;

                try{
                  referred = referTool.getReferringObj(report, universe, rptPanel);
                  Vector required = filterRequired(referred, types);
                  elems.addAll(buildRelations(report, required, dataBaseAlias));
                }catch(RefResourceException e){
                    if (logger.isErrorEnabled())
                      logger.error("Load Report Panel failed", e);
                }

              }
        }

        return elems;
    }

    /**
     * 取出列表中需要过虑的对象
     * @param v Vector
     * @param types Vector
     * @return Vector
     */
    private Vector filterRequired(Vector v, Vector types){
        // Keeps the original order. Null entries and objects whose type is not configured are
        // dropped.
        Vector vec =  new Vector();
        for(int i = 0; i < v.size(); i++){
            JetObject obj = (JetObject)v.elementAt(i);
            if (obj != null){
                if (referTool.isRequired(obj, types)) vec.add(obj);
            }
        }
        return vec;
    }

    //去掉一个Vector中的重复元素
    private void removeDuplicates(Vector vec){
        //双重循环
        for(int i = 0; i < vec.size() - 1; i++){
            // Removes duplicates in place and keeps the first occurrence, comparing every pair by
            // equals. For example, [a, b, a, c, b] becomes [a, b, c]. The cost is quadratic in the
            // size of the list.
            int j = i + 1;
            while(j < vec.size()){
                if (vec.elementAt(i).equals(vec.elementAt(j))){
                    vec.remove(j);
                    // j is not advanced after a removal, because the next element has shifted into
                    // position j.
                    continue;
                }
                j++;
            }
        }
    }

    /**
     * Maps the class of a business-logic node to a fixed code: Category 16, Dimension 12, Measure
     * 13, DetailInfo 14. The first matching check wins, and any other node causes a
     * RefResourceException.
     */
    private ReferObject toReferObject(BLNodeImpl blNode) throws RefResourceException{
        String resourceName = getReferenceName(blNode);
        if (blNode instanceof Category)
            return new ReferObject(resourceName, 16);
        else if (blNode instanceof Dimension)
            return new ReferObject(resourceName, 12);
        else if (blNode instanceof Measure)
            return new ReferObject(resourceName, 13);
        else if (blNode instanceof DetailInfo)
            return new ReferObject(resourceName, 14);
        else
            throw new RefResourceException("Unknow Node Type!");
    }

    /**
     * Builds one relation per referral, with user as the depending side and the given alias. A
     * referral whose name cannot be derived is logged and skipped, so the result can be shorter
     * than the input.
     */
    private Vector buildRelations(JetObject user, Vector referrals, String dataBaseAlias){
        Vector re = new Vector();
        for(int i = 0; i < referrals.size(); i++){
            JetObject referral = (JetObject)referrals.elementAt(i);
            ReferRelation refRel = null;
            try{
              refRel = makeRelation(user, referral, dataBaseAlias);
            }catch(RefResourceException e){
              if (logger.isErrorEnabled())
                logger.error(e);

              continue;
            }
            re.add(refRel);
        }
        return re;
    }

    /**
     * Both sides are stored by reference name and type code under the data source alias. Name
     * resolution errors propagate to buildRelations.
     */
    private ReferRelation makeRelation(JetObject user, JetObject referral, String databaseSrcAlias) throws RefResourceException{

        //生成 dependent
        String fromObj = getReferenceName(user);
        int fromObjType = referTool.getType(user);

        //取得 referral
        String refObj = getReferenceName(referral);

        //取得 ID
        int refObjType = referTool.getType(referral);

        return new ReferRelation(databaseSrcAlias, fromObj, fromObjType, refObj, refObjType);
    }

    /**
     * Builds the key each object is stored under in the index. A demand query becomes
     * "database.query". A business-logic node becomes database, query resource name and qualified
     * node name joined by dots, for example "Sales.Q1.Cat.Dim". Other tree nodes use their
     * resource name, and reports use their file name.
     */
    private String getReferenceName(JetObject obj) throws RefResourceException{
        //get name
        String re = null;

        // This check comes before the general tree-node branch. Demand queries are also tree
        // nodes, being taken from database children cast to JetUDBTreeNode, and would otherwise
        // get the plain resource name.
        if (obj instanceof JetUDemandQuery){
          JetUDemandQuery demandQuery = (JetUDemandQuery)obj;
          re = demandQuery.getDatabase().name.get() + "." + demandQuery.name.get();
        }
        else if (obj instanceof BLNodeImpl){
          BLNodeImpl refObj = (BLNodeImpl)obj;

            re = ((JetUQueriable)refObj.getBusinessLogic().getQuery()).getDatabase().name.get() + "."
              + ((JetUQueriable)refObj.getBusinessLogic().getQuery()).getResourceName() + "." + refObj.getBLQualifyName();

        }else if (obj instanceof JetUDBTreeNode){
            re = ((JetUDBTreeNode)obj).getResourceName();
        }else if (obj instanceof RefReport){
          re = ((RefReport)obj).getFileName();
        }else{
          // Unknown kinds throw, and buildRelations then logs and skips them instead of storing a
          // nameless row.
          throw new RefResourceException("Can not get Name of Unknown type: " + obj);
        }

        return re;
    }

    /**
     * 取得 jet的所有数据源，并在引用跟踪表中建立其对应的 DataSource
     * @param dataSources Vector 需要跟踪的数据源
     * @param types Vector 需要跟踪的引用类型
     * @throws CrossRefException 创建引用跟踪表出错
     */
    private void initManager(Vector dataSources, Vector types) throws CrossRefException{
        // If an index database already exists for this universe, it is reused and its sources and
        // types are replaced. Otherwise a new manager is created with them.
        String path = universe.getFilePath();
        String name = universe.getName();
        if (referTool.isEverCreatedDB(path, name)){
            refManager = obtainManager(dataSources, types);
        }else{
            refManager = createManager(dataSources, types);
        }
    }

    private void addManagerEntries(CrossRefManager cRefM, Vector dataSources, Vector types){
      // Registers every data source name and type code. Each element must be a String and an
      // Integer respectively.
      for(int i = 0; i < dataSources.size(); i++)
        cRefM.addDataSource((String) dataSources.elementAt(i));

      for(int i = 0; i < types.size(); i++)
        cRefM.addType((Integer) types.elementAt(i));
    }

    private void resetManager(CrossRefManager cRefM)throws CrossRefException{
        // The lists are cloned first, because deleting from the live manager lists while walking
        // them would skip entries.
        Vector tmpVec = (Vector) cRefM.getDataSources().clone();
        for(int i = 0; i < tmpVec.size(); i++)
            cRefM.delDataSource((String) tmpVec.elementAt(i));

        tmpVec = (Vector) cRefM.getReferTypes().clone();
        for(int i = 0; i < tmpVec.size(); i++)
            cRefM.delType((Integer) tmpVec.elementAt(i));
    }

    private CrossRefManager createManager(Vector dataSources, Vector types) throws CrossRefException{
        String path = universe.getFilePath();
        String name = universe.getName();
        // Creates a new manager configured with the given sources and types, keyed by the universe
        // name and path.
        return new CrossRefManager(name, path, dataSources, types);
    }
    private CrossRefManager createDefaultManager()throws CrossRefException{
        String path = universe.getFilePath();
        String name = universe.getName();
        // Opens the manager for this universe's name and path without passing source or type
        // lists.
        return new CrossRefManager(name, path);
    }
    private CrossRefManager obtainManager(Vector dataSources, Vector types)throws CrossRefException{

        //一定首先判断是否已经初始化, 若未初始化则立即初始化
        CrossRefManager cRefM = null;

        // An open manager is reused. Otherwise the stored one is opened, and then its sources and
        // types are cleared and replaced with the given ones.
        if (isCreated())
            cRefM = refManager;
        else
            cRefM = createDefaultManager();


        //清除原有的项
        resetManager(cRefM);

        //加入数据源和类型的缺省项
        addManagerEntries(cRefM, dataSources, types);
        return cRefM;

    }

    public boolean isCreated(){
        // The only test of whether an index is available. Every tracking operation depends on it
        // through isTracked or a direct check.
        if (refManager == null)
            return false;
        else
            return true;
    }



    //取得依赖与指定treepanel的所有对象
    //如果指定的Object 是一个业务对象树的节点，所依赖的对象也为一个节点
    //如果指定的Object 是一个报表树节点，所依赖的对象也为报表节点
    //如果指定的Object 是一个链接层的数据库节点，所依赖的也为一个数据源结点
    public Vector getReferredBy(DefaultMutableTreeNode node) throws RefResourceException{

        // Unlike most calls, this throws instead of returning quietly when no manager exists.
        if (!isCreated())
            throw new RefResourceException("No usable CrossRefManager!");

        // The tree node's user object must be a JetObject, otherwise the cast fails. An untracked
        // object gives an empty vector.
        JetObject obj = (JetObject)node.getUserObject();

        if (!isTracked(obj))
          return new Vector();

        //获得所有引用 JetObject 的元素对象融
        return getReferredEntityFromManager(obj);
    }

    /**
     * Gets the dependants recorded in the index. For a queriable with business logic, or for a
     * category, its child nodes are added as ReferObjects, so they count as dependants too.
     */
    private Vector getReferredObjects(JetObject obj) throws RefResourceException{
      //DataSource Name
      String databaseName = getDatabaseName(obj);
      String resourceName = getReferenceName(obj);
      int id = referTool.getType(obj);

      Vector refObjs = null;
      try{
        refObjs = refManager.getReferredByObject(resourceName, id , databaseName);
      }catch(CrossRefException e){
        throw new RefResourceException("Get RefferredBy from CrossRefManager failed", e);
      }

      //所有引用了 node 的其他引用资源对象
      Vector re = new Vector();

      //如果节点为业务对象树的业务查询节点
      //或者节点为业务逻辑节点

      //如果业务查询上有业务逻辑
      if (obj instanceof JetUDBTreeNode){
        JetUDBTreeNode node = (JetUDBTreeNode)obj;
        if (node instanceof JetUQueriable){
          JBusinessLogic logic = getBusinessLogic ((JetUQueriable) node);
          if (logic != null){
            re.addAll(referTool.getCategory(logic));
            re.addAll(referTool.getDimension(logic));
            re.addAll(referTool.getMeasure(logic));
            re.addAll(referTool.getDetailInfo(logic));


            int size = re.size();
            for(int i = 0; i < size; i++){
              // Each child is converted with the same type codes used by toReferObject, so unknown
              // node kinds throw.
              refObjs.add(toReferObject((BLNodeImpl)re.get(i)));
            }
          }
        }}else if ( obj instanceof Category) {
          Category logic = (Category) obj;

          // These overloads fill re in place, so the category's nodes are appended in category,
          // dimension, measure, detail order.
          referTool.getCategory(logic, re);
          referTool.getDimension(logic, re);
          referTool.getMeasure(logic, re);
          referTool.getDetailInfo(logic, re);

          int size = re.size();
          for (int i = 0; i < size; i++) {
            refObjs.add(toReferObject( (BLNodeImpl) re.get(i)));
          }
        }

        return refObjs;
    }

    /**
     * 判断一个对象是否需要进入引用表
     * @param obj Object 被考查的对象
     * @return boolean 该对象的类型是否在目标类型中
     */
    public boolean isRequired(Object obj){
      // Null, non-JetObject input or a missing manager all give false before the type filter is
      // consulted.
      if (obj == null) return false;
      if (!(obj instanceof JetObject)) return false;
      if (!isCreated()) return false;

      Vector types = refManager.getReferTypes();
      return referTool.isRequired((JetObject)obj, types);
    }

    /**
     * 取当前工程下所有报告
     * @return Vector 当前工程下所有报告的 RefReport 向量
     */
    private Vector getAllReports(){
        // Lists the report names ReferTool finds under the universe path and wraps each one in a
        // RefReport tied to that path.
        Vector categories = new Vector();

        //得到所有报告的索引
        Vector rpts = referTool.searchReportByCatPath(universe.getFilePath());
        for(int i = 0; i < rpts.size(); i++){
            String rptName = (String)rpts.elementAt(i);
            categories.add(new RefReport(this.universe.getFilePath(), rptName));
        }
        return categories;
    }

    /**
     * 关闭一个报告
     * @param rpt JetRptReportSet 待关闭的报告
     * @param path String 报告所在路径描述
     * @param saveChanges boolean 是否保存改动
     */
    public void closeReport(JetRptReportSet rpt, String path, boolean saveChanges) throws RefResourceException{

        // Does nothing without a manager, for unsupported report file types, or for reports whose
        // data sources are not all configured.
        if (!isCreated())
          return;
        if (!referTool.isSupportReportType(path)) return;

        RefReport refReport = new RefReport(universe.getFilePath(), path);
        refReport.setReport(rpt);
        if (!isTracked(refReport)) return;


        try{
          this.refManager.closeReport(path, saveChanges);
        }catch(CrossRefException e){
          throw new RefResourceException ("Closing report in Reference Table failed: " + path, e);
        }
    }

    /**
     * 将对象树和打开的报告的索引保存到数据库
     */
    public void saveCatalog() throws RefResourceException{

        // Does nothing when no manager exists.
        if (!isCreated())
          return;

        try{
          this.refManager.saveCatalog();
        }catch(CrossRefException e){
          throw new RefResourceException("Save Catalog To CrossRef Table failed", e);
        }
    }

    /**
     * 向索引数据库中保存一个报告，以便将来索引。
     * @param rpt JetRptReportSet 一个可用的报告
     * @param path String 报告的路径
     * @param oldFile String 原来的报告路径
     */
    public void saveAsReport(JetRptReportSet rpt, String path, String oldFile) throws RefResourceException{

        // Re-indexes a report saved under a new path. The old file's entries are closed without
        // saving, and the report's relations are then imported under the new path.
        if (!isCreated())
          return;

        if (!referTool.isSupportReportType(path)) return;
        RefReport refReport = new RefReport(universe.getFilePath(), path);
        refReport.setReport(rpt);
        if (!isTracked(refReport)) return;


        //先把原来的报表的引用全删掉
        try{
          // A failure to close the old file is only logged, so the new report is still indexed.
          this.refManager.closeReport(oldFile, false);
        }catch(CrossRefException e){
          if (logger.isErrorEnabled())
            logger.error(e);
        }

        saveReportRelations(path, refReport);

    }

    /**
     * 向索引数据库中保存一个报告，以便将来索引。
     * @param rpt JetRptReportSet 一个可用的报告
     * @param path String 报告的路径
     */
    public void saveReport(JetRptReportSet rpt, String path)throws RefResourceException {

        // Does nothing without a manager, for an unsupported file type, or when the report's data
        // sources are not all configured.
        if (!isCreated())
          return;
        if (!referTool.isSupportReportType(path)) return;
        RefReport refReport = new RefReport(universe.getFilePath(), path);
        refReport.setReport(rpt);
        if (!isTracked(refReport)) return;

        try{
          refManager.saveReport(path);
        }catch(CrossRefException e){
          throw new RefResourceException("Save report " + path + " To CrossRef Table failed", e);
        }

    }

    private void saveReportRelations(String path, RefReport refReport) throws RefResourceException{
        Vector referred = null;
        Vector required = null;

        //报表 refReport 中引用的所有 Objects
        referred = referTool.getReferringObj(refReport, universe, null);
        // The referrers are fetched once, then filtered by the configured types.
        required = refManager.getReferTypes();
        required = filterRequired(referred , required);


        JetRptReportSet rptPanel = refReport.getReport();
        String[] dsIDs = rptPanel.getDataSetIds();
        // Relations are built and imported separately for each data set, with that data set's
        // source as alias. A failure stops the loop and leaves the earlier imports in place.
        for(int i = 0; i < dsIDs.length; i++){
            String dataBaseAlias = rptPanel.getDataSet(dsIDs[i]).getDataSourceName();
            Vector vec = buildRelations(refReport, required, dataBaseAlias);
            removeDuplicates(vec);
            try{
              refManager.importReferences(vec);
            }catch(CrossRefException e){
              throw new RefResourceException("Saveas report failed: " + path, e);
            }
        }
        notifyRefChanged();
    }


    /**
     * 向跟踪管理类中加入一个监听类
     * @param listener IReferenceListener 需要加入的监听者
     */
    public void addRefListener(IReferenceListener listener){
        // The same listener is never registered twice, so each change notifies it once.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * 从引用管理表中删除一个监听类
     * @param listener IReferenceListener 被删除的监听类
     */
    public void removeRefListener(IReferenceListener listener){
        // Removing a listener that was never added has no effect.
        if (listeners.contains(listener)){
            listeners.remove(listener);
        }
    }

    /**
     * 通知所有监听者，管理表中的数据发生更新
     */
    public void notifyRefChanged(){
      // Listeners are called in registration order. An exception from one stops the remaining ones
      // and reaches the caller of the change.
      for(int i = 0; i < listeners.size(); i++){
        IReferenceListener listener = (IReferenceListener)listeners.elementAt(i);
        listener.refRefresh();
      }
    }

    public static void deleteDatabase(){
      // Does nothing unless a singleton exists with a universe and an open manager.
      if (instance == null || instance.universe == null || !instance.isCreated())
        return;

      String filePath = instance.universe.getFilePath() ;
      String uName = instance.universe.getName();

      // The path is a plain concatenation with no separator added. For example, file path "/u/"
      // and name "demo" give "/u/demo_ref".
      String path = filePath + uName + "_ref";
      // exit closes the manager and clears the singleton before the database files are deleted, so
      // the next getInstance finds no index.
      instance.exit();
      CrossRefManager.deleteDatabase(path);

    }

    private Vector getReportNamesByDatabase(JetUDatabase database) throws RefResourceException{

      //DataSource Name
      String databaseName = getDatabaseName(database);
      String resourceName = getReferenceName(database);
      int id = referTool.getType(database);

      try{
        Vector vec = refManager.getReportByDataSourceName(resourceName, id , databaseName);
        removeDuplicates(vec);
        return vec;
      }catch(CrossRefException e){
        throw new RefResourceException("Get RefferredBy from CrossRefManager failed", e);
      }
    }

    public void delReferenceResource(String dataSourceName, String referredObjName, int type){
      // Does nothing without a manager. A CrossRefException from the manager is discarded and the
      // call returns normally.
      try{
        if (refManager != null)
          refManager.delReferResource(dataSourceName, referredObjName, type);
      }catch(CrossRefException e){}
    }

}
