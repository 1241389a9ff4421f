/*
 * Holds one join between a field of one relation model and a field of another, with a comparison
 * operator and a join type code. Every value is given to the constructor and there are no setters,
 * so a join never changes after it is built. The is... tests each compare the stored code with one
 * constant, so a code outside 0 to 4 makes all of them false.
 */
package com.mirevo.dataservice.schema.relational;

import com.mirevo.dataservice.api.schema.relational.JDataField;
import com.mirevo.dataservice.api.schema.relational.JFieldJoin;
import com.mirevo.dataservice.api.schema.relational.JRelationModel;

/**
 * A join between fields of two transform relation models of one schema.
 */
public class TransformFieldJoin implements JFieldJoin {

    /**
     * Join type codes passed to the constructor and returned by getJoinType; for example, a join
     * built with 1 answers true only to isLeftOuter.
     */
    public static final int INNER = 0;
    public static final int LEFT_OUTER = 1;
    public static final int RIGHT_OUTER = 2;
    public static final int FULL_OUTER = 3;
    public static final int UNION = 4;

    private JRelationModel firstModel;
    private JDataField firstField;
    private JRelationModel secondModel;
    private JDataField secondField;
    /**
     * Kept exactly as given; nothing in this class checks its text or its relation to the join
     * type.
     */
    private String operator;
    private int joinType;

    public TransformFieldJoin(JRelationModel firstModel, JDataField firstField, JRelationModel secondModel,
            JDataField secondField, String operator, int joinType) {
        this.firstModel = firstModel;
        this.firstField = firstField;
        this.secondModel = secondModel;
        this.secondField = secondField;
        this.operator = operator;
        this.joinType = joinType;
    }

    public JRelationModel getFirstRelationModel() {
        return firstModel;
    }

    public JDataField getFirstDataField() {
        return firstField;
    }

    public JRelationModel getSecondRelationModel() {
        return secondModel;
    }

    public JDataField getSecondDataField() {
        return secondField;
    }

    public String getOperator() {
        return operator;
    }

    public int getJoinType() {
        return joinType;
    }

    /**
     * The five tests exclude each other, since each compares the one joinType field with a
     * different constant.
     */
    public boolean isInnerJoin() {
        return joinType == INNER;
    }

    public boolean isLeftOuter() {
        return joinType == LEFT_OUTER;
    }

    public boolean isRightOuter() {
        return joinType == RIGHT_OUTER;
    }

    public boolean isFullOuter() {
        return joinType == FULL_OUTER;
    }

    public boolean isUnionJoin() {
        return joinType == UNION;
    }
}
