/*
 * Checks that ReportEnv refuses a missing report home, a missing licence data file, and wrong or
 * empty keys. Each refusal gives an array whose first element is the Integer code -1 and whose
 * second is a message. It also checks the expiry test and the product name lookup by id.
 */
package jet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ReportEnvTest {
	private static int code(Object[] result) {
		return ((Integer) result[0]).intValue();
	}

	@Test
	public void runWithoutLicenceFileIsRefused() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		new File(home, "bin").mkdir();
		Object[] r = ReportEnv.checkEnv(new Object(), home.getAbsolutePath(), ReportEnv.DESIGNER);
		assertEquals(-1, code(r));
		assertTrue((String) r[1], ((String) r[1]).indexOf("jslc.dat") >= 0);
	}

	@Test
	public void runWithoutReportHomeIsRefused() {
		Object[] r = ReportEnv.checkEnv(new Object(), new File("/no/such/home").getAbsolutePath(), ReportEnv.SERVER);
		assertEquals(-1, code(r));
		assertNotNull(r[1]);
	}

	@Test
	public void wrongOrMissingKeyIsRefused() {
		assertEquals(-1, code(ReportEnv.check(new Object(), "someone", "0123456789ABCDEF0123456789ABCDEF0123456789ABCDEF", ReportEnv.DESIGNER)));
		assertEquals(-1, code(ReportEnv.check(new Object(), "someone", "short", ReportEnv.ENGINE_API)));
		assertEquals(-1, code(ReportEnv.check(new Object(), "", "key", ReportEnv.DESIGNER_API)));
		assertEquals(-1, code(ReportEnv.check(new Object(), null, null, ReportEnv.DESIGNER)));
	}

	@Test
	public void datesBeforeTodayAreExpired() {
		// Two days either side of now keep both checks clear of the boundary of today.
		long day = 24L * 3600 * 1000;
		assertTrue(ReportEnv.expired(System.currentTimeMillis() - 2 * day));
		assertFalse(ReportEnv.expired(System.currentTimeMillis() + 2 * day));
	}

	@Test
	public void productNamesFollowTheProductId() {
		assertEquals(logoResource.ProductName + " " + JRProductConstants.PRODUCTNAMEFORSERVER, ReportEnv.getProductionName(2));
		try {
			ReportEnv.getProductionName(99);
		} catch (Error e) {
			return;
		}
		// The throw sits after the try because AssertionError is itself an Error and the catch
		// would swallow it.
		throw new AssertionError("an unknown product id has no name");
	}
}
