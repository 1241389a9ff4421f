/*
 * Lays out one row band with one rect per column band. Neighbours that hold the same object, or
 * are both empty and in the same table cell, are joined, and each group's head gets the summed
 * width. addRect fills the cells, and layout must run before getRect or getRectCount.
 */
package jet.export.rtf.reLayout;

import java.util.ArrayList;
import java.util.Hashtable;

class  RowLayout {
	private Hashtable cells = new Hashtable();
	
	private ArrayList rectList;
	private PointDiv divs;

	RowLayout(PointDiv divs) {
		this.divs = divs;
	}

	void addRect(ObjectRect rect) {
		int startCol = divs.indexOf(rect.x);
		int endCol = divs.indexOf(rect.x+rect.w);
		for(int i= startCol; i<endCol; i++) {
			Integer key = new Integer(i);
			ObjectRect current;
			if(cells.containsKey(key))  {
				current = (ObjectRect) cells.get(key);
				// An occupied column is replaced only when its rect has no object, so the first
				// rect with an object keeps the column.
				if(current.object== null)  {
					if(i== 0) {
						current = rect;
					}
					else {
						current = rect.copy();
					}
				}
			}  else {
				if(i== 0)  {
					current = rect;
				}  else {
					current = rect.copy();
				}
			}

			cells.put(key, current);

		}
	}
    
	ObjectRect getRect(int index) {
		return (ObjectRect) rectList.get(index);
	}

	/**
	 * Returns true if anything throws, such as for a row with no cells or a column key missing
	 * from cells.
	 */
	boolean  layout()  {
		try {
			int[]  spans= divs.getSpans();
			divs=null;
			int size = cells.size();
			rectList = new ArrayList(size);

			ObjectRect last = null;
			if(size==1) {
				last= (ObjectRect) cells.get(new Integer(0));
			}			
			// Each pass adds the left cell and marks the right one mergedLeft if it joins; the
			// final cell is added after the loop.
			for(int i=1;i<size;i++)  {
				Integer key0= new Integer(i-1);
				Integer key1= new Integer(i);

				ObjectRect start= (ObjectRect) cells.get(key0);
				last= (ObjectRect) cells.get(key1);
				if(start.object== null) {
					if(last.object == null && start.cell.tableCell.equals(last.cell.tableCell))  {
						last.mergedLeft= true;
					}
				}
				else if(last.object != null && start.object.equals(last.object)) {
					last.mergedLeft= true;
				}
				rectList.add(start);
			}

			if(last != null)  {
				rectList.add(last);
			}
			cells=null;
			applyWidths(spans);
		}
		catch(Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * With spans [10, 20, 5] and only cell 1 marked mergedLeft, the first cell becomes 30 wide and the next
	 * 5 wide, with x running on from the first cell's x.
	 */
	private void applyWidths(int[] spans) {
		int startX=0;
		int index=0;
		while(index<spans.length) {
			ObjectRect rect= (ObjectRect) rectList.get(index);
			if(index== 0) {
				startX = rect.x;
			}
			int w= 0+spans[index];
			index++;
			while(true) {
				if(index< spans.length) {
					ObjectRect sub = (ObjectRect) rectList.get(index);
					if(sub.mergedLeft)  {						
						w+= spans[index];
						index++;
						continue;	
					}
				}
				break;
			}
			// Cells merged into a group keep their own w and x; only the group's head is resized.
			rect.w= w;
			rect.x= startX;
			startX+=w;
		}
	}
	
	int getRectCount() {
		return rectList.size();
	}
}
