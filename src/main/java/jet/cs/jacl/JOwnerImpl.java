/*
 * Keeps owners in a Vector compared with equals, so BasePrincipal owners of the same class and
 * name count as one owner. Every method is synchronized on the instance. A null initial owner
 * leaves the list empty; then no caller is an owner and addOwner always throws NotOwnerException.
 */
package jet.cs.jacl;

import java.security.Principal;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.util.Vector;

/** The owners of an Acl; only an owner may add or delete owners, and the last one stays. */
public class JOwnerImpl {
	private Vector owners = new Vector();

	public JOwnerImpl(Principal initialOwner) {
		if (initialOwner != null)
			owners.addElement(initialOwner);
	}

	public synchronized boolean isOwner(Principal p) {
		return p != null && owners.contains(p);
	}

	public synchronized boolean addOwner(Principal caller, Principal owner) throws NotOwnerException {
		if (!isOwner(caller))
			throw new NotOwnerException();
		// A null or duplicate owner returns false and changes nothing.
		if (owner == null || owners.contains(owner))
			return false;
		owners.addElement(owner);
		return true;
	}

	public synchronized boolean deleteOwner(Principal caller, Principal owner)
			throws NotOwnerException, LastOwnerException {
		if (!isOwner(caller))
			throw new NotOwnerException();
		if (!owners.contains(owner))
			return false;
		// The size is checked only after the owner has been found, so deleting a non-owner from a
		// one-owner list returns false instead of throwing. A caller may delete itself while other
		// owners remain.
		if (owners.size() == 1)
			throw new LastOwnerException();
		owners.removeElement(owner);
		return true;
	}
}
