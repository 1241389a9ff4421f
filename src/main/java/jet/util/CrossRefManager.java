/*
 * Keeps a table of reference relations in an embedded HSQLDB database. Each row records that one
 * named, typed object in a data source refers to another, plus a count of how often. The saved
 * rows live in Reference; at startup they are copied into Catalog_TempTable, where edits are made.
 * Rows whose from-type is 11 are moved into Report_TempTable the first time that report is
 * touched, and reportNames records which reports have such a working copy. Read methods combine
 * the report table with the catalog rows that no opened report covers. saveCatalog writes the
 * catalog copy back to Reference and rewrites RefType and RefDataSource from the in-memory
 * vectors; the opening constructor reads them back. All methods share one lazily opened connection
 * with autocommit off and one Statement, so every write method commits itself.
 */
package jet.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Normal life cycle: construct, change rows with addReference, delReference, alterObjName and the
 * like, persist with saveCatalog or saveReport, then call exit. exit drops the temporary tables
 * and shuts the database down.
 */
public class CrossRefManager extends ReferRelationConstants {
	/**
	 * Table names are double-quoted in every statement, so the database keeps their mixed case and
	 * all SQL must use the same quoted spelling.
	 */
	public static final String REFER_TABLE = "Reference";
	public static final String TYPE_TABLE = "RefType";
	public static final String DATASOURCE_TABLE = "RefDataSource";
	public static final String CATALOG_TMP_TABLE = "Catalog_TempTable";
	public static final String REPORT_TMP_TABLE = "Report_TempTable";
	public static final String REF_SUFFIX = "_ref";
	/**
	 * Matches the script file that deleteDatabase removes for a dataSetId ending in REF_SUFFIX,
	 * e.g. "cat" + "_ref" + ".script".
	 */
	public static final String DATABASE_SYMBOL_SUFFIX = REF_SUFFIX + ".script";
	
	/**
	 * Path prefix shared by the JDBC URL, the database files and the debug log; set by
	 * initDataSetId before any connection is opened.
	 */
	String dataSetId = null;			// database Id
	/**
	 * Holds data source name Strings. isMonitored tests membership with Vector.indexOf, so names
	 * are compared with equals.
	 */
	Vector dataSources = null;			// All monitored DataSource
	/**
	 * Holds Integer type ids; membership uses Integer.equals, so a new Integer with the same value
	 * matches.
	 */
	Vector referTypes = null;			// All monitored ReferType
	/**
	 * Names of reports whose type-11 rows have been copied into Report_TempTable. It is in memory
	 * only and starts empty because the report table is recreated empty on every construction.
	 */
	Vector reportNames = new Vector();	// All opened Report

	/**
	 * Enabled by setDebug, which also opens debugStream; writeDebugLog does nothing while the
	 * stream is null.
	 */
	boolean debugOn = false;			// For debugging
	FileOutputStream debugStream = null;

	/**
	 * Null means not connected: isConnected tests only this field, and disconnect resets it so a
	 * later call reconnects.
	 */
	protected transient Connection connection = null;
	/**
	 * One Statement shared by all methods. Under JDBC, running a new statement on it closes any
	 * ResultSet it returned earlier, so results must be read before the next call.
	 */
	Statement statement = null;

	/**
	 * When set, every method prints a stack trace on entry to show its call path; logOn echoes
	 * each SQL string to standard output.
	 */
	static boolean stackTraceOn = false; 
	static boolean logOn	    = false;
	
	/* Constructor CrossRefManager creating a new reference database for the catalog */
	public CrossRefManager(String catalogName, String catalogPath, Vector dataSourceList, Vector referTypeList) throws CrossRefException {
		// Builds a new empty reference database. initDataSetId must run first because
		// deleteDatabase and connect both read dataSetId. Deleting the files before connecting
		// makes the database start with no tables.
		if(stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		if(logOn)
			System.out.println("Begine create CrossRefManager!###################");
		// the initial information
		String initMessage = "CrossRefManager initial : ( catalogName = " + catalogName 
					   		 + " ; catalogPath = " + catalogPath
				   			 + " ; dataSourceVec = " + dataSourceList 
				   			 + " ; referTypeVec = " + referTypeList + ")";

		// create the connection-URL and delete the database if exist
		initDataSetId(catalogName, catalogPath);
		deleteDatabase(dataSetId);
		
		// open the database connection
		if(! isConnected())
			connect();

		// The caller's vectors are stored by reference, so later addType or addDataSource calls
		// change the caller's objects too. RefType and RefDataSource stay empty until saveCatalog
		// runs saveRefInfos.
		this.dataSources = dataSourceList;
		this.referTypes = referTypeList;

		// create the 3 needed table : Reference; RefType; RefDataSource
		createCrossRefTable(REFER_TABLE);
		// Reference is created without indexes; its rows arrive from Catalog_TempTable, whose
		// unique index keeps them distinct.
		createRefInfoTables();
		// create the temporary table : Catalog_TempTable; Report_TempTable
		createTempTables();
		if(logOn)
			System.out.println("End create CrossRefManager!###################");
	}
	
	/* Constructor CrossRefManager opening the existing reference database of the catalog */
	public CrossRefManager(String catalogName, String catalogPath) throws CrossRefException {
		// Reopens an existing database. getOriReferInfos reads the RefType and RefDataSource
		// tables that saveCatalog writes; if a query on them fails, the constructor throws
		// CrossRefException. createTempTables then loads the saved rows into the working table.
		if(stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		if(logOn)
			System.out.println("Begine create CrossRefManager!###################");
		
		// the initial information
		String initMessage = "CrossRefManager initial : ( catalogName = " + catalogName 
			   		 		 + " ; catalogPath = " + catalogPath + " )";

		// create the connection-URL
		initDataSetId(catalogName, catalogPath);

		// open the database connection
		if(! isConnected())
			connect();

		// get dataSources information and referencedTypes information
		getOriReferInfos();
		
		// create the temporary table : Catalog_TempTable; Report_TempTable
		createTempTables();
		if(logOn)
			System.out.println("End create CrossRefManager!###################");
	}

	/**
	 * Rebuilds both working tables. Catalog_TempTable gets a full copy of Reference before its
	 * indexes are built; the unique index succeeds because the saved rows came from an indexed
	 * table. Report_TempTable starts empty, matching the empty reportNames.
	 */
	void createTempTables() throws CrossRefException {
		if(stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		createCrossRefTable(CATALOG_TMP_TABLE);
		copyData(REFER_TABLE, CATALOG_TMP_TABLE, null);
		createCrossRefTableIdx(CATALOG_TMP_TABLE);
 		createCrossRefTable(REPORT_TMP_TABLE);
		createCrossRefTableIdx(REPORT_TMP_TABLE);
	}

	/* create a reference Table, dropping an existing one first */
	public void createCrossRefTable(String table) throws CrossRefException {
		// Drops and recreates the named table with the six-column layout that copyData's SELECT *
		// relies on. Every table built here has the same column order, so rows can be copied
		// between them directly.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
	
		// create the table for all informations need for the Catalog View
		String crossRefTable = table;
		// CACHED is the HSQLDB table kind stored in the database's data file rather than held
		// fully in memory. ReferCount holds how many times the same key was added.
		String strTable = "CREATE CACHED TABLE \"" + crossRefTable + "\" ( "
							+ "DataSource VARCHAR NOT NULL, "
							+ "FromObjName VARCHAR NOT NULL, "		
							+ "FromObjType INT  NOT NULL, "
	 						+ "ToObjName VARCHAR NOT NULL, "
	 						+ "ToObjType INT NOT NULL, "
	 						+ "ReferCount INT NOT NULL) ";
		// method
		String crossRefmeth = "createCrossRefTable: " + crossRefTable;

		// Same pattern as the other SQL methods: connect on first use, then create the shared
		// statement once and reuse it.
		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			// create the table for all informations need for the Catalog View
			if(debugOn) {
				writeDebugLog("create table ..... \n");
				writeDebugLog("SQL ==> " + strTable + " \n");
			}
			try {
				if(logOn)
					System.out.println("createCrossRefTable SQL:[DROP TABLE \"" + crossRefTable + "\" IF EXISTS]");
				// A failed drop is ignored so the CREATE still runs; only a failed CREATE is
				// reported as CrossRefException.
				statement.executeUpdate("DROP TABLE \"" + crossRefTable + "\" IF EXISTS ");
			}
			catch (SQLException e) { }

			if(logOn)
				System.out.println("createCrossRefTable SQL[" + strTable + "]");
			statement.executeUpdate(strTable);
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + crossRefmeth + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + crossRefmeth + " \n ErrorMessage = " + e.getMessage());
		}
	}
	
	/**
	 * Adds two indexes. The first supports lookups by target (DataSource, ToObjName, ToObjType).
	 * The second is a unique index over all five key columns, which makes a repeated insert fail;
	 * addReference and importReferences turn that failure into a ReferCount increment.
	 */
	public void createCrossRefTableIdx(String table) throws CrossRefException {
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
		// Create the Index for toObjName 
		String crossRefTable = table;
		String strIndex = "CREATE INDEX \"" + crossRefTable + "_Index\" " + "ON \"" + crossRefTable + "\" "
				  + "(DataSource, ToObjName, ToObjType)";

		// Create a unique index for the whole table
		String strUIndex = "CREATE UNIQUE INDEX \"" + crossRefTable + "_UIndex\" " + "ON \"" + crossRefTable + "\" "
				   + "(DataSource, FromObjName, FromObjType, ToObjName, ToObjType)";

		// method
		String crossRefmeth = "createCrossRefTableIdx: " + "\"" + crossRefTable + "_Index\" "
			  				  + "And \"" + crossRefTable + "_UIndex\" ";

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(debugOn) {
				writeDebugLog("create index ..... \n");
				writeDebugLog("SQL ==> " + strIndex + " \n");
				writeDebugLog("SQL ==> " + strUIndex + " \n");
			}
			
			// Create the Index for ToObjName 
			if(logOn)
				System.out.println("createCrossRefTableIdx SQL[" + strIndex + "]");
			statement.executeUpdate(strIndex);
			// Create a unique index for the whole table
			if(logOn)
				System.out.println("createCrossRefTableIdx SQL[" + strUIndex + "]");
			statement.executeUpdate(strUIndex);
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + crossRefmeth + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + crossRefmeth + " \n ErrorMessage = " + e.getMessage());
		}
	}

	/* delete a Table */
	public void dropTable(String table) throws CrossRefException {
		// IF EXISTS means a missing table is not an error; other SQL failures become
		// CrossRefException.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		String Table = table;
		// Delete a Table
		String strSql = "DROP TABLE \"" + Table + "\" IF EXISTS ";

		// method
		String crossRefmeth = "dropTable: " + Table;

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(debugOn) {
				writeDebugLog("drop table ..... \n");
				writeDebugLog("SQL ==> " + strSql + " \n");
			}
			
			// Delete a Table
			if(logOn)
				System.out.println("dropTable SQL[" + strSql + "]");
			statement.executeUpdate(strSql);	
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + crossRefmeth + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + crossRefmeth + " \n ErrorMessage = " + e.getMessage());
		}
	}

	/* copy the Records of one table into another table */
	public void copyData(String fromTable, String toTable, String strWhere) throws CrossRefException {
		// Copies every column with INSERT ... SELECT *, so both tables must share the column order
		// from createCrossRefTable. strWhere is appended as-is and must include the WHERE keyword;
		// null or blank copies all rows.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
		// copy the Records into the table
		
		String strSql = "INSERT INTO \"" + toTable + "\" "
					+ "SELECT * FROM \"" + fromTable + "\" ";

		// Example: strWhere "WHERE FromObjName = 'R1' AND FromObjType = 11" from CATALOG_TMP_TABLE
		// to REPORT_TMP_TABLE gives INSERT INTO "Report_TempTable" SELECT * FROM
		// "Catalog_TempTable" WHERE FromObjName = 'R1' AND FromObjType = 11.
		if(strWhere != null && strWhere.trim().length() > 0) {
			strSql += strWhere;
		}

		// method
		String crossRefmeth = "copyData: from table : " + fromTable 
							  + ", to table : " + toTable
							  + ", where cause : " + strWhere + " )";

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(debugOn) {
				writeDebugLog("----- Copy Data ..... \n");
				writeDebugLog("SQL ==> " + strSql + " \n");
			}
			
			// Copy the records
			if(logOn)
				System.out.println("copyData SQL[" + strSql + "]");
			statement.executeUpdate(strSql);			
			// Autocommit is off, so the copy is committed here; anything else pending on the
			// shared connection is committed with it.
			connection.commit();
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + crossRefmeth + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + crossRefmeth + " \n ErrorMessage = " + e.getMessage());
		}
	}
	
	/* delete an existing Record in the table */
	public void deleteData(String table, String strWhere) throws CrossRefException {
		// strWhere must carry its own WHERE keyword; null or blank deletes every row of the table,
		// which clearup and saveCatalog rely on.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
		// delete the Record from the table
		String tableName = table;
		String strSql = "DELETE FROM \"" + tableName + "\" ";

		if(strWhere != null && strWhere.trim().length() > 0) {
			strSql += strWhere;
		}

		// method
		String crossRefmeth = "delTable: " + tableName 
							  + ", where " + strWhere;

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(debugOn) {
				writeDebugLog("----- Delete Table ..... \n");
				writeDebugLog("SQL ==> " + strSql + " \n");
			}
			
			// Delete the records
			if(logOn)
				System.out.println("deleteData SQL[" + strSql + "]");
			statement.executeUpdate(strSql);			
			connection.commit();
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + crossRefmeth + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + crossRefmeth + " \n ErrorMessage = " + e.getMessage());
		}
	}

	/* update an existing Record in the table */
	public void updateData(String tableName, String setClause, String whereClause) throws CrossRefException {

		// setClause and whereClause are appended with no separator, so callers supply the SET and
		// WHERE keywords and the space between them. For example, "SET ReferCount = ReferCount + 1
		// " followed by "WHERE ..." becomes UPDATE "t" SET ReferCount = ReferCount + 1 WHERE ....
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		String updateSql = "UPDATE \"" + tableName + "\" ";

		// Without a set clause the text is not a valid UPDATE, and the SQLException becomes a
		// CrossRefException.
		if(setClause != null && setClause.trim().length() > 0) {
			updateSql += setClause;
		}

		if(whereClause != null && whereClause.trim().length() > 0) {
			updateSql += whereClause;
		}
		
		// method
		String method = "updateData : " + tableName + "( setCause = " + setClause + ", whereCause = " + whereClause + " )";

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			// update the temporary table
			if(debugOn) {
				writeDebugLog("\n****************** Update Reference ..... \n");
				writeDebugLog("SQL ==> " + updateSql + " \n");
			}
			if(logOn)
				System.out.println("updateData SQL[" + updateSql + "]");
			statement.executeUpdate(updateSql);
			// Commits at once, so when this is called from inside importReferences or addReference
			// it also commits rows inserted earlier in that call.
			connection.commit();
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
	}
	
	/* add Reference Information to the Temporary Table */
	public void importReferences(Vector allRefInfos) throws CrossRefException {
		// Bulk-loads ReferRelation objects into Catalog_TempTable only, with no routing of type-11
		// rows to the report table. Entries whose data source or either type is not monitored are
		// skipped without error. A repeated key raises ReferCount instead of adding a row.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// Method
		String method = "addRefResources ";

		//add the record to the temporary table
		String tmpTable = CATALOG_TMP_TABLE;
		String addRef = "INSERT INTO \"" + tmpTable + "\" "
					  + "(DataSource, FromObjName, FromObjType, ToObjName, ToObjType, ReferCount) "
					  + "VALUES (?, ?, ?, ?, ?, 1)";

		ReferRelation refInfo = null;
		PreparedStatement prepareStatement = null;	
		try {
			if(! isConnected())
				connect();
			//create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(logOn)
				System.out.println("importReferences SQL[" + addRef + "]");
			prepareStatement = connection.prepareStatement(addRef);

			if(debugOn)
				writeDebugLog("\n****************** Add Refer Resources..... \n");

			// A null allRefInfos throws inside the try, and the generic catch turns it into a
			// CrossRefException.
			for(int i = 0; i < allRefInfos.size(); i++) {
				refInfo = (ReferRelation)allRefInfos.elementAt(i);

				String refInfoMsg = method + ": dataSource = " + refInfo.dataSource + ", " 
								  + refInfo.fromObjName + "[" + refTypeDesc(refInfo.fromObjType) + "]"
								  + " => " + refInfo.toObjName + "[" + refTypeDesc(refInfo.toObjType) + "]";
				try {
					// The exception thrown here is caught just below, so an unmonitored entry only
					// moves the loop to the next element.
					if(! isMonitored(refInfo.dataSource, new Integer(refInfo.fromObjType)) || ! isMonitored(refInfo.dataSource, new Integer(refInfo.toObjType)))
						throw new CrossRefException("Exception ON " + refInfoMsg + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
				}
				catch (CrossRefException e) {
					continue;
				}
				
				if(logOn)
					System.out.println("importReferences SQL Parameter[1=" + refInfo.dataSource + "]");
				prepareStatement.setString(1, refInfo.dataSource);
				if(logOn)
					System.out.println("importReferences SQL Parameter[2=" + refInfo.fromObjName + "]");
				prepareStatement.setString(2, refInfo.fromObjName);
				if(logOn)
					System.out.println("importReferences SQL Parameter[3=" + refInfo.fromObjType + "]");
				prepareStatement.setInt(3, refInfo.fromObjType);
				if(logOn)
					System.out.println("importReferences SQL Parameter[4=" + refInfo.toObjName + "]");
				prepareStatement.setString(4, refInfo.toObjName);
				if(logOn)
					System.out.println("importReferences SQL Parameter[5=" + refInfo.toObjType + "]");
				prepareStatement.setInt(5, refInfo.toObjType);
				if(logOn)
					System.out.println("******************************************************************");
				// With the same key listed twice, the first insert stores count 1. The second
				// violates the unique index and the update below raises the count to 2.
				try {
					prepareStatement.executeUpdate();
				}
				catch (SQLException e) {
					// These two error codes are taken as a unique-index conflict. Any other insert
					// error is caught here without action, and the loop continues with the next
					// entry.
					if(e.getErrorCode() == -9 || e.getErrorCode() == -104) {
						// the record exists in the database already which causes a 
						// unique index conflict.
						// Increase the referencedCount
						String setClause = "SET ReferCount = ReferCount + 1 ";
						// sqlLiteral doubles single quotes, so a name like O'Neil becomes
						// 'O''Neil' inside the WHERE text.
						String whereClause = "WHERE DataSource = '" + sqlLiteral(refInfo.dataSource) + "' "
								  + "AND FromObjName = '" + sqlLiteral(refInfo.fromObjName) 
								  + "' AND FromObjType = " + refInfo.fromObjType 
								  + " AND ToObjName = '" + sqlLiteral(refInfo.toObjName)
								  + "' AND ToObjType = " + refInfo.toObjType;
						// modify the refInfo-Object already in the db
						updateData(tmpTable, setClause, whereClause);
					}
				}

				if(debugOn) {
					writeDebugLog(refInfoMsg + "\n");
					writeDebugLog(" ==> parameter = ( " + refInfo.fromObjName + ", " +
							   	refInfo.fromObjType + ", " + refInfo.toObjName + ", " +
							   	refInfo.toObjType + ") datasource = " + refInfo.dataSource + " \n");
				}
			}
			
			// One commit covers every insert made since the last update-triggered commit.
			connection.commit();
			prepareStatement.close();
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
	}

	/* add Reference Information to the Temporary Table */
	public void addReference(String fromObj, int fromType, String toObj, int toType, String dataSource) throws CrossRefException {
		// Rejects the call with CrossRefException unless the data source and both types are
		// monitored. The catch only rethrows, so the exception reaches the caller unchanged.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// Method
		String method = "addReference: dataSource = " + dataSource + " ( " + fromObj + "[" + refTypeDesc(fromType) 
						+ "] => " + toObj + "[" + refTypeDesc(toType) + "] )";

		try {
			if(! isMonitored(dataSource, new Integer(fromType)) || ! isMonitored(dataSource, new Integer(toType)))
				throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
		}
		catch (CrossRefException e) {
			throw e;
		}
		
		String ownTable = null;
		// Type-11 sources go to the report table. The first time a given report is touched, its
		// catalog rows are copied there and its name is recorded. From then on, the report table
		// holds that report's full working copy and the read queries ignore its catalog rows until
		// saveReport merges them back.
		if(fromType == 11) {
			ownTable = REPORT_TMP_TABLE;
			// indexOf is not negative when the report was opened by an earlier call, so no second
			// copy is made; copying again would break the unique index.
			if(! (reportNames.indexOf(fromObj) < 0)) {
				// the refrences has already been added to this report
			}
			else {
				// after opening a report, the refrences form Catalog_TempTable should be copied to this report 
				// in the REPORT_TMP_TABLE for further checking changing the resources
				String sql = "WHERE FromObjName = '" + sqlLiteral(fromObj) + "' "
							 + "AND FromObjType = " + fromType;
				copyData(CATALOG_TMP_TABLE, REPORT_TMP_TABLE, sql);
				reportNames.addElement(fromObj);			// recorde all opened reports
			}
		}
		else {
			ownTable = CATALOG_TMP_TABLE;
		}

		//add the record to the temporary table
		String crossRefTable = ownTable;
		// Values are embedded as literals escaped by sqlLiteral. For example, ("A", 3, "B", 5,
		// "DS") gives VALUES ( 'DS', 'A', 3, 'B', 5, 1 ).
		String addRef = "INSERT INTO \"" + crossRefTable + "\" "
					  + "(DataSource, FromObjName, FromObjType, ToObjName, ToObjType, ReferCount) "
					  + "VALUES ( '"
					  + sqlLiteral(dataSource) + "', "
					  + "'" + sqlLiteral(fromObj) + "', "	// Variable
					  + fromType + ", "			// Variable
					  + "'" + sqlLiteral(toObj) + "', "		// Variable
					  + toType + ", "			// Variable
					  + (1) + " )";

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			// update the temporary table
			if(debugOn) {				
				writeDebugLog("\n****************** Insert Reference ..... \n");
				writeDebugLog(method + "\n");
				writeDebugLog("SQL ==> " + addRef + " \n");
			}
			
			try {
				if(logOn)
					System.out.println("addReference SQL[" + addRef + "]");
				statement.executeUpdate(addRef);
			}
			catch (SQLException e) {
				// A repeated key bumps ReferCount through updateData on the same table the insert
				// targeted. Other insert errors are caught here and the method goes on to commit.
				if(e.getErrorCode() == -9 || e.getErrorCode() == -104) {
					// the record exists in the database already which causes a 
					// unique index conflict.
					// Increase the referencedCount
					String setClause = "SET ReferCount = ReferCount + 1 ";
					String whereClause = "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
							  + "AND FromObjName = '" + sqlLiteral(fromObj) 
							  + "' AND FromObjType = " + fromType 
							  + " AND ToObjName = '" + sqlLiteral(toObj)
							  + "' AND ToObjType = " + toType;
					// modify the refInfo-Object already in the db
					updateData(crossRefTable, setClause, whereClause);
				}
			}
			
			connection.commit();
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
	}

	/* delete Reference Information to the Temporary Table */
	public void delReference(String fromObj, int fromType, String toObj, int toType, String dataSource) throws CrossRefException {
		// Undoes one addReference. It uses the same monitoring check and the same type-11 routing,
		// including the first-touch copy into the report table, so a report's deletion changes
		// only its working copy until saveReport.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
	        
		// Method
		String method = "delReference : dataSource = " + dataSource + "( " 
						+ fromObj + "[" + refTypeDesc(fromType) + "] => " 
						+ toObj + "[" + refTypeDesc(toType) + "] )";

		try {
			if(! isMonitored(dataSource, new Integer(fromType)) || ! isMonitored(dataSource, new Integer(toType)))
				throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
		}
		catch (CrossRefException e) {
			throw e;
		}
		
		String tmpTable = null;
		if(fromType == 11) {
			tmpTable = REPORT_TMP_TABLE;
			if(! (reportNames.indexOf(fromObj) < 0)) {
				// the refrences has already been added to this report
			}
			else {
				// after opening a report, the refrences form Catalog_TempTable should be copied to this report 
				// in the REPORT_TMP_TABLE for further checking changing the resources
				String sql = "WHERE FromObjName = '" + sqlLiteral(fromObj) + "' "
							 + "AND FromObjType = " + 11;
				copyData(CATALOG_TMP_TABLE, REPORT_TMP_TABLE, sql);
				reportNames.addElement(fromObj);			// recorde all opened reports
			}
		}
		else {
			tmpTable = CATALOG_TMP_TABLE;
		}
		//delete the Object from the table
		String whereCause = "WHERE DataSource = '" + sqlLiteral(dataSource) + "' " 
						  + "AND FromObjName = '" + sqlLiteral(fromObj) 
						  + "' AND FromObjType = " + fromType 
						  + " AND ToObjName = '" + sqlLiteral(toObj)
						  + "' AND ToObjType = " + toType;

		//check if the record exists before deleting
		String checkRef = "SELECT ReferCount FROM \"" + tmpTable + "\" " + whereCause;
		//delete the record
		String delRef = "DELETE FROM \"" + tmpTable + "\" " + whereCause;
		String updateSql = "UPDATE \"" + tmpTable + "\" " 
						   + "SET ReferCount = ReferCount - 1 "
						   + whereCause;
		
		ResultSet rs = null;
		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(debugOn) {
				writeDebugLog("\n****************** Delete Reference ..... \n");
				writeDebugLog(method + "\n");
				writeDebugLog("SQL ==> " + delRef + " \n");
			}

			// Stays 0 when no row matches, so neither branch runs. Removing a missing reference is
			// a silent no-op and the commit still runs.
			int referCount = 0;
			if(logOn)
				System.out.println("delReference SQL[" + checkRef + "]");
			rs = statement.executeQuery(checkRef);
			if(rs.next())
				referCount = rs.getInt(1);
			
			// decrease the ReferCount, or delete the record with the last reference
			if(referCount > 1) {
				if(logOn)
					System.out.println("delReference SQL[" + updateSql + "]");
				statement.executeUpdate(updateSql);
			}
			else if(referCount == 1){
				if(logOn)
					System.out.println("delReference SQL[" + delRef + "]");
				statement.executeUpdate(delRef);
			}

			connection.commit();
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		finally {
			// The ResultSet is closed on every path; close errors are ignored.
			try {
				if(rs != null) {
					rs.close();
					rs = null;
				}
			}
			catch (SQLException e) {}
		}
	}

	/* change Reference Information to the Temporary Table */
	public void alterObjName(String oldObj, int objType, String newObj, String dataSource) throws CrossRefException {
		// Renames an object wherever it appears with the given type in the given data source. It
		// covers both the source and the target columns, in both working tables. Each of the four
		// updateData calls commits separately, so a failure part-way leaves the earlier renames in
		// place.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "alterObjName : dataSource = " + dataSource + " ( oldName = " + oldObj + ", objType = " 
						+ objType + ", newName = " + newObj +" )";

		// Only the object's own type is checked; rows whose other end has an unmonitored type are
		// renamed too.
		if(! isMonitored(dataSource, new Integer(objType)))
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");

		if (debugOn) {
			writeDebugLog("\n****************** Rename Object ......\n");
			writeDebugLog(method + "\n");
		}
		
		// modify the ReferObject name for the FromObject
		String updateSql = "SET FromObjName = '" + sqlLiteral(newObj) + "' ";

		// only the rows of this data source are renamed
		String whereCause = "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
						  + "AND FromObjName = '" + sqlLiteral(oldObj) + "' "// Variable
						  + "AND FromObjType = " + objType;

		// modify catalog table
		updateData(CATALOG_TMP_TABLE, updateSql, whereCause);
		// modify report table
		updateData(REPORT_TMP_TABLE, updateSql, whereCause);

		// modify the ReferObject name for the ToObject
		updateSql = "SET ToObjName = '" + sqlLiteral(newObj) + "' ";

		whereCause = "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
						  + "AND ToObjName = '" + sqlLiteral(oldObj) + "' "// Variable
						  + "AND ToObjType = " + objType;
		// modify catalog table
		updateData(CATALOG_TMP_TABLE, updateSql, whereCause);
		// modify report table
		updateData(REPORT_TMP_TABLE, updateSql, whereCause);
	}
	
	/* delete Object in the Temporary Table */
	public void delObject(String toObj, int toType, String dataSource) throws CrossRefException {
		// Removes every row in the data source where the object is either source or target with
		// this type, in both working tables, whatever its ReferCount. No report copy is made
		// first.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "delObject : dataSource = " + dataSource + "( objName = " + toObj 
						+ ", objType = " + toType + " )";

		if(! isMonitored(dataSource, new Integer(toType)))
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");

		if(debugOn) {
			writeDebugLog("\n****************** Delete Object ......\n");
			writeDebugLog(method + "\n");
		}
		
		// delete the Object from the table
		String whereCause = "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
						  + "AND ((FromObjName = '" + sqlLiteral(toObj) 
						  + "' AND FromObjType = " + toType 
						  + ") OR (ToObjName = '" + sqlLiteral(toObj)
						  + "' AND ToObjType = " + toType + "))";

		// delete the Object from the catalog table
		deleteData(CATALOG_TMP_TABLE, whereCause);
		// delete the Object from the report table
		deleteData(REPORT_TMP_TABLE, whereCause);
	}
	
	/* clear all the Objects in the Temporary Table */
	public void clearup() throws CrossRefException {
		// Empties both working tables and forgets every opened report. Reference is untouched
		// until a later saveCatalog, which would then write an empty table.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
		if (debugOn)
			writeDebugLog("\n****************** DataBase ClearUp begin ... \n");
		// delete all objects from the Catalog_TempTable
		deleteData(CATALOG_TMP_TABLE, null);
		// delete all objects from the Report_TempTable
		deleteData(REPORT_TMP_TABLE, null);

		reportNames.removeAllElements();
		if (debugOn)
			writeDebugLog("\n****************** DataBase ClearUp end! \n");
	}
	
	/* Add Type information to the TypeVector */
	public void addType(int type) {
		// Only appends to the vector; nothing is checked or written to the database. Adding a type
		// twice stores it twice, and delType's removeElement removes one copy per call. RefType is
		// updated at the next saveCatalog.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "addType : ( objType = " + refTypeDesc(type) + " )";

		if (debugOn) {
			writeDebugLog("\n****************** Add Type ...... \n");
			writeDebugLog(method + "\n");
		}
		
		// add Type to the TypeVector
		referTypes.addElement(new Integer(type));
	}

	/* Delete Type of information */
	public void delType(int type) throws CrossRefException {
		// isMonitored(null, type) checks the type alone. The type is removed from the vector
		// before the rows are deleted, so if a delete fails the vector has already changed.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "delType : ( objType = " + refTypeDesc(type) + " )";

		if(debugOn) {
			writeDebugLog("\n****************** Delete Type ...... \n");
			writeDebugLog(method + "\n");
		}

		if(! isMonitored(null, new Integer(type)))
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
		else
			referTypes.removeElement(new Integer(type));

		// delete the Object from the table
		String whereCause = "WHERE FromObjType = " + type 
						  + " OR ToObjType = " + type;

		// delete the Object from the catalog table
		deleteData(CATALOG_TMP_TABLE, whereCause);
		// delete the Object from the report table
		deleteData(REPORT_TMP_TABLE, whereCause);
		// After type 11 is deleted, the report table holds none of those rows, so the list of
		// opened reports is cleared to match.
		if(type == 11) {		// For the DObject the reference to report has to be deleted
			// Delete all the recorded reports
			reportNames.removeAllElements();
		}
	}

	/* add DataSource information to the Temporary Table */
	public void addDataSource(String dataSource) {
		// Appends to the monitored list without a duplicate check or any SQL; RefDataSource is
		// rewritten at the next saveCatalog.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "addDataSource : ( dataSource = " + dataSource + " )";

		if (debugOn) {
			writeDebugLog("\n****************** Add DataSource ...... \n");
			writeDebugLog(method + "\n");
		}
		// add DataSource to the DataSource Vector
		dataSources.addElement(dataSource);
	}

	/* Delete DataSource of information to the Temporary Table */
	public void delDataSource(String dataSource) throws CrossRefException {
		// isMonitored(dataSource, null) checks the data source alone. After removing it from the
		// vector, every row of that data source is deleted from both working tables.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "delDataSource : ( dataSource = " + dataSource + " )";

		if(debugOn) {
			writeDebugLog("\n****************** Delete DataSource ......\n");
			writeDebugLog(method + "\n");
		}

		if(! isMonitored(dataSource, null))
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
		else
			dataSources.removeElement(dataSource);
		
		// delete the Object from the table
		String whereCause = "WHERE Datasource = '" + sqlLiteral(dataSource) + "' ";
		// delete the Object from the catalog table
		deleteData(CATALOG_TMP_TABLE, whereCause);
		// delete the Object from the report table
		deleteData(REPORT_TMP_TABLE, whereCause);
	}
	
	/* get All Objects which to(toType) are all referred by Particular Objects */
	public Vector getReferredByObject(String toObj, int toType, String dataSource) throws CrossRefException {
		// Reverse lookup: lists the (name, type) pairs that refer to toObj. Only toType and the
		// data source are checked for monitoring. The result is a Vector of ReferObject sorted by
		// source type, then name.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
        
		// Method
		String method = "getReferredByObject : dataSource = " + dataSource + "( toObj = " + toObj 
						+ ", toObjType = " + toType + " )";

		if(! isMonitored(dataSource, new Integer(toType)))
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
		
		String phyTable = REPORT_TMP_TABLE;
		String tmpTable = CATALOG_TMP_TABLE;
		String reportNms = "";
		// get ReportNames
		for(int i = 0; i < reportNames.size(); i++) {
			if(i == 0)
				reportNms = "'" + sqlLiteral(reportNames.elementAt(i)) + "' ";
			else
				reportNms += ", '" + sqlLiteral(reportNames.elementAt(i)) + "' ";
		}
	
		// get all the objects which refer to the Particular Object with to Type 
		String strSql;
		// Two query shapes are needed because NOT IN () with an empty list is not valid SQL. With
		// opened reports, their rows come from the report table, while catalog rows are kept
		// unless they belong to an opened report of type 11. UNION also drops pairs found in both
		// tables.
		if(reportNames.size() > 0) {
			strSql = "SELECT FromObjName, FromObjType FROM \"" + phyTable + "\" "
			 		 + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
			 		 + "AND ToObjName = '" + sqlLiteral(toObj) + "' "
			 		 + "AND ToObjType = " + toType + " "
			 		 + "UNION "
			 		 + "SELECT FromObjName, FromObjType FROM \"" + tmpTable + "\" "
			 		 + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
			 		 + "AND ToObjName = '" + sqlLiteral(toObj) + "' "
			 		 + "AND ToObjType = " + toType + " "
			 		 + "AND ( FromObjName NOT IN (" + reportNms + ") OR FromObjType <> " + 11 + " ) ";
		}
		else {
			strSql = "SELECT FromObjName, FromObjType FROM \"" + tmpTable + "\" "
			 		 + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
			 		 + "AND ToObjName = '" + sqlLiteral(toObj) + "' "
			 		 + "AND ToObjType = " + toType;
		}
	
		// ORDER BY applies to the whole UNION result, not just its second SELECT.
		strSql = strSql + " ORDER BY FromObjType, FromObjName";

		ResultSet rs = null;
		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(logOn)
				System.out.println("getReferredByObject SQL[" + strSql + "]");
			rs = statement.executeQuery(strSql);

			Vector referObjects = new Vector();
			while (rs.next()) {
				String itemName = rs.getString(1);
				int   itemType = rs.getInt(2);
				referObjects.addElement(new ReferObject(itemName, itemType));
			}
			
			if (debugOn) {
				writeDebugLog("\n****************** Get Referenced By Object .....\n");
				writeDebugLog(method + "\n");
				writeDebugLog(("SQL ==> " + strSql + " \n") +
								  "======ReferObjectName=====ReferObjectType=====");
				for (int i = 0; i < referObjects.size(); i++) {
					ReferObject objInfo = (ReferObject)referObjects.elementAt(i);
					writeDebugLog("   " + objInfo.objName + "   " + objInfo.objType);
				}
			}
		
			return referObjects;
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		finally {
			try {
				if(rs != null)
					rs.close();
			}
			catch (SQLException e) {}
		}
	}
		
	/* get All Objects which from(fromType) are all referred by Particular Object */
	public Vector getReferObjects(String fromObj, int fromType, String dataSource) throws CrossRefException {
		// Forward lookup: lists the (name, type) pairs that fromObj refers to in the data source,
		// sorted by type and then name. Only fromType is checked for monitoring.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// Method
		String method = "getReferObjects : dataSource = " + dataSource + "( fromObj = " + fromObj 
						+ ", fromObjType = " + fromType + " )";

		if(! isMonitored(dataSource, new Integer(fromType)))
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");
			
		// All objects that are references by a particular object(specified by name,type) is 
		// to get from the corresponding table
		String phyTable = REPORT_TMP_TABLE;
		String tmpTable = CATALOG_TMP_TABLE;
		String reportNms = "";

		// get ReportNames
		for(int i = 0; i < reportNames.size(); i++) {
			if(i == 0)
				reportNms = "'" + sqlLiteral(reportNames.elementAt(i)) + "' ";
			else
				reportNms += ", '" + sqlLiteral(reportNames.elementAt(i)) + "' ";
		}

		String strSql;
		// Same split as getReferredByObject. When fromObj is itself an opened type-11 report, the
		// NOT IN filter removes its catalog rows and its targets come from the report table alone.
		if(reportNames.size() > 0){
			// get all the objects referred by the Particular Object with from Type 
			strSql = "SELECT ToObjName, ToObjType FROM \"" + phyTable + "\" "
			 		 + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
			 		 + "AND FromObjName = '" + sqlLiteral(fromObj) + "' "
			 		 + "AND FromObjType = " + fromType + " "
			 		 + "UNION "
			 		 + "SELECT ToObjName, ToObjType FROM \"" + tmpTable + "\" "
			 		 + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
			 		 + "AND FromObjName = '" + sqlLiteral(fromObj) + "' "
			 		 + "AND FromObjType = " + fromType + " "
			 		 + "AND ( FromObjName NOT IN (" + reportNms + ") OR FromObjType <> " + 11 + " ) ";
		}
		else {
			// get all the objects referred by the Particular Object with from Type 
			strSql = "SELECT ToObjName, ToObjType FROM \"" + tmpTable + "\" "
			 		 + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
			 		 + "AND FromObjName = '" + sqlLiteral(fromObj) + "' "
			 		 + "AND FromObjType = " + fromType;
		}

		strSql += " ORDER BY ToObjType, ToObjName";
		ResultSet rs = null;
		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(logOn)
				System.out.println("getReferObjects SQL[" + strSql + "]");
			rs = statement.executeQuery(strSql);

			Vector referObjects = new Vector();
			while (rs.next()) {
				String itemName = rs.getString(1);
				int   itemType = rs.getInt(2);
				referObjects.addElement(new ReferObject(itemName, itemType));
			}
		
			if (debugOn) {
				writeDebugLog("\n****************** Get GetReferObjects .....\n");
				writeDebugLog(method + "\n");
				writeDebugLog( ("SQL ==> " + strSql + " \n") +
								  "=======ReferObjectName=====ReferObjectType=====");
				for (int i = 0; i < referObjects.size(); i++) {
					ReferObject objInfo = (ReferObject)referObjects.elementAt(i);
					writeDebugLog("   " + objInfo.objName + "   " + objInfo.objType);
				}
			}

			return referObjects;
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		finally {
			try {
				if(rs != null)
					rs.close();
			}
			catch (SQLException e) {}
		}
	}
	
	/* ReferRelations export */
	public void exportReferences(String exportFile) throws CrossRefException {
		// Writes every current reference, with opened reports taken from their working copies, to
		// a text file: a header line followed by each ReferRelation's toString text. ReferCount is
		// not selected, so counts are not exported. With an empty file name, the query still runs
		// and nothing is written.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// Method
		String method = "exportReferences : " + exportFile;

		// SQL for get all ReferRelation Infos.
		ResultSet rs = null;

		// file output stream
		FileOutputStream fileOut = null;
		BufferedOutputStream bufOut = null;
		
		String phyTable = REPORT_TMP_TABLE;
		String tmpTable = CATALOG_TMP_TABLE;
		String strSql;
			
		String reportNms = "";
		// get ReportNames
		for(int i = 0; i < reportNames.size(); i++) {
			if(i == 0)
				reportNms = "'" + sqlLiteral(reportNames.elementAt(i)) + "' ";
			else
				reportNms += ", '" + sqlLiteral(reportNames.elementAt(i)) + "' ";
		}

		// Same merge rule as the lookups, across all data sources. ORDER BY applies to the union
		// as a whole; the branch without reports also orders by FromObjType.
		if(reportNames.size() > 0){
			// the references of opened reports are taken from the report table
			strSql = "SELECT DataSource, FromObjName, FromObjType, ToObjName, ToObjType FROM \"" + phyTable + "\" "
		 			 + "UNION "
		 			 + "SELECT DataSource, FromObjName, FromObjType, ToObjName, ToObjType FROM \"" + tmpTable + "\" "
		 			 + "WHERE FromObjName NOT IN (" + reportNms + ") OR FromObjType <> " + 11 + " "
			 		 + "ORDER BY DataSource, FromObjName ";
		}
		else {
			strSql = "SELECT DataSource, FromObjName, FromObjType, ToObjName, ToObjType FROM \"" + tmpTable + "\" "
			 	 + "ORDER BY DataSource, FromObjName, FromObjType ";
		}

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			// All rows are collected first, so no file is created if the query fails.
			Vector refInfos = new Vector();
			if(logOn)
				System.out.println("exportReferences SQL[" + strSql + "]");
			rs = statement.executeQuery(strSql);
			
			if(debugOn) {
				writeDebugLog("\n****************** Export References to \"" + exportFile + "\" \n");
				writeDebugLog("SQL ==> " + strSql + " \n");
			}
			// collect the selected RefInfos
			while (rs.next()) {
				String dataSource = rs.getString(1);
				String fromName = rs.getString(2);
				int fromType = rs.getInt(3);
				String toName = rs.getString(4);
				int toType = rs.getInt(5);

				refInfos.addElement(new ReferRelation
														(dataSource, fromName, 
														 fromType, toName, toType));

				if(debugOn) {
					writeDebugLog("getData ==> ( " + dataSource + ", " + fromName + "[" + refTypeDesc(fromType) + "] -> "
							  + toName + "[ " + refTypeDesc(toType) + "] ) \n");
				}
			}

			// getBytes uses the platform default charset, and the header holds its own newline;
			// row separation depends on ReferRelation.toString.
			if(exportFile.length() > 0) {
				fileOut = new FileOutputStream(exportFile);
				bufOut = new BufferedOutputStream(fileOut);

				bufOut.write("DataSource  FromObject[Type] => ToObject[Type] \n".getBytes());
				for(int i = 0; i < refInfos.size(); i++) {
					bufOut.write(((ReferRelation)refInfos.elementAt(i)).toString().getBytes());
				}

				bufOut.close();
				bufOut = null;
				fileOut.close();
				fileOut = null;
			}
		} 
		catch (IOException e) {
			throw new CrossRefException("IOException ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		finally {
			// Runs on every path to release the ResultSet and streams; any error during cleanup is
			// ignored.
			try {
				if(rs != null)
					rs.close();
				if(fileOut != null)
					fileOut.close();
				if(bufOut != null)
					bufOut.close();
			}
			catch (Exception e) {}
		}
		
	}
	
	/* creates a few Table for store the Information */
	void createRefInfoTables() throws CrossRefException {
		// Drops and recreates RefType(TypeID, TypeName) and RefDataSource(DataSource) empty. Only
		// the creating constructor calls it; they are filled later by saveRefInfos.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		String typeTable = TYPE_TABLE;
		String dataSourceTable = DATASOURCE_TABLE;
		// Type Information table
		String strTypes = "CREATE CACHED TABLE \"" + typeTable + "\" ( "
										 			+ "TypeID INT NOT NULL, "
										 			+ "TypeName VARCHAR NOT NULL) ";
	 
		// DataSource Information table
		String strSources = "CREATE CACHED TABLE \"" + dataSourceTable + "\" ( "
										 		+ "DataSource VARCHAR NOT NULL) ";
		// method
		String crossRefmeth = "createRefInfosTable: " + typeTable + ", " 
						  + dataSourceTable;
		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(debugOn) {
				writeDebugLog("create ref type table ..... \n");
				writeDebugLog("SQL ==> " + strTypes + " \n" +
								  "SQL ==> " + strSources + " \n");
			}
			// Each drop has its own try so a failure on one does not stop the other or the creates
			// that follow.
			try {
				if(logOn)
					System.out.println("createRefInfosTable SQL[DROP TABLE \"" + typeTable + "\" IF EXISTS " + "]");
				statement.executeUpdate("DROP TABLE \"" + typeTable + "\" IF EXISTS ");
			}
			catch (SQLException e) {
			}
			try {
				if(logOn)
					System.out.println("createRefInfosTable SQL[DROP TABLE \"" + dataSourceTable + "\" IF EXISTS " + "]");
				statement.executeUpdate("DROP TABLE \"" + dataSourceTable + "\" IF EXISTS ");
			}
			catch (SQLException e) {
			}
			
			if(logOn)
				System.out.println("createRefInfosTable SQL[" + strTypes + "]");
			statement.executeUpdate(strTypes);
			if(logOn)
				System.out.println("createRefInfosTable SQL[" + strSources + "]");
			statement.executeUpdate(strSources);
		} 
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + crossRefmeth + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + crossRefmeth + " \n ErrorMessage = " + e.getMessage());
		}
	}
	
	/* Save the Ref Information to a Specific Table */
	void saveRefInfos() throws CrossRefException {
		// Replaces the contents of RefType and RefDataSource with the current referTypes and
		// dataSources, so the opening constructor can rebuild the monitored sets. Each table is
		// cleared through deleteData (which commits) and then refilled and committed on its own.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// Method
		String method = "logRefInfos: ( " + TYPE_TABLE + ", " 
						  + DATASOURCE_TABLE + " )";

		String phyTable = TYPE_TABLE;
		String datasource = DATASOURCE_TABLE;

		//add the record
		// Type Information
		String addSql = "INSERT INTO \"" + phyTable + "\" "
					+ "(TypeID, TypeName) "
					+ "VALUES (?,?)";
		// DataSource Information
		String addSql_source = "INSERT INTO \"" + datasource + "\" "
					+ "(DataSource) "
					+ "VALUES (?)";

		PreparedStatement prepareStatement = null;
		try {
			if(! isConnected())
				connect();

			// delete all the data from typeTable
			deleteData(phyTable, null);

			if(logOn)
				System.out.println("logRefInfos SQL[" + addSql + "]");
			prepareStatement = connection.prepareStatement(addSql);

			if(debugOn)
				writeDebugLog("----- Insert Reference Type Information..... \n");

			for(int i = 0; i < referTypes.size(); i++) {
				int typeId = ((Integer)referTypes.elementAt(i)).intValue();
				
				if(logOn)
					System.out.println("logRefInfos SQL parameter[1=" + typeId + "]");
				prepareStatement.setInt(1, typeId);

				if(logOn)
					System.out.println("logRefInfos SQL parameter[1=" + refTypeDesc(typeId) + "]");
				// TypeName stores the refTypeDesc text for the id; getOriReferInfos reads back
				// only TypeID.
				prepareStatement.setString(2, refTypeDesc(typeId));		
				prepareStatement.executeUpdate();
				
				if(debugOn) {
					writeDebugLog(" ==> parameter = ( " + typeId + ", " 
							  + refTypeDesc(typeId) + ") \n");
				}
			}
			connection.commit();
			prepareStatement = null;
			
			// delete all the data from datasource
			deleteData(datasource, null);
			if(logOn)
				System.out.println("logRefInfos SQL[" + addSql_source + "]");
			prepareStatement = connection.prepareStatement(addSql_source);
			if(debugOn)
				writeDebugLog("----- Insert Reference DataSource Information..... \n");

			// dataSources must hold Strings; any other element type makes the cast throw, which
			// becomes a CrossRefException.
			for(int i = 0; i < dataSources.size(); i++) {
				String source = (String)dataSources.elementAt(i);

				if(logOn)
					System.out.println("logRefInfos SQL parameter[1=" + source + "]");
				prepareStatement.setString(1, source);
				prepareStatement.executeUpdate();
				
				if(debugOn)
					writeDebugLog(" ==> parameter = ( " + source + ") \n");
			}
			connection.commit();
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		finally {
			try {
				if(prepareStatement != null) {
					prepareStatement.close();
					prepareStatement = null;
				}
			}
			catch (SQLException e) {}
		}
	}
		
	/* Set DataSetID infos */
	void initDataSetId(String catalogName, String catalogPath) {
		// Plain concatenation, so catalogPath must end with its own separator. For example,
		// "/data/" + "cat" + "_ref" gives "/data/cat_ref", the URL jdbc:hsqldb:/data/cat_ref and
		// files such as /data/cat_ref.script.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		dataSetId = catalogPath + catalogName + REF_SUFFIX;
	}
	
	/* Get DataSetID */
	public String getDataSetID() {
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		return dataSetId;
	}

	/* Get Monitored DataSource */
	public Vector getDataSources() {
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		return dataSources;
	}

	/* Get monitored referenced Type */
	public Vector getReferTypes() {
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		return referTypes;
	}

	/* Get the Original Refer datasource and type Information */
	void getOriReferInfos() throws CrossRefException {
		// Loads the monitored type ids and data source names saved by saveRefInfos. Both queries
		// share the one statement, so the first ResultSet is fully read before the second query,
		// which closes it, is run. The fields are replaced only after both reads succeed.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		String phyTable = TYPE_TABLE;
		String datasource = DATASOURCE_TABLE;

		// get all types from Reference Type Table
		String strType = "SELECT TypeID FROM \"" + phyTable + "\" ";
		// get all Datasource from Reference DataSource Table
		String strSource = "SELECT DataSource FROM \"" + datasource + "\" ";

		// Method
		String method = "getOriReferInfos";
			
		ResultSet rs = null;
		
		Vector types = new Vector();
		Vector sources = new Vector();

		try {
			if(! isConnected())
				connect();
			// create a statement
			if(statement == null)
				statement = connection.createStatement();

			if(logOn)
				System.out.println("getOriReferInfos SQL[" + strType + "]");
			rs = statement.executeQuery(strType);
			
			while(rs.next()) {
				int typeID = rs.getInt(1);
				types.addElement(new Integer(typeID));
			}
			if(debugOn) {
				writeDebugLog("get reference type ..... \n");
				writeDebugLog("SQL ==> " + strType + " \n");
				writeDebugLog("   types = " + types + " \n");
			}
			rs = null;
			if(logOn)
				System.out.println("getOriReferInfos SQL[" + strSource + "]");
			rs = statement.executeQuery(strSource);
			
			while(rs.next()) {
				String name = rs.getString(1);
				sources.addElement(name);
			}
			if(debugOn) {
				writeDebugLog("get reference datasource ..... \n");
				writeDebugLog("SQL ==> " + strSource + " \n");
				writeDebugLog("   datasources = " + sources + " \n");
			}

			referTypes = types;
			dataSources = sources;
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
		}
		finally {
			try {
				if(rs != null)
					rs.close();
			}
			catch (SQLException e) {}
		}
	}
	
	/* check whether a Database connection is open */
	boolean isConnected() {
		// Checks for a connection object only; it does not test whether the database is still
		// open.
		return (this.connection != null);
	}

	/* quote a value for use inside an SQL string literal */
	private static String sqlLiteral(Object value) {
		// Doubles each single quote for use inside '...' literals, e.g. O'Brien becomes O''Brien.
		// A null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	/* connect to a Database */
	void connect() throws CrossRefException {
		// Opens the HSQLDB database at dataSetId as user sa with a null password. Autocommit is
		// turned off, which is why each write method calls commit itself.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// connection params.
	        String driver = "org.hsqldb.jdbcDriver";
	        String url = "jdbc:hsqldb:" + dataSetId;
	        String user = "sa";
	        String pass = null;
	        
	        String strConnect = "Connect : ( url = " + url + " ; user = " + user
							        		+ " ; password = " + pass + ")";

		try {
			// load the specific JDB-HsqlDbDriver
			Class.forName(driver);
			// open a connection
			this.connection = DriverManager.getConnection(url, user, pass);
			connection.setAutoCommit(false);
		} 
		catch (ClassNotFoundException e) {
			throw new CrossRefException("ClassNotFoundException ON " + strConnect + " \n ErrorMessage = " + e.getMessage());
		}
		catch (SQLException e) {
			throw new CrossRefException("SQLException ON " + strConnect + " : ErrorCode = " + e.getErrorCode() 
										+ " \n ErrorMessage = " + e.getMessage());
		}
		catch (Exception e) {
			throw new CrossRefException("Exception ON " + strConnect + " \n ErrorMessage = " + e.getMessage());
		}
	}

	/* disconnect to a Database */
	void disconnect() throws SQLException {
		// Runs HSQLDB's SHUTDOWN COMPACT on the shared statement, then closes and clears the
		// connection and statement. It expects a live connection; with none, createStatement
		// throws a NullPointerException.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		if(debugOn) {
			writeDebugLog("----- disconnect ..... \n");
		}
		if(statement == null)
				statement = connection.createStatement();

		statement.execute("SHUTDOWN COMPACT");

		if (connection != null) {
			connection.close();
			connection = null;
		}
		if(statement != null) {
			statement.close();
			statement = null;
		}
	}
	
	/* Save the DataBase */
	public void saveCatalog() throws CrossRefException {
		// Persists the working state in three steps: empty Reference, copy Catalog_TempTable into
		// it, then rewrite the type and data source tables. Each step commits separately. Working
		// rows of opened reports are not included unless saveReport has merged them first.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
		if(logOn)
			System.out.println("Begine save catalog!###################");
		
		if(debugOn)
			writeDebugLog("\n****************** Save Catalog ..... \n");
			
		// delete all the Refinfos Table
		deleteData(REFER_TABLE, null);
		// copy the actual Refinformations to the Refertable
		copyData(CATALOG_TMP_TABLE, REFER_TABLE, null);
		// save the references infomation into corresponding Table
		saveRefInfos();
		if(logOn)
			System.out.println("End save catalog!###################");
	}

	/* Save the Particular Report */
	public void saveReport(String reportName) throws CrossRefException {
		// For an opened report, the report's rows in the catalog copy are replaced by its working
		// rows, and then everything is saved. For example, a report R1 with catalog rows R1->A and
		// R1->B and working rows R1->A and R1->C ends with R1->A and R1->C saved. An unopened
		// report just triggers saveCatalog.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}
		if(logOn)
			System.out.println("Begine save report!###################");
		
		if(debugOn)
			writeDebugLog("\n****************** Save Report (" + reportName + ")..... \n");

		if(!(reportNames.indexOf(reportName) == -1)) {
			// the Particular Report is to be Saved only if it is opened before
			// delete the corresponding record from the temp-table
			String whereCause = "WHERE FromObjName = '" + sqlLiteral(reportName) + "' "
							  + "AND FromObjType = " + 11;
			deleteData(CATALOG_TMP_TABLE, whereCause);
			// the corresponding table has to be copied to the temp-table
			copyData(REPORT_TMP_TABLE, CATALOG_TMP_TABLE, whereCause);
		}

		// save the physical database
		saveCatalog();
		if(logOn)
			System.out.println("End save report!###################");
	}
	
	/* Closes the Particular Report */
	public void closeReport(String reportName, boolean save) throws CrossRefException {
		// Does nothing for a report that was never opened. Otherwise it optionally saves, then
		// discards the working rows and forgets the report, so later queries read its catalog rows
		// again. Unsaved changes are lost when save is false.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		if(debugOn)
			writeDebugLog("\n****************** Close Report (" + reportName + ")..... \n");
		if(!(reportNames.indexOf(reportName) == -1)) {
			if(save)
				saveReport(reportName);
			
			// This delete filters by name only, without the type 11 condition used elsewhere.
			deleteData(REPORT_TMP_TABLE, "WHERE FromObjName = '" + sqlLiteral(reportName) + "' ");
			reportNames.removeElement(reportName);
		}
	}
	
	/* Disconnect from the database, delete all */
	public void exit() throws CrossRefException {
		// Drops both working tables, so they are not kept in the database files, then shuts the
		// database down and closes the debug log. Afterwards, a method that reaches connect opens
		// the database again, but the working tables no longer exist.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		if(debugOn)
			writeDebugLog("\n****************** Exit..... \n");
			
		dropTable(CATALOG_TMP_TABLE);
		dropTable(REPORT_TMP_TABLE);
		reportNames.removeAllElements();

		// disconnect from the database
		try {
			disconnect();
		}
		catch (SQLException e) {}

		if(debugOn) {
			try {
				debugStream.close();
				debugOn = false;
			}
			catch (IOException e) {
				if(logOn)
					System.out.println("IOException : (close debug file failed) " + e.getMessage());
			}
	        }
	}

	/* check wheather the specified type & datasource is monitored or not */
	boolean isMonitored(String dataSource, Integer type) {
		// A null argument skips that part of the check, e.g. isMonitored(null, 5) tests only the
		// type and isMonitored("DS", null) only the data source. With both given, both must be in
		// their vectors.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		// the corrispond DataSource has to be monitored
		boolean judgeDataSources = true;
		// the corrispond Types have to be monitored
		boolean judgeTypes = true;

		// if the specified dataSource is monitored
		if(dataSource == null ||(!(dataSources.indexOf(dataSource) < 0)))
			judgeDataSources = true;
		else
			judgeDataSources = false;
			
		// if the specified type is monitored
		if(type == null || (!(referTypes.indexOf(type) < 0)))
			judgeTypes = true;
		else
			judgeTypes = false;
			
		// both the specified DataSource and Type are to be monitored
		return judgeDataSources && judgeTypes;
	}

	/* Delete the specific database file*/
	public static void delete(String filename) {
		// File.delete reports a missing file by returning false, which is ignored here, so
		// deleting nonexistent files is harmless.
		if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		try {
			File file = new File(filename);
			file.delete();
			if(logOn)
				System.out.println("Delete File: " + filename);
		}
		catch (Exception e) {}
	}
	
	/* Delete the files of the specific database */
	public static void deleteDatabase(String datasetId) {
			// Removes the four HSQLDB files that make up the database for this prefix; used before
			// creating a fresh database.
			if (stackTraceOn) {
			 Exception e = new Exception();
			 e.printStackTrace();
		}

		delete(datasetId + ".backup");
		delete(datasetId + ".properties");
		delete(datasetId + ".script");
		delete(datasetId + ".data");
	}

	/**
	 * Opens <dataSetId>.log, truncating any earlier log, and writes the current settings. It does
	 * nothing if debugging is already on; if the file cannot be opened, debugOn stays false.
	 */
	public void setDebug() {
		if (!debugOn) {
			try {
				debugStream = new FileOutputStream(dataSetId + ".log");
				debugOn = true;
				if(debugOn) {
					writeDebugLog("****************** Initial : ");
					writeDebugLog(" ( dataSetID = \"" + dataSetId + "\" "
										    + "; dataSourceVec = " + dataSources
										    + " ; referTypeVec = " + referTypes + ") \n");
				}
			}
			 catch (IOException e) {
				if(logOn)
					System.out.println("IOException : (create debug file failed) " + e.getMessage());
			}
		}
	}

	/**
	 * Writes the text as default-charset bytes with no added newline; empty text and a missing
	 * stream are skipped.
	 */
	void writeDebugLog(String content) {
		try {
			if(content.length() > 0 ) {
				if(debugStream != null)
					debugStream.write(content.getBytes());
			}
		}
		catch (IOException e) {
			if(logOn)
				System.out.println("IOException : (write debug info error)" + e.getMessage());
		}
	}
	
	   /* rename a DataSource in the catalog and report tables */
	   public void updataDataSource(String oldDataSource, String newDataSource) throws CrossRefException {

	       // Renames a data source in the working data. First every catalog row of the old name is
	       // moved to the new name. Then catalog rows of the new name whose two types are both 20
	       // get both object names set to the new name. The report table is then renamed, and the
	       // monitored list is swapped.
	       if (stackTraceOn) {
	           Exception e = new Exception();
	           e.printStackTrace();
	       }
	       String tableName = CATALOG_TMP_TABLE;
	       String setCause = "SET DataSource = '" + sqlLiteral(newDataSource) + "'";
	       String whereCause = " WHERE DataSource = '" + sqlLiteral(oldDataSource) + "'";
	       String updateSql = "UPDATE \"" + tableName + "\" " + setCause + whereCause;

	       String tableName1 = CATALOG_TMP_TABLE;
	       String setCause1 = "SET FromObjName = '" + sqlLiteral(newDataSource) + "' , ToObjName = '" + sqlLiteral(newDataSource) +"'";
	       // Runs after the first update, so it filters on the new name. Example: DS1 to DS2 turns
	       // (DS1, DS1, 20, DS1, 20) into (DS2, DS2, 20, DS2, 20).
	       String whereCause1 = " WHERE DataSource = '" + sqlLiteral(newDataSource) + "' and FromObjType = " + 20 +
	                            " and ToObjType = " + 20;
	       String updateSql1 = "UPDATE \"" + tableName1 + "\" " + setCause1 + whereCause1;

	       // method
	       String method = "updateData : " + tableName + "( setCause = " + setCause + ", whereCause = " + whereCause + " )";
	       String method1 = "updateData : " + tableName1 + "( setCause = " + setCause1 + ", whereCause = " + whereCause1 + " )";

	       try {
	           if(! isConnected())
	               connect();
	           // create a statement
	           if(statement == null)
	               statement = connection.createStatement();

	           // update the temporary table
	           if(debugOn) {
	               writeDebugLog("\n****************** Update Reference ..... \n");
	               writeDebugLog("SQL ==> " + updateSql + " \n");
	           }
	           if(logOn)
	               System.out.println("update DataSource Name SQL[" + updateSql + "]");
	           statement.executeUpdate(updateSql);
	           connection.commit();
	       }
	       catch (SQLException e) {
	           throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode()
	                                       + " \n ErrorMessage = " + e.getMessage());
	       }
	       try {

	           // update the temporary table
	           if(debugOn) {
	               writeDebugLog("\n****************** Update Reference ..... \n");
	               writeDebugLog("SQL ==> " + updateSql1 + " \n");
	           }
	           if(logOn)
	               System.out.println("update DataSource Name SQL[" + updateSql1 + "]");
	           statement.executeUpdate(updateSql1);
	           connection.commit();
	       }
	       catch (SQLException e) {
	           throw new CrossRefException("SQLException ON " + method1 + " : ErrorCode = " + e.getErrorCode()
	                                       + " \n ErrorMessage = " + e.getMessage());
	       }
	       // By the time delDataSource runs, no rows carry the old name, so its deletes remove
	       // nothing. It throws if the old name was not monitored, after the tables were already
	       // changed.
	       updateData(REPORT_TMP_TABLE, setCause, whereCause);
	       delDataSource(oldDataSource);
	       addDataSource(newDataSource);
	   }

	   /* get All Objects which to(toType) are all referred by Particular Objects */
	  public Vector getReportByDataSourceName(String toObj, int toType, String dataSource) throws CrossRefException{
            // With opened reports, this runs the same union query as getReferredByObject. With
            // none, it lists every type-11 source row in the data source, whatever toObj and
            // toType are; toType still has to pass the monitoring check.
            if (stackTraceOn) {
                 Exception e = new Exception();
                 e.printStackTrace();
            }

            // Method
            String method = "getReferredByObject : dataSource = " + dataSource + "and toObjType = " + toType;

            if(! isMonitored(dataSource, new Integer(toType)))
                    throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = INVALID_OPERATION, This TYPE or DATASOURCE is not monitored.");

            String phyTable = REPORT_TMP_TABLE;
            String tmpTable = CATALOG_TMP_TABLE;
            String reportNms = "";
            // get ReportNames
            for(int i = 0; i < reportNames.size(); i++) {
                    if(i == 0)
                            reportNms = "'" + sqlLiteral(reportNames.elementAt(i)) + "' ";
                    else
                            reportNms += ", '" + sqlLiteral(reportNames.elementAt(i)) + "' ";
            }

            // get all the objects which refer to the Particular Object with to Type
            String strSql;
            // The split again avoids an empty NOT IN list; the ordering below covers both shapes.
            if(reportNames.size() > 0) {
                    strSql = "SELECT FromObjName, FromObjType FROM \"" + phyTable + "\" "
                                     + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
                                     + "AND ToObjName = '" + sqlLiteral(toObj) + "' "
                                     + "AND ToObjType = " + toType + " "
                                     + "UNION "
                                     + "SELECT FromObjName, FromObjType FROM \"" + tmpTable + "\" "
                                     + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
                                     + "AND ToObjName = '" + sqlLiteral(toObj) + "' "
                                     + "AND ToObjType = " + toType + " "
                                     + "AND ( FromObjName NOT IN (" + reportNms + ") OR FromObjType <> " + 11 + " ) ";
            }
            else {
                    strSql = "SELECT FromObjName, FromObjType FROM \"" + tmpTable + "\" "
                                     + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
                                     + "AND FromObjType = " + 11;
            }

            strSql = strSql + " ORDER BY FromObjType, FromObjName";

            ResultSet rs = null;
            try {
                    if(! isConnected())
                            connect();
                    // create a statement
                    if(statement == null)
                            statement = connection.createStatement();

                    if(logOn)
                            System.out.println("getReferredByObject SQL[" + strSql + "]");
                    rs = statement.executeQuery(strSql);

                    Vector referObjects = new Vector();
                    while (rs.next()) {
                            String itemName = rs.getString(1);
                            int   itemType = rs.getInt(2);
                            referObjects.addElement(new ReferObject(itemName, itemType));
                    }

                    if (debugOn) {
                            writeDebugLog("\n****************** Get Referenced By Object .....\n");
                            writeDebugLog(method + "\n");
                            writeDebugLog(("SQL ==> " + strSql + " \n") +
                                              "======ReferObjectName=====ReferObjectType=====");
                            for (int i = 0; i < referObjects.size(); i++) {
                                    ReferObject objInfo = (ReferObject)referObjects.elementAt(i);
                                    writeDebugLog("   " + objInfo.objName + "   " + objInfo.objType);
                            }
                    }

                    return referObjects;
            }
            catch (SQLException e) {
                    throw new CrossRefException("SQLException ON " + method + " : ErrorCode = " + e.getErrorCode()
                                                                + " \n ErrorMessage = " + e.getMessage());
            }
            catch (Exception e) {
                    throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
            }
            finally {
                    try {
                            if(rs != null)
                                    rs.close();
                    }
                    catch (SQLException e) {}
            }
	  }

	  /**
	   * There is no monitoring check here. A null dataSource deletes the object's outgoing rows in
	   * every data source. Rows of an opened report are deleted from the report table, all others
	   * from the catalog table; no report copy is made and ReferCount is not considered.
	   */
	  public void delReferResource(String dataSource, String fromObj, int fromType) throws CrossRefException {
	        // An opened type-11 report's rows are in the report table, so deleting there changes
	        // only the working copy until saveReport.
	        String tmpTable = null;
	        String method = null;
	        if(fromType == 11 && reportNames.indexOf(fromObj) >= 0) {
	                tmpTable = REPORT_TMP_TABLE;
	        }
	        else {
	                tmpTable = CATALOG_TMP_TABLE;
	        }

	        String strSql = null;
	        // Example: fromObj "R1", type 11, data source null gives DELETE FROM "..." WHERE
	        // FromObjName = 'R1' AND FromObjType = 11.
	        if (dataSource == null) {
	            // Method
                 method = "delReference : " + fromObj + "[" + refTypeDesc(fromType) + "] ";

                 strSql = "DELETE FROM \"" + tmpTable + "\" "
                                   + "WHERE FromObjName = '" + sqlLiteral(fromObj) + "' "// Variable
                                   + "AND FromObjType = " + fromType;
	        } else {
	            // Method
                 method = "delReference : dataSource = " + dataSource + "( "
                               + fromObj + "[" + refTypeDesc(fromType) + "] )";

                 strSql = "DELETE FROM \"" + tmpTable + "\" "
                               + "WHERE DataSource = '" + sqlLiteral(dataSource) + "' "
                               + "AND FromObjName = '" + sqlLiteral(fromObj) + "' "// Variable
                               + "AND FromObjType = " + fromType;
	        }

	        // All failures, including SQLException, are turned into CrossRefException by the
	        // single catch.
	        try {
                 if(! isConnected())
                     connect();
                 // create a statement
                 if(statement == null)
                     statement = connection.createStatement();

                 // delete the records from the temporary table
                 if(logOn)
                     System.out.println("delReference SQL[" + strSql + "]");
                 statement.executeUpdate(strSql);

                 connection.commit();
	        } catch (Exception e) {
	            throw new CrossRefException("Exception ON " + method + " \n ErrorMessage = " + e.getMessage());
	        }
	    }
}
