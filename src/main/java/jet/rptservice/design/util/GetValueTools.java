/*
 * Fetches column and formula values for a data set by chaining three data-service queries. A raw
 * or dynamic query feeds a component filter query, which in turn feeds a single-level group query
 * that evaluates global formulas. Results come back as a table keyed by upper-case column name,
 * each entry holding a list of cell values for one page of records. The table is stored in the
 * data set's center, so later calls read the cache instead of querying. Helpers build the query
 * options, parameter values, special fields, loaded Java formula code and a dependency-sorted
 * formula queue for the group query.
 */
package jet.rptservice.design.util;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.dbbuffer.RecordModelInfo;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.GroupQueryOption;
import jet.dataengine.api.query.JComponentFilterQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JGroupQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.groupengine.GroupModel;
import jet.dataengine.groupengine.LeafGroupList;
import jet.dataengine.groupengine.LeafGroupModel;
import jet.dataengine.groupengine.NormalGroupBreaker;
import jet.dataservice.api.JDataService;
import jet.dataservice.api.JQueryFactory;
import jet.exception.InvalidParameterException;
import jet.formula.FormulaQueue;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.jetc.ReadFailureException;
import jet.report.JetRptColAttr;
import jet.reportLogic.objectLogic.resourceLogic.ResourceTool;
import jet.reportset.DataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.JRptSetEngine;
import jet.rptservice.engine.accessor.group.IGlobalVariableScopeImpl;
import jet.rptservice.engine.infocenter.DataSetCenter;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.util.HashVector;

public class GetValueTools
{
	/**
	 * 
	 * 
	 * @param engine
	 * @param dataSet
	 * @param colNames
	 * @param position
	 * @param pageSize
	 * @return Object: Hashtable <String : List>
	 * @throws DSException
	 * @throws JRScheduleException
	 */
	public static Hashtable getFormulaValueList(JRptSetEngine engine, DataSet dataSet, String[] colNames, int position, int pageSize) throws DSException, JRScheduleException
	{
		Hashtable result = null;
		
		DataSetCenter dsCenter = engine.getReportSetCenter().getDataSetCenter(dataSet.getName());
		// The cache belongs to the data set, not to a column list, so on a hit colNames, position
		// and pageSize are ignored and the stored table is returned as is.
		if(dsCenter.hasCachedDisplayNameValues()){
			JRLog.trace(6, "display name values has been cached, get values from cache.");
			return dsCenter.getCachedDisplayNameValues();
		}else{
			JRLog.trace(6, "display name values didn't be cached, get values from db.");
		}

		result = new Hashtable();
		JDataService jDataService = engine.getDataService();
		JQueryFactory jQueryFactory = jDataService.getQueryFactory();
		JRawDataQuery jRawDataQuery = null;
		Vector newColNames = new Vector(colNames.length);//存放要查的所有列
		for(int i = 0; i < colNames.length; i++)
		{
			newColNames.add(colNames[i]);
		}
		
		List columns = ResourceTool.classfyResourceNames(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(),
				false, newColNames);
		// The classifier returns grouped name lists; names in its FORMULA group are appended to
		// the working list only when not already present, after the caller's own columns.
		Vector temp = (Vector) columns.get(ResourceTool.FORMULA);
		for(int i = 0; i < temp.size(); i++){
			if(!newColNames.contains(temp.elementAt(i))){
				newColNames.add(temp.elementAt(i));
			}
		}
		// Snapshot of the engine's parameter buffer; only the constant-formula branch below passes
		// it on.
		Properties sHelper = copyParameters(engine);
		//判断是否要 查询
		boolean ifQuery = false;
		Vector vForm = new Vector(0);
		// Names that are global formulas go into vForm; any other name, or a global formula name
		// seen a second time, sets ifQuery. Example: [REGION, TOTAL] with only TOTAL global gives
		// vForm=[TOTAL] and ifQuery=true, so the full query branch runs.
		for(int i = 0; i < newColNames.size(); i++)
		{
			if( isGlobalFormula(dataSet, (String)newColNames.elementAt(i)) && !vForm.contains(newColNames.elementAt(i)) ){
				vForm.add(newColNames.elementAt(i));
			}else{
				ifQuery = true;
			}
		}
		// Each id stays -1 unless a branch builds the matching query.
		int cacheQueryId = -1;
		int groupQueryId = -1;
		int rawQueryId = -1;
		if(ifQuery)
		{ // Step.1 创建JRawDataQuery
			// The raw query comes from the engine's query builder for this data set; it maps the
			// caller's original colNames and asks for a single raw record.
			jRawDataQuery = engine.getQueryBuilder().buildRawQuery(jQueryFactory, engine.getCatalogKey(), dataSet.getName(), null, false);
			rawQueryId = jRawDataQuery.getRawDataId();
			jRawDataQuery.setMappingNames(colNames);
			jRawDataQuery.getOption().setMaxRecords(1);
			// Step.2 创建JGroupQuery
			JComponentFilterQuery jComponentFilterQuery = createComponentFilterQuery(engine, jQueryFactory, dataSet);
			// Chained by base id: the filter reads the raw query's output and the group query
			// reads the filter's output, and they are sent base first in the same order.
			jComponentFilterQuery.setBaseId(rawQueryId);
			cacheQueryId = jComponentFilterQuery.getQueryId();
			JGroupQuery jGroupQuery = genGroupQuery(engine, jQueryFactory, dataSet, 
					(String[])newColNames.toArray(new String[0]));
			// Step.3 设置baseid
			jGroupQuery.setBaseId(jComponentFilterQuery.getQueryId());
			groupQueryId = jGroupQuery.getQueryId();

			try {
				// Step.4.1 提交
				jDataService.sendQuery(jRawDataQuery);
				jDataService.sendQuery(jComponentFilterQuery);
				jDataService.sendQuery(jGroupQuery);
			}
			catch (JRStopEngineException e) {
				// An engine stop request surfaces as a schedule exception that carries no cause.
				throw new JRScheduleException();
			}
			// Step.4.2 取值
			fillValues(result, jDataService, groupQueryId, position, pageSize, colNames);   
			jDataService.closeQuery(groupQueryId);
			jDataService.closeQuery(cacheQueryId);
			jDataService.closeQuery(rawQueryId);
		}
		else if(vForm.size() > 0) {
			// Here every name is a global formula, so a dynamic query evaluates just those
			// formulas instead of the data set query, and values are read back for vForm only.
			// When vForm is also empty, no query runs and an empty table is cached.
			jRawDataQuery = genDynamicQueryOfConstantFormula(jQueryFactory, engine.getUniverse(), dataSet.getDataSourceName(), dataSet.getQueryName(), engine.getUserName(), new Date(), (String[])vForm.toArray(new String[0]), sHelper);
			rawQueryId = jRawDataQuery.getRawDataId();
			JComponentFilterQuery jComponentFilterQuery = createComponentFilterQuery(engine, jQueryFactory, dataSet);
			jComponentFilterQuery.setBaseId(rawQueryId);
			cacheQueryId = jComponentFilterQuery.getQueryId();
			JGroupQuery jGroupQuery = genGroupQuery(engine, jQueryFactory, dataSet, (String[])newColNames.toArray(new String[0]));
			jGroupQuery.setBaseId(cacheQueryId);
			groupQueryId = jGroupQuery.getQueryId();
			try {
				jDataService.sendQuery(jRawDataQuery);
				jDataService.sendQuery(jComponentFilterQuery);
				jDataService.sendQuery(jGroupQuery);
			}
			catch (JRStopEngineException e) {
			  throw new JRScheduleException();
			}
			fillValues(result, jDataService, groupQueryId, position, pageSize, (String[])vForm.toArray(new String[0]));
			jDataService.closeQuery(groupQueryId);
			jDataService.closeQuery(cacheQueryId);
			jDataService.closeQuery(rawQueryId);
		}
		// Cached even when empty, so a later call for other columns on the same data set gets this
		// same table.
		dsCenter.cacheDisplayNameValues(result);
		return result;
	}
	
	/**
	 * 执行此方法后result中有一组 entity <String: List>
	 * 其中 String: 大写的列名, List: 该列的值列表
	 * @param result
	 * @param jDataService
	 * @param groupQueryId
	 * @throws JRScheduleException
	 */
	private static void fillValues(Hashtable result, JDataService jDataService, int groupQueryId, int position, int pageSize, String[] colNames) throws JRScheduleException {
		JRecord jrecord = null;
		Group group = null;
		int		nRecords;
		int maxLine;
		try {
			group = jDataService.getResult(groupQueryId);
			// nRecords starts at -1, so the first fetched record gets index 0. Records before
			// position are skipped, and fetching stops at position + pageSize. Example: position
			// 10, pageSize 5 keeps records 10 through 14.
			maxLine = position + pageSize;
			nRecords = -1;
		}
		catch (Exception e) {
			// Any failure while getting the group result is rethrown as a schedule exception
			// wrapping the cause.
			throw new JRScheduleException(e);
		}
		while ((jrecord = group.fetchRecord()) != null) {
			nRecords++;
			if (nRecords < position) {
				continue;
			} else if (nRecords >= maxLine)
				break;
			//把各列的值放进向量中
			for (int i = 0; i < colNames.length; i++) {
				// Keys are upper-cased, but cells are read with the name as given. A key appears
				// only once a record inside the window is read, so an empty window adds nothing,
				// and list index k holds the page's k-th record.
				String tName = colNames[i].toUpperCase();
				DbValue v = jrecord.getCell(colNames[i]);
				Vector vv = (Vector)result.get(tName);
				if (vv == null) {
					vv = new Vector(0);
					result.put(tName, vv);
				}
				vv.add(v);
			}
		}
	}
	
	/**
	 * 遍历数据集中各列的 displayName，收集由其他对象改变的 displayName 所对应的对象名(大写)
	 * @param dataSet
	 * @return Vector, 不重复的对象名
	 */
	private static Vector collectChangeByNames(
			DataSet dataSet)
	{
		Vector result = new Vector(0);
		Vector fCol = dataSet.getResourceAttrs();
		// A null attribute vector gives an empty result; names are upper-cased before the
		// duplicate check, so case variants collapse.
		for (int j = 0; fCol != null && j < fCol.size(); j++) {
			JetRptColAttr colAttr = (JetRptColAttr)fCol.elementAt(j);
			if (colAttr.displayName.isChangeByOther()) {
				String t = colAttr.displayName.getChangeByObjectName().toUpperCase();
				if(!result.contains(t)){
					result.add(t);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the value list for one column from the data set's cached table, filling the cache
	 * first from every object name that changes some display name. The result is null when colName
	 * is not a key there, e.g. when no display name is changed by it or the page held no records.
	 */
	public static List getFormulaValueList(JRptSetEngine engine, DataSet dataSet, String colName, int position, int pageSize) throws DSException, JRScheduleException
	{
		if(JRLog.isTrace(6)){
			JRLog.trace(6, "GetValueTools.getFormulaValueList()..., colName: " + colName);
		}
		
		List rs = null;
		
		//从缓存中取displayName值
		DataSetCenter dsCenter = engine.getReportSetCenter().getDataSetCenter(dataSet.getName());
		if(!dsCenter.hasCachedDisplayNameValues()){
			JRLog.trace(6, "display name values don't be cached, get value from query.");
			Vector allVForm = collectChangeByNames(dataSet);
			// One page window (position, pageSize) applies to all collected names at once; the
			// array overload also caches the table it builds.
			Hashtable cache = getFormulaValueList(engine, dataSet, (String[])allVForm.toArray(new String[allVForm.size()]), position, pageSize);
			dsCenter.cacheDisplayNameValues(cache);
		}else{
			JRLog.trace(6, "display name values has been cached, get value from cache.");
		}

		// The lookup ignores case only because the stored keys and colName are both upper-cased.
		rs = (List) dsCenter.getCachedDisplayNameValues().get(colName.toUpperCase());
		if(JRLog.isTrace(6)){
			JRLog.trace(6, "End of GetValueTools.getFormulaValueList(), return: " + rs);
		}
		return rs;
	}
	
	/**
	 * 拷贝参数的 Properties
	 * 
	 * @param engine
	 * @return Properties
	 */
	private static Properties copyParameters(JRptSetEngine engine)
	{	
		// Copies every key of the engine's parameter buffer into a new Properties, so keys added
		// to the buffer later don't show up here; the values are the same objects.
		Properties rs = new Properties();
		Hashtable allParam = engine.getParamsBuffer();
		Enumeration en = allParam.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			rs.put(key, allParam.get(key));
		}
		return rs;
	}

	/**
	 * True only for a JetUFormula resource whose formula type code from ReportTools equals 100; a
	 * resource that is not a formula gives false.
	 */
	private static boolean isGlobalFormula(DataSet dataSet, String colName) throws JRScheduleException
	{
		boolean result = false;
		JetUResourceEntity resource = dataSet.getResourceByName(colName);
		if (resource instanceof JetUFormula) {
			if(ReportTools.getFormulaType(dataSet.getCurrentUniverse(), dataSet.getDataSourceName(), (JetUFormula)resource) == 100){
				result = true;
			}
		}
		return result;
	}

	/**
	 * 为常量公式构造动态查询对象
	 * @param jf The query factory.
	 * @param uUniverse The universe.
	 * @param datasrcName The datasource name.
	 * @param qname The query name.
	 * @param userName Current user name.
	 * @param endDate The modified date.
	 * @param fms The formula names.
	 * @param sHelper The parameters.
	 * @return JDynamicQuery
	 */
	private static JDynamicQuery genDynamicQueryOfConstantFormula(JQueryFactory jf, JetUUniverse uUniverse,
					String datasrcName, String qname, String userName, Date endDate, String[] fms, Properties sHelper) throws DSException, JRScheduleException
	{
		JRLog.trace(6, "JRptSetEngine.genDynamicQueryOfConstantFormula()...");
		// 首先创建DynamicQuery
		JDynamicQuery dq = jf.createDynammicQuery();
		JetUDatabase dbsrc = null;
		JetUResourceEntity res = null;

		Vector jrpFormu = new Vector(0);
		// The database is looked up for each name; names not found or not formulas are left out of
		// the data description but stay in the mapping names set from fms.
		for(int i = 0; i < fms.length; ++ i){
			dbsrc = uUniverse.getDatabase(datasrcName);
			res = dbsrc == null ? null : dbsrc.getResourceByName(fms[i]);
			if(res != null && res instanceof JetUFormula){
				jrpFormu.add(((JetUFormula)res).createJetRptFormula());
			}
		}
		dq.setDataDescription(DataDescription.create((JetRptFormula[])jrpFormu.toArray(new JetRptFormula[0])));
		// 设置查询选项
		dq.setOption(createRawDataQueryOption());
		dq.setMappingNames(fms);
		dq.setJavaFormula(loadJavaFormula(uUniverse, datasrcName));
		dq.setBatchRun(true);
		try {
			dq.setParameterValues(getParameterValues(uUniverse, datasrcName, qname, sHelper));
		}
		catch (InvalidParameterException e) {
			throw new JRScheduleException(e);
		}
		dq.setSpecialFields(createSpecialFields(userName, endDate));
		return dq;
	}

	/**
	 * 创建原始数据查询选项
	 * @return RawDataQueryOption, The query option.
	 */
	private static RawDataQueryOption createRawDataQueryOption() throws DSException
	{
		// Fixed settings: lazy run, single thread, no fast pass, records not suppressed, no engine
		// info, and -1 for max records, max pages and records per page.
		Vector rv = new Vector();
		RawDataQueryOption rdop = new RawDataQueryOption();
		rdop.setEngineInfo(null);
		rdop.setFastPass(false);
		rdop.setLazyRun(true);
		rdop.setMaxRecords(-1);
		rdop.setMaxPageNumber(-1);
		rdop.setRecordsPerPage(-1);
		rdop.setSingleThread(true);
		rdop.setNoRecord(false);
		return rdop;
	}
	
	/**
	 * 从 Universe 中加载数据源对应的 java 公式类
	 * @param uUniverse The universe.
	 * @param datasrcName The datasource name of the database.
	 * @return JavaFormula, The java helper class.
	 */
	private static JavaFormula loadJavaFormula(JetUUniverse uUniverse, String datasrcName) throws JRScheduleException
	{
		// Each of the eight checked failures from loading the datasource's Java formula class is
		// rethrown as a schedule exception with code 220009 and the datasource name as its single
		// argument.
		try {
			return uUniverse.loadJavaFormula(datasrcName);
		}
		catch (ReadFailureException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (FileNotFoundException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (GenerateFormulasCodeException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (ClassNotFoundException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (IOException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (InstantiationException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (IllegalAccessException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
		catch (LoadJavaFormulaException e) {
			throw new JRScheduleException(220009, new String[] { datasrcName }, e);
		}
	}
	
	/**
	 * 从参数中取出属于该数据源的参数值
	 * 可以过滤掉其他数据源的参数
	 * @param uu
	 * @param datasrc
	 * @param queryName
	 * @param sHelper
	 * @return ParameterValueList
	 * @throws DSException
	 * @throws InvalidParameterException
	 */
	private static ParameterValueList getParameterValues(JetUUniverse uu, String datasrc, String queryName, Properties sHelper) throws DSException, InvalidParameterException
	{
		ParameterValueList pvl = new ParameterValueList();
		String tName = null;
		ParamDesc pd = null;
		// Keeps only entries whose ParamDesc data source equals datasrc exactly, so the match is
		// case-sensitive; every value in sHelper must be a ParamDesc, or the cast fails.
		for(Enumeration en = sHelper.keys(); en.hasMoreElements();){
			tName = (String)en.nextElement();
			pd = (ParamDesc)sHelper.get(tName);
			if(pd.getDataSource().equals(datasrc)){
				pvl.addParameterValue(pd);
			}
		}
		return pvl;
	}
	
	/**
	 * 创建特殊字段
	 * @param userName Current user name.
	 * @param endDate Date The modified date
	 * @return SpecialFields
	 */
	private static SpecialFields createSpecialFields(String userName, Date endDate)
	{
		SpecialFields sp = new SpecialFields();
		sp.setUserName(new DbChar(userName));
		// Modified date and time both come from endDate, while print date and time come from the
		// moment this method runs.
		Date current = new Date();
		sp.setModifiedDate(new DbDate(new java.sql.Date(endDate.getTime())));
		sp.setModifiedTime(new DbTime(new Time(endDate.getTime())));
		sp.setPrintDate(new DbDate(new java.sql.Date(current.getTime())));
		sp.setPrintTime(new DbTime(new Time(current.getTime())));
		return sp;
	}
	
	/**
	 * Builds a filter query with the datasource's Java formula, prepared by the report set center,
	 * and with no parameter values; the caller links it by setting its base id.
	 */
	private static JComponentFilterQuery createComponentFilterQuery(JRptSetEngine engine, JQueryFactory jf, DataSet dataset) throws DSException, JRScheduleException
	{
		String datasrcName = dataset.getDataSourceName();
		JComponentFilterQuery jcfq = jf.createComponentFilterQuery();
		JavaFormula jf1 = loadJavaFormula(engine.getUniverse(), datasrcName);
		engine.getReportSetCenter().prepareJavaFormula(jf1);
		jcfq.setJavaFormula(jf1);
		jcfq.setParameterValues(null);
		return jcfq;
	}
	
	/**
	 * 为相应的列名建立JGroupQuery
	 * 
	 * @param engine jet report set engine
	 * @param jf JetQueryFactory
	 * @param dataset DataSet
	 * @param colName String[]
	 * @return JGroupQuery
	 */
	private static JGroupQuery genGroupQuery(JRptSetEngine engine, JQueryFactory jf, DataSet dataset, String[] colName)
	throws DSException, JRScheduleException
	{
		JRLog.trace(6, "GetValueTools.genGroupQuery()..., colName: " + colName);
		
		String datasrcName = dataset.getDataSourceName();
		String qname = dataset.getQueryName();
		GroupModel root = null;
		//Step.1 创建 GroupModel, Groupable,
		LeafGroupModel rootGroup = new LeafGroupModel(null, null, null, 0, -1, 0, -1, null, -1);
		rootGroup.setBreaker(new NormalGroupBreaker(rootGroup));
		LeafGroupList groupable = rootGroup.getList();
		root = rootGroup;
		DbColDesc[] colDescs = new DbColDesc[colName.length + 1];
		// Slot 0 is an extra INTEGER column with a null name, so requested column i sits at slot i
		// + 1; two names give a three-slot record model.
		colDescs[0] = new DbColDesc(null, Types.INTEGER, 0, 0, 2);//null 是int类型
		
		for(int i = 0; i < colName.length; ++ i){
			//取得列描述信息
			DbColDesc colDesc = engine.getUniverse().getResourceByName(datasrcName, qname, colName[i]).getColDesc();
			// The descriptor takes the requested name, so fillValues can fetch the cell with the
			// same string it was asked for.
			colDesc.colName = colName[i];
			
		    JRLog.trace(6, "1eeeeeeeeeeeee, colName: " + colDesc.getColName());
		    
			colDescs[i + 1] = colDesc;
		}
		RecordModelInfo recordModel = new RecordModelInfo(colDescs);
		recordModel.setGroupable(groupable);
		root.setRecordModelInfo(recordModel);
		JGroupQuery jgq = jf.createGroupQuery();
		jgq.setGroupModel(root);
		
		HashVector findAllRelativeColumns = new HashVector();
		FormulaQueue queue = new FormulaQueue();
		JetUUniverse universe = engine.getUniverse();
		JetUDatabase database = universe.getDatabase(datasrcName);
		// Gathers the global formulas the names use, directly or through references, then orders
		// them so referenced formulas come first; each is queued with group index 0 in that order.
		collectGlobalFormulas(database, findAllRelativeColumns, colName);
		sortFormulas(findAllRelativeColumns);
		for(int i=0; i<findAllRelativeColumns.size(); i++){
			queue.addGlobalHSumQueue((JetRptFormula)findAllRelativeColumns.get(findAllRelativeColumns.elementAt(i)), 0, 1);
			queue.addFmlToGroupIdx((JetRptFormula)findAllRelativeColumns.get(findAllRelativeColumns.elementAt(i)), 0);
		}
		jgq.setFormulaQueue(queue);
		
		GroupQueryOption option = new GroupQueryOption();
		option.setSingleThread(engine.isSingleThread());
		jgq.setOption(option);
		JavaFormula jf1 = loadJavaFormula(universe, datasrcName);
		engine.getReportSetCenter().prepareJavaFormula(jf1);
		// Scopes 0 and 1 each get a new global variable scope object, so values kept there are not
		// shared with other queries built here.
		jf1.setScope(0, new IGlobalVariableScopeImpl());
		jf1.setScope(1, new IGlobalVariableScopeImpl());
		jgq.setJavaFormula(jf1);
		return jgq;
	}
	
	// 按引用关系排序公式：被引用的公式排在前面
	private static void sortFormulas(HashVector allColNames){
		// Repeatedly takes one independent formula and appends it to result, then re-appends
		// result to allFormulas, leaving the vector in dependency order. Example: A references B
		// and B references nothing; the first pass takes B, the second takes A, giving B, A.
		HashVector allFormulas = allColNames;
		Vector thisTimeFormulaName;
		Vector result = new Vector();

		while(allFormulas.size() != 0){
			thisTimeFormulaName = takeIndependentFormula(allFormulas);
			for(int i=0; i<thisTimeFormulaName.size(); i++){
				result.addElement(thisTimeFormulaName.elementAt(i));
			}
			// When formulas remain but none is independent, as with a reference cycle among them,
			// the method ends here.
			if (thisTimeFormulaName.size() == 0 && allFormulas.size() != 0) {
				return ;
			}
		}

		int size = result.size();
		for(int i=0; i<size; i++){
			allFormulas.addElement(result.elementAt(i));
		}

	}
	
	/**
	 * Takes at most one formula per call, the first by index whose references are all gone, and
	 * removes it from allFormulas; an empty result means none qualified.
	 */
	private static Vector takeIndependentFormula(HashVector allFormulas){
		int size = allFormulas.size();
		Vector result = new Vector();
		for(int i=0; i<size; i++){
			if(isIndependent(i, allFormulas)){
				result.addElement(allFormulas.elementAt(i));
				break;
			}
		}
		int temSize = result.size();
		for(int i=0; i<temSize; i++){
			allFormulas.removeElement(result.elementAt(i));
		}
		return result;
	}
	
	/**
	 * Independent means none of the names this formula references is still present in allFormulas.
	 * References already taken out, or never collected because they are not global, don't count.
	 */
	private static boolean isIndependent(int i, HashVector allFormulas){
		Vector temp = ((JetRptFormula)allFormulas.get((String)allFormulas.elementAt(i))).getRefFormuFld();
		int sizet = temp.size();
		for(int j=0; j<sizet; j++){
			if(allFormulas.contains((String)temp.elementAt(j)))
				return false;
		}

		return true;
	}
	
	/**
	 * A formula already collected is skipped, so shared references and reference cycles among
	 * global formulas are walked only once.
	 */
	private static void collectGlobalFormulas(JetUDatabase database, HashVector allFormulas, String[] allFmlName)
	{
		for(int k=0; k<allFmlName.length; k++){
			JetUResourceEntity resource = database.getResourceByName(allFmlName[k]);
			if (!(resource instanceof JetUFormula))
				continue;
			// Only global formulas are collected; resources that are missing or are not formulas
			// are passed over.
			JetRptFormula formula = ((JetUFormula)resource).getRptFormula();
			if (!formula.isGlobal())
				continue;
			if (allFormulas.get(allFmlName[k]) != null)
				continue;

			allFormulas.put(allFmlName[k], formula);
			Vector refFormuFld = formula.getRefFormuFld();
			// Recurses on the referenced names; a reference that is not a global formula is
			// dropped there by the same checks.
			if (refFormuFld != null && refFormuFld.size() > 0) {
				String[] colName = (String[])refFormuFld.toArray(new String[0]);
				collectGlobalFormulas(database, allFormulas, colName);
			}
		}
		return;
	}

}
