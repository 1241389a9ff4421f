/*
 * The operator type that the factory returns for both IN and NOT IN.
 */
package jet.dataengine.api.expression.tuple.op;

public interface IIn extends IBinaryConditionOperator {
}
