package jet.css;

import com.mirevo.dom.css.JCSSStyleSheet;
import com.mirevo.validation.ValidationContext;

import org.w3c.dom.css.CSSStyleSheet;

/**
 * What CSSStyleSheetValidator checks: the sheet, and after the check the validated sheet.
 */
public class CSSStyleSheetValidateContext implements ValidationContext {
    public CSSStyleSheet sheet;
    /**
     * Null until the check has run.
     */
    public JCSSStyleSheet result;

    public CSSStyleSheetValidateContext(CSSStyleSheet sheet) {
        this.sheet = sheet;
    }
}
