package jet.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Vector of keys in insertion order backed by a Hashtable of values, giving ordered iteration with
 * keyed lookup. Vector methods that add or remove elements directly bypass the table and can
 * desynchronise the two.
 */
public class HashVector extends Vector
{
	private static final long serialVersionUID = 1L;
	Hashtable table;
	
	/**
	 * Constructs a HashVector with the default capacity.
	 */
	public HashVector()
	{
		super();
		table = new Hashtable();
	}
	
	/**
	 * Constructs a HashVector with initial capacity given.
	 */
	public HashVector(int initialCapacity)
	{
		super(initialCapacity);
		table = new Hashtable (initialCapacity);
	}
	
	/** 
	 * Create a pair of key/value. The sequence of keys is the sequence
	 * that they are inserted by calling this method.
	 * @param key  The key to create the pair.
	 * @param value  The value to create the pair.
	 */
	public void put( Object key, Object value)
	{
		// Re-putting an existing key replaces its value but keeps its original position.
		if (!table.containsKey(key))
			addElement( key );
		table.put( key, value );
	}
	
	public void putAt( Object key, Object value, int keyPos)
	{
		int keyCurPos = this.indexOf (key);	
		if (keyCurPos == -1)		
		{
			// A position out of range, including negative, appends the key at the end.
			if (keyPos < 0 || keyPos >= this.size())
				this.addElement(key);
			else
				this.insertElementAt(key, keyPos);
		}
		else if (keyCurPos != keyPos)
		{
			// The size check below runs after removal, so moving a key to the last index, e.g.
			// position 2 of 3 keys, appends instead of inserting.
			this.removeElement(key);
			if (keyPos < 0 || keyPos >= this.size())
				this.addElement(key);
			else
				this.insertElementAt(key, keyPos);
		}
		table.put(key, value); 
	}
	
	/**
	 * Get the value corresponding the key given.
	 */
	public Object get(Object key)
	{
		return table.get ( key );
	}
	
	/**
	 * Get the keys' enumeration
	 */
	public Enumeration keys()
	{
		return elements();
	}
	
	public Object objAt(int idx)
	{
		// Takes a position, not a key; an out-of-range index throws from elementAt.
		return this.get(elementAt(idx));
	}
	
	/**
	 * Clear all pair of keys and values
	 */
	@Override
	public void clear()
	{
		table.clear();
		removeAllElements();
	}
	
	public boolean containsKey(Object key)
	{
		// Linear search over the key vector, not a table lookup.
		return contains (key);
	}
	
	/**
	 * Removes the key (and its corresponding value) from this HashVector.
	 * This method does nothing if the key is not in the HashVector.
	 */
	@Override
	public boolean remove (Object key)
	  {
	    if (containsKey(key))
	      {
	        removeElement(key);
	        table.remove (key);
	        return true;
	    }
	    return false;
	  }

	/**
	 * A view of the values contained in this HashVector;
	 * elements() enumerates the keys.
	 */
	public Enumeration Elements() 
	{
		return table.elements();
	}
	
	@Override
	public synchronized HashVector clone()
    {
		HashVector newInstance = (HashVector) super.clone();
		// The table is copied so puts on the clone do not affect this instance; keys and values
		// themselves are shared.
		newInstance.table = (Hashtable) this.table.clone();
    	return newInstance;
    }
	
}
