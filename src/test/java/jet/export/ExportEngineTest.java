package jet.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jet.datastream.Communicator;

import org.junit.Test;

public class ExportEngineTest {
	private static final String MISSING = "/no/such/folder/orders";

	private static void refused(int id, Runnable export) {
		try {
			export.run();
			fail("no error");
		} catch (RuntimeException e) {
			assertEquals(id, ((ExpException) e.getCause()).getMsgId());
		}
	}

	private interface Export {
		void run() throws Exception;
	}

	private static Runnable of(final Export e) {
		return new Runnable() {
			public void run() {
				try {
					e.run();
				} catch (Exception x) {
					throw new RuntimeException(x);
				}
			}
		};
	}

	/** every format refuses a file in a folder that is not there, and a stream that is not there */
	@Test
	public void missingFoldersAndStreamsAreRefused() {
		final Communicator[] report = {LaidOutReport.of(new String[] {"Orders"})};
		refused(406003, of(() -> ExportEngine.exportToPDFFile(report, MISSING, null, null)));
		refused(406003, of(() -> ExportEngine.exportToPsFile(report, MISSING, null, null)));
		refused(406003, of(() -> ExportEngine.exportToExcelFile(report, MISSING, null, null)));
		refused(406003, of(() -> ExportEngine.exportToTextFile(report, MISSING, null, null)));
		refused(406003, of(() -> ExportEngine.exportToRtfFile(report, MISSING, null, null)));
		refused(406004, of(() -> ExportEngine.exportToPDFStream(report, null, null, null)));
		refused(406004, of(() -> ExportEngine.exportToExcelStream(report, null, null, null)));
	}
}
