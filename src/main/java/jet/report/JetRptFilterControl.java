/*
 * Holds the settings of an on-screen filter control in a report: which data columns it filters,
 * which containers it applies to, the current and custom values, and how the control and its title
 * and border look. Each filter entry is one row spread across eight parallel property vectors, so
 * row i of every vector describes the same entry. getFilterEntries turns rows into OSFEntryInfo
 * objects that keep this control as owner, and their setters write catalog and runtime column
 * changes back to the matching row. Empty or null text is stored as EMPTY_MARKER and turned back
 * into "" on read. A list holding only ALL_MARKER means "all", both for apply-to targets and for
 * the current selection.
 */
package jet.report;

import java.awt.Color;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jet.controls.JetBLColumnVector;
import jet.controls.JetBoolean;
import jet.controls.JetColor;
import jet.controls.JetColumnVector;
import jet.controls.JetEnumeration;
import jet.controls.JetFont;
import jet.controls.JetMappingTable;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetStringList;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import jet.naming.PropertyNameConstant;
import jet.report.specialFunc.SpecialFunction;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.util.HashVector;
import jet.util.ValueToUnit;

public class JetRptFilterControl
            extends JetRptTemplateContainer
            implements OnScreenFilter
{
    /**
     * Positions in borderSideColors and borderSideWidths, in the order top, right, bottom, left.
     */
    public static final int IDX_TOP    = 0;
    public static final int IDX_RIGHT  = 1;
    public static final int IDX_BOTTOM = 2;
    public static final int IDX_LEFT   = 3;

    /**
     * Used as the only element of a list to mean "everything": in applyToMap lists it means every
     * instance, in currentSelects it means no selection, which getCurrentSelects reports as null.
     */
    private static final String ALL_MARKER = "~@ALL@~";
    /**
     * Stands in for null or "" inside the entry vectors; toStoredValue writes it and
     * fromStoredValue turns it back into "".
     */
    private static final String EMPTY_MARKER = "~$EMPTY$~";

    /**
     * First of the parallel entry vectors. getFilterEntries reads one row per element of
     * dataSourceNames, so every other vector except runtimeColumnNames must be at least that long,
     * or get(i) fails.
     */
    private JetVector catalogNames;
    
    private JetVector dataSourceNames;
    private JetVector queryNames;
    private JetVector dataResourceTypes;
    private JetVector blNames;
    private JetColumnVector columnNames;
    private JetBLColumnVector blColumnNames;
    /**
     * The one entry vector allowed to be shorter than the rest: getFilterEntries passes null for a
     * missing row, and replaceRuntimeColumnName pads it before writing.
     */
    public JetVector runtimeColumnNames;

    private JetBoolean applyToAll;
    private JetVector applyToInsts;
    /**
     * Identifiers registered in applyToMap. Every method that adds or removes an identifier
     * updates both this list and the map, and isApplyToAllDataContainer() depends on its size.
     */
    private JetVector applyToMapIdents;
    /**
     * Maps an identifier to a list of instance names, or to a single ALL_MARKER when it applies to
     * all of them.
     */
    private JetMappingTable applyToMap;
    private JetBoolean useCustomValue;
    private JetVector customValueList;
    /**
     * Currently selected filter values; a single ALL_MARKER stands for a null selection.
     */
    private JetVector currentSelects;

    private JetStringList formatProperty;
    private JetColor foregroundColor;
    private JetBoolean bold;
    private JetBoolean italic;
    private JetFont fontFace;
    private JetUnitNumber fontSize;
    private JetBoolean underline;

    private JetBoolean showTitle;
    private JetString  titleText;
    private JetBoolean titleMappedName;
    private JetBoolean titleBold;
    private JetBoolean titleItalic;
    private JetFont    titleFontFace;
    private JetUnitNumber titleFontSize;
    private JetColor   titleForeground;
    private JetColor   titleBackground;
    private JetBoolean titleUnderline;
    private JetEnumeration titleHorizontalAlignment;

    private JetColor borderColor;
    private JetRptLineWidth borderWidth;
    private JetRptBorderStyle borderStyleCatalog;
    private JetRptBorderStyle borderStyleChildren;
    private JetRptBorderStyle borderStyleClass;
    private JetRptBorderStyle borderStyleColumn;
    /**
     * Four per-side entries, filled in the constructor and indexed by the IDX_ constants.
     */
    private JetColor[]        borderSideColors  = new JetColor[4];
    private JetRptLineWidth[] borderSideWidths  = new JetRptLineWidth[4];

    /**
     * Listed under the Accessibility group in getPropGrpsDesc.
     */
    public JetString eTitle;
    private JetBoolean runInFlash;
    private JetString artificialDataType;

    public JetRptFilterControl()
    {
        super();
        setObjectType(65540);

        // 初始化各个基本部件
        catalogNames = new JetVector(this, "CatalogName");
        
        
        dataSourceNames = new JetVector(this, "dsName");
        queryNames = new JetVector(this, "queryName");
        dataResourceTypes = new JetVector(this, "DataResourceType");
        blNames = new JetVector(this, "blName");
        columnNames = new JetColumnVector(this, "ColumnName");
        blColumnNames = new JetBLColumnVector(this, "BLColumnName");
        runtimeColumnNames = new JetVector(this, "RuntimeColumnName");
        catalogNames.enableAllChangeBys(false);
        
        dataSourceNames.enableAllChangeBys(false);
        queryNames.enableAllChangeBys(false);
        dataResourceTypes.enableAllChangeBys(false);
        blNames.enableAllChangeBys(false);
        columnNames.enableAllChangeBys(false);
        blColumnNames.enableAllChangeBys(false);
        runtimeColumnNames.enableAllChangeBys(false);
        // 增加一行记录
        
        catalogNames.add(EMPTY_MARKER);
        // Together with the catalog line above, these adds seed one default row, so all eight
        // entry vectors start at the same length of one. The row has resource type 0, data source
        // "Data Source 1", and empty markers elsewhere.
        dataSourceNames.add("Data Source 1");
        queryNames.add(EMPTY_MARKER);
        dataResourceTypes.add(String.valueOf(0));
        blNames.add(EMPTY_MARKER);
        columnNames.add(EMPTY_MARKER);
        blColumnNames.add(EMPTY_MARKER);
        runtimeColumnNames.add(EMPTY_MARKER);

        // 作用对象列表
        applyToAll = new JetBoolean(this, "ApplyToAll", true);
        applyToInsts = new JetVector(this, "ApplyToInsts");
        applyToMapIdents = new JetVector(this, "ApplyToMapIdents");
        applyToMap = new JetMappingTable(this, "ApplyToMap");
        // The default apply-to state maps the current identifier to [ALL_MARKER], so a new control
        // answers true from isApplyToAllDataContainer().
        Vector appToAllVec0 = new Vector(1);
        appToAllVec0.add(ALL_MARKER);
        applyToMap.addMapping("~@IDCURRENT@~", appToAllVec0);
        applyToMapIdents.add("~@IDCURRENT@~");

        applyToMap.enableAllChangeBys(false);
        applyToMapIdents.enableAllChangeBys(false);

        // 用户自定义过滤赋值项目设置： 是否有自定义值，自定义过滤备选值，当前选择
        useCustomValue  = new JetBoolean(this, "UseCustomValue", false);
        useCustomValue.enableAllChangeBys(false);
        customValueList = new JetVector(this, "CustomValueList");
        customValueList.enableAllChangeBys(false);
        currentSelects  = new JetVector(this, "CurrentSelects");
        currentSelects.enableAllChangeBys(false);

        // 控件显示特性
        formatProperty   = new JetStringList(this, "Format");
        bold             = new JetBoolean(this, "Bold");
        italic           = new JetBoolean(this, "Italic");
        fontFace         = new JetFont(this, "FontFace");
        fontSize         = new JetUnitNumber(this, "FontSize", DEFAULT_FONTSIZE);
        foregroundColor  = new JetColor(this, "Foreground", Color.BLACK);
        underline        = new JetBoolean(this, "Underline");

        // 显示标题的属性
        showTitle            = new JetBoolean(this, "IsShowTitle", true);
        titleText            = new JetString(this, "TitleText");
        titleMappedName      = new JetBoolean(this, "TitleMapName", true);
        titleBold            = new JetBoolean(this, "TitleBold", true);
        titleItalic          = new JetBoolean(this, "TitleItalic");
        titleFontFace        = new JetFont(this, "TitleFontFace");
        titleFontSize        = new JetUnitNumber(this, "TitleFontSize", DEFAULT_FONTSIZE);
        titleForeground      = new JetColor(this, "TitleForeground", Color.WHITE);
        titleUnderline       = new JetBoolean(this, "TitleUnderline");
        titleBackground      = new JetColor(this, "TitleBackground", Color.GRAY, true);
        titleHorizontalAlignment = new JetEnumeration(this, "TitleHorizontalAlignment", 2);

        showTitle.enableAllChangeBys(false);
        titleText.enableAllChangeBys(false);
        // This edit flag is only the starting value; afterInit recomputes it from titleMappedName.
        titleText.setEditFlag(0);
        titleMappedName.enableAllChangeBys(false);
        titleHorizontalAlignment.set(new Integer(0));

        // Border 属性
        borderColor        = new JetColor(this, PropertyNameConstant.getNameByID(522), Color.GRAY);
        // The border property names come from PropertyNameConstant IDs 522, 525, 1718, 532, 1198
        // and 1461. getIndecialMap and the Border group in getPropGrpsDesc use the same IDs, so
        // the three places must stay in step.
        borderWidth        = new JetRptLineWidth(this, PropertyNameConstant.getNameByID(525));
        borderStyleCatalog = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1718));
        borderStyleChildren= new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(532));
        borderStyleClass   = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1198));
        borderStyleColumn  = new JetRptBorderStyle(this, PropertyNameConstant.getNameByID(1461));
        borderSideColors[IDX_TOP]    = new JetColor(this, "border-top-color", Color.GRAY);
        borderSideColors[IDX_RIGHT]  = new JetColor(this, "border-right-color", Color.GRAY);
        borderSideColors[IDX_BOTTOM] = new JetColor(this, "border-bottom-color", Color.GRAY);
        borderSideColors[IDX_LEFT]   = new JetColor(this, "border-left-color", Color.GRAY);
        borderSideWidths[IDX_TOP]    = new JetRptLineWidth(this, "border-top-width");
        borderSideWidths[IDX_RIGHT]  = new JetRptLineWidth(this, "border-right-width");
        borderSideWidths[IDX_BOTTOM] = new JetRptLineWidth(this, "border-bottom-width");
        borderSideWidths[IDX_LEFT]   = new JetRptLineWidth(this, "border-left-width");

        // All four border styles start at 1.
        borderStyleCatalog.set(new Integer(1));
        borderStyleChildren.set(new Integer(1));
        borderStyleClass.set(new Integer(1));
        borderStyleColumn.set(new Integer(1));
 
        // extended properties
        eTitle             = new JetString(this, "ExternalTitle");
        
        // The data type name defaults to "String".
        artificialDataType = new JetString(this, "ArtificialDataType", "String");
        artificialDataType.enableAllChangeBys(false);
        runInFlash = new JetBoolean(this, "RunInFlash", false);
        runInFlash.enableAllChangeBys(false);

        // 设定初始大小
        width.setUnitValue(ValueToUnit.convertInchToUnit(2.66)); 
        // Starting size is 2.66 by 2.50 inches, converted to the report's unit.
        height.setUnitValue(ValueToUnit.convertInchToUnit(2.50));
    }
    
    /**
     * 初始化完成后根据标题映射设置标题文本的编辑标志
     */
    @Override
    public void afterInit()
    {
        // The parent runs first, then the title edit flag is set from the current titleMappedName
        // value. That overrides the 0 set in the constructor.
        super.afterInit();

        // Flag 0 when the title uses the mapped name (the default, true), flag 2 otherwise.
        titleText.setEditFlag(titleMappedName.booleanValue()? 0: 2);
    }

    public String getArtificialDataType(){return artificialDataType.get();}
    public void   setArtificialDataType(String type){artificialDataType.set(type);}

    public boolean isRunInFlash(){ return runInFlash.booleanValue();}
    public void setRunInFlash(boolean runInFlash){this.runInFlash.set(runInFlash);}
    
     /**
      * True only when the direct parent is a JetRptBnFilterCtrlContainer; with no parent,
      * instanceof gives false.
      */
     public boolean isBuildInFilterCtrl()
     {
         return (getParent() instanceof JetRptBnFilterCtrlContainer);
     }

     @Override
     public List getFilterEntries()
     {
        // Builds one OSFEntryInfo per row, passing this control as owner so that setCatalogName
        // and setRuntimeColumnName on the result update these vectors. For the default row the
        // entry gets resource type 0, catalog "", data source "Data Source 1", and column name "".
        Vector allCatalogName = catalogNames.get(); 
        
        Vector allDSName = dataSourceNames.get(); 
        Vector allQueryName = queryNames.get();
        Vector allRestype = dataResourceTypes.get();
        Vector allBlName = blNames.get();
        Vector allColumnName = columnNames.get();
        Vector allBlColumnName = blColumnNames.get(); 
        Vector allRuntimeColName = runtimeColumnNames.get();

        // The row count is taken from dataSourceNames alone.
        int size = allDSName.size();
        List list = new Vector(size);
        for (int i=0; i<size; i++) 
        {

            // Integer.parseInt throws NumberFormatException if a stored resource type is not a
            // decimal string. fromStoredValue yields "" rather than null for empty markers, so the
            // column checks in the OSFEntryInfo constructor pass for stored rows.
            OnScreenFilter.OSFEntry e = new OSFEntryInfo(this,
                                        Integer.parseInt((String)allRestype.get(i)),
                                        fromStoredValue((String)allCatalogName.get(i)),
                                        fromStoredValue((String)allDSName.get(i)),
                                        fromStoredValue((String)allQueryName.get(i)),
                                        fromStoredValue((String)allBlName.get(i)),
                                        fromStoredValue((String)allColumnName.get(i)),
                                        fromStoredValue((String)allBlColumnName.get(i)),
                                        i < allRuntimeColName.size()?
                                        fromStoredValue((String)allRuntimeColName.get(i)): null);
            list.add(e);
        }

        return list;

     }
     
     /**
      * Replaces every row. All eight vectors are cleared first, then one row per entry is
      * appended, so the vectors end with equal lengths. A null or empty list leaves them all
      * empty, with no default row. Each element must be an OnScreenFilter.OSFEntry, or the cast
      * fails.
      */
     public void setFilterEntries(List list)
     {
         catalogNames.clear();
         dataSourceNames.clear();
         queryNames.clear();
         blNames.clear();
         dataResourceTypes.clear();
         columnNames.clear();
         blColumnNames.clear();
         runtimeColumnNames.clear();
         
         // A null list is treated like an empty one.
         int size = list == null? 0: list.size();
         for (int i=0; i<size; i++) 
         {
             OnScreenFilter.OSFEntry e = (OnScreenFilter.OSFEntry)list.get(i);
             catalogNames.add(toStoredValue(e.getCatalogName()));
             dataSourceNames.add(toStoredValue(e.getDataSourceName()));
             queryNames.add(toStoredValue(e.getQueryName()));
             blNames.add(toStoredValue(e.getBLName()));
             columnNames.add(toStoredValue(e.getColumnName())); 
             blColumnNames.add(toStoredValue(e.getBLColumnName()));
             // The resource type is kept as a decimal string so getFilterEntries can parse it
             // back.
             dataResourceTypes.add(String.valueOf(e.getDataResourceType()));
             runtimeColumnNames.add(toStoredValue(e.getRuntimeColumnName()));
         }
     }

     /**
      * Both null and "" map to the marker. A round trip through fromStoredValue therefore turns a
      * null field into "": toStoredValue(null) gives EMPTY_MARKER, and fromStoredValue gives "".
      */
     private String toStoredValue(String s) 
     { return (s == null || s.length() == 0)? EMPTY_MARKER: s; }
     /**
      * Any other value, including null, passes through unchanged.
      */
     private String fromStoredValue(String s) 
     { return (s != null && s.equals(EMPTY_MARKER))? "": s; }

    /**
     * True only when exactly one identifier is registered and the current identifier maps to
     * [ALL_MARKER]. If the single identifier is some other one, the answer is false.
     */
    @Override
    public boolean isApplyToAllDataContainer()
    {
        List allIdents = applyToMapIdents.get();
        return allIdents.size() == 1 && isApplyToAllDataContainer("~@IDCURRENT@~");
    }

    /**
     * False for an unknown identifier, and also for a list holding ALL_MARKER beside other names,
     * because the list must have exactly one element.
     */
    public boolean isApplyToAllDataContainer(String ident)
    {
        List tmp = (List)applyToMap.getMappingHash().get(ident);
        boolean ret = (tmp != null && tmp.size() == 1);
        return ret? ((String)tmp.get(0)).equals(ALL_MARKER): false;
    }
    
    /**
     * The identifier must already be mapped, because the lookup result is used without a null
     * check. Names are copied in list order.
     */
    @Override
    public List getApplyToInstNames(String ident)
    {
        List tmp = (List)applyToMap.getMappingHash().get(ident);
        List ret = new Vector(tmp.size());
        Iterator it = tmp.iterator();
        String name;
        while (it.hasNext())
        {
            name = (String)it.next();
            // Meeting ALL_MARKER discards the names collected so far and stops the loop, so an
            // empty result means "all instances".
            if (ALL_MARKER.equals(name))
            {
                ret.clear();
                break;
            }
            ret.add(name);
        }

        return ret;
    }

    public List getAllIdentifies()
    {
        return applyToMapIdents.get();
    }
    
    /**
     * Removes the identifier from both the map and the identifier list so the two stay consistent.
     */
    public void delApplyToInstName(String ident)
    {
        applyToMap.getMappingHash().remove(ident);
        applyToMapIdents.remove(ident);
    }

    /**
     * 设置全部应用
     * @param all
     */
    public void setApplyToAll(boolean all)
    {
        // Drops every identifier and registers only the current one. With all=true it maps to
        // [ALL_MARKER]. With all=false it maps to an empty list, so isApplyToAllDataContainer()
        // becomes false.
        applyToMap.clearMapping();
        applyToMapIdents.clear();

        addApplyToInstName("~@IDCURRENT@~", all, new Vector());
    }
    
    /**
     * 增加一个应用对象
     * @param ident
     * @param instNames
     */
    public void addApplyToInstName(String ident, List instNames)
    {
        // Uses all=false, so instNames replaces whatever list the identifier had.
        addApplyToInstName(ident, false, instNames);
    }
    
    /* 内部增加方法，可以兼容setApplyToAll() */
    protected void addApplyToInstName(String ident, boolean all, List instNames)
    {
        // instNames is ignored when all is true; otherwise it must be non-null, because it is
        // copied or added from directly.
        List tmp = (List)applyToMap.getMappingHash().get(ident);
        // A new identifier gets its own list copy and is appended to applyToMapIdents.
        if (tmp == null) 
        {
            if (all)
            {
                tmp = new Vector(1);
                tmp.add(ALL_MARKER);
            }
            else
                tmp = new Vector(instNames);
            applyToMap.addMapping(ident, tmp);
            applyToMapIdents.add(ident);
        } 
        else 
        {
            // An existing identifier keeps its list object, which is cleared and refilled. The
            // identifier is not appended again, so applyToMapIdents gets no duplicates.
            tmp.clear();
            if (all)
                tmp.add(ALL_MARKER);
            else
                tmp.addAll(instNames);
        }
    }
    
    /**
     * 是否自定义值
     * @return
     */
    @Override
    public boolean isUseCustomValue()
    {
        return useCustomValue.booleanValue();   
    }
    
    /**
     * 用户自定义值列表
     * @return
     */
    @Override
    public List getCustomValueList()
    {
        return customValueList.get();
    }
    
    /**
     * 设置自定义值列表
     * @param list
     */
    @Override
    public void setCustomValue(boolean isUse, List list)
    {
        // The list is cleared before anything else, so isUse=false leaves an empty custom list.
        // With isUse=true the given list is copied and must be non-null.
        customValueList.clear();
        useCustomValue.set(isUse);
        if (isUse)
            customValueList.set(new Vector(list));
    }
    
    /**
     * 返回当前过滤结果值
     * @return
     */
    @Override
    public String[] getCurrentSelects()
    {
        // Mirrors setCurrentSelects. A stored [ALL_MARKER] comes back as null, while an empty
        // selection comes back as a zero-length array, not null.
        String[] tmp = currentSelects.toStringArray();
        if (tmp.length == 1 && tmp[0].equals(ALL_MARKER))
            tmp = null;
        return tmp;
    }
    
    /**
     * 设置当前值列表
     * @param currSelects
     */
    @Override
    public void setCurrentSelects(String[] currSelects)
    {
        Vector tmp;
        // A null selection is stored as the single ALL_MARKER.
        if (currSelects == null)
        {
            tmp = new Vector(1);
            tmp.add(ALL_MARKER);
        }
        else
        {
            tmp = new Vector(currSelects.length);
            for (String sel: currSelects)
                tmp.add(sel);}
        currentSelects.set(tmp);
    }
    
    /**
     * 返回子对象中的第一个特殊函数
     */
    @Override
    public SpecialFunction getSpecialFunction()
    {
        // Children are scanned in order; the result is the first one that is a SpecialFunction, or
        // null if there is none.
        Vector cs = getChildren();
        SpecialFunction ret = null;
        for (int i=0; i<cs.size(); i++)
            if (cs.elementAt(i) instanceof SpecialFunction) {
                ret = (SpecialFunction)cs.elementAt(i);break; }
        return ret;
    }

    @Override
    public SpecialFunction setSpecialFunction(SpecialFunction specialFunc)
    {
        // The current first special function is removed before the new one is attached. Passing
        // null only removes. The return value is the function that was removed, or null.
        SpecialFunction ret = getSpecialFunction();
        if (ret != null)
            ObjectLogicFactory.getBasicComponentLogic().remove((JetObject)ret);
        if (specialFunc != null) {
            
            // The new function goes through remove before add. If it is the same object as the
            // current one, the remove above already took it out.
            ObjectLogicFactory.getBasicComponentLogic().remove((JetObject)specialFunc);
            ObjectLogicFactory.getBasicComponentLogic().add(this, (JetObject)specialFunc);
        }
        return ret;
    }
     
    
    @Override
    public JetStringList getFormatProperty()
    {
        return formatProperty;
    }

    public JetUnitNumber getFontSizeProperty()
    {
        return fontSize;
    }

    public JetColor getForegroundProperty()
    {
        return foregroundColor;
    }

    public JetBoolean getIsBoldProperty()
    {
        return bold;
    }

    public JetBoolean getIsItalicProperty()
    {
        return italic;
    }

    public JetBoolean getIsUnderlineProperty()
    {
        return underline;
    }

    public JetFont getFontFaceProperty()
    {
        return fontFace;
    }
    
    public JetBoolean getIsShowTitleProperty()
    {
        return showTitle;
    }

    public JetBoolean getIsTitleMappedName()
    {
        return titleMappedName;
    }
    
    public JetString getTitleTextProperty()
    {
        return titleText;
    }

    public JetBoolean getTitleIsBoldProperty()
    {
        return titleBold;
    }

    public JetBoolean getTitleIsItalicProperty()
    {
        return titleItalic;
    }

    public JetBoolean getTitleIsUnderlineProperty()
    {
        return titleUnderline;
    }

    public JetFont getTitleFontFaceProperty()
    {
        return titleFontFace;
    }

    public JetUnitNumber getTitleFontSizeProperty()
    {
        return titleFontSize;
    }

    public JetColor getTitleFontColorProperty()
    {
        return titleForeground;
    }
   
    public JetColor getTitleBackgroundClrProperty()
    {
        return titleBackground;
    }
    
    public int getTitleHorAlignment()
    {
        return titleHorizontalAlignment.intValue();
    }

    /**
     * The order is catalog, column, children, class, which differs from the order the fields are
     * declared in.
     */
    public JetRptBorderStyle[] getBorderStyleProperties()
    {
        return new JetRptBorderStyle []{borderStyleCatalog, borderStyleColumn, borderStyleChildren, borderStyleClass};
    }
    
    /**
     * One borderColor object fills all four positions, so a caller that changes one position
     * changes them all.
     */
    public JetColor[] getBorderColorProperties()
    {
        return new JetColor[]{borderColor, borderColor, borderColor, borderColor};
    }

    /**
     * Likewise, one borderWidth object fills all four positions.
     */
    public JetRptLineWidth[] getBorderWidthProperties()
    {
        return new JetRptLineWidth[]{borderWidth, borderWidth, borderWidth, borderWidth};
    }
    
    @Override
    public String getInstancePrefix()
    {
        return "FilterControl";
    }

    /**
     * A static cache shared by every instance. It is built once under the class monitor, with a
     * second null check inside so only the first caller fills it, and whichever instance builds it
     * first fixes the map for all of them.
     */
    private static HashMap indecialMapCache = null;
    @Override
    public HashMap getIndecialMap()
    {
        // The outer check skips locking once the cache exists.
        if (indecialMapCache == null)
        synchronized(getClass())
        {
            if (indecialMapCache == null)
            {
                HashMap cache = new HashMap();
            
                HashMap map = super.getIndecialMap();
                cache.putAll(map);
    
                // This class's 50 property names are numbered on from the size of the inherited
                // map. If the parent map holds 40 names, "CatalogName" gets 40, "dsName" 41, and
                // "RunInFlash" 89. Inserting or reordering a name shifts every index after it.
                int idx = map.size();
                cache.put("CatalogName", idx++);
                
                cache.put("dsName", idx++);
                cache.put("queryName", idx++);
                cache.put("blName", idx++);
                cache.put("DataResourceType", idx++);
                cache.put("ColumnName", idx++);
                cache.put("BLColumnName", idx++);
                cache.put("RuntimeColumnName", idx++);
                cache.put("ApplyToAll", idx++);
                cache.put("ApplyToInsts", idx++);
                cache.put("ApplyToMapIdents", idx++);
                cache.put("ApplyToMap", idx++);
                cache.put("UseCustomValue", idx++);
                cache.put("CustomValueList", idx++);
                cache.put("CurrentSelects", idx++);
                cache.put("Format", idx++);
                cache.put("Bold", idx++);
                cache.put("Italic", idx++);
                cache.put("Foreground", idx++);
                cache.put("FontFace", idx++);
                cache.put("FontSize", idx++);
                cache.put("Underline", idx++);
                cache.put("IsShowTitle", idx++);
                cache.put("TitleText", idx++);
                cache.put("TitleMapName", idx++);
                cache.put("TitleBold", idx++);
                cache.put("TitleItalic", idx++);
                cache.put("TitleFontFace", idx++);
                cache.put("TitleFontSize", idx++);
                cache.put("TitleForeground", idx++);
                cache.put("TitleBackground", idx++);
                cache.put("TitleUnderline", idx++);
                cache.put("TitleHorizontalAlignment", idx++);
            
                // Same six PropertyNameConstant IDs as the border fields in the constructor.
                cache.put(PropertyNameConstant.getNameByID(522), idx++);
                cache.put(PropertyNameConstant.getNameByID(525), idx++);
                cache.put(PropertyNameConstant.getNameByID(1718), idx++);
                cache.put(PropertyNameConstant.getNameByID(532), idx++);
                cache.put(PropertyNameConstant.getNameByID(1198), idx++);
                cache.put(PropertyNameConstant.getNameByID(1461), idx++);
                // The order here is top, bottom, left, right for widths, then colors, which is not
                // the IDX_ order used for the arrays.
                cache.put("border-top-width", idx++);
                cache.put("border-bottom-width", idx++);
                cache.put("border-left-width", idx++);
                cache.put("border-right-width", idx++);
                cache.put("border-top-color", idx++);
                cache.put("border-bottom-color", idx++);
                cache.put("border-left-color", idx++);
                cache.put("border-right-color", idx++);
   
                cache.put("ExternalTitle", idx++);
                cache.put("ArtificialDataType", idx++);
                cache.put("RunInFlash", idx++);
                indecialMapCache = cache;
            }
        }

        return indecialMapCache;
    }

    /**
     * A static cache shared by all instances and built on the first call from an editable control.
     */
    private static HashVector propGrpsDescCache = null;
    @Override
    public HashVector getPropGrpsDesc()
    {
        // A non-editable control returns null before the cache is looked at.
        if (!bEditable) return null;
        
        if (propGrpsDescCache != null) return propGrpsDescCache;

        // The inherited descriptor goes through duplicatePropGrpsDesc before being changed, and
        // the cache field is set at that point.
        HashVector pgd = super.getPropGrpsDesc();
        propGrpsDescCache = pgd = duplicatePropGrpsDesc(pgd);

        if (pgd == null) propGrpsDescCache = pgd = new HashVector();

        String currType = null;
        List list = null;

        // These lookups expect the inherited descriptor to already have CSS, Color, Others and
        // Accessibility groups.
        currType = "CSS";
        list = (List)pgd.get(currType);
        list.add("id");

        currType = "Color";
        list = (List)pgd.get(currType);
        list.add("Foreground");

        // Suppression and record location settings are taken out of the Others group for this
        // control.
        currType = "Others";
        list = (List)pgd.get(currType);
        list.remove("Suppressed");
        list.remove("SuppressedIfNoRecords");
        list.remove("RecordLocation");

        // The Border, Title and TextFormat groups are built as new lists and stored under those
        // names.
        currType = "Border";
        {
            String borderName = currType;
            list = new Vector(6);
            list.add(PropertyNameConstant.getNameByID(522));
            list.add(PropertyNameConstant.getNameByID(525));
            list.add(PropertyNameConstant.getNameByID(1718));
            list.add(PropertyNameConstant.getNameByID(532));
            list.add(PropertyNameConstant.getNameByID(1198));
            list.add(PropertyNameConstant.getNameByID(1461));
            pgd.put(borderName, list);
        }
        // The Title group lists every title property created in the constructor, TitleMapName
        // included.
        currType = "Title";
        {
            String titleName = currType;
            list = new Vector(11);
            list.add("IsShowTitle");
            list.add("TitleText");
            list.add("TitleBold");
            list.add("TitleItalic");
            list.add("TitleFontFace");
            list.add("TitleFontSize");
            list.add("TitleForeground");
            list.add("TitleUnderline");
            list.add("TitleBackground");
            list.add("TitleMapName");
            list.add("TitleHorizontalAlignment");
            pgd.put(titleName, list);
        }
        // The Vector starts with capacity 5 and grows to hold the six names.
        currType = "TextFormat";
        {
            String formatName = currType;
            list = new Vector(5);
            list.add("Bold");
            list.add("Italic");
            list.add("FontFace");
            list.add("FontSize");
            list.add("Underline");
            list.add("Format");
            pgd.put(formatName, list);
        }
        currType = "Accessibility";
        {
            String name = currType;
            list = (List)pgd.get(name);
            pgd.remove(name);
            list.add("ExternalTitle");
            pgd.put(name, list);
        }
        return pgd;
    }

    /**
     * Rewrites the catalog name of the row that matches this entry. Catalog (using the old name),
     * data source, resource type and query must match exactly. Resource type 0 also matches the
     * column name; other types match the BL name and BL column name, and those are compared
     * ignoring case. With no match nothing changes. With several matches the lowest index wins:
     * matches at 2 and 5 update row 2.
     */
    private void replaceCatalogName(OnScreenFilter.OSFEntry column, String oldName, String newName)
    {
        Set set;

        set = indexesOf(catalogNames, oldName, false);

        // String.valueOf turns a null field into the text "null" before matching, so a null field
        // matches only a stored "null", not an empty marker.
        set = intersect(set, indexesOf(dataSourceNames, String.valueOf(column.getDataSourceName()), false));
        set = intersect(set, indexesOf(dataResourceTypes, String.valueOf(column.getDataResourceType()), false));
        set = intersect(set, indexesOf(queryNames, String.valueOf(column.getQueryName()), false));
        if (column.getDataResourceType() == 0)
            set = intersect(set, indexesOf(columnNames, String.valueOf(column.getColumnName()), true));
        else
            set = intersect(intersect(set, indexesOf(blNames, String.valueOf(column.getBLName()), true)), 
                    indexesOf(blColumnNames, String.valueOf(column.getBLColumnName()), true));

        Vector v = new Vector(set);
        if (v.size() == 0) return;

        // The set holds Integer indexes; sorting puts the lowest first.
        Collections.sort(v);
        int index = ((Integer)v.firstElement()).intValue();

        // The changed vector is written back through set, and the new name is stored in marker
        // form.
        v = catalogNames.get();
        v.set(index, toStoredValue(newName));
        catalogNames.set(v);
    }

    /**
     * Finds the matching row the same way as replaceCatalogName, except that the entry's current
     * catalog is used. It then writes the new runtime column name into the highest matching index.
     */
    private void replaceRuntimeColumnName(OnScreenFilter.OSFEntry column, String oldName, String newName)
    {
        Set set;


        // The catalog is passed without String.valueOf, so a null catalog goes through
        // toStoredValue and matches an empty marker.
        set = indexesOf(catalogNames, column.getCatalogName(), false);
        set = intersect(set, indexesOf(dataSourceNames, String.valueOf(column.getDataSourceName()), false));
        set = intersect(set, indexesOf(dataResourceTypes, String.valueOf(column.getDataResourceType()), false));
        set = intersect(set, indexesOf(queryNames, String.valueOf(column.getQueryName()), false));
        if (column.getDataResourceType() == 0)
            set = intersect(set, indexesOf(columnNames, String.valueOf(column.getColumnName()), true));
        else
            set = intersect(intersect(set, indexesOf(blNames, String.valueOf(column.getBLName()), true)), 
                    indexesOf(blColumnNames, String.valueOf(column.getBLColumnName()), true));

        Vector v = new Vector(set);
        if (v.size() == 0) return;

        Collections.sort(v);


        String newNameStr = toStoredValue(newName);
        
        // If rows 1 and 4 match, row 4 is written.
        int idx = ((Integer)v.lastElement()).intValue();
       
        v = runtimeColumnNames.get();
        int vSize = v.size();
        // Pads the possibly shorter runtime vector with empty markers up to idx. For size 2 and
        // idx 4, three markers are added, making the size 5, before set(4).
        for (int i=vSize; i<=idx; i++)
            v.add(toStoredValue(""));
        v.set(idx, newNameStr);
        runtimeColumnNames.set(v);
    }

    /**
     * Returns a new set of the elements found in both arguments; neither argument is changed.
     */
    private Set intersect(Set one, Set another)
    {
        Set setOne = new HashSet(one);
        Set setAnother = new HashSet(another);
        setOne.retainAll(setAnother);
        setAnother.retainAll(setOne);
        return setAnother;
    }

    /**
     * Returns the Integer indexes whose stored string equals the name, exactly or ignoring case.
     * Every element of the vector must be a String.
     */
    private Set indexesOf(JetVector jv, String name, boolean ignoreCase)
    {
        // The name is converted to stored form first, so null and "" both find rows holding
        // EMPTY_MARKER.
        String s = toStoredValue(name);
        Vector v = jv.get();

        int size = v.size();
        Set set = new HashSet();

        if (ignoreCase)
        {
            for (int i=0; i<size; i++)
                if (((String)v.get(i)).equalsIgnoreCase(s))
                    set.add(i);
        }
        else
        {
            for (int i=0; i<size; i++)
                if (((String)v.get(i)).equals(s))
                    set.add(i);
        }
        return set;
    }

    /**
     * Describes one filter entry. When built with an owner, setCatalogName and
     * setRuntimeColumnName also update the owner's stored row. The constructors without an owner
     * give an object whose setters change only itself.
     */
    public static class OSFEntryInfo implements OnScreenFilter.OSFEntry
    {
        private String catalogName;
        private String dataSourceName;
        private String queryName;
        private String blName;
        private int    dataResourceType;
        private String columnName; 
        private String blColumnName;
        private String runtimeColumnName;

        private JetRptFilterControl owner;

        /**
         * No owner; the runtime column name defaults to "".
         */
        public OSFEntryInfo(int restype, String catalogName, String dsName, String queryName, String blName, String columnName, String blColumnName)
        {
            this(null, restype, catalogName, dsName, queryName, blName, columnName, blColumnName, "");
        }

        public OSFEntryInfo(int restype, String catalogName, String dsName, String queryName, String blName, String columnName, String blColumnName, String runtimeColumnName)
        {
            this(null, restype, catalogName, dsName, queryName, blName, columnName, blColumnName, runtimeColumnName);
        }

        /**
         * Resource type 0 requires a non-null columnName; any other type requires a non-null
         * blColumnName. Otherwise IllegalArgumentException is thrown.
         */
        public OSFEntryInfo(JetRptFilterControl owner, int restype, String catalogName, String dsName, String queryName, String blName, String columnName, String blColumnName, String runtimeColumnName)
        {
            this.owner = owner;

            this.dataResourceType = restype;
            // Null catalog, BL, column, BL column and runtime names become "", but data source and
            // query names are kept even when null.
            this.catalogName = catalogName == null? "": catalogName;
            this.dataSourceName  = dsName;
            this.queryName       = queryName;
            this.blName          = blName == null? "": blName;
            this.columnName      = columnName == null? "": columnName; 
            this.blColumnName    = blColumnName == null? "": blColumnName;
            this.runtimeColumnName    = runtimeColumnName == null? "": runtimeColumnName;

            // The checks use the raw arguments, not the normalized fields, so passing null still
            // throws even though the field was already set to "".
            if (restype == 0)
            {
                if (columnName == null)
                    throw new IllegalArgumentException("ColumnName doesn't match DataResourceType");
            }
            else
            {
                if (blColumnName == null)
                {
                    if (columnName == null)
                        throw new IllegalArgumentException("BLColumnName & ColumnName are null");
                    else
                        throw new IllegalArgumentException("BLColumnName doesn't match DataResourceType");
                }
            }
        }

        @Override
        public void setCatalogName(String catalogName)
        {
            // Null becomes "". The old value is handed to the owner because the stored row still
            // holds it and is found by it.
            if (catalogName == null) catalogName = "";
            String oldVal = this.catalogName;
            this.catalogName = catalogName;

            if (owner != null)
                owner.replaceCatalogName(this, oldVal, catalogName);
        }

        @Override
        public String getCatalogName()
        {
            return catalogName;
        }

        @Override
        public String getDataSourceName()
        {
            return dataSourceName;
        }

        @Override
        public String getQueryName()
        {
            return queryName;
        }

        @Override
        public String getBLName()
        {
            return blName;
        }

        @Override
        public String getColumnName()
        {
            return columnName;
        }

        @Override
        public String getBLColumnName()
        {
            return blColumnName;
        }

        @Override
        public int getDataResourceType()
        {
            return dataResourceType;
        }

        @Override
        public String getRuntimeColumnName()
        {
            return runtimeColumnName;
        }

        @Override
        public void setRuntimeColumnName(String newVal)
        {
            // The row is located by this entry's other fields and not by the runtime name, so
            // oldVal plays no part in finding it.
            if (newVal == null) newVal = "";
            String oldVal = runtimeColumnName;
            runtimeColumnName = newVal;

            if (owner != null)
                owner.replaceRuntimeColumnName(this, oldVal, newVal);
        }

        /**
         * Compares the fields that identify a row: resource type, plus exact catalog, data source
         * and query. Type 0 then compares the column name ignoring case; other types compare the
         * BL column name ignoring case and the BL name exactly. Runtime column names are not
         * compared, and anything that is not an OSFEntry gives false.
         */
        public boolean equalsAs(Object another)
        {
            if (this == another)
                return true;
            if (another instanceof OnScreenFilter.OSFEntry)
            {
                OnScreenFilter.OSFEntry ci = (OnScreenFilter.OSFEntry)another;
                boolean b = true;
                b = b && ci.getDataResourceType() == dataResourceType &&
                         matchesString(ci.getCatalogName(), catalogName, false) &&
                         matchesString(ci.getDataSourceName(), dataSourceName, false) &&
                         matchesString(ci.getQueryName(), queryName, false);
                // Which column fields are compared depends on this entry's resource type, not the
                // other entry's.
                if (dataResourceType == 0)
                {
                    b = b && (matchesString(ci.getColumnName(), columnName, true));
                }
                else
                {
                    b = b && (matchesString(ci.getBLColumnName(), blColumnName, true)) &&
                             matchesString(ci.getBLName(), blName, false);
                }
                return b;
            }
            return false;
        }

        /**
         * Null matches only null. A non-null value against null is false, so "" and null do not
         * match.
         */
        private boolean matchesString(String one, String another, boolean ignoreCase)
        {
            if (one == null)
                return another == null;
            if (ignoreCase)
                return one.equalsIgnoreCase(another);
            else
                return one.equals(another);
        }
    }
}
