package jet.reportLogic.objectInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jet.report.JetRptFilterControl;

/**
 * This class encapsulates a stack to store the filter controls' values and to navigate through them.
 * The workflow of the stack is dialog popping up, filter control executing, log of history, setValue, 
 * display filter control value, forward filter ctrl value or onBackward filter ctrl value, clear filter
 * control value.
 */
public abstract class NavigatorInfo
{
    /**
     * This member valuables store the values for the stack.
     */
	private LinkedList filterCtrlNames = new LinkedList();
	private LinkedList ctrlValues = new LinkedList();
	private LinkedList prevValues = new LinkedList();
	/**
	 * currentValues stays null until setCurrentValues or initialize runs, and most methods
	 * dereference it, so one of those must be called first.
	 */
	private HashMap currentValues = null;/* Also include newly marked value */
    private LinkedList extraMaps = new LinkedList(); /* All records values' modification */
    /**
     * Index of the last applied entry; -1 means no entry is applied. The four lists above are
     * index-aligned and must always be changed together.
     */
    private int currentIndex = -1;
    /**
     * With the default 0 the stack keeps a single entry, because every push after the first
     * rotates out the oldest.
     */
    private int stackSize = 0;
    
    /**
     * To set the upper limit of the stack to be the parameter
     * @param size the size of the stack
     */
    public void setStackSize(int size)
    {
        stackSize = size;
    }
    
    /**
     * Set the value of all filter controls. The value includes displayed filter control value and the new marked value.
     * A null map is replaced by an empty one.
     * @param map To set all filter controls' value
     */
    public void setCurrentValues(HashMap map)
    {
        if(map == null)
            currentValues = new HashMap();
        else
            currentValues = map;
    }

    /**
     * When the dialog popping up and OK button is pressed, call this method to save data into the stack.
     * This method will automatically removes the useless data that is stored after current index.
     * @param control the Filter Control which is saved into the stack
     * @param value the value of the filter control
     */
    public void setValue(JetRptFilterControl control, List value)
    {
        push(control.getInstNameDirectly(),value, null);
    }
    
    /**
     * When the dialog popping up and OK button is pressed, call this method to save data into the stack.
     * This method will automatically removes the useless data that is stored after current index.
     * @param control the Filter Control which is saved into the stack
     * @param value the value of the filter control
     * @param extra include all filters' value, and the filter control's previous value
     */
    public void setValue(JetRptFilterControl control, List value, Map extra)
    {
        push(control.getInstNameDirectly(),value, extra);
    }
    
    /**
     * Push filter control into the stack.
     */
    private void push(String ctrlName,List value, Map extra)
    {
        // Pushing after a backward step discards every entry past currentIndex. Removing from the
        // end keeps the lower indices valid while the loop runs.
        for(int i=filterCtrlNames.size()-1; i>this.currentIndex; i--){
            removeAt(i);
        }
        // Entries grow while currentIndex < stackSize. With stackSize 2 the stack reaches 3
        // entries (indices 0..2) before the oldest is dropped, and from then on currentIndex stays
        // at 2.
        if(currentIndex < stackSize){
        	// Read before addEntry, which overwrites this control's value in currentValues.
        	List lastValue = (List)currentValues.get(ctrlName);
        	addEntry(ctrlName,value, lastValue, extra);
        	currentIndex++;
        }else{
        	List lastValue = (List)currentValues.get(ctrlName);
        	removeFirstEntry();
        	addEntry(ctrlName,value, lastValue, extra);
        }
    }
    
    /**
     * Remove one filter control data at specified index.
     */
	private void removeAt(int index)
	{
		filterCtrlNames.remove(index);
		ctrlValues.remove(index);
		prevValues.remove(index);
		// extraMaps is removed last so that filterCtrlNames already reflects the shift when
		// restoreExtras reads the name at the same index.
		restoreExtras((Map)extraMaps.remove(index), index);
	}
	
    /**
     * Remove the first filter control data.
     */
	private void removeFirstEntry()
	{
		filterCtrlNames.removeFirst();
		ctrlValues.removeFirst();
		prevValues.removeFirst();
		restoreExtras((Map)extraMaps.removeFirst(), 0);
	}

    /**
     * Restore value of filter control. Values are stored in the extra map.
     * This method will restore the values to the specified position.
     */
    private void restoreExtras(Map extra, int index)
    {
        // The removed entry's saved extras are merged into the entry that now sits at the same
        // index, so undoing that entry still restores the values from before the removed one.
        if(extra == null || index < 0)
            return;
        // When the last entry is removed, index equals the new size and nothing is merged.
        if(index>extraMaps.size()-1) 
            return;
        Map m = (Map)extraMaps.get(index);
        if(m == null)
        {
            m = new HashMap();
            extraMaps.set(index,m);
        }
        String ctrlName = (String)filterCtrlNames.get(index);
        Iterator it = extra.keySet().iterator();
        while(it.hasNext())
        {
            String key = (String)it.next();
            if(m.containsKey(key)) {
                m.put(key,extra.get(key));
            }
            else {
                if(!key.equals(ctrlName)){
                    m.put(key,extra.get(key));
                }
                else
                	prevValues.set(index, extra.get(key));
            }
        }
    }
    
    /**
     * Add a filter control value. The value includes displayed value and the new marked Value.
     * This displayed value is also the filter control's previous value. 
     */
    private void addEntry(String ctrlName,List value, List lastValue, Map extra)
    {
        //value means the modified value.
        //previous means displayed value
        filterCtrlNames.add(ctrlName);
        ctrlValues.add(value);
        // The displayed value before this push becomes the value a backward step restores.
        prevValues.add(lastValue);
        currentValues.put(ctrlName,value);
        // Stays null when no extra map is given, and is still added so the lists keep the same
        // length.
        Map extraMap = null;
        if(extra != null)
        {
            extraMap = new HashMap();
            Iterator iterator = extra.keySet().iterator();
            while(iterator.hasNext())
            {
                String key = (String)iterator.next();
                // Saves the value from before the push so a backward step can restore it. If extra
                // contains ctrlName, the value saved here is the one just put on the line above.
                extraMap.put(key,currentValues.get(key));
                currentValues.put(key,extra.get(key));
            }
        }
        extraMaps.add(extraMap);
    }
    
    /**
     * Clear all the filter control value in the stack.
     */
    private void clearStacks()
    {
        filterCtrlNames.clear();
        ctrlValues.clear();
        prevValues.clear();
        extraMaps.clear();
    }
    
    /**
     * Get the filter control value
     * @param control the specified filter control
     * @return its value
     */
    public List getValue(JetRptFilterControl control)
    {
        return (List)currentValues.get(control.getInstNameDirectly());
    }
    
    /**
     * To forward the filter value as displayed in the History Navigator 
     */
    public void forwardFilterCtrlValue()
    {
        // Clamped to the last entry, so stepping forward at the end reapplies the same entry.
        currentIndex++;
        if(currentIndex>=filterCtrlNames.size()-1)
        	currentIndex = filterCtrlNames.size()-1;
        currentValues.put(getFilterCtrlName(currentIndex), getValues(currentIndex));
        Map extras = getExtras(currentIndex);
        if(extras != null)
        {
            Iterator it = extras.keySet().iterator();
            while(it.hasNext())
            {
                String key = (String)it.next();
                // Redo clears these keys to empty lists, since the entry holds only their values
                // from before the push, not the ones it applied.
                currentValues.put(key,new ArrayList());
            }
        }
    }
    
    /**
     * To backward the filter value as displayed in the History Navigator
     */
    public void backwardFilterCtrlValue()
    {
        // Restoring happens before the decrement because the entry being undone is the one at
        // currentIndex.
        currentValues.put(getFilterCtrlName(currentIndex), getPrevValues(currentIndex));
        Map extras = getExtras(currentIndex);
        if(extras != null)
        {
            Iterator it = extras.keySet().iterator();
            while(it.hasNext())
            {
                String key = (String)it.next();
                currentValues.put(key,extras.get(key));
            }
        }
        currentIndex --;
        if(currentIndex <= -1)
            currentIndex = -1;
    }
    
    /**
     * To clear all filter control's value in the stack
     */
    public void clearFilterCtrlValue()
    {
        clearStacks();
        currentValues.clear();
        currentIndex = -1;
    }
    
    /**
     * To clear the value of the specified filter control
     * @param control the filter control
     */
    public void clearFilterCtrlValue(JetRptFilterControl control)
    {
        // Iterates from the end so that removing an entry does not shift indices not yet visited.
        for(int i=filterCtrlNames.size()-1; i>=0; i--)
        {
        	if(((String)filterCtrlNames.get(i)).equals(control.getInstNameDirectly()))
        	{
        		if(currentIndex >= i)
                {
                    Map extras = getExtras(i);
                    if(extras != null)
                    {
                        Iterator it = extras.keySet().iterator();
                        while(it.hasNext())
                        {
                            String key = (String)it.next();
                            currentValues.put(key,extras.get(key));
                        }
                    }
                    // Keeps currentIndex on the same entry once the removal shifts later entries
                    // down.
                    currentIndex--;
                }
                removeAt(i);
        	}
        }
        // The control is also dropped from every saved extra map, so no later forward or backward
        // step brings its value back.
        currentValues.remove(control.getInstNameDirectly());
        removeExtraKey(control.getInstNameDirectly());
    }
    
    /**
     * To remove the filter control named instName from all extra maps
     * @param instName the name of the filter control
     */
    private void removeExtraKey(String instName)
    {
        for(int i=0; i < filterCtrlNames.size(); i++)
        {
        	Map m = (Map)extraMaps.get(i);
            if(m == null || m.size() == 0)
                continue;
            Iterator it = m.keySet().iterator();
            while(it.hasNext())
            {
                String key = (String)it.next();
                if(key.equals(instName))
                {
                    m.remove(key);
                    // Stopping here avoids continuing the iterator after m.remove, which would
                    // fail; map keys are unique, so there is at most one match.
                    break;
                }
            }
        }
    }
    
    /**
     * To return the number of filter controls in the stack.
     * @return the size
     */
    public int size()
    {
        return filterCtrlNames.size();
    }
    
    /**
     * To get the filter control's name at the specified index.
     * @param index the specified position
     * @return the name of the filter control
     */
    public String getFilterCtrlName(int index)
    {
        if(index <=-1 || index >= filterCtrlNames.size())
            return null;
        else
            return (String)filterCtrlNames.get(index);
    }
    
    /**
     * To get the filter control's marked value at the specified index.
     * @param index the specified position
     * @return a copy of the value
     */
    private List getValues(int index)
    {
        if(index <=-1 || index >= filterCtrlNames.size())
            return null;
        else
        {
            // Returns a shallow copy, so changes made through currentValues do not alter the
            // stored history.
            List v = (List)ctrlValues.get(index);
            if(v != null)
            {
                List newOne = new ArrayList();
                Iterator it = v.iterator();
                while(it.hasNext())
                {
                    newOne.add(it.next());
                }
                return newOne;
            }
            else
                return null;
        }
    }
   
    /**
     * To get the filter control's displayed value at the specified index.
     * @param index the specified position
     * @return a copy of the value
     */
    private List getPrevValues(int index)
    {
        if(index <=-1 || index >= filterCtrlNames.size())
            return null;
        else
        {
            List v = (List)prevValues.get(index);
            if(v != null)
            {
                List newOne = new ArrayList();
                Iterator it = v.iterator();
                while(it.hasNext())
                {
                    newOne.add(it.next());
                }
                return newOne;
            }
            else
                return null;
        }
    }
    
    /**
     * To get the extra values at the specified index
     * @param index the specified index
     * @return the extra values at the specified index
     */
    private Map getExtras(int index)
    {
        if(index <=-1 || index >= filterCtrlNames.size())
            return null;
        else
        {
            // A shallow copy; callers may read it freely without changing the saved extras.
            Map m = (Map)extraMaps.get(index);
            if(m != null)
            {
                Map newOne = new HashMap();
                newOne.putAll(m);
                return newOne;
            }
            else
                return null;
        }
    }
    
    public int getCurrentIndex()
    {
        return currentIndex;
    }
    
    public void setCurrentIndex(int index)
    {
        int lastIndex = currentIndex;
        this.currentIndex = index;
        
        // Clamps to the range -1 .. size-1.
        if(currentIndex < -1)
            currentIndex = -1;
        if(currentIndex >= filterCtrlNames.size()-1)
            currentIndex = filterCtrlNames.size()-1;
        // Moving forward replays entries in ascending order, e.g. from 1 to 3 it applies entries 2
        // and then 3.
        if (currentIndex > lastIndex)
        {
            for(int i=lastIndex+1; i<=currentIndex; i++)
            {
                currentValues.put(getFilterCtrlName(i), getValues(i));
                Map extras = getExtras(i);
                if(extras != null)
                {
                    Iterator it = extras.keySet().iterator();
                    while(it.hasNext())
                    {
                        String key = (String)it.next();
                        currentValues.put(key,new ArrayList());
                    }
                }
            }
        }
        else if(currentIndex < lastIndex)
        {
            // Moving back undoes entries in descending order, e.g. from 3 to 0 it undoes 3, 2 and
            // then 1. Each entry's saved extras were taken after the earlier entries were applied,
            // so the order matters.
            for(int i=lastIndex; i>currentIndex; i--)
            {
                currentValues.put(getFilterCtrlName(i), getPrevValues(i));
                Map extras = getExtras(i);
                if(extras != null)
                {
                    Iterator it = extras.keySet().iterator();
                    while(it.hasNext())
                    {
                        String key = (String)it.next();
                        currentValues.put(key,extras.get(key));
                    }
                }
             }
        }
    }
    
    /**
     * To initialize the report.
     * The operation is to put the filter control's value into the current values.
     * @param control the filter control
     * @param value the filter control's value
     */
    public void initialize(JetRptFilterControl control, List value)
    {
        // A null control is ignored.
        if(control == null)
            return;
        if(currentValues == null)
            currentValues = new HashMap(); 
        currentValues.put(control.getInstNameDirectly(), value);
    }
    
    /**
     * To store the stack infomation temporarily to facilitate return back
     * @return all the members' clone
     */
    public List getNavigatorStackInfo()
    {
        // The positions 0..5 must match the order read by refreshNavigatorStackInfo. The clones
        // are shallow, so the value lists and extra maps inside are shared with this navigator.
        List all = new ArrayList();
        
    	all.add(filterCtrlNames.clone());
        all.add(ctrlValues.clone());
        all.add(prevValues.clone());
        all.add(currentValues.clone());
        all.add(new Integer(this.currentIndex));
        all.add(extraMaps.clone());
    	return all;
    }
    
    /**
     * Refresh the filter control's position, values and extra values
     * @param all the filter control's position, values and extra values
     */
    public void refreshNavigatorStackInfo(List all)
    {
    	// Clears in place so the existing lists and map objects are reused. currentValues must
    	// already be non-null here.
    	this.clearFilterCtrlValue();
    	filterCtrlNames.addAll((LinkedList)all.get(0));
        ctrlValues.addAll((LinkedList)all.get(1));
        this.prevValues.addAll((LinkedList)all.get(2));
    	currentValues.putAll((HashMap)all.get(3));
    	currentIndex = ((Integer)all.get(4)).intValue();
    	extraMaps.addAll((LinkedList)all.get(5));
    }
    
    /**
     * To get the value of all the filter controls displayed 
     * @return all the filter controls' value
     */
    public HashMap getCurrentValues()
    {
    	// A shallow copy; the value lists inside are shared.
    	return (HashMap)this.currentValues.clone();
    }
    
    /**
     * To refresh the value of all the filter controls
     * @param map all the filter controls' new value
     */
    public void refreshCurrentValues(HashMap map)
    {
    	// Replaces the contents but keeps the same map object. A null map makes putAll throw.
    	this.currentValues.clear();
    	this.currentValues.putAll(map);
    }
}
