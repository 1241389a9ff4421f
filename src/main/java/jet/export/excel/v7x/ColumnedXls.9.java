package jet.export.excel.v7x;

import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSBody;
import jet.datastream.DSContainer;
import jet.datastream.DSCrossTab;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTabular;
import jet.datastream.JRObjectResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderList;
import jet.export.excel.api.DocumentException;
import jet.export.excel.api.ExcelCell;
import jet.export.excel.api.HyperLink;
import jet.export.excel.api.LocInfo;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageLink;

class ColumnedXls extends ExportToXls1 {
	
	//写子报表列矩阵 
	private Object[][] getBottomAttachIndex(DSSubReport sup, int deltaRow, int deltaCol, 
				int curExcelArrayW) throws JRStopEngineException, DocumentException {

		//行,列
		Object[][] ooo = null;
		//用于列计量
		int srow = 0;
		
		List v = sup.getChildren();
		int width = 0;
				
		//刷新父子关系表
		if (objectVectors == null)
			objectVectors = new Stack();
		Vector ov = new Vector();	//存放section region的父子关系
		// Pushed on each call and popped before return, so a nested subreport sees its own parent
		// table on top.
		objectVectors.push(ov);
		//存放column
		Vector cv = new Vector();
		
		boolean isParm = excelFormular.hasSubSummary(sup);	//包含Summary关键字的列
		for (int i = 0; i < v.size(); i++) {
			JRObjectResult tjro = (JRObjectResult) v.get(i);			
			JRObjectResult jro = getRealObject(tjro);

			int t = jro.getObjectType();
			
			if (isParm)
				//计算累加行放到excelFactory中
				createXlsxFactory(jro);
				
			if (isExport(jro)) {
				if ((t & 0x0200) == 0x0200) {	//section class like head...
					if (ooo == null) {		//first
						ooo = _commu((DSSection) jro);
						srow = 0;
					}
					else {
						Object[][] oot1 = _commu((DSSection) jro);
						if (oot1 != null) {
							Object[][] tooo = ooo;
							// srow becomes the old row count, so the summary pass and the parent
							// record below cover only the rows just appended.
							srow = tooo.length;
							int len = oot1.length;
							
							//New a new column array
							ooo = new Object[srow + len][];
							// Rows are copied one at a time, so each keeps its own length and the
							// result can be ragged.
							for (int j = 0; j < srow; j++) {
								ooo[j] = new Object[tooo[j].length];
								System.arraycopy(tooo[j], 0, ooo[j], 0, tooo[j].length);
							}
							for (int j = 0; j < len; j++) {
								ooo[srow + j] = new Object[oot1[j].length];
								System.arraycopy(oot1[j], 0, ooo[srow + j], 0, oot1[j].length);
							}
						}
					}
					//对汇总&累加&群组累加 进行处理
					if (isParm) {
						for (int j = srow; j < ooo.length; j++)
							for (int k = 0; k < ooo[j].length; k++) {
								if (!(ooo[j][k] instanceof JRObjectResult))
									continue;
								// The cell sits at sheet row deltaRow + curExcelArrayW + j; true
								// means summary handling took it over, so it is blanked in the
								// matrix.
								if (getChartInfoKey((JRObjectResult) ooo[j][k], deltaRow + curExcelArrayW + j, deltaCol + k))
									ooo[j][k] = null;
							}
					}
				}
				else
				//只处理base comm的部分
				if ((t & 0x0010) == 0x0010) {	//one of them is Shape
					// Shapes are written after every row is laid out, while this call's parent
					// table is still on objectVectors.
					cv.addElement(jro);
				}
				else
				if (t == 262177) {	//body
					if (ooo == null)
						ooo = _commu((DSBody) jro);
					else {
						Object[][] oot1 = _commu((DSBody) jro);
						Object[][] tooo = ooo;
						srow = tooo.length;
						int len = oot1.length;
						ooo = new Object[srow + len][];
						for (int j = 0; j < srow; j++) {
							ooo[j] = new Object[tooo[j].length];
							System.arraycopy(tooo[j], 0, ooo[j], 0, tooo[j].length);
						}
						for (int j = 0; j < len; j++) {
							ooo[srow + j] = new Object[oot1[j].length];
							System.arraycopy(oot1[j], 0, ooo[srow + j], 0, oot1[j].length);
						}
					}
				}
				//用于区域，群组
				else
				if ((t & 0x0020) == 0x0020) {	//new area，群组
					Object[][] oot1;	
					switch (t) {
					case 33:
					case 37:
						oot1 = getBottomAttachIndex((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW);
						break;
					case 34:
						oot1 = getChildren((DSCrossTab) jro);
						break;
					case 45:
						// Horizontal subreports spread their children across columns; the others
						// stack them as rows by recursing into this method.
						if (((Boolean) jro.getPropertyByName("Horizontal").getObject()).booleanValue())
							oot1 = getCell((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW);
						else
							oot1 = getBottomAttachIndex((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW);
						break;
					case 46:
						oot1 = booleanValue((DSTabular) jro);
						break;
					case 512:
					case 262181:
						oot1 = _commu((DSContainer) jro);
						break;
					case 262179:
						// Time spent converting table objects is summed into booleanValue, and
						// cell marks that one was converted.
						long t0 = System.currentTimeMillis();
						oot1 = convertUnitToInch((DSTableObject) jro);
						long t1 = System.currentTimeMillis();
						this.cell = true;
						booleanValue += (t1 - t0);
						break;
					case 262183:
						oot1 = new Object[][] {{jro}};
						break;
					default:
						oot1 = addSheet((DSContainer) jro, deltaRow + curExcelArrayW, deltaCol, true, false);
						break;
					}
					if (oot1 != null) {
						if (ooo == null)
							ooo = oot1;
						else {
							Object[][] tooo = ooo;
							srow = tooo.length;
							int len = oot1.length;
							ooo = new Object[srow + len][];
							for (int j = 0; j < srow; j++) {
								ooo[j] = new Object[tooo[j].length];
								System.arraycopy(tooo[j], 0, ooo[j], 0, tooo[j].length);
							}
							for (int j = 0; j < len; j++) {
								ooo[srow + j] = new Object[oot1[j].length];
								System.arraycopy(oot1[j], 0, ooo[srow + j], 0, oot1[j].length);
							}
						}
					}
				}
				else
					if (JRLog.isAd()) 
						JRLog.print("Now, can not treat this object : " + jro + " in subreport columned(write)!");
			}
			
			
			//刷新父子关系表
			int row = deltaRow + srow;
			// Hidden children are recorded only when they are sections; visible groups are
			// recorded too. The row is the first row of the last appended block.
			if (getInvisible(jro)) {
				if ((t & 0x0200) == 0x0200)
					//record section's parent element
					ov.addElement(new int[] {row, deltaCol});
			}
			else {
				if ((t & 0x0200) == 0x0200 || jro instanceof DSGroup)
					//record section's parent element
					ov.addElement(new int[] {row, deltaCol});
			}
		}
				
		//处理指定列
		for (int i = 0; i < cv.size(); i++)
			curBaseComm((DSShape) cv.elementAt(i), curExcelArrayW);
		objectVectors.pop();
		
		return ooo;
	}

	//子报表inTabularSubReport矩阵 
	private Object[][] getCell(DSSubReport sup, int deltaRow, int deltaCol, 
					int curExcelArrayW) throws JRStopEngineException, DocumentException {

		//行,列
		Object[][] ooo = null;
		
		List v = sup.getChildren();
		int width = 0;
				
		//刷新父子关系表
		if (objectVectors == null)
			objectVectors = new Stack();
		Vector ov = new Vector();	//存放section region的父子关系
		objectVectors.push(ov);
		//存放column
		Vector cv = new Vector();
		
		boolean isParm = excelFormular.hasSubSummary(sup);	//包含Summary关键字的列
		for (int i = 0; i < v.size(); i++) {
			JRObjectResult tjro = (JRObjectResult) v.get(i);			
			JRObjectResult jro = getRealObject(tjro);

			int t = jro.getObjectType();
			
			if (isParm)
				//计算累加行放到excelFactory中
				createXlsxFactory(jro);
			
			// Width before this child is merged. The summary pass and the parent record start
			// here, so only the new columns are handled.
			int curC = 0;
			if (ooo != null)
				curC = ooo[0].length;
			
			if (isExport(jro)) {
				if ((t & 0x0200) == 0x0200) {	//section class like head...
					Object[][] tooo = (Object[][]) _commu((DSSection) jro);
					// Children are appended side by side here, unlike the row stacking in
					// getBottomAttachIndex.
					ooo = getChartInfo(ooo, tooo);
					//对汇总&累加&群组累加 进行处理
					if (isParm) {
						for (int j = 0; j < ooo.length; j++)
							for (int k = curC; k < ooo[j].length; k++) {
								if (!(ooo[j][k] instanceof JRObjectResult))
									continue;
								if (getChartInfoKey((JRObjectResult) ooo[j][k], deltaRow + curExcelArrayW + j, deltaCol + k))
									ooo[j][k] = null;
							}
					}
				}
				else
				//只处理base comm的部分
				if ((t & 0x0010) == 0x0010) {	//one of them is Shape
					cv.addElement(jro);
				}
				else
				if (t == 262177) {	//body
					ooo = getChartInfo(ooo, _commu((DSBody) jro));
				}
				else
				if (jro instanceof DSSubReport) {
					ooo = getChartInfo(ooo, (Object[][]) getBottomAttachIndex((DSSubReport) jro, deltaRow, deltaCol, curExcelArrayW));
				}
				else
				if ((t & 0x0020) == 0x0020) {	//new area
					ooo = getChartInfo(ooo, (Object[][]) _commu((DSContainer) jro));
				}
				else
					if (JRLog.isAd()) 
						JRLog.print("Now, can not treat this object : " + jro + " in subreport columned(write)!");
			}
			
			
			//刷新父子关系表
			int col = deltaCol + curC;
                
			if (getInvisible(jro)) {
				//隐藏节点
				if ((t & 0x0200) == 0x0200)
					//record section's parent element
					ov.addElement(new int[] {deltaRow, col});
			}
			else {
				if ((t & 0x0200) == 0x0200 || jro instanceof DSGroup)
					//record section's parent element
					ov.addElement(new int[] {deltaRow, col});
			}
		}
		
		//处理指定列
		for (int i = 0; i < cv.size(); i++)
			curBaseComm((DSShape) cv.elementAt(i), curExcelArrayW);
		objectVectors.pop();
		
		return ooo;
	}

	//两个数组横向合并，可去掉空列，可处理汇总
	private Object[][] getChartFactory(int deltaRow, int deltaCol, Object[][] ooo, Object[][] oot1,
			boolean dropEmptyCols, boolean isParm) throws JRStopEngineException {
		int maxLen = -1;
		int len = oot1.length;
		for (int i = 0; i < len; i++)
			if (maxLen < oot1[i].length)
				maxLen = oot1[i].length;
		Object[][] tooo = null;
		Object[][] toot;
		if (dropEmptyCols) {
			boolean[] used = new boolean[maxLen];
			int usedCount = 0;
			for (int k = 0; k < maxLen; k++) {
				for (int j = 0; j < len; j++) {
					// Rows can be shorter than maxLen; an out-of-range index just means that row
					// has no value in this column.
					try {
						if (oot1[j][k] != null) {
							used[k] = true;
							usedCount++;
							break;
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						//该行较短，跳过
					}
				}
			}
			// Example: rows {a,null,b} and {c,null,null} give used {true,false,true}, so column 1
			// is dropped and the result is 2 wide.
			if (usedCount != maxLen) {
				toot = new Object[len][usedCount];
				int c = 0;
				for (int k = 0; k < maxLen; k++) {
					if (used[k]) {
						for (int j = 0; j < len; j++)
							toot[j][c] = oot1[j][k];
						c++;
					}
				}
			}
			else
				toot = oot1;
		}
		else
			toot = oot1;
		
		int rows = toot.length;
		int cols = 0;
		for (int j = 0; j < rows; j++) {
			int rowLen = toot[j].length;
			if (rowLen > cols)
				cols = rowLen;
		}
		// The width is read from row 0, so ooo must be rectangular with at least one row, as the
		// arrays built in this class are.
		int curC = ooo == null ? 0 : ooo[0].length;
		int curR = ooo == null ? 0 : ooo.length;
		// Height is the taller of the two and width is the sum. Example: 2x3 plus 4x2 gives 4x5,
		// with rows 2 and 3 null in the first three columns.
		Object[][] merged = new Object[rows > curR ? rows : curR][cols + curC];
		for (int j = 0; j < curR; j++)
			System.arraycopy(ooo[j], 0, merged[j], 0, ooo[j].length);
		for (int j = 0; j < rows; j++) {
			if (isParm) {
				//对汇总&累加&群组累加 进行处理
				for (int k = 0; k < cols; k++) {
					boolean keep = true;
					// When getChartInfoKey returns true the cell is nulled instead of copied.
					if (toot[j][k] instanceof JRObjectResult
							&& getChartInfoKey((JRObjectResult) toot[j][k], deltaRow + j, deltaCol + k))
						keep = false;
					if (keep)
						merged[j][curC + k] = toot[j][k];
					else
						merged[j][curC + k] = null;
				}
			}
			else
				System.arraycopy(toot[j], 0, merged[j], curC, toot[j].length);
		}
		return merged;
	}
		
	//两个数组合并
	private Object[][] getChartInfo(Object[][] ooo, Object[][] oot1) {
		// Null or empty input leaves ooo unchanged, even when ooo is null.
		if (oot1 == null || oot1.length == 0)
			return ooo;
		Object[][] toot = oot1;
		int t1;
		int len = toot.length, maxLen = -1;
		for (int i = 0; i < len; i++)
			if (maxLen < toot[i].length)
				maxLen = toot[i].length;
		if (ooo == null) {		//first
			// The first block is padded to a rectangle so later merges can read the width from row
			// 0.
			ooo = new Object[len][maxLen];
			for (int i = 0; i < len; i++)
				System.arraycopy(toot[i], 0, ooo[i], 0, toot[i].length);
		}
		else {
			Object[][] tooo = ooo;
			t1 = tooo[0].length;
			len = tooo.length;
			if (oot1.length > len)
				len = oot1.length;
			// Example: ooo 2x3 and oot1 with 3 rows of up to 2 cells give 3x5, with oot1 placed
			// from column 3.
			ooo = new Object[len][t1 + maxLen];
			for (int i = 0; i < tooo.length; i++)
				System.arraycopy(tooo[i], 0, ooo[i], 0, tooo[i].length);
			for (int i = 0; i < oot1.length; i++)
				System.arraycopy(toot[i], 0, ooo[i], t1, toot[i].length);
		}
		
		return ooo;
	}
	
	//对于汇总&累加时的处理
	private boolean getChartInfoKey(JRObjectResult jro, int row, int col) throws JRStopEngineException {
		//返回true表示要删除
		return excelFormular.treatSubSummary(jro, row, col, currentSheetNo, getCurSheetName());
	}

	//取得交叉表的子节点
	private Object[][] getChildren(DSCrossTab dsc) {	
		return _commuList(dsc);
	}
	
	private int add;
	private short[] addChart;
	private Vector addSheet = new Vector(2);

	private long booleanValue = 0L;
	private boolean cell = false;
	
	//写列
	private void getColWidths(DSField jf, int row, int col) throws JRStopEngineException, DocumentException {

		String str;
		Column column;
		int t = jf.getObjectType();
		if (t == 261) {
			Render rt = jf.getRender();
			column = new Column(col, null, null, rt, _locale, 
					imageEngine, isColumned, excelCache);
			
			// Only this path adds the add offset to the row.
			Object result = column.getField(row + add, factory);
			
			empty(result, jf, row, col);
			return;
		}
		else {
			boolean isTextField = isTextField(jf);
			if (isTextField) {
				long t2 = System.currentTimeMillis();
				str = jf.toString();
				long t3 = System.currentTimeMillis();
				toString += (t3 - t2);
				
				int[][] bt = jf.getLineBreakPos();
				
				if (bt != null) {
					str = Painter.adjustString(str);
					// Type 257 keeps the text from the start line's offset to the end of the end
					// line; each bt entry holds an offset and a length. Example: bt {{0,5},{6,4}},
					// start 0, end 7 clamps to 1 and gives substring(0, 10).
					if (t == 257) {
						int t1 = jf.getStartLine();
						int t2_ = jf.getEndLine();
						if (t2_ >= 0) {
							t2_ = Math.min(bt.length - 1, t2_);
							if (t2_ < 0) {
								t2_ = 0;
							}
							str = str.substring(bt[t1][0], bt[t2_][0] + bt[t2_][1]);
						}
					}
					else 
						if (str.length() > 50) {
						int t1 = jf.getStartLine();
						int t2_ = jf.getEndLine();
						if (t2_ < 0) {
							JRLog.error(2, 2405109, new Object[] {new Integer(str.length()), new Integer(t2_)});
							return;
						}
						t2_ = Math.min(bt.length - 1, t2_);
						if (t2_ < 0)
							t2_ = 0;
						str = str.substring(bt[t1][0], bt[t2_][0] + bt[t2_][1]);
					}
					else 
						if (jf.getStartLine() > 0)
							return;
					deIndent(col, str, jf);
				}
				else {
					deIndent(col, str, jf);
				}
			}
			else {
				//to adjust the width
				str = "";
				if (addChart != null) {
					// Example: a 1-inch field gives 72 * 256 / 5 = 3686. The cap keeps the value
					// within a short.
					int t0 = (int) (Unit.convertUnitToInch(jf.getWidth()) * 72.0 * 256.0 / 5.0);
					if (t0 > Short.MAX_VALUE)
						t0 = Short.MAX_VALUE;
					// Keeps the widest field seen in each column; with addChart null no widths are
					// tracked.
					if (addChart[col] < t0) {
						addChart[col] = (short) t0;
					}
				}
			}
			getCommu(jf, str, row, col, isTextField);
		}
	}
	
	//写狂和颜色
	private void getColorPropertyByName(DSField jf, int row, int col) throws JRStopEngineException, DocumentException {

		String str;
		boolean multi = false;	//judge multiRenderList
		if (isTextField(jf))
			str = jf.toString();
		else {
			Render der = jf.getRender();
			str = getRenderValue(der, jf);
			// A RenderList makes the column build a multi-value cell.
			if (der instanceof RenderList)
				multi = true;
		}
		if (str != null) {
			deIndent(col, str, jf);
			Column column;
			Object result = null;
			//对于背景色的处理
			Color[] tc = excelCache.getFieldColor(jf);
			
			if (multi)
				column = new Column(col, str, tc, jf, curBaseComm, 
						this.linkCommunicator, true, imageEngine, 
						isColumned, excelCache);
			else
				column = new Column(col, str, tc, jf, curBaseComm, 
						this.linkCommunicator, false, imageEngine, 
						isColumned, excelCache);
			//获得写列的实体内容
			result = column.getField(row, factory);
			//得到生成的workbook的sheet
			if (result instanceof ExcelCell)
				sheet.addCell((ExcelCell) result);
			else 
				if (JRLog.isAd()) 
					JRLog.print("Produce the multivalue container value error");
		}
	}
	
	//写相关
	private void getCommu(DSField jf, String str, int row, int col, boolean isText) 
			throws JRStopEngineException, DocumentException {

		if (str != null) {
			Column column;
			Object result = null;
			//对于背景色的处理
			Color[] tc = excelCache.getFieldColor(jf);
			column = new Column(col, str, tc, jf, curBaseComm, 
						this.linkCommunicator, imageEngine, 
						isColumned, excelCache);
			column.setIsTextField(isText);

			if (jf != null) {
				result = column.getField(row, factory);
				getDB += column.getDbValue;
				//得到生成的workbook的sheet
				if (result instanceof ExcelCell) {
					
					ExcelCell cell_ = (ExcelCell) result;
					
					//URL超链接先记录，稍后写入
					HyperLink hyperLink = cell_.getHyperLink();
					// URL links (type 8) are held in links with their sheet number and written
					// later, not added now.
					if (hyperLink != null && hyperLink.getType() == 8) {
						links.put(cell_, new Integer(currentSheetNo));
					}
					else 
						sheet.addCell(cell_);
				}
				else
				if (result instanceof ImageLink) {
					// The image is anchored to the single cell from (col, row) to (col+1, row+1),
					// and that row's height is set to a third of the image height.
					int[] loc = new int[4];
					int x = row;
					loc[0] = col;	//x = column
					loc[1] = x;	//y = row
					loc[2] = col + 1;
					loc[3] = x + 1;
					int rightOffset = 0;
					int bottomOffset = 0;
					
					setRowHeight(x, (short) (((ImageLink) result).height / 3));
					LocInfo lowith_ = factory.createLocInfo(
							loc[0], loc[1], loc[2], loc[3]);
					
					lowith_.setRightOffset(rightOffset);
					
					((ImageLink) result).setLoc(lowith_);
					// Images are collected for later placement instead of being written to the
					// sheet here.
					if (imageLinks == null)
						imageLinks = new Stack();
					imageLinks.push(result);
				}
			}
			else {
				result = column.getField(row, factory);
				sheet.addCell((ExcelCell) result);
			}
		}
	}
	
	private ExcelCell getCurSheetName(DSField jf, ExcelCell result, int row, int col) {
		//改变累加器
		if (jf instanceof DSDBField)
			return excelFormular.treadSummary((DSDBField) jf, result, row, col, currentSheetNo, getCurSheetName());
		return result;
	}

}
