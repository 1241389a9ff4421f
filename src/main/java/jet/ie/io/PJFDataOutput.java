package jet.ie.io;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The output results are written to, telling them why: into the swap file of a running layout
 * (read back by the same run) or into a result file (read by another program later), where
 * they must carry all they need to be shown again.
 */
public class PJFDataOutput extends DataOutputStream
{
	/** Pages swapped out of memory while the layout runs. */
	public static final int LAYOUTSWAP = 0;
	/** A result file. */
	public static final int RESULTFILE = 1;

	private int outStatus;

	public PJFDataOutput(OutputStream out, int outStatus)
	{
		super(out);
		this.outStatus = outStatus;
	}

	public int getOutStatus()
	{
		return outStatus;
	}
}
