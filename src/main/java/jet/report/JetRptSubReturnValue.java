package jet.report;

/**
 * A value a subreport returns to its main report: the sub column's value is put into the
 * main column (a parameter or a field of the main report).
 */
public class JetRptSubReturnValue extends JetRptSubLink {

    public JetRptSubReturnValue() {
        super();
    }

    public JetRptSubReturnValue(String mainCol, String subCol) {
        // The operator is always "=": the sub column's value is taken into the main column.
        super(mainCol, "=", subCol);
    }

    public String getInstancePrefix() {
        return "SubReturnValue";
    }
}
