/*
 * Maps a relation operator's type code to an executor that turns one or two input relations into
 * the result relation. Projection and sort return wrapping relations built at once over the
 * operand. Selection, extension and the joins walk the rows and append them to a RelationPool,
 * polling a shared cancel flag between rows and finishing the pool in a finally block, so a
 * cancelled run returns the rows appended so far. Joins are nested loops over row-ID arrays read
 * up front, with a JoinTuple presenting the current pair as one row whose columns run from the
 * first relation into the second.
 */
package com.mirevo.dataservice.expression.executor;

import com.mirevo.api.datatypes.Blob;
import com.mirevo.api.datatypes.Clob;
import com.mirevo.api.datatypes.Date;
import com.mirevo.api.datatypes.Time;
import com.mirevo.api.datatypes.Timestamp;
import com.mirevo.dataservice.api.expression.relational.localrelation.IJoinOperator;
import com.mirevo.dataservice.api.expression.relational.op.IBinaryRelationOperator;
import com.mirevo.dataservice.api.expression.relational.op.ISingleRelationOperator;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.expression.executor.conditiontools.SetExpRelationData;
import com.mirevo.dataservice.expression.executor.conditiontools.TupleFilterTool;
import com.mirevo.dataservice.expression.executor.impl.IExpressionExecutorEnv;
import com.mirevo.dataservice.expression.relational.ExtendInformationImpl;
import com.mirevo.dataservice.expression.relational.LocalJoinInformation;
import com.mirevo.dataservice.expression.relational.ProjectInformationImpl;
import com.mirevo.dataservice.expression.relational.SelectInformationImpl;
import com.mirevo.dataservice.expression.relational.op.SingleRelationOperatorImpl;
import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.IRowID;
import com.mirevo.dataservice.relational.ITuple;
import com.mirevo.dataservice.relational.RelationMetaData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;
import com.mirevo.dataservice.relational.TupleDbValue4ResultSet;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.formulatool.FormulaExecutorFactory;
import com.mirevo.dataservice.relational.formulatool.IFormulaExecutor;
import com.mirevo.dataservice.relational.localrelation.project.ProjectRelationData;
import com.mirevo.dataservice.relational.swap.RelationPool;

import java.math.BigDecimal;
import java.sql.SQLException;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.util.DSLog;

/**
 * Gives the executor of an operator of a relation expression. A projection and a sort are views
 * of their operand; a selection, an extension, a join and a cartesian product copy their rows
 * into a relation pool. Conditions and formulas name the columns of the operand (for a join, the
 * columns of the first relation followed by those of the second).
 */
public class RelationOpExecutorFactory {

	/**
	 * Shared by all sort executors, which also take its debug flag at the time they run.
	 */
	private static DSLog log = DSLog.getDSLog(RelationOpExecutorFactory.class.getName());

	public static IRelationOperatorExecutor getSingleRelationOpExecutor(ISingleRelationOperator op, String name,
			IRelationData data, JRelationMetaData metaData, IExpressionExecutorEnv env) throws DSException {
		// Only SingleRelationOperatorImpl supplies operator information here; any other
		// implementation hands null to the executor.
		IOperatorInformation info = op instanceof SingleRelationOperatorImpl
				? ((SingleRelationOperatorImpl) op).getOperatorInformation() : null;
		switch (op.operatorType()) {
		case OperatorTypes.PROJECT:
			// Each case casts the information to the class of its kind, so a mismatched
			// information object fails with ClassCastException.
			return new ProjectExecutor(name, (ProjectInformationImpl) info, data, metaData, env);
		case OperatorTypes.SELECT:
			return new SelectExecutor(name, ((SelectInformationImpl) info).getCondition(), data, metaData, env);
		case OperatorTypes.EXTEND:
			return new ExtendExecutor(name, (ExtendInformationImpl) info, data, metaData, env);
		case OperatorTypes.RELATION_SORT:
			// The sort information is passed on uncast; SetExpRelationData reads it.
			return new SortExecutor(name, info, data);
		default:
			// Any other type, such as a join type given as a single operator, throws DSException
			// 2911 naming the operator text.
			throw new DSException(2911, new Object[] { "unknown relation operator : " + op.getOperationString() });
		}
	}

	public static IRelationOperatorExecutor getBinaryRelationOpExecutor(IBinaryRelationOperator op, String name,
			IRelationData data1, IRelationData data2, JRelationMetaData metaData, IExpressionExecutorEnv env)
			throws DSException {
		int type = op.operatorType();
		// A cartesian product gets a null condition, which the join executor reads as keeping
		// every pair.
		if (type == OperatorTypes.CARTESIAN)
			return new JoinExecutor(name, type, null, data1, data2, metaData, env);
		if (type == OperatorTypes.THETA_JOIN || type == OperatorTypes.LEFT_OUTER_JOIN
				|| type == OperatorTypes.RIGHT_OUTER_JOIN || type == OperatorTypes.FULL_OUTER_JOIN) {
			// These four types require the operator to be an IJoinOperator holding a
			// LocalJoinInformation; only its condition reaches the executor.
			LocalJoinInformation info = (LocalJoinInformation) ((IJoinOperator) op).getOperatorInformation();
			return new JoinExecutor(name, type, info.getJoinConditionExpression(), data1, data2, metaData, env);
		}
		// Any other binary type throws DSException 2911.
		throw new DSException(2911, new Object[] { "unknown relation operator : " + op.getOperationString() });
	}

	/** The row IDs of the relation, in its order. */
	private static int[] rowIDs(IRelationData data) throws DSException {
		// Walks the relation once; the join needs the IDs in arrays because it revisits the second
		// relation for every row of the first and tracks its matches by position.
		IRowID rowID = data.createRowID();
		int[] ids = new int[16];
		int n = 0;
		while (rowID.next()) {
			// A full buffer doubles: for 40 rows it grows from 16 to 32 to 64, and the copy below
			// trims it to 40.
			if (n == ids.length) {
				int[] more = new int[n * 2];
				System.arraycopy(ids, 0, more, 0, n);
				ids = more;
			}
			ids[n++] = rowID.getCurrentRowID();
		}
		int[] result = new int[n];
		System.arraycopy(ids, 0, result, 0, n);
		return result;
	}

	/**
	 * Gives each executor the cancel flag that the row loops poll; volatile so a cancel from
	 * another thread is seen by the running loop.
	 */
	private abstract static class AExecutor implements IRelationOperatorExecutor {

		protected volatile boolean cancelled = false;

		public void cancel(CancelEvent event) throws DSException {
			cancelled = true;
		}
	}

	/** The named columns of the operand, renamed. */
	private static class ProjectExecutor extends AExecutor {
		private String name;
		private ProjectInformationImpl info;
		private IRelationData data;
		private JRelationMetaData metaData;
		private IExpressionExecutorEnv env;

		ProjectExecutor(String name, ProjectInformationImpl info, IRelationData data, JRelationMetaData metaData,
				IExpressionExecutorEnv env) {
			this.name = name;
			this.info = info;
			this.data = data;
			this.metaData = metaData;
			this.env = env;
		}

		/**
		 * Builds the projected view at once without reading rows, so a cancel has no effect on it.
		 */
		public IRelationData execute() throws DSException {
			return new ProjectRelationData(name, info, data, metaData, env);
		}
	}

	/** The rows of the operand in the order of the sort information. */
	private static class SortExecutor extends AExecutor {
		private String name;
		private IOperatorInformation info;
		private IRelationData data;

		SortExecutor(String name, IOperatorInformation info, IRelationData data) {
			this.name = name;
			this.info = info;
			this.data = data;
		}

		/**
		 * Like the projection, returns a wrapping relation with no row loop here.
		 */
		public IRelationData execute() throws DSException {
			return new SetExpRelationData(name, data, info, log, log.isDebugEnabled());
		}
	}

	/** The rows of the operand that meet the condition. */
	private static class SelectExecutor extends AExecutor {
		private String name;
		private ITupleExpression condition;
		private IRelationData data;
		private JRelationMetaData metaData;
		private IExpressionExecutorEnv env;

		SelectExecutor(String name, ITupleExpression condition, IRelationData data, JRelationMetaData metaData,
				IExpressionExecutorEnv env) {
			this.name = name;
			this.condition = condition;
			this.data = data;
			this.metaData = metaData;
			this.env = env;
		}

		public IRelationData execute() throws DSException {
			// The condition is compiled against the operand's metadata, since it names the
			// operand's columns, while the pool below uses the result metadata given by the
			// caller.
			TupleFilterTool filter = TupleFilterTool.getInstance(condition, data.getMetaData(), env.getContainer(),
					env.getJavaFormula(), env.getSpecialFields());
			RelationPool result = new RelationPool(name, metaData);
			IRowID rowID = data.createRowID();
			// One tuple is created and repositioned by init for each row, rather than a new tuple
			// per row.
			ITuple tuple = data.createTuple();
			try {
				// The flag is checked before each advance, so after a cancel the rows already
				// appended form the result.
				while (!cancelled && rowID.next()) {
					tuple.init(rowID.getCurrentRowID());
					if (filter.filteTuple(tuple))
						result.appendRecord(tuple);
				}
			} finally {
				// Runs on success, cancel or exception: the tuple goes back to the operand and the
				// pool is always marked finished.
				data.removeTuple(tuple);
				result.appendFinished();
			}
			return result;
		}
	}

	/**
	 * The rows of the operand with the formula columns after its own: the constant formulas take
	 * the values computed once for the query, the others are computed for each row.
	 */
	private static class ExtendExecutor extends AExecutor {
		private String name;
		private ExtendInformationImpl info;
		private IRelationData data;
		private JRelationMetaData metaData;
		private IExpressionExecutorEnv env;

		ExtendExecutor(String name, ExtendInformationImpl info, IRelationData data, JRelationMetaData metaData,
				IExpressionExecutorEnv env) {
			this.name = name;
			this.info = info;
			this.data = data;
			this.metaData = metaData;
			this.env = env;
		}

		public IRelationData execute() throws DSException {
			// The result metadata must be a RelationMetaData, or the cast fails.
			RelationMetaData rmd = (RelationMetaData) metaData;
			// One record, laid out by the result metadata, is refilled and appended for every row.
			TupleDbValue4ResultSet record = new TupleDbValue4ResultSet(rmd, rmd, null);
			// Constant columns are set once before the loop; the per-row copy below writes only
			// the operand's columns, which come first.
			setConstants(record, rmd.getAttributes());
			IFormulaExecutor formulas = FormulaExecutorFactory.getFormulaExecutor(env.getJavaFormula(),
					info.getFormulas(), record);
			// The number of operand columns to copy; the formula columns follow them in the
			// record.
			int columns = data.getMetaData().getColumnCount();
			RelationPool result = new RelationPool(name, metaData);
			ResultSetAdapterRelationData rows = new ResultSetAdapterRelationData(data);
			try {
				while (!cancelled && rows.next()) {
					for (int i = 0; i < columns; i++)
						record.getCell(i).set(rows, i + 1);
					// Computes the formula cells from the values just copied into the same record.
					formulas.exec();
					result.appendRecord(record);
				}
			} catch (SQLException e) {
				// A read error becomes DSException 2915 with the SQL message.
				throw new DSException(2915, new Object[] { "extend error : " + e.getMessage() }, e);
			} finally {
				// The pool is finished and the adapter closed even on error or cancel; an error
				// while closing is ignored.
				result.appendFinished();
				try {
					rows.close();
				} catch (SQLException e) {
				}
			}
			return result;
		}

		/** Each constant formula column takes its value of the query, found by its name. */
		private void setConstants(TupleDbValue4ResultSet record, JAttribute[] attributes) {
			// The values line up with the container's constant formulas by index: values[k]
			// belongs to constants[k].
			DbValue[] values = env.getConstantFormulaValues();
			// With no container there are no constants, so no cell is set.
			FormulaMapping[] constants = env.getContainer() == null ? new FormulaMapping[0]
					: env.getContainer().getConstantFormula();
			for (int i = 0; i < attributes.length; i++) {
				// Only attributes that are constant formula mappings are looked up; plain columns
				// and per-row formulas keep their cells.
				if (!(attributes[i] instanceof FormulaMapping) || !((FormulaMapping) attributes[i]).isConstant())
					continue;
				// Stops at the shorter of the two arrays, and does nothing when there are no
				// values.
				for (int k = 0; k < constants.length && values != null && k < values.length; k++) {
					// Names match ignoring case, so an attribute "Total" takes the value of a
					// constant "TOTAL".
					if (constants[k].getAliasName().equalsIgnoreCase(attributes[i].getAliasName())) {
						// A null value leaves the cell as it was, and the search still stops at
						// the first name match.
						if (values[k] != null)
							record.getCell(i).setValue(values[k]);
						break;
					}
				}
			}
		}
	}

	/**
	 * The pairs of rows of the two operands that meet the join condition (all pairs for a
	 * cartesian product, which has none); an outer join adds each row of its outer side that met
	 * no row of the other, with nulls for the columns of the other.
	 */
	private static class JoinExecutor extends AExecutor {
		private String name;
		private int type;
		private ITupleExpression condition;
		private IRelationData data1;
		private IRelationData data2;
		private JRelationMetaData metaData;
		private IExpressionExecutorEnv env;

		JoinExecutor(String name, int type, ITupleExpression condition, IRelationData data1, IRelationData data2,
				JRelationMetaData metaData, IExpressionExecutorEnv env) {
			this.name = name;
			this.type = type;
			this.condition = condition;
			this.data1 = data1;
			this.data2 = data2;
			this.metaData = metaData;
			this.env = env;
		}

		public IRelationData execute() throws DSException {
			// The condition is compiled against the joined metadata, whose columns are those of
			// the first relation followed by those of the second; a cartesian product has no
			// filter.
			TupleFilterTool filter = condition == null ? null : TupleFilterTool.getInstance(condition, metaData,
					env.getContainer(), env.getJavaFormula(), env.getSpecialFields());
			// Left and full outer joins keep unmatched rows of the first relation; right and full,
			// of the second.
			boolean keepLeft = type == OperatorTypes.LEFT_OUTER_JOIN || type == OperatorTypes.FULL_OUTER_JOIN;
			boolean keepRight = type == OperatorTypes.RIGHT_OUTER_JOIN || type == OperatorTypes.FULL_OUTER_JOIN;
			int[] rows1 = rowIDs(data1);
			int[] rows2 = rowIDs(data2);
			// Marks each row of the second relation that met any row of the first, for the
			// right-side pass after the loop.
			boolean[] matched2 = new boolean[rows2.length];
			RelationPool result = new RelationPool(name, metaData);
			ITuple tuple1 = data1.createTuple();
			ITuple tuple2 = data2.createTuple();
			// The first relation's column count tells the pair where the second relation's columns
			// start.
			JoinTuple pair = new JoinTuple(data1.getMetaData().getColumnCount(), tuple1, tuple2);
			try {
				for (int i = 0; i < rows1.length && !cancelled; i++) {
					tuple1.init(rows1[i]);
					boolean matched1 = false;
					// Both sides are turned back on for each row, because the left-only append
					// below turns the second side off.
					pair.setSides(true, true);
					for (int j = 0; j < rows2.length && !cancelled; j++) {
						tuple2.init(rows2[j]);
						// For example, in a full outer join of first rows a, b with second rows x,
						// y where only a meets x, this appends a+x; the steps below add b with
						// nulls and then nulls with y.
						if (filter == null || filter.filteTuple(pair)) {
							result.appendRecord(pair);
							matched1 = true;
							matched2[j] = true;
						}
					}
					// A first-relation row that met nothing is appended once, with nulls for the
					// second relation's columns.
					if (keepLeft && !matched1) {
						pair.setSides(true, false);
						result.appendRecord(pair);
					}
				}
				if (keepRight) {
					// The first side is off for this whole pass, so each unmatched second-relation
					// row comes with nulls for the first relation's columns.
					pair.setSides(false, true);
					for (int j = 0; j < rows2.length && !cancelled; j++) {
						if (!matched2[j]) {
							tuple2.init(rows2[j]);
							result.appendRecord(pair);
						}
					}
				}
			} finally {
				// Both side tuples are released and the pool finished whatever happened, so a
				// cancelled join returns the pairs appended so far.
				data1.removeTuple(tuple1);
				data2.removeTuple(tuple2);
				result.appendFinished();
			}
			return result;
		}

		/** A row of the first relation followed by one of the second; a side left out is null. */
		private class JoinTuple implements ITuple {
			private int columns1;
			private ITuple tuple1;
			private ITuple tuple2;
			private boolean has1;
			private boolean has2;
			/**
			 * The side read last, so that wasNull answers for the most recent getter.
			 */
			private ITuple lastRead;

			JoinTuple(int columns1, ITuple tuple1, ITuple tuple2) {
				this.columns1 = columns1;
				this.tuple1 = tuple1;
				this.tuple2 = tuple2;
			}

			void setSides(boolean has1, boolean has2) {
				this.has1 = has1;
				this.has2 = has2;
			}

			/**
			 * Columns are 1-based across both sides: with 3 first-relation columns, column 3 stays
			 * column 3 of the first and column 5 becomes column 2 of the second.
			 */
			private int col(int column) {
				return column <= columns1 ? column : column - columns1;
			}

			/**
			 * The pair is positioned by initialising its two side tuples, never through itself.
			 */
			public void init(int rowID) throws DSException {
				throw new UnsupportedOperationException();
			}

			/**
			 * The joined result's metadata, not that of either side.
			 */
			public JRelationMetaData getMetaData() {
				return metaData;
			}

			/** The tuple of the column's side, null when that side is left out. */
			private ITuple read(int column) {
				// Picks the side by column and records it, yielding null when that side is
				// switched off.
				lastRead = column <= columns1 ? (has1 ? tuple1 : null) : (has2 ? tuple2 : null);
				return lastRead;
			}

			public boolean wasNull() throws DSException {
				// A switched-off side counts as null, as does a null value read from a present
				// side.
				return lastRead == null || lastRead.wasNull();
			}

			public boolean isNull(int column) throws DSException {
				ITuple t = read(column);
				return t == null || t.isNull(col(column));
			}

			public boolean getBoolean(int column) throws DSException {
				ITuple t = read(column);
				// Getters of primitive types return false or 0 for a switched-off side, so callers
				// tell it from a real zero through isNull or wasNull.
				return t == null ? false : t.getBoolean(col(column));
			}

			public byte getByte(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? 0 : t.getByte(col(column));
			}

			public short getShort(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? 0 : t.getShort(col(column));
			}

			public int getInt(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? 0 : t.getInt(col(column));
			}

			public long getLong(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? 0 : t.getLong(col(column));
			}

			public float getFloat(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? 0 : t.getFloat(col(column));
			}

			public double getDouble(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? 0 : t.getDouble(col(column));
			}

			public BigDecimal getBigDecimal(int column) throws DSException {
				ITuple t = read(column);
				// Getters of object types return null for a switched-off side.
				return t == null ? null : t.getBigDecimal(col(column));
			}

			public String getString(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? null : t.getString(col(column));
			}

			public Date getDate(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? null : t.getDate(col(column));
			}

			public Time getTime(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? null : t.getTime(col(column));
			}

			public Timestamp getTimeStamp(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? null : t.getTimeStamp(col(column));
			}

			public Blob getBlob(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? null : t.getBlob(col(column));
			}

			public Clob getClob(int column) throws DSException {
				ITuple t = read(column);
				return t == null ? null : t.getClob(col(column));
			}
		}
	}
}
