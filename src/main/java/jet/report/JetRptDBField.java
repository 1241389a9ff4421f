/*
 * Models a report field bound to a data column. The constructor creates its named properties, and
 * afterInit fills in its data source and qualified name. Several methods look the column up in a
 * universe to say whether it is a summary, a formula or neither, and to read a summary's function,
 * fldName or groupbyFld. Most lookups first use the data set that ReportTools finds for this
 * field, and fall back to the DataSource property when that is not a JetRptDataSet. checkIsSummary
 * caches its answer in summaryCache, and the saved flag is copied by hand on duplication.
 */
package jet.report;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.controls.JetColumnName;
import jet.controls.JetContainable;
import jet.controls.JetMultiValue;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetReference;
import jet.controls.JetString;
import jet.formula.JetRptFormula;
import jet.naming.PropertyNameConstant;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUFormula;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.HashVector;

public class JetRptDBField extends JetRptField {
	
	public JetColumnName columnName;
	public JetBoolean suppressedIfNull;
	public JetString displayNull; // 对应DisplayNull属性。表示当SuppressedIfNull为True时，DBfield的显示内容。
	public JetRptDataSourceProperty dataSource; //for dataSource entities
	public JetString valueDelimiter;
	public JetString attLabel;
	public JetString qualifyName;
	public JetBoolean isModifyWidth;
	public JetReference title;
	public JetReference bind;
	public JetReference next;
	public JetReference prev;
	public JetBoolean cacheValue;
	public JetBLColumnName blColumnName;
	public JetString runtimeColumnName; //资源树中的字段名
	public JetMultiValue filterOptions;
	public JetBoolean forTable;
	public JetBoolean drillToDetail;
	public JetString dataMappingFile;
	private JetString detailFields;

	/**
	 * Cached result of checkIsSummary: null means not yet computed. Once set, every later call
	 * returns it without looking anything up again.
	 */
	Boolean summaryCache = null;
	// 是否在canvas中被编辑过
	boolean saved=true;
	
	/**
	 * The flag is read back through canSaved, and dup and deepDupWithoutCopyProperties carry it
	 * over to the copy.
	 */
	public void setSaved(boolean v)
	{
		this.saved=v;
	}
	public boolean canSaved()
	{
		return this.saved;
	}
	
	//得到复制该DBField之后的结果
	@Override
	public JetRptDBField dup() {
		JetRptDBField temp = (JetRptDBField)super.dup();
		
		//该标记不会被自动复制，所以要特殊处理一下
		temp.setSaved(this.canSaved());
		return temp;
	}
	@Override
	public JetRptDBField deepDupWithoutCopyProperties(Hashtable ht, Hashtable designProperTable, boolean dup, boolean isSaved)
	{
		JetRptDBField temp=(JetRptDBField)super.deepDupWithoutCopyProperties(ht, ht, dup, isSaved);
		
		//该标记不会被自动复制，所以要特殊处理一下
		temp.setSaved(this.canSaved());
		return temp;		
	}
	/**
	 * 根据当前设计情况，来判断tocAnchor属性取value.
	 */

	public JetBoolean getTocAnchorProperty() {
		// When the anchor has no value, its default is worked out on first read: false when
		// getFunction finds no summary function, true otherwise. After that the stored value is
		// returned unchanged.
		if (anchor.isNull()) {
			if (getFunction() == null) {
				anchor.set(false);
			} else
				anchor.set(true);
		}
		return anchor;
	}
	
	/**
	 * 检查字段是否是汇总逻辑字段或汇总数据项
	 */
	
	public boolean checkIsSummary() {
		// Computed once. If the enclosing data container uses no data set, the answer is false.
		// Otherwise the name looked up is ColumnName when BLColumnName is blank, or else the
		// mapped name of the business-logic element it refers to. The answer is true when the data
		// set resolves that name to a JetUSummary.
		if (summaryCache == null) {
			DataContainerLogic l = ObjectLogicFactory.getDataContainerLogic();
			JetRptDataSet set = (JetRptDataSet)l.getUsedDataSet(l.getDataContainer(this, true));
			
			if (set == null) {
				summaryCache = Boolean.FALSE;
				return false;
			}
			
			String blName = blColumnName.get();
			String fldName = null;	// fld name in universe.
			
			// A blank business-logic name such as "  " counts as absent, so the plain column name
			// is used.
			if (blName == null || blName.trim().length() == 0) {
				fldName = this.columnName.get();
			} else {
				BLNode node = ObjectLogicFactory.getDataSetLogic().getRefDataElement(set, blName);
				// A business-logic name that the data set cannot resolve is cached as not a
				// summary.
				if (node == null) {
					summaryCache = Boolean.FALSE;
					return false;
				}
				
				// For a node that is not a DataElementInfo, fldName stays null and the resource
				// lookup below is made with null.
				if (node instanceof DataElementInfo) {
					DataElementInfo dataElementInfo = (DataElementInfo)node;
					
					// 5: summary data element
					if (dataElementInfo.getElementType() == 5) {
						summaryCache = Boolean.TRUE;
						return true;
					}
					
					fldName = dataElementInfo.getRefMappingName();
				}
			}
			
			// Any entity other than JetUSummary, including none at all, is cached as false.
			JetUResourceEntity entity = set.getResourceByName(fldName);
			if (entity instanceof JetUSummary) {
				summaryCache = Boolean.TRUE;
				return true;
			} else {
				summaryCache = Boolean.FALSE;
				return false;
			}
		} else {
			return summaryCache.booleanValue();
		}
	}	
	
	/**
	 * Returns the group-by list of the formula that the data source defines under this column's
	 * name. It returns null when there is no data source or no such formula.
	 */
	public java.util.Vector getGroupByVector() {
		JetRptDataSource ds = dataSource.get();
		if (ds != null) {
			JetRptFormula fml = ds.getFormula(columnName.get());
			if (fml != null)
				return fml.getGroupByVector();
		}			
		return null;
	}
	
	public String getInstancePrefix() {		
		return getDspFldName();
	}
	
	/**
	 * Falls back to the literal "DBField" when the column has no display name, so the instance
	 * prefix is never null or empty.
	 */
	protected String getDspFldName() {
		String dspFldName = null;
		dspFldName = columnName.getDispName();
		if (dspFldName == null || dspFldName.length() == 0)
			dspFldName = "DBField";
		return dspFldName;
	}
	
	public String getPrefix() {
		return JResource.getMessage("DBField");
	}	
	
	protected boolean addToDatasource() {
		return true;
	}
	
	/*
	 * get the section to which this field belongs
	 */
	public JetRptSection getTheParentSection() {
		// Walks up the parents until it reaches a JetRptSection. Reaching the top without one
		// throws an Error instead of returning null.
		JetContainable an = this.getParent();
		while (an != null && !(an instanceof JetRptSection))
			an = ((JetObject) an).getParent();
		if (an == null)
			throw new Error("Error parent! the object is " + this);
		return (JetRptSection) an;
	}		
	
	public JetRptDBField()
	{
		initDefaultProperties();
		initColumnProperties();
		setObjectType(258);
	}
		
	/**
	 * Takes the universe, data source name and query name from the JetRptDataSet if there is one,
	 * otherwise from the DataSource property. Any of the three being null gives false. A
	 * JetUSummary gives false, a JetUFormula gives its own canSummary answer, any other entity
	 * gives true, and a name the universe does not know gives false.
	 */
	public boolean canSummary() {
		
		String fldName = columnName.get();
		String dsName = null;
		String qryName = null;	
		DataSet ds =ReportTools.getDataSet(this);
		JetUUniverse universe = null;	
		if (ds != null && ds instanceof JetRptDataSet){		
			dsName = ((JetRptDataSet)ds).getDataSourceName();
			qryName = ((JetRptDataSet)ds).getQueryName();
			universe = ds.getCurrentUniverse();			
		}
		else {		
			JetRptDataSource db = this.dataSource.get();
			universe = db.getUniverse();
			dsName = db.sourceName.get();
			qryName = db.uQueryName.get();
		}
		
		if (universe == null || dsName == null || qryName == null) {
			return false;
		} else {
			// This three-part lookup includes the query name, unlike the getMaterialByName lookups
			// further down.
			JetUResourceEntity entity = universe.getResourceByName(dsName, qryName, fldName);
			if (entity != null) {
				if (entity instanceof JetUSummary) {
					return false;
				} else if (entity instanceof JetUFormula) {
					if (((JetUFormula) entity).canSummary()) {
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
	}  

	/**
	 * Resolves the names the same way as canSummary, and returns true only when the column maps to
	 * a JetUSummary.
	 */
	public boolean beSummary() {
		
		String fldName = columnName.get();
		String dsName = null;
		String qryName = null;	
		DataSet ds =ReportTools.getDataSet(this);
		JetUUniverse universe = null;	
		if (ds != null && ds instanceof JetRptDataSet){		
			dsName = ((JetRptDataSet)ds).getDataSourceName();
			qryName = ((JetRptDataSet)ds).getQueryName();
			universe = ds.getCurrentUniverse();			
		}
		else {		
			JetRptDataSource db = this.dataSource.get();
			universe = db.getUniverse();
			dsName = db.sourceName.get();
			qryName = db.uQueryName.get();
		}
		
		if (universe == null || dsName == null || qryName == null) {
			return false;
		} else {
			JetUResourceEntity entity = universe.getResourceByName(dsName, qryName, fldName);
			if (entity != null) {
				if (entity instanceof JetUSummary) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Resolves the names the same way as canSummary, and returns true only when the column maps to
	 * a JetUFormula.
	 */
	public boolean beFormula() {
		
		String fldName = columnName.get();
		String dsName = null;
		String qryName = null;	
		DataSet ds =ReportTools.getDataSet(this);
		JetUUniverse universe = null;	
		if (ds != null && ds instanceof JetRptDataSet){		
			dsName = ((JetRptDataSet)ds).getDataSourceName();
			qryName = ((JetRptDataSet)ds).getQueryName();
			universe = ds.getCurrentUniverse();			
		}
		else {		
			JetRptDataSource db = this.dataSource.get();
			universe = db.getUniverse();
			dsName = db.sourceName.get();
			qryName = db.uQueryName.get();
		}
		
		if (universe == null || dsName == null || qryName == null) {
			return false;
		} else {
			JetUResourceEntity entity = universe.getResourceByName(dsName, qryName, fldName);
			if (entity != null) {
				if (entity instanceof JetUFormula) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
		
	/**
	 * Looks the column up by data source name alone through getMaterialByName, with no query name.
	 * It returns the summary's function, or null for any entity that is not a summary.
	 */
	public String getFunction() {
		
		String fldName = columnName.get();
		String dsName = null;
		DataSet ds =ReportTools.getDataSet(this);
		JetUUniverse universe = null;	
		if (ds != null && ds instanceof JetRptDataSet){		
			dsName = ((JetRptDataSet)ds).getDataSourceName();
			universe = ds.getCurrentUniverse();			
		}
		else {		
			JetRptDataSource db = this.dataSource.get();
			// With no DataSource set, this returns null, and getTocAnchorProperty then defaults
			// the anchor to false.
			if(db==null)
			{
				return null;
			}
			universe = db.getUniverse();
			dsName = db.sourceName.get();
		}
		
		if (universe == null || dsName == null ) {
			return null;
		} else {
			JetUResourceEntity entity = universe.getMaterialByName(dsName, fldName);
			if (entity != null && entity instanceof JetUSummary) {
				return ((JetUSummary)entity).function.get();				
			} else {
				return null;
			}
		}
	}

	/**
	 * Same resolution and lookup as getFunction, but returns the summary's fldName value, or null.
	 */
	public String getSumFldName() {
		
		String fldName = columnName.get();
		String dsName = null;
		DataSet ds =ReportTools.getDataSet(this);
		JetUUniverse universe = null;	
		if (ds != null && ds instanceof JetRptDataSet){		
			dsName = ((JetRptDataSet)ds).getDataSourceName();
			universe = ds.getCurrentUniverse();			
		}
		else {		
			JetRptDataSource db = this.dataSource.get();
			universe = db.getUniverse();
			dsName = db.sourceName.get();
		}
		
		if (universe == null || dsName == null ) {
			return null;
		} else {
			JetUResourceEntity entity = universe.getMaterialByName(dsName, fldName);
			if (entity != null && entity instanceof JetUSummary) {
				return ((JetUSummary)entity).fldName.get();				
			} else {
				return null;
			}
		}
	}	
	
	/**
	 * Same resolution and lookup as getFunction, but returns the summary's groupbyFld value, or
	 * null.
	 */
	public String getGroupByFld() {
		
		String fldName = columnName.get();
		String dsName = null;
		DataSet ds =ReportTools.getDataSet(this);
		JetUUniverse universe = null;	
		if (ds != null && ds instanceof JetRptDataSet){		
			dsName = ((JetRptDataSet)ds).getDataSourceName();
			universe = ds.getCurrentUniverse();			
		}
		else {		
			JetRptDataSource db = this.dataSource.get();
			universe = db.getUniverse();
			dsName = db.sourceName.get();
		}
		
		if (universe == null || dsName == null ) {
			return null;
		} else {
			JetUResourceEntity entity = universe.getMaterialByName(dsName, fldName);
			if (entity != null && entity instanceof JetUSummary) {
				return ((JetUSummary)entity).groupbyFld.get();				
			} else {
				return null;
			}
		}
	}
	
	
	/*
	 * update the dataSource's value.
	 */
	public void afterInit()
	{
		     	       
		// The DataSource property is set first, so it is already filled when getQualifyName and
		// super.afterInit run.
		JetRptDataSource ds = getRptDataSource();
	    
		dataSource.setObject(ds);
		
		qualifyName.set(getQualifyName());
		super.afterInit();        
	}
	
	public String getFldName()
	{
		return columnName.get();
	}
	
	private static HashMap indexMap = null;

	/**
	 * Extends the parent's name-to-index map by numbering this class's properties from the
	 * parent's size onward, in put order. For example, with 30 parent entries DataSource gets 30
	 * and DetailFields gets 49, so reordering the puts changes every later index. Double-checked
	 * locking builds the map once, and the static field then serves all instances.
	 */
	public HashMap getIndecialMap() {
		if (indexMap == null) {
			synchronized (getClass()) {
				if (indexMap == null) {
					HashMap tmp = new HashMap();
					HashMap pMap = super.getIndecialMap();				
					tmp.putAll(pMap);
					
					int start = pMap.size();
					tmp.put("DataSource",new Integer(start++));
					tmp.put("ValueDelimiter",new Integer(start++));
					tmp.put("attLabel",new Integer(start++));
					tmp.put("__isModifyWidth",new Integer(start++));
					tmp.put("QualifyName",new Integer(start++));
					tmp.put("Title",new Integer(start++));
					tmp.put("Bind",new Integer(start++));
					tmp.put("Next",new Integer(start++));
					tmp.put("Prev",new Integer(start++));
					tmp.put("CacheValue",new Integer(start++));
					tmp.put("BLColumnName",new Integer(start++));
					tmp.put("RuntimeColumnName",new Integer(start++));
					tmp.put("FilterOptions",new Integer(start++));
					tmp.put("ForTable",new Integer(start++));
					tmp.put("DrillToDetail",new Integer(start++));
					tmp.put("DataMappingFile",new Integer(start++));
					tmp.put("ColumnName",new Integer(start++));
					tmp.put("SuppressedIfNull", new Integer(start++));
					tmp.put("DisplayNull", new Integer(start++));
					tmp.put("DetailFields",new Integer(start++));
					indexMap = tmp;
				}
			}
		}
		return indexMap;
	}

	
	/**
	 * Creates the properties not tied to the column, with their defaults: ValueDelimiter " LF",
	 * CacheValue and DrillToDetail true, ForTable and __isModifyWidth false. It also blocks
	 * several of them from outside change and marks attLabel and __isModifyWidth as transient.
	 */
	private void initDefaultProperties()
	{
		dataSource = new JetRptDataSourceProperty(this, "DataSource");
		valueDelimiter = new JetString(this, "ValueDelimiter", " LF");
		attLabel = new JetString(this,"attLabel");
		isModifyWidth = new JetBoolean(this, "__isModifyWidth", false);
		qualifyName = new JetString(this, "QualifyName");
		title = new JetReference(this, "Title");
		bind = new JetReference(this, "Bind");
		next = new JetReference(this, "Next");
		prev = new JetReference(this, "Prev");
		cacheValue = new JetBoolean(this, "CacheValue", true);
		blColumnName = new JetBLColumnName(this, "BLColumnName", null);
		runtimeColumnName = new JetString(this, "RuntimeColumnName");
		filterOptions = new JetMultiValue(this, "FilterOptions");
		forTable = new JetBoolean(this, "ForTable", false);
		drillToDetail = new JetBoolean(this, "DrillToDetail", true);
		dataMappingFile = new JetString(this, "DataMappingFile");
		// DetailFields cannot be changed through business logic, formats or other sources.
		detailFields = new JetString(this, "DetailFields");
		detailFields.setCanChangeByBL(false);
		detailFields.setCanChangeByFmtt(false);
		detailFields.setCanChangeByOthers(false);
		// Five filter items start out enabled, added in this order.
		filterOptions.addItem(0, true);
		filterOptions.addItem(2, true);
		filterOptions.addItem(3, true);
		filterOptions.addItem(1, true);
		filterOptions.addItem(4, true);
		filterOptions.setCanChangeByOthers(false);
		dataMappingFile.setCanChangeByOthers(false);
		dataMappingFile.setEditorType(JetString.COMBO_EDITOR);
		attLabel.setTransient(true);
		isModifyWidth.setTransient(true);
		cacheValue.setCanChangeByOthers(false); 
		//set default style for this field
		style.setDefault(DBFIELD_STL);
		// DBFIELD_STL is the default style and is kept in the style list. A new list holding it is
		// created when none exists, and otherwise it is put at index 0 only if it is absent, so it
		// is never added twice.
		if(style.getList()==null)
		{
			Vector styleList = new Vector();
			styleList.add(DBFIELD_STL);
			style.setList(styleList);
		}
		else if(!style.getList().contains(DBFIELD_STL))
		{
			style.getList().insertElementAt(DBFIELD_STL,0);
		}
	}
	private void initColumnProperties()
	{
		// ColumnName uses the database-column editor and is locked against outside change.
		// DisplayNull gets an explicit starting value, and SuppressedIfNull is transient.
		columnName = new JetColumnName(this,"ColumnName");
		suppressedIfNull = new JetBoolean(this, "SuppressedIfNull", false);
		displayNull = new JetString(this, "DisplayNull"); // 对应DisplayNull属性。表示当SuppressedIfNull为True时，DBfield的显示内容。
		displayNull.set("");
		columnName.setEditorType(JetProperty.DBCOL_EDITOR);
		columnName.setEditFlag(2);
		columnName.setCanChangeByOthers(false);
		suppressedIfNull.setTransient(true);
	}
	
	private static HashVector propGrpsCache = null;
	/**
	 * Returns null for objects that cannot be edited, before the cache is checked. Otherwise it
	 * builds the group layout once from a copy of the parent's groups and keeps it in a static
	 * field shared by all instances.
	 */
	public HashVector getPropGrpsDescDirectly()
	{
		if(!bEditable)
			return null;
		if(propGrpsCache != null)
			return propGrpsCache;
			
		propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDescDirectly());
		if(propGrpsCache == null)
			propGrpsCache = new HashVector();
		
		// The copied parent groups must already contain an Others group, because its list is
		// appended to without a check.
		List others = (List)propGrpsCache.get("Others");
		others.add("FilterOptions");
		others.add(PropertyNameConstant.getNameByID(616));
		others.add("SuppressedIfNull");
		others.add("DisplayNull");
		others.add("ColumnName");
		others.add("ValueDelimiter");
		others.add("CacheValue");
		
		// Adds a TOC group holding the two anchor properties that getTocAnchorProperty and the
		// anchor display value relate to.
		String TOCGroup = "TOC";
		List toclist = new Vector(2);
		toclist.add("TOCAnchor");
		toclist.add("AnchorDispValue");
		propGrpsCache.put(TOCGroup,toclist);	
		
		// move the Accessibility group to the end
		String group="Accessibility";
		List lst=(List)propGrpsCache.get(group);
		propGrpsCache.remove(group);
		propGrpsCache.put(group,lst);
		return propGrpsCache;
	}	
}
