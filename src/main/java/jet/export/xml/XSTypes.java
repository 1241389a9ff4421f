package jet.export.xml;

import java.sql.Types;

/**
 * The XML Schema types of the values written: of the SQL type of a column, and of the type of a
 * property (0 text, 1 boolean, 2 colour, 3 enumeration, 4 number).
 */
public class XSTypes
{
	private XSTypes()
	{
	}

	/** the schema type of values of the SQL type */
	public static String getType(int sqlType)
	{
		// Unlisted SQL types, character, binary and large-object types among them, are written as
		// string.
		switch (sqlType)
		{
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return "int";
			case Types.BIGINT:
				return "long";
			case Types.DECIMAL:
			case Types.NUMERIC:
				return "decimal";
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
				return "double";
			case Types.BIT:
			case Types.BOOLEAN:
				return "boolean";
			case Types.DATE:
				return "date";
			case Types.TIME:
				return "time";
			case Types.TIMESTAMP:
				return "dateTime";
			default:
				return "string";
		}
	}

	/** the schema type of values of the property type */
	public static String getTypeName(int propType)
	{
		// Only boolean (1) and number (4) get types of their own; text, colour, enumeration and
		// any unknown code are written as string.
		switch (propType)
		{
			case 1:
				return "boolean";
			case 4:
				return "decimal";
			default:
				return "string";
		}
	}
}
