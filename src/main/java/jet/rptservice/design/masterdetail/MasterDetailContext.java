/*
 * Wraps a single group context info field for master-detail use; no methods are declared.
 */
package jet.rptservice.design.masterdetail;

import jet.dataengine.api.group.MContextInfo;

public class MasterDetailContext {
	private MContextInfo contextInfo;
	
}
