package prejoin;

import java.util.HashSet;
import java.util.Vector;

/**
 * Finds the join paths that connect tables. The tables and the joins between them make a graph in
 * which each pair of joined tables is one link (a JoinsSet, taken with all its joins). A path is a
 * smallest set of links that connects all the given tables: a tree of links, so it has no loop and
 * ends only in given tables.
 */
public class PathFinder {

	/**
	 * All the smallest paths over the joins that connect the tables. When there are fewer than two
	 * tables, or the joins cannot connect them, the result is one path without joins.
	 */
	public Path[] getPaths(Vector joins, String[] tableNames) {
		Vector links = toLinks(joins);
		Vector required = new Vector();
		// Nulls and repeated names are dropped; every tree grows from the first name.
		for (int i = 0; tableNames != null && i < tableNames.length; i++)
			if (tableNames[i] != null && !required.contains(tableNames[i]))
				required.addElement(tableNames[i]);

		Vector found = new Vector();
		if (required.size() > 1) {
			// A tree of n links joins n + 1 tables, so fewer than required - 1 links cannot work.
			// The first size that yields any tree ends the loop: for A and C over A-B and B-C,
			// size 1 finds none and size 2 finds both links.
			for (int size = required.size() - 1; size <= links.size() && found.size() == 0; size++) {
				Vector nodes = new Vector();
				nodes.addElement(required.elementAt(0));
				grow(links, required, size, new Vector(), nodes, new HashSet(), found);
			}
		}
		if (found.size() == 0) {
			Path empty = new Path();
			// The path without joins still lists the tables asked for.
			empty.setTables(required);
			return new Path[] { empty };
		}
		Path[] paths = new Path[found.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = toPath((Vector) found.elementAt(i));
		return paths;
	}

	/**
	 * The path over the path's own joins and the given ones that connects the tables and keeps
	 * most of the path's joins, under the path's name. It has no joins when the tables cannot be
	 * connected.
	 */
	public Path getPaths(Path path, String[] tableNames, Vector joins) {
		// A copy, so the path's own vector is left as it is; a given join equal to one already
		// there is left out.
		Vector all = new Vector(path.getAllJoins());
		for (int i = 0; joins != null && i < joins.size(); i++)
			if (!all.contains(joins.elementAt(i)))
				all.addElement(joins.elementAt(i));

		Path[] candidates = getPaths(all, tableNames);
		// Never empty, because getPaths returns at least one path. bestShared starts at -1 so a
		// candidate sharing nothing is still taken; on a tie the first candidate stays.
		Path best = candidates[0];
		int bestShared = -1;
		for (int i = 0; i < candidates.length; i++) {
			int shared = 0;
			Vector candidateJoins = candidates[i].getAllJoins();
			for (int j = 0; j < candidateJoins.size(); j++)
				if (path.getAllJoins().contains(candidateJoins.elementAt(j)))
					shared++;
			if (shared > bestShared) {
				best = candidates[i];
				bestShared = shared;
			}
		}
		best.setName(path.getName());
		return best;
	}

	/** Groups the joins by the pair of tables they join; a join of a table to itself is left out. */
	private static Vector toLinks(Vector joins) {
		Vector links = new Vector();
		for (int i = 0; joins != null && i < joins.size(); i++) {
			Join join = (Join) joins.elementAt(i);
			// A self-join links a table to itself, so it could never add a table to a tree.
			if (join.getFromTable().equals(join.getToTable()))
				continue;
			JoinsSet link = null;
			for (int j = 0; j < links.size() && link == null; j++)
				if (((JoinsSet) links.elementAt(j)).equals(join.getFromTable(), join.getToTable()))
					link = (JoinsSet) links.elementAt(j);
			if (link == null) {
				link = new JoinsSet(join.getFromTable(), join.getToTable());
				links.addElement(link);
			}
			link.add(join);
		}
		return links;
	}

	/**
	 * Grows trees of links from the first required table, one link with one new table at a time,
	 * and keeps those of the given size that reach every required table. Each set of links is
	 * kept once, whatever the order it was grown in.
	 */
	private static void grow(Vector links, Vector required, int size, Vector chosen, Vector nodes, HashSet seen,
			Vector found) {
		if (chosen.size() == size) {
			if (nodes.containsAll(required)) {
				Vector tree = new Vector(chosen);
				// The same links grown in another order give the same key, so each set is kept
				// once.
				if (seen.add(key(links, tree)))
					found.addElement(tree);
			}
			return;
		}
		for (int i = 0; i < links.size(); i++) {
			JoinsSet link = (JoinsSet) links.elementAt(i);
			if (chosen.contains(link))
				continue;
			boolean has1 = nodes.contains(link.getTable1()), has2 = nodes.contains(link.getTable2());
			// Exactly one end must be in the tree: both ends would close a loop, and neither would
			// leave the tree unconnected.
			if (has1 == has2)
				continue;
			String added = has1 ? link.getTable2() : link.getTable1();
			chosen.addElement(link);
			nodes.addElement(added);
			grow(links, required, size, chosen, nodes, seen, found);
			// The steps are undone in reverse, so the next link is tried from the same tree; the
			// added table appears in nodes only once.
			nodes.removeElement(added);
			chosen.removeElement(link);
		}
	}

	/** A text that names a set of links, the same in any order. */
	private static String key(Vector links, Vector tree) {
		boolean[] in = new boolean[links.size()];
		for (int i = 0; i < tree.size(); i++)
			in[links.indexOf(tree.elementAt(i))] = true;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < in.length; i++)
			sb.append(in[i] ? '1' : '0');
		return sb.toString();
	}

	/** The path of a tree of links: all their joins, and their tables in the order first met. */
	private static Path toPath(Vector tree) {
		Vector joins = new Vector();
		Vector tables = new Vector();
		for (int i = 0; i < tree.size(); i++) {
			Vector linkJoins = ((JoinsSet) tree.elementAt(i)).getJoins();
			for (int j = 0; j < linkJoins.size(); j++) {
				Join join = (Join) linkJoins.elementAt(j);
				joins.addElement(join);
				if (!tables.contains(join.getFromTable()))
					tables.addElement(join.getFromTable());
				if (!tables.contains(join.getToTable()))
					tables.addElement(join.getToTable());
			}
		}
		Path path = new Path();
		path.setJoins(joins);
		path.setTables(tables);
		return path;
	}
}
