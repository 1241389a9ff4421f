package jet.rcdsecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

public class RSTextReaderTest {

	/** A row naming a user is kept; a role is kept only with a filter, a where clause alone being one. */
	@Test
	public void rowsNeedAUserOrARoleWithAFilter() throws Exception {
		File f = File.createTempFile("rls", ".txt");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("User\tRole\tColumn\tOperator\tValue\tWhereClause\n");
		// A user row is kept even without a filter.
		w.write("alice\t\tRegion\t=\tEast\t\n");
		// A role with no column and no where clause is dropped, and so is the empty line after it.
		w.write("\tmanagers\t\t\t\t\n");
		w.write("\n");
		// A role with only a where clause is kept, so two rows remain.
		w.write("\tstaff\t\t\t\tAmount > 10\n");
		w.close();

		RcdSecuStore store = RSTextReader.read(f.getPath());
		assertEquals(2, store.getChildren().size());
	}

	/** A quoted cell keeps its delimiters and spaces; other cells are trimmed. */
	@Test
	public void quotedCellsKeepDelimiters() {
		// " a " is trimmed, 'b|c ' keeps its delimiter and trailing space without the quotes, and
		// the empty cell between "||" is null.
		assertArrayEquals(new String[] {"a", "b|c ", null, "d"}, RSTextReader.parse(" a |'b|c '||d", "|", "'"));
	}

	/** A quote that is never closed keeps the rest of the line in its cell. */
	@Test
	public void anUnclosedQuoteTakesTheRestOfTheLine() {
		// The quote character itself stays in the cell when it is never closed.
		assertArrayEquals(new String[] {"a", "'b|c"}, RSTextReader.parse("a|'b|c", "|", "'"));
	}
}
