package com.mirevo.interfaces.query;

import java.util.Vector;

/**
 * The record-level security of a data source: users and roles, each with the record filters that
 * limit what it may see.
 */
public interface RecordSecurity {
	UserInfo addUserSecu(String user, SecurityFilterInfo filter);

	RoleInfo addRoleSecu(String role, SecurityFilterInfo filter);

	UserInfo addUser(String user);

	RoleInfo addRole(String role);

	/**
	 * The returned UserInfo lists the role name in getRoles.
	 */
	UserInfo addUserRole(String user, String role);

	/** The filters that apply to the user: its own merged with those of its roles. */
	Vector getSecuByUser(String user);

	/**
	 * Unlike getSecuByUser, this holds only the filters of the named role.
	 */
	Vector getSecuByRole(String role);

	UserInfo getUserInfo(String user);

	RoleInfo getRoleInfo(String role);

	boolean isAdmin(String user);

	Vector getAdmin();
}
