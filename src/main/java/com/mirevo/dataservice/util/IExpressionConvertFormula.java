/*
 * Translates jet.dataengine expression trees into boolean formula text, folding in whatever can
 * already be decided for one map area. The public entry clears the static state and starts a
 * recursive dispatch on runtime type. Each translator recurses back through that dispatcher for
 * its operands, and also calls toRawFormula to get the operands' text as written. Conditions whose
 * left side is exactly "Map Area Name" are resolved against the caller's areaName to a literal
 * "true" or "false", and each such decision appends to a StringBuffer shared by the whole walk.
 * Logical translators then short-circuit those literals, and toOperatorSymbol turns operator names
 * into symbols.
 */
package com.mirevo.dataservice.util;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IOperator;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.IUnCheckedExpression;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.IBinaryConditionExpression;
import jet.dataengine.api.expression.tuple.IMultiLogicExpression;
import jet.dataengine.api.expression.tuple.ISingleLogicExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;

public class IExpressionConvertFormula {
    /**
     * Exact raw text of a left operand that is compared against areaName instead of being emitted.
     */
    private static final String MAP_AREA_NAME = "Map Area Name";
    /**
     * Fetched once in the static block. If that lookup throws, it stays null, and createOperator
     * then fails with a NullPointerException on its first recognised code.
     */
    private static IOperatorFactory operatorFactory = null;

    static {
       
        // A ConditionException here is only printed, so class loading still completes, just with a
        // null factory.
        try {
            operatorFactory = ExpressionFactoryCreator
                    .getIOperatorFactory();
        } catch (ConditionException e) {

            e.printStackTrace();
        }
    }

    /**
     * Maps operator type names to formula symbols by exact, case-sensitive match. For example,
     * "MORE THAN EQUALS" becomes ">=" and "And Not" becomes "&&!". Any other name is returned
     * unchanged and null stays null, so callers compare the result against these symbols.
     */
    private static String toOperatorSymbol(String op) {
        String result = op;

        if (result != null) {
            if (result.equals("EQUALS")) {
                result = "==";
            } else if (result.equals("AND")) {
                result = "&&";
            } else if (result.equals("OR")) {
                result = "||";
            } else if (result.equals("And Not")) {
                result = "&&!";
            } else if (result.equals("Or Not")) {
                result = "||!";
            } else if (result.equals("NOT EQUALS")) {
                result = "!=";
            } else if (result.equals("MORE THAN")) {
                result = ">";
            } else if (result.equals("MORE THAN EQUALS")) {
                result = ">=";
            } else if (result.equals("LESS THAN")) {
                result = "<";
            } else if (result.equals("LESS THAN EQUALS")) {
                result = "<=";
            } else if (result.equals("NOT")) {
                result = "!";
            }
        }
        return result;

    }

    /**
     * Reset to false by the public entry on each call.
     */
    public static boolean formulaFlag = false;
    /**
     * Reset to an empty string by the public entry and returned by getSumLeftValue; no method in
     * this class assigns it otherwise.
     */
    public static String sum;
    
    /**
     * Reports whether str parses as a Double; a NumberFormatException gives false.
     */
    private boolean isNumeric(String str) {
        try {
            @SuppressWarnings("unused")
            Double d = new Double(str);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * 将IExpression转换成计算数值公式代码
     */
    public static String IExpressionToFormula(IExpression iExpression, String areaName)throws Exception{
    	// Each top-level call gets its own empty buffer, so Map Area Name decisions from an
    	// earlier call cannot make the logical translators take their boolean-folding branch in
    	// this one.
    	StringBuffer emptyValues = new StringBuffer();
		sum = "";
		formulaFlag = false;
		return IExpressionToFormula(iExpression,areaName,emptyValues);
	}

    /**
     * Dispatches on the runtime type of iExpression. The first matching instanceof wins, so a type
     * implementing several of these interfaces goes to the earliest branch. Both variable kinds
     * end by returning null, so a variable operand has no translation of its own; the comparison
     * branches of the binary translators read only raw text, never left or right. Unchecked single
     * and triple expressions, and any unlisted type, throw.
     */
    @SuppressWarnings("rawtypes")
	public static String IExpressionToFormula(IExpression iExpression, String areaName,
			StringBuffer emptyValues) throws Exception {
    	if(iExpression instanceof IUnCheckedBinaryExpression){
    		return uncheckedBinaryToFormula((IUnCheckedBinaryExpression)iExpression,areaName,emptyValues);
    	}else if(iExpression instanceof IVariableExpression){
    		createNotInOp((IVariableExpression)iExpression,areaName,emptyValues);
    	}else if (iExpression instanceof IUnCheckedMultiExpression) {
    		return uncheckedMultiToFormula(
					(IUnCheckedMultiExpression) iExpression, areaName,
					emptyValues);
		} else if (iExpression instanceof IUnCheckedSingleExpression) {
    		throw new Exception("nonsupport iexpression type");
		} else if (iExpression instanceof IUnCheckedTripleExpression) {
			throw new Exception("nonsupport iexpression type");
		}else if(iExpression instanceof IUnCheckedVariableExpression){
    		createMultiLogicOp(iExpression,areaName,emptyValues);
    	}else if (iExpression instanceof IMultiLogicExpression) {
    		return multiLogicToFormula(
					(IMultiLogicExpression) iExpression, areaName,
					emptyValues);
		} else if (iExpression instanceof IBinaryConditionExpression) {
			return binaryConditionToFormula(
					(IBinaryConditionExpression) iExpression, areaName,
					emptyValues);
		} else if (iExpression instanceof ISingleLogicExpression) {
			return singleLogicToFormula(
					(ISingleLogicExpression) iExpression, areaName,
					emptyValues);
		} else {
			throw new Exception("nonsupport iexpression type");
		}
		// Reached only by the two variable branches.
		return null;

	}

	/**
	 * Negates one translated operand. A literal "true" or "false" is flipped; any other
	 * translation x is wrapped with the operator symbol, so under NOT it becomes "(!(x))". The
	 * operand must not translate to null, since its result is compared with equals.
	 */
	@SuppressWarnings("rawtypes")
	private static String singleLogicToFormula(
			ISingleLogicExpression iExpression, String areaName,
			StringBuffer emptyValues) throws Exception {
			String op = toOperatorSymbol(OperatorTypes.getOpTypeName(iExpression.getOperator().operatorType()));
			String tempResult = IExpressionToFormula(iExpression.getExpression(), areaName, emptyValues);
			if (tempResult.equals("true"))
				return "false";
			else if (tempResult.equals("false"))
				return "true";
			else 
				return "(" + op + "(" + tempResult + ")" + ")";
	}

	/**
	 * Turns a binary condition into formula text. Both sides are also rendered raw by
	 * toRawFormula for building the combined text. A left side equal to "Map Area Name"
	 * is evaluated here against areaName instead of being emitted.
	 */
	@SuppressWarnings("rawtypes")
	private static String binaryConditionToFormula(
			IBinaryConditionExpression iExpression, String areaName,
			StringBuffer emptyValues) throws Exception {
			String result = null;
			// An operator name outside toOperatorSymbol's table matches none of the branches
			// below, and the method returns null.
			String op = toOperatorSymbol(OperatorTypes.getOpTypeName(iExpression.getOperator().operatorType()));

			// Both translations are computed before any branch runs, so Map Area Name decisions
			// inside the operands are already in emptyValues when this condition tests its length.
			String left = IExpressionToFormula(iExpression.getExpression1(), areaName,emptyValues);
			String right = IExpressionToFormula(iExpression.getExpression2(), areaName,emptyValues);

			// lValue and rValue are the operands as written; only these, not the translations, go
			// into the joined text of every branch below.
			String lValue = toRawFormula(iExpression
					.getExpression1());
			String rValue = toRawFormula(iExpression
					.getExpression2());

			// Every left side except the exact text "Map Area Name" is quoted as @"...". A left
			// side Region under EQUALS with right side East therefore renders as
			// (@"Region")==(East). rValue is never quoted.
			if (lValue.equals(MAP_AREA_NAME)) {
			} else {
				lValue = "@\"" + lValue + "\"";
			}

			// The first branch applies only when lValue is exactly "Map Area Name", because the
			// quoted form starts with '@' and fails containsAllChars, and only once some
			// comparison has been recorded. Both sides then fold as booleans, where only the text
			// "true" counts as true.
			if (op.equals("&&")) {

				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					
					boolean temp = left.equals("true") ? true : false;
					temp = temp
							&& (right.equals("true") ? true : false);
					
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					// Six is one more than the length of "false". Translations of six or more
					// characters are treated as formulas; shorter ones are treated as literals, in
					// which anything but "true" is false.
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					// For &&, a true literal reduces to the other side's translation and any other
					// short text to "false". For example, a left of "true" returns the right
					// translation unchanged.
					if (left.equals("true") ? true : false) {
						result = right;
					} else {
						result = "false";
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = left;
					} else {
						result = "false";
					}
				}
			} else if (op.equals("||")) {

				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					
					boolean temp = left.equals("true") ? true : false;
					temp = temp || (right.equals("true") ? true : false);
					
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					// For ||, a short "true" on either side gives "true", and any other short text
					// gives the other side's translation.
					if (left.equals("true") ? true : false) {
						result = "true";
					} else {
						result = right;
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = "true";
					} else {
						result = left;
					}
				}
			} else if (op.equals("&&!")) {

				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					
					boolean temp = left.equals("true") ? true : false;
					temp = temp
							&& !(right.equals("true") ? true : false);
					
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					// For &&!, a true left yields the right negated by negateFormula, and any
					// other short left gives "false". A true right gives "false", and any other
					// short right keeps left.
					if (left.equals("true") ? true : false) {
						result = negateFormula(right);
					} else {
						result = "false";
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = "false";
					} else {
						result = left;
					}
				}
			} else if (op.equals("||!")) {

				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					
					boolean temp = left.equals("true") ? true : false;
					temp = temp
							|| !(right.equals("true") ? true : false);
					
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					// For ||!, a true left gives "true" and any other short left gives the negated
					// right. A true right keeps left, and any other short right gives "true",
					// matching a || !b.
					if (left.equals("true") ? true : false) {
						result = "true";
					} else {
						result = negateFormula(right);
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = left;
					} else {
						result = "true";
					}
				}
			} else if (op.equals(">") || op.equals("<") || op.equals(">=")
					|| op.equals("<=")) {

				// Ordered comparisons against Map Area Name are decided by compareWithPattern on
				// rValue and areaName, and unlike == and != they append nothing to emptyValues.
				if (containsAllChars(lValue, MAP_AREA_NAME)) {
					result = compareWithPattern(rValue, areaName,op);
				} else {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				}
			} else if (op.equals("!=")) {
				// For == and != the right text is compared with areaName exactly and
				// case-sensitively. With areaName "East" and rValue "East", == gives "true" and !=
				// gives "false". Each decision appends one ".", leaving emptyValues non-empty for
				// the rest of the walk, which the logical branches test.
				if (lValue.equals(MAP_AREA_NAME)) {
					if (!rValue.equals(areaName)) {
						result = "true";
						 emptyValues.append(".");
					} else {
						result = "false";
						 emptyValues.append(".");
					}
				} else {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				}
			} else if (op.equals("==")) {
				if (lValue.equals(MAP_AREA_NAME)) {
					if (rValue.equals(areaName)) {
						result = "true";
						 emptyValues.append(".");
					} else {
						result = "false";
						 emptyValues.append(".");
					}
				} else {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				}
			}
			return result;
	}

	/**
	 * Picks the factory method for an operator type code. Codes sharing a factory method are
	 * grouped, and the code itself is passed on where the factory method takes one. Any unlisted
	 * code gives null.
	 */
	private static IOperator createOperator(int operatorType) throws ConditionException {
		switch (operatorType) {
			case -2125463550:
			case -2125463548:
				return operatorFactory.createMultiLogicOp(operatorType);
			case 288358401:
			case 288358402:
				return operatorFactory.createSingleConsitionOp(operatorType);
			case 290455553:
				return operatorFactory.createNotOp();
			case 556793857:
				return operatorFactory.createInOp();
			case 556793858:
				return operatorFactory.createNotInOp();
			case 556793860:
			case 556793864:
			case 556793872:
			case 556793888:
			case 556793920:
			case 556793984:
			case 556794112:
			case 556794368:
				return operatorFactory.createBinaryConditionOp(operatorType);
			case 603979777:
			case 603979778:
			case 603979780:
			case 603979784:
			case 603979792:
			case 603979808:
			case 603979840:
				return operatorFactory.createBinaryCalculateOp(operatorType);
			case 603979904:
				return operatorFactory.createSingleCalculateOp(operatorType);
			case 671089664:
				return operatorFactory.createCartesianOp();
			case 1093664769:
			case 1093664770:
				return operatorFactory.createTripleConditionOp(operatorType);
			default:
				return null;
		}
	}

    /**
     * Applies classify to each string, giving a parallel array of flags 1, 2 or 3; an empty input
     * gives an empty array.
     */
    private static int[] classifyAll(String[] strings) {
		int[] flags = new int[strings.length];
		
		for (int i = 0; i < strings.length; i++) {
			flags[i] = classify(strings[i]);
		}
		return flags;
	}

    /**
     * Classify a string .
     * 
     * @return 1 for true, 2 for false, 3 otherwise.
     */
    private static int classify(String str) {
		// Trimming means " true " also counts as the literal true; str must not be null.
		String processedStr=str.trim();
		if (processedStr.equals("true"))
			return 1;
		else if (processedStr.equals("false"))
			return 2;
		else
			return 3;
	}

	// Returns the formula text for the negation of value.
	private static String negateFormula(String value) {
		// Classifies value up to twice. A literal flips, and anything else is wrapped, so "(a)"
		// becomes "(!((a)))".
		if (classify(value) == 1)
			return "false";
		else if (classify(value) == 2)
			return "true";
		else
			return "(!(" + value + "))";
	}

	/**
	 * Folds the translated operands left to right. At each step, literal "true" or "false" values
	 * are short-circuited, and only non-literal pairs are joined as "(a)op(b)". An empty operand
	 * array fails at values[0]. With a single operand the loop never runs and that operand is returned.
	 */
	@SuppressWarnings("rawtypes")
	private static String multiLogicToFormula(
			IMultiLogicExpression iExpression, String areaName,
			StringBuffer emptyValues) throws Exception {
    	
    		// Every operand is translated before folding starts, so all of their Map Area Name
    		// decisions reach emptyValues first.
    		String result = null;

			// An operator symbol other than the four handled below skips every loop, so the first
			// operand's translation is returned unchanged.
			String op = toOperatorSymbol(OperatorTypes.getOpTypeName(iExpression.getOperator().operatorType()));
			IExpression[] exps = iExpression.getExpressions();
			String[] values = new String[iExpression.getExpressions().length];
			int[] flags = new int[iExpression.getExpressions().length];
			for (int i = 0; i < iExpression.getExpressions().length; i++) {
				values[i] = IExpressionToFormula(exps[i], areaName, emptyValues);
			}
			result = values[0];

			String current = values[0];

			if (op.equals("&&")) {

				// Example for && over "true", "(x)", "false": step one has a true current, so
				// result becomes "(x)"; step two sees a false next operand and gives "false".
				for (int i = 1; i < values.length; i++) {
					if (classify(current) == 1) {
						result = values[i];
					} else if (classify(current) == 2) {
						result = current;
					} else if (classify(values[i]) == 1) {
						result = current;
					} else if (classify(values[i]) == 2) {
						result = values[i];
					} else {
						result = "(" + current + ")" + op + "(" + values[i]
								+ ")";
					}
					current = result;
				}
			} else if (op.equals("||")) {

				// For ||, a true current or a true next operand wins, a false one is dropped, and
				// two formulas are joined with ||.
				for (int i = 1; i < values.length; i++) {
					if (classify(current) == 1) {
						result = current;
					} else if (classify(current) == 2) {
						result = values[i];
					} else if (classify(values[i]) == 1) {
						result = values[i];
					} else if (classify(values[i]) == 2) {
						result = current;
					} else {
						result = "(" + current + ")" + op + "(" + values[i]
								+ ")";
					}
					current = result;
				}
			} else if (op.equals("&&!")) {

				// For &&!, a true current yields the negated next operand and a false current
				// stays false. A true next operand gives "false" and a false one keeps current,
				// matching a && !b.
				for (int i = 1; i < values.length; i++) {
					if (classify(current) == 1) {
						result = negateFormula(values[i]);
					} else if (classify(current) == 2) {
						result = current;
					} else if (classify(values[i]) == 1) {
						result = "false";
					} else if (classify(values[i]) == 2) {
						result = current;
					} else {
						result = "(" + current + ")" + op + "(" + values[i]
								+ ")";
					}
					current = result;
				}
			} else if (op.equals("||!")) {

				// For ||!, a false next operand makes the whole step "true", and a false current
				// yields the negated next operand. This matches a || !b.
				for (int i = 1; i < values.length; i++) {
					if (classify(current) == 1) {
						result = current;
					} else if (classify(current) == 2) {
						result = negateFormula(values[i]);
					} else if (classify(values[i]) == 1) {
						result = current;
					} else if (classify(values[i]) == 2) {
						result = "true";
					} else {
						result = "(" + current + ")" + op + "(" + values[i]
								+ ")";
					}
					current = result;
				}
			}

			return result;
    }

    /**
     * 两个条件之间的处理
     */
    @SuppressWarnings("rawtypes")
	private static String uncheckedMultiToFormula(
			IUnCheckedMultiExpression iExpression, String areaName,
			StringBuffer emptyValues) throws Exception {

		// Same left-to-right fold as multiLogicToFormula, but the operator comes from the
		// unchecked operator's getOperationString. An operator outside the four handled cases
		// throws, after all operands have been translated, instead of returning the first operand.
		// An empty operand array fails at values[0].
		String result = null;

			String op = toOperatorSymbol(iExpression.getOperator().getOperationString());
	
			IUnCheckedExpression[] exps = iExpression.getExpressions();
	
			String[] values = new String[iExpression.getExpressions().length];
			int[] flags = new int[iExpression.getExpressions().length];
			for (int i = 0; i < iExpression.getExpressions().length; i++) {
				values[i] = IExpressionToFormula(exps[i],areaName,emptyValues);
			}
			result = values[0];
			
			String current = values[0];
		
				if (op.equals("&&")) {
		
					for (int i = 1; i < values.length; i++) {
							if (classify(current) == 1) {
							result = values[i];
						} else if(classify(current) == 2) {
							result = current;
						} else if(classify(values[i]) == 1) {
							result = current;
						} else if(classify(values[i]) == 2) {
							result = values[i];
						} else {
							result = "(" + current + ")" + op + "("
									+ values[i] + ")";
						}
						current = result;
					}
				} else if (op.equals("||")) {
		
					for (int i = 1; i < values.length; i++) {
							if (classify(current) == 1) {
							result = current;
						} else if(classify(current) == 2) {
							result = values[i];
						} else if(classify(values[i]) == 1) {
							result = values[i];
						} else if(classify(values[i]) == 2) {
							result = current;
						} else {
							result = "(" + current + ")" + op + "("
									+ values[i] + ")";
						}
						current = result;
					}
				} else if (op.equals("&&!")) {
		
					for (int i = 1; i < values.length; i++) {
							if (classify(current) == 1) {
							result = negateFormula(values[i]);
						} else if(classify(current) == 2) {
							result = current;
						} else if(classify(values[i]) == 1) {
							result = "false";
						} else if(classify(values[i]) == 2) {
							result = current;
						} else {
							result = "(" + current + ")" + op + "("
									+ values[i] + ")";
						}
						current = result;
					}
				} else if (op.equals("||!")) {
		
					for (int i = 1; i < values.length; i++) {
							if (classify(current) == 1) {
							result = current;
						} else if(classify(current) == 2) {
							result = negateFormula(values[i]);
						} else if(classify(values[i]) == 1) {
							result = current;
						} else if(classify(values[i]) == 2) {
							result = "true";
						} else {
							result = "(" + current + ")" + op + "("
									+ values[i] + ")";
						}
						current = result;
					}
				} else {
					throw new Exception("nonsupport iexpresion type");
				}
		return result;

	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private static void createMultiLogicOp(IExpression iExpression,
			String areaName, StringBuffer emptyValues) {
		
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private static void createNotInOp(IExpression iExpression, String areaName,
			StringBuffer emptyValues) {
		
	}

    /**
     * 创建表达式二元计算
     */
	@SuppressWarnings("rawtypes")
	private static String uncheckedBinaryToFormula(IUnCheckedBinaryExpression iExpression,
			String areaName, StringBuffer emptyValues) throws Exception {
		// Mirrors binaryConditionToFormula branch for branch, differing only in taking the symbol
		// from getOperationString. The six-character literal rule, the @"..." quoting of lValue
		// and the Map Area Name resolution all work the same way. An operator outside the handled
		// symbols returns null.
		String result = null;

			String op = toOperatorSymbol(iExpression.getOperator()
					.getOperationString());
	
			String left = IExpressionToFormula(iExpression.getExpression1(),
					areaName, emptyValues);
			String right = IExpressionToFormula(iExpression.getExpression2(),
					areaName, emptyValues);
			String lValue = toRawFormula(iExpression.getExpression1());
			String rValue = toRawFormula(iExpression.getExpression2());
			if (lValue.equals(MAP_AREA_NAME)) {
			} else {
				lValue = "@\"" + lValue + "\"";
			}
			// As in the checked form, joined text uses the raw lValue and rValue rather than the
			// translated left and right.
			if (op.equals("&&")) {
	
				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					boolean temp = left.equals("true") ? true : false;
					temp = temp
							&& (right.equals("true") ? true : false);
	
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					if (left.equals("true") ? true : false) {
						result = right;
					} else {
						result = "false";
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = left;
					} else {
						result = "false";
					}
				}
			} else if (op.equals("||")) {
	
				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					boolean temp = left.equals("true") ? true : false;
					temp = temp || (right.equals("true") ? true : false);
	
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					if (left.equals("true") ? true : false) {
						result = "true";
					} else {
						result = right;
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = "true";
					} else {
						result = left;
					}
				}
			} else if (op.equals("&&!")) {
	
				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					boolean temp = left.equals("true") ? true : false;
					temp = temp
							&& !(right.equals("true") ? true : false);
	
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					if (left.equals("true") ? true : false) {
						result = negateFormula(right);
					} else {
						result = "false";
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = "false";
					} else {
						result = left;
					}
				}
			} else if (op.equals("||!")) {
	
				// 包含 Map Area Name
				if (containsAllChars(lValue, MAP_AREA_NAME)
						&& (emptyValues.length() > 0)) {
					boolean temp = left.equals("true") ? true : false;
					temp = temp
							|| !(right.equals("true") ? true : false);
	
					result = Boolean.toString(temp);
				} else if (left.length() >= 6 && right.length() >= 6) {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				} else if (left.length() < 6) {
					if (left.equals("true") ? true : false) {
						result = "true";
					} else {
						result = negateFormula(right);
					}
				} else if (right.length() < 6) {
					if (right.equals("true") ? true : false) {
						result = left;
					} else {
						result = "true";
					}
				}
			} else if (op.equals(">") || op.equals("<") || op.equals(">=")
					|| op.equals("<=")) {
	
				// This branch compares case-insensitively through compareWithPattern, while == and
				// != below compare rValue with areaName exactly.
				if (containsAllChars(lValue, MAP_AREA_NAME)) {
					result = compareWithPattern(rValue, areaName,op);
				} else {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				}
			} else if (op.equals("!=")) {
				if (lValue.equals(MAP_AREA_NAME)) {
					if (!rValue.equals(areaName)) {
						result = "true";
						 emptyValues.append(".");
					} else {
						result = "false";
						 emptyValues.append(".");
					}
				} else {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				}
			} else if (op.equals("==")) {
				if (lValue.equals(MAP_AREA_NAME)) {
					if (rValue.equals(areaName)) {
						result = "true";
						 emptyValues.append(".");
					} else {
						result = "false";
						 emptyValues.append(".");
					}
				} else {
					result = "(" + lValue + ")" + op + "(" + rValue + ")";
				}
			}
		
		return result;

	}
	
	/**
	 * @return Returns the left value.
	 */
	public static String getSumLeftValue() {
		// After any call to the public entry this is the empty string. Before the first call it is
		// null, unless a caller has set the public field.
		return sum;
	}

	/**
	 * Renders an expression as written, with no Map Area Name resolution and no literal folding.
	 * Binary forms wrap each side in parentheses around the symbol, so a and b under EQUALS give
	 * "(a)==(b)". Multi forms go through the join helpers, and variables give their value text.
	 * Single, triple and unlisted types throw.
	 */
	private static String toRawFormula(IExpression iExpression)
			throws Exception {

		if(iExpression instanceof IUnCheckedBinaryExpression){
			IUnCheckedBinaryExpression binaryCalculateExpression = (IUnCheckedBinaryExpression)iExpression;
			String op = toOperatorSymbol(binaryCalculateExpression.getOperator()
					.getOperationString());
	
			String left = toRawFormula(binaryCalculateExpression.getExpression1());
			String right = toRawFormula(binaryCalculateExpression.getExpression2());
			left = "(" + left + ")";
			right = "(" + right + ")";
	
			return left + op + right;
		}else if(iExpression instanceof IBinaryConditionExpression){
			IBinaryConditionExpression binaryCalculateExpression = (IBinaryConditionExpression)iExpression;
			String op = toOperatorSymbol(OperatorTypes.getOpTypeName(binaryCalculateExpression.getOperator().operatorType()));
	
			String left = toRawFormula(binaryCalculateExpression.getExpression1());
			String right = toRawFormula(binaryCalculateExpression.getExpression2());
			left = "(" + left + ")";
			right = "(" + right + ")";
	
			return left + op + right;
		}else if(iExpression instanceof IUnCheckedMultiExpression){
			return joinExpressions((IUnCheckedMultiExpression)iExpression);
		}else if(iExpression instanceof IMultiLogicExpression){
			return joinMultiLogic((IMultiLogicExpression)iExpression);
		}else if(iExpression instanceof IUnCheckedSingleExpression){
			throw new Exception("nonsupport iexpression type");
		}else if(iExpression instanceof IUnCheckedTripleExpression){
			throw new Exception("nonsupport iexpression type");
		}else if(iExpression instanceof IUnCheckedVariableExpression){
			return ((IUnCheckedVariableExpression)iExpression).getValue();
		}else if (iExpression instanceof IVariableExpression) {
			return ((IVariableExpression)iExpression).getStringValue(true);
		}
		
		throw new Exception("nonsupport iexpression type");

	}
	

	/**
	 * Joins the raw operands with the operator symbol and no inner parentheses. One operand
	 * becomes "( x )", several under OR become "(a||b )", and none gives "( )".
	 */
	@SuppressWarnings("rawtypes")
	private static String joinMultiLogic(IMultiLogicExpression iExpression)
			throws Exception {
		IExpression[] exp = iExpression.getExpressions();
		String op = toOperatorSymbol(OperatorTypes
				.getOpTypeName(iExpression.getOperator().operatorType()));
		if (exp.length == 1)
			return "( " + toRawFormula(exp[0]) + " )";
		else {
			StringBuffer str = new StringBuffer();
			str.append("(");
			for (int i = 0; i < exp.length; i++) {
				str.append(toRawFormula(exp[i]));
				if (i != exp.length - 1)
					str.append(op);
			}
			str.append(" )");
			return str.toString();
		}
	}
	


	/**
	 * 创建 IUnCheckedMultiExpression 参数
	 */
	private static String joinExpressions(IUnCheckedMultiExpression multiExp) throws Exception {

		// Same joining as joinMultiLogic, but the symbol comes from the unchecked operator's
		// getOperationString; for example, three operands under AND give "(a&&b&&c )".
		IUnCheckedExpression[] exp = multiExp.getExpressions();
		String op = toOperatorSymbol(multiExp.getOperator().getOperationString());
		if (exp.length == 1) {
			return "( " + toRawFormula(exp[0]) + " )";
		} else {
			StringBuffer str = new StringBuffer();
			str.append("(");
			for (int i = 0; i < exp.length; i++) {
				str.append(toRawFormula(exp[i]));
				if (i != exp.length - 1)
					str.append(op);
			}
			str.append(" )");
			return str.toString();
		}
	}

	/**
	 * Decides "pattern originOp in", where pattern is areaName and in is the right operand text,
	 * by comparing lower-cased characters from the start. The first difference sets resulatOp to
	 * the relation of pattern to in; with no difference, the shorter string is the smaller. For
	 * example, with in "Beta" and pattern "alpha", 'b' > 'a' gives "<", so "<" or "<=" returns
	 * "true".
	 */
	private static String compareWithPattern(String in, String pattern,
			String originOp) {
		int inLength = in.length();
		int patternLen = pattern.length();
		boolean countDown = false;

		String resulatOp = "#";
		for (int i = 0, j = 0; i < inLength && j < patternLen; i++, j++) {
			char inchar = Character.toLowerCase(in.charAt(i));
			char patternChar = Character.toLowerCase(pattern.charAt(j));
			if (inchar > patternChar) {
				resulatOp = "<";
				break;
			} else if (inchar < patternChar) {
				resulatOp = ">";
				break;
			} else if (inchar == patternChar) {
				countDown = true;
			}

		}
		// countDown is set only if at least one character pair was compared. An empty in or
		// pattern therefore leaves "#", and since no operator begins or ends with "#", the result
		// is "false".
		if (resulatOp.equals("#") && countDown == true) {
			if (inLength == patternLen) {
				resulatOp = "=";
			} else if (inLength > patternLen) {
				resulatOp = "<";
			} else if (inLength < patternLen) {
				resulatOp = ">";
			}
		}

		// Matching either end lets ">=" and "<=" accept "=", while ">" and "<" accept only their
		// own direction; "=" never satisfies a strict operator.
		if (originOp.startsWith(resulatOp) || originOp.endsWith(resulatOp)) {
			return "true";
		} else {
			return "false";
		}
	}

	// false as soon as a character of part differs from full at the same position
	private static boolean containsAllChars(String full, String part) {
		// Compares part with full position by position over their common length and never exits
		// early. Positions of part beyond the end of full are not checked, so "Map" against "Map
		// Area Name" gives true. Callers pass lValue, which starts with '@' unless it is exactly
		// "Map Area Name", so for them the check passes only for that exact text.
		boolean flag = true;
		char[] nameLetters = full.toCharArray();
		char[] areaLetters = part.toCharArray();

		for (int i = 0; i < areaLetters.length; i++) {
			char areacchar = areaLetters[i];
			// The inner loop runs at least once exactly when full[i] differs from part[i]. Its
			// body only clears flag, so each outer step in effect tests position i alone.
			for (int j = i; j < nameLetters.length && areacchar != nameLetters[j]; j++) {
				flag = false;
			}
		}
		return flag;
	}
}
