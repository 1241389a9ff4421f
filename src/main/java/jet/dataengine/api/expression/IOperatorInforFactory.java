package jet.dataengine.api.expression;

import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Builds the information operators carry: sort keys, top-N settings.
 */
public interface IOperatorInforFactory {
	/**
	 * sortType is 1 for ascending, 2 for descending; 0 leaves the key out.
	 */
	ISortInformation createSortInfo(IReference reference, int sortType, boolean ignoreCase)
			throws ConditionException;

	/**
	 * A collector to fill with addSortInformation.
	 */
	ISortInformationCollector createSortInfoCollector() throws ConditionException;

	/**
	 * topNType is 0 for top N, 1 bottom N, 2 top percent, 3 bottom percent.
	 */
	ITopNInformation createTopNInfo(int topNType, int n) throws ConditionException;

	/** Row 0 the names of the columns in the source, row 1 their names in the result. */
	IOperatorInformation createProjectInfo(String[][] columnNames) throws ConditionException;

	/** The formula columns an extension adds: their names and their formulas. */
	IOperatorInformation createExtendInfo(String[] names, FormulaMapping[] formulas) throws ConditionException;

	/**
	 * The condition a row must meet to be kept.
	 */
	IOperatorInformation createSelectInfo(ITupleExpression condition) throws ConditionException;

	/** The information of a local join: its join condition and how it is carried out. */
	IOperatorInformation createThetaJoinInfo(ITupleExpression joinCondition, int joinMethod)
			throws ConditionException;

	/**
	 * Takes the same arguments as the theta join.
	 */
	IOperatorInformation createLeftOuterJoinInfo(ITupleExpression joinCondition, int joinMethod)
			throws ConditionException;

	IOperatorInformation createRightOuterJoinInfo(ITupleExpression joinCondition, int joinMethod)
			throws ConditionException;

	IOperatorInformation createFullOuterJoinInfo(ITupleExpression joinCondition, int joinMethod)
			throws ConditionException;
}
