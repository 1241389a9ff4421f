package jet.rptservice.engine.accessor.group;

import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * Keeps which queries of a GTAccessor rest on which: a raw data query carries component
 * queries, and a component query carries group queries. A raw query built by the accessor
 * itself is local and is closed by it once nothing references it any more; a raw query that
 * the report set engine runs is only recorded with what rests on it.
 */
class QueryIdManager {

	/** the raw query ids built by the accessor, in the order they were registered */
	private IntVector localRawIds = new IntVector();
	/** raw query id -> IntVector of component query ids */
	private IntKeyHashtable rawToComponents = new IntKeyHashtable();
	/** component query id -> raw query id */
	private IntKeyHashtable componentToRaw = new IntKeyHashtable();
	/** component query id -> IntVector of group query ids */
	private IntKeyHashtable componentToGroups = new IntKeyHashtable();

	QueryIdManager() {
	}

	/**
	 * Registers a raw query the accessor built, with the component query on it and the group
	 * query on the component.
	 */
	synchronized void registerRawQueryId(int rid, int compQid, int groupQid) {
		// -1 means no query. A raw id is listed once, however often it is registered.
		if (rid != -1 && !localRawIds.contains(rid))
			localRawIds.addElement(rid);
		link(rid, compQid, groupQid);
	}

	/**
	 * Records a component and group query on a raw query the accessor did not build.
	 */
	synchronized void addLocalRawQueryInfo(int rid, int compQid, int groupQid) {
		link(rid, compQid, groupQid);
	}

	/**
	 * Records one more group query on a component query already known.
	 */
	synchronized void addGroupQueryId(int compQid, int groupQid) {
		if (compQid == -1 || groupQid == -1)
			return;
		IntVector groups = (IntVector) componentToGroups.get(compQid);
		if (groups == null) {
			groups = new IntVector();
			componentToGroups.put(compQid, groups);
		}
		if (!groups.contains(groupQid))
			groups.addElement(groupQid);
	}

	private void link(int rid, int compQid, int groupQid) {
		// Without both a raw and a component id nothing is linked, so the group id is dropped too.
		if (rid == -1 || compQid == -1)
			return;
		IntVector comps = (IntVector) rawToComponents.get(rid);
		if (comps == null) {
			comps = new IntVector();
			rawToComponents.put(rid, comps);
		}
		if (!comps.contains(compQid))
			comps.addElement(compQid);
		// Each component maps back to a single raw id, the last one linked.
		componentToRaw.put(compQid, new Integer(rid));
		addGroupQueryId(compQid, groupQid);
	}

	/**
	 * @return a copy of the ids of the raw queries the accessor built, or null when there are none
	 */
	synchronized IntVector getRawQueryIds() {
		// Null rather than empty. The copy lets callers remove ids while they walk it.
		return localRawIds.isEmpty() ? null : (IntVector) localRawIds.clone();
	}

	/**
	 * @return a copy of the component query ids still on the raw query
	 */
	synchronized IntVector getComponentIds(int rid) {
		IntVector comps = (IntVector) rawToComponents.get(rid);
		return comps == null ? new IntVector() : (IntVector) comps.clone();
	}

	/**
	 * @return the ids of all component queries on the raw query and of the group queries on
	 *         them; empty when nothing references it
	 */
	synchronized IntVector getReferencedQueryIds(int rid) {
		IntVector ids = new IntVector();
		IntVector comps = (IntVector) rawToComponents.get(rid);
		for (int i = 0; comps != null && i < comps.size(); i++) {
			int cid = comps.elementAt(i);
			ids.addElement(cid);
			IntVector groups = (IntVector) componentToGroups.get(cid);
			if (groups != null)
				ids.addElements(groups, true);
		}
		return ids;
	}

	/**
	 * Forgets a query id. A raw query id goes with all that rests on it; a component query id
	 * goes with its group queries; a group query id is taken from its component only.
	 */
	synchronized void remove(int qid) {
		if (qid == -1)
			return;
		// The id is tried as a raw id, then as a component id, then as a group id; the first kind
		// that knows it ends the search.
		IntVector comps = (IntVector) rawToComponents.remove(qid);
		// A local raw id with nothing resting on it is still forgotten.
		if (comps != null || localRawIds.contains(qid)) {
			localRawIds.removeElement(qid);
			for (int i = 0; comps != null && i < comps.size(); i++) {
				componentToRaw.remove(comps.elementAt(i));
				componentToGroups.remove(comps.elementAt(i));
			}
			return;
		}
		Integer rid = (Integer) componentToRaw.remove(qid);
		if (rid != null || componentToGroups.containsKey(qid)) {
			componentToGroups.remove(qid);
			if (rid != null) {
				// Only the component leaves the raw query's list; the raw query stays known even
				// with no components left.
				IntVector ridComps = (IntVector) rawToComponents.get(rid.intValue());
				if (ridComps != null)
					ridComps.removeElement(qid);
			}
			return;
		}
		// The same group id may sit under several components, so every list is searched. An
		// unknown id changes nothing.
		IntVector cids = componentToGroups.keys();
		for (int i = 0; i < cids.size(); i++)
			((IntVector) componentToGroups.get(cids.elementAt(i))).removeElement(qid);
	}

	synchronized void clear() {
		localRawIds.removeAllElements();
		rawToComponents.clear();
		componentToRaw.clear();
		componentToGroups.clear();
	}
}
