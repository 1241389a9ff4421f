/*
 * Builds a Table model that describes a delimited text file so that it can be queried like a
 * database table. guess names the table after the file and attaches a two-step accessing path from
 * createPath. It makes one CHAR column per field of the file's first line. It then samples later
 * lines, and detectTypes fixes each column's SQL type and getter method from the first non-blank
 * value it sees. main runs guess over every entry of a directory and hands the resulting tables to
 * ModelFileWriter.
 */
package com.mirevo.jdbc.txt;

import com.mirevo.jdbc.model.AbstractAccessingPath;
import com.mirevo.jdbc.model.Column;
import com.mirevo.jdbc.model.DirectAccessingPath;
import com.mirevo.jdbc.model.ModelFileWriter;
import com.mirevo.jdbc.model.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Vector;

/**
 * TableWizard is a tool to find out the metadata of CSV file.
 * 
 */
public class TableWizard {
	/**
	 * Builds the table-level path. The first step calls the static TextReader.read with five fixed
	 * parameters whose defaults are the given arguments. The chained second step calls getRecords
	 * on the value that read returns.
	 */
	private static DirectAccessingPath createPath(String fileName, String dateFormat, String delimiter, String quote,
			boolean firstLineIsColumnName) {
		DirectAccessingPath accessingPath = new DirectAccessingPath();
		accessingPath.setHandler(TextReader.class.getName());
		accessingPath.setStaticHandler(true);
		String[] paramNames = { "FileName", "DateFormat", "Delimiter", "Quote", "FirstlineIsColumnName" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// The boolean is boxed because defaultValues is an Object array, while paramTypes still
		// declares the primitive boolean.class to match read's signature.
		Object[] defaultValues = { fileName, dateFormat, delimiter, quote, new Boolean(firstLineIsColumnName) };
		Class[] paramTypes = { String.class, String.class, String.class, String.class, boolean.class };
		boolean[] dynamicDefines = { false, false, false, false, false };
		accessingPath.setParameterNames(paramNames);
		accessingPath.setParameterTypes(paramTypes);
		accessingPath.setDefaultValues(defaultValues);
		accessingPath.setDynDefines(dynamicDefines);
		accessingPath.setMethod("read"); //$NON-NLS-1$

		// This step has no parameters and is reached only through setNextPath on the first step.
		AbstractAccessingPath accessingPath2 = new AbstractAccessingPath();
		accessingPath2.setMethod("getRecords"); //$NON-NLS-1$
		accessingPath.setNextPath(accessingPath2);

		return accessingPath;
	}

	/**
	 * Returns Table that has metadata for the CSV file.
	 * 
	 * @param fileName
	 *            source file
	 * @param dateFormat
	 *            for dates
	 * @param delimiter
	 *            between fields
	 * @param quote
	 *            for the fields
	 * @param firstLineIsColumnName
	 *            set true to use the first line as column names
	 * @param maxRows
	 *            for the sample, larger number means better accuracy
	 * @return table that has metadata
	 */
	public static Table guess(String fileName, String dateFormat, String delimiter, String quote,
			boolean firstLineIsColumnName, int maxRows) throws IOException {

		Table table = new Table();
		// The table name is the file name cut at its first dot, so "orders.csv" gives "orders" and
		// "a.b.csv" gives "a".
		String tableName = new File(fileName).getName();
		int indexOfDot = tableName.indexOf("."); //$NON-NLS-1$
		if (indexOfDot != -1) {
			tableName = tableName.substring(0, indexOfDot);
		}
		table.setTableName(tableName);
		table.setClassName(RecordResult.class.getName());
		table.setDirectAccessingPath(createPath(fileName, dateFormat, delimiter, quote, firstLineIsColumnName));

		// A separate reader scans the sample lines; textReader is used here only for tokenize and
		// its date formatter, never for read.
		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		TextReader textReader = new TextReader(fileName, dateFormat, delimiter, quote, firstLineIsColumnName);
		String line;
		Column column[] = null;

		// make column names
		if ((line = reader.readLine()) != null) {
			// Only a non-blank first line defines columns, and its token count fixes how many
			// columns the table has.
			if (line.trim().length() != 0) {
				Object token[] = textReader.tokenize(line);
				column = new Column[token.length];
				for (int t = 0; t < token.length; t++) {
					column[t] = new Column();
					// A header token that is null or empty gets a zero-based fallback name, so a
					// leading delimiter in the header names the first column "col0".
					column[t].setColName(firstLineIsColumnName ? (String) token[t] : null);
					if (column[t].getColName() == null || column[t].getColName().length() == 0)
						column[t].setColName("col" + t); //$NON-NLS-1$
					AbstractAccessingPath columnPath = new AbstractAccessingPath();
					String[] paramNames = { "columnIndex" }; //$NON-NLS-1$
					// The column index is one-based, so t = 0 yields getString(1).
					Object[] defaultValues = { new Integer(t + 1) };
					Class[] paramTypes = { Integer.TYPE };
					boolean[] dynamicDefines = { false };
					columnPath.setParameterNames(paramNames);
					columnPath.setParameterTypes(paramTypes);
					columnPath.setDefaultValues(defaultValues);
					columnPath.setDynDefines(dynamicDefines);
					columnPath.setMethod("getString"); //$NON-NLS-1$

					column[t].setAccessingPath(columnPath);
					// These are defaults; detectTypes replaces type, precision and getter once it
					// sees a non-blank value, and a column that stays blank throughout keeps
					// CHAR(255).
					column[t].setSqlType(Types.CHAR);
					column[t].setPrecision(255);
					column[t].setNullable(ResultSetMetaData.columnNullable);
					table.addColumn(column[t]);
				}
			}
		}

		// make column types
		int lineCount = 0;
		boolean[] done = new boolean[column.length];
		// With a header, the reader is already past the first line, so sampling starts at line
		// two; otherwise the file is reopened so that the first line is typed too.
		if (!firstLineIsColumnName) {
			reader.close();
			reader = new BufferedReader(new FileReader(fileName));
		}
		// Blank lines are skipped without being counted. Because lineCount is compared before it
		// is incremented, maxRows = 10 lets up to 12 non-blank lines be typed before the loop
		// stops.
		while ((line = reader.readLine()) != null) {
			if (line.trim().length() == 0)
				continue;
			// Sampling ends early once every column has a type.
			if (detectTypes(textReader, column, textReader.tokenize(line), done))
				break;
			if (lineCount++ > maxRows)
				break;
		}

		reader.close();
		return table;
	}

	/**
	 * Types each column from its first non-blank value and never revises it later. Returns true
	 * only when every column has been typed. Columns missing from a short row count as blank
	 * values.
	 */
	private static boolean detectTypes(TextReader textReader, Column[] column, Object token[], boolean[] check) {
		boolean ok = true;
		for (int t = 0; t < column.length; t++) {
			// A value counts as blank when its index is past the end of a short row, when it is
			// null, or when it is only whitespace.
			if ((t >= token.length) || (token[t] == null) || (((String) token[t]).trim().length() == 0)) {
				// A blank value only matters while its column is still untyped.
				if (!check[t])
					ok = false;
				continue;
			}
			if (!check[t]) {
				check[t] = true;
				int dataType;
				AbstractAccessingPath columnPath = column[t].getAccessingPath();
				// Precision is cleared for the typed cases, and only the VARCHAR fallback sets it
				// back to 255.
				column[t].setPrecision(0);
				// Types are tried in the order date, int, long, double, string, and the first that
				// parses wins. "12" fails the date pattern "MM/dd/yy hh:mm:ss" and becomes
				// INTEGER; "3000000000" overflows int and becomes BIGINT; "1.5" becomes DOUBLE;
				// "abc" becomes VARCHAR.
				try {
					// SimpleDateFormat.parse accepts a matching prefix, so with a date format of
					// "yyyy" the value "2020" would be typed DATE before the numeric checks are
					// tried.
					textReader.dateFormatter.parse((String) token[t]);
					dataType = Types.DATE;
					columnPath.setMethod("getDate"); //$NON-NLS-1$
				} catch (Exception e2) {
					try {
						new Integer((String) token[t]).intValue();
						dataType = Types.INTEGER;
						columnPath.setMethod("getInt"); //$NON-NLS-1$
					} catch (Exception e) {
						try {
							new Long((String) token[t]).longValue();
							dataType = Types.BIGINT;
							columnPath.setMethod("getLong"); //$NON-NLS-1$
						} catch (Exception e3) {
							try {
								new Double((String) token[t]).doubleValue();
								dataType = Types.DOUBLE;
								columnPath.setMethod("getDouble"); //$NON-NLS-1$
							} catch (Exception e4) {
								dataType = Types.VARCHAR;
								columnPath.setMethod("getString"); //$NON-NLS-1$
								column[t].setPrecision(255);
							}
						}
					}
				}
				column[t].setSqlType(dataType);
			}
		}
		return ok;
	}

	/**
	 * argv[0] must be a directory, and each entry is read as comma-delimited with double quotes, a
	 * header line, the date format shown and 10 sample rows. argv[1] is passed to ModelFileWriter.
	 * Any exception is printed and stops the run before anything is written.
	 */
	public static void main(String[] argv) {
		try {
			File file = new File(argv[0]);
			String fileNames[] = file.list();
			Vector tables = new Vector(fileNames.length);
			for (int i = 0; i < fileNames.length; i++) {
				tables.addElement(guess(file.getPath() + File.separator + fileNames[i], "MM/dd/yy hh:mm:ss", ",", "\"", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						true, 10));
			}
			new ModelFileWriter(argv[1], tables).writeTables();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
