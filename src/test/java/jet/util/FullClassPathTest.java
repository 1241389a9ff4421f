package jet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jet.Env;

import org.junit.Test;

/** the class path for compiling formulas: the JVM's own, the listed entries not yet in it, then the report jars */
public class FullClassPathTest {
	@Test
	public void listedEntriesAreAddedOnceAndTheReportJarsFollow() throws Exception {
		// null means the environment was set up on the fresh home directory.
		assertNull(Env.checkEnv(Files.createTempDirectory("home").toFile().getAbsolutePath()));
		String own = System.getProperty("java.class.path");
		String first = own.split(File.pathSeparator)[0];
		// The first entry is already on the JVM's path, so only /opt/extra.jar should be added.
		System.setProperty("env.class.path", first + File.pathSeparator + "/opt/extra.jar");
		try {
			String cp = FullClassPath.getFullClassPath();
			// surefire's class path ends with a separator; the code then adds none
			String sep = own.endsWith(File.pathSeparator) ? "" : File.pathSeparator;
			assertTrue(cp.startsWith(own + sep + "/opt/extra.jar" + File.pathSeparator));
			// The first entry occurs only once: its first occurrence is also the last one followed
			// by a separator.
			assertEquals(cp.indexOf(first), cp.lastIndexOf(first + File.pathSeparator));
			assertTrue(cp.endsWith(Env.libPath + "JREngine.zip" + File.pathSeparator));
		} finally {
			System.clearProperty("env.class.path");
		}
	}
}
