package jet.reportLogic.service;

import java.util.Vector;

import jet.reportLogic.action.ActionResultInfo;

/**
 * What an action on a report set did: one ActionResultInfo an object it changed.
 */
public class ReportSetActionResult {
	private Vector results = new Vector();

	public void addResult(ActionResultInfo info) {
		results.addElement(info);
	}

	/**
	 * Returns the list itself, so elements added to it count as results.
	 */
	public Vector getResults() {
		return results;
	}
}
