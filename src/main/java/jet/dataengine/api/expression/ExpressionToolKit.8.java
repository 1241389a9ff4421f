package jet.dataengine.api.expression;

import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.BinaryLogicExpressionImpl;
import com.mirevo.dataservice.expression.tuple.TripleConditionExpressionImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.expression.variable.ReferenceImpl;
import java.util.Vector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.set.ISetExpression;
import jet.dataengine.api.expression.set.ISortExpression;
import jet.dataengine.api.expression.set.ITopNExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.tuple.op.IBinaryConditionOperator;
import jet.dataengine.api.expression.tuple.op.IBinaryLogicOperator;
import jet.dataengine.api.expression.tuple.op.ITripleConditionOperator;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IReference;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ResourceContainer;
import jet.formula.JetRptFormula;
import jet.report.onTheFlyFormula.JetRptFlyFormula;
import jet.report.onTheFlyFormula.JetRptFlyMeasure;
import jet.report.onTheFlyFormula.Scope;
import jet.reportset.JetRptReport;
import jet.universe.JetUFormula;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUUniverse;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.DataElementInfo;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.businesslogic.impl.DetailInfo;
import jet.universe.businesslogic.impl.Dimension;
import jet.universe.businesslogic.impl.Measure;

/** The ExpressionToolKit provide expression tool for java.
 * 
 */
public class ExpressionToolKit 
{
  private static final DSLog addFormula;
  
  /** Checks whether two unchecked expressions are structurally equal.
   * 
   */
  private static boolean createSortExp(IUnCheckedExpression sourceExp, IUnCheckedExpression scrExp)
  {
    // Two expressions match only when both are of the same kind and each level has the same
    // operation string. Mixed kinds, such as a variable against a binary expression, fall through
    // to false.
    if(ExpressionToolKit.isVariableExp(sourceExp.expressionType())&&ExpressionToolKit.isVariableExp(scrExp.expressionType()))
    {
      IUnCheckedVariableExpression sourceVarExp = (IUnCheckedVariableExpression)sourceExp;
      IUnCheckedVariableExpression varExp = (IUnCheckedVariableExpression)scrExp;
      // Leaves are compared by their raw value string.
      return sourceVarExp.getValue().equals(varExp.getValue());
    }
    else if(ExpressionToolKit.isSingleExp(sourceExp.expressionType())&&ExpressionToolKit.isSingleExp(scrExp.expressionType()))
    {
      IUnCheckedSingleExpression sourceSingleExp = (IUnCheckedSingleExpression)sourceExp;
      IUnCheckedSingleExpression singleExp = (IUnCheckedSingleExpression)scrExp;
      if(sourceSingleExp.getOperator().getOperationString().equals(singleExp.getOperator().getOperationString()))
      {
        return createSortExp(sourceSingleExp.getExpression(),singleExp.getExpression());
      }
    }
    else if(ExpressionToolKit.isBinaryExp(sourceExp.expressionType())&&ExpressionToolKit.isBinaryExp(scrExp.expressionType()))
    {
      IUnCheckedBinaryExpression sourceBinaryExp = (IUnCheckedBinaryExpression)sourceExp;
      IUnCheckedBinaryExpression binaryExp = (IUnCheckedBinaryExpression)scrExp;
      if(sourceBinaryExp.getOperator().getOperationString().equals(binaryExp.getOperator().getOperationString()))
      {
        // Operand order matters, so a-b does not match b-a even for a symmetric operator.
        return createSortExp(sourceBinaryExp.getExpression1(),binaryExp.getExpression1())
          &&createSortExp(sourceBinaryExp.getExpression2(),binaryExp.getExpression2());
      }
    }
    else if(ExpressionToolKit.isTripleExp(sourceExp.expressionType())&&ExpressionToolKit.isTripleExp(scrExp.expressionType()))
    {
      IUnCheckedTripleExpression sourceTripleExp = (IUnCheckedTripleExpression)sourceExp;
      IUnCheckedTripleExpression tripleExp = (IUnCheckedTripleExpression)scrExp;
      if(sourceTripleExp.getOperator().getOperationString().equals(tripleExp.getOperator().getOperationString()))
      {
        return createSortExp(sourceTripleExp.getExpression1(),tripleExp.getExpression1())
          &&createSortExp(sourceTripleExp.getExpression2(),tripleExp.getExpression2())
          &&createSortExp(sourceTripleExp.getExpression3(),tripleExp.getExpression3());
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
        // Multi expressions must have the same number of operands and must match position by
        // position. (a,b) does not match (b,a).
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
              if(createSortExp(tempExp,unCheckedExps[j]))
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
        // The operators differ.
        return false;
      }
    }
    return false;
  }
  
  /** Checks whether two sort or topN expressions have the same expression string.
   * 
   */
  private static boolean createSortInfo(ISetExpression sourceExp, ISetExpression scrExp)
  {
    // Only sort against sort or topN against topN is compared. Any other pair gives false.
    if(ExpressionToolKit.isSortExp(sourceExp.expressionType())&&ExpressionToolKit.isSortExp(scrExp.expressionType()))
    {
      ISortExpression sortExp = (ISortExpression)sourceExp;
      ISortExpression scrSortExp = (ISortExpression)scrExp;
      try {
        // The comparison is purely textual, on the generated expression strings.
        return sortExp.toExpString().equals(scrSortExp.toExpString());
      } catch (ConditionException e) {
        // A failure to build either string is printed and the method returns false instead of
        // throwing.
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
    IExpression result = null;
    ParameterValueList params = new ParameterValueList();
    try
    {
      // Parameters are always an empty list here, so the expression is resolved without parameter
      // values.
      ResourceContainer resourceContainer = new ResourceContainer(jetUniverse, databaseName, params, formulas);    
      JetUQuery jetUQuery = jetUniverse.getDatabase(databaseName).GetQueryByResourceName(queriableName);
      if(jetUQuery!=null)
      {
        // Stays null when the queriable is not found in the database. A DSException is printed and
        // also yields null.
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
    // A null expression gives null rather than an exception.
    if(exp==null)
    {
    	return null;
    }
    
    String stringValue = exp.getStringValue(brackets);
    String result = null;
    if(ExpressionToolKit.isMultiExp(exp.expressionType()))
    {
      // Only multi expressions lose their outer parentheses, so a list prints the same whether or
      // not it was bracketed.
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
    // Only variable leaves can hold the special field. Every other node is searched recursively,
    // and the search stops at the first hit.
    if(exp instanceof IUnCheckedVariableExpression)
    {
      IUnCheckedVariableExpression varExp = (IUnCheckedVariableExpression)exp;
      String str = varExp.getValue();
      // The match is exact and case-sensitive against the whole leaf value.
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
   // A condition operator needs a variable as exp1. exp2 is cast without a check, so a
   // non-variable exp2 fails with a ClassCastException.
   if(OperatorToolKit.isConditionOperator(op.operatorType())&&OperatorToolKit.isBinaryOperator(op.operatorType()))
   {
     if(isVariableExp(exp1.expressionType()))
     {      
       return new BinaryConditionExpressionImpl((IBinaryConditionOperator)op, (IVariableExpression)exp1,(IVariableExpression) exp2);
     }     
   }
   else if(OperatorToolKit.isLogicOperator(op.operatorType())&&OperatorToolKit.isBinaryOperator(op.operatorType()))
   {         
     // Logic operators accept any pairing of boolean and variable operands. Any other pairing
     // falls through to the exception below.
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
     // The operator is neither a binary condition nor a binary logic operator.
     throw new IllegalArgumentException("Unknow op " + op.getClass().getName());
   }
   
   // Reached when the operator is valid but the operand kinds are not.
   throw new IllegalArgumentException("Unknow exp1 " + exp1.getClass().getName()
       + "   exp2 " + exp2.getClass().getName()
       );
  }

  public static IExpression createTripleExpression(IOperator op,
                                                                       IExpression exp1, IExpression exp2,
                                                                       IExpression exp3) throws ConditionException
  {
    // Only a ternary condition operator whose three operands are all variables is accepted.
    // Anything else throws.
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
  private static IExpression createSortInfoCollector(JetUUniverse jetUniverse, 
                                              String dataBaseName, 
                                              String queryName, 
                                              JBusinessLogic tempBL, 
                                              IExpression oldExp)
  {
    // If any argument is null, the result is null.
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
          addFormula.debug("Expression clone error.",e);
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
              addFormula.debug("Get name of Reference error.",e);
            }
            BLNode temNode = temp.get(oldKey);
            if(temNode==null)
            {
              addFormula.debug("BLNode "+oldKey+"don't find!");
              // Stops at the first name with no node. The clone, which may already be partly
              // renamed, is dropped and the caller gets null. oldExp itself is never touched
              // because only the clone is edited.
              return null;//if can't find any node then return null
            }
            else
            { 
              //change the mappingName of reference
              switch (temNode.getElementType())
              {
                // Element types 4, 5 and 7 are dimension, measure and detail. Each takes its
                // reference mapping name.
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
              
              // The qualify flag is cleared for every node that was found, including element types
              // other than 4, 5 and 7, whose name is left as it was.
              referenceImpl.setIsQualifyName(false);
            }
          }
        }
        return exp;
      }
    }
    return null; 
  }
  
  private static IExpression createSortOp(JetUUniverse jetUniverse,
                                          String dataBaseName, 
                                          String queryName, 
                                          int qnameType, 
                                          String qname, 
                                          IExpression oldExp)
  {
    // If any required argument is missing or the queriable is not found, the result is null.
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
            // The business logic or view is used only when its name matches qname, ignoring case.
            // Otherwise the result is null.
            if(tempBL.getName().equalsIgnoreCase(qname))
            {
              return createSortInfoCollector(jetUniverse,dataBaseName,queryName,tempBL,oldExp);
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
              return createSortInfoCollector(jetUniverse,dataBaseName,queryName,tempBL,oldExp);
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
    IExpression exp = null;
    if((jetUniverse!=null&&dataBaseName!=null&&queryName!=null&&qname!=null&&oldExp!=null))
    {
      if(jetRPTReport==null)
      {
       // Without a report, only the queriable's own business logic or view can resolve names, and
       // formulas are not renamed.
       return ExpressionToolKit.createSortOp(jetUniverse,dataBaseName,queryName,qnameType,qname,oldExp);
      }
      else
       {
         // qnameType 0 (BL) maps to scope type 1 and 1 (BV) maps to 2. Any other qnameType leaves
         // the scope type at 0.
         int scopeType = 0;  //The element type of the scope
         if (qnameType == 0)//BL
         {
           scopeType = 1;
         }
         else if(qnameType == 1)//BV
         {
           scopeType = 2;
         }
         // The scope resolves qualified names against the report as well as the queriable.
         Scope scope = new Scope(jetRPTReport,jetUniverse,dataBaseName,queryName,qname,scopeType);
         try {
          exp = ExpressionToolKit.cloneExpression(oldExp);
         } catch (ConditionException e) {
          addFormula.debug("Expression clone error.",e);
         }
         if(exp!=null)
         {
           Vector refChildrenTemp = ExpressionToolKit.getRefChildren(exp);
           Vector fmlChildrenTemp = ExpressionToolKit.getFormulaChildren(exp);
           Vector collectTemp = new Vector();
           // References are renamed before formulas. The first node of either kind that is missing
           // makes the whole method return null.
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
                 addFormula.debug("Get name of Reference error.",e);
               }
             }
             else if(obj instanceof FormulaImpl)
             {
              formulaImpl = (FormulaImpl)obj;
              try {
                key = formulaImpl.getName();
              } catch (ConditionException e) {
                addFormula.debug("Get name of fml error.",e);
              }
             }
             
             // The key is the name exactly as the reference or formula holds it, qualified.
             BLNode temNode = scope.getBLNodeByBLQualifyName(key);
             if(temNode==null)
             {
               addFormula.debug("BLNode "+key+" don't find!");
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
                   // isNeedBasedQuery decides whether measures are mapped to their underlying
                   // field.
                   if(isNeedBasedQuery)
                   {
                     if(temNode instanceof JetRptFlyMeasure)
                     {
                       // On-the-fly measures map to their based field name rather than a reference
                       // mapping name.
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
                   // Report formulas, on-the-fly formulas and plain details are each read through
                   // their own type to get the mapping name.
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
               
               // Exactly one of referenceImpl and formulaImpl is set for each collected child.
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
    if(exp==null)
    {
      // A null input gives an empty array, never null.
      return new IExpression[0];
    }
    Vector vec = new Vector();
    // The result is flattened. For example, (a,(b,c),d) gives a, b, c, d, in depth-first order.
    ExpressionToolKit.createTopNExp(exp,vec);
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
  private static void createTopNExp(IExpression exp,Vector vec)
  {
    // Nested multi expressions are opened at any depth. Only non-multi nodes are collected, in
    // operand order.
    if(exp instanceof IUnCheckedMultiExpression)
    {
      IUnCheckedExpression[] tempExps = ((IUnCheckedMultiExpression)exp).getExpressions();
      for(int i=0;i<tempExps.length;i++)
      {
        createTopNExp(tempExps[i],vec);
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
    if(exp==null)
    {
      return;
    }
    else
    {
      // Only the variable leaves are rewritten, in place. The expression tree itself is not
      // rebuilt.
      IUnCheckedVariableExpression[] var = getUnCheckedVariableExpressions(exp);
      for(int i=0;i<var.length;i++)
      {
        IUnCheckedVariableExpression temp1 = var[i];
        String tempValue = temp1.getValue();
        // This is a plain substring replace on every occurrence of both the "@name" and ":name"
        // forms. For example, with oldName "A" and newName "B", "@A" becomes "@B" and "x:A"
        // becomes "x:B".
        tempValue = tempValue.replace("@"+oldName,"@"+newName);
        tempValue = tempValue.replace(":"+oldName,":"+newName);
        temp1.setValue(tempValue);
      }
    }
  }
  
  /**
   * Get the names of the references and formulas of the specified expression.
   * A non-null expression yields null.
   * 
   * @param expression
   *          IExpression
   * @return String[]
   * @throws DSException
   */
  public static String[] getMNames(IExpression expression) throws DSException
  {
    if (expression != null)
    {
      return null;
    }
    
    Vector vNames = new Vector( );
    Vector fmlChildren = ExpressionToolKit.getFormulaChildren( expression );
    Vector refChildren = ExpressionToolKit.getRefChildren( expression );
    Vector pmtChildren = ExpressionToolKit.getParameterChildren( expression );
    // Names are collected in the order references, then formulas, then parameters. Duplicates are
    // kept.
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
        
        // Blank names are skipped, and names are stored trimmed.
        if(!StringTools.isEmptyStringWithTrim( value )){
          vNames.addElement( value );
        }
      }
      
      return (String[])vNames.toArray( new String[0]);
    }
    catch ( Exception e )
    {
      // Any failure while reading names is wrapped with code 4185.
      throw new DSException( 4185, e );
    }
  }
}
