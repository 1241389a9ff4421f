/*
 * Generates the Java source of one class extending ExecutableJavaFormula from parsed report
 * formulas, printing it piece by piece to a PrintStream, and type-checks formula expressions along
 * the way. Expression methods such as ADD, compare or convertType take SymbolInfo operands, throw
 * on invalid type pairs, and rewrite the left operand in place: its data type, attr 5 and, when a
 * writer exists, its Java expression text. Statement methods append generated lines to vectors the
 * caller passes in, while the declaration methods print class-level code directly. State is shared
 * through fields: the scratch strbuf, the tab depth, loopCount, the temp-slot counts in maxtmpcnt,
 * DbField, aggdesc and the queued registration and dynamic-summary statements. Those queues must
 * be filled before declareTempVar prints them, and CodeEnd closes the class and the stream, so it
 * comes last.
 */
package jet.formula;

import java.io.PrintStream;
import java.io.StringWriter;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import jet.JResource;
import jet.log.JRLogger;
import jet.util.HashVector;

/*
 * Numeric codes used throughout this class.
 * Data types: 1 long, 2 double, 3 BigDecimal, 4 boolean, 5 String, 6 Date, 7 Time, 8 Timestamp;
 * array types are offset by 11 and range types by 22.
 * Attributes: 1 constant, 3 local variable, 4 global variable, 5 computed expression, 11 array element.
 */
public class FormulatoJava
{
	/**
	 * Size of maxtmpcnt and hasCondition, so any type code or loop depth used as an index into
	 * them must stay below 32.
	 */
	private static final int MAX_TYPE_COUNT = 32;

	/**
	 * Initial capacity of the buffer made in the constructor; later methods replace strbuf with
	 * default-sized buffers.
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Scratch buffer that nearly every generating method replaces with a new one, so its contents
	 * never survive a call into another method; nonNullTest and buildAssignment return their text
	 * rather than keep it here.
	 */
	protected StringBuffer strbuf;

	/**
	 * True only when a writer was given. When false, most printing methods return at once, while
	 * the expression methods still check types and set data types and attrs.
	 */
	protected boolean gencode = false;

	/**
	 * formulaname is the regulated name of the formula being generated and prefixes its local
	 * variables; reportname is the generated class name, reused for the constructor and in
	 * clone().
	 */
	public String formulaname, reportname;

	/**
	 * Destination of all printed code; CodeEnd closes it.
	 */
	public PrintStream writer;

	// current indentation level of the generated code
	int tab = 0;

	/**
	 * Number of temp slots needed per data type code. declareTempVar allocates __tmp__[i] with
	 * exactly maxtmpcnt[i] entries, so every slot index that tmpRef emits for type i must be below
	 * it; index 0 is never allocated.
	 */
	public int[] maxtmpcnt = new int[MAX_TYPE_COUNT];

	/**
	 * AggDesc entries in order; the position of each becomes the suffix of its __aggdesc__ field,
	 * which aggregateCall refers to by the same index.
	 */
	public Vector aggdesc = new Vector();

	/**
	 * Database field symbols by symbol name, filled by writeFieldSetters and read by declareField;
	 * putting the same name twice keeps the later symbol.
	 */
	public Hashtable DbField = new Hashtable( 100 );

	/**
	 * The global variables of the class's formulas that have no container of their own, by
	 * upper-case name, so the formulas share them; null when such formulas keep their own.
	 */
	public Hashtable globalVars = null;

	/**
	 * Body lines for the generated registerDbFields(), queued by declareField and emptied once
	 * writeRegisterDbFields prints them, so a second print would yield an empty method.
	 */
	private StringBuffer dbFieldRegistrations = new StringBuffer();

	/**
	 * Receives the error for an unexpected variable attr in declareVar and, at debug level, the
	 * exceptions addAssignStatement swallows.
	 */
	private static JRLogger LOG = JRLogger.getLogger( FormulatoJava.class.getName( ) );

	/**
	 * reportname goes through regulateName_old, which maps each invalid character to a bare
	 * underscore instead of an underscore plus its code, so "my report" becomes the class name
	 * "my_report". Only a non-null writer enables generation and gets a buffer.
	 */
	public FormulatoJava( String name, PrintStream out )
	{
		reportname = regulateName_old( name );
		this.writer = out;
		if ( writer == null )
			gencode = false;
		else
		{
			gencode = true;
			this.strbuf = new StringBuffer( BUFFER_SIZE );
		}
	}
	
	/**
	 * Unlike setFormulaName, this neither records the raw name for registerFormulaNames() nor
	 * resets tab and loopCount; it only makes formulaname the regulated name again.
	 */
	public void restoreFormulaName(String formulaName)
	{
		this.formulaname = regulateName(formulaName);
	}

	private Vector formulaNames = new Vector( );
	
	/**
	 * Each constant includes the parentheses and is used both for the method declaration and for
	 * the call in the generated constructor, which keeps the two in step.
	 */
	private static final String REGISTER_DB_FIELDS = "registerDbFields()"; //$NON-NLS-1$
	private static final String REGISTER_FORMULA_NAMES = "registerFormulaNames()"; //$NON-NLS-1$
	private static final String REGISTER_GLOBAL_VARIABLES = "registerGlobalVariables()"; //$NON-NLS-1$

	/**
	 * Records the raw name once, in first-seen order, for registerFormulaNames(), and starts the
	 * formula at tab 2 with no open loops. formulaname holds the regulated form, so "a b" becomes
	 * "a_32b".
	 */
	public void setFormulaName( String formulaName )
	{
		if ( !formulaNames.contains( formulaName ) )
		{
			formulaNames.add( formulaName );
		}
		this.formulaname = regulateName( formulaName );
		this.tab = 2;
		loopCount = 0;
	}

	/**
	 * Prints the package, the imports and the opening of the class, which stays open until CodeEnd
	 * prints the closing brace; everything printed in between becomes a member of it.
	 */
	public void FormulaClass( )
	{
		if ( !gencode )
			return;
		strbuf = new StringBuffer( );
		strbuf.append( "package jet.formula.javaformula;\n\n") //$NON-NLS-1$
			.append( "import jet.formula.*;\n" ) //$NON-NLS-1$
			.append( "import jet.util.*;\n" ) //$NON-NLS-1$
			.append( "import jet.connect.*;\n" ) //$NON-NLS-1$
			.append( "import java.math.*;\n\n" ); //$NON-NLS-1$
		
		strbuf.append( "public class " ) //$NON-NLS-1$
		  .append( reportname ).append( " extends ExecutableJavaFormula" ) //$NON-NLS-1$
		  .append( "\n{" );			 //$NON-NLS-1$

		writer.println( strbuf.toString( ) );
	}
	
	/**
	 * Escapes every character above 0xFF as a Java unicode escape sequence.
	 */
	protected String escape2Unicode(String str)
	{
		StringWriter swriter = new StringWriter();
		char[] cc= str.toCharArray();
		int l=0;
		for (int i=0; i<cc.length; i++) {
			// Characters below 256 pass through unchanged, so quotes and backslashes are not
			// escaped here; valueOf runs escapeJavaString before calling this.
			if (cc[i]<256) {
				swriter.write(cc[i]);
			} else {
				// toHexString gives lowercase digits without leading zeros, so 0x3A9 yields "3a9",
				// which the loop pads to "03a9" before it is written as a unicode escape.
				String sStr = Integer.toHexString(cc[i]);
				l = 4-sStr.length();
				for (int j=0; j<l; j++) {
					sStr = '0'+sStr;
				}
				swriter.write("\\u"+sStr);
			}
		}
		return swriter.toString();
	}
	/**
	 * write register db fields method.
	 *
	 */
	private void writeRegisterDbFields()
	{
		// declareField must run before declareTempVar, which calls this, because the printed body
		// is the queue declareField fills, and the queue is emptied right after.
		if( !gencode )
			return;

		this.strbuf = new StringBuffer( );

		strbuf.append("\n\t") //$NON-NLS-1$
		  .append("private void " )  //$NON-NLS-1$
		  .append( REGISTER_DB_FIELDS )
		  .append("{").append("\n") //$NON-NLS-1$ //$NON-NLS-2$
		  .append( dbFieldRegistrations.toString( ) )
		  .append( "\t}"); //$NON-NLS-1$

		dbFieldRegistrations.setLength( 0 );

		writer.println( strbuf.toString( ) );
	}

	/**
	 * write register formula names method.
	 *
	 */
	private void writeRegisterFormulaNames()
	{
		if( !gencode )
			return;
		
		strbuf = new StringBuffer();

		strbuf.append("\n\t") //$NON-NLS-1$
		  .append("private void " ) //$NON-NLS-1$
		  .append( REGISTER_FORMULA_NAMES )
		  .append("{") //$NON-NLS-1$
		  .append("\n"); //$NON-NLS-1$

		// Each recorded raw formula name becomes one registerFormulaName call, with characters
		// above 0xFF turned into unicode escapes.
		for (int i=0; i<formulaNames.size(); i++)
		{
			String formulaName = (String) formulaNames.elementAt( i );
			formulaName = escape2Unicode(formulaName);
			strbuf.append("\tregisterFormulaName(\"" + formulaName + "\");\n") //$NON-NLS-1$ //$NON-NLS-2$
			  ;
		}
		strbuf.append( "\t}" ); //$NON-NLS-1$

		writer.println( strbuf.toString( ) );
	}

	/**
	 * write register global variables method.
	 *
	 */
	private void writeRegisterGlobalVariables( Hashtable variables )
	{
		if( !gencode )
			return;

		strbuf = new StringBuffer( );

		strbuf.append( "\n\t" ) //$NON-NLS-1$
		  .append("private void " )  //$NON-NLS-1$
		  .append( REGISTER_GLOBAL_VARIABLES )
		  .append("{") //$NON-NLS-1$
		  .append("\n"); //$NON-NLS-1$


		Object key, value;
		Enumeration e = variables.keys( );
		while( e.hasMoreElements( ) )
		{
			key = e.nextElement( );
			value = variables.get( key );
			// Only SymbolInfo values with attr 4 (global) are registered; String values, which
			// declareVar treats as imported classes, and all other attrs are skipped.
			if( value instanceof SymbolInfo )
			{
				SymbolInfo variable = (SymbolInfo) value;
				int attr = variable.getAttr( );
				String nameExp = null;
				if( attr == 4 )
					nameExp = "\"" +  globalVarName( variable ) + "\""; //$NON-NLS-1$ //$NON-NLS-2$

				if( nameExp != null )
				{

					// The call passes the mangled global name, the type field and the scope; a
					// global x of type 1 declared in formula "F" with scope 2 gives
					// registerGlobalVariable("__g__F_x",1,2);.
					strbuf.append( indent( ) )
					  .append( "registerGlobalVariable(" + nameExp +  "," + variable.type + "," + variable.getScope( ) + ");\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}

			}
		}

		strbuf.append("\t}"); //$NON-NLS-1$


		writer.println( strbuf.toString( ) );
	}

	/**
	 * Prints the three registration methods, the __tmp__ field and the public constructor. The
	 * constructor allocates __tmp__[i] for each type code i from 1 to 31 with a positive
	 * maxtmpcnt[i], fills every slot with a new instance of that type's class, runs the queued
	 * dynamic-summary statements and calls the three register methods. It must come after
	 * declareField and declareAggDesc, whose queues it prints.
	 */
	public void declareTempVar( Hashtable variables )
	{
		if( !gencode )
			return;

		this.writeRegisterDbFields();
		this.writeRegisterFormulaNames();
		this.writeRegisterGlobalVariables( variables );
		
		strbuf = new StringBuffer( );
		int tmpCount = 0;
		strbuf.append( "\tprivate " ).append( "DbValue" ).append( "[][] " ) //$NON-NLS-1$ //$NON-NLS-2$
		  .append( "__tmp__ = new DbValue[DataTypeDef.TOTALTYPE][];\n" ); //$NON-NLS-1$

        strbuf.append( "\n\t" ).append( "public " ).append( reportname ).append( "()\n\t{\n" ); //$NON-NLS-1$ //$NON-NLS-2$


		// Type 0 is skipped; for maxtmpcnt[1] == 3 this emits an allocation of three entries for
		// __tmp__[1] and a loop that creates three instances.
		for( int i = 1; i < MAX_TYPE_COUNT; i++ )
		{
			if( maxtmpcnt[i] > 0 )
			{

				// Any type with slots sets tmpCount to 1; it only decides below whether the
				// __tmp__ declaration is commented out.
				tmpCount = 1;

				strbuf.append( "\t\t" ).append( "__tmp__[" ).append( i ).append( "] = new " ) //$NON-NLS-1$ //$NON-NLS-2$
				  .append( DataTypeDef.typeClass[i] )
				  .append( '[' ).append( maxtmpcnt[i] ).append( "];\n" ); //$NON-NLS-1$

				strbuf.append( "\t\t" ).append( "for (int i=0; i<" ).append( maxtmpcnt[i] ) //$NON-NLS-1$ //$NON-NLS-2$
				  .append( "; i++)\n" ) //$NON-NLS-1$
				  .append( "\t\t{\n" ) //$NON-NLS-1$
				  .append( "\t\t\t" ).append( "__tmp__[" ).append( i ).append( "][i] = new " ) //$NON-NLS-1$ //$NON-NLS-2$
				  .append( DataTypeDef.DataTypeToClass( i ).getName( ) )
				  .append( "();\n" ) //$NON-NLS-1$
				  .append( "\t\t}\n" ) //$NON-NLS-1$
				  ;

			}
		}

		// The setDynamicSummary calls queued by declareAggDesc go into the constructor because a
		// class body cannot hold plain statements.
		for( int i = 0; i < dynamicSummaryStatements.size( ); i++ )
		{
			String statement = (String) dynamicSummaryStatements.elementAt( i );

			strbuf.append( "\t\t" + statement ); //$NON-NLS-1$
		}

		this.strbuf.append("\n\t") //$NON-NLS-1$
		  .append( REGISTER_DB_FIELDS );
		strbuf.append( ";" ); //$NON-NLS-1$
		this.strbuf.append("\n\t") //$NON-NLS-1$
		.append( REGISTER_FORMULA_NAMES );
		strbuf.append( ";" ); //$NON-NLS-1$
		this.strbuf.append("\n\t") //$NON-NLS-1$
		.append( REGISTER_GLOBAL_VARIABLES );
		strbuf.append( ";" ); //$NON-NLS-1$

		strbuf.append( "\n\t}\n" ); //$NON-NLS-1$

		// With no temp slots at all, "//" goes in front of the whole buffer, which comments out
		// only its first line, the __tmp__ declaration; the constructor after it is still printed.
		if( tmpCount == 0 )
		{
			strbuf.insert( 0, "//" ); //$NON-NLS-1$
		}

		writer.println( strbuf.toString( ) );
	}

	/**
	 * The declaring formula's regulated name goes between "__g__" and "_" plus the symbol name,
	 * e.g. "__g__Sales_32Total_x" for x declared in "Sales Total". The variable must be a
	 * GSymbolInfo or the cast throws.
	 */
	private String globalVarName( SymbolInfo variable )
	{
		return "__g__" + regulateName( ( (GSymbolInfo) variable ).getDeclareFormula( ) ) + '_' +  variable.getSymName( ); //$NON-NLS-1$
	}

	/**
	 * setDynamicSummary statements queued by declareAggDesc for the constructor that
	 * declareTempVar builds.
	 */
	private Vector dynamicSummaryStatements = new Vector( );

	/**
	 * Prints one AggDesc field per aggdesc entry, named by its position, from field name, group
	 * name, aggregate code and an optional special function. Each entry also queues a
	 * setDynamicSummary call, so calling this twice queues every call twice.
	 */
	public void declareAggDesc( )
	{
		if( !gencode )
			return;

		int count = aggdesc.size( );
		this.strbuf = new StringBuffer( );
		for( int i = 0; i < count; i++ )
		{
			AggDesc agg = (AggDesc) aggdesc.elementAt( i );
			strbuf.append( indent( ) ).append("AggDesc ").append(AggDescName(i)).append(" = new AggDesc(\""); //$NON-NLS-1$ //$NON-NLS-2$

			strbuf.append( agg.fieldname ).append( "\", \"" ) //$NON-NLS-1$
			  .append( agg.groupname ).append( "\", " ) //$NON-NLS-1$
			  .append( agg.aggCode );

			// A non-null specFunc becomes the fourth constructor argument; otherwise the
			// three-argument form is emitted.
			if ( agg.specFunc != null )
				strbuf.append( ", \"" ).append( agg.specFunc ).append( "\");" ); //$NON-NLS-1$
			else
				strbuf.append( ");" ); //$NON-NLS-1$

			String str = ""; //$NON-NLS-1$
			if( agg.isDynamicSummary( ) )
			{
				str = indent( ) + AggDescName(i) + ".setDynamicSummary(true);"; //$NON-NLS-1$
			}
			else
			{
				str = indent( ) + AggDescName(i) + ".setDynamicSummary(false);"; //$NON-NLS-1$
			}
			dynamicSummaryStatements.add( str );
		}
		if( strbuf.length( ) > 0 )
			writer.println( strbuf.toString( ) );
	}

	public String AggDescName(int i)
	{
		return "__aggdesc__" + i;
	}
	
	/**
	 * Prints the local declarations at the top of one formula method. A String value marks an
	 * imported class: the key without its first character names a variable cast from loadUDFClass,
	 * the same name FUNCTION reaches through importName. A SymbolInfo with attr 3 becomes a new
	 * instance named formula_symbol; attrs 4 and 10 need no local, and any other attr is logged as
	 * an error. There is no gencode check here; the output goes straight to writer.
	 */
	public void declareVar( Hashtable variables )
	{
		this.strbuf = new StringBuffer( );
		String typeName;
		String varName;
		Object key, value;
		Enumeration e = variables.keys( );
		String[] tmpIn = new String[2];
		while( e.hasMoreElements( ) )
		{
			key = e.nextElement( );
			value = variables.get( key );
			if( value instanceof String )
			{
				tmpIn[0] = ( (String) value ) + " "; //$NON-NLS-1$
				// For key "$Util" and value "p.Util" the line reads p.Util __import__Util =
				// ((p.Util)loadUDFClass("p.Util"));.
				tmpIn[1] = importName( ( (String) key ).substring( 1 ) ) + " = "; //$NON-NLS-1$
				tmpIn[1] += "(" ; //$NON-NLS-1$
				tmpIn[1] += "(" + (String) value + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				tmpIn[1] += "loadUDFClass(\"" + (String) value + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
				tmpIn[1] += ");\n"; //$NON-NLS-1$

				strbuf.append( indent( ) ).append( tmpIn[0] )
				  .append( tmpIn[1] );
				continue;
			}

			SymbolInfo variable = (SymbolInfo) value;
			int type = variable.getDataType( );
			int attr = variable.getAttr( );
			typeName = null;
			varName = null;
			switch( attr )
			{
				case 3 :
					typeName = DataTypeDef.typeClass[type];
					varName = operandRef( variable );
					break;
				case 4 :
				case 10 :
					break;
				default :
					if ( LOG.isErrorEnabled( ) )
					{
						LOG.error( "", new Exception( "Unexpected variable type " + attr + "." ) ); //$NON-NLS-1$ //$NON-NLS-2$
					}
					break;

			}
			if( typeName != null && varName != null )
			{
				strbuf.append( indent( ) ).append( typeName ).append( ' ' ).append( varName )
					.append( " = new " ).append( typeName ).append( "();\n" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Every appended line ends in a newline, so dropping the last character avoids the blank
		// line println would add.
		if( strbuf.length( ) > 0 )
			writer.println( strbuf.toString( ).substring( 0, strbuf.length( ) - 1 ) );
	}

	/**
	 * Prints a private field for each DbField symbol with attr 2, 6 or 9, built from the raw name
	 * with unicode escapes, the data type and the formula object, and queues its usedfDbFields
	 * registration for registerDbFields(). Only symbols that writeFieldSetters put into DbField
	 * before this call are declared.
	 */
	public void declareField( )
	{
		if( !gencode )
			return;

		this.strbuf = new StringBuffer( );
		String typeName;
		String fieldName;
		SymbolInfo variable;
		Enumeration e = DbField.elements( );
		while( e.hasMoreElements( ) )
		{
			variable = (SymbolInfo) e.nextElement( );
			int dataType = variable.getDataType( );
			int attr = variable.getAttr( );

			typeName = null;
			fieldName = null;
			String param = null;
			switch( attr )
			{
				case 2 :
				case 6 :
				case 9 :
					// typeClass[0] is the field class whatever the symbol's data type; the data
					// type travels as a constructor argument instead.
					typeName = DataTypeDef.typeClass[0];
					fieldName = fieldVarName( variable );
					String instanceName = escape2Unicode(variable.getSymName());
					param = '\"' + instanceName+ "\", " + variable.getDataType( ) +  ", this";
					break;
				default :
					// continue inside the switch moves on to the next element of the while loop,
					// skipping symbols with any other attr.
					continue;
			}

			strbuf.append( indent( ) )
			  .append( "private " )  //$NON-NLS-1$
			  .append( typeName )
			  .append( ' ' ).append( fieldName )
			  .append( " = new " ) //$NON-NLS-1$
			  .append( typeName )
			  .append( "( " ).append( param ).append( " );" ); //$NON-NLS-1$

			dbFieldRegistrations.append("\t\tusedfDbFields.add(").append(fieldName).append(");\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if( strbuf.length( ) > 0 )
			writer.println( strbuf.toString( ) );
	}

	/**
	 * clone() returns a new instance through the generated no-argument constructor rather than
	 * copying the current object's state.
	 */
	private void writeCloneMethod( )
	{
		final StringBuffer buf = new StringBuffer();
		buf.append("\n\t").append("public Object clone(){\n") //$NON-NLS-1$ //$NON-NLS-2$
		  .append("\t\tObject ret = new ").append(reportname).append("();") //$NON-NLS-1$ //$NON-NLS-2$
		  .append("\n\t\treturn ret;") //$NON-NLS-1$
		  .append("}"); //$NON-NLS-1$
		writer.println(buf.toString());
	}

	/**
	 * Finishes the class with clone() and the closing brace, then closes the writer, so nothing
	 * may be printed afterwards.
	 */
	public void CodeEnd( )
	{
		if( !gencode )
			return;

		writeCloneMethod();
		writer.println("}"); //$NON-NLS-1$
		writer.close( );
	}

	/**
	 * Opens the method of the current formula, named by the upper-cased formulaname to match the
	 * call schedule emits, and raises tab so the body sits one level deeper.
	 */
	public void FormulaHeader( )
	{
		strbuf = new StringBuffer( );

		strbuf.append( indent( ) )
		  .append( "public DbValue " ) //$NON-NLS-1$
		  .append( formulaname.toUpperCase() ).append( "()\n" ); //$NON-NLS-1$

		strbuf.append( indent( ) ).append( "{" ); //$NON-NLS-1$

		tab++;

		writer.println( strbuf.toString( ) );
	}

    /**
     * For each field with a positive ghost, records it in DbField so declareField will declare it,
     * and emits a line loading its current value into the symbol's temp slot: attr 7 symbols read
     * params by name, the others read their __fld__ field from rec.
     */
    private void writeFieldSetters( Hashtable fields )
	{
		strbuf = new StringBuffer( );
		SymbolInfo variable;
		Object value;
		Enumeration e = fields.elements( );
		while( e.hasMoreElements( ) )
		{
			value = e.nextElement( );
			variable = (SymbolInfo) value;
			if( variable.getGhost( ) > 0 )
			{
				DbField.put( variable.getSymName(), variable );
				if( variable.getAttr( ) == 7 )
					strbuf.append( indent( ) ).append( tmpRef( variable ) )
					  .append( ".setfoo((DbValue)params.get(\"" ).append( variable.getSymName() ).append("\"));"); //$NON-NLS-1$ //$NON-NLS-2$
				else
					strbuf.append( indent( ) ).append( tmpRef( variable ) )
					  .append( ".setfoo(" ).append( fieldVarName( variable ) ).append( ".getDBField(rec));" ); //$NON-NLS-1$
			}
		}
		if( strbuf.length( ) > 0 )
			writer.println( strbuf.toString( ) );
	}
	
	/**
	 * Prints the given statements one level deeper than the current tab and restores tab
	 * afterwards; an empty vector prints nothing.
	 */
	public void initGlobal( Vector assignStatements )
	{
		strbuf = new StringBuffer( );
		int count = assignStatements.size( );
		if( count > 0 )
		{
			tab++;
			for( int i = 0; i < count; i++ )
			{
				strbuf.append( indent( ) ).append( assignStatements.elementAt( i) );

			}
			tab--;
		}
		if( strbuf.length( ) > 0 )
			writer.println( strbuf.toString( ) );
	}

	/**
	 * Prints the formula body and then closes the method FormulaHeader opened, undoing its tab
	 * increment. The closing brace and the decrement come only with a non-empty vector; an empty
	 * one prints just a blank line.
	 */
	private void writeFormulaEnd( Vector statements )
	{
		strbuf = new StringBuffer( );
		int count = statements.size( );
		if( count > 0 )
		{
			for( int i = 0; i < count; i++ )
				strbuf.append( statements.elementAt( i ) );
			tab--;
			strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
		}

		writer.println( strbuf.toString( ) );
	}

	/**
	 * Prefix shared by the import variables declareVar declares and the class references FUNCTION
	 * emits.
	 */
	private static String importName( String name )
	{
		return "__import__" + name; //$NON-NLS-1$
	}

	/**
	 * String constants become a quoted, escaped literal wrapped in transfer(...), e.g. ab"c gives
	 * transfer("ab\"c"); other constants use their text as is; computed expressions (attr 5)
	 * return the text built so far; every other attr reads through valueAccess.
	 */
	private final String valueOf( SymbolInfo variable )
	{
		switch( variable.getAttr( ) )
		{
			case 1 :
				if( variable.getDataType( ) == 5 )
				{
					// escapeJavaString runs on the content before the quotes are added, so the
					// surrounding quotes stay unescaped; escape2Unicode then handles characters
					// above 0xFF.
					String ret = '"' + escapeJavaString( variable.getSymName()) + '"';
					ret.toCharArray( );
					return "transfer(" + escape2Unicode(ret) + ")";
				}
				return variable.getSymName( );
			case 5 :
				return variable.getValue( );
			default :
				return valueAccess( variable );
		}
	}
	
	/**
	 * Escapes the double quote, backslash, carriage return and line feed for use inside a
	 * generated string literal; every other character, tabs included, is copied.
	 */
	private final static String escapeJavaString(String str)
	{
		int length = str.length( );
		StringBuffer result = new StringBuffer( length );
		for(int i=0; i<length; i++)
	    {
	      char c = str.charAt( i );
	      switch( c )
	      {
	        case '"':
	          result.append( "\\" ).append( '"' ); //$NON-NLS-1$
	          break;
	        case '\\':
	          result.append( "\\" ).append( "\\" ); //$NON-NLS-1$ //$NON-NLS-2$
	          break;
	        case '\r':
	            result.append( "\\" ).append( "r" ); //$NON-NLS-1$ //$NON-NLS-2$
	            break;
	        case '\n':
	            result.append( "\\" ).append( "n" ); //$NON-NLS-1$ //$NON-NLS-2$
	            break;
	        default:
	          result.append( c );
	      }
	    }
	    return result.toString( );
	}

	/**
	 * Reference to call a setter on: attrs 2 and 6 to 9 give the raw __tmp__ slot, locals
	 * formula_symbol, globals a cast lookup by mangled name in their scope, and attr 10 a __sys__
	 * method call. Any other attr, 11 included, throws an Error carrying formulaname.
	 */
	private final String targetRef( SymbolInfo variable )
	{
		final int attr = variable.getAttr( );
		final int dataType = variable.getDataType( );
		switch( attr )
		{
			case 2 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				return tmpRef( variable );
			case 3 :
				return formulaname + '_' + variable.getSymName( );
			case 4 :
				final String globalName =  globalVarName( variable );
				final StringBuilder result = new StringBuilder( "((" ); //$NON-NLS-1$
				result.append( DataTypeDef.typeClass[dataType] ).append( ')' ).append( "getScope(").append(variable.getScope()).append(")" ).append( ".getGlobalVariable(\"" ).append( globalName ) //$NON-NLS-1$
					.append( "\")" ) //$NON-NLS-1$
					.append( ')' );
				return result.toString( );
			case 10 :
				return "__sys__" + variable.getSymName( ) + "()";
			default :
				throw new Error( formulaname );
		}
	}

	/**
	 * Same as targetRef, except temp slots are cast to their type's class, e.g.
	 * ((typeClass[1])__tmp__[1][0]) for a long in slot 0, and attr 11 returns the symbol name.
	 */
	private final String operandRef( SymbolInfo variable )
	{
		final int attr = variable.getAttr( );
		final int dataType = variable.getDataType( );
		switch( attr )
		{
			case 2 :
			case 6 :
			case 7 :
			case 8 :
			case 9 :
				return "((" + DataTypeDef.typeClass[dataType] + ')' + tmpRef( variable ) + ')'; //$NON-NLS-1$
			case 3 :
				return formulaname + '_' + variable.getSymName( );
			case 4 :
				final String globalName =  globalVarName( variable );
				final StringBuilder result = new StringBuilder( "((" ); //$NON-NLS-1$
				result.append( DataTypeDef.typeClass[dataType] ).append( ')' ).append( "getScope(").append(variable.getScope()).append(")" ).append( ".getGlobalVariable(\"" ).append( globalName ) //$NON-NLS-1$
					.append( "\")" ) //$NON-NLS-1$
					.append( ')' );
				return result.toString( );
			case 10 :
				return "__sys__" + variable.getSymName( ) + "()";
			case 11 :
				return variable.getSymName();
			default :
				throw new Error( formulaname );
		}
	}

	/**
	 * The data type code alone decides: Date, Time and Timestamp read through getDate(), getTime()
	 * and getTimestamp(), every other type through the value field.
	 */
	final String valueAccess( SymbolInfo variable )
	{
		switch( variable.getDataType( ) )
		{
			case 6 :
				return operandRef( variable ) + ".getDate()"; //$NON-NLS-1$
			case 7 :
				return operandRef( variable ) + ".getTime()"; //$NON-NLS-1$
			case 8 :
				return operandRef( variable ) + ".getTimestamp()"; //$NON-NLS-1$
			default :
				return operandRef( variable ) + ".value"; //$NON-NLS-1$
		}
	}

	/**
	 * Generated code tests this flag before any value access, so a null operand never reaches the
	 * arithmetic.
	 */
	private final String nullFlag( SymbolInfo variable )
	{
		return operandRef( variable ) + ".bNull"; //$NON-NLS-1$
	}

	/**
	 * declareField and writeFieldSetters both use this name, e.g. "__fld__a_46b" for "a.b", so the
	 * declaration and the loads agree.
	 */
	private final String fieldVarName( SymbolInfo variable )
	{
		return "__fld__" + regulateName( variable.getSymName( ) ); //$NON-NLS-1$
	}

	/**
	 * The data type code picks the array and getHost() the index within it, which must be below
	 * maxtmpcnt for that type.
	 */
	final String tmpRef( SymbolInfo variable )
	{
		return "__tmp__[" + variable.getDataType( ) + "][" + variable.getHost( ) + ']'; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Yields text that is true only for a non-null true value, e.g. !ref.bNull && ref.value;
	 * returns null without a writer.
	 */
	final String nonNullTest( SymbolInfo variable )
	{
		if( gencode )
		{
			strbuf = new StringBuffer( );
			strbuf.append( '!' )
			  .append( nullFlag( variable ) )
			  .append( " && " ) //$NON-NLS-1$
			  .append( valueAccess( variable ) );
			return strbuf.toString( );
		}
		else
			return null;
	}

	/**
	 * With no pending null flags the statement stored in lvalue's value is emitted as is.
	 * Otherwise the flags are popped, most recent first, so a then b pushed give if (b.bNull ||
	 * a.bNull || false); its then branch marks lvalue null and its else branch runs the statement.
	 * The stack is left empty.
	 */
	final String buildAssignment( Stack nullflags, SymbolInfo lvalue )
	{
		strbuf = new StringBuffer( );
		if( nullflags.empty( ) )
		{
			strbuf.append( indent( ) ).append( lvalue.getValue( ) ).append( ";\n" ); //$NON-NLS-1$
		}
		else
		{
			SymbolInfo temp;
			strbuf.append( indent( ) ).append( "if (" ); //$NON-NLS-1$
			try
			{
				// drain the stack until it throws, or-ing every null flag
				for( ;; )
				{
					temp = (SymbolInfo) nullflags.pop( );
					strbuf.append( nullFlag( temp ) ).append( " || " ); //$NON-NLS-1$
				}
			}
			catch( EmptyStackException w )
			{
				// The trailing false completes the || chain the loop leaves open, which lets every
				// flag be appended with the same suffix.
				strbuf.append( "false)\n" ); //$NON-NLS-1$
				strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
				tab++;
				strbuf.append( indent( ) ).append( nullFlag( lvalue ) ).append( " = true;\n" ); //$NON-NLS-1$
				tab--;
				strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
				strbuf.append( indent( ) ).append( "else\n" ); //$NON-NLS-1$
				strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
				tab++;
				strbuf.append( indent( ) ).append( lvalue.getValue( ) ).append( ";\n" ); //$NON-NLS-1$
				tab--;
				strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
			}
		}
		return strbuf.toString( );
	}

	/**
	 * Position in the statement vector just after the most recent global-initialisation block;
	 * statements before it are never moved into a later block.
	 */
	private int globalInitIndex =0;

	/**
	 * Appends an assignment to main. For a global (attr 4) not yet initiated, the statements
	 * queued since the last such block and the assignment move inside a guard that runs only while
	 * the scope does not report the global initiated, then marks it. A NullPointerException while
	 * building is logged at debug level and the statement is dropped.
	 */
	final void addAssignStatement( Stack nullflags, SymbolInfo lvalue, Vector main )
	{
		if( gencode && lvalue != null)
		{
			try
			{

				boolean needInit = false;

				if ( lvalue.attr == 4 && !lvalue.isInitiated( )  )
				{
					needInit = true;
				}

				if ( needInit )
				{
					// A local buffer, because buildAssignment replaces the shared strbuf field and
					// would discard the text built here.
					StringBuffer strbuf = new StringBuffer( );
					strbuf.append( indent( ) ).append( "if (!" ) ;//$NON-NLS-1$
					strbuf.append( "getScope(" ).append( lvalue.getScope( ) ).append( ")" ).append( ".isGlobalVarInitiated(" ).append("\"").append( globalVarName( lvalue ) ).append("\"").append( "))\n" ); //$NON-NLS-1$
					strbuf.append( indent( ) ).append( "{\n" );
					// statements queued since the last global initialisation move into the guarded block
					if(globalInitIndex < main.size())
					{
						for( int i=globalInitIndex;i< main.size();i++)
						{
							strbuf.append( indent( ) ).append(main.elementAt( i ));
						}
						// Removal runs backwards from the end so the indices still to be removed
						// stay valid.
						for( int i=main.size() -1; i >= globalInitIndex; i--)
						{
							main.remove( i );
						}	
					}
					tab++;
					final String assign = buildAssignment( nullflags, lvalue );
					strbuf.append( indent( ) ).append( assign );
					strbuf.append( indent( ) );
					strbuf.append( "getScope(" ).append(lvalue.getScope( )).append( ")" ).append(".setGlobalVarInitiated(" )
					     .append("\"").append( globalVarName( lvalue ) ).append("\"")
					     .append(",").append("true").append(");\n");
					tab--;
					strbuf.append( indent( ) ).append( "}\n" );

					main.addElement( strbuf.toString( ) );
					
					// Later global initialisations pick up only statements added after this block.
					globalInitIndex = main.size();
				}
				else
					main.addElement( buildAssignment( nullflags, lvalue ) );
				
			}
			catch ( NullPointerException e)
			{
				if ( LOG.isDebugEnabled( ))
				{
					LOG.debug( e.getMessage( ), e );
				}
			}
		}
	}

	/**
	 * Ends the then branch that beginIfStmt opened and opens the else branch at the same depth;
	 * tab goes down for the closing brace and back up for the else body.
	 */
	public void closeThenStmts( Vector statements )
	{
		if( gencode )
		{
			StringBuffer strbuf = new StringBuffer( );
			tab--;
			strbuf.append( indent( ) ).append( "}\n" );

			strbuf.append( indent( ) ).append( "else\n" );
			strbuf.append( indent( ) ).append( "{\n" );
			tab++;

			statements.addElement( strbuf.toString( ) );
		}
	}

	/**
	 * Emits if ( !c.bNull && value ) { and raises tab, so a null condition counts as false and
	 * takes the else branch. closeThenStmts and closeElseStmts must follow to balance both the
	 * braces and tab.
	 */
	public void beginIfStmt( SymbolInfo cond, Vector main )
	{
		if( gencode )
		{
			strbuf = new StringBuffer( );
			strbuf.append( indent( ) ).append( "if ( !" ).append( nullFlag( cond ) ) //$NON-NLS-1$
			  .append( " && " ) //$NON-NLS-1$
			  .append( valueAccess( cond ) )
			  .append( " )\n" ) //$NON-NLS-1$
			  .append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
			tab++;
			main.addElement( strbuf.toString( ) );
		}
	}

	/**
	 * Closes the else branch and brings tab back to the depth of the if.
	 */
	public void closeElseStmts( Vector statements )
	{
		if( gencode )
		{
			tab--;
			statements.addElement( indent( ) + "}\n" ); //$NON-NLS-1$
		}
	}

	/**
	 * Inserts at position idx the line that gives an if-else expression its result: a null mark on
	 * term when ret is null, otherwise term's target set from ret's reference. The line is
	 * indented one level deeper than the current tab.
	 */
	public void insertIfElseResult( SymbolInfo term, SymbolInfo ret, Vector statements, int idx )
	{
		if( gencode )
		{
			tab++;
			if( ret == null )
			{
				statements.insertElementAt( indent( ) + nullFlag( term ) + " = true;\n", idx ); //$NON-NLS-1$
			}
			else
			{
				statements.insertElementAt( indent( ) + targetRef( term ) + ".set(" //$NON-NLS-1$
				  + operandRef( ret ) + ");\n", idx ); //$NON-NLS-1$
			}
			tab--;
		}
	}

	/**
	 * Nesting depth of generated flag loops in the current formula; it names the loop flags and
	 * indexes hasCondition, and setFormulaName resets it to 0.
	 */
	private int loopCount = 0;

	public int getLoopCount( )
	{
		return loopCount;
	}

	public void setLoopCount( int count )
	{
		this.loopCount = count;
	}

	public int getTab( )
	{
		return tab;
	}

	public void setTab( int value )
	{
		this.tab = value;
	}

	/**
	 * Per loop depth, whether beginLoopBlock opened the extra else block for a condition, so
	 * endLoopBlock knows how many braces to close.
	 */
	private boolean[] hasCondition = new boolean[MAX_TYPE_COUNT];

	/**
	 * Emits a flag-driven loop: the init statements, per-depth first, break and continue flags,
	 * then a for loop that runs until the break flag holds a non-null true. Each pass clears
	 * continue; the first pass only clears first, later passes rerun the update and then the init
	 * statements. With a condition, a false value sets break while the body goes into the else
	 * branch, so the loop ends at the next test.
	 */
	void beginLoopBlock( Vector init, String condition, Vector update, Vector main )
	{
		if( !gencode )
			return;

		strbuf = new StringBuffer( );

		// Depth rises before any flag name is built, so the outermost loop uses bFirst_1, bBreak_1
		// and bContinue_1.
		loopCount++;

		hasCondition[loopCount] = false;

		for( int i = 0; i < init.size( ); i++ )
			strbuf.append( (String) init.elementAt( i ) );

		strbuf.append( indent( ) ).append( "DbBit " + firstFlag( ) + " = new DbBit(true);\n" ); //$NON-NLS-1$ //$NON-NLS-2$

		strbuf.append( indent( ) ).append( "DbBit " + breakFlag( ) + " = new DbBit(false);\n" ); //$NON-NLS-1$ //$NON-NLS-2$

		strbuf.append( indent( ) ).append( "DbBit " + continueFlag( ) + " = new DbBit(false);\n" ); //$NON-NLS-1$ //$NON-NLS-2$

		strbuf.append( indent( ) )
		  .append( "for (; !(!" + breakFlag( ) + ".bNull && " + breakFlag( ) + ".value); )\n" ) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		  .append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
		tab++;
		strbuf.append( indent( ) ).append( continueFlag( ) + ".set(false);\n" ); //$NON-NLS-1$
		strbuf.append( indent( ) ).append( "if (!" + firstFlag( ) + ".bNull && " + firstFlag( ) + ".value)\n" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
		tab++;
		strbuf.append( indent( ) ).append( firstFlag( ) + ".set(false);\n" ); //$NON-NLS-1$
		tab--;
		strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$

		strbuf.append( indent( ) ).append( "else\n" ); //$NON-NLS-1$

		strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
		tab++;

		// indentLines with 2 prefixes three tabs, since indent(2) appends one tab more than its
		// argument.
		for( int i = 0; i < update.size( ); i++ )
			strbuf.append( indentLines( (String) update.elementAt( i ), 2 ) );
		for( int i = 0; i < init.size( ); i++ )
			strbuf.append( indentLines( (String) init.elementAt( i ), 2 ) );
		tab--;
		strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$

		if( condition != null )
		{
			hasCondition[loopCount] = true;
			strbuf.append( indent( ) ).append( "if (!(" ).append( condition ).append( "))\n" ); //$NON-NLS-1$ //$NON-NLS-2$
			strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
			tab++;
			strbuf.append( indent( ) ).append( breakFlag( ) + ".set(true);\n" ); //$NON-NLS-1$
			tab--;
			strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
			strbuf.append( indent( ) ).append( "else\n" ); //$NON-NLS-1$
			strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
			tab++;
		}
		main.addElement( strbuf.toString( ) );
	}

	/**
	 * Closes what beginLoopBlock opened at this depth, first the condition's else block when there
	 * was one, then the loop, and lowers the depth so the enclosing loop's flag names apply again.
	 */
	void endLoopBlock( Vector main )
	{
		if( !gencode )
			return;

		strbuf = new StringBuffer( );
		tab--;
		if( hasCondition[loopCount] )
		{
			strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
			tab--;
		}
		strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
		main.addElement( strbuf.toString( ) );
		loopCount--;
	}

	/**
	 * Gives one tab more than tab, so tab 0 yields one tab and a negative tab none.
	 */
	private String indent( )
	{
		if( tab < 0 )
			return ""; //$NON-NLS-1$
		StringBuffer ret = new StringBuffer( );
		for( int i = 0; i <= tab; i++ )
			ret.append( '\t' );
		return ret.toString( );
	}
	
	private static String indent( int header )
	{
		if( header < 0 )
			return ""; //$NON-NLS-1$
		StringBuffer ret = new StringBuffer( );
		for( int i = 0; i <= header; i++ )
			ret.append( '\t' );
		return ret.toString( );
	}

	/**
	 * StringTokenizer skips empty tokens, so blank lines vanish. A non-negative header prefixes
	 * header+1 tabs to each line. A negative header keeps only lines starting with indent(-header)
	 * and strips their first -header characters; with -1 a line must start with two tabs and loses
	 * one.
	 */
	private String indentLines( String str, int header )
	{
		StringTokenizer tokenizer = new StringTokenizer( str, "\n" ); //$NON-NLS-1$
		StringBuffer ret = new StringBuffer( );
		String line;
		while( tokenizer.hasMoreTokens( ) )
		{
			line = tokenizer.nextToken( );

			if( header >= 0 )
				ret.append( indent( header ) ).append( line ).append( '\n' );
			else
			{
				int h = line.indexOf( indent( -header ) );
				if( h == 0 )
					ret.append( line.substring( -header ) ).append( '\n' );

			}
		}

		return ret.toString( );
	}

	/**
	 * Flag names end in the loop depth, so nested loops get distinct flags.
	 */
	private static String FIRST_FLAG_PREFIX = "bFirst_"; //$NON-NLS-1$

	private String firstFlag( )
	{
		return FIRST_FLAG_PREFIX + loopCount;
	}

	private static String BREAK_FLAG_PREFIX = "bBreak_"; //$NON-NLS-1$

	private String breakFlag( )
	{
		return BREAK_FLAG_PREFIX + loopCount;
	}

	private static String CONTINUE_FLAG_PREFIX = "bContinue_"; //$NON-NLS-1$

	private String continueFlag( )
	{
		return CONTINUE_FLAG_PREFIX + loopCount;
	}

	/**
	 * Emits schedule(int fmlidx), which dispatches a formula index to its method. Case labels are
	 * positions in formulas, so summaries and formulas that failed to parse leave gaps that fall
	 * to the default branch and throw an Error. For a HashVector the element at i is a key and the
	 * formula is looked up by it; the position is also stored in the formula's
	 * formulainfo.loopCount.
	 */
	public void schedule( Vector formulas )
	{
		if( gencode )
		{
			JetRptFormula obj;
			strbuf = new StringBuffer( );
			strbuf.append( indent( ) )
			  .append( "public synchronized DbValue schedule(int fmlidx)\n" ) //$NON-NLS-1$
			  .append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
			tab++;
			strbuf.append( indent( ) ).append( "switch(fmlidx)\n" ); //$NON-NLS-1$
			strbuf.append( indent( ) ).append( "{\n" ); //$NON-NLS-1$
			int FormulaCount = formulas.size( );
			Object value = null;
			for( int i = 0; i < FormulaCount; i++ )
			{
				if ( formulas instanceof HashVector )
				{
					value = ( (HashVector) formulas ).get( formulas.elementAt(i) );
				}
				else
				{
					value = formulas.elementAt( i );
				}
				if (value instanceof JetRptSummary)
							continue;
				obj = (JetRptFormula) value;
				if( obj.isparsedOK( ) )
				{
					strbuf.append( indent( ) ).append( "case " ).append( i ).append( ":\n" ); //$NON-NLS-1$                        
					tab++;
					obj.formulainfo.loopCount = i;
					strbuf.append( indent( ) ).append( "return " )                      
					  .append( regulateName( obj.getName( ) ).toUpperCase( ) ).append( "();\n" ); //$NON-NLS-1$
					tab--;
				}
			}
			strbuf.append( indent( ) ).append( "default :\n" ); //$NON-NLS-1$
			tab++;
			strbuf.append( indent( ) ).append( "throw new Error(\"unknown formula\");\n" ); //$NON-NLS-1$
			tab--;
			strbuf.append( indent( ) ).append( "}\n" ); //$NON-NLS-1$
			tab--;
			strbuf.append( indent( ) ).append( "}" ); //$NON-NLS-1$
			writer.println( strbuf.toString( ) );
		}
	}

	/**
	 * Replaces each character that cannot be part of a Java identifier with '_' and keeps the
	 * length, so "a b" and "a.b" both become "a_b".
	 */
	public String regulateName_old( String name )
	{
		StringBuffer sb = new StringBuffer( name );
		for( int i = 0; i < name.length( ); i++ )
		{
			if( !Character.isJavaIdentifierPart( name.charAt( i ) ) )
			{
				sb.setCharAt( i, '_' );
			}
		}
		return sb.toString( );
	}
	
	/**
	 * Turns a name into a valid Java identifier: every invalid character
	 * becomes '_' followed by its character code. A name holding any
	 * character above 0xFF is replaced as a whole by "A" and the absolute
	 * value of its hash code.
	 */
	public static String regulateName( String name )
	{
		StringBuffer sb = new StringBuffer( name );
		boolean useHashCode = false;
		int offset = 0;
		// Each replacement grows the buffer by the length of the decimal code, and offset maps
		// name positions to buffer positions: "x-y.z" gives "x_45y", then with offset 2
		// "x_45y_46z".
		for( int i = 0; i < name.length( ); i++ )
		{
			char ch = name.charAt( i );
			if ( ch > 0xff )
			{
				// One character above 0xFF ends the scan; the partial result is then replaced as a
				// whole.
				useHashCode = true;
				break;
			}
			if( !Character.isJavaIdentifierPart( ch ) )
			{
				String hex = String.valueOf( (int) ch );
				sb.setCharAt( i + offset, '_' );
				sb.insert( i + 1 + offset, hex );
				offset += hex.length( );
			}
		}
		if ( useHashCode )
		{
			int code = Math.abs( name.hashCode( ) );
			sb.replace( 0, sb.length( ), "A" + code ); //$NON-NLS-1$
		}
		return sb.toString( );
	}

	/**
	 * Prints one formula method: the title as a doc comment, the header at tab 1 raised to 2, the
	 * locals, the field loads, importStatements one level deeper through initGlobal, and
	 * exportsStatements as the rest of the body with the closing brace.
	 */
	void writeFormulaClass( Vector importStatements, Vector exportsStatements, VarRegisterTable varTable, String title )
	{
		if ( !this.gencode )
			return;
		if ( this.writer == null )
			return;

		writer.println( "/**" ); //$NON-NLS-1$
		writer.println( title );
		writer.println( "*/" ); //$NON-NLS-1$
		tab = 1;
		FormulaHeader( );
		declareVar( varTable.variables );

		writeFieldSetters( varTable.fields );
		initGlobal( importStatements );
		writeFormulaEnd( exportsStatements );
	}

	/**
	 * Numbers mix freely, and a long or double with a BigDecimal goes through BigDecimal.add. A
	 * String or type 10 on the left concatenates with a right operand of any type 1 to 8 or 10. A
	 * Date, Time or Timestamp on the left takes only a long, through DateAddNum, TimeAddNum or
	 * TimestampAddNum. Null operands return null.
	 */
	SymbolInfo ADD( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}
		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 5 :
			{
				switch( rDataType ) // switch 2
				{
					case 5 :
					case 1 :
					case 2 :
					case 3 :
					case 4 :
					case 10 :
					{
						if( gencode )
						{
							lExpr.setValue( valueOf( lExpr ) + " + " + valueOf( rExpr ) ); //$NON-NLS-1$
						}
						break;
					}

					// Date, Time and Timestamp fall through to the shared case and count as String
					// (5), so "x" plus a Date yields type 5.
					case 6 :
					{
						rDataType = 5;
					}
					case 7 :
					{
						rDataType = 5;
					}
					case 8 :
					{
						rDataType = 5;
						if( gencode )
						{
							lExpr.setValue( valueOf( lExpr ) + " + " + valueOf( rExpr ) ); //$NON-NLS-1$
						}
						break;
					}
					default :
						invalidOps = true;
				} // switch 2

				break;
			}

			case 1 :
			case 2 :
			{
				switch( rDataType ) // switch 3
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + " + " + valueOf( rExpr ) ); //$NON-NLS-1$
						break;
					}

					case 3 :
					{
						// add is called on the BigDecimal right operand with the left wrapped in
						// new BigDecimal, since a long or double has no add method.
						if( gencode )
							lExpr.setValue( valueOf( rExpr ) + ".add(new BigDecimal(" + valueOf( lExpr ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 3
				break;
			}
			case 3 :
			{
				switch( rDataType ) // switch 4
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".add(new BigDecimal(" + valueOf( rExpr ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".add(" + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 4

				break;
			}

			case 6 :
			{
				switch( rDataType ) // switch 6
				{
					case 1 :
					{
						if( gencode )
							lExpr.setValue( "DateAddNum(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 6

				break;
			}

			case 7 :
			{
				switch( rDataType ) // switch 7
				{
					case 1 :
					{
						if( gencode )
							lExpr.setValue( "TimeAddNum(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 7

				break;
			}

			case 8 :
			{
				switch( rDataType ) // switch 8
				{
					case 1 :
					{
						if( gencode )
						{
							lExpr.setValue( "TimestampAddNum(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						}
						break;
					}

					default :
						invalidOps = true;
				} // switch 8

				break;
			}
			case 10 :
			{
				switch( rDataType ) // switch 9
				{
					case 5 :
					case 1 :
					case 2 :
					case 3 :
					case 4 :
					case 10 :
					{
						if( gencode )
						{
							lExpr.setValue( valueOf( lExpr ) + " + " + valueOf( rExpr ) ); //$NON-NLS-1$
						}
						break;
					}
					case 6 :
					{
						rDataType = 5;
					}
					case 7 :
					{
						rDataType = 5;
					}
					case 8 :
					{
						rDataType = 5;
						if( gencode )
						{
							lExpr.setValue( valueOf( lExpr ) + " + " + valueOf( rExpr ) ); //$NON-NLS-1$
						}
						break;
					}
					default :
						invalidOps = true;
				} // switch 9

				break;
			}

			default :
				invalidOps = true;
		} // switch 1

		// Nothing on lExpr has been changed when this throws; the message names both data types.
		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_1", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		// The larger code wins: long (1) plus BigDecimal (3) gives 3, Date (6) plus long gives 6.
		// The IsSum flag survives only if both operands carry it.
		lExpr.setDataType( ( rDataType > lDataType ) ? rDataType : lDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );

		return lExpr;
	}

	/**
	 * Like ADD for numbers but with no String operands. Date, Time and Timestamp take a long
	 * through the SubNum helpers or a value of the same type through DateSubDate, TimeSubTime or
	 * TimestampSubTimestamp.
	 */
	SymbolInfo SUBTRACT( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;
		switch( lDataType )
		{

			case 1 :
			case 2 :
			{
				switch( rDataType ) // switch 2
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + " - " + valueOf( rExpr ) ); //$NON-NLS-1$
						break;
					}

					case 3 :
					{
						// The long is wrapped first because subtract must be called on the left
						// operand to keep the order.
						if( gencode )
							lExpr.setValue( "new BigDecimal(" + valueOf( lExpr ) + ").subtract(" + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 2
				break;
			}

			case 3 :
			{
				switch( rDataType ) // switch 3
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".subtract(new BigDecimal(" + valueOf( rExpr ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".subtract(" + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 3
				break;
			}

			case 6 :
			{
				switch( rDataType ) // switch 6
				{
					case 1 :
					{
						if( gencode )
							lExpr.setValue( "DateSubNum(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 6 :
					{
						// Two dates give a long: setting both codes to 1 makes the result type
						// below 1.
						lDataType = rDataType = 1;
						if( gencode )
							lExpr.setValue( "DateSubDate(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 6

				break;
			}

			case 7 :
			{
				switch( rDataType ) // switch 7
				{
					case 1 :
					{
						if( gencode )
							lExpr.setValue( "TimeSubNum(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 7 :
					{
						lDataType = rDataType = 1;
						if( gencode )
							lExpr.setValue( "TimeSubTime(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 7

				break;
			}

			case 8 :
			{
				switch( rDataType ) // switch 8
				{
					case 1 :
					{
						if( gencode )
							lExpr.setValue( "TimestampSubNum(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 8 :
					{
						lDataType = rDataType = 1;
						if( gencode )
							lExpr.setValue( "TimestampSubTimestamp(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 8

				break;
			}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_2", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( ( rDataType > lDataType ) ? rDataType : lDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );

		return lExpr;
	}

	/**
	 * Multiplies numbers only: longs and doubles with *, any pair with a BigDecimal through
	 * multiply, where the order may be swapped since multiplication commutes. The result takes the
	 * larger code.
	 */
	SymbolInfo multiply2( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 1 :
			case 2 :
			{
				switch( rDataType ) // switch 2
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + " * " + valueOf( rExpr ) ); //$NON-NLS-1$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( rExpr ) + ".multiply(new BigDecimal(" + valueOf( lExpr ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 2
				break;
			}

			case 3 :
			{
				switch( rDataType ) // switch 3
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".multiply(new BigDecimal(" + valueOf( rExpr ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".multiply(" + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 3
				break;
			}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_3", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( ( rDataType > lDataType ) ? rDataType : lDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );

		return lExpr;
	}

	/**
	 * Two longs or doubles are cast to double before dividing, so 7 and 2 give 3.5. BigDecimal
	 * division keeps 20 fractional digits and rounds half down.
	 */
	SymbolInfo divide2( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 1 :
			case 2 :
			{
				switch( rDataType ) // switch 2
				{
					case 1 :
					case 2 :
					{
						if( gencode )
						{
							lExpr.setValue( "((double)" + valueOf( lExpr ) + ") / ((double)" + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						}
						// Forcing both codes to 2 makes the result double even for two longs.
						lDataType = rDataType = 2;
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( "new BigDecimal(" + valueOf( lExpr ) + ").divide(" //$NON-NLS-1$
							  + valueOf( rExpr ) + ",20, BigDecimal.ROUND_HALF_DOWN)" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 2
				break;
			}

			case 3 :
			{
				switch( rDataType ) // switch 3
				{
					case 1 :
					case 2 :
					{
						lExpr.setValue( valueOf( lExpr ) + ".divide(new BigDecimal(" + valueOf( rExpr ) //$NON-NLS-1$
						  + "),20, BigDecimal.ROUND_HALF_DOWN)" ); //$NON-NLS-1$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".divide(" + valueOf( rExpr ) //$NON-NLS-1$
							  + ",20,BigDecimal.ROUND_HALF_DOWN)" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 3
				break;
			}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_4", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( ( rDataType > lDataType ) ? rDataType : lDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );

		return lExpr;
	}

	/**
	 * Computes lhs / rhs * 100, e.g. 1 and 4 give 25.0; BigDecimal operands are converted through
	 * doubleValue().
	 */
	SymbolInfo PERCENT( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 1 :
			case 2 :
			{
				switch( rDataType ) // switch 2
				{
					case 1 :
					case 2 :
					{
						if( gencode )
						{
							lExpr.setValue( "((double)" + valueOf( lExpr ) + ") / ((double)" + valueOf( rExpr ) + ") * 100" ); //$NON-NLS-1$ //$NON-NLS-2$
						}
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + " / " + valueOf( rExpr ) + ".doubleValue() * 100" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidOps = true;
				} // switch 2
				break;
			}

			case 3 :
			{
				switch( rDataType ) // switch 3
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".doubleValue() / " + valueOf( rExpr ) + " * 100" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".doubleValue() / " + valueOf( rExpr ) //$NON-NLS-1$
							  + ".doubleValue() * 100" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 3
				break;
			}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_5", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		// a percentage is always computed as a double
		int rltDataType = 2;
		lExpr.setDataType( rltDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );

		return lExpr;
	}

	/**
	 * Indexed by the CMP constants below, so the two must stay in the same order.
	 */
	private final static String[] COMPARE_OPS = {">", "<", "==", "!=", ">=", "<="}; //$NON-NLS-1$ 

	public final static int CMPG = 0;

	public final static int CMPL = 1;

	public final static int CMPE = 2;

	public final static int CMPNE = 3;

	public final static int CMPGE = 4;

	public final static int CMPLE = 5;

	/**
	 * Numbers compare directly, and a pair involving a BigDecimal goes through compareTo(...)
	 * against 0, e.g. CMPGE on a long and a BigDecimal gives new BigDecimal(a).compareTo(b)>=0.
	 * Strings and type 10 use compareTo, dates and times their helper, and booleans allow only ==
	 * and !=. The result type is boolean (4).
	 */
	SymbolInfo compare( SymbolInfo lExpr, int op, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 1 :
			case 2 :
			{
				switch( rDataType ) // switch 2
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + COMPARE_OPS[op] + valueOf( rExpr ) );
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( "new BigDecimal(" + valueOf( lExpr ) + ")." //$NON-NLS-1$ //$NON-NLS-2$
							  + "compareTo(" + valueOf( rExpr ) + ")" + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						break;
					}

					default :
						invalidOps = true;
				} // switch 2
				break;
			}

			case 3 :
			{
				switch( rDataType ) // switch 3
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".compareTo(new BigDecimal(" + valueOf( rExpr ) + "))" //$NON-NLS-1$ //$NON-NLS-2$
							  + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( valueOf( lExpr ) + ".compareTo(" + valueOf( rExpr ) + ")" //$NON-NLS-1$ //$NON-NLS-2$
							  + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 3
				break;
			}

			case 4 :
			{
				switch( rDataType ) // switch 4
				{
					case 4 :
					{
						if( op == CMPE || op == CMPNE )
						{
							if( gencode )
								lExpr.setValue( valueOf( lExpr ) + COMPARE_OPS[op] + valueOf( rExpr ) );
						}
						else
							invalidOps = true;
						break;
					}

					default :
						invalidOps = true;
				} // switch 4
				break;
			}

			case 5 :
			{
				switch( rDataType ) // switch 5
				{
					case 5 :
					case 10 :
					{
						if( gencode )
						{
							lExpr.setValue( valueOf( lExpr ) + ".compareTo(" + valueOf( rExpr ) + ")" //$NON-NLS-1$ //$NON-NLS-2$
							  + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$
						}
						break;
					}

					default :
						invalidOps = true;
				} // switch 5
				break;
			}

			case 6 :
			{
				switch( rDataType ) // switch 6
				{
					case 6 :
					{
						if( gencode )
							lExpr.setValue( "DateCompareToDate(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" //$NON-NLS-1$ //$NON-NLS-2$
							  + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 6
				break;
			}

			case 7 :
			{
				switch( rDataType ) // switch 7
				{
					case 7 :
					{
						if( gencode )
							lExpr.setValue( "TimeCompareToTime(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" //$NON-NLS-1$ //$NON-NLS-2$
							  + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 7

				break;
			}

			case 8 :
			{
				switch( rDataType ) // switch 8
				{
					case 8 :
					{
						if( gencode )
							lExpr.setValue( "TimestampCompareToTimestamp(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) //$NON-NLS-1$ //$NON-NLS-2$
							  + ")" + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 8

				break;
			}

			case 10 :
			{
				switch( rDataType ) // switch 9
				{
					case 5 :
					case 10 :
					{
						if( gencode )
						{
							lExpr.setValue( valueOf( lExpr ) + ".compareTo(" + valueOf( rExpr ) + ")" //$NON-NLS-1$ //$NON-NLS-2$
							  + COMPARE_OPS[op] + "0" ); //$NON-NLS-1$ 
						}
						break;
					}

					default :
						invalidOps = true;
				} // switch 9

				break;
			}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_6", //$NON-NLS-1$
			  new Object[]{COMPARE_OPS[op], DataTypeDef.toString( lDataType ),
			  DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( 4 );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );

		return lExpr;
	}

	/**
	 * Indexed by AND, OR and NOT; the open parentheses are completed by those logicalOp adds
	 * around the operands.
	 */
	private final static String[] LOGICAL_OPS = {")&&(", ")||(", "!("}; //$NON-NLS-1$ 


	public final static int AND = 0;

	public final static int OR = 1;

	public final static int NOT = 2;

	/**
	 * Boolean operands only. NOT ignores rExpr, which may be null, and yields !(x); AND turns a
	 * and b into (a)&&(b). Non-boolean operands throw FML_7 for AND, FML_8 for OR and FML_9 for
	 * NOT.
	 */
	SymbolInfo logicalOp( SymbolInfo lExpr, int op, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || ( rExpr == null && op != NOT ) )
		{
			return null;
		}

		if( lExpr.getDataType( ) == 4 )
		{
			if( op == NOT )
			{
				if( gencode )
					lExpr.setValue( LOGICAL_OPS[op] + valueOf( lExpr ) + ")" ); //$NON-NLS-1$
				lExpr.setDataType( 4 );
				lExpr.setAttr( 5 );
				return lExpr;
			}
			if( rExpr.getDataType( ) == 4 )
			{
				if( gencode )
				{
					lExpr.setValue(
							"(" + valueOf( lExpr ) + LOGICAL_OPS[op] + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
				}
				lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );
				lExpr.setDataType( 4 );
				lExpr.setAttr( 5 );
				return lExpr;
			}
		}

		switch( op )
		{
			case AND :
				throw new Exception( JResource.getMessage( "FML_7", //$NON-NLS-1$
				  new Object[]{DataTypeDef.toString( lExpr.getDataType( ) ),
				  DataTypeDef.toString( rExpr.getDataType( ) )} ) );
			case OR :
				throw new Exception( JResource.getMessage( "FML_8", //$NON-NLS-1$
				  new Object[]{DataTypeDef.toString( lExpr.getDataType( ) ),
				  DataTypeDef.toString( rExpr.getDataType( ) )} ) );
		}

		throw new Exception( JResource.getMessage( "FML_9", //$NON-NLS-1$
		  DataTypeDef.toString( lExpr.getDataType( ) ) ) );
	}

	/**
	 * Converts operand in place to the data type code type. Numbers convert among long, double and
	 * BigDecimal by casts, longValue(), doubleValue() or new BigDecimal; Strings parse through
	 * Long.valueOf, Double.valueOf, new BigDecimal or the java.sql valueOf methods. Conversion to
	 * String (5) or type 10 concatenates with an empty string, and a Timestamp converts to Date or
	 * Time through getTime(). Unlisted pairs throw FML_10.
	 */
	SymbolInfo convertType( SymbolInfo operand, int type ) throws Exception
	{
		if( operand == null )
		{
			return null;
		}

		int dataType = operand.getDataType( );
		boolean invalidCvt = false;
		switch( type )
		{
			case 1 :
			{
				switch( dataType ) // switch 2
				{
					case 1 :
					{
						break;
					}
					case 2 :
					{
						if( gencode )
							operand.setValue( "(long)(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}
					case 3 :
					{
						if( gencode )
							operand.setValue( valueOf( operand ) + ".longValue()" ); //$NON-NLS-1$
						break;
					}
					case 5 :
					{
						if( gencode )
							operand.setValue( "Long.valueOf(" + valueOf( operand ) + ").longValue()" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}
					default :
						invalidCvt = true;
				} // switch 2
				break;
			}

			case 2 :
			{
				switch( dataType ) // switch 3
				{
					case 1 :
					{
						if( gencode )
							operand.setValue( "(double)(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 2 :
					{
						break;
					}

					case 3 :
					{
						if( gencode )
							operand.setValue( valueOf( operand ) + ".doubleValue()" ); //$NON-NLS-1$
						break;
					}

					case 5 :
					{
						if( gencode )
							operand.setValue( "Double.valueOf(" + valueOf( operand ) + ").doubleValue()" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidCvt = true;
				} // switch 3
				break;
			}

			case 3 :
			{
				switch( dataType ) // switch 4
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							operand.setValue( "(new BigDecimal(" + valueOf( operand ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 3 :
					{
						break;
					}

					case 5 :
					{
						if( gencode )
							operand.setValue( "(new BigDecimal(" + valueOf( operand ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidCvt = true;
				} // switch 4
				break;
			}

			case 5 :
			{
				switch( dataType ) // switch 5
				{
					case 1 :
					case 2 :
					case 3 :
					case 4 :
					case 5 :
					case 6 :
					case 7 :
					case 8 :
					{
						if( gencode )
							operand.setValue( "\"\"+(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidCvt = true;
				} // switch 5
				break;
			}

			case 6 :
			{
				switch( dataType ) // switch 6
				{
					case 5 :
					{
						if( gencode )
							operand.setValue( "java.sql.Date.valueOf(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					// The value text is copied even though nothing changes, because setAttr(5)
					// below makes valueOf return the stored value from then on.
					case 6 :
					{
						if( gencode )
							operand.setValue( valueOf( operand ) );
						break;
					}

					case 8 :
					{
						if( gencode )
							operand.setValue( "new java.sql.Date(" + valueOf( operand ) + ".getTime())" );                    //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidCvt = true;
				} // switch 6
				break;
			}

			case 7 :
			{
				switch( dataType ) // switch 7
				{
					case 5 :
					{
						if( gencode )
							operand.setValue( "java.sql.Time.valueOf(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 7 :
					{
						if( gencode )
							operand.setValue( valueOf( operand ) );
						break;
					}

					case 8 :
					{
						if( gencode )
							operand.setValue( "new java.sql.Time(" + valueOf( operand ) + ".getTime())" );                    //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					default :
						invalidCvt = true;
				} // switch 7
				break;
			}

			case 8 :
			{
				switch( dataType ) // switch 8
				{
					case 5 :
					{
						if( gencode )
							operand.setValue( "java.sql.Timestamp.valueOf(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 8 :
					{
						if( gencode )
							operand.setValue( valueOf( operand ) );
						break;
					}

					default :
						invalidCvt = true;
				} // switch 8
				break;
			}

			case 10 :
			{
				switch( dataType ) // switch 9
				{
					case 1 :
					case 2 :
					case 3 :
					case 5 :
					case 4 :
					case 6 :
					case 7 :
					case 8 :
					case 10 :
					{
						if( gencode )
							operand.setValue( "\"\"+(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ 
						break;
					}

					default :
						invalidCvt = true;
				} // switch 9
				break;
			}

			default :
				invalidCvt = true;
		} // switch 1

		if( invalidCvt )
		{
			throw new Exception( JResource.getMessage( "FML_10", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( operand.getDataType( ) ),
			  DataTypeDef.toString( type )} ) );
		}

		// Every successful conversion leaves a computed expression (attr 5) of the target type.
		operand.setDataType( type );
		operand.setAttr( 5 );

		return operand;
	}

	/**
	 * Indexed by negate2's sign argument: 0 for minus, 1 for plus.
	 */
	String[] signNames = {"-", "+"}; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Sign 0 negates, by unary minus for long and double or negate() for BigDecimal; sign 1 keeps
	 * the value. For a constant the text is copied into the value, since setAttr(5) below switches
	 * valueOf from the symbol name to the stored value. Other types throw FML_11 naming the sign.
	 */
	SymbolInfo negate2( SymbolInfo operand, int sign ) throws Exception
	{
		if( operand == null )
		{
			return null;
		}

		switch( operand.getDataType( ) )
		{
			case 1 :
			case 2 :
			{
				if( gencode )
				{
					if( sign == 0 )
						operand.setValue(
								" -(" + valueOf( operand ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
					else if( operand.attr == 1 )
						operand.setValue( valueOf( operand ) );
				}
				break;
			}

			case 3 :
			{
				if( gencode )
				{
					if( sign == 0 )
						operand.setValue( valueOf( operand ) + ".negate()" ); //$NON-NLS-1$
					else if( operand.attr == 1 )
						operand.setValue( valueOf( operand ) );
				}
				break;
			}

			default :
				throw new Exception( JResource.getMessage( "FML_11", //$NON-NLS-1$
				  new Object[]{signNames[sign], DataTypeDef.toString( operand.getDataType( ) )} ) );
		}

		operand.setAttr( 5 );

		return operand;
	}

	/**
	 * Only local (3), global (4) and attr 8 targets are accepted; others throw FML_39. The setter
	 * follows the target type, setDate, setTime, setTimestamp or set. A double target takes long
	 * or double, a BigDecimal target also takes numbers wrapped in new BigDecimal, and every other
	 * target needs the same type code.
	 */
	SymbolInfo assign( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lAttr = lExpr.getAttr( );

		if( !( lAttr == 3 || lAttr == 4 || lAttr == 8 ) )
		{
			throw new Exception( JResource.getMessage( "FML_39" ) ); //$NON-NLS-1$
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;

		final String[] array= {".set(", ".setDate(", ".setTime(", ".setTimestamp("};
		int index = 0;

		switch( lDataType )
		{
			case 6:
				index = 1;
				break;
			case 7:
				index = 2;
				break;
			case 8:
				index = 3;
				break;
			default:
		}

		switch( lDataType ) // switch 1
		{
			case 2 :
			{
				switch( rDataType )
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( operandRef( lExpr ) + array[index]
							  + valueOf( rExpr ) + ")" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				}
				break;
			}

			case 3 :
			{
				switch( rDataType ) // switch 2
				{
					case 1 :
					case 2 :
					{
						if( gencode )
							lExpr.setValue( operandRef( lExpr ) + array[index]
							  + "new BigDecimal(" + valueOf( rExpr ) + "))" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					}

					case 3 :
					{
						if( gencode )
							lExpr.setValue( operandRef( lExpr ) + array[index]
							  + valueOf( rExpr ) + ")" ); //$NON-NLS-1$
						break;
					}

					default :
						invalidOps = true;
				} // switch 2
				break;
			}

			default :
			{
				if( lDataType != rDataType )
				{
					invalidOps = true;
				}
				else if( gencode )
				{
					int rAttr = rExpr.getAttr( );
					// For an array target fed from attr 6 or 7, the right side's reference is
					// passed rather than its value text.
					if( !DataTypeDef.isArray( lDataType )
					  || !( rAttr == 7 || rAttr == 6 ) )
						lExpr.setValue( operandRef( lExpr ) + array[index] + valueOf( rExpr ) + ")" ); //$NON-NLS-1$
					else
						lExpr.setValue( operandRef( lExpr ) + array[index] + operandRef( rExpr ) + ")" ); //$NON-NLS-1$
				}
				break;
			}
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_12", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( rDataType ), DataTypeDef.toString( lDataType )} ) );
		}

		lExpr.setSum( rExpr.IsSum( ) );
		// The same -100 ghost FUNCTION and aggregateCall set; writeFieldSetters loads only symbols
		// with a positive ghost.
		lExpr.setGhost( -100 );

		return lExpr;
	}

	/**
	 * The index must be a long, or FML_12 is thrown. An array operand becomes its element: the
	 * code drops by 11, so 12 becomes long (1), and attr 11 makes operandRef return getSymName().
	 * A String (5) operand only has its IsSum flag updated.
	 */
	SymbolInfo arrayIndex( SymbolInfo array, SymbolInfo index ) throws Exception
	{
		if( array == null || index == null )
		{
			return null;
		}

		if( index.getDataType( ) != 1 )
		{
			throw new Exception( JResource.getMessage( "FML_12", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( index.getDataType( ) ),
			  DataTypeDef.toString( 1 )} ) );
		}

		int arrayDataType = array.getDataType( );

		if( arrayDataType == 5 )
		{
			;
		}
		else if( DataTypeDef.isArray( arrayDataType ) )
		{
			if( gencode )
				array.setValue( valueOf( array ) + "[(int)" + valueOf( index ) + "]" ); //$NON-NLS-1$ //$NON-NLS-2$
			// The indexing text set just above becomes the symbol's name too, which attr 11
			// lookups rely on.
			array.name = array.expr;
			array.setDataType( arrayDataType - 11 );
			array.setAttr( 11 );
		}
		else
			throw new Exception( JResource.getMessage( "FML_13", //$NON-NLS-1$
			  DataTypeDef.toString( arrayDataType ) ) );

		array.setSum( array.IsSum( ) && index.IsSum( ) );

		return array;
	}

	/**
	 * Reads one element: a String gives substring(i, i+1), so index 2 of "abcd" gives "c"; an
	 * array element is cast to its class and read as date, time, timestamp or value. The result is
	 * a computed expression with the element's type.
	 */
	SymbolInfo stringOrArraySlice( SymbolInfo array, SymbolInfo index ) throws Exception
	{
		if( array == null || index == null )
		{
			return null;
		}

		if( index.getDataType( ) != 1 )
		{
			throw new Exception( JResource.getMessage( "FML_12", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( index.getDataType( ) ),
			  DataTypeDef.toString( 1 )} ) );
		}

		int arrayDataType = array.getDataType( );

		if( arrayDataType == 5 )
		{
			if( gencode )
				array.setValue( "(" + valueOf( array ) + ").substring((int)(" //$NON-NLS-1$
				  + valueOf( index ) + "), (int)(" + valueOf( index ) + "+1))" ); //$NON-NLS-1$
		}
		else if( DataTypeDef.isArray( arrayDataType ) )
		{
			if( gencode )
				switch( arrayDataType - 11 )
				{
					case 6 :
						array.setValue( "((" + DataTypeDef.typeClass[arrayDataType - 11] //$NON-NLS-1$
						  + ")" + valueOf( array ) + "[(int)" + valueOf( index ) + "]).getDate()" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					case 7 :
						array.setValue( "((" + DataTypeDef.typeClass[arrayDataType - 11] //$NON-NLS-1$
						  + ")" + valueOf( array ) + "[(int)" + valueOf( index ) + "]).getTime()" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					case 8 :
						array.setValue( "((" + DataTypeDef.typeClass[arrayDataType - 11] //$NON-NLS-1$
						  + ")" + valueOf( array ) + "[(int)" + valueOf( index ) + "]).getTimestamp()" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
					default :
						array.setValue( "((" + DataTypeDef.typeClass[arrayDataType - 11] //$NON-NLS-1$
						  + ")" + valueOf( array ) + "[(int)" + valueOf( index ) + "]).value" ); //$NON-NLS-1$ //$NON-NLS-2$
						break;
				}
			array.setDataType( arrayDataType - 11 );
		}
		else
			throw new Exception( JResource.getMessage( "FML_13", //$NON-NLS-1$
			  DataTypeDef.toString( arrayDataType ) ) );

		array.setSum( array.IsSum( ) && index.IsSum( ) );
		array.setAttr( 5 );

		return array;
	}

	/**
	 * A String in a String tests indexOf != -1; an element in an array uses inary when its code is
	 * the array's minus 11, e.g. long (1) in 12; a range uses inrng when the code is the range's
	 * minus 22, e.g. 1 in 23. Other pairings throw FML_16, and the result is boolean (4).
	 */
	SymbolInfo IN( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{
		if( lExpr == null || rExpr == null )
			return null;
		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );
		boolean invalidOps = false;

		if( rDataType == 5 )
		{
			if( lDataType == rDataType )
			{
				if( gencode )
					lExpr.setValue( "((" + valueOf( rExpr ) + ").indexOf(" + valueOf( lExpr ) + ") != -1)" );                    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			else
				invalidOps = true;
		}
		else if( DataTypeDef.isArray( rDataType ) )
		{
			if( lDataType == rDataType - 11 )
			{
				if( gencode )
					lExpr.setValue( "inary(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
				invalidOps = true;
		}
		else if( DataTypeDef.isRange( rDataType ) )
		{
			if( lDataType == rDataType - 22 )
			{
				if( gencode )
					lExpr.setValue( "inrng(" + valueOf( lExpr ) + ", " + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
				invalidOps = true;
		}
		else
		{
			invalidOps = true;
		}
		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_16", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( 4 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );
		lExpr.setAttr( 5 );

		return lExpr;
	}

	/**
	 * Builds statements that set the array reference to a new DbValue array of the vector's size,
	 * then one assignment per element. The first element fixes the type, which must be basic; a
	 * later element of another type throws FML_12, and a null element returns null at once. An
	 * empty vector makes firstElement throw NoSuchElementException.
	 */
	SymbolInfo arrayAssign( SymbolInfo array, Vector elements ) throws Exception
	{
		int size = elements.size( );
		SymbolInfo element = (SymbolInfo) elements.firstElement( );
		int lDataType = element.getDataType( );
		String type = DataTypeDef.typeClass[( lDataType )];
		// atom ends true only if every element carries IsSum.
		boolean atom = element.IsSum( );

		if( !DataTypeDef.isBasic( lDataType ) )
			throw new Exception( JResource.getMessage( "FML_18",                //$NON-NLS-1$
			  DataTypeDef.toString( lDataType ) ) );

		if( gencode )
		{
			strbuf = new StringBuffer( );
			strbuf.append( operandRef( array ) )
			  .append( ".set(new DbValue[" ).append( size ).append( "]);\n" ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		for( int i = 0; i < size; i++ )
		{
			element = (SymbolInfo) elements.elementAt( i );
			if( element == null )
				return null;

			if( lDataType != element.getDataType( ) )
				throw new Exception( JResource.getMessage( "FML_12",             //$NON-NLS-1$
				  new Object[]{DataTypeDef.toString( element.getDataType( ) ),
				  DataTypeDef.toString( lDataType )} ) );

			atom = atom && element.IsSum( );
			if( gencode )
			{
				strbuf.append( valueAccess( array ) ).append( "[" ).append( i ) //$NON-NLS-1$
				  .append( "] = " ); //$NON-NLS-1$

				int rAttr = element.getAttr( );
				// Variables (attrs 3, 4, 8 and 10) are stored by reference; anything else is
				// wrapped in a new instance of the element class built from its value text.
				if( rAttr == 4 || rAttr == 8
				  || rAttr == 3 || rAttr == 10 )
				{
					strbuf.append( operandRef( element ) );
				}
				else
					strbuf.append( "new " ).append( type ).append( "(" ).append( valueOf( element ) ).append( ")" ); //$NON-NLS-1$ //$NON-NLS-2$
				strbuf.append( ";\n" ); //$NON-NLS-1$ 
			}
		}

		if( gencode )
			array.setValue( strbuf.toString( ) );
		array.setSum( atom );
		array.setGhost( -100 );

		return array;
	}

	/**
	 * Wraps the expression text in parentheses without touching type or attr, so the grouping
	 * holds when the text is combined further.
	 */
	SymbolInfo parenthesize( SymbolInfo operand )
	{
		if( operand == null )
			return null;
		if( gencode )
			operand.setValue( "(" + operand.getValue( ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
		return operand;
	}

	/**
	 * Each constant factory passes its text and a data type code: 1 here, 2 for doubles, 5 for
	 * strings and 4 for booleans.
	 */
	SymbolInfo longConstant( long value )
	{
		return new SymbolInfo( String.valueOf( value ),
		null, 1, -1, 1, -1, true );
	}

	SymbolInfo doubleConstant( double value )
	{
		return new SymbolInfo( String.valueOf( value ),
		null, 2, -1, 1, -1, true );
	}

	SymbolInfo stringConstant( String value )
	{
		return new SymbolInfo( value,
		  null, 5, -1, 1, -1, true );
	}

	SymbolInfo boolConstant( boolean value )
	{
		return new SymbolInfo( String.valueOf( value ),
		null, 4, -1, 1, -1, true );
	}

	/**
	 * Emits a call that stores the function result in to's temp slot, e.g.
	 * __tmp__[2][0].set(formulafunctions.f(a, b)), with each parameter passed as its operandRef
	 * reference. An empty className selects formulafunctions; otherwise the class is reached
	 * through the __import__ variable declareVar declares, so className must not be null.
	 */
	SymbolInfo FUNCTION( SymbolInfo to, String name, SymbolInfo[] params, String className )
	{
		if( gencode )
		{
			strbuf = new StringBuffer( );
			String classname = className.equals( "" ) ? "formulafunctions" : importName( className ); //$NON-NLS-1$ //$NON-NLS-2$

			strbuf.append( tmpRef( to ) ).append( ".set(" ) //$NON-NLS-1$
			  .append( classname ).append( "." ).append( name ).append( '(' ); //$NON-NLS-1$
			for( int i = 0; i < params.length; i++ )
			{
				strbuf.append( operandRef( params[i] ) );
				if( i < params.length - 1 )
					strbuf.append( ", " ); //$NON-NLS-1$ 
			}
			strbuf.append( "))" ); //$NON-NLS-1$
			to.setValue( strbuf.toString( ) );
		}
		to.setGhost( -100 );
		return to;
	}

	/**
	 * Stores the value of the aggregate declared at position index in aggdesc, read through
	 * agg.getAggValue(__aggdesc__index), into to's temp slot.
	 */
	SymbolInfo aggregateCall( SymbolInfo to, int index, SymbolInfo[] params )
	{
		if (gencode)
		{
			strbuf = new StringBuffer();

			strbuf.append( tmpRef( to ) ).append( ".set(" )  //$NON-NLS-1$
				.append( "agg.getAggValue(" ).append(AggDescName(index)).append("))") //$NON-NLS-1$ //$NON-NLS-2$
				;
			to.setValue( strbuf.toString( ) );
		}
		to.setGhost( -100 );
		return to;
	}

	/**
	 * Turns the operand into a return statement on its reference and sets ghost to -101 rather
	 * than the -100 other statement builders use.
	 */
	SymbolInfo RETURN( SymbolInfo operand )
	{
		if( operand == null )
			return null;
		if( gencode )
			operand.setValue( "return " + operandRef( operand ) ); //$NON-NLS-1$
		operand.setGhost( -101 );
		return operand;
	}

	/**
	 * Passes boolean (4) operands through and rejects all others with FML_12.
	 */
	SymbolInfo requireBoolean( SymbolInfo operand ) throws Exception
	{
		if( operand == null )
			return null;
		if( operand.getDataType( ) != 4 )
			throw new Exception( JResource.getMessage( "FML_12",                //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( operand.getDataType( ) ),
			  DataTypeDef.toString( 4 )} ) );
		return operand;
	}

	/**
	 * Opens while (true) with the condition statements inside, so they rerun before every test,
	 * and breaks when the condition is false. A constant (attr 1) uses its text, a computed
	 * expression (attr 5) its stored value, anything else a test that treats null as false.
	 * endWhileLoopStatement closes the block.
	 */
	public void beginWhileLoopStatement( SymbolInfo condExpr, Vector condStmts, Vector main )
	{
		if( !gencode )
			return;

		String condExp = ""; //$NON-NLS-1$

		switch( condExpr.getAttr( ) )
		{
			case 1:
				condExp = condExpr.getSymName();
				break;
			case 5:
				condExp = condExpr.getValue();
				break;
			default :
				condExp = "!" + nullFlag( condExpr ) + " && " + valueAccess( condExpr ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		this.strbuf = new StringBuffer( );
		// The statements that compute the condition's calls run before each pass, then a false
		// condition ends the loop.
		strbuf.append( "/* Begin of while-do-loop */ \n" ).append( "while ( true ) \n { \n" );
		for( int i = 0; i < condStmts.size( ); i++ )
			strbuf.append( condStmts.elementAt( i ) );
		strbuf.append( "if ( !( " ).append( condExp ).append( " ) ) break;\n" );

		main.addElement( strbuf.toString( ) );

	}

	/**
	 * Closes the while loop and clears pending null flags, so none guard statements after the
	 * loop.
	 */
	public void endWhileLoopStatement( Stack nullflags, Vector main )
	{
		if( !gencode )
			return;
		nullflags.removeAllElements( );
		main.addElement( "} \n" );
		main.addElement( "/* End of while-do-loop */\n" );

	}

	/**
	 * Opens a do block that endLoopWhileStatement closes with the condition, so the body runs at
	 * least once.
	 */
	public void beginLoopWhileStatement( Vector main )
	{
		if( !gencode )
			return;

		main.addElement( "do {\n" );
	}

	/**
	 * Picks the condition text the same way as beginWhileLoopStatement; a null condition value
	 * also ends the loop here.
	 */
	public void endLoopWhileStatement( SymbolInfo condExpr, Vector main )
	{
		if( !gencode )
			return;
		String condExp = ""; //$NON-NLS-1$

		switch( condExpr.getAttr( ) )
		{
			case 1:
				condExp = condExpr.getSymName();
				break;
			case 5:
				condExp = condExpr.getValue();
				break;
			default :
				condExp = "!" + nullFlag( condExpr ) + " && " + valueAccess( condExpr ); //$NON-NLS-1$ //$NON-NLS-2$
		}

		strbuf = new StringBuffer( );
		strbuf.append( "} \n " ).append( "while ( " ).append( condExp ).append( "); \n" );

		main.addElement( strbuf.toString( ) );
	}

	/**
	 * Uses Math.pow on doubles. Two longs or doubles give a double (2), e.g. 2 and 10 give 1024.0;
	 * a BigDecimal base is converted with doubleValue() and the result wrapped in a new
	 * BigDecimal. Invalid pairs reuse the FML_4 message.
	 */
	public SymbolInfo Exponentiation( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{

		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );

		String type = ""; //$NON-NLS-1$

		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 1 :
			case 2 :
				{
					switch( rDataType ) // switch 2
					{
						case 1 :
						case 2 :
							{
								if( gencode ){
									lExpr.setValue( "Math.pow((double)" + valueOf( lExpr ) + ","  //$NON-NLS-1$ //$NON-NLS-2$
											+ "(double)" + valueOf( rExpr ) + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
								}
								lDataType = rDataType = 2;
								break;
							}

						case 3 :
							{
								if( gencode )
									lExpr.setValue( "Math.pow(" + valueOf( lExpr )  + "," + valueOf( rExpr ) //$NON-NLS-1$ //$NON-NLS-2$
											+ ".doubleValue())" ); //$NON-NLS-1$
								break;
							}
						default :
							invalidOps = true;

					} // switch 2
					break;
				}
			case 3 :
				{
					switch( rDataType ) // switch 3
					{
						case 1 :
						case 2 :
							{
								if( gencode )
									lExpr.setValue( "new BigDecimal(Math.pow(" + valueOf( lExpr ) + ".doubleValue()" +"," //$NON-NLS-1$ //$NON-NLS-2$
											+ valueOf( rExpr ) +  ")" + ")" ); //$NON-NLS-1$ //$NON-NLS-2$
								break;
							}

						case 3 :
							{
								if( gencode )
									lExpr.setValue("new BigDecimal(Math.pow(" + valueOf( lExpr ) + ".doubleValue()" //$NON-NLS-1$ //$NON-NLS-2$
											+ ","+ valueOf( rExpr ) + ".doubleValue())" + ")");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

								break;
							}

						default :
							invalidOps = true;
					} // switch 3
					break;
				}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_4", //$NON-NLS-1$
					new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( ( rDataType > lDataType ) ? rDataType : lDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );
		return lExpr;

	}

	/**
	 * For longs and doubles each operand is rounded to a long and the two are divided as longs, so
	 * 7.6 and 2 give 8 / 2 = 4, while the result type is set to double (2). With BigDecimals both
	 * sides are truncated through toBigInteger() before dividing. Invalid pairs reuse FML_4.
	 */
	public SymbolInfo IntegerDivide( SymbolInfo lExpr, SymbolInfo rExpr ) throws Exception
	{

		if( lExpr == null || rExpr == null )
		{
			return null;
		}

		int lDataType = lExpr.getDataType( );
		int rDataType = rExpr.getDataType( );

		String type = ""; //$NON-NLS-1$

		boolean invalidOps = false;
		switch( lDataType ) // switch 1
		{
			case 1 :
			case 2 :
				{
					switch( rDataType ) // switch 2
					{
						case 1 :
						case 2 :
							{
								if( gencode ){
									lExpr.setValue( "Math.round(Math.round((double)"//$NON-NLS-1$
											+ valueOf( lExpr ) + ")" + "/" + "Math.round((double)" + valueOf( rExpr ) + ")" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
											+ ")" );
								}
								lDataType = rDataType = 2;
								break;
							}

						case 3 :
							{
								if( gencode )
									lExpr.setValue( "new BigDecimal(Math.round(" + valueOf( lExpr ) //$NON-NLS-1$
											+ ")" + ")" + ".divide(" + valueOf( rExpr ) + ".toBigInteger()"  //$NON-NLS-1$  //$NON-NLS-2$
											+ ", BigDecimal.ROUND_HALF_DOWN)" ); //$NON-NLS-1$
								break;
							}
						default :
							invalidOps = true;

					} // switch 2
					break;
				}
			case 3 :
				{
					switch( rDataType ) // switch 3
					{
						case 1 :
						case 2 :
							{
								if( gencode )
									lExpr.setValue( "new BigDecimal(" + valueOf( lExpr ) + ".toBigInteger()" + ".divide(" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
											+ "new BigDecimal("+ valueOf( rExpr ) + ").toBigInteger()" + ")" + ")" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								break;
							}

						case 3 :
							{
								if( gencode )
									lExpr.setValue("new BigDecimal(" + valueOf( lExpr ) + ".toBigInteger()" + ".divide(" +  valueOf( rExpr ) //$NON-NLS-1$  //$NON-NLS-2$
											+ ".toBigInteger())" + ")");//$NON-NLS-1$ //$NON-NLS-2$

								break;
							}

						default :
							invalidOps = true;
					} // switch 3
					break;
				}

			default :
				invalidOps = true;
		} // switch 1

		if( invalidOps )
		{
			throw new Exception( JResource.getMessage( "FML_4", //$NON-NLS-1$
					new Object[]{DataTypeDef.toString( lDataType ), DataTypeDef.toString( rDataType )} ) );
		}

		lExpr.setDataType( ( rDataType > lDataType ) ? rDataType : lDataType );
		lExpr.setAttr( 5 );
		lExpr.setSum( lExpr.IsSum( ) && rExpr.IsSum( ) );
		return lExpr;

	}

	/**
	 * Opens a switch on the selector's stored expression; the branches from buildCaseStatement are
	 * if statements inside it, not case labels, and endSelectStatement closes it.
	 */
	public void beginSelectStatement( SymbolInfo condExpr, Vector main )
	{
		if( !gencode )
			return;
		main.addElement( "switch (" + condExpr.getValue( ) + ") { \n" );

	}

	/**
	 * Appends the opening of one branch to rightExprs. For attr "case" it is if, or else if after
	 * an earlier branch, on the case value; any other attr gives the default branch, if (true){
	 * when it comes first and else { otherwise.
	 */
	public void buildCaseStatement( String attr, SymbolInfo leftExpr, Vector rightExprs, boolean hasPrevious )
	{
		if( !gencode )
			return;

		String condExp = "if ( "; //$NON-NLS-1$

		if( hasPrevious )
			condExp = "else if ( "; //$NON-NLS-1$

		String right = ""; //$NON-NLS-1$

		if( attr.equals( "case" ) ) //$NON-NLS-1$
			right = condExp + valueOf( leftExpr ) + " ) { " + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
		else
		{
			if( !hasPrevious )
				right = "if (true){ \n";
			else
				right = "else { \n";
		}

		rightExprs.addElement( right );
	}

	/**
	 * Adds a closing brace only when hasPrevious is true; the first branch gets none from here.
	 */
	public void endCaseStatement( Vector rightExprs, boolean hasPrevious )
	{
		if( !gencode )
			return;
		if( hasPrevious )
			rightExprs.addElement( "}\n" );
	}

	public void endSelectStatement( Vector main )
	{
		if( !gencode )
			return;
		main.addElement( "}\n" );

	}

	/**
	 * Case values must be constants (1), locals (3), globals (4) or attr 10; computed expressions
	 * are rejected.
	 */
	public void checkCaseList( SymbolInfo left ) throws Exception
	{
		if( left.getAttr( ) != 1 && left.getAttr( ) != 4
		  && left.getAttr( ) != 3 && left.getAttr( ) != 10 )
			throw new Exception( "Only constant or variable is allowed in a case statement." );

	}

	public void checkCaseStatement( SymbolInfo right ) throws Exception
	{
		if( right == null )
		{
			throw new Exception( "Statement missed in the select statement." );
		}

	}

	/**
	 * Modes for subArray, from 0 to 7.
	 */
	public static int RANGETO = 0;
	public static int RANGE_TO = 1;
	public static int RANGETO_ = 2;
	public static int RANGE_TO_ = 3;
	public static int RANGEUPFROM = 4;
	public static int RANGEUPFROM_ = 5;
	public static int RANGEUPTO = 6;
	public static int RANGEUPTO_ = 7;
	
	/**
	 * Builds a slice of a string or an array. The mode is one of the RANGE
	 * constants and selects which bounds are used and whether they are
	 * shifted to be exclusive.
	 */
	SymbolInfo subArray( SymbolInfo array, SymbolInfo begin, SymbolInfo end, int mode ) throws Exception
	{
		// All three operands must be non-null even in modes that ignore begin or end.
		if( array == null || begin == null || end == null )
		{
			return null;
		}
		
		String beginIndex = "";
		String endIndex = "";
		
		// Bounds are inclusive text: modes 1 and 3 add 1 to begin, 2 and 3 subtract 1 from end, 4
		// and 5 end at the length minus 1, 6 and 7 start at 0 and subtract 1 or 2 from end, and an
		// unknown mode leaves both empty. Mode 1 with 2 and 5 gives substring((int)(2 +1),
		// (int)(5+1)), characters 3 to 5.
		switch( mode )
		{
			case 0 :
				beginIndex = valueOf( begin );
				endIndex = valueOf( end );
				break;
				
			case 1 :
				beginIndex = valueOf( begin ) + " +1 ";
				endIndex = valueOf( end );
				break;
				
			case 2 :
				beginIndex = valueOf( begin );
				endIndex = valueOf( end ) + " -1 ";
				break;
				
			case 3 :
				beginIndex = valueOf( begin ) + " +1 ";
				endIndex = valueOf( end ) + " -1 ";
				break;
				
			case 4 :
				beginIndex = valueOf( begin );
				endIndex = valueOf( array ) + ".length -1 ";
				break;
				
			case 5 :
				beginIndex = valueOf( begin ) + " +1";
				endIndex = valueOf( array ) + ".length -1 ";
				break;
				
			case 6 :
				beginIndex = "0";
				endIndex = valueOf( end )  + " -1 ";
				break;
				
			case 7 :
				beginIndex = "0";
				endIndex = valueOf( end )  + " -2 ";
				break;
				
			default:
		}

		// Both bounds must be long, even in the modes that do not use one of them.
		if( begin.getDataType( ) != 1 
		  || end.getDataType( ) != 1)
		{
			throw new Exception( JResource.getMessage( "FML_15", //$NON-NLS-1$
			  new Object[]{DataTypeDef.toString( begin.getDataType( ) ),
			  DataTypeDef.toString( end.getDataType( ) ),
			  DataTypeDef.toString( 1 )} ) );
		}

		int arrayDataType = array.getDataType( );

		if( arrayDataType == 5 )
		{
			if( gencode )
			{
				array.setValue( "(" + valueOf( array ) + ").substring((int)(" //$NON-NLS-1$
				  + beginIndex + "), (int)(" + endIndex + "+1))" ); //$NON-NLS-1$
			}
		}
		else if( DataTypeDef.isArray( arrayDataType ) )
		{
			// Arrays go through subary with the same inclusive bounds.
			if( gencode )
				array.setValue( "subary(" + valueOf( array )  //$NON-NLS-1$
				  + ", " + beginIndex + ", " + endIndex + ")" ); //$NON-NLS-1$ //$NON-NLS-2$

		}
		else
			throw new Exception( JResource.getMessage( "FML_14", //$NON-NLS-1$
			  DataTypeDef.toString( arrayDataType ) ) );

		array.setSum( array.IsSum( ) && begin.IsSum( ) && end.IsSum( ));
		array.setAttr( 5 );

		return array;
	}

	/**
	 * Break is allowed only at a loop depth above 0; the depth is passed in.
	 */
	public void checkBreakStatement( int loopCount ) throws Exception
	{
		if ( loopCount == 0 )
			throw new Exception( "Break must in a loop\n" );
		
	}

	/**
	 * Continue follows the same rule as break: a depth of 0 throws.
	 */
	public void checkContinueStatement( int loopCount ) throws Exception
	{
		if ( loopCount == 0 )
			throw new Exception( "Continue must in a loop\n" );
	}


}
