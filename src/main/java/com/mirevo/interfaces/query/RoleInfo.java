package com.mirevo.interfaces.query;

import java.util.Vector;

/**
 * A role of the record-level security: its filters and the users holding it.
 */
public interface RoleInfo {
	String getRole();

	void addUser(String user);

	/**
	 * The names of the users holding the role.
	 */
	Vector getUsers();

	void addSecuFilterInfo(SecurityFilterInfo filter);

	/** The filters of the role, SecurityFilterInfo elements. */
	Vector getSecuFilterInfos();
}
