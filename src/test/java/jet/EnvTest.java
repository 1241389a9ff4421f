/*
 * Checks Env's static setup from a report home folder, which fills shared path fields, then how it
 * matches file names of each kind and how JResource falls back for an unknown tag.
 */
package jet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class EnvTest {
	@Test
	public void reportHomeGivesItsFolders() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		// checkEnv gives null on success and a message on failure, and each path it sets ends with
		// the file separator.
		assertNull(Env.checkEnv(home.getAbsolutePath()));
		String h = home.getAbsolutePath() + File.separator;
		assertEquals(h, Env.homePath);
		assertEquals(h + "style" + File.separator, Env.stylePath);
		assertEquals(h + "font" + File.separator, Env.getFontPath());
		assertTrue(new File(Env.temporaryPath).isDirectory());
	}

	@Test
	public void missingHomeIsReported() {
		assertNotNull(Env.checkEnv(new File("/no/such/report/home").getAbsolutePath()));
	}

	@Test
	public void fileNamesOfAKind() {
		assertEquals("sales", Env.getFileName("sales.cls", Env.REPORT));
		// A REPORT name loses .cls or .cls.xml, a name of another kind gives null, and the CATALOG
		// match ignores case.
		assertEquals("sales", Env.getFileName("sales.cls.xml", Env.REPORT));
		assertNull(Env.getFileName("sales.cat", Env.REPORT));
		assertEquals("shop", Env.getFileName("shop.CAT", Env.CATALOG));
	}

	@Test
	public void missingMessageGivesItsTag() {
		assertEquals("NO_SUCH_TAG", JResource.getMessage("NO_SUCH_TAG"));
	}
}
