/*
 * Abstract report data object that gathers the fields and formulas its child components use,
 * builds a query engine for its data source's query, and writes the engine's results back into its
 * own vector properties. prepareResources drives the flow: it clears the outputs, walks the child
 * tree to collect resource names, links and formula-to-section uses, checks field mappings, then
 * starts the engine, works out sort and group order and copies the column descriptions, parameter
 * links and back indexes out. The data source must be child 0, and sublinks and parameter links
 * are added with position 1, so the order of the child list matters. afterInit runs
 * prepareResources only when needPrepare has been set. The property index map and the property
 * group description are cached in static fields shared by every instance.
 */
package jet.report;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.connect.DbColDesc;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetColumnable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.datasource.LoadUserDataSourceException;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.log.JRLogger;
import jet.universe.JetUDBField;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.engine.UFileQueryEngine;
import jet.universe.engine.UPsqlQueryEngine;
import jet.universe.engine.UQueryEngine;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.InvalidEntityException;
import jet.universe.exception.MappingFldInvalidToQuery;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.util.DbValueComparer;
import jet.util.HashVector;
import jet.util.TreeIterater;

public abstract class JetRptQueryComponent extends JetRptDataContainer {
    //------------------------      output properties -----------------------------
    public JetBoolean suppressEmpty;//是否抑制空记录
    /**
     * Defaults to -1 and is marked so that other components' properties cannot change it (see
     * initFields).
     */
    public JetNumber recordsPerPage;//每页的记录数
    public JetNumber maxPageNumber;//最大的页数
	public JetString queryName;//视图名

	public JetString report;
	public JetString sqlStatement;//sql语句
	/**
	 * Read by collectSortAndGroupOrder for each query component it reaches; each entry pairs with
	 * the sortOrder entry at the same index, so sortOrder needs at least as many entries.
	 */
	public JetVector sortBy;//排序的字段
	public JetVector sortOrder;//排序的顺序（"ASCENDING","DESCENDING")
	/**
	 * The six fld* vectors are filled together by fillFields, one entry per engine column at the
	 * same index, with numbers stored as decimal strings.
	 */
	public JetVector fldColNames;//数据库取出的字段名
	public JetVector fldSqlTypes;//字段的类型
	public JetVector fldPrecisions;//数值型字段的有效数字长度
	public JetVector fldScales;//数值型字段小数点后的长度
	public JetVector fldNullables;
	public JetVector fldFlags;//字段格式的标志
	/**
	 * Filled from engine.getDbFldsBackIndex(), one decimal string per array element, in array
	 * order.
	 */
	public JetVector fieldsBackIndex;//后台的字段索引号，用来在查询后的resultset中取出该字段
	/**
	 * The six fml* vectors follow the same parallel layout as the fld* vectors, filled from the
	 * engine's formula column descriptions.
	 */
	public JetVector fmlColNames;//解析的公式字段名
	public JetVector fmlSqlTypes;//解析字段的类型
	public JetVector fmlPrecisions;//解析字段数值型的有效数字
	public JetVector fmlScales;//解析字段数值型小数点后的值
	public JetVector fmlNullables;
	public JetVector fmlFlags;//公式的格式标志

	/**
	 * Paired by index with f2sSecNames: each formula-to-section use adds one formula name here and
	 * the section's instance name there.
	 */
	public JetVector f2sFmlNames;
	public JetVector f2sSecNames;

	/**
	 * Counts the group panels whose field was moved into the server-side sort prefix; reset to 0
	 * on each collectSortAndGroupOrder run.
	 */
	public JetNumber sortBySvr;//多少字段在后台排序
	/**
	 * Receives "REPORT" once for each query component visited, then each group panel's field name,
	 * in traversal order.
	 */
	public JetVector groupOrder;//分组的顺序(字段名）
	//------------------------------------------------------------------------------


	protected JetRptDataSource dataSource;
	protected JetUUniverse universe;
	protected String strQueryName;
    protected String strSqlStmt;
    protected UQueryEngine engine;

    private JetRptSystemVariable systemVariable = new JetRptSystemVariable();
    /**
     * resetState replaces this and the other working collections below with new objects at the
     * start of every prepareResources call.
     */
    private Vector resourceNames;//用到的字段与公式名
    private Vector formulaNames;//公式名列表
    private Vector sectionLinks;//子数据对象的连接关系列表    
    private Vector paramLinks;//活动变量数据项列表
    private Vector sortNames;//排序字段
    private Vector sortOrders;//排序顺序列表
    private Vector groupNames;//分组名
    /**
     * A value is a single JetRptSection while one section uses the formula, and becomes a Vector
     * of sections once a second use is recorded.
     */
    private Hashtable formulaSections;//公式与section之间的关系列表
    /**
     * Replaced by the engine's own buffer once the engine is built; its keys become the parameter
     * links.
     */
    private Hashtable paramsBuff;//活动变量数据项列表
	private boolean fetchSupportInfo = false;
    private boolean needPrepare = false;//是否要重新取query的变更项

    private static JRLogger LOG = JRLogger.getLogger(JetRptQueryComponent.class.getName());

    /**
     * initProperties runs before initFields; together they create every property object, so the
     * public property fields are non-null once construction ends.
     */
    public JetRptQueryComponent() {
        super();
        initProperties();// 属性
        initFields();
    }

    /**
     * Sets the query name, then replaces any sublinks with those from both vectors.
     */
    public JetRptQueryComponent(String query, Vector properties,
            Vector parameters) {
        this();
        queryName.set(query);
        setSubLinks(properties, parameters);
    }

    /**
     * Every element of both vectors is cast to JetRptSubLink, so any other element type throws
     * ClassCastException; a null vector is skipped.
     */
    public void setSubLinks(Vector properties, Vector parameters) {
        // remove all SubLinks
        Vector vec = getChildren();
        for (int i = vec.size() - 1; i >= 0; i--) // 倒着遍历防止数组的越界
        {
            if (vec.elementAt(i) instanceof JetRptSubLink) {
                remove((JetObject) vec.elementAt(i));
            }
        }
        // add sublinks from properties
        if (properties != null) {// 添加属性建立连接关系
            for (int i = 0; i < properties.size(); i++) {
                // Added with position 1 so that position 0 stays free for the data source that
                // getDataSource looks for.
                add((JetRptSubLink) properties.elementAt(i), 1);
            }
        }
        // add sublinks from parameters
        if (parameters != null) {// 添加参数建立连接关系
            for (int i = 0; i < parameters.size(); i++) {
                add((JetRptSubLink) parameters.elementAt(i), 1);
            }
        }
    }

    /**
     * Removes the current data source first and adds the new one with position 0, where
     * getDataSource expects it.
     */
    public void setDataSource(JetRptDataSource source) {
        if (getDataSource() != null) {
            remove(getDataSource());
        }
        add(source, 0);
    }

    public void setSqlStatement(String stmt) {
        sqlStatement.set(stmt);
    }

    /**
     * Relies on a data source being present; getDataSource returns null when child 0 is not a
     * JetRptDataSource.
     */
    public boolean isBundled() {
        return getDataSource().isBundled();
    }

	/**
	 * Passed to the engine before it is initialized, so it must be set before prepareResources
	 * runs to have any effect.
	 */
	public void setFetchSupportInfo(boolean fetchSupportInfo) {
		this.fetchSupportInfo = fetchSupportInfo;
	}

    /**
     * The super call runs first, then resources are prepared at most once for each
     * setNeedPrepare(true), because the flag is cleared afterwards.
     */
    public void afterInit() {
    	super.afterInit();
		
        if (needPrepare) {
            prepareResources();
            needPrepare = false;// 处理完变更项重置
        }
    }

    /**
     * Fixed, untranslated prefix, unlike getPrefix, which returns the localized message for the
     * same key.
     */
    public String getInstancePrefix() {
        return "DataObject";
    }

    public String getPrefix() {
        return JResource.getMessage("DataObject");
    }

    public boolean getNeedPrepare() {
        return needPrepare;
    }

    public void setNeedPrepare(boolean flag) {
        needPrepare = flag;
    }

    /**
     * Order matters: names are collected before the engine is built; collectSortAndGroupOrder runs after
     * the engine exists because it asks engine.supportOrderBy(). Any Throwable is logged and ends
     * the preparation, leaving outputs as far as they were filled.
     */
    public boolean prepareResources() {
        boolean result = false;

        // Clears outputs and working collections before anything else, so even an early return or
        // exception leaves no values from an earlier run.
        resetState();

        try {
            // 1. 初始化：DataObject与universe，QueryName, resourceNames
            dataSource = getDataSource();
            universe = dataSource.getUniverse();
            strQueryName = dataSource.uQueryName.get();

            // 2. 收集工程中用到的数据变量包括字段，公式，...
            collectResourceNames();
            // No referenced field or formula means no engine is built and the method returns false
            // with cleared outputs.
            if (resourceNames.size() <= 0)
                return false;

            // 3. Check field mapping used in formula that is under the query,
            checkMappingFields();
            if (resourceNames.size() != 0) {

                // 4. Start Engine。
                initUQueryEngine();//创建UQueryEngine
                // Parameter links are rebuilt from the engine's parameter names before its
                // parameters are initialized and the SQL is generated.
                paramsBuff = engine.getParamsBuff();
                addParamLinks(paramsBuff.keys());

                engine.initParameters();
                engine.start();//生成sql

                // Must follow engine.start() and comes before setOrderBy, which receives the sort
                // names and orders collected here.
                collectSortAndGroupOrder();//收集排序字段、排序顺序与分组顺序

                if (sortNames!=null && sortNames.size()!=0) {
                	engine.setOrderBy(sortNames, sortOrders);//设置排序方式
                }

                // For other engine types strSqlStmt is not assigned here, so whatever the field
                // already holds is written to the SQLStatement property.
                if (engine instanceof UPsqlQueryEngine || //是否为psql等工程
                    engine instanceof UFileQueryEngine)
                    strSqlStmt = engine.getRawSqlStatement();//获得工程中的sql语句
                setSqlStatement(strSqlStmt);
                
                engine.checkDAG(null, formulaSections, groupNames, paramsBuff);

                // Flattens the engine's formula-to-section map into two parallel vectors; for
                // example {F1: [S1, S2], F2: S3} gives names F1, F1, F2 and sections S1, S2, S3,
                // with formula order following the Hashtable enumeration.
                if (formulaSections != null && formulaSections.size() != 0) {
                    Hashtable fml2SecMap = engine.getFormulaToSection();//每个公式
                    for (Enumeration enum1 = fml2SecMap.keys(); enum1
                            .hasMoreElements();) {
                        String fmlName = (String) enum1.nextElement();
                        Object obj = fml2SecMap.get(fmlName);
                        if (obj instanceof Vector) {//公式被多个section引用
                            for (Enumeration enum2 = ((Vector) obj).elements(); enum2
                                    .hasMoreElements();) {
                                f2sFmlNames.add(fmlName);
                                f2sSecNames
                                        .add(((JetRptSection) enum2
                                                .nextElement()).getInstName());
                            }
                        } else {//公式被一个section引用
                            f2sFmlNames.add(fmlName);
                            f2sSecNames.add(((JetRptSection) obj)
                                    .getInstName());
                        }
                    }
                }

                copyColumns(engine.getColumnMap(), fldColNames, fldSqlTypes,
                            fldPrecisions, fldScales, fldNullables, fldFlags);//取字段列表

                copyColumns(engine.getFmlsColDescs(), fmlColNames, fmlSqlTypes,
                            fmlPrecisions, fmlScales, fmlNullables, fmlFlags);//取公式列表

                addFieldsBackIndex(engine.getDbFldsBackIndex());
                // Set only after every step above finished without throwing.
                result = true;
           }

        } catch (Throwable ex) {
            if (LOG.isErrorEnabled())
                LOG.error("", ex);
        }
        return result;
    }

    //得到DataSource
    public JetRptDataSource getDataSource() {
        // Only child 0 is checked; a data source at any other position is not found.
        if (getChildren().size() >= 1
                && (getChildren().elementAt(0) instanceof JetRptDataSource)) {
            return (JetRptDataSource) (getChildren().elementAt(0));
        } else {
            return null;
        }
    }

    private void collectResourceNames() {// 遍历所有子对象，收集用到的资源名与连接
        // iterate children
        JetObject obj;
        // Each object the iterator yields is sorted into one of three kinds: parameter links,
        // property carriers, and sublinks between data objects.
        TreeIterater ti = new TreeIterater(this, false, false);
        while ((obj = (JetObject) ti.next()) != null) {
            if (obj instanceof JetRptParamLink) {// 数据对象的参数与参数变量的连接(SubObject)
                paramLinks.addElement((JetRptParamLink) obj);//活动变量参数
                continue;
            } 
            
            // A JetRptSubReturnValue, or any object that is not a sublink, is scanned for
            // referenced properties; other JetRptSubLink objects go into sectionLinks.
            if (obj instanceof JetRptSubReturnValue
                    || !(obj instanceof JetRptSubLink)) {// 属性连接
                Hashtable props = obj.getProperties();
                for (Enumeration propsEnum = props.keys(); propsEnum
                        .hasMoreElements();) {
                    JetProperty property = (JetProperty) props
                            .get(propsEnum.nextElement());
                    if (property.isChangeByOther()) {//查看是否与其它组件有"属主变更在本属性中"的关系
                        // A property fed by another object's property records that linked name,
                        // upper-cased, as a resource, with obj passed so formula uses can be tied
                        // to a section.
                        addResource(obj, strQueryName, ((String) property.getChangeByObject()).toUpperCase());//拿连到本属性的组件属性对象
                    } else if (property instanceof JetColumnable) {
                        if (property instanceof JetColumnName) {
                            // Column-name values are added as written, while vector entries below
                            // are upper-cased, and addResource's duplicate check compares strings
                            // exactly.
                            String fldName = property.toString();
                            if (fldName != null && fldName.length() != 0) {
                                addResource(obj, strQueryName, fldName);//加入资源中,数据库的某一个字段或公式
                            }
                        } else if (property instanceof JetVector) {
                            Vector v = ((JetVector) property).get();
                            for (int i = 0; i < v.size(); i++) {//比如柱状图中右面用那些数据
                                String fldName = v.elementAt(i).toString()
                                        .toUpperCase();
                                if (fldName != null && fldName.length() != 0) {
                                    // Only the "Value" vector passes obj, so only its entries can
                                    // record formula-to-section uses; other vectors add the name
                                    // alone.
                                    if (property.getName().equals("Value")) {
                                        addResource(obj, strQueryName, fldName);
                                    } else {
                                        addResource(null, strQueryName, fldName);
                                    }
                                }
                            }
                        }
                    }
                } // propsEnum
            } else
                sectionLinks.addElement((JetRptSubLink) obj);// 子数据对象的连接关系
        }

    }

    /**
     * Each name is added once; when obj is a JRObjectTemplate and the name resolves to a formula,
     * the nearest enclosing section is also recorded for that formula.
     */
    private final void addResource(JetObject obj, String queryName,
            String fldName) {
        if (!resourceNames.contains(fldName))
            resourceNames.addElement(fldName);

        if (obj != null && obj instanceof JRObjectTemplate) {//若参数obj属于继承与JRObjectTemplate的类
			//校验资源	
			String sourceName = dataSource.sourceName.get();
            JetUResourceEntity resrc = universe.getResourceByName(sourceName,
                    queryName, fldName);
			if(resrc instanceof JetUFormula){				
				JRObjectTemplate checkedObj = (JRObjectTemplate)obj;
     			JetRptSection section = null;
				// Climbs the parent chain until it reaches a JetRptSection, so a template passed
				// here must sit somewhere below a section.
				while (!(obj instanceof JetRptSection))
						obj = (JetObject) obj.getParent();//一直循环到找JetRptSection

				section = (JetRptSection) obj;	
				if (section != null) {						
					addToFormulaSections(fldName, section);//对于公式来讲
				}	
			}

        }
    }
	
	/**
	 * Returns true only for a name that resolves to a formula whose formulainfo marks it as a
	 * system variable or a next/previous formula; any other resource gives false.
	 */
	private boolean isSysOrNextPrevFormula(String fldName){//系统变量NextPrev变量		
		String sourceName = dataSource.sourceName.get();
		JetUResourceEntity resrc = universe.getResourceByName(sourceName,
				strQueryName, fldName);
		if( resrc instanceof JetUFormula){
			if(((JetUFormula)resrc).formulainfo.isSysVar() || ((JetUFormula)resrc).formulainfo.isNextPrev())
				return true;		
		}
		return false;	
	}

    /**
     * Example: recording F for S1 stores S1; recording F for S2 then replaces it with the Vector
     * [S1, S2]. Recording the same section twice adds it twice.
     */
    private final void addToFormulaSections(String formulaName,
            JetRptSection section) {
        
        Object objSections = formulaSections.get(formulaName);//存的是公式名与section列表
        if (objSections == null) {//以前没有这个公式可供某section使用
            formulaSections.put(formulaName, section);
        } else {//以前已经有这个公式可对某些section使用了
        	Vector sectionsV = null;
            if (!(objSections instanceof Vector)) {
				sectionsV = new Vector();
                formulaSections.put(formulaName, sectionsV);
				sectionsV.addElement(objSections);//以前的section
            }else
				sectionsV = (Vector)objSections;
			sectionsV.addElement(section);            
        }
    }

    // check if fields in mapping situated in query
    private void checkMappingFields() throws CannotFindQuery,
            InvalidEntityException, MappingFldInvalidToQuery {
        String source = dataSource.sourceName.get();
        if (strQueryName == null || strQueryName.equals("")) {
            throw new CannotFindQuery("");
        }
        universe.checkIfMappingFldsValidToQuery(source, strQueryName,
                resourceNames);
    }

    protected void initUQueryEngine() throws CannotFindEntity,
            CannotFindFrmlRefFld, FormulaHasGrammarError,
            CannotUseGlobalVarInFrmlWhere, FormulaRingException,
            ParseFormulaFailedException, QueryWhereFormulaGrammarError,
            FldNotFoundInQuery, CannotFindQuery, SubLinkError,
            LoadUserDataSourceException {

        // Resolve-report mode and the fetch-support flag are set before initialize(), so they
        // apply during initialization.
        String source = dataSource.sourceName.get();        
        engine = UQueryEngine.createEngine(universe, source, strQueryName,
                resourceNames, formulaNames, null, sectionLinks, 
                false);
        engine.setResolveRpt(true);
		engine.setFetchSupportInfo(fetchSupportInfo);		
        engine.initialize();
    }
    
    /**
     * 收集排序字段、排序顺序与分组顺序
     */
    private void collectSortAndGroupOrder() {
        String source = dataSource.sourceName.get();
        
        // Once a group panel cannot be sorted on the server, later panels are not tried, so
        // server-sorted groups always form a leading prefix; x is the last index of that prefix.
        boolean serverSortStopped = false;
        int x = -1;
        sortBySvr.set(0);       
        JetObject object;
        // Example, if reached in this order: a query component with sortBy [B] and ASCENDING gives
        // sortNames [B]; then a group panel on database field A in ascending order gives [A, B],
        // [ASC, ASC] and sortBySvr 1; then a panel on a formula C stops server sorting, and
        // groupNames ends as [REPORT, A, C].
        TreeIterater enumObject = new TreeIterater(this, false);//相当于遍历所有子树
        while ((object = (JetObject) enumObject.next()) != null) {
            if (object instanceof JetRptQueryComponent) {
                Vector sortByV = ((JetRptQueryComponent)object).sortBy.get();//所有排序结果的数据对象
                Vector sortOrderV = ((JetRptQueryComponent)object).sortOrder.get();
                for (int i = 0; i < sortByV.size(); i++) {
                    String fldName = ((String)sortByV.elementAt(i)).toUpperCase();
                    String sortO = (String)sortOrderV.elementAt(i);
                    
                    JetUResourceEntity resrc = universe.getResourceByName(source,
                            strQueryName, fldName);
                    if (resrc!=null &&
                            resrc instanceof JetUDBField && engine.supportOrderBy()) {
                    }
					// Every sortBy entry is appended whatever its resource type, and any order
					// text other than "ASCENDING" becomes "DESC".
					sortNames.add(fldName);
					if (sortO.equals("ASCENDING"))
						sortOrders.addElement("ASC");
					else sortOrders.addElement("DESC");                        
                }

                groupNames.addElement("REPORT");
                
            } else if (object instanceof JetRptGroupPanel) {
                JetRptGroupPanel gp = (JetRptGroupPanel)object;
                String name = gp.groupBy.get();//字段名
                String order = gp.groupOrder.get();
                if (!serverSortStopped) {
                    JetUResourceEntity resrc = universe.getResourceByName(source, strQueryName, name);
                    if (resrc!=null &&
                            resrc instanceof JetUDBField && engine.supportOrderBy()//是否可用于排序
                            && gp.specFunc.get()==-1
                            && (gp.specNames.get()==null||gp.specNames.get().size()==0)
                            && !order.equals("ORIGINAL")) {
						// A group field that sortBy already listed is moved into the group prefix,
						// so it appears only once in the ORDER BY list.
						int index = sortNames.indexOf(name);
						if(index!=-1){//数据库字段名
							sortNames.removeElementAt(index);
							sortOrders.removeElementAt(index);
						}

                        x++;
                        sortNames.insertElementAt(name, x);
                        if (order.equals("ASCENDING"))
                            sortOrders.insertElementAt("ASC", x);
                        else if (order.equals("DESCENDING"))
                            sortOrders.insertElementAt("DESC", x);
						
						int val = sortBySvr.get();
						sortBySvr.set(val + 1);
                    } else {
                        serverSortStopped = true;
                    }
                }
                // Every group panel's field is added to the group order, whether or not it was
                // sorted on the server.
                groupNames.addElement(name);
            } else if (object instanceof JetRptSection) {// 忽略section下的子树
                // Objects inside a section are not visited, so group panels or query components
                // under a section add nothing.
                enumObject.skipBranch();
            }
        }
        groupOrder.set(groupNames);
    }

    /**
     * The parameters have the same names as the fld* fields, so this helper fills either the fld*
     * set or the fml* set, depending on the arguments.
     */
    private void copyColumns(Vector columnMap, JetVector fldColNames,
            JetVector fldSqlTypes, JetVector fldPrecisions, JetVector fldScales,
            JetVector fldNullables, JetVector fldFlags) {
        clearFields(fldColNames, fldSqlTypes, fldPrecisions, fldScales,
                fldNullables, fldFlags);
        fillFields(columnMap, fldColNames, fldSqlTypes, fldPrecisions,
                   fldScales, fldNullables, fldFlags);
    }

    private void clearFields(JetVector fldColNames, JetVector fldSqlTypes, JetVector fldPrecisions, JetVector fldScales, JetVector fldNullables, JetVector fldFlags) {
        // The names vector stands guard for all six; when it is null or empty, the others are left
        // as they are and not cleared.
        if (fldColNames == null || fldColNames.get().size() == 0) {
			return;
        }
		fldColNames.clear();
		fldSqlTypes.clear();
		fldPrecisions.clear();
		fldScales.clear();
		fldNullables.clear();
		fldFlags.clear();
    }

    /**
     * Each element must be a DbColDesc; for example a column with precision 10 and scale 2 adds
     * "10" and "2" at the same index in the precision and scale vectors.
     */
    private void fillFields(Vector columnMap, JetVector fldColNames,
            JetVector fldSqlTypes, JetVector fldPrecisions, JetVector fldScales,
            JetVector fldNullables, JetVector fldFlags) {
        DbColDesc col = null;
        for (int i = 0; i < columnMap.size(); i++) {
            col = (DbColDesc) columnMap.elementAt(i);
            fldColNames.add(col.getColName());
            fldSqlTypes.add(Integer.toString(col.getSqlType()));
            fldPrecisions.add(Integer.toString(col.getPrecision()));
            fldScales.add(Integer.toString(col.getScale()));
            fldNullables.add(Integer.toString(col.getNullable()));
            fldFlags.add(Integer.toString(col.getFlag()));
        }
    }

    /**
     * Appends without clearing and relies on resetState having emptied fieldsBackIndex at the
     * start of the run.
     */
    private void addFieldsBackIndex(int[] indexArr) {
        for (int i = 0; i < indexArr.length; i++) {
            fieldsBackIndex.add(Integer.toString(indexArr[i]));
        }//for
    }//end addFieldsBackIndex

//////////////////////////////////////////////////////////////////////////

    private void resetState() {
        sqlStatement.set("");
        fldColNames.clear();
        fldSqlTypes.clear();
        fldPrecisions.clear();
        fldScales.clear();
        fldNullables.clear();
        fldFlags.clear();
        fieldsBackIndex.clear();
        fmlColNames.clear();
        fmlSqlTypes.clear();
        fmlPrecisions.clear();
        fmlScales.clear();
        fmlNullables.clear();
        fmlFlags.clear();
        f2sFmlNames.clear();
        f2sSecNames.clear();

        resourceNames = new Vector(10);
        formulaNames = new Vector(3);
        paramLinks = new Vector(3);
        sectionLinks = new Vector(3);
        sortNames = new Vector(3);
        sortOrders = new Vector(3);
        groupNames = new Vector(3);
        formulaSections = new Hashtable(10); //store formula name and reference section
        paramsBuff = new Hashtable(3);
    }

    /**
     * Existing parameter links are removed first, so a repeated prepare does not duplicate them.
     * Each parameter name then links to a variable of the same name using the first operator in
     * DbValueComparer.strOper.
     */
    private void addParamLinks(Enumeration enum1) {
        // remove all ParamLinks
        Vector vec = getChildren();
        for (int i = vec.size() - 1; i >= 0; i--) {//移去以前变量连接对象
            if (vec.elementAt(i) instanceof JetRptParamLink) {
                remove((JetRptParamLink) vec.elementAt(i));
            }
        }

        // add param links for each parameter name
        while (enum1.hasMoreElements()) {
            String paramName = (String)enum1.nextElement();
            // add new links
            add(new JetRptParamLink(paramName, DbValueComparer.strOper[0], paramName), 1);
        }
    }

    /**
     * The property names given here must match the keys used in getIndecialMap and
     * getPropGrpsDesc.
     */
    private void initProperties() {
        sortBy = new JetColumnVector(this, "SortBy");
        sortOrder = new JetVector(this, "SortOrder");
        fldColNames = new JetVector(this, "FldColNames");
        fldSqlTypes = new JetVector(this, "FldSqlTypes");
        fldPrecisions = new JetVector(this, "FldPrecisions");
        fldScales = new JetVector(this, "FldScales");
        fldNullables = new JetVector(this, "FldNullables");
        fldFlags = new JetVector(this, "FldFlags");
        fieldsBackIndex = new JetVector(this, "FieldsBackIndex");
        fmlColNames = new JetVector(this, "FmlColNames");
        fmlSqlTypes = new JetVector(this, "FmlSqlTypes");
        fmlPrecisions = new JetVector(this, "FmlPrecisions");
        fmlScales = new JetVector(this, "FmlScales");
        fmlNullables = new JetVector(this, "FmlNullables");
        fmlFlags = new JetVector(this, "FmlFlags");

        f2sFmlNames = new JetVector(this, "F2SFmlNames");
        f2sSecNames = new JetVector(this, "F2SSecNames");
        sortBySvr = new JetNumber(this, "SortBySvr");
        groupOrder = new JetVector(this, "GroupOrder");

        anchor.set(true);
    }

    /**
     * Defaults: empty records are suppressed, both paging limits start at -1, and the size is 600
     * by 80 before convertSize is applied.
     */
    private void initFields() {
        // output properties
		suppressEmpty = new JetBoolean(this, "SuppressEmpty", true);
        recordsPerPage = new JetNumber(this, "RecordsPerPage", -1);
        maxPageNumber = new JetNumber(this, "MaxPageNumber", -1);
        queryName = new JetString(this, "QueryName");
        report = new JetString(this, "Report");
        sqlStatement = new JetString(this, "SQLStatement");

        width.setUnitValue(convertSize(600));
        height.setUnitValue(convertSize(80));
        suppressed.setTransient(false);
        recordsPerPage.setCanChangeByOthers(false);
        maxPageNumber.setCanChangeByOthers(false);
    }

    /**
     * Static, so one map is shared by every instance and is built on the first call.
     */
    private static HashMap indecialMapCache = null;
    
    /**
     * Copies the inherited map and appends 25 entries whose indexes continue after it; for
     * example, with 40 inherited entries RecordsPerPage gets 40 and FmlScales gets 64.
     */
    public HashMap getIndecialMap() {
        if(indecialMapCache==null){
    		synchronized(getClass()){
    			if(indecialMapCache==null){
    				HashMap dup = new HashMap();
    				HashMap map = super.getIndecialMap();
    				dup.putAll(map);
    				
    				// The order of the puts fixes each index, so inserting or moving an entry
    				// shifts every index that follows it.
    				int idx = map.size();//JetRptQueryComponent里的属性
    		        dup.put("RecordsPerPage", new Integer(idx++));
    		        dup.put("FmlNullables", new Integer(idx++));
    		        dup.put("FmlFlags", new Integer(idx++));
    		        dup.put("FmlSqlTypes", new Integer(idx++));
    		        dup.put("FldColNames", new Integer(idx++));
    		        dup.put("SQLStatement", new Integer(idx++));
    		        dup.put("FmlPrecisions", new Integer(idx++));
    		        dup.put("SortBy", new Integer(idx++));
    		        dup.put("F2SSecNames", new Integer(idx++));
    		        dup.put("FldScales", new Integer(idx++));
    		        dup.put("FldNullables", new Integer(idx++));
    		        dup.put("FieldsBackIndex", new Integer(idx++));
    		        dup.put("FldFlags", new Integer(idx++));
    		        dup.put("Report", new Integer(idx++));
    		        dup.put("MaxPageNumber", new Integer(idx++));
    		        dup.put("FmlColNames", new Integer(idx++));
    		        dup.put("SortBySvr", new Integer(idx++));
    		        dup.put("QueryName", new Integer(idx++));
    		        dup.put("GroupOrder", new Integer(idx++));
    		        dup.put("FldSqlTypes", new Integer(idx++));
    		        dup.put("SortOrder", new Integer(idx++));
    		        dup.put("FldPrecisions", new Integer(idx++));
    		        dup.put("F2SFmlNames", new Integer(idx++));
    		        dup.put("SuppressEmpty", new Integer(idx++));
    		        dup.put("FmlScales", new Integer(idx++));
    		        indecialMapCache = dup;
    			}
    		}//end synchronized
        }
        return indecialMapCache;
    }
    
    /**
     * Static and built on the first editable call, then returned to later callers unchanged.
     */
    private static HashVector propGrpsDescCache=null;

    public HashVector getPropGrpsDesc() {
        // Non-editable objects get null and never build the cache.
        if(bEditable){
    		if(propGrpsDescCache!=null)return propGrpsDescCache;
    	
    		propGrpsDescCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
    		if(propGrpsDescCache==null)propGrpsDescCache = new HashVector();
    		
    		String strDataBuffer = "DataBuffer";
    		List lstDatabuffer = new Vector();
    		lstDatabuffer.add("RecordsPerPage");
    		lstDatabuffer.add("MaxPageNumber");
    		// Adds a DataBuffer group holding the two paging properties at position 0 of the
    		// copied description.
    		propGrpsDescCache.putAt(strDataBuffer, lstDatabuffer, 0);
    		
    		((List) propGrpsDescCache.get("Others")).add("SuppressEmpty");
    		
    		return propGrpsDescCache;
    	}
    	
    	return null;
    }
    
}
