package jet.css;

import java.util.Map;

import com.mirevo.css.regularlib.CSSRegulationLibV8;
import com.mirevo.css.regularlib.CSSRegulationV8;
import com.mirevo.css.regularlib.PropertyKeyWord;
import com.mirevo.css.regularlib.SelectorKeyWord;

/**
 * Asks the style sheet regulations about report objects and their properties.
 */
public class CSSLibraryTool {
    /**
     * Loaded on the first call and kept afterwards. The method is synchronized so the load runs
     * once.
     */
    private static Map regulationMap = null;

    /**
     * Whether a style sheet may set the property of objects of the class tag (a property that
     * the style controls).
     */
    public static synchronized boolean isCSSControl(String classTag, String propName) {
        if (regulationMap == null) {
            regulationMap = CSSRegulationLibV8.getRegulationLibHash();
        }
        int selectorIndex = SelectorKeyWord.getSelectorIndex(classTag);
        // Integer.MIN_VALUE marks an unknown class tag, and such objects allow no style property.
        if (selectorIndex == Integer.MIN_VALUE) {
            return false;
        }
        // The map is keyed by boxed Integers, which equals matches by value.
        CSSRegulationV8 regulation = (CSSRegulationV8) regulationMap.get(new Integer(selectorIndex));
        // A selector with no regulation controls no property.
        return regulation != null && regulation.checkDeclaration(PropertyKeyWord.getPropertyIndex(propName));
    }
}
