/*
 * Checks how DBResourceFactory creates, fills, saves, reads back, lists, moves and removes type
 * mappings kept per database and driver version under an environment home. It also checks the
 * errors for a non-JDBC type, an incomplete version and a move to another database. A
 * TemporaryFolder gives each test a fresh home, set through EnvironmentPropertiesFactory before
 * the test runs, so saved resources do not leak between tests.
 */
package jet.dataengine.util.dbresource.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import jet.dataengine.api.DSException;
import jet.dataengine.api.EnvironmentPropertiesFactory;
import jet.dataengine8.DataServiceEnvironmentProperties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DBResourceFactoryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void useTemporaryHome() throws Exception {
		File home = tmp.newFolder("home");
		// The environment is set globally through the factory, so every factory call in the test
		// resolves against this folder.
		EnvironmentPropertiesFactory.setEnviromentPropertiesClass(new DataServiceEnvironmentProperties(home.getPath()));
	}

	@Test
	public void savedMappingsAreReadBackAndListedByDatabase() throws Exception {
		DBVersion v = DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4");
		JDBResource created = DBResourceFactory.createDBResource(v);
		// Each set takes a code, a type name, a JDBC type and four ints; values[4] later reads
		// back the last of these ints, 255.
		created.set(12, "VARCHAR", java.sql.Types.VARCHAR, 1, 0, 0, 255);
		created.set(12, "LONGVARCHAR", java.sql.Types.LONGVARCHAR, 1, 0, 0, 16000);
		created.set(4, "INTEGER", java.sql.Types.INTEGER, 0, 10, 0, 4);
		created.save();

		JDBResource loaded = DBResourceFactory.getDBResource(DBResourceFactory.getDBVersion("HSQL", "2.7",
				"hsqldb", "2.7.4"));
		// The lower-case "varchar" finds the mapping saved as VARCHAR, and values[0] is the JDBC
		// type that was given to set.
		int[] values = loaded.get("varchar", 12);
		assertEquals(java.sql.Types.VARCHAR, values[0]);
		assertEquals(255, values[4]);
		// VARCHAR and LONGVARCHAR share code 12 yet stay two mappings, which makes 3 together with
		// INTEGER.
		assertEquals(3, loaded.getAllMapping().length);

		// "hsql" finds the version saved under HSQL.
		DBVersion[] versions = DBResourceFactory.getDatabaseResource("hsql");
		assertEquals(1, versions.length);
		assertEquals("2.7.4", versions[0].getDriverVersion());
	}

	@Test
	public void aVersionWithoutAFileHasNoResource() throws Exception {
		DBVersion v = DBResourceFactory.getDBVersion("Other", "1", "drv", "1");
		// A version that was never saved gives null, not an empty resource.
		assertNull(DBResourceFactory.getDBResource(v));
	}

	@Test
	public void rejectsNonJdbcTypesAndIncompleteVersions() throws Exception {
		JDBResource r = DBResourceFactory.createDBResource(DBResourceFactory.getDBVersion("A", "1", "d", "1"));
		try {
			// 4711 is not a java.sql.Types code, so set throws; only the message key is checked.
			r.set(1, "X", 4711, 0, 0, 0, 0);
			fail();
		} catch (DSException e) {
			assertEquals(2606, e.getPartMessKey());
		}
		try {
			// An empty second part makes getDBVersion itself throw.
			DBResourceFactory.getDBVersion("A", "", "d", "1");
			fail();
		} catch (DSException e) {
			assertEquals(2618, e.getPartMessKey());
		}
	}

	@Test
	public void modifyKeepsTheMappingsUnderTheNewVersion() throws Exception {
		DBVersion v = DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.3");
		JDBResource created = DBResourceFactory.createDBResource(v);
		created.set(4, "INTEGER", java.sql.Types.INTEGER, 0, 10, 0, 4);
		created.save();
		DBVersion newer = DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4");
		// The old version is passed as a fresh DBVersion with the same parts, so versions are
		// matched by their parts. The INTEGER mapping moves to 2.7.4 with 10 in slot 2.
		DBResourceFactory.modifyDBResource(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.3"), newer);
		JDBResource loaded = DBResourceFactory.getDBResource(DBResourceFactory.getDBVersion("HSQL", "2.7",
				"hsqldb", "2.7.4"));
		assertTrue(loaded != null);
		assertEquals(10, loaded.get("INTEGER", 4)[2]);
		try {
			// Moving to a version of another database is refused with a message key of its own.
			DBResourceFactory.modifyDBResource(newer, DBResourceFactory.getDBVersion("Other", "2.7", "hsqldb", "2.7.4"));
			fail();
		} catch (DSException e) {
			assertEquals(2603, e.getPartMessKey());
		}
	}

	@Test
	public void removeDropsTheEntryFromTheRegistry() throws Exception {
		DBResourceFactory.createDBResource(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4")).save();
		// Removing the only HSQL version leaves none to list.
		DBResourceFactory.remove(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4"));
		assertEquals(0, DBResourceFactory.getDatabaseResource("hsql").length);

		DBResourceFactory.createDBResource(DBResourceFactory.getDBVersion("Other", "1", "drv", "1")).save();
		DBVersion v = DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4");
		DBResourceFactory.createDBResource(v).save();
		// With an Other version also saved, remove drops only the HSQL one.
		DBResourceFactory.remove(v);
		assertEquals(0, DBResourceFactory.getDatabaseResource("hsql").length);
		assertEquals(1, DBResourceFactory.getDatabaseResource("other").length);
	}

	@Test
	public void aSecondVersionIsAddedUnderAHomeWithADot() throws Exception {
		// The home folder's name contains a dot, and two versions of one database are still both
		// listed.
		File home = tmp.newFolder("john.doe");
		EnvironmentPropertiesFactory.setEnviromentPropertiesClass(new DataServiceEnvironmentProperties(home.getPath()));
		DBResourceFactory.createDBResource(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.3")).save();
		DBResourceFactory.createDBResource(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4")).save();
		assertEquals(2, DBResourceFactory.getDatabaseResource("hsql").length);
	}

	@Test
	public void registerReplacesOnlyItsOwnEntryAndToStringListsTheEntries() throws Exception {
		DBVersion v = DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.3");
		// init is called before toString, whose text starts with the four parts run together and a
		// colon.
		v.init();
		assertTrue(v.toString().startsWith("HSQL2.7hsqldb2.7.3:"));
		// After v registers 2.7.4 and then 2.7.5, the listing holds only 2.7.4.
		v.register(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.4"));
		v.register(DBResourceFactory.getDBVersion("HSQL", "2.7", "hsqldb", "2.7.5"));
		DBVersion[] versions = DBResourceFactory.getDatabaseResource("hsql");
		assertEquals(1, versions.length);
		assertEquals("2.7.4", versions[0].getDriverVersion());
	}
}
