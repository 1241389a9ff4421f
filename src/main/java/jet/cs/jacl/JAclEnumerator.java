/*
 * Walks six hashtables in a fixed order: user, role and group grants, then user, role and group
 * denials. Both methods are synchronized, and nextElement goes through hasMoreElements, so it
 * never reads from a table that has run out.
 */
package jet.cs.jacl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/** Enumerates the entries of the grant and denial tables of an Acl, one table after another. */
public class JAclEnumerator implements Enumeration {
	private Hashtable[] tables;
	private int current = 0;
	private Enumeration inTable;

	public JAclEnumerator(JAcl acl, Hashtable userGrants, Hashtable roleGrants, Hashtable groupGrants,
			Hashtable userDenials, Hashtable roleDenials, Hashtable groupDenials) {
		tables = new Hashtable[] {userGrants, roleGrants, groupGrants, userDenials, roleDenials, groupDenials};
		// The first table must not be null, and any later null table throws NullPointerException
		// once it is reached.
		inTable = tables[0].elements();
	}

	public synchronized boolean hasMoreElements() {
		// A loop rather than an if, so a run of empty tables is skipped in one call. After the
		// end, current stays at or past tables.length, so later calls keep returning false.
		while (!inTable.hasMoreElements()) {
			if (++current >= tables.length)
				return false;
			inTable = tables[current].elements();
		}
		return true;
	}

	public synchronized Object nextElement() {
		if (!hasMoreElements())
			throw new NoSuchElementException("JAclEnumerator");
		return inTable.nextElement();
	}
}
