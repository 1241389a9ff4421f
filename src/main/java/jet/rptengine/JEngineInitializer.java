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

/**
 * The root class for server engines initialization.<br>
 * It provides main information and behavior for initializing.<br>
 * Other class for special engine type should extend from this
 * class and provide corresponding behavior for special engine.
 */
public class JEngineInitializer implements EngineInitializer,RecordLocation{
	
	Hashtable addMappingNames=new Hashtable();
	
   public static final String RuntimeColName_DELIMITER="@_@";
   public static final String RuntimeColName_DELIMITER_FOR_FORMULA_REF_DYNAMIC_SUM="#_#";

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
   private JetRptSystemVariable hdsVariable = new JetRptSystemVariable();
   private Vector   unknownDataSets  = new Vector();
   private Hashtable runtimeDataSourceInfo = new Hashtable();
   
   public void setRptRuntimeDataSourceInfo(Hashtable rtDsrcInfo){
	   this.runtimeDataSourceInfo = rtDsrcInfo;
   }
   
   public Hashtable getRptRuntimeDataSourceInfo(){
	   return runtimeDataSourceInfo;
   }

   private Connection          dbConnection = null;
   private ResultSet           resultSet    = null;
   private EngSInfo           browserInfo  = null;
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

   public boolean singleThread;   // indicate this engine is used for single thread.
   public Hashtable paramInSubSec=new Hashtable();
   public int id; // unique object ID.
   
   protected  long start;//for trace
   protected  long startRun;
   protected  long estart;
   static SecurityData securityData = null;
   public SecurityContext secCxt = null;
	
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
		String key = s;
		JetObject o=rptReport.nameToObject(s);
		// A non-default area that has UseDefault set shares the link info stored under the
		// instance name of its based area.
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
	 * Collects the other objects whose link info points to the same report set, report and view as
	 * the link of s. The list is empty when s has no link info, or when its links carry parameter
	 * links of the checked kind.
	 */
	public List getAssistLinkInfos(String s, JetRptReportSet rptSet) {
		Vector vector =  new Vector();
		JetRptObject jetrptobject = (JetRptObject)rptReport.nameToObject(s);
		LinkInfo linkInfo = getLinkInfo(s);
		if(linkInfo != null) {
			// find data set
			int type = 0;
			// Type is 1 for data resource types 1 and 2 and 0 otherwise. It tells
			// hasParameterLinks which kind of parameter link to check.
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
			// The object itself is never included in its own assist list.
			if(s.equalsIgnoreCase(reportObjectName))
					continue;
			LinkInfo tempLinkInfo = (LinkInfo)htLinkObjectLinkInfos.get(reportObjectName);
			// Two report set names match when both are null or when they are equal ignoring case.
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
		 	// The cache flags and the query check apply only to containers that do not inherit
		 	// data.
		 	if(!dataInherit){
			   if(curContainer instanceof JetRptNewTable)
				   cached = ((JetRptNewTable)curContainer).cache.get();
			  else if(curContainer instanceof JetRptCTCrossTab)
				  cached = ((JetRptCTCrossTab)curContainer).cache.get();
			  else if( curContainer instanceof  JetRptSectionObject )
				  cached = ((JetRptSectionObject)curContainer).cache.get();
			  else if(curContainer instanceof JetRptChartPlatform)
				  cached = ((JetRptChartPlatform)curContainer).cache.get();
			  // A sub-report engine's own cache setting can turn caching on even when the
			  // container's cache property is off.
			  if( this instanceof JSubReportEngine )
				  cached = cached || ((JSubReportEngine)this).isCache();
			  
			  JetRptDataSet rptDataSet = (JetRptDataSet)ReportTools.getDataSet(curContainer);
			  if(rptDataSet!=null){
				  // An HDS data set never allows the query to be cached, whatever the universe
				  // setting is.
				  if(rptDataSet instanceof JetRptHDSDataSet)
					  bCacheQuery = false;
				  else
					  bCacheQuery = ReportTools.canCacheQueryForDefault(universe, rptDataSet.getDataSourceName(), rptDataSet.getQueryName());
			  }
		   }
		   // && binds tighter than ||, so this reads !bFFP && (dataInherit || (cached &&
		   // bCacheQuery)). An inherited container is shared whenever bFFP is false, because
		   // cached and bCacheQuery keep their initial true in that case.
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
		if (JRLog.isTrace(5)) {
			start = System.currentTimeMillis();
		}

		String ndc = JRLoggingUtil.getNDC();
		if (ndc == null) {
			ndc = "";
		}

		// Everything after the first "*" in the inherited NDC is dropped before this engine's hash
		// code is appended, so nested engines replace the previous id rather than stacking them.
		// For example, "req7*1234" becomes "req7*" plus this hash code, and a null NDC becomes "*"
		// plus the hash code.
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
	    * The chain view center, report center, report set center, report set engine returns null
	    * as soon as one link is missing.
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
	   * Returns null when there is no view center, no sort table, or no entry for s.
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
		  // Only a sub report set engine has an RSD key. Every other engine uses 0, and the lookup
		  // always goes through the main report set engine.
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
	   * The order of the sources is fixed: RSD info first, then the bursting RSD provider, then
	   * the container info in the view center. A schedule error is logged, and the method then
	   * returns false.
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

	  public Vector getDeniedFlds(JetRptDataContainer container){
		  JRptSetEngine rptSetEngine = getRptSetEngine();
		  if(rptSetEngine.isRsd()){
			  CLSInfo clsInfo = getRsdClsInfo(container);
			  if(clsInfo == null){
				  return null;
			  }
			  String[] deniedFld = clsInfo.getDeniedFld();
			  // The array is copied into a new Vector, so changing the result does not touch the
			  // CLS info.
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
				  // This branch returns the container info's own Vector, so changes made by the
				  // caller are seen by the view center.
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
				// Hashtable.clone is shallow, so this copy holds the same ParamDesc objects as the
				// report set engine's buffer. Only the key set is separate.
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
				return getRptSetEngine().getParamsBuffer();
			}
		   
		   /**
			* for link report or drilling up.
			* @param paramString   Hashtable    it stores the original string values.
			*/
		   @Override
		   public void initParamsWithString(Hashtable paramString,Locale locale) throws InvalidParameterException{
		   	// Each matching string is converted into the ParamDesc held in the shared buffer, so
		   	// the parameters of the report set engine change too. Keys in paramString that are not
		   	// in the buffer are ignored. An empty buffer returns at once and logs nothing.
		   	Hashtable paramsBuffer = getParameters();	   	
			if (!paramsBuffer.isEmpty()) {				
			    // The clone only tracks which parameters have not been given a value yet. Its
			    // entries are removed, and the buffer itself is never shrunk.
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
					// Parameters left over keep their previous values and are only reported. If
					// paramString is null, every parameter is reported here.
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
								// For each parameter that is given a value, the encoding is set
								// before setValue is called. Parameters without a value keep their
								// old encoding.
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
	// securityData is static, so this call changes it for every engine instance.
	securityData = d;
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
	public boolean preinitEngine(boolean initilizeFCValues) throws EngingPreinitException {
		// The mapping names are cleared on every preinit, so nothing is carried over from an
		// earlier run.
		addMappingNames.clear();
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
				// This exception is also caught below and rethrown as an EngingPreinitException,
				// like any other failure in this block.
				throw new JRStopEngineException(225026,
						new String[]{"engine is stopped when preinitEngine."}
				, null);
			}
			   clearhtDcToFilterControls();
				bCompressNoRecord = rptReport.compressIfNoRecord.get();
				norRecordTip = rptReport.noRecordTip.get();
				// isDbBufferFast is false in this class. Subclasses that return true make
				// canBeSharedInTempl report no container as shared.
				reportFilter = isDbBufferFast();
				addMdimIndex(initilizeFCValues);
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
		// Filter control values are seeded from the template selections only in the normal mode:
		// no dashboard environment, and no request to initialize filter control values. A control
		// with no current selections is left out of the map.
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

}
