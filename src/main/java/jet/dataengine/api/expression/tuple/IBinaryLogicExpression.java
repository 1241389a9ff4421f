package jet.dataengine.api.expression.tuple;

public interface IBinaryLogicExpression extends IBinaryBooleanExpression {
}
