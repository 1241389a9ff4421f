package jet.rptengine;

import com.mirevo.util.JRLog;
import java.sql.Date;
import java.sql.Time;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.controls.JetObject;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataservice.api.JDataService;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.parameter.runtime.ParameterRuntime;
import jet.report.JetRptDataContainer;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSubReport;
import jet.reportset.DataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.infocenter.ReportSetCenter;
import jet.rptservice.pub.JDetailContainer;
import jet.rptservice.pub.MasterDetailInfo;
import jet.rptservice.util.ParameterTools;
import jet.rptservice.util.ReportTools;
import jet.util.EngineErrorListener;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.ValueListFetcherContextImpl;
import jet.util.tokenChecker;

//====================================================================
// JReportEngine implements the ReportEngine interface.
//
//====================================================================

public class JReportEngine extends JEngineInitializer implements ReportEngine, Runnable, EngineInfo, tokenChecker {

	public StreamEngine	    streamEngine;
	public JCommunicator	communicator;

	protected Vector	    listeners ;

	long reportType = 0L;
	Vector	    finishedListeners;
	Vector	    refreshListeners;
	int		    activeCount;
	JetRptReportPanel reportPanel;
	Hashtable	subReports;
	protected boolean reRun = false;
	protected boolean reRunSave = false;
	private List linkInfo = null;
	private JSubLinkContainer linkContainer = null;
	private MasterDetailInfo detailInfo = null;
	private JDetailContainer detailContainer = null;
	private JFieldValueNLSManager fieldNLSManager = null;

	protected final Object lock = new Object();
	protected boolean canUsed = true;
	private boolean linked = false;
 
	/**
	 * Volatile so another thread can change it. It is read when a stream engine is created. The
	 * default 5 equals Thread.NORM_PRIORITY.
	 */
	volatile int threadPriority = 5;
	/**
	 * Guards creation of a new communicator inside start(); taken while lock is already held.
	 */
	protected final Object commLock = new Object();
	Hashtable paramsBuff;
	boolean canBeSharedInTempl = false;

	private boolean canCachedParamValue = false;

	private JetRptReport sourceReport = null;

	/**
	 * Looks in nameTable first, then obj, then the whole report. Hits are cached in nameTable,
	 * while misses are logged and return null without being cached. A null name returns null at
	 * once.
	 */
	private JetObject findObject(JetObject obj, String name, Hashtable nameTable ){

		JetObject object = null ;
		if( name == null ) {
			return object;
		}
		if( nameTable != null  ){
			object = ( JetObject  )nameTable.get( name ) ;
		}
		if( object == null ) {
			if( obj != null )
				object = obj.nameToObject( name ) ;
			if( object == null )
				object = rptReport.nameToObject( name ) ;
			if( object == null ) {
				if( JRLog.isError(3) ) {
					JRLog.error(3, name+"Can not find object {"+name+"} in the JetObject {"+obj+"}.") ;
				}
			}
			else if( nameTable != null )
				nameTable.put( name, object ) ;
		}
		return object ;
	}

	/**
	 * Falls back to the report set engine's shared buffer until initParameters() has created a
	 * local one.
	 */
	@Override
	public Hashtable getParameters() {
		if (paramsBuff == null) {
			return getRptSetEngine().getParamsBuffer();
		} else {
			return paramsBuff;
		}
	}

	/**
	 * Reads the paramsBuff field, so it must be non-null when the parameter has import params.
	 * Names are matched and keyed in upper case. Imports with no entry are skipped.
	 */
	private Hashtable collectRelatedParameters(ParamDesc parameter) {
		Hashtable params = new Hashtable();
		Vector importParams =  parameter.getImportParams();
		if (importParams != null) {
			for (int i=0;i<importParams.size();i++) {
				ParamDesc pd = (ParamDesc)
				paramsBuff.get(((String)importParams.get(i)).toUpperCase());
				if (pd != null) {
					params.put(pd.getName().toUpperCase(), pd);
				}

			}

		}
		return params;
	}

	/**
	 * Returns the same object. A fetcher is created only when the parameter has a runtime.
	 */
	private ParamDesc fetchValueList(ParamDesc param) {
		ParameterRuntime runtime = param.getParameterRuntime();
		if (runtime != null) {
			ValueListFetcherContextImpl context = new ValueListFetcherContextImpl();
			context.setUniverse(universe);
			context.setRelatedParameters(collectRelatedParameters(param));
			runtime.createValueListFetcher(dataService,
												  getRptSetEngine().getCatalogKey(),
												  context);
		}
		return param;
	}

	/**
	 * The paramsBuff argument hides the field of the same name. A null buffer is a no-op. Every
	 * parameter in it gets a value list fetcher.
	 */
	private void addReferredParams(Hashtable paramsMap, Hashtable paramsBuff) {
		if(paramsBuff == null) {
			return;
		}
		Vector paramsWithRefer = new Vector();
		Enumeration params = paramsBuff.elements();
		while (params.hasMoreElements()) {
			ParamDesc param = (ParamDesc)params.nextElement();
			if (param.getImportParams().size() != 0) {
				param.addReferParamToVsortParams(paramsMap, paramsBuff, paramsWithRefer);
			}
			param = fetchValueList(param);
		}

		// Referred parameters are added only after the enumeration ends, so the table is never
		// changed while it is being walked. An existing upper-case key is never overwritten.
		for (int i=0;i<paramsWithRefer.size();i++) {
			if (paramsBuff.get(((String) paramsWithRefer.get(i)).toUpperCase()) == null) {
				paramsBuff.put(((String) paramsWithRefer.get(i)).toUpperCase(),
					paramsWithRefer.get(i));
			}
		}
	}

	private void printParamValues(Hashtable params) {
		Set entrySet = params.entrySet();
		Iterator it = entrySet.iterator();
		while(it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			System.out.println((String)me.getKey()+" : "+
							   ((ParamDesc)me.getValue()).getValue());
		}

	}

	/**
	 * Leaves paramsBuff as a private clone of the report set engine's buffer, so local edits never
	 * reach it. An existing table is cleared first, so a caller that kept it from getParameters()
	 * sees it empty. When the engine buffer is null or empty, paramsBuff stays an empty table.
	 */
	private void initParameters() {
		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters() begin... paramsBuff = " + paramsBuff);
		}
		if (paramsBuff == null)
		{
			paramsBuff = new Hashtable();
			if (JRLog.isTrace(5))
			{
				JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters(): new Hashtable().");
			}
		} else {
			paramsBuff.clear();
			if (JRLog.isTrace(5))
			{
				JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters(): paramsBuff.clear().");
			}
		}
		Hashtable paramsFromEngine = getRptSetEngine().getParamsBuffer();
		if (paramsFromEngine != null && !paramsFromEngine.isEmpty()) {
			paramsBuff = (Hashtable)(ParameterTools.cloneParamsBuffer(paramsFromEngine));
		}

		if (JRLog.isTrace(5))
		{
			JRLog.trace(5, name() + "\t***deal paramBuffer***initParameters() end. paramsBuff = " + paramsBuff);
		}
	}

	/**
	 * Returns null when the container has no data set. Sub-report engines pass their sub report so
	 * the shared query is looked up in its scope.
	 */
	public JRawDataQuery getShareRawDataQuery(JetRptDataContainer container) throws JRScheduleException {
		JRawDataQuery query = null;
		DataSet dSet = ReportTools.getDataSet(container);
		if (dSet != null) {
			String dataSetName = dSet.getName();
			ReportSetCenter info = getReportSetCenter();
			JetRptSubReport jetRptSubReport = null;
			if (this instanceof JSubReportEngine) {
				jetRptSubReport = ((JSubReportEngine) this).getRptSubReport();
			}
			JRptSetEngine jRptSetEngine = info.getRptSetEngine();
			query = jRptSetEngine.getRawDataQuery(dataSetName, jetRptSubReport);
		}
		return query;
	}

	/**
	 * Returns false when the container or its info is missing or scheduling fails. The exception
	 * is logged, not thrown.
	 */
	public boolean canGetGroupQuery(JetRptDataContainer container) {
		boolean canGetQuery = false;
		try {
			JetRptDataContainer cont = checkDataContainer(container);
			if (cont != null) {
				ContainerInfo cInfo = getContainerInfo(cont.getInstName());
				if (cInfo != null) {
					canGetQuery = cInfo.canGetQuery();
				}
			}

		} catch (JRScheduleException jRScheduleException) {
			if (JRLog.isError(2)) {
				JRLog.error(2, jRScheduleException);
			}
		}
		return canGetQuery;
	}


	private boolean paramsForLinkRptView = false;

	public boolean hasParamsForLinkRptView() {
		return paramsForLinkRptView;
	}

	public void setParamsForLinkRptView(boolean b) {
		paramsForLinkRptView = b;
	}

	public void setLinkInfo(List info) {
		linkInfo = info;
	}

	/**
	 * The first container name with registered container info supplies the data set. If none
	 * matches, the link container gets no data set.
	 */
	public void setLinkContainer(JSubLinkContainer sRptEngine) {
		linkContainer = sRptEngine;
		if (linkContainer != null) {
			List conts = linkContainer.getDataContainerNames();
			if (conts != null) {
				for (int i=0;i<conts.size();i++) {
					ContainerInfo cInfo = getContainerInfo((String)conts.get(i));
					if (cInfo != null) {
						DataSet ds = ReportTools.getDataSet(cInfo.container);
						linkContainer.setDataSet(ds);
						break;
					}
				}
			}
		}
	}

	public void setDetailInfo(MasterDetailInfo info) {
		detailInfo = info;
	}

	public MasterDetailInfo getDetailInfo() {
		return detailInfo;
	}

	/**
	 * Call setDetailInfo first, or no data set is assigned. Only the first target container with
	 * registered info supplies the data set.
	 */
	public void setDetailContainer(JDetailContainer dhtmlSubRptEngine) {
		detailContainer = dhtmlSubRptEngine;
		if (detailContainer != null && detailInfo!=null) {
			Vector detailConts = detailInfo.getTargetCompName();
			if (detailConts == null) {
				return;
			}
			for (int i=0;i<detailConts.size();i++) {
				ContainerInfo cInfo = getContainerInfo((String)detailConts.get(i));
				if (cInfo != null) {
					DataSet ds = ReportTools.getDataSet(cInfo.container);
					detailContainer.setDataSet(ds);
					break;
				}
			}
		}
	}

	public JDataService getDataService() {
		return this.dataService;
	}

	public FormulaQueue getFormulaQueue(JetRptDataContainer container) {
		FormulaQueue queue = null;
		try {
			JetRptDataContainer cont = checkDataContainer(container);
			ContainerInfo cInfo = getContainerInfo(cont.getInstName());
			// The container's own queue is used only when group queries are allowed; otherwise the
			// view center's queue for the instance name is used.
			if (cInfo != null && canGetGroupQuery(cont)) {
				queue = cInfo.getFormulaQueue();
			}
			if (queue == null && rptViewCenter != null) {
				queue = rptViewCenter.getFormulaQueue(cont.getInstName());
			}
		} catch (JRScheduleException jRScheduleException) {
			if (JRLog.isError(2)) {
				JRLog.error(2, jRScheduleException);
			}
		}
		return queue;
	}

	public void setReRun(boolean reRun) {
		this.reRun = reRun;
	}

	public boolean isReRun() {
		return reRun;
	}

	public void setReRunSave(boolean reRunSave) {
		this.reRunSave = reRunSave;
	}

	public boolean isReRunSave() {
		return reRunSave;
	}

	public int getFromEncoding() {
		return getRptSetEngine().getConvertFromEncoding();
	}

	public int getToEncoding() {
		return getRptSetEngine().getConvertToEncoding();
	}

	// Fills the formula's modified date/time and bursting state from this engine.
	private void initFormulaSystemFields(JavaFormula formula) {
		if (formula.__sys__MODIFIEDDATE() == null) {
			formula.__sys__MODIFIEDDATE(new DbDate());
		}
		if (formula.__sys__MODIFIEDTIME() == null) {
			formula.__sys__MODIFIEDTIME(new DbTime());
		}
		// The engine's modified date overrides both fields, and date and time come from the same
		// millisecond value. The plain defaults above only fill fields that are still null.
		if (getModifiedDate() != null) {
			formula.__sys__MODIFIEDDATE(new DbDate(new Date(getModifiedDate().getTime())));
			formula.__sys__MODIFIEDTIME(new DbTime(new Time(getModifiedDate().getTime())));
		}
		JRptSetEngine rptSetEngine = getRptSetEngine();
		if (rptSetEngine != null) {
			formula.setIsRunningBursting(rptSetEngine.isBurstingFunction());
			formula.setCurrentBurstingSchema(rptSetEngine.getCurrentBurstingSchemaName());
		}
	}

	/**
	 * Copies this engine's run state into the current communicator, which must be non-null. Sub
	 * reports are passed only on a rerun.
	 */
	private void setInfoIntoCommunicator(Vector allocatedComms) {
		final JCommunicator comm = communicator;
		{
			comm.allocatedComms = allocatedComms;
			comm.reportId = id;
			comm.startTime = estart;

			Locale locale = getLocale();
			comm.locale = locale;

			String encoding = getEncoding();
			comm.encoding = encoding;

			TimeZone timezone = getTimeZone();
			comm.timeZone = timezone;

			comm.addReportEngine(this);

			comm.finishedListeners = finishedListeners;

			comm.refreshListeners = refreshListeners;

			boolean isPipe = isPipe();
			comm.notifyListeners = isPipe;

			int fromEncoding =  getFromEncoding();
			int toEncoding = getToEncoding();
			comm.setFromEncoding(fromEncoding);
			comm.setToEncoding(toEncoding);


			if (linked) {
				comm.setLinkComm();
			}


			boolean isFFP = isFFP();
			comm.setFastPass(isFFP);

			boolean isPreDefinedCol = rptReport.columned.get();
			comm.setPreDefinedCol(isPreDefinedCol);

			comm.setFieldNLSManager(fieldNLSManager);

			JRptSetEngine rptSetEngine = getRptSetEngine();


			NLSBundleInfo NlsBundle=rptSetEngine.getNLSParam().getBundInfo();
			comm.setNlsBundle(NlsBundle);

			if(isReRun())
				comm.setSubReports(subReports);

			comm.setRuntimeInfo(getRuntimeInfo());

			boolean bCachezip = rptSetEngine.isCacheZip();
			comm.setCacheZip(bCachezip);

			// copy only the non-empty link column maps into the communicator
			Hashtable linkMainColNameMap =  comm.getLinkMainColNameMap();
			// Entries are merged into the communicator's tables, so existing keys are overwritten
			// and none are removed.
			Enumeration enum1 =  this.linkMainColNameMap.keys();
			while(enum1.hasMoreElements()) {
				String key = (String)enum1.nextElement();
				Hashtable value = (Hashtable)this.linkMainColNameMap.get(key);
				if( value.size() > 0 ) {
					linkMainColNameMap.put(key, value);
				}
			}

			Hashtable linkSubColNameMap =  comm.getLinkSubColNameMap();
			enum1 = this.linkSubColNameMap.keys();
			while(enum1.hasMoreElements()) {
				String key = (String)enum1.nextElement();
				Hashtable value = (Hashtable)this.linkSubColNameMap.get(key);
				if( value.size() > 0 ) {
					linkSubColNameMap.put(key, value);
				}
			}

			if (JRLog.isTrace(5))
			{
				JRLog.trace(5, name() + "\t"+"JReportEngine set info into Communicator...");
				JRLog.indent("PrintSetInforIntoCommunicator");
				JRLog.trace(5, "\t\t"+"reportEngine = "+this);
				JRLog.trace(5, "\t\t"+"communicator = "+comm);

				JRLog.trace(5, "\t\t"+"id = "+id);
				JRLog.trace(5, "\t\t"+"vAllocatedComms = "+allocatedComms);
				JRLog.trace(5, "\t\t"+"locale = "+locale);
				JRLog.trace(5, "\t\t"+"encoding = "+encoding);

				JRLog.trace(5, "\t\t"+"timezone = "+timezone);
				JRLog.trace(5, "\t\t"+"finished = "+finishedListeners);

				JRLog.trace(5, "\t\t"+"refresh = "+refreshListeners);
				JRLog.trace(5, "\t\t"+"isPipe = "+isPipe);

				JRLog.trace(5, "\t\t"+"fromEncoding = "+fromEncoding);
				JRLog.trace(5, "\t\t"+"toEncoding = "+toEncoding);
				JRLog.trace(5, "\t\t"+"isLinked = "+linked);

				JRLog.trace(5, "\t\t"+"isFFP = "+isFFP);
				JRLog.trace(5, "\t\t"+"isPreDefinedCol = "+isPreDefinedCol);
				JRLog.trace(5, "\t\t"+"fieldNLSManager = "+fieldNLSManager);
				JRLog.trace(5, "\t\t"+"NlsBundle = "+NlsBundle);
				JRLog.trace(5, "\t\t"+"isHighPrecision = "+getRuntimeInfo().isHighPrecision());
				JRLog.trace(5, "\t\t"+"bCachezip = " + bCachezip);
				JRLog.trace(5, "\t\t"+"linkMainColNameMap = "+comm.getLinkMainColNameMap());
				JRLog.trace(5, "\t\t"+"linkSubColNameMap = "+comm.getLinkSubColNameMap());
				JRLog.deIndent("PrintSetInforIntoCommunicator");
			}


		}
	}

	/**
	 * Runs under lock, so start and restart never overlap. Returns silently when canUsed is false
	 * and logs a stop error when stopping. Any Throwable sets the error flag and is reported to
	 * every listener, each of which must be an EngineErrorListener.
	 */
	@Override
	public void start() {
		try
		{
				synchronized(lock)
				{
					if (JRLog.isTrace(4))
					{
						long now = System.currentTimeMillis();
						JRLog.trace(4, name() + " start In JReportEngine!!!"+ " Begin at:" + new java.sql.Timestamp(now)+"\t, rptReport = " + EngineTools.printObject(rptReport) + " , singleThread = " + singleThread);
					}
					if(!(this instanceof JSubReportEngine)) {
						canBeSharedInTempl = false;
						canCachedParamValue = false;
					}
					if(!canUsed) return;
					if (isStopping())
					{
						if (JRLog.isError(2)) {
							JRLog.error(2, new JRStopEngineException());
						}
						return;
					}
					if(!(this instanceof JSubReportEngine)){
						bRestart = false;
					}
					// startRun is set only when level 4 tracing is on and is read only by the
					// elapsed-time trace below.
					if (JRLog.isTrace(4))
						startRun = System.currentTimeMillis();

					Vector allocatedComms = null;
					// Non-DHTML type 1 engines keep the old allocated communicator list and drop
					// the old communicator without clearMem(). The nulling also skips the
					// clearMem() step below.
					if(!this.isDHTML() && communicator != null && getType() == 1)
					{
						allocatedComms = communicator.allocatedComms;
						communicator = null;
					}

					// Sub-report engines never clear the old communicator, but it is still
					// replaced by a new one below.
					if (communicator != null && !(this instanceof JSubReportEngine))
					{
						if (JRLog.isTrace(5)) 
		            	{
		        			long TMP_COM_CLEARMEM_TIME = System.currentTimeMillis();
		        			JRLog.trace(5, name() + " call communicator.clearMem()!!!"+ " Begin at:" + new java.sql.Timestamp(TMP_COM_CLEARMEM_TIME) + ", communicator is: " + communicator);
		            	}
						communicator.clearMem();
						communicator = null;
					}

					synchronized (commLock) {
						// The stop state is checked again under commLock right before the new
						// communicator is created, so no communicator is built after a stop is
						// seen.
						if (isStopping())
						{
							if (JRLog.isError(2)) {
								JRLog.error(2, new JRStopEngineException());
							}
							return;
						}

						communicator = new JCommunicator();
						if (JRLog.isTrace(5)) 
						{
		        			long TMP_COM_NEW_TIME = System.currentTimeMillis();
		        			JRLog.trace(5, name() + " new communicator()!!!"+ " at:" + new java.sql.Timestamp(TMP_COM_NEW_TIME) + ", communicator is: " + communicator);
		           	}
					}

					// Needs the new communicator; the stream engine created below is bound to it.
					setInfoIntoCommunicator(allocatedComms);
					if(streamEngine != null && !(this instanceof JSubReportEngine))
					{
						if (JRLog.isTrace(5)) 
		            	{
		        			long TMP_STM_CLEARMEM_TIME = System.currentTimeMillis();
		        			JRLog.trace(5, name() + " call streamEngine.clearMem()!!!"+ " Begin at:" + new java.sql.Timestamp(TMP_STM_CLEARMEM_TIME) + ", streamEngine is: " + streamEngine);
		            	}
						streamEngine.clearMem();
						streamEngine = null;
					}
					JReportEngineListener retinalistenner = new JReportEngineListener(this);

		        	streamEngine = new StreamEngine(communicator, this, retinalistenner);
		        	if (JRLog.isTrace(5)) 
		        	{
		        		long TMP_STM_NEW_TIME = System.currentTimeMillis();
		        		JRLog.trace(5, name() + " new streamEngine()!!!"+ " at:" + new java.sql.Timestamp(TMP_STM_NEW_TIME) + ", streamEngine is: " + streamEngine);
		        	}
					// Priority and listeners go to the stream engine before runReport, which
					// starts the run.
					streamEngine.setThreadPriority(threadPriority);
					if (JRLog.isTrace(5)) 
					{
						JRLog.trace(5, name() + "\t"+"JReportEngine set thread priority to streamEngine: " + threadPriority);
					}
					streamEngine.setListeners(listeners);
					runReport(true);
					if (JRLog.isTrace(4))
					{
						long now = System.currentTimeMillis();
						String name = name(); 
						JRLog.trace(4,5225006,new Object[]{name,new Long(now-startRun).toString()});
					}
			}
		}
		catch (Throwable e)
		{
			setErrorFlag();
			if( JRLog.isError(1) ) {
				JRLog.error(1, e);
			}
			if (listeners!=null)
			{
				int cnt = listeners.size();
				for(int i=0; i<cnt; i++) {
					((EngineErrorListener)listeners.elementAt(i)).noteError(
						Thread.currentThread(), e, 1,
						"Failed to run report!"
					);
				}
			}
		}
	}

	protected boolean bRestart = false;
	public void setRestart(boolean bRestart) {
		this.bRestart = bRestart;
	}
	public boolean isRestart() {
		return this.bRestart;
	}

	/**
	 * Reruns on the communicator left by an earlier start(), so communicator must be non-null
	 * here. It is cleared for reuse, refilled, then prepared, in that order, and the old
	 * streamEngine is replaced without clearMem().
	 */
	public void restart() {
		try {
			synchronized(lock)
			{
				long time = 0;
				if (JRLog.isTrace(4)) 
				{
					time = System.currentTimeMillis();
					JRLog.trace(4, name() + " restart In JReportEngine!!!"+ " Begin at:" + new java.sql.Timestamp(time));
				}
				if(!canUsed) return;
				if (isStopping())
				{
					if (JRLog.isError(2)) {
						JRLog.error(2, new JRStopEngineException());
					}
					return;
				}

				// Set before setInfoIntoCommunicator and runReport so that code run during the
				// restart sees restart mode.
				bRestart = true;
				Vector allocatedComms = null;
				// Only type 2 engines carry the allocated communicator list across a restart;
				// start() does this only for type 1.
				if(communicator != null && getType() == 2) {
					allocatedComms = communicator.allocatedComms;
				}
				
				if (JRLog.isTrace(5)) 
            	{
        			long TMP_COM_CLEARFORREUSING_TIME = System.currentTimeMillis();
        			JRLog.trace(5, name() + " call communicator.clearForReusing()!!!"+ " Begin at:" + new java.sql.Timestamp(TMP_COM_CLEARFORREUSING_TIME) + ", communicator is: " + communicator);
            	}
				communicator.clearForReusing();
				setInfoIntoCommunicator(allocatedComms);
				communicator.prepareForReusing();
				JReportEngineListener retinalistenner = new JReportEngineListener(this);
				streamEngine = new StreamEngine(communicator, this, retinalistenner);
				if (JRLog.isTrace(5)) 
	        	{
	        		long TMP_STR_NEW_TIME = System.currentTimeMillis();
	        		JRLog.trace(5, name() + " new streamEngine()!!!"+ " at:" + new java.sql.Timestamp(TMP_STR_NEW_TIME) + ", streamEngine is: " + streamEngine);
	        	}
				streamEngine.setThreadPriority(threadPriority);
				if (JRLog.isTrace(5)) 
				{
					JRLog.trace(5, name() + "\t"+"JReportEngine set thread priority to streamEngine: " + threadPriority);
				}
				streamEngine.setListeners(listeners);
				runReport(true);
				if (JRLog.isTrace(4)) {
					long t = System.currentTimeMillis();
					String n = name(); 
					JRLog.trace(4, n+", restart [ELAPSED]: " + new Long(t-time).toString() + " ms");
				}
			}
		} catch (Throwable e) {
			setErrorFlag();
			if( JRLog.isError(1) ) {
				JRLog.error(1, e);
			}
			if (listeners!=null){
				int cnt = listeners.size();
				for(int i=0; i<cnt; i++) {
					((EngineErrorListener)listeners.elementAt(i)).noteError(
						Thread.currentThread(), e, 1,
						"Failed to run report!"
					);
				}
			}
		}
	}

}
