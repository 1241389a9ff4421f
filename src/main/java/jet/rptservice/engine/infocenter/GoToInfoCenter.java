package jet.rptservice.engine.infocenter;

import java.util.Hashtable;

/**
 * The GoToInfos of the data containers of a report view, by instance name.
 */
public class GoToInfoCenter {

	private Hashtable infos = new Hashtable();

	public GoToInfo getGoToInfo(String objName) {
		return objName == null ? null : (GoToInfo) infos.get(objName);
	}

	public void setGoToInfo(GoToInfo info) {
		if (info != null && info.getObjName() != null) {
			// One info per container; a later one for the same name replaces it. Null infos and
			// infos without a name are ignored.
			infos.put(info.getObjName(), info);
		}
	}

	public void removeGoToInfo(String objName) {
		if (objName != null) {
			infos.remove(objName);
		}
	}

	public void clear() {
		infos.clear();
	}
}
