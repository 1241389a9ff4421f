/*
 * Holds a report catalog as a tree of databases (connections, queries, formulas, parameters, where
 * portions) plus one document folder tree, and handles loading, upgrading, saving and copying it.
 * Loading goes through loadUniverseFile, which reads the tree with ReportLoader, checks the
 * version fields and, for ".cat.xml" files, regenerates formula classes. afterInit then runs
 * InitAfterLoad, which picks up existing .fml files and the SQL component settings. Saving calls
 * prepareCatalogFormulas to generate and copy formula classes, then backs up the catalog, writes
 * it, and writes prejoin and style data. Per-database hashtables keyed by database name carry the
 * formula file, the cached bytes and the save flags. A static current universe and listener list
 * are notified on open, switch, close and rename.
 */
package jet.universe;

import com.mirevo.jdbc.obj.ObjectDriver;
import com.mirevo.util.loader.DynamicClassManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import jet.Env;
import jet.JResource;
import jet.ReportEnv;
import jet.connect.DbColDesc;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetRootable;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.exception.ParseFormulaFailedException;
import jet.export.style.StyleToXSD;
import jet.formula.FormulaClassLoader;
import jet.formula.JavaFormula;
import jet.jetc.LoaderNoCache;
import jet.jetc.ReadFailureException;
import jet.jetc.ReportLoader;
import jet.jetc.WriteFailureException;
import jet.log.JRLogger;
import jet.universe.businesslogic.JBusinessLogic;
import jet.universe.exception.AddTableViewException;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.DocException;
import jet.universe.exception.FMLFileException;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.InvalidEntityException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.universe.exception.UniverseFileException;
import jet.universe.psql.BadFileQueryException;
import jet.universe.psql.FileQuery;
import jet.universe.psql.RptPsqlQuery;
import jet.util.FileUtil;
import jet.util.Filter;
import jet.util.FullClassPath;
import jet.util.TreeIterater;
import jet.util.WildcardMatcher;

import toolkit.db.PsqlColumn;
import toolkit.db.PsqlTable;
import toolkit.db.api.ParameterInfo;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.api.SQLNameAnalyser;
import toolkit.db.api.SQLStmtCreator;

/**
 * UUniverse contains all the resources about reports
 */
@SuppressWarnings("unchecked")
public class JetUUniverse extends JetUTree implements JetRootable 
{

    /*FILE EXTENSION*/
    public static final String CAT_FILE_EXTENSION = ".cat";
    /**
     * Used by canCreateCatalog to find existing catalogs in a target directory.
     */
    public static final String CAT_FILE_WILDCARD = "*" + CAT_FILE_EXTENSION;
    /**
     * backupCatalogFile appends this to the full catalog path, so "sales.cat" is backed up as
     * "sales.cat.backup".
     */
    public static final String BACKUP_FILE_EXTENSION = ".backup";
    /**
     * getFMLFile joins the catalog directory, catalog name, database name and this suffix; catalog
     * "sales" in "/r/" with database "hr" gives "/r/saleshr.fml".
     */
    public static final String FORMULA_FILE_EXTENSION = ".fml";
    public static final String PREJOIN_FILE_EXTENSION = ".pre";

    private static final FormulaClassLoader FORMULA_CLASS_LOADER = new FormulaClassLoader();

    /*TYPES*/
    public static final int TYPE_TABLE = 1;
    /**
     * The type values are distinct powers of two so they can be ORed together; addTableViews
     * rejects any mask with a bit above the lowest two, so only TYPE_TABLE, TYPE_VIEW or both (1
     * to 3) pass there.
     */
    public static final int TYPE_VIEW = 2;
    public static final int TYPE_ALIAS = 4;
    public static final int TYPE_SYNONYM = 8;
    /**
     * Passed as the last argument of OpenUniverse(path, name, int); only this value makes
     * switchUniverseAndClear release the previous universe's memory.
     */
    public static final int ClearMemory = 1;
    public static final int Not_ClearMemory = 0;

    //The properties the universe has.
    public JetString        name = new JetString(this,"Name");
    /**
     * These property names are the same keys that indecialMap maps to indices 0 to 4.
     */
    public JetString        description = new JetString(this,"Description");
    public JetString        version = new JetString(this,"Version");
    public JetNumber        versionNumber = new JetNumber(this,"VersionNumber");

    //The build version of the catalog
    private int             buildVersion = 65600;


    /**
     * Stays null until setFullFileName runs; getFilePath then returns "" and InitAfterLoad skips
     * formula file discovery.
     */
    private File            catalogFile = null;
    /**
     * Set by objectModified and updateVersion, cleared by InitAfterLoad and at the end of each
     * Save variant; one of the conditions in isNeedSaveCatalog.
     */
    protected transient boolean        bIsModified = false;

    //The current universe
    protected static JetUUniverse            curUniverse = null;
    //The supported listeners
    protected static Vector        listeners = new Vector();

    /**
     * Replaced wholesale by setNamingTable; clearMem empties whichever map is held at that moment.
     */
    private Hashtable       namingTable = new Hashtable(); //in order to resolve the naming mapping for database and universe
    /**
     * Created lazily by getNamingCount, so callers never receive null from it.
     */
    private Hashtable       namingCount = null;

    /**
     * Written into version by both InitAfterCreate variants; the loaders reject a catalog whose
     * version is non-empty and differs from this, ignoring case, with error code 2.
     */
    private static final String SINGLE_USER_VERSION = "single-user";

    /**
     * New objects start at this value; a loaded catalog below it is upgraded by updateVersion, and
     * one above it is rejected by the loaders with error code 3.
     */
    private static final int CATALOG_VERSION = 11;

    /**
     * Database name to compiled formula class file. InitAfterLoad fills it from the catalog-named
     * .fml when that file names the expected class; generateFormulaFile replaces the entry with
     * the freshly compiled .class file.
     */
    private Hashtable       formulaFileByDb = new Hashtable(); //the formula code files for each database
    /**
     * Cache of class bytes read by loadJavaFormula; generateFormulaFile drops the entry so the
     * next load reads the new class instead of old bytes.
     */
    private Hashtable       formulaBytesByDb = new Hashtable();

    /**
     * Set true by Save(path, name) and for catalogs with a build version below 65554;
     * isNeedSaveCatalog reports a save is needed while it is true.
     */
    boolean                 fmlUpdateNeeded;//indicate whether is Formula file need to be updated

    /**
     * Per-database Boolean meaning the generated class must still be copied to the catalog-named
     * .fml. generateFormulaFile sets it true and a successful copy sets it false; a missing entry
     * counts as true in isNeedUpdateFmlFile, isNeedSaveCatalog and prepareCatalogFormulas.
     */
    Hashtable               defaultDbByName = new Hashtable(); //whether the fml file of each database needs to be saved
    boolean                 fileQueryNameOk;
    /**
     * Set true after each successful generateFormulaFile. While true, the next generation deletes
     * the catalog-named .fml first, and clearMem deletes the registered formula file.
     */
    Hashtable               mappingNameExistByDb = new Hashtable(); // whether the Mapping Name(UniverseName/DataSourceName) exist in the fml file name.

    boolean                 singleThread;

    /**
     * Filled by loadSqlComponents only when called with isReportEnv true; createSQLNameAnalyser
     * instantiates it.
     */
    private Class           sqlNameAnalyserClass = null;
    /**
     * Per-database analyser classes, filled by parseSqlParameters in report mode and read by
     * createSQLNameAnalyser(String).
     */
    private Hashtable       nameAnalyserClassByDb = new Hashtable();
    /**
     * Parameters of the default database's analyser setting, resolved by loadSqlComponents; slots
     * for names that did not resolve stay null.
     */
    private JetUParameter           [] sqlNameAnalyserParams = null;
    private Hashtable       nameAnalyserParamsByDb = new Hashtable();
    /**
     * Reloaded from the default database's connection setting on every createSQLStmtCreator call.
     */
    private Class           sqlStmtCreatorClass = null;
    /**
     * Per-database statement creator classes; createSQLStmtCreator(String) refills them for every
     * JDBC database before picking one.
     */
    private Hashtable       stmtCreatorClassByDb = new Hashtable();
    public JetString        timeZone = new JetString(this, "TimeZone");
    private JetUParameter           [] sqlStmtCreatorParams = null;
    private Hashtable       stmtCreatorParamsByDb = new Hashtable();

    //Only for prejoin
    public UniverseEditor   editor = null;
    /**
     * Returned as special field 0 by getSpecialField and getSpecialFields.
     */
    private String          rptUserName;

    /**
     * Set true at the end of InitAfterCreate and InitAfterLoad once the catalog is ready.
     */
    public boolean          isCatalogPrepareOK = false;

    /**
     * Style group tree written by saveStyle next to the catalog; getStyleGroupNameList reads group
     * names from the current universe's root.
     */
    public JetUStyleGroup root = null; 

    private static JRLogger     LOG = JRLogger.getLogger(JetUUniverse.class.getName());

    //Names of the parameters in display order
    public JetVector orderedParameters = new JetVector(this,"OrderedParameters");

    /**
     * constructor
     */
    public JetUUniverse( ) {
        // A fresh object starts at the current catalog version, so a brand-new catalog never
        // triggers updateVersion.
        versionNumber.set(CATALOG_VERSION);
    }

    /**
     * constructor
     */
    public JetUUniverse( String strFullFileName ) {
        // Calling this() first sets the version; with no previous file, setFullFileName only
        // records the file and name and updates object-driver paths.
        this();
        this.setFullFileName(new File(strFullFileName));
    }


    public void setSingleThread(boolean v)
    {
        singleThread = v;
    }

    public boolean getSingleThread()
    {
        return singleThread;
    }

    public void afterInit()
    {
        super.afterInit();
        // The parent's afterInit runs first so the child databases exist when InitAfterLoad
        // inspects them.
        InitAfterLoad();
        // Reset only after InitAfterLoad has compared the value against 65554.
        buildVersion = 65600;
    }

    /**
     * Sets up a new, empty catalog: one database with the no-argument constructor, added before it
     * initialises itself, then the document tree folder.
     */
    public void InitAfterCreate()
    {
        version.set(SINGLE_USER_VERSION);
        // Creat the default database!
        JetUDatabase udb = new JetUDatabase();
        // The database is attached to this catalog before its own InitAfterCreate runs.
        this.add( udb );
        udb.InitAfterCreate();

        this.add(new JetUDocFolder(JResource.getMessage("DocumentTree"),""));
        isCatalogPrepareOK = true;
    }

    /**
     * Prepares a loaded catalog: registers matching formula files, resets flags, upgrades an older
     * catalog, then resolves the SQL statement creator and name analyser settings for the default
     * database and for each JDBC database.
     */
    public void InitAfterLoad(){
        //Prepare formula files
        Vector vDatabases = getAllDatabases();
        // Without a catalog file the .fml paths cannot be built, so no formula file is registered
        // and the flag maps stay empty, which later counts as needing a save.
        if (catalogFile != null) {
            for (int d=0; d < vDatabases.size(); d++ ) {
                String strDbName = ((JetUDatabase) vDatabases.elementAt(d)).getResourceName();
                File fmlFile = getFMLFile(strDbName);
                // A file is reused only when the class it declares equals the database's current
                // formula class name; otherwise no entry is made and the formula is regenerated on
                // the next load or save.
                if (fmlFile.exists() &&
                    isFMLFileMatch(fmlFile, strDbName)) {
                    formulaFileByDb.put(strDbName, fmlFile);
                }
                // Both flags start false: a formula file found on disk is taken as current and as
                // not produced by this session.
                defaultDbByName.put(strDbName,new Boolean(false));
                mappingNameExistByDb.put(strDbName, new Boolean(false));
            }
        }

        fmlUpdateNeeded = false;
        fileQueryNameOk = false;
        // Cleared before the upgrade step, so a catalog that updateVersion upgrades ends up marked
        // modified again.
        setModified( false );
        // This is the update the deferent version of catalog
        if ( versionNumber.get() < CATALOG_VERSION )
            updateVersion();
        // Clearing the map makes every database look as if it had no formula file, so each one is
        // regenerated when first loaded or saved.
        if ( buildVersion < 65554 ) {
            // Reset the formula file flags so that the formula files are regenerated.
            fmlUpdateNeeded = true;
            formulaFileByDb.clear();
        }

        // The default database's settings go into the single-instance fields; isReportEnv is false
        // here, so parameters are resolved but classes are not loaded.
        JetUDatabase db = getDatabase();
        if (db != null) {
            JetUConnection conn = db.getConnection();
            if (conn != null && conn instanceof JetUJDBCConnection) {
                JetUJDBCConnection oracleCon = (JetUJDBCConnection)conn;
                // The setting string is read from the connection's sqlStmtCreator property;
                // loadSqlComponents splits it on ';'.
                loadSqlComponents(oracleCon.sqlStmtCreator.get(), "SQLStmtCreator", false);
                loadSqlComponents(oracleCon.sqlNameAnalyser.get(), "SQLNameAnalyser", false);
            }
        }
        for (int i = 0; i < vDatabases.size(); i++) {
            JetUDatabase curDb = (JetUDatabase)vDatabases.elementAt(i);
            String dbName = curDb.getResourceName();
            JetUConnection conn = curDb.getConnection();
            if (conn != null && conn instanceof JetUJDBCConnection) {
                JetUJDBCConnection oracleCon = (JetUJDBCConnection)conn;
                // (Reset con flag before ask for driver info.)
                oracleCon.conFlag = 0;
                // Stored only when a non-null array comes back, which needs a non-empty setting
                // whose first token is not blank.
                JetUParameter[] paras = parseSqlParameters(oracleCon.sqlStmtCreator.get(), "SQLStmtCreator", dbName, false);
                if (paras != null) {
                    stmtCreatorParamsByDb.put(dbName, paras);
                }
                paras = parseSqlParameters(oracleCon.sqlNameAnalyser.get(), "SQLNameAnalyser", dbName, false);
                if (paras != null) {
                    nameAnalyserParamsByDb.put(dbName, paras);
                }
            }
        }

        isCatalogPrepareOK = true;

        if (LOG.isDebugEnabled())
            LOG.outLine("Catalog" + "\n" + "Catalog version is: " + String.valueOf(versionNumber.get()));
    }

    /**
     * Load the class and the parameter instances for SQLStatementCreator/SQLNameAnalyser of the default database
     * @param paramList String The parameter list string
     * @param paramsFor String The parameters for which component of SQLStatementCreator/SQLNameAnalyser
     * @param isReportEnv whether the component class is loaded as well
     */
    private void loadSqlComponents(String paramList, String paramsFor, boolean isReportEnv) {
        // The setting has the form "className;Xname1;Xname2": the first token names the class, and
        // every later token loses its first character, is trimmed and upper-cased. Example:
        // "my.Creator;:a;:b" gives a class "my.Creator" and parameters A and B.
        StringTokenizer st = new StringTokenizer(paramList, ";", false);

        // The array is one shorter than the token count because the first token is the class; an
        // empty setting has no tokens and leaves both fields unchanged.
        if (st.countTokens() > 0) {
            if (paramsFor.equals("SQLStmtCreator"))
                sqlStmtCreatorParams = new JetUParameter[st.countTokens() - 1];
            else if (paramsFor.equals("SQLNameAnalyser"))
                sqlNameAnalyserParams = new JetUParameter[st.countTokens() - 1];

            int i = 0;
            boolean isClassTokenOfUserDefineComponent = true;
            while (st.hasMoreTokens()) {
                String curToken = st.nextToken();
                if (isClassTokenOfUserDefineComponent) {
                    isClassTokenOfUserDefineComponent = false;
                    // A blank class token ends the parse, leaving the array allocated above with
                    // only null slots.
                    if (curToken == null || curToken.trim().length() == 0)
                        break;

                    // Classes are loaded only in report mode; a class that cannot be found is
                    // logged and the field keeps its previous value.
                    if (isReportEnv) {
                        try {
                            if (paramsFor.equals("SQLStmtCreator"))
                                sqlStmtCreatorClass = Class.forName(curToken.trim());
                            else if (paramsFor.equals("SQLNameAnalyser"))
                                sqlNameAnalyserClass = Class.forName(curToken.trim());
                        } catch (ClassNotFoundException ex) {
                            if(LOG.isErrorEnabled())
                                LOG.error("",ex);
                        }
                    }

                    // The class token is consumed; the loop moves on to parameter tokens.
                    continue;
                }

                // Names are resolved in the default database; the second toUpperCase has no
                // further effect on an already upper-case name.
                String paramName = curToken.substring(1).trim().toUpperCase();
                JetUResourceEntity curParam = getResourceByName(paramName.toUpperCase());
                // The index advances only on a match, so unresolved names leave trailing null
                // slots rather than gaps. Example: "c;:a;:x;:b" with no X gives [A, B, null].
                if (curParam instanceof JetUParameter) {
                    if (paramsFor.equals("SQLStmtCreator"))
                        sqlStmtCreatorParams[i++] = (JetUParameter)curParam;
                    else if (paramsFor.equals("SQLNameAnalyser"))
                        sqlNameAnalyserParams[i++] = (JetUParameter)curParam;
                }
                else {
                    if(LOG.isErrorEnabled())
                        LOG.error("",new Exception("Can not find parameter '" + paramName + "'!"));
                }
            }
        }
    }

    /**
     * Per-database form of loadSqlComponents with the same token format. It returns the array
     * instead of storing it and resolves names in the named database through getMaterialByName.
     */
    private JetUParameter[] parseSqlParameters(String paramList, String paramsFor, String dbName, boolean isReportEnv) {
        JetUParameter[] params = null;
        StringTokenizer st = new StringTokenizer(paramList, ";", false);

        if (st.countTokens() > 0) {
            // One slot per parameter token; an empty setting skips this and the method returns
            // null.
            params = new JetUParameter[st.countTokens() - 1];
            int i = 0;
            boolean isClassTokenOfUserDefineComponent = true;
            while (st.hasMoreTokens()) {
                String curToken = st.nextToken();
                if (isClassTokenOfUserDefineComponent) {
                    isClassTokenOfUserDefineComponent = false;
                    // A blank class token makes the whole setting count as absent, so callers
                    // store nothing.
                    if (curToken == null || curToken.trim().length() == 0)
                        return null;

                    // In report mode the class is loaded afresh on each call and replaces any
                    // earlier entry for this database.
                    if (isReportEnv) {
                        try {
                            if (paramsFor.equals("SQLStmtCreator")) {
                                Class instance = Class.forName(curToken.trim());
                                stmtCreatorClassByDb.put(dbName, instance);
                            }
                            else if (paramsFor.equals("SQLNameAnalyser")) {
                                Class instance = Class.forName(curToken.trim());
                                nameAnalyserClassByDb.put(dbName, instance);
                            }
                        } catch (ClassNotFoundException ex) {
                            if(LOG.isErrorEnabled())
                                LOG.error("",ex);
                        }
                    }

                    continue;
                }

                String paramName = curToken.substring(1).trim().toUpperCase();
                // Looked up only in the named database; a missing database gives null, which falls
                // into the logging branch.
                JetUResourceEntity curParam = getMaterialByName(dbName, paramName.toUpperCase());
                // As in loadSqlComponents, unresolved names are logged and leave null slots at the
                // end of the array.
                if (curParam instanceof JetUParameter)
                    params[i++] = (JetUParameter)curParam;
                else if(LOG.isErrorEnabled())
                    LOG.error("",new Exception("Can not find parameter '" + paramName + "'!"));
            }
        }
        return params;
    }

    /**
     * Each call creates a new instance through the no-argument constructor; instantiation or
     * access failures are logged and give null.
     */
    public SQLNameAnalyser createSQLNameAnalyser() {
        if (sqlNameAnalyserClass != null) {
            try {
                return (SQLNameAnalyser) sqlNameAnalyserClass.newInstance();
            } catch (InstantiationException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            } catch (IllegalAccessException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            }
        }
        return null;
    }

    /**
     * Uses the class registered for this database by parseSqlParameters in report mode; none
     * registered gives null.
     */
    public SQLNameAnalyser createSQLNameAnalyser(String dbName) {
        Class instance = (Class) nameAnalyserClassByDb.get(dbName);
        if (instance != null) {
            try {
                return (SQLNameAnalyser) instance.newInstance();
            } catch (InstantiationException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            } catch (IllegalAccessException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            }
        }
        return null;
    }

    /**
     * Re-reads the default database's setting with class loading on each call, so a changed
     * connection setting takes effect on the next creator. The class field keeps its old value
     * when the setting is empty.
     */
    public SQLStmtCreator createSQLStmtCreator() {
        JetUDatabase _db = getDatabase();
        if (_db != null) {
            // The connection is cast to the JDBC type before the null check.
            JetUJDBCConnection con = (JetUJDBCConnection) _db.getConnection();
            if (con != null)
                loadSqlComponents(con.sqlStmtCreator.get(), "SQLStmtCreator", true);
        }

        if (sqlStmtCreatorClass != null) {
            try {
                return (SQLStmtCreator) sqlStmtCreatorClass.newInstance();
            } catch (InstantiationException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            } catch (IllegalAccessException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            }
        }
        return null;
    }

    /**
     * Reloads the creator classes for every JDBC database, not just the requested one; the
     * parameter arrays returned by parseSqlParameters are discarded here.
     */
    public SQLStmtCreator createSQLStmtCreator(String dbName) {
        Vector vDatabases = getAllDatabases();
        for (int i = 0; i < vDatabases.size(); i++) {
            JetUDatabase curDb = (JetUDatabase)vDatabases.elementAt(i);
            String _dbName = curDb.getResourceName();
            JetUJDBCConnection con = null;
            if (curDb.getConnection() instanceof JetUJDBCConnection)
                con = (JetUJDBCConnection) curDb.getConnection();
            if (con != null)
                parseSqlParameters(con.sqlStmtCreator.get(), "SQLStmtCreator", _dbName, true);
        }

        // Each call returns a new instance of the class registered for dbName, or null.
        Class instance = (Class) stmtCreatorClassByDb.get(dbName);
        if (instance != null) {
            try {
                return (SQLStmtCreator) instance.newInstance();
            } catch (InstantiationException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            } catch (IllegalAccessException ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            }
        }
        return null;
    }

    /**
     * Upgrades a catalog of an older version to the current version.
     */
    protected void updateVersion() {
        // The steps are cascaded on the stored version, so an older catalog runs every later step.
        // Example: stored version 0 runs all of them, stored 3 runs only the user data source
        // move.
        int InitVersion = versionNumber.get();
        JetUDatabase db;
        JetUConnection con;
        Vector vDatabases = getAllDatabases();
        int iDbNum = vDatabases.size();

        for ( int i=0; i < iDbNum;i++ ) {
            db = (JetUDatabase)vDatabases.elementAt(i);
            if (db == null)
                continue;

            // Formulas are parsed without the flag set; parse failures are logged at debug level
            // and the upgrade goes on.
            if ( InitVersion <= 0 ) {
                try {
                    db.parseFormulas( false );
                }
                catch ( ParseFormulaFailedException pffe ) {
                    if (LOG.isDebugEnabled())
                        LOG.debug( pffe );
                }
            }

            // The connection refreshes its driver support information; SQL and missing-driver
            // errors are logged at debug level and ignored.
            if (InitVersion <= 1) {
                con = db.getConnection();
                if ( con != null )
                    try {
                        con.fetchSupportInfo();
                    }
                    catch (SQLException sqle) {
                        if (LOG.isDebugEnabled())
                            LOG.debug(sqle);
                    }
                    catch (ClassNotFoundException cnfe) {
                        if (LOG.isDebugEnabled())
                            LOG.debug(cnfe);
                    }
            }
        }

        // Catalogs up to version 2 had no document tree folder, so one is added.
        if (InitVersion <= 2) {
            this.add(new JetUDocFolder(JResource.getMessage("DocumentTree"),""));
        }
        // User data sources are moved from each connection to its database.
        if (InitVersion <= 3) {
            // Move the user data sources from the connections to their databases
            for ( int i=0; i < iDbNum;i++ ) {
                db = (JetUDatabase)vDatabases.elementAt(i);
                con = db.getConnection();
                if (con != null) {
                    // The sources are collected first and moved in a second loop, so the
                    // connection's child vector is not changed while it is being scanned.
                    Vector userSources = new Vector();
                    Vector vChildren = con.getChildren();
                    int iSize = vChildren.size();
                    JetObject child = null;
                    for(int j=0;j<iSize;j++) {
                        child = (JetObject)vChildren.elementAt(j);
                        if(child instanceof JetUUserDataSource)
                            userSources.addElement(child);
                    }
                    child = null;
                    // Each source is added to the database and notified with AfterAdd before it is
                    // removed from the connection.
                    for(int j=0;j<userSources.size();j++) {
                        JetUUserDataSource userSource = (JetUUserDataSource)userSources.elementAt(j);
                        db.add(userSource);
                        userSource.AfterAdd();
                        con.remove((JetObject)userSources.elementAt(j));
                    }
                }
            }
        }
        // The upgraded catalog is stamped with the current version and marked modified so the next
        // save writes the upgraded form.
        versionNumber.set(CATALOG_VERSION);
        setModified(true);
    }

    /**
     * Regenerates formula files for the named databases only. A failed generation is logged and
     * the loop goes on. A database generated here whose flag in defaultDbByName is set gets its
     * class copied to the catalog-named .fml file, and then the flag is cleared.
     */
    void prepareFormulaFiles(Vector v) throws FMLFileException
    {
        // Unlike prepareCatalogFormulas, each listed database is regenerated whether or not its
        // cached file is current.
        int size = v.size();
        String s = null;
        boolean sameName = true;
        for (int i = 0; i < size; i++)
        {
            s = (String)v.elementAt(i);
            JetUDatabase database = getDatabase(s);
            File curFile = (File)formulaFileByDb.get(s);
            boolean generated = false;
            try
            {
                generated = generateFormulaFile(s);
            }
            catch (GenerateFormulasCodeException ex)
            {
                if(LOG.isErrorEnabled())
                    LOG.error("",ex);
            }
            // The flag is read after generation, which has just set it to true on success.
            final Boolean bValue = (Boolean) defaultDbByName.get(s);
            // The copy is made only after a successful generation, which always registers the flag
            // and the cached file for this name.
            if(generated && bValue.booleanValue())
            {
                File newFile=(File)formulaFileByDb.get(s);
                File oldFile=getFMLFile(s);
                // Paths are compared ignoring case; the old .fml is deleted only when it is a
                // different file, and a failed delete of a differently named file raises
                // FMLFileException.
                sameName = newFile.getPath().equalsIgnoreCase(oldFile.getPath());
                boolean success = true;
                // When the paths match, nothing is deleted and success stays true.
                if(oldFile.exists() && !sameName)
                    success = oldFile.delete();
                if(success) {
                    try {
                        if(!sameName)
                            FileUtil.copy(newFile, oldFile);
                        FileUtil.copy(newFile, oldFile);
                    } catch(IOException e) {
                        throw new FMLFileException(oldFile.getPath());
                    }
                } else if(!sameName)
                    throw new FMLFileException(oldFile.getPath());
                defaultDbByName.remove(s);
                defaultDbByName.put(s,new Boolean(false));
            }
            // prepareForSave runs for each listed database even when its generation failed.
            database.prepareForSave();
        }
    }

    /**
     * Prepares every database for a save without generating or copying any formula file.
     */
    public void PrepareBeforeSaveForXMLCat()
    {
        Vector vDatabases = getAllDatabases();
        int size = vDatabases.size();
        for (int i = 0; i < size; i++) {
            JetUDatabase db = (JetUDatabase)vDatabases.elementAt(i);
            
            db.getResourceName();
            db.prepareForSave();
        }
    }

    /**
     * Needs catalogFile set. For ".cat" or ".cat.xml" catalogs it regenerates formulas where
     * needed and then copies each generated class to the catalog-named .fml whose flag is absent
     * or true. Example: catalog "/r/sales.cat" and database "hr" copies the class to
     * "/r/saleshr.fml" and sets the flag false, so the next save skips the copy unless the formula
     * is regenerated.
     */
    void prepareCatalogFormulas() throws FMLFileException {
        Vector vDatabases = getAllDatabases();
        int size = vDatabases.size();

        for (int i=0; i < size;i++) {
            JetUDatabase curDatabase = (JetUDatabase)vDatabases.elementAt(i);
            String s = curDatabase.getResourceName();
            File fmlFile = (File) formulaFileByDb.get(s);
            // Catalogs with any other suffix skip formula work; only prepareForSave runs for them.
            if(catalogFile.getName().endsWith(CAT_FILE_EXTENSION) || this.catalogFile.getName().endsWith(".cat.xml")) {
                // Regeneration runs when no file is cached, the cached file is gone, or the
                // database reports that its Java code must be generated again.
                if (fmlFile == null ||
                        !fmlFile.exists() ||
                        curDatabase.isNeedGenerateJava()) {
                    try {
                        if (!generateFormulaFile(s))
                            throw new FMLFileException(getFMLFile(s).getPath());
                    } catch (GenerateFormulasCodeException ex) {
                        if(LOG.isErrorEnabled())
                            LOG.error("GenerateFormulasCodeException:", ex);
                        // Generation errors are logged and rethrown as FMLFileException, so Save
                        // callers handle one exception type.
                        throw new FMLFileException(ex.getMessage());
                    }
                }

                // A missing flag counts as "needs copy", which covers databases added since the
                // catalog was loaded.
                if (defaultDbByName.get(s) == null ||
                    ((Boolean) defaultDbByName.get(s)).booleanValue()) {
                    File newFile = (File) formulaFileByDb.get(s);
                    File oldFile = getFMLFile(s);
                    boolean sameName = newFile.getPath().equalsIgnoreCase(oldFile.getPath());
                    boolean success = true;
                    if (oldFile.exists() && !sameName)
                        success = oldFile.delete();
                    if (success) {
                        try {
                            if (!sameName)
                                FileUtil.copy(newFile, oldFile);
                            FileUtil.copy(newFile, oldFile);
                        } catch (IOException e) {
                            throw new FMLFileException(oldFile.getPath());
                        }
                    } else if (!sameName)
                        throw new FMLFileException(oldFile.getPath());
                    // The flag goes back to false so the copy is not repeated by the next save.
                    defaultDbByName.remove(s);
                    defaultDbByName.put(s, new Boolean(false));
                }
            }
            curDatabase.prepareForSave();
        }
    }

    /**
     * Called after the catalog has been saved.
     */
    void onFormulaModified() {
	}

	/**
	 * Listeners hear of the rename only when this object is the current universe.
	 */
	public void setName( String strName )  {
		this.name.set( strName );
		//Name Changed
		notifyUniverseNameChanged(this);
	}

	public String getName( ) { return name.get( ); }

	/**
	 * @return java.lang.String
	 */
	public String getDesc( )
	{
		return description.get();
	}

	/**
	 * @param des the description
	 */
	public void setDesc( String des )
	{
		this.description.set(des);
	}

	/**
	 * False for a null entity or one without column metadata; otherwise the answer comes from the
	 * default database's connection type info.
	 */
	public boolean isSearchable( JetUResourceEntity u ) {
		boolean searchable = false;
		if ( u != null ) {
			DbColDesc colDesc = u.getColDesc();
			searchable = colDesc != null && isSearchableInDefaultDb(colDesc);
		}
		return searchable;
	}

	public boolean isSearchable( String strDbName, JetUResourceEntity u ) {
		boolean searchable = false;
		if ( u != null ) {
			DbColDesc colDesc = u.getColDesc();
			searchable = colDesc != null && isSearchableInDb(strDbName, colDesc);
		}
		return searchable;
	}

	/**
	 * Scans the connection's JDBC type info for the first entry whose mapped type equals the
	 * column's sqlType. No matching entry gives false.
	 */
	boolean isSearchableColumn(JetUConnection con, DbColDesc colDesc) {
		boolean searchable = false;
		Vector vTypeInfo = con.getTypeInfo();
		int iSize = vTypeInfo.size();
		JetUJDBCTypeInfo typeInfo = null;
		int jbcType;
		short sSearchale;
		for ( int i=0; i < iSize; i++ ) {
			typeInfo = (JetUJDBCTypeInfo)vTypeInfo.elementAt(i);
			jbcType = typeInfo.DataType.get();
			// Only the first matching type entry is considered; later entries with the same mapped
			// type are never read.
			if ( JetUConnection.mapColType( jbcType ) == colDesc.sqlType ) {
				// Searchable values 3 and 2 are the JDBC DatabaseMetaData codes for fully
				// searchable and basic-predicate types. Example: a VARCHAR type reported as 3 is
				// searchable; a binary type reported as 0 is not.
				sSearchale = (short)typeInfo.Searchable.get();
				searchable = sSearchale == 3
					|| sSearchale == 2;
				break;
			}
		}
		return searchable;
	}

	/**
	 * @param col the column to check if it is searchable
	 */
	boolean isSearchableInDefaultDb(DbColDesc col)
	{
		// Only JDBC connections carry type info; other connection kinds and a missing connection
		// give false.
		JetUConnection con = getDatabase().getConnection();
		if ( con != null && con instanceof JetUJDBCConnection )
			return isSearchableColumn((JetUJDBCConnection)con, col);
		return false;
	}

	/**
	 * @param col the column to check if it is searchable
	 */
	boolean isSearchableInDb(String strDbName, DbColDesc col)
	{
		JetUConnection con = getDatabase(strDbName).getConnection();
		if ( con != null && con instanceof JetUJDBCConnection )
			return isSearchableColumn((JetUJDBCConnection)con, col);
		return false;
	}

    /**
     * @return JetUDatabase
     */
    public JetUDatabase getDatabase()
    {
        // Returns the first database child that is flagged default or has an empty name, in child
        // order; null when none does.
        Vector vChildren = this.getChildren( );
        JetUDatabase uDatabase = null;
        int iSize = vChildren.size( );
        JetObject child = null;
        for(int i=0;i<iSize;i++) {
            child = (JetObject)vChildren.elementAt(i);
            if(child instanceof JetUDatabase) {
                uDatabase = (JetUDatabase)child;
                //Search the default database!
                if( uDatabase.IsDefaultDB() || uDatabase.name.get().equals(""))
                    return uDatabase;
            }
        }
        return null;
    }

    /**
     * Matches the name property exactly and case-sensitively; null when no database matches.
     */
    public JetUDatabase getDatabase( String name )
    {
        Vector vChildren = this.getChildren( );
        JetObject database = null;
        int iSize = vChildren.size();
        for (int i = 0; i < iSize; i++)
        {
        	database = (JetObject)vChildren.elementAt(i);
        	if (!(database instanceof JetUDatabase) ||
        			!((JetUDatabase)database).name.get().equals(name))
        		continue;
        	return (JetUDatabase)database;
        }
        if(database == null)
            try
            {
                throw new CannotFindEntity(name);
            }
            catch(CannotFindEntity e)
            {
                LOG.debug("Cannot find database " + name, e);
            }
        return null;
    }

    /**
     * Builds a new vector on each call, in child order, so callers may change it without affecting
     * the tree.
     */
    public Vector getAllDatabases()
    {
        Vector vDatabases = new Vector( );
        Vector vChildren = getChildren( );
        int iSize = vChildren.size();
        JetObject child = null;
        for(int i=0;i<iSize;i++){
            child = (JetObject)vChildren.elementAt(i);
            if(child instanceof JetUDatabase)
                vDatabases.addElement(child);
        }

        return vDatabases;
    }

    /**
     * Names come from getResourceName, in the same order as getAllDatabases.
     */
    public Vector getAllDatabaseNames(){
        Vector vDatabases = getAllDatabases();
        int size = vDatabases.size();
        Vector vDbNames = new Vector( );
        for (int i=0; i < size; i++)
            vDbNames.addElement( ((JetUDatabase)vDatabases.elementAt(i)).getResourceName() );
        return vDbNames;
    }

    /**
     * Stops at the first database that has at least one hierarchical data source.
     */
    public boolean hasHierDataSource() {
        boolean bAs = false;
        Vector vDbs = this.getAllDatabases();
        Vector vTemp;
        if(vDbs == null || vDbs.size() ==0)
            return false;
        for(int i=0; i<vDbs.size(); i++) {
            vTemp = ((JetUDatabase)vDbs.elementAt(i)).getHierDataSources();
            if(vTemp != null && vTemp.size() > 0) {
                bAs = true;
                break;
            }
        }
        return bAs;
    }

    /**
     * Create the catalog folder in the document tree
     * @param locator the locator of the folder
     */
    protected boolean createReportFolder(String locator) throws DocException
    {
        // Any DocException from the tree propagates; on normal return the result is always true.
        JetUDocFolder curTree = getDocumentTree();
        curTree.addFolder(locator);
        return true;
    }


    /**
     * Adds a report entry under the given folder of the document tree.
     */
    protected boolean createReportEntity(String locator, String reportName) throws DocException
    {
        // Delegates with empty text fields and zero sizes and counts.
        return this.createReportEntity(locator,reportName,"","","","","","", 0L, 0L, 0L);
    }

    /**
     * Adds a report entry under the given folder of the document tree, creating the folder first.
     */
    protected boolean createReportEntity(String locator, String entityName, String isCacheText, String entityProvider,
                                       String entityCreator, String entityCreation, String entityModification,
                                       String entityDescription, long entitySize, long reportFileCount, long attachCount ) throws DocException
    {
        // The folder is created through createReportFolder before the report is added under it.
        JetUDocFolder curTree = getDocumentTree();
        this.createReportFolder(locator);
        // Returns false when the locator does not resolve to a folder node.
        JetUDocNode nodeParent = this.getDocNodeByPath(locator);
        if(nodeParent != null)
        {
            if(nodeParent instanceof JetUDocFolder)
            {
                JetUDocFolder folder = (JetUDocFolder)nodeParent;
                folder.addReport(entityName,isCacheText,entityProvider,entityCreator,entityCreation,
                                   entityModification,entityDescription, entitySize, reportFileCount, attachCount );
                return true;
            }
        }
        return false;
    }

    /**
     * Reset the name of the destination
     */
    protected boolean renameTo(DocObject docObj, DocObject newDocObj)
    {
        // False only when the target already exists. The node is renamed only when both paths
        // share a parent, compared ignoring case; otherwise true is returned and the tree is left
        // as is.
        if(newDocObj.exists())
            return false;
        String parent1 = docObj.getParent();
        String parent2 = newDocObj.getParent();
        // Both parents must be non-null for the rename to happen.
        if(parent1 != null && parent2 != null && parent1.equalsIgnoreCase(parent2))
            this.getDocNodeByPath(docObj.getPath()).setName(newDocObj.getName());
        return true;
    }

    /**
     * Delete the catalog object just from the tree
     */
    protected boolean deleteReport(DocObject docObj, boolean flag)
    {
        // The flag is passed unchanged to the node's delete; an unknown path gives false.
        JetUDocNode node = getDocNodeByPath(docObj.getPath());
        if(node != null)
            return node.delete(flag);
        else
            return false;
    }

    /**
     * Returns the first folder child, which InitAfterCreate, updateVersion and removeExceptJetUDB
     * add as the document tree; null when there is none.
     */
    public JetUDocFolder getDocumentTree()
    {
        JetUDocFolder curDocTree = null;
        Vector vChildren = this.getChildren();
        int iSize = vChildren.size();
        JetObject child = null;
        for(int i=0;i<iSize;i++) {
            child = (JetObject)vChildren.elementAt(i);
            if(child instanceof JetUDocFolder) {
                curDocTree = (JetUDocFolder)child;
                break;
            }
        }
        return curDocTree;
    }

    public Vector getAllDocFiles()
    {
        return getDocumentTree().getAllDocFiles();
    }

    public JetUDocNode getDocNodeByPath(String path)
    {
        JetUDocFolder curDocTree = this.getDocumentTree();
        if ( curDocTree != null )
            return curDocTree.getChildByLocator(path);
        return null;
    }

    //Get the name of catalog file
    public String getFullFileName()
    {
        // Prefers the canonical path and falls back to the plain path when canonicalisation
        // throws; null when no file is set.
        String name = null;
        if(catalogFile == null)
            return null;
        try {
            name = catalogFile.getCanonicalPath();
        } catch( IOException e){
            name = catalogFile.getPath();
        }
        return name;
    }

    //Get the path where catalog stored
    public String getFilePath()
    {
        // Example: catalog file "/r/sales.cat" gives "/r/"; no file gives "".
        return catalogFile != null ? catalogFile.getParent( ) + File.separator : "";
    }
    /**
     * @param f the new catalog file
     */
    public void setFullFileName(File f)
    {
        // When the catalog moves to another directory, the object-driver data files of its
        // databases are copied there by file name, so the new location can still reach them. The
        // directories are compared ignoring case, and copy failures are logged without stopping
        // the move.
        if(catalogFile != null) { //Copy the odf files to this directory!
            Vector vOdfPaths = getOdfFiles();
            if(vOdfPaths.size() > 0){
                String p1 = catalogFile.getParent();
                String p2 = f.getParent();
                // The copy is skipped when both directories are the same.
                if(!p1.equalsIgnoreCase(p2)) {
                    for(int i=0;i<vOdfPaths.size();i++) {
                        String path = (String)vOdfPaths.elementAt(i);
                        try {
                            FileUtil.copyFile( p1, p2, (new File(path)).getName());
                        } catch(IOException ex) {
                            if(LOG.isErrorEnabled())
                                LOG.error("", ex);
                        }
                    }
                }
            }
        }
        // Rebuilt from parent and name so catalogFile holds a new File instance.
        catalogFile = new File(f.getParent(), f.getName());
        setName(Env.getFileName(f.getName(), 1));
        //Update the odf paths of the object connections
        Vector vDbs = getAllDatabaseNames();
        // Each database's object-driver path is updated to the new catalog directory;
        // setOOJDBCPath ignores other URLs.
        for ( int i=0; i < vDbs.size(); i++ )
        {
        	String strDb = (String)vDbs.elementAt(i);
        	setOOJDBCPath(strDb,getDbUrl(strDb));
        }

    }
    
    private String getDefaultDbUrl()
    {
		if(getDatabase()!=null&&getDatabase().getConnection()!=null)
			return ((JetUJDBCConnection)getDatabase().getConnection()).getURL();
		else return "";
    }

    /**
     * Returns "" for a missing database, a missing connection or a non-JDBC connection, so callers
     * can call startsWith without null checks.
     */
    private String getDbUrl( String dbName )
    {
		JetUDatabase database = getDatabase(dbName);
		if(database != null ){
			if(database.getConnection() != null ){
				if ( database.getConnection() instanceof JetUJDBCConnection )
					return ((JetUJDBCConnection)database.getConnection()).getURL();
			}
		}
		return "";
    }

    public void setOOJDBCPath( String strDbName, String url )
    {
    	// Only connections whose URL starts with the object-driver prefix get the catalog
    	// directory passed to their driver.
    	if ( url.startsWith("jdbc:mirevo:object"))
            setOdfPath(strDbName,this.getFilePath(), url);
    }

    /**
     * Collects, for each object-driver database, the data file path that its driver derives from
     * the URL; setFullFileName uses the list to copy those files.
     */
    public Vector getOdfFiles( )
    {
        Vector vDbs = getAllDatabaseNames();
        Vector vPaths = new Vector(1);
        for(int i=0;i<vDbs.size();i++) {
            String strDbName = (String)vDbs.elementAt(i);
            String url = getDbUrl( strDbName );
            if(url.startsWith("jdbc:mirevo:object")) {
                JetUJDBCConnection con = (JetUJDBCConnection)getDatabase(strDbName).getConnection();
                try
                {
                    ObjectDriver driver = (ObjectDriver)con.getDriver();
                    // A null path or any exception is logged and that database is left out of the
                    // result.
                    String strOdfPath = driver.parseUrl(url);
                    if(strOdfPath != null)
                        vPaths.addElement(strOdfPath);
                    else
                        if(LOG.isErrorEnabled())
                            LOG.error(new StringBuilder().append("Fail to find the odf file of database ").append(strDbName).append("!").toString());
                } catch ( Exception ex) {
                    if(LOG.isErrorEnabled())
                        LOG.error(new StringBuilder().append("Fail to find the odf file of database ").append(strDbName).append("!").toString());
                }
            }
        }
        return vPaths;
    }

    private void setOdfPath( String strDbName, String strOldPath, String strUrl )
    {
        // The argument called strOldPath carries the current catalog directory from getFilePath.
        JetUJDBCConnection con = (JetUJDBCConnection)getDatabase(strDbName).getConnection();
        ObjectDriver driver = (ObjectDriver)con.getDriver();
        driver.setOdfPath(strOldPath, strUrl);
    }

    /**
     * Catalog-wide flag, set by Save(path, name) and by InitAfterLoad for old build versions.
     */
    public boolean isNeedUpdateFmlFile() {
	    return fmlUpdateNeeded;
	}

    /**
     * A database with no entry counts as needing its .fml written.
     */
    public boolean isNeedUpdateFmlFile(String strDbName) {
        Boolean bFmlUpdate = (Boolean)defaultDbByName.get(strDbName);
        return bFmlUpdate == null ? true : bFmlUpdate.booleanValue();
    }

    public boolean IsModified() {
        return this.bIsModified;
    }

    /**
     * Reset the modified property
     * @param flag
     */
    public void setModified( boolean flag ) {
        this.bIsModified = flag;
    }

    /**
     * This is to add any kind of this structure.
     * @param obj
     * @param type
     */
    public synchronized JetObject add( JetObject obj, int type )
    {
        // Synchronised on this catalog; returns the added object so calls can be chained.
        super.add( obj, type );
        return obj;
    }

    /**
     * Check if we need save the catalog .
     */
    public boolean isNeedSaveCatalog( )
    {
        // True as soon as one database's flag is true or missing, or when the catalog file does
        // not exist, the catalog is modified, or fmlUpdateNeeded is set. Needs catalogFile to be
        // set.
        Vector vDbNames = getAllDatabaseNames();
        boolean needSave = false;
        for(int i=0;i<vDbNames.size();i++) {
            Boolean b = (Boolean)defaultDbByName.get((String)vDbNames.elementAt(i));
            needSave = b == null ? true : b.booleanValue();
            if(needSave)
                break;
        }
        // The per-database result is combined with the catalog-wide conditions only after the
        // loop.
        needSave = !catalogFile.exists() || this.IsModified() || this.isNeedUpdateFmlFile() || needSave;
        return needSave;
    }

    /**
     * rename the current catalog file
     */
    private boolean backupCatalogFile( )
    {
        // Renames the current file to the backup name after deleting any earlier backup. The
        // result is true when there is no current file, false only when the rename fails; the Save
        // methods do not check it.
        String fileName = getFullFileName();
        File backupFile = new File(fileName + BACKUP_FILE_EXTENSION);
        File currentFile = new File(fileName);
        boolean renamed = true;
        // The old backup must go first, since a rename onto an existing file can fail on some
        // platforms.
        if (backupFile.exists())
            backupFile.delete();
        if (currentFile.exists())
            renamed = currentFile.renameTo(backupFile);
        return renamed;
    }

    private void saveStyle()
    {
        // Nothing is written when there is no style root.
        if (root == null)
            return;
        try {
            // Built with the style root and the catalog path; any exception is logged, so a style
            // failure never fails the surrounding save.
            new StyleToXSD(root,getFullFileName() );
        } catch ( Exception e) {
            if(LOG.isErrorEnabled())
                LOG.error("", e);
        }
    }

    /**
     * Get all style group name.
     */
    public static Vector getStyleGroupNameList()
    {
        // Collects group names from the current universe's style root, then "None", then the group
        // of each "_stl.xsd" file in the style directory. The default is ReportEnv.stylePath, else
        // the "style" folder under the reporthome system property.
        Vector vStyleGroupNames = new Vector();
        JetUUniverse catalog = JetUUniverse.GetCurrentUniverse();
        if(catalog != null && catalog.root != null)
            vStyleGroupNames = catalog.root.getAllGroupNames(new Vector());
        String stylePath = null;
        // A missing or empty style directory gives a null file list, which the loop below treats
        // as no files.
        if (ReportEnv.stylePath != null)
            stylePath = ReportEnv.stylePath;
        else
            stylePath = System.getProperty("reporthome") + File.separator + "style";
        File styleFolder = new File(stylePath);
        // Only files accepted by the filter for the "_stl.xsd" suffix are listed.
        File _files[] = styleFolder.listFiles(new Filter(styleFolder,"_stl.xsd"));
        // "None" is added without a duplicate check, after any names from the style root.
        vStyleGroupNames.add("None");
        for(int i=0;_files != null && i<_files.length;i++) {
            String fileName = (_files[i]).getName();
            // The group name is the file name up to its last underscore; "blue_stl.xsd" gives
            // "blue". Names already in the list are not added twice.
            String groupName = fileName.substring(0,fileName.lastIndexOf("_"));
            if(!vStyleGroupNames.contains(groupName)) {
                vStyleGroupNames.add(groupName);
            }
        }
        return vStyleGroupNames;
    }

    /**
     * The core save method to catalog file.
     */
    public boolean Save() throws WriteFailureException, FMLFileException {
        // Order matters. Formula files must exist before the catalog that refers to them is
        // written, and the backup must be taken before saveToJetFile overwrites the file.
        //Generate formula file
        prepareCatalogFormulas();

        //Save backup
        backupCatalogFile();

        //Save catalog file
        saveToJetFile(getFullFileName());

        //Save Prejoin files
        Vector vDbs = getAllDatabaseNames();
        // Prejoin data is written per database, with the empty name for the default; a false
        // result is not checked here.
        for( int i=0; i < vDbs.size(); i++ )
        {
        	savePrejoin((String)vDbs.elementAt(i));
        }
        saveStyle();
        //Notify the catalog has been updated
        this.onFormulaModified();
        // Reached only after every earlier step has succeeded, so an exception leaves the catalog
        // marked modified.
        this.setModified( false );

        return true;
    }

    /**
     * Same sequence as Save(), but only the listed databases are regenerated and have their
     * prejoin data written; other databases keep their current .fml files.
     */
    public boolean Save(Vector dbNames) throws WriteFailureException, FMLFileException {
        //Generate formula file
        prepareFormulaFiles(dbNames);

        //Save backup
        backupCatalogFile();

        //Save catalog file
        saveToJetFile(getFullFileName());

        //Save Prejoin files
        for( int i=0; i < dbNames.size(); i++ )
        {
        	// Unlike Save(), prejoin data is written only for the listed databases.
        	savePrejoin((String)dbNames.elementAt(i));
        }
        saveStyle();
        //Notify the catalog has been updated
        this.onFormulaModified();
        this.setModified( false );

        return true;
    }
    
    /**
     * Saves without generating, compiling or copying any formula file; databases are still
     * prepared, the file is backed up and written, and prejoin and style data are saved.
     */
    public boolean SaveNoParseFml() throws WriteFailureException
    {
       Vector v = getAllDatabases();
       int k = v.size();
        for(int j = 0; j < k; j++)
        {
            JetUDatabase db = (JetUDatabase)v.elementAt(j);
            db.prepareForSave();
        }
       //Save backup
       backupCatalogFile();
       //Save catalog file
       saveToJetFile(getFullFileName());
       //Save Prejoin files
       Vector vDbs = getAllDatabaseNames();
       for( int i=0; i < vDbs.size(); i++ )
       {
       	savePrejoin((String)vDbs.elementAt(i));
       }
       saveStyle();
       //Notify the catalog has been updated
       this.onFormulaModified();
       this.setModified( false );
       return true;
    }
    
    /**
     * Save as, need regenerate the formula file as well as save the catalog file as next name.
     */
    public boolean Save(String strPath, String strName) throws WriteFailureException, FMLFileException {
	    // Save-as: every database is flagged so the new catalog gets its own .fml copies named
	    // after it. Example: saving as "q.cat" in "/n/" writes "/n/q.cat" and "/n/q<database>.fml"
	    // for each database.
	    fmlUpdateNeeded = true;
        Vector vDbNames = getAllDatabaseNames();
        for(int i=0;i<vDbNames.size();i++) {
            String strDbName = (String)vDbNames.elementAt(i);
            if(defaultDbByName.get(strDbName) != null)
                defaultDbByName.remove(strDbName);
            // True forces prepareCatalogFormulas to copy this database's generated class to the
            // new .fml name.
            defaultDbByName.put(strDbName,new Boolean(true)); // need save fml file
        }
        // Moving the file also copies object-driver data files and updates driver paths before the
        // save runs.
        setFullFileName(new File(strPath, strName));
	    return Save();
	}

    /**
     * Save as, need regenerate the formula file as well as save the catalog file as next name.
     */
    public boolean Save(String strPath, String strName, Vector dbNames) throws WriteFailureException, FMLFileException {
	    // Only the listed databases get their .fml rewritten; the rest are flagged false and keep
	    // their current files.
	    fmlUpdateNeeded = false;
        Vector vDbNames = getAllDatabaseNames();
        for(int i=0;i<vDbNames.size();i++) {
            String strDbName = (String)vDbNames.elementAt(i);
            if(defaultDbByName.get(strDbName) != null)
                defaultDbByName.remove(strDbName);
            // Membership is tested with Vector.contains, so names must match exactly.
            if(dbNames.contains(strDbName))
                defaultDbByName.put(strDbName,new Boolean(true)); // need save fml file
            else
                defaultDbByName.put(strDbName,new Boolean(false));
        }
        setFullFileName(new File(strPath, strName));
	    return Save(dbNames);
	}

    /**
     * Suffix tests ignore case: "Sales.CAT" gives "Sales", "a.cat.xml" gives "a", and any other
     * name gives null.
     */
    public static String getCatNameFromFileName(String catName){
        if ( catName.toLowerCase().endsWith(".cat") )
            return  catName.substring(0, catName.lastIndexOf('.'));
        else if ( catName.toLowerCase().endsWith(".cat.xml") )
            return  catName.substring(0, catName.length() - ".cat.xml".length());
        return null;
    }
    /**
     * Save the catalog file with the name
     * @param f catalog file name, which can have the path name with it.
     */
    public synchronized boolean SaveTo(File f) throws WriteFailureException, FMLFileException {
        // Writes a copy of the catalog to f. The catalog's own file is taken from f only when none
        // is set yet. No backup, prejoin or style data is written, and the modified flag is left
        // as it was.
        String catalogName = null;
        String dir = f.getParent() + File.separator;
        String fileName = f.getName();

        if(!(fileName.toLowerCase().endsWith(".cat") || fileName.toLowerCase().endsWith(".cat.xml"))) {
            throw new IllegalArgumentException("Catalog file name [" + fileName + "] is illegal, the Catalog file name must end with [.cat] or [.cat.xml]");
        }
        // The suffix check above guarantees a non-null base name here.
        catalogName = getCatNameFromFileName(fileName);

	    //Set the new file name into the universe
        if (catalogFile == null) {
            // A catalog without a file adopts f, so prepareCatalogFormulas has a path to work
            // with.
            setFullFileName(f);
        }

        //Prepare Catalog Formulas
        prepareCatalogFormulas();

        //Copy the formula files
        if(catalogName == null)
            throw new WriteFailureException(32833,new String[]{catalogName},null);

        // Each database's generated class is copied next to f under the copy's own name. Example:
        // f "/b/copy.cat" and database "hr" gives "/b/copyhr.fml".
        Vector vDbs = getAllDatabaseNames();
        for(int i=0, size = vDbs.size();i< size;i++) {
            String strDbName = (String)vDbs.elementAt(i);
            File fFormula = (File)formulaFileByDb.get(strDbName);
            // The copy is named from the target catalog name, not from this catalog's name.
            File newFile=new File(dir + catalogName + strDbName + ".fml");
            try {
                FileUtil.copy(fFormula, newFile);
            } catch(IOException e) {
                throw new FMLFileException(newFile.getPath());
            }
        }
        //Save catalog
        saveToJetFile(f.getPath());

        //Notify the catalog has been updated
        this.onFormulaModified();
        return true;
	}

	/**
	 * Serialises the catalog to the stream under the "Catalog" root name; write failures propagate
	 * unchanged.
	 */
	public void output(OutputStream out) throws WriteFailureException
    {
        try {
            ReportLoader.save( this, out, "Catalog");
        }
        catch ( WriteFailureException ex ) {
            throw ( ex );
        }
	}

    /**
     * Writes the catalog to the named file under the same "Catalog" root name used by output.
     */
    protected void saveToJetFile( String fileName ) throws WriteFailureException {
        try {
            ReportLoader loader = new ReportLoader();
            loader.save( this, "Catalog", fileName );
        }
        catch ( WriteFailureException ex ) {
            throw ( ex );
        }
    }

    /**
     * Loads the formula class of the default database through the named variant.
     */
    public JavaFormula loadJavaFormula( )
            throws GenerateFormulasCodeException, jet.jetc.ReadFailureException, ClassNotFoundException,
            FileNotFoundException, IOException,
            InstantiationException, IllegalAccessException,
            GenerateFormulasCodeException, LoadJavaFormulaException {
        String strDbName = getDatabase().getResourceName();
        return loadJavaFormula(strDbName);
    }

    /**
     * Defines the class from the bytes through DynamicClassManager and creates an instance with
     * its no-argument constructor.
     */
    protected Object loadJavaFormulaClass( String className, byte[] bytes )
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, LoadJavaFormulaException{
        // The class name must match the class inside the bytes.
        Class instance = DynamicClassManager.getInstance().bytesToClass(className, bytes);
        Object result = null;
        try {
            result = instance.newInstance();
        }
        catch(NoClassDefFoundError ex) {
            if (LOG.isErrorEnabled())
                LOG.error(this, ex);
            // A missing dependency class during instantiation is reported as
            // LoadJavaFormulaException code 1, with the error kept as cause.
            LoadJavaFormulaException jbe = new LoadJavaFormulaException(1);
            jbe.initCause(ex);
            throw(jbe);
        }
        return result;
    }

    /**
     * Static, so generation and reading of formula files are serialised across every catalog, both
     * here and in loadUniverseFile.
     */
    private static Object loadLock = new Object( );
    /**
     * Reuses cached bytes unless the database has no formula file or needs new Java code; in that
     * case it regenerates and rereads the class file. A failed generation raises
     * LoadJavaFormulaException code 2.
     */
    public synchronized JavaFormula loadJavaFormula( String strDbName )
            throws GenerateFormulasCodeException, jet.jetc.ReadFailureException, ClassNotFoundException,
            FileNotFoundException, IOException,
            InstantiationException, IllegalAccessException,
            GenerateFormulasCodeException, LoadJavaFormulaException {

        JetUDatabase db = this.getDatabase(strDbName);
        File fileByteCode = (File) formulaFileByDb.get(strDbName);
        byte bytes[] = null;
        bytes = (byte[]) formulaBytesByDb.get(strDbName);
        synchronized (loadLock) {
            // An unknown database skips generation; the read below then uses whatever file is
            // registered under that name.
            if (db != null && (fileByteCode == null || db.isNeedGenerateJava())) {
                boolean result = generateFormulaFile(strDbName);
                if(LOG.isDebugEnabled())
                    LOG.info("generateFormulaFile returns: " + result);
                if (result == false)
                    throw new LoadJavaFormulaException(2);
                // Bytes fetched before generation belong to the old class, so they are dropped and
                // the new file is read.
                bytes = null;
            }
            // The file is read into a byte array and cached so later loads of this database skip
            // the disk.
            if (bytes == null) {
                fileByteCode = (File) formulaFileByDb.get(strDbName);
                FileInputStream stream = new FileInputStream(fileByteCode);
                bytes = new byte[stream.available()];
                stream.read(bytes);
                stream.close();
                //cache the formula file
                formulaBytesByDb.put(strDbName, bytes);
            }
        }
        // The class is defined outside loadLock, so only file generation and reading are
        // serialised.
        return loadJavaFormula(bytes,strDbName);
    }

    /**
     * The class name comes from the default database, whichever catalog or database produced the
     * bytes.
     */
    public JavaFormula loadJavaFormula(byte[] bytes)
        throws ClassNotFoundException,
        InstantiationException, IllegalAccessException,
        LoadJavaFormulaException {
        String className = getDatabase().getCurFormulasFullClassName();
        return (JavaFormula)loadJavaFormulaClass(className, bytes);
    }

    /**
     * Class name from the named database; an unknown database gives an empty class name.
     */
    public JavaFormula loadJavaFormula(byte[] bytes, String strDbName)
        throws ClassNotFoundException,
        InstantiationException, IllegalAccessException,
        LoadJavaFormulaException {
        JetUDatabase db = this.getDatabase(strDbName);
        String className = "";
        // Without a database the class name stays "".
        if (db != null)
            className = db.getCurFormulasFullClassName();
        return (JavaFormula)loadJavaFormulaClass(className, bytes);
    }

    public boolean savePrejoin() {
	    return savePrejoin("");
	}

	/**
	 * Returns true without writing when no prejoin editor is attached; a write failure gives false
	 * instead of an exception.
	 */
	public boolean savePrejoin(String strDbName) {
	    // Save JETPreJoin Expression's Table information
	    boolean bRet = true;
	    // The editor is set only for prejoin use.
	    if (editor != null) {
	        try {
                editor.saveToFile(strDbName);
            } catch(WriteFailureException e) {
                bRet = false;
            }
	    }
	    return bRet;
	}

	/**
	 * Generates for the database named "", which getDatabase matches through its empty name
	 * property.
	 */
	public boolean generateFormulaFile() throws GenerateFormulasCodeException {
	    return generateFormulaFile("");
	}


    /**
     * The zip file has the entry name.
     * @param file
     * @param entryName
     * @return whether the zip file contains the entry
     */
    private boolean hasZipEntry(File file, String entryName){
        // True only when an existing regular file opens as a zip archive and holds the entry; any
        // error, including non-zip files, gives false.
        boolean bHasEntry = false;
        ZipFile zFile = null;
        // Directories and missing paths are not opened.
        if(file.exists() && file.isFile())
            try {
                zFile = new ZipFile(file);
                bHasEntry = zFile.getEntry(entryName) != null;
            } catch (ZipException e){
                //ignore
            } catch (IOException e){
                //ignore
            } catch (Throwable e){
                //ignore
            }finally{
                try {
                    if(zFile != null)
                        zFile.close();
                } catch (Throwable e) {
                    //ignore
                    if (LOG.isDebugEnabled())
                        LOG.debug(e);//the error does not relate to GUI
                }
            }
        return bHasEntry;
    }

    /**
     * Builds a class path from the full class path, leaving out the Java installation. Archive
     * entries are kept only if they contain a "jet" entry, and other entries such as directories
     * are kept as they are. Each kept entry is followed by the path separator.
     */
    private String buildFormulaClassPath() {
        // The classpath only contains the entries outside the java home which have jet classes.
        String classPath = "";

        String javaHome = System.getProperty("java.home");
        String class_path = FullClassPath.getFullClassPath();
        StringTokenizer st = new StringTokenizer(class_path, File.pathSeparator);

        while (st.hasMoreTokens()) {
            String sItem = st.nextToken();
            // The last four characters of java.home are cut off before matching; "/opt/jdk/jre"
            // gives "/opt/jdk/", so everything under the JDK is skipped.
            if ( sItem.indexOf(javaHome.substring(0, javaHome.length() - 4)) >= 0)
                continue;
            else if (sItem.endsWith(".zip") || sItem.endsWith(".jar")) {
                File f = new File(sItem);
                if(f.exists() && f.isFile() && hasZipEntry(f,"jet"))
                    classPath += sItem + File.pathSeparator;

            }else
                classPath += sItem + File.pathSeparator;
        }

        return classPath;
    }

    /**
     * Asks the database to generate and compile its formula code, deletes the Java source, and
     * treats an existing sibling .class file as success. On success it registers that file and
     * resets the caches and flags.
     */
    public boolean generateFormulaFile(String strDbName) throws GenerateFormulasCodeException {

        JetUDatabase db = getDatabase(strDbName);
        String strCurFormulasFullFileName = null;
        boolean bRet = false;

        // An unknown database gives false without generating anything.
        if (db == null)
            return bRet;

        //Generate the formula code
        db.generateFormulaCodes(true,false); //true to generate the JavaFormula code

        //delete the generated source code
        strCurFormulasFullFileName = db.getCurFormulasFullFileName();
        // The source file is removed whether or not compilation produced a class.
        new File(strCurFormulasFullFileName).delete();

        // The ".java" suffix is replaced: "/tmp/F.java" gives "/tmp/F.class".
        String basePath = strCurFormulasFullFileName.substring(0, (strCurFormulasFullFileName.length() - ".java".length()));
        File f = new File(basePath + ".class");

        // The presence of the .class file is the only success test.
        if (f.exists()) {
            bRet = true;//Generate Code Sucess!
            File oldFile = this.getFMLFile(strDbName);
            // When this session produced the previous file, the old catalog-named .fml is deleted
            // before the new class is registered.
            if(mappingNameExistByDb.get(strDbName) != null && (Boolean)mappingNameExistByDb.get(strDbName) == true){
                if(f != null)
                    oldFile.delete();
            }
            // The cached bytes are dropped so loadJavaFormula reads the new class.
            formulaBytesByDb.remove(strDbName);
            formulaFileByDb.remove(strDbName);
            formulaFileByDb.put(strDbName, f);
            if(defaultDbByName.get(strDbName) != null)
                defaultDbByName.remove(strDbName);
            // The fresh class must still be copied to the catalog-named .fml, and clearMem may now
            // delete the registered file.
            defaultDbByName.put(strDbName,new Boolean(true)); // need save fml file
            if(mappingNameExistByDb.get(strDbName) != null)
                mappingNameExistByDb.remove(strDbName);
            mappingNameExistByDb.put(strDbName,new Boolean(true)); //fml which has the mapping name is existed.
        }

	    return bRet;
	}

    /**
     * Compiles a formula source file with javac.
     * @param jcParam index 1 holds the classpath, index 3 the source file
     * @return whether javac succeeded
     */
    private boolean compileFormula(String[] jcParam) {
        // Runs javac on jcParam[3] with jcParam[1] as class path and returns whether the process
        // exits with 0. The javac location is derived from java.home; any exception gives false.
        boolean compileResult = false;

        //Get environment classpath
        String javac = "javac";
        String javacPath = "";

        String javaHome = System.getProperty("java.home");
        if (LOG.isDebugEnabled())
	        LOG.info("compiling formula#1: java.home = " + javaHome);
        // A java.home ending in "java" takes "bin" directly under it.
        if ( !javaHome.endsWith("java") ) {
            try {
                // A home ending in "jre" is cut back to its parent: "/opt/jdk/jre" gives
                // "/opt/jdk/bin/".
                if ( javaHome.endsWith("jre") ) {
                    javaHome = javaHome.substring(0, (javaHome.length() - 3));
                    javacPath = javaHome + "bin" + File.separator;
                }
                else {
                    // Without "java" anywhere in the path the error is logged and javacPath stays
                    // "".
                    if (javaHome.indexOf("java") == -1) {
	                    if (LOG.isDebugEnabled())
	                        LOG.info("compiling formula#2: Java Home get error.");
                        throw new Exception("Java Home get error");
                    }
                    // The path is cut just after the first "java": "/usr/lib/java-8/x" gives
                    // "/usr/lib/java/bin/".
                    javaHome = javaHome.substring(0, (javaHome.indexOf("java") + 4));
                    javacPath = javaHome + File.separator + "bin" + File.separator;
                }
            }
            catch (Exception e) {
                if(LOG.isErrorEnabled())
                    LOG.error("", e);
            }
        }
        else
            javacPath = javaHome + File.separator + "bin" + File.separator;

        if (LOG.isDebugEnabled())
	        LOG.info("compiling formula#3: javacPath = " + javacPath);
        if (!javacPath.equals("") || javacPath != "") {
            // The command is javac, a source and target level of 1.4, no warnings, the class path
            // and the source file: nine elements.
            String [] cmdArray = new String[9];
            cmdArray[0] = javacPath.trim() + javac;

            cmdArray[1] = "-source";
            cmdArray[2] = "1.4";
            cmdArray[3] = "-target";
            cmdArray[4] = "1.4";
            cmdArray[5] = "-nowarn";
            cmdArray[6] = "-classpath";

            cmdArray[7] = jcParam[1];
            cmdArray[8] = jcParam[3];

            if (LOG.isDebugEnabled()) {
		        String cmdLine = "The compile cmd:";
    	        for (int i = 0 ; i < cmdArray.length ; i ++)
    		        cmdLine += " " + cmdArray[i];
    	        LOG.debug(cmdLine);

		        LOG.info("compiling formula#4: classpath = " + jcParam[1]);
    	    }
            Process cp = null;

            try {
                // The error and output streams are handed to StreamGobbler threads before the
                // wait.
                cp = Runtime.getRuntime().exec(cmdArray);
                //Consume the streams
                StreamGobbler sgError =
                    new StreamGobbler(cp.getErrorStream(), true);
                StreamGobbler sgOutput =
                    new StreamGobbler(cp.getInputStream(), false);
                sgError.start();
                sgOutput.start();

                // Blocks until javac ends; exit code 0 is success and any other code gives false.
                int exitC = cp.waitFor();

                if (exitC == 0)
                    compileResult = true;
                else
                    compileResult = false;
            }
            catch (Exception ex) {
                if(LOG.isErrorEnabled())
                    LOG.error("", ex);
            }
        }
        return compileResult;
    }


    /**
     * Builds a class path for the named database's user-defined function classes: their resource
     * names, the roots they were loaded from, and the resources of three preset classes. Entries
     * are joined with the path separator.
     */
    private String buildClassPath(String strDbName) {
        String classPath = "";
        Vector vClasses = new Vector();
        JetUDatabase db = this.getDatabase(strDbName);
        if(db != null)
            vClasses = db.getUDFNames();
        String[] classes = new String[vClasses.size()];

        for (int i=0; i<vClasses.size(); i++) {
            classes[i] = (String) vClasses.elementAt(i);
        }

        //Resources of the UDF classes
        DynamicClassManager dcm = DynamicClassManager.getInstance();
        // The resource names come from DynamicClassManager in the order of the class names.
        String[] UDFNames = dcm.getResourceName(classes);

        // On an empty path the separator is prepended, so the result begins with a separator; "a"
        // and "b" give ":a:b" on Unix.
        for(int i = 0; i < UDFNames.length; i++)
        {
    	    if(classPath.endsWith(File.pathSeparator))
    	        classPath += UDFNames[i];
    	    else
    	        classPath += File.pathSeparator + UDFNames[i];
        }

        // Each class is loaded so reflectClasspath can find the jar or directory it came from;
        // classes that cannot be found are logged and skipped.
        for (int i=0; i<vClasses.size(); i++) {//UDF classpath
            try {

                Class exeClass = Class.forName( classes[i] );
                ClassLoader theClassLoader = exeClass.getClassLoader( );
                // The class's own loader is used to look up its .class resource.
                String name = reflectClasspath(theClassLoader, exeClass);
                if(classPath.endsWith(File.pathSeparator))
                    classPath += name;
                else
                    classPath += File.pathSeparator + name;

            } catch (ClassNotFoundException e) {
                if(LOG.isErrorEnabled())
                    LOG.error(e);
            }
        }

        // These classes' resources are always appended after the function classes.
        String [] presetClass = {
        "jet.formula.FormulaClassLoader",
        "jet.util.FullClassPath",
        "jet.connect.DbQuery",
        };
        UDFNames = dcm.getResourceName(presetClass);
        for(int j = 0; j < UDFNames.length; j++)
        {
    	    if(classPath.endsWith(File.pathSeparator))
    	        classPath += UDFNames[j];
    	    else
    	        classPath += File.pathSeparator + UDFNames[j];
        }

        return classPath;
    }

    /**
     * Finds the jar file or class directory that a class was loaded from: it locates the .class
     * resource, URL-decodes its path, and strips the resource part.
     */
    public String reflectClasspath(ClassLoader classloader, Class cls)    {
        String s = cls.getName().replace('.', '/') + ".class";
        URL url = classloader.getResource(s);
        String s1 = URLDecoder.decode(url.getPath());
        String prot = url.getProtocol();
        // For jar, wsjar and zip URLs the path looks like "file:/lib/a.jar!/x/Y.class", and the
        // archive path is everything before '!'.
        if(prot.equals("jar") || prot.equals("wsjar")|| prot.equals("zip"))  {
            if(s1.startsWith("file:")) {
            	// Character 7 being ':' marks a drive letter: "file:/C:/lib/a.jar!..." drops six
            	// characters to keep "C:/lib/a.jar", while "file:/lib/a.jar!..." drops five and
            	// keeps "/lib/a.jar".
            	if ( s1.charAt(7) == ':' )
            		s1 = s1.substring(6);
            	else
            		s1 = s1.substring(5);
            }
            // The archive path keeps everything before the first '!', with '/' turned into the
            // platform separator.
            return  s1.substring(0, s1.indexOf('!')).replace('/', File.separatorChar);
        }
        // A directory path such as "/C:/classes/x/Y.class" loses its leading slash so the drive
        // letter comes first.
        if(s1.length() >= 3 && s1.charAt(0) == '/' && s1.charAt(2) == ':')
            s1 = s1.substring(1);
        // Removing the resource suffix leaves the root directory: "C:/classes/x/Y.class" gives
        // "C:/classes/".
        return  s1.substring(0, s1.length() - s.length()).replace('/', File.separatorChar);
    }

    /**
     * The catalog-level name without a database part; catalog "sales" in "/r/" gives
     * "/r/sales.fml".
     */
    public File getFMLFile(){
        String fmlFileName = getFilePath() + getName() + FORMULA_FILE_EXTENSION;
        return new File(fmlFileName);
    }

    /**
     * Example: catalog "sales" in "/r/" and database "hr" give "/r/saleshr.fml"; the default
     * database's empty name gives "/r/sales.fml".
     */
    public File getFMLFile( String strDbName ) {
        String fmlFileName = getFilePath() + getName() + strDbName + FORMULA_FILE_EXTENSION;
        return new File(fmlFileName);
    }

    /**
     * Compares the class named inside the file with the default database's formula class; an
     * unreadable file yields null and so false.
     */
    public boolean isFMLFileMatch(File file) {
	    String fq1 = getDatabase().getCurFormulasFullClassName();
	    String fq2 = getClassNameOfFMLFile(file);
	    return fq1.equals(fq2);
	}

	public boolean isFMLFileMatch(File file, String strDbName) {
	    String fq1 = getDatabase(strDbName).getCurFormulasFullClassName();
	    String fq2 = getClassNameOfFMLFile(file);
	    return fq1.equals(fq2);
	}

	/**
	 * Reads the class name from a compiled class file by walking the standard class file layout:
	 * magic, versions, constant pool, access flags, then the this_class index. Any IOException
	 * leaves the result null.
	 */
	public static String getClassNameOfFMLFile(File file) {
	    String fullClassName = null;
	    try {
            FileInputStream input = new FileInputStream(file);
            DataInputStream dataInput = new DataInputStream(new BufferedInputStream(input));
            dataInput.readInt();//MAGIC
            dataInput.readUnsignedShort();//MINOR
            dataInput.readUnsignedShort();//MAJOR
            // Constant pool indices run from 1 to count minus 1; slot 0 is never used.
            int count = dataInput.readUnsignedShort();//CONSTANT_POOL_COUNT
            cp_info[] infos = new cp_info[count];
            // Each entry is read in order because entries have different lengths and the
            // this_class index comes after them.
            for (int i = 1; i < count; i++) {
                infos[i] = new cp_info();
                cp_info currInfo = infos[i];
                currInfo.load(dataInput);
                switch (currInfo.getTag()) {
                    // long and double entries take two slots
                    case 5:
                    case 6:
                        i++;
                        break;
                }
            }
            dataInput.readUnsignedShort();//ACCESS_FLAG
            // this_class points at a class entry whose first index refers to the UTF-8 entry with
            // the internal name.
            int nameIndex = dataInput.readUnsignedShort();//THIS_CLASS
            dataInput.readUnsignedShort();//SUPER_CLASS
            // Internal names use '/' as separator: "jet/f/Formulas" becomes "jet.f.Formulas".
            fullClassName = infos[infos[nameIndex].getIndex0()].getUTF().replace('/', '.');
            dataInput.close();
        } catch (IOException e) {
            // the class name stays null when the file cannot be read
        }
	    return fullClassName;
	}

    /**
     * Always returns null.
     */
    public JetUWorkingSet getWorkingSetByName( String strWSName ) {
        return null;
    }


    //---------------listeners//---------------------------------------//

    /**
     * @see JetObjectListener#objectModified
     */
    public void objectModified( ){ this.setModified( true ); }

    /**
     * @param l UUniverseListener
     */
    public static void addUniverseListener( UUniverseListener l )
    {
        // Listeners are static and shared by all catalogs; a listener equal to one already
        // registered is not added again.
        if ( !listeners.contains( l ) )
            listeners.addElement( l );
    }

    /**
     *
     * @param l UUniverseListener
     */
    public static void removeUniverseListener( UUniverseListener l )
    {
        if (listeners.contains(l) )
            listeners.removeElement( l );
    }

    /**
     * This happens when the object changes structure.
     * @param universe
     * @param obj
     * @param type
     */
    public static void objectChanged( JetUUniverse universe, JetUTreeNode obj, int type) {
        // Forwards the change to each registered listener in registration order.
        int iSize = listeners.size( );
        UUniverseListener l = null;
        for(int i=0;i<iSize;i++) {
            l = (UUniverseListener)listeners.elementAt(i);
            l.objectChanged( universe, obj, type );
        }
    }

    /**
     * Asks the listeners whether the object is in use.
     * @param universe
     * @param obj
     * @param reply
     */
    public static boolean isInUse(JetUUniverse universe, JetUTreeNode obj, StringBuffer reply ) {
        // Every listener is asked, with no early exit, so each can append its reason to reply; the
        // result is true if any listener reports use.
        boolean bUse = false;
        int iSize = listeners.size( );
        UUniverseListener l = null;
        for(int i=0;i<iSize;i++) {
            l = (UUniverseListener)listeners.elementAt(i);
            // A later listener answering false does not reset the result.
            if(l.isInUse(universe, obj,reply))
                bUse = true;
        }
        return bUse;
    }


    /**
     * Called before the current universe changes, so listeners get the outgoing catalog, which may
     * be null.
     */
    protected static void notifyUniverseClosing(){
	    //Universe Closed
	    UUniverseListener l = null;
	    int iSize = listeners.size( );
	    for ( int i=0; i < iSize; i++ ) {
		    l = (UUniverseListener)listeners.elementAt( i );
		    l.UniverseClosing( curUniverse );
	    }
	}

	/**
	 * Listeners get the previous catalog and the new current one, both of which may be null.
	 */
	private static void notifyUniverseChanged( JetUUniverse oldUni ){
	    //Universe Open or Switched
	    UUniverseListener l = null;
	    int iSize = listeners.size( );
	    for ( int i=0; i < iSize; i++ ) {
		    l = (UUniverseListener)listeners.elementAt( i );
		    l.UniverseChanged( oldUni, curUniverse );
	    }
	}

	private void notifyUniverseNameChanged( JetUUniverse uni )
    {
	    // Renames of catalogs that are not current are not broadcast.
	    if ( uni == curUniverse) {
		    UUniverseListener l = null;
		    int iSize = listeners.size( );
		    for ( int i=0; i < iSize; i++ ) {
			    l = (UUniverseListener)listeners.elementAt( i );
			    l.UniverseNameChanged();
		    }
	    }
	}

    /*********************************************************************************
    * The following methods are the universe operations as a whole
    **********************************************************************************/

    /**
     * @return current Universe
     */
    public static JetUUniverse GetCurrentUniverse(){ return curUniverse; }

    /**
     *
     */
    public static void closeCurrentUniverse()
    {
        // Releases the current catalog's memory and clears the reference without notifying
        // listeners.
        if ( curUniverse != null )
        {
            curUniverse.clearMem();
            curUniverse = null;
        }
    }

    /**
    * @param uni the new current Universe
    */
    private static void switchUniverse( JetUUniverse uni )
    {
        // The order gives listeners the old catalog on closing and both catalogs on change.
        notifyUniverseClosing();
        JetUUniverse oldUni = curUniverse;
        curUniverse = uni;
        // the current universe is set before the listeners are notified
        notifyUniverseChanged( oldUni );
    }

    /**
     *
     */
    private static void switchUniverseAndClear(JetUUniverse uni, int clearCurMem)
    {
        // Same as switchUniverse, but can then release the previous catalog's memory.
        notifyUniverseClosing();
        JetUUniverse oldUni = curUniverse;
        curUniverse = uni;
        // the current universe is set before the listeners are notified
        notifyUniverseChanged( oldUni );
        // The previous catalog is cleared only when asked to, when one exists, and when its name
        // differs from the new one; reopening a catalog with the same name keeps the old object's
        // memory.
        if(clearCurMem == ClearMemory && oldUni != null && !oldUni.getName().equals(curUniverse.getName()))
        {
            oldUni.clearMem();
        }
    }

    /**
     * Sets the current catalog without notifying listeners or clearing the previous one.
     */
    public static void setUniverse(JetUUniverse uni) {
        curUniverse = uni;
    }

    //**************************************
    //open a Universe
    public static JetUUniverse OpenUniverse(String strFullName)
        throws ReadFailureException, UniverseFileException
    {
        // The full path is split into directory and file name for the loader.
        File file = new File(strFullName);
        return OpenUniverse(file.getParent(), file.getName());
    }

    /**
     * @param filePath
     * @param fileName
     */
    public static JetUUniverse OpenUniverse(String filePath, String fileName)
            throws ReadFailureException, UniverseFileException
    {
        // Loads the catalog and makes it current, with closing and change notifications.
        JetUUniverse uni = loadUniverseFile(filePath, fileName);
        switchUniverse(uni);
        return uni;
    }

    //**************************************
    //open a Universe
    public static JetUUniverse OpenUniverse(String filePath, String fileName, int clearupCurmem)
        throws ReadFailureException, UniverseFileException
    {
        JetUUniverse uni = loadUniverseFile(filePath, fileName);
        switchUniverseAndClear(uni, clearupCurmem);
        return uni;
    }

    /**
     * Loads without making the catalog current or notifying listeners.
     */
    public static JetUUniverse LoadUniverse(String strFullName)
    	throws ReadFailureException, UniverseFileException
    {
    	File file = new File(strFullName);
        return LoadUniverse(file.getParent(), file.getName());
    }


    public static JetUUniverse LoadUniverse(String filePath, String fileName)
        throws ReadFailureException, UniverseFileException
    {
        return loadUniverseFile(filePath, fileName);
    }

    /****************************Report File Loaders **************************/
    private static JetUUniverse loadUniverseFile(String filePath, String fileName)
            throws ReadFailureException, UniverseFileException
    {
        // Reads the file with ReportLoader and accepts only a catalog root. For ".cat.xml" files
        // it regenerates formula classes where needed, then rejects foreign version strings (code
        // 2) and newer version numbers (code 3).
        JetObject obj = null;
        JetUUniverse uni = null;
        ReportLoader loader = new ReportLoader( filePath, fileName );
        obj = loader.load();
        // Any other loaded object is rejected with code 1.
        if ( obj instanceof JetUUniverse){
            uni = (JetUUniverse)obj;
	        // The suffix test ignores case; formula classes are generated here for ".cat.xml"
	        // catalogs.
	        if (fileName.toLowerCase().endsWith(".cat.xml")) {
    	        Vector vDatabaseNames = uni.getAllDatabaseNames();
    	        int dbNum = vDatabaseNames.size();
    	        synchronized (loadLock) {
        	        for (int i = 0; i < dbNum; i++) {
        	            String curDbName = (String)vDatabaseNames.elementAt(i);
        	            File curFormulaFile = (File)uni.formulaFileByDb.get(curDbName);
        	            // A database regenerates when it has no registered formula file or needs
        	            // new Java code; a failure is logged and loading goes on.
        	            boolean needGenerate = curFormulaFile == null
        	                                   || uni.getDatabase(curDbName).isNeedGenerateJava();
        	            if (needGenerate) {
        	                try {
        	                    uni.generateFormulaFile(curDbName);
        	                }
        	                catch (GenerateFormulasCodeException ex) {
        	                    if(LOG.isErrorEnabled())
        	                        LOG.error("", ex);
        	                }
        	            }
        	        }
                }
	        }

            // Formula generation happens before these checks, so a catalog rejected here may
            // already have generated class files.
            String strVersion = uni.version.get();
            //check version,if not the SINGLE_USER_VERSION, return an error
            if (strVersion != null && !strVersion.equals("") &&
                    !SINGLE_USER_VERSION.equalsIgnoreCase(strVersion)) {
                throw new UniverseFileException( fileName, 2 );
            }
            // Example: a stored version 12 is above 11 and is rejected; versions up to 11 are
            // accepted.
            if ( uni.versionNumber.get() > CATALOG_VERSION ) {
                throw new UniverseFileException( fileName, 3,
                    uni.versionNumber.get(), CATALOG_VERSION );
            }
        }
        else {
            // Code 1 means the file did not load as a catalog.
            throw new UniverseFileException( fileName, 1);
        }

        return uni;
    }
    
    public static JetUUniverse LoadNoCache(String strFullName)
    	throws ReadFailureException, UniverseFileException
    {
    	File file = new File(strFullName);
        return LoadNoCache(file.getParent(), file.getName());
    }

    
    public static JetUUniverse LoadNoCache(String filePath, String fileName) 
    	throws ReadFailureException, UniverseFileException {
    	return loadCatalogNoCache(filePath, fileName);
    }
    
    /**
     * Same validation as loadUniverseFile, but reads through LoaderNoCache and never generates
     * formula classes.
     */
    private static JetUUniverse loadCatalogNoCache(String filePath, String fileName)
    throws ReadFailureException, UniverseFileException
	{
		JetObject obj = null;
		JetUUniverse uni = null;
		LoaderNoCache loader = new LoaderNoCache( filePath, fileName );
		obj = loader.load();
	
		if ( obj instanceof JetUUniverse){
			uni = (JetUUniverse)obj;
			String strVersion = uni.version.get();
			//check version,if not the SINGLE_USER_VERSION, return an error
			if (strVersion != null && !strVersion.equals("") &&
				!SINGLE_USER_VERSION.equalsIgnoreCase(strVersion)) {
				throw new UniverseFileException( fileName, 2 );
			}
			if ( uni.versionNumber.get() > CATALOG_VERSION ) {
				throw new UniverseFileException( fileName, 3,
					uni.versionNumber.get(), CATALOG_VERSION );
			}
		}
		else {
			throw new UniverseFileException( fileName, 1);
		}
	
		return uni;
	}

    //*****************************************
    // create a Universe
    public static JetUUniverse NewUniverse(String strFullName) {
        // Builds a default catalog for the path and makes it current with notifications.
        JetUUniverse uni = BuildDefaultUniverse(strFullName);
        switchUniverse(uni);//firing event of JetUUniverse is opened/switched
        return uni;
    }

    //*****************************************
    // create a Universe
    public static JetUUniverse NewUnivers(String strFullName, String strODF) {
        // Like NewUniverse, but the default database is built from strODF.
        JetUUniverse uni = BuildDefaultUniverse(strFullName, strODF);
        switchUniverse(uni);//firing event of JetUUniverse is opened/switched
        return uni;
    }
    //*****************************************
    public static JetUUniverse BuildDefaultUniverse(String strFullName, String strODF) {
        JetUUniverse uni = new JetUUniverse(strFullName);
        uni.InitAfterCreate(strODF);
        return uni;
    }

    /**
     * Differs from the no-argument InitAfterCreate by building the database from strODF and an
     * empty second argument and marking it default before it is added.
     */
    public void InitAfterCreate(String strODF)
    {
        version.set(SINGLE_USER_VERSION);
        // Creat the default database!
        JetUDatabase udb = new JetUDatabase(strODF,"");
        // Marked default so getDatabase() finds it even if its name is not empty.
        udb.setDefaultDB(true);
        this.add( udb );
        udb.InitAfterCreate();
        this.add(new JetUDocFolder(JResource.getMessage("DocumentTree"),""));
        isCatalogPrepareOK = true;
    }

    //*****************************************
    public static JetUUniverse BuildDefaultUniverse(String fileName ) {
        // A new catalog bound to the given file name, initialised as a fresh catalog.
        JetUUniverse universe = new JetUUniverse(fileName);
        universe.InitAfterCreate();
        return universe;
    }

    //*****************************************
    public static JetUUniverse BuildDefaultUniverse(){
        JetUUniverse universe = new JetUUniverse();
        universe.InitAfterCreate();
        return universe;
    }

    /**
     * Replaces the map reference; the previous map is not cleared.
     */
    public void setNamingTable(Hashtable ht)
    {
        namingTable = ht;
    }

    public Hashtable getNamingTable()
    {
        return namingTable;
    }

    //naming count table
    public void setNamingCount(Hashtable ht)
    {
        namingCount = ht;
    }

    public Hashtable getNamingCount()
    {
        // Lazily created so callers can add to the map without a null check.
        if (namingCount == null) {
            namingCount = new Hashtable();
        }
        return namingCount;
    }

    /**
     * Methods taking no database name act on the default database from getDatabase(), while those
     * taking one look up the named database first.
     */
    public JetUConnection getConnectionByResourceName(String strConnectionName)
    {
        return getDatabase().getConnectionByResourceName(strConnectionName);
    }

    /**
     * The named database is used without a null check.
     */
    public JetUConnection getConnectionByResourceName(String strDbName, String strConnectionName)
    {
        return getDatabase( strDbName ).getConnectionByResourceName(strConnectionName);
    }

    public JetUQuery GetQueryByResourceName(String strQueryName){
        return getDatabase().GetQueryByResourceName(strQueryName);
    }

    public JetUQuery GetQueryByResourceName( String strDbName, String strQueryName ){
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null ) {
            return db.GetQueryByResourceName(strQueryName);
        }
        LOG.debug("Can't find database " + strDbName);
        return null;
    }

    /**
     * Exact, case-sensitive match against the databases' resource names.
     */
    public boolean IsDataSourceNameExist(String dbsrcName){
        Vector vDbc=getAllDatabaseNames();
        for(int i=0;i<vDbc.size();i++) {
            if(((String)vDbc.elementAt(i)).equals(dbsrcName))
            return true;
        }
        return false;
    }

    public boolean IsQueryNameExist(String strQueryname)
    {
        return getDatabase().IsQueryNameExist(strQueryname);
    }

    public boolean IsQueryNameExist(String strDbName, String strQueryname)
    {
    	return getDatabase( strDbName ).IsQueryNameExist(strQueryname);
    }

    /**
     * Each database first validates the name, which can append its own error text, and then must
     * not already use it. The first failure stops the scan; a catalog with no databases accepts
     * any name.
     */
    public boolean IsMappingNameOK( String strMapName, StringBuffer err)
    {
        boolean valid = true;
        Vector vDatabases = getAllDatabases();
        for(int i=0;i<vDatabases.size();i++) {
            JetUDatabase udb=(JetUDatabase)vDatabases.elementAt(i);
            // An invalid name returns at once, without the duplicate message.
            valid = udb.isMappingNameValid(strMapName,err);
            if(!valid)
                return valid;
            // A duplicate appends the CAT_16 message only when an error buffer was given.
            valid = !udb.IsMappingNameExist(strMapName);
            if(!valid){
                if(err!=null)
                    err.append(JResource.getMessage("CAT_16", strMapName));
                break;
            }
        }
        return valid;
    }

    public Vector getQueriables()
    {
        return getDatabase().getQueriables();
    }

    public Vector getQueriables(String strDbName)
    {
        JetUDatabase db = getDatabase( strDbName );
        // A missing database gives an empty vector instead of null.
        return ( db == null ? new Vector() : db.getQueriables() );
    }

    public Vector getSummaries( String strQuerName, Vector vLoadSummaries, String strQueryEntityName )
    {
        return getDatabase().getSummaries( strQuerName, vLoadSummaries, strQueryEntityName );
    }

    public Vector getSummaries( String strDbName, String strQuerName, Vector vLoadSummaries, String strQueryEntityName )
    {
        return getDatabase( strDbName ).getSummaries( strQuerName, vLoadSummaries, strQueryEntityName );
    }

    public JetUQueriable getQueriableByResourceName(String strQuerName)
    {
        return getDatabase().getQueriableByResourceName(strQuerName);
    }

	public JetUQueriable getQueriableByResourceName(String strDbName, String strQuerName)
	{
		JetUDatabase db = getDatabase( strDbName );
		if ( db != null )
			return db.getQueriableByResourceName( strQuerName );
		LOG.debug( "Can't find database " + strDbName );
		return null;
	}

    public boolean isQueriableExist(String strQueryableName)
    {
        return getDatabase().isQueriableExist(strQueryableName);
    }

    public boolean isQueriableExist( String strDbName, String strQueryableName )
    {
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db != null )
    		return db.isQueriableExist( strQueryableName );
    	LOG.debug( "Can't find database " + strDbName );
    	return false;
    }


    public JetUResourceEntity getResourceByName(String strEntityName)
    {
        return getDatabase().getResourceByName( strEntityName );
    }

    /**
     * Searches the databases in child order but returns only parameters; a match of another kind
     * is skipped and the search goes on.
     */
    public JetUResourceEntity getAnyResourceByName(String strEntityName)
    {
        JetUResourceEntity ent = null;
        Vector vDbs = getAllDatabases();
        for ( int i=0; i < vDbs.size(); i++ ) {
            ent = ((JetUDatabase)vDbs.elementAt(i)).getResourceByName(strEntityName);
            // Only JetUParameter results are returned; null when no database has a parameter of
            // that name.
            if ( ent != null && ent instanceof JetUParameter )
                return ent;
        }
        return null;
    }

    /**
     * Used by parseSqlParameters; a missing database gives null without logging.
     */
    public JetUResourceEntity getMaterialByName(String strDbName, String strEntityName)
    {
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            return db.getResourceByName(strEntityName);
        return null;
    }

    public JetUResourceEntity getResourceByName(String strBusiName, String strEntityName)
    {
        return getDatabase().getResourceByName( strBusiName, strEntityName );
    }

    public JetUResourceEntity getResourceByName(String strDbName, String strBusiName, String strEntityName)
    {
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            return db.getResourceByName( strBusiName, strEntityName );
        LOG.debug( "Can't find database " + strDbName );
        return null;
    }

    public Vector getAvailableResourceEntitys(String strObjType)
    {
        return getDatabase().getAvailableResourceEntitys(strObjType);
    }

    public Vector getAvailableResourceEntitys(String strDbName, String strObjType )
    {
        // A missing database is logged and gives an empty vector.
        Vector vRtn = new Vector();
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            vRtn = db.getAvailableResourceEntitys(strObjType);
        else
            LOG.debug( "Can't find database " + strDbName );
        return vRtn;
    }

    public Vector getParameters()
    {
        return getDatabase().getParameters();
    }

    public Vector getParameters( String strDbName )
    {
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            return db.getParameters();
        LOG.debug( "Can't find database " + strDbName );
        return new Vector();
    }

    public Vector getGroupByFormula(String strQueraName)
    {
        return getDatabase().getGroupByFormula(strQueraName);
    }

    /**
     * Named-database form of getGroupByFormula; a missing database gives an empty vector.
     */
    public Vector getGroupByFormulas( String strDbName, String strQueryName )
    {
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db != null )
    		return db.getGroupByFormula(strQueryName);
    	LOG.debug( "Can't find database " + strDbName );
    	return new Vector();
    }


    public Vector getGroupByFormula( String strQueraName, String strObjName )
    {
        return getDatabase().getGroupByFormula(strQueraName, strObjName);
    }

    public Vector getGroupByFormula( String strDbName, String strQueraName, String strObjName )
    {
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            return db.getGroupByFormula(strQueraName, strObjName);
        LOG.debug( "Can't find database " + strDbName );
        return new Vector();
    }

    public boolean checkIfMappingFldsValidToQuery( String strQueryName, Vector vMapFlds )
    throws InvalidEntityException, CannotFindQuery
    {
        return getDatabase().checkIfMappingFldsValidToQuery( strQueryName, vMapFlds );
    }

    public boolean checkIfMappingFldsValidToQuery( String strDbName, String strQueryName, Vector vMapFlds )
    throws InvalidEntityException, CannotFindQuery
    {
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db != null )
    		return db.checkIfMappingFldsValidToQuery( strQueryName, vMapFlds );
    	LOG.debug( "Can't find database " + strDbName );
    	return false;
    }

    public boolean checkIfMappingFldsValidToQuery( String strQueryName, Vector vMapFlds, Hashtable tblMappedSpec )
    	throws InvalidEntityException, CannotFindQuery
    {
    	return getDatabase().checkIfMappingFldsValidToQuery( strQueryName, vMapFlds, tblMappedSpec );
    }

    public boolean checkIfMappingFldsValidToQuery( String strDbName, String strQueryName, Vector vMapFlds, Hashtable tblMappedSpec )
		throws InvalidEntityException, CannotFindQuery
	{
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db != null )
    		return db.checkIfMappingFldsValidToQuery( strQueryName, vMapFlds, tblMappedSpec );
    	LOG.debug( "Can't find database " + strDbName );
    	return false;
	}

    public DbColDesc getSQLType(String strFieldName)
    {
        return getDatabase().getSQLType( strFieldName );
    }

    public DbColDesc getSqlType(String strDbName, String strFieldName)
    {
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db != null )
    		return db.getSQLType( strFieldName );
    	LOG.debug( "Can't find database " + strDbName );
    	return null;
    }

    public DbColDesc getSQLType( String strQueryableName, String strFieldName )
    {
        return getDatabase().getSQLType( strQueryableName, strFieldName );
    }

    public DbColDesc getSQLType( String strDbName, String strQueryableName, String strFieldName )
    {
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            return db.getSQLType( strQueryableName, strFieldName );
        LOG.debug( "Can't find database " + strDbName );
        return null;
    }

    public Vector getFormulasInDatabase()
    {
        return getDatabase().getFormulas();
    }

    public Vector getFormulasInDatabase( String strDbName )
    {
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            return db.getFormulas();
        LOG.debug( "Can't find database " + strDbName );
        return new Vector();
    }

    //Create a new catalog
    public static boolean canCreateCatalog(String strCatalog)
    {
        // Only the directory of the given catalog path is checked.
        File fCatalog = new File(strCatalog);
        return canCreateCatalog(new File(fCatalog.getParent()));
    }

    /**
     * Only the directory is checked; the name does not take part.
     */
    public static boolean canCreateCatalog(String strPath, String strName )
    {
        return canCreateCatalog(new File(strPath));
    }

    /**
     * False when the directory does not exist or already holds any file matching "*.cat";
     * otherwise true.
     */
    protected static boolean canCreateCatalog(File fCatalog)
    {
        if(!fCatalog.exists()) {
            //If catalog can not be created, return false.
            return false;
        }
        // Listing with the wildcard matcher finds existing catalogs by suffix.
        String _fCatalogs[] = fCatalog.list(new WildcardMatcher(CAT_FILE_WILDCARD, false));
        if(_fCatalogs != null && _fCatalogs.length > 0) {
            //The path has existing catalog, return false
            return false;
        }
        return true;
    }

    /**
     * Creates "name.cat" in the directory with the connection from desc on the default database
     * and saves it in full. Any refusal or save failure is logged and gives false, and the new
     * catalog is not made current.
     */
    public static boolean createCatalog(String strPath, String strName, ConnectionDesc desc)
    {
        if (!canCreateCatalog(strPath, strName)) {
            if (LOG.isDebugEnabled())
                LOG.debug("Create the catalog failed.  Either the specified directory does not exist or there is an existing catalog in that directory.");
            return false;
        }
        // The file is named by appending ".cat", so prepareCatalogFormulas handles formula files
        // on the save.
        JetUUniverse uni = JetUUniverse.BuildDefaultUniverse(new File(strPath, strName + CAT_FILE_EXTENSION).getPath());
        JetUDatabase db = uni.getDatabase();
        // The connection takes name, URL, user, password and driver from desc, with an empty
        // string and 0 for the other two arguments.
        db.addConnection(desc.strName,"",desc.strURL,desc.strUser,desc.strPassword,0,desc.strDriver);
        try {
            return uni.Save();
        } catch(WriteFailureException e){
            if(LOG.isErrorEnabled())
                LOG.error("", e);
        } catch(FMLFileException e){
            if(LOG.isErrorEnabled())
                LOG.error("", e);
        }
        return false;
    }
    //Errors while loading are ignored, null is returned then
    public static ConnectionDesc getCatalogsDataSource(String fullCatalogName)
    {
        // Loads the catalog without making it current and returns the default database's
        // connection name, URL, user and driver; load errors give null.
        ConnectionDesc desc = null;
        try {
            File f = new File(fullCatalogName);
            JetUUniverse uni = JetUUniverse.LoadUniverse(f.getParent(),f.getName());
            JetUDatabase db = uni.getDatabase();
            JetUJDBCConnection con = (JetUJDBCConnection)db.getConnection();
            if(con != null) {
                desc = new ConnectionDesc();
                desc.strName = con.getResourceName();
                desc.strURL = con.getURL();
                desc.strUser = con.getUID();
                // The password field of the result is left unset.
                desc.strDriver = con.getJdbcDriver();
            }
        } catch(ReadFailureException rfe) {
            //Ignore error, return null
        } catch(UniverseFileException e) {
            //Ignore error, return null
        }
        return desc;
    }
    //Errors while loading are ignored, null is returned then
    public static ConnectionDesc getCatalogsDataSource(String _strDbName, String fullCatalogName)
    {
        // Same as the single-argument form, for the named database.
        ConnectionDesc desc = null;
        try {
            File f = new File(fullCatalogName);
            JetUUniverse uni = JetUUniverse.LoadUniverse(f.getParent(),f.getName());
            JetUDatabase db = uni.getDatabase(_strDbName);
            JetUJDBCConnection con = (JetUJDBCConnection)db.getConnection();
            if(con != null) {
                desc = new ConnectionDesc();
                desc.strName = con.getResourceName();
                desc.strURL = con.getURL();
                desc.strUser = con.getUID();
                desc.strDriver = con.getJdbcDriver();
            }
        } catch(ReadFailureException rfe) {
            //Ignore error, return null
        } catch(UniverseFileException e) {
            //Ignore error, return null
        }
        return desc;
    }

    /**
     * The where portion overloads build a portion from a criterion string or a group vector and
     * tag it with a query and, if given, a source name. It is then added to the default or named
     * database and the whole catalog is saved. An empty query name makes the portion listed for
     * every query by toPortionNames.
     */
    public boolean saveWherePortion(String strWherePortionName, String strQueryName, String aWhereCriterion) {
        JetUWherePortion whereportion = new JetUWherePortion(strWherePortionName, "", aWhereCriterion);
        whereportion.setQueryName(strQueryName);
        return saveWherePortion(whereportion);
    }

    public boolean saveWherePortion(String strWherePortionName, String strDataSourceName, String strQueryName, String aWhereCriterion) {
        JetUWherePortion whereportion = new JetUWherePortion(strWherePortionName, "", aWhereCriterion);
        whereportion.setQueryName(strQueryName);
        whereportion.setSourceName(strDataSourceName);
        return saveWherePortion(whereportion, strDataSourceName);
    }

    public boolean saveWherePortion(String strWherePortionName, String strQueryName, Vector vGroups) {
        JetUWherePortion whereportion = new JetUWherePortion(strWherePortionName, "", vGroups);
        whereportion.setQueryName(strQueryName);
        return saveWherePortion(whereportion);
    }

    public boolean saveWherePortion(String strWherePortionName, String strDataSourceName, String strQueryName, Vector vGroups) {
        JetUWherePortion whereportion = new JetUWherePortion(strWherePortionName, "", vGroups);
        whereportion.setQueryName(strQueryName);
        whereportion.setSourceName(strDataSourceName);
        return saveWherePortion(whereportion, strDataSourceName);
    }

    public boolean saveWherePortion(String strWherePortionName, String aWhereCriterion) {
        return saveWherePortion(strWherePortionName, "", aWhereCriterion);
    }

    public boolean saveWherePortionBySourceName(String strWherePortionName, String strDataSourceName, String aWhereCriterion){
        return saveWherePortion( strWherePortionName, strDataSourceName, "", aWhereCriterion);
    }

    public boolean saveWherePortion(String strWherePortionName, Vector vGroups) {
        return saveWherePortion(strWherePortionName, "", vGroups);
    }

    public boolean saveWherePortionBySourceName(String strWherePortionName, String strDataSourceName, Vector vGroups) {
        return saveWherePortion(strWherePortionName, strDataSourceName, "", vGroups);
    }

    /**
     * The catalog is saved only when the database accepts the portion; the result is false if
     * either step fails.
     */
    protected boolean saveWherePortion(JetUWherePortion u) {
        boolean bRet = false;
        bRet = getDatabase().addWherePortion(u);
        if (bRet)
            bRet = saveCatalog();
        return bRet;
    }

    protected boolean saveWherePortion(JetUWherePortion u, String strDbName){
        boolean bRet = false;
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
        {
	        bRet = db.addWherePortion(u);
	        if (bRet)
	            bRet = saveCatalog();
        }
        else
        	LOG.debug( "Can't find database " + strDbName );
        return bRet;
    }

    public boolean modifyWherePortion(String strOldWherePortionName, String strNewWherePortionName,
    		String aNewWhereCriterion) {
        return modifyWherePortion(strOldWherePortionName, strNewWherePortionName, (Object)aNewWhereCriterion);
    }

    public boolean modifyWherePortion(String strOldWherePortionName, String strDataSourceName,
    		String strNewWherePortionName, String aNewWhereCriterion) {
        return modifyWherePortion(strOldWherePortionName, strDataSourceName, strNewWherePortionName, (Object)aNewWhereCriterion);
    }

    public boolean modifyWherePortion(String strOldWherePortionName, String strNewWherePortionName,
    		Vector vGroups) {
        return modifyWherePortion(strOldWherePortionName, strNewWherePortionName, (Object)vGroups);
    }

	public boolean modifyWherePortion(String strOldWherePortionName, String strDataSourceName,
			String strNewWherePortionName, Vector vGroups) {
		return modifyWherePortion(strOldWherePortionName, strDataSourceName, strNewWherePortionName, (Object)vGroups);
	    }

    /**
     * Looks the portion up in the default database and keeps its current source name.
     */
    public boolean modifyWherePortion(String strOldWherePortionName, String strNewWherePortionName,
    		Object o) {

        boolean bRet = false;
        JetUWherePortion u = getDatabase().getWherePortionByResourceName(strOldWherePortionName);
        if (u != null) {
            // An unknown old name gives false without saving.
            bRet = updateWherePortion(u, u.sourceName.get(), strNewWherePortionName, o);
        }
        return bRet;
    }

	/**
	 * Looks the portion up in the named data source and moves it to that source.
	 */
	public boolean modifyWherePortion(String strOldWherePortionName, String strDataSourceName,
			String strNewWherePortionName, Object o) {
		JetUDatabase db = getDatabase( strDataSourceName );
		boolean bRet = false;
		JetUWherePortion u = db.getWherePortionByResourceName(strOldWherePortionName);
		if (u != null) {
			bRet = updateWherePortion(u, strDataSourceName, strNewWherePortionName, o);
		}
		return bRet;
	}


    /**
     * A String argument replaces the criterion and a Vector replaces the groups; any other type
     * changes only the source and resource names.
     */
    boolean updateWherePortion(JetUWherePortion u, String strDbName, String strNewWherePortionName, Object o){
        boolean bRet = false;
        // Only one of the two representations is replaced, depending on the argument type.
        if(o instanceof String)
            u.setWherePortion((String)o);
        else if(o instanceof Vector)
            u.setGroups((Vector)o);
        u.setSourceName(strDbName);
        // The portion takes the new name, and the change is saved at once.
        u.setResourceName(strNewWherePortionName);
        if(true)
            bRet = saveCatalog();
        return bRet;
    }

    /**
     * Removes the portion from the default database and saves only when removal succeeded.
     */
    public boolean deleteWherePortion(String whereportionName)
    {
        boolean bRet = getDatabase().removeWherePortion(whereportionName);
        if(bRet)
            bRet = this.saveCatalog();
        return bRet;
    }

    public boolean deleteWherePortion(String strWhereportionName, String strDbName)
    {
        boolean bRet = false;
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null ) {
            bRet = db.removeWherePortion(strWhereportionName);
            if ( bRet )
                bRet = this.saveCatalog();
        }
        else
        	LOG.debug( "Can't find database " + strDbName );
        return bRet;
    }

	public Enumeration getAvailableWherePortions()
	{
		return toPortionNames( getDatabase().getWherePortions(), null );
	}

	public Enumeration getDataSourceAvailableWherePortions(String strDbName)
	{
		Vector vRtn = new Vector();
		JetUDatabase db = getDatabase( strDbName );
		if ( db != null )
			vRtn = db.getWherePortions();
		else
			LOG.debug( "Can't find database " + strDbName );
		return toPortionNames( vRtn, null );
	}

	/**
	 * A null query name keeps every portion; otherwise it keeps portions with an empty query name
	 * or one matching ignoring case. Example: A (""), B ("Q1") and C ("Q2") with "q1" give A and
	 * B.
	 */
	Enumeration toPortionNames(Vector vWhereportions, String strQueryName)
    {
        Vector vWhereportionNames = new Vector();
        int iSize = vWhereportions.size();
        JetUWherePortion wp = null;
        for (int i = 0; i < iSize; i++) {
        	wp = (JetUWherePortion) vWhereportions.elementAt(i);
        	if ( strQueryName != null )
            {
        		// An empty query name means the portion applies to every query.
        		if ( wp.getQueryName().equals("") || strQueryName.equalsIgnoreCase( wp.getQueryName() ) )
        			vWhereportionNames.addElement(wp.getResourceName());
        	}
        	else
        		vWhereportionNames.addElement(wp.getResourceName());
        }
        return vWhereportionNames.elements();
    }

    public Enumeration getAvailableWherePortions( String strQueryName )
    {
        return toPortionNames( getDatabase().getWherePortions(), strQueryName );
    }

    public Enumeration getAvailableWherePortions( String strDbName, String strQueryName )
    {
        Vector vWherePortions = new Vector();
        JetUDatabase db = getDatabase( strDbName );
        if ( db != null )
            vWherePortions = db.getWherePortions();
        else
        	LOG.debug( "Can't find database " + strDbName );
        return toPortionNames( vWherePortions, strQueryName );
    }

    public String getWherePortion( String strWherePortionName )
    {
        JetUWherePortion wp = getDatabase().getWherePortionByResourceName( strWherePortionName );
        if ( wp != null )
            return wp.getWherePortion( );
        return null;
    }

    public String getWherePortion( String strDbName, String strWherePortionName )
    {
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db == null )
    		return null;

    	JetUWherePortion wp = db.getWherePortionByResourceName( strWherePortionName );
    	if ( wp != null )
            return wp.getWherePortion( );
    	return null;
    }

    public JetUWherePortion getUWherePortion( String strWherePortionName )
    {
        return getDatabase().getWherePortionByResourceName(strWherePortionName);
    }

    public JetUWherePortion getUWherePortion( String strDbName, String strWherePortionName ){
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db == null ) {
    		LOG.debug( "Can't find database " + strDbName );
            return null;
    	}
    	return db.getWherePortionByResourceName(strWherePortionName);
    }

    public Enumeration getAvailableQueryFields(String strQueryName)
    {
        JetUQuery query = GetQueryByResourceName(strQueryName);
        // The query name is passed as the object type when fetching the entities.
        if(query != null)
            return availableQueryFields(query,getAvailableResourceEntitys(strQueryName));
        else
            return null;
    }

    public Enumeration getAvailableQueryFields( String strDbName, String strQueryName )
    {
        JetUQuery query = GetQueryByResourceName( strDbName, strQueryName );
        if ( query != null )
            return availableQueryFields( query,getAvailableResourceEntitys(strDbName,strQueryName) );
        return null;
    }

    /**
     * Builds field descriptions for a query in two passes. The first covers its physical query
     * fields except formula fields, non-group-by non-summary formulas, and parameters. The second
     * covers every column of the query's tables that have unselected columns.
     */
    public Enumeration availableQueryFields(JetUQuery query, Vector vEntitys)
    {
    	// get fields
    	int iSize = vEntitys.size();
    	JetUResourceEntity entity = null;
        Vector vFields = new Vector();
        DbColDesc col = null;
        QueryFieldDesc desc = null;
        for( int i = 0; i < iSize; i++) {
        	entity = (JetUResourceEntity)vEntitys.elementAt(i);
        	// The three cases are tested in order, so a formula field is never taken as a physical
        	// field.
        	if ( ( entity instanceof JetUQueryField && !(entity instanceof JetUFmlQueryField) )//Jet physical fields
        			|| ( entity instanceof JetUFormula && !((JetUFormula)entity).isGroupBy() && !( entity instanceof JetUSummary) ) // Jet formula, exclude sumamry formula and groupby formula
					||  entity instanceof JetUParameter) { // Jet parameter
        		desc = new QueryFieldDesc();
    	        col = entity.getColDesc( );
                desc.strFieldName = col.colName;
                desc.iSqlType = col.sqlType;
                desc.iPrecision = col.precision;
                desc.iScale = col.scale;
                desc.iNullable = col.nullable;
                // set the table
                if (entity instanceof JetUFldQueryField) {//JetField
                	// Type code 1 marks a field bound to a table column, 2 a computed column
                	// field, 3 a formula and 4 a parameter; table details are filled only for code
                	// 1.
                	desc.iFieldType = 1;
                	PsqlTable _psqlTab = ((JetUFldQueryField)entity).psqlColumn.getPsqlTable();
                	desc.strTableAlias = _psqlTab.getCorrelationName();
                    desc.bTableAlias = desc.strTableAlias != null;
                	desc.strTableQualifier = _psqlTab.getQualifier();
                	desc.strTableOwner = _psqlTab.getOwner();
                	desc.strTableName = _psqlTab.getName();
			}
                else if ( entity instanceof JetUCompColQueryField ){
                	desc.iFieldType = 2;
                }
                else if ( entity instanceof JetUFormula )
                	desc.iFieldType = 3;
                else if ( entity instanceof JetUParameter )
                	desc.iFieldType = 4;
                vFields.addElement(desc);
            }
        }
        // Get All the qbe tables which fields are not included
		Vector vRespTabs = query.getPsqlQuery().getTablesForUnselectedCols();
		// Every column of each such table becomes a type 1 description with its table's alias,
		// qualifier, owner and name.
		int iRespTabsSize = vRespTabs.size();
		PsqlTable _psqlTab = null;
		Vector vPsqlCols = null;
		for ( int i=0; i < iRespTabsSize; i++ ){
			_psqlTab = (PsqlTable)vRespTabs.elementAt(i);
			vPsqlCols = _psqlTab.getColumns();
			iSize = vPsqlCols.size();
			PsqlColumn _psqlCol = null;
			for ( int n=0; n < iSize; n++){
				_psqlCol = (PsqlColumn)vPsqlCols.elementAt(n);
				QueryFieldDesc _fieldDesc = new QueryFieldDesc();
				_fieldDesc.iFieldType = 1;
				_fieldDesc.strFieldName = _psqlCol.name;
				_fieldDesc.iSqlType = _psqlCol.type;
                _fieldDesc.iPrecision = _psqlCol.precision;
                _fieldDesc.iScale = _psqlCol.scale;
                _fieldDesc.iNullable = _psqlCol.nullable;
				_fieldDesc.strTableAlias = _psqlTab.getCorrelationName();
				_fieldDesc.bTableAlias = _fieldDesc.strTableAlias != null ;
				_fieldDesc.strTableQualifier = _psqlTab.getQualifier();
            	_fieldDesc.strTableOwner = _psqlTab.getOwner();
                _fieldDesc.strTableName = _psqlTab.getName();
                vFields.addElement(_fieldDesc);
			}
		}
        return vFields.elements();
    }

    /**
     * A missing connection raises code 2 and a type mask with bits above the lowest two raises
     * code 1. Example: 3 (table and view) passes, while TYPE_ALIAS (4) shifts to 1 and is
     * rejected.
     */
    public Vector addTableViews(String strDbcNumeric, String strTableQualifier, String strTableName, int iTypes)
            throws AddTableViewException, ClassNotFoundException, SQLException
    {
        JetUDatabase db = getDatabase();
        JetUConnection con = db.getConnection();
        if( con == null )
            throw new AddTableViewException( 2 );
        // Only TYPE_TABLE and TYPE_VIEW bits may be set.
        if( ( iTypes>>2 ) != 0 )
            throw new AddTableViewException( 1 );
        return con.addTableViews(strDbcNumeric, strTableQualifier, strTableName, iTypes);
    }

    public Vector addTableViews( String strDbcNumeric, String strDbName, String strTableQualifier, String strTableName, int iTypes)
        	throws AddTableViewException, ClassNotFoundException, SQLException
    {
    	// A missing database gives an empty vector rather than an exception.
    	JetUDatabase db = getDatabase( strDbName );
    	if ( db == null )
    		return new Vector();

        JetUConnection con = db.getConnection();
        if( con == null )
            throw new AddTableViewException( 2 );
        if( ( iTypes>>2 ) != 0 )
            throw new AddTableViewException( 1 );
        return con.addTableViews(strDbcNumeric, strTableQualifier, strTableName, iTypes);
    }

    public boolean addFileQuery(String strFileQueryName, File fSQLQuery, StringBuffer errorMessage)
    {
        return addFileQuery(strFileQueryName,"",fSQLQuery,errorMessage);
    }

    /**
     * Checks the name against the database's connection, then builds a FileQuery from the file
     * path for this catalog and database. Name errors and bad files append their message to
     * errorMessage and give false; the catalog is not saved here.
     */
    public boolean addFileQuery(String strFileQueryName, String strDbName, File fSQLQuery, StringBuffer errorMessage)
    {
        boolean added = true;
        JetUDatabase db = getDatabase(strDbName);
        if ( db == null )
            return false;
        JetUConnection con = db.getConnection();
        StringBuffer errQueryName = new StringBuffer();
        // The name test uses the connection's resource name; its error text is collected in a
        // separate buffer.
        if(db.IsFileQueryNameOK(con.getResourceName(),strFileQueryName, errQueryName))
            try {
                con.addFileQuery(strFileQueryName,FileQuery.createFileQuery(fSQLQuery.getPath(),this,strDbName));
            } catch(BadFileQueryException bFQEx) {
                added = false;
                errorMessage.append(bFQEx.getMessage());
            }
        else {
            added = false;
            errorMessage.append(errQueryName);
        }
        return added;
    }

    /**
     * Runs a full Save and turns both exception kinds into a logged false.
     */
    public boolean saveCatalog()
    {
        boolean saved = true;
        try {
            saved = this.Save();
        } catch(WriteFailureException wfe) {
            saved = false;
            if(LOG.isErrorEnabled())
                LOG.error("", wfe);
        } catch(FMLFileException ex) {
            saved = false;
            if(LOG.isErrorEnabled())
                LOG.error("", ex);
        }
        return saved;
    }

    public String toString( ) {
        return "Name: " + this.getName( );
    }

    /***************************Memory management interface**********************************/
    /**
     *  Clear memory.
     */
    public synchronized void clearMem( )
    {
        // Releases the catalog: clears the lookup maps and the static build-in node lists, deletes
        // every object in the tree after its type-specific cleanup, then removes formula entries
        // and deletes files this session generated.
        if ( LOG.isDebugEnabled())
            LOG.debug("JetUUniverse.clearMem():The refCount (Catalog hashCode:" + this.hashCode() + ") is " + this.refCount + " isCached = " + isCached);
        // The database names are collected before the tree walk, which deletes the databases.
        Vector vDbNames = getAllDatabaseNames();
        namingTable.clear();
        defaultDbByName.clear();
        nameAnalyserClassByDb.clear();
        nameAnalyserParamsByDb.clear();
        stmtCreatorClassByDb.clear();
        stmtCreatorParamsByDb.clear();
        // These lists are static, so they are reset for every catalog, not only this one.
        JetUBuildInClassNode.vAllBuildIn = null;
        JetUBuildInClassNode.vContainers = null;
        JetUBuildInClassNode.vDraws = null;
        JetUBuildInClassNode.vSpecialFields = null;
        // The iterator visits this catalog and every descendant.
        TreeIterater i = new TreeIterater(this, true);
        JetObject obj;
        while ((obj = (JetObject) i.next()) != null) {
            // Only one clearMem runs per object, chosen by the first matching type in this order.
            if (obj instanceof JetUFileQuery) {
                ((JetUFileQuery) obj).clearMem();
            } else if (obj instanceof JetUQuery) {
                ((JetUQuery) obj).clearMem();
            } else if (obj instanceof JetUDatabase) {
                ((JetUDatabase) obj).clearMem();
            }
            obj.delete();
        }
        int iSize = vDbNames.size();
        for ( int d=0; d < iSize; d++ ) {
            String strDbName = (String)vDbNames.elementAt(d);
            // Entries are removed for each name; only files whose mapping flag is true, meaning
            // this session generated them, are deleted from disk.
            File formulaFile = (File) formulaFileByDb.remove(strDbName);
            Boolean mappingExist = (Boolean)mappingNameExistByDb.remove(strDbName);
            if(formulaFile != null && mappingExist != null && mappingExist == true)
                formulaFile.delete();
        }
    }

    /**
     * Number of holders registered through refer and not yet released by free, guarded by refLock.
     */
    private int refCount = 0;
    /**
     * Volatile so free sees a change made on another thread.
     */
    private volatile boolean isCached = false;
    Object refLock = new Object();


    public int getRefCount()
	{
		synchronized (refLock)
		{
			return refCount;
		}
	}

    /**
     * Each refer should be paired with one free.
     */
    public void refer()
    {
    	synchronized (refLock)
		{
    		refCount++;
		}
        if ( LOG.isDebugEnabled())
            LOG.debug("JetUUniverse.refer():The refCount (Catalog hashCode:" + this.hashCode() + ") is " + this.refCount + " isCached = " + isCached);
    }

    /**
     * Never drops below zero. At zero, with no current universe and the catalog not cached, the
     * catalog's memory is released.
     */
    public void free()
    {
    	synchronized (refLock)
		{
        if(refCount > 0)
            refCount--;
		}
        if ( LOG.isDebugEnabled())
            LOG.debug("JetUUniverse.free():The refCount (Catalog hashCode:" + this.hashCode() + ") is " + this.refCount + " isCached = " + isCached);
        // Checks that no universe at all is current, not just that this one isn't.
        if(curUniverse == null && !isCached && refCount == 0)
            clearMem();
    }

    public void setCached(boolean flag)
    {
        isCached = flag;
    }

    public boolean isCached()
    {
        return isCached;
    }

    /**
     * Removes every child except the databases and adds a new document tree.
     */
    public void removeExceptJetUDB(){
        // Keeps only the databases, then adds a fresh document tree folder.
        Vector vChildren = this.getChildren();
        int iSize = vChildren.size();
        JetObject child = null;
        // Walking backwards keeps removal from shifting entries that are still to be visited.
        for(int i=iSize-1;i>=0;i--) {
            child = (JetObject)vChildren.elementAt(i);
            if(!(child instanceof JetUDatabase))
                this.remove(child);
        }
        this.add(new JetUDocFolder(JResource.getMessage("DocumentTree"),""));
    }

    public SQLMapInfo createSQLMapInfoOnTable( JetUTableView tv ){
        return buildSqlMapInfo(tv, getDatabase().getConnection());
    }

    public SQLMapInfo createSQLMapInfoOnTable( JetUTableView tv, String strDbName ){
        return buildSqlMapInfo(tv, getDatabase(strDbName).getConnection());
    }

    /**
     * Builds a mapping info with the table and its fields as upper-cased keys and empty values.
     * Example: table "Orders" with fields id and qty gives {ORDERS} and {ID, QTY}.
     */
    SQLMapInfo buildSqlMapInfo(JetUTableView tv, JetUConnection con ){
        SQLMapInfo mapInfo = new SQLMapInfo();
        // A null connection fails this test, so no qualifier pattern is set.
        if(con instanceof JetUConnection)
            mapInfo.setQlfOpt(con.getQualifiedNamePattern());

        // Keys are upper-cased; each value is the empty string.
        mapInfo.getTabMap().put(tv.getResourceName().toUpperCase(), "");
        Hashtable htColMap = mapInfo.getColMap();
        Vector vFields = tv.getFields();
        Enumeration e = vFields.elements();
        JetUField u = null;
        while(e.hasMoreElements()){
            u = (JetUField)e.nextElement();
            htColMap.put(u.getResourceName().toUpperCase(), "");
        }
        return mapInfo;
    }

    public JetUParameter[] getSQLStmtCreatorParams() {
        return sqlStmtCreatorParams;
    }

    /**
     * Parses the named database's setting on every call and stores a non-null result in the
     * per-database cache.
     */
    public JetUParameter[] getSQLStmtCreatorParams(String dbName) {
        JetUParameter[] params = null;
        JetUDatabase _db = getDatabase(dbName);
        if (_db != null) {
            JetUJDBCConnection con = (JetUJDBCConnection) _db.getConnection();
            if (con != null) {
                params = parseSqlParameters(con.sqlStmtCreator.get(), "SQLStmtCreator", dbName, false);
                if (params != null)
                    stmtCreatorParamsByDb.put(dbName, params);
            }
        }

        return params;
    }

    public ParameterInfo[] getDefaultParamsForSQLStmtCreator() {
        return toParameterInfos(sqlStmtCreatorParams);
    }

    public ParameterInfo[] getDefaultParamsForSQLStmtCreator(String dbName) {
        return toParameterInfos((JetUParameter[]) stmtCreatorParamsByDb.get(dbName));
    }

    public JetUParameter[] getSQLNameAnalyserParams() {
        return sqlNameAnalyserParams;
    }

    /**
     * Reads only the cache filled by InitAfterLoad and getSQLStmtCreatorParams(String); null when
     * nothing is stored.
     */
    public JetUParameter[] getSQLNameAnalyserParams(String dbName) {
        return (JetUParameter[]) nameAnalyserParamsByDb.get(dbName);
    }

    public ParameterInfo[] getDefaultParamsForSQLNameAnalyser() {
        return toParameterInfos(sqlNameAnalyserParams);
    }

    public ParameterInfo[] getDefaultParamsForSQLNameAnalyser(String dbName) {
        return toParameterInfos((JetUParameter[]) nameAnalyserParamsByDb.get(dbName));
    }

    /**
     * Null in gives null out; otherwise each parameter yields its name, type and the user input of
     * its default value.
     */
    private ParameterInfo[] toParameterInfos(JetUParameter[] params) {
        ParameterInfo[] rtl = null;
        if (params != null) {
            ParameterInfo[] pi = new ParameterInfo[params.length];
            for (int i = 0; i < params.length; i++)
                pi[i] = new ParameterInfo(params[i].getResourceName(), params[i].getType(), params[i].getDefaultValue().getUserInput());
            rtl = pi;
        }
        return rtl;
    }

    /**
     * The same literal that output and saveToJetFile pass to ReportLoader.
     */
    public String getInstancePrefix(){
        return "Catalog";
    }

    /**
    * copy database and all it's children
    */
    public void copyDatabase( JetUUniverse u,String strSourceDBName, String strDestDBName )
    {
        // Copies the source database of this catalog into u, creating the destination database if
        // needed. It copies the connection with its tables, fields, procedures and file queries,
        // then the data sources, queries, formulas, summaries, parameters, where portions,
        // hierarchical data sources and ACLs. The source database must exist.
        JetUDatabase fdb = getDatabase( strSourceDBName );
        JetUDatabase tdb = u.getDatabase( strDestDBName );
        // A missing destination is created with addDatabase and fetched again by name.
        if( tdb == null )
        {
            u.addDatabase( strDestDBName );
            tdb = u.getDatabase( strDestDBName );
        }
        JetUConnection fcon = fdb.getConnection( );
        if( fcon != null )
        {
            // The new connection comes from createNew and receives copies of each table view,
            // field by field.
            JetUConnection tcon = fcon.createNew( );
            tdb.addConnection( tcon );
            //tables
            Vector vTableViews = fcon.getTableViews( );
            for(int i=0;i<vTableViews.size();i++) {
                JetUTableView tv = ((JetUTableView)vTableViews.elementAt(i)).createNew( );
                Vector vFields = ((JetUTableView)vTableViews.elementAt(i)).getFields();
                if(vFields != null) {
                    for (int j=0; j < vFields.size();j++) {
                        JetUField uf = ((JetUField)vFields.elementAt(j)).createNew();
                        tv.addField(uf);
                    }
                }
                tcon.addTableView( tv );
            }
            //procedures
            Vector procedures = fcon.getProcedures( );
            for(int i=0;i<procedures.size();i++) {
                JetUProcedure procedure = ((JetUProcedure)procedures.elementAt(i)).cloneEntity( );
                tcon.addProcedure( procedure );
            }
            //filequeries
            Vector vFileQueries = fcon.getFileQueries( );
            for(int i=0;i<vFileQueries.size();i++) {
                tcon.addFileQueryAfterInit( ((JetUFileQuery)vFileQueries.elementAt(i)).getCopy() );
            }
        }
        // DataSources
        Vector vDatasources = fdb.getDataSources( );
        for(int i=0;i<vDatasources.size();i++) {
            JetUUserDataSource uds = ((JetUUserDataSource)vDatasources.elementAt(i)).cloneEntity();
            tdb.addDataSource( uds );
        }
        // Queries
        Vector vQueries = fdb.getQueries( );
        for(int i=0;i<vQueries.size();i++) {
            // Each query gets a copy of its SQL model under the same resource name.
            RptPsqlQuery copy = ((JetUQuery)vQueries.elementAt(i)).getPsqlQuery().getCopy( );
            JetUQuery _u = new JetUQuery(((JetUQuery)vQueries.elementAt(i)).getResourceName(), copy);
            tdb.addQuery( _u );
            // Bound after it is added, so the copy refers to the target catalog and destination
            // database.
            copy.setUniverse( u, strDestDBName );
        }
        // formulas
        Vector vFormulas = fdb.getFormulas( );
        for(int i=0;i<vFormulas.size();i++) {
            JetUFormula formula = ((JetUFormula)vFormulas.elementAt(i)).createNew();
            tdb.addFormula( formula );
        }
        // summaries
        Vector vSummaries = fdb.getSummaries( );
        for(int i=0;i<vSummaries.size();i++) {
        	JetUSummary summary = (JetUSummary)((JetUSummary)vSummaries.elementAt(i)).createNew();
        	tdb.addSummary( summary );
        }
        // Parameters
        Vector vParameters = fdb.getParameters( );
        for(int i=0;i<vParameters.size();i++) {
            JetUParameter uParameter = ((JetUParameter)vParameters.elementAt(i)).createNew();
            tdb.addParameter( uParameter );
        }
        // Called once the formulas, summaries and parameters are in place.
        tdb.FormulaModified( );
        // SQL statements/Named SQL
        Vector vWherePortions = fdb.getWherePortions( );
        for(int i=0;i<vWherePortions.size();i++) {
            JetUWherePortion uWhere = ((JetUWherePortion)vWherePortions.elementAt(i)).cloneEntity();
            tdb.addWherePortion( uWhere );
        }

        //hierdatasource
        Vector vHdss = fdb.getHierDataSources();
        for(int i=0 ;i<vHdss.size();i++) {
            JetUHierDataSource hds = ((JetUHierDataSource)vHdss.elementAt(i)).cloneHDS();
            tdb.addHierDataSource(hds);
        }

        //Acl
        Vector vAcls = fdb.getAcls();
        for(int i=0 ;i<vAcls.size();i++) {
            JetUAcl acl = ((JetUAcl)vAcls.elementAt(i)).cloneEntity();
            tdb.addAcl(acl);
        }
    }

    public JetUUniverse copySelectDatabase(Vector vSourceDBName, boolean bContainDefult, Hashtable  DBNameTable)
    {
        // Copies the listed databases into a new default catalog. When the list has no "" entry
        // and bContainDefult is false, the first source goes into the database named "" and that
        // renaming is recorded in DBNameTable. Example: ["hr", "fin"] gives hr in "" and fin in
        // fin, with DBNameTable {hr: ""}.
        JetUUniverse u = JetUUniverse.BuildDefaultUniverse( );
        int size = vSourceDBName.size();
        //copy the first database into the default database
        if(!vSourceDBName.contains("") && !bContainDefult)
        {
            // The first listed database fills the target's empty-named database.
            copyDatabase( u,(String)vSourceDBName.elementAt(0),""  );
            DBNameTable.put((String)vSourceDBName.elementAt(0),"");
            for(int i=1;i<size;i++)
            {
                String s = (String)vSourceDBName.elementAt(i);
                copyDatabase( u,s, s );
            }
        }
        else
        {
            for( int i = 0; i < size; i++ )
            {
                String s = (String)vSourceDBName.elementAt(i);
                copyDatabase( u,s, s );
            }
        }
        return u;
    }

    /**
     * Copies every database under its own name into a new default catalog.
     */
    public JetUUniverse copy( )
    {
        JetUUniverse u = JetUUniverse.BuildDefaultUniverse( );
        Vector vSourceDBName = this.getAllDatabaseNames( );
        for( int i = 0; i < vSourceDBName.size(); i++ )
        {
            String s = (String)vSourceDBName.elementAt(i);
        	copyDatabase( u,s, s );
        }
        return u;
    }

    // set the build version
    public void setVersion(int iBuildVersion) {
        // InitAfterLoad compares this build version with 65554 to decide on formula regeneration.
        buildVersion = iBuildVersion;
    }

    public int getVersion() {
        return buildVersion;
    }

    /**
     * The database is attached before it initialises itself, as in InitAfterCreate.
     */
    public JetUDatabase addDatabase(String db)
    {
        JetUDatabase d = new JetUDatabase(db,"");
        this.add( d );
        d.InitAfterCreate();
        return d;
    }

    /**
     * The empty name and the default database are never removed; false when nothing is removed.
     */
    public boolean removeDatabase(String db)
    {
        boolean bRet = false;
        if ( db.equals(""))
            return bRet;
        JetUDatabase uDb = getDatabase( db );
        // An unknown name gives false.
        if (uDb != null && !uDb.IsDefaultDB()) {
            this.remove( uDb );
            bRet = true;
        }
        return bRet;
    }

    public void setRptUserName(String userName)
    {
        rptUserName = userName;
    }

    public String getRptUserName()
    {
        return rptUserName;
    }

    /**
     * Index 0 is the report user name; any other index gives null.
     */
    public String getSpecialField(int index)
    {
        String fieldValue = null;
        switch (index) {
            case 0:
                fieldValue = rptUserName;
                break;
            default:
                break;
        }
        return fieldValue;
    }

    /**
     * A one-element list whose entry is "" when no user name is set.
     */
    public ArrayList getSpecialFields()
    {
        ArrayList specialFields = new ArrayList();
        specialFields.add(0, rptUserName != null ? rptUserName : "");
        return specialFields;
    }

    private boolean crossRefApply = false;

    public void setCrossRefApply(boolean bApply) {
        crossRefApply = bApply;
    }

    public boolean isCrossRefApply() {
        return crossRefApply;
    }

    /***
     * The time zone of the user
     */
    private String userTimeZone = "";

    public void setUserTimeZone(String zoneString) {
        userTimeZone = zoneString;
    }

    public String getUserTimeZone() {
        return userTimeZone;
    }

    /**
     * An unknown name returns false and changes nothing. Otherwise every database loses the
     * default flag, and the one with an exactly matching name gets it back.
     */
    public boolean setDefaultDatasource(String newDatasource) {
        boolean bSet = false;
        JetUDatabase db = getDatabase(newDatasource);
        if(db == null)  // if db not exist return false;
            return false;
        // Each database is first cleared so exactly the matching one ends up default.
        Vector vDatabases = getAllDatabases();
        int size = vDatabases.size();
        for (int i = 0; i < size; ++i) {
            if(vDatabases.get(i) instanceof JetUDatabase) {
                db = (JetUDatabase)vDatabases.get(i);
                db.setDefaultDB(false);
                if(db.name.get().equals(newDatasource)) {
                    db.setDefaultDB(true);
                    bSet = true;
                }
            }
        }
        return bSet;
    }

    /**
     * Static and shared by every catalog; maps the property names to indices 0 to 4.
     */
    private final static HashMap indecialMap = new HashMap(5);
    static {
        indecialMap.put("Description",      new Integer(0));
        indecialMap.put("VersionNumber",    new Integer(1));
        indecialMap.put("Name",             new Integer(2));
        indecialMap.put("Version",          new Integer(3));
        indecialMap.put("TimeZone",         new Integer(4));
    }

    public HashMap getIndecialMap()
    {
        return indecialMap;
    }

    /**
     * Replaces the stored order with the given names.
     */
    public void setOrderedParameters(Vector parameters){
        orderedParameters.clear();
        for(int i=0,size = parameters.size(); i < size;i++){
            orderedParameters.add((String)parameters.get(i));
        }
    }

    /**
     * Gathers the parameters of all databases, places those named in orderedParameters first in
     * that order, and appends the rest in database order. Example: order [B, a] with parameters A,
     * B, C gives B, A, C.
     */
    public Vector getOrderedParameters(){
    	Vector unsorted = new Vector();
    	Vector defaultDBs = getAllDatabases();
    	JetUDatabase curDb;
    	for(int i = 0, size = defaultDBs.size(); i < size; ++i){
    		curDb = (JetUDatabase)defaultDBs.elementAt(i);
    		unsorted.addAll(curDb.getParameters());
    	}
    	// Names are matched against the parameters' name property, ignoring case.
    	String[] names = orderedParameters.toStringArray();
        Vector sorted = new Vector();
        JetUParameter p;
        for(int i=0;i<names.length;i++)	{
        	for(int j = 0, size = unsorted.size(); j < size; ++j){
        		p = (JetUParameter)unsorted.elementAt(j);
        		// Only the first match per listed name is taken and removed, so a same-named
        		// parameter in another database stays in the unsorted rest.
        		if(p.name.get().equalsIgnoreCase(names[i])){
        			sorted.add(p);
        			unsorted.removeElement(p);
        			break;
        		}
        	}
        }
        // Parameters not named in the order keep their database order at the end.
        sorted.addAll(unsorted);
        return sorted;
    }

    public String[] getOrderedParameterNames(){
        Vector tempV = new Vector();
        Vector vParas = getOrderedParameters();
        for (int i = 0, size = vParas.size(); i < size; ++i){
            JetUParameter pp = (JetUParameter)vParas.get(i);
            tempV.add(pp.getResourceName());
        }
        return (String[])tempV.toArray(new String[tempV.size()]);
    }
    
    /**
     * Returns the business logic of a queryable only when it is a demand query; a missing database
     * or any other query kind gives null.
     */
    public JBusinessLogic getBC(String databaseName, String queryableName) {
    	JetUDatabase db = getDatabase(databaseName);
    	
    	// if not found db
    	if(db == null)
    		return null;
    	
    	JetUQuery query = db.GetQueryByResourceName(queryableName);
    	
    	// Only demand queries carry business logic here.
    	if(query != null && query instanceof JetUDemandQuery) {
    		return query.getBL();
    	}
    	return null;    	
    }
}
