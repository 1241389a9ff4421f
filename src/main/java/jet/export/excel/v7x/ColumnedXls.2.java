package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.JRObjectResult;
import jet.export.excel.api.DocumentException;
import jet.util.Propertiable;

class ColumnedXls extends ExportToXls1
{
	private long tableExportTime = 0;
	private boolean hasTableObject = false;
	private Hashtable objectCache;

	private int expandMode;
	private short[] columnWidths;
	private int minIndex = Integer.MAX_VALUE;

	
	/**
	 * 树形布局时，把子dataStream对象按所占行列放入网格
	 * @param  cont
	 * @return  行列网格，没有位置信息时为 null */
	private Object[][] buildGrid(DSContainer cont) throws JRStopEngineException, DocumentException {
		int lastBSRowIndex = 0, lastBSCellIndex = 0, rowIndex = -1, colIndex = -1;
		Vector v = new Vector();
		List<JRObjectResult> l = cont.getChildren();
		Vector vpos = new Vector(5);
		Hashtable vdont = new Hashtable(5);
		Vector vec;
		int eType;
		boolean addit;
		JRObjectResult obj;
		int[] bm;
		/*
			  首先得到该用户块的数据流子元素
			  再得到有行列坐标的元素的坐标
			*/
		for (int i = 0; i < l.size(); i++) {
			obj = (JRObjectResult) l.get(i);
			obj = getRealObject(obj);
			eType = obj.getObjectType();
			addit = true;
			if (isExport(obj)) {
				if ((eType & 0x20) == 32) {
					switch (eType) {
						case 33:
						case 34:
						case 37:
						case 45:
						case 46:
						case 262178:
						case 262179:
						case 262181:
						case 262183:
							rowIndex = getRowIndex(obj);
							colIndex = getColumnIndex(obj);
							// Objects with a valid position are kept in vpos, ordered by row and
							// then by column. An equal position goes after the existing entries.
							// vdont maps each of them to its target cell.
							if (rowIndex >= 0 && colIndex >= 0) {
								// keep the positioned objects sorted by row, then by column
								int index;
								for (index = 0; index < vpos.size(); index++) {
									JRObjectResult tObj = (JRObjectResult) vpos.elementAt(index);
									int tempRow = getRowIndex(tObj);
									int tempCol = getColumnIndex(tObj);
									if (rowIndex < tempRow) {
										vpos.insertElementAt(obj, index);
										break;
									}
									if (tempRow == rowIndex && colIndex < tempCol) {
										vpos.insertElementAt(obj, index);
										break;
									}
								}
								if (index == vpos.size())
									vpos.addElement(obj);

								vdont.put(obj, new int[] { rowIndex, colIndex });
							} else {
								if (JRLog.isError(2)) {
									JRLog.error(2, 2402309, "" + eType);
									JRLog.error(2, 2402310, (rowIndex + 1) + " * " + (colIndex + 1));
								}
								// An object without a position is left out of the grid entirely.
								addit = false;
							}
							break;
						case 36:
						case 40:
						case 33554465:
							rowIndex = getRowIndex(obj);
							colIndex = getColumnIndex(obj);
							break;
						default :
							if (JRLog.isAd()) {
								JRLog.print("Now can not export to this object to excel! object type is : "
										+ eType);
							}
							break;
					}

				} else if ((eType & 0x200) == 512) {
					rowIndex = getRowIndex(obj);
					colIndex = getColumnIndex(obj);
					if (rowIndex < 0 || colIndex < 0) {
						if (JRLog.isError(2)) {
							JRLog.error(2, 2402309, "" + eType);
							JRLog.error(2, 2402310, (rowIndex + 1) + " * " + (colIndex + 1));
						}
						break;
					}
					int index;
					for (index = 0; index < vpos.size(); index++) {
						JRObjectResult tObj = (JRObjectResult) vpos.elementAt(index);
						int tempRow = getRowIndex(tObj);
						int tempCol = getColumnIndex(tObj);
						if (rowIndex < tempRow) {
							vpos.insertElementAt(obj, index);
							break;
						}
						if (tempRow == rowIndex && colIndex < tempCol) {
							vpos.insertElementAt(obj, index);
							break;
						}
					}
					if (index == vpos.size())
						vpos.addElement(obj);

					vdont.put(obj, new int[] { rowIndex, colIndex });
				} else if ((eType & 0x40) == 64) {
					// For these types the adjusted indices only enlarge the grid to cover the
					// span; the object is still placed at its own row and column. For example,
					// column 2 with span 3 gives 6 here, but 5 in the next branch.
					if (eType == 71) {
						colIndex = getColumnIndex(obj);
						rowIndex = getRowIndex(obj);
						colIndex += getColumnSpan(obj) + 1;
						rowIndex += getRowSpan(obj) - 1;
					}

				} else if ((eType & 0x80) == 128) {
					colIndex = getColumnIndex(obj);
					rowIndex = getRowIndex(obj);
					colIndex += getColumnSpan(obj);
					rowIndex += getRowSpan(obj) - 1;
				} else if ((eType & 0x100) == 256) {
					// Fields with start line -1 are not placed.
					if (((DSField) obj).getStartLine() != -1) {
						rowIndex = getRowIndex(obj);
						colIndex = getColumnIndex(obj);
					} else
						addit = false;

				} else if (eType == 4096) {
					rowIndex = getRowIndex(obj);
					colIndex = getColumnIndex(obj);
				} else if (obj.getPropertyByName("RowIndex") != null) { 
					rowIndex = getRowIndex(obj);
					colIndex = getColumnIndex(obj);
				}
				else
					addit = false;

				if (addit) {
					if (rowIndex > lastBSRowIndex)
						lastBSRowIndex = rowIndex;
					if (colIndex > lastBSCellIndex)
						lastBSCellIndex = colIndex;

					v.addElement(obj);
				}
			}
		} //endfor

		if (lastBSRowIndex < 0 || lastBSCellIndex < 0) {
			return null;
		}
		// The largest index becomes a size: index 4 gives 5 rows.
		lastBSRowIndex += 1;
		lastBSCellIndex += 1;

		Object[][] grid = new Object[lastBSRowIndex][lastBSCellIndex];

		boolean isCross = false;
		int tmpRow, tmpCol;
		for (int i = 0; i < v.size(); i++) {
			obj = (JRObjectResult) v.elementAt(i);
			tmpRow = getRowIndex(obj);
			tmpCol = getColumnIndex(obj);
			if (tmpRow >= 0 && tmpCol >= 0) {
				// A second object on the same cell turns the cell into a Vector and sets isCross.
				if (grid[tmpRow][tmpCol] == null) {
					grid[tmpRow][tmpCol] = obj;
				} else {
					isCross = true;
					if (grid[tmpRow][tmpCol] instanceof Vector) {
						vec = (Vector) grid[tmpRow][tmpCol];
						vec.addElement(obj);
						grid[tmpRow][tmpCol] = vec;
					} else {
						vec = new Vector();
						vec.addElement(grid[tmpRow][tmpCol]);
						vec.addElement(obj);
						grid[tmpRow][tmpCol] = vec;
					}
				}
			} else if (JRLog.isError(2)) {
				JRLog.error(2, 2402309, "" + obj.getObjectType());
				JRLog.error(2, 2402310, (tmpRow + 1) + " * " + (tmpCol + 1));
			}
		}

		// Several objects share a cell, so each original row and column is widened into a sub
		// grid. rowInfo and colInfo hold how many real rows and columns each original one becomes,
		// and never less than 1.
		if (isCross) {
			boolean bHasEPos = (vpos.size() > 0);
			int[] rowInfo = new int[lastBSRowIndex], colInfo = new int[lastBSCellIndex];
			for (int f = 0; f < lastBSRowIndex; f++)
				rowInfo[f] = 1;
			for (int f = 0; f < lastBSCellIndex; f++)
				colInfo[f] = 1;
			Object[][] gePos = new Object[lastBSRowIndex][lastBSCellIndex];
			int subRows, subCells, hiK;
			for (int i = 0; i < lastBSRowIndex; i++) {
				subRows = 0;
				subCells = 0;
				for (int j = 0; j < lastBSCellIndex; j++) {
					if (grid[i][j] == null) {
						continue;
					}
					// several objects in one cell: group them by position and lay them out as a sub grid
					if (grid[i][j] instanceof Vector) {
						vec = (Vector) grid[i][j];
						Hashtable layerVec = new Hashtable(vec.size());
						int layerLen = 2, tmpWidth, tmpLeft;
						String key;
						for (int ll = 0; ll < vec.size(); ll++) {
							obj = (JRObjectResult) vec.get(ll);
							bm = getPosition(obj);
							// Groups are keyed by the pixel value of position[1]. Within a group,
							// objects are ordered by ascending pixel position[0], and an equal
							// value goes before the existing entry.
							tmpWidth = Unit.convertUnitToPixel(bm[0]);
							tmpLeft = Unit.convertUnitToPixel(bm[1]);
							key = String.valueOf(tmpLeft);
							if (layerVec.containsKey(key)) {
								Vector ov = (Vector) layerVec.get(key);
								boolean isAdd = true;
								for (int nn = 0; nn < ov.size(); nn++) {
									if (tmpWidth <= Unit.convertUnitToPixel(getPosition((JRObjectResult) ov.get(nn))[0])) {
										ov.insertElementAt(obj, nn);
										isAdd = false;
										break;
									}
								}
								if (isAdd) {
									ov.add(obj);
								}
							} else {
								// positions that differ by no more than layerLen pixels share one group
								boolean needPut = true;
								Enumeration en = layerVec.keys();
								while (en.hasMoreElements()) {
									String hm = (String) en.nextElement();
									int hmleft = Integer.parseInt(hm);
									if (hmleft >= tmpLeft - layerLen && hmleft <= tmpLeft + layerLen) {
										Vector ov = (Vector) layerVec.get(hm);
										boolean isAdd = true;
										for (int nn = 0; nn < ov.size(); nn++) {
											if (tmpWidth <= Unit.convertUnitToPixel(getPosition((JRObjectResult) ov.get(nn))[0])) {
												ov.insertElementAt(obj, nn);
												isAdd = false;
												break;
											}
										}
										if (isAdd) {
											ov.add(obj);
										}
										needPut = false;
										break;
									}
								}
								if (needPut) {
									Vector ov = new Vector();
									ov.add(obj);
									layerVec.put(key, ov);
								}
							}
						}
						hiK = layerVec.size();
						if (subCells < hiK) {
							subCells = hiK;
						}
						// Hashtable order is unspecified, so groups are sorted by ascending
						// numeric key. Groups become the rows of the sub grid and their members
						// become its columns.
						Enumeration enums = layerVec.keys();
						Vector mainVe = new Vector(hiK);
						Vector veKeys = new Vector(hiK);
						while (enums.hasMoreElements()) {
							key = (String) enums.nextElement();
							hiK = Integer.parseInt(key);
							vec = (Vector) layerVec.get(key);
							if (subRows < vec.size()) {
								subRows = vec.size();
							}
							boolean hadAdd = false;
							for (int lll = 0; lll < mainVe.size(); lll++) {
								if (hiK < Integer.parseInt((String) veKeys.get(lll))) {
									veKeys.insertElementAt(key, lll);
									mainVe.insertElementAt(vec, lll);
									hadAdd = true;
									break;
								}
							}
							if (!hadAdd) {
								veKeys.add(key);
								mainVe.add(vec);
							}
						}
						layerVec.clear();
						veKeys.clear();

						Object[][] layerObjs = new Object[mainVe.size()][subRows];
						for (int k = 0; k < mainVe.size(); k++) {
							vec = (Vector) mainVe.get(k);
							for (int l = 0; l < vec.size(); l++) {
								layerObjs[k][l] = vec.get(l);
							}
						}
						gePos[i][j] = layerObjs;
						// subRows is the largest group seen so far in this row, not only in this
						// cell. A column can therefore be made wider than its own objects need.
						if (colInfo[j] < subRows) {
							colInfo[j] = subRows;
						}
					} else {
						Object[][] temObj = new Object[1][1];
						temObj[0][0] = grid[i][j];
						gePos[i][j] = temObj;
					}
				}
				if (rowInfo[i] < subCells) {
					rowInfo[i] = subCells;
				}
			} // end for i
			// The new size is the sum of the expansions. For example, rowInfo {1,3,1} gives 5
			// rows.
			lastBSRowIndex = 0;
			lastBSCellIndex = 0;
			for (int i = 0; i < rowInfo.length; i++) {
				lastBSRowIndex += rowInfo[i];
			}
			for (int i = 0; i < colInfo.length; i++) {
				lastBSCellIndex += colInfo[i];
			}
			grid = new Object[lastBSRowIndex][lastBSCellIndex];
			int startRow = 0, startCol;
			Object[][] tobjs;
			int len, lg;
			for (int i = 0; i < rowInfo.length; i++) {
				startCol = 0;
				for (int j = 0; j < colInfo.length; j++) {
					if (gePos[i][j] != null) {
						tobjs = (Object[][]) gePos[i][j];
						len = tobjs.length;
						lg = tobjs[0].length;
						for (int k = 0; k < len; k++) {
							for (int l = 0; l < lg; l++) {
								grid[k + startRow][l + startCol] = tobjs[k][l];
								// A positioned object's target cell moves with its sub grid, so
								// the expansion step below finds it at its new place.
								if (bHasEPos && vdont.containsKey(grid[k + startRow][l + startCol])) {
									int[] boot = new int[2];
									boot[0] = k + startRow;
									boot[1] = l + startCol;
									vdont.put(grid[k + startRow][l + startCol], boot);
								}
							}
						}
					}
					startCol += colInfo[j];
				}
				startRow += rowInfo[i];
			}
			gePos = null;
		} //end if(isCross)

		// expand the positioned objects into the grid
		int iCount = vpos.size();
		// Positioned objects are now replaced by the grids they build, one by one. igrid holds
		// only those objects at their target cells, and isRowAppear records which of its rows hold
		// any. The row and column targets in vdont are shifted as earlier expansions push them
		// down or to the right.
		if (iCount != 0) {
			Object[][] igrid = new Object[grid.length][grid[0].length];
			IntegerContainer isRowAppear = new IntegerContainer(10);
			for (int i = 0; i < iCount; i++) {
				obj = (JRObjectResult) vpos.get(i);
				int[] ipoints = (int[]) vdont.get(obj);
				igrid[ipoints[0]][ipoints[1]] = obj;
				isRowAppear.add(ipoints[0]);
			}
			vpos = null;
			JRObjectResult tobj;
			Object[][] tempTables;
			int allmove = 0, addedCells = 0, tempRows, tempCells;
			for (int i = 0; i < igrid.length; i++) {
				// The previous row inserted allmove extra rows, so every positioned object in this
				// row or a later one moves down by that amount. The int[] in vdont is changed in
				// place.
				if (allmove != 0) {

					for (int j = i; j < igrid.length; j++) {

						if (isRowAppear.contains(j)) {
							for (int k = 0; k < igrid[j].length; k++) {
								tobj = (JRObjectResult) igrid[j][k];
								if (tobj != null) {
									bm = (int[]) vdont.get(tobj);
									bm[0] += allmove;
									vdont.put(tobj, bm);
								}
							}
						}
					}
				}
				allmove = 0;
				int tmv = 0, rowCells = 0;
				if (isRowAppear.contains(i)) {
					int lastRow = 0;
					for (int j = 0; j < igrid[i].length; j++) {
						// The previous object in this row spread over tmv extra columns. Targets
						// of the objects to its right move over by the same amount.
						if (tmv != 0) {
							for (int k = j; k < igrid[i].length; k++) {
								tobj = (JRObjectResult) igrid[i][k];
								if (tobj != null && vdont.containsKey(tobj)) {
									bm = (int[]) vdont.get(tobj);
									bm[1] += tmv;
									vdont.put(tobj, bm);
								}
							}
						}
						tmv = 0;
						tobj = (JRObjectResult) igrid[i][j];
						if (tobj == null)
							continue;
						bm = (int[]) vdont.get(tobj);
						tmpRow = bm[0];
						colIndex = bm[1];
						tempTables = null;
						eType = tobj.getObjectType();
						if ((eType & 0x20) == 32) {
							switch (eType) {
								case 33 :
								case 37 : {
									tempTables = buildSubReportGrid( (DSSubReport) tobj, tmpRow, colIndex, expandMode);
									break;
								}
								case 34 : {
									tempTables = buildCrossTabGrid( (DSCrossTab) tobj);
									break;
								}
								case 45 : {
									Propertiable aProp = tobj.getPropertyByName("Horizontal");
									boolean ahorizontal = false;
									if (aProp != null) {
										ahorizontal = ((Boolean) aProp.getObject()).booleanValue();
									}
									if (ahorizontal) {
										tempTables = buildHorizontalSubReportGrid( (DSSubReport) tobj, tmpRow, colIndex, expandMode, true);
									} else
										tempTables = buildVerticalSubReportGrid( (DSSubReport) tobj, tmpRow, colIndex, expandMode, false, true);
									break;
								}
								case 46 : {
									tempTables = buildTabularGrid( (DSTabular) tobj);
									break;
								}
								case 512 :
								case 262181 : {
									tempTables = buildGrid( (DSContainer) tobj);

									break;
								}
								case 262178 : {
									tempTables = buildParagraphGrid( (DSParagraph) tobj);
									break;
								}
								// Time spent here is added to tableExportTime in milliseconds.
								case 262179 : {
									long startTableTime, endTableTime;
									startTableTime = System.currentTimeMillis();
									tempTables = buildTableObjectGrid( (DSTableObject) tobj, tmpRow, colIndex, expandMode);
									endTableTime = System.currentTimeMillis();
									tableExportTime += (endTableTime - startTableTime);
									hasTableObject = true;
									break;
								}
								case 262183 : {
									tempTables = new Object[][] { new Object[] {tobj}};
									break;
								}
								default : {
									if (JRLog.isAd()) {
										JRLog.print("now, can not treat the object, it is container:" + tobj
												+ " in method getBodyFields");
									}
								}
							}
						} else if ((eType & 0x200) == 512) {
							tempTables = buildGrid( (DSSection) tobj);

						}

						if (tempTables != null) {

							// A 1x1 result simply takes the object's cell and does not resize the
							// grid.
							if (tempTables.length == 1 && tempTables[0].length == 1) {
								grid[tmpRow][colIndex] = tempTables[0][0];
								continue;
							} else {
								// An object in this row may already have added lastRow rows below
								// it. The grid grows only by the excess. For example, if an
								// earlier object added 2 rows and this one returns 4 rows (3
								// extra), eachmove is 1.
								tempRows = tempTables.length - 1;
								tmv = tempTables[0].length - 1;
								int eachmove = 0, preCellNum = 0;
								if (lastRow < tempRows) {
									eachmove = tempRows - lastRow;
								}

								if (tempRows > allmove)
									allmove = tempRows;
								// rowCells counts the extra columns added so far in this row, and
								// addedCells is the largest such count over all rows. The grid
								// widens only by the difference. For example, if a previous row
								// added 3 columns and this row reaches 5, two columns are added.
								rowCells += tmv;
								if (rowCells > addedCells) {
									preCellNum = rowCells - addedCells;
									addedCells = rowCells;
								}
								lastBSRowIndex += eachmove;
								lastBSCellIndex += preCellNum;

								Object[][] newGrid =
									new Object[lastBSRowIndex][lastBSCellIndex];

								for (int k = 0; k < tmpRow; k++) {
									System.arraycopy(
										grid[k],
										0,
										newGrid[k],
										0,
										grid[k].length);
								}

								// Rows below the block already expanded from this row move down by
								// eachmove.
								for (int k = tmpRow + lastRow + 1; k < grid.length; k++) {
									System.arraycopy(
										grid[k],
										0,
										newGrid[k + eachmove],
										0,
										grid[k].length);

								}

								int k;
								for (k = 0; k < tempTables.length; k++) {
									if (k == 0) {
										if (colIndex != 0) {
											System.arraycopy(
												grid[tmpRow],
												0,
												newGrid[tmpRow],
												0,
												colIndex);
										}

										// cells right of the object move over by the width of its sub grid
										tempCells = grid[tmpRow + k].length - colIndex - 1;
										if (tempCells > 0) {
											for (int l = 1; l <= tempCells; l++) {
												int index = l + colIndex;
												if (grid[tmpRow][index] != null) {
													newGrid[tmpRow][index + tempTables[0].length - 1] =
														grid[tmpRow][index];
												}
											}
										}
									} else if (k <= lastRow) {
										int lit = tmpRow + k;
										if (colIndex != 0) {
											System.arraycopy(
												grid[lit],
												0,
												newGrid[lit],
												0,
												grid[lit].length);
										}
									}

									System.arraycopy(
										tempTables[k],
										0,
										newGrid[k + tmpRow],
										colIndex,
										tempTables[k].length);
								}
								// If the sub grid is shorter than the block already added, the
								// remaining rows of that block are copied unchanged.
								for (int r = k + tmpRow; r < tmpRow + lastRow + 1; r++) {
									System.arraycopy(grid[r], 0, newGrid[r], 0, grid[r].length);
								}

								grid = newGrid;
								lastRow += eachmove;

							} //end if
						} //end if(tempTables != null)
					} //end for j
				}
			}
		}

		return grid;
	}
	
	}
