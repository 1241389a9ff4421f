package jet.formula;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.connect.DbBigInt;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbDecimal;
import jet.connect.DbDouble;
import jet.connect.DbTime;
import jet.connect.DbTimestamp;
import jet.connect.DbValue;
import jet.exception.FormulaSyntaxErrorException;

/**
 * Parses the text of a formula and has FormulatoJava write its Java method while it parses. The
 * text is a list of statements separated by ';': an expression, "return expression", "if
 * (condition) [then] statement [else statement]", "while (condition) [do] statement", "do
 * statement while (condition)", break, continue, a block "{ ... }", a local variable "type name
 * [= expression]", a global variable "global type name [= expression]" (its first value given
 * once, kept from record to record) and an assignment "name = expression". The value of the
 * formula is the value of the return it takes, else of its last statement (an if statement
 * gives the value of the branch that ran). Expressions know fields as @name or @"name" (a
 * formula, a parameter or a database field of the data source), the system variables by name
 * (PageNumber ...), numbers, strings in double or single quotes, true and false, the operators
 * || && ! (or, and, not), == != <> < > <= >= (= compares), in (a string, an array or a range
 * "a to b", "upfrom a", "upto b"), + - * / % \ ^, indexes [i] and slices [a to b], arrays [a,
 * b ...], the aggregates Sum(@field, "group") and the like, the built-in functions of
 * formulafunctions (Length(@name), Next(@field) ...) and the methods of imported classes. A
 * statement may also be "select (expression) { case value, value: statements ... default:
 * statements }" or "import package.Class" (its methods then called as Class.method(...)).
 */
class FormulaParser {
	private static final int EOF = 0, NUMBER = 1, STRING = 2, IDENT = 3, FIELD = 4, OP = 5;

	private static final String[] TYPE_NAMES = {"", "integer", "number", "currency", "boolean", "string", "date", "time", "datetime"};

	private JetRptFormula formula;
	private FormulatoJava ftoj;
	private FormulaContainer container;
	private String text;

	/** the lexer: the position in the text, the kind and text of the current token */
	private int pos = 0;
	private int tok;
	private String tokText;
	private int tokStart;

	private FormulaInfo info = new FormulaInfo();
	private VarRegisterTable varTable = new VarRegisterTable();
	/** the statements of the method */
	private Vector main = new Vector();
	/** the fields and variables the expression being parsed reads, whose null makes its value null */
	private Stack nullflags = new Stack();
	/** the temporary slots used, by type */
	private int[] tmpcnt = new int[DataTypeDef.TOTALTYPE];
	/** the type of the values the formula returns, 0 while none is known */
	private int resultType = 0;
	/** the number of loops the statement being parsed is in */
	private int loops = 0;
	/** whether every value the formula reads is a constant */
	private boolean constant = true;
	/** the classes the formula imports, by upper-case simple name: {simple name, class} */
	private Hashtable imports = new Hashtable();

	FormulaParser(JetRptFormula formula, FormulatoJava ftoj, FormulaContainer container) {
		this.formula = formula;
		this.ftoj = ftoj;
		this.container = container;
		String s = formula.getExpression();
		this.text = s == null ? "" : s;
	}

	/**
	 * Parses the formula, writes its method when the FormulatoJava writes code and gives what
	 * parsing found out.
	 */
	FormulaInfo parse() throws FormulaSyntaxErrorException {
		String name = formula.getName();
		ftoj.setFormulaName(name);
		try {
			next();
			if (tok == EOF)
				throw error("the formula is empty");
			Result last = statements();
			if (tok != EOF)
				throw error("unexpected \"" + tokText + "\"");
			if (!last.returns) {
				if (last.value != null)
					returnValue(last.value);
				else
					main.addElement(indent() + "return null;\n");
			}
			if (resultType == 0)
				throw error("the formula gives no value");
		} catch (FormulaSyntaxErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new FormulaSyntaxErrorException(name, e.getMessage());
		}
		for (int i = 1; i < tmpcnt.length && i < ftoj.maxtmpcnt.length; i++)
			if (ftoj.maxtmpcnt[i] < tmpcnt[i])
				ftoj.maxtmpcnt[i] = tmpcnt[i];
		ftoj.writeFormulaClass(new Vector(), main, varTable, "\t" + name + " = " + text.replace("*/", "* /").replace("\\u", "\\ u"));

		info.formulatype = new SymbolInfo(name, text, resultType, -1, constant ? 9 : 5, -1, constant);
		info.parseOK = true;
		info.loopCount = formula.formulainfo == null ? 0 : formula.formulainfo.loopCount;
		return info;
	}

	/** the value a statement list or statement leaves, and whether it always returns */
	private static class Result {
		SymbolInfo value;
		boolean returns;

		Result(SymbolInfo value, boolean returns) {
			this.value = value;
			this.returns = returns;
		}
	}

	private Result statements() throws Exception {
		Result r = new Result(null, false);
		while (tok != EOF && !(tok == OP && tokText.equals("}"))) {
			if (r.returns)
				throw error("the statement is never reached");
			r = statement();
			if (tok == OP && tokText.equals(";"))
				next();
			else if (!r.returns && tok != EOF && !(tok == OP && tokText.equals("}")) && !isWord("else"))
				throw error("\";\" expected before \"" + tokText + "\"");
		}
		return r;
	}

	private Result statement() throws Exception {
		if (tok == OP && tokText.equals("{")) {
			next();
			Result r = statements();
			expect("}");
			return r;
		}
		if (isWord("if"))
			return ifStatement();
		if (isWord("select"))
			return selectStatement();
		if (isWord("import") && peekIdent())
			return importStatement();
		if (isWord("return")) {
			next();
			returnValue(store(expression()));
			return new Result(null, true);
		}
		if (isWord("while"))
			return whileStatement();
		if (isWord("do")) {
			next();
			ftoj.beginLoopWhileStatement(main);
			loops++;
			statement();
			loops--;
			if (isOp(";") && peekWord("while"))
				next();
			if (!isWord("while"))
				throw error("\"while\" expected after the body of do");
			next();
			SymbolInfo cond = ftoj.requireBoolean(expression());
			nullflags.clear();
			ftoj.endLoopWhileStatement(cond, main);
			return new Result(null, false);
		}
		if (isWord("break") || isWord("continue")) {
			if (isWord("break"))
				ftoj.checkBreakStatement(loops);
			else
				ftoj.checkContinueStatement(loops);
			main.addElement(indent() + tokText.toLowerCase() + ";\n");
			next();
			return new Result(null, false);
		}
		if (isWord("global") && peekIdent())
			return globalDeclaration();
		if (tok == IDENT) {
			int type = typeOfName(tokText);
			if (type > 0 && peekIdent())
				return declaration(type);
			SymbolInfo var = variable(tokText);
			if (var != null && peekAssign()) {
				next();
				next();
				SymbolInfo value = expression();
				SymbolInfo target = (SymbolInfo) var.clone();
				ftoj.assign(target, value);
				ftoj.addAssignStatement(nullflags, target, main);
				nullflags.clear();
				return new Result(null, false);
			}
		}
		return new Result(store(expression()), false);
	}

	/** a local variable: type name [= expression] */
	private Result declaration(int type) throws Exception {
		next();
		String name = tokText;
		if (varTable.variables.get(name.toUpperCase()) != null)
			throw error("the variable " + name + " is declared twice");
		next();
		SymbolInfo var = new SymbolInfo(name.toUpperCase(), name, type, -1, 3, -1, false);
		varTable.variables.put(name.toUpperCase(), var);
		if (tok == OP && tokText.equals("=")) {
			next();
			SymbolInfo target = (SymbolInfo) var.clone();
			ftoj.assign(target, expression());
			ftoj.addAssignStatement(nullflags, target, main);
			nullflags.clear();
		}
		return new Result(null, false);
	}

	/**
	 * a global variable of the data source: global type name [= expression]. The variable keeps
	 * its value from record to record; its first value is given once.
	 */
	private Result globalDeclaration() throws Exception {
		if (container != null && !container.getParserOption().isSupportGlobal())
			throw error("the formula may not declare global variables");
		next();
		int type = typeOfName(tokText);
		if (type == 0)
			throw error("a type expected, not \"" + tokText + "\"");
		next();
		String name = tokText;
		if (tok != IDENT)
			throw error("a variable name expected");
		next();
		String key = name.toUpperCase();
		Hashtable table = container == null ? ftoj.globalVars : container.getGVarTable();
		SymbolInfo var = table == null ? null : (SymbolInfo) table.get(key);
		if (var == null) {
			var = new GSymbolInfo(key, type, 0, formula.getName());
			if (table != null)
				table.put(key, var);
		} else if (var.getDataType() != type)
			throw error("the global variable " + name + " is declared as " + DataTypeDef.toString(var.getDataType()));
		info.globalVars.put(key, var);
		var = (SymbolInfo) var.clone();
		var.setInitiated(true);
		varTable.variables.put(key, var);
		info.isGlobal = true;
		constant = false;
		if (isOp("=")) {
			next();
			SymbolInfo target = (SymbolInfo) var.clone();
			target.setInitiated(false);
			ftoj.assign(target, expression());
			ftoj.addAssignStatement(nullflags, target, main);
			nullflags.clear();
		}
		return new Result(null, false);
	}

	/** @return the local or global variable of the name, null when there is none */
	private SymbolInfo variable(String name) {
		String key = name.toUpperCase();
		SymbolInfo var = (SymbolInfo) varTable.variables.get(key);
		Hashtable table = container == null ? ftoj.globalVars : container.getGVarTable();
		if (var == null && table != null) {
			var = (SymbolInfo) table.get(key);
			if (var != null) {
				var = (SymbolInfo) var.clone();
				var.setInitiated(true);
				varTable.variables.put(key, var);
				constant = false;
			}
		}
		return var;
	}

	/** a branch of an if, parsed at the current token */
	private interface Branch {
		Result parse() throws Exception;
	}

	/** the else branch of an if: whether there is one at the current token, and its statements */
	private interface ElsePart extends Branch {
		boolean present() throws Exception;
	}

	private final Branch oneStatement = new Branch() {
		public Result parse() throws Exception {
			return statement();
		}
	};

	/** if (condition) [then] statement [else statement] */
	private Result ifStatement() throws Exception {
		next();
		SymbolInfo cond = store(ftoj.requireBoolean(expression()));
		if (isWord("then"))
			next();
		return ifElse(cond, oneStatement, new ElsePart() {
			public boolean present() throws Exception {
				if (tok == OP && tokText.equals(";") && peekWord("else"))
					next();
				return isWord("else");
			}

			public Result parse() throws Exception {
				next();
				return statement();
			}
		});
	}

	/**
	 * The branches of an if, the statement at the current token first. A branch that gives a
	 * value has it set into the value of the statement at the end of the branch, once the type of
	 * both is known.
	 */
	private Result ifElse(SymbolInfo cond, Branch thenPart, ElsePart elsePart) throws Exception {
		int tab = ftoj.getTab();
		ftoj.beginIfStmt(cond, main);
		Result then = thenPart.parse();
		int thenEnd = main.size();
		if (!elsePart.present()) {
			if (then.value == null) {
				ftoj.closeElseStmts(main);
				return new Result(null, false);
			}
			SymbolInfo term = temp(then.value.getDataType());
			ftoj.closeThenStmts(main);
			ftoj.setTab(tab);
			ftoj.insertIfElseResult(term, null, main, main.size());
			ftoj.insertIfElseResult(term, then.value, main, thenEnd);
			ftoj.setTab(tab + 1);
			ftoj.closeElseStmts(main);
			return new Result(term, false);
		}
		ftoj.closeThenStmts(main);
		Result other = elsePart.parse();
		SymbolInfo term = null;
		if (then.value != null || other.value != null) {
			int type = then.value == null ? other.value.getDataType() : other.value == null ? then.value.getDataType() : commonType(then.value
					.getDataType(), other.value.getDataType());
			term = temp(type);
			ftoj.setTab(tab);
			if (other.value != null)
				ftoj.insertIfElseResult(term, other.value, main, main.size());
			else if (!other.returns)
				ftoj.insertIfElseResult(term, null, main, main.size());
			if (then.value != null)
				ftoj.insertIfElseResult(term, then.value, main, thenEnd);
			else if (!then.returns)
				ftoj.insertIfElseResult(term, null, main, thenEnd);
			ftoj.setTab(tab + 1);
		}
		ftoj.closeElseStmts(main);
		return new Result(term, then.returns && other.returns);
	}

	/**
	 * select (expression) { case value [, value ...]: statements ... [default: statements] }. The
	 * expression is computed once; the statements of the first case one of whose values (a
	 * constant or a variable) equals it run, else those of default. Like an if, the select gives
	 * the value of the clause that ran.
	 */
	private Result selectStatement() throws Exception {
		next();
		final SymbolInfo selector = store(expression());
		expect("{");
		if (!isWord("case") && !isWord("default"))
			throw error("case expected in the select statement");
		Result r = caseClauses(selector);
		expect("}");
		return r;
	}

	/** the case clause at the current token and the clauses after it, as an if and its else */
	private Result caseClauses(final SymbolInfo selector) throws Exception {
		if (isWord("default")) {
			next();
			expect(":");
			Result r = caseBody();
			if (isWord("case") || isWord("default"))
				throw error("default must be the last clause of the select statement");
			return r;
		}
		if (!isWord("case"))
			throw error("case expected before \"" + tokText + "\"");
		next();
		SymbolInfo cond = null;
		for (;;) {
			SymbolInfo value;
			if (isOp("-") && skipBlank(pos) < text.length() && Character.isDigit(text.charAt(skipBlank(pos)))) {
				// a negative number is a constant too
				next();
				String n = tokText;
				next();
				value = n.indexOf('.') >= 0 || n.indexOf('e') >= 0 || n.indexOf('E') >= 0 ? ftoj.doubleConstant(-Double.parseDouble(n))
						: ftoj.longConstant(-Long.parseLong(n));
			} else
				value = expression();
			ftoj.checkCaseList(value);
			SymbolInfo test = ftoj.compare(use((SymbolInfo) selector.clone()), FormulatoJava.CMPE, operand(value));
			cond = cond == null ? test : ftoj.logicalOp(operand(cond), FormulatoJava.OR, operand(test));
			if (!isOp(","))
				break;
			next();
		}
		expect(":");
		cond = store(ftoj.requireBoolean(cond));
		return ifElse(cond, new Branch() {
			public Result parse() throws Exception {
				return caseBody();
			}
		}, new ElsePart() {
			public boolean present() {
				return isWord("case") || isWord("default");
			}

			public Result parse() throws Exception {
				return caseClauses(selector);
			}
		});
	}

	/** the statements of a case clause, up to the next clause or the end of the select */
	private Result caseBody() throws Exception {
		Result r = new Result(null, false);
		while (tok != EOF && !isOp("}") && !isWord("case") && !isWord("default")) {
			if (r.returns)
				throw error("the statement is never reached");
			r = statement();
			if (isOp(";"))
				next();
			else if (!r.returns && tok != EOF && !isOp("}") && !isWord("case") && !isWord("default"))
				throw error("\";\" expected before \"" + tokText + "\"");
		}
		return r;
	}

	/**
	 * import package.Class: the public methods of the class are the functions Class.method(...)
	 * of the formula, called on an instance the compiled class makes. Their parameters and value
	 * are values of formula types, as those of the built-in functions.
	 */
	private Result importStatement() throws Exception {
		next();
		StringBuffer sb = new StringBuffer();
		for (;;) {
			if (tok != IDENT)
				throw error("a class name expected after import");
			sb.append(tokText);
			next();
			if (!isOp("."))
				break;
			sb.append('.');
			next();
		}
		String className = sb.toString();
		String alias = className.substring(className.lastIndexOf('.') + 1);
		Class c;
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			c = Class.forName(className, false, loader == null ? FormulaParser.class.getClassLoader() : loader);
		} catch (ClassNotFoundException e) {
			throw error("the class " + className + " is not found");
		} catch (LinkageError e) {
			throw error("the class " + className + " can not be loaded: " + e);
		}
		imports.put(alias.toUpperCase(), new Object[] {alias, c});
		varTable.variables.put("$" + alias, className);
		addRef(info.refUDFClass, className);
		addRef(info.importInfo, className);
		constant = false;
		return new Result(null, false);
	}

	/**
	 * while (condition) [do] statement. The condition is computed again before each pass; a null
	 * value it reads does not end the loop.
	 */
	private Result whileStatement() throws Exception {
		next();
		int start = main.size();
		SymbolInfo cond = ftoj.requireBoolean(expression());
		nullflags.clear();
		// the statements that compute the condition's calls go into the loop, to run before each pass
		Vector condStmts = new Vector(main.subList(start, main.size()));
		main.setSize(start);
		if (isWord("do"))
			next();
		ftoj.beginWhileLoopStatement(cond, condStmts, main);
		loops++;
		statement();
		loops--;
		ftoj.endWhileLoopStatement(nullflags, main);
		return new Result(null, false);
	}

	/** writes the return of a value, whose type must suit the values returned before */
	private void returnValue(SymbolInfo value) throws Exception {
		resultType = resultType == 0 ? value.getDataType() : commonType(resultType, value.getDataType());
		ftoj.RETURN(value);
		ftoj.addAssignStatement(new Stack(), value, main);
	}

	/** @return the type that holds the values of both types; numbers widen to the larger */
	private int commonType(int a, int b) throws Exception {
		if (a == b)
			return a;
		if (a >= 1 && a <= 3 && b >= 1 && b <= 3)
			return Math.max(a, b);
		throw new Exception("the values are of the types " + DataTypeDef.toString(a) + " and " + DataTypeDef.toString(b));
	}

	/**
	 * @return a value the generated code can refer to: a field, variable or temporary as it is,
	 *         anything else computed into a new temporary (null when a value it reads is null)
	 */
	private SymbolInfo store(SymbolInfo e) throws Exception {
		switch (e.getAttr()) {
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			nullflags.clear();
			return e;
		}
		SymbolInfo t = temp(e.getDataType());
		SymbolInfo target = (SymbolInfo) t.clone();
		ftoj.assign(target, e);
		ftoj.addAssignStatement(nullflags, target, main);
		nullflags.clear();
		return t;
	}

	/** @return a new temporary slot of the type */
	private SymbolInfo temp(int type) {
		return new SymbolInfo("__t" + type + "_" + tmpcnt[type], null, type, tmpcnt[type]++, 8, -1, false);
	}

	// ---- expressions, from the lowest precedence up

	private SymbolInfo expression() throws Exception {
		SymbolInfo l = and();
		while (isOp("||") || isWord("or")) {
			next();
			l = ftoj.logicalOp(operand(l), FormulatoJava.OR, operand(and()));
		}
		return l;
	}

	private SymbolInfo and() throws Exception {
		SymbolInfo l = not();
		while (isOp("&&") || isWord("and")) {
			next();
			l = ftoj.logicalOp(operand(l), FormulatoJava.AND, operand(not()));
		}
		return l;
	}

	private SymbolInfo not() throws Exception {
		if (isOp("!") || isWord("not")) {
			next();
			return ftoj.logicalOp(operand(not()), FormulatoJava.NOT, null);
		}
		return comparison();
	}

	private SymbolInfo comparison() throws Exception {
		SymbolInfo l = additive();
		for (;;) {
			int op;
			if (isOp("==") || isOp("="))
				op = FormulatoJava.CMPE;
			else if (isOp("!=") || isOp("<>"))
				op = FormulatoJava.CMPNE;
			else if (isOp(">="))
				op = FormulatoJava.CMPGE;
			else if (isOp("<="))
				op = FormulatoJava.CMPLE;
			else if (isOp(">"))
				op = FormulatoJava.CMPG;
			else if (isOp("<"))
				op = FormulatoJava.CMPL;
			else if (isWord("in")) {
				next();
				SymbolInfo r = rangeMode() >= 4 ? range(null) : additive();
				if (rangeMode() >= 0 && rangeMode() < 4)
					r = range(r);
				l = ftoj.IN(operand(l), operand(r));
				continue;
			} else
				return l;
			next();
			l = ftoj.compare(operand(l), op, operand(additive()));
		}
	}

	private SymbolInfo additive() throws Exception {
		SymbolInfo l = multiplicative();
		for (;;) {
			if (isOp("+")) {
				next();
				l = ftoj.ADD(operand(l), operand(multiplicative()));
			} else if (isOp("-")) {
				next();
				l = ftoj.SUBTRACT(operand(l), operand(multiplicative()));
			} else
				return l;
		}
	}

	private SymbolInfo multiplicative() throws Exception {
		SymbolInfo l = power();
		for (;;) {
			if (isOp("*")) {
				next();
				l = ftoj.multiply2(operand(l), operand(power()));
			} else if (isOp("/")) {
				next();
				l = ftoj.divide2(operand(l), operand(power()));
			} else if (isOp("%")) {
				next();
				l = ftoj.PERCENT(operand(l), operand(power()));
			} else if (isOp("\\")) {
				next();
				l = ftoj.IntegerDivide(operand(l), operand(power()));
			} else
				return l;
		}
	}

	private SymbolInfo power() throws Exception {
		SymbolInfo l = unary();
		if (isOp("^")) {
			next();
			return ftoj.Exponentiation(operand(l), operand(power()));
		}
		return l;
	}

	private SymbolInfo unary() throws Exception {
		if (isOp("-")) {
			next();
			return ftoj.negate2(operand(unary()), 0);
		}
		if (isOp("+")) {
			next();
			return unary();
		}
		SymbolInfo e = primary();
		while (isOp("[")) {
			next();
			SymbolInfo index = operand(expression());
			int mode = rangeMode();
			if (mode >= 0 && mode < 4) {
				next();
				SymbolInfo end = operand(expression());
				expect("]");
				e = ftoj.subArray(operand(e), index, end, mode);
				continue;
			}
			expect("]");
			e = ftoj.stringOrArraySlice(operand(e), index);
		}
		return e;
	}

	/**
	 * @return the kind of range the current word makes (FormulatoJava.RANGETO ...): "to" between
	 *         two bounds, "upfrom" and "upto" from or to one; '_' next to it leaves that bound
	 *         out; -1 for another token
	 */
	private int rangeMode() {
		if (tok != IDENT)
			return -1;
		String[] words = {"to", "_to", "to_", "_to_", "upfrom", "upfrom_", "upto", "upto_"};
		for (int i = 0; i < words.length; i++)
			if (words[i].equalsIgnoreCase(tokText))
				return i;
		return -1;
	}

	/**
	 * a range: low to high (the current word), or upfrom/upto bound. Its Java value holds the
	 * bounds and the kind for inrng; a null bound makes the test null.
	 */
	private SymbolInfo range(SymbolInfo low) throws Exception {
		int mode = rangeMode();
		next();
		Stack outer = (Stack) nullflags.clone();
		nullflags.clear();
		SymbolInfo from = null, to = null;
		if (low != null)
			from = store(low);
		if (mode < 4 || mode >= 6) {
			to = store(additive());
		} else
			from = store(additive());
		SymbolInfo bound = from != null ? from : to;
		if (from != null && to != null && from.getDataType() != to.getDataType())
			throw error("the bounds of the range are of the types " + DataTypeDef.toString(from.getDataType()) + " and "
					+ DataTypeDef.toString(to.getDataType()));
		nullflags.addAll(outer);
		if (from != null)
			use(from);
		if (to != null)
			use(to);
		SymbolInfo r = new SymbolInfo("range", null, bound.getDataType() + DataTypeDef.RANGE_OFFSET, -1, 5, -1, false);
		r.setValue("new Object[] {" + (from == null ? "null" : ftoj.valueAccess(from)) + ", " + (to == null ? "null" : ftoj.valueAccess(to))
				+ ", Integer.valueOf(" + mode + ")}");
		return r;
	}

	/**
	 * @return the operand as an operator may change it: a computed expression in parentheses, so
	 *         the Java text keeps the order the formula gives
	 */
	private SymbolInfo operand(SymbolInfo e) {
		if (e != null && e.getAttr() == 5)
			return ftoj.parenthesize(e);
		return e;
	}

	private SymbolInfo primary() throws Exception {
		switch (tok) {
		case NUMBER: {
			String s = tokText;
			next();
			if (s.indexOf('.') >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0)
				return ftoj.doubleConstant(Double.parseDouble(s));
			return ftoj.longConstant(Long.parseLong(s));
		}
		case STRING: {
			String s = tokText;
			next();
			return ftoj.stringConstant(s);
		}
		case FIELD: {
			String s = tokText;
			next();
			return field(s);
		}
		case IDENT: {
			String s = tokText;
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
				next();
				return ftoj.boolConstant(s.equalsIgnoreCase("true"));
			}
			next();
			if (isOp("("))
				return call(s);
			if (isOp(".") && imports.get(s.toUpperCase()) != null)
				return udfCall((Object[]) imports.get(s.toUpperCase()));
			SymbolInfo var = variable(s);
			if (var != null)
				return use((SymbolInfo) var.clone());
			return systemVariable(s);
		}
		case OP:
			if (tokText.equals("(")) {
				next();
				SymbolInfo e = expression();
				expect(")");
				return ftoj.parenthesize(e);
			}
			if (tokText.equals("["))
				return array();
		}
		throw error(tok == EOF ? "unexpected end of the formula" : "unexpected \"" + tokText + "\"");
	}

	/** an array: [value, value ...], its values of one type */
	private SymbolInfo array() throws Exception {
		next();
		Vector elements = new Vector();
		for (;;) {
			elements.addElement(operand(expression()));
			if (!isOp(","))
				break;
			next();
		}
		expect("]");
		SymbolInfo first = (SymbolInfo) elements.firstElement();
		SymbolInfo a = temp(first.getDataType() + DataTypeDef.ARRAY_OFFSET);
		SymbolInfo target = (SymbolInfo) a.clone();
		ftoj.arrayAssign(target, elements);
		ftoj.addAssignStatement(new Stack(), target, main);
		return a;
	}

	/** a value read from a slot: its null makes the value of the expression null */
	private SymbolInfo use(SymbolInfo slot) {
		nullflags.push(slot.clone());
		return slot;
	}

	/**
	 * @return a field of the name: a formula of the data source, a parameter or a database field,
	 *         set from the record (or the parameters, by upper-case name) when the method starts
	 */
	private SymbolInfo field(String name) throws Exception {
		String key = name.toUpperCase();
		SymbolInfo f = (SymbolInfo) varTable.fields.get(key);
		if (f != null)
			return use((SymbolInfo) f.clone());
		JetRptFormula other = container == null ? null : container.getFormula(name);
		// a parameter is asked for only when the name is neither a formula nor a database field
		SymbolInfo param = container == null || other != null || container.getDbSQLType(name) != null ? null
				: container.getParameterType(name);
		if (other != null) {
			if (other == formula)
				throw error("the formula refers to itself");
			FormulaInfo oi = infoOf(other);
			boolean otherConst = oi.formulatype.getAttr() == 9;
			f = new SymbolInfo(other.getName(), name, oi.formulatype.getDataType(), tmpcnt[oi.formulatype.getDataType()]++, otherConst ? 9 : 6, 1, otherConst);
			constant = constant && otherConst;
			addRef(info.refFormula, key);
			addRef(info.refEnFormula, name);
			if (oi.isUsePageVar())
				info.setUsePageVar(true);
			if (oi.isSysVar())
				info.setUseSysVar(true);
		} else if (param != null) {
			int type = param.getDataType();
			f = new SymbolInfo(key, name, type, tmpcnt[type]++, 7, 1, true);
			constant = false;
			addRef(info.refParameter, key);
			addRef(info.refEnParameter, name);
		} else {
			DbColDesc desc = formula.typeOf(name);
			if (desc == null)
				throw error("unknown field @" + name);
			int type = DataTypeDef.SqlToFml(desc.sqlType, desc.isCurrency());
			int kind = formula.kindOf(name);
			f = new SymbolInfo(kind == 7 ? key : name, name, type, tmpcnt[type]++, kind, 1, kind == 7);
			constant = false;
			if (kind == 6) {
				addRef(info.refFormula, key);
				addRef(info.refEnFormula, name);
			} else if (kind == 7) {
				addRef(info.refParameter, key);
				addRef(info.refEnParameter, name);
			} else {
				addRef(info.refDBfield, key);
				addRef(info.refEnDbField, name);
			}
		}
		varTable.fields.put(key, f);
		return use((SymbolInfo) f.clone());
	}

	/** @return the info of a formula the formula refers to, parsed first when it is not yet */
	private FormulaInfo infoOf(JetRptFormula other) throws Exception {
		if (other == formula || other.isParsing())
			throw error("the formulas " + formula.getName() + " and " + other.getName() + " refer to each other");
		FormulaInfo oi = other.getFormulaInfo(null);
		if (oi == null || oi.formulatype == null)
			throw error("the formula " + other.getName() + " is not parsed");
		return oi;
	}

	/** @return the system variable of the name (PageNumber, PrintDate ...) the compiled class gives */
	private SymbolInfo systemVariable(String name) throws Exception {
		String key = name.toUpperCase();
		Method m;
		try {
			m = JavaFormula.class.getMethod("__sys__" + key, new Class[0]);
		} catch (NoSuchMethodException e) {
			throw error("unknown name " + name);
		}
		Class c = m.getReturnType();
		int type = c == DbBigInt.class ? 1 : c == DbChar.class ? 5 : c == DbDate.class ? 6 : c == DbTime.class ? 7 : c == DbTimestamp.class ? 8 : 2;
		constant = false;
		addRef(info.refSysVars, key);
		info.setUseSysVar(true);
		return use(new SymbolInfo(key, name, type, -1, 10, -1, false));
	}

	/**
	 * a function call: an aggregate Function(@field, "group" [, "special function"]), Next(@field)
	 * or Prev(@field), or a built-in function of formulafunctions
	 */
	private SymbolInfo call(String name) throws Exception {
		int code = Aggregation.codeOf(name);
		if (code < 0) {
			if (name.equalsIgnoreCase("Next") || name.equalsIgnoreCase("Prev"))
				return neighbourCall(name);
			next();
			Args args = arguments();
			Method m = function(formulafunctions.class, name, args, "function");
			String key = m.getName().toUpperCase();
			addRef(info.refBuildInFunctions, key);
			for (int i = 0; i < formulafunctions.VOLATILE.length; i++)
				if (formulafunctions.VOLATILE[i].equals(key))
					constant = false;
			return functionValue(m, args.values, "", typeOfClass(m.getReturnType()));
		}
		next();
		if (tok != FIELD)
			throw error(name + " needs a field");
		String fieldName = tokText;
		next();
		// without a group the aggregate is over the report, whose full group name is empty
		String group = "", specFunc = null;
		if (isOp(",")) {
			next();
			group = groupName();
			if (isOp(",")) {
				next();
				specFunc = groupName();
			}
		}
		expect(")");
		JetRptFormula other = container == null ? null : container.getFormula(fieldName);
		int fieldType;
		boolean currency = false;
		if (other != null) {
			fieldType = infoOf(other).formulatype.getDataType();
			currency = fieldType == 3;
			addRef(info.refFormula, fieldName.toUpperCase());
			addRef(info.refEnFormula, fieldName);
		} else {
			DbColDesc desc = formula.typeOf(fieldName);
			if (desc == null)
				throw error("unknown field @" + fieldName);
			fieldType = DataTypeDef.SqlToFml(desc.sqlType, desc.isCurrency());
			currency = desc.isCurrency();
			addRef(info.refDBfield, fieldName.toUpperCase());
			addRef(info.refEnDbField, fieldName);
		}
		int type;
		if (code == Aggregation.COUNT || code == Aggregation.DISTINCTCOUNT)
			type = 1;
		else if (code == Aggregation.MIN || code == Aggregation.MAX || code == Aggregation.NONE)
			type = fieldType;
		else
			type = currency ? 3 : 2;
		AggDesc desc = new AggDesc(fieldName.toUpperCase(), group, code, specFunc);
		desc.onFml = other != null;
		int index = -1;
		for (int i = 0; i < ftoj.aggdesc.size() && index < 0; i++) {
			AggDesc d = (AggDesc) ftoj.aggdesc.elementAt(i);
			if (d.fieldname.equals(desc.fieldname) && d.aggCode == code && String.valueOf(d.groupname).equals(String.valueOf(group))
					&& String.valueOf(d.specFunc).equals(String.valueOf(specFunc)))
				index = i;
		}
		if (index < 0) {
			index = ftoj.aggdesc.size();
			ftoj.aggdesc.addElement(desc);
		}
		info.refAggregation.addElement(new Aggregation(desc));
		constant = false;
		SymbolInfo to = temp(type);
		SymbolInfo target = (SymbolInfo) to.clone();
		ftoj.aggregateCall(target, index, new SymbolInfo[0]);
		ftoj.addAssignStatement(new Stack(), target, main);
		return use(to);
	}

	/** the arguments of a call: their values and the null flags of the fields and variables each reads */
	private static class Args {
		SymbolInfo[] values;
		Stack[] flags;
	}

	/** @return the arguments of a call, "(" read: expressions separated by "," up to ")" */
	private Args arguments() throws Exception {
		Stack outer = (Stack) nullflags.clone();
		nullflags.clear();
		Vector values = new Vector(), flags = new Vector();
		if (!isOp(")")) {
			for (;;) {
				values.addElement(operand(expression()));
				flags.addElement(nullflags.clone());
				nullflags.clear();
				if (!isOp(","))
					break;
				next();
			}
		}
		expect(")");
		nullflags.addAll(outer);
		Args a = new Args();
		a.values = new SymbolInfo[values.size()];
		values.copyInto(a.values);
		a.flags = new Stack[flags.size()];
		flags.copyInto(a.flags);
		return a;
	}

	/**
	 * @return the public method of the class of the name (in any case) that takes the arguments:
	 *         each a value of the class of its type (or of a class above it), an Integer for a
	 *         Number or Currency, or a Number for a Currency; the one that needs the fewest and
	 *         least of these widenings. The values of the arguments are left stored for the call
	 *         in args.values, widened as the method needs; a null value reaches the method.
	 */
	private Method function(Class c, String name, Args args, String what) throws Exception {
		SymbolInfo[] values = args.values;
		Method best = null;
		int[] bestTypes = null;
		int bestCost = Integer.MAX_VALUE;
		boolean named = false;
		Method[] ms = c.getMethods();
		for (int k = 0; k < ms.length; k++) {
			Method m = ms[k];
			if (!m.getName().equalsIgnoreCase(name) || m.getDeclaringClass() == Object.class)
				continue;
			named = true;
			Class[] p = m.getParameterTypes();
			if (p.length != values.length || typeOfClass(m.getReturnType()) < 0)
				continue;
			int cost = 0;
			int[] types = new int[p.length];
			for (int i = 0; i < p.length && cost < Integer.MAX_VALUE; i++) {
				int t = values[i].getDataType();
				types[i] = t;
				if (p[i] == DataTypeDef.DataTypeToClass(t))
					continue;
				if (p[i].isAssignableFrom(DataTypeDef.DataTypeToClass(t)))
					cost += 1;
				else if (t == 1 && p[i] == DbDouble.class) {
					types[i] = 2;
					cost += 2;
				} else if ((t == 1 || t == 2) && p[i] == DbDecimal.class) {
					types[i] = 3;
					cost += t == 1 ? 3 : 2;
				} else
					cost = Integer.MAX_VALUE;
			}
			if (cost < bestCost) {
				best = m;
				bestTypes = types;
				bestCost = cost;
			}
		}
		if (best == null) {
			if (!named)
				throw error("unknown " + what + " " + name);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < values.length; i++)
				sb.append(i == 0 ? "" : ", ").append(DataTypeDef.toString(values[i].getDataType()));
			throw error("the " + what + " " + name + " does not take (" + sb + ")");
		}
		for (int i = 0; i < values.length; i++) {
			SymbolInfo a = values[i];
			switch (a.getAttr()) {
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				if (bestTypes[i] == a.getDataType())
					continue;
			}
			SymbolInfo t = temp(bestTypes[i]);
			SymbolInfo target = (SymbolInfo) t.clone();
			ftoj.assign(target, a);
			ftoj.addAssignStatement((Stack) args.flags[i].clone(), target, main);
			values[i] = t;
		}
		return best;
	}

	/**
	 * @return the value of a call of the method with the stored arguments, in a new temporary of
	 *         the type; the method gives a null value itself
	 */
	private SymbolInfo functionValue(Method m, SymbolInfo[] params, String className, int type) throws Exception {
		if (type <= 0)
			throw error("the method " + m.getName() + " gives no value of a formula type");
		SymbolInfo to = temp(type);
		SymbolInfo target = (SymbolInfo) to.clone();
		ftoj.FUNCTION(target, m.getName(), params, className);
		ftoj.addAssignStatement(new Stack(), target, main);
		return use(to);
	}

	/** Next(@field) or Prev(@field): the field of the record after or before the current one */
	private SymbolInfo neighbourCall(String name) throws Exception {
		next();
		if (tok != FIELD)
			throw error(name + " needs a field");
		String fieldName = tokText;
		next();
		expect(")");
		Stack outer = (Stack) nullflags.clone();
		int type = field(fieldName).getDataType();
		nullflags.clear();
		nullflags.addAll(outer);
		Args args = new Args();
		args.values = new SymbolInfo[] {ftoj.stringConstant(fieldName)};
		args.flags = new Stack[] {new Stack()};
		Method m = function(formulafunctions.class, name, args, "function");
		addRef(info.refBuildInFunctions, name.toUpperCase());
		constant = false;
		return functionValue(m, args.values, "", type);
	}

	/** Class.method(arguments): a method of a class the formula imports, "." the current token */
	private SymbolInfo udfCall(Object[] imported) throws Exception {
		next();
		if (tok != IDENT)
			throw error("a method name expected after " + imported[0] + ".");
		String name = tokText;
		next();
		expect("(");
		Args args = arguments();
		Method m = function((Class) imported[1], name, args, "method " + imported[0] + ".");
		addRef(info.UDFPrototypes, imported[0] + "." + m.getName());
		constant = false;
		return functionValue(m, args.values, (String) imported[0], typeOfClass(m.getReturnType()));
	}

	/**
	 * @return the formula type of the values of a class a function gives: 0 for DbValue (a value
	 *         of the type of its argument), -1 for a class that is not a value of a formula type
	 */
	private static int typeOfClass(Class c) {
		if (c == DbValue.class)
			return 0;
		if (c == DbChar.class)
			return 5;
		for (int t = 1; t < DataTypeDef.ARRAY_OFFSET; t++)
			if (DataTypeDef.DataTypeToClass(t) == c)
				return t;
		return -1;
	}

	/** @return the name of a group: a string or a name */
	private String groupName() throws Exception {
		if (tok != STRING && tok != IDENT && tok != FIELD)
			throw error("a group name expected");
		String s = tokText;
		next();
		return s;
	}

	private static void addRef(Vector v, String name) {
		if (!v.contains(name))
			v.addElement(name);
	}

	/** @return the type of a type name of a local variable, 0 for another word */
	private static int typeOfName(String s) {
		for (int i = 1; i < TYPE_NAMES.length; i++)
			if (TYPE_NAMES[i].equalsIgnoreCase(s))
				return i;
		return 0;
	}

	private String indent() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i <= ftoj.getTab(); i++)
			sb.append('\t');
		return sb.toString();
	}

	// ---- the lexer

	private boolean isOp(String s) {
		return tok == OP && tokText.equals(s);
	}

	private boolean isWord(String s) {
		return tok == IDENT && tokText.equalsIgnoreCase(s);
	}

	private void expect(String s) throws Exception {
		if (!isOp(s))
			throw error("\"" + s + "\" expected" + (tok == EOF ? " at the end" : " before \"" + tokText + "\""));
		next();
	}

	/** @return whether the token after the current one is a name */
	private boolean peekIdent() {
		int p = skipBlank(pos);
		return p < text.length() && Character.isJavaIdentifierStart(text.charAt(p));
	}

	/** @return whether the token after the current one is "=" (not "==") */
	private boolean peekAssign() {
		int p = skipBlank(pos);
		return p < text.length() && text.charAt(p) == '=' && (p + 1 >= text.length() || text.charAt(p + 1) != '=');
	}

	/** @return whether the token after the current one is the word */
	private boolean peekWord(String w) {
		int p = skipBlank(pos);
		return text.regionMatches(true, p, w, 0, w.length()) && (p + w.length() >= text.length() || !Character.isJavaIdentifierPart(text.charAt(p + w.length())));
	}

	private int skipBlank(int p) {
		for (;;) {
			while (p < text.length() && Character.isWhitespace(text.charAt(p)))
				p++;
			if (text.startsWith("//", p)) {
				while (p < text.length() && text.charAt(p) != '\n')
					p++;
			} else if (text.startsWith("/*", p)) {
				int e = text.indexOf("*/", p + 2);
				p = e < 0 ? text.length() : e + 2;
			} else
				return p;
		}
	}

	private void next() throws Exception {
		pos = skipBlank(pos);
		tokStart = pos;
		if (pos >= text.length()) {
			tok = EOF;
			tokText = "";
			return;
		}
		char c = text.charAt(pos);
		if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
			int p = pos;
			while (p < text.length() && (Character.isDigit(text.charAt(p)) || text.charAt(p) == '.'))
				p++;
			if (p < text.length() && (text.charAt(p) == 'e' || text.charAt(p) == 'E')) {
				int q = p + 1;
				if (q < text.length() && (text.charAt(q) == '+' || text.charAt(q) == '-'))
					q++;
				if (q < text.length() && Character.isDigit(text.charAt(q))) {
					p = q;
					while (p < text.length() && Character.isDigit(text.charAt(p)))
						p++;
				}
			}
			tok = NUMBER;
			tokText = text.substring(pos, p);
			pos = p;
		} else if (c == '"' || c == '\'') {
			tokText = quoted(c);
			tok = STRING;
		} else if (c == '@') {
			pos++;
			if (pos < text.length() && text.charAt(pos) == '"') {
				tokText = quoted('"');
			} else {
				int p = pos;
				while (p < text.length() && (Character.isJavaIdentifierPart(text.charAt(p)) || text.charAt(p) == '.'))
					p++;
				if (p == pos)
					throw error("a field name expected after @");
				tokText = text.substring(pos, p);
				pos = p;
			}
			tok = FIELD;
		} else if (Character.isJavaIdentifierStart(c)) {
			int p = pos;
			while (p < text.length() && Character.isJavaIdentifierPart(text.charAt(p)))
				p++;
			tok = IDENT;
			tokText = text.substring(pos, p);
			pos = p;
		} else {
			String[] two = {"==", "!=", "<>", "<=", ">=", "&&", "||"};
			tok = OP;
			tokText = String.valueOf(c);
			for (int i = 0; i < two.length; i++)
				if (text.startsWith(two[i], pos))
					tokText = two[i];
			pos += tokText.length();
		}
	}

	/** @return the text of a quoted string at the position; a doubled quote stands for one */
	private String quoted(char q) throws Exception {
		StringBuffer sb = new StringBuffer();
		int p = pos + 1;
		for (;;) {
			if (p >= text.length())
				throw error("the string is not closed");
			char c = text.charAt(p++);
			if (c == q) {
				if (p < text.length() && text.charAt(p) == q) {
					sb.append(q);
					p++;
				} else
					break;
			} else
				sb.append(c);
		}
		pos = p;
		return sb.toString();
	}

	private FormulaSyntaxErrorException error(String msg) {
		return new FormulaSyntaxErrorException(formula.getName(), msg + " (at " + tokStart + ")");
	}
}
