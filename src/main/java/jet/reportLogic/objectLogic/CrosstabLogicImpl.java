/*
 * Builds report crosstabs and edits their row, column and summary structure. Most editing methods
 * follow one path: get the CrosstableInfo for the crosstab, change its row, column or summary
 * vectors, then call formatCrosstab. formatCrosstab discards the crosstab's field and
 * aggregation-info children, regenerates header, total, title, label and aggregation cells,
 * restores saved properties, and sizes everything through CrosstableGeometryState. The methods
 * whose names end in 2 instead change the existing children in place by shifting depth and index
 * numbers and adding or removing fields. They return Vectors of removed objects and saved
 * conditional formatting, which their undo counterparts read back in the same layout. After each
 * structural change, conditional format expressions are renamed by matching their bracketed names
 * against the paths that collectFieldPaths builds for each field.
 */
package jet.reportLogic.objectLogic;

import java.util.Vector;
import jet.controls.JetStringList;
import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import com.mirevo.util.JRLog;
import java.util.List;
import jet.controls.JetObject;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.ireport.IReport;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.conditionalFormatting.ConditionalFormatable;
import jet.report.conditionalFormatting.JetRptConditionalFormat;
import jet.reportLogic.objectInfo.AggFieldKey;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptReport;
import java.util.Collection;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jet.controls.JetProperty;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IReference;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDataContainer;
import jet.report.mode.common.RptRenderer;
import jet.reportset.DataSet;
import jet.util.StringToolKit;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.report.conditionalFormatting.JetRptConditionalFormatList;
import jet.report.onTheFlyFormula.Scope;
import jet.reportLogic.objectInfo.ConditionalFormatInfo;
import jet.rptservice.util.ReportTools;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.MeasureInfo;
import java.util.Collections;
import jet.controls.JetNumber;
import jet.report.JetRptTitleTextField;
import jet.reportLogic.objectInfo.DisplayFieldInfo;
import jet.reportLogic.objectInfo.TransferCTInfo;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;

/**
 * Logic that creates crosstabs and edits their row, column and aggregation fields.
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl implements
		CrosstabLogic {
	
	/**
	 * HAlignment and SEDU serve as bit flags tested against VAlignment in formatCrosstab and
	 * applyAggFormat. With the values as initialized, VAlignment equals SEDU (2), so VAlignment &
	 * HAlignment is 2 & 1 = 0 and VAlignment & SEDU is 2. Those tests therefore take the SEDU
	 * branch, which uses plain field names rather than business-layer column names.
	 */
	private static int HAlignment = 1;
	private static int SEDU = 2;
	private static int VAlignment = SEDU;

	
	/**
	 * Move the aggregation field to the index specified
	 * 
	 * @param ct The crosstab
	 * @param fromIndex The source index of the object to move
	 * @param toIndex The index you want to drop the object
	 * @return The modified crosstab
	 */
	@Override
	public JetRptCTCrossTab moveAggregation(JetRptCTCrossTab ct, int fromIndex, int toIndex){
		// Equal indexes return the crosstab unchanged, without regenerating any children.
		if (fromIndex == toIndex)
			return ct;
		// The summary vector taken from the info is reordered in place and then written back.
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector smrs = cti.getSummaryFldInfos(); 
		// The entry is taken out and put back at toIndex, shifting the ones between. With [A,B,C],
		// fromIndex 0 and toIndex 2 gives [B,C,A]. Both indexes must be within the list, or Vector
		// throws.
		smrs.add(toIndex, smrs.remove(fromIndex));
		// The reordered vector is stored before formatCrosstab rebuilds the children, so
		// aggregation infos, cells and labels get new index numbers that follow list order.
		cti.setsmrFldInfos(smrs);
		return formatCrosstab(ct, cti);
	}
	/**
	 * Move the column field to the index specified
	 * 
	 * @param ct The Crosstable
	 * @param fromIndex The source index of the object to move
	 * @param toIndex The index you want to drop the object
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab moveColumn(JetRptCTCrossTab ct, int fromIndex, int toIndex){
		// Unlike moveAggregation, this trades the entries at fromIndex and toIndex, and entries
		// between them keep their places. With [A,B,C], fromIndex 0 and toIndex 2 gives [C,B,A].
		// Both indexes must lie within the list, or Vector throws.
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector columns = cti.getColumnFldInfos(); 
		Object obj = columns.get(toIndex);
		columns.set(toIndex, columns.get(fromIndex));
		columns.set(fromIndex, obj);
		// The swapped vector is written back, and formatCrosstab rebuilds header fields whose
		// depths follow the new order.
		cti.setColumnFldInfos(columns);
		return formatCrosstab(ct, cti);
	}
	/**
	 * Move the row field to the index specified
	 * 
	 * @param ct The Crosstable
	 * @param fromIndex The source index of the object to move
	 * @param toIndex The index you want to drop the object
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab moveRow(JetRptCTCrossTab ct, int fromIndex, int toIndex){

		// Same swap as moveColumn, applied to the row list: [A,B,C] with 0 and 2 gives [C,B,A].
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector rows = cti.getRowFldInfos(); 
		Object obj = rows.get(toIndex);
		rows.set(toIndex, rows.get(fromIndex));
		rows.set(fromIndex, obj);
		cti.setRowFldInfos(rows);
		return formatCrosstab(ct, cti);
	}
	
	/**
	 * Change the x/y status of the header field specified
	 * @param ct The Crosstable
	 * @param src whether the source field will be changed from column to row
	 * @param fromIndex The index to change the x/y status
	 * @param toIndex The index of destination place
	 * @return The modified crosstable
	 */
    @Override
    public JetRptCTCrossTab pivotHeader(JetRptCTCrossTab ct, boolean src, int fromIndex, int toIndex) {
    	CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
    	Vector rows = cti.getRowFldInfos();
    	Vector columns = cti.getColumnFldInfos();
    	// When src is true the field is taken from the column list, and when it is false from the
    	// row list. fromIndex addresses the source list.
    	CTHdFldInfo hfi = null;
    	if (src)
    		hfi = (CTHdFldInfo)columns.get(fromIndex);
    	else
    		hfi = (CTHdFldInfo)rows.get(fromIndex);
    	// The axis flag is flipped before the info changes lists, so formatCrosstab creates its
    	// header field on the new axis with the matching isXheader value.
    	hfi.set_isXheader(!hfi.get_isXheader());
    	if (src){
    		// remove(Object) takes out the first element equal to hfi, and the info is then
    		// inserted at toIndex of the other list. toIndex may equal that list's size to append,
    		// but anything larger throws.
    		columns.remove(hfi);
    		rows.insertElementAt(hfi, toIndex);
    	}else{
    		rows.remove(hfi);
    		columns.insertElementAt(hfi, toIndex);
    	}
    	// Both vectors are written back because both changed, and a single formatCrosstab call
    	// then rebuilds both axes.
    	cti.setRowFldInfos(rows);
    	cti.setColumnFldInfos(columns);
    	return formatCrosstab(ct, cti);
    }
    
    /**
     * Reset the summary field
     * @param ct The Crosstable
     * @param sFldInfo The new summary fld info
     * @param idx The index to change the summary field
     * @return The modified crosstable
     */
    @Override
    public JetRptCTCrossTab resetAggregation(JetRptCTCrossTab ct, CTSumFldInfo sFldInfo, int idx){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
    	Vector aggregations = cti.getSummaryFldInfos(); 
		// The new info replaces the old one outright, including its label, function and any saved
		// properties. idx must be within the summary list.
		aggregations.set(idx, sFldInfo);
		cti.setsmrFldInfos(aggregations);
		return formatCrosstab(ct, cti);
    }
    
	/**
	 * Reset a column field
	 * @param ct  The Crosstable
	 * @param hFldInfo The new column field info
	 * @param idx The index to change the column field
	 * @return The modified crosstable
	 */
    @Override
    public JetRptCTCrossTab resetColumn(JetRptCTCrossTab ct, CTHdFldInfo hFldInfo, int idx){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
    	Vector columns = cti.getColumnFldInfos(); 
		// The existing info at idx is duplicated, and only the field name, business-layer column
		// name and Format are taken from hFldInfo. The duplicate's other settings, such as sort
		// order and title, stay as duplicate() produced them.
		CTHdFldInfo chi = (CTHdFldInfo)columns.get(idx);
		CTHdFldInfo chI = chi.duplicate();
		chI.set_fldname(hFldInfo.get_fldname());		
		chI.set_blColumnName(hFldInfo.get_blColumnName());
		// Format may arrive as a String or as a JetStringList. Either one is written into the
		// duplicate's JetStringList as a unit string. Any other type, null included, leaves the
		// duplicate's format as it was.
		Object format = hFldInfo.getProperty("Format");
		if (format instanceof String)
			((JetStringList)chI.getProperty("Format")).set((String)format);
		else if (format instanceof JetStringList)
			((JetStringList)chI.getProperty("Format")).set(((JetStringList)format).toUnitString());
		// The duplicate, not hFldInfo itself, goes into the list, so the caller's object is not
		// stored in the info.
		columns.set(idx, chI);
		cti.setColumnFldInfos(columns);
		return formatCrosstab(ct, cti);
    }
    

	/**
	 * Reset a row field
	 * @param ct  The Crosstable
	 * @param hFldInfo The new row field info
	 * @param idx The index to change the row field
	 * @return The modified crosstable
	 */
    @Override
    public JetRptCTCrossTab resetRow(JetRptCTCrossTab ct, CTHdFldInfo hFldInfo, int idx){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
    	Vector rows = cti.getRowFldInfos(); 
		CTHdFldInfo rhi = (CTHdFldInfo)rows.get(idx);
		// Same steps as resetColumn on the row list: duplicate the current info, then overwrite
		// the name, the business-layer column and the Format.
		CTHdFldInfo rhI = rhi.duplicate();
		rhI.set_fldname(hFldInfo.get_fldname());		
		rhI.set_blColumnName(hFldInfo.get_blColumnName());
		Object format = hFldInfo.getProperty("Format");
		if (format instanceof String)
			((JetStringList)rhI.getProperty("Format")).set((String)format);
		else if (format instanceof JetStringList)
			((JetStringList)rhI.getProperty("Format")).set(((JetStringList)format).toUnitString());
		rows.set(idx, rhI);
		cti.setRowFldInfos(rows);
		return formatCrosstab(ct, cti);
    }
    
	/**
	 * Reset the special summary field
	 * @param ct The Crosstable
	 * @param sFldInfo The new summary fld info
	 * @param idx The index to change the summary field
	 * @return The modified crosstable
	 */
    @Override
    public JetRptCTCrossTab resetSpecialAggregation(JetRptCTCrossTab ct, CTSpecialFldInfo sFldInfo, int idx){
    	// A CTSpecialFldInfo is passed as a CTSumFldInfo, so it takes the same replacement path
    	// and keeps its type, breakBy and refer settings in the new object.
    	return resetAggregation(ct, sFldInfo, idx);	
    }

	/**
	 * Exchange the row and column fields
	 * 
	 * @param ct The Crosstable
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab rotateCrosstab(JetRptCTCrossTab ct) {
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector rows = cti.getRowFldInfos();
		Vector columns = cti.getColumnFldInfos();
		// Every row and column info has its axis flag flipped before the lists swap places, so
		// each header keeps a flag that matches its new list.
		for (int i = 0; i < rows.size(); i++){
			CTHdFldInfo hi = (CTHdFldInfo)rows.get(i);
			hi.set_isXheader(!hi.get_isXheader());
		}
		for (int i = 0; i < columns.size(); i++){
			CTHdFldInfo hi = (CTHdFldInfo)columns.get(i);
			hi.set_isXheader(!hi.get_isXheader());
		}
		// Rows holds a copy of the old row vector. It becomes the column list, while the old
		// column vector becomes the row list.
		Vector Rows = (Vector)rows.clone();
		cti.setRowFldInfos(columns);
		cti.setColumnFldInfos(Rows);
		return formatCrosstab(ct, cti);
	}

	/**
	 * Set to display the crosstable horizontally or vertically
	 * @param ct The crosstable
	 * @param isVertical true to display the crosstable vertically
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab setVerticalLayout(JetRptCTCrossTab ct, boolean isVertical) {

		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		// The info stores horizontal as the inverse of isVertical. formatCrosstab writes it back
		// as verticalLayout and places summary labels along the matching axis.
		cti.setHorizontal(!isVertical);
		return formatCrosstab(ct, cti);
	}

	/**
	 * Insert a row field
	 * 
	 * @param ct The Crosstable
	 * @param rowFldInfo The row field info to add
	 * @param index The index to put the row object
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab insertRow(JetRptCTCrossTab ct, CTHdFldInfo rowFldInfo, int index){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector rows = cti.getRowFldInfos();
		// index may equal the current row count, which appends the row as the innermost level.
		rows.insertElementAt(rowFldInfo, index);
		cti.setRowFldInfos(rows);
		Vector smrs = cti.getSummaryFldInfos();
		// Y-axis specials (get_isX false) name row levels by number, so any breakBy or refer at or
		// beyond the insertion point moves up by one. The value -1 means no level and is left
		// alone. Inserting at 1 turns breakBy 2 and refer 1 into 3 and 2, while breakBy 0 stays 0.
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				// X-axis specials name column levels, which a row insert leaves unchanged.
				if (sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				if (breakBy != -1 && breakBy >= index){
					sSmr.set_breakBy(breakBy+1);
				}
				if (refer != -1 && refer >= index){
					sSmr.set_refer(refer+1);
				}
			}
		}
		return formatCrosstab(ct, cti);
	}

	/**
	 * Remove the row field from the Crosstable
	 * @param ct The crosstable
	 * @param index The index to remove the field
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab removeRow(JetRptCTCrossTab ct, int index){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector rows = cti.getRowFldInfos();
		rows.remove(index);
		cti.setRowFldInfos(rows);
		// Specials are not removed while the loop walks smrs. They are collected in toRemove and
		// dropped after the loop, so no index is skipped during the scan.
		Vector toRemove = new Vector();
		Vector smrs = cti.getSummaryFldInfos();
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				if (sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				// A breakBy equal to the removed level drops the whole special, and the continue
				// skips its refer check. A higher breakBy moves down by one. Removing level 1:
				// breakBy 1 is dropped, breakBy 3 becomes 2.
				if (breakBy != -1 && breakBy >= index){
					if (breakBy == index){
						toRemove.add(sSmr);
						continue;
					}
					sSmr.set_breakBy(breakBy-1);
				}
				// A refer equal to the removed level also drops the special, and a higher refer
				// moves down. With refer 2 and removed level 1, refer becomes 1.
				if (refer != -1 && refer >= index){
					if (refer == index)
						toRemove.add(sSmr);
					else
						sSmr.set_refer(refer-1);
				}
			}
		}
		// Each collected special is removed by equality. A special is queued at most once, because
		// the breakBy case continues before the refer check.
		for (int i = 0; i < toRemove.size(); i++)
			smrs.remove(toRemove.get(i));
		return formatCrosstab(ct, cti);
	}

	/**
	 * Insert a column field
	 * 
	 * @param ct The Crosstable
	 * @param columnFldInfo The column field info to add
	 * @param index The index to put the column field
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab insertColumn(JetRptCTCrossTab ct, CTHdFldInfo columnFldInfo, int index){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector columns = cti.getColumnFldInfos();
		columns.insertElementAt(columnFldInfo, index);
		cti.setColumnFldInfos(columns);
		Vector smrs = cti.getSummaryFldInfos();
		// Mirror of insertRow for column levels: only specials with get_isX true are renumbered,
		// and values at or above index move up by one.
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				if (!sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				if (breakBy != -1 && breakBy >= index){
					sSmr.set_breakBy(breakBy+1);
				}
				if (refer != -1 && refer >= index){
					sSmr.set_refer(refer+1);
				}
			}
		}
		return formatCrosstab(ct, cti);
	}
	
	/**
	 * Remove a column field
	 * @param ct The crosstable
	 * @param index The index to remove the column field
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab removeColumn(JetRptCTCrossTab ct, int index){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector columns = cti.getColumnFldInfos();
		columns.remove(index);
		cti.setColumnFldInfos(columns);
		Vector toRemove = new Vector();
		Vector smrs = cti.getSummaryFldInfos();
		// Mirror of removeRow for column levels. X-axis specials that break by or refer to the
		// removed column are dropped, and higher numbers move down by one.
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				if (!sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				if (breakBy != -1 && breakBy >= index){
					if (breakBy == index){
						toRemove.add(sSmr);
						continue;
					}
					sSmr.set_breakBy(breakBy-1);
				}
				if (refer != -1 && refer >= index){
					if (refer == index)
						toRemove.add(sSmr);
					else
						sSmr.set_refer(refer-1);
				}
			}
		}
		for (int i = 0; i < toRemove.size(); i++)
			smrs.remove(toRemove.get(i));
		return formatCrosstab(ct, cti);
	}


	/**
	 * Insert a summary field
	 * @param ct The crosstable
	 * @param aggregation The insert aggregation
	 * @param index The index to add the summary field
	 * @return The modified crosstable
	 */
	@Override
	public JetRptCTCrossTab insertAggregation(JetRptCTCrossTab ct, CTSumFldInfo aggregation, int index){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector smrs = cti.getSummaryFldInfos();
		//replace the empty summary field
		if (smrs.size() == 1){
			CTSumFldInfo cfi = (CTSumFldInfo)smrs.get(0);
			String funcname = cfi.get_aggFunc();
			// A sole summary whose function is null or empty counts as a placeholder. The new
			// aggregation replaces it whatever index is, so the first real summary never sits next
			// to a blank one.
			if (funcname == null || funcname.length() == 0){
				smrs.clear();
				smrs.add(aggregation);
				return formatCrosstab(ct, cti);
			}
		}
		// In every other case the aggregation is inserted at index and later summaries shift up.
		// index may equal the size, which appends.
		smrs.insertElementAt(aggregation, index);
		cti.setsmrFldInfos(smrs);
		return formatCrosstab(ct, cti);
	}
	
	/**
	 * Remove a summary field
	 * @param ct The crosstable
	 * @param index The index to remove the summary field
	 * @return The crosstable
	 */
	@Override
	public JetRptCTCrossTab removeAggregation(JetRptCTCrossTab ct, int index){
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector smrs = cti.getSummaryFldInfos();
		int rFlag = index;
		// When only one summary exists, index 1 is mapped to 0, so a caller that counts the single
		// summary from position 1 still removes it. Any other out-of-range index makes
		// Vector.remove throw.
		if (smrs.size() == 1){
			if (index == 1)
				rFlag = 0;
		}
		smrs.remove(rFlag);
		cti.setsmrFldInfos(smrs);
		return formatCrosstab(ct, cti);
	}
	
	/**
	 * A create crosstable method
	 * @param cti CrosstableInfo
	 * @return Crosstable
	 */
	@Override
	public JetRptCTCrossTab createCrossTable(CrosstableInfo cti) {
		JetRptCTCrossTab ct  = new JetRptCTCrossTab();
		// setEditable is called before any property is assigned, as it is for every field this
		// class creates.
		ct.setEditable();
		ct.styleInherit.set(cti.isStyleInherit());
		ct.styleFile.set(cti.getStyle());
		// A filter expression is attached only when the info carries one, and a crosstab without a
		// filter gets none.
		if (cti.getFilter() != null)
			setIExpression(ct, cti.getFilter());
		// formatCrosstab builds every child and already applies geometry once. applyGeometry then
		// runs again from a fresh CrosstableGeometryState of the finished crosstab.
		formatCrosstab(ct, cti);
		applyGeometry(ct, new CrosstableGeometryState(ct));
		return ct;
	}

    /**
     * Rebuilds all header, title, label, info and aggregation children of crosstab from
     * crosstableInfo. It first copies crosstab-level settings, then builds column levels, row
     * levels and per-summary cells in that order. It then swaps out the old children, applies
     * styles, equalizes cell sizes and reapplies total suppression, conditional formats and
     * geometry. It returns the same crosstab object.
     */
    @Override
    public JetRptCTCrossTab formatCrosstab(JetRptCTCrossTab crosstab, CrosstableInfo crosstableInfo) {
        // The title and label flags are computed once and drive title creation, label creation and
        // fitHeaderTitles at the end.
        boolean hasSummaryLabels = hasSummaryLabel(crosstableInfo);
        boolean hasRowTitles = hasRowTitle(crosstableInfo);
        boolean hasColumnTitles = hasColumnTitle(crosstableInfo);
        // Titles are built when hasRowTitles or hasColumnTitles is set, and labels are also built
        // when hasSummaryLabels is set.
        boolean isShowTitle = hasRowTitles | hasColumnTitles;
        boolean isShowLabel = isShowTitle | hasSummaryLabels;
        // These three vectors set the structure: column levels, row levels and summaries. Their
        // sizes also bound the cell grid.
        Vector rowFieldInfos = crosstableInfo.getRowFldInfos();
        Vector columnFieldInfos = crosstableInfo.getColumnFldInfos();
        Vector summaryFldInfos = crosstableInfo.getSummaryFldInfos();
        // Crosstab-level settings are copied first, because equalizeAggFieldSizes and
        // applyGeometry later read verticalLayout, repeatAgg and boundaryValue back from the
        // crosstab itself.
        crosstab.dataSet.setObject(crosstableInfo.getDataSet());
        crosstab.dataInherit.set(crosstableInfo.isInheritDataSet());
        crosstab.boundaryValue.set(crosstableInfo.getBoundary());
        crosstab.isTableStyle.set(crosstableInfo.isTableStyle());
        crosstab.hGap.setUnitValue(crosstableInfo.getHGap());
        crosstab.vGap.setUnitValue(crosstableInfo.getVGap());
        crosstab.columnTotalOnLeft.set(crosstableInfo.isColumnTotalOnLeft());
        crosstab.isOutSideAggTitle.set(crosstableInfo.isOutSetTitle());
        // repeatRowHeader takes its value from isRepeatColumnHeader on the info.
        crosstab.repeatRowHeader.set(crosstableInfo.isRepeatColumnHeader());
        crosstab.rowTotalOnTop.set(crosstableInfo.isRowTotalOnTop());
        crosstab.repeatAgg.set(crosstableInfo.isRepeatAgg());
        // Each of these properties, already set above, is also passed to the view logic's
        // setProperty with a null third argument.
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
        // JetObjectList collects every new child in creation order. JetObjectStyleList holds the
        // subset that gets the inherited or crosstab style instead of saved properties.
        Vector<JetObject> JetObjectStyleList = new Vector<JetObject>();
        Vector<JetObject> JetObjectList = new Vector<JetObject>();
        // Each column level yields one header DB field and one total text field, plus a title
        // field when titles are shown. All start at the default size of 1037 high by 4800 wide
        // before restored properties and geometry change it.
        if (columnFieldInfos.size() > 0) {
            for (int colIndex = 0; colIndex < columnFieldInfos.size(); ++colIndex) {
                CTHdFldInfo info = (CTHdFldInfo)columnFieldInfos.get(colIndex);
                // The header DB field records colIndex as its depth, so depth 0 is the outermost
                // column field.
                JetRptCTHdDBField tTHdDBField = this.createHeaderField(colIndex, info);
                tTHdDBField.height.setUnitValue(1037);
                tTHdDBField.width.setUnitValue(4800);
                // The total text field for this level is created on the X axis, with scope Column.
                JetRptCTHdTextField hdLabelField = this.createHeaderTextField(colIndex, true);
                hdLabelField.height.setUnitValue(1037);
                hdLabelField.width.setUnitValue(4800);
                JetRptCTHdDBTitleField hdDBTitleField = null;
                if (isShowTitle) {
                    hdDBTitleField = this.createHeaderTitleField(colIndex, true, info.get_title());
                    hdDBTitleField.height.setUnitValue(1037);
                    hdDBTitleField.width.setUnitValue(4800);
                    JetObjectList.add(hdDBTitleField);
                }
                JetObjectList.add(tTHdDBField);
                JetObjectList.add(hdLabelField);
                // Only headers that are new and not replaced take the info properties and the
                // crosstab style. Existing ones get their saved properties back through
                // applyHeaderFieldProperties, and their title is styled only when it returns false
                // for it.
                if (info.isNew() && !info.isReplaced()) {
                    this.applyStyle(tTHdDBField, info.getProperties());
                    if (hdDBTitleField != null) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    JetObjectStyleList.add(tTHdDBField);
                    JetObjectStyleList.add(hdLabelField);
                } else {
                    if (hdDBTitleField != null && !this.applyHeaderFieldProperties(info, hdDBTitleField)) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    this.applyHeaderFieldProperties(info, tTHdDBField);
                    this.applyHeaderFieldProperties(info, hdLabelField);
                    this.saveHeaderConditionalFormats(info, tTHdDBField);
                    // Restored properties can leave a size of 0. An X header with zero height, or
                    // a Y header with zero width, gets the default value back.
                    if (tTHdDBField.isXheader.get() && tTHdDBField.height.get() == 0) {
                        tTHdDBField.height.setUnitValue(1037);
                    } else if (!tTHdDBField.isXheader.get() && tTHdDBField.width.get() == 0) {
                        tTHdDBField.width.setUnitValue(4800);
                    }
                }
                // This runs for every level, new or restored, so the info's total suppression
                // value always reaches the total text field.
                this.copyTotalSuppressToLabel(hdLabelField, info);
            }
        } else {
            // Without column fields, a single label at index 0 stands for the column total. It is
            // styled only when applyTextFieldProperties returns false for the single-total properties.
            JetRptCTHdTextField hdLabelField = this.createHeaderTextField(0, true);
            hdLabelField.height.setUnitValue(1037);
            hdLabelField.width.setUnitValue(4800);
            JetObjectList.add(hdLabelField);
            if (!this.applyTextFieldProperties(crosstableInfo.getColumnSingleTotalProperties(), hdLabelField)) {
                JetObjectStyleList.add(hdLabelField);
            }
        }
        // Row levels follow the same steps as column levels, except that createHeaderTextField and
        // createHeaderTitleField are told xHeader false.
        if (rowFieldInfos.size() > 0) {
            for (int rowIndex = 0; rowIndex < rowFieldInfos.size(); ++rowIndex) {
                CTHdFldInfo info = (CTHdFldInfo)rowFieldInfos.get(rowIndex);
                JetRptCTHdDBField tTHdDBField = this.createHeaderField(rowIndex, info);
                tTHdDBField.height.setUnitValue(1037);
                tTHdDBField.width.setUnitValue(4800);
                JetRptCTHdTextField hdLabelField = this.createHeaderTextField(rowIndex, false);
                hdLabelField.height.setUnitValue(1037);
                hdLabelField.width.setUnitValue(4800);
                JetRptCTHdDBTitleField hdDBTitleField = null;
                if (isShowTitle) {
                    hdDBTitleField = this.createHeaderTitleField(rowIndex, false, info.get_title());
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
                    if (hdDBTitleField != null && !this.applyHeaderFieldProperties(info, hdDBTitleField)) {
                        JetObjectStyleList.add(hdDBTitleField);
                    }
                    this.applyHeaderFieldProperties(info, tTHdDBField);
                    this.applyHeaderFieldProperties(info, hdLabelField);
                    this.saveHeaderConditionalFormats(info, tTHdDBField);
                    if (tTHdDBField.isXheader.get() && tTHdDBField.height.get() == 0) {
                        tTHdDBField.height.setUnitValue(1037);
                    } else if (!tTHdDBField.isXheader.get() && tTHdDBField.width.get() == 0) {
                        tTHdDBField.width.setUnitValue(4800);
                    }
                }
                this.copyTotalSuppressToLabel(hdLabelField, info);
            }
        } else {
            // Without row fields, one Y-axis total text field at depth 0 stands for the row total,
            // and it takes the row single-total properties when the info has any.
            JetRptCTHdTextField hdLabelField = this.createHeaderTextField(0, false);
            hdLabelField.height.setUnitValue(1037);
            hdLabelField.width.setUnitValue(4800);
            JetObjectList.add(hdLabelField);
            if (!this.applyTextFieldProperties(crosstableInfo.getRowSingleTotalProperties(), hdLabelField)) {
                JetObjectStyleList.add(hdLabelField);
            }
        }
        // The info's data set is passed to applyAggFormat, which uses it to look up default
        // formats and alignments.
        JetRptDataSet dataSet = crosstableInfo.getDataSet();
        if (summaryFldInfos.size() > 0) {
            for (int aggIndex = 0; aggIndex < summaryFldInfos.size(); ++aggIndex) {
                CTSumFldInfo cTSumFldInfo = (CTSumFldInfo)summaryFldInfos.get(aggIndex);
                // Each summary gets one JetRptCTAggInfo at position aggIndex, which holds its
                // function, field and label.
                JetObjectList.add(this.createAggInfo(aggIndex, cTSumFldInfo));
                // Labels are built only when a title or a summary label exists, so a crosstab with
                // neither has no label fields.
                if (isShowLabel) {
                    if (crosstableInfo.isHorizontal()) {
                        // In horizontal layout a label is made for each column depth from 0 to the
                        // column count, so 2 column fields give 3 labels per summary. Depth 0
                        // reads saved label properties under the key GRAND_TOTAL, and depth n
                        // reads them under column info n-1.
                        for (int aggRIdx = 0; aggRIdx < columnFieldInfos.size() + 1; ++aggRIdx) {
                            JetRptCTHdLabelField drillLabelField = this.createHeaderLabelField(aggRIdx, true, aggIndex, cTSumFldInfo.get_label());
                            drillLabelField.height.setUnitValue(1037);
                            drillLabelField.width.setUnitValue(4800);
                            JetObjectList.add(drillLabelField);
                            if (cTSumFldInfo.isNew()) {
                                JetObjectStyleList.add(drillLabelField);
                            } else {
                                boolean breakby = false;
                                breakby = aggRIdx > 0 ? this.applySummaryLabelProperties(cTSumFldInfo, drillLabelField, (CTHdFldInfo)columnFieldInfos.get(aggRIdx - 1)) : this.applySummaryLabelProperties(cTSumFldInfo, drillLabelField, "GRAND_TOTAL");
                                if (!breakby) {
                                    JetObjectStyleList.add(drillLabelField);
                                }
                            }
                        }
                    } else {
                        // Vertical layout makes labels along row depths, with the same GRAND_TOTAL
                        // and header-info keys.
                        for (int aggRIdx = 0; aggRIdx < rowFieldInfos.size() + 1; ++aggRIdx) {
                            if (cTSumFldInfo instanceof CTSpecialFldInfo) {
                                CTSpecialFldInfo specialInfo = (CTSpecialFldInfo)cTSumFldInfo;
                                specialInfo.get_type();
                                // A type 2 special gets no label at row depths beyond its breakBy,
                                // nor below its refer when refer is not -1. With breakBy 2 and
                                // refer 1, labels are made only at depths 1 and 2.
                                if (specialInfo.get_type() == 2 && (specialInfo.get_refer() == -1 ? aggRIdx > specialInfo.get_breakBy() : aggRIdx > specialInfo.get_breakBy() || aggRIdx < specialInfo.get_refer())) {
                                    continue;
                                }
                            }
                            JetRptCTHdLabelField drillLabelField = this.createHeaderLabelField(aggRIdx, false, aggIndex, cTSumFldInfo.get_label());
                            drillLabelField.height.setUnitValue(1037);
                            drillLabelField.width.setUnitValue(4800);
                            JetObjectList.add(drillLabelField);
                            if (cTSumFldInfo.isNew()) {
                                JetObjectStyleList.add(drillLabelField);
                            } else {
                                boolean breakby = false;
                                breakby = aggRIdx > 0 ? this.applySummaryLabelProperties(cTSumFldInfo, drillLabelField, (CTHdFldInfo)rowFieldInfos.get(aggRIdx - 1)) : this.applySummaryLabelProperties(cTSumFldInfo, drillLabelField, "GRAND_TOTAL");
                                if (!breakby) {
                                    JetObjectStyleList.add(drillLabelField);
                                }
                            }
                        }
                    }
                }
                // aggRIdx runs over column depths and becomes the cell's xdepth, and aggCIdx runs
                // over row depths and becomes its ydepth. That gives (columns+1)*(rows+1) cells
                // per summary, so 2 column fields and 1 row field give 3*2 = 6 cells.
                for (int aggRIdx = 0; aggRIdx < columnFieldInfos.size() + 1; ++aggRIdx) {
                    for (int aggCIdx = 0; aggCIdx < rowFieldInfos.size() + 1; ++aggCIdx) {
                        // The key lists the header names above the cell on each axis, where depth
                        // n takes the first n field names. Saved properties and conditional
                        // formats are stored per cell under this key.
                        Vector<String> columnRefers = new Vector<String>();
                        Vector<String> rowRefers = new Vector<String>();
                        if (aggRIdx != 0 && columnFieldInfos.size() > 0) {
                            for (int offset = 0; offset <= aggRIdx - 1; ++offset) {
                                String element = null;
                                // With the flags as initialized this test is false, so the SEDU
                                // branch below supplies get_fldname for each outer level.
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
                            // Type 0 covers every cell when refer is -1. Otherwise it covers cells
                            // whose depth on the special's own axis, xdepth when isX and ydepth
                            // when not, is at least refer. With isX and refer 1, cells at xdepth 0
                            // get no special field.
                            if (specialInfo.get_type() == 0) {
                                if (specialInfo.get_refer() == -1 ? true : (specialInfo.get_isX() ? aggRIdx >= specialInfo.get_refer() : aggCIdx >= specialInfo.get_refer())) {
                                    isAdd = true;
                                }
                            } else if (specialInfo.get_type() == 1) {
                                // Type 1 keeps cells with xdepth no greater than breakBy and, when
                                // refer is set, no less than refer. Type 2 applies the same range
                                // to ydepth. With type 1, breakBy 2 and refer 1, only xdepths 1
                                // and 2 get cells.
                                if (specialInfo.get_refer() == -1 ? aggRIdx <= specialInfo.get_breakBy() : aggRIdx <= specialInfo.get_breakBy() && aggRIdx >= specialInfo.get_refer()) {
                                    isAdd = true;
                                }
                            } else if (specialInfo.get_type() == 2 && (specialInfo.get_refer() == -1 ? aggCIdx <= specialInfo.get_breakBy() : aggCIdx <= specialInfo.get_breakBy() && aggCIdx >= specialInfo.get_refer())) {
                                isAdd = true;
                            }
                            if (isAdd) {
                                JetRptCTAggSpecialField specialField = this.createSpecialField(aggRIdx, aggCIdx, aggIndex, (CTSpecialFldInfo)cTSumFldInfo, dataSet);
                                specialField.height.setUnitValue(1037);
                                specialField.width.setUnitValue(4800);
                                // applyAggFormat fills in format and alignments, asking the data
                                // set logic for defaults when the summary's properties lack them.
                                this.applyAggFormat(specialField, dataSet, cTSumFldInfo, crosstab);
                                JetObjectList.add(specialField);
                                if (cTSumFldInfo.isNew()) {
                                    JetObjectStyleList.add(specialField);
                                } else {
                                    if (!this.applyAggFieldProperties(cTSumFldInfo, specialField, key)) {
                                        JetObjectStyleList.add(specialField);
                                    }
                                    this.saveSummaryConditionalFormats(cTSumFldInfo, specialField, key);
                                }
                            }
                            // The continue keeps a special summary from also getting an ordinary
                            // aggregation field at the same position.
                            continue;
                        }
                        JetRptCTAggField jetRptCTAggField = this.createAggField(aggRIdx, aggCIdx, aggIndex, cTSumFldInfo, dataSet);
                        jetRptCTAggField.height.setUnitValue(1037);
                        jetRptCTAggField.width.setUnitValue(4800);
                        this.applyAggFormat(jetRptCTAggField, dataSet, cTSumFldInfo, crosstab);
                        JetObjectList.add(jetRptCTAggField);
                        // New or replaced summaries always take the crosstab style. For existing
                        // ones saved properties take priority, and the field falls back to the
                        // style only when nothing is saved under this key.
                        if (cTSumFldInfo.isNew() || cTSumFldInfo.isReplaced()) {
                            JetObjectStyleList.add(jetRptCTAggField);
                            continue;
                        }
                        if (!this.applyAggFieldProperties(cTSumFldInfo, jetRptCTAggField, key)) {
                            JetObjectStyleList.add(jetRptCTAggField);
                        }
                        this.saveSummaryConditionalFormats(cTSumFldInfo, jetRptCTAggField, key);
                    }
                }
            }
        } else {
            // With no summaries, a blank info at index 0 and blank labels and cells are still
            // built, so the grid keeps one cell per depth pair. All of them take the style.
            JetObjectList.add(this.createAggInfo(0, (CTSumFldInfo)null));
            if (isShowLabel) {
                if (crosstableInfo.isHorizontal()) {
                    for (int fldIndex = 0; fldIndex < columnFieldInfos.size() + 1; ++fldIndex) {
                        JetRptCTHdLabelField drillLabelField = this.createHeaderLabelField(fldIndex, true, 0, "");
                        drillLabelField.height.setUnitValue(1037);
                        drillLabelField.width.setUnitValue(4800);
                        JetObjectList.add(drillLabelField);
                        JetObjectStyleList.add(drillLabelField);
                    }
                } else {
                    for (int fldIndex = 0; fldIndex < rowFieldInfos.size() + 1; ++fldIndex) {
                        JetRptCTHdLabelField drillLabelField = this.createHeaderLabelField(fldIndex, false, 0, "");
                        drillLabelField.height.setUnitValue(1037);
                        drillLabelField.width.setUnitValue(4800);
                        JetObjectList.add(drillLabelField);
                        JetObjectStyleList.add(drillLabelField);
                    }
                }
            }
            for (int aggRIdx = 0; aggRIdx < columnFieldInfos.size() + 1; ++aggRIdx) {
                for (int aggCIdx = 0; aggCIdx < rowFieldInfos.size() + 1; ++aggCIdx) {
                    JetRptCTAggField jetRptCTAggField = this.createAggField(aggRIdx, aggCIdx, 0, (CTSumFldInfo)null, dataSet);
                    jetRptCTAggField.height.setUnitValue(1037);
                    jetRptCTAggField.width.setUnitValue(4800);
                    JetObjectList.add(jetRptCTAggField);
                    JetObjectStyleList.add(jetRptCTAggField);
                }
            }
        }
        // A snapshot is iterated because removing children changes the live vector. Only
        // JetRptField and JetRptCTAggInfo children are removed, and every other kind of child
        // stays.
        Vector tmpList = (Vector)crosstab.getChildren().clone();
        for (int i = 0; i < tmpList.size(); ++i) {
            JetRptObject jetObject = (JetRptObject)tmpList.get(i);
            if (!this.isFieldOrAggInfo(jetObject)) continue;
            this.basicComponentLogic.remove(jetObject);
        }
        // New children are added in the order they were built: column levels, row levels, then
        // infos, labels and cells for each summary.
        for (int i = 0; i < JetObjectList.size(); ++i) {
            JetRptObject object = (JetRptObject)JetObjectList.get(i);
            this.basicComponentLogic.add(crosstab, object);
        }
        // Styles are applied only after the new fields have joined the crosstab.
        this.applyInheritedStyles(crosstab, JetObjectStyleList, crosstab.styleList.get());
        // The column, row and summary counts are the bounds of the grid that buildAggFieldGrid
        // fills.
        this.equalizeAggFieldSizes(crosstab, columnFieldInfos.size(), rowFieldInfos.size(), summaryFldInfos.size());
        // When the crosstab belongs to a JetRptReport, its view component is removed through the
        // view logic.
        IReport report = this.basicComponentLogic.getIReportOf(crosstab);
        if (report instanceof JetRptReport) {
            ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport)report, crosstab, true);
        }
        // Grand-total suppression is applied again for each axis from the info, because the
        // depth-0 total text fields were just recreated.
        this.setSuppressGroundTotal(crosstab, true, crosstableInfo.isSuppressXHeaderGroundTotal());
        this.setSuppressGroundTotal(crosstab, false, crosstableInfo.isSuppressYHeaderGroundTotal());
        // Conditional format expressions are renamed to the names available at each field's new
        // position.
        this.updateConditionalFormats(crosstab);
        // Titles and labels are shown or collapsed according to the layout and the title flags.
        this.fitHeaderTitles(crosstab, crosstableInfo.isHorizontal(), hasRowTitles, hasColumnTitles, hasSummaryLabels);
        // Final sizes come from a geometry state built over the rebuilt children.
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().applyGeometry(crosstab, state);
        return crosstab;
    }

    /**
     * Copies the header info's total-suppression value to the total text field. A Boolean becomes
     * a fixed value and any binding is cleared. A String becomes the binding. Any other object is
     * bound through its toString form.
     */
    private void copyTotalSuppressToLabel(JetRptCTHdTextField label, CTHdFldInfo info) {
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

    /**
     * Returns true for any JetRptField or JetRptCTAggInfo. formatCrosstab uses this test to choose
     * which children to discard before rebuilding.
     */
    private boolean isFieldOrAggInfo(JetRptObject jetRptObject) {
        if (jetRptObject instanceof JetRptField || jetRptObject instanceof JetRptCTAggInfo) {
            return true;
        }
        return false;
    }

    /**
     * Shows or collapses header titles and labels to fit the layout. In a horizontal layout where
     * neither hasSummaryLabels nor hasRowTitles is set, Y header titles and all labels get height
     * 0. Otherwise, those whose height is 0 get the default 1037 back. A vertical layout does the
     * same with widths, X header titles and hasColumnTitles, using the default 4800.
     */
    private void fitHeaderTitles(JetRptCTCrossTab crosstab, boolean isHorizantal, boolean hasRowTitles, boolean hasColumnTitles, boolean hasSummaryLabels) {
        JetRptCTHdTextField txtField;
        JetRptObject jetObj;
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            jetObj = (JetRptObject)children.get(i);
            if (!(jetObj instanceof JetRptCTHdTextField)) continue;
            txtField = (JetRptCTHdTextField)jetObj;
            if (isHorizantal) {
                if (!hasSummaryLabels && !hasRowTitles) {
                    if (txtField instanceof JetRptCTHdDBTitleField && !txtField.isXheader.get()) {
                        txtField.height.setUnitValue(0);
                        continue;
                    }
                    if (!(txtField instanceof JetRptCTHdLabelField)) continue;
                    txtField.height.setUnitValue(0);
                    continue;
                }
                // Only fields whose height is 0 are restored, so a title or label that already has
                // a height keeps it.
                if (txtField.height.getUnit() != 0) continue;
                if (txtField instanceof JetRptCTHdDBTitleField && !txtField.isXheader.get()) {
                    txtField.height.setUnitValue(1037);
                    continue;
                }
                if (!(txtField instanceof JetRptCTHdLabelField)) continue;
                txtField.height.setUnitValue(1037);
                continue;
            }
            if (!hasSummaryLabels && !hasColumnTitles) {
                if (txtField instanceof JetRptCTHdDBTitleField && txtField.isXheader.get()) {
                    txtField.width.setUnitValue(0);
                    continue;
                }
                if (!(txtField instanceof JetRptCTHdLabelField)) continue;
                txtField.width.setUnitValue(0);
                continue;
            }
            // Same rule for widths: only zero-width fields get the default 4800.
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
     * Renames names in each conditionally formatted child's expressions that no longer fit its
     * position. When anything is renamed, the report's conditional formatting is recompiled.
     */
    private void updateConditionalFormats(JetRptCTCrossTab cTCrosstab) {
        ConditionalFormattingLogic ffLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        DataContainerLogic logic = ObjectLogicFactory.getDataContainerLogic();
        boolean isMaster = false;
        // When getDataContainerType returns 2, the resource list is built from business-layer
        // names instead of field names.
        if (logic.getDataContainerType(cTCrosstab) == 2) {
            isMaster = true;
        }
        Vector children = cTCrosstab.getChildren();
        for (int i = 0; i < children.size(); ++i) {
            JetObject jetChild = (JetObject)children.get(i);
            if (!(jetChild instanceof ConditionalFormatable) || !((ConditionalFormatable)jetChild).hasConditionalFormat()) continue;
            ConditionalFormatable child = (ConditionalFormatable)jetChild;
            // For conditional formats the list alternates names and bracketed paths, starting with
            // a name.
            List tempList = this.getAvailableRscListForConditionFM((JetRptField)child, isMaster);
            // Removing at indexes 0 to size/2-1 while the list shrinks keeps the odd positions.
            // For [n0,p0,n1,p1,n2,p2], remove(0), remove(1) and remove(2) leave [p0,p1,p2], so
            // only the paths remain to match against.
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
                    IExpression tempExpress = this.renameMissingReferences(expression, tempList);
                    // A null result means no name was renamed, so this format item is left as it
                    // is.
                    if (tempExpress == null) continue;
                    ffItem.setIExpression(tempExpress);
                    JRLog.trace(6, "[ConditionalFormatting]Corsstab after action: (" + expression.toExpString() + ") be converted to (" + tempExpress.toExpString() + ")");
                    // After an expression is replaced, the report's conditional formatting manager
                    // is told to recompile.
                    this.basicComponentLogic.getIReportOf((JetObject)child).getConditionalFormattingManager().forceRecompile(true);
                } catch (ConditionException ex) {
                    // A ConditionException drops the child's whole conditional format list and
                    // logs the error at level 2.
                    ffLogic.removeConditionalFormatList(child);
                    JRLog.error(2, ex);
                }
            }
        }
    }

	
	/**
	 * Returns a renamed clone of exp. Every reference or formula name missing from columnName is
	 * replaced by the candidate addResourceAttrsBack finds. The method returns null when nothing
	 * was renamed or when any exception occurs.
	 */
	private IExpression renameMissingReferences(IExpression exp, List columnName) {
		try {
			// Working on a clone leaves the caller's expression unchanged when null is returned.
			exp = ExpressionToolKit.cloneExpression(exp);
			boolean rename = false;
			Vector availableChildren = ExpressionToolKit.getFormulaChildren(exp);
			Vector refChildren = ExpressionToolKit.getRefChildren(exp);
			Vector allChildren = new Vector();
			
			if (refChildren != null)
				allChildren.addAll(refChildren);
			if (availableChildren != null)
				allChildren.addAll(availableChildren);

			for (int i = 0; i < allChildren.size(); ++i) {
				Object object = allChildren.get(i);
				if (object instanceof IReference) {
					IReference referenceName = (IReference)allChildren.get(i);
					String strRefName = referenceName.getName().trim();
					boolean found = false;
					// Names are compared trimmed and ignoring case, so [Region][][] and
					// [region][][] count as the same.
					for (int j = 0; j < columnName.size() && !found; ++j)
						found = ((String)columnName.get(j)).trim().equalsIgnoreCase(strRefName);
					if (!found) {
						// rename the reference to the closest available name, if any
						String newName = addResourceAttrsBack(strRefName, columnName);
						// A name with no candidate is kept as it is, and the remaining children
						// are still processed.
						if (newName != null) {
							rename = true;
							ExpressionToolKit.rename(referenceName, newName);
						}
					}
				} else if (object instanceof IFormula) {
					IFormula referenceName = (IFormula) allChildren.get(i);
					String strRefName = referenceName.getName().trim();
					boolean found = false;
					for (int j = 0; j < columnName.size() && !found; ++j)
						found = ((String)columnName.get(j)).trim().equalsIgnoreCase(strRefName);
					if (!found) {
						// rename the formula to the closest available name, if any
						String newName = addResourceAttrsBack(strRefName, columnName);
						if (newName != null) {
							rename = true;
							ExpressionToolKit.rename(referenceName, newName);
						}
					}

				}
			}
			// null tells the caller that nothing changed, so it skips setIExpression and the
			// recompile.
			if (!rename) {
				return null;
			}
			return exp;
		} catch (Exception ex) {
			JRLog.error(2, ex);
		}
		return null;
	}

	/**
	 * Returns the trimmed contents of the first three bracketed groups as {category, dimension,
	 * target}. Missing groups give empty strings, and later groups are ignored.
	 * [Region.City][Year][0] gives {Region.City, Year, 0}, and a name without brackets gives three
	 * empty strings.
	 */
	public static String[] splitCrosstabCFQualifyName(String qualifyName) {
		String Category = "";
		String Dimension = "";
		String Targetname = "";
		int index = 0;
		// The reluctant .*? ends each match at the first closing bracket, so [a][b] yields two
		// groups rather than one spanning both.
		for (Matcher m = (Pattern.compile("\\[(.*?)\\]")).matcher(qualifyName); m.find() ; ) {
			if (index == 0)
				Category = m.group(1);
			else if (index == 1)
				Dimension = m.group(1);
			else if (index == 2)
				Targetname = m.group(1);
			index++;
		}
		
		Category = Category.trim();
		Dimension = Dimension.trim();
		Targetname = Targetname.trim();
		
		return new String[] {Category, Dimension, Targetname};			
	}

	
	/**
	 * Picks a candidate from qualifyNameVector to replace a name that is no longer available,
	 * comparing split parts rather than whole strings. Returns null when nothing fits.
	 */
	private String addResourceAttrsBack(String qualifyName, List qualifyNameVector) {
		String[] os = splitCrosstabCFQualifyName(qualifyName);
		String ori_category = os[0];
		String ori_dimension = os[1];
		String ori_targetname = os[2];
		
		// A name with a third part, such as the [0] of an aggregation path, maps to the first
		// candidate that also has a third part, whatever that part's value.
		if (ori_targetname.length() > 0) {
			for (int i = 0; i < qualifyNameVector.size(); i++) {
				String qualifyName_temp = (String)qualifyNameVector.get(i);
				String[] os_temp = splitCrosstabCFQualifyName(qualifyName_temp);
				String targetname_temp = os_temp[2];
				if (targetname_temp.length() > 0)
					return qualifyName_temp;
			}
		}
		else {
			// Without a third part, the category is used, or the dimension when the category is
			// empty. [][Year][] gives Year.
			if (ori_category.length() == 0)
				ori_category = ori_dimension;
			
			//tags[ length -1] means the current targetElement
			String[] tags = StringToolKit.splitString(ori_category, ".");
			// Only the last piece that splitString returns on "." is compared. [Region.City][][]
			// therefore matches a candidate [Country.City][][] as well as [City][][].
			String ori_tag = tags[tags.length - 1];
			
			for (int i = 0; i < qualifyNameVector.size(); i++) {
				String qualifyName_temp = (String) qualifyNameVector.get(i);
				String[] os_temp = splitCrosstabCFQualifyName(qualifyName_temp);
				String category_temp = os_temp[0];
				String targetname_temp = os_temp[2];
				// Candidates with a third part are aggregation paths and are skipped when a header
				// name is being matched.
				if (targetname_temp.length() > 0)
					continue;
				
				if (category_temp.length() == 0)
					category_temp = os_temp[1];
				
				String[] tags_temp = StringToolKit.splitString(category_temp, ".");
				String tag_temp = tags_temp[tags_temp.length - 1];
				if (ori_tag.trim().equalsIgnoreCase(tag_temp.trim()))
					return qualifyName_temp;
			}
		}
		
		// When nothing matches, the caller gets null.
		return null;
	}

	/**
	 * Stores the saved conditional format infos for this cell key on the field through
	 * tempSaveConditionalFormatInfoVectorForCrosstab. An empty vector leaves the field untouched.
	 */
	private void saveSummaryConditionalFormats(CTSumFldInfo _info, JetRptCTAggField aggField, AggFieldKey key) {
		Vector guis = _info.getConditionalFormatInfoVector(key);
		if (guis.size() > 0) {
			aggField.tempSaveConditionalFormatInfoVectorForCrosstab(guis);
		}
	}

	/**
	 * Header counterpart of saveSummaryConditionalFormats. Header infos keep one vector, with no
	 * per-cell key.
	 */
	private void saveHeaderConditionalFormats(CTHdFldInfo _hdinfo, JetRptCTHdDBField ctHdDBField) {
		Vector guis = _hdinfo.getConditionalFormatInfoVector();
		if (guis.size() > 0) {
			ctHdDBField.tempSaveConditionalFormatInfoVectorForCrosstab(guis);
		}
	}

	/**
	 * Names of the properties that applyStyle and createAggField copy from an info's property
	 * table onto a new field. A new vector is built on each call, so each caller gets its own.
	 */
	private Vector stylePropertyNames() {
		Vector actionMToAContainer = new Vector();
		actionMToAContainer.add("SQLType");
		actionMToAContainer.add("padding-right");
		actionMToAContainer.add("RightLine");
		actionMToAContainer.add("HorizontalAlignment");
		actionMToAContainer.add("PatternStyle");
		actionMToAContainer.add("Format");
		actionMToAContainer.add("Precision");
		actionMToAContainer.add("Bold");
		actionMToAContainer.add("AutoFit");
		actionMToAContainer.add("GUIField");
		actionMToAContainer.add("padding-bottom");
		actionMToAContainer.add("Array");
		actionMToAContainer.add("Name");
		actionMToAContainer.add("ShadowColor");
		actionMToAContainer.add("BottomLine");
		actionMToAContainer.add("padding-top");
		actionMToAContainer.add("Description");
		actionMToAContainer.add("BorderWidth");
		actionMToAContainer.add("Background");
		actionMToAContainer.add("Scale");
		actionMToAContainer.add("DisplayWidth");
		actionMToAContainer.add("VerticalAlignment");
		actionMToAContainer.add("PatternColor");
		actionMToAContainer.add("TopLine");
		actionMToAContainer.add("FontSize");
		actionMToAContainer.add("Underline");
		actionMToAContainer.add("LeftLine");
		actionMToAContainer.add("Nullable");
		actionMToAContainer.add("FontFace");
		actionMToAContainer.add("Alignment");
		actionMToAContainer.add("padding-left");
		actionMToAContainer.add("WordWrap");
		actionMToAContainer.add("Italic");
		actionMToAContainer.add("StrikeOut");
		actionMToAContainer.add("BorderColor");
		actionMToAContainer.add("Currency");
		actionMToAContainer.add("Foreground");
		actionMToAContainer.add("Shadow");
		return actionMToAContainer;
	}

	/**
	 * Copies each listed style property from the table when the value is a non-blank String and
	 * the field has a property of that name. Other value types are skipped. copyListedProperties,
	 * by contrast, expects JetProperty values.
	 */
	private void applyStyle(JetRptCTHdDBField ctHdField, Hashtable mtoiInfoVector) {
		Vector actionNameToProperty = stylePropertyNames();
		for (int i = 0; i < actionNameToProperty.size(); ++i) {
			String actionname = (String) actionNameToProperty.get(i);
			if (!mtoiInfoVector.containsKey(actionname)) {
				continue;
			}
			JetProperty property = ctHdField.nameToProperty(actionname);
			Object item = mtoiInfoVector.get(actionname);
			if (property != null && item != null && item instanceof String) {
				String strUnitValue = (String) item;
				if (strUnitValue.trim().length() > 0) {
					// The string is given to setUnitValue as a unit string.
					property.setUnitValue(strUnitValue);
				}
			}
		}
	}

	/**
	 * Places every JetRptCTAggField child in a 2-D array indexed by layout column and row, so that
	 * equalizeAggFieldSizes can align widths per column and heights per row. Deeper levels come
	 * first: a cell's column block is xMaxDepth - xdepth. Returns an empty array when there are no
	 * summaries.
	 */
	private JetRptCTAggField[][] buildAggFieldGrid(JetRptCTCrossTab ct,
			int xMaxDepth, int yMaxDepth, int dataMaxBoundary) {
		// With no summaries there is no grid, and the caller skips the per-column and per-row
		// equalizing.
		if (dataMaxBoundary == 0)
			return new JetRptCTAggField[0][0];
		boolean reapatAgg = ct.repeatAgg.get();
		boolean verticalLayout = ct.verticalLayout.get();
		int maxCountPerSheet = ct.boundaryValue.get();
		Vector aggFieldVector = ct.getChildren();

		int width = 0;
		int height = 0;
		JetRptCTAggField[][] ctAggFields = null;
		// Wrapping applies only when boundaryValue is positive, smaller than the summary count,
		// and repeatAgg is off.
		if (maxCountPerSheet > 0 && maxCountPerSheet < dataMaxBoundary
				&& !reapatAgg) {
			// chunkSize is the ceiling of dataMaxBoundary / maxCountPerSheet, so 5 summaries with
			// a boundary of 2 give 2 + 1 = 3 chunks.
			int chunkSize = (dataMaxBoundary / maxCountPerSheet)
					+ ((dataMaxBoundary % maxCountPerSheet == 0) ? 0 : 1);
			// Vertically, each depth column holds chunkSize sub-columns and each depth row holds
			// maxCountPerSheet sub-rows. With xMaxDepth 1, yMaxDepth 1, boundary 2 and chunkSize
			// 3, a cell with index 3, xdepth 0 and ydepth 0 lands at [(1-0)*3 + 3/2][(1-0)*2 +
			// 3%2] = [4][3] of a 6 by 4 array.
			if (verticalLayout) {
				width = (xMaxDepth + 1) * chunkSize;
				height = maxCountPerSheet * (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						int destXDepth = (xMaxDepth - xdepth) * chunkSize
								+ (index / maxCountPerSheet);
						int destYDepth = (yMaxDepth - ydepth)
								* maxCountPerSheet + (index % maxCountPerSheet);
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			} else {
				// Horizontally the two roles swap: maxCountPerSheet sub-columns per depth column
				// and chunkSize sub-rows per depth row.
				width = maxCountPerSheet * (xMaxDepth + 1);
				height = chunkSize * (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						int destXDepth = (xMaxDepth - xdepth)
								* maxCountPerSheet + (index % maxCountPerSheet);
						int destYDepth = (yMaxDepth - ydepth) * chunkSize
								+ (index / maxCountPerSheet);
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			}
		} else {
			// Without wrapping, vertical layout stacks summaries in rows, giving xMaxDepth+1
			// columns and dataMaxBoundary*(yMaxDepth+1) rows.
			if (verticalLayout) {
				width = (xMaxDepth + 1);
				height = dataMaxBoundary * (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				int step = (reapatAgg) ? (yMaxDepth + 1) : 1;
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						int destXDepth = (xMaxDepth - xdepth);
						// Rows group by depth and then by index. With 2 summaries and yMaxDepth 1,
						// index 0 at ydepth 0 goes to row 2*1 + 0 = 2.
						int destYDepth = dataMaxBoundary * (yMaxDepth - ydepth)
								+ index;
						if (reapatAgg) {
							// With repeatAgg, rows group by index and then by depth. step is
							// yMaxDepth+1 = 2, so the same cell goes to row 2*0 + 1 = 1.
							destYDepth = step * index + (yMaxDepth - ydepth);
						}
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			} else {
				// Horizontal layout mirrors this along columns, with step xMaxDepth+1 when
				// repeatAgg is set.
				width = (xMaxDepth + 1) * dataMaxBoundary;
				height = (yMaxDepth + 1);
				ctAggFields = new JetRptCTAggField[width][height];
				int step = (reapatAgg) ? (xMaxDepth + 1) : 1;
				for (int i = 0; i < aggFieldVector.size(); ++i) {
					Object object = aggFieldVector.get(i);
					if (object instanceof JetRptCTAggField) {
						JetRptCTAggField ctAggField = (JetRptCTAggField) object;
						int index = ctAggField.index.get();
						int xdepth = ctAggField.xdepth.get();
						int ydepth = ctAggField.ydepth.get();
						int destXDepth = dataMaxBoundary * (xMaxDepth - xdepth)
								+ index;
						int destYDepth = (yMaxDepth - ydepth);
						if (reapatAgg) {
							destXDepth = step * index + (xMaxDepth - xdepth);
						}
						ctAggFields[destXDepth][destYDepth] = ctAggField;
					}
				}
			}
		}
		return ctAggFields;
	}

	/**
	 * Gives aggregation cells in the same grid column the largest width among them, and cells in
	 * the same grid row the largest height. It then gives every summary label the largest label
	 * width in vertical layout, or the largest label height otherwise.
	 */
	private void equalizeAggFieldSizes(JetRptCTCrossTab ct, int xMaxDepth, int yMaxDepth,
			int dataMaxBoundary) {
		JetRptCTAggField[][] aggfields = buildAggFieldGrid(ct, xMaxDepth,
				yMaxDepth, dataMaxBoundary);
		int xLength = aggfields.length;
		if (xLength > 0) {
			// The row count is taken from column 0, which holds because buildAggFieldGrid always
			// allocates a rectangular array.
			int yLength = aggfields[0].length;
			for (int i = 0; i < xLength; ++i) {
				// Slots with no cell, such as depths a special field does not cover, are skipped,
				// so they never lower the maximum or receive a size.
				int aggfieldwidth = 0;
				for (int j = 0; j < yLength; ++j) {
					if (aggfields[i][j] != null) {
						aggfieldwidth = Math.max(aggfieldwidth,
								aggfields[i][j].width.get());
					}
				}
				for (int j = 0; j < yLength; ++j) {
					if (aggfields[i][j] != null) {
						aggfields[i][j].width.set(aggfieldwidth);
					}
				}
			}
			for (int j = 0; j < yLength; ++j) {
				int aggfieldHeight = 0;
				for (int i = 0; i < xLength; ++i) {
					if (aggfields[i][j] != null) {
						aggfieldHeight = Math.max(aggfieldHeight,
								aggfields[i][j].height.get());
					}
				}
				for (int i = 0; i < xLength; ++i) {
					if (aggfields[i][j] != null) {
						aggfields[i][j].height.set(aggfieldHeight);
					}
				}
			}
		}
		// Labels are equalized along one dimension only, width in vertical layout and height in
		// horizontal layout, whatever their depth or summary.
		Vector children = ct.getChildren();
		int labelFieldHeight = 0;
		int labelFieldWidth = 0;
		for (int i = 0; i < children.size(); ++i) {
			Object item = children.get(i);
			if (item instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) item;
				if (ct.verticalLayout.get()) {
					labelFieldWidth = Math.max(labelFieldWidth,
							labelField.width.get());
				} else {
					labelFieldHeight = Math.max(labelFieldHeight,
							labelField.height.get());
				}
			}
		}
		for (int i = 0; i < children.size(); ++i) {
			Object item = children.get(i);
			if (item instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) item;
				if (ct.verticalLayout.get()) {
					labelField.width.set(labelFieldWidth);
				} else {
					labelField.height.set(labelFieldHeight);
				}
			}
		}
		ct.hGap.get();
		ct.vGap.get();
	}

	/**
	 * Walks up from container through its enclosing data containers until one does not inherit its
	 * data set, and returns that container's data set. Returns null when every container up the
	 * chain inherits.
	 */
	@Override
	public DataSet getUsedDataSet(JetRptDataContainer container) {
		DataSet dataset = null;
		// first find the real dataset in the container array.
		JetRptDataContainer dc = container;
		while (dc != null) {
			if (!this.isInheritDataSet(dc)) {
				dataset = (DataSet) dc.dataSet.getObject();
				break;
			}
			dc = this.getDataContainer(dc, true);
		}
		return dataset;
	}

	/**
	 * Names of properties that copyListedProperties copies from saved property tables. The same
	 * list is returned for every field.
	 */
	private Vector copiedPropertyNames(JetRptObject field) {
		Vector blColumnName = new Vector();
		blColumnName.add("Width");
		blColumnName.add("Height");
		blColumnName.add("Background");
		blColumnName.add("Foreground");
		blColumnName.add("Style");
		blColumnName.add("id");
		blColumnName.add("class");
		blColumnName.add("padding-top");
		blColumnName.add("padding-bottom");
		blColumnName.add("padding-left");
		blColumnName.add("padding-right");
		blColumnName.add("BorderWidth");
		blColumnName.add("TopLine");
		blColumnName.add("BottomLine");
		blColumnName.add("LeftLine");
		blColumnName.add("RightLine");
		blColumnName.add("Shadow");
		blColumnName.add("BorderColor");
		blColumnName.add("ShadowColor");
		blColumnName.add("PatternColor");
		blColumnName.add("PatternStyle");
		blColumnName.add("FontFace");
		blColumnName.add("FontSize");
		blColumnName.add("Bold");
		blColumnName.add("Italic");
		blColumnName.add("StrikeOut");
		blColumnName.add("Underline");
		blColumnName.add("Format");

		blColumnName.add("MaxWidth");
		blColumnName.add("WordWrap");
		blColumnName.add("TransWhileToHtml");

		blColumnName.add("VerticalAlignment");
		blColumnName.add("HorizontalAlignment");
		blColumnName.add("ExportToDHTML");
		blColumnName.add("Suppressed");
		blColumnName.add("SuppressedIfNoRecords");
		blColumnName.add("RecordLocation");
		blColumnName.add("ExportToCSV");
		blColumnName.add("ExportToXLS");
		blColumnName.add("Link");
		blColumnName.add("EnableHyperlinkOnPDF");
		blColumnName.add("EnableHyperlinkOnExcel");
		blColumnName.add("EnableHyperlinkOnHTML");
		blColumnName.add("TransferStyle");
		blColumnName.add("GotoDetail");
		blColumnName.add("FilterOptions");
		blColumnName.add("DataMappingFile");
		blColumnName.add("SuppressedIfNull");
		blColumnName.add("DisplayNull");
		blColumnName.add("ValueDelimiter");
		blColumnName.add("CacheValue");
		blColumnName.add("ExportToPDF");
		blColumnName.add("ExternalCSSClassValue");
		blColumnName.add("ExternalID");
		blColumnName.add("ExternalStyle");
		blColumnName.add("ExternalAccessKey");
		blColumnName.add("ExternalDir");
		blColumnName.add("ExternalTabIndex");
		blColumnName.add("ExternalTitle");
		blColumnName.add("LongDesc");
		blColumnName.add("Lang");
		blColumnName.add("HrefLang");
		blColumnName.add("Abbr");
		blColumnName.add("Axis");
		blColumnName.add("Headers");
		blColumnName.add("Scope");

		blColumnName.add("isExpandData");
		blColumnName.add("ExpandData");

		blColumnName
				.add("LinkTargetCompCondition");
		blColumnName.add("LinkDefTargetCompInst");
		blColumnName.add("LinkTargetComponent");
		blColumnName.add("LinkURLTargetFrame");

		blColumnName.add("DetailFields");

		blColumnName.add("AutoFit");

		return blColumnName;
	}

	/**
	 * Restores saved properties onto a total text field. An empty table returns false, so the
	 * caller styles the field instead. Otherwise the method copies the listed properties, switches
	 * to the saved renderer type with its render values, sets refMode from the table and returns
	 * true.
	 */
	private boolean applyTextFieldProperties(Hashtable mtoiInfo, JetRptCTHdTextField field) {
		Vector blColumnName;
		if (mtoiInfo.size() <= 0) {
			return false;
		}

		blColumnName = this.copiedPropertyNames(field);
		// models change,component and formatStyle change.
		this.copyListedProperties(mtoiInfo, field, blColumnName);
		// The renderer entry, when present, changes the field's renderer to the saved type, and
		// each saved render property is then set on the new renderer.
		RptRenderer masRenderer = (RptRenderer) mtoiInfo
				.get("RENDERER_PROPERTY_NAME");
		if (masRenderer != null) {
			RptRenderer curRenderer = ObjectLogicFactory.getModeRendererLogic()
					.changeRenderer(field, masRenderer.getRenderType());
			for (JetProperty masPro : (Collection<JetProperty>) masRenderer.getRenderProperties().values()) {
				curRenderer.setRenderValueByProperty(masPro);
			}
		}
		field.refMode.setObject(mtoiInfo
				.get("RENDERER_REFMODE_NAME"));
		return true;
	}

	/**
	 * Works like applyTextFieldProperties, but takes the table from the header info by field type:
	 * the main properties for a header DB field, the title properties for a title field, and the
	 * total properties for a total text field. Returns whether any properties were applied.
	 */
	private boolean applyHeaderFieldProperties(CTHdFldInfo hdFldInfo, JetRptObject field) {
		Vector blColumnName = this.copiedPropertyNames(field);
		Hashtable mtoiInfo = null;

		// A title field is tested before the general text-field case, so it gets the title
		// properties rather than the total properties.
		if (field instanceof JetRptCTHdDBField) {
			mtoiInfo = hdFldInfo.getProperties();
		} else if (field instanceof JetRptCTHdDBTitleField) {
			mtoiInfo = hdFldInfo.getTitleFieldProperties();
		} else if (field instanceof JetRptCTHdTextField) {
			mtoiInfo = hdFldInfo.getTotalFieldProperties();
		}

		if (mtoiInfo.size() == 0) {
			return false;
		}
		// models change,component and formatStyle change.
		this.copyListedProperties(mtoiInfo, field, blColumnName);
		RptRenderer masRenderer = (RptRenderer) mtoiInfo
				.get("RENDERER_PROPERTY_NAME");
		if (masRenderer != null) {
			RptRenderer curRenderer = ObjectLogicFactory.getModeRendererLogic()
					.changeRenderer(field, masRenderer.getRenderType());
			for (JetProperty masPro : (Collection<JetProperty>) masRenderer.getRenderProperties().values()) {
				curRenderer.setRenderValueByProperty(masPro);
			}
		}
		((JRObjectTemplate) field).refMode.setObject(mtoiInfo
				.get("RENDERER_REFMODE_NAME"));
		return true;
	}

	/**
	 * Restores the saved properties stored under this cell key. The renderer is switched and
	 * refMode set first, and the listed properties are copied afterwards. Returns false when
	 * nothing is saved, which makes the caller style the cell.
	 */
	private boolean applyAggFieldProperties(CTSumFldInfo _info, JetRptCTAggField field,
			AggFieldKey key) {
		Vector columnName = null;
		Hashtable mtoiInfo;
		columnName = this.copiedPropertyNames(field);
		mtoiInfo = _info.getAggFieldProperties(key);
		if (mtoiInfo.size() == 0) {
			return false;
		}
		RptRenderer masRenderer = (RptRenderer) mtoiInfo
				.get("RENDERER_PROPERTY_NAME");
		if (masRenderer != null) {
			RptRenderer curRenderer = ObjectLogicFactory.getModeRendererLogic()
					.changeRenderer(field, masRenderer.getRenderType());
			for (JetProperty masPro : (Collection<JetProperty>) masRenderer.getRenderProperties().values()) {
				curRenderer.setRenderValueByProperty(masPro);
			}
		}
		field.refMode.setObject(mtoiInfo
				.get("RENDERER_REFMODE_NAME"));
		this.copyListedProperties(mtoiInfo, field, columnName);
		return true;
	}

	/**
	 * Looks up the summary's title properties under key, which is a column or row header info or
	 * the string GRAND_TOTAL. They are copied without renderer handling. Returns whether any were
	 * saved.
	 */
	private boolean applySummaryLabelProperties(CTSumFldInfo info, JetRptCTHdLabelField field,
			Object key) {
		Vector columnName = null;
		Hashtable mtoiInfo;
		columnName = this.copiedPropertyNames(field);
		mtoiInfo = info.getTitleFieldProperties(key);
		if (mtoiInfo.size() == 0) {
			return false;
		}
		this.copyListedProperties(mtoiInfo, field, columnName);
		return true;
	}

	/**
	 * For each listed name present in the table, copies the saved JetProperty's unit string onto
	 * the field's property of that name. A saved binding to another object is carried over. Names
	 * missing on either side are skipped.
	 */
	private void copyListedProperties(Hashtable mtoiInfo, JetRptObject field,
			Vector columnName) {
		for (int i = 0; i < columnName.size(); i++) {
			String proName = (String) columnName.get(i);
			if (!mtoiInfo.containsKey(proName)) {
				continue;
			}
			JetProperty aimPro = field.nameToProperty(proName);
			JetProperty masPro = (JetProperty) mtoiInfo.get(proName);
			if (masPro == null || aimPro == null) {
				continue;
			}
			// The binding is cleared first so the plain value is stored, and the saved binding, if
			// any, is restored afterwards.
			aimPro.setChangeByObject(null);
			aimPro.setUnitValue(masPro.toUnitString());
			if (masPro.isChangeByOther()) {
				aimPro.setChangeByObject(masPro.getChangeByObject());
			}
		}
	}

	/**
	 * Creates a header DB field at depth and copies the info's column name, sort order, axis flag,
	 * background color, business-layer column and dimension name onto it.
	 */
	private JetRptCTHdDBField createHeaderField(int depth, CTHdFldInfo headerInfo) {
		JetRptCTHdDBField field = (JetRptCTHdDBField) ObjectLogicFactory
				.getSimpleComponentLogic().createField(JetRptCTHdDBField.class,
						0);
		field.setEditable();
		field.nameToProperty("ColumnName").set(headerInfo.get_fldname());
		
		field.sortOrder.set(headerInfo.get_sortOrder());
		field.isXheader.set(headerInfo.get_isXheader());
		field.depth.set(depth);
		field.bgColor.set(headerInfo.get_bgColor());
		field.blColumnName.set(headerInfo.get_blColumnName());
		field.dimensionName.set(headerInfo.get_dimensionName());
		return field;
	}

	/**
	 * Creates a total text field whose scope is Column on the X axis and Row on the Y axis.
	 */
	private JetRptCTHdTextField createHeaderTextField(int depth,
			boolean xHeader) {
		JetRptCTHdTextField field = (JetRptCTHdTextField) ObjectLogicFactory
				.getSimpleComponentLogic().createField(
						JetRptCTHdTextField.class, "", 0);
		field.setEditable();
		field.isXheader.set(xHeader);
		field.depth.set(depth);
		if (xHeader) {
			field.scope.set("Column");
		} else {
			field.scope.set("Row");
		}
		return field;
	}

	/**
	 * Creates a title field showing text, starting at the default size of 4800 wide by 1037 high.
	 */
	private JetRptCTHdDBTitleField createHeaderTitleField(int depth,
			boolean xHeader, String text) {
		JetRptCTHdDBTitleField field = (JetRptCTHdDBTitleField) ObjectLogicFactory
				.getSimpleComponentLogic().createField(
						JetRptCTHdDBTitleField.class, "", 0);
		field.setEditable();
		field.depth.set(depth);
		field.isXheader.set(xHeader);
		field.text.set(text);
		field.width.setUnitValue(4800);
		field.height.setUnitValue(1037);
		return field;
	}

    /**
     * A null agg yields a blank info at index 0 with empty strings, the placeholder used when
     * there are no summaries.
     */
    private JetRptCTAggInfo createAggInfo(int index, CTSumFldInfo agg) {
        JetRptCTAggInfo field = new JetRptCTAggInfo();
        field.setEditable();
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

    /**
     * xdepth is stored as the label's depth, and index ties the label to its summary.
     */
    private JetRptCTHdLabelField createHeaderLabelField(int xdepth, boolean isX, int index, String title) {
        JetRptCTHdLabelField view;
        view = (JetRptCTHdLabelField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTHdLabelField.class, "", 0);
        view.setEditable();
        view.isXheader.set(isX);
        view.depth.set(xdepth);
        view.index.set(index);
        view.text.set(title);
        view.width.setUnitValue(4800);
        view.height.setUnitValue(1037);
        return view;
    }

    /**
     * Sets format and alignments on an aggregation cell from the summary's properties. When any of
     * the three is missing, defaults for the field and aggregate function come from the data set
     * logic. If that lookup throws, only the horizontal alignment falls back to Right.
     */
    private void applyAggFormat(JetRptCTAggField view, DataSet ds, CTSumFldInfo agg, JetRptCTCrossTab crosstabObject) {
        String format = (String) agg.getProperty("Format");
        String vAlignment = (String) agg.getProperty("VerticalAlignment");
        String hAlignment = (String) agg.getProperty("HorizontalAlignment");
        if ((format == null) || (vAlignment == null) || (hAlignment == null)) {
            try {
                String fieldName = "";
                if (agg != null && ds != null) {
                    // With the flags as initialized, this test is false and the relative field
                    // name is used.
                    if ((CrosstabLogicImpl.VAlignment & HAlignment) != 0) {
                        if (agg.get_blColumnName() != null && !agg.get_blColumnName().equals("")) {
                            fieldName = refMappingNameOf(agg.get_blColumnName(), crosstabObject);
                        } else {
                            fieldName = agg.get_relativeField();
                        }
                    } else if ((CrosstabLogicImpl.VAlignment & SEDU) != 0) {
                        fieldName = agg.get_relativeField();
                    }
                    // When the business layer resolves a measure for the column, its aggregate
                    // function takes the place of the summary's own. aggFunctionOf returns null
                    // otherwise.
                    String aggFun = aggFunctionOf(agg.get_blColumnName(), crosstabObject);
                    if (aggFun == null) {
                        aggFun = agg.get_aggFunc();
                    }
                    // Lookups run only for a non-empty field name, and values already present in
                    // the properties are kept.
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
                if (hAlignment == null || hAlignment.equals("")) {
                    hAlignment = "Right";
                }
            }
        }
        view.format.set(format);
        view.VAlignment.setUnitValue(vAlignment);
        view.HAlignment.setUnitValue(hAlignment);
    }

    /**
     * Creates a special aggregation cell at (xdepth, ydepth) for summary index, carrying the
     * info's type, function, breakBy, refer, referIndex and axis flag.
     */
    private JetRptCTAggSpecialField createSpecialField(int xdepth, int ydepth, int index, CTSpecialFldInfo special, DataSet ds) {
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

    /**
     * Creates an aggregation cell at (xdepth, ydepth) for summary index. Non-blank String style
     * properties are copied from the summary info, as applyStyle does for headers. A null agg
     * gives an unstyled cell.
     */
    private JetRptCTAggField createAggField(int xdepth, int ydepth, int index, CTSumFldInfo agg, DataSet ds) {
        JetRptCTAggField view = (JetRptCTAggField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTAggField.class, "", 0);
        view.setEditable();
        view.xdepth.set(xdepth);
        view.ydepth.set(ydepth);
        view.index.set(index);
        if (agg != null) {
            Vector v = stylePropertyNames();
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

    /**
     * Sets suppression on every plain total text field of the chosen axis (direction true for X),
     * except at depth 0, which holds the grand total.
     */
    @Override
    public JetRptCTCrossTab setSuppressAllSubTotal(JetRptCTCrossTab ct, boolean direction, boolean isSub) {
        Vector children = ct.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object child = children.elementAt(i);
            // The exact class comparison leaves out every subclass, so only plain total text
            // fields are changed.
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

    /**
     * Sets suppression on the first plain total text field at depth 0 on the chosen axis and then
     * stops. Other depths are untouched.
     */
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
    private void applyInheritedStyles(JetRptCTCrossTab currentCrosstab, Vector vFields, Vector crossTabStyleList) {

        String crossTabCssName = ObjectLogicFactory.getViewLogic().getCSSFileName(currentCrosstab);
        // With inheritance on, the style names of the crosstab's parent are applied. Otherwise the
        // crosstab's own list is used only when its CSS file name is non-blank and not None*.css
        // and the list is non-empty.
        if (ObjectLogicFactory.getViewLogic().isStyleInherit(currentCrosstab)) {
            Vector cstableInheritedStyles = ObjectLogicFactory.getViewLogic().getStyleNameList((JetRptObject) currentCrosstab.getParent());
            for (int i = 0; i < vFields.size(); i++) {
                Object obj = vFields.elementAt(i);
                ObjectLogicFactory.getViewLogic().applyStyle(obj, cstableInheritedStyles, true);
            }
        } else {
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
     * True when any row or column header has a non-empty title, or any summary has a non-empty
     * label. It combines the three checks below into one.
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
     * True if any summary has a non-empty label. Null and empty labels do not count.
     */
    private boolean hasSummaryLabel(CrosstableInfo ctinfo) {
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
     * True if any column header info has a non-empty title.
     */
    private boolean hasColumnTitle(CrosstableInfo ctinfo) {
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
     * True if any row header info has a non-empty title.
     */
    private boolean hasRowTitle(CrosstableInfo ctinfo) {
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
        // Any typed filter child makes the crosstab non-cubeable, however many there are.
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
        // The info is built with null first and second arguments from the three expression
        // vectors. mergeNulls is stored as the boundary value, and crosstabDirection true means
        // vertical.
        CrosstableInfo crosstableInfo = new CrosstableInfo(null, null, rowExpressions, colExpressions, aggregations);
        crosstableInfo.setBoundary(mergeNulls);
        crosstableInfo.setHorizontal(!crosstabDirection);
        return createCrossTable(crosstableInfo);
    }

    @Override
    public int getCrosstabHeight(JetRptCTCrossTab crosstabObject)
    {
        // A new geometry state is computed on every call, so the result reflects the current
        // children.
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
        // A known mapping name returns its stored dimension name. A new name is numbered from the
        // table size and stored, so an empty table yields dimeansion1 and the next new name yields
        // dimeansion2.
        if (nameHas2DimeansionTable.containsKey(mappingName)) {
            return (String) nameHas2DimeansionTable.get(mappingName);
        } else {
            int nCount = nameHas2DimeansionTable.size();
            String dimeansionName = "dimeansion" + String.valueOf(nCount + 1); //$NON-NLS-1$
            nameHas2DimeansionTable.put(mappingName, dimeansionName);
            return dimeansionName;
        }
    }

    @Override
    public String getMDMNameByMappingName(String mappingName, String aggFunc, java.util.Hashtable nameHas2MDMNameTable)
    {
        // The key joins the mapping name and the function, so Sales with Sum and Sales with Avg
        // get separate names: in an empty table, Sales~@MF~Sum maps to MDMName1.
        String hashValue = mappingName + "~@MF~" + aggFunc; //$NON-NLS-1$
        if (nameHas2MDMNameTable.containsKey(hashValue)) {
            return (String) nameHas2MDMNameTable.get(hashValue);
        } else {
            int nCount = nameHas2MDMNameTable.size();
            String mdmName = "MDMName" + String.valueOf(nCount + 1); //$NON-NLS-1$
            nameHas2MDMNameTable.put(hashValue, mdmName);
            return mdmName;
        }
    }

    @Override
    public boolean isBlankDimension(JetRptCTCrossTab jctCrosstab)
    {
        // Blank when no header DB field exists on either axis.
        Vector vTemp = jctCrosstab.getChildren();
        for (int i = 0; i < vTemp.size(); i++) {
            if (vTemp.get(i) instanceof JetRptCTHdDBField) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isBlankMeasure(JetRptCTCrossTab jctCrosstab)
    {
        // Blank unless some aggregation info has a non-empty relative field or business-layer
        // column. A crosstab with no infos counts as blank.
        Vector vTemp = jctCrosstab.getChildren();
        for (int i = 0; i < vTemp.size(); i++) {
            Object objMeasure = vTemp.get(i);

            if (objMeasure instanceof JetRptCTAggInfo) {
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
        // Only the measure side is checked, so a crosstab with headers but no real summary counts
        // as blank.
        return isBlankMeasure(jctCrosstab);
    }

    /**
     * Reports the setting of the first plain total text field at a non-zero depth on the chosen
     * axis and treats it as representative of the axis. Returns false when there is none.
     */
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

    /**
     * Reports the suppression of the first plain depth-0 total text field on the chosen axis, or
     * false when there is none.
     */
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
    private JetRptCTCrossTab applyGeometry(JetRptCTCrossTab crosstabObject, CrosstableGeometryState cts) {
        // Overall size comes first, then each child by kind: header DB fields by axis and depth,
        // labels by summary index along the layout axis, aggregation cells by depth and summary
        // index, and plain total text fields by axis and depth.
        crosstabObject.width.setUnitValue(cts.getCrosstabWidth());
        crosstabObject.height.setUnitValue(cts.getCrosstabHeight());
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField field = (JetRptCTHdDBField) v.elementAt(i);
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

        // The state is built from the current sizes, adjusted to the new height, then written to
        // every child by applyGeometry.
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setCrosstableHeight(newValue);
        applyGeometry(crosstabObject, cts);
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
        applyGeometry(crosstabObject, cts);
        return crosstabObject;
    }

    /**
     * Will adjust height of an aggregate field and its neighbours.
     */
    @Override
    public JetRptCTCrossTab setHeightOfAggField(JetRptCTCrossTab crosstabObject, int direction, int newValue, int className) {
        // direction and className are passed through to the geometry state, which works out the
        // neighbouring sizes.
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setAggFieldHeight(direction, newValue, className);
        applyGeometry(crosstabObject, cts);
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setHeightOfAggTitle(JetRptCTCrossTab crosstabObject, int index, int height) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setHorizontalAggTitleHeight(index, height);
        applyGeometry(crosstabObject, cts);
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setHeightOfColumnDBHDField(JetRptCTCrossTab crosstabObject, int style, int newValue) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setColCTDBFieldHeight(style, newValue);
        applyGeometry(crosstabObject, cts);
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
        // The flag is set before the state is built, so the geometry is computed with the new
        // repeat setting.
        crosstabObject.repeatAgg.set(repeatAgg);
        applyGeometry(crosstabObject,  new CrosstableGeometryState(crosstabObject));
        return crosstabObject;
    }

    /**
     * Will adjust width of an aggregate field and its neighbours.
     */
    @Override
    public JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int newValue, int className) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setAggFieldWidth(direction, newValue, className);
        applyGeometry(crosstabObject, cts);
        // After the resize, width bindings on cells whose xdepth equals direction are cleared.
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField field = (JetRptCTAggField) v.elementAt(i);
                if (field.xdepth.get() == direction) {
                    field.width.setChangeByObject(null);
                }
            }
        }
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstabObject, int direction, int className, Object aBinder) {
        // Binds the width of every cell whose xdepth equals direction to aBinder.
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
        // Returns the width property of the first cell whose xdepth equals direction, or null when
        // there is none.
        Vector v = crosstabObject.getChildren();
        for (int i = 0; i < v.size(); i++) {
            if (v.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField field = (JetRptCTAggField) v.elementAt(i);
                if (field.xdepth.get() == direction) {
                    return field.width;
                }
            }
        }
        return null;
    }

    @Override
    public JetRptCTCrossTab setWidthOfAggTitle(JetRptCTCrossTab crosstabObject, int direction, int newValue) {
        // The new title width for direction is handed to the geometry state and applied to all
        // children.
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setVerticalAggTitleWidht(direction, newValue);
        applyGeometry(crosstabObject, cts);
        return crosstabObject;
    }

    @Override
    public JetRptCTCrossTab setWidthOfRowDBHDField(JetRptCTCrossTab crosstabObject, int style, int newValue) {
        CrosstableGeometryState cts = new CrosstableGeometryState(crosstabObject);
        cts.setRowCTDBFieldWidth(style, newValue);
        applyGeometry(crosstabObject, cts);
        return crosstabObject;

    }

    @Override
    public List getAvailableRscListForConditionFM(JetRptField field, boolean isSummaryField) {
        // isSummaryField is passed on as the flag that selects business-layer names.
        return collectFieldPaths(field, isSummaryField, false);
    }

    @Override
    public List getAvailableRscListForLink(JetRptField field, boolean isSummaryField) {
        return collectFieldPaths(field, isSummaryField, true);
    }

    /**
     * Returns the first header DB field on the given axis at that depth, or null.
     */
    private JetRptCTHdDBField findHeaderField(JetRptCTCrossTab crossTab, boolean isXHeader, int depth) {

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

    // Builds the list of names and cell paths ([row][column][summary]) available for a crosstab field
    private List collectFieldPaths(JetRptField field, boolean useBLName, boolean forLink)
    {
        // The bound data container is cast to a crosstab, so field must belong to one.
        JetRptCTCrossTab crossTab = (JetRptCTCrossTab)getBindDataContainer(field);
        List list = new Vector();
        CrosstableInfo crosstableInfo = CrosstableInfo.getCrosstableInfo(crossTab);
        // For rows [Region, City], columns [Year] and a cell with ydepth 2, xdepth 1 and index 0,
        // using plain names, the aggregation path is [Region.City][Year][0].
        if(field instanceof JetRptCTAggField)
        {
            JetRptCTAggField aggField = (JetRptCTAggField)field;
            int summaryIndex = aggField.index.get();
            int xDepth = aggField.xdepth.get();
            int yDepth = aggField.ydepth.get();
            Vector columnFldInfos = crosstableInfo.getColumnFldInfos();
            Vector rowFldInfos = crosstableInfo.getRowFldInfos();
            String prefix = "";
            String rowPath;
            // The row part is [] at depth 0. Otherwise it is the first yDepth row names joined by
            // dots inside one bracket.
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
                            rowPath = rowPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + "]";
                    else
                    if(!useBLName)
                        rowPath = rowPath + fldInfo.get_fldname() + ".";
                    else
                        rowPath = rowPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + ".";
                }

            }
            String cellPath;
            // The column part follows the same rule over the first xDepth column names.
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
                            cellPath = cellPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + "]";
                    else
                    if(!useBLName)
                        cellPath = cellPath + fldInfo.get_fldname() + ".";
                    else
                        cellPath = cellPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + ".";
                }

            }
            String aggPath = cellPath + "[" + summaryIndex + "]";
            String suffix = "";
            String summaryName;
            if(useBLName)
                summaryName = crosstableInfo.getSummaryFldInfo(summaryIndex).get_blColumnName();
            else
                summaryName = crosstableInfo.getSummaryFldInfo(summaryIndex).get_relativeField();
            // The list starts with the summary name and its full path, then adds one name/path
            // pair per outer row level and one per outer column level.
            list.add(summaryName);
            list.add(aggPath);
            // Continuing the example, this adds Region, [Region][][], City and [Region.City][][].
            // The column loop then adds Year and [][Year][].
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
                                rowHeaderPath = rowHeaderPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        } else
                        if(!useBLName)
                            rowHeaderPath = rowHeaderPath + fldInfo.get_fldname() + ".";
                        else
                            rowHeaderPath = rowHeaderPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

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
                                colHeaderPath = colHeaderPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        } else
                        if(!useBLName)
                            colHeaderPath = colHeaderPath + fldInfo.get_fldname() + ".";
                        else
                            colHeaderPath = colHeaderPath + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                    String colHeaderRef = colHeaderPath + "[]";
                    list.add(new String(colHeaderRef));
                }

            }
        } else
        if(field instanceof JetRptCTHdDBField)
        {
            JetRptCTHdDBField hdField = (JetRptCTHdDBField)field;
            int headerDepth = hdField.depth.get();
            // For links, each outer header level on the same axis contributes its own list first,
            // so a depth-2 header starts with the lists of depths 0 and 1.
            if(forLink)
            {
                if(headerDepth > 0)
                {
                    // Include the resources of every outer header level
                    for(int level = 0; level <= headerDepth - 1; level++)
                    {
                        JetRptCTHdDBField outerField = findHeaderField(crossTab, hdField.isXheader.get(), level);
                        list.addAll(getAvailableRscListForLink(outerField, useBLName));
                    }

                }
            }
            // A column header path has an empty row part and an empty summary part: [][Year][].
            if(hdField.isXheader.get())
            {
                String path = "[][";
                // At depth 0 the header field's own column name is used rather than the info list.
                if(headerDepth == 0)
                {
                    if(!useBLName)
                    {
                        list.add(hdField.columnName.get());
                        path = path + hdField.columnName.get() + "]";
                    } else
                    {
                        list.add(hdField.blColumnName.get());
                        path = path + refMappingNameOf(hdField.blColumnName.get(), crossTab) + "]";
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
                                path = path + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        else
                        if(!useBLName)
                            path = path + fldInfo.get_fldname() + ".";
                        else
                            path = path + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                }
                path = path + "[]";
                list.add(path);
            } else
            {
                // A row header path ends with two empty parts: [Region][][].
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
                        path = "[" + refMappingNameOf(hdField.blColumnName.get(), crossTab) + "]";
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
                                path = path + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + "]";
                            }
                        else
                        if(!useBLName)
                            path = path + fldInfo.get_fldname() + ".";
                        else
                            path = path + refMappingNameOf(fldInfo.get_blColumnName(), crossTab) + ".";
                    }

                }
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

    /**
     * Resolves a business-layer qualified name through a Scope built from the object's report and
     * data set, and returns the mapping name of the resulting data element.
     */
    private String refMappingNameOf(String blQualifyName, JetRptObject object)
    {
        IReport report = basicComponentLogic.getIReportOf(object);
        DataSet dataSet = ReportTools.getDataSet(object);
        Scope scope = new Scope(report, dataSet);
        return ((DataElementInfo)scope.getBLNodeByBLQualifyName(blQualifyName)).getRefMappingName();
    }

    /**
     * Returns the measure's aggregate function, or null when the lookup fails for any reason,
     * including a node that is not a MeasureInfo.
     */
    private String aggFunctionOf(String blQualifyName, JetRptObject object)
    {
        try
        {
            IReport report = basicComponentLogic.getIReportOf(object);
            DataSet dataSet = ReportTools.getDataSet(object);
            Scope scope = new Scope(report, dataSet);
            MeasureInfo measureInfo = (MeasureInfo)scope.getBLNodeByBLQualifyName(blQualifyName);
            return measureInfo.getAggFunction();
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    // Clones each condition, renames its references and formulas back; an empty result means a name could not be mapped
    private Vector renameConditionsBack(JetRptConditionalFormatList formatList, List resources)
        throws ConditionException
    {
        Vector result = new Vector(0);
        Vector formats = formatList.getChildren();
        for(int i = 0; i < formats.size(); i++)
        {
            JetRptConditionalFormat format = (JetRptConditionalFormat)formats.get(i);
            // The expression is cloned, so renaming does not touch the format item itself.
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
                if(child instanceof IReference)
                {
                    IReference reference = (IReference)child;
                    String oldName = reference.getName().trim();
                    String newName = addResourceAttrsBack(oldName, resources);
                    // A single unmappable name, or a child that is neither a reference nor a
                    // formula, abandons the whole rewrite with an empty vector.
                    if(newName == null)
                        return new Vector(0);
                    ExpressionToolKit.rename(reference, newName);
                    continue;
                }
                if(child instanceof IFormula)
                {
                    IFormula formula = (IFormula)child;
                    String oldName = formula.getName().trim();
                    String newName = addResourceAttrsBack(oldName, resources);
                    if(newName == null)
                        return new Vector(0);
                    ExpressionToolKit.rename(formula, newName);
                    continue;
                }
                return new Vector(0);
            }

            // The item's border, font and color settings are carried over unchanged into the new
            // ConditionalFormatInfo.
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

    /**
     * True when child is a reference or formula whose trimmed name equals some resource, ignoring
     * case. Any other child gives false.
     */
    private boolean isAmongResources(Object child, List resources)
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
                if(resource.trim().equalsIgnoreCase(name))
                    return true;
            }

        }
        return false;
    }

    // True when every reference and formula in every condition is among the given resources
    private boolean usesOnlyResources(JetRptConditionalFormatList formatList, List resources)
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
                // One child outside the resources is enough for false, and the rest are not
                // checked.
                if(!isAmongResources(child, resources))
                    return false;
            }

        }

        return true;
    }

    // Rewrites conditional formats after a drill; returns pairs of (formatable, previous formatting) for undo
    private Vector rewriteFormatsAfterDrill(JetRptCTCrossTab crossTab)
    {
        Vector children = crossTab.getChildren();
        Vector oldFormats = new Vector();
        ConditionalFormattingLogic conditionalFormattingLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
        // When getDataContainerType returns 2, business-layer names are used for the resource
        // list.
        boolean useBLName = false;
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
                    for(int k = 0; k < half; k++)
                        resources.remove(k);

                    JetRptConditionalFormatList formatList = formatable.getConditionalFormatList();
                    try
                    {
                        // Only lists that reference something outside the resources are rewritten.
                        // Each one is saved for undo, cleared, and replaced with the renamed
                        // infos. When a name cannot be mapped, the empty vector from
                        // renameConditionsBack is what gets set.
                        if(!usesOnlyResources(formatList, resources))
                        {
                            oldFormats.add(formatable);
                            Vector oldFormatting = conditionalFormattingLogic.getConditionalFormatting(formatable);
                            oldFormats.add(oldFormatting);
                            Vector newFormatting = renameConditionsBack(formatList, resources);
                            conditionalFormattingLogic.removeConditionalFormatList(formatable);
                            conditionalFormattingLogic.setConditionalFormatting(formatable, newFormatting);
                        }
                    }
                    catch(ConditionException conditionException)
                    {
                        // On failure the field's formats are removed and the error is logged.
                        JRLog.error(2, conditionException);
                        conditionalFormattingLogic.removeConditionalFormatList(formatable);
                    }
                }
            }
        }

        return oldFormats;
    }

    /**
     * Changes the format and business-layer column of the first header DB field on the given axis
     * at headerDepth, then rewrites conditional formats to the new names. Returns (formatable, old
     * formatting) pairs for undoDrill2.
     */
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
                if(hdField.isXheader.get() == isXheader && hdField.depth.get() == headerDepth)
                {
                    hdField.format.set(format);
                    hdField.blColumnName.set(blColumnName);
                    break;
                }
            }
        }

        return rewriteFormatsAfterDrill(crossTab);
    }

    /**
     * Sets the given format and column on the first matching header, then puts back each saved
     * formatting pair. A failure removes that field's formats.
     */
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
                    hdField.format.set(format);
                    hdField.blColumnName.set(blColumnName);
                    break;
                }
            }
        }

        ConditionalFormattingLogic conditionalFormattingLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        // oldFormats alternates formatable and formatting vector, so it is read two entries at a
        // time.
        for(int k = 0; k < oldFormats.size(); k += 2)
        {
            ConditionalFormatable formatable = (ConditionalFormatable)oldFormats.get(k);
            Vector oldFormatting = (Vector)oldFormats.get(k + 1);
            try
            {
                conditionalFormattingLogic.setConditionalFormatting(formatable, oldFormatting);
            }
            catch(ConditionException conditionException)
            {
                JRLog.error(2, "[undoDrill on Crosstab] " + conditionException.getMessage());
                conditionalFormattingLogic.removeConditionalFormatList(formatable);
            }
        }

    }

	/**
	 * Reverses removeAggregation2 from the vector it returned, which comes in one of two layouts.
	 */
	public void undoRemoveAggregation2(JetRptCTCrossTab crosstab, Vector info) {
		// An empty vector means the removal changed nothing.
		if (info.size() == 0) return;
		ConditionalFormattingLogic cfLogic = ObjectLogicFactory
				.getConditionalFormattingLogic();
		Object trace = info.get(0);
		Vector children = crosstab.getChildren();
		// retrieve infos from aggInfo
		if (trace instanceof CTSumFldInfo) {
			CTSumFldInfo fldInfo = (CTSumFldInfo) trace;
			// retrieve aggrInfo
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					aggInfo.aggFunc.set(fldInfo.get_aggFunc());
					aggInfo.field.set(fldInfo.get_relativeField());
					aggInfo.blColumnName.set(fldInfo.get_blColumnName());
					aggInfo.mDMName.set(fldInfo.get_MDMName());
					break;
				}
			}
			// Pairs start at position 1 because position 0 holds the summary info.
			for (int i = 1; i < info.size(); i+=2) {
				ConditionalFormatable cf = (ConditionalFormatable) info.get(i);
				Vector conds = (Vector) info.get(i +1);
				try {
					cfLogic.setConditionalFormatting(cf, conds);
				} catch (ConditionException ex) {
					if(JRLog.isError(2)){
						JRLog.error(2,ex);
					}
				}
			}
			return;
		}
		// restore index values
		Vector changeIndex = (Vector) info.get(0);
		Vector addedFlds = (Vector) info.get(1);
		// Survivors now hold indexes 0..n-1, and position i goes back to changeIndex[i], working
		// from the end. For [0,2,3], 2 becomes 3 before 1 becomes 2. Going forward would turn 1
		// into 2 and then both into 3.
		for (int i = changeIndex.size() - 1; i >= 0; i--) {
			int newIndex = ((Integer) changeIndex.get(i)).intValue();
			int oldIndex = i;
			if (oldIndex != newIndex) {
				for (int j = 0; j < children.size(); j++) {
					Object obj = children.get(j);
					if (obj instanceof JetRptCTAggField) {
						JetRptCTAggField aggField = (JetRptCTAggField) obj;
						if (aggField.index.get() == oldIndex) {
							aggField.index.set(newIndex);
						}
						if (aggField instanceof JetRptCTAggSpecialField) {
							JetRptCTAggSpecialField spField = (JetRptCTAggSpecialField) aggField;
							if (spField.referIndex.get() == oldIndex)
								spField.referIndex.set(newIndex);
						}
					} else if (obj instanceof JetRptCTAggInfo) {
						JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
						if (aggInfo.index.get() == oldIndex) {
							aggInfo.index.set(newIndex);
						}
					} else if (obj instanceof JetRptCTHdLabelField) {
						JetRptCTHdLabelField hdLField = (JetRptCTHdLabelField) obj;
						if (hdLField.index.get() == oldIndex) {
							hdLField.index.set(newIndex);
						}
					}
				}
			}
		}
		// add deleted fields back
		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Removed objects come back with their saved conditional formats. Labels and infos were
		// stored with empty vectors, so nothing is set for them.
		for (int i = 0; i < addedFlds.size(); i += 2) {
			JetObject jobject = (JetObject) addedFlds.get(i);
			basicLogic.add(crosstab, jobject);
			if (jobject instanceof ConditionalFormatable) {
				ConditionalFormatable cf = (ConditionalFormatable) jobject;
				Vector conds = (Vector) addedFlds.get(i + 1);
				if (conds.size() > 0)
					try {
						cfLogic.setConditionalFormatting(cf, conds);
					} catch (ConditionException ex) {
						if(JRLog.isError(2)){
							JRLog.error(2,ex);
						}
					}
			}

		}
		// Formats are renamed again and sizes recomputed once every object is back.
		updateConditionalFormats(crosstab);
		CrosstableGeometryState _model = new CrosstableGeometryState(crosstab);
		CrosstabLogicImpl logic = new CrosstabLogicImpl();
		logic.applyGeometry(crosstab, _model);
	}

	/**
	 * Returns the data needed to undo the removal.
	 */
	public Vector removeAggregation2(JetRptCTCrossTab crosstab, int index) {
		ConditionalFormattingLogic cfLogic = ObjectLogicFactory
				.getConditionalFormattingLogic();
		Vector removedCondFields = new Vector(0);
		Vector children = crosstab.getChildren();
		// should update children info , then call remove
		CrosstableInfo crosstableInfo = CrosstableInfo
				.getCrosstableInfo(crosstab);
		Vector aggFldInfos = crosstableInfo.getSummaryFldInfos();
		int beDelIndex = index;
		// The sole summary at index 0 is blanked rather than deleted, so the crosstab always keeps
		// at least one summary.
		if (beDelIndex == 0 && aggFldInfos.size() == 1) {
			CTSumFldInfo aggFldInfo = (CTSumFldInfo) aggFldInfos.get(0);
			// A summary that is already blank leaves nothing to undo, so the empty vector is
			// returned.
			if (aggFldInfo.get_aggFunc().equals(""))
				return removedCondFields;
			// retrieve aggrInfo
			removedCondFields.add(aggFldInfo);
			// The info's function, field, column and MDM name are cleared, and each cell's
			// conditional formats are saved and removed. The cells themselves stay.
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					aggInfo.aggFunc.set("");
					aggInfo.field.set("");
					aggInfo.blColumnName.set("");
					aggInfo.mDMName.set("");
				} else if (obj instanceof JetRptCTAggField) {
					ConditionalFormatable cf = (ConditionalFormatable) obj;
					if (cf.hasConditionalFormat()) {
						try {
							Vector conds = new Vector(0);
							conds = cfLogic.getConditionalFormatting(cf);
							removedCondFields.add(cf);
							removedCondFields.add(conds);
						} catch (ConditionException e) {
							if(JRLog.isError(2)){
								JRLog.error(2,e);
							}
						}

						cfLogic.removeConditionalFormatList(cf);
					}

				}
			}
			return removedCondFields;
		}

		// delIndices holds the removed index plus every special summary whose referIndex points at
		// it. indicesValue holds the survivors' old indexes. With summaries 0 to 3, removing 1
		// while a special at 3 refers to 1 gives delIndices [1,3] and indicesValue [0,2].
		Vector delIndices = new Vector();
		Vector indicesValue = new Vector();
		delIndices.add(new Integer(beDelIndex));
		// record the index needed be delete
		for (int i = 0; i < aggFldInfos.size(); i++) {
			CTSumFldInfo aggFldInfo = (CTSumFldInfo) aggFldInfos.get(i);
			if (aggFldInfo instanceof CTSpecialFldInfo) {
				CTSpecialFldInfo speInfo = (CTSpecialFldInfo) aggFldInfo;
				if (speInfo.get_referIndex() == beDelIndex) {
					// delete it, relative field deleted
					delIndices.add(new Integer(i));
					continue;
				}
			}
			if (i == beDelIndex)
				continue;
			indicesValue.add(new Integer(i));
		}
		// Removed cells are saved with their formats. Infos and labels are saved with empty
		// vectors, so removedCondFields stays in object/format pairs.
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof JetRptCTAggField) {
				JetRptCTAggField aggField = (JetRptCTAggField) obj;
				if (delIndices.contains(new Integer(aggField.index.get()))) {
					try {
						Vector conds = new Vector(0);
						conds = cfLogic.getConditionalFormatting(aggField);
						removedCondFields.add(aggField);
						removedCondFields.add(conds);
					} catch (ConditionException e) {
						if(JRLog.isError(2)){
							JRLog.error(2,e);
						}
					}

				}
			} else if (obj instanceof JetRptCTAggInfo) {
				JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
				if (delIndices.contains(new Integer(aggInfo.index.get()))) {
					removedCondFields.add(aggInfo);
					removedCondFields.add(new Vector(0));
				}
			} else if (obj instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField hdLabelField = (JetRptCTHdLabelField) obj;
				if (delIndices.contains(new Integer(hdLabelField.index.get()))) {
					removedCondFields.add(hdLabelField);
					removedCondFields.add(new Vector(0));
				}
			}
		}
		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Removal waits until the scan ends, so the children vector is not changed while it is
		// being walked.
		for (int i = 0; i < removedCondFields.size(); i += 2) {
			basicLogic.remove((JetObject) removedCondFields.get(i));
		}

		// Survivors are renumbered 0..n-1 in ascending order. Forward order works because each old
		// index is at least its new one: for [0,2,3], 2 becomes 1 and then 3 becomes 2, each
		// moving into a number already freed.
		Collections.sort(indicesValue);
		for (int i = 0; i < indicesValue.size(); i++) {
			int oldIndex = ((Integer) indicesValue.get(i)).intValue();
			int newIndex = i;
			if (oldIndex != newIndex) {
				for (int j = 0; j < children.size(); j++) {
					Object obj = children.get(j);
					if (obj instanceof JetRptCTAggField) {
						JetRptCTAggField aggField = (JetRptCTAggField) obj;
						if (aggField.index.get() == oldIndex) {
							aggField.index.set(newIndex);
						}
						if (aggField instanceof JetRptCTAggSpecialField) {
							JetRptCTAggSpecialField spField = (JetRptCTAggSpecialField) aggField;
							if (spField.referIndex.get() == oldIndex)
								spField.referIndex.set(newIndex);
						}
					} else if (obj instanceof JetRptCTAggInfo) {
						JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
						if (aggInfo.index.get() == oldIndex) {
							aggInfo.index.set(newIndex);
						}
					} else if (obj instanceof JetRptCTHdLabelField) {
						JetRptCTHdLabelField hdLabelField = (JetRptCTHdLabelField) obj;
						if (hdLabelField.index.get() == oldIndex) {
							hdLabelField.index.set(newIndex);
						}
					}
				}
			}
		}
		updateConditionalFormats(crosstab);
		CrosstableGeometryState _model = new CrosstableGeometryState(crosstab);
		CrosstabLogicImpl logic = new CrosstabLogicImpl();
		logic.applyGeometry(crosstab, _model);
		// The returned layout [indicesValue, removedCondFields] is what undoRemoveAggregation2
		// expects.
		Vector result = new Vector(2);
		result.add(indicesValue);
		result.add(removedCondFields);
		return result;
	}

	/**
	 * Removes the summary that insertAggregation2 added at index. With a single summary, index 1
	 * maps to 0 as in removeAggregation. The undo data of that removal is discarded.
	 */
	public void undoInsertAggregation2(JetRptCTCrossTab crosstab, int index) {
		CrosstableInfo crosstableInfo = CrosstableInfo
				.getCrosstableInfo(crosstab);
		Vector aggFldInfos = crosstableInfo.getSummaryFldInfos();
		int position = index;
		if (aggFldInfos.size() == 1) {
			if (aggFldInfos.size() == 1 && index == 1)
				position = 0;
		}
		removeAggregation2(crosstab, position);
	}

	/**
	 * True only when there is exactly one summary and both its function and business-layer column
	 * are null or empty.
	 */
	private boolean isPlaceholderSummary(Vector aggFldInfos) {
		boolean isEqual = false;
		CTSumFldInfo aggInfo = null;
		if (aggFldInfos.size() == 1) {
			aggInfo = (CTSumFldInfo) aggFldInfos.get(0);
			String func = aggInfo.get_aggFunc();
			if (func == null || func.length() == 0) {
				String field = aggInfo.get_blColumnName();
				if (field == null || field.length() == 0) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}

	/**
	 * Adds a summary to the existing children in place: an info, labels when titles or labels
	 * exist, and a cell for every depth pair, sized from existing neighbours.
	 */
	public void insertAggregation2(JetRptCTCrossTab crosstab, CTSumFldInfo newInfo,
			int index) {
		Vector children = crosstab.getChildren();
		JetRptCTAggInfo newAggInfo;
		CrosstableInfo crosstableInfo = CrosstableInfo
				.getCrosstableInfo(crosstab);
		Vector aggFldInfos = crosstableInfo.getSummaryFldInfos();
		// A placeholder summary is filled in instead: its info takes the new values and the
		// existing cells are reformatted, with no children added.
		if (isPlaceholderSummary(aggFldInfos)) {
			DataSet _ds = getUsedDataSet(crosstab);
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					aggInfo.aggFunc.set(newInfo.get_aggFunc());
					aggInfo.field.set(newInfo.get_relativeField());
					aggInfo.blColumnName.set(newInfo.get_blColumnName());
					aggInfo.mDMName.set(newInfo.get_MDMName());
				} else if (obj instanceof JetRptCTAggField) {
					JetRptCTAggField aggField = (JetRptCTAggField) obj;
					applyAggFormat(aggField, _ds, newInfo, crosstab);
				}
			}
			return;
		}
		// Inserting before the end raises every index and referIndex at or above index by one, to
		// free the slot. Appending needs no shift.
		if (aggFldInfos.size() != index) {
			// increment index values
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof JetRptCTAggField) {
					JetRptCTAggField aggField = (JetRptCTAggField) obj;
					if (aggField.index.get() >= index)
						aggField.index.set(aggField.index.get() + 1);
					if (aggField instanceof JetRptCTAggSpecialField) {
						JetRptCTAggSpecialField spField = (JetRptCTAggSpecialField) aggField;
						if (spField.referIndex.get() >= index)
							spField.referIndex.set(spField.referIndex.get() + 1);
					}
				} else if (obj instanceof JetRptCTAggInfo) {
					JetRptCTAggInfo aggInfo = (JetRptCTAggInfo) obj;
					if (aggInfo.index.get() >= index)
						aggInfo.index.set(aggInfo.index.get() + 1);
				} else if (obj instanceof JetRptCTHdLabelField) {
					JetRptCTHdLabelField hdLabelField = (JetRptCTHdLabelField) obj;
					if (hdLabelField.index.get() >= index)
						hdLabelField.index.set(hdLabelField.index.get() + 1);
				}
			}
		}

		Vector aggFieldToInsert = new Vector();
		boolean needDrillDown = false;
		// The variable columnTotalOnLeft holds hasSummaryLabel. Labels are built when it, a row
		// title or a column title is present.
		boolean columnTotalOnLeft = hasSummaryLabel(crosstableInfo);
		needDrillDown = hasRowTitle(crosstableInfo) | hasColumnTitle(crosstableInfo)
				| columnTotalOnLeft;
		Vector columnFldInfos = crosstableInfo.getColumnFldInfos();
		Vector rowFldInfos = crosstableInfo.getRowFldInfos();

		DataSet ds = getUsedDataSet(crosstab);
		newAggInfo = createAggInfo(index, newInfo);
		aggFieldToInsert.add(newAggInfo);

		if (needDrillDown) {
			int lastDepth;
			// Each new label copies the height of the first existing label at the same depth,
			// defaulting to 1037 when none is found.
			if (crosstableInfo.isHorizontal()) {
				for (int i = 0; i < columnFldInfos.size() + 1; i++) {
					JetRptCTHdLabelField jFilter = createHeaderLabelField(
							i, true, index, newInfo.get_label());
					lastDepth = 1037;
					for (int j = 0; j < children.size(); j++) {
						Object child = children.get(j);
						if (!(child instanceof JetRptCTHdLabelField))
							continue;
						JetRptCTHdLabelField hdLableField = (JetRptCTHdLabelField) child;

						if (hdLableField.depth.get() == i) {
							lastDepth = hdLableField.height.getUnit();
							break;
						}
					}
					jFilter.height.setUnitValue(lastDepth);
					jFilter.width.setUnitValue(4800);
					aggFieldToInsert.add(jFilter);
				}
			} else {
				// In vertical layout each new label copies the width of the first existing label
				// at its depth instead, defaulting to 4800.
				for (int i = 0; i < rowFldInfos.size() + 1; i++) {
					JetRptCTHdLabelField jFilter = createHeaderLabelField(
							i, false, index, newInfo.get_label()); // horizental =
																	// false
					lastDepth = 4800;
					for (int j = 0; j < children.size(); j++) {
						Object child = children.get(j);
						if (!(child instanceof JetRptCTHdLabelField))
							continue;
						JetRptCTHdLabelField hdLableField = (JetRptCTHdLabelField) child;
						if (hdLableField.depth.get() == i) {
							lastDepth = hdLableField.width.getUnit();
							break;
						}
					}
					jFilter.height.setUnitValue(1037);
					jFilter.width.setUnitValue(lastDepth);
					aggFieldToInsert.add(jFilter);
				}
			}
		}
		// One cell per depth pair. Horizontal layout copies the height of an existing cell at the
		// same ydepth, vertical layout the width of one at the same xdepth, and the other
		// dimension keeps its default.
		for (int i = 0; i < columnFldInfos.size() + 1; i++) {
			for (int j = 0; j < rowFldInfos.size() + 1; j++) {
				JetRptCTAggField aggFld = createAggField(i, j, index, newInfo, ds);

				int sfDepth = 4800;
				int lastDepth = 1037;
				if (crosstableInfo.isHorizontal()) {
					// take the height of an existing field in the same row depth
					for (int k = 0; k < children.size(); k++) {
						Object child = children.get(k);
						if (!(child instanceof JetRptCTAggField))
							continue;
						JetRptCTAggField fld = (JetRptCTAggField) child;
						if (fld.ydepth.get() == j) {
							lastDepth = fld.height.getUnit();
							break;
						}
					}
				} else {
					for (int k = 0; k < children.size(); k++) {
						Object child = children.get(k);
						if (!(child instanceof JetRptCTAggField))
							continue;
						JetRptCTAggField fld = (JetRptCTAggField) child;
						if (fld.xdepth.get() == i) {
							sfDepth = fld.width.getUnit();
							break;
						}
					}
				}
				aggFld.height.setUnitValue(lastDepth);
				aggFld.width.setUnitValue(sfDepth);
				applyAggFormat(aggFld, ds, newInfo, crosstab);
				aggFieldToInsert.add(aggFld);
			}
		}

		BasicComponentLogic basicLogic = ObjectLogicFactory
				.getBasicComponentLogic();
		// Every new object is added before applyInheritedStyles runs over the same list.
		for (int i = 0; i < aggFieldToInsert.size(); i++) {
			basicLogic.add(crosstab, (JetObject) aggFieldToInsert.get(i));
		}
		// Styles, conditional format renaming and geometry run once, over all the added objects.
		applyInheritedStyles(crosstab, aggFieldToInsert, crosstab.styleList.get());
		updateConditionalFormats(crosstab);
		CrosstableGeometryState _model = new CrosstableGeometryState(crosstab);
		CrosstabLogicImpl logic = new CrosstabLogicImpl();
		logic.applyGeometry(crosstab, _model);
	}

    /**
     * Removes the header level mdx of the column (isX) or row side and returns
     * the undo data: removed fields with their formatting, the state of the
     * remaining fields and the undo data of removed special aggregations.
     */
    private Vector removeHeaderLevel(JetRptCTCrossTab crosstab, boolean isX, int mdx) throws ConditionException
    {
        CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
        Vector vcColFld = info.getColumnFldInfos();
        Vector vcRowFld = info.getRowFldInfos();
        Vector removedVec = new Vector();
        Vector children = crosstab.getChildren();
        ConditionalFormattingLogic cfLogic = ObjectLogicFactory.getConditionalFormattingLogic();
        Vector aggUndoVec = new Vector(0);
        Vector vcIndexes = new Vector();
        // Special cells tied to the removed level are found first: type 1 when isX is true or type
        // 2 when it is false, with breakBy or refer equal to mdx.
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
        // Removing the highest index first matters because removeAggregation2 renumbers every
        // summary above the one it removes, which would leave lower recorded indexes still valid
        // but shift higher ones.
        for(int i = vcIndexes.size() - 1; i >= 0; i--)
            aggUndoVec.add(removeAggregation2(crosstab, ((Integer)vcIndexes.get(i)).intValue()));

        // Cells and labels use depth 0 for the total, so header level mdx sits at cell depth
        // mdx+1. Those cells are removed and deeper ones move down: removing level 0 of [Year,
        // Month] removes cells at xdepth 1 and turns xdepth 2 into 1.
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
                    // Remaining specials on this axis count depths on the header scale, and their
                    // own cell at depth mdx is removed.
                    if(isX && type == 1 || !isX && type == 2)
                    {
                        // Removing level 1 from refer 2 and breakBy 3 gives refer 1 and breakBy 2.
                        // With refer 0 and breakBy 3, only breakBy drops, to 2.
                        if(mdx <= refer)
                        {
                            special.refer.set(refer - 1);
                            if(breakBy != -1)
                                special.breakBy.set(breakBy - 1);
                        } else
                        if(mdx > refer && mdx <= breakBy)
                            special.breakBy.set(breakBy - 1);
                        if(t_depth.get() == mdx)
                        {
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
                // Header DB fields and title fields use the level itself as depth, so the one at
                // mdx is removed and deeper ones move up one place.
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
                    // With more than one level, removing the last level drops the text field at
                    // depth mdx, and any other level drops the one at mdx+1 and shifts deeper ones
                    // down. With 3 levels, mdx 2 removes depth 2, and mdx 0 removes depth 1 and
                    // turns depth 2 into 1. With one level nothing is removed.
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
        // removedVec alternates object and formatting, so every second entry is a child to remove.
        for(int i = 0; i < removedVec.size(); i += 2)
            logic.remove((JetObject)removedVec.get(i));

        // Formats still naming the removed level are rewritten, and the previous ones are kept in
        // stateVec for undo.
        Vector stateVec = rewriteFormatsAfterDrill(crosstab);
        CrosstableGeometryState geometry = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().applyGeometry(crosstab, geometry);
        Vector undoVec = new Vector(3);
        undoVec.add(removedVec);
        undoVec.add(stateVec);
        undoVec.add(aggUndoVec);
        return undoVec;
    }

    /**
     * Restores a header level removed by removeHeaderLevel from its undo data.
     */
    private void restoreHeaderLevel(JetRptCTCrossTab crosstab, boolean isX, int mdx, Vector vcUndo)
    {
        CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
        Vector vcColFld = info.getColumnFldInfos();
        Vector vcRowFld = info.getRowFldInfos();
        Vector children = crosstab.getChildren();
        // Depths are raised first with the same thresholds used for removal, which reopens the
        // slots that the removed objects still record.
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
        // The removed objects are added back with the depths they had before removal.
        for(int i = 0; i < removedVec.size(); i += 2)
            logic.add(crosstab, (JetObject)removedVec.get(i));

        // Formats are restored only after the objects are children again.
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

        // stateVec undoes the renaming that rewriteFormatsAfterDrill applied during removal.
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

        updateConditionalFormats(crosstab);
        // Special summaries come back in the reverse of their removal order, so each undo vector
        // meets the state it was recorded against.
        Vector aggUndoVec = (Vector)vcUndo.get(2);
        for(int i = aggUndoVec.size() - 1; i >= 0; i--)
            undoRemoveAggregation2(crosstab, (Vector)aggUndoVec.get(i));

        CrosstableGeometryState geometry = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().applyGeometry(crosstab, geometry);
    }

    @Override
    public Vector removeRow2(JetRptCTCrossTab crosstab, int mdx)
    {
        // Returns null when conditional formatting cannot be read, after logging at level 2.
        try
        {
            return removeHeaderLevel(crosstab, false, mdx);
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
        restoreHeaderLevel(crosstab, false, mdx, vcRow);
    }

    @Override
    public Vector removeColumn2(JetRptCTCrossTab crosstab, int mdx)
    {
        try
        {
            return removeHeaderLevel(crosstab, true, mdx);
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
        restoreHeaderLevel(crosstab, true, mdx, vcRow);
    }

    /**
     * Inserts header level cbTotal on the column side (isX) or row side of the existing children
     * and returns the new objects. undoInsertRow2 and undoInsertColumn2 remove them again through
     * removeHeaderLevel.
     */
    private Vector insertHeaderLevel(JetRptCTCrossTab crosstab, boolean isX, CTHdFldInfo hdInfo, int cbTotal)
    {
        Vector children = crosstab.getChildren();
        CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
        Vector vcSummaryFldInfos = info.getSummaryFldInfos();
        Vector vcColFld = info.getColumnFldInfos();
        Vector vcRowFld = info.getRowFldInfos();
        boolean isHor = info.isHorizontal();
        boolean insertCStotal = hasSummaryLabel(info);
        boolean hasTitle = hasRowTitle(info) | hasColumnTitle(info);
        boolean hasCStotal = hasTitle | insertCStotal;
        Vector undoVec = new Vector(10);
        DataSet ds = getUsedDataSet(crosstab);
        // Cells and labels at depth cbTotal+1 or more move up, and so do header DB and title
        // fields at cbTotal or more. Inserting at 0 moves a cell at xdepth 1 to 2 and a header at
        // depth 0 to 1.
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
                        // Both the cell and the CTSpecialFldInfo at its summary index are updated,
                        // so the info agrees with the cells. Inserting at 1 into refer 1 and
                        // breakBy 2 gives 2 and 3.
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
                    // Total text fields shift only when the axis has more than one level.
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
            // Each summary gets one new cell per depth of the other axis, and loopCount is that
            // axis's field count plus one.
            int loopCount = isX ? vcRowFld.size() + 1 : vcColFld.size() + 1;
            for(int j = 0; j < loopCount; j++)
            {
                // Ordinary new cells sit at depth cbTotal+1 on this axis and at depth j on the
                // other.
                int col = isX ? cbTotal + 1 : j;
                int row = isX ? j : cbTotal + 1;
                int height = 1037;
                int width = 4800;
                // A new column level copies the height of an existing cell at the same row depth,
                // and a new row level the width of one at the same column depth. Otherwise the
                // defaults stay.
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
                    // Type 0 always gets new cells, at depth cbTotal+1. A special on this axis
                    // gets them at depth cbTotal when cbTotal is within its refer/breakBy range,
                    // where -1 leaves that end open. A special of the other axis's type gets none.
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
                        col = isX ? cbTotal : j;
                        row = isX ? j : cbTotal;
                    }
                    if(bNeedToAdd)
                    {
                        JetRptCTAggSpecialField special = createSpecialField(col, row, i, specialInfo, ds);
                        special.height.setUnitValue(height);
                        special.width.setUnitValue(width);
                        applyAggFormat(special, ds, sumInfo, crosstab);
                        undoVec.add(special);
                    }
                } else
                {
                    JetRptCTAggField FRFld = createAggField(col, row, i, sumInfo, ds);
                    FRFld.height.setUnitValue(height);
                    FRFld.width.setUnitValue(width);
                    applyAggFormat(FRFld, ds, sumInfo, crosstab);
                    undoVec.add(FRFld);
                }
            }

        }

        if(hasCStotal)
        {
            // Labels follow the layout: a vertical layout adds Y labels for a new row level, and a
            // horizontal one X labels for a new column level. Other combinations add no labels.
            if(!isHor && !isX)
            {
                for(int i = 0; i < summary_size; i++)
                {
                    JetRptCTHdLabelField txtFld = createHeaderLabelField(cbTotal + 1, false, i, ((CTSumFldInfo)vcSummaryFldInfos.get(i)).get_label());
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
                    JetRptCTHdLabelField txtFld = createHeaderLabelField(cbTotal + 1, true, i, ((CTSumFldInfo)vcSummaryFldInfos.get(i)).get_label());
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
        // The new header takes style values from the info's properties, like new headers in
        // formatCrosstab.
        JetRptCTHdDBField headerFld = createHeaderField(cbTotal, hdInfo);
        applyStyle(headerFld, hdInfo.getProperties());
        headerFld.height.setUnitValue(1037);
        headerFld.width.setUnitValue(4800);
        undoVec.add(headerFld);
        // A title field is created only when some header already has a title.
        if(hasTitle)
            undoVec.add(createHeaderTitleField(cbTotal, isX, hdInfo.get_title()));
        // start_depth of the new total text field: 1 with one level, cbTotal when cbTotal equals
        // the level count, else cbTotal+1. With 3 levels and cbTotal 1 it is 2.
        int field_size = isX ? vcColFld.size() : vcRowFld.size();
        if(field_size >= 1)
        {
            int start_depth = 0;
            if(field_size == 1)
                start_depth = 1;
            else
            if(field_size == cbTotal)
                start_depth = cbTotal;
            else
                start_depth = cbTotal + 1;
            undoVec.add(createHeaderTextField(start_depth, isX));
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
                // Children are scanned from the end. The first cell found with the same summary
                // index is kept unless a later one is deeper on both axes. The new cells are not
                // children yet, so only existing cells are candidates.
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
                    Vector propertyNames = formatPropertyNames();
                    for(int k = 0; k < propertyNames.size(); k++)
                    {
                        String propertyName = (String)propertyNames.get(k);
                        JetProperty statusOb = upFld.getProperty(propertyName);
                        JetProperty realOb = sameFld.getProperty(propertyName);
                        // Each property named by formatPropertyNames() is copied as a unit string.
                        realOb.setUnitValue(statusOb.toUnitString());
                    }

                }
            }
        }

        BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
        Vector undov2 = undoVec;
        // Every new object joins the crosstab before applyInheritedStyles runs over the same
        // vector.
        for(int i = 0; i < undov2.size(); i++)
            logic.add(crosstab, (JetObject)undov2.get(i));

        applyInheritedStyles(crosstab, undoVec, crosstab.styleList.get());
        updateConditionalFormats(crosstab);
        CrosstableGeometryState geometry = new CrosstableGeometryState(crosstab);
        new CrosstabLogicImpl().applyGeometry(crosstab, geometry);
        return undoVec;
    }

	/**
	 * Names of the properties copied from an existing cell onto new cells in insertHeaderLevel,
	 * just Format.
	 */
	private Vector formatPropertyNames()
	{
		Vector oldValues = new Vector(10);
		oldValues.add("Format");
		return oldValues;
	}

	/**
	 * Runs removeHeaderLevel, discards its undo data and logs a ConditionException at level 2.
	 */
	private void removeHeaderLevelQuietly(JetRptCTCrossTab crosstab, boolean
				  isColumn, int index)
	{
		try
		{
			removeHeaderLevel(crosstab, isColumn, index);
		}
		catch (ConditionException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
		}
	}

	public void insertRow2(JetRptCTCrossTab crosstab, CTHdFldInfo fieldInfo, int index)
	{
		// index is the level position, and the new row header is placed at that depth.
		insertHeaderLevel(crosstab, false, fieldInfo, index);
	}

	public void undoInsertRow2(JetRptCTCrossTab crosstab, int index)
	{
		// Removes the level that insertRow2 added, without keeping undo data.
		removeHeaderLevelQuietly(crosstab, false, index);
	}

	public void insertColumn2(JetRptCTCrossTab crosstab, CTHdFldInfo fieldInfo, int index)
	{
		insertHeaderLevel(crosstab, true, fieldInfo, index);
	}

	public void undoInsertColumn2(JetRptCTCrossTab crosstab, int index)
	{
		removeHeaderLevelQuietly(crosstab, true, index);
	}

	/**
	 * Moves header level header from one axis to position destHeader on the other, using
	 * removeHeaderLevel and then insertHeaderLevel. The removed fields' styles are then copied
	 * onto their replacements. Returns [isColumn, header, destHeader, removal data] for
	 * undoPivotHeader2.
	 */
	public Vector pivotHeader2(JetRptCTCrossTab crosstab, boolean isColumn, int header, int destHeader)
	{
		CrosstableInfo crInfo = CrosstableInfo.getCrosstableInfo(crosstab);
		Vector columnInfo = crInfo.getColumnFldInfos();
		Vector rowInfo = crInfo.getRowFldInfos();
		CTHdFldInfo fldInfo;
		if (isColumn)
			fldInfo = (CTHdFldInfo) columnInfo.get(header);
		else
			fldInfo = (CTHdFldInfo) rowInfo.get(header);
		// The info's axis flag is flipped first, so createHeaderField gives the new header the
		// flag of its new axis.
		fldInfo.set_isXheader(!fldInfo.get_isXheader());
		Vector oldValues = null;
		// A failure here is logged at level 2, and null is returned.
		try
		{
			oldValues = removeHeaderLevel(crosstab, isColumn, header);
		}
		catch (ConditionException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
			return null;
		}
		Vector affected = insertHeaderLevel(crosstab, !isColumn, fldInfo, destHeader);
		// Saved styles and formats go onto the fields that insertHeaderLevel just created.
		restoreAggFieldStyles(affected, oldValues, isColumn);
		updateConditionalFormats(crosstab);
		Vector ret = new Vector(4);
		ret.add(new Boolean(isColumn));
		ret.add(new Integer(header));
		ret.add(new Integer(destHeader));			
		ret.add(oldValues);
		return ret;
	}

	/**
	 *修改样式设置
	 */
	private void restoreAggFieldStyles(Vector comps, Vector oldValues, boolean isColumn)
	{
		// Only the removed objects, at position 0 of the removal data, are consulted, read as
		// pairs of object and formatting.
		ConditionalFormattingLogic cfLogic = ObjectLogicFactory.getConditionalFormattingLogic();
		Vector oldValue = (Vector) oldValues.get(0);
			for (int j = 0; j < comps.size(); j++)
			{
				Object obj = comps.get(j);
				if (obj instanceof JetRptCTAggField)
				{
					JetRptCTAggField field = (JetRptCTAggField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTAggField)
						{
							JetRptCTAggField element = (JetRptCTAggField) o;
							// A cell matches a removed one with the same summary index that sat at
							// the same depth of the unchanged axis. When a column moves to rows, a
							// new cell's xdepth must equal the removed cell's ydepth, and the
							// reverse when a row moves.
							if (field.index.get() == element.index.get()
												  && (isColumn && (field.xdepth.get() == element.ydepth.get()) ||
												  (!isColumn && (field.ydepth.get() == element.xdepth.get()))))
							{
								// The field's view component is removed before its properties are
								// copied from the matched object.
								if (ireport instanceof JetRptReport)
									ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
														  field, true);
								Hashtable styles = element.getProperties();
								Vector columnName=copiedPropertyNames(field);
								copyListedProperties(styles, field,columnName);
								Vector propertys = (Vector) oldValue.get(i + 1);
								if (propertys != null && propertys.size() > 0)
								{
									try
									{
										cfLogic.setConditionalFormatting(field, propertys);
									}
									catch (ConditionException e)
									{
										if (JRLog.isError(2))
											JRLog.error(2, e);
									}
								}
							}
						}
					}
				}
				else if (obj instanceof JetRptCTHdDBField)
				{
					JetRptCTHdDBField field = (JetRptCTHdDBField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTHdDBField)
						{
							// Header DB, title and plain text fields take the first removed object
							// of their own kind, then stop searching.
							JetRptCTHdDBField element = (JetRptCTHdDBField) o;
	
							if (ireport instanceof JetRptReport)
								ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
													  field, true);
							Hashtable styles = element.getProperties();
							Vector columnName=copiedPropertyNames(field);
							copyListedProperties(styles, field,columnName);
							Vector propertys = (Vector) oldValue.get(i + 1);
							if (propertys != null && propertys.size() > 0)
							{
								try
								{
									cfLogic.setConditionalFormatting(field, propertys);
								}
								catch (ConditionException e)
								{
									if (JRLog.isError(2))
										JRLog.error(2, e);
								}
							}
							break;
						}
						else
							continue;
					}
				}
				else if (obj instanceof JetRptCTHdDBTitleField)
				{
					JetRptCTHdDBTitleField field = (JetRptCTHdDBTitleField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTHdDBTitleField)
						{
							JetRptCTHdDBTitleField element = (JetRptCTHdDBTitleField) o;
							if (ireport instanceof JetRptReport)
								ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
													  field, true);
							Hashtable styles = element.getProperties();
							Vector columnName=copiedPropertyNames(field);
							copyListedProperties(styles, field,columnName);
							break;
						}
						else
							continue;
					}
	
				}
				else if (obj instanceof JetRptCTHdLabelField)
				{
					JetRptCTHdLabelField field = (JetRptCTHdLabelField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if (o instanceof JetRptCTHdLabelField)
						{
							JetRptCTHdLabelField element = (JetRptCTHdLabelField) o;
							// Labels match by summary index, and every matching removed label is
							// applied in turn.
							if (field.index.get() == element.index.get())
							{
								if (ireport instanceof JetRptReport)
									ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
														  field, true);
								Hashtable styles = element.getProperties();
								Vector columnName=copiedPropertyNames(field);
								copyListedProperties(styles, field,columnName);
							}
						}
					}
				}
				else if (obj instanceof JetRptCTHdTextField)
				{
					JetRptCTHdTextField field = (JetRptCTHdTextField) obj;
					IReport ireport = basicComponentLogic.getIReportOf(field);
					for (int i = 0; i < oldValue.size(); i += 2)
					{
						Object o = oldValue.get(i);
						if ((o instanceof JetRptCTHdTextField) && !(o instanceof JetRptCTHdLabelField)
							  && !(o instanceof JetRptCTHdDBTitleField))
						{
							JetRptCTHdTextField element = (JetRptCTHdTextField) o;
							if (ireport instanceof JetRptReport)
								ObjectLogicFactory.getViewLogic().removeViewComponent((JetRptReport) ireport,
													  field, true);
							Hashtable styles = element.getProperties();
							Vector columnName=copiedPropertyNames(field);
							copyListedProperties(styles, field, columnName);
							break;
						}
					}
				}
			}
	}

	public void undoPivotHeader2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		// Reads back the four values that pivotHeader2 returned, in the same order.
		boolean isColumn = ((Boolean) oldValues.get(0)).booleanValue();
		int header = ((Integer) oldValues.get(1)).intValue();
		int destHeader = ((Integer) oldValues.get(2)).intValue();
		Vector oldValue = (Vector) oldValues.get(3);
		// The steps run in reverse order. First the insertion at destHeader on the opposite axis
		// is undone, then the saved values go to restoreHeaderLevel for the original axis and header.
		removeHeaderLevelQuietly(crosstab, !isColumn, destHeader);
		restoreHeaderLevel(crosstab, isColumn, header, oldValue);

	}

	private Vector moveHeaderLevel(JetRptCTCrossTab crosstab, boolean isColumn, int source, int destination)
	{
		// undoMoveHeaderLevel reads this back as [source, destination, isColumn, saved
		// vector]. The stored levels are the arguments as passed, before clamping.
		Vector oldValues = new Vector(3);
		oldValues.add(new Integer(source));
		oldValues.add(new Integer(destination));
		oldValues.add(new Boolean(isColumn));
		oldValues.add(new Vector(0));
		// Levels past the end are clamped to the last level, so with 3 levels a destination of 5
		// becomes 2.
		int s = source;
		int d = destination;
		if (d == s)
		{
			return oldValues;
		}
		CrosstableInfo crInfo = CrosstableInfo.getCrosstableInfo(crosstab);
		Vector columnInfo = crInfo.getColumnFldInfos();
		Vector rowInfo = crInfo.getRowFldInfos();
		Vector children = crosstab.getChildren();
		int maxLevel = isColumn ? columnInfo.size() : rowInfo.size();
		if (s >= maxLevel)
		{
			s = maxLevel - 1;
		}
		if (d >= maxLevel)
		{
			d = maxLevel - 1;
		}
		if (d == s)
		{
			return oldValues;
		}
		// Only header DB fields on the axis are renumbered. The one at s goes to d, and those in
		// between move one step toward s. With [A,B,C], s 0 and d 2 give A depth 2, B depth 0 and
		// C depth 1.
		JetRptCTHdDBField theDbField = null;
		for (int i = 0; i < children.size(); i++)
		{
			Object child = children.get(i);
			if ((child instanceof JetRptCTHdDBField))
			{
				JetRptCTHdDBField dbField = (JetRptCTHdDBField) child;
				if (dbField.isXheader.get() == isColumn)
				{
					int level = dbField.depth.get();
					if (level == s)
					{
						theDbField = dbField;
						dbField.depth.set(d);
					}
					else
					{
						if (dbField != theDbField)
						{
							if (s > d)
							{
								if (level >= d && level < s)
								{
									dbField.depth.set(level + 1);
								}
							}
							else
							{
								if (level > s && level <= d)
								{
									dbField.depth.set(level - 1);
								}
							}
						}
					}
				}
			}
		}
		// Formats that name the moved levels are rewritten, and the previous ones are stored in
		// slot 3 for undo.
		oldValues.set(3, rewriteFormatsAfterDrill(crosstab));
		return oldValues;
	}

	/**
	 * Moves the level back by passing the stored source and destination in swapped order, then
	 * restores the saved formatting pairs. The stored values are unclamped, and moveHeaderLevel
	 * clamps them again.
	 */
	private void undoMoveHeaderLevel(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		int source = ((Integer) oldValues.get(0)).intValue();
		int destination = ((Integer) oldValues.get(1)).intValue();
		boolean isColumn = ((Boolean) oldValues.get(2)).booleanValue();
		Vector objVec = (Vector) oldValues.get(3);
        ConditionalFormattingLogic cfl = ObjectLogicFactory.getConditionalFormattingLogic();
		// This inner move rewrites formats again, and the saved pairs below then replace those
		// rewritten formats.
		moveHeaderLevel(crosstab, isColumn, destination, source);

		for(int i=0;i<objVec.size();i+=2)
		{
			Object obj = objVec.get(i);
			if(obj instanceof ConditionalFormatable)
			{
				Vector propertys = (Vector)objVec.get(i+1);
				try
				{
					cfl.setConditionalFormatting((ConditionalFormatable)obj,propertys);
				}
				catch (ConditionException e)
				{
					if (JRLog.isError(2))
						JRLog.error(2, e);
				}
			}
		}
		return;
	}

	public Vector moveRow2(JetRptCTCrossTab crosstab, int header, int destHeader)
	{
		// Delegates to moveHeaderLevel on the row axis.
		return moveHeaderLevel(crosstab, false, header, destHeader);
	}

	public Vector moveColumn2(JetRptCTCrossTab crosstab, int header, int destHeader)
	{
		// Delegates to moveHeaderLevel on the column axis.
		return moveHeaderLevel(crosstab, true, header, destHeader);
	}

	public void undoMoveRow2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		undoMoveHeaderLevel(crosstab, oldValues);
	}

	public void undoMoveColumn2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
		undoMoveHeaderLevel(crosstab, oldValues);
	}

   /**
    * Rotates the existing children in place. It swaps each cell's xdepth and ydepth, flips the
    * axis flag of header, title and text fields, and adds or removes summary labels when the level
    * counts differ. Returns [true, added labels], [false, removed labels] or an empty vector.
    */
   public Vector rotateCrosstab2(JetRptCTCrossTab crosstab)
   {
      CrosstableInfo crInfo = CrosstableInfo.getCrosstableInfo(crosstab);
      Vector sumVec = crInfo.getSummaryFldInfos();
      Vector columnInfo = crInfo.getColumnFldInfos();
      Vector rowInfo = crInfo.getRowFldInfos();
      boolean isHor = crInfo.isHorizontal();
      Vector children = crosstab.getChildren();
      int rowSize = rowInfo.size();
      int columnSize = columnInfo.size();
      Vector newCrossCompVec = new Vector(0);
      Vector delCrossCompVec = new Vector(0);
      boolean flag = false;
      // Labels are adjusted only when the crosstab already has at least one label field.
      for(int i=0;i<children.size();i++)
      {
         Object obj = children.get(i);
         if(obj instanceof JetRptCTHdLabelField)
         {
            flag = true;
            break;
         }
      }
      if(rowSize != columnSize && flag)
      {
         if(isHor)
         {
            if(rowSize>columnSize)
            {
               int dif = rowSize-columnSize;
               int depth = rowSize;
               // Labels are added from depth rowSize down to columnSize+1, one per summary at each
               // depth. Horizontal layout with rowSize 3 and columnSize 1 adds depths 3 and 2.
               for(int i=0;i<dif;i++)
               {
                  for(int j=0;j<sumVec.size();j++)
                  {
                     JetRptCTHdLabelField label = createHeaderLabelField(depth,true,j,
                           ((CTSumFldInfo)sumVec.get(j)).get_label());
                     label.height.setUnitValue(1037);
                     label.width.setUnitValue(4800);
                     newCrossCompVec.add(label);
                  }
                  depth-=1;
               }
            }

         }
         else
         {
            if(columnSize>rowSize)
            {
               int dif = columnSize-rowSize;
               int depth = columnSize;
               for(int i=0;i<dif;i++)
               {
                  for(int j=0;j<sumVec.size();j++)
                  {
                     JetRptCTHdLabelField label = createHeaderLabelField(depth,false,j,
                           ((CTSumFldInfo)sumVec.get(j)).get_label());
                     label.height.setUnitValue(1037);
                     label.width.setUnitValue(4800);
                     newCrossCompVec.add(label);

                  }
                  depth-=1;
               }
            }

         }
      }
      for(int i=0;i<children.size();i++)
      {
         Object obj = children.get(i);
         // Header DB and title fields are tested before labels and labels before the general text
         // field, so labels keep their axis flag.
         if(obj instanceof JetRptCTHdDBField)
         {
            JetRptCTHdDBField dbField = (JetRptCTHdDBField)obj;
            dbField.isXheader.set(!dbField.isXheader.get());

         }
         else if(obj instanceof JetRptCTHdDBTitleField)
         {
            JetRptCTHdDBTitleField dbField = (JetRptCTHdDBTitleField)obj;
            dbField.isXheader.set(!dbField.isXheader.get());

         }
         else if(obj instanceof JetRptCTHdLabelField)
         {
            JetRptCTHdLabelField label = (JetRptCTHdLabelField)obj;
            if(rowSize != columnSize)
            {
               if(isHor)
               {
                  if(columnSize>rowSize)
                  {
                     int dif = columnSize-rowSize;
                     int depth = columnSize;
                     // Labels whose depth lies in (rowSize, columnSize] are removed, so columnSize
                     // 3 and rowSize 1 remove depths 2 and 3.
                     if(label.depth.get()<=depth && label.depth.get()>depth-dif)
                     {
                        delCrossCompVec.add(label);
                     }
                  }
               }
               else
               {
                  if(rowSize>columnSize)
                  {
                     int dif = rowSize-columnSize;
                     int depth = rowSize;
                     if(label.depth.get()<=depth && label.depth.get()>depth-dif)
                     {
                        delCrossCompVec.add(label);
                     }
                  }
               }
            }
         }
         else if(obj instanceof JetRptCTHdTextField)
         {
            JetRptCTHdTextField dbField = (JetRptCTHdTextField)obj;
            dbField.isXheader.set(!dbField.isXheader.get());
         }
         else if(obj instanceof JetRptCTAggField)
         {
            // Swapping the two depths moves each cell to the mirrored position of the grid.
            JetRptCTAggField fld = (JetRptCTAggField)obj;
            int x = fld.xdepth.get();
            int y = fld.ydepth.get();
            fld.xdepth.set(y);
            fld.ydepth.set(x);
         }

      }
      Vector newValues = new Vector(0);
      BasicComponentLogic compLogic = ObjectLogicFactory.getBasicComponentLogic();
      // At most one of the two lists is non-empty. In horizontal layout adding needs rowSize >
      // columnSize and removing needs the opposite, and vertical layout reverses both.
      if(newCrossCompVec.size()>0)
      {
         for(int i=0;i<newCrossCompVec.size();i++)
         {
            compLogic.add(crosstab,(JetObject)newCrossCompVec.get(i));
         }
         applyInheritedStyles(crosstab,newCrossCompVec,crosstab.styleList.get());
         newValues.add(new Boolean(true));
         newValues.add(newCrossCompVec);
      }
      else if(delCrossCompVec.size()>0)
      {
         for(int i=0;i<delCrossCompVec.size();i++)
         {
            compLogic.remove((JetObject)delCrossCompVec.get(i));
         }
         newValues.add(new Boolean(false));
         newValues.add(delCrossCompVec);
      }
      // Formats are renamed after the rotation, because paths change when the row and column axes
      // trade places.
      updateConditionalFormats(crosstab);
      return newValues;
   }

	/**
	 * Undoes a rotation by rotating the children again.
	 */
	public void undoRotateCrosstab2(JetRptCTCrossTab crosstab, Vector oldValues)
	{
      // With no label changes recorded, a second rotation is all that is needed.
      if(oldValues.size()==0)
      {
         rotateCrosstab2(crosstab);
         return;
      }

      boolean isAdd = ((Boolean)oldValues.get(0)).booleanValue();
      Vector olds = (Vector) oldValues.get(1);
      if(isAdd)
      {
         // When the first rotation added labels, only the second rotation is applied.
         rotateCrosstab2(crosstab);
      }
      else
      {
         // When labels were removed, the labels the second rotation adds are taken out and the
         // removed originals are added back, so the restored labels keep their earlier properties.
         Vector newVec = (Vector)rotateCrosstab2(crosstab).get(1);
         BasicComponentLogic compLogic =
            ObjectLogicFactory.getBasicComponentLogic();
         int i=0;
         for(i=0;i<newVec.size();i++)
         {
            compLogic.remove((JetRptCTHdLabelField)newVec.get(i));
         }
         for(i=0;i<olds.size();i++)
         {
            compLogic.add(crosstab,(JetRptCTHdLabelField)olds.get(i));
         }
      }
	}

   /**
    * Finds the SQL type of an aggregation cell's data. The cell's parent must be the crosstab, and
    * its summary info is found through the cell's index.
    */
   public int getAggFieldSqlType(JetUUniverse u, JetRptCTAggField aggFld,IReport ireport,String id)
   {
      int sqlType = 0;
      DataSetLogic dataSetLogic = ObjectLogicFactory.getDataSetLogic();
      int colNum = aggFld.index.get();
      JetRptCTAggInfo aggInfo = findAggInfo((JetRptCTCrossTab) aggFld.getParent(),colNum);
      DataContainerLogic mainLogic = ObjectLogicFactory.getDataContainerLogic();
      DataSet dataSet = mainLogic.getUsedDataSet((JetRptDataContainer)aggFld.getParent());
      int dataType = dataSet.getDataResourceType();
      // With data resource type 0, the id is looked up as a column directly and the result is
      // adjusted for the summary's aggregate function.
      if(dataType==0)
      {
         sqlType = dataSetLogic.getDataSqlType(u, ireport, dataSet.getDataSourceName(),
               dataSet.getQueryName(), dataSet.getBlName(), dataType, id,
               false);
         sqlType =dataSetLogic.getFuncSqlType(aggInfo.aggFunc.get(),sqlType);
         return sqlType;
      }
      else
      {
         Scope scope = new Scope(ireport,u,dataSet.getDataSourceName(),dataSet.getQueryName(),dataSet.getBlName(),dataType);
         BLNode blNode = scope.getBLNodeByBLQualifyName(id);
         // A measure's type is looked up with the final flag set to true and returned without
         // adjusting for a function.
         if (blNode instanceof MeasureInfo)
         {
            sqlType = dataSetLogic.getDataSqlType(u, ireport, dataSet.getDataSourceName(),
                  dataSet.getQueryName(), dataSet.getBlName(), dataType, id,
                  true);
            return sqlType;
         }
         else
         {
            // Any other node is taken as a data element. Its mapping name is looked up, then
            // adjusted for the summary's function.
            String columnName = ((DataElementInfo)blNode).getRefMappingName();
            sqlType = dataSetLogic.getDataSqlType(u, ireport, dataSet.getDataSourceName(),
                  dataSet.getQueryName(), dataSet.getBlName(), dataType, columnName,
                  false);
            sqlType =dataSetLogic.getFuncSqlType(aggInfo.aggFunc.get(),sqlType);
            return sqlType;
         }

      }
   }

   /**
    * Returns the first aggregation info whose index equals colNum, or null.
    */
   private JetRptCTAggInfo  findAggInfo(JetRptCTCrossTab crosstab,int colNum)
   {
      Vector children = crosstab.getChildren();
      for(int i=0;i<children.size();i++)
      {
         Object obj = children.get(i);
         if(obj instanceof JetRptCTAggInfo)
         {
            JetRptCTAggInfo agginfo = (JetRptCTAggInfo)obj;
            if(agginfo.index.get()==colNum)
            {
               return agginfo;
            }
         }
      }
      return null;
   }

	/**
	 * Returns field info for the crosstab's title object, or null when there is none.
	 */
	public DisplayFieldInfo getComponentTitleInfo(JetRptCTCrossTab crosstab)
	{
		JetRptTitleTextField titleObj = crosstab.getTitleObject();
		if (titleObj != null)
		{
			DisplayFieldInfo info = ObjectLogicFactory.getSimpleComponentLogic().createFieldInfo(titleObj, null);
			return info;
		}
		else
			return null;
	}

	public CrosstableInfo getCrosstableInfo(JetRptCTCrossTab crosstab)
	{
		return CrosstableInfo.getCrosstableInfo(crosstab);
	}

	/**
	 * Wraps the crosstab's info and attaches the title info, which is null for a crosstab without
	 * a title.
	 */
	public TransferCTInfo getTranferedCrosstabInfo(JetRptCTCrossTab crosstab)
	{
		CrosstableInfo info = CrosstableInfo.getCrosstableInfo(crosstab);
		TransferCTInfo crosstabInfo = new TransferCTInfo(info);
		crosstabInfo.setTitleObjInfo(getComponentTitleInfo(crosstab));
		return crosstabInfo;
	}
}
