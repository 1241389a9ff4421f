/*
 * Exercises CrossRefManager, which keeps counted references from one named, typed object to
 * another within a data source, filed under a catalog name in a directory. setUp gives each test a
 * fresh temporary directory and a manager watching data source ds and types 12 and 13, and
 * tearDown calls exit. References are read back from the referring side with getReferObjects and
 * from the referred side with getReferredByObject.
 */
package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrossRefManagerTest {
	private File dir;
	private CrossRefManager manager;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("crossref").toFile();
		Vector sources = new Vector();
		sources.add("ds");
		Vector types = new Vector();
		// The export check below shows type 12 written as Dimension and type 13 as Measure.
		types.add(new Integer(12));
		types.add(new Integer(13));
		// The directory path is passed with a trailing separator.
		manager = new CrossRefManager("cat", dir.getAbsolutePath() + File.separator, sources, types);
	}

	@After
	public void tearDown() throws Exception {
		manager.exit();
	}

	/**
	 * Turns the ReferObject results into their names so a whole list can be compared as one
	 * string.
	 */
	private static Vector names(Vector referObjects) {
		Vector v = new Vector();
		for (int i = 0; i < referObjects.size(); i++)
			v.add(((ReferObject) referObjects.get(i)).getName());
		return v;
	}

	@Test
	public void addedReferenceIsFoundFromBothEnds() throws Exception {
		manager.addReference("Sales", 12, "Amount", 13, "ds");
		assertEquals("[Amount]", names(manager.getReferObjects("Sales", 12, "ds")).toString());
		assertEquals("[Sales]", names(manager.getReferredByObject("Amount", 13, "ds")).toString());
	}

	@Test
	public void referenceAddedTwiceNeedsTwoDeletes() throws Exception {
		manager.addReference("Sales", 12, "Amount", 13, "ds");
		// The same reference added twice is counted, not merged, as the deletes below show.
		manager.addReference("Sales", 12, "Amount", 13, "ds");
		manager.delReference("Sales", 12, "Amount", 13, "ds");
		assertEquals(1, manager.getReferObjects("Sales", 12, "ds").size());
		manager.delReference("Sales", 12, "Amount", 13, "ds");
		assertEquals(0, manager.getReferObjects("Sales", 12, "ds").size());
	}

	@Test
	public void renamedObjectKeepsItsReferences() throws Exception {
		manager.addReference("Sales", 12, "Amount", 13, "ds");
		// The new name, with its quote mark, replaces the old one on the referrer's side, and the
		// old name has no referrers left.
		manager.alterObjName("Amount", 13, "Total's", "ds");
		assertEquals("[Total's]", names(manager.getReferObjects("Sales", 12, "ds")).toString());
		assertEquals(0, manager.getReferredByObject("Amount", 13, "ds").size());
	}

	@Test
	public void renameLeavesTheSameNameInAnotherDataSource() throws Exception {
		manager.addDataSource("ds2");
		manager.addReference("Sales", 12, "Amount", 13, "ds");
		manager.addReference("Sales", 12, "Amount", 13, "ds2");
		// The rename is confined to ds, so ds2 still lists Amount.
		manager.alterObjName("Amount", 13, "Total", "ds");
		assertEquals("[Amount]", names(manager.getReferObjects("Sales", 12, "ds2")).toString());
	}

	@Test
	public void unmonitoredTypeOrSourceIsRefused() throws Exception {
		try {
			manager.addReference("Sales", 12, "Amount", 99, "ds");
			fail("type 99 is not monitored");
		} catch (CrossRefException e) {
		}
		try {
			manager.addReference("Sales", 12, "Amount", 13, "other");
			fail("data source other is not monitored");
		} catch (CrossRefException e) {
		}
	}

	@Test
	public void savedReferencesAreReadAgainAndExported() throws Exception {
		manager.addReference("Sales", 12, "Amount", 13, "ds");
		manager.saveCatalog();
		manager.exit();
		// The two-argument constructor gives no data sources or types, yet the saved reference in
		// ds is found again from the saved catalog.
		manager = new CrossRefManager("cat", dir.getAbsolutePath() + File.separator);
		assertEquals("[Sales]", names(manager.getReferredByObject("Amount", 13, "ds")).toString());

		File out = new File(dir, "refs.txt");
		manager.exportReferences(out.getAbsolutePath());
		String text = new String(Files.readAllBytes(out.toPath()));
		// Each exported line holds the data source, two spaces, the referrer with its type name in
		// brackets, an arrow and the referred object with its type name.
		assertTrue(text, text.indexOf("ds  Sales[Dimension] => Amount[Measure]") >= 0);
	}

	@Test
	public void importedRelationsCountLikeAddedOnes() throws Exception {
		Vector relations = new Vector();
		relations.add(new ReferRelation("ds", "Sales", 12, "Amount", 13));
		relations.add(new ReferRelation("ds", "Sales", 12, "Amount", 13));
		manager.importReferences(relations);
		manager.delReference("Sales", 12, "Amount", 13, "ds");
		assertEquals(1, manager.getReferObjects("Sales", 12, "ds").size());
	}

	@Test
	public void savedReportKeepsTheRowsOfItsOtherDataSources() throws Exception {
		// Type 11 must be added before a reference from a type-11 object is accepted, as
		// unmonitored types are refused.
		manager.addType(11);
		manager.addDataSource("ds2");
		Vector relations = new Vector();
		relations.add(new ReferRelation("ds2", "R.cls", 11, "Sales", 12));
		manager.importReferences(relations);
		manager.addReference("R.cls", 11, "Amount", 13, "ds");
		// Closing the report with true keeps its ds2 row imported before, besides the one added in
		// ds.
		manager.closeReport("R.cls", true);
		assertEquals("[Sales]", names(manager.getReferObjects("R.cls", 11, "ds2")).toString());
	}

	@Test
	public void renamedDataSourceKeepsTheRowsOfAnOpenedReport() throws Exception {
		manager.addType(11);
		manager.addReference("R.cls", 11, "Amount", 13, "ds");
		// The rename from ds to ds9 happens while R.cls is open, and its row is then found under
		// ds9.
		manager.updataDataSource("ds", "ds9");
		manager.closeReport("R.cls", true);
		assertEquals("[Amount]", names(manager.getReferObjects("R.cls", 11, "ds9")).toString());
	}
}
