/*
 * Holds a report parameter's choices and current value, turns that value into display text, and
 * reads and writes its state in the data stream. The values, texts and selectedValues vectors
 * carry the choice list: add keeps values and texts the same length, while addValue and addText
 * fill them separately, and addText runs each label through data mapping and encoding conversion.
 * getText, getFormatValer and getMutiTexts format the current DbValue using the Format,
 * ValueDelimiter, DisplayNull and DataMappingFile properties. Array results are cached in strValue
 * with convertString set, so later getText calls and serialization reuse them. writeProperties,
 * propLength and readExtraProperties must keep the same field order, and getRenderType picks a
 * render type code from the parameter flags and value.
 */
package jet.datastream;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.Types;
import java.util.TimeZone;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbArray;
import jet.connect.DbBinary;
import jet.connect.DbValue;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.render.Render;
import jet.datastream.render.RenderCreator;
import jet.formula.fArray;
import jet.util.DbValueFormat;
import jet.util.JFieldValueNLSManager;
import jet.util.JRInterruptedException;
import jet.util.Propertiable;
import jet.util.ReportFormat;
import jet.util.UpdLFString;
import jet.util.VersionControlable;

public class DSParameterField extends DSOtherField
{
  /**
   * Raw choice values; writeProperties casts each element to String before writeUTF, so every
   * element must be a String.
   */
  private Vector values = new Vector();
  /**
   * Display labels for the choices; add appends to both vectors, while addText appends only here,
   * after mapping and conversion.
   */
  private Vector texts = new Vector();
  /**
   * Chosen values, replaced wholesale by setSelectedValues and serialized as UTF strings like
   * values.
   */
  private Vector selectedValues = new Vector();
  /**
   * When true, both getText variants return "All", and writeProperties skips convertString and
   * strValue.
   */
  private boolean showAll ;
  /**
   * Set when an array value was formatted into strValue; it decides whether strValue is written
   * and counted in propLength.
   */
  private boolean convertString ;
  /**
   * Cached display text; once it is non-null, getText() returns it instead of formatting the
   * value.
   */
  private String strValue ;
  private boolean allowMultipleValues ;
private boolean allowTypeIn =false;
private boolean referedBy = false;
private boolean bindColumn = false;
private boolean valid = true;

/**
 * These start as empty strings because writeProperties passes them straight to writeUTF, which
 * throws on null, so their setters must not be given null.
 */
private String nextLevel = "";
private String pType = "";
private String userFormat = "";
/**
 * Compared case-insensitively against pType in getRenderType.
 */
private static final String BOOLEAN_TYPE = "Boolean";
private static final String DATE_TYPE = "Date";
private static final String TIME_TYPE = "Time";
private static final String DATE_TIME_TYPE = "DateTime";

  public DSParameterField()
     {
     }

  /**
   * Stores the same string as both value and label, so the two vectors grow together and their
   * indexes stay aligned.
   */
  public void add(String s)
    {
      values.add(s);
      texts.add(s);
    }

public Render getRender()
{
  Render render = createRender() ;
  clearCacheRecord();
  return render;
}

    public void addValue(String s)
    {
        values.add(s);
    }

    public void addText(String s)
    {
        // Null or empty labels are stored unchanged and skip both mapping and conversion.
        if(s==null || s.equals("")){
        	texts.add(s);
        	return;
        }
    	String nlsStr = null;
        // Lookup order is the field's nlsBundle first, then nlsManager with the DataMappingFile
        // name, then the communicator's field NLS manager when that file name is non-empty; a null
        // result keeps the original label.
        if (nlsBundle != null)
            nlsStr = nlsBundle.getDataMapped(s);
        else
        {
            Propertiable nlsFileProperty = getPropertyByName("DataMappingFile");
            if (nlsFileProperty != null)
            {
                String nlsFileName = (String)nlsFileProperty.getObject();
                if (nlsFileName != null)
                {
                    if(nlsManager != null){
                        nlsStr = nlsManager.getFieldBindNLSValue(nlsFileName,s);
                    }else{
                        if ((nlsFileName != null) && (nlsFileName.length() != 0))
                        {
                            JFieldValueNLSManager fnlsM =getCommunicator().getFieldNLSManager();
                            if(fnlsM!=null)
                            nlsStr =fnlsM.getFieldBindNLSValue(nlsFileName,s);
                        }
                    }
                }
            }
        }
        if (nlsStr != null)
            s = nlsStr;
        // With runtime conversion, the current fromEncoding and toEncoding are used as they are;
        // otherwise both fields are first overwritten from the communicator, so later calls see
        // those values. Either encoding being -1 leaves the string unconverted.
        if(isRuntimeConvert)
        {
          if (fromEncoding != -1 && toEncoding != -1)
              s = jet.util.Converter.convertString(s, fromEncoding, toEncoding);            
        }
        else
        {
          Communicator comm = getCommunicator();
          fromEncoding = comm.getFromEncoding();
          toEncoding = comm.getToEncoding();
          if (fromEncoding != -1 && toEncoding != -1)
              s = jet.util.Converter.convertString(s, fromEncoding, toEncoding);                      
        }
        texts.add(s);
    }

    public Vector getTexts()
    {
        return texts;
    }

    public Vector getValues()
    {
        return values;
    }

    public void setSelectedValues(Vector selected)
    {
        selectedValues = selected;
    }

    public Vector getSelectedValues()
    {
        return selectedValues;
    }

    public void setDBValue(DbValue v)
    {
      value = v;
    }

    public DbValue getDBValue()
    {
      return value;
    }

    /**
     * The order is showAll, then a cached strValue, then the formatted current value; setValue
     * does not clear strValue, so an array text cached earlier keeps winning until setStrValue
     * changes it.
     */
    public String getText()
    {
      if(showAll)
        return "All";
      if(strValue != null)
        return strValue;
     return getFormatValer(getValue());
    }

   /**
    * Formats a value with the Format property, then applies data mapping and encoding conversion
    * as addText does. An empty format falls back to the SQL type's default, while a null format or
    * "null" in any case uses toString. For example, an fArray of three values with delimiter "; "
    * yields "v1; v2; v3", and an empty fArray yields the DisplayNull text, or "" when that is
    * null.
    */
   public String getFormatValer(DbValue value)
    {
      String s = null;
      if (value != null && !value.isNull())
        {
          String sFormat = (String) getPropertyByName("Format").getObject();
          if (sFormat != null && sFormat.equals(""))
            sFormat = DataTypeUtils.getDefaultFormat(value.getSqlType());
          if (sFormat != null && !sFormat.equals("") && !sFormat.equalsIgnoreCase("null"))
            {
              // The time zone falls back to the JVM default when none was set.
              if (timezone == null) timezone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
              DbValueFormat format = null;
              try
              {
                // An interruption is logged and propagated; any other failure leaves format null,
                // so each branch below falls back to toString.
                format = ReportFormat.getOneFormat(value.getSqlType(), sFormat, locale, timezone);
              }
              catch(JRInterruptedException ex)
              {
                if(JRLog.isError(2))
                  JRLog.error(2, "get JRInterruptedException ", ex);

                throw ex;
              }
              catch(Exception ex)
              {
                format = null;
              }
              if (value instanceof DbArray)
                {
                	String delimiter = UpdLFString.getUpdString((String) getPropertyByName("ValueDelimiter").getObject());
                  if (format != null)
                    s = format.format(value, delimiter);
                  else
                    s = value.toString();
                }
              else if (value instanceof fArray)
             {
                	String delimiter;
                	// Unlike the DbArray branch, a missing ValueDelimiter property falls back to a
                	// comma here.
                	if(this.getPropertyByName("ValueDelimiter") != null)
                	{
                		delimiter = UpdLFString.getUpdString((String)this.getPropertyByName("ValueDelimiter").getObject());
                	}
                	else
                	{
                		delimiter = ",";
                	}
                	String rs = null;
                    DbValue[] dba = ((fArray)value).value;
                    if(dba.length != 0)
                    {
                        for(int i = 0, len = dba.length; i < len; i++)
                        {
                           if (format == null)
                             {
                               //when the format flag is null,it is an exception.
                               rs = value.toString();
                               break;
                             }

                          // The first element starts the string and each later one is prefixed by
                          // the delimiter, so no delimiter trails the result.
                          if (i == 0)
                               rs = format.format(dba[i]);
                           else
                        	   {
                        		   String tempStr = format.format(dba[i]);
                        		   rs += delimiter +tempStr ;  
                        	   }
                        }
                        s = rs;
                      }
                    else
                    {
                      String displayNull = null;
                      try
                      {
                        displayNull = (String)getPropertyByName("DisplayNull").getObject();
                      }
                      catch(JRInterruptedException ex)
                      {
                        if(JRLog.isError(2))
                          JRLog.error(2, "get JRInterruptedException ", ex);

                        throw ex;
                      }
                      catch(Exception ex)
                      {
                        if (JRLog.isError(2))
                          JRLog.error(2, ex);
                      }
                      if(displayNull == null)
                        displayNull = "";
                      s = displayNull;
                    }
                    // Caching the array text here makes later getText() calls return it and makes
                    // writeProperties include it.
                    strValue = s;
                    convertString = true;
                }
              else
                {
                  if (format != null)
                    s = format.format(value);
                  else
                    s = value.toString();
                }
            }
          else
            s = value.toString();
        }
      else
        {
          String displayNull = null;
          try {
	          Propertiable p = getPropertyByName("DisplayNull");
	          if (p != null) {
	        	  displayNull = (String)p.getObject();
	          }
          }
	      catch(JRInterruptedException ex)
	      {
	        if(JRLog.isError(2))
	          JRLog.error(2, "get JRInterruptedException ", ex);
	
	        throw ex;
	      }
	      catch(Exception ex)
	      {
	        if (JRLog.isError(2))
	          JRLog.error(2, ex);
	      }
          if(displayNull == null)
            displayNull = "";
          s = displayNull;
        }
      // The mapped text replaces s only when the lookup returns non-null; in this method the
      // communicator's manager is consulted only when the field has a parent.
      String dbStr = null;
      if (nlsBundle != null)
          dbStr = nlsBundle.getDataMapped(s);
      else
      {
          String nlsFile =null;
          Propertiable mappingFileP = getPropertyByName("DataMappingFile");
          if(mappingFileP != null)
        	   nlsFile =(String)mappingFileP.getObject();

          if (nlsFile != null)
          {
             if(nlsManager!=null){
                 dbStr = nlsManager.getFieldBindNLSValue(nlsFile,s);
             }else{
                 if ((nlsFile != null) && (nlsFile.length() != 0)  && (getParent() !=null))
                 {
                     JFieldValueNLSManager fnlsM =getCommunicator().getFieldNLSManager();
                     if(fnlsM!=null)
                     dbStr =fnlsM.getFieldBindNLSValue(nlsFile,s);
                 }
             }
          }
      }
      if (dbStr != null)
          s = dbStr;
      if(isRuntimeConvert)
      {
        if (fromEncoding != -1 && toEncoding != -1)
            s = jet.util.Converter.convertString(s, fromEncoding, toEncoding);           
      }
      else
      {
        Communicator comm = getCommunicator();
        fromEncoding = comm.getFromEncoding();
        toEncoding = comm.getToEncoding();
        if (fromEncoding != -1 && toEncoding != -1)
            s = jet.util.Converter.convertString(s, fromEncoding, toEncoding);                      
      }
      return s;
    }

   /**
    * Record-aware variant that reads Format through the given record and returns the literal
    * "DbBinary" for binary values. Unlike getFormatValer, it has no time-zone fallback, does not
    * catch formatter failures, and returns after mapping without encoding conversion.
    */
   public String getText(DbValue value, JRecord record)
    {
      if(showAll)
        return "All";
      String s = null;
      if (value != null && !value.isNull())
        {
        	if(value instanceof DbBinary)
        	{
        		return "DbBinary";
        	}
          String sFormat = (String) getPropertyByName("Format", record).getObject();
          if (sFormat != null && sFormat.equals(""))
            sFormat = DataTypeUtils.getDefaultFormat(value.getSqlType());
          if (sFormat != null && !sFormat.equals("") && !sFormat.equalsIgnoreCase("null"))
            {
              DbValueFormat format = ReportFormat.getOneFormat(value.getSqlType(), sFormat, locale, timezone);
              if (value instanceof DbArray)
                {
                	String delimiter = UpdLFString.getUpdString((String) getPropertyByName("ValueDelimiter").getObject());
                  if (format != null)
                    s = format.format(value, delimiter);
                  else
                    s = value.toString();
                }
              else if (value instanceof fArray)
                {
                              // Newlines in the delimiter become spaces, so the joined array text
                              // stays on one line.
                              String delimiter = UpdLFString.getUpdString((String)getPropertyByName("ValueDelimiter").getObject()).replace('\n',' ');
                              String rs = null;
                              DbValue[] dba = ((fArray)value).value;
                              if(dba.length != 0)
                              {
                                  for(int i = 0, len = dba.length; i < len; i++)
                                  {
                                     if (format == null)
                                       {
                                         //when the format flag is null,it is an exception.
                                         rs = value.toString();
                                         break;
                                       }

                                    if (i == 0)
                                         rs = format.format(dba[i]);
                                     else
                                         {
                                             String tempStr = format.format(dba[i]);
                                             rs += delimiter + tempStr ;  
                                         }
                                  }
                                  s = rs;
                                }
                              else
                              {
                                String displayNull = null;
                                try
                                {
                                  displayNull = (String)getPropertyByName("DisplayNull").getObject();
                                }
                                catch(JRInterruptedException ex)
                                {
                                  if(JRLog.isError(2))
                                    JRLog.error(2, "get JRInterruptedException ", ex);

                                  throw ex;
                                }
                                catch(Exception ex)
                                {
                                  if (JRLog.isError(2))
                                    JRLog.error(2, ex);
                                }
                                if(displayNull == null)
                                  displayNull = "";
                                s = displayNull;
                              }
                              // As in getFormatValer, the array text is cached in strValue and
                              // convertString is set, so serialization writes it.
                              strValue = s;
                              convertString = true;

                }
              else
                {
                  if (format != null)
                    s = format.format(value);
                  else
                    s = value.toString();
                }
            }
          else
            s = value.toString();
        }
      else
        {
          String displayNull = null;
          try
          {
            displayNull = (String)getPropertyByName("DisplayNull").getObject();
          }
          catch(JRInterruptedException ex)
          {
            if(JRLog.isError(2))
              JRLog.error(2, "get JRInterruptedException ", ex);

            throw ex;
          }
          catch(Exception ex)
          {
            if (JRLog.isError(2))
              JRLog.error(2, ex);
          }
          if(displayNull == null)
            displayNull = "";
          s = displayNull;
        }
      String dbStr = null;
      if (nlsBundle != null)
          dbStr = nlsBundle.getDataMapped(s);
      else
      {
          String nlsFile =(String)getPropertyByName("DataMappingFile").getObject();
          if (nlsFile != null)
          {
             if(nlsManager!=null){
                 dbStr = nlsManager.getFieldBindNLSValue(nlsFile,s);
             }else{
                 if ((nlsFile != null) && (nlsFile.length() != 0))
                 {
                     JFieldValueNLSManager fnlsM =getCommunicator().getFieldNLSManager();
                     if(fnlsM!=null)
                     dbStr =fnlsM.getFieldBindNLSValue(nlsFile,s);
                 }
             }
      }
      }
      if (dbStr != null)
          s = dbStr;
      return s;
    }

    /**
     * Returns one display string per array element, or null when the current value is not an
     * fArray. Each element goes through getFormatValer, so it gets its own formatting, mapping and
     * conversion. value is cleared afterwards in every case, so a second call returns null until
     * setValue is called again.
     */
    public Vector getMutiTexts()
    {
    	Vector vTexts = null;

      if (value instanceof fArray)
      {
    	  vTexts = new Vector();

    	  if (showAll)
    		  vTexts.add("All");
          else
          {
	    		  String displayNull = null;
	    		  DbValue[] values = ((fArray)value).value;
	    		  if (values.length == 0)
	    		  {
	    			  try
	    			  {
	    				  displayNull = (String)getPropertyByName("DisplayNull").getObject();
	    			  }
	    			  catch (JRInterruptedException ex)
	    			  {
	    				  if (JRLog.isError(2))
	    					  JRLog.error(2, "get JRInterruptedException ", ex);

	    				  throw ex;
	    			  }
	    			  catch (Exception ex)
	    			  {
	    				  if (JRLog.isError(2))
	    					  JRLog.error(2, ex);
	    			  }
	    			  // An empty array with no DisplayNull text yields a list holding one empty
	    			  // string.
	    			  if (displayNull == null)
	    				  vTexts.add("");
	    		  }
	    		  else
	    		  {
	    			  for (DbValue oneValue : values)
	    			  {
	    				  vTexts.add(getFormatValer(oneValue));
	    			  }
	    		  }
          }

          // For example, elements formatted as "A" and "B" with a comma delimiter give strValue
          // "A,B,", because joinTexts follows every entry with the delimiter.
          strValue = joinTexts(vTexts);
      }

      value = null;

      return vTexts;
    }

/**
 * Concatenates the strings and puts the delimiter after each one, including the last; a null
 * vector gives an empty string. The delimiter stays a single space if reading ValueDelimiter fails
 * with anything other than an interruption.
 */
private String joinTexts(Vector v)
{
  Object o = null;
  String delimiter = " ";
  try
    {
      delimiter = UpdLFString.getUpdString((String)getPropertyByName("ValueDelimiter").getObject());
    }//end try
  catch(JRInterruptedException ex)
  {
    if(JRLog.isError(2))
      JRLog.error(2, "get JRInterruptedException ", ex);

    throw ex;
  }
  catch(Exception exx){}
  StringBuffer sb = new StringBuffer();

  if(v != null)
  {
      for(int i = 0; i < v.size(); i++)
    {
      sb.append((String)v.get(i));
      sb.append(delimiter);
  }
  }
  return sb.toString();
}
  /**
   * Chooses the layout by stream version. Exactly 262145 uses the parent's dedicated reader before
   * the extra fields. Later versions and version 0 read the common parent layout and then the
   * extras, while earlier versions read only the parent layout and leave this class's fields at
   * their defaults.
   */
  protected void readProperties(DataInput diIn, DSDataStreamable coldTransporter) throws IOException, JRStopEngineException
  {
    int version = ((VersionControlable)diIn).getVersion();
    if(version == 262145 )
    {
    	super.readPorpertiesForV8ParameterField(diIn,coldTransporter);
    	readExtraProperties(diIn,coldTransporter,version);
    }
    else
    {
		super.readProperties(diIn,coldTransporter);
	    if(version > 262145 || version==0)
	    {
	    	readExtraProperties(diIn,coldTransporter,version);
	    }
    }
  }

/**
 * Reads fields in the order writeProperties writes them and skips groups the stream version
 * predates; version 0 takes every newest branch. Each list is a count followed by that many UTF
 * strings, and a count of 0 leaves an empty vector.
 */
private void readExtraProperties(DataInput diIn,
		DSDataStreamable coldTransporter, int version) throws IOException,
		JRStopEngineException {
	if(version >= 262656 || version == 0)
      {
          allowMultipleValues = (diIn.readBoolean());
allowTypeIn =  (diIn.readBoolean());
referedBy =  (diIn.readBoolean());
bindColumn = ( diIn.readBoolean());
valid = ( diIn.readBoolean());
nextLevel = ( diIn.readUTF());
pType = ( diIn.readUTF());
userFormat = ( diIn.readUTF());
      }

    if (version >= 262400 || version == 0)
      {
        // convertString and strValue are present only when the flags before them say so, matching
        // the conditional writes in writeProperties.
        showAll = diIn.readBoolean();
        if (!showAll)
          {
            convertString = diIn.readBoolean();
            if (convertString)
              {
                strValue = diIn.readUTF();
              }
          }
      }

    int iLen = diIn.readInt();
    values = new Vector(iLen);
    if(iLen != 0)
    {
      for(int j = 0; j < iLen; j++)
      {
        values.add(diIn.readUTF());
      }
    }

    iLen = diIn.readInt();
    texts = new Vector(iLen);
    if(iLen != 0)
    {
      for(int j = 0; j < iLen; j++)
      {
        texts.add(diIn.readUTF());
      }
    }
    iLen = diIn.readInt();
    selectedValues = new Vector(iLen);
    if(iLen != 0)
    {
      for(int j = 0; j < iLen; j++)
      {
        selectedValues.add(diIn.readUTF());
      }
    }
    // Only streams older than 262176 carry a flag-prefixed value here, and writeProperties never
    // writes it.
    if (version < 262176 && version != 0)
      {
        if (diIn.readBoolean())
          {
            value = DSOtherField.readValue(diIn);
          }
      }
}

  /**
   * Always writes the newest layout; its order and conditional parts must match
   * readExtraProperties and the byte counts in propLength.
   */
  protected void writeProperties(DataOutput doOut) throws IOException
  {
    super.writeProperties(doOut);
     doOut.writeBoolean(allowMultipleValues);
       doOut.writeBoolean(allowTypeIn);
       doOut.writeBoolean(referedBy);
       doOut.writeBoolean(bindColumn);
       doOut.writeBoolean(valid);
       doOut.writeUTF(nextLevel);
doOut.writeUTF(pType);
  doOut.writeUTF(userFormat);
    doOut.writeBoolean(showAll);
      if (!showAll)
        {
          doOut.writeBoolean(convertString);
          if (convertString)
            doOut.writeUTF(strValue);
        }

    int iLen = values.size();

    doOut.writeInt(iLen);

    for(int j = 0; j < iLen; j++)
    {
      doOut.writeUTF((String)values.get(j));
    }

    iLen = texts.size();

    doOut.writeInt(iLen);

    for(int j = 0; j < iLen; j++)
    {
      doOut.writeUTF((String)texts.get(j));
    }
    iLen = selectedValues.size();

    doOut.writeInt(iLen);

    for(int j = 0; j < iLen; j++)
    {
      doOut.writeUTF((String)selectedValues.get(j));
    }
  }

  /**
   * Byte length of what writeProperties emits: 1 per boolean, 4 per list count, and 2 plus the
   * encoded length per UTF string. For example, with showAll true and all three lists empty, the
   * fixed part is 5 + 1 + 12 = 18 bytes, plus 2 and the encoded length for each of nextLevel,
   * pType and userFormat.
   */
  protected int propLength()
  {
    int len = super.propLength();
       len += 1;
       len += 1;
       len += 1;
       len += 1;
       len += 1;
       len += 2 + DSOtherField.UTFLength(nextLevel);
len += 2 + DSOtherField.UTFLength(pType);
len += 2 + DSOtherField.UTFLength(userFormat);

    len += 1;
      if (!showAll)
        {
          len += 1;
          if (convertString)
            len += 2 + DSOtherField.UTFLength(strValue);
        }
    len += 4;

    int iLen = values.size();

    for(int j = 0; j < iLen; j++)
    {
      len += 2 + DSOtherField.UTFLength((String)values.get(j));
    }

    len += 4;

    iLen = texts.size();
    for(int j = 0; j < iLen; j++)
    {
      len += 2 + DSOtherField.UTFLength((String)texts.get(j));
    }

    len += 4;

    iLen = selectedValues.size();

    for(int j = 0; j < iLen; j++)
    {
      len += 2 + DSOtherField.UTFLength((String)selectedValues.get(j));
    }

    return len;
  }


  public void setValue(DbValue value)
  {
    this.value = value;
  }

  public DbValue getValue()
  {
    return value;
  }

  public Object clone()
  {
    return dup(new DSParameterField());
  }

  /**
   * The vectors are shared with the copy rather than duplicated, so adding to one field's values
   * or texts shows up in the other. The parameter flags such as pType and allowMultipleValues are
   * copied as well.
   */
  public DSParameterField dup(DSParameterField p)
  {
    super.dup(p);
    p.value = value;
    p.texts = texts;
    p.values = values;
    p.strValue = strValue;
    p.showAll = showAll;
    p.convertString = convertString;
    p.selectedValues = selectedValues;
    p.allowMultipleValues = allowMultipleValues;
    p.allowTypeIn = allowTypeIn;
    p.referedBy = referedBy;
    p.bindColumn = bindColumn;
    p.valid = valid;
    p.nextLevel = nextLevel;
    p.pType = pType;
    p.userFormat = userFormat;
    return p;
  }
  public void setShowAll(boolean show)
  {
    showAll = show;
  }
  public void setStrValue(java.lang.String str)
  {
    strValue = str;
  }
  /**
   * Only a renderType property value of 15 takes the concrete render chosen by getRenderType, with
   * the field's image observer attached. A missing property or any other value uses the parent's
   * render, and the property value is stored in renderType along the way.
   */
  protected Render createRender()
  {
	  Propertiable p = getPropertyByName("renderType");
	  if (p == null)
		return super.createRender();
	  this.renderType =(Integer)p.getObject();
	  if(renderType.intValue()!=15)
		  return super.createRender();
	  Render r = RenderCreator.createConcreteRender(getRenderType(), this);
	  r.setImageObserver(getImageObserver());
	  return r;
  }
  // the numbers returned are render type codes
  public int getRenderType()
  {
	  	// allowMultipleValues wins over everything, even a missing renderType property; otherwise,
	  	// with renderType 15, the code comes from bindColumn, pType and the current value.
	  	// Example: pType "Date", bindColumn true, no value and two choices give 19; pType
	  	// "Integer", a non-null value and no choices give 4.
	  	Propertiable p = getPropertyByName("renderType");
	  	if(allowMultipleValues)
	  		return 18;
	  	if(p == null)
	  		return super.getRenderType();
	  	this.renderType = (Integer)p.getObject();
	  	
	  	boolean dateLikePara = pType.equalsIgnoreCase(DATE_TYPE)||pType.equalsIgnoreCase(DATE_TIME_TYPE)||pType.equalsIgnoreCase(TIME_TYPE);
	  	if(renderType.intValue()!=15)
	  		return super.getRenderType();
	  	// A bound column gives 9 only for non-date parameters; date-like ones fall through to the
	  	// value checks.
	  	if(bindColumn && !dateLikePara)
	  		return 9;
	  	
	  	if(value != null && !value.isNull())
	  	{
	  		// A BIT value gives 6 whatever pType says; a Boolean pType also gives 6 when there is
	  		// at most one choice.
	  		switch (value.getSqlType())
	  		{
				case Types.BIT:
					return 6;
				default :
					int vSize = values.size();
					if((vSize==0 || vSize==1) && pType.equalsIgnoreCase(BOOLEAN_TYPE))
						return 6;
					if(vSize==0)
						return dateLikePara ? 17 : 4;
					return (dateLikePara && allowTypeIn) ? 19 : 9;
	  		}
	  	}
	  	// Without a value, the result depends only on pType and whether any choices exist.
	  	if(pType.equalsIgnoreCase(BOOLEAN_TYPE))
	  		return 6;
	  	if(!dateLikePara)
	  		return values.size()>0 ? 9 : 4;
	  	return values.size()>0 ? 19 : 17;
  }

public boolean isAllowMultipleValues() {
	return allowMultipleValues;
}

public void setAllowMultipleValues(boolean allowMultipleValues) {
	this.allowMultipleValues = allowMultipleValues;
}

public boolean isAllowTypeIn() {
	return allowTypeIn;
}

public void setAllowTypeIn(boolean allowTypeIn) {
	this.allowTypeIn = allowTypeIn;
}

public boolean isReferedBy() {
	return referedBy;
}

public void setReferedBy(boolean referedBy) {
	this.referedBy = referedBy;
}

public String getNextLevel() {
	return nextLevel;
}

public void setNextLevel(String nextLevel) {
	this.nextLevel = nextLevel;
}

public boolean isShowAll() {
    return showAll;
}

public void setBindColumn(boolean bindColumn) {
	this.bindColumn = bindColumn;
}

public boolean isValid()
{
	return valid;
}

public void setValid(boolean valid)
{
	this.valid = valid;
}
public String getPType() {
	return pType;
}

public void setPType(String type) {
	pType = type;
}
public String getUserFormat() {
	return userFormat;
}

public void setUserFormat(String userFormat) {
	this.userFormat = userFormat;
}
public void setTexts(Vector texts)
{
	this.texts = texts;
}
}
