/*
 * Fills a RelationPool with six rows of ID and city, two of them with a null city, then calls
 * RelationToolkits.distinct with metadata naming only the city column. The result is read through
 * a row ID and a tuple, and the expected text marks a null city with a dash.
 */
package com.mirevo.dataservice.relational.toolkits;

import static org.junit.Assert.*;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.sql.Types;

import org.junit.Test;

/**
 * The distinct values of a parameter's columns: each set of values once, a null being a value.
 */
public class RelationToolkitsTest {

	/**
	 * Anonymous JAttribute whose data type also serves as its base type, with precision 10 and
	 * scale 0.
	 */
	private static JAttribute column(final String name, final int type) {
		return new JAttribute() {
			public String getAliasName() { return name; }
			public int getDataType() { return type; }
			public int getBaseType() { return type; }
			public int getPrecision() { return 10; }
			public int getScale() { return 0; }
			public boolean isNullable() { return true; }
			public boolean isCurrency() { return false; }
			public boolean isCaseSensitive() { return true; }
			public boolean isReadOnly() { return false; }
		};
	}

	@Test
	public void eachSetOfValuesOfTheColumnsIsKeptOnceInItsFirstOrder() throws Exception {
		RelationPool pool = new RelationPool("T", new RelationMetaData(new JAttribute[] {
				column("ID", Types.INTEGER), column("CITY", Types.VARCHAR) }));
		// The PooledRecord is built on the pool directly rather than through createTuple.
		PooledRecord r = new PooledRecord(pool);
		String[] cities = { "Rome", "Oslo", null, "Rome", null, "Oslo" };
		for (int i = 0; i < cities.length; i++) {
			r.reset();
			r.putInt(i);
			// A null city is put with the column's own type constant.
			if (cities[i] == null)
				r.putNull(Types.VARCHAR);
			else
				r.putString(cities[i]);
			pool.appendRecord(r);
		}
		pool.appendFinished();

		// Only CITY is named, so rows that differ only in ID count as equal. Rome, Oslo and null
		// at IDs 0 to 2 are kept, and the repeats at IDs 3 to 5 are dropped.
		IRelationData d = RelationToolkits.distinct(pool,
				new RelationMetaData(new JAttribute[] { column("CITY", Types.VARCHAR) }));
		IRowID rows = d.createRowID();
		ITuple t = d.createTuple();
		StringBuffer read = new StringBuffer();
		while (rows.next()) {
			t.init(rows.getCurrentRowID());
			String city = t.getString(1);
			// wasNull is asked right after getString because it reports on the most recent read.
			read.append(t.wasNull() ? "-" : city).append(';');
		}
		assertEquals("Rome;Oslo;-;", read.toString());
	}
}
