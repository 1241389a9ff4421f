/*
 * Checks the rpRW reader and writer of key-value data files, and how KeyChecker handles a missing
 * file. A write must merge into the entries already stored. A file with unknown header bytes must
 * be refused with IOException, and a missing file must leave no user ID.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

public class DataFileTest {
	@Test
	public void writeKeepsTheEntriesAlreadyInTheFile() throws Exception {
		File f = File.createTempFile("data", ".dat");
		// Only a fresh path is needed; deleting the temp file makes the first write create it.
		f.delete();
		Hashtable t = new Hashtable();
		t.put("note", "someone");
		rpRW.write(f.getPath(), t);
		t = new Hashtable();
		t.put("firstTry", "12");
		// The second table holds only firstTry, yet the file read back still holds note from the
		// first write.
		rpRW.write(f.getPath(), t);
		Hashtable all = rpRW.read(new FileInputStream(f));
		assertEquals("someone", all.get("note"));
		assertEquals("12", all.get("firstTry"));
	}

	@Test(expected = IOException.class)
	public void aFileOfAnotherFormatIsNotRead() throws Exception {
		File f = File.createTempFile("data", ".dat");
		FileOutputStream out = new FileOutputStream(f);
		// These bytes are not a file that rpRW wrote, so read must throw.
		out.write(new byte[] { 1, 2, 3, 4, 0, 0, 0, 1, 0, 0, 0, 0 });
		out.close();
		rpRW.read(new FileInputStream(f));
	}

	@Test
	public void aMissingDataFileIsRefused() throws Exception {
		File f = File.createTempFile("data", ".dat");
		f.delete();
		assertFalse(KeyChecker.check(f.getPath()));
		assertNull(KeyChecker.userID);
	}
}
