package jet.cs.jacl;

import java.security.Principal;

/** A principal known by its name; principals of the same class and name are equal. */
public abstract class BasePrincipal implements Principal {
	private String name;

	protected BasePrincipal(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object o) {
		// The class must match exactly, so a user and a role of the same name are not equal. The
		// name must not be null.
		return o != null && o.getClass() == getClass() && name.equals(((BasePrincipal) o).name);
	}

	public int hashCode() {
		// Uses the name only, which agrees with equals.
		return name.hashCode();
	}

	public String toString() {
		return name;
	}
}
