/*
 * Adds a BranchName string property to a detail panel, on top of the parent's properties. The
 * index map appends it after the parent's entries, and the editable property-group description
 * lists it under "Others"; both are built once into static caches that every instance of this
 * class shares.
 */
package jet.report;

import java.util.HashMap;
import java.util.List;

import jet.JResource;
import jet.controls.JetString;
import jet.util.HashVector;

public class JetRptParallelDetailPanel extends JetRptDetailPanel {

	// 在detailpanel上加一个branch属性来标示分支
	public JetString          branchName;

	public JetRptParallelDetailPanel() {
		initBranchName();
	}

	public JetRptParallelDetailPanel(JetRptDetailPanel dp) {
		// Runs the no-arg constructor first so that branchName exists before dp's properties are
		// copied into this panel.
		this();
		copyProperties(this, dp);
	}

	@Override
	public String getInstancePrefix() {
		return "ParallelDetailPanel";
	}

	@Override
	public String getPrefix() {
		return JResource.getMessage("ParallelDetailPanel");
	}

	private static HashMap indecialMapCache = null;

	@Override
	public HashMap getIndecialMap() {

		if (indecialMapCache == null) {
			synchronized (getClass()) {
				if (indecialMapCache == null) {
					HashMap indexs = new HashMap();
					HashMap pp = super.getIndecialMap();
					indexs.putAll(pp);
					// The new key takes the next index from the parent map's size, so with 30
					// parent entries BranchName maps to 30.
					int index = pp.size();
					indexs.put("BranchName", Integer.valueOf(index++));
					indecialMapCache = indexs;
				}
			}
		}
		return indecialMapCache;
	}

	private void initBranchName() {
		branchName = new JetString(this, "BranchName");
		branchName.setEditFlag(0);
		branchName.setCanChangeByOthers(false);
	}

	private static HashVector propGrpsDescCache = null;

	@Override
	public HashVector getPropGrpsDesc() {
		// Non-editable panels get null; editable ones all share the one description that is built
		// on the first editable call.
		if (bEditable) {
			if (propGrpsDescCache != null) {
				return propGrpsDescCache;
			} else {
				HashVector hv = super.getPropGrpsDesc();

				propGrpsDescCache = duplicatePropGrpsDesc(hv);

				if (propGrpsDescCache == null) {
					propGrpsDescCache = new HashVector();
				}
				// 把新增的属性设置到（其它）分组中
				List others = (List) propGrpsDescCache.get("Others");
				others.add("BranchName");
				return propGrpsDescCache;
			}
		} else
			return null;

	}
}
