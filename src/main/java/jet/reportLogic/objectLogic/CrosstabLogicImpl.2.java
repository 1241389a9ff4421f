package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;
import java.util.List;
import java.util.Vector;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.ireport.IReport;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.JetRptConditionalFormat;
import jet.reportLogic.objectInfo.AggFieldKey;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;

/**
 * Rebuilds a crosstab's header, label and aggregate fields from a CrosstableInfo. Existing fields
 * keep their saved properties, and new ones take the crosstab style.
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl implements CrosstabLogic {
    private static int HAlignment = 1;
    private static int SEDU = 2;
    private static int VAlignment = SEDU;

    @Override
    public JetRptCTCrossTab formatCrosstab(JetRptCTCrossTab crosstab, CrosstableInfo crosstableInfo) {
        boolean isOrdinal = columnTotalOnLeft(crosstableInfo);
        boolean isChart = contains(crosstableInfo);
        boolean isMap = compile(crosstableInfo);
        // Titles are built when isChart or isMap is set, and labels are also built when isOrdinal
        // is set.
        boolean isShowTitle = isChart | isMap;
        boolean isShowLabel = isShowTitle | isOrdinal;
        Vector rowFieldInfos = crosstableInfo.getRowFldInfos();
        Vector columnFieldInfos = crosstableInfo.getColumnFldInfos();
        Vector summaryFldInfos = crosstableInfo.getSummaryFldInfos();
        crosstab.dataSet.setObject(crosstableInfo.getDataSet());
        crosstab.dataInherit.set(crosstableInfo.isInheritDataSet());
        crosstab.boundaryValue.set(crosstableInfo.getBoundary());
        crosstab.isTableStyle.set(crosstableInfo.isTableStyle());
        crosstab.hGap.setUnitValue(crosstableInfo.getHGap());
        crosstab.vGap.setUnitValue(crosstableInfo.getVGap());
        crosstab.columnTotalOnLeft.set(crosstableInfo.isColumnTotalOnLeft());
        crosstab.isOutSideAggTitle.set(crosstableInfo.isOutSetTitle());
        crosstab.repeatRowHeader.set(crosstableInfo.isRepeatColumnHeader());
        crosstab.rowTotalOnTop.set(crosstableInfo.isRowTotalOnTop());
        crosstab.repeatAgg.set(crosstableInfo.isRepeatAgg());
        // These calls run after all the values above are set. verticalLayout and position are set
        // below without going through the view logic.
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.repeatRowHeader, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.repeatAgg, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.isOutSideAggTitle, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.rowTotalOnTop, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.isTableStyle, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.boundaryValue, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.hGap, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.vGap, null);
        ObjectLogicFactory.getViewLogic().setProperty(crosstab, crosstab.columnTotalOnLeft, null);
        crosstab.verticalLayout.set(!crosstableInfo.isHorizontal());
        crosstab.position.set(Integer.valueOf(crosstableInfo.getPosition()));
        Vector<JetObject> JetObjectStyleList = new Vector<JetObject>();
        Vector<JetObject> JetObjectList = new Vector<JetObject>();
        if (columnFieldInfos.size() > 0) {
            for (int colIndex = 0; colIndex < columnFieldInfos.size(); ++colIndex) {
                CTHdFldInfo info = (CTHdFldInfo)columnFieldInfos.get(colIndex);
                JetRptCTHdDBField tTHdDBField = this.clear(colIndex, info);
                // Every created field starts at the default 1037 by 4800 size, which restored
                // properties may later replace.
                tTHdDBField.height.setUnitValue(1037);
                tTHdDBField.width.setUnitValue(4800);
                JetRptCTHdTextField hdLabelField = this.clearBrowserIExpression(colIndex, true);
                hdLabelField.height.setUnitValue(1037);
                hdLabelField.width.setUnitValue(4800);
                JetRptCTHdDBTitleField hdDBTitleField = null;
                // Title fields are made only when isShowTitle is set, and they go ahead of the DB
                // field and the label in child order.
                if (isShowTitle) {
                    hdDBTitleField = this.clearBrowserJetFilterExpression(colIndex, true, info.get_title());
                    hdDBTitleField.height.setUnitValue(1037);
                    hdDBTitleField.width.setUnitValue(4800);
                    JetObjectList.add(hdDBTitleField);
                }
                JetObjectList.add(tTHdDBField);
                JetObjectList.add(hdLabelField);
                // Only headers that are new and not replaced take the info properties and the
                // crosstab style. Existing ones get their saved properties back through
                // boundaryValue, and their title is styled only when boundaryValue returns false
                // for it.
                if (info.isNew() && !info.isReplaced()) {
                    this.applyStyle(tTHdDBField, info.getProperties());
                    if (hdDBTitleField != null) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    JetObjectStyleList.add(tTHdDBField);
                    JetObjectStyleList.add(hdLabelField);
                } else {
                    if (hdDBTitleField != null && !this.boundaryValue(info, hdDBTitleField)) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    this.boundaryValue(info, tTHdDBField);
                    this.boundaryValue(info, hdLabelField);
                    this.append(info, tTHdDBField);
                    // A restored header whose size along its own axis came back as 0 gets the
                    // default again: height for X headers, width for the others.
                    if (tTHdDBField.isXheader.get() && tTHdDBField.height.get() == 0) {
                        tTHdDBField.height.setUnitValue(1037);
                    } else if (!tTHdDBField.isXheader.get() && tTHdDBField.width.get() == 0) {
                        tTHdDBField.width.setUnitValue(4800);
                    }
                }
                this.HAlignment(hdLabelField, info);
            }
        } else {
            // Without column fields, a single label at index 0 stands for the column total. It is
            // styled only when booleanValue returns false for the single-total properties.
            JetRptCTHdTextField hdLabelField = this.clearBrowserIExpression(0, true);
            hdLabelField.height.setUnitValue(1037);
            hdLabelField.width.setUnitValue(4800);
            JetObjectList.add(hdLabelField);
            if (!this.booleanValue(crosstableInfo.getColumnSingleTotalProperties(), hdLabelField)) {
                JetObjectStyleList.add(hdLabelField);
            }
        }
        if (rowFieldInfos.size() > 0) {
            for (int rowIndex = 0; rowIndex < rowFieldInfos.size(); ++rowIndex) {
                CTHdFldInfo info = (CTHdFldInfo)rowFieldInfos.get(rowIndex);
                JetRptCTHdDBField tTHdDBField = this.clear(rowIndex, info);
                tTHdDBField.height.setUnitValue(1037);
                tTHdDBField.width.setUnitValue(4800);
                JetRptCTHdTextField hdLabelField = this.clearBrowserIExpression(rowIndex, false);
                hdLabelField.height.setUnitValue(1037);
                hdLabelField.width.setUnitValue(4800);
                JetRptCTHdDBTitleField hdDBTitleField = null;
                if (isShowTitle) {
                    hdDBTitleField = this.clearBrowserJetFilterExpression(rowIndex, false, info.get_title());
                    hdDBTitleField.height.setUnitValue(1037);
                    hdDBTitleField.width.setUnitValue(4800);
                    JetObjectList.add(hdDBTitleField);
                }
                JetObjectList.add(tTHdDBField);
                JetObjectList.add(hdLabelField);
                if (info.isNew() && !info.isReplaced()) {
                    this.applyStyle(tTHdDBField, info.getProperties());
                    if (hdDBTitleField != null) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    JetObjectStyleList.add(tTHdDBField);
                    JetObjectStyleList.add(hdLabelField);
                } else {
                    if (hdDBTitleField != null && !this.boundaryValue(info, hdDBTitleField)) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    this.boundaryValue(info, tTHdDBField);
                    this.boundaryValue(info, hdLabelField);
                    this.append(info, tTHdDBField);
                    if (tTHdDBField.isXheader.get() && tTHdDBField.height.get() == 0) {
                        tTHdDBField.height.setUnitValue(1037);
                    } else if (!tTHdDBField.isXheader.get() && tTHdDBField.width.get() == 0) {
                        tTHdDBField.width.setUnitValue(4800);
                    }
                }
                this.HAlignment(hdLabelField, info);
            }
        } else {
            JetRptCTHdTextField hdLabelField = this.clearBrowserIExpression(0, false);
            hdLabelField.height.setUnitValue(1037);
            hdLabelField.width.setUnitValue(4800);
            JetObjectList.add(hdLabelField);
            if (!this.booleanValue(crosstableInfo.getRowSingleTotalProperties(), hdLabelField)) {
                JetObjectStyleList.add(hdLabelField);
            }
        }
        JetRptDataSet dataSet = crosstableInfo.getDataSet();
        if (summaryFldInfos.size() > 0) {
            for (int aggIndex = 0; aggIndex < summaryFldInfos.size(); ++aggIndex) {
                CTSumFldInfo cTSumFldInfo = (CTSumFldInfo)summaryFldInfos.get(aggIndex);
                JetObjectList.add(this.clearDrillIExpression(aggIndex, cTSumFldInfo));
                if (isShowLabel) {
                    if (crosstableInfo.isHorizontal()) {
                        // A horizontal crosstab gets one summary label per column level. Level 0
                        // pairs with "GRAND_TOTAL" and level k pairs with column field k - 1.
                        for (int aggRIdx = 0; aggRIdx < columnFieldInfos.size() + 1; ++aggRIdx) {
                            JetRptCTHdLabelField drillLabelField = this.clearDrillJetFilterExpression(aggRIdx, true, aggIndex, cTSumFldInfo.get_label());
                            drillLabelField.height.setUnitValue(1037);
                            drillLabelField.width.setUnitValue(4800);
                            JetObjectList.add(drillLabelField);
                            if (cTSumFldInfo.isNew()) {
                                JetObjectStyleList.add(drillLabelField);
                            } else {
                                boolean breakby = false;
                                breakby = aggRIdx > 0 ? this.breakBy(cTSumFldInfo, drillLabelField, (CTHdFldInfo)columnFieldInfos.get(aggRIdx - 1)) : this.breakBy(cTSumFldInfo, drillLabelField, "GRAND_TOTAL");
                                if (!breakby) {
                                    JetObjectStyleList.add(drillLabelField);
                                }
                            }
                        }
                    } else {
                        // A vertical crosstab gets one label per row level, paired the same way
                        // with row fields.
                        for (int aggRIdx = 0; aggRIdx < rowFieldInfos.size() + 1; ++aggRIdx) {
                            if (cTSumFldInfo instanceof CTSpecialFldInfo) {
                                CTSpecialFldInfo specialInfo = (CTSpecialFldInfo)cTSumFldInfo;
                                specialInfo.get_type();
                                // Type 2 special fields have cells only on row levels up to
                                // breakBy and, when refer is not -1, from refer on. The same range
                                // governs their cells below, so levels without cells get no label
                                // either.
                                if (specialInfo.get_type() == 2 && (specialInfo.get_refer() == -1 ? aggRIdx > specialInfo.get_breakBy() : aggRIdx > specialInfo.get_breakBy() || aggRIdx < specialInfo.get_refer())) {
                                    continue;
                                }
                            }
                            JetRptCTHdLabelField drillLabelField = this.clearDrillJetFilterExpression(aggRIdx, false, aggIndex, cTSumFldInfo.get_label());
                            drillLabelField.height.setUnitValue(1037);
                            drillLabelField.width.setUnitValue(4800);
                            JetObjectList.add(drillLabelField);
                            if (cTSumFldInfo.isNew()) {
                                JetObjectStyleList.add(drillLabelField);
                            } else {
                                boolean breakby = false;
                                breakby = aggRIdx > 0 ? this.breakBy(cTSumFldInfo, drillLabelField, (CTHdFldInfo)rowFieldInfos.get(aggRIdx - 1)) : this.breakBy(cTSumFldInfo, drillLabelField, "GRAND_TOTAL");
                                if (!breakby) {
                                    JetObjectStyleList.add(drillLabelField);
                                }
                            }
                        }
                    }
                }
                // The outer index walks column header levels and the inner one walks row header
                // levels. Each runs from 0, the grand total, up to the field count. With 2 column
                // fields and 3 row fields, each summary gets 3 x 4 = 12 cell positions before
                // special-field filtering.
                for (int aggRIdx = 0; aggRIdx < columnFieldInfos.size() + 1; ++aggRIdx) {
                    for (int aggCIdx = 0; aggCIdx < rowFieldInfos.size() + 1; ++aggCIdx) {
                        Vector<String> columnRefers = new Vector<String>();
                        Vector<String> rowRefers = new Vector<String>();
                        // A cell's key lists the names of the first aggRIdx column fields and the
                        // first aggCIdx row fields. Cell (2, 0) is keyed by column fields 0 and 1
                        // and no row fields, and cell (0, 0) has two empty lists. Saved properties
                        // are matched to the cell by this key.
                        if (aggRIdx != 0 && columnFieldInfos.size() > 0) {
                            for (int offset = 0; offset <= aggRIdx - 1; ++offset) {
                                String element = null;
                                // With HAlignment = 1 and VAlignment = SEDU = 2, 2 & 1 is 0, so
                                // with these static values the key is built from get_fldname.
                                if ((VAlignment & HAlignment) != 0) {
                                    element = ((CTHdFldInfo)columnFieldInfos.get(offset)).get_blColumnName();
                                    if (element == null) {
                                        element = ((CTHdFldInfo)columnFieldInfos.get(offset)).get_fldname();
                                    }
                                } else if ((VAlignment & SEDU) != 0) {
                                    element = ((CTHdFldInfo)columnFieldInfos.get(offset)).get_fldname();
                                }
                                columnRefers.add(element);
                            }
                        }
                        if (aggCIdx != 0 && rowFieldInfos.size() > 0) {
                            for (int offset = 0; offset <= aggCIdx - 1; ++offset) {
                                String element = null;
                                if ((VAlignment & HAlignment) != 0) {
                                    element = ((CTHdFldInfo)rowFieldInfos.get(offset)).get_blColumnName();
                                    if (element == null) {
                                        element = ((CTHdFldInfo)rowFieldInfos.get(offset)).get_fldname();
                                    }
                                } else if ((VAlignment & SEDU) != 0) {
                                    element = ((CTHdFldInfo)rowFieldInfos.get(offset)).get_fldname();
                                }
                                rowRefers.add(element);
                            }
                        }
                        AggFieldKey key = new AggFieldKey(columnRefers, rowRefers);
                        if (cTSumFldInfo instanceof CTSpecialFldInfo) {
                            // a special field only has cells at the header levels its type and refer/breakBy range allow
                            boolean isAdd = false;
                            CTSpecialFldInfo specialInfo = (CTSpecialFldInfo)cTSumFldInfo;
                            // Type 0 covers every level when refer is -1. Otherwise it covers
                            // levels from refer on, counted along columns when get_isX() is true
                            // and along rows otherwise. Type 1 is bounded on the column level and
                            // type 2 on the row level. Any other type gets no cells.
                            if (specialInfo.get_type() == 0) {
                                if (specialInfo.get_refer() == -1 ? true : (specialInfo.get_isX() ? aggRIdx >= specialInfo.get_refer() : aggCIdx >= specialInfo.get_refer())) {
                                    isAdd = true;
                                }
                            } else if (specialInfo.get_type() == 1) {
                                if (specialInfo.get_refer() == -1 ? aggRIdx <= specialInfo.get_breakBy() : aggRIdx <= specialInfo.get_breakBy() && aggRIdx >= specialInfo.get_refer()) {
                                    isAdd = true;
                                }
                            } else if (specialInfo.get_type() == 2 && (specialInfo.get_refer() == -1 ? aggCIdx <= specialInfo.get_breakBy() : aggCIdx <= specialInfo.get_breakBy() && aggCIdx >= specialInfo.get_refer())) {
                                isAdd = true;
                            }
                            if (isAdd) {
                                JetRptCTAggSpecialField specialField = this.clearJetFilterExpression(aggRIdx, aggCIdx, aggIndex, (CTSpecialFldInfo)cTSumFldInfo, dataSet);
                                specialField.height.setUnitValue(1037);
                                specialField.width.setUnitValue(4800);
                                this.clearIExpression(specialField, dataSet, cTSumFldInfo, crosstab);
                                JetObjectList.add(specialField);
                                if (cTSumFldInfo.isNew()) {
                                    JetObjectStyleList.add(specialField);
                                } else {
                                    if (!this.boundedSpecialDataset(cTSumFldInfo, specialField, key)) {
                                        JetObjectStyleList.add(specialField);
                                    }
                                    this.aggFunc(cTSumFldInfo, specialField, key);
                                }
                            }
                            // A special field never falls through to the ordinary aggregate field
                            // below.
                            continue;
                        }
                        JetRptCTAggField jetRptCTAggField = this.clone(aggRIdx, aggCIdx, aggIndex, cTSumFldInfo, dataSet);
                        jetRptCTAggField.height.setUnitValue(1037);
                        jetRptCTAggField.width.setUnitValue(4800);
                        this.clearIExpression(jetRptCTAggField, dataSet, cTSumFldInfo, crosstab);
                        JetObjectList.add(jetRptCTAggField);
                        // Unlike a special field, a replaced ordinary summary is restyled here
                        // rather than restored from its saved properties.
                        if (cTSumFldInfo.isNew() || cTSumFldInfo.isReplaced()) {
                            JetObjectStyleList.add(jetRptCTAggField);
                            continue;
                        }
                        if (!this.boundedSpecialDataset(cTSumFldInfo, jetRptCTAggField, key)) {
                            JetObjectStyleList.add(jetRptCTAggField);
                        }
                        this.aggFunc(cTSumFldInfo, jetRptCTAggField, key);
                    }
                }
            }
        } else {
            // With no summary fields, placeholders built from a null info fill every label and
            // cell position, and all of them take the crosstab style.
            JetObjectList.add(this.clearDrillIExpression(0, (CTSumFldInfo)null));
            if (isShowLabel) {
                if (crosstableInfo.isHorizontal()) {
                    for (int fldIndex = 0; fldIndex < columnFieldInfos.size() + 1; ++fldIndex) {
                        JetRptCTHdLabelField drillLabelField = this.clearDrillJetFilterExpression(fldIndex, true, 0, "");
                        drillLabelField.height.setUnitValue(1037);
                        drillLabelField.width.setUnitValue(4800);
                        JetObjectList.add(drillLabelField);
                        JetObjectStyleList.add(drillLabelField);
                    }
                } else {
                    for (int fldIndex = 0; fldIndex < rowFieldInfos.size() + 1; ++fldIndex) {
                        JetRptCTHdLabelField drillLabelField = this.clearDrillJetFilterExpression(fldIndex, false, 0, "");
                        drillLabelField.height.setUnitValue(1037);
                        drillLabelField.width.setUnitValue(4800);
                        JetObjectList.add(drillLabelField);
                        JetObjectStyleList.add(drillLabelField);
                    }
                }
            }
            for (int aggRIdx = 0; aggRIdx < columnFieldInfos.size() + 1; ++aggRIdx) {
                for (int aggCIdx = 0; aggCIdx < rowFieldInfos.size() + 1; ++aggCIdx) {
                    JetRptCTAggField jetRptCTAggField = this.clone(aggRIdx, aggCIdx, 0, (CTSumFldInfo)null, dataSet);
                    jetRptCTAggField.height.setUnitValue(1037);
                    jetRptCTAggField.width.setUnitValue(4800);
                    JetObjectList.add(jetRptCTAggField);
                    JetObjectStyleList.add(jetRptCTAggField);
                }
            }
        }
        // This loop walks a copy, so removing children cannot shift the indexes being walked. Only
        // fields and aggregate infos are removed; other children stay.
        Vector tmpList = (Vector)crosstab.getChildren().clone();
        for (int i = 0; i < tmpList.size(); ++i) {
            JetRptObject jetObject = (JetRptObject)tmpList.get(i);
            if (!this.SEDU(jetObject)) continue;
            this.basicComponentLogic.remove(jetObject);
        }
        for (int i = 0; i < JetObjectList.size(); ++i) {
            JetRptObject object = (JetRptObject)JetObjectList.get(i);
            this.basicComponentLogic.add(crosstab, object);
        }
        // Styles are applied only after the new children have been added to the crosstab.
        this.cloneExpression(crosstab, JetObjectStyleList, crosstab.styleList.get());
        this.bgColor(crosstab, columnFieldInfos.size(), rowFieldInfos.size(), summaryFldInfos.size());
        IReport report = this.basicComponentLogic.getIReportOf(crosstab);
        if (report instanceof JetRptReport) {
            ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport)report, crosstab, true);
        }
        this.setSuppressGroundTotal(crosstab, true, crosstableInfo.isSuppressXHeaderGroundTotal());
        this.setSuppressGroundTotal(crosstab, false, crosstableInfo.isSuppressYHeaderGroundTotal());
        // Runs after the children are rebuilt, so the conditional format rewrite sees the new
        // fields.
        this.add(crosstab);
        // Runs after the header fields exist, since it resizes them in place.
        this.VAlignment(crosstab, crosstableInfo.isHorizontal(), isChart, isMap, isOrdinal);
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().containsKey(crosstab, state);
        return crosstab;
    }

    /**
     * Copies the header's total-suppress setting onto its label. A Boolean clears the change-by
     * object and sets the fixed value. Any other value is stored through its string form, so it
     * must not be null.
     */
    private void HAlignment(JetRptCTHdTextField label, CTHdFldInfo info) {
        Object obj = info.getTotalFieldSuppressAggValue();
        if (obj instanceof Boolean) {
            label.suppressAggreate.setChangeByObject(null);
            label.suppressAggreate.set(((Boolean)obj).booleanValue());
        } else if (obj instanceof String) {
            label.suppressAggreate.setChangeByObject((String)obj);
        } else {
            label.suppressAggreate.setChangeByObject(obj.toString());
        }
    }

    private boolean SEDU(JetRptObject jetRptObject) {
        if (jetRptObject instanceof JetRptField || jetRptObject instanceof JetRptCTAggInfo) {
            return true;
        }
        return false;
    }

    /**
     * Shows or collapses header titles and labels to fit the layout. In a horizontal layout where
     * neither isoridal nor isChart is set, Y header titles and all labels get height 0. Otherwise,
     * those whose height is 0 get the default 1037 back. A vertical layout does the same with
     * widths, X header titles and isMap, using the default 4800.
     */
    private void VAlignment(JetRptCTCrossTab crosstab, boolean isHorizantal, boolean isChart, boolean isMap, boolean isoridal) {
        JetRptCTHdTextField txtField;
        JetRptObject jetObj;
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            jetObj = (JetRptObject)children.get(i);
            if (!(jetObj instanceof JetRptCTHdTextField)) continue;
            txtField = (JetRptCTHdTextField)jetObj;
            if (isHorizantal) {
                if (!isoridal && !isChart) {
                    if (txtField instanceof JetRptCTHdDBTitleField && !txtField.isXheader.get()) {
                        txtField.height.setUnitValue(0);
                        continue;
                    }
                    if (!(txtField instanceof JetRptCTHdLabelField)) continue;
                    txtField.height.setUnitValue(0);
                    continue;
                }
                if (txtField.height.getUnit() != 0) continue;
                if (txtField instanceof JetRptCTHdDBTitleField && !txtField.isXheader.get()) {
                    txtField.height.setUnitValue(1037);
                    continue;
                }
                if (!(txtField instanceof JetRptCTHdLabelField)) continue;
                txtField.height.setUnitValue(1037);
                continue;
            }
            if (!isoridal && !isMap) {
                if (txtField instanceof JetRptCTHdDBTitleField && txtField.isXheader.get()) {
                    txtField.width.setUnitValue(0);
                    continue;
                }
                if (!(txtField instanceof JetRptCTHdLabelField)) continue;
                txtField.width.setUnitValue(0);
                continue;
            }
            if (txtField.width.getUnit() != 0) continue;
            if (txtField instanceof JetRptCTHdDBTitleField && txtField.isXheader.get()) {
                txtField.width.setUnitValue(4800);
                continue;
            }
            if (!(txtField instanceof JetRptCTHdLabelField)) continue;
            txtField.width.setUnitValue(4800);
        }
    }

    /**
     * Rewrites the conditional format expressions of the crosstab's children once the children
     * have been rebuilt. A child that has a conditional format must be a JetRptField, or the cast
     * below fails.
     */
    private void add(JetRptCTCrossTab cTCrosstab) {
        ConditionalFormattingLogic ffLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();
        boolean isMaster = false;
        if (logic.getDataContainerType(cTCrosstab) == 2) {
            isMaster = true;
        }
        Vector children = cTCrosstab.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            JetObject jetChild = (JetObject)children.get(i);
            if (!(jetChild instanceof ConditionalFormatable) || !((ConditionalFormatable)jetChild).hasConditionalFormat()) continue;
            ConditionalFormatable child = (ConditionalFormatable)jetChild;
            List tempList = this.getAvailableRscListForConditionFM((JetRptField)child, isMaster);
            // Removing by index while the list shrinks drops every other entry, not the first
            // half: for six entries, remove(0), remove(1) and remove(2) take out original entries
            // 0, 2 and 4 and leave 1, 3 and 5. The returned list must therefore be modifiable.
            int size = tempList.size() / 2;
            for (int j = 0; j < size; ++j) {
                tempList.remove(j);
            }
            Vector itemList = child.getConditionalFormatList().getChildren();
            for (int j = 0; j < itemList.size(); ++j) {
                JetRptConditionalFormat ffItem = (JetRptConditionalFormat)itemList.get(j);
                IExpression expression = null;
                try {
                    expression = ffItem.getIExpression(true);
                    IExpression tempExpress = this.addAll(expression, tempList);
                    // A null result means the expression is left as it is. Only a changed
                    // expression is stored and forces the report's conditional formats to
                    // recompile.
                    if (tempExpress == null) continue;
                    ffItem.setIExpression(tempExpress);
                    JRLog.trace(6, "[ConditionalFormatting]Corsstab after action: (" + expression.toExpString() + ") be converted to (" + tempExpress.toExpString() + ")");
                    this.basicComponentLogic.getIReportOf((JetObject)child).getConditionalFormattingManager().forceRecompile(true);
                } catch (ConditionException ex) {
                    ffLogic.removeConditionalFormatList(child);
                    JRLog.error(2, ex);
                }
            }
        }
    }
}
