/*
 * Converts a saved report filter, a tree of reference, constant, formula and logic nodes, into the
 * data engine's expression tree by a recursive walk. Leaves become references, constants or
 * formulas. Each logic node converts its children first, then picks a factory method from its type
 * and operand count. The data-set variant binds the factory to the data set's universe and falls
 * back to the plain factory when there is none. The other helpers prune logic nodes in place,
 * collect variable leaves depth first, and list the names a filter uses, each once; all are static
 * and share no state.
 */
package jet.reportLogic.objectLogic;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionFactoryCreator;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.IExpressionFactory;
import jet.dataengine.api.expression.IOperatorFactory;
import jet.dataengine.api.expression.OperatorTypes;
import jet.dataengine.api.expression.calculate.ICalculateExpression;
import jet.dataengine.api.expression.tuple.IBooleanExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.report.filter.JetFilterExpression;
import jet.report.filter.tuple.JetLogicExpression;
import jet.report.filter.variable.JetConstantExpression;
import jet.report.filter.variable.JetFormulaExpression;
import jet.report.filter.variable.JetReferenceExpression;
import jet.report.filter.variable.JetVariableExpression;
import jet.reportset.DataSet;

/**
 * Turns saved filters into the engine's expressions, and lists the names a saved filter uses.
 */
public class JetFilterExpressionToolKit {
	/** Groups of getFilterGroupedResourceListDetail: fields, fields of a query, formulas. */
	public static final int REF_DBFIELD = 0, REF_DBFIELD_QUALIFED = 1, REF_FORMULA = 2;

	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private JetFilterExpressionToolKit() {
	}

	/** The expression of the saved filter, its names not resolved against a catalog. */
	public static IExpression convertToIExpression(JetFilterExpression jfe) throws ConditionException {
		// A missing filter yields null rather than an error, and the data-set overload keeps the
		// same rule.
		if (jfe == null)
			return null;
		return convert(ExpressionFactoryCreator.getIExpressionFactory(), jfe);
	}

	/** The expression of the saved filter, its names resolved against the data set's catalog. */
	public static IExpression convertToIExpression(DataSet ds, JetFilterExpression jfe) throws ConditionException {
		if (jfe == null)
			return null;
		// With no data set or no universe, the result equals that of the one-argument method.
		if (ds == null || ds.getCurrentUniverse() == null)
			return convertToIExpression(jfe);
		// The factory is bound to the universe, data source name, query name and resource type
		// taken from the data set, so names are looked up in that query's catalog.
		IExpressionFactory factory = ExpressionFactoryCreator.getIExpressionFactory(ds.getCurrentUniverse(),
				ds.getDataSourceName(), ds.getQueryName(), ds.getDataResourceType());
		return convert(factory, jfe);
	}

	/**
	 * Recursive: leaves map directly, and logic nodes convert their children before their own
	 * operator is chosen. A ConditionException is thrown for an unknown node class or for a type
	 * whose operand count does not fit.
	 */
	private static IExpression convert(IExpressionFactory f, JetFilterExpression jfe) throws ConditionException {
		if (jfe instanceof JetReferenceExpression) {
			JetReferenceExpression jre = (JetReferenceExpression) jfe;
			// Query-info reference types also carry a query-info property, which is converted and
			// passed along with the name.
			if (ExpressionToolKit.isQueryInfoReference(jre.getType()))
				return f.createQueryInfoReference(jre.getName(), jre.getQueryInfoProperty().convertToQueryInfo());
			return f.createReference(jre.getName());
		}
		if (jfe instanceof JetConstantExpression)
			return f.createConstant(((JetConstantExpression) jfe).getValue());
		if (jfe instanceof JetFormulaExpression) {
			JetFormulaExpression jf = (JetFormulaExpression) jfe;
			if (ExpressionToolKit.isQueryInfoFormula(jf.getType()))
				return f.createQueryInfoFormula(jf.getName(), jf.getQueryInfoProperty().convertToQueryInfo());
			return f.createFormula(jf.getName());
		}
		// Any class other than the four handled above is rejected here, before the logic-node
		// cast.
		if (!(jfe instanceof JetLogicExpression))
			throw new ConditionException("unknown filter expression " + jfe);

		JetLogicExpression jle = (JetLogicExpression) jfe;
		// Children are converted in order, so ops[0] is always the left operand and positions
		// match the saved tree.
		Vector children = jle.getChildren();
		IExpression[] ops = new IExpression[children.size()];
		for (int i = 0; i < ops.length; i++)
			ops[i] = convert(f, (JetFilterExpression) children.elementAt(i));
		int type = jle.getType();
		int op = jle.getOperatorType();
		IOperatorFactory of = ExpressionFactoryCreator.getIOperatorFactory();

		// A multi node is tested first and takes all its operands, whatever their count.
		if (ExpressionToolKit.isMultiExp(type))
			return f.createMultiLogicExp(of.createMultiLogicOp(op), ops);
		// A single node needs exactly one operand. A logic type always becomes a not built with
		// createNotOp, and op is not consulted. Other types use the single-condition operator for
		// op.
		if (ExpressionToolKit.isSingleExp(type) && ops.length == 1) {
			if (ExpressionToolKit.isLogicExp(type)) {
				// A boolean operand keeps the boolean overload. Any other operand must be a
				// variable expression for the cast to succeed.
				if (ops[0] instanceof IBooleanExpression)
					return f.createSingleLogicExp(of.createNotOp(), (IBooleanExpression) ops[0]);
				return f.createSingleLogicExp(of.createNotOp(), (IVariableExpression) ops[0]);
			}
			return f.createSingleConditionExp(of.createSingleConsitionOp(op), (IVariableExpression) ops[0]);
		}
		if (ExpressionToolKit.isBinaryExp(type) && ops.length == 2) {
			if (ExpressionToolKit.isLogicExp(type))
				return binaryLogic(f, of, op, ops[0], ops[1]);
			// For IN and NOT_IN, the right operand is turned into a value list. Its text is the
			// constant's value when it is a constant, else the expression's name.
			if (op == OperatorTypes.IN || op == OperatorTypes.NOT_IN) {
				String list = ops[1] instanceof jet.dataengine.api.expression.variable.IConstant
						? ((jet.dataengine.api.expression.variable.IConstant) ops[1]).getValue()
						: ops[1].getName();
				return f.createBinaryInExp(op == OperatorTypes.IN ? of.createInOp() : of.createNotInOp(),
						(IVariableExpression) ops[0], f.createVariableList(list));
			}
			// Every other binary comparison picks its overload from which operands are
			// calculations.
			return binaryCondition(f, of, op, ops[0], ops[1]);
		}
		// A triple node accepts a calculation only as its first operand; the other two must be
		// variable expressions.
		if (ExpressionToolKit.isTripleExp(type) && ops.length == 3) {
			if (ops[0] instanceof ICalculateExpression)
				return f.createTripleConditionExp(of.createTripleConditionOp(op), (ICalculateExpression) ops[0],
						(IVariableExpression) ops[1], (IVariableExpression) ops[2]);
			return f.createTripleConditionExp(of.createTripleConditionOp(op), (IVariableExpression) ops[0],
					(IVariableExpression) ops[1], (IVariableExpression) ops[2]);
		}
		// Reached when no kind matches or the count is wrong. For example, a binary type with
		// three children gives "filter node of type T with 3 operands".
		throw new ConditionException("filter node of type " + type + " with " + ops.length + " operands");
	}

	/**
	 * Chooses one of four overloads by which sides are boolean. A non-boolean side is cast to a
	 * variable expression.
	 */
	private static IExpression binaryLogic(IExpressionFactory f, IOperatorFactory of, int op, IExpression e1,
			IExpression e2) throws ConditionException {
		boolean b1 = e1 instanceof IBooleanExpression, b2 = e2 instanceof IBooleanExpression;
		if (b1 && b2)
			return f.createBinaryLogicExp(of.createBinaryLogicOp(op), (IBooleanExpression) e1, (IBooleanExpression) e2);
		if (b1)
			return f.createBinaryLogicExp(of.createBinaryLogicOp(op), (IBooleanExpression) e1, (IVariableExpression) e2);
		if (b2)
			return f.createBinaryLogicExp(of.createBinaryLogicOp(op), (IVariableExpression) e1, (IBooleanExpression) e2);
		return f.createBinaryLogicExp(of.createBinaryLogicOp(op), (IVariableExpression) e1, (IVariableExpression) e2);
	}

	/**
	 * Chooses one of four overloads by which sides are calculations. A side that is not a
	 * calculation is cast to a variable expression.
	 */
	private static IExpression binaryCondition(IExpressionFactory f, IOperatorFactory of, int op, IExpression e1,
			IExpression e2) throws ConditionException {
		boolean c1 = e1 instanceof ICalculateExpression, c2 = e2 instanceof ICalculateExpression;
		if (c1 && c2)
			return f.createBinaryConditionExp(of.createBinaryConditionOp(op), (ICalculateExpression) e1,
					(ICalculateExpression) e2);
		if (c1)
			return f.createBinaryConditionExp(of.createBinaryConditionOp(op), (ICalculateExpression) e1,
					(IVariableExpression) e2);
		if (c2)
			return f.createBinaryConditionExp(of.createBinaryConditionOp(op), (IVariableExpression) e1,
					(ICalculateExpression) e2);
		return f.createBinaryConditionExp(of.createBinaryConditionOp(op), (IVariableExpression) e1,
				(IVariableExpression) e2);
	}

	/** True for a logic node (and, or, not). */
	public static boolean isLogicFilter(JetFilterExpression jfe) {
		// Both checks are needed: the node must be a logic node and its type must be a logic type.
		return jfe instanceof JetLogicExpression && ExpressionToolKit.isLogicExp(((JetLogicExpression) jfe).getType());
	}

	/**
	 * The filter without logic nodes of one operand (each stands for its operand) and without
	 * empty ones; null when nothing is left.
	 */
	public static JetFilterExpression simplifyLogicExpression(JetLogicExpression jle) {
		// The children are copied before they are detached, so removing them from jle does not
		// shift the indices being read. They are then re-added in their original order.
		Vector operands = new Vector(jle.getChildren());
		for (int i = 0; i < operands.size(); i++)
			jle.remove((JetFilterExpression) operands.elementAt(i));
		for (int i = 0; i < operands.size(); i++) {
			JetFilterExpression child = (JetFilterExpression) operands.elementAt(i);
			// Nested logic children are simplified first. A child that comes back null (empty) is
			// dropped, so empty branches vanish bottom-up.
			if (isLogicFilter(child))
				child = simplifyLogicExpression((JetLogicExpression) child);
			if (child != null)
				jle.add(child);
		}
		int n = jle.getChildren().size();
		if (n == 0)
			return null;
		// A lone child is unwrapped unless the node is single-operand by type, as a not is. For
		// example, and(or(x)) becomes and(x), which then returns x detached from jle.
		if (n == 1 && !ExpressionToolKit.isSingleExp(jle.getType())) {
			JetFilterExpression only = (JetFilterExpression) jle.getChildren().elementAt(0);
			jle.remove(only);
			return only;
		}
		return jle;
	}

	/** The variables of the filter, in order. */
	public static List getAllVariableExpressions(JetFilterExpression jfe) {
		// Leaves appear depth first, left to right.
		List list = new ArrayList();
		collectVariables(jfe, list);
		return list;
	}

	private static void collectVariables(JetFilterExpression jfe, List list) {
		// Only variable leaves and logic nodes are visited; any other object, and null, adds
		// nothing.
		if (jfe instanceof JetVariableExpression) {
			list.add(jfe);
		} else if (jfe instanceof JetLogicExpression) {
			Vector children = ((JetLogicExpression) jfe).getChildren();
			for (int i = 0; i < children.size(); i++)
				collectVariables((JetFilterExpression) children.elementAt(i), list);
		}
	}

	/**
	 * The names the filter uses, by group: fields of the data component (REF_DBFIELD), fields of a
	 * query (REF_DBFIELD_QUALIFED) and formulas (REF_FORMULA).
	 */
	public static List[] getFilterGroupedResourceListDetail(JetFilterExpression jfe) {
		// The three lists are indexed by the REF_ constants, which must stay 0, 1 and 2.
		List[] groups = new List[] { new ArrayList(), new ArrayList(), new ArrayList() };
		List vars = getAllVariableExpressions(jfe);
		for (int i = 0; i < vars.size(); i++) {
			JetVariableExpression v = (JetVariableExpression) vars.get(i);
			// Variable kinds other than references and formulas keep -1 and are skipped.
			int g = -1;
			if (v instanceof JetReferenceExpression)
				g = ExpressionToolKit.isQueryInfoReference(v.getType()) ? REF_DBFIELD_QUALIFED : REF_DBFIELD;
			else if (v instanceof JetFormulaExpression)
				g = REF_FORMULA;
			// Each name is kept once per group by equals, so it is case-sensitive; the same name
			// may still appear in two groups.
			if (g != -1 && !groups[g].contains(v.getName()))
				groups[g].add(v.getName());
		}
		return groups;
	}

	/** The mapping names of the fields and formulas the filter uses, each once. */
	public static List getFilterResourceList(DataSet ds, JetFilterExpression jfe) {
		// Names keep the order in which they were first seen.
		Vector names = new Vector();
		addResourceList(ds, names, jfe);
		return names;
	}

	/**
	 * Adds the mapping names of the fields and formulas the filter uses that the list does not hold
	 * yet; a name the data set maps is added as its mapping name.
	 */
	public static void addResourceList(DataSet ds, Vector names, JetFilterExpression jfe) {
		if (jfe == null)
			return;
		List vars = getAllVariableExpressions(jfe);
		for (int i = 0; i < vars.size(); i++) {
			JetVariableExpression v = (JetVariableExpression) vars.get(i);
			if (!(v instanceof JetReferenceExpression) && !(v instanceof JetFormulaExpression))
				continue;
			String name = v.getName();
			// With no data set, or no mapping for the name, the raw name is kept. Duplicates are
			// checked after mapping, so two names that map to one are added once.
			String mapped = ds == null ? null : ds.getRefMappingName(name);
			if (mapped != null)
				name = mapped;
			if (name != null && !names.contains(name))
				names.addElement(name);
		}
	}
}
