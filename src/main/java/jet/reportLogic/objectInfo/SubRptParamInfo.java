package jet.reportLogic.objectInfo;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * What a report passes to its sub reports: the parameters mapped to them, their link parameters
 * and return values, and the groups and imported values each sub report may use, by sub report
 * name.
 */
public class SubRptParamInfo {

	/**
	 * Each getter returns the table or list held here, not a copy, so callers fill them in place.
	 * A new info starts with every one of them empty and never null.
	 */
	private Hashtable paramToSubRpt = new Hashtable();
	private Hashtable subRptAvlGrp = new Hashtable();
	private Hashtable subRptParmLAuto = new Hashtable();
	private Hashtable subRptImpParmVal = new Hashtable();
	private Hashtable subRptParams = new Hashtable();
	private List subRptReturnValues = new Vector();
	private List subRptLinkParams = new Vector();

	public Hashtable getParamToSubRpt() {
		return paramToSubRpt;
	}

	public Hashtable getSubRptAvlGrp() {
		return subRptAvlGrp;
	}

	public Hashtable getSubRptParmLAuto() {
		return subRptParmLAuto;
	}

	public Hashtable getSubRptImpParmVal() {
		return subRptImpParmVal;
	}

	public Hashtable getSubRptParams() {
		return subRptParams;
	}

	public List getSubRptReturnValues() {
		return subRptReturnValues;
	}

	public List getSubRptLinkParams() {
		return subRptLinkParams;
	}
}
