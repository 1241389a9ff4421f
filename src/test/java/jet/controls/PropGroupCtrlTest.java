package jet.controls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jet.lc.LCConfiguration;
import jet.report.JetRptTextField;

import org.junit.Test;

/** which properties of an object the inspector shows in the normal, web report and builder modes */
public class PropGroupCtrlTest {
	@Test
	public void propertiesOfATextFieldAreShownByMode() {
		JetRptTextField f = new JetRptTextField();
		// false selects the normal mode, where both the text and the position are shown.
		assertTrue(PropGroupCtrl.isShowedInInspector(f, false, "Text"));
		assertTrue(PropGroupCtrl.isShowedInInspector(f, false, "X"));
		// A name the object does not have is never shown.
		assertFalse(PropGroupCtrl.isShowedInInspector(f, false, "Nothing"));
	}

	/** web reports hide the common, field and text field sets; the builder hides more inside a configuration */
	@Test
	public void webAndBuilderModesHideTheirSets() {
		JetRptTextField f = new JetRptTextField();
		assertTrue(PropGroupCtrl.isShowedInInspector(f, true, "Text"));
		// The web report mode hides X but keeps Text.
		assertFalse(PropGroupCtrl.isShowedInInspector(f, true, "X"));
		assertFalse(PropGroupCtrl.isShowedInInspector(f, true, "GotoDetail"));
		assertFalse(PropGroupCtrl.isShowedInInspector(f, true, "MaxWidth"));
		assertFalse(PropGroupCtrl.isShowedInInspector(f, PropGroupCtrl.LCBUILDER, "TOCAnchor"));
		assertTrue(PropGroupCtrl.isShowedInInspector(f, PropGroupCtrl.LCBUILDER, "Suppressed"));
		// Joining an LCConfiguration changes the builder's answer for Suppressed, so the parent is
		// checked on every call.
		new LCConfiguration().add(f);
		assertFalse(PropGroupCtrl.isShowedInInspector(f, PropGroupCtrl.LCBUILDER, "Suppressed"));
		assertTrue(PropGroupCtrl.isShowedInInspector(f, PropGroupCtrl.LCBUILDER, "Text"));
	}
}
