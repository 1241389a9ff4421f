package com.mirevo.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegisterAPIRefusalTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An installation without a licence data file has no key to check: the check is refused. */
	@Test(expected = FileNotFoundException.class)
	public void anInstallationWithoutADataFileIsRefused() throws Exception {
		// Only the bin folder exists under the install root, so there is no data file to read.
		new File(folder.getRoot(), "bin").mkdirs();
		RegisterAPI api = new RegisterAPI();
		api.setInstallRoot(folder.getRoot().getPath());
		api.isValidKey();
	}

	/** The grace period takes 1 to 60 days only. */
	@Test
	public void gracePeriodStaysWithinSixtyDays() {
		RegisterAPI api = new RegisterAPI();
		int days = api.getGracePeriod();
		// The finally puts back the period read at the start, in case the setting outlasts this
		// instance.
		try {
			assertFalse(api.setGracePeriod(0));
			assertFalse(api.setGracePeriod(61));
			assertEquals(true, api.setGracePeriod(30));
			assertEquals(30, api.getGracePeriod());
		} finally {
			api.setGracePeriod(days);
		}
	}
}
