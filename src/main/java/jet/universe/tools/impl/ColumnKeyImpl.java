/*
 * Describes one result column as an IColumnKey value: its name, SQL types, length, precision,
 * scale, nullability, array and currency flags, expression, mapping name and owning table. Code in
 * this package builds instances with the package-private constructor and setters, and callers
 * elsewhere only read them through the public getters. Two keys are equal when their expressions,
 * names, size fields, flags, nullability and table keys agree. The base SQL type counts only for
 * arrays, while the plain SQL type, the column index and the mapping name never count. hashCode is
 * built from that same subset, and CompareTo only reports what equals decides.
 */
package jet.universe.tools.impl;

import jet.dataengine.util.StringTools;
import jet.universe.tools.IColumnKey;
import jet.universe.tools.IMappingName;
import jet.universe.tools.ITableKey;

public final class ColumnKeyImpl implements IColumnKey{
	private ColumnNullableType nullableType;
	private IMappingName mappingName;
	private int length;
	private String columnName;
	private int precision;
	private int sqlType;
	private int scale;
	private boolean arrayFlag;
	private boolean currencyFlag;
	private int baseSQLType;
	private int columnIndex;
	private String expression;
	private TableKeyImpl tableKey;
	
	/**
	 * Package-private, so keys are created only in this package. They start with null strings,
	 * zero numbers and false flags until the setters run.
	 */
	ColumnKeyImpl(){
		
	}
	
	public String getColumnName() {
		return columnName;
	}

	public int getLength() {
		return length;
	}

	public IMappingName getMappingName() {
		return mappingName;
	}

	public ColumnNullableType getNullableType() {
		return nullableType;
	}

	public int getPrecision() {
		return precision;
	}

	public int getSQLType() {
		return sqlType;
	}

	public int getScale() {
		return scale;
	}

	public boolean isArray() {
		return arrayFlag;
	}

	public boolean isCurrency() {
		return currencyFlag;
	}

	/**
	 * Maps equals onto the two-valued CompareResult; a null or non-IColumnKey argument fails the
	 * instanceof test in equals and yields NotEquals.
	 */
	public CompareResult CompareTo(IColumnKey key) {
		if(equals(key)){
			return CompareResult.Equals;
		}else{
			return CompareResult.NotEquals;
		}
	}

	public int getBaseSQLType() {
		return baseSQLType;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	void setNullableType(ColumnNullableType nullableType) {
		this.nullableType = nullableType;
	}

	void setMappingName(IMappingName mappingName) {
		this.mappingName = mappingName;
	}
	int readSqlType(){
		return sqlType;
	}


	void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	void setBaseSQLType(int baseSQLType) {
		this.baseSQLType = baseSQLType;
	}

	void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	void setArray(boolean isArray) {
		this.arrayFlag = isArray;
	}

	void setCurrency(boolean isCurrency) {
		this.currencyFlag = isCurrency;
	}

	void setLength(int length) {
		this.length = length;
	}

	void setPrecision(int precision) {
		this.precision = precision;
	}

	void setScale(int scale) {
		this.scale = scale;
	}

	void setColumnIndex(int index) {
		this.columnIndex = index;
	}
	public String getExpression() {
		return expression;
	}

	void setExpression(String expression) {
		this.expression = expression;
	}
	void setTableKey(TableKeyImpl key){
		this.tableKey = key;
	}
	public ITableKey getTableKey(){
		return tableKey;
	}
	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("ColumnKeyImpl::[");
		// Object.toString adds the class name and identity hash, which tells apart two keys whose
		// fields print the same.
		sBuffer.append(super.toString() + " ");
		sBuffer.append(" columnNullableType:=");
		sBuffer.append(nullableType);
		sBuffer.append(" mappingName:=");
		sBuffer.append(mappingName);
		sBuffer.append(" length:=");
		sBuffer.append(length);
		sBuffer.append(" columnName:=");
		sBuffer.append(columnName);
		sBuffer.append(" precision:=");
		sBuffer.append(precision);
		sBuffer.append(" sqlType:=");
		sBuffer.append(sqlType);
		sBuffer.append(" scale:=");
		sBuffer.append(scale);
		sBuffer.append(" isArray:=");
		sBuffer.append(arrayFlag);
		sBuffer.append(" isCurrency:=");
		sBuffer.append(currencyFlag);
		sBuffer.append(" baseSQLType:=");
		sBuffer.append(baseSQLType);
		sBuffer.append(" columnIndex:=");
		sBuffer.append(columnIndex);
		sBuffer.append(" expression:=");
		sBuffer.append(expression);
		sBuffer.append("]");
		return sBuffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Any IColumnKey implementation can match, not only this class, because the other key is
		// read only through interface getters.
		if (obj instanceof IColumnKey) {
			IColumnKey other = (IColumnKey) obj;
			if (!StringTools.equals(getExpression(), other.getExpression(),
					true, false)) {
				return false;
			}
			if (!StringTools.equals(getColumnName(), other.getColumnName(),
					true, false)) {
				return false;
			}
			if (isArray() != other.isArray()) {
				return false;
			}
			// Both flags agree by now, so the base type is compared only when both keys are
			// arrays; two non-array keys with base types 4 and 12 can still be equal.
			if(isArray()){
				if(getBaseSQLType() != other.getBaseSQLType()){
					return false;
				}
			}
			if (getScale() != other.getScale()) {
				return false;
			}
			if (getPrecision() != other.getPrecision()) {
				return false;
			}

			if (getLength() != other.getLength()) {
				return false;
			}
			if (isCurrency() != other.isCurrency()) {
				return false;
			}

			if (getNullableType() != other.getNullableType()) {
				return false;
			}

			// Both table keys null counts as a match, exactly one null fails, and two non-null
			// keys defer to the table key's own equals.
			if (getTableKey() == null || other.getTableKey() == null) {
				if (getTableKey() == null && other.getTableKey() == null)
					return true;
				if (getTableKey() == null || other.getTableKey() == null)
					return false;
			} else if (!getTableKey().equals(other.getTableKey())) {
					return false;
			}
			return true;
		}
		return false;

	}

	@Override
	public int hashCode() {
		// Mixes the fields that equals compares with the usual multiplier of 31, names upper-cased
		// as equals ignores their case. Booleans contribute 1231 or 1237, as Boolean.hashCode does.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((nullableType == null) ? 0 : nullableType.hashCode());
		result = prime * result + length;
		result = prime * result
				+ ((columnName == null) ? 0 : columnName.toUpperCase().hashCode());
		result = prime * result + precision;
		result = prime * result + scale;
		result = prime * result + (arrayFlag ? 1231 : 1237);
		result = prime * result + (currencyFlag ? 1231 : 1237);
		// Non-array keys add 0 here, so keys that equals accepts despite differing base types
		// still hash alike.
		result = prime * result + (arrayFlag ? baseSQLType : 0);
		result = prime * result
				+ ((expression == null) ? 0 : expression.toUpperCase().hashCode());
		result = prime * result
				+ ((tableKey == null) ? 0 : tableKey.hashCode());
		return result;
	}
	/**
	 * The cast runs before delegating, so a non-IColumnKey argument throws ClassCastException
	 * instead of giving NotEquals. Null passes the cast and gives NotEquals.
	 */
	public CompareResult CompareTo(Object obj) {
		return CompareTo((IColumnKey)obj);
	}
}
