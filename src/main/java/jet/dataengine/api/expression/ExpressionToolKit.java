/*
 * Static helpers over the data engine's expression trees. Nearly every method classifies a node
 * with the bit-mask tests on its type code (variable, tuple, set, calculate, relation, unchecked,
 * and single, binary, triple or multi arity), then recurses through the matching child accessors.
 * On that walk the helpers collect names, constants and leaves; rebuild trees through factories
 * (cloning, parameter-to-constant substitution, catalog renaming); validate names and operand
 * types against a universe; and render trees as text or SQL join conditions. Several helpers edit
 * the tree they are given in place, so callers that must keep the original pass a clone from
 * cloneExpression, as changeParam2Constant does. The factories and the log come from the static
 * initializer, and class loading fails if a factory cannot be created.
 */
package jet.dataengine.api.expression;
import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.expression.relational.IBinaryRelationExpression;
import com.mirevo.dataservice.api.expression.relational.IRelationExpression;
import com.mirevo.dataservice.api.expression.relational.ISingleRelationExpression;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.expression.calculate.op.SpecialFuncImpl;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BinaryLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.TripleConditionExpressionImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.expression.variable.ParameterImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.relational.JRDBJoin;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.calculate.ICalculateExpression;
import jet.dataengine.api.expression.calculate.ISingleCalculateExpression;
import jet.dataengine.api.expression.info.ISortInformation;
import jet.dataengine.api.expression.info.ISortInformationCollector;
import jet.dataengine.api.expression.info.ITopNInformation;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.set.op.ISortOperator;
import jet.dataengine.api.expression.set.op.ITopNOperator;
import jet.dataengine.api.expression.tuple.IBinaryBooleanExpression;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IBinaryTupleExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleBooleanExpression;
import jet.dataengine.api.expression.tuple.ISingleTupleExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IDataContainerReference;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IQueryInfoFormula;
import jet.dataengine.api.expression.variable.IQueryInfoReference;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.formula.SpecFormulaInfo;
import jet.formula.fArray;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.JetRptReport;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUResourceField;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;
import jet.universe.UniverseToolkit;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;
import jet.universe.tools.QueryInfo;
import jet.util.CharBinaryFormat;
import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;

/**
 * No instance state: the four private static fields are assigned only in the static initializer
 * further down, so after class loading the helpers only read them.
 */
public class ExpressionToolKit {
    private static final int KIND_NONE = -1;
    private static final int KIND_ONE = 1;
    private static final int KIND_TWO = 2;
    private static final int KIND_THREE = 3;
    /**
     * Return values of getOperatorPosition: FRONT when the operator is written before its operand,
     * BACK when after; that method does not return MIDDLE.
     */
    public static final int OPERATOR_POSITION_FRONT = 1;
    public static final int OPERATOR_POSITION_MIDDLE = 2;
    public static final int OPERATOR_POSITION_BACK = 3;
    /**
     * Used by copyTopNOp and copySortOp to rebuild operator information when a set expression is
     * cloned.
     */
    private static IOperatorInforFactory operatorInfoFactory;
    /**
     * Read by the copy helpers and by substituteParams for the shared boolean true and false
     * results; buildAndExpression and some other builders fetch factories from
     * ExpressionFactoryCreator on each call instead.
     */
    private static IExpressionFactory expressionFactory;
    static private final DSLog log;
    private static IOperatorFactory operatorFactory;

    private ExpressionToolKit() {
    }

    //判断是否是变量表达式,is variable expression or not
    public static boolean isVariableExp(int expressionType) {
        // The type code is read as a bit set: 0x8000 is 32768, so the comparison checks only that
        // one bit and ignores the others. A code can therefore pass several kind tests at once,
        // which is why the composite tests below combine two of them.
        return (expressionType & 0x8000) == 32768;
    }

    //判断是否是元表达式,is tuple expression or not
    public static boolean isTupleExp(int expressionType) {
        // Single-bit test on 0x1000 (4096). The boolean masks further down include this bit, so
        // any code passing isBooleanExp also passes here.
        return (expressionType & 0x1000) == 4096;
    }

    /**
     * Single-bit test on 0x4000 (16384). copyExpression and copyTupleExp use it to send operands
     * to copyCalculateExp.
     */
    public static boolean isCalculateExp(int expressionType) {
        return (expressionType & 0x4000) == 16384;
    }

    //判断是否是元集表达式,is set expression or not
    public static boolean isSetExp(int expressionType) {
        // Single-bit test on 0x2000 (8192). The set-chain walkers (containedTupleExp,
        // removeTupleExp, getFilterExp) use it to decide whether to descend through getExpression.
        return (expressionType & 0x2000) == 8192;
    }

    /**
     * Single-bit test on 0x10000 (65536); the relation-model masks below all contain this bit.
     */
    public static boolean isRelationExp(int expressionType) {
        return (expressionType & 0x10000) == 65536;
    }

    /**
     * Arity bits are separate from kind bits, and 0x20000 (131072) marks one operand. The
     * recursive walkers test arity to pick the ISingle, IBinary, ITriple or IMulti cast, so these
     * bits decide how a node's children are read.
     */
    public static boolean isSingleExp(int expressionType) {
        return (expressionType & 0x20000) == 131072;
    }

    /**
     * Two-operand bit 0x40000 (262144).
     */
    public static boolean isBinaryExp(int expressionType) {
        return (expressionType & 0x40000) == 262144;
    }

    /**
     * Three-operand bit 0x80000 (524288).
     */
    public static boolean isTripleExp(int expressionType) {
        return (expressionType & 0x80000) == 524288;
    }

    /**
     * Many-operand bit 0x200000 (2097152). The bit 0x100000, which lies between the triple and
     * multi bits, appears in this class only inside the boolean masks.
     */
    public static boolean isMultiExp(int expressionType) {
        return (expressionType & 0x200000) == 2097152;
    }

    public static boolean isReference(int expressionType) {
        // Composite mask 32769 = 0x8000 | 0x1, so the variable bit and bit 0x1 must both be set.
        // The other variable tests follow the same pattern with a different low bit: 0x2 constant,
        // 0x4 formula, 0x8 parameter, 0x10 list, 0x20 query-info reference, 0x40 container
        // reference, 0x80 query-info formula, 0x100 container formula.
        return (expressionType & 32769) == 32769;
    }

    public static boolean isDataContainerReference(int expressionType) {
        // Mask 0x8040, the variable bit plus 0x40. It does not contain 0x1, so passing this test
        // alone does not imply passing isReference.
        return (expressionType & 32832) == 32832;
    }

    public static boolean isDataContainerFormula(int expressionType) {
        // Mask 0x8100. getALLRefForChildren is the only collector here that treats this kind as a
        // leaf.
        return (expressionType & 33024) == 33024;
    }

    public static boolean isQueryInfoReference(int expressionType) {
        // Mask 0x8020. resolveDataType and variableToString handle these leaves through the
        // QueryInfo they carry.
        return (expressionType & 32800) == 32800;
    }

    public static boolean isConstant(int expressionType) {
        // Mask 0x8002. checkNameExists skips constants, and getAllConstants gathers them.
        return (expressionType & 32770) == 32770;
    }

    public static boolean isFormula(int expressionType) {
        // Mask 0x8004. The query-info formula mask 0x8080 does not contain 0x4, so as masks the
        // two formula tests are independent bit checks.
        return (expressionType & 32772) == 32772;
    }

    public static boolean isQueryInfoFormula(int expressionType) {
        return (expressionType & 32896) == 32896;
    }

    public static boolean isParameter(int expressionType) {
        // Mask 0x8008. Parameters are the leaves that replaceParamWithConstant rewrites and
        // getDependentParNames collects.
        return (expressionType & 32776) == 32776;
    }

    public static boolean isVariableList(int expressionType) {
        // Mask 0x8010. A list also passes isVariableExp, which is how replaceNames and
        // checkNamesExist hand lists to their variable-level helpers.
        return (expressionType & 32784) == 32784;
    }

    //判断是否是关系模型表达式,is relation define
    public static boolean isRelationModelExp(int expressionType) {
        // 229376 = 0x38000, the single, relation and variable bits together.
        return (expressionType & 229376) == 229376;
    }

    public static boolean isRDBRelationModelExp(int expressionType) {
        // Mask 0x38020, the relation-model mask plus 0x20.
        return (expressionType & 229408) == 229408;
    }

    public static boolean isXMLRelationModelExp(int expressionType) {
        // Mask 0x38040, the relation-model mask plus 0x40.
        return (expressionType & 229440) == 229440;
    }

    //判断是否是单目关系表达式
    public static boolean isSingleRelationExp(int expressionType) {
        // 196608 = 0x30000, the single and relation bits. A model code (0x38000) also contains
        // both bits, which is why getDependentRelationModelExpressionNames runs the model test
        // first.
        return (expressionType & 196608) == 196608;
    }

    //判断是否是双目关系表达式
    public static boolean isBinaryRelationExp(int expressionType) {
        // 327680 = 0x50000, the binary and relation bits.
        return (expressionType & 327680) == 327680;
    }

    //判断是否是布尔表达式,is boolean expresion or not
    public static boolean isBooleanExp(int expressionType) {
        // 1052672 = 0x101000, bit 0x100000 together with the tuple bit 0x1000.
        return (expressionType & 1052672) == 1052672;
    }

    //判断是否是逻辑表达式
    public static boolean isLogicExp(int expressionType) {
        // Mask 0x101001, the boolean mask plus 0x1, so every code passing here also passes
        // isBooleanExp.
        return (expressionType & 1052673) == 1052673;
    }

    //判断是否是条件表达式
    public static boolean isConditionExp(int expressionType) {
        // Mask 0x101002, the boolean mask plus 0x2.
        return (expressionType & 1052674) == 1052674;
    }

    // 判断是否是单目条件表达式
    public static boolean isSingleConditionExp(int expressionType) {
        // Example: a code carrying 0x20000 and every bit of 0x101002, such as 0x121002, passes.
        // The same code with 0x40000 in place of 0x20000, 0x141002, passes isBinaryConditionExp
        // instead.
        return (isSingleExp(expressionType) && isConditionExp(expressionType));
    }

    //判断是否是双目条件表达式
    public static boolean isBinaryConditionExp(int expressionType) {
        return (isBinaryExp(expressionType) && isConditionExp(expressionType));
    }

    //判断是否是三目条件表达式
    public static boolean isTripleConditonExp(int expressionType) {
        return (isTripleExp(expressionType) && isConditionExp(expressionType));
    }

    //判断是否是单目逻辑表达式
    public static boolean isSingleLogicExp(int expressionType) {
        return (isSingleExp(expressionType) && isLogicExp(expressionType));
    }

    //判断是否是双目逻辑表达式
    public static boolean isBinaryLogicExp(int expressionType) {
        return (isBinaryExp(expressionType) && isLogicExp(expressionType));
    }


    //判断是否是多目逻辑表达式
    public static boolean isMultiLogicExp(int expressionType) {
        // tupleExpsEqual uses this test to recognise many-operand logic nodes.
        return (isMultiExp(expressionType) && isLogicExp(expressionType));
    }

    //判断是否是单目元表达式
    public static boolean isSingleTupleExp(int expressionType) {
        // tupleExpsEqual uses this test and the other three tuple arity tests to choose which
        // implementation's equals to call.
        return (isSingleExp(expressionType) && isTupleExp(expressionType));
    }

    //判断是否是单目布尔表达式
    public static boolean isSingleBooleanExp(int expressionType) {
        return (isSingleExp(expressionType) && isBooleanExp(expressionType));
    }

    //判断是否是双目元表达式
    public static boolean isBinaryTupleExp(int expressionType) {
        return (isBinaryExp(expressionType) && isTupleExp(expressionType));
    }

    //判断是否是双目布尔表达式
    public static boolean isBinaryBooleanExp(int expressionType) {
        return (isBinaryExp(expressionType) && isBooleanExp(expressionType));
    }

    //判断是否是三目元表达式
    public static boolean isTripleTupleExp(int expressionType) {
        return (isTripleExp(expressionType) && isTupleExp(expressionType));
    }

    //判断是否是三目布尔表达式
    public static boolean isTripleBooleanExp(int expressionType) {
        return (isTripleExp(expressionType) && isBooleanExp(expressionType));
    }

    //判断是否是排序表达式
    public static boolean isSortExp(int expressionType) {
        // 139265 = 0x22001: the single-arity bit, the set bit and 0x1. A sort node is therefore
        // also a single, set expression to the other tests.
        return (expressionType & 139265) == 139265;
    }

    //判断是否是topN表达式
    public static boolean isTopNExp(int expressionType) {
        // Mask 0x22002: the same single and set bits as the sort mask, with 0x2 in place of 0x1.
        return (expressionType & 139266) == 139266;
    }

    //判断是否是单目计算表达式
    public static boolean isSingleCalculateExp(int expressionType) {
        // Calculate bit with single arity. copyCalculateExp copies nodes of this arity only.
        return isSingleExp(expressionType) && isCalculateExp(expressionType);
    }

    //判断是否是双目计算表达式
    public static boolean isBinaryCalculateExp(int expressionType) {
        return isBinaryExp(expressionType) && isCalculateExp(expressionType);
    }

    //判断是否是三目计算表达式
    public static boolean isTripleCalculateExp(int expressionType) {
        return isTripleExp(expressionType) && isCalculateExp(expressionType);
    }

    public static boolean isLikeOrNotLikeExp(IBinaryBooleanExpression expression) {
        int type = expression.getOperator().operatorType();
        // Reads the operator's own type code, not the expression code. The two values compared are
        // the ones Expression2String renders as like and notlike.
        return type == 556793860 || type == 556793864;
    }

    public static boolean isSpecFuncExp(int expressionType) {
        // An exact equality, not a mask test. Despite the parameter name, copyCalculateExp passes
        // an operator type code here.
        return expressionType == 335544321;
    }

    public static boolean isUnCheckedExp(int expressionType) {
        // Bit 0x400000 (4194304) marks the unchecked family, which is built from operation strings
        // and raw values. copyExpression tests this bit before any other kind bit.
        return (expressionType & 4194304) == 4194304;
    }

    /**
     * Collects reference names depth-first, left operand before right, keeping duplicates. Results
     * differ by case. Null input gives an empty array, a reference leaf a one-element array, and a
     * single node its child's result unchanged. A binary, triple or multi node with no reference
     * beneath it gives null, and so does a node of any other kind. For example, a binary over
     * references x and y gives {"x","y"}, and one over two constants gives null. Callers must
     * handle both empty and null.
     */
    public static String[] getDependentRefNames(IExpression exp) throws DSException {
        if (exp == null) {
            return new String[0];
        }

        List result = new ArrayList();
        String name;
        if (isReference(exp.expressionType())) {
            try {
                // A ConditionException from getName is reported as DSException 8002 without the
                // original cause.
                name = new String(exp.getName());
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            return new String[]{name};
        }

        if (isSingleExp(exp.expressionType())) {
            return getDependentRefNames(((ISingle) exp).getExpression());
        }

        if (isBinaryExp(exp.expressionType())) {
            // addAllNames skips a null child result, so a side without references adds nothing
            // instead of failing.
            addAllNames(getDependentRefNames(((IBinary) exp).getExpression1()), result);
            addAllNames(getDependentRefNames(((IBinary) exp).getExpression2()), result);
            // An empty collection is reported as null, not as an empty array.
            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }
        }

        if (isTripleExp(exp.expressionType())) {
            addAllNames(getDependentRefNames(((ITriple) exp).getExpression1()), result);
            addAllNames(getDependentRefNames(((ITriple) exp).getExpression2()), result);
            addAllNames(getDependentRefNames(((ITriple) exp).getExpression3()), result);
            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }
        }

        if (isMultiExp(exp.expressionType())) {
            IExpression[] expArrays = ((IMulti) exp).getExpressions();
            for (int i = 0; i < expArrays.length; i++) {
                addAllNames(getDependentRefNames(expArrays[i]), result);
            }
            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }
        }

        return null;
    }

    /**
     * The same walk as the one-argument version, except for formula leaves. Each formula leaf is
     * looked up in the universe under folderName and userName, and the database field names it
     * refers to (getRefAllDbFld) are returned instead of its own name. The reference test runs
     * first, so a leaf counts as a formula only if it is not also a reference. Empty and null
     * results follow the one-argument rules.
     */
    public static String[] getDependentRefNames(IExpression exp, JetUUniverse universe, String folderName, String userName) throws DSException {
        if (exp == null) {
            return new String[0];
        }

        List refFieldList = new ArrayList();
        String aliasName;
        if (isReference(exp.expressionType())) {
            try {
                aliasName = new String(exp.getName());
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            return new String[]{aliasName};
        }

        if (isFormula(exp.expressionType())) {
            Vector dBFields;
            try {
                // The resource is cast to JetUFormula, so the name must resolve to a formula
                // resource. A ConditionException from getName becomes DSException 8002.
                dBFields = ((JetUFormula) universe.getResourceByName(folderName, userName, exp.getName())).getRefAllDbFld();
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            // toArray with a String[] target requires every element of the vector to be a String.
            return (String[]) dBFields.toArray(new String[0]);
        }

        if (isSingleExp(exp.expressionType())) {
            return getDependentRefNames(((ISingle) exp).getExpression(), universe, folderName, userName);
        }

        if (isBinaryExp(exp.expressionType())) {
            addAllNames(getDependentRefNames(((IBinary) exp).getExpression1(), universe, folderName, userName), refFieldList);
            addAllNames(getDependentRefNames(((IBinary) exp).getExpression2(), universe, folderName, userName), refFieldList);
            if (refFieldList.size() < 1) {
                return null;
            } else {
                return toStringArray(refFieldList);
            }
        } else {
            if (isTripleExp(exp.expressionType())) {
                addAllNames(getDependentRefNames(((ITriple) exp).getExpression1(), universe, folderName, userName), refFieldList);
                addAllNames(getDependentRefNames(((ITriple) exp).getExpression2(), universe, folderName, userName), refFieldList);
                addAllNames(getDependentRefNames(((ITriple) exp).getExpression3(), universe, folderName, userName), refFieldList);
                if (refFieldList.size() < 1) {
                    return null;
                } else {
                    return toStringArray(refFieldList);
                }
            }

            if (isMultiExp(exp.expressionType())) {
                IExpression[] expArrays = ((IMulti) exp).getExpressions();
                for (int i = 0; i < expArrays.length; i++) {
                    addAllNames(getDependentRefNames(expArrays[i], universe, folderName, userName), refFieldList);
                }
                if (refFieldList.size() < 1) {
                    return null;
                } else {
                    return toStringArray(refFieldList);
                }
            }

            return null;
        }
    }

    /**
     * Copies the list in order and casts each element to String, so a list holding anything else
     * throws ClassCastException.
     */
    private static String[] toStringArray(List result) {
        String[] array = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            array[i] = (String) result.get(i);
        }
        return array;
    }

    /**
     * Appends in array order and treats a null array as empty. This is what lets the collectors
     * accept children that return null.
     */
    private static void addAllNames(String[] names, List result) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                result.add(names[i]);
            }
        }

    }

    /**
     * Collects parameter names in the same order as getDependentRefNames, keeping duplicates, and
     * also opens variable lists. For example, a list holding a constant and parameters p and q
     * gives {"p","q"}. List access may throw ConditionException, which is declared and passed on;
     * only getName failures become DSException 8002. Empty results are null, except for null
     * input, which gives an empty array.
     */
    public static String[] getDependentParNames(IExpression exp) throws DSException, ConditionException {
        if (exp == null) {
            return new String[0];
        }

        List result = new ArrayList();
        String parName;
        if (isParameter(exp.expressionType())) {
            try {
                parName = new String(exp.getName());
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            return new String[]{parName};
        }

        // Lists are handled before the arity tests, and this branch returns on both paths, so a
        // list never reaches the ISingle, IBinary, ITriple or IMulti casts below.
        if (isVariableList(exp.expressionType())) {
            IVariableList list = (IVariableList) exp;
            for (int i = 0; i < list.size(); i++) {
                addAllNames(getDependentParNames(list.getVariableExp(i)), result);
            }

            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }

        }


        if (isSingleExp(exp.expressionType())) {
            return getDependentParNames(((ISingle) exp).getExpression());
        }

        if (isBinaryExp(exp.expressionType())) {
            addAllNames(getDependentParNames(((IBinary) exp).getExpression1()), result);
            addAllNames(getDependentParNames(((IBinary) exp).getExpression2()), result);
            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }
        }

        if (isTripleExp(exp.expressionType())) {
            addAllNames(getDependentParNames(((ITriple) exp).getExpression1()), result);
            addAllNames(getDependentParNames(((ITriple) exp).getExpression2()), result);
            addAllNames(getDependentParNames(((ITriple) exp).getExpression3()), result);
            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }
        }

        if (isMultiExp(exp.expressionType())) {
            IExpression[] expArrays = ((IMulti) exp).getExpressions();
            for (int i = 0; i < expArrays.length; i++) {
                addAllNames(getDependentParNames(expArrays[i]), result);
            }

            if (result.size() < 1) {
                return null;
            } else {
                return toStringArray(result);
            }
        }

        return null;
    }

    /**
     * Collects formula names in the same order as the other collectors. Every no-result path, null
     * input included, returns an empty array rather than null, so callers can loop over the result
     * without a null check.
     */
    public static String[] getDependentForNames(IExpression exp) throws DSException {
        if (exp == null) {
            return new String[0];
        }

        List result = new ArrayList();
        String forName;
        if (isFormula(exp.expressionType())) {
            try {
                forName = new String(exp.getName());
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            return new String[]{forName};
        }

        if (isSingleExp(exp.expressionType())) {
            return getDependentForNames(((ISingle) exp).getExpression());
        }

        if (isBinaryExp(exp.expressionType())) {
            addAllNames(getDependentForNames(((IBinary) exp).getExpression1()), result);
            addAllNames(getDependentForNames(((IBinary) exp).getExpression2()), result);
            if (result.size() < 1) {
                return new String[0];
            } else {
                return toStringArray(result);
            }
        }

        if (isTripleExp(exp.expressionType())) {
            addAllNames(getDependentForNames(((ITriple) exp).getExpression1()), result);
            addAllNames(getDependentForNames(((ITriple) exp).getExpression2()), result);
            addAllNames(getDependentForNames(((ITriple) exp).getExpression3()), result);
            if (result.size() < 1) {
                return new String[0];
            } else {
                return toStringArray(result);

            }
        }

        if (isMultiExp(exp.expressionType())) {
            IExpression[] expArrays = ((IMulti) exp).getExpressions();
            for (int i = 0; i < expArrays.length; i++) {
                addAllNames(getDependentForNames(expArrays[i]), result);
            }

            if (result.size() < 1) {
                return new String[0];
            } else {
                return toStringArray(result);
            }
        }

        return new String[0];
    }

    /**
     * Wraps the two operands in an array and calls the array version, so the same validation and
     * error codes apply.
     */
    public static IMultiLogicExpression buildAndExpression(IExpression exp1, IExpression exp2) throws ConditionException {
        return buildAndExpression(new IExpression[]{exp1, exp2});
    }

    /**
     * Decides whether an operand may sit under a logic operator. Boolean expressions pass. Among
     * variables, a constant whose null flag is set fails, and a variable list fails as soon as one
     * element fails (checked recursively); references, parameters and formulas reach the final
     * true. Anything else, such as a calculate or set expression, fails.
     */
    private static boolean isValidConditionOperand(IExpression operand) throws ConditionException {
        if (isBooleanExp(operand.expressionType())) {
            return true;
        }

        if (isVariableExp(operand.expressionType())) {
            if (isConstant(operand.expressionType())) {
                IConstant constant = (IConstant) operand;
                if (constant.isNull()) {
                    return false;
                }

                if (constant.getValue().equalsIgnoreCase("true") || constant.getValue().equalsIgnoreCase("false")) {
                    return true;
                }
            } else if (isVariableList(operand.expressionType())) {
                IVariableList list = (IVariableList) operand;

                for (int i = 0; i < list.size(); i++) {
                    if (!isValidConditionOperand(list.getVariableExp(i))) {
                        return false;
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Builds one many-operand logic node over all operands, using the operator code that
     * Expression2String renders as &&. Every operand is validated before anything is built, so one
     * bad operand throws ConditionException 8216 and no node is created.
     */
    public static IMultiLogicExpression buildAndExpression(IExpression[] subExps) throws ConditionException {
        if (subExps != null) {
            for (int i = 0; i < subExps.length; i++) {
                // This null check is an assert and runs only when assertions are enabled.
                assert subExps[i] != null : "sub exps was null";
            }
        }

        for (int i = 0; i < subExps.length; i++) {
            if (!isValidConditionOperand(subExps[i])) {
                throw new ConditionException(8216);
            }
        }

        // The factories are fetched from ExpressionFactoryCreator on each call, not taken from the
        // static fields.
        return ExpressionFactoryCreator.getIExpressionFactory().createMultiLogicExp(ExpressionFactoryCreator.getIOperatorFactory().createMultiLogicOp(-2125463550), subExps);
    }

    /**
     * Same as buildAndExpression, but with the operator code that Expression2String renders as ||.
     * A bad operand also throws 8216.
     */
    public static IMultiLogicExpression buildOrExpression(IExpression[] subExps) throws ConditionException {
        if (subExps != null) {
            for (int i = 0; i < subExps.length; i++) {
                assert subExps[i] != null : "sub exps was null";
            }
        }

        for (int i = 0; i < subExps.length; i++) {
            if (!isValidConditionOperand(subExps[i])) {
                throw new ConditionException(8216);
            }
        }

        return ExpressionFactoryCreator.getIExpressionFactory().createMultiLogicExp(ExpressionFactoryCreator.getIOperatorFactory().createMultiLogicOp(-2125463548), subExps);
    }

    public static IExpression buildOrExpression(IExpression exp1, IExpression exp2) throws ConditionException {
        return buildOrExpression(new IExpression[]{exp1, exp2});
    }

    public static IExpression buildNotExpression(IExpression exp) throws ConditionException {
        assert exp != null : "first exp was null";

        // Two checks with distinct codes: 8218 when the operand is neither boolean nor variable,
        // and 8219 when its kind is right but isValidConditionOperand rejects it, for example a
        // constant flagged null.
        if (!isBooleanExp(exp.expressionType()) && !isVariableExp(exp.expressionType())) {
            throw new ConditionException(8218);
        }

        if (!isValidConditionOperand(exp)) {
            throw new ConditionException(8219);
        } else {
            IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory();
            IOperatorFactory opFactory = ExpressionFactoryCreator.getIOperatorFactory();
            // The cast picks the createSingleLogicExp overload, boolean or variable, that matches
            // the operand's kind.
            return (IExpression) (isBooleanExp(exp.expressionType()) ? factory.createSingleLogicExp(opFactory.createNotOp(), (IBooleanExpression) exp) : factory.createSingleLogicExp(opFactory.createNotOp(), (IVariableExpression) exp));
        }
    }

    /**
     * Walks the chain of set expressions downward through getExpression. It returns true at the
     * first tuple node, and false at a null child or at any node that is neither a set nor a
     * tuple. For example, a sort wrapping a topN wrapping a filter gives true, and a sort with no
     * child gives false.
     */
    public static boolean containedTupleExp(IExpression exp) {
        if (exp == null) {
            return false;
        } else if (!isTupleExp(exp.expressionType())) {
            return isSetExp(exp.expressionType()) && ((ISetExpression) exp).getExpression() != null ? containedTupleExp(((ISetExpression) exp).getExpression()) : false;
        } else {
            return true;
        }
    }

    /**
     * Looks only at the node given and does not walk the chain; a tuple gives false.
     */
    public static boolean containedSetExp(IExpression exp) {
        if (exp == null) {
            return false;
        } else if (isSetExp(exp.expressionType())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks like containedTupleExp but returns true at a sort node. A tuple node ends the walk
     * with false, because the recursion continues only through set nodes.
     */
    public static boolean containedSortExp(IExpression exp) {
        if (exp == null) {
            return false;
        } else if (!isSortExp(exp.expressionType())) {
            return isSetExp(exp.expressionType()) && ((ISetExpression) exp).getExpression() != null ? containedSortExp(((ISetExpression) exp).getExpression()) : false;
        } else {
            return true;
        }
    }

    /**
     * The same walk, looking for a topN node. For example, a sort over a topN gives true.
     */
    public static boolean containedTopNExp(IExpression exp) {
        if (exp == null) {
            return false;
        } else if (!isTopNExp(exp.expressionType())) {
            return isSetExp(exp.expressionType()) && ((ISetExpression) exp).getExpression() != null ? containedTopNExp(((ISetExpression) exp).getExpression()) : false;
        } else {
            return true;
        }
    }

    /**
     * Detaches the filter at the bottom of a set chain, in place. The loop moves previousSet down
     * until its child is no longer a set; that child must be a tuple, and it is unlinked by
     * setting previousSet's child to null. The original top node is then returned, so
     * sort(topN(filter)) becomes sort(topN()) and the sort comes back. A non-set argument, or a
     * chain ending in null or a non-tuple, throws DSException 8220 carrying the original
     * expression.
     */
    public static IExpression removeTupleExp(IExpression leftExp) throws DSException {
        IExpression sourceExp = leftExp;
        IExpression previousSet = leftExp;
        IExpression sexp = null;
        if (leftExp == null) {
            return null;
        } else {
            if (isSetExp(previousSet.expressionType())) {
                sexp = ((ISetExpression) previousSet).getExpression();
            }

            while (sexp != null && isSetExp(sexp.expressionType())) {
                previousSet = sexp;
                sexp = ((ISetExpression) sexp).getExpression();
            }

            try {
                if (sexp == null || !isTupleExp(sexp.expressionType())) {
                    throw new DSException(8220, new Object[]{sourceExp});
                } else {
                    ((ISetExpression) previousSet).setExpression((IExpression) null);
                    return leftExp;
                }
            } catch (ConditionException e) {
                // A ConditionException while unlinking the child is wrapped as DSException 8221.
                throw new DSException(8221, e);
            }
        }
    }

    /**
     * Expects a set expression: the argument is cast to ISetExpression before the null test, and
     * the result is true only when the set has a child.
     */
    public static boolean hasSubExpression(IExpression exp) {
        ISetExpression s = (ISetExpression) exp;
        if (exp != null && s.getExpression() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the first tuple met while walking down a set chain, or the argument itself if it is
     * already a tuple. A chain ending in null or in a node that is neither a set nor a tuple gives
     * null, so a sort without a filter gives null.
     */
    public static ITupleExpression getFilterExp(IExpression exp) {
        if (exp == null) {
            return null;
        } else if (isTupleExp(exp.expressionType())) {
            return (ITupleExpression) exp;
        } else {
            return isSetExp(exp.expressionType()) ? getFilterExp(((ISetExpression) exp).getExpression()) : null;
        }
    }

    static {
        // The fields are set in order. A ConditionException from any factory getter is rethrown as
        // RuntimeException, so class initialization fails and later uses of the class fail too.
        log = DSLog.getDSLog(ExpressionToolKit.class.getName());

        try {
            expressionFactory = ExpressionFactoryCreator.getIExpressionFactory();
            operatorFactory = ExpressionFactoryCreator.getIOperatorFactory();
            operatorInfoFactory = ExpressionFactoryCreator.getIOperatorInforFactory();
        } catch (ConditionException e) {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Returns the names of the relation-model leaves of a relation tree, left before right,
	 * keeping duplicates. A model leaf gives its own name, and a single relation passes its
	 * child's result through. Any other node is cast to a binary relation and its two results are
	 * concatenated. Null input gives an empty array, so binary(m1, null) gives {"m1"} and no null
	 * ever reaches the concatenation.
	 */
	public static String[] getDependentRelationModelExpressionNames(
			IRelationExpression expr) throws DSException {
		if (expr == null) {
			return new String[0];
		}
		// The model mask contains the single-relation bits, so this test must come before
		// isSingleRelationExp; otherwise model leaves would be treated as single wrappers.
		if (isRelationModelExp(expr.expressionType())) {
			String measureUniqueName;
			try {
				measureUniqueName = expr.getName();
			} catch (ConditionException ex) {
				// getName failures become DSException 8500, with the original message and cause.
				throw new DSException(8500, new String[] { ex.getMessage() }, ex);
			}
			return new String[] { measureUniqueName };
		}
		if (isSingleRelationExp(expr.expressionType())) {
			String[] strs = getDependentRelationModelExpressionNames(((ISingleRelationExpression) expr)
					.getExpression());
			return strs;
		}
		String[] strs1 = getDependentRelationModelExpressionNames(((IBinaryRelationExpression<IRelationExpression, IRelationExpression>) expr)
				.getExpression1());
		String[] strs2 = getDependentRelationModelExpressionNames(((IBinaryRelationExpression<IRelationExpression, IRelationExpression>) expr)
				.getExpression2());

		// Copies strs1 and then strs2 into one array through a running index. With lengths 2 and
		// 1, the three slots are filled in that order.
		String[] strs = new String[strs1.length + strs2.length];
		int index = 0;
		for (int i = 0; i < strs1.length; ++i) {
			strs[(index++)] = strs1[i];
		}
		for (int i = 0; i < strs2.length; ++i) {
			strs[(index++)] = strs2[i];
		}
		return strs;
	}

	/**
	 * Finds every constant in the tree with getAllConstants. Each constant whose data type Types
	 * reports as a time type has its value parsed into a Date by applyTimeZone, changing the
	 * constant in place. getAllConstants can return null for a tree without constants, and the
	 * guard handles that.
	 */
	public static void applyAllConstantTimeZone(IExpression expr, TimeZone tz)
			throws DSException {
		IConstant[] cstArray = getAllConstants(expr);
		if ((cstArray != null) && (cstArray.length > 0)) {
			for (int i = 0; i < cstArray.length; ++i) {
				if (Types.isTimeType(cstArray[i].getDataType())) {
					applyTimeZone(tz, cstArray[i]);
				}
			}
		}
	}

	// Re-parses the textual value of a date/time constant and stores it as a Date object.
	private static void applyTimeZone(TimeZone tz, IConstant cst)
			throws DSException {
		// Null constants are left untouched. Type 93 is parsed with a date, time and milliseconds
		// pattern, then without milliseconds. Type 92 is parsed with a time pattern with
		// milliseconds, then without. Type 91 is parsed with a date-plus-zone pattern, then a
		// plain date. Any other type returns unchanged. If both patterns fail, an
		// IllegalArgumentException names the value; a ConditionException from the constant's
		// accessors becomes DSException 8501.
		Date timeVal = null;
		if (cst.isNull()) {
			return;
		}
		try {
			if (cst.getDataType() == 93) {
				SimpleDateFormat fmt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss.SSS");
				// The zone is set on both formatters of this branch, so the text is read as local
				// time in tz.
				fmt.setTimeZone(tz);
				try {
					timeVal = fmt.parse(cst.getValue());
				} catch (ParseException ex) {
					// A value without a fractional part fails at the dot of the first pattern and
					// is parsed here instead.
					fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					fmt.setTimeZone(tz);
					try {
						timeVal = fmt.parse(cst.getValue());
					} catch (ParseException ex1) {
						throw new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ cst.getValue());
					}
				}
			} else if (cst.getDataType() == 92) {
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.SSS");

				try {
					timeVal = fmt.parse(cst.getValue());
				} catch (ParseException ex) {
					fmt = new SimpleDateFormat("HH:mm:ss");
					try {
						timeVal = fmt.parse(cst.getValue());
					} catch (ParseException ex1) {
						throw new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ cst.getValue());
					}
				}
			} else {
				if (cst.getDataType() != 91) {
					return;
				}
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd z");
				try {
					timeVal = fmt.parse(cst.getValue());
				} catch (ParseException ex) {
					// applyPattern reuses the same formatter with the date pattern that has no
					// zone.
					fmt.applyPattern("yyyy-MM-dd");
					try {
						timeVal = fmt.parse(cst.getValue());
					} catch (ParseException ex1) {
						throw new IllegalArgumentException(
								"constant value illigal for parsing: "
										+ cst.getValue());
					}
				}
			}
			cst.setObjectValue(timeVal);
			return;
		} catch (ConditionException ex) {
			throw new DSException(8501, new String[] { ex.getMessage() }, ex);
		}
	}

	/**
	 * Returns the constants of a tree in left-to-right order. A constant gives a one-element
	 * array, a variable list its direct constant elements, and single, binary, triple and multi
	 * nodes the constants beneath them. With nothing found, results differ: binary and triple
	 * nodes, lists and unhandled kinds give null, while a multi node gives an empty array. The
	 * argument must not be null, and children are read without null checks.
	 */
	public static IConstant[] getAllConstants(IExpression oriExp)
			throws DSException {
		if (isConstant(oriExp.expressionType())) {
			IConstant[] cstArray = { (IConstant) oriExp };
			return cstArray;
		}
		if (isVariableList(oriExp.expressionType())) {
			return getListConstants((IVariableList) oriExp);
		}
		if (isSingleExp(oriExp.expressionType())) {
			return getAllConstants(((ISingle) oriExp).getExpression());
		}
		if (isBinaryExp(oriExp.expressionType())) {
			return concatConstants(
					getAllConstants(((IBinary) oriExp).getExpression1()),
					getAllConstants(((IBinary) oriExp).getExpression2()), null);
		}
		if (isTripleExp(oriExp.expressionType())) {
			return concatConstants(
					getAllConstants(((ITriple) oriExp).getExpression1()),
					getAllConstants(((ITriple) oriExp).getExpression2()),
					getAllConstants(((ITriple) oriExp).getExpression3()));
		}
		if (isMultiExp(oriExp.expressionType())) {
			IExpression[] array = ((IMulti) oriExp).getExpressions();
			IConstant[] cstArray;
			List list = new ArrayList();
			// Null child arrays and null child results are skipped, and the collected list is
			// returned as an array even when it is empty.
			for (int i = 0; (array != null) && (i < array.length); ++i) {
				cstArray = getAllConstants(array[i]);
				for (int j = 0; (cstArray != null) && (j < cstArray.length); ++j) {
					list.add(cstArray[j]);
				}
			}
			return (IConstant[]) list.toArray(new IConstant[0]);
		}
		return null;
	}

	/**
	 * Takes only the list's own constant elements; other elements are skipped, not searched.
	 * Returns null, not an empty array, when the list holds no constants. A ConditionException
	 * from the list accessors becomes DSException 8502.
	 */
	private static IConstant[] getListConstants(IVariableList varList)
			throws DSException {
		List list = new ArrayList();
		try {
			for (int i = 0; i < varList.size(); ++i) {
				if (isConstant(varList.getVariableExp(i).expressionType()))
					list.add(varList.getVariableExp(i));
			}
		} catch (ConditionException ex) {
			throw new DSException(8502, new String[] { ex.getMessage() }, ex);
		}
		IConstant[] cstArray = (IConstant[]) null;
		if (!list.isEmpty()) {
			cstArray = new IConstant[list.size()];
			for (int i = 0; i < cstArray.length; ++i) {
				cstArray[i] = ((IConstant) list.get(i));
			}
		}
		return cstArray;
	}

	/**
	 * Concatenates up to three arrays in argument order, skipping null or empty ones, and returns
	 * null when nothing is collected. For example, ({a}, null, {b, c}) gives {a, b, c}.
	 */
	private static IConstant[] concatConstants(IConstant[] array1,
			IConstant[] array2, IConstant[] array3) {
		List list = new ArrayList();
		if ((array1 != null) && (array1.length > 0)) {
			for (int i = 0; i < array1.length; ++i) {
				list.add(array1[i]);
			}
		}
		if ((array2 != null) && (array2.length > 0)) {
			for (int i = 0; i < array2.length; ++i) {
				list.add(array2[i]);
			}
		}
		if ((array3 != null) && (array3.length > 0)) {
			for (int i = 0; i < array3.length; ++i) {
				list.add(array3[i]);
			}
		}
		if (!list.isEmpty()) {
			IConstant[] cstArray = new IConstant[list.size()];
			for (int i = 0; i < list.size(); ++i) {
				cstArray[i] = ((IConstant) list.get(i));
			}
			return cstArray;
		}
		return (IConstant[]) null;
	}

	/**
	 * Rewrites parameter, reference and formula names in the tree to the names the catalog holds
	 * for this database. The tree is edited in place and the same object is returned. The root is
	 * passed as its own parent with position -1, because it has no parent slot. A
	 * ConditionException becomes DSException 8478.
	 */
	public static IExpression replaceAllName(JetUDatabase database,
			IExpression exp) throws DSException {
		try {
			replaceNames(database, exp, exp, -1);
			return exp;
		} catch (ConditionException ex) {
			throw new DSException(8478, new String[] { ex.getMessage() }, ex);
		}
	}

	/**
	 * Walks the tree carrying the parent and the child's position in it (1, 2, 3 or a list index).
	 * A renamed leaf is a new object and must be stored back into that exact slot. Set and single
	 * children are at position 1. Multi expressions are not descended, so leaves under them keep
	 * their names.
	 */
	private static void replaceNames(JetUDatabase database, IExpression parent,
			IExpression exp, int incidentChild) throws ConditionException,
			DSException {
		if (exp == null) {
			return;
		}
		if (isSetExp(exp.expressionType())) {
			replaceNames(database, exp, ((ISetExpression) exp).getExpression(),
					1);
		} else if (isVariableExp(exp.expressionType())) {
			replaceVariableName(database, parent, (IVariableExpression) exp,
					incidentChild);
		} else if (isSingleExp(exp.expressionType())) {
			replaceNames(database, exp, ((ISingle) exp).getExpression(), 1);
		} else if (isBinaryExp(exp.expressionType())) {
			replaceNames(database, exp, ((IBinary) exp).getExpression1(), 1);
			replaceNames(database, exp, ((IBinary) exp).getExpression2(), 2);
		} else if (isTripleExp(exp.expressionType())) {
			replaceNames(database, exp, ((ITriple) exp).getExpression1(), 1);
			replaceNames(database, exp, ((ITriple) exp).getExpression2(), 2);
			replaceNames(database, exp, ((ITriple) exp).getExpression3(), 3);
		}
	}

	/**
	 * Dispatches a variable leaf to the helper for its kind. For a list, each element is processed
	 * with the list as parent and its zero-based index as position, so the helpers call the list's
	 * setter with that index. Constants fall through unchanged.
	 */
	private static void replaceVariableName(JetUDatabase database,
			IExpression parent, IVariableExpression ve, int incidentChild)
			throws ConditionException, DSException {
		if (isParameter(ve.expressionType())) {
			replaceParameterName(database, parent, (IParameter) ve, incidentChild);
		} else if (isReference(ve.expressionType())) {
			replaceReferenceName(database, parent, (IReference) ve, incidentChild);
		} else if (isFormula(ve.expressionType())) {
			replaceFormulaName(database, parent, (IFormula) ve, incidentChild);
		} else if (isVariableList(ve.expressionType())) {
			IVariableList vl = (IVariableList) ve;
			for (int i = 0; i < vl.size(); ++i)
				replaceVariableName(database, vl, vl.getVariableExp(i), i);
		}
	}

	/**
	 * Looks the parameter up by resource name in the database. An unknown parameter, or one whose
	 * descriptor name equals the current name, leaves the tree unchanged. Otherwise a new
	 * parameter with the descriptor name is built and stored into the parent slot. Its boolean
	 * argument is true when the name starts with "@"; copyVariableExp reads that flag back through
	 * isRefParameter.
	 */
	private static void replaceParameterName(JetUDatabase database,
			IExpression parent, IParameter ve, int incidentChild)
			throws ConditionException, DSException {
		IExpressionFactory expFactory = ExpressionFactoryCreator
				.getIExpressionFactory();

		String oldName = ve.getName();
		JetUParameter parameter = database.getParameterByResourceName(oldName);
		if (parameter == null) {
			return;
		}
		String newName = parameter.getParamDesc().getName();
		if (newName.equals(oldName)) {
			return;
		}
		IParameter np = expFactory.createParameter(newName, newName
				.startsWith("@"));

		// The position must exist for the parent's arity: single parents accept 1 only (else
		// 8479), binary parents 1 or 2 (else 8480), triple parents 1 to 3 (else 8481); list
		// parents take the index directly. For example, a binary parent with position 2 gets
		// setExpression2.
		if (isSingleExp(parent.expressionType())) {
			if (incidentChild != 1) {
				throw new DSException(8479,
						new Object[] { String.valueOf(incidentChild) });
			}
			((ISingle) parent).setExpression(np);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(np);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(np);
			else
				throw new DSException(8480,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(np);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(np);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(np);
			else
				throw new DSException(8481,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isVariableList(parent.expressionType())) {
			((IVariableList) parent).setParameter(np, incidentChild);
		}
	}

	/**
	 * Resolves the formula name through the universe that owns the database, searching under the
	 * database's resource name with a null second argument, and takes the found resource's name.
	 * An equal name leaves the tree unchanged. Otherwise a new formula node is stored with the
	 * same position rules and codes as replaceParameterName; list parents use setFormula.
	 */
	private static void replaceFormulaName(JetUDatabase database,
			IExpression parent, IFormula ve, int incidentChild)
			throws ConditionException, DSException {
		IExpressionFactory expFactory = ExpressionFactoryCreator
				.getIExpressionFactory();

		String oldName = ve.getName();
		String newName = ((JetUUniverse) database.getParent())
				.getResourceByName(database.getResourceName(), null, oldName)
				.getResourceName();
		if (newName.equals(oldName)) {
			return;
		}
		IFormula nf = expFactory.createFormula(newName);

		if (isSingleExp(parent.expressionType())) {
			if (incidentChild != 1) {
				throw new DSException(8479,
						new Object[] { String.valueOf(incidentChild) });
			}
			((ISingle) parent).setExpression(nf);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(nf);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(nf);
			else
				throw new DSException(8480,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(nf);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(nf);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(nf);
			else
				throw new DSException(8481,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isVariableList(parent.expressionType())) {
			((IVariableList) parent).setFormula(nf, incidentChild);
		}
	}

	/**
	 * Resolves and stores like replaceFormulaName, with one difference. When the name changes and
	 * the parent is a variable list, DSException 8496 is thrown instead of setting the element.
	 */
	private static void replaceReferenceName(JetUDatabase database,
			IExpression parent, IReference ve, int incidentChild)
			throws ConditionException, DSException {
		IExpressionFactory expFactory = ExpressionFactoryCreator
				.getIExpressionFactory();

		String oldName = ve.getName();
		String newName = ((JetUUniverse) database.getParent())
				.getResourceByName(database.getResourceName(), null, oldName)
				.getResourceName();
		if (newName.equals(oldName)) {
			return;
		}

		IReference nr = expFactory.createReference(newName);

		if (isSingleExp(parent.expressionType())) {
			if (incidentChild != 1) {
				throw new DSException(8479,
						new Object[] { String.valueOf(incidentChild) });
			}
			((ISingle) parent).setExpression(nr);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(nr);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(nr);
			else
				throw new DSException(8480,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(nr);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(nr);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(nr);
			else
				throw new DSException(8481,
						new Object[] { String.valueOf(incidentChild) });
		} else if (isVariableList(parent.expressionType()))
			throw new DSException(8496);
	}

	public static IExpression changeParam2Constant(IExpression exp,
			ParamDesc[] paramDescs) throws DSException {
		// Both escape strings are null here, so text values are not altered.
		return changeParam2Constant(exp, paramDescs, null, null);
	}

	/**
	 * Replaces parameters by constants built from the given values, working on a clone so the
	 * caller's tree is unchanged. substituteParams edits the clone in place and returns non-null
	 * only when the root itself is replaced by a boolean; that boolean is then returned, and
	 * otherwise the edited clone is. The two extra strings pass unchanged to
	 * replaceParamWithConstant, where they act as the characters to replace in text values and
	 * their replacement. A ConditionException becomes DSException 1 with its message.
	 */
	public static IExpression changeParam2Constant(IExpression exp,
			ParamDesc[] paramDescs, String randomNameSuffix,
			String randomNameRoot) throws DSException {
		IExpression resultExp = null;
		try {
			IExpression clonedExp = cloneExpression(exp);
			resultExp = substituteParams(paramDescs, clonedExp, clonedExp, -1,
					randomNameSuffix, randomNameRoot);
			if (resultExp != null)
				return resultExp;
			return clonedExp;
		} catch (ConditionException ex) {
			throw new DSException(1, new String[] { ex.getMessage() });
		}
	}

	private static IExpression substituteParams(ParamDesc[] paramDescs,
			IExpression parent, IExpression exp, int incidentChild,
			String randomNameSuffix, String randomNameRoot)
			throws ConditionException, DSException {
		// With no expression or no descriptors there is nothing to do. A null result means any
		// change was made in place.
		if ((exp == null) || (paramDescs == null) || (paramDescs.length == 0)) {
			return null;
		}
		if (isSetExp(exp.expressionType())) {
			substituteParams(paramDescs, exp, ((ISetExpression) exp)
					.getExpression(), 1, randomNameSuffix, randomNameRoot);
		} else if (isVariableExp(exp.expressionType())) {
			substituteVariableParams(paramDescs, parent, (IVariableExpression) exp,
					incidentChild, randomNameSuffix, randomNameRoot);
		} else if (isSingleExp(exp.expressionType())) {
			substituteParams(paramDescs, exp, ((ISingle) exp).getExpression(), 1,
					randomNameSuffix, randomNameRoot);
		} else if (isBinaryExp(exp.expressionType())) {
			// Special case for the two operators that Expression2String renders as in and notin.
			// If the right-hand list holds a parameter whose value is all-selected, the whole
			// condition is replaced: in becomes boolean true and notin becomes boolean false. For
			// example, x in (@p) with p all-selected becomes true. Otherwise both operands are
			// processed so that each parameter becomes a constant.
			if ((isBinaryConditionExp(exp.expressionType()))
					&& ((((IBinaryConditionExpression) exp).getOperator()
							.operatorType() == 556793857) || (((IBinaryConditionExpression) exp)
							.getOperator().operatorType() == 556793858))) {
				// The right operand of these operators is cast to IVariableList, so it must be a
				// list.
				IVariableList varList = (IVariableList) ((IBinaryConditionExpression) exp)
						.getExpression2();
				if (hasAllSelectedParam(varList, paramDescs)) {
					switch (((IBinaryConditionExpression) exp).getOperator()
							.operatorType()) {
					case 556793857:
						// Position -1 marks the root, which has no parent slot, so the boolean is
						// returned to changeParam2Constant instead of being stored.
						if (incidentChild == -1) {
							return expressionFactory.getBooleanTrue();
						}
						setChildExpression(parent, expressionFactory.getBooleanTrue(), incidentChild);
						break;
					case 556793858:
						if (incidentChild == -1) {
							return expressionFactory.getBooleanFalse();
						}
						setChildExpression(parent, expressionFactory.getBooleanFalse(), incidentChild);
						break;
					default:
						break;
					}
				} else {
					substituteParams(paramDescs, exp,
							((IBinary) exp).getExpression1(), 1,
							randomNameSuffix, randomNameRoot);
					substituteParams(paramDescs, exp,
							((IBinary) exp).getExpression2(), 2,
							randomNameSuffix, randomNameRoot);
				}
			} else {
				substituteParams(paramDescs, exp, ((IBinary) exp).getExpression1(),
						1, randomNameSuffix, randomNameRoot);
				substituteParams(paramDescs, exp, ((IBinary) exp).getExpression2(),
						2, randomNameSuffix, randomNameRoot);
			}
		} else if (isTripleExp(exp.expressionType())) {
			substituteParams(paramDescs, exp, ((ITriple) exp).getExpression1(), 1,
					randomNameSuffix, randomNameRoot);
			substituteParams(paramDescs, exp, ((ITriple) exp).getExpression2(), 2,
					randomNameSuffix, randomNameRoot);
			substituteParams(paramDescs, exp, ((ITriple) exp).getExpression3(), 3,
					randomNameSuffix, randomNameRoot);
		} else if (isMultiExp(exp.expressionType())) {
			// Children of a many-operand node get the same in/notin test inline. Replaced children
			// are written into the array, and the array is then stored back with setExpressions.
			IMulti valueExp = (IMulti) exp;
			IExpression[] expressions = valueExp.getExpressions();
			for (int i = 0; i < expressions.length; ++i) {
				if ((isBinaryConditionExp(expressions[i].expressionType()))
						&& ((((IBinaryConditionExpression) expressions[i])
								.getOperator().operatorType() == 556793857) || (((IBinaryConditionExpression) expressions[i])
								.getOperator().operatorType() == 556793858))
						&& hasAllSelectedParam(
								(IVariableList) ((IBinaryConditionExpression) expressions[i])
										.getExpression2(), paramDescs)) {
					switch (((IBinaryConditionExpression) expressions[i])
							.getOperator().operatorType()) {
					case 556793857:
						expressions[i] = expressionFactory.getBooleanTrue();
						break;
					case 556793858:
						expressions[i] = expressionFactory.getBooleanFalse();
						break;
					}
				} else {
					substituteParams(paramDescs, exp, expressions[i], i,
							randomNameSuffix, randomNameRoot);
				}
			}
			valueExp.setExpressions(expressions);
		}
		return null;
	}

	private static void substituteVariableParams(ParamDesc[] paramDescs,
			IExpression parent, IVariableExpression ve, int incidentChild,
			String randomNameSuffix, String randomNameRoot)
			throws ConditionException, DSException {
		// Parameters go to replaceParamWithConstant. For a list without an all-selected parameter,
		// each element is processed with the list as parent and its index as position, so a
		// parameter element reaches replaceParamWithConstant's list branch. Other variable kinds
		// are left as they are.
		if (isParameter(ve.expressionType())) {
			replaceParamWithConstant(paramDescs, parent, (IParameter) ve,
					incidentChild, randomNameSuffix, randomNameRoot);
		} else if (isVariableList(ve.expressionType())) {
			IVariableList vl = (IVariableList) ve;
			if (hasAllSelectedParam(vl, paramDescs)) {
				IBinaryConditionExpression binExp = (IBinaryConditionExpression) parent;

				if (binExp.getOperator().operatorType() == 556793857)
					expressionFactory.getBooleanTrue();
				else if (binExp.getOperator().operatorType() == 556793858)
					expressionFactory.getBooleanFalse();
				else
					throw new RuntimeException();
			} else {
				for (int i = 0; i < vl.size(); ++i)
					substituteVariableParams(paramDescs, vl, vl.getVariableExp(i), i,
							randomNameSuffix, randomNameRoot);
			}
		}
	}

	private static boolean hasAllSelectedParam(IVariableList varList,
			ParamDesc[] paramDescs) throws ConditionException {
		ParamDesc pd = null;
		for (int i = 0; i < varList.size(); ++i) {
			if (isParameter(varList.getVariableExp(i).expressionType())) {
				pd = findParamDesc(paramDescs, varList.getVariableExp(i)
						.getName());
				if ((pd != null) && (pd.isAllSelected()))
					return true;
			}
		}
		return false;
	}

	private static void setChildExpression(IExpression parent,
			IExpression child, int incidentChild) throws ConditionException {
		// Stores a boolean result into the parent's slot. Set and single parents ignore the
		// position, and binary and triple parents take 1, 2 or 3. Any other position, or any other
		// parent kind, leaves the parent unchanged without an error.
		if (isSetExp(parent.expressionType())) {
			((ISetExpression) parent).setExpression(child);
		} else if (isSingleExp(parent.expressionType())) {
			((ISingle) parent).setExpression(child);
		} else if (isBinaryExp(parent.expressionType())) {
			if (incidentChild == 1)
				((IBinary) parent).setExpression1(child);
			else if (incidentChild == 2)
				((IBinary) parent).setExpression2(child);
		} else if (isTripleExp(parent.expressionType())) {
			if (incidentChild == 1)
				((ITriple) parent).setExpression1(child);
			else if (incidentChild == 2)
				((ITriple) parent).setExpression2(child);
			else if (incidentChild == 3)
				((ITriple) parent).setExpression3(child);
		}
	}


	/**
	 * Replaces the parameter at the given position of the expression with a
	 * constant (or a list of constants) built from the matching parameter value.
	 * 
	 * @param descs
	 *            the parameter values
	 * @param binaryexp
	 *            the expression that holds the parameter
	 * @param paramExp
	 *            the parameter to replace
	 * @param nPosition
	 *            the position of the parameter in the expression
	 * @param strEscapeCharacters
	 *            , strEscapeReplaced : characters to replace in string values
	 *            and their replacement.
	 * @throws ConditionException
	 * @throws DSException
	 */
	private static void replaceParamWithConstant( ParamDesc[] descs, IExpression binaryexp,
			IParameter paramExp, int nPosition, String strEscapeCharacters, String strEscapeReplaced )
			throws ConditionException, DSException
	{
		// Builds the replacement from the descriptor found by name, ignoring case. A missing
		// descriptor leaves the parameter in place, and so does an all-selected value; where that
		// parameter sits under in or notin, substituteParams has already replaced the condition. A
		// null value gives a constant named after the parameter and flagged null, an array value a
		// variable list with one constant per element, and any other value a single constant.
		IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory( );
		IVariableExpression toAddExp = null;
		String name = paramExp.getName( );
		ParamDesc desc = findParamDesc( descs, name );
		if ( desc != null )
		{
			if ( desc.isAllSelected( ) )
				return;
			DbValue dbvalue = desc.getValue( );
			if ( dbvalue.isNull( ) )
			{
				IConstant ct = factory.createConstant( name );
				if ( desc.getValue( ).isNull( ) )
				{
					ct.setNull( true );
				}
				toAddExp = ct;
			}
			else if ( dbvalue instanceof fArray )
			{
				// Each array element becomes its own constant. Null elements are flagged null.
				// Time values are formatted by type: 91 with yyyy-MM-dd, 92 with HH:mm:ss.SSS, 93
				// with both. Other values use toString, and the data type comes from the element's
				// column descriptor. For example, an array holding 3 and a null value gives a
				// two-constant list whose second constant is flagged null.
				fArray array = (fArray) dbvalue;
				IVariableList vexp = factory.createVariableList( "" );
				DbValue[] arrayVal = array.value;
				for ( int i = 0; i < arrayVal.length; i++ )
				{
					IConstant ct = factory.createConstant( name );
					if ( arrayVal[i].isNull( ) )
					{
						ct.setNull( true );
					}
					else
					{
						int type = arrayVal[i].getColDesc( ).getSqlType( );
						if (!Types.isTimeType(type) )
							ct.setValue( arrayVal[i].toString( ) );
						else
						{
							switch ( type )
							{
								case 91 :
									ct.setValue( ( (DbDate) arrayVal[i] ).toFormatString( "yyyy-MM-dd" ) );
									break;
								case 92 :
									ct.setValue( ( (DbTime) arrayVal[i] ).toFormatString( "HH:mm:ss.SSS" ) );
									break;
								case 93 :
									ct.setValue( ( (DbDateTime) arrayVal[i] ).toFormatString( "yyyy-MM-dd HH:mm:ss.SSS" ) );
									break;
							}
						}
						ct.setDataType( type );
					}
					vexp.addConstant( ct );
				}
				toAddExp = vexp;
			}
			else
			{
				IConstant ct = factory.createConstant( name );
				if ( desc.getValue( ).isNull( ) )
				{
					ct.setNull( true );
				}
				else
				{
					// The scalar case reads the SQL type from the value itself, not from a column
					// descriptor.
					int type = desc.getValue( ).getSqlType( );
					if (!Types.isTimeType(type) )
					{
							DbValue dbv = desc.getValue( );
							String strValue = null;
							if( dbv.getSqlType( ) == 12)	// TEXT
							{
								// Type 12 values are formatted with CharBinaryFormat("XX"). When
								// escape characters are given, every literal occurrence is
								// replaced through String.replace, not a regular expression; for
								// example, escape ' with replacement '' turns a'b into a''b. Other
								// non-time values use toString.
								strValue =  ( new CharBinaryFormat( "XX" ) ).format( dbv );
								if( strEscapeCharacters != null && strValue != null)
								{
									String strOldValue = strValue;
									strValue = strValue.replace( strEscapeCharacters, strEscapeReplaced );
									// The old and new values are logged with the parameter name,
									// only when debug logging is enabled.
									if ( log.isDebugEnabled( ) )
										log.debug( "\t###EscapeReplaceCharacters### ExpressionToolKit.change2Constant()... replace string-type of parameter's value: oldVal =" + strOldValue + ", newVal =" + strValue + "; paramName =" + name + "; strEscapeCharacters =" + strEscapeCharacters + ", strEscapeReplaced=" + strEscapeReplaced );
								}
							}
							else
								strValue = dbv.toString( );
							ct.setValue( strValue );
					}
					else
					{
						// Time values use the same patterns as the array case. These are patterns
						// applyTimeZone tries: first for 92 and 93, second for 91.
						switch ( type )
						{
							case 91 :
								ct.setValue( ( (DbDate) desc.getValue( ) ).toFormatString( "yyyy-MM-dd" ) );
								break;
							case 92 :
								ct.setValue( ( (DbTime) desc.getValue( ) ).toFormatString( "HH:mm:ss.SSS" ) );
								break;
							case 93 :
								ct.setValue( ( (DbDateTime) desc.getValue( ) ).toFormatString( "yyyy-MM-dd HH:mm:ss.SSS" ) );
								break;
						}
					}
					ct.setDataType( type );
				}
				toAddExp = ct;
			}

			// The replacement is stored under the same position rules and codes as the rename
			// helpers: single parents accept 1, binary 1 or 2, triple 1 to 3, else 8479, 8480 or
			// 8481.
			if ( isSingleExp( binaryexp.expressionType( ) ) )
			{
				if ( nPosition == 1 )
					( (ISingle) binaryexp ).setExpression( toAddExp );
				else
					throw new DSException( 8479,
							new Object[]{
								String.valueOf( nPosition )
							} );
			}
			else if ( isBinaryExp( binaryexp.expressionType( ) ) )
			{
				if ( nPosition == 1 )
					( (IBinary) binaryexp ).setExpression1( toAddExp );
				else if ( nPosition == 2 )
					( (IBinary) binaryexp ).setExpression2( toAddExp );
				else
					throw new DSException( 8480,
							new Object[]{
								String.valueOf( nPosition )
							} );
			}
			else if ( isTripleExp( binaryexp.expressionType( ) ) )
			{
				if ( nPosition == 1 )
					( (ITriple) binaryexp ).setExpression1( toAddExp );
				else if ( nPosition == 2 )
					( (ITriple) binaryexp ).setExpression2( toAddExp );
				else if ( nPosition == 3 )
					( (ITriple) binaryexp ).setExpression3( toAddExp );
				else
					throw new DSException( 8481,
							new Object[]{
								String.valueOf( nPosition )
							} );
			}
			else if ( isVariableList( binaryexp.expressionType( ) ) )
			{
				// Inside a list, a single constant is set at nPosition. An array value is not
				// nested: the parameter is removed at nPosition, and each constant of the new list
				// is added to the parent with addConstant.
				IVariableList variablelit = (IVariableList) binaryexp;
				if ( toAddExp instanceof IVariableExpression )
				{

					if ( toAddExp instanceof IVariableList)
					{
						IVariableList toChieldList = (IVariableList)toAddExp ;
						variablelit.remove( nPosition );
						for ( int i = 0; i < toChieldList.size( ); i++ )
						{
							variablelit.addConstant( (IConstant) toChieldList.getVariableExp( i ) );
						}
					}
					else if ( toAddExp instanceof IConstant )
					{
						variablelit.setConstant( (IConstant) toAddExp, nPosition );
					}
				}
			}
		}
	}

	private static ParamDesc findParamDesc( ParamDesc[] descs, String paramName )
	{
		// Linear search that returns the first descriptor whose name equals paramName ignoring
		// case, or null when none matches; descs must not be null.
		int len = descs.length;
		for ( int i = 0; i < len; i++ )
		{
			if ( descs[i].getName( ).equalsIgnoreCase( paramName ) )
				return descs[i];
		}
		return null;
	}

	public static IExpression changeConstantEncoding( IExpression srcExp,
			JetUDatabase dbNode ) throws DSException
	{
		return srcExp;
	}

	private static JAttribute checkSPFieldInExp( JetUResourceField resourceNode ) throws DSException
	{
		// Wraps a catalog formula in a FormulaMapping built from a Formula over its resource name.
		// Any other resource kind trips the assertion when assertions are enabled, and otherwise
		// returns null.
		JAttribute bdoNode = null;
		if ( resourceNode instanceof JetUFormula )
		{
			JetUFormula jetUFormula = (JetUFormula) resourceNode;
			String dbRezName = jetUFormula.getResourceName( );
			Formula formula = new Formula( dbRezName, jetUFormula );
			return new FormulaMapping( formula.getName( ), formula );
		}
		assert ( false ) : "resourceNode not JetUFormula";
		return bdoNode;
	}

	public static void checkIVarExpTypeCompatible( JetUUniverse universe,
			String dataset, JBusinessLogic bl, IVariableExpression exp1,
			IVariableExpression exp2, Scope scope ) throws ConditionException
	{
		try
		{
			// A DSException from the type check becomes ConditionException 8503 with the original
			// message and cause, for callers that handle only ConditionException.
			checkTypeCompatible( universe, dataset, bl, exp1, exp2, scope );
		}
		catch ( DSException e )
		{
			throw new ConditionException( 8503,
					new String[]{
						e.getMessage( )
					},
					e );
		}

	}

	public static void checkLikeOrNotLikeExp( JetUUniverse universe,
			String dataset, JBusinessLogic bl, IBinaryConditionOperator cop,
			IVariableExpression exp1, IVariableExpression exp2, Scope scope )
			throws ConditionException
	{
		// Applies only to like and not like; other operators return at once. The left operand must
		// resolve to a string type (else 8504). A non-constant right operand must also resolve to
		// a string type (else 8505), while a constant right operand is accepted without a type
		// check. A DSException while resolving becomes 8506.
		if ( OperatorToolKit.isLike( cop.operatorType( ) )
				|| OperatorToolKit.isNotLike( cop.operatorType( ) ) )
		{
			try
			{
				int dataType1 = resolveDataType( universe.getDatabase( dataset ),
						bl,
						exp1,
						scope );
				if ( Types.isStringType( dataType1 ) )
				{
					if ( !isConstant( exp2.expressionType( ) ) )
					{
						int dataType2 = resolveDataType( universe.getDatabase( dataset ),
								bl,
								exp2,
								scope );
						if ( !Types.isStringType( dataType2 ) )
							throw new ConditionException( 8505 );
					}
				}
				else
					throw new ConditionException( 8504 );
			}
			catch ( DSException e )
			{
				throw new ConditionException( 8506,
						new String[]{
							e.getMessage( )
						},
						e );
			}
		}
	}

	private static void checkTypeCompatible( JetUUniverse universe, String dataset,
			JBusinessLogic bl, IVariableExpression exp1,
			IVariableExpression exp2, Scope scope ) throws ConditionException,
			DSException
	{
		// Checks whether two comparison operands can be compared. When neither side is a constant
		// or a list, their resolved types must pass isCompatibleType, else 8485. A constant
		// against a plain variable must parse as the variable's type through isValueOfType: 8486
		// with the constant on the left, 8487 with it on the right. A list is checked element by
		// element against the other side by recursion, and two constants or two lists are accepted
		// unchecked.
		int type1 = exp1.expressionType( );
		int type2 = exp2.expressionType( );
		// The empty branch skips the type comparison whenever either side is a constant or a list;
		// those cases are checked value by value below.
		if ( ExpressionToolKit.isConstant( type1 )
				|| ExpressionToolKit.isVariableList( type1 )
				|| ExpressionToolKit.isConstant( type2 )
				|| ExpressionToolKit.isVariableList( type2 ) )
		{
		}
		else if ( !isCompatibleType( resolveDataType( universe.getDatabase( dataset ),
				bl,
				exp1,
				scope ),
				resolveDataType( universe.getDatabase( dataset ),
						bl,
						exp2,
						scope ) ) )
		{
			throw new ConditionException( 8485 );
		}

		if ( ExpressionToolKit.isConstant( type1 ) )
		{
			if ( ExpressionToolKit.isConstant( type2 ) )
				return;
			else if ( ExpressionToolKit.isVariableList( type2 ) )
			{
				IVariableList list2 = (IVariableList) exp2;
				for ( int i = 0; i < list2.size( ); i++ )
				{
					checkTypeCompatible( universe, dataset, bl,  exp1, list2.getVariableExp( i ), scope );
				}
			}
			else
			{
				// Example: when the right operand resolves to type 4 and the constant is "12a",
				// Integer.parseInt fails, isValueOfType returns false, and 8486 is thrown.
				if ( !isValueOfType( resolveDataType( universe.getDatabase( dataset ),
						bl,
						exp2,
						scope ),
						(IConstant) exp1 ) )
				{
					throw new ConditionException( 8486 );
				}
			}
		}

		if ( ExpressionToolKit.isConstant( type2 ) )
		{
			if ( ExpressionToolKit.isConstant( type1 ) )
				return;
			else if ( ExpressionToolKit.isVariableList( type1 ) )
				return;
			else
			{
				if ( !isValueOfType( resolveDataType( universe.getDatabase( dataset ),
						bl,
						exp1,
						scope ),
						(IConstant) exp2 ) )
				{
					throw new ConditionException( 8487 );
				}
			}
		}

		if ( ExpressionToolKit.isVariableList( type1 ) )
		{
			if ( ExpressionToolKit.isVariableList( type2 ) )
				return;
			else
			{
				// A list on the left is checked one element at a time against the right operand.
				IVariableList list1 = (IVariableList) exp1;
				for ( int i = 0; i < list1.size( ); i++ )
				{
					checkTypeCompatible( universe, dataset, bl, list1.getVariableExp( i ), exp2, scope );
				}
			}
		}

		if ( ExpressionToolKit.isVariableList( type2 ) )
		{
			if ( ExpressionToolKit.isVariableList( type1 ) )
				return;
			else
			{
				IVariableList list2 = (IVariableList) exp2;
				for ( int i = 0; i < list2.size( ); i++ )
				{
					checkTypeCompatible( universe, dataset, bl,  exp1, list2.getVariableExp( i ), scope );
				}
			}
		}

	}

	/**
	 * Resolves an operand to a data type; nothing is copied.
	 * It throws 5869 when the type cannot be resolved.
	 */
	private static int resolveDataType( JetUDatabase dataset, JBusinessLogic bl,
			IVariableExpression exp, Scope scope)
			throws ConditionException, DSException
	{
		// Finds the data type of a comparison operand. Container references use their own stored
		// type. A qualified reference or query-info reference is first mapped to its underlying
		// field name through a business logic. A plain reference uses the given logic; a
		// query-info reference uses one taken from its QueryInfo, a business component for query
		// type 2 and otherwise the named queriable's business logic. Parameters take their current
		// value's type, and formulas the type of a Formula built from the catalog entry.
		int type = exp.expressionType( );
		String exp_name = exp.getName( );
		if ( ExpressionToolKit.isDataContainerReference( type ) )
		{
			IDataContainerReference in = (IDataContainerReference) exp;
			// no data type set on the reference
			if ( in.getDataType( ) == 0 )   
				return Types.sqlTypeToType( 3 );
			else
				return Types.sqlTypeToType( in.getDataType( ) );
		}
		if ( ExpressionToolKit.isReference( type )
				|| ExpressionToolKit.isQueryInfoReference( type ) )
		{
			IReference reference = (IReference) exp;
			JBusinessLogic rempBL = null;
			QueryInfo queryInfo = null;
			// Unqualified names skip the mapping and are looked up directly further down.
			if(reference.isQualifyName( ))
			{
				if ( ExpressionToolKit.isReference( type ) )
				{
					rempBL = bl;
				}
				else
				{
	
					// This path reads the universe from the database's parent, so the database
					// must be attached to a universe.
					JetUUniverse universe = (JetUUniverse)dataset.getParent( );
					IQueryInfoReference in = (IQueryInfoReference) exp;
					queryInfo = in.getQueryInfo( );
					if ( queryInfo.getQueryType( ) == 2 )
					{	
						rempBL = universe.getBC( queryInfo.getDSName( ),
								queryInfo.getBCName( ) );
					}
					else
					{
						JetUQueriable qResource = universe.getQueriableByResourceName( queryInfo.getDSName( ), queryInfo.getQueryName( ) );					
						if( qResource != null)
						{
							// Query type 4 asks UniverseToolkit for the queriable's business logic
							// with false, and every other non-2 type with true.
							if ( queryInfo.getQueryType( ) == 4 )
								rempBL = UniverseToolkit.getBLofQuery( qResource, false );
							else
								rempBL = UniverseToolkit.getBLofQuery( qResource, true );
						}						
					}
				}			
				if ( rempBL != null )
				{
					// A known business element replaces the name with its mapping name. A name the
					// business logic lacks is looked up in the report scope instead. An on-the-fly
					// formula returns its formula's type at once. An on-the-fly measure resolves
					// its based field by display name and returns what Types.getFuncSqlType gives
					// for its aggregate function over that field's SQL type. Scope is read only on
					// this path.
					DataElementInfo dataInfo = (DataElementInfo) rempBL.get( exp_name );
					if ( dataInfo != null )
						exp_name = dataInfo.getRefMappingName( );
					else
					{
						BLNode node = scope.getBLNodeByBLQualifyName( exp_name  );
						if( node != null && node instanceof JetRptFlyFormula )
						{							
							JetUFormula jetUFormula = ((JetRptFlyFormula)node).getJetUFormula( );
							if( jetUFormula != null )
							{
								String dbRezName = jetUFormula.getResourceName( );
								Formula formula = new Formula( dbRezName, jetUFormula);
								return Types.sqlTypeToType( formula.getDataType( ) );	
							}
						}
						else if( node != null && node instanceof JetRptFlyMeasure )
						{
						    JetRptFlyMeasure measure = (JetRptFlyMeasure)node;
						    String funcName = measure.getAggFunction( );
						    String measureRef = measure.getBasedFieldName( );
						    JetUResourceEntity measureField = null;
						    node =  scope.getBLNodeByQualifiedDisplayName( measureRef );
						    if( node != null )
						    {
						        if( node instanceof JetRptFlyFormula )
								{							
									JetUFormula jetUFormula = ((JetRptFlyFormula)node).getJetUFormula( );
									if( jetUFormula != null)
									{
										String dbRezName = jetUFormula.getResourceName( );
										Formula formula = new Formula( dbRezName, jetUFormula);
										return Types.sqlTypeToType( formula.getDataType( ) );	
									}
								}								
						        else if( node instanceof DataElementInfo )
								{
								    measureField = dataset.getResourceByName(((DataElementInfo)node).getRefMappingName( ) );
								}
						        if( measureField != null)
									return  Types.getFuncSqlType( funcName, measureField.getColDesc().getSqlType( ) );
						    }						    
						}
					}
				}
			}
			// The field is then looked up in the query info's dataset when there is one, and in
			// the given dataset otherwise, using exp_name as mapped above.
			String dataset_name = null;
			if ( queryInfo != null )
				dataset_name = queryInfo.getDSName( ); // iqueryinforeference
			else
				dataset_name = dataset.getResourceName( );

			JetUUniverse universe = (JetUUniverse) dataset.getParent( );
			JetUResourceEntity ref = universe.getResourceByName( dataset_name,
					null,
					exp_name );

			// The resource's column SQL type is mapped through Types.sqlTypeToType.
			return Types.sqlTypeToType( ref.getColDesc( ).getSqlType( ) );
		}
		else if ( ExpressionToolKit.isParameter( type ) )
		{
			// The parameter must exist in the database; its current value decides the type.
			return Types.sqlTypeToType( dataset.getParameterByResourceName( exp_name ).getParamDesc( ).getValue( ).getSqlType( ) );

		}
		else if ( ExpressionToolKit.isFormula( type )
				|| ExpressionToolKit.isQueryInfoFormula( type ) )
		{
			String dataset_name = null;
			String formula_name = null;

			if ( ExpressionToolKit.isQueryInfoFormula( type ) )
			{
				IQueryInfoFormula queryReference = (IQueryInfoFormula) exp;
				QueryInfo queryInfo = queryReference.getQueryInfo( );
				dataset_name = queryInfo.getDSName( );
			}
			else
			{
				dataset_name = dataset.getResourceName( );
			}
			formula_name = exp.getName( );
			JetUUniverse universe = (JetUUniverse) dataset.getParent( );
			JetUResourceEntity resource = universe.getResourceByName( dataset_name,
					null,
					formula_name );
			// Only a catalog formula resource gives a type here; a missing or non-formula resource
			// falls through to error 5869.
			if ( resource != null && resource instanceof JetUFormula )
			{
				JetUFormula jetUFormula = (JetUFormula) resource;
				String dbRezName = jetUFormula.getResourceName( );
				Formula formula = new Formula( dbRezName, jetUFormula );
				return formula.getDataType( );
			}
		}
		// Reached by kinds without a branch, such as constants and lists, and by unresolved
		// formulas; the message carries the expression type code.
		throw new ConditionException( 5869,
				new String[]{
					String.valueOf( type )
				} );
	}

	private static boolean isCompatibleType( int sourceType, int descType )
	{
		// Accepts two types of the integer group (-5, 4, 5, -6), two of the decimal group (3, 6,
		// 8), or any two equal types. For example, 4 and -5 are compatible, 4 and 3 are not, and
		// 12 and 12 are.
		if ( isIntegerType( sourceType ) && isIntegerType( descType ) ) // BIGINT
																				// &&
																				// INTEGER
			return true;
		if ( isDecimalType( sourceType ) && isDecimalType( descType ) )
			return true;

		if ( sourceType == descType )
			return true;
		return false;
	}

	private static boolean isIntegerType( int type )
	{
		if ( type == -5 || type == 4
				|| type == 5 || type == -6 )
			return true;
		else
			return false;
	}

	private static boolean isDecimalType( int type )
	{
		if ( type == 3 || type == 6
				|| type == 8 )
			return true;
		else
			return false;
	}

	private static boolean isValueOfType( int type, IConstant constant )
			throws DSException, ConditionException
	{
		// Tests whether the constant's text fits a data type by trying to parse it; a parse
		// failure gives false. For example, type 5 rejects "40000" because Short.parseShort
		// accepts at most 32767, and type -6 rejects "200" because a byte holds at most 127. A
		// type without a case throws DSException 5868 with the type's name.
		String value = constant.getValue( );
		switch ( type )
		{
			case 12 :
			{
				return true;
			}
			case -7 :
			{
				// Accepts six spellings, ignoring case: false, no, 0, true, yes and 1; any other
				// text is rejected.
				if ( value.equalsIgnoreCase( "false" ) //$NON-NLS-1$
						|| value.equalsIgnoreCase( "no" ) //$NON-NLS-1$
						|| value.equalsIgnoreCase( "0" ) ) //$NON-NLS-1$
					return true;
				else if ( value.equalsIgnoreCase( "true" ) //$NON-NLS-1$
						|| value.equalsIgnoreCase( "yes" ) //$NON-NLS-1$
						|| value.equalsIgnoreCase( "1" ) ) //$NON-NLS-1$
					return true;
				else
				{
					return false;
				}
			}
			case 91 :
			{
				try
				{
					
					// For 91, 92 and 93 the text is not parsed. The constant is retyped through
					// setDataType, a side effect of this check, and the value is accepted unless
					// that call throws.
					constant.setDataType( 91 );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 92 :
			{
				try
				{
					constant.setDataType( 92 );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 93 :
			{
				try
				{
					constant.setDataType( 93 );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}

			case -6 :
			{
				try
				{
					Byte.parseByte( value );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case -5 :
			{
				try
				{
					Long.parseLong( value );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 3 :
			{
				try
				{
					// BigDecimal accepts forms such as 1.5 and 1E3 but rejects 1,5.
					BigDecimal decimal = new BigDecimal(value);
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 8 :
			{
				try
				{
					Double.parseDouble( value );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 6 :
			{
				try
				{
					Float.parseFloat( value );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 4 :
			{
				try
				{
					Integer.parseInt( value );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
			case 5 :
			{
				try
				{
					Short.parseShort( value );
					return true;
				}
				catch ( Exception e )
				{
					return false;
				}
			}
		}
		throw new DSException( 5868,
				new String[]{
					Types.getDataTypeName( type )
				} );
	}

	public static void checkExpAllName( JetUUniverse universe, String dataset,
			IExpression rs ) throws ConditionException
	{
		ResourceContainer rc;
		try
		{
			// Builds a ResourceContainer for the dataset with an empty parameter value list;
			// failure becomes ConditionException 8484. The tree walk then checks every name
			// against it.
			rc = new ResourceContainer( universe,
					dataset,
					new ParameterValueList( ) );
		}
		catch ( DSException e )
		{
			throw new ConditionException( 8484,
					new String[]{
						e.getMessage( )
					},
					e );
		}
		checkNamesExist( rc, rs );
	}

	private static void checkNamesExist( ResourceContainer rc,
			IExpression exp ) throws ConditionException
	{
		// Recursively visits set, single, binary, triple and multi nodes and checks each variable
		// leaf; null children and unhandled node kinds are skipped.
		if ( exp != null )
		{
			if ( isSetExp( exp.expressionType( ) ) )
			{
				ISetExpression setExp = (ISetExpression) exp;
				checkNamesExist( rc, setExp.getExpression( ) );
			}
			else if ( isVariableExp( exp.expressionType( ) ) )
			{
				IVariableExpression variableExp = (IVariableExpression) exp;
				checkNameExists( rc, variableExp );
			}
			else if ( isSingleExp( exp.expressionType( ) ) )
			{
				ISingle singleExp = (ISingle) exp;
				checkNamesExist( rc, singleExp.getExpression( ) );
			}
			else if ( isBinaryExp( exp.expressionType( ) ) )
			{
				IBinary binaryExp = (IBinary) exp;
				checkNamesExist( rc, binaryExp.getExpression1( ) );
				checkNamesExist( rc, binaryExp.getExpression2( ) );
			}
			else if ( isTripleExp( exp.expressionType( ) ) )
			{
				ITriple trileExp = (ITriple) exp;
				checkNamesExist( rc, trileExp.getExpression1( ) );
				checkNamesExist( rc, trileExp.getExpression2( ) );
				checkNamesExist( rc, trileExp.getExpression3( ) );
			}
			else if ( isMultiExp( exp.expressionType( ) ) )
			{
				IExpression[] exps = ( (IMulti) exp ).getExpressions( );
				for ( int i = 0; i < exps.length; i++ )
					checkNamesExist( rc, exps[i] );
			}
		}
	}

	private static void checkNameExists( ResourceContainer rc,
			IVariableExpression exp ) throws ConditionException
	{
		// Constants and lists are skipped, so names inside a list are not verified here. Any other
		// variable must be in the container by name, ignoring case, or ConditionException 8483
		// names the missing entry.
		if ( isConstant( exp.expressionType( ) ) )
		{
			return;
		}
		else if ( isVariableList( exp.expressionType( ) ) )
		{
			return;
		}
		else
		{
			if ( !rc.containsIgnoreCase( exp.getName( ) ) )
			{
				throw new ConditionException( 8483,
						new String[]{
							exp.getName( )
						} );
			}
		}

	}

	/**
	 * A null input returns null; any other input is passed to copyExpression.
	 */
	public static IExpression cloneExpression( IExpression srcExp )
			throws ConditionException
	{
		// Unsupported node kinds surface as ConditionException from the copy helpers, for example
		// 8490 for an unchecked or tuple node of unhandled arity.
		if ( srcExp == null )
			return null;
		else
			return copyExpression( srcExp );
	}


    // Helpers that rebuild expression trees (logic, condition, sort, top-N and
    // multi-operand expressions) through the expression and operator factories.
	private static IExpression copyExpression( IExpression exp)
		throws ConditionException 
	{
		// The first matching test wins, so a code with several kind bits is copied by the earliest
		// branch: unchecked, then set, variable, calculate and tuple.
		IExpression objResult = null;
		if(isUnCheckedExp(exp.expressionType()))
		{
			objResult = copyUnCheckedExp(exp);
		}
		else if(isSetExp(exp.expressionType()))
		{
			objResult = copySetExp((ISetExpression)exp);
		}
		else if(isVariableExp(exp.expressionType()))
		{
			objResult = copyVariableExp((IVariableExpression)exp);
		}
		else if(isCalculateExp(exp.expressionType()))
		{
			objResult = copyCalculateExp((ICalculateExpression)exp);
		}
		else if(isTupleExp(exp.expressionType()))
		{
			objResult = copyTupleExp(exp);
		}
		else if(isRelationExp(exp.expressionType()))
		{
			objResult = copyRelationExp(exp);
		}
		
		return objResult;
	}

	private static ISetExpression copySetExp(ISetExpression setExp) 
		throws ConditionException 
	{
		// A set node without a child is rebuilt from its operator alone, through the factory
		// overload that takes only the operator.
		ISetExpression objResult = null;
		IExpression objSetChildExp = setExp.getExpression();
		if(objSetChildExp == null)
		{
			if(isSortExp(setExp.expressionType()))
			{
				ISortOperator sortOp = copySortOp(setExp);
				return expressionFactory.createSortExp(sortOp);
			}
			else if(isTopNExp(setExp.expressionType()))
			{
				ITopNOperator topNOp = copyTopNOp(setExp);
				return expressionFactory.createTopNExp(topNOp);
			}
		}
		// Reached only with a non-null child, since the null-child branches above return. A tuple
		// child is rebuilt through copyTupleExp and a nested set child through
		// copySetExp. Any other child kind fails with 8493.
		if(isTupleExp(objSetChildExp.expressionType()))
		{
			// The child is copied before the operator, and both then go to the factory overload
			// for a tuple child; a nested set child uses the overload for a set child.
			IExpression subExp = copyTupleExp((ITupleExpression)objSetChildExp);
			if(isSortExp(setExp.expressionType()))
			{
				ISortOperator sortOp = copySortOp(setExp);
				objResult = expressionFactory.createSortExp((ITupleExpression)subExp, sortOp);
			}
			if(isTopNExp(setExp.expressionType()))
			{
				ITopNOperator topNOp = copyTopNOp(setExp);
				objResult = expressionFactory.createTopNExp((ITupleExpression)subExp, topNOp);
			}
		}
		else if(isSetExp(objSetChildExp.expressionType()))
		{
			ISetExpression subExp = copySetExp((ISetExpression)objSetChildExp);
			if(isTopNExp(setExp.expressionType()))
			{
				ITopNOperator topNOp = copyTopNOp(setExp);
				objResult = expressionFactory.createTopNExp(subExp, topNOp);
			}
			if(isSortExp(setExp.expressionType()))
			{
				ISortOperator sortOp = copySortOp(setExp);
				objResult = expressionFactory.createSortExp(subExp, sortOp);
			}
		}
		else
		{
			throw new ConditionException(8493);
		}
		
		return objResult;
	}

	private static ITopNOperator copyTopNOp(ISetExpression setExp) 
		throws ConditionException 
	{
		// Builds new information from the source's topN type and N, then a new operator around it,
		// instead of handing the source's information object to the copy.
		ITopNExpression topNExp = (ITopNExpression)setExp;
		ITopNOperator objOperator = (ITopNOperator)topNExp.getOperator();
		ITopNInformation objCollection = (ITopNInformation)objOperator.getOperatorInformation();
		ITopNInformation objTopNInformation = operatorInfoFactory.createTopNInfo(objCollection.getTopNType(), objCollection.getN());
		return operatorFactory.createTopNOp(objTopNInformation);
	}

	private static ISortOperator copySortOp(ISetExpression setExp)
		throws ConditionException 
	{
		// Rebuilds the sort list entry by entry, in the original order. Each sort key is recreated
		// with createReference from its name, so only the name, sort type and ignore-case flag
		// carry over.
		ISortExpression sortExp = (ISortExpression)setExp;
		ISortOperator objOperator = (ISortOperator)sortExp.getOperator();
		ISortInformationCollector objCollection = (ISortInformationCollector)objOperator.getOperatorInformation();
		ISortInformationCollector sortinfoCollection = operatorInfoFactory.createSortInfoCollector();
		for(int i = 0; i < objCollection.size(); i ++)
		{
			
			ISortInformation info = objCollection.getSortInformation(i);
			ISortInformation newInfo = operatorInfoFactory.createSortInfo(expressionFactory.createReference(info.getReference().getName()), info.getSortType(), info.isIgnoreCase());
			sortinfoCollection.addSortInformation(newInfo);
		}
		return operatorFactory.createSortOp(sortinfoCollection);
	}

	private static IExpression copyTupleExp( IExpression exp )
		throws ConditionException 
	{
		// Copies a tuple node by arity, rebuilding each operator from its type code. Single nodes
		// copy their operand first; a logic operator must be the one tested below (else 5805), and
		// a condition operator needs a variable operand (else 8492). Binary condition nodes copy
		// each side as calculate or variable. Binary and many-operand logic codes copy both sides
		// through copyExpression. Non-tuple codes throw 8490.
		IExpression objResult = null;
		int nType = exp.expressionType();
		if(isVariableExp(nType))
		{
			objResult = copyVariableExp((IVariableExpression)exp);
		}
		else if(isTupleExp(nType))
		{
			if(isSingleExp(nType))
			{
				ISingleBooleanExpression singleBooExp = (ISingleBooleanExpression)exp;
				int nSingleOpType = singleBooExp.getOperator().operatorType();
				// The operand is copied before the operator is examined, so a failure in the
				// operand is reported before an unsupported operator.
				IExpression objExp = copyExpression(singleBooExp.getExpression());
				if(OperatorToolKit.isLogicOperator(nSingleOpType))
				{
					// only the NOT operator is accepted here
					if(nSingleOpType == 290455553)
					{
						
						if(isBooleanExp(objExp.expressionType()))
						{
							objResult = expressionFactory.createSingleLogicExp(operatorFactory.createNotOp(), (IBooleanExpression)objExp);
						}
						else if(isVariableExp(objExp.expressionType()))
						{
							objResult = expressionFactory.createSingleLogicExp(operatorFactory.createNotOp(), (IVariableExpression)objExp);
						}
						
					}
					else
					{
						//not support
						throw new ConditionException(5805);
					}
				}
				else if(OperatorToolKit.isConditionOperator(nSingleOpType) && isVariableExp(objExp.expressionType()))
				{
					objResult = expressionFactory.createSingleConditionExp(operatorFactory.createSingleConsitionOp(nSingleOpType),
							(IVariableExpression)objExp);
				}
				else
				{
					throw new ConditionException(8492);
				}
			}
			else if(isBinaryExp(nType))
			{
				IBinaryBooleanExpression binaryBooExp = (IBinaryBooleanExpression)exp;
				int nBinaryOpType = binaryBooExp.getOperator().operatorType();
				if(OperatorToolKit.isBinaryConditionOperator(nBinaryOpType))
				{
					// Each side is copied with the copier for its runtime interface. A calculate
					// left side goes through copyCalculateExp, and a right side that is not
					// calculate is cast as a variable. A left side of any other kind throws 8491.
					IExpression objSubExp1 = binaryBooExp.getExpression1();
					IExpression objSubExp2 = binaryBooExp.getExpression2();
					if(objSubExp1 instanceof ICalculateExpression)
					{
						if(objSubExp2 instanceof ICalculateExpression)
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									copyCalculateExp((ICalculateExpression)objSubExp1), copyCalculateExp((ICalculateExpression)objSubExp2));
							
						}
						else
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									copyCalculateExp((ICalculateExpression)objSubExp1), copyVariableExp((IVariableExpression)objSubExp2));
							
						}
					}
					else if(objSubExp1 instanceof IVariableExpression)
					{
						if(objSubExp2 instanceof ICalculateExpression)
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									copyVariableExp((IVariableExpression)objSubExp1), copyCalculateExp((ICalculateExpression)objSubExp2));
							
						}
						
						else
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									copyVariableExp((IVariableExpression)objSubExp1), copyVariableExp((IVariableExpression)objSubExp2));
							
						}
					}
					else
					{
						throw new ConditionException(8491);
					}
					
				}
				else if(OperatorToolKit.isBinaryLogicOperator(nBinaryOpType)
						|| OperatorToolKit.isMultiLogicOperator(nBinaryOpType))
				{
					// Both operands are copied first, and the factory overload is chosen from the
					// copies' kinds; variable or boolean on each side gives four combinations. A
					// left copy of any other kind throws 8491.
					IExpression obj1 = copyExpression(binaryBooExp.getExpression1());
					IExpression obj2 = copyExpression(binaryBooExp.getExpression2());
					if(isVariableExp(obj1.expressionType()))
					{
						if(isVariableExp(obj2.expressionType()))
						{
							objResult = expressionFactory.createBinaryLogicExp(operatorFactory.createBinaryLogicOp(nBinaryOpType),
												(IVariableExpression)obj1, (IVariableExpression)obj2);
						}
						else
						{
							objResult = expressionFactory.createBinaryLogicExp(operatorFactory.createBinaryLogicOp(nBinaryOpType),
												(IVariableExpression)obj1, (IBooleanExpression)obj2);
						}
					}
					else if(isBooleanExp(obj1.expressionType()))
					{
						if(isVariableExp(obj2.expressionType()))
						{
							objResult = expressionFactory.createBinaryLogicExp(operatorFactory.createBinaryLogicOp(nBinaryOpType),
												(IBooleanExpression)obj1, (IVariableExpression)obj2);
						}
						else
						{
							objResult = expressionFactory.createBinaryLogicExp(operatorFactory.createBinaryLogicOp(nBinaryOpType),
												(IBooleanExpression)obj1, (IBooleanExpression)obj2);
						}
					}
					else
					{
						throw new ConditionException(8491);
					}
				}
			}
			else if(isTripleExp(nType))
			{
				ITripleTupleExpression tripleExp = (ITripleTupleExpression)exp;
				// All three operands are copied. The first may be calculate or variable and the
				// other two must be variables, as the assertion states when assertions are
				// enabled.
				IExpression obj1 = copyExpression(tripleExp.getExpression1());
				IExpression obj2 = copyExpression(tripleExp.getExpression2());
				IExpression obj3 = copyExpression(tripleExp.getExpression3());
				assert (isVariableExp(obj1.expressionType()) || isCalculateExp(obj1.expressionType())) && isVariableExp(obj2.expressionType()) && isVariableExp(obj3.expressionType()) : "The sub exp must is variable exp";
				
				int nOpType = tripleExp.getOperator().operatorType();
				if(isCalculateExp(obj1.expressionType()))
				{
					objResult = expressionFactory.createTripleConditionExp(operatorFactory.createTripleConditionOp(nOpType),
							(ICalculateExpression)obj1, (IVariableExpression)obj2, (IVariableExpression)obj3);
				}
				else
				{
					objResult = expressionFactory.createTripleConditionExp(operatorFactory.createTripleConditionOp(nOpType),
							(IVariableExpression)obj1, (IVariableExpression)obj2, (IVariableExpression)obj3);
				}
			}
			else if(isMultiExp(nType))
			{
				IMultiLogicExpression multiLogicExp = (IMultiLogicExpression)exp;
				// Each child is copied with copyExpression, and the copies go to the factory with
				// a new operator built from the same type code.
				IExpression[] items = multiLogicExp.getExpressions();
				for(int i = 0; i < items.length; i ++)
				{
					items[i] = copyExpression(items[i]);
				}
				int nOpType = multiLogicExp.getOperator().operatorType();
				objResult = expressionFactory.createMultiLogicExp(operatorFactory.createMultiLogicOp(nOpType), items);
			}
			
		}
		else
		{
			throw new ConditionException(8490);
		}
		return objResult;
	}

	private static IExpression copyUnCheckedExp( IExpression exp )
			throws ConditionException 
	{
		
		// Rebuilds unchecked trees from text. Variables are recreated from their value and
		// constant flag, operators from their operation string through createUnCheckedOperator,
		// and children recursively. For example, a binary whose operation string is = becomes a
		// new binary with a fresh = operator over two new variables holding the same values.
		// Unhandled arities throw 8490.
		int nType = exp.expressionType();
		IUnCheckedExpression objUnCheck = (IUnCheckedExpression)exp;
		if(isVariableExp(nType))
		{
			return expressionFactory.createUnCheckedVariableExpression(((IUnCheckedVariableExpression)exp).getValue(),
					((IUnCheckedVariableExpression)exp).isConstantValue());
		}
		else if(isSingleExp(nType))
		{
			IUnCheckedSingleExpression singleUnCheckedExp = (IUnCheckedSingleExpression)exp;
			String sOpString = singleUnCheckedExp.getOperator().getOperationString();
			return expressionFactory.createUnCheckedSingleExpression(operatorFactory.createUnCheckedOperator(sOpString),
					(IUnCheckedExpression)copyUnCheckedExp(singleUnCheckedExp.getExpression()));
		}
		else if(isBinaryExp(nType))
		{
			IUnCheckedBinaryExpression binaryUnCheckedExp = (IUnCheckedBinaryExpression)exp;
			String sOpString = binaryUnCheckedExp.getOperator().getOperationString();
			IExpression objExp1 = copyUnCheckedExp(binaryUnCheckedExp.getExpression1());
			IExpression objExp2 = copyUnCheckedExp(binaryUnCheckedExp.getExpression2());
			return expressionFactory.createUnCheckedBinaryExpression(operatorFactory.createUnCheckedOperator(sOpString),
					(IUnCheckedExpression)objExp1, (IUnCheckedExpression)objExp2);
		}
		else if(isTripleExp(nType))
		{
			IUnCheckedTripleExpression tripleUnCheckedExp = (IUnCheckedTripleExpression)exp;
			String sOpString = tripleUnCheckedExp.getOperator().getOperationString();
			IExpression objExp1 = copyUnCheckedExp(tripleUnCheckedExp.getExpression1());
			IExpression objExp2 = copyUnCheckedExp(tripleUnCheckedExp.getExpression2());
			IExpression objExp3 = copyUnCheckedExp(tripleUnCheckedExp.getExpression3());
			return expressionFactory.createUnCheckedTripleExpression(operatorFactory.createUnCheckedOperator(sOpString),
					(IUnCheckedExpression)objExp1, (IUnCheckedExpression)objExp2, (IUnCheckedExpression)objExp3);
		}
		else if(isMultiExp(nType))
		{
			IUnCheckedMultiExpression multiUnCheckedExp = (IUnCheckedMultiExpression)exp;
			String sOpString = multiUnCheckedExp.getOperator().getOperationString();
			
			IUnCheckedExpression[] items = multiUnCheckedExp.getExpressions();
			IUnCheckedExpression[] dest = new IUnCheckedExpression[items.length];
			for(int i = 0; i < items.length; i ++)
			{
				dest[i] = (IUnCheckedExpression)copyUnCheckedExp(items[i]);
			}
			return expressionFactory.createUnCheckedMultiExpression(operatorFactory.createUnCheckedOperator(sOpString),
					dest);
		}
		else
		{
			throw new ConditionException(8490);
		}
	}

	private static IVariableExpression copyVariableExp( IVariableExpression exp )
		throws ConditionException 
	{
		
		// Rebuilds one variable leaf through the factory method for its kind. Container references
		// keep their stored data type and parameters their reference flag, while query-info kinds
		// receive the original's QueryInfo. A list may hold only constants, formulas and
		// parameters; any other element throws 8488, and an unhandled leaf kind throws 8489.
		int nType = exp.expressionType();
		// Container and query-info references also carry the reference bits, so they are kept out
		// of the plain reference branch; query-info formulas likewise out of the formula branch.
		if(isReference(nType) && !isDataContainerReference(nType) && !isQueryInfoReference(nType))
		{
			IReference ref = (IReference)exp;
			return expressionFactory.createReference(ref.getName());
		}
		else if(isDataContainerReference(nType))
		{
			IDataContainerReference ref = (IDataContainerReference)exp;
			IDataContainerReference dest = expressionFactory.createDataContainerReference(ref.getName());
			dest.setDataType(ref.getDataType());
			return dest;
		}
		else if(isQueryInfoReference(nType))
		{
			IQueryInfoReference ref = (IQueryInfoReference)exp;
			return expressionFactory.createQueryInfoReference(ref.getName(), ref.getQueryInfo());
		}
		else if(isParameter(nType))
		{
			IParameter param = (IParameter)exp;
			return expressionFactory.createParameter(param.getName(), param.isRefParameter());
		}
		else if(isFormula(nType) && !isQueryInfoFormula(nType))
		{
			IFormula form = (IFormula)exp;
			return expressionFactory.createFormula(form.getName());
		}
		else if(isQueryInfoFormula(nType))
		{
			IQueryInfoFormula formula = (IQueryInfoFormula)exp;
			return expressionFactory.createQueryInfoFormula(formula.getName(), formula.getQueryInfo());
		}
		else if(isConstant(nType))
		{
			IConstant cons = (IConstant)exp;
			// A constant keeps its name and special-field flag. Value and data type are copied
			// only when the value is non-null, and the null and all flags are set explicitly
			// either way, so the copy does not rely on factory defaults.
			boolean bSpicalExp = false;
			if(cons.isSpecialField())
			{
				bSpicalExp = true;
			}
			IConstant dest = expressionFactory.createConstant(cons.getName(), bSpicalExp);
			if(cons.getValue() != null)
			{
				dest.setValue(cons.getValue());
				dest.setDataType(cons.getDataType());
			}
			if(cons.isNull())
			{
				dest.setNull(true);
			}
			else
			{
				dest.setNull(false);
			}
			if(cons.isAll())
			{
				dest.setIsAll(true);
			}
			else
			{
				dest.setIsAll(false);
			}
			return dest;
		}
		else if(isVariableList(nType))
		{
			IVariableList list = (IVariableList)exp;
			IVariableList dest = expressionFactory.createVariableList(list.getName());
			for(int i = 0; i < list.size(); i ++)
			{
				// Each element is copied first and then added through the adder for the copy's
				// kind, so the list keeps its element order.
				IVariableExpression subExp = copyVariableExp(list.getVariableExp(i));
				if(isConstant(subExp.expressionType()))
				{
					dest.addConstant((IConstant)subExp);
				}
				else if(isFormula(subExp.expressionType()))
				{
					dest.addFormula((IFormula)subExp);
				}
				else if(isParameter(subExp.expressionType()))
				{
					dest.addParameter((IParameter)subExp);
				}
				else
				{
					throw new ConditionException(8488);
				}
			}
			return dest;
		}
		else
		{
			throw new ConditionException(8489);
		}
	}

	private static ICalculateExpression copyCalculateExp( ICalculateExpression exp )
		throws ConditionException 
	{
		
		// Only a single calculate node whose operator carries the special-function code is copied:
		// its SpecFormulaInfo is cloned for the new operator, and its operand is copied as a
		// variable. Every other calculate node, of any arity, throws ConditionException 8600.
		if(isSingleCalculateExp(exp.expressionType()))
		{
			ISingleCalculateExpression singleCalExp = (ISingleCalculateExpression)exp;
			if(isSpecFuncExp(singleCalExp.getOperator().operatorType()))
			{
				SpecialFuncImpl specFunc = (SpecialFuncImpl)singleCalExp.getOperator();
				SpecFormulaInfo info = specFunc.getSpecFmlInfo();
				return expressionFactory.createSingleCalculateExp(operatorFactory.createSingleSpecFuncCalculateOp(info.clone()), 
						copyVariableExp((IVariableExpression)singleCalExp.getExpression()));
			}
		}
		else
		{
			throw new ConditionException(8600);
		}
		throw new ConditionException(8600);
	}

	private static IExpression copyRelationExp( IExpression exp )
	{
		return null;
	}

	private static String variableToString(IVariableExpression exp)
		throws ConditionException
	{
		// Renders a variable leaf as text. References, formulas, parameters and container
		// references become "@" plus the name. Query-info kinds become "@", then the QueryInfo's
		// toString, ".", and the name. Constants give their raw value without quoting, and lists
		// join their elements with commas, so constants 1 and 2 with parameter p give "1,2,@p".
		// Other kinds give null.
		QueryInfo objQueryInfo = null;
		if(isReference(exp.expressionType())
				|| isFormula(exp.expressionType())
				|| isParameter(exp.expressionType())
				|| isDataContainerReference(exp.expressionType()))
		{
			return "@" + exp.getName();
		}
		else if(isQueryInfoReference(exp.expressionType())
				|| isQueryInfoFormula(exp.expressionType()))
		{
			if(isQueryInfoReference(exp.expressionType()))
			{
				objQueryInfo = ((IQueryInfoReference)exp).getQueryInfo();
			}
			else
			{
				objQueryInfo = ((IQueryInfoFormula)exp).getQueryInfo();
			}
			return "@" + objQueryInfo.toString() + "." + exp.getName();
		}
		else if(isConstant(exp.expressionType()))
		{
			return ((IConstant)exp).getValue();
		}
		else if(isVariableList(exp.expressionType()))
		{
			IVariableList list = (IVariableList)exp;
			String formula = "";
			// The trailing comma is removed only when something was appended, so an empty list
			// gives an empty string.
			for(int i = 0; i < list.size(); i ++)
			{
				formula += variableToString(list.getVariableExp(i)) + ",";
			}
			//remove last ","
			return formula.length() > 0 ? formula.substring(0, formula.length() - 1) : formula;
		}
		else
		{
			//error exp type
			return null;
		}
	}


    /**
     * Parses expressions and builds query info and join condition strings from them.
     */
    public static String Expression2String(IExpression expression)
            throws ConditionException
    {
        // Renders a boolean tree in compact text. Variables go through variableToString, and
        // single operators become !(x), notnull(x) and isnull(x). Binary operators are written
        // infix, and the two triple codes as a between call, the second negated. For example, ==
        // between reference a and constant 5 gives "@a==5", and in gives "@a in( 1,2)".
        // Unrecognised operators and node kinds, many-operand nodes included, give the fixed
        // placeholder text.
        String strResult = "";

        if (isVariableExp(expression.expressionType()))
        {
            return variableToString((IVariableExpression) expression);
        }
        else if (isSingleExp(expression.expressionType()))
        {
            ISingleBooleanExpression expr = (ISingleBooleanExpression) expression;
            String sub = Expression2String(expr.getExpression());
            switch (expr.getOperator().operatorType())
            {
                case 290455553:
                    return "!(" + sub + ")";
                case 288358402:
                    return "notnull(" + sub + ")";
                case 288358401:
                    return "isnull(" + sub + ")";
            }
        }
        else if (isBinaryExp(expression.expressionType()))
        {
            String splitTag = "";
            String rightSplitTag = "";
            IBinaryBooleanExpression bexpr = (IBinaryBooleanExpression) expression;
            // Operands are rendered recursively without added parentheses; the and and or forms
            // only join the two texts with && or ||.
            String strLeftExpression = Expression2String(bexpr.getExpression1());
            String strRightExpression = Expression2String(bexpr.getExpression2());
            switch (bexpr.getOperator().operatorType())
            {

                case -2125463550:
                    splitTag = " && ";
                    return strLeftExpression+splitTag+strRightExpression+"";
                case -2125463548:
                    splitTag = " || ";
                    return strLeftExpression+splitTag+strRightExpression+"";
                case 556793857:
                    splitTag = " in( ";
                    rightSplitTag = ")";
                    return strLeftExpression+splitTag+strRightExpression+rightSplitTag;
                case 556793858:
                    splitTag = " notin( ";
                    rightSplitTag = ")";
                    return strLeftExpression+splitTag+strRightExpression+rightSplitTag;
                case 556793860:
                    splitTag = " like ";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793864:
                    splitTag = " notlike ";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793872:
                    splitTag = "==";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793888:
                    splitTag = "!=";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793920:
                    splitTag = ">";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793984:
                    splitTag = ">=";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556794112:
                    splitTag = "<";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556794368:
                    splitTag = "<=";
                    return strLeftExpression+splitTag+strRightExpression;
            }
        }
        else if (isTripleExp(expression.expressionType()))
        {
            ITripleTupleExpression expr = (ITripleTupleExpression) expression;
            String[] strResults = new String[3];
            strResults[0] = Expression2String(expr.getExpression1());
            strResults[1] = Expression2String(expr.getExpression2());
            strResults[2] = Expression2String(expr.getExpression3());

            // Example: operands a, 1 and 9 give "@a between(1,9)", and under the second code "!(@a
            // between(1,9))".
            String strReturnStr = strResults[0] + " between("+strResults[1]+","+strResults[2]+")";
            switch (expr.getOperator().operatorType())
            {
                case 1093664769:
                    return strReturnStr;
                case 1093664770:
                    return "!("+strReturnStr+")";
                default:
                    return "<triple not implemented>";
            }
        }

        return "<unspported expression type>";
    }

    
    public static String getJoinCondition(JRDBJoin relJoin,JetUUniverse universe,	String databaseName,	String schemaName )
    {
        // Renders the join expression of a JRDBJoin as SQL text. The connection's quote character,
        // extra keywords, extra name characters and qualified-name pattern are read once and
        // passed to every recursive call. A top-level many-operand node is wrapped in parentheses
        // with its operation string between children; with separator and, children A = B and C = D
        // give (A = B and C = D).
        StringBuffer stringBuffer = new StringBuffer();
   	    IUnCheckedExpression exp=null;
			 
   	  	exp=(IUnCheckedExpression)relJoin.getJoinExp();
 
        JetUConnection connection=universe.getDatabase(databaseName).getConnection();

		String quoteChar=connection.getSupportInfo().getQuoteChar();
		String extraKeywords =connection.getSupportInfo().getExtraKeywords();
		String extraNameChar=connection.getSupportInfo().getExtraNameChar();
 
		int qualifiedNamePattern= connection.getQualifiedNamePattern();
        if (isMultiExp(exp.expressionType())){
			
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            String sepChar=multi.getOperator().getOperationString();
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   appendRdbJoinCondition(relJoin,multiExps[i],universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar);
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(sepChar);
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
        else{
        	appendRdbJoinCondition(relJoin,exp,universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar);
        }
        return stringBuffer.toString();
    }
    private static void appendRdbJoinCondition(JRDBJoin query,IUnCheckedExpression exp,JetUUniverse universe,StringBuffer stringBuffer,String databaseName,String schemaName,int qualifiedNamePattern,String quoteChar, String extraKeywords,String extraNameChar ){
    	// Appends one node of an unchecked join expression. Constant values are appended as
    	// stored, and other variable values are qualified and quoted by qualifyFieldName. A single
    	// operator whose text contains not, ignoring case, is written before its operand, and any
    	// other after it. Triple nodes are written as first, operator, second, and, third;
    	// many-operand nodes are parenthesised with their operator between children.
    	IUnCheckedVariableExpression var=null;
        if (isVariableExp(exp.expressionType()))
        {
        	  if (isVariableExp(exp.expressionType()))
        	  {     	   
                var=(IUnCheckedVariableExpression)exp;
                if(var.isConstantValue()) 
        	    {            
                  stringBuffer.append(var.getValue());
                 
                }
                else
                {
                	String tempStr=qualifyFieldName(universe,databaseName,schemaName, var.getValue(), qualifiedNamePattern,quoteChar, extraKeywords, extraNameChar);
                	stringBuffer.append(tempStr);
                }
        	  }

            
        }
        else if (isSingleExp(exp.expressionType()))
        {
            String sep=exp.getOperator().getOperationString();
            
            IUnCheckedSingleExpression SingleExp=(IUnCheckedSingleExpression)exp;
            if (StringTools.indexOf4IngnoreCase(sep,"not")>-1){
                stringBuffer.append(sep);
                stringBuffer.append(" ");
                appendRdbJoinCondition(query,SingleExp.getExpression(),universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            }else{
            	appendRdbJoinCondition(query,SingleExp.getExpression(),universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
                stringBuffer.append(" ");
                stringBuffer.append(sep);
            }
        }
        else if (isBinaryExp(exp.expressionType()))
        {
            String sep=exp.getOperator().getOperationString();
            IUnCheckedBinaryExpression BinaryExp=(IUnCheckedBinaryExpression)exp;
            IUnCheckedExpression exp1=BinaryExp.getExpression1();
            IUnCheckedExpression exp2=BinaryExp.getExpression2();
        	appendRdbJoinCondition(query,exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
        	
        	// For joins that are not SQL-92, the (+) outer-join marker follows the left operand of
        	// a right outer join and the right operand of a left outer join. For example, a right
        	// outer condition A = B becomes A(+) = B.
        	if (query.isRightOuter()&&!query.isSQL92())
        	{
        		stringBuffer.append("(+)");       		
        	}       	
            stringBuffer.append(" ");
            stringBuffer.append(sep);
            stringBuffer.append(" ");
            
            
            appendRdbJoinCondition(query,exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            
            if (query.isLeftOuter()&&!query.isSQL92())
        	{
        		stringBuffer.append("(+)");       		
        	}
            
        } else if (isTripleExp(exp.expressionType()))
        {
            String sep=exp.getOperator().getOperationString();
            IUnCheckedTripleExpression tripleExp=(IUnCheckedTripleExpression)exp;
            IUnCheckedExpression exp1=tripleExp.getExpression1();
            IUnCheckedExpression exp2=tripleExp.getExpression2();
            IUnCheckedExpression exp3=tripleExp.getExpression3();
            appendRdbJoinCondition(query,exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            stringBuffer.append(" "); 
            stringBuffer.append(sep); stringBuffer.append(" ");
            appendRdbJoinCondition(query,exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            stringBuffer.append(" and ");
            appendRdbJoinCondition(query,exp3,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern,   quoteChar,  extraKeywords, extraNameChar);

        }
        else if (isMultiExp(exp.expressionType()))
        {
        	String sepChar=exp.getOperator().getOperationString();
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            sepChar=multi.getOperator().getOperationString();
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   appendRdbJoinCondition(query,multiExps[i],universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(sepChar);
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
  
    }
    public static boolean isMirevoObjProtocal(JetUConnection connection){
    	// True only for a JDBC connection whose URL passes the DbTools protocol check; null and
    	// other connection types give false.
    	if (connection != null && connection instanceof JetUJDBCConnection)
		 {
		   return DbTools.isMirevoObjProtocal(((JetUJDBCConnection) connection).getURL());
		 }
    	return false;
    }
	public static String getJoinCondition(PsqlJoin psqljoin, IUnCheckedExpression exp,	JetUUniverse universe, String databaseName, String schemaName) 
	{
		// Same entry structure as the JRDBJoin overload, but the join flags are taken from
		// psqljoin and passed to appendJoinCondition. A null expression gives null.
		if(exp==null)
			return null;
        StringBuffer stringBuffer = new StringBuffer();
        JetUConnection connection=universe.getDatabase(databaseName).getConnection();

		String quoteChar=connection.getSupportInfo().getQuoteChar();
		String extraKeywords =connection.getSupportInfo().getExtraKeywords();
		String extraNameChar=connection.getSupportInfo().getExtraNameChar();

        int qualifiedNamePattern= connection.getQualifiedNamePattern();
        
        if (isMultiExp(exp.expressionType())){
			
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   appendJoinCondition(multiExps[i],universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,psqljoin.isOuterJoin(),psqljoin.isSql92(), psqljoin.isLeftOuterJoin(),psqljoin.isRightOuterJoin());
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(multi.getOperator().getOperationString());
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
        else{
        	appendJoinCondition(exp,universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,psqljoin.isOuterJoin(),psqljoin.isSql92(), psqljoin.isLeftOuterJoin(),psqljoin.isRightOuterJoin());
        }
        return stringBuffer.toString();
	}
	public static String getJoinCondition(IUnCheckedExpression exp,	JetUUniverse universe, String databaseName, String schemaName,boolean outerJoin,boolean sql92,boolean leftJoin, boolean rightJoin) 
	{
		// Variant that takes the join flags directly; a null expression, universe, database name
		// or schema name gives null.
		if((exp==null)||(universe==null)||(databaseName==null)||(schemaName==null)){
			return null;
		}
        StringBuffer stringBuffer = new StringBuffer();
        JetUConnection connection=universe.getDatabase(databaseName).getConnection();

		String quoteChar=connection.getSupportInfo().getQuoteChar();
		String extraKeywords =connection.getSupportInfo().getExtraKeywords();
		String extraNameChar=connection.getSupportInfo().getExtraNameChar();
 
        int qualifiedNamePattern= connection.getQualifiedNamePattern();
        
        if (isMultiExp(exp.expressionType())){
			
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   appendJoinCondition(multiExps[i],universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,outerJoin,sql92,leftJoin,rightJoin);
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(multi.getOperator().getOperationString());
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
        else{
        	appendJoinCondition(exp,universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,outerJoin,sql92,leftJoin,rightJoin);
        }
        return stringBuffer.toString();
	}
	   private static void appendJoinCondition(IUnCheckedExpression exp,JetUUniverse universe,StringBuffer stringBuffer,String databaseName,String schemaName,int qualifiedNamePattern,String quoteChar, String extraKeywords,String extraNameChar,JetUConnection connection,boolean outerJoin ,boolean sql92, boolean leftJoin,boolean rightJoin){ 
	    	// Appends one node. Each binary separator is chosen by PsqlJoin.getOperatorString from
	    	// the operation string, the connection's protocol and the join flags. Only variable,
	    	// binary and many-operand nodes produce text here; single and triple nodes add
	    	// nothing.
	    	IUnCheckedVariableExpression var=null;
	        if (isVariableExp(exp.expressionType()))
	        {
	        	  if (isVariableExp(exp.expressionType()))
	        	  {     	   
	                var=(IUnCheckedVariableExpression)exp;
	                if(var.isConstantValue()) 
	        	    {            
	                  stringBuffer.append(var.getValue());
	                 
	                }
	                else
	                {
	                	String tempStr=qualifyFieldName( universe,databaseName,schemaName, var.getValue(), qualifiedNamePattern,quoteChar, extraKeywords, extraNameChar);
	                	stringBuffer.append(tempStr);
	    
	                }
	        	  }
	        }
	        else if (isBinaryExp(exp.expressionType()))
	        {
	        	String sep=PsqlJoin.getOperatorString(exp.getOperator().getOperationString(),ExpressionToolKit.isMirevoObjProtocal(connection),outerJoin, sql92,leftJoin,rightJoin);
	            IUnCheckedBinaryExpression BinaryExp=(IUnCheckedBinaryExpression)exp;
	            IUnCheckedExpression exp1=BinaryExp.getExpression1();
	            IUnCheckedExpression exp2=BinaryExp.getExpression2();
			    if (outerJoin)
			    {
			    	// SQL-92 outer joins get no condition here
			    	if (sql92)
			    	{
			    		return;
			    	}
				    // For a left outer join the operands are written right first, then left, so
				    // left operand A and right operand B give B sep A. Right outer and other outer
				    // joins keep the original order.
				    if (leftJoin)
				    {
				    	  appendJoinCondition(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
			              stringBuffer.append(" ");
			              stringBuffer.append(sep);
			              stringBuffer.append(" ");		              
				          appendJoinCondition(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          
				          
				    }
				    else if(rightJoin)
				    {
				    	  appendJoinCondition(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          stringBuffer.append(" ");
			              stringBuffer.append(sep);
			              stringBuffer.append(" ");	
				          appendJoinCondition(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          
				    }
				    else {
				    	  appendJoinCondition(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          stringBuffer.append(" ");
				          stringBuffer.append(sep);
				          stringBuffer.append(" ");	
					      appendJoinCondition(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
					      
				          
				    }
			    }else{
			    	  appendJoinCondition(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
			          stringBuffer.append(" ");
			          stringBuffer.append(sep);
			          stringBuffer.append(" ");	
				      appendJoinCondition(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
					  
			    }
	        }
	        else if (isMultiExp(exp.expressionType()))
	        {
	            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
	            String sepChar=multi.getOperator().getOperationString();
	            IUnCheckedExpression[] multiExps=multi.getExpressions();
	            stringBuffer.append("(");
	            for(int i=0;i<multiExps.length;i++){
		    	   appendJoinCondition(multiExps[i],universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,outerJoin,sql92, leftJoin,rightJoin);
		           if (i!=multiExps.length-1){
		               stringBuffer.append(" ");
		               stringBuffer.append(sepChar);
		               stringBuffer.append(" ");
		           }
	            }
	            stringBuffer.append(")");
	        }
	  
	    }

		private static String qualifyFieldName(JetUUniverse universe, String databaseName,	String schemaName, String queryExp, int qualifiedNamePattern,String quoteChar,String extraKeywords, String extraNameChar) {
			// Turns a table.field text into a qualified, quoted column reference. The text is
			// split at its first dot and surrounding double quotes are stripped from each part;
			// queryExp must contain a dot, or substring throws. The field part is then looked up
			// as a resource. Table and field names are quoted with DbTools.quotedWhenNeed, while
			// owner and qualifier prefixes are added unquoted.
			String tableName=queryExp.substring(0,queryExp.indexOf('.'));
			String fldName=queryExp.substring(queryExp.indexOf('.')+1,queryExp.length());
			if(StringTools.isStartAndEndWithSpecialChar(tableName,'"')){
				tableName = StringTools.removeChar4BeginAndEnd(tableName, '"');
			}			
			if(StringTools.isStartAndEndWithSpecialChar(fldName,'"')){
				fldName = StringTools.removeChar4BeginAndEnd(fldName, '"');
			}
			// The lookup uses the field part alone, with the schema name as second argument.
			JetUResourceEntity res= universe.getResourceByName(databaseName, schemaName, fldName);
			JetUField fld=null;
			 String formula=null;
			if (res instanceof JetUFldQueryField)
			{
			JetUFldQueryField field=(JetUFldQueryField)res;
			 boolean  isAssociate=StringTools.isEmptyStringWithTrim(field.getCorrName())?false:(true); 
 
			 // A query field with a non-blank correlation name is written as alias.field, without
			 // owner or qualifier prefixes.
			 if (isAssociate)
			 {
				String corrName=field.getTableAlias();
				String tempModifiedName= DbTools.quotedWhenNeed(corrName, extraNameChar, quoteChar, extraKeywords);
				tempModifiedName+=".";
				String tempModifiedFldName= DbTools.quotedWhenNeed(field.getFldName(), extraNameChar, quoteChar, extraKeywords);
			    formula= tempModifiedName+tempModifiedFldName;
			 }
			 else
			 {
				 
				 String tableNames=field.getTable().getTableName();
				 
				 String tempModifiedName= DbTools.quotedWhenNeed(tableNames, extraNameChar, quoteChar, extraKeywords);
				 tempModifiedName+=".";
				 String tempModifiedFldName= DbTools.quotedWhenNeed(field.getFldName(), extraNameChar, quoteChar, extraKeywords);
			     formula= tempModifiedName+tempModifiedFldName;
			     // Pattern 1 prefixes the owner, and pattern 2 the owner and then the qualifier,
			     // each only when non-blank. For example, with pattern 2, owner own and qualifier
			     // cat, T.F becomes cat.own.T.F.
			     if (qualifiedNamePattern==1)
			     {
				        String ownerStr=field.getTable().getOwner();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
			     }
			     else if(qualifiedNamePattern==2)
			     {
				        String ownerStr=field.getTable().getOwner();
				        String qualifierStr=field.getTable().getQualifier();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
				        if(!StringTools.isEmptyStringWithTrim(qualifierStr)){
				        	formula=qualifierStr+"."+formula;
				        }
			     }
			     
			 }
			}
			else  if (res instanceof JetUField )
			{
				fld=(JetUField)res;
				
				 String tempModifiedName=null;
				 // For an alias table the name comes from the view's name property instead of
				 // getTableName.
				 if(fld.getTable().isAlias())
				 {
					 JetUTableView viewTable=fld.getTable();
					 tempModifiedName=DbTools.quotedWhenNeed(viewTable.name.get(), extraNameChar, quoteChar, extraKeywords);
				 }
				 else
				 {
					 tempModifiedName= DbTools.quotedWhenNeed(fld.getTable().getTableName(), extraNameChar, quoteChar, extraKeywords);
				 }
				 tempModifiedName+=".";
				 String tempModifiedFlame= DbTools.quotedWhenNeed(fld.getFldName(), extraNameChar, quoteChar, extraKeywords);
			     formula= tempModifiedName+tempModifiedFlame;
			     if (qualifiedNamePattern==1)
			     {
				        String ownerStr=fld.getTable().getOwner();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
			     }
			     else if(qualifiedNamePattern==2)
			     {
				        String ownerStr=fld.getTable().getOwner();
				        String qualifierStr=fld.getTable().getQualifier();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
				        if(!StringTools.isEmptyStringWithTrim(qualifierStr)){
				        	formula=qualifierStr+"."+formula;
				        }
			     }
 
			}
			else if (res==null)
			{
				// No resource matched, so the text is reinterpreted. A table part containing " ("
				// and a closing ")" keeps the text before " (" as the table name and drops that
				// name's length plus one characters from the field part. Otherwise the field part
				// loses the table name's length plus one characters, or becomes nothing when it is
				// shorter. The shortened name is then looked up again.
				JetUResourceEntity tempFld=null;
				int beginX=tableName.lastIndexOf(" (");
				int endX=tableName.lastIndexOf(")");
                String field=null;
                String tableNames;
				if (beginX!=-1&&endX!=-1)
				{
					 // table part looks like "name (...)": keep only the name
					 String procedureName=tableName.substring(0,beginX);
					 tableNames=procedureName;
					 field=fldName.substring(procedureName.length()+1);
				}
				else
				{
					tableNames=tableName;
					field=fldName;
					if (field.length()<tableName.length()+1)
					{
						field=null;
					}
					else
					{
					   field=fldName.substring(tableName.length()+1);
					}
				}
				if (field==null)
				{
					tempFld=null;
				}
				else
				{
					tempFld= universe.getResourceByName(databaseName, schemaName,field);
				}
				if (tempFld instanceof JetUField)
				{
					JetUField fieldNormal=( JetUField)tempFld;
					 String tempModifiedName=DbTools.quotedWhenNeed(tableNames, extraNameChar, quoteChar, extraKeywords);
					
					 String tempModifiedFlame= DbTools.quotedWhenNeed(fieldNormal.getFldName(), extraNameChar, quoteChar, extraKeywords);
				     formula= tempModifiedName+"."+tempModifiedFlame;
				      
				}
				else if (tempFld instanceof JetUQueryField)
				{
					JetUQueryField fieldQuery=(JetUQueryField)tempFld;
					 String tempModifiedName=DbTools.quotedWhenNeed(tableNames, extraNameChar, quoteChar, extraKeywords);
					 String tempModifiedFlame= DbTools.quotedWhenNeed(fieldQuery.getFldName(), extraNameChar, quoteChar, extraKeywords);
				     formula= tempModifiedName+"."+tempModifiedFlame;
				}
				else if (tempFld==null)
				{
					// An unresolved name is returned exactly as written, without quoting.
					return queryExp;
				}
				else if (tempFld!=null)
				{
					throw new IllegalArgumentException("can not found column name ["+field+":"+tempFld.getClass().getName()+"]");
				}
			}
			
        
        
			// formula is still null when the first lookup found a resource that is neither kind of
			// field, so null is returned in that case.
			return formula;
		}

	/**
	 *  Method to get the join condition string
	 * 
	 * @Parameter:
	 * 		IUnCheckedExpression - the join expression
	 *      JetUUniverse - Universe object
	 *      String - database name
	 *      String - schema name
	 * @return:
	 * 		String - the string with join conditions, or null if any argument is null */

    public static String getJoinCondition(IUnCheckedExpression exp, JetUUniverse universe, String dbNm, String schemaNm) {
        // Plain rendering without outer-join markers or protocol-specific operators, with the same
        // structure as the JRDBJoin overload. All four arguments must be non-null, otherwise null
        // is returned.
        if (exp != null
                && universe != null
                && dbNm != null
                && schemaNm != null) {
            StringBuffer sb = new StringBuffer();
            IOperator ator = null;
            JetUConnection conn = universe.getDatabase(dbNm).getConnection();
            String quoteChar = conn.getSupportInfo().getQuoteChar();
            String extraKeywords = conn.getSupportInfo().getExtraKeywords ();
            String extraNameChar = conn.getSupportInfo().getExtraNameChar ();
            int namePattern = conn.getQualifiedNamePattern();

            if (isMultiExp(exp.expressionType())) {

                IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) exp;
                String ator_str = mexp.getOperator().getOperationString();

                IUnCheckedExpression []objs = mexp.getExpressions();

                sb.append("(");

                for (int i=0;i<objs.length;i++){

                    appendCondition(objs[i], universe, sb, dbNm, schemaNm, namePattern, quoteChar, extraKeywords, extraNameChar);

                    if (i != objs.length -1){
                        sb.append(" ");
                        sb.append(ator_str);
                        sb.append(" ");
                    }
                }
                sb.append(")");

            } else {
            	
            appendCondition(exp, universe, sb, dbNm, schemaNm, namePattern, quoteChar, extraKeywords, extraNameChar);
            
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Appends one node with the same layout as appendRdbJoinCondition but without (+) markers.
     * Not-style single operators come before the operand and others after it, binary nodes are
     * infix, triple nodes read first operator second and third, and many-operand nodes are
     * parenthesised.
     */
    private static void appendCondition(
    		IUnCheckedExpression obj, JetUUniverse universe, 
                                                 StringBuffer sb, 
                                                 String dbNm,
                                                 String schemaNm, 
                                                 int namePattern, 
                                                 String quoteChar, 
                                                 String extraKeywords, 
                                                 String extraNameChar) {
    	IOperator ator = null;
        if (isVariableExp(obj.expressionType())){
            if (isVariableExp(obj.expressionType())) {
                IUnCheckedVariableExpression expression = (IUnCheckedVariableExpression) obj;
                // Constant values are appended exactly as stored; only non-constant values go
                // through qualifyFieldName to get qualified and quoted names.
                if (expression.isConstantValue()) {
                    sb.append(expression.getValue());
                }
                else {
                    String exp = expression.getValue();
                    sb.append(qualifyFieldName(universe, dbNm, schemaNm, exp, namePattern, quoteChar, 
                    		extraKeywords, extraNameChar));
                }
            }
        }
        else if (isSingleExp(obj.expressionType())){
            ator = obj.getOperator();
            String ator_str = ator.getOperationString();
            IUnCheckedSingleExpression sexp = (IUnCheckedSingleExpression) obj;
            int index = StringTools.indexOf4IngnoreCase(ator_str, "not");
            if (index > -1){
                sb.append(ator_str);
                sb.append(" ");
                appendCondition(
                		sexp.getExpression(), universe, sb, dbNm, schemaNm, namePattern, quoteChar,
                		extraKeywords, extraNameChar);
            } else {
                appendCondition(
                		sexp.getExpression(), universe, sb, dbNm, schemaNm, namePattern, quoteChar,
                        extraKeywords, extraNameChar);
                sb.append(" ");
                sb.append(ator_str);
            }
            return;
        }
        else if (isBinaryExp(obj.expressionType())){
            ator = obj.getOperator(); 
            String ator_str = ator.getOperationString(); 
            IUnCheckedBinaryExpression bexp = (IUnCheckedBinaryExpression) obj;
            IUnCheckedExpression obj1 = bexp.getExpression1();
            IUnCheckedExpression obj2 = bexp.getExpression2(); 
            appendCondition(obj1, universe, sb, dbNm, schemaNm, namePattern, quoteChar,
                    extraKeywords, extraNameChar);
            sb.append(" ");
            sb.append(ator_str);
            sb.append(" ");
            appendCondition(obj2, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                    extraKeywords, extraNameChar);
            return;
        }
        else if(isTripleExp(obj.expressionType())){
            ator = obj.getOperator(); 
            String ator_str = ator.getOperationString(); 
            IUnCheckedTripleExpression texp = (IUnCheckedTripleExpression) obj;
            IUnCheckedExpression obj1 = texp.getExpression1();
            IUnCheckedExpression obj2 = texp.getExpression2(); 
            IUnCheckedExpression obj3 = texp.getExpression3();
            appendCondition(obj1, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                    extraKeywords, extraNameChar);
            sb.append(" ");
            sb.append(ator_str);
            sb.append(" ");
            appendCondition(obj2, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                    extraKeywords, extraNameChar);
            sb.append(" and ");
            appendCondition(obj3, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                    extraKeywords, extraNameChar);
            return;
        }
        else if (isMultiExp(obj.expressionType())){
        	
        	ator = obj.getOperator(); 
        	String ator_str = ator.getOperationString(); 
        	
           IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) obj;
            String ator_str_multi = mexp.getOperator().getOperationString();

            IUnCheckedExpression []objs = mexp.getExpressions();

            sb.append("(");
            for (int i=0;i<objs.length;i++){
                appendCondition(objs[i], universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                        extraKeywords, extraNameChar);

                if (i != objs.length -1){
                    sb.append(" ");
                    sb.append(ator_str_multi);
                    sb.append(" ");
                }
            }
            sb.append(")");
            return;
        }        
    } 
    
    /**
     * Checks that multi-value parameters are only used with list operators (in, not in);
     * throws a DSException otherwise.
     * */
    public static void multiParameterInExpression(IExpression expression, JetUUniverse universe, String dbNm)throws DSException , ConditionException{
    	
    	// Works in two modes. In unchecked trees, parameter names are extracted from variable text
    	// with ParseParametersForQuery.getReferenceName, and a multi-value parameter may appear
    	// only as the right operand of IN or NOT IN (else 8497). In checked trees, multi-value
    	// parameters are rejected as operands (8497), and the in and notin operators require a
    	// right-hand list whose parameters are all multi-value and whose other elements are
    	// constants (else 8498). Many-operand nodes are checked child by child.
    	boolean isMultiParameter = false;
    	
    	if(expression == null){
    		return;
    	}
    	if(isUnCheckedExp(expression.expressionType())){
        	if(isSingleExp(expression.expressionType())){
        		IExpression singleExp = ((IUnCheckedSingleExpression) expression).getExpression();
        		if(isVariableExp(singleExp.expressionType())){
        			String parameterName = ParseParametersForQuery.getReferenceName(((IUnCheckedVariableExpression)singleExp).getValue(), 0);
        			if(!StringTools.isEmptyStringWithTrim(parameterName)){
        				isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
        				if(isMultiParameter){
        					throw new DSException(8497);
        				}
        			}
        		}
        	}else if(isBinaryExp(expression.expressionType())){
        		IUnCheckedBinaryExpression bexp = (IUnCheckedBinaryExpression) expression;
                IExpression obj0 = bexp.getExpression1();
                // A multi-value parameter on the left fails at once. On the right it is only
                // remembered, because the operator decides.
                if(isVariableExp(obj0.expressionType())){
                	String parameterName = ParseParametersForQuery.getReferenceName(((IUnCheckedVariableExpression)obj0).getValue(), 0);
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
                IExpression obj1 = bexp.getExpression2(); 
                if(isVariableExp(obj1.expressionType())){
                	String parameterName = ParseParametersForQuery.getReferenceName(((IUnCheckedVariableExpression)obj1).getValue(), 0);
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
					}
                }
                String ator = bexp.getOperator().getOperationString();
        		// Operator text IN or NOT IN, ignoring case, accepts a multi-value right operand;
        		// any other operator with one throws 8497. So a multi-value parameter compared
        		// with = fails, and one used with IN passes.
        		if(ator.equalsIgnoreCase("IN") || ator.equalsIgnoreCase("NOT IN")){
        			
        		}
        		else if(isMultiParameter){
        			throw new DSException(8497);
        		}
        	}
        	else if(isTripleExp(expression.expressionType())){
        		IUnCheckedTripleExpression texp = (IUnCheckedTripleExpression) expression;
                IExpression obj0 = texp.getExpression1();
                if(isVariableExp(obj0.expressionType())){
                	String parameterName = ParseParametersForQuery.getReferenceName(((IUnCheckedVariableExpression)obj0).getValue(), 0);
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
                IExpression obj1 = texp.getExpression2(); 
                if(isVariableExp(obj1.expressionType())){
                	String parameterName = ParseParametersForQuery.getReferenceName(((IUnCheckedVariableExpression)obj1).getValue(), 0);
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
                IExpression obj2 = texp.getExpression3(); 
                if(isVariableExp(obj2.expressionType())){
                	String parameterName = ParseParametersForQuery.getReferenceName(((IUnCheckedVariableExpression)obj2).getValue(), 0);
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
            }
        	else if(isMultiExp(expression.expressionType())){
        		IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) expression;
                IExpression []objs = mexp.getExpressions();
                for (int i=0;i<objs.length;i++){
                	multiParameterInExpression(objs[i], universe, dbNm);
                }
        	}
        }else{//IExpression
        	if(isSingleExp(expression.expressionType())){
        		IExpression singleExp = ((ISingleTupleExpression) expression).getExpression();
        		if(isParameter(singleExp.expressionType())){
        			String parameterName = ((IParameter)singleExp).getName();
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
        		}
        	}else if(isBinaryExp(expression.expressionType())){
        		IBinaryTupleExpression bexp = (IBinaryTupleExpression) expression;
                IExpression obj0 = bexp.getExpression1();
                if(isParameter(obj0.expressionType())){
                	String parameterName = ((IParameter)obj0).getName();
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
                IExpression obj1 = bexp.getExpression2(); 
                int ator_type = bexp.getOperator().operatorType();

                // operator types that take a value list on the right hand side
                if(ator_type == 556793857 ||
                        ator_type == 556793858){

                    //we accept only : 1.multi-value parameters;2.constants
                    if(isVariableList(obj1.expressionType())){
                        //it is a list
                        IVariableList ranges = (IVariableList)obj1;
                        List children = null;
                        // Inside the list, each parameter must be multi-value and every other
                        // element a constant. For example, x in (@p, 5) passes when p is
                        // multi-value and throws 8498 when p is single-valued; a right side that
                        // is not a list also throws 8498.
                        for (int r_pos =0 ; r_pos < ranges.size() ; r_pos++){
                            IVariableExpression exp = ranges.getVariableExp(r_pos); 
                            if(isParameter(exp.expressionType())){
                            	String parameterName = ((IParameter)exp).getName();
            					if(!StringTools.isEmptyStringWithTrim(parameterName)){
            						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
            						if(!isMultiParameter){
            							throw new DSException(8498);
            						}
            					}
                            }else if(isConstant(exp.expressionType())){

                            }else{
                            	throw new DSException(8498);
                            }
                        }
                    }
                    else {
                    	throw new DSException(8498);
                    }
                }
                else {
                    // Outside in and notin, a multi-value parameter on the right is rejected with
                    // 8497.
                    if(isParameter(obj1.expressionType())){
                    	String parameterName = ((IParameter)obj1).getName();
    					if(!StringTools.isEmptyStringWithTrim(parameterName)){
    						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
    						if(isMultiParameter){
    							throw new DSException(8497);
    						}
    					}
                    }
                }
        	}
        	else if(isTripleExp(expression.expressionType())){
        		ITriple texp = (ITriple) expression;
                IExpression obj0 = texp.getExpression1();
                if(isParameter(obj0.expressionType())){
                	String parameterName = ((IParameter)obj0).getName();
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
                IExpression obj1 = texp.getExpression2(); 
                if(isParameter(obj1.expressionType())){
                	String parameterName = ((IParameter)obj1).getName();
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
                IExpression obj2 = texp.getExpression3(); 
                if(isParameter(obj2.expressionType())){
                	String parameterName = ((IParameter)obj2).getName();
					if(!StringTools.isEmptyStringWithTrim(parameterName)){
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
						if(isMultiParameter){
							throw new DSException(8497);
						}
					}
                }
            }
        	else if(isMultiExp(expression.expressionType())){
        		IMulti mexp = (IMulti) expression;
                IExpression []objs = mexp.getExpressions();
                for (int i=0;i<objs.length;i++){
                	multiParameterInExpression(objs[i], universe, dbNm);
                }
        	}
        }
    }
    
    /**
     * According to resourceName, tell whether it is a multi-value parameter
     * @param resourceName the resource name
     * @return true if the resource is a multi-value parameter
     * */
    public static boolean getIsMultiValue(JetUUniverse universe, String schemaName,
    		String resourceName){
    	// Looks the name up under the given schema name with a null second argument;
    	// multiParameterInExpression passes the database name here. Only a parameter resource with
    	// its multiple-value property set gives true, and a missing or non-parameter resource
    	// gives false.
    	boolean isMultiParameter = false;
    	JetUResourceEntity resourceEntity = universe.getResourceByName(schemaName, null, resourceName);
    	if(resourceEntity instanceof JetUParameter){
    	    JetUParameter parameter = (JetUParameter)resourceEntity;
    	    isMultiParameter = parameter.isMultipleValue.get();
    	}
    	return isMultiParameter;
    }
    
    /**
     * Get the position of the operator through the operator
     * (1: before the operand, 3: after the operand)
     * */
    public static int getOperatorPosition(String operator){
    	// The operator is trimmed with StringTools.trimBlankSpace and compared ignoring case; for
    	// example, IS NULL gives OPERATOR_POSITION_BACK and not exists gives
    	// OPERATOR_POSITION_FRONT. This method never returns OPERATOR_POSITION_MIDDLE, and any
    	// other text throws RuntimeException.
    	String trimStr = StringTools.trimBlankSpace(operator);
    	if("not".equalsIgnoreCase(trimStr)){
			return OPERATOR_POSITION_FRONT;
		}else if("is null".equalsIgnoreCase(trimStr)){
			return OPERATOR_POSITION_BACK;
		}else if("is not null".equalsIgnoreCase(trimStr)){
			return OPERATOR_POSITION_BACK;
		}else if("exists".equalsIgnoreCase(trimStr)){
			return OPERATOR_POSITION_FRONT;
		}else if("not exists".equalsIgnoreCase(trimStr)){
			return OPERATOR_POSITION_FRONT;
		}else{
			throw new RuntimeException("Unknow single operatior["+ operator +"]");
		}
    }    
    
    /**
     * Compress a AND/OR condition to a standard format,
     *      like: AND( AND(A, B,C), AND(D,E), F) should be transed to 
     *                        =>   AND(A,B,C,D,E, F)
     * Only unchecked multi expressions are compressed, and on a clone;
     * other expressions are returned as they are.
     */
    public static  IExpression compressExpression(IExpression expression) {
    	// Only the root needs to be an unchecked many-operand node. The clone is flattened
    	// recursively by flattenMultiExp and returned, so the argument itself is not modified. A
    	// clone failure is only logged at debug level.
    	if(expression == null){
    		return null;
    	}
    	IExpression result = expression;
    	if(isUnCheckedExp(expression.expressionType())){
        	//uncheckable expression
    		if(isMultiExp(expression.expressionType())){
    			
    			IExpression multiExp = null;
    			try {
    				multiExp = cloneExpression(expression);
				} catch (ConditionException e1) {
					log.debug("",e1);
				}
    			
    			IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) multiExp;
    	        flattenMultiExp(mexp, mexp.getExpressions());

        		result = mexp;
        	}else{
        		//leave it as it is , cannot do anytting for the condition
        	}
        	
        }else {//IExpression
        	//left unchanged
        }
    	
    	return result;
    }
    
    private static void flattenMultiExp(IExpression exp, IExpression[] objs) {
    	// Flattens depth-first. Each many-operand child is flattened first; its children are then
    	// spliced into the parent when the two operation strings match after trimming and ignoring
    	// case, and it is kept as one child otherwise. For example, AND(AND(A,B), OR(C, AND(D,E)),
    	// F) becomes AND(A, B, OR(C, AND(D,E)), F), because the inner AND sits under an OR. The
    	// parent's children are replaced with setExpressions.
    	if(isUnCheckedExp(exp.expressionType())){
    		if(isMultiExp(exp.expressionType())){
    			IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) exp;
    			String mexpOp = StringTools.trimBlankSpace(mexp.getOperator().getOperationString());
    			List tempVector = new ArrayList();
    			for (int i=0;i<objs.length;i++){
    				if(isMultiExp(objs[i].expressionType())){
    					IUnCheckedMultiExpression mexpChild = (IUnCheckedMultiExpression) objs[i];
    					//recursive compress ;
    					flattenMultiExp(mexpChild, mexpChild.getExpressions());
    					if(mexpOp.equalsIgnoreCase(StringTools.trimBlankSpace(mexpChild.getOperator().getOperationString()))){
    						IUnCheckedExpression[] expArray = mexpChild.getExpressions();
    						for (int j=0;j<expArray.length;j++){
    							tempVector.add(expArray[j]);
    						}
    					}else{
    						tempVector.add(mexpChild);
    					}
    				}else{
    					tempVector.add(objs[i]);
    				}
    			}
    			//reset the expressions;
    			IUnCheckedExpression[] results = new IUnCheckedExpression[tempVector.size()];
    			for (int i = 0; i< results.length; i++){
    				results[i] = (IUnCheckedExpression) tempVector.get(i);
    			}
    			mexp.setExpressions(results);
    		}else{
    			//leave it as it is , cannot do anytting for the unchecked condition
    		}
    	}//IExpression is not modified
    }
    
    /**
     * Get all child reference expressions
     * */
    public static Vector getRefChildren(IExpression mexp2 ) {
        // Collects reference leaves left to right, keeping duplicates, as the tree's own node
        // objects, so callers such as newExpWithMappingNames can rename them in place. Nodes
        // matching no test contribute an empty vector. The result is never null, because a leaf's
        // vector holds its one element. mexp2 and its children must not be null.
        Vector result = new Vector();
        Vector ref_values = new Vector();
        if (isReference(mexp2.expressionType())){
            result.add(mexp2);
            if (result.size() == 0){
                return null;
            }
            return result;
        }
        else if (isSingleExp(mexp2.expressionType())){
            //find the child
        	return getRefChildren(((ISingle)mexp2).getExpression());
        }
        else if (isBinaryExp(mexp2.expressionType())){
            //is binary
            IBinary bexp = (IBinary)mexp2; 
            IExpression []objs = new IExpression[2];
            objs[0] =  bexp.getExpression1();
            objs[1] = bexp.getExpression2(); 

            for (int i=0;i<objs.length;i++){
            	ref_values = getRefChildren(objs[i]);
                if (ref_values == null){
                    continue;
                }
                for (int j=0;j<ref_values.size();j++){
                    result.add(ref_values.get(j));
                }
            }
        }
        else if (isTripleExp(mexp2.expressionType())){
            //is triple
            ITriple texp = (ITriple)mexp2; 
            IExpression []objs = new IExpression[3];
            objs[0] = texp.getExpression1();
            objs[1] = texp.getExpression2(); 
            objs[2] = texp.getExpression3(); 

            for (int i=0;i<objs.length;i++){
            	ref_values = getRefChildren(objs[i]);
                if (ref_values == null){
                    continue;
                }
                for (int j=0;j<ref_values.size();j++){
                    result.add(ref_values.get(j));
                }
            }
        }
        else if (isMultiExp(mexp2.expressionType())){
            //is multi expr
            IMulti mexp = (IMulti)mexp2; 
            IExpression []objs = mexp.getExpressions();

            for (int i=0;i<objs.length;i++){
            	ref_values = getRefChildren(objs[i]);
                if (ref_values == null){
                    continue;
                }
                for (int j=0;j<ref_values.size();j++){
                    result.add(ref_values.get(j));
                }
            }
        }
        else{
            //leave it 
            return new Vector();
        }               
        return result;
    }
    
    /**
     * Get all child references, formulas, data container references and data container formulas
     * */
    public static Vector getALLRefForChildren(IExpression mexp2 ) {
        // Same walk as getRefChildren with four leaf kinds: references, formulas, container
        // references and container formulas.
        Vector result = new Vector();
        Vector ref_values = new Vector();
        if (isReference(mexp2.expressionType())
                || isFormula(mexp2.expressionType())
                || isDataContainerReference(mexp2.expressionType())
                || isDataContainerFormula(mexp2.expressionType())){
            result.add(mexp2);
            if (result.size() == 0){
                return null;
            }
            return result;
        }
        else if (isSingleExp(mexp2.expressionType())){
            //find the child
        	return getALLRefForChildren(((ISingle)mexp2).getExpression());
        }
        else if (isBinaryExp(mexp2.expressionType())){
            //is binary
            IBinary bexp = (IBinary)mexp2; 
            IExpression []objs = new IExpression[2];
            objs[0] =  bexp.getExpression1();
            objs[1] = bexp.getExpression2(); 

            for (int i=0;i<objs.length;i++){
            	ref_values = getALLRefForChildren(objs[i]);
                if (ref_values == null){
                    continue;
                }
                for (int j=0;j<ref_values.size();j++){
                    result.add(ref_values.get(j));
                }
            }
        }
        else if (isTripleExp(mexp2.expressionType())){
            //is triple
            ITriple texp = (ITriple)mexp2; 
            IExpression []objs = new IExpression[3];
            objs[0] = texp.getExpression1();
            objs[1] = texp.getExpression2(); 
            objs[2] = texp.getExpression3(); 

            for (int i=0;i<objs.length;i++){
            	ref_values = getALLRefForChildren(objs[i]);
                if (ref_values == null){
                    continue;
                }
                for (int j=0;j<ref_values.size();j++){
                    result.add(ref_values.get(j));
                }
            }
        }
        else if (isMultiExp(mexp2.expressionType())){
            //is multi expr
            IMulti mexp = (IMulti)mexp2; 
            IExpression []objs = mexp.getExpressions();

            for (int i=0;i<objs.length;i++){
            	ref_values = getALLRefForChildren(objs[i]);
                if (ref_values == null){
                    continue;
                }
                for (int j=0;j<ref_values.size();j++){
                    result.add(ref_values.get(j));
                }
            }
        }
        else{
            //leave it 
            return new Vector();
        }               
        return result;
    }


    /**
     * Collects sub-expressions of particular kinds from an expression tree,
     * renames reference, formula and parameter objects, checks references
     * against a catalog, and compares expressions for equality.
     */

    //------------------------------------------------------------------
    // Description : get all the query info references in an expression
    // Input Param :
    // Output Param: a vector of expression
    //------------------------------------------------------------------
    public static Vector getQueryInfoRefChildren( IExpression expr )
    {
        // Same collection pattern with query-info references as leaves, returning the tree's own
        // nodes in tree order.
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        if ( isQueryInfoReference( expr.expressionType( ) ) ) {
            v.add( expr );

            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            ISingle singleExpr = (ISingle) expr;

            return getQueryInfoRefChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            for ( int k = 0; k < expr2.length; k++ ) {
                v1 = getQueryInfoRefChildren( expr2[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isTripleExp( expr.expressionType( ) ) ) {
            ITriple triplePart = (ITriple) expr;

            IExpression[] expr3 = new IExpression[3];

            expr3[0] = triplePart.getExpression1( );
            expr3[1] = triplePart.getExpression2( );
            expr3[2] = triplePart.getExpression3( );

            for ( int k = 0; k < expr3.length; k++ ) {
                v1 = getQueryInfoRefChildren( expr3[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isMultiExp( expr.expressionType( ) ) ) {
            IMulti multiPart = (IMulti) expr;

            IExpression[] expr4 = multiPart.getExpressions( );

            for ( int k = 0; k < expr4.length; k++ ) {
                v1 = getQueryInfoRefChildren( expr4[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        }

        return new Vector( );
    }

    public static Vector getQueryInfoChildren( IExpression expr )
    {
        // Collects both query-info references and query-info formulas, in tree order.
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        if ( isQueryInfoReference( expr.expressionType( ) ) ||
                isQueryInfoFormula( expr.expressionType( ) ) ) {
            v.add( expr );

            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            ISingle singleExpr = (ISingle) expr;

            return getQueryInfoChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            for ( int k = 0; k < expr2.length; k++ ) {
                v1 = getQueryInfoChildren( expr2[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isTripleExp( expr.expressionType( ) ) ) {
            ITriple triplePart = (ITriple) expr;

            IExpression[] expr3 = new IExpression[3];

            expr3[0] = triplePart.getExpression1( );
            expr3[1] = triplePart.getExpression2( );
            expr3[2] = triplePart.getExpression3( );

            for ( int k = 0; k < expr3.length; k++ ) {
                v1 = getQueryInfoChildren( expr3[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isMultiExp( expr.expressionType( ) ) ) {
            IMulti multiPart = (IMulti) expr;

            IExpression[] expr4 = multiPart.getExpressions( );

            for ( int k = 0; k < expr4.length; k++ ) {
                v1 = getQueryInfoChildren( expr4[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        }

        return new Vector( );
    }

    public static Vector getDCRefChildren( IExpression expr )
    {
        // Collects container references; other leaves and unhandled node kinds contribute an empty
        // vector.
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        if ( isDataContainerReference( expr.expressionType( ) ) ) {
            v.add( expr );

            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            ISingle singleExpr = (ISingle) expr;

            return getDCRefChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            for ( int k = 0; k < expr2.length; k++ ) {
                v1 = getDCRefChildren( expr2[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isTripleExp( expr.expressionType( ) ) ) {
            ITriple triplePart = (ITriple) expr;

            IExpression[] expr3 = new IExpression[3];

            expr3[0] = triplePart.getExpression1( );
            expr3[1] = triplePart.getExpression2( );
            expr3[2] = triplePart.getExpression3( );

            for ( int k = 0; k < expr3.length; k++ ) {
                v1 = getDCRefChildren( expr3[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isMultiExp( expr.expressionType( ) ) ) {
            IMulti multiPart = (IMulti) expr;

            IExpression[] expr4 = multiPart.getExpressions( );

            for ( int k = 0; k < expr4.length; k++ ) {
                v1 = getDCRefChildren( expr4[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        }

        return new Vector( );
    }

    public static Vector getFormulaChildren( IExpression expr )
    {
        // Collects formula leaves. check and newExpWithQualifyNameExp use this list alongside
        // getRefChildren.
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        if ( isFormula( expr.expressionType( ) ) ) {
            v.add( expr );

            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            ISingle singleExpr = (ISingle) expr;

            return getFormulaChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            for ( int k = 0; k < expr2.length; k++ ) {
                v1 = getFormulaChildren( expr2[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isTripleExp( expr.expressionType( ) ) ) {
            ITriple triplePart = (ITriple) expr;

            IExpression[] expr3 = new IExpression[3];

            expr3[0] = triplePart.getExpression1( );
            expr3[1] = triplePart.getExpression2( );
            expr3[2] = triplePart.getExpression3( );

            for ( int k = 0; k < expr3.length; k++ ) {
                v1 = getFormulaChildren( expr3[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isMultiExp( expr.expressionType( ) ) ) {
            IMulti multiPart = (IMulti) expr;

            IExpression[] expr4 = multiPart.getExpressions( );

            for ( int k = 0; k < expr4.length; k++ ) {
                v1 = getFormulaChildren( expr4[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }
            return v;
        }

        return new Vector( );
    }

    public static Vector getQueryInfoFormulaChildren( IExpression expr )
    {
        // Collects query-info formulas only, in tree order.
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        if ( isQueryInfoFormula( expr.expressionType( ) ) ) {
            v.add( expr );

            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            ISingle singleExpr = (ISingle) expr;

            return getQueryInfoFormulaChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            for ( int k = 0; k < expr2.length; k++ ) {
                v1 = getQueryInfoFormulaChildren( expr2[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isTripleExp( expr.expressionType( ) ) ) {
            ITriple triplePart = (ITriple) expr;

            IExpression[] expr3 = new IExpression[3];

            expr3[0] = triplePart.getExpression1( );
            expr3[1] = triplePart.getExpression2( );
            expr3[2] = triplePart.getExpression3( );

            for ( int k = 0; k < expr3.length; k++ ) {
                v1 = getQueryInfoFormulaChildren( expr3[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isMultiExp( expr.expressionType( ) ) ) {
            IMulti multiPart = (IMulti) expr;

            IExpression[] expr4 = multiPart.getExpressions( );

            for ( int k = 0; k < expr4.length; k++ ) {
                v1 = getQueryInfoFormulaChildren( expr4[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        }

        return new Vector( );
    }

    public static Vector getParameterChildren( IExpression expr )
    {
        // Collects parameter leaves. check verifies each against the catalog, and getMNames merges
        // them after references and formulas.
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        if ( isParameter( expr.expressionType( ) ) ) {
            v.add( expr );

            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            ISingle singleExpr = (ISingle) expr;

            return getParameterChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            for ( int k = 0; k < expr2.length; k++ ) {
                v1 = getParameterChildren( expr2[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isTripleExp( expr.expressionType( ) ) ) {
            ITriple triplePart = (ITriple) expr;

            IExpression[] expr3 = new IExpression[3];

            expr3[0] = triplePart.getExpression1( );
            expr3[1] = triplePart.getExpression2( );
            expr3[2] = triplePart.getExpression3( );

            for ( int k = 0; k < expr3.length; k++ ) {
                v1 = getParameterChildren( expr3[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        } else if ( isMultiExp( expr.expressionType( ) ) ) {
            IMulti multiPart = (IMulti) expr;

            IExpression[] expr4 = multiPart.getExpressions( );

            for ( int k = 0; k < expr4.length; k++ ) {
                v1 = getParameterChildren( expr4[k] );

                if ( v1 != null ) {
                    for ( int i = 0; i < v1.size( ); i++ )
                        v.add( v1.get( i ) );
                }
            }

            return v;
        }

        return new Vector( );
    }


    public static void rename( IReference ref, String newName )
    {
        // Renaming needs the concrete ReferenceImpl setter; any other implementation throws
        // UnsupportedOperationException naming its class.
        if ( ref instanceof ReferenceImpl )
            ( (ReferenceImpl) ref ).setName( newName );
        else
            throw new UnsupportedOperationException( ref.getClass( )
                    .getName( )
                    + " can not set name!" );
    }

    public static void rename( IFormula formula, String newName )
    {
        // Same rule for formulas: only FormulaImpl can be renamed.
        if ( formula instanceof FormulaImpl )
            ( (FormulaImpl) formula ).setName( newName );
        else
            throw new UnsupportedOperationException( formula.getClass( )
                    .getName( )
                    + " can not set name!" );
    }

    public static void rename( IParameter param, String newName )
    {
        // Same rule for parameters: only ParameterImpl can be renamed.
        if ( param instanceof ParameterImpl )
            ( (ParameterImpl) param ).setName( newName );
        else
            throw new UnsupportedOperationException( param.getClass( )
                    .getName( )
                    + " can not set name!" );
    }

    public static void check( JetUUniverse universe,
            String folder,
            String dcName,
            JBusinessLogic bussinessLogic,
            IExpression expr ) throws ConditionException
    {
        // Validates every reference, formula and parameter of the tree against the catalog.
        // Failures are not thrown one at a time: each failing node is marked with setIsError and a
        // description and then collected. One ConditionException 8483 listing all of them is
        // thrown at the end, so the caller sees every problem at once and each node keeps its own
        // description.
        List exceptionExprs = new ArrayList( );
        Vector facts = new Vector( );
        facts = ExpressionToolKit.getRefChildren( expr );
        for ( int i = 0; i < facts.size( ); i++ )
        {
            IReference ref = (IReference) facts.get( i );
            
            if ( universe.getResourceByName( folder,
                    dcName,
                    ref.getName( ) ) == null )
            {
                // A qualified reference missing from the catalog is retried under the business
                // logic's mapping name. A qualified reference with no business logic throws
                // IllegalArgumentException at once, outside the collection.
                if ( ref.isQualifyName( ) )
                {
                    if ( bussinessLogic == null )
                        throw new IllegalArgumentException( "This expression is BL filter, but BL is Null!" );
                    
                    DataElementInfo businessField = (DataElementInfo) bussinessLogic.get( ref.getName( ) );
                    
                    String busRefName = businessField.getRefMappingName( );

                    if ( universe.getResourceByName( folder,
                            dcName,
                            busRefName ) == null )
                    {
                        ref.setIsError( true );
                        ref.setErrorDescription( "Can not find reference "
                                + busRefName + " in catalog!" );
                        
                        exceptionExprs.add( facts.get( i ) );
                    }
                }
                else
                {
                    ref.setIsError( true );
                    ref.setErrorDescription( "Can not find reference "
                            + ref.getName( ) + " in catalog!" );
                    
                    exceptionExprs.add( facts.get( i ) );
                }
            }
        }

        Vector formulas = new Vector( );
        formulas = ExpressionToolKit.getFormulaChildren( expr );
        for ( int i = 0; i < formulas.size( ); i++ )
        {
            IFormula formula = (IFormula) formulas.get( i );
            
            String formName = formula.getName( );
            if ( universe.getResourceByName( folder,
                    dcName,
                    formName ) == null )
            {
                formula.setIsError( true );
                formula.setErrorDescription( "Can not find formula " + formName
                        + " in catalog!" );
                exceptionExprs.add( formulas.get( i ) );
            
            }
        }

        Vector parameterVector = new Vector( );
        parameterVector = ExpressionToolKit.getParameterChildren( expr );
        for ( int i = 0; i < parameterVector.size( ); i++ )
        {
            IParameter ip = (IParameter) parameterVector.get( i );
            
            String paramName = ip.getName( );
            // Parameters are looked up with a null second argument instead of dcName.
            if ( universe.getResourceByName( folder,
                    null,
                    paramName ) == null )
            {
                ip.setIsError( true );
                ip.setErrorDescription( "Can not find parameter " + paramName
                        + " in catalog!" );
                
                exceptionExprs.add( parameterVector.get( i ) );
            
            }
        }

        if ( !exceptionExprs.isEmpty( ) )
        {
            throw new ConditionException( 8483,
                    new String[]{
                         exceptionExprs.toString( )
                    } );
        }
    }

    public static IUnCheckedVariableExpression[] getUnCheckedVariableExpressions( IUnCheckedExpression exp )
    {
        // Returns the variable leaves of an unchecked tree in left-to-right order, as the tree's
        // own objects, so replaceAllName can edit their values. Null or checked input gives an
        // empty array.
        if ( exp == null || !isUnCheckedExp( exp.expressionType( ) ) )
        {
            return new IUnCheckedVariableExpression[0];
        }
        List varExps = new ArrayList( );
        collectVariableExps( exp, varExps );
        return (IUnCheckedVariableExpression[]) varExps.toArray( new IUnCheckedVariableExpression[0] );
    }

    private static void collectVariableExps( IUnCheckedExpression exp,
            List varExps )
    {

        // Variable leaves are added as found. Any node kind outside the five handled ones throws
        // UnsupportedOperationException carrying its type code.
        if ( isVariableExp( exp.expressionType( ) ) )
        {
            varExps.add( exp );
        }
        else if ( isSingleExp( exp.expressionType( ) ) )
        {
            collectVariableExps( ( (IUnCheckedSingleExpression) exp ).getExpression( ),
                    varExps );
        }
        else if ( isBinaryExp( exp.expressionType( ) ) )
        {
            collectVariableExps( ( (IUnCheckedBinaryExpression) exp ).getExpression1( ),
                    varExps );
            collectVariableExps( ( (IUnCheckedBinaryExpression) exp ).getExpression2( ),
                    varExps );
        }
        else if ( isTripleExp( exp.expressionType( ) ) )
        {
            collectVariableExps( ( (IUnCheckedTripleExpression) exp ).getExpression1( ),
                    varExps );
            collectVariableExps( ( (IUnCheckedTripleExpression) exp ).getExpression2( ),
                    varExps );
            collectVariableExps( ( (IUnCheckedTripleExpression) exp ).getExpression3( ),
                    varExps );
        }
        else if ( isMultiExp( exp.expressionType( ) ) )
        {
            IUnCheckedExpression[] exp2s = ( (IUnCheckedMultiExpression) exp ).getExpressions( );
            for ( IUnCheckedExpression exp2 : exp2s )
            {
                collectVariableExps( exp2, varExps );
            }
        }
        else
        {
            throw new UnsupportedOperationException( ""
                    + exp.expressionType( ) );
        }
    }

    public static boolean equals( IExpression exp1, IExpression exp2 )
    {
        // Identical objects, including two nulls, are equal; a single null is not. Both sides must
        // then be in the same family, tested in the order tuple, unchecked, set, and mixed
        // families compare unequal.
        if ( exp1 == exp2 )
            return true;
        if ( exp1 == null || exp2 == null )
            return false;
        if ( isTupleExp( exp1.expressionType( ) )
                && isTupleExp( exp2.expressionType( ) ) )
        {
            return tupleExpsEqual( (ITupleExpression) exp1,
                    (ITupleExpression) exp2 );
        }
        else if ( isUnCheckedExp( exp1.expressionType( ) )
                && isUnCheckedExp( exp2.expressionType( ) ) )
        {
            return uncheckedExpsEqual( (IUnCheckedExpression) exp1,
                    (IUnCheckedExpression) exp2 );
        }
        else if ( isSetExp( exp1.expressionType( ) )
                && isSetExp( exp2.expressionType( ) ) )
        {
            return setExpsEqual( (ISetExpression) exp1,
                    (ISetExpression) exp2 );
        }
        else
            return false;
    }

    private static boolean tupleExpsEqual( ITupleExpression exp1,
            ITupleExpression exp2 )
    {

        // Delegates to the implementation's own equals for the arity both sides share; differing
        // arities give false.
        if ( isSingleTupleExp( exp1.expressionType( ) )
                && isSingleTupleExp( exp2.expressionType( ) ) )
        {
            return ( (ISingleTupleExpression) exp1 ).equals( (ISingleTupleExpression) exp2 );
        }
        else if ( isBinaryTupleExp( exp1.expressionType( ) )
                && isBinaryTupleExp( exp2.expressionType( ) ) )
        {
            return ( (IBinaryTupleExpression) exp1 ).equals( (IBinaryTupleExpression) exp2 );
        }
        else if ( isTripleTupleExp( exp1.expressionType( ) )
                && isTripleTupleExp( exp2.expressionType( ) ) )
        {
            return ( (ITripleTupleExpression) exp1 ).equals( (ITripleTupleExpression) exp2 );
        }
        else if ( isMultiLogicExp( exp1.expressionType( ) )
                && isMultiLogicExp( exp2.expressionType( ) ) )
        {
            return ( (IMultiLogicExpression) exp1 ).equals( (IMultiLogicExpression) exp2 );
        }
        else
            return false;
    }


    /** The ExpressionToolKit provide expression tool for java.
     * 
     */
  /** Checks whether two unchecked expressions are structurally equal.
   * 
   */
  private static boolean uncheckedExpsEqual(IUnCheckedExpression sourceExp, IUnCheckedExpression scrExp)
  {
    // Compares two unchecked trees structurally. Variables match by value only, and operators by
    // exact operation string, case included, so and and AND differ. Many-operand nodes need equal
    // lengths and pairwise equal children in the same order, so AND(A,B) and AND(B,A) are unequal.
    // Mismatched operators or kinds fall through to false.
    if(ExpressionToolKit.isVariableExp(sourceExp.expressionType())&&ExpressionToolKit.isVariableExp(scrExp.expressionType()))
    {
      IUnCheckedVariableExpression sourceVarExp = (IUnCheckedVariableExpression)sourceExp;
      IUnCheckedVariableExpression varExp = (IUnCheckedVariableExpression)scrExp;
      return sourceVarExp.getValue().equals(varExp.getValue());
    }
    else if(ExpressionToolKit.isSingleExp(sourceExp.expressionType())&&ExpressionToolKit.isSingleExp(scrExp.expressionType()))
    {
      IUnCheckedSingleExpression sourceSingleExp = (IUnCheckedSingleExpression)sourceExp;
      IUnCheckedSingleExpression singleExp = (IUnCheckedSingleExpression)scrExp;
      if(sourceSingleExp.getOperator().getOperationString().equals(singleExp.getOperator().getOperationString()))
      {
        return uncheckedExpsEqual(sourceSingleExp.getExpression(),singleExp.getExpression());
      }
    }
    else if(ExpressionToolKit.isBinaryExp(sourceExp.expressionType())&&ExpressionToolKit.isBinaryExp(scrExp.expressionType()))
    {
      IUnCheckedBinaryExpression sourceBinaryExp = (IUnCheckedBinaryExpression)sourceExp;
      IUnCheckedBinaryExpression binaryExp = (IUnCheckedBinaryExpression)scrExp;
      if(sourceBinaryExp.getOperator().getOperationString().equals(binaryExp.getOperator().getOperationString()))
      {
        return uncheckedExpsEqual(sourceBinaryExp.getExpression1(),binaryExp.getExpression1())
          &&uncheckedExpsEqual(sourceBinaryExp.getExpression2(),binaryExp.getExpression2());
      }
    }
    else if(ExpressionToolKit.isTripleExp(sourceExp.expressionType())&&ExpressionToolKit.isTripleExp(scrExp.expressionType()))
    {
      IUnCheckedTripleExpression sourceTripleExp = (IUnCheckedTripleExpression)sourceExp;
      IUnCheckedTripleExpression tripleExp = (IUnCheckedTripleExpression)scrExp;
      if(sourceTripleExp.getOperator().getOperationString().equals(tripleExp.getOperator().getOperationString()))
      {
        return uncheckedExpsEqual(sourceTripleExp.getExpression1(),tripleExp.getExpression1())
          &&uncheckedExpsEqual(sourceTripleExp.getExpression2(),tripleExp.getExpression2())
          &&uncheckedExpsEqual(sourceTripleExp.getExpression3(),tripleExp.getExpression3());
      }
    }
    else if(ExpressionToolKit.isMultiExp(sourceExp.expressionType())&&ExpressionToolKit.isMultiExp(scrExp.expressionType()))
    {
      IUnCheckedMultiExpression sourceMultiExp = (IUnCheckedMultiExpression)sourceExp;
      IUnCheckedMultiExpression multiExp = (IUnCheckedMultiExpression)scrExp;
      if(sourceMultiExp.getOperator().getOperationString().equals(multiExp.getOperator().getOperationString()))
      {
        IUnCheckedExpression[] sourceUnCheckedExps = sourceMultiExp.getExpressions();
        IUnCheckedExpression[] unCheckedExps = multiExp.getExpressions();
        if(sourceUnCheckedExps.length!=unCheckedExps.length)
        {
          return false;
        }
        else
        {
          for(int i=0,j=0;i<sourceUnCheckedExps.length;i++,j++)
          {
            IUnCheckedExpression tempExp = sourceUnCheckedExps[i];
            if(j<unCheckedExps.length)
            {
              if(uncheckedExpsEqual(tempExp,unCheckedExps[j]))
              {
                continue;
              }
              else
              {
                return false;
              }
            }
          }
          return true;
        }
      }
      else
      {
        return false;
      }
    }
    return false;
  }
  
  /** Checks whether two sort or topN expressions have the same expression string.
   * 
   */
  private static boolean setExpsEqual(ISetExpression sourceExp, ISetExpression scrExp)
  {
    // Sort and topN nodes are compared by their toExpString text. A ConditionException while
    // rendering is printed and the pair treated as unequal, as is a sort paired with a topN.
    if(ExpressionToolKit.isSortExp(sourceExp.expressionType())&&ExpressionToolKit.isSortExp(scrExp.expressionType()))
    {
      ISortExpression sortExp = (ISortExpression)sourceExp;
      ISortExpression scrSortExp = (ISortExpression)scrExp;
      try {
        return sortExp.toExpString().equals(scrSortExp.toExpString());
      } catch (ConditionException e) {
        e.printStackTrace();
      }
    }
    else if(ExpressionToolKit.isTopNExp(sourceExp.expressionType())&&ExpressionToolKit.isTopNExp(scrExp.expressionType()))
    {
      ITopNExpression topNExp = (ITopNExpression)sourceExp;
      ITopNExpression scrTopNExp = (ITopNExpression)scrExp;
      try {
        return topNExp.toExpString().equals(scrTopNExp.toExpString());
      } catch (ConditionException e) {
        e.printStackTrace();
      }
    }
    return false;    
  }
  
  /**
   * parses a string to IExpression
   * @param expStr The sring that will be parsed
   * @param jetUniverse THe universe which the queriable belongs to
   * @param databaseName The name of the database which the expression belongs to
   * @param queriableName The name of the queriable which the expression belongs to
   * @param formulas The global formulas that defined in the queriable
   * @return the parsed IExpression
   */
  public static IExpression parseStringToIExpression(String expStr, JetUUniverse jetUniverse, String databaseName, String queriableName,
      JetUFormula[] formulas)
  {
    // Parses the text in the context of one query of the database. The ResourceContainer gets an
    // empty parameter value list and the given formulas, and RawDataQueryTools.getExpresion parses
    // against the query's PSQL form. A null result means either that no query has that name or
    // that a DSException was printed during parsing.
    IExpression result = null;
    ParameterValueList params = new ParameterValueList();
    try
    {
      ResourceContainer resourceContainer = new ResourceContainer(jetUniverse, databaseName, params, formulas);    
      JetUQuery jetUQuery = jetUniverse.getDatabase(databaseName).GetQueryByResourceName(queriableName);
      if(jetUQuery!=null)
      {
        result = RawDataQueryTools.getExpresion(expStr, jetUQuery.getPsqlQuery(), resourceContainer);
      }
    }
    catch (DSException e)
    {
      e.printStackTrace();
    }
    return result;
  }
  
  
  
  /** Unify the string's format of expression
   * 
   */
  public static String unifyStringFormatOfExp(IExpression exp, boolean brackets) throws ConditionException
  {
    // Renders with getStringValue and, for many-operand nodes, strips the outer parentheses with
    // StringTools.removeBeginAndEndParentheses, so a rendering such as (A and B) becomes A and B.
    // Null input gives null.
    if(exp==null)
    {
    	return null;
    }
    
    String stringValue = exp.getStringValue(brackets);
    String result = null;
    if(ExpressionToolKit.isMultiExp(exp.expressionType()))
    {
      result = StringTools.removeBeginAndEndParentheses(stringValue);
    }
    else
    {
      result = stringValue;
    }
    return result;
  }
  
  /** Unify the string's format of expression
   * 
   */
  public static String unifyStringFormatOfExp(IExpression exp, JBusinessLogic bl, boolean brackets) throws ConditionException
  {
    // Same as the two-argument form but renders through the business logic; exp must not be null
    // here.
    String stringValue = exp.getStringValue(bl, brackets);
    String result = null;
    if(ExpressionToolKit.isMultiExp(exp.expressionType()))
    {
      result = StringTools.removeBeginAndEndParentheses(stringValue);
    }
    else
    {
      result = stringValue;
    }
    return result;
  }
  
  /** Checks whether the expression contains the "@UserName" special field.
   * 
   */
  public static boolean checkSPFieldInExp(IExpression exp)
  {
    // Only an unchecked variable whose whole value equals @UserName, with that exact case, counts;
    // a value that merely contains it does not. Single, binary, triple and many-operand unchecked
    // nodes are searched recursively, and any checked expression gives false.
    if(exp instanceof IUnCheckedVariableExpression)
    {
      IUnCheckedVariableExpression varExp = (IUnCheckedVariableExpression)exp;
      String str = varExp.getValue();
      if(str.equals("@UserName"))
      {
        return true;
      }
      return false;
    }
    else if(exp instanceof IUnCheckedSingleExpression)
    {
      IUnCheckedSingleExpression sourceSingleExp = (IUnCheckedSingleExpression)exp;
      return checkSPFieldInExp(sourceSingleExp.getExpression());
    }
    else if(exp instanceof IUnCheckedBinaryExpression)
    {
      IUnCheckedBinaryExpression sourceBinaryExp = (IUnCheckedBinaryExpression)exp;
      if(checkSPFieldInExp(sourceBinaryExp.getExpression1()))
      {
        return true;
      }
      if(checkSPFieldInExp(sourceBinaryExp.getExpression2()))
      {
        return true;
      }
    }
    else if(exp instanceof IUnCheckedTripleExpression)
    {
      IUnCheckedTripleExpression sourceTripleExp = (IUnCheckedTripleExpression)exp;
      IUnCheckedExpression[] exps = new IUnCheckedExpression[3];
      exps[0] = sourceTripleExp.getExpression1();
      exps[1] = sourceTripleExp.getExpression2();
      exps[2] = sourceTripleExp.getExpression3();
      for(int i=0;i<exps.length;i++)
      {
        if(checkSPFieldInExp(exps[i]))
        {
          return true;
        }
      }
    }
    else if(exp instanceof IUnCheckedMultiExpression)
    {
      IUnCheckedMultiExpression sourceMultiExp = (IUnCheckedMultiExpression)exp;
      IUnCheckedExpression[] sourceUnCheckedExps = sourceMultiExp.getExpressions();
      for(int i=0;i<sourceUnCheckedExps.length;i++)
      {
        if(checkSPFieldInExp(sourceUnCheckedExps[i]))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  
  /** Create binaryExp,and determine which type BinaryExplession will be created,the logic
   *  of this method is:
   *  1.as to the ConditonBinaryExpression, exp1 must be IVariableExpression
   *  2.as to the LogicBinaryExpression 
   *    exp1,exp2 can be IBooleanExpression or IVariableExpression
   * @param op
   * @param exp1
   * @param exp2
   * @return the created boolean expression
   * @throws ConditionException
   */
  public static IBooleanExpression createBinaryExpression(IOperator op,IExpression exp1, IExpression exp2) throws ConditionException
  {
   // Picks the implementation from the operator's type code. A binary condition operator needs a
   // variable left operand, and the right operand is cast to a variable. A binary logic operator
   // accepts a binary boolean or a variable on each side, four combinations. Other operand kinds,
   // single or many-operand boolean nodes included, reach the IllegalArgumentException naming both
   // classes; an operator of neither kind throws with the operator's class.
   if(OperatorToolKit.isConditionOperator(op.operatorType())&&OperatorToolKit.isBinaryOperator(op.operatorType()))
   {
     if(isVariableExp(exp1.expressionType()))
     {      
       return new BinaryConditionExpressionImpl((IBinaryConditionOperator)op, (IVariableExpression)exp1,(IVariableExpression) exp2);
     }     
   }
   else if(OperatorToolKit.isLogicOperator(op.operatorType())&&OperatorToolKit.isBinaryOperator(op.operatorType()))
   {         
     if(isBinaryBooleanExp(exp1.expressionType()))
     {
       if (isBinaryBooleanExp(exp2.expressionType())) //2 Boolean
       {
         return new BinaryLogicExpressionImpl((IBinaryLogicOperator) op,(IBooleanExpression)exp1,(IBooleanExpression)exp2);
       }
       else if (isVariableExp(exp2.expressionType())) //1 Boolean 1 VariableExp
       {
         return new BinaryLogicExpressionImpl((IBinaryLogicOperator) op,(IBooleanExpression)exp1, (IVariableExpression) exp2);
       }            
     }
     else if (isVariableExp(exp1.expressionType()))
     {
       if (isBinaryBooleanExp(exp2.expressionType())) //1 Boolean 1VariableExp
       {
         return new BinaryLogicExpressionImpl((IBinaryLogicOperator) op, (IVariableExpression)exp1, (IBooleanExpression) exp2);
       }
       else if (isVariableExp(exp2.expressionType())) //2 VariableExp
       {
         return new BinaryLogicExpressionImpl((IBinaryLogicOperator) op, (IVariableExpression)exp1,(IVariableExpression) exp2);
       }
     }
   }
   else
   {
     throw new IllegalArgumentException("Unknow op " + op.getClass().getName());
   }
   
   throw new IllegalArgumentException("Unknow exp1 " + exp1.getClass().getName()
       + "   exp2 " + exp2.getClass().getName()
       );
  }

  public static IExpression createTripleExpression(IOperator op,
                                                                       IExpression exp1, IExpression exp2,
                                                                       IExpression exp3) throws ConditionException
  {
    // Builds a triple condition only for a ternary condition operator over three variable
    // operands; anything else throws IllegalArgumentException naming the three operand classes.
    if(OperatorToolKit.isConditionOperator(op.operatorType())&&OperatorToolKit.isTernaryOperator(
        op.operatorType())&&isVariableExp(exp1.expressionType())
        &&isVariableExp(exp1.expressionType())&&isVariableExp(
        exp2.expressionType())&&isVariableExp(exp3.expressionType()))
    {
       return new TripleConditionExpressionImpl((ITripleConditionOperator) op, (IVariableExpression)exp1,
           (IVariableExpression) exp2, (IVariableExpression) exp3);
     }
    throw new IllegalArgumentException("Unknow exp1 " + exp1.getClass().getName()
        + "   exp2 " + exp2.getClass().getName()
        + "   exp3 " + exp3.getClass().getName());
  }
  
  
  /** Clones the expression and replaces its reference names with the mapping names
   *  of the matching nodes of the queriable's business logic or business view.
   * 
   */
  private static IExpression newExpWithMappingNames(JetUUniverse jetUniverse, 
                                              String dataBaseName, 
                                              String queryName, 
                                              JBusinessLogic tempBL, 
                                              IExpression oldExp)
  {
    // Needs all five arguments non-null, else null. The expression is cloned, and each reference
    // in the clone is renamed through the node of the same name in the queriable's business logic
    // or business view. A clone failure is logged at debug level and the null clone is returned.
    // Any reference without a matching node makes the whole result null. Each reference must be a
    // ReferenceImpl because of the cast.
    if(jetUniverse!=null&&dataBaseName!=null&&queryName!=null&&tempBL!=null&&oldExp!=null)
    {
      JetUQueriable resourceQueriable = jetUniverse.getQueriableByResourceName(dataBaseName,queryName);
      if(resourceQueriable==null)
      {
        return null;
      }
      else
      {
        JBusinessLogic temp = null;
        if(tempBL.getElementType()==0)//BL
        {
          temp = resourceQueriable.getBL();
        }
        else if(tempBL.getElementType()==1)//BV
        {
          temp = resourceQueriable.getBV();
        }
        IExpression exp = null;
        try {
          //clone a new exp from the old exp 
          exp = ExpressionToolKit.cloneExpression(oldExp);
        } catch (ConditionException e) {
          log.debug("Expression clone error.",e);
        }
        if(exp!=null)
        {
          //Get all the children of this exp which are kindOf reference.
          Vector refChildrenTemp = ExpressionToolKit.getRefChildren(exp);
          
          //rename each reference to the mapping name of its BLNode and mark it as not qualified.
          for(int j=0;j<refChildrenTemp.size();j++)
          {          
            String oldKey = "";
            ReferenceImpl referenceImpl = (ReferenceImpl)refChildrenTemp.get(j);
            try {
              oldKey = referenceImpl.getName();
            } catch (ConditionException e) {
              log.debug("Get name of Reference error.",e);
            }
            BLNode temNode = temp.get(oldKey);
            if(temNode==null)
            {
              log.debug("BLNode "+oldKey+"don't find!");
              return null;//if can't find any node then return null
            }
            else
            { 
              //change the mappingName of reference
              switch (temNode.getElementType())
              {
                case 4://dimension
                {
                  String mappingName = ((Dimension)temNode).getRefMappingName();
                  referenceImpl.setName(mappingName);                             
                  break;
                }
                case 5://measure
                {
                  String mappingName = ((Measure)temNode).getRefMappingName();
                  referenceImpl.setName(mappingName);                             	
                 break;
                }
                case 7://detail
                {
                  String mappingName = ((DetailInfo)temNode).getRefMappingName();
                  referenceImpl.setName(mappingName);                             
                 break;
                }  
                default:
              }            
              
              // The qualified flag is cleared for every node type, including types outside the
              // three cases, whose names stay unchanged.
              referenceImpl.setIsQualifyName(false);
            }
          }
        }
        return exp;
      }
    }
    return null; 
  }
  
  private static IExpression newExpWithQueriableNames(JetUUniverse jetUniverse,
                                          String dataBaseName, 
                                          String queryName, 
                                          int qnameType, 
                                          String qname, 
                                          IExpression oldExp)
  {
    // Rewrites only when the chosen business logic (type 0) or business view (type 1) exists and
    // its name equals qname ignoring case; every other case, other type values included, returns
    // null.
    if((jetUniverse!=null&&dataBaseName!=null&&queryName!=null&&qname!=null&&oldExp!=null))
    {
      JetUQueriable jetQueriable = jetUniverse.getQueriableByResourceName(dataBaseName,queryName);
      if(jetQueriable==null)
      {
        return null;
      }
      else
      {
        JBusinessLogic tempBL = null;
        if (qnameType == 0)//BL
        {
          tempBL = jetQueriable.getBL();
          if(tempBL!=null)
          {
            if(tempBL.getName().equalsIgnoreCase(qname))
            {
              return newExpWithMappingNames(jetUniverse,dataBaseName,queryName,tempBL,oldExp);
            }
          }                              
        }
        else if(qnameType == 1)//BV
        {
          tempBL = jetQueriable.getBV();
          if(tempBL!=null)
          {
            if(tempBL.getName().equalsIgnoreCase(qname))
            {
              return newExpWithMappingNames(jetUniverse,dataBaseName,queryName,tempBL,oldExp);
            }
          }
        }
      }
    }    
    return null;
  }
  
  
  public static IExpression newExpWithQualifyNameExp(JetUUniverse jetUniverse,
      JetRptReport jetRPTReport, String dataBaseName, 
      String queryName, int qnameType, String qname, IExpression oldExp)
  {
    // Defaults isNeedBasedQuery to true, so measures are renamed to their based fields.
    return newExpWithQualifyNameExp(jetUniverse, jetRPTReport, dataBaseName,
        queryName, qnameType, qname, oldExp, true);
  }
  
  /** @return a clone of oldExp in which every reference and formula name is replaced by the
   *  mapping name of the corresponding BLNode of the scope, or null if a node can't be found.
   *  Without a report the business logic or business view of the queriable is used.
   */
  public static IExpression newExpWithQualifyNameExp(JetUUniverse jetUniverse,
                                              JetRptReport jetRPTReport, 
                                              String dataBaseName, 
                                              String queryName, 
                                              int qnameType, 
                                              String qname, 
                                              IExpression oldExp, boolean isNeedBasedQuery)
  {
    // Scope type is 1 for business logic, 2 for business view and 0 otherwise. References are
    // processed before formulas, each looked up in the scope by its qualified name, and one
    // unknown name makes the whole result null. On-the-fly measures map to their based field name
    // when the based query is needed. Report formulas, on-the-fly formulas and detail nodes map to
    // their mapping names.
    IExpression exp = null;
    if((jetUniverse!=null&&dataBaseName!=null&&queryName!=null&&qname!=null&&oldExp!=null))
    {
      if(jetRPTReport==null)
      {
       return ExpressionToolKit.newExpWithQueriableNames(jetUniverse,dataBaseName,queryName,qnameType,qname,oldExp);
      }
      else
       {
         int scopeType = 0;  //The element type of the scope
         if (qnameType == 0)//BL
         {
           scopeType = 1;
         }
         else if(qnameType == 1)//BV
         {
           scopeType = 2;
         }
         Scope scope = new Scope(jetRPTReport,jetUniverse,dataBaseName,queryName,qname,scopeType);
         try {
          exp = ExpressionToolKit.cloneExpression(oldExp);
         } catch (ConditionException e) {
          log.debug("Expression clone error.",e);
         }
         if(exp!=null)
         {
           Vector refChildrenTemp = ExpressionToolKit.getRefChildren(exp);
           Vector fmlChildrenTemp = ExpressionToolKit.getFormulaChildren(exp);
           Vector collectTemp = new Vector();
           collectTemp.addAll(refChildrenTemp);
           collectTemp.addAll(fmlChildrenTemp);
           for(int j=0;j<collectTemp.size();j++)
           {
             ReferenceImpl referenceImpl = null;
             FormulaImpl formulaImpl = null;
             Object obj = collectTemp.get(j);
             String key = "";
             String newKey = "";
             if(obj instanceof ReferenceImpl)
             {
               referenceImpl = (ReferenceImpl)obj;       
               try {
                 key = referenceImpl.getName();
               } catch (ConditionException e) {
                 log.debug("Get name of Reference error.",e);
               }
             }
             else if(obj instanceof FormulaImpl)
             {
              formulaImpl = (FormulaImpl)obj;
              try {
                key = formulaImpl.getName();
              } catch (ConditionException e) {
                log.debug("Get name of fml error.",e);
              }
             }
             
             BLNode temNode = scope.getBLNodeByBLQualifyName(key);
             if(temNode==null)
             {
               log.debug("BLNode "+key+" don't find!");
               return null;//if can't find any node then return null
             }
             else
             {                 
               switch (temNode.getElementType())
               {
                 case 4://dimension
                 {
                   newKey = ((Dimension)temNode).getRefMappingName();
                   break;
                 }
                 case 5://measure
                 {
                   if(isNeedBasedQuery)
                   {
                     if(temNode instanceof JetRptFlyMeasure)
                     {
                       newKey = ((JetRptFlyMeasure)temNode).getBasedFieldName();
                     }
                     else
                     {
                       newKey = ((Measure)temNode).getRefMappingName();
                     }                                                             
                   }
                   else
                   {
                     //measures keep their names when the based query isn't needed
                     continue;
                   }
                   break;
                 }
                 case 7://detail
                 {
                   if(temNode instanceof JetRptFormula)
                   {
                     newKey = ((DataElementInfo)temNode).getRefMappingName();
                   }
                   else if(temNode instanceof JetRptFlyFormula)
                   {
                    newKey = ((JetRptFlyFormula)temNode).getRefMappingName();
                   }
                   else
                   {
                     newKey = ((DetailInfo)temNode).getRefMappingName();
                   }
                   break;
                 }  
                 default:
               }            
               
               // References are also marked unqualified; formulas are only renamed.
               if(referenceImpl!=null)
               {
                 referenceImpl.setName(newKey);
                 referenceImpl.setIsQualifyName(false);
               }
               else if(formulaImpl!=null)
               {
                 formulaImpl.setName(newKey);
               }
             }
           }
         }
       }
     }
    return exp;
  }
  
  /** Creat SubExpression for MultiExpression
   * 
   */
  public static IExpression[] getSubExpsofMultiExp(IUnCheckedMultiExpression exp)
  {
    // Flattens every nesting level whatever the operator, unlike flattenMultiExp, so AND(A, OR(B,
    // C)) gives [A, B, C]. A null expression gives an empty array.
    if(exp==null)
    {
      return new IExpression[0];
    }
    Vector vec = new Vector();
    ExpressionToolKit.collectNonMultiExps(exp,vec);
    IExpression[] result = new IExpression[vec.size()];
    for(int i=0;i<vec.size();i++)
    {
      IExpression tempExp = (IExpression)vec.get(i);
      result[i] = tempExp;
    }
    return result;
  }
  
  /** Collects the non-multi sub expressions of exp into vec, descending into nested MultiExpressions.
   * 
   */
  private static void collectNonMultiExps(IExpression exp,Vector vec)
  {
    // Depth-first: non-multi nodes are added in order, and each many-operand node is replaced by
    // its descendants.
    if(exp instanceof IUnCheckedMultiExpression)
    {
      IUnCheckedExpression[] tempExps = ((IUnCheckedMultiExpression)exp).getExpressions();
      for(int i=0;i<tempExps.length;i++)
      {
        collectNonMultiExps(tempExps[i],vec);
      }
    }
    else
    {
      vec.add(exp);
    }
  }
  
  //a method to replace all the referenceName or formulaName which defined in the editor.
  public static void replaceAllName(IUnCheckedExpression exp,String oldName,String newName)
  {
    // Edits the tree in place through setValue on its variable leaves. Pattern.quote makes oldName
    // literal, so dots or brackets in it match themselves, and quoteReplacement keeps a $ in
    // newName literal. The lookahead prevents partial matches: with oldName A, @AB is left
    // unchanged.
    if(exp==null)
    {
      return;
    }
    else
    {
      IUnCheckedVariableExpression[] var = getUnCheckedVariableExpressions(exp);
      for(int i=0;i<var.length;i++)
      {
        IUnCheckedVariableExpression temp1 = var[i];
        String tempValue = temp1.getValue();
        // Every occurrence of both the "@name" and ":name" forms that is not followed by a further
        // name character is replaced. For example, with oldName "A" and newName "B", "@A" becomes
        // "@B" and "x:A" becomes "x:B".
        tempValue = tempValue.replaceAll("@"+Pattern.quote(oldName)+"(?![\\p{L}\\p{N}_])",Matcher.quoteReplacement("@"+newName));
        tempValue = tempValue.replaceAll(":"+Pattern.quote(oldName)+"(?![\\p{L}\\p{N}_])",Matcher.quoteReplacement(":"+newName));
        temp1.setValue(tempValue);
      }
    }
  }
  
  /**
   * Get the names of the references and formulas of the specified expression.
   * A null expression yields null.
   * 
   * @param expression
   *          IExpression
   * @return String[]
   * @throws DSException
   */
  public static String[] getMNames(IExpression expression) throws DSException
  {
    // Merges references, formulas and parameters, in that order, keeping the trimmed non-blank
    // names of the references and formulas; duplicates are kept. Any exception, one from getName
    // included, becomes DSException 4185.
    if (expression == null)
    {
      return null;
    }
    
    Vector vNames = new Vector( );
    Vector fmlChildren = ExpressionToolKit.getFormulaChildren( expression );
    Vector refChildren = ExpressionToolKit.getRefChildren( expression );
    Vector pmtChildren = ExpressionToolKit.getParameterChildren( expression );
    Vector vecTemp = new Vector( );//merge fmlChildren and refChildren and pmtChildren
    
    if(refChildren!=null)
    {
      vecTemp.addAll( refChildren );
    }
    if(fmlChildren!=null)
    {
      vecTemp.addAll( fmlChildren );
    }
    if(pmtChildren!=null)
    {
      vecTemp.addAll( pmtChildren );
    }

    try
    {
      for ( int i = 0; i < vecTemp.size( ); i++ )
      {
        String value = null;
        Object obj = vecTemp.get( i );
        
        if ( obj instanceof IReference )
        {
          value = ((IReference)obj).getName( ).trim( );
        }
        else if ( obj instanceof IFormula )
        {
          value = ((IFormula)obj).getName( ).trim( );
        }
        
        if(!StringTools.isEmptyStringWithTrim( value )){
          vNames.addElement( value );
        }
      }
      
      return (String[])vNames.toArray( new String[0]);
    }
    catch ( Exception e )
    {
      throw new DSException( 4185, e );
    }
  }
}
