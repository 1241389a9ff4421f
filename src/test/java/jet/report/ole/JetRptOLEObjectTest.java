package jet.report.ole;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jet.controls.JetString;

public class JetRptOLEObjectTest {

	/**
	 * The parameters added to an embedded object are its extra parameters, in name order; its
	 * own class id, code and archive are not.
	 */
	@Test
	public void extraParametersAreTheAddedStrings() {
		JetRptOLEObject ole = new JetRptOLEObject();
		ole.classid.set("CAFEEFAC-0014-0001-0000-ABCDEFFEDCBA");
		// A JetString made with the object as owner becomes one of its parameters.
		new JetString(ole, "movie", "intro.swf");
		new JetString(ole, "bgcolor", "white");
		assertEquals(2, ole.getExtraParamSize());
		// bgcolor comes before movie in name order, so it is index 0.
		assertEquals("bgcolor", ole.getExtraParamToJetString(0).getName());
		assertEquals("intro.swf", ole.getExtraParamToJetString(1).get());
	}
}
