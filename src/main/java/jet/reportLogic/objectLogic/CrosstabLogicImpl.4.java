package jet.reportLogic.objectLogic;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetProperty;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import jet.reportset.DataSet;

/**
 * CrosstabLogicImpl
 * The default implementation of crosstab logic
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl implements CrosstabLogic {

    private static int HAlignment = 1;
    private static int SEDU = 2;
    private static int VAlignment = SEDU;

    private JetRptCTAggInfo clearDrillIExpression(int index, CTSumFldInfo agg) {
        JetRptCTAggInfo field = new JetRptCTAggInfo();
        field.setEditable();
        // With no aggregate the info is blank, and its index is 0 whatever index was passed.
        if (agg != null) {
            field.aggFunc.set(agg.get_aggFunc());
            field.field.set(agg.get_relativeField());
            field.label.set(agg.get_label());
            field.index.set(index);
            field.blColumnName.set(agg.get_blColumnName());
            field.mDMName.set(agg.get_MDMName());
        } else {
            field.aggFunc.set("");
            field.field.set("");
            field.label.set("");
            field.index.set(0);
            field.blColumnName.set("");
            field.mDMName.set("");
        }
        return field;
    }

    private JetRptCTHdLabelField clearDrillJetFilterExpression(int xdepth, boolean isX, int index, String title) {
        JetRptCTHdLabelField view;
        view = (JetRptCTHdLabelField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTHdLabelField.class, "", 0);
        view.setEditable();
        view.isXheader.set(isX);
        view.depth.set(xdepth);
        view.index.set(index);
        view.text.set(title);
        // Fixed starting size of 4800 by 1037 units for a new title label.
        view.width.setUnitValue(4800);
        view.height.setUnitValue(1037);
        return view;
    }

    /**
     * Copies format and alignments from the aggregate's properties onto the view, filling missing
     * ones from the dataset's defaults for the field and aggregate function.
     */
    private void clearIExpression(JetRptCTAggField view, DataSet ds, CTSumFldInfo agg, JetRptCTCrossTab crosstabObject) {
        String format = (String) agg.getProperty("Format");
        String vAlignment = (String) agg.getProperty("VerticalAlignment");
        String hAlignment = (String) agg.getProperty("HorizontalAlignment");
        if ((format == null) || (vAlignment == null) || (hAlignment == null)) {
            try {
                String fieldName = "";
                if (agg != null && ds != null) {
                    // With the values declared above, 2 & 1 is 0 and 2 & 2 is 2, so this branch is
                    // skipped and the next one runs; fieldName then becomes the aggregate's
                    // relative field.
                    if ((CrosstabLogicImpl.VAlignment & HAlignment) != 0) {
                        if (agg.get_blColumnName() != null && !agg.get_blColumnName().equals("")) {
                            fieldName = createFieldInfo(agg.get_blColumnName(), crosstabObject);
                        } else {
                            fieldName = agg.get_relativeField();
                        }
                    } else if ((CrosstabLogicImpl.VAlignment & SEDU) != 0) {
                        fieldName = agg.get_relativeField();
                    }
                    // A function found through the column name takes priority; the aggregate's own
                    // function is only the fallback when that lookup returns null.
                    String aggFun = dataInherit(agg.get_blColumnName(), crosstabObject);
                    if (aggFun == null) {
                        aggFun = agg.get_aggFunc();
                    }
                    // Dataset defaults are only looked up when a field name was found; each one
                    // fills only a property that is null or empty, so values already set on the
                    // aggregate are kept.
                    if (ds != null && !fieldName.equals("")) {
                        if (hAlignment == null || hAlignment.equals("")) {
                            hAlignment = ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(ds, fieldName, aggFun);
                        }
                        if (vAlignment == null || vAlignment.equals("")) {
                            vAlignment = ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(ds, fieldName, aggFun);
                        }
                        if (format == null || format.equals("")) {
                            format = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(ds, fieldName, aggFun);
                        }
                    }
                }
            } catch (Exception e) {
                // If the lookup throws, only the horizontal alignment falls back to "Right";
                // format and vertical alignment keep whatever they held, possibly null, and are
                // still written below.
                if (hAlignment == null || hAlignment.equals("")) {
                    hAlignment = "Right";
                }
            }
        }
        view.format.set(format);
        view.VAlignment.setUnitValue(vAlignment);
        view.HAlignment.setUnitValue(hAlignment);
    }

    private JetRptCTAggSpecialField clearJetFilterExpression(int xdepth, int ydepth, int index, CTSpecialFldInfo special, DataSet ds) {
        // Copies the special field's settings onto a new editable field; special must not be null.
        JetRptCTAggSpecialField view = (JetRptCTAggSpecialField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTAggSpecialField.class, "", 0);
        view.setEditable();
        view.xdepth.set(xdepth);
        view.ydepth.set(ydepth);
        view.index.set(index);
        view.type.set(special.get_type());
        view.function.set(special.get_function());
        view.breakBy.set(special.get_breakBy());
        view.refer.set(special.get_refer());
        view.referIndex.set(special.get_referIndex());
        view.isXheader.set(special.get_isX());
        return view;
    }

    private JetRptCTAggField clone(int xdepth, int ydepth, int index, CTSumFldInfo agg, DataSet ds) {
        JetRptCTAggField view = (JetRptCTAggField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTAggField.class, "", 0);
        view.setEditable();
        view.xdepth.set(xdepth);
        view.ydepth.set(ydepth);
        view.index.set(index);
        if (agg != null) {
            // Only property names in this list are copied, and only when the view has a property
            // of that name and the value is a non-blank String; all others keep the new field's
            // defaults.
            Vector v = appendAllActionInMtoAItemToActionContainer();
            Hashtable ht = agg.getProperties();
            for (int i = 0; i < v.size(); i++) {
                String attName = (String) v.get(i);
                if (ht.containsKey(attName)) {
                    JetProperty p = view.nameToProperty(attName);
                    Object valueObject = ht.get(attName);
                    if (p != null && valueObject != null && valueObject instanceof String) {
                        String value = (String) valueObject;
                        if (value.trim().length() > 0) {
                            p.setUnitValue(value);
                        }
                    }
                }
            }
        }
        return view;
    }

    @Override
    public JetRptCTCrossTab setSuppressAllSubTotal(JetRptCTCrossTab ct, boolean direction, boolean isSub) {
        Vector children = ct.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            // Exact class match, so subclasses of the header text field are left alone; only
            // non-zero depths are subtotal cells, and every one on the chosen axis gets the same
            // flag.
            if (JetRptCTHdTextField.class == child.getClass()) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
                if (direction) {
                    if (textField.isXheader.get()) {
                        if (textField.depth.get() != 0) {
                            textField.suppressAggreate.set(isSub);
                        }
                    }
                } else {
                    if (!textField.isXheader.get()) {
                        if (textField.depth.get() != 0) {
                            textField.suppressAggreate.set(isSub);
                        }
                    }
                }
            }
        }
        return ct;
    }

    @Override
    public JetRptCTCrossTab setSuppressGroundTotal(JetRptCTCrossTab ct, boolean direction, boolean isGround) {
        Vector children = ct.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            // set GroundTotal cell
            if (JetRptCTHdTextField.class == child.getClass()) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
                if (direction) {
                    if (textField.isXheader.get()) {
                        if (textField.depth.get() == 0) {
                            textField.suppressAggreate.set(isGround);
                            // Stops at the first depth-0 header text field on the chosen axis, so
                            // only that one field's grand-total flag is changed.
                            break;
                        }
                    }
                } else {
                    if (!textField.isXheader.get()) {
                        if (textField.depth.get() == 0) {
                            textField.suppressAggreate.set(isGround);
                            break;
                        }
                    }
                }
            }
        }
        return ct;
    }

    /**
     * Applies the inherited styles, or else the crosstab's own style list, to the given fields.
     */
    private void cloneExpression(JetRptCTCrossTab currentCrosstab, Vector vFields, Vector crossTabStyleList) {

        String crossTabCssName = ObjectLogicFactory.getViewLogic().getCSSFileName(currentCrosstab);
        // When styles are inherited, the parent's style list is used and the crosstab's own list
        // is ignored.
        if (ObjectLogicFactory.getViewLogic().isStyleInherit(currentCrosstab)) {
            Vector cstableInheritedStyles = ObjectLogicFactory.getViewLogic().getStyleNameList((JetRptObject) currentCrosstab.getParent());
            for (int i = 0; i < vFields.size(); i++) {
                Object obj = vFields.elementAt(i);
                ObjectLogicFactory.getViewLogic().applyStyle(obj, cstableInheritedStyles, true);
            }
        } else {
            // The crosstab's own styles are only applied when a CSS file is named, it is not
            // "None*.css", and the list is non-empty; otherwise the fields keep their current
            // style.
            if (crossTabCssName != null && crossTabCssName.trim().length() != 0 && !crossTabCssName.equals("None*.css") && crossTabStyleList != null) {
                if (crossTabStyleList != null && crossTabStyleList.size() > 0) {
                    for (int i = 0; i < vFields.size(); i++) {
                        Object obj = vFields.elementAt(i);
                        ObjectLogicFactory.getViewLogic().applyStyle(obj, crossTabStyleList, true);
                    }
                }
            }
        }
    }

    /**
     * True if any row title, column title or summary label is non-empty.
     */
    private boolean columnName(CrosstableInfo ctinfo) {
        Vector vrow = ctinfo.getRowFldInfos();
        Vector vcolumn = ctinfo.getColumnFldInfos();
        Vector vvalue = ctinfo.getSummaryFldInfos();
        for (int i = 0; i < vrow.size(); i++) {
            CTHdFldInfo rowFldInfo = (CTHdFldInfo) vrow.get(i);
            if (rowFldInfo.get_title() != null && rowFldInfo.get_title().length() > 0) {
                return true;
            }
        }
        for (int i = 0; i < vcolumn.size(); i++) {
            CTHdFldInfo rowFldInfo = (CTHdFldInfo) vcolumn.get(i);
            if (rowFldInfo.get_title() != null && rowFldInfo.get_title().length() > 0) {
                return true;
            }
        }
        for (int i = 0; i < vvalue.size(); i++) {
            CTSumFldInfo rowFldInfo = (CTSumFldInfo) vvalue.get(i);
            if (rowFldInfo.get_label() != null && rowFldInfo.get_label().length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * True if any summary field has a non-empty label.
     */
    private boolean columnTotalOnLeft(CrosstableInfo ctinfo) {
        Vector vvalue = ctinfo.getSummaryFldInfos();
        for (int i = 0; i < vvalue.size(); i++) {
            CTSumFldInfo rowFldInfo = (CTSumFldInfo) vvalue.get(i);
            if (rowFldInfo.get_label() != null && rowFldInfo.get_label().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any column header has a non-empty title.
     */
    private boolean compile(CrosstableInfo ctinfo) {
        Vector vcolumn = ctinfo.getColumnFldInfos();
        for (int i = 0; i < vcolumn.size(); i++) {
            CTHdFldInfo rowFldInfo = (CTHdFldInfo) vcolumn.get(i);
            if (rowFldInfo.get_title() != null && rowFldInfo.get_title().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any row header has a non-empty title.
     */
    private boolean contains(CrosstableInfo ctinfo) {
        Vector vrow = ctinfo.getRowFldInfos();
        for (int i = 0; i < vrow.size(); i++) {
            CTHdFldInfo rowFldInfo = (CTHdFldInfo) vrow.get(i);
            if (rowFldInfo.get_title() != null && rowFldInfo.get_title().length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * If a crosstab is a Cubeable Crosstab.
     * 
     * @param jctCrosstab
     * @return boolean
     */
    @Override
    public boolean IsCubeableCrosstab(JetRptCTCrossTab jctCrosstab) {

        // Has declared dataSet, dataInherit is false, and dataSet can be obtained
        if (jctCrosstab.dataInherit.get() || jctCrosstab.dataSet.getObject() == null) {
            return false;
        }
        // Should not declared TypedFilterExpression
        Vector vTemp = jctCrosstab.getChildren();
        for (int i = 0; i < vTemp.size(); i++) {
            if (vTemp.get(i) instanceof JetRptTypedFilterExpression) {
                return false;
            }
        }

        return true;
    }

    /**
     * Builds a CrosstableInfo from the given expressions and generates the crosstab.
     * 
     * @return JetRptCTCrossTab
     */
    @Override
    public JetRptCTCrossTab createCrossTable(java.util.Vector rowExpressions, java.util.Vector colExpressions, java.util.Vector aggregations,
            boolean crosstabDirection, // true:vertical, false:horizontal
            int mergeNulls) {
        // The flag means true for vertical, so the stored horizontal setting is its negation;
        // mergeNulls is passed on as the boundary value.
        CrosstableInfo crosstableInfo = new CrosstableInfo(null, null, rowExpressions, colExpressions, aggregations);
        crosstableInfo.setBoundary(mergeNulls);
        crosstableInfo.setHorizontal(!crosstabDirection);
        return createCrossTable(crosstableInfo);
    }

    @Override
    public int getCrosstabHeight(JetRptCTCrossTab crosstabObject)
    {
        // A new geometry state is built on each call, so the result always reflects the crosstab's
        // current fields.
        return (new CrosstableGeometryState(crosstabObject)).getCrosstabHeight();
    }

    @Override
    public int getCrosstabWidth(JetRptCTCrossTab crosstabObject)
    {
        return (new CrosstableGeometryState(crosstabObject)).getCrosstabWidth();
    }

    @Override
    public String getDimensionNameByMappingName(String mappingName, java.util.Hashtable nameHas2DimeansionTable)
    {
        if (nameHas2DimeansionTable.containsKey(mappingName)) {
            return (String) nameHas2DimeansionTable.get(mappingName);
        } else {
            // Same numbering as the MDM names: with 4 stored entries the next new mapping name
            // gets "dimeansion5", and repeat calls return that stored name.
            int nCount = nameHas2DimeansionTable.size();
            String dimeansionName = "dimeansion" + String.valueOf(nCount + 1); //$NON-NLS-1$
            nameHas2DimeansionTable.put(mappingName, dimeansionName);
            return dimeansionName;
        }
    }

    @Override
    public String getMDMNameByMappingName(String mappingName, String aggFunc, java.util.Hashtable nameHas2MDMNameTable)
    {
        // The key joins mapping name and function, so one field under two functions gets two
        // names; e.g. "Sales" with "Sum" is stored as "Sales~@MF~Sum".
        String hashValue = mappingName + "~@MF~" + aggFunc; //$NON-NLS-1$
        if (nameHas2MDMNameTable.containsKey(hashValue)) {
            return (String) nameHas2MDMNameTable.get(hashValue);
        } else {
            // New names are numbered from the table size, e.g. a table with 2 entries yields
            // "MDMName3". The table is changed in place and later calls with the same key return
            // the stored name.
            int nCount = nameHas2MDMNameTable.size();
            String mdmName = "MDMName" + String.valueOf(nCount + 1); //$NON-NLS-1$
            nameHas2MDMNameTable.put(hashValue, mdmName);
            return mdmName;
        }
    }

    @Override
    public boolean isBlankDimension(JetRptCTCrossTab jctCrosstab)
    {
        Vector vTemp = jctCrosstab.getChildren();
        for (int i = 0; i < vTemp.size(); i++) {
            // One header field from the database on either axis is enough to make the dimensions
            // non-blank.
            if (vTemp.get(i) instanceof JetRptCTHdDBField) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isBlankMeasure(JetRptCTCrossTab jctCrosstab)
    {
        Vector vTemp = jctCrosstab.getChildren();
        for (int i = 0; i < vTemp.size(); i++) {
            Object objMeasure = vTemp.get(i);

            if (objMeasure instanceof JetRptCTAggInfo) {
                // A measure counts as filled when either its relative field or its column name is
                // non-empty.
                if (!((JetRptCTAggInfo) objMeasure).getRelativeField().equals("") //$NON-NLS-1$
                        || (((JetRptCTAggInfo) objMeasure).blColumnName.get() != null && !((JetRptCTAggInfo) objMeasure).blColumnName.get().equals(""))) //$NON-NLS-1$
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isBlankStructureCrosstab(JetRptCTCrossTab jctCrosstab)
    {
        // Only measures are checked, so a crosstab with dimensions but no filled measure still
        // counts as blank.
        return isBlankMeasure(jctCrosstab);
    }

    @Override
    public boolean isSuppressAllSubTotal(JetRptCTCrossTab ct, boolean direction) {
        boolean isSuppress = false;

        Vector children = ct.getChildren();

        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);

            if (JetRptCTHdTextField.class == child.getClass()) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;

                if (direction) {
                    if (textField.isXheader.get()) {
                        if (textField.depth.get() != 0) {
                            // The setter gives every subtotal cell on an axis the same flag, so
                            // the first one found stands for the axis; with no such cell the
                            // answer is false.
                            isSuppress = textField.suppressAggreate.get();
                            return isSuppress;
                        }
                    }
                } else {
                    if (!textField.isXheader.get()) {
                        if (textField.depth.get() != 0) {
                            isSuppress = textField.suppressAggreate.get();
                            return isSuppress;
                        }
                    }
                }
            }
        }

        return isSuppress;
    }

    @Override
    public boolean isSuppressGroundTotal(JetRptCTCrossTab ct, boolean direction) {
        boolean isSuppress = false;

        Vector children = ct.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);

            if (JetRptCTHdTextField.class == child.getClass()) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;

                if (direction) {
                    if (textField.isXheader.get()) {
                        // Reads the depth-0 header text field, the same cell the grand-total
                        // setter changes; false when the axis has none.
                        if (textField.depth.get() == 0) {
                            isSuppress = textField.suppressAggreate.get();
                            return isSuppress;
                        }
                    }
                } else {
                    if (!textField.isXheader.get()) {
                        if (textField.depth.get() == 0) {
                            isSuppress = textField.suppressAggreate.get();
                            return isSuppress;
                        }
                    }
                }
            }
        }

        return isSuppress;
    }

    /**
     * Applies the sizes computed by the geometry state to the crosstab and its fields.
     */
    private JetRptCTCrossTab containsKey(JetRptCTCrossTab crosstabObject, CrosstableGeometryState cts) {
        crosstabObject.width.setUnitValue(cts.getCrosstabWidth());
        crosstabObject.height.setUnitValue(cts.getCrosstabHeight());
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField field = (JetRptCTHdDBField) v.elementAt(i);
                // Column headers take column heights and widths by depth, row headers take row
                // values by depth.
                if (field.isXheader.get()) {
                    field.height.setUnitValue(cts.getColCTDBFieldHeight(field.depth.get()));
                    field.width.setUnitValue(cts.getColCTDBFieldWidth(field.depth.get()));
                } else {
                    field.width.setUnitValue(cts.getRowCTDBFieldWidth(field.depth.get()));
                    field.height.setUnitValue(cts.getRowCTDBFieldHeight(field.depth.get()));
                }
            } else if (v.elementAt(i) instanceof JetRptCTHdLabelField) {
                /* Modify the size of label */
                JetRptCTHdLabelField field = (JetRptCTHdLabelField) v.elementAt(i);
                // A label only changes along the layout axis: width in vertical layout, height
                // otherwise, both looked up by its index.
                if (crosstabObject.verticalLayout.get()) {
                    field.width.setUnitValue(cts.getVerticalAggTitleWidth(field.index.get()));
                } else {
                    field.height.setUnitValue(cts.getHorizontalAggTitleHeight(field.index.get()));
                }
            }

            else if (v.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField field = (JetRptCTAggField) v.elementAt(i);

                field.width.setUnitValue(cts.getAggFieldWidth(field.xdepth.get(), field.index.get()));
                field.height.setUnitValue(cts.getAggFieldHeight(field.ydepth.get(), field.index.get()));

            }

            else if (v.elementAt(i).getClass() == JetRptCTHdTextField.class) {
                JetRptCTHdTextField field = (JetRptCTHdTextField) v.elementAt(i);
                if (field.isXheader.get()) {
                    field.height.setUnitValue(cts.getColHeaderTextHeight(field.depth.get()));
                    field.width.setUnitValue(cts.getColCTTextFieldWidth(field.depth.get()));

                } else {
                    field.width.setUnitValue(cts.getRowHeaderTextWidth(field.depth.get()));
                    field.height.setUnitValue(cts.getRowCTTextFieldHeight(field.depth.get()));
                }
            }
        }
        return crosstabObject;
    }

    /**
     * Will adjust the crosstab to the new height.
     */
    @Override
    public JetRptCTCrossTab setCrosstabHeight(JetRptCTCrossTab crosstabObject, int newValue) {

        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setCrosstableHeight(newValue);
        containsKey(crosstabObject, cts);
        return crosstabObject;
    }

    /**
     * Will adjust the crosstab to the new width.
     * 
     * @param newValue
     *            crosstab width
     */
    @Override
    public JetRptCTCrossTab setCrosstabWidth(JetRptCTCrossTab crosstabObject, int newValue) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setCrosstableWidth(newValue);
        containsKey(crosstabObject, cts);
        return crosstabObject;
    }

    /**
     * Will adjust height of an aggregate field and its neighbours.
     */
    @Override
    public JetRptCTCrossTab setHeightOfAggField(JetRptCTCrossTab crosstabObject, int direction, int newValue, int className) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setAggFieldHeight(direction, newValue, className);
        containsKey(crosstabObject, cts);
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setHeightOfAggTitle(JetRptCTCrossTab crosstabObject, int index, int height) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setHorizontalAggTitleHeight(index, height);
        containsKey(crosstabObject, cts);
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setHeightOfColumnDBHDField(JetRptCTCrossTab crosstabObject, int style, int newValue) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setColCTDBFieldHeight(style, newValue);
        containsKey(crosstabObject, cts);
        return crosstabObject;
    }

    /**
     * Will set aggregations repeat or not.
     * 
     * @param repeatAgg
     *            true to repeat aggregations
     */
    @Override
    public JetRptCTCrossTab setRepeatAggregation(JetRptCTCrossTab crosstabObject, boolean repeatAgg) {
        crosstabObject.repeatAgg.set(repeatAgg);
        // Repeating aggregations changes the layout, so the sizes are recomputed from the updated
        // crosstab and written back.
        containsKey(crosstabObject,  new CrosstableGeometryState(crosstabObject));
        return crosstabObject;
    }

    /**
     * Will adjust width of an aggregate field and its neighbours.
     */
    @Override
    public JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int newValue, int className) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setAggFieldWidth(direction, newValue, className);
        containsKey(crosstabObject, cts);
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField field = (JetRptCTAggField) v.elementAt(i);
                // The width was just set from the geometry state, so any binder tied to this
                // column's aggregate widths is removed; the other overload attaches one.
                if (field.xdepth.get() == direction) {
                    field.width.setChangeByObject(null);
                }
            }
        }
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int className, Object aBinder) {
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField field = (JetRptCTAggField) v.elementAt(i);
                if (field.xdepth.get() == direction) {
                    field.width.setChangeByObject(aBinder);
                }
            }
        }

        return crosstabObject;
    }

    @Override
    public JetProperty getWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int className) {
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField field = (JetRptCTAggField) v.elementAt(i);
                // All aggregate fields at one xdepth share a width, so the first match is
                // returned; null when no aggregate field has that xdepth.
                if (field.xdepth.get() == direction) {
                    return field.width;
                }
            }
        }
        return null;
    }

    @Override
    public JetRptCTCrossTab setWidthOfAggTitle(JetRptCTCrossTab crosstabObject, int direction, int newValue) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setVerticalAggTitleWidht(direction, newValue);
        containsKey(crosstabObject, cts);
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setWidthOfRowDBHDField(JetRptCTCrossTab crosstabObject, int style, int newValue) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setRowCTDBFieldWidth(style, newValue);
        containsKey(crosstabObject, cts);
        return crosstabObject;

    }

    @Override
    public List getAvailableRscListForConditionFM(JetRptField field, boolean isSummaryField) {
        // The last flag is false here and true in the link variant; both use the same lookup.
        return createField(field, isSummaryField, false);
    }

    @Override
    public List getAvailableRscListForLink(JetRptField field, boolean isSummaryField) {
        return createField(field, isSummaryField, true);
    }

    /**
     * Returns the first header field from the database on the given axis and depth, or null if
     * there is none.
     */
    private JetRptCTHdDBField createCrossTable(JetRptCTCrossTab crossTab, boolean isXHeader, int depth) {

        Vector children = crossTab.getChildren();

        for (int i = 0; i < children.size(); i++) {
            Object obj = children.get(i);
            if (obj instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField temp = (JetRptCTHdDBField) obj;
                if ((temp.isXheader.get() == isXHeader) && (temp.depth.get() == depth)) {
                    return temp;
                }
            }
        }
        return null;

    }

}
