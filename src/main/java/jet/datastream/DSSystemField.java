/*
 * Computes and renders the value of a report system field chosen by the FieldType property: a
 * record number, a print date or time, a page number, a total page count, a "Page N of M" string
 * or a per-query record count. getValue is the entry point. It returns a stored value when one is
 * set and not null-valued; otherwise it calls computeValue, which walks up the getParent chain to
 * the nearest section, table cell, page or subreport to find the number. getText and formatValue
 * turn the value into a string through the Format, DisplayNull and data-mapping properties, then
 * apply an optional encoding conversion. Record-count fields keep a queryID; propLength and
 * readProperties carry an unresolved count as a negated query ID.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.Graphics;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbChar;
import jet.connect.DbDate;
import jet.connect.DbInteger;
import jet.connect.DbTime;
import jet.connect.DbValue;
import jet.convert.EnumerationInfo;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.render.Render;
import jet.datastream.render.RenderText;
import jet.datastream.render.RenderUtil;
import jet.naming.PropertyNameConstant;
import jet.util.Containable;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

/**
 * Field whose value, unless one is set directly, is derived from its position in the container
 * tree or, for field types 17 and 18, from a record count the Communicator holds per query ID.
 */
public class DSSystemField extends DSOtherField implements SystemVariableConstants
{
	/**
	 * -1 means no query is attached. Any other value makes getValue and resolveRecordCount look up
	 * a record count for this ID, and dup copies it to clones.
	 */
	protected int queryID = -1;
	/**
	 * Set by resolveRecordCount once value holds the negated-ID placeholder. While it is true,
	 * getValue calls fetchRecordCount on every call before returning value.
	 */
	private boolean valueFromQuery = false;
	private static final String PAGE_NUMBER_TAG = "@pageNumber";
	private static final String TOTAL_PAGE_NUMBER_TAG = "@totalPageNumber";
	/**
	 * The angle-bracket tags fill the same two slots: <N> is the page number and <M> is the total.
	 * splitFormat only recognises them when the format contains no '@' at all.
	 */
	private static final String N_TAG = "<N>";
	private static final String M_TAG = "<M>";

	/**
	* constructor
	*/
	public DSSystemField()
	{
	}

	/**
	* constructor
	*/
	public DSSystemField( DbValue value )
	{
		// When this value is non-null and isNull is false, getValue returns it without calling
		// computeValue.
		this.value = value;
	}

	/**
	 * Builds a fresh DbValue for the current FieldType on every call and caches nothing. Types 8,
	 * 2, 3, 12, 13, 16, 19, 20 and 21 are handled. Any other type returns null, and getValue then
	 * falls back to the stored value.
	 */
	private DbValue computeValue()
	{
		DbValue rVal = null;
		int fieldType;
		// FieldType may be an EnumerationInfo or a property wrapping an Integer, and both give the
		// same int. The same two-way read repeats in getValue, restoreRecordCount and
		// resolveRecordCount.
		Propertiable opFieldType = this.getPropertyByName( "FieldType" );
		if( opFieldType instanceof EnumerationInfo )
			fieldType = ( (EnumerationInfo)opFieldType ).intValue();
		else
		{
			fieldType = ( (Integer)opFieldType.getObject() ).intValue();
		}

		// Record number. A paragraph, text box, tabular or tabular cell with dataInherit true is
		// climbed past, while one with dataInherit false fixes the number at 1. A table cell
		// supplies its own record index, and a container of object type 262177 also gives 1.
		// Reaching a DSSection ends the loop.
		if( fieldType == 8 )
		{
			rVal = new DbInteger( DbValue.INTEGER_DESC );
			int recordNo = 0;

			// Every ancestor up to a DSSection is cast to DSContainer, and the loop has no null
			// check, so the chain must reach a section or one of the break cases.
			DSContainer objContainer = (DSContainer)this.getParent();
			while( !( objContainer instanceof DSSection ) )
			{
				if( objContainer instanceof DSParagraph ||
					 objContainer instanceof DSTextBox ||
					 objContainer instanceof DSTabular ||
					 objContainer instanceof DSTabularCell )
				{
					Propertiable opProp = objContainer.getPropertyByName( "dataInherit" );
					if( ((Boolean)opProp.getObject()).booleanValue() )
					{
						objContainer = (DSContainer)objContainer.getParent();
						continue;
					}

					recordNo = 1;
					break;
				}
				else if( objContainer instanceof DSTableCell )
				{
					// When the current thread's name contains "paging", the index comes from
					// getSynRecord; otherwise it comes from getRecord.
					if( Thread.currentThread().getName().indexOf( "paging" ) != -1 )
					{
						recordNo = ((DSTableCell)objContainer).getSynRecord().getRecordIndex();
					}
					else
					{
						recordNo = ((DSTableCell)objContainer).getRecord().getRecordIndex();
					}
					break;
				}
				else if( objContainer.getObjectType() == 262177 )
				{
					recordNo = 1;
					break;
				}
				objContainer = (DSContainer)objContainer.getParent();
			}
			// Only the section case overrides recordNo here. The break cases keep the value they
			// set inside the loop.
			recordNo = ( objContainer instanceof DSSection ) ? ( (DSSection)objContainer ).recordIndex : recordNo;
			if( objContainer instanceof DSSection )
			{
				// Inside a subreport the section index is made relative. For example, recordIndex
				// 15 with getBegRecord 10 gives 5.
				Containable objParent = ((DSSection)objContainer).getParent();
				if( objParent instanceof DSSubReport )
					recordNo = recordNo - ((DSSubReport)objParent).getBegRecord();
			}
			( (DbInteger)rVal ).set( recordNo );
		}
		// fieldType is date
		else if( fieldType == 2 )
		{
			// The date is taken from the section's data stream, cast to DSSubStream. With no
			// section, the parents are climbed to the first container of object type 262177, which
			// is cast to DSBody. Its stream is used only if it is a DSSubStream; otherwise the
			// DbDate is returned without being set.
			rVal = new DbDate( DbValue.DATE_DESC );
			DSSection section = getSection();
			if( section == null )
			{
				DSContainer objContainer = (DSContainer)this.getParent();
				while( objContainer.getObjectType() != 262177 )
				{
					objContainer = (DSContainer)objContainer.getParent();
				}
				DSDataStreamable objStream = ( (DSBody)objContainer ).getDataStream();
				if( objStream instanceof DSSubStream )
					( (DbDate)rVal ).set( ( (DSSubStream)objStream ).getPrintDate().getTime() );
			}
			else
			{
				( (DbDate)rVal ).set( ( (DSSubStream)( section.getDataStream() ) ).getPrintDate().getTime() );
			}
		}
		// fieldType is time
		else if( fieldType == 3 )
		{
			// Same lookup as the date branch, but the print date's milliseconds go into a DbTime.
			rVal = new DbTime( DbValue.TIME_DESC );
			DSSection section = getSection();
			if( section == null )
			{
				DSContainer objContainer = (DSContainer)this.getParent();
				while( objContainer.getObjectType() != 262177 )
				{
					objContainer = (DSContainer)objContainer.getParent();
				}
				DSDataStreamable objStream = ( (DSBody)objContainer ).getDataStream();
				if( objStream instanceof DSSubStream )
					( (DbTime)rVal ).set( ( (DSSubStream)objStream ).getPrintDate().getTime() );
			}
			else
			{
				( (DbTime)rVal ).set( ( (DSSubStream)( section.getDataStream() ) ).getPrintDate().getTime() );
			}
		}
		// fieldType is page number
		else if( fieldType == 12 )
		{
			// Finds the nearest DSPage or DSSubReport ancestor. A subreport's own getPageNum is
			// used when it is positive; otherwise the walk continues from the subreport up to its
			// DSPage. With neither ancestor found, the integer is never set.
			DbChar strVal = new DbChar( DbValue.CHAR_DESC );
			rVal = new DbInteger( DbValue.INTEGER_DESC );
			Containable objContainer = this.getParent();
			while( objContainer != null )
			{
				if( objContainer instanceof DSPage || objContainer instanceof DSSubReport )
					break;
				objContainer = ( (JRObjectResult)objContainer ).getParent();
			}
			if( objContainer != null && objContainer instanceof DSSubReport )
			{
				int num = ( (DSSubReport)objContainer ).getPageNum();
				if( num > 0 )
					( (DbInteger)rVal ).set( num );
				else
				{
					while( objContainer != null )
					{
						if( objContainer instanceof DSPage )
							break;
						objContainer = ( (JRObjectResult)objContainer ).getParent();
					}
					if( objContainer != null )
						( (DbInteger)rVal ).set( ( (DSPage)objContainer ).getPageNum() );
				}
			}
			else if( objContainer != null )
				( (DbInteger)rVal ).set( ( (DSPage)objContainer ).getPageNum() );

			Propertiable opOp = getPropertyByName( "Format" );
			String format = (String)opOp.getObject();

			// If Format contains '@' or <N>, the integer is replaced by a string from
			// parsePageNOfM with a total of -1, so a @totalPageNumber tag stays literal text. For
			// example, "Page @pageNumber" on page 3 gives "Page 3". Otherwise the result stays an
			// integer and formatValue applies Format later.
			if( format.indexOf( "@" ) >= 0 ||
				 format.indexOf( N_TAG ) >= 0 )
			{
				int pageNumber = ( (DbInteger)rVal ).value;
				strVal.set( parsePageNOfM( pageNumber, -1, format ) );

				rVal = strVal;
			}
		}
		else if( fieldType == 13 )
		{
			// totalPageNumber gives -1 when no page or subreport ancestor yields a count.
			rVal = new DbInteger( DbValue.INTEGER_DESC );
			int num = totalPageNumber();
			( (DbInteger)rVal ).set( num );
		}
		else if( fieldType == 16 )
		{
			// Substitutes the subreport-aware current page and total into Format. Page 2 of 5 with
			// "<N>/<M>" gives "2/5". A format with neither '@' nor an angle tag falls back to
			// "Page @pageNumber of @totalPageNumber".
			rVal = new DbChar( DbValue.CHAR_DESC );
			int pageNumber = currentPageNumber();
			int totalPageNumber = totalPageNumber();
			Propertiable opOp = getPropertyByName( "Format" );
			String format = (String)opOp.getObject();
			( (DbChar)rVal ).set( parsePageNOfM( pageNumber, totalPageNumber, format ) );
		}
		else if( fieldType == 19 )
		{

			// Like type 12, but it looks only for the enclosing DSPage, so a subreport's own page
			// numbering is never used.
			DbChar strVal = new DbChar( DbValue.CHAR_DESC );
			rVal = new DbInteger( DbValue.INTEGER_DESC );
			Containable objContainer = this.getParent();
			while( objContainer != null )
			{
				if( objContainer instanceof DSPage )
					break;
				objContainer = ( (JRObjectResult)objContainer ).getParent();
			}
			if( objContainer != null )
				( (DbInteger)rVal ).set( ( (DSPage)objContainer ).getPageNum() );

			Propertiable opOp = getPropertyByName( "Format" );
			String format = (String)opOp.getObject();

			if( format.indexOf( "@" ) >= 0 ||
				 format.indexOf( N_TAG ) >= 0 )
			{
				int pageNumber = ( (DbInteger)rVal ).value;
				strVal.set( parsePageNOfM( pageNumber, -1, format ) );

				rVal = strVal;
			}
		}
		else if( fieldType == 20 )
		{
			// Uses globalTotalPageNumber, which reads the count through the nearest DSPage or
			// DSSection and climbs past subreports.
			rVal = new DbInteger( DbValue.INTEGER_DESC );
			int num = globalTotalPageNumber();
			( (DbInteger)rVal ).set( num );
		}
		else if( fieldType == 21 )
		{
			// Combines pageNumberOfPage with the global total. For example, page 4 of 12 with a
			// format that has no tag yields "Page 4 of 12".
			rVal = new DbChar( DbValue.CHAR_DESC );
			int pageNumber = pageNumberOfPage();
			int totalPageNumber = globalTotalPageNumber();
			Propertiable opOp = getPropertyByName( "Format" );
			String format = (String)opOp.getObject();
			( (DbChar)rVal ).set( parsePageNOfM( pageNumber, totalPageNumber, format ) );
		}
		return rVal;
	}

	/**
	*
	* 将现有格式按照@pageNumber、@totalPageNumber、字符的顺序，将其存储为String[]，供之后填值使用
	* 
	* 处理Page N of M格式
	*/
	private static String[] splitFormat( String format )
	{
		// Returns literal pieces and tags in order, and literal pieces may be empty. For example,
		// "@pageNumber of @totalPageNumber" splits into "", "@pageNumber", " of ",
		// "@totalPageNumber". A tag is always returned in its constant's case, even when the input
		// differs in case.
		ArrayList list = new ArrayList();
		String tail = null;

		// format with @ tags, e.g. Page @pageNumber of @totalPageNumber
		if( format.indexOf( "@" ) >= 0 )
		{
			tail = format;
			int index = tail.indexOf( "@" );
			while( index >= 0 )
			{
				list.add( tail.substring( 0, index ) );
				if( tail.regionMatches( true, index, PAGE_NUMBER_TAG, 0, PAGE_NUMBER_TAG.length() ) )
				{
					list.add( PAGE_NUMBER_TAG );
					tail = tail.substring( index + PAGE_NUMBER_TAG.length() );
				}
				else if( tail.regionMatches( true, index, TOTAL_PAGE_NUMBER_TAG, 0, TOTAL_PAGE_NUMBER_TAG.length() ) )
				{
					list.add( TOTAL_PAGE_NUMBER_TAG );
					tail = tail.substring( index + TOTAL_PAGE_NUMBER_TAG.length() );
				}
				else
				{
					// An '@' that starts neither tag is kept as a one-character literal, and
					// scanning resumes just after it.
					list.add( "@" );
					tail = tail.substring( index + 1 );
				}

				index = tail.indexOf( "@" );
			}
			if( tail.length() > 0 )
			{
				list.add( tail );
			}
		}
		else if( format.indexOf( N_TAG ) >= 0 || format.indexOf( M_TAG ) >= 0 )
		{
			tail = format;
			int index = tail.indexOf( "<" );
			while( index >= 0 )
			{
				list.add( tail.substring( 0, index ) );
				if( tail.regionMatches( true, index, N_TAG, 0, N_TAG.length() ) )
				{
					list.add( N_TAG );
					tail = tail.substring( index + N_TAG.length() );
				}
				else if( tail.regionMatches( true, index, M_TAG, 0, M_TAG.length() ) )
				{
					list.add( M_TAG );
					tail = tail.substring( index + M_TAG.length() );
				}
				else
				{
					list.add( "<" );
					tail = tail.substring( index + 1 );
				}

				index = tail.indexOf( "<" );
			}
			if( tail.length() > 0 )
			{
				list.add( tail );
			}
		}
		else
		{
			// When the format has no tag, its text is ignored and this fixed pattern is used.
			list.add( "Page " );
			list.add( PAGE_NUMBER_TAG );
			list.add( " of " );
			list.add( TOTAL_PAGE_NUMBER_TAG );
		}

		return (String[])list.toArray( new String[list.size()] );

	}

	/**
	*
	* 处理Page N of M格式，返回当前页码（子报表或页面）
	* 
	*/
	private int currentPageNumber()
	{
		// Same ancestor search as the type-12 branch of computeValue, returned as an int. -1 means
		// no page or subreport was found, or the subreport had no positive number and no DSPage
		// above it.
		int pageNumber = -1;
		Containable objContainer = this.getParent();
		while( objContainer != null )
		{
			if( objContainer instanceof DSPage )
				break;
			else if( objContainer instanceof DSSubReport )
				break;
			objContainer = ( (JRObjectResult)objContainer ).getParent();
		}
		if( objContainer != null && objContainer instanceof DSSubReport )
		{
			int num = ( (DSSubReport)objContainer ).getPageNum();
			if( num > 0 )
				pageNumber = num;
			else
			{
				while( objContainer != null )
				{
					if( objContainer instanceof DSPage )
						break;
					objContainer = ( (JRObjectResult)objContainer ).getParent();
				}
				if( objContainer != null )
					pageNumber = ( (DSPage)objContainer ).getPageNum();
			}
		}
		else if( objContainer != null )
		{
			pageNumber = ( (DSPage)objContainer ).getPageNum();
		}

		return pageNumber;
	}

	/**
	*
	* 处理Page N of M格式，返回所在页面的页码
	* 
	*/
	private int pageNumberOfPage()
	{
		// Climbs past any subreport to the DSPage and returns -1 when there is none.
		int pageNumber = -1;
		Containable objContainer = this.getParent();
		while( objContainer != null )
		{
			if( objContainer instanceof DSPage )
				break;
			objContainer = ( (JRObjectResult)objContainer ).getParent();
		}
		if( objContainer != null )
		{
			pageNumber = ( (DSPage)objContainer ).getPageNum();
		}

		return pageNumber;
	}

	private int totalPageNumber()
	{
		// For a subreport, this asks checkTotalPageNum with this field's Communicator and, if the
		// result is not positive, falls back to that Communicator's page count. For a page, it
		// reads the count from the Communicator of the page's own data stream.
		int num = -1;
		DSSection section = null;

		try
		{

			Containable objContainer = this.getParent();
			// The walk stops and logs when an ancestor is not a JRObjectResult, leaving num at -1.
			while( objContainer != null )
			{
				if( objContainer instanceof DSPage )
					break;
				else if( objContainer instanceof DSSubReport )
					break;
				else if( objContainer instanceof JRObjectResult )
					objContainer = ( (JRObjectResult)objContainer ).getParent();
				else
				{
					JRLog.trace( 3, "DSSystemField getTotalPageNumber no parent return -1." );
					break;
				}
			}

			if( objContainer instanceof DSSubReport )
			{
				int pageNum = ( (DSSubReport)objContainer ).checkTotalPageNum( getCommunicator() );
				if( pageNum > 0 )
					num = pageNum;
				else
					num = getCommunicator().getPageNum();
			}
			else if( objContainer instanceof DSPage )
			{
				DSDataStreamable stream = ( (DSPage)objContainer ).getDataStream();
				if( stream != null )
				{
					Communicator communicator = stream.getCommunicator();
					if( communicator != null )
					{
						num = communicator.getPageNum();
					}
					else
					{
						JRLog.trace( 3,
								"DSPage can get DataStream, but DataStream get Communicator return null; can not get page number." );
					}
				}
				else
				{
					JRLog.trace( 3, "DSPage getDataStream return null; can not get page number." );
				}
			}
		}
		catch( JRInterruptedException e )
		{
			// Interruption is logged and rethrown so that processing stops. Any other exception is
			// only traced, and the method returns whatever num held.
			if( JRLog.isError( 2 ) )
				JRLog.error( 2, "get JRInterruptedException ", e );
			throw e;
		}
		catch( Exception e )
		{
			JRLog.trace( 3, "DSSystemField getTotalPageNumber find parent get Exception." + e );
		}

		if( section != null )
			num = section.getDataStream().getCommunicator().getPageNum();

		return num;
	}

	private int globalTotalPageNumber()
	{
		// A DSPage reached first gives its stream's page count directly. A DSSection reached first
		// is passed to validateDSSection, and the count is read from the returned section's stream
		// after the try block.
		int num = -1;
		DSSection section = null;
		try
		{

			Containable objContainer = this.getParent();
			while( objContainer != null )
			{
				if( objContainer instanceof DSPage )
				{
					// A null stream or Communicator in this chain throws, and the Exception
					// handler below turns that into a trace with num still -1.
					num = ( (DSPage)objContainer ).getDataStream().getCommunicator().getPageNum();
					break;
				}
				else if( objContainer instanceof JRObjectResult )
				{
					if( objContainer instanceof DSSection )
					{
						section = validateDSSection( (DSSection)objContainer );
						break;
					}
					objContainer = ( (JRObjectResult)objContainer ).getParent();
				}
				else
				{
					JRLog.trace( 3, "DSSystemField getGlobalTotalPageNumber no parent return -1." );
					break;
				}
			}
		}
		catch( JRInterruptedException e )
		{
			if( JRLog.isError( 2 ) )
				JRLog.error( 2, "get JRInterruptedException ", e );
			throw e;
		}
		catch( Exception e )
		{
			JRLog.trace( 3, "DSSystemField getGlobalTotalPageNumber find parent get Exception." + e );
		}
		// This lookup sits outside the try, so an exception from it reaches the caller.
		if( section != null )
			num = section.getDataStream().getCommunicator().getPageNum();

		return num;
	}

	public DbValue getValue()
	{
		// Record-count path, taken when a query ID is set but no value exists, or when value is
		// the placeholder. value is returned directly after the fetch. It is null if the
		// Communicator has no totals, unchanged if the count is -1, and unchanged for field types
		// other than 17 and 18.
		if( ( queryID != -1 && value == null ) || valueFromQuery )
		{
			int fieldType;
			Propertiable opFieldType = this.getPropertyByName( "FieldType" );
			if( opFieldType instanceof EnumerationInfo )
				fieldType = ( (EnumerationInfo)opFieldType ).intValue();
			else
			{
				fieldType = ( (Integer)opFieldType.getObject() ).intValue();
			}

			fetchRecordCount( fieldType, getCommunicator() );
			return value;
		}

		// Otherwise a stored value that is not null-valued wins. A missing or null-valued one is
		// replaced by computeValue's result when that result is not null.
		DbValue val = this.value;
		if( this.value == null )
		{
			val = this.computeValue();
			if( val == null )
				val = this.value;
		}
		else
			if( this.value.isNull() )
			{
				val = this.computeValue();
				if( val == null )
					val = this.value;
			}
		return val;
	}

	public Object clone()
	{
		// dup copies queryID here and the remaining state in the superclass. valueFromQuery is not
		// copied.
		DSSystemField systemField = new DSSystemField();
		return dup( systemField );
	}

	public DSSystemField dup( DSSystemField systemField )
	{
		systemField.queryID = this.queryID;
		super.dup( systemField );

		return systemField;
	}

	/**
	* Return single DataStream Bound value
	*/
	public String getText( JRecord record )
	{
		// Resolves DisplayNull and DataMappingFile against the given record. The steps are
		// otherwise those of getText(): null handling, Format, data mapping, then encoding
		// conversion.
		String rVal = null;
		// When getValue yields null, DisplayNull supplies the text. The literal "NULL" is used if
		// the property is missing or fails to load.
		DbValue value = getValue();
		if( value == null )
		{
			Propertiable oProp = null;
			try
			{
				oProp = getPropertyByName( "DisplayNull", record );
				rVal = (String)oProp.getObject();
			}
			catch( JRInterruptedException e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, "get JRInterruptedException ", e );
				throw e;
			}
			catch( Exception e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, e );
			}
			if( rVal == null )
				rVal = "NULL";
		}
		else
			rVal = formatValue( value );

		String newValue = null;
		// An NLS bundle takes precedence: its mapping replaces the text, and the pair is also
		// recorded in nlsManager when one exists. Without a bundle, a DataMappingFile is looked up
		// through nlsManager. Failing that, it goes through the Communicator's field NLS manager,
		// but only when the file name is non-empty and the field has a parent.
		if( nlsBundle != null )
		{
			newValue = nlsBundle.getDataMapped( rVal );
			if( newValue != null && nlsManager != null )
			{
				nlsManager.putSelfDefinedMapping( rVal, newValue );
			}
		}
		else
		{
			String mappingFileName = null;
			Propertiable oProp = getPropertyByName( "DataMappingFile", record );

			if( oProp != null )
				mappingFileName = (String)oProp.getObject();

			if( mappingFileName != null )
			{
				if( nlsManager != null )
					newValue = nlsManager.getFieldBindNLSValue( mappingFileName, rVal );
				else
				{
					if( mappingFileName.length() != 0 && this.getParent() != null )
					{
						JFieldValueNLSManager fieldNlsManager = this.getCommunicator().getFieldNLSManager();
						if( fieldNlsManager != null )
							newValue = fieldNlsManager.getFieldBindNLSValue( mappingFileName, rVal );
					}
				}
			}
		}

		if( newValue != null )
			rVal = newValue;

		//convert encoding
		if( isRuntimeConvert )
		{
			if( fromEncoding != -1 && toEncoding != -1 )
			{
				rVal = Converter.convertString( rVal, fromEncoding, toEncoding );
			}
		}
		else
		{
			Communicator pComm = getCommunicator();
			fromEncoding = pComm.getFromEncoding();
			toEncoding = pComm.getToEncoding();
			if( fromEncoding != -1 && toEncoding != -1 )
			{
				rVal = Converter.convertString( rVal, fromEncoding, toEncoding );
			}
		}

		return rVal;
	}

	public String getText()
	{
		// Same pipeline as getText(JRecord), with every property looked up without a record.
		String rVal = null;
		DbValue value = getValue();
		if( value == null )
		{
			Propertiable oProp = null;
			try
			{
				oProp = getPropertyByName( "DisplayNull" );
				rVal = (String)oProp.getObject();
			}
			catch( JRInterruptedException e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, "get JRInterruptedException ", e );
				throw e;
			}
			catch( Exception e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, e );
			}
			if( rVal == null )
				rVal = "NULL";
		}
		else
			rVal = formatValue( value );

		String newValue = null;
		if( nlsBundle != null )
		{
			newValue = nlsBundle.getDataMapped( rVal );
			if( newValue != null && nlsManager != null )
			{
				nlsManager.putSelfDefinedMapping( rVal, newValue );
			}
		}
		else
		{
			String mappingFileName = null;
			Propertiable oProp = getPropertyByName( "DataMappingFile" );

			if( oProp != null )
				mappingFileName = (String)oProp.getObject();

			if( mappingFileName != null )
			{
				if( nlsManager != null )
					newValue = nlsManager.getFieldBindNLSValue( mappingFileName, rVal );
				else
				{
					if( mappingFileName.length() != 0 && this.getParent() != null )
					{
						JFieldValueNLSManager fieldNlsManager = this.getCommunicator().getFieldNLSManager();
						if( fieldNlsManager != null )
							newValue = fieldNlsManager.getFieldBindNLSValue( mappingFileName, rVal );
					}
				}
			}
		}

		if( newValue != null )
			rVal = newValue;

		//convert encoding
		if( isRuntimeConvert )
		{
			if( fromEncoding != -1 && toEncoding != -1 )
			{
				rVal = Converter.convertString( rVal, fromEncoding, toEncoding );
			}
		}
		else
		{
			Communicator pComm = getCommunicator();
			fromEncoding = pComm.getFromEncoding();
			toEncoding = pComm.getToEncoding();
			if( fromEncoding != -1 && toEncoding != -1 )
			{
				rVal = Converter.convertString( rVal, fromEncoding, toEncoding );
			}
		}
		return rVal;
	}

	public String getPreviousText()
	{
		String rVal = null;
		// FieldType is read as an Integer here. For every computed type, and for the record-count
		// types 17 and 18, previousValue is formatted instead of the current value; other types
		// fall back to getText.
		int fieldtype = ( (Integer)getPropertyByName( "FieldType" ).getObject() ).intValue();
		switch( fieldtype )
		{
			case 2 :
			case 3 :
			case 8 :
			case 12 :
			case 13 :
			case 16 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
			case 21 :
				rVal = formatValue( previousValue );
				break;
			default :
				rVal = getText();
				break;
		}
		return rVal;
	}

	/**
	*
	* @param value the value to format
	*/
	private String formatValue( DbValue value )
	{
		String rVal = null;
		String format = null;
		// A null or null-valued input returns the text of property 640, looked up by ID, or an
		// empty string. getText's "NULL" default is not used on this path.
		if( value == null || value.isNull() )
		{
			Propertiable oProp = null;
			try
			{
				oProp = getPropertyByName( PropertyNameConstant.getNameByID( 640 ) );
				rVal = (String)oProp.getObject();
			}
			catch( JRInterruptedException e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, "get JRInterruptedException ", e );
				throw e;
			}
			catch( Exception e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, e );
			}
			if( rVal == null )
				rVal = "";
			return rVal;
		}
		Propertiable oProp = getPropertyByName( "Format" );

		format = (String)oProp.getObject();
		// An empty Format is replaced by the default format for the value's SQL type. A null
		// Format, one starting with "X", or the word null in any case prints value.toString()
		// unformatted.
		if( format != null && format.equals( "" ) )
			format = DataTypeUtils.getDefaultFormat( value.getSqlType() );
		if( format == null || format.startsWith( "X" ) || format.equalsIgnoreCase( "null" ) )
			rVal = value.toString();
		else
		{
			// The time zone falls back to the JVM default when none was set.
			if( timezone == null ) timezone = TimeZone.getTimeZone( TimeZone.getDefault().getID() );

			DbValueFormat fmt = null;
			try
			{
				// ReportFormat builds the formatter from the SQL type, pattern, locale and time
				// zone. A failure other than interruption leaves fmt null, so toString is used
				// below.
				fmt = ReportFormat.getOneFormat( value.getSqlType(), format, locale, timezone );
			}
			catch( JRInterruptedException e )
			{
				if( JRLog.isError( 2 ) )
					JRLog.error( 2, "get JRInterruptedException ", e );
				throw e;
			}
			catch( Exception e )
			{
				fmt = null;
				if( JRLog.isError( 3 ) )
					JRLog.error( 3, e );
			}

			// Array values are joined with ValueDelimiter after UpdLFString processing. Without
			// that property the result is a single space.
			if( value instanceof DbArray )
			{
				oProp = getPropertyByName( "ValueDelimiter" );
				if( oProp != null )
				{
					String separator = (String)oProp.getObject();
					separator = UpdLFString.getUpdString( separator );
					rVal = ( fmt != null ) ? fmt.format( value, separator ) : value.toString();
				}
				else
					rVal = " ";
			}
			else
			{
				try
				{
					rVal = ( fmt != null ) ? fmt.format( value ) : value.toString();
				}
				catch( IllegalArgumentException e )
				{
					value.toString();
				}
			}
		}
		if( rVal == null )
			rVal = "";
		return rVal;
	}

	/**
	* static method, print page number in "Page N of M" format
	*/
	public static String parsePageNOfM( int pageNum, int totalNum, String format )
	{
		// Concatenates the pieces from splitFormat, replacing page tags with pageNum and total
		// tags with totalNum. A -1 for either leaves that tag's text in place. For example, 3, 10
		// and "Page @PageNumber of @totalPageNumber" give "Page 3 of 10".
		String retStr = "";
		String[] strs = splitFormat( format );
		for( int i = 0; i < strs.length; i++ )
		{
			String str = strs[i];

			if( str.equalsIgnoreCase( PAGE_NUMBER_TAG ) || str.equalsIgnoreCase( N_TAG ) )
			{
				if( pageNum != -1 )
					str = String.valueOf( pageNum );
			}
			else if( str.equalsIgnoreCase( TOTAL_PAGE_NUMBER_TAG ) || str.equalsIgnoreCase( M_TAG ) )
			{
				if( totalNum != -1 )
					str = String.valueOf( totalNum );
			}

			retStr += str;
		}
		return retStr;
	}

	public void paint( Graphics g )
	{
		createRender();
		super.paint( g );
	}

	public Render getRender()
	{

		// Outside a paragraph, a computed or record-count type whose renderType is 0 or missing
		// has word-wrap line breaks computed from toString() before the render is created. Inside
		// a paragraph, an existing render's size and, for render type 0, its per-line positions
		// are copied to a new render.
		if( !( getParent() instanceof DSParagraph ) )
		{
			int fieldType = ( (Integer)getPropertyByName( "FieldType" ).getObject() ).intValue();
			if( fieldType == 8 ||
				 fieldType == 2 ||
				 fieldType == 3 ||
				 fieldType == 12 ||
				 fieldType == 16 ||
				 fieldType == 13 ||
				 fieldType == 19 ||
				 fieldType == 20 ||
				 fieldType == 21 ||
				 fieldType == 17 ||
				 fieldType == 18 )
			{
				//render type
				Propertiable prop = getPropertyByName( "renderType" );
				if( prop == null || ( (Integer)prop.getObject() ).intValue() == 0 )
				{
					String v = toString();

					if( v != null && v.length() != 0 )
					{
						v = Painter.adjustString( v );
						if( RenderUtil.getBooleanPropertyByName( this, "WordWrap" ) )
						{
							computeLineBreaks( v );
						}
					}
				}
			}
		}
		else if( render != null )
		{
			Render C1 = createRender();
			C1.setWidth( render.getWidth() );
			C1.setHeight( render.getHeight() );

			if( getRenderType() == 0 )
			{
				( (RenderText)C1 ).setEveryLinePos( ( (RenderText)render ).getEveryLinePos() ); //copy line positions
			}
			// clearCacheRecord runs on both return paths, after the new render is built.
			clearCacheRecord();
			return C1;
		}
		Render C1 = createRender();

		clearCacheRecord();
		return C1;
	}

	private void computeLineBreaks( String v )
	{
		// Lays the text out in the field's font at the current resolution. For each resulting line
		// it records the line's start offset in v and its length, then sets the start and end
		// lines to cover all lines.
		Font f;
		Vector strs = new Vector();
		int widthInSPixel = 0;
		int resolution = getResolution();
		String fontName = RenderUtil.getStringPropertyByName( this, "FontFace" );

		int fontType = 0;
		if( RenderUtil.getBooleanPropertyByName( this, "Bold" ) )
			fontType |= Font.BOLD;
		if( RenderUtil.getBooleanPropertyByName( this, "Italic" ) )
			fontType |= Font.ITALIC;
		// FontSize is in report units and is converted to pixels at the field's resolution before
		// the font is fetched.
		int fontSize = Unit.convertUnitToPixel( RenderUtil.getIntPropertyByName( this, "FontSize" ), resolution );

		f = FontSets.getFont( fontName, fontType, fontSize );

		int l = 0;
		int lL = RenderUtil.getIntPropertyByName( this, "LeftLine" );
		int rL = RenderUtil.getIntPropertyByName( this, "RightLine" );
		int bW = RenderUtil.getIntPropertyByName( this, "BorderWidth" );
		boolean shadow = RenderUtil.getBooleanPropertyByName( this, "Shadow" );
		// shadow width
		int ssL = Unit.convertInchToUnit( 0.045777 );

		// Border allowance is bW, or three times bW when the line setting is 5. When both are set,
		// the right line's allowance replaces the left's.
		if( lL != 0 )
		{
			l = lL == 5 ? 3 * bW : bW;
		}
		if( rL != 0 )
		{
			l = rL == 5 ? 3 * bW : bW;
		}

		// The layout width is the field width minus the border allowance, plus the shadow width
		// when Shadow is on, converted to pixels.
		Painter.layoutText( strs, //must be a Vector of String now
							v,
							Unit.convertUnitToPixel( ( getWidth() - ( l - ( shadow ? ssL : 0 ) ) ), resolution ),
							f );

		int[][] lineBPos = new int[strs.size()][2];
		int pos = 0;
		for( int i = 0; i < strs.size(); i++ )
		{
			String br = (String)strs.elementAt( i );
			// Each line is searched from pos onward, and pos advances by the line length alone.
			// For example, v "ab cd" laid out as "ab" and "cd" gives offsets 0 and 3, each with
			// length 2.
			int pos1 = v.indexOf( br, pos );
			lineBPos[i][0] = pos1;
			lineBPos[i][1] = br.length();
			pos += lineBPos[i][1];
		}

		setLineBreakPos( lineBPos );
		setStartLine( 0 );
		// An empty layout gives an end line of -1.
		setEndLine( strs.size() - 1 );
	}

	protected void writeProperties( DataOutput output ) throws IOException
	{
		super.writeProperties( output );
	}

	/**
	* readobject.
	*/
	protected void readProperties( DataInput input, DSDataStreamable streamable ) throws IOException, JRStopEngineException
	{
		super.readProperties( input, streamable );

		// The input must implement VersionControlable. Record counts are restored for version
		// 262176 and above or version 0; older streams keep the value as read.
		int version = ( (VersionControlable)input ).getVersion();
		if( version >= 262176 || version == 0 )
			restoreRecordCount( streamable );
	}

	private void fetchRecordCount( int fieldType, Communicator pComm )
	{
		// Only types 17 and 18 are handled, and the group flag passed to getTotalRecordsOfQuery is
		// true for 17 and false for 18.
		if( fieldType == 17 || fieldType == 18 )
		{
			boolean bGroup = ( fieldType == 17 ) ? true : false;

			// When the Communicator reports no totals, value is cleared to null. A count of -1
			// leaves value untouched, for example keeping a placeholder.
			if( !pComm.totalRecordsNull() )
			{
				int recordNum = pComm.getTotalRecordsOfQuery( queryID, bGroup );
				if( recordNum != -1 )
				{
					this.value = new DbInteger( DbValue.INTEGER_DESC );
					( (DbInteger)this.value ).set( recordNum );
				}
			}
			else
			{
				this.value = null;
			}
		}
	}

	/**
	 * This undoes resolveRecordCount's encoding, and only for field types 17 and 18. A stored
	 * integer below zero is read as a negated query ID. A value of zero or more is kept as an
	 * already resolved record count.
	 */
	private void restoreRecordCount( DSDataStreamable streamable )
	{
		int fieldType;
		Propertiable opFieldType = this.getPropertyByName( "FieldType" );
		if( opFieldType instanceof EnumerationInfo )
			fieldType = ( (EnumerationInfo)opFieldType ).intValue();
		else
			fieldType = ( (Integer)opFieldType.getObject() ).intValue();
		if( fieldType == 17 || fieldType == 18 )
		{
			if( value instanceof DbInteger )
			{
				int queryId = ( (DbInteger)value ).get();

				if( queryId < 0 )
				{
					// The sign is flipped back, so a stored -7 restores queryID 7 before the count
					// is fetched through the stream's Communicator.
					queryID = -queryId;
					fetchRecordCount( fieldType, streamable.getCommunicator() );
				}
			}
		}
	}

	/**
	 * When a record-count field has a query ID but no value, it tries to fetch the count now. If
	 * the count is still unknown, it stores the negated query ID as an integer and sets
	 * valueFromQuery. A query ID of 7 is stored as -7. On read, restoreRecordCount sees the negative
	 * value and restores queryID = 7, then tries again to resolve the count.
	 */
	private void resolveRecordCount()
	{
		if( value == null && queryID != -1 )
		{
			int fieldType;
			Propertiable opFieldType = getPropertyByName( "FieldType" );
			if( opFieldType instanceof EnumerationInfo )
				fieldType = ( (EnumerationInfo)opFieldType ).intValue();
			else
				fieldType = ( (Integer)opFieldType.getObject() ).intValue();

			fetchRecordCount( fieldType, getCommunicator() );
			if( value == null )
			{
				value = new DbInteger( DbValue.INTEGER_DESC );
				valueFromQuery = true;
				( (DbInteger)value ).set( -queryID );
			}
		}
	}

	protected int propLength()
	{
		// resolveRecordCount runs first, so the superclass measures value after any count fetch or
		// placeholder is in place.
		resolveRecordCount();

		return super.propLength();
	}

	public int getQueryID()
	{
		return queryID;
	}

	public void setQueryID( int id )
	{
		// Setting an ID other than -1 on a field with no value makes getValue take the
		// record-count path.
		queryID = id;
	}

}
