package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IReference;
import jet.ireport.IReport;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.JetRptConditionalFormat;
import jet.report.conditionalFormatting.JetRptConditionalFormatList;
import jet.report.onTheFlyFormula.Scope;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.ConditionalFormatInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportset.DataSet;
import jet.rptservice.util.ReportTools;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 * Crosstab-specific logic: drilling a header to another column, and keeping conditional formats
 * consistent with the resulting cell and header paths.
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl implements CrosstabLogic
{

    // Builds the list of names and cell paths ([row][column][summary]) available for a crosstab field
    private List createField(JetRptField field, boolean useBLName, boolean forLink)
    {
        // The bound data container is expected to be a crosstab, since it is cast directly.
        JetRptCTCrossTab crossTab = (JetRptCTCrossTab)getBindDataContainer(field);
        List list = new Vector();
        CrosstableInfo crosstableInfo = CrosstableInfo.getCrosstableInfo(crossTab);
        if(field instanceof JetRptCTAggField)
        {
            JetRptCTAggField aggField = (JetRptCTAggField)field;
            int summaryIndex = aggField.index.get();
            int xDepth = aggField.xdepth.get();
            int yDepth = aggField.ydepth.get();
            Vector columnFldInfos = crosstableInfo.getColumnFldInfos();
            Vector rowFldInfos = crosstableInfo.getRowFldInfos();
            String prefix = "";
            // yDepth is a count of row levels, so row fields 0..yDepth-1 are used. Header fields
            // below use a zero-based depth instead.
            String rowPath;
            if(yDepth == 0)
            {
                rowPath = "[]";
            } else
            {
                rowPath = "[";
                for(int idx = 0; idx < yDepth; idx++)
                {
                    CTHdFldInfo fldInfo = (CTHdFldInfo)rowFldInfos.get(idx);
                    if(idx == yDepth - 1)
                        if(!useBLName)
                            rowPath = rowPath + fldInfo.get_fldname() + "]";
                        else
                            rowPath = rowPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + "]";
                    else
                    if(!useBLName)
                        rowPath = rowPath + fldInfo.get_fldname() + ".";
                    else
                        rowPath = rowPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + ".";
                }

            }
            String cellPath;
            if(xDepth == 0)
            {
                cellPath = rowPath + "[]";
            } else
            {
                cellPath = rowPath + "[";
                for(int idx = 0; idx < xDepth; idx++)
                {
                    CTHdFldInfo fldInfo = (CTHdFldInfo)columnFldInfos.get(idx);
                    if(idx == xDepth - 1)
                        if(!useBLName)
                            cellPath = cellPath + fldInfo.get_fldname() + "]";
                        else
                            cellPath = cellPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + "]";
                    else
                    if(!useBLName)
                        cellPath = cellPath + fldInfo.get_fldname() + ".";
                    else
                        cellPath = cellPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + ".";
                }

            }
            // Worked example: row fields r1, r2, column field c1 and summaryIndex 0 give
            // "[r1.r2][c1][0]". With no row or column levels the result is "[][][0]".
            String aggPath = cellPath + "[" + summaryIndex + "]";
            String suffix = "";
            String summaryName;
            if(useBLName)
                summaryName = crosstableInfo.getSummaryFldInfo(summaryIndex).get_blColumnName();
            else
                summaryName = crosstableInfo.getSummaryFldInfo(summaryIndex).get_relativeField();
            // The list is built as name, path pairs: first the summary, then each row level, then
            // each column level. elementAt depends on this alternation to keep only the paths.
            list.add(summaryName);
            list.add(aggPath);
            if(yDepth != 0)
            {
                for(int level = 0; level < yDepth; level++)
                {
                    String rowHeaderPath = "[";
                    for(int idx = 0; idx <= level; idx++)
                    {
                        CTHdFldInfo fldInfo = (CTHdFldInfo)rowFldInfos.get(idx);
                        if(idx == level)
                        {
                            if(!useBLName)
                            {
                                list.add(fldInfo.get_fldname());
                                rowHeaderPath = rowHeaderPath + fldInfo.get_fldname() + "]";
                            } else
                            {
                                list.add(fldInfo.get_blColumnName());
                                rowHeaderPath = rowHeaderPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        } else
                        if(!useBLName)
                            rowHeaderPath = rowHeaderPath + fldInfo.get_fldname() + ".";
                        else
                            rowHeaderPath = rowHeaderPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                    // For level 1 of rows r1, r2 this gives "[r1.r2][][]", with empty column and
                    // summary parts.
                    String rowHeaderRef = rowHeaderPath + "[][]";
                    list.add(new String(rowHeaderRef));
                }

            }
            if(xDepth != 0)
            {
                for(int level = 0; level < xDepth; level++)
                {
                    String colHeaderPath = "[][";
                    for(int idx = 0; idx <= level; idx++)
                    {
                        CTHdFldInfo fldInfo = (CTHdFldInfo)columnFldInfos.get(idx);
                        if(idx == level)
                        {
                            if(!useBLName)
                            {
                                list.add(fldInfo.get_fldname());
                                colHeaderPath = colHeaderPath + fldInfo.get_fldname() + "]";
                            } else
                            {
                                list.add(fldInfo.get_blColumnName());
                                colHeaderPath = colHeaderPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        } else
                        if(!useBLName)
                            colHeaderPath = colHeaderPath + fldInfo.get_fldname() + ".";
                        else
                            colHeaderPath = colHeaderPath + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                    // For level 0 of column c1 this gives "[][c1][]". Column paths have an empty
                    // row part first and no summary part.
                    String colHeaderRef = colHeaderPath + "[]";
                    list.add(new String(colHeaderRef));
                }

            }
        } else
        if(field instanceof JetRptCTHdDBField)
        {
            JetRptCTHdDBField hdField = (JetRptCTHdDBField)field;
            // Header depth is zero-based: depth d uses fields 0..d. Depth 0 takes the name
            // straight from the header field instead of from CrosstableInfo.
            int headerDepth = hdField.depth.get();
            if(forLink)
            {
                // Entries for all outer levels are added first, so the list holds them ahead of
                // this header's own name/path pair.
                if(headerDepth > 0)
                {
                    // Include the resources of every outer header level
                    for(int level = 0; level <= headerDepth - 1; level++)
                    {
                        JetRptCTHdDBField outerField = createCrossTable(crossTab, hdField.isXheader.get(), level);
                        list.addAll(getAvailableRscListForLink(outerField, useBLName));
                    }

                }
            }
            if(hdField.isXheader.get())
            {
                String path = "[][";
                if(headerDepth == 0)
                {
                    if(!useBLName)
                    {
                        list.add(hdField.columnName.get());
                        path = path + hdField.columnName.get() + "]";
                    } else
                    {
                        list.add(hdField.blColumnName.get());
                        path = path + createFieldInfo(hdField.blColumnName.get(), crossTab) + "]";
                    }
                } else
                {
                    Vector columnFldInfos = crosstableInfo.getColumnFldInfos();
                    for(int idx = 0; idx <= headerDepth; idx++)
                    {
                        CTHdFldInfo fldInfo = (CTHdFldInfo)columnFldInfos.get(idx);
                        if(idx == headerDepth)
                            if(!useBLName)
                            {
                                list.add(fldInfo.get_fldname());
                                path = path + fldInfo.get_fldname() + "]";
                            } else
                            {
                                list.add(fldInfo.get_blColumnName());
                                path = path + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        else
                        if(!useBLName)
                            path = path + fldInfo.get_fldname() + ".";
                        else
                            path = path + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                }
                // Worked example: an x header at depth 1 over columns c1, c2 gives "[][c1.c2][]".
                path = path + "[]";
                list.add(path);
            } else
            {
                String path = "[";
                if(headerDepth == 0)
                {
                    if(!useBLName)
                    {
                        list.add(hdField.columnName.get());
                        path = "[" + hdField.columnName.get() + "]";
                    } else
                    {
                        list.add(hdField.blColumnName.get());
                        path = "[" + createFieldInfo(hdField.blColumnName.get(), crossTab) + "]";
                    }
                } else
                {
                    Vector rowFldInfos = crosstableInfo.getRowFldInfos();
                    for(int idx = 0; idx <= headerDepth; idx++)
                    {
                        CTHdFldInfo fldInfo = (CTHdFldInfo)rowFldInfos.get(idx);
                        if(idx == headerDepth)
                            if(!useBLName)
                            {
                                list.add(fldInfo.get_fldname());
                                path = path + fldInfo.get_fldname() + "]";
                            } else
                            {
                                list.add(fldInfo.get_blColumnName());
                                path = path + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        else
                        if(!useBLName)
                            path = path + fldInfo.get_fldname() + ".";
                        else
                            path = path + createFieldInfo(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                }
                // Worked example: a row header at depth 0 named r1 gives "[r1][][]".
                path = path + "[][]";
                list.add(path);
            }
        }
        if(forLink)
            JRLog.trace(6, "[CrosstabLink] getAvailableRscListForLink : " + list);
        else
            JRLog.trace(6, "[ConditionalFormatting] getAvailableRscListForConditionFM : " + list);
        return list;
    }

    private String createFieldInfo(String blQualifyName, JetRptObject object)
    {
        IReport report = basicComponentLogic.getIReportOf(object);
        DataSet dataSet = ReportTools.getDataSet(object);
        Scope scope = new Scope(report, dataSet);
        // The node found for the name is cast to DataElementInfo. Its ref mapping name is what
        // goes into the paths.
        return ((DataElementInfo)scope.getBLNodeByBLQualifyName(blQualifyName)).getRefMappingName();
    }

    private String dataInherit(String blQualifyName, JetRptObject object)
    {
        try
        {
            IReport report = basicComponentLogic.getIReportOf(object);
            DataSet dataSet = ReportTools.getDataSet(object);
            Scope scope = new Scope(report, dataSet);
            MeasureInfo measureInfo = (MeasureInfo)scope.getBLNodeByBLQualifyName(blQualifyName);
            // Any exception, including a node that is not a MeasureInfo, makes this return null.
            return measureInfo.getAggFunction();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    private String dataSet(String name, List resources)
    {
        return addResourceAttrsBack(name, resources, true);
    }

    // Clones each condition, renames its references and formulas back; an empty result means a name could not be mapped
    private Vector depth(JetRptConditionalFormatList formatList, List resources)
        throws ConditionException
    {
        Vector result = new Vector(0);
        Vector formats = formatList.getChildren();
        for(int i = 0; i < formats.size(); i++)
        {
            JetRptConditionalFormat format = (JetRptConditionalFormat)formats.get(i);
            IExpression expression = format.getIExpression(false);
            // Renames act on this clone, so the stored format keeps its original expression until
            // the list is replaced.
            expression = ExpressionToolKit.cloneExpression(expression);
            Vector formulaChildren = ExpressionToolKit.getFormulaChildren(expression);
            Vector refChildren = ExpressionToolKit.getRefChildren(expression);
            Vector children = new Vector();
            if(refChildren != null)
                children.addAll(refChildren);
            if(formulaChildren != null)
                children.addAll(formulaChildren);
            for(int j = 0; j < children.size(); j++)
            {
                Object child = children.get(j);
                if(child instanceof IReference)
                {
                    IReference reference = (IReference)child;
                    String oldName = reference.getName().trim();
                    String newName = addResourceAttrsBack(oldName, resources, false);
                    // A single unmappable name discards the whole result, including formats
                    // already converted, so the caller applies an empty formatting.
                    if(newName == null)
                        return new Vector(0);
                    ExpressionToolKit.rename(reference, newName);
                    continue;
                }
                if(child instanceof IFormula)
                {
                    IFormula formula = (IFormula)child;
                    String oldName = formula.getName().trim();
                    String newName = addResourceAttrsBack(oldName, resources, false);
                    if(newName == null)
                        return new Vector(0);
                    ExpressionToolKit.rename(formula, newName);
                    continue;
                }
                // A child that is neither a reference nor a formula also empties the result.
                return new Vector(0);
            }

            String topBorder = format.getTopBorder();
            String bottomBorder = format.getBottomBorder();
            String leftBorder = format.getLeftBorder();
            String rightBorder = format.getRightBorder();
            String fontFace = format.getFontFace();
            int fontSize = format.getFontSize();
            boolean bold = format.isBold();
            boolean italic = format.isItalic();
            boolean underline = format.isUnderline();
            String fontColor = format.getFontColor();
            String bgColor = format.getBgColor();
            ConditionalFormatInfo conditionalFormatInfo = new ConditionalFormatInfo(expression, topBorder, bottomBorder, leftBorder, rightBorder, fontFace, fontSize, bold, italic, underline, fontColor, bgColor);
            result.add(conditionalFormatInfo);
        }

        return result;
    }

    private boolean dimensionName(Object child, List resources)
        throws ConditionException
    {
        String name = null;
        if(child instanceof IReference)
        {
            IReference reference = (IReference)child;
            name = reference.getName().trim();
        } else
        if(child instanceof IFormula)
        {
            IFormula formula = (IFormula)child;
            name = formula.getName().trim();
        }
        if(name != null)
        {
            for(int i = 0; i < resources.size(); i++)
            {
                String resource = (String)resources.get(i);
                // Both sides are trimmed and compared ignoring case. A child with no name never
                // matches.
                if(resource.trim().equalsIgnoreCase(name))
                    return true;
            }

        }
        return false;
    }

    // True when every reference and formula in every condition is among the given resources
    private boolean duplicate(JetRptConditionalFormatList formatList, List resources)
        throws ConditionException
    {
        Vector formats = formatList.getChildren();
        for(int i = 0; i < formats.size(); i++)
        {
            JetRptConditionalFormat format = (JetRptConditionalFormat)formats.get(i);
            IExpression expression = format.getIExpression(false);
            expression = ExpressionToolKit.cloneExpression(expression);
            Vector formulaChildren = ExpressionToolKit.getFormulaChildren(expression);
            Vector refChildren = ExpressionToolKit.getRefChildren(expression);
            Vector children = new Vector();
            if(refChildren != null)
                children.addAll(refChildren);
            if(formulaChildren != null)
                children.addAll(formulaChildren);
            for(int j = 0; j < children.size(); j++)
            {
                Object child = children.get(j);
                // A child that is neither a reference nor a formula counts as missing. An empty
                // format list gives true.
                if(!dimensionName(child, resources))
                    return false;
            }

        }

        return true;
    }

    // Rewrites conditional formats after a drill; returns pairs of (formatable, previous formatting) for undo
    private Vector elementAt(JetRptCTCrossTab crossTab)
    {
        Vector children = crossTab.getChildren();
        Vector oldFormats = new Vector();
        ConditionalFormattingLogic conditionalFormattingLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
        boolean useBLName = false;
        // Type 2 switches every resource name to the blColumnName-based form.
        if(dataContainerLogic.getDataContainerType(crossTab) == 2)
            useBLName = true;
        for(int i = 0; i < children.size(); i++)
        {
            Object child = children.get(i);
            if(child instanceof ConditionalFormatable)
            {
                ConditionalFormatable formatable = (ConditionalFormatable)child;
                if(formatable.hasConditionalFormat())
                {
                    List resources = getAvailableRscListForConditionFM((JetRptField)formatable, useBLName);
                    // Removing at shifting indexes drops every other entry from the front
                    int half = resources.size() / 2;
                    // Worked example: for [n0, p0, n1, p1], half is 2; remove(0) leaves [p0, n1,
                    // p1], then remove(1) leaves [p0, p1]. With the name/path pairs from
                    // createField, only the paths remain. An odd size keeps the last entry: [a, b,
                    // c, d, e] becomes [b, d, e].
                    for(int k = 0; k < half; k++)
                        resources.remove(k);

                    JetRptConditionalFormatList formatList = formatable.getConditionalFormatList();
                    try
                    {
                        // Formats whose references all still match are left as they are and are
                        // not recorded for undo.
                        if(!duplicate(formatList, resources))
                        {
                            // The formatable and its previous formatting are always added as two
                            // consecutive entries, in this order. undoDrill2 reads them with a
                            // stride of 2, so both adds must stay together.
                            oldFormats.add(formatable);
                            // This is read before removeConditionalFormatList, so undo gets back
                            // the formatting as it was before the rewrite.
                            Vector oldFormatting = conditionalFormattingLogic.getConditionalFormatting(formatable);
                            oldFormats.add(oldFormatting);
                            // This may return an empty Vector. The formatable then ends up with no
                            // conditional formats after the next two calls.
                            Vector newFormatting = depth(formatList, resources);
                            conditionalFormattingLogic.removeConditionalFormatList(formatable);
                            conditionalFormattingLogic.setConditionalFormatting(formatable, newFormatting);
                        }
                    }
                    catch(ConditionException conditionException)
                    {
                        // The exception can come before or after the removal. Clearing here leaves
                        // the formatable with no conditional formats in both cases.
                        JRLog.error(2, conditionException);
                        conditionalFormattingLogic.removeConditionalFormatList(formatable);
                    }
                }
            }
        }

        return oldFormats;
    }

    @Override
    public Vector doDrill2(JetRptCTCrossTab crossTab, boolean isXheader, String blColumnName, String format, int headerDepth)
    {
        Vector children = crossTab.getChildren();
        for(int j = 0; j < children.size(); j++)
        {
            Object child = children.get(j);
            if(child instanceof JetRptCTHdDBField)
            {
                JetRptCTHdDBField hdField = (JetRptCTHdDBField)child;
                // Only the first header matching both the axis and the depth is changed. If none
                // matches, the headers stay as they are, but the formats are still rewritten.
                if(hdField.isXheader.get() == isXheader && hdField.depth.get() == headerDepth)
                {
                    hdField.format.set(format);
                    hdField.blColumnName.set(blColumnName);
                    break;
                }
            }
        }

        // The header is updated first so that the resources built in elementAt already reflect the
        // new column.
        return elementAt(crossTab);
    }

    @Override
    public void undoDrill2(JetRptCTCrossTab crossTab, boolean isXheader, String blColumnName, String format, int headerDepth, Vector oldFormats)
    {
        Vector children = crossTab.getChildren();
        for(int j = 0; j < children.size(); j++)
        {
            Object child = children.get(j);
            if(child instanceof JetRptCTHdDBField)
            {
                JetRptCTHdDBField hdField = (JetRptCTHdDBField)child;
                if(hdField.isXheader.get() == isXheader && hdField.depth.get() == headerDepth)
                {
                    // Here format and blColumnName are the values to restore, not the drilled
                    // ones.
                    hdField.format.set(format);
                    hdField.blColumnName.set(blColumnName);
                    break;
                }
            }
        }

        ConditionalFormattingLogic conditionalFormattingLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        // oldFormats must have the layout returned by doDrill2: formatable and formatting
        // alternating, with an even length.
        for(int k = 0; k < oldFormats.size(); k += 2)
        {
            ConditionalFormatable formatable = (ConditionalFormatable)oldFormats.get(k);
            Vector oldFormatting = (Vector)oldFormats.get(k + 1);
            try
            {
                // Formats are restored after the header so that they match the restored column.
                conditionalFormattingLogic.setConditionalFormatting(formatable, oldFormatting);
            }
            catch(ConditionException conditionException)
            {
                JRLog.error(2, "[undoDrill on Crosstab] " + conditionException.getMessage());
                // If the restore fails, the formatable is left with no conditional formats.
                conditionalFormattingLogic.removeConditionalFormatList(formatable);
            }
        }

    }
}
