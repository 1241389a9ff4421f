/*
 * Models a database table, view, alias or synonym as a container of field children, storing its
 * type bits, qualifier, owner and table name as named properties. When built from catalog
 * metadata, InitAfterCreate turns each column into a field under a name that getMappingName makes
 * unique in the database, then drops the metadata. Links from object parameters to database
 * parameters live in one string property in key=value;key=value form. A Hashtable parsed from that
 * string on first use is cached in bindings. setParamLinks clears that cache and bindParameter
 * rewrites the string from a new table, so the two stay in step.
 */
package jet.universe;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.controls.JetEnumeration;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.log.JRLogger;
import jet.util.HashVector;

import toolkit.db.TableInfo;

public class JetUTableView extends JetUResourceContainer {
	
	/**
	 * Type codes are distinct bits so one value can carry several kinds, and each is* test checks
	 * one bit: a type of 5 (1|4) answers true to isTable and isAlias and false to isView.
	 */
	public final static int TYPE_TABLE = 1;

	public final static int TYPE_VIEW = 2;

	public final static int TYPE_ALIAS = 4;

	public final static int TYPE_SYNONYM = 8;

	/**
	 * Union of all four bits, 15.
	 */
	public final static int TYPE_MASK_ALL = TYPE_TABLE | TYPE_VIEW
			| TYPE_ALIAS | TYPE_SYNONYM;

	public JetEnumeration tableType = new JetEnumeration(this, "TableType",
			94);

	public JetString qualifier = new JetString(this, "Qualifier");

	public JetString owner = new JetString(this, "Owner");

	public JetString tableName = new JetString(this, "TableName");       
	
	/**
	 * Catalog metadata set only by the TableInfo constructor and read only by InitAfterCreate,
	 * which sets it back to null after building fields, so a second call adds nothing.
	 */
	public TableInfo table = null;

	/**
	 * Serialized parameter links; this string is what bindings caches in parsed form.
	 */
	private JetString paramLinks = new JetString(this, "ObjParamLinks");
	private static final String KEY_VALUE_SEPARATOR = "=";
	private static final String PAIR_SEPARATOR = ";";
	/**
	 * Parsed form of paramLinks, null until first needed or after setParamLinks; getParamLink
	 * hands out this same table.
	 */
	private Hashtable bindings = null;
	private static JRLogger logger = JRLogger
			.getLogger(JetUTableView.class.getName());
	/**
	 * Maps each persisted property name to a fixed index; the seven names are the same ones listed
	 * in the property group below.
	 */
	private static final HashMap propertyIndexMap = new HashMap(7);
	static {
		propertyIndexMap.put("TableType", new Integer(0));
		propertyIndexMap.put("Description", new Integer(1));
		propertyIndexMap.put("ObjParamLinks", new Integer(2));
		propertyIndexMap.put("TableName", new Integer(3));
		propertyIndexMap.put("Name", new Integer(4));
		propertyIndexMap.put("Owner", new Integer(5));
		propertyIndexMap.put("Qualifier", new Integer(6));
	}

	public HashMap getIndecialMap() {
		return propertyIndexMap;
	}

	private static final HashVector propertyGroupDescriptions;
	static {
        String groupName = "anonymous";
		
		Vector groupContent = new Vector(7);
        groupContent.add("TableType");
        groupContent.add("Description");      
        groupContent.add("ObjParamLinks");
        groupContent.add("TableName");
		groupContent.add("Name");
		groupContent.add("Owner");
		groupContent.add("Qualifier");

		propertyGroupDescriptions = new HashVector(1);
		propertyGroupDescriptions.put(groupName, groupContent);
	}
	
	/**
	 * Returns the property group only while the inherited bEditable flag is set, otherwise null.
	 */
	public HashVector getPropGrpsDesc() {
		if (bEditable)
			return propertyGroupDescriptions;
		else
			return null;
	}
	
	public JetUTableView() {
		super();
	}

	public JetUTableView(String _resourceName, String _desc, int _tableType, String _qualifier, String _owner, String _tableName) {
		super(_resourceName, _desc);
		tableType.set(new Integer(_tableType));
		qualifier.set(_qualifier);
		owner.set(_owner);
		tableName.set(_tableName);
	}

	public JetUTableView(String _resourceName,String _desc, TableInfo _table) {
		super(_resourceName,_desc);
		tableType.set(new Integer(_table.getTableType()));
		qualifier.set(_table.getQualifierName());
		owner.set(_table.getOwnerName());
		tableName.set(_table.getTableName());
		table = _table;
	}
	
	/**
	 * Copies only resource name, description, type, qualifier, owner and table name; fields, table
	 * metadata and parameter links are not carried over.
	 */
	public JetUTableView createNew(){
		return new JetUTableView(getResourceName(),getDesc(),getTableType(),getQualifier(),getOwner(),getTableName());
	}	
	
	/**
	 * After loading, a JDBC connection whose driver class name equals the string tested below gets
	 * this view's qualifier and owner overwritten with fixed values; any other connection leaves
	 * them as loaded.
	 */
	public void InitAfterLoad(){
		super.InitAfterLoad();
		JetUConnection connection = getDatabase().getConnection();
		if(connection instanceof JetUJDBCConnection && 
				((JetUJDBCConnection)connection).getJdbcDriver().equals("com.mirevo.jdbc.obj.ObjectDriver")){
			setQualifier("mirevo");
			setOwner("object");
		}
	}
	/**
	 * Does nothing unless table was set by the TableInfo constructor; identProp is passed to
	 * getMappingName for every column and may be null.
	 */
	public void InitAfterCreate(Character identProp) {
		super.InitAfterCreate();
		if(table == null) return;
		Vector cols = table.getColumns();
		int size = cols.size();
		JetUDatabase database = null;
		for (int i = 0; i < size; i++) {
			DbColDesc dbColDesc = (DbColDesc) cols.elementAt(i);
			String colName = getMappingName(dbColDesc.getColName(),identProp);
			// Each field gets a mapping name unique in the database and is initialized inside
			// addField.
			addField(new JetUField(colName, "", dbColDesc));
		}
		table = null;
		
	}
	
	/**
	 * Returns the first candidate the database accepts. With a null identProp it tries the bare
	 * column name, then resource name + separator + column name, then that name followed by 1, 2,
	 * 3 and so on. A non-null identProp skips the bare name: view Orders, column ID, identProp '_'
	 * tries Orders_ID, then Orders_ID1, Orders_ID2. The loop runs until a name is accepted.
	 */
	public String getMappingName(String colName,Character identProp){
		StringBuffer temp = new StringBuffer();
		JetUDatabase database = getDatabase();
		String prefix = null;
		int i = 1;
		boolean bOK = false;
		// without a separator, try the plain column name first, then fall back to the default separator
		if(identProp==null){
			bOK = database.IsMappingNameOK(colName,temp);
			identProp = JetUConnection.DEFAULT_NAME_SEPARATOR;
		}
		if(!bOK){
			prefix = getResourceName() + identProp;
			colName = prefix + colName;
			bOK =database.IsMappingNameOK(colName,temp);			
		}
		// The counter suffix goes on the last rejected name; the loop is skipped when a name was
		// already accepted.
		prefix = colName;
		while (!bOK){
			colName = prefix + i++;
			bOK = database.IsMappingNameOK(colName,temp);
		}
		return colName;	
	}
	
	
	public int getTableType() {
		return tableType.intValue();
	}
	/**
	 * Writes the same table-type property that getTableType and the is* tests read.
	 */
	public void setQualifiedNamePattern(int pattern) {
		tableType.set(new Integer(pattern));
	}
	public boolean isTable() {
		return (getTableType() & TYPE_TABLE) == TYPE_TABLE;
	}
	public boolean isView() {
		return (getTableType() & TYPE_VIEW) == TYPE_VIEW;
	}
	public boolean isAlias() {
		return (getTableType() & TYPE_ALIAS) == TYPE_ALIAS;
	}
	public boolean isSynonym() {
		return (getTableType() & TYPE_SYNONYM) == TYPE_SYNONYM;
	}
	public String getQualifier() {
		return qualifier.get();
	}
	public void setQualifier(String str) {
		qualifier.set(str);
	}
	public String getOwner() {
		return owner.get();
	}
	public void setOwner(String str) {
		owner.set(str);
	}
	public String getTableName() {
		return tableName.get();
	}
	public void setTableName(String str) {
		tableName.set(str);
	}
	/**
	 * Returns the child passed in rather than anything the superclass add yields.
	 */
	public JetObject add(JetObject child, int keyIndex) {
		super.add(child, keyIndex);
		return child;
	}
	/**
	 * The field is initialized only after it has been added to this container.
	 */
	public void addField(JetUField child) {
		add(child);
		child.InitAfterCreate();
	}
	public JetUField removeField(JetUField child) {
		remove(child);
		return child;
	}
	public Vector getFields() {
		return this.getChildren();
	}
	/**
	 * Case-insensitive linear search over children returning the first match or null; every child
	 * must be a JetUField or the cast fails.
	 */
	public JetUField getFieldByResourceName(String resName) {
		Vector cols = this.getChildren();
		int size = cols.size();
		for (int i = 0; i < size; i++) {
			JetUField field = (JetUField) cols.elementAt(i);
			if (field.getResourceName().equalsIgnoreCase(resName))
				return field;
		}
		return null;
	}
	/**
	 * Same search as above, matched on each field's column name.
	 */
	public JetUField getFieldByFieldName(String fldName) {
		Vector cols = this.getChildren();
		int size = cols.size();
		for (int i = 0; i < size; i++) {
			JetUField field = (JetUField) cols.elementAt(i);
			if (field.getFldName().equalsIgnoreCase(fldName))
				return field;
		}
		return null;
	}
	/**
	 * The parent is taken as the connection; when it is a web-service operation connection, the
	 * connection one level above it is returned instead.
	 */
	public JetUConnection getConnection() {
		JetUConnection con = null;
		con = (JetUConnection) getParent();
		if (con instanceof JetUWSOperationConnection) {
			con = (JetUConnection) con.getParent();
		}
		return con;
	}
	/**
	 * Splits on ';' (StringTokenizer skips empty segments), then cuts each pair at its first '=',
	 * so values may contain '='. Pairs without '=' are dropped, and a repeated key keeps its last
	 * value. For example "a=x;b=y=z;c" gives a→x and b→y=z.
	 */
	private Hashtable parseParamLinks(String paramLinks) {
		StringTokenizer paramSeq = new StringTokenizer(paramLinks, PAIR_SEPARATOR);
		Vector pairs = new Vector();
		while (paramSeq.hasMoreTokens()){
			pairs.addElement(paramSeq.nextToken());
		}
		Hashtable bindings = new Hashtable(pairs.size());
		JRLogger logger = null; 
		JetUDatabase db = getDatabase();
		String aPair;
		int idx;
		for (int i = 0; i < pairs.size(); i++) {
			aPair = (String) pairs.elementAt(i);
			// Only until the first index of = match.
			idx = aPair.indexOf(KEY_VALUE_SEPARATOR);
			if (idx > -1) {
				bindings.put(aPair.substring(0, idx), aPair.substring(idx + 1));
				logger = this.logger;
			}

		}
		return bindings;
	}

	/**
	 * Joins entries as key=value; and trims the final ';', giving an empty string for an empty
	 * table; entry order follows Hashtable enumeration, not insertion.
	 */
	private String formatParamLinks(Hashtable bindings) {
		String paramLinks = "";
		Enumeration keys = bindings.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			paramLinks += key + KEY_VALUE_SEPARATOR + bindings.get(key)
					+ PAIR_SEPARATOR;
		}
		if (paramLinks.length() > 0)
			paramLinks = paramLinks.substring(0, paramLinks.length() - 1);
		return paramLinks;
	}

	/**
	 * Keeps the given table itself as the cache and stores its text form, so later edits to that
	 * table show in lookups but not in paramLinks until bindParameter runs again.
	 */
	public void bindParameter(Hashtable binding) {
		this.bindings = binding;
		this.paramLinks.set(formatParamLinks(this.bindings));

	}

	/**
	 * Parses lazily on first lookup; returns null when objParam has no link.
	 */
	public String getBindUPName(String objParam) {
		if (this.bindings == null)
			this.bindings = parseParamLinks(paramLinks.get());
		return (String) bindings.get(objParam);
	}

	/**
	 * Resolves the linked name to a parameter through the database, or null when no link exists.
	 */
	public JetUParameter getBindParameter(String objParam) {
		String uParamResName = getBindUPName(objParam);
		return uParamResName != null ? getDatabase()
				.getParameterByResourceName(uParamResName) : null;
	}

	public boolean isEmptyLinks() {
		return paramLinks.get().length() == 0;
	}
	public Hashtable getParamLink() {
		if(bindings == null)
			bindings = parseParamLinks(paramLinks.get());
		return bindings;
	}

	public void setParamLinks(String paramLinks) {
		this.paramLinks.set(paramLinks);
		// Dropping the cache makes the next lookup reparse the new string.
		this.bindings = null;
	}

	public String getParamLinks() {
		return this.paramLinks.get();
	}

	public String getInstancePrefix() {
		return "TableView";
	}

	/**
	 * The editor is told before the rename because getResourceName() must still give the old name
	 * there; with no editor only the rename happens.
	 */
	public void setResourceName(String newName) {
	    // Keep the editor's table references in sync with the new name.

		JetUDatabase database = this.getDatabase();
		UniverseEditor universeEditor = database.getUniverse().editor;
		if(universeEditor != null)
			universeEditor.updateTableNames(getResourceName(),newName,database.getResourceName());
		super.setResourceName(newName);
		
	}

	/**
	 * Besides the inherited comparison, requires the same table type and table name; other must be
	 * a JetUTableView or the cast fails.
	 */
	public boolean isSimilar(JetUResourceContainer other) {
		return super.isSimilar(other)
				&& tableType.equal(((JetUTableView)other).tableType)
				&& tableName.equal(((JetUTableView)other).tableName);
		}
}
