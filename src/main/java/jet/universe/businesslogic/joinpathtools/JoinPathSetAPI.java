package jet.universe.businesslogic.joinpathtools;

/**
 * The joins a query built on demand needs for what a report refers to, in sections numbered from
 * 1; together the sections give all the joins.
 */
public interface JoinPathSetAPI {
    /**
     * The number of sections. Section numbers run from 1 to this count, not from 0.
     */
    public int getSectionCount();

    /** The section of the number, 1 to getSectionCount(). */
    public JoinPathSectionAPI getSections(int index);
}
