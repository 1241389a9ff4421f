package jet.dataengine.api.expression;

import jet.dataengine.api.DSException;

/**
 * An expression that cannot be built or checked: wrong operand kinds, unknown names, bad text.
 */
public class ConditionException extends DSException {
	public ConditionException(int partMessKey) {
		super(partMessKey);
	}

	public ConditionException(int partMessKey, Object[] params) {
		super(partMessKey, params);
	}

	public ConditionException(int partMessKey, Throwable cause) {
		super(partMessKey, cause);
	}

	public ConditionException(int partMessKey, Object[] params, Throwable cause) {
		super(partMessKey, params, cause);
	}

	public ConditionException(String message) {
		super(message);
	}
}
