package jet.report;

import java.util.Vector;

import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.ireport.IRptBody;

/**
 * The body of a page report: the data components of the report, in flow order, between
 * the page start, page breaker and page end marks that bind them to page panels.
 */
public class JetRptReportBody extends JetRptDataContainer implements IRptBody {

    public JetBoolean cache;

    public JetRptReportBody() {
        super();
        // the type the engine's results, the exporters and the viewer know a body by
        setObjectType(262177);
        cache = new JetBoolean(this, "Cache", true);
    }

    /**
     * Gives the objects of the body the column layout the columned exports place them by, when
     * none has one yet: in flow order, each on a row of its own in the first column (RowIndex and
     * ColumnIndex count from 1, as JetRptSection.updateCor writes them).
     */
    public void updateCor() {
        // All or nothing: if any child already has a RowIndex other than -1, the first loop
        // returns before anything is written. Children without a RowIndex are skipped. Example:
        // children A, B (no RowIndex) and C get rows 1 and 2 in column 1.
        Vector placed = new Vector();
        for (int i = 0; i < getChildren().size(); i++) {
            JetNumber row = (JetNumber) ((JetRptObject) getChildren().get(i)).nameToProperty("RowIndex");
            if (row != null && row.intValue() != -1)
                return;
            if (row != null)
                placed.add(getChildren().get(i));
        }
        for (int i = 0; i < placed.size(); i++) {
            ((JetNumber) ((JetRptObject) placed.get(i)).nameToProperty("RowIndex")).set(i + 1);
            ((JetNumber) ((JetRptObject) placed.get(i)).nameToProperty("ColumnIndex")).set(1);
        }
    }

    public String getInstancePrefix() {
        return "ReportBody";
    }
}
