package jet.report;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetString;

/**
 * The name of the template a report is built on. The choices offered by the designer's
 * editors are shared by all reports.
 */
public class JetTemplateProperty extends JetString {

    /** The template editors of the designer. */
    public static Vector editors = new Vector();

    /**
     * Both constructors only pass on to JetString. The editors list is static, so all instances
     * and reports share it.
     */
    public JetTemplateProperty() {
        super();
    }

    public JetTemplateProperty(JetObject owner, String name) {
        super(owner, name);
    }
}
