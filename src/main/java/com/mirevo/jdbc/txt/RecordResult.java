package com.mirevo.jdbc.txt;

import java.sql.Date;
import java.text.ParseException;

/**
 * One line of a text file split into fields. Column indexes are one-based; an empty or missing
 * field reads as null, or 0 for the numeric getters.
 * 
 */
public class RecordResult {
	Object[] fields;
	TableResult table;

	RecordResult(Object[] fields, TableResult table) {
		this.fields = fields;
		this.table = table;
	}

	private String field(int columnIndex) {
		// An index below 1 or past the last field reads as missing rather than throwing.
		if (columnIndex < 1 || columnIndex > fields.length)
			return null;
		// The cast assumes every field is a String; any other element throws ClassCastException.
		return (String) fields[columnIndex - 1];
	}

	public String getString(int columnIndex) {
		return field(columnIndex);
	}

	public int getInt(int columnIndex) {
		String value = field(columnIndex);
		// The text is trimmed first, so " 42 " reads as 42.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	public long getLong(int columnIndex) {
		String value = field(columnIndex);
		return value == null ? 0L : Long.parseLong(value.trim());
	}

	public double getDouble(int columnIndex) {
		String value = field(columnIndex);
		return value == null ? 0.0 : Double.parseDouble(value.trim());
	}

	/**
	 * Parses the field with the table's date format.
	 */
	public Date getDate(int columnIndex) throws ParseException {
		String value = field(columnIndex);
		// Unlike the numeric getters, the text goes to the table's date format untrimmed.
		return value == null ? null : new Date(table.dateFormatter.parse(value).getTime());
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				buffer.append(", "); //$NON-NLS-1$
			buffer.append(fields[i]);
		}
		return buffer.toString();
	}
}
