package jet.rptengine;

import com.mirevo.util.JRLog;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import jet.controls.JetObject;
import jet.datastream.RecordLocation;
import jet.exception.FormulaRingException;
import jet.exception.FormulaSyntaxErrorException;
import jet.exception.ParseFormulaFailedException;
import jet.exception.UserException;
import jet.formula.JetRptFormula;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.chart.JetRptChartPlatform;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.rptengine.util.EngineTools;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.engine.infocenter.ReportViewCenter;
import jet.rptservice.pub.MappingFieldContainer;
import jet.rptservice.util.ReportTools;
import jet.rptservice.util.Tools;
import jet.universe.JetUFormula;
import jet.universe.JetUSummary;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.MeasureInfo;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.util.HashVector;

/**
 * Initialize the report generating engine.
 * 1, create the parse engine for each ContainerInfo.
 * 2, According to the mapping names in filter to find the used universe objects.
 */
public class JEngineInitializer implements EngineInitializer, RecordLocation {
  public boolean bCompressNoRecord;
  protected JetUUniverse universe;
  protected JetRptReport rptReport;
  protected ReportViewCenter rptViewCenter;

  // db field -> summary description
  Hashtable cachedBLNodes = new Hashtable();
  // chart platform -> (key -> vector of summary descriptions)
  Hashtable chartSummaryInfo = new Hashtable();

  /**
   * Creates and initializes the parse engine of a container.
   *
   * @param cxtInfo ContainerInfo.
   */
  private void addRefDymSumFormulaRuntimeColumnName(ContainerInfo cxtInfo) throws JRScheduleException {

    JetRptDataContainer container = cxtInfo.container;
    JetRptDataSet ds = (JetRptDataSet) ReportTools.getDataSet(container);

    /*/////////TRACE////////////*/
    long s = 0;
    // s stays 0 when tracing is off, so the elapsed time is only meaningful when tracing is on.
    if (JRLog.isTrace(5)) {
      s = System.currentTimeMillis();
    }
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, name() + " JEngineInitializer.initParseEngine for"
        + EngineTools.printContainerInfor(container)
        + "begin...");
    }
    /*////////END-TRACE/////////*/

    Exception ex = null;
    try {
      boolean isIgnoreParaRefPara = true;
      MappingFldsParseTool parseEngine = new MappingFldsParseTool(universe, cxtInfo.dataSourceName
        , cxtInfo.uQueryName, cxtInfo.mappingFlds, cxtInfo.groupParams, cxtInfo.paramValues, cxtInfo.dataSetType,
        cxtInfo.rptUFmls);

      // User-defined chart summaries are passed on only when the list is non-empty.
      if (container instanceof JetRptChartPlatform) {
        Vector v = ((JetRptChartPlatform) container).getUserDefinedSummary();
        if (v != null && v.size() > 0)
          parseEngine.setUsedDefinedFormula(v);
      }

      parseEngine.setAllGroupParams(getGroupParams());
      parseEngine.setDynamicSummary(cxtInfo.htDynamicSummary);
      parseEngine.setRefDymSumFormulas(cxtInfo.getRefDynamicSummaryFormula());
      parseEngine.setAllRefDymSumFormulaRuntimeColumnNames(cxtInfo.getAllRefDymSumFormulaRuntimeColumnNames());
      parseEngine.setEnhanceMeasure(cxtInfo.getEnhanceMeasure());
      parseEngine.setHtOnTheFlyFlms(getHtJetRptFlyFormulaCollection(cxtInfo));
      parseEngine.setIgnoreParaRefPara(isIgnoreParaRefPara);
      cxtInfo.parseEngine = parseEngine;
      //HDS is a special type in cxtInfo
      if (cxtInfo.dataSetType == ContainerInfo.DATASET_HDS && ds instanceof JetRptHDSDataSet) {
        JetRptHDSDataSet hds = (JetRptHDSDataSet) ds;

        Hashtable htFml = hds.getFormulaWheres();
        if (htFml != null && htFml.size() > 0)
          cxtInfo.parseEngine.setFormulaWhere(htFml);

        //the hashtable collect the mapping names and base branches
        Hashtable htFields = hds.getFields();
        if (htFields != null && htFields.size() > 0) {
          cxtInfo.fldToBranch = new Hashtable();
          for (Enumeration enu = htFields.keys(); enu.hasMoreElements(); ) {
            String mpgNM = (String) enu.nextElement();
            Object branch = htFields.get(mpgNM);
            // Keys are upper-cased so lookups by mapping name ignore case. Two names differing
            // only in case collapse to one entry, and which branch survives depends on Hashtable
            // enumeration order.
            cxtInfo.fldToBranch.put(mpgNM.toUpperCase(), branch);
          }
        }

      }//~HDS

      // Must run after every setter above and after the HDS formula-where and branch setup. The
      // formula container, paramsBuff and summary info read below exist only once initialize has
      // run.
      cxtInfo.parseEngine.initialize();

      //to populate the MappingFieldContainer
      // to record the used mapping filed name of a data container
      MappingFieldContainer mFldCont = rptViewCenter.getMappingFieldContainer(container.getInstName());
      // One MappingFieldContainer is kept per instance name and reused on later calls for the same
      // name.
      if (mFldCont == null) {
        mFldCont = new MappingFieldContainer();
        rptViewCenter.setMappingFieldContainer(container.getInstName(), mFldCont);
      }
      if (cxtInfo.parseEngine != null)
        mFldCont.setParamBuff(cxtInfo.parseEngine.paramsBuff);

      RptFormulaContainer fCont = cxtInfo.parseEngine.getFormulaContainer();
      addRefDynamicSummaryFormula(cxtInfo, fCont);

      //get the summary info to initialize parseTool
      Hashtable htSumInfo = cxtInfo.parseEngine.getSummaryInfo();
      if (htSumInfo != null) {

        //the dbfield is based on base branch
        Hashtable aDBFlds = cxtInfo.getFldSummaryInfo();
        if (aDBFlds != null) {
          Enumeration enu = aDBFlds.keys();
          while (enu.hasMoreElements()) {
            JetRptDBField fld = (JetRptDBField) enu.nextElement();
            String sumName = (String) aDBFlds.get(fld);
            // Summary names the parse engine did not report are dropped silently, so the field
            // gets no cachedBLNodes entry.
            if (htSumInfo.containsKey(sumName)) {
              Hashtable summary = addparamsHasDataProvider(htSumInfo.get(sumName));
              cachedBLNodes.put(fld, summary);
            }
          }
          // The per-container source tables are emptied and dropped once copied into cachedBLNodes
          // and chartSummaryInfo. A second call for the same ContainerInfo finds null and skips
          // the copy. Any other holder of the same table also sees it empty.
          aDBFlds.clear();
          cxtInfo.setFldSummaryInfo(null);
        }

        Hashtable aClcFlds = cxtInfo.getChartSummaryInfo();
        if (aClcFlds != null) {
          Enumeration enu = aClcFlds.keys();
          while (enu.hasMoreElements()) {
            JetRptChartPlatform chart = (JetRptChartPlatform) enu.nextElement();
            Hashtable htChart = (Hashtable) aClcFlds.get(chart);
            Hashtable htChartSummary = new Hashtable();
            Enumeration enuKeys = htChart.keys();
            while (enuKeys.hasMoreElements()) {
              Object key = enuKeys.nextElement();
              Vector sumNames = (Vector) htChart.get(key);
              Vector summaries = new Vector();
              for (int i = 0; i < sumNames.size(); i++) {
                String sumName = (String) sumNames.elementAt(i);
                if (htSumInfo.containsKey(sumName)) {
                  summaries.addElement(addparamsHasDataProvider(htSumInfo.get(sumName)));
                }
              }
              sumNames.clear();
              // A chart key whose summaries all went unmatched is not stored. A chart with no
              // stored keys is left out of chartSummaryInfo.
              if (summaries.size() > 0) {
                htChartSummary.put(key, summaries);
              }
            }
            htChart.clear();
            if (htChartSummary.size() > 0) {
              chartSummaryInfo.put(chart, htChartSummary);
            }
          }
          aClcFlds.clear();
          cxtInfo.setChartSummaryInfo(null);
        }
        htSumInfo.clear();
        cxtInfo.parseEngine.setSummaryInfo(null);
      }

    } catch (CannotFindEntity e) {
      ex = e;
    } catch (CannotFindFrmlRefFld e) {
      ex = e;
    }

    catch (FormulaHasGrammarError e) {
      ex = e;
    } catch (CannotUseGlobalVarInFrmlWhere e) {
      ex = e;
    } catch (FormulaRingException e) {
      ex = e;
    } catch (ParseFormulaFailedException e) {
      ex = e;
    } catch (QueryWhereFormulaGrammarError e) {
      ex = e;
    } catch (FldNotFoundInQuery e) {
      ex = e;
    } catch (SubLinkError e) {
      ex = e;
    } catch (FormulaSyntaxErrorException e) {
      ex = e;
    }

    finally {
      // Only the parse errors caught above end up here. Each is wrapped in one JRScheduleException
      // carrying the container's instance name. Any other exception propagates unwrapped, and the
      // closing trace only runs when no exception occurs.
      if (ex != null)
        throw new JRScheduleException(225011, new String[]{container.getInstName()}, ex);
    }

    /*/////////TRACE////////////*/
    if (JRLog.isTrace(5)) {
      long e = System.currentTimeMillis();

      JRLog.trace(5, name() + "JEngineInitializer.initParseEngine for"
        + EngineTools.printContainerInfor(container)
        + "end.  [ELAPSED]: " + (new Long(e - s)).toString() + " ms");
    }
    /*////////END-TRACE/////////*/
  }//~

  /**
   * Builds the formula queue of each custom-total field and marks those formulas to be ignored.
   *
   * @param cxtInfo the container info
   * @param fc      the formula container of the parse engine
   */
  private void addRefDynamicSummaryFormula(ContainerInfo cxtInfo, RptFormulaContainer fc) throws JRScheduleException {

    /*/////////TRACE////////////*/
    if (JRLog.isTrace(5)) {
      JRLog.trace(5, name() + " JEngineInitializer.prepareFormulaQueueForCTFld begin...");
    }
    /*////////END-TRACE/////////*/

    Hashtable ctFldToFml = cxtInfo.ctFldToFml;
    // ctFldToFml must not be null. When it is empty, no queue is set and no formula is ignored.
    if (ctFldToFml.size() > 0) {
      Hashtable ctFldFmlQueue = new Hashtable();
      Enumeration enu = ctFldToFml.keys();

      HashVector allHv = fc.getReportFormulas();
      JetRptFormula jrtFm = null;
      Vector fmQueue = null;
      Vector need2IgnoreFmls = new Vector();

      while (enu.hasMoreElements()) {
        Object key = enu.nextElement();
        Vector fmlVec = (Vector) ctFldToFml.get(key);
        fmQueue = new Vector();
        for (int i = 0, s = fmlVec.size(); i < s; i++) {
          String fmlNM = (String) fmlVec.get(i);
          // Formula names are upper-cased to match the report formula keys. A name with no
          // matching formula is left out of the queue but is still marked to be ignored.
          fmlNM = fmlNM.toUpperCase();

          jrtFm = (JetRptFormula) allHv.get(fmlNM);

          if (jrtFm != null) fmQueue.add(jrtFm);
          // The contains check keeps each formula name once, even when several custom-total fields
          // share it.
          if (!need2IgnoreFmls.contains(fmlNM)) need2IgnoreFmls.addElement(fmlNM);
        }
        // Each queue keeps the order of the field's formula list.
        ctFldFmlQueue.put(key, fmQueue);
      }

      if (need2IgnoreFmls.size() > 0)
        fc.setCFFlmsForIgnore(need2IgnoreFmls);
      cxtInfo.setCTFldFmlQueue(ctFldFmlQueue);
    }
  }

  /**
   * Describes a summary or a measure as a table of field name (0), function (1),
   * group-by field (2) and special function key (3).
   */
  private Hashtable addparamsHasDataProvider(Object sumObj) {
    // An object that is neither a summary nor a measure yields four empty strings. A measure
    // always leaves the special function key empty.
    String fldName = "";
    String function = "";
    String groupBy = "";
    String specFuncKey = "";
    if (sumObj instanceof JetUSummary) {
      JetUSummary summary = (JetUSummary) sumObj;
      fldName = summary.getFieldName();
      function = summary.getFunction();
      groupBy = summary.getGroupByFld();
      specFuncKey = summary.getSpecFuncKey();
    } else if (sumObj instanceof MeasureInfo) {
      MeasureInfo mInfo = (MeasureInfo) sumObj;
      fldName = mInfo.getRefMappingName();
      function = mInfo.getAggFunction();
      groupBy = mInfo.getAggFunction();
    }
    // Integer keys 0 to 3 are the positions readers of cachedBLNodes and chartSummaryInfo use.
    Hashtable ret = new Hashtable();
    ret.put(new Integer(0), fldName);
    ret.put(new Integer(1), function);
    ret.put(new Integer(2), groupBy);
    ret.put(new Integer(3), specFuncKey);
    return ret;
  }

  /**
   * @param container the data container
   * @return mapping names used in report filter
   */
  protected Vector parseRptFilter(jet.report.JetRptDataContainer container) {

    // Returning null makes aggFunc use only the names inherited from the parent container.
    return null;
  }

  //to collect Mapping Field Names used in filter of a container
  protected void collectMappingNameInFilter(ContainerInfo cmi, int rptFilterType) {
    RptFilterInfoContainer fContainer = cmi.getFilterContainer();
    if (fContainer == null) {
      fContainer = new RptFilterInfoContainer();
      cmi.setFilterContainer(fContainer);
    }

    // The filter info for this type is created before its mapping names are set.
    fContainer.createFilterInfo(rptFilterType);

    Vector vFnms = aggFunc(cmi, rptFilterType);
    String fNames[] = null;

    if (vFnms != null) {
      // When there are no names, null is stored for this filter type rather than an empty array.
      fNames = (String[]) vFnms.toArray(new String[0]);
    }

    fContainer.setMappingNames(rptFilterType, fNames);
  }

  //to get all mapping names used in the filter of the given type
  private Vector aggFunc(ContainerInfo cxtInfo, int rptFilterType) {
    long s = 0;
    if (JRLog.isTrace(5)) {
      s = System.currentTimeMillis();
    }

    JetRptDataContainer container = cxtInfo.getContainer();

    Vector mFields;
    Vector aggFlds = null;

    // Sub-report engines never parse the report filter, so they rely only on names inherited from
    // the parent.
    if (rptFilterType == RptFilterInfoContainer.TYPE_REPORT_FILTER && !(this instanceof JSubReportEngine)) {
      aggFlds = parseRptFilter(container);
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_IEXPRESSION) {
      List lst = ReportTools.getDataContainerLogic(container).getUsedMappingNamesInIExpression(container);
      // An empty list leaves aggFlds null, which is treated the same as no names at all.
      if (lst != null && lst.size() > 0) {
        aggFlds = new Vector();
        aggFlds.addAll(lst);
      }
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_DRILL) {
      List lst = ReportTools.getDataContainerLogic(container).getUsedMappingNamesInDrillIExpression(container);
      if (lst != null && lst.size() > 0) {
        aggFlds = new Vector();
        aggFlds.addAll(lst);
      }
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_SUBLINK) {
      aggFlds = cxtInfo.getSubCols();
    } else if (rptFilterType == RptFilterInfoContainer.TYPE_CONTAINER_FILTER_BROWSER) {
      if (ReportTools.supportBrowseAction(container)) {
        aggFlds = ReportTools.getMappingNameByIExpression(rptViewCenter.getBrowseFilter(container.getInstName())
          , rptReport, universe, cxtInfo.getDataSourceName(), cxtInfo.getQueryName(), cxtInfo.getDataResourceType(),
          cxtInfo.getBLName());
      }
    }

    String inheritFlds[] = null;

    if (ReportTools.isRealDataInherit(container)) {
      JetRptDataContainer parentContainer = cxtInfo.getParentContainer();

      if (parentContainer != null) {
        // A data-inheriting container with a parent requires this engine to be a JReportEngine;
        // the cast throws otherwise.
        ContainerInfo cxtInfoParent = ((JReportEngine) this).getContainerInfo(parentContainer.getInstName());
        if (cxtInfoParent != null) inheritFlds = cxtInfoParent.getMappingNameInFilter(rptFilterType);
      }
    }

    if (aggFlds == null) {
      mFields = Tools.toVector(inheritFlds);
    } else {
      mFields = aggFlds;
      // Names from the container's own filter come first, and the parent's names are merged after
      // them. With no own names, only the inherited ones are used.
      if (inheritFlds != null) {
        Tools.merge(mFields, Tools.toVector(inheritFlds));
      }
    }

    if (JRLog.isTrace(5)) {
      long e = System.currentTimeMillis();
      JRLog.trace(5, name() + ", JEngineInitializer.getAllMappNamesInFilter, ("
        + EngineTools.printContainerInfor(container)
        + ", type = " + rptFilterType
        + " ), [ELAPSED]: " + (new Long(e - s)).toString() + " ms.  ret = " + mFields);
    }

    return mFields;
  }

  private final String append(
    JetObject jetObject, String columnNm, ContainerInfo cxtInfo) throws UserException {
    // Plain entry point: treats the field as not calculated and uses no summary key.
    return asList(jetObject, columnNm, cxtInfo, false);
  }

  private final String asList(final JetObject field
    , final String mappingName
    , ContainerInfo cxtInfo
    , final boolean isTmpInValid)
    throws UserException {
    return bCompressNoRecord(field, mappingName, cxtInfo, isTmpInValid, null);
  }

  private final String bCompressNoRecord(final JetObject field, final String mappingName
    , ContainerInfo cxtInfo, final boolean isTmpInValid, final String sumKey) throws UserException {

    // Order of the checks matters. A universe formula comes first. An on-the-fly formula is a
    // BLNode, so it is tested before the measure type. Anything else, including null or another
    // BLNode, falls through to the plain column.
    final Object uNode = getResourceEntity(cxtInfo, mappingName, isTmpInValid);
    if (uNode instanceof JetUFormula) {
      final String ret = checkDataContainer(field, mappingName, (JetUFormula) uNode, cxtInfo, isTmpInValid, sumKey);

      if (ret.indexOf("#_#") != -1 && field instanceof JetRptDBField) {
        // it has referenced a field that does not exist in the query so need to reparse the field
        ((JetRptDBField) field).setSaved(false);
      }
      return ret;
    }

    if (uNode instanceof BLNode) {
      final BLNode blNode = (BLNode) uNode;


      if (blNode instanceof JetRptFlyFormula) {
        final String ret = bParallel((JetRptFlyFormula) blNode, field, mappingName, cxtInfo,
          isTmpInValid, sumKey);
        if (ret.indexOf("#_#") != -1 && field instanceof JetRptDBField) {
          ((JetRptDBField) field).setSaved(false);
        }
        return ret;
      }

      // a measure
      if (blNode.getElementType() == 5) {
        final String ret = blColumnName((MeasureInfo) blNode, field, mappingName, cxtInfo, sumKey);
        if (ret.indexOf("#_#") != -1 && field instanceof JetRptDBField) {
          ((JetRptDBField) field).setSaved(false);
        }
        return ret;
      }
    }

    return blMainColumn(field, mappingName, cxtInfo, isTmpInValid, sumKey, false);
  }

  /**
   * To parse the formula of an on the fly formula
   *
   * @param flm          the instance of a on the fly formula
   * @param field        a dbField which contain it
   * @param mappingName  the mapping name of the formula
   * @param cxtInfo      the container info
   * @param isTmpInValid whether the field is a calculated db field
   * @param sumKey       the summary key
   * @return runtime column name of the formula
   */
  private String bParallel(
    final JetRptFlyFormula flm, final JetObject field,
    final String mappingName, ContainerInfo cxtInfo, final boolean isTmpInValid,
    final String sumKey) throws UserException {
    String fullColumnNm = null;
    Vector v = null;

    Vector fNames = null, sNames = null;
    // Element 0 holds referenced field names and element 1 referenced summary names.
    v = bytesToClass(cxtInfo, isTmpInValid, flm);

    if (v != null) {
      fNames = (Vector) v.get(0);
      sNames = (Vector) v.get(1);

      //to construct the field string
      for (int i = 0; i < fNames.size(); i++) {
        String fName = (String) fNames.get(i);
        // Compared ignoring case. The formula's own column is skipped here so it is added only
        // once, at the end.
        if (mappingName.equalsIgnoreCase(fName)) { //include itself
          continue;
        }
        fullColumnNm = blMainColumn(field, fName, cxtInfo, isTmpInValid, sumKey, true);
        cxtInfo.addRefDymSumFormulaRuntimeColumnName(fullColumnNm);
      }

      for (int i = 0; i < sNames.size(); i++) {
        String refFldName = (String) sNames.get(i);
        Object uNode = getResourceEntity(cxtInfo, refFldName, isTmpInValid);
        if (uNode instanceof BLNode) {
          BLNode blNode = (BLNode) uNode;
          // Only measures among the referenced names produce a column. Other business-logic nodes
          // are skipped.
          if (blNode.getElementType() != 5) continue;
          final MeasureInfo mInfo = (MeasureInfo) blNode;
          fullColumnNm = blColumnName(mInfo, field, refFldName, cxtInfo, sumKey);
          cxtInfo.addRefDymSumFormulaRuntimeColumnName(fullColumnNm);
        }
      } //~for

      //the itself should be the last element in the list
      fullColumnNm = blMainColumn(field, mappingName, cxtInfo, isTmpInValid, sumKey, true);
      cxtInfo.addRefDymSumFormulaRuntimeColumnName(fullColumnNm);
    } else {
      // Without reference lists nothing is recorded in cxtInfo, and the column is built with the
      // final flag false.
      fullColumnNm = blMainColumn(field, mappingName, cxtInfo, isTmpInValid, sumKey, false);
    }

    return fullColumnNm;
  }

  private String blColumnName(
    final MeasureInfo mInfo,
    final JetObject field, final String mappingName,
    ContainerInfo cxtInfo, final String sumKey) throws UserException {
    // Upper-cased before the lookup, and this upper-cased name is also the one passed on to
    // checkDataContainer.
    String refName = mInfo.getRefMappingName().toUpperCase();
    final Object object = getResourceEntity(cxtInfo, refName, false);

    if (object instanceof JetUFormula) {
      final JetUFormula uFml = (JetUFormula) object;
      // The referenced formula's column is recorded only when that formula refers to a summary in
      // this data source and query.
      if (ReportTools.isSummaryRefernced(((JetUFormula) uFml).createNewJetRptFmlInstance(), universe
        , cxtInfo.dataSourceName, cxtInfo.uQueryName)) {
        final String ret = checkDataContainer(field, refName, uFml, cxtInfo, false, sumKey);
        cxtInfo.addRefDymSumFormulaRuntimeColumnName(ret);
      }
    }

    // Always built with isTmpInValid true, whatever the caller passed.
    return blMainColumn(field, mappingName, cxtInfo, true, sumKey, false);
  }
}
