/*
 * Checks MappingSQLType: parameter type names map onto java.sql.Types codes without regard to
 * case, with null giving VARCHAR, and national character column types map onto their plain types
 * while other types pass through.
 */
package toolkit.db.gui;

import static org.junit.Assert.*;

import java.sql.Types;

import org.junit.Test;

public class MappingSQLTypeTest {

	@Test
	public void parameterTypeNamesGiveTheTypesTheirValuesAreKeptIn() {
		// Integer gives BIGINT and number gives DOUBLE, types wider than their names suggest.
		assertEquals(Types.BIGINT, MappingSQLType.mapSQLTypeToInt("Integer"));
		assertEquals(Types.DOUBLE, MappingSQLType.mapSQLTypeToInt("number"));
		assertEquals(Types.DECIMAL, MappingSQLType.mapSQLTypeToInt("Currency"));
		assertEquals(Types.TIMESTAMP, MappingSQLType.mapSQLTypeToInt("DateTime"));
		assertEquals(Types.VARCHAR, MappingSQLType.mapSQLTypeToInt("String"));
		assertEquals(Types.VARCHAR, MappingSQLType.mapSQLTypeToInt(null));
	}

	@Test
	public void nationalCharacterTypesAreKeptAsTheirPlainTypes() {
		assertEquals(Types.VARCHAR, MappingSQLType.mapColType(Types.NVARCHAR));
		assertEquals(Types.CLOB, MappingSQLType.mapColType(Types.NCLOB));
		assertEquals(Types.INTEGER, MappingSQLType.mapColType(Types.INTEGER));
	}
}
