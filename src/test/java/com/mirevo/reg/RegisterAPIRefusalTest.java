package com.mirevo.reg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Hashtable;

import jet.util.rpRW;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegisterAPIRefusalTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A data file whose user ID and key are not a licence is refused, and so is any registration
	 * code offered for this machine.
	 */
	@Test
	public void wrongKeyAndAnyCodeAreRefused() throws Exception {
		File root = folder.getRoot();
		new File(root, "bin").mkdirs();
		Hashtable table = new Hashtable();
		table.put("uid", "nobody");
		table.put("password", "not-a-key");
		rpRW.write(new File(root, rpRW.FILE_PATH).getPath(), table);

		RegisterAPI api = new RegisterAPI();
		api.setInstallRoot(root.getPath());
		assertFalse(api.isValidKey());
		assertFalse(api.isMasterKey());
		api.setMacNum(1234);
		assertFalse(api.isRegCodeValid("AB-12"));
	}

	/** The grace period takes 1 to 60 days only. */
	@Test
	public void gracePeriodStaysWithinSixtyDays() {
		RegisterAPI api = new RegisterAPI();
		int days = api.getGracePeriod();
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
