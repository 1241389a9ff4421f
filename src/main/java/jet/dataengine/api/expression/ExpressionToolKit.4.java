package jet.dataengine.api.expression;
import com.mirevo.dataservice.expression.calculate.op.SpecialFuncImpl;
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
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleBooleanExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.tuple.ITupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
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
import jet.formula.SpecFormulaInfo;
import jet.universe.tools.QueryInfo;

// Helpers that rebuild expression trees (logic, condition, sort, top-N and
// multi-operand expressions) through the expression and operator factories.
public class ExpressionToolKit {

	private static IExpressionFactory expressionFactory;
	
	private static IOperatorFactory operatorFactory;
	
	private static IOperatorInforFactory operatorInforFactory;
	
	/**
	 * Dispatches on the expression kind to the matching rebuild helper. The order matters:
	 * unchecked is tested first, so an unchecked expression of any shape stays in the unchecked
	 * family. Kinds matching no branch return null, and callers that read expressionType() on the
	 * result then fail.
	 */
	private static IExpression createBinaryLogicExp( IExpression exp)
		throws ConditionException 
	{
		IExpression objResult = null;
		if(isUnCheckedExp(exp.expressionType()))
		{
			objResult = createMultiLogicExp(exp);
		}
		else if(isSetExp(exp.expressionType()))
		{
			objResult = createBinaryLogicOp((ISetExpression)exp);
		}
		else if(isVariableExp(exp.expressionType()))
		{
			objResult = createMultiLogicOp((IVariableExpression)exp);
		}
		else if(isCalculateExp(exp.expressionType()))
		{
			objResult = createNotOp((ICalculateExpression)exp);
		}
		else if(isTupleExp(exp.expressionType()))
		{
			objResult = createFormula(exp);
		}
		else if(isRelationExp(exp.expressionType()))
		{
			objResult = createParameter(exp);
		}
		
		return objResult;
	}

	private static ISetExpression createBinaryLogicOp(ISetExpression setExp) 
		throws ConditionException 
	{
		ISetExpression objResult = null;
		IExpression objSetChildExp = setExp.getExpression();
		if(objSetChildExp == null)
		{
			if(isSortExp(setExp.expressionType()))
			{
				ISortOperator sortOp = createDataContainerReference(setExp);
				return expressionFactory.createSortExp(sortOp);
			}
			else if(isTopNExp(setExp.expressionType()))
			{
				ITopNOperator topNOp = createConstant(setExp);
				return expressionFactory.createTopNExp(topNOp);
			}
		}
		// Reached only with a non-null child, since the null-child branches above return. A tuple
		// child is rebuilt through createFormula and a nested set child through
		// createBinaryLogicOp. Any other child kind fails with 8493.
		if(isTupleExp(objSetChildExp.expressionType()))
		{
			IExpression subExp = createFormula((ITupleExpression)objSetChildExp);
			// The sort and top-N checks are separate ifs, not else-if. If both matched, the top-N
			// result built second would replace the sort result.
			if(isSortExp(setExp.expressionType()))
			{
				ISortOperator sortOp = createDataContainerReference(setExp);
				objResult = expressionFactory.createSortExp((ITupleExpression)subExp, sortOp);
			}
			if(isTopNExp(setExp.expressionType()))
			{
				ITopNOperator topNOp = createConstant(setExp);
				objResult = expressionFactory.createTopNExp((ITupleExpression)subExp, topNOp);
			}
		}
		else if(isSetExp(objSetChildExp.expressionType()))
		{
			ISetExpression subExp = createBinaryLogicOp((ISetExpression)objSetChildExp);
			// Here top-N is tested before sort, the reverse of the tuple branch, so if both
			// matched the sort result would be kept.
			if(isTopNExp(setExp.expressionType()))
			{
				ITopNOperator topNOp = createConstant(setExp);
				objResult = expressionFactory.createTopNExp((ISetExpression)subExp, topNOp);
			}
			if(isSortExp(setExp.expressionType()))
			{
				ISortOperator sortOp = createDataContainerReference(setExp);
				objResult = expressionFactory.createSortExp((ISetExpression)subExp, sortOp);
			}
		}
		else
		{
			throw new ConditionException(8493);
		}
		
		return objResult;
	}

	/**
	 * Builds a new top-N operator carrying the same top-N type and N as the source. It expects
	 * setExp to be a top-N expression, and the cast fails otherwise.
	 */
	private static ITopNOperator createConstant(ISetExpression setExp) 
		throws ConditionException 
	{
		ITopNExpression topNExp = (ITopNExpression)setExp;
		ITopNOperator objOperator = (ITopNOperator)topNExp.getOperator();
		ITopNInformation objCollection = (ITopNInformation)objOperator.getOperatorInformation();
		ITopNInformation objTopNInformation = operatorInforFactory.createTopNInfo(objCollection.getTopNType(), objCollection.getN());
		ITopNOperator objIOperator = operatorFactory.createTopNOp(objTopNInformation);
		return objIOperator;
	}

	/**
	 * Builds a new sort operator whose keys keep the source order, each keeping its sort type and
	 * ignore-case flag. Keys are re-created as plain references by name, so any other reference
	 * data is not copied. An empty collector yields an operator with no keys.
	 */
	private static ISortOperator createDataContainerReference(ISetExpression setExp)
		throws ConditionException 
	{
		ISortExpression sortExp = (ISortExpression)setExp;
		ISortOperator objOperator = (ISortOperator)sortExp.getOperator();
		ISortInformationCollector objCollection = (ISortInformationCollector)objOperator.getOperatorInformation();
		ISortInformationCollector sortinfoCollection = operatorInforFactory.createSortInfoCollector();
		for(int i = 0; i < objCollection.size(); i ++)
		{
			
			ISortInformation info = objCollection.getSortInformation(i);
			ISortInformation newInfo = operatorInforFactory.createSortInfo(expressionFactory.createReference(info.getReference().getName()), info.getSortType(), info.isIgnoreCase());
			sortinfoCollection.addSortInformation(newInfo);
		}
		ISortOperator objIOperator = operatorFactory.createSortOp(sortinfoCollection);
		return objIOperator;
	}

	/**
	 * Rebuilds a variable or tuple (boolean) expression with new operators from operatorFactory.
	 * Each child is rebuilt recursively, so the result shares no operator objects with the input.
	 * Any other kind fails with 8490.
	 */
	private static IExpression createFormula( IExpression exp )
		throws ConditionException 
	{
		IExpression objResult = null;
		int nType = exp.expressionType();
		if(isVariableExp(nType))
		{
			objResult = createMultiLogicOp((IVariableExpression)exp);
		}
		else if(isTupleExp(nType))
		{
			if(isSingleExp(nType))
			{
				ISingleBooleanExpression singleBooExp = (ISingleBooleanExpression)exp;
				int nSingleOpType = singleBooExp.getOperator().operatorType();
				IExpression objExp = createBinaryLogicExp(singleBooExp.getExpression());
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
					// Each side of a binary condition is a calculate or a variable expression,
					// giving four factory overloads. The second operand is cast to
					// IVariableExpression when it is not calculate, so another kind fails with a
					// ClassCastException, not a ConditionException.
					IExpression objSubExp1 = binaryBooExp.getExpression1();
					IExpression objSubExp2 = binaryBooExp.getExpression2();
					if(objSubExp1 instanceof ICalculateExpression)
					{
						if(objSubExp2 instanceof ICalculateExpression)
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									createNotOp((ICalculateExpression)objSubExp1), createNotOp((ICalculateExpression)objSubExp2));
							
						}
						else
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									createNotOp((ICalculateExpression)objSubExp1), createMultiLogicOp((IVariableExpression)objSubExp2));
							
						}
					}
					else if(objSubExp1 instanceof IVariableExpression)
					{
						if(objSubExp2 instanceof ICalculateExpression)
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									createMultiLogicOp((IVariableExpression)objSubExp1), createNotOp((ICalculateExpression)objSubExp2));
							
						}
						
						else
						{
							objResult = expressionFactory.createBinaryConditionExp(operatorFactory.createBinaryConditionOp(nBinaryOpType),
									createMultiLogicOp((IVariableExpression)objSubExp1), createMultiLogicOp((IVariableExpression)objSubExp2));
							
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
					IExpression obj1 = createBinaryLogicExp(binaryBooExp.getExpression1());
					IExpression obj2 = createBinaryLogicExp(binaryBooExp.getExpression2());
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
				IExpression obj1 = createBinaryLogicExp(tripleExp.getExpression1());
				IExpression obj2 = createBinaryLogicExp(tripleExp.getExpression2());
				IExpression obj3 = createBinaryLogicExp(tripleExp.getExpression3());
				// The first operand may be calculate or variable, while the other two must be
				// variable. This is checked only when assertions are enabled. Otherwise a wrong
				// operand surfaces as a ClassCastException in the casts below.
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
				IExpression[] items = multiLogicExp.getExpressions();
				// Rebuilt children are written back into the array from getExpressions() before
				// the new multi expression is built over it. Whether that array is shared with the
				// source expression depends on its implementation.
				for(int i = 0; i < items.length; i ++)
				{
					items[i] = createBinaryLogicExp(items[i]);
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

	/**
	 * Copies an unchecked expression tree. Operators are recreated from their operation strings,
	 * and leaf values are copied with their constant flag. The cast on entry fails early if a
	 * non-unchecked expression is passed.
	 */
	private static IExpression createMultiLogicExp( IExpression exp )
			throws ConditionException 
	{
		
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
					(IUnCheckedExpression)createMultiLogicExp(singleUnCheckedExp.getExpression()));
		}
		else if(isBinaryExp(nType))
		{
			IUnCheckedBinaryExpression binaryUnCheckedExp = (IUnCheckedBinaryExpression)exp;
			String sOpString = binaryUnCheckedExp.getOperator().getOperationString();
			IExpression objExp1 = createMultiLogicExp(binaryUnCheckedExp.getExpression1());
			IExpression objExp2 = createMultiLogicExp(binaryUnCheckedExp.getExpression2());
			return expressionFactory.createUnCheckedBinaryExpression(operatorFactory.createUnCheckedOperator(sOpString),
					(IUnCheckedExpression)objExp1, (IUnCheckedExpression)objExp2);
		}
		else if(isTripleExp(nType))
		{
			IUnCheckedTripleExpression tripleUnCheckedExp = (IUnCheckedTripleExpression)exp;
			String sOpString = tripleUnCheckedExp.getOperator().getOperationString();
			IExpression objExp1 = createMultiLogicExp(tripleUnCheckedExp.getExpression1());
			IExpression objExp2 = createMultiLogicExp(tripleUnCheckedExp.getExpression2());
			IExpression objExp3 = createMultiLogicExp(tripleUnCheckedExp.getExpression3());
			return expressionFactory.createUnCheckedTripleExpression(operatorFactory.createUnCheckedOperator(sOpString),
					(IUnCheckedExpression)objExp1, (IUnCheckedExpression)objExp2, (IUnCheckedExpression)objExp3);
		}
		else if(isMultiExp(nType))
		{
			IUnCheckedMultiExpression multiUnCheckedExp = (IUnCheckedMultiExpression)exp;
			String sOpString = multiUnCheckedExp.getOperator().getOperationString();
			
			// Unlike the checked multi branch, children go into a fresh array, so the source array
			// is never written.
			IUnCheckedExpression[] items = multiUnCheckedExp.getExpressions();
			IUnCheckedExpression[] dest = new IUnCheckedExpression[items.length];
			for(int i = 0; i < items.length; i ++)
			{
				dest[i] = (IUnCheckedExpression)createMultiLogicExp(items[i]);
			}
			return expressionFactory.createUnCheckedMultiExpression(operatorFactory.createUnCheckedOperator(sOpString),
					dest);
		}
		else
		{
			throw new ConditionException(8490);
		}
	}

	/**
	 * Creates a fresh variable expression of the same kind. Only name and kind-specific data are
	 * carried over: data type for container references, query info for query-info kinds, and the
	 * ref flag for parameters.
	 */
	private static IVariableExpression createMultiLogicOp( IVariableExpression exp )
		throws ConditionException 
	{
		
		int nType = exp.expressionType();
		if(isReference(nType))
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
		else if(isFormula(nType))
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
			boolean bSpicalExp = false;
			if(cons.isSpecialField())
			{
				bSpicalExp = true;
			}
			IConstant dest = expressionFactory.createConstant(cons.getName(), bSpicalExp);
			// Value and data type are copied only when a value is present. A constant without a
			// value keeps whatever data type the factory gives it, while its null and all flags
			// are still copied.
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
				// List items are rebuilt first and then filed by kind. Only constants, formulas
				// and parameters may sit in a list, and anything else fails with 8488. Adding
				// through the typed methods may change the item order if the list keeps each kind
				// apart.
				IVariableExpression subExp = createMultiLogicOp(list.getVariableExp(i));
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

	/**
	 * Only single calculate expressions whose operator is a special function can be rebuilt. The
	 * formula info is cloned so the new operator does not share it with the source. Every other
	 * case ends in 8600.
	 */
	private static ICalculateExpression createNotOp( ICalculateExpression exp )
		throws ConditionException 
	{
		
		if(isSingleCalculateExp(exp.expressionType()))
		{
			ISingleCalculateExpression singleCalExp = (ISingleCalculateExpression)exp;
			if(isSpecFuncExp(singleCalExp.getOperator().operatorType()))
			{
				SpecialFuncImpl specFunc = (SpecialFuncImpl)singleCalExp.getOperator();
				SpecFormulaInfo info = specFunc.getSpecFmlInfo();
				return expressionFactory.createSingleCalculateExp(operatorFactory.createSingleSpecFuncCalculateOp(info.clone()), 
						createMultiLogicOp((IVariableExpression)singleCalExp.getExpression()));
			}
		}
		else
		{
			throw new ConditionException(8600);
		}
		throw new ConditionException(8600);
	}

	private static IExpression createParameter( IExpression exp )
	{
		return null;
	}

	private static String createQueryInfoFormula(IVariableExpression exp)
		throws ConditionException
	{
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
			// Items are joined with commas and the trailing comma is stripped. A list with
			// constant values 1 and 2 gives "1,2", and an empty list gives "".
			for(int i = 0; i < list.size(); i ++)
			{
				formula += createQueryInfoFormula(list.getVariableExp(i)) + ",";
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
}
