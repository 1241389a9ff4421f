package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.JRObjectResult;
import jet.export.excel.ExportColumnedTool;
import jet.export.excel.api.DocumentException;
import jet.export.relayout.table.exp.ExcelTable;

class ColumnedXls extends ExportToXls1
{
    private ExcelTable append;
    private Hashtable clear;
    private Vector addSheet = new Vector(2);

    private int addValue = -1;
    private ExportColumnedTool adjustString = null;
    private short[] addChart;
    private int addWidth = Integer.MAX_VALUE;
    private long booleanValue = 0;
    private boolean cell = false;


	/**
	 * Lays the exportable children of the container into a grid indexed by row and column, or
	 * returns null when no child gets a non-negative row and column. Objects of the 0x20 types
	 * listed below and of the 0x200 types are also kept in sortedObjs. Each of them is later
	 * replaced by the grid it expands into, and the rows and columns after it are pushed down and
	 * right.
	 */
	private Object[][] addSheet(DSContainer _container,
									 int baseRow,
									 int baseCol,
									 boolean fillBgForEmpty, boolean mergeField)
			throws JRStopEngineException, DocumentException
	{
		int maxRow = -1, maxCol = -1, row = -1, col = -1, type = 0;
		int[] pt;
		Vector allObjs = new Vector ();
		List list = _container.getChildren();

		Vector sortedObjs = new Vector (5);
		Hashtable objPt = new Hashtable (5);

		for(int i = 0;i < list.size(); i++)
		{
			JRObjectResult origResult = (JRObjectResult)list.get(i);
			JRObjectResult result = getRealObject(origResult);
			type = result.getObjectType();
			boolean addit = true;
			if(isExport(result))
			{
				if((type & 0x20) == 0x20)
				{
					switch(type)
					{
						case 33:
						case 34:
						case 37:
						case 45:
						case 46:
						case 262178:
						case 262179:
						case 262181:
						case 262183:
						case 262184:
						case 262185:

                            //如果有合并行的cell则记录所有主格信息，后输出时调整行列
							row = getHeight(result);
							col = getHeaderInfo(result);
							// For these types a negative column is clamped to 0, so only a
							// negative row rejects the object.
							if (col < 0)
							{
                                col = 0;
							}
							if ( !(row < 0 || col < 0))
							{
								boolean isInsert = false;
								int resutW = 0, resultH = 0;
								// Insertion sort that keeps sortedObjs ordered by row, then by
								// column. An object at the same row and column as one already
								// listed goes after it, so the order among equal positions is
								// kept.
								for (int k = 0, m = sortedObjs.size(); k < m; k++)
								{
									JRObjectResult temp
																 = (JRObjectResult)
										sortedObjs.elementAt(k);
									resultH = this.getHeight(temp);
									resutW = this.getHeaderInfo(temp);
									if (row < resultH)
									{
										sortedObjs.insertElementAt(result, k);
										isInsert = true;
										break;
									}
									else if (resultH == row)
									{
										if (col < resutW)
										{
											sortedObjs.insertElementAt(result, k);
											isInsert = true;
											break;
										}
									}
								}
								if (!isInsert)
								{
									sortedObjs.addElement(result);
								}
								// The stored int[] is the one later edited in place when rows and
								// columns shift.
								objPt.put(result, new int[] {row, col});
							}
							else
							{
								addit = false;
								if (JRLog.isError(2))
								{
									JRLog.error(2,2402309,String.valueOf(type));
									JRLog.error(2,2402310,row+1+" * "+(col + 1));
								}
							}
							break;
						case 36:
						case 40:
						case 33554465:
							row = getHeight(result);
							col = getHeaderInfo(result);
							break;
						default:
							if (JRLog.isAd())
							{
								JRLog.print(
										"Now can not export to this object to excel! object type is : " +
										type);
							}
							break;
					}
				}
				else if((type & 0x200) == 0x200)
				{
                    //调整行列顺序，如果有合并行的cell则获取所有信息后输出时调整行列
                    row = getHeight(result);
					col = getHeaderInfo(result);
					if (row < 0 || col < 0)
					{
						if (JRLog.isError(2))
						{
							JRLog.error(2,2402309,String.valueOf(type));
							JRLog.error(2,2402310,row+1+" * "+(col + 1));
						}
						break;
					}
					boolean isInsert = false;
					int resutW = 0, resultH = 0;
					for (int k = 0, m = sortedObjs.size(); k < m; k++)
					{
						JRObjectResult temp = (JRObjectResult)
								sortedObjs.elementAt(k);
						resultH = this.getHeight(temp);
						resutW = this.getHeaderInfo(temp);
						if (row < resultH)
						{
							sortedObjs.insertElementAt(result, k);
							isInsert = true;
							break;
						}
						else if (resultH == row)
						{
							if (col < resutW)
							{
								sortedObjs.insertElementAt(result, k);
								isInsert = true;
								break;
							}
						}
					}
					if (!isInsert)
					{
						sortedObjs.addElement(result);
					}
					objPt.put(result, new int[] {row, col});
				}
				else if((type & 0x40) == 0x40)
				{
					if (type == 71)
					{
						col = getHeaderInfo(result);
						row = getHeight(result);
						int cols = ((Number)((DSChartPlatform)result).
												   getPropertyByName(
								"ColumnNumber").getObject()).shortValue();
						int rows = ((Number)((DSChartPlatform)result).
												 getPropertyByName(
                                "RowNumber").getObject()).shortValue();
						if (cols <= 0 || rows <= 0)
						{
							addit = false;
							if (JRLog.isError(2))
							{
								JRLog.error(2,
											"The chart which rowNumber(" +
											rows + ")columnNumber(" + cols +
											") can not be exported");
							}
						}
						// These adjusted values are used only to size the grid. Example: a chart
						// at row 3, col 2 with 2 rows and 3 columns raises the limits to row 4,
						// col 6.
						col += cols + 1;
						row += rows - 1;
					}
				}
				else if((type & 0x80) == 0x80)
				{
					col = getHeaderInfo(result);
					row = getHeight(result);
					int cols = ((Number)((DSPicture)result).
											   getPropertyByName(
							"ColumnNumber").getObject()).shortValue();
					int rows = ((Number)((DSPicture)result).
											 getPropertyByName(
						"RowNumber").getObject()).shortValue();
					if (cols <= 0 || rows <= 0)
					{
						addit = false;
						if (JRLog.isError(2))
						{
							JRLog.error(2,
										"The picture which rowNumber(" + rows +
										")columnNumber(" + cols +
										") can not be exported");
						}
					}
					col += cols + 1;
					row += rows - 1;
				}
				else if ( (type & 0x100) == 0x100)
				{
					// A field whose start line is -1 is not placed.
					if (((DSField)result).getStartLine() != -1)
					{
						row = getHeight(result);
						col = getHeaderInfo(result);
					}
					else
					{
						addit = false;
					}
				}
				else if (type == 4096)
				{
					row = getHeight(result);
					col = getHeaderInfo(result);
				}
				else
				{
					// Other types are placed only when they carry a RowIndex property.
					if (result.getPropertyByName("RowIndex") != null)
					{
						row = getHeight(result);
						col = getHeaderInfo(result);
					}
					else
					{
						addit = false;
					}
				}

				if (addit)
				{
					if (row > maxRow)
					{
						maxRow = row;
					}
					if (col > maxCol)
					{
						maxCol = col;
					}
					allObjs.addElement(result);
                }

			}
		}

		if (maxRow < 0 || maxCol < 0)
		{
			return null;
		}

		// The grid is one larger than the largest index in each direction.
		int rowCount = maxRow + 1, colCount = maxCol + 1;
		Object[][] results = new Object[rowCount][colCount];
		for(int i = 0;i < allObjs.size(); i++)
		{
			JRObjectResult result
										 = (JRObjectResult) allObjs.elementAt(i);
			// Row and column are read again here, so charts and pictures sit at their own top-left
			// cell, not at the enlarged corner.
			row = getHeight(result);
			col = getHeaderInfo(result);
			if (row < 0 || col < 0)
			{
				if (JRLog.isError(2))
				{
					JRLog.error(2,2402309,String.valueOf(result.getObjectType()));
					JRLog.error(2,2402310,row+1+" * "+(col + 1));
				}
				continue;
			}
			if (results[row] [col] == null)
			{
				results[row] [col] = result;
			}
			else
			{
				Object obj = results[row] [col];
                //原先为单纯一个DSField，所有后面的那个result要合并到原先对象中
				if (mergeField && result instanceof DSField)
				{
					if (obj instanceof DSField)
					{
						FieldContainer container = new FieldContainer( (DSField)
								obj, (DSField) result);
						results[row] [col] = container;
						if (JRLog.isAd())
						{
							JRLog.print("The object(" +
										result.toString() +
										") has been merged to the object(" +
										obj.toString() + ")");
						}
					}
                    //原先为一堆DSField
					else if (obj instanceof FieldContainer)
					{
						FieldContainer container = (FieldContainer) results[row] [col];
						if (JRLog.isAd())
						{
							JRLog.print("The object(" +
										result.toString() +
										") has been merged to the object(" +
										container.getString() + ")");
						}
						container.addObject( (DSField) result);
						results[row] [col] = container;
					}
                    //为非field类型对象则使用新的遮蔽老的
					else
					{
						JRObjectResult object = (JRObjectResult) results[row] [col];

						if (JRLog.isAd())
						{
							JRLog.print("The object(" + object.toString() +
									")has been overwritten by the object(" +
										result.toString() + ")");
						}

						// The replaced object is dropped from sortedObjs so it is not expanded
						// later.
						sortedObjs.remove(object);
						results[row] [col] = result;
					}
				}
				else
				{
					//原先有对象则按报错处理
					if (results[row] [col] instanceof JRObjectResult)
					{
						JRObjectResult object = (JRObjectResult) results[row] [col];
						// This error is written whatever the log level.
						JRLog.error(2,2405111,
							   new Object[]{object.toString(),
								result.toString()});
						sortedObjs.remove(object);
					}
					else if (results[row] [col] instanceof FieldContainer)
					{
						FieldContainer container = (FieldContainer) results[row] [col];
						JRLog.error(2,2405111,
									new Object[]{container.getString(),
									result.toString()});
					}
					results[row] [col] = result;
				}
			}
		}
		int length = sortedObjs.size();
		// 没有需要展开的对象，直接返回
		if(length == 0)
		{
			return results;
		}
		JRObjectResult result = null;
		// tempRes holds only the objects to expand, at their original cells. On a duplicate
		// position the first one stays. index records the rows that hold such objects.
		Object[][] tempRes = new Object[results.length] [results[0].length];
		IntegerContainer index = new IntegerContainer(10);
		boolean isRepeat = false;
		for (int i = 0; i < length; i++)
		{
			result = (JRObjectResult) sortedObjs.get(i);
			pt = (int []) objPt.get(result);
			row = pt[0];
			col = pt[1];

			if (tempRes[row] [col] != null)
			{
				isRepeat = true;
			}
			else
			{
				tempRes[pt[0]] [pt[1]] = result;
			}
			index.add(pt[0]);
		}

		Object[][] single = null;
		int addRow = 0, maxAddCol = 0;

		// Rows are walked top to bottom. The rows added by the previous row shift the stored row
		// of every later object, so its expanded grid lands below the inserted block.
		for(int i = 0;i < tempRes.length; i++)
		{
			// 上一行展开后多出的行，后面各行的行坐标要随之下移
			if (addRow != 0)
			{
				for (int k = i; k < tempRes.length; k++)
				{
					if (index.contains(k))
					{
						for(int j = 0;j < tempRes[k].length; j++)
						{
							result = (JRObjectResult) tempRes[k] [j];
							if (result != null)
							{
								pt = (int []) objPt.get(result);
								pt[0] += addRow;
								//修正行列坐标
								objPt.put(result, pt);
							}
						}
					}
				}
			}
			//行重置
			addRow = 0;

			int colSum = 0;
			int addCol = 0;
			if (index.contains(i))
			{ //判断此行有格
				int insertedRows = 0;
				for(int j = 0;j < tempRes[i].length; j++)
				{
					//修正列坐标
					if (addCol != 0)
					{
						// Each expansion in this row adds addCol columns, so objects to its right
						// move right by that much before they are placed.
						for(int m = j;m < tempRes[i].length; m++)
						{
							result = (JRObjectResult) tempRes[i] [m];
							if (result != null &&
								objPt.containsKey(result))
							{
								pt = (int []) objPt.get(result);
								pt[1] += addCol;
								//修正行列坐标
								objPt.put(result, pt);
							}
						}
					}
					addCol = 0;

					result = (JRObjectResult) tempRes[i] [j];
					if (result == null)
					{
						continue;
					}
					pt = (int []) objPt.get(result);
					row = pt[0];
					col = pt[1];

					single = null;
					type = result.getObjectType();
					if ( (type & 0x20) == 0x20)
					{
						switch(type)
						{
							case 33:
							case 37:
								// Types 33 and 37 and vertical type 45 receive the column offset
								// by baseCol. Horizontal type 45 receives the bare column.
								single = getBottomAttachIndex( (
										DSSubReport) result, row, col +
										baseCol, baseRow);
								break;
							case 34:
								single = getChildren( (DSCrossTab) result);
								break;
							case 45:
								boolean isHorizontal = ( (Boolean)
										result.getPropertyByName(
										"Horizontal").getObject()).
										booleanValue();
								if (isHorizontal)
								{
									single = addWidth( (DSSubReport) result, row,
											col, baseRow, fillBgForEmpty);
								}
								else
								{
									single = addChart( (DSSubReport) result, row,
											col + baseCol, baseRow, false, fillBgForEmpty);
								}

								break;
							case 46:
								single = booleanValue(((DSTabular)result));
								break;
							case 512:
							case 262181:
								single = _commu((DSContainer) result);
								break;
							case 262178:
								single = _locale((DSParagraph) result);
								break;
							case 262179:
								// Time spent in clear accumulates in booleanValue.
								long begin = System.currentTimeMillis();
								single = clear((DSTableObject) result,
										row, col, baseRow);
								long end = System.currentTimeMillis();
								booleanValue += end - begin;
								cell = true;
								break;
							case 262183:

								single = new Object[][] {
										{
										result}};

								break;
							default:
								//需要merge的，默认用行列合并处理
								single = _commuList((DSContainer) result);
								break;
						}
					}
					else if ( (type & 0x200) == 0x200)
					{
						single = _commu( (DSSection) result);
					}

					if (single == null)
					{
						continue;
					}
					// A 1x1 result simply replaces the object, and the grid does not grow.
					if (single.length == 1 && single[0].length == 1)
					{
						results[row] [col] = single[0] [0];
						continue;
					}

					// These are the extra rows and columns beyond the single cell the object held.
					// Example: a 3x4 result gives rowLen 2 and addCol 3.
					int rowLen = single.length - 1; //增加的行数
					addCol = single[0].length - 1; //增加的列数
					int rowGrow = 0, colGrow = 0;
					// insertedRows counts rows already added for this source row, so only the
					// excess grows the grid. Example: after one expansion of 3 rows, another of 3
					// rows adds none and one of 4 rows adds 1.
					if (insertedRows < rowLen)
					{
						rowGrow = rowLen - insertedRows;
					}
					if (rowLen > addRow)
					{ //记录最长行的值
						addRow = rowLen;
					}
					// colSum totals the added columns along this row. Columns grow only past the
					// widest total seen in any row. Example: row A adds 3 and row B adds 2, so
					// nothing grows; a further 2 in row B makes 4 and grows the grid by 1.
					colSum += addCol;
					if (colSum > maxAddCol)
					{
						colGrow = colSum - maxAddCol;
						maxAddCol = colSum;
					}
					rowCount += rowGrow;
					colCount += colGrow;

					// 扩大结果表，把展开的对象放到 (row, col)，其后的行列后移
					Object[][] expanded = new Object[rowCount][colCount];
					// Rows above stay in place. Rows after the block already inserted for this row
					// move down by rowGrow.
					for (int k = 0; k < row; k++)
					{
						System.arraycopy(results[k], 0, expanded[k], 0,
										 results[k].length);
					}
					for (int k = row + insertedRows + 1; k < results.length; k++)
					{
						System.arraycopy(results[k], 0, expanded[k + rowGrow], 0,
										 results[k].length);
					}
					int k;
					for (k = 0; k < single.length; k++)
					{
						if (k == 0)
						{
							if (col != 0)
							{
								// Cells left of the object are copied as is. Cells right of it
								// move right by the width of the expansion minus one.
								System.arraycopy(results[row], 0, expanded[row], 0, col);
							}
							int rest = results[row + k].length - col - 1;
							if (rest > 0)
							{
								for (int m = 1; m <= rest; m++)
								{
									int srcCol = m + col;
									if (results[row] [srcCol] != null)
									{
										expanded[row] [srcCol + single[0].length - 1]
												= results[row] [srcCol];
									}
								}
							}
						}
						else if (k <= insertedRows)
						{
							if (results[k + row].length < col + 1)
							{
								int minLength = col + 1;
							}
							if (col != 0)
							{
								System.arraycopy(results[k + row], 0, expanded[k + row], 0,
												 results[k + row].length);
							}
						}
						// The expanded content is written from the object's column on each of its
						// rows.
						System.arraycopy(single[k], 0, expanded[k + row], col,
										 single[k].length);
					}
					// Rows of the earlier inserted block that the new content does not cover are
					// carried over.
					for (int m = k + row; m < row + insertedRows + 1; m++)
					{
						System.arraycopy(results[m], 0, expanded[m], 0,
										 results[m].length);
					}
					results = expanded;
					insertedRows += rowGrow;
				}
			}
		}
		return results;
	}

	/**
	 * Same as addSheet with the column base fixed at 0.
	 */
	private Object[][] addValue(DSContainer report,
									 int baseRow,boolean fillBgForEmpty,boolean mergeField)
			throws JRStopEngineException, DocumentException {
		return addSheet(report, baseRow, 0,fillBgForEmpty,mergeField);
	}

	/**
	 * Passes true as the only difference from calling addChart directly.
	 */
	private Object[][] addWidth(DSSubReport report, int row, int col, int baseRow,
			   boolean fillBgForEmpty)
			throws JRStopEngineException, DocumentException
	{
		return addChart(report, row, col, baseRow, true, fillBgForEmpty);
	}

	/**
	 * Starts from no existing rows, so the result holds only the given cells.
	 */
	private Object[][] adjustString(int baseRow, int baseCol, Object[][] single,
										boolean mergeField, boolean isKub, boolean isChart,
										JRObjectResult result) throws JRStopEngineException
	{
		return append(baseRow, baseCol, null, single, mergeField, isKub, isChart, result);
	}

	/**
	 * Appends singleObject below the rows of multiObject, if any. The width is the widest row of
	 * either. When isChart is set, the work goes to getChartFactory instead.
	 */
	private Object[][] append(int baseRow, int baseCol, Object[][] multiObject,
								  Object[][] singleObject, boolean mergeField, boolean isKub, boolean isChart,
								  JRObjectResult result) throws JRStopEngineException
	{
		if (isKub && result != null)
		{
			excelFormular.hasSubSummary(result);
		}

		if (isChart)
		{
			return getChartFactory(baseRow, baseCol, multiObject,
								   singleObject, mergeField, isKub);
		}

		int length = 0, row = 0;
		boolean[] flags;
		Object[][] ts = null;
		Object[][] multiRes = null;
		int multiRowCount = 0, multiColCount = 0, singleColMax = 0;

		if (mergeField)
		{
			// 去掉全空的行
			flags = new boolean[singleObject.length];
			// With mergeField, rows with no non-null cell are dropped. When every row has content,
			// the same array is used without copying.
			length = 0;
			for(int i = 0;i < flags.length; i++)
			{
				for(int j = 0;j < singleObject[i].length; j++)
				{
					if (singleObject[i] [j] != null)
					{
						flags[i] = true;
						length++;
						break;
					}
				}
			}
			if (length != flags.length)
			{
				ts = new Object[length][];
				row = 0;
				for(int i = 0;i < flags.length; i++)
				{
					if (!flags[i])
					{
						continue;
					}
					length = singleObject[i].length;
					ts[row] = new Object[length];
					System.arraycopy(singleObject[i], 0, ts[row], 0, length);
					row++;
				}
			}
			else
			{
				ts = singleObject;
			}
			flags = null;
		}
		else
		{
			ts = singleObject;
		}

		multiRowCount = ts.length;
		for(int i = 0;i < multiRowCount; i++)
		{
			length = ts[i].length;
			singleColMax = length > singleColMax ? length:singleColMax;
		}

		if (multiObject == null)
		{
			multiRes = new Object[multiRowCount][singleColMax];
		}
		else
		{
			length = multiObject.length + multiRowCount;
			multiColCount = multiObject[0].length;
			multiColCount = multiColCount >= singleColMax ? multiColCount
						   : singleColMax;
			multiRes = new Object[length][multiColCount];
		}

		row = multiObject == null ? 0 : multiObject.length;
		for(int i = 0;i < row; i++)
		{
			System.arraycopy(multiObject[i], 0, multiRes[i], 0,
							 multiObject[i].length);
		}

		for(int i = 0;i < multiRowCount; i++)
		{
			if (isKub)
			{
				for(int j = 0;j < singleColMax; j++)
				{
					boolean keep = true;

					if (ts[i] [j] instanceof JRObjectResult)
					{
						JRObjectResult jrobj = (JRObjectResult) ts[i] [j];

						if(jrobj instanceof DSDBField)
						{
                            DSDBField field = (DSDBField)jrobj;
						}
						else if (jrobj instanceof DSChartPlatform)
						{
                            DSChartPlatform chartPlatform = (DSChartPlatform)jrobj;
						}
						// Cells for which getChartInfoKey returns true at their absolute position
						// are left null in the result.
						if (getChartInfoKey( (JRObjectResult) ts[i] [j],
												 baseRow + i, baseCol + j))
						{
							keep = false;
						}
					}
					if (keep)
					{
						multiRes[row + i] [j] = ts[i] [j];
					}
					else
					{
						multiRes[row + i] [j] = null;
					}
				}
			}
			else
			{
				System.arraycopy(ts[i], 0, multiRes[row + i], 0, ts[i].length);
			}
		}

		ts = null;

		return multiRes;
	}
}
