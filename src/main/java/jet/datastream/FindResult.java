package jet.datastream;

/**
 * Where a text was found: the page (-1: not found), the number of sections
 * before the hit on that page, the template index of the object found and
 * its position in the walk over the page.
 */
public class FindResult {

    /**
     * Starts at 1, not at the -1 that means not found.
     */
    public int page = 1;

    public int section;

    public int object;

    public int currentPos;
}
