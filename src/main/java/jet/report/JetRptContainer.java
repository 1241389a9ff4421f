package jet.report;

import java.util.Vector;

/**
 * A report object holding other report objects.
 */
public interface JetRptContainer {

    /**
     * The report objects held directly by this container.
     */
    public Vector getChildren();
}
