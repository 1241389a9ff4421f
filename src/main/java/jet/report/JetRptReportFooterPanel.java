/*
 * Report-footer panel that adds a ToBottom boolean property, which other objects may not change,
 * and puts its own default style at the front of the style list. Its index map and property groups
 * extend the parent's, and each is built once into a static cache.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.JResource;
import jet.controls.JetBoolean;
import jet.util.HashVector;

public class JetRptReportFooterPanel extends JetRptFooterPanel
{
	public JetBoolean toBottom;

	/** Creates a new instance of JetRptReportFooterPanel */
	public JetRptReportFooterPanel()
	{
		initToBottom();
		toBottom.setCanChangeByOthers(false);
		setObjectType(516);

		style.setDefault(RPTFOOTERPANEL_STL);

		// A new list is made only when none exists. Otherwise the default is inserted at position
		// 0 only if it is missing, so it never appears twice.
		if(style.getList()==null)
		{
			Vector vList=new Vector();
			vList.add(RPTFOOTERPANEL_STL);
			style.setList(vList);
		}
		else if(!style.getList().contains(RPTFOOTERPANEL_STL))
		{
			style.getList().insertElementAt(RPTFOOTERPANEL_STL,0);
		}
	}

	public String getInstancePrefix()
	{
		return "ReportFooterPanel";
	}

	public String getPrefix() {
		return JResource.getMessage("ReportFooterPanel");
	}

	private static HashMap indecialMapCache = null;

	public HashMap getIndecialMap()
	{
		if(indecialMapCache == null)
		{
			synchronized(getClass())
			{
				if(indecialMapCache == null)
				{
					HashMap ret = new HashMap();
					HashMap  map = super.getIndecialMap();
					ret.putAll(map);

					// ToBottom takes the next free index. For example, with 30 parent entries it
					// gets 30.
					int i = map.size();

					ret.put("ToBottom", i++);

					indecialMapCache = ret;
				}
			}
		}

		return indecialMapCache;
	}

	private void initToBottom()
	{
		toBottom = new JetBoolean(this, "ToBottom", false);
	}

	private static HashVector propGrpsCache = null;
	/**
	 * Returns null when not editable. The Others group swaps MergeToNextPanel for ToBottom,
	 * appended at its end, and Accessibility loses ExternalStyle. Both groups must exist in the
	 * parent's copy.
	 */
	public HashVector getPropGrpsDesc()
	{
		if(bEditable)
		{
			if(propGrpsCache != null)
				 return propGrpsCache ;

			propGrpsCache = duplicatePropGrpsDesc(super.getPropGrpsDesc());
			if(propGrpsCache == null)
				propGrpsCache = new HashVector();

			String strOthers = "Others";
			List listOthersProps = (List)propGrpsCache.get(strOthers);
			listOthersProps.remove("MergeToNextPanel");
			listOthersProps.add("ToBottom");

			String strAcc = "Accessibility";
			List listAccProps = (List)propGrpsCache.get(strAcc);
			listAccProps.remove("ExternalStyle");

			return propGrpsCache;
		}
		return null;
	}
}
