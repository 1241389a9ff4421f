package jet.reportLogic.objectLogic;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.expression.IExpression;
import jet.ireport.IReport;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.JetRptSystemField;
import jet.report.filter.JetFilterExpression;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableDetail;
import jet.report.table.JetRptTableDetailColumn;
import jet.report.table.JetRptTableFooter;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableGroupColumn;
import jet.report.table.JetRptTableGroupFooter;
import jet.report.table.JetRptTableGroupHeader;
import jet.report.table.JetRptTableHeader;
import jet.report.table.JetRptTableRowObject;
import jet.report.table.JetRptTableSummaryColumn;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.FooterInfo;
import jet.reportLogic.objectInfo.GroupInfo;
import jet.reportLogic.objectInfo.HeaderInfo;
import jet.reportLogic.objectInfo.TableCellInfo;
import jet.reportLogic.objectInfo.TableInfo;
import jet.reportset.DataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.JetUSummary;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.MeasureInfo;

class TableLogicImpl extends DataContainerLogicImpl implements TableLogic {


    //by value
    @Override
    public JetRptNewTable drilToByValueOnGroup(
            JetRptTableGroup table,
            String groupBy,
            String blName,
            JetFilterExpression filter) {
        table.groupBy.set(groupBy);
        table.blColumnName.set(blName);

        // Replaces only the first filter expression child of the table. A null filter just removes
        // the old one.
        JetRptNewTable newTable = getTable(table);
        JetFilterExpression oldFilter = getParagraphLogic(newTable);

        if (oldFilter != null)
            newTable.remove(oldFilter);

        if (filter != null)
            newTable.add(filter);

        JetRptSystemField groupName = getGroupName(table);

        DataSet theDataSet = getUsedDataSet(getDataContainer(table, true));

        // The grouping column defaults to groupBy. A non-empty blName is mapped through the data
        // set instead.
        String columnName = groupBy;
        if (blName != null && !blName.equals("")) {
            columnName = theDataSet.getRefMappingName(blName);
        }

        String format = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(theDataSet, columnName, null);

        if (groupName != null)
            groupName.format.set(format);

        getOtherName(newTable, table, theDataSet);

        return newTable;
    }


    /**
     * Returns the first filter expression child, or null if there is none.
     */
    private JetFilterExpression getParagraphLogic(JetRptDataContainer table) {
        Vector c = table.getChildren();
        for (int i = 0; i < c.size(); i++) {
            JetRptObject o = (JetRptObject) c.elementAt(i);
            if (o instanceof JetFilterExpression)
                return (JetFilterExpression) o;
        }

        return null;
    }

    @Override
    public JetRptTableRowObject getTableRow(JetRptNewTable parent,
                                            int selectedRow) {
        return parent.getTableRowObj(selectedRow);
    }

    /**
     * Finds the cell whose span covers the given position. Spans are half-open, so a cell at row 2
     * with 3 rows covers rows 2, 3 and 4. Returns the first match, or null.
     */
    @Override
    public JetRptTableCell getTableCell(JetRptNewTable table, int row,
                                        int column) {

        Vector cells = table.getTableCells().elements();

        for (int i = 0; i < cells.size(); i++) {
            JetRptTableCell tcell = (JetRptTableCell) cells.elementAt(i);
            int startrow = tcell.getYIndex();
            int endrow = startrow + tcell.getRowNum();

            if (row < startrow || row >= endrow)
                continue;

            int startcol = tcell.getXIndex();
            int endcol = startcol + tcell.getColNum();

            if (column < startcol || column >= endcol)
                continue;

            return tcell;
        }

        return null;
    }


    /**
     * Shared context for one format pass over a table.
     */
    private class TableRelatedData {
        private IReport report;
        private JetRptNewTable table;
        private DataSet dataSet;
        private DataSet detailDataSet;
        private boolean initialized = false;
    }


    @Override
    public JetRptNewTable format(JetRptNewTable table, TableInfo tableInfo) {
        hasNext(tableInfo, table);
        getRenderType(table, tableInfo);

        IExpression aIExpression = tableInfo.getFilter();

        if (aIExpression != null)
            getResourceByName(table, aIExpression);

        DataSet detailDataSet = getUsedDataSet(table);
        DataSet theDS = tableInfo.getDataSet();
        TableRelatedData tabInfo = getParameterNameForSelectN(table, detailDataSet, theDS);
        // initialized is true only when the table environment is 1.
        tabInfo.initialized = (tableInfo.getTableEnv() == 1);

        if (tableInfo.getHeaderInfo() != null)
            getResourceEntity(table, table.getTableHeader(), tableInfo.getHeaderInfo());

        if (tableInfo.getFooterInfo() != null)
            getRightBorder(table, table.getTableFooter(), tableInfo.getFooterInfo());

        // The row index map is built only when there are child infos to apply.
        if (tableInfo.getChildren() != null) {
            Hashtable rowIndex = getRowIndex(table, tableInfo);
            getRowNum(tabInfo, table, table, tableInfo.getChildren(), rowIndex, getRefXIndex(tableInfo));
        }

        if (tableInfo.getAdvOption() != null)
            containsKey(table, tableInfo.getAdvOption());

        if (tableInfo.getSortInfos() != null) {
            applySortInfos(table, tableInfo.getSortInfos());
        }

        // Header and footer display infos are applied after the child rows have been formatted.
        getParent(tabInfo, tableInfo);

        this.getOperands(table, true);
        this.getOperator(table, true);

        return table;
    }

    private TableRelatedData getParameterNameForSelectN(JetRptNewTable table, DataSet detailDS, DataSet theDS) {
        TableRelatedData tabInfo = new TableRelatedData();
        tabInfo.table = table;
        tabInfo.report = ObjectLogicFactory.getBasicComponentLogic().getIReportOf(table);
        tabInfo.dataSet = theDS;
        tabInfo.detailDataSet = getUsedDataSet(table);
        return tabInfo;
    }


    /**
     * Pairs the n-th table header row with the n-th HeaderInfo, and likewise for footers, counting
     * the two separately. Rows beyond the supplied infos are left unchanged.
     */
    private void getParent(TableRelatedData tabInfo, TableInfo tabinfo) {
        JetRptNewTable table = tabInfo.table;
        Vector headerinfos = tabinfo.getHeaderInfos();
        Vector footerinfos = tabinfo.getFooterInfos();

        Vector children = table.getChildren();

        int headerIndex = 0;
        int footerIndex = 0;

        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            if (child instanceof JetRptTableHeader) {
                if (headerIndex < headerinfos.size()) {
                    Vector headerinfo = ((HeaderInfo) headerinfos.elementAt(headerIndex)).getDisplayInfos();
                    blColumnName(tabInfo, (JetRptTableRowObject) child, headerinfo);
                    headerIndex++;
                }
            }//end if tableheader
            else if (child instanceof JetRptTableFooter) {
                if (footerIndex < footerinfos.size()) {
                    Vector footerinfo = ((FooterInfo) footerinfos.elementAt(footerIndex)).getDisplayInfos();
                    blColumnName(tabInfo, (JetRptTableRowObject) child, footerinfo);
                    footerIndex++;
                }
            }
        }
    }//end getParent

    /**
     * Same pairing as getParent, but for the header and footer rows of one group panel.
     */
    private void getPresentationName(TableRelatedData tabInfo, JetRptTableGroup panel, GroupInfo groupinfo) {

        Vector headerinfos = groupinfo.getHeaderInfos();
        Vector footerinfos = groupinfo.getFooterInfos();

        Vector rowObjs = panel.getChildren();

        int headerIndex = 0;
        int footerIndex = 0;

        for (int i = 0; i < rowObjs.size(); i++) {
            Object child = rowObjs.elementAt(i);
            if (child instanceof JetRptTableGroupHeader) {
                if (headerIndex < headerinfos.size()) {
                    Vector headerinfo = ((HeaderInfo) headerinfos.elementAt(headerIndex)).getDisplayInfos();
                    blColumnName(tabInfo, (JetRptTableGroupHeader) child, headerinfo);
                    headerIndex++;
                }
            } else if (child instanceof JetRptTableGroupFooter) {
                if (footerIndex < footerinfos.size()) {
                    Vector footerinfo = ((FooterInfo) footerinfos.elementAt(footerIndex)).getDisplayInfos();
                    blColumnName(tabInfo, (JetRptTableGroupFooter) child, footerinfo);
                    footerIndex++;
                }
            }
        }
    }//end getPresentationName

    /**
     * All flags start true, and getProperties clears them as conditions fail.
     */
    private class DefaultTableStatus {
        private boolean allDetailsVisible = true;
        private boolean groupColumnsVisible = true;
        private boolean combineGroupHeader = true;
        private boolean createFooterColumn = true;
        private Vector detailStates = new Vector();
        private Vector detailColumns = new Vector();
        private Vector groupColumns = new Vector();

        private JetRptTableDetail detail = null;
    }


    /**
     * Derives the default layout flags from the detail rows, detail columns and group columns of
     * the table.
     */
    private DefaultTableStatus getProperties(JetRptNewTable table) {
        DefaultTableStatus ret = new DefaultTableStatus();

        boolean createAllDetails = true, showGroupColumns = true, createFooterColumn = true;
        int i;

        Vector detailstates = getTableGroup(table.getAllRows());
        Vector columns = table.getTableDetailColumns();

        ret.detailStates = detailstates;
        ret.detailColumns = columns;

        // The first detail row for which getIndentSize is false turns off both allDetails and the
        // footer column, and it is recorded.
        for (i = 0; i < detailstates.size(); i++) {
            JetRptTableDetail row = (JetRptTableDetail) detailstates.elementAt(i);
            boolean indent = getIndentSize(row);
            if (!indent) {
                createAllDetails = createFooterColumn = false;
                ret.detail = row;
                break;
            }
        }

        // Reached only when every detail row passed, including when there are none; then any
        // visible detail column clears createAllDetails.
        if (i == detailstates.size()) {
            for (int j = 0; j < columns.size(); j++) {
                JetRptTableDetailColumn column = (JetRptTableDetailColumn) columns.elementAt(j);
                if (!column.isInvisible()) {
                    createAllDetails = false;
                    break;
                }
            }
        }

        boolean combineGroups = false;

        Vector groupColumns = table.getTableGroupColumns();
        // A single invisible group column hides all group columns.
        for (i = 0; i < groupColumns.size(); i++) {
            JetRptTableGroupColumn column = (JetRptTableGroupColumn) groupColumns.elementAt(i);
            if (column.isInvisible()) {
                showGroupColumns = false;
                break;
            }
        }

        ret.groupColumns = groupColumns;

        // Combining group headers is only considered when all group columns are visible.
        if (showGroupColumns) {
            Vector groups = table.getGroupPanels();
            boolean result = getProperty(groups, createFooterColumn, createAllDetails);
            if (result) {
                combineGroups = true;
            }
        }

        ret.allDetailsVisible = createAllDetails;
        ret.groupColumnsVisible = showGroupColumns;
        ret.combineGroupHeader = combineGroups;

        ret.createFooterColumn = createFooterColumn;
        return ret;
    }


    /**
     * Decides whether group headers can be combined. Every group must have exactly one header and
     * one footer, or the answer is false. The footer check expects the last group to differ from
     * the others in which row getIndentSize accepts. The loop stops early once both flags are
     * false, and the result is true if either flag survives. An empty group list gives true unless
     * showfooter is false and createall is true.
     */
    private boolean getProperty(Vector groups, boolean showfooter, boolean createall) {
        boolean footer = showfooter ? true : false;
        boolean inline = createall ? false : true;

        for (int i = 0; (footer || inline) && i < groups.size(); i++) {
            JetRptTableGroup panel = (JetRptTableGroup) groups.elementAt(i);
            Vector headers = getTableColumnNum(panel);
            if (headers.size() != 1)
                return false;

            Vector footers = getTableColumns(panel);
            if (footers.size() != 1)
                return false;

            JetRptTableGroupHeader header = (JetRptTableGroupHeader) headers.elementAt(0);
            JetRptTableGroupFooter footer1 = (JetRptTableGroupFooter) footers.elementAt(0);

            if (footer && showfooter) {
                if (i == groups.size() - 1) {
                    if (getIndentSize(header))
                        footer = false;
                    else if (!getIndentSize(footer1))
                        footer = false;
                }
                else {
                    if (!getIndentSize(header))
                        footer = false;
                    else if (getIndentSize(footer1))
                        footer = false;
                }
            }

            if (inline && !createall) {
                if (!getIndentSize(header))
                    inline = false;
                else if (getIndentSize(footer1))
                    inline = false;
            }
        }

        if (!footer && !inline)
            return false;

        return true;
    }


    /**
     * Creates one summary field per summary column, keyed by the column's index, then adds a copy
     * to the target rows of every container. Every container must be a table or a group panel. If
     * two columns share an index, the later field replaces the earlier one.
     */
    private Vector getQueryName(TableRelatedData tabInfo, Vector containers) {
        IReport report = tabInfo.report;
        Vector columns = tabInfo.table.getTableSummaryColumns();
        DataSet dataset = tabInfo.dataSet;

        String dataName = "";
        String name = "";
        String qname = "";
        Hashtable names = new Hashtable();
        JetRptField field;
        String aggFunction = "";

        for (int i = 0; i < columns.size(); i++) {
            JetRptTableSummaryColumn column = (JetRptTableSummaryColumn) columns.elementAt(i);

            if (dataset.getDataResourceType() == 0) {
                dataName = column.getBindDataName();
                qname = dataName;

                // only dynamic summaries get a summary field
                Object elem = dataset.getResourceByName(dataName);
                if (!(elem instanceof JetUSummary) || !ReportTools.isUseDynamicSummary((JetUSummary) elem))
                    continue;
            }
            else {
                name = column.getBindDataName();
                qname = name;

                BLNode node = ObjectLogicFactory.getDataSetLogic().getRefDataElementByBLQualifyName(dataset.getCurrentUniverse(),
                        report,
                        dataset.getDataSourceName(),
                        dataset.getQueryName(),
                        dataset.getBlName(),
                        dataset.getDataResourceType(),
                        qname);
                int ntype = node.getElementType();

                // Only element type 5 nodes are read as MeasureInfo for their aggregate function.
                if (ntype == 5 || ntype == 5) {
                    MeasureInfo mi = (MeasureInfo) node;
                    aggFunction = mi.getAggFunction();
                }
            }

            DisplayFieldInfo dfInfo = new DisplayFieldInfo(name, dataName, "", null);
            dfInfo.setFieldType(10);

            this.applyStyle(dfInfo, ObjectLogicFactory.getDataSetLogic().getResourceEntity(dataset.getCurrentUniverse(),
                    report,
                    dataset.getDataSourceName(),
                    dataset.getQueryName(),
                    dataset.getBlName(),
                    dataset.getDataResourceType(),
                    qname,
                    dataset.getDataResourceType() != 0), aggFunction);

            field = addChild(dfInfo);

            names.put(tabInfo.table.getColumnIndex(column), field);
        }

        Vector allRow = tabInfo.table.getAllRows();

        Vector ret = new Vector();
        for (int i = 0; i < containers.size(); i++) {
            Vector found = getRefClmIndex((JetRptObject) containers.elementAt(i), names, allRow);
            ret.addAll(found);
        }

        return ret;
    }

    /**
     * Collects the rows that receive summary cells: table footers, and group headers or footers
     * for which getIndentSize is false. Children are scanned last to first, so rows are gathered
     * in reverse order. Gives null for any container that is not a table or a group panel.
     */
    private Vector getRefClmIndex(JetRptObject container, Hashtable names, Vector allRow) {
        if (!(container instanceof JetRptNewTable) && !(container instanceof JetRptTableGroup))
            return null;

        Vector children = container.getChildren();

        Vector headers = new Vector();
        Vector footers = new Vector();
        Vector ids = new Vector();

        for (int i = children.size() - 1; i >= 0; i--) {
            Object child = children.elementAt(i);

            if (child instanceof JetRptTableFooter) {
                footers.add((JetRptTableRowObject) child);
            } else if (child instanceof JetRptTableGroupFooter) {
                if (!getIndentSize((JetRptTableRowObject) child))
                    footers.add((JetRptTableRowObject) child);
                else
                    ids.add((JetRptTableRowObject) child);
            } else if (child instanceof JetRptTableGroupHeader) {
                if (!getIndentSize((JetRptTableRowObject) child))
                    headers.add((JetRptTableRowObject) child);
            }
        }

        // If there are no footers, fall back to qualifying group headers, then to the group
        // footers that were passed over.
        if (footers.size() == 0) {
            if (headers.size() != 0)
                footers = headers;
            else
                footers = ids;
        }

        Vector ret = new Vector();
        if (footers.size() > 0) {
            JetRptNewTable table = getTable(container);
            Enumeration keys = names.keys();

            while (keys.hasMoreElements()) {
                int i = ((Integer) keys.nextElement()).intValue();
                JetObject d = (JetObject) names.get(Integer.valueOf(i));

                // The first row gets the original field. Each later row gets a deep duplicate of
                // the previous one, so no field object is shared between rows.
                for (int j = 0; j < footers.size(); j++) {
                    int index = allRow.indexOf((JetRptTableRowObject) footers.elementAt(j));
                    ret.add(appandColumn(table, index, i, d));
                    d = d.deepDupWithName();
                }
            }
        }


        return ret;
    }

    @Override
    public JetRptNewTable formatGroup(JetRptNewTable table, TableInfo tableInfo) {
        Hashtable hashtable = getRowIndex(table, tableInfo);
        DataSet detailDataSet = getUsedDataSet(table);
        DataSet theDataSet = tableInfo.getDataSet();
        TableRelatedData info = getParameterNameForSelectN(table, detailDataSet, theDataSet);

        info.initialized = (tableInfo.getTableEnv() == 1);

        getSortContainer(info, table, table, tableInfo.getChildren(), hashtable);

        getOperands(table, true);
        getOperator(table, true);

        return table;
    }


    /**
     * Builds the property changes that indent the group name of each group panel in turn. Panels
     * and group infos are paired by index, so there must be at least as many group infos as
     * panels.
     */
    @Override
    public Hashtable getIndentSize(JetRptNewTable table, TableInfo tableInfo) {
        Hashtable props = new Hashtable();
        if (table.horizontal.get()) {
            int tableWidth = table.width.getUnit();
            Vector panels = table.getGroupPanels();
            Vector groupInfos = tableInfo.getGroupInfos();

            IndentInfo preInfo = new IndentInfo();
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);
                GroupInfo groupinfo = (GroupInfo) groupInfos.get(i);
                int size = groupinfo.getIndentSize();
                // A group whose name is not indented steps by 1037, the same value the helper uses
                // as the default name height.
                if (!groupinfo.isIndentGroupName())
                    size = 1037;
                preInfo = getRefDataElementByBLQualifyName(panel, preInfo.indent, size,
                        preInfo.overflowed, tableWidth, props);
            }
        }
        else {
            // The vertical layout also takes table.width as its limit and steps by 6000 when the
            // name is not indented, matching the helper's default name width.
            int tableHeight = table.width.getUnit();
            Vector panels = table.getGroupPanels();
            Vector groupInfos = tableInfo.getGroupInfos();

            IndentInfo preInfo = new IndentInfo();
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);
                GroupInfo groupinfo = (GroupInfo) groupInfos.get(i);
                int size = groupinfo.getIndentSize();
                if (!groupinfo.isIndentGroupName())
                    size = 6000;
                preInfo = getRefDataElement(panel, preInfo.indent, size, preInfo.overflowed, tableHeight, props);
            }
        }
        return props;
    }

    @Override
    public Hashtable getIndentSize(JetRptNewTable table, int indentSize) {
        Hashtable props = new Hashtable();
        if (table.horizontal.get()) {
            int tableWidth = table.width.getUnit();
            Vector panels = table.getGroupPanels();

            IndentInfo preInfo = new IndentInfo();
            int delta = 0;
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);

                // In the horizontal layout the step is always 0, so indentSize only affects the
                // vertical layout.
                preInfo = getRefDataElementByBLQualifyName(panel, preInfo.indent, delta, preInfo.overflowed, tableWidth, props);
            }
        }
        else {
            int tableHeight = table.width.getUnit();
            Vector panels = table.getGroupPanels();

            IndentInfo preInfo = new IndentInfo();
            for (int i = 0; i < panels.size(); i++) {
                JetRptTableGroup panel = (JetRptTableGroup) panels.get(i);

                preInfo = getRefDataElement(panel, preInfo.indent, indentSize, preInfo.overflowed, tableHeight, props);
            }
        }
        return props;
    }

    /**
     * Running position and overflow flag carried from one group to the next.
     */
    private class IndentInfo {
        private int indent = 0;
        private boolean overflowed = false;
    }


    /**
     * Moves one group's name field along the layout axis (x and width here) and returns the
     * running position for the next group. Groups that start with an inline header, or a negative
     * step, pass the position and overflow flag through unchanged. A group is moved only when its
     * IndentX equals the name's x; with no name field, x is -1 and the width defaults to 6000.
     */
    private IndentInfo getRefDataElement(JetRptTableGroup qcontainer, int indent, int indentSize, boolean overflowed, int tableHeight, Hashtable props) {
        if (getRefMappingName(qcontainer) || indentSize < 0) {
            IndentInfo info = new IndentInfo();
            info.indent = indent;
            info.overflowed = overflowed;
            return info;
        }

        JetRptSystemField name = getGroupName(qcontainer);

        int px = -1;
        int width = 6000;

        if (name != null) {
            px = name.x.getUnit();
            width = name.width.getUnit();
        }

        //是否需要调整。
        if (qcontainer.getIndentX() == px) {
            // Clamp once. For example, with a limit of 10000, a width of 6000 and an indent of
            // 5000, the sum 11000 is too large, so the indent becomes 4000 and overflowed is set;
            // it never goes below 0.
            if (!overflowed && indent + width > tableHeight) {
                indent = tableHeight - width;
                if (indent < 0)
                    indent = 0;
                overflowed = true;
            }

            // Properties are written only when the position really changes. Values are stored as
            // strings keyed by the property names of the name field and the group.
            if (indent != px) {
                if (name != null)
                    props.put(name.nameToProperty("X"), String.valueOf(indent));

                props.put(qcontainer.nameToProperty("IndentX"), String.valueOf(indent));
            }
        }


        // After an overflow the indent stops growing, so every later group stays at the clamped
        // position.
        if (!overflowed)
            indent += indentSize;

        IndentInfo info = new IndentInfo();
        info.indent = indent;
        info.overflowed = overflowed;

        return info;
    }

    /**
     * Same as getRefDataElement, but works on y and height and clamps against tableWidth. With no
     * name field, y is -1 and the height defaults to 1037.
     */
    private IndentInfo getRefDataElementByBLQualifyName(JetRptTableGroup qcontainer, int indent, int indentSize, boolean overflowed, int tableWidth, Hashtable props) {
        if (getRefMappingName(qcontainer) || indentSize < 0) {
            IndentInfo info = new IndentInfo();
            info.indent = indent;
            info.overflowed = overflowed;
            return info;
        }

        JetRptSystemField name = getGroupName(qcontainer);

        int py = -1;
        int height = 1037;

        if (name != null) {
            py = name.y.getUnit();
            height = name.height.getUnit();
        }

        //是否需要调整。
        if (qcontainer.getIndentX() == py) {
            if (!overflowed && indent + height > tableWidth) {
                indent = tableWidth - height;
                if (indent < 0)
                    indent = 0;
                overflowed = true;
            }

            if (indent != py) {

                if (name != null)
                    props.put(name.nameToProperty("Y"), String.valueOf(indent));

                props.put(qcontainer.nameToProperty("IndentX"), String.valueOf(indent));
            }
        }


        if (!overflowed)
            indent += indentSize;

        IndentInfo info = new IndentInfo();
        info.indent = indent;
        info.overflowed = overflowed;

        return info;
    }

    /**
     * True when the group's first row is an inline group header. An empty group gives false.
     */
    private boolean getRefMappingName(JetRptTableGroup qcontainer) {
        Vector children = qcontainer.getChildren();
        // only the first row of the group is checked for an inline header
        if (children.size() > 0) {
            Object one = children.get(0);
            return one instanceof JetRptTableGroupHeader && ((JetRptTableGroupHeader) one).isInline();
        }
        return false;
    }

    /**
     * Counts header infos that belong to a group and lie vertical to the detail. Two such headers
     * give 2.
     */
    private int getRefXIndex(TableInfo tableInfo) {
        Vector rowinfo = tableInfo.getRowInfo();
        int index = 0;
        for (int i = 0; i < rowinfo.size(); i++) {
            Object elem = rowinfo.elementAt(i);
            if (elem instanceof HeaderInfo && ((HeaderInfo) elem).getParent() instanceof GroupInfo && ((HeaderInfo) elem).isVerticalToDetail())
                index++;
        }
        return index;
    }


    @Override
    public void formatCellInfo(JetRptNewTable table, TableCellInfo cellInfo) {
    }


    /**
     * Syncs the cell's children with formats. Children that are not listed are removed first, then
     * missing entries are appended at the end, with templates going through addField.
     */
    private void getRelatedTableCells(JetRptTableCell tableCell, Vector formats) {

        Vector formats1 = tableCell.getChildren();
        int i;

        for (i = 0; formats1 != null && i < formats1.size(); i++) {
            JetObject one = (JetObject) formats1.elementAt(i);
            if (!formats.contains(one))
                this.basicComponentLogic.remove(one);
        }

        for (i = 0; formats != null && i < formats.size(); i++) {
            if (!formats1.contains((JetObject) formats.elementAt(i))) {
                JetObject o = (JetObject) formats.elementAt(i);
                if (o instanceof JRObjectTemplate)
                    addField(tableCell, (JRObjectTemplate) o);
                else
                    this.basicComponentLogic.add(tableCell, o, -1, false);
            }
        }
    }

    /**
     * Copies the data set reference and passes the size, orientation and inheritance settings as
     * strings.
     */
    private void getRenderType(JetRptNewTable table, TableInfo tableInfo) {
        table.dataSet.setReference(tableInfo.getDataSet());
        getId(table.height, String.valueOf(tableInfo.getHeight()), true);
        getId(table.width, String.valueOf(tableInfo.getWidth()), true);
        getId(table.horizontal, String.valueOf(tableInfo.isHorizontal()), true);
        getId(table.dataInherit, String.valueOf(tableInfo.isInheritDataSet()), true);
    }


    private void getResourceByName(JetRptNewTable table, IExpression aIExpression) {
        setIExpression(table, aIExpression);
    }

}
