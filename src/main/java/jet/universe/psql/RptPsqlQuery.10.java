package jet.universe.psql;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jet.connect.DbChar;
import jet.connect.DbValue;
import jet.dataengine.api.expression.IExpression;
import jet.formula.ParamDesc;
import jet.log.JRLogger;
import jet.universe.JetUConnection;
import jet.universe.JetUDatabase;
import jet.universe.JetUParameter;
import jet.universe.JetUUniverse;
import jet.util.HashVector;
import toolkit.db.PsqlColumn;
import toolkit.db.PsqlJoin;
import toolkit.db.PsqlQuery;
import toolkit.db.PsqlSelColumn;
import toolkit.db.PsqlTable;
import toolkit.db.QueryIntf;
import toolkit.db.ReloadQueryException;
import toolkit.db.api.SQLMapInfo;
import toolkit.db.query.parser.ASTFromClause;
import toolkit.db.query.parser.ASTSelectList;
import toolkit.db.query.parser.ASTSelectListContainer;
import toolkit.db.sql.CritNode;
import toolkit.db.sql.MappingName;

public class RptPsqlQuery extends PsqlQuery implements QueryIntf 
{
    private static JRLogger LOG = JRLogger.getLogger( RptPsqlQuery.class.getName() );
    private transient JetUUniverse universe = null;
    private transient String queryText = "";
    private transient boolean queryChanged = false;
    private transient boolean elementsDiffer = false;
    private transient Hashtable fieldEntities = new Hashtable( 5 );
    private transient Hashtable fieldQueryEntities = new Hashtable( 5 );
    private transient Hashtable formulaQueryEntities = new Hashtable( 5 );
    private transient Hashtable formulas = new Hashtable( 5 );
    private transient Hashtable formulasByName = null;
    private transient Hashtable formulaEntities = null;
    private transient Hashtable searchGroupEntities = null;
    private transient Hashtable extEntities = null;
    private transient Hashtable replacements = null;
    private transient Hashtable alternates = null;
    private transient Vector andPositions = null;
    private transient Vector gridPositions = null;
    private transient Vector scGroupPositions = null;
    private transient Vector extPositions = null;
    private transient Vector replPositions = null;
    private transient Vector altPositions = null;
    private transient CritNode criteria = null;
    private transient CritNode searchCriteria = null;
    private transient CritNode extraCriteria = null;
    private transient String expressionText = null;
    private transient String conditionText = null;
    private transient Vector previousNames = null;

    /**
     * Unlike the other state fields, dataSourceName is not transient.
     */
    String dataSourceName = "";
    private transient String pathName = "";
    
    /**
     * Table and column mapping names are stored upper-cased as keys. The values are empty strings
     * because only the keys matter and a Hashtable rejects null values. Duplicate names collapse
     * into a single key.
     */
    public SQLMapInfo createSQLMapInfo( )
    {
        SQLMapInfo info = new SQLMapInfo();
        info.setQlfOpt( getQlfOpt() );

        Hashtable table=info.getTabMap();
        for( Enumeration e = vTables.elements(); e.hasMoreElements(); )
            table.put( ((PsqlTable)e.nextElement()).getMappingName().toUpperCase(), "" );

        table=info.getColMap();
        for( Enumeration e = vSelCols.elements(); e.hasMoreElements(); )
        {
            Object sel = (Object)e.nextElement();
            // Only PsqlSelColumn entries of vSelCols contribute column names; other entries are
            // skipped.
            if( sel instanceof PsqlSelColumn )
                table.put( ((PsqlColumn)sel).getMappingName().toUpperCase(), "" );
        }
        // Both end columns of every join go into the column map, even when they are not selected.
        for( Enumeration e = vPsqlJoin.elements(); e.hasMoreElements(); )
        {
            PsqlJoin join = (PsqlJoin)e.nextElement();
            table.put( join.getColumnFrom().getMappingName().toUpperCase(), "" );
            table.put( join.getColumnTo().getMappingName().toUpperCase(), "" );
        }
        return info;
    } 

  /**
   * Collects the names of the parameters whose value in the given table is null or an empty string,
   * and records whether they differ from the previously collected names.
   */
  private final void collectEmptyParameters( Hashtable aHTPVPairs )
  {
    // Kick off invalid cases.
    if ( aHTPVPairs == null || aHTPVPairs.size() == 0 )
      return;

    // Each parameter in parameterValuePairs is looked up in aHTPVPairs by its upper-case resource
    // name. Parameters missing from aHTPVPairs are skipped. parameterValuePairs must be non-null
    // here.
    Vector vResults = new Vector( 5 );
    Object key = null;
    Enumeration iter = null;
    // Get parent parameter.
    iter = parameterValuePairs.keys();
    while ( iter.hasMoreElements() )
    {
      JetUParameter jPara = (JetUParameter)iter.nextElement();
      key = jPara.getResourceNameInUpperCase();
      Object jPValue = aHTPVPairs.get( key );
      // Add them into vResults

      boolean needToAdd = false;
      // A value counts as empty if it is null, or if it is a DbChar holding a zero-length string.
      // Values found in aHTPVPairs must be ParamDesc instances.
      if ( jPValue != null )
      {
        DbValue jValue = ((ParamDesc)jPValue).getValue();
        if ( jValue.isNull() )
          needToAdd = true;
        else if ( jValue instanceof DbChar )
        {
          if ( ((DbChar)jValue).get().length() == 0 )
            needToAdd = true;
        }
      }

      if ( needToAdd )
        vResults.addElement( key );
    }

    // elementsDiffer is recomputed only when aHTPVPairs is non-empty; the early return leaves both
    // it and previousNames unchanged.
    elementsDiffer = !sameElements( previousNames,
        vResults );
    // An empty result is stored as null. sameElements treats null and empty alike, so this changes
    // no comparison.
    if ( vResults.size() == 0 )
      previousNames = null;
    else
      previousNames = vResults;
  }

  /*
   * Check the aVector's elements match with vParentParas's or not
   */
  private final boolean sameElements( Vector vParentParas,
      Vector aVector )
  {
    if ( vParentParas == null || vParentParas.size() == 0 )
    {
      if ( aVector == null || aVector.size() == 0 )
        return true;
      else
        return false;
    }
    if ( aVector == null || aVector.size() == 0 )
      return false;
    // Search in vParentPara
    Enumeration iter = aVector.elements();
    while ( iter.hasMoreElements() )
      if ( !vParentParas.contains( iter.nextElement() ) )
        return false;

    // Search in aVector
    iter = vParentParas.elements();
    while ( iter.hasMoreElements() )
      if ( !aVector.contains( iter.nextElement() ) )
        return false;

    return true;
  }

    /**
     * Builds a text dump of the entity tables and position vectors. Each table's first entry also
     * records the key and value class names, and needNL is reset so every table gets that line.
     */
    private String describePairs() {
    StringBuffer stringBuffer = new StringBuffer();
    Enumeration iter = null;
    Object key = null;
    Object jValue = null;
    boolean needNL = false;

    // parameterValuePairs
    stringBuffer.append( "\r\nhtPVPairs = " );
    if ( parameterValuePairs != null && !parameterValuePairs.isEmpty() )
    {
      iter = parameterValuePairs.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = parameterValuePairs.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // fieldEntities
    stringBuffer.append( "\r\nhtPOPairs = " );
    if ( fieldEntities != null && !fieldEntities.isEmpty() )
    {
      iter = fieldEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = fieldEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        // The keys of fieldEntities are MappingName arrays, and only the first element of each key
        // is printed. An empty key array would throw here.
        stringBuffer.append( ((MappingName[])key)[0].toString() ).append( "=" ).append( jValue.toString() ).append(
            ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // fieldQueryEntities
    stringBuffer.append( "\r\nhtFVPairs = " );
    if ( fieldQueryEntities != null && !fieldQueryEntities.isEmpty() )
    {
      iter = fieldQueryEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = fieldQueryEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulaQueryEntities
    stringBuffer.append( "\r\nhtMFPairs = " );
    if ( formulaQueryEntities != null && !formulaQueryEntities.isEmpty() )
    {
      iter = formulaQueryEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulaQueryEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulas
    stringBuffer.append( "\r\nhtUVPairs = " );
    if ( formulas != null && !formulas.isEmpty() )
    {
      iter = formulas.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulas.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulasByName
    stringBuffer.append( "\r\nhtPOPairsAnd = " );
    if ( formulasByName != null && !formulasByName.isEmpty() )
    {
      iter = formulasByName.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulasByName.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // formulaEntities
    stringBuffer.append( "\r\nhtPOPairsGrid = " );
    if ( formulaEntities != null && !formulaEntities.isEmpty() )
    {
      iter = formulaEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = formulaEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // searchGroupEntities
    stringBuffer.append( "\r\nhtPOPairsSCGrps = " );
    if ( searchGroupEntities != null && !searchGroupEntities.isEmpty() )
    {
      iter = searchGroupEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = searchGroupEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // extEntities
    stringBuffer.append( "\r\nhtPOPairsExt = " );
    if ( extEntities != null && !extEntities.isEmpty() )
    {
      iter = extEntities.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = extEntities.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // replacements
    stringBuffer.append( "\r\nhtPOPairsRepl = " );
    if ( replacements != null && !replacements.isEmpty() )
    {
      iter = replacements.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = replacements.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // alternates
    stringBuffer.append( "\r\nhtPOPairsAlt = " );
    if ( alternates != null && !alternates.isEmpty() )
    {
      iter = alternates.keys();
      while ( iter.hasMoreElements() )
      {
        key = iter.nextElement();
        jValue = alternates.get( key );
        if ( !needNL )
        {
          stringBuffer.append( "key is: " ).append( key.getClass().getName() ).append( ", value is: " )
              .append( jValue.getClass().getName() ).append( "\r\n" );
          needNL = true;
        }
        stringBuffer.append( key.toString() ).append( "=" ).append( jValue.toString() ).append( ",\r\n" );
      }
    }
    else
      stringBuffer.append( "\r\n" );
    needNL = false;

    // andPositions
    stringBuffer.append( "\r\nvposAnd = " ).append( andPositions == null ? "NULL" : andPositions.toString() ).append(
        "\r\n" );
    // gridPositions
    stringBuffer.append( "\r\nvposGrid = " ).append( gridPositions == null ? "NULL" : gridPositions.toString() )
        .append( "\r\n" );
    // scGroupPositions
    stringBuffer.append( "\r\nvposSCGrps = " ).append(
        scGroupPositions == null ? "NULL" : scGroupPositions.toString() ).append( "\r\n" );
    // extPositions
    stringBuffer.append( "\r\nvposExt = " ).append( extPositions == null ? "NULL" : extPositions.toString() ).append(
        "\r\n" );
    // replPositions
    stringBuffer.append( "\r\nvposRepl = " ).append( replPositions == null ? "NULL" : replPositions.toString() )
        .append( "\r\n" );
    // altPositions
    stringBuffer.append( "\r\nvposAlt = " ).append( altPositions == null ? "NULL" : altPositions.toString() ).append(
        "\r\n" );

    stringBuffer.append( "\r\n" );
    return stringBuffer.toString();
  }

  public JetUDatabase getDatabase()
  {
    // Only a null dataSourceName selects the no-argument lookup. The initial empty value goes to
    // the named lookup.
    return dataSourceName == null ? universe.getDatabase() : universe.getDatabase( dataSourceName );
  }

  public String getDataSourceName()
  {
    return dataSourceName;
  }

  public void setPathName(String pathName)
  {
      this.pathName=pathName;;
  }
  
    
  public String getPathName(){
    return pathName;
  }

  /**
   * Returns the live vector, not a copy. It is null until select columns have been collected.
   */
  public Vector getSearchConditionGroupsAsQuaternion(){
    return searchGroupQuaternions;
  }
  
  /**
   * Override the super PsqlQuery.setSearchConditionGroups method
   * 
   * @param anIExp
   *          the search condition groups expression.
   */
  @Override
  public void setSearchConditionGroups( IExpression anIExp )
  {
    // convertFromOldSCGroup is cleared on every call. A conversion failure only records its
    // message in errors and keeps the previous vSCGrps, and the superclass setter still runs
    // afterwards.
    convertFromOldSCGroup = false;
    try {
      vSCGrps = convertExpression2Vector(anIExp);
    } catch (Throwable t) {
      errors = t.getMessage();
    }
    super.setSearchConditionGroups(anIExp);
  }

  public boolean isConvertFromOldSCGroup(){
    return convertFromOldSCGroup;
  }
  

  private transient Hashtable parameterValuePairs = new Hashtable(5);

  /**
   * The table is kept by reference and is not copied.
   */
  public void setParameterValuePairs(Hashtable ht){
    this.parameterValuePairs = ht;
  }

  
  /**
   * The keys are MappingName arrays, and arrays hash by identity, so a lookup by content has to
   * scan every key. Only one-element keys are compared. If several keys match, the last one
   * enumerated wins. When aHt is non-null, aMapNodes must be non-null.
   */
  private Object findBySingleName( Hashtable aHt, MappingName[] aMapNodes )
  {
    Object ret = null;
    if ( aHt != null && aMapNodes.length == 1 )
    {
      Enumeration attsIter = aHt.keys();
      while ( attsIter.hasMoreElements() )
      {
        MappingName[] mNames = (MappingName[])attsIter.nextElement();
        if ( mNames.length == 1 && mNames[0].equals( aMapNodes[0] ) )
          ret = aHt.get( mNames );
      }
    }
    return ret;
  }

  transient private Vector pendingNames = null;
  transient private Vector selectColumns = null;
  transient private Vector pendingElements = null;
  transient private Vector searchGroupQuaternions = null;
  transient private boolean flag = false;
  transient private Hashtable pendingMap = null;
  transient private HashVector pendingVector = null;
  transient private Hashtable errorMap = null;

  transient private int counter = 0;
  transient private JetUConnection connection = null;

  /**
   * Parses the FROM clause and select list, records the mapping names of the select columns
   * and releases the temporary parse state.
   */
  private void collectSelectColumnNames( ASTFromClause aASTFromClause, ASTSelectList aASTSelectList )
      throws ReloadQueryException
  {
    // The working collections are created fresh on each call. The FROM clause is processed before
    // the select list.
    pendingNames = new Vector( );
    selectColumns = new Vector( );
    pendingElements = new Vector( );
    searchGroupQuaternions = new Vector( );
    pendingMap = new Hashtable( );
    pendingVector = new HashVector( );
    errorMap = new Hashtable( );

    processFromClause( aASTFromClause );
    processSelectList( aASTSelectList );
    
    // Every entry left in selectColumns must be a PsqlSelColumn. Names are stored in upper case.
    int size = selectColumns.size( );
    Object obj = null;
    for ( int i = 0; i < size; i++ )
    {
      obj = selectColumns.elementAt( i );
      vecSelColMappingNames.addElement( ((PsqlSelColumn)obj).getMappingName( ).toUpperCase( ) );
    }
    
    // The temporary state is released only on normal completion. If a process step throws, it
    // stays until the next call replaces it. searchGroupQuaternions is not released and stays
    // readable afterwards.
    pendingNames.removeAllElements( );
    pendingNames = null;
    
    selectColumns.removeAllElements( );
    selectColumns = null;
    
    pendingElements.removeAllElements( );
    pendingElements = null;

    flag = false;
    
    pendingMap.clear( );
    pendingMap = null;
    
    pendingVector.clear( );
    pendingVector = null;
    
    errorMap.clear( );
    errorMap = null;

    counter = 0;
    
    connection = null;
  }

  @Override
  public void setUserDefinedQueryStmt( String aUserDefinedQueryStmt, ASTSelectListContainer aASTSelectListParser )
  {
    if ( LOG.isDebugEnabled( ) )
      LOG.debug( toName( ) + " SetUserDefinedQueryStmt...begin.  aSTSelectListContainer = " + aASTSelectListParser
          + " , the userDefinedQueryStmt is: " + aUserDefinedQueryStmt );

    setUserDefinedQueryStmt( aUserDefinedQueryStmt );

    // The previous select column names are always discarded first. If there is no parser, no
    // clauses or a parse failure, the list stays empty or holds only the names added before the
    // failure.
    if ( vecSelColMappingNames != null )
      vecSelColMappingNames.removeAllElements( );
    else
      vecSelColMappingNames = new Vector( );

    if ( aASTSelectListParser != null )
    {
      ASTFromClause fromClause = aASTSelectListParser.getFromClause( );
      ASTSelectList selectList = aASTSelectListParser.getSelectList( );
      if ( selectList == null || fromClause == null )
      {
        if ( LOG.isDebugEnabled( ) )
          LOG
              .debug( toName( )
                  + " SetUserDefinedQueryStmt... Can not analysis the Select columns because can not get Select List sentence and From Clause from parser. aSTFromClause = "
                  + fromClause + ", aSTSelectList = " + selectList );
      }
      else
      {
        // Any failure while reading the select columns is logged and swallowed, so the query
        // statement set above is kept.
        try
        {
          collectSelectColumnNames( fromClause, selectList );
        }
        catch ( Throwable t )
        {
          if ( LOG.isWarnEnabled( ) )
            LOG
                .warn( toName( )
                    + " SetUserDefinedQueryStmt... Can not analysis the Select columns because has exception when getting Select sentence and From sentence.",
                    t );
        }
      }
    }

    if ( LOG.isDebugEnabled( ) )
      LOG.debug( toName( ) + " SetUserDefinedQueryStmt...end.   vecSelColMappingNames = " + vecSelColMappingNames );
  }

  @Override
  public String toName( )
  {
    // Used as the prefix of every log message from this class.
    return "RptPsqlQuery(dataSourceName:" + dataSourceName + "/mappingName:" + mappingName + "):";
  }

	/**
	 * Only backslashes in strSearch and strReplacement are doubled before the regex replace, so a
	 * backslash in either one is taken literally. Other regex metacharacters in strSearch, and '$'
	 * in strReplacement, keep their special meaning. Example: strSearch "a\b" becomes "a\\b",
	 * which matches the text "a\b", and strReplacement "c\d" becomes "c\\d", which inserts "c\d".
	 */
	private static String replaceEscaped(String str, String strSearch, String strReplacement) {
		String replacePatternSearch = "\\\\";
		String replacePatternReplacement = "\\\\\\\\";
		strSearch = strSearch.replaceAll(replacePatternSearch, replacePatternReplacement);
		strReplacement = strReplacement.replaceAll(replacePatternSearch, replacePatternReplacement);
		String returnstring = str.replaceAll(strSearch, strReplacement);
		return returnstring;
	}

  
}
