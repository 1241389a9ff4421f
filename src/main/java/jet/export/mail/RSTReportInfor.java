package jet.export.mail;

import java.util.Locale;
import java.util.Vector;

/**
 * What an RST export of a mailed report needs besides its communicator, handed in under the
 * parameter "rstReportInfor": the catalog (I) and the report (Z) the result comes from, the
 * locale of its field values (C), the report infos (B) and the infos of its attachments (D).
 */
public class RSTReportInfor
{
	/**
	 * All fields are public with no defaults, so they stay null until the caller fills them in.
	 */
	public String I;
	public String Z;
	public Locale C;
	public Vector B;
	public Vector D;
}
