package jet.dataservice.impl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataservice.api.JParameterCRD;
import jet.universe.resultfile.ResultSetTool;

/**
 * Reads a parameter cascade file written by ParameterCRDFactory: one block of rows per group of
 * each level, each row ending with the position of its child block, and the position of the
 * first level's block as the file's last int.
 */
public class ParameterCRD implements JParameterCRD {

	private File file;

	public ParameterCRD(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public ResultSet getResult(DbValue[] values) throws DSException, IOException {
		// Read again on each call: the file's last four bytes hold the first level's block
		// position.
		int offset = rootOffset();
		int depth = values == null ? 0 : values.length;
		try {
			ResultSet block = readBlock(offset);
			for (int level = 0; level < depth; level++) {
				int child = -1;
				// Each row's last column holds the position of its child block.
				int offsetColumn = block.getMetaData().getColumnCount();
				while (block.next()) {
					// The chosen value is matched against the first column, the id.
					if (same(values[level], block.getObject(1))) {
						child = block.getInt(offsetColumn);
						break;
					}
				}
				// Each block's stream is closed inside readBlock, so closing the result set here
				// releases no file.
				block.close();
				// Still -1 when no row matched: a chosen value that is not in its level gives
				// null.
				if (child < 0)
					return null;
				block = readBlock(child);
			}
			// With no values this is the first level's block.
			return block;
		} catch (SQLException e) {
			throw new DSException(4176, e);
		}
	}

	private int rootOffset() throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// A file shorter than four bytes gives a negative position, and seek throws.
			raf.seek(raf.length() - 4);
			return raf.readInt();
		} finally {
			raf.close();
		}
	}

	private ResultSet readBlock(int offset) throws IOException, SQLException {
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			long skipped = 0;
			// skip may skip fewer bytes than asked, so it loops until the offset is reached; no
			// progress means the file ends first.
			while (skipped < offset) {
				long n = in.skip(offset - skipped);
				if (n <= 0)
					throw new IOException("cannot reach position " + offset + " of " + file);
				skipped += n;
			}
			return ResultSetTool.readResultSet(in);
		} finally {
			in.close();
		}
	}

	/** Numbers are compared by value, dates by time, other values by text. */
	private static boolean same(DbValue chosen, Object stored) {
		// A null choice matches only a null stored value.
		if (chosen == null || chosen.isNull())
			return stored == null;
		if (stored == null)
			return false;
		Object v = chosen.getObject();
		if (v instanceof Number && stored instanceof Number)
			return new BigDecimal(v.toString()).compareTo(new BigDecimal(stored.toString())) == 0;
		if (v instanceof java.util.Date && stored instanceof java.util.Date)
			return ((java.util.Date) v).getTime() == ((java.util.Date) stored).getTime();
		return v.toString().equals(stored.toString());
	}
}
