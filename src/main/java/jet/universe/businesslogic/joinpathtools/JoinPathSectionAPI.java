package jet.universe.businesslogic.joinpathtools;

/** A section of a join path set: the names of its joins. */
public interface JoinPathSectionAPI {
    public String[] getJoins();
}
