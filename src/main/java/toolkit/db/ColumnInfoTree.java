package toolkit.db;

/**
 * The tree of the columns of a user data source. A column's path names its place in the tree,
 * starting at the root.
 */
public class ColumnInfoTree {
    /** The path of the root of the tree. */
    public static final String strRoot = "Root";
}
