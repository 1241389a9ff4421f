package jet.rptservice.util;

import java.sql.SQLException;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.rptservice.api.exception.JRScheduleException;
import java.util.HashMap;

import jet.rptservice.api.IConditionControlExpander;

/**
 * Keeps in memory the control objects another expander gives, so the conditions of a setting of
 * a report object are expanded once per report view.
 */
public class MemoryCacheConditionCtrlExpander implements IConditionControlExpander {

	private IConditionControlExpander expander;
	/** "instName" + NUL + "key" -> control object */
	private HashMap cache = new HashMap();

	public MemoryCacheConditionCtrlExpander(IConditionControlExpander expander) {
		this.expander = expander;
	}

	public synchronized Object expand(String instName, String key) throws DSException, JRScheduleException,
			JRStopEngineException, SQLException, ConditionException {
		// The NUL separator keeps ("ab", "c") and ("a", "bc") apart, unless a name itself holds
		// NUL.
		String cacheKey = instName + '\0' + key;
		// containsKey is used instead of a null check on get, so a null control is cached too and
		// the inner expander is not asked again.
		if (cache.containsKey(cacheKey))
			return cache.get(cacheKey);
		// The inner expander runs under this lock, so calls are serialized. If it throws, nothing
		// is cached.
		Object control = expander.expand(instName, key);
		cache.put(cacheKey, control);
		return control;
	}

	/** Forgets the control objects, e.g. when the data of the view changed. */
	public synchronized void clear() {
		cache.clear();
	}

	/** Forgets the control objects when the view is reset or its memory cleared. */
	public void reset() {
		clear();
	}
}
