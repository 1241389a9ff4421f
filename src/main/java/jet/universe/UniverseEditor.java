/*
 * Keeps one JetUPrejoins model per database of a universe, holding table layout boxes, prejoins
 * and named paths. The constructor fills the map, either by reading a prejoin file stored beside
 * the catalog or by generating a grid layout, and nearly every other method reads that map by
 * database name. Most edit methods do nothing when no model is stored, and saveToFile writes a
 * model back in the JetC or XML form picked by the catalog file's suffix. A second group turns
 * prejoins into Join objects, builds an undirected table graph, and splits it into connected
 * components. Depth-first searches over those components then find loops, or trim a path down to
 * the joins that link a chosen set of tables.
 */
package jet.universe;

import java.awt.Rectangle;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import jet.export.xml.LoadXSDException;
import jet.export.xml.ObjectToXML;
import jet.export.xml.XMLToObject;
import jet.jetc.JetCReader;
import jet.jetc.JetCWriter;
import jet.jetc.JetRptReportIOException;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;

import prejoin.Join;
import prejoin.JoinsSet;
import prejoin.Loop;
import prejoin.Path;
import prejoin.PathFinder;

import toolkit.db.PsqlJoin;

public class UniverseEditor {
	JetUUniverse universe;
	/**
	 * Maps a database name to its JetUPrejoins model. Hashtable rejects null keys and values, so a
	 * null database name throws here.
	 */
	Hashtable prejoinsByDatabase = new Hashtable();
		
	/**
	 * Reads one model per database name of the universe. The file name is the base returned by
	 * getCatNameFromFileName, then the database name, then ".pre.xml" when the catalog ends with
	 * ".cat.xml", otherwise ".pre". A database whose file is missing gets a generated default
	 * model instead.
	 */
	public UniverseEditor(JetUUniverse universe) throws jet.jetc.ReadFailureException {
		this.universe = universe;
		
		JetCReader reader = new JetCReader();
		String filename = universe.getFullFileName();

		// The format is chosen by suffix alone, and saveToFile applies the same test, so reading
		// and writing stay in step.
		boolean xmlFormat = filename.endsWith(".cat.xml");
		Vector dbNames = universe.getAllDatabaseNames();
		for (int i = 0; i < dbNames.size(); i++) {
			String dbName = (String)dbNames.elementAt(i);
			
			String prejoinFilename = JetUUniverse.getCatNameFromFileName(filename) + 
					dbName + (xmlFormat ? ".pre.xml" : ".pre");
			File prejoinFile = new File(prejoinFilename);
			if (prejoinFile.exists()) {
				JetUPrejoins prejoins = null; 
				if (!xmlFormat) {
					// The object read is cast straight to JetUPrejoins, so a file holding any
					// other type ends in a ClassCastException.
					prejoins = (JetUPrejoins)reader.read(prejoinFilename);
				} else {
					try {
						prejoins = (JetUPrejoins)XMLToObject.toObject(prejoinFilename);
					} catch (jet.export.xml.LoadXSDException e) {
						// Schema load failures are wrapped so that callers only have to handle
						// ReadFailureException.
						throw new jet.jetc.ReadFailureException(e);
					}
				}
				prejoinsByDatabase.put(dbName, prejoins);
			} else {
				// createPrejoins stores a model only when the database has a connection, so a
				// database without one gets no map entry here.
				createPrejoins(dbName);
			}
		}		
	}
	
	/**
	 * Builds a default model and replaces any entry for the database. The canvas is placed at
	 * 100,100 with size 640x480. Each table view of the connection becomes a JetUTableInfo, with
	 * one JetUColumnInfo per field, laid out left to right in 100x100 boxes.
	 */
	void createPrejoins(String databaseName) {
		JetUPrejoins prejoins = new JetUPrejoins();
		prejoins.x.set(100);
		prejoins.y.set(100);
		prejoins.width.set(640);
		prejoins.height.set(480);
		
		JetUDatabase db = universe.getDatabase(databaseName);
		JetUConnection con = db.getConnection();
		if (con != null) {
			Vector tableViews = con.getTableViews();
			int count = tableViews.size();
			
			// 布局起点、表格尺寸、间距与画布宽度
			int xKeep = 10, yKeep = 10, w = 100, h = 100, margin = 20, canvasWidth = 600;
			// The start point, box size, gap and canvas width above combine as follows. Boxes go
			// at x = 10, 130, 250, 370 and 490. The next x is 610, and 610 + 100 > 600, so that
			// box wraps to x = 10 and y = 10 + 100 + 20 = 130. This gives five boxes per row.
			int x = xKeep, y = yKeep;
			for (int i=0; i<count; i++) {
				JetUTableView tableView = (JetUTableView)tableViews.elementAt(i);
				
				JetUTableInfo tableInfo = new JetUTableInfo();
				tableInfo.tableName.set(tableView.tableName.get());					
					
				Vector fields = tableView.getFields();
				for (int j=0; j<fields.size(); j++) {
					JetUField field = (JetUField)fields.elementAt(j);
					
					JetUColumnInfo columnInfo = new JetUColumnInfo();
					columnInfo.columnName.set(field.colName.get());
					tableInfo.add(columnInfo);
				}
				
				// 简单的坐标放置策略, 这里不处理重合的情况
				if (x + w > canvasWidth) {
					x = xKeep; 
					y += h + margin;
				}
				tableInfo.x.set(x);
				tableInfo.y.set(y);
				tableInfo.width.set(w);
				tableInfo.height.set(h);
				// Advances by the box width plus the margin. The wrap test above checks the next
				// box before it is placed.
				x = x + w + margin;
				prejoins.add(tableInfo);
	 		}
						
			// table info
			prejoinsByDatabase.put(databaseName, prejoins);
		}
	}
	
	/**
	 * Writes nothing unless the database has a connection with at least one table view and a model
	 * is stored for it.
	 */
	public void saveToFile(String databaseName) throws jet.jetc.WriteFailureException {
		JetUDatabase db = universe.getDatabase(databaseName);
		JetUConnection con = db.getConnection();
		
		if (con != null && con.getTableViews().size() > 0) {
			String file = universe.getFullFileName();
			
			if (file.endsWith(".cat.xml")) {
				// Index where the ".cat.xml" suffix starts. For "/r/sales.cat.xml" (16 chars) it
				// is 8, giving the base "/r/sales". With database "db1" the name passed to
				// ObjectToXML is "/r/salesdb1", and a null or empty database name passes just the
				// base.
				int i = file.length()-".cat.xml".length();
				String baseFile = file.substring(0, i);
				String saveFile = (databaseName == null || databaseName.length() <= 0) ?  baseFile : 
							baseFile + databaseName;
				
			    try {
			    	JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
			    	if (prejoins != null) {
			    		// The ObjectToXML constructor does the writing; the instance is not kept.
			    		new ObjectToXML(prejoins, saveFile);
			    	}
				} catch (jet.jetc.JetRptReportIOException e) {
					// IO failures from the XML writer are rewrapped so this method only declares
					// WriteFailureException.
					throw new jet.jetc.WriteFailureException(e);
				}
			} else {
				JetCWriter writer = new JetCWriter();
				
				// Builds the same ".pre" name the constructor reads, so a saved binary model is
				// found again on the next load.
				String saveFile = jet.universe.JetUUniverse.getCatNameFromFileName(universe.getFullFileName()) + 
						databaseName + ".pre";
				JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
				if (prejoins != null) {
					writer.write(prejoins, saveFile, "JetUPrejoins");
				}
			}
		}
	}
	
	/**
	 * @return pathChanged
	 */	
	public boolean finish(String databaseName, Hashtable pathsInfo, Vector prejoins, Rectangle bounds, boolean modified) {
		// Applies the results of a designer session to the stored model. The model is taken out of
		// the map and put back only when it existed, so a missing model stays missing and the
		// method returns false.
		JetUPrejoins prejoinsObj = (JetUPrejoins)prejoinsByDatabase.remove(databaseName);
		if (prejoinsObj != null) {
			// True if any of x, y, width or height differs from the given rectangle. Only in that
			// case are the four values copied in.
			boolean changed = (prejoinsObj.x.get() != bounds.x) || (prejoinsObj.y.get() != bounds.y)
				|| (prejoinsObj.width.get() != bounds.width) || (prejoinsObj.height.get() != bounds.height);
			
			if (changed) {
				prejoinsObj.x.set(bounds.x);
				prejoinsObj.y.set(bounds.y);
				prejoinsObj.width.set(bounds.width);
				prejoinsObj.height.set(bounds.height);
			}	
			
			// 应用 pathsInfo, prejoins 
			boolean pathChanged = prejoinsObj.update(pathsInfo, prejoins);
			// Passes the combined flag, so false is passed when the bounds, the paths and the
			// caller all report no change.
			universe.setModified(changed || pathChanged || modified);
			
			prejoinsByDatabase.put(databaseName, prejoinsObj);		
			return pathChanged;
		}
		return false;
	}
	
	public void addTableView(JetUTableView tableView, String databaseName) {
		// Creates a default model first, so that adding to a database without a model has an entry
		// to add to.
		if ((JetUPrejoins)prejoinsByDatabase.get(databaseName) == null) {
			createPrejoins(databaseName);
		}
		
		((JetUPrejoins)prejoinsByDatabase.get(databaseName)).addTableView(tableView);
	}
	
	/**
	 * Like the other edit methods below, does nothing when no model is stored for the database.
	 */
	public void removeTableView(String tableName, String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.removeTableView(tableName);
		}
	}
	
	public void addPrejoin(JetUPrejoin prejoin, String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.add(prejoin);
		}
	}
	
	public void removePrejoin(JetUPrejoin prejoin, String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.remove(prejoin);
		}
	}
	
	/**
	 * Converts Prejoin objects to Join objects and asks PathFinder for paths covering tableNames.
	 * If the only result has no joins, toJetPaths returns an empty array.
	 */
	public JetUPath[] getPaths(Vector preJoins, String[] tableNames) {
		PathFinder pathFinder = new PathFinder();
		Vector joinList = toJoinList(preJoins);
		Path[] paths = pathFinder.getPaths(joinList, tableNames);
		return toJetPaths(paths);
	}
	
	/**
	 * @return a vector of JetUPrejoin
	 */
	public Vector getPrejoins(String databaseName) {
		// Returns whatever the model's getPrejoins gives, or null when no model is stored.
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			return prejoins.getPrejoins();
		}
		return null;
	}
	
	/**
	 * @return a vector of JetUPrejoin, 与getPrejoins不同之处是将所有的JetUPrejoin直接抽取出来
	 */
	public Vector getUPrejoins(String databaseName) {
		// Builds a new Vector each call, holding only the direct children that are JetUPrejoin.
		// Table boxes and JetUPath children are skipped, and prejoins nested inside paths are not
		// reached. Returns null without a model.
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			Vector vector = prejoins.getChildren();
			Vector uprejoins = new Vector(); 
			Object child;
			for (int i=0; i<vector.size(); i++) {
				child = vector.elementAt(i);
				if (child instanceof JetUPrejoin) {
					uprejoins.addElement(child);
				}
			}
			return uprejoins;
		}
		return null;
	}
	
	public Hashtable getTables(String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			return prejoins.getTables();
		}
		return null;
	}
	
	public Vector getPaths(String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			return prejoins.getPaths();
		}
		return null;
	}
	
	/**
	 * @param pathName 路径名
	 * @return 不存在时返回null
	 */
	public JetUPath getPath(String databaseName, String pathName) {
		// Linear scan returning the first path whose name equals pathName exactly, which is
		// case-sensitive. Also returns null when no model is stored.
		Vector paths = getPaths(databaseName);
		JetUPath path;
		if (paths != null) {
			for (int i=0; i<paths.size(); i++) {
				path = (JetUPath)paths.elementAt(i);
				if (path.pathName.get().equals(pathName)) {
					return path;
				}
			}
		}
		return null;
	}
	
	/**
	 * Lets PathFinder rework an existing path so it covers psqlTables using the given PsqlJoin
	 * list. The elements of psqlTables must be Strings, or copyInto throws ArrayStoreException.
	 */
	public JetUPath getPath(Vector psqlJoins, Vector psqlTables, JetUPath path) {
		Vector joinList = convertPsqlJoins(psqlJoins);
		String[] tables = new String[psqlTables.size()];

		PathFinder pathFinder = new PathFinder();
		Path srcPath = toPath(path);
		psqlTables.copyInto(tables);
		
		Path modifiedPath = pathFinder.getPaths(srcPath, tables, joinList);
		return toJetPath(modifiedPath);
	}
	
	public void setPaths(Vector paths, String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.setPaths(paths);
		}
	}
	
	public void addPath(String databaseName, JetUPath path) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.add(path); 
		}
	}
	
	public void addPath(String databaseName, JetUPath path, int index) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.add(path, index); 
		}
	}
	
	public void removePath(String databaseName, JetUPath path) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			prejoins.remove(path);
		}
	}
	
	/**
	 * Removes each JetUPath returned by the model's getPaths, one at a time, through the model's
	 * remove.
	 */
	public void removeAllPaths(String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			Vector paths = prejoins.getPaths(); 
			if (paths != null) {
				for (int i=0; i<paths.size(); i++) {
					prejoins.remove((JetUPath)paths.elementAt(i));
				}
			}
		}
	}
	
	/**
	 * Falls back to the same 100,100,640x480 defaults as createPrejoins, but the fallback model is
	 * never stored.
	 */
	public Rectangle getPrejoinsBounds(String databaseName) {
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins == null) {
			prejoins = new JetUPrejoins();
			prejoins.x.set(100);
			prejoins.y.set(100);
			prejoins.width.set(640);
			prejoins.height.set(480);
		}
		return new Rectangle(prejoins.x.get(), prejoins.y.get(), 
				prejoins.width.get(), prejoins.height.get());
	}

	/**
	 * @return a vector of JetUPath
	 */
	public Vector getPaths(Vector tablesInUse, String databaseName) {
		// Keeps a stored path when the set of tables touched by its prejoins contains every table
		// in tablesInUse. For example, joins A–B and B–C give {A,B,C}: in-use {A,C} is kept and
		// {A,D} is dropped. An empty tablesInUse keeps every path. Returns null without a model.
		JetUPrejoins prejoins = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		if (prejoins != null) {
			Vector paths = prejoins.getPaths();
			Vector validPaths = new Vector();
			String tableFrom, tableTo;
			if (paths.size() > 0) {
				int i, j;
				Vector children;
				Vector tables;
				JetUPrejoin prejoin;
				for (i=0; i<paths.size(); i++) {
					children = ((JetUPath)paths.elementAt(i)).getChildren();
					tables = new Vector();
					for (j=0; j<children.size(); j++) {
						if (children.elementAt(j) instanceof JetUPrejoin) {
							prejoin = (JetUPrejoin)children.elementAt(j);
							tableFrom = prejoin.tableFrom.get(); 
							tableTo = prejoin.tableTo.get();
							if (!tables.contains(tableFrom)) {
								tables.addElement(tableFrom);
							}
							if (!tables.contains(tableTo)) {
								tables.addElement(tableTo);
							}
						}
					}
					
					// 有效？
					boolean valid = true;
					// A path with no JetUPrejoin children skips the check and is always kept.
					if (tables.size() > 0) {
						for (j=0; j<tablesInUse.size(); j++) {
							if (!tables.contains(tablesInUse.elementAt(j))) {
								valid = false;
								break;
							}
						}
					}
					
					if (valid) {
						validPaths.addElement(paths.elementAt(i));
					}
				}
			}
			return validPaths;
		}
		return null;
	}
	
	Vector toJoinList(Vector preJoins) {
		Vector joinList = new Vector();
		if (preJoins != null) {
			Prejoin prejoin;
			Join join;
			String[] fields;
			for (int i=0; i<preJoins.size(); i++) {
				// Each element must be a Prejoin. getJoinInfo positions map into Join as follows:
				// 0 from table, 1 from column, 2 to table, 3 to column, 4 operator, 5 the SQL92
				// flag, 6 the outer join type. This is the same argument order toPath uses.
				prejoin = (Prejoin)preJoins.elementAt(i);
				fields = prejoin.getJoinInfo();
				// Field 6 must be an integer string or parseInt throws NumberFormatException.
				// Field 5 counts as SQL92 only for "true" in any case. A null vector yields an
				// empty list.
				join = new Join(fields[0], fields[1], fields[4], fields[2], fields[3], 
						Integer.parseInt(fields[6]), fields[5].equalsIgnoreCase("true"));
				joinList.addElement(join);
			}
		}
		return joinList;
	}
	
	Vector convertPsqlJoins(Vector psqlJoins) {
		Vector list = new Vector();
		// The null check in the loop condition makes a null psqlJoins give an empty list.
		for (int i=0; psqlJoins != null && i<psqlJoins.size(); i++) {
			PsqlJoin psqlJoin = (PsqlJoin)psqlJoins.elementAt(i);
			list.add(new Join(psqlJoin.getTableFrom().getName(), psqlJoin.getColumnFrom().getName(),
					psqlJoin.getOperator(), psqlJoin.getTableTo().getName(), 
					psqlJoin.getColumnTo().getName(), 
					psqlJoin.getOuterJoin(), psqlJoin.isSql92()));
		}
		return list;
	}
	
	JetUPath[] toJetPaths(Path[] paths) {
		// Converts element by element. A null Path becomes an empty JetUPath through toJetPath.
		JetUPath[] jetPaths = new JetUPath[paths.length];
		for (int i=0; i<jetPaths.length; i++) {
			jetPaths[i] = toJetPath(paths[i]);
		}
		
		// 简单判断是否是空路径: 只有一条路径且children.size == 0
		if (jetPaths.length==1 && jetPaths[0].getChildren().size()==0) {
			jetPaths = new JetUPath[0];
		}
		return jetPaths;
	}
	
	/**
	 * Copies the seven join fields of each Join into a new JetUPrejoin, in the path's join order.
	 * A null path yields an empty JetUPath.
	 */
	JetUPath toJetPath(Path path) {
		JetUPath jetPath = new JetUPath();
		if (path != null) {
			Join[] joins = path.getJoins();
			JetUPrejoin jetPrejoin;
			for (int i=0; i<joins.length; i++) {
				jetPrejoin = new JetUPrejoin();
				jetPrejoin.tableFrom.set(joins[i].getFromTable());
				jetPrejoin.tableTo.set(joins[i].getToTable());
				jetPrejoin.columnFrom.set(joins[i].getFromColumn());
				jetPrejoin.columnTo.set(joins[i].getToColumn());
				jetPrejoin.operator.set(joins[i].getOperator());
				jetPrejoin.outerJoin.set(joins[i].getOuterJoinType());
				jetPrejoin.isSQL92.set(joins[i].isSQL92());
				jetPath.add(jetPrejoin);
			}
		}
		return jetPath;
	}
	
	/**
	 * Reverse of toJetPath. Every child must be a JetUPrejoin because of the cast. The name is
	 * copied, and the table list is built in first-seen order without duplicates, e.g. A–B then
	 * B–C gives [A, B, C].
	 */
	Path toPath(JetUPath jetPath) {
		Path path = new Path();
		if (jetPath != null) {
			path.setName(jetPath.pathName.get());
			Vector children = jetPath.getChildren();
			Vector joins = new Vector();
			Vector tables = new Vector();
			if (children != null) {
				for (int j=0; j<children.size(); j++) {
					JetUPrejoin prejoin = (JetUPrejoin)children.elementAt(j);
					Join join = new Join(prejoin.tableFrom.get(), 
							prejoin.columnFrom.get(), prejoin.operator.get(), 
							prejoin.tableTo.get(), prejoin.columnTo.get(), 
							prejoin.outerJoin.get(),
							prejoin.isSQL92.get());
					joins.addElement(join);
					if (!tables.contains(prejoin.tableFrom.get())) {
						tables.addElement(prejoin.tableFrom.get());
					}
					if (!tables.contains(prejoin.tableTo.get())) {
						tables.addElement(prejoin.tableTo.get());
					}
				}
				path.setJoins(joins);
				path.setTables(tables);				
			}
		}
		return path;
	}
	
	/**
	 * 构造路径无向图
	 */
	private Hashtable buildJoinGraph(Vector joins, Vector joinSets) {
		// table => (table ...)
		Hashtable graph = new Hashtable();
	
		// Fills an adjacency map in both directions and, through joinSets, groups the joins by
		// table pair. Two joins A.id=B.aid and A.x=B.y give A→{B} and B→{A}, and both joins land
		// in a single JoinsSet. HashSet neighbours keep each table only once.
		Join join;
		HashSet links;
		JoinsSet joinsSet = null;		
		for (int j=0; j<joins.size(); j++) {
			join = (Join)joins.elementAt(j);
			String tableFrom = join.getFromTable();
			String tableTo = join.getToTable();
				
			// 记下关联表集合
			links = (HashSet)graph.get(tableFrom);
			if (links == null) {
				links = new HashSet();
				graph.put(tableFrom, links);
			}
			links.add(tableTo);				
			links = (HashSet)graph.get(tableTo);
			if (links == null) {
				links =new HashSet();
				graph.put(tableTo, links);
			}
			links.add(tableFrom);

			// 已有？
			boolean exists = true;
			for (int i=0; i<joinSets.size(); i++) {
				joinsSet = (JoinsSet)joinSets.elementAt(i);
				if (joinsSet.equals(tableFrom, tableTo)) {
					exists = false;
					break;
				}
			}
				
			if (exists) {
				joinsSet = new JoinsSet(tableFrom, tableTo);					
				joinSets.addElement(joinsSet);				
			}
			joinsSet.add(join);
		}
		return graph;
	}

	/**
	 * @param tables a vector of string
	 */
	public JetUPath filterUPath(JetUPath upath, Vector tables) {
		// 当前 Path 中的 joins
		Vector joins = toPath(upath).getAllJoins();		

		// 连接集合, i.e. 相同起、终点的连接
		Vector joinSets = new Vector();
		
		// Find components
		Vector components = findComponents((Hashtable)(buildJoinGraph(joins, joinSets).clone()), true);
				
		/* 
		 * 获取各个表所属的组件 
		 */
		// 组件 => table 集合
		Hashtable component2table = new Hashtable();
		// Trims upath to the joins that link the given tables. Tables are grouped by component,
		// and tables absent from the graph are dropped. In each component holding two or more of
		// them, a route is searched from the first to each other table. The joins between
		// consecutive tables on those routes are gathered without duplicates. For joins A–B, B–C,
		// C–D and tables {A,C}, the route A,B,C keeps A–B and B–C and drops C–D. Returns null when
		// no component holds two of the tables.
		for (int i=0; i<tables.size(); i++) {
			String tableName = (String)tables.elementAt(i);
			// 表所在组件
			boolean exists = false;
			Hashtable component = null;
			for (int j=0; j<components.size(); j++) {
				component = (Hashtable)components.elementAt(j);
				if (component.containsKey(tableName)) {
					exists = true;
					break;
				}
			}
			if (exists) {
				// 组件中已经加进来?
				Vector tableSet = (Vector)component2table.get(component);
				if (tableSet == null) {
					tableSet = new Vector();
					component2table.put(component, tableSet);
				}
				tableSet.addElement(tableName);	
			}
		}
		
		/* 
		 * 在包含多个表的组件中, 找出从第一个表到其它各表的路径
		 */
		Vector subPaths = new Vector();
		// Components are Hashtable keys; they hold disjoint tables, so no two are equal.
		// Enumeration order is unspecified, so the order of the resulting joins may differ between
		// runs.
		Enumeration enumeration = component2table.keys();
		while (enumeration.hasMoreElements()) {
			Hashtable component = (Hashtable)enumeration.nextElement();
			Vector tableSet = (Vector)component2table.get(component);
			if (tableSet.size() > 1) {
				// The first requested table that lies in this component becomes the start, and is
				// removed so the loop visits only the others.
				String startTable = (String)tableSet.remove(0);				
				for (int v=0; v<tableSet.size(); v++) {
					Stack path = new Stack();
					path.push(startTable);
					
					String endTable = (String)tableSet.elementAt(v);
					
					Vector subPath = new Vector();
					// 查找从 startTable 到 endTable 的路径
					findPathBetween(endTable, path, component, subPath);
					if (subPath.size() > 0) {
						subPaths.addElement(subPath);
					}
				}
			}
		}
		
		Path path = new Path();
		if (subPaths.size() > 0) {
			// 路径上各相邻表之间的连接
			Vector joins2 = new Vector();	
			for (int i=0; i<subPaths.size(); i++) {
				Vector tableNames = (Vector)subPaths.elementAt(i);
				int last = tableNames.size() - 1;
				for (int t=0; t<last; t++) {
					String fromTable = (String)tableNames.elementAt(t);
					String toTable = (String)tableNames.elementAt(t+1);
					
					for (int j=0; j<joinSets.size(); j++) {
						JoinsSet joinsSet = (JoinsSet)joinSets.elementAt(j);
						if (joinsSet.equals(fromTable, toTable)) {
							Vector joins2Add = joinsSet.getJoins();
							for (int k=0; k<joins2Add.size(); k++) {
								Join join = (Join)joins2Add.elementAt(k);
								if (!joins2.contains(join)) {
									joins2.addElement(join);
								}
							}
						}
					}
				}
			}
			path.setJoins(joins2);
			return toJetPath(path);
		}
		return null;
	}
	
	/**
	 * 寻找从start节点到end节点的路径
	 */
	private void findPathBetween(String end, Stack path, Hashtable graph, Vector pathInfo) {
		// Depth-first search from the table on top of the stack. The loop condition stops it as
		// soon as pathInfo is filled, and tables already on the stack are skipped, which prevents
		// cycles. The route returned is the first one met in HashSet order, not necessarily the
		// shortest. For edges A–B and B–C with start A and end C: B is pushed, C is among B's
		// neighbours, and pathInfo becomes [A, B, C].
		HashSet nextNodes = (HashSet)graph.get((String)path.peek());	
		String node;
		for (Iterator iterator = nextNodes.iterator(); iterator.hasNext() && pathInfo.size() == 0;) {
			node = (String)iterator.next();
			if (node.equals(end)) {
				for (int j=0; j<path.size(); j++) {
					pathInfo.addElement(path.elementAt(j));
				}
				pathInfo.add(end);
				return;
			}
			
			// 已碰到?
			if (path.indexOf(node) == -1) {
				path.push(node);
				findPathBetween(end, path, graph, pathInfo);
			} else {
				continue;
			}
			// Undoes the push made before the recursive call, so the stack again matches the route
			// being tried.
			path.pop();
		}
	}
		
	
	/**
	 * 查找是否有回路
	 * @return bool
	 */
	public boolean getLoops(Vector prejoins) {
		// Returns true as soon as any component yields a loop. Only components with more than two
		// tables are searched. Since each pair of tables is one edge however many joins link it,
		// two tables alone cannot form a loop here.
		Vector joins = toJoinList(prejoins);
		// 创建各表连接集合并获取连接
		Vector joinSets = new Vector();	// joinSet
		// table => (table ...)
		Hashtable graph = buildJoinGraph(joins, joinSets);
		
		// Find components
		Vector components = findComponents((Hashtable)(graph.clone()), false);
				
		// 寻找回路
		Hashtable component;
		Vector loops = new Vector();
		for (int j=0; j<components.size(); j++) {
			component = (Hashtable)components.elementAt(j);
			
			Vector tables = new Vector();
			Enumeration enumeration = component.keys();
			while (enumeration.hasMoreElements()) {
				tables.addElement(enumeration.nextElement());
			}
			Stack path = new Stack();
			// The search starts from whichever table the Hashtable enumerates first; any start
			// reaches the whole component.
			path.push(tables.elementAt(0));
			
			findLoops(component, loops, path, joinSets);
			
			if (loops.size() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same as getLoops, but searches every component and returns all the distinct Loop objects
	 * found.
	 */
	public Vector getPrejoinLoops(Vector prejoins) {
		Vector joins = toJoinList(prejoins);
		// 构造连接集合及其图
		Vector joinSets = new Vector();	// joinSet
		// table => (table ...)
		Hashtable graph = buildJoinGraph(joins, joinSets);
		
		// Find components
		Vector components = findComponents((Hashtable)(graph.clone()), false);
				
		// 寻找回路
		Hashtable component;
		Vector loops = new Vector();
		for (int j=0; j<components.size(); j++) {
			component = (Hashtable)components.elementAt(j);
			
			Vector tables = new Vector();
			Enumeration enumeration = component.keys();
			while (enumeration.hasMoreElements()) {
				tables.addElement(enumeration.nextElement());
			}
			Stack path = new Stack();
			path.push(tables.elementAt(0));
			
			findLoops(component, loops, path, joinSets);			
		}
		
		return loops;
	}
	
	/**
	 * Debug output to standard output. Each join is printed as from.column, operator, to.column
	 * with no spaces, e.g. "A.id=B.aid".
	 */
	private void printLoops(Vector loops) {
		if (loops.size() > 0) {			
			for (int i=0; i<loops.size(); i++) {
				Loop loop = (Loop)loops.elementAt(0);
				System.out.println("loop===="+i);
				Vector joinsSets = loop.getJoins();
				Vector joins;
				Join join;
				for (int j=0; j<joinsSets.size(); j++) {
					joins = ((JoinsSet)joinsSets.elementAt(j)).getJoins();
					for (int k=0; k<joins.size(); k++) {
						join = (Join)joins.elementAt(k);
						System.out.println(join.getFromTable()+"."+join.getFromColumn()+
							join.getOperator()+
							join.getToTable()+"."+join.getToColumn());
					}
				}
			}			
		}	
	}
	
	/**
	 * 查找回路（遍历深度优先）
	 * @param path 连接路径
	 */
	private void findLoops(Hashtable table2Table, Vector loops, Stack path, Vector joinSets) {
		// Depth-first loop search from the table on top of path. For a triangle A–B–C starting at
		// [A]: B is pushed, then C. At C, neighbour A sits at index 0, which is not the previous
		// table, so [A, B, C] is recorded. Neighbour B, at index size-2, is skipped.
		HashSet nextTables = (HashSet)table2Table.get((String)path.peek());
		if (path.isEmpty()) {
			return;
		}
		
		String table;
		int lastTableIdx;
		for (Iterator iterator = nextTables.iterator(); iterator.hasNext();) {
			table = (String)iterator.next();			

			// Reassigning nextTables does not affect the loop, which iterates with an iterator
			// taken from the original set. The neighbour is pushed only when it has more than one
			// neighbour, since a leaf table cannot close a loop.
			if ((lastTableIdx=path.indexOf(table)) == -1) {				
				// find next				
				nextTables = (HashSet)table2Table.get(table);
				// 继续查找?
				if (nextTables.size() > 1) {
					path.push(table);
					findLoops(table2Table, loops, path, joinSets);
				}
			} else if (lastTableIdx == path.size()-2) {	// 不回到上一节点
				continue;
			} else {
				// 记录回路
				Vector loopTables = new Vector();
				// The stack slice from the repeated table to the top forms the loop. Each
				// consecutive pair, plus the pair from the last table back to the first, is
				// matched to its first JoinsSet; a pair with no set adds nothing.
				for (int i=lastTableIdx; i<path.size(); i++) {
					loopTables.addElement(path.elementAt(i));
				}			
				
				// 各个表的连接
				Vector loopJoins = new Vector();
				JoinsSet joinsSet;
				int tableCount = loopTables.size();
				for (int i=0; i<tableCount; i++) {
					//递增来构造连接
					String fromTable = (String)loopTables.elementAt(i);
					String toTable;
					if (i < tableCount-1) {
						toTable = (String)loopTables.elementAt(i + 1);
					} else {
						toTable = (String)loopTables.elementAt(0);
					}					
					
					// 查找连接树中的连接
					for (int j=0; j<joinSets.size(); j++) {
						joinsSet = (JoinsSet)joinSets.elementAt(j);
						if (joinsSet.equals(fromTable, toTable)) {
							loopJoins.addElement(joinsSet);
							break;
						}
					}
				}
				
				Loop loop = new Loop(loopTables, loopJoins);
				
				// 里面是否已有?
				boolean loopExists = false;
				for (int j=0; j<loops.size(); j++) {
					Loop loop2 = (Loop)loops.elementAt(j);
					if (loop2.equals(loop)) {
						loopExists = true;
						break;
					}					
				}
				if (!loopExists) {
					loops.addElement(loop);
				}
			}
		}
		// Each call pops its own start table, so callers push before recursing and do not pop
		// afterwards. This also removes the initial table pushed by getLoops.
		path.pop();			
	}
	
	/**
	 * 查找组件
	 * @param keepCloseCompos 为 true 时保留所有组件, 否则只保留多于两个表的组件
	 * @return a vector of disconnected graph components
	 */
	private Vector findComponents(Hashtable table2Table, boolean keepCloseCompos) {
		// Consumes the map passed in by removing its keys, which is why callers pass a clone. The
		// clone is shallow, but only keys are removed and the shared HashSets are only read. Each
		// pass takes any remaining table and collects everything reachable from it. With the flag
		// false, a graph A–B plus C–D–E yields only {C, D, E}.
		Vector components = new Vector();
		Enumeration enumeration;
		Stack path;
		
		while (table2Table.size() > 0) {
			Hashtable component = null;
			
			// start a component
			String startTable = null;
			enumeration = table2Table.keys();
			if (enumeration.hasMoreElements()) {
				startTable = (String)enumeration.nextElement();				
			}
			if (startTable != null) {
				path = new Stack();		
				
				component = new Hashtable();				
				HashSet nextTables = (HashSet)table2Table.remove(startTable);
				component.put(startTable, nextTables);
				// Seeds the stack with every neighbour of the start table. buildJoinGraph gives
				// each table at least one neighbour, so the stack is not empty when
				// collectComponent pops.
				for (Iterator iterator = nextTables.iterator(); iterator.hasNext();) {					
					path.push(iterator.next());
				}
				collectComponent(table2Table, path, component);
				
				if (keepCloseCompos) {
					components.addElement(component);
				} else if (component.size() > 2) {
					components.addElement(component);
				}
			}			
		}
		return components;
	}
	
	/**
	 * 遍历深度优先，找出更多组件（不断扩充）
	 */
	private void collectComponent(Hashtable table2Table, Stack path, Hashtable component) {
		// Pops one table. If it is still in the map, it is moved into the component, and its
		// neighbours that are unvisited and not already stacked are pushed. The method recurses
		// until the stack is empty, so it must be entered with a non-empty stack.
		String table = (String)path.pop();
		// next
		HashSet nextTables = (HashSet)table2Table.remove(table);
		if (nextTables != null) {
			component.put(table, nextTables);

			for (Iterator iterator = nextTables.iterator(); iterator.hasNext();) {
				table = (String)iterator.next();
				// 继续查找?
				if (table2Table.containsKey(table) && path.search(table) == -1) {
					path.push(table);	
				}	// 表在组件中还没有
			}	// 针对后继表
		}	// someone points here
		
		if (!path.empty()) {
			collectComponent(table2Table, path, component);
		}
	}
	
	/**
	 * @return the universe
	 */
	public JetUUniverse getUniverse() {
		return universe;
	}

	public void updateTableNames(String oldTableName, String newTableName, 
			String databaseName) {
		// Requires a stored model for the database, since the lookup result is used directly.
		// Renames the table in table boxes, in loose prejoins, and in prejoins inside paths.
		Vector children = ((JetUPrejoins)prejoinsByDatabase.get(databaseName)).getChildren();
		Object child;
		for (int i=0; i<children.size(); i++) {
			child = children.elementAt(i);
			
			if (child instanceof JetUTableInfo) {
				JetUTableInfo tableObject = (JetUTableInfo)child;
				if (tableObject.tableName.get().equals(oldTableName)) {
					tableObject.tableName.set(newTableName);
				}
			} else if (child instanceof JetUPrejoin) {
				copyInto((JetUPrejoin)child, oldTableName, newTableName);
			} else if (child instanceof JetUPath) {
				Vector prejoins = ((JetUPath)child).getChildren();
				JetUPrejoin prejoin;
				for (int j=0; j<prejoins.size(); j++) {
					prejoin = (JetUPrejoin)prejoins.elementAt(j);
					copyInto(prejoin, oldTableName, newTableName);
				}
			}
		}
	}
	
	/**
	 * Renames whichever end of the prejoin names the old table, checking tableFrom before tableTo.
	 */
	void copyInto(JetUPrejoin preJoin, String oldTableName, String newTableName) {
		if (preJoin.tableFrom.get().equals(oldTableName)) {
			preJoin.tableFrom.set(newTableName);
		} else if (preJoin.tableTo.get().equals(oldTableName)) {
			preJoin.tableTo.set(newTableName);
		}
	}
	
	public void updateFieldNames(String tableName, String oldFieldName, String newFieldName, String databaseName) {
		JetUPrejoins prejoinsObject = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		// Requires a stored model for the database. In the named table's box, only the first
		// column with the old name is renamed. Prejoins are handled by updateFieldName.
		Vector children = prejoinsObject.getChildren();
		prejoinsObject.getTables();
		Object child;
		for (int i=0; i<children.size(); i++) {
			child = children.elementAt(i);
			
			if (child instanceof JetUTableInfo) {
				if (((JetUTableInfo)child).tableName.get().equals(tableName)) {
					Vector fields = ((JetUTableInfo)child).getChildren();
					JetUColumnInfo column;
					for (int j=0; j<fields.size(); j++) {
						column = (JetUColumnInfo)fields.elementAt(j);
						if (column.columnName.get().equals(oldFieldName)) {
							column.columnName.set(newFieldName);
							break;
						}
					}
				}
			} else if (child instanceof JetUPrejoin) {
				updateFieldName((JetUPrejoin)child, tableName, oldFieldName, newFieldName);
			} else if (child instanceof JetUPath) {
				Vector prejoins = ((JetUPath)child).getChildren();
				JetUPrejoin prejoin;
				for (int j=0; j<prejoins.size(); j++) {
					prejoin = (JetUPrejoin)prejoins.elementAt(j);
					updateFieldName(prejoin, tableName, oldFieldName, newFieldName);
				}
			}
		}
	}
	
	/**
	 * 更新字段名
	 */
	public void updateFieldName(JetUPrejoin prejoin, String tableName, String oldFieldName, String newFieldName) {
		// A side changes only when both its table and its column match. The from side is checked
		// before the to side.
		if (prejoin.tableFrom.get().equals(tableName) && prejoin.columnFrom.get().equals(oldFieldName)) {
			prejoin.columnFrom.set(newFieldName);
		} else if (prejoin.tableTo.get().equals(tableName) && prejoin.columnTo.get().equals(oldFieldName)) {
			prejoin.columnTo.set(newFieldName);
		}
	}
	
	public void mergePrejoin(String databaseName, JetUPrejoin[] prejoins) {
		JetUPrejoins prejoinsObj = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		// Builds a default model when none is stored, then lets the model merge the given prejoins
		// into itself.
		if (prejoinsObj == null) {
			createPrejoins(databaseName);
			prejoinsObj = (JetUPrejoins)prejoinsByDatabase.get(databaseName);
		}
		prejoinsObj.mergePrejoin(prejoins);
	}
}
