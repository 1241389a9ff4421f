/*
 * Loads an SQL statement from a text file and turns the markers in it, a ':' or '@' before a plain
 * or double-quoted name, into SQL text. A parse records each marker's span as a PointEx in points
 * and maps it to the universe object the name resolves to. It also caches parameter values,
 * qualified names and literals in companion tables. A resolve then walks points in order, splicing
 * that text, formula SQL or parenthesized nested queries between copied stretches of the
 * statement. createFilQuery chains reading, comment stripping, parsing, resolving and running the
 * query to describe its result columns, and parsing must precede resolving on the same tables.
 */
package jet.universe.psql;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JResource;
import jet.connect.DbDate;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.formula.JavaFormula;
import jet.formula.ParamDesc;
import jet.formula.fArray;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUJdbcSupportInfo;
import jet.universe.JetUParameter;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;

import toolkit.db.ConnectionToolkit;
import toolkit.db.DbTools;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.StmtSelCol;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.gui.MappingSQLType;

public class FileQuery{
	/**
	 * Name under which this query is known; the rename in update(oldname, newname) matches it
	 * without regard to case, and resolveName stores it as the text for a nested file query.
	 */
	String			mappingName		= null;
	/**
	 * Path the statement was last read from, set by createFilQuery and update(String).
	 */
	String			fileName		= null;
	/**
	 * Trimmed file text as read, comments included; getFromJetObject falls back to statement when
	 * the stored one is blank.
	 */
	String			originalStatement	= null;
	/**
	 * Text after removeString, with comments dropped and whitespace collapsed; the instance parse
	 * and resolve methods scan this text, so the spans in points are positions in it.
	 */
	String 			statement		= null;
	/**
	 * Catalog name; createFilQuery switches the connection to it before running the statement.
	 */
	String			qualifier		= null;
	/**
	 * Result-column descriptions from the last createFilQuery, or appended by getFromJetObject.
	 */
	Vector 			columns			= new Vector(8);
	
	/**
	 * Maps each referenced JetUParameter to its SQL value from getValueOfRptParameter, or to a
	 * ParamDesc for parameters reached through a formula; entries are added only when absent and a
	 * parse does not clear this table, so a value survives later parses of the same instance.
	 * Being transient, it is left out of Java serialization.
	 */
	private transient Hashtable	parameterValuePairs	= new Hashtable(5);
	/**
	 * Maps each marker's PointEx to the object its name resolved to; cleared at the start of every
	 * parse, and also filled with entries copied from nested queries.
	 */
	private transient Hashtable	parameterObjectPairs	= new Hashtable(5);
	/**
	 * Maps referenced objects to their SQL text: a qualified name for fields and tables, a mapping
	 * name for nested queries, and an empty placeholder for formulas, whose SQL is built while
	 * resolving.
	 */
	private transient Hashtable formulaValuePairs = new Hashtable(5);
	/**
	 * Maps the PointEx of a special field to the literal text that resolving quotes with
	 * DbTools.makeSqlString; a parse does not clear it.
	 */
	private transient Hashtable literalValues = new Hashtable();
	/**
	 * Marker spans in the order found, left to right; resolving depends on this order because it
	 * copies the text between consecutive spans.
	 */
	private transient Vector	points			= new Vector(2);	
	
	private static JRLogger LOG = JRLogger.getLogger(FileQuery.class.getName());
	
	/**
	 * Rereads the statement from the named file, replacing originalStatement, fileName and
	 * statement; unlike createFilQuery it neither parses nor contacts the database, and a missing
	 * or unreadable file is only logged at debug level, leaving the fields as they were.
	 */
	public void update(String name){
		FileReader filereader = null;
		try{
			filereader = new FileReader(name);
		    int maxlen = 4096;
		    int numread = 0;
		    StringBuffer head = new StringBuffer();
		    char[] headbuffer = new char[maxlen];
			num_line:{
			// Reads in 4096-character chunks until read stops returning a positive count, so a
			// file of any length is taken whole.
			while((numread = filereader.read(headbuffer,0, maxlen)) > 0){
				  head.append(headbuffer,0,numread);
			   }
		    }
			filereader.close();
			headbuffer = null;

			String s = head.toString();
			head = null;
			s = s.trim();
			this.originalStatement = s;
			this.fileName = name;
			this.qualifier = qualifier;
			this.statement = removeString(s);
		} catch(FileNotFoundException e){
			LOG.debug("FileNotFoundException -> " + name);
		} catch (java.io.IOException e){
			LOG.debug("IOException -> " + name);
		}
	  
	}
	/**
	 * Uses the empty string as database name and no qualifier, so the statement runs on a
	 * connection from ConnectionToolkit in whatever catalog it already has.
	 */
	public static FileQuery createFileQuery(String filename, JetUUniverse universe) throws BadFileQueryException{
		return createFileQuery(filename, universe, "");
	}
	public static FileQuery createFileQuery(String filename, JetUUniverse universe, String dbname) 
		throws BadFileQueryException
	{
		return createFileQueryForDatabase(filename, universe, dbname);
	}
	/**
	 * Passes the qualifier through; with no connection supplied, createFilQuery takes one from
	 * ConnectionToolkit and frees it afterwards.
	 */
	public static FileQuery createFileQuery(String filename, JetUUniverse universe, String dbname, String qualifier) 
		throws BadFileQueryException
	{
		return createFileQueryWithQualifier(filename, universe, dbname, qualifier);
	}
	private static FileQuery createFileQueryForDatabase(String filename, JetUUniverse universe, String dbname) 
		throws BadFileQueryException
	{
		return createFileQueryWithQualifier(filename, universe, dbname, null);
	}
	
	/**
	 * These are kept for each thread, so file queries created at the same time do not share them.
	 * createFilQuery resets them before parsing, and bindName adds to them when a formula
	 * reference cannot be used.
	 */
	private static ThreadLocal messages = ThreadLocal.withInitial(Vector::new);
	/**
	 * Set to TRUE by bindName when a formula it binds fails its check; createFilQuery resets it to
	 * FALSE before parsing and tests it after resolving.
	 */
	private static ThreadLocal hasErrors = ThreadLocal.withInitial(() -> Boolean.FALSE);
	private static FileQuery createFileQueryWithQualifier(String filename, JetUUniverse universe, String dbname, String qualifier) 
		throws BadFileQueryException
	{
		return createFilQuery(filename, universe, dbname, qualifier, null);
	}
	/**
	 * Builds a FileQuery from a file: reads and trims the text, strips comments, parses and
	 * resolves its markers against the first connection of the named database, runs the resolved
	 * SQL and describes each result column. A connection passed as c is used and left open; with
	 * null one is borrowed and freed in finally. Every failure reaches the caller as
	 * BadFileQueryException.
	 */
	public static FileQuery createFilQuery(String filename, JetUUniverse universe, String dbname, String qualifier, Connection c) 
		throws BadFileQueryException
	{
		String errorMsg = JResource.getMessage("CAT_81");
		String s = null;
		ResultSet resultSet = null;
		Statement statement = null;
		Connection connection = null;
		FileQuery newQuery = null;
		
		try{
			FileReader filereader = new FileReader(filename);
		    int maxlen = 4096;
		    int numread = 0;
		    StringBuffer stringBuffer = new StringBuffer();
			char[] buffer = new char[maxlen];
			
		    num_line:{
			 while((numread = filereader.read(buffer,0, maxlen)) > 0){
				  stringBuffer.append(buffer,0,numread);
			   }
		    }
			filereader.close();

			s = stringBuffer.toString();

			s = s.trim();
				
			// Only the first connection of the database is used; when there is none, message
			// CAT_82 is thrown before anything else runs.
			Vector connections = universe.getDatabase(dbname).getConnections();
			if(connections.size() == 0){
				throw new BadFileQueryException(JResource.getMessage("CAT_82"));
			}
			JetUJDBCConnection jdbcConnection = (JetUJDBCConnection)connections.elementAt(0);
	
			newQuery = new FileQuery();
			newQuery.fileName = filename;
			newQuery.qualifier = qualifier;
			newQuery.originalStatement = s ;
			// originalStatement keeps the comments, while statement, and every marker position
			// found below, refer to the stripped text.
			s = removeString(s);
			newQuery.statement = s;
			
			// Clears this thread's error state before parsing, so errors left by an earlier query
			// on the same thread are not reported for this one.
			hasErrors.set(Boolean.FALSE);
			((Vector)messages.get()).clear();
			
			// Fills the new query's own tables, so the parameter values and positions found here
			// stay with it; if no marker resolves, s stays the stripped text and is run as is.
			boolean parsed = FileQuery.parseStatement(s, newQuery.parameterValuePairs, newQuery.parameterObjectPairs, newQuery.formulaValuePairs, newQuery.literalValues, newQuery.points,
									   universe, dbname, jdbcConnection,jdbcConnection.getSupportInfo(),  null);
			
			if(parsed)
				s = FileQuery.getResolvedStatement(s, newQuery.parameterValuePairs, newQuery.parameterObjectPairs, newQuery.formulaValuePairs, newQuery.literalValues, newQuery.points,
								  	universe, dbname,   jdbcConnection,jdbcConnection.getSupportInfo(), null,null);
			// The messages collected on this thread are joined with newlines into one text; the
			// Exception thrown here is caught below and rethrown as BadFileQueryException carrying
			// that text.
			if(((Boolean)hasErrors.get()).booleanValue()){
				String errStr = "";
				Vector errors = (Vector)messages.get();
				for(int i=0; i<errors.size(); i++){
					if(i>0)
						errStr += "\n";
					errStr += (String)errors.elementAt(i);
					
				}
				throw new Exception(errStr);
			}
			if(LOG.isDebugEnabled())
				LOG.debug("SQL_Imported\n****" + s + "****");
		
			// create statement
			if(c == null)
				connection = ConnectionToolkit.getConnection(jdbcConnection);
			else connection = c;
				
			// Switches catalog only when the qualifier differs, ignoring case; a failed switch is
			// logged and the query runs in the current catalog. A caller's connection keeps the
			// new catalog after return.
			if(qualifier != null && !qualifier.equalsIgnoreCase(connection.getCatalog())){
				try{
					connection.setCatalog(qualifier);
				}catch(Exception e){
					LOG.debug(e);
				}
			}
		DatabaseMetaData metadata = connection.getMetaData();
		statement = connection.createStatement();
		// The resolved statement is executed in full just to read its result metadata; rows are
		// read only for array columns below.
		resultSet = statement.executeQuery(s);
		ResultSetMetaData meta = null;
		meta =resultSet.getMetaData();

		int numcolumns = meta.getColumnCount();
		StmtSelCol stmtCol = null;

		String catalogName = null;
		String schemaName  = null;
		String tableName   = null;

		Vector responseCols = new Vector();
		
		String columnName = null;
		String columnText = null;
		int columnType = java.sql.Types.OTHER;
		int precision = 0;
		int displaySize = 0;
		int scale = 0;
		
		// JDBC columns are numbered from 1.
		for(int i=1; i<=numcolumns; i++){
			displaySize = meta.getColumnDisplaySize(i);
			// A precision the driver cannot report as a number falls back to the display size.
			try{
				precision = meta.getPrecision(i);
			}catch(NumberFormatException e){
				precision = displaySize;
			}
			scale = meta.getScale(i);
		
			// If any of the three location lookups throws, all three are set to null together, so
			// a column never carries a partial location.
			try{
				catalogName = meta.getCatalogName(i);
				schemaName  = meta.getSchemaName(i);
				tableName = meta.getTableName(i);
				
			}catch(Exception e){
				catalogName = null;
				schemaName  = null;
				tableName   = null;
			}
		// On failure these keep the previous column's values; for the first column the type stays
		// Types.OTHER and the names null.
		try{
			columnType = meta.getColumnType(i);
			columnText = meta.getColumnTypeName(i);
			columnName = meta.getColumnName(i);
		}catch(Exception e){
			LOG.debug(e);
		}
		// When the product name contains the text tested here, an unknown precision becomes 1 for
		// boolean and bit columns and 100 otherwise, and a non-positive scale on a numeric or
		// floating column becomes 10; a DECIMAL reported with scale 0 is stored with scale 10.
		if(metadata.getDatabaseProductName().toUpperCase().indexOf("HSQL") != -1){
			if(precision <=0 ){
				if(columnType == Types.BOOLEAN || columnType == Types.BIT)
					precision = 1;
				else			
					precision = 100;
			}
			if((columnType == Types.NUMERIC || columnType == Types.DOUBLE ||
 			    columnType == Types.DECIMAL || columnType == Types.REAL || columnType == Types.FLOAT) && 
				(scale <=0)){
					scale = 10;
				}
		
		}
		// When the product name contains this second text, NUMERIC is remapped by scale: scale
		// -127 becomes DOUBLE with scale 0, scale 0 with precision 0 becomes DOUBLE with precision
		// 126, and any other NUMERIC, such as precision 10 scale 0 or precision 8 scale 2, becomes
		// DECIMAL.
		if(metadata.getDatabaseProductName().toUpperCase().indexOf("ORACLE") != -1){
			if(columnType == Types.NUMERIC){
				if(scale==-127){
					columnType = Types.DOUBLE;
					columnText = "DOUBLE";
					scale = 0;
				}else if(scale==0){
					if(precision == 0){
						columnType = Types.DOUBLE;
						columnText = "DOUBLE";
						precision = 126;
					}else{
						columnType = Types.DECIMAL;
						columnText = "DECIMAL";
					}
				}else{
					columnType = Types.DECIMAL;
					columnText = "DECIMAL";
				}
			}
		}			
		// Applies to every product after the specific rules above; precision 0 with display size
		// 20 becomes precision 20, while precision 0 with display size 0 stays 0.
		if(precision <=0 && displaySize > 0){
			precision = displaySize;
			if(LOG.isDebugEnabled())
				LOG.debug("FileQuery.create() - " + filename + "\n" + 
				JResource.getMessage("PSQL_PRECISION_IS_0", new String[] { columnName, tableName, String.valueOf(displaySize) }));
		}
		
		// Negative scales are logged and then clamped, so a column reported with scale -2 is
		// stored with scale 0.
		if(scale < 0){
			if(LOG.isDebugEnabled())
				LOG.debug("FileQuery.create() - " + filename + "\n" + 
				JResource.getMessage("PSQL_SCALE_LESS_THAN_0", new String[] { columnName, tableName, String.valueOf(scale) }));
			scale = 0;
		}

		boolean isArray = false;
		// the element type of an array column is taken from the first row
		if(columnType == java.sql.Types.ARRAY){
			isArray = true;
			if(resultSet.next()){
				Array array = resultSet.getArray(i);
				columnType = array.getBaseType();
			}
		}			

		// The JDBC type goes through MappingSQLType.mapColType, while columnText keeps the
		// driver's type name or the one set by the remapping above.
		stmtCol = new StmtSelCol(catalogName, 
 					 schemaName, 
					 tableName, 
					 columnName, 
					 MappingSQLType.mapColType(columnType),
					 columnText,
					 precision,
					 precision,
					 scale,
					 10, 
					 meta.isNullable(i),
					 null,
					 isArray
					 );
		responseCols.addElement(stmtCol);

		}
		// The query is returned only after every column was described; the finally block still
		// closes the result set and statement first.
		newQuery.columns = responseCols;	
		return newQuery;

		}catch(FileNotFoundException e){
			// A missing file is reported with message CAT_57 naming it; the statement text and the
			// exception are logged only when debug logging is on.
			if(LOG.isDebugEnabled()){
				LOG.debug("SQL\n" + s);
				if(LOG.isErrorEnabled())
					LOG.error("",e);
			}
			throw new BadFileQueryException(JResource.getMessage("CAT_57", filename));
		}catch(Exception e){
			if(LOG.isDebugEnabled()){
				LOG.debug("SQL\n" + s);
				if(LOG.isErrorEnabled())
					LOG.error("",e);
			}
			// A ClassNotFoundException is reported by the missing class name; any other exception
			// keeps only its message.
			if(e instanceof ClassNotFoundException)
				throw new BadFileQueryException("Class " + e.getMessage() + " not found.");
			else
			throw new BadFileQueryException( e.getMessage() );
		}
		finally
		{
			// Each resource is closed in its own try, so a failure closing one does not stop the
			// others from closing.
			try{
				if(resultSet != null)
					resultSet.close();
			}catch(Exception e){
				LOG.debug(e);
			}
			
			try{
				if(statement != null)
					statement.close();
			}catch(Exception e){
				LOG.debug(e);
			}
			try{
				// Only a connection borrowed here is freed; one passed in as c belongs to the
				// caller.
				if(c== null)
					ConnectionToolkit.freeConnection(connection);
			}catch(Exception e){
				LOG.debug(e);
			}
		}	
	}
	public String getMappingName(){
		return mappingName;	
	}
	public String getStatement(){
		return statement;	
	}
	public String getOriginalStatement(){
		return originalStatement;	
	}
	/**
	 * Sets both texts to stmt without stripping comments and without parsing, so points and the
	 * other tables still describe the previous text until parseStatement runs again.
	 */
	public void setStatement(String stmt){
		this.originalStatement = stmt;
		this.statement = stmt;
	}
	public String getQualifier(){
		return this.qualifier;
	}
		
	public String getFileName(){
		return this.fileName;
	}	
	public Vector getColumns(){
		return this.columns;
	}
	/**
	 * Returns the first column whose name equals colName exactly, case included, or null when none
	 * matches or columns is null.
	 */
	public StmtSelCol getColumnByName(String colName){
		StmtSelCol col = null;
		int size = columns == null ? 0 : columns.size();
		for(int i=0;i<size;i++){
			col = (StmtSelCol)columns.elementAt(i);
			if(col.name.equals(colName))
				return col;
		}
		return null;
	}
	public void setQualifier(String qul){
		this.qualifier = qul;	
	}
	/**
	 * Copies the stored fields from a JetFileQuery and rebuilds a StmtSelCol for each
	 * JetStmtSelCol child, skipping other children; the columns are appended to the existing
	 * vector rather than replacing it, and null or any other JetObject type is ignored.
	 */
	public void getFromJetObject(JetObject jobj)
	{		
		if (jobj == null) 
		return;
		if (jobj instanceof JetFileQuery){
			JetFileQuery  jq = (JetFileQuery)jobj;			
			this.mappingName = jq.mappingName.get();		
			this.fileName	 = jq.file.get();
			this.statement		= jq.stmt.get();
			this.originalStatement = jq.origStmt.get();
			// A blank stored original statement falls back to the stripped statement, so
			// getOriginalStatement does not return empty text when a statement exists.
			if(originalStatement.trim().length() == 0)
				originalStatement = statement;
			this.qualifier	= jq.qualifier.get();
			Vector subObjs = jq.getChildren();
			 int latsize = subObjs.size();
			 for (int i=0; i<latsize; i++) {
				 JetObject subObj;
				 subObj = (JetObject)subObjs.elementAt(i);
				 if (subObj instanceof JetStmtSelCol)
				 {
					 StmtSelCol col = ((JetStmtSelCol)subObj).makeStmtSelCol();
					 columns.addElement(col);
				 }
			}
		} 
	}
	/**
	 * Hands this query to JetFileQuery.init; null and objects of other types are ignored.
	 */
	public void putToJetObject(JetObject jobj	)
	{
		if (jobj == null) 
		return;		
		if (jobj instanceof JetFileQuery){
			JetFileQuery  jq = (JetFileQuery)jobj;			
			jq.init(this);
		}
	}
	public JetObject createJetObject(){
		return new JetFileQuery();		
	}
	
	/**
	*Get the parameter-value pairs of the statement.
	*/
	public Hashtable getParameterValuePairs(){
		return parameterValuePairs;	
	}
	/**
	*Get the referenced objects keyed by their position in the statement.
	*/
	public Hashtable getParameterObjectPairs(){
		return parameterObjectPairs;	
	}

	/**
	 * Parse the statement 
	 */
	public boolean parseStatement(JetUUniverse universe, String dbname, JetUConnection connection){
		// Parses the instance's statement into its own tables, with empty default text for special
		// fields; connection must be non-null because its support info is read here, before any
		// null check.
		return parseStatement(statement, parameterValuePairs, parameterObjectPairs, formulaValuePairs, literalValues, points, universe, dbname,   connection, connection.getSupportInfo(), null,"");
	}
	public boolean parseStatement(JetUUniverse universe, String dbname, JetUConnection connection, String defaultText){
		// Same as above, but special fields receive defaultText as their literal.
		return parseStatement(statement, parameterValuePairs, parameterObjectPairs, formulaValuePairs, literalValues, points, universe, dbname,   connection, connection.getSupportInfo(), null, defaultText);
	}
	/**
	 * Get the resolved for final sql 
	 */
	public String getResolvedStatement(JetUUniverse universe, String dbname, JetUConnection connection){
		// Resolves with the tables filled by the last parseStatement call on this instance; with
		// no points and no literals the statement comes back unchanged.
		return getResolvedStatement( statement, parameterValuePairs, parameterObjectPairs, formulaValuePairs, literalValues, points, universe, dbname,   connection, connection.getSupportInfo(), null,null);
	}
	
	/**
	 * The colon flag is passed on to getValueOfRptParameter for ParamDesc values, and java to
	 * formula SQL generation.
	 */
	public String getResolvedStatement(JetUUniverse universe, String dbname, JetUConnection connection, String defaultText, boolean colon, JavaFormula java){
		return getResolvedStatement( statement, parameterValuePairs, parameterObjectPairs, formulaValuePairs, literalValues, points, universe, dbname,   connection, connection.getSupportInfo(), null, defaultText, colon, java);
	}
	
	/**
	 * Self-contained parse-then-resolve: only the caller's parameter table, or a new one when
	 * null, is shared, so parameter values found here are added to it, while the other tables
	 * start fresh. If no marker resolves, the statement is returned as given; nested file queries
	 * and computed columns are resolved through this method.
	 */
	public static String getResolvedStatement(String statement, Hashtable parameterValuePairs, JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, JavaFormula java){
		Hashtable valuePairs = parameterValuePairs ;
		if(valuePairs == null)
			valuePairs = new Hashtable();
		Hashtable parameterObjectPairs = new Hashtable();
		Hashtable formulaValuePairs	= new Hashtable();
		Hashtable literalValues = new Hashtable();
		Vector points = new Vector();	
 		String returnStmt = statement;
		if (FileQuery.parseStatement(statement, valuePairs, parameterObjectPairs, formulaValuePairs, literalValues, points, universe, dbname, connection, supportInfo, mapInfoProvider))
			returnStmt = FileQuery.getResolvedStatement(statement, valuePairs, parameterObjectPairs, formulaValuePairs, literalValues, points, universe, dbname,   connection, supportInfo, mapInfoProvider,java);
		return returnStmt;

	}
	/**
	 * Supplies a new empty literal table, so no special-field literal is substituted by this
	 * overload.
	 */
	public static String getResolvedStatement(String statement, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Vector points, JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider){
		return FileQuery.getResolvedStatement(statement, parameterValuePairs, parameterObjectPairs,formulaValuePairs,  new Hashtable(), points, universe, dbname,   connection,supportInfo,mapInfoProvider,null);
	}
	
	/**
	 * Get the resolved for final sql 
	 */	
	public static String getResolvedStatement(String statement, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues , Vector points, JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, JavaFormula java){
			return FileQuery.getResolvedStatement(statement, parameterValuePairs, parameterObjectPairs,formulaValuePairs, literalValues,  points, universe, dbname,   connection,supportInfo,mapInfoProvider, "",java);
	}
	public static String getResolvedStatement(String statement, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues , Vector points, JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText, JavaFormula java){
		// Passes the colon flag as false.
		return FileQuery.getResolvedStatement(statement, parameterValuePairs, parameterObjectPairs,formulaValuePairs, literalValues,  points, universe, dbname,   connection,supportInfo,mapInfoProvider, defaultText, false,java);
	}
		
	/**
	 * Rebuilds the statement by walking points in order: text from idx up to the character before
	 * each marker is copied, the replacement is appended, and idx jumps past the marker. In
	 * "select * from t where a = :P1 " the ':' is at 26 and the name ends at 29, so characters 0
	 * to 25 are copied, then the value for P1, then the text from 29 on.
	 */
	public static String getResolvedStatement(String statement, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues , Vector points, JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText, boolean colon, JavaFormula java){
		if(statement == null) return null;
		int len = points.size();
		if (len <= 0 && literalValues.size()<=0) return statement;
		
		// statements for the mirevo object protocol are returned unresolved
		if(connection instanceof JetUJDBCConnection){
			String url = ((JetUJDBCConnection) connection).getURL();
			if(DbTools.isMirevoObjProtocal(url)){
				return statement;
			}
		}
		
		String returnStmt = null;
		Object parameterval = null;

		StringBuffer swap = new StringBuffer();
		int idx = 0;
		Object reference;
		Object refVal;
	
		
		for (int i = 0; i < len; i++) {
			PointEx p = (PointEx)points.elementAt(i);
			// A point mapped to an object is a reference; a point without one may carry a
			// special-field literal instead.
			reference = parameterObjectPairs.get(p);
			if (reference != null) {
				// Parameters map to their value here; formulas, fields, tables and nested queries
				// get no entry keyed by themselves from the parse methods and fall through to the
				// type dispatch below.
				refVal = parameterValuePairs.get(reference);
				appendStringToBuffer(swap,statement, idx, p.x - 1); 
				// A ParamDesc, stored for parameters reached through a formula, is converted to
				// SQL text now; a String value was already converted during the parse and is
				// appended as is.
				if(refVal instanceof ParamDesc) {
					String  parad  = RptPsqlQuery.getValueOfRptParameter(((ParamDesc) refVal).type, ((ParamDesc) refVal).getValue(), universe, connection, p.colon, supportInfo, colon);
					swap.append(parad);
				}
				else if(refVal instanceof String){
					swap.append((String)refVal);
	
				}
				else {	
					   Object key = parameterObjectPairs.get(p);	
					   // Formula SQL is generated at resolve time from the current parameter
					   // values; the empty placeholder stored by the parse is not used.
					   if ( key instanceof JetUFormula ){
					   		swap.append( RptPsqlQuery.getSqlStringOfFormula ((JetUFormula)key, parameterValuePairs, universe, (JetUJDBCConnection)connection, p.colon, (JetUJdbcSupportInfo)supportInfo,  defaultText, java));
		   			} else if(key instanceof JetUField || key instanceof JetUFldQueryField || key instanceof JetUTableView) {
						// Fields, query fields and tables use the qualified name computed during
						// the parse.
						swap.append(formulaValuePairs.get(key));
					} else if(key instanceof FileQuery){
						FileQuery q = (FileQuery) key;
						// The nested query's parameter values are merged into the shared table
						// before its statement is resolved as a subquery in parentheses; the
						// nested text is reparsed by the self-contained overload, not taken from
						// the nested instance's points.
						DbTools.updateHT(parameterValuePairs, q.getParameterValuePairs());
						swap.append("( " + getResolvedStatement( q.getStatement(), parameterValuePairs,  universe, dbname,  connection,  supportInfo,  mapInfoProvider, null) + " )");
					} else if(key instanceof RptPsqlQuery){
						RptPsqlQuery q = (RptPsqlQuery) key;
						DbTools.updateHT(parameterValuePairs, q.getParameterValuePairs());
						// An RptPsqlQuery contributes its own resolved text, also in parentheses,
						// after its parameter values are merged.
						swap.append("( " + q.getResolvedStatement() + " )");					
					}  				
				} //else

			}// if
			else {
				// A literal is quoted by DbTools.makeSqlString before it takes the marker's place.
				String lit = (String)literalValues.get(p);
				if(lit != null){
					appendStringToBuffer(swap, statement, idx, p.x - 1);
					swap.append(DbTools.makeSqlString(lit));
				}
			}
			// idx moves past the marker whatever was appended, so the marker text itself never
			// reaches the output.
			idx = p.y;
		} //for i
		// Copies the tail after the last marker; when the last marker ends the statement, idx
		// equals the length and nothing is copied.
		appendStringToBuffer(swap,statement, idx, statement.length()-1); 
		returnStmt = swap.toString();
		if(LOG.isDebugEnabled()){
			LOG.debug("SQL\n" + returnStmt);
		}
		return returnStmt;
	}

	
	/**
	 * Resolves the statement for a JDBC connection; date and time
	 * literals are converted for the connection.
	 */
	public static String getResolvedStatement(String statement, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues, Vector points, JetUUniverse universe, String dbname, JetUJDBCConnection connection, JetUJdbcSupportInfo supportInfo, SQLMapInfo mapInfoProvider){
		if(statement == null) return null;
		int len = points.size();
		if (len <= 0 && literalValues.size()<=0) return statement;
		// statements for the mirevo object protocol are returned unresolved
		if(DbTools.isMirevoObjProtocal(connection.getURL())){
			return statement;
		}
		
		String returnStmt = null;
	
		StringBuffer swap = new StringBuffer();
		int idx = 0;
		Object reference;
		Object refVal;
		// Walks points exactly as the generic resolver does, but parameters are converted without
		// the extra colon flag and formulas without default text or formula object.
		for (int i = 0; i < len; i++) {
			PointEx p = (PointEx)points.elementAt(i);
			reference = parameterObjectPairs.get(p);
			if (reference != null) {
				refVal = parameterValuePairs.get(reference);
				appendStringToBuffer(swap,statement, idx, p.x - 1); 
				if(refVal instanceof ParamDesc) {
					String  parad  = RptPsqlQuery.getValueOfRptParameter(((ParamDesc) refVal).type, ((ParamDesc) refVal).getValue(), universe, connection, p.colon, supportInfo);
					swap.append(parad);
				}
				else if(refVal instanceof String){
					swap.append((String)refVal);
	
				}
				else {	
					   Object key = parameterObjectPairs.get(p);	
					   if ( key instanceof JetUFormula ){
					   		swap.append( RptPsqlQuery.getSqlStringOfFormula ((JetUFormula)key, parameterValuePairs, universe, connection, p.colon, supportInfo));
		   			} else if(key instanceof JetUField || key instanceof JetUFldQueryField || key instanceof JetUTableView) {
							swap.append(formulaValuePairs.get(key));
					} else if(key instanceof FileQuery){
						FileQuery q = (FileQuery) key;
						DbTools.updateHT(parameterValuePairs, q.getParameterValuePairs());
						swap.append("( " + getResolvedStatement( q.getStatement(), parameterValuePairs,  universe, dbname,  connection,  supportInfo,  mapInfoProvider, null) + " )");
					} else if(key instanceof RptPsqlQuery){
						RptPsqlQuery q = (RptPsqlQuery) key;
						DbTools.updateHT(parameterValuePairs, q.getParameterValuePairs());
						swap.append("( " + q.getResolvedStatement() + " )");					
					}  				
				} //else

			}// if
			else { 
				Object refObj = literalValues.get(p);
				// A DbDate or DbTime literal is rewritten with the connection's date format; any
				// other literal must be a String, since it is cast below.
				if((refObj instanceof DbDate) || (refObj instanceof DbTime)){
					appendStringToBuffer(swap, statement, idx, p.x - 1);
					swap.append(RptPsqlQuery.convertDateString(refObj.toString(), null, null, connection.getSupportInfo()));			
				}
				else{
					String lit = (String)literalValues.get(p);
					if(lit != null){
						appendStringToBuffer(swap, statement, idx, p.x - 1);
						swap.append(DbTools.makeSqlString(lit));
					}
				}
			}
			idx = p.y;
		} //for i
		appendStringToBuffer(swap,statement, idx, statement.length()-1); 
		returnStmt = swap.toString();
		
		if(LOG.isDebugEnabled())
			LOG.debug("SQL\n" + returnStmt);

		return returnStmt;
	}

	/**
	 * Overloads without a literal table pass null, so special fields are not recorded and their
	 * markers are copied into the output as written.
	 */
	public static boolean  parseStatement(String statement,  Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Vector points,  JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider){
		return parseStatement( statement,  parameterValuePairs,  parameterObjectPairs,  formulaValuePairs, null, points,  universe,  dbname,  connection, supportInfo, mapInfoProvider, "");
	}
	public static boolean  parseStatement(String statement,  Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Vector points,  JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText){
		return parseStatement( statement,  parameterValuePairs,  parameterObjectPairs,  formulaValuePairs, null, points,  universe,  dbname,  connection, supportInfo, mapInfoProvider, defaultText);
	}
	public static boolean  parseStatement(String statement,  Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues, Vector points,  JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider){
		return parseStatement( statement,  parameterValuePairs,  parameterObjectPairs,  formulaValuePairs, literalValues,  points,  universe,  dbname,  connection,  supportInfo,  mapInfoProvider, "");
	}	
	/**
	 * Scans the statement once, left to right, for ':' or '@' followed by either a double-quoted
	 * name taken verbatim, or a name of letters, digits and underscores that does not start with a
	 * digit. Each name goes to resolveName with its span and whether ':' introduced it, and the
	 * result is true if at least one name resolved. parameterObjectPairs and points are cleared
	 * first, even when the null check then returns false.
	 */
	public static boolean  parseStatement(String statement,  Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues, Vector points,  JetUUniverse universe, String dbname, JetUConnection connection, JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText){

		parameterObjectPairs.clear();
		points.removeAllElements();
		if (statement == null || universe == null || connection == null) return false;
		
		int strlen = statement.length();
		StringBuffer str = new StringBuffer();
		// One scratch point serves every marker: x is set to the marker's index and resolveName
		// receives a new PointEx built from it.
		PointEx point = new PointEx();
		char cm;
		char c;
		int i;
 		boolean modified= false;

		for(i=0;i<strlen;i++){
			c=statement.charAt(i);	   			
			switch(c){
			case ':':
			case '@':
				cm=c;
				point.x = i;            									
				// A marker as the last character has no name and is ignored.
				if(++i>=strlen)break;
				c=statement.charAt(i);
				str.setLength(0);				
				// Quoted form: for :"My Name" the name is My Name and y is the index just after
				// the closing quote; without a closing quote nothing is resolved and the scan
				// ends.
				if(c=='\"'){
	       			for(i=i+1;i<strlen;i++){
	       				c=statement.charAt(i);
	       				if (c=='\"'){
	       					point.y = i+1;
	       					if(resolveReference(str.toString(), new PointEx(point) , parameterValuePairs, parameterObjectPairs, formulaValuePairs,  points, universe, dbname,connection, cm == ':', supportInfo, mapInfoProvider, defaultText)) modified=true;
	       					break;
	       				}
	       				str.append(c);
	       			}		        			
	        		break;	            			
	       			}
	       			else{
	       				int pos = i;
						for(;i<strlen; i++){
			     			c=statement.charAt(i);	   				
						// Stops at the first character that is not a letter, digit or underscore,
						// and at once on a leading digit, so :1 and :2x give an empty name and
						// nothing is resolved.
						if(i == pos && (c>='0' && c<='9') 
							|| !((c>='a' && c<='z') 
							|| (c>='A' && c<='Z') 
							|| (c=='_') 
							|| (c>='0' && c<='9'))
							)break; 
							 str.append(c);
	       			}// for
	       			// y is the index of the character that ended the name. For "::int" the name
	       			// after the first colon is empty, and the loop's own increment then steps over
	       			// the second colon, so a double-colon cast is not read as a marker.
	       			if(str.length()>0){            							
					point.y = i;     
						
						if(resolveName(str.toString(), new PointEx(point) , parameterValuePairs, parameterObjectPairs, formulaValuePairs,  literalValues,points, universe, dbname, connection, cm == ':', supportInfo, mapInfoProvider, defaultText))  modified=true;
	    	   			}
	    	   			}	
	         break; 
			}
			}           

		return modified;  
}
		
	/**
	 * Quoted names reach resolveName with no literal table, so a quoted special field is never
	 * recorded.
	 */
	private static boolean resolveReference(String reference, PointEx point, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Vector points,  JetUUniverse universe, String dbname, JetUConnection connection, boolean colon , JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText){
		return resolveName( reference,  point,   parameterValuePairs,   parameterObjectPairs,   formulaValuePairs,  null,  points,   universe,  dbname,  connection,  colon ,  supportInfo,  mapInfoProvider, defaultText);
	}					

	/**
	 * Finds what a name refers to, trying in order a special field, then a resource of the named
	 * database (parameter, formula, field or query field), then a table or view of the connection,
	 * a query of the database and finally a file query of the connection. A found resource of any
	 * other type records nothing and the later lookups are not tried. On success the point, its
	 * object and any SQL text are stored and true is returned.
	 */
	private static boolean resolveName(String name, PointEx point, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues, Vector points,  JetUUniverse universe, String dbname, JetUConnection connection, boolean colon , JetUSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText){
		// connection is dereferenced here, so it must be non-null; quoting defaults to a double
		// quote only when neither supportInfo nor the connection supplies one.
		int qualifiedNamePattern = connection.getQualifiedNamePattern();
		String extraNameChar = "";
		String quoteChar = "\"";
		String extraKeywords = "";
		if(supportInfo != null){
			extraNameChar = supportInfo.getExtraNameChar();
			quoteChar = supportInfo.getQuoteChar();
			extraKeywords = supportInfo.getExtraKeywords();
		} else if(connection != null){
			extraNameChar = connection.getSupportInfo().getExtraNameChar();
			quoteChar = connection.getSupportInfo().getQuoteChar();
			extraKeywords = connection.getSupportInfo().getExtraKeywords();
		}
		boolean modified = false;
		// Records whether the marker was ':', so resolving can pass it on to parameter and formula
		// conversion.
		point.colon = colon;
		JetUResourceEntity resEntity = universe.getDatabase(dbname).getResourceByName(name);	// return JetUResourceEntity
		JetUResourceEntity key = resEntity;
		
		// Special fields become literals holding defaultText, or the empty string when defaultText
		// is null; with no literal table they are skipped and the method returns false.
		int goodResource = DbTools.isSpecialField(name);
		if(goodResource != -1){
			if(literalValues != null){
				String dollarName=defaultText;
				if(dollarName == null) dollarName = new String("");
				literalValues.put(point, dollarName);
				points.addElement(point);
				modified = true;
			}
		}
		// JetUParameter 
		else if(key != null){
			if(key instanceof JetUParameter){	// if JetUParameter
				// A parameter's value is computed once and reused for later markers of the same
				// parameter; an array value has bNull set before conversion.
				if(parameterValuePairs.get(key) == null){
					DbValue value = ((JetUParameter)key).getValue();
					if(value instanceof fArray)
						value.bNull = true;
					parameterValuePairs.put(key, RptPsqlQuery.getValueOfRptParameter(((JetUParameter)key).type.get(), value, universe, connection, colon , supportInfo));
				}
				parameterObjectPairs.put(point, key);
				points.addElement(point);
				modified = true;
			}
			else if(key instanceof JetUFormula){	// if JetUFormula	
				// The formula gets an empty placeholder, and each parameter it names gets its
				// ParamDesc when absent, which resolving converts to SQL.
				formulaValuePairs.put(key,"" );
				parameterObjectPairs.put(point, key);
				points.addElement(point);
				Vector l = ((JetUFormula) key).getRefParamFld();
				for(int i=0; i< l.size(); i++){
					String paramName = (String)l.elementAt(i);
					JetUParameter param = (JetUParameter) universe.getDatabase(dbname).getResourceByName(paramName);
					if(parameterValuePairs.get(param) == null){
						parameterValuePairs.put(param, param.getParamDesc());
					}
				}
				modified = true;
			}	
			else if(key instanceof JetUField){	// if JetUField	
				String fullQualName = null;
				JetUTableView jetTbl = ((JetUField) key).getTable();

				// A field with a table is written as the qualified table name, a dot and the
				// quoted column name; without a table only the quoted column name is used.
				if ( jetTbl!= null ){
					fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(),extraNameChar, quoteChar, extraKeywords, mapInfoProvider)+
						"."+PsqlColumn.getQuotedName(((JetUField) key).getFldName(), ((JetUField) key).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
				} else {
					fullQualName = PsqlColumn.getQuotedName(((JetUField) key).getFldName(), ((JetUField) key).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider); 
				}
				formulaValuePairs.put(key,fullQualName);
				parameterObjectPairs.put(point, key);
				points.addElement(point);
				modified = true;
			}				
			else if(key instanceof JetUFldQueryField){
				String fullQualName = null;
				PsqlSelColumn p = ((JetUFldQueryField)key).getPsqlSelColumn();
				
				if(p != null){
					// A computed column is replaced by its own expression, resolved against the
					// shared parameter table; otherwise the correlation-aware name of its
					// PsqlTable is used, or the universe table when it has none.
					if(p.isCompCol()){
							fullQualName = getResolvedStatement(p.getExpressionOfCompCol(), parameterValuePairs, universe, dbname, connection, supportInfo,  mapInfoProvider, null);
					} else {
						PsqlTable t = p.getPsqlTable();
						
						if (t != null) {
							fullQualName = t.getQaulifiedNameCorr(qualifiedNamePattern, extraNameChar, quoteChar, extraKeywords, mapInfoProvider)
								+

							"."+p.getQuotedName(extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
						}
						else{
							JetUTableView jetTbl = ((JetUFldQueryField) key).getTable();

							fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(),extraNameChar, quoteChar, extraKeywords, mapInfoProvider)+
										"." + PsqlColumn.getQuotedName(((JetUFldQueryField) key).getFldName(), ((JetUFldQueryField) key).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
						}
				}
				} else {
					JetUTableView jetTbl = ((JetUFldQueryField) key).getTable();
					fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(),extraNameChar, quoteChar, extraKeywords, mapInfoProvider)+
								"." + PsqlColumn.getQuotedName(((JetUFldQueryField) key).getFldName(), ((JetUFldQueryField) key).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
				}
				formulaValuePairs.put(key,fullQualName);
				parameterObjectPairs.put(point, key);
				points.addElement(point);
				modified = true;				
			}								
		}									
		else {
			// Tables and views use the shorter getQaulifiedName form, which takes no extra name
			// characters, quote character or keywords.
			JetUTableView jetTbl = connection.GetTableOrViewByResourceName(name);
			if(jetTbl != null){		  // TableOrView  
				String fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(), mapInfoProvider);
				formulaValuePairs.put(jetTbl,fullQualName ); 
				parameterObjectPairs.put(point, jetTbl);
				points.addElement(point);
				modified = true;
			} else {
				JetUQuery jq = universe.getDatabase(dbname).GetQueryByResourceName(name);
				if(jq != null){  // Query
					RptPsqlQuery psql = jq.getPsqlQuery();
					// The nested query's parameter values and marker objects are copied into this
					// statement's tables, where resolving later finds them.
					preparePsqlQuery(psql, parameterValuePairs, parameterObjectPairs);
					formulaValuePairs.put(psql, psql.getMappingName() + "");
					parameterObjectPairs.put(point, psql);
					points.addElement(point);
					modified = true;
				} else {
					JetUFileQuery jfq = connection.GetFileQueryByResourceName(name);
					if(jfq != null){  // FileQuery 
						FileQuery fileQueryKey  = jfq.getFileQuery();
						
						// A nested file query is parsed on its own instance first, and its tables
						// are then copied in the same way.
						FileQuery.prepareFileQuery(fileQueryKey, parameterValuePairs, parameterObjectPairs, universe, dbname, connection);
						formulaValuePairs.put(fileQueryKey, fileQueryKey.getMappingName() + "");
						parameterObjectPairs.put(point, fileQueryKey);
						points.addElement(point);
						modified = true;			
					}
				}
			}
		}
		return modified;
	}
public static boolean  parseStatement(String statement,  Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues, Vector points,  JetUUniverse universe, String dbname, JetUJDBCConnection connection, JetUJdbcSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText, Hashtable usedNames){

	parameterObjectPairs.clear();
	points.removeAllElements();
	if (statement == null || universe == null || connection == null) return false;
	
	int strlen = statement.length();
	StringBuffer str = new StringBuffer();
	PointEx point = new PointEx();
	char cm;
	char c;
	int i;
		 boolean modified= false;

	for(i=0;i<strlen;i++){
		c=statement.charAt(i);	   			
		switch(c){
		case ':':
		case '@':
			cm=c;
			point.x = i;            									
			if(++i>=strlen)break;
			c=statement.charAt(i);
			str.setLength(0);				
			if(c=='\"'){
				for(i=i+1;i<strlen;i++){
					c=statement.charAt(i);
					if (c=='\"'){
						point.y = i+1;
						if(bindReference(str.toString(), new PointEx(point) , parameterValuePairs, parameterObjectPairs, formulaValuePairs,  points, universe, dbname,connection, cm == ':', supportInfo, mapInfoProvider, defaultText)) {modified=true; usedNames.put(String.valueOf(cm) + str.toString().toUpperCase(), "");
}
						break;
					}
					str.append(c);
				}		        			
		    break;	            			
		   			}
		   			else{
		   				int pos = i;
						for(;i<strlen; i++){
		 			c=statement.charAt(i);	   				
					if(i == pos && (c>='0' && c<='9') 
						|| !((c>='a' && c<='z') 
						|| (c>='A' && c<='Z') 
						|| (c=='_') 
						|| (c>='0' && c<='9'))
						)break; 
						 str.append(c);
		   			}// for
		   			if(str.length()>0){            							
				point.y = i;     
					
					if(bindName(str.toString(), new PointEx(point) , parameterValuePairs, parameterObjectPairs, formulaValuePairs,  literalValues,points, universe, dbname, connection, cm == ':', supportInfo, mapInfoProvider, defaultText))  {modified=true; usedNames.put(String.valueOf(cm) + str.toString().toUpperCase(), "");
}
	    	   					}
	    	   					}	
	         break; 
		}
		}           

	return modified;  
}

	/**
	 * Appends characters startidx through endidx inclusive; when endidx is below startidx nothing
	 * is appended, which covers two markers with no text between them.
	 */
	public static void appendStringToBuffer(StringBuffer swap,  String sbuffer, int startidx, int endidx){

		
		for(int i=startidx; i<=endidx; i++){
			swap.append(sbuffer.charAt(i));
		}
}
/**
 * Parses the nested query into its own tables, then copies its parameter values and marker objects
 * into the caller's; its points are not copied, since they are positions in its own text.
 */
public static void prepareFileQuery(FileQuery query, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, JetUUniverse universe, String dbname, JetUConnection connection){
			
		query.parseStatement(universe, dbname, connection);
		DbTools.copyHT(query.getParameterValuePairs(), parameterValuePairs);
		DbTools.copyHT(query.getParameterObjectPairs(), parameterObjectPairs);
	}
/**
 * Its parameter values and marker objects are copied into the caller's tables after the two
 * preparation calls, so resolving the outer statement can find them.
 */
public static void preparePsqlQuery(RptPsqlQuery query, Hashtable parameterValuePairs, Hashtable parameterObjectPairs){
			
		query.setReparse();
		query.prepareWhereClauseString(false);
		DbTools.copyHT(query.getParameterValuePairs(), parameterValuePairs);
		DbTools.copyHT(query.getParameterObjectPairs(), parameterObjectPairs);

	}

/**
* Get a copy of the file query.
*/
public FileQuery getCopy(){
	// The four tables and points are copied with Hashtable and Vector clone, which copy only the
	// containers, so keys and values such as JetUParameter objects are shared with the source;
	// columns are copied one by one with getCopy(null), skipping null entries.
	FileQuery returnObj = new FileQuery ();
	returnObj.mappingName = mappingName; // string is immutable, so should be thread safe
	returnObj.fileName = fileName;	
	returnObj.statement = statement;
	returnObj.originalStatement = originalStatement;	
	returnObj.qualifier = qualifier;  // string is immutable, so should be thread safe
	returnObj.parameterValuePairs = (Hashtable)parameterValuePairs.clone();
	returnObj.formulaValuePairs = (Hashtable)formulaValuePairs.clone();
	returnObj.parameterObjectPairs =(Hashtable)parameterObjectPairs.clone();
	returnObj.literalValues = (Hashtable)literalValues.clone();
	returnObj.points = (Vector)points.clone();
	int size = columns.size();
	StmtSelCol oldCol = null;
	for(int i=0; i< size; i++){
		oldCol = (StmtSelCol)columns.elementAt(i);
		if(oldCol != null){
			returnObj.columns.addElement(oldCol.getCopy(null));			
		}
		
	}
	
	return returnObj;
}
/**
 * Removes every occurrence of sub, searching again from the start after each cut, so occurrences
 * formed by joining go too: "aabb" with "ab" becomes "ab" and then the empty string.
 */
public static String removeString(String s, String sub){
	int p = s.indexOf(sub);
	int l = s.length();
	while(p != -1) {
		String head = s.substring(0, p);
		String tail = s.substring(p + sub.length(), l);
		s = head + tail;
		p = s.indexOf(sub);
		l = s.length();
	}
	return s;
}

/**
 * Drops the text from the first "--" on each line to the end of that line, then joins all tokens
 * with single spaces. For example "select a -- x\nfrom t" becomes "select a from t ", with a
 * trailing space.
 */
public static String removeString(String s) {
    	// Newline delimiters come back as tokens, so the end of a comment still separates words:
    	// "a--x\nb" becomes "a\nb" here and "a b " at the end.
    	StringTokenizer tokens = new StringTokenizer(s, "\n", true);
        StringBuffer sb = new StringBuffer();
    	while(tokens.hasMoreTokens()) {
                
              	String str = tokens.nextToken();
            	// Only the first "--" on a line matters, since everything after it is dropped.
            	int n = str.indexOf("--");
            	if(n > -1){
                    if(n==0)
                        str = "";
                    else
                    	str = str.substring(0, n);
              }
              sb.append(str);
            }
              // The default delimiters are space, tab, newline, carriage return and form feed, so
              // each run of whitespace becomes one space, and an empty or all-comment input yields
              // the empty string.
              tokens = new StringTokenizer(sb.toString());
              StringBuffer sb1 = new StringBuffer();
              while(tokens.hasMoreTokens()){
              	sb1.append(tokens.nextToken() + " ");
              }
              return sb1.toString();
            }
private void view(Hashtable hb){
	Enumeration hbKeys = hb.keys();
	while (hbKeys.hasMoreElements()) {
		Object ht_key=hbKeys.nextElement();
		if (ht_key!=null)
		{
			System.out.println("key="+ht_key.getClass());
		}
	}
	hbKeys = hb.elements();;
	while (hbKeys.hasMoreElements()) {
		Object ht_key=hbKeys.nextElement();
		if (ht_key!=null)
		{
			System.out.println("value="+ht_key.getClass());
		}
	}	
}
/**
 * Renames references from oldname to newname, compared without case, in all three tables:
 * parameter keys get a new resource name and ParamDesc name, and referenced universe objects and
 * nested queries get new names. Each changed entry is removed and put back. Every key of
 * parameterValuePairs must be a JetUParameter, since each is cast. The objects renamed are the
 * ones held in the tables, so anything else holding them sees the new name as well.
 */
public void update(String oldname, String newname){
	Enumeration hashKeys = parameterValuePairs.keys();
	while (hashKeys.hasMoreElements()) {
		JetUParameter oldParam  = (JetUParameter)hashKeys.nextElement();
		if( oldParam.getResourceName().equalsIgnoreCase(oldname)){
			ParamDesc parameter = oldParam.getParamDesc();
			parameter.name = newname;	
			oldParam.setParameter(parameter);	
				oldParam.setResourceName(newname);
			Object  theObj = parameterValuePairs.get(oldParam);
			if(theObj instanceof ParamDesc)
				(( ParamDesc)theObj).name = newname;
			parameterValuePairs.remove(oldParam);
			parameterValuePairs.put(oldParam, theObj);
		}
		
	}
	boolean modified = false;
		hashKeys = formulaValuePairs.keys();
		while (hashKeys.hasMoreElements()) {
			Object theObj = hashKeys.nextElement();
			if(theObj instanceof JetUResourceEntity){
		 		JetUResourceEntity uresource = (JetUResourceEntity)theObj;
				if( uresource.getResourceName().equalsIgnoreCase(oldname)){
					uresource.setResourceName(newname);
					theObj = uresource ;
					modified = true;
				}
			}
			else if(theObj instanceof RptPsqlQuery){
				RptPsqlQuery q = (RptPsqlQuery)theObj;
				if( q.getMappingName().equalsIgnoreCase(oldname)){
					q.setMappingName(newname);
					theObj = q;
					modified = true;					
				}
			}
			// modified is reset after each key, so only the entry just renamed is put back.
			if(modified){
				Object val = formulaValuePairs.get(theObj);
				formulaValuePairs.remove(theObj);
				formulaValuePairs.put(theObj, val);
				modified = false;				
				
			}
	}
	hashKeys = parameterObjectPairs.keys();
	modified = false;
	while (hashKeys.hasMoreElements()) {
		Object pointExObj  = hashKeys.nextElement();
		Object oldObj = parameterObjectPairs.get(pointExObj);
		if( oldObj instanceof JetUParameter) {
		 JetUParameter oldParam =	(JetUParameter)oldObj;
			if(oldParam.getResourceName().equalsIgnoreCase(oldname)){
				ParamDesc parameter = oldParam.getParamDesc();
				parameter.name = newname;
				oldParam.setParameter(parameter);	
				oldParam.setResourceName(newname);
				modified = true;
			}
		}
		else if( oldObj instanceof JetUField || oldObj instanceof JetUFldQueryField
				  || oldObj instanceof JetUTableView   || oldObj instanceof JetUFormula) {
		 	JetUResourceEntity uresource = (JetUResourceEntity)oldObj;
			if( uresource.getResourceName().equalsIgnoreCase(oldname)){
				uresource.setResourceName(newname);
				modified = true;
			}
			
		}
		else if( oldObj instanceof FileQuery) {
		 	FileQuery filequery = (FileQuery)oldObj;
			// Matches a nested file query on its mapping name, which therefore must be non-null
			// for every nested file query held here.
			if( filequery.mappingName.equalsIgnoreCase(oldname)){
				filequery.mappingName = newname;
				oldObj = filequery;
				modified = true;
			}
		}
		else if( oldObj instanceof RptPsqlQuery) {
		 	RptPsqlQuery psql = (RptPsqlQuery)oldObj;
			if( psql.getMappingName().equalsIgnoreCase(oldname)){
				psql.setMappingName(newname);
				oldObj = psql;
				modified = true;
			}
		}
			if(modified){
				parameterObjectPairs.remove(pointExObj);
				parameterObjectPairs.put(pointExObj, oldObj);				
				modified = false;				
				
			}
	
		
		
		}

	}
	
	/**
	 * Quoted names reach bindName with no literal table, so a quoted special field is never
	 * recorded.
	 */
	private static boolean bindReference(String reference, PointEx point, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Vector points,  JetUUniverse universe, String dbname, JetUJDBCConnection connection, boolean colon , JetUJdbcSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText){
		return bindName ( reference,  point,   parameterValuePairs,   parameterObjectPairs,   formulaValuePairs,  null,  points,   universe,  dbname,  connection,  colon ,  supportInfo,  mapInfoProvider, defaultText);
	}					

	private static String emptyText = "";
	/**
	 * JDBC counterpart of resolveName with the same lookup order and stored results. Array
	 * parameter values are converted as they are, and only special-field kind 0 receives the
	 * default text, while other kinds add a point with no literal. Formulas are checked: a
	 * constant formula that refers to other formulas adds message CAT_113, and a non-constant one
	 * adds CAT_114. Both set hasErrors but still bind the formula and return true.
	 */
	private static boolean bindName(String name, PointEx point, Hashtable parameterValuePairs, Hashtable parameterObjectPairs, Hashtable formulaValuePairs, Hashtable literalValues, Vector points,  JetUUniverse universe, String dbname, JetUJDBCConnection connection, boolean colon , JetUJdbcSupportInfo supportInfo, SQLMapInfo mapInfoProvider, String defaultText){
		int qualifiedNamePattern = connection.getQualifiedNamePattern();
		String extraNameChar = "";
		String quoteChar = "\"";
		String extraKeywords = "";
		if(supportInfo != null){
			extraNameChar = supportInfo.getExtraNameChar();
			quoteChar = supportInfo.getQuoteChar();
			extraKeywords = supportInfo.getExtraKeywords();
		} else if(connection != null){
			extraNameChar = connection.getSupportInfo().getExtraNameChar();
			quoteChar = connection.getSupportInfo().getQuoteChar();
			extraKeywords = connection.getSupportInfo().getExtraKeywords();
		}
		boolean modified = false;
		point.colon = colon;
		JetUResourceEntity nameFld = null;
		nameFld = universe.getDatabase(dbname).getResourceByName(name);
	
		int goodResource = DbTools.isSpecialField(name);
		if(goodResource != -1){
			if(literalValues != null){
				// Only kind 0 stores a literal; for other kinds the point is still added, with no
				// entry in literalValues.
				switch(goodResource){
					case 0:
						String dollarName= defaultText;
						if(dollarName == null) dollarName = new String("");
						literalValues.put(point, dollarName);
					break;
				}
				points.addElement(point);
				modified = true;
			}
		}
		
		else if(nameFld != null){	// Found the name in database
			if(nameFld instanceof JetUParameter){	// if JetUParameter
				if(parameterValuePairs.get(nameFld) == null){
					parameterValuePairs.put(nameFld, RptPsqlQuery.getValueOfRptParameter(((JetUParameter)nameFld).type.get(), ((JetUParameter)nameFld).getValue(), universe, connection, colon, supportInfo));
				}
				parameterObjectPairs.put(point, nameFld);
				points.addElement(point);
				modified = true;
			}
			else if(nameFld instanceof JetUFormula){	// if JetUFormula	
				formulaValuePairs.put(nameFld,"" );
				parameterObjectPairs.put(point, nameFld);
				points.addElement(point);
				// The errors go to the thread's message list and do not stop parsing, so every bad
				// formula in the statement is collected.
				if(((JetUFormula)nameFld).isConstant()){
					if(((JetUFormula)nameFld).getRefFormuFld().size() > 0){
						hasErrors.set(Boolean.TRUE);
						String errMsg = JResource.getMessage("CAT_113", nameFld.getResourceName());
						((Vector)messages.get()).add(errMsg);
					}
				}else {
					hasErrors.set(Boolean.TRUE);
					String errMsg = JResource.getMessage("CAT_114", nameFld.getResourceName());
					((Vector)messages.get()).add(errMsg);
				}
				Vector l = ((JetUFormula) nameFld).getRefParamFld();
				for(int i=0; i< l.size(); i++){
					String paramName = (String)l.elementAt(i);
					JetUParameter param = (JetUParameter) universe.getDatabase(dbname).getResourceByName(paramName);
					if(parameterValuePairs.get(param) == null){
						parameterValuePairs.put(param, param.getParamDesc());
					}
				}
				modified = true;
			}	
			else if(nameFld instanceof JetUField){	// if JetUField	
				String fullQualName = null;
				JetUTableView jetTbl = ((JetUField) nameFld).getTable();

				if ( jetTbl!= null ){
					fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(),extraNameChar, quoteChar, extraKeywords, mapInfoProvider)+
						"."+PsqlColumn.getQuotedName(((JetUField) nameFld).getFldName(), ((JetUField) nameFld).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
				} else {
					fullQualName = PsqlColumn.getQuotedName(((JetUField) nameFld).getFldName(), ((JetUField) nameFld).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider); 
				}
				formulaValuePairs.put(nameFld,fullQualName);
				parameterObjectPairs.put(point, nameFld);
				points.addElement(point);
				modified = true;
			}				
			else if(nameFld instanceof JetUFldQueryField){
				String fullQualName = null;
				PsqlSelColumn p = ((JetUFldQueryField)nameFld).getPsqlSelColumn();
				
				if(p != null){
					if(p.isCompCol()){
							fullQualName = getResolvedStatement(p.getExpressionOfCompCol(), parameterValuePairs, universe, dbname, connection, supportInfo,  mapInfoProvider, null);
					} else {
						PsqlTable t = p.getPsqlTable();
						
						if (t != null) {
							fullQualName = t.getQaulifiedNameCorr(qualifiedNamePattern, extraNameChar, quoteChar, extraKeywords, mapInfoProvider)
								+

							"."+p.getQuotedName(extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
						}
						else{
							JetUTableView jetTbl = ((JetUFldQueryField) nameFld).getTable();

							fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(),extraNameChar, quoteChar, extraKeywords, mapInfoProvider)+
										"." + PsqlColumn.getQuotedName(((JetUFldQueryField) nameFld).getFldName(), ((JetUFldQueryField) nameFld).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
						}
				}
				} else {
					JetUTableView jetTbl = ((JetUFldQueryField) nameFld).getTable();
					fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(),extraNameChar, quoteChar, extraKeywords, mapInfoProvider)+
								"." + PsqlColumn.getQuotedName(((JetUFldQueryField) nameFld).getFldName(), ((JetUFldQueryField) nameFld).getResourceName(), extraNameChar, quoteChar, extraKeywords, mapInfoProvider);
				}
				formulaValuePairs.put(nameFld,fullQualName);
				parameterObjectPairs.put(point, nameFld);
				points.addElement(point);
				modified = true;				
			}								
			
			}															
			else {
			JetUTableView jetTbl = connection.GetTableOrViewByResourceName(name);
			if(jetTbl != null){		  // TableOrView  
			String fullQualName = PsqlTable.getQaulifiedName(qualifiedNamePattern, jetTbl.getQualifier(), jetTbl.getOwner(), jetTbl.getTableName(), jetTbl.getResourceName(), mapInfoProvider);
			formulaValuePairs.put(jetTbl,fullQualName ); 
			parameterObjectPairs.put(point, jetTbl);
			points.addElement(point);
			modified = true;
			
			} else {
			JetUQuery jq = universe.getDatabase(dbname).GetQueryByResourceName(name);
			if(jq != null){  // Query
			RptPsqlQuery psql = jq.getPsqlQuery();
			preparePsqlQuery(psql, parameterValuePairs, parameterObjectPairs);
			formulaValuePairs.put(psql, psql.getMappingName() + "");
			parameterObjectPairs.put(point, psql);
			points.addElement(point);
			modified = true;
			} else {
			JetUFileQuery jfq = connection.GetFileQueryByResourceName(name);
			if(jfq != null){  // FileQuery 
			FileQuery q = jfq.getFileQuery();
			
			FileQuery.prepareFileQuery(q, parameterValuePairs, parameterObjectPairs, universe, dbname, connection);
			formulaValuePairs.put(q, (q).getMappingName() + "");
			parameterObjectPairs.put(point, q);
			points.addElement(point);
			modified = true;			
			}
			}
			}
		}
		
		return modified;
	}



/**
 * Returns the live table rather than a copy, so changes made by the caller affect later resolving.
 */
public Hashtable getFormulaValuePairs(){
	return formulaValuePairs;
}
	
	
}
