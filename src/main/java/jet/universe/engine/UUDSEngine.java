/*
 * Runs a universe query against a user data source, a class named by the catalog entry that is
 * loaded at run time and used either as a JRUserDataSource that returns a java.sql.ResultSet or as
 * a JRResultSet that is itself cast to one. Setup goes through setQuery, which finds the catalog
 * entry, then initQuery, which creates the instance and resolves parameter names into descriptors
 * in paramsBuff, then putParameterToDataSource. That last step either wraps each descriptor as a
 * JRParameter in paramValues or substitutes the values into the entry's parameter text to form
 * sqlText. _getResultSet passes that text or map to the data source while the dynamic root class
 * loader is the context loader, and end releases the result once. prepareBuffers, getColDescs and
 * updateColMap build 1-based index arrays that map result-set columns to universe field positions,
 * with -1 marking a slot that has no field.
 */
package jet.universe.engine;

import com.mirevo.util.loader.DynamicClassManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jet.bean.EngSInfo;
import jet.connect.DbColDesc;
import jet.controls.JetObject;
import jet.datasource.JRColDesc;
import jet.datasource.JREnhancedUserDataSource;
import jet.datasource.JRParameter;
import jet.datasource.JRResultSet;
import jet.datasource.JRResultSetException;
import jet.datasource.JRSecurityUserDataSource;
import jet.datasource.JRUserDataSource;
import jet.datasource.JRUserDataSourceException;
import jet.datasource.JRUserInstanceDataSource;
import jet.datasource.LoadUserDataSourceException;
import jet.datasource.oracle.OracleProcedureUDS;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.report.JetRptColumn;
import jet.report.JetRptDBField;
import jet.universe.JetUDBField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUParameter;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;

import toolkit.db.DbTools;
import toolkit.db.ParameterFormatInvalid;

/**
 * User Data Source Engine.
 */
public class UUDSEngine extends UQueryEngine
{
    /**
     * Catalog entry for this query, looked up in setQuery; it supplies the class name, the
     * parameter text, the name/format pairs and the field list.
     */
    protected JetUUserDataSource uUDS;	
    /**
     * Assigned by initQuery only when the loaded class is a JRUserDataSource.
     */
    JRUserDataSource userDataSource = null;	
    /**
     * Assigned by initQuery only when the loaded class is a JRResultSet; together with
     * isResultSetSource it picks the branch taken in _getResultSet and end.
     */
    JRResultSet resultSet = null;	
    boolean isResultSetSource = false;	
    /**
     * Parameter text with values substituted, built only on the text branch of
     * putParameterToDataSource and then handed to sqlStatement and to the data source.
     */
    String sqlText = null;	
    /**
     * Upper-cased parameter name mapped to a JRParameter, filled only for a
     * JREnhancedUserDataSource and passed whole to its getResultSet.
     */
    Hashtable paramValues = new Hashtable();	
    /**
     * Lower-cased result-set column name mapped to its 1-based index, filled by updateColMap and
     * read by isInRst; while it is empty, isInRst treats every field as present.
     */
    Hashtable columnIndexByName = new Hashtable();	
    private static JRLogger logger=JRLogger.getLogger(UUDSEngine.class.getName());

    public UUDSEngine(JetUUniverse unvs,
                      String qryName,
                      String dsName,
                      Vector dbFields,
                      Vector formulas,
                      Vector links,
                      boolean bUseCacheQry)
        throws CannotFindEntity,
               CannotFindFrmlRefFld,
               FormulaHasGrammarError,
               CannotUseGlobalVarInFrmlWhere,
               FormulaRingException,
               ParseFormulaFailedException,
               QueryWhereFormulaGrammarError,
               FldNotFoundInQuery,
               SubLinkError
    {
        super(unvs, qryName, dsName, dbFields, formulas, links, bUseCacheQry);
        // Set after super returns, so the base engine treats this query as running on a user data
        // source.
        bUseUserDataSource = true;
    }
	
    /**
     * Context handed to a JRUserInstanceDataSource when initQuery creates it, so setInstance has
     * to be called before initQuery to take effect; otherwise the data source receives null.
     */
    private EngSInfo instance = null;
	
    public void setInstance(EngSInfo info) {
        instance = info;
    }
	
    public EngSInfo getInstance() {
        return instance;
    }

    @Override
    protected void setQuery(String strQueryName, String strDsName)
    {
        super.setQuery(strQueryName, strDsName);
        // The cast requires the resource to be a JetUUserDataSource; any other queriable type
        // fails here with ClassCastException.
        uUDS = (JetUUserDataSource) unvs.getQueriableByResourceName(strDsName, strQueryName);
    }

    /**
     * Initialize mapping fields.This method should be executed before running JetUEngine.
     */
    @Override
    protected void initMappingFields()
        throws CannotFindEntity,
               CannotFindFrmlRefFld,
               FormulaHasGrammarError,
               FldNotFoundInQuery
    {
        super.initMappingFields();

        // Each requested field must be a JetUUDSField owned by this same uUDS object, compared by
        // reference; a field of another kind or from another data source stops setup with
        // FldNotFoundInQuery naming its key.
        Enumeration e = htDbFields.keys();

        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            JetUDBField dbFld = (JetUDBField) htDbFields.get(key);

            if (dbFld instanceof JetUUDSField) {
                if (((JetUUDSField) dbFld).getUDS() != uUDS) {
                    throw new FldNotFoundInQuery(strQueryName, (String) key);
                }
            }
            else {
                throw new FldNotFoundInQuery(strQueryName, (String) key);
            }
        }
    }

    /**
     * Reset query links(are both query restriction and local restrictions) to engine.
     * @param latestLinks map to engine the set cards to the latest query restriction linked together with
     *  them selected fields, disjuncting them if there are more than one link.
     */
    @Override
    public void updateSubLink(Vector latestLinks) {
        super.updateSubLink(latestLinks);

        // Recomputing after the links change refreshes paramValues or sqlText, so the next result
        // set uses the new values; the step is skipped when there are no parameter links.
        if (!paramLinks.isEmpty()) {
            putParameterToDataSource();
        }
    }

	/**
	 * Creates the user data source and puts its query parameters to the parameter cache.
	 *
	 * @throws LoadUserDataSourceException
	 */
	@Override
	void initParamNamesInQry() throws LoadUserDataSourceException {
			// Goes through initQuery(false), so names are resolved into descriptors in paramsBuff
			// rather than only recorded in paramNamesInQry.
			initQuery();
	}
    /**
     * Create user data source instance according catalog info. Then put query parameters to
     * it, if it need parameter to run.
     * @exception LoadUserDataSourceException
     */
    @Override
    protected void initQuery()
        throws LoadUserDataSourceException
    {
	initQuery(false);
    }

    protected void initQuery(boolean findParamsInUdsOnly)
        throws LoadUserDataSourceException
    {
        String dsClassName = uUDS.getUDSClassName();

        try {
            // The class is resolved through DynamicClassManager; codes 1, 2 and 3 below separate
            // not found, not instantiable and not accessible. If the instance is neither a
            // JRUserDataSource nor a JRResultSet, neither field is assigned and isResultSetSource
            // keeps its previous value.
            Class dsClass = DynamicClassManager.getInstance().getClass(dsClassName);
            Object dsInstance = dsClass.newInstance();

            if (dsInstance instanceof JRUserDataSource) {
                userDataSource = (JRUserDataSource) dsInstance;
                isResultSetSource = false;
                if (userDataSource instanceof JRUserInstanceDataSource) {
                    ((JRUserInstanceDataSource) userDataSource).setInstance(instance);
                }
            }
            else if (dsInstance instanceof JRResultSet) {
                resultSet = (JRResultSet) dsInstance;
                isResultSetSource = true;
            }
        }
        catch (ClassNotFoundException e) {
            throw new LoadUserDataSourceException(1, dsClassName);
        }
        catch (InstantiationException e) {
            throw new LoadUserDataSourceException(2, dsClassName);
        }
        catch (IllegalAccessException e) {
            throw new LoadUserDataSourceException(3, dsClassName);
        }
        try {
            // true only records the upper-cased names in paramNamesInQry, while false builds
            // descriptors in paramsBuff; a JRUserDataSourceException from either path is reported
            // as code 3 with a fixed message.
            if(findParamsInUdsOnly) {
		putParamInUDSToBuf(true);
	    } else {
		putParamInUDSToBuf();
   	    }
        }
        catch (JRUserDataSourceException e) {
            /** @todo I18N */
            throw new LoadUserDataSourceException(3, "Can not load the parameter to a Properties object.");
        }
    }

    /**
     * Add query parameters to parameter cache, which will submit SQL statement.
     * @exception JRUserDataSourceException
     */
    protected void putParamInUDSToBuf()
        throws JRUserDataSourceException
    {
	putParamInUDSToBuf(false);
    }

    protected void putParamInUDSToBuf(boolean findParamsInUDSOnly)
        throws JRUserDataSourceException
    {
        // An enhanced data source parses its own parameter text and returns the names. Otherwise
        // DbTools pulls names from the text one at a time until it returns null.
        if (! isResultSetSource && userDataSource instanceof JREnhancedUserDataSource) {
            Vector paramNames = ( (JREnhancedUserDataSource) userDataSource).getParameterNames(uUDS.
                getParameter());
            int num = paramNames.size();
            String param = null;

            for (int i = 0; i < num; i++) {
                param = (String) paramNames.elementAt(i);
		if (findParamsInUDSOnly) {
		    // Upper-casing matches the upper-case keys used in paramsBuff.
		    paramNamesInQry.add(param.toUpperCase());
		} else {
		    //Add the parameters's objects to the parameter cache.
		    putParamToBuf(param);
		}
            }
        }
        else {
            StringBuffer usedField = new StringBuffer(uUDS.getParameter());
            String strParam = null;

            while ( (strParam = DbTools.getFirstParameterNameInString(usedField, new StringBuffer())) != null) {
		if (findParamsInUDSOnly) {
		    paramNamesInQry.add(strParam.toUpperCase());
		} else {
		    putParamToBuf(strParam);
		}
            }
        }
    }

    /**
     * Add a parameter to parameter cache defined by itself.
     * @param sqlParamName
     */
    protected void putParamToBuf(String sqlParamName)
    {
        // isSpecialField returns -1 for an ordinary name; any other result marks a built-in field,
        // which putParameterToDataSource fills in itself (case 0 there is the current user name).
        if (DbTools.isSpecialField(sqlParamName) != -1) {
            return; // Special field can't add to parameter buffer
        }

        // Only names that resolve to a JetUParameter in this data source's database are buffered.
        // Other names are dropped without error, so later paramsBuff lookups return null for them.
        JetUResourceEntity tbRes = unvs.getDatabase(dataSourceName).getResourceByName(sqlParamName);

        if (null != tbRes && tbRes instanceof JetUParameter) {
            ParamDesc paramDesc = ( (JetUParameter) tbRes).getParamDesc();

            String beColumn = paramDesc.getColumn();
            // beColumn becomes 4 only when it is 0 and the descriptor has a non-empty column; in
            // every other case it is set to 0, so a second call on a descriptor already at 4 sets
            // it back to 0.
            if (paramDesc.getBeColumn() == 0 &&
                beColumn != null &&
                beColumn.length() > 0) {
                paramDesc.setBeColumn(4);
            }
            else {
                paramDesc.setBeColumn(0);
            }

            // The upper-case key is the form putParameterToDataSource uses for its lookups.
            paramsBuff.put(sqlParamName.toUpperCase(), paramDesc);
        }
    }

    /**
     * Add query parameters with values to user data source, which it need parameter to run.
     */
    protected void putParameterToDataSource()
    {
        // Enhanced branch: each buffered descriptor becomes a JRParameter under its upper-case
        // name. Nothing is substituted into text and sqlText is left as it was.
        if (! isResultSetSource && userDataSource instanceof JREnhancedUserDataSource) {
            JRParameter jrp = null;
            Enumeration e = paramsBuff.keys();

            while (e.hasMoreElements()) {
                String sqlParamName = (String) e.nextElement();
                ParamDesc paramDesc = (ParamDesc) paramsBuff.get(sqlParamName);
                jrp = new JRParameter(paramDesc);
                paramValues.put(sqlParamName, jrp);
            }
        }
        else {
            // Text branch: walks the parameter text, appending the split text that each DbTools
            // call fills in and then the parameter's value; the split text is appended once more
            // after the loop for the remaining tail.
            StringBuffer SQLText = new StringBuffer();
            StringBuffer usedField = new StringBuffer(uUDS.getParameter());
            // Unchanged copy of the parameter text; doubleEscape checks it for the
            // extended-parameter key.
            String temp = usedField.toString();
            StringBuffer splitText = new StringBuffer();
            String strParam = null;
            // Format lookups use the name as written in the text, not upper-cased.
            Hashtable paramType = uUDS.getNameFormatPair();
            while ( (strParam = DbTools.getFirstParameterNameInString(usedField, splitText)) != null) {
                ParamDesc paramDesc = (ParamDesc) paramsBuff.get(strParam.toUpperCase());
                if (paramDesc != null) {
                    SQLText.append(splitText);
                    String paraType = (String) paramType.get(strParam);
                    // A String-typed parameter, or one with no catalog format, is inserted through
                    // the value's toString.
                    if (paramDesc.type.equalsIgnoreCase("String") || paraType == null) {
                        if(userDataSource instanceof OracleProcedureUDS){
                            SQLText.append(escapeForOracle(paramDesc.getValue().toString(),temp));
                        } else {
                            SQLText.append(paramDesc.getValue().toString());
                        }
                    }
                    else {
                        // The descriptor is shared through paramsBuff, so its own format is saved,
                        // replaced by the catalog format to render the display value in the
                        // default locale, and then restored.
                        String tempFormat = paramDesc.getFormat();
                        paramDesc.setFormat(paraType);
                        if (userDataSource instanceof OracleProcedureUDS) {
                            SQLText.append(escapeForOracle(paramDesc.getDisplayValue(paramDesc.getValue(),Locale.getDefault()), temp));
                        } else {
                            SQLText.append(paramDesc.getDisplayValue(paramDesc.getValue(),Locale.getDefault()));
                        }
                        paramDesc.setFormat(tempFormat);
                    }
                }
                else {
                    // For a name with no buffered descriptor, only special field 0 adds text: the
                    // report user name, or an empty string when it is null. Any other name appends
                    // neither its split text nor a value.
                    switch (DbTools.isSpecialField(strParam)) {
                        case 0: // current user name
                            SQLText.append(splitText);
                            if(userDataSource instanceof OracleProcedureUDS){
                                 SQLText.append(rptUserName == null ? "" : escapeForOracle(rptUserName,temp));
                            } else {
                                 SQLText.append(rptUserName == null ? "" : rptUserName);
                            }
                            break;
                    }
                }
            }
            SQLText.append(splitText);
            sqlText = SQLText.toString();
        }

    }
     // escape character used in escape string in jdbc
    private static char escapeChar = '\\';
    // semicolon char is param separator in extended parameter(param1=value1; param2=value2)
    private static char semicolonChar = ';';
    // comma char is param value separator in extended parameter(param1=value1, value2, value3; param2=value4, value5)
    private static char commaChar = ',';
    private static char ampersandChar = '&';
    /**
     * Marker looked for in the parameter text; when present, doubleEscape treats the value as an
     * extended parameter list.
     */
    private static String inParamValueKey = "INPARAMVALUE";
    /**
     * Returns null for null. A value with no comma, semicolon or ampersand is returned as it is;
     * otherwise doubleEscape puts two backslash characters in front of the separators that must be
     * read literally.
     */
    private String escapeForOracle(String value, String parameter) {
        if (value == null)
            return null;
        if (value.indexOf(commaChar) ==  -1 && value.indexOf(semicolonChar) == -1 && value.indexOf(ampersandChar) ==  -1)
            return value;
        value = doubleEscape(value, parameter);
        return value;
    }

        private String doubleEscape(String str, String parameter) {
        StringBuffer escape = new StringBuffer();
        char[] ca = str.toCharArray();
        String result = "";
        // handle the ordinary case or the param value in the sql statement
        if (parameter.indexOf(inParamValueKey) ==  -1) {
            for (int i = 0; i < ca.length; i++) {
                if (ca[i] == commaChar) {
                    escape.append(escapeChar);
                    escape.append(escapeChar);
                }
                else if (ca[i] == ampersandChar) {
                    escape.append(escapeChar);
                    escape.append(escapeChar);
                }
                escape.append(ca[i]);
            }
            result = escape.toString();
        }
            // handle the param value is extended parameter(separated by ;)
        else {
            // Extended case, first pass: walks the value from the end into a reversed buffer. Two
            // backslashes go in front of every semicolon and ampersand, but in front of a comma
            // only after more than two commas have been counted from the end, so the last two
            // commas of the value stay unescaped.
            int count = 0; // commas seen from the end of the value
            for (int i = ca.length - 1; i >= 0; i--) {
                if (ca[i] == semicolonChar) {
                    escape.append(escapeChar);
                    escape.append(escapeChar);
                }
                                // only commas after the first two from the end are escaped
                else if (ca[i] == commaChar) {
                            count++;
                                        if (count > 2) {
                        escape.append(escapeChar);
                        escape.append(escapeChar);
                    }
                }
                else if (ca[i] == ampersandChar) {
                    escape.append(escapeChar);
                    escape.append(escapeChar);
                }
                escape.append(ca[i]);
            }
            // Second pass reverses the buffer back to the original order, emitting the two
            // backslashes before an escaped character and skipping over them. Trace for "a,b,c,d":
            // the first pass gives d , c , b \ \ , a; the second gives a \ \ , b , c , d.
            char[] ca_temp = escape.toString().toCharArray();
            for (int i = ca_temp.length - 1; i >= 0; i--) {
                if (ca_temp[i] == semicolonChar) {
                    if (ca_temp[i-1] == escapeChar) {
                        result += String.valueOf(ca_temp[i-1]);
                        result += String.valueOf(ca_temp[i-1]);
                        result += String.valueOf(ca_temp[i]);
                        i -= 2;
                    } else
                        result += String.valueOf(ca_temp[i]);
                }
                else if (ca_temp[i] == commaChar) {
                    if (ca_temp[i-1] == escapeChar) {
                        result += String.valueOf(ca_temp[i-1]);
                        result += String.valueOf(ca_temp[i-1]);
                        result += String.valueOf(ca_temp[i]);
                        i -= 2;
                    } else
                        result += String.valueOf(ca_temp[i]);
                }
                else if (ca_temp[i] == ampersandChar) {
                    if (ca_temp[i-1] == escapeChar) {
                        result += String.valueOf(ca_temp[i-1]);
                        result += String.valueOf(ca_temp[i-1]);
                        result += String.valueOf(ca_temp[i]);
                        i -= 2;
                    } else
                        result += String.valueOf(ca_temp[i]);
                }
                else
                result += String.valueOf(ca_temp[i]);
            }
        }
        return result;
    }
    /**
     * Invokes the user data source object to create a database query.
     * @exception JRUserDataSourceException
     * @exception LoadUserDataSourceException
     * @exception JRResultSetException
     */
    @Override
    protected void createDbQuery()
        throws JRUserDataSourceException,
               LoadUserDataSourceException,
               JRResultSetException
    {
        // sqlStatement copies sqlText. On the enhanced branch sqlText is not assigned, so it keeps
        // its previous value, which is null until the text branch has run.
        putParameterToDataSource();

        sqlStatement = sqlText;
    }

    /**
     * Get column description.
     * @return
     */
    @Override
    public JRColDesc[] getColDescs()
    {
        // Both arrays are 1-based, and slot 0 of cds stays null. A back-index of -1 sends the
        // lookup to the local-where fields; stored indices are 1-based, which is why 1 is
        // subtracted before elementAt.
        prepareBuffers();

        int totalField = 0;

        if (vecDbFields != null) {
            totalField += vecDbFields.size();
        }
        if (haveLocalWhere()) {
            totalField += vecDbFieldsInLocalWhere.size();
        }

        if (totalField > 0) {
            JRColDesc[] cds = new JRColDesc[ (totalField) + 1];
            String alias = null;

            for (int i = 1; i <= totalField; i++) {
                if (aiDbFieldsBackIndex[i] != -1) {
                    alias = (String) vecDbFields.elementAt(aiDbFieldsBackIndex[i] - 1);
                }
                else {
                    assert vecDbFieldsInLocalWhere != null &&
                           aiDbFieldsInLocalWhereBackIndex != null :
                           "Fields in formula can not be null";
                    alias = (String) vecDbFieldsInLocalWhere.elementAt(aiDbFieldsInLocalWhereBackIndex[
                        i] - 1);
                }
                // Type, precision, scale and nullability come from the universe catalog by alias,
                // not from the data source.
                DbColDesc cd = unvs.getSQLType(dataSourceName, strQueryName, alias);
                cds[i] = new JRColDesc(alias, cd.getSqlType(), cd.getPrecision(), cd.getScale(),
                                       cd.getNullable());
            }
            return cds;
        }
        else {
            // Callers get null, not an empty array, when no fields were requested.
            return null;
        }
    }

    /**
     * Returns whether having local constraint or not.
     */
    @Override
    public boolean haveLocalWhere()
    {
        // Decided only by localLinks.
        return ! (localLinks.isEmpty());
    }

    /**
     * Prepares buffers needed for getting data from ResultSet.
     */
    @Override
    protected void prepareBuffers()
    {
        // Skipped until initQuery has created a data source, which leaves the earlier vecDbFields
        // and back-index in place; vecFormulas is refreshed in either case.
        if (userDataSource != null || resultSet != null) {
            int totalUserYUnvsFld = uUDS.getFields().size();
            int jetUnvsFldIdx = 1;
            vecDbFields = new Vector(htDbFields.size() + 1);
            // Sized by the catalog entry's field count plus one, with every slot starting at -1.
            aiDbFieldsBackIndex = new int[totalUserYUnvsFld + 1];

            for (int i = 1; i < totalUserYUnvsFld + 1; i++) {
                aiDbFieldsBackIndex[i] = -1;
            }

            // Cached query: the n-th enumerated field maps slot n to position n. Otherwise the
            // slot at the field's column index gets the running position. For example, fields with
            // column index 3 and 1, enumerated in that order, give back-index[3]=1 and
            // back-index[1]=2, and every other slot stays -1.
            if (bUseCacheQuery) {

                int dbFldIdx = 1;
                JetUDBField dbField = null;

                Enumeration e = htDbFields.keys();

                while (e.hasMoreElements()) {
                    Object key = e.nextElement();
                    dbField = (JetUDBField) htDbFields.get(key);

                    vecDbFields.addElement(key);
                    aiDbFieldsBackIndex[dbFldIdx] = jetUnvsFldIdx;
                    dbFldIdx++;
                    jetUnvsFldIdx++;
                }
            }
            else {
                JetUDBField dbField = null;
                Enumeration e = htDbFields.keys();

                while (e.hasMoreElements()) {
                    Object key = e.nextElement();
                    dbField = (JetUDBField) htDbFields.get(key);
                    // The column index must lie between 1 and the catalog field count to fit the
                    // array.
                    int index = ( (JetUUDSField) dbField).getColIndex();

                    vecDbFields.addElement(key);
                    aiDbFieldsBackIndex[index] = jetUnvsFldIdx;
                    jetUnvsFldIdx++;
                }
            }
        }
        vecFormulas = fmlsContainer.getFormulas();
    }

    /**
     * Gets result set (server engine as an exception, it will use JDBC connection).
     * @exception java.sql.SQLException
     * @exception java.lang.ClassNotFoundException
     * @exception toolkit.db.ParameterFormatInvalid
     */
    @Override
    protected void _getResultSet()
        throws SQLException,
               ClassNotFoundException,
               ParameterFormatInvalid
    {
        // A result-set source is initialized with the column descriptors and the parsed parameter
        // fields and then used directly, so its class must implement java.sql.ResultSet or the
        // cast throws ClassCastException.
        if (isResultSetSource) {
            String[] fields = uUDS.parseParameter();
            JRColDesc[] cds = getColDescs();
            resultSet.initialize(cds, fields);
            rs = (ResultSet) resultSet;
        }
        else {

            /**
             *  For support user defined layer.
             */

            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                // Data source code that loads classes through the context loader then sees the
                // dynamically loaded classes; the finally block restores the caller's loader even
                // when the call throws.
                Thread.currentThread().setContextClassLoader(DynamicClassManager.getInstance().getRootClassLoader());

                // Order of checks matters: the security path wins only when a security context
                // exists. The enhanced path receives the raw parameter text and the paramValues
                // map instead of sqlText.
                if (userDataSource instanceof JRSecurityUserDataSource && secCxt != null) {
                    rs = ( (JRSecurityUserDataSource) userDataSource).getResultSet(secCxt, sqlText);
                }
                else if (userDataSource instanceof JREnhancedUserDataSource) {
                    rs = ( (JREnhancedUserDataSource) userDataSource).getResultSet(uUDS.getParameter(),
                        paramValues,
                        true);
                }
                else if (userDataSource instanceof JRUserInstanceDataSource) {
                    rs = ( (JRUserInstanceDataSource) userDataSource).getResultSet(sqlText);
                }
                else {
                    // Before the call, an OracleProcedureUDS receives the runtime connection
                    // details, the catalog connection details when jCnnt is set, the user
                    // connection and the driver configuration.
                    if (userDataSource instanceof OracleProcedureUDS) {
                        OracleProcedureUDS oracleProUDS = (OracleProcedureUDS) userDataSource;
                        oracleProUDS.setRuntimeConnectionInfo(strURL, strJdbcDriver,
                            strUID, strPSWD);
                        if (jCnnt != null) {
                            oracleProUDS.setCatalogConnectionInfo(jCnnt.getURL(),
                                jCnnt.getJdbcDriver(),
                                jCnnt.getUID(),
                                jCnnt.getPSWD());
                        }

                        oracleProUDS.setConnection(userDbConnection);
                        oracleProUDS.setJdbcDriversConfig(jdbcDriversConfig);
                    }
                    rs = userDataSource.getResultSet(sqlText);
                }
            }
            finally {
                Thread.currentThread().setContextClassLoader(loader);
            }
        }
        // Marks the result as open so end releases it again.
        closed = false;
    }
	/**
	 * Guards end against releasing twice; _getResultSet resets it.
	 */
	boolean closed = false;
    /**
     * Ends using engine and releases needed resources.
     * @exception java.sql.SQLException
     */
    @Override
    public void end() throws SQLException
    {
	// Released while the same root class loader is the context loader, as at creation. The user
	// connection is closed and cleared only when needCloseSettingConnection says so.
	if(!closed) {
		if (!isResultSetSource) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(DynamicClassManager.getInstance().getRootClassLoader());
				userDataSource.releaseResultSet();
			} finally {
				Thread.currentThread().setContextClassLoader(loader);
			}
		} else {
			resultSet.close();
		}
	
		if (needCloseSettingConnection() && userDbConnection != null) {
			userDbConnection.close();
			userDbConnection = null;
		}
		closed = true;
	}
    }

    /**
     * Judges if this engine could support sublink or not defined in server.
     */
    @Override
    public boolean supportServerSubLink()
    {
        return false;
    }

    /**
     * Do not support ORDER BY for user defined data sources.
     */
    @Override
    public boolean supportOrderBy()
    {
        // Sorting is not passed to the data source, and setOrderBy below accepts and ignores sort
        // fields.
        return false;
    }

    @Override
    public void setOrderBy(java.util.Vector sortFld, java.util.Vector sequence)
    {
    }

    /**
     * Returns whether the result set fields count is less than the Universe fields count
     */
    @Override
    public boolean metaChanged(ResultSet rs) throws SQLException
    {
        ResultSetMetaData rsmd = rs.getMetaData();
        // When the catalog entry specifies its metadata, no change is reported. Otherwise fewer
        // columns than universe fields counts as changed: 3 columns against 5 fields gives true,
        // and 6 against 5 gives false.
        if (!uUDS.specifyMetaData.get() && rs != null && rsmd != null) {
            int colsCount = rsmd.getColumnCount();
            int universeSize = getTotalCols().size();
            return colsCount < universeSize;
        } else {
            return false;
        }
    }

    /**
     * Returns the map between the column index in result set and Universe column index
     */
    @Override
    public int[] updateColMap(ResultSet rs) throws SQLException
    {
        int rsIdx = 0;
        int unvsFldIdx = 1;
        Object key = null;
        ResultSetMetaData rsmd = rs.getMetaData();
        int rsCount = rsmd.getColumnCount();

        // Indexed by the 1-based result-set column, each slot holds the field position, or -1 when
        // no field matches that column.
        int[] backIdx = new int[getTotalCols().size() + 1];

        for (int i = 1; i < backIdx.length; i++) {
            backIdx[i] = -1;
        }

        for (int i = 1; i <= rsCount; i++) {
            // Lower-casing makes the name match case-insensitive; with duplicate column names the
            // later index wins. Entries are added to the existing map rather than replacing it.
            columnIndexByName.put(rsmd.getColumnName(i).toLowerCase(), new Integer(i));
        }

        String fieldName = null;
        Enumeration e = htDbFields.keys();
        // The position advances for every field in htDbFields enumeration order, matched or not.
        // With fields A then B and columns (b, a), the result is backIdx[2]=1 and backIdx[1]=2.
        while (e.hasMoreElements()) {
            key = e.nextElement();
            fieldName = ( (JetUDBField) htDbFields.get(key)).getFldName().toLowerCase();
            if (columnIndexByName.containsKey(fieldName)) {
                backIdx[( (Integer) columnIndexByName.get(fieldName)).intValue()] = unvsFldIdx;
                unvsFldIdx++;
            } else {
                unvsFldIdx++;
            }
        }
        return backIdx;
    }

    /**
     * Filter fields, only return fields in result set
     * @param column
     * @return
     */
    public boolean isInRst(JetRptColumn column) {
        JetUDBField dbField = null;
        String fieldName = null;
        // When several refers are JetRptDBField, the last one's column name is used.
        JetObject[] refers = column.refers.get();
        for (int i = 0; i < refers.length; i++) {
            if (refers[i] instanceof JetRptDBField) {
                fieldName = ((JetRptDBField) refers[i]).columnName.get();
            }
        }
        if (fieldName != null) {
            dbField = (JetUDBField)htDbFields.get(fieldName);
        }
        if (dbField != null) {
            String name = dbField.getFldName().toLowerCase();
            // An empty map means updateColMap has not filled it yet, so the field is counted as
            // present.
            if (columnIndexByName.size() <= 0) {
                return true;
            }
            else {
                return columnIndexByName.containsKey(name);
            }
        } else {
            /*
             * For field is not DBField, it is always in result.
             */
            return true;
        }
    }
    @Override
    public Vector getTotalCols() {
        // The catalog entry's field list, which also sets the array sizes in metaChanged and
        // updateColMap.
        return uUDS.getFields();
    }

    @Override
    protected void setUserDefinedSqlString() {
    };
    public void setJetUJDBCConnection(JetUJDBCConnection jCnnt) {
        // A null argument is ignored and the earlier connection stays; _getResultSet reads catalog
        // connection details from it.
        if (jCnnt != null) {
            this.jCnnt = jCnnt;
        }
    }
}
