package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.variable.IDataContainerReference;

/**
 * A reference to a field of a data container of a report, with the field's type when known.
 */
public class DataContainerReferenceImpl extends ReferenceImpl implements IDataContainerReference {

    /**
     * Stays 0 until setDataType is called, meaning the field's type is not yet known.
     */
    private int dataType = 0;

    public DataContainerReferenceImpl(String name) {
        super(name);
    }

    /** A reference (0x8001) to a data container field (0x40). */
    public int expressionType() {
        // 0x8001 plus 0x40 gives 0x8041, so the reference bits stay set.
        return 0x8041;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }
}
