package jet.dataservice.api;

import java.io.IOException;
import java.sql.ResultSet;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;

/**
 * The cached values of cascading parameters: for the values chosen for the first parameters of
 * the cascade, the values the next parameter can take.
 */
public interface JParameterCRD {
	/**
	 * The rows of the level after the chosen values (the first level when none is chosen): the id
	 * column, the value column when the level has one, and the position of the next level's rows;
	 * null when a chosen value is not among its level's values.
	 */
	ResultSet getResult(DbValue[] values) throws DSException, IOException;
}
