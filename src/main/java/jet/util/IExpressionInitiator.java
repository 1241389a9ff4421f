/*
 * Rewrites a filter expression tree once per result-set row, swapping mapped column references for
 * constants holding that row's values. The constructor turns parameters into constants and reads
 * only the result set's metadata. It builds one reusable DbValue per mapping name that matches a
 * column, plus an upper-cased map from qualified name to mapping name. For each row, initiate
 * clones the stored tree and mapExpression walks its condition and logic nodes. Each reference
 * operand is looked up by qualified name, then by mapping name. When both lookups succeed, the
 * row's column is read into the shared DbValue and wrapped in a constant.
 */
package jet.util;

import com.mirevo.dataservice.expression.tuple.MultiLogicExpressionImpl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleConditionExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.ITripleConditionExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.formula.ParamDesc;
import jet.log.JRLogger;

/**
 * Rewrites a filter expression tree per result-set row, replacing mapped column references with
 * constants holding that row's values. Each call to initiate maps its own copy of the tree.
 */
public class IExpressionInitiator {
	private static JRLogger log = JRLogger.getLogger(IExpressionInitiator.class.getName());

	private Hashtable nameMapping; // key in upper case
	private Hashtable columnValues; // key in upper case
	/**
	 * Parameter-substituted tree set once by the constructor; initiate reads it and hands a clone
	 * to mapExpression.
	 */
	private IExpression constantExpression;

	/**
	 * Only query-info references are swapped; other operands go to mapExpression, which returns
	 * any node type it does not walk unchanged.
	 */
	private boolean isReference(IExpression exp) {
		return ExpressionToolKit.isQueryInfoReference(exp.expressionType());
	}

	/**
	 * A reference whose name has no mapping, or whose mapping name has no result-set column, is
	 * returned unchanged, so it stays a reference in the tree.
	 */
	private IExpression resolveMappedReference(IReference ref, ResultSet rs) throws ConditionException,
			SQLException {
		String qName = ref.getName();

		// Both lookups upper-case their key to match the upper-cased keys stored by the
		// constructor, so a reference named order.id finds a mapping stored under ORDER.ID.
		String mapping = (String)nameMapping.get(qName.toUpperCase());
		if (null == mapping) {
			log.debug("Unable to find corresponding mapping name of qualify name: " + qName);
			return ref;
		}

		DbValue value = (DbValue)columnValues.get(mapping.toUpperCase());
		if (null == value) {
			return ref;
		}
		// Reads the current row into the shared DbValue at the column index fixed at construction,
		// so the value reflects whichever row rs is positioned on now.
		String strVal = getString(rs, value.getColDesc().getColIndex(), value);

		// The constant keeps the qualified name and takes the column's SQL type from the metadata
		// captured at construction, while its value is passed as a string.
		IConstant constant = ExpressionFactoryCreator.getIExpressionFactory().createConstant(qName);
		constant.setValue(strVal);
		constant.setDataType(value.getSqlType());

		return constant;
	}

	/**
	 * Walks condition and logic nodes, replacing direct reference operands. Other node types fall
	 * through and are returned unchanged. Nodes are edited in place.
	 */
	private IExpression mapExpression(ResultSet rs, IExpression exp) throws ConditionException,
			SQLException {
		// Null operands pass through, which also covers initiate when no template tree exists.
		if (null == exp) return null;

		IExpression mapped = exp;

		int type = exp.expressionType();
		if (ExpressionToolKit.isBinaryConditionExp(type)) {
			IBinaryConditionExpression binaryCondExp = (IBinaryConditionExpression)exp;

			IExpression expOpd1 = binaryCondExp.getExpression1();
			// Reference operands are resolved directly; anything else recurses, so conditions
			// nested inside logic nodes are reached too.
			IExpression expOpd1Mapped = isReference(expOpd1)
					? resolveMappedReference((IReference)expOpd1, rs) : mapExpression(rs, expOpd1);
			binaryCondExp.setExpression1(expOpd1Mapped);

			IExpression expOpd2 = binaryCondExp.getExpression2();
			IExpression expOpd2Mapped = isReference(expOpd2)
					? resolveMappedReference((IReference)expOpd2, rs) : mapExpression(rs, expOpd2);
			binaryCondExp.setExpression2(expOpd2Mapped);

			mapped = binaryCondExp;
		} else if (ExpressionToolKit.isMultiLogicExp(type)) {
			// Cast to the concrete class for getExpressions and setExpressions; the array is
			// rewritten slot by slot and then set back.
			MultiLogicExpressionImpl multiLogicalExp = (MultiLogicExpressionImpl)exp;

			IExpression[] expressions = multiLogicalExp.getExpressions();
			for (int i = 0; i < expressions.length; i++) {
				expressions[i] = isReference(expressions[i])
						? resolveMappedReference((IReference)expressions[i], rs) : mapExpression(rs,
								expressions[i]);
			}

			multiLogicalExp.setExpressions(expressions);

			mapped = multiLogicalExp;
		} else if (ExpressionToolKit.isSingleConditionExp(type)) {
			ISingleConditionExpression singleCondExp = (ISingleConditionExpression)exp;

			IExpression expOpd = singleCondExp.getExpression();
			IExpression expOpdMapped = isReference(expOpd)
					? resolveMappedReference((IReference)expOpd, rs) : mapExpression(rs, expOpd);
			singleCondExp.setExpression((IVariableExpression)expOpdMapped);

			mapped = singleCondExp;
		} else if (ExpressionToolKit.isTripleConditonExp(type)) {
			ITripleConditionExpression tripleCondExp = (ITripleConditionExpression)exp;

			IExpression expOpd1 = tripleCondExp.getExpression1();
			IExpression expOpd1Mapped = isReference(expOpd1)
					? resolveMappedReference((IReference)expOpd1, rs) : mapExpression(rs, expOpd1);
			tripleCondExp.setExpression1(expOpd1Mapped);

			IExpression expOpd2 = tripleCondExp.getExpression2();
			IExpression expOpd2Mapped = isReference(expOpd2)
					? resolveMappedReference((IReference)expOpd2, rs) : mapExpression(rs, expOpd2);
			tripleCondExp.setExpression2((IVariableExpression)expOpd2Mapped);

			IExpression expOpd3 = tripleCondExp.getExpression3();
			IExpression expOpd3Mapped = isReference(expOpd3)
					? resolveMappedReference((IReference)expOpd3, rs) : mapExpression(rs, expOpd3);
			tripleCondExp.setExpression3((IVariableExpression)expOpd3Mapped);

			mapped = tripleCondExp;
		} else if (ExpressionToolKit.isBinaryLogicExp(type)) {
			IBinaryLogicExpression binaryLogicExp = (IBinaryLogicExpression)exp;

			IExpression expOpd1 = binaryLogicExp.getExpression1();
			IExpression expOpd1Mapped = isReference(expOpd1)
					? resolveMappedReference((IReference)expOpd1, rs) : mapExpression(rs, expOpd1);
			binaryLogicExp.setExpression1(expOpd1Mapped);

			IExpression expOpd2 = binaryLogicExp.getExpression2();
			IExpression expOpd2Mapped = isReference(expOpd2)
					? resolveMappedReference((IReference)expOpd2, rs) : mapExpression(rs, expOpd2);
			binaryLogicExp.setExpression2(expOpd2Mapped);

			mapped = binaryLogicExp;
		} else if (ExpressionToolKit.isSingleLogicExp(type)) {
			ISingleLogicExpression singleLogic = (ISingleLogicExpression)exp;

			IExpression expOpd = singleLogic.getExpression();
			IExpression expOpdMapped = isReference(expOpd)
					? resolveMappedReference((IReference)expOpd, rs) : mapExpression(rs, expOpd);
			singleLogic.setExpression(expOpdMapped);

			mapped = singleLogic;
		}

		return mapped;
	}

	/**
	 * Builds one DbValue per mapping name that matches a column name ignoring case, keyed by the
	 * upper-cased mapping name. A name with no matching column gets no entry, and
	 * resolveMappedReference then keeps the reference. Example: mapping names [amount] over
	 * columns ID, AMOUNT yield {AMOUNT -> DbValue for column 2}.
	 */
	private Hashtable buildColumnValues(Vector mappingNames, ResultSet rs) throws SQLException {
		Hashtable results = new Hashtable();

		ResultSetMetaData meta = rs.getMetaData();
		int columnCount = meta.getColumnCount();
		for (int i = 0; i < mappingNames.size(); i++) {
			String mappingName = (String)mappingNames.elementAt(i);

			// JDBC columns are 1-based; every column is checked, so if two column names match the
			// same mapping name, the later column's entry replaces the earlier one.
			for (int j = 1; j <= columnCount; j++) {
				if (mappingName.equalsIgnoreCase(meta.getColumnName(j))) {
					DbColDesc colDesc = new DbColDesc(mappingName, meta.getColumnType(j), meta.getPrecision(j),
							meta.getScale(j), meta.isNullable(j));
					// Stores the column position so getString can read this column again on every
					// row.
					colDesc.setColIndex(j);

					DbValue value = DbValue.makeDbValue(colDesc);
					if (value instanceof DbChar) {
						value.getColDesc().precision = 0;
					}

					results.put(mappingName.toUpperCase(), value);
				}
			}
		}

		return results;
	}

	/**
	 * Overwrites the one DbValue kept for this column with this row's value; SQL NULL becomes the
	 * empty string.
	 */
	private String getString(ResultSet rs, int index, DbValue dbValue) throws SQLException {
		dbValue.set(rs, index);
		if (dbValue.bNull) {
			return "";
		} else {
			return dbValue.toString();
		}
	}

	public IExpression initiate(ResultSet rs) throws ConditionException, SQLException {
		// Each row maps a copy, so the references stay in constantExpression for the next row.
		return mapExpression(rs, null == this.constantExpression ? null
				: (IExpression)this.constantExpression.clone());
	}

	/**
	 * Only rs's metadata is read here; row values are read later through initiate using the column
	 * positions recorded now, so rows passed there need the same column layout.
	 */
	public IExpressionInitiator(IExpression exp, ResultSet rs, ParamDesc[] params, Hashtable qName2MapName) throws DSException,
			SQLException, ConditionException {
		log.debug("Calling initializeIE(): " + exp + "\nqName2mappingName: " + qName2MapName);

		this.constantExpression = ExpressionToolKit.changeParam2Constant(exp, params);

		log.debug("Calling initializeIE()#2 after replacing parameters: " + exp);

		Vector mappingNames = new Vector();
		// If several qualified names share a mapping name, that name is matched once per
		// occurrence and each match writes the same upper-cased key.
		mappingNames.addAll(qName2MapName.values());
		this.columnValues = buildColumnValues(mappingNames, rs);

		this.nameMapping = new Hashtable();
		// Keys are stored upper-cased while values keep their case; resolveMappedReference
		// upper-cases the value before the column lookup.
		Enumeration ennames = qName2MapName.keys();
		while (ennames.hasMoreElements()) {
			String qName = (String)ennames.nextElement();
			nameMapping.put(qName.toUpperCase(), qName2MapName.get(qName));
		}
	}

	public static void main(String[] args) {

	}
}
