/*
 * Holds the pages and group values for one security name: an AUL string, or "public" or "temp".
 * Only the first count entries of pages are valid. The array starts at 4 slots and doubles when
 * full. add appends a page without ordering, while addSorted keeps the list ascending. groups maps
 * each group panel to a Vector of distinct values. The copying constructor copies the pages and
 * each group Vector, so the new entry can change independently.
 */
package jet.rptengine.creator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.report.JetRptGroupPanel;

class SecurityInfo {

	String name;

	/**
	 * Number of valid entries in pages; pages is null until the first add.
	 */
	int count;

	int[] pages;
	
	Hashtable groups;

	SecurityInfo(String name) {
		this.name = name;
	}

	SecurityInfo(String name, SecurityInfo si) {
		this(name);
		// When the source has no pages, pages stays null and count stays 0.
		if (si.count > 0) {
			this.count = si.count;
			this.pages = new int[this.count];
			System.arraycopy(si.pages, 0, this.pages, 0, this.count);
		}
        // Hashtable.clone is shallow, so each group Vector is copied as well.
        if(si.groups != null) {
            this.groups = (Hashtable)si.groups.clone();  
            Enumeration e = si.groups.keys();
            while(e.hasMoreElements()) {
                Object group = e.nextElement();
                this.groups.put(group, ((Vector)si.groups.get(group)).clone());
            }
        }
	}
	
	/**
	 * Inserts into a list assumed to be ascending, scanning from the end and skipping duplicates.
	 * Example: [2,5,8] with 6 passes 8, stops at 5 and shifts 8 right, giving [2,5,6,8]. A value
	 * below every entry shifts the whole list right and goes first. Capacity grows before the
	 * duplicate check.
	 */
	void addSorted(int pNumber){
		if (this.pages == null) {
			this.pages = new int[4];
		}
		else if (this.count == this.pages.length) {
			int[] temp = new int[this.count + this.count];
			System.arraycopy(this.pages, 0, temp, 0, this.count);
			this.pages = temp;
		}

        if (this.count == 0) {
            this.pages[this.count++] = pNumber;
        } else {
        	//insert the element sorted
        	int i = this.count;
    		while (--i>=0) {
    			if (this.pages[i] == pNumber) {
    				return;
    			}else if (this.pages[i] < pNumber){
    				//should be inserted into position i+1,so, first move all
    				//the elements after position i,1 position after itself.
    				if(i == this.count-1)
    					this.pages[this.count++] = pNumber;
    				else {
    					System.arraycopy(this.pages, i+1, this.pages, i+2, this.count-i-1);
    					this.pages[i+1] = pNumber;
    					this.count++;
    				}
    				return;
    			}
    		}
   			//pNumber is the min element in the pages.
    		System.arraycopy(this.pages, 0, this.pages, 1, this.count);
    		this.pages[0] = pNumber;
    		this.count++;
    		return;
        }
	
	}

	/**
	 * Appends only when the page is absent, found by a linear scan; order is not kept.
	 */
	void add(int pNumber) {
        if (indexOf(pNumber) == -1) {
			if (this.pages == null) {
				this.pages = new int[4];
			}
			else if (this.count == this.pages.length) {
				int[] temp = new int[this.count + this.count];
				System.arraycopy(this.pages, 0, temp, 0, this.count);
				this.pages = temp;
			}
            this.pages[this.count++] = pNumber;
        }
	}
    
    void add(JetRptGroupPanel group, Object value) {
        
        if(this.groups == null) {
            this.groups = new Hashtable();
        }
        
        Vector curGroup = (Vector)this.groups.get(group);
        
        if(curGroup == null) {
            curGroup = new Vector();
            this.groups.put(group, curGroup);
        }
        
        // Each group keeps distinct values only.
        if(!curGroup.contains(value)) {
            curGroup.addElement(value);
        }
    }

	/**
	 * Removes the last matching entry and shifts later ones left; an absent page changes nothing.
	 */
	void remove(int pNumber) {
		int index = this.count;
		while (--index >= 0) {
			if (this.pages[index] == pNumber) {
				if(index < this.count - 1)
					System.arraycopy(this.pages, index+1, this.pages, index, this.count - index - 1);
				this.count--;
				break;
			}
		}
	}

	int[] getPages() {
		// Returns a copy trimmed to count, so it is an empty array when there are no pages.
		int[] result = new int[count];
		if (count != 0) {
			System.arraycopy(pages, 0, result, 0, count);
		}
		return result;
	}
    
    Hashtable getGroups() {
        return this.groups;
    }
    
    int indexOf(int pNumber) {
		int index = this.count;
		while (--index >= 0) {
			if (this.pages[index] == pNumber) {
				return index;
			}
		}
        return -1;
    }
    
    /**
     * Adds si's pages in sorted position and its group values without duplicates; si itself is
     * left unchanged.
     */
    void merge(SecurityInfo si) {
        
        for(int i=0; i<si.count; i++) {
			this.addSorted(si.pages[i]);
        }
        
        if(si.groups != null) {
            Object group = null;
            Object obj = null;
            Enumeration e = si.groups.keys();
            while(e.hasMoreElements()) {
                group = e.nextElement();
                Vector curGroup = (Vector)si.groups.get(group);
                for(int i=0; i<curGroup.size(); i++){
                    obj = curGroup.elementAt(i);
                    add((JetRptGroupPanel)group, obj);
                }
            }
        }
    }
}
