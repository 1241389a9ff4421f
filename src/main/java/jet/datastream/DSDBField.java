/*
 * A report field bound to a data column: it resolves a DbValue, turns it into display text and
 * saves its own state in a version-dependent binary layout. The value comes from an explicitly set
 * value first, then from a page-level lookup for certain section types, then from a record cell
 * named by a column property. The value is formatted through the Format and DisplayNull
 * properties. Data mapping through an NLS bundle or manager and an encoding conversion are then
 * applied. The state kept in the stream is stringValue, an optionally saved value and a
 * paragraph-split flag, and their presence is packed into flagDsDb. writeProperties writes that
 * byte as it stands, so the bits match the fields only once beforeWrite has recomputed them.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.dataengine.api.group.GroupInfo;
import jet.rptservice.api.design.ActionWithValueInfo;
import jet.util.Converter;
import jet.util.DbValueFormat;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

public class DSDBField extends DSField implements ActionWithValueInfo
{
  /**
   * When non-null, both getText variants return this text directly and skip all lookup and
   * formatting; it is also saved to the stream.
   */
  private String stringValue = null;
  /**
   * When set, both getValue variants return it without any column lookup; it is restored from the
   * stream only when canBeSaveDbValue is true.
   */
  protected DbValue value = null;
  /**
   * Version of the stream this field was read from. 0 means none was recorded and is treated like
   * the newest layout; other values below 0x40001 make the getters use ColumnName instead of
   * RuntimeColumnName.
   */
  private int storedVersion = 0;
  /**
   * When true, value is written to the stream, counted in propLength and cloned by dup.
   */
  private boolean canBeSaveDbValue = false;
  private boolean paragraphSplit = false;
  protected DbValue previousValue = null;

  /**
   * Bit 1 marks a saved stringValue, bit 2 a saved value and bit 4 a paragraph-split field;
   * beforeWrite leaves the higher bits as they were read.
   */
  protected byte flagDsDb = 0;



  /**
   * Lookup order is explicit value, page-level value, cell of the given record, cell of the
   * field's own record. For example, storedVersion 0x40000 reads ColumnName, while 0 or 0x40001
   * reads RuntimeColumnName.
   */
  public DbValue getValue(JRecord record)
  {
    DbValue krl = null;
       
      DbValue kr = null;
      if ( value != null )
      {
        return value;
      }
      
      // older streams only carry the design-time column name
      String krg = null;
      if( storedVersion < 0x40001 && storedVersion != 0 )
        krg = (String) this.getPropertyByName("ColumnName", record).getObject();
      else 
        krg = (String) this.getPropertyByName("RuntimeColumnName", record).getObject();
      
      int m = 0;
      // The section is fetched once and kept in the inherited field for later calls.
      if( section==null )
          section = getSection();
      if( section != null )
        m = section.getObjectType();
      
      // page level sections resolve their values separately
      if( m==517 || m==514 || m==2564 || m==2563 )
        krl = getPagelevel(krg, m);

      if( krl != null )
        return krl;
           
        
     // record must not be null here, because getCell is called on it without a check.
     kr = record.getCell( krg );
     
     if ( kr == null )
      return getRecord().getCell( krg );
      
      return kr;
    
  }
  
  /**
   * Same lookup as getValue(JRecord) but it uses only the field's own record, with no second
   * record to fall back on.
   */
  public DbValue getValue()
  {
    DbValue krl = null;
      
      if ( value != null )
      {
        return value;
      }
      
      String krg = null;
      if( storedVersion < 0x40001 && storedVersion != 0 )
        krg = (String) this.getPropertyByName("ColumnName").getObject();
      else 
        krg = (String) this.getPropertyByName("RuntimeColumnName").getObject();
      
      int m = 0;
      if( section==null )
          section = getSection();
      if( section != null )
        m = section.getObjectType();
      
      if( m==517 || m==514 || m==2564 || m==2563 )
        krl = getPagelevel(krg, m);

      if( krl != null )
        return krl;
      
    
     return getRecord().getCell( krg );
  }


  /**
   * Passing null restores normal value formatting in getText.
   */
  public void setStringValue(String sv)
  {
    this.stringValue = sv;
  }



  /**
   * Inside a paragraph, a dirty-field manager is created lazily and stored on the communicator so
   * later fields share it; dirty fields take their text from it. A JRInterruptedException is
   * logged and rethrown, while any other exception falls back to formatText.
   */
  public String getText()
  {
    if (this.stringValue != null)
    {
      return this.stringValue;
    }

    try
    {
     if( getParent() != null && getParent() instanceof DSParagraph) {
       DirtyFieldInParagraphManager dmanager = getCommunicator().getDirtyFieldInParagraphLayoutManager();
       if( dmanager == null ){
         dmanager = new DirtyFieldInParagraphManager();
         getCommunicator().setDirtyFieldInParagraphLayoutManager(dmanager);
       }
       
       if( dmanager.isDirtyFInP(this) ){ // need to compute text of paragraph;
        return dmanager.getTrueText( this );
       }
     }
    }

    catch (JRInterruptedException jrie)
    {
      if(JRLog.isError(2))
         JRLog.error(2, "get JRInterruptedException ", jrie);
      throw jrie;
    }
    catch (Exception e)
    {
     return formatText();
    }
    
    return formatText();
  }

  /**
   * Unlike getText(), other exceptions are only traced, and the text is then built from the given
   * record through textOf.
   */
  public String getText(JRecord record)
  {
    if (this.stringValue != null)
    {
      return this.stringValue;
    }
    try
    {
     if( getParent() != null && getParent() instanceof DSParagraph) {
       DirtyFieldInParagraphManager dmanager = getCommunicator().getDirtyFieldInParagraphLayoutManager();
       if( dmanager == null ){
         dmanager = new DirtyFieldInParagraphManager();
         getCommunicator().setDirtyFieldInParagraphLayoutManager(dmanager);
       }
       
       if( dmanager.isDirtyFInP(this) ){ // need to compute text of paragraph;
        return dmanager.getTrueText( this );
       }
     }
    }
    
    catch (JRInterruptedException jrie)
    {
      if(JRLog.isError(2))
         JRLog.error(2, "get JRInterruptedException ", jrie);
      throw jrie;
    }
    catch (Exception e)
    {
      if (JRLog.isError(3))
      {
        JRLog.trace(3, e);
      }
    }
    
    return textOf(record);
  }

  /**
   * Skips stringValue and the dirty-paragraph check, so the manager can get the plain formatted
   * text without calling back into itself.
   */
  public String getDirtyTextInParagraph(){
    return formatText();
  }

  /**
   * The pipeline is getValue(record), then formatValueToString, then data mapping, then encoding
   * conversion.
   */
  private String textOf(JRecord record)
  {
    DbValue dv = getValue(record);
    String text = formatValueToString(this, dv);
    String nls_text = null;
    // The NLS bundle takes priority over any DataMappingFile; when mapping yields null, the
    // formatted text is kept.
    if (nlsBundle != null)
    {
      nls_text = nlsBundle.getDataMapped( text );
    }else {
      Propertiable propdm = getPropertyByName( "DataMappingFile" );
      String dmfile = null;
      if( propdm != null )
        dmfile = (String) getPropertyByName( "DataMappingFile" ).getObject();
      
      if (dmfile != null)
      {
        if ( nlsManager != null ){
          nls_text = nlsManager.getFieldBindNLSValue(dmfile, text);
        }else if( dmfile.length() != 0 ){
            JFieldValueNLSManager fm = getCommunicator().getFieldNLSManager();
            if( fm != null )
                nls_text = fm.getFieldBindNLSValue(dmfile, text);
        }
      }
    }

    if( nls_text != null )
        text = nls_text;
    
    // Without runtime conversion, the encodings are copied from the communicator into the
    // inherited fields on every call; text is converted only when both are not -1.
    if( super.isRuntimeConvert ){
      if( super.fromEncoding != -1 && super.toEncoding != -1 )
        text = Converter.convertString( text,super.fromEncoding,super.toEncoding );
    }else
    {
      Communicator comm = getCommunicator();
      super.fromEncoding =  comm.getFromEncoding();
      super.toEncoding = comm.getToEncoding();    
      if( super.fromEncoding != -1 && super.toEncoding != -1 )
        text = Converter.convertString( text,super.fromEncoding,super.toEncoding );
    }

    return text;
  }

  /**
   * Mirrors textOf but uses getValue(); a field with no parent returns the formatted text with no
   * mapping or conversion.
   */
  private String formatText()
  {
    DbValue dv = getValue();
    String text = formatValueToString(this, dv);

    if (getParent() == null)
    {
      return text;
    }

    String nls_text = null;

    if (nlsBundle != null)
    {
      nls_text = nlsBundle.getDataMapped(text);
    }
    else
    {
      Propertiable propdm = getPropertyByName( "DataMappingFile" );
      String dmfile = null;
      if( propdm != null )
        dmfile = (String) getPropertyByName("DataMappingFile").getObject();

      if (dmfile != null)
      {
        if (nlsManager != null)
        {
          nls_text = nlsManager.getFieldBindNLSValue(dmfile, text);
        }
        else if (dmfile.length() != 0)
        {
          JFieldValueNLSManager fm = getCommunicator().getFieldNLSManager();
          if (fm != null)
          {
            nls_text = fm.getFieldBindNLSValue(dmfile, text);
          }
        }
      }
    }

    if (nls_text != null)
    {
      text = nls_text;
    }
    
    if( super.isRuntimeConvert ){
      if( super.fromEncoding != -1 && super.toEncoding != -1 )
        text = Converter.convertString( text,super.fromEncoding,super.toEncoding );
    }else
    {
      Communicator comm = getCommunicator();
      super.fromEncoding = comm.getFromEncoding();
      super.toEncoding = comm.getToEncoding();    
      if( super.fromEncoding != -1 && super.toEncoding != -1 )
        text = Converter.convertString( text,super.fromEncoding,super.toEncoding );
    }

    return text;
  }

   protected void beforeWrite(){
    super.beforeWrite();
    // Bits 1, 2 and 4 are recomputed on every write from their current sources; writeProperties
    // and propLength themselves test stringValue and canBeSaveDbValue, not these bits.
    flagDsDb = (byte) (flagDsDb & ~7);
    // Example: a read byte of 0x0D with stringValue null, canBeSaveDbValue true and paragraphSplit
    // false becomes 0x08, then 0x0A.
    flagDsDb |= (stringValue != null ? 1 : 0);
    flagDsDb |= (canBeSaveDbValue ? 2 : 0);
    flagDsDb |= (paragraphSplit ? 4 : 0);

  }
    

  /**
   * Never returns null. A null or SQL-null value yields the DisplayNull property, or "" if reading
   * it fails or it is null, and binary values always give "". If no format can be built, the error
   * is logged and toString is used.
   */
  public static String formatValueToString(DSField field, DbValue dv)
  {
    String strValue = null;
    if (dv != null && dv.isNull() == false )
    {
      if( dv instanceof DbBinary){
        return "";
      }
      
      String format = (String) field.getPropertyByName("Format") .getObject();
      // Only an empty Format is replaced by the SQL type's default; a null Format or an empty
      // default falls through to toString below.
      if( format != null && format.equals("") )
        format = DataTypeUtils.getDefaultFormat( dv.getSqlType() );

      if (format == null || format.equals("") || format.equalsIgnoreCase("null"))
      {
        strValue = dv.toString();
      }
      else
      {
        DbValueFormat dvFormat = null;
        try
        {
          dvFormat = ReportFormat.getOneFormat(dv.getSqlType(), format, field.getLocale(), field.getTimeZone());
        }
        catch (JRInterruptedException jrie)
        {
          if(JRLog.isError(2))
             JRLog.error(2, "get JRInterruptedException ", jrie);
          throw jrie;
        }
        catch (Exception ee)
        {
          if (JRLog.isError(3))
          {
            JRLog.error(3, ee);
          }
        }
        // Arrays are joined using the ValueDelimiter property after UpdLFString processing.
        if (dv instanceof DbArray)
        {
          String delimiter = (String)field.getPropertyByName("ValueDelimiter").getObject();
          String upd = UpdLFString.getUpdString(delimiter);
          strValue = (dvFormat != null) ? dvFormat.format(dv, upd) : dv.toString();
        }
        else
        {
          strValue = (dvFormat != null) ? dvFormat.format(dv) : dv.toString();
        }
      }
    }
    else
    {
      try
      {
        strValue = (String) field.getPropertyByName("DisplayNull").getObject();
      }
      catch (JRInterruptedException jrie)
      {
        if(JRLog.isError(2))
           JRLog.error(2, "get JRInterruptedException ", jrie);
        throw jrie;
      }
      catch (Exception ex)
      {
        if(JRLog.isError(2))
           JRLog.error(2, ex);
      }
    }
    return strValue == null ? "" : strValue;

  }

  public Object clone()
  {
    DSDBField field = new DSDBField();
    return dup(field);
  }

  /**
   * Apart from super.dup, only canBeSaveDbValue and, when it is set, a clone of value are copied;
   * stringValue, paragraphSplit and previousValue are not copied here.
   */
  public DSDBField dup(DSDBField field)
  {
    super.dup(field);
    field.canBeSaveDbValue = canBeSaveDbValue;
    if(canBeSaveDbValue && value != null){
      field.value = (DbValue)value.clone();
    }
    return field;
  }
  
  // reads only the inherited properties, without the field's own data
  protected void readPorpertiesForV8ParameterField(DataInput in, DSDataStreamable info)
    throws JRStopEngineException, IOException
  {
    super.readProperties(in, info);
  }


  /**
   * @param in DataInput
   * @throws IOException
   * @throws JRStopEngineException
   */
  protected void readProperties(DataInput in, DSDataStreamable info)
      throws IOException, JRStopEngineException
  {
    super.readProperties(in, info);
    // Input that is not VersionControlable carries nothing beyond the inherited properties, so the
    // fields keep their defaults.
    if (in instanceof VersionControlable)
    {
      int v = ( (VersionControlable) in).getVersion();
      this.storedVersion = v;
      // Layouts by version: 0 or above 0x40010 gives a flag byte, then an optional UTF string and
      // an optional DbValue. 0x40001 to 0x40010 gives boolean+UTF, boolean+DbValue and a split
      // boolean. 0x20016 to 0x40000 gives only boolean+UTF, and older streams nothing. For
      // example, v = 0x40005 takes both middle branches.
      if (v > 0x40010 || v == 0 ) flagDsDb = in.readByte();
      
      if ( v >= 0x20016 && v <= 0x40010 )
      {
        boolean keyIsNull = in.readBoolean();
        if (keyIsNull == false )
        {
          this.stringValue = in.readUTF();
        }
      }else if ( v > 0x40010 || v == 0 ){
        if( (flagDsDb & 1) != 0 )
          this.stringValue = in.readUTF();
      }

      if (v >= 0x40001 && v <= 0x40010) // saved runtime value
      {
        canBeSaveDbValue = in.readBoolean();
        if( canBeSaveDbValue ) value = DSOtherField.readDbValue( in );
        paragraphSplit = in.readBoolean();
      }else if ( v > 0x40010 || v == 0 ) // flags are packed into flagDsDb
      {
        canBeSaveDbValue = (flagDsDb & 2) != 0;
        if( canBeSaveDbValue ) value = DSOtherField.readDbValue( in );
        paragraphSplit = (flagDsDb & 4) != 0;
      }
    }

  }

  /**
   * @param out DataOutput
   * @throws IOException
   */
  protected void writeProperties(DataOutput out) throws IOException
  {
    // Always writes the newest layout, which readProperties expects only for version 0 or above
    // 0x40010. The string and value are tested directly, so flagDsDb must already agree with them.
    super.writeProperties(out);
    out.writeByte( flagDsDb );
    if (this.stringValue != null)
    {
      out.writeUTF(this.stringValue);
    }
    if( canBeSaveDbValue ) DSOtherField.writeDbValue( out, value );
  }

  /**
   * @return int
   */
  protected int propLength()
  {
    // Must equal the bytes writeProperties emits: 1 for the flag byte, plus 2 for writeUTF's
    // length prefix and the UTF length. For example, a string of UTF length 3 adds 1 + 2 + 3 = 6
    // bytes.
    int len = super.propLength();
    len++;
    if (this.stringValue != null)
    {
      len += 2 + this.UTFLength(this.stringValue);
    }
    if(canBeSaveDbValue) len += DSOtherField.getDbValueLength( value );
    return len;
  }

  /**
   * Unlike formatValueToString, an empty or "null" Format returns null here instead of the SQL
   * type's default.
   */
  public String getFormat()
  {
    String strfmt = (String) this.getPropertyByName("Format").
        getObject();
    if (strfmt == null || strfmt.equals("") ||
        strfmt.equalsIgnoreCase("null"))
    {
      return null;
    }
    return strfmt;
  }

  /**
   * Overrides column lookup in both getValue variants; it reaches the stream only if
   * canBeSaveDbValue is set.
   */
  public void setValue( DbValue v )
  {
  	value = v;
  }

  private JRecord ownerRecord()
  {
    return super.getRecord();
  }

  public String getObjectName()
  {
    return this.getTemplate().getInstName();
  }
  /**
   * A containing table row takes precedence over the section; otherwise getSection() must not be
   * null.
   */
  public List getAvailableValues()
  {
    DSTableRow row = this.getTableRow();
    if (row != null)
    {
      return row.getAvailableValues();
    }
    return getSection().getAvailableValues();
  }

  /**
   * Same precedence as getAvailableValues: the table row first, then the section.
   */
  public GroupInfo[] getGroupInfoChain()
  {
    DSTableRow row = this.getTableRow();

    if (row != null)
    {
      return row.getGroupInfoChain();
    }
    return getSection().getGroupInfoChain();
  }
  
  public void setCanBeSaveDbValue(boolean flag)
  {
	  this.canBeSaveDbValue = flag;
  }
  
  public void setIsParapraphSplitField(boolean isSplit)
  {
	  paragraphSplit = isSplit;
  }
  public boolean isParagraphSplitField(){
	  return paragraphSplit;
  }
  
  public void setPreviousValue( DbValue value )
  {
	  previousValue = value;
  }
  
  public DbValue getPreviousValue()
  {
	  return previousValue;
  }
  /**
   * previousValue is formatted with Format and DisplayNull only, with no data mapping or encoding
   * conversion; without it the current getText() is returned.
   */
  public String getPreviousText(){
	  if( previousValue != null ){
		  return	formatValueToString(this, previousValue);
	  }
	  else
		  return this.getText();
  }

public boolean isCanBeSaveDbValue() {
	return canBeSaveDbValue;
}
}
