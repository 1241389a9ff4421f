/*
 * Turns positioned rects into a grid. add records each rect's edges in shared x and y PointDiv
 * lists. layout splits each rect across the row bands it covers and lets each RowLayout join and
 * size its cells. It then groups the j-th rect of every row into one ColLayout, marks vertical
 * runs, and sets heights from column 0. init must come before add, and layout can run only once,
 * because it nulls what it consumes.
 */
package jet.export.rtf.reLayout;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.datastream.DSTableCell;
import jet.datastream.DSTableRow;
import jet.export.rtf.BaseTool;

class BaseLayout extends BaseTool  {
	private ArrayList rects = new ArrayList();
	private PointDiv xDivs;
	private PointDiv yDivs;
	private Hashtable rowMap = new Hashtable();
	private Hashtable colMap = new Hashtable();
	/**
	 * Set when a band below the highest used one has no RowLayout, or its RowLayout failed to lay
	 * out.
	 */
	private boolean blankRow = false;


	protected void init() {
		xDivs = new PointDiv();
		yDivs = new PointDiv();
	}
	
	/**
	 * A rect 10 wide at x 20 adds 20 and 30 to xDivs.
	 */
	protected void add(ObjectRect rect) {
		xDivs.add(rect.x);
		xDivs.add(rect.x + rect.w);
		yDivs.add(rect.y);
		yDivs.add(rect.y + rect.h);
		rects.add(rect);
	}

	protected Hashtable getRows() {
		return rowMap;
	}

	protected boolean hasBlankRow() {
		return blankRow;
	}
	
	protected TableRowInfo getRowInfo(DSTableRow r)  {
		TableRowInfo info = new TableRowInfo();
		info.background= getColorProperty(r, "Background");			
		info.borderColor= getColorProperty(r, "BorderColor");

		if(info.borderColor!= null)  {
			info.leftWidth= getIntProperty(r, "border-left-width");
			info.topWidth= getIntProperty(r, "border-top-width");
			info.rightWidth= getIntProperty(r, "border-right-width");
			info.bottomWidth= getIntProperty(r, "border-bottom-width");
		}
		return info;
	} 

	protected TableCellInfo getCellInfo(DSTableCell cell) {
		TableCellInfo info = new TableCellInfo();
		info.background= getColorProperty(cell, "Background");			
		info.borderColor= getColorProperty(cell, "BorderColor");
			
		if(info.borderColor!= null)  {	
			info.leftWidth= getIntProperty(cell, "border-left-width");
			info.topWidth= getIntProperty(cell, "border-top-width");          	           					
			info.rightWidth= getIntProperty(cell, "border-right-width");
			info.bottomWidth= getIntProperty(cell, "border-bottom-width");
		}
		info.tableCell = cell;

		return info;
	} 


	protected void layout()  {
		
		for(int i=0; i<rects.size(); i++) {
			ObjectRect rect = (ObjectRect) rects.get(i);
			// With y edges [0, 10, 30], a rect at y 0 with h 30 covers bands 0 and 1.
			int startRow = yDivs.indexOf(rect.y);
			int endRow = yDivs.indexOf(rect.y+rect.h);
			for(int j= startRow; j<endRow; j++) {
				Integer key = new Integer(j);
				RowLayout layout;
				if(rowMap.containsKey(key)) {
					layout = (RowLayout) rowMap.get(key);
				}  else {
					layout= new RowLayout(xDivs);
				}
				
				// The test is on the band index, so a rect that starts below band 0 is passed only
				// as copies.
				if(j== 0)  {
					layout.addRect(rect);
				}  else {
					layout.addRect(rect.copy());
				}
				rowMap.put(key, layout);
			}
		}

		// Each RowLayout keeps its own reference to the x edges.
		xDivs=null;
		rects=null;

		// Row keys may be sparse: keys 0 and 2 give 3 rows, with row 1 blank.
		int rowCount = 0;
		for(Enumeration e = rowMap.keys(); e.hasMoreElements();) {
			rowCount = Math.max(rowCount, ((Integer) e.nextElement()).intValue() + 1);
		}
		for(int i=0;i<rowCount;i++) {
			Integer key = new Integer(i);
			RowLayout layout = (RowLayout) rowMap.get(key);
			if(layout== null)  {
				blankRow = true;
				continue;
			}
			// True means the row's layout threw, so the row is dropped and flagged as blank.
			if(layout.layout())  {
				rowMap.remove(key);
				blankRow = true;
				continue;
			}

			// Each ColLayout gets the j-th rect of every row that has one, in row order.
			int cols = layout.getRectCount();
			for(int j=0;j<cols;j++) {
				Integer key2 = new Integer(j);
				ColLayout layout2;
				if(colMap.containsKey(key2)) {
					layout2 = (ColLayout) colMap.get(key2);
				}  else {
					layout2= new ColLayout(yDivs);
				}
				layout2.addRect(layout.getRect(j));
				colMap.put(key2, layout2);
			}
		}

		yDivs=null;
		// Column keys run from 0 with no gaps, so size bounds the loop.
		for(int j=0;j<colMap.size();j++) {
			Integer key2 = new Integer(j);
			ColLayout layout2 = (ColLayout) colMap.get(key2);
			// Only column 0 takes the y spans and sets heights.
			if(j==0)  {
				layout2.layout(true);
			}  else {
				layout2.layout(false);
			}
		}
		colMap=null;
	}
	

	class ColLayout {
		private ArrayList rects = new ArrayList();
		private PointDiv divs;
		
		ColLayout(PointDiv divs) {
			this.divs = divs;
		}
		
		void addRect(ObjectRect rect) {
			rects.add(rect);
		}
		
		
		/**
		 * The y spans are read before divs is dropped.
		 */
		void layout(boolean calcHeight)  {
			int[] spans= null;
			if(calcHeight)  {
				spans= divs.getSpans();
			}
			divs = null;
			int size = rects.size();
			ArrayList l= new ArrayList(size);
			
			ObjectRect last=null;		            
			// Keeps the run's first cell from being marked again once the run has started.
			boolean needLastMark= true;
			boolean isBlank= false;

			// Neighbours form a run when both have a null object, or equal objects, and their
			// cell.tableCell are equal. The first cell of a run gets runStart and inRun, and each later
			// cell gets inRun. Any break starts a new run.
			for(int i=0;i<size;i++) {
				ObjectRect rect= (ObjectRect) rects.get(i);
				if(i==0)  {
					if(rect.object== null)  {
						isBlank= true;
					}
					last= rect;
					l.add(rect);
					continue;
				}

				if(isBlank)  {
					if(rect.object == null)  {
						if(rect.cell.tableCell.equals(last.cell.tableCell)) {
							if(needLastMark) {
								last.runStart= true;
								last.inRun = true;
								needLastMark= false;
							}
							rect.inRun= true;
						}  else {
							isBlank= true;
							needLastMark = true;
						}
					} else {
						isBlank= false;
						needLastMark = true;
					}	                 
				} else {
					if(rect.object == null)  {
						isBlank= true;                      
						needLastMark = true;
					}
					else  {                                                      
						if(rect.object.equals(last.object))  {
							if(rect.cell.tableCell.equals(last.cell.tableCell))  {
								if(needLastMark) {
									last.runStart= true;
									last.inRun = true;
									needLastMark= false;
								}
								rect.inRun= true;
							}  else {
								isBlank= false;
								needLastMark = true;
							}
						} else {
							isBlank= false;
							needLastMark = true;
						}
					}
				}
				last= rect;
				l.add(rect);
			}

			rects= l;
			if(calcHeight) {
				applyHeights(spans);
			}


		}
		/**
		 * The j-th y span becomes the j-th rect's height, so spans [10, 20] give heights 10 and
		 * 20.
		 */
		private void   applyHeights(int[] spans) {
			int size = rects.size();

			for(int j=0;j<size;j++) {
				ObjectRect rect = (ObjectRect) rects.get(j);
				rect.h = spans[j];
			}
		}    

	}	
}
