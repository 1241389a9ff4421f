package jet.dataengine8.core.queryengine.transform;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the joins of a query in an order they can be applied in: groups of joins that link their
 * relation models together (joins of different groups share no model), each group ordered so
 * that every join after the first has a model that an earlier join of the group already brought
 * in. Groups and joins otherwise keep the order they were given in.
 */
public class JoinArithmetic {

	private JoinObject[] joins;

	public JoinArithmetic(JoinObject[] joins) {
		// A null array becomes an empty one, and getSortedJoin then returns no groups.
		this.joins = joins == null ? new JoinObject[0] : joins;
	}

	public JoinObject[][] getSortedJoin() {
		List left = new ArrayList();
		for (int i = 0; i < joins.length; i++)
			left.add(joins[i]);
		List groups = new ArrayList();
		while (!left.isEmpty()) {
			List group = new ArrayList();
			List models = new ArrayList();
			// Each group starts from the first join left, so groups come in the order of their
			// first joins.
			JoinObject first = (JoinObject) left.remove(0);
			group.add(first);
			addModel(models, first.getRelationModelName1());
			addModel(models, first.getRelationModelName2());
			boolean added = true;
			while (added) {
				added = false;
				for (int i = 0; i < left.size(); i++) {
					JoinObject join = (JoinObject) left.get(i);
					// One model already in the group is enough; the join's other model is then
					// added.
					if (contains(models, join.getRelationModelName1()) || contains(models, join.getRelationModelName2())) {
						left.remove(i);
						group.add(join);
						addModel(models, join.getRelationModelName1());
						addModel(models, join.getRelationModelName2());
						added = true;
						// The scan restarts after each join, so models just added can pull in
						// joins passed over before. Example: for A-B, C-D, B-C the one group is
						// A-B, B-C, C-D.
						break;
					}
				}
			}
			groups.add((JoinObject[]) group.toArray(new JoinObject[group.size()]));
		}
		return (JoinObject[][]) groups.toArray(new JoinObject[groups.size()][]);
	}

	private static boolean contains(List models, String name) {
		for (int i = 0; i < models.size(); i++) {
			if (((String) models.get(i)).equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	private static void addModel(List models, String name) {
		// Null names are never added. A join whose names are both null can link to nothing and
		// forms a group of its own.
		if (name != null && !contains(models, name))
			models.add(name);
	}
}
