/*
 * Runs an Oracle stored procedure that returns a ref cursor and hands that cursor back as the
 * report's result set. getResultSet drives each request in a fixed order: loadParameters reads the
 * property strings into fields and the shared lists paramValues and outParamIndexes, and
 * loadProcedureParams builds procParams from the connection's metadata and fills in input values.
 * run then prepares the call, binds through prepareParameter, executes and fetches the cursor.
 * procParams is indexed by JDBC parameter position, with slot 0 a placeholder, so one index serves
 * the metadata, the binding loop and the statement.
 */
package jet.datasource.oracle;

import com.mirevo.common.api.JdbcDriversConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import jet.datasource.JRUserDataSourceException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.CLOB;

import toolkit.db.ParameterFormatInvalid;
import toolkit.db.ProcParaInfo;

/**
 * Fields such as connection, callStatement, resultSet, procParams and the format patterns are
 * inherited; each getResultSet call overwrites them, so overlapping calls on one instance would
 * mix their parameters.
 */
public class OracleUDS extends AbstractUds {

    /**
     * The data connection also supplies procedure metadata in loadProcedureParams(). The metaConnection kept here
     * is not read in this class.
     */
    OracleUDS(Connection connection,Connection metaConnection,JdbcDriversConfig driverConfig) {
        this.connection = connection ;
        this.metaConnection = metaConnection;
        this.driversConfig = driverConfig;
    }

    /**
     * Returns the ref cursor fetched by run(), still open on the prepared call. Checked failures
     * and the number and argument errors from parsing come back as JRUserDataSourceException
     * carrying only the original message, not the cause.
     */
    public ResultSet getResultSet(Properties properties) throws JRUserDataSourceException {
        try {
            this.properties = properties;            
            // The lists are cleared first because loadParameters and loadProcedureParams append to them. Without
            // this, a second call would keep the values and slots of the first.
            paramValues.removeAllElements();
            procParams.removeAllElements();                        
            outParamIndexes.removeAllElements();
            
            // read properties
            loadParameters(properties);
            // add procedure parameter
            loadProcedureParams();
            // run
            run();            
        } catch (SQLException sqle) {
            throw new JRUserDataSourceException(sqle.getMessage());           
        } catch (ParameterFormatInvalid pFormatInvalid) {
            throw new JRUserDataSourceException(pFormatInvalid.getMessage());
        } catch (NumberFormatException nfx){         
            throw new JRUserDataSourceException(nfx.getMessage());
        } catch (IllegalArgumentException iax){
            throw new JRUserDataSourceException(iax.getMessage());
        } catch (ParseException pse){
            throw new JRUserDataSourceException(pse.getMessage());
        } catch (IOException ioe){
            throw new JRUserDataSourceException(ioe.getMessage());
        } 
        return this.resultSet ;
    }
    
    /**
     * load parameters
     */
    private void loadParameters(Properties properties) throws JRUserDataSourceException{
                
        owner = properties.getProperty("OWNER");
        procName = properties.getProperty("PROCNAME");                
        sqlText = properties.getProperty("SQL");
        refCursorIndexText = properties.getProperty("REFCURSORINDEX");           
        // REFCURSORINDEX is a 1-based parameter position, e.g. 1 for the first argument; a missing
        // or non-numeric value throws NumberFormatException, which getResultSet wraps.
        refCursorIndex = Integer.parseInt(refCursorIndexText);
        outParamIndexText = properties.getProperty("OUTPARAMINDEX");
        if(outParamIndexText != null){
            try{
                outParamIndexText = new String(outParamIndexText.getBytes("8859_1"),"UTF8");
            }catch(UnsupportedEncodingException e){
                throw new JRUserDataSourceException(e.getMessage());
            }
        }
        if((outParamIndexText == null) || (outParamIndexText.trim().length() < 0)){            
            // With no OUTPARAMINDEX the list holds one null, so every later contains(new
            // Integer(i)) check is false and no OUT parameters are registered besides the cursor.
            outParamIndexes.add(null);
        }else{            
            String out = null;
            // Each token is one parameter position, e.g. tokens 3 and 5 add Integer 3 and Integer
            // 5; a token that is not a whole number throws NumberFormatException.
            MyStringTokenizer stk = new MyStringTokenizer(outParamIndexText, strParaValueSeparator ) ;
            while( stk.hasMoreTokens() )
            {
                out = stk.nextToken() ;
                if( out != null ) {
                    out = decodeSymbols( out, strParaValueReplaceSymbol, strParaValueSeparator ) ;
                }
                outParamIndexes.addElement( new Integer(out) );
            }
        }         
        
        paramValueText = properties.getProperty("PARAMVALUE");          
        if(paramValueText != null){
            try {
                paramValueText = new String( paramValueText.getBytes("8859_1"), "UTF8" );
            } catch(UnsupportedEncodingException e){
                throw new JRUserDataSourceException(e.getMessage()); 
            } 
        }
        // A null or blank PARAMVALUE still adds one null entry, so fillParamValues can give the
        // first IN slot a null value rather than run off an empty list.
        if((paramValueText == null) || (paramValueText.trim().length() < 1)){
            paramValues.addElement( null ) ;             
        } 
        else{
            String val = null ;            
            if(paramValueText != null)
            {
                // The whole text goes through decodeSymbols before splitting, and each token goes
                // through it again with the separator as last argument after splitting; this order
                // lets a value hold text that would otherwise split it.
                paramValueText = decodeSymbols( paramValueText,
                            strParaValueTranferSymbol, strParaValueReplaceSymbol ) ;
                MyStringTokenizer stk = new MyStringTokenizer(paramValueText, strParaValueSeparator ) ;
                while( stk.hasMoreTokens() )
                {
                    val = stk.nextToken() ;
                    if( val != null ) {
                        val = decodeSymbols( val, strParaValueReplaceSymbol, strParaValueSeparator ) ;
                    }    
                    paramValues.addElement( val ) ;
                }
            }
        }         
    } 
    
    /**
     * Needs callStatement already prepared by run(). Walks positions 1 to procParams.size()-1: the
     * ref cursor position and listed OUT positions are registered as outputs, and every other
     * position is bound from its ProcParaInfo string by java.sql.Types code, with parse errors
     * passed up to getResultSet.
     */
    protected void prepareParameter()throws SQLException,
                                            ParameterFormatInvalid,
                                            NumberFormatException,
                                            IllegalArgumentException,
                                            ParseException,
                                            IOException{
        ProcParaInfo info ;
        int sqlType ;
        int i ;
        String value ;
        CLOB clob ;        
        java.sql.Date date ;
        Date datetime ;
        
        int parameterCount = procParams.size() ;
        // Starts at 1 because slot 0 is the placeholder from loadProcedureParams and JDBC
        // positions are 1-based.
        for( i = 1 ; i < parameterCount ; i++ ) {
            if( i == refCursorIndex ) {
                callStatement.registerOutParameter(refCursorIndex,
                                            OracleTypes.CURSOR ) ;
            } else if(outParamIndexes.contains(new Integer(i)) ) {
                // If loadProcedureParams() never filled this slot, the entry may be null, and getSQLType will then
                // throw NullPointerException.
                info = (ProcParaInfo)procParams.elementAt(i);                
                callStatement.registerOutParameter(i, info.getSQLType()) ;  
            } else {
                info = (ProcParaInfo)procParams.elementAt(i) ;
                sqlType = info.getSQLType() ;

                switch (sqlType) {
                    case java.sql.Types.BIT :           
                    // Only the exact string 1 binds true; 0, true or any other text binds false.
                    callStatement.setBoolean(i, info.getValue().equals("1"));                 	
                    break ;
                    case java.sql.Types.TINYINT :
                    callStatement.setByte(i, Byte.parseByte(info.getValue()));
                    break ;
                    case java.sql.Types.SMALLINT :
                    callStatement.setShort(i, Short.parseShort(info.getValue()));
                    break;
                    case java.sql.Types.INTEGER :
                    callStatement.setInt(i, Integer.parseInt(info.getValue())) ;
                    break ;
                    case java.sql.Types.BIGINT :
                    callStatement.setLong(i, Long.parseLong(info.getValue())) ; 
                    break ;
                    case java.sql.Types.REAL :
                    callStatement.setFloat(i, Float.parseFloat(info.getValue())) ; 
                    break ;
                    case java.sql.Types.DOUBLE :
                    callStatement.setDouble(i, Double.parseDouble(info.getValue())) ; 
                    break ;
                    case java.sql.Types.FLOAT :
                    callStatement.setDouble(i, Double.parseDouble(info.getValue())) ; 
                    break ;
                    case java.sql.Types.DECIMAL :	
                    case java.sql.Types.NUMERIC :
                        // DECIMAL and NUMERIC are the only types where a null value or the literal
                        // text NULL binds SQL NULL; e.g. 12.50 binds a BigDecimal with scale 2.
                        if(info.getValue() == null || "NULL".equals(info.getValue())){
                            callStatement.setBigDecimal(i,null);
                        }else{
                            callStatement.setBigDecimal(i, new BigDecimal(info.getValue())) ;
                        }
                    break ;
                    case java.sql.Types.CHAR :
                    case java.sql.Types.VARCHAR :	
                    case java.sql.Types.LONGVARCHAR :                        
                    callStatement.setString(i, info.getValue()) ; 
                    break ;
                    case java.sql.Types.CLOB :
                    value = info.getValue() ;
                    clob = toClob( value ) ;
                    callStatement.setClob(i, clob) ;
                    break;
                    case java.sql.Types.BINARY :
                    case java.sql.Types.VARBINARY :
                    case java.sql.Types.LONGVARBINARY :
                    // The string is encoded with the platform default charset, so the bytes sent
                    // depend on the JVM's setting.
                    callStatement.setBytes(i, info.getValue().getBytes());
                    break;  
                    case java.sql.Types.DATE :                  
                    date = null ;
                    {
                        // dateFormat, timeFormat and timestampFormat are SimpleDateFormat
                        // patterns; text that does not match throws ParseException, and parsing
                        // uses the JVM default time zone.
                        SimpleDateFormat df = new SimpleDateFormat( dateFormat ) ;
                        datetime = df.parse( info.getValue() ) ;
                        date = new java.sql.Date( datetime.getTime() ) ;
                    }                    
                    callStatement.setDate(i, date) ;  
                    break ;
                    case java.sql.Types.TIME :                        
                    Time timeTemp = null ;
                    
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat( timeFormat ) ;
                        datetime = sdf.parse( info.getValue() ) ;
                        timeTemp = new Time( datetime.getTime() ) ;
                    }                    
                    callStatement.setTime(i, timeTemp) ; 
                    break ;
                    case java.sql.Types.TIMESTAMP :    
                        Timestamp timestamp = null;
                        
                        {
                            SimpleDateFormat sdf = new SimpleDateFormat( timestampFormat ) ;
                            datetime = sdf.parse( info.getValue() ) ; 
                            timestamp = new Timestamp( datetime.getTime() ) ;
                        }                     
                        callStatement.setTimestamp(i, timestamp) ; 
                    break;
                    // A type name of CLOB still goes through toClob; any other OTHER type is
                    // handed to the driver as the raw string.
                    case java.sql.Types.OTHER :
                        value = info.getValue() ;
                        if(info.getSQLTypeName().equals("CLOB")){                            
                            clob = toClob(value);
                            callStatement.setClob(i, clob);
                        }else {
                            callStatement.setObject( i, info.getValue() ) ; 
                        }
                    break;                                                   	
                    default : 
                    break ;
                }
            }
        }
    }
    
    /**
     * Copies paramValues in order onto the IN slots, skipping the ref cursor, listed OUT positions
     * and empty slots without using a value. E.g. with refCursorIndex 1, OUT index 3 and slots 1
     * to 4, slot 2 gets paramValues[0] and slot 4 gets paramValues[1]; there must be at least as
     * many values as IN slots.
     */
    private void fillParamValues() {
        int parameterCount = procParams.size() ;
        ProcParaInfo info = null ;
        int i, j ;
        for( i = 1, j = 0 ; i < parameterCount ; i++ ) {
            info = (ProcParaInfo)procParams.elementAt(i) ;
            if( i != refCursorIndex && !outParamIndexes.contains(new Integer(i)) && info != null ) {
                info.setValue( (String)paramValues.elementAt(j++) ) ;
            }            
        }        
    }
    
    private void loadProcedureParams() throws SQLException{
        DatabaseMetaData metaData = connection.getMetaData();

        String catalog = null;
		// For PROCNAME PKG.PROC the part before the first dot, PKG, becomes the catalog argument
		// and procName keeps only PROC; without a dot catalog stays null.
		int i = procName.indexOf(".");
		if (i >= 0) {
			catalog = procName.substring(0, i).toUpperCase();
			procName = procName.substring(i + 1);
		}

        // An empty OWNER becomes the pattern % so any schema matches; names are uppercased to
        // match how the data dictionary stores unquoted identifiers.
        ResultSet rsMetaData = metaData.getProcedureColumns(catalog, 
                                            ((owner.equals(""))?"%":owner.toUpperCase()), 
                                            procName.toUpperCase(), "%");        
           
        String strColumnName, strTypeName;
        int nColumnType, nDataType, nPrecision, nScale;
        short nColumnNullable, nNullable, nColumnReadOnly;
        int nCount = 1;

        // The placeholder fills slot 0 so slot indexes equal the 1-based JDBC positions.
        procParams.addElement(new Object()) ;

        Vector paramNamesV = new Vector();
        int nLastColumnType = -1;
        while(rsMetaData.next())  {
            strColumnName = rsMetaData.getString(4);
            // Only the first row for each parameter name counts; repeats are skipped and do not
            // advance nCount.
            if (paramNamesV.indexOf(strColumnName) != -1) {
                continue;
            } else {
                paramNamesV.addElement(strColumnName);
            }

            nColumnType = rsMetaData.getInt(5);
            nDataType = rsMetaData.getInt(6);
            strTypeName = rsMetaData.getString(7);

            nPrecision = rsMetaData.getInt(8);
            nScale = rsMetaData.getInt(9);
            nColumnNullable = rsMetaData.getShort(10);
            nColumnReadOnly = rsMetaData.getShort(11);
            nNullable = rsMetaData.getShort(12);

            // IN rows always take the next position. Other rows take it only when it is the ref
            // cursor or listed in OUTPARAMINDEX; otherwise the row is dropped and later rows keep
            // the same nCount. E.g. rows cursor OUT then IN x, with refCursorIndex 1, give slot 1
            // the cursor and slot 2 x.
            if (nColumnType == DatabaseMetaData.procedureColumnIn) {
                ProcParaInfo info = new ProcParaInfo(nCount, strColumnName, nColumnType,
                                        nDataType, strTypeName, nPrecision, nScale, 
                                            nColumnNullable, nColumnReadOnly, nNullable, true, "");

                // setElementAt needs the index to exist, so the list is padded with nulls up to
                // nCount.
                while( nCount >= procParams.size() ){
                    procParams.add(null);
                }

                procParams.setElementAt(info, nCount);
                nCount++;
            } else  if (nCount == refCursorIndex) {
                // The cursor slot is built from fixed values with type OracleTypes.CURSOR, not
                // from the metadata row.
                ProcParaInfo info = new ProcParaInfo(refCursorIndex, "", DatabaseMetaData.procedureColumnOut,
                                        OracleTypes.CURSOR, "Ref Cursor", 0, 0, (short)0, (short)0, (short)0, false, "");

                while (nCount >= procParams.size()) {
                    procParams.add(null);
                }

                procParams.setElementAt(info, refCursorIndex);
                nCount++;
            } else if (outParamIndexes.contains(new Integer(nCount))) {
                ProcParaInfo info = new ProcParaInfo(nCount, "", DatabaseMetaData.procedureColumnOut,
                                        nDataType, strTypeName, nPrecision, nScale,
                                            nColumnNullable, nColumnReadOnly, nNullable, false, "");

                while (nCount >= procParams.size()) {
                    procParams.add(null);
                }

                procParams.setElementAt(info, nCount);
                nCount++;
            }
        }
        rsMetaData.close();  
                
        fillParamValues();                      
    }
    
    /**
     * sqlText must hold a placeholder for every slot. The cast to OracleCallableStatement needs
     * the Oracle driver's statement; the cursor is read from position refCursorIndex after
     * execute.
     */
    public void run() throws SQLException,
                                    ParameterFormatInvalid,
                                    NumberFormatException,
                                    IllegalArgumentException,
                                    ParseException,
                                    IOException {        
        
        int size = getFetchSize(connection,driversConfig);
        // A fetch size of 0 keeps the driver's default statement; any other size asks for a
        // forward-only, read-only cursor fetching that many rows per round trip.
        if( size == 0 ){
            callStatement = connection.prepareCall(sqlText) ;            
        }else{
            callStatement = connection.prepareCall(sqlText, ResultSet.TYPE_FORWARD_ONLY,
                                    ResultSet.CONCUR_READ_ONLY);
            callStatement.setFetchSize(size);
        }        

        prepareParameter();        
        callStatement.execute();
        resultSet = ((OracleCallableStatement)callStatement).getCursor(refCursorIndex);
    }
    
}
