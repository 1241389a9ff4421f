/*
 * Holds the metadata of one column and its per-column flags, mostly as plain getters and setters
 * over fields. The copy constructor, which clone also uses, carries every field over, so a copy
 * keeps the cached column index and the encoding settings. getFlag packs five of the boolean flags
 * into one int; encode, notAutoEncode, groupable and ignoreCase are not part of it.
 */
package jet.connect;

import java.io.Serializable;

/**
 * Describes one column of a record: its name, SQL type, precision, scale and nullability, with the
 * flags the report engine keeps per column (currency, array, encoding conversion, grouping).
 * The column index is cached here once the column has been looked up by name (-1 until then).
 */
public class DbColDesc implements Serializable, Cloneable {
	public String colName;
	public int sqlType;
	public int precision;
	public int scale;
	public int nullable;

	/**
	 * -1 until a lookup by name stores the column's position through setColIndex; copies keep
	 * whatever was cached.
	 */
	private int colIndex = -1;
	private boolean array = false;
	private boolean currency = false;
	private boolean encode = false;
	private boolean notAutoEncode = false;
	private String encodingName = null;
	/**
	 * This field and toEncoding are always set together by setConvertEncoding and stay 0 until
	 * then.
	 */
	private int fromEncoding = 0;
	private int toEncoding = 0;
	private boolean groupLevel = false;
	private boolean readOnly = false;
	private boolean groupable = false;
	private boolean constant = false;
	private boolean ignoreCase = false;
	/**
	 * Null means the data source uses colName itself, as getRealColName shows.
	 */
	private String realColName = null;

	public DbColDesc(String colName, int sqlType, int precision, int scale, int nullable) {
		this.colName = colName;
		this.sqlType = sqlType;
		this.precision = precision;
		this.scale = scale;
		this.nullable = nullable;
	}

	public DbColDesc(String colName, int sqlType, int precision, int scale, int nullable, boolean isArray) {
		this(colName, sqlType, precision, scale, nullable);
		this.array = isArray;
	}

	/** Copy of another descriptor, the cached column index included. */
	public DbColDesc(DbColDesc desc) {
		// Goes through the six-argument constructor so the array flag is set the same way; every
		// other field is copied below one by one, so a new field must be added here too or copies
		// and clones will lose it.
		this(desc.colName, desc.sqlType, desc.precision, desc.scale, desc.nullable, desc.array);
		colIndex = desc.colIndex;
		currency = desc.currency;
		encode = desc.encode;
		notAutoEncode = desc.notAutoEncode;
		encodingName = desc.encodingName;
		fromEncoding = desc.fromEncoding;
		toEncoding = desc.toEncoding;
		groupLevel = desc.groupLevel;
		readOnly = desc.readOnly;
		groupable = desc.groupable;
		constant = desc.constant;
		ignoreCase = desc.ignoreCase;
		realColName = desc.realColName;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	/** The name the column has in its data source; the column name when none was given. */
	public String getRealColName() {
		// With realColName null and colName "AMT", this gives "AMT"; once setRealColName("amount")
		// is called, it gives "amount".
		return realColName == null ? colName : realColName;
	}

	public void setRealColName(String realColName) {
		this.realColName = realColName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public int getNullable() {
		return nullable;
	}

	public int getColIndex() {
		return colIndex;
	}

	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public boolean isArray() {
		return array;
	}

	public void setArray(boolean array) {
		this.array = array;
	}

	public boolean isCurrency() {
		return currency;
	}

	public void setCurrency(boolean currency) {
		this.currency = currency;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public boolean isNotAutoEncode() {
		return notAutoEncode;
	}

	public void setNotAutoEncode(boolean notAutoEncode) {
		this.notAutoEncode = notAutoEncode;
	}

	public String getEncodingName() {
		return encodingName;
	}

	public void setEncodingName(String encodingName) {
		this.encodingName = encodingName;
	}

	public void setConvertEncoding(int fromEncoding, int toEncoding) {
		this.fromEncoding = fromEncoding;
		this.toEncoding = toEncoding;
	}

	public int getFromEncoding() {
		return fromEncoding;
	}

	public int getToEncoding() {
		return toEncoding;
	}

	public boolean isGroupLevel() {
		return groupLevel;
	}

	public void setGroupLevel(boolean groupLevel) {
		this.groupLevel = groupLevel;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isGroupable() {
		return groupable;
	}

	public void setGroupable(boolean groupable) {
		this.groupable = groupable;
	}

	public boolean isConstant() {
		return constant;
	}

	public void setConstant(boolean constant) {
		this.constant = constant;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	/**
	 * Bit flags of the column as saved with a query: 1 currency, 2 array, 4 read only,
	 * 8 group level, 16 constant.
	 */
	public int getFlag() {
		// Each set flag ORs in its own bit, so a currency column that is also read only gives 1 |
		// 4 = 5, and one with all five flags gives 31.
		int flag = 0;
		if (currency)
			flag |= 1;
		if (array)
			flag |= 2;
		if (readOnly)
			flag |= 4;
		if (groupLevel)
			flag |= 8;
		if (constant)
			flag |= 16;
		return flag;
	}

	public Object clone() {
		// Builds the copy through the copy constructor instead of Object.clone, so no
		// CloneNotSupportedException needs handling.
		return new DbColDesc(this);
	}

	public String toString() {
		// A column "PRICE" of java.sql.Types.DECIMAL (3) with precision 10 and scale 2 prints as
		// "PRICE(3,10,2)".
		return colName + "(" + sqlType + "," + precision + "," + scale + ")";
	}
}
