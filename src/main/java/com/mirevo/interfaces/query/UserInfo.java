package com.mirevo.interfaces.query;

import java.util.Vector;

/**
 * A user of the record-level security: its own filters and the names of the roles it holds.
 */
public interface UserInfo {
	String getUser();

	String getEmail();

	void setEmail(String email);

	String getTitle();

	void setTitle(String title);

	/**
	 * Adds to the user's own filters. Filters of roles are kept on RoleInfo.
	 */
	void addSecuFilterInfo(SecurityFilterInfo filter);

	/** The filters of the user itself, without those of its roles. */
	Vector getSecuFilterInfos();

	/** The names of the roles of the user. */
	Vector getRoles();

	/**
	 * Adds a role name to those listed by getRoles.
	 */
	void addRole(String role);
}
