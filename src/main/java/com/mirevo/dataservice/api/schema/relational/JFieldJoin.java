package com.mirevo.dataservice.api.schema.relational;

/**
 * A join between a field of one relation model and a field of another, with its comparison
 * operator and its kind (inner, left, right or full outer, or union).
 */
public interface JFieldJoin {
    /**
     * The first model and field form one side of the join, and the second model and field form the
     * other.
     */
    JRelationModel getFirstRelationModel();

    JDataField getFirstDataField();

    JRelationModel getSecondRelationModel();

    JDataField getSecondDataField();

    /** The comparison operator, as "=" or "<". */
    String getOperator();

    boolean isInnerJoin();

    boolean isLeftOuter();

    boolean isRightOuter();

    boolean isFullOuter();

    boolean isUnionJoin();
}
