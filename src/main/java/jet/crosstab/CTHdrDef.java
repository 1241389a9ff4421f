package jet.crosstab;

/**
 * The definition of a row or column header of a crosstab.
 */
public interface CTHdrDef {

	/**
	 * The level of the header, 0 the outermost.
	 */
	public int getIndex();

	/**
	 * The field the header groups on.
	 */
	public String getFldName();

	public int getOrder();

	/**
	 * True for a row header, false for a column header.
	 */
	public boolean inWhichHdr();

	/**
	 * What the total of the header shows.
	 */
	public Object getTotalDesc();

	/**
	 * The field the header values are sorted by.
	 */
	public String getSortFldName();
}
