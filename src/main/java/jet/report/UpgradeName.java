package jet.report;

import jet.naming.ClassType;

/**
 * The tag names of the report object classes, as the saved files and the style sheets name
 * them.
 */
public class UpgradeName {

    /**
     * The tag of the object's class ("DBField" for JetRptDBField), or null when the class has no
     * registered tag.
     */
    public static String getInstancePrefixTag(JetRptObject object) {
        String className = object.getClass().getName();
        String tag = ClassType.getClassTagByClassName(className);
        // The tag is kept only if it maps back to this exact class name; any other tag gives null.
        if (className.equals(ClassType.getClassNameByClassTag(tag)))
            return tag;
        return null;
    }
}
