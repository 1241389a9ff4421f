package jet.rptservice.pub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jet.rptservice.api.exception.JRScheduleException;

/**
 * The parameter adapter of a sub report set. A parameter the parent adapter already has is
 * taken from it as an extend parameter, so the sub report set runs with the values the parent
 * got; the rest are initialized here for the views of the sub report set.
 */
public class SubParameterAdapter extends ParameterAdapter {

	private ParameterAdapter parent;
	/** upper-cased name -> the parameter of the parent last put among the extend parameters */
	private HashMap fromParent = new HashMap();

	/**
	 * @param rvs the views of the sub report set
	 * @param parent the adapter of the report set the sub report set is in
	 */
	public SubParameterAdapter(KeyReportView[] rvs, ParameterAdapter parent) {
		super(rvs);
		this.parent = parent;
	}

	public ParameterAdapter getParentAdapter() {
		return parent;
	}

	/**
	 * The extend parameters given to this adapter and, by upper-cased name, the parameters of
	 * the parent adapter as they are now. An extend parameter given to this adapter itself is
	 * kept before the parent's of the same name.
	 */
	protected HashMap getExtParams() {
		HashMap ext = super.getExtParams();
		// With no extend map or no parent, this adapter's own extend parameters are returned as
		// they are.
		if (ext == null || parent == null)
			return ext;
		Hashtable parentBuff = parent.getParamBuff();
		if (parentBuff != null) {
			for (Iterator it = parentBuff.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				String name = ((String) e.getKey()).toUpperCase();
				Object current = ext.get(name);
				// a name not there yet, or still holding what the parent gave before
				if (current == null || current == fromParent.get(name)) {
					ext.put(name, e.getValue());
					fromParent.put(name, e.getValue());
				}
			}
		}
		return ext;
	}

	/**
	 * Imports the values of the parameters of the sub report set after the parent imported
	 * the named ones.
	 * @param specParaNames the parameters the parent imported; empty for all of them
	 * @return true if initialized
	 */
	public boolean importParamValues(List specParaNames) throws JRScheduleException {
		String[] names = null;
		if (specParaNames != null && !specParaNames.isEmpty()) {
			List own = new ArrayList();
			Hashtable ori = getOriBuff();
			for (Iterator it = specParaNames.iterator(); it.hasNext();) {
				Object name = it.next();
				// Only names held by this adapter's original buffer are kept, each once; other
				// names are skipped.
				if (ori != null && ori.containsKey(name) && !own.contains(name))
					own.add(name);
			}
			if (own.isEmpty())
				return true;
			names = (String[]) own.toArray(new String[own.size()]);
		}
		// For a null or empty list, names stays null, the case that stands for all parameters.
		return importParamValues(names, getAllReportViews());
	}
}
