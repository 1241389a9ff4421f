/*
 * Turns report summary fields into Excel formula cells, so that exported totals recompute over the
 * rows actually written instead of staying fixed numbers. registerFormular first walks a page and
 * records each summary field's summed column, group and function, indexing them by group marker
 * name. The caller then reports group begin and end markers (getSummary, getSubRSum,
 * getNotColumnedSubSum) and every exported data or summary cell (treadSummary, treatSubSummary,
 * addSummary, treatNotColumnedFormular). Data cells widen each FormulaInformation's row ranges,
 * while summary cells are held back until their ranges are known. getFormulars finally builds the
 * formula strings and returns the produced cells bucketed by the idx they were reported under.
 * Per-container state is swapped by cache key through saveState and restoreSaved, and storeInfo
 * and resumeInfo park and reinstall the whole state under an integer index.
 */
package jet.export.excel;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSReference;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.api.BlankCell;
import jet.export.excel.api.CellStyle;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.ExcelFactory;
import jet.export.excel.api.FormulaCell;
import jet.export.excel.api.LocInfo;
import jet.export.excel.api.NumberCell;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.util.CCUtil;
import jet.export.util.ImageEngine;
import jet.util.Containable;

/**
 * All bookkeeping lives in mutable fields that several maps share by reference, so the order in
 * which the caller reports containers, group markers and cells decides which map a cell reaches;
 * the instance is not synchronized beyond the Hashtables themselves.
 */
public class ExcelFormularImp implements jet.export.excel.ExcelFormular {
  /**
   * Positions inside the three-element String arrays built by isSummaryField: slot IDX_GROUP holds
   * the value compared with data fields' ColumnName property, IDX_COLUMN the value compared with
   * group marker names, and IDX_FUNCTION the summary function.
   */
  private static int IDX_GROUP = 0, IDX_FUNCTION = 1, IDX_COLUMN = 2;
  /**
   * Set through setIsColumned; treadSummary, treatSubSummary and the cell output in getSummary
   * only act when it is true.
   */
  private boolean columned;
  /**
   * Net count of group begin (-1) minus end (1) markers met by updateGroupDepth inside the current
   * table or subreport; returning to zero lets the container be marked complete in equalsMap.
   */
  private int groupDepth;
  /**
   * Cache key of the container whose state is loaded into the live fields; null until the first
   * selectKey or hasSubSummary call, and a null value makes matchesLastKey accept any container.
   */
  private Object lastKey = null;
  private boolean subSummaryFound;
  /**
   * Filled from communicator.getparamsSting() in resetCommunicator; isSummaryField swaps an
   * upper-cased column value for its entry here when one exists.
   */
  private Hashtable columnAliases;
  /**
   * Out-of-table formulas keyed "group*column*function" (the joinKey format) mapping to their
   * FormulaInformation; getSummary replaces entries at each group begin and removes them at the
   * group end.
   */
  private Hashtable formulaByKey = new Hashtable();
  /**
   * Maps a summed column value to a Vector of group names that are currently open for it;
   * addTrueAreas and addNotColumnedCell walk this list to find which formulas a data cell feeds.
   */
  private Hashtable formulaCellsByKey = new Hashtable();
  /**
   * Two-level map for summaries inside tables and subreports: outer key is the IDX_GROUP value,
   * inner key the IDX_COLUMN value, leaf a Vector of FormulaInformation, one per function.
   * saveState stores it at position 1 of a container's state.
   */
  private Hashtable summaryByTemplate = new Hashtable();
  /**
   * Index built by registerSummary for in-table summaries: group marker name to a Hashtable of
   * summed column value to a Vector of function names. Its emptiness decides hasSubSummary's
   * answer.
   */
  private Hashtable formulaGroupsByName = new Hashtable();
  /**
   * Same layout as formulaGroupsByName, but for summaries outside any table; getSummary reads it
   * at each group begin and end.
   */
  private Hashtable locGroupsByName = new Hashtable();
  /**
   * Container key to the five-item List written by saveState; finishFormulas flushes the summaries
   * held in each entry and then sets this field to null.
   */
  private Hashtable savedStatesByKey = new Hashtable();
  /**
   * Created lazily by treadSummary for summary cells whose parent has type 519: key
   * "group*column*function" to a Hashtable of Integer idx to a Vector of ExcelCell. finishFormulas
   * rewrites these cells once the formula is known.
   */
  private Hashtable summaryCellsByKey;
  /**
   * Cell to FormulaInformation for summary cells waiting to be written or finished; created on the
   * first prepareState call and refilled from pendingCellsToRestore.
   */
  private Hashtable pendingCellObjects;
  /**
   * Staging area filled by addSummary and getNotColumnedSubSum; prepareState moves its contents
   * into pendingCellObjects and clears it, so staged cells become visible only at the next
   * treatNotColumnedFormular call.
   */
  private Hashtable pendingCellsToRestore = new Hashtable();
  /**
   * Container key to "true" or "false": "true" means group markers inside the container balanced
   * out, and selectKey then leaves the live state untouched for that key.
   */
  private Hashtable equalsMap;
  private Locale locale;
  /**
   * Integer idx to an ArrayList of produced cells and image links; addResultObject is its only
   * writer here and getFormulars returns it.
   */
  private Hashtable formulaResults = new Hashtable(1);
  private boolean freed;
  /** 是否含有统计单元 */
  private boolean hasAreas;
  /**
   * Per-template cache of whether a field template is a summary field, filled once per template by
   * isSummaryField and only read by isSpecialField.
   */
  private Map beginSpecialFInfo = new HashMap(15);
  private ImageEngine imageEngine;
  private Communicator communicator;
  /**
   * Stack of GroupInfo pushed on group begin and popped on group end, so the end marker can append
   * the same suffix the begin marker used.
   */
  private java.util.Stack cellTypeStack;
  /**
   * Shared GroupInfo with null specialInfo, pushed for groups without a suffix so that popping it
   * appends nothing to the group name.
   */
  private GroupInfo rootGroup = new GroupInfo(null);
  private ExcelCache cache;
  /**
   * Part of every container key through keyOf, so the same container on another page gets its own
   * state.
   */
  private int pageNumber = 0;
  private ExcelFactory factory;

  /**
   * 构造器
   * 
   * @param locale
   *            使用的语言环境，（导出excel需要作格式化)
   * @param imageEngine
   *            图像引擎
   * @param cache
   *            其他信息从Cache读取
   * @param factory
   *            excel对象生成工厂
   */
  public ExcelFormularImp(Locale locale, ImageEngine imageEngine,
      ExcelCache cache, ExcelFactory factory) {
    this.imageEngine = imageEngine;
    this.cache = cache;
    // A null locale falls back to Locale.getDefault(); the locale is later handed to Column for
    // value formatting.
    setLocale(locale);
    this.factory = factory;
  }

  /**
   * 获取公式单元对象集合
   */
  @Override
  public Hashtable getFormulars() {
    // Formulas are assembled before the map is returned, so this should run only after every row
    // has been reported.
    finishFormulas();
    return formulaResults;
  }

  private void setLocale(Locale locale) {
    if (locale == null) {
      this.locale = Locale.getDefault();
    } else {
      this.locale = locale;
    }
  }

  /**
   * 设置是否是列模式
   * 
   * @param columned
   *            boolean
   */
  @Override
  public void setIsColumned(boolean columned) {
    this.columned = columned;
  }

  /**
   * 设置当前的页码(第几页)
   * 
   * @param number
   *            页码
   */
  @Override
  public void setCurrentPageNumber(int number) {
    this.pageNumber = number;
    // Keys recorded by hasSubSummary include the page number, so keys from an earlier page can
    // never match again and are dropped.
    fieldColorKeys.clear();
  }

  /**
   * 注册出现的统计单元，并记录必要的信息
   * 
   * @param page
   *            需要进行公式统计的页面数据
   */
  @Override
  public void registerFormular(DSPage page) {
    // Walks only the direct objects of the page; tables, subreports and containers are descended
    // through addResult.
    for (int i = 0; i < page.size(); i++) {
      JRObjectResult fld = page.getObject(i);
      // References are resolved first so that the type checks below see the referenced object.
      fld = unwrapReference(fld);
      if (isFormulaCell(fld)) {
        // 如果是存公式的单元,而且这个单元不在表格部分内。 也就是不在for循环内。
        addResult(fld, false, -1, null);
      }
    }
  }

  /**
   * Registers the summaries inside one table under its own keyed state, then restores the state of
   * the enclosing container. The table's sub index is passed down as idx, which isSummaryField
   * hands to the communicator. addKey is overwritten for every child, so it ends true only when
   * the last child is a group marker that brings the depth back to zero; the table is then marked
   * complete in equalsMap.
   */
  private void addTable(DSTableObject table, JRObjectResult preResult) {
    selectKey(table);
    Object key = keyOf(table);
    List cs = table.getChildren();
    boolean addKey = false;
    int idx = table.getSubIdx();
    for (int i = 0; i < cs.size(); i++) {
      JRObjectResult fld = (JRObjectResult) cs.get(i);
      fld = unwrapReference(fld);
      addKey = updateGroupDepth(fld);
      if (isFormulaCell(fld)) {
        addResult(fld, true, idx, table);
      }
    }
    if (addKey) {
      equalsMap.put(key, "true");
    }
    // Switches the live maps back to the parent's state; with a null parent selectKey does nothing
    // and the table's state stays loaded.
    selectKey(preResult);
  }

  /**
   * Makes the state of the given container live. When its key differs from lastKey, the current
   * state is saved under lastKey first. A key marked "true" returns at once, leaving lastKey and
   * the live fields as they are; a key marked "false" gets its saved state back; an unseen key
   * gets empty maps, depth 0 and a stack seeded with rootGroup, and is marked "false".
   */
  private void selectKey(JRObjectResult parent) {
    if (parent == null) {
      return;
    }
    if (equalsMap == null) {
      equalsMap = new Hashtable(2);
    }
    Object key = keyOf(parent);
    if (lastKey == null || !lastKey.equals(key)) {
      if (lastKey != null) {
        saveState();
      }
      if (equalsMap.containsKey(key)) {
        if ("true".equalsIgnoreCase((String) equalsMap.get(key))) {
          return;
        } else {
          // The saved list has the layout written by saveState, so restoreSaved reinstalls exactly
          // the five fields that were stored.
          restoreSaved((List) savedStatesByKey.get(key));
          // 把局部变量统计单元，行模式行组和列模式行组以及组的深度恢复到相应的状态.
        }
      } else {
        formulaGroupsByName = new Hashtable();
        summaryByTemplate = new Hashtable();
        groupDepth = 0;
        equalsMap.put(key, "false");
        // The stack starts with rootGroup so that it is never empty at the first push/pop pair of
        // the container.
        cellTypeStack = new java.util.Stack();
        cellTypeStack.push(rootGroup);
        fieldNameByColumn = new Hashtable();
      }
      lastKey = key;
    }
  }

  /**
   * Keys come from the cache and combine the object with the current pageNumber; equality of these
   * keys drives every state switch in this class.
   */
  private Object keyOf(JRObjectResult parent) {
    return cache.getKey(parent, pageNumber);
  }

  /**
   * Recurses through addResult for each exportable child, keeping the caller's inTable flag, idx
   * and parent, so nested containers register under the same keyed state.
   */
  private void addContainerChildren(jet.datastream.DSContainer cont,
      boolean inTable, int idx, JRObjectResult parent) {
    java.util.List cs = cont.getChildren();
    for (int i = 0, size = cs.size(); i < size; i++) {
      JRObjectResult fld = (JRObjectResult) cs.get(i);
      fld = unwrapReference(fld);
      if (isFormulaCell(fld)) {
        addResult(fld, inTable, idx, parent);
      }
    }
  }

  /**
   * Column label for a numeric column index, as the cache provides it; used as the part after "!"
   * in range keys.
   */
  private String columnName(int col) {
    return cache.getExcelColumn(col);
  }

  /**
   * Same flow as addTable for a subreport: switch to the subreport's state, register its children
   * with its sub index, mark the key complete when the last child closes all groups, then switch
   * back to the parent's state.
   */
  private void addSubReport(DSSubReport sub, JRObjectResult parent) {
    selectKey(sub);
    Object key = keyOf(sub);
    List cs = sub.getChildren();
    boolean addKey = false;
    int idx = sub.getSubIdx();
    for (int i = 0; i < cs.size(); i++) {
      JRObjectResult fld = (JRObjectResult) cs.get(i);
      fld = unwrapReference(fld);
      addKey = updateGroupDepth(fld);
      if (isFormulaCell(fld)) {
        addResult(fld, true, idx, sub);
      }
    }
    if (addKey) {
      equalsMap.put(key, "true");
    }
    selectKey(parent);
  }

  /**
   * Dispatches one object by its type code. Codes with bit 0x20 are containers: the code cast to
   * DSTableObject goes to addTable, the three codes cast to DSSubReport to addSubReport, the code
   * cast to DSTableCell to addTableCell, and any other to a plain child walk. Codes with bit 0x100
   * are fields, handled only on their first line and only when they are DSDBField. Any other
   * DSContainer is walked; anything else is logged when JRLog.isAd() is true.
   */
  private void addResult(JRObjectResult fld, boolean inTable, int idx,
      JRObjectResult preResult) {
    int type = fld.getObjectType();
    if ((type & 0x20) == 32) {
      switch (type) {
        case 262179:
          addTable((DSTableObject) fld, preResult);
          break;
        case 33:
        case 37:
        case 45:
          addSubReport((DSSubReport) fld, preResult);
          break;
        case 262180:
          addTableCell((DSTableCell) fld, inTable, idx,
              preResult);
          break;
        default:
          addContainerChildren((jet.datastream.DSContainer) fld, inTable, idx,
              preResult);
          break;
      }
    } else if ((type & 0x100) == 256 && ((DSField) fld).getStartLine() == 0) {
      // 只处理开头行
      if (fld instanceof jet.datastream.DSDBField) {
        // Fields with bit 0x100 that are not DSDBField fall through silently here, because the
        // last branch excludes that bit.
        addDBField((jet.datastream.DSDBField) fld, inTable, idx);
      }
    } else if (fld instanceof jet.datastream.DSContainer) {
      addContainerChildren((jet.datastream.DSContainer) fld, inTable, idx,
          preResult);
    } else if ((type & 0x100) != 256 && JRLog.isAd()) {
      JRLog.print("Now, Can not treat this object : " + fld
          + " type is : " + type + " When export to excel for formular");
    }
  }

  /**
   * Row-spanning cells are skipped before their children are walked, so summaries inside them
   * never become formulas.
   */
  private void addTableCell(DSTableCell cell, boolean inTable,
      int idx, JRObjectResult preResult) {
    // 跨行的单元不考虑
    if (cell.getRowSpan() > 1) {
      return;
    }
    addContainerChildren(cell, inTable, idx, preResult);
  }

  // 加入统计信息
  private void addDBField(jet.datastream.DSDBField fld, final boolean inTable,
      final int idx) {
    if (fld.getObjectType() != 258) {
      return;
    }
    if (isSummaryField(fld, idx)) {
      // 如果是统计字段
      hasAreas = true;
      String[] summary = getSummaryInfo(fld);
      String func = summary[IDX_FUNCTION];
      String name = summary[IDX_GROUP];
      String column = summary[IDX_COLUMN];
      Object eName = null;
      if (inTable) {
        if (column.length() == 0) { // 是列上的统计，刚开始即保留了Formula信息
          if (summaryByTemplate.get(name) == null) {
            java.util.Hashtable funs = new java.util.Hashtable();
            java.util.Vector tmps1 = new java.util.Vector();
            tmps1.addElement(new FormulaInformation(func));
            funs.put(column, tmps1);
            summaryByTemplate.put(name, funs);
          } else {
            java.util.Hashtable tmps = (java.util.Hashtable) summaryByTemplate
                .get(name);
            FormulaInformation formulaInfo = new FormulaInformation(func);
            if (tmps.get(column) == null) {
              java.util.Vector tmps1 = new java.util.Vector();
              tmps1.addElement(formulaInfo);
              tmps.put(column, tmps1);
              summaryByTemplate.put(name, tmps);
            } else {
              java.util.Vector tmps1 = ((java.util.Vector) tmps.get(column));
              if (!tmps1.contains(formulaInfo)) {
                tmps1.addElement(formulaInfo);
                tmps.put(column, tmps1);
                summaryByTemplate.put(name, tmps);
              }
            }
          }
        }
      } else {
        // Same "a*b*c" layout that joinKey produces, so later lookups through joinKey find this
        // entry.
        String key = name + '*' + column + '*' + func;
        if (formulaByKey.get(key) == null) {
          formulaByKey.put(key, new FormulaInformation(func));
        }
        if (column.length() == 0) {
          if (formulaCellsByKey.get(name) == null) {
            java.util.Vector tmps1 = new java.util.Vector();
            tmps1.addElement(column);
            formulaCellsByKey.put(name, tmps1);
          } else {
            java.util.Vector tmps1 = ((java.util.Vector) formulaCellsByKey
                .get(name));
            if (!tmps1.contains(column)) {
              tmps1.addElement(column);
              formulaCellsByKey.put(name, tmps1);
            }
          }
        }
      }
      registerSummary(column, func, name, inTable);
    }
  }

  /**
   * Returns the triple cached by isSummaryField, or null for templates that were never recognised;
   * callers check isSpecialField or isSummaryField first.
   */
  private String[] getSummaryInfo(jet.datastream.DSDBField fld) {
    return (String[]) coordinateByTemplate.get(fld.getTemplate());
  }

  private java.util.Hashtable coordinateByTemplate = new java.util.Hashtable();

  /**
   * Reads only the cache and never asks the communicator, so templates that registerFormular did
   * not meet count as plain data fields.
   */
  private boolean isSpecialField(jet.datastream.DSDBField fld) {
    DSTemplatible tempalte = fld.getTemplate();
    Object b = beginSpecialFInfo.get(tempalte);
    if (b == null) {
      return false;
    } else {
      return ((Boolean) b).booleanValue();
    }

  }

  /**
   * Integer keys of the Hashtable returned by communicator.getFldSummaryInfo: 0 the IDX_GROUP
   * value, 1 the function, 2 the IDX_COLUMN value and 3 an optional suffix.
   */
  private Integer keySheet = Integer.valueOf(0), keyFunction = Integer
      .valueOf(1), keyColumn = Integer.valueOf(2), keySuffix = Integer
      .valueOf(3);

  /**
   * Decides once per template whether a field is a summary, asking the communicator with idx and
   * the template index on the first visit only. For a summary it upper-cases the IDX_GROUP and
   * column values, substitutes a column alias when one exists and appends the suffix. Example:
   * column "amount", alias map {AMOUNT=TOTAL} and suffix "_1" give "TOTAL_1". Because the cache is
   * keyed by template alone, the idx of later visits is ignored.
   */
  private boolean isSummaryField(jet.datastream.DSDBField fld, int idx) {
    boolean flag = false;
    DSTemplatible tempalte = fld.getTemplate();
    Boolean b = (Boolean) beginSpecialFInfo.get(tempalte);
    if (b == null) {
      java.util.Hashtable summaryInfo = communicator.getFldSummaryInfo(idx, fld
          .getTemplateIndex());
      if (summaryInfo != null) {// 如果是统计字段
        flag = true;
        String[] is = new String[3];
        is[IDX_FUNCTION] = (String) summaryInfo.get(keyFunction);
        is[IDX_GROUP] = ((String) summaryInfo.get(keySheet)).toUpperCase();
        String c = ((String) summaryInfo.get(keyColumn)).toUpperCase();
        if (columnAliases != null) {
          if (columnAliases.get(c) != null) {
            c = (String) columnAliases.get(c);
          }
        }
        String suffix = (String) summaryInfo.get(keySuffix);
        if (suffix != null && suffix.length() != 0) {
          c = c + suffix;
        }
        is[IDX_COLUMN] = c;
        coordinateByTemplate.put(tempalte, is);
      }
      // Negative answers are cached too, so plain fields do not query the communicator again.
      beginSpecialFInfo.put(tempalte, flag ? Boolean.TRUE : Boolean.FALSE);
    } else {
      flag = b.booleanValue();
    }
    // 缓存结果，这样每个模板只做一次。
    return flag;
  }

  /**
   * Handles group markers for out-of-table summaries. A begin marker pushes its GroupInfo, appends
   * the suffix to the name, lists the group as open for each summed column registered in
   * locGroupsByName, and starts a fresh FormulaInformation per function. An end marker pops the
   * suffix, closes the group for those columns and removes the formulas; in columned mode each
   * removed formula is written at its recorded coordinates, as a formula when buildFormula
   * succeeds and otherwise as a number with the stored value.
   */
  @Override
  public void getSummary(JRObjectResult fld, int idx) {
    // The mask test selects objects handled as group markers, which are then cast to DSGroup.
    if ((fld.getObjectType() & 0x2c) == 44) {
      DSGroup bg = (DSGroup) fld;
      String groupName = bg.getName();
      // Flag -1 opens a group and flag 1 closes it; other flag values leave the state unchanged.
      if (bg.getFlag() == -1) {// 压入词
        String bf = bg.getBeginSpecialFInfo();
        if (bf == null || bf.length() == 0) {
          cellTypeStack.push(rootGroup);
        } else {
          cellTypeStack.push(new GroupInfo(bf));
          groupName += bf;
        }
        if (locGroupsByName.get(groupName) != null) {
          java.util.Hashtable names = (java.util.Hashtable) locGroupsByName
              .get(groupName);
          java.util.Enumeration enums = names.keys();
          while (enums.hasMoreElements()) {
            String name = (String) enums.nextElement();
            if (formulaCellsByKey.get(name) == null) {
              java.util.Vector tmps1 = new java.util.Vector();
              tmps1.addElement(groupName);
              formulaCellsByKey.put(name, tmps1);
            } else {
              java.util.Vector tmps1 = ((java.util.Vector) formulaCellsByKey
                  .get(name));
              if (!tmps1.contains(groupName)) {
                tmps1.addElement(groupName);
                formulaCellsByKey.put(name, tmps1);
              }
            }
            Vector cs = (Vector) names.get(name);
            for (int i = 0; i < cs.size(); i++) {
              String func = (String) cs.elementAt(i);
              String key = joinKey(name, groupName, func);
              // put replaces any earlier entry, so each occurrence of the group starts with empty
              // ranges and a placeholder coordinate.
              formulaByKey.put(key, new FormulaInformation(func));
            }
          }
        }
      } else if (bg.getFlag() == 1) {
        // The pop pairs with the push of the matching begin marker; getSubRSum and
        // getNotColumnedSubSum share this stack, so markers must be reported in nesting order.
        String pd = ((GroupInfo) cellTypeStack.pop()).specialInfo;
        if (pd != null) {
          groupName += pd;
        }
        if (locGroupsByName.get(groupName) != null) {
          java.util.Hashtable names = (java.util.Hashtable) locGroupsByName
              .get(groupName);
          java.util.Enumeration enums = names.keys();
          while (enums.hasMoreElements()) {
            String name = (String) enums.nextElement();
            java.util.Vector tmp = (java.util.Vector) formulaCellsByKey
                .get(name);
            if (tmp.contains(groupName)) {
              tmp.remove(groupName);
              if (tmp.size() == 0) {
                formulaCellsByKey.remove(name);
              }
              Vector cs = (Vector) names.get(name);
              for (int i = 0; i < cs.size(); i++) {
                String func = (String) cs.elementAt(i);
                String key = joinKey(name, groupName, func);
                // 最终结果均去掉
                FormulaInformation info = (FormulaInformation) formulaByKey
                    .remove(key);
                // Outside columned mode the removed formula is dropped without producing any cell.
                if (info != null && columned) {
                  String str = buildFormula(info);
                  int size = info.getCoorSize();
                  if (str == null) {
                    for (int j = 0; j < size; j++) {
                      int row = info.getCoordinate()[j][0];
                      int col = info.getCoordinate()[j][1];
                      // Placeholder coordinates hold -1 until treadSummary fills them, so they are
                      // skipped when writing plain numbers.
                      if (row != -1 && col != -1) { // 说明不是预置的占位坐标
                        NumberCell ele = factory.createNumberCell(row, col);
                        ele.setCellStyle(info.getCellStyle2());
                        ele.setValue(info.getValue2());
                        addResultObject(ele, idx);
                      }
                    }
                  } else {
                    for (int j = 0; j < size; j++) {
                      FormulaCell ele = factory.createFormulaCell(
                          info.getCoordinate()[j][0], info.getCoordinate()[j][1],
                          str);
                      ele.setCellStyle(info.getCellStyle2());
                      ele.setValue(info.getValue2());
                      addResultObject(ele, idx);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Buckets output by idx; finishFormulas, flushCells and the group-end handlers all append
   * through here, so the order of the lists follows the order of those calls.
   */
  private void addResultObject(Object obj, int idx) {
    Integer index = Integer.valueOf(idx);
    ArrayList list = null;
    if (!formulaResults.containsKey(index)) {
      list = new ArrayList(5);
      formulaResults.put(index, list);
    } else {
      list = (ArrayList) formulaResults.get(index);
    }
    list.add(obj);
  }

  /**
   * 反向引用,转成真正的对象
   * 
   * @param fld
   *            JRObjectResult
   * @return JRObjectResult 真正的对象
   */
  private JRObjectResult unwrapReference(JRObjectResult fld) {
    JRObjectResult field = fld;
    int type = field.getObjectType();
    while (type == 8192) {
      if (((DSReference) field).getRefData() instanceof DSChartPlatform) {
        break;
      }
      field = (JRObjectResult) ((DSReference) field).getRefData();
      type = field.getObjectType();
    }
    return field;
  }

  /**
   * 
   * @param fld
   *            JRObjectResult
   * @return boolean 是否是公式单元
   */
  private boolean isFormulaCell(JRObjectResult fld) {
    // 只看是否导出，以下类型不作为公式单元
    boolean flag = cache.isExport(fld);
    if (flag) {
      switch (fld.getObjectType()) {
        case 34:
        case 36:
        case 40:
        case 71:
        case 65542:
        case 262181:
        case 33554465:
          flag = false;
          break;
        case 262178:
          if (((DSParagraph) fld).getChildren().size() == 1) {
            flag = true;
          } else {
            flag = false;
          }
          break;
        default:
          break;
      }
    }
    return flag;
  }

  /**
   * 更新分组的深度信息
   * 
   * @param fld
   *            JRObjectResult
   * @return boolean 是否是匹配的分组标签
   */
  private boolean updateGroupDepth(JRObjectResult fld) {
    boolean addKey = false;
    if (fld.getObjectType() == 44) {
      int idx = ((DSGroup) fld).getFlag();
      if (idx == -1) {
        groupDepth++;
      } else if (idx == 1) {
        groupDepth--;
      }
      if (groupDepth == 0) {
        addKey = true;
      }
    }
    return addKey;
  }

  /**
   * Columned-mode hook for one written value. A plain DSDBField of type 258 inside a page summary
   * of the loaded container only widens the row ranges and returns false, so the caller writes it
   * normally. For a summary field, the first FormulaInformation in summaryByTemplate with the same
   * function (ignoring case) takes the rendered cell: an ExcelCell is held in the formula for
   * later output, while an image link is emitted at once with a one-cell location. A true result
   * tells the caller not to write the value itself.
   */
  @Override
  public boolean treatSubSummary(JRObjectResult value, int row, int col, int idx,
      String sheetName) throws JRStopEngineException {
    if (value == null) {
      return false;
    }
    if (columned && value instanceof jet.datastream.DSDBField
        && value.getObjectType() == 258) {
      if (!isSpecialField((DSDBField) value)) {
        // formula只有处理处于当前循环下的统计部分
        // 只处理应该处理的统计字段
        if (isInPageSummary(value)) {
          DSDBField fld = (jet.datastream.DSDBField) value;
          if (isInCurrentKey(fld)) {
            addTrueAreaRow(fld, row, col, sheetName);
          }
        }
        return false;
      }
      // 如果是统计字段
      String[] summary = getSummaryInfo((jet.datastream.DSDBField) value);
      String function = summary[IDX_FUNCTION];
      String name = summary[IDX_GROUP];
      String c = summary[IDX_COLUMN];
      Hashtable cellsHtb = (Hashtable) summaryByTemplate.get(name);// 按组统计
      if (cellsHtb != null) {
        Vector dependCells = (Vector) cellsHtb.get(c);// 按列
        if (dependCells != null) {
          for (int i = 0; i < dependCells.size(); i++) {
            FormulaInformation info = (FormulaInformation) dependCells
                .elementAt(i);
            if (function.equalsIgnoreCase(info.getFunction())) {// 函数相等
              DSField f = (DSField) value;
              Object field = null;
              String str = f.toString();
              Column cf = new Column(col, str, columnColors(f),
                  f, locale, imageEngine, columned, cache);
              field = cf.getField(row, factory);
              if (columned) {
                if (field instanceof ExcelCell) {
                  info.addObject(field, idx);
                  return true;
                } else {
                  // Location spans exactly one cell, from (cf.index, row) to (cf.index + 1, row +
                  // 1).
                  LocInfo loc = factory.createLocInfo(cf.index, row, cf.index + 1, row
                      + 1);
                  ImageLink link = (ImageLink) field;
                  // A styled image link also gets a blank cell carrying that style, so the cell's
                  // formatting is still written under the image.
                  if (link.getStyle() != null) {
                    BlankCell dummy = factory.createBlankCell(row, cf.index);
                    dummy.setCellStyle(link.getStyle());
                    addResultObject(dummy, idx);
                  }
                  link.setLoc(loc);
                  addResultObject(link, idx);
                  return true;
                }
              }
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Finds the container that owns a field: for a parent with bit 0x200 it is the grandparent, for
   * a parent of the table-cell type (262180) the great-grandparent; any other parent gives false.
   */
  private boolean isInCurrentKey(DSDBField fld) {
    JRObjectResult parent = (JRObjectResult) fld.getParent();
    int type = parent.getObjectType();
    if ((type & 0x200) == 512) {
      return matchesLastKey((JRObjectResult) parent.getParent());
    }
    if (type == 262180) {
      return matchesLastKey((JRObjectResult) ((JRObjectResult) parent
          .getParent()).getParent());
    }
    return false;
  }

  /**
   * With no container loaded yet every container counts as current.
   */
  private boolean matchesLastKey(JRObjectResult container) {
    if (lastKey == null) {
      return true;
    }
    if (lastKey.equals(keyOf(container))) {
      return true;
    }
    return false;
  }

  /**
   * Accepts fields whose parent has type 519, or whose table-cell parent sits in an object of type
   * 16777217; for a paragraph parent the test repeats one level up with the paragraph as the
   * value.
   */
  private boolean isInPageSummary(JRObjectResult value) {
    JRObjectResult ds = (JRObjectResult) value.getParent();
    int type = ds.getObjectType();
    if (type == 519) {
      return true;
    } else if (type == 262180) {
      ds = (JRObjectResult) ds.getParent();
      int t0 = ds.getObjectType();
      if (t0 == 16777217) {
        return true;
      }
    } else if (type == 262178) {
      return isInPageSummary((JRObjectResult) value.getParent());
      // 段落中的统计单元是合法的
    }
    return false;
  }

  /**
   * Maps a ColumnName to the template instance name of the first field seen with it since the last
   * reset; a later field with the same ColumnName but another template is ignored. prepareState
   * and selectKey reset it.
   */
  private Hashtable fieldNameByColumn = new Hashtable();

  /**
   * Widens the ranges of every in-table formula whose summed column matches this field. Ranges are
   * keyed "Sheet!COL" and stored as 1-based [first, last] row blocks: a block whose end equals the
   * zero-based row is extended, otherwise a new block starts. Example: zero-based rows 4, 5, 6
   * give [5,5], then [5,6], then [5,7]; a later row 9 adds [10,10].
   */
  private void addTrueAreaRow(DSDBField fld, int row, int col, String sheetName) {
    String name = fieldColumnName(fld);
    // 字段列名
    String cname = (String) fieldNameByColumn.get(name);
    if (cname == null) {
      String tmp = templateInstName(fld);
      fieldNameByColumn.put(name, tmp);
    } else {
      // 不同时修改内外字段
      if (!templateInstName(fld).equalsIgnoreCase(cname)) {
        return;
      }
    }
    if (summaryByTemplate.get(name) != null) {
      Hashtable tmp = (java.util.Hashtable) summaryByTemplate.get(name);// 按列
      Enumeration _enums = tmp.keys();
      while (_enums.hasMoreElements()) {
        String groupName = (String) _enums.nextElement();
        Vector methods = (java.util.Vector) tmp.get(groupName);// 按组
        for (int i = 0; i < methods.size(); i++) {
          FormulaInformation info = (FormulaInformation) methods.elementAt(i);
          // 加上一行的真实统计公式范围
          String sn = cache.readySheetNameForFormulaAndLink(sheetName)
              + "!";
          String key = sn + columnName(col);
          Hashtable ta = info.getTrueArea();
          if (ta.get(key) != null) {
            java.util.Vector vs = (java.util.Vector) ta.get(key);
            // 将结尾等于当前行的一块的结尾加1
            int li = 0;
            int al;
            for (al = 0; al < vs.size(); al++) {
              int area[] = (int[]) vs.elementAt(al);
              if (area[1] == row) {
                area[1] = row + 1;
                vs.setElementAt(area, al);
                ta.put(key, vs);
                break;
              }
            }
            if (al >= vs.size()) {
              vs.addElement(new int[] {row + 1, row + 1});
              ta.put(key, vs);
            }
          } else {
            Vector vs = new Vector();
            vs.add(new int[] {row + 1, row + 1});
            ta.put(key, vs);
          }
          tmp.put(groupName, methods);
          summaryByTemplate.put(name, tmp);
        }
      }
    }
  }

  /**
   * Instance name of the field's template; the inner/outer guard compares it ignoring case.
   */
  private String templateInstName(DSDBField fld) {
    return fld.getTemplate().getInstName();
  }

  /**
   * Columned-mode hook for a cell written directly on a page. A plain field widens out-of-table
   * ranges through addTrueAreas. A summary field under a type 519 parent is collected in
   * summaryCellsByKey and still returned for writing. Any other summary field records its position
   * in its FormulaInformation and returns null, so the caller skips it until getSummary or
   * finishFormulas writes it. When no formula matches, the cell is added to the output and also
   * returned.
   */
  @Override
  public ExcelCell treadSummary(DSDBField fld, ExcelCell field, int row, int col,
      int idx, String sheetName) {
    if (!hasSummary()) {
      return field;
    }
    if (!columned) {
      return field;
    }
    if (fld.getObjectType() != 258) {
      return field;
    }
    // Only fields whose parent sits directly in a DSPage are handled; cells nested deeper are
    // returned unchanged.
    if (!(((JRObjectResult) fld.getParent()).getParent() instanceof DSPage)) {
      // 如果不是在页面中
      return field;
    }
    if (isSpecialField(fld)) {// 如果是统计字段
      String[] summary = getSummaryInfo(fld);
      String f = summary[IDX_FUNCTION];
      String name = summary[IDX_GROUP];
      String c = summary[IDX_COLUMN];
      String key = name + '*' + c + '*' + f;
      if (((JRObjectResult) fld.getParent()).getObjectType() == 519) {
        if (summaryCellsByKey == null) {
          summaryCellsByKey = new Hashtable();
        }
        if (summaryCellsByKey.get(key) == null) {
          Vector cts = new Vector();
          cts.addElement(field);
          Hashtable values = new Hashtable();
          values.put(new Integer(idx), cts);
          summaryCellsByKey.put(key, values);
        } else {
          Hashtable values = (Hashtable) summaryCellsByKey.get(key);
          Vector cts = (Vector) values.get(new Integer(idx));
          if (cts != null) {
            cts.addElement(field);
          } else {
            Vector group = new Vector();
            group.addElement(field);
            values.put(new Integer(idx), group);
          }
        }
      } else {
        FormulaInformation info = (FormulaInformation) formulaByKey.get(key);
        if (info != null) {
          // A single coordinate with column -1 is the placeholder made by the FormulaInformation
          // constructor, so the first real position overwrites it instead of being appended.
          if (info.getCoordinate().length == 1 && info.getCoordinate()[0][1] == -1) {
            // 没有记录内容的占位符
            info.replace(idx, field.getRow(), field.getCol(), field.getCellStyle(),
                0);
            // Cell type 1 is handled as a NumberCell, and its value is kept as the fallback when
            // no formula can be built.
            if (field.getCellType() == 1) {
              info.setValue(((NumberCell) field).getValue());
            }
          } else {
            info.addCoor(idx, field.getRow(), field.getCol(), field.getCellStyle());
          }
          formulaByKey.put(key, info);
          field = null;
        } else {
          addResultObject(field, idx);
        }
      }
    } else {
      addTrueAreas(fld, row, col, sheetName);
    }
    return field;
  }

  /**
   * Out-of-table counterpart of addTrueAreaRow: for every group currently open for this field's
   * ColumnName, and for each function registered under that group, it extends the "Sheet!COL" row
   * blocks of the formula stored under "column*group*function" using the same block rule.
   */
  private void addTrueAreas(DSDBField fld, int row, int col, String sheetName) {
    String name = fieldColumnName(fld);
    String cname = (String) fieldNameByColumn.get(name);
    if (cname == null) {
      String tmp = templateInstName(fld);
      fieldNameByColumn.put(name, tmp);
    } else {
      // 不同时修改内外字段
      if (!templateInstName(fld).equalsIgnoreCase(cname)) {
        return;
      }
    }
    if (formulaCellsByKey.get(name) != null) {
      java.util.Vector tmps = (java.util.Vector) formulaCellsByKey.get(name);
      for (int j = 0; j < tmps.size(); j++) {
        // 对于每个统计公式
        String groupName = (String) tmps.get(j);
        java.util.Hashtable table = (java.util.Hashtable) locGroupsByName
            .get(groupName);
        Vector vs = (Vector) table.get(name);
        for (int i = 0; i < vs.size(); i++) {
          String f = (String) vs.elementAt(i);
          String key1 = name + '*' + groupName + '*' + f;
          FormulaInformation info = (FormulaInformation) formulaByKey.get(key1);
          // 加上一行的真实统计公式范围
          String sn = cache.readySheetNameForFormulaAndLink(sheetName)
              + "!";
          String key = sn + columnName(col);
          Hashtable ta = info.getTrueArea();
          if (ta.get(key) != null) {
            java.util.Vector rowBlocks = (java.util.Vector) ta.get(key);
            int f1 = 0;
            for (f1 = 0; f1 < rowBlocks.size(); f1++) {
              int area[] = (int[]) rowBlocks.get(f1);
              if (area[1] == row) {
                area[1] = row + 1;
                rowBlocks.setElementAt(area, f1);
                break;
              }
            }
            if (f1 >= rowBlocks.size()) {
              rowBlocks.addElement(new int[] {row + 1, row + 1});
              ta.put(key, rowBlocks);
            }
          } else {
            Vector rowBlocks = new Vector();
            rowBlocks.add(new int[] {row + 1, row + 1});
            ta.put(key, rowBlocks);
          }
        }
      }
    }
  }

  /**
   * Running totals of milliseconds and loop counts gathered in treatNotColumnedFormular and
   * applyToCell; nothing here reads them.
   */
  public long treadTimes = 0, cellChecks = 0, containsChecks = 0,
      lookupCount = 0, elementChecks = 0;

  /**
   * Container keys reported to hasSubSummary on the current page; treatNotColumnedFormular also
   * offers cells to the saved summaries of these keys.
   */
  private java.util.List fieldColorKeys = new java.util.ArrayList();

  /**
   * Offers one written cell to every formula that might care, and returns true once the cell has
   * been taken over as a summary output. Lookups go in order: formulas holding cells in
   * pendingCellsByKey, out-of-table formulas, the live in-table summaries, the saved summaries of
   * other containers on this page, and finally pendingCellObjects. applyToCell returns false after
   * merely widening a range, so one data cell can feed many formulas before the search ends.
   */
  @Override
  public boolean treatNotColumnedFormular(Cell field, int row, int col, int idx,
      String sheetName) throws JRStopEngineException {
    if(field==null||!field.isDBField) return false;
    long begin = System.currentTimeMillis();

    // Moves staged summary cells into pendingCellObjects and applies queued removals before any
    // lookup.
    prepareState();

    java.util.Enumeration points = pendingCellsByKey.keys();

    while (points.hasMoreElements()) {
      Object key = points.nextElement();
      java.util.Hashtable objs = (java.util.Hashtable) pendingCellsByKey.get(key);
      java.util.Enumeration enums = objs.keys();
      while (enums.hasMoreElements()) {
        Object ob = enums.nextElement();
        FormulaInformation obj = (FormulaInformation) objs.get(ob);
        boolean b = applyToCell(obj, field, row, col, idx, sheetName);
        cellChecks++;
        if (b) {
          return true;
        }
      }
    }

    points = formulaByKey.elements();
    while (points.hasMoreElements()) {
      FormulaInformation info = (FormulaInformation) points.nextElement();
      boolean b = applyToCell(info, field, row, col, idx, sheetName);
      containsChecks++;
      if (b) {
        return true;
      }
    }

    // 处理那些处于表格内的部分

    if (applyToAll(summaryByTemplate, field, row, col, idx, sheetName)) {
      return true;
    }

    // The loaded container's summaries were already searched through summaryByTemplate, so its key
    // is taken out before the saved states are scanned.
    fieldColorKeys.remove(lastKey);
    for (int i = 0; i < fieldColorKeys.size(); i++) {
      Hashtable savedSummaries = savedSummaries(fieldColorKeys.get(i));
      if (savedSummaries != null) {
        if (applyToAll(savedSummaries, field, row, col, idx, sheetName)) {
          return true;
        }
      }
    }

    points = pendingCellObjects.keys();
    boolean flag = false;
    while (points.hasMoreElements()) {
      Object fd = points.nextElement();
      elementChecks++;
      // Keys that are not Cell wrappers only get their ranges updated and can never be the cell
      // being written.
      if (!(fd instanceof Cell)) {
        FormulaInformation info = (FormulaInformation) pendingCellObjects.get(fd);
        applyToCell(info, field, row, col, idx, sheetName);
        continue;
      }
      Cell fd1 = (Cell) fd;
      FormulaInformation info = (FormulaInformation) pendingCellObjects.get(fd1);
      applyToCell(info, field, row, col, idx, sheetName);
      // The cell being written is itself a pending summary; it is rendered now and written either
      // as a formula or as its value.
      if (fd1.equals(field)) {
        Object p = resolveColumnField(row, col, fd1);
        java.lang.String formula = buildFormula(info);
        if (formula == null || formula.trim().length() == 0) {
          // With no pending inputs left, the formula could not be built, so the rendered value is
          // written, an image link getting a one-cell location.
          if (info.getAreas() == null) {
            if (p instanceof ImageLink) {
              LocInfo locInfo = factory.createLocInfo(col, row, col + 1, row + 1);
              ((ImageLink) p).setLoc(locInfo);
            }
            addResultObject(p, idx);
            flag = true;
          } else {
            if (p instanceof ExcelCell) {
              flag = true;
              // Inputs are still missing, so the rendered cell is parked in pendingCellsByKey
              // until later data cells complete its ranges.
              storeFormula((ExcelCell) p, idx, info);
            }
          }
        } else if (p instanceof ExcelCell) {
          flag = true;
          ExcelCell tp = (ExcelCell) p;
          // Only numeric cells (type 1) become formulas, keeping style, hyperlink and value; other
          // cell types are written unchanged.
          if (tp.getCellType() == 1) {
            FormulaCell cf = factory.createFormulaCell(row, col, formula);
            cf.setCellStyle(tp.getCellStyle());
            cf.setHyperLink(tp.getHyperLink());
            cf.setValue(((NumberCell) tp).getValue());
            addResultObject(cf, idx);
          } else {
            addResultObject(tp, idx);
          }
        } else {
          // A non-ExcelCell result with a valid formula is not handled here and is left for the
          // caller to write.
          flag = false;
        }
        pendingCellObjects.remove(fd1);
      }
    }

    long end = System.currentTimeMillis();
    treadTimes = treadTimes + end - begin;
    return flag;
  }

  /**
   * Returns the summaryByTemplate stored at position 1 of a saved state, or null when the key has
   * no saved state.
   */
  private Hashtable savedSummaries(Object key) {
    List states = (java.util.List) savedStatesByKey.get(key);
    if (states != null) {
      return (java.util.Hashtable) states.get(1);
    }
    return null;
  }

  /**
   * Walks a two-level summary map and stops at the first formula that takes the cell as one of its
   * held objects; range updates along the way never stop the walk.
   */
  private boolean applyToAll(java.util.Hashtable cols, Cell field, int row, int col,
      int idx, String sheetName) throws JRStopEngineException {
    java.util.Enumeration lkeys = cols.elements(); // 获取每一列

    while (lkeys.hasMoreElements()) {
      java.util.Hashtable columns = (java.util.Hashtable) lkeys.nextElement();
      java.util.Enumeration tempKeys = columns.elements();
      while (tempKeys.hasMoreElements()) {
        java.util.Vector _tmp = (java.util.Vector) tempKeys.nextElement();
        for (int i = 0; i < _tmp.size(); i++) {
          FormulaInformation obj = (FormulaInformation) _tmp.get(i);
          if (applyToCell(obj, field, row, col, idx, sheetName)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Renders the field wrapped in the Cell through Column, using the field's colours, the locale,
   * the image engine and the columned flag; the result is an ExcelCell or an ImageLink.
   */
  private Object resolveColumnField(int row, int col, Cell fd1)
      throws JRStopEngineException {
    DSField f = (DSField) fd1.obj;
    String str = f.toString();
    DSField ds = f;
    Color[] col1 = columnColors(ds);
    Column cf = new Column(col, str, col1, ds, locale, imageEngine, columned, cache);
    return cf.getField(row, factory);
  }

  /**
   * Parks a rendered summary cell under its idx with the formula it waits for; flushCells writes
   * it at the end, and the first loop of treatNotColumnedFormular keeps feeding its formula
   * meanwhile.
   */
  private void storeFormula(ExcelCell field, int idx, FormulaInformation info) {
    Integer key = Integer.valueOf(idx);
    java.util.Hashtable cells = null;
    if (pendingCellsByKey.containsKey(key)) {
      cells = (java.util.Hashtable) pendingCellsByKey.get(key);
    } else {
      cells = new java.util.Hashtable();
    }
    cells.put(field, info);
    pendingCellsByKey.put(key, cells);
  }

  /**
   * Integer idx to a Hashtable of rendered ExcelCell to FormulaInformation, filled by
   * storeFormula.
   */
  private java.util.Hashtable pendingCellsByKey = new java.util.Hashtable();

  /**
   * Writes every parked cell at the end: a FormulaCell with the cell's style, hyperlink and, for
   * numeric cells, value when the formula can now be built, otherwise the cell as it is.
   */
  private void flushCells() {
    Enumeration enums = pendingCellsByKey.keys();
    while (enums.hasMoreElements()) {
      Object key = enums.nextElement();
      java.util.Hashtable cells = (java.util.Hashtable) pendingCellsByKey.get(key);
      java.util.Enumeration enums1 = cells.keys();
      while (enums1.hasMoreElements()) {
        ExcelCell cell = (ExcelCell) enums1.nextElement();
        FormulaInformation info = (FormulaInformation) cells.get(cell);
        String formula = buildFormula(info);
        if (formula != null) {
          FormulaCell cf = factory.createFormulaCell(cell.getRow(), cell.getCol(),
              formula);
          cf.setCellStyle(cell.getCellStyle());
          cf.setHyperLink(cell.getHyperLink());
          if (cell.getCellType() == 1) {
            cf.setValue(((NumberCell) cell).getValue());
          }
          addResultObject(cf, (Integer) key);
        } else {
          addResultObject(cell, (Integer) key);
        }
      }
    }
  }

  /**
   * Runs at the start of every treatNotColumnedFormular call: merges staged cells into
   * pendingCellObjects, resets the inner/outer guard map and applies queued removals.
   */
  private void prepareState() {
    if (pendingCellObjects == null) {
      pendingCellObjects = new Hashtable();
    }
    if (pendingCellsToRestore.size() != 0) {
      pendingCellObjects.putAll(pendingCellsToRestore);
      pendingCellsToRestore.clear();
    }
    fieldNameByColumn = new Hashtable();
    clearPending();
  }

  /**
   * Applies queued removals. Each pendingSummaryInfo triple deletes the in-table formulas with
   * that function (ignoring case) and prunes maps left empty; each pendingFunctions triple deletes
   * its "group*column*function" entry from formulaByKey. Both queues are emptied afterwards.
   */
  private void clearPending() {
    int sSize = pendingSummaryInfo.size();
    String info[] = null;
    if (sSize > 0) {
      for (int i = 0; i < sSize; i++) {
        info = (String[]) pendingSummaryInfo.get(i);
        String name = info[IDX_GROUP];
        String column = info[IDX_COLUMN];
        String func = info[IDX_FUNCTION];
        Hashtable tables = (Hashtable) summaryByTemplate.get(name);
        java.util.Vector vF = null;
        if (tables != null) {
          vF = (Vector) tables.get(column);
          if (vF != null) {
            for (int j = 0; j < vF.size(); j++) {
              if (((FormulaInformation) vF.elementAt(j)).getFunction()
                  .equalsIgnoreCase(func)) {
                vF.remove(j);
                // Stepping back after a removal re-examines the element that shifted into slot j.
                j--;
              }
            }
            if (vF.size() == 0) {
              tables.remove(column);
            }
            if (tables.size() == 0) {
              summaryByTemplate.remove(name);
            }
          }
        }
      }
      pendingSummaryInfo.clear();
    }
    int fSize = pendingFunctions.size();
    if (fSize > 0) {
      String func[] = null;
      for (int i = 0; i < fSize; i++) {
        func = (String[]) pendingFunctions.get(i);
        String key = joinKey(func[IDX_GROUP], func[IDX_COLUMN], func[IDX_FUNCTION]);
        if (formulaByKey.containsKey(key)) {
          formulaByKey.remove(key);
        }
      }
      pendingFunctions.clear();
    }
    info = null;
  }

  public long transTimes = 0, transTimes1 = 0, transTimes2 = 0;

  /**
   * Applies one written cell to one formula. When the cell is one of the formula's held objects,
   * the slot gets the rendered cell and the real idx, and true is returned. Otherwise, when the
   * cell is one of the formula's pending inputs, it is removed from them and its row joins the
   * "Sheet!COL" blocks, with false returned so the caller keeps searching.
   */
  private boolean applyToCell(FormulaInformation info, Cell field, int row, int col,
      int idx, java.lang.String sheetName) throws JRStopEngineException {
    long startTime = System.currentTimeMillis();
    int index = info.getCellIndex(field);
    long endTime = System.currentTimeMillis();

    transTimes2 = transTimes2 + endTime - startTime;
    if (index != -1) {
      info.replaceObject(index, resolveColumnField(row, col, field), idx);
      return true;
    } else {
      endTime = System.currentTimeMillis();
      transTimes1 = transTimes1 + endTime - startTime;

      java.util.Hashtable areas = info.getAreas();
      if (areas == null) {
        return false;
      } else {
        if (areas.remove(field) != null) {
          // 修改真实范围,先查找最后一个，可以判断是不是连续的行
          java.util.Hashtable ta = info.getTrueArea();

          StringBuffer bf = new StringBuffer();
          bf.append(cache.readySheetNameForFormulaAndLink(sheetName))
              .append("!").append(cache.getExcelColumn(col));
          String sn = bf.toString();
          if (ta.get(sn) != null) {
            java.util.Vector rowBlocks = (java.util.Vector) ta.get(sn);
            int f1 = 0;
            for (f1 = 0; f1 < rowBlocks.size(); f1++) {
              // Blocks are scanned from the last one backwards, since the newest block is the one
              // most likely to end at the current row.
              int area[] = (int[]) rowBlocks.get(rowBlocks.size() - 1 - f1);
              if (area[1] == row) {
                area[1] = row + 1;
                break;
              }
            }
            if (f1 == rowBlocks.size()) {
              rowBlocks.addElement(new int[] {row + 1, row + 1});
              ta.put(sn, rowBlocks);
            }
          } else {
            Vector rowBlocks = new Vector();
            rowBlocks.add(new int[] {row + 1, row + 1});
            ta.put(sn, rowBlocks);
          }
          // Clearing areas once every input has been seen is what lets buildFormula produce a
          // formula, since it returns null while areas is non-null.
          if (areas.size() == 0) {
            info.setAreas(null); // 如果所有均没有
          }
        }
        long finishTime = System.currentTimeMillis();
        transTimes = transTimes + finishTime - endTime;
      }
      return false;
    }
  }

  /**
   * Removal queues consumed by clearPending: triples of group, column and function for in-table
   * formulas and for out-of-table formulas.
   */
  private ArrayList pendingSummaryInfo = new ArrayList(2);
  private ArrayList pendingFunctions = new ArrayList(2);

  /**
   * Registers a cell before it is written. For a summary field inside a table, the cell is held by
   * each matching in-table formula with idx -1 until applyToCell swaps in the real idx. Outside a
   * table, the formula's key is queued for removal and the cell is staged with its formula, so the
   * next prepareState moves it to pendingCellObjects. A plain field inside a page summary is
   * recorded as a pending input of the relevant formulas.
   */
  @Override
  public void addSummary(jet.datastream.DSDBField fld, boolean inTable, Cell field) {
    if (fld.getObjectType() != 258) {
      return;
    }
    if (isSpecialField(fld)) {
      String[] summary = getSummaryInfo(fld);// 避免重复getSummary
      String function = summary[IDX_FUNCTION];
      String name = summary[IDX_GROUP];
      String column = summary[IDX_COLUMN];
      if (inTable) {
        Hashtable cellsHtb = (Hashtable) summaryByTemplate.get(name);
        if (cellsHtb != null) {
          Vector vSummary = (java.util.Vector) cellsHtb.get(column);
          if (vSummary != null) {
            for (int i = 0; i < vSummary.size(); i++) {
              FormulaInformation tmpInfo = (FormulaInformation) vSummary.get(i);
              if (function.equalsIgnoreCase(tmpInfo.getFunction())) {
                tmpInfo.addObject(field, -1);
              }
            }
          }
        }
      } else {
        String key = joinKey(name, column, function);
        FormulaInformation info = (FormulaInformation) formulaByKey.get(key);
        if (info != null) {
          pendingFunctions.add(summary);
          pendingCellsToRestore.put(field, info);
        }
      }
    } else {
      // 加入新的统计单元, 先检查是否需要加入
      if (!isInPageSummary(fld)) {
        return;
      }
      if (inTable) {
        addColumnedCell(fld, field);
      } else {
        addNotColumnedCell(fld, field);
      }
    }
  }

  /**
   * Records a data cell as a pending input of every out-of-table formula of the groups currently
   * open for its ColumnName; buildFormula then waits until applyToCell has seen the cell.
   */
  private void addNotColumnedCell(jet.datastream.DSDBField fld, Cell field) {
    String name = fieldColumnName(fld);
    // 字段列名
    String cname = (String) fieldNameByColumn.get(name);
    if (cname == null) {
      String tmp = templateInstName(fld);
      fieldNameByColumn.put(name, tmp);
    } else {
      // 不同时修改内外字段
      if (!templateInstName(fld).equalsIgnoreCase(cname)) {
        return;
      }
    }
    if (formulaCellsByKey.get(name) != null) {
      Vector tmps = (java.util.Vector) formulaCellsByKey.get(name);
      for (int k = 0; k < tmps.size(); k++) {
        // 对于每个统计公式
        String groupName = (String) tmps.get(k);
        Hashtable table = (java.util.Hashtable) locGroupsByName.get(groupName);
        List vs = (java.util.Vector) table.get(name);
        for (int i = 0; i < vs.size(); i++) {
          String f = (String) vs.get(i);
          String key = joinKey(name, groupName, f);
          FormulaInformation info = (FormulaInformation) formulaByKey.get(key);
          if (info != null) {
            if (info.getAreas() == null) {
              Hashtable cellAreas = new Hashtable();
              cellAreas.put(field, name);
              info.setAreas(cellAreas);
            } else {
              java.util.Hashtable cellAreas = info.getAreas();
              cellAreas.put(field, name);
              info.setAreas(cellAreas);
            }
          }
        }
      }
    }
  }

  /**
   * ColumnName property of the field, read through CCUtil; it is the key matched against the
   * IDX_GROUP values.
   */
  private String fieldColumnName(DSDBField fld) {
    return CCUtil.getStringPropertyByName(fld, "ColumnName");
  }

  /**
   * In-table counterpart of addNotColumnedCell: the cell becomes a pending input of every
   * FormulaInformation stored under its ColumnName in summaryByTemplate, whatever the group.
   */
  private void addColumnedCell(jet.datastream.DSDBField fld, Cell field) {
    String name = fieldColumnName(fld);
    // 字段列名
    String cname = (String) fieldNameByColumn.get(name);
    if (cname == null) {
      String tmp = templateInstName(fld);
      fieldNameByColumn.put(name, tmp);
    } else {
      // 不同时修改内外字段
      if (!templateInstName(fld).equalsIgnoreCase(cname)) {
        return;
      }
    }
    if (summaryByTemplate.get(name) != null) {
      java.util.Hashtable tmp = (java.util.Hashtable) summaryByTemplate.get(name);// 按列
      java.util.Enumeration enums = tmp.keys();
      while (enums.hasMoreElements()) {
        String groupName = (String) enums.nextElement();
        Vector methods = (java.util.Vector) tmp.get(groupName);// 按组
        for (int i = 0; i < methods.size(); i++) {
          FormulaInformation info = (FormulaInformation) methods.get(i);
          if (info.getAreas() == null) {
            Hashtable vs = new Hashtable();
            vs.put(field, name);
            info.setAreas(vs);
          } else {
            java.util.Hashtable vs = info.getAreas();
            vs.put(field, name);
            info.setAreas(vs);
          }
          tmp.put(groupName, methods);
          summaryByTemplate.put(name, tmp);
        }
      }
    }
  }

  /**
   * Builds the group-indexed lookup, choosing formulaGroupsByName or locGroupsByName by inTable;
   * the columnName parameter receives the IDX_COLUMN value. Functions are deduplicated by string
   * equality. Example: ("G1","SUM","AMT",false) followed by ("G1","AVG","AMT",false) gives
   * locGroupsByName {G1={AMT=[SUM, AVG]}}.
   */
  private void registerSummary(String columnName, String function, String name,
      boolean inTable) {
    java.util.Hashtable summaryTables = null;
    if (inTable) {
      summaryTables = (java.util.Hashtable) formulaGroupsByName.get(columnName);
    } else {
      summaryTables = (java.util.Hashtable) locGroupsByName.get(columnName);
    }
    if (summaryTables == null) {
      summaryTables = new java.util.Hashtable();
      java.util.Vector tmps = new java.util.Vector();
      tmps.addElement(function);
      summaryTables.put(name, tmps);
      if (inTable) {
        formulaGroupsByName.put(columnName, summaryTables);
      } else {
        locGroupsByName.put(columnName, summaryTables);
      }
    } else {
      if (summaryTables.get(name) == null) {
        java.util.Vector tmps = new java.util.Vector();
        tmps.addElement(function);
        summaryTables.put(name, tmps);
        if (inTable) {
          formulaGroupsByName.put(columnName, summaryTables);
        } else {
          locGroupsByName.put(columnName, summaryTables);
        }
      } else {
        java.util.Vector tmps1 = ((java.util.Vector) summaryTables.get(name));
        if (!tmps1.contains(function)) {
          tmps1.addElement(function);
          summaryTables.put(name, tmps1);
          if (inTable) {
            formulaGroupsByName.put(columnName, summaryTables);
          } else {
            locGroupsByName.put(columnName, summaryTables);
          }
        }
      }
    }
  }

  /**
   * 非column模式 获取每组后的统计表达式信息放入表中 获取此段中的所有统计表达式
   * 
   * @param fld
   *            JRObjectResult
   */
  @Override
  public void getNotColumnedSubSum(JRObjectResult fld) {
    if ((fld.getObjectType() & 0x2c) == 44) {
      DSGroup bg = (DSGroup) fld;
      String name = bg.getName();
      if (bg.getFlag() == -1) {// 压入值
        String pd = bg.getBeginSpecialFInfo();
        if (pd == null || pd.length() == 0) {
          cellTypeStack.push(rootGroup);
        } else {
          cellTypeStack.push(new GroupInfo(pd));
          name += pd;
        }
        if (name == null || formulaGroupsByName == null
            || formulaGroupsByName.get(name) == null) {
          return;
        }
        Hashtable names = (java.util.Hashtable) formulaGroupsByName.get(name);
        java.util.Enumeration enums = names.keys();
        while (enums.hasMoreElements()) {
          String key = (String) enums.nextElement();
          Vector cs = (Vector) names.get(key);
          if (summaryByTemplate.get(key) == null) {// 如果没有映射的键值
            java.util.Hashtable map = new java.util.Hashtable();
            java.util.Vector vs = new java.util.Vector();
            for (int i = 0; i < cs.size(); i++) {// 加入统计信息
              String func = (String) cs.elementAt(i);
              vs.addElement(new FormulaInformation(func));
            }
            map.put(name, vs);
            summaryByTemplate.put(key, map);
          } else {
            java.util.Hashtable summarys = (java.util.Hashtable) summaryByTemplate
                .get(key);
            if (!summarys.containsKey(name)) {// 如果没有映射的统计信息
              java.util.Vector vs = new java.util.Vector();
              for (int i = 0; i < cs.size(); i++) {
                String func = (String) cs.elementAt(i);
                vs.addElement(new FormulaInformation(func));
              }
              summarys.put(name, vs);
              summaryByTemplate.put(key, summarys);
            } else {// 如果含有统计信息
              java.util.Vector vs = (java.util.Vector) summarys.get(name);
              for (int i = 0; i < cs.size(); i++) {// 加入统计信息
                String func = (String) cs.elementAt(i);
                FormulaInformation info = new FormulaInformation(func);
                if (!vs.contains(info)) {// 如果不存在
                  vs.addElement(info);
                  summarys.put(name, vs);
                  summaryByTemplate.put(key, summarys);
                }
              }
            }
          }
        }
      } else if (bg.getFlag() == 1) {
        String pd = ((GroupInfo) cellTypeStack.pop()).specialInfo;
        if (pd != null) {
          name += pd;
        }
        if (name == null || formulaGroupsByName.get(name) == null) {
          return;
        }
        java.util.Hashtable names = (java.util.Hashtable) formulaGroupsByName
            .get(name);
        java.util.Enumeration enums = names.keys();
        while (enums.hasMoreElements()) {
          String key = (String) enums.nextElement();
          java.util.Hashtable summarys = (java.util.Hashtable) summaryByTemplate
              .get(key);
          if (summarys != null && summarys.containsKey(name)) {
            Vector cs = (Vector) summarys.remove(name);
            for (int i = 0; i < cs.size(); i++) {
              FormulaInformation obj = (FormulaInformation) cs.get(i);
              // nextObject advances a cursor that is never rewound, so a formula's held objects
              // can be walked only once.
              Object ob = obj.nextObject();
              while (ob != null) {
                if (!(ob instanceof ExcelCell)) {
                  obj.setCurObjAsNull();
                }
                pendingCellsToRestore.put(ob, obj);
                ob = obj.nextObject();
              }
            }
            // A column with no open groups left is removed from summaryByTemplate completely.
            if (summarys.size() == 0) { // 名字空间已经释放
              summaryByTemplate.remove(key);
            }
          }
        }
      }
    }
  }

  /**
   * Same group bookkeeping as getNotColumnedSubSum, but an end marker writes the output at once:
   * each held NumberCell becomes a FormulaCell with its style and value at the idx it was held
   * with, or stays a plain number when no formula can be built. Held objects of other types are
   * dropped without output.
   */
  @Override
  public void getSubRSum(JRObjectResult cellT) {
    if ((cellT.getObjectType() & 0x2c) == 44) {
      DSGroup bg = (DSGroup) cellT;
      String name = bg.getName();
      if (bg.getFlag() == -1) {// 压入值
        String pd = bg.getBeginSpecialFInfo();
        if (pd == null || pd.length() == 0) {
          cellTypeStack.push(rootGroup);
        } else {
          cellTypeStack.push(new GroupInfo(pd));
          name += pd;
        }

        if (name == null || formulaGroupsByName == null
            || formulaGroupsByName.get(name) == null) {
          return;
        }
        java.util.Hashtable names = (java.util.Hashtable) formulaGroupsByName.get(name);
        java.util.Enumeration enums = names.keys();
        while (enums.hasMoreElements()) {
          String key = (String) enums.nextElement();
          Vector cs = (Vector) names.get(key);
          if (summaryByTemplate.get(key) == null) {// 如果没有映射的键值
            java.util.Hashtable map = new java.util.Hashtable();
            java.util.Vector vs = new java.util.Vector();
            for (int i = 0; i < cs.size(); i++) {// 加入统计信息
              String func = (String) cs.elementAt(i);
              vs.addElement(new FormulaInformation(func));
            }
            map.put(name, vs);
            summaryByTemplate.put(key, map);
          } else {
            java.util.Hashtable summarys = (java.util.Hashtable) summaryByTemplate
                .get(key);
            if (!summarys.containsKey(name)) {// 如果没有映射的统计信息
              java.util.Vector vs = new java.util.Vector();
              for (int i = 0; i < cs.size(); i++) {
                String func = (String) cs.elementAt(i);
                vs.addElement(new FormulaInformation(func));
              }
              summarys.put(name, vs);
              summaryByTemplate.put(key, summarys);
            } else {// 如果含有统计信息
              java.util.Vector vs = (java.util.Vector) summarys.get(name);
              for (int i = 0; i < cs.size(); i++) {// 加入统计信息
                String func = (String) cs.elementAt(i);
                FormulaInformation info = new FormulaInformation(func);
                if (!vs.contains(info)) {
                  vs.addElement(info);
                  summarys.put(name, vs);
                  summaryByTemplate.put(key, summarys);
                }
              }
            }
          }
        }
      } else if (bg.getFlag() == 1) {
        String pd = ((GroupInfo) cellTypeStack.pop()).specialInfo;
        if (pd != null) {
          name += pd;
        }
        if (name == null || formulaGroupsByName.get(name) == null) {
          return;
        }
        java.util.Hashtable names = (java.util.Hashtable) formulaGroupsByName
            .get(name);
        java.util.Enumeration enums = names.keys();
        while (enums.hasMoreElements()) {
          String key = (String) enums.nextElement();
          java.util.Hashtable summarys = (java.util.Hashtable) summaryByTemplate
              .get(key);
          if (summarys != null && summarys.containsKey(name)) {
            java.util.Vector cs = (java.util.Vector) summarys.remove(name);
            for (int i = 0; i < cs.size(); i++) {
              FormulaInformation obj = (FormulaInformation) cs.get(i);
              Object ob = obj.nextObject();
              while (ob != null) {
                int index = obj.getCurSheetNum();
                if (ob instanceof NumberCell) {
                  String formula = buildFormula(obj);
                  NumberCell num = (NumberCell) ob;
                  if (formula != null) {
                    FormulaCell cf = factory.createFormulaCell(num.getRow(), num.getCol(),
                        formula);
                    cf.setCellStyle(num.getCellStyle());
                    cf.setValue(num.getValue());
                    addResultObject(cf, index);
                  } else {// 不合法的，老老实实的输出东西
                    addResultObject(num, index);
                  }
                }
                obj.setCurObjAsNull();
                ob = obj.nextObject();
              }
            }
            if (summarys.size() == 0) {// 名字空间已经释放
              summaryByTemplate.remove(key);
            }
          }
        }
      }
    }
  }

  /**
   * Thin delegate to CCUtil for reading an integer property by name.
   */
  protected int getIntPropertyByName(JRObjectResult cellT, String name) {
    return CCUtil.getIntPropertyByName(cellT, name);
  }

  /**
   * Builds the Excel formula, returning null while inputs are pending, when no ranges exist, when
   * a range key is not a String, when the ranges total more than 30 blocks, or when the cache has
   * no Excel function for the summary function. Example: {"S!B"=[[5,7],[10,10]]} with SUM gives
   * "SUM(S!B5:B7,S!B10)". Hashtable order decides the order of columns inside the parentheses.
   */
  private String buildFormula(FormulaInformation info) {
    Hashtable ta = info.getTrueArea();
    if (info.getAreas() != null) {
      return null;
    }
    if (ta.size() == 0) // 空统计表达式按无效处理
    {
      return null;
    }
    StringBuffer bf = new StringBuffer(32);
    bf.append("(");
    int breakS = 0;
    java.util.Enumeration tmEnum = ta.keys();
    while (tmEnum.hasMoreElements()) {
      Object t1s = tmEnum.nextElement();
      if (!(t1s instanceof String)) {
        return null;
      }
      String _tm = (String) t1s;// 如果是字符串类型的内容
      // Text after '!' is the bare column label, used for the second endpoint of a range, as in
      // S!B5:B7.
      String _name = _tm.substring(_tm.indexOf('!') + 1);
      java.util.Vector rowBlocks = (java.util.Vector) ta.get(_tm);
      breakS += rowBlocks.size();
      if (breakS > 30) {
        return null;
      }
      for (int i = 0; i < rowBlocks.size(); i++) {
        int area[] = (int[]) rowBlocks.elementAt(i);
        if (area[0] != area[1]) {
          bf.append(_tm).append(area[0]).append(":").append(_name).append(area[1])
              .append(",");
        } else {
          bf.append(_tm).append(area[0]).append(",");
        }
      }
    }

    // Drops the trailing comma before closing the argument list.
    String str = bf.substring(0, bf.length() - 1);
    str = str + ")";
    bf = null;
    String func = cache.getExcelFunction(info.getFunction());
    if (func != null) {
      // The DEVSQ variants build standard deviation and variance from DEVSQ divided by COUNT, or
      // by COUNT-1 for the second and fourth, with SQRT applied for the first two.
      if ("DEVSQ1".equalsIgnoreCase(func)) {
        str = "SQRT(DEVSQ" + str + '/' + "Count" + str + ')';
      } else if ("DEVSQ2".equalsIgnoreCase(func)) {
        str = "SQRT(DEVSQ" + str + '/' + "(Count" + str + "-1))";
      } else if ("DEVSQ3".equalsIgnoreCase(func)) {
        str = "DEVSQ" + str + '/' + "Count" + str;
      } else if ("DEVSQ4".equalsIgnoreCase(func)) {
        str = "DEVSQ" + str + '/' + "(Count" + str + "-1)";
      } else if ("COUNT".equalsIgnoreCase(func)) {
        // COUNT maps to COUNTA, which also counts non-numeric cells.
        str = "COUNTA" + str;
      } else {
        str = func + str;
      }
      return str;
    } else {
      return null;
    }
  }

  /**
   * 不产生冲突的key
   * 
   * @param s1
   *            String
   * @param s2
   *            String
   * @param s3
   *            String
   * @return String
   */
  private String joinKey(String s1, String s2, String s3) {
    return s1 + '*' + s2 + '*' + s3;
  }

  /**
   * Clears and nulls the formula, group, alias, saved-state and summary-cell maps and drops the
   * group stack, releasing their contents.
   */
  @Override
  public void free() {
    if (freed) {
      return;
    }
    freed = false;
    if (formulaByKey != null) {
      formulaByKey.clear();
      formulaByKey = null;
    }
    if (formulaCellsByKey != null) {
      formulaCellsByKey.clear();
      formulaCellsByKey = null;
    }
    if (locGroupsByName != null) {
      locGroupsByName.clear();
      locGroupsByName = null;
    }
    if (columnAliases != null) {
      columnAliases.clear();
      columnAliases = null;
    }
    if (savedStatesByKey != null) {
      savedStatesByKey.clear();
      savedStatesByKey = null;
    }
    if (summaryCellsByKey != null) {
      summaryCellsByKey.clear();
      summaryCellsByKey = null;
    }
    rootGroup = null;
    cellTypeStack = null;
  }

  /**
   * True once registerFormular has met any summary field.
   */
  @Override
  public boolean hasSummary() {
    return hasAreas;
  }

  /**
   * Saves references, not copies, so later changes to the live maps stay visible through the saved
   * list until restoreSaved swaps other maps in. The position order (0 group index, 1 summaries, 2
   * depth, 3 stack, 4 guard map) is relied upon by restoreSaved, savedSummaries and
   * finishFormulas.
   */
  private void saveState() {
    List state = new ArrayList(4);
    state.add(formulaGroupsByName);
    state.add(summaryByTemplate);
    state.add(new Integer(groupDepth));
    state.add(cellTypeStack);
    state.add(fieldNameByColumn);
    savedStatesByKey.put(lastKey, state);
  }

  /**
   * Inverse of saveState, reading the same five positions.
   */
  private void restoreSaved(List states) {
    formulaGroupsByName = (java.util.Hashtable) states.get(0);
    summaryByTemplate = (java.util.Hashtable) states.get(1);
    groupDepth = ((Integer) states.get(2)).intValue();
    cellTypeStack = (java.util.Stack) states.get(3);
    fieldNameByColumn = (java.util.Hashtable) states.get(4);
  }

  /**
   * Loads the container's state and reports whether it has in-table summaries, that is a non-empty
   * formulaGroupsByName. The key is also recorded for the page. When switching containers the
   * current state is saved first; without a saved state for the new key the live maps are left as
   * they are and false is returned.
   */
  @Override
  public boolean hasSubSummary(JRObjectResult parent) {
    if (parent == null) {
      return false;
    }
    Object key = keyOf(parent);
    if (!fieldColorKeys.contains(key)) {
      fieldColorKeys.add(key);
    }
    if (lastKey != null) {
      if (lastKey.equals(key)) {
        if (formulaGroupsByName.size() != 0) {
          return true;
        } else {
          return false;
        }
      } else {
        saveState();
        List saved = (List) savedStatesByKey.get(key);
        if (saved != null) {
          restoreSaved(saved);
          if (formulaGroupsByName.size() != 0) {
            subSummaryFound = true;
          } else {
            subSummaryFound = false;
          }
        } else {
          subSummaryFound = false;
        }
        lastKey = key;
        return subSummaryFound;
      }
    } else {
      List saved = (List) savedStatesByKey.get(key);
      if (saved != null) {
        restoreSaved(saved);
        if (formulaGroupsByName.size() != 0) {
          subSummaryFound = true;
        } else {
          subSummaryFound = false;
        }
      } else {
        subSummaryFound = false;
      }
      lastKey = key;
      return subSummaryFound;
    }
  }

  /**
   * 获取字段的颜色信息
   * 
   * @param field
   *            DSField
   * @return Color[]
   */
  private Color[] columnColors(jet.datastream.DSField field) {
    // Colours for the field come from the cache; Column uses them when rendering cells.
    return cache.getFieldColor(field);
  }

  /**
   * Keeps the 24 RGB bits and drops alpha.
   */
  private int rgbValue(Color wh) {
    return (wh.getRGB() & 0xFFFFFF);
  }

  /**
   * 获取文字背景颜色
   * 
   * @param value
   *            JRVisiableResult
   * @return Color
   */
  private Color backgroundColor(JRVisiableResult value) {
    // Returns null in columned mode; otherwise the Background property of the parent container,
    // falling back to the grandparent container's.
    if (columned) {
      return null;
    }
    Color color = null;
    if (value.getParent() != null) {
      Containable dsParent = value.getParent();
      if (dsParent instanceof jet.datastream.DSContainer) {
        DSContainer container = (DSContainer) dsParent;
        color = colorProperty((JRObjectResult) container, "Background");
        if (color == null && container.getParent() != null) {
          Containable p2 = container.getParent();
          if (p2 instanceof DSContainer) {
            color = colorProperty((JRObjectResult) p2, "Background");
          }
        }
      }
    }
    return color;
  }

  private Color colorProperty(JRObjectResult ds, String name) {
    return CCUtil.getColorPropertyByName(ds, name);
  }

  /**
   * Final pass, in order: parked cells from pendingCellsByKey; each out-of-table formula, written
   * for its page-summary cells and at each recorded coordinate; the live summaries and those of
   * every other saved container; and the remaining pendingCellObjects. Wherever buildFormula
   * returns null, the plain value or cell is written instead.
   */
  private void finishFormulas() {
    flushCells();
    if (formulaByKey.size() != 0) {
      Enumeration enums = formulaByKey.keys();
      while (enums.hasMoreElements()) {
        String key = (String) enums.nextElement();
        FormulaInformation info = (FormulaInformation) formulaByKey.get(key);
        String formula = buildFormula(info);
        if (summaryCellsByKey != null) {
          Hashtable summaryCells = (java.util.Hashtable) summaryCellsByKey
              .get(key);
          if (summaryCells != null) {
            Enumeration enums1 = summaryCells.keys();
            while (enums1.hasMoreElements()) {
              Integer idx = (Integer) enums1.nextElement();
              int off = idx.intValue();
              Vector columns = (java.util.Vector) summaryCells.get(idx);
              if (columns != null) {
                for (int z = 0; z < columns.size(); z++) {
                  ExcelCell obj = (ExcelCell) columns.elementAt(z);
                  if (formula == null) {
                    addResultObject(obj, off);
                  } else {
                    FormulaCell cf = factory.createFormulaCell(obj.getRow(),
                        obj.getCol(), formula);
                    cf.setCellStyle(obj.getCellStyle());
                    cf.setHyperLink(obj.getHyperLink());
                    if (obj.getCellType() == 1) {
                      cf.setValue(((NumberCell) obj).getValue());
                    }
                    addResultObject(cf, off);
                  }
                }
              }
            }
          }
        }
        int size = info.getCoorSize();
        for (int i = 0; i < size; i++) {
          int[] index = info.getCoordinate()[i];
          int idx = index[2];
          // Placeholder coordinates that no treadSummary call filled are skipped.
          if (index[0] == -1 || index[1] == -1) { // 预置的占位坐标，不输出
            continue;
          }
          if (formula == null) {
            NumberCell ele = factory.createNumberCell(index[0], index[1]);
            ele.setCellStyle(info.getCellStyle2());
            ele.setValue(info.getValue2());
            addResultObject(ele, idx);
          } else {
            FormulaCell cf = factory.createFormulaCell(index[0], index[1], formula);
            cf.setCellStyle(info.getCellStyle2());
            cf.setValue(info.getValue2());
            addResultObject(cf, idx);

          }
        }
      }
    }
    if (savedStatesByKey != null) {
      if (summaryByTemplate != null) {
        flushSummaries(summaryByTemplate);
      }
      if (lastKey != null) {
        // The loaded container's saved entry can reference the same map as the live
        // summaryByTemplate, so it is dropped to avoid writing its cells twice.
        savedStatesByKey.remove(lastKey);
      }
      java.util.Enumeration keys = savedStatesByKey.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        List states = (List) savedStatesByKey.get(key);
        Hashtable summaryTables = (java.util.Hashtable) states.get(1);
        flushSummaries(summaryTables);
      }
      // Nulling the map means saved states are flushed only once, even if getFormulars is called
      // again.
      savedStatesByKey = null;
    }
    if (pendingCellObjects != null && pendingCellObjects.size() != 0) {
      java.util.Enumeration elements = pendingCellObjects.keys();
      while (elements.hasMoreElements()) {
        Object element = elements.nextElement();
        if (element instanceof ExcelCell) {
          ExcelCell cell = (ExcelCell) element;
          FormulaInformation info = (FormulaInformation) pendingCellObjects
              .get(cell);
          // The sheet index is looked up from the formula's held objects; a cell not found there
          // is logged and not written.
          int index = info.getSheetNum(cell);
          if (index == -1) {
            JRLog.error(2,
                "Produce formula error, can not find the sheet number, for cell ("
                    + cell + ")");
            continue;
          }
          String formula = buildFormula(info);
          if (formula == null) {
            addResultObject(cell, index);
          } else {
            FormulaCell cf = factory.createFormulaCell(cell.getRow(), cell.getCol(),
                formula);
            cf.setCellStyle(cell.getCellStyle());
            cf.setHyperLink(cell.getHyperLink());
            if (cell.getCellType() == 1) {
              cf.setValue(((NumberCell) cell).getValue());
            }
            addResultObject(cf, index);
          }
        } else {
          JRLog.error(2,
              "Produce formula error, this object can not be export to excel ("
                  + element + ")");
        }
      }
    }
  }

  /**
   * Writes every held object of every formula in a two-level summary map at the idx it was held
   * with, as a formula when possible or as the plain cell; non-ExcelCell objects are only logged
   * when JRLog.isAd() is true.
   */
  private void flushSummaries(Hashtable summaryTables) {
    Enumeration enums0 = summaryTables.keys();
    while (enums0.hasMoreElements()) {
      Hashtable columns = (java.util.Hashtable) summaryTables.get(enums0.nextElement());
      if (columns != null) {
        Enumeration enums = columns.keys();
        while (enums.hasMoreElements()) {
          Vector info = (java.util.Vector) columns.get(enums.nextElement());
          if (info != null) {
            for (int i = 0; i < info.size(); i++) {
              FormulaInformation obj = (FormulaInformation) info.elementAt(i);
              Object ob = obj.nextObject();
              while (ob != null) {
                String formula = buildFormula(obj);
                int index = obj.getCurSheetNum();
                if (ob instanceof ExcelCell) {
                  ExcelCell cell = (ExcelCell) ob;
                  if (formula == null) {
                    addResultObject(cell, index);
                  } else {
                    FormulaCell cf = factory.createFormulaCell(cell.getRow(),
                        cell.getCol(), formula);
                    cf.setCellStyle(cell.getCellStyle());
                    cf.setHyperLink(cell.getHyperLink());
                    if (cell.getCellType() == 1) {
                      cf.setValue(((NumberCell) cell).getValue());
                    }
                    addResultObject(cf, index);
                  }
                } else {
                  if (JRLog.isAd()) {
                    JRLog.print("Now, "
                        + "this summary can not be exported as a formular");
                  }
                }
                obj.setCurObjAsNull();
                ob = obj.nextObject();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Collects everything one summary function needs: trueArea maps "Sheet!COL" to Vectors of
   * 1-based row blocks, areas holds input cells still to be seen, coordinates holds output
   * positions, objects and sheetNums hold the cells waiting for the formula, and value and
   * cellStyle are the fallbacks.
   */
  class FormulaInformation {
    /**
     * Indexes into each coordinate triple: row, column and the idx the output belongs to.
     */
    public final static int Y = 0, X = 1, SHNUM = 2;
    private Hashtable trueArea = new Hashtable();
    private String function;
    /**
     * Input cell to ColumnName; while it is non-null, buildFormula refuses to build.
     */
    private Hashtable areas;
    /**
     * Starts with one triple of -1 values as a placeholder that replace fills first.
     */
    private int[][] coordinates;
    // 对于只有统计值的情形，就展开成数值
    private double value;
    private CellStyle cellStyle;

    // 以上形成公式所需的元素
    public String getFunction() {
      return function;
    }

    public void setValue(double value) {
      this.value = value;
    }

    double getValue2() {
      return value;
    }

    public FormulaInformation(String function) {
      coordinates = new int[1][3];
      coordinates[0][Y] = -1;
      coordinates[0][X] = -1;
      coordinates[0][SHNUM] = -1;
      setValue(15);
      this.function = function;
    }

    public Hashtable getTrueArea() {
      return trueArea;
    }

    public int getCoorSize() {
      return coordinates.length;
    }

    /**
     * Writes slot index only when it exists; the style is overwritten on each call, so the last
     * style set applies to every coordinate on output.
     */
    public void replace(int idx, int row, int col, CellStyle cellStyle, int index) {
      if (index < coordinates.length) {
        coordinates[index][Y] = row;
        coordinates[index][X] = col;
        coordinates[index][SHNUM] = idx;
        this.cellStyle = cellStyle;
      }
    }

    /**
     * Grows the array by one, copying the old row references, and likewise replaces the shared
     * style.
     */
    public void addCoor(int idx, int row, int col, CellStyle cellStyle) {
      int[][] newCoordinate = new int[coordinates.length + 1][3];
      for (int i = 0; i < coordinates.length; i++) { // 原者复制过去
        newCoordinate[i] = coordinates[i];
      }
      newCoordinate[coordinates.length][Y] = row;
      newCoordinate[coordinates.length][X] = col;
      newCoordinate[coordinates.length][SHNUM] = idx;
      coordinates = newCoordinate;
      this.cellStyle = cellStyle;
    }

    CellStyle getCellStyle2() {
      return this.cellStyle;
    }

    public int[][] getCoordinate() {
      return this.coordinates;
    }

    public Hashtable getAreas() {
      return areas;
    }

    public void setAreas(Hashtable areas) {
      this.areas = areas; // 保存单元和列名，快速判断是不是需要更新范围
    }

    /**
     * Linear search of the held objects by equals; -1 when the cell is not held or nothing is
     * held.
     */
    public int getSheetNum(ExcelCell cell) {
      if (objects == null || objects.length == 0) {
        return -1;
      }
      for (int i = 0; i < objects.length; i++) {
        if (cell.equals(objects[i])) {
          return sheetNums[i];
        }
      }
      return -1;
    }

    /**
     * Replaces a held Cell wrapper with its rendered object and records the idx it was written
     * under.
     */
    public void replaceObject(int objIndex, Object obj, int sheetNum) {
      objects[objIndex] = obj;
      sheetNums[objIndex] = sheetNum;
    }

    /**
     * Position of the wrapper among the held objects, or -1; applyToCell uses it to decide whether
     * a written cell is an output of this formula.
     */
    public int getCellIndex(jet.export.excel.v7x.xlsAffix.Cell cell) {
      if (objects == null || objects.length == 0) {
        return -1;
      }
      for (int i = 0; i < objects.length; i++) {
        if (cell.equals(objects[i])) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Appends to the parallel objects and sheetNums arrays, copying both each time.
     */
    public void addObject(Object obj, int sheetNum) {
      if (objects != null) {
        Object[] tmp1 = new Object[objects.length + 1];
        int[] sheets2 = new int[objects.length + 1];
        for (int i = 0; i < objects.length; i++) {
          tmp1[i] = objects[i];
          sheets2[i] = sheetNums[i];
        }
        tmp1[objects.length] = obj;
        sheets2[objects.length] = sheetNum;
        objects = tmp1;
        sheetNums = sheets2;
      } else {
        objects = new Object[1];
        objects[0] = obj;
        sheetNums = new int[1];
        sheetNums[0] = sheetNum;
      }
    }

    /**
     * Nulls the slot at the cursor; once the cursor has run past the end the whole array is
     * dropped, and before the first nextObject nothing happens.
     */
    public void setCurObjAsNull() {
      if (objects == null) {
        return;
      }
      if (curIndex >= 0 && curIndex < objects.length) {
        objects[curIndex] = null;
      } else if (curIndex >= objects.length) {
        objects = null;
      }
    }

    /**
     * Cursor shared by nextObject, getCurSheetNum and setCurObjAsNull; -1 means no object has been
     * returned yet.
     */
    private int curIndex = -1;
    private Object[] objects;
    private int[] sheetNums;

    /**
     * Advances the cursor and returns the object there, or null when the array is gone or
     * exhausted.
     */
    public Object nextObject() {
      if (objects == null) {
        return null;
      }
      curIndex++;
      if (curIndex < objects.length) {
        return objects[curIndex];
      } else {
        return null;
      }
    }

    /**
     * Valid only after nextObject has returned an object at the current position.
     */
    public int getCurSheetNum() {
      return sheetNums[curIndex];
    }
  }

  /**
   * 分组的信息，保存分组的特殊信息
   */
  private class GroupInfo {
    String specialInfo;

    GroupInfo(String specialInfo) {
      this.specialInfo = specialInfo;
    }
  } // end of Class GroupInfo

  /**
   * Must run before registerFormular, because isSummaryField queries the communicator and column
   * aliases are reloaded from it here.
   */
  @Override
  public void resetCommunicator(Communicator com) {
    this.communicator = com;
    columnAliases = communicator.getparamsSting();
  }

  /**
   * Integer index to the TempStore parked by storeInfo.
   */
  private Hashtable storedStates = new Hashtable();

  /**
   * Installs every reference held by the store; columned, pageNumber, communicator, columnAliases
   * and storedStates keep their current values.
   */
  private void restoreState(TempStore state) {
    this.beginSpecialFInfo = state.beginSpecialFInfo;
    this.cellTypeStack = state.cellTypeStack;
    this.subSummaryFound = state.subSummaryFound;
    this.fieldColorKeys = state.fieldColorKeys;
    this.lastKey = state.lastKey;
    this.summaryCellsByKey = state.summaryCellsByKey;
    this.fieldNameByColumn = state.fieldNameByColumn;
    this.formulaCellsByKey = state.formulaCellsByKey;
    this.formulaResults = state.formulaResults;
    this.locGroupsByName = state.locGroupsByName;
    this.freed = state.freed;
    this.pendingCellsByKey = state.pendingCellsByKey;
    this.hasAreas = state.hasAreas;
    this.formulaGroupsByName = state.formulaGroupsByName;
    this.equalsMap = state.equalsMap;
    this.pendingCellsToRestore = state.pendingCellsToRestore;
    this.groupDepth = state.groupDepth;
    this.summaryByTemplate = state.summaryByTemplate;
    this.formulaByKey = state.formulaByKey;
    this.pendingCellObjects = state.pendingCellObjects;
    this.savedStatesByKey = state.savedStatesByKey;
    this.coordinateByTemplate = state.coordinateByTemplate;
    this.pendingFunctions = state.pendingFunctions;
    this.pendingSummaryInfo = state.pendingSummaryInfo;
  }

  /**
   * Holder for one complete parked state. A new instance carries empty maps and false flags, and
   * it leaves cellTypeStack, summaryCellsByKey and pendingCellObjects null until selectKey,
   * treadSummary or prepareState create them.
   */
  class TempStore {
    Stack cellTypeStack;

    java.util.Map beginSpecialFInfo = new java.util.HashMap(15);

    Hashtable formulaResults = new Hashtable(1);

    boolean freed;

    boolean hasAreas = false; /* 是否含有统计单元 */

    Hashtable formulaByKey = new Hashtable();

    Hashtable formulaCellsByKey = new Hashtable();

    Hashtable locGroupsByName = new Hashtable();

    Hashtable summaryByTemplate = new Hashtable();

    Hashtable formulaGroupsByName = new Hashtable();

    Hashtable savedStatesByKey = new Hashtable();

    Hashtable summaryCellsByKey;

    Hashtable pendingCellObjects;

    Hashtable pendingCellsToRestore = new Hashtable();

    boolean subSummaryFound;

    int groupDepth;

    Object lastKey = null;

    List fieldColorKeys = new java.util.ArrayList();

    Hashtable fieldNameByColumn = new Hashtable();

    Hashtable pendingCellsByKey = new Hashtable();

    Hashtable coordinateByTemplate = new Hashtable();

    ArrayList pendingSummaryInfo = new ArrayList(2);

    ArrayList pendingFunctions = new ArrayList(2);

    Hashtable equalsMap = new Hashtable();
  }

  /**
   * Reinstalls the state parked under index and forgets it; an unknown index installs a fresh,
   * empty state. The state live before the call is not saved anywhere.
   */
  @Override
  public void resumeInfo(int index) {
    TempStore state = (TempStore) storedStates.remove(Integer.valueOf(index));
    if (state == null) {
      state = new TempStore();
    }
    restoreState(state);
  }

  /**
   * Parks the live state under index and starts a fresh one. Calls nest like a stack:
   * storeInfo(1), storeInfo(2), resumeInfo(2), resumeInfo(1) brings back each state in turn;
   * storing twice under the same index keeps only the later state.
   */
  @Override
  public void storeInfo(int index) {
    TempStore state = new TempStore();
    state.beginSpecialFInfo = beginSpecialFInfo;
    state.cellTypeStack = cellTypeStack;
    state.subSummaryFound = subSummaryFound;
    state.fieldColorKeys = fieldColorKeys;
    state.lastKey = lastKey;
    state.summaryCellsByKey = summaryCellsByKey;
    state.fieldNameByColumn = fieldNameByColumn;
    state.formulaCellsByKey = formulaCellsByKey;
    state.formulaResults = formulaResults;
    state.locGroupsByName = locGroupsByName;
    state.freed = freed;
    state.hasAreas = hasAreas;
    state.pendingCellsByKey = pendingCellsByKey;
    state.formulaGroupsByName = formulaGroupsByName;
    state.equalsMap = equalsMap;
    state.savedStatesByKey = savedStatesByKey;
    state.groupDepth = groupDepth;
    state.summaryByTemplate = summaryByTemplate;
    state.formulaByKey = formulaByKey;
    state.pendingCellObjects = pendingCellObjects;
    state.pendingCellsToRestore = pendingCellsToRestore;
    state.coordinateByTemplate = coordinateByTemplate;
    state.pendingFunctions = pendingFunctions;
    state.pendingSummaryInfo = pendingSummaryInfo;

    storedStates.put(Integer.valueOf(index), state);

    restoreState(new TempStore());
  }

}
