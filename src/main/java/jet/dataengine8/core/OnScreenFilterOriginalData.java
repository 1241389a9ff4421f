package jet.dataengine8.core;

import com.mirevo.dataservice.relational.IRelationData;

import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;

/**
 * One source of the values an on-screen filter offers: the rows of a query, the filter applied to
 * them (null for none) and the parameter values the filter reads.
 */
public class OnScreenFilterOriginalData {
    /**
     * The fields are read directly within the package. The constructor keeps the given references
     * as they are.
     */
    IRelationData rd;
    IExpression filterExp;
    ParameterValueList pvl;

    public OnScreenFilterOriginalData(IRelationData rd, IExpression filterExp, ParameterValueList pvl) {
        this.rd = rd;
        this.filterExp = filterExp;
        this.pvl = pvl;
    }
}
