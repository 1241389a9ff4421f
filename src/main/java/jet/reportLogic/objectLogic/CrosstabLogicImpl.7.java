package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;
import java.util.Collections;
import java.util.Vector;

import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import jet.reportset.DataSet;

/**
 * Crosstab editing logic that removes a header level from either side, restores it from undo data,
 * and inserts a new level. It keeps depths, special aggregation ranges and conditional formatting
 * consistent as levels change.
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl
    implements CrosstabLogic
{

    /**
     * Removes the header level mdx of the column (isX) or row side and returns
     * the undo data: removed fields with their formatting, the state of the
     * remaining fields and the undo data of removed special aggregations.
     */
    private Vector equalsIgnoreCase(JetRptCTCrossTab crosstab, boolean isX, int mdx) throws ConditionException
    {
        CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
        Vector vcColFld = info.getColumnFldInfos();
        Vector vcRowFld = info.getRowFldInfos();
        Vector removedVec = new Vector();
        Vector children = crosstab.getChildren();
        ConditionalFormattingLogic cfLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        Vector aggUndoVec = new Vector(0);
        Vector vcIndexes = new Vector();
        for(int i = 0; i < children.size(); i++)
        {
            Object obChild = children.get(i);
            if(obChild instanceof JetRptCTAggSpecialField)
            {
                JetRptCTAggSpecialField special = (JetRptCTAggSpecialField)obChild;
                if((isX && special.type.get() == 1 || !isX && special.type.get() == 2) && (special.breakBy.get() == mdx || special.refer.get() == mdx))
                {
                    Integer index = new Integer(special.index.get());
                    if(!vcIndexes.contains(index))
                        vcIndexes.add(index);
                }
            }
        }

        // special aggregations bound to the removed level go first, highest index first
        Collections.sort(vcIndexes);
        // Descending order means that, if a removal renumbers the aggregations after it, the
        // indexes still waiting in vcIndexes keep their meaning.
        for(int i = vcIndexes.size() - 1; i >= 0; i--)
            aggUndoVec.add(removeAggregation2(crosstab, ((Integer)vcIndexes.get(i)).intValue()));

        for(int i = 0; i < children.size(); i++)
        {
            Object obChild = children.get(i);
            if(obChild instanceof JetRptCTAggField)
            {
                JetRptCTAggField agg = (JetRptCTAggField)obChild;
                JetNumber t_depth = isX ? agg.xdepth : agg.ydepth;
                if(agg instanceof JetRptCTAggSpecialField)
                {
                    JetRptCTAggSpecialField special = (JetRptCTAggSpecialField)agg;
                    int type = special.type.get();
                    int refer = special.refer.get();
                    int breakBy = special.breakBy.get();
                    if(isX && type == 1 || !isX && type == 2)
                    {
                        // Column specials (type 1) and row specials (type 2) on the affected side
                        // renumber their refer and breakBy levels. A breakBy of -1 marks it unset
                        // and is left alone. With refer 2, breakBy 4 and mdx 3, only breakBy
                        // drops, to 3; with mdx 1 both drop, to 1 and 3.
                        if(mdx <= refer)
                        {
                            special.refer.set(refer - 1);
                            if(breakBy != -1)
                                special.breakBy.set(breakBy - 1);
                        } else
                        if(mdx > refer && mdx <= breakBy)
                            special.breakBy.set(breakBy - 1);
                        // Specials of the affected side sit at depth mdx. Ordinary aggregations,
                        // other-side specials, label fields and plain text fields sit one deeper,
                        // at mdx + 1. DB fields and DB title fields use mdx itself.
                        if(t_depth.get() == mdx)
                        {
                            // removedVec holds pairs of a field and its conditional formatting.
                            // Fields without formatting get an empty Vector so that error can step
                            // through the list two at a time.
                            removedVec.add(agg);
                            removedVec.add(cfLogic.getConditionalFormatting(agg));
                        } else
                        if(t_depth.get() > mdx)
                            t_depth.set(t_depth.get() - 1);
                    } else
                    if(t_depth.get() == mdx + 1)
                    {
                        removedVec.add(agg);
                        removedVec.add(cfLogic.getConditionalFormatting(agg));
                    } else
                    if(t_depth.get() > mdx + 1)
                        t_depth.set(t_depth.get() - 1);
                } else
                if(t_depth.get() == mdx + 1)
                {
                    removedVec.add(agg);
                    removedVec.add(cfLogic.getConditionalFormatting(agg));
                } else
                if(t_depth.get() > mdx + 1)
                    t_depth.set(t_depth.get() - 1);
            } else
            if(obChild instanceof JetRptCTHdLabelField)
            {
                JetRptCTHdLabelField title = (JetRptCTHdLabelField)obChild;
                if(title.isXheader.get() == isX)
                    if(title.depth.get() == mdx + 1)
                    {
                        removedVec.add(title);
                        removedVec.add(new Vector(0));
                    } else
                    if(title.depth.get() > mdx + 1)
                        title.depth.set(title.depth.get() - 1);
            } else
            if(obChild instanceof JetRptCTHdDBField)
            {
                JetRptCTHdDBField f = (JetRptCTHdDBField)obChild;
                if(f.isXheader.get() == isX)
                    if(f.depth.get() == mdx)
                    {
                        removedVec.add(f);
                        removedVec.add(cfLogic.getConditionalFormatting(f));
                    } else
                    if(f.depth.get() > mdx)
                        f.depth.set(f.depth.get() - 1);
            } else
            if(obChild instanceof JetRptCTHdDBTitleField)
            {
                JetRptCTHdDBTitleField title = (JetRptCTHdDBTitleField)obChild;
                if(title.isXheader.get() == isX)
                    if(title.depth.get() == mdx)
                    {
                        removedVec.add(title);
                        removedVec.add(new Vector(0));
                    } else
                    if(title.depth.get() > mdx)
                        title.depth.set(title.depth.get() - 1);
            } else
            if(obChild instanceof JetRptCTHdTextField && !(obChild instanceof JetRptCTHdDBTitleField) && !(obChild instanceof JetRptCTHdLabelField))
            {
                JetRptCTHdTextField text = (JetRptCTHdTextField)obChild;
                if(text.isXheader.get() == isX)
                {
                    // Text fields are touched only when this side has more than one level. When
                    // the last level is removed, the text field at depth mdx goes with it and
                    // nothing is shifted.
                    int size = isX ? vcColFld.size() : vcRowFld.size();
                    if(size > 1)
                        if(mdx == size - 1)
                        {
                            if(text.depth.get() == mdx)
                            {
                                removedVec.add(text);
                                removedVec.add(new Vector(0));
                            }
                        } else
                        if(text.depth.get() == mdx + 1)
                        {
                            removedVec.add(text);
                            removedVec.add(new Vector(0));
                        } else
                        if(text.depth.get() > mdx + 1)
                            text.depth.set(text.depth.get() - 1);
                }
            }
        }

        BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
        // Fields are removed only after the scan, so removals do not disturb the walk over
        // children.
        for(int i = 0; i < removedVec.size(); i += 2)
            logic.remove((JetObject)removedVec.get(i));

        // Taken after the removals, this state holds field/formatting pairs that error reapplies
        // when the level is restored.
        Vector stateVec = elementAt(crosstab);
        CrosstableGeometryState geometry = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().containsKey(crosstab, geometry);
        // Undo data layout, read by position in error: 0 holds the removed pairs, 1 the state
        // pairs, and 2 the undo vectors of the removed special aggregations in removal order.
        Vector undoVec = new Vector(3);
        undoVec.add(removedVec);
        undoVec.add(stateVec);
        undoVec.add(aggUndoVec);
        return undoVec;
    }

    /**
     * Restores a header level removed by equalsIgnoreCase from its undo data.
     */
    private void error(JetRptCTCrossTab crosstab, boolean isX, int mdx, Vector vcUndo)
    {
        CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
        Vector vcColFld = info.getColumnFldInfos();
        Vector vcRowFld = info.getRowFldInfos();
        Vector children = crosstab.getChildren();
        // Depths are pushed back down first, with the same thresholds as the removal. The restored
        // fields keep their old depths, so they land in the freed slot.
        for(int i = 0; i < children.size(); i++)
        {
            Object obChild = children.get(i);
            if(obChild instanceof JetRptCTAggField)
            {
                JetRptCTAggField agg = (JetRptCTAggField)obChild;
                JetNumber t_depth = isX ? agg.xdepth : agg.ydepth;
                if(t_depth.get() >= mdx + 1)
                    t_depth.set(t_depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdLabelField)
            {
                JetRptCTHdLabelField title = (JetRptCTHdLabelField)obChild;
                if(title.isXheader.get() == isX && title.depth.get() >= mdx + 1)
                    title.depth.set(title.depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdDBField)
            {
                JetRptCTHdDBField f = (JetRptCTHdDBField)obChild;
                if(f.isXheader.get() == isX && f.depth.get() >= mdx)
                    f.depth.set(f.depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdDBTitleField)
            {
                JetRptCTHdDBTitleField title = (JetRptCTHdDBTitleField)obChild;
                if(title.isXheader.get() == isX && title.depth.get() >= mdx)
                    title.depth.set(title.depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdTextField && !(obChild instanceof JetRptCTHdDBTitleField) && !(obChild instanceof JetRptCTHdLabelField))
            {
                JetRptCTHdTextField text = (JetRptCTHdTextField)obChild;
                if(text.isXheader.get() == isX && (isX ? vcColFld.size() : vcRowFld.size()) >= 1 && text.depth.get() >= mdx + 1)
                    text.depth.set(text.depth.get() + 1);
            }
        }

        ConditionalFormattingLogic cfLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        Vector removedVec = (Vector)vcUndo.get(0);
        Vector stateVec = (Vector)vcUndo.get(1);
        BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
        for(int i = 0; i < removedVec.size(); i += 2)
            logic.add(crosstab, (JetObject)removedVec.get(i));

        // Formatting is restored only after every removed field has been added back. A
        // ConditionException on one field is logged and the rest still proceed.
        for(int i = 0; i < removedVec.size(); i += 2)
        {
            Object obFld = removedVec.get(i);
            if(obFld instanceof ConditionalFormatable)
            {
                Vector vcFormatting = (Vector)removedVec.get(i + 1);
                try
                {
                    cfLogic.setConditionalFormatting((ConditionalFormatable)obFld, vcFormatting);
                }
                catch(ConditionException ce)
                {
                    if(JRLog.isError(2))
                        JRLog.error(2, ce);
                }
            }
        }

        for(int i = 0; i < stateVec.size(); i += 2)
        {
            Object obFld = stateVec.get(i);
            if(obFld instanceof ConditionalFormatable)
            {
                Vector vcFormatting = (Vector)stateVec.get(i + 1);
                try
                {
                    cfLogic.setConditionalFormatting((ConditionalFormatable)obFld, vcFormatting);
                }
                catch(ConditionException ce)
                {
                    if(JRLog.isError(2))
                        JRLog.error(2, ce);
                }
            }
        }

        add(crosstab);
        Vector aggUndoVec = (Vector)vcUndo.get(2);
        // Walked backwards, so the special aggregations come back lowest index first, the reverse
        // of their removal order.
        for(int i = aggUndoVec.size() - 1; i >= 0; i--)
            undoRemoveAggregation2(crosstab, (Vector)aggUndoVec.get(i));

        CrosstableGeometryState geometry = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().containsKey(crosstab, geometry);
    }

    @Override
    public Vector removeRow2(JetRptCTCrossTab crosstab, int mdx)
    {
        // Returns null if a ConditionException is raised, after logging it. Changes made before
        // the exception are not rolled back.
        try
        {
            return equalsIgnoreCase(crosstab, false, mdx);
        }
        catch(ConditionException ce)
        {
            if(JRLog.isError(2))
                JRLog.error(2, ce);
        }
        return null;
    }

    @Override
    public void undoRemoveRow2(JetRptCTCrossTab crosstab, int mdx, Vector vcRow)
    {
        error(crosstab, false, mdx, vcRow);
    }

    @Override
    public Vector removeColumn2(JetRptCTCrossTab crosstab, int mdx)
    {
        try
        {
            return equalsIgnoreCase(crosstab, true, mdx);
        }
        catch(ConditionException ce)
        {
            if(JRLog.isError(2))
                JRLog.error(2, ce);
        }
        return null;
    }

    @Override
    public void undoRemoveColumn2(JetRptCTCrossTab crosstab, int mdx, Vector vcRow)
    {
        error(crosstab, true, mdx, vcRow);
    }

    /**
     * Inserts a new header level at cbTotal on the column (isX) or row side for hdInfo. Deeper
     * fields shift down, and aggregation cells, total labels, the header field, its title and a
     * text field are created and added. The list of new fields is returned as undo data.
     */
    private Vector field(JetRptCTCrossTab crosstab, boolean isX, CTHdFldInfo hdInfo, int cbTotal)
    {
        Vector children = crosstab.getChildren();
        CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
        Vector vcSummaryFldInfos = info.getSummaryFldInfos();
        Vector vcColFld = info.getColumnFldInfos();
        Vector vcRowFld = info.getRowFldInfos();
        boolean isHor = info.isHorizontal();
        boolean insertCStotal = columnTotalOnLeft(info);
        boolean hasTitle = contains(info) | compile(info);
        boolean hasCStotal = hasTitle | insertCStotal;
        Vector undoVec = new Vector(10);
        DataSet ds = getUsedDataSet(crosstab);
        for(int i = 0; i < children.size(); i++)
        {
            Object obChild = children.get(i);
            if(obChild instanceof JetRptCTAggField)
            {
                JetRptCTAggField agg = (JetRptCTAggField)obChild;
                JetNumber t_depth = isX ? agg.xdepth : agg.ydepth;
                if(agg instanceof JetRptCTAggSpecialField)
                {
                    JetRptCTAggSpecialField special = (JetRptCTAggSpecialField)agg;
                    int type = special.type.get();
                    int refer = special.refer.get();
                    int breakBy = special.breakBy.get();
                    if(isX && type == 1 || !isX && type == 2)
                    {
                        // Mirrors the removal shift in the opposite direction. The new value is
                        // written to both the field and its CTSpecialFldInfo, because the checks
                        // further down read the info.
                        if(cbTotal <= refer)
                        {
                            special.refer.set(refer + 1);
                            ((CTSpecialFldInfo)vcSummaryFldInfos.get(special.index.get())).set_refer(refer + 1);
                            if(breakBy != -1)
                            {
                                special.breakBy.set(breakBy + 1);
                                ((CTSpecialFldInfo)vcSummaryFldInfos.get(special.index.get())).set_breakBy(breakBy + 1);
                            }
                        } else
                        if(cbTotal > refer && cbTotal <= breakBy)
                        {
                            special.breakBy.set(breakBy + 1);
                            ((CTSpecialFldInfo)vcSummaryFldInfos.get(special.index.get())).set_breakBy(breakBy + 1);
                        }
                        if(t_depth.get() >= cbTotal)
                            t_depth.set(t_depth.get() + 1);
                    } else
                    if(t_depth.get() >= cbTotal + 1)
                        t_depth.set(t_depth.get() + 1);
                } else
                if(t_depth.get() >= cbTotal + 1)
                    t_depth.set(t_depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdLabelField)
            {
                JetRptCTHdLabelField title = (JetRptCTHdLabelField)obChild;
                if(title.isXheader.get() == isX && title.depth.get() >= cbTotal + 1)
                    title.depth.set(title.depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdDBField)
            {
                JetRptCTHdDBField f = (JetRptCTHdDBField)obChild;
                if(f.isXheader.get() == isX && f.depth.get() >= cbTotal)
                    f.depth.set(f.depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdDBTitleField)
            {
                JetRptCTHdDBTitleField title = (JetRptCTHdDBTitleField)obChild;
                if(title.isXheader.get() == isX && title.depth.get() >= cbTotal)
                    title.depth.set(title.depth.get() + 1);
            } else
            if(obChild instanceof JetRptCTHdTextField && !(obChild instanceof JetRptCTHdDBTitleField) && !(obChild instanceof JetRptCTHdLabelField))
            {
                JetRptCTHdTextField text = (JetRptCTHdTextField)obChild;
                if(text.isXheader.get() == isX)
                {
                    int size = isX ? vcColFld.size() : vcRowFld.size();
                    if(size > 1 && text.depth.get() >= cbTotal + 1)
                        text.depth.set(text.depth.get() + 1);
                }
            }
        }

        boolean isSummary = false;
        if(ObjectLogicFactory.getDataContainerLogic().getDataContainerType(crosstab) == 2)
            isSummary = true;
        int summary_size = vcSummaryFldInfos.size();
        for(int i = 0; i < summary_size; i++)
        {
            // One cell for each level of the other side, plus one.
            int loopCount = isX ? vcRowFld.size() + 1 : vcColFld.size() + 1;
            for(int j = 0; j < loopCount; j++)
            {
                int col = isX ? cbTotal + 1 : j;
                int row = isX ? j : cbTotal + 1;
                // Defaults used when no existing aggregation shares the row (column side) or the
                // column (row side).
                int height = 1037;
                int width = 4800;
                if(isX)
                {
                    for(int k = 0; k < children.size(); k++)
                    {
                        Object obChild = children.get(k);
                        if(obChild instanceof JetRptCTAggField)
                        {
                            JetRptCTAggField fld = (JetRptCTAggField)obChild;
                            if(fld.ydepth.get() == row)
                            {
                                height = fld.height.getUnit();
                                break;
                            }
                        }
                    }

                } else
                {
                    for(int k = 0; k < children.size(); k++)
                    {
                        Object obChild = children.get(k);
                        if(obChild instanceof JetRptCTAggField)
                        {
                            JetRptCTAggField fld = (JetRptCTAggField)obChild;
                            if(fld.xdepth.get() == col)
                            {
                                width = fld.width.getUnit();
                                break;
                            }
                        }
                    }

                }
                CTSumFldInfo sumInfo = (CTSumFldInfo)vcSummaryFldInfos.get(i);
                if(sumInfo instanceof CTSpecialFldInfo)
                {
                    CTSpecialFldInfo specialInfo = (CTSpecialFldInfo)sumInfo;
                    int type = specialInfo.get_type();
                    int refer = specialInfo.get_refer();
                    int breakBy = specialInfo.get_breakBy();
                    boolean bNeedToAdd = false;
                    // Type 0 specials are always added. Same-side specials are added only where
                    // cbTotal lies within refer..breakBy, with a -1 end left open, and other-side
                    // specials get no cell. These checks read the refer and breakBy already
                    // shifted above. Example: refer -1 and breakBy 3 add a cell for any cbTotal up
                    // to 3.
                    if(type == 0)
                        bNeedToAdd = true;
                    else
                    if(isX && type == 1 || !isX && type == 2)
                    {
                        if(refer == -1 && cbTotal <= breakBy)
                            bNeedToAdd = true;
                        else
                        if(breakBy == -1 && cbTotal >= refer)
                            bNeedToAdd = true;
                        else
                        if(cbTotal >= refer && cbTotal <= breakBy)
                            bNeedToAdd = true;
                        // Matching specials are placed at cbTotal rather than cbTotal + 1,
                        // consistent with their depth rule on removal. The height or width was
                        // already taken from the cbTotal + 1 slot.
                        col = isX ? cbTotal : j;
                        row = isX ? j : cbTotal;
                    }
                    if(bNeedToAdd)
                    {
                        JetRptCTAggSpecialField special = clearJetFilterExpression(col, row, i, specialInfo, ds);
                        special.height.setUnitValue(height);
                        special.width.setUnitValue(width);
                        clearIExpression(special, ds, sumInfo, crosstab);
                        undoVec.add(special);
                    }
                } else
                {
                    JetRptCTAggField FRFld = clone(col, row, i, sumInfo, ds);
                    FRFld.height.setUnitValue(height);
                    FRFld.width.setUnitValue(width);
                    clearIExpression(FRFld, ds, sumInfo, crosstab);
                    undoVec.add(FRFld);
                }
            }

        }

        if(hasCStotal)
        {
            // Total labels are created only for the row side in a vertical crosstab or for the
            // column side in a horizontal one.
            if(!isHor && !isX)
            {
                for(int i = 0; i < summary_size; i++)
                {
                    JetRptCTHdLabelField txtFld = clearDrillJetFilterExpression(cbTotal + 1, false, i, ((CTSumFldInfo)vcSummaryFldInfos.get(i)).get_label());
                    int height = 1037;
                    for(int k = 0; k < children.size(); k++)
                    {
                        Object obChild = children.get(k);
                        if(obChild instanceof JetRptCTHdLabelField)
                        {
                            JetRptCTHdLabelField fld = (JetRptCTHdLabelField)obChild;
                            if(fld.depth.get() == cbTotal + 1)
                            {
                                height = fld.height.getUnit();
                                break;
                            }
                        }
                    }

                    txtFld.height.setUnitValue(height);
                    txtFld.width.setUnitValue(4800);
                    undoVec.add(txtFld);
                }

            } else
            if(isHor && isX)
            {
                for(int i = 0; i < summary_size; i++)
                {
                    JetRptCTHdLabelField txtFld = clearDrillJetFilterExpression(cbTotal + 1, true, i, ((CTSumFldInfo)vcSummaryFldInfos.get(i)).get_label());
                    int width = 4800;
                    for(int k = 0; k < children.size(); k++)
                    {
                        Object obChild = children.get(k);
                        if(obChild instanceof JetRptCTHdLabelField)
                        {
                            JetRptCTHdLabelField fld = (JetRptCTHdLabelField)obChild;
                            if(fld.depth.get() == cbTotal + 1)
                            {
                                width = fld.width.getUnit();
                                break;
                            }
                        }
                    }

                    txtFld.width.setUnitValue(width);
                    txtFld.height.setUnitValue(1037);
                    undoVec.add(txtFld);
                }

            }
        }
        JetRptCTHdDBField headerFld = clear(cbTotal, hdInfo);
        applyStyle(headerFld, hdInfo.getProperties());
        headerFld.height.setUnitValue(1037);
        headerFld.width.setUnitValue(4800);
        undoVec.add(headerFld);
        if(hasTitle)
            undoVec.add(clearBrowserJetFilterExpression(cbTotal, isX, hdInfo.get_title()));
        int field_size = isX ? vcColFld.size() : vcRowFld.size();
        if(field_size >= 1)
        {
            int start_depth = 0;
            // With one field the text field goes to depth 1, and inserting at the end (cbTotal
            // equal to field_size) puts it at cbTotal. Any other position puts it at cbTotal + 1;
            // for example, field_size 3 and cbTotal 1 give depth 2.
            if(field_size == 1)
                start_depth = 1;
            else
            if(field_size == cbTotal)
                start_depth = cbTotal;
            else
                start_depth = cbTotal + 1;
            undoVec.add(clearBrowserIExpression(start_depth, isX));
        }
        // new aggregation fields take the dimensions of an existing field of the same summary
        Vector v1 = undoVec;
        for(int i = 0; i < v1.size(); i++)
        {
            Object obFld = v1.get(i);
            if(obFld instanceof JetRptCTAggField)
            {
                JetRptCTAggField upFld = null;
                JetRptCTAggField sameFld = (JetRptCTAggField)obFld;
                // Scans existing children from the end for aggregations with the same summary
                // index, switching to a later candidate only when both its xdepth and ydepth are
                // greater. This runs before the new fields are passed to logic.add below. Without
                // a match, the defaults set earlier stay.
                for(int k = children.size() - 1; k >= 0; k--)
                {
                    Object obChild = children.get(k);
                    if(obChild instanceof JetRptCTAggField)
                    {
                        JetRptCTAggField fld = (JetRptCTAggField)obChild;
                        if(fld.index.get() == sameFld.index.get())
                            if(upFld == null)
                            {
                                upFld = fld;
                            } else
                            {
                                if(fld.xdepth.get() > upFld.xdepth.get() && fld.ydepth.get() > upFld.ydepth.get())
                                    upFld = fld;
                            }
                    }
                }

                if(upFld != null)
                {
                    Vector vcDimensions = find();
                    for(int k = 0; k < vcDimensions.size(); k++)
                    {
                        String dimensionName = (String)vcDimensions.get(k);
                        JetObject statusOb = upFld.getProperty(dimensionName);
                        JetObject realOb = sameFld.getProperty(dimensionName);
                        // Each dimension named by find() is copied as a unit string.
                        realOb.setUnitValue(statusOb.toUnitString());
                    }

                }
            }
        }

        BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
        Vector undov2 = undoVec;
        for(int i = 0; i < undov2.size(); i++)
            logic.add(crosstab, (JetObject)undov2.get(i));

        cloneExpression(crosstab, undoVec, crosstab.styleList.get());
        add(crosstab);
        CrosstableGeometryState geometry = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().containsKey(crosstab, geometry);
        return undoVec;
    }

}
