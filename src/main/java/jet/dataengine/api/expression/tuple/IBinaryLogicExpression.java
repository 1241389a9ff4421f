package jet.dataengine.api.expression.tuple;

/**
 * Two conditions joined by a binary logic operator.
 */
public interface IBinaryLogicExpression extends IBinaryBooleanExpression {

	/** The two joined conditions, in order. */
	jet.dataengine.api.expression.IExpression[] getExpressions();
}
