/*
 * Keeps sorted, distinct coordinates and on the first query freezes them into positions and the
 * gaps between them, so every add must come before getSpans and indexOf.
 */
package jet.export.rtf.reLayout;

import java.util.ArrayList;

class PointDiv  {
	private ArrayList values= new  ArrayList();
	
	private int[] positions;
	
	private int[] spans;
	
	/**
	 * Inserts after the last smaller value: adding 0, 30, 10 yields [0, 10, 30].
	 */
	void  add(int v) {
		Integer i= new Integer(v);
		if(values.contains(i)) return;
		int index= 0;
		for(index= values.size()-1;index>=0;index--) {
			if(v> ((Integer) values.get(index)).intValue())  {
				break;
			}
		}
		index++;
		values.add(index, i);
	}
	
	int[] getSpans() {
		build();
		return spans;
	}
	
	private void  build()  {
		if(positions== null)  {
			positions= new int[values.size()];
			for (int i=0; i<positions.length;i++)  {
				positions[i] = ((Integer) values.get(i)).intValue();
			}
			values=null;
			spans= new int[positions.length-1];
			for(int i=0;i<spans.length;i++)  {
				spans[i]= positions[i+1]-positions[i];
			}
		}
	}
	
	int  indexOf(int v)  {
		build();
		for(int i=0;i<positions.length; i++)  {
			if(v == positions[i])
				return i;
		}
		// A value not among the positions maps to index 0.
		return 0;
	}
}
