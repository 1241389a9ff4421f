package jet.universe.tools;

/**
 * The mapping name of a catalog resource. Mapping names are compared without regard to case.
 */
public interface IMappingName extends JinfonetComparable {

	/**
	 * The name keeps its case; only comparisons ignore it.
	 */
	String getName();
}
