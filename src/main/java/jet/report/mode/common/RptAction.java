package jet.report.mode.common;

/**
 * An action of a report, run when a component sends the message it is bound to.
 */
public interface RptAction {

    /** A copy of the action, outside any report. */
    public RptAction cloneThis();
}
