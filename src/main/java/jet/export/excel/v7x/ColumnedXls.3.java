package jet.export.excel.v7x;

import com.mirevo.util.JRLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSContainer;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSParameterForm;
import jet.datastream.DSPicture;
import jet.datastream.DSSubReport;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.export.excel.v7x.xlsAffix.Cell;
import jet.export.excel.v7x.xlsAffix.CellCol;
import jet.export.excel.v7x.xlsAffix.CellRow;
import jet.export.excel.v7x.xlsAffix.ReadyTextCell;
import jet.export.excel.v7x.xlsAffix.TableCol;
import jet.export.excel.v7x.xlsAffix.TableRow;
import jet.export.util.CCUtil;

/**
 * Lays out children of containers and paragraphs as object grids, and keeps separate layout state
 * for each subreport key.
 */
class ColumnedXls extends ExportToXls1 {
    private boolean flagOn = false;
    private boolean[][] flagGrid = (boolean[][])null;
	private int add;
	private int[] addCell;
	private Object[][] addElement = (Object[][])null;
	private Object[][] addObject = (Object[][])null;
    private Stack addReportLink;
    private Stack addShape;
	private Vector addSheet = new Vector(2);
	private boolean cell = false;
	/**
	 * Returns null when the container has no children. Otherwise it returns a rows-by-columns grid
	 * of child objects, with every row padded to the same length.
	 */
	private Object[][] _commuList(DSContainer container) {
		// Every child cell gets this same fixed height, whatever its own height, so rows are
		// grouped by position rather than by size.
		int height = 13653;
		java.util.List list = container.getChildren();
    	if(list.size()==0)
    		return (Object[][])null;
		int y, x, w, h, i, j, k;
		CellRow cellRow = new CellRow(1024);
		CellCol cellCol = new CellCol(1024);
        if (container instanceof DSParameterForm) {
            DSParameterForm form = (DSParameterForm) container;
            if (getNewBoolean(form, "IsShowTitle")) {
                Rectangle rec = form.getTitleRec();
                Cell c;
                x = rec.x;
                w = rec.width;
                Color bg = getNewColorProperty(form, "TitleBackground");
                Color fg = getNewColorProperty(form, "TitleForeground");
                h = rec.height;
                y = rec.y;
                Font font = form.getTitleFont();
                String text = getNewStringProperty(form, "TitleText");
                boolean underline = getNewBoolean(form, "TitleUnderline");
                int halign = getNewIntProperty(form, "TitleHorizontalAlignment");
                ReadyTextCell rtc = new ReadyTextCell(text, font, halign, underline, bg, fg);
                // The title cell goes into both indexes ahead of the children, like any other
                // cell.
                c = new Cell((byte)5, x, y, w, h, rtc);
                cellRow.insert(c);
                cellCol.insert(c);
            }
        }
		for(i=0;i<list.size();i++) {
            JRObjectResult obj = (JRObjectResult)list.get(i);
            if(obj instanceof DSField) {
                DSField dsf = (DSField)obj;
				Cell c = new Cell((byte)0,dsf.getX(),dsf.getY(),dsf.getWidth(),height,dsf);
				// Each cell goes into both the row index and the column index. Placement below
				// matches them with equals, so both indexes must hold the same Cell instance.
				cellRow.insert(c);
				cellCol.insert(c);
			} else {
				JRVisiableResult visable = (JRVisiableResult)obj;
				// A paragraph with no children produces no cell.
				if((visable instanceof DSParagraph) && (((DSParagraph)visable).getChildren().size()==0))
					continue;
				Cell c = new Cell((byte)0,visable.getX(),visable.getY(),visable.getWidth(),height,visable);
				cellRow.insert(c);
				cellCol.insert(c);
			}
		}
		this.maxRowCells = 0;
		TableRow tableRow = new TableRow(1024);
		TableCol tableCol = new TableCol(16);
		Cell cell;
		// Each pass removes the first remaining cell, so the loop always makes progress.
		while(cellRow.length>0) {
			cell = cellRow.getCell(0);
		    cellRow.delete(0);
		    tableRow.add(getRecord(cellRow,cell));
		}
        cellRow.removeAll();
		cellRow = null;
		while(cellCol.length>0) {
			cell = cellCol.col[0];
			cellCol.delete(0);
			tableCol.add(getField(cellCol,cell));
		}
        cellCol.removeAll();
		cellCol = null;
		// Rows start at the column count but can grow past it through the doubling below.
		Object[][] out = new Object[tableRow.length][tableCol.length];
		for(i=0;i<tableRow.length;i++) {
			k = 0;
			for(j=0;j<tableRow.row[i].length;j++) {
				cell = tableRow.row[i].getCell(j);
				// find the column holding this cell and place its object in the row
				for(x=0;x<tableCol.length;x++) {
					CellCol ccol = tableCol.cellcol[x];
					Cell temp = emptyCell;
					for(y=0;y<ccol.length;y++) {
						Cell tcell = ccol.col[y];
						if(!cell.equals(tcell))
							continue;
						// A cell whose column is at or left of the next free slot k is appended at
						// k, which keeps the order and overwrites nothing. Otherwise it goes to
						// its own column and k jumps past it. For example, with k=2 a cell in
						// column 5 lands at [5] and k becomes 6, then a cell in column 3 lands at
						// [6].
						if(x<=k) {
							try {
								// A full row doubles in length, for example 4 to 8. The new array
								// is JRObjectResult[], so any failure while storing is only logged
								// and reported to listeners.
								if(k==out[i].length) {
									JRObjectResult[] lc = new JRObjectResult[out[i].length+out[i].length];
									System.arraycopy(out[i],0,lc,0,out[i].length);
									out[i] = lc;
								}
								out[i][k++] = tcell.obj;
							}catch(Exception e) {
								if(JRLog.isError(2)) {
									JRLog.error(2,e);
								}
					        	if(listeners!=null) {
					            for(int num=0; num < listeners.length; num++) {
					                listeners[num].noteError(Thread.currentThread(), e, 0, "");
					                }
					        	}
							}
						} else {
							out[i][x] = tcell.obj;
							k = x;
							k++;
						}
						temp = tcell;
						// The matched cell is removed from its column, so it can never be placed
						// twice, even when an exception was caught.
						tableCol.cellcol[x].delete(y);
						break;
					}
					if(!temp.equals(emptyCell))
						break;
				}
			}
			// maxRowCells counts the slots filled, up to k, not the array length.
			maxRowCells = maxRowCells>k?maxRowCells:k;
		}
		// j stays 1 only when every row already has the same length. k ends as the longest row
		// length.
		j = 1;
		k = out[0].length;
	    for(i=1;i<out.length;i++)
		    if(k!=out[i].length) {
			    j = 0;
			    if(k<out[i].length)
				    k = out[i].length;
			}
		// widen all rows to the longest one
		if(j==0) {
			Object[][] temp = new Object[out.length][k];
		    for(i=0;i<out.length;i++)
			    System.arraycopy(out[i],0,temp[i],0,out[i].length);
			out = temp;
		}
    	return out;
	}
    /**
     * Unless asNotOneObject holds, the result is a 1x1 grid holding the paragraph. A single child
     * container is laid out by _commuList. Any other single child becomes a 1x1 grid.
     */
    private Object[][] _locale(DSParagraph paragraph)
    	throws JRStopEngineException {
    	Object[][] out = (Object[][])null;
    	if(asNotOneObject(paragraph)) {
    		List childrenList = paragraph.getChildren();
    		int num = childrenList.size();
    		if(num==1) {
    			JRVisiableResult vis = (JRVisiableResult)childrenList.get(0);
    	        if(vis instanceof DSContainer) {
    	        	out = _commuList((DSContainer)vis);
    	        	return out;
    	        } else {
    	        	out = new Object[1][1];
    	        	out[0][0] = (Object)childrenList.get(0);
    			    return out;
    	        }
    	    } else {
    			// Consecutive text pieces are joined into one value. Any non-text object flushes
    			// the pending run, so text never merges across an object. Children failing
    			// isExport are skipped and do not break a run.
    			PargarphValue tempText = null;
    			JRObjectResult temp;
    			String text;
    			List objectList = new ArrayList();
    			List textList = new ArrayList();
    			for(int i=0;i<num;i++) {
    				temp = (JRObjectResult)childrenList.get(i);
    				if(isExport(temp)) {
    				if(temp instanceof DSParagraphText) {
    					DSParagraphText dspt = (DSParagraphText)temp;
						text = dspt.getText();
                        if (text != null && text.length() != 0) {
                            if (tempText == null)
                                tempText = new PargarphValue(dspt.getX(),dspt.getY(),dspt.getWidth(),dspt.getHeight(),text,paragraph);
                            else {
                                tempText.addValue(text);
                                tempText.addWidth(dspt.getWidth());
                            }
    					}
                    } else if (temp instanceof DSField) {
						DSField dsf = (DSField)temp;
						// Fields with position 2 keep only row and column indices, with no spans
						// (-1).
						if(CCUtil.getIntPropertyByName((JRObjectResult)dsf,"position")==2) {
							int x = getRowIndex(dsf);
	        				int y = getColumnIndex(dsf);
							objectList.add(new PargarphValuePositionOb(x,y,-1,-1,temp,false));
							if(tempText!=null) {
								textList.add(tempText);
								tempText = null;
							}
	        				continue;
						}
                        if (isTextField((JRVisiableResult) temp)) {
                            text = dsf.toString();
                            if (text != null && text.length() != 0) {
                                if (tempText == null)
                                    tempText = new PargarphValue(dsf.getX(),dsf.getY(),dsf.getWidth(),dsf.getHeight(),text, paragraph);
                                else {
                                    tempText.addValue(text);
                                    tempText.addWidth(dsf.getWidth());
                                }
                            }
						}else {
							if(tempText!=null) {
								textList.add(tempText);
                                tempText = null;
                            }
                            textList.add(new PargarphValue(dsf.getX(),dsf.getY(),dsf.getWidth(),dsf.getHeight(),temp));
							tempText = null;
						}
					} else {
						if(tempText!=null) {
							textList.add(tempText);
							tempText = null;
						}
						int tempY = temp.getObjectType();
						if(CCUtil.getIntPropertyByName((JRObjectResult)temp,"position")==2) {
    						int tempX = -1, rowSpan = -1, columnSpan = -1, end;
    						// With position 2, only objects of type 128 are kept, with their
    						// spans. Other types are dropped.
    						if(tempY==128) {
	    						DSPicture dsf = (DSPicture)temp;
    							tempX = getRowIndex(dsf);
	    						end = getColumnIndex(dsf);
	    						rowSpan = getRowSpan(dsf);
	    						columnSpan = getColumnSpan(dsf);
	    					    objectList.add(new PargarphValuePositionOb(tempX,end,rowSpan,columnSpan,(Object)temp,true));
    						}
	    				}
	    				else
	    				if(tempY==128) {
	    					DSPicture pic = (DSPicture)temp;
	    					textList.add(new PargarphValue(pic.getX(),pic.getY(),pic.getWidth(),pic.getHeight(),temp));
							tempText = null;
						}
					}
				}
    		}

    		if(tempText!=null) {
    			textList.add(tempText);
    			tempText = null;
    		}
    		Object[][] textValue = (Object[][])null;
    		PargarphValue value;
    		num = textList.size();
    	    // This is an insertion sort on x. It is stable because it breaks only on a strictly
    	    // smaller x, so x = 30, 10, 10 becomes 10, 10, 30 with the two 10s in arrival order.
    	    if(num!=0) {
    			textValue = new Object[1][num];
    			// order the values by their x position
    			ArrayList temple = new ArrayList();
    			for(int i=0;i<num;i++) {
    				value = (PargarphValue)textList.get(i);
    				int j=0;
    				for(;j<temple.size();j++) {
    				    PargarphValue temp2 = (PargarphValue)temple.get(j);
    				    if(value.x<temp2.x)
    				    	break;
    				}
    				temple.add(j,value);
    			}
    			for(int i=0;i<num;i++)
    				textValue[0][i] = temple.get(i);
    		}
    		Object[][] objectValue = textValue;
			num = objectList.size();
			if(num!=0) {
				// row becomes the largest last row index, row+rowSpan-1, and is at least 1. For
				// example, row 2 with span 3 gives 4. colSpan does not affect the size.
				int row = 1;
				int column = 1;
				PargarphValuePositionOb objectValue1;
				for(int i=0;i<num;i++) {
					objectValue1 = (PargarphValuePositionOb)objectList.get(i);
					if(objectValue1.row>-1) {
						if(objectValue1.rowSpan>0) {
							if(objectValue1.row+objectValue1.rowSpan-1>row)
								row = objectValue1.row+objectValue1.rowSpan-1;
						} else
						if(objectValue1.row>row)
							row = objectValue1.row;
					}
				}
				if(textValue!=null) {
				objectValue = new Object[row][column];
				System.arraycopy(textValue[0],0,objectValue[0],0,textValue[0].length);
				for(int i=0;i<num;i++) {
					objectValue1 = (PargarphValuePositionOb)objectList.get(i);
					// Text values fill row 0 first. A positioned object at row 0 overwrites the
					// text at its column.
					if(objectValue1.row>-1&&objectValue1.column>-1)
					objectValue[objectValue1.row][objectValue1.column] = objectValue1;
				}
				} else {
					objectValue = new Object[row][column];
					for(int i=0;i<num;i++) {
						objectValue1 = (PargarphValuePositionOb)objectList.get(i);
						if(objectValue1.row>-1&&objectValue1.column>-1)
						objectValue[objectValue1.row][objectValue1.column] = objectValue1;
					}
				}
			}
			out = objectValue;
    	    }
    	} else {
			out = new Object[1][1];
			out[0][0] = (Object)paragraph;
    	}
    	return out;
    }
	/**
	 * hasValue is true for pictures and false for fields.
	 */
	class PargarphValuePositionOb {
		int row;
		int column;
		int rowSpan;
		int colSpan;
		Object obj;
		boolean hasValue;
		PargarphValuePositionOb(int row,int column,int rowSpan,int colSpan,Object obj,boolean hasValue) {
			this.row = row;
			this.column = column;
			this.rowSpan = rowSpan;
			this.colSpan = colSpan;
			this.obj = obj;
			this.hasValue = hasValue;
		}
	}
	/**
	 * This is either a text run (hasObject false) or a single object (text null, so getValue
	 * returns null).
	 */
	class PargarphValue {
		int x;
		int y;
		int w;
		int h;
		StringBuffer text;
		Object obj;
		boolean hasObject;
		public PargarphValue(int x,int y,int w,int h,String text,Object obj) {
			set(x,y,w,h);
			this.text = new StringBuffer(text);
			this.obj = obj;
		}
		public PargarphValue(int x,int y,int w,int h,Object obj) {
			set(x,y,w,h);
			this.hasObject = true;
			this.obj = obj;
		}
		private void set(int x,int y,int w,int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		public void addWidth(int w) {
			// the width is not accumulated here
		}
		public void addValue(String text) {
			this.text.append(text);
		}
		public String getValue() {
            if (text != null)
                return text.toString();
            else
                return null;
		}
		public void add(int w) {
			this.w += w;
		}
	}

	private Object lastKey = null;
	private Hashtable savedByKey = null;
	// saves the state of the previous key and restores or resets the state for the new one
	private void add(DSSubReport report) {
		Object key = excelCache.getKey(report, pageNumber);
		// The first call only initialises. On a key change the current state is saved under the
		// previous key in a fixed order of 8 entries, and the restore below reads those same
		// indexes.
		if(lastKey!=null) {
			if(!key.equals(lastKey)) {
				if(savedByKey==null)
					savedByKey = new Hashtable(2);
				ArrayList temp = new ArrayList(6);
				temp.add(addElement);
				temp.add(addObject);
				temp.add(flagGrid);
				if(flagOn)
					temp.add(Boolean.TRUE);
				else
					temp.add(Boolean.FALSE);
				temp.add(addReportLink);
				temp.add(addShape);
				temp.add(addSheet);
                if (black)
                    temp.add(Boolean.TRUE);
                else
                    temp.add(Boolean.FALSE);
                savedByKey.put(lastKey, temp);
                // A key seen before gets back its saved objects. An unseen key gets fresh stacks
                // and black, but keeps the current addElement, addObject, flagGrid, flagOn and
                // addSheet.
                if (savedByKey.containsKey(key)) {
                    temp = (ArrayList) savedByKey.get(key);
                    addElement = (Object[][]) temp.get(0);
                    addObject = (Object[][]) temp.get(1);
                    flagGrid = (boolean[][]) temp.get(2);
                    flagOn = ((Boolean) temp.get(3)).booleanValue();
                    addReportLink = (Stack) temp.get(4);
                    addShape = (Stack) temp.get(5);
                    addSheet = (Vector) temp.get(6);
                    black = ((Boolean) temp.get(7)).booleanValue();
                } else
                    addCell();
            }
        } else
            addCell();
        lastKey = key;
    }
	/**
	 * Each stack starts with one empty entry, so the bottom of the stack is never empty.
	 */
	private void addCell() {
		addReportLink = new Stack();
	    addReportLink.push(new Object[0][]);
	    addShape = new Stack();
	    addShape.push(new Vector());
        black = true;
    }
    private boolean black = true;
}
