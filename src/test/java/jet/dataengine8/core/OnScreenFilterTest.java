/*
 * Checks the values an on-screen filter offers from two in-memory sources. Each source is a
 * relation pool of REGION and QTY rows, optionally paired with its own condition and parameters.
 * setOriginalData takes the sources together with the key column names, filter marks the rows that
 * meet a condition, and getAvailableValues returns the distinct keys with their marks, which the
 * test reads as "key=mark" texts.
 */
package jet.dataengine8.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.swap.PooledRecord;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.query.ParameterValueList;

import org.junit.Test;

/** The values an on-screen filter offers: the distinct key rows of its sources, each marked by the filter. */
public class OnScreenFilterTest {

	/**
	 * A minimal column description: only the alias name and the type vary, and every column is
	 * nullable with zero precision and scale.
	 */
	private static JAttribute column(final String name, final int type) {
		return new JAttribute() {
			public String getAliasName() { return name; }
			public int getDataType() { return type; }
			public int getBaseType() { return type; }
			public int getPrecision() { return 0; }
			public int getScale() { return 0; }
			public boolean isNullable() { return true; }
			public boolean isCurrency() { return false; }
			public boolean isCaseSensitive() { return false; }
			public boolean isReadOnly() { return false; }
		};
	}

	/**
	 * Rows are put in column order, REGION first and then QTY, matching the metadata.
	 */
	private static RelationPool rows(String[] regions, int[] qty) throws Exception {
		RelationPool pool = new RelationPool("T", new RelationMetaData(new JAttribute[] { column("REGION", 12), column("QTY", 4) }));
		PooledRecord r = new PooledRecord(pool);
		for (int i = 0; i < regions.length; i++) {
			// reset empties the pooled record so each row starts fresh before its two values are
			// put.
			r.reset();
			r.putString(regions[i]);
			r.putInt(qty[i]);
			pool.appendRecord(r);
		}
		// appendFinished is called once, after the last row and before the pool is read.
		pool.appendFinished();
		return pool;
	}

	/**
	 * Builds the condition REGION = value from a column reference and a constant.
	 */
	private static IExpression equalsRegion(String value) throws Exception {
		IExpressionFactory ef = ExpressionFactoryCreator.getIExpressionFactory();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();
		return ef.createBinaryConditionExp(of.createBinaryConditionOp(OperatorTypes.EQUALS), ef.createReference("REGION"),
				ef.createConstant(value));
	}

	private static List read(IRelationData data) throws Exception {
		List out = new ArrayList();
		IRowID ids = data.createRowID();
		ITuple t = data.createTuple();
		while (ids.next()) {
			t.init(ids.getCurrentRowID());
			// Column 1 of the result holds the key and column 2 its mark.
			out.add(t.getString(1) + "=" + t.getBoolean(2));
		}
		return out;
	}

	@Test
	public void theDistinctKeysOfTheSourcesAreMarkedByTheFilter() throws Exception {
		OnScreenFilter osf = new OnScreenFilter();
		// the second source's rows pass through its own filter: only West is taken from it
		osf.setOriginalData(new OnScreenFilterOriginalData[] {
				new OnScreenFilterOriginalData(rows(new String[] { "East", "North", "East" }, new int[] { 1, 2, 3 }), null, null),
				new OnScreenFilterOriginalData(rows(new String[] { "West", "South" }, new int[] { 4, 5 }), equalsRegion("West"),
						new ParameterValueList()) }, new String[] { "REGION" });

		// North matches a row of the first source and filter returns false; for Nowhere, which
		// matches nothing, it returns true.
		assertFalse(osf.filter(equalsRegion("North"), new ParameterValueList(), new Hashtable()));
		// East appears twice but gives one key, and the second source's own condition drops South,
		// so three keys remain.
		assertEquals("[East=false, North=true, West=false]", read(osf.getAvailableValues(new String[] { "REGION" }, true)).toString());

		// no row meets the filter; with no filter every row is marked
		assertTrue(osf.filter(equalsRegion("Nowhere"), new ParameterValueList(), new Hashtable()));
		// A null condition with null parameters is accepted.
		assertFalse(osf.filter(null, null, new Hashtable()));
		// With no condition, West from the filtered source is marked true along with the others.
		assertEquals("[East=true, North=true, West=true]", read(osf.getAvailableValues(new String[] { "REGION" }, true)).toString());
	}
}
