package jet.report.mode.renderer;

import jet.controls.JetNumber;

/**
 * Shows a field as a button; SpecialID 1 makes it submit the form of the report, 2 reset it.
 */
public class JetRptButtonRender extends JetRptRender {

    public JetNumber specialId;

    public JetRptButtonRender() {
        // This is render type 11. SpecialID 0 gives a button that neither submits nor resets.
        super(11);
        specialId = new JetNumber(this, "SpecialID", 0);
    }
}
