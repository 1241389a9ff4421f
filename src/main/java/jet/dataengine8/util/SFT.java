package jet.dataengine8.util;

import java.math.BigDecimal;

import jet.connect.DbValue;

/**
 * Shared constants of the data engine: empty arrays and zero values that may be handed out
 * instead of new objects.
 */
public class SFT {

	/**
	 * A zero-length array cannot be changed, so this one instance can be shared by every caller.
	 */
	public static final String[] ZERO_STRING_ARRAY = new String[0];

	public static final DbValue[] ZERO_DBVALUE_ARRAY = new DbValue[0];

	public static final BigDecimal ZERO_BIGDECIMAL = BigDecimal.ZERO;
}
