package jet.reportLogic.objectLogic;
import java.util.Vector;
import jet.controls.JetStringList;
import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;

/**
 * Logic that creates crosstabs and edits their row, column and aggregation fields.
 */
public class CrosstabLogicImpl extends DataContainerLogicImpl implements
		CrosstabLogic {
	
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
		// Swapping an entry with itself changes nothing, so the reformat is skipped.
		if (fromIndex == toIndex)
			return ct;
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector smrs = cti.getSummaryFldInfos(); 
		// This swaps the two entries rather than shifting the ones between them. With [A,B,C],
		// fromIndex 0 and toIndex 2 gives [C,B,A]. Both indexes must be within the list, or Vector
		// throws.
		Object obj = smrs.get(toIndex);
		smrs.set(toIndex, smrs.get(fromIndex));
		smrs.set(fromIndex, obj);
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
		CrosstableInfo cti = CrosstableInfo.getCrosstableInfo(ct);
		Vector columns = cti.getColumnFldInfos(); 
		Object obj = columns.get(toIndex);
		columns.set(toIndex, columns.get(fromIndex));
		columns.set(fromIndex, obj);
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
    	CTHdFldInfo hfi = null;
    	if (src)
    		hfi = (CTHdFldInfo)columns.get(fromIndex);
    	else
    		hfi = (CTHdFldInfo)rows.get(fromIndex);
    	// The x flag is flipped before the move, so the field stays consistent with the list it
    	// ends up in. When src is true the field goes from the columns to the rows.
    	hfi.set_isXheader(!hfi.get_isXheader());
    	if (src){
    		// This removes the first element equal to hfi, not necessarily the one at fromIndex.
    		// toIndex refers to the destination list and may equal its size.
    		columns.remove(hfi);
    		rows.insertElementAt(hfi, toIndex);
    	}else{
    		rows.remove(hfi);
    		columns.insertElementAt(hfi, toIndex);
    	}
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
		CTHdFldInfo chi = (CTHdFldInfo)columns.get(idx);
		// The existing header is duplicated, so its other settings are kept. Only the field name,
		// column name and format come from hFldInfo.
		CTHdFldInfo chI = chi.duplicate();
		chI.set_fldname(hFldInfo.get_fldname());		
		chI.set_blColumnName(hFldInfo.get_blColumnName());
		Object format = hFldInfo.getProperty("Format");
		// The format is copied only if it is a String or a JetStringList. Any other value,
		// including null, keeps the old format.
		if (format instanceof String)
			((JetStringList)chI.getProperty("Format")).set((String)format);
		else if (format instanceof JetStringList)
			((JetStringList)chI.getProperty("Format")).set(((JetStringList)format).toUnitString());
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
		CTHdFldInfo rhI = rhi.duplicate();
		rhI.set_fldname(hFldInfo.get_fldname());		
		rhI.set_blColumnName(hFldInfo.get_blColumnName());
		Object format = hFldInfo.getProperty("Format");
		// Same format rule as resetColumn. The duplicate's Format property must be a JetStringList
		// for the cast.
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
    	// A special summary is stored in the same summary list, so a plain reset at idx applies.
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
		// Every header's x flag is flipped so that it matches the list it is swapped into.
		for (int i = 0; i < rows.size(); i++){
			CTHdFldInfo hi = (CTHdFldInfo)rows.get(i);
			hi.set_isXheader(!hi.get_isXheader());
		}
		for (int i = 0; i < columns.size(); i++){
			CTHdFldInfo hi = (CTHdFldInfo)columns.get(i);
			hi.set_isXheader(!hi.get_isXheader());
		}
		// The row list is copied before the lists are swapped, so the columns get a separate
		// vector instead of the one just read.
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
		// The info stores a horizontal flag, so the argument is inverted.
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
		rows.insertElementAt(rowFldInfo, index);
		cti.setRowFldInfos(rows);
		Vector smrs = cti.getSummaryFldInfos();
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				if (sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				// Special summaries with isX false hold row indexes in breakBy and refer, and -1
				// means unset. Indexes at or past the insert point move up one. Inserting at 1
				// turns 1 into 2 and leaves 0 alone.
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
				if (breakBy != -1 && breakBy >= index){
					// A summary broken by the removed row is dropped. The continue skips the refer
					// check so it is not queued a second time.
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
		// Matches are collected first and removed after the loop, because removing inside the
		// index loop would skip the entry after each removal.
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
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				if (!sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				// Same shifting as insertRow, but only for special summaries with isX true, whose
				// indexes point into the column list.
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
		for (int i = 0; i < smrs.size(); i++){
			CTSumFldInfo smr = (CTSumFldInfo)smrs.get(i);
			if (smr instanceof CTSpecialFldInfo){
				CTSpecialFldInfo sSmr = (CTSpecialFldInfo)smr;
				if (!sSmr.get_isX())
					continue;
				int breakBy = sSmr.get_breakBy();
				int refer = sSmr.get_refer();
				// Same as removeRow, for column-indexed summaries. Removing index 1 turns breakBy
				// 3 into 2 and drops any summary whose breakBy or refer is 1.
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
			if (funcname == null || funcname.length() == 0){
				smrs.clear();
				smrs.add(aggregation);
				return formatCrosstab(ct, cti);
			}
		}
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
		// With a single summary, index 1 is taken to mean that one summary, so element 0 is
		// removed. Any other index outside the list makes Vector throw.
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
		ct.setEditable();
		ct.styleInherit.set(cti.isStyleInherit());
		ct.styleFile.set(cti.getStyle());
		// A filter expression is set only when one is given.
		if (cti.getFilter() != null)
			setIExpression(ct, cti.getFilter());
		// The crosstab is formatted before the geometry state is built from it.
		formatCrosstab(ct, cti);
		containsKey(ct, new CrosstableGeometryState(ct));
		return ct;
	}
	
}
