package jet.rptengine;

/**
 * A field result whose text can be cut across pages. The splitter, made when the field is laid
 * out, keeps its lines as they were broken for its font and width.
 */
public interface SplittableDSField extends SplittableDSComponent
{
	/**
	 * Set when the field is laid out; split cuts along its lines.
	 */
	void setSplitter(JDSFieldSplitter splitter);
}
