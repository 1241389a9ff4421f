package jet.export.excel.api;

/**
 * A fill of one colour; made with no colour it leaves the area unfilled.
 */
public interface ColorFillInfo extends FillInfo
{
	/**
	 * True when the fill was made with no colour; nothing fills the area then.
	 */
	boolean isNoFill();
}
