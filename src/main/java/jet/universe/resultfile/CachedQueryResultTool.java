/*
 * Makes a result set for a universe query and writes it to a temporary path, and separately
 * gathers the parameters a query needs and prepares them for runtime. getParameters passes one
 * Vector through fixed stages: it parses names according to the query kind, appends referenced
 * parameters from bindings and imports, and sorts them with ParameterSortor. It then gives each
 * column-bound parameter the full name list, creates a value-list fetcher per parameter, and
 * cascades them. The data service those fetchers use is kept in a field, and close clears it.
 */
package jet.universe.resultfile;

import com.mirevo.api.objectmanager.CatalogKey;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.ReportEnv;
import jet.dataengine.api.DSException;
import jet.dataengine.util.IParseParametersForQuery;
import jet.dataengine.util.ParseParametersForQueryFactory;
import jet.dataservice.api.DataServiceConfig;
import jet.dataservice.api.DataServiceFactory;
import jet.dataservice.api.JDataService;
import jet.formula.ParamDesc;
import jet.parameter.definition.BindColumn;
import jet.parameter.runtime.ParameterRuntime;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.ParameterSortor;
import jet.universe.JetUUniverse;
import jet.universe.tools.UniverseTools;
import jet.util.CatalogKeyCreater;
import jet.util.ValueListFetcherContextImpl;

public class CachedQueryResultTool
{
	/**
	 * Returns true after saving the result and closing the maker; returns false when the maker
	 * yields no result set.
	 */
	public static boolean saveCachedQueryResult(JetUUniverse universe, String scenarioName, String cachedName,
			Date date, ParamDesc[] params, String tmpPath) throws DSException, JRScheduleException, JRStopEngineException
	{
		ResultSet result = null;
		ResultSetMaker maker = null;

		String sqlstr = "";
		maker = new ResultSetMaker();
		result = maker.makeResultSet(universe, scenarioName, cachedName, sqlstr, date, params);
		if (result != null)
		{
			CachedQueryResult.saveResult(result, tmpPath);
			maker.close();
			return true;
		}
		return false;
	}

	/**
	 * Created by initValueListFetchers and shared by every fetcher it creates; it stays null until
	 * then.
	 */
	private JDataService dataService = null;

	public Vector getParameters(JetUUniverse _jetUniverse, String _scenarioName, String _queryName) throws DSException,
			JRScheduleException
	{
		Vector results = null;
		Vector params = parseParameters(_jetUniverse, _scenarioName, _queryName);
		// A null or empty result skips all later stages and is returned unchanged.
		if (params == null || params.isEmpty()) return params;

		addReferredParams(params, _jetUniverse);
		sortParams(params);
		setParamsUsedInQuery(params);
		initValueListFetchers(params, _jetUniverse);
		results = params;

		return results;
	}

	private Vector parseParameters(JetUUniverse _jetUniverse, String _scenarioName, String _queryName)
			throws DSException
	{
		Vector params = new Vector();
		String[] paramNames = null;
		IParseParametersForQuery parseParameter = ParseParametersForQueryFactory.CreateParseParametersForQuery(
				_jetUniverse, _scenarioName, _queryName);
		// The query kind decides how names are read; a query of none of these kinds leaves
		// paramNames null, so the method returns null.
		if (parseParameter.isSQLQuery())
		{
			paramNames = parseParameter.getParameterNamesInSqlQueryByWherePortionString(null, null);
		}
		else if (parseParameter.isProcedureQuery())
		{
			paramNames = parseParameter.getParameterNamesInProcedureQuery();
		}
		else if (parseParameter.isUDSQuery())
		{
			paramNames = parseParameter.getParameterNamesInUDSQuery();
		}
		else if (parseParameter.isHDSQuery())
		{
			paramNames = parseParameter.getParameterNamesInHDSQuery();
		}

		String paramName;
		if (paramNames != null && paramNames.length != 0)
		{
			Vector hasAdded = new Vector();
			for (int i = 0; i < paramNames.length; i++)
			{
				// Names are upper-cased and deduplicated without regard to case; ["p1", "P1",
				// "p2"] yields descriptors for P1 and P2 only.
				paramName = paramNames[i].toUpperCase();
				if (hasAdded.contains(paramName))
				{
					continue;
				}
				hasAdded.addElement(paramName);
				params.addElement(UniverseTools.getParamDesc(paramName, _jetUniverse, _scenarioName));
			}
		}
		else
		{
			params = null;
		}
		return params;
	}

	/**
	 * The loop re-reads size() on every pass while appending to the same Vector, so appended
	 * parameters are visited as well and their own bindings and imports get pulled in, giving the
	 * transitive closure. Each lookup uses the current parameter's own data source as its
	 * scenario.
	 */
	private void addReferredParams(Vector paramDescs, JetUUniverse _jetUniverse)
	{
		if (paramDescs == null || paramDescs.isEmpty())
		{
			return;
		}
		Vector hasAdded = new Vector();
		for (int i = 0; i < paramDescs.size(); i++)
		{
			ParamDesc pd = (ParamDesc) paramDescs.elementAt(i);
			String paramName = pd.getName().toUpperCase();
			if (hasAdded.contains(paramName))
			{
				continue;
			}
			hasAdded.addElement(paramName);

			String scenarioName = pd.getDataSource();
			String binding = pd.getBinding();
			if (binding != null && !binding.equals(""))
			{
				String bindingName = binding.toUpperCase();
				// A bound parameter is appended only when it is neither visited nor already in the
				// vector, and only when the lookup returns a descriptor.
				if (!hasAdded.contains(bindingName) && !containsParam(paramDescs, bindingName))
				{
					ParamDesc param = UniverseTools.getParamDesc(bindingName, _jetUniverse, scenarioName);
					if (param != null)
					{
						paramDescs.addElement(param);
					}
				}
			}

			Vector importedParams = pd.getImportParams();
			if (importedParams != null && !importedParams.isEmpty())
			{
				for (int t = 0; t < importedParams.size(); t++)
				{
					String refParamName = (String) importedParams.elementAt(t);
					refParamName = refParamName.toUpperCase();
					if (!hasAdded.contains(refParamName) && !containsParam(paramDescs, refParamName))
					{
						ParamDesc _param = UniverseTools.getParamDesc(refParamName, _jetUniverse, scenarioName);
						if (_param != null)
						{
							paramDescs.addElement(_param);
						}
					}
				}
			}
		}
	}

	/**
	 * Compares upper-cased names, so upperName must already be upper case.
	 */
	private static boolean containsParam(Vector paramDescs, String upperName)
	{
		for (int i = 0; i < paramDescs.size(); i++)
		{
			if (((ParamDesc) paramDescs.elementAt(i)).getName().toUpperCase().equals(upperName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Descriptors are keyed by upper-cased name, and the Vector is cleared and refilled in the
	 * order ParameterSortor returns.
	 */
	private void sortParams(Vector paramDescs)
	{
		if (paramDescs == null || paramDescs.isEmpty()) return;
		String[] paramNames = new String[paramDescs.size()];
		Hashtable paramDescsTabel = new Hashtable();
		for (int i = 0; i < paramDescs.size(); i++)
		{
			ParamDesc pd = (ParamDesc) paramDescs.elementAt(i);
			paramNames[i] = pd.getName().toUpperCase();
			paramDescsTabel.put(paramNames[i], pd);

		}
		ParameterSortor vsorter = new ParameterSortor(paramNames, paramDescsTabel);
		paramNames = vsorter.sort();
		paramDescs.clear();
		for (int i = 0; i < paramNames.length; i++)
		{
			paramDescs.add(paramDescsTabel.get(paramNames[i]));
		}
	}

	private void setParamsUsedInQuery(Vector paramDescs)
	{
		if (paramDescs == null || paramDescs.isEmpty()) return;

		Iterator itr;
		ParamDesc pd;
		ParameterRuntime pr;
		itr = paramDescs.iterator();
		BindColumn bindCol;
		while (itr.hasNext())
		{
			pd = (ParamDesc) itr.next();
			pr = pd.getParameterRuntime();
			if (pr == null)
			{
				continue;
			}

			bindCol = pd.getDefinition().getBindColumn();
			// Only parameters that have a runtime and a bind column of bind type 0 receive the
			// list, which holds the upper-cased names of every parameter in the vector, including
			// their own.
			if (bindCol == null || bindCol.getBindType() != 0)
			{
				continue;
			}
			pr.setParamsUsedInQuery(getParamNames(paramDescs));
		}

	}

	private Vector getParamNames(Vector paramDescs)
	{
		Vector referredParams = null;
		if (paramDescs != null && !paramDescs.isEmpty())
		{
			referredParams = new Vector();
			Iterator itr = paramDescs.iterator();
			ParamDesc pd;
			while (itr.hasNext())
			{
				pd = (ParamDesc) itr.next();
				referredParams.add(pd.getName().toUpperCase());
			}
		}

		return referredParams;
	}

	/**
	 * The data service is created and the universe catalog registered before any fetcher is made,
	 * because each fetcher is bound to dataService and to the returned catalog key.
	 */
	private void initValueListFetchers(Vector paramDescs, JetUUniverse _jetUniverse) throws DSException
	{
		if (paramDescs == null || paramDescs.isEmpty()) return;
		dataService = DataServiceFactory.createDataSerivce(new DataServiceConfig(null,
				ReportEnv.temporaryPath, null));
		CatalogKey ck = CatalogKeyCreater.createCatalogKey(_jetUniverse.getFullFileName());
		CatalogKey newck = dataService.registCatalog(ck, _jetUniverse);

		Hashtable paramDescsHash = new Hashtable();
		Iterator itr = paramDescs.iterator();
		ParamDesc pd;
		while (itr.hasNext())
		{
			pd = (ParamDesc) itr.next();
			paramDescsHash.put(pd.getName().toUpperCase(), pd);
		}

		itr = paramDescs.iterator();
		while (itr.hasNext())
		{
			pd = (ParamDesc) itr.next();
			createValueListFetcher(pd, paramDescsHash, _jetUniverse, newck);
		}

		// The same table is passed as both arguments, so parameters added by cascading land in the
		// table the cascade reads from.
		cascadeParams(paramDescsHash, paramDescsHash);
	}

	private void createValueListFetcher(ParamDesc pd, Hashtable paramDescsTabel, JetUUniverse _jetUniverse, CatalogKey newck)
	{
		ParameterRuntime pr = pd.getParameterRuntime();
		if (pr == null)
		{
			return;
		}
		ValueListFetcherContextImpl valueListFetcherContext = new ValueListFetcherContextImpl();
		valueListFetcherContext.setUniverse(_jetUniverse);
		// Related parameters are the imported ones found in the table; query parameters come from
		// the runtime's list set by setParamsUsedInQuery.
		valueListFetcherContext.setRelatedParameters(getRelatedParameters(pd, paramDescsTabel));
		valueListFetcherContext.setParamUsedByQuery(getParamsUsedByQuery(pd, paramDescsTabel));
		pr.createValueListFetcher(dataService, newck, valueListFetcherContext);
	}

	private Hashtable getRelatedParameters(ParamDesc pd, Hashtable paramDescsTabel)
	{
		Hashtable hs = new Hashtable();
		Vector impParamValues = pd.getImportParams();
		ParamDesc newpd = null;
		String newParamName = null;
		if (impParamValues != null)
		{
			for (int i = 0; i < impParamValues.size(); i++)
			{
				newParamName = (String) impParamValues.get(i);
				newpd = (ParamDesc) paramDescsTabel.get(newParamName.toUpperCase());
				if (newpd != null)
				{
					hs.put(newpd.getName().toUpperCase(), newpd);
				}
			}

		}
		return hs;
	}

	private Vector getParamsUsedByQuery(ParamDesc pd, Hashtable paramDescsTabel)
	{
		Vector relatedParams = new Vector();
		ParameterRuntime pr = pd.getParameterRuntime();
		Vector referedParams = pr.getParamsUsedInQuery();
		String paramName;
		ParamDesc param;
		// Returns null, not an empty Vector, when the runtime lists no parameters; repeated
		// descriptors are skipped by the contains check.
		if (referedParams == null || referedParams.isEmpty()) return null;
		Iterator itr = referedParams.iterator();
		while (itr.hasNext())
		{
			paramName = (String) itr.next();
			param = (ParamDesc) paramDescsTabel.get(paramName.toUpperCase());
			if (param != null && !relatedParams.contains(param)) relatedParams.add(param);
		}

		return relatedParams;
	}

	private void cascadeParams(Hashtable allParams, Hashtable existingParams)
	{
		if (existingParams == null) return;

		Vector addedParams = new Vector();
		Enumeration enu = existingParams.elements();
		ParamDesc pd;
		Vector impParam = null;
		ParameterRuntime pr;
		while (enu.hasMoreElements())
		{
			pd = (ParamDesc) enu.nextElement();
			impParam = pd.getImportParams();
			// A parameter with imports first adds its referenced parameters to addedParams; then
			// any runtime adds its own cascade entries to the same Vector.
			if (impParam.size() != 0)
			{
				pd.addReferParamToVsortParams(allParams, existingParams, addedParams);
			}
			pr = pd.getParameterRuntime();
			if (pr == null)
			{
				continue;
			}
			pr.cascadeParams(allParams, existingParams, addedParams);
		}
		// Collected entries are merged only after the enumeration ends, and only under upper-cased
		// keys not yet present, so existing descriptors are never replaced.
		for (int i = 0; i < addedParams.size(); i++)
		{
			if (existingParams.get(((String) addedParams.get(i)).toUpperCase()) == null)
			{
				existingParams.put(((String) addedParams.get(i)).toUpperCase(), addedParams.get(i));
			}
		}
	}

	/**
	 * Does nothing when no data service was created, for example when getParameters returned
	 * before initValueListFetchers.
	 */
	public void close() throws DSException
	{
		if (dataService != null)
		{
			dataService.clear();
		}
	}
}
