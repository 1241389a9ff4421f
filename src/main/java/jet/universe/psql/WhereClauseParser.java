package jet.universe.psql;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import jet.connect.DbValue;
import jet.formula.fArray;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import toolkit.db.query.parser.ASTBooleanFactor;
import toolkit.db.query.parser.ASTBooleanTerm;
import toolkit.db.query.parser.ASTExplicitBoolean;
import toolkit.db.query.parser.ASTPredicate;
import toolkit.db.query.parser.ASTSearchCondition;
import toolkit.db.query.parser.Node;
import toolkit.db.query.parser.ParseException;
import toolkit.db.query.parser.QueryParser;
import toolkit.db.query.parser.Token;
import toolkit.db.sql.ColumnReference;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;
import toolkit.db.sql.SQLSearchConditionParser;
import toolkit.db.sql.ValueExpressionPrimary;

/**
 * Parses a where clause of a query into a CritNode tree. Each @name or :name reference is looked up
 * in the query's database: a parameter gets its value as SQL text and is entered in the query's
 * parameter tables, keyed by a one-element MappingName array; a formula is entered in its formula
 * tables and stays local until its SQL form is known; another resource gets the SQL the query
 * resolves it to. A clause that does not parse, or names an unknown resource, gives null and an
 * error text, and the query falls back to resolving the clause as text.
 */
public class WhereClauseParser {

	/**
	 * Ids are never reset, so they stay distinct across the parse calls of one parser.
	 */
	private int nextId;
	/**
	 * Errors of all parse calls collect here, one per line.
	 */
	private String errors = null;

	/** idBase is the number given to the first reference; later ones count up from it. */
	public WhereClauseParser(int idBase) {
		nextId = idBase;
	}

	public String getErrors() {
		return errors;
	}

	/** The tree of the clause, or null. Without a query, references are kept as written. */
	public CritNode parse(RptPsqlQuery query, String clause) {
		try {
			// getBytes uses the platform's default charset.
			ASTSearchCondition condition = new SQLSearchConditionParser(new ByteArrayInputStream(clause.getBytes())).parse();
			return convert(query, condition);
		} catch (ParseException e) {
			errors = errors == null ? e.getMessage() : errors + "\n" + e.getMessage();
			return null;
		}
	}

	private CritNode convert(RptPsqlQuery query, ASTSearchCondition condition) throws ParseException {
		CritNode or = new CritNode(CritNode.OR);
		for (int i = 0; i < condition.jjtGetNumChildren(); i++) {
			ASTBooleanTerm term = (ASTBooleanTerm)condition.jjtGetChild(i);
			CritNode and = new CritNode(CritNode.AND);
			for (int j = 0; j < term.jjtGetNumChildren(); j++)
				and.addChild(convertFactor(query, (ASTBooleanFactor)term.jjtGetChild(j)));
			// A term of one factor is that factor, not a one-child AND; the same holds for the OR
			// below.
			or.addChild(and.getChildren().size() == 1 ? (CritNode)and.getChildren().elementAt(0) : and);
		}
		return or.getChildren().size() == 1 ? (CritNode)or.getChildren().elementAt(0) : or;
	}

	private CritNode convertFactor(RptPsqlQuery query, ASTBooleanFactor factor) throws ParseException {
		Node child = factor.jjtGetChild(0);
		CritNode node;
		if (child instanceof ASTSearchCondition) {
			node = convert(query, (ASTSearchCondition)child);
			if (factor.getPrefix() != null || factor.getPostfix() != null) {
				// keep the prefix and postfix of the nested condition apart from those of the factor
				CritNode group = new CritNode(CritNode.AND);
				group.addChild(node);
				node = group;
			}
		} else if (child instanceof ASTPredicate) {
			node = convertPredicate(query, (ASTPredicate)child);
		} else {
			node = new CritNode(CritNode.PREDICATE);
			// An explicit boolean is kept as its text.
			node.addPart(((ASTExplicitBoolean)child).getValue());
		}
		node.setPrefix(factor.getPrefix());
		node.setPostfix(factor.getPostfix());
		return node;
	}

	private CritNode convertPredicate(RptPsqlQuery query, ASTPredicate predicate) throws ParseException {
		String expression = predicate.getExpression();
		Vector tokens = QueryParser.getTokens(expression);
		CritNode node = new CritNode(CritNode.PREDICATE);
		// for a comparison, the parts before the operator and after it
		int leftLength = predicate.getType() == ASTPredicate.COMPARISON ? predicate.getLeftExpression().length() : -1;
		Vector left = new Vector();
		Vector right = new Vector();
		int prevEnd = 0;
		// The last token of the list is not taken as a part.
		int count = tokens.size() - 1;
		for (int i = 0; i < count; i++) {
			Token tok = (Token)tokens.elementAt(i);
			Vector side = tok.begin < leftLength ? left : right;
			// The text between tokens, such as blanks, is kept as a part, so the predicate writes
			// back as written.
			if (tok.begin > prevEnd)
				addPart(node, side, expression.substring(prevEnd, tok.begin));
			Object part = tok.image;
			// A marker alone, ':' or '@' with no name, stays text.
			if (tok.kind == Token.PARAMETER && tok.image.length() > 1) {
				part = resolve(query, tok);
			} else if ((tok.kind == Token.IDENTIFIER || tok.kind == Token.QUOTED_IDENTIFIER) && i + 2 < count
					&& ((Token)tokens.elementAt(i + 1)).image.equals(".")
					&& ((Token)tokens.elementAt(i + 2)).kind != Token.SYMBOL) {
				// a qualified column: the table is the part before the column
				int j = i;
				// Walks a dotted chain and stops before a symbol or a reference after a dot.
				while (j + 2 < count && ((Token)tokens.elementAt(j + 1)).image.equals(".")
						&& ((Token)tokens.elementAt(j + 2)).kind != Token.SYMBOL
						&& ((Token)tokens.elementAt(j + 2)).kind != Token.PARAMETER)
					j += 2;
				Token last = (Token)tokens.elementAt(j);
				boolean call = j + 1 < count && ((Token)tokens.elementAt(j + 1)).image.equals("(");
				// A lone name or a function call stays as tokens; "t.c" gives table "t" and column
				// "c", and "s.t.c" table "t".
				if (j > i && !call) {
					part = new ColumnReference(((Token)tokens.elementAt(j - 2)).image, last.image,
							expression.substring(tok.begin, last.end), nextId++);
					// Moves past the whole chain, so prevEnd and i skip its tokens.
					tok = last;
					i = j;
				}
			}
			addPart(node, side, part);
			prevEnd = tok.end;
		}
		if (leftLength >= 0 && right.size() > 0) {
			// a lone column compared with values is a simple table where
			Vector leftNames = names(left);
			Vector rightNames = names(right);
			// The left side is one column name and blanks; every name on the right must be a
			// value.
			if (leftNames.size() == 1 && isColumn((MappingName)leftNames.elementAt(0)) && onlyBlanks(left)) {
				boolean values = true;
				for (int i = 0; i < rightNames.size(); i++)
					if (isColumn((MappingName)rightNames.elementAt(i)))
						values = false;
				if (values) {
					Vector valueParts = new Vector(right);
					// Drops everything up to and including the operator; the values, blanks
					// included, remain.
					while (valueParts.size() > 0 && !predicate.getOperator().equals(valueParts.elementAt(0)))
						valueParts.removeElementAt(0);
					if (valueParts.size() > 0)
						valueParts.removeElementAt(0);
					node.setSimpleComparison((MappingName)leftNames.elementAt(0), predicate.getOperator(), valueParts);
				}
			}
		}
		return node;
	}

	private static void addPart(CritNode node, Vector side, Object part) {
		node.addPart(part);
		side.addElement(part);
	}

	private static Vector names(Vector parts) {
		Vector result = new Vector();
		for (int i = 0; i < parts.size(); i++)
			if (parts.elementAt(i) instanceof MappingName)
				result.addElement(parts.elementAt(i));
		return result;
	}

	private static boolean onlyBlanks(Vector parts) {
		for (int i = 0; i < parts.size(); i++)
			if (!(parts.elementAt(i) instanceof MappingName) && ((String)parts.elementAt(i)).trim().length() > 0)
				return false;
		return true;
	}

	/** A column of a table or a field of the catalog, not a parameter or formula. */
	private static boolean isColumn(MappingName name) {
		// A name found without a query has no obj, so it is no column unless it is a
		// ColumnReference.
		return name instanceof ColumnReference
			|| (name.obj != null && !(name.obj instanceof JetUParameter) && !(name.obj instanceof JetUFormula));
	}

	private MappingName resolve(RptPsqlQuery query, Token tok) throws ParseException {
		String image = tok.image;
		boolean colon = image.charAt(0) == ':';
		String name = image.substring(1);
		// A quoted name loses its quotes: "a b" in quotes becomes a b.
		if (name.length() >= 2 && name.charAt(0) == '"')
			name = name.substring(1, name.length() - 1);
		// Without a query, names are kept as written.
		if (query == null) {
			MappingName mn = new MappingName(name, image, nextId++);
			mn.isSqlParam = colon;
			return mn;
		}
		// Here the query must have a database.
		JetUResourceEntity res = query.getDatabase().getResourceByName(name);
		if (res == null)
			throw new ParseException("Cannot find '" + name + "' referred to by '" + image + "'!");
		if (res instanceof JetUParameter) {
			JetUParameter param = (JetUParameter)res;
			ValueExpressionPrimary mn = new ValueExpressionPrimary(name, image, nextId++);
			mn.obj = res;
			mn.isSqlParam = colon;
			Hashtable values = query.getParameterValuePairs();
			// A parameter's value is formatted once per query; later references reuse it.
			if (values.get(res) == null) {
				DbValue value = param.getValue();
				// as the text resolution does, a list value is formatted as null
				if (value instanceof fArray)
					value.bNull = true;
				values.put(res, RptPsqlQuery.getValueOfRptParameter(param.type.get(), value, query.getUniverse(),
						query.getUConnection(), colon, query.getSupportInfo()));
			}
			// Only a value formatted as text is given to the reference.
			if (values.get(res) instanceof String)
				mn.paramVal = values.get(res);
			// A new array each time, so every reference adds its own entry; arrays compare by
			// identity.
			query.getParameterObjectPairs().put(new MappingName[] {mn}, res);
			return mn;
		}
		MappingName mn = new MappingName(name, image, nextId++);
		mn.obj = res;
		mn.isSqlParam = colon;
		if (res instanceof JetUFormula) {
			// no SQL until the query resolves the formula wheres
			mn.localId = true;
			query.getMappingNameFormulaPairs().put(mn, res);
			// An empty value marks the formula as not yet resolved.
			query.getFormulaValuePairs().put(res, "");
		} else {
			// Any other resource gets the SQL of the query's text resolution of the reference.
			mn.sqlText = query.resolveMappingNames(image, null);
		}
		return mn;
	}
}
