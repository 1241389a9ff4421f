package jet.ie;

/**
 * The column level security of a data set in a report set run from an RSD: whether it is
 * applied, whether the user is denied all columns, and the columns denied.
 */
public class CLSInfo
{
	private boolean doCls;
	private boolean denyAll;
	private String[] deniedFld;

	public CLSInfo(boolean doCls, boolean denyAll, String[] deniedFld)
	{
		this.doCls = doCls;
		this.denyAll = denyAll;
		// The array is kept, not copied, so later changes to it show through getDeniedFld.
		this.deniedFld = deniedFld;
	}

	public boolean isDoCls()
	{
		return doCls;
	}

	public boolean isDenyAll()
	{
		return denyAll;
	}

	/**
	 * The denied columns; null when none is.
	 */
	public String[] getDeniedFld()
	{
		return deniedFld;
	}
}
