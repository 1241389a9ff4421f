package jet.dataengine.api.expression;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.expression.variable.ParameterImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.IBinaryTupleExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleTupleExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;

/**
 * Collects sub-expressions of particular kinds from an expression tree,
 * renames reference, formula and parameter objects, checks references
 * against a catalog, and compares expressions for equality.
 */
public class ExpressionToolKit
{
    //------------------------------------------------------------------
    // Description : get all the query info references in an expression
    // Input Param :
    // Output Param: a vector of expression
    //------------------------------------------------------------------
    public static Vector getQueryInfoRefChildren( IExpression expr )
    {
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        // A matching node is returned on its own; its children are never searched, so a reference
        // nested inside another reference is not collected.
        if ( isQueryInfoReference( expr.expressionType( ) ) ) {
            v.add( expr );

            // v always holds expr here, so this branch never returns null; callers still guard
            // against null from the recursive calls.
            if ( v.size( ) == 0 ) {
                return null;
            } else {
                return v;
            }
        } else if ( isSingleExp( expr.expressionType( ) ) ) {
            // A single node adds nothing of its own, so its child's result is returned as is
            // rather than copied into v.
            ISingle singleExpr = (ISingle) expr;

            return getQueryInfoRefChildren( singleExpr.getExpression( ) );
        } else if ( isBinaryExp( expr.expressionType( ) ) ) {
            IBinary binaryExpr = (IBinary) expr;

            IExpression[] expr2 = new IExpression[2];

            expr2[0] = binaryExpr.getExpression1( );
            expr2[1] = binaryExpr.getExpression2( );

            // Results are appended in child order, left to right, so the vector lists matches in
            // the order they occur in the tree. Duplicates are kept: the same reference used twice
            // appears twice.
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

        // Any other node type is a leaf of no interest and yields an empty vector, never null.
        return new Vector( );
    }

    /**
     * Like getQueryInfoRefChildren, but a node matches if it is either a query info reference or a
     * query info formula.
     */
    public static Vector getQueryInfoChildren( IExpression expr )
    {
        Vector v = new Vector( );
        Vector v1 = new Vector( );

        // Both kinds stop the descent at the first match, so a formula's own sub-expressions are
        // not searched.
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

    /**
     * Collects data container reference nodes with the same walk: a match stops the descent,
     * composite nodes are searched child by child, and other nodes give an empty vector.
     */
    public static Vector getDCRefChildren( IExpression expr )
    {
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

    /**
     * Collects formula nodes in tree order, keeping duplicates; check uses the result to validate
     * each formula against the catalog.
     */
    public static Vector getFormulaChildren( IExpression expr )
    {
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

    /**
     * Collects only query info formula nodes, with the same descent and ordering rules as the
     * other collectors.
     */
    public static Vector getQueryInfoFormulaChildren( IExpression expr )
    {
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

    /**
     * Collects parameter nodes in tree order, keeping duplicates; check looks each one up with no
     * data container name.
     */
    public static Vector getParameterChildren( IExpression expr )
    {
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


    /**
     * Only ReferenceImpl can be renamed; any other IReference implementation gets
     * UnsupportedOperationException naming its class. A null ref fails with NullPointerException
     * when its class is read.
     */
    public static void rename( IReference ref, String newName )
    {
        if ( ref instanceof ReferenceImpl )
            ( (ReferenceImpl) ref ).setName( newName );
        else
            throw new UnsupportedOperationException( ref.getClass( )
                    .getName( )
                    + " can not set name!" );
    }

    /**
     * Only FormulaImpl can be renamed; other IFormula implementations are rejected with their
     * class name in the message.
     */
    public static void rename( IFormula formula, String newName )
    {
        if ( formula instanceof FormulaImpl )
            ( (FormulaImpl) formula ).setName( newName );
        else
            throw new UnsupportedOperationException( formula.getClass( )
                    .getName( )
                    + " can not set name!" );
    }

    /**
     * Only ParameterImpl can be renamed; other IParameter implementations are rejected with their
     * class name in the message.
     */
    public static void rename( IParameter param, String newName )
    {
        if ( param instanceof ParameterImpl )
            ( (ParameterImpl) param ).setName( newName );
        else
            throw new UnsupportedOperationException( param.getClass( )
                    .getName( )
                    + " can not set name!" );
    }

    /**
     * Checks every reference, formula and parameter in expr against the catalog. Each missing item
     * is marked in error with a description, and all misses are reported together in one
     * ConditionException rather than stopping at the first.
     */
    public static void check( JetUUniverse universe,
            String folder,
            String dcName,
            JBusinessLogic bussinessLogic,
            IExpression expr ) throws ConditionException
    {
        List exceptionExprs = new ArrayList( );
        Vector facts = new Vector( );
        // The returned vector replaces the empty one made above, so only the result of
        // getRefChildren is read.
        facts = ExpressionToolKit.getRefChildren( expr );
        for ( int i = 0; i < facts.size( ); i++ )
        {
            IReference ref = (IReference) facts.get( i );
            
            // A reference is only treated as missing after its own name fails the lookup; a
            // qualified name then gets a second chance through the business logic mapping.
            if ( universe.getResourceByName( folder,
                    dcName,
                    ref.getName( ) ) == null )
            {
                if ( ref.isQualifyName( ) )
                {
                    // A qualified name needs business logic to resolve it, so a null one is
                    // rejected outright rather than collected as a catalog miss.
                    if ( bussinessLogic == null )
                        throw new IllegalArgumentException( "This expression is BL filter, but BL is Null!" );
                    
                    // The business logic entry is read without a null check, so a qualified name
                    // with no entry there fails on the next line.
                    DataElementInfo businessField = (DataElementInfo) bussinessLogic.get( ref.getName( ) );
                    
                    String busRefName = businessField.getRefMappingName( );

                    // Only the mapped name is reported when it too is missing, since that is the
                    // name actually looked up.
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
            // Formulas are looked up in the same folder and data container as references.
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
            // Parameters are looked up with a null data container name, unlike references and
            // formulas.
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

        // Error flags have already been set on every failing node, so they stay set even though
        // the method then throws.
        if ( !exceptionExprs.isEmpty( ) )
        {
            // The single argument is the list of failing nodes rendered as text with their
            // toString.
            throw new ConditionException( 8483,
                    new String[]{
                         exceptionExprs.toString( )
                    } );
        }
    }

    /**
     * Returns the variable leaves of an unchecked expression in tree order. A null or
     * non-unchecked input yields an empty array, never null.
     */
    public static IUnCheckedVariableExpression[] getUnCheckedVariableExpressions( IUnCheckedExpression exp )
    {
        if ( exp == null || !isUnCheckedExp( exp.expressionType( ) ) )
        {
            return new IUnCheckedVariableExpression[0];
        }
        List varExps = new ArrayList( );
        createSingleLogicExp( exp, varExps );
        return (IUnCheckedVariableExpression[]) varExps.toArray( new IUnCheckedVariableExpression[0] );
    }

    /**
     * Walks the tree depth first, left to right, appending every variable node to varExps. Unlike
     * the collectors above, any unknown node type throws UnsupportedOperationException instead of
     * being skipped.
     */
    private static void createSingleLogicExp( IUnCheckedExpression exp,
            List varExps )
    {

        if ( isVariableExp( exp.expressionType( ) ) )
        {
            varExps.add( exp );
        }
        else if ( isSingleExp( exp.expressionType( ) ) )
        {
            createSingleLogicExp( ( (IUnCheckedSingleExpression) exp ).getExpression( ),
                    varExps );
        }
        else if ( isBinaryExp( exp.expressionType( ) ) )
        {
            createSingleLogicExp( ( (IUnCheckedBinaryExpression) exp ).getExpression1( ),
                    varExps );
            createSingleLogicExp( ( (IUnCheckedBinaryExpression) exp ).getExpression2( ),
                    varExps );
        }
        else if ( isTripleExp( exp.expressionType( ) ) )
        {
            createSingleLogicExp( ( (IUnCheckedTripleExpression) exp ).getExpression1( ),
                    varExps );
            createSingleLogicExp( ( (IUnCheckedTripleExpression) exp ).getExpression2( ),
                    varExps );
            createSingleLogicExp( ( (IUnCheckedTripleExpression) exp ).getExpression3( ),
                    varExps );
        }
        else if ( isMultiExp( exp.expressionType( ) ) )
        {
            IUnCheckedExpression[] exp2s = ( (IUnCheckedMultiExpression) exp ).getExpressions( );
            for ( IUnCheckedExpression exp2 : exp2s )
            {
                createSingleLogicExp( (IUnCheckedExpression) exp2, varExps );
            }
        }
        else
        {
            // The message is the node's expression type, so the unsupported kind can be
            // identified.
            throw new UnsupportedOperationException( ""
                    + exp.expressionType( ) );
        }
    }

    /**
     * Compares two expressions by kind. Identical references, including two nulls, are equal; a
     * single null is not. Expressions of different kinds, such as a tuple and a set, are never
     * equal.
     */
    public static boolean equals( IExpression exp1, IExpression exp2 )
    {
        if ( exp1 == exp2 )
            return true;
        if ( exp1 == null || exp2 == null )
            return false;
        // Both sides must be of the same broad kind before being cast; mixed kinds fall through to
        // false.
        if ( isTupleExp( exp1.expressionType( ) )
                && isTupleExp( exp2.expressionType( ) ) )
        {
            return createSingleSpecFuncCalculateOp( (ITupleExpression) exp1,
                    (ITupleExpression) exp2 );
        }
        else if ( isUnCheckedExp( exp1.expressionType( ) )
                && isUnCheckedExp( exp2.expressionType( ) ) )
        {
            return createSortExp( (IUnCheckedExpression) exp1,
                    (IUnCheckedExpression) exp2 );
        }
        else if ( isSetExp( exp1.expressionType( ) )
                && isSetExp( exp2.expressionType( ) ) )
        {
            return createSortInfo( (ISetExpression) exp1,
                    (ISetExpression) exp2 );
        }
        else
            return false;
    }

    /**
     * Compares tuple expressions only when both have the same arity or are both multi logic
     * expressions; any mismatch, such as single against binary, gives false.
     */
    private static boolean createSingleSpecFuncCalculateOp( ITupleExpression exp1,
            ITupleExpression exp2 )
    {

        if ( isSingleTupleExp( exp1.expressionType( ) )
                && isSingleTupleExp( exp2.expressionType( ) ) )
        {
            // The casts only narrow the static type; the equals method actually invoked is chosen
            // by the runtime class of exp1.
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

}
