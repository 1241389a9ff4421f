/*
 * Checks the arguments of each operator information request and, when they pass, wraps them in the
 * matching information object; any failed check throws ConditionException before anything is
 * built. Sort, top N, project, extend and select each have their own checks. The four join kinds
 * all go through one shared helper, so each gets the same class holding the same two values, and
 * no join kind is recorded.
 */
package com.mirevo.dataservice.expression;

import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import com.mirevo.dataservice.expression.relational.ExtendInformationImpl;
import com.mirevo.dataservice.expression.relational.LocalJoinInformation;
import com.mirevo.dataservice.expression.relational.ProjectInformationImpl;
import com.mirevo.dataservice.expression.relational.SelectInformationImpl;
import com.mirevo.dataservice.expression.set.SortInformationCollectorImpl;
import com.mirevo.dataservice.expression.set.SortInformationImpl;
import com.mirevo.dataservice.expression.set.TopNInformationImpl;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IOperatorInforFactory;
import jet.dataengine.api.expression.IOperatorInformation;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IReference;

/**
 * Builds the sort and top N information of set operators.
 */
public class OperatorInforFactoryImpl implements IOperatorInforFactory {

    /** sortType: 1 ascending, 2 descending, 0 leaves the key out (as the sort executors read it). */
    public ISortInformation createSortInfo(IReference reference, int sortType, boolean ignoreCase)
            throws ConditionException {
        if (reference == null)
            throw new ConditionException("no column to sort by");
        // Only 0, 1 and 2 pass; a sort type of 3 or -1 throws here rather than reaching the sort
        // executors.
        if (sortType < 0 || sortType > 2)
            throw new ConditionException("unknown sort type " + sortType);
        // ignoreCase is passed on as given for every sort type, including 0.
        return new SortInformationImpl(reference, sortType, ignoreCase);
    }

    public ISortInformationCollector createSortInfoCollector() throws ConditionException {
        return new SortInformationCollectorImpl();
    }

    /** topNType: 0 top N, 1 bottom N, 2 top percent, 3 bottom percent. */
    public ITopNInformation createTopNInfo(int topNType, int n) throws ConditionException {
        // The four types are 0 to 3; for example 4 throws.
        if (topNType < 0 || topNType > 3)
            throw new ConditionException("unknown top N type " + topNType);
        // Zero passes, and n is not capped for the percent types, so a top percent of 150 is
        // accepted here.
        if (n < 0)
            throw new ConditionException("negative top N " + n);
        return new TopNInformationImpl(topNType, n);
    }

    public IOperatorInformation createProjectInfo(String[][] columnNames) throws ConditionException {
        // The names must come as exactly two parallel arrays of equal length, such as
        // {{"a","b"},{"x","y"}}; three rows, or rows of lengths 2 and 3, throw.
        if (columnNames == null || columnNames.length != 2 || columnNames[0].length != columnNames[1].length)
            throw new ConditionException("wrong project columns");
        return new ProjectInformationImpl(columnNames);
    }

    public IOperatorInformation createExtendInfo(String[] names, FormulaMapping[] formulas) throws ConditionException {
        // Names and formulas pair up by index, so the two arrays must have the same length; the
        // entries themselves are not checked.
        if (names == null || formulas == null || names.length != formulas.length)
            throw new ConditionException("wrong extend formulas");
        return new ExtendInformationImpl(names, formulas);
    }

    public IOperatorInformation createSelectInfo(ITupleExpression condition) throws ConditionException {
        if (condition == null)
            throw new ConditionException("no select condition");
        return new SelectInformationImpl(condition);
    }

    public IOperatorInformation createThetaJoinInfo(ITupleExpression joinCondition, int joinMethod)
            throws ConditionException {
        return createJoinInfo(joinCondition, joinMethod);
    }

    public IOperatorInformation createLeftOuterJoinInfo(ITupleExpression joinCondition, int joinMethod)
            throws ConditionException {
        return createJoinInfo(joinCondition, joinMethod);
    }

    public IOperatorInformation createRightOuterJoinInfo(ITupleExpression joinCondition, int joinMethod)
            throws ConditionException {
        return createJoinInfo(joinCondition, joinMethod);
    }

    public IOperatorInformation createFullOuterJoinInfo(ITupleExpression joinCondition, int joinMethod)
            throws ConditionException {
        return createJoinInfo(joinCondition, joinMethod);
    }

    /**
     * Shared by the four join kinds: only a null condition is rejected, and joinMethod is passed
     * on without a range check.
     */
    private static IOperatorInformation createJoinInfo(ITupleExpression joinCondition, int joinMethod)
            throws ConditionException {
        if (joinCondition == null)
            throw new ConditionException("no join condition");
        return new LocalJoinInformation(joinCondition, joinMethod);
    }
}
