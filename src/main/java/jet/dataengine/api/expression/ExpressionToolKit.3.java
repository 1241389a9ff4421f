package jet.dataengine.api.expression;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;

import java.math.BigDecimal;

import jet.connect.DbDate;
import jet.connect.DbDateTime;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IDataContainerReference;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IQueryInfoFormula;
import jet.dataengine.api.expression.variable.IQueryInfoReference;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.universe.JetUDatabase;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUResourceField;
import jet.universe.JetUUniverse;
import jet.universe.UniverseToolkit;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.tools.QueryInfo;
import jet.util.CharBinaryFormat;

/**
 * Static helpers that walk condition expression trees: they substitute parameter values with
 * constants, check that operand types are compatible, and check that referenced names exist in the
 * dataset.
 */
public class ExpressionToolKit
{
	private static final DSLog addFormula = DSLog.getLog("addFormula");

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
	private static void buildOrExpression( ParamDesc[] descs, IExpression binaryexp,
			IParameter paramExp, int nPosition, String strEscapeCharacters, String strEscapeReplaced )
			throws ConditionException, DSException
	{
		IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory( );
		IVariableExpression toAddExp = null;
		String name = paramExp.getName( );
		ParamDesc desc = changeParam2Constant( descs, name );
		if ( desc != null )
		{
			// When all values are selected, the parameter is left in place and no constant is
			// substituted.
			if ( desc.isAllSelected( ) )
				return;
			DbValue dbvalue = desc.getValue( );
			// A null value gives a single constant that is flagged null and carries no data type.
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
				fArray array = (fArray) dbvalue;
				// An array value becomes a list of constants, one per element, and each constant
				// keeps its own SQL type. An empty array gives an empty list.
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
						// Non-time values use their toString form. Date, time and timestamp values
						// are formatted explicitly, so a date gives a string such as "2020-01-31".
						if (!Types.isTimeType(type) )
							ct.setValue( arrayVal[i].toString( ) );
						else
						{
							// Time types other than 91, 92 and 93 fall through this switch without
							// a value being set, but the data type is still assigned.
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
					int type = desc.getValue( ).getSqlType( );
					if (!Types.isTimeType(type) )
					{
							DbValue dbv = desc.getValue( );
							String strValue = null;
							// Only type 12 values go through CharBinaryFormat and the escape
							// replacement. All other non-time values use toString unchanged.
							if( dbv.getSqlType( ) == 12)	// TEXT
							{
								strValue =  ( new CharBinaryFormat( "XX" ) ).format( dbv );
								// Escaping is skipped when no escape characters are given. Every
								// occurrence is replaced, so "a'b" with "'" replaced by "''"
								// becomes "a''b".
								if( strEscapeCharacters != null && strValue != null)
								{
									String strOldValue = strValue;
									strValue = strValue.replace( strEscapeCharacters, strEscapeReplaced );
									if ( addFormula.isDebugEnabled( ) )
										addFormula.debug( "\t###EscapeReplaceCharacters### ExpressionToolKit.change2Constant()... replace string-type of parameter's value: oldVal =" + strOldValue + ", newVal =" + strValue + "; paramName =" + name + "; strEscapeCharacters =" + strEscapeCharacters + ", strEscapeReplaced=" + strEscapeReplaced );
								}
							}
							else
								strValue = dbv.toString( );
							ct.setValue( strValue );
					}
					else
					{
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

			// The position is 1-based. A position outside the arity of the expression throws
			// instead of being ignored.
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
				// In a variable list the parameter slot is replaced. A list value removes the slot
				// at nPosition and appends its constants at the end, so the original order is not
				// kept. A single constant is set in place.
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

	/**
	 * The parameter name is matched ignoring case, and the first match wins. The method returns
	 * null when no descriptor has that name, and the caller then leaves the expression unchanged.
	 */
	private static ParamDesc changeParam2Constant( ParamDesc[] descs, String paramName )
	{
		int len = descs.length;
		for ( int i = 0; i < len; i++ )
		{
			if ( descs[i].getName( ).equalsIgnoreCase( paramName ) )
				return descs[i];
		}
		return null;
	}

	/**
	 * Returns the expression unchanged; the database argument is not used.
	 */
	public static IExpression changeConstantEncoding( IExpression srcExp,
			JetUDatabase dbNode ) throws DSException
	{
		return srcExp;
	}

	/**
	 * Only formula fields produce a mapping. Other fields trip the assertion when assertions are
	 * enabled, and otherwise return null.
	 */
	private static JAttribute checkSPFieldInExp( JetUResourceField resourceNode ) throws DSException
	{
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

	/**
	 * Any DSException from the compatibility walk is wrapped as ConditionException 8503, with the
	 * original message kept.
	 */
	public static void checkIVarExpTypeCompatible( JetUUniverse universe,
			String dataset, JBusinessLogic bl, IVariableExpression exp1,
			IVariableExpression exp2, Scope scope ) throws ConditionException
	{
		try
		{
			clone( universe, dataset, bl, exp1, exp2, scope );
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
		// Only LIKE and NOT LIKE are checked. The left side must resolve to a string type. The
		// right side is also resolved unless it is a constant, because constants are not
		// type-checked here.
		if ( OperatorToolKit.isLike( cop.operatorType( ) )
				|| OperatorToolKit.isNotLike( cop.operatorType( ) ) )
		{
			try
			{
				int dataType1 = cloneExpression( universe.getDatabase( dataset ),
						bl,
						exp1,
						scope );
				if ( Types.isStringType( dataType1 ) )
				{
					if ( !isConstant( exp2.expressionType( ) ) )
					{
						int dataType2 = cloneExpression( universe.getDatabase( dataset ),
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

	/**
	 * The direct type comparison is skipped whenever either side is a constant or a list, because
	 * those are checked value by value below.
	 */
	private static void clone( JetUUniverse universe, String dataset,
			JBusinessLogic bl, IVariableExpression exp1,
			IVariableExpression exp2, Scope scope ) throws ConditionException,
			DSException
	{
		int type1 = exp1.expressionType( );
		int type2 = exp2.expressionType( );
		// The comparison treats the integer group (-5, 4, 5, -6) and the decimal group (3, 6, 8)
		// as mutually compatible. Any other pair of types must match exactly.
		if ( ExpressionToolKit.isConstant( type1 )
				|| ExpressionToolKit.isVariableList( type1 )
				|| ExpressionToolKit.isConstant( type2 )
				|| ExpressionToolKit.isVariableList( type2 ) )
		{
		}
		else if ( !containedSortExp( cloneExpression( universe.getDatabase( dataset ),
				bl,
				exp1,
				scope ),
				cloneExpression( universe.getDatabase( dataset ),
						bl,
						exp2,
						scope ) ) )
		{
			throw new ConditionException( 8485 );
		}

		// A constant against a column checks that the constant's text parses as the column's type.
		// A constant against a list recurses over each element.
		if ( ExpressionToolKit.isConstant( type1 ) )
		{
			if ( ExpressionToolKit.isConstant( type2 ) )
				return;
			else if ( ExpressionToolKit.isVariableList( type2 ) )
			{
				IVariableList list2 = (IVariableList) exp2;
				for ( int i = 0; i < list2.size( ); i++ )
				{
					clone( universe, dataset, bl,  exp1, list2.getVariableExp( i ), scope );
				}
			}
			else
			{
				if ( !containsIgnoreCase( cloneExpression( universe.getDatabase( dataset ),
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
			// A list paired with a constant returns here without checking the elements. The list
			// check that follows would otherwise recurse element by element.
			if ( ExpressionToolKit.isConstant( type1 ) )
				return;
			else if ( ExpressionToolKit.isVariableList( type1 ) )
				return;
			else
			{
				if ( !containsIgnoreCase( cloneExpression( universe.getDatabase( dataset ),
						bl,
						exp1,
						scope ),
						(IConstant) exp2 ) )
				{
					throw new ConditionException( 8487 );
				}
			}
		}

		// A list against a non-list recurses for each element, so each element meets the same
		// rules as a single operand. Two lists are not compared.
		if ( ExpressionToolKit.isVariableList( type1 ) )
		{
			if ( ExpressionToolKit.isVariableList( type2 ) )
				return;
			else
			{
				IVariableList list1 = (IVariableList) exp1;
				for ( int i = 0; i < list1.size( ); i++ )
				{
					clone( universe, dataset, bl, list1.getVariableExp( i ), exp2, scope );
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
					clone( universe, dataset, bl,  exp1, list2.getVariableExp( i ), scope );
				}
			}
		}

	}

	/**
	 * Despite its name, this method resolves an operand to a data type and does not copy anything.
	 * It throws 5869 when the type cannot be resolved.
	 */
	private static int cloneExpression( JetUDatabase dataset, JBusinessLogic bl,
			IVariableExpression exp, Scope scope)
			throws ConditionException, DSException
	{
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
			// A qualified name is first mapped through the matching business logic, either the
			// query's view or the business view, to its underlying field name.
			if(reference.isQualifyName( ))
			{
				if ( ExpressionToolKit.isReference( type ) )
				{
					rempBL = bl;
				}
				else
				{
	
					JetUUniverse universe = (JetUUniverse)dataset.getParent( );
					IQueryInfoReference in = (IQueryInfoReference) exp;
					queryInfo = in.getQueryInfo( );
					// Query type 2 resolves through the named business view. For other types the
					// query resource is looked up, and type 4 passes false to getBLofQuery where
					// every other type passes true.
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
							if ( queryInfo.getQueryType( ) == 4 )
								rempBL = UniverseToolkit.getBLofQuery( qResource, false );
							else
								rempBL = UniverseToolkit.getBLofQuery( qResource, true );
						}						
					}
				}			
				if ( rempBL != null )
				{
					DataElementInfo dataInfo = (DataElementInfo) rempBL.get( exp_name );
					if ( dataInfo != null )
						exp_name = dataInfo.getRefMappingName( );
					else
					{
						// If the name is not in the business logic, report-level formulas and
						// measures from the scope are tried. A measure's type is derived from its
						// aggregate function and the type of its base field.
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
			// Query-info references look the name up in their own dataset; plain references use
			// the current one. A failed lookup leaves ref null, and dereferencing it then throws a
			// NullPointerException.
			String dataset_name = null;
			if ( queryInfo != null )
				dataset_name = queryInfo.getDSName( ); // iqueryinforeference
			else
				dataset_name = dataset.getResourceName( );

			JetUUniverse universe = (JetUUniverse) dataset.getParent( );
			JetUResourceEntity ref = universe.getResourceByName( dataset_name,
					null,
					exp_name );

			return Types.sqlTypeToType( ref.getColDesc( ).getSqlType( ) );
		}
		else if ( ExpressionToolKit.isParameter( type ) )
		{
			// The parameter's type is taken from the SQL type of its current value.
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
			if ( resource != null && resource instanceof JetUFormula )
			{
				JetUFormula jetUFormula = (JetUFormula) resource;
				String dbRezName = jetUFormula.getResourceName( );
				Formula formula = new Formula( dbRezName, jetUFormula );
				// Unlike the other branches, the formula's data type is returned without passing
				// through sqlTypeToType.
				return formula.getDataType( );
			}
		}
		throw new ConditionException( 5869,
				new String[]{
					String.valueOf( type )
				} );
	}

	/**
	 * This returns true when both types fall in the same numeric group, or when they are equal.
	 */
	private static boolean containedSortExp( int sourceType, int descType )
	{
		if ( containedTopNExp( sourceType ) && containedTopNExp( descType ) ) // BIGINT
																				// &&
																				// INTEGER
			return true;
		if ( containedTupleExp( sourceType ) && containedTupleExp( descType ) )
			return true;

		if ( sourceType == descType )
			return true;
		return false;
	}

	private static boolean containedTopNExp( int type )
	{
		if ( type == -5 || type == 4
				|| type == 5 || type == -6 )
			return true;
		else
			return false;
	}

	private static boolean containedTupleExp( int type )
	{
		if ( type == 3 || type == 6
				|| type == 8 )
			return true;
		else
			return false;
	}

	/**
	 * This checks whether the constant's text can be read as the given type. Type 12 accepts any
	 * text. Type -7 accepts true/false, yes/no and 1/0 in any case. Types 91, 92 and 93 retype the
	 * constant instead of parsing it. Numeric types must parse within range, so "300" fails for -6
	 * but passes for 5. Any other type throws 5868.
	 */
	private static boolean containsIgnoreCase( int type, IConstant constant )
			throws DSException, ConditionException
	{
		String value = constant.getValue( );
		switch ( type )
		{
			case 12 :
			{
				return true;
			}
			case -7 :
			{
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

	/**
	 * Every name referenced in the expression must exist in the dataset's resource container,
	 * built here with an empty parameter value list. Failing to build the container throws 8484.
	 */
	public static void checkExpAllName( JetUUniverse universe, String dataset,
			IExpression rs ) throws ConditionException
	{
		ResourceContainer rc;
		try
		{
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
		createBinaryConditionExp( rc, rs );
	}

	private static void createBinaryConditionExp( ResourceContainer rc,
			IExpression exp ) throws ConditionException
	{
		if ( exp != null )
		{
			if ( isSetExp( exp.expressionType( ) ) )
			{
				ISetExpression setExp = (ISetExpression) exp;
				createBinaryConditionExp( rc, setExp.getExpression( ) );
			}
			else if ( isVariableExp( exp.expressionType( ) ) )
			{
				IVariableExpression variableExp = (IVariableExpression) exp;
				createBinaryConditionOp( rc, variableExp );
			}
			else if ( isSingleExp( exp.expressionType( ) ) )
			{
				ISingle singleExp = (ISingle) exp;
				createBinaryConditionExp( rc, singleExp.getExpression( ) );
			}
			else if ( isBinaryExp( exp.expressionType( ) ) )
			{
				IBinary binaryExp = (IBinary) exp;
				createBinaryConditionExp( rc, binaryExp.getExpression1( ) );
				createBinaryConditionExp( rc, binaryExp.getExpression2( ) );
			}
			else if ( isTripleExp( exp.expressionType( ) ) )
			{
				ITriple trileExp = (ITriple) exp;
				createBinaryConditionExp( rc, trileExp.getExpression1( ) );
				createBinaryConditionExp( rc, trileExp.getExpression2( ) );
				createBinaryConditionExp( rc, trileExp.getExpression3( ) );
			}
		}
	}

	private static void createBinaryConditionOp( ResourceContainer rc,
			IVariableExpression exp ) throws ConditionException
	{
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
			// The name lookup ignores case. An unknown name throws 8483 with that name as the
			// argument.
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
	 * A null input returns null; any other input is passed to createBinaryLogicExp.
	 */
	public static IExpression cloneExpression( IExpression srcExp )
			throws ConditionException
	{
		if ( srcExp == null )
			return null;
		else
			return createBinaryLogicExp( srcExp );
	}
}
