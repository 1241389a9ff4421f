package jet.export.mail;

import java.util.Locale;
import java.util.Vector;

/**
 * What an RST export of a mailed report needs besides its communicator, handed in under the
 * parameter "rstReportInfor": the catalog and the report the result comes from, the
 * locale of its field values, the report infos and the infos of its attachments.
 */
public class RSTReportInfor
{
	public String catalog;
	public String report;
	public Locale locale;
	public Vector reportInfos;
	public Vector attachInfos;
}
