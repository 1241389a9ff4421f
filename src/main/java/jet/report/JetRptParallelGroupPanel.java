/*
 * Group-panel counterpart of the parallel detail panel. It adds a BranchName string property,
 * appends it to the parent's index map and to the "Others" property group, and keeps both results
 * in static caches that are built once per class.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;

import jet.JResource;
import jet.controls.JetString;
import jet.util.HashVector;

public class JetRptParallelGroupPanel extends JetRptGroupPanel {
	
	public JetString          branchName;
	
	public JetRptParallelGroupPanel()
	{
		initBranchName();
	}
	
	@Override
	public String getInstancePrefix(){
		return "ParallelGroupPanel";
	}
	
	@Override
	public String getPrefix()
	{
		return JResource.getMessage("ParallelGroupPanel");
	}
	
	private static HashMap indecialMapCache = null;
	
	@Override
	public HashMap getIndecialMap()
	{
		
		// The test is repeated under the class lock so that two threads cannot both build the map;
		// once the cache is set, later calls skip the lock.
		if(indecialMapCache == null)
			synchronized(getClass())
			{
				if(indecialMapCache == null)
				{
					HashMap indexs = new HashMap();
					HashMap pp = super.getIndecialMap();
					indexs.putAll(pp);
					int index = pp.size();
					
					indexs.put("BranchName", new Integer(index++));
					indecialMapCache = indexs;
				}
			}
		return indecialMapCache;
	}
	
	private void initBranchName()
	{
		branchName = new JetString(this, "BranchName");
		branchName.setEditFlag(0);
		branchName.setCanChangeByOthers(false);
	}
	
	private static HashVector propGrpsDescCache = null;
	
	@Override
	public HashVector getPropGrpsDesc() {
		if(bEditable)
		{
			if(propGrpsDescCache != null)
				return propGrpsDescCache;
			else
			{
				// Runs only on the first editable call, so BranchName is added to the "Others"
				// list once; later calls return the cached description.
				HashVector hv = super.getPropGrpsDesc();
				
				propGrpsDescCache = duplicatePropGrpsDesc(hv);
				
				if (propGrpsDescCache == null)
					propGrpsDescCache = new HashVector();
//				把新增的属性设置到（其它）分组中
				List others = (List)propGrpsDescCache.get("Others");

				others.add("BranchName");
				return propGrpsDescCache;
			}
		}
		else
			return null;
	}
}
