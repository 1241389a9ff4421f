/*
 * Calls CrystalConverter.isCrystalRpt on three files: one with a fixed binary header is accepted,
 * a text file is refused with no cause written, and a missing file is refused with a cause filled
 * in.
 */
package jet.convertrpt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CrystalConverterTest {
	@Test
	public void compoundFileReportsAreToldFromOthersAndUnreadableOnesGiveACause() throws Exception {
		File ole = File.createTempFile("other", ".rpt");
		Files.write(ole.toPath(), new byte[] {(byte) 0xD0, (byte) 0xCF, 0x11, (byte) 0xE0, (byte) 0xA1, (byte) 0xB1, 0x1A, (byte) 0xE1, 0, 0});
		File text = File.createTempFile("own", ".rpt");
		Files.write(text.toPath(), "not a report header".getBytes("8859_1"));
		StringBuffer cause = new StringBuffer();
		assertTrue(CrystalConverter.isCrystalRpt(ole.getPath(), cause));
		assertFalse(CrystalConverter.isCrystalRpt(text.getPath(), cause));
		assertTrue(cause.length() == 0);
		// Only the unreadable file adds text to the shared cause buffer, which was still empty
		// after the previous call.
		assertFalse(CrystalConverter.isCrystalRpt(new File(text.getParentFile(), "no-such.rpt").getPath(), cause));
		assertTrue(cause.length() > 0);
	}
}
