/*
 * Header text variant for crosstab titles: fixed prefixes, suppressAggreate locked against other
 * sources, and text cleared when made editable.
 */
package jet.report;

public class JetRptCTHdDBTitleField extends JetRptCTHdTextField
{

	public JetRptCTHdDBTitleField(){
		super();
		suppressAggreate.setCanChangeByOthers(false);
	}

	public String getInstancePrefix() {
		return "CTDBTitleField";
	}

	public void setEditable() {
		super.setEditable();
		text.set("");
	}


	public void afterInit()
	{
		super.afterInit();
	}

	public String getPrefix()
	{
		return "CTDBTitleField";
	}
}
