package jet.controls;

import java.util.Hashtable;

/**
 * The root of a tree of JetObjects (a report or a catalog): it owns the naming table (instance
 * name to object) and the naming counts (type prefix to the last number given), and counts the
 * users that hold it open.
 */
public interface JetRootable {
	public Hashtable getNamingTable();

	public void setNamingTable(Hashtable table);

	public Hashtable getNamingCount();

	public void setNamingCount(Hashtable count);

	public int getVersion();

	public void setVersion(int version);

	/** one more user holds the tree */
	public void refer();

	/** one user less; the tree may be released when none is left */
	public void free();

	/**
	 * This is the number of refer calls not yet matched by free.
	 */
	public int getRefCount();

	/** frees the memory the tree keeps for its run */
	public void clearMem();
}
