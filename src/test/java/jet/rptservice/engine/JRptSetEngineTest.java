/*
 * Checks JRptSetEngine. Construction fails without a report set or a catalog. A built engine links
 * its center back to itself and hands its catalog to the report set. Stream factories set for a
 * query fall back to the data source's factory. Preparing with RSDInfo turns on RSD mode, and RSD
 * keys come out in sequence.
 */
package jet.rptservice.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jet.datasource.InputStreamFactory;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.pub.RSDInfo;
import jet.universe.JetUUniverse;

import org.junit.Test;

public class JRptSetEngineTest {

	private static JRptSetEngine engine() throws JRScheduleException {
		// The three trailing nulls are enough to construct an engine for these checks.
		return new JRptSetEngine("set.cls", new JetRptReportSet(), new JetUUniverse(), null, null, null);
	}

	private static InputStreamFactory factory() {
		return new InputStreamFactory() {
			public InputStream getInputStream() {
				// The factory only needs to be a distinct instance. Its stream is never read here.
				return new ByteArrayInputStream(new byte[0]);
			}
		};
	}

	@Test
	public void refusesAMissingReportSetOrCatalog() {
		try {
			new JRptSetEngine("set.cls", null, new JetUUniverse(), null, null, null);
			fail();
		} catch (JRScheduleException e) {
		}
		try {
			new JRptSetEngine("set.cls", new JetRptReportSet(), null, null, null, null);
			fail();
		} catch (JRScheduleException e) {
		}
	}

	@Test
	public void buildsItsCenterAndLendsTheCatalogToTheReportSet() throws Exception {
		JRptSetEngine e = engine();
		assertSame(e, e.getReportSetCenter().getRptSetEngine());
		assertSame(e.getUniverse(), e.getReportSet().getUniverse());
		assertSame(e, e.getMainRptSetEngine());
		assertNull(e.getReportEngine("missing"));
	}

	@Test
	public void queryStreamFactoryFallsBackToTheDataSourceOne() throws Exception {
		JRptSetEngine e = engine();
		InputStreamFactory ds = factory(), q = factory();
		e.setStreamFactory("db", ds);
		e.setStreamFactory("db", "q1", q);
		assertSame(q, e.getStreamFactory("db", "q1"));
		// q2 has no factory of its own, so the lookup falls back to the one set for "db". An
		// unknown data source gets null.
		assertSame(ds, e.getStreamFactory("db", "q2"));
		assertNull(e.getStreamFactory("other", "q1"));
	}

	@Test
	public void rsdRunsAndSubReportKeys() throws Exception {
		JRptSetEngine e = engine();
		assertFalse(e.isRsd());
		// Preparing the report engines with RSDInfo turns on RSD mode without bursting.
		e.prepareReportEngines(new RSDInfo(e.getUniverse()));
		assertTrue(e.isRsd());
		assertFalse(e.isBurstingRsd());
		int k1 = e.genRSDKey(), k2 = e.genRSDKey();
		// Keys are handed out consecutively, each one more than the last.
		assertEquals(k1 + 1, k2);
	}
}
