package com.mirevo.jdbc.obj;

import java.sql.Connection;
import java.util.Vector;

/**
 * A connection of the object protocol, whose tables are built from Java objects. Such a
 * connection is not pooled, and each of its tables may declare parameters.
 */
public interface ObjectConnection extends Connection {

	/**
	 * The parameters the named table declares, as com.mirevo.jdbc.model.ParameterDesc elements,
	 * or null when it declares none.
	 */
	Vector getTableParameters(String tableName);
}
