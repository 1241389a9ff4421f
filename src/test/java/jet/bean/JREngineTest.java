package jet.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import jet.exception.JREngineErrorException;
import jet.universe.JetUUniverse;
import jet.util.EngineErrorListener;

import org.junit.Test;

/**
 * The engine bean checks the UID and key of the engine product before a run; with no key the
 * check stays in force and the run is refused.
 */
public class JREngineTest {

	@Test
	public void theBeanRefusesARunWithoutAValidKey() throws Exception {
		JetUUniverse catalog = ReportFixture.catalog("refused", 1);
		final Vector errors = new Vector();
		JREngine bean = new JREngine();
		bean.setUniverse(catalog);
		bean.setReportName("customers.cls");
		bean.setReportSet(ReportFixture.reportSet(catalog));
		// Single-threaded, the refusal reaches the listener before runReport returns.
		bean.setSingleThread(true);
		bean.addEngineListener(new EngineErrorListener() {
			public void noteError(Thread t, Exception e, int level, String msg) {
				errors.add(e);
			}
		});
		bean.runReport();
		// Exactly one error, and no communicator, because the run never started.
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).toString(), errors.get(0) instanceof JREngineErrorException);
		assertNull(bean.getCommunicator());
	}
}
