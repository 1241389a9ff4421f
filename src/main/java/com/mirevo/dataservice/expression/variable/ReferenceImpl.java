package com.mirevo.dataservice.expression.variable;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.variable.IReference;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * A reference to a column by name. A name with a dot is qualified with its relation
 * (table.column).
 */
public class ReferenceImpl implements IReference, Cloneable {

    private String name;

    private boolean qualifyName;

    private boolean isError = false;

    private String errorDescription;

    public ReferenceImpl(String name) {
        setName(name);
    }

    /**
     * Recomputes the qualified mark from the dot, undoing any earlier setIsQualifyName.
     */
    public void setName(String name) {
        this.name = name;
        this.qualifyName = name != null && name.indexOf('.') >= 0;
    }

    public void setIsQualifyName(boolean qualifyName) {
        this.qualifyName = qualifyName;
    }

    /** A variable expression (0x8000) that is a reference (0x1). */
    public int expressionType() {
        return 0x8001;
    }

    public String getName() throws ConditionException {
        return name;
    }

    /**
     * "t.c" gives "c", and so does "s.t.c". A name without a dot comes back whole, since
     * lastIndexOf gives -1.
     */
    public String getAttributeName() {
        return qualifyName ? name.substring(name.lastIndexOf('.') + 1) : name;
    }

    public boolean isQualifyName() {
        return qualifyName;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public boolean isError() {
        return isError;
    }

    public void setErrorDescription(String description) {
        this.errorDescription = description;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getStringValue(boolean brackets) {
        return name;
    }

    /** The name the business logic shows for the field, or the name when it has no such field. */
    public String getStringValue(JBusinessLogic bl, boolean brackets) {
        BLNode node = bl == null ? null : bl.get(name);
        if (node == null)
            return name;
        // Qualified names show the node's qualified display name, and others show its plain
        // display name.
        return qualifyName ? node.getQualifyDisplayName() : node.getDisplayName();
    }

    public String toExpString() {
        return name;
    }

    public Object clone() {
        try {
            // A shallow copy, as all fields are Strings and booleans.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        return name;
    }
}
