package jet.report.dhtmlView;

import jet.controls.JetBLColumnName;
import jet.controls.JetBoolean;
import jet.report.JetRptObject;

/**
 * A business view column offered by a DHTML view; with CubeFlag set it becomes a dimension
 * of the cube the view is browsed on.
 */
public class JetRptBLNameNode extends JetRptObject {

    public JetBLColumnName blColumnName;
    public JetBoolean cubeFlag;

    public JetRptBLNameNode() {
        blColumnName = new JetBLColumnName(this, "BLColumnName");
        // CubeFlag starts true, so a new column is a cube dimension until the flag is cleared.
        cubeFlag = new JetBoolean(this, "CubeFlag", true);
    }

    public String getInstancePrefix() {
        return "BLNameNode";
    }
}
