/*
 * Page-header panel variant that adds two boolean properties, RepeatInDetailPanel and
 * RemoveBlankRow, both false by default. Its instance prefix is looked up from its runtime class
 * name. The constructor builds the properties and the default style list before setting the object
 * type. The index map and the editor groups extend the parent's and are cached statically.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import jet.controls.JetBoolean;
import jet.naming.ClassType;
import jet.util.HashVector;

public class JetRptSectionPageHeader extends JetRptPageHeaderPanel
{
	public JetBoolean repeatInDetail;
	public JetBoolean removeBlankRow;

	/** Creates a new instance of JetRptSectionPageHeader */
	public JetRptSectionPageHeader()
	{
		initSectionPageHeader();

		setObjectType(2563);
	}

	public String getInstancePrefix()
	{
		// The tag comes from the runtime class, so a subclass gets the tag registered for its own
		// name.
		return ClassType.getClassTagByClassName(getClass().getName());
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
					HashMap map = super.getIndecialMap();
					ret.putAll(map);

					// The two new keys follow the parent's. With 25 parent entries they get 25 and
					// 26.
					int i = map.size();

					ret.put("RepeatInDetailPanel", i++);
					ret.put("RemoveBlankRow", i++);

					indecialMapCache = ret;
				}
			}
		}

		return indecialMapCache;
	}

	private void initSectionPageHeader()
	{
		repeatInDetail = new JetBoolean(this, "RepeatInDetailPanel", false);
		removeBlankRow = new JetBoolean(this, "RemoveBlankRow", false);

		// The section style goes at the front of the style list, and only when it is absent.
		style.setDefault(SECTIONPAGEHEADER_STL);

		if(style.getList() == null)
		{
			Vector vList = new Vector();
			vList.add(SECTIONPAGEHEADER_STL);
			style.setList(vList);
		}
		else if(!style.getList().contains(SECTIONPAGEHEADER_STL))
		{
			style.getList().insertElementAt(SECTIONPAGEHEADER_STL, 0);
		}
	}

	private static HashVector propGrpsCache = null;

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

			// The four names are inserted right after ExportToXLS. If ExportToXLS sits at 3, they
			// land at 4 to 7. If it is missing, indexOf returns -1 and they go to positions 0 to
			// 3.
			int nIndexOfExportToXLS= listOthersProps.indexOf("ExportToXLS");
			listOthersProps.add(nIndexOfExportToXLS+1,"MergeToNextPanel");
			listOthersProps.add(nIndexOfExportToXLS+2,"RepeatInDetailPanel");
			listOthersProps.add(nIndexOfExportToXLS+3,"RemoveBlankRow");
			listOthersProps.add(nIndexOfExportToXLS+4,"Label");

			String strAcc = "Accessibility";
			List listAccProps = (List)propGrpsCache.get(strAcc);
			// The Others and Accessibility groups must exist, or the list calls fail on null.
			listAccProps.remove("ExternalStyle");

			return  propGrpsCache;
		}
		return null;
	}
}
