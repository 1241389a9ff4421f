package jet.controls;

/**
 * Pairs the column properties of an object with their business-logic counterparts: the
 * counterpart of the property "X" is the property "BLX" of the same object.
 */
public class ColumnableMapping {
	private static final String BL_PREFIX = "BL";

	/** @return the name of the business-logic counterpart, null when the object has none */
	public static String getBLColumnNameByColumnName(JetObject obj, String columnPropName) {
		if (obj == null || columnPropName == null)
			return null;
		// Case matters: property "Size" pairs with "BLSize", never with "blSize".
		String bl = BL_PREFIX + columnPropName;
		// The counterpart must be a JetBLColumnable; a plain property of that name does not count.
		return obj.nameToProperty(bl) instanceof JetBLColumnable ? bl : null;
	}

	public static JetBLColumnable getBLColumnNameByColumnName(JetObject obj, JetColumnable columnProp) {
		// Only a JetProperty has a name to map; a null obj also yields null through the name
		// lookup.
		if (!(columnProp instanceof JetProperty))
			return null;
		String bl = getBLColumnNameByColumnName(obj, ((JetProperty) columnProp).getName());
		return bl == null ? null : (JetBLColumnable) obj.nameToProperty(bl);
	}

	/** @return the name of the column property of a business-logic property, null if none */
	public static String getColumnNameByBLColumnName(JetObject obj, String blPropName) {
		// "BLSize" gives "Size"; a name not starting with upper-case "BL" gives null.
		if (obj == null || blPropName == null || !blPropName.startsWith(BL_PREFIX))
			return null;
		String col = blPropName.substring(BL_PREFIX.length());
		// The stripped name counts only when it is a JetColumnable property of obj.
		return obj.nameToProperty(col) instanceof JetColumnable ? col : null;
	}
}
