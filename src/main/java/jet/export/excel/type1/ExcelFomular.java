/*
 * Builds Excel formulas for report summary fields so that each summary cell refers back to the
 * sheet cells holding the data it summarises. A layout pass (searchFormula and the search and
 * process methods) walks a page's containers and keeps the open groups up to date through
 * clearGroup, addGroup and a stack of group names. It records each data cell's position in the
 * FormulaInfo area tables, and each summary cell's position in pendingAreas, both under the
 * current sheet name; getSumInfo fills the summary tables from the Communicator's per-field
 * summary info. saveSheetState moves a sheet's summary positions into sheetAreas, makeFormularArea
 * turns the recorded positions into sheet-and-column row sets as cells are written and queues
 * summary cells in pendingCells, and makeFormularRecord finally writes each queued cell as a
 * formula or number cell. setCurrentKey keeps one set of the summary tables per object key and
 * swaps it into the fields.
 */
package jet.export.excel.type1;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGMap;
import jet.datastream.DSGroup;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParameterForm;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.export.excel.ExcelCache;
import jet.export.excel.ExcelToolkit;
import jet.export.excel.api.BlankCell;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.ExcelWorkBook;
import jet.export.excel.api.ExcelWorkSheet;
import jet.export.excel.api.FormulaCell;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.NumberCell;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.export.util.LongKeyHashtable;
import jet.util.JRInterruptedException;
import jet.util.ReportFormat;

/**
 * One instance serves one exporter and cache. setCurrentKey and resetState replace most of the
 * table fields with other instances, so code should read the tables through the fields each time
 * rather than hold on to old references.
 */
public class ExcelFomular {
    
    private Communicator communicator;
    /**
     * Supplies split-container export, linked-report positions, the locale, the current page
     * number and the error listeners used below.
     */
    private final ExportToXlsType1 exporter;
    private String encoding = "UTF-8";
    /**
     * Integer keys 0 to 3 into the map that getFldSummaryInfo returns: the field name, the
     * function value, the summary key and an optional suffix for that key.
     */
    private Integer nameKey = new Integer(0);
    private Integer functionKey = new Integer(1);
    private Integer summaryKey = new Integer(2);
    private Integer suffixKey = new Integer(3);
    private ExcelCache excelCache;
    /**
     * Column name to the summary keys that are open at this point in the layout; recordAreas adds
     * a data cell only to the formulas of these keys.
     */
    private Hashtable groupSums;
    /**
     * Summary key to a table of column name to its distinct function values. getSumInfo fills it
     * when its flag is false, and clearGroup reads it at each group begin and end.
     */
    private Hashtable sumsByKey;
    /**
     * Sheet name to a table of summary-cell key to the FormulaInfo that cell will show; only
     * saveSheetState fills it, taking entries from pendingAreas.
     */
    private Hashtable sheetAreas;
    /**
     * Same shape as sumsByKey, but filled when getSumInfo's flag is true, and read by addGroup for
     * header objects.
     */
    private Hashtable countsByKey;
    /**
     * Column name to a table of summary key to a list of FormulaInfo; appendAreas adds header-side
     * data cells to every FormulaInfo listed for the column.
     */
    private Hashtable fieldSums;
    /**
     * Key NAME*SUMMARY*function to the FormulaInfo whose areas collect data-cell positions on the
     * non-header path.
     */
    private Hashtable formulaInfos;
    /**
     * Replacement summary keys looked up by the built summary key; it is empty until
     * setCommunicator runs.
     */
    private Hashtable functionNames;
    private Hashtable savedStates;
    private Vector currentKeys;
    private Hashtable pageSums;

    /**
     * Starts every table empty. pendingAreas, pendingCells and the group-stack fields get their
     * initial values in their declarations, and the Communicator arrives later through
     * setCommunicator.
     */
    public ExcelFomular(ExportToXlsType1 exportxls, ExcelCache excelCache) {
        this.excelCache = excelCache;
        formulaInfos = new Hashtable();
        groupSums = new Hashtable();
        sheetAreas = new Hashtable();
        sumsByKey = new Hashtable();
        countsByKey = new Hashtable();
        savedStates = new Hashtable();
        pageSums = new Hashtable();
        fieldSums = new Hashtable();
        sheetColumnTypes = new Hashtable();
        currentKeys = new Vector();
        exporter = exportxls;
    }

    /**
     * Reads only the current key's tables, so its result can change after setCurrentKey switches
     * keys; the layout methods skip all group and area work while it is false.
     */
    public boolean getHasSum() {
        if (sumsByKey.size() == 0 && countsByKey.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Turns true once saveSheetState has moved at least one sheet's summary cells into the current
     * sheetAreas. makeFormularArea does nothing until then.
     */
    boolean hasSheetFormulas() {
        if (sheetAreas.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Any older pageSums table stays in whatever state was already saved in stateMap.
     */
    public void newSumsPerPg() {
        pageSums = new Hashtable();
    }

    /**
     * Must run before getSumInfo or collectAreas, which call the Communicator. It also rebuilds
     * functionNames from the new Communicator's table.
     */
    public void setCommunicator(Communicator comm) {
        communicator = comm;
        functionNames = buildParams();
    }

    /**
     * Walks the top-level objects of one page. keys holds Object[] entries of a field and its
     * long[]{xoffset, yoffset}, and the two maps translate those offsets into grid factors.
     * Top-level groups always go through clearGroup, the non-header path, and plain containers are
     * searched with sheets set to -1.
     */
    public void searchFormula(DSPage page, LongKeyHashtable yLittleMap, LongKeyHashtable xLittleMap, ArrayList keys, int level) throws JRStopEngineException, IOException, DocumentException {
        int sheets = -1;
        // Only keys that setCurrentKey meets during this page's walk are listed.
        currentKeys = new Vector();

        for (int i = 0; i < page.size(); i++) {
            JRObjectResult obj = ExportUtil.getRealObject(page.getObject(i));
            if (getHasSum()) {
                clearGroup(obj);
            }
            if (excelCache.isExport(obj)) {
                if (obj instanceof DSContainer) {
                    // Split containers are handed whole to the exporter and cast to DSSubReport,
                    // so they are expected to be subreports; their children are not searched here.
                    if ((excelCache.isSplit((DSContainer) obj))) {
                        int bandNum = exporter.getBandCount((DSContainer) obj);
                        exporter.beginSplit((DSContainer) obj);
                        exporter.exportSplit((DSSubReport) obj, 0, bandNum);
                    } else if (obj instanceof DSTableObject) {
                        processTable((DSTableObject) obj, 0, yLittleMap, xLittleMap, keys, level, true);
                    } else if (obj instanceof DSSubReport) {
                        processSubReport((DSSubReport) obj, 0, yLittleMap, xLittleMap, keys, level, true);
                    } else {
                        searchContainer((DSContainer) obj, 0, yLittleMap, xLittleMap, keys, level, false, sheets);
                    }
                }
            }
        }
    }

    /**
     * Registers one DB field's summary definition at the given level. With flag false it fills
     * formulaInfos, sumsByKey and possibly groupSums; with flag true it fills fieldSums and
     * countsByKey. Fields that are not DSDBField, or that have no info at this level, are ignored.
     */
    public void getSumInfo(DSField field, boolean flag, int level) {
        if (field instanceof DSDBField) {
            Hashtable map = communicator.getFldSummaryInfo(level, field.getTemplateIndex());
            if (map != null && !map.isEmpty()) {
                String summaryValue = (String) map.get(functionKey);
                String name = ((String) map.get(nameKey)).toUpperCase();
                String summary = ((String) map.get(summaryKey)).toUpperCase();
                String suffix = (String) map.get(suffixKey);
                // For example, summary "grp" with suffix "x" becomes "GRP_X"; the function value
                // keeps its case.
                if (suffix != null && suffix.length() > 0) { 
                    summary += ('_' + suffix.toUpperCase());
                }
                // The built key is replaced only when functionNames holds an entry for it.
                if (functionNames != null && functionNames.get(summary) != null) {
                    summary = (String) functionNames.get(summary);
                }
                if (!flag) {
                    // For example, name "amount", summary "GRP_X" and function "Sum" give
                    // "AMOUNT*GRP_X*Sum". An existing entry is kept, so any areas already
                    // collected under that key survive.
                    String key = name + '*' + summary + '*' + summaryValue;
                    if (formulaInfos.get(key) == null) {
                        formulaInfos.put(key,new FormulaInfo(-1, -1, -1, 0, 15,summaryValue ));
                    }

                    // An empty summary key is placed in groupSums directly, because clearGroup
                    // only adds and removes named group keys. The "" key therefore stays open, and
                    // its formula collects every data cell of the column.
                    if (summary.length() == 0) {
                        if (groupSums.get(name) == null) {
                            Vector vector = new Vector();
                            vector.addElement(summary);
                            groupSums.put(name, vector);
                        } else {
                            Vector vector = (Vector) groupSums.get(name);
                            if (!vector.contains(summary)) {
                                vector.addElement(summary);
                                groupSums.put(name, vector);
                            }
                        }
                    }
                    // Builds sumsByKey[summary][name] as a list without duplicates, creating the
                    // inner table and list on first use.
                    if (sumsByKey.get(summary) == null) {
                        Hashtable hashtable = new Hashtable();
                        Vector vector = new Vector();
                        vector.addElement(summaryValue);
                        hashtable.put(name, vector);
                        sumsByKey.put(summary, hashtable);
                    } else {
                        Hashtable hashtable = (Hashtable) sumsByKey.get(summary);
                        if (hashtable.get(name) == null) {
                            Vector vector = new Vector();
                            vector.addElement(summaryValue);
                            hashtable.put(name, vector);
                            sumsByKey.put(summary, hashtable);
                        } else {
                            Vector vector = (Vector) hashtable.get(name);
                            if (!vector.contains(summaryValue)) {
                                vector.addElement(summaryValue);
                                hashtable.put(name, vector);
                                sumsByKey.put(summary, hashtable);
                            }
                        }
                    }
                } else {
                    // As on the other path, an empty summary key is registered at once, here with
                    // a FormulaInfo in fieldSums[name][""].
                    if (summary.length() == 0) {
                        if (fieldSums.get(name) == null) {
                            Hashtable hashtable = new Hashtable();
                            Vector vector = new Vector();
                            vector.addElement(new FormulaInfo(-1, -1, -1, 0,15, summaryValue ));
                            hashtable.put(summary, vector);
                            fieldSums.put(name, hashtable);
                        } else {
                            Hashtable hashtable = (Hashtable) fieldSums.get(name);
                            FormulaInfo fi = new FormulaInfo(-1, -1, -1, 0,15, summaryValue );
                            if (hashtable.get(summary) == null) {
                                Vector vector = new Vector();
                                vector.addElement(fi);
                                hashtable.put(summary, vector);
                                fieldSums.put(name, hashtable);
                            } else {
                                Vector vector = (Vector) hashtable.get(summary);
                                // Whether this detects a duplicate depends on FormulaInfo's
                                // equals, since fi is a new object each time.
                                if (!vector.contains(fi)) {
                                    vector.addElement(fi);
                                    hashtable.put(summary, vector);
                                    fieldSums.put(name, hashtable);
                                }
                            }
                        }
                    }

                    // Builds countsByKey[summary][name] in the same way that sumsByKey is built
                    // above.
                    if (countsByKey.get(summary) == null) {
                        Hashtable hashtable = new Hashtable();
                        Vector vector = new Vector();
                        vector.addElement(summaryValue);
                        hashtable.put(name, vector);
                        countsByKey.put(summary, hashtable);
                    } else {
                        Hashtable hashtable = (Hashtable) countsByKey.get(summary);
                        if (hashtable.get(name) == null) {
                            Vector vector = new Vector();
                            vector.addElement(summaryValue);
                            hashtable.put(name, vector);
                            countsByKey.put(summary, hashtable);
                        } else {
                            Vector vector = (Vector) hashtable.get(name);
                            if (!vector.contains(summaryValue)) {
                                vector.addElement(summaryValue);
                                hashtable.put(name, vector);
                                countsByKey.put(summary, hashtable);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Searches one container's children in layout order. Multi-value containers, maps, group maps
     * and parameter forms are skipped with everything under them.
     */
    protected void searchContainer(DSContainer ds0, int y, LongKeyHashtable yLittleMap, LongKeyHashtable xLittleMap, ArrayList keys, int level, boolean header, int sheets) throws JRStopEngineException, IOException, DocumentException {
        if (ds0 instanceof DSMultiValueContainer) {
            return;
        }
        if (ds0 instanceof DSMap) {
            return;

        } else if (ds0 instanceof DSGMap) {
            return;

        } else if (ds0 instanceof DSParameterForm) {
            return;

        }

        // The y argument is not used; the container's own start position takes its place.
        y = ds0.getStartYPos();
        Vector vector = ds0.getChildren();
        boolean rekeyChildren = false;
        // For object types 33, 37, 45 and 262179, setCurrentKey runs around each child, so a child
        // that switches to its own key cannot leave that key active for its siblings.
        switch (ds0.getObjectType()) {
            case 33:
            case 37:
            case 45:
            case 262179:
                rekeyChildren = true;
                break;
        }

        // plain children first, nested containers afterwards
        Vector sorted = sort(vector);
        // Group begin and end markers are plain children, so they update the open groups before
        // any nested container is searched.
        for (int i = 0; i < sorted.size(); i++) {
            JRObjectResult obj = ExportUtil.getRealObject((JRObjectResult) sorted.elementAt(i));
            if (rekeyChildren) {
                setCurrentKey(ds0);
            }
            processObject(yLittleMap, xLittleMap, keys, level, header, sheets, y, obj);
            if (rekeyChildren) {
                setCurrentKey(ds0);
            }

        }

    }
    /**
     * Stable partition: for [f1, c1, f2], where c1 is a container, the result is [f1, f2, c1]. The
     * input Vector is left as it was.
     */
    public static Vector sort(Vector vector){
        Vector  plain = new Vector(vector.size());
        Vector  containers = new Vector();
        for(int i=0 ;i<vector.size();i++){
          if(! (vector.get(i) instanceof DSContainer )){
              plain.add(vector.get(i));
          }else{
            containers.add(vector.get(i));
          }
        }
        plain.addAll(containers);
        return plain;
    }
    /**
     * Handles one laid-out object. It first updates the open groups (clearGroup outside headers,
     * addGroup inside them), then either records a DB field cell's position or recurses into a
     * container.
     */
    private void processObject(LongKeyHashtable yLittleMap, LongKeyHashtable xLittleMap, ArrayList keys, int level, boolean header, int sheets, int y, JRObjectResult obj) throws IOException, JRStopEngineException, DocumentException {
        int objType = obj.getObjectType();

        if (getHasSum()) {
            if (!header) {
                clearGroup(obj);
            } else {
                addGroup(obj);
            }
        }

        if (excelCache.isExport(obj)) {
            // Only objects whose type has bit 0x100 set and whose start line is not -1 are taken
            // as fields; the cast relies on that bit.
            if (((objType & 0x100) == 256) && (((DSField) obj).getStartLine() != -1)) {
                DSField iConst = (DSField) obj;
                if (iConst instanceof DSDBField) {
                    // Blank DB fields contribute no cell to any formula.
                    if (iConst.toString().trim().equals("")) {
                        return;
                    }
                    // A field can match several entries in keys, and each match records its own
                    // cell key.
                    int n = keys.size();
                    for (int i = 0; i < n; i++) {
                        if (iConst.equals(((Object[]) keys.get(i))[0])) {
                            long offsets[] = (long[]) ((Object[]) keys.get(i))[1];
                            long xoffset = offsets[0];
                            long yoffset = offsets[1];

                            // The factors come from the two maps. For level 2, an x factor of 3
                            // and a y factor of 7, the key is createKey(5, 7), and buildFormula
                            // reads its first factor as the row. A missing map entry leaves that
                            // factor at level or 0.
                            int y0 = 0;
                            int x0 = level;
                            if (yLittleMap.get(yoffset) != null) {
                                y0 = ExcelToolkit.getFactor1FromKey((Long) yLittleMap.get(yoffset));
                            }
                            if (xLittleMap.get(xoffset) != null) {
                                x0 += ExcelToolkit.getFactor1FromKey((Long) xLittleMap.get(xoffset));
                            }
                            collectAreas(iConst, header, ExcelToolkit.createKey(x0, y0), sheets);
                        }
                    }

                }
            } else if (obj instanceof DSContainer) {
                // Nested split containers are handed to the exporter with the y position passed
                // in, not searched.
                if (excelCache.isSplit((DSContainer) obj)) {
                    int nbands = this.exporter.getBandCount((DSContainer) obj);
                    exporter.beginSplit((DSContainer) obj);
                    exporter.exportSplit((DSSubReport) obj, y, nbands);

                } else if (obj instanceof DSTableObject) {
                    processTable((DSTableObject) obj, y, yLittleMap, xLittleMap, keys, level, true);
                } else if (obj instanceof DSSubReport) {
                    processSubReport((DSSubReport) obj, y, yLittleMap, xLittleMap, keys, level, true);
                } else {
                    searchContainer((DSContainer) obj, y, yLittleMap, xLittleMap, keys, level, header, sheets);
                }
            }
        }
    }

    /**
     * Searches a subreport's children with its sub-index as the sheets value, which collectAreas
     * uses as the summary-info level. The key is set before and after each child, so each child
     * starts, and each sibling resumes, under the subreport's key.
     */
    private void processSubReport(DSSubReport obj, int y, LongKeyHashtable yLittleMap, LongKeyHashtable xLittleMap, ArrayList keys, int level, boolean b) throws JRStopEngineException, IOException, DocumentException {
        int sheets;
        int y0;
        Vector vector;
        sheets = obj.getSubIdx();
        y0 = obj.getStartYPos();

        vector = obj.getChildren();

        for (int i = 0; i < vector.size(); i++) {
            setCurrentKey(obj);
            JRObjectResult obj1 = ExportUtil.getRealObject((JRObjectResult) vector.elementAt(i));
            processObject(yLittleMap, xLittleMap, keys, level, b, sheets, y0, obj1);
            setCurrentKey(obj);

        }
        // Stores the current countsByKey and fieldSums instances, which are the tables active for
        // the last key set above.
        savedStates.put("", new Hashtable[]{countsByKey, fieldSums});

    }

    /**
     * Same walk as processSubReport, for a table object, but it saves no state afterwards.
     */
    private void processTable(DSTableObject obj, int y, LongKeyHashtable yLittleMap, LongKeyHashtable xLittleMap, ArrayList keys, int level, boolean b) throws JRStopEngineException, IOException, DocumentException {
        int sheets;
        int y0;
        Vector vector;
        sheets = obj.getSubIdx();
        y0 = obj.getStartYPos();

        vector = obj.getChildren();

        for (int i = 0; i < vector.size(); i++) {
            setCurrentKey(obj);
            JRObjectResult obj1 = ExportUtil.getRealObject((JRObjectResult) vector.elementAt(i));
            processObject(yLittleMap, xLittleMap, keys, level, b, sheets, y0, obj1);
            setCurrentKey(obj);

        }

    }
    /**
     * Sheet name to a table of summary-cell key to FormulaInfo, filled during layout and moved
     * into sheetAreas by saveSheetState.
     */
    private Hashtable pendingAreas = new Hashtable();

    /**
     * Fields without summary info at this level are data cells: when they are top-level cells,
     * their key is added to formula areas. Fields with summary info are summary cells: their own
     * key is queued in pendingAreas for the current sheet.
     */
    private void collectAreas(DSField field, boolean header, long key, int sheets) {
        if (!getHasSum()) {
            return;
        }
        if (field instanceof DSDBField) {
            // The sheets value passed down (-1 for plain containers, the sub-index inside tables
            // and subreports) is the level asked of the Communicator.
            Hashtable fieldInfo = communicator.getFldSummaryInfo(sheets, field.getTemplateIndex());
            if (fieldInfo == null || fieldInfo.isEmpty()) {
                // Data cells nested deeper than the allowed parent types add nothing.
                if (isTopLevelCell(field)) {
                    FormulaInfo fi = null;
                    if (header) {
                        appendAreas(field, key);
                    } else {
                        if (!header || fi == null) {
                            recordAreas(field, key);
                        }
                    }
                }
                return;
            }

            String summaryValue = (String) fieldInfo.get(functionKey);
            String name = ((String) fieldInfo.get(nameKey)).toUpperCase();
            String summary = ((String) fieldInfo.get(summaryKey)).toUpperCase();
            String suffix = (String) fieldInfo.get(this.suffixKey);
            if (suffix != null && suffix.length() > 0) {
                summary += ('_' + suffix.toUpperCase());
            }

            if (functionNames != null && functionNames.get(summary) != null) {
                summary = (String) functionNames.get(summary);
            }
            // A header summary cell reuses the fieldSums FormulaInfo that appendAreas fills. It is
            // shared by reference, so later header data cells still reach it.
            if (header) {
                Hashtable hashtable = (Hashtable) fieldSums.get(name);
                if (hashtable != null) {
                    Vector vector = (Vector) hashtable.get(summary);
                    if (vector != null) {
                        for (int j = 0; j < vector.size(); j++) {
                            FormulaInfo fm = (FormulaInfo) vector.elementAt(j);
                            // The function values are compared ignoring case. Every matching
                            // FormulaInfo is put under the same key, so the last match wins.
                            if (summaryValue.equalsIgnoreCase(fm.getFunction())) {
                                Hashtable areasTable = (Hashtable) pendingAreas.get(currentSheetName);
                                if (areasTable == null) {
                                    areasTable = new Hashtable();
                                }
                                areasTable.put(new Long(key), fm);
                                pendingAreas.put(currentSheetName, areasTable);
                            }
                        }

                    }

                }
            } else {
                // The areas come from formulaInfos' entry for this key, normally from getSumInfo or
                // clearGroup. Without an entry the cell gets no formula.
                String formulaStr = name + '*' + summary + '*' + summaryValue;
                FormulaInfo known = (FormulaInfo) formulaInfos.get(formulaStr);
                if (known != null) {
                    // A fresh FormulaInfo takes the current areas table from formulaInfos, so a
                    // later clearGroup that replaces that entry does not change this summary
                    // cell's areas.
                    FormulaInfo fi = new FormulaInfo(-1, -1, -1, 0, 15,summaryValue );
                    fi.setAreas(known.getAreas());
                    Hashtable areasTable = (Hashtable) pendingAreas.get(currentSheetName);
                    if (areasTable == null) {
                        areasTable = new Hashtable();
                    }
                    areasTable.put(new Long(key), fi);
                    pendingAreas.put(currentSheetName, areasTable);
                }
            }
        }
    }

    /**
     * True only when the parent's type is 519, or when the parent's type is 262180 and the
     * grandparent's type is 16777217.
     */
    private boolean isTopLevelCell(JRObjectResult field) {
        int containerType = ((JRObjectResult) field.getParent()).getObjectType();
        if (containerType == 519) {
            return true;
        } else if (containerType == 262180) {
            if (((JRObjectResult) ((JRObjectResult) field.getParent()).getParent()).getObjectType() == 16777217) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the instance name of the field's template, which appendAreas and recordAreas use to
     * keep one template per column.
     */
    private String templateName(DSField field) {
        return field.getTemplate().getInstName();
    }
    /**
     * Column name to the template name of the first field seen for it; fields of any other
     * template are ignored for that column. resetState replaces it for each new key.
     */
    private Hashtable sheetColumnTypes = null;

    /**
     * Adds a header data cell to every FormulaInfo listed in fieldSums for its column, whatever
     * the summary key. It returns false when the template differs or the column has no entry.
     */
    private boolean appendAreas(DSField field, long key) {
        String columnName = CCUtil.getStringPropertyByName(field, "ColumnName").toUpperCase();

        // The ColumnName property is upper-cased so that it matches the names stored by
        // getSumInfo.
        String type = (String) sheetColumnTypes.get(columnName);
        if (type == null) {
          String tn = templateName(field);
          sheetColumnTypes.put(columnName, tn);
        } else if (!templateName(field).equalsIgnoreCase(type)) {
          return false;
        }
        if (fieldSums.get(columnName) != null) {
            Hashtable hashtable = (Hashtable) fieldSums.get(columnName);
            Enumeration enum1 = hashtable.keys();
            while (enum1.hasMoreElements()) {
                String summary = (String) enum1.nextElement();
                Vector vector = (Vector) hashtable.get(summary);

                for (int n = 0; n < vector.size(); n++) {
                    FormulaInfo fm = (FormulaInfo) vector.elementAt(n);
                    // Areas map a cell key to the list of sheet names on which that cell was seen.
                    // A key reused on another sheet adds that sheet's name to the list.
                    if (fm.getAreas() == null) {
                        Hashtable areas = new Hashtable();
                        ArrayList sheetNames = new ArrayList();
                        sheetNames.add(currentSheetName);
                        areas.put(new Long(key), sheetNames);
                        fm.setAreas(areas);
                    } else {

                        Hashtable ht = fm.getAreas();
                        ArrayList l = (ArrayList) ht.get(new Long(key));
                        if (l == null) {
                            l = new ArrayList();
                        }
                        l.add(currentSheetName);
                        ht.put(new Long(key), l);
                        fm.setAreas(ht);
                    }
                    // These puts store the same instances again, so the tables do not change.
                    hashtable.put(summary, vector);
                    fieldSums.put(columnName, hashtable);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Adds a non-header data cell to the formulaInfos entry of each open summary key and each
     * function listed for the column. Columns with no open key, or with a different template, are
     * skipped.
     */
    private void recordAreas(DSField field, long key) {
  
        String columnName = CCUtil.getStringPropertyByName(field, "ColumnName").toUpperCase();

        String type = (String) sheetColumnTypes.get(columnName);
        if (type == null) {
          String tn = templateName(field);
          sheetColumnTypes.put(columnName, tn);
        } else if (!templateName(field).equalsIgnoreCase(type)) {
          return ;
        }

        if (groupSums.get(columnName) != null) {
             Vector vector = (Vector)groupSums.get(columnName);
            for (int i = 0; i < vector.size(); i++) {
                String keyStr = (String) vector.elementAt(i);
                // Every key in groupSums was added together with a sumsByKey entry for the same
                // column, by getSumInfo or clearGroup, and both belong to the same saved state, so
                // this lookup finds a list.
                Vector v = (Vector) ((Hashtable) sumsByKey.get(keyStr)).get(columnName);
                for (int j = 0; j < v.size(); j++) {
                    String summary = (String) v.elementAt(j);
                    // For example, column AMOUNT, open key GRP_X and function Sum look up
                    // "AMOUNT*GRP_X*Sum"; if there is no entry, the cell is not recorded for that
                    // function.
                    String formulaStr = columnName + '*' + keyStr + '*' + summary;
                    FormulaInfo fi = (FormulaInfo) formulaInfos.get(formulaStr);
                    if (fi != null) {
                        Hashtable areas = fi.getAreas();
                        if (areas == null) {
                            areas = new Hashtable();
                        }
                        Long l = new Long(key);
                        ArrayList list = (ArrayList) areas.get(l);
                        if (list == null) {
                            list = new ArrayList();
                        }
                        list.add(currentSheetName);
                        areas.put(l, list);
                        fi.setAreas(areas);
                        formulaInfos.put(formulaStr, fi);
                    }

                }
            }
        }
    }

    /**
     * Updates the open group keys for a group marker outside headers. At a begin (flag -1) it
     * opens the group's key for each of its columns and restarts their formulas; at an end (flag
     * 1) it closes the key again.
     */
    private void clearGroup(JRObjectResult obj) {
        if (obj instanceof DSGroup) {
            String keyStr = ((DSGroup) obj).getName();
            if (((DSGroup) obj).getFlag() == -1) {

                String infoStr = ((DSGroup) obj).getBeginSpecialFInfo();
                if (infoStr != null && infoStr.length() > 0) {
                    // For example, group "G" with begin info "abc" gives key "G_ABC"; without info
                    // the key is just "G".
                    keyStr = keyStr + '_' + infoStr.toUpperCase();
                }

                if (sumsByKey.get(keyStr) != null) {
                    Hashtable hashtable = (Hashtable) sumsByKey.get(keyStr);
                    Enumeration enum1 = hashtable.keys();
                    while (enum1.hasMoreElements()) {
                        String field = (String) enum1.nextElement();
                        if (groupSums.get(field) == null) {
                            Vector vector = new Vector();
                            vector.addElement(keyStr);
                            groupSums.put(field, vector);
                        } else {
                            Vector vector = (Vector) groupSums.get(field);
                            if (!vector.contains(keyStr)) {
                                vector.addElement(keyStr);
                                groupSums.put(field, vector);
                            }
                        }
                        Vector vector = (Vector) hashtable.get(field);
                        for (int i = 0; i < vector.size(); i++) {
                            String summary = (String) vector.elementAt(i);
                            // Each begin replaces the entry with an empty FormulaInfo, so the next
                            // group instance's formula covers only that instance's rows.
                            String key = field + '*' + keyStr + '*' + summary;
                            formulaInfos.put(key,new FormulaInfo(-1, -1, -1, 0, 15, summary ));
                        }
                    }
                }
            } else if (((DSGroup) obj).getFlag() == 1) {
                // The end key uses the stack top as it stands before updateGroupStack pops it,
                // which is the begin info pushed by the matching begin when begins and ends nest.
                String groupName = null;
                if (!groupNames.isEmpty()) {
                    groupName = (String) groupNames.peek();
                }
                if (groupName != null && groupName.length() > 0) {
                    keyStr = keyStr + '_' + groupName;
                }
                if (sumsByKey.get(keyStr) != null) {
                    Hashtable hashtable = (Hashtable) sumsByKey.get(keyStr);
                    Enumeration enum1 = hashtable.keys();
                    while (enum1.hasMoreElements()) {
                        String field = (String) enum1.nextElement();
                        Vector vector = (Vector) groupSums.get(field);
                        if (vector != null && vector.contains(keyStr)) {
                            // Removing the last open key drops the column, so recordAreas stops
                            // adding that column's cells.
                            vector.remove(keyStr);
                            if (vector.size() == 0) {
                                groupSums.remove(field);
                            } else {
                                groupSums.put(field, vector);
                            }
                        }
                    }
                }
            }
            // Runs after the key is built, so an end marker pops the stack only after its own key
            // has been read.
            updateGroupStack((DSGroup) obj);
        }
    }

    /**
     * Header counterpart of clearGroup, driven by countsByKey and fieldSums. At a begin it creates
     * FormulaInfo lists for the group's key; at an end it removes them.
     */
    private void addGroup(JRObjectResult obj) {
        if (obj instanceof DSGroup) {
            String keyStr = ((DSGroup) obj).getName();
            if (((DSGroup) obj).getFlag() == -1) {

                String infoStr = ((DSGroup) obj).getBeginSpecialFInfo();
                if (infoStr != null && infoStr.length() > 0) {
                    // Unlike clearGroup, the begin info is appended here without upper-casing.
                    keyStr = keyStr + '_' + infoStr;
                }

                if (keyStr != null && countsByKey != null && countsByKey.get(keyStr) != null) {
                    Hashtable hashtable = (Hashtable) countsByKey.get(keyStr);
                    Enumeration enum1 = hashtable.keys();
                    while (enum1.hasMoreElements()) {
                        String field = (String) enum1.nextElement();
                        Vector vector = (Vector) hashtable.get(field);
                        // A column seen for the first time gets a new table with one FormulaInfo
                        // per function under the key.
                        if (fieldSums.get(field) == null) {
                            Hashtable h = new Hashtable();
                            Vector v = new Vector();
                            for (int i = 0; i < vector.size(); i++) {
                                String summary1 = (String) vector.elementAt(i);
                                v.addElement(new FormulaInfo(-1, -1, -1, 0, 15, summary1 ));
                            }
                            h.put(keyStr, v);
                            fieldSums.put(field, h);
                        } else {
                            Hashtable groupTable = (Hashtable) fieldSums.get(field);
                            if (!groupTable.containsKey(keyStr)) {
                                Vector v = new Vector();
                                for (int i = 0; i < vector.size(); i++) {
                                    String summary1 = (String) vector.elementAt(i);
                                    v.addElement(new FormulaInfo(-1, -1, -1, 0, 15, summary1 ));
                                }
                                groupTable.put(keyStr, v);
                                fieldSums.put(field, groupTable);
                            } else {
                                // With a list already present, only functions whose FormulaInfo is
                                // not already contained (by FormulaInfo's equals) are appended.
                                Vector infos = (Vector) groupTable.get(keyStr);
                                for (int i = 0; i < vector.size(); i++) {
                                    String summary1 = (String) vector.elementAt(i);
                                    FormulaInfo fm = new FormulaInfo(-1, -1, -1, 0, 15, summary1);
                                    if (!infos.contains(fm)) {
                                        infos.addElement(fm);
                                        groupTable.put(keyStr, infos);
                                        fieldSums.put(field, groupTable);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (((DSGroup) obj).getFlag() == 1) {
                String groupName = null;
                if (!groupNames.isEmpty()) {
                    groupName = (String) groupNames.peek();
                }
                if (groupName != null && groupName.length() > 0) {
                    keyStr = keyStr + '_' + groupName;
                }

                if (keyStr != null && countsByKey != null && countsByKey.get(keyStr) != null) {
                    Hashtable hashtable = (Hashtable) countsByKey.get(keyStr);
                    Enumeration enum1 = hashtable.keys();
                    while (enum1.hasMoreElements()) {
                        String field = (String) enum1.nextElement();
                        // Columns without a fieldSums table are skipped. Removing the last key
                        // drops the column, so appendAreas no longer adds its cells.
                        Hashtable groupTable = (Hashtable) fieldSums.get(field);
                        if (groupTable == null) {
                            continue;
                        }
                        if (groupTable.containsKey(keyStr)) {
                            groupTable.remove(keyStr);
                            if (groupTable.size() == 0) {
                                fieldSums.remove(field);
                            } else {
                                fieldSums.put(field, groupTable);
                            }
                        }

                    }

                }

            }
            updateGroupStack((DSGroup) obj);
        }
    }

    /**
     * Writes every queued summary cell at the end of an export. It must be the last use of
     * pendingCells, which is cleared and set to null here.
     */
    public void makeFormularRecord(ExcelSheetMaker sheetMaker, ExcelFactory excelFactory) throws IOException, DocumentException {
        ExcelWorkBook workBook = sheetMaker.getWorkBook();
        Enumeration keys = pendingCells.keys();
        while (keys.hasMoreElements()) {
            String sheetName = (String) keys.nextElement();
            ExcelWorkSheet sheet = workBook.getSheet(sheetName);
            Vector vector = (Vector) pendingCells.get(sheetName);
            for (int i = 0; i < vector.size(); i++) {
                ExcelCell cell = (ExcelCell) vector.get(i);
                FormulaInfo obj = (FormulaInfo) cell.object;
                // Built before the support check, so buildFormula's change of the areas keys into
                // strings happens for every queued cell.
                String formular = buildFormula(obj, sheetMaker);
                // makeFormularArea sets this flag only after parsing the cell's value as a number.
                if (obj.getIsSupoortedByExcel()) {
                    HyperLink link = obj.getHyperLink();
                    if (link != null) {
                        // For type 8 links, the link string is rebuilt from the linked report
                        // position that the exporter returns, using the cache's link format. When
                        // no position is found, the original link is kept.
                        if (link.getType() == 8) {
                            Object[] obs = (Object[]) exporter.getLinkedReportPosition(link.getLinkString());
                            if (obs != null) {
                                String name = (String) obs[0];
                                int xPosition = (Integer) obs[1];
                                String linkString = excelCache.getLinkString(name, xPosition);
                                link = excelFactory.createHyperLink(linkString, null, 8);
                            }
                        }
                    }
                    CellStyle cellStyle = cell.getCellStyle();
                    if (formular != null) {
                        try {
                            // The blank cells fill the merged area first, and then the formula
                            // cell takes the top-left position.
                            addBlankCells(cell.row, cell.col, cell.rowSpan, cell.colSpan, excelFactory, cellStyle, sheet);
                            FormulaCell formualaCell = excelFactory.createFormulaCell(cell.row, cell.col, formular);
                            // The stored spans count the extra rows and columns, so a span of 0
                            // means one cell; the cell APIs here take the full count.
                            formualaCell.setColSpan(cell.colSpan+1 );
                            formualaCell.setRowSpan(cell.rowSpan+1 );
                            formualaCell.setCellStyle(cellStyle);
                            // The parsed value is stored with the formula, so the cell has a value
                            // before Excel recalculates.
                            formualaCell.setValue(obj.getVale());
                            formualaCell.setHyperLink(link);
                            sheet.addCell(formualaCell);
                        } catch (java.lang.Error ecxecpt) {
                            if (JRLog.isTrace(6)) {
                                JRLog.trace(6, 5405101, ecxecpt);
                            }
                        }
                    } else {
                        // With no formula, such as when there are no areas or more than 30 ranges,
                        // the cell keeps its number value without a formula.
                        addBlankCells(cell.row, cell.col, cell.rowSpan, cell.colSpan, excelFactory, cellStyle, sheet);
                        NumberCell formualaCell = excelFactory.createNumberCell(cell.row, cell.col);
                        formualaCell.setRowSpan(cell.rowSpan+1 );
                        formualaCell.setColSpan(cell.colSpan+1 );
                        formualaCell.setCellStyle(cellStyle);
                        formualaCell.setValue(obj.getVale());
                        formualaCell.setHyperLink(link);
                        sheet.addCell(formualaCell);
                    }
                }

            }
        }
        pendingCells.clear();
        pendingCells = null;
    }
    /**
     * Fills a merged area with styled blank cells except at its top-left corner. For rowSpan 1 and
     * colSpan 2 that is 2×3 positions less one, so 5 blanks; with both spans 0 it adds none.
     */
    private void addBlankCells(int startX, int startY, int rowSpan, int colSpan, ExcelFactory excelFactory, CellStyle cellStyle, ExcelWorkSheet sheet) throws DocumentException {
        if (rowSpan > 0 || colSpan > 0) {
            for (int i = 0; i < rowSpan+1; i++) {
                for (int j = 0; j < colSpan+1; j++) {
                    if (i == 0 && j==0 ){ continue;}
                    BlankCell blankCell = excelFactory.createBlankCell(startX + i, startY + j);
                    blankCell.setCellStyle(cellStyle);
                    sheet.addCell(blankCell);
                }
            }
        }
    }

    /**
     * Returns the Excel formula text for one FormulaInfo, or null when it has no areas, keeps a
     * non-string key, needs more than 30 ranges or has no Excel function name. It changes the
     * areas table in place.
     */
    private String buildFormula(FormulaInfo info, ExcelSheetMaker sheetMaker) {
        Hashtable hashtable = info.getAreas();
        String formulaTemp = "(";
        int totalOperands = 0;
        String cellStr = "";
        if (hashtable == null) {
            return null;
        }
        Enumeration enum1 = hashtable.keys();

        // convert cell keys into "sheet!column" entries holding their row numbers
        while (enum1.hasMoreElements()) {
            Object obj = enum1.nextElement();
            if (obj instanceof Long) {
                // Row keys are 0-based, so one is added to get Excel's 1-based row number.
                long currentKey = Long.parseLong(obj.toString());

                int rowIndex = ExcelToolkit.getFactor1FromKey(currentKey) + 1;
                int columnIndex = ExcelToolkit.getFactor2FromKey(currentKey);
                ArrayList container = (ArrayList) hashtable.get(obj);
                for (int i = 0; i < container.size(); i++) {
                    String currentSheet = (String) container.get(i);
                    // Columns are grouped per sheet: the key is the sheet name as
                    // readySheetNameForFormulaAndLink returns it, then '!', then numToStr's text
                    // for the column index.
                    String newkey = excelCache.readySheetNameForFormulaAndLink(currentSheet) + '!' + excelCache.numToStr(columnIndex);
                    if (hashtable.get(newkey) == null) {
                        Hashtable rowsForOneColumn = new Hashtable();
                        rowsForOneColumn.put(new Integer(rowIndex), trueFlag);
                        hashtable.put(newkey, rowsForOneColumn);
                    } else {
                        Hashtable rowsForOneColumn = (Hashtable) hashtable.get(newkey);
                        rowsForOneColumn.put(new Integer(rowIndex), trueFlag);
                        hashtable.put(newkey, rowsForOneColumn);
                    }
                }
                // Once converted, the numeric key is removed, so the second loop should find only
                // "sheet!column" keys.
                hashtable.remove(obj);
            }
        }
        enum1 = hashtable.keys();
        while (enum1.hasMoreElements()) {
            Object obj = enum1.nextElement();
            if (!(obj instanceof String)) {
                return null;
            }
            cellStr = (String) obj;
            // area is the text after the last '!', that is, the column part used for the end of a
            // range.
            String area = cellStr.substring(cellStr.lastIndexOf('!') + 1, cellStr.length());
            Hashtable rowsForOneColumn = (Hashtable) hashtable.get(cellStr);
            Enumeration eProlim = rowsForOneColumn.keys();
            Vector vector = new Vector();
            while (eProlim.hasMoreElements()) {
                int x = (Integer) eProlim.nextElement();
                vector.add(x);
            }
            // For example, rows 3, 4, 5 and 8 give the spans {3,5} and {8,8}, which count as two
            // operands towards the limit.
            Vector spans = groupConsecutive(vector);
            int totalTimes = spans.size();
            totalOperands += totalTimes;
            // The limit of 30 covers all columns of the formula together, and going over it
            // produces no formula.
            if (totalOperands > 30) {
                return null;
            }
            for (int j = 0; j <= totalTimes - 1; j++) {
                int line[] = (int[]) spans.elementAt(j);
                // With sheet text S and column text C, the spans {3,5} and {8,8} append "S!C3:C5,"
                // and "S!C8,".
                if (line[0] != line[1]) {
                    formulaTemp += cellStr + line[0] + ':' + area + line[1] + ',';
                } else {
                    formulaTemp += cellStr + line[0] + ',';
                }
            }
        }

        // Removes the last comma before closing the parenthesis.
        formulaTemp = formulaTemp.substring(0, formulaTemp.length() - 1);
        formulaTemp += ")";
        // The cache maps the report's function value to an Excel function name; when the result is
        // null or empty, no formula is written.
        String formula = excelCache.getExcelFunction(info.getFunction());
        if (formula != null && formula.length() > 0) {

            formula = formula.toUpperCase();
            // The DEVSQ codes build statistics from DEVSQ and Count over the same ranges: 1 is the
            // square root of DEVSQ over n, 2 the square root over n-1, 3 DEVSQ over n and 4 DEVSQ
            // over n-1.
            if (formula.equalsIgnoreCase("DEVSQ1")) {
                formula = "SQRT(DEVSQ" + formulaTemp + '/' + "Count" + formulaTemp + ')';
            } else if (formula.equalsIgnoreCase("DEVSQ2")) {
                formula = "SQRT(DEVSQ" + formulaTemp + '/' + "(Count" + formulaTemp + "-1))";
            } else if (formula.equalsIgnoreCase("DEVSQ3")) {
                formula = "DEVSQ" + formulaTemp + '/' + "Count" + formulaTemp;
            } else if (formula.equalsIgnoreCase("DEVSQ4")) {
                formula = "DEVSQ" + formulaTemp + '/' + "(Count" + formulaTemp + "-1)";
            } else if (formula.equalsIgnoreCase("COUNT")) {
                // COUNTA is used so that non-empty text cells are counted as well as numbers.
                formula = "COUNTA" + formulaTemp;
            } else {
                // Any other name is used as it is, for example SUM(S!C3:C5,S!C8).
                formula = formula + formulaTemp;
            }

            return formula;
        }


        return null;

    }
    /**
     * Value stored in the row sets, where only the keys matter.
     */
    Boolean trueFlag = new Boolean(true);

    /**
     * When the given cell key was recorded for sheetName, adds its 1-based row under the
     * sheet-and-column key and removes that sheet from the cell's list. The numeric key is dropped
     * once no sheet names remain for it.
     */
    private void updateAreaRefs(FormulaInfo info, long key, String sheetName) {
        Hashtable hashtable = info.getAreas();
        if (hashtable != null) {
            Object obj = hashtable.get(new Long(key));
            if (obj != null) {
                ArrayList container = (ArrayList) obj;
                if (container.contains(sheetName)) {
                    int rowIndex = ExcelToolkit.getFactor1FromKey(key);
                    int columnIndex = ExcelToolkit.getFactor2FromKey(key);
                    String newkey = excelCache.readySheetNameForFormulaAndLink(sheetName) + '!' + excelCache.numToStr(columnIndex);
                    if (hashtable.get(newkey) == null) {
                        Hashtable rowsForOneColumn = new Hashtable();
                        rowsForOneColumn.put(new Integer(rowIndex + 1), trueFlag);
                        hashtable.put(newkey, rowsForOneColumn);
                    } else {
                        Hashtable rowsForOneColumn = (Hashtable) hashtable.get(newkey);
                        rowsForOneColumn.put(new Integer(rowIndex + 1), trueFlag);
                        hashtable.put(newkey, rowsForOneColumn);
                    }
                    info.setAreas(hashtable);
                    // Removing the sheet name means that a later write at the same position on the
                    // same sheet is not added twice.
                    container.remove(sheetName);
                }
                if (container.size() == 0) {
                    hashtable.remove(new Long(key));
                }
            }
        }
    }
  

    /**
     * Builds the style for a queued summary cell, turning the field's report format into an Excel
     * number or date format where possible. The base style is returned when the value is blank or
     * the format cannot be converted.
     */
    private CellStyle createStyle(DSDBField obj, ExcelFactory excelFactory, ExcelSheetMaker sheetMaker) throws IOException {
        String value = obj.toString().trim();
        CellStyle style = sheetMaker.createCellStyle(obj);
        boolean isNumber = false;
        if (!value.equalsIgnoreCase("")) {
            try {

                String format = CCUtil.getStringPropertyByName(obj, "Format");

                int tp = obj.getValue().getColDesc().getSqlType();

                // Every numeric SQL type shares one path; for these, an empty format or the text
                // "null" leaves the base style unchanged.
                switch (tp) {
                    case Types.DECIMAL:
                    case Types.NUMERIC:

                    case Types.FLOAT:
                    case Types.DOUBLE:
                    case Types.REAL:

                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                        if (format == null || format.equals("") || format.equalsIgnoreCase("null")) {
                            break;
                        }
                        String f = ExcelToolkit.trimSpace(value);
                        // A leading "JRD" is removed before the format is looked up.
                        if (format.startsWith("JRD")) {
                                format=format.substring(3);
                        }
                        // The report format gives a DecimalFormat for the exporter's locale. Its
                        // positive prefix and suffix are passed to checkFormat together with the
                        // format text to produce the Excel format.
                        ReportFormat rFormat = ReportFormat.getOneFormat(tp, ExcelToolkit.trimSpace(format), exporter.getLocale());
                        DecimalFormat df = new DecimalFormat(rFormat.getPattern(), new DecimalFormatSymbols(exporter.getLocale()));
                        String strFormat = excelCache.checkFormat(format, df.getPositivePrefix(), df.getPositiveSuffix());
                        style.setFormat(strFormat);
                        break;
                     case Types.DATE:
                     case Types.TIME:
                     case Types.TIMESTAMP: {
                        if (format == null || format.equals("") || format.equalsIgnoreCase("null")) {
                            break;
                        }
                        String format1 ="";
                        String format2 ="";
                        int len =format.length();
                        // "MMMMM" is reduced to the full month name pattern "MMMM"
                        int oneIndex = format.indexOf("MMMMM");
                        // The pattern is rebuilt around a single MMMM: the text before the run
                        // (less its last character when the run is not at the start), then MMMM,
                        // then the text after the last M.
                        if(oneIndex>=0){
                            if(oneIndex!=0){
                                format1 = format.substring(0,oneIndex-1);
                            }
                            format1 += "MMMM";
                            int lastIndex = format.lastIndexOf('M');
                            format1 += format.substring(lastIndex+1,len) ;
                            format = format1;
                        }
                        
                        // A trailing " a" becomes Excel's AM/PM marker, so "hh:mm a" becomes
                        // hh:mm\ AM/PM.
                        if (format.substring(format.length() - 2).equals(" a")) {
                            format = format.substring(0, format.length() - 2) + "\\ AM/PM";
                            style.setFormat(format);
                            break;
                        } else if ((format.indexOf('z') == -1) && (format.indexOf('Z') == -1)) {
                            style.setFormat(format);
                        }

                        break;
                    }

                    default:
                }
            } catch (JRInterruptedException exc) {
                throw exc;
            } catch (Exception excepts) {

                if (JRLog.isError(3)) {
                    JRLog.error(3, 5405101, excepts);
                }
                if (exporter.getListeners() != null) {
                    for (int i = 0; i < exporter.getListeners().length; i++) {
                        exporter.getListeners()[i].noteError(Thread.currentThread(), excepts, 0, "");
                    }
                }
            }
        }

        return style;

    }

    /**
     * Called for each written cell. It first adds the cell's position to every formula whose areas
     * recorded it on the current sheet. When the cell is itself a summary cell on that sheet with
     * a parsable numeric value, it queues the cell in pendingCells and returns true.
     */
    protected boolean makeFormularArea(ExcelCell cell, ExcelSheetMaker sheetMaker, ExcelFactory excelFactory, HyperLink hyperLink) throws IOException {
        boolean isNum = false;
        if (hasSheetFormulas()) {
            Object obj = cell.object;
            if (obj instanceof DSDBField) {
                // The written cell's row and column form the same key that processObject recorded,
                // so updateAreaRefs can find it.
                long key = ExcelToolkit.createKey(cell.row, cell.col);
                // Both the non-header formulas and the summary cells of every sheet are updated,
                // because a summary cell on one sheet can refer to data written on another.
                Enumeration enum1 = formulaInfos.elements();
                FormulaInfo fi = null;
                while (enum1.hasMoreElements()) {
                    fi = (FormulaInfo) enum1.nextElement();
                    this.updateAreaRefs(fi, key, sheetMaker.getCurrentSheetName());
                
                }

                enum1 = sheetAreas.keys();
                while (enum1.hasMoreElements()) {
                    String sheetNm = (String) enum1.nextElement();
                    Hashtable hashtable = (Hashtable) sheetAreas.get(sheetNm);
                    Enumeration enum2 = hashtable.keys();
                    while (enum2.hasMoreElements()) {
                        fi = (FormulaInfo) hashtable.get((Long) enum2.nextElement());
                        updateAreaRefs(fi, key, sheetMaker.getCurrentSheetName());
                       
                    }
                    sheetAreas.put(sheetNm, hashtable);

                }
                // Only summary cells that saveSheetState moved in for the current sheet are
                // handled; any other cell returns false here.
                String currentSheet = sheetMaker.getCurrentSheetName();
                Hashtable hashtable = (Hashtable) sheetAreas.get(currentSheet);
                Long keyLong = new Long(key);
                if (hashtable == null || !hashtable.containsKey(keyLong)) {
                    return false;
                }
                fi = (FormulaInfo) hashtable.get(keyLong);
                int fnlength = 15;
                String format = CCUtil.getStringPropertyByName((DSDBField) obj, "Format");
                String value = obj.toString();
                DbValue dbValue = ((DSDBField) obj).getValue();
                int tp = dbValue.getColDesc().getSqlType();
                // Null or blank values and non-numeric SQL types are not queued.
                if (dbValue != null && !dbValue.isNull() && !value.equalsIgnoreCase("")) {
                    switch (tp) {
                        case Types.DECIMAL:
                        case Types.NUMERIC:

                        case Types.FLOAT:
                        case Types.DOUBLE:
                        case Types.REAL:

                        case Types.BIGINT:
                        case Types.INTEGER:
                        case Types.SMALLINT:
                        case Types.TINYINT:
                            // A numeric value with no format is not queued either, because the
                            // text is parsed only through the report format.
                            if (format == null || format.length() == 0 || format.equalsIgnoreCase("null")) {
                                break;
                            }

                            try {
                                String f = ExcelToolkit.trimSpace(value);
                                if (format.startsWith("JRD")) {
                                    format=format.substring(3);
                                }
                                ReportFormat rFormat = ReportFormat.getOneFormat(tp, ExcelToolkit.trimSpace(format), exporter.getLocale());
                                DecimalFormat df = new DecimalFormat(rFormat.getPattern(), new DecimalFormatSymbols(exporter.getLocale()));
                                // The text is parsed with the report pattern; for example, if the
                                // pattern is #,##0.00 in an English locale, "1,234.50" gives
                                // 1234.5.
                                double d = df.parse(f).doubleValue();
                                isNum = true;
                                // The value, the support flag and the link are stored on a
                                // FormulaInfo that other cells can share; makeFormularRecord reads
                                // them later.
                                fi.setIsSupportedByExcel(isNum);
                                fi.setValue(d);
                                fi.setHyperLink(hyperLink);
                            } catch (JRInterruptedException exc) {
                                throw exc;
                            } catch (Exception ex) {
                                if (JRLog.isError(3)) {
                                    JRLog.error(3, 2405101, ex);
                                }
                                // A parse failure is logged and the cell is not queued.
                                isNum = false;
                            }
                            break;
                        default:
                    }
                }
                if (isNum) {
                    // The style is built only for queued cells, and it is made from the field, not
                    // from the cell's existing style.
                    CellStyle style = createStyle((DSDBField) obj, excelFactory, sheetMaker);
                    ExcelCell formularCell = new ExcelCell(cell.row, cell.col, cell.rowSpan, cell.colSpan, style, fi);
                    Vector store = (Vector) pendingCells.get(currentSheet);
                    if (store == null) {
                        store = new Vector();
                    }
                    store.add(formularCell);
                    pendingCells.put(currentSheet, store);
                }
            }
        }
        return isNum;

    }

    // collapses sorted row numbers into {start, end} ranges of consecutive rows
    private Vector groupConsecutive(Vector vector) {
        // Sorts the given Vector in place. {0,0} marks "no open span", which works because the
        // rows passed in are 1-based. For rows 3, 4, 5 and 8, the span grows to {3,5}, is stored
        // when 8 breaks the run, and the final {8,8} is added after the loop.
        Collections.sort(vector);
        int n = vector.size();
        int temp[] = {0, 0};
        Vector result = new Vector();
        for (int i = 0; i < n; i++) {
            int num = (Integer) vector.get(i);
            if (temp[0] == 0 && temp[1] == 0) {
                temp[0] = num;
                temp[1] = num;
            } else if (temp[1] == num - 1) {
                temp[1] = num;
            } else {
                int start = temp[0];
                int end = temp[1];
                int[] res = {start, end};
                result.add(res);
                temp[0] = num;
                temp[1] = num;
            }
        }
        // Adds the last open span. An empty input adds nothing.
        if (temp[0] != 0 && temp[1] != 0) {
            result.add(temp);
        }
        return result;
    }

    /**
     * Moves the summary cells collected for one sheet into sheetAreas. It must run before
     * makeFormularArea handles that sheet's cells, since makeFormularArea reads only sheetAreas.
     */
    void saveSheetState(String sheetName) {
        if (pendingAreas.containsKey(sheetName)) {
            if (sheetAreas == null) {
                sheetAreas = new Hashtable();
            }
            sheetAreas.put(sheetName, pendingAreas.remove(sheetName));
        }
    }

    /**
     * Forgets the group-name stacks of all templates. The summary tables and pending cells are
     * left as they are.
     */
    public void reset() {
        templateStacks.clear();
        groupNames.clear();
        currentTemplate = null;
    }
    /**
     * Template to the group-name stack kept for it while another template's groups are being
     * followed.
     */
    private Hashtable templateStacks = new Hashtable();
    /**
     * Begin infos of the currently open groups of the current template; the top names the group an
     * end marker closes.
     */
    private Stack groupNames = new Stack();
    private Object currentTemplate;

    /**
     * Gives each template its own group-name stack. When the template differs (compared by
     * reference), the current stack is stored under the old template and the new template's stack
     * is restored or created.
     */
    private void switchTemplate(DSContainer container) {
        DSTemplatible template = container.getTemplate();
        if (currentTemplate == null) {
            currentTemplate = template;
        }
        if (currentTemplate != template) {
            templateStacks.put(currentTemplate, groupNames);
            if (templateStacks.containsKey(template)) {
                groupNames = (Stack) templateStacks.get(template);
            } else {
                groupNames = new Stack();
            }
            currentTemplate = template;
        }
    }
    private Hashtable pendingCells = new Hashtable();

    private ExcelCell getCellByKey(Long keyLong) {
        return (ExcelCell) pendingCells.get(keyLong);
    }

    /**
     * Switches to the stack of the group's parent's template, then pushes the begin info at a
     * begin and pops at an end. An end with an empty stack does nothing.
     */
    private void updateGroupStack(DSGroup cg) {
        DSGroup group = cg;
        DSContainer policyContainer = (DSContainer) cg.getParent();
        switchTemplate(policyContainer);
        if (group.getFlag() == -1) {
            String infoStr = group.getBeginSpecialFInfo();
            groupNames.push(infoStr);
        } else if ((group.getFlag() == 1) && (!groupNames.isEmpty())) {
            groupNames.pop();
        }
    }
    /**
     * Key of the summary tables now in the fields; null until the first setCurrentKey.
     */
    private Object currentKey = null;
    /**
     * Object key to the nine tables saved for it, in the fixed order that saveState writes and
     * restoreState reads.
     */
    private Hashtable stateMap;

    // switches the summary tables to the set kept for the given object's key
    public void setCurrentKey(JRObjectResult obj) {
        // The key comes from the cache for the object and the exporter's current page number.
        // pendingAreas, pendingCells and the group stacks are not part of the swapped set.
        Object key = excelCache.getKey(obj, exporter.getCurrentPageNum());
        if (!currentKeys.contains(key)) {
            currentKeys.add(key);
        }
        // The first key starts with fresh tables, and any tables present before it are not saved.
        if (currentKey == null) {
            currentKey = key;
            resetState();

        } else if (!currentKey.equals(key)) {
            if (stateMap == null) {
                stateMap = new Hashtable();
            }
            // Saves the outgoing key's tables before switching, so each key continues with the
            // tables it had left.
            saveState();
            currentKey = key;
            Vector v = (Vector) stateMap.get(key);
            if (v == null) {
                resetState();
            } else {
                restoreState(v);
            }

        }
    }

    /**
     * Gives the current key a new empty set of the nine tables and records it in stateMap at once.
     */
    private void resetState() {
        if (stateMap == null) {
            stateMap = new Hashtable();
        }
        formulaInfos = new Hashtable();
        groupSums = new Hashtable();
        sheetAreas = new Hashtable();
        sumsByKey = new Hashtable();
        countsByKey = new Hashtable();
        savedStates = new Hashtable();
        pageSums = new Hashtable();
        fieldSums = new Hashtable();
        sheetColumnTypes = new Hashtable();
        saveState();
    }

    /**
     * Stores the current instances, not copies, so later changes made through the fields still
     * reach the saved set.
     */
    private void saveState() {

        Vector v = new Vector();
        v.add(formulaInfos);
        v.add(groupSums);
        v.add(sheetAreas);
        v.add(sumsByKey);
        v.add(countsByKey);
        v.add(savedStates);
        v.add(pageSums);
        v.add(fieldSums);
        v.add(sheetColumnTypes);
        stateMap.put(currentKey, v);

    }

    /**
     * The indices must follow saveState's order; otherwise tables would be assigned to the wrong
     * fields.
     */
    private void restoreState(Vector v) {

        formulaInfos = (Hashtable) v.get(0);
        groupSums = (Hashtable) v.get(1);
        sheetAreas = (Hashtable) v.get(2);
        sumsByKey = (Hashtable) v.get(3);
        countsByKey = (Hashtable) v.get(4);
        savedStates = (Hashtable) v.get(5);
        pageSums = (Hashtable) v.get(6);
        fieldSums = (Hashtable) v.get(7);
        sheetColumnTypes = (Hashtable) v.get(8);

    }

    /**
     * Sheet name under which appendAreas, recordAreas and collectAreas record positions; it must
     * be set before each sheet's layout pass.
     */
    public void setCurrentSheetName(String name) {
        currentSheetName = name;
    }
    private String currentSheetName;

    String getCurrentSheetName() {
        return currentSheetName;
    }

    /**
     * Copies the Communicator's table into a new Hashtable, which stays empty when the
     * Communicator returns null or an empty table.
     */
    private Hashtable buildParams() {
        Hashtable paramsStringTable = new Hashtable();
        Hashtable tempParams = communicator.getparamsSting();
        if (tempParams != null && tempParams.size() != 0) {
            paramsStringTable.putAll(tempParams);
        }
        return paramsStringTable;
    }
}
