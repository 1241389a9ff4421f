package jet.dataengine.api.expression;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.IBinaryBooleanExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.util.DSLog;
import jet.universe.JetUFormula;
import jet.universe.JetUUniverse;

public class ExpressionToolKit {
    private static final int KIND_NONE = -1;
    private static final int KIND_ONE = 1;
    private static final int KIND_TWO = 2;
    private static final int KIND_THREE = 3;
    public static final int OPERATOR_POSITION_FRONT = 1;
    public static final int OPERATOR_POSITION_MIDDLE = 2;
    public static final int OPERATOR_POSITION_BACK = 3;
    private static IOperatorInforFactory operatorInfoFactory;
    private static IExpressionFactory expressionFactory;
    static private final DSLog log;
    private static IOperatorFactory operatorFactory;

    private ExpressionToolKit() {
    }

    //判断是否是变量表达式,is variable expression or not
    public static boolean isVariableExp(int expressionType) {
        // Type predicates test bits of the expression type code. A composite mask such as 32769
        // (0x8001) requires every set bit, so a reference must also carry the variable bit 0x8000.
        return (expressionType & 0x8000) == 32768;
    }

    //判断是否是元表达式,is tuple expression or not
    public static boolean isTupleExp(int expressionType) {
        return (expressionType & 0x1000) == 4096;
    }

    public static boolean isCalculateExp(int expressionType) {
        return (expressionType & 0x4000) == 16384;
    }

    //判断是否是元集表达式,is set expression or not
    public static boolean isSetExp(int expressionType) {
        return (expressionType & 0x2000) == 8192;
    }

    public static boolean isRelationExp(int expressionType) {
        return (expressionType & 0x10000) == 65536;
    }

    public static boolean isSingleExp(int expressionType) {
        return (expressionType & 0x20000) == 131072;
    }

    public static boolean isBinaryExp(int expressionType) {
        return (expressionType & 0x40000) == 262144;
    }

    public static boolean isTripleExp(int expressionType) {
        return (expressionType & 0x80000) == 524288;
    }

    public static boolean isMultiExp(int expressionType) {
        return (expressionType & 0x200000) == 2097152;
    }

    public static boolean isReference(int expressionType) {
        // Mask 32769 is 0x8000 | 0x1, so this matches only codes that are variable expressions and
        // also carry bit 0x1.
        return (expressionType & 32769) == 32769;
    }

    public static boolean isDataContainerReference(int expressionType) {
        // Mask 32832 is 0x8000 | 0x40. Both bits must be set; 0x40 alone does not match.
        return (expressionType & 32832) == 32832;
    }

    public static boolean isDataContainerFormula(int expressionType) {
        // Mask 33024 is 0x8000 | 0x100, so the variable bit is required together with 0x100.
        return (expressionType & 33024) == 33024;
    }

    public static boolean isQueryInfoReference(int expressionType) {
        // Mask 32800 is 0x8000 | 0x20.
        return (expressionType & 32800) == 32800;
    }

    public static boolean isConstant(int expressionType) {
        // Mask 32770 is 0x8000 | 0x2.
        return (expressionType & 32770) == 32770;
    }

    public static boolean isFormula(int expressionType) {
        // Mask 32772 is 0x8000 | 0x4. A code that sets several low bits alongside 0x8000 can
        // satisfy more than one of these variable predicates at once.
        return (expressionType & 32772) == 32772;
    }

    public static boolean isQueryInfoFormula(int expressionType) {
        return (expressionType & 32896) == 32896;
    }

    public static boolean isParameter(int expressionType) {
        // Mask 32776 is 0x8000 | 0x8.
        return (expressionType & 32776) == 32776;
    }

    public static boolean isVariableList(int expressionType) {
        // Mask 32784 is 0x8000 | 0x10.
        return (expressionType & 32784) == 32784;
    }

    //判断是否是关系模型表达式,is relation define
    public static boolean isRelationModelExp(int expressionType) {
        // Mask 229376 is 0x10000 | 0x20000 | 0x8000 | 0x4000 ... checked as a whole, so every bit
        // in it must be present. The RDB and XML variants below add 0x20 and 0x40 on top of this
        // same mask, so they imply this predicate.
        return (expressionType & 229376) == 229376;
    }

    public static boolean isRDBRelationModelExp(int expressionType) {
        return (expressionType & 229408) == 229408;
    }

    public static boolean isXMLRelationModelExp(int expressionType) {
        return (expressionType & 229440) == 229440;
    }

    //判断是否是单目关系表达式
    public static boolean isSingleRelationExp(int expressionType) {
        // Mask 196608 is 0x10000 | 0x20000, meaning relation and single at once.
        return (expressionType & 196608) == 196608;
    }

    //判断是否是双目关系表达式
    public static boolean isBinaryRelationExp(int expressionType) {
        // Mask 327680 is 0x10000 | 0x40000, meaning relation and binary at once.
        return (expressionType & 327680) == 327680;
    }

    //判断是否是布尔表达式,is boolean expresion or not
    public static boolean isBooleanExp(int expressionType) {
        // Mask 1052672 is 0x100000 | 0x1000, so every boolean expression is also a tuple
        // expression. The logic (+0x1) and condition (+0x2) masks extend it, so both imply
        // boolean.
        return (expressionType & 1052672) == 1052672;
    }

    //判断是否是逻辑表达式
    public static boolean isLogicExp(int expressionType) {
        return (expressionType & 1052673) == 1052673;
    }

    //判断是否是条件表达式
    public static boolean isConditionExp(int expressionType) {
        return (expressionType & 1052674) == 1052674;
    }

    // 判断是否是单目条件表达式
    public static boolean isSingleConditionExp(int expressionType) {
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
        return (isMultiExp(expressionType) && isLogicExp(expressionType));
    }

    //判断是否是单目元表达式
    public static boolean isSingleTupleExp(int expressionType) {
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
        // Mask 139265 is 0x20000 | 0x2000 | 0x1, so a sort expression is a single set expression
        // with bit 0x1. Top-N uses 0x2 in place of 0x1.
        return (expressionType & 139265) == 139265;
    }

    //判断是否是topN表达式
    public static boolean isTopNExp(int expressionType) {
        return (expressionType & 139266) == 139266;
    }

    //判断是否是单目计算表达式
    public static boolean isSingleCalculateExp(int expressionType) {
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
        // This is an exact match on the operator type, not a mask test. Only these two operator
        // codes count as like or not-like.
        return type == 556793860 || type == 556793864;
    }

    public static boolean isSpecFuncExp(int expressionType) {
        // This is an exact equality, not a bit test, so no extra flag bits may be present.
        return expressionType == 335544321;
    }

    public static boolean isUnCheckedExp(int expressionType) {
        // Bit 0x400000 can be combined with any other type bits.
        return (expressionType & 4194304) == 4194304;
    }

    /**
     * Collects reference names found by walking single, binary, triple and multi expressions. A
     * null input gives an empty array, but a non-reference leaf, or a composite with no
     * references, gives null. Duplicates are kept in walk order.
     */
    public static String[] getDependentRefNames(IExpression exp) throws DSException {
        if (exp == null) {
            return new String[0];
        }

        List result = new ArrayList();
        String name;
        // The reference check comes before the arity checks, so a reference node is always treated
        // as a leaf.
        if (isReference(exp.expressionType())) {
            try {
                name = new String(exp.getName());
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            return new String[]{name};
        }

        if (isSingleExp(exp.expressionType())) {
            // A single expression returns its child's result directly, so it can be null or empty
            // depending on the child.
            return getDependentRefNames(((ISingle) exp).getExpression());
        }

        if (isBinaryExp(exp.expressionType())) {
            addAllNames(getDependentRefNames(((IBinary) exp).getExpression1()), result);
            addAllNames(getDependentRefNames(((IBinary) exp).getExpression2()), result);
            // Composite nodes return null rather than an empty array when nothing is found.
            // Callers must handle both.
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
     * Works like the single-argument form, but formulas are expanded into the database fields they
     * refer to. These are looked up in the universe by folder, user and formula name.
     */
    public static String[] getDependentRefNames(IExpression exp, JetUUniverse universe, String folderName, String userName) throws DSException {
        if (exp == null) {
            return new String[0];
        }

        List refFieldList = new ArrayList();
        String aliasName;
        // References are tested before formulas, so a code that matches both masks yields the
        // alias name and not the expanded fields.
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
                // The cast assumes the resource found under this name is a JetUFormula. Any other
                // resource type fails with ClassCastException instead of DSException.
                dBFields = ((JetUFormula) universe.getResourceByName(folderName, userName, exp.getName())).getRefAllDbFld();
            } catch (ConditionException e) {
                throw new DSException(8002);
            }
            String[] dBFieldArray = (String[]) (String[]) dBFields.toArray(new String[0]);
            return dBFieldArray;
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
     * Copies the list in order. Elements must be Strings or the cast throws.
     */
    private static String[] toStringArray(List result) {
        String[] array = new String[result.size()];
        for (int i = 0; i < result.size(); i++) {
            array[i] = (String) result.get(i);
        }
        return array;
    }

    /**
     * Null name arrays are skipped. This lets callers merge child results that may be null without
     * checking first.
     */
    private static void addAllNames(String[] names, List result) {
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                result.add(names[i]);
            }
        }

    }

    /**
     * Collects parameter names. A variable list is searched element by element, and empty results
     * come back as null, the same as getDependentRefNames.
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

        // Variable lists are handled before the arity checks, so their elements are searched even
        // if the code also carries an arity bit.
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
     * Collects formula names. Unlike the other collectors, it returns an empty array rather than
     * null whenever nothing is found, except when a single child itself yields null.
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
     * Wraps the two operands into an array. Both go through the same operand checks as the array
     * form.
     */
    public static IMultiLogicExpression buildAndExpression(IExpression exp1, IExpression exp2) throws ConditionException {
        return buildAndExpression(new IExpression[]{exp1, exp2});
    }

    /**
     * An operand is accepted if it is any boolean expression, or a variable expression. Among
     * variables, a non-null constant is accepted only if its value is "true" or "false" (any
     * case). A variable list is accepted only if every element passes. Other variable kinds,
     * including parameters and references, are always accepted.
     */
    private static boolean isValidConditionOperand(IExpression operand) throws ConditionException {
        if (isBooleanExp(operand.expressionType())) {
            return true;
        }

        if (isVariableExp(operand.expressionType())) {
            if (isConstant(operand.expressionType())) {
                IConstant constant = (IConstant) operand;
                // A null constant is rejected before getValue is read.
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

            // This is also reached by a constant whose value is not "true" or "false", so such a
            // constant is accepted.
            return true;
        }

        return false;
    }

    /**
     * Builds an AND over all the operands. Assertions catch null elements only when assertions are
     * enabled. A null array passes the first guard and then fails at subExps.length with
     * NullPointerException.
     */
    public static IMultiLogicExpression buildAndExpression(IExpression[] subExps) throws ConditionException {
        if (subExps != null) {
            for (int i = 0; i < subExps.length; i++) {
                assert subExps[i] != null : "sub exps was null";
            }
        }

        // Every operand must pass before the expression is built. The first failure throws 8216,
        // and no partial expression is created.
        for (int i = 0; i < subExps.length; i++) {
            if (!isValidConditionOperand(subExps[i])) {
                throw new ConditionException(8216);
            }
        }

        // The multi-logic operator code chosen here is what makes this an AND. buildOrExpression
        // differs only in this code.
        return ExpressionFactoryCreator.getIExpressionFactory().createMultiLogicExp(ExpressionFactoryCreator.getIOperatorFactory().createMultiLogicOp(-2125463550), subExps);
    }

    /**
     * Builds an OR with the same validation rules as buildAndExpression, including the behaviour
     * of a null array.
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

        // This stage only rejects other expression kinds (8218). Invalid boolean-like operands,
        // such as a null constant, fail in the next check (8219).
        if (!isBooleanExp(exp.expressionType()) && !isVariableExp(exp.expressionType())) {
            throw new ConditionException(8218);
        }

        if (!isValidConditionOperand(exp)) {
            throw new ConditionException(8219);
        } else {
            IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory();
            IOperatorFactory opFactory = ExpressionFactoryCreator.getIOperatorFactory();
            // The cast, and so the overload of createSingleLogicExp that is called, depends on
            // whether the operand is boolean or variable.
            return (IExpression) (isBooleanExp(exp.expressionType()) ? factory.createSingleLogicExp(opFactory.createNotOp(), (IBooleanExpression) exp) : factory.createSingleLogicExp(opFactory.createNotOp(), (IVariableExpression) exp));
        }
    }

    /**
     * True if exp is a tuple, or if a chain of set expressions leads down to a tuple. The walk
     * stops at the first node that is neither.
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
     * Only exp itself is checked. Nested expressions are not searched.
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

    public static boolean containedSortExp(IExpression exp) {
        if (exp == null) {
            return false;
        } else if (!isSortExp(exp.expressionType())) {
            return isSetExp(exp.expressionType()) && ((ISetExpression) exp).getExpression() != null ? containedSortExp(((ISetExpression) exp).getExpression()) : false;
        } else {
            return true;
        }
    }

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
     * Walks down nested set expressions to the innermost set. If the set directly holds a tuple,
     * that tuple is detached and the same root is returned, changed in place. Otherwise it throws
     * 8220.
     */
    public static IExpression removeTupleExp(IExpression leftExp) throws DSException {
        IExpression sourceExp = leftExp;
        IExpression previousSet = leftExp;
        IExpression sexp = null;
        if (leftExp == null) {
            return null;
        } else {
            // If the root is not a set, sexp stays null and 8220 is thrown.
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
                throw new DSException(8221, e);
            }
        }
    }

    /**
     * The cast happens before the null check. A non-null exp that is not an ISetExpression throws
     * ClassCastException.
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
     * Returns the first tuple found by following set expressions downward, or null if the chain
     * ends or reaches any other kind.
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
        // A factory lookup failure is rethrown unchecked. This makes class initialization fail, so
        // every later use of this class fails as well.
        log = DSLog.getDSLog(ExpressionToolKit.class.getName());

        try {
            expressionFactory = ExpressionFactoryCreator.getIExpressionFactory();
            operatorFactory = ExpressionFactoryCreator.getIOperatorFactory();
            operatorInfoFactory = ExpressionFactoryCreator.getIOperatorInforFactory();
        } catch (ConditionException e) {
            throw new RuntimeException(e);
        }
    }
}
