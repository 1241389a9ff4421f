package com.mirevo.jdbc.txt;

import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * The records read from a text file by TextReader, with the date format used to read their date
 * fields.
 * 
 */
public class TableResult {
	Vector records;
	SimpleDateFormat dateFormatter;

	TableResult(Vector records, SimpleDateFormat dateFormatter) {
		this.records = records;
		this.dateFormatter = dateFormatter;
	}

	/**
	 * Returns the RecordResult of every non-blank line, in file order.
	 */
	public Vector getRecords() {
		// This is the table's own vector, not a copy, so changes to it change the table.
		return records;
	}
}
