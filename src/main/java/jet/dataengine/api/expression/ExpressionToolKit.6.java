package jet.dataengine.api.expression;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.tuple.IBinaryTupleExpression;
import jet.dataengine.api.expression.tuple.ISingleTupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine.util.DSLog;
import jet.dataengine.util.StringTools;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseParametersForQuery;
import jet.universe.JetUConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;

public 

class ExpressionToolKit {
	private static final DSLog addFormula;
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
        if (exp != null
                && universe != null
                && dbNm != null
                && schemaNm != null) {
            StringBuffer sb = new StringBuffer();
            IOperator ator = null;
            // The quoting and naming rules come from the connection of the named database, so
            // every column in one condition is rendered with the same rules.
            JetUConnection conn = universe.getDatabase(dbNm).getConnection();
            String quoteChar = conn.getSupportInfo().getQuoteChar();
            String extraKeywords = conn.getSupportInfo().getExtraKeywords ();
            String extraNameChar = conn.getSupportInfo().getExtraNameChar ();
            int namePattern = conn.getQualifiedNamePattern();

            // A multi expression at the top level is emitted as its children joined by its
            // operator and wrapped in one pair of parentheses, e.g. children A, B, C with "and"
            // give "(A and B and C)".
            if (isMultiExp(exp.expressionType())) {

                IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) exp;
                String ator_str = mexp.getOperator().getOperationString();

                IUnCheckedExpression []objs = mexp.getExpressions();

                sb.append("(");

                for (int i=0;i<objs.length;i++){

                    createSingleConditionExp(objs[i], universe, sb, dbNm, schemaNm, namePattern, quoteChar, extraKeywords, extraNameChar);

                    // The operator goes only between children, so a single child yields "(A)" and
                    // no children yield "()".
                    if (i != objs.length -1){
                        sb.append(" ");
                        sb.append(ator_str);
                        sb.append(" ");
                    }
                }
                sb.append(")");

            } else {
            	
            createSingleConditionExp(exp, universe, sb, dbNm, schemaNm, namePattern, quoteChar, extraKeywords, extraNameChar);
            
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Appends one condition to sb by recursing over the expression tree; types that match none of
     * the branches add nothing to sb.
     */
    private static void createSingleConditionExp(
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
                // through createSingleCalculateExp to get qualified and quoted names.
                if (expression.isConstantValue()) {
                    sb.append(expression.getValue());
                }
                else {
                    String exp = expression.getValue();
                    sb.append(createSingleCalculateExp(universe, dbNm, schemaNm, exp, namePattern, quoteChar, 
                    		extraKeywords, extraNameChar));
                }
            }
        }
        else if (isSingleExp(obj.expressionType())){
            ator = obj.getOperator();
            String ator_str = ator.getOperationString();
            IUnCheckedSingleExpression sexp = (IUnCheckedSingleExpression) obj;
            // Operators containing "not" anywhere, ignoring case, are written before the operand;
            // all other single operators are written after it, e.g. "x is null". Because the match
            // is a substring match, "is not null" also lands in the prefix branch.
            int index = StringTools.indexOf4IngnoreCase(ator_str, "not");
            if (index > -1){
                sb.append(ator_str);
                sb.append(" ");
                createSingleConditionExp(
                		sexp.getExpression(), universe, sb, dbNm, schemaNm, namePattern, quoteChar,
                		extraKeywords, extraNameChar);
            } else {
                createSingleConditionExp(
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
            createSingleConditionExp(obj1, universe, sb, dbNm, schemaNm, namePattern, quoteChar,
                    extraKeywords, extraNameChar);
            sb.append(" ");
            sb.append(ator_str);
            sb.append(" ");
            createSingleConditionExp(obj2, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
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
            createSingleConditionExp(obj1, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                    extraKeywords, extraNameChar);
            sb.append(" ");
            sb.append(ator_str);
            sb.append(" ");
            createSingleConditionExp(obj2, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
                    extraKeywords, extraNameChar);
            // The third operand is always joined with a literal " and ", so a triple renders as "a
            // between b and c" with the operator text in the middle.
            sb.append(" and ");
            createSingleConditionExp(obj3, universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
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
                createSingleConditionExp(objs[i], universe, sb, dbNm, schemaNm, namePattern, quoteChar, 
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
        				// A multi-value parameter is rejected as the operand of a single operator,
        				// since it cannot stand for one value.
        				if(isMultiParameter){
        					throw new DSException(8497);
        				}
        			}
        		}
        	}else if(isBinaryExp(expression.expressionType())){
        		IUnCheckedBinaryExpression bexp = (IUnCheckedBinaryExpression) expression;
                IExpression obj0 = bexp.getExpression1();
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
						// The right operand does not throw at once: a multi-value parameter there
						// is allowed when the operator is IN or NOT IN and rejected otherwise.
						isMultiParameter = getIsMultiValue(universe, dbNm, parameterName);
					}
                }
                String ator = bexp.getOperator().getOperationString();
        		// Operator text is compared exactly apart from case, so "NOT  IN" with extra
        		// spaces would not count as a list operator.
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
                	// Each child of an AND/OR style expression is checked on its own; the first
                	// failing child stops the walk with its exception.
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
                        // For list operators every list entry must be either a multi-value
                        // parameter or a constant; anything else, including a single-value
                        // parameter, throws 8498.
                        List children = null;
                        for (int r_pos =0 ; r_pos < ranges.size() ; r_pos++){
                            IVariableExpression exp = ranges.getVariableExp(r_pos); 
                            if(isParameter(exp.expressionType())){
                            	String parameterName = ((IParameter)exp).getName();
            					// A parameter with a blank name is skipped and does not make the
            					// list invalid.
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
                    	// A list operator whose right side is not a variable list throws 8498 as
                    	// well.
                    	throw new DSException(8498);
                    }
                }
                else {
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
    	boolean isMultiParameter = false;
    	// The schema argument is the database name passed by callers; any resource that is not a
    	// JetUParameter, or not found, counts as single-valued.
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
    	String trimStr = StringTools.trimBlankSpace(operator);
    	if("not".equalsIgnoreCase(trimStr)){
			return 1;
		}else if("is null".equalsIgnoreCase(trimStr)){
			return 3;
		}else if("is not null".equalsIgnoreCase(trimStr)){
			return 3;
		}else if("exists".equalsIgnoreCase(trimStr)){
			return 1;
		}else if("not exists".equalsIgnoreCase(trimStr)){
			return 1;
		}else{
			// Only the five single operators above are known; any other text throws, so a new
			// single operator must be added here before use.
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
    	if(expression == null){
    		return null;
    	}
    	IExpression result = expression;
    	if(isUnCheckedExp(expression.expressionType())){
        	//uncheckable expression
    		if(isMultiExp(expression.expressionType())){
    			
    			IExpression multiExp = null;
    			try {
    				// The compression works on a clone so the caller's tree is not changed. If
    				// cloning fails the error is only logged, multiExp stays null and the cast
    				// below yields null, so the following call would fail.
    				multiExp = cloneExpression(expression);
				} catch (ConditionException e1) {
					addFormula.debug("",e1);
				}
    			
    			IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) multiExp;
    	        createSingleConsitionOp(mexp, mexp.getExpressions());

        		result = mexp;
        	}else{
        		//leave it as it is , cannot do anytting for the condition
        	}
        	
        }else {//IExpression
        	//left unchanged
        }
    	
    	return result;
    }
    
    /**
     * Flattens nested multi expressions in place. Children are compressed first, so deep chains
     * collapse fully, e.g. AND(AND(A, AND(B, C)), D) becomes AND(A, B, C, D).
     */
    private static void createSingleConsitionOp(IExpression exp, IExpression[] objs) {
    	if(isUnCheckedExp(exp.expressionType())){
    		if(isMultiExp(exp.expressionType())){
    			IUnCheckedMultiExpression mexp = (IUnCheckedMultiExpression) exp;
    			String mexpOp = StringTools.trimBlankSpace(mexp.getOperator().getOperationString());
    			List tempVector = new ArrayList();
    			for (int i=0;i<objs.length;i++){
    				if(isMultiExp(objs[i].expressionType())){
    					IUnCheckedMultiExpression mexpChild = (IUnCheckedMultiExpression) objs[i];
    					//recursive compress ;
    					createSingleConsitionOp(mexpChild, mexpChild.getExpressions());
    					// A child is merged into its parent only when both operators match
    					// ignoring case and surrounding blanks; AND(A, OR(B, C)) keeps the OR
    					// child intact, which keeps the logic the same.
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
        Vector result = new Vector();
        Vector ref_values = new Vector();
        if (isReference(mexp2.expressionType())){
            result.add(mexp2);
            // result was just given one element, so this check is never true.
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
}
