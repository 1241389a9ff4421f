package jet.report.mode.renderer;

/**
 * The renderer of a render type that has no properties of its own, such as plain text (type 0):
 * it keeps the type and the message to action items of the component.
 */
public class JetRptCommonRender extends JetRptRender {

    public JetRptCommonRender() {
        // Without a type, this is the plain text renderer, type 0.
        this(0);
    }

    public JetRptCommonRender(int type) {
        super(type);
    }
}
