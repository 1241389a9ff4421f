package jet.report.mode.renderer;

import jet.controls.JetNumber;

/**
 * Shows a field as a check box; SpecialID 1 makes it select all the boxes of its kind.
 */
public class JetRptChkBoxRender extends JetRptRender {

    public JetNumber specialId;

    public JetRptChkBoxRender() {
        // This is render type 6. SpecialID 0 gives a plain check box without select-all.
        super(6);
        specialId = new JetNumber(this, "SpecialID", 0);
    }
}
