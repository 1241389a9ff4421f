/*
 * Prepares a report engine for a run. It walks the report template and builds one ContainerInfo
 * per data container in the ReportViewCenter. Each one records the mapping names, dynamic-summary
 * keys, formula-to-section links, sub-report parameters and column-level security its container
 * needs. preinitEngine drives the work: it rebuilds the filter-control caches, then
 * initAllContainers resets the shared tables and calls addMappingNamesForReport on the report
 * body, which recurses through initContainerInfo, parseComponent and initDataContainer.
 * resolveColumnName and resolveRealColumn turn each referenced name into a runtime column name,
 * adding "@_@" plus a section owner for dynamic summaries or "#_#" for formulas that reference
 * them. Parameter setup, CLS queries and filter-control lookups all go through the report set
 * engine reached via the view center chain.
 */
package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.JResource;
import jet.bean.EngSInfo;
import jet.controls.JetBoolean;
import jet.controls.JetObject;
import jet.cs.jacl.SecurityData;
import jet.dataservice.api.JDataService;
import jet.datasource.JRExternalQueryRunner;
import jet.datastream.RecordLocation;
import jet.exception.EngingPreinitException;
import jet.exception.InvalidParameterException;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.ie.CLSInfo;
import jet.log.JRLoggingUtil;
import jet.report.JetRptArea;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDataContainer;
import jet.report.JetRptFilterControl;
import jet.report.JetRptObject;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSystemVariable;
import jet.report.chart.JetRptChartPlatform;
import jet.report.table.JetRptNewTable;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.reportset.JetRptReportSet;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.ReportCenter;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.engine.infocenter.SortInfo;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.util.ReportTools;
import jet.server.api.SecurityContext;
import jet.server.api.ServerInfo;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUUniverse;

import timer.Clocker;
import java.sql.Types;
import java.util.Date;
import jet.connect.DbValue;
import jet.formula.fArray;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptDBField;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptTextBox;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptservice.util.ParameterSortor;
import jet.udos.JHyperLinkTmpl;
import jet.universe.JetUDBField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.businesslogic.BLNode;
import jet.universe.dsdriver.UDSDriverManager;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.InvalidEntityException;
import jet.util.TreeIterater;
import chart.ChartDefinition;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptBreakContainer;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptReportBody;
import jet.report.JetRptSection;
import jet.report.JetRptSubLink;
import jet.report.chart.JetChartGroupInfo;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.table.JetRptTableCell;
import jet.rptservice.util.GroupStructionInfo;
import jet.universe.JetUFormulaInterface;
import jet.universe.businesslogic.DataElementInfo;
import java.util.ArrayList;
import jet.controls.JetProperty;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTHdDBField;
import jet.report.dhtmlView.JetRptBLNameNode;
import jet.report.dhtmlView.JetRptCategoryNode;
import jet.report.dhtmlView.JetRptDHTMLView;
import jet.rptservice.engine.accessor.cube.DimensionNameManager;
import jet.rptservice.engine.infocenter.CubeViewInfo;
import jet.rptservice.engine.infocenter.DimensionDesc;
import jet.rptservice.engine.infocenter.MDimensionDesc;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.MeasureInfo;
import java.security.acl.NotOwnerException;
import java.util.Collection;
import java.util.Map;
import java.util.Stack;
import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.controls.ColumnableMapping;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetQualifyReference;
import jet.controls.JetVector;
import jet.cs.jacl.JPermissionLinkException;
import jet.cs.jacl.JPolicyLinkException;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.report.JRObjectTemplate;
import jet.report.JetLink;
import jet.report.JetRptAreaDBText;
import jet.report.JetRptAreaText;
import jet.report.JetRptCTAggField;
import jet.report.JetRptDetailPanel;
import jet.report.JetRptField;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptParallelDetailPanel;
import jet.report.JetRptParallelGroupPanel;
import jet.report.JetRptParamForm;
import jet.report.JetRptParamLink;
import jet.report.JetRptPicture;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptRefParameterField;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionHeader;
import jet.report.JetRptSortContainer;
import jet.report.JetRptSubLinkContainer;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSystemField;
import jet.report.OnScreenFilter;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartShValExpCtrlItem;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableExpression;
import jet.report.specialFunc.SpecialFunction;
import jet.report.table.JetRptTableHeader;
import jet.reportLogic.objectLogic.JetFilterExpressionToolKit;
import jet.rptservice.api.DashboardEnv;
import jet.rptservice.pub.ColumnNameDataResourceTypeInfo;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.exception.SecurityEntryException;
import jet.universe.tools.QueryInfo;
import jet.util.RLSTools;
import jet.util.StringTools;
import java.io.IOException;
import java.text.ParseException;
import jet.acl.ACLException;
import jet.acl.JetAcl;
import jet.exception.FormulaSyntaxErrorException;
import jet.report.JetRptSort;
import jet.report.conditionalFormatting.ConditionalFormattingManager;
import jet.report.lc.JetRptConfig;
import jet.reportset.JSecurityEntryException;
import jet.rptservice.engine.infocenter.DataContainerNode;
import jet.rptservice.pub.JRecordSecurityContainer;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.Tools;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.util.HashVector;
import com.mirevo.util.loader.DynamicClassManager;
import java.io.FileNotFoundException;
import jet.jetc.ReadFailureException;
import jet.report.JetRptColumn;
import jet.report.conditionalFormatting.JetRptReportUFormulaSet;
import jet.report.gmap.JetRptGMarker;
import jet.report.onTheFlyFormula.JetRptFlyFormulaClass;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import java.util.Iterator;
import jet.report.conditionalFormatting.JetRptReportFormulaClass;
import jet.report.conditionalFormatting.JetRptReportFormulaClassSet;
import jet.reportLogic.objectInfo.SubRptParamInfo;
import jet.reportLogic.objectLogic.ControlObjectLogic;
import jet.rptengine.util.DataChannelManager;
import jet.rptengine.util.FcWithDcManager;
import jet.rptengine.util.OnScreenFilterTool;
import jet.universe.JetUFileQuery;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUserDataSource;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * The root class for server engines initialization.<br>
 * It provides main information and behavior for initializing.<br>
 * Other class for special engine type should extend from this
 * class and provide corresponding behavior for special engine.
 */
public class JEngineInitializer implements EngineInitializer,RecordLocation{
	
	/**
	 * Cache from a mapping name to the BL names that object uses directly. getDirectlyUsedBlNames
	 * fills it on demand, and preinitEngine empties it at the start of every run, so lookups never
	 * outlive one initialisation.
	 */
	Hashtable directlyUsedBlNames=new Hashtable();
	
   /**
    * Joins a mapping name to the upper-cased instance name of the section owner in dynamic-summary
    * runtime names. For example, AMT summarised in group panel GP1 becomes "AMT@_@GP1". The same
    * text appears as a literal in resolveRealColumn, resolveSortFields and filterMappingNames,
    * which all cut a name at its first occurrence.
    */
   public static final String RuntimeColName_DELIMITER="@_@";
   /**
    * Marks runtime names of formulas that reference dynamic summaries, for example "TOTAL#_#GP1".
    * resolveColumnName treats a result containing this text as a sign that a DB field must be
    * re-evaluated and clears its saved flag.
    */
   public static final String RuntimeColName_DELIMITER_FOR_FORMULA_REF_DYNAMIC_SUM="#_#";

   /**
    * Copied from the report template's compressIfNoRecord property on every preinitEngine;
    * norRecordTip likewise takes the template's no-record text.
    */
   public boolean bCompressNoRecord;
   public String norRecordTip;

   /* ReportServer engine main information.*/
   protected JetRptReport rptReport;
   protected JDataService dataService;
   protected ReportViewCenter rptViewCenter;
   protected Vector vecSubReports = new Vector();
	     
   protected String rptPath;

   //Find datasets in universe, universe name, can be null. 
   protected JetUUniverse universe;     
   
   /** Current using query name, and data source name*/
   protected String uQueryName;    
   protected String dataSourceName;
   protected String driverUrl      = null; 
   protected String whereName      = null;
   protected String whereString    = null;
   /**
    * Holds the system variable values; setUserName writes the user name into it, while getUserName
    * reads the report set engine instead.
    */
   private JetRptSystemVariable hdsVariable = new JetRptSystemVariable();
   /**
    * Data source names whose Java formula has already been loaded during the current
    * initAllContainers walk. initContainerInfo loads a data source only when its name is missing
    * here, and initAllContainers empties the list before and after the walk.
    */
   private Vector   unknownDataSets  = new Vector();
   /**
    * Per data source name, a RptRuntimeDataSourceInfo caching the on-the-fly formula class per
    * query and BL name plus the conditional-format formula class. initAllContainers clears it at
    * the start of each run, so classes are reloaded once per preinit.
    */
   private Hashtable runtimeDataSourceInfo = new Hashtable();
   
   /**
    * Replaces the table by reference; the next initAllContainers clears whatever table is
    * installed here, including one that a caller still holds.
    */
   public void setRptRuntimeDataSourceInfo(Hashtable rtDsrcInfo){
	   this.runtimeDataSourceInfo = rtDsrcInfo;
   }
   
   /**
    * Returns the live table that initContainerInfo fills, not a copy.
    */
   public Hashtable getRptRuntimeDataSourceInfo(){
	   return runtimeDataSourceInfo;
   }

   private Connection          dbConnection = null;
   private ResultSet           resultSet    = null;
   private EngSInfo           browserInfo  = null;
   /**
    * Value stored by setFetchSupportInfo and returned by getFetchSupportInfo; nothing else in this
    * class reads it.
    */
   private boolean             drillFilter  = false;
   
   protected JRExternalQueryRunner          jreqRunner = null;
   protected Vector                         subLink    = null;
   protected Hashtable paramDescs = null;

   /** Java formula. */
   protected JavaFormula javaFormula = null;
   
   //Connection information.
   protected String strURL          = null;
   protected String strUID          = null;
   protected String strPSWD         = null;
   protected String strJdbcDriver   = null;

   /**
    * Set by the three-argument constructor or setSingleThread; this class only stores it.
    */
   public boolean singleThread;   // indicate this engine is used for single thread.
   public Hashtable paramInSubSec=new Hashtable();
   /**
    * Appended to toString after "@", so traces can tell engine instances apart.
    */
   public int id; // unique object ID.
   
   protected  long start;//for trace
   protected  long startRun;
   protected  long estart;
   /**
    * Static, so every engine instance shares one realm: setSecurityData on any instance changes
    * what all of them pass to JRecordSecurityContainer in initDataContainer.
    */
   static SecurityData securityData = null;
   public SecurityContext secCxt = null;
	
   /**
    * Separator used by the constructor to rewrite the logging NDC as "<prefix>*<hashCode>".
    */
   public static final String IDSeperator = "*";
   public boolean isDHTML = false;
   
   //-------------------for link report--------------------------
   //key = linkSubColName, value = linkMainColName
   //e.g.: when in links string is something like: MainQuery."order_detial"."order_ID" -> AA."order_detail"."order_ID"
   //linkSubColName = "order_detail"."order_ID"
   //linkMainColName = MainQuery."order_detail"."order_ID"
   protected Hashtable linkMainColNameMap = new Hashtable();
   //key = main query column name, value = sub query column name
   //e.g.: when in links string is something like: MainQuery."order_detial"."order_ID" -> AA."order_detail"."order_ID"
   //linkMainColName = MainQuery."order_detial"."order_ID"
   //linkSubColName = AA."order_detail"."order_ID"
   protected Hashtable linkSubColNameMap = new Hashtable();

   //for multi link
   //Hashtable:key=String(object name or area name),value=LinkInfo(original or default)
   protected Hashtable htLinkObjectLinkInfos = new Hashtable();
   /**
    * get LinkInfo according to object name
    */
	public LinkInfo getLinkInfo(String s) {
		// The lookup key starts as the given name; an area that is not a default-type area and has
		// UseDefault set uses its based area's instance name instead, so all such areas share the
		// default area's LinkInfo. Returns null when no link was recorded.
		String key = s;
		JetObject o=rptReport.nameToObject(s);
		if(o instanceof JetRptArea){
			JetRptArea area = (JetRptArea)o;
			if(!area.isDefaultTypeArea()){
				if(((JetBoolean)area.getPropertyByName("UseDefault")).booleanValue()){
					key = ((JetRptArea)area.getBasedArea()).getInstName();
				}
			}
		}
		return (LinkInfo)htLinkObjectLinkInfos.get(key);
	}

	/**
	 * Collects the LinkInfos of other objects that point at the same report set, report and view
	 * as the named object's link. Matching compares names ignoring case, and a null report set
	 * name matches only another null.
	 */
	public List getAssistLinkInfos(String s, JetRptReportSet rptSet) {
		Vector vector =  new Vector();
		JetRptObject jetrptobject = (JetRptObject)rptReport.nameToObject(s);
		LinkInfo linkInfo = getLinkInfo(s);
		// The result stays empty when the object has no LinkInfo, or when
		// EngineTools.hasParameterLinks reports true for its parameter links. The second argument
		// of that call is true only for data sets whose resource type is neither 1 nor 2.
		if(linkInfo != null) {
			// find data set
			int type = 0;
			DataSet dataSet = ReportTools.getDataSet(jetrptobject);
			if(dataSet != null)
				if(dataSet.getDataResourceType() == 2
						|| dataSet.getDataResourceType() == 1)
					type = 1;
			if(EngineTools.hasParameterLinks(linkInfo.getParamLinks(), type == 0)) 
					return vector;
		} else {
			return vector;
		}
		String sourceId = linkInfo.getRptSetName();
		String targetName = linkInfo.getRptName(rptSet);
		String targetLabel = linkInfo.getViewName(rptSet);
		Enumeration it = htLinkObjectLinkInfos.keys();
		
		
		while(it.hasMoreElements()) {
			String reportObjectName = (String)it.nextElement();
			// Skips the object's own entry, comparing instance names without regard to case.
			if(s.equalsIgnoreCase(reportObjectName))
					continue;
			LinkInfo tempLinkInfo = (LinkInfo)htLinkObjectLinkInfos.get(reportObjectName);
			// Both report set names null, or both present and equal ignoring case, counts as the
			// same source.
			if(((sourceId == null) && (tempLinkInfo.getRptSetName() == null) || ((sourceId != null) && (sourceId.equalsIgnoreCase(tempLinkInfo.getRptSetName()))))) {
				
				String tempRSName = targetName;
				String tempRVName = targetLabel;
				if(tempRSName.equalsIgnoreCase(tempLinkInfo.getRptName(rptSet)) 
						&& tempRVName.equalsIgnoreCase(tempLinkInfo.getViewName(rptSet))) {
						vector.addElement(tempLinkInfo);
				}
			}
		}
		
		return vector;
	}	   

	   /**
	    * Read at the checkpoints in preinitEngine, initAllContainers, initContainerInfo and
	    * initDataContainer, each of which throws JRStopEngineException when it is true. It is
	    * volatile so that a write from another thread is seen by a running initialisation.
	    */
	   protected volatile boolean isStopping=false;
	   public boolean isStopping(){
		   return this.isStopping;
	   }
		public void setDHTML(boolean dhtml) {
			isDHTML = dhtml;
		}
		public boolean isDHTML() {
			return isDHTML;
		}
		boolean allowFFP=false;
		/**
		 * Sets whether the engine is allowed to run FFP.
		 */
		public void setAllowFFP(boolean allow) {
			allowFFP = allow; 
		}
		/**
		 * The base class always answers false; subclasses may override it.
		 */
		public boolean isFFP() {
			return false;
	   }
	   private boolean reportFilter = false;
	   ServerInfo serverInfo = null;
	   
	    /**
	    * Answer if need create data into buffer and when get values from 
	    * FFP, get them by means of cursor or not.
	    */
	   public boolean isDbBufferFast(){
		   return false;
	   }
	   
	   /**
	    * These three delegate to the report set engine without a null check, so they need the view
	    * center to report center to report set chain to be set.
	    */
	   public boolean isPipe(){
		   return getRptSetEngine().isPipe();
	   }
	   public boolean isDhtmlOnDemand(){
		   return getRptSetEngine().isOnDemandReport();
	   }
	   public boolean isDhtmlPipeLine(){
		   return getRptSetEngine().isDhtmlPipeline();
	   }
	   
	   // Checks whether the data of a container can be shared in the template.
	   protected boolean canBeSharedInTempl(JetRptDataContainer curContainer){
		 long t1 = 0l;
		    long t2 = 0l;
		   if(JRLog.isTrace(5)){
				 t1 = System.currentTimeMillis();
			}
		   boolean bCacheQuery=true;
		 	boolean bFFP = reportFilter;
		   boolean dataInherit = curContainer.dataInherit.get();
		   boolean cached = true;
		 	if(!dataInherit){
			   // Only tables, crosstabs, section objects and charts carry a cache flag; any other
			   // container type keeps cached true. A sub-report engine ORs in its own isCache().
			   if(curContainer instanceof JetRptNewTable)
				   cached = ((JetRptNewTable)curContainer).cache.get();
			  else if(curContainer instanceof JetRptCTCrossTab)
				  cached = ((JetRptCTCrossTab)curContainer).cache.get();
			  else if( curContainer instanceof  JetRptSectionObject )
				  cached = ((JetRptSectionObject)curContainer).cache.get();
			  else if(curContainer instanceof JetRptChartPlatform)
				  cached = ((JetRptChartPlatform)curContainer).cache.get();
			  if( this instanceof JSubReportEngine )
				  cached = cached || ((JSubReportEngine)this).isCache();
			  
			  JetRptDataSet rptDataSet = (JetRptDataSet)ReportTools.getDataSet(curContainer);
			  if(rptDataSet!=null){
				  if(rptDataSet instanceof JetRptHDSDataSet)
					  bCacheQuery = false;
				  else
					  bCacheQuery = ReportTools.canCacheQueryForDefault(universe, rptDataSet.getDataSourceName(), rptDataSet.getQueryName());
			  }
		   }
		   // && binds tighter than ||, so an inheriting container is shared whatever its cache
		   // settings, provided bFFP is false.
		   boolean shared =  !bFFP && ( dataInherit || cached  && bCacheQuery);
			if(JRLog.isTrace(5)){
				long t3 = System.currentTimeMillis();
				String tag = name();
				JRLog.trace(5, tag
						+ " In JEngineInitializer.canBeSharedInTempl... for"
						+ EngineTools.printContainerInfor(curContainer) 
						+ ", bFFP = " + bFFP
						+ ", dataInherit = " + dataInherit
						+ ", bCached = " + cached
						+ ", cacheQueryDef = " + bCacheQuery
						+ ";\t*********** canBeShared = "
						+  shared
						+ "  [ELAPSED]: "
						+ Long.toString((t3 - t1))
						+ " ms");
			}
		   return shared;
	   }
	   
	protected JEngineInitializer(){
		// Start time for tracing only, set when trace level 5 is on.
		if (JRLog.isTrace(5)) {
			start = System.currentTimeMillis();
		}

		String ndc = JRLoggingUtil.getNDC();
		if (ndc == null) {
			ndc = "";
		}

		// Keeps only the text before the first "*" and appends this engine's hash code. For
		// example, an NDC of "job7*991" becomes "job7*" plus this hashCode, so nested engines
		// replace the id instead of stacking them.
		int index = ndc.indexOf(IDSeperator);
		String p = (index == -1) ? ndc : ndc.substring(0, index);
		String s = p + IDSeperator + (hashCode());
		JRLoggingUtil.setNDC(s);
	}

	   protected JEngineInitializer(JetUUniverse uuni, JetRptReport rpt)  { 
		   this();
		   universe  = uuni;
		   rptReport = rpt;
		}

	   /**
	    * The constructors chain to the no-argument one, so the NDC rewrite happens for every
	    * instance.
	    */
	   protected JEngineInitializer(JetUUniverse uuni, JetRptReport rpt, boolean singleThread)  { 
		   this(uuni, rpt);
		   this.singleThread = singleThread;
		   
		}

	   /**
	    * @param rptViewCenter the rptViewCenter to set
	    */
	   public void setReportViewCenter(ReportViewCenter rptViewCenter) {
	   	this.rptViewCenter = rptViewCenter;
	   }

	   /**
	    * @return the rptViewCenter
	    */
	   public ReportViewCenter getReportViewCenter() {
	   	return rptViewCenter;
	   }
	   /**
	    * Each step of this chain returns null when the previous link is missing. Many callers,
	    * such as getParameters, getUserName and the CLS getters, dereference getRptSetEngine
	    * directly and therefore require the full chain.
	    */
	   public ReportCenter getReportCenter(){
		 ReportViewCenter tempRptViewCenter=getReportViewCenter();
		 if(tempRptViewCenter!=null){
			 return tempRptViewCenter.getRptCenter();
		 }
		 return null;
	   }
	   public ReportSetCenter getReportSetCenter(){
			 ReportCenter tempRptCenter=getReportCenter();
			 if(tempRptCenter!=null){
				 return tempRptCenter.getRptSetCenter();
			 }
			 return null;
	  }
	  public JRptSetEngine getRptSetEngine(){
			 ReportSetCenter tempRptSetCenter=getReportSetCenter();
			 if(tempRptSetCenter!=null){
				 return tempRptSetCenter.getRptSetEngine();
			 }
			 return null;
	  }

	  public void setSingleThread(boolean bb){
		   this.singleThread = bb;
	   }

	  /**
	   * Returns null when there is no view center, no sort-by-other table, or no entry for the
	   * given instance name.
	   */
	  protected SortInfo getSortInfoByOther(String s){
		  SortInfo sortInfo = null;
		  if(rptViewCenter != null){
			  Hashtable sortInfoByOther = rptViewCenter.getSortInfoByOther();
			  if(sortInfoByOther != null){
				  sortInfo = (SortInfo)sortInfoByOther.get(s);
			  }
		  }
		  return sortInfo;
	  }

	  /**
	   * The no-argument CLS getters ask about the report body.
	   */
	  public boolean getDoCLS(){
		  return getDoCLS(rptReport.getRptBody());
	  }

	  public boolean getIsDenyAll(){
		  return getIsDenyAll(rptReport.getRptBody());
	  }

	  public Vector getDeniedFlds(){
		  return getDeniedFlds(rptReport.getRptBody());
	  }

	  // CLS information of the container's data set from the RSD info.
	  private CLSInfo getRsdClsInfo(JetRptDataContainer container){
		  JRptSetEngine rptSetEngine = getRptSetEngine();
		  if(!rptSetEngine.isRsd()){
			  return null;
		  }
		  DataSet dataSet = ReportTools.getDataSet(container);
		  if(dataSet == null){
			  return null;
		  }
		  int rsdKey = rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine)rptSetEngine).getRSDKey() : 0;
		  return rptSetEngine.getMainRptSetEngine().getRSDInfo().getCLSInfo(rsdKey, dataSet.getName());
	  }

	  // CLS information of the container's data set from the bursting RSD provider.
	  private CLSInfo getBurstingRsdClsInfo(JetRptDataContainer container){
		  JRptSetEngine rptSetEngine = getRptSetEngine();
		  if(!rptSetEngine.isBurstingRsd()){
			  return null;
		  }
		  DataSet dataSet = ReportTools.getDataSet(container);
		  if(dataSet == null){
			  return null;
		  }
		  int rsdKey = rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine)rptSetEngine).getRSDKey() : 0;
		  return rptSetEngine.getMainRptSetEngine().getBurstingRSDProvidor().getReportSetEnv(rsdKey)
				  .getCLSInfo(dataSet.getName());
	  }

	  /**
	   * Three sources in order: RSD CLS info, bursting RSD CLS info, and otherwise the
	   * ContainerInfo that initDataContainer filled for the fit data container. A missing info
	   * gives false, and a container without a fit data container is logged and also gives false.
	   */
	  public boolean getDoCLS(JetRptDataContainer container){
		  JRptSetEngine rptSetEngine = getRptSetEngine();
		  if(rptSetEngine.isRsd()){
			  CLSInfo clsInfo = getRsdClsInfo(container);
			  return clsInfo == null ? false : clsInfo.isDoCls();
		  }
		  if(rptSetEngine.isBurstingRsd()){
			  CLSInfo clsInfo = getBurstingRsdClsInfo(container);
			  return clsInfo == null ? false : clsInfo.isDoCls();
		  }
		  boolean doCLS = false;
		  try{
			  JetRptDataContainer dc = checkDataContainer(container);
			  ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dc.getInstName());
			  if(containerInfo != null){
				  doCLS = containerInfo.doCLS;
			  }
		  }catch(JRScheduleException e){
			  if(JRLog.isError(2)){
				  JRLog.error(2, e);
			  }
		  }
		  return doCLS;
	  }

	  /**
	   * Same source order as getDoCLS, returning the deny-all flag, false when unknown.
	   */
	  public boolean getIsDenyAll(JetRptDataContainer container){
		  JRptSetEngine rptSetEngine = getRptSetEngine();
		  if(rptSetEngine.isRsd()){
			  CLSInfo clsInfo = getRsdClsInfo(container);
			  return clsInfo == null ? false : clsInfo.isDenyAll();
		  }
		  if(rptSetEngine.isBurstingRsd()){
			  CLSInfo clsInfo = getBurstingRsdClsInfo(container);
			  return clsInfo == null ? false : clsInfo.isDenyAll();
		  }
		  boolean denyAll = false;
		  try{
			  JetRptDataContainer dc = checkDataContainer(container);
			  ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dc.getInstName());
			  if(containerInfo != null){
				  denyAll = containerInfo.isDenyAll;
			  }
		  }catch(JRScheduleException e){
			  if(JRLog.isError(2)){
				  JRLog.error(2, e);
			  }
		  }
		  return denyAll;
	  }

	  /**
	   * In the two RSD modes, a new Vector is built from the CLS info's array on every call;
	   * otherwise the ContainerInfo's own deniedFlds vector is returned, or null when unknown or
	   * on error.
	   */
	  public Vector getDeniedFlds(JetRptDataContainer container){
		  JRptSetEngine rptSetEngine = getRptSetEngine();
		  if(rptSetEngine.isRsd()){
			  CLSInfo clsInfo = getRsdClsInfo(container);
			  if(clsInfo == null){
				  return null;
			  }
			  String[] deniedFld = clsInfo.getDeniedFld();
			  return deniedFld == null ? null : new Vector(Arrays.asList(deniedFld));
		  }
		  if(rptSetEngine.isBurstingRsd()){
			  CLSInfo clsInfo = getBurstingRsdClsInfo(container);
			  if(clsInfo == null){
				  return null;
			  }
			  String[] deniedFld = clsInfo.getDeniedFld();
			  return deniedFld == null ? null : new Vector(Arrays.asList(deniedFld));
		  }
		  Vector deniedFlds = null;
		  try{
			  JetRptDataContainer dc = checkDataContainer(container);
			  ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dc.getInstName());
			  if(containerInfo != null){
				  deniedFlds = containerInfo.deniedFlds;
			  }
		  }catch(JRScheduleException e){
			  if(JRLog.isError(2)){
				  JRLog.error(2, e);
			  }
		  }
		  return deniedFlds;
	  }

		/**
		 * Copies the engine's parameter descriptions.
		 */
		protected void initParamWherePreinit(){
			Hashtable paramDscs = getParameters();
			if (paramDscs != null) {
				paramDescs = (Hashtable) paramDscs.clone();
			} else {
				paramDescs = new Hashtable();				
			}
		}
		
		   /**
		    * get the parameter descriptions copied for this engine.
		    */
		   @Override
		   public Hashtable getParamDescs(){
			   return paramDescs;
		   }

			/**
			 * get the parameters buffer of the report set engine.
			 */
			@Override
			public Hashtable getParameters(){
				// The buffer is owned by the report set engine; the initParams methods below
				// change the ParamDesc objects inside it in place.
				return getRptSetEngine().getParamsBuffer();
			}
		   
		   /**
			* for link report or drilling up.
			* @param paramString   Hashtable    it stores the original string values.
			*/
		   @Override
		   public void initParamsWithString(Hashtable paramString,Locale locale) throws InvalidParameterException{
		   	Hashtable paramsBuffer = getParameters();	   	
			if (!paramsBuffer.isEmpty()) {				
			    Hashtable tempTable = (Hashtable)paramsBuffer.clone();
				if (paramString != null) {				
					// Iterates over a snapshot array of the clone's keys, so removing consumed
					// names from the clone during the loop is safe.
					Object[] paramKeys = tempTable.keySet().toArray();
					for (int i = 0; i < paramKeys.length; i++) {
						Object paramKey = paramKeys[i];						
						String value = (String) paramString.get(paramKey);
						if (value != null) {							
							tempTable.remove(paramKey);
							
							// Convert string values to local object values.
							ParamDesc paramDesc = (ParamDesc)paramsBuffer.get(paramKey);
							// Keys are used as given, with no upper-casing, so paramString must
							// use the buffer's key spelling.
							paramDesc.setValue(value,locale)	;
						}
					}
				}
				if(JRLog.isTrace(5)){
					String tag = name();
					JRLog.trace(5, tag + 
						" (for link report) initParamsWithString finish" +
						". paramsBuff = " + paramsBuffer +
						", the input params is: " + paramString);
				}
				//check if all param has been consumed
				if (tempTable.size() != 0){				
					if(JRLog.isError(2))
						JRLog.error(2, JResource
							.getMessage("ENG_LOSEPARAM")
							+ ", left param is : "
							+ tempTable
							+ ", on "
							+ name());
				}
			}			
		}
		   
		 // Same as above, also setting the encoding of each parameter.
		   public void initParamsWithString(Hashtable paramString,Locale locale, String encoding) throws InvalidParameterException{
			   	Hashtable paramsBuffer = getParameters();	   	
				if (!paramsBuffer.isEmpty()) {				
				    Hashtable tempTable = (Hashtable)paramsBuffer.clone();
					if (paramString != null) {				
						Object[] paramKeys = tempTable.keySet().toArray();
						for (int i = 0; i < paramKeys.length; i++) {
							Object paramKey = paramKeys[i];						
							String value = (String) paramString.get(paramKey);
							if (value != null) {							
								tempTable.remove(paramKey);
								
								// Convert string values to local object values.
								ParamDesc paramDesc = (ParamDesc)paramsBuffer.get(paramKey);
								paramDesc.setEncoding(encoding);
								paramDesc.setValue(value,locale)	;
							}
						}
					}
					if(JRLog.isTrace(5)){
						String tag = name();
						JRLog.trace(5, tag + 
							" (for link report) initParamsWithString with encoding finish" +
							". paramsBuff = " + paramsBuffer +
							", the input params is: " + paramString +
							", encoding = " + encoding);
					}
					//check if all param has been consumed
					if (tempTable.size() != 0){				
						if(JRLog.isError(2))
							JRLog.error(2, JResource
								.getMessage("ENG_LOSEPARAM")
								+ ", left param is : "
								+ tempTable
								+ ", on "
								+ name());
					}
				}			
			}

    public Vector getRptSubReports(){
	    return vecSubReports;    
	}
    public void setServerInfo(ServerInfo sInfo){
    	this.serverInfo = sInfo;
    }

public ServerInfo getServerInfo(){
	return getRptSetEngine().getServerInfo();
}

public void setSecurityData(SecurityData d){
	securityData = d;
}

/** @return the realm (users, groups and roles) the engines are given, null when none is */
public static SecurityData getSecurityData(){
	return securityData;
}
 
public void setSecurityContext(SecurityContext secCxt){
	this.secCxt = secCxt;
}

boolean burst=false;
private JetUJdbcSupportInfo jdbcSupportInfo;
public void setBurst(boolean isBurst){
	burst=isBurst;
}


	@Override
	public boolean preinitEngine() throws EngingPreinitException {
		return preinitEngine(false);
	}
	/**
	 * Order matters: the BL name cache is cleared, the stop flag checked, the filter-control
	 * caches rebuilt, the template's no-record settings and reportFilter copied, and then
	 * initAllContainers walks the report. Any Throwable, a stop included, is logged and rethrown
	 * as EngingPreinitException, so a normal return always yields true.
	 */
	public boolean preinitEngine(boolean initilizeFCValues) throws EngingPreinitException {
		// The cached BL names are cleared on every preinit, so nothing is carried over from an
		// earlier run.
		directlyUsedBlNames.clear();
		long t1 = 0;		
		if (JRLog.isTrace(4)) {		
			 t1 = System.currentTimeMillis();
			 String tag = name();			
			String curRptName = getReportCenter()==null? "":getReportCenter().getRptName();
			String curRptSetName = getReportSetCenter() == null ? "" : getReportSetCenter().getRptSetName();
			JRLog.trace(4,
					tag + " [CatalogName] = " + 
					"; [RptSetName] = " + curRptSetName +
					"; [ReportName] = " + curRptName +
					"; rptReport = " + EngineTools.printObject(rptReport) );					
		}		
		
		Clocker myCl = new Clocker();
		myCl.reset();
		boolean success = false;
		int errId = 0;
		try { 
			//check launch status
			if (isStopping()) {
				if(JRLog.isTrace(5)){
						JRLog.trace(5, name() + " STOP In JEngineInitializer.preinitEngine().");
				}
				throw new JRStopEngineException(225026,
						new String[]{"engine is stopped when preinitEngine."}
				, null);
			}
			   // Rebuilds the filter-control maps from the current template before the walk,
			   // because parseComponent asks getFilterControl for each container's on-screen
			   // filter columns.
			   clearhtDcToFilterControls();
				bCompressNoRecord = rptReport.compressIfNoRecord.get();
				norRecordTip = rptReport.noRecordTip.get();
				reportFilter = isDbBufferFast();
				initAllContainers(initilizeFCValues);
				success = true;
		} catch (Throwable e) {
			if (JRLog.isError(1)) {
				JRLog.error(1, e);
			}
			  throw new EngingPreinitException(e);
		}
              myCl.output("Prepare Initializing Engine");

		if (JRLog.isTrace(4)) {
			long t2 = System.currentTimeMillis();
			String tag = name();						
			JRLog.trace(4,
					5225002,
					new Object[] {
						tag,
						Long.toString((t2 - t1))});
		}
		// In normal mode (no dashboard and initilizeFCValues false), the view center is seeded
		// with each filter control's current template selections. Controls without a selection are
		// left out. For example, a control selecting "CA" and "NY" maps to the Vector ["CA",
		// "NY"].
		if(!initilizeFCValues && this.getRptSetEngine().getDashboardEnv() == null){//for normal model
			//initialize filter controls from their template selections
			HashMap htFC2Values = new HashMap();
			List list = this.getAllFilterControl();
			for(java.util.Iterator p = list.iterator(); p.hasNext();){
				JetRptFilterControl control = (JetRptFilterControl)p.next();
				String[] values = control.getCurrentSelects();
				if((values == null) || (values.length == 0)){
					continue;
				}
				Vector vecValues = new Vector();
				for(int i = 0, n = values.length; i < n; i++){
					vecValues.add(values[i]);
				}
				htFC2Values.put(control, vecValues);
			}
			if(JRLog.isTrace(6)){
				JRLog.trace(6, "[JEngineInitializer]Initialize FilterControls's values from template: " + htFC2Values);
			}
			this.rptViewCenter.initializeFCValue(htFC2Values);
		}
		return success;
	}


  boolean subLinkFilter = false;

  /**
   * Maps each JetRptDBField to its summary description from describeSummary. initParseEngine fills
   * it, getFldSummaryInfo exposes it, and initAllContainers clears it.
   */
  Hashtable cachedBLNodes = new Hashtable();

  /**
   * Chart instance name to the Vector of group panels that canChartShareGroup matched when the
   * chart could not merge into its parent. parseComponent reads it to take the series and category
   * special functions from those panels.
   */
  private java.util.Hashtable chartBasedGroups = new java.util.Hashtable();

  @Override
  public void initParamsWithDesc(Hashtable paramDescs, Locale loc) throws InvalidParameterException {
    Hashtable paramsBuff = getParameters();
    if (!paramsBuff.isEmpty()) {
      Hashtable paramLeft = (Hashtable) paramsBuff.clone();
      if (paramDescs != null) {
        String[] parameterNames = (String[]) paramLeft.keySet().toArray(new String[0]);
        ParameterSortor pSortor = new ParameterSortor(parameterNames, paramLeft);
        String[] sortedNames = pSortor.sort();
        for (int i = 0; i < sortedNames.length; i++) {
          String name = sortedNames[i];
          ParamDesc desc = (ParamDesc) paramDescs.get(name);
          if (desc != null) {
            paramLeft.remove(name);
            ParamDesc param = (ParamDesc) paramsBuff.get(name);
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
        JRLog.trace(5, reportName + " (for link report) initParamsWithDesc finish. paramsBuff = " + paramsBuff +
            ", the input params is: " + paramDescs);
      }
      if (paramLeft.size() != 0 && JRLog.isError(2)) {
        JRLog.error(2, JResource.getMessage("ENG_LOSEPARAM") + ", left param is : " + paramLeft + ", on " + this.name());
      }
    }
  }

  /**
   * Like initParamsWithDesc, but sets DbValue objects directly without a display-string round
   * trip. Afterwards paramDescs holds this DbValue table, so getParamDescs returns it.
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


  /**
   * Unlike the two-argument version, names are taken in Hashtable enumeration order without
   * ParameterSortor, and each matched parameter gets the encoding before its value.
   */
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
    // Walks every data container node in the view center. Results are appended without a duplicate
    // check, so two containers on the same query list the same field twice.
    Vector rst = new Vector();

    if (rptViewCenter != null) {
      String[] nodeNames = getAllDataContainerNodes();

      for (int i = 0; i < nodeNames.length; i++) {
        ContainerInfo containerInfo = rptViewCenter.getContainerInfo(nodeNames[i]);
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
      JetRptDataContainer dataContainer = (JetRptDataContainer) rptReport.getRptBody();
      ContainerInfo containerInfo = rptViewCenter.getContainerInfo(dataContainer.getInstName());
      if (containerInfo != null) {
        getAvlGroupFields(isBoolean, rst, containerInfo.dataSourceName, containerInfo.uQueryName, containerInfo.mappingFlds);
      }
    }
    return rst;
  }

  /**
   * With isBoolean, only entities of SQL type BIT whose upper-cased name is among the container's
   * mapping fields pass. Then only DB fields, formula query fields and formulas whose canSummary
   * is true are added. For example, a mapped BIT column ACTIVE is listed, while an unmapped one is
   * not.
   */
  private void getAvlGroupFields(boolean isBoolean, Vector rst, String dataSourceName, String uQueryName, Vector mappingFields) {
    Vector v = universe.getAvailableResourceEntitys(dataSourceName, uQueryName);
    int size = v.size();

    for (int j = 0; j < size; j++) {
      JetUResourceEntity fld = (JetUResourceEntity) v.elementAt(j);

      if (isBoolean) {
        if (fld.getColDesc().getSqlType() == Types.BIT) {
          String fieldName = fld.getResourceName().toUpperCase();
          if (!mappingFields.contains(fieldName)) continue;

        } else
          continue;
      }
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
    this.resultSet = p_data;
  }


  public void setFetchSupportInfo(boolean isSupport) {
    this.drillFilter = isSupport;
  }

  public boolean getFetchSupportInfo() {
    return this.drillFilter;
  }

  public void setConnection(Connection conn) {
    this.dbConnection = conn;
  }

  public Connection getConnection() {
    return this.dbConnection;
  }

  /**
   * Strips report-only and decorated names with filterMappingNames, then asks the universe to
   * confirm the rest exist in the container's query. Names present without a data set raise
   * 225018, and a missing query or entity raises 225003 naming the container.
   */
  private void reportValidationCheck(ContainerInfo containerInfo) throws JRScheduleException {
    String dataSourceName = containerInfo.dataSourceName;
    String uQueryName = containerInfo.uQueryName;
    JetRptDataContainer dataContainer = containerInfo.container;

    if (JRLog.isTrace(5)) {
      String reportName = this.name();
      JRLog.trace(5, reportName + " JEngineInitializer.reportValidationCheck for" + EngineTools.printContainerInfor(dataContainer) + "begin...");
    }

    try {
      Vector mappingNames = filterMappingNames(containerInfo.mappingFlds, containerInfo.htDynamicSummary, containerInfo.pNameInParamLink, getHtJetRptFlyFormulaCollection(containerInfo), containerInfo.rptUFmls, containerInfo.getRefDynamicSummaryFormula());
      Vector additionalMappingNames = filterMappingNames(containerInfo.additionalMappingFlds, containerInfo.htDynamicSummary, containerInfo.pNameInParamLink, getHtJetRptFlyFormulaCollection(containerInfo), containerInfo.rptUFmls, containerInfo.getRefDynamicSummaryFormula());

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

  /**
   * A null query name returns without checking, as does an empty or null name list.
   */
  private void checkMappingFieldsValid(String dataSourceName, String uQueryName, Vector mappingNames) throws CannotFindQuery, InvalidEntityException {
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
    // Without a data source name, the universe-wide overload looks the query up by name alone.
    if (dataSourceName != null)
      universe.checkIfMappingFldsValidToQuery(dataSourceName, uQueryName, mappingFieldNames);
    else
      universe.checkIfMappingFldsValidToQuery(uQueryName, mappingFieldNames);
  }

  /**
   * Reduces mapping names to those the query itself must supply, keeping first-seen order without
   * duplicates. For example, "TOTAL#_#GP1" becomes its formula's upper-cased resource name when
   * the reference table has that exact key, and "TOTAL" otherwise. "AMT@_@GP1" keyed in
   * dynamicSummary to a formula becomes "AMT", but is dropped when keyed to a BLNode.
   */
  private Vector filterMappingNames(Vector baseNames, Hashtable dynamicSummary, Vector pNameInParamLink, Hashtable flyFormulas, Hashtable rptUFormulas, Hashtable htDynamicSummaryFormula) {

    Vector rptMappingNames = new Vector();
    for (int i = 0; i < baseNames.size(); i++) {
      String tempName = (String) baseNames.elementAt(i);
      //filter the ufml field
      if (htDynamicSummaryFormula != null) {
        int idx = tempName.indexOf("#_#");
        // The index must be above 0, so a name that starts with the delimiter is kept whole.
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
        // The "@_@" cut applies only when the decorated name is a key of the dynamic summary
        // table; other decorated names pass through unchanged.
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
        // A report formula matches either by its exact key or by the part of a "#_#" key before
        // the delimiter, so "TOTAL" is dropped when the table holds "TOTAL#_#GP1".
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
          String tmpfldName = rptGLink.displayValue.getChangeByObjectName().toUpperCase().trim();
          // An empty display source after trimming contributes nothing.
          if (tmpfldName.length() > 0)
            fieldName = tmpfldName;
        }

      } else if (jtObj instanceof JetRptGroupPanel) {
        JetRptGroupPanel rptGPanel = (JetRptGroupPanel) jtObj;
        fieldName = rptGPanel.groupBy.get().toUpperCase();
      }

      ReportTools.addMappingNames(mappingFieldsAll, fieldName);
      // Reset so that a node of an unhandled type starts with no name of its own.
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

    // The name is upper-cased before lookup, so mixed-case input finds an entry stored in upper
    // case. A null buffer or name gives null.
    return (ParamDesc) ht.get(paramName.toUpperCase());
  }

  public JetRptSystemVariable getSystemVariable() {
    return hdsVariable;
  }

  public void setUserName(String userName) {
    this.hdsVariable.setUserName(userName);
  }

  public String getUserName() {
    return getRptSetEngine().getUserName();
  }

  public Date getModifiedDate() {
    return getRptSetEngine().getModifyDate();
  }

  /**
   * These accessors return the view center's live SubRptParamInfo tables, which parseComponent
   * writes into while walking sub reports.
   */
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
    return super.toString() + '@' + id;
  }

  public String getRptPath() {
    return this.getReportSetCenter().getRptSet().getPath();
  }

  public void setRptPath(String rptPath) {
    this.rptPath = rptPath;
  }


  /**
   * True once initContainerInfo has registered a node under this container's instance name in the
   * view center.
   */
  public boolean canGetQueryForSelf(JetRptDataContainer dc) {
    int flag = 0;

    return rptViewCenter.containDataContainer(dc.getInstName());
  }

  /**
   * Only bound data containers, tabular cells and text boxes are examined; every other container
   * answers false here. A true answer makes parseComponent defer the container to its own
   * initContainerInfo instead of merging its fields into the current one.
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
   * Only containers that really inherit their parent's data can merge. Paragraphs, tabulars,
   * tabular cells and text boxes always can. Crosstabs, maps and multi-value containers also need
   * template sharing and no filter or action filter, and a map must share its group. A chart must
   * pass canChartShareGroup, must not be a motion chart, and must meet the same sharing and filter
   * rules. Anything else cannot merge.
   */
  private boolean canMergeInfoIntoParent(JetRptDataContainer dc, boolean checkPart, boolean iniSection) {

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
        if (!canBeSharedInTempl(dc) || hasFilterInfo(dc) || hasActionFilterInfo(dc, checkPart))
          bReturn = false;
        else {
          if (MAP_Cont)
            if (canMapShareGroup((JetRptMap) dc)) {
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
        // canChartShareGroup fills vIExpressionFields. When the chart cannot merge and this is not the
        // initial section, those fields are recorded by instance name in chartBasedGroups.
        if (!canChartShareGroup(chart, vIExpressionFields)) {
          // The initial section pass does not record the matched panels; only later passes keep
          // them for parseComponent.
          if (vIExpressionFields.size() > 0 && !iniSection) {
            chartBasedGroups.put(chart.getInstName(), vIExpressionFields);
          }
          bReturn = false;
        } else if (!chart.getDefinition().isMotionChart() && canBeSharedInTempl(dc) && !hasFilterInfo(dc) && !hasActionFilterInfo(dc, checkPart)) {
          bReturn = true;
        } else {
          if (vIExpressionFields.size() > 0 && !iniSection) {
            chartBasedGroups.put(chart.getInstName(), vIExpressionFields);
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

    /**
     * Check whether the chart can share the group info of the group panels of its parent container.
     * The matched group panels are added to vBasedGrps.
     */
	private boolean canChartShareGroup(JetRptChartPlatform chart, Vector vBasedGrps) {
		if (JRLog.isTrace(5))
			JRLog.trace(5, name() + " JEngineInitializer.canShareGroupInfo begin... ( chart = " + EngineTools.printContainerInfor(chart) + ")");
		JetObject parent = (JetObject)chart.getParent();
		boolean isBV = ((Boolean)(chart.isBVData.get())).booleanValue();
		ChartDefinition def = chart.getChartDefinition();
		String series = def.getSeries();
		String category = def.getCategory();
		// For BV data, series and category names are BL names and are swapped for their referenced
		// mapping names before comparison with group panel fields.
		if (isBV) {
			JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(chart);
			if (ds != null) {
				if (series != null) {
					BLNode orgNode = ReportTools.getBLNode(rptReport, universe, ds.getDataSourceName(), ds.getQueryName(), 
							ds.getBlName(), ds.getDataResourceType(), series);
					if (orgNode != null) 
						series = ((DataElementInfo)orgNode).getRefMappingName();
				}
				if (category != null) {
					BLNode orgNode = ReportTools.getBLNode(rptReport, universe, ds.getDataSourceName(), ds.getQueryName(), 
							ds.getBlName(), ds.getDataResourceType(), category);
					if (orgNode != null) 
						category = ((DataElementInfo)orgNode).getRefMappingName();
				}	
			}
		}
		boolean ret = false;
		Vector gps = new Vector();
		if (!def.isDetail()) {
			gps.addElement("");
			if (category != null)  {
				if (series != null) {
					gps.addElement(series);
					gps.addElement(category);
				} else 
					gps.addElement(category);
			}		
		} else {
			// A detail chart without category group info or a category special function needs no
			// groups and can always share.
			if (!chart.categoryGroupInfo.hasGroupInfo() && chart.getCategorySpecialFunction() == null)
				return true;
		}
		String basedGrp = "";
		int grpSize = gps.size();
		
		// in a table header or footer section
		if (parent instanceof JetRptTableCell)
			parent = (JetObject)parent.getParent();
		if (parent != null 
			&& parent instanceof JetRptSection) {
			JetObject sectPanel = (JetObject)parent.getParent();
			if (sectPanel != null) {
				ContainerInfo gpCI = null;
				JetRptDataSet ds;
				// A section panel that is itself a non-section data container supplies its own
				// data set; otherwise the data set comes from the panel's data container.
				if (!(sectPanel instanceof JetRptSection) && sectPanel instanceof JetRptDataContainer) {
					ds = (JetRptDataSet)ReportTools.getDataSet((JetRptDataContainer)sectPanel);
				} else {
					// otherwise go through the data container of the section panel
					ds = (JetRptDataSet)ReportTools.getDataSet(ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject)sectPanel, true));
				}

				JetRptGroupPanel basedGpPanel = null;
				JetRptBreakContainer nextBreak = null;
				JetRptBreakContainer startBreak = null;
				// The first break to inspect is the panel itself, a section object's page panel,
				// or for a new table its first group directly.
				if (sectPanel instanceof JetRptBreakContainer) {
					startBreak = (JetRptBreakContainer) sectPanel;
				} else if (sectPanel instanceof JetRptSectionObject)
					startBreak = ((JetRptSectionObject)sectPanel).getPage();
				else if (sectPanel instanceof JetRptNewTable) {
					Vector firstLevelBreaks = ((JetRptNewTable)sectPanel).getGroups();
					if (firstLevelBreaks != null && firstLevelBreaks.size() > 0)
						nextBreak = (JetRptBreakContainer)firstLevelBreaks.firstElement();					
				}
				String gpGrpFld = null;
				if (startBreak instanceof JetRptGroupPanel) {
					basedGpPanel = (JetRptGroupPanel) startBreak;	
					// With only a category, a section already grouped on that category matches
					// when the chart adds no category grouping of its own.
					if (grpSize == 2 && JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, 
							ds.getDataSourceName(), ds.getQueryName(), ds.getBlName()).equalsIgnoreCase((String)gps.elementAt(1))) {
						if (!chart.categoryGroupInfo.hasGroupInfo() && chart.getCategorySpecialFunction() == null)
							return true;
					}
					// A detail chart inside a group panel records that panel for parseComponent
					// and cannot merge.
					if (def.isDetail()) {	
						vBasedGrps.addElement(basedGpPanel);
						return false;
					}				 	
				} else {
					// A summary chart with no series or category, outside any group panel, needs
					// no grouping and can share.
					if (grpSize == 1 && ((String)gps.elementAt(0)).equals("")) {
						return true;
					}
				}
				if (startBreak != null)
					nextBreak = startBreak.nextBreakContainer();
				if (nextBreak != null && nextBreak instanceof JetRptGroupPanel) {	
					basedGpPanel = (JetRptGroupPanel) nextBreak;
					// A summary chart without axes cannot reuse a deeper group.
					if (grpSize == 1 && ((String)gps.elementAt(0)).equals("")) {
						return false;
					}
					gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
					for (int i=1; i<gps.size(); i++) {
						if (!gpGrpFld.equalsIgnoreCase((String)gps.elementAt(i))) {
							ret = false;
							break;
						}
						vBasedGrps.addElement(basedGpPanel);
						if (i == gps.size()-1) {
							ret = true;
							break;
						}
						startBreak = basedGpPanel.nextBreakContainer();
						if (startBreak == null || !(startBreak instanceof JetRptGroupPanel)) {
							ret = false;
							break;
						} else {
							basedGpPanel = (JetRptGroupPanel)startBreak;
							gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, 
									ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
						}	
					}
					if (ret) {
						if (!chart.categoryGroupInfo.hasGroupInfo() 
								&& !chart.seriesGroupInfo.hasGroupInfo()
								&& chart.getCategorySpecialFunction() == null
								&& chart.getSeriesSpecialFunction() == null)
							return true;
						return false;
					} else {
						// A partial match leaves nothing recorded, so parseComponent does not take
						// special functions from an incomplete chain.
						vBasedGrps.clear();
						return false;
					}
				}
			}
		}
		return ret;
	}
   
	// Check whether map can share the same group info with its parent container.
	private boolean canMapShareGroup(JetRptMap map) {	
		if (JRLog.isTrace(5))
			JRLog.trace(5, name() + " JEngineInitializer.canShareGroupInfo begin... ( map = " + EngineTools.printContainerInfor(map) + ")");
		JetObject parent = (JetObject)map.getParent();
		JetRptDataSet ds = (JetRptDataSet)ReportTools.getDataSet(map);
		String mapGpFld = "";
		if (ds != null) {
			mapGpFld = JGroupInitializer.getBasedGroupByInfofromMap(map, universe, ds.getDataSourceName(), ds.getQueryName(), ds.getBlName());
		}
		boolean ret = false;
		if (mapGpFld == "") 
			return true;
		int grpSize = 1;	
		// in a table header or footer section
		if (parent instanceof JetRptTableCell)
			parent = (JetObject)parent.getParent();
		if (parent != null 
			&& parent instanceof JetRptSection) {
			JetObject sectPanel = (JetObject)parent.getParent();
			if (sectPanel != null) {
				JetRptDataSet ds1;				
				if (!(sectPanel instanceof JetRptSection) && sectPanel instanceof JetRptDataContainer) {
					ds1 = (JetRptDataSet)ReportTools.getDataSet((JetRptDataContainer)sectPanel);
				} else {
					// otherwise go through the data container of the section panel
					ds1 = (JetRptDataSet)ReportTools.getDataSet(ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject)sectPanel, true));
				}
								
				JetRptGroupPanel basedGpPanel = null;
				JetRptBreakContainer nextBreak = null;
				JetRptBreakContainer startBreak = null;
				if (sectPanel instanceof JetRptBreakContainer) {
					startBreak = (JetRptBreakContainer) sectPanel;
				} else if (sectPanel instanceof JetRptSectionObject)
					startBreak = ((JetRptSectionObject)sectPanel).getPage();
				else if (sectPanel instanceof JetRptNewTable) {
					Vector firstLevelBreaks = ((JetRptNewTable)sectPanel).getGroups();
					if (firstLevelBreaks != null && firstLevelBreaks.size() > 0)
						nextBreak = (JetRptBreakContainer)firstLevelBreaks.firstElement();					
				}
				String gpGrpFld = null;
				Object gpCI = null;
				if (startBreak instanceof JetRptGroupPanel) {
					basedGpPanel = (JetRptGroupPanel) startBreak;	
					gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, 
							ds1.getDataSourceName(), ds1.getQueryName(), ds1.getBlName());	
					if (gpGrpFld.equalsIgnoreCase(mapGpFld))
						if (ObjectLogicFactory.getSectionObjectLogic().getGroupInfo(basedGpPanel, ds1).isGroupIdentEquals(ObjectLogicFactory.getMapLogic().getGroupInfo(map))) {
							if (JRLog.isTrace(5)) {
								JRLog.trace(5, name() + " *** check whether inherit map can share the same group with its parent in report enigne: " + " when runReport is: isGroupIdentEquals(.. ) = true, gpGrpFld = " + gpGrpFld);
							}
							return true;
						}
				} 
				if (startBreak != null)
					nextBreak = startBreak.nextBreakContainer();
				if (nextBreak != null && nextBreak instanceof JetRptGroupPanel) {	
					basedGpPanel = (JetRptGroupPanel) nextBreak;
					gpGrpFld = JGroupInitializer.getBasedGroupByInfofromGroupPanel(basedGpPanel, universe, ds1.getDataSourceName(), ds1.getQueryName(), ds1.getBlName());
					if (gpGrpFld.equalsIgnoreCase(mapGpFld))
						if (ObjectLogicFactory.getSectionObjectLogic().getGroupInfo(basedGpPanel, ds1).isGroupIdentEquals(ObjectLogicFactory.getMapLogic().getGroupInfo(map))) {
							if (JRLog.isTrace(5)) {
								JRLog.trace(5, name() + " *** check whether inherit map can share the same group with its parent in report enigne: " + " when runReport is: isGroupIdentEquals(.. ) = true, gpGrpFld = " + gpGrpFld);
							}
							return true;
						} else  {
							if (JRLog.isTrace(5)) {
								JRLog.trace(5, name() + " *** check whether inherit map can share the same group with its parent in report enigne: " + " when runReport is: isGroupIdentEquals(.. ) = false, gpGrpFld = " + gpGrpFld);
							}
						}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Judge whether the chart's groupInfo has sortBy info.
	 * @param gi the chart group info, may be null
	 * @return true if the first sortBy field is not empty
	 */
	private boolean hasSortBy(JetChartGroupInfo gi) {
		boolean ret = false;
		if (gi == null)
			return ret;
		Vector sortBy = gi.sortBy.get();
		if (sortBy != null && sortBy.size() > 0) {
			String sortFld = (String)sortBy.firstElement();
			if (sortFld != null && !sortFld.equals(""))
				ret = true;
		}
		return ret;
	}

    /**
     * Resolve the sortBy fields of the group to mapping names, registering formula
     * and dynamic summary fields in the container info.
     * The first resolved field becomes the group's sort field.
     */
    private void resolveSortFields(GroupStructionInfo gi, ContainerInfo ci, boolean flowMode) {
        Vector sortBy = gi.sortBy.get();
        for (int i = 0; i < sortBy.size(); i++) {
            String fldIdent = sortBy.elementAt(i).toString().toUpperCase();    

            Object fml = null;
            String mappingName = fldIdent;
            JetUResourceEntity JetUSre = null;
            fml = getResourceEntity(ci, fldIdent, flowMode);
            boolean isDynamicSum = false;
            BLNode blNode = null;

            if (fml instanceof BLNode) {
                blNode = (BLNode)fml;
                int nodeType = blNode.getElementType();
                if (nodeType == 7
                    || nodeType == 4) {
                    if (fml instanceof JetRptFlyFormula) {
                        mappingName = ((JetRptFlyFormula)fml).getMappingName().toUpperCase();
                        fml = ((JetRptFlyFormula)fml).getJetUFormula();
                    } else {
                        mappingName = ((DataElementInfo)blNode).getRefMappingName();
                        fml = getResourceEntity(ci, mappingName, false);
                    }
                } else if (nodeType == 5)
                    isDynamicSum = true;
            } 
            
            if (fml instanceof JetUResourceEntity)
                JetUSre = (JetUResourceEntity)fml;

            if (JetUSre != null
                    && JetUSre instanceof JetUFormulaInterface || isDynamicSum) {
                if ((ReportTools.isUseDynamicSummary((JetUFormulaInterface)JetUSre))
                        || isDynamicSum) {
                    // dynamic summary: keyed by mapping name and group key
                    mappingName = (mappingName + "@_@" + gi.getKeyName()).toUpperCase();
                    if (ci.htDynamicSummary == null)
                        ci.htDynamicSummary = new Hashtable();
                    ci.htDynamicSummary.put(mappingName, fml);
                }
                if (ci.fmlWithoutSec == null)
                    ci.fmlWithoutSec = new Hashtable();
                ci.fmlWithoutSec.put(mappingName, gi);
            }
            ReportTools.addMappingNames(ci.mappingFlds, mappingName);
            if (i == 0)
                gi.setSortFld(mappingName);
        } 
    }

	/**
	 * True when the container has a filter expression, a drill expression, or any JetRptSubLink
	 * child. A ConditionException while building the filter expression is logged and counts as no
	 * filter.
	 */
	protected boolean hasFilterInfo(JetRptDataContainer cont) {
		if (JRLog.isTrace(5)) 
			JRLog.trace(5, name() + " JEngineInitializer.hasFilterInfo begin... " + EngineTools.printContainerInfor(cont));
		boolean exp = false;
		try {
			if (ReportTools.getDataContainerLogic(cont).getIExpression(cont) != null)
				return true;
		} catch (ConditionException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, e);
			}
		}

		if (ReportTools.getDataContainerLogic(cont).getDrillIExpression(cont) != null) {
			return true;
		}
		
		// check if there are sublinks.
		Vector children = cont.getChildren();
		for (int i = 0; i < children.size(); i++)
			if (children.elementAt(i) instanceof JetRptSubLink)
				return true;

		return exp;
	}

	/**
	 * Only containers supporting browse actions can have one. Without bAction the template's
	 * browser expression is checked; with it, the browse filter registered in the view center is
	 * checked.
	 */
	protected boolean hasActionFilterInfo(JetRptDataContainer cont, boolean bAction) {
		if (JRLog.isTrace(5)) 
			JRLog.trace(5, name() + " JEngineInitializer.hasActionFilterInfo begin... (" + EngineTools.printContainerInfor(cont) + ", bAction = " + bAction + ")");
		boolean exp = false;
		boolean supportBrowse =	ReportTools.supportBrowseAction(cont);
		if (supportBrowse) {					
			if (!bAction) {
				if (ObjectLogicFactory.getDataContainerLogic().getBrowserIExpression(cont, 4098) != null)
					exp = true;
			} else {
				if (rptViewCenter.getBrowseFilter(cont.getInstName()) != null)
					exp = true;
			}
		}
		return exp;
	}

	/**
     * Pick up the data container that can query for the given container;
     * throws if there is none.
     */
	public JetRptDataContainer checkDataContainer(JetRptDataContainer targetCont)
		throws JRScheduleException {
		// Fails with 225004 naming the target when no registered container, or page-panel
		// fallback, can query for it.
		JetRptDataContainer cont = getfitDataContainerNode(targetCont, false);
		if (cont == null)
            throw new JRScheduleException(225004, new String[] {targetCont.getInstName()}, null);
		return cont;
	}

	/**
     * Pick up the related data container node of the given container, which
     * is based on the given container.
     */
	protected JetRptDataContainer getfitDataContainerNode(JetRptDataContainer targetCont, boolean bLinkReport) {
		JetRptDataContainer cont = targetCont;
		// Climbs parent data containers until one is registered in the view center; with
		// bLinkReport, the container must also really inherit its data.
		while (cont != null && !(canGetQueryForSelf(cont) && (!bLinkReport || ReportTools.isRealDataInherit(cont)))) {
			// To get the parent data container, use the objectLogic.
			cont = ObjectLogicFactory.getDataContainerLogic().getDataContainer(cont, true);

		}
		// No fit container found: fall back to the data container of the page start/end the page panel refers to.
		if (cont == null) {
			// The fallback uses the page panel ancestor: when its first referenced object is a
			// page start or page end, that object's data container is returned.
			JetObject parent = ObjectLogicFactory.getBasicComponentLogic().getAncestorComponentByClass(targetCont, "jet.report.JetRptPagePanel");
			if (parent != null && parent instanceof JetRptPagePanel) {
				Vector objs = parent.getRefObjects();
				JetObject refobj = null;
				if (objs != null && objs.size() > 0)
					refobj = (JetObject)objs.elementAt(0);
				if (refobj != null && (refobj instanceof JetRptPageStart || refobj instanceof JetRptPageEnd)) {
					cont = ObjectLogicFactory.getDataContainerLogic().getDataContainer((JetRptObject) refobj, true);
				}
			}
		}
		return cont;
	}

	/**
     * Prepare all related data to run the rpt object structure. 
     */
	public JetRptDataContainer prepareMappingFlds(JetRptDataContainer cont)
		throws JRScheduleException, JRStopEngineException {
		/**
		 * The data container that can query for cont
		 */
		JetRptDataContainer realDataContainer = getfitDataContainerNode(cont, false);
		/**
		 * The fit data container above realDataContainer
		 */
		JetRptDataContainer subDC = null;

		/**
		 * The name of the parameter cont
		 */
		String objName = cont.getInstName();

		// Without a registered container, the climb goes to the report body, and a missing body
		// raises 225005. Otherwise the loop lifts realDataContainer through every consecutively
		// registered ancestor. For example, a field in registered table T under registered body B
		// ends with B and a null subDC, and the whole branch is rebuilt from B.
		if (realDataContainer == null) {
			while (cont != null && !(cont instanceof JetRptReportBody))
				cont = ObjectLogicFactory.getDataContainerLogic().getDataContainer(cont, true);
			if (cont == null) {
                throw new JRScheduleException(225005, new String[] {objName}, null);
			}
			realDataContainer = cont;
		} else {
			subDC = getfitDataContainerNode(ObjectLogicFactory.getDataContainerLogic().getDataContainer(realDataContainer, true), false);
			while (subDC != null && rptViewCenter.containDataContainer(subDC.getInstName())) {
				realDataContainer = subDC;
				subDC = getfitDataContainerNode(ObjectLogicFactory.getDataContainerLogic().getDataContainer(subDC, true), false);
			}
		}

		// Re-running initContainerInfo on the chosen container replaces its node and info, so
		// mapping names are collected afresh for that branch.
		addMappingNamesForReport(subDC, realDataContainer, true);
		return realDataContainer;
	}

    /**
     * Returned by name() as the prefix of every trace and error message; setNameInfo replaces it
     * only with a non-null value.
     */
    private String logPrefix = "JEngineInitializer: ";
    /**
     * Built lazily by getAllFilterControl and reset to null by clearhtDcToFilterControls.
     */
    private List allFilterControls = null;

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
				// When the header's column name property has an active BL counterpart, the BL
				// element's referenced mapping name replaces the column name.
				if (useColumnNameBLProperty != null && ReportTools.useProperty(useColumnNameBLProperty)) {
					Object usrObj = getResourceEntity(contrObj, useColumnNameBLProperty.toString(), true);
					if (usrObj instanceof DataElementInfo) {
						columnName = ((DataElementInfo)usrObj).getRefMappingName();
					}
				}
				int orderType = crossAggHdDBField.sortOrder.get();
				String strDimension = "dim" + dimNameManager.getCurDimIndex();
				DimensionDesc dimensionDesc = new DimensionDesc(strDimension, columnName, orderType, hdLevel);
				String dimName = null;
				if (dimNameManager.containsKey(dimensionDesc)) dimName = dimNameManager.getDimName(dimensionDesc);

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

				// Aggregates sharing an index with a special field are skipped, as are all
				// aggregates of a blank-measure crosstab.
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
						if (usrObj instanceof MeasureInfo) {
							aggFun = ((MeasureInfo)usrObj).getAggFunction();
						}
					}

					int funType = ((Integer)MDimensionDesc.FunTypeMap.get(aggFun)).intValue();
					int argType = 0;
					String columnName4Dim = columnName;
					JetUResourceEntity uResourceEntity = ObjectLogicFactory.getDataSetLogic().getResourceByName(dataSet, columnName);
					// A summary resource is described by its underlying field name, so measures
					// over the same field share one descriptor.
					if (uResourceEntity instanceof JetUSummary)columnName4Dim = ((JetUSummary)uResourceEntity).getFieldName();
					MDimensionDesc mDimensionDesc = new MDimensionDesc(strMDimension, columnName4Dim, funType, argType);

	                if (dimNameManager.containsKey(mDimensionDesc)) {
						String mDimName = dimNameManager.getDimName(mDimensionDesc);
						// Measures are inserted at their own index when the list is already longer
						// than it. For example, with [m0, m1] an index of 1 inserts before m1,
						// while an index of 5 appends.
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
		// Returns at once when the cube flag is present and false.
		if (node != null && node.cubeFlag != null && !node.cubeFlag.get()) {
			return;
		}
		String refColumnName = dataSetParam.getRefMappingName(node.blColumnName.get());
		JetUResourceEntity uResourceEntity = ObjectLogicFactory.getDataSetLogic().getResourceByName(dataSetParam, refColumnName);
		// As in collectCubeInfo, a summary resource uses its underlying field name.
		if (uResourceEntity instanceof JetUSummary)refColumnName = ((JetUSummary)uResourceEntity).getFieldName();

		String strDimension = "dim" + dimNameManager.getCurDimIndex();
		DimensionDesc dimensionDesc = new DimensionDesc(strDimension, refColumnName, 0, 0);
		if (dimNameManager.containsKey(dimensionDesc)) {
			// An already known dimension is neither renamed nor added to allCubes.
			dimNameManager.getDimName(dimensionDesc);
		} else {
            dimNameManager.addDimIndex();
            dimNameManager.put(dimensionDesc, strDimension);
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
		// Only the indexes matter; the values are left null, and collectCubeInfo uses containsKey
		// to skip matching aggregates.
		int size = ingroup.size();
		for (int i=0; i<size; i++) {
			Object obj = ingroup.elementAt(i);
			if (obj instanceof JetRptCTAggSpecialField) {
				JetRptCTAggSpecialField spFld = (JetRptCTAggSpecialField)obj;
				map.put(new Integer(spFld.index.intValue()), null);
			}
		}
	}
    public Hashtable getFldSummaryInfo() {
        return cachedBLNodes;
    }
    /**
     * Chart to a table keyed by axis (0 for the first y1Size values, 1 for the rest), each holding
     * a Vector of summary descriptions; initParseEngine fills it.
     */
    Hashtable chartSummaryInfo = new Hashtable();
    public Hashtable getChartSummaryInfo() {
        return chartSummaryInfo;
    }
	private final String filterControlTag = "[FilterControl]";

	// Walks the components under obj and collects the mapping names they use into the container info.
	private void parseComponent(JetRptDataContainer parentContainer, ContainerInfo parentInfo,
			JetRptDataContainer container, ContainerInfo pInfo, JetObject obj,
			boolean bBrowse)
			throws JRScheduleException, JRStopEngineException {

		if(JRLog.isTrace(5)){
			JRLog.trace(5, name() + " JEngineInitializer.parseComponent...begin*************. " +
					"(For component = " + EngineTools.printObject(obj)
					+ ", container = " + EngineTools.printContainerInfor(container) + ", parentContainer = "
					+ EngineTools.printContainerInfor(parentContainer) + ")");
		}

		// Either info may be passed as null; both are then fetched from the view center by
		// instance name, with a null parent container giving a null parent info.
		if(pInfo == null){
			pInfo = rptViewCenter.getContainerInfo(container.getInstName());
		}
		if(parentInfo == null){
			parentInfo = (parentContainer == null ? null : rptViewCenter.getContainerInfo(parentContainer.getInstName()));
		}


		JetRptDataSet jetRptDataSet = (JetRptDataSet)ReportTools.getDataSet(container);

		//used to deal with data container(which has different query with current data container)
		Stack diffContainers = new Stack();

		TreeIterater iterater = new TreeIterater(obj, false);

		Vector vSubCols = pInfo.getSubCols();

		Vector vSubInstNames = pInfo.getSubRptInstNames();
		JetObject jobj;
		try{
			long start = 0;
			long end = 0;
			if(JRLog.isTrace(5)){
				start = System.currentTimeMillis();
			}


			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent when do iterater begin...  root = " + EngineTools.printObject(obj));
			}

			while((jobj = (JetObject)iterater.next()) != null){
				if(jobj instanceof JetRptFilterControl) {
					//without a dashboard environment, resolve the runtime column names of the filter entries
					if(getRptSetEngine().getDashboardEnv() == null) {
						for(OnScreenFilter.OSFEntry osf : (List<OnScreenFilter.OSFEntry>)((JetRptFilterControl)jobj).getFilterEntries()) {
							if(osf.getDataResourceType() == 0) {
								osf.setRuntimeColumnName(osf.getColumnName());
							} else {
								DataElementInfo dei = (DataElementInfo)getBusinessLogic(osf.getDataSourceName(),
										osf.getQueryName(), osf.getDataResourceType()).get(osf.getBLColumnName());
								osf.setRuntimeColumnName(dei.getRefMappingName());
							}
						}
					}
					iterater.skipBranch();
					continue;
				}else if(jobj instanceof JetRptParamForm) {
					rptViewCenter.addParamFormInstName(((JetRptParamForm)jobj).getInstName());
					iterater.skipBranch();
					continue;
				}else if(jobj instanceof JetRptRefParameterField)
					continue;
				//is a sub data container,  skip
				boolean bCont = false;
				boolean bRealCont = false;
				if(jobj instanceof JetRptDataContainer) {
					bCont = true;
					if(jobj != container) {
						// A non-mergeable child is deferred and its branch skipped, so its fields
						// never enter pInfo. A mergeable non-section child is listed in
						// includingDC and its fields are collected here.
						if(isNotMergeable((JetRptDataContainer)jobj, bBrowse, false)) {
							diffContainers.push(jobj);
							iterater.skipBranch();
							continue;
						} else if(!(jobj instanceof JetRptSection)) {
							pInfo.includingDC.addElement(((JetRptDataContainer)jobj).getInstName());
						}
					} else {
						bRealCont = true;
						pInfo.includingDC.addElement(((JetRptDataContainer)jobj).getInstName());
					}
				}

				// The property table is cloned so that removing a property from cols, a view of
				// the clone, hides it from the rest of this node's loop without changing the
				// object. Hashtable enumeration does not fail on such removals.
				Hashtable props = (Hashtable)jobj.getProperties().clone();
				if(jobj instanceof JetRptSubReturnValue){
					// The main column is upper-cased. The data provider is registered on the
					// parent info when there is one, otherwise on this container's info.
					String param = ((JetRptSubReturnValue)jobj).mainColumn.toString().toUpperCase();
					getSubRptReturnValues().add(param);

					JetRptSubReturnValue sr = (JetRptSubReturnValue)jobj;

					if(parentInfo == null){
						pInfo.addparamsHasDataProvider(param);
					}else{
						parentInfo.addparamsHasDataProvider(param);
					}
				}

				Collection cols = props.values();
				JRObjectTemplate objTemp = null;
				List list = null;
				if(jobj instanceof JetRptField) {
					list = ((JetRptField)jobj).getSubLinkContainers();
					objTemp = (JRObjectTemplate)jobj;
				} else if(jobj instanceof JetRptArea) {
					JetRptArea area = (JetRptArea)jobj;
					// An area that is not a default-type area and follows the default through
					// UseDefault contributes no sub links or link info of its own.
					if(area.isDefaultTypeArea() || !area.isDefaultTypeArea() && !((JetBoolean)area.nameToProperty("UseDefault")).booleanValue()) {
						list = ((JetRptArea)jobj).getSubLinkContainers();
						objTemp = (JRObjectTemplate)jobj;
					}
				} else if(jobj instanceof JetRptPicture) {
					list = ((JetRptPicture)jobj).getSubLinkContainers();
					objTemp = (JRObjectTemplate)jobj;
				}

				//collected all custom links' info.
				if(objTemp != null) {
					JetLink jl = (JetLink)objTemp.getLinkProperty();
					if(!jl.isEmpty() && (jl.getLinkType() == 0 || jl.getLinkType() == 2)) {
						htLinkObjectLinkInfos.put(((JetRptObject)jobj).getInstName(), new LinkInfo((JetRptObject)jobj));
					}
				}

				if(list != null && (list.size() > 0)) {
					JetObject jo = jobj;
					//climb up to the first data container which does not inherit its data
					while(jo != null && (!(jo instanceof JetRptDataContainer) || ReportTools.isRealDataInherit((JetRptDataContainer)jo)))
						jo = (JetObject)ObjectLogicFactory.getDataContainerLogic().getDataContainer(((JetRptObject)jo), true);
					String rcName = "";
					if(jo != null)
						rcName = jo.getInstName();
					else if(JRLog.isTrace(6))
						JRLog.trace(6, "Can not find root non-dataInherit data container when collecting" +
								" mappingName in link report's main column. Link object is: " + EngineTools.printObject(jobj));

					Hashtable mapMN = (Hashtable)linkMainColNameMap.get(rcName);
					if(mapMN == null) {
						mapMN = new Hashtable();
						linkMainColNameMap.put(rcName, mapMN);
					}

					boolean isBL = false;

					int nDBType = pInfo.getDataResourceType();
					// Resource types 1 and 2 prefer the sub link's BL main column, falling back to
					// the plain main column when that is blank or spaces.
					if(nDBType == 2 || nDBType == 1)
						isBL = true;

					//collect subreport or drill sub links' mainColumns to affect the mappingNames and groupprams
					for(int i = 0; i < list.size(); i++) {
						List _lin = ((JetRptSubLinkContainer)list.get(i)).getSubLinks();
						for(int j = 0; j < _lin.size(); j++) {
							String mapName = null;
							boolean bBLName = false;
							JetRptSubLink jslink = (JetRptSubLink)_lin.get(j);

							String mcName = null;
							if(!isBL)
								mcName = jslink.mainColumn.get();
							else{
								bBLName = true;
								mcName = jslink.blMainColumn.get();
								if(StringTools.nullOrAllSpaces(mcName)){
									mcName = jslink.mainColumn.get();
									bBLName = false;
								}
							}


							//Crosstable link parameters are handled differently here.
							//[CrosstableLink]
							if (jobj instanceof JetRptCTAggField || jobj instanceof JetRptCTHdDBField) {
								// A crosstab main column shaped like "[A][B]" is skipped, while a
								// plain name such as "P_YEAR" is resolved.
								if (mcName.startsWith("[") && mcName.endsWith("]") && mcName.indexOf("][")>0) {
									JRLog.trace(6, "[CrosstableLink] skip addMappingFld mainColumn=" + mcName);
									continue;
								} else {
									JRLog.trace(6, "[CrosstableLink] addMappingFld mainColumn=" + mcName + " (should be parameter)");
								}
							}

							String mn = resolveColumnName(jobj, mcName, pInfo, bBLName, null);
							if(bBLName){
								// Only names taken from the BL main column are recorded in the
								// link map.
								mapMN.put(mcName.toUpperCase(), mn);
							}
						}
					}
				}

				//to collect mappingNames for onScreen filters.
				if(jobj instanceof JetRptDataContainer && jetRptDataSet != null) {
					String col = null;
					boolean isBL = false;
					String dcName = jobj.getInstName();
					DashboardEnv dbEnv = getRptSetEngine().getDashboardEnv();
					//only collects those columns which has filterControl
					List lColName = null;
					// With a dashboard, the columns come from the dashboard's filter expression
					// for this container; otherwise they come from the filter controls applied to
					// it.
					if(dbEnv != null) {
						lColName = ReportTools.getColNameResouceInfoByIExpression(dbEnv.getFilterControlExpression(dcName));
					} else {
						//for runtime executing. also prepared for onScreenFilter
						lColName = getFilterControlColumnNames((JetRptDataContainer)jobj);
					}

					if(JRLog.isTrace(6)) {
						JRLog.trace(6, "[OnScreenFilter][For FilterControl] collect mappingNames for dc:" + dcName + "\t" + lColName);
					}
					if(lColName != null) {
						for(ColumnNameDataResourceTypeInfo cn : (List<ColumnNameDataResourceTypeInfo>)lColName) {
							isBL = (cn.getDataResourceType() == 0 ? false : true);
							resolveColumnName(jobj, cn.getColumnName(), pInfo, isBL, null);
						}
					}
				}


				Enumeration es = props.keys();
				while(es.hasMoreElements()){
					JetProperty pt = (JetProperty)props.get(es.nextElement());
					// Query components only contribute properties driven by another object, by BL
					// or by a format formula.
					if(jobj instanceof JetRptQueryComponent &&
						!(pt.isChangeByOther() || pt.isChangeByBL() || pt.isChagneByFmtt()))
						continue;

					String pn = pt.getName();

					if(jobj instanceof JetRptArea) {
						// Properties governed by UseDefault are skipped when the default applies,
						// so the default area's values are not collected twice.
						if(!((JetRptArea)jobj).isDefaultTypeArea() && ((JetBoolean)((JetRptArea)jobj).nameToProperty("UseDefault")).booleanValue()) {
							if(JetRptArea.getUseDefaultCtrlPropNames().contains(pn))
								continue;
						}
					} else if(jobj instanceof JetRptAreaDBText) {
						if(((JetBoolean)((JetRptAreaDBText)jobj).nameToProperty("UseDefault")).booleanValue()) {
							if(JetRptAreaDBText.getUseDefaultCtrlPropNames().contains(pn))
								continue;
						}
					} else if (jobj instanceof JetRptAreaText) {
						if(((JetBoolean)((JetRptAreaText)jobj).nameToProperty("UseDefault")).booleanValue()) {
							if(JetRptAreaText.getUseDefaultCtrlPropNames().contains(pn))
								continue;
						}
					}

					// This branch handles properties holding their own column references;
					// properties driven by something else fall through to the resolution after it.
					if (!(pt.isChangeByOther() || pt.isChangeByBL() || pt.isChagneByFmtt())){
						if (pt instanceof JetColumnable || pt instanceof JetBLColumnable){//ColumnName, others
							boolean bGroupNeedConcern = false;
							JetContainable parent;
							boolean bGo = true;
							boolean bBL = false;
							JetProperty columnNameTemp = null;
							if((jobj instanceof JetRptField || jobj instanceof JetRptPicture) && (pn.equals("MasterJoin")||pn.equals("MasterCols")||pn.equals("ParaValueInMaster"))){
								bGroupNeedConcern = true;
							}

							// A plain column property with an active BL counterpart is processed
							// as the BL property, which is removed from cols so it is not handled
							// again. A BL property that is in use removes its plain counterpart
							// instead, and one not in use is skipped.
							if (pt instanceof JetColumnable) {
								//if exist the corresponding BlColumnName
								columnNameTemp = ReportTools.getBLPropertyUseColumnName(jobj, pt.getName());
								if (columnNameTemp != null) {
									pt = columnNameTemp;
									bBL = true;
									cols.remove(pt);
									pn = pt.getName();
								}
							} else {
								if (!ReportTools.useProperty(pt)) {
									continue;
								}
								bBL = true;
								String columnName = ColumnableMapping.getColumnNameByBLColumnName(jobj, pn);
								if (columnName != null) {
									JetProperty property = jobj.nameToProperty(columnName);
									if (property != null) {
										cols.remove(property);
									}
								}
							}

							if (pt instanceof JetColumnName || pt instanceof JetBLColumnName){
								String colValue = pt.toString();
								if(colValue == null || colValue.length() == 0)
									continue;
								parent = jobj.getParent();
								boolean checkSub = false;
								// A sub link directly under a data container, other than a sub
								// report, has its main column resolved in the parent's info. Its
								// sub column is recorded as a sub column and as a parameter with a
								// data provider, and bGo stops a second resolution into pInfo.
								if(jobj instanceof JetRptSubLink){
									if(parent instanceof JetRptDataContainer && !(parent instanceof JetRptSubReport)){
										bGo = false;
										this.resolveColumnName(jobj, colValue, parentInfo);
										String subMapColumn = ((JetRptSubLink)jobj).subColumn.get();
										if(vSubCols == null){
											vSubCols = new Vector();
											pInfo.setSubCols(vSubCols);
										}
										ReportTools.addMappingNames(vSubCols, subMapColumn);
										pInfo.addparamsHasDataProvider(subMapColumn);
									}else{
										bGroupNeedConcern = true;

										// For a sub report's parameter link with isColumn above 0,
										// the first sub report named for a parameter wins, except
										// for isColumn 5. The available groups, auto parameter
										// list and imported values are stored on first sight;
										// later links for the same sub report only add missing
										// group keys.
										if(parent instanceof JetRptSubReport && jobj instanceof JetRptParamLink){
											String grpName = ((JetRptSubReport)parent).reportSet.get();

											int paramSForValue = ((JetRptParamLink)jobj).isColumn.get();
											if(paramSForValue > 0){
												if(getParamToSubRpt().get(colValue) == null && paramSForValue != 5)
													getParamToSubRpt().put(colValue, grpName);
												Map avlGroups = ObjectLogicFactory.getSubReportLogic().getSubreportGroupFieldMapping((JetRptSubReport)parent);
												Object existingGroups = getSubRptAvlGrp().get(grpName);
												if(existingGroups == null){
													getSubRptAvlGrp().put(grpName, new Hashtable(avlGroups));
													getSubRptAutoParams().put(grpName, ((JetRptSubReport)parent).paramListAuto);

													getSubRptImpParmVal().put(grpName, ((JetRptSubReport)parent).importParamValues.get());
												}else{
													Map tempMap = (Map)existingGroups;
													Object[] keys = avlGroups.keySet().toArray(new Object[0]);
													for(int i=0; i<keys.length; i++)
														if(!tempMap.containsKey(keys[i]))
															tempMap.put(keys[i], avlGroups.get(keys[i]));
												}
											}

											Vector vTemp = (Vector)getSubRptParams().get(grpName);
											if(vTemp == null){
												vTemp = new Vector();
												getSubRptParams().put(grpName, vTemp);
											}
											vTemp.addElement(((JetRptParamLink)jobj).mainColumn.get().toUpperCase());
											String mCol = ((JetRptParamLink)jobj).subColumn.get().toUpperCase();
											if(!getSubRptLinkParams().contains(mCol))
												getSubRptLinkParams().add(mCol);

											if(mCol != null && mCol.equalsIgnoreCase(colValue))
												checkSub = true;
										}
									}
								}
								// Master-join style values must exist in the query. When they do
								// not, the property is logged and skipped, unless the value is the
								// sub column of a sub-report parameter link naming a universe
								// parameter: that name goes into pNameInParamLink and is still
								// resolved.
								if(bGroupNeedConcern && !bBL){
									Vector vTemp = new Vector();
									if(colValue != null && !colValue.trim().equals(""))
										vTemp.addElement(colValue);
									if(vTemp != null && vTemp.size() > 0){
										Exception eh = null;
										try{
											checkMappingFieldsValid(pInfo.dataSourceName, pInfo.uQueryName, vTemp);
											if(jetRptDataSet == null)
												throw new JRScheduleException(225018
														, new String[]{pInfo.container.getInstName(), "mappingName: " + colValue}, null);
										}catch(CannotFindQuery ex){
											eh = ex;
										}catch(InvalidEntityException e1){
											eh = e1;
										}catch(JRScheduleException e){
											eh = e;
										}
										if(eh != null){
											if(checkSub){ //special deal with the param in subreport...
												JetUResourceEntity jEntity = universe.getAnyResourceByName(colValue);
												if(jEntity != null && (jEntity instanceof JetUParameter)){
													if(pInfo.pNameInParamLink == null)
														pInfo.pNameInParamLink = new Vector();
													if(!pInfo.pNameInParamLink.contains(colValue))
														pInfo.pNameInParamLink.addElement(colValue);
												}else{
													bGo = false;
													if(JRLog.isError(3))
														JRLog.error(3, "Deal with mappingName information on DataContainer ["
																+ container.getInstName()
																+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
																+ ". Info: " + eh.getMessage());
												}
											}else{
												bGo = false;
												if(JRLog.isError(3))
													JRLog.error(3, "Deal with mappingName information on DataContainer ["
															+ container.getInstName()
															+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
															+ ". Info: " + eh.getMessage());
											}
										}
									}else
										bGo = false;
								}
								if(bGo){
									colValue = resolveColumnName(jobj, colValue, pInfo, bBL, pn);
								}

								//here, should put the mappingNames in expression into ContainerInfo's member for use...
								if(jobj instanceof JetRptDBField &&
										(pn.equals("ColumnName") || pn.equals("BLColumnName")))
									setRuntimeColumnName((JetRptDBField)jobj, colValue);
								if(jobj instanceof JetRptCTAggInfo && pn.equals("RelativeField"))
									setRuntimeColumnName((JetRptCTAggInfo)jobj, colValue);
							}else if (pt instanceof JetVector){//orders, GroupBy, ...
								Vector vTemp = ((JetVector)pt).get();

								// SortBy vectors of group panels, charts and maps are left to the
								// type-specific handling below.
								if(jobj instanceof JetRptGroupPanel || jobj instanceof JetRptChartPlatform || jobj instanceof JetRptMap){
									String chartName="SortBy";
									if(bBL)
										chartName = ColumnableMapping.getBLColumnNameByColumnName(jobj, chartName);
									if(pt.getName().equals(chartName) || pt.getName().endsWith(chartName))
										bGo = false;
								}
								if(bGroupNeedConcern){
									if(vTemp != null && vTemp.size() > 0){
										try{
											checkMappingFieldsValid(pInfo.dataSourceName, pInfo.uQueryName, vTemp);
										}catch(CannotFindQuery ex){
											bGo = false;
											if(JRLog.isError(3))
												JRLog.error(3, "Deal with mappingName infomation on DataContainer ["
														+ container.getInstName()
														+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
														+ ex.getMessage());
										}catch(InvalidEntityException e){
											bGo = false;
											if(JRLog.isError(3))
												JRLog.error(3, "Deal with mappingName infomation on DataContainer ["
														+ container.getInstName()
														+ "] error !  Objectject: " + jobj.getInstName() + ", prop: " + pn
														+ e.getMessage());
										}
									}else
										bGo = false;
								}
								if(bGo){
									String chartName="Value";
									if(bBL)
										chartName = ColumnableMapping.getBLColumnNameByColumnName(jobj, chartName);

									// The "Value" entries keep their owning object so that summary
									// placement can find a section. Other entries are resolved
									// with no object, which only adds them to the mapping fields.
									for(int i = 0; i < vTemp.size(); i++){
										String propValue = vTemp.elementAt(i).toString().toUpperCase();
										if(propValue != null && propValue.length() != 0){
											if(pt.getName().equals(chartName))
												resolveColumnName(jobj, propValue,pInfo, bBL, pn);
											else // need mappingName too
												resolveColumnName(null, propValue,pInfo, bBL, pn);
										}
									}
								}
							}else if(pt instanceof JetLink){
								JetLink lk = (JetLink)pt;

								// A link to another report collects its sub links' main columns
								// the same way as sub-link containers above; a plain link resolves
								// its column name when it is non-empty.
								if(lk.linkReport()) {
									SubReportLinks srl = lk.getLink();
									if(srl != null && srl.links != null && srl.links.size() > 0) {
										JetObject ro = jobj;
										//climb up to the first data container which does not inherit its data
										while(ro != null && (!(ro instanceof JetRptDataContainer) || ReportTools.isRealDataInherit((JetRptDataContainer)ro)))
											ro = (JetObject)ObjectLogicFactory.getDataContainerLogic().getDataContainer(((JetRptObject)ro), true);
										String rcName = "";
										if(ro != null)
											rcName = ro.getInstName();
										else if(JRLog.isTrace(6))
											JRLog.trace(6, "Can not find root non-dataInherit data container when collecting" +
													" mappingName in link report's main column. Link object is: " + EngineTools.printObject(jobj));

										Hashtable mapMN = (Hashtable)linkMainColNameMap.get(rcName);
										if(mapMN == null) {
											mapMN = new Hashtable();
											linkMainColNameMap.put(rcName, mapMN);
										}
										boolean isBL = false;
										int nDBType = pInfo.getDataResourceType();
										if(nDBType == 2 || nDBType == 1)
											isBL = true;
										//collect subreport or drill sub links' mainColumns to affect the mappingNames and groupprams
										for(int i = 0; i < srl.links.size(); i++) {
											String mapName = null;
											JetRptSubLink jslink = (JetRptSubLink)srl.links.elementAt(i);
											boolean bBLName = false;

											String mcName = null;
											if(!isBL)
												mcName = jslink.mainColumn.get();
											else{
												bBLName = true;
												mcName = jslink.blMainColumn.get();
												if(StringTools.nullOrAllSpaces(mcName)){
													mcName = jslink.mainColumn.get();
													bBLName = false;
												}
											}



											//Crosstable link parameters are handled differently here.
											//[CrosstableLink]
											if (jobj instanceof JetRptCTAggField || jobj instanceof JetRptCTHdDBField) {
												if (mcName.startsWith("[") && mcName.endsWith("]") && mcName.indexOf("][")>0) {
													JRLog.trace(6, "[CrosstableLink] skip addMappingFld mainColumn=" + mcName);
													continue;
												} else {
													JRLog.trace(6, "[CrosstableLink] addMappingFld mainColumn=" + mcName + " (should be parameter)");
												}
											}

											String mn = resolveColumnName(jobj, mcName, pInfo, bBLName, pn);
											if(bBLName){
												mapMN.put(mcName.toUpperCase(), mn);
											}
										}
									}
								} else {
									String cn = lk.getColumnName();
									if(cn.length() > 0)
										resolveColumnName(jobj, cn, pInfo, false, pn);
								}
							}
						} else if (pt instanceof JetQualifyReference && jobj instanceof JetRptPageStart) {//to add enhanceMeasures into this container
							// A page start's qualified reference parses its page panel into the
							// same container info.
							this.parseComponent(parentContainer, parentInfo, container, pInfo, ((JetRptPageStart)jobj).getPagePanel(), bBrowse);
						}

						continue;
					}

					ContainerInfo pCInfo = pInfo;
					// A property of the container itself whose data-control type is 0 is resolved
					// in the parent's info.
					if(bCont && ReportTools.getDataContainerLogic((JetRptDataContainer)jobj).getDataControlType((JetRptDataContainer)jobj, pn) == 0
							&& bRealCont)
						pCInfo = parentInfo;

					String colName = null;
					// Only one source is used, checked in order: a format formula first, then BL,
					// then another object.
					if (pt.isChagneByFmtt()){
						colName = resolveColumnName(jobj, pt.getChangeByFmttName().toUpperCase(), pCInfo, false, pn);

						String col = pt.getChangeByFmttName();
						if(jobj instanceof JetRptCTAggField
								|| jobj instanceof JetRptCTHdDBField){
							// Crosstab fields remember their format formulas in ctFldToFml, which
							// prepareFormulaQueueForCTFld turns into per-field formula queues.
							Vector vFmt = (Vector)pInfo.ctFldToFml.get(jobj);
							if(vFmt == null) {
								vFmt = new Vector();
								pInfo.ctFldToFml.put(jobj, vFmt);
							}
							if(!vFmt.contains(col)) {
								vFmt.add(col);
							}
						}
					} else if (pt.isChangeByBL()){
						colName = resolveColumnName(jobj, ((String)pt.getChangeByBL()).toUpperCase(), pCInfo, true, pn);
					}else if (pt.isChangeByOther()){
						colName = resolveColumnName(jobj, ((String)pt.getChangeByObject()).toUpperCase(), pCInfo, false, pn);
					}

					if(colName != null)
						setRuntimeColumnName(pt, colName);
				}

				if(!bBrowse && jobj instanceof JetRptSortContainer){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetObject pObj = (JetObject)jobj.getParent();
					// A sort container under a browse-capable parent is registered with the view
					// center only when it has children, and initDataContainer later resolves those
					// sort columns.
					if(ReportTools.supportBrowseAction(pObj)){
						JetRptSortContainer sc = (JetRptSortContainer)jobj;
						Vector vChd = sc.getChildren();
						Object bFilter = null;
						Object bHasSelf = null;
						if(vChd.size() > 0){
							rptViewCenter.setBrowsSortContainer(pObj.getInstName(), sc);
						}
					}

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptSortContainer. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				}
				if(jobj instanceof JetRptDBField) {
					JetRptDBField dbf = (JetRptDBField)jobj;
					JetUResourceEntity formula = null;
					String colName = dbf.runtimeColumnName.get();
					Object obj1 = getResourceEntity(pInfo , colName);
					if(obj1 instanceof JetUResourceEntity)
						formula = (JetUResourceEntity)obj1;
					// Columns whose format starts with UTF8 are listed for the container.
					if(dbf.format.get().toUpperCase().startsWith("UTF8"))
						pInfo.utf8ColumnNames.addElement(colName);
					boolean hasCanBeRecycled = false;
					if(dbf.cacheValue.get() && !(this instanceof JSubReportEngine) && jobj.getParent() instanceof JetRptDetailPanel) {//recycle
						if(jobj.getParent() != null && jobj.getParent() instanceof JetRptDetailPanel){
							JetRptDetailPanel dp = (JetRptDetailPanel)jobj.getParent();
							// Each detail panel's recycle status is computed once, guarded by its
							// refreshed flag.
							if(!dp.isRefreshed()){
								DSObjectRecycler.setRecycleStatus(dp);
								dp.setRefreshed(true);
							}

							hasCanBeRecycled = dp.canBeRecycled();
						}
					}

					// A cached value that cannot be recycled is checked for formulas that are
					// global, sum, page-variable, next/previous or no-record formulas, and such a
					// field is marked unsaved. A cached field bound to a parameter aborts with
					// 225017. Outside the body, paragraph, text box, tabular and tabular-cell
					// containers, fields are marked unsaved.
					if((!hasCanBeRecycled) && dbf.cacheValue.get() && (!dbf.format.isChangeByOther())){
						if(formula != null && formula instanceof JetUFormula) {
							boolean bCzfField = false;
							try {
								JetRptFormula formulaT = new JetRptFormula();
								formulaT.setDataSource(((JetUFormula)formula).getDatabase());
								formulaT.setName(((JetUFormula)formula).getResourceName());
								formulaT.setExpression(((JetUFormula)formula).getExpression());
								formulaT.setFormulaInfo(((JetUFormula)formula).formulainfo);
								formulaT.setColDesc(((JetUFormula)formula).getColDesc());

								boolean bCzGlobal = formulaT.isGlobal();
								boolean bCzSumFormula = formulaT.isSumFormula();
								boolean bCzPageCots = formulaT.usePageVars();
								boolean bCzNextPrev = formulaT.isNextPrev();
								boolean bCzNoRecordCalled = formulaT.isNoRecordCalled();

								if(bCzGlobal || bCzSumFormula || bCzPageCots || bCzNextPrev || bCzNoRecordCalled)
									bCzfField = true;
							} catch(NullPointerException e) {
								if(JRLog.isError(3))
									JRLog.error(3, "The formula [" + colName + "] has syntax errors" +
											" when processing setBeSave for formula.");
							}
							if(bCzfField)
								((JetRptDBField)jobj).setSaved(false);
						} else if(formula != null && formula instanceof JetUParameter){
							throw new UserException(225017, new String[]{((JetUParameter)formula).getResourceName()}, null);
						}
					} else if(!(container instanceof JetRptReportBody || container instanceof JetRptParagraph
							|| container instanceof JetRptTextBox || container instanceof JetRptTabular
							|| container instanceof JetRptTabularCell))
						((JetRptDBField)jobj).setSaved(false);

					Hashtable htSummaryInfo = pInfo.getFldSummaryInfo();
					if(htSummaryInfo == null){
						htSummaryInfo = new Hashtable();
						pInfo.setFldSummaryInfo(htSummaryInfo);
					}
					// The field's runtime column name is kept so initParseEngine can attach the
					// matching summary description.
					htSummaryInfo.put(jobj, ((JetRptDBField)jobj).runtimeColumnName.get());
				} else if(jobj instanceof JetRptParameterField){
					JetUResourceEntity formula = null;
					Object obj1 = getResourceEntity(pInfo, ((JetRptParameterField)jobj).param.get());
					if(obj1 instanceof JetUResourceEntity)
						formula = (JetUResourceEntity)obj1;
					// A parameter field whose name resolves to a formula aborts the container with
					// 225017.
					if(formula != null && formula instanceof JetUFormula)
						throw new UserException(225017, new String[]{((JetUFormula)formula).getResourceName()}, null);
					if(JRLog.isTrace(5)){
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptParameterField. o = "
								+ EngineTools.printObject(jobj));
					}
				} else if(jobj instanceof JetRptGroupFilter){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					String colName = ((JetRptGroupFilter)jobj).exp2.get();
					// A leading "@" or ":" is removed, then surrounding double quotes. For
					// example, @"TOTAL" becomes TOTAL.
					if(colName.startsWith("@") || colName.startsWith(":")){
						colName = colName.substring(1);
						if(colName.startsWith("\"") && colName.endsWith("\""))
							colName = colName.substring(1, colName.length() - 1);
					}


					JetUResourceEntity formula = null;
					Object obj1 = getResourceEntity(pInfo, colName);
					if(obj1 instanceof JetUResourceEntity)
						formula = (JetUResourceEntity)obj1;
					if(formula != null){
						resolveColumnName(jobj, colName, pInfo);
					}

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptGroupFilter. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}
				} else if(jobj instanceof JetRptGroupPanel){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetRptGroupPanel gp = (JetRptGroupPanel)jobj;
					//handle with SortInfo for groupPanel...
					SortInfo sInfo = getSortInfoByOther(gp.getInstName());
					if(sInfo != null && sInfo.isValid())
						resolveColumnName(jobj, sInfo.getSortBy(), pInfo);
					// A group panel other than the report panel that groups on a parameter adds
					// that parameter to groupParams.
					if(!(gp instanceof JetRptReportPanel)){
						JetUResourceEntity formula = null;
						String gpbyinfo = JGroupInitializer.getBasedGroupByInfofromGroupPanel(gp, universe,
								pInfo.dataSourceName, pInfo.uQueryName, pInfo.blName);
						Object obj1 = getResourceEntity(pInfo, gpbyinfo);
						if(obj1 instanceof JetUResourceEntity)
							formula = (JetUResourceEntity)obj1;
						if(formula != null){
							if(formula instanceof JetUParameter)
								pInfo.groupParams.addElement(gpbyinfo);
						}
					}

					JetProperty pty = gp.nameToProperty("SortBy");
					Vector vTempSB = ((JetVector)pty).get();
					for(int i = 0; i < vTempSB.size(); i++){
						String sbCol = vTempSB.elementAt(i).toString().toUpperCase();

						JetUResourceEntity formula = null;
						Object obj1 = getResourceEntity(pInfo, sbCol);
						if(obj1 instanceof JetUResourceEntity)
							formula = (JetUResourceEntity)obj1;
						if(formula != null){
							if(formula instanceof JetUFormulaInterface){
								// A dynamic-summary formula in SortBy becomes "NAME@_@PANEL", for
								// example "AMT@_@GP1", and any formula is tied to the panel's
								// first header section.
								if(ReportTools.isUseDynamicSummary((JetUFormulaInterface)formula)) {
									sbCol = (sbCol +"@_@"+gp.getInstName()).toUpperCase();
									if (pInfo.htDynamicSummary == null) {
										pInfo.htDynamicSummary = new Hashtable();
									}
									pInfo.htDynamicSummary.put(sbCol, formula);
								}
								addFormulaSection(sbCol, (JetRptSection)gp.getHeaders().elementAt(0), pInfo);
							}
						}
						ReportTools.addMappingNames(pInfo.mappingFlds, sbCol);
					}

					// The BL SortBy counterpart is handled the same way, after BL elements of type
					// 7 or 4 are followed to their referenced mapping names; an element of type 5
					// counts as a dynamic summary.
					JetBLColumnable blpty = ColumnableMapping.getBLColumnNameByColumnName(gp, (JetColumnable)pty);
					if(blpty != null){
						//if the group info use BL's resource
						Vector vTemp = ((JetVector)blpty).get();
						for(int i = 0; i < vTemp.size(); i++){
							String sbCol = vTemp.elementAt(i).toString().toUpperCase();
							JetUResourceEntity formula = null;
							boolean realDFormula = false;
							Object obj1 = getResourceEntity(pInfo, sbCol, true);
							if(obj1 instanceof BLNode){
								int origin = ((BLNode)obj1).getElementType();
								if((origin == 7) || (origin == 4)){
									if(obj1 instanceof JetRptFlyFormula){
										sbCol = ((JetRptFlyFormula)obj1).getMappingName().toUpperCase();
										obj1 = ((JetRptFlyFormula)obj1).getJetUFormula();
									}else{
										sbCol = ((DataElementInfo)obj1).getRefMappingName();
										obj1 = getResourceEntity(pInfo, sbCol, false);
									}
								}else if(origin == 5) {
									realDFormula = true;
								}
							}
							if(obj1 instanceof JetUResourceEntity)
								formula = (JetUResourceEntity)obj1;
							if((formula != null && formula instanceof JetUFormulaInterface) || realDFormula){
								if(ReportTools.isUseDynamicSummary((JetUFormulaInterface)formula) || realDFormula) {
									sbCol = (sbCol+"@_@"+gp.getInstName()).toUpperCase();
									if(pInfo.htDynamicSummary == null) {
										pInfo.htDynamicSummary = new Hashtable();
									}
									pInfo.htDynamicSummary.put(sbCol, obj1);
								}
								addFormulaSection(sbCol, (JetRptSection)gp.getHeaders().elementAt(0), pInfo);
							}
							ReportTools.addMappingNames(pInfo.mappingFlds, sbCol);
						}
					}
					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptGroupPanel. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				} else if(jobj instanceof JetRptMap){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetRptMap map = (JetRptMap)jobj;

					JetUResourceEntity jEntity = null;
					String gpbyinfo = JGroupInitializer.getBasedGroupByInfofromMap(map, universe,
							pInfo.dataSourceName, pInfo.uQueryName, pInfo.blName);
					boolean isCol = false;
					if(gpbyinfo != "") {
						isCol = true;
					}
					if(isCol) {
						Object obj1 = getResourceEntity(pInfo, gpbyinfo);
						if(obj1 instanceof JetUResourceEntity)
							jEntity = (JetUResourceEntity)obj1;
						if(jEntity != null){
							if(jEntity instanceof JetUParameter)
								pInfo.groupParams.addElement(gpbyinfo);
						}
					}

					SpecialFunction jsf = null;
					if(map.getSpecialFunction() != null)
						jsf = map.getSpecialFunction();

					// A map with a group-by field gets a one-level group tree under an empty root.
					// The root is stored only when the map is the container being initialised.
					GroupStructionInfo root = new GroupStructionInfo("", (JetRptMap)null, (SpecialFunction)null, "",
							(GroupStructionInfo)null);
					GroupStructionInfo gp = null;
					if(isCol)
						gp = new GroupStructionInfo(gpbyinfo, map, jsf, map.getInstName(), root);
					if(isCol){
						boolean isBLCol = false;
						if(ReportTools.getBLPropertyUseColumnName(map, "SortBy") != null)
							isBLCol = true;
						resolveSortFields(gp, pInfo, isBLCol);
					}
					if(pInfo.container.getInstName().equals(map.getInstName()))
						pInfo.setGroupInfo(root);

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptMap. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				} else if(jobj instanceof JetRptSubReport){

					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}


					JetRptSubReport jreport = (JetRptSubReport)jobj;
					vecSubReports.addElement(jreport);
					if(vSubInstNames == null){
						vSubInstNames = new Vector();
						pInfo.setSubRptInstNames(vSubInstNames);
					}
					vSubInstNames.addElement(jreport.getInstName());
					//add params of the policy of the current database.
					String dbName = jreport.sourceName.get();
					String querName = jreport.queryName.get();
					String policyName = jreport.security.get();
					String uName = getUserName();
					PermissionManager pm = null;
					JetUDatabase jud = null;
					// A blank source name means the universe's default database.
					if(StringTools.nullOrAllSpaces(dbName))
						jud = universe.getDatabase();
					else
						jud = universe.getDatabase(dbName);
					JetPolicy policy = null;
					try{
						// Without a security context, a row-level policy needs a user name, a
						// policy name and a database. With a context, the permission manager is
						// always built. Security exceptions are logged and leave no policy.
						if(secCxt == null){
							if(!StringTools.nullOrAllSpaces(uName)
									&& policyName != null && policyName.trim().length() > 0 && jud != null)
								pm = new PermissionManager(jud, uName, policyName);
						}else
							pm = new PermissionManager(jud, policyName, secCxt);
						if(pm != null && pm.isValidRLS())
							policy = pm.getRLSPolicy();
					}catch (JPermissionLinkException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					}catch (JPolicyLinkException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					} catch (NotOwnerException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					} catch (SecurityEntryException e) {
						if(JRLog.isError(3))
							JRLog.error(3, e);
					}
					if(policy != null){
						Vector polyParams = RLSTools.getParamsInPolicy(jud, querName, policy);
						int iParamNum = polyParams.size();
						for(int i = 0; i < iParamNum; i++){
							String paramName = (String)polyParams.elementAt(i);
							resolveColumnName(jobj, paramName, pInfo);
							// Each policy parameter is resolved into the container, and the first
							// database seen for a parameter name is kept.
							if(!paramInSubSec.containsKey(paramName))
								paramInSubSec.put(paramName, dbName);
						}
					}

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for JetRptSubReport. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}


				} else if(jobj instanceof JetRptChartPlatform){
					long start1 = 0;
					long end1 = 0;
					if(JRLog.isTrace(5)){
						start1 = System.currentTimeMillis();
					}

					JetRptChartPlatform jchart = (JetRptChartPlatform)jobj;
					boolean bcol = jchart.isBVData.get();
					chart.ChartDefinition chartDef = jchart.getChartDefinition();
					String s = chartDef.getSeries();
					String c = chartDef.getCategory();
					String[] yFields = chartDef.getIndexedFieldNames();
					int y1Size = chartDef.getY1Datasets().size();
					String m = chartDef.getMotionField();
					boolean hasParam = false;
					Vector vTemp = null;
					if(s != null){
						// Series, category and motion fields are resolved and upper-cased; one
						// naming a parameter joins groupParams. Runtime properties are written
						// only when their value changes, and cleared when the field is absent.
						s = resolveColumnName(jobj, s.toUpperCase(), pInfo, bcol);

						vTemp = new Vector();
						vTemp.addElement(s);

						if(s != null && !s.trim().equals("")){
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, s);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null){
								if(jEntity instanceof JetUParameter){
									pInfo.groupParams.addElement(s.toUpperCase());
									if(!hasParam)
										hasParam = true;
								}
							}
						}
					}
					if(vTemp != null){
						if(!vTemp.equals(jchart.runtimeSeries.get()))
							jchart.runtimeSeries.set(vTemp);
					}else
						jchart.runtimeSeries.clear();

					vTemp = null;
					if(c != null){
						c = resolveColumnName(jobj, c.toUpperCase(), pInfo, bcol);
						vTemp = new Vector();
						vTemp.addElement(c);

						if(c != null && !c.trim().equals("")){
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, c);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null){
								if(jEntity instanceof JetUParameter){
									pInfo.groupParams.addElement(c.toUpperCase());
									if(!hasParam)
										hasParam = true;
								}
							}
						}
					}
					if(vTemp != null){
						if(!vTemp.equals(jchart.runtimeCategory.get()))
							jchart.runtimeCategory.set(vTemp);
					}else
						jchart.runtimeCategory.clear();
					vTemp = null;
					if(m != null){
						m = resolveColumnName(jobj, m.toUpperCase(), pInfo, bcol);
						vTemp = new Vector();
						vTemp.addElement(m);
						if(m != null && !m.trim().equals("")){
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, m);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null){
								if(jEntity instanceof JetUParameter){
									pInfo.groupParams.addElement(m.toUpperCase());
								}
							}
						}
					}
					if(vTemp != null){
						if(!vTemp.equals(jchart.runtimeMotion.get()))
							jchart.runtimeMotion.set(vTemp);
					}else
						jchart.runtimeMotion.clear();

					SpecialFunction sSpecFunc = null;
					SpecialFunction cSpecFunc = null;
					// For an inheriting chart that is the container, special functions come from
					// the recorded group panels: with two, the first gives the series and the
					// second the category. The chart's own special functions replace these
					// whenever either is set.
					if(ReportTools.isRealDataInherit(jchart) && pInfo.container.getInstName().equals(jchart.getInstName())){
						Object tempObj = null;
						if(chartBasedGroups != null){
							Vector vDcs = (Vector)chartBasedGroups.get(jchart.getInstName());
							if(vDcs != null && vDcs.size() > 0){
								if(vDcs.size() > 1){
									sSpecFunc = ((JetRptGroupPanel)vDcs.elementAt(0)).getSpecialFunction();
									cSpecFunc = ((JetRptGroupPanel)vDcs.elementAt(1)).getSpecialFunction();
								}else{
									cSpecFunc = ((JetRptGroupPanel)vDcs.elementAt(0)).getSpecialFunction();
								}
							}
						}
					}
					if(!(jchart.getSeriesSpecialFunction() == null && jchart.getCategorySpecialFunction() == null)){
						cSpecFunc = jchart.getCategorySpecialFunction();
						sSpecFunc = jchart.getSeriesSpecialFunction();
					}
					SpecialFunction mSpecFunc = jchart.getMotionFieldSpecialFunction();

					GroupStructionInfo root = new GroupStructionInfo("", (JetChartGroupInfo)null, (SpecialFunction)null, "",
							(GroupStructionInfo)null);
					GroupStructionInfo gpMotion = null;
					GroupStructionInfo gp = null;
					Object tempObj = null;
					if(c != null){
						// The group tree nests motion, then series, then category under the root.
						// A detail chart instead gets a root carrying its category group info.
						if( !chartDef.isDetail()){	//the group tree is built in the order: motion, series, category
							if(m != null){
								gpMotion = new GroupStructionInfo(m, jchart.motionGroupInfo
										, mSpecFunc, jchart.getInstName() + "_motion", root);
								resolveSortFields(gpMotion, pInfo, bcol);
							}
							if(s != null){
								gp = new GroupStructionInfo(s, jchart.seriesGroupInfo
										, sSpecFunc, jchart.getInstName() + "_series", (gpMotion == null ? root : gpMotion));
								resolveSortFields(gp, pInfo, bcol);
								gp = new GroupStructionInfo(c, jchart.categoryGroupInfo
										, cSpecFunc, jchart.getInstName()
										+ "_category", gp);
								resolveSortFields(gp, pInfo, bcol);
							}else{
								gp = new GroupStructionInfo(c, jchart.categoryGroupInfo
										, cSpecFunc, jchart.getInstName()
										+ "_category", (gpMotion == null ? root : gpMotion));
								resolveSortFields(gp, pInfo, bcol);
							}
						}else
							root = new GroupStructionInfo("", jchart.categoryGroupInfo, null, "", null);
					}

					if(pInfo.container.getInstName().equals(jchart.getInstName()))
						pInfo.setGroupInfo(root);


					Vector vValues = null;
					tempObj = null;
					Hashtable htaggVals = new Hashtable();
					Vector vdefaultAvl = new Vector();
					Vector vy1Values = new Vector();
					htaggVals.put(new Integer(0), vdefaultAvl);
					// The first y1Size value fields go under key 0 and the rest under key 1, which
					// exists only when there are more fields than y1 datasets. For example, three
					// fields with y1Size 2 give key 0 [F0, F1] and key 1 [F2].
					if(yFields.length > y1Size){
						htaggVals.put(new Integer(1), vy1Values);
					}
					for(int i = 0; i < yFields.length; i++){
						String colValue = null;
						if(yFields[i] != null){
							colValue = yFields[i].toUpperCase();
							colValue = resolveColumnName(jobj, colValue, pInfo, bcol);
						}

						if(vValues == null)	vValues = new Vector();
						vValues.addElement(colValue);
						if(i <= y1Size - 1)
							vdefaultAvl.addElement(colValue);
						else
							vy1Values.addElement(colValue);
					}
					Hashtable htSummaryInfo = pInfo.getChartSummaryInfo();
					if(htSummaryInfo == null){
						htSummaryInfo = new Hashtable();
						pInfo.setChartSummaryInfo(htSummaryInfo);
					}
					htSummaryInfo.put(jobj, htaggVals);

					if(vValues != null){
						if(!vValues.equals(jchart.runtimeValue.get()))
							jchart.runtimeValue.set(vValues);
					}else
						jchart.runtimeValue.clear();

					if(JRLog.isTrace(5)){
						end1 = System.currentTimeMillis();
						String preInfo = name();
						JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent, special deal for chart. o = "
								+ EngineTools.printObject(jobj) + ", [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
					}

				}else if(!pInfo.hasSpecFldsForTotal() && jobj instanceof JetRptSystemField){
					// Once any system field of type 17 or 18 is seen, the container is flagged and
					// later system fields are no longer checked.
					int fType = ((JetRptSystemField)jobj).fieldType.intValue();
					if(fType == 17 || fType == 18)
						pInfo.setHasSpecFldsForTotal(true);
				}else if(jobj instanceof JetRptChartShValExpCtrlItem) {
					JetRptChartShValExpCtrlItem ci = (JetRptChartShValExpCtrlItem)jobj;
					JetFilterExpression expression = ci.getJFilterExpression();
					if(expression != null) {
						List lExpressioins = JetFilterExpressionToolKit.getAllVariableExpressions(expression);
						boolean isDF = false;
						List[] ps = JetFilterExpressionToolKit.getFilterGroupedResourceListDetail(expression);
						// Every resource the show-value expression uses is resolved; entries in
						// the REF_DBFIELD_QUALIFED group are looked up with on-the-fly formulas
						// included.
						for(int i = 0; i < ps.length; i++){
							List lT = ps[i];
							isDF = (i == JetFilterExpressionToolKit.REF_DBFIELD_QUALIFED);
							for(int j = 0; j < lT.size(); j++){
								String dConFName = (String)lT.get(j);
								dConFName = dConFName.toUpperCase();

								String sTempMN = dConFName;
								sTempMN = resolveColumnName(jobj, sTempMN, pInfo, isDF);
							}
						}

						String localFormulaCheckName = null;
						String refFormulaCheckName = null;
						if(lExpressioins != null){
							for(int i=0; i<lExpressioins.size(); i++){
								JetVariableExpression varExpr = (JetVariableExpression)lExpressioins.get(i);
								int varType = varExpr.getType();
								// For formula variables, both the formula's parameters and the
								// query's parameters are registered. For reference variables only
								// the query's parameters are registered. The return values of
								// resolveColumnName are not used.
								if(varType == 32896){
									JetFormulaExpression formulaExpr = (JetFormulaExpression)varExpr;
									String formulaName = formulaExpr.getFormulaName(); // formula name
									QueryInfo qi = formulaExpr.getQueryInfoProperty().convertToQueryInfo(); // query name
									Object res = ReportTools.getResourceEntity(universe, qi.getDSName(),
											qi.getQueryName(), formulaName, null, false);
									if(res instanceof JetUFormulaInterface){
										List paraNameList = ReportTools.getParamNameList(universe, qi.getDSName(), (JetUFormulaInterface)res);
										for(int e=0; e<paraNameList.size(); e++) {
											String paraName = (String)paraNameList.get(e);
											paraName = resolveColumnName(jobj, paraName, pInfo, false);
										}
									}
									String[] params = getReportSetCenter().getQueryParamsWithCache(qi.getDSName(), qi.getQueryName());
									if(params != null){
										for(int e=0; e<params.length; e++) {
											resolveColumnName(jobj, params[e], pInfo, false);
										}
									}
								}else if(varType == 32800){
									JetReferenceExpression referExpr = (JetReferenceExpression)varExpr;
									referExpr.getAtrributeName();
									QueryInfo qi = referExpr.getQueryInfoProperty().convertToQueryInfo(); // query name
									String[] params = getReportSetCenter().getQueryParamsWithCache(qi.getDSName(), qi.getQueryName());
									if(params != null){
										for(int e=0; e<params.length; e++) {
											resolveColumnName(jobj, params[e], pInfo, false);
										}
									}
								}
							}
						}

					}
				}

				// SortBy entries of section objects and new tables that name parameters join
				// groupParams; formulas are tied to the first section or table header found.
				if(jobj instanceof JetRptSectionObject || jobj instanceof JetRptNewTable){
					Vector vSortBy = ((JetVector)jobj.nameToProperty("SortBy")).get();
					JetRptSection header = null;
					Vector vChildren = jobj.getChildren();
					for(int i = 0; i < vChildren.size(); i++){
						if(vChildren.elementAt(i) instanceof JetRptSectionHeader){
							header = (JetRptSectionHeader)vChildren.elementAt(i);
							break;
						}
						if(vChildren.elementAt(i) instanceof JetRptTableHeader){
							header = (JetRptTableHeader)vChildren.elementAt(i);
							break;
						}
					}
					if(vSortBy != null){
						for(int i = 0; i < vSortBy.size(); i++){
							String sbCol = vSortBy.elementAt(i).toString().toUpperCase();
							JetUResourceEntity jEntity = null;
							Object obj1 = getResourceEntity(pInfo, sbCol);
							if(obj1 instanceof JetUResourceEntity)
								jEntity = (JetUResourceEntity)obj1;
							if(jEntity != null && jEntity instanceof JetUParameter)
								pInfo.groupParams.addElement(sbCol);
							else if(jEntity != null && jEntity instanceof JetUFormulaInterface && header != null)
								addFormulaSection(sbCol, header, pInfo);
						}
					}
				}
				if(jobj instanceof JetRptParallelDetailPanel || jobj instanceof JetRptParallelGroupPanel)
					pInfo.bParallel = true;
			}

			if(JRLog.isTrace(5)){
				end = System.currentTimeMillis();
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent when do iterater end...  root = " + EngineTools.printObject(obj)
						+ ",  [ELAPSED]: " + new Long(end - start).toString() + " ms");
			}

		}catch(UserException ue){
			throw new JRScheduleException(225006, new String[]{container.getInstName()}, ue);
		}

		// Only the pass rooted at the container itself, not a nested page-panel pass, collects
		// cube info and filter mapping names.
		if(obj == container){

			if(container instanceof JetRptCTCrossTab && pInfo.isCubeAble()){
				long start1 = 0;
				long end1 = 0;
				if(JRLog.isTrace(5)){
					start1 = System.currentTimeMillis();
				}

				collectCubeInfo((JetRptCTCrossTab)container, pInfo, jetRptDataSet);

				if(JRLog.isTrace(5)){
					end1 = System.currentTimeMillis();
					String preInfo = name();
					JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent for collectCubeInfo, o = "
							+ EngineTools.printObject(jobj) + ",  [ELAPSED]: " + new Long(end1 - start1).toString() + " ms");
				}

			}

			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent: deal with all of the mappingNames in all kinds of filter begin... container = "
						+ EngineTools.printContainerInfor(container));
			}

			// Filter names are collected in this order: container expression, drill, sub link,
			// browser, report. The browser filter is registered in the view center just before its
			// names are gathered.
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION);
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL);
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK);

			//register the browser filter of the data container
			if(!bBrowse && ReportTools.supportBrowseAction(container)){
				Object boolfilter = null;
				IBooleanExpression browseExp = (IBooleanExpression)ObjectLogicFactory.getDataContainerLogic().getBrowserIExpression(container, 4098);
				if(browseExp != null)
					rptViewCenter.setBrowseFilter(container.getInstName(), browseExp);

			}

			//collect mappingNames in container filter : browser
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER);

			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5,
						preInfo + " JEngineInitializer.parseComponent: collect mappingNames in browser filter about rptDataContainer end. container = "
						+ EngineTools.printContainerInfor(container));
			}

			//collect mappingNames in the report filter
			collectMappingNameInFilter(pInfo, RptFilterInfoContainer.TYPE_REPORT_FILTER);

			if(JRLog.isTrace(5)){
				String preInfo = name();
				JRLog.trace(5, preInfo + " JEngineInitializer.parseComponent: deal with all of the mappingNames in all kinds of filter end.  container = "
						+ EngineTools.printContainerInfor(container));
			}
		}

		// Each deferred container is initialised with this container as parent, which also
		// registers it as a child node in the view center.
		while(!diffContainers.empty()){
			JetRptDataContainer dc1 = (JetRptDataContainer)diffContainers.pop();
			if(dc1 != container)
				initContainerInfo(container, pInfo, dc1, bBrowse);
		}

	}

  /**
   * Initialises the given container and, when the report has a configuration object, also parses
   * it under the report body's info.
   */
  void addMappingNamesForReport(JetRptDataContainer parent, JetRptDataContainer container, boolean isChartCellContainer) throws JRScheduleException, JRStopEngineException
  {
    ContainerInfo info;

    initContainerInfo(parent, null, container, isChartCellContainer);
    JetRptConfig cfg = this.rptReport.getConfiguration();
    if (cfg != null) {
      info = this.rptViewCenter.getContainerInfo(this.rptReport.getRptBody().getInstName());
      initContainerInfo(this.rptReport.getRptBody(), info, cfg, isChartCellContainer);
    }
    return;
  }

  /**
   * Registers a fresh node and ContainerInfo for container before parsing, so nested lookups
   * during parseComponent find it. It then loads the per-data-source formula classes, parses the
   * subtree, and builds the parse engine and security in initDataContainer. Sub-report names are
   * moved from the info onto the node afterwards.
   */
  private void initContainerInfo(JetRptDataContainer parent, ContainerInfo parentInfo, JetRptDataContainer container, boolean isChartCellContainer)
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

    // Re-initialising a container discards its earlier node and info.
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
        // Guards loadJavaFormula so each data source is loaded once per run. initAllContainers empties
        // the list before and after the walk.
        if (!this.unknownDataSets.contains(dci.dataSourceName)) {
          loadJavaFormula(dci.dataSourceName);
          this.unknownDataSets.addElement(dci.dataSourceName);
        }
        RptRuntimeDataSourceInfo fInfo = (RptRuntimeDataSourceInfo)this.runtimeDataSourceInfo.get(dci.dataSourceName);
        if (fInfo == null) {
          fInfo = new RptRuntimeDataSourceInfo(dci.dataSourceName);
          this.runtimeDataSourceInfo.put(dci.dataSourceName, fInfo);
        }
        // The on-the-fly formula class is cached per query and BL name, and the conditional-format
        // class once per data source.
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
      dci.setDataSetType(ContainerInfo.DATASET_UNKNOWN);
    }

    dci.parentContainer = parent;

    // The report body also sets the engine-level data source and query names.
    if ((container instanceof JetRptReportBody))
    {
      this.dataSourceName = dci.dataSourceName;
      this.uQueryName = dci.uQueryName;
    }

    parseComponent(parent, parentInfo, container, dci, container, isChartCellContainer);

    initDataContainer(dci);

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
   * Fails with 225014 when there is no report. Every per-run table is reset before the walk, so
   * each preinit starts clean. Conditional-format formulas are compiled first: compile errors are
   * only logged, while an IOException aborts. After the walk the stop flag is checked again and
   * the parameter descriptions are copied.
   */
  private void initAllContainers(boolean isChartCellContainer) throws JRScheduleException, JRStopEngineException {
    long begin = 0L;
    if (JRLog.isTrace(5)) {
      begin = System.currentTimeMillis();
    }

    if (this.rptReport == null) {
      throw new JRScheduleException(225014);
    }

    this.unknownDataSets.clear();
    this.runtimeDataSourceInfo.clear();

    this.rptViewCenter.clear();
    this.paramInSubSec.clear();

    this.vecSubReports.clear();
    this.chartBasedGroups.clear();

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

    if (isStopping()) {
      if (JRLog.isTrace(5)) {
        JRLog.trace(5, name() + " STOP In JEngineInitializer.prepareMappingFlds.");
      }
      throw new JRStopEngineException(225026, new String[] { "engine is stopped when prepareMappingFlds." }, null);
    }

    initParamWherePreinit();

    this.unknownDataSets.clear();
    if (JRLog.isTrace(5)) {
      long end = System.currentTimeMillis();
      String tName = name();
      JRLog.trace(5, 5225003, new Object[] { tName, new Long(end - begin).toString() });
      String[] dataContainerNodes = getAllDataContainerNodes();
      JRLog.trace(5, 5225015, new Object[] { tName, ContainerInfo.printArray(dataContainerNodes) });
    }
  }

  /**
   * Builds the row-level security container and merges its mapping names into the filter names. It
   * resolves the browse sort columns and stores the filter names upper-cased without duplicates,
   * then validates the mapping names. The parse engine and column-level security are set up only
   * when mapping or filter names exist.
   */
  private void initDataContainer(ContainerInfo dci) throws JRScheduleException, JRStopEngineException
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
        JRecordSecurityContainer rlsContainer = new JRecordSecurityContainer(this.universe, ds, userName, securityData, this.secCxt);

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

    // A null filter list is replaced by the RLS names; otherwise the RLS names are added to it.
    if ((vecIExpressionMappingNames != null) && (vecIExpressionMappingNames.size() > 0)) {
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
            // For BL resource types, each sort column's qualified name is turned into its BL
            // element's referenced mapping name before resolution; a sort column naming a
            // parameter joins groupParams.
            if (dci.getDataResourceType() != 0)
            {
              Scope scope = getScope(this.rptReport, getUniverse(), dci);
              BLNode nd = scope.getBLNodeByBLQualifyName(qualifiedName);

              if ((nd instanceof DataElementInfo))
              {
                DataElementInfo dInfo = (DataElementInfo)nd;
                resolveColumnName(null, dInfo.getRefMappingName(), dci);
              }
            } else {
              resolveColumnName(null, qualifiedName, dci);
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
        if ((mappingName != null) && (mappingName.trim().length() > 0)) {
          if (!dci.filterMappingNames.contains(mappingName.toUpperCase())) dci.filterMappingNames.add(mappingName.toUpperCase());
        }
      }
    }
    reportValidationCheck(dci);

    if ((dci.mappingFlds.size() != 0) || (dci.filterMappingNames.size() != 0)) {
      initParseEngine(dci);

      JetAcl acl = null;
      Exception caughtException = null;
      try
      {
        if (ds != null) {
          acl = ds.getAcl();
        }
        // Without a user name, either the engine's or the security context's, every column is
        // denied.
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
            if (this.secCxt == null)
            {
              // Administrators get no permission manager, so doCLS and isDenyAll keep their
              // initial values.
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
              if ((!mgr.isAllowAllColumns()) && (!dci.isDenyAll)) {
                Vector allFlds = getDeniedFieldNames(container);

                Vector vecQualifiedFields = mgr.getDeniedColumns(allFlds);
                dci.deniedFlds = vecQualifiedFields;
              }
              // CLS applies when columns are denied or all are denied, unless the manager allows
              // every column.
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
        // Any captured security exception is rethrown as 225007 naming the container.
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

  /**
   * Creates and initializes the parse engine of a container.
   *
   * @param cxtInfo ContainerInfo.
   */
  private void initParseEngine(ContainerInfo cxtInfo) throws JRScheduleException {

    JetRptDataContainer container = cxtInfo.container;
    JetRptDataSet ds = (JetRptDataSet) ReportTools.getDataSet(container);

    /*/////////TRACE////////////*/
    long s = 0;
    if (JRLog.isTrace(5)) {
      s = System.currentTimeMillis();
    }
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, name() + " JEngineInitializer.initParseEngine for"
        + EngineTools.printContainerInfor(container)
        + "begin...");
    }
    /*////////END-TRACE/////////*/

    Exception ex = null;
    try {
      boolean isIgnoreParaRefPara = true;
      MappingFldsParseTool parseEngine = new MappingFldsParseTool(universe, cxtInfo.dataSourceName
        , cxtInfo.uQueryName, cxtInfo.mappingFlds, cxtInfo.groupParams, cxtInfo.paramValues, cxtInfo.dataSetType,
        cxtInfo.rptUFmls);

      if (container instanceof JetRptChartPlatform) {
        Vector v = ((JetRptChartPlatform) container).getUserDefinedSummary();
        if (v != null && v.size() > 0)
          parseEngine.setUsedDefinedFormula(v);
      }

      parseEngine.setAllGroupParams(getGroupParams());
      parseEngine.setDynamicSummary(cxtInfo.htDynamicSummary);
      parseEngine.setRefDymSumFormulas(cxtInfo.getRefDynamicSummaryFormula());
      parseEngine.setAllRefDymSumFormulaRuntimeColumnNames(cxtInfo.getAllRefDymSumFormulaRuntimeColumnNames());
      parseEngine.setEnhanceMeasure(cxtInfo.getEnhanceMeasure());
      parseEngine.setHtOnTheFlyFlms(getHtJetRptFlyFormulaCollection(cxtInfo));
      parseEngine.setIgnoreParaRefPara(isIgnoreParaRefPara);
      cxtInfo.parseEngine = parseEngine;
      //HDS is a special type in cxtInfo
      if (cxtInfo.dataSetType == ContainerInfo.DATASET_HDS && ds instanceof JetRptHDSDataSet) {
        JetRptHDSDataSet hds = (JetRptHDSDataSet) ds;

        Hashtable htFml = hds.getFormulaWheres();
        if (htFml != null && htFml.size() > 0)
          cxtInfo.parseEngine.setFormulaWhere(htFml);

        //the hashtable collect the mapping names and base branches
        Hashtable htFields = hds.getFields();
        if (htFields != null && htFields.size() > 0) {
          cxtInfo.fldToBranch = new Hashtable();
          for (Enumeration enu = htFields.keys(); enu.hasMoreElements(); ) {
            String mpgNM = (String) enu.nextElement();
            Object branch = htFields.get(mpgNM);
            cxtInfo.fldToBranch.put(mpgNM.toUpperCase(), branch);
          }
        }

      }//~HDS

      cxtInfo.parseEngine.initialize();

      //to populate the MappingFieldContainer
      // to record the used mapping filed name of a data container
      MappingFieldContainer mFldCont = rptViewCenter.getMappingFieldContainer(container.getInstName());
      if (mFldCont == null) {
        mFldCont = new MappingFieldContainer();
        rptViewCenter.setMappingFieldContainer(container.getInstName(), mFldCont);
      }
      // The container's MappingFieldContainer shares the parse engine's parameter buffer.
      if (cxtInfo.parseEngine != null)
        mFldCont.setParamBuff(cxtInfo.parseEngine.paramsBuff);

      RptFormulaContainer fCont = cxtInfo.parseEngine.getFormulaContainer();
      prepareFormulaQueueForCTFld(cxtInfo, fCont);

      //get the summary info to initialize parseTool
      Hashtable htSumInfo = cxtInfo.parseEngine.getSummaryInfo();
      if (htSumInfo != null) {

        //the dbfield is based on base branch
        Hashtable aDBFlds = cxtInfo.getFldSummaryInfo();
        if (aDBFlds != null) {
          Enumeration enu = aDBFlds.keys();
          while (enu.hasMoreElements()) {
            JetRptDBField fld = (JetRptDBField) enu.nextElement();
            String sumName = (String) aDBFlds.get(fld);
            // Only fields whose runtime name the parse engine knows as a summary receive a
            // description.
            if (htSumInfo.containsKey(sumName)) {
              Hashtable summary = describeSummary(htSumInfo.get(sumName));
              cachedBLNodes.put(fld, summary);
            }
          }
          aDBFlds.clear();
          cxtInfo.setFldSummaryInfo(null);
        }

        Hashtable aClcFlds = cxtInfo.getChartSummaryInfo();
        if (aClcFlds != null) {
          Enumeration enu = aClcFlds.keys();
          while (enu.hasMoreElements()) {
            JetRptChartPlatform chart = (JetRptChartPlatform) enu.nextElement();
            Hashtable htChart = (Hashtable) aClcFlds.get(chart);
            Hashtable htChartSummary = new Hashtable();
            Enumeration enuKeys = htChart.keys();
            while (enuKeys.hasMoreElements()) {
              Object key = enuKeys.nextElement();
              Vector sumNames = (Vector) htChart.get(key);
              Vector summaries = new Vector();
              for (int i = 0; i < sumNames.size(); i++) {
                String sumName = (String) sumNames.elementAt(i);
                if (htSumInfo.containsKey(sumName)) {
                  summaries.addElement(describeSummary(htSumInfo.get(sumName)));
                }
              }
              sumNames.clear();
              // Axes without any known summary are dropped, and a chart with no axes left is not
              // recorded.
              if (summaries.size() > 0) {
                htChartSummary.put(key, summaries);
              }
            }
            htChart.clear();
            if (htChartSummary.size() > 0) {
              chartSummaryInfo.put(chart, htChartSummary);
            }
          }
          aClcFlds.clear();
          cxtInfo.setChartSummaryInfo(null);
        }
        htSumInfo.clear();
        cxtInfo.parseEngine.setSummaryInfo(null);
      }

    } catch (CannotFindEntity e) {
      ex = e;
    } catch (CannotFindFrmlRefFld e) {
      ex = e;
    }

    catch (FormulaHasGrammarError e) {
      ex = e;
    } catch (CannotUseGlobalVarInFrmlWhere e) {
      ex = e;
    } catch (FormulaRingException e) {
      ex = e;
    } catch (ParseFormulaFailedException e) {
      ex = e;
    } catch (QueryWhereFormulaGrammarError e) {
      ex = e;
    } catch (FldNotFoundInQuery e) {
      ex = e;
    } catch (SubLinkError e) {
      ex = e;
    } catch (FormulaSyntaxErrorException e) {
      ex = e;
    }

    finally {
      if (ex != null)
        throw new JRScheduleException(225011, new String[]{container.getInstName()}, ex);
    }

    /*/////////TRACE////////////*/
    if (JRLog.isTrace(5)) {
      long e = System.currentTimeMillis();

      JRLog.trace(5, name() + "JEngineInitializer.initParseEngine for"
        + EngineTools.printContainerInfor(container)
        + "end.  [ELAPSED]: " + (new Long(e - s)).toString() + " ms");
    }
    /*////////END-TRACE/////////*/
  }//~

  /**
   * Builds the formula queue of each custom-total field and marks those formulas to be ignored.
   *
   * @param cxtInfo the container info
   * @param fc      the formula container of the parse engine
   */
  private void prepareFormulaQueueForCTFld(ContainerInfo cxtInfo, RptFormulaContainer fc) throws JRScheduleException {

    /*/////////TRACE////////////*/
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, name() + " JEngineInitializer.prepareFormulaQueueForCTFld begin...");
    }
    /*////////END-TRACE/////////*/

    Hashtable ctFldToFml = cxtInfo.ctFldToFml;
    // Each crosstab field gets a queue of the report formulas named in its format list, looked up
    // in upper case; names not found are skipped. All names are collected once into an ignore
    // list. For example, A with [f1, f2] and B with [f2] give ignore list [F1, F2].
    if (ctFldToFml.size() > 0) {
      Hashtable ctFldFmlQueue = new Hashtable();
      Enumeration enu = ctFldToFml.keys();

      HashVector allHv = fc.getReportFormulas();
      JetRptFormula jrtFm = null;
      Vector fmQueue = null;
      Vector need2IgnoreFmls = new Vector();

      while (enu.hasMoreElements()) {
        Object key = enu.nextElement();
        Vector fmlVec = (Vector) ctFldToFml.get(key);
        fmQueue = new Vector();
        for (int i = 0, s = fmlVec.size(); i < s; i++) {
          String fmlNM = (String) fmlVec.get(i);
          fmlNM = fmlNM.toUpperCase();

          jrtFm = (JetRptFormula) allHv.get(fmlNM);

          if (jrtFm != null) fmQueue.add(jrtFm);
          if (!need2IgnoreFmls.contains(fmlNM)) need2IgnoreFmls.addElement(fmlNM);
        }
        ctFldFmlQueue.put(key, fmQueue);
      }

      if (need2IgnoreFmls.size() > 0)
        fc.setCFFlmsForIgnore(need2IgnoreFmls);
      cxtInfo.setCTFldFmlQueue(ctFldFmlQueue);
    }
  }

  /**
   * Describes a summary or a measure as a table of field name (0), function (1),
   * group-by field (2) and special function key (3).
   */
  private Hashtable describeSummary(Object sumObj) {
    String fldName = "";
    String function = "";
    String groupBy = "";
    String specFuncKey = "";
    if (sumObj instanceof JetUSummary) {
      JetUSummary summary = (JetUSummary) sumObj;
      fldName = summary.getFieldName();
      function = summary.getFunction();
      groupBy = summary.getGroupByFld();
      specFuncKey = summary.getSpecFuncKey();
    } else if (sumObj instanceof MeasureInfo) {
      MeasureInfo mInfo = (MeasureInfo) sumObj;
      fldName = mInfo.getRefMappingName();
      function = mInfo.getAggFunction();
      groupBy = mInfo.getAggFunction();
    }
    Hashtable ret = new Hashtable();
    ret.put(new Integer(0), fldName);
    ret.put(new Integer(1), function);
    ret.put(new Integer(2), groupBy);
    ret.put(new Integer(3), specFuncKey);
    return ret;
  }

  /**
   * @param container the data container
   * @return mapping names used in report filter
   */
  protected Vector parseRptFilter(jet.report.JetRptDataContainer container) {

    // Returning null makes collectFilterMappingNames use only the names inherited from the parent container.
    return null;
  }

  //to collect Mapping Field Names used in filter of a container
  protected void collectMappingNameInFilter(ContainerInfo cmi, int rptFilterType) {
    RptFilterInfoContainer fContainer = cmi.getFilterContainer();
    if (fContainer == null) {
      fContainer = new RptFilterInfoContainer();
      cmi.setFilterContainer(fContainer);
    }

    fContainer.createFilterInfo(rptFilterType);

    Vector vFnms = collectFilterMappingNames(cmi, rptFilterType);
    String fNames[] = null;

    if (vFnms != null) {
      fNames = (String[]) vFnms.toArray(new String[0]);
    }

    fContainer.setMappingNames(rptFilterType, fNames);
  }

  //to get all mapping names used in the filter of the given type
  private Vector collectFilterMappingNames(ContainerInfo cxtInfo, int rptFilterType) {
    long s = 0;
    if (JRLog.isTrace(5)) {
      s = System.currentTimeMillis();
    }

    JetRptDataContainer container = cxtInfo.getContainer();

    Vector mFields;
    Vector aggFlds = null;

    if (rptFilterType == RptFilterInfoContainer.TYPE_REPORT_FILTER && !(this instanceof JSubReportEngine)) {
      // Report filter names are not collected for sub-report engines.
      aggFlds = parseRptFilter(container);
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION) {
      List lst = ReportTools.getDataContainerLogic(container).getUsedMappingNamesInIExpression(container);
      if (lst != null && lst.size() > 0) {
        aggFlds = new Vector();
        aggFlds.addAll(lst);
      }
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL) {
      List lst = ReportTools.getDataContainerLogic(container).getUsedMappingNamesInDrillIExpression(container);
      if (lst != null && lst.size() > 0) {
        aggFlds = new Vector();
        aggFlds.addAll(lst);
      }
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK) {
      aggFlds = cxtInfo.getSubCols();
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER) {
      if (ReportTools.supportBrowseAction(container)) {
        aggFlds = ReportTools.getMappingNameByIExpression(rptViewCenter.getBrowseFilter(container.getInstName())
          , rptReport, universe, cxtInfo.getDataSourceName(), cxtInfo.getQueryName(), cxtInfo.getDataResourceType(),
          cxtInfo.getBLName());
      }
    }

    String inheritFlds[] = null;

    if (ReportTools.isRealDataInherit(container)) {
      JetRptDataContainer parentContainer = cxtInfo.getParentContainer();

      if (parentContainer != null) {
        ContainerInfo cxtInfoParent = ((JReportEngine) this).getContainerInfo(parentContainer.getInstName());
        if (cxtInfoParent != null) inheritFlds = cxtInfoParent.getMappingNameInFilter(rptFilterType);
      }
    }

    if (aggFlds == null) {
      mFields = Tools.toVector(inheritFlds);
    } else {
      mFields = aggFlds;
      if (inheritFlds != null) {
        Tools.merge(mFields, Tools.toVector(inheritFlds));
      }
    }

    if (JRLog.isTrace(5)) {
      long e = System.currentTimeMillis();
      JRLog.trace(5, name() + ", JEngineInitializer.getAllMappNamesInFilter, ("
        + EngineTools.printContainerInfor(container)
        + ", type = " + rptFilterType
        + " ), [ELAPSED]: " + (new Long(e - s)).toString() + " ms.  ret = " + mFields);
    }

    return mFields;
  }

  private final String resolveColumnName(
    JetObject jetObject, String columnNm, ContainerInfo cxtInfo) throws UserException {
    return resolveColumnName(jetObject, columnNm, cxtInfo, false);
  }

  private final String resolveColumnName(final JetObject field
    , final String mappingName
    , ContainerInfo cxtInfo
    , final boolean isTmpInValid)
    throws UserException {
    return resolveColumnName(field, mappingName, cxtInfo, isTmpInValid, null);
  }

  /**
   * Dispatches by what the name resolves to: a universe formula, an on-the-fly formula, a BL
   * element of type 5 as a measure, or anything else as a plain column. isTmpInValid is passed as
   * the flag for including on-the-fly formulas in the lookup. A result containing "#_#" marks a DB
   * field as unsaved.
   */
  private final String resolveColumnName(final JetObject field, final String mappingName
    , ContainerInfo cxtInfo, final boolean isTmpInValid, final String sumKey) throws UserException {

    final Object uNode = getResourceEntity(cxtInfo, mappingName, isTmpInValid);
    if (uNode instanceof JetUFormula) {
      final String ret = resolveFormulaColumn(field, mappingName, (JetUFormula) uNode, cxtInfo, isTmpInValid, sumKey);

      if (ret.indexOf("#_#") != -1 && field instanceof JetRptDBField) {
        // it has referenced a field that does not exist in the query so need to reparse the field
        ((JetRptDBField) field).setSaved(false);
      }
      return ret;
    }

    if (uNode instanceof BLNode) {
      final BLNode blNode = (BLNode) uNode;


      if (blNode instanceof JetRptFlyFormula) {
        final String ret = resolveFlyFormulaColumn((JetRptFlyFormula) blNode, field, mappingName, cxtInfo,
          isTmpInValid, sumKey);
        if (ret.indexOf("#_#") != -1 && field instanceof JetRptDBField) {
          ((JetRptDBField) field).setSaved(false);
        }
        return ret;
      }

      // a measure
      if (blNode.getElementType() == 5) {
        final String ret = resolveMeasureColumn((MeasureInfo) blNode, field, mappingName, cxtInfo, sumKey);
        if (ret.indexOf("#_#") != -1 && field instanceof JetRptDBField) {
          ((JetRptDBField) field).setSaved(false);
        }
        return ret;
      }
    }

    return resolveRealColumn(field, mappingName, cxtInfo, isTmpInValid, sumKey, false);
  }

  /**
   * To parse the formula of an on the fly formula
   *
   * @param flm          the instance of a on the fly formula
   * @param field        a dbField which contain it
   * @param mappingName  the mapping name of the formula
   * @param cxtInfo      the container info
   * @param isTmpInValid whether the field is a calculated db field
   * @param sumKey       the summary key
   * @return runtime column name of the formula
   */
  private String resolveFlyFormulaColumn(
    final JetRptFlyFormula flm, final JetObject field,
    final String mappingName, ContainerInfo cxtInfo, final boolean isTmpInValid,
    final String sumKey) throws UserException {
    String fullColumnNm = null;
    Vector v = null;

    Vector fNames = null, sNames = null;
    v = getMeasureRefs(cxtInfo, isTmpInValid, flm);

    if (v != null) {
      fNames = (Vector) v.get(0);
      sNames = (Vector) v.get(1);

      //to construct the field string
      for (int i = 0; i < fNames.size(); i++) {
        String fName = (String) fNames.get(i);
        if (mappingName.equalsIgnoreCase(fName)) { //include itself
          continue;
        }
        fullColumnNm = resolveRealColumn(field, fName, cxtInfo, isTmpInValid, sumKey, true);
        cxtInfo.addRefDymSumFormulaRuntimeColumnName(fullColumnNm);
      }

      for (int i = 0; i < sNames.size(); i++) {
        String refFldName = (String) sNames.get(i);
        Object uNode = getResourceEntity(cxtInfo, refFldName, isTmpInValid);
        if (uNode instanceof BLNode) {
          BLNode blNode = (BLNode) uNode;
          if (blNode.getElementType() != 5) continue;
          final MeasureInfo mInfo = (MeasureInfo) blNode;
          fullColumnNm = resolveMeasureColumn(mInfo, field, refFldName, cxtInfo, sumKey);
          cxtInfo.addRefDymSumFormulaRuntimeColumnName(fullColumnNm);
        }
      } //~for

      //the itself should be the last element in the list
      fullColumnNm = resolveRealColumn(field, mappingName, cxtInfo, isTmpInValid, sumKey, true);
      cxtInfo.addRefDymSumFormulaRuntimeColumnName(fullColumnNm);
    } else {
      fullColumnNm = resolveRealColumn(field, mappingName, cxtInfo, isTmpInValid, sumKey, false);
    }

    return fullColumnNm;
  }

  private String resolveMeasureColumn(
    final MeasureInfo mInfo,
    final JetObject field, final String mappingName,
    ContainerInfo cxtInfo, final String sumKey) throws UserException {
    // Upper-cased before the lookup, and this upper-cased name is also the one passed on to
    // resolveFormulaColumn.
    String refName = mInfo.getRefMappingName().toUpperCase();
    final Object object = getResourceEntity(cxtInfo, refName, false);

    // When the measure's formula references a summary, that formula is also resolved and recorded
    // as a reference runtime name before the measure itself.
    if (object instanceof JetUFormula) {
      final JetUFormula uFml = (JetUFormula) object;
      if (ReportTools.isSummaryRefernced(uFml.createNewJetRptFmlInstance(), universe
        , cxtInfo.dataSourceName, cxtInfo.uQueryName)) {
        final String ret = resolveFormulaColumn(field, refName, uFml, cxtInfo, false, sumKey);
        cxtInfo.addRefDymSumFormulaRuntimeColumnName(ret);
      }
    }

    // The measure is resolved with on-the-fly lookup on, so its BL element is found again in
    // resolveRealColumn.
    return resolveRealColumn(field, mappingName, cxtInfo, true, sumKey, false);
  }

    /**
     * <p>method name: resolveRealColumn</p>
     * <p>description:Get real column for JetRptCTAggInfo when it is exported from business layer
     * but not the referenced measure in business layer.
     * </p>
     */
    private final String resolveRealColumn(JetObject obj, String column, ContainerInfo info,
            boolean onTheFly, String pt, boolean withRefFormulaGrp)
        throws UserException {
        // Null or blank names come back unchanged.
        if( column==null || column.trim().length()==0 ) {
            return column;
        }
        //remove the flag @_@ if exists
        int index = column.indexOf("@_@");
        if (index > 0) {
            column = column.substring(0, index);
        } else {
            //remove the flag #_# if exists
            index = column.indexOf("#_#");
            if (index > 0) {
                column = column.substring(0, index);
            }
        }
        // if no object, just return
        if (obj == null || !(obj instanceof JetRptObject)) {
            if (!info.mappingFlds.contains(column)) {
                info.mappingFlds.addElement(column);
            }
            //initialize cube info
            if (info.isCubeAble()) {
                // A container stays cube-able only while every name comes from a crosstab header's
                // ColumnName or an aggregate's RelativeField property.
                if (pt != null) {
                    if (!((obj instanceof JetRptCTHdDBField) &&
                           pt.endsWith("ColumnName")) &&
                         !((obj instanceof JetRptCTAggInfo) &&
                           pt.endsWith("RelativeField"))
                       ) {
                    // if not valid cube information then set false
                    info.setCubeAble(false);
                    }
                } else {
                    info.setCubeAble(false);
                }
            }
            return column;
        }
        // get corresponding resource entity
        JetUResourceEntity resource = null;
        boolean isMeasure = false;
        boolean isOnTheFly = false;
        boolean isCategoryGroup = false;
        Object tmpObj = getResourceEntity(info, column, onTheFly);
        if (tmpObj instanceof BLNode) {
            BLNode node = (BLNode) tmpObj;
            int type = node.getElementType();
            // 5: measure
            if (type == 5) {
                //if it is a crosstab aggregate info
                if (obj instanceof JetRptCTAggInfo) {
                    column = ((MeasureInfo) node).getRefMappingName().toUpperCase();
                    tmpObj = getResourceEntity(info, column, false);
                    if (tmpObj == null && column.startsWith("FY_")) {
                        isOnTheFly = true;
                        tmpObj = getOnTheFlyFormulaByMappingName(info, column);
                        if (tmpObj instanceof JetRptFlyFormula) {
                            tmpObj = ((JetRptFlyFormula) tmpObj).getJetUFormula();
                        }
                    }

                    //set agg_info's basedfield to the new name
                    setRuntimeColumnName((JetRptCTAggInfo)obj, column);

                    //set aggfunc is possibly changed
                    String aggFunction = ((MeasureInfo) node).getAggFunction();
                    if ( ((JetRptCTAggInfo)obj).aggFunc != null && !((JetRptCTAggInfo)obj).aggFunc.get().equals(aggFunction))
                        ((JetRptCTAggInfo)obj).aggFunc.set(aggFunction);
                }
                //handle measure
                else {
                    isMeasure = true;
                    if (tmpObj instanceof JetRptFlyMeasure) {
                        isOnTheFly = true;
                    }
                    // Measures referencing a summary are marked so their dynamic-summary name is
                    // added as an enhance measure.
                    isCategoryGroup = refersToSummary((MeasureInfo)node, universe, info);
                }
            }
            //handle dimension and detail
            else if (type == 7 ||
                       type == 4) {
                if (tmpObj instanceof JetRptFlyFormula) {
                    column = ((JetRptFlyFormula) tmpObj).getMappingName().toUpperCase();
                    tmpObj = ((JetRptFlyFormula) tmpObj).getJetUFormula();
                    isOnTheFly = true;
                } else {
                    column = ((DataElementInfo) node).getRefMappingName().toUpperCase();
                    tmpObj = getResourceEntity(info, column, false);
                }
                //set agg_info's basedfield to the new name
                if (obj instanceof JetRptCTAggInfo)
                    setRuntimeColumnName((JetRptCTAggInfo)obj, column);
            }
        }
        if (tmpObj instanceof JetUResourceEntity) {
            resource = (JetUResourceEntity) tmpObj;
        }

        // only handle  UFormula or "regular" summary
        if (resource instanceof JetUFormula ||
                resource instanceof JetUFmlQueryField ||
                isMeasure) {
            // check if it is a dynamic summary
            boolean isDynamicSummary = ReportTools.isUseDynamicSummary((JetUFormulaInterface) resource) ||
                    isMeasure;

            // check if it is a page header or footer
            int     location = -1;
            // Location 1 selects the page panel's first header and 2 its first footer, but only
            // when the container is a section object; any other value, and all charts, use
            // getSectionByObject.
            if (obj instanceof JRObjectTemplate && !(obj instanceof JetRptChartPlatform)) {
                JRObjectTemplate objTemp = (JRObjectTemplate) obj;
                location = objTemp.location.intValue();
            }

            // If dynamicSummary, the correct section need to be found
            JetRptSection headerSec = null, footerSec = null;
            if (info.container instanceof JetRptSectionObject) {
                JetRptPagePanel page = ((JetRptSectionObject) info.container).getPage();
                Vector vecSec = page.getHeaders();
                if (vecSec.size() > 0){
                    headerSec = (JetRptSection) vecSec.firstElement();
                }
                vecSec = page.getFooters();
                if (vecSec.size() > 0)
                    footerSec = (JetRptSection) vecSec.firstElement();
            }
            // determine the section of which the node is in
            JetRptSection sec = null;
            switch (location) {
                case 1:
                    sec = headerSec;
                    break;
                case 2:
                    sec = footerSec;
                    break;
                default:
                    sec = getSectionByObject(obj);
            }
            String instName = "";
            // The owner is the section's parent, usually its break container, or the object itself
            // when no section was found. For example, AMT in group panel GP1's header becomes
            // "AMT@_@GP1" and is stored in htDynamicSummary.
            if (isDynamicSummary) {
                if (sec != null)
                    instName = ((JetObject) sec.getParent()).getInstName();
                else
                    instName = obj.getInstName();
                column = column + "@_@" +
                             instName.toUpperCase();
                column = column.toUpperCase();
                if (info.htDynamicSummary == null)
                    info.htDynamicSummary = new Hashtable();
                info.htDynamicSummary.put(column, tmpObj);
                // mark up the category group measures for dynamic summary
                if (isCategoryGroup)
                    info.addEnhanceMeasure(column);
            }
            else if (withRefFormulaGrp) {
                if (sec != null)
                    instName = ((JetObject) sec.getParent()).getInstName();
                else
                    instName = obj.getInstName();
                column = column + "#_#" +
                             instName.toUpperCase();
                column = column.toUpperCase();
                info.addRefDynamicSummaryFormula(column, (JetUFormula)resource);
            }

            // Get the data container of object.
            JetRptDataContainer container = null;
            if (obj instanceof JetRptDataContainer) {
                container = (JetRptDataContainer)obj;
            } else {
                container = ObjectLogicFactory.getDataContainerLogic()
                        .getDataContainer((JetRptObject)obj, true);
            }
            // An area is not the actual container; take its data container.
            if (container instanceof JetRptArea) {
                container = ObjectLogicFactory.getDataContainerLogic().getDataContainer(container, true);
            }
            if ((resource instanceof JetUSummary || isMeasure) &&
                obj instanceof JetRptChartPlatform) {
                JetRptChartPlatform chartPl = (JetRptChartPlatform)obj;
                ChartDefinition def = chartPl.getChartDefinition();
                String y2 = def.getSeries();
                String x = def.getCategory();
                // Number of break container levels to go down from the section: 0, 1 or 2.
                int     noChild = 0;
                if (isDynamicSummary) {
                    if (resource instanceof JetUSummary) {
                        String g = ((JetUSummary)resource).getGroupByFld();
                        try{
                            //group by value is the number of breaker to go up, 0 is this breaker, 1 is parent, 2 is ancestor;
                            int intG = Integer.parseInt(g);
                            if (intG < 0 ){
                                // go up the step of dynamic summary is not correct.
                                throw new UserException(225029,
                                    new String[]{column, "To go up the step of dynamic summary can not be used in chart."},
                                    null);
                            } else {
                                noChild = Math.abs(intG);
                                if (noChild > 2){
                                    noChild = 2;
                                }
                            }

                        } catch(NumberFormatException ex){
                            throw new UserException(225029,
                                new String[]{column, " Group by value error. It is not integer value for dynamic summary."},
                                null);
                        }

                    }
                } else if (chartPl.level.get()) {
                    // Chart has level in.
                    noChild = 0;
                } else if (def.isDetail() || y2 != null || x == null) {
                    // detail chart or not a group on X.
                    noChild = 2;
                } else {
                    // a chart with group on X
                    noChild = 1;
                }
                String aChartContainerInstName = info.container.getInstName();
                // A chart that is its own container ties the formula to the deepest node of its
                // group tree.
                if (aChartContainerInstName.equals(chartPl.getInstName())){
                    GroupStructionInfo gp = info.getGroupInfo();
                    if (gp != null) {
                        while((gp != null) && (gp.getChild() != null)) {
                            gp = gp.getChild();
                        }
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, gp);
                    }

                } else {
                    JetRptBreakContainer breaker = null;
                    // Going down needs a non-zero level, a section and a non-detail chart;
                    // parallel group panels stop the descent.
                    if ((noChild != 0) && (sec != null) && !(def.isDetail())) {
                        // Find the break container holding the section.
                        JetObject par = (JetObject) sec.getParent();
                        if (par instanceof JetRptBreakContainer) {
                            breaker = (JetRptBreakContainer)par;
                        } else if (par instanceof JetRptSectionObject) {
                            breaker = ((JetRptSectionObject)par).getPage();
                        }
                    }
                    if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                        breaker = breaker.nextBreakContainer();
                        if (noChild == 1) {
                            if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                                Vector v = breaker.getHeaders();
                                if ((v != null) && (v.size() > 0)) {
                                    sec = (JetRptSection)v.elementAt(0);
                                }
                            }
                        } else {
                            // Go down up to two levels.
                            if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                                Vector v = breaker.getHeaders();
                                if ((v != null) && (v.size() > 0)) {
                                    sec = (JetRptSection)v.elementAt(0);
                                }
                                breaker = breaker.nextBreakContainer();
                            }
                            if ((breaker != null) && !(breaker instanceof JetRptParallelGroupPanel)) {
                                Vector v = breaker.getHeaders();
                                if ((v != null) && (v.size() > 0)) {
                                    sec = (JetRptSection)v.elementAt(0);
                                }
                            }
                        }
                    }
                    if (sec != null) {
                        addFormulaSection(column, sec, info);
                    }
                }
            }
            else if ((((resource instanceof JetUSummary || isMeasure) &&
                    container instanceof JetRptMap))) {
                // summary or measureinfo
                if (info.container.getInstName().equals(container.getInstName())) {
                    GroupStructionInfo gp = info.getGroupInfo();
                    if (gp != null) {
                        while((gp != null) && (gp.getChild() != null)) {
                            gp = gp.getChild();
                        }
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, gp);
                    }

                // related to other maps
                } else {
                    if (sec != null) {
                        addFormulaSection(column, sec, info);
                    } else {
                        //Well.. Can not be added in any section
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, info.getContainer());
                    }
                }

            }  else {
                if (sec != null) {
                    addFormulaSection(column, sec, info);
                } else {
                    // With no section, a map marker gets its own break-container entry, and
                    // anything else is tied to the container in fmlWithoutSec.
                    if (obj instanceof JetRptGMarker) {
                        //if it is used for google map marker, add specical breaker.
                        addFormulaBreakContainer(column, (JetRptGMarker)obj, info);
                    }else {
                        //Well.. Can not be added in any section
                        if (info.fmlWithoutSec == null) {
                            info.fmlWithoutSec = new Hashtable();
                        }
                        info.fmlWithoutSec.put(column, info.getContainer());
                    }

                }
            }
        }

        if (!info.mappingFlds.contains(column)) {
            info.mappingFlds.addElement(column);
        }
        //initialize cube info
        if (info.isCubeAble()) {
            if (pt != null) {
                if (!((obj instanceof JetRptCTHdDBField) &&
                     pt.endsWith("ColumnName")) &&
                   !((obj instanceof JetRptCTAggInfo) &&
                     pt.endsWith("RelativeField"))
                   ) {
                    // if not valid cube information then set false
                    info.setCubeAble(false);
                }
            } else {
                info.setCubeAble(false);
            }
        }
        return column;
    }

    /**
     * For example, AMT with a dynamic-summary formula and id "gp1" gives "AMT@_@GP1"; other
     * formulas and null return the mapping name unchanged.
     */
    protected String getRuntimeColumnName(String mappingName, JetUFormulaInterface uFml,
            String sourceSecondId) {
        String ret = mappingName;
        if (uFml != null && ReportTools.isUseDynamicSummary(uFml)) {
            mappingName += "@_@" + sourceSecondId.toUpperCase();
            ret = mappingName.toUpperCase();
        }
        return ret;
    }

    /**
     * <p>method name: setRuntimeColumnName</p>
     * <p>description:set the changed column name to the runtimeColumnName of the object. </p>
     */
    protected synchronized void setRuntimeColumnName(Object obj, String runtimeColumnName) {
        String curName = "";
        if (obj instanceof JetRptDBField) {
            curName = ((JetRptDBField)obj).runtimeColumnName.get();
            // Names are compared ignoring case, so a change that differs only in case is not
            // written; a field whose runtime name was never set has none yet.
            if (!runtimeColumnName.equalsIgnoreCase(curName)) {
                ((JetRptDBField)obj).runtimeColumnName.set(runtimeColumnName);
            }
        } else if (obj instanceof JetProperty) {
            ((JetProperty)obj).setRuntimeChangeBy(runtimeColumnName);
        } else if (obj instanceof JetRptCTAggInfo) {
            // Aggregates are rewritten only when the name differs ignoring case.
            curName = ((JetRptCTAggInfo)obj).getBasedField();
            if (!curName.equalsIgnoreCase(runtimeColumnName)) {
                ((JetRptCTAggInfo)obj).setBasedField(runtimeColumnName);
            }
        }
    }

    /**
     * <p>method name: getSectionByObject</p>
     * <p>description: return the section which the object is in.</p>
     */
    protected JetRptSection getSectionByObject(JetObject obj) {
        JetRptSection sec = null;
        JetObject par = obj;
        boolean isInherit = true;
        while (par != null &&
                    !(par instanceof JetRptSection) &&
                    !(par instanceof JetRptBreakContainer) &&
                    !(par instanceof JetRptColumn) &&
                    isInherit) {
            par = (JetObject) par.getParent();
            if (par instanceof JetRptDataContainer &&
                    !(par instanceof JetRptSection) &&
                    !ReportTools.isRealDataInherit((JetRptDataContainer)par)) {
                isInherit = false;
                break;
            }
        }
        if (par != null) {
            if (par instanceof JetRptSection) {
                sec = (JetRptSection)par;
            } else if (par instanceof JetRptBreakContainer) {
                Vector v = ((JetRptBreakContainer)par).getHeaders();
                if ((v != null) && (v.size() > 0)) {
                    sec = (JetRptSection)v.elementAt(0);
                }
            } else if (par instanceof JetRptColumn) {
                sec = null;
            }
        }
        return sec;
    }

    /**
     * <p>method name: getContainerByObject</p>
     * <p>description: return the datacontainer which the object is in.</p>
     */
    protected JetRptDataContainer getContainerByObject(JetObject obj) {
        JetRptDataContainer container = null;
        boolean isInherit = true;
        JetObject par = obj;
        while (par != null) {
            if (par instanceof JetRptDataContainer && !(par instanceof JetRptSection)) {
                break;
            }
            par = (JetObject) par.getParent();
        }
        if (par != null) {
            container = getfitDataContainerNode((JetRptDataContainer)par, false);
        }
        return container;
    }

    /**
     * <p>method name: addFormulaSection()</p>
     * <p>description: add fmlName to the formula-to-section table.</p>
     */
    private final void addFormulaSection(String fmlName, JetRptSection sec, ContainerInfo info) {
        // A value here is either a single section or, after the second add, a Vector of all
        // sections added for that name. Duplicates are not removed, so readers must handle both
        // shapes. The formula container names its formulas in upper case, and so asks.
        fmlName = fmlName.toUpperCase();
        Object obj = info.formulaToSection.get(fmlName);
        if (obj == null) {
            info.formulaToSection.put(fmlName, sec);
        } else {
            Vector v = null;
            if (!(obj instanceof Vector)) {
                v = new Vector();
                info.formulaToSection.put(fmlName, v);
                v.addElement(obj);
            } else {
                v = (Vector)obj;
            }
            v.addElement(sec);
        }
    }

    /**
     * <p>method name: addFormulaBreakContainer()</p>
     * <p>description: add flmName to breakContainer table.</p>
     *
     */
    private final void addFormulaBreakContainer(String fmlName, JetRptBreakContainer breakContainer,
            ContainerInfo info) {
        Hashtable formulaToBreakContainer = info.getFormulaToBreakContainer();
        if (null == formulaToBreakContainer) {
            formulaToBreakContainer = new Hashtable();
            info.setFormulaToBreakContainer(formulaToBreakContainer);
        }

        Object obj = formulaToBreakContainer.get(fmlName);
        if (obj == null) {
            formulaToBreakContainer.put(fmlName, breakContainer);
        } else {
            Vector v = null;
            if (!(obj instanceof Vector)) {
                v = new Vector();
                formulaToBreakContainer.put(fmlName, v);
                v.addElement(obj);
            } else {
                v = (Vector)obj;
            }
            v.addElement(breakContainer);
        }
    }

    protected Object getResourceEntity(ContainerInfo info, String resName) {
        return getResourceEntity(info, resName, false);
    }

    /**
     * Searches in this order: the universe for the container's query (unless the data set type is
     * unknown), the container's cached report formulas by upper-cased name, the report's UFormula
     * set for the data source (caching a match in rptUFmls), and finally, with the flag,
     * on-the-fly formulas and measures by BL name.
     */
    protected Object getResourceEntity(ContainerInfo info, String resName, boolean withOnTheFlyFormula) {
        Object obj = null;
        if (info.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            obj = ReportTools.getResourceEntity(universe, info.dataSourceName, info.uQueryName,
                    resName, info.getBLName(), withOnTheFlyFormula);
        }
        //maybe this resource is a report formula
        if (obj == null) {
            Object o = info.rptUFmls.get(resName.toUpperCase());
            if (o != null) {
                obj = o;
            } else {
                //search the reportUFormulaSet
                JetRptReportUFormulaSet formulaSet = rptReport.getUFormulaSet(info.dataSourceName);
                if (formulaSet != null) {
                    Vector vtUFmls = formulaSet.getChildren();
                    for (int i = 0; i < vtUFmls.size(); i++) {
                        Object ufml = vtUFmls.get(i);
                        if (ufml instanceof JetUFormula
                            && ((JetUFormula) ufml).getResourceName().equalsIgnoreCase(resName)) {
                            info.rptUFmls.put(((JetUFormula) ufml).getResourceName().toUpperCase(), ufml);
                            obj = ufml;
                            break;
                        }
                    }
                }
            }
        }
        if (obj == null && withOnTheFlyFormula) {
            obj = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic()
                    .getBLNodeByBLQualifyName(getScope(rptReport, universe, info), resName);
        }
        return obj;
    }

    protected JetRptFlyFormula getOnTheFlyFormulaByMappingName(
            ContainerInfo info,
            String fmlMappingName) {
        return ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic()
                .getOnTheFlyFormulaByMappingName(getScope(rptReport, universe, info), fmlMappingName);
    }

    /**
     * get Formula by fmlName.
     * @params info ContainerInfo
     * @params fmlName formula's InstName
     */
    private Object findFormulaEntity(ContainerInfo info, String fmlName) {
        Object obj = null;
        if (info.dataSetType != ContainerInfo.DATASET_UNKNOWN) {
            obj = ReportTools.getResourceEntity(universe, info.dataSourceName, info.uQueryName,
                    fmlName, info.getBLName(), false);
        }
        if (obj == null) {
            obj = info.rptUFmls.get(fmlName);
        }
        if (obj == null) {
            JetRptFlyFormula flyFormula = getOnTheFlyFormulaByMappingName(info, fmlName);
            if (null != flyFormula) {
                obj = flyFormula.getJetUFormula();
            } else {
                // The reference dynamic summary table is keyed by the "#_#" decorated names built
                // in resolveRealColumn.
                if (info.getRefDynamicSummaryFormula() != null) {
                    obj = info.getRefDynamicSummaryFormula().get(fmlName);
                }
            }
        }
        return obj;
    }

    protected String[] getAllDataContainerNodes() {
        return rptViewCenter.getAllDataContainerNames();
    }

    protected JetRptDataContainer[] getAllDataContainerInCenter() {
        String[]    names = getAllDataContainerNodes();
        // Entries stay null for names without a ContainerInfo.
        JetRptDataContainer[] cts = new JetRptDataContainer[(names == null ? 0 : names.length)];
        for (int i = 0; i < cts.length; i++) {
            String str = names[i];
            if (rptViewCenter.containDataContainer(str)){
                if (rptViewCenter.getContainerInfo(str) != null){
                    cts[i] = rptViewCenter.getContainerInfo(str).container;
                }
            }
        }
        return cts;
    }


    /**
     * Load java formula.
     * @param universeName name of the data source
     * @return JavaFormula
     * @throws JRScheduleException
     */
    protected JavaFormula loadJavaFormula(String universeName) throws JRScheduleException {
        long begin = 0;
        if (JRLog.isTrace(5)) {
            begin = System.currentTimeMillis();
        }
        JavaFormula javafml= null;
        Throwable cause = null;
        try {
            javafml = universe.loadJavaFormula(universeName);
        } catch (GenerateFormulasCodeException e) {
            cause = e;
        } catch (ReadFailureException e) {
            cause = e;
        } catch (ClassNotFoundException e) {
            cause = e;
        } catch (FileNotFoundException e) {
            cause = e;
        } catch (IOException e) {
            cause = e;
        } catch (InstantiationException e) {
            cause = e;
        } catch (IllegalAccessException e) {
            cause = e;
        } catch (LoadJavaFormulaException e){
            cause = e;
        }catch (Throwable t) {
            cause = t;
        } finally {
            if (javafml == null) {
                throw new JRScheduleException(225010,
                        new String[] {universeName}, cause);
            }
        }

        if (JRLog.isTrace(5)) {
            String pkgName = name();
            long end = System.currentTimeMillis();
            JRLog.trace(5,
                    pkgName + ", rptEngine load JavaFormula for dataSource: " + universeName +
                    ", [ELAPSED]: " + new Long(end - begin).toString()+ " ms.");
        }

        return javafml;
    }

    protected Class loadOnTheFlyJavaFormulaClass(Scope scope) throws JRScheduleException {
        long begin = 0;
        if (JRLog.isTrace(5)) {
            begin = System.currentTimeMillis();
        }
        Class result = null;
        JetRptFlyFormulaClass clazzInfo = ObjectLogicFactory.getOnTheFlyFormulaMeasureLogic()
                .getJetRptFlyFormulaClass(scope);
        Throwable cause = null;
        // Returns null without error when the scope has no on-the-fly class; a class that fails to
        // load raises 225030.
        if (clazzInfo != null) {
            try {
                result = DynamicClassManager.getInstance().bytesToClass(
                        clazzInfo.getClassName(), clazzInfo.getClassBytes());
            } catch (Throwable t) {
                cause = t;
            } finally {
                if (result == null) {
                    String scopeInfo = scope.toString();
                    throw new JRScheduleException(225030,
                            new String[] {scopeInfo}, cause);
                }
            }
        }

        if (JRLog.isTrace(5)) {
            String pkgName = name();
            long end = System.currentTimeMillis();
            JRLog.trace(5, pkgName
                    + ", rptEngine get JavaFormula for on the fly formula: dataSourceName = "
                    + scope.getDataSourceName() + ", uQueryName = " + scope.getQueryName()
                    + ", blName = " + scope.getRCName() + ", [ELAPSED]: "
                    + new Long(end - begin).toString() + " ms.");
        }
        return result;
    }

  BLNode getBLNode(ContainerInfo cinf, String name) {
    return ReportTools.getBLNode(rptReport, universe, cinf.dataSourceName,
                     cinf.uQueryName, cinf.blName, cinf.getDataResourceType(),
                     name);
  }

  public JetUUniverse getUniverse(){
    return universe;
  }

  /**
   * Resource types other than 1 or 2, and containers without a data set, use type 1 for the scope.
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
   * Built fresh on each call: upper-cased on-the-fly mapping name to its universe formula.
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

  protected void setNameInfo(String info) {
    if (info != null) {
      logPrefix = info;
    }
  }

  String name() {
    return logPrefix;
  }
  /**
   * Returns [BL names of formulas in the chain that reach measures, referenced measure names], or
   * null when no measure is referenced.
   */
  private Vector getMeasureRefs(ContainerInfo containerInfo,
                 boolean containerFilterFlag,
                 JetRptFlyFormula formula) {
	Vector refMappingNames = new Vector();
    Vector blQuyName = new Vector();
    collectMeasureRefs(containerInfo, containerFilterFlag,formula, blQuyName, refMappingNames);
    if (refMappingNames.size() > 0) {
      Vector returnValue = new Vector();
      returnValue.add(blQuyName);
      returnValue.add(refMappingNames);
      return returnValue;
    }
    return null;
}

  /**
   * Recurses through referenced on-the-fly formulas. A formula's BL name is added after its
   * children, and only when it or a descendant references a measure. For example, F1 referencing
   * F2, which references measure M, gives measures [M] and names [F2, F1].
   */
  private boolean collectMeasureRefs(ContainerInfo containerInfo,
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
          result |= collectMeasureRefs(containerInfo, containerFilterFlag, tempFormula,
                                     blQuyNamess, refMappingNames);
        }
      }


    if (result &&
      !blQuyNamess.contains(formula.getBLQualifyName())) {
      blQuyNamess.add(formula.getBLQualifyName());
    }

    return result;

  }

  /**
   * Returns null when the name is not a formula, or when it uses dynamic summary itself.
   */
  private Vector splitRefFormulas(String measureMappingName, ContainerInfo
                        containerInfo,boolean containerFilterFlag) {

    Object obj = getResourceEntity(containerInfo, measureMappingName,
    		containerFilterFlag);
    if(!(obj instanceof JetUFormulaInterface))
      return null;

    JetUFormulaInterface formula= (JetUFormulaInterface) obj;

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
        classifyRefFormula(containerInfo, containerFilterFlag,
                (JetUFormulaInterface) obj1,
                useNotUValueFormulas, useUValueFormulas, useDynamicSummaryUValueFormulas);

    }

    // Null means no chain of referenced formulas reaches a dynamic-summary formula. Otherwise the
    // result holds exactly three lists, [not-U, U, dynamic summary], which resolveFormulaColumn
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

  /**
   * Sorts a referenced formula into one of three lists. Dynamic-summary formulas go to the third
   * list. Formulas without references go to the not-U list. A formula whose references reach a
   * dynamic summary goes to the U list after its references. For example, K referencing dynamic G
   * gives U [K] and dynamic [G].
   */
  private boolean classifyRefFormula(ContainerInfo
                                containerInfo, boolean containerFilterFlag,
                                JetUFormulaInterface formula,
                                Vector useNotUValueFormulas,
                                Vector useUValueFormulas,
                                Vector useDynamicSummaryUValueFormulas) {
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
        result = result | classifyRefFormula(containerInfo, containerFilterFlag,
                                        tempFormula,
                                        useNotUValueFormulas, useUValueFormulas,
                                        useDynamicSummaryUValueFormulas);
      }
    }
    if (result) {
      useUValueFormulas.add(formula);
      return true;
    }
    else
      return false;
  }


  /**
   * Data container name to filter controls applied to it; the next field maps a filter control
   * name to its data containers.
   */
  protected Hashtable htDcToFilterControls = null;
  protected Hashtable htFcToDataContainers = null;
  protected FcWithDcManager fcWithDcManager = null;
  protected DataChannelManager dataChannelManager = null;
  //init func
  protected synchronized void clearhtDcToFilterControls() {
    htDcToFilterControls = null;
    allFilterControls = null;
    htFcToDataContainers =null;
    initFilterContainerCacheInfo();
    if(null!=fcWithDcManager){
      FcWithDcManager newFc2Dc= new FcWithDcManager(universe, rptReport, htDcToFilterControls);
      if (dataChannelManager != null)
        dataChannelManager.closeAllUnusedDataChannels(newFc2Dc);
      fcWithDcManager = newFc2Dc;
    }
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] clearhtDcToFilterControls()");
  }

  /**
   * Builds both maps by asking ControlObjectLogic which data containers each filter control
   * applies to.
   */
  private void initFilterContainerCacheInfo() {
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
    // The maps are rebuilt lazily when either is missing. The argument is used as a key of
    // htFcToDataContainers, so it must be a filter control name; the result lists data containers.
    if (null==htDcToFilterControls || null==htFcToDataContainers) {
      initFilterContainerCacheInfo();
    }
    List fc2dc = (List) htFcToDataContainers.get(datacontainer);
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] getFitlerControlAppliedTo(" + datacontainer + ") = " + fc2dc);
    return fc2dc;
  }
  
  //interface for Initialization.
  public synchronized List getFilterControl(String dataContainerName){
    if (null==htDcToFilterControls || null==htFcToDataContainers) {
      initFilterContainerCacheInfo();
    }
    List dc2fc = (List)htDcToFilterControls.get(dataContainerName);
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] getFilterControl(" + dataContainerName + ") = " + dc2fc);
    return dc2fc;
  }
  
  //interface for Initialization.
  public synchronized List getAllFilterControl() {
    // Walks the whole report once and returns the cached list itself until
    // clearhtDcToFilterControls resets it.
    if (null==allFilterControls) {
      allFilterControls = new Vector(0);
      TreeIterater treeIter = new TreeIterater(rptReport, false);
      while ( true ) {
        JetObject obj = (JetObject)treeIter.next();
        if ( null==obj )
          break;
        if ( obj instanceof JetRptFilterControl ) {
          JetRptFilterControl fc = (JetRptFilterControl) obj;
          allFilterControls.add(fc);
        }
      }
    }
    if (JRLog.isTrace(6))
      JRLog.trace(6,"[FilterControl] getAllFilterControl() = " + allFilterControls);
    return allFilterControls;
  }
  
  private List getFilterControlColumnNames(JetRptDataContainer dc) 
  {
    String dcName = dc.getInstName();
    Vector returnValue = new Vector(0);
    List tmpFcs = getFilterControl(dcName);
    // A container without filter controls gives an empty Vector.
    if (tmpFcs==null)
      return returnValue;
    
    List knownFcs = new Vector();
    for (Object i:tmpFcs) 
      knownFcs.add((JetRptFilterControl)i);
    return OnScreenFilterTool.getColumnNameForOnScreenFilter(knownFcs, dc);
  }

  //this function can get some business logic
  protected JBusinessLogic getBusinessLogic(String dataSourceName,
                                            String uQueryName,
                                            int resourceType) {
    JetUQueriable queriable = universe.getQueriableByResourceName(dataSourceName,
        uQueryName);
    // Type 1 returns the queriable's BL, type 2 its BV, and any other type null. A queriable that
    // is not a query, procedure, file query or user data source raises RuntimeException.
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
   * The first info for a sub report name supplies its available groups, auto parameter list and
   * imported values. Other tables are merged with putAll, so later infos win on equal keys. Return
   * values and link parameters are appended with duplicates kept.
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
  /**
   * Results are cached per mapping name until the next preinitEngine clears the cache. The cached
   * list itself is returned.
   */
  public List getDirectlyUsedBlNames(String mappingName)
  {
    if (!directlyUsedBlNames.containsKey(mappingName)) 
    {
      Vector returnValue = new Vector();
      collectDirectlyUsedBlNames(rptReport.nameToObject(mappingName),returnValue);
      directlyUsedBlNames.put(mappingName,returnValue);
    }
    return (List)directlyUsedBlNames.get(mappingName);
  }
  private void addDistinctName(String s,List query) 
  {
    // Null, empty and already listed names are ignored.
    if (s!=null && !s.equals("") && !query.contains(s))
      query.add(s);
    return;
  }
  
  /**
   * Collects BL-driven property names upper-cased, BL column values and chart fields without
   * duplicates, then recurses into children, except nested section objects, tables, charts,
   * tabulars, bodies, crosstabs, maps and multi-value containers.
   */
  private void collectDirectlyUsedBlNames(JetObject obj,List list) 
  {
        //directly
        Hashtable table = obj.getProperties();
        Enumeration e = table.keys();
        while (e.hasMoreElements()) 
        {
            JetProperty p = (JetProperty)table.get(e.nextElement());
            if (p.isChangeByBL())
              addDistinctName( p.getChangeByBLName().toUpperCase() ,list);
            else if (p instanceof JetBLColumnable)
              addDistinctName(p.toString(),list);
        }
        //chart
        if (obj instanceof JetRptChartPlatform) {
          JetRptChartPlatform chartPlatform = (JetRptChartPlatform) obj;
          chartPlatform.isBVData.get();
          ChartDefinition chartDefinition = chartPlatform.getChartDefinition();
          String series = chartDefinition.getSeries();
          String catrgory = chartDefinition.getCategory();
          String[] fieldNames = chartDefinition.getIndexedFieldNames();
          addDistinctName(series,list);
          addDistinctName(catrgory,list);
          for ( String s:fieldNames )
            addDistinctName(s,list);
          addDistinctName(chartDefinition.getMotionField(),list);
        }
        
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
              collectDirectlyUsedBlNames((JetObject)child,list);
            }
          }
  }

  /**
   * True only when the measure's referenced mapping name resolves to a universe formula that
   * references a summary.
   */
  private boolean refersToSummary(MeasureInfo measure,
                                    JetUUniverse universe,
                                    ContainerInfo containerInfo) {
    Object obj = getResourceEntity(containerInfo,measure.
                  getRefMappingName().toUpperCase(),false);
    if(obj instanceof JetUFormula && ReportTools.isSummaryRefernced(
              ((JetUFormula)obj).createNewJetRptFmlInstance(),universe,
              containerInfo.dataSourceName,containerInfo.uQueryName)){
      return true;
    }
    return false;
  }

  private String resolveFormulaColumn(JetObject container,String blName,JetUFormula formula,ContainerInfo containerInfo,boolean contailerFilterFlag,String rptPath) throws UserException{

    //原表达式中有引用可以被递推的公式时的情况
    Vector formulaVcs = splitRefFormulas(blName, containerInfo,contailerFilterFlag);
    
    // This path is taken only when the formula does not use dynamic summary itself, but some
    // formula it references does, directly or through others. The indexes follow splitRefFormulas's
    // order: not-U, U, dynamic summary.
    if (formulaVcs != null) {
      Vector useNotUValueFormulas = (Vector) formulaVcs.get(0);
      Vector useUValueFormulas = (Vector) formulaVcs.get(1);
      Vector useDynamicSummaryUValueFormulas = (Vector) formulaVcs.get(2);


      String result;
      result = resolveRealColumn(container,blName, containerInfo,
          contailerFilterFlag, rptPath, true);
      containerInfo.addRefDymSumFormulaRuntimeColumnName(result);


      for (int i = 0; i < useNotUValueFormulas.size(); i++) {
        JetUFormula tempFormula = (JetUFormula) useNotUValueFormulas.
            get(i);
        resolveRealColumn(container,tempFormula.name.get().toUpperCase(), containerInfo,
                                                 contailerFilterFlag, rptPath,    
                                                 false);
      }
      for (int i = 0; i < useUValueFormulas.size(); i++) {
        JetUFormula tempFormula = (JetUFormula) useUValueFormulas.
            get(i);
        String rCN = resolveRealColumn(container, tempFormula.name.get().
                                   toUpperCase(), containerInfo,
                                   contailerFilterFlag, rptPath,
                                   true);
        containerInfo.addRefDymSumFormulaRuntimeColumnName(rCN);
      }
      for (int i = 0; i < useDynamicSummaryUValueFormulas.size(); i++) {
        JetUFormula tempFormula = (JetUFormula) useDynamicSummaryUValueFormulas.
            get(i);
        String rCN = resolveRealColumn(container, tempFormula.name.get().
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
      JetRptFlyFormula tempFormula = scope.
          getOnTheFlyFormulaByMappingName(mappingName);
      if(tempFormula instanceof JetRptFlyFormula){
        String rCN = resolveFlyFormulaColumn(tempFormula,
        						container,
                                tempFormula.getBLQualifyName(),
                                containerInfo,
                                true,
                                rptPath);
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
          String rCN = resolveMeasureColumn( (MeasureInfo) measure,
              container,
              refMeasureName,
              containerInfo,
              rptPath);
          containerInfo.addRefDymSumFormulaRuntimeColumnName(rCN);
          if(flag == 0) flag = 1;
        }
      }
    }
    String result = null;
    if(flag != 0){
      result = resolveRealColumn(container,blName,containerInfo,contailerFilterFlag,rptPath,true);
      containerInfo.addRefDymSumFormulaRuntimeColumnName(result);
    }
    else
      result = resolveRealColumn(container,blName,containerInfo,contailerFilterFlag,rptPath,false);
    return result;
  }
}
