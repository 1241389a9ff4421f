/*
 * Keeps one lazily created shared instance, backed by static state: a table from style-set
 * identifier to style file name and a list of declared CSS values that can be looked up by their
 * text. It also holds private helpers that join style strings, name the next style file and
 * resolve a style url to a full path.
 */
package jet.css;

import com.mirevo.util.JRLog;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import jet.Env;

import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;

public class CSSStyleManager {

    static CSSStyleManager instance = null;

    CssStyleSheetManager styleSheetManager = CssStyleSheetManager.getCSSStyleSheetManager();

    private static Hashtable styleNames = new Hashtable();

    private static Vector declareValues = new Vector();

    CSSStyleManager() {

    }

    /**
     * The instance is created on the first call and returned unchanged on later calls.
     */
    public static CSSStyleManager getCSSStyleManager() {
        if (instance == null) {
            instance = new CSSStyleManager();
        }

        return instance;
    }

    /**
     * @param hashCode Identifier of a style set
     * @return File name of save this style set
     */
    public String getStyleName(String hashCode) {
        // Returns null when no name is stored for the identifier.
        return (String) styleNames.get(hashCode);
    }

    /**
     * @param styles The styles
     * @return always {@code null}
     */
    public CSSStyleSheet getCSSStyleSheet(Vector styles) {
        return null;
    }

    private String separator = "\007";

    /**
     * Joins the elements with the separator, with none after the last; for example ["a", "b"]
     * becomes "a", separator, "b", and an empty vector gives "".
     */
    private String getString(Vector styles) {

        String ret = "";
        int s = styles.size();
        for (int i = 0; i < s; i++) {
            ret = ret + styles.elementAt(i);
            if (i != s - 1) {
                ret = ret + separator;
            }
        }
        return ret;
    }

    /**
     * @return Return the next available style file name
     */
    private String nextStyleFileName() {
        // Numbered from the current table size, so with two entries stored the result is
        // "style2.css".
        return "style" + styleNames.size() + ".css";
    }

    private String resolveFullName(String url) {
        String styleName = url;

        String lowerUrl = null;
        lowerUrl = url.toLowerCase();
        // Urls ending in "<CSS>" or "*", ignoring case, are resolved by CssStyleSheetManager; any
        // other relative path is reduced to its file name under Env.stylePath, and absolute paths
        // are kept.
        if (lowerUrl.endsWith("<CSS>".toLowerCase())
                || lowerUrl.endsWith("*".toLowerCase())) {
            styleName = CssStyleSheetManager.getSuportStyleFullPath(url);
        } else {
            File file = new File(url);

            if (!file.isAbsolute()) {
                styleName = Env.stylePath + file.getName();
            }
        }

        if (styleName == null) {
            return null;
        }

        // A null or "*.css" result yields null; otherwise a name ending in neither ".css" nor
        // "_stl.xsd" gets "_stl.xsd" appended, so the relative "reports/a" becomes Env.stylePath +
        // "a_stl.xsd".
        if (styleName.endsWith("*.css")) {
            return null;
        }

        if (!styleName.endsWith(".css") && !styleName.endsWith("_stl.xsd")) {
            styleName = styleName.concat("_stl.xsd");
        }

        JRLog.trace(6, "Get full style name: " + styleName);

        return styleName;
    }

    public CssStyleSheetManager getCSSStyleSheetManager() {
        return styleSheetManager;
    }

    /**
     * Linear search by getCssText, returning the earliest match or null; value must be non-null
     * because its text is read.
     */
    public static CSSValue findDeclareValue(CSSValue value) {
        for (int i = 0; i < declareValues.size(); i++) {
            if (value.getCssText()
                    .equals(((CSSValue) declareValues.get(i)).getCssText())) {
                return (CSSValue) declareValues.get(i);
            }
        }
        return null;
    }

    public static void addDeclareValue(CSSValue value) {
        // No duplicate check, so equal values can be stored more than once and findDeclareValue
        // returns the first.
        declareValues.add(value);
    }
}
