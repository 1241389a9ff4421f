/*
 * Recursive-descent parser for SELECT statements. The constructor turns the whole text into a
 * token vector that ends in EOF. The parsing methods walk that vector with the cursor pos and
 * build AST nodes. Each node's text is cut from the source between the begin offset of its first
 * token and the end offset of its last token. The static entry points parse, parseColumn and
 * parseSearchCondition each create a fresh parser and then check that nothing but EOF is left.
 * Expressions are only stepped over token by token, and booleanFactor backtracks by saving and
 * restoring pos.
 */
package toolkit.db.query.parser;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Parses an SQL SELECT statement into a tree of AST nodes:
 * <pre>
 * statement   : select (UNION [ALL | DISTINCT] select)* [ORDER BY item [COLLATE name] [ASC | DESC], ...]
 * select      : SELECT [DISTINCT | ALL] selectList [FROM from] [WHERE condition]
 *               [GROUP BY expression, ...] [HAVING condition]
 * selectList  : item, ...  where item is '*', 't.*' or an expression [[AS] alias]
 * from        : table (',' table | CROSS JOIN table | [INNER | LEFT | RIGHT | FULL [OUTER] | UNION |
 *               NATURAL] JOIN table (ON condition | USING (column, ...)))*
 * table       : [[catalog.]schema.]table [[AS] alias], or MODULE.table for a local table
 * condition   : term (OR term)*; term : factor (AND factor)*
 * factor      : [NOT] ('(' condition ')' | TRUE | FALSE | UNKNOWN | predicate) [IS [NOT] TRUE | FALSE | UNKNOWN]
 * </pre>
 * Expressions are not broken down: they are kept as they are written, with their parameters
 * (?, :name, @name), function calls, CASE expressions and sub-queries. Identifiers may be quoted with
 * "", [] or ``; names are given without their quotes, qualified names and expressions as written.
 */
public class QueryParser {

	/**
	 * Node ids passed to the node constructors, one for each kind of node this parser creates.
	 */
	public static final int JJTQUERYSTATEMENT = 0;
	public static final int JJTSETQUANTIFIER = 1;
	public static final int JJTSELECTLIST = 2;
	public static final int JJTASTERISK = 3;
	public static final int JJTALLCOLUMNSOFONETABLE = 4;
	public static final int JJTDERIVEDCOLUMN = 5;
	public static final int JJTFROMCLAUSE = 6;
	public static final int JJTTABLEREFERENCE = 7;
	public static final int JJTLOCALTABLEREFERENCE = 8;
	public static final int JJTQUALIFIEDJOINCLAUSE = 9;
	public static final int JJTCROSSJOINCLAUSE = 10;
	public static final int JJTJOINPREDICATE = 11;
	public static final int JJTNAMEDCOLUMNSJOIN = 12;
	public static final int JJTCOLUMNREFERENCE = 13;
	public static final int JJTLOCALCOLUMNREFERENCE = 14;
	public static final int JJTJRCOLUMNREFERENCE = 15;
	public static final int JJTWHERECLAUSE = 16;
	public static final int JJTSEARCHCONDITION = 17;
	public static final int JJTBOOLEANTERM = 18;
	public static final int JJTBOOLEANFACTOR = 19;
	public static final int JJTPREDICATE = 20;
	public static final int JJTEXPLICITBOOLEAN = 21;
	public static final int JJTGROUPBYCLAUSE = 22;
	public static final int JJTHAVINGCLAUSE = 23;
	public static final int JJTORDERBYCLAUSE = 24;
	public static final int JJTCOLLATECLAUSE = 25;

	/** Words that end an expression or a name list; they are no names unless quoted. */
	private static final Hashtable reserved = new Hashtable();
	static {
		// Words are stored in upper case. isName upper-cases a token with the English locale
		// before the lookup, so select and Select are reserved as well.
		String[] words = {"SELECT", "FROM", "WHERE", "GROUP", "BY", "HAVING", "ORDER", "UNION", "ALL",
			"DISTINCT", "AS", "ON", "USING", "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS",
			"NATURAL", "AND", "OR", "NOT", "IS", "NULL", "BETWEEN", "IN", "LIKE", "ESCAPE", "EXISTS",
			"CASE", "WHEN", "THEN", "ELSE", "END", "ASC", "DESC", "COLLATE", "INTERSECT", "EXCEPT",
			"TRUE", "FALSE", "UNKNOWN", "ANY", "SOME"};
		for (int i = 0; i < words.length; i++)
			reserved.put(words[i], words[i]);
	}

	/**
	 * The tokenizer delivers two-character operators as one SYMBOL, so <= is matched here as a
	 * whole.
	 */
	private static final String[] comparisonOperators = {"=", "<>", "!=", "^=", "<", ">", "<=", ">="};

	/**
	 * The source text. Every node text is a substring of it, taken by token offsets.
	 */
	private String text;
	/**
	 * Filled once by the constructor. The last element is the EOF token, and peek never reads past
	 * it.
	 */
	private Vector tokens;
	/**
	 * Index of the current token in tokens. The accept methods, next and the backtracking in
	 * booleanFactor move it.
	 */
	private int pos = 0;

	/**
	 * The whole text is tokenized at once, so an unclosed quote or comment fails here, before any
	 * parsing starts.
	 */
	public QueryParser(String text) throws ParseException {
		this.text = text;
		tokens = tokenize(text);
	}

	/** Parses a SELECT statement, with an optional ';' at its end. */
	public static ASTQueryStatement parse(String sql) throws ParseException {
		if (sql == null)
			throw new ParseException("No statement to parse!");
		QueryParser parser = new QueryParser(sql);
		// queryStatement stops at the first token it cannot use. One optional ';' is then
		// consumed, and anything left is reported, so "SELECT a FROM t; x" fails at x.
		ASTQueryStatement statement = parser.queryStatement();
		parser.acceptSymbol(";");
		if (parser.peek(0).kind != Token.EOF)
			throw parser.unexpected(parser.peek(0));
		return statement;
	}

	/**
	 * Parses an expression that is a single column reference: [[[catalog.]schema.]table.]column,
	 * MODULE.table.column or @name. Gives null for any other expression, or one that does not parse.
	 */
	public static ASTColumnReferenceAbstract parseColumn(String expression) {
		// Called on both sides of a join comparison.
		if (expression == null)
			return null;
		try {
			QueryParser parser = new QueryParser(expression);
			ASTColumnReferenceAbstract column = parser.columnReference();
			// column is null when the first token is neither a name nor an @ parameter, as with a
			// number. Leftover tokens, as in a.b + 1, also mean this is not a single column.
			if (column == null || parser.peek(0).kind != Token.EOF)
				return null;
			return column;
		} catch (ParseException e) {
			// A ParseException, for example from a column name with five parts, becomes null
			// instead.
			return null;
		}
	}

	/** Parses a search condition alone, as it stands after WHERE. */
	public static ASTSearchCondition parseSearchCondition(String condition) throws ParseException {
		if (condition == null)
			throw new ParseException("No condition to parse!");
		QueryParser parser = new QueryParser(condition);
		ASTSearchCondition result = parser.searchCondition();
		// Text left after the condition, such as a trailing ORDER BY, is an error here.
		if (parser.peek(0).kind != Token.EOF)
			throw parser.unexpected(parser.peek(0));
		return result;
	}

	/** The tokens of a text, ending with an EOF token. */
	public static Vector getTokens(String text) throws ParseException {
		// Builds a new Vector on each call; throws for an unclosed quote or comment.
		return tokenize(text);
	}

	/** The name of an identifier token without its quotes, or of a parameter token without its marker. */
	static String unquote(Token tok) {
		String s = tok.image;
		// For a parameter, the leading ':' or '@' is dropped, and '?' gives the empty string. A
		// quoted name after the marker loses its quotes and its doubled quotes collapse, so
		// @"a""b" gives a"b.
		if (tok.kind == Token.PARAMETER) {
			s = s.substring(1);
			if (s.length() >= 2 && s.charAt(0) == '"')
				return s.substring(1, s.length() - 1).replace("\"\"", "\"");
			return s;
		}
		// Plain identifiers and string literals come back as written; a string used as an alias
		// keeps its single quotes.
		if (tok.kind != Token.QUOTED_IDENTIFIER)
			return s;
		// The closing character picks the rule. A [] name is taken as is, while inside "" or `` a
		// doubled quote stands for one, so `a``b` gives a`b.
		char close = s.charAt(s.length() - 1);
		String inner = s.substring(1, s.length() - 1);
		return close == ']' ? inner : inner.replace("" + close + close, "" + close);
	}

	// ---- tokens

	private static Vector tokenize(String text) throws ParseException {
		Vector result = new Vector();
		int n = text.length();
		int i = 0;
		while (i < n) {
			char c = text.charAt(i);
			// Whitespace separates tokens and is never stored; node texts still contain it because
			// they are cut from the source.
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-') {
				while (i < n && text.charAt(i) != '\n')
					i++;
			} else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
				int e = text.indexOf("*/", i + 2);
				if (e < 0)
					throw new ParseException("Comment not closed at " + i + "!");
				i = e + 2;
			} else if (isNameStart(c)) {
				int s = i;
				while (i < n && isNamePart(text.charAt(i)))
					i++;
				result.addElement(new Token(Token.IDENTIFIER, text.substring(s, i), s, i));
			} else if (c == '"' || c == '[' || c == '`') {
				// The token keeps its quotes. closing returns the offset just past the closing
				// quote, which is the token end and the next scan position.
				int e = closing(text, i, c == '[' ? ']' : c);
				result.addElement(new Token(Token.QUOTED_IDENTIFIER, text.substring(i, e), i, e));
				i = e;
			} else if (c == '\'') {
				// A string literal keeps its quotes and any doubled '' inside it.
				int e = closing(text, i, '\'');
				result.addElement(new Token(Token.STRING, text.substring(i, e), i, e));
				i = e;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				int s = i;
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
					i++;
				// The exponent is taken only when a digit follows e, with an optional sign
				// between. So 1e+5 is one number, but in 1e the token ends before e, and e starts
				// a name.
				if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
					int e = i + 1;
					if (e < n && (text.charAt(e) == '+' || text.charAt(e) == '-'))
						e++;
					if (e < n && Character.isDigit(text.charAt(e))) {
						i = e;
						while (i < n && Character.isDigit(text.charAt(i)))
							i++;
					}
				}
				result.addElement(new Token(Token.NUMBER, text.substring(s, i), s, i));
			} else if (c == '?') {
				// A positional parameter. Its unquoted name is empty.
				result.addElement(new Token(Token.PARAMETER, "?", i, i + 1));
				i++;
			} else if ((c == ':' || c == '@') && i + 1 < n && (text.charAt(i + 1) == '"' || isNameStart(text.charAt(i + 1)))) {
				int s = i;
				if (text.charAt(i + 1) == '"') {
					i = closing(text, i + 1, '"');
				} else {
					i++;
					while (i < n && isNamePart(text.charAt(i)))
						i++;
				}
				result.addElement(new Token(Token.PARAMETER, text.substring(s, i), s, i));
			} else {
				// Only these two-character operators are joined. Every other character is a
				// one-character SYMBOL, so => gives = and then >.
				String two = i + 1 < n ? text.substring(i, i + 2) : "";
				if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=")
						|| two.equals("^=") || two.equals("||")) {
					result.addElement(new Token(Token.SYMBOL, two, i, i + 2));
					i += 2;
				} else {
					result.addElement(new Token(Token.SYMBOL, String.valueOf(c), i, i + 1));
					i++;
				}
			}
		}
		// The EOF token sits at offset n with an empty image, so error messages can still report
		// its begin.
		result.addElement(new Token(Token.EOF, "", n, n));
		return result;
	}

	private static boolean isNameStart(char c) {
		// Character.isLetter also admits non-ASCII letters, so such names need no quotes.
		return Character.isLetter(c) || c == '_' || c == '$' || c == '#';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	/** The offset after the closing quote of the quoted text at start; a doubled quote is part of the text. */
	private static int closing(String text, int start, char quote) throws ParseException {
		int i = start + 1;
		while (i < text.length()) {
			if (text.charAt(i) == quote) {
				// A doubled quote is skipped as part of the text, except for ']', which has no
				// escape; in [a]]b] the name ends at the first ].
				if (quote != ']' && i + 1 < text.length() && text.charAt(i + 1) == quote) {
					i += 2;
					continue;
				}
				return i + 1;
			}
			i++;
		}
		// Reaching the end without a closing quote fails, and the message gives the offset of the
		// opening quote.
		throw new ParseException("Quote not closed at " + start + "!");
	}

	private Token peek(int k) {
		// Indexes past the end are clamped to the last token, so any lookahead near the end
		// returns EOF and never throws.
		int i = Math.min(pos + k, tokens.size() - 1);
		return (Token)tokens.elementAt(i);
	}

	private Token next() {
		Token t = peek(0);
		// next stays on EOF, so any loop that calls next until it finds a closer must test for EOF
		// itself.
		if (t.kind != Token.EOF)
			pos++;
		return t;
	}

	private static boolean isKeyword(Token t, String word) {
		// Matches without regard to case, but only unquoted identifiers, so a quoted "FROM" is
		// never a keyword.
		return t.kind == Token.IDENTIFIER && t.image.equalsIgnoreCase(word);
	}

	private boolean isKeyword(String word) {
		return isKeyword(peek(0), word);
	}

	private boolean acceptKeyword(String word) {
		if (!isKeyword(word))
			return false;
		pos++;
		return true;
	}

	private void expectKeyword(String word) throws ParseException {
		if (!acceptKeyword(word))
			throw new ParseException("'" + word + "' expected at " + peek(0).begin + " instead of '" + peek(0).image + "'!");
	}

	private boolean isSymbol(String s) {
		return peek(0).kind == Token.SYMBOL && peek(0).image.equals(s);
	}

	private boolean acceptSymbol(String s) {
		if (!isSymbol(s))
			return false;
		pos++;
		return true;
	}

	private void expectSymbol(String s) throws ParseException {
		if (!acceptSymbol(s))
			throw new ParseException("'" + s + "' expected at " + peek(0).begin + " instead of '" + peek(0).image + "'!");
	}

	private static boolean isName(Token t) {
		// This test is what lets an alias without AS be recognised: any following name counts, but
		// a reserved word such as WHERE ends the item.
		return t.kind == Token.QUOTED_IDENTIFIER
			|| (t.kind == Token.IDENTIFIER && !reserved.containsKey(t.image.toUpperCase(Locale.ENGLISH)));
	}

	private ParseException unexpected(Token t) {
		// At EOF there is no useful offset or image, so the message only says that the statement
		// ended.
		if (t.kind == Token.EOF)
			return new ParseException("Unexpected end of statement!");
		return new ParseException("Unexpected '" + t.image + "' at " + t.begin + "!");
	}

	/** The text of the tokens from index from up to, not including, index to. */
	private String text(int from, int to) {
		// An empty range, as for an optional part that is absent, gives "". Otherwise the range
		// runs from the first token's begin to the last token's end, so spacing and comments
		// between the tokens are kept.
		if (to <= from)
			return "";
		return text.substring(((Token)tokens.elementAt(from)).begin, ((Token)tokens.elementAt(to - 1)).end);
	}

	/**
	 * Closes and returns the node, so that creating, closing and adding to a parent fit in one
	 * expression.
	 */
	private static Node close(SimpleNode node) {
		node.jjtClose();
		return node;
	}

	// ---- statement

	ASTQueryStatement queryStatement() throws ParseException {
		// The start index for the text of the whole statement, including its UNION members and
		// ORDER BY.
		int start = pos;
		ASTQueryStatement statement = new ASTQueryStatement(this, JJTQUERYSTATEMENT);
		select(statement);
		// Each UNION member becomes a child statement with its own text. DISTINCT after UNION is
		// accepted but not recorded, so only ALL shows, through isUnionAll.
		while (isKeyword("UNION")) {
			next();
			boolean all = acceptKeyword("ALL");
			if (!all)
				acceptKeyword("DISTINCT");
			int memberStart = pos;
			ASTQueryStatement member = new ASTQueryStatement(this, JJTQUERYSTATEMENT);
			member.setUnionAll(all);
			select(member);
			// A member's text covers only its own SELECT, without the UNION keyword in front.
			member.setExpression(text(memberStart, pos));
			statement.addChild(close(member));
		}
		// ORDER BY is read only after all UNION members, so it belongs to the outer statement.
		if (isKeyword("ORDER"))
			statement.addChild(orderByClause());
		// setExpression sets the image directly. ASTQueryStatement.initImage does nothing, so the
		// image stays this text.
		statement.setExpression(text(start, pos));
		close(statement);
		return statement;
	}

	private void select(ASTQueryStatement statement) throws ParseException {
		expectKeyword("SELECT");
		// DISTINCT or ALL becomes an ASTSetQuantifier child that comes before the select list.
		if (isKeyword("DISTINCT") || isKeyword("ALL")) {
			ASTSetQuantifier quantifier = new ASTSetQuantifier(this, JJTSETQUANTIFIER);
			quantifier.setQuantifier(next());
			statement.addChild(close(quantifier));
		}
		statement.addChild(selectList());
		// The clauses are checked in fixed order. A WHERE after GROUP BY is therefore not taken
		// here and is left for the caller to reject as unexpected.
		if (acceptKeyword("FROM"))
			statement.addChild(fromClause());
		if (acceptKeyword("WHERE")) {
			ASTWhereClause where = new ASTWhereClause(this, JJTWHERECLAUSE);
			where.addChild(searchCondition());
			statement.addChild(close(where));
		}
		// GROUP BY items are only stepped over by valueExpression, and their text is kept; GROUP
		// BY a, b + 1 keeps "a" and "b + 1".
		if (acceptKeyword("GROUP")) {
			expectKeyword("BY");
			ASTGroupByClause group = new ASTGroupByClause(this, JJTGROUPBYCLAUSE);
			do {
				int s = pos;
				valueExpression();
				group.addExpression(text(s, pos));
			} while (acceptSymbol(","));
			statement.addChild(close(group));
		}
		if (acceptKeyword("HAVING")) {
			ASTHavingClause having = new ASTHavingClause(this, JJTHAVINGCLAUSE);
			having.addChild(searchCondition());
			statement.addChild(close(having));
		}
	}

	private Node orderByClause() throws ParseException {
		expectKeyword("ORDER");
		expectKeyword("BY");
		ASTOrderByClause order = new ASTOrderByClause(this, JJTORDERBYCLAUSE);
		do {
			int s = pos;
			valueExpression();
			// The item text ends before COLLATE and before the direction.
			String expression = text(s, pos);
			ASTCollateClause collate = null;
			if (acceptKeyword("COLLATE")) {
				collate = new ASTCollateClause(this, JJTCOLLATECLAUSE);
				Vector parts = new Vector();
				// The collation name has one to three dotted parts, filled from the right:
				// collation, then schema, then catalog.
				do {
					if (!isName(peek(0)))
						throw unexpected(peek(0));
					parts.addElement(next());
				} while (acceptSymbol("."));
				// The error text runs from the start of the item, so it includes the sort
				// expression.
				if (parts.size() > 3)
					throw new ParseException("Too many name parts in collation '" + text(s, pos) + "'!");
				collate.setCollation((Token)parts.lastElement());
				if (parts.size() > 1)
					collate.setSchema((Token)parts.elementAt(parts.size() - 2));
				if (parts.size() > 2)
					collate.setCatalog((Token)parts.elementAt(0));
				close(collate);
			}
			// ASC is used when no direction is given, so every item carries one.
			String direction = "ASC";
			if (isKeyword("ASC") || isKeyword("DESC"))
				direction = next().image.toUpperCase();
			order.addItem(expression, direction, collate);
		} while (acceptSymbol(","));
		return close(order);
	}

	// ---- select list

	private Node selectList() throws ParseException {
		ASTSelectList list = new ASTSelectList(this, JJTSELECTLIST);
		do {
			// At least one item is required; a select list ends at the first token after an item
			// that is not a comma.
			list.addChild(selectItem());
		} while (acceptSymbol(","));
		return close(list);
	}

	private Node selectItem() throws ParseException {
		// A bare '*' is only recognised at the start of an item. In a + *, the '*' is read as an
		// operator inside the expression.
		if (acceptSymbol("*"))
			return close(new ASTAsterisk(this, JJTASTERISK));
		// name.name...*: all columns of one table
		int i = 0;
		// Looks ahead over name and '.' pairs without moving pos. For s.t.*, i stops at 4, where
		// the '*' stands.
		while (isName(peek(i)) && peek(i + 1).kind == Token.SYMBOL && peek(i + 1).image.equals("."))
			i += 2;
		if (i > 0 && peek(i).kind == Token.SYMBOL && peek(i).image.equals("*")) {
			ASTAllColumnsOfOneTable all = new ASTAllColumnsOfOneTable(this, JJTALLCOLUMNSOFONETABLE);
			// tableName(false) reads s.t and stops at the '.', because no name follows it. The '.'
			// and the '*' are then consumed here.
			all.addChild(close((SimpleNode)tableName(false)));
			expectSymbol(".");
			expectSymbol("*");
			return close(all);
		}
		ASTDerivedColumn column = new ASTDerivedColumn(this, JJTDERIVEDCOLUMN);
		int s = pos;
		valueExpression();
		column.setExpression(text(s, pos));
		if (acceptKeyword("AS")) {
			// After AS the alias may also be a string literal, which keeps its quotes. Without AS
			// only a name counts.
			if (!isName(peek(0)) && peek(0).kind != Token.STRING)
				throw unexpected(peek(0));
			column.setAlias(next());
		} else if (isName(peek(0))) {
			column.setAlias(next());
		}
		return close(column);
	}

	// ---- FROM

	private Node fromClause() throws ParseException {
		ASTFromClause from = new ASTFromClause(this, JJTFROMCLAUSE);
		// A FROM clause needs at least one table.
		from.addChild(tableReference());
		while (true) {
			// A comma adds another plain table reference. Joins are added as siblings after the
			// table they join to.
			if (acceptSymbol(",")) {
				from.addChild(tableReference());
			} else if (isKeyword("CROSS")) {
				next();
				expectKeyword("JOIN");
				ASTCrossJoinClause cross = new ASTCrossJoinClause(this, JJTCROSSJOINCLAUSE);
				cross.addChild(tableReference());
				from.addChild(close(cross));
			} else if (isKeyword("JOIN") || isKeyword("INNER") || isKeyword("LEFT") || isKeyword("RIGHT")
					|| isKeyword("FULL") || isKeyword("NATURAL") || (isKeyword("UNION") && isKeyword(peek(1), "JOIN"))) {
				// Reached for a join keyword. UNION counts as a join only when JOIN follows, so a
				// UNION between statements ends the FROM clause.
				from.addChild(qualifiedJoin());
			} else {
				break;
			}
		}
		return close(from);
	}

	private Node qualifiedJoin() throws ParseException {
		// s marks the start, so the join text, for example "NATURAL LEFT OUTER JOIN", is kept as
		// written.
		int s = pos;
		boolean natural = acceptKeyword("NATURAL");
		int type = ASTQualifiedJoinClause.INNER_JOIN;
		// INNER keeps the default type. OUTER is optional after LEFT, RIGHT and FULL, and a bare
		// JOIN is inner.
		if (acceptKeyword("INNER")) {
		} else if (acceptKeyword("LEFT")) {
			type = ASTQualifiedJoinClause.LEFT_OUTER_JOIN;
			acceptKeyword("OUTER");
		} else if (acceptKeyword("RIGHT")) {
			type = ASTQualifiedJoinClause.RIGHT_OUTER_JOIN;
			acceptKeyword("OUTER");
		} else if (acceptKeyword("FULL")) {
			type = ASTQualifiedJoinClause.FULL_OUTER_JOIN;
			acceptKeyword("OUTER");
		} else if (acceptKeyword("UNION")) {
			type = ASTQualifiedJoinClause.UNION_JOIN;
		}
		expectKeyword("JOIN");
		ASTQualifiedJoinClause join = new ASTQualifiedJoinClause(this, JJTQUALIFIEDJOINCLAUSE);
		// The join text covers the keywords up to and including JOIN, without the table.
		join.setJoinType(type, text(s, pos));
		join.addChild(tableReference());
		if (acceptKeyword("ON")) {
			ASTJoinPredicate predicate = new ASTJoinPredicate(this, JJTJOINPREDICATE);
			ASTSearchCondition condition = searchCondition();
			predicate.addChild(condition);
			// a single comparison of two columns gives the columns of the join
			if (condition.jjtGetNumChildren() == 1 && condition.jjtGetChild(0).jjtGetNumChildren() == 1) {
				// The children of a condition are terms, and the children of a term are factors,
				// so this is the one factor of the condition.
				ASTBooleanFactor factor = (ASTBooleanFactor)condition.jjtGetChild(0).jjtGetChild(0);
				if (factor.getPrefix() == null && factor.getPostfix() == null
						&& factor.jjtGetChild(0) instanceof ASTPredicate
						&& ((ASTPredicate)factor.jjtGetChild(0)).getType() == ASTPredicate.COMPARISON) {
					ASTPredicate comparison = (ASTPredicate)factor.jjtGetChild(0);
					// Both sides must parse on their own as columns. ON a.x = b.y + 1 records no
					// comparison.
					ASTColumnReferenceAbstract from = parseColumn(comparison.getLeftExpression());
					ASTColumnReferenceAbstract to = parseColumn(comparison.getRightExpression());
					if (from != null && to != null)
						predicate.setComparison(from, comparison.getOperator(), to);
				}
			}
			join.addChild(close(predicate));
		} else if (isKeyword("USING") || natural) {
			// With ON, a NATURAL keyword is read but shows only in the join text. NATURAL without
			// USING gives an empty column list.
			ASTNamedColumnsJoin named = new ASTNamedColumnsJoin(this, JJTNAMEDCOLUMNSJOIN);
			int u = pos;
			if (acceptKeyword("USING")) {
				expectSymbol("(");
				do {
					if (!isName(peek(0)))
						throw unexpected(peek(0));
					named.addColumn(next());
				} while (acceptSymbol(","));
				expectSymbol(")");
			}
			named.setExpression(text(u, pos));
			join.addChild(close(named));
		} else {
			// Any join other than CROSS needs ON or USING unless it is NATURAL.
			throw new ParseException("'ON' or 'USING' expected at " + peek(0).begin + "!");
		}
		return close(join);
	}

	private Node tableReference() throws ParseException {
		// A '(' here fails at once; no sub-query is read as a table.
		if (isSymbol("("))
			throw new ParseException("A derived table in the FROM clause is not supported (at " + peek(0).begin + ")!");
		SimpleNode table = (SimpleNode)tableName(true);
		close(table);
		return table;
	}

	/** [[catalog.]schema.]table or MODULE.table, with its alias when withAlias is set. */
	private Node tableName(boolean withAlias) throws ParseException {
		int s = pos;
		Vector parts = new Vector();
		// The loop condition consumes the '.' through next() != null, which is always true. It
		// does so only when a name follows the dot, so a trailing '.' or '.*' is left in place.
		do {
			if (!isName(peek(0)))
				throw unexpected(peek(0));
			parts.addElement(next());
		} while (isSymbol(".") && isName(peek(1)) && next() != null);
		String qualified = text(s, pos);
		Token first = (Token)parts.elementAt(0);
		SimpleNode node;
		// MODULE.t is local only with exactly two parts. MODULE.x.y is an ordinary name whose
		// catalog is MODULE.
		if (parts.size() == 2 && isKeyword(first, "MODULE")) {
			ASTLocalTableReference local = new ASTLocalTableReference(this, JJTLOCALTABLEREFERENCE);
			local.setName(unquote((Token)parts.elementAt(1)), qualified);
			node = local;
		} else if (parts.size() > 3) {
			throw new ParseException("Too many name parts in table '" + qualified + "'!");
		} else {
			ASTTableReference ref = new ASTTableReference(this, JJTTABLEREFERENCE);
			int n = parts.size();
			// The parts are filled from the right, so a.b gives schema a and table b.
			ref.setName(n > 2 ? unquote((Token)parts.elementAt(n - 3)) : null,
					n > 1 ? unquote((Token)parts.elementAt(n - 2)) : null,
					unquote((Token)parts.elementAt(n - 1)), qualified);
			node = ref;
		}
		if (withAlias) {
			Token alias = null;
			// Unlike a select item, a table alias after AS must be a name; a string literal is
			// rejected.
			if (acceptKeyword("AS")) {
				if (!isName(peek(0)))
					throw unexpected(peek(0));
				alias = next();
			} else if (isName(peek(0))) {
				alias = next();
			}
			if (alias != null) {
				if (node instanceof ASTTableReference)
					((ASTTableReference)node).setAlias(alias);
				else
					((ASTLocalTableReference)node).setAlias(alias);
			}
		}
		return node;
	}

	/** A column reference at the current token, or null when there is none. */
	private ASTColumnReferenceAbstract columnReference() throws ParseException {
		Token t = peek(0);
		// An @name is a catalog resource reference. Its column name is the name without '@' or
		// quotes, and its qualified name is the token as written. :name and ? are not columns
		// here.
		if (t.kind == Token.PARAMETER && t.image.startsWith("@")) {
			next();
			ASTJRColumnReference jr = new ASTJRColumnReference(this, JJTJRCOLUMNREFERENCE);
			jr.setName(null, null, null, unquote(t), t.image);
			close(jr);
			return jr;
		}
		// Returns without consuming anything, so the caller can tell that no column starts here.
		if (!isName(t))
			return null;
		int s = pos;
		Vector parts = new Vector();
		parts.addElement(next());
		// Parts are read as long as a '.' is followed by a name.
		while (isSymbol(".") && isName(peek(1))) {
			next();
			parts.addElement(next());
		}
		String qualified = text(s, pos);
		int n = parts.size();
		ASTColumnReferenceAbstract column;
		// MODULE.t.c is local only with exactly three parts; the MODULE part itself is not stored.
		if (n == 3 && isKeyword((Token)parts.elementAt(0), "MODULE")) {
			column = new ASTLocalColumnReference(this, JJTLOCALCOLUMNREFERENCE);
			column.setName(null, null, unquote((Token)parts.elementAt(1)), unquote((Token)parts.elementAt(2)), qualified);
		} else if (n > 4) {
			throw new ParseException("Too many name parts in column '" + qualified + "'!");
		} else {
			column = new ASTColumnReference(this, JJTCOLUMNREFERENCE);
			column.setName(n > 3 ? unquote((Token)parts.elementAt(n - 4)) : null,
					n > 2 ? unquote((Token)parts.elementAt(n - 3)) : null,
					n > 1 ? unquote((Token)parts.elementAt(n - 2)) : null,
					unquote((Token)parts.elementAt(n - 1)), qualified);
		}
		close(column);
		return column;
	}

	// ---- search conditions

	ASTSearchCondition searchCondition() throws ParseException {
		// Terms are split on OR and factors on AND, so AND binds tighter. a OR b AND c gives two
		// terms, the second with two factors.
		int s = pos;
		ASTSearchCondition condition = new ASTSearchCondition(this, JJTSEARCHCONDITION);
		do {
			ASTBooleanTerm term = new ASTBooleanTerm(this, JJTBOOLEANTERM);
			do {
				term.addChild(booleanFactor());
			} while (acceptKeyword("AND"));
			condition.addChild(close(term));
		} while (acceptKeyword("OR"));
		// The expression is the full text of the condition, and initImage uses it as the image.
		condition.setExpression(text(s, pos));
		close(condition);
		return condition;
	}

	private Node booleanFactor() throws ParseException {
		ASTBooleanFactor factor = new ASTBooleanFactor(this, JJTBOOLEANFACTOR);
		if (acceptKeyword("NOT"))
			factor.setPrefix("NOT");
		// s is taken after NOT, so the body leaves out the prefix.
		int s = pos;
		Node child = null;
		if (isSymbol("(")) {
			// a parenthesized condition, unless the parentheses are part of an expression
			try {
				// Tries the text as a nested condition first.
				next();
				ASTSearchCondition inner = searchCondition();
				expectSymbol(")");
				// Text such as (a) = 1 or (a + b) > c starts with parentheses but is a predicate.
				// Throwing here sends it to the rollback below.
				if (continuesPredicate())
					throw new ParseException("Not a nested condition");
				child = inner;
				factor.setBody(inner.getExpression());
			} catch (ParseException e) {
				// Any failure inside, for example on a sub-query, rewinds to the '(' and the
				// factor is parsed as a predicate. Nodes built by the failed attempt are dropped.
				pos = s;
				child = null;
			}
		} else if ((isKeyword("TRUE") || isKeyword("FALSE") || isKeyword("UNKNOWN")) && !isComparison(peek(1))) {
			// TRUE, FALSE or UNKNOWN stands alone as a value unless a comparison follows; TRUE = x
			// is a predicate.
			ASTExplicitBoolean value = new ASTExplicitBoolean(this, JJTEXPLICITBOOLEAN);
			value.setValue(next());
			child = close(value);
			factor.setBody(text(s, pos));
		}
		if (child == null) {
			// The body is the predicate text, so it matches that predicate's own expression.
			child = predicate();
			factor.setBody(text(s, pos));
		}
		factor.addChild(child);
		// IS [NOT] TRUE, FALSE or UNKNOWN becomes the postfix. IS NULL never reaches this point,
		// because predicate already consumed it.
		if (isKeyword("IS")) {
			int k = isKeyword(peek(1), "NOT") ? 2 : 1;
			Token value = peek(k);
			if (isKeyword(value, "TRUE") || isKeyword(value, "FALSE") || isKeyword(value, "UNKNOWN")) {
				int p = pos;
				// pos jumps over IS, the optional NOT and the value: k + 1 tokens, which is 3 for
				// IS NOT TRUE.
				pos += k + 1;
				factor.setPostfix(text(p, pos));
			}
		}
		return close(factor);
	}

	/** Whether the current token carries on an expression or predicate, so a '(...)' before it is an operand. */
	private boolean continuesPredicate() {
		Token t = peek(0);
		// A comparison operator after (...) makes the parentheses an operand, as in (a) = 1.
		if (isComparison(t))
			return true;
		// indexOf on one string tests the single-character operators and '||' together.
		if (t.kind == Token.SYMBOL && "+-*/%||".indexOf(t.image) >= 0)
			return true;
		if (isKeyword(t, "BETWEEN") || isKeyword(t, "IN") || isKeyword(t, "LIKE"))
			return true;
		if (isKeyword(t, "NOT"))
			return isKeyword(peek(1), "BETWEEN") || isKeyword(peek(1), "IN") || isKeyword(peek(1), "LIKE");
		// IS NULL continues a predicate; IS TRUE does not, because it is the factor postfix.
		if (isKeyword(t, "IS"))
			return isKeyword(peek(1), "NULL") || (isKeyword(peek(1), "NOT") && isKeyword(peek(2), "NULL"));
		return false;
	}

	private static boolean isComparison(Token t) {
		if (t.kind != Token.SYMBOL)
			return false;
		for (int i = 0; i < comparisonOperators.length; i++)
			if (comparisonOperators[i].equals(t.image))
				return true;
		return false;
	}

	private Node predicate() throws ParseException {
		ASTPredicate predicate = new ASTPredicate(this, JJTPREDICATE);
		int s = pos;
		// EXISTS takes only a parenthesized sub-query, which is skipped as tokens.
		if (acceptKeyword("EXISTS")) {
			skipParentheses();
			predicate.setType(ASTPredicate.EXISTS);
		} else {
			valueExpression();
			String left = text(s, pos);
			if (isComparison(peek(0))) {
				String operator = next().image;
				// ANY, SOME or ALL after the operator makes a quantified comparison. The
				// parenthesized part is skipped, and the two sides are not recorded.
				if (isKeyword("ANY") || isKeyword("SOME") || isKeyword("ALL")) {
					next();
					skipParentheses();
					predicate.setType(ASTPredicate.QUANTIFIED_COMPARISON);
				} else {
					// The right side's text starts after the operator, so a = b + 1 gives the left
					// side "a", the operator "=" and the right side "b + 1".
					int r = pos;
					valueExpression();
					predicate.setType(ASTPredicate.COMPARISON);
					predicate.setComparison(left, operator, text(r, pos));
				}
			} else {
				// NOT before BETWEEN, IN or LIKE is consumed; it stays only in the predicate text.
				if (isKeyword("NOT") && (isKeyword(peek(1), "BETWEEN") || isKeyword(peek(1), "IN") || isKeyword(peek(1), "LIKE")))
					next();
				// The AND of BETWEEN is consumed here, so searchCondition does not read it as a
				// boolean AND.
				if (acceptKeyword("BETWEEN")) {
					valueExpression();
					expectKeyword("AND");
					valueExpression();
					predicate.setType(ASTPredicate.BETWEEN);
				} else if (acceptKeyword("IN")) {
					// IN takes a parenthesized list or sub-query, skipped whole, or otherwise a
					// single expression.
					if (isSymbol("("))
						skipParentheses();
					else
						valueExpression();
					predicate.setType(ASTPredicate.IN);
				} else if (acceptKeyword("LIKE")) {
					valueExpression();
					if (acceptKeyword("ESCAPE"))
						valueExpression();
					predicate.setType(ASTPredicate.LIKE);
				} else if (isKeyword("IS") && (isKeyword(peek(1), "NULL") || (isKeyword(peek(1), "NOT") && isKeyword(peek(2), "NULL")))) {
					next();
					acceptKeyword("NOT");
					next();
					predicate.setType(ASTPredicate.NULL);
				}
			}
		}
		// When no form matched, the type stays OTHER and the text is just the left expression; the
		// next token is left to the caller.
		predicate.setExpression(text(s, pos));
		return close(predicate);
	}

	// ---- expressions, kept as text

	private void valueExpression() throws ParseException {
		// Operands joined by arithmetic or concatenation symbols are consumed left to right with
		// no precedence, because only the extent of the expression matters here.
		operand();
		while (peek(0).kind == Token.SYMBOL && (isSymbol("+") || isSymbol("-") || isSymbol("*")
				|| isSymbol("/") || isSymbol("%") || isSymbol("||"))) {
			next();
			operand();
		}
	}

	private void operand() throws ParseException {
		// Leading signs are skipped, so - -x is one operand.
		while (isSymbol("+") || isSymbol("-"))
			next();
		Token t = peek(0);
		if (t.kind == Token.SYMBOL && t.image.equals("(")) {
			skipParentheses();
		} else if (t.kind == Token.SYMBOL && t.image.equals("{")) {
			// a JDBC escape: {d '...'}, {fn ...}
			int depth = 0;
			// The first next() takes the '{' itself, so depth is 1 after it, and the loop ends on
			// the matching '}'.
			do {
				Token x = next();
				if (x.kind == Token.EOF)
					throw unexpected(x);
				if (x.kind == Token.SYMBOL && x.image.equals("{"))
					depth++;
				else if (x.kind == Token.SYMBOL && x.image.equals("}"))
					depth--;
			} while (depth > 0);
		} else if (t.kind == Token.NUMBER || t.kind == Token.STRING || t.kind == Token.PARAMETER) {
			next();
		} else if (isKeyword(t, "CASE")) {
			// Nested CASE and END pairs are matched by depth; any tokens can stand between them.
			int depth = 0;
			do {
				Token x = next();
				if (x.kind == Token.EOF)
					throw unexpected(x);
				if (isKeyword(x, "CASE"))
					depth++;
				else if (isKeyword(x, "END"))
					depth--;
			} while (depth > 0);
		} else if (isKeyword(t, "NULL") || isKeyword(t, "TRUE") || isKeyword(t, "FALSE") || isKeyword(t, "UNKNOWN")) {
			next();
		} else if (t.kind == Token.IDENTIFIER && peek(1).kind == Token.SYMBOL && peek(1).image.equals("(")
				&& !isKeyword(t, "EXISTS") && !isKeyword(t, "IN")) {
			// a function call
			next();
			// The test is on the IDENTIFIER kind, not on isName, so reserved words followed by '('
			// also count as calls, as in LEFT(a, 2). EXISTS and IN are left out because they start
			// predicates.
			skipParentheses();
		} else if ((isKeyword(t, "DATE") || isKeyword(t, "TIME") || isKeyword(t, "TIMESTAMP"))
				&& peek(1).kind == Token.STRING) {
			// A typed literal such as TIMESTAMP '...' is the keyword followed by a string token.
			next();
			next();
		} else if (isName(t)) {
			// A dotted name, with an optional '(' after it, as for a quoted or schema-qualified
			// function name.
			next();
			while (isSymbol(".") && isName(peek(1))) {
				next();
				next();
			}
			if (isSymbol("("))
				skipParentheses();
		} else {
			// Nothing here can start an operand, for example a reserved word such as FROM.
			throw unexpected(t);
		}
	}

	private void skipParentheses() throws ParseException {
		expectSymbol("(");
		int depth = 1;
		// Counts '(' and ')' tokens by nesting depth. Parentheses inside strings or quoted names
		// sit within single tokens and do not count.
		while (depth > 0) {
			Token x = next();
			if (x.kind == Token.EOF)
				throw new ParseException("')' expected at the end of statement!");
			if (x.kind == Token.SYMBOL && x.image.equals("("))
				depth++;
			else if (x.kind == Token.SYMBOL && x.image.equals(")"))
				depth--;
		}
	}
}
