package com.mirevo.jdbc.txt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.log.JRLogger;

/**
 * TextReader is used as a 'static accessing object'.
 * 
 */
public class TextReader {
	/**
	 * Fields are package-visible so that TableWizard can share the tokenizer and dateFormatter.
	 */
	String fileName, dateFormat, delimiter, quote;
	boolean firstLineIsColumnName;
	SimpleDateFormat dateFormatter;
	private static JRLogger logger = JRLogger.getLogger(TextReader.class.getName());

	TextReader(String fileName, String dateFormat, String delimiter, String quote, boolean firstLineIsColumnName) {
		this.fileName = fileName;
		this.dateFormat = dateFormat;
		this.delimiter = delimiter;
		this.quote = quote;
		this.firstLineIsColumnName = firstLineIsColumnName;
		// The format is applied by a single SimpleDateFormat, which is not thread-safe, so one
		// instance must not be shared across threads.
		this.dateFormatter = new SimpleDateFormat(dateFormat);
	}

	/**
	 * return TableResult which has CSV records.
	 * 
	 * @param fileName
	 *            source file
	 * @param dateFormat
	 *            which is used in SimpleDateFormat
	 * @param delimiter
	 *            between fields
	 * @param quote
	 *            for fields
	 * @param firstLineIsColumnName
	 *            which is column names
	 * @return TableResult which has CSV records.
	 */
	public static TableResult read(String fileName, String dateFormat, String delimiter, String quote,
			boolean firstLineIsColumnName) throws IOException {
		TextReader reader = new TextReader(fileName, dateFormat, delimiter, quote, firstLineIsColumnName);
		return reader.readTable();
	}

	private TableResult readTable() throws IOException {

		if (logger.isDebugEnabled()) {
			logger.debug("ReadText\n" + new File(fileName).getCanonicalPath()); //$NON-NLS-1$
		}

		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String line;

		Vector records = new Vector();
		TableResult table = new TableResult(records, dateFormatter);

		// When the first line holds column names it is skipped even if it is blank; blank lines
		// after it are ignored.
		if (firstLineIsColumnName)
			reader.readLine();

		while ((line = reader.readLine()) != null) {
			if (line.trim().length() == 0)
				continue;
			Object[] token = tokenize(line);
			records.addElement(new RecordResult(token, table));
		}

		reader.close();
		return table;
	}

	/**
	 * Splits a line on any character of delimiter, and empty fields become null. For example
	 * "a,,b," gives [a, null, b, null]. Each piece is trimmed, so spaces around fields are
	 * dropped.
	 */
	Object[] tokenize(String line) {
		// Delimiters come back as tokens, which is how empty fields between adjacent delimiters
		// can be detected.
		StringTokenizer fields = new StringTokenizer(line, delimiter, true);
		Vector tokens = new Vector();
		String lookAhead = "", prev = delimiter, token; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		int index = 0;
		while (fields.hasMoreTokens()) {
			token = fields.nextToken();
			if (!token.equals(delimiter))
				token = token.trim();
			if (token.equals(delimiter)) {
				// A leading delimiter yields a null, because prev starts as the delimiter; ",a"
				// gives [null, a].
				if (prev.equals(delimiter))
					tokens.add(null);
				if (!fields.hasMoreTokens())
					tokens.add(null);
			} else {
				String field = token;
				if (field.startsWith(quote)) {
					// a quoted field may have been split at delimiters
					while (field.length() < 2 * quote.length() || !field.endsWith(quote)) {
						// The reassembled delimiter pieces are not trimmed, so text inside the
						// quotes keeps its spacing. A field with no closing quote throws
						// NoSuchElementException at end of line.
						field += fields.nextToken();
					}
					field = field.substring(quote.length(), field.length() - quote.length());
				}
				tokens.add(field);
			}
			prev = token;
			index++;
		}

		return tokens.toArray();
	}
}
