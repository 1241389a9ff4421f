package jet.css.util;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import com.mirevo.dom.css.JCSSProperty;
import com.mirevo.dom.css.JCSSStyleSheet;

import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.css.CSSHandler;
import jet.report.JetRptObject;

/**
 * Finds the properties of a report object that a style sheet sets: each declaration of the
 * rules that match the object (!important ones over the others) whose name is a property of the
 * object is put in the table, the object's JetProperty to the declared value as text.
 */
public class GetModifiedProps implements Runnable {
    private Hashtable result;
    private JCSSStyleSheet style;
    private JetObject jobj;

    public GetModifiedProps(Hashtable result, JCSSStyleSheet style, JetObject jobj) {
        this.result = result;
        this.style = style;
        this.jobj = jobj;
    }

    public void run() {
        // Objects that are not report objects, and sheets without rules, leave result untouched.
        if (style == null || !(jobj instanceof JetRptObject) || style.getCssRules() == null) {
            return;
        }
        // Results go into the caller's table, because run returns nothing.
        Collection declarations = new CSSHandler(style.getCssRules()).getDeclareations((JetRptObject) jobj);
        for (Iterator i = declarations.iterator(); i.hasNext();) {
            Object declaration = i.next();
            // Entries that are not properties are skipped.
            if (!(declaration instanceof JCSSProperty)) {
                continue;
            }
            JCSSProperty property = (JCSSProperty) declaration;
            // Declarations that name no property of the object are skipped.
            JetProperty target = jobj.nameToProperty(property.getName());
            if (target != null && property.getValue() != null) {
                // Keyed by the object's JetProperty, so a later declaration of the same property
                // overwrites an earlier one.
                result.put(target, property.getValue().getCssText());
            }
        }
    }
}
