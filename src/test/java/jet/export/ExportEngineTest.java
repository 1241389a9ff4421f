/*
 * Checks that each file and stream export of ExportEngine fails with an ExpException carrying the
 * expected message id. File exports are given a path in a folder that does not exist and expect
 * 406003; stream exports are given a null stream and expect 406004.
 */
package jet.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jet.datastream.Communicator;

import org.junit.Test;

public class ExportEngineTest {
	private static final String MISSING = "/no/such/folder/orders";

	private interface Export {
		void run() throws Exception;
	}

	/**
	 * Passes only if the export throws ExpException with the given id; a normal return fails the
	 * test, and any other exception escapes to JUnit.
	 */
	private static void refused(int id, Export export) throws Exception {
		try {
			export.run();
			fail("no error");
		} catch (ExpException e) {
			assertEquals(id, e.getMsgId());
		}
	}

	/** every format refuses a file in a folder that is not there, and a stream that is not there */
	@Test
	public void missingFoldersAndStreamsAreRefused() throws Exception {
		final Communicator[] report = {LaidOutReport.of(new String[] {"Orders"})};
		refused(406003, () -> ExportEngine.exportToPDFFile(report, MISSING, null, null));
		refused(406003, () -> ExportEngine.exportToPsFile(report, MISSING, null, null));
		refused(406003, () -> ExportEngine.exportToExcelFile(report, MISSING, null, null));
		refused(406003, () -> ExportEngine.exportToTextFile(report, MISSING, null, null));
		refused(406003, () -> ExportEngine.exportToRtfFile(report, MISSING, null, null));
		refused(406004, () -> ExportEngine.exportToPDFStream(report, null, null, null));
		refused(406004, () -> ExportEngine.exportToExcelStream(report, null, null, null));
	}
}
