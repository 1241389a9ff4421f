/*
 * Builds key objects for report catalog resources (column, table, connection and query keys) and
 * compares collections of column keys. Overloaded create methods pick a conversion by the runtime
 * type of the catalog entity and fill in ColumnKeyImpl, TableKeyImpl, ConnectionKeyImpl or
 * QueryKeyImpl instances. The central query create resolves a queriable and picks or derives a
 * connection key. It then runs a UQueryEngine or a QueryTransform to get SQL text or a relation
 * expression, and for ordinary queries gathers table and column keys through collectKeys and
 * convert. The class has no fields, so state lives only in each call, such as the Hashtables that
 * collectKeys hands to convert.
 */
package jet.universe.tools.impl;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.schema.relational.RelationModel;
import com.mirevo.dataservice.schema.relational.TransformDataField;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.DSDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbDataField;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbRelationModel;
import com.mirevo.dataservice.util.SFT;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.naming.NamingException;

import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbDate;
import jet.connect.DbQuery;
import jet.connect.DbTime;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineFactory;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.RawDataQueryOption;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine.util.StringTools;
import jet.dataengine.xml.MetadataContainerImpl;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.transform.QueryTransform;
import jet.dataengine8.query.DataSourceQuery;
import jet.datasource.InputStreamFactory;
import jet.datasource.JRResultSetException;
import jet.datasource.JRUserDataSourceException;
import jet.datasource.LoadUserDataSourceException;
import jet.exception.FormulaRingException;
import jet.exception.ParseFormulaFailedException;
import jet.universe.JetUCompColQueryField;
import jet.universe.JetUConnection;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUField;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFileQueryField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFmlQueryField;
import jet.universe.JetUHDSTable;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUProcField;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUResourceField;
import jet.universe.JetUTableView;
import jet.universe.JetUUDSField;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.JetUXMLConnection;
import jet.universe.engine.UQueryEngine;
import jet.universe.exception.CannotFindEntity;
import jet.universe.exception.CannotFindFrmlRefFld;
import jet.universe.exception.CannotFindQuery;
import jet.universe.exception.CannotUseGlobalVarInFrmlWhere;
import jet.universe.exception.FldNotFoundInQuery;
import jet.universe.exception.FormulaHasGrammarError;
import jet.universe.exception.ParameterNotResolved;
import jet.universe.exception.QueryWhereFormulaGrammarError;
import jet.universe.exception.SubLinkError;
import jet.universe.psql.RptPsqlFormulaColumn;
import jet.universe.psql.RptPsqlQuery;
import jet.universe.tools.IColumnKey;
import jet.universe.tools.IConnectionKey;
import jet.universe.tools.IMappingName;
import jet.universe.tools.IQueryKey;
import jet.universe.tools.ITableKey;
import jet.universe.tools.JinfonetComparable;

import toolkit.db.PsqlSelColumn;
import toolkit.db.StmtSelCol;
import toolkit.db.api.SQLStmtCreator;
import toolkit.db.gui.ConnectionsBroker;

public class QueryToolkits {

    /**
     * Query-field subtypes are tested before resource-field subtypes, and the first matching
     * branch decides the converter. Any other entity type leaves the key null and ends in
     * IllegalArgumentException. A null entity fails every instanceof test and then throws
     * NullPointerException when the message reads getClass(). The Set argument is not consulted.
     */
    public static IColumnKey create(
            JetUResourceEntity resourceEntity,
            Set jetU7ProductColumns) {
        IColumnKey columnKey = null;
        if (resourceEntity instanceof JetUQueryField) {
            if (resourceEntity instanceof JetUCompColQueryField) {
                columnKey = columnKeyFromCompColQueryField((JetUCompColQueryField) resourceEntity);
            } else if (resourceEntity instanceof JetUFldQueryField) {
                columnKey = columnKeyFromFldQueryField((JetUFldQueryField) resourceEntity);
            } else if (resourceEntity instanceof JetUFmlQueryField) {
                columnKey = columnKeyFromFmlQueryField((JetUFmlQueryField) resourceEntity);
            }
        } else if (resourceEntity instanceof JetUResourceField) {
            if (resourceEntity instanceof JetUField) {
                columnKey = columnKeyFromJetField((JetUField) resourceEntity);
            } else if (resourceEntity instanceof JetUFileQueryField) {
                columnKey = columnKeyFromFileQueryField((JetUFileQueryField) resourceEntity);
            } else if (resourceEntity instanceof JetUProcField) {
                columnKey = columnKeyFromProcField((JetUProcField) resourceEntity);
            } else if (resourceEntity instanceof JetUUDSField) {
                columnKey = columnKeyFromUDSField((JetUUDSField) resourceEntity);
            }
        }

        if (columnKey != null) {
            return columnKey;
        }
        // Reached for entity types with no converter branch, and for branches whose converter
        // returned null, although none of the shown converters returns null.
        throw new IllegalArgumentException("Unknow Field Type["
                + resourceEntity.getClass().getName() + "]");
    }

    /**
     * Converts a plain catalog field. It shares its steps with the file, procedure, UDS,
     * computed-column, field-query and formula-query converters below, so a change to one usually
     * belongs in all six. Nullability goes through applyNullableType, so an unexpected nullable
     * code from the field throws IllegalArgumentException here.
     */
    private static IColumnKey columnKeyFromJetField(JetUField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        // For an array column the key's SQL type becomes java.sql.Types.ARRAY and the field's own
        // type, converted by Types.sqlTypeToType, becomes the base type. For example, an array of
        // integers is stored as ARRAY with the integer type as base. A non-array column stores the
        // converted type directly.
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        // Length takes the same precision value as the line above; the field exposes no separate
        // length here.
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        return columnKey;
    }

    /**
     * Wraps a resource or alias name in a new MappingNameImpl. Map lookups in convert and set
     * membership in collectKeys depend on how MappingNameImpl defines equality.
     */
    private static IMappingName mappingNameOf(String aResouceName) {
        return new MappingNameImpl(aResouceName);
    }

    /**
     * Translates the three JDBC DatabaseMetaData nullability constants (attributeNoNulls,
     * attributeNullable, attributeNullableUnknown) into the matching
     * IColumnKey.ColumnNullableType. Any other value throws IllegalArgumentException, so every
     * converter that calls this fails on such input instead of leaving nullability unset.
     */
    private static void applyNullableType(ColumnKeyImpl columnKey,
                                          int nullableType) {
        switch (nullableType) {
            case DatabaseMetaData.attributeNoNulls:
                columnKey.setNullableType(IColumnKey.ColumnNullableType.ColumnNoNulls);
                break;
            case DatabaseMetaData.attributeNullable:
                columnKey.setNullableType(IColumnKey.ColumnNullableType.columnNullable);
                break;
            case DatabaseMetaData.attributeNullableUnknown:
                columnKey
                        .setNullableType(IColumnKey.ColumnNullableType.columnNullableUnknown);
                break;
            default:
                throw new IllegalArgumentException("Unknow Null able Type :["
                        + nullableType + "]");
        }
    }

    /**
     * Same steps as columnKeyFromJetField, applied to a file-query field.
     */
    private static IColumnKey columnKeyFromFileQueryField(JetUFileQueryField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        return columnKey;
    }

    /**
     * Same steps as columnKeyFromJetField, applied to a stored-procedure field.
     */
    private static IColumnKey columnKeyFromProcField(JetUProcField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        return columnKey;
    }

    /**
     * Same steps as columnKeyFromJetField, applied to a user-data-source field.
     */
    private static IColumnKey columnKeyFromUDSField(JetUUDSField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        return columnKey;
    }

    /**
     * Same steps as columnKeyFromJetField, plus the computed column's expression string copied
     * into the key.
     */
    private static IColumnKey columnKeyFromCompColQueryField(JetUCompColQueryField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        // Only this converter and the formula-field one record an expression; the other field
        // kinds leave it unset.
        columnKey.setExpression(jetUField.getExpression());
        return columnKey;
    }

    /**
     * Same steps as columnKeyFromJetField, applied to a field-backed query field, with no
     * expression.
     */
    private static IColumnKey columnKeyFromFldQueryField(JetUFldQueryField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        return columnKey;
    }

    /**
     * Same steps as columnKeyFromJetField, plus the formula field's expression copied into the
     * key.
     */
    private static IColumnKey columnKeyFromFmlQueryField(JetUFmlQueryField jetUField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        DbColDesc colDesc = jetUField.getColDesc();
        columnKey.setColumnName(jetUField.getFldName());
        columnKey.setColumnIndex(colDesc.getColIndex());
        applyNullableType(columnKey, jetUField.getNullable());
        columnKey.setArray(colDesc.isArray());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(Types
                    .sqlTypeToType(jetUField.getSqlType()));
        } else {
            columnKey.setSqlType(Types.sqlTypeToType(jetUField.getSqlType()));
        }
        columnKey.setPrecision(jetUField.getPrecision());
        columnKey.setLength(jetUField.getPrecision());
        columnKey.setScale(jetUField.getScale());
        columnKey.setMappingName(mappingNameOf(jetUField.getResourceName()));
        columnKey.setCurrency(colDesc.isCurrency());
        columnKey.setExpression(jetUField.getExpression());

        return columnKey;
    }

    /**
     * Builds a JDBC_Catalog connection key straight from the catalog's stored driver, URL, user id
     * and password. No connection is opened.
     */
    public static IConnectionKey create(
            final JetUJDBCConnection jetUJDBCConnection) {
        ConnectionKeyImpl connectionKey = new ConnectionKeyImpl();
        connectionKey.setConnectionType(IConnectionKey.ConnectionType.JDBC_Catalog);
        connectionKey.setDriverClassName(jetUJDBCConnection.getJdbcDriver());
        connectionKey.setUrl(jetUJDBCConnection.getURL());
        connectionKey.setUserName(jetUJDBCConnection.getUID());
        connectionKey.setPassword(jetUJDBCConnection.getPSWD());
        // Catalog and driver versions are not known from the catalog entry, so the catalog is null
        // and both versions are fixed at -1.
        connectionKey.setCurrentCatalog((String) null);
        connectionKey.setDriverMajorVersion(-1);
        connectionKey.setDriverMinorVersion(-1);
        return connectionKey;
    }

    /**
     * Passes a null InputStreamFactory, so this overload always takes the URI branch of the
     * three-argument form.
     */
    public static IConnectionKey create(JetUXMLConnection jetUXMLConnection, ParameterValueList parameterValueList) throws DSException {
        return create(jetUXMLConnection, null, parameterValueList);
    }

    public static IConnectionKey create(JetUXMLConnection jetUXMLConnection,
            InputStreamFactory factory, ParameterValueList parameterValueList) throws DSException {
        ConnectionKeyImpl connectionKey = new ConnectionKeyImpl();
        // With a factory the key is typed XMLDataSource_InputFactory and gets no schema URL or
        // instance URI. Only the URI branch reads the XML metadata.
        if (factory != null) {
            connectionKey.setConnectionType(IConnectionKey.ConnectionType.XMLDataSource_InputFactory);
        } else {
            connectionKey.setConnectionType(IConnectionKey.ConnectionType.XMLDataSource_URI);
            MetadataContainerImpl metadataContainer = jetUXMLConnection.getXMLMetadata();
            connectionKey.setUrl(metadataContainer.getSchemaURI());

            XMLInstanceSource xmlInstanceSource = metadataContainer.getInstSource();
            try {
                // The parameter values are set on the instance source before its URI is read, so
                // the URI is resolved with these parameters.
                xmlInstanceSource.setParamValueList(parameterValueList);
                connectionKey.setInstanceUri(xmlInstanceSource.getInstURI());
            } catch (DSException e) {
                connectionKey.setInstanceUri("");
            }
        }

        // XML keys carry no JDBC driver, credentials or catalog, so these are cleared and both
        // driver versions are set to -1.
        connectionKey.setDriverClassName((String) null);
        connectionKey.setUserName((String) null);
        connectionKey.setPassword((String) null);
        connectionKey.setCurrentCatalog((String) null);
        connectionKey.setDriverMajorVersion(-1);
        connectionKey.setDriverMinorVersion(-1);

        connectionKey.setCurrentCatalog((String) null);
        return connectionKey;
    }

    /**
     * Maps a catalog table or view onto a table key: the qualifier becomes the catalog name, the
     * owner becomes the schema name, and the resource name becomes the mapping name. The table
     * type is left null.
     */
    public static ITableKey create(JetUTableView jetUTableView) {
        TableKeyImpl tableKey = new TableKeyImpl();
        tableKey.setTableName(jetUTableView.getTableName());
        tableKey.setCatalogName(jetUTableView.getQualifier());
        tableKey.setMappingName(mappingNameOf(jetUTableView.getResourceName()));
        tableKey.setTableType(null);
        tableKey.setSchemaName(jetUTableView.getOwner());

        return tableKey;
    }

    /**
     * Builds a table key for a transform relation. The relation's name is the table name and its
     * alias is the mapping name; catalog and schema stay null.
     */
    public static ITableKey create(TransformRelationModel relationModel) {
        TableKeyImpl tableKey = new TableKeyImpl();
        tableKey.setTableName(relationModel.getName());
        tableKey.setCatalogName((String) null);
        tableKey.setMappingName(mappingNameOf(relationModel.getAliasName()));
        tableKey.setSchemaName(null);
        return tableKey;
    }

    public static ITableKey create(JetUHDSTable hdsTable) {
        return new TableKeyImpl();
    }

    /**
     * Builds a column key for a transform field. The field's data type goes through
     * Types.typeToSQLType, the reverse direction of the field converters above. The column index
     * is -1, the column is never an array, and nullability is always unknown because the transform
     * field supplies none.
     */
    public static IColumnKey create(TransformDataField transformDataField) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();
        columnKey.setArray(false);
        columnKey.setSqlType(Types.typeToSQLType(transformDataField.getDataType()));
        columnKey.setColumnIndex(-1);
        columnKey.setColumnName(transformDataField.getName());
        columnKey.setMappingName(mappingNameOf(transformDataField.getAliasName()));
        columnKey.setCurrency(transformDataField.isCurrency());
        columnKey.setPrecision(transformDataField.getPrecision());
        columnKey.setLength(transformDataField.getLength());
        columnKey.setScale(transformDataField.getScale());
        columnKey.setNullableType(IColumnKey.ColumnNullableType.columnNullableUnknown);
        return columnKey;
    }

    /**
     * Looks up the queriable by data source and query name, derives its connection through
     * QueryTransform, and delegates to the eight-argument create. A non-null connectionKey there
     * takes the place of one derived from that connection.
     */
    public static IQueryKey create(JetUUniverse aUniverse,
                                   String dataSourceName, String queryName, ParameterValueList parameterValueList,
                                   SpecialFields specialFields, IConnectionKey connectionKey) throws DSException,
            CannotFindEntity, CannotFindFrmlRefFld, FormulaHasGrammarError,
            CannotUseGlobalVarInFrmlWhere, FormulaRingException,
            ParseFormulaFailedException, QueryWhereFormulaGrammarError,
            FldNotFoundInQuery, CannotFindQuery, SubLinkError,
            LoadUserDataSourceException, JRUserDataSourceException,
            JRResultSetException, ParameterNotResolved, ConditionException {
        JetUQueriable jUQueriable = getJetUQueriable(aUniverse, dataSourceName,
                queryName);
        JetUConnection aConnection = QueryTransform.getJetUConnection(jUQueriable);
        return create(aUniverse, aConnection, jUQueriable, dataSourceName,
                queryName, parameterValueList, specialFields, connectionKey);
    }

    /**
     * Same lookup as the overload above, but passes a null connection key, so the eight-argument
     * create always derives one from the queriable's connection.
     */
    public static IQueryKey create(
            JetUUniverse aUniverse,
            String dataSourceName, String queryName, ParameterValueList parameterValueList,
            SpecialFields specialFields) throws DSException, CannotFindEntity,
            CannotFindFrmlRefFld, FormulaHasGrammarError,
            CannotUseGlobalVarInFrmlWhere, FormulaRingException,
            ParseFormulaFailedException, QueryWhereFormulaGrammarError,
            FldNotFoundInQuery, CannotFindQuery, SubLinkError,
            LoadUserDataSourceException, JRUserDataSourceException,
            JRResultSetException, ParameterNotResolved, ConditionException {

        JetUQueriable jUQueriable = getJetUQueriable(aUniverse, dataSourceName,
                queryName);
        JetUConnection aConnection = QueryTransform.getJetUConnection(jUQueriable);

        return create(aUniverse, aConnection, jUQueriable, dataSourceName,
                queryName, parameterValueList, specialFields, null);
    }

    /**
     * Lookup by data source name and query name in the universe. Both query-key overloads above
     * resolve their queriable through this method.
     */
    public static JetUQueriable getJetUQueriable(
            JetUUniverse aUniverse,
            String dataSourceName,
            String queryName) {
        return aUniverse.getQueriableByResourceName(dataSourceName, queryName);
    }

    /**
     * Returns null for demand queries and HDS tables, so callers must handle a null key. Every
     * other queriable gets a QueryKeyImpl. Its query type, SQL statement and type-specific fields
     * depend first on whether it is a query, procedure, file query or user data source, and for
     * queries also on the connection type.
     */
    public static IQueryKey create(final JetUUniverse aUniverse,
                                   final JetUConnection aConnection, final JetUQueriable jUQueriable,
                                   final String dataSourceName, final String queryName,
                                   final ParameterValueList parameterValueList,
                                   final SpecialFields specialFields, final IConnectionKey connectionKey)
            throws DSException, CannotFindEntity, CannotFindFrmlRefFld,
            FormulaHasGrammarError, CannotUseGlobalVarInFrmlWhere,
            FormulaRingException, ParseFormulaFailedException,
            QueryWhereFormulaGrammarError, FldNotFoundInQuery,
            CannotFindQuery, SubLinkError, LoadUserDataSourceException,
            JRUserDataSourceException, JRResultSetException,
            ParameterNotResolved, ConditionException {

        if (jUQueriable instanceof JetUDemandQuery) {
            return null;
        } else if (jUQueriable instanceof JetUHDSTable) {
            return null;
        } else {
            final QueryKeyImpl queryKey = new QueryKeyImpl();

            queryKey.setUniverseName(aUniverse.getName());

            IConnectionKey connectionKey2 = null;
            // A caller-supplied connection key wins. Otherwise the key is derived from the
            // connection type: XML goes through the URI overload with the parameter list, and JDBC
            // copies the catalog's credentials. When no key is supplied, a null connection throws
            // NullPointerException while the error message is built.
            if (connectionKey == null) {
                if (aConnection instanceof JetUXMLConnection) {
                    connectionKey2 = QueryToolkits.create((JetUXMLConnection) aConnection, parameterValueList);
                } else if (aConnection instanceof JetUJDBCConnection) {
                    connectionKey2 = QueryToolkits.create((JetUJDBCConnection) aConnection);
                } else {
                    throw new IllegalArgumentException(
                            "Unknow Connection Type:[" + aConnection.getClass().getName() + "]");
                }
            } else {
                connectionKey2 = connectionKey;
            }
            queryKey.setConnectionKey(connectionKey2);

            queryKey.setMappingName(mappingNameOf(jUQueriable.getResourceName()));

            queryKey.setDataSourceName(dataSourceName);

            queryKey.setParameterValueList(parameterValueList);

            Vector jrParametersName = null;
            // Without a parameter list the query engine gets an empty parameter-name vector
            // instead of null.
            if (parameterValueList != null) {
                jrParametersName = RawDataQueryTools.getParameterName4QueryEngine(parameterValueList);
            } else {
                jrParametersName = new Vector(0);
            }

            // Field mapping names of the queriable tell UQueryEngine which columns to produce; the
            // query, procedure, file-query and UDS branches below pass them to createQueryEngine.
            Vector mappingNamesVector = RawDataQueryTools.getFieldMappigNames(jUQueriable);

            UQueryEngine aQueryEngine = null;
            if (jUQueriable instanceof JetUQuery) {
                JetUQuery jUQuery = (JetUQuery) jUQueriable;
                RptPsqlQuery psqlQuery = ((JetUQuery) jUQueriable).getPsqlQuery();

                // JDBC connection types run the product query engine; XML types build a relation
                // expression instead. Any other connection type throws IllegalArgumentException.
                switch (connectionKey2.getConnectionType()) {
                    case JDBC_Catalog:
                    case JDBC_Object:
                    case JDBC_JNDI:
                    case JDBC_ConnectionInfo:
                        // The engine is created, initialized and started before any of the three
                        // JDBC sub-cases, so its SQL is available to all of them.
                        aQueryEngine = createQueryEngine(aUniverse,
                                jUQueriable, dataSourceName, queryName,
                                mappingNamesVector, parameterValueList,
                                jrParametersName);

                        // Priority order: a query with the SQL statement creator enabled is
                        // dynamic even if it also has a user-defined statement. A non-blank
                        // user-defined statement comes next, and everything else is a normal
                        // query.
                        if (jUQuery.enableSQLStmtCreator.get()) {
                            queryKey.setQueryType(IQueryKey.QueryType.PSQLQuery_DynamicSQLCreator);
                            queryKey.setSqlStatement(aQueryEngine.getDBQuery()
                                    .getSqlStatement(true));

                            SQLStmtCreator sqlStmtCreator = aUniverse
                                    .createSQLStmtCreator(dataSourceName);
                            // The creator's class name is recorded only when the universe returns
                            // a creator for this data source; otherwise the key stays dynamic
                            // without a class name.
                            if (sqlStmtCreator != null) {
                                String clazzName = sqlStmtCreator.getClass()
                                        .getName();
                                queryKey.setDynamicSQLCreatorClazzName(clazzName);
                            }

                        } else if (!StringTools.isEmptyStringWithTrim(psqlQuery
                                .getUserDefinedQueryStmt())) {
                            queryKey.setQueryType(IQueryKey.QueryType.PSQLQuery_UserDefine);
                            queryKey.setSqlStatement(aQueryEngine.getDBQuery()
                                    .getSqlStatement(true));
                        } else {
                            queryKey.setQueryType(IQueryKey.QueryType.PSQLQuery_Normal);
                            // 收集所有的Table Keys和Column Keys
                            Set ColumnKeys = collectKeys(aUniverse, dataSourceName, queryName,
                                    queryKey, psqlQuery, new ArrayList());
                            queryKey.setColumnKeys(ColumnKeys);

                            queryKey.setIgnorePredicateIfParamIsNull(psqlQuery
                                    .isIgnorePredicateIfParamIsNull());

                            DbQuery dbQuery = aQueryEngine.getDBQuery();
                            queryKey.setSqlStatement(dbQuery.getSqlStatement(true));
                            queryKey.setQueryStringWithoutMetadata(dbQuery.getQueryStringWithoutMetadata());

                            // The QBE condition for the query, resolved with the current parameter
                            // values, is stored as a one-element list.
                            List qbeConditions = new ArrayList();
                            qbeConditions
                                    .add(RawDataQueryTools.getQBEConditionExpression(jUQuery, dataSourceName,
                                            queryName, aUniverse, parameterValueList));
                            queryKey.setQbeConditions(qbeConditions);
                        }

                        break;
                    case XMLDataSource_URI:
                    case XMLDataSource_InputFactory:
                        queryKey.setQueryType(IQueryKey.QueryType.PSQLQuery_Normal);
                        List mappingNames = new ArrayList();
                        // Here the collected mapping names are kept, because they tell the
                        // DataSourceQuery below which fields to read.
                        Set ColumnKeys = collectKeys(aUniverse, dataSourceName, queryName,
                                queryKey, psqlQuery, mappingNames);

                        // A DataSourceQuery is set up with the catalog, names, mapping names,
                        // default options, parameters and special fields. QueryTransform reads it
                        // and produces the relation expression.
                        DataSourceQuery dataSourceQuery = (DataSourceQuery) DataEngineFactory.createDataEngine()
                                .createDataSourceQuery(1);
                        dataSourceQuery.setCatalog(aUniverse);
                        dataSourceQuery.setDataSourceName(dataSourceName);
                        dataSourceQuery.setQueryName(queryName);

                        try {
                            dataSourceQuery.setJavaFormula(aUniverse.loadJavaFormula());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dataSourceQuery.setMappingNames((String[]) mappingNames
                                .toArray(SFT.ZERO_STRING_ARRAY));
                        dataSourceQuery.setOption(RawDataQueryOption.defaultOption);
                        dataSourceQuery.setParameterValues(parameterValueList);
                        // Fresh special fields use the current time for both the modified and
                        // print date and time, so the expression is built at that moment.
                        SpecialFields mySQF = new SpecialFields();
                        mySQF.setUserName(new DbChar("a"));
                        Date now = new Date();
                        java.sql.Date sqlDate = new java.sql.Date(now.getTime());
                        mySQF.setModifiedDate(new DbDate(sqlDate));
                        mySQF.setModifiedTime(new DbTime(new Time(now.getTime())));

                        mySQF.setPrintDate(new DbDate(sqlDate));
                        mySQF.setPrintTime(new DbTime(new Time(now.getTime())));
                        dataSourceQuery.setSpecialFields(mySQF);

                        QueryTransform transform = new QueryTransform();
                        FetchMessage message = new FetchMessage();

                        // Passes null for the two middle arguments of getQueryInfo and a fresh
                        // FetchMessage. The relation expression it returns is stored, and its
                        // string form becomes the key's SQL statement.
                        IExpression relationExpression = transform
                                .getQueryInfo(dataSourceQuery, null, null, message)
                                .getRelationExpression();
                        queryKey.setRelationExpression(relationExpression);
                        queryKey.setColumnKeys(ColumnKeys);
                        queryKey.setSqlStatement(relationExpression.toExpString());
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unknow Connection Type ["
                                        + connectionKey2.getConnectionType()
                                        + "]");
                }

            } else if (jUQueriable instanceof JetUProcedure) {
                JetUProcedure procedure = (JetUProcedure) jUQueriable;

                // Stored procedures also run the query engine. The SQL comes from the engine
                // itself rather than from its DbQuery, and qualifier, owner and procedure name
                // identify the call.
                queryKey.setQueryType(IQueryKey.QueryType.StoreProcedure);
                aQueryEngine = createQueryEngine(aUniverse, jUQueriable,
                        dataSourceName, queryName, mappingNamesVector,
                        parameterValueList, jrParametersName);

                queryKey.setQualifier(procedure.getQualifier());
                queryKey.setOwner(procedure.getOwner());
                queryKey.setProcedureName(procedure.getProcedureName());
                queryKey.setSqlStatement(aQueryEngine.getSqlStatement());
            } else if (jUQueriable instanceof JetUFileQuery) {
                JetUFileQuery jFileQuery = (JetUFileQuery) jUQueriable;

                // A file query takes its SQL from the started engine's DbQuery, and its qualifier
                // is copied into the key.
                queryKey.setQueryType(IQueryKey.QueryType.FileQuery);
                aQueryEngine = createQueryEngine(aUniverse, jUQueriable,
                        dataSourceName, queryName, mappingNamesVector,
                        parameterValueList, jrParametersName);
                DbQuery dbQuery = aQueryEngine.getDBQuery();
                String sql = dbQuery.getSqlStatement(true);
                queryKey.setSqlStatement(sql);

                queryKey.setQualifier(jFileQuery.getQualifier());
                queryKey.setDataSourceName(dataSourceName);

            } else if (jUQueriable instanceof JetUUserDataSource) {
                JetUUserDataSource jUserDataSource = (JetUUserDataSource) jUQueriable;

                // User data sources run the engine to obtain SQL. The connection key set earlier
                // is cleared, and the UDS class name identifies the source.
                queryKey.setQueryType(IQueryKey.QueryType.UDS);

                String udsClassName = jUserDataSource.getUDSClassName();
                aQueryEngine = createQueryEngine(aUniverse, jUQueriable,
                        dataSourceName, queryName, mappingNamesVector,
                        parameterValueList, jrParametersName);
                String sql = aQueryEngine.getSqlStatement();

                queryKey.setConnectionKey((IConnectionKey) null);
                queryKey.setUdsClassName(udsClassName);
                queryKey.setDataSourceName(dataSourceName);
                queryKey.setSqlStatement(sql);
            }
            // A queriable of none of the four types returns a key holding only the universe name,
            // connection key, mapping name, data source name and parameters.
            return queryKey;
        }
    }

    /**
     * Walks the query's selected columns and converts each one that resolves to a catalog entity.
     * The table keys are stored on queryKey as a side effect and the column keys are returned.
     * Every PsqlSelColumn's mapping name is appended to mappingNames, even when no entity is found
     * for it.
     */
    private static Set collectKeys(JetUUniverse aUniverse, String dataSourceName, String queryName,
                                   QueryKeyImpl queryKey, RptPsqlQuery psqlQuery,
                                   List mappingNames) throws DSException {
        List selCols = psqlQuery.getSelColsVector();
        // One cache serves all fields of this call, so QueryTransform.createRdbDataField can reuse
        // it across columns.
        Hashtable noFieldCache = new Hashtable();
        // Keyed by mapping name. convert replaces an existing column key with the same alias and
        // keeps the first table key per relation alias.
        Map<IMappingName, IColumnKey> COLUMN_KEYS_MAP = new Hashtable<IMappingName, IColumnKey>();
        Map<IMappingName, ITableKey> TABLE_KEYS_MAP = new Hashtable<IMappingName, ITableKey>();
        for (int i = 0, isize = selCols.size(); i < isize; i++) {
            Object o = selCols.get(i);
            // Entries that are not PsqlSelColumn instances are skipped without adding a mapping
            // name.
            if (o instanceof PsqlSelColumn) {
                PsqlSelColumn psqlSelColumn = (PsqlSelColumn) o;
                String mappingName = psqlSelColumn.getMappingName();
                mappingNames.add(mappingName);
                JetUResourceEntity entity = aUniverse.getResourceByName(dataSourceName, queryName, mappingName);
                if (entity != null) {
                    DSDataField field = QueryTransform.createRdbDataField(entity, noFieldCache);
                    convert(field, TABLE_KEYS_MAP, COLUMN_KEYS_MAP);
                }
            }

        }
        // Map values are copied into HashSets, so the resulting sets follow the equality of the
        // key implementations. The first set holds table keys despite its variable name.
        Collection tableKeys = TABLE_KEYS_MAP.values();
        Set ColumnKeys = new HashSet();

        for (Iterator it = tableKeys.iterator(); it.hasNext(); ) {
            ITableKey tableKey = (ITableKey) it.next();
            ColumnKeys.add(tableKey);
        }
        // Table keys must be set here; the caller only receives the column key set.
        queryKey.setTableKeys(ColumnKeys);

        Collection columnKeys = COLUMN_KEYS_MAP.values();
        ColumnKeys = new HashSet();
        for (Iterator it = columnKeys.iterator(); it.hasNext(); ) {
            IColumnKey columnKey = (IColumnKey) it.next();
            ColumnKeys.add(columnKey);
        }
        return ColumnKeys;
    }

    /**
     * Creates a UQueryEngine for the named query with the given mapping names and parameter names.
     * Order matters: initialize runs first, parameter values are pushed into the initialized
     * engine, and only then is it started. Callers read SQL only from the started engine.
     */
    private static UQueryEngine createQueryEngine(JetUUniverse aUniverse,
                                                  JetUQueriable jUQueriable, String dataSourceName,
                                                  String queryName, Vector mappingNamesVector,
                                                  ParameterValueList parameterValueList,
                                                  Vector jrParametersName) throws CannotFindEntity,
            CannotFindFrmlRefFld, FormulaHasGrammarError,
            CannotUseGlobalVarInFrmlWhere, FormulaRingException,
            ParseFormulaFailedException, QueryWhereFormulaGrammarError,
            FldNotFoundInQuery, CannotFindQuery, SubLinkError,
            LoadUserDataSourceException, DSException, ParameterNotResolved,
            JRUserDataSourceException, JRResultSetException {
        UQueryEngine aQueryEngine = UQueryEngine.createEngine(aUniverse,
                dataSourceName, queryName, mappingNamesVector,
                jrParametersName, null, false);
        aQueryEngine.initialize();

        RawDataQueryTools.setParameterToProductQueryEngine(aQueryEngine, parameterValueList);
        aQueryEngine.start();
        return aQueryEngine;
    }

    /**
     * Adds one data field to the two maps. The field's relation model gives the table key, keyed
     * by relation alias, and the field itself gives the column key, keyed by field alias. A field
     * without a relation model gets a column key whose table key is null.
     */
    private static void convert(DSDataField field, Map<IMappingName, ITableKey> TABLE_KEYS_MAP, Map<IMappingName, IColumnKey> COLUMN_KEYS_MAP) {
        RelationModel rm = field.getRelationModel();
        IColumnKey columnKey = null;
        TableKeyImpl tableKey = null;
        IMappingName mappingName = null;
        if (rm != null) {
            mappingName = mappingNameOf(rm.getAliasName());
            // Only relational models create a table key, and only the first field of each alias
            // creates it; later fields reuse the stored instance. A non-relational model with an
            // unseen alias stores nothing and leaves the table key null.
            if (!TABLE_KEYS_MAP.containsKey(mappingName)) {
                if (rm instanceof RdbRelationModel) {
                    RdbRelationModel rdbRm = (RdbRelationModel) rm;
                    tableKey = new TableKeyImpl();
                    tableKey.setMappingName(mappingName);
                    tableKey.setCatalogName(rdbRm.getCatalogName());
                    tableKey.setSchemaName(rdbRm.getSchemaName());
                    tableKey.setTableName(rdbRm.getTableName());
                    TABLE_KEYS_MAP.put(mappingName, tableKey);
                }

            } else {
                tableKey = (TableKeyImpl) TABLE_KEYS_MAP.get(mappingName);
            }
        }

        ColumnKeyImpl ck = new ColumnKeyImpl();
        // The field only reports a boolean, so it maps to attributeNullable or attributeNoNulls
        // and never to the unknown state.
        applyNullableType(ck, field.isNullable() ? DatabaseMetaData.attributeNullable : DatabaseMetaData.attributeNoNulls);
        mappingName = mappingNameOf(field.getAliasName());
        ck.setMappingName(mappingName);
        ck.setColumnName(field.getName());
        ck.setCurrency(field.isCurrency());
        ck.setLength(field.getLength());
        ck.setPrecision(field.getPrecision());
        ck.setScale(field.getScale());
        ck.setSqlType(Types.typeToSQLType(field.getDataType()));
        // Only when the converted type is ARRAY is the key marked as an array, with the field's
        // base type converted the same way.
        if (ck.readSqlType() == java.sql.Types.ARRAY) {
            ck.setArray(true);
            ck.setBaseSQLType(Types.typeToSQLType(field.getBaseType()));
        }

        // Column index and expression exist only on relational data fields; other field kinds
        // leave them as ColumnKeyImpl's defaults.
        if (field instanceof RdbDataField) {
            RdbDataField rdbDataField = (RdbDataField) field;
            ck.setColumnIndex(rdbDataField.getFieldIndex());
            ck.setExpression(rdbDataField.getExpression());
        }

        ck.setTableKey(tableKey);
        // A later field with the same alias replaces this key in the map.
        COLUMN_KEYS_MAP.put(mappingName, ck);
    }

    /**
     * Builds a column key from a selected PSQL column. Currency is always false and the index is
     * -1 unless the column is a StmtSelCol. For an array column the type becomes ARRAY with the
     * column's type as base type, replacing the value set a few lines earlier.
     */
    private static IColumnKey columnKeyFromPsqlColumn(PsqlSelColumn column) {
        ColumnKeyImpl columnKey = new ColumnKeyImpl();

        columnKey.setArray(column.getArray());
        columnKey.setSqlType(column.getType());
        columnKey.setColumnIndex(-1);
        columnKey.setColumnName(column.name);
        columnKey.setMappingName(mappingNameOf(column.getMappingName()));
        columnKey.setCurrency(false);
        columnKey.setPrecision(column.getPrecision());
        columnKey.setLength(column.getPrecision());
        columnKey.setScale(column.getScale());
        applyNullableType(columnKey, column.getNullable());
        if (columnKey.isArray()) {
            columnKey.setSqlType(java.sql.Types.ARRAY);
            columnKey.setBaseSQLType(column.getType());
        } else {
            columnKey.setSqlType(column.getType());
        }
        // Only one extra item is taken, checked in order: the formula entity's expression for
        // formula columns, then the computed-column expression, and finally, for a statement
        // column, its tableIndex as the column index. For example, a plain StmtSelCol with
        // tableIndex 2 ends with column index 2 and no expression.
        if (column instanceof RptPsqlFormulaColumn) {
            RptPsqlFormulaColumn fColumn = (RptPsqlFormulaColumn) column;
            columnKey.setExpression(fColumn.getUFormulaEntity().getExpression());
        } else if (column.isCompCol()) {
            String expressionOfCompCol = column.getExpressionOfCompCol();
            columnKey.setExpression(expressionOfCompCol);
        } else if (column instanceof StmtSelCol) {
            StmtSelCol stmtSelCol = (StmtSelCol) column;
            int tableIndex = stmtSelCol.tableIndex;
            columnKey.setColumnIndex(tableIndex);
        }

        return columnKey;
    }

    /**
     * Resolves the data source by name in the universe and returns its connection; an unknown name
     * relies on what getDatabase returns.
     */
    public static JetUConnection getJetUConnection(JetUUniverse aUniverse, String dataSourceName) {
        return aUniverse.getDatabase(dataSourceName).getConnection();
    }

    /**
     * Reports Equals or NotEquals according to StringTools.equals called with both flags true; the
     * outcome is never SubSet or SuperSet.
     */
    public static JinfonetComparable.CompareResult compareString(String aString1, String aString2) {
        if (StringTools.equals(aString1, aString2, true, true)) {
            return JinfonetComparable.CompareResult.Equals;
        } else {
            return JinfonetComparable.CompareResult.NotEquals;
        }
    }

    /**
     * Builds a JDBC_Object key from an open connection. The catalog comes from the connection, and
     * URL, driver name and user name come from its metadata. Password and driver versions are not
     * set, and the connection is left open for the caller.
     */
    public static IConnectionKey create(final Connection JDBCConnection)
            throws SQLException {
        ConnectionKeyImpl connectionKey = new ConnectionKeyImpl();
        connectionKey.setConnectionType(IConnectionKey.ConnectionType.JDBC_Object);

        DatabaseMetaData metaData = JDBCConnection.getMetaData();

        connectionKey.setCurrentCatalog(JDBCConnection.getCatalog());
        connectionKey.setUrl(metaData.getURL());
        connectionKey.setDriverClassName(metaData.getDriverName());
        connectionKey.setUserName(metaData.getUserName());

        return connectionKey;
    }

    /**
     * Opens a connection through ConnectionsBroker and reuses create(Connection) for metadata. It
     * then switches the type to JDBC_ConnectionInfo and adds the password, which metadata cannot
     * supply. The broker takes user name, password and data source in a different order from this
     * method's parameters.
     */
    public static IConnectionKey create(String dbType, String dataSource,
                                        String userName, final String pass) throws SQLException,
            ClassNotFoundException {

        Connection JDBCConnection = ConnectionsBroker.getConnection(dbType,
                userName, pass, dataSource);

        ConnectionKeyImpl connectionKey = (ConnectionKeyImpl) create(JDBCConnection);
        connectionKey.setConnectionType(IConnectionKey.ConnectionType.JDBC_ConnectionInfo);
        connectionKey.setPassword(pass);
        connectionKey.setDriverMajorVersion(-1);
        connectionKey.setDriverMinorVersion(-1);

        // The connection is opened only to read metadata and is closed before the key is returned.
        JDBCConnection.close();
        return connectionKey;
    }

    /**
     * The JNDI name, user and password come from the jrs.* properties; missing entries pass null.
     * The driver class name is cleared and user and password are replaced by the property values.
     * The opened connection is closed once its metadata has been read.
     */
    public static IConnectionKey create(final Properties connectionInfo)
            throws NamingException, SQLException {
        Connection aConnection = ConnectionsBroker.getJNDIConnection(
                (String) connectionInfo
                        .get("jrs.jndi_datasource"),
                (String) connectionInfo
                        .get("jrs.ds_user"),
                (String) connectionInfo
                        .get("jrs.ds_pswd"));

        ConnectionKeyImpl connectionKey;
        try {
            // The finally block closes the JNDI connection even if reading metadata throws.
            connectionKey = (ConnectionKeyImpl) create(aConnection);
        } finally {
            aConnection.close();
        }
        // Overrides the JDBC_Object type set by create(Connection); URL and catalog read from the
        // metadata are kept.
        connectionKey.setConnectionType(IConnectionKey.ConnectionType.JDBC_JNDI);
        connectionKey.setDriverClassName((String) null);
        connectionKey
                .setJndiDataSourceName((String) connectionInfo
                        .get("jrs.jndi_datasource"));

        connectionKey.setUserName((String) connectionInfo
                .get("jrs.ds_user"));
        connectionKey.setPassword((String) connectionInfo
                .get("jrs.ds_pswd"));

        connectionKey.setDriverMajorVersion(-1);
        connectionKey.setDriverMinorVersion(-1);
        return connectionKey;
    }

    /**
     * JDBC connections ignore the parameter list. XML connections require one and throw
     * IllegalArgumentException on null. Any other type throws IllegalArgumentException, and a null
     * connection throws NullPointerException while that message is built.
     */
    public static IConnectionKey create(final JetUConnection JUConnection, final ParameterValueList parameterValueList) throws DSException {
        if (JUConnection instanceof JetUJDBCConnection) {
            return create((JetUJDBCConnection) JUConnection);
        } else if (JUConnection instanceof JetUXMLConnection) {
            if (parameterValueList != null) {
                return create(((JetUXMLConnection) JUConnection), parameterValueList);
            } else {
                throw new IllegalArgumentException("ParameterValueList can not be null!");
            }
        } else {
            throw new IllegalArgumentException("Unknow Connecion type ["
                    + JUConnection.getClass().getName() + "]");
        }
    }

    /**
     * Sizes decide which relation is tested. For equal sizes, every first element must be
     * contained in the second, giving Equals. For a smaller first collection, the same test gives
     * SubSet; for a larger one, every second element must be in the first, giving SuperSet. Any
     * missing element gives NotEquals. For example, {A,B} against {A,B,C} gives SubSet, and {A,D}
     * against {A,B,C} gives NotEquals.
     */
    public static JinfonetComparable.CompareResult compareTo(
            Collection jetU7ProductColumns,
            Collection anotherQueryColumnKeys) {

        if (jetU7ProductColumns.size() == anotherQueryColumnKeys.size()) {
            for (Object jetU7ProductColumn : jetU7ProductColumns) {
                IColumnKey key = (IColumnKey) jetU7ProductColumn;
                // Membership uses contains, so the result follows the equals method of the column
                // key implementations.
                if (!anotherQueryColumnKeys.contains(key)) {
                    return JinfonetComparable.CompareResult.NotEquals;
                }
            }
            return JinfonetComparable.CompareResult.Equals;
        } else if (jetU7ProductColumns.size() < anotherQueryColumnKeys.size()) {

            for (Object jetU7ProductColumn : jetU7ProductColumns) {
                IColumnKey key = (IColumnKey) jetU7ProductColumn;
                if (!anotherQueryColumnKeys.contains(key)) {
                    return JinfonetComparable.CompareResult.NotEquals;
                }
            }

            return JinfonetComparable.CompareResult.SubSet;
        } else {
            // In this branch the second collection is the smaller one, so its elements are looked
            // up in the first.
            for (Iterator iter = anotherQueryColumnKeys.iterator(); iter
                    .hasNext(); ) {
                IColumnKey key = (IColumnKey) iter.next();

                if (!jetU7ProductColumns.contains(key)) {
                    return JinfonetComparable.CompareResult.NotEquals;
                }
            }

            return JinfonetComparable.CompareResult.SuperSet;
        }
    }

}
