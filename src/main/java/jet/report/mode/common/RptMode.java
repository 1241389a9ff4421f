package jet.report.mode.common;

/**
 * The mode of a report field: how it is shown (as text, an image, a check box, a button, a
 * rank ...), given by its current renderer.
 */
public interface RptMode {

    /** The renderer in use, or null when the field shows as plain text. */
    public RptRenderer getCurrentRender();
}
