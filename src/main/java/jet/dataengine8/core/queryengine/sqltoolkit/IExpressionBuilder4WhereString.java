/*
 * Reads a SQL where condition into an expression tree by recursive descent over a token list, then
 * sorts its top-level AND parts into two groups. parser resets the results, tokenizes the text and
 * calls parseTop, which records each top-level AND part together with the exact source text it
 * spans. A part for which ExpressionToolKit.getDependentForNames returns any name goes to the
 * local expression; the other parts are ANDed into the push-down expression, and their source
 * texts are joined into the push-down string. The fields text, tokens and pos form one cursor
 * shared by every parse method, so the getters reflect only the most recent call to parser.
 */
package jet.dataengine8.core.queryengine.sqltoolkit;

import java.util.ArrayList;
import java.util.List;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;

import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.expression.variable.IFormula;
import jet.dataengine.api.expression.variable.IParameter;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.api.expression.variable.IVariableList;
import jet.dataengine8.core.queryengine.transform.AttributeContainer;

/**
 * Reads the where condition of a query, written as SQL, into an expression, and splits it at its
 * top-level ANDs into the part the database can do and the part that refers to formulas, which
 * is done on the rows once read.
 * <p>
 * The condition is made of comparisons (= <> != > >= < <=), [NOT] LIKE, [NOT] IN (...),
 * [NOT] BETWEEN ... AND ..., IS [NOT] NULL, joined by AND, OR and NOT, with parentheses. An operand
 * is a column of the query (by its mapping name or its name in the database, see the name
 * finder), a reference @name or @"name" (a field, formula or parameter), a string in single
 * quotes or a number. Anything else makes parser throw.
 */
public class IExpressionBuilder4WhereString {

	/**
	 * Each constructor sets only one of the two containers and leaves the other null, and
	 * reference() checks for null before using either.
	 */
	private ResourceContainer resourceContainer;

	private AttributeContainer attributeContainer;

	private DataEngineV8NameFinder nameFinder;

	private IExpressionFactory factory;

	private IOperatorFactory operators;

	/**
	 * The cursor shared by all parse methods: pos is the index in tokens of the next unread token,
	 * and Token start and end are offsets into text, which span uses.
	 */
	private String text;

	private List tokens;

	private int pos;

	/**
	 * These results are reset at the start of every parser call, and each stays null when there is
	 * nothing to report.
	 */
	private IExpression allExpression;

	private IExpression localExpression;

	private IExpression pushDownExpression;

	private String pushDownString;

	public IExpressionBuilder4WhereString(ResourceContainer resourceContainer) {
		this.resourceContainer = resourceContainer;
	}

	public IExpressionBuilder4WhereString(AttributeContainer attributeContainer) {
		this.attributeContainer = attributeContainer;
	}

	/** Reads the where text; a blank text gives no expressions. */
	public void parser(DataEngineV8NameFinder nameFinder, String where) throws DSException {
		this.nameFinder = nameFinder;
		// The reset comes before the blank check, so a blank text given after an earlier condition
		// leaves null results rather than the old ones.
		allExpression = null;
		localExpression = null;
		pushDownExpression = null;
		pushDownString = null;
		if (where == null || where.trim().length() == 0)
			return;
		try {
			factory = ExpressionFactoryCreator.getIExpressionFactory();
			operators = ExpressionFactoryCreator.getIOperatorFactory();
			text = where;
			tokens = tokenize(where);
			pos = 0;
			List conjuncts = new ArrayList();
			List spans = new ArrayList();
			allExpression = parseTop(conjuncts, spans);
			// parseTop stops at the first token it cannot continue with. For "a = 1 )", the ")" is
			// left unread and is rejected here.
			if (pos < tokens.size())
				throw new DSException(2056, new Object[] { "unexpected " + peek().text + " in " + where });
			List local = new ArrayList();
			List pushed = new ArrayList();
			StringBuffer sql = new StringBuffer();
			// Example: with "A = 1 AND @F > 2", where @F names a formula, the second part has
			// dependent names and goes to local. The first part is pushed, so pushDownString is "A
			// = 1", copied from the original text with its spacing and quoting kept.
			for (int i = 0; i < conjuncts.size(); i++) {
				IExpression exp = (IExpression) conjuncts.get(i);
				if (ExpressionToolKit.getDependentForNames(exp).length > 0) {
					local.add(exp);
				} else {
					pushed.add(exp);
					if (sql.length() > 0)
						sql.append(" AND ");
					sql.append(((String) spans.get(i)).trim());
				}
			}
			localExpression = and(local);
			pushDownExpression = and(pushed);
			pushDownString = sql.length() == 0 ? null : sql.toString();
		} catch (ConditionException e) {
			// Factory failures get the same code, 2056, as syntax errors, so callers see one kind
			// of failure.
			throw new DSException(2056, e);
		}
	}

	/** The whole condition; null for none. */
	public IExpression getAllExpression() {
		return allExpression;
	}

	/** The parts of the condition that refer to formulas; null for none. */
	public IExpression getLocalExpression() {
		return localExpression;
	}

	/** The other parts, which the database can do; null for none. */
	public IExpression getPushDownExpression() {
		return pushDownExpression;
	}

	/** The other parts as the SQL text they were written in, joined by AND; null for none. */
	public String getPushDownExpString() {
		return pushDownString;
	}

	/**
	 * Returns null for an empty list so the getters report none, and the part itself for one, so
	 * no single-operand AND is built.
	 */
	private IExpression and(List exps) throws ConditionException {
		if (exps.isEmpty())
			return null;
		if (exps.size() == 1)
			return (IExpression) exps.get(0);
		return ExpressionToolKit.buildAndExpression((IExpression[]) exps.toArray(new IExpression[0]));
	}

	// ---- parsing

	/** The condition, noting its top-level AND parts with their text (one part when ORs join it). */
	private IExpression parseTop(List conjuncts, List spans) throws DSException, ConditionException {
		// Because AND binds tighter than OR, the AND parts are read first. On "a=1 AND b=2 OR
		// c=3", the parts a=1 and b=2 become the first OR operand, and the whole condition becomes
		// a single conjunct whose span runs from start. A top-level OR therefore never splits.
		List parts = new ArrayList();
		int start = pos;
		int partStart = pos;
		parts.add(parseNot());
		spans.add(span(partStart, pos));
		while (isKeyword("AND")) {
			pos++;
			partStart = pos;
			parts.add(parseNot());
			spans.add(span(partStart, pos));
		}
		if (isKeyword("OR")) {
			IExpression or = parseOrRest(andOf(parts));
			conjuncts.add(or);
			spans.clear();
			spans.add(span(start, pos));
			return or;
		}
		conjuncts.addAll(parts);
		return andOf(parts);
	}

	/**
	 * Used only inside parentheses, where spans are not tracked, so a parenthesized group always
	 * stays one conjunct.
	 */
	private IExpression parseOr() throws DSException, ConditionException {
		return parseOrRest(parseAnd());
	}

	private IExpression parseOrRest(IExpression first) throws DSException, ConditionException {
		List parts = new ArrayList();
		parts.add(first);
		while (isKeyword("OR")) {
			pos++;
			parts.add(parseAnd());
		}
		if (parts.size() == 1)
			return first;
		return factory.createMultiLogicExp(operators.createMultiLogicOp(OperatorTypes.OR),
				(IExpression[]) parts.toArray(new IExpression[0]));
	}

	private IExpression parseAnd() throws DSException, ConditionException {
		List parts = new ArrayList();
		parts.add(parseNot());
		while (isKeyword("AND")) {
			pos++;
			parts.add(parseNot());
		}
		return andOf(parts);
	}

	private IExpression andOf(List parts) throws ConditionException {
		if (parts.size() == 1)
			return (IExpression) parts.get(0);
		return factory.createMultiLogicExp(operators.createMultiLogicOp(OperatorTypes.AND),
				(IExpression[]) parts.toArray(new IExpression[0]));
	}

	private IExpression parseNot() throws DSException, ConditionException {
		// NOT binds to the next NOT, parenthesized group or predicate only: "NOT a = 1 AND b = 2"
		// negates a = 1 alone.
		if (isKeyword("NOT")) {
			pos++;
			IExpression exp = parseNot();
			return factory.createSingleLogicExp(operators.createNotOp(), (IBooleanExpression) exp);
		}
		// A "(" in this position always opens a nested condition, never a parenthesized operand.
		if (isSymbol("(")) {
			pos++;
			IExpression exp = parseOr();
			expectSymbol(")");
			return exp;
		}
		return parsePredicate();
	}

	private IExpression parsePredicate() throws DSException, ConditionException {
		IVariableExpression left = parseOperand();
		boolean not = false;
		// IS is tested before the general NOT, because the NOT in IS NOT NULL belongs to IS.
		if (isKeyword("IS")) {
			pos++;
			if (isKeyword("NOT")) {
				pos++;
				not = true;
			}
			expectKeyword("NULL");
			return factory.createSingleConditionExp(
					operators.createSingleConsitionOp(not ? OperatorTypes.IS_NOT_NULL : OperatorTypes.IS_NULL), left);
		}
		// A NOT after the left operand must be followed by LIKE, IN or BETWEEN; otherwise the
		// check after BETWEEN throws.
		if (isKeyword("NOT")) {
			pos++;
			not = true;
		}
		if (isKeyword("LIKE")) {
			pos++;
			return factory.createBinaryConditionExp(
					operators.createBinaryConditionOp(not ? OperatorTypes.NOT_LIKE : OperatorTypes.LIKE), left,
					parseOperand());
		}
		if (isKeyword("IN")) {
			pos++;
			expectSymbol("(");
			IVariableList list = factory.createVariableList("");
			// The items may be constants, parameters or formulas. A bare column resolves to a
			// reference, so it is rejected.
			do {
				IVariableExpression v = parseOperand();
				if (v instanceof IConstant)
					list.addConstant((IConstant) v);
				else if (v instanceof IParameter)
					list.addParameter((IParameter) v);
				else if (v instanceof IFormula)
					list.addFormula((IFormula) v);
				else
					throw new DSException(2056, new Object[] { "a column in an IN list: " + text });
			} while (acceptSymbol(","));
			expectSymbol(")");
			return factory.createBinaryInExp(not ? operators.createNotInOp() : operators.createInOp(), left, list);
		}
		if (isKeyword("BETWEEN")) {
			pos++;
			IVariableExpression from = parseOperand();
			// Consuming the AND of BETWEEN here keeps parseTop from taking it as a conjunction. "x
			// BETWEEN 1 AND 5 AND y = 2" gives two parts.
			expectKeyword("AND");
			IVariableExpression to = parseOperand();
			return factory.createTripleConditionExp(
					operators.createTripleConditionOp(not ? OperatorTypes.NOT_BETWEEN : OperatorTypes.BETWEEN), left,
					from, to);
		}
		if (not)
			throw new DSException(2056, new Object[] { "NOT before " + (pos < tokens.size() ? peek().text : "end") });
		Token t = next();
		// Rejected here are any token that is not a symbol, and any symbol whose operator type is
		// -1 or lacks the CONDITION bits.
		int op = t.kind == Token.SYMBOL ? OperatorTypes.getOpType(t.text) : -1;
		if (op == -1 || (op & OperatorTypes.CONDITION) != OperatorTypes.CONDITION)
			throw new DSException(2056, new Object[] { "no comparison at " + t.text + " in " + text });
		return factory.createBinaryConditionExp(operators.createBinaryConditionOp(op), left, parseOperand());
	}

	private IVariableExpression parseOperand() throws DSException, ConditionException {
		Token t = next();
		switch (t.kind) {
		case Token.STRING: {
			IConstant c = factory.createConstant(t.text);
			c.setDataType(Types.VARCHAR);
			return c;
		}
		case Token.NUMBER: {
			IConstant c = factory.createConstant(t.text);
			// The text is passed unchanged. Any '.', 'e' or 'E' makes the type DOUBLE, so "1.5e3"
			// is DOUBLE while "-3" is INTEGER.
			c.setDataType(t.text.indexOf('.') >= 0 || t.text.indexOf('e') >= 0 || t.text.indexOf('E') >= 0
					? Types.DOUBLE : Types.INTEGER);
			return c;
		}
		case Token.REFERENCE:
			return reference(t.text);
		case Token.NAME: {
			// A bare NULL becomes a null constant, so "x = NULL" builds an equality with it, not
			// an IS NULL test.
			if (t.text.equalsIgnoreCase("NULL")) {
				IConstant c = factory.createConstant(null);
				c.setNull(true);
				return c;
			}
			// Unlike an @reference, a bare name has no fallback: it must resolve through the name
			// finder, or parsing fails.
			String mappingName = nameFinder == null ? null : nameFinder.getMappingName(t.text);
			if (mappingName == null)
				throw new DSException(2056, new Object[] { "unknown column " + t.text + " in " + text });
			return factory.createReference(mappingName);
		}
		default:
			throw new DSException(2056, new Object[] { "no operand at " + t.text + " in " + text });
		}
	}

	/** A reference @name: a parameter, a formula or a field, as the containers know it. */
	private IVariableExpression reference(String name) throws ConditionException {
		// The three calls that follow take no argument and come after containsIgnoreCase, so the
		// lookup must run first.
		if (resourceContainer != null && resourceContainer.containsIgnoreCase(name)) {
			String found = resourceContainer.getCurrentMappingName();
			if (resourceContainer.wasParameter())
				return factory.createParameter(found, false);
			if (resourceContainer.wasFormula())
				return factory.createFormula(found);
			return factory.createReference(found);
		}
		// Reached only when the resource container is absent or lacks the name. An attribute that
		// is neither a parameter nor a formula falls through to the name finder.
		if (attributeContainer != null) {
			JAttribute a = attributeContainer.getElementByAliasName(name);
			if (a instanceof ParameterMapping)
				return factory.createParameter(name, false);
			if (a instanceof FormulaMapping)
				return factory.createFormula(name);
		}
		String mappingName = nameFinder == null ? null : nameFinder.getMappingName(name);
		// Falls back to the name exactly as written when the finder does not know it.
		return factory.createReference(mappingName != null ? mappingName : name);
	}

	// ---- tokens

	private static class Token {
		static final int NAME = 0;
		static final int STRING = 1;
		static final int NUMBER = 2;
		static final int REFERENCE = 3;
		static final int SYMBOL = 4;

		int kind;
		String text;
		/**
		 * Offsets into the source text, with end exclusive. A string token's span covers its
		 * quotes, and a reference's span covers the @ and any quotes.
		 */
		int start;
		int end;

		Token(int kind, String text, int start, int end) {
			this.kind = kind;
			this.text = text;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Example: tokens "A", "=" and "1" at offsets 0-1, 2-3 and 4-5 give "A = 1". If no token was
	 * consumed the result is empty.
	 */
	private String span(int fromToken, int toToken) {
		if (fromToken >= toToken)
			return "";
		return text.substring(((Token) tokens.get(fromToken)).start, ((Token) tokens.get(toToken - 1)).end);
	}

	/**
	 * Assumes pos < tokens.size(), which every caller checks first.
	 */
	private Token peek() {
		return (Token) tokens.get(pos);
	}

	private Token next() throws DSException {
		if (pos >= tokens.size())
			throw new DSException(2056, new Object[] { "unexpected end of " + text });
		return (Token) tokens.get(pos++);
	}

	/**
	 * Keywords are NAME tokens matched case-insensitively. A quoted "AND" keeps its quotes in the
	 * token text, so it does not match.
	 */
	private boolean isKeyword(String word) {
		return pos < tokens.size() && peek().kind == Token.NAME && peek().text.equalsIgnoreCase(word);
	}

	private boolean isSymbol(String s) {
		return pos < tokens.size() && peek().kind == Token.SYMBOL && peek().text.equals(s);
	}

	private boolean acceptSymbol(String s) {
		if (!isSymbol(s))
			return false;
		pos++;
		return true;
	}

	private void expectSymbol(String s) throws DSException {
		if (!acceptSymbol(s))
			throw new DSException(2056, new Object[] { "expected " + s + " in " + text });
	}

	private void expectKeyword(String word) throws DSException {
		if (!isKeyword(word))
			throw new DSException(2056, new Object[] { "expected " + word + " in " + text });
		pos++;
	}

	/**
	 * A single left-to-right pass in which the character at i selects the token kind and j finds
	 * where the token ends.
	 */
	private static List tokenize(String s) throws DSException {
		List list = new ArrayList();
		int i = 0;
		int n = s.length();
		while (i < n) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				StringBuffer sb = new StringBuffer();
				int j = i + 1;
				while (true) {
					if (j >= n)
						throw new DSException(2056, new Object[] { "unclosed string in " + s });
					// A doubled quote inside a string stands for one quote: 'it''s' gives it's.
					// The token ends just past the closing quote.
					if (s.charAt(j) == '\'') {
						if (j + 1 < n && s.charAt(j + 1) == '\'') {
							sb.append('\'');
							j += 2;
							continue;
						}
						break;
					}
					sb.append(s.charAt(j++));
				}
				list.add(new Token(Token.STRING, sb.toString(), i, j + 1));
				i = j + 1;
			} else if (c == '@') {
				int j = i + 1;
				String name;
				// @"..." takes everything up to the next double quote, dots and spaces included.
				// An unquoted name runs over letters, digits, _, $ and '.'.
				if (j < n && s.charAt(j) == '"') {
					int end = s.indexOf('"', j + 1);
					if (end < 0)
						throw new DSException(2056, new Object[] { "unclosed name in " + s });
					name = s.substring(j + 1, end);
					j = end + 1;
				} else {
					while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$'
							|| s.charAt(j) == '.'))
						j++;
					name = s.substring(i + 1, j);
				}
				list.add(new Token(Token.REFERENCE, name, i, j));
				i = j;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))
					|| (c == '-' && i + 1 < n && Character.isDigit(s.charAt(i + 1)) && expectsOperand(list))) {
				// Digits, '.', 'e' and 'E' are gathered without checking their form. A '-' starts
				// a number only where expectsOperand allows it, as in "x>-1".
				int j = i + 1;
				while (j < n && (Character.isDigit(s.charAt(j)) || s.charAt(j) == '.' || s.charAt(j) == 'e'
						|| s.charAt(j) == 'E'))
					j++;
				list.add(new Token(Token.NUMBER, s.substring(i, j), i, j));
				i = j;
			} else if (Character.isLetter(c) || c == '_' || c == '"') {
				// Quoted segments can sit inside a name, so "T"."C col" is one NAME token with its
				// quotes kept. DataEngineV8NameFinder.split later strips them.
				int j = i;
				while (j < n) {
					char d = s.charAt(j);
					if (d == '"') {
						int end = s.indexOf('"', j + 1);
						if (end < 0)
							throw new DSException(2056, new Object[] { "unclosed name in " + s });
						j = end + 1;
					} else if (Character.isLetterOrDigit(d) || d == '_' || d == '$' || d == '.') {
						j++;
					} else {
						break;
					}
				}
				list.add(new Token(Token.NAME, s.substring(i, j), i, j));
				i = j;
			} else {
				String two = i + 1 < n ? s.substring(i, i + 2) : "";
				// Two-character operators are tested first so that "<=" is not split into "<" and
				// "=".
				if (two.equals("<>") || two.equals("!=") || two.equals(">=") || two.equals("<=")) {
					list.add(new Token(Token.SYMBOL, two, i, i + 2));
					i += 2;
				} else if ("=<>(),".indexOf(c) >= 0) {
					list.add(new Token(Token.SYMBOL, String.valueOf(c), i, i + 1));
					i++;
				} else {
					// Any other character, such as '+' or ';', stops tokenizing.
					throw new DSException(2056, new Object[] { "unexpected " + c + " in " + s });
				}
			}
		}
		return list;
	}

	/** Whether a minus sign here starts a number: at the start, or after an operator or "(" or ",". */
	private static boolean expectsOperand(List list) {
		if (list.isEmpty())
			return true;
		Token last = (Token) list.get(list.size() - 1);
		// True after any symbol except ")", and after the keywords AND, OR, BETWEEN and LIKE.
		return last.kind == Token.SYMBOL && !last.text.equals(")") || last.kind == Token.NAME
				&& (last.text.equalsIgnoreCase("AND") || last.text.equalsIgnoreCase("OR")
						|| last.text.equalsIgnoreCase("BETWEEN") || last.text.equalsIgnoreCase("LIKE"));
	}
}
