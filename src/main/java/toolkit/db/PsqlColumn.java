package toolkit.db;

import java.io.Serializable;

import toolkit.db.api.SQLMapInfo;

/**
 * A column of a table of a query: its name in the database, its mapping name in the catalog and
 * its SQL type with the type's size.
 */
public class PsqlColumn implements Serializable, Cloneable {
	/**
	 * The fields are public and are also written directly, so the setters are not the only
	 * writers.
	 */
	public String name;
	public String mappingName;
	public int type;
	public String type_name;
	public int precision;
	public int length;
	public int scale;
	public int radix;
	public int nullable;
	public String remarks;
	public boolean array;
	/** Set once the type has been read from the database, so it is not read again. */
	public boolean isTypeSet = false;
	protected boolean showMappingName = false;

	public PsqlColumn() {
	}

	public PsqlColumn(String name, int type, String typeName, int precision, int length, int scale, int radix,
			int nullable, String remarks, boolean array) {
		this.name = name;
		this.type = type;
		this.type_name = typeName;
		this.precision = precision;
		this.length = length;
		this.scale = scale;
		this.radix = radix;
		this.nullable = nullable;
		this.remarks = remarks;
		this.array = array;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name the column is written with in SQL: the name the map gives for the column's mapping
	 * name when the map holds one, else the name in the database.
	 */
	public String getName(SQLMapInfo mapInfo) {
		// The mapping name wins only when the map holds a non-empty name for it.
		String mapped = mappedName(mappingName, mapInfo);
		return mapped == null ? name : mapped;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public boolean isShowMappingName() {
		return showMappingName;
	}

	public void setShowMappingName(boolean show) {
		this.showMappingName = show;
	}

	public int getType() {
		return type;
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

	public boolean getArray() {
		return array;
	}

	/**
	 * The column name quoted when it needs quotes, or the name the map gives for the mapping name.
	 */
	public String getQuotedName(String extraNameChar, String quoteChar, String extraKeywords, SQLMapInfo mapInfo) {
		return getQuotedName(name, mappingName, extraNameChar, quoteChar, extraKeywords, mapInfo);
	}

	/**
	 * A column name for SQL: what the map holds for the upper-cased mapping name when it holds a
	 * non-empty name, else the column name, quoted when it needs quotes.
	 */
	public static String getQuotedName(String name, String mappingName, String extraNameChar, String quoteChar,
			String extraKeywords, SQLMapInfo mapInfo) {
		// A mapped name is returned as the map holds it, never quoted. Only the database name goes
		// through quotedWhenNeed.
		String mapped = mappedName(mappingName, mapInfo);
		if (mapped != null)
			return mapped;
		return DbTools.quotedWhenNeed(name, extraNameChar, quoteChar, extraKeywords);
	}

	private static String mappedName(String mappingName, SQLMapInfo mapInfo) {
		if (mapInfo == null || mappingName == null)
			return null;
		// The look-up uses the upper-cased mapping name, so the map must be keyed in upper case;
		// for example, custId looks up CUSTID.
		String mapped = (String) mapInfo.getColMap().get(mappingName.toUpperCase());
		// An empty mapped name counts as none.
		return mapped == null || mapped.length() == 0 ? null : mapped;
	}

	public PsqlColumn getCopy() {
		try {
			// A field-by-field copy. All fields are primitives or strings, so setting a field of
			// the copy leaves this column unchanged.
			return (PsqlColumn) clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
