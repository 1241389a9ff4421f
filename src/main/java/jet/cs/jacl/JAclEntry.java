package jet.cs.jacl;

import java.security.acl.AclEntry;
import java.util.Enumeration;

/** A grant (positive) or denial (negative) entry of one principal with its permissions. */
public interface JAclEntry extends AclEntry {
	/** @return the permissions of the entry */
	public Enumeration permissions();
}
