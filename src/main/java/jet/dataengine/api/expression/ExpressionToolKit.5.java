package jet.dataengine.api.expression;
import com.mirevo.dataservice.relational.datasource.relational.JRDBJoin;
import jet.dataengine.api.expression.tuple.IBinaryBooleanExpression;
import jet.dataengine.api.expression.tuple.ISingleBooleanExpression;
import jet.dataengine.api.expression.tuple.ITripleTupleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedBinaryExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedMultiExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedSingleExpression;
import jet.dataengine.api.expression.tuple.IUnCheckedTripleExpression;
import jet.dataengine.api.expression.variable.IUnCheckedVariableExpression;
import jet.dataengine.api.expression.variable.IVariableExpression;
import jet.dataengine.util.StringTools;
import jet.universe.JetUConnection;
import jet.universe.JetUField;
import jet.universe.JetUFldQueryField;
import jet.universe.JetUJDBCConnection;
import jet.universe.JetUQueryField;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUTableView;
import jet.universe.JetUUniverse;

import toolkit.db.DbTools;
import toolkit.db.PsqlJoin;

/**
 * Parses expressions and builds query info and join condition strings from them.
 */

public class ExpressionToolKit
{
    
    private static final int Expression2String = -1;


    /**
     * Renders a checked expression tree as formula text, recursing into children before the
     * operator is known. Single and binary operators that match no case fall through to the
     * unsupported-type text, not an exception.
     */
    public static String Expression2String(IExpression expression)
            throws ConditionException
    {
        String strResult = "";

        if (isVariableExp(expression.expressionType()))
        {
            return createQueryInfoFormula((IVariableExpression) expression);
        }
        else if (isSingleExp(expression.expressionType()))
        {
            ISingleBooleanExpression expr = (ISingleBooleanExpression) expression;
            String sub = Expression2String(expr.getExpression());
            // Operator type codes are matched as literal ints; a code added elsewhere needs a case
            // here or it renders as unsupported.
            switch (expr.getOperator().operatorType())
            {
                case 290455553:
                    return "!(" + sub + ")";
                case 288358402:
                    return "notnull(" + sub + ")";
                case 288358401:
                    return "isnull(" + sub + ")";
            }
        }
        else if (isBinaryExp(expression.expressionType()))
        {
            String splitTag = "";
            String rightSplitTag = "";
            IBinaryBooleanExpression bexpr = (IBinaryBooleanExpression) expression;
            String strLeftExpression = Expression2String(bexpr.getExpression1());
            String strRightExpression = Expression2String(bexpr.getExpression2());
            switch (bexpr.getOperator().operatorType())
            {

                case -2125463550:
                    splitTag = " && ";
                    return strLeftExpression+splitTag+strRightExpression+"";
                case -2125463548:
                    splitTag = " || ";
                    return strLeftExpression+splitTag+strRightExpression+"";
                case 556793857:
                    splitTag = " in( ";
                    rightSplitTag = ")";
                    return strLeftExpression+splitTag+strRightExpression+rightSplitTag;
                case 556793858:
                    splitTag = " notin( ";
                    rightSplitTag = ")";
                    return strLeftExpression+splitTag+strRightExpression+rightSplitTag;
                case 556793860:
                    splitTag = " like ";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793864:
                    splitTag = " notlike ";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793872:
                    splitTag = "==";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793888:
                    splitTag = "!=";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793920:
                    splitTag = ">";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556793984:
                    splitTag = ">=";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556794112:
                    splitTag = "<";
                    return strLeftExpression+splitTag+strRightExpression;
                case 556794368:
                    splitTag = "<=";
                    return strLeftExpression+splitTag+strRightExpression;
            }
        }
        else if (isTripleExp(expression.expressionType()))
        {
            ITripleTupleExpression expr = (ITripleTupleExpression) expression;
            String[] strResults = new String[3];
            strResults[0] = Expression2String(expr.getExpression1());
            strResults[1] = Expression2String(expr.getExpression2());
            strResults[2] = Expression2String(expr.getExpression3());

            // Built before the operator switch, so both the plain and negated forms share the same
            // "a between(b,c)" text.
            String strReturnStr = strResults[0] + " between("+strResults[1]+","+strResults[2]+")";
            switch (expr.getOperator().operatorType())
            {
                case 1093664769:
                    return strReturnStr;
                case 1093664770:
                    return "!("+strReturnStr+")";
                default:
                    return "<triple not implemented>";
            }
        }

        return "<unspported expression type>";
    }

    
    public static String getJoinCondition(JRDBJoin relJoin,JetUUniverse universe,	String databaseName,	String schemaName )
    {
        StringBuffer stringBuffer = new StringBuffer();
   	    IUnCheckedExpression exp=null;
			 
   	  	exp=(IUnCheckedExpression)relJoin.getJoinExp();
 
        // Fails with a NullPointerException if the database name is unknown to the universe or the
        // join has no expression.
        JetUConnection connection=universe.getDatabase(databaseName).getConnection();

		String quoteChar=connection.getSupportInfo().getQuoteChar();
		String extraKeywords =connection.getSupportInfo().getExtraKeywords();
		String extraNameChar=connection.getSupportInfo().getExtraNameChar();
 
		int qualifiedNamePattern= connection.getQualifiedNamePattern();
        if (isMultiExp(exp.expressionType())){
			
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            String sepChar=multi.getOperator().getOperationString();
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            // Separators go only between entries, so n entries give n-1 separators; an empty array
            // gives "()".
            for(int i=0;i<multiExps.length;i++){
	    	   createQueryInfoReference(relJoin,multiExps[i],universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar);
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(sepChar);
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
        else{
        	createQueryInfoReference(relJoin,exp,universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar);
        }
        return stringBuffer.toString();
    }
    private static void createQueryInfoReference(JRDBJoin query,IUnCheckedExpression exp,JetUUniverse universe,StringBuffer stringBuffer,String databaseName,String schemaName,int qualifiedNamePattern,String quoteChar, String extraKeywords,String extraNameChar ){
    	IUnCheckedVariableExpression var=null;
        if (isVariableExp(exp.expressionType()))
        {
        	  if (isVariableExp(exp.expressionType()))
        	  {     	   
                var=(IUnCheckedVariableExpression)exp;
                if(var.isConstantValue()) 
        	    {            
                  stringBuffer.append(var.getValue());
                 
                }
                else
                {
                	String tempStr=createSingleCalculateExp(universe,databaseName,schemaName, var.getValue(), qualifiedNamePattern,quoteChar, extraKeywords, extraNameChar);
                	stringBuffer.append(tempStr);
                }
        	  }

            
        }
        else if (isSingleExp(exp.expressionType()))
        {
            String sep=exp.getOperator().getOperationString();
            
            IUnCheckedSingleExpression SingleExp=(IUnCheckedSingleExpression)exp;
            // Operators containing "not" in any case are written as a prefix (e.g. "not x"); all
            // others are written as a suffix (e.g. "x is null").
            if (StringTools.indexOf4IngnoreCase(sep,"not")>-1){
                stringBuffer.append(sep);
                stringBuffer.append(" ");
                createQueryInfoReference(query,SingleExp.getExpression(),universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            }else{
            	createQueryInfoReference(query,SingleExp.getExpression(),universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
                stringBuffer.append(" ");
                stringBuffer.append(sep);
            }
        }
        else if (isBinaryExp(exp.expressionType()))
        {
            String sep=exp.getOperator().getOperationString();
            IUnCheckedBinaryExpression BinaryExp=(IUnCheckedBinaryExpression)exp;
            IUnCheckedExpression exp1=BinaryExp.getExpression1();
            IUnCheckedExpression exp2=BinaryExp.getExpression2();
        	createQueryInfoReference(query,exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
        	
        	// Outer-join marker in the older non-SQL-92 form: right outer marks the left operand,
        	// left outer marks the right operand, each placed right after that operand.
        	if (query.isRightOuter()&&!query.isSQL92())
        	{
        		stringBuffer.append("(+)");       		
        	}       	
            stringBuffer.append(" ");
            stringBuffer.append(sep);
            stringBuffer.append(" ");
            
            
            createQueryInfoReference(query,exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            
            if (query.isLeftOuter()&&!query.isSQL92())
        	{
        		stringBuffer.append("(+)");       		
        	}
            
        } else if (isTripleExp(exp.expressionType()))
        {
            String sep=exp.getOperator().getOperationString();
            IUnCheckedTripleExpression tripleExp=(IUnCheckedTripleExpression)exp;
            IUnCheckedExpression exp1=tripleExp.getExpression1();
            IUnCheckedExpression exp2=tripleExp.getExpression2();
            IUnCheckedExpression exp3=tripleExp.getExpression3();
            createQueryInfoReference(query,exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            stringBuffer.append(" "); 
            stringBuffer.append(sep); stringBuffer.append(" ");
            createQueryInfoReference(query,exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
            // The triple form is written as "a op b and c", which fits operators such as between.
            stringBuffer.append(" and ");
            createQueryInfoReference(query,exp3,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern,   quoteChar,  extraKeywords, extraNameChar);

        }
        else if (isMultiExp(exp.expressionType()))
        {
        	String sepChar=exp.getOperator().getOperationString();
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            sepChar=multi.getOperator().getOperationString();
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   createQueryInfoReference(query,multiExps[i],universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar);
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(sepChar);
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
  
    }
    /**
     * Only JDBC connections are checked, by their URL; null or any other connection type gives
     * false.
     */
    public static boolean isMirevoObjProtocal(JetUConnection connection){
    	if (connection != null && connection instanceof JetUJDBCConnection)
		 {
		   return DbTools.isMirevoObjProtocal(((JetUJDBCConnection) connection).getURL());
		 }
    	return false;
    }
	public static String getJoinCondition(PsqlJoin psqljoin, IUnCheckedExpression exp,	JetUUniverse universe, String databaseName, String schemaName) 
	{
		// A null expression yields null rather than an empty string; callers must tell the two
		// apart.
		if(exp==null)
			return null;
        StringBuffer stringBuffer = new StringBuffer();
        JetUConnection connection=universe.getDatabase(databaseName).getConnection();

		String quoteChar=connection.getSupportInfo().getQuoteChar();
		String extraKeywords =connection.getSupportInfo().getExtraKeywords();
		String extraNameChar=connection.getSupportInfo().getExtraNameChar();

        int qualifiedNamePattern= connection.getQualifiedNamePattern();
        
        if (isMultiExp(exp.expressionType())){
			
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   createReference(multiExps[i],universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,psqljoin.isOuterJoin(),psqljoin.isSql92(), psqljoin.isLeftOuterJoin(),psqljoin.isRightOuterJoin());
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(multi.getOperator().getOperationString());
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
        else{
        	createReference(exp,universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,psqljoin.isOuterJoin(),psqljoin.isSql92(), psqljoin.isLeftOuterJoin(),psqljoin.isRightOuterJoin());
        }
        return stringBuffer.toString();
	}
	public static String getJoinCondition(IUnCheckedExpression exp,	JetUUniverse universe, String databaseName, String schemaName,boolean outerJoin,boolean sql92,boolean leftJoin, boolean rightJoin) 
	{
		// Unlike the PsqlJoin overload, a missing universe, database or schema name also gives
		// null instead of an exception.
		if((exp==null)||(universe==null)||(databaseName==null)||(schemaName==null)){
			return null;
		}
        StringBuffer stringBuffer = new StringBuffer();
        JetUConnection connection=universe.getDatabase(databaseName).getConnection();

		String quoteChar=connection.getSupportInfo().getQuoteChar();
		String extraKeywords =connection.getSupportInfo().getExtraKeywords();
		String extraNameChar=connection.getSupportInfo().getExtraNameChar();
 
        int qualifiedNamePattern= connection.getQualifiedNamePattern();
        
        if (isMultiExp(exp.expressionType())){
			
            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
            IUnCheckedExpression[] multiExps=multi.getExpressions();
            stringBuffer.append("(");
            for(int i=0;i<multiExps.length;i++){
	    	   createReference(multiExps[i],universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,outerJoin,sql92,leftJoin,rightJoin);
	           if (i!=multiExps.length-1){
	               stringBuffer.append(" ");
	               stringBuffer.append(multi.getOperator().getOperationString());
	               stringBuffer.append(" ");
	           }
            }
            stringBuffer.append(")");
        }
        else{
        	createReference(exp,universe,stringBuffer, databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,outerJoin,sql92,leftJoin,rightJoin);
        }
        return stringBuffer.toString();
	}
	   /**
	    * Single and triple expressions are not handled here and append nothing; only variable,
	    * binary and multi forms produce text.
	    */
	   private static void createReference(IUnCheckedExpression exp,JetUUniverse universe,StringBuffer stringBuffer,String databaseName,String schemaName,int qualifiedNamePattern,String quoteChar, String extraKeywords,String extraNameChar,JetUConnection connection,boolean outerJoin ,boolean sql92, boolean leftJoin,boolean rightJoin){ 
	    	IUnCheckedVariableExpression var=null;
	        // Constants are written as their raw value; other variables are resolved to a quoted,
	        // qualified column reference.
	        if (isVariableExp(exp.expressionType()))
	        {
	        	  if (isVariableExp(exp.expressionType()))
	        	  {     	   
	                var=(IUnCheckedVariableExpression)exp;
	                if(var.isConstantValue()) 
	        	    {            
	                  stringBuffer.append(var.getValue());
	                 
	                }
	                else
	                {
	                	String tempStr=createSingleCalculateExp( universe,databaseName,schemaName, var.getValue(), qualifiedNamePattern,quoteChar, extraKeywords, extraNameChar);
	                	stringBuffer.append(tempStr);
	    
	                }
	        	  }
	        }
	        else if (isBinaryExp(exp.expressionType()))
	        {
	        	// The operator text is translated by PsqlJoin for the join kind and connection
	        	// protocol, so it may differ from the raw operation string used elsewhere.
	        	String sep=PsqlJoin.getOperatorString(exp.getOperator().getOperationString(),ExpressionToolKit.isMirevoObjProtocal(connection),outerJoin, sql92,leftJoin,rightJoin);
	            IUnCheckedBinaryExpression BinaryExp=(IUnCheckedBinaryExpression)exp;
	            IUnCheckedExpression exp1=BinaryExp.getExpression1();
	            IUnCheckedExpression exp2=BinaryExp.getExpression2();
			    // Outer joins written without SQL-92 syntax emit the condition here. A left join
			    // swaps the operands (right side first), while right and plain joins keep the
			    // original order; the swap is paired with the operator returned above.
			    if (outerJoin)
			    {
			    	// SQL-92 outer joins get no condition here
			    	if (sql92)
			    	{
			    		// Returning leaves nothing in the buffer for this term, so a multi
			    		// expression can still get separators around an empty entry.
			    		return;
			    	}
				    if (leftJoin)
				    {
				    	  createReference(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
			              stringBuffer.append(" ");
			              stringBuffer.append(sep);
			              stringBuffer.append(" ");		              
				          createReference(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          
				          
				    }
				    else if(rightJoin)
				    {
				    	  createReference(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          stringBuffer.append(" ");
			              stringBuffer.append(sep);
			              stringBuffer.append(" ");	
				          createReference(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          
				    }
				    else {
				    	  createReference(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
				          stringBuffer.append(" ");
				          stringBuffer.append(sep);
				          stringBuffer.append(" ");	
					      createReference(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
					      
				          
				    }
			    }else{
			    	  createReference(exp1,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
			          stringBuffer.append(" ");
			          stringBuffer.append(sep);
			          stringBuffer.append(" ");	
				      createReference(exp2,universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern, quoteChar,  extraKeywords, extraNameChar,connection,outerJoin,sql92,leftJoin, rightJoin);
					  
			    }
	        }
	        else if (isMultiExp(exp.expressionType()))
	        {
	            IUnCheckedMultiExpression multi =(IUnCheckedMultiExpression)exp;
	            String sepChar=multi.getOperator().getOperationString();
	            IUnCheckedExpression[] multiExps=multi.getExpressions();
	            stringBuffer.append("(");
	            for(int i=0;i<multiExps.length;i++){
		    	   createReference(multiExps[i],universe,stringBuffer,databaseName,schemaName,qualifiedNamePattern,quoteChar, extraKeywords,extraNameChar,connection,outerJoin,sql92, leftJoin,rightJoin);
		           if (i!=multiExps.length-1){
		               stringBuffer.append(" ");
		               stringBuffer.append(sepChar);
		               stringBuffer.append(" ");
		           }
	            }
	            stringBuffer.append(")");
	        }
	  
	    }

		private static String createSingleCalculateExp(JetUUniverse universe, String databaseName,	String schemaName, String queryExp, int qualifiedNamePattern,String quoteChar,String extraKeywords, String extraNameChar) {
			// Splits at the first '.', so the table part holds no dot and the field part keeps any
			// later dots; for "T.\"A\".B" this gives tableName "T" and fldName "\"A\".B". A value
			// with no '.' makes indexOf return -1 and substring throw.
			String tableName=queryExp.substring(0,queryExp.indexOf('.'));
			String fldName=queryExp.substring(queryExp.indexOf('.')+1,queryExp.length());
			if(StringTools.isStartAndEndWithSpecialChar(tableName,'"')){
				tableName = StringTools.removeChar4BeginAndEnd(tableName, '"');
			}			
			if(StringTools.isStartAndEndWithSpecialChar(fldName,'"')){
				fldName = StringTools.removeChar4BeginAndEnd(fldName, '"');
			}
			// The lookup key is the field part after the first dot, with surrounding double quotes
			// stripped; the table part is only used again when no resource is found.
			JetUResourceEntity res= universe.getResourceByName(databaseName, schemaName, fldName);
			JetUField fld=null;
			 String formula=null;
			if (res instanceof JetUFldQueryField)
			{
			JetUFldQueryField field=(JetUFldQueryField)res;
			 // A query field counts as associated only when its correlation name has
			 // non-whitespace text; the alias is read from getTableAlias, not from getCorrName.
			 boolean  isAssociate=StringTools.isEmptyStringWithTrim(field.getCorrName())?false:(true); 
 
			 if (isAssociate)
			 {
				String corrName=field.getTableAlias();
				String tempModifiedName= DbTools.quotedWhenNeed(corrName, extraNameChar, quoteChar, extraKeywords);
				tempModifiedName+=".";
				String tempModifiedFlame= DbTools.quotedWhenNeed(field.getFldName(), extraNameChar, quoteChar, extraKeywords);
			    formula= tempModifiedName+tempModifiedFlame;
			 }
			 else
			 {
				 
				 String tableNames=field.getTable().getTableName();
				 
				 String tempModifiedName= DbTools.quotedWhenNeed(tableNames, extraNameChar, quoteChar, extraKeywords);
				 tempModifiedName+=".";
				 String tempModifiedFlame= DbTools.quotedWhenNeed(field.getFldName(), extraNameChar, quoteChar, extraKeywords);
			     formula= tempModifiedName+tempModifiedFlame;
			     // Pattern 1 prefixes the owner; pattern 2 prefixes owner and then qualifier, so
			     // the result reads qualifier.owner.table.field. Blank parts are skipped, so "dbo"
			     // with an empty qualifier gives dbo.table.field. Owner and qualifier are added
			     // without quoting.
			     if (qualifiedNamePattern==1)
			     {
				        String ownerStr=field.getTable().getOwner();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
			     }
			     else if(qualifiedNamePattern==2)
			     {
				        String ownerStr=field.getTable().getOwner();
				        String qualifierStr=field.getTable().getQualifier();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
				        if(!StringTools.isEmptyStringWithTrim(qualifierStr)){
				        	formula=qualifierStr+"."+formula;
				        }
			     }
			     
			 }
			}
			else  if (res instanceof JetUField )
			{
				fld=(JetUField)res;
				
				 String tempModifiedName=null;
				 // An aliased table is cast to JetUTableView and named by its own name rather than
				 // the underlying table name, so the alias is what appears in the condition.
				 if(fld.getTable().isAlias())
				 {
					 JetUTableView viewTable=(JetUTableView)fld.getTable();
					 tempModifiedName=DbTools.quotedWhenNeed(viewTable.name.get(), extraNameChar, quoteChar, extraKeywords);
				 }
				 else
				 {
					 tempModifiedName= DbTools.quotedWhenNeed(fld.getTable().getTableName(), extraNameChar, quoteChar, extraKeywords);
				 }
				 tempModifiedName+=".";
				 String tempModifiedFlame= DbTools.quotedWhenNeed(fld.getFldName(), extraNameChar, quoteChar, extraKeywords);
			     formula= tempModifiedName+tempModifiedFlame;
			     if (qualifiedNamePattern==1)
			     {
				        String ownerStr=fld.getTable().getOwner();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
			     }
			     else if(qualifiedNamePattern==2)
			     {
				        String ownerStr=fld.getTable().getOwner();
				        String qualifierStr=fld.getTable().getQualifier();
				        if(!StringTools.isEmptyStringWithTrim(ownerStr)){
				        	formula=ownerStr+"."+formula;
				        }
				        if(!StringTools.isEmptyStringWithTrim(qualifierStr)){
				        	formula=qualifierStr+"."+formula;
				        }
			     }
 
			}
			else if (res==null)
			{
				JetUResourceEntity tempFld=null;
				// Searches from the end, so a table part like "proc (a (b))" keeps "proc (a (b"
				// before the last " (" only if both markers are present; either marker missing
				// falls to the plain-table branch.
				int beginX=tableName.lastIndexOf(" (");
				int endX=tableName.lastIndexOf(")");
                String field=null;
                String tableNames;
				if (beginX!=-1&&endX!=-1)
				{
					 // table part looks like "name (...)": keep only the name
					 String procedureName=tableName.substring(0,beginX);
					 tableNames=procedureName;
					 // Assumes fldName begins with the procedure name plus one separator
					 // character; e.g. procedureName "P" and fldName "P.X" leave "X".
					 field=fldName.substring(procedureName.length()+1);
				}
				else
				{
					tableNames=tableName;
					field=fldName;
					// Guards the substring below: a field part shorter than the table name plus
					// one separator cannot hold the "table." prefix, so no lookup is made.
					if (field.length()<tableName.length()+1)
					{
						field=null;
					}
					else
					{
					   // Strips a leading copy of the table name and one separator from the field
					   // part; for tableName "T" and fldName "T.C" the lookup key is "C".
					   field=fldName.substring(tableName.length()+1);
					}
				}
				if (field==null)
				{
					tempFld=null;
				}
				else
				{
					tempFld= universe.getResourceByName(databaseName, schemaName,field);
				}
				if (tempFld instanceof JetUField)
				{
					JetUField fieldNormal=( JetUField)tempFld;
					 String tempModifiedName=DbTools.quotedWhenNeed(tableNames, extraNameChar, quoteChar, extraKeywords);
					
					 String tempModifiedFlame= DbTools.quotedWhenNeed(fieldNormal.getFldName(), extraNameChar, quoteChar, extraKeywords);
				     formula= tempModifiedName+"."+tempModifiedFlame;
				      
				}
				else if (tempFld instanceof JetUQueryField)
				{
					JetUQueryField fieldQuery=(JetUQueryField)tempFld;
					 String tempModifiedName=DbTools.quotedWhenNeed(tableNames, extraNameChar, quoteChar, extraKeywords);
					 String tempModifiedFlame= DbTools.quotedWhenNeed(fieldQuery.getFldName(), extraNameChar, quoteChar, extraKeywords);
				     formula= tempModifiedName+"."+tempModifiedFlame;
				}
				else if (tempFld==null)
				{
					// An unresolved reference is returned unchanged as the original "table.field"
					// text, unquoted.
					return queryExp;
				}
				else if (tempFld!=null)
				{
					// Only JetUField and JetUQueryField are accepted here; any other resource kind
					// is rejected instead of being written into the condition.
					throw new IllegalArgumentException("can not found column name ["+field+":"+tempFld.getClass().getName()+"]");
				}
			}
			
        
        
			// Null when a resource is found but is neither a JetUFldQueryField nor a JetUField;
			// callers append it as the text "null".
			return formula;
		}	
}
