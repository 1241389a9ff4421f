package com.mirevo.dataservice.relational;

import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;

import java.sql.ResultSet;
import java.sql.SQLException;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.connect.Record;
import jet.dataengine.api.DSException;
import jet.dataengine8.dbbuffer.MetaDataTool;
import jet.dataengine8.dbbuffer.TupleAdapterRecord;

/**
 * The row of a query's result being read: one DbValue cell per column of the relation. Data
 * fields are read from the current row of the result set; parameters hold their values and
 * constant formulas the values computed once for the query (in the order of the constant
 * formulas); the other formulas are set into their cells by the formula executors, which see the
 * tuple as a record (cells numbered from 0, or by column name). The tuple's typed getters read
 * the cells as those of a data buffer record are read.
 */
public class TupleDbValue4ResultSet extends TupleAdapterRecord implements Record {

	private JRelationMetaData metaData;

	private DbValue[] cells;

	// column of the result set for each cell, 0 when not read from it
	private int[] rsColumns;

	/**
	 * -1 until setRecordIndex is called.
	 */
	private int recordIndex = -1;

	// the row ID of the row held, for a reader that names rows by ID
	private int rowID = -1;

	/**
	 * @param metaData the columns of the tuple
	 * @param rsMetaData the same columns, with the types the result set gives them
	 * @param values the values of the constant formulas
	 */
	public TupleDbValue4ResultSet(JRelationMetaData metaData, RelationMetaData rsMetaData, DbValue[] values)
			throws DSException {
		// Without allColumns, only the cells that the result-set metadata maps to a column are
		// read from the result set.
		this(metaData, rsMetaData, values, false);
	}

	/**
	 * @param allColumns true when the result set has every column of the tuple, in its order (a
	 *        relation read as a result set): each cell is read from the column of its number
	 */
	public TupleDbValue4ResultSet(JRelationMetaData metaData, RelationMetaData rsMetaData, DbValue[] values,
			boolean allColumns) throws DSException {
		super(null);
		this.metaData = metaData;
		DbColDesc[] cols = MetaDataTool.getCols(rsMetaData);
		JAttribute[] attributes = rsMetaData.getAttributes();
		cells = new DbValue[cols.length];
		rsColumns = RelationMetaDataFactory.getResultSetColumns(attributes);
		// This overrides the mapping so that cell i is read from result-set column i + 1, because
		// JDBC numbers columns from 1. For three cells, columns 1, 2 and 3 are read.
		for (int i = 0; allColumns && i < rsColumns.length; i++)
			rsColumns[i] = i + 1;
		// This counts the constant formulas in attribute order, so values[k] belongs to the k-th
		// constant formula. It is counted even when no value is given, so that later formulas keep
		// their place.
		int constant = 0;
		for (int i = 0; i < cols.length; i++) {
			cells[i] = DbValue.makeDbValue(cols[i]);
			if (attributes[i] instanceof ParameterMapping) {
				DbValue value = ((ParameterMapping) attributes[i]).getDbValue();
				// A parameter with no value leaves its cell as makeDbValue built it.
				if (value != null)
					cells[i].setValue(value);
			} else if (attributes[i] instanceof FormulaMapping && ((FormulaMapping) attributes[i]).isConstant()) {
				// A null or short values array, or a null entry, leaves the cell unset rather than
				// failing.
				if (values != null && constant < values.length && values[constant] != null)
					cells[i].setValue(values[constant]);
				constant++;
			}
		}
	}

	/** Reads the data fields from the current row of the result set. */
	public void readDataFromResultSet(ResultSet resultSet) throws DSException {
		try {
			for (int i = 0; i < cells.length; i++) {
				// A 0 marks parameter and formula cells. These are left untouched, so values set
				// at construction or by the executors survive each row read.
				if (rsColumns[i] > 0)
					cells[i].set(resultSet, rsColumns[i]);
			}
		} catch (SQLException e) {
			throw new DSException(2913, new Object[] { "result set read error" }, e);
		}
	}

	/** The cell with the index, from 0. */
	public DbValue getCell(int index) {
		return cells[index];
	}

	/** The cell of the column with the name, ignoring case; null when there is none. */
	public DbValue getCell(String colName) {
		try {
			int column = metaData.findColumn(colName);
			// findColumn numbers columns from 1 and gives -1 when there is no such column.
			return column == -1 ? null : cells[column - 1];
		} catch (DSException e) {
			return null;
		}
	}

	/**
	 * This is the tuple's own array, so a change made through it changes the row.
	 */
	public DbValue[] getValueArray() {
		return cells;
	}

	public int size() {
		return cells.length;
	}

	public void setRecordIndex(int index) {
		this.recordIndex = index;
	}

	public int getRecordIndex() {
		return recordIndex;
	}

	/** The row is read with readDataFromResultSet; there is nothing to refresh. */
	public void refresh(boolean isJoinLeft) {
	}

	/** The cells are the tuple's own row, so a value set into a cell is already kept. */
	public void update(DbColDesc desc) {
	}

	/** Gives the row held the row ID readers name it by. */
	public void setRowID(int rowID) {
		this.rowID = rowID;
	}

	/** The tuple holds one row only: the row ID must be that of the row held. */
	public void init(int rowID) throws DSException {
		// The tuple holds only the last row read, and -1 means no row has been read yet. Asking
		// for any other row, or for -1, fails.
		if (rowID != this.rowID || rowID == -1)
			throw new DSException(2913, new Object[] { "row " + rowID + " is no longer available" });
	}

	public JRelationMetaData getMetaData() {
		return metaData;
	}

	protected DbValue cell(int column) {
		// Columns are numbered from 1 and cells from 0.
		return cells[column - 1];
	}
}
