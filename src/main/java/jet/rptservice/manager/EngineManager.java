/*
 * Builds secondary JREngine instances for a main report view: linked-report engines tied to a
 * named container, and master-detail engines. Each new engine copies identity and settings from
 * the report-set engine behind the main view and shares its universe under an extra reference. It
 * takes overrides from a string-keyed Hashtable and, for linked engines, gets per-connection query
 * settings from the dynamic query provider. On success the engine is registered with the main
 * view's ReportViewCenter under the container name; on failure it is exited and its universe
 * reference released. Linked creation runs under the report-set engine's priority locker when one
 * applies.
 */
package jet.rptservice.manager;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import jet.bean.EngineProperties;
import jet.bean.JREngine;
import jet.report.JetRptObject;
import jet.reportset.JetRptReportSet;
import jet.rptengine.JReportEngine;
import jet.rptservice.api.IDynamicQueryInfo;
import jet.rptservice.api.IDynamicQueryInfoProvider;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.JSubRptSetEngine;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.LinkInfo;
import jet.rptservice.pub.MasterDetailInfo;
import jet.universe.JetUUniverse;
import jet.util.EngineErrorListener;
import jet.util.EngineRuntimeInfo;
import jet.util.RuntimeInfo;

public class EngineManager {
	/**
	 * Does the work for both public linked-engine entry points, possibly while the caller holds
	 * the priority lock. Returns null without creating anything when the main view has no LinkInfo
	 * for the container, and returns null after cleanup when the engine cannot build the linked
	 * report.
	 */
	private static  JREngine createLinkedEngine(JetRptReportSet rptSet, JReportEngine mainViewEngine, String containerName, RuntimeInfo runtimeInfo, Hashtable passwordConnections, boolean createCopy)
	{
		if(JRLog.isTrace(6))
			JRLog.trace(6, "EngineManager.asyncronizedCreateLinkedReportEngine()..., rptSet: " + rptSet + " mainViewEngine: " + mainViewEngine + " runtimeInfo: " + runtimeInfo);
		ReportViewCenter reportViewCenter = mainViewEngine.getReportViewCenter();
		JetRptObject container = (JetRptObject) reportViewCenter.getReportView().nameToObject(containerName);
		LinkInfo linkInfo = mainViewEngine.getLinkInfo(containerName);
		if(linkInfo == null)
		{
			if(JRLog.isTrace(6))
				JRLog.trace(6, "End of EngineManager.asyncronizedCreateLinkedReportEngine(), LinkInfo is null, return null.");
			return null;
		}		
		// Engine properties (UID, key, caller id, JDBC driver config, zip caching) come from the
		// report-set engine behind the main view, so the linked engine runs under the same
		// identity.
		JRptSetEngine rptSetEngine = mainViewEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine();
		EngineProperties engineProperties = new EngineProperties(rptSetEngine.getUID(), rptSetEngine.getKey(), rptSetEngine.getCallerId(), rptSetEngine.getJdbcDriversCfg(), rptSetEngine.isCacheZip());
		JREngine linkedEngine = new JREngine(engineProperties);
		linkedEngine.setReportSet(rptSet);
		JetUUniverse universe = mainViewEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse();
		// The shared universe gets an extra reference before the linked engine holds it; the
		// failure path below calls free() to balance it.
		universe.refer();
		linkedEngine.setUniverse(universe);
		List assistLinkInfos = mainViewEngine.getAssistLinkInfos(containerName, rptSet);
		boolean transferStyle = linkInfo.isTransferStyle();
		
		// the linked engine is prepared with the caller's option table, or an empty one if none is given
		addEngineListener(linkedEngine, rptSetEngine, passwordConnections != null ? passwordConnections : new Hashtable());
		
		// Report name is the main view's report path with the linked report-set name appended by
		// plain concatenation, e.g. "reports/" and "sales.cls" give "reports/sales.cls".
		linkedEngine.setReportName(mainViewEngine.getRptPath() + linkInfo.getRptSetName());
		
		// Runs before createLinkedReportEngine, so the per-connection settings are already on the
		// engine when the linked report is created.
		addDetailReportEngine(linkedEngine, rptSetEngine);
		
		if(runtimeInfo != null)
		{
			// The RuntimeInfo built from the caller's one has its export style group blanked; the
			// caller's own group is passed through setStyleGroup only when the link transfers
			// style and that group is non-empty.
			RuntimeInfo runtimeInfoClone = EngineRuntimeInfo.createEngineRuntimeInfo(runtimeInfo);
		    runtimeInfoClone.setExportStyleGroup("");
			linkedEngine.setRuntimeInfo(linkInfo.getRptName(rptSet), runtimeInfoClone);
		    if (transferStyle && !"".equals(runtimeInfo.getExportStyleGroup()))
		    	linkedEngine.setStyleGroup(runtimeInfo.getExportStyleGroup());
		}
		
		
		if(!linkedEngine.createLinkedReportEngine(linkInfo, assistLinkInfos, mainViewEngine))
		{			
			// Exits the half-built engine and drops the universe reference taken above; nothing
			// has been registered with the view center yet.
			linkedEngine.exit();
			universe.free();
			if(JRLog.isTrace(6))
				JRLog.trace(6, "End of EngineManager.asyncronizedCreateLinkedReportEngine(), can't create linked report engine, return null.");			
			return null;
		}
		reportViewCenter.addLinkReportEngine(containerName, linkedEngine);
		// The report set is pointed at the universe fetched again through the same chain as above,
		// after the linked report has been created.
		linkedEngine.getReportSet().setUniverse(mainViewEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse());
		JRLog.trace(6, "End of EngineManager.asyncronizedCreateLinkedReportEngine().");
		return linkedEngine;
	}
	
	/**
	 * Copies per-connection data access from the dynamic query provider onto the new engine, for
	 * each database name in the report-set engine's universe. A sub report-set engine takes the
	 * provider from its main report-set engine's environment. Does nothing when there is no
	 * provider.
	 */
	private static void addDetailReportEngine(JREngine linkedEngine, JRptSetEngine rptSetEngine)
	{
		Vector conNames = rptSetEngine.getUniverse().getAllDatabaseNames();
	    
	    IDynamicQueryInfoProvider dynamicQueryInfoProvider = (rptSetEngine instanceof JSubRptSetEngine ? ((JSubRptSetEngine)rptSetEngine).getMainRptSetEngine().getEngineEnv() : rptSetEngine.getEngineEnv()).getDynamicQueryInfoProvider();
	    IDynamicQueryInfo dynamicQueryInfo = null;
	    if(dynamicQueryInfoProvider != null)
	    for (String conName : (Vector<String>)conNames) {
	    	dynamicQueryInfo = dynamicQueryInfoProvider.getDynamicQueryInfo(conName);
	    	// Null info and type -1 are skipped; type 1 (result set) reaches the default branch,
	    	// so nothing is set for it.
	    	if(dynamicQueryInfo == null ||  dynamicQueryInfo.getQueryType() == -1) continue;
	    	switch (dynamicQueryInfo.getQueryType()) {
			case 2: // external query runner
				linkedEngine.setExternalQueryRunner(conName, dynamicQueryInfo.getExternalQueryRunner());
				break;
			case 3: // connection
				linkedEngine.setConnection(conName, dynamicQueryInfo.getConnection());
				break;
			case 4: // url, user and driver
				linkedEngine.setConnection(conName, dynamicQueryInfo.getUrl(), dynamicQueryInfo.getUserId(), dynamicQueryInfo.getPassword(), dynamicQueryInfo.getJdbcDriver());
				// The fetch-support flag is set on the engine as a whole, so with several type-4
				// connections the last one iterated decides it.
				linkedEngine.setFetchSupportInfo(dynamicQueryInfo.isFetchSupportInfo());
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Builds a master-detail engine much like a linked one, but without the priority lock and
	 * without dynamic query settings. The option table is read directly here, so it must be
	 * non-null. Its "runtime_info" entry, if present, becomes the detail report's runtime info.
	 */
	public static JREngine createDetailReportEngine(JetRptReportSet rptSet, JReportEngine mainViewEngine, String containerName, 
			MasterDetailInfo masterDetailInfo, Hashtable passwrodConnections)
	{
		JRLog.trace(6, "EngineManager.createDetailReportEngine()..., rptSet: " + rptSet + " mainViewEngine: " + mainViewEngine + " masterDetailInfo: " + masterDetailInfo);
		JRptSetEngine rptSetEngine = mainViewEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine();
		EngineProperties engineProperties = new EngineProperties(rptSetEngine.getUID(), rptSetEngine.getKey(), rptSetEngine.getCallerId(), rptSetEngine.getJdbcDriversCfg(), rptSetEngine.isCacheZip());
		JREngine linkedEngine = new JREngine(engineProperties);
		linkedEngine.setReportSet(rptSet);
		JetUUniverse universe = mainViewEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine().getUniverse();
		universe.refer();
		linkedEngine.setUniverse(universe);
		
		addEngineListener(linkedEngine, rptSetEngine, passwrodConnections);
		
		linkedEngine.setReportName(mainViewEngine.getRptPath() + masterDetailInfo.getDetailRptSetName());
		// Blank names are filled in on the caller's MasterDetailInfo itself. The report defaults
		// to the set's current report id, and the view to that report's current view, so the
		// report default must be set first.
		if(masterDetailInfo.getDetailRptName() == null || masterDetailInfo.getDetailRptName().trim().equals(""))
			masterDetailInfo.setDetailRptName(rptSet.getCurReportId());
		if(masterDetailInfo.getDetailViewName() == null || masterDetailInfo.getDetailViewName().trim().equals(""))
			masterDetailInfo.setDetailViewName(rptSet.getReport(masterDetailInfo.getDetailRptName()).getCurViewName());
		
		RuntimeInfo runtimeInfo = (RuntimeInfo)passwrodConnections.get("runtime_info");
		if(runtimeInfo != null)
		{
			linkedEngine.setRuntimeInfo(masterDetailInfo.getDetailRptName(), runtimeInfo);
		}
		
		// On failure the half-built engine is exited, its universe reference released and null
		// is returned; nothing is registered with the main view.
		if(!linkedEngine.createDetailReportEngine(masterDetailInfo, mainViewEngine))
		{
			linkedEngine.exit();
			universe.free();
			return null;
		}
		
		// The detail view engine is found by the names fixed above. It is given the
		// MasterDetailInfo both on its view center and on itself before the engine is registered
		// with the main view under containerName.
		JReportEngine reportViewEngine = linkedEngine.getRptSetEngine().getReportViewEngine(masterDetailInfo.getDetailRptName(), 
				masterDetailInfo.getDetailViewName());
		reportViewEngine.getReportViewCenter().setMasterDetailInfo(masterDetailInfo);
		reportViewEngine.setDetailInfo(masterDetailInfo);
		mainViewEngine.getReportViewCenter().addDetailReportEngine(containerName, linkedEngine);
		JRLog.trace(6, "End of EngineManager.createDetailReportEngine()...");
		return linkedEngine;
	}
	
	/**
	 * Copies session settings from the source report-set engine and applies overrides from the
	 * option table. It reads "encoding" (a String), "convert_from_encoding" and
	 * "convert_to_encoding" (numeric strings, used only as a pair), "user_password" and
	 * "engine_error_listener". A missing key falls back to the source engine's value or is
	 * skipped.
	 */
	private static void addEngineListener(JREngine dest, JRptSetEngine src, Hashtable passwordConnections)
	{
		JRLog.trace(6, "EngineManager.prepareEngineInfo()..., dest = " + dest + " src = " + src);
		dest.setCatalogBean(null);
		dest.setDataService(src.getCatalogKey(), src.getUniverse(), src.getDataService());
		dest.setUserName(src.getUserName());
		dest.setPriority(-1);
		dest.setSingleThread(src.isSingleThread());
		dest.setLocale(src.getLocale());
		dest.setTimeZone(src.getTimeZone());
		dest.setTemplatePath("");
		dest.setReportHome("");
		
		dest.setParamValues(src.getParamValues());
		dest.setParamFile(src.getParamFile());
		dest.setParamValueDescs(src.getParamValueDescs());
		
		String encoding = (String)passwordConnections.get("encoding");
		if(encoding == null)
			dest.setEncoding(src.getEncoding());
		else
			dest.setEncoding(encoding);
		
		String fromEncoding = (String)passwordConnections.get("convert_from_encoding");
		String toEncoding = (String)passwordConnections.get("convert_to_encoding");
		if(fromEncoding !=null && toEncoding!=null) {
			// Integer.parseInt throws NumberFormatException for a non-numeric value such as
			// "UTF8"; if either key is absent, the source engine's pair is used instead.
			int fromEnc = Integer.parseInt(fromEncoding);
			int toEnc = Integer.parseInt(toEncoding);
			dest.setConvertEncoding(fromEnc, toEnc);			
		}
		else
			dest.setConvertEncoding(src.getConvertFromEncoding(), src.getConvertToEncoding());
		
		Map userPasswords = (Map)passwordConnections.get("user_password");
		if(userPasswords != null && !userPasswords.isEmpty())
		{
			String[] userNameAndPassword = null;
			for(String conName : (Set<String>)userPasswords.keySet())
			{
				userNameAndPassword = (String[])userPasswords.get(conName);
				// Index 0 is the user name and index 1 the password; an array shorter than two
				// throws ArrayIndexOutOfBoundsException.
				dest.setConnection(conName, userNameAndPassword[0], userNameAndPassword[1]);
			}
		}
		dest.setDhtmlInteract(src.isDhtmlInteract());
		dest.setThreadPriority(src.getPriority());
		
		dest.setSortMemorySize(src.getSortMemorySize());
		
		EngineErrorListener[] listeners = (EngineErrorListener[])passwordConnections.get("engine_error_listener");
		// The null check sits in the loop condition, so a missing entry adds no listeners.
		for(int k=0; listeners != null && k<listeners.length; k++)
			dest.addEngineListener(listeners[k]);

		JRLog.trace(6, "End of EngineManager.prepareEngineInfo().");
	}
	
	/**
	 * Convenience overload with an empty option table and createSubRptSetCenterCopy true.
	 */
	public static JREngine createLinkedReportEngine(JetRptReportSet rptSet, JReportEngine mainViewEngine, String containerName, RuntimeInfo runtimeInfo)
	{
		return createLinkedReportEngine(rptSet, mainViewEngine, containerName, runtimeInfo, new Hashtable(), true);
	}
	
	/**
	 * In DHTML-interaction mode, or when the report-set engine has no priority locker, the engine
	 * is built directly. Otherwise creation is synchronized on the locker, so concurrent requests
	 * against the same report-set engine build linked engines one at a time.
	 */
	public static JREngine createLinkedReportEngine(JetRptReportSet rptSet, JReportEngine mainViewEngine, String containerName, RuntimeInfo runtimeInfo, Hashtable passwordConnections, boolean createSubRptSetCenterCopy)
	{
		JRptSetEngine rptSetEngine = mainViewEngine.getReportViewCenter().getRptCenter().getRptSetCenter().getRptSetEngine();
		Object priorityLocker = rptSetEngine.isDhtmlInteract() ? null : rptSetEngine.getPriorityLocker();
		if(priorityLocker == null)
			return createLinkedEngine(rptSet, mainViewEngine, containerName, runtimeInfo, passwordConnections, createSubRptSetCenterCopy);
		return addLinkReportEngine(rptSet, mainViewEngine, containerName, runtimeInfo, passwordConnections, priorityLocker, createSubRptSetCenterCopy);
	}
	
	/**
	 * Holds the lock for the whole creation, including taking the universe reference and
	 * registering the engine with the view center.
	 */
	private static JREngine addLinkReportEngine(JetRptReportSet rptSet, JReportEngine mainViewEngine, String containerName, RuntimeInfo runtimeInfo, Hashtable passwordConnections, Object lock, boolean createSubRptSetCenterCopy)
	{
		synchronized(lock)
		{
			return createLinkedEngine(rptSet, mainViewEngine, containerName, runtimeInfo, passwordConnections, createSubRptSetCenterCopy);
		}
	}
}
