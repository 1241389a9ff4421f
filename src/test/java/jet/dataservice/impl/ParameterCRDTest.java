/*
 * Builds a two-column relation pool of countries and cities, has ParameterCRDFactory write a
 * cascade file for the COUNTRY level and then the CITY level, and checks the values read back from
 * that file. One helper turns a name into a text column, and another joins the first column of a
 * result set with spaces, so each assertion compares a single line of values.
 */
package jet.dataservice.impl;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import jet.connect.DbChar;
import jet.connect.DbValue;

import org.junit.Test;

/**
 * The cascade file of two parameters written by ParameterCRDFactory gives the first level's values,
 * and the values of the second level under a chosen first value.
 */
public class ParameterCRDTest {

	/**
	 * Every column gets the same fixed type, precision 20 and scale 0; only the alias differs, and
	 * the levels list refers to that alias.
	 */
	private static JAttribute column(final String name) {
		return new JAttribute() {
			public String getAliasName() { return name; }
			public int getDataType() { return 12; }
			public int getBaseType() { return 12; }
			public int getPrecision() { return 20; }
			public int getScale() { return 0; }
			public boolean isNullable() { return true; }
			public boolean isCurrency() { return false; }
			public boolean isCaseSensitive() { return true; }
			public boolean isReadOnly() { return false; }
		};
	}

	private static String ids(ResultSet rs) throws Exception {
		StringBuffer sb = new StringBuffer();
		while (rs.next())
			sb.append(rs.getString(1)).append(' ');
		// Trimming drops the trailing space, so rows A and B give "A B".
		return sb.toString().trim();
	}

	@Test
	public void cascadeGivesTheValuesUnderTheChosenOnes() throws Exception {
		RelationPool pool = new RelationPool("T", new RelationMetaData("T",
				new JAttribute[] { column("COUNTRY"), column("CITY") }));
		String[][] rows = { { "FR", "Paris" }, { "DE", "Berlin" }, { "FR", "Lyon" }, { "DE", "Bonn" },
				{ "IT", "Roma" }, { "FR", "Paris" } };
		// One record is reused for every row, so reset must clear it before the row's two values
		// are put in column order.
		PooledRecord r = (PooledRecord) pool.createTuple();
		for (int i = 0; i < rows.length; i++) {
			r.reset();
			r.putString(rows[i][0]);
			r.putString(rows[i][1]);
			pool.appendRecord(r);
		}
		// Marks the pool complete after the last append, before the pool is handed to the factory.
		pool.appendFinished();

		List levels = new ArrayList();
		// Each level is a column name with a null second entry; list order sets the cascade, with
		// COUNTRY above CITY.
		levels.add(new String[] { "COUNTRY", null });
		levels.add(new String[] { "CITY", null });
		File file = File.createTempFile("cascade", ".crd");
		file.deleteOnExit();
		ParameterCRD crd = ParameterCRDFactory.createParameterCRD(pool, levels, file);

		// With no chosen values the first level is returned: each country once, sorted, though FR
		// and DE occur in several rows.
		assertEquals("DE FR IT", ids(crd.getResult(new DbValue[0])));
		DbChar fr = new DbChar(DbValue.CHAR_DESC);
		fr.setValue("FR");
		// Choosing FR gives Lyon and Paris; the repeated FR/Paris row adds no second Paris.
		assertEquals("Lyon Paris", ids(crd.getResult(new DbValue[] { fr })));
		DbChar none = new DbChar(DbValue.CHAR_DESC);
		none.setValue("ES");
		// A first value absent from the data yields null rather than an empty result.
		assertNull(crd.getResult(new DbValue[] { none }));
	}
}
