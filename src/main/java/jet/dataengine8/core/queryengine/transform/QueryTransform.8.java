package jet.dataengine8.core.queryengine.transform;

import com.mirevo.api.datatypes.Types;
import com.mirevo.dataservice.api.schema.relational.JAttribute;
import com.mirevo.dataservice.api.schema.relational.datasource.JTransformRelationSchema;
import com.mirevo.dataservice.expression.tuple.BinaryConditionExpressionImpl;
import com.mirevo.dataservice.expression.tuple.op.EqualsImpl;
import com.mirevo.dataservice.expression.variable.ConstantImpl;
import com.mirevo.dataservice.expression.variable.FormulaImpl;
import com.mirevo.dataservice.relational.datasource.AParameter;
import com.mirevo.dataservice.relational.datasource.Formula;
import com.mirevo.dataservice.relational.datasource.FormulaMapping;
import com.mirevo.dataservice.relational.datasource.NormalParameter;
import com.mirevo.dataservice.relational.datasource.ParameterMapping;
import com.mirevo.dataservice.relational.datasource.ProcedureParameter;
import com.mirevo.dataservice.schema.relational.TransformRelationModel;
import com.mirevo.dataservice.schema.relational.datasource.relational.RdbConnection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.expression.variable.IConstant;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.api.query.ParameterValueList;
import jet.dataengine.api.query.SpecialFields;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.dataengine8.core.queryengine.RawDataQueryTools;
import jet.dataengine8.core.queryengine.atapter.QueryOption;
import jet.dataengine8.query.DataSourceQuery;
import jet.dataengine8.query.DemandQuery;
import jet.dataengine8.query.DynamicQuery;
import jet.dataengine8.util.SFT;
import jet.formula.JavaFormula;
import jet.formula.JetRptFormula;
import jet.formula.ParamDesc;
import jet.server.api.SecurityContext;
import jet.universe.JetUConnection;
import jet.universe.JetUDemandQuery;
import jet.universe.JetUField;
import jet.universe.JetUFileQuery;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUFormula;
import jet.universe.JetUParameter;
import jet.universe.JetUProcParameter;
import jet.universe.JetUProcedure;
import jet.universe.JetUQueriable;
import jet.universe.JetUQuery;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUSupportInfo;
import jet.universe.JetUUniverse;
import jet.universe.JetUUserDataSource;
import jet.universe.JetUXMLConnection;
import jet.universe.businesslogic.BLException;

import toolkit.db.DbTools;
import toolkit.db.gui.MappingSQLType;

public class QueryTransform
{
	private AttributeContainer attributeContainer;
	private String[] columnNames;
	private IExpression localConditionExp;
	
	private IExpression localSortExp;
	private JavaFormula javaFormula;
	private SecurityContext securityContext;
	private QueryOption queryOption;
	
	private boolean batchRun;
	
	private SpecialFields specialFields;
	
	private int rawDataId;
	private DataDescription dataDescription;
	
	private DbValue[] constantFormulaValues;
	private String warning;
	
	private FetchMessage fetchMessage;


	//buildContainer
	private static AttributeContainer buildContainer( JetUUniverse universe, JTransformRelationSchema relationSchema, JRawDataQuery query, String[] mappingNames ) throws DSException{
		Hashtable alsAndDMMap = new Hashtable( );
		
		String[] includeMappingNames = query.getMappingNames();
		
		AttributeContainer container = new AttributeContainer( );
		String dsName = RawDataQueryTools.getDataSourceName( query );
		JetUQueriable rawDataQuery = universe.getQueriableByResourceName( dsName, RawDataQueryTools.getQueryName( query ) );
					
		//Make the Field Attribute
		JAttribute attribute;
		IExpression resolvedFilter = query.getFilters( );
		// alsAndDMMap is filled as a side effect of getDataField and is read back at the end to
		// register the relation models each resolved field came from.
		for ( String mappingName : mappingNames )
		{
			attribute = RawDataQueryTools.getDataField( relationSchema, universe, dsName, mappingName, alsAndDMMap );
			if ( attribute != null )
			{
				container.add( attribute );
			}
		}

		// Fields the filter depends on are pulled in even when they are not among the requested
		// mapping names, so the filter can be evaluated; names already present, ignoring case, are
		// not added again.
		if ( resolvedFilter != null )
		{
			String[] refNames = ExpressionToolKit.getDependentRefNames( resolvedFilter ); 
			if ( refNames != null )
			{
				for (int i = 0, count = refNames.length; i < count; i++)
				{
					if ( !container.isContainsIgnoreCase( refNames[i] ) )
					{
						attribute = RawDataQueryTools.getDataField( relationSchema, universe, dsName, refNames[i], alsAndDMMap );
						if(attribute!=null)container.add( attribute );
					}
				}
			}
				
				
		}
		
		ParameterValueList pvl = query.getParameterValues( );
		if ( pvl!=null && pvl.size( )>0 )
		{
		//Make the Parameter Attribute
			ParamDesc[] paramDescs = pvl.getParameterDescriptions( );
			ParameterMapping  parameter;
			for ( ParamDesc paramDesc : paramDescs )
			{
				parameter = createParameterMapping( universe, dsName, rawDataQuery, paramDesc );
				if(parameter!=null)container.add( parameter );	
			}
		}
		
		//Make the FormulaMapping
		JetUResourceEntity resource;
		FormulaMapping formulaMapping;
		
		
		for ( String mappingName : mappingNames )
		{
			resource = universe.getResourceByName( dsName, null, mappingName );
			if ( resource instanceof JetUFormula )
			{
				formulaMapping = createFormulaMapping( (JetUFormula) resource );
		    	if(formulaMapping!= null){
		    		container.add( formulaMapping );
		    	}
			}
		}
 
		// Only report formulas that are constant or pass-1 are mapped into the container; every
		// other report formula is skipped.
		for ( JetUFormula formula : (Collection<JetUFormula>) query.getReportFormulas( ).values( ) )
		{
			if ( !isConstantFormula( formula ) && !isPass1Formula( formula ) )
			{
				continue;
			}
			formulaMapping = createFormulaMapping( formula );
			container.add( formulaMapping );
		}
		// Formulas referenced only by the filter are added here unless a mapping with the same
		// name, compared ignoring case, is already in the container, so a formula is not mapped
		// twice.
		if ( resolvedFilter != null )
		{
			String[] forNames = ExpressionToolKit.getDependentForNames( resolvedFilter );
			for (int i = 0, forNamesLength = forNames.length; i < forNamesLength; i++)
			{
				if ( !container.isContainsIgnoreCase( forNames[i] ) )
				{
					resource = universe.getResourceByName( dsName, null, forNames[i] );
					if ( resource instanceof JetUFormula )
					{
						formulaMapping = createFormulaMapping( (JetUFormula) resource );
						formulaMapping.dump( );
						container.add( formulaMapping );
					}	
				}
			}				
		}
		
		//Make the where formula mapping and the condition: where formula = true
		if ( rawDataQuery instanceof JetUQuery )
		{
			JetUFormula whereFormula = ( (JetUQuery) rawDataQuery ).getWhereFormula( );
			formulaMapping = createFormulaMapping( whereFormula );
			if( formulaMapping != null )
			{
				IExpression whereExpression;
				try
				{
					FormulaImpl leftValue = new FormulaImpl( formulaMapping.getAliasName( ) );
					EqualsImpl operator = new EqualsImpl( );
					IConstant rightValue = new ConstantImpl( "" );
					
					// The right-hand side compares the where formula against the text "true", so
					// the container's where condition reads "where formula = true"; the constant's
					// value is set after construction, not in the constructor.
					rightValue.setValue( "true" ); 
					whereExpression = new BinaryConditionExpressionImpl( operator, leftValue, rightValue );
					container.setWhereFormulaExpression( whereExpression );
					container.setWhereFormula( formulaMapping );
				}
				catch ( ConditionException e )
				{
					// A ConditionException here leaves the container without a where formula or
					// expression, and execution continues when assertions are disabled.
					assert false : "Build where formula expression error!";
				}
			}
		}

		
		//AddRelationModel with als
		Enumeration keys = alsAndDMMap.keys( );
		
		while(keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			container.addRelationModelFromParse( key, (TransformRelationModel)alsAndDMMap.get(key) );
		}

	    // Display names come from the query itself, not from the mappingNames argument, so the two
	    // lists can differ.
	    container.setDisplayMappingNames( includeMappingNames );
	    return container;		
	}
	
	

	/**
	 * Create an ParameterMapping
	 */
	public static ParameterMapping createParameterMapping(JetUUniverse universe,String dsName, JetUQueriable queryResource, ParamDesc paramDesc )
			throws DSException
	{
		JetUResourceEntity resource = null;
		ParameterMapping parameterMapping = null;
		// File queries, queries and user data sources all get a NormalParameter whose type is
		// mapped from the declared SQL type name; length, precision and scale are passed as -1.
		if( ( queryResource instanceof JetUFileQuery )||(queryResource instanceof JetUQuery)||(queryResource instanceof JetUUserDataSource) )
		{
		    resource = universe.getMaterialByName( dsName, paramDesc.getName() );
		
			if ( !( resource instanceof JetUParameter ) )
			{
				return null;
			}

			JetUParameter tempParameter = (JetUParameter)resource;
		    String alias = paramDesc.getName();
		    AParameter nativeParameter = new NormalParameter( paramDesc.getName(), paramDesc.isReferedBy(),paramDesc.getValue( ), Types.sqlTypeToType(MappingSQLType
				.mapSQLTypeToInt( paramDesc.getType() )), paramDesc.getFormat(), -1, -1, -1, paramDesc);
		    parameterMapping = new ParameterMapping( nativeParameter.getName( ), nativeParameter );
		    parameterMapping.setAliasName( alias );   
		    parameterMapping.dump( );
		}else if(queryResource instanceof JetUProcedure){
			Vector parameters = ((JetUProcedure)queryResource).getParameters();
			 resource = universe.getMaterialByName( dsName, paramDesc.getName() );
			if ( resource instanceof JetUParameter)
			{
				String alias = paramDesc.getName();
				AParameter nativeParameter;
				// A procedure parameter with a matching name, compared ignoring case, takes its
				// index, precision, scale and length from the procedure definition; otherwise it
				// falls back to a NormalParameter built from the universe parameter's own
				// description.
				if(hasProcParameter(parameters,alias)){
					JetUProcParameter jetUProcParameter = findProcParameter(parameters,alias);
					nativeParameter = new ProcedureParameter( paramDesc.getName(), 
							jetUProcParameter.getIndex(), 
							paramDesc.getValue( ).getSqlType(),
							paramDesc.getFormat( ),
							jetUProcParameter.getPrecision( ),
							jetUProcParameter.getScale( ),
							jetUProcParameter.getLength(),paramDesc,paramDesc.getValue( ));
				}else{
					JetUParameter tempParameter = (JetUParameter)resource;
					int sqlType = Types.sqlTypeToType(MappingSQLType.mapSQLTypeToInt( paramDesc.getType()));
					nativeParameter = new NormalParameter( paramDesc.getName(),paramDesc.isReferedBy(),paramDesc.getValue( ),
							sqlType,
							paramDesc.getFormat(),
							-1,
							-1,
							-1,tempParameter.getParamDesc());
				}
				parameterMapping = new ParameterMapping( nativeParameter.getName( ), nativeParameter );
				parameterMapping.setAliasName( alias );
				parameterMapping.dump( );
			}
		}
		
		return parameterMapping;
	}
	

	/**
	 * Wraps a universe formula in a FormulaMapping whose alias is the resource name; case
	 * sensitivity is the inverse of the column's ignore-case flag. Returns null for a null
	 * formula.
	 */
	public static FormulaMapping createFormulaMapping( JetUFormula jetUFormula )
			throws DSException
	{
		if( jetUFormula == null)return null;

		JetUFormula formula = null;
		String formulaName = jetUFormula.getResourceName( );
		formula = jetUFormula;
		JetRptFormula rptFormula = null;
		// Each mapping gets a new report formula instance instead of sharing one across mappings.
		rptFormula = formula.createNewJetRptFmlInstance( );

		Formula nativeFormula = new Formula( formulaName, rptFormula );
		FormulaMapping formulaMapping = new FormulaMapping( nativeFormula
				.getName( ), nativeFormula );
		formulaMapping.setAliasName( formulaName );
		formulaMapping.setCaseSensitive( !jetUFormula.getColDesc( ).isIgnoreCase( ) );
		return formulaMapping;
	}

	
	
	/**
	 * Returns the first JetUProcParameter whose resource name matches ignoring case, or null when
	 * none does; non-parameter entries in the list are skipped.
	 */
	private static JetUProcParameter findProcParameter(List jetFormulaParaDescs, String paraName) {
		JetUProcParameter jetUProcParameter = null;
		for ( int i = 0, count = jetFormulaParaDescs.size(); i<count; i++ )
		{
			Object vj = jetFormulaParaDescs.get(i);
			if(vj instanceof JetUProcParameter && paraName.equalsIgnoreCase(((JetUProcParameter)vj).getResourceName()))
				return (JetUProcParameter)vj;
		}
		return jetUProcParameter;
	}
	
	private static boolean hasProcParameter(List jetFormulaParaDescs, String paraName) {
		for ( int i = 0, count = jetFormulaParaDescs.size(); i<count; i++ )
		{
			Object vj = jetFormulaParaDescs.get(i);
			if(vj instanceof JetUProcParameter && paraName.equalsIgnoreCase(((JetUProcParameter)vj).getResourceName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Turns a date string into an SQL literal for the connection's database type; type is the
	 * value's SQL type code. Single quotes in the value are doubled before it is placed inside
	 * quotes.
	 */
	public static String convertDateString(String dateStr, JetUSupportInfo connectionInfo, int type) throws DSException {
		String newSql1 = null;
		int databaseType = databaseType(connectionInfo);
		String after = "MM/dd/yyyy HH:mm:ss";
		String nozero = "yyyy-MM-dd";
		String timeStr = "HH24:MI:SS";
		String nanos = "YYYY-MM-DD HH24:MI:SS.FF3";
		switch (databaseType) {
			case 2:
				// For type code 93 on database type 2, the value is reparsed with the connection's
				// timestamp format and written as MM/dd/yyyy HH:mm:ss between '#' marks, for
				// example 2020-01-02 03:04:05 becomes #01/02/2020 03:04:05#; a value that does not
				// match the format raises DSException 11414.
				if (type == 93) {
					String timestampFormat = ((JetUConnection) connectionInfo.getParent()).getTimestampFormat();
					SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(timestampFormat);
					SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat(after);
					Date parse;
					try {
						parse = simpleDateFormat2.parse(dateStr);
					} catch (ParseException e) {
						throw new DSException(11414, new String[] { e.getMessage() }, e);
					}
					dateStr = simpleDateFormat3.format(parse);
					newSql1 = "#" + dateStr + "#";
				} else {
					newSql1 = "cdate('" + escapeQuotes(dateStr) + "')";
				}
				break;
			case 4:
				newSql1 = "cdate('" + escapeQuotes(dateStr) + "')";
				break;
			// Database type 5 wraps dates, times and timestamps in to_date or to_timestamp calls
			// with explicit patterns; other type codes become a plain quoted string.
			case 5:
				if (type == 91) {
					newSql1 = "to_date('" + escapeQuotes(dateStr) + "','" + nozero + "')";
				} else if (type == 92) {
					newSql1 = "to_timestamp('" + escapeQuotes(dateStr) + "','" + timeStr + "')";
				} else if (type == 93) {
					newSql1 = "to_timestamp('" + escapeQuotes(dateStr) + "','" + nanos + "')";
				} else {
					newSql1 = "'" + escapeQuotes(dateStr) + "'";
				}
				break;
			default:
				newSql1 = "'" + escapeQuotes(dateStr) + "'";
				break;
		}
		return newSql1;
	}
	
	/**
	 * Doubling each quote keeps the value inside its literal, for example O'Brien becomes
	 * O''Brien; null is returned unchanged.
	 */
	private static String escapeQuotes(String value) {
		return (value == null) ? value : value.replace("'", "''");
	}
	
	
	/**
	 * Formats the date with a pattern chosen by type code, then hands the text to the string
	 * overload. Database type 5 uses fixed patterns that match the to_date and to_timestamp
	 * patterns there; other databases use the formats set on the connection.
	 */
	public static String convertDateString(Date date, int type, JetUSupportInfo connectionInfo) throws DSException {
		String pattern = null;
		int databaseType = databaseType(connectionInfo);
		switch (type) {
			case 93:
				if (databaseType == 5) {
					pattern = "yyyy-MM-dd HH:mm:ss.SSS";
					break;
				}
				pattern = ((JetUConnection) connectionInfo.getParent()).getTimestampFormat();
				break;
			case 91:
				if (databaseType == 5) {
					pattern = "yyyy-MM-dd";
					break;
				}
				pattern = ((JetUConnection) connectionInfo.getParent()).getDateFormat();
				break;
			case 92:
				if (databaseType == 5) {
					pattern = "HH:mm:ss";
					break;
				}
				pattern = ((JetUConnection) connectionInfo.getParent()).getTimeFormat();
				break;
		}
		return convertDateString(new SimpleDateFormat(pattern).format(date), connectionInfo, type);
	}
	
	/**
	 * A null connection info yields 0, which falls through to the default plain quoted literal.
	 */
	private static int databaseType(JetUSupportInfo connectionInfo) {
		return (connectionInfo != null) ? DbTools.isWhichDB(connectionInfo.getDatabaseName()) : 0;
	}
	
	
	public String getWarning() {
		return this.warning;
	}

		/**
		 * Collects the table ids needed by the given mappings of a demand query, including tables
		 * reached through the database fields that used formulas depend on; any other query kind
		 * yields an empty array.
		 */
		public String[] getUsedTableMappingName( JetUUniverse universe,
			String classifierPath, String dataSourceName, String[] mappingNames )
			throws BLException
	{
		Hashtable dataFieldHashTable = new Hashtable();
		
		JetUQueriable rawDataQuery = universe.getQueriableByResourceName( classifierPath, dataSourceName );
		JetUResourceEntity resource;
		List avaliableTableIds = new ArrayList();
		String[] neededTableIds = null;
		if ( rawDataQuery instanceof JetUDemandQuery )
		{
			List usedFormulas = new ArrayList( );
			FormulaEnvTools formulaEnvTools = null;
			for ( int m = 0, n = mappingNames.length; m < n; m++ )
			{
				resource = universe.getResourceByName( classifierPath, null, mappingNames[m] );
								
				if((resource instanceof JetUField) || ( resource instanceof JetUFldQueryField ) )
				{
					try
					{
						// Errors resolving a direct field are reported as BLException 2132 with
						// the mapping name; fields needed only through formulas use 2133.
						createRdbDataField( resource, dataFieldHashTable );
					}
					catch ( DSException e )
					{
						throw new BLException( 2132,
								new String[]{
									mappingNames[m]
								} );
					}
				}
				else if ( resource instanceof JetUFormula )
				{
					usedFormulas.add( mappingNames[m] );
				}
			}
			// Formula dependencies are resolved once, for all used formulas together.
			if ( !usedFormulas.isEmpty( ) )
			{	
				if( formulaEnvTools == null )
				{
					FormulaFetcher4Universe fetcher = new FormulaFetcher4Universe( universe, classifierPath, null );
					formulaEnvTools = new FormulaEnvTools( (String[]) usedFormulas.toArray( SFT.ZERO_STRING_ARRAY ), fetcher );
				}
				
				String[] allNeedDbFieldMappingNames = formulaEnvTools.getAllNeedDbFieldMappingNames( );

				for ( int m = 0, n = allNeedDbFieldMappingNames.length; m < n; m++ )
				{
					resource = universe.getResourceByName( classifierPath, null, allNeedDbFieldMappingNames[m] );
					if ( resource instanceof JetUField )
					{
						try
						{
							createRdbDataField( resource, dataFieldHashTable );
						}
						catch ( DSException e )
						{
							throw new BLException( 2133,
									new String[]{
										allNeedDbFieldMappingNames[m]
									} );
						}
					}
				}
			}
			
			Enumeration keys = dataFieldHashTable.keys( );
			while ( keys.hasMoreElements( ) )
			{
				avaliableTableIds.add( (String) keys.nextElement( ) );
			}			
			neededTableIds = (String[]) avaliableTableIds.toArray( SFT.ZERO_STRING_ARRAY );
		}
		else
		{
			neededTableIds = SFT.ZERO_STRING_ARRAY;
		}
		
		return neededTableIds;
	}
	

	/**
	 * Rewrites the SQL in a fixed order: special fields, parameter values, report formulas, data
	 * source formulas, then parameter mappings. Each step works on the previous step's output.
	 * Queries of other kinds, and queries with no connection, return the SQL unchanged.
	 */
	public static String solveSQL(JRawDataQuery query, AttributeContainer container, String sql) throws DSException
	{
		if (query instanceof DataSourceQuery)
    	{
			DataSourceQuery q = (DataSourceQuery)query;
			JetUQueriable jetUQueriable = RawDataQueryTools.getJetUQueriable(q.getCatalog(), q.getDataSourceName(), q.getQueryName());
			JetUConnection jetUConnection = getJetUConnection(jetUQueriable);
			if(jetUConnection==null) return sql;
			RdbConnection connection = (RdbConnection)parseConnection(jetUConnection);
			String newSql = replaceSpecialFields(connection, jetUConnection , sql, q.getSpecialFields());
			
			newSql = replaceParameterValues(q.getCatalog(), q.getDataSourceName(), q.getQueryName(), q.getParameterValues().getParameterDescriptions(),jetUConnection,newSql);
			
			newSql = replaceFormulas(q.getCatalog(), q.getDataSourceName(), q.getJavaFormula(), q.getSpecialFields(), q.getParameterValues(), connection, jetUConnection, container, newSql);
			
			newSql = replaceDataSourceFormulas(q.getCatalog(), q.getDataSourceName(), connection, newSql);
			sql = replaceParameterMappings(connection,jetUConnection,newSql,container.getAllParameters());
    	}
		else if (query instanceof DynamicQuery)
    	{
			DynamicQuery q = (DynamicQuery)query;
			
			DataDescription dataDescription = q.getDataDescription();
			JetUQueriable jetUQueriable = RawDataQueryTools.getJetUQueriable(dataDescription.getCatalog(), dataDescription.getDataSourceName(), dataDescription.getQueryName());
			JetUConnection jetUConnection = getJetUConnection(jetUQueriable);
			if(jetUConnection==null) return sql;
			RdbConnection connection = (RdbConnection)parseConnection(jetUConnection);
			String newSql = replaceSpecialFields(connection, jetUConnection , sql, q.getSpecialFields());
			newSql = replaceParameterValues(dataDescription.getCatalog(), dataDescription.getDataSourceName(), dataDescription.getQueryName(), q.getParameterValues().getParameterDescriptions(),jetUConnection,newSql);
			newSql = replaceFormulas(dataDescription.getCatalog(), dataDescription.getDataSourceName(), q.getJavaFormula(), q.getSpecialFields(), q.getParameterValues(), connection, jetUConnection, container, newSql);
			
			newSql = replaceDataSourceFormulas(dataDescription.getCatalog(), dataDescription.getDataSourceName(), connection, newSql);
			sql = replaceParameterMappings(connection,jetUConnection,newSql,container.getAllParameters());
    	}
		else if (query instanceof DemandQuery)
    	{
			DemandQuery q = (DemandQuery)query;
			
			JetUQueriable jetUQueriable = RawDataQueryTools.getJetUQueriable(q.getCatalog(), q.getDataSourceName(), q.getQueryName());
			JetUConnection jetUConnection = getJetUConnection(jetUQueriable);
			if(jetUConnection==null) return sql;
			RdbConnection connection = (RdbConnection)parseConnection(jetUConnection);
			String newSql = replaceSpecialFields(connection, jetUConnection , sql, q.getSpecialFields());
			newSql = replaceParameterValues(q.getCatalog(), q.getDataSourceName(), q.getQueryName(), q.getParameterValues().getParameterDescriptions(),jetUConnection,newSql);
			newSql = replaceFormulas(q.getCatalog(), q.getDataSourceName(), q.getJavaFormula(), q.getSpecialFields(), q.getParameterValues(), connection, jetUConnection, container, newSql);
			
			newSql = replaceDataSourceFormulas(q.getCatalog(), q.getDataSourceName(), connection, newSql);
			sql = replaceParameterMappings(connection,jetUConnection,newSql,container.getAllParameters());
			
    	}

		return sql;
	}
	
	/**
	 * Returns null for any queriable kind not listed here; callers in this class treat null as
	 * "leave the SQL as is".
	 */
	public static JetUConnection getJetUConnection(JetUQueriable jetUQueriable){
		JetUConnection jetUConnection = null;
		if(jetUQueriable instanceof JetUFileQuery){
			jetUConnection =((JetUFileQuery)jetUQueriable).getDatabase().getConnection();
		}else if(jetUQueriable instanceof JetUQuery){
			jetUConnection = ((JetUQuery)jetUQueriable).getDatabase().getConnection();
		}else if(jetUQueriable instanceof JetUProcedure){
			jetUConnection = ((JetUProcedure)jetUQueriable).getDatabase().getConnection();
		}else if(jetUQueriable instanceof JetUUserDataSource){
			jetUConnection = ((JetUUserDataSource)jetUQueriable).getDatabase().getConnection();
		}
		return jetUConnection;
	}

	public int getRawDataId()
	{
		return rawDataId;
	}

	

    public SpecialFields getSpecialFields()
    {
    	return specialFields;
    }
    public AttributeContainer getAttributeContainer()
    {
    	return attributeContainer;
    }

    
    public SecurityContext getSecurityContext()
    {
    	return securityContext;
    }

    public IExpression getLocalConditionExp()
    {
    	return localConditionExp;
    }

    public IExpression getLocalSortExp() {    	
    	return localSortExp;
    }	

	public QueryOption getQueryOption() {
		return queryOption;
	}
	
	public DbValue[] getConstantFormulaValues()
	{
		return constantFormulaValues;
	}

	public boolean isBatchRun()
	{
		return batchRun;
	}
	
	public JavaFormula getJavaFormula()
	{
		return javaFormula;
	}
	
	public DataDescription getDataDescription()
	{
		return dataDescription;
	}
	/**
	 * Always returns GMT, whatever connection is passed.
	 */
	public static TimeZone getTimeZone( JetUConnection jetUConnection )
	{
		return TimeZone.getTimeZone( "GMT+00:00" );
	}
	
	/**
	 * A query with an input stream factory is supported only on an XML connection; a query without
	 * one is always supported.
	 */
	private boolean supportsInputStream(JetUUniverse universe, String dataSourceName, JRawDataQuery q) {
		JetUConnection usManager = universe.getDatabase(dataSourceName).getConnection();
		if(q instanceof JDemandQuery && ((JDemandQuery)q).hasInputStreamFactory())
		{
			return usManager instanceof JetUXMLConnection;
		}
		else
		{
			if(q instanceof JDataSourceQuery && ((JDataSourceQuery)q).hasInputStreamFactory())
			{
				return usManager instanceof JetUXMLConnection;
			}
		}
		return true;
	}

	public FetchMessage getFetchMessage()
	{
		return fetchMessage;
	}
	public static AttributeContainer parseContainer( JetUUniverse universe, JTransformRelationSchema[] relationSchemas, JRawDataQuery query ) throws DSException{
		return parseContainer( universe, relationSchemas, query,null);
	}

	/**
	 * Builds the container, sets the display names, completes it, and sets the result's time zone
	 * to the JVM default.
	 */
	public static AttributeContainer parseContainer( JetUUniverse universe, JTransformRelationSchema[] relationSchemas,JRawDataQuery query, Vector sps) throws DSException
	{
		//Mapping
		String[] mappingNames = null;

		mappingNames = query.getMappingNames();
		String[] siMappingNames = query.getMappingNames( );

		String dsName = RawDataQueryTools.getDataSourceName( query );
		AttributeContainer container = createAttributeContainer( universe, relationSchemas, query, mappingNames ,sps);
		
		container.setDisplayMappingNames( siMappingNames );
		AttributeContainer attributeContext = completeAttributeContainer(universe, dsName, query, container,mappingNames, relationSchemas); 
		attributeContext.setTimeZone( TimeZone.getDefault( ) );
		
		return attributeContext; 
	}
	

}
