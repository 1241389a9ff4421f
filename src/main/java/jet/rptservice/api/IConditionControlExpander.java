package jet.rptservice.api;

import java.sql.SQLException;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.rptservice.api.exception.JRScheduleException;

/**
 * Gives the control object (the conditions and their values) of a conditional setting of a
 * report object, by the instance name of the object and the key of the setting.
 */
public interface IConditionControlExpander {

	/**
	 * Null is a possible answer, as JEngineConditionCtrlExpander gives when the object or setting
	 * is missing.
	 */
	Object expand(String instName, String key) throws DSException, JRScheduleException, JRStopEngineException,
			SQLException, ConditionException;
}
