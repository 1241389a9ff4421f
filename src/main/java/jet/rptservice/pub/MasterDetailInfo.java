package jet.rptservice.pub;

import java.util.Vector;

import jet.report.JetRptField;

/**
 * The detail report a master field opens: its report set, report and view, the detail columns
 * joined to the master's values, the detail parameters set from them, and the components of the
 * detail report that are filtered.
 */
public class MasterDetailInfo
{
	private String detailRptSetName;
	private String detailRptName;
	private String detailViewName;
	private String detailJoin;
	private Vector detailCols;
	private Vector paraInDetail;
	private Vector targetCompName;

	/**
	 * The detail settings of a master field; its detail report is named
	 * "reportSet~'@~report~'@~view".
	 */
	public MasterDetailInfo(JetRptField masterField)
	{
		// Indexes 0 to 2 are read directly, so the parsed name must have three entries.
		String[] names = JetRptField.parseRptName(masterField.detailRpt.get());
		detailRptSetName = names[0];
		detailRptName = names[1];
		detailViewName = names[2];
		detailJoin = masterField.detailJoin.get();
		// No copy is made here, so these vectors are whatever the field's properties return.
		detailCols = masterField.detailCols.get();
		paraInDetail = masterField.paraInDetail.get();
		targetCompName = masterField.detailTargetCompInst.get();
	}

	public String getDetailRptSetName()
	{
		return detailRptSetName;
	}

	public String getDetailRptName()
	{
		return detailRptName;
	}

	/**
	 * Only the report and view names can be replaced after construction; the report set name and
	 * the join settings cannot.
	 */
	public void setDetailRptName(String detailRptName)
	{
		this.detailRptName = detailRptName;
	}

	public String getDetailViewName()
	{
		return detailViewName;
	}

	public void setDetailViewName(String detailViewName)
	{
		this.detailViewName = detailViewName;
	}

	/**
	 * The detail column joined to the master's value.
	 */
	public String getDetailJoin()
	{
		return detailJoin;
	}

	public Vector getDetailCols()
	{
		return detailCols;
	}

	public Vector getParaInDetail()
	{
		return paraInDetail;
	}

	/**
	 * The names of the detail report's components the master filters.
	 */
	public Vector getTargetCompName()
	{
		return targetCompName;
	}
}
