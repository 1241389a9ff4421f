package jet.universe;

import java.util.Vector;

/**
 * The built-in classes a catalog offers (report objects, containers, drawing objects, special
 * fields), listed once for the whole process; a catalog clears the lists when it is closed, and
 * they are listed again when next asked for.
 */
public class JetUBuildInClassNode {
    /**
     * Null means not listed yet; the lists are shared by every catalog in the process.
     */
    public static Vector vAllBuildIn = null;
    public static Vector vContainers = null;
    public static Vector vDraws = null;
    public static Vector vSpecialFields = null;
}
